/*
 * Tree node with a string key, an optional string value and a list of child nodes. Constructors
 * store booleans as "1" or "0" and ints as decimal text. Getters read the value back as text, as
 * an int, or as a date through Fecha. Children are looked up by key and added either as new
 * entries or by overwriting the first child that has the same key.
 */
package ak.elemento;

import ak.general.Fecha;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;

public class Element {
	
	private String _key;
	private String _value;
	private ArrayList<Element> _elem;
	
	/**
	 * true is stored as "1" and false as "0", so getValueInt returns 1 or 0 for them.
	 */
	public Element(String key, boolean value) {
		if (value == true)
			inicializar(key,"1",null);
		else
			inicializar(key,"0",null);
	}

	public Element(String key, int value) {
		inicializar(key,String.valueOf(value),null);
	}
	
	public Element(String key, String value) {
		inicializar(key,value,null);
	}

	/**
	 * Leaves the value null, so getValueInt on such a node throws NumberFormatException.
	 */
	public Element(String key) {
		inicializar(key,null,null);
	}
	
	private void inicializar(String key, String value, ArrayList<Element> elem) {
		_key = key;
		_value = value;
		_elem = new ArrayList<Element>();
	}
	
	public String getKey() {
		return _key;
	}
	
	public String getValueStr() {
		return _value;
	}
	
	public int getValueInt() {
		return Integer.parseInt(_value);
	}
	
	public Date getValueDate() throws DateParseException {
		Date d = Fecha.ParseaFechaDotNet(_value);
		return d;
	}
	
	/**
	 * Scans every child and returns a new list, which is empty when nothing matches and can hold
	 * several nodes because duplicate keys are allowed.
	 */
	public ArrayList<Element> getElements(String key) {
		ArrayList<Element> result = new ArrayList<Element>();
		for (Element item:_elem) {
			if (item._key.equals(key))
				result.add(item);
		}
		return result;
	}
	
	/**
	 * A null e is ignored. With overwrite, the first child with e's key takes e's value and e's
	 * own child list object, and e itself is not added.
	 */
	public void addElement (Element e, boolean overwrite) {
		boolean insertar = true;
		if (e!=null) {
			if (overwrite) {
				for (Element item:_elem) { 
					if (item._key.equals(e._key)) {
						item._value = e._value;
						item._elem = e._elem;
						insertar = false;
						break;
					}
				}
			}
			if (insertar == true)
				_elem.add(e);
		}
	}

}

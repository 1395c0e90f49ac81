// Stand-in for the ksoap2 library (not served by any registry here): only the members this app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * An element with child elements: the request built by the app, or a parsed answer element. Its
 * properties are the children in document order; a text-only child is a String, any other child a
 * SoapObject (an empty element is an empty SoapObject, whose toString() is "anyType{}"). Reading a
 * missing property or attribute by name throws a RuntimeException, as the app's optional-field code
 * expects.
 */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final ArrayList<PropertyInfo> propiedades = new ArrayList<PropertyInfo>();
	private final LinkedHashMap<String, String> atributos = new LinkedHashMap<String, String>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() { return namespace; }

	public String getName() { return name; }

	public SoapObject addProperty(PropertyInfo info) {
		propiedades.add(info);
		return this;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
		info.setValue(value);
		return addProperty(info);
	}

	/** A null value adds nothing. */
	public SoapObject addPropertyIfValue(String name, Object value) {
		return value == null ? this : addProperty(name, value);
	}

	/** Used by the parser in SoapEnvelope. */
	void addAttribute(String name, String value) {
		atributos.put(name, value);
	}

	public int getPropertyCount() { return propiedades.size(); }

	/** Also used by SoapEnvelope to write the request. */
	PropertyInfo getPropertyInfo(int index) { return propiedades.get(index); }

	public Object getProperty(int index) {
		return propiedades.get(index).getValue();
	}

	public Object getProperty(String name) {
		PropertyInfo info = buscar(name);
		if (info == null) {
			throw new RuntimeException("illegal property: " + name);
		}
		return info.getValue();
	}

	public String getPropertyAsString(int index) {
		return texto(getProperty(index));
	}

	public String getPropertyAsString(String name) {
		return texto(getProperty(name));
	}

	/** "" when the property is missing or null. */
	public String getPropertySafelyAsString(String name) {
		PropertyInfo info = buscar(name);
		Object valor = info == null ? null : info.getValue();
		return valor == null ? "" : valor.toString();
	}

	public int getAttributeCount() { return atributos.size(); }

	public Object getAttribute(String name) {
		if (!atributos.containsKey(name)) {
			throw new RuntimeException("illegal property: " + name);
		}
		return atributos.get(name);
	}

	public String getAttributeAsString(String name) {
		return texto(getAttribute(name));
	}

	private PropertyInfo buscar(String name) {
		for (PropertyInfo info : propiedades) {
			if (name.equals(info.name)) {
				return info;
			}
		}
		return null;
	}

	private static String texto(Object valor) {
		return valor == null ? null : valor.toString();
	}

	/** ksoap2's form, e.g. anyType{id=3; nombre=Ana; lista=anyType{}; }. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("anyType{");
		for (PropertyInfo info : propiedades) {
			sb.append(info.name).append('=').append(info.getValue()).append("; ");
		}
		return sb.append('}').toString();
	}
}

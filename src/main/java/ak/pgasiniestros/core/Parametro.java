/*
 * Holds a name with either a string value or an object value; the int constructor stores its
 * number as text, and getParametroINT parses that text back into an int.
 */
package ak.pgasiniestros.core;

/**
 * Permite modelar un parámetro de tipo nombre-valor
 *
 */
public class Parametro {

	String n;
	String p;
	Object o;
	
	public void setObjeto(Object o){
		this.o = o;
	}
	
	public Object getObjeto(){
		return o;
	}
	
	public String getNombre(){
		return n;
	}
	
	public void setNombre(String n){
		this.n = n;
	}
	
	public String getParametro(){
		return p;
	}
	
	public int getParametroINT(){
		int res = -1;
		
		// Any parse failure is swallowed and -1 returned, including when p is null, as after the
		// Object constructor, so callers cannot tell a failure from a stored -1.
		try{
			res = Integer.valueOf(p);
		}
		catch(Exception e){}
		
		return res;
	}
	
	public void setParametro(String p){
		this.p = p;
	}
	
	public Parametro(String n, String p){
		this.n = n;
		this.p = p;
	}
	
	public Parametro(String n, int p){
		this.n = n;
		this.p = String.valueOf(p);
	}
	
	public Parametro(String n, Object p){
		this.n = n;
		this.o = p;
	}
}

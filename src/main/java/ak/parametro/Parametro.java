/*
 * Holds a named value, either as a string with integer and boolean views over it or as an
 * arbitrary object; booleans are stored as "1" or "0".
 */
package ak.parametro;

import ak.general.Cadenas;

public class Parametro {

	String n;
	String p;
	Object o;
	public void setObjeto(Object o)
	{
		this.o=o;
	}
	
	public Object getObjeto()
	{
		return this.o;
	}
	
	public String getNombre() {
		return n;
	}
	public void setNombre(String n) {
		this.n = n;
	}
	public String getParametro() {
		return p;
	}
	public boolean getParametroBOOL() {
		return (this.getParametroINT()!=0);
	}
	public void setParametroBOOL(boolean valor)
	{
		this.setParametro(valor?"1":"0");
	}
	/**
	 * Returns -1 when the string is null or not an integer, so getParametroBOOL reports true for
	 * such values: "abc" gives -1, and -1 is not 0.
	 */
	public int getParametroINT()
	{
		int res=-1;
		try
		{
			res=Integer.valueOf(this.p);
		}catch(Exception e)
		{
			
		}
		return res;
	}

	public void setParametro(String p) {
		this.p = p;
	}
	
	public Parametro(String n, String p)
	{
		this.n=n;
		this.p=p;
	}
	
	public Parametro(String n, int param)
	{
		this.n=n;
		p=String.valueOf(param);
	}
	
	public Parametro(String n,Object p)
	{
		this.n=n;
		this.o=p;
	}
	
	public Parametro(String n,boolean p)
	{
		this.n=n;
		this.setParametroBOOL(p);
	}
	
	/**
	 * Strings are copied through Cadenas.copiar, but the object is shared by reference; a null
	 * argument leaves all fields null.
	 */
	Parametro(Parametro p)
	{
		if(p!=null)
		{
			this.n=Cadenas.copiar(p.n);
			this.p=Cadenas.copiar(p.p);
			this.o=p.o;
		}
	}
	
}

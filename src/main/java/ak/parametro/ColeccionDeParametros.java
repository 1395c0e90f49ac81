/*
 * Keeps named Parametro entries in two places. A static list is shared by the whole process and
 * reached through the static get, set, getParametros and limpiar. A separate list belongs to each
 * instance and has matching instance methods. Both follow the same rule: lookup is a linear search
 * by exact name, and storing replaces a same-named entry in its position or appends.
 */
package ak.parametro;

import ak.general.Cadenas;

import java.util.ArrayList;

public class ColeccionDeParametros {
	public static final String PARAM_ARRAY_CONTACTO="PARAM_ARRAY_CONTACTO";
	static final int PARAMS_INI=10;
	static ArrayList<Parametro> _params=new ArrayList<Parametro>(PARAMS_INI);
	private ArrayList<Parametro> _params_instancia;
	private String _tag;
	
	/**
	 * Copies the tag and makes a new Parametro for each entry through its copy constructor, so
	 * edits to the copies do not reach col; a null col gives an empty collection.
	 */
	public ColeccionDeParametros(ColeccionDeParametros col)
	{
		inicializar(null);
		if(col!=null)
		{
			_tag=col._tag;
			for(Parametro item:col._params_instancia)
			{
				Parametro p=new Parametro(item);
				_params_instancia.add(p);
			}
		}
	}
	public ColeccionDeParametros()
	{
		inicializar(null);
	}
	
	public ColeccionDeParametros(String tag)
	{
		inicializar(tag);
	}
	
	private void inicializar(String tag)
	{
		_params_instancia=new ArrayList<Parametro>(PARAMS_INI);
		_tag=tag;
		if(_tag==null)
		{
			_tag=Cadenas.getNuevaCadenaVacia();
		}
	}
	
	public static void limpiar()
	{
		_params.clear();
	}
	
	public void limpiarInstancia()
	{
		_params_instancia.clear();
	}
	
	/**
	 * Unlike the copy constructor, this shares the same Parametro objects with col. Without
	 * limpiar, entries already here under other names are kept.
	 */
	public void cargarDesdeColeccion(ColeccionDeParametros col,boolean limpiar)
	{
		if(limpiar) limpiarInstancia();
		if(col!=null)
		{
			for(Parametro item:col._params_instancia)
			{
				setParametro(item);
			}
		}
	}
	
	public static Parametro get(String nomparam)
	{
		Parametro res=null;
		int i=0;
		Parametro p=null;
		for(i=0;i<_params.size();i++)
		{
			p=_params.get(i);
			if(p.getNombre().equals(nomparam))
			{
				res=p;
				break;
			}
		}
		
		return res;
	}

	public Parametro getParametro(String nomparam)
	{
		Parametro res=null;
		int i=0;
		Parametro p=null;
		for(i=0;i<_params_instancia.size();i++)
		{
			p=_params_instancia.get(i);
			if(p.getNombre().equals(nomparam))
			{
				res=p;
				break;
			}
		}
		
		return res;
	}
	
	public static void set(Parametro param)
	{
		// Entries with a null name or one equal to Cadenas.CadenaVacia are ignored, which keeps
		// every stored name non-null for the equals calls in the lookups.
		if((param!=null)&&(param.getNombre()!=null)&&(!param.getNombre().equals(Cadenas.CadenaVacia)))
		{
			int i=0;
			Parametro p;
			boolean encontrado=false;
			for(i=0;i<_params.size();i++)
			{
				p=_params.get(i);
				if(p.getNombre().equals(param.getNombre()))
				{
					_params.set(i, param);
					encontrado=true;
					break;
				}
			}
			if(!encontrado)
			{
				_params.add(param);
			}
		}
	}

	public void setParametro(Parametro param)
	{
		if((param!=null)&&(param.getNombre()!=null)&&(!param.getNombre().equals(Cadenas.CadenaVacia)))
		{
			int i=0;
			Parametro p;
			boolean encontrado=false;
			for(i=0;i<_params_instancia.size();i++)
			{
				p=_params_instancia.get(i);
				if(p.getNombre().equals(param.getNombre()))
				{
					_params_instancia.set(i, param);
					encontrado=true;
					break;
				}
			}
			if(!encontrado)
			{
				_params_instancia.add(param);
			}
		}
	}
	
	public static ArrayList<Parametro> getParametros()
	{
		return getParametros(false);
	}

	/**
	 * Returns a new list holding the same Parametro objects. With limpiar true the shared list is
	 * emptied afterwards, so the caller takes the entries out.
	 */
	public static ArrayList<Parametro> getParametros(boolean limpiar)
	{
		ArrayList<Parametro> res;
		
		if(_params!=null)
		{
			res=new ArrayList<Parametro>(_params.size());
			for(Parametro item:_params)
			{
				res.add(item);
			}
		}else
		{
			res=new ArrayList<Parametro>(0);
		}
		
		
		if(limpiar) ColeccionDeParametros.limpiar();			
		return res;
	}
	
	public String getTag()
	{
		return _tag;
	}
	
}

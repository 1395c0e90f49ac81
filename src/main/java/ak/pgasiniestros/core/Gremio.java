package ak.pgasiniestros.core;

import java.util.ArrayList;

public class Gremio
{
	private String nombre;
	int IDGremio, IDServicio;
	
	Gremio(int idgremio, String nom)
	{
		nombre = nom;
		IDGremio = idgremio;
		IDServicio = Integer.MIN_VALUE;
	}
	
	Gremio(int idgremio, String nom, int ref_servicio)
	{
		nombre = nom;
		IDGremio = idgremio;
		IDServicio = ref_servicio;
	}

	public int getIDServicio()
	{
		return IDServicio;
	}
	
	public String getNombre() 
	{
		return nombre;
	}

	void setNombre(String nom) 
	{
		nombre = nom;
	}

	boolean Modificar() throws InterruptedException
	{
		return BaseDeDatos.Modificar(this);
	}
	
	boolean Insertar() throws InterruptedException
	{
		return BaseDeDatos.Insertar(this);
	}
	
	public static ArrayList<Gremio> Listado(Parte p) throws InterruptedException
	{
		// Reads p.getIdServicioWeb(), so p must not be null, unlike in
		// ListadoPrimeraEspacioEnBlanco.
		return BaseDeDatos.ListadoGremios("ref_servicio = " + String.valueOf(p.getIdServicioWeb()));
	}

	//Devuelve true si hay baremos para el servicio y el gremio, false si no los hay.
	public boolean tieneBaremos() throws InterruptedException
	{
		ArrayList<Baremo> l = listadoDeBaremos();
		return l!=null && l.size()>0;
	}
	
	private ArrayList<Baremo> listadoDeBaremos() throws InterruptedException
	{
		// Baremos are matched by their gremio reference, within this gremio's service.
		return BaseDeDatos.ListadoBaremos("ref_servicio = " + String.valueOf(IDServicio) + " AND ref_gremio = " + String.valueOf(IDGremio));
	}
	
	public static ArrayList<Gremio> ListadoPrimeraEspacioEnBlanco(Parte p) throws InterruptedException
	{
		ArrayList<Gremio> lg = new ArrayList<Gremio>();
		lg.add(new Gremio(Integer.MIN_VALUE,"<<TODOS>>"));
		String args = "";
		if (p!=null) args = "ref_servicio = " + String.valueOf(p.getIdServicioWeb());
		ArrayList<Gremio> otros = BaseDeDatos.ListadoGremios(args);
		if (otros!=null) lg.addAll(otros);
		return lg;
	}
	
	@Override
	public String toString()
	{
		return nombre;
	}

	/**
	 * Equal only when id, service and name all match; a null nombre here throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean z = false;
		if (o instanceof Gremio)
		{
			Gremio aux = (Gremio)o;
			if (IDGremio==aux.IDGremio && IDServicio==aux.IDServicio && nombre.equals(aux.nombre))
			{
				z = true;
			}			
		}
		return z;
	}
	
	
}

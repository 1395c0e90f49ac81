/*
 * Holds a company's id, name and service reference, set once by the constructor; toString shows
 * the name in lists.
 */
package ak.pgasiniestros.core;

public class Empresa
{

	private int _id,
				_ref_servicio;
	private String _nombre;

	private void inicializar(int id, String nombre, int ref_servicio)
	{
		_id = id;
		_nombre = nombre;
		_ref_servicio = ref_servicio;
	}

	Empresa(int id, String nombre, int refServicio)
	{
		inicializar(id, nombre, refServicio);
	}

	public String getNombre()
	{
		return _nombre;
	}

	int getIdServicio()
	{
		return _ref_servicio;
	}

	int getId()
	{
		return _id;
	}

	@Override
	public String toString()
	{
        return getNombre();
	}

	/**
	 * Matches a Parte by comparing its company reference with this id; a null Parte gives false.
	 */
	public boolean esPartePerteneceAEmpresa(Parte p)
	{
		boolean resultado;
		if (p!=null)
		{
			resultado = p.getRefEmpresa()==_id;
		}
		else
		{
			resultado = false;
		}
		return resultado;
	}

}

/*
 * Holds an ordered list of CampoFiltro conditions, which the copy constructor rebuilds item by
 * item, and renders them as text or looks one up by field.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;

public class Filtro
{

	
	private ArrayList<CampoFiltro> lcampos = null;
	
	public Filtro()
	{
		lcampos = new ArrayList<CampoFiltro>();
	}
	
	public Filtro(Filtro f)
	{
		lcampos = new ArrayList<CampoFiltro>(f.lcampos.size());
		for(CampoFiltro item: f.lcampos) lcampos.add(new CampoFiltro(item));
	}
	
	public void Anyade(CampoFiltro c)
	{
		lcampos.add(c);
	}
	
	/**
	 * Returns the live list, so changes made by the caller change this filter.
	 */
	ArrayList<CampoFiltro> getCampos()
	{
		return lcampos;
	}
	
	/**
	 * One line per condition, joined by newlines with none after the last; types 20 and 21 print
	 * the gremio or provider name, or '' when absent, and other types only the field name.
	 */
	public String getFiltrosSTR()
	{
		String res = "";
		for(int i=0;i<lcampos.size();i++)
		{
			// Tipos 1, 0 y 3: se muestra el valor; 20: gremio; 21: servicio web
			if (lcampos.get(i).getTipo()==1 || lcampos.get(i).getTipo()==0 || lcampos.get(i).getTipo()==3)
			{
				res += CampoFiltro.NOMBRE_CAMPO[lcampos.get(i).getCampo()] + " => '" + lcampos.get(i).getValorSTR() + "'";
			}
			else if (lcampos.get(i).getTipo()==20)
			{
				Gremio g = lcampos.get(i).GetValorGREMIO();
				String grm;
				if (g!=null) grm = g.getNombre();
				else grm = "";
				res += CampoFiltro.NOMBRE_CAMPO[lcampos.get(i).getCampo()] + " => '" + grm + "'";
			}
			else if (lcampos.get(i).getTipo()==21)
			{
				ServicioWeb s = lcampos.get(i).GetValorSERVICIOWEB();
				String srv;
				if (s!=null) srv = s.getNombreProveedor();
				else srv = "";
				res += CampoFiltro.NOMBRE_CAMPO[lcampos.get(i).getCampo()] + " => '" + srv + "'";
			}
			else
				res += CampoFiltro.NOMBRE_CAMPO[lcampos.get(i).getCampo()];
			if (i<lcampos.size()-1) res += "\n";
		}
		return res;
	}
	
	/**
	 * First condition for that field, or null when none matches.
	 */
	public CampoFiltro getCampo(int tipo_campo)
	{
		CampoFiltro c = null; 
		for(CampoFiltro item: lcampos)
		{
			if (item.getCampo()==tipo_campo)
			{
				c = item;
				break;
			}
		}		
		return c;
	}
	
	public void Limpiar()
	{
		lcampos.clear();
	}
}

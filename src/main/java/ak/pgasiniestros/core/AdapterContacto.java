/*
 * List adapter for Contacto rows that each have a call button. generaComponentesAdapter creates
 * the row holder, and generarVista inflates fila_listview_contacto into it. rellenaDatos shows the
 * name and number and stores the contact as the button's tag. generaEventos makes the button call
 * that tagged contact through Llamada and shows any failure in an error dialog.
 */
package ak.pgasiniestros.core;

import ak.lista.AdapterArrayRegistro;
import ak.lista.ComponentesAdapter;
import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiUtils;
import ak.telefono.Contacto;
import ak.telefono.Llamada;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterContacto extends AdapterArrayRegistro<Contacto>
{
	public AdapterContacto(Context context, int textViewResourceId,ArrayList<Contacto> objects) throws Exception {
		super(context, textViewResourceId, objects);
		inicializar(context, textViewResourceId, objects);
	}

	/**
	 * Only applies the app theme; the row layout is fixed, so the constructor's resource id is not
	 * kept.
	 */
	private void inicializar(Context context, int textViewResourceId,ArrayList<Contacto> objects)
	{
		Sistema.cambiarATemaEnUso(context);
	}

	/**
	 * Returns null without a holder; otherwise caches the call button and both text views for the
	 * other callbacks.
	 */
	@Override
	protected View generarVista(ComponentesAdapter c,Context ctxt,Contacto contacto) 
	{
		View v;

		if(c==null)
			v=null;
		else
		{
			ComponentesAdapterContacto compcon = (ComponentesAdapterContacto) c;
			v=null;
			if(c!=null)
			{
				LayoutInflater vi = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v=vi.inflate(R.layout.fila_listview_contacto, null);
				if(v!=null)
				{
					compcon.btLlamar=(ImageButton)v.findViewById(R.id.ib1);
					compcon.tvNombre=(TextView)v.findViewById(R.id.tv1);
					compcon.tvTelefono=(TextView)v.findViewById(R.id.tv2);
				}
			}
		}
		return v;
	}
	
	/**
	 * The contact is read from the button's tag at click time, so a reused row calls the contact
	 * it currently shows. A null tag does nothing.
	 */
	protected void generaEventos(ComponentesAdapter com)
	{
		if(com!=null)
		{
			final ComponentesAdapterContacto compcon = (ComponentesAdapterContacto) com;
			if(compcon.btLlamar!=null)
			{
				compcon.btLlamar.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Contacto c=(Contacto)v.getTag();
						if(c!=null)
						{
							Llamada l=new Llamada(v.getContext());
							try{ l.realizar(c);}
							catch(Exception e){
								// The error dialog uses the holder's context rather than the
								// clicked view's.
								uiUtils.MuestraError(compcon.ctxt, e.getMessage());
							}
						}
					}
				});
			}
		}
	}

	@Override
	protected void rellenaDatos(ComponentesAdapter c, Contacto con) 
	{
		if(c!=null)
		{
			ComponentesAdapterContacto compcon =(ComponentesAdapterContacto) c;

			// A null contact becomes an empty one, so both texts are blank and the button tag is
			// never null.
			if(con==null)
				con = new Contacto("","");
		
			if(compcon.tvNombre!=null)
				compcon.tvNombre.setText(con.getNombre());

			if(compcon.tvTelefono!=null)
				compcon.tvTelefono.setText(con.getTelefono());
			
			if(compcon.btLlamar!=null)
				compcon.btLlamar.setTag(con);
		}
	}

	/**
	 * Every holder gets the same odd, even and selected row backgrounds; the element is not used.
	 */
	@Override
	protected ComponentesAdapter generaComponentesAdapter(Contacto elemento) 
	{
		ComponentesAdapterContacto compcon=new ComponentesAdapterContacto();
		compcon.draw_fondo_impar = R.drawable.fondo_fila_impar;
		compcon.draw_fondo_par = R.drawable.fondo_fila_par;
		compcon.draw_fondo_seleccionado=R.drawable.fondo_fila_sel;
		return compcon;
	}

	/**
	 * Per-row view cache for the call button and the two text views.
	 */
	private class ComponentesAdapterContacto extends ComponentesAdapter
	{
		public ImageButton btLlamar=null;
		public TextView tvNombre=null;
		public TextView tvTelefono=null;
	}
}

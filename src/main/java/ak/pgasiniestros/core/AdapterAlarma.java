/*
 * List adapter for Alarma rows, built on AdapterArrayRegistro. generaComponentesAdapter creates
 * the per-row holder, and generarVista inflates the layout given to the constructor into it.
 * rellenaDatos writes an alarm's address, dates, message and state icon, and generaEventos wires
 * the row background. A tap offers to silence the alarm and a long press offers to postpone it.
 * Each dialog carries the alarm, this adapter and the row holder, so its button callback can
 * change the alarm and then remove or redraw the row.
 */
package ak.pgasiniestros.core;

import ak.android.Componentes;
import ak.dialogo.DialogoSeleccionarSpinner;
import ak.dialogo.DialogoSiNo;
import ak.dialogo.DialogoSimple;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.interfaz.AkOnClickListener;
import ak.lista.AdapterArrayRegistro;
import ak.lista.ComponentesAdapter;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class AdapterAlarma extends AdapterArrayRegistro<Alarma>
{
	/**
	 * Row layout id from the constructor, inflated for every row in generarVista.
	 */
	private int _layout_id;
	/**
	 * Keys under which the dialogs carry this adapter and the row holder back to their button
	 * callbacks.
	 */
	private static final String PARAM_ADAPTER_ALARMA="PARAM_ADAPTER_ALARMA";
	private static final String PARAM_ADAPTER_ALARMA_COMPONENTES="PARAM_ADAPTER_ALARMA_COMPONENTES";

	public AdapterAlarma(Context context, int textViewResourceId,ArrayList<Alarma> objects) throws Exception {
		super(context, textViewResourceId, objects);
		inicializar(context, textViewResourceId, objects);
	}

	/**
	 * Applies the app theme, turns off selected-row marking and keeps the layout id for
	 * generarVista.
	 */
	private void inicializar(Context context, int textViewResourceId,ArrayList<Alarma> objects)
	{
		Sistema.cambiarATemaEnUso(context);
		setMarcarSeleccionada(false);
		_layout_id=textViewResourceId;
	}

	/**
	 * Returns null when there is no holder. Otherwise it inflates the row without a parent and
	 * caches its views in the holder for rellenaDatos and generaEventos.
	 */
	@Override
	protected View generarVista(ComponentesAdapter c,Context ctxt,Alarma alarma) 
	{
		View v;

		if(c==null)
			v=null;
		else
		{
			ComponentesAdapterAlarma compmes = (ComponentesAdapterAlarma) c;
			LayoutInflater vi = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v=vi.inflate(_layout_id, null);
			
			if(v!=null)
			{
			compmes.rlFondo=(RelativeLayout) v.findViewById(R.id.rl1);
			compmes.tvDireccion=(TextView)v.findViewById(R.id.tv2);
			compmes.tvCita=(TextView) v.findViewById(R.id.tv4);
			compmes.tvAviso=(TextView)v.findViewById(R.id.tv6);
			compmes.tvTexto=(TextView)v.findViewById(R.id.tv7);
			compmes.ivIcono=(ImageView)v.findViewById(R.id.iv1);
			}
		}
		return v;
	}
	
	protected void generaEventos(ComponentesAdapter com)
	{
		if(com!=null)
		{
			final ComponentesAdapterAlarma compmes = (ComponentesAdapterAlarma) com;
			if(compmes!=null)
				if(compmes.rlFondo!=null)
				{
					// Both listeners read the Alarma from the view's tag at event time, so they
					// act on whatever alarm the row holds then. onLongClick returns true, which
					// consumes the press so no click follows it.
					compmes.rlFondo.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) 
						{
							Object o=v.getTag();
							
							if(o!=null)
							{
								
								Alarma a=(Alarma)v.getTag();
								if(a!=null)
									aplazarAviso(a,v.getContext(),compmes);
							}
							
							return true;
						}
					});
						
					
					compmes.rlFondo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							Object o=v.getTag();
							
							if(o!=null)
							{
								Alarma a=(Alarma)v.getTag();
								if(a!=null)
									silenciarAviso(a,v.getContext(),compmes);
							}
						}
					});
				}
		}
	}
	
	/**
	 * Only estado 1 and estado 3 have confirmation texts; for any other state txt stays null and
	 * no dialog appears.
	 */
	private void silenciarAviso(Alarma a, Context ctxt,ComponentesAdapterAlarma compmes)
	{
		if(a!=null)
		{
			String txt=null;
			if(a.getEstado()==1)
				txt=ctxt.getString(R.string.form_listviewalarmas_silenciado_aviso);
			else if(a.getEstado()==3)
					txt=ctxt.getString(R.string.form_listviewalarmas_silenciado_alarma);
			
			
			if(!Cadenas.EsNullOVacia(txt))
			{
				AkOnClickListener boton_aceptar=new AkOnClickListener() 
				{
					@Override
					public void onButtonClick(int which, Object objeto,ColeccionDeParametros parametros, Context ctxt) 
					{
						// The dialog returns the alarm it was given as its tag object under this
						// parameter name.
						Parametro p=parametros.getParametro("PARAM_DIALOGOSINO_TAG");
						Alarma a=(Alarma) p.getObjeto();

						if(a!=null)
						{
							try
							{
								// The state left by incrementarEstadoDesdeUI decides the row's
								// fate. State 4 removes the alarm from the adapter, states 2 and 3
								// redraw it in place, and any other state leaves the row
								// untouched.
								a.incrementarEstadoDesdeUI();
								
								if(a.getEstado()==4)
								{
									p=parametros.getParametro(PARAM_ADAPTER_ALARMA);
								
									if(p!=null)
									{
										AdapterAlarma adap=(AdapterAlarma)p.getObjeto();
										adap.remove(a);
									}
								}
								else if(a.getEstado()==3 || a.getEstado()==2)
								{
										p=parametros.getParametro(PARAM_ADAPTER_ALARMA);
										if(p!=null)
										{
											AdapterAlarma adap=(AdapterAlarma)p.getObjeto();
											
											p=parametros.getParametro(PARAM_ADAPTER_ALARMA_COMPONENTES);
											if(p!=null)
											{
												ComponentesAdapterAlarma comp=(ComponentesAdapterAlarma) p.getObjeto();
												adap.rellenaDatos(comp, a);
											}
										}
								}
							}
							catch(Exception e)
							{
								// Failures are shown as a text dialog; the row is not redrawn, so
								// it keeps its old display.
								DialogoSimple.mostrarTexto(e.getMessage(), ctxt);
							}
						}
					}
				};
				// The listener finds the adapter and holder again in this collection, by the same
				// keys.
				ColeccionDeParametros col=new ColeccionDeParametros();
				col.setParametro(new Parametro(PARAM_ADAPTER_ALARMA,this));
				col.setParametro(new Parametro(PARAM_ADAPTER_ALARMA_COMPONENTES,compmes));
				
				DialogoSiNo dlg=new DialogoSiNo(ctxt,txt,boton_aceptar,null,a,col);
				dlg.show();
			}
		}
	}

	/**
	 * Offers the postponement choices from Alarma.getListadoAplazamiento in a spinner dialog. Only
	 * an option greater than 0 is applied through aplazarDesdeUI and redrawn; 0 or less does
	 * nothing.
	 */
	private void aplazarAviso(Alarma a, Context ctxt,final ComponentesAdapterAlarma compmes) 
	{
		if(a!=null)
		{
			AkOnClickListener boton_aceptar=new AkOnClickListener() 
			{
				@Override
				public void onButtonClick(int opcion, Object objeto,ColeccionDeParametros parametros, Context ctxt) 
				{
					if(opcion>0)
					{
						Parametro p=parametros.getParametro(DialogoSeleccionarSpinner.PARAM_DIALOGOSELECCIONARSPINNER_TAG);
						Alarma a=(Alarma) p.getObjeto();

						if(a!=null)
						{
							try
							{
								a.aplazarDesdeUI(opcion);
									p=parametros.getParametro(PARAM_ADAPTER_ALARMA);
									if(p!=null)
									{
										AdapterAlarma adap=(AdapterAlarma)p.getObjeto();
										
										p=parametros.getParametro(PARAM_ADAPTER_ALARMA_COMPONENTES);
										if(p!=null)
										{
											ComponentesAdapterAlarma comp=(ComponentesAdapterAlarma) p.getObjeto();
											adap.rellenaDatos(comp, a);
										}
									}

							}
							catch(Exception e)
							{
								DialogoSimple.mostrarTexto(e.getMessage(), ctxt);
							}
						}
					}
				}
			};
			
			ColeccionDeParametros col=new ColeccionDeParametros();
			col.setParametro(new Parametro(PARAM_ADAPTER_ALARMA_COMPONENTES,compmes));
			col.setParametro(new Parametro(PARAM_ADAPTER_ALARMA,this));
			DialogoSeleccionarSpinner dlg=new DialogoSeleccionarSpinner(ctxt,ctxt.getString(R.string.form_listviewalarmas_aplazar), boton_aceptar, null,a,Alarma.getListadoAplazamiento(),Sistema.getLayoutSpinner(),col);
			dlg.show();
		}
	}

	@Override
	protected void rellenaDatos(ComponentesAdapter c, Alarma a) {
		if(c!=null)
		{
			// A null alarm is replaced by a placeholder with MIN_VALUE numbers, the current date
			// and an empty text, so the row still renders.
			if(a==null)
				a=new Alarma(Integer.MIN_VALUE, new Date(), "", Integer.MIN_VALUE, new Date());

			ComponentesAdapterAlarma compmes =(ComponentesAdapterAlarma) c;

			Componentes.setTexto(compmes.tvDireccion,a.getDireccion());
			Componentes.setTexto(compmes.tvCita,Fecha.DateToFormatoFecha(a.getFecha()));
			Componentes.setTexto(compmes.tvAviso,Fecha.DateToFormatoFecha(a.getSiguienteAviso()));
			Componentes.setTexto(compmes.tvTexto,a.getMensaje());
		
			if(compmes.ivIcono!=null)
			{
				// Icon rules: an alarm not yet viewed shows the exclamation mark. A viewed alarm
				// shows bell 1 in estado 1, bell 2 in estado 3, and no image in any other state.
				if(!a.getVisualizada())
				{
					compmes.ivIcono.setImageResource(R.drawable.icono_exclamacion_1);
				}
				else
				{
					if(a.getEstado()==1)
					{
						compmes.ivIcono.setImageResource(R.drawable.icono_campana_1);
					}
					else
					{
						if(a.getEstado()==3)
						{
							compmes.ivIcono.setImageResource(R.drawable.icono_campana_2);
						}
						else
						{
							compmes.ivIcono.setImageBitmap(null);
						}
					}
				}
			}
		}
	}

	/**
	 * Every holder gets the same odd, even and selected backgrounds; the element itself is not
	 * used.
	 */
	@Override
	protected ComponentesAdapter generaComponentesAdapter(Alarma elemento) 
	{
		ComponentesAdapterAlarma compmes=new ComponentesAdapterAlarma();
		compmes.draw_fondo_impar = R.drawable.fondo_fila_impar;
		compmes.draw_fondo_par = R.drawable.fondo_fila_par;
		compmes.draw_fondo_seleccionado=R.drawable.fondo_fila_sel;
		return compmes;
	}

	/**
	 * Per-row view cache, filled by generarVista and read by rellenaDatos and generaEventos.
	 */
	private class ComponentesAdapterAlarma extends ComponentesAdapter
	{
		public TextView tvDireccion=null;
		public TextView tvCita=null;
		public TextView tvAviso=null;
		public TextView tvTexto=null;
		public RelativeLayout rlFondo=null;
		public ImageView ivIcono=null;
	}
}

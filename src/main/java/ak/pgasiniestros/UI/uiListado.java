/*
 * Lists partes in three trays: received (BT_REC), waiting to be sent (BT_SAL) and sent (BT_ENV).
 * bt_seleccionado holds the current tray. seleccionaBoton updates the tray buttons, title and day
 * selector, then calls CargaLista. CargaLista queries Parte for that tray with the shared Parte
 * filter, fills the adapter, picks a display format from the first active web service, and updates
 * the filter text and the count line. onResume re-applies the current tray, so the list refreshes
 * whenever the screen returns from the add or filter screens, and it also shows any background
 * sync summary. The activity registers itself with Sistema when it is created.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.dialogo.DialogoSiNo;
import ak.dialogo.DialogoSimple;
import ak.general.Cadenas;
import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.AdapterParteV2;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.ProcesoSincronizacion;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sistema;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class uiListado extends Activity {
          	
	/**
	 * Request code used when starting uiInsertaParte.
	 */
	private static final int REQUEST_NUEVO_PARTE = 1;
	private static final int BT_ANY = 0;
	private static final int BT_REC = 1;
	private static final int BT_SAL = 2;
	private static final int BT_ENV = 3;

	/**
	 * Starts on the received tray, so the first onResume loads received partes.
	 */
	private int bt_seleccionado = BT_REC;   
	private ListView lista = null;
	private AdapterParteV2 adaptadorparte = null;
	private ImageButton atras = null;
	private ImageButton btrecibidos = null;
	private ImageButton btsalida = null;
	private ImageButton btenviados = null;
	private ImageButton _bt_anyadir = null;
	private ImageButton _bt_eliminar = null;
	private TextView textonoreg = null;
	private TextView textofiltro = null;
	private TextView numpartes = null;
	private TextView titulo = null;
	private TextView texto_sinc = null;
	private ProgressBar pbTareaSegundoPlano = null;
	private Spinner sSelectorDia = null;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sistema.cambiarATemaEnUso(this);
		
		setContentView(R.layout.listado);

		sSelectorDia =(Spinner)findViewById(R.id.s1);
		lista = (ListView) findViewById(R.id.lv1);
		atras = (ImageButton) findViewById(R.id.ib1);
		btrecibidos = (ImageButton) findViewById(R.id.ib2);
		btsalida = (ImageButton) findViewById(R.id.ib3);
		btenviados = (ImageButton) findViewById(R.id.ib4);
		textonoreg = (TextView) findViewById(R.id.tv2);
		numpartes = (TextView) findViewById(R.id.tv3);
		textofiltro = (TextView) findViewById(R.id.tv4);
		pbTareaSegundoPlano = (ProgressBar) findViewById(R.id.pb1);


		// A failure building the adapter is reported in a simple dialog instead of stopping
		// onCreate.
		try {
			adaptadorparte = new AdapterParteV2(this, new ArrayList<Parte>(), 0, pbTareaSegundoPlano);
		}
		catch (Exception e) {
			DialogoSimple.mostrarTexto(e.getMessage(), this);
		}
		lista.setAdapter(adaptadorparte);

		titulo = (TextView) findViewById(R.id.tv1);
		// This is the same view (tv2) as textonoreg. seleccionaBoton sets its text and CargaLista
		// toggles its visibility, so both fields drive one TextView.
		texto_sinc = (TextView) findViewById(R.id.tv2);
		_bt_anyadir = (ImageButton) findViewById(R.id.ib5);
		_bt_eliminar = (ImageButton) findViewById(R.id.ib6);
		
		
		// The add and delete buttons are treated as optional in the layout, hence the null checks.
		if (_bt_anyadir!=null) {
			_bt_anyadir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					anyadirParte();
				}
			});
			
		}
		
		if (_bt_eliminar!=null) {
			_bt_eliminar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete target comes from the adapter's selected position, and a negative
					// value means no row is selected.
					final int pos = adaptadorparte.getSelectedPosition();
					if (pos>=0) {
						final Parte p = (Parte) adaptadorparte.getItem(pos);
						if (p!=null) {
							
							AkOnClickListener click_si = new AkOnClickListener() {
								
								@Override
								public void onButtonClick(int index, Object data, ColeccionDeParametros parameters, Context ctxt) {
									try {
										// A failure here is shown in a dialog on the context the
										// callback receives.
										p.eliminar();
									}
									catch (Exception e) {
										DialogoSimple.mostrarTexto(e.getMessage(), ctxt);
									}
								}
							};
			    	    		    	    	
					    	// The parte is passed as the dialog's data, and null is passed for the
					    	// "no" action.
					    	DialogoSiNo dlg = new DialogoSiNo(v.getContext(), v.getContext().getString(R.string.listado_parte_eliminar), click_si, null, p);
			    	    	dlg.show();
	
						}
					}
				}
			});
			// The delete button is wired up but then given visibility value 0, the same value used
			// to hide the filter text when no filter is active.
			Componentes.cambiarVisibilidadDeUnView(_bt_eliminar, 0);
		}
		
		btenviados.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				seleccionaBoton(BT_ENV, true);
			}
		});
		
		btrecibidos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				seleccionaBoton(BT_REC, true);
			}
		});
		
		btsalida.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				seleccionaBoton(BT_SAL, true);
			}
		});
		
		atras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// recarga=false only resets the stored tray to received without reloading, then
				// the screen closes with RESULT_CANCELED.
				seleccionaBoton(BT_REC, false);
				setResult(RESULT_CANCELED);
	        	finish();
			}
		});
		

		// Each day picked in the selector reloads the list and scrolls back to the top.
		sSelectorDia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CargaLista(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		Sistema.setVentanaListadoPartes(this);
	}

	private void anyadirParte() {
		final Intent intent = new Intent(this, uiInsertaParte.class);
		startActivityForResult(intent, REQUEST_NUEVO_PARTE);					
	}
	
	
	/**
	 * The summary is shown only when ProcesoSincronizacion reports that one should be shown.
	 */
	private void mostrarResumenSincroSegundoPlano() {
		if (ProcesoSincronizacion.getMostrarResumen()) {
    		String txt = ProcesoSincronizacion.getResumen(true);
    		uiUtils.MuestraDialogoSimple(this, txt, getString(R.string.form_menu_dialog_resumen_tit), getString(R.string.acepto_term));    		
		}
	}
	
	/**
	 * Works out misma_bandeja before overwriting bt_seleccionado. Switching trays resets the day
	 * selector and scrolls to the top, while re-selecting the same tray keeps the position.
	 * Example: from BT_REC, tapping sent gives misma_bandeja=false, which leads to setSelection(0)
	 * and CargaLista(true). An onResume on BT_REC gives misma_bandeja=true and CargaLista(false).
	 */
	private void seleccionaBoton (int bt, boolean recarga) {
		boolean misma_bandeja;
		if (bt_seleccionado==bt) misma_bandeja = true; else misma_bandeja = false;
		
		bt_seleccionado = bt;
    	if (recarga) {
    		if (!misma_bandeja) {
    	    	sSelectorDia.setSelection(0);
    		}
    		
    		// In each branch the active tray's button is disabled and the other two are enabled.
    		// The day selector gets visibility 1 only for received and 0 for the other trays.
    		if (bt==BT_ENV) {
    			btenviados.setEnabled(false);
    	        btrecibidos.setEnabled(true);
    	        btsalida.setEnabled(true);
    	        titulo.setText(R.string.form_listado_tit_env);
    	        texto_sinc.setText("");
    	        
    	        Componentes.cambiarVisibilidadDeUnView(sSelectorDia, 0);
    		}
    		else if (bt==BT_REC) {
    			btenviados.setEnabled(true);
    	        btrecibidos.setEnabled(false);
    	        btsalida.setEnabled(true);
    	        titulo.setText(R.string.form_listado_tit);
    	        // Because texto_sinc shares its view with textonoreg, this sets the empty-list
    	        // message only for the received tray, and the other trays blank it.
    	        texto_sinc.setText(R.string.form_listado_noreg);
    	        
    	        Componentes.cambiarVisibilidadDeUnView(sSelectorDia, 1);
    		}
    		else if (bt==BT_SAL) {
    			btenviados.setEnabled(true);
    	        btrecibidos.setEnabled(true);
    	        btsalida.setEnabled(false);
    	        titulo.setText(R.string.form_listado_tit_sal);
    	        texto_sinc.setText("");
    	        
    	        Componentes.cambiarVisibilidadDeUnView(sSelectorDia, 0);
    		}    		
    		
    		CargaLista(!misma_bandeja);
    	}				
    }

	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes deletions, new partes and filter changes made on other screens
		// appear.
		seleccionaBoton(bt_seleccionado, true);

		mostrarResumenSincroSegundoPlano();
				
		// The background-task progress bar is hidden on every resume.
		Componentes.cambiarVisibilidadDeUnView(this.pbTareaSegundoPlano, 0);
	}
	
	/**
	 * Rebuilds the list for bt_seleccionado. volver_pos_inicial controls whether the list scrolls
	 * back to the top.
	 */
	public void CargaLista(boolean volver_pos_inicial) {
        adaptadorparte.clear();
		try {
		    ArrayList<Parte> partes;
		    
		    if (bt_seleccionado==BT_SAL) {
			    partes = Parte.ListadoParaEnviar(Parte.getFiltro());
		    }
		    else if (bt_seleccionado==BT_ENV) {
			    partes = Parte.ListadoPartesEnviados(Parte.getFiltro());		    	
		    }
		    else {
			    // Only the received tray passes the day selector's position to the query.
			    partes = Parte.Listado(Parte.getFiltro(), sSelectorDia.getSelectedItemPosition());		    	
		    }
	        
	        for (Parte p:partes) {
	    		adaptadorparte.add(p);
	        }           
	        
	        // Determinar el tipo de servicio para fijar el formato de representación global
	        int formato = 0;
	    	// Only the first active service is checked, with parameters tested in the order 4, 20,
	    	// 37, and the first active one wins. Example: if 4 and 20 are both active, formato is
	    	// 1. If none is active, or there is no active service, formato stays 0.
	    	if (ServicioWeb.ListadoActivos().size()>0) {
	    		ServicioWeb s = (ServicioWeb) ServicioWeb.ListadoActivos().get(0);
	    		if (s.ParametroActivo(4)) {
	    			formato = 1;
	    		} else if (s.ParametroActivo(20)) {
	    			formato = 2;
	    		} else if (s.ParametroActivo(37)) {
	    			formato = 3;
	    		}
	    	}
	    	adaptadorparte.setFormatoGlobal(formato);	    		        

	        // Mostrar filtro
	        String txtfil = Parte.getFiltro().getFiltrosSTR();
	    	// The filter description is shown only when it is non-empty.
	    	if (!Cadenas.EsNullOVacia(txtfil)) {
	    		textofiltro.setText("Los siguientes filtros están activos:\n" + txtfil);
	    		Componentes.cambiarVisibilidadDeUnView(textofiltro, 1);
	    	}
	    	else {
	    		textofiltro.setText("");
	    		Componentes.cambiarVisibilidadDeUnView(textofiltro, 0);	    		
	    	}
	    	    	
	        if (volver_pos_inicial) {
	        	// posicionar lista arriba    		
	    		lista.smoothScrollToPosition(0);
	        }
        }
        
        catch (Exception e) {
        	// On any error a long toast is shown, and the empty-message and count updates below
        	// still run on whatever was loaded.
        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // INVISIBLE, rather than GONE, keeps the message's space in the layout.
        if (adaptadorparte.getCount()==0) 
        	textonoreg.setVisibility(View.VISIBLE);
        else 
        	textonoreg.setVisibility(View.INVISIBLE);

        
        // The count line is optional in the layout.
        if (numpartes!=null) {
        	String textopartes = "";
        	
            if (adaptadorparte.getCount()>0) {
            	// Example: 1 parte in the send tray gives "Tiene 1 parte pendiente de envio", and
            	// 3 received give "Tiene 3 partes pendientes".
            	textopartes += "Tiene " + adaptadorparte.getCount();
            	
            	if (adaptadorparte.getCount()==1) {
            		if (bt_seleccionado == BT_REC)
            			textopartes += " parte pendiente";
            		else if (bt_seleccionado == BT_ENV)
            			textopartes += " parte enviado";
            		else 
            			textopartes += " parte pendiente de envio";            		
            	}
            	else {
            		if (bt_seleccionado == BT_REC)
            			textopartes += " partes pendientes";
            		else if (bt_seleccionado == BT_ENV)
            			textopartes += " partes enviados";
            		else 
            			textopartes += " partes pendiente de envio";
            	}
            }
            else {
           		// An empty received tray leaves the count line blank, since tv2 already shows the
           		// no-records text for that tray.
           		if (bt_seleccionado==BT_SAL || bt_seleccionado==BT_ENV) {
           			textopartes = "No existen partes ";
           			if (bt_seleccionado==BT_SAL)
           				textopartes += "pendientes de envio";
           			else
           				textopartes += "enviados"; 			
           		}         	
            }
            numpartes.setText(textopartes);
        }
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.listadopartes, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any exception from opening the filter screen is ignored, and the item is reported as
		// handled.
		if (item.getItemId() == R.id.MnuOpc1) {
    		try {
    			CargarFiltro();
    		}
    		catch (Exception e) {
    		}
    		return true;			
		}
    	return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Started without requesting a result, so filter changes take effect through the reload in
	 * onResume.
	 */
	private void CargarFiltro() {
    	Intent i = new Intent(uiListado.this, uiFiltroPartes.class);	   				
		startActivity(i);		
	}
	
}

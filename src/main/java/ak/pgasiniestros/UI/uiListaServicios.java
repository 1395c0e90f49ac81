/*
 * Shows the stored web service entries (ServicioWeb) in a list and lets the user add, edit or
 * delete them. onResume calls CargarLista, which empties the adapter and refills it from
 * ServicioWeb.Listado(). A tap on a row records the selection in the adapter, and edit and delete
 * later read it back through getSeleccionado(). Add and edit both open uiNuevoServicio, and edit
 * hands over the selected entry through the static ColeccionDeParametros under PARAM_SERVICIO_WEB.
 * Because the list reloads on every resume, changes made in that form show up when this screen
 * returns, while a delete reloads at once.
 */
package ak.pgasiniestros.UI;

import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.AdapterServicioWeb;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sistema;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class uiListaServicios extends Activity {

	/**
	 * Key under which the selected entry is placed in ColeccionDeParametros before the edit form
	 * opens.
	 */
	public static final String PARAM_SERVICIO_WEB = "PARAM_SERVICIO_WEB";

	private ListView listado = null;
	private EditText servidor = null;
	private EditText usuario = null;
	private EditText password = null;
	
	private ImageButton anyadir = null;
	private ImageButton eliminar = null;
	private ImageButton modificar = null;
	private ImageButton salir = null;
	private ImageButton aceptar = null;
	private ImageButton cancelar = null;
	private AdapterServicioWeb adaptador = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sistema.cambiarATemaEnUso(this);
		
		setContentView(R.layout.listaservicios);
		listado = (ListView) findViewById(R.id.lv1);
		servidor = (EditText) findViewById(R.id.et1);
		usuario = (EditText) findViewById(R.id.et2);
		password = (EditText) findViewById(R.id.et3);
		
		anyadir = (ImageButton) findViewById(R.id.ib2);
		eliminar = (ImageButton) findViewById(R.id.ib3);
		modificar = (ImageButton) findViewById(R.id.ib4);
		aceptar = (ImageButton) findViewById(R.id.ib5);
		cancelar = (ImageButton) findViewById(R.id.ib6);
		salir = (ImageButton) findViewById(R.id.ib1);
		
		// The adapter starts empty and is filled by CargarLista from onResume, which runs after
		// onCreate.
		adaptador = new AdapterServicioWeb(this, R.layout.fila_listview_servicioweb, new ArrayList<ServicioWeb>());
		listado.setAdapter(adaptador);
		
		listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection lives in the adapter, not the ListView, so edit and delete depend
				// on this call having run.
				adaptador.setSelectedPosition(position);
			}
		});					
		
		salir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				Cerrar();
			}
		});
		
		anyadir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
    			// Clearing the shared static collection first means no PARAM_SERVICIO_WEB entry
    			// from an earlier edit is still present when the form opens.
    			ColeccionDeParametros.limpiar();
			    Intent i = new Intent(uiListaServicios.this, uiNuevoServicio.class);	   				
	   			startActivityForResult(i, 1);					
			}
		});
		
		modificar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ServicioWeb s = adaptador.getSeleccionado();
				// With nothing selected, edit silently does nothing, unlike delete, which shows a
				// message.
				if (s!=null) {
	    			ColeccionDeParametros.limpiar();
	    			ColeccionDeParametros.set(new Parametro(PARAM_SERVICIO_WEB, adaptador.getSeleccionado()));
				    Intent i = new Intent(uiListaServicios.this, uiNuevoServicio.class);	   				
		   			startActivity(i);
				}
			}
		});		

		eliminar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener() {				    
				    public void onClick(DialogInterface dialog, int which) {
						// The selection is read again when the user confirms, not taken from the
						// moment the dialog opened.
						ServicioWeb sv = adaptador.getSeleccionado();
						if (sv==null) {
							Toast.makeText(uiListaServicios.this, getString(R.string.form_lserviciosweb_ningun_eliminar),Toast.LENGTH_LONG).show();
						}
						else {
							// If Eliminar or the reload throws, the exception message is shown as
							// a short toast.
							try {
								sv.Eliminar();
								CargarLista();
							}
							catch (Exception e) {
								Toast.makeText(uiListaServicios.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}									    	
				    }
				};
				
				// Choosing "no" needs no action beyond the dialog closing.
				DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener() {				    
				    public void onClick(DialogInterface dialog, int which) {		    	
				    }
				};				
				
				// The selection is checked before the dialog is shown, so the dialog only appears
				// when there is something to delete.
				ServicioWeb s = adaptador.getSeleccionado();
				if (s!=null) {
					String texto = getString(R.string.form_lserviciosweb_eliminar);
					uiUtils.MuestraDialogoSiNo(uiListaServicios.this, texto, clicksi, clickno);
				}
				else
					Toast.makeText(uiListaServicios.this, getString(R.string.form_lserviciosweb_ningun_eliminar),Toast.LENGTH_LONG).show();
				
			}
		});		
		
		
	}
	
	/**
	 * Rebuilds the list from scratch and preselects the first row. With 3 services, the count is 1
	 * after the first add, so position 0 is selected, and the next adds reach counts 2 and 3 and
	 * change nothing. If Listado() returns null, the list stays empty with no selection.
	 */
	private void CargarLista() throws Exception  {	    
	    adaptador.clear();	    
		ArrayList<ServicioWeb> listaaux = ServicioWeb.Listado();
		if (listaaux!=null) {
		    for (ServicioWeb i: listaaux) {
		    	adaptador.add(i);
		    	if (adaptador.getCount()==1) adaptador.setSelectedPosition(0);
		    }	
		}
	}		
	
	@Override
	protected void onResume() {
		super.onResume();
		// Any load failure closes the screen. InterruptedException goes to the thread-specific
		// error display, and every other exception shows its message.
		try {
			CargarLista();
		}
		catch (InterruptedException e) {
			finish();
			uiUtils.MuestraErrorHilos(this);			
		}
    	catch (Exception e) {
    		finish();
    		uiUtils.MuestraError(this, e.getMessage());
    	}
	}

	
	private void Cerrar() {
		finish();
	}
	
}

/*
 * Shows a list of Mensaje objects in one of two modes, chosen by which entry is present in the
 * static ColeccionDeParametros. With PARAM_PARTE it shows that parte's associated messages, with a
 * title that includes its address. Otherwise it shows the list stored under PARAM_ARRAY_MENSAJE,
 * using the global row layout. Data is loaded on every onResume through cargarDatos. The on-screen
 * back button marks the loaded messages as read before closing.
 */
package ak.pgasiniestros.UI;

import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.AdapterMensaje;
import ak.pgasiniestros.core.Mensaje;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.Sistema;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class uiMensajes extends Activity {
	public static String PARAM_ARRAY_MENSAJE = "PARAM_ARRAY_MENSAJE";
	public static String PARAM_PARTE = "PARAM_PARTE";
	
	private ArrayList<Mensaje> lmensajes;
	private AdapterMensaje _adapter;
	
	private TextView tvTitulo = null;
	private ImageButton ibAtras = null;
	private ListView lvMensajes = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Sistema.cambiarATemaEnUso(this);
        
        setContentView(R.layout.mensajes);
        
        tvTitulo = (TextView)findViewById(R.id.tv1);
        ibAtras = (ImageButton)findViewById(R.id.ib1);
        lvMensajes = (ListView)findViewById(R.id.lv1);

        ibAtras.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			uiMensajes.this.salir();
    		}
    	});
        
    }
    
    private void cargarDatos() throws InterruptedException {
    	
    	// PARAM_PARTE takes precedence when both entries are present.
    	Parametro param = ColeccionDeParametros.get(PARAM_PARTE);
    	if (param!=null) {
    		Parte p = (Parte)param.getObjeto();
    		lmensajes = p.getMensajesAsociados();
    		tvTitulo.setText(getString(R.string.form_mensajes_tit_parte) + p.getDireccion());
            try {    		
                // The adapter is created empty and is filled by InsertaLista at the end, whichever
                // mode was chosen.
                _adapter = new AdapterMensaje(this, R.layout.fila_listview_mensaje, new ArrayList<Mensaje>(0));
                _adapter.setMarcarSeleccionada(false);
                lvMensajes.setAdapter(_adapter);
            }
            catch (Exception e) {}   		
    	}
    	else {
			param = ColeccionDeParametros.get(PARAM_ARRAY_MENSAJE);
			if (param!=null) {
				// Unchecked cast of the stored object. If neither entry exists, lmensajes is null
				// and null is what reaches InsertaLista.
				lmensajes = (ArrayList<Mensaje>)param.getObjeto();
			}
			else
				lmensajes = null;

			
    		tvTitulo.setText(getString(R.string.form_mensajes_tit));
            try {    		
                _adapter = new AdapterMensaje(this, R.layout.fila_listview_mensaje_global, new ArrayList<Mensaje>(0));    			
                _adapter.setMarcarSeleccionada(false);
                lvMensajes.setAdapter(_adapter);
            }
            catch (Exception e) {}
    	}
    	
    	_adapter.InsertaLista(lmensajes);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
    	// Load errors are shown, but the screen stays open.
    	try {
    		cargarDatos();
    	}
    	catch (Exception e) {
    		uiUtils.MuestraError(this, e.getMessage());
    	}
	}

    
	/**
	 * Marks as read the list from the last cargarDatos, and ignores failures so that closing
	 * always happens. Only the on-screen back button runs this path.
	 */
	private void salir() {
		try {
			Mensaje.marcarMensajesComoLeido(lmensajes);
		}
		catch (Exception e) {}
		
		finish();
	}

}

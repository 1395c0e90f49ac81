/*
 * Shows a list of phone contacts that another screen has stored in the global
 * ColeccionDeParametros under PARAM_ARRAY_CONTACTO. The adapter starts empty in onCreate, and each
 * onResume reloads it from that parameter. Tapping a row only records the selected position in the
 * adapter, and the back button finishes the activity.
 */
package ak.pgasiniestros.UI;

import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.AdapterContacto;
import ak.pgasiniestros.core.Sistema;
import ak.telefono.Contacto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class uiContactos extends Activity {
	
	/**
	 * Key under which the caller stores the contact list before opening this screen.
	 */
	public static String PARAM_ARRAY_CONTACTO = "PARAM_ARRAY_CONTACTO";
	
	private ListView lvContactos = null;
    private TextView tvTitulo = null;
    private ImageButton btAtras = null;
    private AdapterContacto adapter;
	
    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sistema.cambiarATemaEnUso(this);
        setContentView(R.layout.contactos);
        lvContactos = (ListView) findViewById(R.id.lv1);
        btAtras = (ImageButton) findViewById(R.id.ib1);
        tvTitulo = (TextView) findViewById(R.id.tv1);
        
        // If building the adapter throws, the exception is swallowed and the adapter stays null.
        try {
	        adapter = new AdapterContacto(this, R.layout.fila_listview_contacto, new ArrayList<Contacto>(0));
	        adapter.setMarcarSeleccionada(false);
	        lvContactos.setAdapter(adapter);
        } catch (Exception e) {}
        
        tvTitulo.setText(R.string.form_contactos_tit);
        
		btAtras.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uiContactos.this.finish();
			}
		});
		
		lvContactos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
			}
		});
	}

    /**
     * Runs on every resume, so changes stored under the key show up when the screen comes back to
     * the front; with no stored parameter, null is passed to InsertaLista.
     */
    private void cargaLista() {
        ArrayList<Contacto> array_con = null;
        Parametro param = ColeccionDeParametros.get(uiContactos.PARAM_ARRAY_CONTACTO);
        if (param != null) {
            array_con = (ArrayList<Contacto>) param.getObjeto();
        } 
        adapter.InsertaLista(array_con);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        cargaLista();
    }
}

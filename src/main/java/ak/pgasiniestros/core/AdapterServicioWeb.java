/*
 * Feeds a list view with ServicioWeb rows showing host, user, provider name and an inactive
 * marker, and keeps one selected position next to the items. The constructor's list is shared with
 * the superclass, so add and clear change what getView and getSeleccionado index. Unlike
 * AdapterImagen, there is no switch to turn the highlight off.
 */
package ak.pgasiniestros.core;

import ak.pgasiniestros.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterServicioWeb extends ArrayAdapter<ServicioWeb> {

	private ArrayList<ServicioWeb> elementos = null;
	
	private ServicioWeb servicioActual = null;
	/**
	 * -1 means no selection; setSelectedPosition accepts any value, and getSeleccionado turns an
	 * out-of-range one into null.
	 */
	private int posseleccionada = -1;
	
	public AdapterServicioWeb(Context context, int textViewResourceId, ArrayList<ServicioWeb> objects) {
		super(context, textViewResourceId, objects);
		elementos = objects;
		Sistema.cambiarATemaEnUso(context);
	}
	
	public void setSelectedPosition(int pos) {
		posseleccionada = pos;
		notifyDataSetChanged();
  }

	public int getSelectedPosition() {
		return posseleccionada;
	}

	public ServicioWeb getSeleccionado() {
		ServicioWeb servicio = null;
		
		if (posseleccionada == -1)
			servicio = null;
		else
			try { servicio = elementos.get(posseleccionada); } catch (Exception e) {}
		return servicio;
	}
	
	@Override
	public void clear() {
		super.clear();
		posseleccionada = -1;
	}
	
	@Override
	public void add(ServicioWeb servicio) {
		super.add(servicio);
		// The first add after clear moves the selection from -1 to 0; a selection that is already
		// in range is left alone.
		if ((posseleccionada < 0) || (posseleccionada >= getCount())) {
			posseleccionada = 0;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Read without null checks, so a null list or a null item at this position throws here.
        servicioActual = elementos.get(position);
        
        // La fila se infla siempre de nuevo, sin reutilizar convertView
        LayoutInflater vi = (LayoutInflater) Sistema.a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fila = vi.inflate(R.layout.fila_listview_servicioweb, null);

        TextView tvTitulo = (TextView) fila.findViewById(R.id.tv1);
        TextView texto    = (TextView) fila.findViewById(R.id.tv2);
        TextView nomprov  = (TextView) fila.findViewById(R.id.tv3);
        TextView activo   = (TextView) fila.findViewById(R.id.tv4);

        RelativeLayout fondo = (RelativeLayout) fila.findViewById(R.id.rl1);
        
        // Formar la cadena de texto a mostrar
        if(texto!=null) {
        	
        	String txt = "";
        	
        	// For host h and user u the line reads "Servidor: h Usuario: u"; a null value shows up
        	// as the text null.
        	txt = "Servidor: " + servicioActual.getHost() + " Usuario: " + servicioActual.getUser();
        	texto.setText(txt);
        }
        
        // Nombre del proveedor
        if(nomprov!=null) {
        	nomprov.setText(servicioActual.getNombreProveedor());
        }

        // Cuando el servicio no esta activado, se muestra tv4
        if (activo != null) {
        	// tv4 is shown only for inactive services and is removed from the layout (GONE) for
        	// active ones.
        	if (servicioActual.getActivo())
        		activo.setVisibility(View.GONE);
        	else
        		activo.setVisibility(View.VISIBLE);
        }
        
        if (fondo != null) {
        	// The selected row always takes the highlight; the others alternate, for example the
        	// even background at position 4 and the odd one at position 5.
        	if (position == posseleccionada) {
        		fondo.setBackgroundResource(R.drawable.fondo_fila_sel);
  				} else {
        		if (position % 2 == 0)
        			fondo.setBackgroundResource(R.drawable.fondo_fila_par);
        		else
        			fondo.setBackgroundResource(R.drawable.fondo_fila_impar);
        	}
        }
        
        return fila;
	}
}

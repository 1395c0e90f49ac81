/*
 * Feeds a list view with Imagen rows and keeps one selected position alongside the items. The
 * constructor's list is the same one the superclass receives, so add and clear change what getView
 * and getSeleccionado index. setSelectedPosition, add and clear move the selection. getView paints
 * the row at that position with the highlight background when marking is on.
 */
package ak.pgasiniestros.core;

import ak.pgasiniestros.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterImagen extends ArrayAdapter<Imagen> {

	private ArrayList<Imagen> elementos = null;
	
	/**
	 * When false, the selected row gets the even or odd background like any other row, but
	 * posseleccionada is still tracked.
	 */
	private boolean _marcarseleccionada = true;
	
	private Imagen imagenActual = null;
	private int posseleccionada = -1;
	
	public AdapterImagen(Context context, int textViewResourceId,
			ArrayList<Imagen> objects) {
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

	public boolean getMarcarSeleccionada() {
  	return _marcarseleccionada;
  }

	public void setMarcarSeleccionada(boolean valor) {
  	this._marcarseleccionada = valor;
  }
	
	public Imagen getSeleccionado() {
		Imagen imagen = null;
		
		if (posseleccionada == -1)
			imagen = null;
		else
			try { imagen = elementos.get(posseleccionada); } catch (Exception e) {}
		return imagen;
	}
	
	@Override
	public void clear() {
		super.clear();
		posseleccionada = -1;
	}
	
	@Override
	public void add(Imagen imagen) {
		super.add(imagen);
		// Only an out-of-range selection is reset: after clear (-1) the first add selects item 0,
		// while a valid selection such as 2 stays where it is.
		if ((posseleccionada < 0) || (posseleccionada >= getCount())) {
			posseleccionada = 0;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// La fila se infla siempre de nuevo, sin reutilizar convertView
        LayoutInflater vi = (LayoutInflater) Sistema.a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fila = vi.inflate(R.layout.fila_listview_imagen, null);
        
        if (elementos != null)
        	imagenActual = elementos.get(position);
        else
        	imagenActual = null;
        
        if(imagenActual!=null) {
        	
        	// Tipo 0: dibujo, tipo 1: fotografia
        	String tipo = "";
        	if (imagenActual.getTipo() == 0)
        		tipo = "Dibujo";
        	else if (imagenActual.getTipo() == 1)
        		tipo = "Fotografia";

					TextView titulo = (TextView) fila.findViewById(R.id.tv1);
        	TextView texto = (TextView) fila.findViewById(R.id.tv2);
        	ImageView miniatura = (ImageView) fila.findViewById(R.id.iv1);
        	RelativeLayout fondo = (RelativeLayout) fila.findViewById(R.id.rl1);
        	
        	if (titulo != null) {
        		// Numbering is 1-based, so a drawing at position 0 reads "Dibujo 1"; an unknown
        		// type leaves tipo empty, giving " 1".
        		titulo.setText(tipo +" "+String.valueOf(position + 1));
        	}
        	
        	if(texto != null){
        		if (imagenActual.getComentarios() == null)
        			texto.setText("");
        		else
        			texto.setText(imagenActual.getComentarios());
          }
        	
        	if (miniatura != null) {
        		Bitmap bitmap = null;
        		
        		// If the conversion throws or returns null, the ImageView keeps whatever image the
        		// layout defines.
        		try { bitmap = imagenActual.miniaturaToBitmap(); } catch (Exception e) {}
        		
        		if (bitmap != null)
        			miniatura.setImageBitmap(bitmap);
        	}

        	if (fondo != null) {
        		// The selection wins over striping; otherwise even positions get the even
        		// background, so an unselected position 3 gets fondo_fila_impar.
        		if (position == posseleccionada && _marcarseleccionada) {
        			fondo.setBackgroundResource(R.drawable.fondo_fila_sel);
        		} else if (position % 2 == 0) {
        			fondo.setBackgroundResource(R.drawable.fondo_fila_par);
  					} else {
  						fondo.setBackgroundResource(R.drawable.fondo_fila_impar);
      			}
        	}
        	// Stores the item on the row view, so code holding the view can get the Imagen back
        	// through getTag.
        	fila.setTag(imagenActual);
        }
        
        return fila;
	}
}

/*
 * Lists images handed over by another screen and returns the one the user taps. onResume reads the
 * list from Sistema's current parameters under "imagenes_parte_guiado", clears those parameters
 * and refills the adapter. A tap replaces the current parameters with the tapped row view's tag
 * under "imagen" and finishes with RESULT_OK.
 */
package ak.pgasiniestros.UI;

import ak.pgasiniestros.R;
import ak.pgasiniestros.core.AdapterImagen;
import ak.pgasiniestros.core.ArrayDeParametros;
import ak.pgasiniestros.core.Imagen;
import ak.pgasiniestros.core.Parametro;
import ak.pgasiniestros.core.Sistema;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class uiListaImagenesGuiado extends ListActivity
{
	private ArrayList<Imagen> array_imagenes = null;
	private AdapterImagen adapter_imagenes = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Sistema.cambiarATemaEnUso(this);
		setContentView(R.layout.listaimagenes);
		
		setTitle("Listado de imagenes");
		
		adapter_imagenes = new AdapterImagen(this,
				R.layout.fila_listview_imagen, new ArrayList<Imagen>());
		
		// Rows are not highlighted, since a tap closes the screen at once.
		adapter_imagenes.setMarcarSeleccionada(false);
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		Sistema.getParametrosActuales().clear();
		// The value passed is the row view's tag, not the adapter item at that position.
		Sistema.getParametrosActuales().add(new ak.pgasiniestros.core.Parametro("imagen", v.getTag()));
		setResult(RESULT_OK, new Intent());
		this.finish();

	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		obtenerParametros();
		cargarImagenes();
	}
	
	private void obtenerParametros()
	{
		ArrayDeParametros array = Sistema.getParametrosActuales();
		if(array != null)
		{
			for(ak.pgasiniestros.core.Parametro item: array)
			{
				if("imagenes_parte_guiado".equals(item.getNombre()))
				{
					// If several entries match, the last one wins. If none matches, array_imagenes
					// keeps the value from the previous resume.
					array_imagenes = ((ArrayList<Imagen>) item.getObjeto());
				}
			}
			
		}
		Sistema.getParametrosActuales().clear();
	}
	
	
	private void cargarImagenes()
	{
		// The adapter is detached while it is cleared and refilled, then attached again.
		this.setListAdapter(null);
		adapter_imagenes.clear();
		if (array_imagenes != null)
		{
			for (Imagen item : array_imagenes)
			{
				adapter_imagenes.add(item);
			}
		}
		
		this.setListAdapter(adapter_imagenes);
	}

}

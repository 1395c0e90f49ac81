/*
 * Supplies the hooks that AdapterArrayRegistro calls to build and fill message rows.
 * generaComponentesAdapter creates a ComponentesAdapterMensaje holder carrying the three row
 * backgrounds. generarVista inflates the layout given to the constructor and stores its child
 * views in that holder, and rellenaDatos writes one Mensaje into those stored views. Both later
 * hooks cast the holder they receive, so they only work with holders produced by
 * generaComponentesAdapter.
 */
package ak.pgasiniestros.core;

import ak.android.Componentes;
import ak.lista.AdapterArrayRegistro;
import ak.lista.ComponentesAdapter;
import ak.pgasiniestros.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterMensaje extends AdapterArrayRegistro<Mensaje> {

	private int _layout_id;
	
	public AdapterMensaje(Context context, int layout_id,
			ArrayList<Mensaje> objects) throws Exception {
		super(context, layout_id, objects);
		
		inicializar(context, layout_id, objects);
	}
	
	private void inicializar(Context context, int layout_id,
					ArrayList<Mensaje> objects) {
		Sistema.cambiarATemaEnUso(context);
		setMarcarSeleccionada(false);
		// Kept so generarVista inflates the caller's layout; that layout must contain rl1, tv1,
		// tv2, iv1 and iv2, or the matching holder fields stay null.
		_layout_id = layout_id;
	}

	@Override
	protected View generarVista(ComponentesAdapter componentes, Context contexto,
			Mensaje elemento) {

		View vista = null;
		
		// Validar argumentos
		if (componentes == null)
			return null;

		ComponentesAdapterMensaje compmes = (ComponentesAdapterMensaje)componentes;

		LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		vista = inflater.inflate(_layout_id, null);
		
		if (vista != null) {
			
			// Obtener componentes de la vista
			compmes.rlFondo        = (RelativeLayout)vista.findViewById(R.id.rl1);
			compmes.tvTexto        = (TextView)vista.findViewById(R.id.tv1);
			compmes.tvInfo         = (TextView)vista.findViewById(R.id.tv2);
			compmes.ivDireccion    = (ImageView)vista.findViewById(R.id.iv1);
			compmes.ivExclamacion  = (ImageView)vista.findViewById(R.id.iv2);
		}
		
		return vista;
	}

	@Override
	protected void generaEventos(ComponentesAdapter com) {
		// No se declaran eventos
	}

	@Override
	protected void rellenaDatos(ComponentesAdapter c, Mensaje registro) {
		
		// Validar argumentos
		if (c == null)
			return;
		if (registro == null)
			registro = new Mensaje();

		ComponentesAdapterMensaje compmes = (ComponentesAdapterMensaje)c;

		// Establecer valores a los componentes de la vista

		// ivDireccion
		if (compmes.ivDireccion != null) {
			// Incoming and outgoing messages get their own icons; any other direction value falls
			// back to the cancel drawable.
			if (registro.getDireccion() == Mensaje.DIRECCION_ENTRADA)
				compmes.ivDireccion.setImageResource(R.drawable.icono_recibir_1);
			else if (registro.getDireccion() == Mensaje.DIRECCION_SALIDA)
				compmes.ivDireccion.setImageResource(R.drawable.icono_enviar_1);
			else // Desconocido
				compmes.ivDireccion.setImageResource(R.drawable.boton_cancelar);
		}

		// ivExclamacion
		if (compmes.ivExclamacion !=  null) {
			if (registro.getEstaLeido())
				Componentes.cambiarVisibilidadDeUnView(compmes.ivExclamacion, 0);
			else
				Componentes.cambiarVisibilidadDeUnView(compmes.ivExclamacion, 1);
		}
		
		// tv1
		if (compmes.tvTexto != null)
			compmes.tvTexto.setText(registro.getTexto());
		
		// tv2
		if (compmes.tvInfo != null)
			compmes.tvInfo.setText(registro.getInfoAdicional());
	}

	@Override
	protected ComponentesAdapter generaComponentesAdapter(Mensaje elemento) {
		
		ComponentesAdapterMensaje compmes = new ComponentesAdapterMensaje();
		
		// No background is set in this class; these drawable ids are only stored in the holder.
		compmes.draw_fondo_impar = R.drawable.fondo_fila_impar;
		compmes.draw_fondo_par = R.drawable.fondo_fila_par;
		compmes.draw_fondo_seleccionado = R.drawable.fondo_fila_sel;

		return compmes;
	}
	
/**
 * Per-row holder whose fields start null and are filled by generarVista; rellenaDatos skips any
 * field that is still null.
 */
private class ComponentesAdapterMensaje extends ComponentesAdapter {

		public TextView  tvTexto        = null;
		public TextView  tvInfo         = null;
		public ImageView ivDireccion    = null;
    public ImageView ivExclamacion  = null;
    public RelativeLayout rlFondo   = null;
    
	}
}

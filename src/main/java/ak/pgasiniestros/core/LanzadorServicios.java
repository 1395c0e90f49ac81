package ak.pgasiniestros.core;

import ak.general.Ruta;
import ak.procesos.ProcesosEnSegundoPlano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Este BroadcastReceiver realiza las operaciones iniciales de la aplicación
 * y lanza los procesos en segundo plano si la memoria externa está disponible.
 *
 */
public class LanzadorServicios extends BroadcastReceiver {
	public static final String TAG = "LanzadorServicios";

	@Override
	public void onReceive(Context context, Intent intent) {
		String accion = intent.getAction();
		Log.e(TAG,"Lanzado el BroadcastReceiver con la acción='" + accion);

		// Initial operations and background processes need the external memory to be both mounted
		// and writable. Otherwise the receiver only logs.
		if (Ruta.getExisteMemoriaMontada() && Ruta.getMemoriaExternaWriteable()) {
			try {
				// Ejecuta tareas iniciales
				Sistema.OperacionesIniciales (context.getApplicationContext());

			} catch (InterruptedException ie) {
				// No se puede hacer nada con esto
			}

			// Background processes start even if the initial operations were interrupted.
			ProcesosEnSegundoPlano.iniciar(null,Sistema.a);
		} else {
			// Si la targeta SD no está montada no hacemos nada
			Log.e(TAG,"Lanzado el BroadcastReceiver con la acción='" + accion + "' pero la targeta SD no está montada");
		}
	}
}

/*
 * Carries one Proceso's notification data from the worker thread to the service's message handler,
 * reading each value from the process only when asked. Every getter falls back to a default when
 * the process is null: an empty string for the texts, null for the activity class, zero for the
 * icon and false for the parameter-check flag.
 */
package ak.procesos;

import ak.general.Cadenas;

class PaqueteNotificacion {
	//####################################################################
	private Proceso _proceso;
	//####################################################################

	//####################################################################
	private void inicializar(Proceso p){
		// The process is held by reference, so the values reflect its state when the handler reads
		// them, not when the packet was built.
		_proceso = p;
	}
	//####################################################################
	
	//####################################################################
	PaqueteNotificacion(Proceso p){
		inicializar(p);
	}
	//####################################################################
	
	//####################################################################
	String getTxtTitulo(){
		String resultado;
		
		if (_proceso != null)
			resultado = _proceso.getTituloNotificacion();
		else
			resultado = Cadenas.getNuevaCadenaVacia();
		
		return resultado;
	}
	//####################################################################
	
	//####################################################################
	String getMensaje(){
		String resultado;
		
		if (_proceso != null)
			resultado = _proceso.getMsgNotificacion();
		else
			resultado = Cadenas.getNuevaCadenaVacia();
		
		return resultado;
	}
	//####################################################################
	
	//####################################################################
	String getNombreApp(){
		String resultado;
		
		if (_proceso != null)
			resultado = _proceso.getNompreAplicacion();
		else
			resultado = Cadenas.getNuevaCadenaVacia();
		
		return resultado;
	}
	//####################################################################
	
	//####################################################################
	Class<?> getIntentNotificacion(){
		Class<?> resultado;
		
		// A null result makes Notificar wrap an empty intent instead of one that opens an
		// activity.
		if (_proceso != null)
			resultado = _proceso.getIntentNotificacion();
		else
			resultado = null;
		
		return resultado;
	}
	//####################################################################

	//####################################################################
	int getResourceIcono(){
		int resultado;
		
		// Passed straight to the Notification constructor as the icon resource.
		if (_proceso != null)
			resultado = _proceso.getResourceIconoNotificacion();
		else
			resultado = 0;
		
		return resultado;
	}
	//####################################################################

	//####################################################################
	boolean getCargarParametrosAlMostrarIntent(){
		boolean resultado;
		
		// True makes Notificar add the PARAM_UI_DESDE_NOTIF_COMPROBAR_PARAM extra to the intent
		// that opens the activity.
		if (_proceso != null)
			resultado = _proceso.getComprobarParametrosAlCargarIntentDesdeNotif();
		else
			resultado = false;
		
		return resultado;
	}
	//####################################################################
}

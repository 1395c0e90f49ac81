/*
 * Runs automatic send-and-receive synchronisation in the background and keeps running totals
 * across runs in a static package. Other code can read these totals through the static getters, or
 * take a text summary and optionally reset it. Each run chooses a notification message from what
 * that run alone received or reported.
 */
package ak.pgasiniestros.core;

import ak.general.Conectividad;
import ak.general.Entorno;
import ak.general.Ruta;
import ak.parametro.ColeccionDeParametros;
import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiListado;
import ak.procesos.Proceso;

public class ProcesoSincronizacion extends Proceso {
	/**
	 * This static accumulator is shared by every instance and outlives single runs. Its counters
	 * keep growing until `getResumen(true)` calls `inicializar` on it.
	 */
	private static PaqueteSincronizacion _pqsincro_segplano = new PaqueteSincronizacion();
	@Override
	public int lanzar(ColeccionDeParametros params){
		// If any condition below fails, the method returns 0 without touching the notification
		// flags.
		int resultado = 0;

		setComprobarParametrosAlCargarIntentDesdeNotif(false);
		
		// Sync only runs when four things hold: external storage is writable, no lock is reported,
		// there is a connection, and automatic sync is enabled.
		if(		Ruta.getMemoriaExternaWriteable()
				&& 
				!Sistema.getExisteBloqueo()
				&&
				Conectividad.existeConexion(Sistema.a)
				&&
				Sistema.getSincronizacionAutomatica()
		){
			PaqueteSincronizacion paq = new PaqueteSincronizacion();
			Sincronizacion s = new Sincronizacion();
			paq.actualizacion_en_segundo_plano = true;

			// With that setting on, this run still sends but has reception of parts turned off in
			// its package.
			if(Sistema.c.getDesactivarRecepcionEnSincroAutomatica()){
				paq.setRecepcionPartesDesactivado(true);
			}
					
			paq = s.EnviarRecibir(paq);
			
			// Both `num_trecibidos` and `num_recibidos` grow by this run's received count, and
			// both sent totals grow by its sent count. For example, two runs receiving 2 and 3
			// parts leave each total at 5.
			_pqsincro_segplano.num_trecibidos += paq.num_recibidos;
			_pqsincro_segplano.num_recibidos += paq.num_recibidos;
			_pqsincro_segplano.num_tenviados += paq.num_enviados;
			_pqsincro_segplano.num_enviados += paq.num_enviados;
			_pqsincro_segplano.num_mensajes_recibidos += paq.num_mensajes_recibidos;
			_pqsincro_segplano.num_cambios_estado += paq.num_cambios_estado; 
			_pqsincro_segplano.msg_cambio_estado += paq.msg_cambio_estado;
			// Becomes true once any run so far reported true.
			_pqsincro_segplano.err_cambio_estado = _pqsincro_segplano.err_cambio_estado || paq.err_cambio_estado;
			_pqsincro_segplano.err_cambios_de_estado += paq.err_cambios_de_estado;
			resultado = 1;

			// The message is chosen in priority order: new parts, then messages, then state
			// changes, then any send, photo or receive errors. State changes and errors share the
			// "review" message, and only a run with none of these turns the notification off.
			if(paq.num_recibidos>0){
				setMostrarNotificacion(true);
				setMsgNotificacion(Sistema.a.getString(R.string.notify_nuevo_parte));	
			}else{
				if(paq.num_mensajes_recibidos>0){
					setMostrarNotificacion(true);
					setMsgNotificacion(Sistema.a.getString(R.string.notify_nuevo_mensaje));
				}else{
					if(paq.num_cambios_estado > 0){											
						setMostrarNotificacion(true);
						setMsgNotificacion(Sistema.a.getString(R.string.notify_nuevo_revisar));
					}else{
						if(paq.num_errores_env > 0 || paq.num_errores_fotos > 0 || paq.num_errores_rec > 0){
							setMostrarNotificacion(true);
							setMsgNotificacion(Sistema.a.getString(R.string.notify_nuevo_revisar));
						}else{
							setMostrarNotificacion(false);
						}
					}

				}
			}
		}
		return resultado;
	}

	@Override
	public int getTiempoCaducidad() {
		// The expiry time comes from the configured sync interval rather than a constant.
		return Sistema.getIntervaloSincro();
	}

	@Override
	public int getResourceIconoNotificacion() {
		return R.drawable.icono;
	}

	@Override
	public int getTipoNotificacion() {
		return 0;
	}

	@Override
	public java.lang.Class<?> getIntentNotificacion() {
		return uiListado.class; 
	}

	@Override
	public java.lang.String getTituloNotificacion() {
		return null;
	}



	@Override
	public String getNompreAplicacion() {
		return Entorno.getNombreAplicacion(Sistema.a);
	}

	public static int getMensajesRecibidos(){
		return _pqsincro_segplano.num_mensajes_recibidos;
	}
	
	public static int getPartesRecibidos(){
		return _pqsincro_segplano.num_trecibidos;
	}
	
	public static int getPartesEnviados(){
		return _pqsincro_segplano.num_tenviados;
	}
	
	public static int getCambiosDeEstado(){
		return _pqsincro_segplano.num_cambios_estado;
	}
	
	/**
	 * This only looks at accumulated messages, received parts, sent parts and state changes, not
	 * at errors.
	 */
	public static boolean getMostrarResumen(){
		return 
				_pqsincro_segplano.num_mensajes_recibidos>0
				||
				_pqsincro_segplano.num_trecibidos>0
				||
				_pqsincro_segplano.num_tenviados>0
				||
				_pqsincro_segplano.num_cambios_estado>0
				;
	}
	
	
	/**
	 * The text is captured before any reset, so the caller gets the totals as they stood before
	 * they were cleared.
	 */
	public static String getResumen(boolean reiniciar){
		String txt = _pqsincro_segplano.toString();
		if(reiniciar){_pqsincro_segplano.inicializar();}
		return txt;
	}
	
}

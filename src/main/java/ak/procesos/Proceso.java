/*
 * Base class for the jobs run by the ProcesosEnSegundoPlano service. Subclasses implement lanzar
 * and the notification description methods, and set the message and flags through the protected
 * setters. The service calls lanzar with a null collection, and notifies only when it returns 1
 * and getMostrarNotificacion is true. It uses the last run time and the expiry to decide when to
 * run a job, and identifies jobs by class name.
 */
package ak.procesos;

import ak.general.Fecha;
import ak.parametro.ColeccionDeParametros;

import java.util.Date;

public abstract class Proceso {
	static String TAG = "Proceso";

	//#######################################################################
	// PROPIEDADES INTERNAS
	//#######################################################################
	private Date _ultima_ejec;
	private boolean _mostrar_not;
	private boolean _comprobar_parametros_intent;
	private String _msg_not;
	private ColeccionDeParametros _col_param;
	//#######################################################################
	
	//#######################################################################
	// CONSTRUCTORES
	//#######################################################################
	private void inicializar(Date ultima_ejecucion){
		_ultima_ejec = ultima_ejecucion;
	}
	
	/**
	 * The last run starts from the date given by Fecha.FechaCero and is replaced only by the
	 * service after each run.
	 */
	public Proceso(){
		inicializar(Fecha.clonar(Fecha.FechaCero));
	}
	//#######################################################################
	
	//#######################################################################
	// MÉTODOS PUBLICOS A EXTENDER
	//#######################################################################
	public String getMsgNotificacion(){
		return _msg_not;
	}
	
	protected void setMsgNotificacion(String msg){
		_msg_not = msg;
	}
	
	protected void setComprobarParametrosAlCargarIntentDesdeNotif(boolean comprobar){
		_comprobar_parametros_intent = comprobar;
	}
	
	public boolean getComprobarParametrosAlCargarIntentDesdeNotif(){
		return _comprobar_parametros_intent;
	}
	
	public boolean getMostrarNotificacion(){
		return _mostrar_not;
	}
	
	protected void setMostrarNotificacion(boolean not){
		_mostrar_not = not;
	}
	//#######################################################################
	
	//#######################################################################
	// MÉTODOS A IMPLEMENTAR
	//#######################################################################
	public abstract int lanzar(ColeccionDeParametros col_param);
	public abstract String getTituloNotificacion();
	public abstract Class<?> getIntentNotificacion();
	public abstract int getResourceIconoNotificacion();
	public abstract String getNompreAplicacion();
	/**
	 * The service runs the job only when the minutes since the last run strictly exceed this
	 * value.
	 */
	public abstract int getTiempoCaducidad();
	/**
	 * Becomes the handler's message code; the handler acts only on NOTIFICACION_NORMAL.
	 */
	public abstract int getTipoNotificacion();
	//#######################################################################
	
	//#######################################################################
	// MÉTODOS PRIVADOS
	//#######################################################################
	Date getUltimaEjecucion(){
		return _ultima_ejec;
	}
	
	void setUltimaEjecucion(Date fec){
		// A null date is ignored, so the last run time is never cleared.
		if (fec != null)
			_ultima_ejec = fec;
	}
	
	String getNombreProceso(){
		// The fully qualified class name is the identity the service uses to reject duplicates, so
		// two instances of one subclass count as the same process.
		return getClass().getName();
	}
	//#######################################################################
}

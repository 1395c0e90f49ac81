package ak.pgasiniestros.core;

import ak.general.Entorno;
import ak.parametro.ColeccionDeParametros;
import ak.pgasiniestros.R;
import ak.procesos.Proceso;

import java.util.ArrayList;

/**
 * Proceso que envía los logs guardados 
 * de los distintos servidores.
 *
 */
public class ProcesoEnviarLogs extends Proceso {

	private static final String TAG = "ProcesoEnviarLogs";
	
	private static final int TIEMPO_CADUCIDAD = 30;
	
	@Override
	public int lanzar(ColeccionDeParametros parametros) {
		//No se debe mostrar la notificación en la barra (este proceso es automático)
		this.setMostrarNotificacion(false);
		
		//Obtiene el listado de servicios
		ArrayList<ServicioWeb> ls = null;
		// If listing services fails, nothing is sent and the method still returns 1.
		try{
			ls = ServicioWeb.ListadoActivos();
		}
		catch(Exception e){
			ls = null;
		}
		
		//Prepara y envía los logs
		if(ls != null){
			for(ServicioWeb sitem : ls){
				if(sitem.seleccionaHostDestino()){
					//Obtiene el listado de logs para el servicio
					ArrayList<Comunicacion> logs = null;
					// Only InterruptedException is caught; that service is skipped and the loop
					// moves on to the next one.
					try{
						logs = Comunicacion.listadoLogs(sitem.getID());}
					catch(InterruptedException ex){
						logs = null;
					}
					
					//Si se han obtenido logs, los envía al servidor
					if(logs != null){
						for(Comunicacion item : logs){
							//Se envía el log al servidor
							try{
								// If sending throws, the delete below is skipped, so the log stays
								// stored for a later run.
								sitem.enviarLogAServidor(item.getRef_parte(), item.getTitulo(), item.getCom());
								
								//Sólo se elimina en caso de conseguir enviar el log
								Comunicacion.EliminarComunicacionPorId(item.getID(), 5);}
							catch(Exception ex){}
						}
					}
				}
			}
		}
		
		// Always 1, whatever was or was not sent.
		return 1;
	}

	@Override
	public int getTiempoCaducidad() {
		return TIEMPO_CADUCIDAD;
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
	public Class<?> getIntentNotificacion() {
		return null;
	}

	@Override
	public String getTituloNotificacion() {
		return null;
	}

	@Override
	public String getNompreAplicacion() {
		return Entorno.getNombreAplicacion(Sistema.a);
	}

}

package ak.pgasiniestros.core;

import ak.general.Entorno;
import ak.parametro.ColeccionDeParametros;
import ak.pgasiniestros.R;
import ak.procesos.Hilo;
import ak.procesos.Proceso;
import android.util.Log;

import java.util.ArrayList;

/**
 * Proceso que actualiza los parámetros de conexión a los distintos servidores existentes y 
 * establece la forma de sincronización (automática).
 *
 */
public class ProcesoComprobacionesServidor extends Proceso{
	
	private static final String TAG = "ProcesoComprobacionesServidor";
	
	private static final int TIEMPO_CADUCIDAD = 30;
	/**
	 * Static, so every instance of this process shares the same lock.
	 */
	private static final Hilo _h = new Hilo();
	
	/**
	 * Ejecuta las operaciones consideradas en el proceso (se recomienda ejecutar en segundo plano).
	 */
	private void realizarOperaciones() throws Exception{
		// When Sistema reports a lock, the whole pass is skipped.
		if(!Sistema.getExisteBloqueo()){
			
			//Actualiza los parámetros de configuración
			ServicioWeb.cargarParametrosEnRemoto();
			
			//Obtiene las configuraciones de empresa/servicio
			ArrayList<ServicioWeb> ls = ServicioWeb.ListadoActivos();
			ArrayList<Empresa> le;
			if(ls != null){
				
				for(ServicioWeb item : ls){
					if(item.seleccionaHostDestino()){
						//Resetea y establece los parámetros de usuario
						item.obtenerParametrosDeUsuario();
						
						//Verifica si debe realizarse sincronización automática o no (parámetro 10 del servidor)
						if(!Sistema.getSincronizacionAutomatica() && 
								item.ParametroActivo(10)){
							Sistema.setSincronizacionAutomatica(true, Sistema.getIntervaloSincro());
						}
						
						//Obtiene el listado de empresas recibidas del servidor
						Object trans = new Object();
						le = item.getlistadoEmpresas();
						
						//Guarda el listado de empresas recibidas (primero elimina las anteriores para no tener restos inválidos)
						BaseDeDatos.ComenzarTransaccion(trans);
						try{
							BaseDeDatos.RealizaDelete("empresas", 
									"ref_servicio = " + String.valueOf(item.getID()));
							for(int i = 0; i < le.size(); i++){
								BaseDeDatos.insertar(le.get(i));
							}
							
							BaseDeDatos.AceptarTransaccion(trans);
						}
						finally{
							BaseDeDatos.CerrarTransaccion(trans);
						}
						
						//Realiza una simple comprobación de actualización de parámetros web
						item.actualizarInfoVersionServicioWeb();
					}
				}
			}
		}
	}
	
	@Override
	public int lanzar(ColeccionDeParametros parametros){		
		// If a pass is already in progress, this call returns at once without waiting.
		if(!_h.bloqueoEnCurso()){
			try{
				_h.EntrarEnSeccionCritica();
					try{
						//Realiza las operaciones
						realizarOperaciones();
					}
					finally{_h.SalirDeSeccionCritica();}
			}
			catch(Exception e){
				// Exceptions are logged; lanzar always returns 1.
				Log.e(TAG, "Error en las comprobaciones de servidor", e);
			}
		}
		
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

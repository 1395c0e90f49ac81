/*
 * Measures the clock offset between the device and each web service that can select its
 * destination host. Each offset is stored on the in-memory `ServicioWeb` and in the
 * `desfase_horario` column of the `serviciosweb` table row whose id matches the service. It runs
 * with notifications turned off.
 */
package ak.pgasiniestros.core;

import ak.general.Entorno;
import ak.general.Fecha;
import ak.parametro.ColeccionDeParametros;
import ak.pgasiniestros.R;
import ak.procesos.Proceso;

import java.util.ArrayList;
import java.util.Date;

public class ProcesoObtenerDesfaseHorario extends Proceso {
	private static final int TIEMPO_CADUCIDAD = 30;

	private static final String TAG = "ProcesoObtenerDesfaseHorario";

	ProcesoObtenerDesfaseHorario() { 
		inicializar();
	}
	
	private void inicializar(){
		
	}

	
	@Override
	public int lanzar(ColeccionDeParametros params) {
		setMostrarNotificacion(false);
		
		int resultado = 1;
		ArrayList<ServicioWeb> l = null;
		
		// If listing fails, `l` stays null and nothing is measured, yet the result stays 1.
		try {
			l = ServicioWeb.ListadoActivos();
		} catch (Exception e) {}
		
		if(l!=null){
			for(ServicioWeb item:l){
				if(item.seleccionaHostDestino()){
					
					try{
						// Local time is read just before the server time, so the gap between the
						// two reads is added to the measured offset.
						Date ahora_local  = Fecha.getFechaLocal();
										
						Date ahora_server = item.getAhoraServidor();
						
						// The offset is in whole seconds. The same value goes to the object and to
						// the database row, keeping them in step.
						int desfase = Fecha.DiferenciaEnSegundos(ahora_server,ahora_local);
						
						item.setDesfaseHorario(desfase);
						
						BaseDeDatos.RealizaUpdateSobreCampo("serviciosweb", "desfase_horario", desfase, "id", item.getID());			
					}catch(Exception e){
						// A failure on one service sets the result to 0 but does not stop the
						// loop, so later services are still updated.
						resultado = 0;
					}
				}
			}	
		}
		
		return resultado;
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
		return "";
	}

	@Override
	public String getNompreAplicacion() {
		return Entorno.getNombreAplicacion(Sistema.a);
	}
}

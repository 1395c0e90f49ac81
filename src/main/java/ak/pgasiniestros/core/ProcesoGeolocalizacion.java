/*
 * Runs a background pass that sends new positions for each web service returned by
 * `ServicioWeb.ListadoActivos()` that can select a destination host. It first tries to switch
 * geolocation on if needed. It supplies no notification icon, type, intent or title.
 */
package ak.pgasiniestros.core;

import ak.general.Entorno;
import ak.parametro.ColeccionDeParametros;
import ak.procesos.Proceso;

import java.util.ArrayList;

public class ProcesoGeolocalizacion extends Proceso {
	private static final int TIEMPO_CADUCIDAD = 5;

	private static final String TAG = "ProcesoGeolocalizacion";


	@Override
	public int lanzar(ColeccionDeParametros params) {

		// A failure while enabling geolocation is ignored, so sending is still attempted.
		try {
			ServicioWeb.activarGeolocalizacionSiFueraNecesario();
		} catch (Exception e1) {}
		
		int resultado;
		// Any exception from listing or sending ends the loop early, and the method returns 0. A
		// null list, an empty list, or a full pass with no exception all return 1.
		try {
			ArrayList<ServicioWeb> ls = ServicioWeb.ListadoActivos();
			if(ls!=null){
				for(ServicioWeb item:ls){
					if(item.seleccionaHostDestino()){
						item.enviarNuevasPosiciones(); 
					}
				}
			}
			resultado = 1;
		} catch (Exception e) {
			resultado = 0;
		}
		return resultado;
	}

	@Override
	public int getTiempoCaducidad() {
		return TIEMPO_CADUCIDAD;
	}

	@Override
	public int getResourceIconoNotificacion() {
		return 0;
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

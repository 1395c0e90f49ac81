package ak.geolocalizacion;

/**
 * Se lanza al producirse un cambio en la localización del dispositivo
 */
public interface AkEventosDeCambioDePosicion {
	/**
	 * Se lanza al producirse una nueva posición.
	 * @param pos Posición obtenida
	 */
	void alObtenerNuevaPosicion(Posicion pos);
}

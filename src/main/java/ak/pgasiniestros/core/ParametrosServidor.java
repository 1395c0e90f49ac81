package ak.pgasiniestros.core;

import java.util.ArrayList;

/**
 * Clase que modela el conjunto de parámetros que devuelve inicialmente el servidor
 *
 */
public class ParametrosServidor {
	int idservicio; //Identificador de servicio web asociado(si procede)
	ArrayList<Integer> listado; //Listado de valores (ID's de parámetro) devueltos por el servidor
	
	/**
	 * Starts with an empty list so callers can add values without a null check.
	 */
	public ParametrosServidor(){
		listado = new ArrayList<>();
	}
}

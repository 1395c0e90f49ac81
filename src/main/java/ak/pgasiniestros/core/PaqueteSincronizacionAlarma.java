package ak.pgasiniestros.core;

import java.util.ArrayList;

/**
 *  Permite transportar alarmas provenientes del servidor. Puede estar compuesto por una
 *  serie de avisos y por un listado de alarmas recordatorios de cita.
 * 
 */
public class PaqueteSincronizacionAlarma {
	
	/**
	 * Either list may stay null; every reader below checks for null before use.
	 */
	private ArrayList<Alarma> _la_avisos;
	private ArrayList<Alarma> _la_pendientes;
	
	/**
	 *  Inicializa el objeto.
	 * 
	 * @param aviso
	 *            Listado de avisos para mostrar.
	 * @param cita
	 *            Listado de recordatorios de cita para mostrar.
	 */
	PaqueteSincronizacionAlarma(ArrayList<Alarma> aviso, ArrayList<Alarma> cita){
		inicializar(aviso, cita);
	}
	
	/**
	 *  Inicializa el objeto con los parámetros facilitados.
	 * 
	 * @param aviso
	 *            Listado de avisos para mostrar.
	 * @param cita
	 *            Listado de recordatorios de cita para mostrar.
	 */
	private void inicializar(ArrayList<Alarma> aviso, ArrayList<Alarma> cita){
		
		// Clearing empties the list object held so far, which is the very list a caller passed in
		// earlier, since the fields keep references rather than copies.
		if(_la_avisos != null){
			_la_avisos.clear();
		}
		
		// A null argument keeps the previous, now emptied list instead of replacing it.
		if(aviso != null){
			_la_avisos = aviso;
		}
		
		if(_la_pendientes != null){
			_la_pendientes.clear();
		}
		
		if(cita != null){
			_la_pendientes = cita;
		}
	}
	
	/**
	 *  Inicializa el objeto.
	 */
	void inicializar(){
		// Passing nulls only empties the current lists; a field that was null stays null.
		inicializar(null, null);
	}
	
	/**
	 *  Asigna un listado de avisos para mostrar de inmediato.
	 * 
	 * @param avisos 
	 *            Listado de avisos para mostrar de inmediato.
	 */
	void setListadoAvisos(ArrayList<Alarma> avisos){
		_la_avisos = avisos;
	}
	
	/**
	 *  Asigna un listado de recordatorios de cita para mostrar.
	 * 
	 * @param avisos 
	 *            Listado de recordatorios de cita para mostrar.
	 */
	void setListadoAvisosPendientes(ArrayList<Alarma> avisos){
		_la_pendientes = avisos;
	}
	
	/**
	 *  Obtiene una representación en cadena del objeto.
	 *  @return
	 *            Cadena que representa el objeto.
	 */
	@Override
	public String toString(){
		int i;
		int num_registros = 0;
		String resultado = "";
		
		if(_la_avisos != null){
			num_registros += _la_avisos.size();
			if(_la_avisos.size() > 0){
				resultado += "Recordatorio de cita:\n";
				resultado += "---------------------\n";
				
				for(i = 0; i < _la_avisos.size(); i++){
					resultado += _la_avisos.get(i).toString();
					resultado += "\n";
				}
			}
		}
		
		if(_la_pendientes != null){
			num_registros += _la_pendientes.size();
			if(_la_pendientes.size() > 0){
				resultado += "Citas para hoy:\n";
				resultado += "---------------\n";
				
				for(i = 0; i < _la_pendientes.size(); i++){
					resultado += _la_pendientes.get(i).toString();
					resultado += "\n";
				}
			}
		}
		
		return resultado;
	}
	
	/**
	 *  Obtiene el número de alarmas contenidas.
	 * 
	 * @return 
	 *            Número de alarmas contenidas.
	 */
	public int getNumAlarmas(){
		// A null list counts as zero.
		int num = 0;
		
		if(_la_avisos != null){
			num += _la_avisos.size();
		}
		
		if(_la_pendientes != null){
			num += _la_pendientes.size();
		}
		
		return num;
	}
	
	/**
	 *  Obtiene la colección de avisos.
	 * 
	 * @return 
	 *            Colección de avisos.
	 */
	public ArrayList<Alarma> getAlarmas(){
		// A new list, avisos first and then pendientes; adding to or removing from it leaves this
		// package's lists unchanged, though the Alarma objects are shared.
		ArrayList<Alarma> resultado = new ArrayList<>();
		
		if(_la_avisos != null){
			resultado.addAll(_la_avisos);
		}
		
		if(_la_pendientes != null){
			resultado.addAll(_la_pendientes);
		}
		
		return resultado;
	}
}

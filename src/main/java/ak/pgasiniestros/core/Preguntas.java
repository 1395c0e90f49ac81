package ak.pgasiniestros.core;

import ak.general.Cadenas;

import java.util.ArrayList;

/**
 * Clase que modela el conjunto de preguntes, tanto el árbol como la cabecera
 *
 */
public class Preguntas {
	private ArrayList<PreguntaCabecera> _cabs;
	private ArrayList<PreguntaGremio> _grems;
	private ArrayList<PreguntaNodo> _nods;
	private int _ref_servicio;
	
	private void inicializar(int ref_servicio){
		_cabs = new ArrayList<>();
		_nods = new ArrayList<>();
		_grems = new ArrayList<>();
		_ref_servicio = ref_servicio;
	}
	
	Preguntas(int ref_servicio){
		inicializar(ref_servicio);
	}
	
	ArrayList<PreguntaCabecera> getCabeceras(){
		return _cabs;
	}
	
	ArrayList<PreguntaNodo> getNodos(){
		return _nods;
	}
	
	ArrayList<PreguntaGremio> getGremio(){
		return _grems;
	}
	
	/**
	 * Obtiene la versión máxima de la pregunta
	 * @param ref_servicio Servicio relacionado con la pregunta
	 * @return Versión máxima encontrada
	 */
	static int getVersionMaxima(int ref_servicio) throws InterruptedException{
		return BaseDeDatos.getVersionMaximaPregunta("ref_servicio = " 
			+ String.valueOf(ref_servicio));
	}
	
	/**
	 * Actualiza los datos de las preguntas
	 * @throws InterruptedException 
	 */
	boolean Actualizar() throws InterruptedException{
		boolean res;
		int i;
		String cabs = "", cabs_lin = "";
		
		// Builds two OR-joined conditions with one clause per header. Headers 3 and 7 on service 2
		// give "(id = 3 AND ref_servicio = 2) OR (id = 7 AND ref_servicio = 2)", and the same ids
		// as ref_cabecera for the tree.
		for(i = 0; i < _cabs.size(); i ++){
			cabs += "(id = " + String.valueOf(_cabs.get(i).getId()) + " AND ref_servicio = " +
				String.valueOf(_cabs.get(i).getRef_servicio()) + ")";
			cabs_lin += "(ref_cabecera = " + String.valueOf(_cabs.get(i).getId()) + " AND ref_servicio" +
				" = " + String.valueOf(_cabs.get(i).getRef_servicio()) + ")";
			
			// No OR after the last clause, so the condition stays well formed.
			if(i < _cabs.size()-1){
				cabs += " OR ";
				cabs_lin += " OR ";
			}
		}
		
		// With no headers nothing is deleted here; eliminarPartesGuiados passes an empty condition
		// to remove everything.
		if(!Cadenas.EsNullOVacia(cabs)){
			BaseDeDatos.RealizaDelete("preguntas", cabs);
			BaseDeDatos.RealizaDelete("preguntas_arbol", cabs_lin);
		}
		
		// Inserts run after the deletes so the new rows take the place of the old ones for the
		// same headers.
		res = Insertar();
		
		//Actualiza el estado de los partes guiados pendientes de enviar
		try{
			// Failures here are ignored; the returned value reflects only Insertar.
			Parte.actualizaEstadoParteGuiado(true);}
		catch(Exception e){}
		
		return res;
	}
	
	/**
	 * Elimina las preguntas relacionadas con un servicio
	 * @param ref_servicio Servicio
	 */
	void Eliminar(int ref_servicio) throws InterruptedException{
		
		BaseDeDatos.RealizaDelete("preguntas", "ref_servicio = " + 
				String.valueOf(ref_servicio));
		
		BaseDeDatos.RealizaDelete("preguntas_arbol", "ref_servicio = " + 
				String.valueOf(ref_servicio));
		
		BaseDeDatos.RealizaDelete("preguntas_gremio", "ref_servicio = " + 
				String.valueOf(ref_servicio));
	}
	
	/**
	 * Elimina las preguntas, árboles y nodos selectivos cargados actualmente en la base de datos
	 */
	public static void eliminarPartesGuiados() throws InterruptedException{
		BaseDeDatos.RealizaDelete("preguntas", "");
		BaseDeDatos.RealizaDelete("preguntas_arbol", "");
		BaseDeDatos.RealizaDelete("nodo_selectivo", "");
		BaseDeDatos.RealizaDelete("nodo_selectivo_opciones", "");
		BaseDeDatos.RealizaDelete("preguntas_gremio", "");
	}
	
	/**
	 * Inserta todos los elementos existentes de la clase en la base de datos
	 * @throws InterruptedException 
	 */
	boolean Insertar() throws InterruptedException{
		boolean resultado = true;
		int i;
		PreguntaCabecera cab;
		PreguntaNodo nod;
		
		// Once one insert fails, resultado stays false and the && short-circuit skips every later
		// insert, including actualizarGremios and its delete.
		for(i = 0; i < _cabs.size(); i ++){
			cab = _cabs.get(i);
			if(resultado && BaseDeDatos.InsertarCabeceraPregunta(
					cab.getId(), cab.getRef_servicio(), 
					cab.getRef_gremio(), cab.getRef_tiposiniestro(), cab.getVersion()))
				resultado = true;
			else
				resultado = false;
		}
		
		for(i = 0; i < _nods.size(); i ++){
			nod = _nods.get(i);
			if(resultado && BaseDeDatos.Insertar(nod)){
				resultado = true;
			}
			else
				resultado = false;
		}
		
		if(resultado && actualizarGremios()){
			resultado = true;
		}
		else resultado = false;
		
		return resultado;
	}
	
	private boolean actualizarGremios() throws InterruptedException{
		boolean resultado = true;
		int i;
		
		// Removes every gremio row of this service first, so rows absent from _grems are gone even
		// when _grems is empty.
		BaseDeDatos.RealizaDelete("preguntas_gremio", 
				"ref_servicio = " + String.valueOf(_ref_servicio));
		
		if(_grems != null){
			for(i = 0; i < _grems.size(); i ++){
				if(resultado && BaseDeDatos.insertar(_grems.get(i)))
					resultado = true;
				else
					resultado = false;
			}
		}
		
		return resultado;
	}
}

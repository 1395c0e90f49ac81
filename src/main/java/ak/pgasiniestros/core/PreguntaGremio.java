/*
 * Links a question to a gremio, a tipo de siniestro and a service under its own id;
 * Preguntas.actualizarGremios deletes the service's rows, then inserts each of these through
 * BaseDeDatos.insertar.
 */
package ak.pgasiniestros.core;

class PreguntaGremio {
	private int _id;
	private int _ref_gremio;
	private int _ref_pregunta;
	private int _ref_servicio;
	private int _ref_tipo_siniestro;
	
	/**
	 * Every field starts at Integer.MIN_VALUE, marking it unset.
	 */
	PreguntaGremio(){
		inicializar(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	/**
	 * The tipo de siniestro argument comes before the pregunta argument, unlike the field
	 * declarations.
	 */
	PreguntaGremio(int id, int ref_gremio, int ref_tipo_siniestro, int ref_pregunta, 
					int ref_servicio){
		inicializar(id, ref_gremio, ref_tipo_siniestro, ref_pregunta, ref_servicio);
	}
	
	private void inicializar(int id, int ref_gremio, int ref_tipo_siniestro, int ref_pregunta, 
							int ref_servicio){
		_id = id;
		_ref_gremio = ref_gremio;
		_ref_tipo_siniestro = ref_tipo_siniestro;
		_ref_pregunta = ref_pregunta;
		_ref_servicio = ref_servicio;
	}
	
	public int getID(){
		return _id;
	}
	
	public int getRefGremio(){
		return _ref_gremio;
	}
	
	public int getRefPregunta(){
		return _ref_pregunta;
	}
	
	public int getRefTipoSiniestro(){
		return _ref_tipo_siniestro;
	}
	
	public int getRefServicio(){
		return _ref_servicio;
	}
	
	/**
	 * Only the id can change after construction; the references stay as built.
	 */
	void setId(int id){
		_id = id;
	}
}

/*
 * Holds the header of a question set: its id, the gremio, tipo de siniestro and service it applies
 * to, and a version. Preguntas.Insertar writes these five values through
 * BaseDeDatos.InsertarCabeceraPregunta, and Preguntas.Actualizar first deletes any stored header
 * whose id and ref_servicio match.
 */
package ak.pgasiniestros.core;

class PreguntaCabecera {
	private int id;
	private int ref_gremio;
	private int ref_tiposiniestro;
	private int ref_servicio;
	private int _version;
	
	/**
	 * Without a version argument, _version is set to Integer.MIN_VALUE, and getVersion returns
	 * that value unchanged until setVersion is called.
	 */
	public PreguntaCabecera(int id, int ref_gremio, int ref_tiposiniestro, int ref_servicio){
		this.id = id;
		this.ref_gremio = ref_gremio;
		this.ref_tiposiniestro = ref_tiposiniestro;
		this.ref_servicio = ref_servicio;
		this._version = Integer.MIN_VALUE;
	}
	
	public PreguntaCabecera(int id, int ref_gremio, int ref_tiposiniestro, int ref_servicio, int version){
		this.id = id;
		this.ref_gremio = ref_gremio;
		this.ref_tiposiniestro = ref_tiposiniestro;
		this.ref_servicio = ref_servicio;
		this._version = version;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRef_gremio() {
		return ref_gremio;
	}

	public void setRef_gremio(int ref_gremio) {
		this.ref_gremio = ref_gremio;
	}

	public int getRef_tiposiniestro() {
		return ref_tiposiniestro;
	}

	public void setRef_tiposiniestro(int ref_tiposiniestro) {
		this.ref_tiposiniestro = ref_tiposiniestro;
	}

	public int getRef_servicio() {
		return ref_servicio;
	}

	public void setRef_servicio(int ref_servicio) {
		this.ref_servicio = ref_servicio;
	}
	
	public int getVersion() {
		return _version;
	}

	public void setVersion(int version) {
		this._version = version;
	}
}

/*
 * One line of a temporary resolution: a value with its node type and step number, tied to its
 * header through ref_resolucion, which the header's Insertar and Modificar overwrite before
 * storing it.
 */
package ak.pgasiniestros.core;

class ResolucionTmpLinea {
	private int _id;
	private int _ref_resolucion;
	private String _valor;
	private int _tipo_nodo;
	private int _num_paso;
	ResolucionTmpLinea(int id,int ref_resolucion, String valor,int tipo_nodo, int num_paso) {
		_id =id;
		_ref_resolucion = ref_resolucion;
		_valor = valor;
		_tipo_nodo = tipo_nodo;
		_num_paso = num_paso;
	}
	ResolucionTmpLinea(int ref_resolucion, String valor, int tipo_nodo, int num_paso) {
		// Integer.MIN_VALUE marks a line with no database id yet.
		_id = Integer.MIN_VALUE;
		_ref_resolucion = ref_resolucion;
		_valor = valor;
		_tipo_nodo = tipo_nodo;
		_num_paso = num_paso;
	}
	public int getNumeroDePaso() {
		return _num_paso;
	}
	public void setNumeroDePaso(int numpaso) {
		_num_paso = numpaso;
	}
	public int getID() {
		return _id;
	}
	public void setID(int _id) {
		this._id = _id;
	}
	public int getRefResolucion() {
		return _ref_resolucion;
	}
	public void setRefResolucion(int _ref_resolucion) {
		this._ref_resolucion = _ref_resolucion;
	}
	public String getValor() {
		return _valor;
	}
	public void setValor(String _valor) {
		this._valor = _valor;
	}
	public int getTipoNodo() {
		return _tipo_nodo;
	}
	public void setTipoNodo(int _tipo_nodo) {
		this._tipo_nodo = _tipo_nodo;
	}
	/**
	 * True only for that exact marker string; a null _valor makes equals throw
	 * NullPointerException.
	 */
	public boolean esValorVacio() {
		return _valor.equals("***VACIO***");
	}
}

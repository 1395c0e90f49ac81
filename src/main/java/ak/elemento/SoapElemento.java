/*
 * Holds a reading id and a state as strings. Constructors that omit either one set it to an empty
 * string through Cadenas.copiar.
 */
package ak.elemento;

import ak.general.Cadenas;

public class SoapElemento {
	
	String _id_lectura;
	String _estado;
	
	private void inicializar (String id_lectura, String estado) {
		this._estado = estado;
		this._id_lectura = id_lectura;
	}

	public SoapElemento(String id_lectura, String estado) {
		this.inicializar(id_lectura,estado);
	}
	
	public SoapElemento(String id_lectura) {
		this.inicializar(id_lectura, Cadenas.copiar(Cadenas.CadenaVacia));
	}
	
	public SoapElemento() {
		this.inicializar(Cadenas.copiar(Cadenas.CadenaVacia),Cadenas.copiar(Cadenas.CadenaVacia));
	}
	
	public String getIdLectura() {
		return _id_lectura;
	}
	
	public String getEstado() {
		return _estado;
	}

}

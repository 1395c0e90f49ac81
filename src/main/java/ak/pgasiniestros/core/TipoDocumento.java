/*
 * Names a document type by number and text, and a null or empty name is replaced by
 * Cadenas.CadenaVacia.
 */
package ak.pgasiniestros.core;

import ak.general.Cadenas;

public class TipoDocumento {
	private String _nom;
	private int _tipo;
	TipoDocumento(int tipo, String nombre) {
		inicializar(tipo,nombre);
	}
	private void inicializar(int tipo, String nombre) {
		_nom =  Cadenas.EsNullOVacia(nombre) ? Cadenas.CadenaVacia : nombre;
		_tipo = tipo;
	}
	public String getNombre() {
		return _nom;
	}
	public int getTipo() {
		return _tipo;
	}
	@Override
	public String toString(){
		return getNombre();
	}
}

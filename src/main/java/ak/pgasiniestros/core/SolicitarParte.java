/*
 * Pairs a numeric code with an info text; only this package can build one, and it cannot be
 * changed afterwards.
 */
package ak.pgasiniestros.core;

public class SolicitarParte {
	private int _codigo;
	private String _info;
	public String getInfo() {
		return _info;
	}
	public int getCodigo() {
		return _codigo;
	}
	SolicitarParte(int codigo, String info) {
		inicializar(codigo,info);
	}
	private void inicializar(int codigo, String info) {
		_info = info;
		_codigo = codigo;
	}
}

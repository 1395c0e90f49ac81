package ak.lista;

import ak.elemento.SoapElemento;

import java.util.ArrayList;

/**
 * Maneja un array de elementos de un tipo.<br>
 * Lleva la información del id, referencia y deleted proporcionada por el ws, aunque los estas informaciones sirven sólo cuando se deban devolver los resultados al ws.
 * @param <T> Tipo del array que engloba el objeto
 */
public class SoapArray<T> extends SoapElemento {
	/**
	 * Parallel lists: position i in both describes the same element, so both must always change
	 * together.
	 */
	ArrayList<T> _array;
	ArrayList<SoapElemento> _array_info_elementos;
	
	private void inicializar() {
		_array = new ArrayList<T>();
		_array_info_elementos = new ArrayList<SoapElemento>();
	}
	
	public SoapArray(String id_lectura) {
		super(id_lectura);
		inicializar();
	}

	public SoapArray(String id_lectura, String estado) {
		super(id_lectura, estado);
		inicializar();
	}
	
	/**
	 * An out-of-range position returns null instead of throwing.
	 */
	public T getElemento(int pos) { return (pos >= 0 && pos < _array.size()) ? _array.get(pos) : null; }
	public SoapElemento getElementoInfo(int pos) { return (pos >= 0 && pos < _array_info_elementos.size()) ? _array_info_elementos.get(pos) : null; }	
	
	/**
	 * Null elements are ignored, which keeps both lists the same length.
	 */
	public void anyadir(T elemento, String id_lectura, String estado) {
		if (elemento != null) {
			_array.add(elemento);
			SoapElemento e = new SoapElemento(id_lectura, estado);
			_array_info_elementos.add(e);
		}
	}

	public void anyadir(T elemento) {
		anyadir(elemento, null, null);
	}
	
	public void vaciar() {
		_array.clear();
		_array_info_elementos.clear();
	}
	
	/**
	 * An out-of-range position is ignored. Otherwise both lists drop the same index.
	 */
	public void eliminar(int pos) {
		if (pos >= 0 && pos < _array.size()) {
			_array.remove(pos);
			_array_info_elementos.remove(pos);
		}		
	}
		
	public int getNumeroElementos() { return _array.size(); }
}

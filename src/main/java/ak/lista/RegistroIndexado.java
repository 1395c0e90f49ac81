package ak.lista;

/**
 * Clase que almacena y proporciona un registro junto con otros campos que indexan el registro.<br>
 * Hay tres formas de distribuir los datos:<br> 
 * 1) ID_STR como nombre del registro y el registro como valor
 * 2) ID int como nombre del registro + indice en string y el registro como valor
 * 2) ID int como nombre del registro + indice en string y un campo de texto auxiliar.
 * 3) Solo un texto como nombre del registro. El registro será null.
 * 4) Solo el registro como nombre del registro. El registro será indexado por vacio al no tener definido un elemento para indexar
 * @param <T> Tipo del elemento almacenado
 */
public class RegistroIndexado<T> {
	
	private String _txt;
	private T	_elemento;
	private int _id;	
	private String _id_str;
	
	private void inicializar(int id, String id_str, T elemento, String txt) {
		_id = id;
		_id_str = id_str;
		_elemento = elemento;
		_txt = txt;
	}
	
	/**
	 * The numeric id is always -1 here; only the string id is given.
	 */
	public RegistroIndexado(String id_str, T elemento) {
		inicializar(-1, id_str, elemento, null);
	}	

	/**
	 * The string id is the decimal form of the number, e.g. 7 gives "7".
	 */
	public RegistroIndexado(int id, T elemento) {
		inicializar(id, String.valueOf(id), elemento, null);
	}

	/**
	 * Text-only entry: the element is null and the string id is "-1".
	 */
	public RegistroIndexado(String texto) {
		inicializar(-1, "-1", null, texto);
	}


	/**
	 * The text is empty rather than null, and the string id is "-1".
	 */
	public RegistroIndexado(T elemento) {
		inicializar(-1, "-1", elemento, "");
	}
	
	/**
	 * Devuelve el ID del registro en formato String
	 * @return
	 */
	public String getIDStr() { return _id_str; }
	/**
	 * Devuelve el registro
	 * @return
	 */
	public T getElemento() { return _elemento; }
	/**
	 * Devuelve el texto. Sirve para la inicialización o la visualización en el ComboBox, etc. (cuando el sistema solo pueda utilizar un ToString)
	 * @return
	 */
	public String getTexto() { return _txt; }
	
}

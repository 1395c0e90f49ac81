/*
 * Holds a name and a phone number set at construction; Llamada.realizar dials the number.
 */
package ak.telefono;

public class Contacto {
	String _n;
	String _t;
	
	public Contacto(String nombre, String telefono){
		inicializar(nombre, telefono);
	}
	
	private void inicializar(String nombre, String telefono){
		_n = nombre;
		_t = telefono;
	}
	
	public String getNombre(){
		return _n;
	}
	
	public String getTelefono(){
		return _t;
	}
}

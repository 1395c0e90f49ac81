/*
 * Contract with insertar and eliminar operations that each return a boolean.
 */
package ak.elemento;

public interface IListaDBElemento {

	boolean insertar();
	boolean eliminar();

}

package ak.interfaz;

import ak.parametro.ColeccionDeParametros;

import android.content.Context;

/**
 * Clase para el handler del click sobre botones.
 * 
 *
 */
public interface AkOnClickListener {
	/**
	 * Evento que se lanza al hacer click sobre un boton.
	 * @param idboton Identificador del boton
	 * @param Control Control que recibe el click. El formato puede ser EditText.
	 * @param params Parametros pasados al control
	 * @param ctxt Contexto donde se ha producido el evento
	 */
	void onButtonClick(int idboton, Object Control, ColeccionDeParametros params, Context ctxt);
}

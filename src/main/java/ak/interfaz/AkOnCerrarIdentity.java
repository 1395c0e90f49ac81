package ak.interfaz;

import ak.parametro.Parametro;

/**
 * Notified before leaving the identity, together with its output parameters.
 */
public interface AkOnCerrarIdentity {
	/**
	 * Esta función informa de que se va a salir del identity.
	 * @param params Parametros de salida
	 * @return Devuelve true o false.
	 */
	public boolean onSalirDeIdentity(Parametro params);
}

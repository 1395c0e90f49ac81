/*
 * Integer codes for the application type: 0 for none, 1 and 2 for the two named kinds.
 */
package ak.pgasiniestros.core;

public class TipoAplicacion {
	public static int Ninguno = 0;
	public static int PGASiniestros=1;
	public static int PGASoftware=2;
}

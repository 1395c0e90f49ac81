/*
 * Carries lists of Baremo and Gremio plus a sincronizar flag and version.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;

class PaqueteSincronizacionBaremo {
	ArrayList<Baremo> baremos;
	ArrayList<Gremio> gremios;
	boolean sincronizar;
	int version;
}

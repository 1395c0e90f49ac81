/*
 * Holds a temporary resolution header for one parte, with its question-list version and its
 * ordered lines, and stores it through BaseDeDatos. Insertar and Modificar write the header first
 * and then every line, stamping each line with the header id. getResolucion reads a header and
 * then its lines, and eliminar removes every header of a parte together with its lines.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;

 /*
  * En vez de llamarse ResolucionTmp se debería llamar ResolucionTmpCabecera
  * */
public class ResolucionTmp {
	private int _id;
	private int _ref_parte;
	private int _version_preguntas;
	private ArrayList<ResolucionTmpLinea> _lineas;
	ResolucionTmp(int id, int ref_parte, int version_prguntas) {
		_id = id;
		_ref_parte = ref_parte;
		_version_preguntas = version_prguntas;
		_lineas = new ArrayList<ResolucionTmpLinea>();
	}
	ResolucionTmp(int ref_parte, int version_prguntas) {
		// Integer.MIN_VALUE is the marker used here for a header without a database id.
		_id = Integer.MIN_VALUE;
		_ref_parte = ref_parte;
		_version_preguntas = version_prguntas;
		_lineas = new ArrayList<ResolucionTmpLinea>();
	}
	public int getID() {
		return _id;
	}
	public void setID(int _id) {
		this._id = _id;
	}
	public ArrayList<ResolucionTmpLinea> getLineas() {
		return _lineas;
	}
	public int getRefParte() {
		return _ref_parte;
	}
	public void setRefParte(int _ref_parte) {
		this._ref_parte = _ref_parte;
	}
	public int getVersionPreguntas() {
		return _version_preguntas;
	}
	public void setVersionPreguntas(int _version_preguntas) {
		this._version_preguntas = _version_preguntas;
	}
	static ResolucionTmp getResolucion(int idparte) throws InterruptedException {
		ResolucionTmp reso = null;
		// Headers of the parte come back ordered by ref_parte and then by id ascending, and the
		// first one is taken: if headers 7 and 4 exist for one parte, header 4 and its lines are
		// returned.
		ArrayList<ResolucionTmp> lr = BaseDeDatos.getResolucionTmp("ref_parte = " + String.valueOf(idparte), "ref_parte, id ASC");
		if (lr != null) {
			reso = lr.get(0);
			ArrayList<ResolucionTmpLinea> llineas = BaseDeDatos.getResolucionTmpLinea("ref_resolucion = " + String.valueOf(reso.getID()), "id ASC, num_paso ASC");
			reso._lineas = llineas;
		}
		return  reso;
	}
	boolean Insertar() throws InterruptedException {
		boolean res=BaseDeDatos.Insertar(this);
		// UltimoIDComu is read right after the header insert, so a header stored as 15 stamps
		// every line with ref_resolucion 15.
		int id_cab = BaseDeDatos.UltimoIDComu;
		for (int i=0;i<_lineas.size();i++) {
			_lineas.get(i).setRefResolucion(id_cab); 
			// Once res is false, && skips the remaining inserts, yet setRefResolucion still runs
			// on every remaining line.
			if (res && BaseDeDatos.Insertar(_lineas.get(i)))
				res= true;
			else
				res = false;
		}		
		return res;
		
	}
	/**
	 * The old lines are deleted only if the header update succeeds. Otherwise res is false, so no
	 * line is reinserted.
	 */
	boolean Modificar() throws InterruptedException {
		boolean res=BaseDeDatos.Modificar(this);
		if (res)
			BaseDeDatos.eliminarResolucionTmpLineas(_id);
		for (int i=0;i<_lineas.size();i++) {
			_lineas.get(i).setRefResolucion(_id); 
			if (res && BaseDeDatos.Insertar(_lineas.get(i)))
				res= true;
			else
				res = false;
		}		
		return res;
	}
	static void eliminar(int ref_parte) throws InterruptedException {
		ArrayList<ResolucionTmp> lr = BaseDeDatos.getResolucionTmp("ref_parte = " + String.valueOf(ref_parte), null);
		if (lr != null) {
			for (int i=0;i<lr.size();i++) {
				ResolucionTmp r = lr.get(i);
				BaseDeDatos.eliminarResolucionTmp(r.getID());
				BaseDeDatos.eliminarResolucionTmpLineas(r.getID());
			}
		}
	}
	public static boolean vaciarTemporales() throws InterruptedException {
		return BaseDeDatos.vaciarResolucionesTemporales();
	}
}

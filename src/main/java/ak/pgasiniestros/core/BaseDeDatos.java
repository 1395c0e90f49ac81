package ak.pgasiniestros.core;

import ak.general.Cadenas;
import ak.procesos.Hilo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/* Clase BaseDeDatos: la utilizaremos para publicar los métodos
 * que nos permitirán acceder a la base de datos y realizar las 
 * operaciones correspondientes
 */
public class BaseDeDatos
{
	private static final String TAG = "BaseDeDatos";
	
	/**
	 * Every base query ends in "WHERE 1 = 1" so callers can append " AND ..." conditions without
	 * checking whether one is the first.
	 */
	static final String sql_alarmas = "SELECT a.id, a.ref_parte, a.id_parte, a.fecha, a.aviso, a.mensaje, a.activa, a.ref_servicio, p.dir,        a.activo_aviso, a.vista_recepcion, a.estado   FROM alarmas a INNER JOIN partes p ON a.ref_parte = p.id  WHERE 1 = 1 ";
	static final String sql_baremos = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador   FROM baremos WHERE 1 = 1 ";
	static final String sql_empresas = "SELECT id, nombre, ref_servicio FROM empresas WHERE 1 = 1 ";
	static final String sql_imagenes = "SELECT id, ref_parte, tipo, nomimg, nomminimg, dni, nombre, origen_firma, comentarios, tipocli, enviado,       ref_perjudicado, intentosenvio, intentosenvioredlocal, es_documento, tipo_doc, fecha   FROM imagenes  WHERE 1 = 1 ";
	static final String sql_imagenes_partes = "SELECT i.id, i.ref_parte, i.tipo, i.nomimg, i.nomminimg, i.dni, i.nombre, i.origen_firma, i.comentarios,        i.tipocli, i.enviado, i.ref_perjudicado, i.intentosenvio, i.intentosenvioredlocal, i.es_documento, \t\ti.tipo_doc, i.fecha,\t\tp.idparte   FROM imagenes i INNER JOIN partes p ON i.ref_parte = p.id  WHERE 1 = 1 ";
	static final String sql_mensjes = "SELECT id, ref_parte, ref_servicio, texto, leido, direccion, id_parte, direccion_poliza, num_expediente   FROM mensajes  WHERE 1 = 1 ";
	static final String sql_operarios = "SELECT ref_servicio, id_operario, nombre, eliminado   FROM operarios_asociados  WHERE 1 = 1 ";
	static final String sql_parte = "SELECT id, idparte, fec_cita, fec_ini, fec_fin, nom, dir, desc_long, prov, pob, cp, dni, com, pol, estado, tipoinmueble,          resolucion_long, naviso, nsiniestro, tresolucion, ref_gremio, ref_servicio, proveedor, visualizado, num_fotos,        num_dibujos, num_firma, nom_gremio, lista_tel_formateada, fase, num_firma_empleado, nomtramit, fec_cierre,     \t\tref_accion, ref_protocolo_companyia, enviado_hito, fec_cita_fin, mostrar_fecha_cita_fin, pendiente_long,       \t\tmensaje_no_leido, fec_inicio_asignada, ref_operario_asignado, es_operario_titular, nom_operario_titular,       \t\tfec_siguiente_alarma, alarma_activa, alarma_estado, tiene_parte_guiado, flag_hito_intento_primer_contacto,     \t\tflag_hito_primer_contacto, flag_hito_inicio_reparacion, flag_hito_fin_reparacion,                              \t\tref_companyia, ref_subcompanyia, ref_administrador, ref_reparador, email, motivo, tipo,                        \t\tfecha_proxima_cita, fecha_fin_proxima_cita, ref_emp, idcomunicado   FROM partes                                                                                                          WHERE 1 = 1 ";
	static final String sql_preguntas = "SELECT id, ref_servicio, ref_gremio, ref_tiposiniestro, version   FROM preguntas  WHERE 1 = 1 ";
	static final String sql_preguntas_gremio = "SELECT id, ref_servicio, ref_gremio, ref_tiposiniestro, ref_pregunta   FROM preguntas_gremio  WHERE 1 = 1 ";
	static final String sql_preguntas_linea = "SELECT id, ref_servicio, texto, ref_tipo, ref_padre, ref_cabecera, orden, titulo, destino, ref_nodo_selectivo,        es_final_resolucion, es_nodo_opcional, es_nodo_sin_confirmar, id_destino   FROM preguntas_arbol  WHERE 1 = 1 ";
	
	/**
	 * h serializes access to the main database and hcomu to the communications database. Each
	 * Realiza* method enters one of them and leaves it in a finally block, so an exception does
	 * not leave the section held.
	 */
	static Hilo h = new Hilo();
	static Hilo hcomu = new Hilo();
	static SQLiteDatabase con = null;
	static SQLiteDatabase concom = null;
	private static Object obtrans = null;
	/**
	 * Integer.MIN_VALUE means no insert has run yet. After an insert it holds the new row id, or
	 * -1 when SQLiteDatabase.insert fails.
	 */
	static int UltimoID = Integer.MIN_VALUE;
	static int UltimoIDComu = Integer.MIN_VALUE;
	
	static void ComenzarTransaccion(Object obtrans)
	{
	}
	
	static void AceptarTransaccion(Object obtrans)
	{
	}
	
	static void CerrarTransaccion(Object obtrans)
	{
	}
	
	/**
	 * Opened once and kept in a static field for later calls. openOrCreateDatabase creates the
	 * file when it is missing.
	 */
	static SQLiteDatabase getConexion() throws InterruptedException
	{
		Log.v(TAG, "Se intenta abrir conexión a la base de datos en '" + Sistema.c.getRutaBaseDatos() + "'");
		if (con == null) {
			con = SQLiteDatabase.openOrCreateDatabase(Sistema.c.getRutaBaseDatos(), null);
			Log.v(TAG, "Se consigue abrir conexión a la base de datos en '" + Sistema.c.getRutaBaseDatos() + "'");
		}
		if (con == null) {
			Log.e(TAG, "No se ha conseguido conectar a '" + Sistema.c.getRutaBaseDatos() + "'");
		}
		return con;
	}

	static SQLiteDatabase getConexionComunicaciones() throws InterruptedException
	{
		Log.v(TAG, "Se intenta abrir conexión a la base de datos en '" + Sistema.c.getRutaComunicaciones() + "'");
		if (concom == null) {
			concom = SQLiteDatabase.openOrCreateDatabase(Sistema.c.getRutaComunicaciones(), null);
			Log.v(TAG, "Se consigue abrir conexión a la base de datos en '" + Sistema.c.getRutaComunicaciones() + "'");
		}
		if (concom == null) {
			Log.e(TAG, "No se ha conseguido conectar a '" + Sistema.c.getRutaComunicaciones() + "'");
		}
		return concom;
	}

	/**
	 * Only one thread at a time inserts through h. UltimoID is updated while h is still held.
	 */
	static long RealizaInsert(String tabla, ContentValues args) throws InterruptedException
	{
		h.EntrarEnSeccionCritica();
		long res = 0;
		String LOGTXT = "[" + tabla + "] ";

		try {
			res = getConexion().insert(tabla, null, args);
			BaseDeDatos.UltimoID = (int)res;
			Log.v(TAG, LOGTXT + "INSERT ID=" + String.valueOf(res));
		}
		catch (InterruptedException iex) {
			Log.e(TAG, LOGTXT + "InterruptedException producido en INSERT");
			throw iex;
		}
		finally {
			h.SalirDeSeccionCritica();
		}
		
		return res;
	}

	static long RealizaInsertComu(String tabla, ContentValues args) throws InterruptedException
	{
		hcomu.EntrarEnSeccionCritica();
		long res = 0;
		String LOGTXT = "[" + tabla + "] ";

		try {
			res = getConexionComunicaciones().insert(tabla, null, args);
			BaseDeDatos.UltimoIDComu = (int)res;
			Log.v(TAG, LOGTXT + "INSERT ID=" + String.valueOf(res));
		}
		catch (InterruptedException iex) {
			Log.e(TAG, LOGTXT + "InterruptedException producido en INSERT");
			throw iex;
		}
		finally {
			hcomu.SalirDeSeccionCritica();
		}
		
		return res;
	}
	
	/**
	 * The where text is passed with no bound arguments, so any values must already be written into
	 * it.
	 */
	static long RealizaUpdate(String tabla, ContentValues args, String where) throws InterruptedException
	{
		h.EntrarEnSeccionCritica();
		long res = 0;
		String LOGTXT = "[" + tabla + "] ";

		try {
			res = getConexion().update(tabla, args, where, null);
			Log.v(TAG, LOGTXT + "UPDATE con la condición=" + where);
		}
		catch (InterruptedException iex) {
			Log.e(TAG, LOGTXT + "InterruptedException producido en UPDATE");
			throw iex;
		}
		finally {
			h.SalirDeSeccionCritica();
		}

		return res;
	}

	static long RealizaUpdateComu(String tabla, ContentValues args, String where) throws InterruptedException
	{
		hcomu.EntrarEnSeccionCritica();
		long res = 0;
		String LOGTXT = "[" + tabla + "] ";

		try {
			res = getConexionComunicaciones().update(tabla, args, where, null);
			Log.v(TAG, LOGTXT + "UPDATE con la condición=" + where);
		}
		catch (InterruptedException iex) {
			Log.e(TAG, LOGTXT + "InterruptedException producido en UPDATE");
			throw iex;
		}
		finally {
			hcomu.SalirDeSeccionCritica();
		}

		return res;
	}

	/**
	 * A null where removes every row of the table.
	 */
	static int RealizaDelete(String tabla, String where) throws InterruptedException
	{
		h.EntrarEnSeccionCritica();
		int res = 0;
		String LOGTXT = "[" + tabla + "] ";
		
		try {
			res = getConexion().delete(tabla, where, null);
			Log.v(TAG, LOGTXT + "DELETE con la condición=" + where);
		}
		catch (InterruptedException iex) {
			Log.e(TAG, LOGTXT + "InterruptedException producido en DELETE");
			throw iex;
		}
		finally {
			h.SalirDeSeccionCritica();
		}
		
		return res;
	}

	static int RealizaDeleteComu(String tabla, String where) throws InterruptedException
	{
		hcomu.EntrarEnSeccionCritica();
		int res = 0;
		String LOGTXT = "[" + tabla + "] ";
		
		try {
			res = getConexionComunicaciones().delete(tabla, where, null);
			Log.v(TAG, LOGTXT + "DELETE con la condición=" + where);
		}
		catch (InterruptedException iex) {
			Log.e(TAG, LOGTXT + "InterruptedException producido en DELETE");
			throw iex;
		}
		finally {
			hcomu.SalirDeSeccionCritica();
		}
		
		return res;
	}

	/**
	 * The lock is released before the cursor is read, so only the query call is serialized. The
	 * caller owns the returned cursor and must close it.
	 */
	static Cursor RealizaSelect(String sql) throws InterruptedException
	{
		h.EntrarEnSeccionCritica();
		Cursor c;
		
		try {
			c = getConexion().rawQuery(sql, null);
			Log.v(TAG, "Select SQL=" + sql); 
		}
		catch (InterruptedException iex) {
			Log.e(TAG, "InterruptedException producido en Select");
			throw iex;
		}
		finally {
			h.SalirDeSeccionCritica();
		}

		return c;
	}

	/**
	 * Runs without entering h or hcomu. VACUUM rebuilds each database file and cannot run inside
	 * an open transaction.
	 */
	static void compactar() throws InterruptedException
	{
		SQLiteDatabase con = getConexion();
		if (con != null) {
			con.execSQL("VACUUM;");
		}
		con = getConexionComunicaciones();
		if (con != null) {
			con.execSQL("VACUUM;");
		}
		return;
	}

	static ArrayList<Integer> getListadoIds(String tabla, String campo_id, String where) throws InterruptedException
	{
		ArrayList<Integer> resultado = new ArrayList<Integer>(10);

		String cadena = "SELECT " + campo_id + "  FROM " + tabla + " WHERE 1 = 1";
		if (!(Cadenas.EsNullOVacia(where)))
			cadena += "   AND (" + where + ")";
		
		Cursor c = RealizaSelect(cadena);
		try {
			if (c.moveToFirst()) {
				do {
					// The column is looked up by campo_id, so campo_id must be a plain column name
					// that matches the name in the result set.
					resultado.add(c.getInt(c.getColumnIndex(campo_id)));
				}
				while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		
		return resultado;
	}

	static int RealizaUpdateSobreCampo(String tabla, String campo, int valor, String where) throws InterruptedException
	{
		ContentValues args = new ContentValues();
		args.put(campo, valor);

		// where is appended straight after "1 = 1" with no connector, so a non-empty where must
		// start with its own, such as " AND x = 1". A null or empty where updates every row.
		String whr = " 1 = 1 ";
		if (!(Cadenas.EsNullOVacia(where)))
			whr += where;
		
		return (int)RealizaUpdate(tabla, args, whr);
	}
	
	static int RealizaUpdateSobreCampo(String tabla, String campo, int valor, String campoid, Object id) throws InterruptedException
	{
		return _RealizaUpdateSobreCampo(tabla, campo, (Object)valor, campoid, id);
	}

	static int RealizaUpdateSobreCampo(String tabla, String campo, String valor, String campoid, Object id) throws InterruptedException
	{
		return _RealizaUpdateSobreCampo(tabla, campo, (Object)valor, campoid, id);
	}
	
	/**
	 * The type of valor decides both the column type and how id is written in the condition. With
	 * an Integer value, id goes unquoted ("id = 42"). With a String value it is quoted, with
	 * quotes doubled: O'Neil gives "id = 'O''Neil'". Any other type returns -1 and updates
	 * nothing. A null valor throws NullPointerException from getClass.
	 */
	private static int _RealizaUpdateSobreCampo(String tabla, String campo, Object valor, String campoid, Object id) throws InterruptedException
	{
		int res = 0;

		ContentValues args = new ContentValues();
		if (valor.getClass().equals((new Integer(0)).getClass()))
			args.put(campo, (Integer)valor);
		else if (valor.getClass().equals("".getClass()))
			args.put(campo, (String)valor);
		else
			res = -1;
		
		if (res >= 0) {
			String where = null;
			if (valor.getClass().equals((new Integer(0)).getClass()))
				where = campoid + " = " + String.valueOf(id);
			else if (valor.getClass().equals("".getClass()))
				where = campoid + " = '" + String.valueOf(id).replace("'", "''") + "'";
			if (!(Cadenas.EsNullOVacia(where))) {
				res = (int)RealizaUpdate(tabla, args, where);
			}
		}

		return res;
	}

	
	private static int _RealizaUpdateSobreCampoComu(String tabla, String campo, Object valor, String campoid, Object id) throws InterruptedException
	{
		int res = 0;

		ContentValues args = new ContentValues();
		if (valor.getClass().equals((new Integer(0)).getClass()))
			args.put(campo, (Integer)valor);
		else if (valor.getClass().equals("".getClass()))
			args.put(campo, (String)valor);
		else
			res = -1;
		
		if (res >= 0) {
			String where = null;
			if (valor.getClass().equals((new Integer(0)).getClass()))
				where = campoid + " = " + String.valueOf(id);
			else if (valor.getClass().equals("".getClass()))
				where = campoid + " = '" + String.valueOf(id).replace("'", "''") + "'";
			if (!(Cadenas.EsNullOVacia(where))) {
				res = (int)RealizaUpdateComu(tabla, args, where);
			}
		}

		return res;
	}

	static int RealizaUpdateSobreCampoComu(String tabla, String campo, int valor, String campoid, Object id) throws InterruptedException
	{
		return _RealizaUpdateSobreCampoComu(tabla, campo, (Object)valor, campoid, id);
	}

	static void RealizaExec(String sql) throws InterruptedException
	{
		h.EntrarEnSeccionCritica();
		String LOGTXT = "Exec ";
		SQLiteDatabase con;
		
		try {
			con = getConexion();
			con.execSQL(sql);
			Log.v(TAG, LOGTXT + "SQL=" + sql); 
		}
		catch (InterruptedException iex) {
			Log.e(TAG, "InterruptedException producido en Exec");
			throw iex;
		}
		finally {
			h.SalirDeSeccionCritica();
		}
	}

	static void RealizaExecComu(String sql) throws InterruptedException
	{
		hcomu.EntrarEnSeccionCritica();
		SQLiteDatabase con;
		String LOGTXT = "Exec ";
		
		try {
			con = getConexionComunicaciones();
			con.execSQL(sql);
			Log.v(TAG, LOGTXT + "SQL=" + sql); 
		}
		catch (InterruptedException iex) {
			Log.e(TAG, "InterruptedException producido en Exec");
			throw iex;
		}
		finally {
			hcomu.SalirDeSeccionCritica();
		}
	}

	static Cursor RealizaSelectComu(String sql) throws InterruptedException
	{
		hcomu.EntrarEnSeccionCritica();
		Cursor c;
		
		try {
			c = getConexionComunicaciones().rawQuery(sql, null);
			Log.v(TAG, "Select SQL=" + sql); 
		}
		catch (InterruptedException iex) {
			Log.e(TAG, "InterruptedException producido en Select");
			throw iex;
		}
		finally {
			hcomu.SalirDeSeccionCritica();
		}

		return c;
	}
	
	public static void GeneraEstructuraComunicaciones() throws InterruptedException
	{
		// The data folder must exist before openOrCreateDatabase can create a database file inside
		// it.
		File dir = new File(Sistema.c.getRutaDatos());
		if (!dir.exists())
			dir.mkdirs();

		// Both branches must leave the file at this version: a new file gets the whole schema at
		// once, and an existing one runs each step above its stored version. Adding a schema
		// change means adding a new "verdbactual < N" step and raising this number.
		int verdb = 5;
		File dir1 = new File(Sistema.c.getRutaComunicaciones());
		String sql;
		ArrayList<String> sqls = new ArrayList<String>();
		
		// Checked before any connection to the communications database is opened, since
		// openOrCreateDatabase would create the file and the full schema would then never be
		// built.
		if (!dir1.exists()) {
			sql =   "CREATE TABLE comunicaciones ("
					+ "\t\tid INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "\t\tref_servicio INTEGER DEFAULT -1, "
					+ "\t\tref_parte INTEGER DEFAULT -1, "
					+ "\t\tref_img INTEGER DEFAULT -1, "
					+ "\t\tprocesado INTEGER DEFAULT 0, "
					+ "\t\ttipo_protocolo INTEGER DEFAULT -1, "
					+ "\t\tfecha VARCHAR(255), "
					+ "\t\ttipo_comunicacion INTEGER DEFAULT -1, "
					+ "\t\ttitulo VARCHAR(255) NOT NULL DEFAULT '', "
					+ "\t\tcomunicacion TEXT "
					+ ")";
			sqls.add(sql);

			sql =   "CREATE TABLE info("
					+ "\t\tversiondb INTEGER NOT NULL DEFAULT 0"
					+ ")";
			sqls.add(sql);

			sql = "CREATE INDEX IF NOT EXISTS i_comunicaciones_ref_parte ON comunicaciones (ref_parte)";
			sqls.add(sql);

			sql = "CREATE INDEX IF NOT EXISTS i_comunicaciones_ref_img ON comunicaciones (ref_img)";
			sqls.add(sql);

			sql = "CREATE INDEX IF NOT EXISTS i_comunicaciones_ref_servicio ON comunicaciones (ref_servicio)";
			sqls.add(sql);

			sql = "CREATE TABLE resoluciones_tmp(" +
					"\t\tid INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"\t\tref_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
					"\t\tversion_preguntas INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
					");";
			sqls.add(sql);

			sql = "CREATE TABLE resoluciones_tmp_lineas(" +
					"\t\tid INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"\t\tref_resolucion INTEGER NOT NULL, " +
					"\t\tvalor TEXT, " +
					"\t\ttipo_nodo INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
					"\t\tnum_paso INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
					");";
			sqls.add(sql);

			sql = "CREATE INDEX IF NOT EXISTS i_resoluciones_tmp_ref_parte ON resoluciones_tmp (ref_parte)";
			sqls.add(sql);
			sql = "CREATE INDEX IF NOT EXISTS i_resoluciones_tmp_lineas_ref_resolucion ON resoluciones_tmp_lineas (ref_resolucion)";
			sqls.add(sql);
		}
		else {
			int verdbactual = getVersionDBComu();
			if (verdbactual < 2) {
				sql = "CREATE TABLE resoluciones_tmp(" +
						"\t\tid INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"\t\tref_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
						"\t\tversion_preguntas INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
						");";
				sqls.add(sql);
				// Created without num_paso because the "< 3" step below adds that column. From
				// version 1 both steps run, ending with the same columns as a new file.
				sql = "CREATE TABLE resoluciones_tmp_lineas(" +
						"\t\tid INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"\t\tref_resolucion INTEGER NOT NULL, " +
						"\t\tvalor TEXT, " +
						"\t\ttipo_nodo INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
						");";
				sqls.add(sql);
				sql = "CREATE INDEX IF NOT EXISTS i_resoluciones_tmp_ref_parte ON resoluciones_tmp (ref_parte)";
				sqls.add(sql);
				sql = "CREATE INDEX IF NOT EXISTS i_resoluciones_tmp_lineas_ref_resolucion ON resoluciones_tmp_lineas (ref_resolucion)";
				sqls.add(sql);
			}
			if (verdbactual < 3) {
				sql = "ALTER TABLE resoluciones_tmp_lineas ADD COLUMN num_paso INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
				sqls.add(sql);
			}
			if (verdbactual < 4) {
				sql = "ALTER TABLE comunicaciones ADD COLUMN ref_servicio INTEGER DEFAULT -1";
				sqls.add(sql);
				sql = "CREATE INDEX IF NOT EXISTS i_comunicaciones_ref_servicio ON comunicaciones (ref_servicio)";
				sqls.add(sql);
			}
			if (verdbactual < 5) {
				sql = "ALTER TABLE comunicaciones ADD COLUMN titulo VARCHAR(255) NOT NULL DEFAULT '' ";
				sqls.add(sql);
			}
		}

		// Each statement runs on its own, and a failure is swallowed so the others still run. A
		// step that fails, for example a column that already exists, does not stop the version
		// being written below.
		for (String item : sqls) {
			try {
				RealizaExecComu(item);
			}
			catch (Exception e) {
				// posiblemente ya implantado
			}
		}

		// Written even when some statements above failed, so a failed step is not retried on the
		// next start.
		setVersionDBComu(verdb);
		
		return;
	}
}

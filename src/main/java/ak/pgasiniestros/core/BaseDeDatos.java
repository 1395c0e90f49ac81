/*
 * Static SQLite access layer over two database files: the main one at Sistema.c.getRutaBaseDatos()
 * and a communications one at Sistema.c.getRutaComunicaciones(). The main file holds partes,
 * imagenes, perjudicados, telefonos, gremios, baremos, mensajes, alarmas, empresas, parametros,
 * serviciosweb and the guided-question tables; the communications file holds comunicaciones and
 * the temporary resolution tables. Each Realiza* helper opens its connection lazily, holds the
 * matching Hilo guard (h for the main file, hcomu for the other) around one SQLite call, and logs
 * the SQL. GeneraEstructura and GeneraEstructuraComunicaciones create the schema when a file is
 * missing, or replay the versioned upgrade steps, and then record the version in the info table.
 * The entity methods turn domain objects into ContentValues or SQL text and rebuild objects from
 * cursors through the rellenar* helpers, while RealizaInsert and RealizaInsertComu leave the
 * newest row id in the static UltimoID or UltimoIDComu.
 */
package ak.pgasiniestros.core;

import ak.db.GeneradorSQL;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.procesos.Hilo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.xmlpull.v1.XmlPullParserException;

/* Clase BaseDeDatos: la utilizaremos para publicar los métodos
 * que nos permitirán acceder a la base de datos y realizar las 
 * operaciones correspondientes
 */
public class BaseDeDatos
{
	/**
	 * Tag for the Log.v and Log.e calls in the connection getters and the Realiza* helpers. The
	 * schema loops in GeneraEstructura pass the literal "BaseDeDatos" instead.
	 */
	private static final String TAG = "BaseDeDatos";
	
	/**
	 * Each of these query prefixes ends in WHERE 1 = 1, so a caller can append any number of " AND
	 * ..." terms without tracking whether a WHERE has already begun. This one joins alarmas to
	 * partes with an INNER JOIN to get p.dir, so an alarm whose ref_parte has no matching partes
	 * row is left out. The same join and column list appear in ListadoAlarmas, whose rows go
	 * through rellenarAlarma.
	 */
	static final String sql_alarmas = "SELECT a.id, a.ref_parte, a.id_parte, a.fecha, a.aviso, a.mensaje, a.activa, a.ref_servicio, p.dir,        a.activo_aviso, a.vista_recepcion, a.estado   FROM alarmas a INNER JOIN partes p ON a.ref_parte = p.id  WHERE 1 = 1 ";
	static final String sql_baremos = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador   FROM baremos WHERE 1 = 1 ";
	static final String sql_empresas = "SELECT id, nombre, ref_servicio FROM empresas WHERE 1 = 1 ";
	/**
	 * Same column list as ListadoImagenes(int) and ListadoImagenes(int, int). Their rows go
	 * through rellenaListaImagenes with enlaza_partes false, because this list has no idparte
	 * column.
	 */
	static final String sql_imagenes = "SELECT id, ref_parte, tipo, nomimg, nomminimg, dni, nombre, origen_firma, comentarios, tipocli, enviado,       ref_perjudicado, intentosenvio, intentosenvioredlocal, es_documento, tipo_doc, fecha   FROM imagenes  WHERE 1 = 1 ";
	/**
	 * Joined variant that adds p.idparte, the column rellenaListaImagenes reads when it is called
	 * with enlaza_partes true. The inner join drops images whose ref_parte matches no partes row.
	 */
	static final String sql_imagenes_partes = "SELECT i.id, i.ref_parte, i.tipo, i.nomimg, i.nomminimg, i.dni, i.nombre, i.origen_firma, i.comentarios,        i.tipocli, i.enviado, i.ref_perjudicado, i.intentosenvio, i.intentosenvioredlocal, i.es_documento, \t\ti.tipo_doc, i.fecha,\t\tp.idparte   FROM imagenes i INNER JOIN partes p ON i.ref_parte = p.id  WHERE 1 = 1 ";
	static final String sql_mensjes = "SELECT id, ref_parte, ref_servicio, texto, leido, direccion, id_parte, direccion_poliza, num_expediente   FROM mensajes  WHERE 1 = 1 ";
	static final String sql_operarios = "SELECT ref_servicio, id_operario, nombre, eliminado   FROM operarios_asociados  WHERE 1 = 1 ";
	/**
	 * Same column list as ListadoPartes, ListadoPartesBorrables and getPartePorId. rellenarParte
	 * looks up each of these names with getColumnIndex, so any query that feeds it has to select
	 * all of them.
	 */
	static final String sql_parte = "SELECT id, idparte, fec_cita, fec_ini, fec_fin, nom, dir, desc_long, prov, pob, cp, dni, com, pol, estado, tipoinmueble,          resolucion_long, naviso, nsiniestro, tresolucion, ref_gremio, ref_servicio, proveedor, visualizado, num_fotos,        num_dibujos, num_firma, nom_gremio, lista_tel_formateada, fase, num_firma_empleado, nomtramit, fec_cierre,     \t\tref_accion, ref_protocolo_companyia, enviado_hito, fec_cita_fin, mostrar_fecha_cita_fin, pendiente_long,       \t\tmensaje_no_leido, fec_inicio_asignada, ref_operario_asignado, es_operario_titular, nom_operario_titular,       \t\tfec_siguiente_alarma, alarma_activa, alarma_estado, tiene_parte_guiado, flag_hito_intento_primer_contacto,     \t\tflag_hito_primer_contacto, flag_hito_inicio_reparacion, flag_hito_fin_reparacion,                              \t\tref_companyia, ref_subcompanyia, ref_administrador, ref_reparador, email, motivo, tipo,                        \t\tfecha_proxima_cita, fecha_fin_proxima_cita, ref_emp, idcomunicado   FROM partes                                                                                                          WHERE 1 = 1 ";
	static final String sql_preguntas = "SELECT id, ref_servicio, ref_gremio, ref_tiposiniestro, version   FROM preguntas  WHERE 1 = 1 ";
	static final String sql_preguntas_gremio = "SELECT id, ref_servicio, ref_gremio, ref_tiposiniestro, ref_pregunta   FROM preguntas_gremio  WHERE 1 = 1 ";
	static final String sql_preguntas_linea = "SELECT id, ref_servicio, texto, ref_tipo, ref_padre, ref_cabecera, orden, titulo, destino, ref_nodo_selectivo,        es_final_resolucion, es_nodo_opcional, es_nodo_sin_confirmar, id_destino   FROM preguntas_arbol  WHERE 1 = 1 ";
	
	/**
	 * Guard for the main database. RealizaInsert, RealizaUpdate, RealizaDelete, RealizaSelect and
	 * RealizaExec enter it before calling getConexion and leave it in a finally block.
	 * Actualiza1_0a1_6 takes it directly around its bulk updates.
	 */
	static Hilo h = new Hilo();
	/**
	 * Counterpart guard for the communications file, used the same way by the *Comu helpers. The
	 * helpers for each file enter only their own guard.
	 */
	static Hilo hcomu = new Hilo();
	/**
	 * Main connection. It is null until the first getConexion call opens it and is then reused;
	 * nothing in this class closes it.
	 */
	static SQLiteDatabase con = null;
	/**
	 * Communications connection, opened lazily by getConexionComunicaciones and reused in the same
	 * way as con.
	 */
	static SQLiteDatabase concom = null;
	private static Object obtrans = null;
	/**
	 * Row id of the latest RealizaInsert on the main file, narrowed from long to int, and -1 when
	 * SQLiteDatabase.insert reports failure. It starts at Integer.MIN_VALUE. Several Insertar
	 * methods reassign it, and validaPartesSinServicio and Actualiza1_0a1_6 read it right after
	 * Insertar(ServicioWeb) to learn the new service id.
	 */
	static int UltimoID = Integer.MIN_VALUE;
	/**
	 * Same role as UltimoID, but set by RealizaInsertComu on the communications file.
	 * Insertar(ResolucionTmp) and Insertar(ResolucionTmpLinea) do not copy it into their objects,
	 * so the new id is only available here.
	 */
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
	 * Opens the main file with SQLiteDatabase.openOrCreateDatabase on the first call; this creates
	 * an empty file if none exists, and later calls return the same object. Because of that
	 * creation, GeneraEstructura checks File.exists() on this path before any helper reaches this
	 * method. The "Se intenta abrir" verbose line is logged on every call, even when the
	 * connection is already open.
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

	/**
	 * Same lazy open for the communications file. GeneraEstructuraComunicaciones also tests for
	 * the file before its first helper call, so a missing file is still seen as missing.
	 */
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
	 * Inserts one row into tabla under h and returns the new row id, or -1, because
	 * SQLiteDatabase.insert logs and absorbs SQL errors instead of throwing. The catch only logs
	 * and rethrows InterruptedException. The finally releases h on every path, including unchecked
	 * exceptions.
	 */
	static long RealizaInsert(String tabla, ContentValues args) throws InterruptedException
	{
		h.EntrarEnSeccionCritica();
		long res = 0;
		String LOGTXT = "[" + tabla + "] ";

		try {
			res = getConexion().insert(tabla, null, args);
			// Assigned while h is still held and before any check, so UltimoID becomes -1 after a
			// failed insert. Methods such as Insertar(Parte) only reassign it themselves after a
			// success.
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

	/**
	 * Communications-file twin of RealizaInsert. It is guarded by hcomu and records the id in
	 * UltimoIDComu instead of UltimoID.
	 */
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
	 * Updates the rows of tabla that match where and returns how many were affected. whereArgs is
	 * null, so every value in where has to be embedded and quoted by the caller. A null or empty
	 * where updates every row; setVersionDB, setVersionCode and setVersionDBComu pass "" to
	 * rewrite the single info row.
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

	/**
	 * Communications-file twin of RealizaUpdate, run under hcomu.
	 */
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
	 * Deletes the rows of tabla that match where and returns the count SQLite reports. A null or
	 * empty where clears the table; VaciarGremios, VaciarBaremos and vaciarResolucionesTemporales
	 * use this. Other callers pass a key condition such as "id = 7" built from the entity.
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

	/**
	 * Communications-file twin of RealizaDelete, run under hcomu.
	 */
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
	 * Runs a raw SELECT under h and returns the cursor unread. The guard is released before the
	 * caller iterates, so the cursor outlives the guarded section. Every caller in this class
	 * closes it in a finally block, and a new caller needs the same close to release it.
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
	 * Runs VACUUM on both files by calling execSQL directly, without entering h or hcomu. The
	 * local con shadows the static field, so reusing it for the communications connection leaves
	 * BaseDeDatos.con unchanged. Calling it opens both connections if they are not already open.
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

	/**
	 * Collects the integer values of one column. where is wrapped in parentheses after AND, so an
	 * OR inside it stays within the filter; a null or empty where adds nothing. Example: tabla
	 * "partes", campo_id "id" and where "estado = 2" give "SELECT id  FROM partes WHERE 1 = 1
	 * AND (estado = 2)".
	 */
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
					resultado.add(c.getInt(c.getColumnIndex(campo_id)));
				}
				while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		
		// Empty list, not null, when nothing matches.
		return resultado;
	}

	/**
	 * Sets one integer column on the rows selected by where. Unlike getListadoIds, where is
	 * appended directly after " 1 = 1 " with no AND in between, so the caller's text has to begin
	 * with its own AND: "AND id = 5" gives " 1 = 1 AND id = 5". A null or empty where updates
	 * every row of tabla.
	 */
	static int RealizaUpdateSobreCampo(String tabla, String campo, int valor, String where) throws InterruptedException
	{
		ContentValues args = new ContentValues();
		args.put(campo, valor);

		String whr = " 1 = 1 ";
		if (!(Cadenas.EsNullOVacia(where)))
			whr += where;
		
		return (int)RealizaUpdate(tabla, args, whr);
	}
	
	/**
	 * Boxes valor as an Integer, so _RealizaUpdateSobreCampo takes its Integer branch, which
	 * writes the id unquoted into the condition.
	 */
	static int RealizaUpdateSobreCampo(String tabla, String campo, int valor, String campoid, Object id) throws InterruptedException
	{
		return _RealizaUpdateSobreCampo(tabla, campo, (Object)valor, campoid, id);
	}

	/**
	 * Passes valor as a String, which sends _RealizaUpdateSobreCampo to its text branch; that
	 * branch quotes the id.
	 */
	static int RealizaUpdateSobreCampo(String tabla, String campo, String valor, String campoid, Object id) throws InterruptedException
	{
		return _RealizaUpdateSobreCampo(tabla, campo, (Object)valor, campoid, id);
	}
	
	/**
	 * Writes one column on the rows where campoid equals id. The runtime class of valor decides
	 * both how the value is stored and how id is written. An Integer valor leaves id bare; a
	 * String valor wraps String.valueOf(id) in single quotes and doubles any quote inside, so id
	 * "O'Hara" gives "ref = 'O''Hara'" when campoid is "ref". Any other class returns -1 without
	 * touching the database, and a null valor throws NullPointerException at getClass().
	 */
	private static int _RealizaUpdateSobreCampo(String tabla, String campo, Object valor, String campoid, Object id) throws InterruptedException
	{
		int res = 0;

		ContentValues args = new ContentValues();
		// The comparison is with Integer.class exactly, so a Long or Short valor falls through to
		// the -1 branch.
		if (valor.getClass().equals((new Integer(0)).getClass()))
			args.put(campo, (Integer)valor);
		else if (valor.getClass().equals("".getClass()))
			args.put(campo, (String)valor);
		else
			res = -1;
		
		if (res >= 0) {
			String where = null;
			// The format of id follows the class of valor, not the class of id.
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

	
	/**
	 * Copy of _RealizaUpdateSobreCampo for the communications file, with the same type dispatch
	 * and quoting, routed through RealizaUpdateComu.
	 */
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

	/**
	 * Only entry point to the communications variant. Because valor is an int, the id is always
	 * written unquoted.
	 */
	static int RealizaUpdateSobreCampoComu(String tabla, String campo, int valor, String campoid, Object id) throws InterruptedException
	{
		return _RealizaUpdateSobreCampoComu(tabla, campo, (Object)valor, campoid, id);
	}

	/**
	 * Executes one non-query statement on the main file under h. SQLiteDatabase.execSQL runs a
	 * single statement, so each schema change is passed on its own. SQL errors surface as
	 * unchecked exceptions after the finally has released h, which is why the schema loops wrap
	 * every call in their own try.
	 */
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

	/**
	 * Communications-file twin of RealizaExec, run under hcomu.
	 */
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

	/**
	 * Communications-file twin of RealizaSelect; the caller has to close the returned cursor in
	 * the same way.
	 */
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
	
	/**
	 * Builds or upgrades the communications database to version 5. The file's existence is tested
	 * before any connection is opened, because getConexionComunicaciones would create it. A new
	 * file gets the full current schema, and an existing one gets only the steps above its stored
	 * version. Statements run one at a time with failures ignored, and the version is then written
	 * as 5 whatever happened.
	 */
	public static void GeneraEstructuraComunicaciones() throws InterruptedException
	{
		// The data folder is created first, so openOrCreateDatabase has a directory in which to
		// create the file.
		File dir = new File(Sistema.c.getRutaDatos());
		if (!dir.exists())
			dir.mkdirs();

		// Target version. A schema change needs both a new "verdbactual < N" block below and the
		// same change in the new-file branch.
		int verdb = 5;
		File dir1 = new File(Sistema.c.getRutaComunicaciones());
		String sql;
		ArrayList<String> sqls = new ArrayList<String>();
		
		// Fresh file: every table and index of version 5 goes into one list, so none of the
		// upgrade blocks apply.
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
			// Reads versiondb from the info table. An empty info table yields 0, so every block
			// below runs.
			int verdbactual = getVersionDBComu();
			if (verdbactual < 2) {
				sql = "CREATE TABLE resoluciones_tmp(" +
						"\t\tid INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"\t\tref_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
						"\t\tversion_preguntas INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
						");";
				sqls.add(sql);
				// Created here without num_paso. A file below version 2 is also below 3, so the
				// next block adds that column in the same run.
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
			// Adds num_paso to files created at version 2, matching the new-file definition.
			if (verdbactual < 3) {
				sql = "ALTER TABLE resoluciones_tmp_lineas ADD COLUMN num_paso INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
				sqls.add(sql);
			}
			// Example: a file stored at version 3 queues this block and the next one, gaining
			// ref_servicio with its index and then titulo.
			if (verdbactual < 4) {
				sql = "ALTER TABLE comunicaciones ADD COLUMN ref_servicio INTEGER DEFAULT -1";
				sqls.add(sql);
				sql = "CREATE INDEX IF NOT EXISTS i_comunicaciones_ref_servicio ON comunicaciones (ref_servicio)";
				sqls.add(sql);
			}
			// SQLite only accepts ADD COLUMN ... NOT NULL when a non-null default is given, hence
			// DEFAULT ''.
			if (verdbactual < 5) {
				sql = "ALTER TABLE comunicaciones ADD COLUMN titulo VARCHAR(255) NOT NULL DEFAULT '' ";
				sqls.add(sql);
			}
		}

		// Each statement runs in its own try, so one that fails, for example because the table or
		// column already exists, does not stop the rest.
		for (String item : sqls) {
			try {
				RealizaExecComu(item);
			}
			catch (Exception e) {
				// posiblemente ya implantado
			}
		}

		// The version is written unconditionally, so a failed step is not retried on the next
		// start.
		setVersionDBComu(verdb);
		
		return;
	}

/*
 * Manages the local database.
 * This section builds the directory layout and the schema, and upgrades an
 * existing database to the current version by running the needed statements.
 */

    public static void GeneraEstructura() throws InterruptedException {
        // Creates the data and image folders, then chooses between full creation and upgrade
        // depending on whether the database file already exists.
        File c = new File(Sistema.c.getRutaDatos());
        if(!c.exists()) c.mkdirs();

        c = new File(Sistema.c.getRutaImagenes());
        if(!c.exists()) c.mkdirs();

        // Tested before any Realiza* call, because getConexion would create the file and push this
        // method into the upgrade branch.
        c = new File(Sistema.c.getRutaBaseDatos());
        String sql;
        // Schema version this code produces. Each upgrade block below compares the stored version
        // with its own threshold, and the new-file branch already contains every change up to this
        // number.
        int verappdb = 82;
        ArrayList<String> lsql;
        // New file: the full version-82 schema and all indexes are queued and then executed one
        // statement at a time, with failures logged and skipped.
        if(!c.exists()) {
            lsql = new ArrayList<String>();
            //creacion de la tabla de las cabeceras de parte de trabajo
            sql = "CREATE TABLE partes (" +
            		"		id integer PRIMARY KEY AUTOINCREMENT," +
            		"		idparte integer not null, " +
            		"		idcomunicado INTEGER NOT NULL DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
            		"		ref_emp INTEGER NOT NULL DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
            		"		tipo INTEGER NOT NULL DEFAULT 0, " +
            		"		fec_cita VARCHAR(255) not null, " +
                    "		fec_cita_fin VARCHAR(255) NOT NULL, " +
            		"		fec_ini VARCHAR(255) not null, " +
                    "		fec_fin VARCHAR(255) not null, " +
                    "		fec_cierre VARCHAR(255) not null, " +
            		"		nom VARCHAR(255) not null, " +
                    "		nomtramit VARCHAR(255), " +
                    "		dir VARCHAR(255) not null, " +
            		"		desc VARCHAR(255) not null, " +
                    "		desc_long TEXT, " +
            		"		prov VARCHAR(255) not null, " +
            		"		pob VARCHAR(255) not null, " +
            		"		cp VARCHAR(255) not null, " +
                    "		dni VARCHAR(255) DEFAULT '', " +
                    "		email VARCHAR(255) DEFAULT '', " +
            		"		com VARCHAR(255) not null, " +
            		"		pol VARCHAR(255) not null, " +
            		"		estado INTEGER NOT NULL DEFAULT 0," +
                    "		tipoinmueble INTEGER NOT NULL DEFAULT 0," +
                    "		resolucion VARCHAR(255)," +
                    "		resolucion_long TEXT," +
                    "		pendiente_long TEXT," +
                    "		naviso VARCHAR(255)," +
                    "		nsiniestro VARCHAR(255)," +
                    "		tresolucion INTEGER NOT NULL DEFAULT 0," +
                    "		proveedor VARCHAR(255)," +
                    "		motivo VARCHAR(255)," +
                    "		ref_gremio INTEGER," +
                    "		visualizado INTEGER DEFAULT 1," +
                    "		visualizado_cambio_estado INTEGER DEFAULT 1," +
                    "		num_fotos INTEGER DEFAULT -1, "+
                    "		num_dibujos INTEGER DEFAULT -1, "+
                    "		num_firma INTEGER DEFAULT -1, "+
                    "		num_firma_empleado INTEGER DEFAULT -1, "+
                    "		nom_gremio VARCHAR(255), "+
                    "		id_sincronizacion VARCHAR(255), "+
                    "		fase VARCHAR(255), "+
                    "		lista_tel_formateada VARCHAR(255), "+
                    "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + "," +
                    "		ref_accion INTEGER DEFAULT -1," +
                    "		ref_protocolo_companyia INTEGER DEFAULT -1," +
                    "		ref_companyia INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_subcompanyia INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_reparador INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_administrador INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		mostrar_fecha_cita_fin INTEGER NOT NULL DEFAULT 0," +
                    "		mensaje_no_leido INTEGER NOT NULL DEFAULT 0," +
                    "		fec_inicio_asignada INTEGER NOT NULL DEFAULT 0, " +
                    "		ref_operario_asignado INTEGER NOT NULL DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		es_operario_titular INTEGER NOT NULL DEFAULT 1, " +
                    "		nom_operario_titular VARCHAR(255), " +
                    "		enviado_hito INTEGER DEFAULT 0, " +
                    "		fec_siguiente_alarma VARCHAR(50) DEFAULT '', " +
                    "		tiene_parte_guiado INTEGER NOT NULL DEFAULT 0, " +
                    "		flag_hito_intento_primer_contacto INTEGER NOT NULL DEFAULT 0, " +
                    "		flag_hito_primer_contacto INTEGER NOT NULL DEFAULT 0, " +
                    "		flag_hito_inicio_reparacion INTEGER NOT NULL DEFAULT 0, " +
                    "		flag_hito_fin_reparacion INTEGER NOT NULL DEFAULT 0, " +
                    "		fecha_proxima_cita VARCHAR(255) NOT NULL DEFAULT '', " +
                    "		fecha_fin_proxima_cita VARCHAR(255) NOT NULL DEFAULT '', " +
                    "		alarma_activa INTEGER DEFAULT 0, " +
                    "		alarma_estado INTEGER NOT NULL DEFAULT " + String.valueOf(4) +
                    " );";
            lsql.add(sql);
            //creacion de la tabla de imagenes asociadas al parte de trabajo
            sql = "CREATE TABLE imagenes (" +
                    "		id integer PRIMARY KEY AUTOINCREMENT," +
                    "		ref_parte integer not null," +
                    "		tipo integer not null," +
                    "		nomimg varchar(255) not null," +
                    "		nomminimg varchar(255) DEFAULT NULL," +
                    "		dni varchar(255) DEFAULT ''," +
                    "		nombre varchar(255) DEFAULT ''," +
                    "		origen_firma INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		comentarios varchar(255)," +
                    "		tipocli integer," +
                    "		enviado integer DEFAULT 0," +
                    "		ref_perjudicado integer," +
                    "		intentosenvio integer DEFAULT 0 NOT NULL," +
                    "		intentosenvioredlocal integer DEFAULT 0 NOT NULL," +
                    "		es_documento integer DEFAULT 0 NOT NULL," +
                    "		tipo_doc INTEGER DEFAULT " + String.valueOf(2) + " NOT NULL, " +
                    "		fecha VARCHAR(255) DEFAULT ''" +
                    ");";
            lsql.add(sql);
            //creacion de la tabla de telefonos asociados al parte de trabajo
            sql = "CREATE TABLE telefonos (" +
            		"		ref_parte integer not null, " +
            		"		numero VARCHAR(255) not null, " +
            		"		tipo integer not null );";
            lsql.add(sql);
            //creacion de la tabla de perjudicados asociados a los partes de trabajo
            sql = "CREATE TABLE perjudicados (" +
            		"		id integer PRIMARY KEY AUTOINCREMENT, " +
            		"		nom VARCHAR(255) not null, " +
            		"		dir VARCHAR(255) not null, " +
            		"		desc VARCHAR(255) not null, " +
            		"		ref_parte INTEGER not null," +
                    "		tel1 VARCHAR(255)," +
                    "		tel2 VARCHAR(255)," +
                    "		tel3 VARCHAR(255)" +
            		");";
            lsql.add(sql);
            //creacion de la tabla de gremios asociados a las polizas de un parte de trabajo
            sql = "CREATE TABLE gremios (" +
            		"		idgremio INTEGER NOT NULL, " +
            		"		ref_servicio INTEGER NOT NULL DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
            		"		nombre VARCHAR(255) NOT NULL);";
            lsql.add(sql);
            //tabla de baremo
            sql = "CREATE TABLE baremos (" +
                    "		idbaremo INTEGER NOT NULL, " +
                    "		ref_gremio INTEGER NOT NULL, " +
            		"		ref_servicio INTEGER NOT NULL DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_companyia INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_subcompanyia INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_reparador INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_administrador INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		nombre VARCHAR(255) NOT NULL, " +
                    "		tipo VARCHAR(10) NOT NULL );";
            lsql.add(sql);
            //creamos la tabla de informacion
            sql = "CREATE TABLE info(" +
            		"		versiondb INTEGER NOT NULL DEFAULT 0, " +
            		"		versioncode INTEGER NOT NULL DEFAULT 0 );";
            lsql.add(sql);
            //creamos la tabla de servicios webs
            sql="CREATE TABLE serviciosweb(" +
                    "		id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "		host VARCHAR(255) NOT NULL, " +
                    "		host_alternativo VARCHAR(255) NOT NULL DEFAULT '', " +
                    "		usuario VARCHAR(255) NOT NULL, " +
                    "		password VARCHAR(255) NOT NULL,"+
                    "		ult_comp_licencia VARCHAR(100) NOT NULL, " +
                    "		ult_comp_conexion VARCHAR(100) NOT NULL, " +
                    "		ult_comp_nom_servidor VARCHAR(100) NOT NULL, " +
                    "		en_linea INTEGER DEFAULT 0, " +
                    "		estado_licencia INTEGER,"+
                    "		tipo_aplicacion INTEGER,"+
                    "		nombre_proveedor VARCHAR(100),"+
                    "		nombre_usuario VARCHAR(255),"+
                    "		version_baremo INTEGER DEFAULT 0,"+
                    "		intentos_licencia INTEGER DEFAULT 0,"+
                    "		ref_parte_en_curso INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", "+
                    "		modo_geolocalizacion INTEGER DEFAULT 0, " +
                    "		hora_inicio_geloc VARCHAR(10) NOT NULL DEFAULT '00:00:00', " +
                    "		hora_fin_geloc VARCHAR(10) NOT NULL DEFAULT '23:59:59', " +
                    "		ult_env_posicion VARCHAR(100) NOT NULL DEFAULT '', " +
                    "		desfase_horario INTEGER NOT NULL DEFAULT 0, " +
                    "		version_servicio INTEGER NOT NULL DEFAULT 0, " +
                    "		activo INTEGER DEFAULT 1" +
                    ");";
            lsql.add(sql);
            //creamos la tabla de parametros
            sql="CREATE TABLE parametros(" +
                    "		nombre VARCHAR(255) NOT NULL, " +
                    "		valor VARCHAR(255) NOT NULL,"+
                    "		ref_servicio INTEGER NOT NULL DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
                    ");";
            lsql.add(sql);
            //creamos la tabla de preguntas
            sql="CREATE TABLE preguntas(" +
                    "		id INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_gremio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_tiposiniestro INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +", " +
                    "		version INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
                    ");";
            lsql.add(sql);
            //creamos la tabla de preguntas en arbol
            sql="CREATE TABLE preguntas_arbol(" +
                    "		id INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +", "+
                    "		texto VARCHAR(255) NOT NULL, " +
                    "		ref_tipo INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_padre INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_cabecera INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		titulo VARCHAR(255)," +
                    "		destino INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_nodo_selectivo INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		es_final_resolucion INTEGER DEFAULT 0, " +
                    "		es_nodo_opcional INTEGER DEFAULT 0, " +
                    "		es_nodo_sin_confirmar INTEGER DEFAULT 0, " +
                    "		id_destino INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		orden INTEGER );";
            lsql.add(sql);
            //creamos la tabla de nodo selectivo
            sql="CREATE TABLE nodo_selectivo(" +
                    "		id INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +", "+
                    "		descripcion VARCHAR(255) NOT NULL , " +
                    "		version INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
                    ");";
            lsql.add(sql);
            //creamos la tabla de nodo selectivo opciones
            sql="CREATE TABLE nodo_selectivo_opciones(" +
                    "		ref_nodo_selectivo DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", "+
                    "		id INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +", "+
                    "		texto VARCHAR(255) NOT NULL );";
            lsql.add(sql);
            //creamos la tabla de preguntas por gremio
            sql="CREATE TABLE preguntas_gremio(" +
                    "		id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_gremio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_tiposiniestro INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +", " +
                    "		ref_pregunta INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
                    ");";
            lsql.add(sql);
            sql = "CREATE TABLE mensajes(" +
                    "		id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "		ref_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		id_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
                    ", " +
                    "		texto TEXT, " +
                    "		leido INTEGER DEFAULT 0," +
                    "		direccion INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
                    ", " +
                    "		direccion_poliza TEXT, " +
                    "		num_expediente VARCHAR(100) " +
                    ");";
            lsql.add(sql);
            sql = "CREATE TABLE operarios_asociados(" +
                    "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		id_operario INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", "+
                    " 	nombre VARCHAR(255) DEFAULT '', " +
                    "		eliminado INTEGER DEFAULT 0, " +
                    "		PRIMARY KEY (ref_servicio, id_operario));";
            lsql.add(sql);
            //creamos la tabla de alarmas activas
            sql="CREATE TABLE alarmas (" +
                    "		id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "		ref_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +", "+
                    "		id_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                    "		fecha VARCHAR(255) DEFAULT '', " +
                    "		aviso VARCHAR(255) DEFAULT '', " +
                    "		mensaje TEXT, " +
                    "		activa INTEGER DEFAULT 0,"+
                    "		activo_aviso INTEGER DEFAULT 0,"+
                    "		vista_recepcion INTEGER NOT NULL DEFAULT 0,"+
                    "		estado INTEGER NOT NULL DEFAULT 0"+
                    ");";
            lsql.add(sql);
            // tabla de empresa
            sql = "CREATE TABLE empresas (" +
                    "		ref_servicio INTEGER NOT NULL, " +
                    "		id INTEGER NOT NULL, " +
                    "		nombre VARCHAR(255) DEFAULT '');";
            lsql.add(sql);
            //creamos todos los indices que tendrán las tablas
            sql = "CREATE INDEX IF NOT EXISTS i_empresas_ref_servicio ON empresas (ref_servicio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_mensajes_ref_parte ON mensajes (ref_parte)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_mensajes_ref_parte_leido ON mensajes (ref_parte, leido)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_mensajes_ref_servicio_leido ON mensajes (ref_servicio, leido)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_gremio ON baremos (ref_gremio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_baremos_tipo ON baremos (tipo)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_servicio ON baremos (ref_servicio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_partes_estado ON partes (estado)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_partes_fec_siguiente_alarma ON partes (fec_siguiente_alarma)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_alarmas_ref_servicio ON alarmas (ref_servicio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_partes_alarma_activa ON partes (alarma_activa)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_partes_alarma_activa_fec_siguiente_alarma ON partes (alarma_activa, fec_siguiente_alarma)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_partes_ref_servicio ON partes (ref_servicio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_imagenes_ref_parte ON imagenes (ref_parte)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_imagenes_tipo ON imagenes (tipo)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_imagenes_enviado ON imagenes (enviado)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_imagenes_intentosenvio ON imagenes (intentosenvio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_imagenes_intentosenvioredlocal ON imagenes (intentosenvioredlocal)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_parametros_ref_servicio ON parametros (ref_servicio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_parametros_nombre ON parametros (nombre)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_perjudicados_ref_parte ON perjudicados (ref_parte)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_telefonos_ref_parte ON telefonos (ref_parte)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_nodo_selectivo_ref_servicio ON nodo_selectivo (ref_servicio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_nodo_selectivo_opciones_ref_servicio ON nodo_selectivo_opciones (ref_servicio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_nodo_selectivo_opciones_ref_nodo_selectivo ON nodo_selectivo_opciones (ref_nodo_selectivo)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_preguntas_arbol_ref_cabecera ON preguntas_arbol (ref_cabecera)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_preguntas_arbol_ref_servicio ON preguntas_arbol (ref_servicio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_preguntas_ref_servicio ON preguntas (ref_servicio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_preguntas_ref_gremio ON preguntas (ref_gremio)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_preguntas_ref_tiposiniestro ON preguntas (ref_tiposiniestro)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_companyia_ref_subcompanyia ON baremos (ref_companyia, ref_subcompanyia)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_reparador ON baremos (ref_reparador)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_administrador ON baremos (ref_administrador)";
            lsql.add(sql);
            sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_servicio_ref_companyia_ref_subcompanyia_ref_reparador_ref_administrador_ref_gremio_tipo ON baremos (ref_servicio, ref_companyia, ref_subcompanyia, ref_reparador, ref_administrador, ref_gremio, tipo)";
            lsql.add(sql);
            // Each statement runs alone; a failure is logged with the exception message and the
            // loop continues.
            for(String s : lsql){
                try {
                    RealizaExec(s);
                } catch (Exception e) {
                    Log.e("BaseDeDatos", e.getMessage());
                }
            }
        } else {
            //obtenemos la version
            int ver = 1;
            // A database older than the info table makes this SELECT fail. The exception is
            // swallowed and ver stays 1, so every upgrade block is queued.
            try{ver = getVersionDB();}catch(Exception ex){}
            // 0 means info has no row, or versiondb was left at its default, so the version kept
            // by Sistema.c is used instead.
            if(ver==0){
                ver = Sistema.c.getVersionDB();
            }
            boolean enDesarrollo = Sistema.EnDesarrollo;
            /*añadimos cualquier sentencia sql */
            lsql=new ArrayList<String>();
            // Blocks are checked in ascending order of threshold and only queued here; they all
            // run later in queue order, so a table created by an early block exists before a later
            // block alters it. Example: ver 80 queues only the blocks below 81 and 82, which add
            // partes.ref_emp and partes.idcomunicado.
            if(ver<2){
                sql="ALTER TABLE imagenes ADD COLUMN nomminimg VARCHAR(255) DEFAULT NULL";
                lsql.add(sql);
            }
            // info starts with versiondb only; versioncode is added by the block below 46.
            if(ver<3){//tabla de info en BD
                sql="CREATE TABLE info(" +
                        "		versiondb INTEGER NOT NULL DEFAULT 0);";
                lsql.add(sql);
            }
            // serviciosweb starts with this subset of columns. The blocks below 34, 43, 48, 49,
            // 50, 51, 57, 61 and 62 add the rest, so an upgraded table ends with the same columns
            // as the new-file definition.
            if(ver<4){//creamos la tabla de servicios webs
                sql="CREATE TABLE serviciosweb(" +
                        "		id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "		host VARCHAR(255) NOT NULL, " +
                        "		usuario VARCHAR(255) NOT NULL, " +
                        "		password VARCHAR(255) NOT NULL,"+
                        "		ult_comp_licencia VARCHAR(100) NOT NULL, " +
                        "		estado_licencia INTEGER, "+
                        "		tipo_aplicacion INTEGER, "+
                        "		nombre_proveedor VARCHAR(100),"+
                        "		nombre_usuario VARCHAR(255),"+
                        "		version_baremo INTEGER DEFAULT 0,"+
                        "		intentos_licencia INTEGER DEFAULT 0" +
                        ");";
                lsql.add(sql);
                //creamos la tabla de parametros
                sql="CREATE TABLE parametros(" +
                        "		nombre VARCHAR(255) NOT NULL, " +
                        "		valor VARCHAR(255) NOT NULL,"+
                        "		ref_servicio INTEGER NOT NULL DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
                        ");";
                lsql.add(sql);
                //añadimos las columnas ref_servicio
                sql = "ALTER TABLE partes ADD COLUMN ref_servicio INTEGER DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN proveedor VARCHAR(255)";
                lsql.add(sql);
                sql = "ALTER TABLE baremos ADD COLUMN ref_servicio INTEGER NOT NULL DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
                sql = "ALTER TABLE gremios ADD COLUMN ref_servicio INTEGER NOT NULL DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }
            if(ver<5){
                sql="ALTER TABLE partes ADD COLUMN visualizado INTEGER DEFAULT 1";
                lsql.add(sql);
            }
            // IF NOT EXISTS lets the block below 30 issue these indexes again without failing.
            if(ver<7){//faltaban los indices de la tabla imagenes
                sql = "CREATE INDEX IF NOT EXISTS i_imagenes_ref_parte ON imagenes (ref_parte)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_imagenes_tipo ON imagenes (tipo)";
                lsql.add(sql);
            }
            if(ver<8){//agregamos los numero de dibujos,fotos y firmas guardadas en disco del parte
                sql = "ALTER TABLE partes ADD COLUMN num_fotos INTEGER DEFAULT -1"; lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN	num_dibujos INTEGER DEFAULT -1";	lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN	num_firma INTEGER DEFAULT -1";		lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN	nom_gremio VARCHAR(255)";			lsql.add(sql);
            }
            if(ver<9){//agregamos cadena de telefonos formateada
                sql = "ALTER TABLE partes ADD COLUMN	lista_tel_formateada VARCHAR(255)";	lsql.add(sql);
            }
            if(ver<10){
                sql = "ALTER TABLE partes ADD COLUMN	id_sincronizacion VARCHAR(255)";	lsql.add(sql);
            }
            if(ver<11){
                sql = "ALTER TABLE partes ADD COLUMN	fase VARCHAR(255)";	lsql.add(sql);
            }
            // preguntas starts without version. The block below 15 adds it, and the block below 22
            // adds it again only when existeCampo finds it missing.
            if(ver<12){//creamos la tabla de preguntas
                sql="CREATE TABLE preguntas(" +
                        "		id INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_gremio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_tiposiniestro INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
                        ");";
                lsql.add(sql);
                //creamos la tabla de preguntas en arbol
                sql="CREATE TABLE preguntas_arbol(" +
                        "		id INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		texto VARCHAR(255) NOT NULL, " +
                        "		ref_tipo INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_padre INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_cabecera INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		titulo VARCHAR(255)," +
                        "		destino INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		orden INTEGER );";
                lsql.add(sql);
            }

            if(ver<14){
                //creamos la tabla de nodo selectivo
                sql="CREATE TABLE nodo_selectivo(" +
                        "		id INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		descripcion VARCHAR(255) NOT NULL );";
                lsql.add(sql);
                //creamos la tabla de nodo selectivo opciones
                sql="CREATE TABLE nodo_selectivo_opciones(" +
                        "		ref_nodo_selectivo DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		id INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		texto VARCHAR(255) NOT NULL );";
                lsql.add(sql);
                //agregamos la referencia al nodo selectivo en preguntas_arbol
                sql = "ALTER TABLE preguntas_arbol ADD COLUMN ref_nodo_selectivo INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }

            if(ver<15){
                sql = "ALTER TABLE preguntas ADD COLUMN version INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
                sql = "ALTER TABLE nodo_selectivo ADD COLUMN version INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }
            if(ver<17){
                sql = "ALTER TABLE preguntas_arbol ADD COLUMN es_final_resolucion INTEGER DEFAULT 0";
                lsql.add(sql);
            }

            // When a partes_old table exists, it takes the name partes and the current partes
            // becomes partes_borrar. resolucion_long is then added to whichever table now has the
            // name.
            if(ver<20){
                // existePartesOld runs while the list is being built, so it sees the schema as it
                // was before any queued statement ran.
                if(existePartesOld()){
                    sql = "ALTER TABLE partes RENAME TO partes_borrar";
                    lsql.add(sql);
                    sql = "ALTER TABLE partes_old RENAME TO partes";
                    lsql.add(sql);
                }

                sql = "ALTER TABLE partes ADD COLUMN resolucion_long TEXT";
                lsql.add(sql);
            }

            if(ver<21){
                // existeTabla is also evaluated before the queued statements run. For ver below
                // 12, the CREATE from the block below 12 has not happened yet and the table looks
                // missing, so the "ver > 12" term prevents a second CREATE. Example: ver 5 skips
                // this block; ver 13 without the table creates it.
                if(!existeTabla("preguntas_arbol") && ver > 12){
                    sql = "CREATE TABLE preguntas_arbol(" +
                            "		id INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                            "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                            "		texto VARCHAR(255) NOT NULL, " +
                            "		ref_tipo INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                            "		ref_padre INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                            "		ref_cabecera INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                            "		titulo VARCHAR(255)," +
                            "		destino INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                            "		ref_nodo_selectivo INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                            "		es_final_resolucion INTEGER DEFAULT 0, " +
                            "		orden INTEGER );";
                    lsql.add(sql);
                }

                // Copies the old resolucion text into the new column; rellenarParte reads only
                // resolucion_long.
                sql = "UPDATE partes SET resolucion_long = resolucion";
                lsql.add(sql);
            }

            if(ver<22){
                if(!existeCampo("preguntas", "version")){
                    sql = "ALTER TABLE preguntas ADD COLUMN version INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                    lsql.add(sql);
                }
            }

            if(ver<23){
                // Adds ref_tipo only to a tree that still has the older tipo column and lacks
                // ref_tipo. For the same threshold, the question tables are emptied after the
                // loop.
                if(existeCampo("preguntas_arbol", "tipo") && !existeCampo("preguntas_arbol", "ref_tipo")) {
                    sql = "ALTER TABLE preguntas_arbol ADD COLUMN ref_tipo INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                    lsql.add(sql);
                }
            }

            if(ver<24){
                sql = "ALTER TABLE partes ADD COLUMN num_firma_empleado INTEGER DEFAULT -1";
                lsql.add(sql);
            }

            if(ver<27){
                sql = "ALTER TABLE preguntas_arbol ADD COLUMN es_nodo_opcional INTEGER DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<28){
                sql = "ALTER TABLE partes ADD COLUMN nomtramit VARCHAR(255)";
                lsql.add(sql);
            }

            if(ver<29){
                sql = "ALTER TABLE partes ADD COLUMN fec_cierre VARCHAR(255)";
                lsql.add(sql);

                // Backfill that gives existing rows a closing date equal to their end date.
                sql = "UPDATE partes SET fec_cierre = fec_fin";
                lsql.add(sql);
            }

            // Re-issues the indexes of the earlier tables. Each is IF NOT EXISTS, so indexes
            // already present are left alone.
            if(ver<30){
                sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_gremio ON baremos (ref_gremio)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_baremos_tipo ON baremos (tipo)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_servicio ON baremos (ref_servicio)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_partes_estado ON partes (estado)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_partes_ref_servicio ON partes (ref_servicio)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_imagenes_ref_parte ON imagenes (ref_parte)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_imagenes_tipo ON imagenes (tipo)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_imagenes_enviado ON imagenes (enviado)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_imagenes_intentosenvio ON imagenes (intentosenvio)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_parametros_ref_servicio ON parametros (ref_servicio)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_parametros_nombre ON parametros (nombre)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_perjudicados_ref_parte ON perjudicados (ref_parte)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_telefonos_ref_parte ON telefonos (ref_parte)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_nodo_selectivo_ref_servicio ON nodo_selectivo (ref_servicio)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_nodo_selectivo_opciones_ref_servicio ON nodo_selectivo_opciones (ref_servicio)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_nodo_selectivo_opciones_ref_nodo_selectivo ON nodo_selectivo_opciones (ref_nodo_selectivo)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_preguntas_arbol_ref_cabecera ON preguntas_arbol (ref_cabecera)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_preguntas_arbol_ref_servicio ON preguntas_arbol (ref_servicio)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_preguntas_ref_servicio ON preguntas (ref_servicio)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_preguntas_ref_gremio ON preguntas (ref_gremio)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_preguntas_ref_tiposiniestro ON preguntas (ref_tiposiniestro)";
                lsql.add(sql);
            }

            if(ver<31){
                sql = "ALTER TABLE partes ADD COLUMN ref_accion INTEGER DEFAULT -1";
                lsql.add(sql);
            }

            if(ver<32){
                sql = "ALTER TABLE partes ADD COLUMN ref_protocolo_companyia INTEGER DEFAULT -1";
                lsql.add(sql);
            }

            if(ver<33){
                sql = "ALTER TABLE partes ADD COLUMN enviado_hito INTEGER DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<34){
                sql = "ALTER TABLE serviciosweb ADD COLUMN activo INTEGER DEFAULT 1";
                lsql.add(sql);
            }

            if(ver<35){
                sql = "ALTER TABLE imagenes ADD COLUMN intentosenvioredlocal integer DEFAULT 0 NOT NULL";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_imagenes_intentosenvioredlocal ON imagenes (intentosenvioredlocal)";
                lsql.add(sql);
            }

            if(ver<36){
                // SQLite needs a non-null default for a NOT NULL column added by ALTER, hence
                // DEFAULT ''. The UPDATE that follows copies fec_cita into the new column, and
                // rellenarParte also falls back to the cita date when the value is empty.
                sql = "ALTER TABLE partes ADD COLUMN fec_cita_fin VARCHAR(255) NOT NULL DEFAULT '' ";
                lsql.add(sql);

                sql = "UPDATE partes SET fec_cita_fin = fec_cita ";
                lsql.add(sql);

                sql = "ALTER TABLE partes ADD COLUMN mostrar_fecha_cita_fin INTEGER NOT NULL DEFAULT 0 ";
                lsql.add(sql);
            }

            if(ver<37){
                sql = "ALTER TABLE imagenes ADD COLUMN es_documento integer DEFAULT 0 NOT NULL";
                lsql.add(sql);
            }

            if(ver<38){
                sql = "ALTER TABLE partes ADD COLUMN pendiente_long TEXT";
                lsql.add(sql);
            }

            if(ver<39){
                // Existing images get tipo_doc 2, the same default as in the new-file definition.
                sql = "ALTER TABLE imagenes ADD COLUMN tipo_doc INTEGER DEFAULT " + String.valueOf(2) + " NOT NULL";
                lsql.add(sql);
            }

            // mensajes starts with these columns. id_parte comes from the block below 41, and
            // direccion_poliza and num_expediente from the block below 47.
            if(ver<40){
                //creamos la tabla mensajes
                sql = "CREATE TABLE mensajes(" +
                        "		id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "		ref_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		texto TEXT, " +
                        "		leido INTEGER DEFAULT 0," +
                        "		direccion INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
                        ");";
                lsql.add(sql);

                sql = "CREATE INDEX IF NOT EXISTS i_mensajes_ref_parte ON mensajes (ref_parte)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_mensajes_ref_parte_leido ON mensajes (ref_parte, leido)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_mensajes_ref_servicio_leido ON mensajes (ref_servicio, leido)";
                lsql.add(sql);
            }

            if(ver<41){
                sql = "ALTER TABLE mensajes ADD COLUMN id_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }

            if(ver<42){
                sql = "ALTER TABLE partes ADD COLUMN mensaje_no_leido INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<43){
                sql = "ALTER TABLE serviciosweb ADD COLUMN ref_parte_en_curso INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }

            if(ver<44){
                sql = "ALTER TABLE partes ADD COLUMN fec_inicio_asignada INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            // Composite primary key on (ref_servicio, id_operario), so Insertar(Operario) returns
            // false for a pair that is already present.
            if(ver<45) {
                sql = "CREATE TABLE operarios_asociados(" +
                        "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		id_operario INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", "+
                        " 	nombre VARCHAR(255) DEFAULT '', " +
                        "		eliminado INTEGER DEFAULT 0, " +
                        "		PRIMARY KEY (ref_servicio, id_operario));";
                lsql.add(sql);

                sql = "ALTER TABLE partes ADD COLUMN ref_operario_asignado INTEGER NOT NULL DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);

                sql = "ALTER TABLE partes ADD COLUMN es_operario_titular INTEGER NOT NULL DEFAULT 1";
                lsql.add(sql);

                sql = "ALTER TABLE partes ADD COLUMN nom_operario_titular VARCHAR(255)";
                lsql.add(sql);
            }

            // Adds the versioncode column that setVersionCode writes.
            if(ver<46) {
                sql = "ALTER TABLE info ADD COLUMN versioncode INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<47){
                sql = "ALTER TABLE mensajes ADD COLUMN direccion_poliza TEXT";
                lsql.add(sql);
                sql = "ALTER TABLE mensajes ADD COLUMN num_expediente VARCHAR(100)";
                lsql.add(sql);
            }

            if(ver<48){
                sql = "ALTER TABLE serviciosweb ADD COLUMN ult_comp_conexion VARCHAR(100) NOT NULL DEFAULT ''";
                lsql.add(sql);
            }

            if(ver<49){
                sql = "ALTER TABLE serviciosweb ADD COLUMN en_linea INTEGER DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<50){
                sql = "ALTER TABLE serviciosweb ADD COLUMN ult_comp_nom_servidor VARCHAR(100) NOT NULL DEFAULT ''";
                lsql.add(sql);
            }

            // Geolocation window columns; the defaults cover a whole day, from 00:00:00 to
            // 23:59:59.
            if(ver<51){
                sql = "ALTER TABLE serviciosweb ADD COLUMN modo_geolocalizacion INTEGER DEFAULT 0";
                lsql.add(sql);
                sql = "ALTER TABLE serviciosweb ADD COLUMN hora_inicio_geloc VARCHAR(10) NOT NULL DEFAULT '00:00:00'";
                lsql.add(sql);
                sql = "ALTER TABLE serviciosweb ADD COLUMN hora_fin_geloc VARCHAR(10) NOT NULL DEFAULT '23:59:59'";
                lsql.add(sql);
                sql = "ALTER TABLE serviciosweb ADD COLUMN ult_env_posicion VARCHAR(100) NOT NULL DEFAULT ''";
                lsql.add(sql);
            }

            // alarmas starts with its base columns. The blocks below 53, 54 and 55 add
            // activo_aviso, vista_recepcion and estado.
            if(ver<51){
                sql="CREATE TABLE alarmas (" +
                        "		id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "		ref_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +", "+
                        "		id_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		fecha VARCHAR(255) DEFAULT '', " +
                        "		aviso VARCHAR(255) DEFAULT '', " +
                        "		mensaje TEXT, " +
                        "		activa INTEGER DEFAULT 0" +
                        ");";
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN fec_siguiente_alarma VARCHAR(50) DEFAULT ''";
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN alarma_activa INTEGER DEFAULT 0";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_partes_fec_siguiente_alarma ON partes (fec_siguiente_alarma)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_partes_alarma_activa ON partes (alarma_activa)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_partes_alarma_activa_fec_siguiente_alarma ON partes (alarma_activa, fec_siguiente_alarma)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_alarmas_ref_servicio ON alarmas (ref_servicio)";
                lsql.add(sql);
            }

            // Also adds a creation date to imagenes. Rows that keep the '' default are read back
            // as a zero date by rellenaListaImagenes and getIDImagen.
            if(ver<53){
                sql = "ALTER TABLE alarmas ADD COLUMN activo_aviso INTEGER DEFAULT 0";
                lsql.add(sql);
                sql = "ALTER TABLE imagenes ADD COLUMN fecha VARCHAR(255) DEFAULT ''";
                lsql.add(sql);
            }

            if(ver<54){
                sql = "ALTER TABLE alarmas ADD COLUMN vista_recepcion INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<55){
                sql = "ALTER TABLE alarmas ADD COLUMN estado INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<56){
                sql = "ALTER TABLE partes ADD COLUMN alarma_estado INTEGER NOT NULL DEFAULT " + String.valueOf(4);
                lsql.add(sql);
            }

            if(ver<57){
                sql = "ALTER TABLE serviciosweb ADD COLUMN desfase_horario INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            // Repeats the alarm columns and indexes of the block below 51. For a database below 51
            // both blocks run, so the second ADD COLUMN for each column fails and is only logged
            // by the loop; the indexes are IF NOT EXISTS.
            if(ver<58){
                sql = "ALTER TABLE partes ADD COLUMN fec_siguiente_alarma VARCHAR(50) DEFAULT ''";
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN alarma_activa INTEGER DEFAULT 0";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_partes_fec_siguiente_alarma ON partes (fec_siguiente_alarma)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_partes_alarma_activa ON partes (alarma_activa)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_partes_alarma_activa_fec_siguiente_alarma ON partes (alarma_activa, fec_siguiente_alarma)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_alarmas_ref_servicio ON alarmas (ref_servicio)";
                lsql.add(sql);
            }

            // Same pattern for alarmas. The CREATE TABLE fails if the table already exists, and
            // each ALTER fails for a column already present; every failure is logged and skipped.
            if(ver<59){
                sql="CREATE TABLE alarmas (" +
                        "		id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "		ref_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +", "+
                        "		id_parte INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		fecha VARCHAR(255) DEFAULT '', " +
                        "		aviso VARCHAR(255) DEFAULT '', " +
                        "		mensaje TEXT, " +
                        "		activa INTEGER DEFAULT 0" +
                        ");";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_alarmas_ref_servicio ON alarmas (ref_servicio)";
                lsql.add(sql);
                sql = "ALTER TABLE alarmas ADD COLUMN activo_aviso INTEGER DEFAULT 0";
                lsql.add(sql);
                sql = "ALTER TABLE alarmas ADD COLUMN vista_recepcion INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
                sql = "ALTER TABLE alarmas ADD COLUMN estado INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<60){
                sql = "ALTER TABLE partes ADD COLUMN tiene_parte_guiado INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<61){
                sql = "ALTER TABLE serviciosweb ADD COLUMN version_servicio INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<62){
                sql = "ALTER TABLE serviciosweb ADD COLUMN host_alternativo VARCHAR(255) NOT NULL DEFAULT ''";
                lsql.add(sql);
            }

            if(ver<64){
                //creamos la tabla de preguntas por gremio
                sql="CREATE TABLE preguntas_gremio(" +
                        "		id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "		ref_servicio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_gremio INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) + ", " +
                        "		ref_tiposiniestro INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +", " +
                        "		ref_pregunta INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE) +
                        ");";
                lsql.add(sql);
            }

            if(ver<65){
                sql = "ALTER TABLE partes ADD COLUMN flag_hito_intento_primer_contacto INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN flag_hito_primer_contacto INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN flag_hito_inicio_reparacion INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN flag_hito_fin_reparacion INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<66){
                sql = "ALTER TABLE preguntas_arbol ADD COLUMN es_nodo_sin_confirmar INTEGER DEFAULT 0;";
                lsql.add(sql);
            }

            // Company, subcompany, repairer and administrator references default to
            // Integer.MIN_VALUE on both partes and baremos, and indexes are added for baremo
            // lookups by these fields.
            if(ver<67){
                //añadimos las refs de cias al parte
                sql = "ALTER TABLE partes ADD COLUMN ref_companyia INTEGER DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN ref_subcompanyia INTEGER DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN ref_reparador INTEGER DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN ref_administrador INTEGER DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);

                //añadimos las refs de cias al baremo
                sql = "ALTER TABLE baremos ADD COLUMN ref_companyia INTEGER DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
                sql = "ALTER TABLE baremos ADD COLUMN ref_subcompanyia INTEGER DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
                sql = "ALTER TABLE baremos ADD COLUMN ref_reparador INTEGER DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
                sql = "ALTER TABLE baremos ADD COLUMN ref_administrador INTEGER DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);

                //agregamos los indices
                sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_companyia_ref_subcompanyia ON baremos (ref_companyia, ref_subcompanyia)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_reparador ON baremos (ref_reparador)";
                lsql.add(sql);
                sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_administrador ON baremos (ref_administrador)";
                lsql.add(sql);
            }

            // One index over the seven columns that baremos are filtered by.
            if(ver<68){
                sql = "CREATE INDEX IF NOT EXISTS i_baremos_ref_servicio_ref_companyia_ref_subcompanyia_ref_reparador_ref_administrador_ref_gremio_tipo ON baremos (ref_servicio, ref_companyia, ref_subcompanyia, ref_reparador, ref_administrador, ref_gremio, tipo)";
                lsql.add(sql);
            }

            if(ver<70){
                sql = "ALTER TABLE preguntas_arbol ADD COLUMN id_destino INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }

            if(ver<71){
                sql = "ALTER TABLE partes ADD COLUMN visualizado_cambio_estado INTEGER DEFAULT 1";
                lsql.add(sql);
            }

            if(ver<72){
                sql = "ALTER TABLE partes ADD COLUMN desc_long TEXT";
                lsql.add(sql);

                // Backfills desc_long from desc. rellenarParte reads only desc_long, while
                // Insertar(Parte) and Modificar(Parte) keep writing both.
                sql = "UPDATE partes SET desc_long = desc";
                lsql.add(sql);
            }

            if(ver<73){
                sql = "ALTER TABLE imagenes ADD COLUMN dni VARCHAR(255) DEFAULT ''";
                lsql.add(sql);
                sql = "ALTER TABLE imagenes ADD COLUMN nombre VARCHAR(255) DEFAULT ''";
                lsql.add(sql);
            }

            if(ver<74){
                sql = "ALTER TABLE imagenes ADD COLUMN origen_firma INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }

            if(ver<75){
                sql = "ALTER TABLE partes ADD COLUMN email VARCHAR(255) NOT NULL";
                lsql.add(sql);

                sql = "ALTER TABLE partes ADD COLUMN dni VARCHAR(255) NOT NULL";
                lsql.add(sql);
            }

            // existeCampo is called while the list is built, before the statements of the block
            // below 75 have run, so for a database below 75 both forms of each ADD COLUMN are
            // queued. SQLite refuses a NOT NULL column without a default, and whichever form meets
            // a column that already exists fails and is only logged.
            if(ver<76){
                if(!existeCampo("partes", "email")){
                    sql = "ALTER TABLE partes ADD COLUMN email VARCHAR(255) DEFAULT ''";
                    lsql.add(sql);
                }

                if(!existeCampo("partes", "dni")){
                    sql = "ALTER TABLE partes ADD COLUMN dni VARCHAR(255) DEFAULT ''";
                    lsql.add(sql);
                }
            }

            if(ver<77){
                sql = "ALTER TABLE partes ADD COLUMN motivo VARCHAR(255) DEFAULT ''";
                lsql.add(sql);
            }

            if(ver<78){
                sql = "ALTER TABLE partes ADD COLUMN tipo INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            if(ver<79){
                sql = "ALTER TABLE partes ADD COLUMN fecha_proxima_cita VARCHAR(255) NOT NULL DEFAULT ''";
                lsql.add(sql);
                sql = "ALTER TABLE partes ADD COLUMN fecha_fin_proxima_cita VARCHAR(255) NOT NULL DEFAULT ''";
                lsql.add(sql);
            }

            // empresas has no primary key. insertar(Empresa) appends rows, and Eliminar(Empresa)
            // and modificar(Empresa) match on id and ref_servicio together.
            if(ver<80){
                sql = "CREATE TABLE empresas (" +
                        "		ref_servicio INTEGER NOT NULL, " +
                        "		id INTEGER NOT NULL, " +
                        "		nombre VARCHAR(255) DEFAULT '');";
                lsql.add(sql);

                sql = "CREATE INDEX IF NOT EXISTS i_empresas_ref_servicio ON empresas (ref_servicio)";
                lsql.add(sql);
            }

            if(ver<81){
                sql = "ALTER TABLE partes ADD COLUMN ref_emp INTEGER NOT NULL DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }

            // Latest step, matching verappdb = 82; a database stored at 81 runs only this block.
            if(ver<82){
                sql = "ALTER TABLE partes ADD COLUMN idcomunicado INTEGER NOT NULL DEFAULT "+ String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }

            // Executes the queued statements in order; a failed statement is logged and the rest
            // still run.
            for(String s : lsql){
                try {
                    RealizaExec(s);
                } catch (Exception e) {
                    Log.e("BaseDeDatos", e.getMessage());
                }
            }

            lsql.clear();

            // Runs after the loop because it writes ref_servicio on baremos, gremios and partes,
            // columns the block below 4 has just added. Its errors are swallowed.
            if(ver<4){
                try {
                    Actualiza1_0a1_6();
                } catch (Exception e){}
            }

            // Runs on every upgrade start, after the ALTERs, so rows whose ref_servicio still
            // holds the Integer.MIN_VALUE default are assigned to a service.
            try{
                validaPartesSinServicio();
            }
            catch(Exception e){
            }

            // Question data from before version 23 is discarded after the schema changes; "1=1"
            // removes every row. These calls are not wrapped, so an exception here ends the method
            // before the version is saved.
            if(ver<23){
                //borramos todas las preguntas
                RealizaDelete("preguntas", "1=1");
                RealizaDelete("preguntas_arbol", "1=1");
                RealizaDelete("nodo_selectivo", "1=1");
                RealizaDelete("nodo_selectivo_opciones", "1=1");
            }
        }
        // Both branches end here, storing 82 in Sistema.c and in the info row through
        // setVersionDB's update-or-insert.
        Sistema.c.setVersionDB(verappdb);
        setVersionDB(verappdb);
    }


    /**
     * Finds partes whose ref_servicio still holds the Integer.MIN_VALUE column default. When there
     * is at least one, it inserts a placeholder ServicioWeb with empty host and credentials and
     * the provider name "Proveedor por determinar", then points all of those partes at the new id.
     */
    private static void validaPartesSinServicio() throws Exception {
        String sql = "SELECT count(*) AS num"
                + " FROM partes"
                + " WHERE ref_servicio = " + String.valueOf(Integer.MIN_VALUE);
        Cursor c = RealizaSelect(sql);
        int num = 0;
        try {
            if (c.moveToFirst()) {
                num = c.getInt(c.getColumnIndex("num"));
            }
        } finally {
            c.close();
        }

        // Example: three partes with the sentinel give num 3, one new serviciosweb row, and a
        // single UPDATE that moves all three to its id.
        if (num > 0) {
            ServicioWeb s = new ServicioWeb("", "", "", "");
            s.setNombreProveedor("Proveedor por determinar");
            Insertar(s);

            ContentValues args = new ContentValues();
            // UltimoID is read right after Insertar, which assigns it even when the insert fails,
            // so a failed insert leaves these partes with ref_servicio -1. The id is put as text,
            // and the column's INTEGER affinity stores it as a number.
            args.put("ref_servicio", String.valueOf(UltimoID));
            RealizaUpdate("partes", args, "ref_servicio = " + String.valueOf(Integer.MIN_VALUE));
        }
    }

    /**
     * Counts the rows where campoid equals id, with id written unquoted. count(*) always returns
     * one row, so moveToFirst succeeds even on an empty table, and the result is then false.
     */
    static boolean existeRegistro(String tabla, String campoid, int id) throws Exception {
        String sql = "SELECT count(*) AS num "
                + "  FROM " + tabla
                + " WHERE " + campoid + " = " + String.valueOf(id);
        Cursor c = RealizaSelect(sql);

        try {
            c.moveToFirst();
            return (c.getInt(c.getColumnIndex("num")) > 0);
        } finally {
            c.close();
        }
    }

    /**
     * Comprueba la existencia de un campo
     *
     * @param tabla tabla a comprobar
     * @param campo campo a comprobar
     * @return Existencia del campo
     */
    private static boolean existeCampo(String tabla, String campo) {
        // Probes a column by selecting it. rawQuery compiles the statement, so an unknown column
        // or table raises an exception and the method answers false. The cursor is closed without
        // being read, and only the main database is checked.
        String sql = "SELECT " + campo
                + " FROM " + tabla;
        boolean existe = false;
        try {
            Cursor c = RealizaSelect(sql);
            if (c != null) {
                c.close();
            }
            existe = true;
        } catch (Exception e) {
        }

        return existe;
    }

    /**
     * Comprueba la existencia de una tabla en la base de datos
     *
     * @param nombre tabla a comprobar
     * @return Existencia de la tabla
     */
    private static boolean existeTabla(String nombre) {
        // Same probing technique for a whole table; any exception, not only a missing table, makes
        // the answer false.
        String sql = "SELECT * FROM " + nombre;
        boolean existe = false;

        try {
            Cursor c = RealizaSelect(sql);
            if (c != null) {
                c.close();
            }
            existe = true;
        } catch (Exception e) {
        }

        return existe;
    }

    private static boolean existePartesOld() {
        return (existeTabla("partes_old"));
    }

    /**
     * Crea un servicio web con los datos del usuario actual y asigna su ID a
     * los baremos, gremios y partes existentes
     */
    private static void Actualiza1_0a1_6() throws InterruptedException {
        // Migration for databases below version 4. It reads the credentials of user
        // Sistema.c.getIdUsu() from usuarios, creates a serviciosweb row from them, and stamps the
        // new service id on every baremos, gremios and partes row. If the usuarios row is missing,
        // usuario, password and nombre stay empty.
        String url = Sistema.c.getHost();
        int id_usu = Sistema.c.getIdUsu();
        String nom_usu = "";
        String usu = "";
        String pass = "";
        String sql = "SELECT id, usuario, password, nombre "
                + "FROM usuarios "
                + "WHERE id = " + String.valueOf(id_usu);
        Cursor c = RealizaSelect(sql);
        try {
            if (c.moveToFirst()) {
                nom_usu = c.getString(c.getColumnIndex("nombre"));
                usu = c.getString(c.getColumnIndex("usuario"));
                pass = c.getString(c.getColumnIndex("password"));
            }
        } finally {
            c.close();
        }

        String nomprov = "";
        int ver_bar = Sistema.c.getVersionBaremo();
        ServicioWeb s = null;
        try {
            // If construction fails, s stays null. The NombreProveedor call below then fails
            // inside its own try, and Insertar(s) throws, which GeneraEstructura catches.
            s = new ServicioWeb(0, url, usu, pass, 0, nomprov, nom_usu, ver_bar, Integer.MIN_VALUE, null, 0, null, 0, null,
                    null, null, 0, "");
        } catch (Exception e) {
        }

        // Obtiene el nombre del proveedor del servicio web
        try {
            // Failures are swallowed, leaving nomprov as "", which is also the provider then
            // written on partes.
            nomprov = s.NombreProveedor();
            s.setNombreProveedor(nomprov);
        } catch (Exception e) {
        }

        //Inserta el nuevo servicio web y obtiene su ID
        Insertar(s);
        // UltimoID was set by the RealizaInsert inside Insertar just above.
        s.setID(UltimoID);


        ContentValues args;
        // These updates use the static con directly rather than RealizaUpdate, with h held here
        // around all three. con is already open because Insertar(s) went through getConexion. The
        // null where makes each update apply to every row.
        h.EntrarEnSeccionCritica();
        try {
            // Baremos
            args = new ContentValues();
            args.put("ref_servicio", s.getID());
            con.update("baremos", args, null, null);

            // Gremios
            args = new ContentValues();
            args.put("ref_servicio", s.getID());
            con.update("gremios", args, null, null);

            // Partes
            args = new ContentValues();
            args.put("ref_servicio", s.getID());
            // An empty provider name is stored as "" so the column is not left NULL.
            if (!Cadenas.EsNullOVacia(nomprov)) {
                args.put("proveedor", nomprov);
            } else {
                args.put("proveedor", "");
            }
            con.update("partes", args, null, null);
        } finally {
            h.SalirDeSeccionCritica();
        }
    }

    /**
     * The header id comes from the caller. preguntas has no primary key, so insert returns
     * SQLite's rowid, which is positive on success and -1 on failure.
     */
    static boolean InsertarCabeceraPregunta(int id, int ref_servicio, int ref_gremio, int ref_tiposiniestro, int version) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("id", id);
        args.put("ref_servicio", ref_servicio);
        args.put("ref_gremio", ref_gremio);
        args.put("ref_tiposiniestro", ref_tiposiniestro);
        args.put("version", version);

        return (RealizaInsert("preguntas", args) > 0);
    }

    /**
     * Stored in the communications database. The new id lands in UltimoIDComu and is not copied
     * into r.
     */
    static boolean Insertar(ResolucionTmp r) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("ref_parte", r.getRefParte());
        args.put("version_preguntas", r.getVersionPreguntas());

        return (RealizaInsertComu("resoluciones_tmp", args) > 0);
    }

    /**
     * Matches on r.getID(); returns false when no row has that id.
     */
    static boolean Modificar(ResolucionTmp r) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("ref_parte", r.getRefParte());
        args.put("version_preguntas", r.getVersionPreguntas());

        return (RealizaUpdateComu("resoluciones_tmp", args, "id = " + String.valueOf(r.getID())) > 0);
    }

    /**
     * Returns null, not an empty list, when no row matches.
     */
    static ArrayList<ResolucionTmp> getResolucionTmp(String whr, String ord) throws InterruptedException {
        ArrayList<ResolucionTmp> res = null;
        String cadena = "SELECT id, ref_parte, version_preguntas "
                + "  FROM resoluciones_tmp "
                + " WHERE 1 = 1 ";
        // GeneradorSQL.getWhereOrderString adds the caller's filter and order to the base query.
        Cursor c = RealizaSelectComu(GeneradorSQL.getWhereOrderString(cadena, whr, ord));
        try {
            if (c.moveToFirst()) {
                res = new ArrayList<>();
                do {
                    ResolucionTmp r = new ResolucionTmp(c.getInt(c.getColumnIndex("id")), c.getInt(c.getColumnIndex("ref_parte")), c.getInt(c.getColumnIndex("version_preguntas")));
                    res.add(r);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        return res;
    }

    /**
     * Line rows carry ref_resolucion, pointing at a resoluciones_tmp id. The schema does not link
     * them, so eliminarResolucionTmp does not remove them.
     */
    static boolean Insertar(ResolucionTmpLinea l) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("ref_resolucion", l.getRefResolucion());
        args.put("valor", l.getValor());
        args.put("tipo_nodo", l.getTipoNodo());
        args.put("num_paso", l.getNumeroDePaso());

        return (RealizaInsertComu("resoluciones_tmp_lineas", args) > 0);
    }

    static boolean Modificar(ResolucionTmpLinea l) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("ref_resolucion", l.getRefResolucion());
        args.put("valor", l.getValor());
        args.put("tipo_nodo", l.getTipoNodo());
        args.put("num_paso", l.getNumeroDePaso());

        return (RealizaUpdateComu("resoluciones_tmp_lineas", args, "id = " + String.valueOf(l.getID())) > 0);
    }

    /**
     * Same null-on-empty contract as getResolucionTmp; the list starts with capacity 30.
     */
    static ArrayList<ResolucionTmpLinea> getResolucionTmpLinea(String whr, String ord) throws InterruptedException {
        ArrayList<ResolucionTmpLinea> res = null;
        String cadena = "SELECT id, ref_resolucion, valor, tipo_nodo, num_paso "
                + "  FROM resoluciones_tmp_lineas "
                + " WHERE 1 = 1 ";
        Cursor c = RealizaSelectComu(GeneradorSQL.getWhereOrderString(cadena, whr, ord));
        try {
            if (c.moveToFirst()) {
                res = new ArrayList<>(30);
                do {
                    ResolucionTmpLinea r = new ResolucionTmpLinea(c.getInt(c.getColumnIndex("id")),
                            c.getInt(c.getColumnIndex("ref_resolucion")),
                            c.getString(c.getColumnIndex("valor")),
                            c.getInt(c.getColumnIndex("tipo_nodo")),
                            c.getInt(c.getColumnIndex("num_paso")));
                    res.add(r);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        return res;
    }

    /**
     * Deletes every line of one resolution; returns false when it had none.
     */
    static boolean eliminarResolucionTmpLineas(int id_resolucion) throws InterruptedException {
        return (RealizaDeleteComu("resoluciones_tmp_lineas", "ref_resolucion = " + String.valueOf(id_resolucion)) > 0);
    }

    /**
     * Removes only the header; its lines are removed by eliminarResolucionTmpLineas.
     */
    static boolean eliminarResolucionTmp(int id) throws InterruptedException {
        return (RealizaDeleteComu("resoluciones_tmp", "id = " + String.valueOf(id)) > 0);
    }

    /**
     * preguntas_arbol has no primary key, so the caller's id is stored as given, and inserting the
     * same node twice keeps two rows.
     */
    static boolean Insertar(PreguntaNodo n) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("id", n.getId());
        args.put("ref_servicio", n.getRef_servicio());
        args.put("texto", n.getTxt());
        args.put("ref_tipo", n.getTipo());
        args.put("ref_padre", n.getRef_padre());
        args.put("ref_cabecera", n.getRefCabecera());
        args.put("orden", n.getOrden());
        args.put("titulo", n.getTitulo());
        args.put("destino", n.getDestino());
        args.put("ref_nodo_selectivo", n.getRefNodoSelectivo());
        args.put("es_final_resolucion", n.getEsFinalResolucion());
        args.put("es_nodo_opcional", n.getEsNodoOpcional());
        args.put("es_nodo_sin_confirmar", n.getEsNodoSinConfirmar());
        args.put("id_destino", n.getIdDestino());

        return (RealizaInsert("preguntas_arbol", args) > 0);
    }

    /**
     * Inserta en la base de datos una descripcion de la pregunta.
     *
     * @param p La pregunta que al ser correctamente insertada recibe el ultimo ID generado.
     * @return True si la operación es correcta, false en caso contrario.
     * @throws InterruptedException
     */
    static boolean insertar(PreguntaGremio p) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("ref_servicio", p.getRefServicio());
        args.put("ref_gremio", p.getRefGremio());
        args.put("ref_tiposiniestro", p.getRefTipoSiniestro());
        args.put("ref_pregunta", p.getRefPregunta());
        // The generated id is copied into p only when the insert succeeded.
        boolean res = (RealizaInsert("preguntas_gremio", args) > 0);
        if (res) {
            p.setId(UltimoID);
        }

        return res;
    }

    /**
     * Header and option rows both keep the ids supplied by the caller; getNodoSelectivo reads them
     * back by matching id and ref_servicio together.
     */
    static boolean Insertar(NodoSelectivo n) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("id", n.getId());
        args.put("ref_servicio", n.getRefServicio());
        args.put("descripcion", n.getDescripcion());
        args.put("version", n.getVersion());
        return (RealizaInsert("nodo_selectivo", args) > 0);
    }

    static boolean Insertar(NodoSelectivoOpcion n) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("id", n.getId());
        args.put("ref_nodo_selectivo", n.getRefNodoSelectivo());
        args.put("ref_servicio", n.getRefServicio());
        args.put("texto", n.getTexto());
        return (RealizaInsert("nodo_selectivo_opciones", args) > 0);
    }

    /**
     * Runs two queries: the header first and then, only if it exists, its options in ascending id
     * order. Options are matched on both node id and ref_servicio, and each option gets the id
     * argument as its node reference instead of reading the column. Returns null when no header
     * matches.
     */
    static NodoSelectivo getNodoSelectivo(int id, int ref_servicio) throws InterruptedException {
        // Selecciona el NodoSelectivo solicitado
        NodoSelectivo ns = null;
        String sql = "SELECT id, ref_servicio, descripcion, version "
                + "  FROM nodo_selectivo "
                + " WHERE id = " + String.valueOf(id)
                + "   AND ref_servicio = " + String.valueOf(ref_servicio);
        Cursor c = RealizaSelect(sql);
        try {
            if (c.moveToFirst()) {
                ns = new NodoSelectivo(id,
                        ref_servicio,
                        c.getString(c.getColumnIndex("descripcion")),
                        c.getInt(c.getColumnIndex("version")));
            }
        } finally {
            c.close();
        }

        // Recupera sus posibles opciones
        if (ns != null) {
            sql = "SELECT ref_nodo_selectivo, id, ref_servicio, texto "
                    + "  FROM nodo_selectivo_opciones "
                    + " WHERE ref_nodo_selectivo = " + String.valueOf(id)
                    + "   AND ref_servicio = " + String.valueOf(ref_servicio)
                    + " ORDER BY id ASC";
            c = RealizaSelect(sql);
            try {
                if (c.moveToFirst()) {
                    do {
                        NodoSelectivoOpcion no = new NodoSelectivoOpcion(c.getInt(c.getColumnIndex("id")),
                                c.getInt(c.getColumnIndex("ref_servicio")),
                                id, c.getString(c.getColumnIndex("texto")));
                        ns.anyadirOpcion(no);
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }

        return ns;
    }

    static boolean Insertar(Comunicacion c) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("ref_parte", c.getRef_parte());
        args.put("ref_servicio", c.getRefServicio());
        args.put("ref_img", c.getRef_img());
        args.put("procesado", c.getProcesadoInt());
        args.put("tipo_protocolo", c.getTipo_protocolo());
        args.put("tipo_comunicacion", c.getTipo_com());
        args.put("comunicacion", c.getCom());
        // Dates are stored as text from Fecha.DateToFormatoFecha and parsed back with
        // Fecha.FormatoFechaToDate in ListadoComunicaciones.
        args.put("fecha", Fecha.DateToFormatoFecha(c.getFecha()));
        args.put("titulo", c.getTitulo());

        return (RealizaInsertComu("comunicaciones", args) > 0);
    }

    static ArrayList<Comunicacion> ListadoComunicaciones(String whr, String order) throws InterruptedException {
        String sql = "SELECT id, ref_parte, ref_img, procesado, tipo_protocolo, tipo_comunicacion, comunicacion, fecha, ref_servicio, titulo "
                + "  FROM comunicaciones "
                + " WHERE 1 = 1 ";
        sql = GeneradorSQL.getWhereOrderString(sql, whr, order);

        // Null, not an empty list, when no communication matches.
        ArrayList<Comunicacion> res = null;
        Cursor c = RealizaSelectComu(sql);
        try {
            if (c.moveToFirst()) {
                res = new ArrayList<>();
                do {
                    Comunicacion comuaux = new Comunicacion(c.getInt(c.getColumnIndex("id")),
                            c.getInt(c.getColumnIndex("ref_servicio")),
                            c.getInt(c.getColumnIndex("ref_parte")),
                            c.getInt(c.getColumnIndex("ref_img")),
                            c.getInt(c.getColumnIndex("procesado")),
                            c.getInt(c.getColumnIndex("tipo_protocolo")),
                            Fecha.FormatoFechaToDate(c.getString(c.getColumnIndex("fecha"))),
                            c.getInt(c.getColumnIndex("tipo_comunicacion")),
                            c.getString(c.getColumnIndex("comunicacion")),
                            c.getString(c.getColumnIndex("titulo")));

                    res.add(comuaux);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        return res;
    }

    /**
     * Returns versiondb from the first info row, or 0 when info is empty. A missing info table
     * makes RealizaSelect throw; GeneraEstructura catches that and keeps its default of 1.
     */
    static int getVersionDB() throws InterruptedException {
        String sql = "SELECT versiondb FROM info";
        Cursor c = RealizaSelect(sql);
        try {
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndex("versiondb"));
            } else {
                return 0;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Same reading for the communications file; GeneraEstructuraComunicaciones calls it only when
     * the file exists.
     */
    static int getVersionDBComu() throws InterruptedException {
        String sql = "SELECT versiondb FROM info";
        Cursor c = RealizaSelectComu(sql);
        try {
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndex("versiondb"));
            } else {
                return 0;
            }
        } finally {
            c.close();
        }
    }

    private static void setVersionDB(int v) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("versiondb", v);
        // Update-or-insert on the single info row. The empty where rewrites every row, and a row
        // is inserted only when none was updated. Example: on a fresh database info is empty, the
        // update changes 0 rows and a row with versiondb 82 is inserted; later calls update that
        // row.
        if (RealizaUpdate("info", args, "") == 0) {
            RealizaInsert("info", args);
        }
    }

    /**
     * Same update-or-insert for versioncode. If it runs on an empty info table, the inserted row
     * has versiondb 0, which GeneraEstructura treats as a signal to use Sistema.c.getVersionDB().
     */
    static void setVersionCode(int v) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("versioncode", v);
        if (RealizaUpdate("info", args, "") == 0) {
            RealizaInsert("info", args);
        }
    }

    /**
     * Communications-file version of setVersionDB.
     */
    private static void setVersionDBComu(int v) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("versiondb", v);
        if (RealizaUpdateComu("info", args, "") == 0) {
            RealizaInsertComu("info", args);
        }
    }

    static boolean Eliminar(Comunicacion c) throws InterruptedException {
        String where = "id = " + String.valueOf(c.getID());

        return (RealizaDeleteComu("comunicaciones", where) > 0);
    }

    static boolean Eliminar(Perjudicado p) throws InterruptedException {
        String where = "id = " + String.valueOf(p.ID);

        return (RealizaDelete("perjudicados", where) > 0);
    }

    /**
     * Returns false when the parte had no phones, since no row was deleted.
     */
    static boolean EliminarTelefonos(int idparte) throws InterruptedException {
        String where = "ref_parte = " + String.valueOf(idparte);

        return (RealizaDelete("telefonos", where) > 0);
    }

    //INICIO GREMIOS
    static boolean Insertar(Gremio g) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("idgremio", g.IDGremio);
        args.put("ref_servicio", g.getIDServicio());
        args.put("nombre", g.getNombre());

        // gremios has no primary key, so duplicates are accepted. Success is judged by a row id
        // other than -1, while several other inserts here test for > 0.
        return ((int) RealizaInsert("gremios", args) != -1);
    }

    static boolean Modificar(Gremio g) throws InterruptedException {
        int resultado;

        ContentValues args = new ContentValues();
        args.put("nombre", g.getNombre());
        args.put("ref_servicio", g.getIDServicio());
        // The row is matched by idgremio within its service. Only nombre and ref_servicio are rewritten.
        resultado = (int) RealizaUpdate("gremios", args, " idgremio = " + String.valueOf(g.IDGremio) + " AND ref_servicio = " + String.valueOf(g.getIDServicio()));

        return (resultado > 0);
    }

    static boolean Eliminar(Gremio g) throws InterruptedException {
        // Only idgremio is in the condition, so matching rows of every service are removed;
        // Modificar(Gremio) also matches ref_servicio.
        int resultado = RealizaDelete("gremios", "idgremio = " + String.valueOf(g.IDGremio));

        return (resultado > 0);
    }

    /**
     * Returns null when gremios is empty; the early return still runs the finally that closes the
     * cursor.
     */
    static ArrayList<Gremio> ListadoGremios() throws InterruptedException {
        String sql = "SELECT idgremio, nombre, ref_servicio FROM gremios";
        Cursor c = RealizaSelect(sql);
        try {
            if (!c.moveToFirst()) {
                return null;
            }

            ArrayList<Gremio> list = new ArrayList<>();
            do {
                Gremio aux = new Gremio(c.getInt(c.getColumnIndex("idgremio")),
                        c.getString(c.getColumnIndex("nombre")),
                        c.getInt(c.getColumnIndex("ref_servicio")));
                list.add(aux);
            } while (c.moveToNext());

            return list;
        } finally {
            c.close();
        }
    }
    
    static ArrayList<Gremio> ListadoGremios(String args) throws InterruptedException {
        String sql = "SELECT idgremio, nombre, ref_servicio FROM gremios WHERE 1 = 1";
        if (!Cadenas.EsNullOVacia(args)) {
            // The caller's condition is wrapped in parentheses so an OR inside it stays within the
            // filter.
            sql = sql + " AND (" + args + ")";
        }
        
        Cursor c = RealizaSelect(sql);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            
            ArrayList<Gremio> list = new ArrayList<>();
            do {
                Gremio aux = new Gremio(c.getInt(c.getColumnIndex("idgremio")), c.getString(c.getColumnIndex("nombre")),
                        c.getInt(c.getColumnIndex("ref_servicio")));
                list.add(aux);
            } while (c.moveToNext());
            
            return list;
        } finally {
            c.close();
        }
    }

    static boolean VaciarGremios() throws InterruptedException {
        // The empty where makes RealizaDelete clear the whole table.
        int resultado = RealizaDelete("gremios", "");
        return (resultado > 0);
    }

    static boolean VaciarGremios(int ref_servicio) throws InterruptedException {
        String where = "ref_servicio = " + String.valueOf(ref_servicio);
        int resultado = RealizaDelete("gremios", where);

        return (resultado > 0);
    }
    //=============================================

    //=============================================
    //INICIO BAREMOS
    static boolean VaciarBaremos() throws InterruptedException {
        // The null where clears every baremo of every service; the overload below limits the
        // delete to one service.
        int resultado = RealizaDelete("baremos", null);
        return (resultado > 0);
    }

    static boolean VaciarBaremos(int ref_servicio) throws InterruptedException {
        int resultado = RealizaDelete("baremos", "ref_servicio = " + String.valueOf(ref_servicio));

        return (resultado > 0);
    }

    /**
     * Busca un gremio a partir de su identificador interno y el servicio al que está asociado
     * @param idgremio identificador del gremio
     * @param id_servicio servicio asociado al gremio
     * @return instancía del gremio con los datos cargados de la BBDD<br>
     *         <em>null</em> en caso de que el gremio no exista.
     * @throws InterruptedException
     */
    static Gremio getIDGremio(int idgremio, int id_servicio) throws InterruptedException
    {
        String sql = "";
        Cursor c = null;
        Gremio g = null;
        sql = "SELECT idgremio, nombre, ref_servicio" + " FROM gremios" + " WHERE idgremio = " + String.valueOf(idgremio)+ " AND ref_servicio = " + String.valueOf(id_servicio);

        // ejecuto la sentencia
        c = BaseDeDatos.RealizaSelect(sql);
        try
        {
            // Only the first row is mapped if several rows share idgremio and ref_servicio.
            if (c.moveToFirst())
            {
                g  = new Gremio(c.getInt(c.getColumnIndex("idgremio")),
                                c.getString(c.getColumnIndex("nombre")),
                                c.getInt(c.getColumnIndex("ref_servicio")));
            }
        }
        finally
        {
            c.close();
        }
        return g;
    }

    /**
     * Inserta un operario relacionado con un servicio.
     * @param o operario a insertar
     * @return TRUE insertado o modificado correctamente, FALSE en caso contrario
     * @throws InterruptedException
     */
    static boolean Insertar(Operario o) throws InterruptedException
    {        
        ContentValues valores = new ContentValues();
        valores.put("ref_servicio", o.getRefServicio());
        valores.put("id_operario", o.getIdOperario());
        valores.put("nombre", o.getNombre());
        valores.put("eliminado", o.getEliminado());        

        // The composite primary key (ref_servicio, id_operario) makes a second insert for the same
        // pair fail. SQLiteDatabase.insert then returns -1 and this method returns false, leaving
        // updates to Modificar(Operario).
        int resultado = (int)RealizaInsert("operarios_asociados", valores);

        return resultado > 0;
    }
    
    static boolean Insertar(Baremo b) throws InterruptedException
    {
        // idbaremo comes from the caller, and baremos has no key, so the same id can exist under
        // several services.
        ContentValues valores = new ContentValues();
        valores.put("idbaremo", b.IDBaremo);
        valores.put("ref_gremio", b.ref_gremio);
        valores.put("ref_servicio", b.getIdServicio());
        valores.put("nombre", b.getDescripcion());
        valores.put("tipo", b.getTipo());
        valores.put("ref_companyia", b.getRefCompanyia());
        valores.put("ref_subcompanyia", b.getRefSubCompanyia());
        valores.put("ref_administrador", b.getRefAdmisnitrador());
        valores.put("ref_reparador", b.getRefReparador());

        // On success the returned value is kept in UltimoID. A result of 0 or -1 is not assigned
        // here, but RealizaInsert has already stored it in the shared UltimoID.
        int resultado = (int)RealizaInsert("baremos", valores);

        if (resultado > 0)
        {
            UltimoID = resultado;
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Actualiza los datos de un operario
     * @param o operario a actualizar
     * @return TRUE insertado o modificado correctamente, FALSE en caso contrario
     * @throws InterruptedException
     */
    static boolean Modificar(Operario o) throws InterruptedException
    {
        ContentValues valores = new ContentValues();
        valores.put("ref_servicio", o.getRefServicio());
        valores.put("id_operario", o.getIdOperario());
        valores.put("nombre", o.getNombre());
        valores.put("eliminado", o.getEliminado());

        // Matched on both key columns; rewriting them with the same values leaves the key
        // unchanged.
        int resultado = (int)RealizaUpdate("operarios_asociados", valores, "ref_servicio = " + String.valueOf(o.getRefServicio()) + " AND id_operario = " + String.valueOf(o.getIdOperario()));

        return resultado > 0;
    }
    
    static boolean Modificar(Baremo b) throws InterruptedException
    {
        ContentValues valores = new ContentValues();
        valores.put("ref_gremio", b.ref_gremio);
        valores.put("ref_servicio", b.getIdServicio());
        valores.put("nombre", b.getDescripcion());
        valores.put("tipo", b.getTipo());
        valores.put("ref_companyia", b.getRefCompanyia());
        valores.put("ref_subcompanyia", b.getRefSubCompanyia());
        valores.put("ref_administrador", b.getRefAdmisnitrador());
        valores.put("ref_reparador", b.getRefReparador());

        // Matches on idbaremo alone, so rows with that id under any service receive the same
        // values, ref_servicio included.
        int resultado = (int)RealizaUpdate("baremos", valores, "idbaremo = " + String.valueOf(b.IDBaremo));

        return resultado > 0;
    }

    /**
     * Modifica una pregunta de gremio
     * @param p preguntaGremio con datos actualizados
     * @return true-modificado, false-no se ha podido modificar
     * @throws InterruptedException
     */
    static boolean modificar(PreguntaGremio p) throws InterruptedException
    {
        ContentValues valores = new ContentValues();

        // The id column is written with the value the row is matched on, so it does not change.
        valores.put("id", p.getID());
        valores.put("ref_servicio", p.getRefServicio());
        valores.put("ref_gremio", p.getRefGremio());
        valores.put("ref_tiposiniestro", p.getRefTipoSiniestro());
        valores.put("ref_pregunta", p.getRefPregunta());

        return (RealizaUpdate("preguntas_gremio", valores, "id = " + String.valueOf(p.getID())) > 0);
    }
    
    static boolean Eliminar(Baremo b) throws InterruptedException
    {
        // Deletes on idbaremo alone, across all services.
        int resultado = RealizaDelete("baremos", "idbaremo = " + String.valueOf(b.IDBaremo));

        return resultado > 0;
    }

	/**
   * Elimina un mensaje 
   * @param m mensaje a eliminar 
   * @return TRUE si el registro se ha eliminado correctamente, FALSE en caso contrario
   */
  static boolean Eliminar(Mensaje m) throws InterruptedException{
		int resultado = RealizaDelete("mensajes", "id = " + String.valueOf(m.getId()));
	  	
	  	return resultado > 0;
  	}
  /**
   * Elimina una empresa
   * @param m empresa a eliminar 
   * @return TRUE si el registro se ha eliminado correctamente, FALSE en caso contrario
   */
  static boolean Eliminar(Empresa m) throws InterruptedException{
	
		// Matched on id and service together, the same pair that modificar(Empresa) uses.
		int resultado = RealizaDelete("empresas", "id = " + String.valueOf(m.getId()) + " AND ref_servicio = " + String.valueOf(m.getIdServicio()));
	  	
	  	return resultado > 0;
  	}
  /**
   * Elimina todos los mensajes
   * @param ms todos loa  mensaja a eliminar
   * @return TRUE si el registro se ha eliminado correctamente o no habia mensajes, FALSE en caso contrario
   */
  static boolean Eliminar(Mensajes ms) throws InterruptedException{
	  // Builds a comma-separated IN list from the values returned by ms.get(i), with separators
	  // only between items. Example: values 4, 9 and 12 give "id IN (4, 9, 12)". An empty
	  // collection returns true without touching the database.
	  String cadena_in = "";
	  
	  for (int i = 0; i < ms.getNumeroMensajes(); i++)
	  {
		  cadena_in += String.valueOf(ms.get(i));
		  
		  if (i < (ms.getNumeroMensajes() - 1))
			  cadena_in += ", ";
	  }
	  
	  boolean resultado;
	  // Returns true if at least one of the listed rows was deleted.
	  if (!Cadenas.EsNullOVacia(cadena_in))
	  {
		  resultado = RealizaDelete("mensajes", "id IN (" + cadena_in + ")") > 0;
	  }
	  else
		  resultado = true;
	  
	  	return resultado;
  	}
  
  /**
   * Obtiene un listado de operarios a partir de un choiceText
   * @param whereChoiceText texto para generar la clausula WHERE de la busqueda
   * @param orderby orden de la consulta
   * @return listado de operarios, <em>null</em> si no hay resultados
   * @throws InterruptedException 
   */

  static ArrayList<Operario> listadoOperarios(String whereChoiceText, String orderby) throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = Cadenas.copiar("SELECT ref_servicio, id_operario, nombre, eliminado" + 
    		" FROM operarios_asociados" + 
    		" WHERE 1 = 1 ");
  	    	
  	if (!Cadenas.EsNullOVacia(whereChoiceText))
      	sql += " AND (" + whereChoiceText + ")";
  	
  	// ORDER BY is appended after the filter. Each row is mapped by rellenarOperario, and null is
  	// returned when nothing matches.
  	if (!Cadenas.EsNullOVacia(orderby))
  		sql += " ORDER BY " + orderby;
  	  
  	// ejecuto la sentencia
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    ArrayList<Operario> ops = null;
    try
    {
    	if (c.moveToFirst())
      {
        ops = new ArrayList<Operario>();
        do
        {
        	Operario op = rellenarOperario(c);
            
            ops.add(op);
        }
        while(c.moveToNext());
      }
    }
    finally
    {
    	c.close();
    }
    return ops;
  }  
  
  /**
   * Devuelve el listado total de baremos
   * @return listado de baremos, <em>null</em> si no hay resultados
   */
  static ArrayList<Baremo> ListadoBaremos() throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador" + 
            " FROM baremos" + 
            " WHERE 1 = 1 ";
  	

  	// ejecuto la sentencia
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    // Null, not an empty list, when there is no baremo.
    ArrayList<Baremo> baremos = null;
    try
    {
    	if (c.moveToFirst())
      {
        // creo la lista
        baremos = new ArrayList<Baremo>();
        Baremo baux;
        // recorro el resultado
        do
        {
            baux = rellenarBaremo(c);

          baremos.add(baux);
        }
        while(c.moveToNext());
      }
    }
    finally
    {
    	c.close();
    }
    return baremos;
  }  
  
  /**
   * Devuelve un listado de baremos a partir de un where
   * @param whereChoiceText where de la consulta
   * @return listado de baremos, <em>null</em> si no hay resultados
   */
  static ArrayList<Baremo> ListadoBaremos(String whereChoiceText) throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador" + 
              " FROM baremos" + 
              " WHERE 1 = 1 ";
  	    	
  	// The filter is wrapped in parentheses after AND; a null or empty filter returns every baremo.
  	if (!Cadenas.EsNullOVacia(whereChoiceText))
      	sql += " AND (" + whereChoiceText + ")";

  	  		  
  	// ejecuto la sentencia
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    ArrayList<Baremo> baremos = null;
    try
    {
    	if (c.moveToFirst())
      {
        // creo la lista
        baremos = new ArrayList<Baremo>();
        Baremo baux;
        // recorro el resultado
        do
        {
            baux = rellenarBaremo(c);

          baremos.add(baux);
        }
        while(c.moveToNext());
      }
    }
    finally
    {
    	c.close();
    }
    return baremos;
  }
  
  /**
   * Devuelve un listado de baremos menos de datos que son asignables a un gremio
   * @param gremio identificador del gremio
   * @return listado de baremos, <em>null</em> si no hay resultados
   */
  static ArrayList<Baremo> ListadoBaremosPorGremio(int gremio) throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador " + 
              " FROM baremos" + 
              " WHERE 1 = 1 ";
  	    	
  	// Filters by gremio only, across every service and tipo.
  	sql += " AND ref_gremio = " + String.valueOf(gremio);
  	  		  
  	// ejecuto la sentencia
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    ArrayList<Baremo> baremos = null;
    try
    {
    	if (c.moveToFirst())
      {
        // creo la lista
        baremos = new ArrayList<Baremo>();
        
        Baremo baux;
        // recorro el resultado
        do
        {
            baux = rellenarBaremo(c);

          baremos.add(baux);
        }
        while(c.moveToNext());
      }
    }
    finally
    {
    	c.close();
    }
    return baremos;
  }
  
  /**
   * Devuelve un listado de baremos menos de datos que son asignables a un gremio
   * @param gremio identificador del gremio
   * @param gestion tipo de gestion asignada al gremio
   * @param servicio identificador del servicio al que está conectado el gremio
   * @return listado de baremos, <em>null</em> si no hay resultados
   */
  static ArrayList<Baremo> ListadoBaremosPorGremio(int gremio, String gestion, int servicio) throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador " + 
              " FROM baremos" + 
              " WHERE 1 = 1 ";
  	    	
  	// Three conditions: gremio, tipo and service. tipo is compared with LIKE, which in SQLite
  	// ignores ASCII case and treats % and _ in gestion as wildcards, so "abc" also matches a
  	// stored "ABC".
  	sql += " AND ref_gremio = " + String.valueOf(gremio);
  	
  	// se escapan los apostrofes para que el valor no rompa el literal SQL
  	sql += " AND tipo LIKE '" + String.valueOf(gestion).replace("'", "''") + "'";
  	sql += " AND ref_servicio = " + String.valueOf(servicio);

  	  		  
  	// ejecuto la sentencia
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    ArrayList<Baremo> baremos = null;
    try
    {
    	if (c.moveToFirst())
      {
        // creo la lista
        baremos = new ArrayList<Baremo>();
        
        Baremo baux;
        // recorro el resultado
        do
        {
            baux = rellenarBaremo(c);

          baremos.add(baux);
        }
        while(c.moveToNext());
      }
    }
    finally
    {
    	c.close();
    }
    return baremos;
  }

  static Baremo getIDBaremo(int idbaremo)
                 throws InterruptedException
  {
      String sql = "";
      Cursor c = null;
      Baremo b = null;
      sql = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador " 
      		+ " FROM baremos" 
      		+ " WHERE 1 = 1 "
      		+ " AND idbaremo = " + String.valueOf(idbaremo);

      // ejecuto la sentencia
      c = BaseDeDatos.RealizaSelect(sql);
      try
      {
          if (c.moveToFirst())
          {
        	  // Only the first row is mapped when several services share the same idbaremo.
        	  b = rellenarBaremo(c);
          }
      }
      finally
      {
          c.close();
      }

      return b;
  }
  
  /*
   * TABLA MENSAJES ******************************************************************
   * 
   * */
  
  /**
   * Inserta un nuevo mensaje
   * @param m mensaje a insertar
   * @return TRUE insertado o modificado correctamente, FALSE en caso contrario
   * @throws Exception
   */
  static boolean Insertar(Mensaje m) throws Exception {        
      ContentValues args = new ContentValues();
      
      args.put("ref_parte", m.getRefParte());
      args.put("id_parte", m.getIdParte());
      args.put("ref_servicio", m.getRefServicio());
      args.put("texto", m.getTexto());
      args.put("leido", m.getLeido());
      args.put("direccion", m.getDireccion());  
	  args.put("direccion_poliza", m.getDireccionPoliza());
	  args.put("num_expediente", m.getNumeroExpediente());
      
      
      // mensajes.id is INTEGER PRIMARY KEY AUTOINCREMENT, so the row id returned by insert is the
      // new message id, and it is written back into m.
      int resultado = (int)RealizaInsert("mensajes", args);
      
      if (resultado != -1)
      {
      	// asigno el id insertado
      	m.setId(resultado);
      }
     
      return resultado != -1;
      
  }
  static boolean  insertar(Empresa m) throws Exception {        
      ContentValues args = new ContentValues();
      
      args.put("ref_servicio", m.getIdServicio());
      args.put("id",m.getId());
      args.put("nombre", m.getNombre());
      
      
      
      // empresas keeps the caller's id; the return value is only checked against -1.
      int resultado = (int) RealizaInsert("empresas", args);
      
     
     
      return resultado != -1;
      
  }
  
  
  /**
   * Inserta una nueva Alarma
   * @param a alarma a inserta
   * @return TRUE insertado o modificado correctamente, FALSE en caso contrario
   * @throws InterruptedException
   */
  static boolean insertar(Alarma a) throws InterruptedException
  {
  	
	  // alimento los campos con sus valores
	  
	  ContentValues args = new ContentValues();

      
      // activa and activo_aviso are not written, so a new alarm starts with 0 in both. The
      // generated row id is set back on a.
      args.put("ref_parte", a.getRefParte());
      args.put("ref_servicio", a.getRefServicio());
      args.put("id_parte", a.getIdParte());
      args.put("fecha", Fecha.DateToFormatoFecha(a.getFecha()));
      args.put("aviso", Fecha.DateToFormatoFecha(a.getSiguienteAviso()));
      args.put("mensaje", a.getMensaje());
      args.put("vista_recepcion", a.getVisualizadaInt());
	  args.put("estado", a.getEstado());
	  
	  int resultado = (int)RealizaInsert("alarmas", args);
	    
      if (resultado != -1)
      {
      	// asigno el id insertado
      	a.setID(resultado);
      }
      
      return resultado != -1;
      

    }

	/**
	   * Actualiza una empresa
	   * @param m empresa a actualizar
	   * @return <em>true</em> cuando los datos se han actualizado, <em>false</em> cuando no se haya podido actualizar
	   * @throws Exception cuando se produce un error al actualizar el registro
	   */
	  static boolean modificar(Empresa m) throws Exception {        
	      ContentValues args2 = new ContentValues();
	      
	      args2.put("ref_servicio", m.getIdServicio());
	      args2.put("id",m.getId());
	      args2.put("nombre", m.getNombre());
	      
	
	      
	      
	      
	      // id and ref_servicio appear in both the values and the condition, so only nombre can
	      // change.
	      int resultado = (int) RealizaUpdate("empresas", args2, "id = " + String.valueOf(m.getId()) + " AND ref_servicio = " + String.valueOf(m.getIdServicio()));
	      
	     
	     
	      return resultado > 0;
	      
	  }
  
  /**
   * Actualiza un mensaje
   * @param m mensaje a actualizar
   * @return <em>true</em> cuando los datos se han actualizado, <em>false</em> cuando no se haya podido actualizar
   * @throws Exception cuando se produce un error al actualizar el registro
   */
  static boolean Modificar(Mensaje m) throws Exception {        
      ContentValues args = new ContentValues();
      
      args.put("ref_parte", m.getRefParte());
      args.put("id_parte", m.getIdParte());
      args.put("ref_servicio", m.getRefServicio());
      args.put("texto", m.getTexto());
      args.put("leido", m.getLeido());
      args.put("direccion", m.getDireccion());
      args.put("direccion_poliza", m.getDireccionPoliza());
      args.put("num_expediente", m.getNumeroExpediente());
      
      
      // Matched on id; every other column is rewritten from m.
      int resultado = (int)RealizaUpdate("mensajes", args, "id = " + String.valueOf(m.getId()));

      
      return resultado > 0;

  }
  
  /**
   * Actualiza una alarma
   * @param a alarma a actualizar
   * @return <em>true</em> cuando los datos se han actualizado, <em>false</em> cuando no se haya podido actualizar
   * @throws InterruptedException
   */
  static boolean modificar(Alarma a) throws InterruptedException
  {
  	ContentValues args = new ContentValues();
      
        
      args.put("ref_parte", a.getRefParte());
      args.put("ref_servicio", a.getRefServicio());
      args.put("id_parte", a.getIdParte());
      args.put("fecha", Fecha.DateToFormatoFecha(a.getFecha()));
      args.put("aviso", Fecha.DateToFormatoFecha(a.getSiguienteAviso()));
      args.put("mensaje", a.getMensaje());
      args.put("vista_recepcion", a.getVisualizadaInt());
	  args.put("estado", a.getEstado());
	  
      // activa and activo_aviso are not part of the update and keep their stored values.
      int resultado = (int)RealizaUpdate("alarmas", args, "id = " + String.valueOf(a.getID()));
      
      return resultado > 0;
  }
  

  
  /**
   * Devuelve un listado de mensajes
   * @param whereChoiceText condicion WHERE de la sentencia 
   * @param orderby orden de la consulta
   * @param max_registros LIMIT de la consulta, si es 0, no se coloca limit
   * @return listado de mensajes, <em>null</em> si no hay resultados
   * @throws InterruptedException 
   */
  static ArrayList<Mensaje> ListadoMensaje(String whereChoiceText, String orderby, int max_registros) throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = Cadenas.copiar("SELECT id, ref_parte, ref_servicio, texto, leido, direccion, id_parte, direccion_poliza, num_expediente " + 
    		" FROM mensajes" + 
    		" WHERE 1 = 1 ");
  	    	
  	// Clauses are appended in the order SQLite requires: filter, then ORDER BY, then LIMIT. A
  	// max_registros of 0 or less adds no limit.
  	if (!Cadenas.EsNullOVacia(whereChoiceText))
      	sql += " AND (" + whereChoiceText + ")";
  	
  	if (!Cadenas.EsNullOVacia(orderby))
  		sql += " ORDER BY " + orderby;
  	
  	if (max_registros > 0)
  		sql += " LIMIT " + String.valueOf(max_registros);
  	  
  	// ejecuto la sentencia
    ArrayList<Mensaje> mensajes = null;
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    try
    {
    	if (c.moveToFirst())
        {
          // creo la lista
    		mensajes = new ArrayList<Mensaje>();
          // recorro el resultado
          do
          {
            Mensaje bitacora = rellenarMensaje(c);

            mensajes.add(bitacora);
          }
          while(c.moveToNext());
        }
      }
      finally
      {
        c.close();
      }
    
    return mensajes;
  }
  
  
  /**
   * Modifica la fecha de una cita en el parte
   * @param p parte donde modificar la fecha de la cita
   * @param cita_ini nueva fecha de inicio de la cita
   * @param cita_fin nueva fecha de fin de la cita
   * @return booleano correspondiente a si se ha podido modificar la cita o no
   * @throws InterruptedException
   */
  static boolean ModificarFechaParte(Parte p, Date cita_ini, Date cita_fin) throws InterruptedException
  {
	  // Changes only the two cita dates of the row with internal id p.ID; all other columns keep
	  // their values.
	  ContentValues valores = new ContentValues();
	  
	  valores.put("fec_cita", Fecha.DateToFormatoFecha(cita_ini));
	  valores.put("fec_cita_fin", Fecha.DateToFormatoFecha(cita_fin));
	  
	  return (RealizaUpdate("partes", valores, "id = " + String.valueOf(p.ID)) > 0);
  }

	// Partes

	static boolean Insertar(Parte p) throws InterruptedException
	{
		boolean resultado = true;
		ContentValues args = new ContentValues();
		args.put("idparte", p.IDParte);
		args.put("fec_cita", Fecha.DateToFormatoFecha(p.getFechaCita()));
		args.put("fec_cita_fin", Fecha.DateToFormatoFecha(p.getFechaCitaFin()));
		// A new parte starts with start and end dates of new Date(1), one millisecond past the
		// epoch, and a closing date of Fecha.FechaCero, whatever the object holds.
		args.put("fec_ini", Fecha.DateToFormatoFecha(new Date(1)));
		args.put("fec_fin", Fecha.DateToFormatoFecha(new Date(1)));
		args.put("fec_cierre", Fecha.DateToFormatoFecha(Fecha.FechaCero));
		args.put("nom", p.getNombre());
		args.put("email", p.getEmail());
		args.put("nomtramit", p.getNombreTramitador());
		args.put("dir", p.getDireccion());
		args.put("desc_long", p.getDescripcion());
		// desc is a NOT NULL column kept alongside desc_long, so the description is written to
		// both.
		args.put("desc", p.getDescripcion());
		args.put("prov", p.getProvincia());
		args.put("pob", p.getPoblacion());
		args.put("cp", p.getCodigoPostal());
		args.put("dni", p.getDNI());
		args.put("com", p.getCompania());
		args.put("pol", p.getPoliza());
		args.put("naviso", p.getNumAviso());
		args.put("nsiniestro", p.getNumSiniestro());
		args.put("ref_gremio", p.ref_gremio);
		args.put("ref_servicio", p.getIdServicioWeb());
		args.put("proveedor", p.getNombreProveedor());
		// Media counters start at 0 here, while the column default is -1.
		args.put("num_fotos", 0);
		args.put("num_dibujos", 0);
		args.put("num_firma", 0);
		args.put("num_firma_empleado", 0);
		args.put("nom_gremio", p.getNombreGremio());

		args.put("ref_accion", p.getTipoAccion());
		args.put("ref_protocolo_companyia", p.getProtocoloCompanyia());
		args.put("mostrar_fecha_cita_fin", p.getMostrarFechaCitaFinInt());
		args.put("fase", p.getFase());
		args.put("pendiente_long", p.getTrabajosPendientes());
		args.put("mensaje_no_leido", p.getAvisoNoLeido());
		args.put("fec_inicio_asignada", p.getFechaInicioAsignada());
		args.put("ref_operario_asignado", p.getRefOperarioAsignado());
		args.put("es_operario_titular", p.getEsOperarioTitular());
		args.put("nom_operario_titular", p.getNombreOperarioTitular());
		args.put("fec_siguiente_alarma", Fecha.DateToFormatoFecha(p.getFechaSiguienteAlarma()));
		args.put("alarma_activa", p.getAlarmaActivaINT());
		args.put("alarma_estado", p.getEstadoAlarma());
		args.put("tiene_parte_guiado", p.getTieneParteGuiadoInt());
		// estado, tipoinmueble, resolucion and lista_tel_formateada are not written, so they take
		// their column defaults; Modificar(Parte) is where they are set.
		args.put("tipo", p.getTipo());

		if (p.getEnviadoTodosLosHitos())
			args.put("enviado_hito", 1);
		else
			args.put("enviado_hito", 0);

		if (p.getVisualizado())
			args.put("visualizado", 1);
		else
			args.put("visualizado", 0);

		args.put("flag_hito_intento_primer_contacto", p.getEnviadoHitoIntentoPrimerContactoInt());
		args.put("flag_hito_primer_contacto", p.getEnviadoHitoPrimerContactoInt());
		args.put("flag_hito_inicio_reparacion", p.getEnviadoHitoInicioReparacionInt());
		args.put("flag_hito_fin_reparacion", p.getEnviadoHitoFinReparacionInt());
		args.put("ref_companyia", p.getRefCompanyia());
		args.put("ref_subcompanyia", p.getRefSubCompanyia());
		args.put("ref_administrador", p.getRefAdministrador());
		args.put("ref_reparador", p.getRefReparador());
		args.put("motivo", p.getMotivo());
		args.put("fecha_proxima_cita", Fecha.DateToFormatoFecha(p.getFechaProximaCita()));
		args.put("fecha_fin_proxima_cita", Fecha.DateToFormatoFecha(p.getFechaFinProximaCita()));
		args.put("ref_emp", p.getRefEmpresa());
		args.put("idcomunicado", p.getIdComunicado());

		// Ejecutamos la sentencia de inserción
		int r = (int)RealizaInsert("partes", args);
		// On success the new id goes into p.ID and UltimoID. On failure p.ID keeps its old value,
		// and UltimoID holds -1 from RealizaInsert.
		if (r != -1)
		{
			p.ID = r;
			UltimoID = r;
		}

		resultado = r == -1 ? false : true;
		return resultado;
	}

	static boolean ModificarHitoEnviado(Parte p) throws InterruptedException
	{
		// Updates only enviado_hito, storing getEnviadoTodosLosHitos() as 1 or 0; returns false
		// when no row has id p.ID.
		boolean resultado = true;
		ContentValues args = new ContentValues();
		if (p.getEnviadoTodosLosHitos())
			args.put("enviado_hito", 1);
		else
			args.put("enviado_hito", 0);

		int r = (int)RealizaUpdate("partes", args, "id = " + String.valueOf(p.ID));
		if (r <= 0)
			resultado = false;

		return resultado;
	}	
	
	static boolean Modificar(Parte p) throws InterruptedException
	{
		boolean resultado = true;
		ContentValues args = new ContentValues();
		args.put("idparte", p.IDParte);
		args.put("fec_cita", Fecha.DateToFormatoFecha(p.getFechaCita()));
		args.put("fec_cita_fin", Fecha.DateToFormatoFecha(p.getFechaCitaFin()));
		args.put("fec_ini", Fecha.DateToFormatoFecha(p.getFechaInicio()));
		args.put("fec_fin", Fecha.DateToFormatoFecha(p.getFechaFin()));
		args.put("fec_cierre", Fecha.DateToFormatoFecha(p.getFechaCierre()));
		args.put("nom", p.getNombre());
		args.put("email", p.getEmail());
		args.put("nomtramit", p.getNombreTramitador());
		args.put("dir", p.getDireccion());
		args.put("desc_long", p.getDescripcion());
		args.put("desc", p.getDescripcion());
		args.put("prov", p.getProvincia());
		args.put("pob", p.getPoblacion());
		args.put("cp", p.getCodigoPostal());
		args.put("dni", p.getDNI());
		args.put("com", p.getCompania());
		args.put("pol", p.getPoliza());
		// Unlike Insertar(Parte), the dates, estado, tipoinmueble and resolution here come from
		// the object.
		args.put("estado", p.getEstado());
		args.put("tipoinmueble", p.getTipoInmueble());		

		args.put("naviso", p.getNumAviso());
		args.put("nsiniestro", p.getNumSiniestro());
		// The resolution is written both to the older resolucion column and to resolucion_long,
		// which is the one rellenarParte reads.
		args.put("resolucion", p.getResolucion());
		args.put("resolucion_long", p.getResolucion());
		args.put("tresolucion", p.getTipoResolucion());
		args.put("ref_servicio", p.getIdServicioWeb());
		args.put("ref_gremio", p.ref_gremio);
		args.put("proveedor", p.getNombreProveedor());
		args.put("num_fotos", p.getNumeroFotografias());
		args.put("num_dibujos", p.getNumeroDibujos());
		args.put("num_firma", p.getNumeroFirmas());
		args.put("num_firma_empleado", p.getNumeroFirmasEmpleado());
		args.put("nom_gremio", p.getNombreGremio());
		args.put("motivo", p.getMotivo());
		String tfr = p.getTelefonosFormateados();
		args.put("lista_tel_formateada", tfr);

		args.put("ref_accion", p.getTipoAccion());
		args.put("fase", p.getFase());

		args.put("ref_protocolo_companyia", p.getProtocoloCompanyia());
		args.put("mostrar_fecha_cita_fin", p.getMostrarFechaCitaFinInt());
		args.put("pendiente_long", p.getTrabajosPendientes());
		args.put("mensaje_no_leido", p.getAvisoNoLeido());
		args.put("fec_inicio_asignada", p.getFechaInicioAsignada());
		args.put("ref_operario_asignado", p.getRefOperarioAsignado());
		args.put("es_operario_titular", p.getEsOperarioTitular());
		args.put("nom_operario_titular", p.getNombreOperarioTitular());
		args.put("fec_siguiente_alarma", Fecha.DateToFormatoFecha(p.getFechaSiguienteAlarma()));
		args.put("alarma_activa", p.getAlarmaActivaINT());
		args.put("alarma_estado", p.getEstadoAlarma());
		args.put("tiene_parte_guiado", p.getTieneParteGuiadoInt());
		args.put("tipo", p.getTipo());

		if (p.getEnviadoTodosLosHitos())
			args.put("enviado_hito", 1);
		else
			args.put("enviado_hito", 0);

		if (p.getVisualizado())
			args.put("visualizado", 1);
		else
			args.put("visualizado", 0);

		args.put("flag_hito_intento_primer_contacto", p.getEnviadoHitoIntentoPrimerContactoInt());
		args.put("flag_hito_primer_contacto", p.getEnviadoHitoPrimerContactoInt());
		args.put("flag_hito_inicio_reparacion", p.getEnviadoHitoInicioReparacionInt());
		args.put("flag_hito_fin_reparacion", p.getEnviadoHitoFinReparacionInt());
		args.put("ref_companyia", p.getRefCompanyia());
		args.put("ref_subcompanyia", p.getRefSubCompanyia());
		args.put("ref_administrador", p.getRefAdministrador());
		args.put("ref_reparador", p.getRefReparador());
		args.put("ref_emp", p.getRefEmpresa());
		args.put("fecha_proxima_cita", Fecha.DateToFormatoFecha(p.getFechaProximaCita()));
		args.put("fecha_fin_proxima_cita", Fecha.DateToFormatoFecha(p.getFechaFinProximaCita()));
		args.put("idcomunicado", p.getIdComunicado());

		// Returns false when no row has id p.ID.
		int r = (int)RealizaUpdate("partes", args, "id = " + String.valueOf(p.ID));
		if (r <= 0)
			resultado = false;

		return resultado;
	}

	static boolean Insertar(Telefono t) throws InterruptedException
	{
		ContentValues args = new ContentValues();
		args.put("numero", t.getNumero());
		args.put("ref_parte", t.Ref_parte);
		args.put("tipo", t.getTipo());

		// telefonos has no key; on success UltimoID receives the rowid.
		int r = (int)RealizaInsert("telefonos", args);
		if (r != -1)
			UltimoID = r;

		return r != -1;
	}

	// Listado de partes finalizados cuya fecha de cita tiene al menos los días
	// de antigüedad especificados
	static ArrayList<Parte> ListadoPartesBorrables(int dias_antiguedad) throws ParseException, IOException, XmlPullParserException,
			DateParseException, InterruptedException
	{
		// Filtering happens in two steps. The SQL keeps partes with estado 2, then each row's
		// fec_cita is compared with the current time through Fecha.DiferenciaEnDias. Example: with
		// dias_antiguedad 30, a row whose difference is 45 is kept and one at 10 is skipped.
		String sql = "SELECT id, idparte, fec_cita, fec_ini, fec_fin, nom, dir, desc_long, prov, pob, cp, dni, com, pol, estado, tipoinmueble, "
				+ "         resolucion_long, naviso, nsiniestro, tresolucion, ref_gremio, ref_servicio, proveedor, visualizado, num_fotos, "
				+ "       num_dibujos, num_firma, nom_gremio, lista_tel_formateada, fase, num_firma_empleado, nomtramit, fec_cierre, "
				+ "    		ref_accion, ref_protocolo_companyia, enviado_hito, fec_cita_fin, mostrar_fecha_cita_fin, pendiente_long, "
				+ "      		mensaje_no_leido, fec_inicio_asignada, ref_operario_asignado, es_operario_titular, nom_operario_titular, "
				+ "      		fec_siguiente_alarma, alarma_activa, alarma_estado, tiene_parte_guiado, flag_hito_intento_primer_contacto, "
				+ "    		flag_hito_primer_contacto, flag_hito_inicio_reparacion, flag_hito_fin_reparacion, "
				+ "            		ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador, email, motivo, tipo, "
				+ "               		fecha_proxima_cita, fecha_fin_proxima_cita, ref_emp, idcomunicado "
				+ "  FROM partes "
				+ "                                                                                                         "
				+ "                                                           "
				+ "                                                                         " + "WHERE 1 = 1  " + "  AND estado = "
				+ String.valueOf(2);

		Cursor c = RealizaSelect(sql);
		// Unlike most list methods here, the result is an empty list rather than null when nothing
		// qualifies.
		ArrayList<Parte> r = new ArrayList<Parte>();

		Date ahora = new Date();
		try
		{
			if (c.moveToFirst())
				do
				{
					// Every estado 2 row is fetched and its date parsed, including rows that are
					// then skipped.
					Date f_cita = Fecha.FormatoFechaToDate(c.getString(c.getColumnIndex("fec_cita")));
					long ms = Fecha.DiferenciaEnDias(ahora, f_cita);
					if (ms >= dias_antiguedad)
					{
						Parte p = rellenarParte(null, c);
						r.add(p);
					}
				} while (c.moveToNext());
		} finally
		{
			c.close();
		}

		return r;
	}

	static ArrayList<Alarma> ListadoAlarmas(String filtroWhere, String filtroOrder) throws InterruptedException
	{
		// Both tables have id, ref_servicio and estado, so those names in filtroWhere or
		// filtroOrder need the a. or p. prefix, or SQLite rejects them as ambiguous.
		String sql = Cadenas.copiar("SELECT a.id, a.ref_parte, a.id_parte, a.fecha, a.aviso, a.mensaje, a.activa, a.ref_servicio, p.dir, "
				+ "       a.activo_aviso, a.vista_recepcion, a.estado " + "  FROM alarmas a INNER JOIN partes p ON a.ref_parte = p.id "
				+ " WHERE 1 = 1 ");

		if (!Cadenas.EsNullOVacia(filtroWhere))
			sql += " AND (" + filtroWhere + ")";

		if (!Cadenas.EsNullOVacia(filtroOrder))
			sql += " ORDER BY " + filtroOrder;

		Cursor c = RealizaSelect(sql);
		// Null when nothing matches.
		ArrayList<Alarma> r = null;
		try
		{
			if (c.moveToFirst())
			{
				r = new ArrayList<Alarma>();
				do
				{
					Alarma a = rellenarAlarma(c);
					r.add(a);

				} while (c.moveToNext());
			}
		} finally
		{
			c.close();
		}

		return r;
	}

	static ArrayList<Parte> ListadoPartes(int estado, String filtroWhere, String filtroOrder) throws ParseException, InterruptedException
	{
		String sql = "SELECT id, idparte, fec_cita, fec_ini, fec_fin, nom, dir, desc_long, prov, pob, cp, dni, com, pol, estado, tipoinmueble, "
				+ "         resolucion_long, naviso, nsiniestro, tresolucion, ref_gremio, ref_servicio, proveedor, visualizado, num_fotos, "
				+ "       num_dibujos, num_firma, nom_gremio, lista_tel_formateada, fase, num_firma_empleado, nomtramit, fec_cierre, "
				+ "    		ref_accion, ref_protocolo_companyia, enviado_hito, fec_cita_fin, mostrar_fecha_cita_fin, pendiente_long, "
				+ "      		mensaje_no_leido, fec_inicio_asignada, ref_operario_asignado, es_operario_titular, nom_operario_titular, "
				+ "      		fec_siguiente_alarma, alarma_activa, alarma_estado, tiene_parte_guiado, flag_hito_intento_primer_contacto, "
				+ "    		flag_hito_primer_contacto, flag_hito_inicio_reparacion, flag_hito_fin_reparacion, "
				+ "            		ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador, email, motivo, tipo, "
				+ "               		fecha_proxima_cita, fecha_fin_proxima_cita, ref_emp, idcomunicado "
				+ "  FROM partes "
				+ "                                                                                                         "
				+ "                                                           "
				+ "                                                                         " + "WHERE 1 = 1 ";

		// Integer.MIN_VALUE means any estado, so no estado condition is added.
		if (estado != Integer.MIN_VALUE)
			sql += " AND estado = " + String.valueOf(estado);

		if (!Cadenas.EsNullOVacia(filtroWhere))
			sql += " AND (" + filtroWhere + ")";

		if (!Cadenas.EsNullOVacia(filtroOrder))
			sql += " ORDER BY " + filtroOrder;

		Cursor c = RealizaSelect(sql);
		// Empty list, not null, when nothing matches.
		ArrayList<Parte> r = new ArrayList<Parte>();

		try
		{
			if (c.moveToFirst())
				do
				{
					Parte p = rellenarParte(null, c);
					r.add(p);
				} while (c.moveToNext());
		} finally
		{
			c.close();
		}

		return r;
	}

	static boolean ModificarParteVisualizado(int id_parte_interno, boolean b) throws InterruptedException
	{
		// Writes visualizado as 1 or 0; returns false when no row has the given internal id.
		boolean resultado = true;
		ContentValues args = new ContentValues();
		int i;
		if (b)
			i = 1;
		else
			i = 0;

		args.put("visualizado", i);
		int r = (int)RealizaUpdate("partes", args, "id = " + String.valueOf(id_parte_interno));
		if (r < 1)
			resultado = false;

		return resultado;
	}

	static boolean Insertar(Imagen i) throws InterruptedException
	{
		boolean resultado = true;
		ContentValues args = new ContentValues();
		args.put("ref_parte", i.ref_parte);
		args.put("tipo", i.getTipo());
		args.put("nomimg", i.getNombre());
		args.put("nomminimg", i.getNombreMiniatura());
		args.put("tipocli", i.getTipo());
		args.put("ref_perjudicado", i.getIDPerjudicado());
		args.put("comentarios", i.getComentarios());
		args.put("enviado", i.getEnviado());
		args.put("intentosenvio", i.intentos);
		args.put("intentosenvioredlocal", i.intentos_redlocal);

		// es_documento is stored as 1 or 0. getIDImagen does not read it back, while
		// rellenaListaImagenes maps any value above 0 to true.
		if (i.getEsDocumento())
			args.put("es_documento", 1);
		else
			args.put("es_documento", 0);

		args.put("tipo_doc", i.getTipoDocumento());
		args.put("fecha", Fecha.DateToFormatoFecha(i.getFechaCreacion()));
		args.put("nombre", i.getNombreFirmante());
		args.put("dni", i.getDNI());
		args.put("origen_firma", i.getOrigenFirma());

		// On success the new id goes to UltimoID; i itself is not given the id.
		int r = (int)RealizaInsert("imagenes", args);
		if (r != -1)
			UltimoID = r;

		resultado = r == -1 ? false : true;
		return resultado;
	}

	static boolean Eliminar(Imagen i) throws InterruptedException
	{
		// Returns true only when exactly one row was deleted, so a missing id gives false.
		int n = RealizaDelete("imagenes", "id = " + String.valueOf(i.ID));
		if (n == 1)
			return true;
		else
			return false;
	}

	static int NumeroDeImagenes(Parte parte, int tipo) throws InterruptedException
	{
		int r = 0;

		// count(*) has no alias here, so the value is read by position 0; the aggregate always
		// returns one row.
		String sql = "SELECT count(*) FROM imagenes WHERE tipo = " + String.valueOf(tipo) + " AND ref_parte = " + String.valueOf(parte.ID);

		Cursor c = RealizaSelect(sql);

		try
		{
			if (c.moveToFirst())
				r = c.getInt(0);
		} finally
		{
			c.close();
		}

		return r;
	}

/*
 * Database access for the claims application: images, injured parties,
 * parts, guild questions and web services.
 */

	/* *********************************************
       
        Bloque de Imagenes
        
       ********************************************* */
	
	/**
	 * Modificar imagen en la base de datos.
	 */
	static boolean Modificar(Imagen imagen) throws InterruptedException {
		boolean res = true;
		ContentValues valores = new ContentValues();
		valores.put("ref_parte", imagen.ref_parte);
		valores.put("tipo", imagen.getTipo());
		valores.put("nomimg", imagen.getNombre());
		valores.put("nomminimg", imagen.getNombreMiniatura());
		valores.put("tipocli", imagen.getTipoCliente());
		valores.put("ref_perjudicado", imagen.getIDPerjudicado());
		valores.put("comentarios", imagen.getComentarios());
		valores.put("enviado", imagen.getEnviado());
		valores.put("intentosenvio", imagen.intentos);
		valores.put("intentosenvioredlocal", imagen.intentos_redlocal);
		valores.put("fecha", Fecha.DateToFormatoFecha(imagen.getFechaCreacion()));
		// Datos de firma
		if ( imagen.getEsDocumento() )
			valores.put("es_documento", 1);
		else
			valores.put("es_documento", 0);
		valores.put("tipo_doc", imagen.getTipoDocumento());
		valores.put("nombre", imagen.getNombreFirmante());
		valores.put("dni", imagen.getDNI());
		valores.put("origen_firma", imagen.getOrigenFirma());

		// Rewrites every stored column of the image row with id imagen.ID; returns false when no
		// such row exists.
		int num = (int) RealizaUpdate("imagenes", valores, "id = " + String.valueOf(imagen.ID));
		if ( num <= 0 ) {
			// Error
			res = false;
		}

		return res;
	}
	
	/**
	 * Obtener todas las imagenes de un parte
	 * dado su ID 
	 */
	static ArrayList<Imagen> ListadoImagenes(int ref_parte) throws InterruptedException {
		ArrayList<Imagen> res = null;

		// There is no join here, so rellenaListaImagenes is told not to read idparte. The result
		// is an empty list, never null, when the parte has no images.
		String querysql = "SELECT id, ref_parte, tipo, nomimg, nomminimg, dni, nombre, origen_firma, comentarios," +
				" tipocli, enviado, " +
				"      ref_perjudicado, intentosenvio, intentosenvioredlocal, es_documento, tipo_doc, fecha " +
				"  FROM imagenes " +
				" WHERE 1 = 1 " +
				" AND ref_parte = " + String.valueOf(ref_parte) +
				" ORDER BY id ASC";
		Cursor c = RealizaSelect(querysql);
		try {
			res = rellenaListaImagenes(c, false);
		} finally { c.close(); }

		return res;
	}

	/** Obtener todas las imagenes existentes */
	static ArrayList<Imagen> ListadoImagenes() throws InterruptedException {
		ArrayList<Imagen> res = null;

		// The join keeps only images whose ref_parte matches a partes row. idparte is selected but
		// not copied, since enlaza_partes is false.
		String querysql = "SELECT i.id, i.ref_parte, i.tipo, i.nomimg, i.nomminimg, i.dni, i.nombre, i.origen_firma, i.comentarios," +
				"        i.tipocli, i.enviado, i.ref_perjudicado, i.intentosenvio, i.intentosenvioredlocal, i.es_documento, " +
				"\t\ti.tipo_doc, i.fecha," +
				"\t\tp.idparte " +
				"  FROM imagenes i INNER JOIN partes p ON i.ref_parte = p.id " +
				" WHERE 1 = 1 ";

		Cursor c = RealizaSelect(querysql);
		try {
			res = rellenaListaImagenes(c, false);
		} finally { c.close(); }

		return res;
	}

	/** Obtener las imagenes que cumplan el where dado, en el orden indicado */
	static ArrayList<Imagen> ListadoImagenes(String whr, String order) throws InterruptedException {
		ArrayList<Imagen> res = null;

		String querysql = "SELECT i.id, i.ref_parte, i.tipo, i.nomimg, i.nomminimg, i.dni, i.nombre, i.origen_firma, i.comentarios," +
				"        i.tipocli, i.enviado, i.ref_perjudicado, i.intentosenvio, i.intentosenvioredlocal, i.es_documento, " +
				"\t\ti.tipo_doc, i.fecha," +
				"\t\tp.idparte " +
				"  FROM imagenes i INNER JOIN partes p ON i.ref_parte = p.id " +
				" WHERE 1 = 1 ";

		// Filter and order come through GeneradorSQL.getWhereOrderString. Because of the join,
		// names that both tables share, such as id, tipo and dni, need the i. or p. prefix.
		Cursor c = RealizaSelect(GeneradorSQL.getWhereOrderString(querysql, whr, order));
		try {
			res = rellenaListaImagenes(c, false);
		} finally { c.close(); }

		return res;
	}

	/**
	 * Obtener todas las imagenes no enviadas de partes en estado 2
	 * que no han agotado los intentos de envío.
	 */
	static ArrayList<Imagen> ListadoFotosNoEnviadas() throws InterruptedException {
		ArrayList<Imagen> res = null;

		// Upload candidates are unsent images of partes with estado 2 and a positive idparte,
		// whose intentosenvio lies between 0 and the maximum minus 1, inclusive. Example: with
		// Sistema.c.getIntentosMaxEnvioImagen() at 5, attempts 0 to 4 qualify, and an image at 5
		// passes to ListadoFotosNoEnviadasSalidaRedLocal.
		String querysql = "SELECT i.id, i.ref_parte, i.tipo, i.nomimg, i.nomminimg, i.dni, i.nombre, i.origen_firma, i.comentarios," +
				"        i.tipocli, i.enviado, i.ref_perjudicado, i.intentosenvio, i.intentosenvioredlocal, i.es_documento, " +
				"\t\ti.tipo_doc, i.fecha," +
				"\t\tp.idparte " +
				"  FROM imagenes i INNER JOIN partes p ON i.ref_parte = p.id " +
				" WHERE 1 = 1 " +
				" AND p.estado = " + String.valueOf(2) +
				" AND i.enviado = 0" +
				" AND i.intentosenvio BETWEEN 0 AND " + (Sistema.c.getIntentosMaxEnvioImagen() - 1) +
				" AND i.tipo IN (" + String.valueOf(1) + "," + String.valueOf(0) + "," + String.valueOf(2) + ")" +
				"    AND p.idparte > 0 ";

		Cursor c = RealizaSelect(querysql);
		try {
			// enlaza_partes true copies the joined idparte into each image.
			res = rellenaListaImagenes(c, true);
		} finally { c.close(); }

		return res;
	}

	/**
	 * Obtener todas las imagenes que tienen concordancia con "whr".
	 * @param whr Clausula where sql complementaria con imagenes y partes.
	 * @return Listado de imagenes con sus propiedades, si hubiera
	 */
	static ArrayList<Imagen> ListadoFotosNoEnviadas(String whr) throws InterruptedException {
		ArrayList<Imagen> res = null;

		String querysql = "SELECT i.id, i.ref_parte, i.tipo, i.nomimg, i.nomminimg, i.dni, i.nombre, i.origen_firma, i.comentarios," +
				"        i.tipocli, i.enviado, i.ref_perjudicado, i.intentosenvio, i.intentosenvioredlocal, i.es_documento, " +
				"\t\ti.tipo_doc, i.fecha," +
				"\t\tp.idparte " +
				"  FROM imagenes i INNER JOIN partes p ON i.ref_parte = p.id " +
				" WHERE 1 = 1 " +
				"   AND p.estado = " + String.valueOf(2) +
				" AND i.enviado = 0" +
				" AND i.intentosenvio BETWEEN 0 AND " + (Sistema.c.getIntentosMaxEnvioImagen() - 1) +
				"\t  AND i.tipo IN (" + String.valueOf(1) + "," + String.valueOf(0) + "," + String.valueOf(2) + ")" +
				"   AND p.idparte > 0 ";

		// The extra condition is added on top of the fixed filters, so it can only narrow the
		// list.
		if ( !Cadenas.EsNullOVacia(whr) )
			// Siendo "whr" sin el AND
			querysql += " AND (" + whr + ")";

		Cursor c = RealizaSelect(querysql);
		try {
			res = rellenaListaImagenes(c, true);
		} finally { c.close(); }

		return res;
	}

	/**
	 * Obtener todas las imagenes que tienen concordancia con "whr",
	 * y se reenviarán vía red local. Es decir, aquellas que han superado
	 * el número de reintentos del envío normal.
	 * @param whr Clausula where sql complementaria con imagenes y partes.
	 * @return Listado de imagenes con sus propiedades, si hubiera
	 */
	static ArrayList<Imagen> ListadoFotosNoEnviadasSalidaRedLocal(String whr) throws InterruptedException {
		ArrayList<Imagen> res = null;

		// Picks images that have used up the normal attempts (intentosenvio at or above the
		// maximum) and still have local-network attempts left, from 0 to the maximum minus 1. The
		// same maximum bounds both counters. Example with 5: intentosenvio 5 with
		// intentosenvioredlocal 2 qualifies, but intentosenvioredlocal 5 does not. Its
		// intentosenvio range does not overlap the one in ListadoFotosNoEnviadas, so an image
		// appears in at most one of the two lists.
		String querysql = "SELECT i.id, i.ref_parte, i.tipo, i.nomimg, i.nomminimg, i.dni, i.nombre, i.origen_firma, i.comentarios," +
				"        i.tipocli, i.enviado, i.ref_perjudicado, i.intentosenvio, i.intentosenvioredlocal, i.es_documento, " +
				"\t\ti.tipo_doc, i.fecha," +
				"\t\tp.idparte " +
				"  FROM imagenes i INNER JOIN partes p ON i.ref_parte = p.id " +
				" WHERE 1 = 1 " +
				"   AND p.estado = " + String.valueOf(2) +
				" AND i.enviado = 0" +
				" AND i.intentosenvioredlocal BETWEEN 0 AND " + (Sistema.c.getIntentosMaxEnvioImagen() - 1) +
				"   AND i.intentosenvio >= " + Sistema.c.getIntentosMaxEnvioImagen() +
				"\t  AND i.tipo IN (" + String.valueOf(1) + "," + String.valueOf(0) + "," + String.valueOf(2) + ")" +
				"   AND p.idparte > 0 ";

		if ( !Cadenas.EsNullOVacia(whr) )
			// Siendo "whr" sin el AND
			querysql += " AND (" + whr + ")";

		Cursor c = RealizaSelect(querysql);
		try {
			res = rellenaListaImagenes(c, true);
		} finally { c.close(); }

		return res;
	}

	/**
	 * Obtener todas las imagenes de un parte
	 * que sean de un tipo concreto
	 */
	static ArrayList<Imagen> ListadoImagenes(int ref_parte, int tipo) throws InterruptedException {
		ArrayList<Imagen> res = null;

		// Same contract as ListadoImagenes(int), narrowed to one tipo.
		String querysql = "SELECT id, ref_parte, tipo, nomimg, nomminimg, dni, nombre, origen_firma, comentarios, tipocli, enviado, " +
				"      ref_perjudicado, intentosenvio, intentosenvioredlocal, es_documento, tipo_doc, fecha " +
				"  FROM imagenes " +
				" WHERE 1 = 1 " +
				" AND ref_parte = " + String.valueOf(ref_parte) +
				" AND tipo = " + String.valueOf(tipo) +
				" ORDER BY id ASC";

		Cursor c = RealizaSelect(querysql);
		try {
			res = rellenaListaImagenes(c, false);
		} finally { c.close(); }

		return res;
	}

	/**
	 * Obtenemos una Imagen de la base de datos dado su ID.
	 * Devuelve null si no existe.
	 */
	static Imagen getIDImagen(int id) throws InterruptedException {
		Imagen aux = null;

		// This query does not select dni, nombre, origen_firma or es_documento, so the returned
		// Imagen keeps whatever the seven-argument constructor gives those fields.
		String querysql = "SELECT id, ref_parte, tipo, nomimg, nomminimg, ref_perjudicado, comentarios, tipocli, enviado, intentosenvio, " +
				"       intentosenvioredlocal, tipo_doc, fecha " +
				"  FROM imagenes " +
				" WHERE id = " + String.valueOf(id);
		Cursor c = RealizaSelect(querysql);
		try {
			if ( c.moveToFirst() ) {
				// ref_perjudicado starts as Integer.MIN_VALUE and comentarios as null; each is
				// replaced below only when its column is not NULL.
				aux = new Imagen(c.getInt(c.getColumnIndex("id")),
						c.getInt(c.getColumnIndex("ref_parte")),
						c.getInt(c.getColumnIndex("tipo")),
						c.getString(c.getColumnIndex("nomimg")),
						Integer.MIN_VALUE,
						c.getInt(c.getColumnIndex("tipocli")),
						null);
				aux.intentos = c.getInt(c.getColumnIndex("intentosenvio"));
				aux.intentos_redlocal = c.getInt(c.getColumnIndex("intentosenvioredlocal"));
				aux.setTipoDocumento(c.getInt(c.getColumnIndex("tipo_doc")));
				if ( !c.isNull(c.getColumnIndex("ref_perjudicado")) )
					aux.setIDPerjudicado(c.getInt(c.getColumnIndex("ref_perjudicado")));
				if ( !c.isNull(c.getColumnIndex("comentarios")) )
					aux.setComentarios(c.getString(c.getColumnIndex("comentarios")));
				// Only 0 counts as not sent; any other value reads as sent.
				if ( c.getInt(c.getColumnIndex("enviado")) == 0 )
					aux.setEnviado(false);
				else
					aux.setEnviado(true);
				if ( !c.isNull(c.getColumnIndex("nomminimg")) )
					aux.setNombreMinuatura(c.getString(c.getColumnIndex("nomminimg")));
				else
					// No hay nombre para la imagen en miniatura
					aux.setNombreMinuatura(null);
				// A NULL or empty fecha becomes a new zero date from Fecha.getNuevaFechaCero(), so
				// the creation date is never left null here.
				if ( !c.isNull(c.getColumnIndex("fecha")) ) {
					String fec = c.getString(c.getColumnIndex("fecha"));
					if ( !Cadenas.EsNullOVacia(fec) )
						aux.setFechaCreacion(Fecha.FormatoFechaToDate(fec));
					else
						// No hay
						aux.setFechaCreacion(Fecha.getNuevaFechaCero());
				} else
					// No hay
					aux.setFechaCreacion(Fecha.getNuevaFechaCero());
			}
		} finally { c.close(); }

		return aux;
	}

	/**
	 * Borra las imagenes que corresponda con la condicion dada
	 * @param whr Condicion proposicional sql
	 * @return El numero de imagenes borradas
	 */
	static int eliminarImagenes(String whr) throws InterruptedException {
		// A null or empty whr deletes every image row. This method does not touch the files named
		// in those rows.
		int res = RealizaDelete("imagenes", whr);

		return res;
	}
	
	/* *********************************************
       
        Bloque de Perjudicados
        
       ********************************************* */
	
	/**
	 * Inserta un perjudicado en la base de datos.
	 * Si es ok, el nuevo ID queda en "UltimoID".
	 */
	static boolean Insertar(Perjudicado perjudicado) throws InterruptedException {
		boolean res = false;

		ContentValues valores = new ContentValues();
		valores.put("nom", perjudicado.getNombre());
		valores.put("dir", perjudicado.getDireccion());
		valores.put("desc", perjudicado.getDescripcion());
		valores.put("tel1", perjudicado.getTelefono1());
		valores.put("tel2", perjudicado.getTelefono2());
		valores.put("tel3", perjudicado.getTelefono3());
		valores.put("ref_parte", perjudicado.ref_parte);

		// On success UltimoID holds the new perjudicado id; the perjudicado object itself is not
		// updated.
		int num = (int) RealizaInsert("perjudicados", valores);
		if ( num == -1 ) {
			// Error
			res = false;
		} else {
			UltimoID = num;
			res = true;
		}

		return res;
	}

	/**
	 * Obtener todos los perjudicados de un parte
	 */
	static ArrayList<Perjudicado> ListadoPerjudicados(int ref_parte) throws InterruptedException {
		ArrayList<Perjudicado> res = null;

		// Null when the parte has no perjudicados.
		String querysql = "SELECT id, nom, dir, desc, ref_parte, tel1, tel2, tel3 FROM perjudicados WHERE ref_parte = " + String.valueOf(ref_parte);
		Cursor c = RealizaSelect(querysql);
		try {
			if ( c.moveToFirst() ) {
				res = new ArrayList<Perjudicado>();
				do {
					Perjudicado paux = new Perjudicado(c.getInt(c.getColumnIndex("id")),
							c.getInt(c.getColumnIndex("ref_parte")),
							c.getString(c.getColumnIndex("nom")),
							c.getString(c.getColumnIndex("dir")),
							c.getString(c.getColumnIndex("desc")),
							c.getString(c.getColumnIndex("tel1")),
							c.getString(c.getColumnIndex("tel2")),
							c.getString(c.getColumnIndex("tel3")));
					res.add(paux);
				} while (c.moveToNext());
			}
		} finally { c.close(); }

		return res;
	}
	
	/* *********************************************
       
        Bloque de Partes
        
       ********************************************* */
	
	/**
	 * Eliminar parte
	 * NO BORRA SUS PERJUDICADOS,
	 * IMAGENES...
	 */
	static boolean Eliminar(Parte parte) throws InterruptedException {
		return RealizaDelete("partes", "id = " + String.valueOf(parte.ID)) > 0;
	}

	/* *********************************************
       
        Bloque de Preguntas de Gremio
        
       ********************************************* */
	
	/**
	 * Permite devolver un listado de preguntas 
	 * donde se especifica directamente la clausula
	 * where propiamente dicha, con posibilidad de
	 * ordenarlas mediante "ord", dejándolo nulo
	 * para no ordenar. No ponga la reserved word
	 * ORDER BY.
	 */
	static ArrayList<PreguntaGremio> listadoPreguntaGremio(String whr, String ord) throws InterruptedException {
		ArrayList<PreguntaGremio> res = null;

		// Null when nothing matches; each row goes through rellenarPreguntasGremio.
		String querysql = "SELECT id, ref_servicio, ref_gremio, ref_tiposiniestro, ref_pregunta " +
				"  FROM preguntas_gremio " +
				" WHERE 1 = 1 ";
		if ( !Cadenas.EsNullOVacia(whr) )
			querysql += " AND (" + whr + ")";
		if ( !Cadenas.EsNullOVacia(ord) )
			querysql += " ORDER BY " + ord;

		Cursor c = RealizaSelect(querysql);
		try {
			if ( c.moveToFirst() ) {
				res = new ArrayList<PreguntaGremio>();
				do {
					PreguntaGremio p = rellenarPreguntasGremio(c);
					res.add(p);
				} while (c.moveToNext());
			}
		} finally { c.close(); }

		return res;
	}
	
	/* *********************************************
       
        Bloque de Servicios Web
        
       ********************************************* */
	
	/**
	 *  @param args Cláusula where DML sqlite.
	 */
	static ArrayList<ServicioWeb> ListadoServiciosWeb(String args) throws Exception {
		ArrayList<ServicioWeb> listado = null;

		// Each service is rebuilt from 18 constructor arguments. The license state, active flag
		// and service version are then set through setters.
		String querysql = "SELECT id, host, usuario, password, ult_comp_licencia, estado_licencia, tipo_aplicacion, nombre_proveedor, nombre_usuario, version_baremo, intentos_licencia, " +
				"       activo, ref_parte_en_curso, ult_comp_conexion, en_linea, ult_comp_nom_servidor, modo_geolocalizacion, " +
				" \t\t hora_inicio_geloc, hora_fin_geloc, ult_env_posicion, desfase_horario, version_servicio, host_alternativo " +
				"  FROM serviciosweb " +
				" WHERE 1 = 1";
		// Unlike getIDServicioWeb, args is added without parentheses; by SQL precedence, "a OR b"
		// becomes "1 = 1 AND a OR b". A null or "" args adds nothing, and null is returned when no
		// service matches.
		if ( args != null && !"".equals(args) ) {
			querysql +=" AND " + args;
		}
		Cursor c = RealizaSelect(querysql);
		try {
			if ( c.moveToFirst() ) {
				listado = new ArrayList<ServicioWeb>();
				do {
					ServicioWeb s = new ServicioWeb(c.getInt(c.getColumnIndex("id")),
							c.getString(c.getColumnIndex("host")),
							c.getString(c.getColumnIndex("usuario")),
							c.getString(c.getColumnIndex("password")),
							c.getInt(c.getColumnIndex("tipo_aplicacion")),
							c.getString(c.getColumnIndex("nombre_proveedor")),
							c.getString(c.getColumnIndex("nombre_usuario")),
							c.getInt(c.getColumnIndex("version_baremo")),
							c.getInt(c.getColumnIndex("ref_parte_en_curso")),
							c.getString(c.getColumnIndex("ult_comp_conexion")),
							c.getInt(c.getColumnIndex("en_linea")),
							c.getString(c.getColumnIndex("ult_comp_nom_servidor")),
							c.getInt(c.getColumnIndex("modo_geolocalizacion")),
							Fecha.FormatoHoraToDate(c.getString(c.getColumnIndex("hora_inicio_geloc"))),
							Fecha.FormatoHoraToDate(c.getString(c.getColumnIndex("hora_fin_geloc"))),
							Fecha.FormatoFechaToDate(c.getString(c.getColumnIndex("ult_env_posicion"))),
							c.getInt(c.getColumnIndex("desfase_horario")),
							c.getString(c.getColumnIndex("host_alternativo")));
					listado.add(s);

					// Parte del bloque de licencias
					Date fec = Fecha.FormatoFechaToDate(c.getString(c.getColumnIndex("ult_comp_licencia")));
					// ult_comp_licencia is parsed with FormatoFechaToDate, while the geolocation
					// hours above use FormatoHoraToDate.
					int estado = c.getInt(c.getColumnIndex("estado_licencia"));
					int num_int = c.getInt(c.getColumnIndex("intentos_licencia"));
					s.setEstadoLicencia(estado);
					s.setUltimaComprobacionLicencia(fec);
					s.setNumeroDeIntentosDeValidar(num_int);
					
					// Only 1 means active; 0 or any other stored value reads as inactive.
					s.setActivo(c.getInt(c.getColumnIndex("activo")) == 1);

					// versión del servicio web
					s.setVersionServicio(c.getInt(c.getColumnIndex("version_servicio")));
				} while (c.moveToNext());
			}
		} finally { c.close(); }

		return listado;
	}
	
	/**
	 *  @param args Cláusula where DML sqlite.
	 */
	static ServicioWeb getIDServicioWeb(Integer _id, String args) throws Exception {
		ServicioWeb s = null;

		// _id is concatenated as is, so a null _id gives "id = null", which matches no row, and
		// the method returns null.
		String querysql = "SELECT id, host, usuario, password, ult_comp_licencia, estado_licencia, tipo_aplicacion, nombre_proveedor, nombre_usuario, version_baremo, intentos_licencia, " +
				"       activo, ref_parte_en_curso, ult_comp_conexion, en_linea, ult_comp_nom_servidor, modo_geolocalizacion," +
				" \t\t hora_inicio_geloc, hora_fin_geloc, ult_env_posicion, desfase_horario, version_servicio, host_alternativo" +
				" FROM serviciosweb" +
				" WHERE id = " + _id;
		if ( args != null && !"".equals(args) ) {
			querysql += " AND (" + args + ")";
		}
		Cursor c = RealizaSelect(querysql);
		try {
			if ( c.moveToFirst() ) {
				s = new ServicioWeb(c.getInt(c.getColumnIndex("id")),
						c.getString(c.getColumnIndex("host")),
						c.getString(c.getColumnIndex("usuario")),
						c.getString(c.getColumnIndex("password")),
						c.getInt(c.getColumnIndex("tipo_aplicacion")),
						c.getString(c.getColumnIndex("nombre_proveedor")),
						c.getString(c.getColumnIndex("nombre_usuario")),
						c.getInt(c.getColumnIndex("version_baremo")),
						c.getInt(c.getColumnIndex("ref_parte_en_curso")),
						c.getString(c.getColumnIndex("ult_comp_conexion")),
						c.getInt(c.getColumnIndex("en_linea")),
						c.getString(c.getColumnIndex("ult_comp_nom_servidor")),
						c.getInt(c.getColumnIndex("modo_geolocalizacion")),
						Fecha.FormatoHoraToDate(c.getString(c.getColumnIndex("hora_inicio_geloc"))),
						Fecha.FormatoHoraToDate(c.getString(c.getColumnIndex("hora_fin_geloc"))),
						Fecha.FormatoFechaToDate(c.getString(c.getColumnIndex("ult_env_posicion"))),
						c.getInt(c.getColumnIndex("desfase_horario")),
						c.getString(c.getColumnIndex("host_alternativo")));

				// Parte del bloque de licencias
				Date fec = Fecha.FormatoFechaToDate(c.getString(c.getColumnIndex("ult_comp_licencia")));
				int estado = c.getInt(c.getColumnIndex("estado_licencia"));
				int num_int = c.getInt(c.getColumnIndex("intentos_licencia"));
				s.setEstadoLicencia(estado);
				s.setUltimaComprobacionLicencia(fec);
				s.setNumeroDeIntentosDeValidar(num_int);

				s.setActivo(c.getInt(c.getColumnIndex("activo")) == 1);

				// versión del servicio web
				s.setVersionServicio(c.getInt(c.getColumnIndex("version_servicio")));
			}
		} finally { c.close(); }

		return s;
	}

// Partes
	static Parte getPartePorId(int aID) throws InterruptedException {
		String sql = 
				"SELECT id, idparte, fec_cita, fec_ini, fec_fin, nom, dir, desc_long, prov, pob, cp, dni, com, pol, estado, tipoinmueble,"
						+ "          resolucion_long, naviso, nsiniestro, tresolucion, ref_gremio, ref_servicio, proveedor, visualizado, num_fotos,"
						+ "        num_dibujos, num_firma, nom_gremio, lista_tel_formateada, fase, num_firma_empleado, nomtramit, fec_cierre,"
						+ "     \t\tref_accion, ref_protocolo_companyia, enviado_hito, fec_cita_fin, mostrar_fecha_cita_fin, pendiente_long,"
						+ "       \t\tmensaje_no_leido, fec_inicio_asignada, ref_operario_asignado, es_operario_titular, nom_operario_titular,"
						+ "       \t\tfec_siguiente_alarma, alarma_activa, alarma_estado, tiene_parte_guiado, flag_hito_intento_primer_contacto,"
						+ "     \t\tflag_hito_primer_contacto, flag_hito_inicio_reparacion, flag_hito_fin_reparacion,"
						+ "                              \t\tref_companyia, ref_subcompanyia, ref_administrador, ref_reparador, email, motivo, tipo,"
						+ "                        \t\tfecha_proxima_cita, fecha_fin_proxima_cita, ref_emp, idcomunicado"
				+ "   FROM partes                                                                                                          WHERE 1 = 1 ";

		// Returns null when no parte has that internal id.
		sql = sql + " AND id = " + String.valueOf(aID);

		Cursor c = RealizaSelect(sql);
		Parte p;
		try {
			if (c.moveToFirst()) {
				p = rellenarParte(null, c);
			} else {
				p = null;
			}
		} finally {
			c.close();
		}
		return p;
	}

	static int getIdParte(String aCondicion, String aOrden) throws InterruptedException {
		// Returns the first id in aOrden order, or Integer.MIN_VALUE when nothing matches; without
		// aOrden, the row is whichever SQLite returns first.
		String sql = "SELECT id FROM partes WHERE 1 = 1";
		if (!Cadenas.EsNullOVacia(aCondicion)) {
			sql = sql + " AND (" + aCondicion + ")";
		}
		if (!Cadenas.EsNullOVacia(aOrden)) {
			sql = sql + " ORDER BY " + aOrden;
		}

		Cursor c = RealizaSelect(sql);
		int resultado;
		try {
			if (c.moveToFirst()) {
				resultado = c.getInt(c.getColumnIndex("id"));
			} else {
				resultado = Integer.MIN_VALUE;
			}
		} finally {
			c.close();
		}
		return resultado;
	}

	static boolean Modificar(ServicioWeb s) throws InterruptedException {
			// ult_env_posicion and desfase_horario are not written, so they keep their stored
			// values; every other column is rewritten from s. Dates are stored as text through
			// Fecha.DateToFormatoFecha, and the geolocation hours through DateToFormatoHora.
			ContentValues valores = new ContentValues();
			valores.put("host", s.getHost());
			valores.put("host_alternativo", s.getHostAlternativo());
			valores.put("usuario", s .getUser());
			valores.put("password", s .getPassword());
			valores.put("ult_comp_licencia", Fecha.DateToFormatoFecha(s .getUltimaComprobacionLicencia()));
			valores.put("ult_comp_conexion", Fecha.DateToFormatoFecha(s .getUltimaConexionEstablecida()));
			valores.put("ult_comp_nom_servidor", Fecha.DateToFormatoFecha(s .getUltimaComprobacionNombreServidor()));
			valores.put("en_linea", s .getEnLineaInt());
			valores.put("estado_licencia", s .getEstadoLicencia());
			valores.put("tipo_aplicacion", s .getTipoAplicacion());
			valores.put("nombre_proveedor", s .getNombreProveedor());
			valores.put("nombre_usuario", s .getNombreUsuario());
			valores.put("version_baremo", s .getVersionBaremo());
			valores.put("intentos_licencia", s .getNumeroDeIntentosDeValidar());
			valores.put("ref_parte_en_curso", s .getRefParteEnCurso());
			valores.put("modo_geolocalizacion", s .getModoGeolocalizacion());
			valores.put("hora_inicio_geloc", Fecha.DateToFormatoHora(s .getInicioGeolozacion()));
			valores.put("hora_fin_geloc", Fecha.DateToFormatoHora(s .getFinGeolozacion()));
			valores.put("version_servicio", s .getVersionServicio());
			if (s .getActivo()) {
				valores.put("activo", Integer.valueOf(1));
			}else {
				valores.put("activo", Integer.valueOf(0));
			}

			// Returns false when no row has id s.getID().
			int resultado = (int) RealizaUpdate("serviciosweb", valores, "id = " + String.valueOf(s.getID()));

			if (resultado <= 0) {
				return false;
			}
			return true;

	}

	static boolean Insertar(ServicioWeb s) throws InterruptedException {

		ContentValues valores = new ContentValues();

		valores.put("host", s.getHost());
		valores.put("host_alternativo", s.getHostAlternativo());
		valores.put("usuario", s .getUser());
		valores.put("password", s .getPassword());
		valores.put("ult_comp_licencia", Fecha.DateToFormatoFecha(s .getUltimaComprobacionLicencia()));
		valores.put("ult_comp_conexion", Fecha.DateToFormatoFecha(s .getUltimaConexionEstablecida()));
		valores.put("ult_comp_nom_servidor", Fecha.DateToFormatoFecha(s .getUltimaComprobacionNombreServidor()));
		valores.put("en_linea", s .getEnLineaInt());
		valores.put("estado_licencia", s .getEstadoLicencia());
		valores.put("tipo_aplicacion", s .getTipoAplicacion());
		valores.put("nombre_proveedor", s .getNombreProveedor());
		valores.put("nombre_usuario", s .getNombreUsuario());
		valores.put("version_baremo", s .getVersionBaremo());
		valores.put("intentos_licencia", s .getNumeroDeIntentosDeValidar());
		valores.put("ref_parte_en_curso", s .getRefParteEnCurso());
		valores.put("modo_geolocalizacion", s .getModoGeolocalizacion());
		valores.put("hora_inicio_geloc", Fecha.DateToFormatoHora(s .getInicioGeolozacion()));
		valores.put("hora_fin_geloc", Fecha.DateToFormatoHora(s .getFinGeolozacion()));
		valores.put("version_servicio", s .getVersionServicio());
		if (s .getActivo()) {
			valores.put("activo", Integer.valueOf(1));
		}else {
			valores.put("activo", Integer.valueOf(0));
		}

		// ult_env_posicion and desfase_horario take their column defaults, '' and 0.
		int resultado = (int) RealizaInsert("serviciosweb", valores);
		// UltimoID receives the result unconditionally, -1 included; validaPartesSinServicio and
		// Actualiza1_0a1_6 read it from here.
		UltimoID = resultado;

		if (resultado <= 0) {
			return false;
		}
		return true;
	}

	static int getNumeroPartesAsociados(ServicioWeb s) throws InterruptedException {
		int resultado = 0;

		// Counts the partes that point at this service; Eliminar(ServicioWeb) does not touch them.
		String sql = "SELECT count(*) AS num FROM partes"
				+ " WHERE ref_servicio = " + String.valueOf(s.getID());


		Cursor c = RealizaSelect(sql);

		try {
			if (c.moveToFirst()) {
				resultado = c.getInt(c.getColumnIndex("num"));
			}
		} finally {
			c.close();
		}

		return resultado;
	}

	static boolean Eliminar(ServicioWeb s) throws InterruptedException {
		// Returns true only when exactly one row was removed.
		int resultado = RealizaDelete("serviciosweb", "id = " + String.valueOf(s.getID()));
		if (resultado == 1) {
			return true;
		}
		return false;
	}

	private static Alarma rellenarAlarma(Cursor c) {
		// Expects the column set of the ListadoAlarmas query, including dir from the joined partes
		// row.
		Alarma a = new Alarma(
						c.getInt(c.getColumnIndex("id")),
						c.getInt(c.getColumnIndex("ref_parte")),
						c.getInt(c.getColumnIndex("ref_servicio")),
						c.getInt(c.getColumnIndex("id_parte")),
						Fecha.FormatoFechaToDate(c.getString(c.getColumnIndex("fecha"))),
						c.getString(c.getColumnIndex("mensaje")),
						c.getInt(c.getColumnIndex("activa")),
						Fecha.FormatoFechaToDate(c.getString(c.getColumnIndex("aviso"))),
						c.getString(c.getColumnIndex("dir")),
						c.getInt(c.getColumnIndex("activo_aviso")),
						c.getInt(c.getColumnIndex("vista_recepcion")),
						c.getInt(c.getColumnIndex("estado"))
				);
		return a;
	}

	static boolean eliminar(Alarma a) throws InterruptedException {
		// Returns true only when exactly one row was removed.
		int resultado = RealizaDelete("alarmas", "id = " + String.valueOf(a.getID()));
		if (resultado == 1) {
			return true;
		}
		return false;
	}


	static ArrayList<Telefono> ListadoTelefonos(int ref_parte) throws InterruptedException {
		Telefono aux;
		String sql = "SELECT ref_parte, numero, tipo FROM telefonos WHERE ref_parte = " + String.valueOf(ref_parte);
		Cursor c = RealizaSelect(sql);
		
		try {
			// Null when the parte has no phones.
			if (!c.moveToFirst()) {
				return null;
			}
			ArrayList<Telefono> list = new ArrayList<>();
			do{
				aux = new Telefono(
					c.getString(c.getColumnIndex("numero")),
					c.getInt(c.getColumnIndex("tipo")),
					c.getInt(c.getColumnIndex("tipo"))
				);
				list.add(aux);
			} while (c.moveToNext());
			return list;
		} finally {
			c.close();
		}
	}

	static ArrayList<Empresa> getListadoEmpresa(String aWhereFrom, String aOrderBy) throws InterruptedException {
		// rellenaListadoEmpresa returns null when no row matches.
		String sql = GeneradorSQL.getWhereOrderString("SELECT id, nombre, ref_servicio FROM empresas WHERE 1 = 1 ", aWhereFrom, aOrderBy);
		Cursor c = RealizaSelect(sql);
		ArrayList<Empresa> resultado ;
		try {
			resultado = rellenaListadoEmpresa(c);
		} finally {
			c.close();
		}
		return resultado;
	}



// Parámetros
	static ArrayList<Integer> ListadoParametros(int ref_servicio, String aFilter) throws InterruptedException {
		// Values are parsed with Integer.valueOf, so a non-numeric valor throws
		// NumberFormatException; null when nothing matches.
		String sql = "SELECT nombre, valor FROM parametros WHERE 1 = 1 AND ref_servicio = " + String.valueOf(ref_servicio);
		if (!Cadenas.EsNullOVacia(aFilter)) {
			sql = sql + " AND (" + aFilter + ")";
		}
		Cursor c = RealizaSelect(sql);
		
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ArrayList<Integer> list = new ArrayList<>();
			do{
				list.add(Integer.valueOf(c.getString(c.getColumnIndex("valor"))));
			} while (c.moveToNext());
			return list;

		} finally {
			c.close();
		}
	}

	static String getParametroValor(int ref_servicio, String aParam) throws InterruptedException {
		// ref_servicio is compared with a quoted literal, and the column's INTEGER affinity makes
		// SQLite convert '5' to 5 before comparing, so it matches like a number. Returns "" when
		// the parameter is absent, and the first row when several share the name.
		String sql = "SELECT nombre, valor FROM parametros WHERE ref_servicio = '" + String.valueOf(ref_servicio) + "' AND nombre = '" + aParam +"'";
		
		Cursor c = RealizaSelect(sql);
		try {
			if (!c.moveToFirst()) {
				return "";
			}

			return c.getString(c.getColumnIndex("valor"));
		} finally {
			c.close();
		}
	}

	static void setParametroValor(int añ_servicio, String aParam, String aName) throws InterruptedException {
		ContentValues arg = new ContentValues();
		arg.put("valor", aName);
		arg.put("ref_servicio", añ_servicio);
		
		// Update-or-insert keyed on nombre and ref_servicio, with the text from aName stored as
		// valor. Example: the first call for a name inserts a row, and later calls rewrite valor.
		// If the name already holds several rows, they all receive the same valor.
		long resultado = RealizaUpdate("parametros", arg,
				"nombre = '" + aParam + "' AND ref_servicio = '" + String.valueOf(añ_servicio) + "'" );

		// No existing row was updated: create the parameter
		if (resultado == 0) {
			// nombre is added only here, because the update above uses it only in the condition.
			arg.put("nombre", aParam);
			RealizaInsert("parametros", arg);
		}
	}

	static ArrayList<String> getParametroListaValor(int añ_servicio, String nombre) throws InterruptedException {
		// Reads every row stored under one name, the multi-value form written by
		// InsertarParametroListaValor; null when there is none.
		String sql = "SELECT nombre, valor, ref_servicio FROM parametros "
				+ "WHERE ref_servicio = " + String.valueOf(añ_servicio) + " AND nombre = '" + nombre +"';";
		Cursor c = RealizaSelect(sql);
		
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ArrayList<String> list = new ArrayList<>();
			do{
				list.add(c.getString(c.getColumnIndex("valor")));
			} while (c.moveToNext());
			return list;
		}finally {
			c.close();
		}
	}

	static void InsertarParametroListaValor(int añ_servicio, int aParam, String aName) throws InterruptedException {
		// Appends a row on every call without checking for an existing one, so one name can
		// collect several values; BorrarParametroLista removes them all.
		ContentValues arg = new ContentValues();
		arg.put("valor", String.valueOf(aParam));
		arg.put("nombre", aName);
		arg.put("ref_servicio", añ_servicio);
		RealizaInsert("parametros", arg);
	}

	static boolean BorrarParametroLista(int añ_servicio,  String aNombre) throws InterruptedException {
		// Deletes every row with that name within the service; returns false when there was none.
		int resultado = RealizaDelete("parametros", "nombre = '" + aNombre + "' AND ref_servicio = " + String.valueOf(añ_servicio));
		return resultado > 0;
	}


// Preguntas del parte guiado
	static PreguntaGremio getPreguntasGremio(String whereCondition, String orderBy) throws InterruptedException {
		// Only the first row is mapped; null when nothing matches.
		String sql =
				"SELECT id, ref_servicio, ref_gremio, ref_tiposiniestro, ref_pregunta"                       +
						"   FROM preguntas_gremio "                                              +
						" WHERE 1 = 1 ";

		if (! Cadenas.EsNullOVacia(whereCondition)) {
			sql = sql + " AND (" + whereCondition + ")";
		}

		if (! Cadenas.EsNullOVacia(orderBy)) {
			sql = sql + " ORDER BY " + orderBy;
		}

		Cursor c = RealizaSelect(sql);
		PreguntaGremio pg;
		try {
			if (c.moveToFirst()) {
				pg = rellenarPreguntasGremio(c);
			} else {
				pg = null;
			}
		} finally {
			c.close();
		}
		return pg;
	}


	static PreguntaCabecera getPreguntas(String whereCondition, String orderBy) throws InterruptedException {
		// Maps the first matching header through rellenarPreguntaCabecera; null when there is
		// none.
		String sql = GeneradorSQL.getWhereOrderString(
				"SELECT id, ref_servicio, ref_gremio, ref_tiposiniestro, version"              +
				"   FROM preguntas "                                                            +
				" WHERE 1 = 1 " , whereCondition, orderBy);

		Cursor c = RealizaSelect(sql);
		PreguntaCabecera pc;
		try {
			if (c.moveToFirst()) {
				pc = rellenarPreguntaCabecera(c);
			} else {
				pc = null;
			}
		} finally {
			c.close();
		}
		return pc;
	}

	static PreguntaCabecera getPreguntas(int ref_gremio, int ref_tiposin, int ref_servicio) throws InterruptedException {
		// Builds the filter text for the overload above. A ref_tiposin of Integer.MIN_VALUE drops
		// the claim-type condition, and "id DESC" makes the highest id win. Example: ref_gremio 4,
		// ref_tiposin MIN_VALUE and ref_servicio 2 give "ref_servicio = 2 AND ref_gremio = 4" and
		// the newest header of that gremio.
		String sql = "     ref_servicio = " + String.valueOf(ref_servicio) + " AND ref_gremio = " + String.valueOf(ref_gremio);
		if (ref_tiposin != Integer.MIN_VALUE ) {
			sql = sql + " AND ref_tiposiniestro = " + String.valueOf(ref_tiposin);
		}

		PreguntaCabecera pc = getPreguntas(sql, "id DESC");
		return pc;
	}


	static ArrayList<PreguntaNodo> getPreguntaNodos(int ref_cabecera, int ref_servicio) throws InterruptedException {
		// Sorted by ref_padre and then orden, so the children of one parent come out together in
		// orden sequence; null when the header has no nodes.
		String sql =
				"SELECT id, ref_servicio, texto, ref_tipo, ref_padre, ref_cabecera, orden, titulo, destino, ref_nodo_selectivo," +
				"        es_final_resolucion, es_nodo_opcional, es_nodo_sin_confirmar, id_destino" +
				"   FROM preguntas_arbol "                                                           +
				" WHERE 1 = 1 " +
				"\tAND ref_cabecera = " + String.valueOf(ref_cabecera) +
				"\tAND ref_servicio = " + String.valueOf(ref_servicio) +
				" ORDER BY ref_padre, orden ASC";

		Cursor c = RealizaSelect(sql);
		ArrayList<PreguntaNodo> res ;
		try {
			res = rellenaListaPreguntaNodo(c);
		} finally {
			c.close();
		}
		return res;
	}


	static int getVersionMaximaPregunta(String whr) throws InterruptedException {
		// max() over no matching rows still returns one row holding NULL, so the Integer.MIN_VALUE
		// starting value is replaced by whatever getInt returns for that NULL.
		int res = Integer.MIN_VALUE;
		String sql =
				"SELECT max(version) AS maxver " +
				" FROM preguntas " +
				" WHERE 1 = 1 ";
		Cursor c = RealizaSelect(GeneradorSQL.getWhereOrderString(sql, whr, null));
		try {
			if (c.moveToFirst()) {
				res = c.getInt(c.getColumnIndex("maxver"));
			}
		} finally {
			c.close();
		}
		return res;
	}

	static int getVersionMaximoNodoSelectivo(String whr) throws InterruptedException {
		// Same maximum-version lookup, for nodo_selectivo.
		int res = Integer.MIN_VALUE;
		String sql =
				"SELECT max(version) AS maxver " +
				" FROM nodo_selectivo " +
				" WHERE 1 = 1 ";
		Cursor c = RealizaSelect(GeneradorSQL.getWhereOrderString(sql, whr, null));
		try {
			if (c.moveToFirst()) {
				res = c.getInt(c.getColumnIndex("maxver"));
			}
		} finally {
			c.close();
		}
			return res;
	}

	static boolean existeParteGuiado(int ref_servicio, int id_gremio) throws InterruptedException {
		boolean res = false;
		String sql= 
				"SELECT count(*) AS num " +
				" FROM preguntas" +
				" WHERE ref_servicio = "+ String.valueOf(ref_servicio) + " " +
				" AND ref_gremio = " + String.valueOf(id_gremio);
		
		Cursor c = RealizaSelect(sql);
		try {
			// moveToNext on a fresh cursor lands on the first row, which is the single row
			// count(*) produces.
			if (c.moveToNext()) {
				if (c.getInt(c.getColumnIndex("num")) > 0) {
					res = true;
				} else {
					res = false;
				}
			}
		} finally {
			c.close();
		}
		return res;
	}

	static boolean vaciarResolucionesTemporales() throws InterruptedException {
		boolean res;
		// Lines are deleted only when the header delete removed something, so if there are no
		// headers the lines table is not cleared. Returns true only when both deletes removed
		// rows.
		if (RealizaDeleteComu("resoluciones_tmp", "") > 0) {
			res = true;
		} else {
			res = false;
		}

		if (res) {
			if (RealizaDeleteComu("resoluciones_tmp_lineas", "") > 0) {
				res = true;
			} else {
				res = false;
			}
		}
		return res;
	}

	private static Mensaje rellenarMensaje(Cursor c) {
		Mensaje m;

		if (c != null) {
			String aux_dirpoliza;
			String aux_numexp;
			// A NULL direccion_poliza or num_expediente becomes "". A null cursor yields a Mensaje
			// from the no-argument constructor.
			if (!c.isNull(c.getColumnIndex("direccion_poliza"))) {
				aux_dirpoliza = c.getString(c.getColumnIndex("direccion_poliza"));
			} else {
				aux_dirpoliza = "";
			}

			if (!c.isNull(c.getColumnIndex("num_expediente"))) {
				aux_numexp = c.getString(c.getColumnIndex("num_expediente"));
			} else {
				aux_numexp = "";
			}

			m = new Mensaje (
					c.getInt(c.getColumnIndex("id")),
					c.getInt(c.getColumnIndex("ref_parte")),
					c.getInt(c.getColumnIndex("id_parte")),
					c.getString(c.getColumnIndex("texto")),
					c.getInt(c.getColumnIndex("ref_servicio")),
					c.getInt(c.getColumnIndex("leido")),
					c.getInt(c.getColumnIndex("direccion")),
					aux_dirpoliza,
					aux_numexp
			);
		} else {
			m = new Mensaje();
		}
		return m;
	}

	//--------- Funciones locales privadas para rellena datos.
	//-------------- Parte.
	private static Parte rellenarParte(Parte oParte,Cursor cursorParte) {
		// Asigna los valores del cursor en la clase Parte.
		if(oParte==null)
			oParte=new Parte();
		// Fills oParte, which is created when null, from the cursor's current row; with a null
		// cursor the object is returned as constructed. Most text columns that may be NULL become
		// "", and a few become null or the defaults noted below.
		if(cursorParte!=null) {
			// Control de los campos que se pueden recibir null. Pasa el .null . a vacío ""
			String resolucion_long = (!cursorParte.isNull(cursorParte.getColumnIndex("resolucion_long"))) ? cursorParte.getString(cursorParte.getColumnIndex("resolucion_long")) : "";
			String descripcion = (!cursorParte.isNull(cursorParte.getColumnIndex("desc_long"))) ? cursorParte.getString(cursorParte.getColumnIndex("desc_long")) : "";
			String motivo = (!cursorParte.isNull(cursorParte.getColumnIndex("motivo"))) ? cursorParte.getString(cursorParte.getColumnIndex("motivo")) : "";
			oParte.ID=cursorParte.getInt(cursorParte.getColumnIndex("id"));
			oParte.IDParte=cursorParte.getInt(cursorParte.getColumnIndex("idparte"));
			oParte.setFecha(Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fec_cita"))));	 
			oParte.setNombre(cursorParte.getString(cursorParte.getColumnIndex("nom")));
			oParte.setDireccion(cursorParte.getString(cursorParte.getColumnIndex("dir")));
			oParte.setDescripcion(descripcion);
			oParte.setProvincia(cursorParte.getString(cursorParte.getColumnIndex("prov")));
			oParte.setPoblacion(cursorParte.getString(cursorParte.getColumnIndex("pob")));				
			oParte.setCodigoPostal(cursorParte.getString(cursorParte.getColumnIndex("cp")));
			oParte.setDNI(cursorParte.getString(cursorParte.getColumnIndex("dni")));
			oParte.setPololiza(cursorParte.getString(cursorParte.getColumnIndex("pol")));
			oParte.setEstado(cursorParte.getInt(cursorParte.getColumnIndex("estado")));
			oParte.setTipoInmueble(cursorParte.getInt(cursorParte.getColumnIndex("tipoinmueble")));
			oParte.setTipoResolucion(cursorParte.getInt(cursorParte.getColumnIndex("tresolucion")));
			oParte.setResolucion(resolucion_long);
			oParte.setNumSiniestro(cursorParte.getString(cursorParte.getColumnIndex("nsiniestro")));
			oParte.setNumAviso(cursorParte.getString(cursorParte.getColumnIndex("naviso")));
			oParte.setFechaInicio(Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fec_ini"))));
			oParte.setFechaFin(Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fec_fin"))));
			oParte.setCompania(cursorParte.getString(cursorParte.getColumnIndex("com")));
			oParte.setMostrarFechaCitaFinInt(cursorParte.getInt(cursorParte.getColumnIndex("mostrar_fecha_cita_fin")));
			oParte.setTipoAccion(cursorParte.getInt(cursorParte.getColumnIndex("ref_accion")));
			oParte.setProtocoloCompanyia(cursorParte.getInt(cursorParte.getColumnIndex("ref_protocolo_companyia")));
			// Only the stored value 1 sets the flag; any other value means false.
			oParte.setEnviadoTodosLosHitos(cursorParte.getInt(cursorParte.getColumnIndex("enviado_hito"))==1?true:false);
			oParte.setFechaInicioAsignada(cursorParte.getInt(cursorParte.getColumnIndex("fec_inicio_asignada")));
			oParte.setRefOperarioAsignado(cursorParte.getInt(cursorParte.getColumnIndex("ref_operario_asignado")));
			oParte.setEsOperarioTitular(cursorParte.getInt(cursorParte.getColumnIndex("es_operario_titular")));
			oParte.setTieneParteGuiado(cursorParte.getInt(cursorParte.getColumnIndex("tiene_parte_guiado")));
			oParte.setMotivo(motivo);
			oParte.setIdComunicado(cursorParte.getInt(cursorParte.getColumnIndex("idcomunicado")));
			
			oParte.setNombreOperarioTitular((!cursorParte.isNull(cursorParte.getColumnIndex("nom_operario_titular"))) ? cursorParte.getString(cursorParte.getColumnIndex("nom_operario_titular")) : "");
			// A NULL gremio becomes Integer.MIN_VALUE.
			oParte.ref_gremio = (!cursorParte.isNull(cursorParte.getColumnIndex("ref_gremio"))) ? cursorParte.getInt(cursorParte.getColumnIndex("ref_gremio")) : Integer.MIN_VALUE;
			
			oParte.setIdServicioWeb(cursorParte.getInt(cursorParte.getColumnIndex("ref_servicio")));
			oParte.setNombreProveedor((!cursorParte.isNull(cursorParte.getColumnIndex("proveedor"))) ? cursorParte.getString(cursorParte.getColumnIndex("proveedor")) : "");
			// Only 1 counts as viewed.
			oParte.setVisualizado(cursorParte.getInt(cursorParte.getColumnIndex("visualizado")) !=1 ? false:true);

			//Rellena el numero de fotografias.
			oParte.setNumeroFotografias((!cursorParte.isNull(cursorParte.getColumnIndex("num_fotos"))) ? cursorParte.getInt(cursorParte.getColumnIndex("num_fotos")) : -1);
			// NULL media counters read as -1, the column default.
			oParte.setNumeroDibujos(!cursorParte.isNull(cursorParte.getColumnIndex("num_dibujos")) ? cursorParte.getInt(cursorParte.getColumnIndex("num_dibujos")) : -1);
			oParte.setNumeroFirmas(!cursorParte.isNull(cursorParte.getColumnIndex("num_firma")) ? cursorParte.getInt(cursorParte.getColumnIndex("num_firma")) : -1);
			oParte.setNumeroFirmasEmpleado(!cursorParte.isNull(cursorParte.getColumnIndex("num_firma_empleado")) ? cursorParte.getInt(cursorParte.getColumnIndex("num_firma_empleado")) : -1);
			
			// Nombre del gremio del parte, nombre de la fase y listado de telefonos concatenados.
			oParte.setNombreGremio((!cursorParte.isNull(cursorParte.getColumnIndex("nom_gremio"))) ? cursorParte.getString(cursorParte.getColumnIndex("nom_gremio")) : "");
			oParte.setFase((!cursorParte.isNull(cursorParte.getColumnIndex("fase"))) ? cursorParte.getString(cursorParte.getColumnIndex("fase")) : "");
			oParte.setTelefonosFormateados((!cursorParte.isNull(cursorParte.getColumnIndex("lista_tel_formateada"))) ? cursorParte.getString(cursorParte.getColumnIndex("lista_tel_formateada")) : "");
			// Unlike the other text fields, a NULL tramitador name and a NULL closing date stay
			// null.
			oParte.setNombreTramitador((!cursorParte.isNull(cursorParte.getColumnIndex("nomtramit"))) ? cursorParte.getString(cursorParte.getColumnIndex("nomtramit")) : null);
			oParte.setFechaCierre((!cursorParte.isNull(cursorParte.getColumnIndex("fec_cierre"))) ? Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fec_cierre"))) : null);
			
			// La clase parte contiene los pendientes.
			// Fecha de la siguiente alarma.
			// Si no tiene fecha fin toma la de cita.
			String fecha_aux = cursorParte.getString(cursorParte.getColumnIndex("fec_cita_fin"));
			// An empty or NULL fec_cita_fin is replaced by a clone of what getFechaCita() returns
			// at this point, so this step depends on the cita date having been applied earlier in
			// the method.
			if(Cadenas.EsNullOVacia(fecha_aux))
				oParte.setFechaCitaFin( (Date) oParte.getFechaCita().clone());
			else
				oParte.setFechaCitaFin(Fecha.FormatoFechaToDate(fecha_aux));
			
			oParte.setTrabajosPendientes((!cursorParte.isNull(cursorParte.getColumnIndex("pendiente_long"))) ? cursorParte.getString(cursorParte.getColumnIndex("pendiente_long")) : "");
			
			// A NULL next-alarm date becomes a clone of Fecha.FechaCero, so the shared constant
			// itself is not handed to the Parte.
			oParte.setFechaSiguienteAlarma((!cursorParte.isNull(cursorParte.getColumnIndex("fec_siguiente_alarma"))) ? Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fec_siguiente_alarma"))) : Fecha.clonar(Fecha.FechaCero));
			
			// Email del perjudicado.
			oParte.setEmail((!cursorParte.isNull(cursorParte.getColumnIndex("email"))) ? cursorParte.getString(cursorParte.getColumnIndex("email")) : "");
			
			// dni was already set from the raw column above. This second assignment is the one
			// that counts, and it turns NULL into "".
			oParte.setDNI((!cursorParte.isNull(cursorParte.getColumnIndex("dni"))) ? cursorParte.getString(cursorParte.getColumnIndex("dni")) : "");
			
			oParte.setTipo(cursorParte.getInt(cursorParte.getColumnIndex("tipo")));
			
			// Alarma activa y estado de la alarma.
			oParte.setAlarmaActiva(cursorParte.getInt(cursorParte.getColumnIndex("alarma_activa")));
			oParte.setEstadoAlarma(cursorParte.getInt(cursorParte.getColumnIndex("alarma_estado")));
			// Comprueba si un parte ha recibido un aviso.
			oParte.setAvisoNoLeido(cursorParte.getInt(cursorParte.getColumnIndex("mensaje_no_leido")));
			
			// Control de hitos. 
			oParte.setEnviadoIntentoPrimerContactoInt(cursorParte.getInt(cursorParte.getColumnIndex("flag_hito_intento_primer_contacto")));
			oParte.setEnviadoPrimerContactoInt(cursorParte.getInt(cursorParte.getColumnIndex("flag_hito_primer_contacto")));
			oParte.setEnviadoInicioReparacionInt(cursorParte.getInt(cursorParte.getColumnIndex("flag_hito_inicio_reparacion")));
			oParte.setEnviadoFinReparacionInt(cursorParte.getInt(cursorParte.getColumnIndex("flag_hito_fin_reparacion")));
			
			oParte.setRefCompanyia(cursorParte.getInt(cursorParte.getColumnIndex("ref_companyia")));
			oParte.setRefSubCompanyia(cursorParte.getInt(cursorParte.getColumnIndex("ref_subcompanyia")));
			oParte.setRefAdministrador(cursorParte.getInt(cursorParte.getColumnIndex("ref_administrador")));
			oParte.setRefReparador(cursorParte.getInt(cursorParte.getColumnIndex("ref_reparador")));
			
			// NULL next-cita dates become a fresh zero date from Fecha.getNuevaFechaCero().
			if(cursorParte.isNull(cursorParte.getColumnIndex("fecha_proxima_cita")))
				oParte.setFechaProximaCita(Fecha.getNuevaFechaCero());
			else
				oParte.setFechaProximaCita(Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fecha_proxima_cita"))));

			
			if(cursorParte.isNull(cursorParte.getColumnIndex("fecha_fin_proxima_cita")))
				oParte.setFechaFinProximaCita(Fecha.getNuevaFechaCero());
			else
				oParte.setFechaFinProximaCita(Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fecha_fin_proxima_cita"))));

			oParte.setRefEmpresa(cursorParte.getInt(cursorParte.getColumnIndex("ref_emp")));

			
			
			
		}
		return oParte;
	}
	//-------------- Operario.
	private static Operario rellenarOperario(Cursor cursor) {
		// Recupera los datos a partir del cursor.
		// Devuele un objeto operario con los datos recuperados.
		Operario oOperario;
		// A null cursor yields null, as in the other single-row mappers below.
		if(cursor!=null)
			oOperario=new Operario(cursor.getInt(cursor.getColumnIndex("id_operario")),cursor.getInt(cursor.getColumnIndex("ref_servicio")),cursor.getString(cursor.getColumnIndex("nombre")),cursor.getInt(cursor.getColumnIndex("eliminado")));		
		else
			oOperario=null;			
		return(oOperario);
	}
	//-------------- Preguntas.
	private static PreguntaGremio rellenarPreguntasGremio(Cursor cursor) {
		// Rellena una pregunta gremio a partir del cursor.
		PreguntaGremio oPreguntasGremio;
		if(cursor!=null)
			oPreguntasGremio=new PreguntaGremio(cursor.getInt(cursor.getColumnIndex("id")),cursor.getInt(cursor.getColumnIndex("ref_gremio")),cursor.getInt(cursor.getColumnIndex("ref_tiposiniestro")),cursor.getInt(cursor.getColumnIndex("ref_pregunta")),cursor.getInt(cursor.getColumnIndex("ref_servicio")));
		else
			oPreguntasGremio=null;
		return oPreguntasGremio;
	}
	//-------------- Cabeceras.
	private static PreguntaCabecera rellenarPreguntaCabecera(Cursor cursor) {
		// Rellena una cabecera de preguntas a partir del cursor.
		PreguntaCabecera oPreguntasCabecera;
		if(cursor!=null)
			oPreguntasCabecera=new PreguntaCabecera(cursor.getInt(cursor.getColumnIndex("id")),cursor.getInt(cursor.getColumnIndex("ref_gremio")),cursor.getInt(cursor.getColumnIndex("ref_tiposiniestro")),cursor.getInt(cursor.getColumnIndex("ref_servicio")),cursor.getInt(cursor.getColumnIndex("version")));
		else
			oPreguntasCabecera=null;
		return oPreguntasCabecera;
	}
	
	private static Empresa rellenaEmpresa(Cursor cursor) {
		return new Empresa(cursor.getInt(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("nombre")),cursor.getInt(cursor.getColumnIndex("ref_servicio")));
	}
	
	private static ArrayList<Empresa> rellenaListadoEmpresa(Cursor cursor) {
		// Devuelve un listado de empresas a partir de un cursor.
		// Devuelve null si el cursor no contiene nada.
		ArrayList<Empresa> listado;
		// Reads from the first row to the last; null when the cursor is empty.
		if (cursor.moveToFirst()) {
			listado=new ArrayList<Empresa>();
			do {
				listado.add(rellenaEmpresa(cursor));
			} while (cursor.moveToNext());
		} else {
			listado=null;
		}
		return listado;
	}
	private static Baremo rellenarBaremo(Cursor cursor) {
		// Rellena un baremo a partir de un cursor.
		Baremo oBaremo;
		if(cursor!=null)
			oBaremo=new Baremo(cursor.getInt(cursor.getColumnIndex("idbaremo")),cursor.getString(cursor.getColumnIndex("tipo")),cursor.getString(cursor.getColumnIndex("nombre")),cursor.getInt(cursor.getColumnIndex("ref_servicio")),cursor.getInt(cursor.getColumnIndex("ref_gremio")),cursor.getInt(cursor.getColumnIndex("ref_companyia")),cursor.getInt(cursor.getColumnIndex("ref_subcompanyia")),cursor.getInt(cursor.getColumnIndex("ref_reparador")),cursor.getInt(cursor.getColumnIndex("ref_administrador")));		
		else
			oBaremo=null;
		return oBaremo;
	}
	private static ArrayList<PreguntaNodo> rellenaListaPreguntaNodo(Cursor cursor) {
		// Recibe un cursor, y devuelve un arraylist con los objetos PreguntaNodo.
		ArrayList<PreguntaNodo> listado;
		// Same null-on-empty contract as rellenaListadoEmpresa; nodes keep the cursor's order.
		if (cursor.moveToFirst()) {
			listado=new ArrayList<PreguntaNodo>();
			do {
				PreguntaNodo oPreguntaNodo= new PreguntaNodo(cursor.getInt(cursor.getColumnIndex("id")),cursor.getInt(cursor.getColumnIndex("ref_servicio")),cursor.getString(cursor.getColumnIndex("texto")),cursor.getInt(cursor.getColumnIndex("ref_padre")),cursor.getInt(cursor.getColumnIndex("ref_cabecera")),cursor.getInt(cursor.getColumnIndex("orden")),cursor.getInt(cursor.getColumnIndex("ref_tipo")),cursor.getString(cursor.getColumnIndex("titulo")),cursor.getInt(cursor.getColumnIndex("destino")),cursor.getInt(cursor.getColumnIndex("ref_nodo_selectivo")),cursor.getInt(cursor.getColumnIndex("es_final_resolucion")),cursor.getInt(cursor.getColumnIndex("es_nodo_opcional")),cursor.getInt(cursor.getColumnIndex("es_nodo_sin_confirmar")),cursor.getInt(cursor.getColumnIndex("id_destino")));
				listado.add(oPreguntaNodo);
			} while (cursor.moveToNext());
		} else {
			listado=null;
		}
		return listado;
	}
	
	private static ArrayList<Imagen> rellenaListaImagenes(Cursor cursor,boolean enlaza_partes){
		// Recibe un cursor, y devuelve un arraylist con los objetos Imagen.
		ArrayList<Imagen> li;
		// Unlike the other list mappers, the list is created before the rows are checked, so an
		// empty cursor gives an empty list, never null.
		li=new ArrayList<Imagen>();
		if (cursor.moveToFirst()) {				
			do {
				Date fecha;
				// A NULL or empty fecha becomes a new zero date.
				if(cursor.isNull(cursor.getColumnIndex("fecha")))
					fecha=Fecha.getNuevaFechaCero();
				else {
					if(!Cadenas.EsNullOVacia(cursor.getString(cursor.getColumnIndex("fecha"))))					
						fecha=Fecha.FormatoFechaToDate(cursor.getString(cursor.getColumnIndex("fecha")));
					else
						fecha=Fecha.getNuevaFechaCero();
				}
				// NULL text columns stay null here rather than becoming "".
				String nom_img = (cursor.isNull(cursor.getColumnIndex("nomimg")))?null:cursor.getString(cursor.getColumnIndex("nomimg"));
				String nom_min_img = (cursor.isNull(cursor.getColumnIndex("nomminimg")))?null:cursor.getString(cursor.getColumnIndex("nomminimg")); 
				String comentario = (cursor.isNull(cursor.getColumnIndex("comentarios")))?null:cursor.getString(cursor.getColumnIndex("comentarios"));
				String dni = (cursor.isNull(cursor.getColumnIndex("dni")))?null:cursor.getString(cursor.getColumnIndex("dni"));
				String nom_firm = (cursor.isNull(cursor.getColumnIndex("nombre")))?null:cursor.getString(cursor.getColumnIndex("nombre")); 
				// enviado and es_documento count as true for any value above 0.
				Imagen i = new Imagen(cursor.getInt(cursor.getColumnIndex("id")),cursor.getInt(cursor.getColumnIndex("ref_parte")),cursor.getInt(cursor.getColumnIndex("tipo")),nom_img,cursor.getInt(cursor.getColumnIndex("ref_perjudicado")),cursor.getInt(cursor.getColumnIndex("tipocli")),comentario,cursor.getInt(cursor.getColumnIndex("enviado"))>0,cursor.getInt(cursor.getColumnIndex("intentosenvio")),cursor.getInt(cursor.getColumnIndex("intentosenvioredlocal")),fecha,cursor.getInt(cursor.getColumnIndex("tipo_doc")),nom_min_img,true,(cursor.getInt(cursor.getColumnIndex("es_documento"))>0),nom_firm,dni,cursor.getInt(cursor.getColumnIndex("origen_firma")));
				// idparte exists only in queries that join partes, and callers pass true only for
				// such queries.
				if(enlaza_partes) {i.id_parte=cursor.getInt(cursor.getColumnIndex("idparte"));}
				li.add(i);				
			} while (cursor.moveToNext());
		}
		return li;
	}
}

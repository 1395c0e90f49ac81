package ak.pgasiniestros.core;

import ak.db.GeneradorSQL;
import ak.general.Cadenas;
import ak.general.Fecha;

import android.content.ContentValues;
import android.database.Cursor;
import java.util.ArrayList;

public class BaseDeDatos {

	/**
	 * Holds the last value returned by Insertar(ServicioWeb). Integer.MIN_VALUE is the "nothing
	 * yet" sentinel, the same value other methods use for "no row" or "no filter".
	 */
	static int UltimoID = Integer.MIN_VALUE;



// Partes
	static Parte getPartePorId(int aID) throws InterruptedException {
		// "WHERE 1 = 1" lets every extra condition be appended uniformly with AND.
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

	/**
	 * Returns only the id of the first row under aOrden, or Integer.MIN_VALUE when none match.
	 * Both arguments are raw SQL fragments.
	 */
	static int getIdParte(String aCondicion, String aOrden) throws InterruptedException {
		String sql = "SELECT id FROM partes WHERE 1 = 1";
		if (!Cadenas.EsNullOVacia(aCondicion)) {
			// The parentheses keep an OR inside the condition from escaping the AND chain.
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
			ContentValues valores = new ContentValues();
			valores.put("host", s.getHost());
			valores.put("host_alternativo", s.getHostAlternativo());
			valores.put("usuario", s .getUser());
			valores.put("password", s .getPassword());
			// Dates are stored as text in Fecha's date format and the geolocation times in its
			// hour format. Insertar writes the same columns, so the two lists must stay in step.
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
			// activo is stored as integer 1 or 0.
			if (s .getActivo()) {
				valores.put("activo", Integer.valueOf(1));
			}else {
				valores.put("activo", Integer.valueOf(0));
			}

			int resultado = (int) RealizaUpdate("serviciosweb", valores, "id = " + String.valueOf(s.getID()));

			// False when no row matched the id, so an unsaved ServicioWeb is never inserted here.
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

		// The insert result is stored in UltimoID even when it is zero or negative, so UltimoID
		// reflects the last attempt, not the last success.
		int resultado = (int) RealizaInsert("serviciosweb", valores);
		UltimoID = resultado;

		// Zero or a negative result from the insert is treated as failure.
		if (resultado <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * count(*) always yields one row; the 0 default only applies if the cursor is empty.
	 */
	static int getNumeroPartesAsociados(ServicioWeb s) throws InterruptedException {
		int resultado = 0;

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
		int resultado = RealizaDelete("serviciosweb", "id = " + String.valueOf(s.getID()));
		// Only exactly one deleted row counts as success; zero rows, or several rows with the same
		// id, return false.
		if (resultado == 1) {
			return true;
		}
		return false;
	}

	/**
	 * fecha and aviso are parsed from text in Fecha's date format.
	 */
	private static Alarma rellenarAlarma(Cursor c) {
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
		// Same rule as Eliminar: success means exactly one row removed.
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
			// No phones yields null rather than an empty list, so callers must check for null.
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
		String sql = GeneradorSQL.getWhereOrderString("SELECT id, nombre, ref_servicio FROM empresas WHERE 1 = 1 ", aWhereFrom, null);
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
		String sql = "SELECT nombre, valor FROM parametros WHERE 1 = 1 AND ref_servicio = " + String.valueOf(ref_servicio);
		if (!Cadenas.EsNullOVacia(aFilter)) {
			// Parenthesised for the same reason as in getIdParte: an OR in the filter stays inside
			// the AND.
			sql = sql + " AND (" + aFilter + ")";
		}
		Cursor c = RealizaSelect(sql);
		
		try {
			// Null when nothing matches. Every matching valor must parse as an integer, or
			// Integer.valueOf throws NumberFormatException.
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
		String sql = "SELECT nombre, valor FROM parametros WHERE ref_servicio = '" + String.valueOf(ref_servicio) + "' AND nombre = '" + aParam +"'";
		
		Cursor c = RealizaSelect(sql);
		try {
			if (!c.moveToFirst()) {
				// A missing parameter yields "" rather than null.
				return "";
			}

			return c.getString(c.getColumnIndex("valor"));
		} finally {
			c.close();
		}
	}

	/**
	 * Update-then-insert. The row is created only when the update touched zero rows, so calling
	 * this twice with the same name keeps a single row.
	 */
	static void setParametroValor(int añ_servicio, String aParam, String aName) throws InterruptedException {
		ContentValues arg = new ContentValues();
		arg.put("valor", aName);
		arg.put("ref_servicio", añ_servicio);
		
		// ref_servicio is also written in the values, but it equals the filter, so an update
		// leaves it unchanged.
		long resultado = RealizaUpdate("parametros", arg,
				"nombre = '" + aParam + "' AND ref_servicio = '" + String.valueOf(añ_servicio) + "'" );

		// No existing row was updated: create the parameter
		if (resultado == 0) {
			// nombre is added only for the insert, because the update already matches on it.
			arg.put("nombre", aParam);
			RealizaInsert("parametros", arg);
		}
	}

	static ArrayList<String> getParametroListaValor(int añ_servicio, String nombre) throws InterruptedException {
		String sql = "SELECT nombre, valor, ref_servicio FROM parametros "
				+ "WHERE ref_servicio = " + String.valueOf(añ_servicio) + " AND nombre = '" + nombre +"';";
		Cursor c = RealizaSelect(sql);
		
		try {
			// Null when the list has no rows.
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

	/**
	 * A list parameter is several rows sharing one nombre. Each call adds a row, so duplicates are
	 * kept; getParametroListaValor returns them all, and BorrarParametroLista removes them all.
	 */
	static void InsertarParametroListaValor(int añ_servicio, int aParam, String aName) throws InterruptedException {
		ContentValues arg = new ContentValues();
		arg.put("valor", String.valueOf(aParam));
		arg.put("nombre", aName);
		arg.put("ref_servicio", añ_servicio);
		RealizaInsert("parametros", arg);
	}

	static boolean BorrarParametroLista(int añ_servicio,  String aNombre) throws InterruptedException {
		// True when at least one row of the list was deleted. An absent list gives false.
		int resultado = RealizaDelete("parametros", "nombre = '" + aNombre + "' AND ref_servicio = " + String.valueOf(añ_servicio));
		return resultado > 0;
	}


// Preguntas del parte guiado
	static PreguntaGremio getPreguntasGremio(String whereCondition, String orderBy) throws InterruptedException {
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
		String sql = "     ref_servicio = " + String.valueOf(ref_servicio) + " AND ref_gremio = " + String.valueOf(ref_gremio);
		// Integer.MIN_VALUE means "any siniestro type". For example, gremio 3 and servicio 7 give
		// "ref_servicio = 7 AND ref_gremio = 3" with no tipo filter.
		if (ref_tiposin != Integer.MIN_VALUE ) {
			sql = sql + " AND ref_tiposiniestro = " + String.valueOf(ref_tiposin);
		}

		// "id DESC" makes the highest-id matching header the one returned.
		PreguntaCabecera pc = getPreguntas(sql, "id DESC");
		return pc;
	}


	static ArrayList<PreguntaNodo> getPreguntaNodos(int ref_cabecera, int ref_servicio) throws InterruptedException {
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


	/**
	 * An aggregate without GROUP BY always yields one row, so the MIN_VALUE default survives only
	 * if the cursor is empty. With no matching rows maxver is NULL, and what getInt returns for
	 * NULL is up to the cursor implementation.
	 */
	static int getVersionMaximaPregunta(String whr) throws InterruptedException {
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

	/**
	 * Same one-row aggregate rule as getVersionMaximaPregunta, applied to nodo_selectivo.
	 */
	static int getVersionMaximoNodoSelectivo(String whr) throws InterruptedException {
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
			// On a fresh cursor moveToNext behaves like moveToFirst. count(*) always yields one
			// row, so the false default only covers an empty cursor.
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

	/**
	 * The lines table is only emptied when the first delete removed at least one row. If
	 * resoluciones_tmp is already empty, resoluciones_tmp_lineas is left untouched and false is
	 * returned.
	 */
	static boolean vaciarResolucionesTemporales() throws InterruptedException {
		boolean res;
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
			// NULL direccion_poliza and num_expediente become "", so Mensaje never receives null
			// for them.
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
			// A null cursor yields a Mensaje built by the no-argument constructor instead of
			// failing.
			m = new Mensaje();
		}
		return m;
	}


}

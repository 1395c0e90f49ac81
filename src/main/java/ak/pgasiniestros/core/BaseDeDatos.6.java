package ak.pgasiniestros.core;

import ak.db.GeneradorSQL;
import ak.general.Cadenas;
import ak.general.Fecha;

import android.content.ContentValues;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.Date;

/**
 * Database access for the claims application: images, injured parties,
 * parts, guild questions and web services.
 */
public class BaseDeDatos  {        
	/**
	 * Shared by all callers. Insertar sets it only when an insert succeeds and leaves it unchanged
	 * on failure, so read it straight after Insertar returns true. Integer.MIN_VALUE means no
	 * insert here has succeeded yet.
	 */
	static int UltimoID = Integer.MIN_VALUE;
	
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
		// Stored as text through DateToFormatoFecha. getIDImagen parses it back with
		// FormatoFechaToDate, so both must keep the same format.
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

		// Only the row whose id equals imagen.ID is updated. Zero affected rows (no such id) or a
		// negative result both report false.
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

		String querysql = "SELECT id, ref_parte, tipo, nomimg, nomminimg, dni, nombre, origen_firma, comentarios," +
				" tipocli, enviado, " +
				"      ref_perjudicado, intentosenvio, intentosenvioredlocal, es_documento, tipo_doc, fecha " +
				"  FROM imagenes " +
				" WHERE 1 = 1 " +
				" AND ref_parte = " + String.valueOf(ref_parte) +
				" ORDER BY id ASC";
		// The cursor is closed in finally, so it is released even if filling the list throws.
		Cursor c = RealizaSelect(querysql);
		try {
			res = rellenaListaImagenes(c, false);
		} finally { c.close(); }

		return res;
	}

	/** Obtener todas las imagenes existentes */
	static ArrayList<Imagen> ListadoImagenes() throws InterruptedException {
		ArrayList<Imagen> res = null;

		// The inner join leaves out images whose parte row no longer exists, for example after
		// Eliminar, which deletes only the parte itself.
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

		// The inner join drops images whose ref_parte has no row in partes, and p.idparte > 0
		// drops those whose parte has no positive idparte.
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

		// The extra condition goes inside parentheses, so an OR in "whr" cannot bypass the state,
		// attempt and type filters above. A null or empty "whr" adds nothing.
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

		String querysql = "SELECT i.id, i.ref_parte, i.tipo, i.nomimg, i.nomminimg, i.dni, i.nombre, i.origen_firma, i.comentarios," +
				"        i.tipocli, i.enviado, i.ref_perjudicado, i.intentosenvio, i.intentosenvioredlocal, i.es_documento, " +
				"\t\ti.tipo_doc, i.fecha," +
				"\t\tp.idparte " +
				"  FROM imagenes i INNER JOIN partes p ON i.ref_parte = p.id " +
				" WHERE 1 = 1 " +
				"   AND p.estado = " + String.valueOf(2) +
				" AND i.enviado = 0" +
				" AND i.intentosenvioredlocal BETWEEN 0 AND " + (Sistema.c.getIntentosMaxEnvioImagen() - 1) +
				"   AND i.intentosenvio > " + Sistema.c.getIntentosMaxEnvioImagen() +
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

		// Only these columns are read. The signer data (dni, nombre, origen_firma) and
		// es_documento are not selected, so the returned Imagen does not get them from the
		// database.
		String querysql = "SELECT id, ref_parte, tipo, nomimg, nomminimg, ref_perjudicado, comentarios, tipocli, enviado, intentosenvio, " +
				"       intentosenvioredlocal, tipo_doc, fecha " +
				"  FROM imagenes " +
				" WHERE id = " + String.valueOf(id);
		Cursor c = RealizaSelect(querysql);
		try {
			if ( c.moveToFirst() ) {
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
				// Checked for NULL so that a missing perjudicado leaves the field as the
				// constructor set it, instead of reading NULL as an integer.
				if ( !c.isNull(c.getColumnIndex("ref_perjudicado")) )
					aux.setIDPerjudicado(c.getInt(c.getColumnIndex("ref_perjudicado")));
				if ( !c.isNull(c.getColumnIndex("comentarios")) )
					aux.setComentarios(c.getString(c.getColumnIndex("comentarios")));
				// Any non-zero value counts as sent, unlike "activo", which requires exactly 1.
				if ( c.getInt(c.getColumnIndex("enviado")) == 0 )
					aux.setEnviado(false);
				else
					aux.setEnviado(true);
				if ( !c.isNull(c.getColumnIndex("nomminimg")) )
					aux.setNombreMinuatura(c.getString(c.getColumnIndex("nomminimg")));
				else
					// No hay nombre para la imagen en miniatura
					aux.setNombreMinuatura(null);
				// A NULL fecha and an empty one both fall back to Fecha.getNuevaFechaCero().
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

		int num = (int) RealizaInsert("perjudicados", valores);
		// -1 is treated as failure. Otherwise the returned row id, cast to int, becomes UltimoID.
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

		String querysql = "SELECT id, nom, dir, desc, ref_parte, tel1, tel2, tel3 FROM perjudicados WHERE ref_parte = " + String.valueOf(ref_parte);
		Cursor c = RealizaSelect(querysql);
		try {
			// No rows gives null, not an empty list, so callers must check for null.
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
		// True only if a row with parte.ID existed and was removed.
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

		// "WHERE 1 = 1" lets each optional condition be appended with a leading AND. "whr" is
		// bracketed so an OR inside it stays confined. "ord" is appended after the where part, so
		// it must be the last thing added.
		String querysql = "SELECT id, ref_servicio, ref_gremio, ref_tiposiniestro, ref_pregunta " +
				"  FROM preguntas_gremio " +
				" WHERE 1 = 1 ";
		if ( !Cadenas.EsNullOVacia(whr) )
			querysql += " AND (" + whr + ")";
		if ( !Cadenas.EsNullOVacia(ord) )
			querysql += " ORDER BY " + ord;

		Cursor c = RealizaSelect(querysql);
		try {
			// No matching rows gives null, not an empty list.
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

		String querysql = "SELECT id, host, usuario, password, ult_comp_licencia, estado_licencia, tipo_aplicacion, nombre_proveedor, nombre_usuario, version_baremo, intentos_licencia, " +
				"       activo, ref_parte_en_curso, ult_comp_conexion, en_linea, ult_comp_nom_servidor, modo_geolocalizacion, " +
				" \t\t hora_inicio_geloc, hora_fin_geloc, ult_env_posicion, desfase_horario, version_servicio, host_alternativo " +
				"  FROM serviciosweb " +
				" WHERE 1 = 1";
		// "args" is appended without parentheses, so an OR inside it is not confined to the extra
		// filter. Callers must parenthesise compound conditions themselves. Null and empty both
		// mean no extra filter.
		if ( args != null && !"".equals(args) ) {
			querysql +=" AND " + args;
		}
		Cursor c = RealizaSelect(querysql);
		try {
			// No matching rows gives null, not an empty list.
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
					int estado = c.getInt(c.getColumnIndex("estado_licencia"));
					int num_int = c.getInt(c.getColumnIndex("intentos_licencia"));
					s.setEstadoLicencia(estado);
					s.setUltimaComprobacionLicencia(fec);
					s.setNumeroDeIntentosDeValidar(num_int);
					
					// Only exactly 1 counts as active. Any other stored value reads as inactive.
					s.setActivo(c.getInt(c.getColumnIndex("activo")) == 1);

					// versión del servicio web
					s.setVersionBaremo(c.getInt(c.getColumnIndex("version_servicio")));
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

		// "_id" is concatenated as text. A null gives "id = null", which no row satisfies in SQL,
		// so the method then returns null.
		String querysql = "SELECT id, host, usuario, password, ult_comp_licencia, estado_licencia, tipo_aplicacion, nombre_proveedor, nombre_usuario, version_baremo, intentos_licencia, " +
				"       activo, ref_parte_en_curso, ult_comp_conexion, en_linea, ult_comp_nom_servidor, modo_geolocalizacion," +
				" \t\t hora_inicio_geloc, hora_fin_geloc, ult_env_posicion, desfase_horario, version_servicio, host_alternativo" +
				" FROM serviciosweb" +
				" WHERE id = " + _id;
		// Unlike the listing, "args" is wrapped in parentheses here, so it can only narrow the
		// match on id and never widen it.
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
						Fecha.FormatoHoraToDate(c.getString(c.getColumnIndex("ult_env_posicion"))),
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
				s.setVersionBaremo(c.getInt(c.getColumnIndex("version_servicio")));
			}
		} finally { c.close(); }

		return s;
	}
}

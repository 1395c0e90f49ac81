package ak.pgasiniestros.core;
import ak.general.Cadenas;
import ak.general.Fecha;

import android.content.ContentValues;
import android.database.Cursor;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.xmlpull.v1.XmlPullParserException;

public class BaseDeDatos
{
	/**
	 * Row id of the most recent successful insert into partes, telefonos or imagenes. It starts at
	 * Integer.MIN_VALUE and keeps its old value when an insert fails.
	 */
	static int UltimoID = Integer.MIN_VALUE;

	// Partes

	static boolean Insertar(Parte p) throws InterruptedException
	{
		boolean resultado = true;
		ContentValues args = new ContentValues();
		args.put("idparte", p.IDParte);
		args.put("fec_cita", Fecha.DateToFormatoFecha(p.getFechaCita()));
		args.put("fec_cita_fin", Fecha.DateToFormatoFecha(p.getFechaCitaFin()));
		// A new parte has no start, end or close date yet. Start and end get Date(1), one
		// millisecond after the epoch, and the close date gets Fecha.FechaCero. Modificar later
		// overwrites all three with the parte's own values.
		args.put("fec_ini", Fecha.DateToFormatoFecha(new Date(1)));
		args.put("fec_fin", Fecha.DateToFormatoFecha(new Date(1)));
		args.put("fec_cierre", Fecha.DateToFormatoFecha(Fecha.FechaCero));
		args.put("nom", p.getNombre());
		args.put("email", p.getEmail());
		args.put("nomtramit", p.getNombreTramitador());
		args.put("dir", p.getDireccion());
		args.put("desc_long", p.getDescripcion());
		// desc and desc_long both receive the same description, as do resolucion and
		// resolucion_long in Modificar.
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
		// The photo, drawing and signature counters always start at 0 on insert. Only Modificar
		// stores the parte's real counts.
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
		if (r != -1)
		{
			p.ID = r;
			UltimoID = r;
		}

		resultado = r == -1 ? false : true;
		return resultado;
	}

	/**
	 * Updates only the enviado_hito flag of the row whose id is p.ID. Returns false if no row
	 * matched.
	 */
	static boolean ModificarHitoEnviado(Parte p) throws InterruptedException
	{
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
	
	/**
	 * Overwrites every stored column of the row whose id is p.ID. Unlike Insertar, this also
	 * writes estado, tipoinmueble, the resolution fields, the real counters and the formatted
	 * phone list. Returns false when no row was updated, for example when p.ID was never set by
	 * Insertar.
	 */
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
		args.put("estado", p.getEstado());
		args.put("tipoinmueble", p.getTipoInmueble());		

		args.put("naviso", p.getNumAviso());
		args.put("nsiniestro", p.getNumSiniestro());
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

		int r = (int)RealizaUpdate("partes", args, "id = " + String.valueOf(p.ID));
		if (r <= 0)
			resultado = false;

		return resultado;
	}

	/**
	 * Stores a phone number linked to its parte through Ref_parte. Only UltimoID receives the new
	 * row id; the Telefono object is not updated.
	 */
	static boolean Insertar(Telefono t) throws InterruptedException
	{
		ContentValues args = new ContentValues();
		args.put("numero", t.getNumero());
		args.put("ref_parte", t.Ref_parte);
		args.put("tipo", t.getTipo());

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
		ArrayList<Parte> r = new ArrayList<Parte>();

		Date ahora = new Date();
		try
		{
			// The cursor is always closed in the finally block, even if parsing a date or filling
			// a Parte throws.
			if (c.moveToFirst())
				do
				{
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

	/**
	 * Lists alarmas joined to their parte to get its address. Because of the inner join, alarmas
	 * whose ref_parte has no matching parte never appear. Returns null, not an empty list, when no
	 * row matches.
	 */
	static ArrayList<Alarma> ListadoAlarmas(String filtroWhere, String filtroOrder) throws InterruptedException
	{
		// WHERE 1 = 1 lets each optional filter be appended with a leading AND.
		String sql = Cadenas.copiar("SELECT a.id, a.ref_parte, a.id_parte, a.fecha, a.aviso, a.mensaje, a.activa, a.ref_servicio, p.dir, "
				+ "       a.activo_aviso, a.vista_recepcion, a.estado " + "  FROM alarmas a INNER JOIN partes p ON a.ref_parte = p.id "
				+ " WHERE 1 = 1 ");

		if (!Cadenas.EsNullOVacia(filtroWhere))
			sql += " AND (" + filtroWhere + ")";

		if (!Cadenas.EsNullOVacia(filtroOrder))
			sql += " ORDER BY " + filtroOrder;

		Cursor c = RealizaSelect(sql);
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

	/**
	 * Passing Integer.MIN_VALUE as estado disables the estado filter. A null or empty filtroWhere
	 * or filtroOrder adds no clause. Always returns a list, which is empty when no row matches.
	 */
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

		if (estado != Integer.MIN_VALUE)
			sql += " AND estado = " + String.valueOf(estado);

		if (!Cadenas.EsNullOVacia(filtroWhere))
			sql += " AND (" + filtroWhere + ")";

		if (!Cadenas.EsNullOVacia(filtroOrder))
			sql += " ORDER BY " + filtroOrder;

		Cursor c = RealizaSelect(sql);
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

	/**
	 * Sets the visualizado flag (1 or 0) on the parte with the given internal row id. Returns
	 * false if no row was updated.
	 */
	static boolean ModificarParteVisualizado(int id_parte_interno, boolean b) throws InterruptedException
	{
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

	/**
	 * Stores an image or document row. Both tipo and tipocli take i.getTipo(). Only UltimoID
	 * receives the new row id; i.ID is not set.
	 */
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

		if (i.getEsDocumento())
			args.put("es_documento", 1);
		else
			args.put("es_documento", 0);

		args.put("tipo_doc", i.getTipoDocumento());
		args.put("fecha", Fecha.DateToFormatoFecha(i.getFechaCreacion()));
		args.put("nombre", i.getNombreFirmante());
		args.put("dni", i.getDNI());
		args.put("origen_firma", i.getOrigenFirma());

		int r = (int)RealizaInsert("imagenes", args);
		if (r != -1)
			UltimoID = r;

		resultado = r == -1 ? false : true;
		return resultado;
	}

	/**
	 * Deletes by i.ID. Returns true only when exactly one row was removed, so a missing row gives
	 * false.
	 */
	static boolean Eliminar(Imagen i) throws InterruptedException
	{
		int n = RealizaDelete("imagenes", "id = " + String.valueOf(i.ID));
		if (n == 1)
			return true;
		else
			return false;
	}

	/**
	 * Counts the images of one tipo attached to the parte's internal id. Returns 0 if the query
	 * yields no row.
	 */
	static int NumeroDeImagenes(Parte parte, int tipo) throws InterruptedException
	{
		int r = 0;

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
}

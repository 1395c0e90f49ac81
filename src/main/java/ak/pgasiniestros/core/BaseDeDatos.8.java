package ak.pgasiniestros.core;
import ak.general.Cadenas;
import ak.general.Fecha;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.Date;

public class BaseDeDatos {
	
	
	//--------- Funciones locales privadas para rellena datos.
	//-------------- Parte.
	private static Parte rellenarParte(Parte oParte,Cursor cursorParte) {
		// Asigna los valores del cursor en la clase Parte.
		if(oParte==null)
			oParte=new Parte();
		// Fills the given Parte in place from the cursor's current row, or a new Parte when none
		// is passed. A null cursor returns the object untouched. Every column read below must be
		// in the query, because getColumnIndex gives -1 for a missing column and the read then
		// fails.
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
			// Only the value 1 counts as true in this flag and in visualizado below. The image
			// reader instead treats any positive value as true.
			oParte.setEnviadoTodosLosHitos(cursorParte.getInt(cursorParte.getColumnIndex("enviado_hito"))==1?true:false);
			oParte.setFechaInicioAsignada(cursorParte.getInt(cursorParte.getColumnIndex("fec_inicio_asignada")));
			oParte.setRefOperarioAsignado(cursorParte.getInt(cursorParte.getColumnIndex("ref_operario_asignado")));
			oParte.setEsOperarioTitular(cursorParte.getInt(cursorParte.getColumnIndex("es_operario_titular")));
			oParte.setTieneParteGuiado(cursorParte.getInt(cursorParte.getColumnIndex("tiene_parte_guiado")));
			oParte.setMotivo(motivo);
			oParte.setIdComunicado(cursorParte.getInt(cursorParte.getColumnIndex("idcomunicado")));
			
			oParte.setNombreOperarioTitular((!cursorParte.isNull(cursorParte.getColumnIndex("nom_operario_titular"))) ? cursorParte.getString(cursorParte.getColumnIndex("nom_operario_titular")) : "");
			// A null ref_gremio is stored as Integer.MIN_VALUE, so callers can tell a missing
			// trade from any real reference, including 0.
			oParte.ref_gremio = (!cursorParte.isNull(cursorParte.getColumnIndex("ref_gremio"))) ? cursorParte.getInt(cursorParte.getColumnIndex("ref_gremio")) : Integer.MIN_VALUE;
			
			oParte.setIdServicioWeb(cursorParte.getInt(cursorParte.getColumnIndex("ref_servicio")));
			oParte.setNombreProveedor((!cursorParte.isNull(cursorParte.getColumnIndex("proveedor"))) ? cursorParte.getString(cursorParte.getColumnIndex("proveedor")) : "");
			oParte.setVisualizado(cursorParte.getInt(cursorParte.getColumnIndex("visualizado")) !=1 ? false:true);

			//Rellena el numero de fotografias.
			oParte.setNumeroFotografias((!cursorParte.isNull(cursorParte.getColumnIndex("num_fotos"))) ? cursorParte.getInt(cursorParte.getColumnIndex("num_fotos")) : -1);
			// As with num_fotos above, a null count becomes -1. Callers must read -1 as unknown
			// rather than as zero items, and the same holds for both signature counts below.
			oParte.setNumeroDibujos(!cursorParte.isNull(cursorParte.getColumnIndex("num_dibujos")) ? cursorParte.getInt(cursorParte.getColumnIndex("num_dibujos")) : -1);
			oParte.setNumeroFirmas(!cursorParte.isNull(cursorParte.getColumnIndex("num_firma")) ? cursorParte.getInt(cursorParte.getColumnIndex("num_firma")) : -1);
			oParte.setNumeroFirmasEmpleado(!cursorParte.isNull(cursorParte.getColumnIndex("num_firma_empleado")) ? cursorParte.getInt(cursorParte.getColumnIndex("num_firma_empleado")) : -1);
			
			// Nombre del gremio del parte, nombre de la fase y listado de telefonos concatenados.
			oParte.setNombreGremio((!cursorParte.isNull(cursorParte.getColumnIndex("nom_gremio"))) ? cursorParte.getString(cursorParte.getColumnIndex("nom_gremio")) : "");
			oParte.setFase((!cursorParte.isNull(cursorParte.getColumnIndex("fase"))) ? cursorParte.getString(cursorParte.getColumnIndex("fase")) : "");
			oParte.setTelefonosFormateados((!cursorParte.isNull(cursorParte.getColumnIndex("lista_tel_formateada"))) ? cursorParte.getString(cursorParte.getColumnIndex("lista_tel_formateada")) : "");
			// Unlike the other text columns here, a null handler name and a null closing date stay
			// null, so callers must check these two for null.
			oParte.setNombreTramitador((!cursorParte.isNull(cursorParte.getColumnIndex("nomtramit"))) ? cursorParte.getString(cursorParte.getColumnIndex("nomtramit")) : null);
			oParte.setFechaCierre((!cursorParte.isNull(cursorParte.getColumnIndex("fec_cierre"))) ? Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fec_cierre"))) : null);
			
			// La clase parte contiene los pendientes.
			// Fecha de la siguiente alarma.
			// Si no tiene fecha fin toma la de cita.
			String fecha_aux = cursorParte.getString(cursorParte.getColumnIndex("fec_cita_fin"));
			// An empty or null end date falls back to a clone of the appointment date. Date is
			// mutable, so sharing one instance would let a change to one field also move the
			// other. Calling clone needs the appointment date set above from fec_cita to be
			// non-null.
			if(Cadenas.EsNullOVacia(fecha_aux))
				oParte.setFechaCitaFin( (Date) oParte.getFechaCita().clone());
			else
				oParte.setFechaCitaFin(Fecha.FormatoFechaToDate(fecha_aux));
			
			oParte.setTrabajosPendientes((!cursorParte.isNull(cursorParte.getColumnIndex("pendiente_long"))) ? cursorParte.getString(cursorParte.getColumnIndex("pendiente_long")) : "");
			
			// A null next-alarm date takes Fecha.FechaCero passed through Fecha.clonar instead of
			// the shared field itself, so this path never leaves the alarm date null.
			oParte.setFechaSiguienteAlarma((!cursorParte.isNull(cursorParte.getColumnIndex("fec_siguiente_alarma"))) ? Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fec_siguiente_alarma"))) : Fecha.clonar(Fecha.FechaCero));
			
			// Email del perjudicado.
			oParte.setEmail((!cursorParte.isNull(cursorParte.getColumnIndex("email"))) ? cursorParte.getString(cursorParte.getColumnIndex("email")) : "");
			
			// This overwrites the DNI set earlier from the same column, so a null dni ends as an
			// empty string rather than null.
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
			
			// A null column gives a fresh zero date from Fecha.getNuevaFechaCero rather than null.
			if(cursorParte.isNull(cursorParte.getColumnIndex("fecha_proxima_cita")))
				oParte.setFechaProximaCita(Fecha.getNuevaFechaCero());
			else
				oParte.setFechaProximaCita(Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fecha_proxima_cita"))));

			
			if(cursorParte.isNull(cursorParte.getColumnIndex("fecha_fin_proxima_cita")))
				oParte.setFechaProximaCita(Fecha.getNuevaFechaCero());
			else
				oParte.setFechaProximaCita(Fecha.FormatoFechaToDate(cursorParte.getString(cursorParte.getColumnIndex("fecha_fin_proxima_cita"))));

			oParte.setRefEmpresa(cursorParte.getInt(cursorParte.getColumnIndex("ref_emp")));

			
			
			
		}
		return oParte;
	}
	//-------------- Operario.
	private static Operario rellenarOperario(Cursor cursor) {
		// Recupera los datos a partir del cursor.
		// Devuele un objeto operario con los datos recuperados.
		Operario oOperario;
		// Reads only the current row, and a null cursor gives null instead of an Operario. The
		// question and header readers below follow the same rule.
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
	
	/**
	 * There is no null check here, so the cursor must be non-null and positioned on a row.
	 */
	private static Empresa rellenaEmpresa(Cursor cursor) {
		return new Empresa(cursor.getInt(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("nombre")),cursor.getInt(cursor.getColumnIndex("ref_servicio")));
	}
	
	/**
	 * Walks every row from the first, whatever the cursor's position, and leaves it past the last
	 * row without closing it. No rows gives null, not an empty list, so callers must check for
	 * null.
	 */
	private static ArrayList<Empresa> rellenaListadoEmpresa(Cursor cursor) {
		// Devuelve un listado de empresas a partir de un cursor.
		// Devuelve null si el cursor no contiene nada.
		ArrayList<Empresa> listado;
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
	/**
	 * Same contract as rellenaListadoEmpresa: all rows from the first, and null when there are
	 * none.
	 */
	private static ArrayList<PreguntaNodo> rellenaListaPreguntaNodo(Cursor cursor) {
		// Recibe un cursor, y devuelve un arraylist con los objetos PreguntaNodo.
		ArrayList<PreguntaNodo> listado;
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
	
	/**
	 * Unlike the other list readers, no rows gives an empty list, never null.
	 */
	private static ArrayList<Imagen> rellenaListaImagenes(Cursor cursor,boolean enlaza_partes){
		// Recibe un cursor, y devuelve un arraylist con los objetos Imagen.
		ArrayList<Imagen> li;
		li=new ArrayList<Imagen>();
		if (cursor.moveToFirst()) {				
			do {
				Date fecha;
				// A null or empty fecha column becomes a fresh zero date, so every Imagen gets a
				// non-null date.
				if(cursor.isNull(cursor.getColumnIndex("fecha")))
					fecha=Fecha.getNuevaFechaCero();
				else {
					if(!Cadenas.EsNullOVacia(cursor.getString(cursor.getColumnIndex("fecha"))))					
						fecha=Fecha.FormatoFechaToDate(cursor.getString(cursor.getColumnIndex("fecha")));
					else
						fecha=Fecha.getNuevaFechaCero();
				}
				// Null text columns stay null here, instead of becoming empty strings as they do
				// in rellenarParte.
				String nom_img = (cursor.isNull(cursor.getColumnIndex("nomimg")))?null:cursor.getString(cursor.getColumnIndex("nomimg"));
				String nom_min_img = (cursor.isNull(cursor.getColumnIndex("nomminimg")))?null:cursor.getString(cursor.getColumnIndex("nomminimg")); 
				String comentario = (cursor.isNull(cursor.getColumnIndex("comentarios")))?null:cursor.getString(cursor.getColumnIndex("comentarios"));
				String dni = (cursor.isNull(cursor.getColumnIndex("dni")))?null:cursor.getString(cursor.getColumnIndex("dni"));
				String nom_firm = (cursor.isNull(cursor.getColumnIndex("nombre")))?null:cursor.getString(cursor.getColumnIndex("nombre")); 
				// enviado and es_documento count any value above 0 as true.
				Imagen i = new Imagen(cursor.getInt(cursor.getColumnIndex("id")),cursor.getInt(cursor.getColumnIndex("ref_parte")),cursor.getInt(cursor.getColumnIndex("tipo")),nom_img,cursor.getInt(cursor.getColumnIndex("ref_perjudicado")),cursor.getInt(cursor.getColumnIndex("tipocli")),comentario,cursor.getInt(cursor.getColumnIndex("enviado"))>0,cursor.getInt(cursor.getColumnIndex("intentosenvio")),cursor.getInt(cursor.getColumnIndex("intentosenvioredlocal")),fecha,cursor.getInt(cursor.getColumnIndex("tipo_doc")),nom_min_img,true,(cursor.getInt(cursor.getColumnIndex("es_documento"))>0),nom_firm,dni,cursor.getInt(cursor.getColumnIndex("origen_firma")));
				// The idparte column is read only when enlaza_partes is set, so only queries that
				// select that column may pass true.
				if(enlaza_partes) {i.id_parte=cursor.getInt(cursor.getColumnIndex("idparte"));}
				li.add(i);				
			} while (cursor.moveToNext());
		}
		return li;
	}
	
}

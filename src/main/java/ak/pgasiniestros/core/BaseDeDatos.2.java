package ak.pgasiniestros.core;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/*
 * Manages the local database.
 * This section builds the directory layout and the schema, and upgrades an
 * existing database to the current version by running the needed statements.
 */
public class BaseDeDatos {

    public static void GeneraEstructura() throws InterruptedException {
        // mkdirs also creates missing parent directories. Both directories are made on every call,
        // before the database file is checked.
        File c = new File(Sistema.c.getRutaDatos());
        if(!c.exists()) c.mkdirs();

        c = new File(Sistema.c.getRutaImagenes());
        if(!c.exists()) c.mkdirs();

        c = new File(Sistema.c.getRutaBaseDatos());
        String sql;
        // The schema version this code builds. It must equal the highest threshold in the upgrade
        // chain, whose last step is ver<82. A new step goes in as ver<83 together with verappdb =
        // 83, and the same change goes into the fresh-install statements.
        int verappdb = 82;
        ArrayList<String> lsql;
        // Only the existence of the database file chooses between building the full schema and
        // upgrading; any existing file is treated as an older database.
        if(!c.exists()) {
            // Fresh install: these statements build the complete current schema in one pass. Every
            // column, default and index added by an upgrade step below must also be written here,
            // or new and upgraded databases will differ. String.valueOf(Integer.MIN_VALUE) writes
            // the literal -2147483648 into the DDL, so those columns default to that integer, not
            // to NULL.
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
            // The composite primary key allows one row per ref_servicio and id_operario pair; a
            // second insert with the same pair violates it.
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
            // Each statement runs in its own try, so one that throws is logged and skipped while
            // the rest still run. Tables are queued before the indexes that reference them, and
            // the list runs in insertion order.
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
            // If reading the version throws, ver stays 1 and every step from ver<2 on is queued.
            // Statements that meet objects that already exist are rejected one at a time and
            // logged.
            try{ver = getVersionDB();}catch(Exception ex){}
            // A stored version of 0 is not used; the value held by Sistema.c is taken instead.
            if(ver==0){
                ver = Sistema.c.getVersionDB();
            }
            boolean enDesarrollo = Sistema.EnDesarrollo;
            /*añadimos cualquier sentencia sql */
            lsql=new ArrayList<String>();
            if(ver<2){
                sql="ALTER TABLE imagenes ADD COLUMN nomminimg VARCHAR(255) DEFAULT NULL";
                lsql.add(sql);
            }
            // info gets versiondb only here; versioncode comes from the ver<46 step.
            if(ver<3){//tabla de info en BD
                sql="CREATE TABLE info(" +
                        "		versiondb INTEGER NOT NULL DEFAULT 0);";
                lsql.add(sql);
            }
            // serviciosweb gets only its first columns here; later steps add the rest. Each later
            // NOT NULL column comes with a non-null default, so existing rows stay valid.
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
                // NOT NULL with a non-null default, so every existing baremos and gremios row
                // receives -2147483648 in ref_servicio.
                sql = "ALTER TABLE baremos ADD COLUMN ref_servicio INTEGER NOT NULL DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
                sql = "ALTER TABLE gremios ADD COLUMN ref_servicio INTEGER NOT NULL DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }
            if(ver<5){
                sql="ALTER TABLE partes ADD COLUMN visualizado INTEGER DEFAULT 1";
                lsql.add(sql);
            }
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
            // Creates preguntas and preguntas_arbol with only their first columns. The columns
            // from the ver<14, ver<15, ver<17, ver<27, ver<66 and ver<70 steps are added by ALTERs
            // that come after this in the list.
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

            // nodo_selectivo is created here without version; the ver<15 step, queued right after,
            // adds it.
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

            if(ver<20){
                // Checked now, before anything in the batch runs. If partes_old exists it becomes
                // partes, and the current partes is kept as partes_borrar. The list runs in order,
                // so the ADD COLUMN below then applies to the table that was partes_old.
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
                // The ver > 12 guard keeps this CREATE out when the ver<12 step has already queued
                // one, because existeTabla cannot see queued statements. This copy includes
                // ref_nodo_selectivo and es_final_resolucion because the ALTERs for them earlier
                // in this batch target a table that does not exist yet.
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

                // Copies resolucion into resolucion_long for every row. When ver is below 20, the
                // ADD COLUMN for resolucion_long is queued earlier in the list, so the column
                // exists by the time this runs.
                sql = "UPDATE partes SET resolucion_long = resolucion";
                lsql.add(sql);
            }

            if(ver<22){
                // existeCampo, existeTabla and existePartesOld look at the schema as it was before
                // this batch, since nothing in lsql has run yet. With ver below 15, the ADD COLUMN
                // from that step is already queued but this check still finds no version column.
                // SQLite then rejects the second ADD, and the exception is only logged.
                if(!existeCampo("preguntas", "version")){
                    sql = "ALTER TABLE preguntas ADD COLUMN version INTEGER DEFAULT " + String.valueOf(Integer.MIN_VALUE);
                    lsql.add(sql);
                }
            }

            if(ver<23){
                // Adds ref_tipo only when preguntas_arbol still has the older tipo column and
                // lacks ref_tipo. Tables created by the CREATE statements in this method already
                // have ref_tipo and are skipped.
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
                // The UPDATE below fills fec_cierre from fec_fin for rows that existed before the
                // column, so it has to stay after this ADD in the list.
                sql = "ALTER TABLE partes ADD COLUMN fec_cierre VARCHAR(255)";
                lsql.add(sql);

                sql = "UPDATE partes SET fec_cierre = fec_fin";
                lsql.add(sql);
            }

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
                // SQLite allows ADD COLUMN with NOT NULL only when a non-null default is given,
                // hence DEFAULT ''. The UPDATE below then copies fec_cita into every existing row,
                // so it must stay after this ADD.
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
                // The default 2 must stay the same as tipo_doc in the fresh-install imagenes
                // table.
                sql = "ALTER TABLE imagenes ADD COLUMN tipo_doc INTEGER DEFAULT " + String.valueOf(2) + " NOT NULL";
                lsql.add(sql);
            }

            // mensajes starts without id_parte, direccion_poliza and num_expediente; the ver<41
            // and ver<47 steps add them later in the same list.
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

            if(ver<45) {
                // Same composite key as the fresh-install operarios_asociados table: one row per
                // ref_servicio and id_operario.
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

            // A second block with the same ver<51 threshold. Both blocks run when ver is below 51,
            // this one after the geolocation columns. It creates alarmas before the ver<53 to
            // ver<55 steps alter it.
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
                // The default 4 must stay the same as alarma_estado in the fresh-install partes
                // table.
                sql = "ALTER TABLE partes ADD COLUMN alarma_estado INTEGER NOT NULL DEFAULT " + String.valueOf(4);
                lsql.add(sql);
            }

            if(ver<57){
                sql = "ALTER TABLE serviciosweb ADD COLUMN desfase_horario INTEGER NOT NULL DEFAULT 0";
                lsql.add(sql);
            }

            // Repeats the partes alarm columns and indexes of the second ver<51 block. For a
            // database below 51 both sets are queued, and the repeated ADD COLUMNs are rejected
            // and logged. The indexes use IF NOT EXISTS, so repeating them has no effect.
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

            // Repeats the alarmas table, then adds the columns of the ver<53 to ver<55 steps as
            // separate ALTERs after the CREATE. When the table already exists, the CREATE and each
            // ALTER for a column already present are rejected one at a time, so any missing column
            // is still added.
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

            // Needs the ref_companyia to ref_administrador columns from the ver<67 step, which are
            // queued before this index when both steps apply.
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
                // Same pattern: desc_long is added first, then desc is copied into it for every
                // existing row.
                sql = "ALTER TABLE partes ADD COLUMN desc_long TEXT";
                lsql.add(sql);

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

            // These checks see the schema from before the batch. When ver is below 75, the ver<75
            // statements and these are both queued for the same columns. SQLite accepts only one
            // ADD COLUMN per name, and the exception from the other is only logged. DEFAULT ''
            // matches the fresh-install partes table.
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

            if(ver<80){
                sql = "CREATE TABLE empresas (" +
                        "		ref_servicio INTEGER NOT NULL, " +
                        "		id INTEGER NOT NULL, " +
                        "		nombre VARCHAR(255) DEFAULT '');";
                lsql.add(sql);

                sql = "CREATE INDEX IF NOT EXISTS i_empresas_ref_servicio ON empresas (ref_servicio)";
                lsql.add(sql);
            }

            // Existing partes rows receive -2147483648 in ref_emp, the same default as the
            // fresh-install table.
            if(ver<81){
                sql = "ALTER TABLE partes ADD COLUMN ref_emp INTEGER NOT NULL DEFAULT "+String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }

            if(ver<82){
                sql = "ALTER TABLE partes ADD COLUMN idcomunicado INTEGER NOT NULL DEFAULT "+ String.valueOf(Integer.MIN_VALUE);
                lsql.add(sql);
            }

            // The per-statement catch lets the chain run over a schema that already holds some of
            // its objects. A repeated CREATE TABLE or ADD COLUMN is rejected by SQLite, the
            // exception is logged, and later statements still run. CREATE INDEX IF NOT EXISTS
            // needs no such help.
            for(String s : lsql){
                try {
                    RealizaExec(s);
                } catch (Exception e) {
                    Log.e("BaseDeDatos", e.getMessage());
                }
            }

            lsql.clear();

            // Runs after the batch, so the serviciosweb and parametros tables and the ref_servicio
            // columns from the ver<4 step already exist. Any exception is ignored, and the version
            // is still recorded at the end.
            if(ver<4){
                try {
                    Actualiza1_0a1_6();
                } catch (Exception e){}
            }

            try{
                // Runs on every call that finds an existing database, whatever its version, after
                // the schema changes; exceptions are ignored.
                validaPartesSinServicio();
            }
            catch(Exception e){
            }

            // Empties the four question tables after the batch has run; "1=1" as the condition
            // matches every row. These calls are not inside a try, so an unchecked exception here
            // leaves the method before the version is stored.
            if(ver<23){
                //borramos todas las preguntas
                RealizaDelete("preguntas", "1=1");
                RealizaDelete("preguntas_arbol", "1=1");
                RealizaDelete("nodo_selectivo", "1=1");
                RealizaDelete("nodo_selectivo_opciones", "1=1");
            }
        }
        // The version is stored on both paths, whether or not any statement above failed, because
        // failures are only logged. A database that gets here is recorded as 82. On the next call
        // every ver<N check is false, so a step that failed is never queued again. Sistema.c is
        // updated before the info table.
        Sistema.c.setVersionDB(verappdb);
        setVersionDB(verappdb);
    }
}

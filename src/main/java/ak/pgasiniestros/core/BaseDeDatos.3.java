package ak.pgasiniestros.core;

import ak.db.GeneradorSQL;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.procesos.Hilo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;

/**
 * Static helper over the SQLite connection. Every member is static, so the connection, the
 * critical-section token and UltimoID are shared by the whole process.
 */
public class BaseDeDatos {

    /** Token de sección crítica para que los accesos a la base de datos nunca lleguen a la vez */
    static Hilo h = new Hilo();

    /**
     * The direct calls on con in this class are made only between h.EntrarEnSeccionCritica() and
     * h.SalirDeSeccionCritica(). Any new direct use should follow the same pattern.
     */
    static SQLiteDatabase con = null;
    /**
     * ID of the last inserted row, read straight after an insert. Nothing else may insert between
     * that insert and the read, or the wrong ID is picked up. Integer.MIN_VALUE is also the value
     * this class uses to mark parts that have no service yet.
     */
    static int UltimoID = Integer.MIN_VALUE;

    /**
     * Finds parts whose ref_servicio is still Integer.MIN_VALUE. It creates a single placeholder
     * service and moves all of those parts onto it. When there are no such parts, nothing is
     * inserted.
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

        if (num > 0) {
            ServicioWeb s = new ServicioWeb("", "", "", "");
            s.setNombreProveedor("Proveedor por determinar");
            // This insert has to come before the update, because the update uses UltimoID as the
            // new service ID.
            Insertar(s);

            ContentValues args = new ContentValues();
            args.put("ref_servicio", String.valueOf(UltimoID));
            // One update moves every orphan part to the same placeholder service.
            RealizaUpdate("partes", args, "ref_servicio = " + String.valueOf(Integer.MIN_VALUE));
        }
    }

    /**
     * True when at least one row in tabla has campoid equal to id. The names are concatenated into
     * the SQL as they are given.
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
        // The column counts as present when this select runs without throwing, even if the table
        // is empty. Any exception at all is read as "absent".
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
        // Same rule as existeCampo: if the select succeeds the table exists, and if it throws the
        // table is treated as missing.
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
        String url = Sistema.c.getHost();
        int id_usu = Sistema.c.getIdUsu();
        String nom_usu = "";
        String usu = "";
        String pass = "";
        String sql = "SELECT id, usuario, password, nombre "
                + "FROM usuarios "
                + "WHERE id = " + String.valueOf(id_usu);
        Cursor c = RealizaSelect(sql);
        // If no user matches id_usu, the name, user and password stay as empty strings and the
        // service is created with them.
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
            s = new ServicioWeb(0, url, usu, pass, 0, nomprov, nom_usu, ver_bar, Integer.MIN_VALUE, null, 0, null, 0, null,
                    null, null, 0, "");
        } catch (Exception e) {
        }

        // Obtiene el nombre del proveedor del servicio web
        try {
            nomprov = s.NombreProveedor();
            s.setNombreProveedor(nomprov);
        } catch (Exception e) {
        }

        //Inserta el nuevo servicio web y obtiene su ID
        Insertar(s);
        // The ID is taken from UltimoID right after the insert, before the rows below are linked
        // to the service.
        s.setID(UltimoID);


        ContentValues args;
        h.EntrarEnSeccionCritica();
        try {
            // Baremos
            args = new ContentValues();
            args.put("ref_servicio", s.getID());
            // A null where clause updates every row, so all baremos, gremios and partes are
            // assigned to the new service.
            con.update("baremos", args, null, null);

            // Gremios
            args = new ContentValues();
            args.put("ref_servicio", s.getID());
            con.update("gremios", args, null, null);

            // Partes
            args = new ContentValues();
            args.put("ref_servicio", s.getID());
            // A null or empty provider name is stored as "", so this update never writes null to
            // proveedor.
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
     * The id is supplied by the caller and not generated. The result is true only when the insert
     * returns a value above 0.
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

    static boolean Insertar(ResolucionTmp r) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("ref_parte", r.getRefParte());
        args.put("version_preguntas", r.getVersionPreguntas());

        return (RealizaInsertComu("resoluciones_tmp", args) > 0);
    }

    static boolean Modificar(ResolucionTmp r) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("ref_parte", r.getRefParte());
        args.put("version_preguntas", r.getVersionPreguntas());

        // Updates the row whose id matches r.getID(). It returns false when no row matches.
        return (RealizaUpdateComu("resoluciones_tmp", args, "id = " + String.valueOf(r.getID())) > 0);
    }

    /**
     * Returns null, not an empty list, when nothing matches, so callers must check for null. whr
     * and ord go to GeneradorSQL on top of a base query that already has WHERE 1 = 1.
     */
    static ArrayList<ResolucionTmp> getResolucionTmp(String whr, String ord) throws InterruptedException {
        ArrayList<ResolucionTmp> res = null;
        String cadena = "SELECT id, ref_parte, version_preguntas "
                + "  FROM resoluciones_tmp "
                + " WHERE 1 = 1 ";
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
     * Like getResolucionTmp, this returns null when no line matches.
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
     * Deletes every line of the given resolution. It returns false when the resolution had no
     * lines.
     */
    static boolean eliminarResolucionTmpLineas(int id_resolucion) throws InterruptedException {
        return (RealizaDeleteComu("resoluciones_tmp_lineas", "ref_resolucion = " + String.valueOf(id_resolucion)) > 0);
    }

    static boolean eliminarResolucionTmp(int id) throws InterruptedException {
        return (RealizaDeleteComu("resoluciones_tmp", "id = " + String.valueOf(id)) > 0);
    }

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
        boolean res = (RealizaInsert("preguntas_gremio", args) > 0);
        if (res) {
            // The id is assigned only on success. On failure p keeps its previous id.
            p.setId(UltimoID);
        }

        return res;
    }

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
     * Returns null when no node matches both id and ref_servicio. In that case the options are not
     * queried at all.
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
        // The date is stored as text through Fecha.DateToFormatoFecha. ListadoComunicaciones reads
        // it back with Fecha.FormatoFechaToDate, so the two formats have to stay in step.
        args.put("fecha", Fecha.DateToFormatoFecha(c.getFecha()));
        args.put("titulo", c.getTitulo());

        return (RealizaInsertComu("comunicaciones", args) > 0);
    }

    /**
     * Returns null when no communication matches. This query goes through the Comu helpers.
     */
    static ArrayList<Comunicacion> ListadoComunicaciones(String whr, String order) throws InterruptedException {
        String sql = "SELECT id, ref_parte, ref_img, procesado, tipo_protocolo, tipo_comunicacion, comunicacion, fecha, ref_servicio, titulo "
                + "  FROM comunicaciones "
                + " WHERE 1 = 1 ";
        sql = GeneradorSQL.getWhereOrderString(sql, whr, order);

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
                            c.getString(c.getColumnIndex("comunicacion")));

                    res.add(comuaux);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        return res;
    }

    /**
     * When the info table has no row, the version is reported as 0.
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
     * This is the same read as getVersionDB, but it goes through the Comu helpers. It also returns
     * 0 when info is empty.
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

    /**
     * Writes the version as an upsert. The empty where clause updates every row in info, and a row
     * is inserted only when no row existed.
     */
    private static void setVersionDB(int v) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("versiondb", v);
        if (RealizaUpdate("info", args, "") == 0) {
            RealizaInsert("info", args);
        }
    }

    /**
     * Uses the same upsert as setVersionDB but for versioncode. The first write creates the single
     * row in info.
     */
    static void setVersionCode(int v) throws InterruptedException {
        ContentValues args = new ContentValues();
        args.put("versioncode", v);
        if (RealizaUpdate("info", args, "") == 0) {
            RealizaInsert("info", args);
        }
    }

    /**
     * This is the setVersionDB upsert done through the Comu helpers.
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
     * Deletes every phone of the part. It returns false when the part had none.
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

        // Here any result other than -1 counts as success, including 0.
        return ((int) RealizaInsert("gremios", args) != -1);
    }

    static boolean Modificar(Gremio g) throws InterruptedException {
        int resultado;

        ContentValues args = new ContentValues();
        args.put("nombre", g.getNombre());
        args.put("ref_servicio", g.getIDServicio());
        // The row is matched by idgremio. Only nombre and ref_servicio are rewritten.
        resultado = (int) RealizaUpdate("gremios", args, " idgremio = " + String.valueOf(g.IDGremio));

        return (resultado > 0);
    }

    static boolean Eliminar(Gremio g) throws InterruptedException {
        int resultado = RealizaDelete("gremios", "idgremio = " + String.valueOf(g.IDGremio));

        return (resultado > 0);
    }

    /**
     * Returns every gremio, or null when the table is empty.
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
    
    /**
     * args is used as a raw SQL condition inside parentheses after AND. When it is null or empty,
     * every gremio is returned. With no rows the result is null.
     */
    static ArrayList<Gremio> ListadoGremios(String args) throws InterruptedException {
        String sql = "SELECT idgremio, nombre, ref_servicio FROM gremios WHERE 1 = 1";
        if (!Cadenas.EsNullOVacia(args)) {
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
        // An empty where clause deletes all gremios. The result is false when the table was
        // already empty.
        int resultado = RealizaDelete("gremios", "");
        return (resultado > 0);
    }

    /**
     * Deletes only the gremios of ref_servicio. It returns false when that service had none.
     */
    static boolean VaciarGremios(int ref_servicio) throws InterruptedException {
        String where = "ref_servicio = " + String.valueOf(ref_servicio);
        int resultado = RealizaDelete("gremios", where);

        return (resultado > 0);
    }
    //=============================================

    //=============================================
    //INICIO BAREMOS
    static boolean VaciarBaremos() throws InterruptedException {
        // A null where clause deletes every baremo. The result is false when there were none to
        // delete.
        int resultado = RealizaDelete("baremos", null);
        return (resultado > 0);
    }

    static boolean VaciarBaremos(int ref_servicio) throws InterruptedException {
        int resultado = RealizaDelete("baremos", "ref_servicio = " + String.valueOf(ref_servicio));

        return (resultado > 0);
    }
}

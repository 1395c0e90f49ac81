/*
 * Shared base for the classes exchanged with the web service through ksoap2's KvmSerializable; it
 * adds a per-object message log and static SQL filter building. GenerarWhere turns each
 * CampoFiltro of a Filtro into a condition by finding its entry in the static campos list. That
 * list is shared by every subclass, as is the single Filtro that getFiltro returns.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;

import org.ksoap2.serialization.KvmSerializable;

/**
 * 
 * Clase base para todas las clases que interactuaran con el servicio web.
 *
 */
abstract class Base implements KvmSerializable {

    // Nuevos filtros
    protected static ArrayList<CampoFiltroDB> campos = new ArrayList<CampoFiltroDB>();
    private static Filtro filtro_actual = new Filtro();

    /**
     * Starts at Integer.MIN_VALUE; nothing in this class assigns it, so any other value must come
     * from a subclass.
     */
    protected int cod_error = Integer.MIN_VALUE;

    private ArrayList<String> lista_mensajes = new ArrayList<String>();

    protected int GetCodigoError() {
        return cod_error;

    }

    protected void ListaMensajesFlush() {
        this.lista_mensajes.clear();
    }

    protected void AnaydirMensaje(String s) {
        if (s != null)
            this.lista_mensajes.add(s);
    }

    /**
     * Joins the messages with "\n" and adds no trailing separator: ["a", "b"] gives "a\nb", and an
     * empty log gives "".
     */
    public String getMensajes() {
        String resultado = "";
        for (int i=0; i< this.lista_mensajes.size(); i++) {
            resultado = resultado + this.lista_mensajes.get(i);
            if (i < (this.lista_mensajes.size() - 1)) {
                resultado = resultado + "\n";
            }
        }

        return resultado;
    }

    public String getUltimoMensaje() {
        String resultado;
        if (this.lista_mensajes.size() > 0) {
            resultado = this.lista_mensajes.get(this.lista_mensajes.size() - 1);
        }
        else {
            resultado = "";
        }
        return resultado;
    }

    protected static String GenerarWhere(Filtro f) {
        // The always-true " 1 = 1 " lets every condition be prefixed with " AND ". Filter fields
        // with no CampoFiltroDB entry are skipped without error.
        String whr = " 1 = 1 ";

        CampoFiltroDB cdb;

        for (CampoFiltro item : f.getCampos()) {

            cdb = getFiltroDB(item);
            if (cdb != null)
                whr += " AND " + item.getSentenciaSQL(cdb.getNombreDeCampo());
        }

        return whr;
    }

    private static CampoFiltroDB getFiltroDB(CampoFiltro c) {
        CampoFiltroDB cdb = null;
        // Linear search returning the first entry whose field number and data type both equal the
        // filter's; a field registered under another type does not match.
        for (CampoFiltroDB item : campos) {

            if (item.getCampoDeFiltro() == c.getCampo() && item.getTipoDeDato() == c.getTipo()) {
                cdb = item;
                break;
            }
        }
        return cdb;
    }

    public static Filtro getFiltro() {
        return filtro_actual;
    }

    public abstract String getNombreSerializado();

}

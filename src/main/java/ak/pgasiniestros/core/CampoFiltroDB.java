/*
 * Maps a filter field number and data type to the database column name that Base.GenerarWhere
 * writes into the SQL condition.
 */
package ak.pgasiniestros.core;

class CampoFiltroDB {

    private String n;
    private int c;
    private int t;

    CampoFiltroDB(String nombre_campo, int campo_filtro, int tipo_campo) {
        this.n = nombre_campo;
        this.c = campo_filtro;
        this.t = tipo_campo;
    }

    String getNombreDeCampo() { return n; }

    int getCampoDeFiltro() { return c; }

    int getTipoDeDato() { return t; }

}

/*
 * A single search condition: a field number, a data type, the value as text and, for some types,
 * the value as its own object. Each constructor fills both forms. The text serves the SQL and the
 * getters, and the object serves the Gremio and ServicioWeb types. Base pairs the field number and
 * type with a database column name and calls getSentenciaSQL to get the condition.
 */
package ak.pgasiniestros.core;

public class CampoFiltro {

    public static final int CAMPO_NOMBRE = 0;
    public static final int CAMPO_DIRECCION = 1;
    public static final int CAMPO_TELEFONO1 = 2;
    public static final int CAMPO_TELEFONO2 = 3;
    public static final int CAMPO_TELEFONO3 = 4;
    public static final int CAMPO_POBLACION = 5;
    public static final int CAMPO_PROVINCIA = 6;
    public static final int CAMPO_FECHACITA = 7;
    public static final int CAMPO_CP = 8;
    /**
     * Each number is used by one constant only and is its index in NOMBRE_CAMPO. Base resolves a
     * field by number and type together.
     */
    static final int CAMPO_ID_PARTE = 13;
    static final int CAMPO_REF_SERVICIO = 12;
    public static final int CAMPO_PROVEEDOR = 10;
    public static final int CAMPO_VISUALIZADO = 11;
    public static final int CAMPO_GREMIO = 9;

    /**
     * TIPO_GREMIO and TIPO_SERVICIOWEB stand apart from the simple types 0 to 3; they are compared
     * through the id of their object, not through the text value.
     */
    public static final int TIPO_INTEGER = 0;
    public static final int TIPO_STRING = 1;
    public static final int TIPO_DATE = 2;
    public static final int TIPO_BOOLEAN = 3;
    public static final int TIPO_GREMIO = 20;
    public static final int TIPO_SERVICIOWEB = 21;

    static final String[] NOMBRE_CAMPO = new String[] {
            "Nombre",
            "Dirección",
            "Teléfono 1",
            "Teléfono 2",
            "Teléfono 3",
            "Población",
            "Provincia",
            "Fecha de cita",
            "Código Postal",
            "Gremio",
            "Proveedor",
            "Visualizado",
            "Ref Servicio",
            "Id Parte"

    };

    /**
     * c is the field number, t the data type, v the value as text, and busq_aprox switches string
     * comparisons to LIKE.
     */
    private int c;
    private int t;
    private String v;
    private boolean busq_aprox;
    private Object o; // Valor en su tipo nativo, para poder leerlo sin convertirlo desde String

    /**
     * Copies every field; the value object is shared with cp, not duplicated.
     */
    public CampoFiltro(CampoFiltro cp) {
        c = cp.c;
        t = cp.t;
        v = cp.v;
        busq_aprox = cp.busq_aprox;
        o = cp.o;
    }

    public CampoFiltro(int campo, int tipo, boolean valor) {
        c = campo;
        t = tipo;

        // Booleans are stored as "1" or "0"; getValorBOOLEAN and the SQL condition both rely on
        // that.
        if (valor)
            v = "1";
        else
            v = "0";

        busq_aprox = false;
        o = valor; // Leo el valor nativo (no lo convierto a String)
    }

    public CampoFiltro(int campo, int tipo, int valor) {
        c = campo;
        t = tipo;
        v = String.valueOf(valor);

        busq_aprox = false;
        o = valor; // Leo el valor nativo (no lo convierto a String)
    }

    public CampoFiltro(int campo, Gremio valor) {
        c = campo;
        t = TIPO_GREMIO;
        // getSentenciaSQL never reads this text for the Gremio type; it uses the Gremio object
        // instead.
        v = "GREMIO";

        busq_aprox = false;
        o = valor;
    }

    public CampoFiltro(int campo, ak.pgasiniestros.core.ServicioWeb valor) {
        c = campo;
        t = TIPO_SERVICIOWEB;
        v = "SERVICIOWEB";

        busq_aprox = false;
        o = valor;
    }

    public CampoFiltro(int campo, int tipo, String valor, boolean busqueda_aproximada) {
        c = campo;
        t = tipo;
        v = valor;

        busq_aprox = busqueda_aproximada;
        o = valor; // Leo el valor nativo (no lo convierto a String)
    }

    public int getTipo() {
        return t;
    }

    public int getCampo() {
        return c;
    }

    /**
     * Returns 0 when the text is not a valid integer, null included, so a stored 0 cannot be told
     * apart from a failed parse.
     */
    public int getValorINT() {
        int res = 0;
        try {
            res = Integer.valueOf(v);
        }
        catch (Exception ex) {
            // Si no se pudiera convertir el valor
        }
        return res;
    }

    /**
     * Only the exact text "1" counts as true.
     */
    public boolean getValorBOOLEAN() {
        return (v.equals("1"));
    }

    public String getValorSTR() {
        return v;
    }


	/**
	 * A failed cast is caught, so a value of another type yields null instead of an exception.
	 */
	public Gremio GetValorGREMIO() {
        Gremio g = null;
        try {
            g = (Gremio) o;
        }
        catch (Exception ex) {
        }
        return g;
	}

    public ak.pgasiniestros.core.ServicioWeb GetValorSERVICIOWEB() {
        ServicioWeb s = null;
        try {
            s = (ServicioWeb) o;
        }
        catch (Exception ex) {
        }
        return s;
    }

    // Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String escapar(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Builds "<column> <condition>" according to the type. For column "nombre" and value "O'Neil",
     * exact matching gives nombre = 'O''Neil' and approximate matching gives nombre LIKE
     * '%O''Neil%'. Integer and boolean values go in unquoted, as in visualizado = 1.
     */
    String getSentenciaSQL(String campodb) {
        String sql = campodb;

        if (t == TIPO_INTEGER ) {
            sql += " = " + v;
        }
        else if (t ==TIPO_BOOLEAN) {
            sql += " = " + getValorSTR();
        }
        else if (t == TIPO_STRING) {
            if (busq_aprox) {
                sql += " LIKE '%" + escapar(v) + "%'";
            }
            else {
                sql += " = '" + escapar(v) + "'";
            }
        }
        else if (t == TIPO_GREMIO) {
            Gremio g = GetValorGREMIO();
            if (g != null) {
                sql += " = " + String.valueOf(g.IDGremio);
            }
        }
        else if (t == TIPO_SERVICIOWEB) {
            ServicioWeb s = GetValorSERVICIOWEB();
            if (s != null) {
                sql += " = " + String.valueOf(s.getID());
            }
        }
        else {
            // Unknown types give an empty string rather than a condition.
            sql = "";
        }

        return sql;
    }

}

/*
 * Represents one communication attached to a parte: an incoming or outgoing message, an auxiliary
 * image, a position or a server log. It is stored and removed through BaseDeDatos. All
 * constructors go through inicializar, which leaves Integer.MIN_VALUE in any reference not
 * supplied. The static helpers build WHERE fragments that pair ids with tipo_comunicacion, so only
 * rows of the expected kind are read or deleted. Its KvmSerializable methods expose no properties.
 */
package ak.pgasiniestros.core;

import ak.db.GeneradorSQL;
import ak.general.Cadenas;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

/**
 * 
 * Clase de COMUNICACIÓN. Comunicaciones realizadas con un parte
 *
 */
public class Comunicacion extends Base {

	static final int TIPO_ENTRADA = 1; // Entrada
	static final int TIPO_SALIDA = 2; // Salida
	static final int TIPO_IMG_AUXILIAR = 3; // Imágen auxiliar
	static final int TIPO_POSICION = 4; // Posición
    static final int TIPO_LOG_A_SERVIDOR = 5; // Log a servidor

	private int ID;
    private int _ref_servicio;
	private int ref_parte;
	private int tipo_com; // Tipo de comunicación (TIPO_*)
	private int ref_img;
	/**
	 * Stored as an int where 1 means processed; getProcesado treats every other value, 0 included,
	 * as not processed.
	 */
	private int procesado;
	private int tipo_protocolo;
	private Date fecha;
	private String com;
	private String _titulo;

	/**
	 * Creates a new unprocessed communication with empty text, and with no id, parte, image,
	 * protocol, service or title yet.
	 */
	Comunicacion(Date fecha, int tipo_comu) {
        inicializar(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, Integer.MIN_VALUE, fecha, tipo_comu, "", Integer.MIN_VALUE, null);
	}
	
	/**
	 * Leaves the service reference at Integer.MIN_VALUE and the title null.
	 */
	Comunicacion(int iD, int ref_parte, int ref_img, int procesado,
            int tipo_protocolo, Date fecha, int tipo_com, String com) {
        inicializar(iD, ref_parte, ref_img, procesado, tipo_protocolo, fecha, tipo_com, com, Integer.MIN_VALUE, null);
	}

    Comunicacion(int iD, int ref_servicio, int ref_parte, int ref_img, int procesado,
                 int tipo_protocolo, Date fecha, int tipo_com, String com) {
        inicializar(iD, ref_parte, ref_img, procesado, tipo_protocolo, fecha, tipo_com, com, ref_servicio, null);
    }

    Comunicacion(int iD, int ref_servicio, int ref_parte, int ref_img, int procesado,
                 int tipo_protocolo, Date fecha, int tipo_com, String com, String titulo) {
        inicializar(iD, ref_parte, ref_img, procesado, tipo_protocolo, fecha, tipo_com, com, ref_servicio, titulo);
    }

	private void inicializar(int iD, int ref_parte, int ref_img, int procesado,
			int tipo_protocolo, Date fecha, int tipo_com, String com, int ref_servicio, String titulo) {
		
		ID = iD;
		this.ref_parte = ref_parte;
		this.ref_img = ref_img;
		this.procesado = procesado;
		this.tipo_protocolo = tipo_protocolo;
		this.fecha = fecha;
		this.tipo_com = tipo_com;
		this.com = com;
        this._ref_servicio = ref_servicio;
        this._titulo = titulo;

	}
	
	int getID() {
		return ID;
	}
	void setID(int iD) {
		ID = iD;
	}
	int getRef_parte() {
		return ref_parte;
	}
	void setRef_parte(int ref_parte) {
		this.ref_parte = ref_parte;
	}
	int getRef_img() {
		return ref_img;
	}
	void setRef_img(int ref_img) {
		this.ref_img = ref_img;
	}
	public boolean getProcesado() {
		return (procesado == 1);
	}
	void setProcesado(boolean procesado) {
		if (procesado)
			this.procesado = 1;
		else
			this.procesado = 0;
		
	}
	public int getProcesadoInt() {
		return procesado;
	}
	public int getTipo_protocolo() {
		return tipo_protocolo;
	}
	void setTipo_protocolo(int tipo_protocolo) {
		this.tipo_protocolo = tipo_protocolo;
	}
	public Date getFecha() {
		return fecha;
	}
	void setFecha(Date fecha) {
		this.fecha = fecha;
	}
	public int getTipo_com() {
		return tipo_com;
	}
	void setTipo_com(int tipo_com) {
		this.tipo_com = tipo_com;
	}
	public String getCom() {
		return com;
	}
	void setCom(String com) {
		this.com = com;
	}

    int getRefServicio() {
        return _ref_servicio;
    }
    void setRefServicio(int ref_servicio) {
        this._ref_servicio = ref_servicio;
    }

    /**
     * A null title is not returned as is; the value from Cadenas.getNuevaCadenaVacia() is returned
     * instead.
     */
    String getTitulo() {
        String res;
        if (this._titulo == null) {
            res = Cadenas.getNuevaCadenaVacia();
        }
        else {
            res = this._titulo;
        }
        return res;
    }
    void setTitulo(String tit) {
        this._titulo = tit;
    }

	/**
	 * On success the id is read from BaseDeDatos.UltimoID right after the insert, so it reflects
	 * the last insert made through BaseDeDatos. On failure ID keeps its previous value.
	 */
	boolean Insertar() throws InterruptedException {
		boolean res = false;
		if (BaseDeDatos.Insertar(this)) {
			ID = BaseDeDatos.UltimoID;
			res = true;
		}
		return res;
	}
	
	boolean Eliminar() throws InterruptedException {
		return BaseDeDatos.Eliminar(this);
	}

    /**
     * Lee y retorna la comunicación correspondiente al idimagen especificado
     * @param id ID de imagen.
     * @return Comunicacion
     * @throws InterruptedException
     */
	static Comunicacion getComunicacionPorIdImagen(int id) throws InterruptedException {

		// Matches the image id only among auxiliary-image rows.
		ArrayList<Comunicacion> lcom = BaseDeDatos.ListadoComunicaciones(
                "ref_img = " + String.valueOf(id) +
                " AND tipo_comunicacion = " + String.valueOf(TIPO_IMG_AUXILIAR),
                ""
        );
		Comunicacion res;

		// Returns the first element whenever BaseDeDatos gives back a list, and null only when it
		// gives back null.
		if (lcom != null)
			res = lcom.get(0);
		else
			res = null;

		return res;

	}

    /**
     * Elimina la/s comunicación/es correspondiente al idimagen especificado
     * @param id ID de imagen.
     * @return boolean con éxito de la operación
     * @throws InterruptedException
     */
	static boolean EliminarComunicacionPorIdImagen(int id) throws InterruptedException {
		
		// Deletes every auxiliary-image row for that image id. True means at least one row was
		// removed, so an id with no rows gives false.
		return BaseDeDatos.RealizaDeleteComu("comunicaciones",
                "ref_img = " + String.valueOf(id) +
                " AND tipo_comunicacion = " + String.valueOf(TIPO_IMG_AUXILIAR)
        ) > 0;

	}

    static boolean EliminarComunicacionPorId(int id, int tipo) throws InterruptedException {

        // The type must match as well, so a row with this id but another communication type is
        // left in place.
        return BaseDeDatos.RealizaDeleteComu("comunicaciones",
                "id = " + String.valueOf(id) +
                        " AND tipo_comunicacion = " + String.valueOf(tipo)
        ) > 0;

    }

    /**
     * Obtiene el listado de logs perteneciente al servicio web pasado
     * @param id_servicio ID de servicio web
     * @return ArrayList<Comunicacion> con las comunicaciones del tipo específico TIPO_LOG_A_SERVIDOR
     * @throws InterruptedException
     */
    static ArrayList<Comunicacion> listadoLogs(int id_servicio) throws InterruptedException {
        // Logs come back in ascending id order.
        return BaseDeDatos.ListadoComunicaciones(
                        " tipo_comunicacion = " + String.valueOf(TIPO_LOG_A_SERVIDOR) +
                        " AND ref_servicio = " + String.valueOf(id_servicio),
                        "id ASC");
    }

    /**
     * Elimina las comunicaciones especificadas en el listado pasado
     * @param listado ArrayList<Comunicacion>
     * @return true / false según el éxito de la operación
     * @throws InterruptedException
     */
    static boolean eliminar(ArrayList<Comunicacion> listado) throws InterruptedException {
        boolean resultado = true;

        // A null list gives false, and an empty list gives true without touching the database.
        if (listado == null) {
            resultado = false;
        }
        else if (listado.size() > 0) {

            // Collects the ids in list order; GeneradorSQL.generaCadenaIN turns them into the text
            // placed between the IN parentheses.
            ArrayList<Integer> lista_ids = new ArrayList<Integer>(listado.size());
            for (Comunicacion item : listado) {
                lista_ids.add(item.ID);
            }

            String cadena_in = GeneradorSQL.generaCadenaIN(
                    lista_ids, true
            );

            // Any deleted row counts as success, so the result is still true when only some of the
            // ids still exist.
            if (BaseDeDatos.RealizaDeleteComu("comunicaciones", " id IN (" + cadena_in + ") " ) > 0)
                resultado = true;
            else
                resultado = false;

        }
        else {
            resultado = true;
        }


        return resultado;
    }

    /**
     * Serialization reports no name and zero properties, and setProperty ignores what it receives.
     */
    @Override
    public String getNombreSerializado() {
        return null;
    }

    @Override
    public Object getProperty(int index) {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {

    }

    @Override
    public void setProperty(int index, Object value) {

    }
}

package ak.pgasiniestros.core;

import ak.general.Cadenas;

import java.util.ArrayList;

/**
 * A message linked to a parte. Integer.MIN_VALUE marks an id, parte reference or service that has
 * not been assigned yet.
 */
public class Mensaje
{
    // --------
    // Constantes
    // --------
    public static int DIRECCION_SIN_DEF = 0;
    /**
     * These are the values stored in _dire and returned by getDireccion.
     */
    public static int DIRECCION_ENTRADA = 1;
    public static int DIRECCION_SALIDA  = 2;
    
    // --------
    // Atributos
    // --------
    private int    _id;            // id del mensaje      *** SOLO PARA LECTURA ***
    private int    _ref_parte;     // referencia al parte  *** SOLO PARA LECTURA ***
    private int    _id_parte;      // id del parte al que hace referencia el mensaje
    private int    _ref_servicio;  // servicio al que se envia/recibio el mensaje
    private int    _leido;         // mensaje leido
    private int    _dire;          // direccion del mensaje
    private String _msj;           // mensaje
    
    // --------
    // Atributos de la poliza referenciada
    private String _direccion_poliza;  // direccion de la poliza
    private String _num_expediente;    // num expediente del parte vinculado a la poliza
    
    
    // ---------
    // Constructor.  Mensaje sin servicio ni direccion definidos
    public Mensaje(int id_parte, String mensaje) {
        // Every constructor sets id, ref_parte and, where not given, the service to
        // Integer.MIN_VALUE. It always sets _leido to 0 (unread) unless a value is passed
        // explicitly.
        inicializar(Integer.MIN_VALUE, Integer.MIN_VALUE, id_parte, mensaje, Integer.MIN_VALUE, 0, DIRECCION_SIN_DEF, "", "");
    }
    
    
    // ---------
    // Constructor.  Generalmente utilizado para mensajes LOCALES
    Mensaje(int id_parte, String mensaje, int id_servicio, int direccion) {
        inicializar(Integer.MIN_VALUE, Integer.MIN_VALUE, id_parte, mensaje, id_servicio, 0, direccion, "", "");
    }
    
    
    // ---------
    // Constructor.  Generalmente utilizado para mensajes FUERA del sistema
    Mensaje(int id_parte, String mensaje, int id_servicio, int direccion, String direccion_poliza, String num_expediente) {
        inicializar(Integer.MIN_VALUE, Integer.MIN_VALUE, id_parte, mensaje, id_servicio, 0, direccion, direccion_poliza, num_expediente);
    }
        
    
    // ---------
    // Constructor.  Generalmente utilizado para mensajes LOCALES
    public Mensaje() {
        inicializar(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, "", Integer.MIN_VALUE, 0, DIRECCION_SIN_DEF, "", "");
    }    
        
    
    // ---------
    // Constructor.  Generalmente utilizado para mensajes LOCALES
    Mensaje(int id, int ref_parte, int id_parte, String mensaje, int ref_servicio, int leido, int direccion) {
        inicializar(id, ref_parte, id_parte, mensaje, ref_servicio, leido, direccion, "", "");
    }
    
    
    // ---------
    // Constructor.  Generalmente utilizado para mensajes FUERA del sistema
    Mensaje(int id, int ref_parte, int id_parte, String mensaje, int ref_servicio, int leido, int direccion, String direccion_poliza, String num_expediente) {
        inicializar(id, ref_parte, id_parte, mensaje, ref_servicio, leido, direccion, direccion_poliza, num_expediente);
    }
    
    
    // -----------
    private void inicializar(int id, int ref_parte, int id_parte, String mensaje, int ref_servicio, int leido, int direccion, String direccion_poliza, String num_exp) {
        _id = id;
        _ref_parte = ref_parte;
        _id_parte = id_parte;
        _msj = mensaje;
        _ref_servicio = ref_servicio;
        _leido = leido;
        _dire = direccion;
        
        _direccion_poliza = direccion_poliza;
        _num_expediente = num_exp;
    }   
    
    
    // ---------
    // Getters y Setters DE LECTURA PUBLICOS
    // ---------
    public int getDireccion() {
        return _dire;
    }

    public String getTexto() {
        return _msj;
    }
    
    public boolean getEstaLeido() {
        // Any positive _leido counts as read. setEstaLeido only ever writes 1 or 0.
        return (_leido > 0);
    }
    
    // -----------
    public String getDireccionPoliza() {
        return _direccion_poliza;
    }
    
    public String getNumeroExpediente() {
        return _num_expediente;
    }
        
    public String getInfoAdicional() {
        // When the poliza fields keep their "" defaults, the result is " - ".
        return _num_expediente + " - " + _direccion_poliza;
    }
    
        
    //-------------------------------------------------------------------------------
    // Getters y Setters GENERALES - Privados o solo de lectura
    // ------------------------------------------------------------------------------
    
    void setId(int id) {
        _id = id;
    }
    
    void setRefParte(int ref_parte) {
        _ref_parte = ref_parte;
    }
    
    void setIdParte(int id_parte) {
        _id_parte = id_parte;
    }
    
    void setRefServicio(int ref_servicio) {
        _ref_servicio = ref_servicio;
    }

    void setEstaLeido(boolean estado) {
        if (estado) {
            _leido = 1;
        }
        else {
            _leido = 0;
        }
    }

    // -----------
    int getId() {
        return _id;
    }
    
    int getRefParte() {
        return _ref_parte;
    }

    int getIdParte() {
        return _id_parte;
    }

    int getRefServicio() {
        return _ref_servicio;
    }
      
    // -----------
    int getLeido() {
        return _leido;
    }
    
    //----------------------------------------------------
    // Metodos estaticos
    //----------------------------------------------------
    public static boolean marcarMensajesComoLeido(ArrayList<Mensaje> listado) throws Exception
    {
        // A null list returns false and opens no transaction. An empty list returns true, but the
        // transaction is still opened and accepted.
        boolean       resultado = false;
        Object        trans = new Object();
                
        if (listado != null) {
            // Recorre los mensajes y los marca como leido
            resultado = true;
            ArrayList<Integer> lista_ids_parte = new ArrayList<Integer>();

            BaseDeDatos.ComenzarTransaccion(trans);
            try {
                // Marca como leido los mensajes que no esten aun leidos
                for (Mensaje item : listado)
                {
                    // Messages that are already read are skipped. Their partes are not collected
                    // here.
                    if (!(item).getEstaLeido()) {
                        (item).setEstaLeido(true);

                        // Once one Modificar fails, resultado stays false and later Modificar
                        // calls are short-circuited. The loop still marks every remaining item as
                        // read in memory and still collects its parte.
                        if (resultado && BaseDeDatos.Modificar(item)) {
                            resultado = true;
                        } else {
                            resultado = false;
                        }

                        // The parte reference is collected even when the database update failed or
                        // was skipped.
                        lista_ids_parte.add(item.getRefParte());
                    }
                }

                if (resultado) {
                    // Marca los PARTES asociados con mensajes sin leer
                    Parte.marcarPartesConAvisoDeMensaje(lista_ids_parte, 0);

                    BaseDeDatos.AceptarTransaccion(trans);
                }
            }
            finally { BaseDeDatos.CerrarTransaccion(trans); }
        }
                                
        return resultado;       
    }
    
    // ---------
    public static ArrayList<Mensaje> getListado(boolean mas_nuevos_primero, int max_registros) throws Exception
    {
        // Formato del order by
        String order = null;
        
        // The sort key is the message id, so "newest" means highest id.
        if (mas_nuevos_primero) {
            order = "DESC";
        }
        else {
            order = "ASC";
        }
        
        // Folmatea el WHERE para filtrar por el servicio asociado al parte
        String where = null;
        
        
        //
        // Primero obtengo todos los codigos de servicio web que estan activos
        //
        ArrayList<String> lista_ids_servicios = new ArrayList<String>();
    
        ArrayList<ServicioWeb> lservicios = ServicioWeb.ListadoActivos();
        for (ServicioWeb item : lservicios)
        {
            lista_ids_servicios.add(String.valueOf(item.getID()));
        }

        // An empty IN () list is avoided. With no active services, the filter compares against
        // Integer.MIN_VALUE, the same value used for an unassigned service. For example, services
        // 3 and 7 give "ref_servicio IN (3, 7)".
        if (lista_ids_servicios.size() > 0) {
            where = "ref_servicio IN (" + Cadenas.getArrayEnString(lista_ids_servicios, ", ") + ")";
        }
        else {
            where = "ref_servicio = " + String.valueOf(Integer.MIN_VALUE);
        }
    
        //
        // Inicia la lectura - Incluir solo los partes que corresponden a servicios activos
        //
        ArrayList<Mensaje> lmensajes = (ArrayList<Mensaje>)BaseDeDatos.ListadoMensaje(where, "id " + order, max_registros);        
        
        return lmensajes;
    }
}

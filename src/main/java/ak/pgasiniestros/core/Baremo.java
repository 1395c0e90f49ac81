/*
 * Models a rate entry ("baremo") tied to a web service, a trade and optionally a provider, and
 * reads and writes it through BaseDeDatos. Every constructor funnels into inicializar and puts
 * Integer.MIN_VALUE in any reference it does not receive. The listing queries use that same value
 * when a reference is not set. Listado(Parte, String, Gremio) takes the service, provider and
 * trade references from a parte and builds a WHERE fragment for BaseDeDatos.ListadoBaremos to run.
 * Insertar, Modificar and InsertarEn hand the whole object to BaseDeDatos.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;

public class Baremo {
    /**
     * IDBaremo and ref_gremio are package-visible, unlike the other fields, so other classes in
     * this package can read them directly.
     */
    int IDBaremo;
    private int IDServicio;
    private String desc;
    private String tip;
    int ref_gremio;
    private int _ref_companyia;
    private int _ref_subcompanyia;
    private int _ref_reparador;
    private int _ref_administrador;
	
		
	Baremo(int idbaremo, String tipo, String desc) {
        inicializar(idbaremo, tipo, desc, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	Baremo(int idbaremo, String tipo, String desc, int ref_grem_orig) {
        inicializar(idbaremo, tipo, desc, Integer.MIN_VALUE, ref_grem_orig, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	/**
	 * Mind the argument order: here the trade reference comes before the service, while
	 * inicializar and the nine-argument constructor take the service first.
	 */
	Baremo(int idbaremo, String tipo, String desc, int ref_grem_orig, int ref_servicio) {
        inicializar(idbaremo, tipo, desc, ref_servicio, ref_grem_orig, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	Baremo(int id_baremo, String tipo, String desc, int id_servicio, int ref_gremio_orig, int ref_companyia, int ref_subcompanyia, int ref_reparador, int ref_administrador) {
        inicializar(id_baremo, tipo, desc, id_servicio, ref_gremio_orig, ref_companyia, ref_subcompanyia, ref_reparador, ref_administrador);
	}
	
	private void inicializar(int id_baremo, String tipo, String desc,
			int id_servicio, int ref_gremio_orig,
			int ref_companyia, int ref_subcompanyia,
			int ref_reparador, int ref_administrador) {		
		this.IDBaremo = id_baremo;
		this.tip = tipo;
		this.desc = desc;
        this.ref_gremio = ref_gremio_orig;
        this.IDServicio = id_servicio;
		this._ref_companyia = ref_companyia;
		this._ref_subcompanyia = ref_subcompanyia;
		this._ref_reparador = ref_reparador;
		this._ref_administrador = ref_administrador;
		
	}
	
	public int getIdServicio() {
		return IDServicio;
	}
	
	public String getDescripcion() {
		return desc;
	}
	void setDescripcion(String d) {
		desc = d;
	}
	
	public String getTipo() {
		return tip;
	}
	void setTipo(String tip) {
		this.tip = tip;
	}
	int getRefCompanyia() {
		return _ref_companyia;
	}
	int getRefSubCompanyia() {
		return _ref_subcompanyia;
	}
	int getRefReparador() {
		return _ref_reparador;
	}
	
	int getRefAdmisnitrador() {
		return _ref_administrador;
	}
	void setRefCompanyia(int ref_companyia) {
		this._ref_companyia = ref_companyia;
	}
	void setRefSubCompanyia(int ref_subcompanyia) {
		this._ref_subcompanyia = ref_subcompanyia;
	}
	void setRefReparador(int ref_reparador) {
		this._ref_reparador = ref_reparador;
	}
	void setRefAdministrador(int ref_administrador) {
		this._ref_administrador = ref_administrador;
	}
	
	/**
	 * Looks the trade up by both the stored trade reference and the service id, so a baremo built
	 * without a service passes Integer.MIN_VALUE as the service.
	 */
	public Gremio getGremio() throws InterruptedException {
		return BaseDeDatos.getIDGremio(ref_gremio, IDServicio);
	}
	
	/**
	 * Filters only by service; no trade, type or provider condition is added.
	 */
	static ArrayList<Baremo> Listado(int ref_servicio) throws InterruptedException {
		return BaseDeDatos.ListadoBaremos("ref_servicio = " + String.valueOf(ref_servicio));
	}

    /**
     * Obtiene el listado de Baremos según los parámetros espeficicados
     * @param p Parte de Origen. Si no nulo, entonces se obtienen los baremos relacionados (gremio, proveedor, etc) con dicho parte
     * @param tipo Tipo de baremo. Si es nulo, se filtra por tipo vacío
     * @param g Gremio. Si es distinto de nulo, se lee como filtro.
     * @return ArrayList<Baremo>
     * @throws Exception
     */
	public static ArrayList<Baremo> Listado(
            Parte p,
            String tipo,
            Gremio g
            )
            	throws Exception {

        // Each reference starts at Integer.MIN_VALUE and goes into the SQL as -2147483648 when not
        // replaced. With p and g both null the query is " ref_servicio = -2147483648 AND
        // ref_gremio = -2147483648 AND tipo = ''".
        int ref_servicio = Integer.MIN_VALUE;
        int ref_compania = Integer.MIN_VALUE;
        int ref_subcompania = Integer.MIN_VALUE;
        int ref_administrador = Integer.MIN_VALUE;;
        int ref_reparador = Integer.MIN_VALUE;
        int ref_gremio = Integer.MIN_VALUE;
        boolean filtrar_por_proveedor = false;

        // A null type becomes the empty string, so the type condition is still written rather than
        // dropped.
        if (tipo == null) tipo = "";

        if (g != null) ref_gremio = g.IDGremio;

        if (p != null) {

            ref_servicio = p.getIdServicioWeb();

            // The parte's service decides whether provider columns are compared at all. Only the
            // reference matching the parte's provider kind is filled; the others stay at
            // Integer.MIN_VALUE.
            ServicioWeb serv = ak.pgasiniestros.core.ServicioWeb.get(ref_servicio);
            // Parámetro 43: filtrar baremos por proveedor
            filtrar_por_proveedor = serv.ParametroActivo(43);

            // Tipo de proveedor: 0 = compañía, 1 = administrador, 2 = reparador
            if (p.getTipoProveedor() == 0) {
                ref_compania = p.getRefCompanyia();
                ref_subcompania = p.getRefSubCompanyia();
            }
            else if (p.getTipoProveedor() == 1) {
                ref_administrador = p.getRefAdministrador();
            }
            else if (p.getTipoProveedor() == 2) {
                ref_reparador = p.getRefReparador();
            }
            
            if (ref_gremio == Integer.MIN_VALUE) { // Si se utilizo el parametro Gremio del metodo, no es necesario cargar su valor desde el parte
                Gremio gtmp = p.getGremio();
                if (gtmp != null) {

                    ref_gremio = gtmp.IDGremio;
                }
            }

        }

        String sql = " ref_servicio = " + String.valueOf(ref_servicio);
        // When parameter 43 is active, all four provider columns are compared, including the
        // unused ones. For example, an administrator-type parte with administrator 7 yields
        // ref_companyia = -2147483648 AND ref_subcompanyia = -2147483648 AND ref_reparador =
        // -2147483648 AND ref_administrador = 7, so only rows stored with exactly those values
        // match.
        if (filtrar_por_proveedor) {
            sql = sql +
                    " AND ref_companyia = " + String.valueOf(ref_compania) +
                    " AND ref_subcompanyia = " + String.valueOf(ref_subcompania) +
                    " AND ref_reparador = " + String.valueOf(ref_reparador) +
                    " AND ref_administrador = " + String.valueOf(ref_administrador);
        }



		// Single quotes in the type are doubled, so a value like O'X becomes the literal 'O''X'
		// and stays inside its quotes.
		ArrayList<Baremo> res = BaseDeDatos.ListadoBaremos(
                sql + " AND ref_gremio = " + String.valueOf(ref_gremio) + " AND tipo = '" + tipo.replace("'", "''") + "'"
        );
		
		return res;
	}
	
	boolean Insertar() throws InterruptedException {
		return BaseDeDatos.Insertar(this); 
	}
	
	boolean Modificar() throws InterruptedException {
		return BaseDeDatos.Modificar(this); 
	}
	
	/**
	 * This object's trade reference is overwritten before the insert, so the baremo stays assigned
	 * to g even if the insert fails.
	 */
	boolean InsertarEn(Gremio g) throws InterruptedException {	
		this.ref_gremio = g.IDGremio;
		return BaseDeDatos.Insertar(this);
	}
	
	@Override
	public String toString() {
		// Returns only the description, so anything that shows a Baremo through toString shows
		// that text.
		return desc;
	}
}

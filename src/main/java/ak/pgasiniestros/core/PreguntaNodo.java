package ak.pgasiniestros.core;

/**
 * Node of a question tree. The three constructors differ only in the defaults they pass on:
 * es_nodo_sin_confirmar 0 and id_destino -1 when omitted.
 */
class PreguntaNodo {
	
	/**
	 * Este campo se utiliza obtener el nodo hijo de control de un nodo selectivo.
	 */
	private int _id_destino;
	
	/**
	 * Si el nodo es de tipo "final", indica que nodo final es; 0 = no es final, 1 = final a recambio.
	 */
	private int _es_final_resolucion;

	/**
	 * Establece si el nodo será opcional u obligatorio.
	 */
	private int _es_nodo_opcional;
	
	/**
	 * Indica si el nodo es de tipo "SIN CONFIRMAR" o no.
	 */
	private int _es_nodo_sin_confirmar;
	
	/**
	 * Indica, en el caso de ser un nodo de tipo "selectivo", el nodo selectivo al que hace referencia.
	 */
	private int _ref_nodo_selectivo;
	
	/**
	 * Título del nodo (subt. ESTADO)
	 */
	private String _titulo;
	
	/**
	 * Identificador del nodo
	 */
	private int id;
	
	/**
	 * Identificador del servicio
	 */
	private int ref_servicio;
	
	/**
	 * "Descripción" del nodo (representa la pregunta a la que hace referencia el nodo)
	 */
	private String txt;
	
	/**
	 * Identificador del nodo padre del actual
	 */
	private int ref_padre;
	
	/**
	 * Identificador del árbol total al que pertenece el actual
	 */
	private int _ref_cabecera;
	
	/**
	 * Orden del nodo
	 */
	private int orden;
	
	/**
	 * Tipo de nodo
	 */
	private int tipo;
	
	/**
	 * Indica, en el caso de ser un nodo de tipo "selectivo", el nodo destino
	 */
	private int _destino;
	
	public PreguntaNodo(int id, int ref_servicio, String txt, 
			int ref_padre, int ref_raiz, int orden, int tipo, String titulo, int destino,
			int ref_nodo_selectivo, int es_final_resolucion, int es_nodo_opcional){
		
		// Defaults: not "sin confirmar" (0) and no control child (-1).
		inicializar(id, ref_servicio, txt, ref_padre, ref_raiz, orden, 
				tipo, titulo, destino, ref_nodo_selectivo, es_final_resolucion, es_nodo_opcional, 0, -1);
	}
	
	public PreguntaNodo(int id, int ref_servicio, String txt, 
			int ref_padre, int ref_raiz, int orden, int tipo, String titulo, int destino,
			int ref_nodo_selectivo, int es_final_resolucion, int es_nodo_opcional,
			int es_nodo_sin_confirmar){
		
		inicializar(id, ref_servicio, txt, ref_padre, ref_raiz, orden, 
				tipo, titulo, destino, ref_nodo_selectivo, es_final_resolucion, es_nodo_opcional, 
				es_nodo_sin_confirmar, -1);
	}
	
	public PreguntaNodo(int id, int ref_servicio, String txt, 
			int ref_padre, int ref_raiz, int orden, int tipo, String titulo, int destino,
			int ref_nodo_selectivo, int es_final_resolucion, int es_nodo_opcional,
			int es_nodo_sin_confirmar, int id_destino){
		
		inicializar(id, ref_servicio, txt, ref_padre, ref_raiz, orden, 
				tipo, titulo, destino, ref_nodo_selectivo, es_final_resolucion, es_nodo_opcional, 
				es_nodo_sin_confirmar, id_destino);
	}
	
	/**
	 * The single place that sets every field, so every constructor leaves the object fully
	 * assigned.
	 */
	private void inicializar(int id, int ref_servicio, String txt, 
			int ref_padre, int ref_raiz, int orden, int tipo, String titulo, int destino,
			int ref_nodo_selectivo, int es_final_resolucion, int es_nodo_opcional,
			int es_nodo_sin_confirmar, int id_destino){
		
		this.id = id;
		this.ref_servicio = ref_servicio;
		this.txt = txt;
		this.ref_padre = ref_padre;
		// The ref_raiz argument is stored as the header reference and read back through
		// getRefCabecera.
		this._ref_cabecera = ref_raiz;
		this.orden = orden;
		this.tipo = tipo;
		// destino and id_destino are separate fields: the first is the selective-node destination,
		// the second the control child id.
		this._destino = destino;
		this._titulo = titulo;
		this._ref_nodo_selectivo = ref_nodo_selectivo;
		this._es_final_resolucion = es_final_resolucion;
		this._es_nodo_opcional = es_nodo_opcional;
		this._es_nodo_sin_confirmar = es_nodo_sin_confirmar;
		this._id_destino = id_destino;
	}

	/**
	 * Indica si el nodo es de responde "sin confirmar" o no.
	 * @return Resultado de la consulta.
	 */
	boolean getEsNodoSinConfirmar(){
		// Any positive value counts as true; zero and negative values count as false.
		return _es_nodo_sin_confirmar > 0;
	}
	
	/**
	 * Establece si el nodo es opcional o u obligatorio, y en este caso, de que tipo de obligatoriedad se trata
	 * @return Tipo de obligatoriedad ( 0=no es opcional, 1=simple; 2=condicionado: 'o' española )
	 */
	int getEsNodoOpcional(){
		// Returned as a number rather than a boolean because it also tells the kind of
		// optionality.
		return _es_nodo_opcional;
	}
	
	/**
	 * Indica, en el caso de ser un nodo final, si es el último caso o no; 0 = NO es final, 1 = final a recambio
	 * @return Resultado de la consulta.
	 */
	int getEsFinalResolucion(){
		return _es_final_resolucion;
	}
	
	/**
	 * Indica, en el caso de ser un nodo selectivo, a que nodo hace referencia el destino. El destino 
	 * es el ID del árbol que indicará si el parte puede continuar o no. <b>Funciona de forma conjunta
	 * con getRefNodoSelectivo()</b>.
	 */
	int getDestino(){
		return _destino;
	}
	
	/**
	 * Indica, en el caso de ser un nodo selectivo, el identificador del nodo. Dicho nodo será obtenida
	 * y elegida suponiendo que el objeto actual es el destino. Funciona de forma conjunta con 
	 * getDestino().
	 */
	public int getRefNodoSelectivo(){
		return _ref_nodo_selectivo;
	}
	
	/**
	 * Obtiene el título del nodo
	 * @return Título del nodo
	 */
	String getTitulo(){
		// Never returns null, so callers can use the title without a null check.
		return _titulo == null ? "" : _titulo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRef_servicio() {
		return ref_servicio;
	}

	public void setRef_servicio(int ref_servicio) {
		this.ref_servicio = ref_servicio;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public int getRef_padre() {
		return ref_padre;
	}

	public void setRefPadre(int ref_padre) {
		this.ref_padre = ref_padre;
	}

	public int getRefCabecera() {
		return _ref_cabecera;
	}

	public void setRefCabecera(int ref_raiz) {
		this._ref_cabecera = ref_raiz;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	
	public void setRefNodoSelectivo(int id){
		this._ref_nodo_selectivo = id;
	}
	
	public int getIdDestino() {
		return _id_destino;
	}

	public void setIdDestino(int id_destino) {
		this._id_destino = id_destino;
	}
}

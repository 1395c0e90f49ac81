/*
 * Base for the nodes of a tree in which each node has a NODO_* type code, a fixed set of child
 * slots, a parent link and flags that decide whether the flow may move on from it. Subclasses
 * choose the slot count and type through the constructor, supply getSiguiente to pick the next
 * child, and expose their stored value through the getValor methods. permitirSiguiente combines
 * ExisteDato and getEsNodoOpcional, and both depend on the type code. Each subclass clonar builds
 * a blank instance and passes it to volcarDatos, which copies the base fields and links the copy
 * back to its source.
 */
package ak.pgasiniestros.core;

import ak.general.Cadenas;

import java.util.ArrayList;
import java.util.Date;

public abstract class NodoParteBase
{
    //----------------------------------------------------
    // Constantes
    //----------------------------------------------------
    public final static int DESTINO_SINDESTINO = 0;
    public final static int DESTINO_TEXTORESOLUCION = 1;
    public final static int DESTINO_TIPOINMUEBLE = 2;
    public final static int DESTINO_TIPORESOLUCION = 3;
    public final static int DESTINO_LISTAFOTOGRAFIAs = 4;
    public final static int DESTINO_LISTADIBUJOS = 5;
    public final static int DESTINO_HORAINICIO = 6;
    public final static int DESTINO_HORAFIN = 7;
    public final static int DESTINO_FIRMAEMPLEADO = 9;
    
    public final static int NODO_INFO = 0;
    public final static int NODO_BOOLEANO = 1;
    public final static int NODO_TEXTO = 2;
    public final static int NODO_BOOLEANOSTR = 3;
    public final static int NODO_TIPOINMUEBLE = 4;
    public final static int NODO_TIPORESOLUCION = 5;
    public final static int NODO_INSERTAIMAGEN = 6;
    public final static int NODO_SELECTIVO = 7;
    public final static int NODO_SELECTIVOSTR = 8;
    public final static int NODO_LISTABAREMOS = 9;
    public final static int NODO_INFOHORA = 10;
    public final static int NODO_SELECTIVOACUMULATIVOSTR = 11;
    public final static int NODO_GOTO = 12;
    public final static int NODO_FIN = -1;
    public final static int NODO_SIGUIENTEBLOQUE = -2;
    
    //
    // Cadena que se usará para simbolizar que un Nodo no tiene valor asignado
    // (cumple la misma función que la cadena vacia ""
    //
    public final static String VALORNODO_VACIO = "***VACIO***";
    
    
    //----------------------------------------------------
    // Atributos
    //----------------------------------------------------
    private int _tipo;
    private int    _id;
    private String _titulo;
    private String _texto;
    private int    _destino;
    private boolean _es_nodo_final;
    private boolean _es_nodo_opcional;
    private boolean _es_nodo_sin_confirmar;
    private int _id_goto;
    /**
     * Number of child slots. The constructor and setCapacidad fill _nodos to this many entries,
     * each null until a child is set.
     */
    private int _nhijosmax;
    private ArrayList<NodoParteBase> _nodos;
    private NodoParteBase _nodo_padre;
    /**
     * Set through ExisteDato(boolean); the subclass setValor methods set it to true when they
     * store a value.
     */
    protected boolean     _valorinsertado;        
    
    // Atributos temporales
    private NodoParteBase _nodo_origen;
    
    //----------------------------------------------------
    // Constructor
    //----------------------------------------------------
    NodoParteBase(NodoParteBase padre, int capacidad, String texto, int tipo) {
        // A zero capacity gives a plain empty list with no slots, as NodoParteGoTo uses. Any other
        // value pre-sizes the list, and inicializaNodos fills it with nulls so that slots can be
        // read and replaced by index; for example NodoParteBooleano passes 2 and gets [null,
        // null].
        if (capacidad == 0) {
            _nodos = new ArrayList<NodoParteBase>();
        }
        else {
            _nodos = new ArrayList<NodoParteBase>(capacidad);
        }
        
        _nodo_padre = padre;
        _nodo_origen = null;
        _texto = texto;
        // Must be assigned before inicializaNodos, whose loop reads it to know how many null slots
        // to add.
        _nhijosmax = capacidad;
        inicializaNodos();
        _tipo = tipo;
        _valorinsertado = false;
        _titulo = "";
        _destino = DESTINO_SINDESTINO;
        _es_nodo_final = false;
        _es_nodo_opcional = false;
        _es_nodo_sin_confirmar = false;
        _id_goto = Integer.MIN_VALUE;
    }
    
    //----------------------------------------------------
    // Metodos AUXILIARES
    //----------------------------------------------------
    private void inicializaNodos() {
        for (int i = 0; i < _nhijosmax; i++) {
            _nodos.add(null);
        }
    }
    
    
    //----------------------------------------------------
    // Getters y Setters GENERALES - Privados o solo de lectura
    //----------------------------------------------------
    public NodoParteBase getRaiz() {
        NodoParteBase n = this;
        
        // Follows parent links up to the first node with no parent; a node without a parent is its
        // own root.
        for (; n.getPadre() != null; n = n.getPadre()) ;
        
        return n;
    }
    
    NodoParteBase getNodoOrigen() {
        return _nodo_origen;
    }
    
    void setNodoOrigen(NodoParteBase nodo) {
        _nodo_origen = nodo;
    }
    
    public boolean getEsNodoSinConfirmacion() {
        return _es_nodo_sin_confirmar;
    }
    
    void setEsNodoSinConfirmacion(boolean valor) {
        _es_nodo_sin_confirmar = valor;
    }
    
    public boolean getEsNodoFinal() {
        return _es_nodo_final;
    }
    
    void setEsNodoFinal(boolean valor) {
        _es_nodo_final = valor;
    }
    
    public String getTitulo() {
        return _titulo;
    }
    
    void setTitulo(String titulo) {
        _titulo = titulo;
    }
     
    public int getDestino() {
        return _destino;
    }
    
    void setDestino(int destino) {
        _destino = destino;
    }
    
    int getID() {
        return _id;
    }
    
    void setID(int id) {
        _id = id;
    }
    
    int getIDGoTo() {
        return _id_goto;
    }
    
    void setIDGoTo(int id) {
        _id_goto = id;
    }
    
    boolean ExisteDato() {
        boolean res;
        
        // NODO_INFO nodes count as holding data without any value being set; every other type
        // depends on _valorinsertado.
        if (_tipo == NodoParteBase.NODO_INFO) {
            res = true;
        }
        else {
            res = _valorinsertado;
        }
        
        return res;
    }
    
    boolean permitirSiguiente() {
        // The flow may move on when the node holds a value or may be left blank.
        return (ExisteDato() || getEsNodoOpcional());
    }
    
    void ExisteDato(boolean existe) {
        _valorinsertado = existe;
    }
    
    int getTipoDeNodo() {
        return _tipo;
    }
    
    int getNumeroDeHijosMaximo() {
        return _nhijosmax;
    }
    
    boolean getEsNodoOpcional() {
        boolean res;
        
        res = _es_nodo_opcional;
        // These type codes are never optional, whatever the stored flag says. For example a
        // NODO_TEXTO node flagged optional returns true, while a NODO_BOOLEANO node with the same
        // flag returns false.
        if (_tipo == NodoParteBase.NODO_BOOLEANO ||
            _tipo == NodoParteBase.NODO_FIN ||
            _tipo == NodoParteBase.NODO_SELECTIVO ||
            _tipo == NodoParteBase.NODO_SIGUIENTEBLOQUE ||
            _tipo == NodoParteBase.NODO_TIPOINMUEBLE ||
            _tipo == NodoParteBase.NODO_TIPORESOLUCION ||
            _tipo == NodoParteBase.NODO_INFO) {
            res = false;
        }
            
        return res;
    }
    
    void setEsNodoOpcional(boolean valor) {
        _es_nodo_opcional = valor;
    }
    
    String getTexto() {
        String res;
        
        res = Cadenas.copiar(_texto);
        // Optional nodes get the suffix (OPCIONAL), with a separating space only when
        // Cadenas.EsNullOVacia does not reject the text; for example Observaciones becomes
        // Observaciones (OPCIONAL).
        if (getEsNodoOpcional()) {
            if (!Cadenas.EsNullOVacia(res)) {
                res += " ";
            }
            res += "(OPCIONAL)";
        }
        
        return res;
    }
    
    protected NodoParteBase getPadre() {
        return _nodo_padre;
    }
    
    NodoParteBase getAnterior() {
        // The previous node is taken to be the parent.
        return getPadre();
    }
    
    protected ArrayList<NodoParteBase> getHijos() {
        // Returns the live list, so subclasses replace children by calling set on their fixed slot
        // indexes.
        return _nodos;
    }
    
    protected void setTipo(int tipo) {
        _tipo = tipo;
    }
    
    protected void setCapacidad(int capacidad) {
        // Zero or negative capacities are ignored. Old children are kept by index up to the new
        // size, so growing [A] to 2 gives [A, null] and shrinking [A, B] to 1 gives [A].
        if (capacidad > 0) {
            ArrayList<NodoParteBase> nodos_aux = _nodos;
            
            _nodos = new ArrayList<NodoParteBase>(capacidad);
            _nhijosmax = capacidad;
            inicializaNodos();

            for (int i = 0; i < capacidad && i < nodos_aux.size(); i++) {
                _nodos.set(i, nodos_aux.get(i));
            }
        }
    }
    
    //----------------------------------------------------
    // Getters Concretos GENERALES
    //----------------------------------------------------
    abstract NodoParteBase getSiguiente();
    
    abstract String getValorSTR();
    
    abstract boolean getValorBOOL();
    
    abstract int getValorINT();
    
    abstract ArrayList<Imagen> getValorArrayImagenes();
    
    abstract Date getValorDATE();
    
    abstract ArrayDeParametros getValorPARAMETROS();
    
    abstract String getValorNodo();
    
    //----------------------------------------------------
    // Metodos GENERALES
    //----------------------------------------------------
    abstract NodoParteBase clonar();
    
    //----------------------------------------------------
    // Metodos PROPIOS
    //----------------------------------------------------
    protected NodoParteBase volcarDatos(NodoParteBase n) {
        // Copies the base fields of this node into the blank instance n built by a subclass
        // clonar, and returns it; a null n is returned as null. Subclass fields and _id_goto are
        // not copied, so they keep whatever the blank constructor gave them.
        if (n != null) {
            n._destino = _destino;
            n._es_nodo_final = _es_nodo_final;
            n._es_nodo_opcional = _es_nodo_opcional;
            n._es_nodo_sin_confirmar = _es_nodo_sin_confirmar;
            n._id = _id;
            n._nhijosmax = _nhijosmax;
            // The copy gets the same parent, but that parent's child slots still point to the
            // original node.
            n._nodo_padre = _nodo_padre;
            n._texto = Cadenas.copiar(_texto);
            n._tipo = _tipo;
            n._titulo = Cadenas.copiar(_titulo);
            n._valorinsertado = _valorinsertado;
                        
            //
            // Nodo origen
            //
            n._nodo_origen = this;
            
            //
            // IMPORTANTE!  Los NODOS HIJOS no se alocan, son meras
            // referencias.
            //
            n._nodos = new ArrayList<NodoParteBase>(n._nhijosmax);
            // Adds the child references one by one, so the copy and the original share the same
            // child nodes, and the copy's slot count follows the size of the source list.
            if (_nodos != null) {
                for (int i = 0; i < _nodos.size(); i++) {
                    n._nodos.add(_nodos.get(i));
                }
            }            
        }
        
        return n;
    }
}

/*
 * Jump node that carries no value and has no child slots. It records the id of the node to jump to
 * through setIDGoTo. getSiguiente returns null and the value getters return null, false or 0. The
 * only data it holds is the target from getIDGoTo and the getBuscarEnResolucion flag, which the
 * constructor sets to true.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteGoTo extends NodoParteBase
{
    //----------------------------------------------------
    // Atributos
    //----------------------------------------------------
    private boolean _buscar_en_resolucion;
    
    //----------------------------------------------------
    // Constructor
    //----------------------------------------------------
    NodoParteGoTo(NodoParteBase padre, String texto, int id_destino) {
        super(padre, 0, texto, NodoParteBase.NODO_GOTO);
        setIDGoTo(id_destino);
        _buscar_en_resolucion = true;
    }
    
    //----------------------------------------------------
    // Metodos GENERALES
    //----------------------------------------------------
    NodoParteBase getSiguiente() {
        return null;
    }
    
    //----------------------------------------------------
    // Getters y Setters
    //----------------------------------------------------
    String getValorSTR() {
        return null;
    }
    
    boolean getValorBOOL() {
        return false;
    }
    
    int getValorINT() {
        return 0;
    }
    
    ArrayList<Imagen> getValorArrayImagenes() {
        return null;
    }
    
    Date getValorDATE() {
        return null;
    }
    
    ArrayDeParametros getValorPARAMETROS() {
        return null;
    }
    
    String getValorNodo() {
        return null;
    }
    
    boolean getBuscarEnResolucion() {
        return _buscar_en_resolucion;
    }
    
    NodoParteBase clonar() {
        // volcarDatos does not copy _id_goto, so the clone keeps the target 0 passed here, and its
        // search flag is true from the constructor.
        return volcarDatos(new NodoParteGoTo(null, null, 0));
    }
}

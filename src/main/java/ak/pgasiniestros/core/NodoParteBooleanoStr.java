/*
 * Yes/no node that, unlike the two-branch boolean node, has a single child slot and continues to
 * it whatever the answer. setValor stores the answer and marks data as present. getValorSTR
 * returns Si or No, or an empty string before any answer, and getValorNodo puts VALORNODO_VACIO in
 * that case.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteBooleanoStr extends NodoParteBase
{
    //----------------------------------------------------
    // Atributos
    //----------------------------------------------------
    private boolean _valor;
    
    //----------------------------------------------------
    // Constructor
    //----------------------------------------------------
    NodoParteBooleanoStr(NodoParteBase padre, String texto) {
        super(padre, 1, texto, NodoParteBase.NODO_BOOLEANOSTR);
    }
    
    //----------------------------------------------------
    // Metodos GENERALES
    //----------------------------------------------------
    NodoParteBase getSiguiente() {
        // The answer does not affect the path; slot 0 is null until a child is placed there, and
        // then null is returned.
        return getHijos().get(0);
    }
    
    //----------------------------------------------------
    // Getters y Setters
    //----------------------------------------------------
    void setValor(boolean valor) {
        _valor = valor;
        ExisteDato(true);
    }
    
    public String getValorSTR() {
        String res;
        
        // Before any setValor call the node has no data, so an empty string is returned rather
        // than No for the default false.
        if (!ExisteDato()) {
            res = "";
        }
        else {
            if (getValorBOOL()) {
                res = "Si";
            }
            else {
                res = "No";
            }
        }
        
        return res;
    }
    
    boolean getValorBOOL() {
        return _valor;
    }
    
    int getValorINT() {
        int res;
        
        if (_valor) {
            res = 1;
        }
        else {
            res = 0;
        }
            
        return res;
    }
    
    ArrayList<Imagen> getValorArrayImagenes() {
        return new ArrayList<Imagen>();
    }
    
    Date getValorDATE() {
        return new Date();
    }
    
    ArrayDeParametros getValorPARAMETROS() {
        return new ArrayDeParametros();
    }
    
    String getValorNodo() {
        String res;
        
        if (!ExisteDato()) {
            res = NodoParteBase.VALORNODO_VACIO;
        } else {
            res = getValorSTR();
        }
        
        return res;
    }
    
    NodoParteBase clonar() {
        // The clone's _valor starts false because volcarDatos copies only base-class fields, and
        // the clone shares this node's child.
        return volcarDatos(new NodoParteBooleanoStr(null, null));
    }
}

/*
 * Yes/no node with two child slots: slot 0 is followed when the value is true and slot 1 when it
 * is false. setValor stores the answer and marks the node as holding data. Until then the value is
 * false, so getSiguiente already returns the NO child, and getValorSTR and getValorNodo report an
 * empty answer.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

class NodoParteBooleano extends NodoParteBase
{
    //----------------------------------------------------
    // Atributos
    //----------------------------------------------------
    private boolean _valor;

    //----------------------------------------------------
    // Constructor
    //----------------------------------------------------
    public NodoParteBooleano(NodoParteBase padre, String texto) {
        super(padre, 2, texto, NodoParteBase.NODO_BOOLEANO);
    }

    //----------------------------------------------------
    // Getters y Setters
    //----------------------------------------------------
    public NodoParteBase getHijoSI() {
        NodoParteBase n = getHijos().get(0);

        return n;
    }

    public NodoParteBase getHijoNO() {
        NodoParteBase n = getHijos().get(1);

        return n;
    }

    public void setHijoSI(NodoParteBooleano nodo) {
        getHijos().set(0, nodo);
    }

    public void setHijoNO(NodoParteBooleano nodo) {
        getHijos().set(1, nodo);
    }

    void setValor(boolean valor) {
        _valor = valor;
        ExisteDato(true);
    }

    //----------------------------------------------------
    // Metodos GENERALES
    //----------------------------------------------------
    public NodoParteBase getSiguiente() {
        return (_valor) ? getHijoSI() : getHijoNO();
    }

    public String getValorSTR() {
        String res;

        // Without data the answer reads as an empty string; once a value is set it reads Si or No.
        if (!ExisteDato()) {
            res = "";
        } else if (getValorBOOL()) {
            res = "Si";
        } else {
            res = "No";
        }

        return res;
    }

    public boolean getValorBOOL() {
        return _valor;
    }

    public int getValorINT() {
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

        // Without data this reports VALORNODO_VACIO instead of the empty string that getValorSTR
        // gives.
        if (!ExisteDato()) {
            res = NodoParteBase.VALORNODO_VACIO;
        } else {
            res = getValorSTR();
        }

        return res;
    }

    NodoParteBase clonar() {
        // volcarDatos copies only base fields, so the clone's _valor is false even when ExisteDato
        // was copied as true. The clone also shares the child nodes of this one.
        return volcarDatos(new NodoParteBooleano(null, null));
    }

}

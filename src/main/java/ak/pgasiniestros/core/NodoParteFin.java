/*
 * End node that stores the closing data of a parte: resolution text, property type id, resolution
 * type id and a signature image. setValor fills these from named Parametro entries,
 * getValorPARAMETROS rebuilds such a list leaving out unset values, and getValorSTR joins them
 * into a semicolon-separated string. The defaults -1, empty text and null mean not set, and the
 * node counts as holding data from construction.
 */
package ak.pgasiniestros.core;

import ak.general.Cadenas;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteFin extends NodoParteBase
{
    //----------------------------------------------------
    // Atributos
    //----------------------------------------------------
    private String _valor_resolucion;
    private int    _valor_tinmueble;
    private int    _valor_tresolucion;
    private Imagen _valor_firma;
    
    //----------------------------------------------------
    // Constructor
    //----------------------------------------------------
    NodoParteFin(NodoParteBase padre) {
        super(padre, 1, "", NodoParteBase.NODO_FIN);
        // An end node counts as answered from the start, so permitirSiguiente does not wait for
        // setValor.
        ExisteDato(true);
        
        _valor_resolucion = "";
        _valor_tinmueble = -1;
        _valor_tresolucion = -1;
        _valor_firma = null;
    }
        
    //----------------------------------------------------
    // Getters y Setters
    //----------------------------------------------------
    void setValor(ArrayList<Parametro> p) {
        // Every call first clears all four values, so a name missing from p leaves that value
        // unset instead of keeping an earlier one. Unknown names are ignored, a repeated name
        // keeps its last entry, and p must not be null. The object of the imagen entry is cast to
        // Imagen.
        _valor_resolucion = "";
        _valor_tinmueble = -1;
        _valor_tresolucion = -1;
        _valor_firma = null;

        for (Parametro item : p) {
            if ("id_inmueble".equals(item.getNombre())) {
                _valor_tinmueble = item.getParametroINT();
            }
            else if ("id_resolucion".equals(item.getNombre())) {
                _valor_tresolucion = item.getParametroINT();
            }
            else if ("txt_resolucion".equals(item.getNombre())) {
                _valor_resolucion = item.getParametro();
            }
            else if ("imagen".equals(item.getNombre())) {
                _valor_firma = (Imagen)item.getObjeto();
            }
        }
    }
    
    NodoParteBase getSiguiente() {
        return getHijos().get(0);
    }
    
    //----------------------------------------------------
    // Metodos GENERALES
    //----------------------------------------------------
    String getValorSTR() {
        String res = "";
        
        // The order is resolution type, property type, text, then signature name. For example,
        // values 3 and 5 with text Obra and no signature give 3;5;Obra;.
        res += String.valueOf(_valor_tresolucion) + ";" + String.valueOf(_valor_tinmueble) + ";";
        res += _valor_resolucion + ";";
        if (_valor_firma != null) {
            res += _valor_firma.getNombre() + ";";
        }
        
        return res;
    }
    
    boolean getValorBOOL() {
        boolean res = false;
        
        //
        // NO HACE NADA - SIEMPRE SERA FALSE
        //
        
        return res;
    }
    
    int getValorINT() {
        int res = 0;
        
        //
        // NO HACE NADA - SIEMPRE SERA 0
        //
        
        return res;
    }
    
    Date getValorDATE() {
        return new Date();
    }
    
    ArrayList<Imagen> getValorArrayImagenes() {
        ArrayList<Imagen> l = new ArrayList<Imagen>(1);
        
        if (_valor_firma != null) {
            l.add(_valor_firma);
        }
        
        return l;
    }
    
    ArrayDeParametros getValorPARAMETROS() {
        ArrayDeParametros res = new ArrayDeParametros();
        
        // Anyade aun contenido (si lo tiene)
        if (!Cadenas.EsNullOVacia(_valor_resolucion)) {
            res.add(new Parametro("txt_resolucion", _valor_resolucion));
        }
        if (_valor_tinmueble != -1) {
            res.add(new Parametro("id_inmueble", _valor_tinmueble));
        }
        if (_valor_tresolucion != -1) {
            res.add(new Parametro("id_resolucion", _valor_tresolucion));
        }
        if (_valor_firma != null) {
            res.add(new Parametro("imagen", _valor_firma));
        }
        
        return res;
    }
    
    String getValorNodo() {
        String res;
        
        // Protege
        if (!ExisteDato()) {
            res = NodoParteBase.VALORNODO_VACIO;
        } else {
            // ExisteDato is true from construction, so this normally yields 0, the fixed result of
            // getValorINT.
            res = String.valueOf(getValorINT());
        }
        
        return res;
    }
    
    NodoParteBase clonar() {
        // The clone starts with the four end values at their unset defaults because volcarDatos
        // copies only base fields.
        return volcarDatos(new NodoParteFin(null));
    }

}

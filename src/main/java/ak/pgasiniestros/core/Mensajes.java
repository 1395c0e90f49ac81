/*
 * Collects a batch of Mensaje objects in memory and writes them to, or deletes them from, the
 * database in one transaction. Messages are queued with anyadirMensaje and read back by position
 * with get. insertar and eliminar then walk the list in insertion order and stop at the first
 * failed row. They commit only when every row succeeded, and they close the transaction in finally
 * even when an exception escapes.
 */
package ak.pgasiniestros.core;

import ak.general.Cadenas;

import java.util.ArrayList;

public class Mensajes
{    
    // --------
    // Atributos
    // --------
    private String _id_lectura;
    private Parte _p;
    private ArrayList<Mensaje> _msjs;
    
    // ---------
    // Constructor.  Generalmente utilizado para mensajes LOCALES
    public Mensajes(String id_lectura) {
        // The constructor shown leaves the Parte reference null and keeps only the reading id.
        inicializar(null, id_lectura);
    }
    
    // -----------
    private void inicializar(Parte p, String id_lectura) {
        _msjs = new ArrayList<Mensaje>();
        _p = p;
        _id_lectura = id_lectura;
    }   
    
    // ---------
    // Getters y Setters DE LECTURA PUBLICOS
    // ---------
    public void anyadirMensaje(int id_parte, String msj) {
        // Text rejected by Cadenas.EsNullOVacia is dropped silently. The message is built with the
        // two-argument Mensaje constructor, so its service ref is Integer.MIN_VALUE and its
        // direction is DIRECCION_SIN_DEF.
        if (!Cadenas.EsNullOVacia(msj)) {
            Mensaje m = new Mensaje(id_parte, msj);
            _msjs.add(m);
        }
    }
    
    void anyadirMensaje(Mensaje m) {
        if (m != null) {
            _msjs.add(m);
        }
    }
    
    void setIdLectura(String id_lectura) {
        _id_lectura = id_lectura;
    }
    
    String getIdLectura() {
        return _id_lectura;
    }
    
    public int getNumeroMensajes() {
        return _msjs.size();
    }
    
    public Mensaje get(int pos) {
        return _msjs.get(pos);
    }
       
        
    // ---------
    // Dar de alta los MENSAJES con el servicio informado
    boolean insertar() throws Exception
    {
        boolean       resultado = true;
        Object        trans = new Object();
        
        BaseDeDatos.ComenzarTransaccion(trans);
        try {
            ArrayList<Integer> lista_ids_partes = new ArrayList<Integer>();

            // Anyade cada mensaje
            for (Mensaje item : _msjs)
            {
                // Resolves the internal parte key from the message's parte id and service.
                // Integer.MIN_VALUE means no match: the message is still inserted, but it keeps
                // its previous ref and adds nothing to the list of partes to flag.
                int ref_parte = Parte.getIdParte(item.getIdParte(), item.getRefServicio(), false);
                if (ref_parte != Integer.MIN_VALUE) {
                    item.setRefParte(ref_parte);
                    lista_ids_partes.add(ref_parte);
                }

                // Anyade el mensaje
                if (resultado && BaseDeDatos.Insertar(item)) {
                    resultado = true;
                }
                else {
                    resultado = false;
                }

                if (!resultado) {
                    break;
                }
            }

            // Marca los PARTES asociados con mensajes nuevos
            if (resultado) {
                // Flag value 1 marks the collected partes as having new messages; a parte hit by
                // several messages appears once per message. With an empty batch this call gets an
                // empty list and the transaction is still accepted.
                Parte.marcarPartesConAvisoDeMensaje(lista_ids_partes, 1);

                BaseDeDatos.AceptarTransaccion(trans);
            }
            
            return resultado;
        }
        finally { BaseDeDatos.CerrarTransaccion(trans); }
    }
    
    // ---------
    boolean eliminar() throws Exception
    {
        boolean resultado = true;
        Object  trans = new Object();
        
        BaseDeDatos.ComenzarTransaccion(trans);
        try {            
            // Elimina cada mensaje
            for (Mensaje item : _msjs)
            {   
                // Elimina el mensaje
                if (resultado && BaseDeDatos.Eliminar(item)) {
                    resultado = true;
                }
                else {
                    resultado = false;
                }

                if (!resultado) {
                    break;
                }
            }

            if (resultado) {
                BaseDeDatos.AceptarTransaccion(trans);
            }
            
            return resultado;
        }
        finally { BaseDeDatos.CerrarTransaccion(trans); }
    }

}

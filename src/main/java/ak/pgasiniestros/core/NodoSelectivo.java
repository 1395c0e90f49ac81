/*
 * Holds a selective node, made of an id, a service reference, a description, a version and a list
 * of NodoSelectivoOpcion entries, and writes it to the database through BaseDeDatos. The
 * constructors and the option methods change only the list in memory. Nothing is stored until
 * Insertar runs, which first deletes the stored node and its options and then inserts the node
 * followed by each option in list order. getVersionMaxima reads the highest stored version for a
 * given service.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;

public class NodoSelectivo 
{
    private int _id;
    private String _desc;
    private int _ref_sevicio;
    /**
     * Never null after construction: a null list argument is replaced by a new empty ArrayList,
     * and a supplied list is kept by reference, so later changes made by the caller also show up
     * in this node.
     */
    private ArrayList<NodoSelectivoOpcion> _lista;
    private int _version;

    
    public NodoSelectivo(int id, int ref_servicio, String desc, ArrayList<NodoSelectivoOpcion> lista, int version)
    {
        _id = id;
        _desc = desc;
        _ref_sevicio = ref_servicio;
        if(lista == null)
        {
            _lista = new ArrayList<NodoSelectivoOpcion>();
        }
        else
        {
            _lista = lista;
        }
        _version = version;
    }
    public NodoSelectivo(int id, int ref_servicio, String desc, ArrayList<NodoSelectivoOpcion> lista)
    {
        _id = id;
        _desc = desc;
        _ref_sevicio = ref_servicio;
        if(lista == null)
        {
            _lista = new ArrayList<NodoSelectivoOpcion>();
        }
        else
        {
            _lista = lista;
        }
        // Constructors that take no version argument store Integer.MIN_VALUE instead.
        _version = Integer.MIN_VALUE;
    }
    
    public NodoSelectivo(int id, int ref_servicio, String desc)
    {
        _id = id;
        _desc = desc;
        _ref_sevicio = ref_servicio;
        _lista = new ArrayList<NodoSelectivoOpcion>();
        _version = Integer.MIN_VALUE;
    }
    public NodoSelectivo(int id, int ref_servicio, String desc, int version)
    {
        _id = id;
        _desc = desc;
        _ref_sevicio = ref_servicio;
        _lista = new ArrayList<NodoSelectivoOpcion>();
        _version = version;
    }
    
    /**
     * Returns the internal list itself rather than a copy, so package callers that change it
     * change this node's options.
     */
    ArrayList<NodoSelectivoOpcion> getListadoOpciones()
    {
        return _lista;
    }
    
    public int getId(){return _id;}
    public int getVersion(){return _version;}
    
    public int getRefServicio()
    {
        return _ref_sevicio;
    }
    
    public String getDescripcion()
    {
        return _desc;
    }
    public void anyadirOpcion(NodoSelectivoOpcion opc)
    {
        _lista.add(opc);
    }
    public void eliminarOpcion(NodoSelectivoOpcion opc)
    {
        // ArrayList.remove matches with equals, which NodoSelectivoOpcion does not override, so
        // only the very same instance is removed.
        _lista.remove(opc);
    }
    public void vaciarOpciones()
    {
        _lista.clear();
    }
    static int getVersionMaxima(int ref_servicio) throws InterruptedException
    {
        return BaseDeDatos.getVersionMaximoNodoSelectivo("ref_servicio = "+String.valueOf(ref_servicio));
    }
    
    /**
     * The options delete runs only when the node delete removed at least one row, and true comes
     * back only when both deletes removed rows; with no stored node, nothing is deleted and the
     * result is false.
     */
    private boolean vaciarNodosDeBaseDeDatos() throws InterruptedException
    {
        if(BaseDeDatos.RealizaDelete("nodo_selectivo", "id = "+String.valueOf(_id)+" AND ref_servicio = "+String.valueOf(_ref_sevicio)) > 0)
        {
            if(BaseDeDatos.RealizaDelete("nodo_selectivo_opciones", "ref_nodo_selectivo = "+String.valueOf(_id)+" AND ref_servicio = "+String.valueOf(_ref_sevicio)) > 0)
            {
                return true;
            }
        }
        return false;
    }

    
    boolean Insertar() throws InterruptedException
    {
        // The delete result is not checked, so a node that was never stored goes through the same
        // inserts as one being replaced.
        vaciarNodosDeBaseDeDatos();
        BaseDeDatos.Insertar(this);
        for(NodoSelectivoOpcion item: _lista)
        {
            BaseDeDatos.Insertar(item);
        }
        return true;
    }


    
}

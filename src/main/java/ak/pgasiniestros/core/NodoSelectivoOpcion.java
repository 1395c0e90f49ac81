package ak.pgasiniestros.core;

/**
 * One option of a NodoSelectivo, tied to it by ref_nodoselectivo and ref_servicio, the keys used
 * when the node deletes its option rows. equals is not overridden, so eliminarOpcion matches only
 * the same instance.
 */
public class NodoSelectivoOpcion 
{
    private int _id;
    private int _ref_servicio;
    private int _ref_nodoselectivo;
    private String _txt;
    
    public NodoSelectivoOpcion(int id, int ref_servicio, int ref_nodoselectivo, String txt)
    {
        _id = id;
        _ref_servicio = ref_servicio;
        _ref_nodoselectivo = ref_nodoselectivo;
        _txt = txt;
    }

    /**
     * @return the _id
     */
    public int getId() {
        return _id;
    }

    /**
     * @param id the _id to set
     */
    public void setId(int id) {
        this._id = id;
    }

    /**
     * @return the _ref_servicio
     */
    public int getRefServicio() {
        return _ref_servicio;
    }

    /**
     * @param ref_s the _ref_servicio to set
     */
    public void setRefServicio(int ref_s) {
        this._ref_servicio = ref_s;
    }

    /**
     * @return the _ref_nodoselectivo
     */
    public int getRefNodoSelectivo() {
        return _ref_nodoselectivo;
    }

    /**
     * @param ref_nodoselectivo the _ref_nodoselectivo to set
     */
    public void setRefNodoSelectivo(int ref_nodoselectivo) {
        this._ref_nodoselectivo = ref_nodoselectivo;
    }

    /**
     * @return the _txt
     */
    public String getTexto() {
        return _txt;
    }

    /**
     * @param txt the _txt to set
     */
    public void setTexto(String txt) {
        this._txt = txt;
    }
    
    /**
     * Returns the text alone, so the option displays as its text; null when the text is null.
     */
    @Override
    public String toString() 
    {
        return getTexto();
    }
}

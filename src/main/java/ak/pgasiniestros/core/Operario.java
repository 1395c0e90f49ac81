/*
 * Represents an operario record with an id, a service reference, a name and an eliminado value,
 * and forwards insert, update and list queries to BaseDeDatos. The static list methods build SQL
 * condition strings and sort by name ascending. The Parte overload can widen the condition so that
 * the operario already assigned to the part is listed even when it is marked eliminado or belongs
 * to another service. equals compares all four fields.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;

public class Operario 
{
    private int _eliminado;
    private int _id_operario;
    private String _nombre;
    private int _ref_servicio;
    
    /**
     * The no-argument form sets id and service to Integer.MIN_VALUE and eliminado to 0, so
     * esUtilizable returns true for such an object.
     */
    Operario()
    {
        inicializar(Integer.MIN_VALUE, Integer.MIN_VALUE, "", 0);
    }
    Operario(int id_operario, int ref_servicio, String nombre, int eliminado)
    {
        inicializar(id_operario, ref_servicio, nombre, eliminado);
    }
    
    private void inicializar(int id_operario, int ref_servicio, String nombre, int eliminado)
    {
        _eliminado = eliminado;
        _id_operario = id_operario;
        _nombre = nombre;
        _ref_servicio = ref_servicio;
    }
    
    int getIdOperario()
    {
        return _id_operario;
    }
    void setIdOperario(int id_op)
    {
        _id_operario = id_op;
    }
    int getRefServicio()
    {
        return _ref_servicio;
    }
    void setRefServicio(int ref_serv)
    {
        _ref_servicio = ref_serv;
    }
    public String getNombre()
    {
        return _nombre;
    }
    void setNombre(String nombre)
    {
        _nombre = nombre;
    }
    int getEliminado()
    {
        return _eliminado;
    }
    void setEliminado(int eliminado)
    {
        _eliminado = eliminado;
    }
    /**
     * Only eliminado == 0 counts as usable; any other value, such as 1 or -1, makes this return
     * false.
     */
    boolean esUtilizable()
    {
        return (_eliminado == 0);
    }
    
    boolean insertar() throws InterruptedException
    {
        return BaseDeDatos.Insertar(this);
    }
    boolean modificar() throws InterruptedException
    {
        return BaseDeDatos.Modificar(this);
    }
    
    static ArrayList<Operario> listado(int ref_servicio) throws InterruptedException
    {
        return BaseDeDatos.listadoOperarios("ref_servicio = "+String.valueOf(ref_servicio), "nombre ASC");
    }
    
    static ArrayList<Operario> listadoDisponible(int ref_servicio) throws InterruptedException
    {
        // Same query as listado, with eliminado = 0 added so that only usable operarios come back.
        return BaseDeDatos.listadoOperarios("eliminado = 0 AND ref_servicio = "+String.valueOf(ref_servicio), "nombre ASC");
    }
    static ArrayList<Operario> listadoDisponible(Parte p, boolean incluir_operario_asociado_a_parte) throws InterruptedException
    {
        // A null part yields null rather than an empty list, so callers must check for it.
        if(p == null)
        {
            return null;
        }
        ArrayList<Operario> listado;
        // The code treats Integer.MIN_VALUE from getRefOperarioAsignado as no assignment and then
        // falls back to the plain available list; for example, service 3 with assigned operario 7
        // builds "(eliminado = 0 AND ref_servicio = 3) OR id_operario = 7".
        if(incluir_operario_asociado_a_parte && p.getRefOperarioAsignado() != Integer.MIN_VALUE)
        {
            listado = BaseDeDatos.listadoOperarios("(eliminado = 0 AND ref_servicio = "+String.valueOf(p.getIdServicioWeb())+") OR  id_operario = "+String.valueOf(p.getRefOperarioAsignado()), "nombre ASC");
        }
        else
        {
            listado  = Operario.listadoDisponible(p.getIdServicioWeb());   
        }
        return listado;
    }
    @Override
    public String toString()
    {
        String txt = _nombre;
        return txt;
    }
    
    @Override
    public boolean equals(Object otro)
    {
        if(otro == null)
        {
            return false;
        }
        else if(!otro.getClass().equals(this.getClass()))
        {
            return false;
        }
        else
        {
            Operario op = (Operario)otro;
            // Because classes are compared with getClass, an instance of a subclass never equals
            // an Operario; _nombre must be non-null on this object, since it is dereferenced for
            // the comparison.
            return (_id_operario == op._id_operario &&
                    _eliminado == op._eliminado &&
                    _nombre.equals(op._nombre) &&
                    _ref_servicio == op._ref_servicio
                    );
        }
    }
}

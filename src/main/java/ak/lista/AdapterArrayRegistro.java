package ak.lista;

import ak.utilidades.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Clase para manejar listas de registros.
 * @param <T> Parámetro boxeado con el tipo de la lista.
 */
public abstract class AdapterArrayRegistro<T> extends ArrayAdapter<T> {

    /**
     * The same list given to the ArrayAdapter, so add and clear through the adapter change it too.
     */
    private ArrayList<T>	_elementos;
    /**
     * -1 means no row is selected.
     */
    private int				_posseleccionada;
    private boolean			_marcarseleccionada;
    private LayoutInflater	_li;


    private AkForzarGenerarVista<T> _seDebeForzarGenerarVista;

    /**
     * Interfaz a implementar para indicarle al array que es necesario forzar la generación de la vista
     */
    protected interface AkForzarGenerarVista<T> {
        /**
         * Interfaz a implementar para indicarle al array que es necesario forzar la generación de la vista
         * @param elemento
         * @param componentes
         * @return
         */
        boolean forzarGenerarVista(T elemento, ComponentesAdapter componentes);
    }

    /**
     * Establece un evento para forzar la generación de la vista. Si no se establece no se utiliza.
     * Cuando el evento devuelve cierto, en el getView se regenera la vista aunque se pueda reutilizar la anterior.
     * @param evento
     */
    protected void setSeDebeForzarGenerarVista(AkForzarGenerarVista<T> evento) {
        _seDebeForzarGenerarVista = evento;
    }

    /**
     * A null list makes the constructor throw after the superclass has been built.
     */
    public AdapterArrayRegistro(Context context, int textViewResourceId, ArrayList<T> objects) throws Exception {
        super(context, textViewResourceId, objects);

        inicializar(context, textViewResourceId, objects);
    }

    private void inicializar(Context context, int textViewResourceId, ArrayList<T> objects) throws Exception {
        if (objects != null) {
            _elementos = objects;
        } else {
            throw new Exception("[AdapterArrayRegistro] No se puede inicializar un adapter de este tipo sin indicarle un ArrayList");
        }

        _posseleccionada = -1;
        // Flag que controla si hay que marcar la fila seleccionada o no.
        _marcarseleccionada = true;
        _seDebeForzarGenerarVista = null;

        if (context != null) {
            // With a null context the inflater stays null and getLayoutInflater() returns null.
            _li = LayoutInflater.from(context);
        } else {
            _li = null;
        }
    }

    /**
     * Asigna la posición seleccionada
     * @param p Nueva posición seleccionada
     */
    public void setSelectedPosition(int p)	{
        // No range check. Refreshing makes getView repaint the selection background.
        _posseleccionada = p;
        notifyDataSetChanged();
    }

    /**
     * Devuelve el numero del elemento que está seleccionado. Si es negativo, entonces no hay seleccionado.
     */
    public int getSelectedPosition() { return _posseleccionada; }

    /**
     * Indica si se debe de marcar la fila seleccionada o no.
     * @return
     */
    public boolean getMarcarSeleccionada() { return _marcarseleccionada; }

    /**
     * Asigna si se debe de marcar la fila seleccionada o no.
     * @param valor
     */
    public void setMarcarSeleccionada(boolean valor) { _marcarseleccionada = valor; }

    /**
     * Inserta una nueva lista en el combobox borrando los elementos que hubiera previamente. 
     * @param l Lista de elementos a insertar
     */
    public void InsertaLista(ArrayList<T> l) {
        // clear() sets the selection to -1 and the first add() sets it to 0. An empty or null list
        // leaves it at -1.
        this.clear();
        if (l != null) {
            for(T p: l) {
                this.add(p);
            }
        }
    }

    /**
     * Borra toda la lista.
     */
    @Override
    public void clear() {
        super.clear();
        _posseleccionada = -1;
    }

    /**
     * Añade un nuevo elemento. 
     * @param i Elemento a añadir
     */
    @Override
    public void add(T i) {
        // Keeps the selection inside the list: the first row added after clear() becomes selected,
        // and an out-of-range value is reset to 0.
        super.add(i);
        if (_posseleccionada < 0 || _posseleccionada >= getCount()) {
            _posseleccionada = 0;
        }
    }

    /**
     * Función que asigna el fondo de forma predeterminada a mostrar en el record (si el record no está seleccionado).
     * @param v View del record
     * @param draw_par Si es la par
     * @param draw_impar Si es la impar
     * @param draw_sel Si es la seleccionada
     * @param position Posición de la fila
     */
    protected void asignarColorFondo(View v, int draw_par, int draw_impar, int draw_sel, int position) {
        // Integer.MIN_VALUE means "no drawable", so the view keeps whatever background it had,
        // possibly from a recycled row.
        if (v != null) {
            if (_posseleccionada == position && _marcarseleccionada) {
                // asigna el seleccionado
                if (draw_sel != Integer.MIN_VALUE)	{
                    v.setBackgroundResource(draw_sel);
                }
            } else {
                // Asigna el no seleccionado
                if (position % 2 == 0) {
                    // Asigna color en función de la posición par
                    if (draw_par != Integer.MIN_VALUE) {
                        v.setBackgroundResource(draw_par);
                    }
                } else {
                    // Asigna el color en función de la posición impar
                    if (draw_impar != Integer.MIN_VALUE) {
                        v.setBackgroundResource(draw_impar);
                    }
                }
            }
        }
    }

    /**
     * Función que rellena los componentes de la lista.<br>
     * La clase derivada debe sobreescribir este método e implementar el rellenado de los controles. 
     * @param comp Controles a rellenar.
     */
    protected abstract void rellenaDatos(ComponentesAdapter comp, T contenido);

    /**
     * Función que genera los componentes de la lista.<br>
     * La clase derivada debe sobreescribir este método e implementar la generación de los componentes del record. 
     * @param comp Controles a rellenar.
     * @param contenido Contenido de la fila a generar
     * @param ctxt Contexto
     * @return Componente contenedor de los controles generados y sobre el que se rellenarán los datos.
     */
    protected abstract View generarVista(ComponentesAdapter comp, Context ctxt, T contenido);

    /**
     * Función para crear la estructura que almacene los componentes necesarios para una fila del record.
     * @param contenido Contenido de la fila
     * @return
     */
    protected abstract ComponentesAdapter generaComponentesAdapter(T contenido);

    /**
     * Función para asignar todos los eventos de los controles del record.<br>
     * Estos eventos deberán tener referencias únicas a la clase que hay que generar en el constructor.
     * @param comp Referencia al registro
     */
    protected abstract void generaEventos(ComponentesAdapter comp);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View						v = null;
        ComponentesAdapter			c = null;

        T con = getItem(position);
        if (convertView == null) {
            c = generaComponentesAdapter(con);
            c.ctxt = getContext();
            v = generarVista(c, c.ctxt, con);
        } else {
            v = convertView;
            // A recycled view brings the components stored for it by a previous call.
            c = (ComponentesAdapter)v.getTag(R.id.KEYTAG_COMPONENTESADAPTER);

            // When the callback returns true, the recycled view and its components are discarded
            // and rebuilt from scratch.
            if (_seDebeForzarGenerarVista != null && _seDebeForzarGenerarVista.forzarGenerarVista(con, c)) {
                // Descartamos el convertView y forzamos a realizar todo el proceso
                c = generaComponentesAdapter(con);
                c.ctxt = getContext();
                v = generarVista(c, c.ctxt, con);
            }
        }

        // If generarVista returns null, nothing is tagged or filled and null is returned.
        if (v != null) {
            v.setTag(con);
            v.setTag(R.id.KEYTAG_COMPONENTESADAPTER, c);		// Guarda el objeto con los componentes
            // The record is also kept under its own key because the plain tag may be overwritten
            // elsewhere.
            v.setTag(R.id.KEYTAG_REGISTRO, con);				// Guarda el registro. (puede que el primer tag no sea null por eso hay que guardarlo en dos sitios)
            // Back-reference so the fill and event code can reach the row's view.
            c.v = v;
            // Data is filled before events are attached and the background is applied last, once
            // per getView call, including on recycled views.
            rellenaDatos(c, con);
            generaEventos(c);
            asignarColorFondo(v, c.draw_fondo_par, c.draw_fondo_impar, c.draw_fondo_seleccionado, position);
        }

        return v;
    }

    /**
     * Devuelve un ArrayList con toda la lista
     * @return ArrayList con toda la lista o null en el caso de error
     */
    public ArrayList<T> getLista() {
        // Returns a new list holding the same elements; changing it does not change the adapter.
        if (_elementos != null) {
            ArrayList<T> l = new ArrayList<T>(_elementos.size());
            for (T i : _elementos) {
                l.add(i);
            }
            return l;
        }

        return null;
    }

    protected LayoutInflater getLayoutInflater() {
        return this._li;
    }

    /**
     * Devuelve una referencia al último registro.
     * @return El registro o null.
     */
    protected T getUltimoElemento() {
        // Returns null on an empty list.
        return (_elementos.size() == 0) ? null : _elementos.get(_elementos.size() - 1);
    }

    /**
     * Devuelve un array de la misma longitud con RegistroIndexado
     * @return
     */
    public ArrayList<RegistroIndexado<T>> generaArrayElementos() {
        // Every element is wrapped with id -1, so each getIDStr() returns "-1".
        int nelementos = _elementos.size();
        ArrayList<RegistroIndexado<T>> lista = new ArrayList<RegistroIndexado<T>>((int)nelementos);

        for(T item: _elementos) {
            RegistroIndexado<T> nuevo = new RegistroIndexado<T>(-1, item);
            lista.add(nuevo);
        }

        return lista;
    }

    public int getNumElementos() {
        return _elementos.size();
    }
}

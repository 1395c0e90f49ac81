/*
 * Keeps a list of views to disable and an optional progress bar, toggled together:
 * bloquearPantalla(true) disables every listed view and shows the bar, and bloquearPantalla(false)
 * reverses both.
 */
package ak.ui;

import ak.android.Componentes;

import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class uiManejadorComponentes{
    /**
     * Never holds the registered progress bar, so locking the screen does not disable the
     * indicator of the running task.
     */
    private ArrayList<View>     _array_componentes_desactivables;
    private ProgressBar         _pb_tarea_segundo_plano;

    public uiManejadorComponentes(){
        /*
         * # uiManejadorComponentes
         */
        inicializar();
    }//uiManejadorComponentes.

    private void inicializar(){
        /*
         * # inicializar
         */
        _array_componentes_desactivables    = new ArrayList<View>();
        _pb_tarea_segundo_plano             = null;
    }//inicializar

    public void agregarComponentesDesactivables(boolean vaciar, View... comps){
        /*
         * # agregarComponentesDesactivables -->
         * [vaciar] Si es true entonces se vacia el array de componentes desactivables antes de buscar los
         * componentes...
         *
         */
        if (vaciar){
            _array_componentes_desactivables.clear();
        }//if
        //
        for (View item : comps){
            // Compared by reference with the bar set at this moment, so set the bar before adding
            // views for it to be left out.
            if (item != _pb_tarea_segundo_plano){
                _array_componentes_desactivables.add(item);
            }//if
        }//for
    }//agregarComponentesDesactivables

    public void bloquearPantalla(boolean bloqueado){
        /*
         * # bloquearPantalla
         */
        for (View item : _array_componentes_desactivables){
            Componentes.setEnabled(item, !bloqueado);
        }//for
        // With no bar registered, this only changes the views' enabled state.
        mostrarProgressBar(bloqueado);
    }//bloquearPantalla

    public void setProgressBarTareaSegundoPlano(ProgressBar pb){
        /*
         * # setProgressBarTareaSegundoPlano
         */
        _pb_tarea_segundo_plano = pb;
    }//setProgressBarTareaSegundoPlano

    public void mostrarProgressBar(boolean mostrar){
        /*
         * # mostrarProgressBar
         */
        if (_pb_tarea_segundo_plano != null){
            // mostrar is passed to the helper as 1 or 0; a null bar is skipped by the check above.
            Componentes.cambiarVisibilidadDeUnView(_pb_tarea_segundo_plano, (mostrar ? 1 : 0), true);
        }//if
    }//mostrarProgressBar



}//uiManejadorComponentes

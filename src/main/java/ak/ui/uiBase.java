package ak.ui;

import ak.dialogo.DialogoSiNo;
import ak.dialogo.DialogoSimple;
import ak.general.Cadenas;
import ak.interfaz.AkOnCerrarIdentity;
import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.utilidades.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class uiBase extends Activity
{
    /**
     * Shared by every screen and kept for as long as the class stays loaded, not per activity.
     * Collections are found by tag with a linear search.
     */
    private static final ArrayList<ColeccionDeParametros>   _parametros     = new ArrayList<ColeccionDeParametros>();       //colecciones de parametros guardadas de forma estatica, buscadas por tag
    /**
     * Name of the flag passed to EventosCierre.onSalirDeIdentity. It starts as true, and the
     * handler can set it to false to skip the exit confirmation.
     */
    public static final String      PARAM_MOSTRAR_CONFIRMACION_SALIDA       = "PARAM_MOSTRAR_CONFIRMACION_SALIDA";          //el eventosalirdeidentity recibe este parametro por default pero puede ser cambiado si no se desea mostar la confirmacion de salida
    //
    private boolean                 _saliendo;                  //cuando esta cerrando la pantalla se utiliza para no mostrar el mensaje final de la tarea
    private boolean                 _desde_notif;               //cuando es true se llama desde una notificacion
    private boolean                 _cargar_param;              //cuando es true se carga parametros...
    private uiManejadorComponentes  _man_compo;
    private String                  _msg_confirmacion_salida;
    private boolean                 _en_pantalla;
    //
    protected String                TAG                = "uiBase";
    /**
     * Decides whether finish closes the screen. inicializar resets it to null, so subclasses must
     * assign it after super.onCreate.
     */
    protected AkOnCerrarIdentity    EventosCierre;              //utilizar para el salir de android...

    private void inicializar(){
        /*
         * # inicializar - inicializo variables
         */
        _desde_notif    = false;
        _cargar_param   = false;
        _saliendo       = false;
        _en_pantalla    = false;
        EventosCierre   = null;
        _man_compo      = new uiManejadorComponentes();
    }//inicializar

    protected uiManejadorComponentes getManejadorComponentes(){
        /*
         * # getManejadorComponentes
         */
        return _man_compo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	/*
    	 * # onCreate
         */
    	super.onCreate(savedInstanceState);
        // Runs after super.onCreate on every creation and resets all fields, including
        // EventosCierre and the component manager.
        inicializar();
    }

    @Override
    protected void onStart(){
        /*
         * # onStart
         */
        super.onStart();
        getManejadorComponentes().mostrarProgressBar(false);
        // Cleared on each start, so result dialogs can show again on a screen that is in use.
        _saliendo = false;
    }

    @Override
    protected void onResume(){
    	/*
    	 * # onResume
    	 */
    	super.onResume();
        // Read on every resume, not only on creation. Only the presence of each string extra
        // matters, never its value.
        Intent i = getIntent();
        if (i != null){
            String aux = i.getStringExtra("PARAM_UI_DESDE_NOTIF");
            _desde_notif = (aux != null);
            //
            aux = i.getStringExtra("PARAM_UI_DESDE_NOTIF_COMPROBAR_PARAM");
            _cargar_param = (aux == null) ? false : true;
        }
        getManejadorComponentes().mostrarProgressBar(false);
    }


    protected boolean esCargadaDesdeNotificacion(){
        /*
         * # esCargadaDesdeNotificacion
         */
        return _desde_notif;
    }

    protected boolean cargarParametros(){
        /*
         * # cargarParametros
         */
        return _cargar_param;
    }


    /**
     * Returns null for a null or empty tag, or for a missing tag when crearsinoexiste is false. A
     * created collection is kept for all later callers.
     */
    protected static ColeccionDeParametros getColeccionDeParametrosPorTag(String tag, boolean crearsinoexiste){
        /*
         * # getColeccionDeParametrosPorTag
         *
         * Devuelve la coleccion con el tag indicado; si no existe y crearsinoexiste es true
         * (y el tag no es vacio) la crea y la guarda.
         */
        ColeccionDeParametros res = null;
        for (ColeccionDeParametros item : _parametros){
            if (item.getTag().equals(tag)){
                res = item;
                break;
            }//if
        }//for
        // Null and empty tags are never stored, so a later lookup with them never finds a match.
        if (res == null && crearsinoexiste && !Cadenas.EsNullOVacia(tag)){
            /*
             * Primera vez que se invoca, lo guardo y devuelvo el valor
             */
            res = new ColeccionDeParametros(tag);
            _parametros.add(res);
        }
        return res;
    }//getColeccionDeParametrosPorTag

    protected void setMensajeConfirmacionSalida(String msg){
        /*
         * # setMensajeConfirmacionSalida
         */
        _msg_confirmacion_salida = msg;
    }

    /**
     * Goes through the overridden finish, so the same exit rules and confirmation apply.
     */
    protected void salir(){
        /*
         * # salir
         */
        finish();
    }

    private void cerrarActivityDesdeSuper(){
        /*
         * Cierra el activity llamando a la funcion finish de super
         */
        _saliendo = true;
        // The only path that really closes the activity. The override of finish never calls
        // super.finish directly.
        super.finish();
    }

    /**
     * Falls back to the string resource when no custom message was set or it is empty. Only the
     * yes answer has a handler, and it closes the screen.
     */
    private void realizarSalidaConConfirmacion(){
        /*
         * Cuando se desea realizar la salida de forma predeterminada la misma manera que iba
         * a salir el sistema (sin personalziacion) el llama a esta funcion la cual si el usuari responde si sale de
         * la pantalla, caso contrario no... Le aparece la confirmacion si desea o no abandonar la pantalla.
         */
        String msg;
        if (Cadenas.EsNullOVacia(_msg_confirmacion_salida)){
            msg = getString(R.string.ak_ui_base_confirmacion_salida);
        } else {
            msg = _msg_confirmacion_salida;
        }//if
        AkOnClickListener si = new AkOnClickListener(){
            @Override
            public void onButtonClick(int id, Object objeto, ColeccionDeParametros parametros, Context ctxt){
                cerrarActivityDesdeSuper();
            }
        };//AkOnClickListener
        DialogoSiNo dlg = new DialogoSiNo(this, msg, si, null, null);
        dlg.show();
    }

    /**
     * Never closes right away when confirmation applies. With no EventosCierre, a confirmation is
     * always asked. A handler that returns false keeps the screen open. If it returns true and
     * leaves the flag true, the dialog decides. If it returns true and sets the flag false, the
     * screen closes at once.
     */
    @Override
    public void finish(){
    	/*
    	 * # finish
    	 */
        boolean salir;
        if (EventosCierre != null){
            Parametro conf_salida = new Parametro(PARAM_MOSTRAR_CONFIRMACION_SALIDA, true);
            salir = EventosCierre.onSalirDeIdentity(conf_salida);       //llamar al eventocierre cuando se sale...
            if (salir && conf_salida.getParametroBOOL()){
                realizarSalidaConConfirmacion();
                salir = false;//NO SALIR POR AHORA
            }//if
        } else {
            realizarSalidaConConfirmacion();
            salir = false;//NO SALIR POR AHORA
        }//if
        if (salir){
            cerrarActivityDesdeSuper();
        }//if
    }//finish


    /**********************************************/
    /*************** Clase Tarea en segundo plano AsyncTask  ************************/
    /**********************************************/
    protected abstract class VariablesTareaSegundoPlano{
        /**
         * Read by the task callbacks. _ctxt must be non-null for the final message to show.
         */
        public int      _tipo_tarea;
        public String   _msg_final;
        public Context  _ctxt;
        //los siguientes solo actuan si el mensaje final no es una cadena vacia o null
        public boolean  _dialog_final_personalizado = false;
    }//VariablesTareaSegundoPlano

    protected abstract void eventosAntesDeEjecutarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano v);

    protected abstract boolean tareaEnSegundoPlano(VariablesTareaSegundoPlano v);

    protected abstract void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(boolean result, VariablesTareaSegundoPlano v);

    protected abstract void eventosAlActualizarElEstadoDeProgreso(VariablesTareaSegundoPlano v, Integer... values);

    protected abstract void eventosAlCancelarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano v);

    /**
     * A new task is created on each call, because an AsyncTask instance can execute only once. v
     * must not be null, since doInBackground writes to it.
     */
    protected void lanzarTareaEnSegundoPlano(VariablesTareaSegundoPlano v){
        /*
         * # lanzarTareaEnSegundoPlano
         */
        TareaSegundoPlano tarea = new TareaSegundoPlano();
        tarea.setVariables(v);
        tarea.execute();
    }//lanzarTareaEnSegundoPlano

    private class TareaSegundoPlano extends AsyncTask<Void, Integer, Boolean>{
        private VariablesTareaSegundoPlano _v = null;

        @Override
        protected Boolean doInBackground(Void... params){
            /*
             * # doInBackground
             */
            _v._msg_final = null;       //asegurar que es null
            boolean res = tareaEnSegundoPlano(_v);
            return res;
        }

        @Override
        protected void onPreExecute(){
            /*
             * # onPreExecute
             */
            getManejadorComponentes().bloquearPantalla(true);
            eventosAntesDeEjecutarLaTareaEnSegundoPlano(_v);
        }

        @Override
        protected void onPostExecute(Boolean result){
            /*
             * # onPostExecute
             */
            getManejadorComponentes().bloquearPantalla(false);
            eventosDespuesDeEjecutarLaTareaEnSegundoPlano(result,_v);
            // The default dialog shows only when no custom dialog is asked for, the message is not
            // empty, a context is given and the screen is not closing.
            if (_v != null && !_v._dialog_final_personalizado && !Cadenas.EsNullOVacia(_v._msg_final) && _v._ctxt != null && !_saliendo){
                DialogoSimple.mostrarTexto(_v._msg_final, _v._ctxt);
            }//if
       }//onPostExecute

        @Override
        protected void onProgressUpdate(Integer... values){
            /*
             * # onProgressUpdate
             */
            eventosAlActualizarElEstadoDeProgreso(_v, values);
        }//onProgressUpdate

        @Override
        protected void onCancelled() {
            /*
             * # onCancelled
             */
            getManejadorComponentes().bloquearPantalla(false);
            eventosAlCancelarLaTareaEnSegundoPlano(_v);
        }//onCancelled

        public void setVariables(VariablesTareaSegundoPlano v){
            /*
             * # setVariables
             */
            _v = v;
        }//setVAriables
        
        @SuppressWarnings("unused")
        public VariablesTareaSegundoPlano getVariables(){
            /*
             * # getVAriables
             */
            return _v;
        }//getVariables
        
    }//TareaSegundoPlano



}//uiBase

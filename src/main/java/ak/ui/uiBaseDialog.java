/*
 * Gives a Dialog a component manager and a background-task scaffold. lanzarTareaEnSegundoPlano
 * wraps a caller-filled VariablesTareaSegundoPlano in a new AsyncTask whose callbacks forward to
 * the five abstract hooks. Before the work, the manager disables the registered views and shows
 * the progress bar; after the work, or on cancel, it reverses both. If the run leaves a non-empty
 * final message and a context, and the custom-dialog flag is unset, a simple text dialog shows it.
 */
package ak.ui;

import ak.dialogo.DialogoSimple;
import ak.general.Cadenas;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class uiBaseDialog extends Dialog{
    /**
     * Created in the constructor, so subclasses can register views and a progress bar before any
     * task starts.
     */
    private uiManejadorComponentes      _man_compo;

    public uiBaseDialog(Context context){
        super(context);
        inicializar();
    }

    private void inicializar(){
        /*
         * # inicializar - inicializo variables
         */
        _man_compo = new uiManejadorComponentes();
    }//inicializar

    protected uiManejadorComponentes getManejadorComponentes(){
        /*
         * # getManejadorComponentes
         */
        return _man_compo;
    }


    /**********************************************/
    /*************** Clase Tarea en segundo plano AsyncTask  ************************/
    /**********************************************/
    protected abstract class VariablesTareaSegundoPlano{
        /**
         * Free for subclasses to tell task kinds apart inside the shared hooks; the task code
         * never reads it.
         */
        public int      _tipo_tarea;
        /**
         * Reset to null on the worker thread before tareaEnSegundoPlano runs, so only a message
         * set during that run or in the after-hook is shown.
         */
        public String   _msg_final;
        /**
         * Must be non-null for the automatic final message to appear.
         */
        public Context  _ctxt;
        //los siguientes solo actuan si el mensaje final no es una cadena vacia o null
        public boolean  _dialog_final_personalizado = false;
    }//VariablesTareaSegundoPlano

    protected abstract void eventosAntesDeEjecutarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano v);

    protected abstract boolean tareaEnSegundoPlano(VariablesTareaSegundoPlano v);

    protected abstract void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(boolean result, VariablesTareaSegundoPlano v);

    protected abstract void eventosAlActualizarElEstadoDeProgreso(VariablesTareaSegundoPlano v, Integer... values);

    protected abstract void eventosAlCancelarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano v);

    protected void lanzarTareaEnSegundoPlano(VariablesTareaSegundoPlano v){
        /*
         * # lanzarTareaEnSegundoPlano
         */
        TareaSegundoPlano tarea = new TareaSegundoPlano();
        // Each launch builds a new AsyncTask, because one instance can execute only once; all
        // hooks of that run share this one variables object.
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
            // Runs off the UI thread, so the hook must not touch views; its boolean is handed to
            // the after-hook.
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
            // The after-hook runs first, so it can still change _msg_final or set the custom flag;
            // for example, a message "Listo" with a context and the flag false is shown, while an
            // empty message is not.
            if (_v != null && !_v._dialog_final_personalizado && !Cadenas.EsNullOVacia(_v._msg_final) && _v._ctxt != null){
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
            // Called instead of onPostExecute on cancellation, so the screen is unlocked here and
            // no final message appears.
            eventosAlCancelarLaTareaEnSegundoPlano(_v);
        }//onCancelled

        public void setVariables(VariablesTareaSegundoPlano v){
            /*
             * # setVariables
             */
            _v = v;
        }//setVAriables
        
        public VariablesTareaSegundoPlano getVariables(){
            /*
             * # getVAriables
             */
            return _v;
        }//getVariables
        
    }//TareaSegundoPlano






}//uiBaseDialog

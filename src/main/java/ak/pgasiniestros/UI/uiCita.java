/*
 * Lets the user change the appointment date and time of the current Parte taken from Sistema.
 * onResume loads the Parte into the pickers, decides whether a reason is required and whether the
 * end-time picker is shown, or closes the screen if there is no current Parte. Accept builds a
 * start Date and an optional end Date from the pickers, then runs CambiarFechaCita in a background
 * task; on success the activity leaves through salir(). The task hooks set and clear tareaEnCurso,
 * so a resume during a running task keeps the controls locked and the progress bar visible.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.general.Fecha;
import ak.interfaz.AkOnCerrarIdentity;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sistema;
import ak.ui.uiBase;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class uiCita extends uiBase {

    /**
     * Task type tag checked by tareaEnSegundoPlano.
     */
    private final static int TIPOTAREA_MODIFICAR_CITA = 0;
    private ProgressBar pbTareaSegundoPlano;
    private ImageButton aceptar = null;
    private ImageButton salir = null;
    private DatePicker fecha = null;
    private TimePicker hora = null;
    private TimePicker horafin = null;
    private TextView aviso = null;
    private TextView siniestro = null;
    private TextView compania = null;
    private EditText razon = null;

    /**
     * When true, accept goes ahead with an empty reason; set in onResume from service parameter
     * 11.
     */
    private boolean no_requerir_razon = false;
    private Parte parteactual = null;
    /**
     * True from the before-task hook until the after or cancel hook; read by onResume.
     */
    private boolean tareaEnCurso = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sistema.cambiarATemaEnUso(this);
        setContentView(R.layout.cita);
        this.aceptar = ((ImageButton) findViewById(R.id.ib1));
        this.salir = ((ImageButton) findViewById(R.id.ib2));
        this.fecha = ((DatePicker) findViewById(R.id.dp1));
        this.hora = ((TimePicker) findViewById(R.id.tp1));
        this.horafin = ((TimePicker) findViewById(R.id.tp2));
        this.aviso = ((TextView) findViewById(R.id.tv5));
        this.siniestro = ((TextView) findViewById(R.id.tv7));
        this.compania = ((TextView) findViewById(R.id.tv9));
        this.razon = ((EditText) findViewById(R.id.et1));
        this.pbTareaSegundoPlano = ((ProgressBar) findViewById(R.id.pb1));

        this.hora.setIs24HourView(true); // formato de 24 horas
        this.horafin.setIs24HourView(true); // formato de 24 horas

        this.salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Exit reports RESULT_CANCELED to the caller without changing anything.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        this.aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An empty reason is rejected with a toast unless the service says no reason is
                // needed.
                if ((uiCita.this.razon.getText().length() == 0) && !uiCita.this.no_requerir_razon) {
                    Toast.makeText(uiCita.this, uiCita.this.getText(R.string.form_cita_fecha_cambiadaNORAZON), Toast.LENGTH_LONG).show();
                } else {
                    // Calendar.getInstance holds the current time, and set(y, m, d) changes only
                    // the date. Hours and minutes are then overwritten, but seconds and
                    // milliseconds remain from now. Example: picking 2:30 at 09:12:47 gives a
                    // start of 2:30:47.
                    final Calendar c = Calendar.getInstance();

                    c.set(uiCita.this.fecha.getYear(), uiCita.this.fecha.getMonth(), uiCita.this.fecha.getDayOfMonth());
                    final Date cita = c.getTime();
                    cita.setHours(uiCita.this.hora.getCurrentHour());
                    cita.setMinutes(uiCita.this.hora.getCurrentMinute());

                    Date cita_fin = null;
                    // The end time uses the same day as the start with the end picker's time.
                    // getTime returns a new Date, so resetting c does not alter cita.
                    if (uiCita.this.parteactual.getMostrarFechaCitaFin() == true) {
                        c.set(uiCita.this.fecha.getYear(), uiCita.this.fecha.getMonth(), uiCita.this.fecha.getDayOfMonth());
                        cita_fin = c.getTime();
                        cita_fin.setHours(uiCita.this.horafin.getCurrentHour());
                        cita_fin.setMinutes(uiCita.this.horafin.getCurrentMinute());
                    }
                    // The task receives the Parte current in Sistema at click time, not the
                    // parteactual cached in onResume.
                    lanzarModificarCita(Sistema.getParteActual(), uiCita.this.razon.getText().toString(), cita, cita_fin);
                }
            }
        });

        EventosCierre = new AkOnCerrarIdentity() {
            @Override
            public boolean onSalirDeIdentity(Parametro param) {
                param.setParametroBOOL(false);
                return true;
            }
        };
        
        // setear el progress bar
        getManejadorComponentes().setProgressBarTareaSegundoPlano(pbTareaSegundoPlano);
        // recolectar los elementos de la interfaz que se desactiven mientras se esté ejecutando una tarea en 2º plano
        getManejadorComponentes().agregarComponentesDesactivables(true, aceptar, salir, fecha, hora, horafin, razon);
    }

    /**
     * Visibility 1 shows the end-time picker and 0 hides it.
     */
    private void formatearVista(boolean mostrar_hora_fin) {
        if (mostrar_hora_fin == true) {
            Componentes.cambiarVisibilidadDeUnView(horafin, 1);
        } else {
            Componentes.cambiarVisibilidadDeUnView(horafin, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.parteactual = Sistema.getParteActual();
        boolean mostrar_hora_fin = false;
        if (this.parteactual != null) {
            this.compania.setText(this.parteactual.getCompaniaShow());
            this.aviso.setText(this.parteactual.getNumAvisoShow());
            this.siniestro.setText(this.parteactual.getNumSiniestroShow());
            // Calendar months and DatePicker months are both 0-based, so the month passes through
            // unchanged.
            final Calendar c = Fecha.getCalendario(this.parteactual.getFechaCita());
            this.fecha.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            this.hora.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            this.hora.setCurrentMinute(c.get(Calendar.MINUTE));
            // The end time defaults to one hour after the start, capped at hour 23, with the same
            // minutes. Example: 10:15 gives 11:15.
            this.horafin.setCurrentHour(Math.min(c.get(Calendar.HOUR_OF_DAY) + 1, 23));
            this.horafin.setCurrentMinute(c.get(Calendar.MINUTE));
            // If the service lookup or the flag read throws, the screen falls back to requiring a
            // reason and hiding the end time.
            try {
                // parámetro 11 del servicio: no exigir razón al cambiar la cita
                this.no_requerir_razon = ServicioWeb.get(this.parteactual).ParametroActivo(11);
                mostrar_hora_fin = this.parteactual.getMostrarFechaCitaFin();
            } catch (final Exception e) {
                this.no_requerir_razon = false;
                mostrar_hora_fin = false;
            }

            formatearVista(mostrar_hora_fin);
        } else {
            // Without a current Parte there is nothing to edit, so the activity closes.
            finish();
        }
        
        // Each time the activity comes to the front it is unlocked (progress bar hidden and
        // controls enabled) unless a background task is still running.
        this.cambiarEstadoBloqueo(this.tareaEnCurso);
    }
    
    /**
     *
     * @param pb
     * @param visible indica si se desea que esté visible o no
     */
    private static void cambiarVisibilidadProgressBar(ProgressBar pb, boolean visible) {
        // A null bar is ignored; bringToFront keeps the visible bar drawn above the form.
        if (pb != null) {
            if (visible) {
                Componentes.cambiarVisibilidadDeUnView(pb, 1);
                pb.bringToFront();
            } else {
                Componentes.cambiarVisibilidadDeUnView(pb, 0);
            }
        }
    }
        
    /**
     * One flag drives everything: when locked, the bar is shown and every input and button is
     * disabled; when unlocked, the reverse.
     */
    private void cambiarEstadoBloqueo(boolean bloqueado) {
        cambiarVisibilidadProgressBar(this.pbTareaSegundoPlano, bloqueado);
        Componentes.setEnabled(aceptar, !bloqueado);
        Componentes.setEnabled(salir, !bloqueado);
        Componentes.setEnabled(fecha, !bloqueado);
        Componentes.setEnabled(hora, !bloqueado);
        Componentes.setEnabled(horafin, !bloqueado);
        Componentes.setEnabled(this.razon, !bloqueado);
    }

    /**
     * Fecha_fin is null when the end time is hidden.
     */
    private void lanzarModificarCita(Parte p, String razon, Date fecha_ini, Date Fecha_fin) {
        Variables v = new Variables();

        v._ctxt = this;
        v._p = p;
        v._razon = razon;
        v._fec_ini = fecha_ini;
        v._fec_fin = Fecha_fin;

        lanzarTareaEnSegundoPlano(v);
    }

    @Override
    protected boolean tareaEnSegundoPlano(VariablesTareaSegundoPlano param) {
        boolean resultado = false;

        Variables var = (Variables) param;

        if (var._tipo_tarea == TIPOTAREA_MODIFICAR_CITA) {
            // tarea de modificar cita.

            // -- lanzar acción --
            try {
                // The success message is set whatever CambiarFechaCita returns; only an exception
                // replaces it, with the exception message, and forces a false result.
                resultado = var._p.CambiarFechaCita(var._razon, var._fec_ini, var._fec_fin);
                var._msg_final = var._ctxt.getString(R.string.form_cita_fecha_cambiadaOK);
            } catch (Exception e) {
                var._msg_final = e.getMessage();
                resultado = false;
            }

            // ---------------------
        }

        return resultado;
    }

    @Override
    protected void eventosAntesDeEjecutarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano param) {
        // | param - son las variables que se van a utilizar en la tarea.
        this.tareaEnCurso = true;
    }

    @Override
    protected void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(boolean resultado, VariablesTareaSegundoPlano param) {
        // | resultado - indica true si se ha realizado la tarea con éxito, es false en caso contrario. |
        this.tareaEnCurso = false;
        // Only a successful change closes the screen; on failure the form stays open for another
        // try.
        if (resultado == true) {
            salir();
        }
    }

    @Override
    protected void eventosAlActualizarElEstadoDeProgreso(VariablesTareaSegundoPlano param, Integer... values) {
        // | param - son las variables que se utilizan en la ejecución de la tarea
        // | values - cantidad de progreso

    }

    /**
     * Clearing the flag lets the next onResume unlock the form.
     */
    @Override
    protected void eventosAlCancelarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano param) {
        // | param - son las variables que se utilizaron en la tarea.
        this.tareaEnCurso = false;

    }

    /**
     * Carries the Parte, the reason and the start and end dates from the click to the background
     * task.
     */
    private class Variables extends VariablesTareaSegundoPlano {

        public Parte _p;
        public String _razon;
        public Date _fec_ini;
        public Date _fec_fin;

    }
}

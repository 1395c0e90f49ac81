/*
 * Shows a dialog that assigns an operario to a Parte, or removes the one already assigned.
 * onCreate fills a spinner with the Parte's assignable operarios and picks the mode: unassign when
 * an operario is assigned, assign otherwise. Pressing accept opens a yes/no confirmation that
 * carries the Parte and the selected operario as parameters, and this dialog then dismisses
 * itself. On yes, a background task calls desasignarOperario or asignarOperario on the Parte. When
 * that task ends or is cancelled, the parts list window is reloaded.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.dialogo.DialogoSiNo;
import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Operario;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.Sistema;
import ak.ui.uiBaseDialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class uiAsignarOperario extends uiBaseDialog implements View.OnClickListener {

    /**
     * Task type tag; tareaEnSegundoPlano acts only when the Variables carry this value.
     */
    private final static int TIPOTAREA_ASIGNAROPERARIO = 0;
    /**
     * Keys for the ColeccionDeParametros handed to the confirmation dialog; the yes handler reads
     * the operario back under PARAM_OPERARIO.
     */
    public final static String PARAM_PARTE = "PARAM_PARTE";
    public final static String PARAM_OPERARIO = "PARAM_OPERARIO";
    private Parte _parte = null;
    /**
     * Created lazily on the first cargarOperarios call; the isEmpty check in onCreate relies on it
     * existing after that call.
     */
    private ArrayAdapter<Operario> _adapter_operario = null;
    private Spinner _spinner_operarios = null;
    private ImageButton _aceptar = null;
    private ImageButton _salir = null;
    /**
     * Kept for string lookups in asignarOperario and as the context of the confirmation dialog.
     */
    private Context _contexto = null;
    private TextView _info = null;
    private TextView _label_spinner = null;

    /**
     * @param contexto - es el contexto del diálogo
     */
    public uiAsignarOperario(Context contexto, Parte p) {
        super(contexto);
        inicializar(p, contexto);
    }

    /**
     * Only stores the values, because the views exist only after setContentView in onCreate.
     */
    private void inicializar(Parte p, Context contexto) {
        _parte = p;
        _contexto = contexto;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_asignar_operario);

        _aceptar = (ImageButton) findViewById(R.id.ib1);
        _salir = (ImageButton) findViewById(R.id.ib2);
        _spinner_operarios = (Spinner) findViewById(R.id.s1);
        _info = (TextView) findViewById(R.id.tv2);
        _label_spinner = (TextView) findViewById(R.id.tv1);

        _aceptar.setOnClickListener(this);
        _salir.setOnClickListener(this);

        // Must run before the mode checks below, because they read the adapter this call fills.
        try {
            cargarOperarios();
        } catch (InterruptedException e) {
            // desactivado
        }

        // In unassign mode the spinner is locked, the info text is shown (1 shows a view, 0 hides
        // it) and accept shows the cancel image.
        if (_parte.existeOperarioAsignado()) {
            _spinner_operarios.setEnabled(false);
            Componentes.setTexto(this._info, R.string.dialogo_asignar_operario_asignado);
            Componentes.cambiarVisibilidadDeUnView(this._info, 1);
            this._aceptar.setImageResource(R.drawable.boton_cancelar);
        } else {
            _spinner_operarios.setEnabled(true);
            Componentes.setTexto(this._info, "");
            Componentes.cambiarVisibilidadDeUnView(this._info, 0);
            this._aceptar.setImageResource(R.drawable.boton_aceptar);
        }

        // With no assignable operarios there is nothing to assign. The spinner is hidden, and
        // accept stays enabled only to unassign an operario that is already assigned.
        if (_adapter_operario.isEmpty()) {
            this._aceptar.setEnabled(_parte.existeOperarioAsignado());
            this._spinner_operarios.setEnabled(false);
            Componentes.cambiarVisibilidadDeUnView(this._spinner_operarios, 0);
            this._label_spinner.setText(R.string.dialogo_asignar_operario_no_operarios);
        } else {
            Componentes.cambiarVisibilidadDeUnView(this._spinner_operarios, 1);
            this._label_spinner.setText(R.string.form_parte_asociado_tit);
        }

        // coleccion de componentes que se desactivan mientras se ejecuta una tarea en segundo plano
        getManejadorComponentes().agregarComponentesDesactivables(true, _aceptar, _salir, _spinner_operarios);
    }

    /**
     * Creates the adapter on the first call, then clears it so that repeated calls do not
     * duplicate entries. It adds each assignable operario in list order and selects the entry
     * equal to the assigned one. Example: list [A, B, C] with B assigned selects position 1. With
     * a null Parte or a null list the adapter stays empty.
     */
    private void cargarOperarios() throws InterruptedException {
        Operario oasignado;
        ArrayList<Operario> lo;

        if (_adapter_operario == null) {
            _adapter_operario = new ArrayAdapter<Operario>(this.getContext(), Sistema.getLayoutSpinner(), new ArrayList<Operario>(0));
            _spinner_operarios.setAdapter(_adapter_operario);
        }
        _adapter_operario.clear();

        if (this._parte != null) {
            oasignado = _parte.getOperarioAsignado();
            lo = _parte.getListadoOperariosAsignables();
            if (lo != null) {
                Operario o;
                for (int i = 0; i < lo.size(); i++) {
                    o = lo.get(i);
                    _adapter_operario.add(o);
                    // Spinner positions match i because items are added in the same order as the
                    // list.
                    if (o.equals(oasignado)) {
                        _spinner_operarios.setSelection(i);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // ib1 is accept and ib2 is exit; both lead to dismiss below.
        if (v.getId() == R.id.ib1) {
            this.asignarOperario();
        } else if (v.getId() == R.id.ib2) {
            // desactivado
        }
        // Dismisses on every click, right after any confirmation dialog has been shown; that
        // dialog is separate and built on _contexto.
        this.dismiss();
    }

    private void asignarOperario() {
        String txt;

        // Continues when there is an operario to assign or an assigned one to remove.
        if (_adapter_operario.getCount() > 0 || _parte.existeOperarioAsignado()) {

            // The prompt follows the mode: the unassign text when an operario is assigned,
            // otherwise the reassign text.
            if (_parte.existeOperarioAsignado()) {
                txt = _contexto.getString(R.string.form_parte_desasignar_parte);
            } else {
                txt = _contexto.getString(R.string.form_parte_reasignar_parte);
            }

            // Captures the selection now. It is null only when the spinner is empty, which the
            // guard above allows only when an operario is already assigned, so null means
            // unassign.
            final Operario o = _adapter_operario.getCount() > 0 ? _adapter_operario.getItem(_spinner_operarios.getSelectedItemPosition()) : null;
            // The yes handler reads the operario back from the parameters (null if absent), casts
            // obj to Parte (this._parte is the object given to DialogoSiNo) and starts the
            // background task.
            AkOnClickListener click_si = new AkOnClickListener() {
                String txt;

                @Override
                public void onButtonClick(int tag, Object obj, ColeccionDeParametros param, Context ctxt) {
                    Parametro param2 = param.getParametro(PARAM_OPERARIO);
                    Operario o;
                    if (param2 != null) {
                        o = (Operario) param2.getObjeto();
                    } else {
                        o = null;
                    }
                    Parte p = (Parte) obj;

                    lanzarAsignarOperario(p, o);
                }
            };
            // No does nothing, since this dialog has already been dismissed.
            AkOnClickListener click_no = new AkOnClickListener() {

                @Override
                public void onButtonClick(int tag, Object obj, ColeccionDeParametros param, Context ctxt) {
                }
            };

            ColeccionDeParametros col = new ColeccionDeParametros();
            col.setParametro(new Parametro(PARAM_PARTE, this._parte));
            col.setParametro(new Parametro(PARAM_OPERARIO, o));

            DialogoSiNo diag = new DialogoSiNo(this._contexto, txt, click_si, click_no, this._parte, col);
            diag.show();
        }
    }

    /**
     * Packs the arguments and the task type so that tareaEnSegundoPlano takes the assign/unassign
     * branch.
     */
    private void lanzarAsignarOperario(Parte p, Operario o) {
        Variables v = new Variables();

        v._o = o;
        v._p = p;
        v._ctxt = this.getContext();
        v._tipo_tarea = TIPOTAREA_ASIGNAROPERARIO;

        lanzarTareaEnSegundoPlano(v);
    }

    @Override
    protected boolean tareaEnSegundoPlano(VariablesTareaSegundoPlano param) {
        // Stays false for any other task type.
        boolean resultado = false;

        Variables var = (Variables) param;

        if (param._tipo_tarea == TIPOTAREA_ASIGNAROPERARIO) {
            // tarea de asignar o desasignar operario.

            // -- lanzar acción --
            if (var._p.existeOperarioAsignado()) {
                // The mode is checked again on the Parte when the task runs. The result is true
                // whenever the call returns, even if it reports failure (then the error text is
                // used); it is false only when an exception is thrown, and the exception message
                // becomes the final message.
                try {
                    if (var._p.desasignarOperario()) {
                        var._msg_final = var._ctxt.getString(R.string.form_parte_desasignar_parte_exito);
                    } else {
                        var._msg_final = var._ctxt.getString(R.string.form_parte_desasignar_parte_error);
                    }
                    resultado = true;
                } catch (Exception e) {
                    var._msg_final = e.getMessage();
                    resultado = false;
                }
            } else {
                try {
                    // Assigns var._o, the operario selected when accept was pressed.
                    if (var._p.asignarOperario(var._o)) {
                        var._msg_final = var._ctxt.getString(R.string.form_parte_reasignar_parte_exito);
                    } else {
                        var._msg_final = var._ctxt.getString(R.string.form_parte_reasignar_parte_error);
                    }
                    resultado = true;
                } catch (Exception e) {
                    var._msg_final = e.getMessage();
                    resultado = false;
                }
            }
        }
        return resultado;
    }

    @Override
    protected void eventosAntesDeEjecutarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano param) {
        // desactivado
    }

    /**
     * Reloads the parts list whatever the result, the same as on cancel, so the list shows the
     * Parte's new assignment state.
     */
    @Override
    protected void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(boolean resultado, VariablesTareaSegundoPlano param) {
        // | resultado - indica true si se ha realizado la tarea con éxito, es false en caso contrario. |

        Sistema.getVentanaListadoPartes().CargaLista(false);
    }


    @Override
    protected void eventosAlActualizarElEstadoDeProgreso(VariablesTareaSegundoPlano param, Integer... values) {
        // desactivado
    }

    @Override
    protected void eventosAlCancelarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano param) {
        // | param - son las variables que se utilizaron en la tarea.
        Sistema.getVentanaListadoPartes().CargaLista(false);
    }

    /**
     * Adds the Parte and Operario to the base fields _ctxt, _tipo_tarea and _msg_final used above.
     */
    private class Variables extends VariablesTareaSegundoPlano {

        public Parte _p;
        public Operario _o;
    }

}

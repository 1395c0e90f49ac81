/*
 * Shows a list of Parte records as rows in one of four layouts and connects each row's buttons to
 * actions on its record. For each row, generaComponentesAdapter creates a ComponentesAdapterParte
 * holder. generarVista inflates the layout for the global format and stores its views in that
 * holder. generaEventos attaches click listeners that read the Parte from the clicked view's tag.
 * rellenaDatos fills the texts, sets which controls are enabled and visible from the record's
 * state and its ServicioWeb flags, and re-tags every action view with the current record. Actions
 * either open an activity after storing the Parte in static holders (Sistema,
 * ColeccionDeParametros, uiListaImagen parameters), or run a TareaSegundoPlano AsyncTask that
 * sends info, an email, a share or a milestone while showing the shared progress bar.
 */
package ak.pgasiniestros.core;

import ak.android.Componentes;
import ak.dialogo.DialogoSiNo;
import ak.dialogo.DialogoSimple;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.interfaz.AkOnClickListener;
import ak.lista.AdapterArrayRegistro;
import ak.lista.ComponentesAdapter;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiAsignarOperario;
import ak.pgasiniestros.UI.uiCita;
import ak.pgasiniestros.UI.uiContactos;
import ak.pgasiniestros.UI.uiDibujo;
import ak.pgasiniestros.UI.uiListaImagen;
import ak.pgasiniestros.UI.uiMensajes;
import ak.pgasiniestros.UI.uiParte;
import ak.pgasiniestros.UI.uiParteGuiado;
import ak.pgasiniestros.UI.uiUtils;
import ak.telefono.Contacto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * <Strong>
 * Clase utilizada para crear navegadores en listas de {@link Parte}
 * </Strong>
 */
public class AdapterParteV2 extends AdapterArrayRegistro<Parte> {
    /**
     * Crea un {@link AdapterParteV2} con el formato por defecto
     * @param ctxt  Contexto en el que se crea el adaptador
     * @param lst_registros Lista de {@link Parte} que se visualizarán en el navegador
     * @throws Exception
     *      Lanzada en caso de error durante al inicialización del adaptador
     * @see AdapterParteV2#AdapterParteV2(Context, ArrayList, int)
     * @see AdapterParteV2#AdapterParteV2(Context, ArrayList, int, ProgressBar)
     */
    public AdapterParteV2(Context ctxt, ArrayList<Parte> lst_registros) throws Exception {
        // Passes 0 as the resource id; the row layout is chosen later in generarVista from the
        // global format, not by the base class constructor argument.
        super(ctxt, 0, lst_registros);
        // Uses the default format and no progress bar; cambiarVisibilidadProgressBar ignores a
        // null bar, so background sends then run with no visible progress.
        inicializar(FORMATO_0, ctxt, null);
    }

    /**
     * Crea un {@link AdapterParteV2} con el formato indicado.
     * @param ctxt  Contexto en el que se crea el adaptador
     * @param lst_registros Lista de {@link Parte} que se visualizarán en el navegador
     * @param formato_global    Formato que se aplicará por defecto
     * @throws Exception
     *      Lanzada en caso de error durante al inicialización del adaptador
     * @see AdapterParteV2#AdapterParteV2(Context, ArrayList)
     * @see AdapterParteV2#AdapterParteV2(Context, ArrayList, int, ProgressBar)
     */
    public AdapterParteV2(Context ctxt, ArrayList<Parte> lst_registros, int formato_global) throws Exception {
        super(ctxt, 0, lst_registros);
        inicializar(formato_global, ctxt, null);
    }

    /**
     * Crea un {@link AdapterParteV2} con el formato indicado.
     * @param ctxt  Contexto en el que se crea el adaptador
     * @param lst_registros Lista de {@link Parte} que se visualizarán en el navegador
     * @param formato_global    Formato que se aplicará por defecto
     * @param pb    Barra de progreso para visualizar los cambios al enviar información
     * @throws Exception
     *      Lanzada en caso de error durante al inicialización del adaptador
     * @see AdapterParteV2#AdapterParteV2(Context, ArrayList)
     * @see AdapterParteV2#AdapterParteV2(Context, ArrayList, int)
     */
    public AdapterParteV2(Context ctxt, ArrayList<Parte> lst_registros, int formato_global, ProgressBar pb) throws Exception {
        super(ctxt, 0, lst_registros);
        inicializar(formato_global, ctxt, pb);
    }

    /**
     * Shared by all three constructors so the format is always validated the same way and the
     * optional progress bar is stored for the tasks started from this adapter.
     */
    private void inicializar(int formato_global, Context ctxt, ProgressBar pb) {
        setFormatoGlobal(formato_global);
        _pb = pb;
        setMarcarSeleccionada(false);
    }

    /**
     * Asigna un formato global al {@link AdapterParteV2}.
     * @param formato_global    Formato de la vista.
     *                          Valores entre {@link AdapterParteV2#FORMATO_0} y {@link AdapterParteV2#FORMATO_3}
     */
    public void setFormatoGlobal(int formato_global) {
        // Only the four FORMATO_ values are kept; anything else, including FORMATO_SIN (-1) or 7,
        // falls back to FORMATO_0, so _formato_global always stays in 0..3.
        if (formato_global == FORMATO_0) {
            this._formato_global = formato_global;
        }
        else if (formato_global == FORMATO_1) {
            this._formato_global = formato_global;
        }
        else if (formato_global == FORMATO_2) {
            this._formato_global = formato_global;
        }
        else if (formato_global == FORMATO_3) {
            this._formato_global = formato_global;
        }
        else {
            _formato_global = FORMATO_0;
        }
    }

    /**
     * Devuelve el formato global que se asigna a este adapter por defecto.
     * @return  Formato de la vista.
     *          Valores entre {@link AdapterParteV2#FORMATO_0} y {@link AdapterParteV2#FORMATO_3}
     */
    public int getFormatoGlobal() {
        return _formato_global;
    }

    @Override
    protected View generarVista(ComponentesAdapter c, Context ctxt, Parte registro) {
        // Prefers the adapter's own inflater and only asks the context's system service when that
        // returns null.
        LayoutInflater vi = this.getLayoutInflater();
        if (vi == null) {
            vi = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View v;

        // The layout depends only on the global format, not on the record; the final else covers
        // FORMATO_0, which is also the fallback value.
        if (this.getFormatoGlobal() == FORMATO_1) {
            v = vi.inflate(R.layout.fila_listview_parte_reduc, null);
        }
        else if (this.getFormatoGlobal() == FORMATO_2) {
            v = vi.inflate(R.layout.fila_listview_parte_2, null);
        }
        else if (this.getFormatoGlobal() == FORMATO_3) {
            v = vi.inflate(R.layout.fila_listview_parte_3, null);
        }
        else {   // Formato igual a FORMATO_0 por defecto
            v = vi.inflate(R.layout.fila_listview_parte, null);
        }

        // The holder is cast on the assumption that it was built by generaComponentesAdapter; the
        // cast fails with a ClassCastException for any other ComponentesAdapter subclass.
        if (c != null) {
            ComponentesAdapterParte comppar = (ComponentesAdapterParte)c;
            // Resets the holder's view references and sets its format to FORMATO_0. Views that the
            // chosen layout does not have therefore stay null rather than pointing into a
            // previously inflated row. The format must be reassigned after this call because
            // inicializar overwrites it.
            comppar.inicializar();
            comppar.formato = this.getFormatoGlobal();
            if (comppar != null) {
                comppar.v   = v;
                if (v != null) {
                    // FORMATO_0 binds the widest set: the full data fields, the action buttons,
                    // the horizontal button strip, the share button and the four milestone
                    // buttons. Only this format gets those last three groups, which is why
                    // generaEventos wires the milestone buttons only here.
                    if (comppar.formato == FORMATO_0) {
                        comppar.tvnom       = (TextView)v.findViewById(R.id.tv1);
                        comppar.tvfeccita   = (TextView)v.findViewById(R.id.tv11);
                        comppar.tvdir       = (TextView)v.findViewById(R.id.tv2);
                        comppar.tvprovincia = (TextView)v.findViewById(R.id.tv3);
                        comppar.tvpoblacion = (TextView)v.findViewById(R.id.tv4);
                        comppar.tvcp        = (TextView)v.findViewById(R.id.tv9);
                        comppar.tvcompanyia = (TextView)v.findViewById(R.id.tv13);
                        comppar.tvnaviso    = (TextView)v.findViewById(R.id.tv15);
                        comppar.tvnsiniestro= (TextView)v.findViewById(R.id.tv17);
                        comppar.tvpoliza    = (TextView)v.findViewById(R.id.tv19);
                        comppar.tvtelefonos = (TextView)v.findViewById(R.id.tv21);
                        comppar.tvproveedorservicio = (TextView)v.findViewById(R.id.tv27);
                        comppar.btcita      = (Button)v.findViewById(R.id.b2);
                        comppar.btnoatender = (Button)v.findViewById(R.id.b3);
                        comppar.btvisualizar= (Button)v.findViewById(R.id.b1);
                        comppar.ibtlistadibus = (ImageButton)v.findViewById(R.id.ib1);
                        comppar.ibtlistafotos = (ImageButton)v.findViewById(R.id.ib2);
                        comppar.ibtfirma      = (ImageButton)v.findViewById(R.id.ib3);
                        comppar.tvinfo        = (TextView)v.findViewById(R.id.tv22);
                        comppar.tvgremio      = (TextView)v.findViewById(R.id.tv25);
                        comppar.ibtmail       = (ImageButton)v.findViewById(R.id.ib4);
                        comppar.tvlabelnuevo = (TextView)v.findViewById(R.id.tv28);
                        comppar.tvtramitador = (TextView)v.findViewById(R.id.tv30);
                        comppar.tvlabelcitaini= (TextView) v.findViewById(R.id.tv10);
                        comppar.tvlabelcitafin= (TextView) v.findViewById(R.id.tv31);
                        comppar.tvfeccitafin= (TextView) v.findViewById(R.id.tv32);
                        comppar.tvdescripcion= (TextView) v.findViewById(R.id.tv33);
                        comppar.ibtLlamada = (ImageButton) v.findViewById(R.id.ib5);
                        comppar.ibtenviomsj = (ImageButton) v.findViewById(R.id.ib6);
                        comppar.ibtlistamsj = (ImageButton) v.findViewById(R.id.ib7);
                        comppar.ivnuevomensaje = (ImageView) v.findViewById(R.id.iv1);
                        comppar.ibtrealizacheckin = (ImageButton) v.findViewById(R.id.ib8);
                        comppar.ibtasignaroperario = (ImageButton) v.findViewById(R.id.ib9);
                        comppar.ivalarma      = (ImageView) v.findViewById(R.id.iv2);
                        comppar.svBotonera      = (HorizontalScrollView) v.findViewById(R.id.sv1);
                        comppar.ibtcompartir     = (ImageButton) v.findViewById(R.id.ib10);
                        comppar.bthitointentoprimercontacto = (Button)v.findViewById(R.id.b5);
                        comppar.bthitoprimercontacto = (Button)v.findViewById(R.id.b6);
                        comppar.bthitoinicioreparacion = (Button)v.findViewById(R.id.b7);
                        comppar.bthitofinreparacion = (Button)v.findViewById(R.id.b8);
                    }
                    else if (comppar.formato == FORMATO_1) {
                        comppar.tvdir = (TextView)v.findViewById(R.id.tv1);
                        comppar.tvfeccita = (TextView)v.findViewById(R.id.tv11);
                        comppar.tvpoblacion = (TextView)v.findViewById(R.id.tv19);
                        comppar.tvcp = (TextView)v.findViewById(R.id.tv15);
                        comppar.tvinfo = (TextView)v.findViewById(R.id.tv24);
                        comppar.tvgremio = (TextView)v.findViewById(R.id.tv13);
                        comppar.tvproveedorservicio = (TextView)v.findViewById(R.id.tv17);
                        comppar.tvlabelnuevo = (TextView)v.findViewById(R.id.tv20);
                        comppar.tvlabelcitaini = (TextView) v.findViewById(R.id.tv10);
                        comppar.tvlabelcitafin = (TextView) v.findViewById(R.id.tv21);
                        comppar.tvfeccitafin = (TextView) v.findViewById(R.id.tv22);
                        comppar.tvdescripcion = (TextView) v.findViewById(R.id.tv23);
                        comppar.ivnuevomensaje = (ImageView) v.findViewById(R.id.iv1);
                        comppar.ivalarma = (ImageView) v.findViewById(R.id.iv2);
                    }
                    else if (comppar.formato == FORMATO_2) {
                        comppar.tvfeccita   = (TextView)v.findViewById(R.id.tv8);
                        comppar.btcita      = (Button)v.findViewById(R.id.b2);
                        comppar.btvisualizar= (Button)v.findViewById(R.id.b1);
                        comppar.ibtlistadibus = (ImageButton)v.findViewById(R.id.ib1);
                        comppar.ibtlistafotos = (ImageButton)v.findViewById(R.id.ib2);
                        comppar.ibtfirma      = (ImageButton)v.findViewById(R.id.ib3);
                        comppar.tvinfo        = (TextView)v.findViewById(R.id.tv11);
                        comppar.btnoatender = (Button)v.findViewById(R.id.b3);
                        comppar.ibtmail       = (ImageButton)v.findViewById(R.id.ib4);
                        comppar.tvproveedorservicio = (TextView)v.findViewById(R.id.tv2);
                        comppar.tvlabelnuevo = (TextView)v.findViewById(R.id.tv6);
                        comppar.tvtramitador = null;
                        comppar.tvlabelcitaini= (TextView) v.findViewById(R.id.tv7);
                        comppar.tvlabelcitafin= (TextView) v.findViewById(R.id.tv9);
                        comppar.tvfeccitafin= (TextView) v.findViewById(R.id.tv10);
                        comppar.tvdescripcion= (TextView) v.findViewById(R.id.tv4);
                        comppar.tvinfo1linea= (TextView) v.findViewById(R.id.tv3);
                        comppar.ibtLlamada = (ImageButton) v.findViewById(R.id.ib5);
                        comppar.ibtenviomsj = (ImageButton) v.findViewById(R.id.ib6);
                        comppar.ibtlistamsj = (ImageButton) v.findViewById(R.id.ib7);
                        comppar.ivnuevomensaje = (ImageView) v.findViewById(R.id.iv1);
                        comppar.ibtrealizacheckin = (ImageButton) v.findViewById(R.id.ib8);
                        comppar.ibtasignaroperario = (ImageButton) v.findViewById(R.id.ib9);
                        comppar.ivalarma = (ImageView) v.findViewById(R.id.iv2);
                    }
                    else if (comppar.formato == FORMATO_3) {
                        comppar.tvnom       = (TextView)v.findViewById(R.id.tv1);
                        comppar.tvfeccita   = (TextView)v.findViewById(R.id.tv11);
                        comppar.tvdir       = (TextView)v.findViewById(R.id.tv2);
                        comppar.tvprovincia = (TextView)v.findViewById(R.id.tv3);
                        comppar.tvpoblacion = (TextView)v.findViewById(R.id.tv4);
                        comppar.tvcp        = (TextView)v.findViewById(R.id.tv9);
                        comppar.tvcompanyia = (TextView)v.findViewById(R.id.tv13);
                        comppar.tvnaviso    = (TextView)v.findViewById(R.id.tv15);
                        comppar.tvnsiniestro= (TextView)v.findViewById(R.id.tv17);
                        comppar.tvpoliza    = (TextView)v.findViewById(R.id.tv19);
                        comppar.tvtelefonos = (TextView)v.findViewById(R.id.tv21);
                        comppar.tvproveedorservicio = (TextView)v.findViewById(R.id.tv27);
                        comppar.btcita      = (Button)v.findViewById(R.id.b2);
                        comppar.btnoatender = (Button)v.findViewById(R.id.b3);
                        comppar.btvisualizar= (Button)v.findViewById(R.id.b1);
                        comppar.ibtlistadibus = (ImageButton)v.findViewById(R.id.ib1);
                        comppar.ibtlistafotos = (ImageButton)v.findViewById(R.id.ib2);
                        comppar.ibtfirma      = (ImageButton)v.findViewById(R.id.ib3);
                        comppar.tvinfo        = (TextView)v.findViewById(R.id.tv22);
                        comppar.tvgremio      = (TextView)v.findViewById(R.id.tv25);
                        comppar.ibtmail       = (ImageButton)v.findViewById(R.id.ib4);
                        comppar.tvlabelnuevo = (TextView)v.findViewById(R.id.tv28);
                        comppar.tvtramitador = (TextView)v.findViewById(R.id.tv30);
                        comppar.tvlabelcitaini= (TextView) v.findViewById(R.id.tv10);
                        comppar.tvlabelcitafin= (TextView) v.findViewById(R.id.tv31);
                        comppar.tvfeccitafin= (TextView) v.findViewById(R.id.tv32);
                        comppar.tvdescripcion= (TextView) v.findViewById(R.id.tv33);
                        comppar.ibtLlamada = (ImageButton) v.findViewById(R.id.ib5);
                        comppar.ibtenviomsj = (ImageButton) v.findViewById(R.id.ib6);
                        comppar.ibtlistamsj = (ImageButton) v.findViewById(R.id.ib7);
                        comppar.ivnuevomensaje = (ImageView) v.findViewById(R.id.iv1);
                        comppar.ibtrealizacheckin = (ImageButton) v.findViewById(R.id.ib8);
                        comppar.ibtasignaroperario = (ImageButton) v.findViewById(R.id.ib9);
                        comppar.ivalarma = (ImageView) v.findViewById(R.id.iv2);
                    }
                }
            }
        }

        // The inflated view is returned even when no holder was supplied; in that case none of its
        // children are bound.
        return v;
    }

    /**
     * Asks the user to confirm sending a milestone before starting the background task. The button
     * and the milestone type go into a ColeccionDeParametros and the Parte goes in as the dialog's
     * object, so the 'yes' callback reads them back instead of using these arguments. Callers pass
     * 6, 4, 0 or 1.
     */
    private void enviarHito(final Parte p, final Button boton, int tipo) {
        AkOnClickListener click_si = new AkOnClickListener() {
            @Override
            public void onButtonClick(int codigo, Object objeto, ColeccionDeParametros parametros, Context ctxt) {
                // The callback's locals boton and p shadow the outer arguments. If the button
                // parameter is missing, the task runs with a null button and so disables nothing
                // on success.
                Parametro param = parametros.getParametro(PARAM_BOTON_HITO);

                Button boton;
                if (param != null) {
                    boton = (Button)param.getObjeto();
                }
                else {
                    boton = null;
                }

                // Without a type parameter or a Parte object nothing is sent; the static
                // enviarHito receives this adapter's _pb so the shared progress bar reflects the
                // send.
                param = parametros.getParametro(PARAM_TIPO_HITO);
                if (param != null) {
                    Parte p = (Parte) objeto;
                    if (p != null) {
                        AdapterParteV2.enviarHito(p, param.getParametroINT(), boton, _pb, ctxt);
                    }
                }
            }
        };

        String txt;
        // Picks the confirmation text by milestone type: 6 and 4 each have their own string, 0 and
        // 2 share the start text, and 1 and 3 share the close text. Any other type gets an empty
        // prompt.
        if (tipo == 6) {
            txt = getContext().getString(R.string.form_parte_enviar_hito_intento_primer_contacto);
        }
        else if (tipo == 4) {
            txt = getContext().getString(R.string.form_parte_enviar_hito_primer_contacto);
        }
        else if ((tipo == 0) || (tipo == 2)) {
            txt = getContext().getString(R.string.form_parte_enviar_hito_inicio);
        }
        else if ((tipo == 1) || (tipo == 3)) {
            txt = getContext().getString(R.string.form_parte_enviar_hito_cierre);
        }
        else {
            txt = "";
        }

        // The Parte is also stored under PARAM_PARTE, but the 'yes' callback takes it from the
        // dialog's object argument instead.
        ColeccionDeParametros col = new ColeccionDeParametros();
        col.setParametro(new Parametro(PARAM_BOTON_HITO, boton));
        col.setParametro(new Parametro(PARAM_TIPO_HITO, tipo));
        col.setParametro(new Parametro(PARAM_PARTE, p));

        // The 'no' listener is null, so declining closes the dialog without sending anything.
        DialogoSiNo dlg = new DialogoSiNo(getContext(), txt, click_si, null, p, col);
        dlg.show();
    }

    @Override
    protected void generaEventos(ComponentesAdapter com) {
        // The holder is cast with the same assumption as in generarVista. No listener captures a
        // Parte: every click reads it from the view's tag, which rellenaDatos sets each time the
        // row is filled.
        final ComponentesAdapterParte comppar = (ComponentesAdapterParte)com;
        if (comppar != null) {
            // In the reduced format the whole row opens the Parte. FORMATO_1 is passed explicitly,
            // so a guided Parte is confirmed with a dialog before the guided screen opens.
            if (comppar.formato == AdapterParteV2.FORMATO_1) {
                Componentes.setOnClickListener(comppar.v, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Object o = v.getTag();
                            iniciarParte((Parte)o, AdapterParteV2.FORMATO_1, getContext());
                        }
                        catch (Exception e) {
                            // Errors from opening the Parte are shown as a simple dialog with the
                            // exception message instead of propagating out of the click handler.
                            DialogoSimple.mostrarTexto(e.getMessage(), v.getContext());
                        }
                    }
                });
            }

            // The milestone buttons exist only in the FORMATO_0 layout. Each one passes its own
            // button so a successful send can disable it; the type codes 6, 4, 0 and 1 match the
            // prompts chosen in enviarHito.
            if (comppar.formato == AdapterParteV2.FORMATO_0) {
                Componentes.setOnClickListener(comppar.bthitointentoprimercontacto, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object o = v.getTag();
                        Parte p = (Parte)o;
                        // A null tag means the row has not been filled with a record yet, so the
                        // click is ignored.
                        if (p != null) {
                            enviarHito(p, comppar.bthitointentoprimercontacto, 6);
                        }
                    }
                });

                Componentes.setOnClickListener(comppar.bthitoprimercontacto, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object o = v.getTag();
                        Parte p = (Parte)o;
                        if (p != null) {
                            enviarHito(p, comppar.bthitoprimercontacto, 4);
                        }
                    }
                });

                Componentes.setOnClickListener(comppar.bthitoinicioreparacion, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object o = v.getTag();
                        Parte p = (Parte)o;
                        if (p != null) {
                            enviarHito(p, comppar.bthitoinicioreparacion, 0);
                        }
                    }
                });

                Componentes.setOnClickListener(comppar.bthitofinreparacion, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object o = v.getTag();
                        Parte p = (Parte)o;
                        if (p != null) {
                            enviarHito(p, comppar.bthitofinreparacion, 1);
                        }
                    }
                });
            }

            // From here on, listeners are registered for every format. The same view field may
            // point to different layout ids per format, as bound in generarVista.
            Componentes.setOnClickListener(comppar.ibtasignaroperario, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte)v.getTag();
                    asignarOperario(p);
                }
            });

            Componentes.setOnClickListener(comppar.btcita, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    cargaCita(p, getContext());
                }
            });

            Componentes.setOnClickListener(comppar.btvisualizar, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    try {
                        // Passes the holder's format to iniciarParte. This button is bound only in
                        // formats 0, 2 and 3, so a guided Parte opened from it goes straight to
                        // the guided screen without the FORMATO_1 confirmation.
                        iniciarParte(p, comppar.formato, getContext());
                    }
                    catch (Exception e) {
                        DialogoSimple.mostrarTexto(e.getMessage(), v.getContext());
                    }
                }
            });

            Componentes.setOnClickListener(comppar.ibtlistadibus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    cargaDibus(p, getContext());
                }
            });

            Componentes.setOnClickListener(comppar.ibtlistafotos, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    cargaFotos(p, getContext());
                }
            });

            Componentes.setOnClickListener(comppar.btnoatender, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    // Uses the clicked view's context for the 'not attend' dialog, while most
                    // other actions use the adapter's getContext().
                    realizarClicSobreNoAtender(p, v.getContext());
                }
            });

            Componentes.setOnClickListener(comppar.ibtrealizacheckin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    // Hands the row's check-in button and info text to realizarCheckIn so the
                    // confirmation callback can update them directly after marking the start time.
                    realizarCheckIn(p, comppar.ibtrealizacheckin, comppar.tvinfo, getContext());
                }
            });

            Componentes.setOnClickListener(comppar.ibtmail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    // Email sending runs in TareaSegundoPlano with this adapter's progress bar;
                    // the outcome is reported in onPostExecute.
                    enviarEmail(p, _pb, getContext());
                }
            });

            Componentes.setOnClickListener(comppar.ibtenviomsj, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    // Sending info first asks for a text in a dialog; only the accept button
                    // starts the background task.
                    enviarInfo(p, _pb, v.getContext());
                }
            });

            Componentes.setOnClickListener(comppar.ibtlistamsj, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    cargaMensajes(p, getContext());
                }
            });

            Componentes.setOnClickListener(comppar.ibtfirma, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    try {
                        // cargaFirma can throw while setting the current Parte in Sistema; the
                        // message is shown in a dialog.
                        cargaFirma(p, getContext());
                    }
                    catch (Exception e) {
                        DialogoSimple.mostrarTexto(e.getMessage(), v.getContext());
                    }
                }
            });

            Componentes.setOnClickListener(comppar.ibtLlamada, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    try {
                        // cargaListaContactos declares InterruptedException because reading the
                        // Parte's phone list can throw it; the message is shown instead of opening
                        // the contacts screen.
                        cargaListaContactos(p, v.getContext());
                    } catch (InterruptedException e) {
                        DialogoSimple.mostrarTexto(e.getMessage(), v.getContext());
                    }
                }
            });

            Componentes.setOnClickListener(comppar.ibtcompartir, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Parte p = (Parte) v.getTag();
                    compartirParte(p, v.getContext());
                }
            });
        }
    }

    /**
     * Shares the Parte in the background with the shared progress bar. onPostExecute has no branch
     * for TIPO_ENVIO_COMPARTIR, so neither success nor failure shows a message; only the bar is
     * hidden.
     */
    private void compartirParte(Parte p, Context c) {
        TareaSegundoPlano tarea = new TareaSegundoPlano();
        tarea._ctxt = c;
        tarea._p = p;
        tarea._tipo_tarea = TIPO_ENVIO_COMPARTIR;
        tarea._pb = _pb;
        tarea.execute();
    }

    @Override
    protected void rellenaDatos(ComponentesAdapter c, Parte registro) {
        if (registro != null) {
            // Nothing is filled when the record is null, so the row keeps whatever its views last
            // showed.
            ComponentesAdapterParte comppar = (ComponentesAdapterParte)c;
            if (comppar != null) {
                // Each refill of any row hides the shared progress bar.
                cambiarVisibilidadProgressBar(_pb, false);

                // Ponemos el scroll a 0 cada vez que se ejecute este método
                // ya que, si no, el scroll se mantiene en la posición anterior
                // para la nueva fila
                if (comppar.svBotonera != null) {
                    comppar.svBotonera.scrollTo(0, 0);
                }

                if (comppar.btvisualizar != null) {
                    // State 0 shows the plain caption on the view button; every other state shows
                    // the caption from the string named for the resolved case.
                    if (registro.getEstado() == 0) {
                        comppar.btvisualizar.setText(R.string.fila_listviewparte_btvisu);
                    }
                    else {
                        comppar.btvisualizar.setText(R.string.fila_listviewparte_btvisu_resuelto);
                    }
                }

                // Fields that the current layout does not bind are null here; generarVista decides
                // which ones exist per format.
                Componentes.setTexto(comppar.tvcompanyia, registro.getCompaniaShow());
                Componentes.setTexto(comppar.tvcp, registro.getCodigoPostal());
                Componentes.setTexto(comppar.tvdir, registro.getDireccion());
                Componentes.setTexto(comppar.tvfeccita, Fecha.getFechaStr(registro.getFechaCita()));
                Componentes.setTexto(comppar.tvgremio, registro.getNombreGremio());
                Componentes.setTexto(comppar.tvnaviso, registro.getNumAvisoShow());
                Componentes.setTexto(comppar.tvnsiniestro, registro.getNumSiniestroShow());
                Componentes.setTexto(comppar.tvpoblacion, registro.getPoblacion());
                Componentes.setTexto(comppar.tvpoliza, registro.getPolizaShow());
                Componentes.setTexto(comppar.tvprovincia, registro.getProvincia());
                // The formatted phone list can throw InterruptedException; the field is then left
                // blank rather than showing partial data.
                try {
                    Componentes.setTexto(comppar.tvtelefonos, registro.getTelefonosFormateados());
                }
                catch (InterruptedException e) {
                    Componentes.setTexto(comppar.tvtelefonos, "");
                }
                try {
                    // getInfo throws if the ServicioWeb lookup fails or a Parte call throws, and
                    // the literal "ERROR" is shown instead of the status lines.
                    Componentes.setTexto(comppar.tvinfo, getInfo(registro, comppar.ctxt));
                }
                catch (Exception e) {
                    Componentes.setTexto(comppar.tvinfo, "ERROR");
                }
                Componentes.setTexto(comppar.tvproveedorservicio, registro.getNombreProveedor());
                Componentes.setTexto(comppar.tvtramitador, registro.getNombreTramitador());

                // These defaults apply only until the ServicioWeb flags are read. Most of them are
                // replaced inside the try, or again by the catch block.
                boolean muestra_foto_ini = false;
                boolean mostrar_boton_cita = true;
                boolean mostrar_descripcion = false;
                boolean mostrar_enviar_msj = false;
                boolean mostrar_agenda = false;
                boolean mostrar_dibujo = false;
                boolean mostrar_firmar = false;
                boolean mostrar_enviar_por_mail = false;
                boolean mostrar_hacer_checkin = false;
                boolean mostrar_botonera_enviar_hito = false;

                try {
                    // Each ServicioWeb flag is read by index. Several are inverted, so an active
                    // flag hides the element. Check-in is hidden only when flag 35 is active and
                    // 34 is not: (35 on, 34 off) hides it, while (35 on, 34 on) or 35 off shows
                    // it.
                    ServicioWeb s = ServicioWeb.get(registro.getIdServicioWeb());
                    muestra_foto_ini = s.ParametroActivo(0);
                    mostrar_boton_cita = !s.ParametroActivo(3);
                    mostrar_descripcion = s.ParametroActivo(18);
                    mostrar_enviar_msj = !s.ParametroActivo(23);
                    // The contacts button is also hidden for records in state 5, whatever flag 27
                    // says.
                    mostrar_agenda = !s.ParametroActivo(27) && registro.getEstado() != 5;
                    mostrar_dibujo = !s.ParametroActivo(28);
                    mostrar_firmar = !s.ParametroActivo(29);
                    mostrar_enviar_por_mail = !s.ParametroActivo(25);
                    mostrar_hacer_checkin = !(s.ParametroActivo(35) && (!s.ParametroActivo(34)));
                    mostrar_botonera_enviar_hito = s.ParametroActivo(42);
                }
                catch (Exception e) {
                    muestra_foto_ini = false;
                    mostrar_agenda = false;
                    mostrar_descripcion = false;
                    mostrar_dibujo = false;
                    mostrar_enviar_msj = false;
                    mostrar_enviar_por_mail = false;
                    mostrar_firmar = false;
                    mostrar_hacer_checkin = false;
                    mostrar_boton_cita = true;
                }

                boolean bloquear_visualizar = false;
                boolean tiene_foto = false;
                boolean tiene_firma = false;

                // If TieneFotografias throws, both values stay false. If only TieneFirma throws,
                // tiene_foto has already been set but is reset to false by the catch.
                try {
                    tiene_foto = registro.TieneFotografias();
                    tiene_firma = registro.TieneFirma();
                } catch (Exception e) {
                    tiene_foto = false;
                }

                // Si se exige foto inicial y el parte no tiene fotos
                // hay que desactivar el botón Visualizar
                if (muestra_foto_ini) {
                    // Example: with flag 0 active and no photos, bloquear_visualizar becomes true
                    // and the view button is disabled until a photo exists.
                    if (!tiene_foto) {
                        bloquear_visualizar = true;
                    }
                }

                Componentes.setEnabled(comppar.btvisualizar, !bloquear_visualizar);

                boolean activar_lista_dibus;
                boolean activar_lista_fotos;
                // States 0, 1, 2 and 4 enable the drawing and photo lists; any other state, such
                // as 3 or 5, disables them. A guided Parte in state 0 may override this further
                // down.
                if ((registro.getEstado() == 0) || (registro.getEstado() == 4)) {
                    activar_lista_dibus = true;
                    activar_lista_fotos = true;
                }
                else if (registro.getEstado() == 1) {
                    activar_lista_dibus = true;
                    activar_lista_fotos = true;
                }
                else if (registro.getEstado() == 2) {
                    activar_lista_dibus = true;
                    activar_lista_fotos = true;
                }
                else {
                    activar_lista_dibus = false;
                    activar_lista_fotos = false;
                }

                Componentes.setEnabled(comppar.ibtlistadibus, activar_lista_dibus);
                Componentes.setEnabled(comppar.ibtlistafotos, activar_lista_fotos);

                boolean activar_boton_noatender;
                // Only state 0 allows 'not attend'; the guided-Parte branch below can still
                // disable it.
                if (registro.getEstado() == 0) {
                    activar_boton_noatender = true;
                }
                else {
                    activar_boton_noatender = false;
                }
                Componentes.setEnabled(comppar.btnoatender, activar_boton_noatender);

                if (mostrar_boton_cita) {
                    // The appointment button is enabled only when the service allows it, the
                    // resolution type is 0 and the state is 0. Every other combination disables
                    // it.
                    if ((registro.getTipoResolucion() == 0) && (registro.getEstado() == 0)) {
                        Componentes.setEnabled(comppar.btcita, true);
                    }
                    else {
                        Componentes.setEnabled(comppar.btcita, false);
                    }
                }
                else {
                    Componentes.setEnabled(comppar.btcita, false);
                }

                // The check-in button's enabled state is set twice. The later call, based on
                // whether check-in was already done, overrides this one, so only
                // seHaRealizadoCheckIn decides the final state.
                Componentes.setEnabled(comppar.ibtrealizacheckin, registro.esPosibleRealizarCheckIn());
                Componentes.setEnabled(comppar.ibtasignaroperario, registro.sePermiteAsignarOperario());

                boolean activar_boton_hacercheckin = registro.seHaRealizadoCheckIn() ? false : true;
                Componentes.setEnabled(comppar.ibtrealizacheckin, activar_boton_hacercheckin);

                boolean es_parte_guiado = registro.getTieneParteGuiado();
                boolean activar_boton_firmar = true;

                // An unfinished guided Parte (state 0) locks the drawing, photo, email, 'not
                // attend' and signature actions. The else branch restores the list buttons from
                // the state check above, enables email, and allows 'not attend' only in state 0.
                if (es_parte_guiado && (registro.getEstado() == 0)) {
                    Componentes.setEnabled(comppar.ibtlistadibus, false);
                    Componentes.setEnabled(comppar.ibtlistafotos, false);
                    activar_boton_firmar = false;

                    Componentes.setEnabled(comppar.ibtmail, false);
                    Componentes.setEnabled(comppar.btnoatender, false);
                }
                else {
                    Componentes.setEnabled(comppar.ibtlistadibus, activar_lista_dibus);
                    Componentes.setEnabled(comppar.ibtlistafotos, activar_lista_fotos);

                    Componentes.setEnabled(comppar.ibtmail, true);
                    Componentes.setEnabled(comppar.btnoatender, registro.getEstado() == 0 ? true : false);
                }

                if (activar_boton_firmar) {
                    // Signing is possible only in state 4 with flag 29 off, no existing signature
                    // and a resolution type other than 0. Example: state 4, no signature, type 2
                    // enables it; the same record with type 0 or an existing signature disables
                    // it.
                    if ((registro.getEstado() == 4) && (mostrar_firmar)) {
                        activar_boton_firmar = tiene_firma ? false : (registro.getTipoResolucion() == 0) ? false : true;
                    }
                    else {
                        activar_boton_firmar = false;
                    }
                }

                Componentes.setEnabled(comppar.ibtfirma, activar_boton_firmar);

                // onPostExecute disables a milestone button after a successful send. Re-enabling
                // all four here stops that disabled state from staying on this row when it is
                // refilled; visibility below decides which ones appear.
                Componentes.setEnabled(comppar.bthitointentoprimercontacto, true);
                Componentes.setEnabled(comppar.bthitoprimercontacto, true);
                Componentes.setEnabled(comppar.bthitoinicioreparacion, true);
                Componentes.setEnabled(comppar.bthitofinreparacion, true);
                if (mostrar_botonera_enviar_hito) {
                    // The milestone strip appears only when flag 42 is active, not all milestones
                    // have been sent and the company protocol is 4. Each button then gets state 1
                    // while its milestone is unsent and state 0 once it has been sent.
                    if (!registro.getEnviadoTodosLosHitos() && registro.getProtocoloCompanyia() == 4) {
                        if (!registro.getEnviadoHitoIntentoPrimerContacto()) {
                            Componentes.cambiarVisibilidadDeUnView(comppar.bthitointentoprimercontacto, 1);
                        }
                        else {
                            Componentes.cambiarVisibilidadDeUnView(comppar.bthitointentoprimercontacto, 0);
                        }

                        if (!registro.getEnviadoHitoPrimerContacto()) {
                            Componentes.cambiarVisibilidadDeUnView(comppar.bthitoprimercontacto, 1);
                        }
                        else {
                            Componentes.cambiarVisibilidadDeUnView(comppar.bthitoprimercontacto, 0);
                        }

                        if (!registro.getEnviadoHitoInicioReparacion()) {
                            Componentes.cambiarVisibilidadDeUnView(comppar.bthitoinicioreparacion, 1);
                        }
                        else {
                            Componentes.cambiarVisibilidadDeUnView(comppar.bthitoinicioreparacion, 0);
                        }

                        if (!registro.getEnviadoHitoFinReparacion()) {
                            Componentes.cambiarVisibilidadDeUnView(comppar.bthitofinreparacion, 1);
                        }
                        else {
                            Componentes.cambiarVisibilidadDeUnView(comppar.bthitofinreparacion, 0);
                        }
                    }
                    else {
                        Componentes.cambiarVisibilidadDeUnView(comppar.bthitofinreparacion, 0);
                        Componentes.cambiarVisibilidadDeUnView(comppar.bthitoinicioreparacion, 0);
                        Componentes.cambiarVisibilidadDeUnView(comppar.bthitointentoprimercontacto, 0);
                        Componentes.cambiarVisibilidadDeUnView(comppar.bthitoprimercontacto, 0);
                    }
                }
                else {
                    Componentes.cambiarVisibilidadDeUnView(comppar.bthitofinreparacion, 0);
                    Componentes.cambiarVisibilidadDeUnView(comppar.bthitoinicioreparacion, 0);
                    Componentes.cambiarVisibilidadDeUnView(comppar.bthitointentoprimercontacto, 0);
                    Componentes.cambiarVisibilidadDeUnView(comppar.bthitoprimercontacto, 0);
                }

                // Every action view is tagged with the current record. The listeners from
                // generaEventos take their Parte from these tags, so a view left untagged would
                // pass null to its action.
                Componentes.setTag(comppar.ibtrealizacheckin, registro);
                Componentes.setTag(comppar.ibtmail, registro);
                Componentes.setTag(comppar.ibtenviomsj, registro);
                Componentes.setTag(comppar.ibtfirma, registro);
                Componentes.setTag(comppar.ibtLlamada, registro);
                Componentes.setTag(comppar.ibtasignaroperario, registro);
                Componentes.setTag(comppar.ibtlistadibus, registro);
                Componentes.setTag(comppar.ibtlistafotos, registro);
                Componentes.setTag(comppar.ibtlistamsj, registro);
                Componentes.setTag(comppar.ibtcompartir, registro);
                Componentes.setTag(comppar.bthitofinreparacion, registro);
                Componentes.setTag(comppar.bthitoinicioreparacion, registro);
                Componentes.setTag(comppar.bthitointentoprimercontacto, registro);
                Componentes.setTag(comppar.bthitoprimercontacto, registro);
                Componentes.setTag(comppar.btvisualizar, registro);
                Componentes.setTag(comppar.btcita, registro);
                Componentes.setTag(comppar.btnoatender, registro);

                // FORMATO_2 shows the one-line summary and puts the address into tvnom, although
                // that layout does not bind tvnom. The other formats clear the summary and show
                // the name.
                if (comppar.formato == FORMATO_2) {
                    Componentes.setTexto(comppar.tvinfo1linea, getInfo1Linea(registro));
                    Componentes.setTexto(comppar.tvnom, registro.getDireccion());
                }
                else {
                    Componentes.setTexto(comppar.tvinfo1linea, "");
                    Componentes.setTexto(comppar.tvnom, registro.getNombre());
                }

                // The 'new' label gets state 0 once the record has been viewed and state 1 before
                // that; the message icon follows the unread-notices flag the same way.
                if (registro.getVisualizado()) {
                    Componentes.cambiarVisibilidadDeUnView(comppar.tvlabelnuevo, 0);
                }
                else {
                    Componentes.cambiarVisibilidadDeUnView(comppar.tvlabelnuevo, 1);
                }

                if (registro.getTieneAvisosPendientesDeLeer()) {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ivnuevomensaje, 1);
                }
                else {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ivnuevomensaje, 0);
                }

                // The alarm icon always gets state 0 here, whatever the record's alarm state;
                // alarms are reported as text in getInfo instead.
                Componentes.cambiarVisibilidadDeUnView(comppar.ivalarma, 0);

                if (mostrar_agenda) {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtLlamada, 1);
                }
                else {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtLlamada, 0);
                }

                if (mostrar_dibujo) {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtlistadibus, 1);
                }
                else {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtlistadibus, 0);
                }

                if (mostrar_enviar_por_mail) {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtmail, 1);
                }
                else {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtmail, 0);
                }

                // The description is formatted only when flag 18 is active. When it is off, the
                // text is cleared and state 2 is used, unlike the 0 used for the other hidden
                // controls.
                if (mostrar_descripcion) {
                    Componentes.formateaTextView(registro.getDescripcion(), comppar.tvdescripcion);
                    Componentes.cambiarVisibilidadDeUnView(comppar.tvdescripcion, 1);
                }
                else {
                    Componentes.setTexto(comppar.tvdescripcion, "");
                    Componentes.cambiarVisibilidadDeUnView(comppar.tvdescripcion, 2);
                }

                boolean mostrar_fecha_fin = registro.getMostrarFechaCitaFin();

                // With an end date, both end-date views get state 1 and the start label switches
                // to the 'start' string; otherwise they get state 0, the end text is cleared and
                // the plain appointment label is used.
                if (mostrar_fecha_fin) {
                    Componentes.cambiarVisibilidadDeUnView(comppar.tvlabelcitafin, 1);
                    Componentes.cambiarVisibilidadDeUnView(comppar.tvfeccitafin, 1);
                    Componentes.setTexto(comppar.tvlabelcitaini, R.string.fila_listviewparte_cit_ini);
                    Componentes.setTexto(comppar.tvfeccitafin, Fecha.getFechaStr(registro.getFechaCitaFin()));
                }
                else {
                    Componentes.cambiarVisibilidadDeUnView(comppar.tvlabelcitafin, 0);
                    Componentes.cambiarVisibilidadDeUnView(comppar.tvfeccitafin, 0);
                    Componentes.setTexto(comppar.tvlabelcitaini, R.string.fila_listviewparte_cit);
                    Componentes.setTexto(comppar.tvfeccitafin, "");
                }

                if (mostrar_hacer_checkin) {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtrealizacheckin, 1);
                }
                else {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtrealizacheckin, 0);
                }

                if (mostrar_enviar_msj) {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtenviomsj, 1);
                }
                else {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtenviomsj, 0);
                }

                // activar_boton_firmar can only be true when mostrar_firmar is true, so in
                // practice this visibility depends on mostrar_firmar alone, while enabling depends
                // on the conditions above.
                if (mostrar_firmar || activar_boton_firmar) {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtfirma, 1);
                }
                else {
                    Componentes.cambiarVisibilidadDeUnView(comppar.ibtfirma, 0);
                }
            }
        }
    }

    @Override
    protected ComponentesAdapter generaComponentesAdapter(Parte elemento) {
        // Creates a new holder with the alternating row backgrounds and the current global format;
        // generarVista later resets the holder and sets the format again before binding.
        ComponentesAdapterParte comppar = new ComponentesAdapterParte();

        comppar.draw_fondo_impar     = R.drawable.fondo_fila_impar;
        comppar.draw_fondo_par       = R.drawable.fondo_fila_par;

        comppar.formato = this.getFormatoGlobal();

        return comppar;
    }

    /**
     * Inicia la ventana con la lista de contactos del parte
     * @param p Objeto {@link Parte} del que se obtienen los teléfonos de contacto
     * @param ctxt Contexto en el que se ejecuta la click-acción
     * @throws InterruptedException
     *      Lanzada al obtener los teléfonos del parte
     */
    public static void cargaListaContactos(Parte p, Context ctxt) throws InterruptedException {
        // Builds the contact list in order. First come the Parte's phones of type 0, each under
        // the Parte's name. Then come up to three non-blank phones for each perjudicado. A null
        // Parte still opens the screen with an empty list.
        ArrayList<Contacto> l_contactos = new ArrayList<Contacto>();

        if (p != null) {
            ArrayList<Telefono> l_telefonos = p.getTelefonos();
            if (l_telefonos != null) {
                for (Telefono item : l_telefonos) {
                    if (item.getTipo() == 0) {
                        l_contactos.add(new Contacto(p.getNombre(), item.getNumero()));
                    }
                }
            }

            ArrayList<Perjudicado> l_perjudicados = p.getPerjudicados();
            if (l_perjudicados != null) {
                int contador = 0;
                for (Perjudicado item : l_perjudicados) {
                    // The counter advances for every perjudicado, even one without phones, so a
                    // blank-named second entry is labelled "Perjudicado 2".
                    contador++;

                    String nom = item.getNombre();
                    if (Cadenas.EsNullOVacia(nom)) {
                        nom = "Perjudicado " + String.valueOf(contador);
                    }
                    if (!Cadenas.EsNullOVacia(item.getTelefono1())) {
                        l_contactos.add(new Contacto(nom, item.getTelefono1()));
                    }
                    if (!Cadenas.EsNullOVacia(item.getTelefono2())) {
                        l_contactos.add(new Contacto(nom, item.getTelefono2()));
                    }
                    if (!Cadenas.EsNullOVacia(item.getTelefono3())) {
                        l_contactos.add(new Contacto(nom, item.getTelefono3()));
                    }
                }
            }
        }

        // The list is passed to uiContactos through the static ColeccionDeParametros rather than
        // the Intent, so it must be set before startActivity.
        ColeccionDeParametros.set(new Parametro(uiContactos.PARAM_ARRAY_CONTACTO, l_contactos));
        Intent i = new Intent(ctxt, uiContactos.class);
        ctxt.startActivity(i);
    }

    private static void cargaFirma(Parte paux, Context c) throws Exception {
        // The signature screen reads the Parte from Sistema; the "tipoimgstr" extra "2" is the
        // value this adapter passes for a signature, and exceptions propagate to the click
        // handler.
        Sistema.setParteActual(paux);
        Intent i = new Intent(c, uiDibujo.class);
        i.putExtra("tipoimgstr", String.valueOf(2));
        c.startActivity(i);
    }

    private static void cargaMensajes(Parte p, Context c) {
        // Clears the static parameter collection first so uiMensajes finds only this Parte; any
        // exception is swallowed, and the screen is then simply not opened.
        ColeccionDeParametros.limpiar();
        try {
            ColeccionDeParametros.set(new Parametro(uiMensajes.PARAM_PARTE, p));
            Intent i = new Intent(c, uiMensajes.class);
            c.startActivity(i);
        }
        catch (Exception e) {
        }
    }

    /**
     * One task object serves each send; its fields are set by the static helpers before execute().
     * _error carries the exception message from the background thread to onPostExecute, and _bt is
     * the milestone button to disable on success.
     */
    static class TareaSegundoPlano extends AsyncTask<Void, Integer, Boolean> {
        Context _ctxt;
        Parte _p;
        String _msj;
        ProgressBar _pb;
        int _tipo_tarea;
        String _error;
        int _tipo_hito;
        Button _bt;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Cleared at the start so a message left over from an earlier run of the same object
            // is not reported again.
            _error = null;

            // Branches on _tipo_tarea. Info and email return the Parte's own boolean result, while
            // share and milestone count any run without an exception as success. An unknown type
            // returns false without setting _error.
            if (_tipo_tarea == TIPO_ENVIO_INFO) {
                boolean resultado;
                try {
                    resultado = _p.enviarInfo(_msj);
                }
                catch (Exception e) {
                    _error = e.getMessage();
                    resultado = false;
                }

                return resultado;
            }
            else if (_tipo_tarea == TIPO_ENVIO_EMIAL) {
                boolean resultado;
                try {
                    resultado = _p.enviarPorEmail(_ctxt);
                }
                catch (Exception e) {
                    _error = e.getMessage();
                    resultado = false;
                }

                return resultado;
            }
            else if (_tipo_tarea == TIPO_ENVIO_COMPARTIR) {
                boolean resultado;
                try {
                    _p.compartir(_ctxt);
                    resultado = true;
                }
                catch (Exception e) {
                    _error = e.getMessage();
                    resultado = false;
                }

                return resultado;
            }
            else if (_tipo_tarea == TIPO_ENVIO_HITO) {
                boolean resultado;
                try {
                    _p.enviarHito(_tipo_hito);
                    resultado = true;
                }
                catch (Exception e) {
                    _error = e.getMessage();
                    resultado = false;
                }

                return resultado;
            }
            else {
                return false;
            }
        }

        /**
         * Se ejecuta antes de comenzar el doInBackground
         */
        @Override
        protected void onPreExecute() {
            // Shows the progress bar before the background work starts.
            cambiarVisibilidadProgressBar(_pb, true);
        }

        /**
         * Se ejecuta al terminar el doInBackground()
         * @param result
         *      Resultado del doInBackground()
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Info failures show the exception message if there is one, or else a generic 'not
            // sent' text; email failures follow the same rule with their own fallback string.
            if (_tipo_tarea == TIPO_ENVIO_INFO) {
                if (result) {
                    DialogoSimple.mostrarTexto(R.string.msg_info_enviada, _ctxt);
                }
                else {
                    if (!Cadenas.EsNullOVacia(_error)) {
                        DialogoSimple.mostrarTexto(_error, _ctxt);
                    }
                    else {
                        DialogoSimple.mostrarTexto(R.string.msg_info_no_enviada, _ctxt);
                    }
                }
            }
            else if (_tipo_tarea == TIPO_ENVIO_EMIAL) {
                if (result) {
                    DialogoSimple.mostrarTexto(R.string.msg_email_parte_enviado_ok, _ctxt);
                }
                else {
                    DialogoSimple.mostrarTexto(!Cadenas.EsNullOVacia(_error) ? _error : _ctxt.getString(R.string.mail_no_enviado), _ctxt);
                }
            }
            else if (_tipo_tarea == TIPO_ENVIO_HITO) {
                // On success the milestone button is disabled so the same milestone is not sent
                // again from this row until rellenaDatos re-enables it. On failure the stored
                // error message is shown.
                if (result) {
                    DialogoSimple.mostrarTexto(R.string.form_parte_hito_enviado_ok, _ctxt);
                    if (_bt != null) {
                        _bt.setEnabled(false);
                    }
                }
                else {
                    DialogoSimple.mostrarTexto(_error, _ctxt);
                }
            }

            // Drops the button reference and hides the progress bar for every task type, including
            // share, which has no message branch above.
            _bt = null;
            cambiarVisibilidadProgressBar(_pb, false);
        }

        /**
         * Se ejecuta si se cancela el doInBackground
         */
        @Override
        protected void onCancelled() {
        }

        /**
         * Se ejecuta al llamar a publishProgress
         * @param values
         *      Parametros con el progreso de la tarea
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    private static void cargaParte(Parte paux, int formato, Context c) {
        // The screens opened below read the Parte from Sistema; if storing it fails, only a toast
        // is shown and the screen is still opened.
        try {
            Sistema.setParteActual(paux);
            Sistema.getParametrosActuales().clear();
            Sistema.getParametrosActuales().add(new ak.pgasiniestros.core.Parametro("parte", paux));
        } catch (Exception e) {
            Toast.makeText(c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        Intent i;
        boolean cargar_parte_guiado;
        // The guided screen is chosen only for a guided Parte in state 0. Any exception while
        // checking falls back to the normal Parte screen.
        try {
            cargar_parte_guiado = (paux.getTieneParteGuiado());
            if (cargar_parte_guiado && (paux.getEstado() == 0)) {
                cargar_parte_guiado = true;
            }
            else {
                cargar_parte_guiado = false;
            }
        }
        catch (Exception e) {
            cargar_parte_guiado = false;
        }

        if (cargar_parte_guiado) {
            // From the reduced FORMATO_1 row, the guided screen opens only after the user
            // confirms; choosing 'no' does nothing. Other formats open it directly.
            if (formato == FORMATO_1) {
                DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(c, uiParteGuiado.class);
                        c.startActivity(i);
                    }
                };

                DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };

                uiUtils.MuestraDialogoSiNo(c, c.getString(R.string.fila_listviewparte_parteguiado_reduc), clicksi, clickno);
            }
            else {
                i = new Intent(c, uiParteGuiado.class);
                c.startActivity(i);
            }
        }
        else {
            i = new Intent(c, uiParte.class);
            c.startActivity(i);
        }
    }

    /**
     * Keys for values passed through ColeccionDeParametros between a dialog and its confirmation
     * callback.
     */
    private static final String PARAM_PARTE = "PARAM_PARTE";
    private static final String PARAM_BOTON_CHECKIN = "PARAM_BOTON_CHECKIN";
    private static final String PARAM_TEXTVIEW_INFO = "PARAM_TEXTVIEW_INFO";

    /**
     * Selects the branch run by TareaSegundoPlano in both doInBackground and onPostExecute.
     */
    private static final int TIPO_ENVIO_INFO = 0;
    private static final int TIPO_ENVIO_EMIAL = 1;
    private static final int TIPO_ENVIO_COMPARTIR = 2;
    private static final int TIPO_ENVIO_HITO = 3;
    private static final String PARAM_BOTON_HITO = "PARAM_BOTON_HITO";
    private static final String PARAM_TIPO_HITO = "PARAM_TIPO_HITO";

    /**
     * FORMATO_SIN is not accepted by setFormatoGlobal and is turned into FORMATO_0 there.
     */
    public static final int FORMATO_SIN = -1;
    public static final int FORMATO_0   = 0;
    public static final int FORMATO_1   = 1;
    public static final int FORMATO_2   = 2;
    public static final int FORMATO_3   = 3;

    /**
     * Always one of FORMATO_0..FORMATO_3 after setFormatoGlobal.
     */
    private int _formato_global;
    /**
     * Optional progress bar shared by every task started from this adapter; it may be null.
     */
    private ProgressBar _pb;

    /**
     * Opens a Parte according to its lock state. State 1 asks whether to lock it: 'yes' marks it
     * as the Parte in progress and then opens it, 'no' opens it without marking. State 2 shows a
     * notice and opens it on accept. Any other state opens it directly.
     */
    private static void iniciarParte(final Parte p, final int formato, final Context c) throws Exception {
        // The three callbacks receive the Parte as the dialog's object and swallow any exception,
        // so a failure to mark or open leaves the user where they were without a message.
        AkOnClickListener clickno = new AkOnClickListener() {
            @Override
            public void onButtonClick(int codigo, Object objeto, ColeccionDeParametros parametros, Context ctxt) {
                if (objeto != null) {
                    Parte p = (Parte) objeto;
                    try {
                        cargaParte(p, formato, ctxt);
                    } catch (Exception e) {
                    }
                }
            }
        };

        AkOnClickListener clicksi = new AkOnClickListener() {
            @Override
            public void onButtonClick(int codigo, Object objeto, ColeccionDeParametros parametros, Context ctxt) {
                if (objeto != null) {
                    Parte p = (Parte) objeto;
                    try {
                        p.marcaComoParteEnCurso();
                        cargaParte(p, formato, ctxt);
                    } catch (Exception e) {
                    }
                }
            }
        };

        AkOnClickListener clickaceptar = new AkOnClickListener() {

            @Override
            public void onButtonClick(int codigo, Object objeto, ColeccionDeParametros parametros, Context ctxt) {
                if (objeto != null) {
                    Parte p = (Parte) objeto;
                    try {
                        cargaParte(p, formato, ctxt);
                    } catch (Exception e) {
                    }
                }
            }
        };

        // getEstadoBloqueo is called on p without a null check, so a null Parte ends in an
        // exception that the click handlers show in a dialog.
        int estado_blq = p.getEstadoBloqueo();
        if (estado_blq == 1) {
            String txt = c.getString(R.string.form_parte_bloquear);
            DialogoSiNo diag_bloquear = new DialogoSiNo(c, txt, clicksi, clickno, p);
            diag_bloquear.show();
        }
        else if (estado_blq == 2) {
            String txt = c.getString(R.string.form_parte_no_bloqueado);
            DialogoSimple diag_simple = new DialogoSimple(c, txt, clickaceptar, p);
            diag_simple.show();
        }
        else {
            cargaParte(p, formato, c);
        }
    }

    private void asignarOperario(Parte p) {
        uiAsignarOperario diag_asig = new uiAsignarOperario(getContext(), p);
        diag_asig.show();
    }

    /**
     * Confirms check-in and, on 'yes', marks the Parte's start time and then refreshes the row
     * directly. The button's enabled state is recalculated and the info text is rebuilt with
     * getInfo. Errors are shown in a dialog. A null Parte does nothing.
     */
    private static void realizarCheckIn(final Parte p, final ImageButton btcheckin, final TextView info, final Context c) {
        if (p != null) {
            AkOnClickListener click_si = new AkOnClickListener() {
                @Override
                public void onButtonClick(int codigo, Object objeto, ColeccionDeParametros parametros, Context ctxt) {
                    if (objeto != null) {
                        Parte p = (Parte) objeto;
                        try {
                            p.marcarHoraInicio();

                            // The button and text view come back from the parameter collection, so
                            // the callback updates the exact views of the row that started the
                            // check-in.
                            Parametro param = parametros.getParametro(PARAM_BOTON_CHECKIN);
                            if (param != null) {
                                ImageButton btcheckin = (ImageButton) param.getObjeto();
                                btcheckin.setEnabled((p.seHaRealizadoCheckIn() ? false : true));
                            }

                            param = parametros.getParametro(PARAM_TEXTVIEW_INFO);
                            if (param != null) {
                                TextView tvinfo = (TextView) param.getObjeto();
                                tvinfo.setText(getInfo(p, tvinfo.getContext()));
                            }
                        } catch (Exception e) {
                            DialogoSimple.mostrarTexto(e.getMessage(), ctxt);
                        }
                    }
                }
            };

            ColeccionDeParametros col = new ColeccionDeParametros();
            col.setParametro(new Parametro(PARAM_PARTE, p));
            col.setParametro(new Parametro(PARAM_BOTON_CHECKIN, btcheckin));
            col.setParametro(new Parametro(PARAM_TEXTVIEW_INFO, info));

            DialogoSiNo diag_sino = new DialogoSiNo(c, c.getString(R.string.fila_listviewparte_hacer_checkin), click_si, null, p, col);
            diag_sino.show();
        }
    }

    private static void realizarClicSobreNoAtender(final Parte p, final Context c) {
        // Prompts for a reason. Accepting stores the text as the resolution, sets resolution type
        // 3, saves with Modificar and reloads the open Parte list window, if there is one, so the
        // row shows its new state.
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_inserta_texto, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setView(layout);

        final AlertDialog alertDialog = builder.create();

        DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The EditText is looked up in the dialog at click time because it belongs to the
                // inflated dialog_inserta_texto layout.
                EditText e = (EditText) alertDialog.findViewById(R.id.et1);
                String razon = e.getText().toString();
                p.setResolucion(razon);
                p.setTipoResolucion(3);
                try {
                    p.Modificar();
                    if (Sistema.getVentanaListadoPartes() != null) {
                        Sistema.getVentanaListadoPartes().CargaLista(false);
                    }
                } catch (Exception ex) {
                    Toast.makeText(c, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

        DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        alertDialog.setTitle(R.string.form_parte_dialogotexto_noatend);
        alertDialog.setButton(c.getString(R.string.dialogo_texto_aceptar), clicksi);
        alertDialog.setButton2(c.getString(R.string.dialogo_texto_cancelar), clickno);
        alertDialog.show();
    }

    /**
     * Starts the milestone send in the background; the button is passed on so onPostExecute can
     * disable it once the send succeeds.
     */
    private static void enviarHito(final Parte p, final int tipo, final Button boton, final ProgressBar pb, final Context c) {
        TareaSegundoPlano tarea = new TareaSegundoPlano();
        tarea._ctxt = c;
        tarea._p = p;
        tarea._tipo_hito = tipo;
        tarea._tipo_tarea = TIPO_ENVIO_HITO;
        tarea._pb = pb;
        tarea._bt = boton;
        tarea.execute();
    }

    private static void enviarEmail(final Parte p, final ProgressBar pb, final Context c) {
        TareaSegundoPlano tarea = new TareaSegundoPlano();
        tarea._ctxt = c;
        tarea._p = p;
        tarea._tipo_tarea = TIPO_ENVIO_EMIAL;
        tarea._pb = pb;
        tarea.execute();
    }

    /**
     * Asks for a message and sends it with the Parte in the background. The Parte travels through
     * the static ColeccionDeParametros rather than the captured argument: it is set just before
     * showing the dialog, and both buttons clear it. If the collection no longer holds it when
     * accept is pressed, nothing is sent.
     */
    private static void enviarInfo(final Parte p, final ProgressBar pb, final Context c) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_inserta_texto, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setView(layout);

        final AlertDialog alertDialog = builder.create();

        DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Parte p = null;
                Parametro param = ColeccionDeParametros.get(PARAM_PARTE);
                if (param != null) {
                    p = (Parte) param.getObjeto();
                    ColeccionDeParametros.limpiar();
                }

                if (p != null) {
                    EditText e = (EditText) alertDialog.findViewById(R.id.et1);
                    String razon = e.getText().toString();

                    TareaSegundoPlano tarea = new TareaSegundoPlano();
                    tarea._pb = pb;
                    tarea._ctxt = c;
                    tarea._msj = razon;
                    tarea._p = p;
                    tarea._tipo_tarea = TIPO_ENVIO_INFO;
                    tarea.execute();
                }
            }
        };

        DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ColeccionDeParametros.limpiar();
            }
        };

        ColeccionDeParametros.limpiar();
        ColeccionDeParametros.set(new Parametro(PARAM_PARTE, p));
        alertDialog.setTitle(R.string.form_parte_dialogotexto_envioinfo);
        alertDialog.setButton(c.getString(R.string.dialogo_texto_aceptar), clicksi);
        alertDialog.setButton2(c.getString(R.string.dialogo_texto_cancelar), clickno);
        alertDialog.show();
    }

    /**
     * Joins the Parte's display fields with " - " into one line, ending with the formatted phones.
     * If the phones throw, the line keeps its trailing " - ". A null Parte gives "".
     */
    private static String getInfo1Linea(Parte p) {
        String txt = "";
        if (p != null) {
            txt += p.getCompaniaShow() + " - ";
            txt += p.getNumSiniestroShow() + " - ";
            txt += p.getPolizaShow() + " - ";
            txt += p.getEmailShow() + " - ";
            txt += p.getDNIShow() + " - ";
            txt += p.getNombreShow() + " - ";
            txt += p.getDireccionShow() + " - ";
            txt += p.getProvinciaShow() + " - ";
            txt += p.getPoblacionShow() + " - ";

            try {
                txt += p.getTelefonosFormateados();
            } catch (Exception e) {

            }
        }

        return txt;
    }

    /**
     * Builds the row's status lines in a fixed order: unassigned, missing initial photo, pending
     * guided form, awaiting confirmation, in progress, operator assignment, assigned by another
     * titular operator, check-in reminder and alarm. The ServicioWeb lookup is outside the try, so
     * its failure propagates to the caller.
     */
    private static String getInfo(Parte p, Context c) throws Exception {
        boolean foto_ini = false;
        boolean parte_guiado = false;
        boolean debe_realizar_checkin = false;
        boolean parte_encurso = false;
        ArrayList<String> array_info = new ArrayList<String>();

        parte_guiado = p.getTieneParteGuiado();

        ServicioWeb s = ServicioWeb.get(p.getIdServicioWeb());

        try {
            foto_ini = s.ParametroActivo(0);
            debe_realizar_checkin = s.ParametroActivo(34);

            // The Parte counts as in progress when the service's reference equals this Parte's ID;
            // if reading it throws, parte_encurso keeps its false value.
            if (s.getRefParteEnCurso() == p.ID) {
                parte_encurso = true;
            }
        }
        catch (Exception e) {
            foto_ini = false;
            debe_realizar_checkin = false;
        }

        if (p.getEstado() == 3) {
            array_info.add(c.getString(R.string.fila_listviewparte_desasignado));
        }

        // Si el servicio web requiere de fotico inicial
        // y el parte aún no tiene fotos
        // hay que realizarla al inicio del proyecto
        if (foto_ini) {
            if (!p.TieneFotografias()) {
                array_info.add(c.getString(R.string.form_listviewparte_requerirfoto));
            }
        }

        if (parte_guiado && (p.getEstado() == 0)) {
            array_info.add(c.getString(R.string.fila_listviewparte_parteguiado));
        }

        if (p.getEstado() == 5) {
            array_info.add(c.getString(R.string.fila_listviewparte_pendiente_confirmacion));
        }

        if (parte_encurso) {
            array_info.add(c.getString(R.string.fila_listviewparte_encurso));
        }

        // An assigned operator gives one line for state 0 and a different 'finished' line for any
        // other state.
        if (p.existeOperarioAsignado()) {
            if (p.getEstado() == 0) {
                array_info.add(c.getString(R.string.fila_listviewparte_parte_asignado));
            }
            else {
                array_info.add(c.getString(R.string.fila_listviewparte_parte_asignado_terminado));
            }
        }

        if (!p.esOpearioTitular()) {
            array_info.add(c.getString(R.string.fila_listviewparte_parte_asignado_por) + p.getNombreOperarioTitular());
        }

        if (p.esPosibleRealizarCheckIn() && debe_realizar_checkin) {
            array_info.add(c.getString(R.string.fila_listviewparte_no_olvidar_checkin));
        }

        // Alarm state 1 and state 3 use different labels, each followed by the next alarm date;
        // other alarm states add nothing.
        if (p.getEstadoAlarma() == 1) {
            array_info.add(c.getString(R.string.fila_listviewparte_aviso) + " " + Fecha.DateToFormatoFecha(p.getFechaSiguienteAlarma()));
        }
        else if (p.getEstadoAlarma() == 3) {
            array_info.add(c.getString(R.string.fila_listviewparte_alarma) + " " + Fecha.DateToFormatoFecha(p.getFechaSiguienteAlarma()));
        }

        String resultado;
        // The collected lines are joined with a newline separator and a "- " marker; with no lines
        // the result is the empty string.
        if (array_info.size() > 0) {
            resultado = Cadenas.getArrayEnString(array_info, "\n", "- ");
        }
        else {
            resultado = "";
        }

        return resultado;
    }

    /**
     * Cambia la visibilidad de un ProgressBar
     * @param visible   true visible; false invisible
     */
    private static void cambiarVisibilidadProgressBar(ProgressBar pb, boolean visible) {
        // A null bar is ignored. When shown, the bar is brought to the front so it is drawn above
        // its siblings.
        if (pb != null) {
            if (visible) {
                Componentes.cambiarVisibilidadDeUnView(pb, 1);
                pb.bringToFront();
            }
            else {
                Componentes.cambiarVisibilidadDeUnView(pb, 0);
            }
        }
    }

    private static void cargaCita(Parte paux, Context c) {
        // If storing the Parte fails, the error is shown both as a toast and as a dialog, but
        // uiCita is still opened.
        try {
            Sistema.setParteActual(paux);
        } catch (Exception e) {
            Toast.makeText(c, e.getMessage(), Toast.LENGTH_LONG).show();
            DialogoSimple.mostrarTexto(e.getMessage(), c);
        }

        Intent i = new Intent(c, uiCita.class);
        c.startActivity(i);
    }

    private static void cargaDibus(Parte paux, Context c) {
        try {
            Sistema.setParteActual(paux);
        } catch (Exception e) {
            Toast.makeText(c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // The list type is passed twice, in uiListaImagen's static parameters and as the "tipo"
        // extra; drawings use 0 and cargaFotos uses 1 in both places.
        uiListaImagen.getParametros().setParametro(new Parametro(uiListaImagen.PARAM_TIPO, 0));
        uiListaImagen.getParametros().setParametro(new Parametro(uiListaImagen.PARAM_PARTE, paux));
        Intent i = new Intent(c, uiListaImagen.class);
        i.putExtra("tipo", 0);
        c.startActivity(i);
    }

    private static void cargaFotos(Parte paux, Context c) {
        try {
            Sistema.setParteActual(paux);
        } catch (Exception e) {
            Toast.makeText(c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        uiListaImagen.getParametros().setParametro(new Parametro(uiListaImagen.PARAM_TIPO, 1));
        uiListaImagen.getParametros().setParametro(new Parametro(uiListaImagen.PARAM_PARTE, paux));
        Intent i = new Intent(c, uiListaImagen.class);
        i.putExtra("tipo", 1);
        c.startActivity(i);
    }

    /**
     * Holds the views of one row and its layout format. Every field stays null unless generarVista
     * finds it in the current layout.
     */
    private static class ComponentesAdapterParte extends ComponentesAdapter {
        public int formato = FORMATO_0;

        public TextView tvnom = null;
        public TextView tvfeccita = null;
        public TextView tvdir = null;
        public TextView tvprovincia = null;
        public TextView tvpoblacion = null;
        public TextView tvcp = null;
        public TextView tvcompanyia = null;
        public TextView tvnaviso = null;
        public TextView tvnsiniestro = null;
        public TextView tvpoliza = null;
        public TextView tvtelefonos = null;
        public TextView tvgremio = null;
        public TextView tvfeccitafin = null;
        public TextView tvinfo1linea = null;
        public TextView tvdescripcion = null;

        public TextView tvinfo = null;
        public TextView tvproveedorservicio = null;
        public TextView tvtramitador = null;
        public TextView tvlabelnuevo = null;
        public TextView tvlabelcitaini = null;
        public TextView tvlabelcitafin = null;


        public Button btcita = null;
        public Button btvisualizar = null;
        public Button btnoatender = null;
        public Button bthitointentoprimercontacto = null;
        public Button bthitoprimercontacto = null;
        public Button bthitoinicioreparacion = null;
        public Button bthitofinreparacion = null;

        public ImageButton ibtlistadibus = null;
        public ImageButton ibtlistafotos = null;
        public ImageButton ibtfirma = null;
        public ImageButton ibtmail = null;
        public ImageButton ibtLlamada = null;
        public ImageButton ibtenviomsj = null;
        public ImageButton ibtlistamsj = null;
        public ImageButton ibtrealizacheckin = null;
        public ImageButton ibtasignaroperario = null;
        public ImageButton ibtcompartir = null;

        public ImageView ivnuevomensaje = null;
        public ImageView ivalarma = null;

        public HorizontalScrollView svBotonera = null;

        /**
         * Called by generarVista before binding, so references from a previous layout do not carry
         * over; formato returns to FORMATO_0 and must be set again afterwards.
         */
        public void inicializar() {
            this.formato = FORMATO_0;

            this.tvnom = null;
            this.tvfeccita = null;
            this.tvdir = null;
            this.tvprovincia = null;
            this.tvpoblacion = null;
            this.tvcp = null;
            this.tvcompanyia = null;
            this.tvnaviso = null;
            this.tvnsiniestro = null;
            this.tvpoliza = null;
            this.tvtelefonos = null;
            this.tvgremio = null;
            this.tvfeccitafin = null;
            this.tvinfo1linea = null;
            this.tvdescripcion = null;

            this.tvinfo = null;
            this.tvproveedorservicio = null;
            this.tvlabelnuevo = null;
            this.tvlabelcitaini = null;
            this.tvlabelcitafin = null;
            this.tvtramitador = null;

            this.btcita = null;
            this.btvisualizar = null;
            this.btnoatender = null;

            this.bthitofinreparacion = null;
            this.bthitoinicioreparacion = null;
            this.bthitointentoprimercontacto = null;
            this.bthitoprimercontacto = null;

            this.ibtlistadibus = null;
            this.ibtlistafotos = null;
            this.ibtfirma = null;
            this.ibtmail = null;
            this.ibtLlamada = null;
            this.ibtenviomsj = null;
            this.ibtlistamsj = null;
            this.ibtrealizacheckin = null;
            this.ibtasignaroperario = null;

            this.ivnuevomensaje = null;
            this.ivalarma = null;

            this.svBotonera = null;
        }
    }
}

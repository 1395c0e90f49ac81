/*
 * Drives the Android screen where one parte (a `Parte` object) is viewed and edited. onResume
 * takes the current parte from `Sistema` and rebuilds the view through CargaParte, which fills the
 * spinners, copies the parte's fields into the widgets and, through `ServicioWeb` parameters,
 * decides what is shown or enabled. Saving runs agregarFotoDoc, then GuardarParte, then
 * GuardarPartesFinal, then Terminar, with an optional document photo, next-appointment dialog and
 * signature step in between; the camera and signature results come back through onActivityResult.
 * Email, info, operario assignment and hito sends are packed into a `Variables` object and run as
 * a base-class background task, then handled in the after-task hook.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.dialogo.DialogoSiNo;
import ak.dialogo.DialogoSimple;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.general.Fichero;
import ak.interfaz.AkOnCerrarIdentity;
import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Baremo;
import ak.pgasiniestros.core.Empresa;
import ak.pgasiniestros.core.Gremio;
import ak.pgasiniestros.core.Imagen;
import ak.pgasiniestros.core.Operario;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.Perjudicado;
import ak.pgasiniestros.core.ResolucionParte;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sistema;
import ak.ui.uiBase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class uiParte extends uiBase {

	/**
	 * Request codes for startActivityForResult. onActivityResult branches on these two values: the
	 * signature screen and the camera capture.
	 */
	private static final int REQUEST_PEDIRFIRMA = 1000;
	private static final int REQUEST_FOTO_DOC = 1001;
	
	/**
	 * Being static, these two fields outlive this activity instance while the camera app is in
	 * front, for as long as the process lives. They record the document type picked in the dialog
	 * and the temporary file URI the camera writes to, and onActivityResult reads both.
	 */
	private static int _tipo_foto_ultima_seleccion;
	private static Uri _uri_img_tmp;
	
	/**
	 * Keys under which the parte, the chosen operario and this activity are stored in the
	 * `ColeccionDeParametros` handed to dialogs. The dialog callbacks look their values up again
	 * by these keys.
	 */
	private static final String PARAM_PARTE = "PARAM_PARTE";
	private static final String PARAM_OPERARIO = "PARAM_OPERARIO";
	private static final String PARAM_UIPARTE = "PARAM_UIPARTE";
	
	/**
	 * Kinds of background task. The value is stored in `Variables._tipo_tarea` by the lanzar*
	 * methods and selects the branch in tareaEnSegundoPlano and in the after-task hook.
	 */
	private static final int TIPOTAREA_ENVIAREMIAL = 0;
	private static final int TIPOTAREA_ENVIARINFO = 1;
	private static final int TIPOTAREA_ASIGNAROPERARIO = 2;
	private static final int TIPOTAREA_ENVIARHITO = 3;
	private static final int TIPOTAREA_ENVIARHITO_TIPO = 4;
	
	private TextView aviso=null;
    private TextView siniestro=null;
    private TextView compania=null; 
    private TextView descripcion=null;
    private TextView titperju=null;
    private TextView perju=null;
    private TextView dir=null;
    private TextView nom=null;
    private TextView prov=null;
    private TextView pob=null;
    private TextView cp=null;       
    private TextView tel=null;    
    private TextView cita=null;
    private TextView info=null;
    private TextView gremio=null;
    private TextView estado=null;
    private TextView tramitador=null;
    private TextView titulo_imgmuestra=null;
    private TextView titulo_horainicio=null;
    private TextView titulo_horafin=null;
    private TextView titulo_resolucion=null;
    private TextView labelCita=null;
    private TextView labelCitaFin=null;
    private TextView citaFin=null;
    private TextView labelBaremos=null;
    private TextView labelTipoBaremos=null;
    private TextView labelGremios=null;
    private TextView labelTipoInmueble=null;
    private TextView labelTituloPendiente=null;
    private TextView labelOperarioAsociado=null;
    private TextView _labelHitosMapfre=null;
    
    private DatePicker fecha_inicio=null;
    private DatePicker fecha_fin=null;
    private TimePicker hora_inicio=null;
    private TimePicker hora_fin=null;
    
    private EditText resolucion=null;
    private EditText pendiente=null;
    private EditText motivo=null;

    
    private ImageButton aceptar=null;
    private ImageButton cancelar=null;
    private ImageButton btfotos=null;
    private ImageButton btdibus=null;
    private ImageButton btDibuMuestraSig=null;
    private ImageButton btDibuMuestraAnt=null;
    private ImageButton btMuestraListaMensajes=null;
    private ImageButton btAsignaOperario=null;
    private Button _btHitoIntentoPrimerContacto=null;
    private Button _btHitoPrimerContacto=null;
    private Button _btHitoInicioReparacion=null;
    private Button _btHitoFinReparacion=null;
    
    private Spinner tipores=null; 
    private Spinner tipoin=null; 
    private Spinner gremios=null;
    private Spinner baremos=null;
    private Spinner tipo=null;
    private Spinner cantidad=null;
    private Spinner unidades=null;
    private Spinner sOperarioAsociado=null;
    private Spinner _s_servicios=null;
    private Spinner _s_empresas=null;
    
    private ImageButton anyadir=null;
    
    private ImageView img_muestra=null;
    
    private ProgressBar _pb_tarea_segundo_plano=null;
    
    private  LinearLayout _llEnvioHitos=null;
    
    /**
     * Adapters kept as fields so they are created once and then cleared and refilled on each
     * reload. The operario adapter is also read by asignarOperario and formatearVista.
     */
    ArrayAdapter gremiosArrayAdapter = null;
    ArrayAdapter tresolucionArrayAdapter = null;
    ArrayAdapter _aa_servicios = null;
    ArrayAdapter<Empresa> _aa_empresas = null;
    ArrayAdapter<Operario> _adapter_operario=null;
    
    ArrayList<Gremio> lgremios;
    
    /**
     * The parte being edited. onResume reloads it from `Sistema.getParteActual()`, and every load,
     * save and task method reads it.
     */
    private Parte p = null;    
    
    /**
     * Flags read from the selected web service by cargarParametros. They control whether start and
     * end pickers are shown and saved, whether the gremio spinner is locked, and whether the hito
     * buttons can appear.
     */
    private boolean _el_operario_inserta_horas;
    private boolean _bloquear_gremio;
    private boolean _mostrar_botonera_envio_hitos;
    
    /**
     * Spinner row layout taken from `Sistema` in cargaSpinners. Every adapter built later uses it,
     * so cargaSpinners must run before the empresa, service, operario and baremo adapters are
     * built.
     */
    private int layout_spinner_por_defecto;
    
    /**
     * Sample images of the parte and the index of the one shown. An index of -1 means none is
     * shown; mostrarImgDeMuestra steps the index around the list with wrap-around.
     */
    ArrayList<Imagen> _limgmuestra;
    private int _pos_img_muestra;
    
    /**
     * Binds every widget by id and wires the listeners; no data is loaded here. The parte is
     * loaded later in onResume, so listeners that read `p` rely on onResume having run first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            Sistema.cambiarATemaEnUso(this);
            setContentView(R.layout.parte);
            aviso = (TextView)findViewById(R.id.tv2);
            siniestro = (TextView)findViewById(R.id.tv4);
            compania = (TextView)findViewById(R.id.tv6);
            descripcion = (TextView)findViewById(R.id.tv14);
            resolucion = (EditText)findViewById(R.id.et1);
        	pendiente = (EditText)findViewById(R.id.et2);
        	aceptar = (ImageButton)findViewById(R.id.ib1);
        	cancelar = (ImageButton)findViewById(R.id.ib2);        	
        	tipores = (Spinner)findViewById(R.id.s1);
        	tipoin = (Spinner)findViewById(R.id.s2);            
        	titperju = (TextView)findViewById(R.id.tv15);
        	perju = (TextView)findViewById(R.id.tv16);
        	gremios = (Spinner)findViewById(R.id.s3);
        	tipo = (Spinner)findViewById(R.id.s4);
        	baremos = (Spinner)findViewById(R.id.s5);
        	anyadir = (ImageButton)findViewById(R.id.ib3);
        	cantidad = (Spinner)findViewById(R.id.s6);
        	unidades = (Spinner)findViewById(R.id.s7);
        	nom = (TextView)findViewById(R.id.tv21);
        	dir = (TextView)findViewById(R.id.tv23);
        	prov = (TextView)findViewById(R.id.tv25);
        	info = (TextView)findViewById(R.id.tv34);
        	pob = (TextView)findViewById(R.id.tv27);
        	cp = (TextView)findViewById(R.id.tv29);            
        	tel = (TextView)findViewById(R.id.tv31);
        	cita = (TextView)findViewById(R.id.tv33);
        	btdibus = (ImageButton)findViewById(R.id.ib4);
        	btfotos = (ImageButton)findViewById(R.id.ib5);
        	gremio = (TextView)findViewById(R.id.tv37);
        	estado = (TextView)findViewById(R.id.tv38);
        	img_muestra = (ImageView)findViewById(R.id.iv1);
        	titulo_imgmuestra = (TextView)findViewById(R.id.tv39);
        	tramitador = (TextView)findViewById(R.id.tv41);
        	titulo_horainicio = (TextView)findViewById(R.id.tv42);
        	titulo_horafin = (TextView)findViewById(R.id.tv43);
        	hora_inicio = (TimePicker)findViewById(R.id.tp1);
        	hora_fin = (TimePicker)findViewById(R.id.tp2);
        	fecha_inicio = (DatePicker)findViewById(R.id.dp1);
        	fecha_fin = (DatePicker)findViewById(R.id.dp2);
        	labelCita = (TextView)findViewById(R.id.tv32);
        	labelCitaFin = (TextView)findViewById(R.id.tv44);
        	citaFin = (TextView)findViewById(R.id.tv45);
        	labelBaremos = (TextView)findViewById(R.id.tv19);
        	labelTipoBaremos = (TextView)findViewById(R.id.tv18);
        	labelGremios = (TextView)findViewById(R.id.tv17);
        	labelTipoInmueble = (TextView)findViewById(R.id.tv9);
        	labelTituloPendiente= (TextView)findViewById(R.id.tv46);
        	titulo_resolucion = (TextView)findViewById(R.id.tv10);
        	btDibuMuestraAnt = (ImageButton)findViewById(R.id.ib6);
        	btDibuMuestraSig = (ImageButton)findViewById(R.id.ib7);
        	btMuestraListaMensajes = (ImageButton)findViewById(R.id.ib8);
        	labelOperarioAsociado = (TextView)findViewById(R.id.tv47);
        	sOperarioAsociado = (Spinner)findViewById(R.id.s8);
        	btAsignaOperario = (ImageButton)findViewById(R.id.ib9);
        	_pb_tarea_segundo_plano = (ProgressBar)findViewById(R.id.pb1);
        	_btHitoIntentoPrimerContacto = (Button)findViewById(R.id.b1);
        	_btHitoPrimerContacto = (Button)findViewById(R.id.b2);
        	_btHitoInicioReparacion = (Button)findViewById(R.id.b3);
        	_btHitoFinReparacion = (Button)findViewById(R.id.b4);
        	_llEnvioHitos = (LinearLayout)findViewById(R.id.ll2);        	
        	_labelHitosMapfre = (TextView)findViewById(R.id.tv48);
        	motivo = (EditText)findViewById(R.id.et3);
        	_s_servicios = (Spinner)findViewById(R.id.s9);
        	_s_empresas = (Spinner)findViewById(R.id.s10);
        	// No sample image is shown until CargaParte finds one.
        	_pos_img_muestra = -1;
        	
        	btAsignaOperario.setOnClickListener(
        			new View.OnClickListener() {			
						@Override
						public void onClick(View v) {						
							asignarOperario();
						}
					});
        	
        	btMuestraListaMensajes.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {				
					cargarListadoMensajes();
				}
			});
        	
        	btDibuMuestraAnt.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {				
					mostrarImgDeMuestra(-1);
				}
			});
        	
        	btDibuMuestraSig.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {				
					mostrarImgDeMuestra(1);
				}
			});
        	
        	// Opens the drawings list (tipo 0). The type is passed both as an intent extra and
        	// through uiListaImagen's static parameter collection.
        	btdibus.setOnClickListener(
        			new View.OnClickListener() {        				
        				@Override
        				public void onClick(View v) {        					
        					// Copies the unsaved resolution text, property type and resolution
        					// type into the current parte before leaving. When the screen comes
        					// back and CargaParte reloads from that parte, these edits are kept.
        					Sistema.getParteActual().setResolucion(resolucion.getText().toString());
        					Sistema.getParteActual().setTipoInmueble(tipoin.getSelectedItemPosition());
        					ResolucionParte tr = (ResolucionParte)tipores.getSelectedItem();
                    		Sistema.getParteActual().setTipoResolucion(tr.getId());
                    		
                    		Intent i = new Intent(uiParte.this, uiListaImagen.class);
                    		i.putExtra("tipo", 0);
                    		
                    		uiListaImagen.getParametros().setParametro(new Parametro(uiListaImagen.PARAM_TIPO,0));
                    		uiListaImagen.getParametros().setParametro(new Parametro(uiListaImagen.PARAM_PARTE,Sistema.getParteActual()));
                    		startActivity(i);                    		
        				}
        			});
        	
        	// Runs on each change of resolution type, including selections made by CargaParte's
        	// loop over `tipores`. It recomputes whether Accept can be used and retitles the
        	// resolution field. Any failure closes the screen and shows the error.
        	tipores.setOnItemSelectedListener(
        			new AdapterView.OnItemSelectedListener() {

        				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) { 
        					ServicioWeb ws;            
        					try {
        						ws = ServicioWeb.get(p);
        						ResolucionParte rp = (ResolucionParte)tipores.getSelectedItem();
        						// The resolution id is passed as the `pos` argument.
        						// CambiaEstadoAceptar relaxes the photo requirement when this
        						// value is 3 or 4.
        						CambiaEstadoAceptar(rp.getId(),ws);
        						cambiaTextoTitulosEnRelacionATipoResolucion(rp.getId());
        					} catch (InterruptedException e) {
        						finish();
        						uiUtils.MuestraErrorHilos(uiParte.this);
        						return;
        					} catch (Exception e) {
        						finish();
        						uiUtils.MuestraError(uiParte.this,e.getMessage());
        						return;
        					}            				
        				}

        				public void onNothingSelected(AdapterView<?> arg0) {}
        			});
        	
        	// Opens the photos list. This is the same path as the drawings button but with type 1,
        	// and it does not copy the edited fields first.
        	btfotos.setOnClickListener(
        			new View.OnClickListener() {        				
        				@Override
        				public void onClick(View v) {        			 
        				 	Intent i;
        				    i = new Intent(uiParte.this, uiListaImagen.class);
        				    i.putExtra("tipo", 1);
        				    ColeccionDeParametros col = uiListaImagen.getParametros();
        				    col.setParametro(new Parametro(uiListaImagen.PARAM_TIPO,1));
        				    col.setParametro(new Parametro(uiListaImagen.PARAM_PARTE,Sistema.getParteActual()));
        				    startActivity(i);
        				}
        			});
        	
        	cancelar.setOnClickListener(
        			new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							Salir();
						}
					});
        	
        	// Accept starts the save chain with `es_primera_foto` true. This lets agregarFotoDoc
        	// ask for a document photo before anything is saved.
        	aceptar.setOnClickListener(
        			new View.OnClickListener() {						
						@Override
						public void onClick(View v) {							
														
	                		agregarFotoDoc(true);                		                        		                		                			                        		                		                		 
						}
					});
        	
        	// Changing the gremio reloads the baremo list. If loading fails, the baremo spinner
        	// gets an empty adapter so it never keeps entries from the previous gremio.
        	gremios.setOnItemSelectedListener(
        			new AdapterView.OnItemSelectedListener() {

        				@Override
        				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {        					
        					try {
        						CargaBaremos();	
        					} catch (Exception e) {
								uiUtils.MuestraErrorHilos(uiParte.this);
								ArrayAdapter<Baremo> adaptador = new ArrayAdapter<Baremo>(uiParte.this,android.R.layout.simple_spinner_item,new ArrayList<Baremo>());
								baremos.setAdapter(adaptador);		
								return; 				        				          				        					
							}
        				}

        				@Override
        				public void onNothingSelected(AdapterView<?> parent) {}
        			});
        	
        	// Same reload as the gremio listener, for a change between the two baremo kinds
        	// (position 0 loads "MAT", any other position loads "MO").
        	tipo.setOnItemSelectedListener(
        			new AdapterView.OnItemSelectedListener() {

        				@Override
        				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {        					        				
        					try {
        						CargaBaremos();				
							} catch (Exception e) {
								uiUtils.MuestraErrorHilos(uiParte.this);
								ArrayAdapter<Baremo> adaptador = new ArrayAdapter<Baremo>(uiParte.this,android.R.layout.simple_spinner_item,new ArrayList<Baremo>());
								baremos.setAdapter(adaptador);										
								return;
							} 				        				
        				}

        				@Override
        				public void onNothingSelected(AdapterView<?> parent) {}
        			});
        	
        	anyadir.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {					
					InsertaBaremo();					
				}
			});
        	
        	// Picking another web service refills the empresa list and reloads the screen with
        	// CargaParte(false). The false keeps the service list from being rebuilt, so the
        	// selection just made stays in place.
        	_s_servicios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {				
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {					
					try {
						cargaEmpresas();
						CargaParte(false);
					} catch (InterruptedException e) {
						finish();
						uiUtils.MuestraErrorHilos(uiParte.this);
					} catch (Exception e) {
						finish();
						uiUtils.MuestraError(uiParte.this, e.getMessage());
					}
					
				}
				
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
        	
            // Close hook for the base class. It sets the passed exit-confirmation parameter to
            // false and returns true.
            EventosCierre = 
    				new AkOnCerrarIdentity() {
    					@Override
    					public boolean onSalirDeIdentity(
    							ak.parametro.Parametro mostrar_confirmacion_salida) {
    						
    						mostrar_confirmacion_salida.setParametroBOOL(false);
    						return true;
    					}};
    	
    		// One listener is shared by the four hito buttons. realizarEnvioHitoTipo tells them
    		// apart by comparing the clicked view with each button field.
    		View.OnClickListener click_hito = new View.OnClickListener() {				
				@Override
				public void onClick(View v) {					
					realizarEnvioHitoTipo((Button)v);
				}
			};
			
    		_btHitoIntentoPrimerContacto.setOnClickListener(click_hito);
    		_btHitoPrimerContacto.setOnClickListener(click_hito);
    		_btHitoInicioReparacion.setOnClickListener(click_hito);
    		_btHitoFinReparacion.setOnClickListener(click_hito);
    		
        	hora_inicio.setIs24HourView(true);
        	hora_fin.setIs24HourView(true);        	
        	
        	// Gives the base component manager the progress bar and the controls it may disable,
        	// presumably while a background task runs.
        	getManejadorComponentes().setProgressBarTareaSegundoPlano(_pb_tarea_segundo_plano);
        	getManejadorComponentes().agregarComponentesDesactivables(true,sOperarioAsociado,resolucion,pendiente,aceptar,cancelar,tipores,
        			tipoin,gremios,tipo,baremos,anyadir,cantidad,unidades,btdibus,btfotos,hora_fin,hora_inicio,fecha_fin,
        			fecha_inicio,btDibuMuestraAnt,btDibuMuestraSig,btMuestraListaMensajes,sOperarioAsociado,btAsignaOperario);
	}

    /**
     * Maps the pressed hito button to the numeric hito code passed on to `Parte.enviarHito(int)`:
     * 6, 4, 0 and 1 for the four buttons in declaration order. A view matching none of them keeps
     * -1 and no dialog is shown.
     */
    private void realizarEnvioHitoTipo(Button b)
    {
    	int tipo=-1;
    	String txt=null;
    	
    	if (b==_btHitoIntentoPrimerContacto)
    	{
    		tipo = 6;
    		txt=getString(R.string.form_parte_hito_intento_primer_contacto);
    	}
    	else if (b==_btHitoPrimerContacto)
    	{
    		tipo = 4;
    		txt=getString(R.string.form_parte_hito_primer_contacto);
    	}
    	else if (b==_btHitoInicioReparacion)
    	{
    		tipo = 0;
    		txt=getString(R.string.form_parte_hito_inicio_reparacion);
    	}
    	else if (b==_btHitoFinReparacion)
    	{
    		tipo = 1;
    		txt=getString(R.string.form_parte_hito_fin_reparacion);    		
    	}
    	
    	if (tipo!=-1)
    	{
    		// Copied into a final local so the anonymous listener can capture it.
    		final int tipoHito = tipo;
    		AkOnClickListener click_si = new AkOnClickListener()
    		{
    			@Override
    			public void onButtonClick(int opcion, Object dato,ColeccionDeParametros parametros, Context ctxt) {
    				lanzarEnviarHito(p,tipoHito);
    			}
    		};
    		
    		// Wraps the button's label in a yes/no question. The hito is sent only if the user
    		// answers yes, as a TIPOTAREA_ENVIARHITO_TIPO background task.
    		txt = "\u00bfDesea enviar el hito " +"\""+ txt +"\"" + " a la compa\u00f1ia de seguros?";
    		
    		DialogoSiNo dlg = new DialogoSiNo(this, txt, click_si,null,p);
    		dlg.show();
    	}
    }
    
    /**
     * Asks to unassign or assign the parte and, on yes, runs the change as a background task. It
     * relies on cargaOperariosDisponibles having created `_adapter_operario`, and does nothing
     * when the list is empty.
     */
    private void asignarOperario()
    {
    	if (_adapter_operario.getCount()>0)
    	{
	    	AkOnClickListener click_si = null;
	    	AkOnClickListener click_no = null;
	    	String txt = null;
	    	
	    	// The wording follows the current state. With an operario assigned, the action
	    	// unassigns; otherwise it assigns the one selected in the spinner.
	    	if (p.existeOperarioAsignado())
	    		txt=getString(R.string.form_parte_desasignar_parte);
	    	else
	    		txt=getString(R.string.form_parte_reasignar_parte);
	    	
	    	// The operario is read now, when the dialog opens, and carried in the parameter
	    	// collection. A later spinner change does not alter what the yes handler assigns.
	    	Operario o = _adapter_operario.getItem(sOperarioAsociado.getSelectedItemPosition());
	    	
	    	// The yes handler reads the operario back under PARAM_OPERARIO and takes the parte
	    	// from `dato`, which is the `p` passed to DialogoSiNo.
	    	click_si = new AkOnClickListener() {				
				@Override
				public void onButtonClick(int opcion, Object dato,ColeccionDeParametros parametros, Context ctxt) {		
					Operario o = null;
					Parametro param = parametros.getParametro(PARAM_OPERARIO);
					if (param!=null)
						o =(Operario)param.getObjeto();
					param = parametros.getParametro(PARAM_UIPARTE);
					uiParte up = null;
					if (param!=null)
						up =(uiParte)param.getObjeto();
					Parte p = (Parte)dato;
					lanzarAsignarOperario(o, p);
				}
			};
			
			click_no = new AkOnClickListener() {				
				@Override
				public void onButtonClick(int opcion, Object dato,ColeccionDeParametros parametros, Context ctxt) {
				}
			};
			
			ColeccionDeParametros col = new ColeccionDeParametros();
			col.setParametro(new Parametro(PARAM_PARTE,p));
			col.setParametro(new Parametro(PARAM_OPERARIO,o));
			col.setParametro(new Parametro(PARAM_UIPARTE,this));
			
			DialogoSiNo diag = new DialogoSiNo(this, txt, click_si, click_no, p, col);
			diag.show();
    	}
    }
    
    /**
     * Shows or hides menu entries from the web service parameters each time the menu is prepared.
     * An active parameter hides its entry, and on a read error the email, share and calendar
     * entries fall back to visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		
		boolean mostrar_boton_enviar_mail = true;
		boolean mostrar_boton_enviar_info = true;
		boolean mostrar_boton_agenda = true;
		boolean mostrar_boton_compartir = true;
		
		try
		{
			ServicioWeb s = ServicioWeb.get(p);
			mostrar_boton_enviar_mail = !s.ParametroActivo(25);
			mostrar_boton_agenda = !s.ParametroActivo(27);
			mostrar_boton_compartir = !s.ParametroActivo(26);
			mostrar_boton_enviar_info = !s.ParametroActivo(23);
		}
		catch (Exception e)
		{
			mostrar_boton_enviar_mail = true;
			mostrar_boton_compartir = true;
			mostrar_boton_agenda = true;
		}
		
    	MenuItem m = menu.findItem(R.id.MnuOpc1);
    	if (m!=null)
    		m.setVisible(mostrar_boton_enviar_mail);
    	m = menu.findItem(R.id.MnuOpc2);
    	if (m!=null)
    		m.setVisible(mostrar_boton_compartir);
    	m = menu.findItem(R.id.MnuOpc3);
    	if (m!=null)
    		m.setVisible(mostrar_boton_enviar_info);
    	m = menu.findItem(R.id.MnuOpc4);
    	if (m!=null)
    		m.setVisible(mostrar_boton_agenda);
    	// The check-in entry stays hidden once the parte records that check-in has been done.
    	m = menu.findItem(R.id.MnuOpc6);
    	if (m!=null)
    		m.setVisible(!(p.seHaRealizadoCheckIn()));
    	
    	return super.onPrepareOptionsMenu(menu);
	}
    
    /**
     * Resolution type id 4 swaps the title of the resolution field to its alternate text. Any
     * other id restores the default title.
     */
    private void cambiaTextoTitulosEnRelacionATipoResolucion(int id)
    {
		if (titulo_resolucion!=null)
    	{
    		if (id == 4)
    		{
    			titulo_resolucion.setText(R.string.form_parte_resolucion_requerir_atencion);
    		}
    		else
    		{
    			titulo_resolucion.setText(R.string.form_parte_resolucion);
    		}
    	}    	
    }
    
    /**
     * On a read error the three flags are reset to false before the exception is rethrown, so
     * callers never keep half-loaded values. formatearVista runs later in CargaParte and applies
     * the gremio lock again.
     */
    private void cargarParametros(ServicioWeb s) throws Exception
    {
    	if (s!=null)
		{
    		try
    		{
    			_el_operario_inserta_horas = s.ParametroActivo(7);
    			_bloquear_gremio = s.ParametroActivo(5);
    			_mostrar_botonera_envio_hitos = s.ParametroActivo(42);
    		}
    		catch (Exception e)
    		{
    			_el_operario_inserta_horas=false;
        		_bloquear_gremio=false;
            	_mostrar_botonera_envio_hitos=false;    			
    			throw e;
    		}
		}
		else
		{
			_el_operario_inserta_horas = false;
    		_bloquear_gremio = false;
		}
    	
    	
    	// Applied on both paths, so a null service leaves the gremio spinner enabled.
    	if (_bloquear_gremio)
    	{
    		gremios.setEnabled(false);
    	}
    	else
    	{
    		gremios.setEnabled(true);
    	}
    }
    
    /**
     * Cancel asks for confirmation. Yes closes the activity without saving; onPause still copies
     * the field values into the in-memory parte.
     */
    private void Salir()
    {
    	DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				finish();
				return;
			}
		};
		
		DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {return;}
		};
					
		uiUtils.MuestraDialogoSiNo(this,getText(R.string.preguntaguardarcambios).toString(),clicksi,clickno);
    }
	   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			
			
	        getMenuInflater().inflate(R.menu.parte, menu);
	        return true;
	}

    /**
     * Dispatches the menu entries: email, share, send info, contacts, messages and check-in.
     * Unknown items go to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean resultado=true;
		
		if (item.getItemId()==R.id.MnuOpc1)
		{
			lanzarEnviarPorEmail();
		}
		else if (item.getItemId()==R.id.MnuOpc2)
		{
			try {
				// Sharing failures are shown in a simple dialog rather than closing the screen.
				p.compartir(this);
			} catch (Exception e) {
				uiUtils.MuestraDialogoSimple(this, e.getMessage(), getString(R.string.atencion),getString(R.string.acepto_term));
			}
		}
		else if (item.getItemId()==R.id.MnuOpc3)
		{
			enviarInfo();
		}
    	else if (item.getItemId()==R.id.MnuOpc4)
    	{
    		try {
				uiUtils.cargaListaContactos(p,this);				
			} catch (InterruptedException e) {
				uiUtils.MuestraError(this, e.getMessage());
				return true;
			}
    	}
    	else if (item.getItemId()==R.id.MnuOpc5)
    	{
    		cargarListadoMensajes();
    	}
    	else if (item.getItemId()==R.id.MnuOpc6)
    	{
    		realizarCheckin();
    	}
    	else
    	{
    		resultado = super.onOptionsItemSelected(item);
    	}
    	
	    return resultado;

	}

    /**
     * Asks whether to check in. On yes, the start time is marked on the parte passed as the
     * dialog's data object, and any error is shown as text.
     */
    private void realizarCheckin()
    {
    	AkOnClickListener click_si = new AkOnClickListener()
    	{
    		@Override
    		public void onButtonClick(int opcion, Object dato,ColeccionDeParametros parametros, Context ctxt) {
    			
    			if (dato!=null)
    			{
    				Parte p = (Parte)dato;
    				try
    				{
    					p.marcarHoraInicio();
    				}
    				catch (Exception e)
    				{
    					DialogoSimple.mostrarTexto(e.getMessage(), ctxt);
    				}
    			}
    		}
    	};
    	
    	ColeccionDeParametros col = new ColeccionDeParametros();
		col.setParametro(new Parametro(PARAM_PARTE,p));
    	
    	DialogoSiNo diag_sino = new DialogoSiNo(this, getString(R.string.fila_listviewparte_hacer_checkin), click_si,null,p,col);
    	diag_sino.show();
    }
    
    /**
     * Copies the editable text fields, property type and resolution type into `p` whenever the
     * screen is left. On return, onResume's CargaParte reads them back from the parte, so unsaved
     * edits are kept.
     */
    protected void onPause()
    {
    	super.onPause();
    	
		this.p.setTrabajosPendientes(pendiente.getText().toString());
    	this.p.setResolucion(resolucion.getText().toString());
		this.p.setTipoInmueble(tipoin.getSelectedItemPosition());
		this.p.setMotivo(motivo.getText().toString());
		ResolucionParte rp = (ResolucionParte)tipores.getSelectedItem();
		this.p.setTipoResolucion(rp.getId());
    }
    
    /**
     * Shows a free-text dialog and, on OK, sends the typed text as info in a background task.
     */
    private void enviarInfo()
    {
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_inserta_texto, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		
		final AlertDialog alertDialog = builder.create();
		
		DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
					
					Parte p = null;
					// The parte reaches the OK handler through the global static
					// `ColeccionDeParametros`. It is cleared after being read, so a second OK
					// without a fresh set finds nothing and sends nothing.
					Parametro param = ColeccionDeParametros.get(PARAM_PARTE);
					if (param!=null)
					{
						p = (Parte)param.getObjeto();
						ColeccionDeParametros.limpiar();
					}
					
					if (p!=null)
					{
						// The text field is looked up inside the dialog's own inflated layout, so
						// `R.id.et1` here is not the resolution field of the activity.
						EditText e = (EditText)alertDialog.findViewById(R.id.et1);	
						
						String razon = e.getText().toString();						
						lanzarEnviarInfo(razon);
					}
			}
		};
		
		DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which)
			{
				ColeccionDeParametros.limpiar();
				return;
			}
		};
			
		// The global collection is cleared before the parte is stored so no leftover entries from
		// another screen are read.
		ColeccionDeParametros.limpiar();
		ColeccionDeParametros.set(new Parametro(PARAM_PARTE,p));
		
		alertDialog.setTitle(R.string.form_parte_dialogotexto_envioinfo);
		alertDialog.setButton(getString(R.string.dialogo_texto_aceptar),clicksi);
		alertDialog.setButton2(getString(R.string.dialogo_texto_cancelar),clickno);
		
		alertDialog.show();
    }
    
    /**
     * Applies the service parameters and the parte's state to visibility and enabled flags. A
     * parameter read failure falls back to showing baremos, property type and drawing button and
     * hiding pending work. CargaParte runs it last, and it is run again after the lock question's
     * yes answer.
     */
    private void formatearVista()
    {
		boolean no_mostrar_insercion_baremos = false;
		boolean no_mostrar_tipo_inmueble = false;
		boolean mostrar_trabajo_pediente = false;
		boolean mostrar_boton_dibujo = true;
		boolean requerir_checkin=false;
		
		try
		{
			ServicioWeb s = (ServicioWeb)_s_servicios.getSelectedItem();
			no_mostrar_insercion_baremos = 
					s.ParametroActivo(15);
			no_mostrar_tipo_inmueble = 
					s.ParametroActivo(14);
			mostrar_trabajo_pediente =  
					s.ParametroActivo(17);
			mostrar_boton_dibujo =
					!(s.ParametroActivo(28));
			requerir_checkin = s.ParametroActivo(34);
		}
		catch (Exception e)
		{
			no_mostrar_insercion_baremos = false;
			no_mostrar_tipo_inmueble = false;
			mostrar_trabajo_pediente = false;
			mostrar_boton_dibujo = true;
		}
    	
    	// Componentes.cambiarVisibilidadDeUnView: 1 muestra la vista, 0 la oculta
    	if (p.getMostrarFechaCitaFin())
    	{
    		Componentes.cambiarVisibilidadDeUnView(labelCitaFin, 1);
    		Componentes.cambiarVisibilidadDeUnView(citaFin, 1);
    		Componentes.setTexto(labelCita, R.string.fila_listviewparte_cit_ini);
    	}
    	else
    	{
    		Componentes.cambiarVisibilidadDeUnView(labelCitaFin, 0);
    		Componentes.cambiarVisibilidadDeUnView(citaFin, 0);
    		Componentes.setTexto(labelCita, R.string.fila_listviewparte_cit);    		
    	}
    	
    	// When service parameter 15 is active, the nine gremio, type, baremo, quantity and unit
    	// controls are hidden together; when it is not, they are shown together.
    	if (no_mostrar_insercion_baremos)
    	{
    		Componentes.cambiarVisibilidadDeUnView(labelBaremos, 0);
    		Componentes.cambiarVisibilidadDeUnView(cantidad, 0);
    		Componentes.cambiarVisibilidadDeUnView(baremos, 0);
    		Componentes.cambiarVisibilidadDeUnView(anyadir, 0);
    		Componentes.cambiarVisibilidadDeUnView(tipo, 0);
    		Componentes.cambiarVisibilidadDeUnView(labelTipoBaremos, 0);
    		Componentes.cambiarVisibilidadDeUnView(gremios, 0);
    		Componentes.cambiarVisibilidadDeUnView(labelGremios, 0);
    		Componentes.cambiarVisibilidadDeUnView(unidades, 0);
    	}
    	else
    	{
    		Componentes.cambiarVisibilidadDeUnView(labelBaremos, 1);
    		Componentes.cambiarVisibilidadDeUnView(cantidad, 1);
    		Componentes.cambiarVisibilidadDeUnView(baremos, 1);
    		Componentes.cambiarVisibilidadDeUnView(anyadir, 1);
    		Componentes.cambiarVisibilidadDeUnView(tipo, 1);
    		Componentes.cambiarVisibilidadDeUnView(labelTipoBaremos, 1);
    		Componentes.cambiarVisibilidadDeUnView(gremios, 1);
    		Componentes.cambiarVisibilidadDeUnView(labelGremios, 1);
    		Componentes.cambiarVisibilidadDeUnView(unidades, 1);
    	}
    	
    	if (mostrar_trabajo_pediente)
    	{
    		Componentes.cambiarVisibilidadDeUnView(pendiente, 1);
    		Componentes.cambiarVisibilidadDeUnView(labelTituloPendiente, 1);
    	}
    	else
    	{
    		Componentes.cambiarVisibilidadDeUnView(pendiente, 0);
    		Componentes.cambiarVisibilidadDeUnView(labelTituloPendiente, 0);
    	}
    	
    	if (no_mostrar_tipo_inmueble)
    	{
    		Componentes.cambiarVisibilidadDeUnView(labelTipoInmueble, 0);
    		Componentes.cambiarVisibilidadDeUnView(tipoin, 0);
    	}
    	else
    	{
    		Componentes.cambiarVisibilidadDeUnView(labelTipoInmueble, 1);
    		Componentes.cambiarVisibilidadDeUnView(tipoin, 1);
    	}
    	
    	if (mostrar_boton_dibujo)
    	{
    		Componentes.cambiarVisibilidadDeUnView(btdibus, 1);
    	}
    	else
    	{
    		Componentes.cambiarVisibilidadDeUnView(btdibus, 0);
    	}
    	
    	// The messages button is shown only while the parte has unread notices.
    	if (p.getTieneAvisosPendientesDeLeer())
    	{
    		Componentes.cambiarVisibilidadDeUnView(btMuestraListaMensajes, 1);
    	}
    	else
    	{
    		Componentes.cambiarVisibilidadDeUnView(btMuestraListaMensajes, 0);
    	}
    	
    	// Three editing modes. Read-only disables the inputs. Partial modification locks
    	// resolution type and property type but keeps the end date and pending work editable. Full
    	// edit enables everything except a locked gremio. Where check-in is required, the start
    	// date and time lock once check-in has been done.
    	if (p.ParteEnReadOnly())
    	{
    		gremios.setEnabled(false);            		
    		tipoin.setEnabled(false);
    		tipores.setEnabled(false);
    		resolucion.setEnabled(false);
    		anyadir.setEnabled(false);
    		aceptar.setEnabled(false);
    		fecha_inicio.setEnabled(false);
    		fecha_fin.setEnabled(false);
    		hora_inicio.setEnabled(false);
    		hora_fin.setEnabled(false);
    		pendiente.setEnabled(false);
    	}
    	else if (p.ParteEnModificacionParcial())
    	{
    		tipores.setEnabled(false);
    		tipoin.setEnabled(false);
    		fecha_fin.setEnabled(true);
    		hora_fin.setEnabled(true);
    		pendiente.setEnabled(true);
    		
    		// With check-in required, the start date and time stay editable until check-in is
    		// done. Without it, they are always editable in this mode.
    		if (requerir_checkin)
    		{    			
    			fecha_inicio.setEnabled(!p.seHaRealizadoCheckIn());
        		hora_inicio.setEnabled(!p.seHaRealizadoCheckIn());
    		}
    		else
    		{
    			fecha_inicio.setEnabled(true);
        		hora_inicio.setEnabled(true);
    		}    			    			
    	}
    	else
    	{
    		gremios.setEnabled(!_bloquear_gremio);            		
    		tipoin.setEnabled(true);
    		tipores.setEnabled(true);
    		resolucion.setEnabled(true);
    		anyadir.setEnabled(true);
    		aceptar.setEnabled(true);
    		fecha_fin.setEnabled(true);
    		hora_fin.setEnabled(true);
    		pendiente.setEnabled(true);
    		
    		if (requerir_checkin)
    		{    			
    			fecha_inicio.setEnabled(!p.seHaRealizadoCheckIn());
        		hora_inicio.setEnabled(!p.seHaRealizadoCheckIn());
    		}
    		else
    		{
    			fecha_inicio.setEnabled(true);
        		hora_inicio.setEnabled(true);
    		}
    	}
    	
    	// The operario picker shows only when the operario list has entries and the current
    	// operator is the holder of the parte. Otherwise the label, spinner and button are hidden
    	// together.
    	if (_adapter_operario==null)
    	{
    		Componentes.cambiarVisibilidadDeUnView(sOperarioAsociado, 0);
    		Componentes.cambiarVisibilidadDeUnView(btAsignaOperario, 0);
    		Componentes.cambiarVisibilidadDeUnView(labelOperarioAsociado, 0);
    		
    	}
    	else
    	{
    		if (_adapter_operario.getCount()!=0 && p.esOpearioTitular())
    		{
    			Componentes.cambiarVisibilidadDeUnView(sOperarioAsociado, 1);
    			Componentes.cambiarVisibilidadDeUnView(btAsignaOperario, 1);
    			Componentes.cambiarVisibilidadDeUnView(labelOperarioAsociado, 1);
    		}
    		else
    		{
    			Componentes.cambiarVisibilidadDeUnView(sOperarioAsociado, 0);
    			Componentes.cambiarVisibilidadDeUnView(btAsignaOperario, 0);
    			Componentes.cambiarVisibilidadDeUnView(labelOperarioAsociado, 0);
    		}
    	}
    }

    /**
     * Appends the selected baremo to the resolution text. An example: with quantity "3" and unit
     * "m2" chosen and resolution "Revisado", the text becomes "Revisado", a new line, then "3m2 x
     * " and the baremo description.
     */
    private void InsertaBaremo ()
    {   	
        if(baremos.getCount()==0)
        	return;
        
       	Baremo b = (Baremo)baremos.getSelectedItem();
       	
       	if (b!=null)
       	{
	       	String unistr="";
	       	
	       	// Position 0 of the quantity and unit spinners counts as "none". A unit is added only
	       	// after a quantity, and " x " follows only when a quantity is given.
	       	if (cantidad.getSelectedItemPosition()!=0)
	       	{
	       		unistr += cantidad.getSelectedItem().toString();
	       		if (unidades.getSelectedItemPosition()!=0)
		       		unistr += unidades.getSelectedItem().toString();
		       	
		       	unistr += " x ";
	        }
	
	        // An empty resolution gets no leading line break; otherwise each baremo starts on a
	        // new line.
	        if (resolucion.getText().toString().equals(""))
	        {
	        	resolucion.setText(
	        		resolucion.getText().toString() + unistr +
	        		b.getDescripcion());
	        }        
	        else	        
	        {
	        	resolucion.setText(resolucion.getText().toString() + "\n" +
	        		unistr + b.getDescripcion());
	        }
	        
	        // Moves the cursor to the end and resets quantity and unit to "none" for the next
	        // insertion.
	        resolucion.setSelection(resolucion.getText().toString().length());
	
	        unidades.setSelection(0);
	        cantidad.setSelection(0);
       	}
    }

    /**
     * Rebuilds the baremo spinner for the selected gremio and baremo kind. With no gremios, or
     * when the listing returns null, it installs an empty adapter so the spinner never shows stale
     * entries.
     */
    private void CargaBaremos() throws Exception
    {
    	ArrayList<Baremo> lisaux=null;

    	if (gremios.getCount()>0)
    	{
	    	Gremio g = (Gremio)gremios.getSelectedItem();
	
	    	if (tipo.getSelectedItemPosition()==0)
	    	{
	    		lisaux = Baremo.Listado(p,"MAT",g); 
	    	}
	    	else
	    	{
	    		lisaux = Baremo.Listado(p,"MO",g);    		    			
	    	}
    	}
    	    	        	    	
    	if (lisaux==null)
    		lisaux = new ArrayList<Baremo>();
    	ArrayAdapter adaptador = new ArrayAdapter(uiParte.this,layout_spinner_por_defecto,lisaux);
    	baremos.setAdapter(adaptador);    	    	    	
    }
    
    /**
     * Starts the camera for a document photo of the given type. The type and target URI are saved
     * in the static fields for onActivityResult. If no temporary file can be created, no camera is
     * started.
     */
    private void realizarFotoDocumento(int _tipo_foto) {	
		_tipo_foto_ultima_seleccion=_tipo_foto;
		
		File f = Fichero.generaTemporal(this);
		
		if (f!=null)
			_uri_img_tmp = Uri.fromFile(f);
		else
			_uri_img_tmp=null;
		
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		if (_uri_img_tmp!=null)
		{
			i.putExtra(MediaStore.EXTRA_OUTPUT, _uri_img_tmp);						
			startActivityForResult(i, REQUEST_FOTO_DOC);			
		}
		
	}
    
    /**
     * First step of saving. It decides whether to ask for a document photo before GuardarParte.
     * With `es_primera_foto` false, as after a photo was just taken and another is needed, it asks
     * again unconditionally.
     */
    private void  agregarFotoDoc(boolean es_primera_foto)
    {
    	boolean guardar_parte = true;
    	
        ResolucionParte rp = (ResolucionParte)tipores.getSelectedItem();
        p.setTipoResolucion(rp.getId());
        
        // Yes in the photo dialog passes the chosen document type as `opcion` to the camera
        // launcher.
        AkOnClickListener clicksi_foto_doc = new AkOnClickListener() {
			
			@Override
			public void onButtonClick(int opcion, Object dato,ColeccionDeParametros parametros, Context ctxt) {		
				realizarFotoDocumento(opcion);			
			}
		};
		
		// No in the first prompt blocks saving while the parte still requires a document photo.
		// Without a parte in the parameters, it saves.
		AkOnClickListener clickno_foto_doc = new AkOnClickListener() {
			
			@Override
			public void onButtonClick(int opcion, Object dato,ColeccionDeParametros parametros, Context ctxt) {
				Parte p = null;
				Parametro o = parametros.getParametro(PARAM_PARTE);
				if (o!=null)
					p = (Parte)o.getObjeto();
				
				if (p!=null)
				{
					if (p.getEsNecesarioFotoDocumento())
					{
						uiUtils.MuestraError(uiParte.this,getString(R.string.form_parte_requerir_foto_doc_no_foto));
					}
					else
					{
						GuardarParte();					
					}
				}
				else
				{
					
					GuardarParte();						
				}
			}
		};
		
		// No in a follow-up prompt saves at once, without checking the requirement again.
		AkOnClickListener clickno_foto_doc_sig = new AkOnClickListener() {
			
			@Override
			public void onButtonClick(int opcion, Object dato,ColeccionDeParametros parametros, Context ctxt) {
				GuardarParte();			
			}
		};
		
    	ColeccionDeParametros param = new ColeccionDeParametros();
    	
    	if (es_primera_foto)
    	{
		    // Resolution ids 0, 3 and 4 never prompt for a document photo.
		    if (rp.getId()!=0 &&
		    		rp.getId()!=3 &&
		    		rp.getId()!=4)
		    {
				String mensaje = "";
	    	
				// When both flags are set, the "required" message wins because it is assigned
				// second. With neither set, the message stays empty and the save goes ahead.
				if (p.getSeDebeMostrarDialogoFotoDocumento())
					mensaje = getString(R.string.form_parte_requerir_foto_doc_sig);		    	
				if (p.getEsNecesarioFotoDocumento())
					mensaje = getString(R.string.form_parte_requerir_foto_doc);
				
				if (!Cadenas.EsNullOVacia(mensaje))
				{
			    	param.setParametro(new Parametro(PARAM_PARTE, p));
			    	guardar_parte = false;
			    	
			    	uiInsertaFotografiaDoc dInsertaFotoDoc = new uiInsertaFotografiaDoc(this, p, mensaje, clicksi_foto_doc,
			    			clickno_foto_doc, true, false, param);
			    	dInsertaFotoDoc.show();
				}
		    }
    	}
    	else
    	{
    		guardar_parte = false;
    		new uiInsertaFotografiaDoc(this, p, getString(R.string.form_parte_requerir_foto_doc_sig), clicksi_foto_doc,
    			clickno_foto_doc_sig,true).show();
    	}
    	
    	// Reached only when no photo dialog was shown. Otherwise the dialog's callbacks continue
    	// the chain.
    	if (guardar_parte)
    		GuardarParte();    		    
    }
	
    /**
     * Resolution type 5 first asks for the next appointment's start and end. Each date is stored
     * only if the dialog returned it, and then the final save runs.
     */
    private void GuardarParte()
    {
    	ResolucionParte rp = (ResolucionParte)tipores.getSelectedItem();
    	
    	if (rp.getId()==5)
    	{
    		AkOnClickListener clic_si = new AkOnClickListener() {				
				@Override
				public void onButtonClick(int opcion, Object dato,ColeccionDeParametros parametros, Context ctxt) {
				
					Date fec = null;
					Parametro param =  parametros.getParametro("PARAM_FECHA_INICIO");
					if (param!=null)
					{
						fec = (Date)param.getObjeto();
						p.setFechaProximaCita(fec);
					}
					param =  parametros.getParametro("PARAM_FECHA_FIN");
					if (param!=null)
					{
						fec = (Date)param.getObjeto();
						p.setFechaFinProximaCita(fec);						
					}					
					GuardarPartesFinal();
				}
			};
    		
			uiInsertaFechaProximaCita dlg_prox_cita = new uiInsertaFechaProximaCita(this,"",clic_si,null);
			dlg_prox_cita.show();
    	}    	
    	else
    	{    		
    		GuardarPartesFinal();    		
    	}
    }    
    
    /**
     * Copies every widget into the parte, validates it, and then either finishes or asks for a
     * signature. An interrupted signature check or a validation error stops here with the screen
     * left open.
     */
    private void GuardarPartesFinal()
    {
    	boolean tiene_firma=false;
    	boolean salir=false;
    	
        try {
			tiene_firma=p.TieneFirma();
		} catch (InterruptedException e) {
			uiUtils.MuestraErrorHilos(this);
			salir=true;
		}
		
		if (!salir)
		{
			// Service and empresa come from their spinners, so a selection changed on this screen
			// is what gets saved.
			p.setServicioWeb((ServicioWeb)_s_servicios.getSelectedItem());
			p.setEmpresa((Empresa)_s_empresas.getSelectedItem());
	        p.setMotivo(motivo.getText().toString());
	        p.setResolucion(resolucion.getText().toString());
	        p.setTrabajosPendientes(pendiente.getText().toString());
	        p.setTipoInmueble(tipoin.getSelectedItemPosition());
	        ResolucionParte rp = (ResolucionParte)tipores.getSelectedItem();
	        p.setTipoResolucion(rp.getId());
	        
	        // Start and end are taken from the pickers only when the operator enters hours.
	        // Otherwise the parte keeps its stored dates.
	        if (_el_operario_inserta_horas)
	        {
	        	p.setFechaInicio(Fecha.getFecha(fecha_inicio, hora_inicio));
	        	p.setFechaFin(Fecha.getFecha(fecha_fin, hora_fin));
	        }
	        
	        try	{
	        	p.ValidaModificacion();
	        }
	        catch (Exception e){
	        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	        	salir = true;
			}
	        
	        if (!salir)
	        {
		        // A signature is asked for unless web service parameter 13 is active. A failure
		        // reading the parameter falls back to asking.
		        boolean pedir_firma=true; 
		        
		        try {
					if (ServicioWeb.get(p).ParametroActivo(13))
			        {
			        	pedir_firma=false;	        	
			        }
			        else
			        {
			        	pedir_firma=true;
			        }
				} catch (Exception e) {
					pedir_firma=true;
				}
		        
		        // Type 3 saves directly with its own notice. Types 1, 2, 5 and 6 without a
		        // signature open the signature screen, whose result arrives in onActivityResult;
		        // any other case saves with the "no resolution" notice.
		        if(p.getTipoResolucion()==3)
		        {
		        	
		        	Toast.makeText(this, R.string.form_parte_noatend, Toast.LENGTH_LONG).show();
		        	Terminar();
		        }
		        else if ((p.getTipoResolucion()==1 || 
		        		p.getTipoResolucion()==2 ||
		        		p.getTipoResolucion()==5 ||
		        		p.getTipoResolucion()==6)
		        		&& !tiene_firma)
		        {	        
		        	if (pedir_firma)
		        	{
			        	// Type "2" as a string tells uiDibujo to capture a signature. The result
			        	// is handled under REQUEST_PEDIRFIRMA.
			        	final Intent i = new Intent(uiParte.this, uiDibujo.class);		    			
			    		i.putExtra("tipoimgstr",String.valueOf(2));
			    		startActivityForResult(i, REQUEST_PEDIRFIRMA);	     
		        	}
		        	else
		        	{
		        		Terminar();
		        	}
		        }
		        else
		        {		        	
		        	Toast.makeText(this, R.string.form_parte_sinres, Toast.LENGTH_LONG).show();
		        	Terminar();
		        }
	        }
		}
    }
    
    /**
     * Persists the parte and closes the screen. On failure, the message is toasted and the
     * activity stays open so the user can retry.
     */
    private void Terminar()
    {
    	try {
	    	p.Modificar();  
	    	finish();
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Shows the start and end pickers only when the operator enters hours. When they are hidden,
     * the start pickers are re-enabled; GuardarPartesFinal ignores the pickers in that case
     * anyway.
     */
    private void mostrarHorarioEntradaSalida()
    {
    	if (_el_operario_inserta_horas)
    	{
    		titulo_horafin.setVisibility(View.VISIBLE);
            titulo_horainicio.setVisibility(View.VISIBLE);
            hora_fin.setVisibility(View.VISIBLE);
            hora_inicio.setVisibility(View.VISIBLE);
            fecha_fin.setVisibility(View.VISIBLE);
            fecha_inicio.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		titulo_horafin.setVisibility(View.GONE);
            titulo_horainicio.setVisibility(View.GONE);
            hora_fin.setVisibility(View.GONE);
            hora_inicio.setVisibility(View.GONE);
            fecha_fin.setVisibility(View.GONE);
            fecha_inicio.setVisibility(View.GONE);
            
            fecha_inicio.setEnabled(true);
    		hora_inicio.setEnabled(true);
    	}
    }
    
    /**
     * The hito panel appears only when service parameter 42 is on, not every hito has been sent,
     * and the parte's company protocol is 4. Inside it, each button hides once its own hito has
     * been sent.
     */
    private void mostrarBotonesEnviarHito()
    {
    	if (_mostrar_botonera_envio_hitos && !p.getEnviadoTodosLosHitos() &&
    			p.getProtocoloCompanyia()==4)
    	{
    		Componentes.cambiarVisibilidadDeUnView(_llEnvioHitos, 1);
    		Componentes.cambiarVisibilidadDeUnView(_labelHitosMapfre, 1);
    		if (p.getEnviadoHitoIntentoPrimerContacto())
    			Componentes.cambiarVisibilidadDeUnView(_btHitoIntentoPrimerContacto, 0);
    		else
    			Componentes.cambiarVisibilidadDeUnView(_btHitoIntentoPrimerContacto, 1);
    		
    		if (p.getEnviadoHitoPrimerContacto())
    			Componentes.cambiarVisibilidadDeUnView(_btHitoPrimerContacto, 0);
    		else
    			Componentes.cambiarVisibilidadDeUnView(_btHitoPrimerContacto, 1);
    		
    		if (p.getEnviadoHitoInicioReparacion())
    			Componentes.cambiarVisibilidadDeUnView(_btHitoInicioReparacion, 0);
    		else
    			Componentes.cambiarVisibilidadDeUnView(_btHitoInicioReparacion, 1);
    		
    		if (p.getEnviadoHitoFinReparacion())
    			Componentes.cambiarVisibilidadDeUnView(_btHitoFinReparacion, 0);
    		else
    			Componentes.cambiarVisibilidadDeUnView(_btHitoFinReparacion, 1);
    	}
    	else
    	{    		
    		Componentes.cambiarVisibilidadDeUnView(_llEnvioHitos, 0);
    		Componentes.cambiarVisibilidadDeUnView(_labelHitosMapfre, 0);
    	}
    }
    
    /**
     * Handles the signature and document photo results. Result -1 and 0 are Android's RESULT_OK
     * and RESULT_CANCELED; -10 is handled alongside them as a failure code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {     	
            
		// If the activity was recreated and `p` is not loaded yet, onResume is called directly to
		// load the current parte before the result is used.
		if (p==null)
			this.onResume();
		
    	if (requestCode==REQUEST_PEDIRFIRMA)
    	{		
			// For the signature screen, -10 reports an error and keeps the screen open, while OK
			// saves.
			if (resultCode == -10)
	    	{
	    		Toast.makeText(this, R.string.form_parte_errfirma, Toast.LENGTH_LONG).show();
	    	}
	    		
			else if (resultCode == 0)
			{
				
            	// When the signature was cancelled, web service parameter 4 decides the outcome.
            	// If it is active, the parte is not saved and the screen stays open; otherwise, or
            	// with no service, it saves without a signature.
            	try {
            		ServicioWeb ser = ServicioWeb.get(Sistema.getParteActual());
            		if (ser!=null)
            		{
            			if (ser.ParametroActivo(4))
                		{
                    		Toast.makeText(this, R.string.form_parte_nofirma_lisreduc, Toast.LENGTH_LONG).show();
                    		return;
                		}
                		else
                		{
                			Toast.makeText(this, R.string.form_parte_nofirma, Toast.LENGTH_LONG).show();
                    		Terminar();
                		}
            		}
            		else
            		{
            			Toast.makeText(this, R.string.form_parte_nofirma, Toast.LENGTH_LONG).show();
                		Terminar();
            		}                             
				} catch (InterruptedException e) {
					uiUtils.MuestraErrorHilos(this);
				} catch (Exception e) {
					uiUtils.MuestraError(this,e.getMessage());
				}                		
            	
			}
			
			else if (resultCode == -1)
	    	{
	    		Toast.makeText(this, R.string.form_parte_modok, Toast.LENGTH_LONG).show();
	    		Terminar();
	    	}
    	}
    	else if (requestCode==REQUEST_FOTO_DOC)
		{
			// A cancelled or failed photo blocks saving while a document photo is required.
			// Otherwise saving goes on without one.
			if (resultCode==0 || resultCode==-10)
			{
				
				if (p.getEsNecesarioFotoDocumento())
				{
					uiUtils.MuestraError(this,getString(R.string.form_parte_requerir_foto_doc_no_foto));
				}
				else
				{
					GuardarParte();				
				}				
			}
			else if (resultCode == RESULT_OK)
			{
				try {
					
					String ruta_local=null;
					// The camera wrote to the temporary URI set in realizarFotoDocumento. It is
					// turned into a local path and stored on the parte as a document image of the
					// last selected type.
					if (_uri_img_tmp!=null)
					{
						ruta_local = ak.general.Uri.convertirContentToFile(_uri_img_tmp,this).getPath();
					}
					
					if (!Cadenas.EsNullOVacia(ruta_local))
					{
						Imagen i = new Imagen(1,ruta_local);
						i.setEsDocumento(true);
						i.setTipoDocumento(_tipo_foto_ultima_seleccion);
						
						i.Insertar(p);
					}
					
	            	// Re-enters the photo step. While a document photo is still required, the
	            	// follow-up prompt is shown again; otherwise the first-photo rules decide
	            	// whether saving continues.
	            	agregarFotoDoc(p.getEsNecesarioFotoDocumento());
	            	
				} catch (Exception e) {
					DialogoSimple.mostrarTexto(e.getMessage(), this);
				}
			}		
		}		
    }
    
    
    /**
     * Each return to the screen reloads the current parte and rebuilds the whole view. A load
     * failure closes the activity and shows the error.
     */
    @Override
    protected void onResume() {
    	super.onResume();    
    	
		p = Sistema.getParteActual();
	
		try {
			CargaParte();
		} catch (InterruptedException e) {
			finish();
			uiUtils.MuestraErrorHilos(this);
			return;
		} catch (Exception e) {
			finish();
			uiUtils.MuestraError(this,e.getMessage());
			return;
		}
    }
    
    /**
     * Refills the empresa spinner from the selected service. The adapter is created once and
     * cleared on each call; when several empresas match the parte, the last match is the selected
     * one.
     */
    private void cargaEmpresas() throws InterruptedException 
    {
    	if (_aa_empresas==null)
    	{
    		_aa_empresas = new ArrayAdapter(this, layout_spinner_por_defecto, new ArrayList(0));
    		_s_empresas.setAdapter(_aa_empresas);
    	}
    	
    	_aa_empresas.clear();          	

    	ServicioWeb s = (ServicioWeb)_s_servicios.getSelectedItem();
    	
    	if (s!=null)
    	{
	    	ArrayList<Empresa> le = s.getListadoDeEmpresas();
	    	if (le!=null)
	    	{
	    		Empresa id_aux=null;
	    		for (int i=0;i<le.size();i++)
	            {
	    			id_aux = le.get(i);
	            	_aa_empresas.add(id_aux);
	            	
	            	if (id_aux.esPartePerteneceAEmpresa(p))
	            		_s_empresas.setSelection(i);
	            }
	    	}
    	}
    }
    
    /**
     * Refills the service spinner with the active web services and selects the last one the parte
     * belongs to. With no match, the spinner keeps its default first position.
     */
    private void cargaServiciosWeb() throws Exception
    {
    	ArrayList<ServicioWeb> ls = ServicioWeb.ListadoActivos(true);
    	
    	if (_aa_servicios==null)
    	{
    		_aa_servicios = new ArrayAdapter(this, layout_spinner_por_defecto, new ArrayList(0));
    		_s_servicios.setAdapter(_aa_servicios);
    	}
    	
    	_aa_servicios.clear();  
    	
        if (ls!=null && ls.size()>0)
        {
            ServicioWeb id_aux;
            
            for (int i=0;i<ls.size();i++)
            {
            	id_aux = ls.get(i);
            	_aa_servicios.add(id_aux);
            	
            	if (id_aux.esPartePerteneceAServicio(p))
            		_s_servicios.setSelection(i);
            }
        }
    }
    
    /**
     * Refills the operario spinner and selects the one currently assigned.
     */
    private void cargaOperariosDisponibles() throws InterruptedException
    {
    	Operario operario_asignado = p.getOperarioAsignado();
    	ArrayList<Operario> lo = p.getListadoOperariosAsignables();
    	
    	if (_adapter_operario==null)
    	{
    		_adapter_operario = new ArrayAdapter<Operario>(this, layout_spinner_por_defecto, new ArrayList<Operario>(0));
    		sOperarioAsociado.setAdapter(_adapter_operario);
    	}
    	
    	_adapter_operario.clear();
		
		if (lo!=null && lo.size()>0)
        {
            Operario o;
            
            for (int i=0;i<lo.size();i++)
            {
            	o = lo.get(i);
            	_adapter_operario.add(o);
            	
            	if (o.equals(operario_asignado))
            		sOperarioAsociado.setSelection(i);
            }
        }
		
		// With an operario already assigned, the spinner is locked. The assign button then only
		// offers to unassign.
		sOperarioAsociado.setEnabled(!p.existeOperarioAsignado());
    }
    
    /**
     * Builds the fixed-list spinners from resources, plus the resolution types and gremios of the
     * parte. It must run before CargaParte sets any of their selections.
     */
    private void cargaSpinners() throws InterruptedException
    {
    	layout_spinner_por_defecto = Sistema.getLayoutSpinner();
    	
    	ArrayAdapter<CharSequence> adapteraux = 
    	ArrayAdapter.createFromResource(this, R.array.inmuebles, layout_spinner_por_defecto);
        tipoin.setAdapter(adapteraux);	        
        
    	adapteraux = 
    	ArrayAdapter.createFromResource(this, R.array.tipobaremo, layout_spinner_por_defecto);
        tipo.setAdapter(adapteraux);
        
        adapteraux = 
    	ArrayAdapter.createFromResource(this, R.array.cantidades, layout_spinner_por_defecto);
        cantidad.setAdapter(adapteraux);
        
        adapteraux = 
    	ArrayAdapter.createFromResource(this, R.array.medidas, layout_spinner_por_defecto);
        unidades.setAdapter(adapteraux);	
        
        ArrayAdapter<ResolucionParte> adapterauxrp = 
        	new ArrayAdapter<ResolucionParte>(this, layout_spinner_por_defecto, p.getArrayTipoResolucion());
        tipores.setAdapter(adapterauxrp);
        
        // A null gremio list becomes empty, so the name lookup in CargaParte and the adapter never
        // see null.
        lgremios = Gremio.Listado(p);
        if (lgremios==null)
        	lgremios = new ArrayList<Gremio>(0);
        gremiosArrayAdapter = new ArrayAdapter(this,layout_spinner_por_defecto,lgremios);
        gremios.setAdapter(gremiosArrayAdapter);
    }
    
    private void CargaParte() throws Exception
    {
    	CargaParte(true);
    }
    
    /**
     * Rebuilds the whole screen from `p`. Spinners come first so selections can be applied, then
     * the parte's fields, then the state, images, enable flags and hito checks, and formatearVista
     * last.
     */
    private void CargaParte(boolean recargar_servicios) throws Exception
    {
        int i=0;	        
        
        boolean habilitar=true;
        
        cargaSpinners();
        // False is passed from the service spinner listener, so the list the user just picked from
        // is kept.
        if (recargar_servicios)
        	cargaServiciosWeb();
        cargaOperariosDisponibles();
        
        
        motivo.setText(this.p.getMotivo());
        compania.setText(this.p.getCompaniaShow());
        aviso.setText(this.p.getNumAvisoShow());
        siniestro.setText(this.p.getNumSiniestroShow());        
        Componentes.formateaTextView(this.p.getDescripcion(), descripcion);
        tipoin.setSelection(this.p.getTipoInmueble());            
        nom.setText(this.p.getNombre());            
        dir.setText(this.p.getDireccion());
        prov.setText(this.p.getProvincia());
        pob.setText(this.p.getPoblacion());
        cp.setText(this.p.getCodigoPostal());
        estado.setText(this.p.getFase());
        tramitador.setText(this.p.getNombreTramitador());
        cita.setText(Sistema.FormateaFechaParaMostrar(this.p.getFechaCita()));
        citaFin.setText(Sistema.FormateaFechaParaMostrar(this.p.getFechaCitaFin()));        
        
        // The pickers are set unless the date equals `Fecha.FechaCero` and is non-null. In that
        // one case, the pickers keep their current values.
        if (!Fecha.FechaCero.equals(this.p.getFechaInicio()) || this.p.getFechaInicio()==null)
        {
        	Fecha.setFecha(fecha_inicio, hora_inicio, this.p.getFechaInicio());
        }
        
        if (!Fecha.FechaCero.equals(this.p.getFechaFin()) || this.p.getFechaFin()==null)
        {
        	Fecha.setFecha(fecha_fin, hora_fin, this.p.getFechaFin());
        }
        
        
        String telefonos = this.p.getTelefonosFormateados();
        if (telefonos!=null)
        	tel.setText(telefonos);
        else
        	tel.setText("");

        resolucion.setText(this.p.getResolucion());
        if(resolucion.length()>0)
        	resolucion.setSelection(resolucion.length());
        
        if (pendiente!=null)
        {
	        pendiente.setText(this.p.getTrabajosPendientes());
	        if(pendiente.length()>0)
	        	pendiente.setSelection(pendiente.length());
        }
    
        // Selects the resolution type whose id matches the parte. With no match, the spinner keeps
        // its current position.
        for (i=0;i<tipores.getCount();i++)
        {
        	ResolucionParte rp = (ResolucionParte)tipores.getItemAtPosition(i);
        	if (rp.getId()==this.p.getTipoResolucion())
        	{
        		tipores.setSelection(i);
        		break;
        	}
        }
        
        // Injured parties are listed one per line. A null or empty list hides the title and the
        // text.
        if(this.p.getPerjudicados()==null)
        {
        	titperju.setVisibility(View.INVISIBLE);
        	perju.setVisibility(View.INVISIBLE);
        	perju.setText("");
        }
        else if(!this.p.getPerjudicados().isEmpty())
        {        	
        	titperju.setVisibility(View.VISIBLE);
        	perju.setVisibility(View.VISIBLE);
        	
        	String res = "";
        	for (Perjudicado p1: p.getPerjudicados())
        	{
        		res = res + p1.toString() + "\n";        		
        	}
        	
        	perju.setText(res);
        }
        else
        {
        	titperju.setVisibility(View.INVISIBLE);
        	perju.setVisibility(View.INVISIBLE);
        	perju.setText("");
        }
        
        // The gremio spinner is matched by name. A parte without a gremio selects position 0 and
        // shows the "no reference" text.
        Gremio g = this.p.getGremio();
        if (g!=null)
        {
        	gremio.setText(g.getNombre());
        	
            for (i=0;i<lgremios.size();i++)
            {
            	if (lgremios.get(i).getNombre().equals(g.getNombre()))
            	{
            		gremios.setSelection(i);
            		break;
            	}
            }    
        }
        else
        {
        	gremios.setSelection(0);
    		gremio.setText(R.string.msg_no_ref);
        }
        
 	   	// Reloads the service flags and computes Accept with position 0. This must come after the
 	   	// service spinner is filled, because it reads the selected service.
 	   	actualizaEstadoParte(0);
 	   	   	
         // Resets the baremo kind to position 0 and loads its baremos for the selected gremio.
         tipo.setSelection(0);
         CargaBaremos();
        
         // Only the first sample image is decoded here. If decoding it fails, the image area and
         // the arrow buttons stay hidden.
         _limgmuestra = p.getFotografiasDeMuestra();
         boolean ocultarImg = true;
         _pos_img_muestra=-1;
         if (_limgmuestra!=null && _limgmuestra.size()>0)    			
 		 {
 			try
 			{
 				img_muestra.setImageBitmap((_limgmuestra.get(0)).toBitmap());
 				ocultarImg=false;
 				_pos_img_muestra=0;
 			}
 			catch (Exception e){}
 		}
    			         
         if (ocultarImg)
         {
        	img_muestra.setVisibility(View.GONE);
     		titulo_imgmuestra.setVisibility(View.GONE);
     		Componentes.cambiarVisibilidadDeUnView(btDibuMuestraAnt, 0);
    		Componentes.cambiarVisibilidadDeUnView(btDibuMuestraSig, 0);
         }
         else
         {
     		img_muestra.setVisibility(View.VISIBLE);
     		titulo_imgmuestra.setVisibility(View.VISIBLE);  
     		Componentes.cambiarVisibilidadDeUnView(btDibuMuestraAnt, 1);
    		Componentes.cambiarVisibilidadDeUnView(btDibuMuestraSig, 1);         		   
         }
         
         // Service and empresa can be changed only on a manually created parte that is not
         // read-only.
         _s_servicios.setEnabled(p.getEsCreadoManualmente() && !p.ParteEnReadOnly());
         _s_empresas.setEnabled(!p.getEsCreadoManualmente() || p.ParteEnReadOnly() ? false : habilitar);
         
         mostrarHorarioEntradaSalida();
         
         // The parte is marked as viewed on every load, including reloads after an operario
         // assignment.
         p.marcarComoVisualizado();
         
         EnviarHitoSiEsNecesario();
         
         mostrarBotonesEnviarHito();
         
         formatearVista();
    }
    
    /**
     * Asks about locking the parte according to its lock state. State 1 asks whether to take it:
     * yes marks it in progress, ignoring errors, and reformats the view, while no closes the
     * screen. State 2 only informs, and other states show nothing.
     */
    private void realizarPreguntaBloqueo() throws Exception
    {
    	AkOnClickListener clickno = new AkOnClickListener() {
			@Override
			public void onButtonClick(int opcion, Object dato,
					ColeccionDeParametros parametros, Context ctxt) {
				finish();
			}
    	};
    	
    	AkOnClickListener clicksi = new AkOnClickListener() {					
			@Override
			public void onButtonClick(int opcion, Object dato,
					ColeccionDeParametros parametros, Context ctxt) {
				try {
					p.marcaComoParteEnCurso();
				} catch (Exception e) {						
				}	
				formatearVista();
			}
    	};
    	
    	int estado_blq = p.getEstadoBloqueo();
    	if (estado_blq == 1)
    	{
    		String txt = getString(R.string.form_parte_bloquear);
    		DialogoSiNo diag_bloquear = new DialogoSiNo(this, txt, clicksi, clickno,p);
    		diag_bloquear.show();    		    		
    	}    	
    	else if (estado_blq == 2)
    	{
    		String txt = getString(R.string.form_parte_no_bloqueado);
    		DialogoSimple diag_simple = new DialogoSimple(this, txt, null,p);
    		diag_simple.show();
    	}    	
    }
    
    /**
     * Steps through the sample images with wrap-around. An example: with 3 images at index 2, +1
     * goes to 0, and at index 0, -1 goes to 2. It assumes images exist, since its buttons are
     * hidden otherwise.
     */
    private void mostrarImgDeMuestra(int pos)
    {
    	if (pos>=1)
		{
			if (_pos_img_muestra==_limgmuestra.size()-1)
				_pos_img_muestra=0;
			else
				_pos_img_muestra++;			
		}
		else if (pos<=-1)
		{
			if (_pos_img_muestra==0)
				_pos_img_muestra=_limgmuestra.size()-1;
			else
				_pos_img_muestra--;
		}
		
		img_muestra.setImageBitmap((_limgmuestra.get(_pos_img_muestra)).toBitmap());		
    }
    
    /**
     * Offers to send a hito when the parte allows it. Action type 2 uses the start text and type 3
     * the closing text; any other type leaves the text empty and nothing is asked.
     */
    void EnviarHitoSiEsNecesario()
    {    	
    	String txt = "";
    	
    	DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				EnviarHito();
			}
    	};
    	
    	DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				return;	
			}
    	};
    	
    	if (p.getEsPosibleEnviarHito()) 
		{
    		if (p.getTipoAccion()==2)
    		{
    			txt = getString(R.string.form_parte_enviar_hito_inicio);    					
    		}
    		else if (p.getTipoAccion()==3)
    		{
    			txt = getString(R.string.form_parte_enviar_hito_cierre);    			
    		}

			if (!Cadenas.EsNullOVacia(txt))
			{
		    	uiUtils.MuestraDialogoSiNo(uiParte.this,txt,clicksi,clickno);				
			}
		}
    }
    
    void EnviarHito()
    {
    	lanzarEnviarHito(p);
    }
    
	/**
	 * Opens the messages screen with the parte passed through the cleared global parameter
	 * collection. Failures are ignored.
	 */
	private void cargarListadoMensajes()
	{
		ColeccionDeParametros.limpiar();
		
		try
		{
			ColeccionDeParametros.set(new Parametro(uiMensajes.PARAM_PARTE, p));
			Intent i;
			i = new Intent(this, uiMensajes.class);
			startActivity(i);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Rereads the service flags and recomputes Accept for the given resolution position. With no
	 * service selected, it shows an error and leaves both untouched.
	 */
	void actualizaEstadoParte(int pos) throws Exception
	{		
		try {
			ServicioWeb ws = (ServicioWeb)_s_servicios.getSelectedItem();
			if (ws!=null)
			{
				cargarParametros(ws);        						
				CambiaEstadoAceptar(pos, ws);
			}	
			else
			{
				uiUtils.MuestraError(this, "Se ha producido un error al comprobar los parametros de configuraci\u00f3n"); 
			}			
		}
		catch (Exception e)
		{			
			throw e;
		}		
	}
	
	/**
	 * Sets the info text and the Accept button from service parameter 0, which requires photos. A
	 * failure reading it counts as not required. Accept is never enabled here on a read-only
	 * parte.
	 */
	void CambiaEstadoAceptar(int pos, ServicioWeb ws) throws Exception
	{
        if (ws==null)
        	throw new Exception("Error al obtener si es necesario realizar una foto para iniciar el parte");
        
        boolean reqfotos=false;
        
        try
        {
        	reqfotos = ws.ParametroActivo(0);
        }
        catch (Exception e)
        {

        }
        
        if (reqfotos)
        {
        	// Positions 3 and 4 need no photo, but the notice is still shown. An example: with
        	// photos required, position 0 and no photos, Accept is disabled and the notice shown.
        	if (pos==3 || pos==4)
        	{
        		info.setText(R.string.form_listviewparte_requerirfoto); 
        		if (!p.ParteEnReadOnly())
        		{
        			aceptar.setEnabled(true);
        		}
        	}
        	else
        	{
        		if (!p.TieneFotografias())
            	{
        			info.setText(R.string.form_listviewparte_requerirfoto); 
        			aceptar.setEnabled(false);
            	}
            	else
            	{
            		info.setText("");
            		if (!p.ParteEnReadOnly())
                	{
                		aceptar.setEnabled(true);
                	}
            	}	       
        	}        	
        }
        else
        {
        	info.setText("");        	
        	if (!p.ParteEnReadOnly())
        	{
        		aceptar.setEnabled(true);     	
        	}            
        }
	}
	
	/**
	 * The lanzar* methods fill a `Variables` with the context, parte, task type and task-specific
	 * data. They then hand it to the base class's background runner.
	 */
	private void lanzarEnviarPorEmail()
	{
		Variables v = new Variables();
        v._ctxt = this;
        v._tipo_tarea = TIPOTAREA_ENVIAREMIAL;
        v._p = p;        
        lanzarTareaEnSegundoPlano(v);
	}
	
	private void lanzarEnviarInfo(String razon)
	{
		Variables v = new Variables();
        v._ctxt = this;
        v._txt = razon;
        v._tipo_tarea = TIPOTAREA_ENVIARINFO;
        v._p = p;        
        lanzarTareaEnSegundoPlano(v);
	}
	
	private void lanzarAsignarOperario(Operario o,Parte p)
	{
		Variables v = new Variables();
        v._ctxt = this;
        v._o = o;
        v._tipo_tarea = TIPOTAREA_ASIGNAROPERARIO;
        v._p = p;        
        lanzarTareaEnSegundoPlano(v);
	}
	
	private void lanzarEnviarHito(Parte p)
	{
		Variables v = new Variables();
        v._ctxt = this;
        v._tipo_tarea = TIPOTAREA_ENVIARHITO;
        v._p = p;        
        lanzarTareaEnSegundoPlano(v);
	}
	
	private void lanzarEnviarHito(Parte p,int tipo)
	{
		Variables v = new Variables();
        v._ctxt = this;
        
        v._tipo_tarea = TIPOTAREA_ENVIARHITO_TIPO;
        v._p = p;        
        v._tipo_hito = tipo;
        lanzarTareaEnSegundoPlano(v);
	}
	
	/**
	 * Background work for each task type. It returns success and fills `_msg_final` with the text
	 * to show. Exceptions are caught per branch, so a failure yields false and, for most branches,
	 * the exception message.
	 */
	@Override
	protected boolean tareaEnSegundoPlano(VariablesTareaSegundoPlano v)
	{
		Variables var = (Variables)v;
		boolean resultado=false;
		
		// The email result picks the sent or not-sent text. An exception counts as not sent.
		if (var._tipo_tarea==TIPOTAREA_ENVIAREMIAL)
		{
			try
			{
				resultado = var._p.enviarPorEmail(v._ctxt);
				v._msg_final = v._ctxt.getString(resultado ? R.string.mail_enviado : R.string.mail_no_enviado);
			}
			catch (Exception e)
			{
				v._msg_final = v._ctxt.getString(R.string.mail_no_enviado);
				resultado = false;
			}
		}
		else if (var._tipo_tarea==TIPOTAREA_ENVIARINFO)
		{
			// Here the result is true even when the server refused the info. The message shows
			// which case happened, and only an exception gives false.
			try {						
				if (var._p.enviarInfo(var._txt))
					var._msg_final = var._ctxt.getString(R.string.msg_info_enviada);
				else
					var._msg_final = var._ctxt.getString(R.string.msg_info_no_enviada);
				
				resultado=true;
			}
			catch (Exception ex)
			{
				resultado = false;
				var._msg_final = ex.getMessage();			
			}
		}
		else if (var._tipo_tarea==TIPOTAREA_ASIGNAROPERARIO)
		{
			// The same task unassigns when an operario is already assigned and assigns `_o`
			// otherwise, matching the dialog text chosen in asignarOperario.
			if (var._p.existeOperarioAsignado()) 
			{
				try {
					if (p.desasignarOperario())
					{
						var._msg_final = var._ctxt.getString(R.string.form_parte_desasignar_parte_exito);
					}
					else
					{
						var._msg_final = var._ctxt.getString(R.string.form_parte_desasignar_parte_error);
					}
					
					resultado=true;
				} catch (Exception e) {
					var._msg_final = e.getMessage();					
					resultado=false;
				}
			}
			else
			{
				try {
					if (var._p.asignarOperario(var._o))
					{
						var._msg_final = var._ctxt.getString(R.string.form_parte_reasignar_parte_exito);
					}
					else
					{
						var._msg_final = var._ctxt.getString(R.string.form_parte_reasignar_parte_error);
					}
					
					resultado=true;
				} catch (Exception e) {
					var._msg_final = e.getMessage();					
					resultado=false;
				}
			}
		}
		else if (var._tipo_tarea==TIPOTAREA_ENVIARHITO)
		{
			try
			{
				resultado = var._p.enviarHito();						
			}
			catch (Exception e)
			{
				var._msg_final = e.getMessage();
				resultado=false;
			}
		}
		else if (var._tipo_tarea==TIPOTAREA_ENVIARHITO_TIPO)
		{
			try
			{
				resultado = var._p.enviarHito(var._tipo_hito);
			}
			catch (Exception e)
			{
				var._msg_final = e.getMessage();
				resultado=false;
			}
		}
		
		return resultado;
	}
	
	@Override
	protected void eventosAntesDeEjecutarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano v) {
		
	}
	
	/**
	 * After a task, a successful assignment change reloads the whole screen so the operario
	 * controls reflect the new state. A typed hito send refreshes the hito buttons and reports
	 * success or failure, whatever its result.
	 */
	@Override
	protected void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(boolean resultado, VariablesTareaSegundoPlano v) {
		
		Variables var = (Variables)v;
		
		if (resultado || var._tipo_tarea==TIPOTAREA_ENVIARHITO_TIPO)
		{
			if (var._tipo_tarea==TIPOTAREA_ASIGNAROPERARIO)
			{
				try
				{
					CargaParte();
				}
				catch (Exception e)
				{
					DialogoSimple.mostrarTexto(e.getMessage(), var._ctxt);
				}
			}
			else if (var._tipo_tarea==TIPOTAREA_ENVIARHITO_TIPO)
			{
				mostrarBotonesEnviarHito();
				
				if (resultado)
					DialogoSimple.mostrarTexto(R.string.form_parte_hito_enviado_ok, var._ctxt);
				else
					DialogoSimple.mostrarTexto(R.string.form_parte_hito_enviado_no_ok, var._ctxt);
			}
		}
	}
	
	@Override
	protected void eventosAlActualizarElEstadoDeProgreso(VariablesTareaSegundoPlano v, Integer... values) {}
	
	@Override
	protected void eventosAlCancelarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano v) {}
	
	/**
	 * Per-task data carried into the background task: the parte, the info text, the operario to
	 * assign and the typed hito code.
	 */
	private class Variables extends VariablesTareaSegundoPlano
	{
		public Parte _p;
		public String _txt;
		public Operario _o;
		public int _tipo_hito;		
	}
}

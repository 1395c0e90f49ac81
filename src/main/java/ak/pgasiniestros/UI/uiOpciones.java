/*
 * Shows the application's stored settings for editing and offers maintenance actions on them.
 * onResume copies the settings from Sistema, and the last licence check from ServicioWeb, into the
 * widgets. Guardar writes the editable values back and closes with RESULT_OK, while leaving
 * through Salir closes without writing. Most action buttons first ask in a yes/no dialog. They
 * then either call a core routine directly or fill a Variables object with a task code and pass it
 * to the inherited lanzarTareaEnSegundoPlano. tareaEnSegundoPlano does the work for that code and
 * may leave a message in _msg_final; the before and after hooks switch the progress bar and, after
 * an update check that found a package, offer to install it.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.dialogo.DialogoSimple;
import ak.general.Fecha;
import ak.general.Memoria;
import ak.general.Resultado;
import ak.interfaz.AkOnCerrarIdentity;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Imagen;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.Preguntas;
import ak.pgasiniestros.core.ResolucionTmp;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sincronizacion;
import ak.pgasiniestros.core.Sistema;
import ak.ui.uiBase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class uiOpciones extends uiBase {
	/**
	 * Codes stored in _tipo_tarea by the lanzar methods and compared in tareaEnSegundoPlano and
	 * the after-task hook. Each must differ from the others, or two branches would run for one
	 * task.
	 */
	private static final int TIPOTAREA_ENVIARDB  										= 0;
	private static final int TIPOTAREA_ENVIARIMG  										= 1;
	private static final int TIPOTAREA_ACTUALIZAR 										= 2;
	private static final int TIPOTAREA_ACTUALIZAR_SERVIDORES							= 3;
	private static final int TIPOTAREA_REENVIAR_IMAGENES								= 4;
	
	/**
	 * Widget references, all bound by findViewById in onCreate and null until then; onResume and
	 * every handler assume onCreate has already run.
	 */
	private EditText 			etultcomp 												= null;
	private EditText          	etdiasmax 												= null;
    private EditText 			etnivfot 												= null;
    private EditText 			etrutafoto 												= null;
    private EditText 			etrutadb  												= null;
    private EditText 			etresolucion 											= null;
    private EditText            etmaxmsj 												= null;
    private TextView            tvcapacidad 											= null;
    private ImageButton          btaceptar 												= null;
    private ImageButton         btsalir 												= null;
    private Button          	btenviardb 												= null;
    private Button          	btactualizar 											= null;
    private Button          	btenviarimg 											= null;
    private Button 				btborrarpartes 											= null;
    private Button				btborrarrestemporales 									= null;
    private Button 				btBorrarpartesguiados									= null;
	private Button				btSolucionarProblemasBlq								= null;
	private Button				btActualizarServidores   								= null;
    private Button				btEnviarImagenes										= null;
    private CheckBox          	cbborrarpartesauto 										= null;
    private CheckBox            cbsincrowifi 											= null;
    private CheckBox            cbsincroauto 											= null;
    private CheckBox 			cbtamspinner 											= null;
    private CheckBox 			cbbackuppasivo 											= null;
    private EditText            ettiemposincro 											= null;
    private TextView         	tvintervalo 											= null;
    private CheckBox            cbsincronorecep 										= null;
    private Spinner 			stemas 													= null;
    private Spinner 			sordenpartes 											= null;
	private ProgressBar pbTareaEnSegundoPlano 											= null;
	/**
	 * These give the lower and upper date for the resend-images task. They are read inside
	 * tareaEnSegundoPlano when that task runs, not when its button is pressed.
	 */
	private DatePicker dpEnvioImagenes													= null;
	private DatePicker dpEnvioImagenesHasta												= null;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Runs before setContentView, so any theme it selects is already in effect when the layout
        // is inflated; views created earlier would not pick it up.
        Sistema.cambiarATemaEnUso(this);
        setContentView(R.layout.opciones);
        
    	// Each cast must match the widget type in the opciones layout; a mismatch fails here with
    	// ClassCastException.
    	etultcomp = (EditText)findViewById(R.id.et1);
        etdiasmax = (EditText)findViewById(R.id.et2);
        etnivfot = (EditText)findViewById(R.id.et3);
        etrutafoto = (EditText)findViewById(R.id.et4);
        etresolucion = (EditText)findViewById(R.id.et6);
        etrutadb = (EditText)findViewById(R.id.et5);
        btaceptar = (ImageButton)findViewById(R.id.ib1);
        btsalir = (ImageButton)findViewById(R.id.ib2);
        btenviardb = (Button)findViewById(R.id.b1);
        btenviarimg = (Button)findViewById(R.id.b3);
        btactualizar = (Button)findViewById(R.id.b2);
        btborrarpartes = (Button)findViewById(R.id.b4);
        btborrarrestemporales = (Button)findViewById(R.id.b5);
        btBorrarpartesguiados = (Button)findViewById(R.id.b6);
        cbborrarpartesauto = (CheckBox)findViewById(R.id.cb1);
        cbsincrowifi = (CheckBox)findViewById(R.id.cb2);
        cbsincroauto = (CheckBox)findViewById(R.id.cb3);
        cbtamspinner = (CheckBox)findViewById(R.id.cb5);
        cbbackuppasivo = (CheckBox)findViewById(R.id.cb6);
        ettiemposincro = (EditText)findViewById(R.id.et7);
        tvintervalo = (TextView)findViewById(R.id.tv9);
        cbsincronorecep = (CheckBox)findViewById(R.id.cb4);
        tvcapacidad = (TextView)findViewById(R.id.tv11);
        stemas = (Spinner)findViewById(R.id.s1);
        sordenpartes = (Spinner)findViewById(R.id.s2);
        btSolucionarProblemasBlq = (Button)findViewById(R.id.b7);
        etmaxmsj = (EditText)findViewById(R.id.et8);
        btActualizarServidores = (Button)findViewById(R.id.b8);
        pbTareaEnSegundoPlano = (ProgressBar)findViewById(R.id.pb1);
        btEnviarImagenes = (Button)findViewById(R.id.b9);
        dpEnvioImagenes = (DatePicker)findViewById(R.id.dp1);
        dpEnvioImagenesHasta = (DatePicker)findViewById(R.id.dp2);
        
		// Listeners are attached only after every view has been found, because several handlers
		// read or change other widgets.
		btEnviarImagenes.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			lanzarReenviarImagenes();
    		}
    	});
		btSolucionarProblemasBlq.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Any exception from the repair is reported through MuestraError.
				try{solucionarProblemasPartesEnCurso();}catch(Exception ex){
					uiUtils.MuestraError(uiOpciones.this, ex.getMessage());
				};
			}
		});
		
        btBorrarpartesguiados.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		eliminarPartesGuiados();
			}
		});
        
		btborrarrestemporales.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				eliminarResolucionesTemporales();
			}
		});
        
        btborrarpartes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BorrarPartes();
			}
		});
        
        btsalir.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				Salir();
			}
		});
        
        btaceptar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Guardar();
			}
		});
        
        btenviarimg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EnviarImagenes();
			}
		});

        btenviardb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				EnviarDB();
			}
		});
        
        btactualizar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				lanzarActualizarApp();
			}
		});
        
        // Android fires this only when the checked state actually changes, which is why onResume
        // also calls manejarClickSincro directly.
        cbsincroauto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				manejarClickSincro();
			}
		});
        
        btActualizarServidores.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				lanzarActualizarServidores();
			}
		});
        
        // Assigned to the inherited EventosCierre field; onSalirDeIdentity sets the passed
        // Parametro to false and returns true every time.
        EventosCierre=new AkOnCerrarIdentity() {
			@Override
			public boolean onSalirDeIdentity(Parametro mostrar_confirmacion_salida) {
				mostrar_confirmacion_salida.setParametroBOOL(false);
				return true;
			}
		};
		
		getManejadorComponentes().setProgressBarTareaSegundoPlano(pbTareaEnSegundoPlano);
		// The list covers the editable settings and most action buttons; btEnviarImagenes, the two
		// date pickers and etultcomp are not passed, so a widget added to the screen reaches the
		// manager only if it is appended here.
		getManejadorComponentes().agregarComponentesDesactivables(true, 
																etdiasmax, 
																btborrarpartes, 
																cbborrarpartesauto, 
																etmaxmsj, 
																etnivfot,
																etrutafoto,
																etrutadb,
																etresolucion,
																stemas, 
																sordenpartes,
																cbsincrowifi,
																cbtamspinner,
																cbbackuppasivo,
																cbsincroauto,
																cbsincronorecep,
																ettiemposincro,
																btenviardb,
																btenviarimg,
																btactualizar,
																btborrarrestemporales,
																btBorrarpartesguiados,
																btSolucionarProblemasBlq,
																btActualizarServidores,
																btaceptar,
																btsalir);

		// The last licence-check text is display only: onResume fills it and Guardar never reads
		// it back.
		etultcomp.setEnabled(false);

    }
    
    /**
     * Lets any exception from Sistema.solucionarProblemasPartesEnCurso reach the click handler. A
     * null result, or one with no messages, shows nothing at all.
     */
    private void solucionarProblemasPartesEnCurso() throws Exception {
		Resultado res = Sistema.solucionarProblemasPartesEnCurso();
		if (res != null && res.existenMensajes()){
			DialogoSimple ds = new DialogoSimple(this, res.toString(), null, null);
			ds.show();
		};
    }
    
    /**
     * INVISIBLE, not GONE, keeps the interval row's space in the layout, so the screen does not
     * shift when the box is toggled. Called from the checkbox listener and from onResume, so the
     * rows follow the box both on clicks and after values are loaded.
     */
    private void manejarClickSincro(){
    	//*** Tratar las visibilidades:
    	if (cbsincroauto.isChecked()){
            tvintervalo.setVisibility(View.VISIBLE);
            ettiemposincro.setVisibility(View.VISIBLE);
            cbsincronorecep.setVisibility(View.VISIBLE);    		
    	}else{
            tvintervalo.setVisibility(View.INVISIBLE);
            ettiemposincro.setVisibility(View.INVISIBLE);
            cbsincronorecep.setVisibility(View.INVISIBLE);    		
    	}    	
    }
    
    /**
     * Yes only finishes the activity and nothing is written to Sistema here, so edits persist only
     * if Guardar ran. No leaves the screen open unchanged.
     */
    private void Salir(){
    	DialogInterface.OnClickListener clicksi=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				uiOpciones.this.finish();
			}
         };
         DialogInterface.OnClickListener clickno=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {

			}
         };
         uiUtils.MuestraDialogoSiNo(this, getText(R.string.preguntaguardarcambios).toString(), clicksi, clickno);
    }
    
    /**
     * Stores the typed days with setDiasMaximoParte before deleting, so the new maximum stays
     * stored even if Guardar is never pressed. For "30" with 4 parts removed, the dialog reads "Se
     * eliminaron 4 con más de 30 días". Empty or non-numeric text throws NumberFormatException
     * before anything is stored, and its message is shown as a toast.
     */
    private void BorrarPartes(){
    	 try{
    		 int numdias=Integer.parseInt(etdiasmax.getText().toString());
    		 Sistema.setDiasMaximoParte(numdias);
    		 int numpartes=Parte.BorrarPartesCaducados();
    		 uiUtils.MuestraDialogoSimple(this, "Se eliminaron "+String.valueOf(numpartes)+" con más de "+String.valueOf(numdias)+" días", getString(R.string.informacion_tit) ,getString(R.string.acepto_term));
    	 }catch(Exception ex){
    		 Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
    	 }
    }
    
    /**
     * The upload starts only on Yes, as TIPOTAREA_ENVIARIMG on the task runner.
     */
    private void EnviarImagenes(){
    	DialogInterface.OnClickListener clicksi=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				lanzarEnviarImagenes();
			}
         };
         DialogInterface.OnClickListener clickno=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {

			}
         };
         uiUtils.MuestraDialogoSiNo(this, getText(R.string.form_opciones_envimgtxt).toString(), clicksi, clickno);   	
    }
    
    /**
     * Same confirm-then-launch pattern as EnviarImagenes, for TIPOTAREA_ENVIARDB.
     */
    private void EnviarDB(){
    	DialogInterface.OnClickListener clicksi=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				lanzarEnviarDB();
			}
         };
         DialogInterface.OnClickListener clickno=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {

			}
         };
         uiUtils.MuestraDialogoSiNo(this, getText(R.string.form_opciones_envdbtxt).toString(), clicksi, clickno);   	
    }
    
    /**
     * Empties the temporary resolutions only after confirmation; both success and failure are
     * reported in a dialog rather than a toast.
     */
    private void eliminarResolucionesTemporales(){
		DialogInterface.OnClickListener clicksi=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					ResolucionTmp.vaciarTemporales();
					uiUtils.MuestraDialogoSimple(uiOpciones.this, getString(R.string.form_opciones_borrarrestempok), "Aviso" ,getString(R.string.acepto_term));
				} catch (Exception e) {
					uiUtils.MuestraError(uiOpciones.this, e.getMessage());
				}
			}
		};
		DialogInterface.OnClickListener clickno=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		uiUtils.MuestraDialogoSiNo(this, getText(R.string.form_opciones_borrarrestempaviso).toString(), clicksi, clickno);		
    }
    
    /**
     * Same shape as eliminarResolucionesTemporales, but calls Preguntas.eliminarPartesGuiados.
     */
    private void eliminarPartesGuiados(){
		DialogInterface.OnClickListener clicksi=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					Preguntas.eliminarPartesGuiados();
					uiUtils.MuestraDialogoSimple(uiOpciones.this, getString(R.string.form_opciones_borrarpartesguiadosok), "Aviso" ,getString(R.string.acepto_term));
				} catch (Exception e) {
					uiUtils.MuestraError(uiOpciones.this, e.getMessage());
				}
			}
		};
		DialogInterface.OnClickListener clickno=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		uiUtils.MuestraDialogoSiNo(this, getText(R.string.form_opciones_borrarpartesguiadosaviso).toString(), clicksi, clickno);								
    }
    
    /**
     * Builds four lines: three sizes suffixed " MB" and the usage suffixed " %", each taken from
     * Memoria with the arguments as written. The result replaces the text of tvcapacidad, and
     * since onResume calls this, the figures refresh each time the screen returns.
     */
    private void mostrarCapadidad(){
		String txt = "";
		txt += "Total: "+String.valueOf(Memoria.convertirBytesEn(2, 
						Memoria.getMemoriaTotal(1)))+" MB\n";
		txt += "Ocupada: "+String.valueOf(Memoria.convertirBytesEn(2, 
				Memoria.getMemoriaOcupada(1)))+" MB\n";
		txt += "Disponible: "+String.valueOf(Memoria.convertirBytesEn(2, 
				Memoria.getMemoriaLibre(1)))+" MB\n";
		txt += "Porcentaje de uso: "+String.valueOf(Memoria.getPorcentajeUso(1))+" %";
		
		tvcapacidad.setText(txt);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        try{
        	// Copies each stored setting into its widget on every resume, so edits left unsaved
        	// are overwritten whenever the activity comes back to the foreground.
        	etultcomp.setText(ServicioWeb.getUltimaComprobacionLicenciaGlobal());
            etdiasmax.setText(String.valueOf(Sistema.getDiasMaxParte()));
            etnivfot.setText(String.valueOf(Sistema.getCalidadFoto()));
            etrutafoto.setText(Sistema.getRutaImagenes());
            etrutadb.setText(Sistema.getRutaDB());
            etresolucion.setText(String.valueOf(Sistema.getResolucionMaxima()));
            cbborrarpartesauto.setChecked(Sistema.getEliminarAutoPartes());
            cbsincrowifi.setChecked(Sistema.getSubirInfoSoloWifi());
            cbsincroauto.setChecked(Sistema.getSincronizacionAutomatica());
            ettiemposincro.setText(String.valueOf(Sistema.getIntervaloSincro()));
            cbsincronorecep.setChecked(Sistema.getNoRealizarRecepcionEnSincronizacionAutomatica());
            cbtamspinner.setChecked(Sistema.getSpinnerTamanyoGrande());
            cbbackuppasivo.setChecked(Sistema.getEnviarBackUpPorFTPPasivo());
            // Spinner positions serve as the stored ids, and Guardar writes the selected position
            // back. The spinner entries must therefore stay in the same order as those ids.
            stemas.setSelection(Sistema.getIdTemaEnUso());
            sordenpartes.setSelection(Sistema.getTipoOrdenParte());
            etmaxmsj.setText(String.valueOf(Sistema.getNumeroMaximoListaMensajesGlobal()));
            
            //*** Tratar las visibilidades:
            manejarClickSincro();
            
            //*** Mostrar la capacidad de la memoria:
            mostrarCapadidad();
            
            // Shown on every resume, not only when the screen first opens.
            Toast.makeText(this, R.string.form_opciones_advertencia, Toast.LENGTH_LONG).show();
        }catch(Exception ex){
        	//*** Cerrar este formulario:
        	finish();
        	// Any failure while loading finishes the screen before reporting through
        	// MuestraErrorHilos, so a partly filled form cannot be saved.
        	uiUtils.MuestraErrorHilos(this);
        }
    }

    /**
     * Writes the widgets back in the order shown, so a parse failure midway leaves the earlier
     * setters applied and the later ones not. For example, an empty interval field makes
     * Integer.valueOf throw before setSincronizacionAutomatica is called. By then the two paths,
     * photo level, days, resolution and the first two checkboxes are already stored. The interval
     * is parsed even when automatic sync is off.
     */
    private void Guardar(){
    	try{
    		Sistema.setRutaDB(etrutadb.getText().toString());
    		Sistema.setRutaImagenes(etrutafoto.getText().toString());
    		Sistema.setNivelFoto(Integer.valueOf(etnivfot.getText().toString()));
    		Sistema.setDiasMaximoParte(Integer.valueOf(etdiasmax.getText().toString()));
    		Sistema.setResolucionMaxima(Integer.valueOf(etresolucion.getText().toString()));
    		Sistema.setEliminarAutoPartes(cbborrarpartesauto.isChecked());
    		Sistema.setSubirInfoSoloWifi(cbsincrowifi.isChecked());
    		Sistema.setSincronizacionAutomatica(cbsincroauto.isChecked(), Integer.valueOf(ettiemposincro.getText().toString()));
    		Sistema.setNoRealizarRecepcionEnSincronizacionAutomatica(cbsincronorecep.isChecked());
    		Sistema.setSpinnerTamanyoGrande(cbtamspinner.isChecked());
    		Sistema.setEnviarBackUpPorFTPPasivo(cbbackuppasivo.isChecked());
    		Sistema.setIdTema(stemas.getSelectedItemPosition());
    		Sistema.setTipoOrdenParte(sordenpartes.getSelectedItemPosition());
    		Sistema.setNumeroMaximoListaMensajesGlobal(Integer.valueOf(etmaxmsj.getText().toString()));
    		
    		// Android delivers RESULT_OK to the caller only if it is set before finish; this line
    		// is reached only after every setter succeeded.
    		setResult(RESULT_OK);
    		finish();
    	}catch(InterruptedException ex){
    		uiUtils.MuestraErrorHilos(this);
    	}catch(Exception ex){
    		Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Reached only after an update check that returned true and found a package. Yes starts the
     * update intent and shows an error toast if that throws. No calls DescartarActualizacion(true)
     * and ignores any exception from it.
     */
    private void ActualizarV2(){
		DialogInterface.OnClickListener clicksi=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(uiOpciones.this, R.string.msg_actualizando, Toast.LENGTH_LONG).show();
				try {Sistema.arrancarIntentActualizacion();} catch (Exception e) {
					Toast.makeText(uiOpciones.this, R.string.msg_error_actu, Toast.LENGTH_LONG).show();
				}				
			}
		};
		DialogInterface.OnClickListener clickno=new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				try {Sistema.DescartarActualizacion(true);} catch (Exception e) {}
			}
		};
		uiUtils.MuestraDialogoSiNo(this, getString(R.string.msg_existe_actu), clicksi, clickno);    	
    }
    /**
     * Each lanzar method fills a fresh Variables with this activity as context and one task code;
     * only lanzarActualizarApp also sets _forzada.
     */
    private void lanzarActualizarServidores(){
    	Variables var = new Variables();
    	var._ctxt = this;
    	var._tipo_tarea = TIPOTAREA_ACTUALIZAR_SERVIDORES;
    	lanzarTareaEnSegundoPlano(var);
    }
    
    private void lanzarReenviarImagenes(){
    	Variables var = new Variables();
    	var._ctxt = this;
    	var._tipo_tarea = TIPOTAREA_REENVIAR_IMAGENES;
    	lanzarTareaEnSegundoPlano(var);    
    }
    
    private void lanzarActualizarApp(){
    	Variables var = new Variables();
    	var._ctxt = this;
    	var._tipo_tarea = TIPOTAREA_ACTUALIZAR;
    	// Makes the check run as forced; when nothing is found, the msg_no_existe_actu text is
    	// produced.
    	var._forzada = true;
    	lanzarTareaEnSegundoPlano(var);    	
    }
    
    private void lanzarEnviarDB(){
    	Variables v = new Variables();
    	v._ctxt = this;
    	v._tipo_tarea = TIPOTAREA_ENVIARDB;
    	lanzarTareaEnSegundoPlano(v);
    }
    private void lanzarEnviarImagenes(){
    	Variables v = new Variables();
    	v._ctxt = this;
    	v._tipo_tarea = TIPOTAREA_ENVIARIMG;
    	lanzarTareaEnSegundoPlano(v);
    }
    
	@Override
	protected boolean tareaEnSegundoPlano(VariablesTareaSegundoPlano v) {
		// The cast holds because every launch in this class passes a Variables. resultado starts
		// false, and only branches that set it to true report success to the after-task hook.
		Variables var = (Variables)v;
		boolean resultado=false;
		// A separate if ahead of the else-if chain; it records its outcome only in _msg_final.
		if (v._tipo_tarea == TIPOTAREA_ENVIARDB){
	    	try {
				// Reads the passive-mode checkbox at run time, so its current on-screen state
				// applies even if it has not been saved with Guardar.
				Sistema.enviarDBAAkrolis(cbbackuppasivo.isChecked());
				v._msg_final = v._ctxt.getString(R.string.form_opciones_envdbok);
			} catch (Exception e) {
				v._msg_final = e.getMessage();
			};				
		};
		if (v._tipo_tarea == TIPOTAREA_ENVIARIMG){
	        try {
				Sistema.enviarImagenesAAkrolis(cbbackuppasivo.isChecked());
				v._msg_final = v._ctxt.getString(R.string.form_opciones_envimgok);				
				resultado = true;
			} catch (Exception e) {
				v._msg_final = e.getMessage();
				resultado = false;
			}			
		}else if (v._tipo_tarea == TIPOTAREA_ACTUALIZAR){
			try {
		    	// When an update is needed, the package is fetched and _actualizar_app set so the
		    	// after-task hook opens the install dialog. When none is needed, a message is set
		    	// only for a forced check. Either way, a check that throws nothing returns true.
		    	if (Sistema.EsNecesarioActualizar(var._forzada)) {
		    		Sistema.ActualizarPaqueteAplicacion(var._forzada);
		    		var._actualizar_app = true;
		    	
		    	} else {
		    		var._actualizar_app = false;
		    		if (var._forzada){
		    			var._msg_final = var._ctxt.getString(R.string.msg_no_existe_actu);
		    		};
		    	};
		    	resultado = true;
			} catch (Exception e) {
				resultado = false;
				var._msg_final = e.getMessage();
			}
			
		}else if (v._tipo_tarea == TIPOTAREA_ACTUALIZAR_SERVIDORES){
			try {
				// Rechecks each active server in turn. An exception from one ends the loop, so
				// later servers are not checked and the exception text replaces the success
				// message.
				for (ServicioWeb web : ServicioWeb.ListadoActivos()) {
					web.checkeaNombreServidor(true);
				};
				v._msg_final = var._ctxt.getString(R.string.form_opciones_actualizar_servidor_ok);
				resultado = true;
			} catch (Exception e) {
				resultado = false;
				v._msg_final = e.getMessage();
			}
			
		}else if (v._tipo_tarea == TIPOTAREA_REENVIAR_IMAGENES){
			// Sends images in three passes over the same date range, with the last argument 2,
			// then 1, then 0. contador counts only sends that returned true. For example, 3
			// successes in the first pass, none in the second and 2 in the third give 5.
			int contador = 0;
			Sincronizacion s = new Sincronizacion();
			try {
				ArrayList<Imagen> limagenes = Imagen.getListadoDesdeFecha(Fecha.getFecha(dpEnvioImagenes, null), 
						Fecha.getFecha(dpEnvioImagenesHasta, null), 2);
				// A null list skips its pass without error. Each send has its own try, so one
				// failing image does not stop the rest; a failure while building a list or reading
				// the dates aborts the whole task with that message.
				if (limagenes != null){
					for (Imagen item : limagenes) {
						try {
							if (s.enviarImagen(item, true)){
								contador++;
							}
						} catch (Exception e1) {
						};
					};
				};

				limagenes = Imagen.getListadoDesdeFecha(Fecha.getFecha(dpEnvioImagenes, null), 
						Fecha.getFecha(dpEnvioImagenesHasta, null), 1);
				if (limagenes != null){
					for (Imagen item : limagenes) {
						try {
							if (s.enviarImagen(item, true)){
								contador++;
							}
						} catch (Exception e1) {
						};
					};
				};

				limagenes = Imagen.getListadoDesdeFecha(Fecha.getFecha(dpEnvioImagenes, null), 
						Fecha.getFecha(dpEnvioImagenesHasta, null), 0);
				if (limagenes != null){
					for (Imagen item : limagenes) {
						try {
							if (s.enviarImagen(item, true)){
								contador++;
							}
						} catch (Exception e1) {
						};
					};
				};
				String txt = var._ctxt.getString(R.string.form_opciones_imagenesenviadas);
				// Every occurrence of #numimg in the resource text is replaced by the count; with
				// 5 sent, each becomes "5".
				txt = txt.replace("#numimg", String.valueOf(contador));
				v._msg_final = txt;
				resultado = true;
			} catch (Exception e) {
				resultado = false;
				v._msg_final = e.getMessage();
			}
		};
		return resultado;
	}
	@Override
	protected void eventosAntesDeEjecutarLaTareaEnSegundoPlano(
			VariablesTareaSegundoPlano v) {
		// Switches the progress bar with arguments 1 and true before the task; the after-task hook
		// reverses this with 0 and false.
		Componentes.cambiarVisibilidadDeUnView(pbTareaEnSegundoPlano, 1, true);		
	}
	@Override
	protected void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(
			boolean resultado, VariablesTareaSegundoPlano v) {
		Variables var = (Variables)v;
		// The bar is reset before the result is tested, so this happens whether or not the task
		// succeeded. Only a successful update check that found a package continues to
		// ActualizarV2.
		Componentes.cambiarVisibilidadDeUnView(pbTareaEnSegundoPlano, 0, false);
		if (resultado){
			if (v._tipo_tarea == TIPOTAREA_ACTUALIZAR){
				if (var._actualizar_app){
					ActualizarV2();
				};				
			};
		};
	}
	/**
	 * Progress updates and cancellation need no handling on this screen.
	 */
	@Override
	protected void eventosAlActualizarElEstadoDeProgreso(
			VariablesTareaSegundoPlano v, Integer... values) {
	}
	@Override
	protected void eventosAlCancelarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano v) {
	}

	/**
	 * Carries two update-only flags alongside the inherited task fields. _forzada is set before
	 * launch and read in the task body; _actualizar_app is written in the task body and read by
	 * the after-task hook.
	 */
	private class Variables extends VariablesTareaSegundoPlano{
		public boolean _forzada;
		public boolean _actualizar_app;
	}
}

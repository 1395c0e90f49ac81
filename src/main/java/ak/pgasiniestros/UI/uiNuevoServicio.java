/*
 * Form screen for creating or editing a ServicioWeb entry. onResume picks insert or modify mode
 * from the object stored under PARAM_SERVICIO_WEB, then fills the fields from that object, from
 * the static temporaries, or leaves them empty. The accept and auto-config buttons build a
 * Variables bundle and hand it to the inherited background-task mechanism, which calls
 * tareaEnSegundoPlano. There Guardar inserts or modifies the service and attaches any licence
 * warning, and on success eventosDespuesDeEjecutarLaTareaEnSegundoPlano shows that warning and
 * closes. Unsaved input survives leaving the screen through static fields written in onPause and
 * consumed in onResume, unless Cerrar raised sepidecierre first.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.interfaz.AkOnCerrarIdentity;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sistema;
import ak.ui.uiBase;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Extends uiBase, which supplies getManejadorComponentes, the EventosCierre field and the
 * background-task hooks overridden below.
 */
public class uiNuevoServicio extends uiBase{
	
	//TIPOS DE ACCIONES DE LA TAREA EN SEGUNDO PLANO
	private static final int TIPOTAREA_GUARDAR = 0;			//Guarda los datos del servicio, puede ser por Autoconfiguración o de forma Manual

	//Modos de Guardar
	private static final int NORMAL = 0;
	private static final int AUTOCONF = 1;
	
	/**
	 * Form mode chosen in onResume; Guardar inserts when INSERTANDO and modifies seractu when
	 * MODIFICANDO, and does nothing for any other value.
	 */
	private static final int INSERTANDO = 2;
	private static final int MODIFICANDO = 1;
	private int estado = INSERTANDO;
	
	private ImageButton btaceptar = null;
	private ImageButton btcancelar = null;
	private ImageButton btautoconfig = null;
	private EditText ethost = null;
	private EditText ethostalt = null;
	private EditText etusuario = null;
	private EditText etpassword = null;
	private EditText etautoconfig = null; 
	private CheckBox cbactivo = null;
	private TextView tvtitulo = null;
	private TextView tvgeoloctit = null;
	private TextView tvgeoloctipotit = null;
	private TextView tvgeoloctipo = null;
	private TextView tvgeolocdesdetit = null;
	private TextView tvgeolocdesde = null;
	private TextView tvgeolochastatit = null;
	private TextView tvgeolochasta = null;
	private TextView tvgeolocestadotit = null;
	private TextView tvgeolocestado = null;
	private TextView tvgeolocultenvtit = null;
	private TextView tvgeolocultenv = null;
	private ProgressBar pbestado = null;

    /**
     * seractu is the service being edited and is set only in modify mode; serautoconf holds a
     * service parsed from the auto-config text and is cleared after every save attempt.
     */
    private ServicioWeb seractu = null;
    private ServicioWeb serautoconf = null;
	
	/**
	 * Static, so shared by every instance of this screen: onPause copies the typed values here,
	 * and onResume writes back the non-empty ones and resets each to an empty string, so each is
	 * used once. An empty value cannot be told apart from none, so a field the user cleared in
	 * modify mode comes back with the stored service's value.
	 */
	private static String hosttmp;
	private static String hostalttmp;
	private static String usutmp;
	private static String passtmp;
	private static String autoconftmp;
	private static boolean activotmp;
	/**
	 * True once Cerrar has run, which stops onPause from saving the temporaries; onResume sets it
	 * back to false on every visit.
	 */
	private static boolean sepidecierre;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		//Obtenemos el Tema en Uso
        Sistema.cambiarATemaEnUso(this);
		
		setContentView(R.layout.nuevoservicio);
		
		btaceptar = (ImageButton) findViewById(R.id.ib1);
		btcancelar = (ImageButton) findViewById(R.id.ib2);
		btautoconfig = (ImageButton) findViewById(R.id.ib3);
		ethost = (EditText) findViewById(R.id.et1);
		ethostalt = (EditText) findViewById(R.id.et5);
		etusuario = (EditText) findViewById(R.id.et2);
		etpassword = (EditText) findViewById(R.id.et3);
		etautoconfig = (EditText) findViewById(R.id.et4);
		cbactivo = (CheckBox) findViewById(R.id.cb1);
		tvtitulo = (TextView) findViewById(R.id.tv1);

		tvgeoloctit = (TextView)findViewById(R.id.tv6);
		tvgeoloctipotit = (TextView)findViewById(R.id.tv7);
		tvgeoloctipo = (TextView)findViewById(R.id.tv8);
		tvgeolocdesdetit = (TextView)findViewById(R.id.tv9);
		tvgeolocdesde = (TextView)findViewById(R.id.tv10);
		tvgeolochastatit = (TextView)findViewById(R.id.tv11);
		tvgeolochasta = (TextView)findViewById(R.id.tv12);
		tvgeolocestadotit = (TextView)findViewById(R.id.tv13);
		tvgeolocestado = (TextView)findViewById(R.id.tv14);
		tvgeolocultenvtit = (TextView)findViewById(R.id.tv15);
		tvgeolocultenv = (TextView)findViewById(R.id.tv16);

		pbestado = (ProgressBar) findViewById(R.id.pb1);
		
		//Botones
		btaceptar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				lanzarGuardarManual();
			}
		});
		btcancelar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Cerrar();
			}
		});
		btautoconfig.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				lanzarGuardarAuto();
			}
		});
		
		//ETAutoconfiguracion. OnFocusChange
		etautoconfig.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						//Si tiene el contenido de Autoconfiguracion lo eliminamos
						if(((EditText)v).getText().toString().equals(v.getContext().getString(R.string.msg_autoconfig))){
							((EditText)v).setText("");
						}
					}else{
						//Si se ha perdido el foco y no hay nada escrito le mostramos el mensaje de autoconfiguración
						if(Cadenas.EsNullOVacia(((EditText)v).getText().toString())){
							((EditText)v).setText(v.getContext().getString(R.string.msg_autoconfig));
						}
					}
				
			}
		});
		
		//Eventos Cierre
		EventosCierre = new AkOnCerrarIdentity(){
			@Override
			public boolean onSalirDeIdentity(Parametro mostrar_confirmacion_salida){ mostrar_confirmacion_salida.setParametroBOOL(false); return true;} 
		};
		
		//CONFIGURAMOS LA PROGRESSBAR DE LAS TAREAS EN SEGUNDO PLANO
		this.getManejadorComponentes().setProgressBarTareaSegundoPlano(this.pbestado);
		
		//Establecemos los componentes desactivables
		getManejadorComponentes().agregarComponentesDesactivables(true, btaceptar, btcancelar, ethost, etusuario, etpassword, etautoconfig, ethostalt);
		
		// Default for the active checkbox before any saved value exists.
		activotmp = true;
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		// A missing parameter and a parameter holding a null object both lead to insert mode; any
		// ServicioWeb found is edited in place.
		Parametro p = ColeccionDeParametros.get("PARAM_SERVICIO_WEB");
		ServicioWeb s = null;;
		if(p != null){
			s = (ServicioWeb) p.getObjeto();
		}
		
		if(s == null){
			estado = INSERTANDO;
			seractu = null;
			
			//Hosts
			if(Cadenas.EsNullOVacia(hosttmp)){
				ethost.setText("");
			}else{
				ethost.setText(hosttmp);
				hosttmp = "";
			}
			if(Cadenas.EsNullOVacia(hostalttmp)){
				ethostalt.setText("");
			}else{
				ethostalt.setText(hostalttmp);
				hostalttmp = "";
			}
			//Usuario
			if(Cadenas.EsNullOVacia(usutmp)){
				etusuario.setText("");
			}else{
				etusuario.setText(usutmp);
				usutmp = "";
			}
			//Password
			if(Cadenas.EsNullOVacia(passtmp)){
				etpassword.setText("");
			}else{
				etpassword.setText(passtmp);
				passtmp = "";
			}
			//Autoconfiguración
			if(!Cadenas.EsNullOVacia(autoconftmp)){
				etautoconfig.setText(autoconftmp);
				autoconftmp = "";
			}
			// The checkbox is hidden while inserting, and Guardar does not read it on the insert
			// path.
			cbactivo.setChecked(activotmp);
			activotmp = true;
			cbactivo.setVisibility(View.GONE);
			
			//Textos
			tvtitulo.setText(R.string.form_lserviciosweb_tit);
			
			//GEOLOC (0 oculta, 1 muestra)
			Componentes.cambiarVisibilidadDeUnView(tvgeoloctit, 0);
			Componentes.cambiarVisibilidadDeUnView(tvgeoloctipotit, 0);
			Componentes.cambiarVisibilidadDeUnView(tvgeoloctipo, 0);
			Componentes.cambiarVisibilidadDeUnView(tvgeolocdesdetit, 0);
			Componentes.cambiarVisibilidadDeUnView(tvgeolocdesde, 0);
			Componentes.cambiarVisibilidadDeUnView(tvgeolochastatit, 0);
			Componentes.cambiarVisibilidadDeUnView(tvgeolochasta, 0);
			Componentes.cambiarVisibilidadDeUnView(tvgeolocestadotit, 0);
			Componentes.cambiarVisibilidadDeUnView(tvgeolocestado, 0);
			Componentes.cambiarVisibilidadDeUnView(tvgeolocultenv, 0);
			Componentes.cambiarVisibilidadDeUnView(tvgeolocultenvtit, 0);
			
			
		}else{
			estado = MODIFICANDO;
			seractu = s;
			
			//Hosts
			if(Cadenas.EsNullOVacia(hosttmp)){
				ethost.setText(seractu.getHost());
			}else{
				ethost.setText(hosttmp);
				hosttmp = "";
			}
			if(Cadenas.EsNullOVacia(hostalttmp)){
				ethostalt.setText(seractu.getHostAlternativo());
			}else{
				ethostalt.setText(hostalttmp);
				hostalttmp = "";
			}
			//Usuario
			if(Cadenas.EsNullOVacia(usutmp)){
				etusuario.setText(seractu.getUser());
			}else{
				etusuario.setText(usutmp);
				usutmp = "";
			}
			
			//Password
			if(Cadenas.EsNullOVacia(passtmp)){
				etpassword.setText(seractu.getPassword());
			}else{
				etpassword.setText(passtmp);
				passtmp = "";
			}
			// In modify mode the checkbox always comes from the stored service, not from
			// activotmp, which is only reset here.
			cbactivo.setChecked(seractu.getActivo());
			activotmp = true;
			cbactivo.setVisibility(View.VISIBLE);
			
			//Textos
			tvtitulo.setText(R.string.form_lserviciosweb_tit2);
			
			//Autoconfiguración solo disponible en inserción
			etautoconfig.setVisibility(View.INVISIBLE);
			btautoconfig.setVisibility(View.INVISIBLE);
			
			//GEOLOC
			Componentes.cambiarVisibilidadDeUnView(tvgeoloctit, 1);
			Componentes.cambiarVisibilidadDeUnView(tvgeoloctipotit, 1);
			Componentes.cambiarVisibilidadDeUnView(tvgeoloctipo, 1);
			Componentes.cambiarVisibilidadDeUnView(tvgeolocestadotit, 1);
			Componentes.cambiarVisibilidadDeUnView(tvgeolocestado, 1);
			Componentes.cambiarVisibilidadDeUnView(tvgeolocultenv, 1);
			Componentes.cambiarVisibilidadDeUnView(tvgeolocultenvtit, 1);
			Componentes.setTexto(tvgeolocultenv, Fecha.DateToFormatoFecha(seractu.getUltimoEnvioDePosicion()));
			
			//Modo de geolocalización: 2 franja, 1 permanente, otro inactiva
			if(seractu.getModoGeolocalizacion() == 2){
				Componentes.setTexto(tvgeoloctipo, R.string.form_serviciosweb_geoloc_franja);
			}else if(seractu.getModoGeolocalizacion() == 1){
				Componentes.setTexto(tvgeoloctipo, R.string.form_serviciosweb_geoloc_permanente);
			}else{
				Componentes.setTexto(tvgeoloctipo, R.string.form_serviciosweb_geoloc_inactiva);
			}
			
			//Estado del almacenamiento: 0 desactivado, 1 almacenando, otro no almacenando
			try{
				if(seractu.getEstadoAlmacenamientoUbicacion() == 0){
					Componentes.setTexto(tvgeolocestado, R.string.form_serviciosweb_geoloc_estado_desactivado);
				}else if(seractu.getEstadoAlmacenamientoUbicacion() == 1){
					Componentes.setTexto(tvgeolocestado, R.string.form_serviciosweb_geoloc_estado_almacenando);
				}else{
					Componentes.setTexto(tvgeolocestado, R.string.form_serviciosweb_geoloc_estado_no_almacenando);
				}
			}catch(Exception e){}
			if(seractu.getModoGeolocalizacion() == 2){
				Componentes.cambiarVisibilidadDeUnView(tvgeolocdesdetit, 1);
				Componentes.cambiarVisibilidadDeUnView(tvgeolocdesde, 1);
				Componentes.cambiarVisibilidadDeUnView(tvgeolochastatit, 1);
				Componentes.cambiarVisibilidadDeUnView(tvgeolochasta, 1);
				
				Componentes.setTexto(tvgeolocdesde, Fecha.DateToFormatoHora(seractu.getInicioGeolozacion()));
				Componentes.setTexto(tvgeolochasta, Fecha.DateToFormatoHora(seractu.getFinGeolozacion()));
			}else{
				Componentes.cambiarVisibilidadDeUnView(tvgeolocdesdetit, 0);
				Componentes.cambiarVisibilidadDeUnView(tvgeolocdesde, 0);
				Componentes.cambiarVisibilidadDeUnView(tvgeolochastatit, 0);
				Componentes.cambiarVisibilidadDeUnView(tvgeolochasta, 0);
			}
			
		}
		
		sepidecierre = false;
		
	}
	
	private void cambiarVisibilidadProgressBar(boolean visible){
		
		if(visible){
			Componentes.cambiarVisibilidadDeUnView(pbestado, 1); 
			pbestado.bringToFront();
		}else{
			Componentes.cambiarVisibilidadDeUnView(pbestado, 0);
		}
	}
	
	/**
	 * Returns an empty string when the licence state is 1; otherwise it returns a warning. For
	 * example, state 2 gives form_menu_error_licencia_2, state -2 gives
	 * form_menu_error_licencia_3, and any other value such as 0 gives form_menu_error_licencia_1.
	 * Each warning is prefixed with two inverted exclamation marks, the atencion text and "!!: ".
	 */
	private String VerificarLicencia(ServicioWeb s){
		String txt = "";
		if(s.getEstadoLicencia() != 1){
			if(s.getEstadoLicencia() == 2){
				txt = this.getString(R.string.form_menu_error_licencia_2);
			}else if (s.getEstadoLicencia() == -2){
				txt = this.getString(R.string.form_menu_error_licencia_3);
			}else{
				txt = this.getString(R.string.form_menu_error_licencia_1);
			}
			
			if(!Cadenas.EsNullOVacia(txt)){
				txt = "\u00A1\u00A1" + this.getString(R.string.atencion) + "!!: " + txt;
			}
		}
		
		return txt;
	}
	
	/**
	 * sepidecierre is raised before finish so the onPause that follows does not copy the fields
	 * back into the temporaries cleared here.
	 */
	private void Cerrar(){
		sepidecierre = true;
		
		//Eliminar Temporales
		autoconftmp = "";
		hosttmp = "";
		hostalttmp = "";
		passtmp = "";
		usutmp = "";
		activotmp = true;
		
		finish();
	}
	
	/*********************************************************************************************************
	 * TAREA EN SEGUNDO PLANO 
	 *********************************************************************************************************/
	private void CargarAutoconfiguracion() throws Exception{
		// When the field still shows the placeholder, serautoconf stays null and Guardar falls
		// back to the typed host, user and password, even in AUTOCONF mode.
		if(!etautoconfig.getText().toString().equals(this.getString(R.string.msg_autoconfig))){
			try{
				ServicioWeb s = ServicioWeb.AutoGenerar(etautoconfig.getText().toString());
				serautoconf = s;
			}catch(Exception e){
				serautoconf = null;
				throw e;
			}
		}else{
			serautoconf = null;
		}
	}
	
	/**
	 * Inserts a new service or modifies seractu according to estado, and returns whatever Insertar
	 * or Modificar returns. The licence check runs after either call regardless of its result, and
	 * a non-empty warning is stored in v._msg_toast only when v is not null.
	 */
	private boolean Guardar(Variables v) throws Exception{
		boolean resultado = false;;
		ServicioWeb s = null;
		String advertencia = null;
		
		if(estado == INSERTANDO){
			if(serautoconf == null){
				// Manual insert path; the active checkbox value is not passed to the constructor.
				s = new ServicioWeb(ethost.getText().toString(), ethostalt.getText().toString(), etusuario.getText().toString(), etpassword.getText().toString());
			}else{
				s = serautoconf;
			}
			resultado = s.Insertar();
			advertencia = this.VerificarLicencia(s);
		}else if(estado == MODIFICANDO){
			// Edits the same object that onResume took from PARAM_SERVICIO_WEB, so the changes are
			// applied to it before Modificar runs, whether or not Modificar succeeds.
			seractu.setHost(ethost.getText().toString());
			seractu.setHostAlternativo(ethostalt.getText().toString());
			seractu.setUsuario(etusuario.getText().toString());
			seractu.setPassword(etpassword.getText().toString());
			seractu.setActivo(cbactivo.isChecked());
			resultado = seractu.Modificar();
			advertencia = this.VerificarLicencia(seractu);
		}
		
		//ADVERTENCIA
		if(!Cadenas.EsNullOVacia(advertencia) && v != null){
			v._msg_toast = advertencia;
		}
		
		return resultado;
	}
	
	@Override
	protected void onPause(){
		
		// Leaving the screen any way other than Cerrar keeps the typed values, so onResume can
		// restore them on return.
		if(!sepidecierre){
			/*
			 * Si se ha cerrado el formulario sin presionar ninguna de los 2 botones, se guardan los datos introducidos
			 * para que al volver lo encuentre de la misma manera.
			 */
			hosttmp = ethost.getText().toString();
			hostalttmp = ethostalt.getText().toString();
			usutmp = etusuario.getText().toString();
			passtmp = etpassword.getText().toString();
			autoconftmp = etautoconfig.getText().toString();
			activotmp = cbactivo.isChecked();
		}
		
		super.onPause();
	}
	
	/*********************************************************************************************************
	 * MANEJO DE LA TAREA EN SEGUNDO PLANO 
	 *********************************************************************************************************/
	private void lanzarGuardarManual(){
		Variables v = new Variables();
    	v._ctxt = this;
    	v._modo = NORMAL;
    	v._tipo_tarea = TIPOTAREA_GUARDAR;
    	
    	this.lanzarTareaEnSegundoPlano(v);
	}
	private void lanzarGuardarAuto(){
		Variables v = new Variables();
    	v._ctxt = this;
    	v._modo = AUTOCONF;
    	v._tipo_tarea = TIPOTAREA_GUARDAR;
    	
    	this.lanzarTareaEnSegundoPlano(v);
	}

	@Override
	protected boolean tareaEnSegundoPlano(VariablesTareaSegundoPlano v) {
		// The cast holds because both launchers pass this class's Variables.
		Variables var = (Variables)v;
		boolean resultado = false;
		
		if(var._tipo_tarea == TIPOTAREA_GUARDAR){
			try{
				//Autoconfiguración. Retorna Exception en caso de no ser correcto el formato
	    		if(var._modo == AUTOCONF){
	    			CargarAutoconfiguracion();
	    		}
	    		
	            //Guardamos el servicio
	            resultado = Guardar(var);
			}catch(Exception e){
				resultado = false;
				// Any exception, whether from parsing or from Guardar, becomes a false result with
				// its message placed in _msg_final.
				var._msg_final = e.getMessage();
			}finally{
				// Cleared in every case so that a later manual save cannot reuse a previously
				// parsed service.
				serautoconf = null;
			}
			
		}
		return resultado;
	}

	@Override
	protected void eventosAntesDeEjecutarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano v) {}

	@Override
	protected void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(boolean resultado, VariablesTareaSegundoPlano v) {
		// Only success is handled here: the toast shows any licence warning, then Cerrar closes
		// the screen and clears the temporaries. On failure the form stays open with its contents.
		if(resultado){
			Variables var = (Variables)v;
			if(!Cadenas.EsNullOVacia(var._msg_toast)){
				Toast.makeText(this, var._msg_toast, Toast.LENGTH_LONG).show();
			}
			Cerrar();
		}
	}

	@Override
	protected void eventosAlActualizarElEstadoDeProgreso(VariablesTareaSegundoPlano v, Integer... values) {}

	@Override
	protected void eventosAlCancelarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano v) {}
	
	
	//Clase Variables para el Manejo de Tareas en Segundo Plano
	private class Variables extends VariablesTareaSegundoPlano{
		public int _modo;					//Normal o Autoconfiguracion
		public String _msg_toast;			//Mensaje Toast de Advertencia
	}

}

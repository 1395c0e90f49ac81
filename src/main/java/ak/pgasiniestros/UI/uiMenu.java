/*
 * Main menu screen of the app, which applies the saved theme, binds the layout's buttons and wires
 * their click handlers when created. Each time it comes to the foreground it refreshes what it
 * shows: the full menu and its checks, or only the lock message and the exit button when the
 * system reports a lock. Part requests, version checks, licence checks and licence release all run
 * through the base class's task runner. A private Variables object carries the task type and
 * inputs, tareaEnSegundoPlano does the work and records results in it, and the before/after
 * overrides toggle the buttons and apply those results. Synchronization uses its own AsyncTask,
 * TareaDeSincronizacion, and also ends with a licence recheck.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.dialogo.DialogoSeleccionarSpinner;
import ak.dialogo.DialogoSimple;
import ak.general.Cadenas;
import ak.general.Conectividad;
import ak.general.Memoria;
import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Mensaje;
import ak.pgasiniestros.core.PaqueteSincronizacion;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.ProcesoSincronizacion;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sincronizacion;
import ak.pgasiniestros.core.Sistema;
import ak.pgasiniestros.core.SolicitarParte;
import ak.ui.uiBase;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class uiMenu extends uiBase  
{
	/**
	 * Theme id recorded when the screen is built and again just before the general options screen
	 * opens; onActivityResult compares it with the current theme to detect a change.
	 */
	private int ultimo_tema_sel;
	
	/**
	 * Request codes given to startActivityForResult; onActivityResult only acts on REQUEST_OPCGEN
	 * returning RESULT_OK.
	 */
	private int REQUEST_PEDIRUSU = 0;
	private int REQUEST_PEDIRHOST = 1;
	private int REQUEST_OPCGEN = 2;
	private int REQUEST_SERVICIOS = 3;
	/**
	 * Task type codes stored in Variables._tipo_tarea; both tareaEnSegundoPlano and the after-task
	 * hook branch on them, so each launch must set one of these values.
	 */
	private int TIPOTAREA_SOLICITAR_PARTE = 0;
	private int TIPOTAREA_COMPROBAR_VERSION_NUEVA = 1;
	private int TIPOTAREA_VALIDAR_LICENCIA = 2;
	private int TIPOTAREA_DESVALIDAR_LICENCIA = 3;
	/**
	 * Screen modes understood by CambiarModo; a value other than these three leaves every view's
	 * visibility as it was.
	 */
	private final int MODO_INICIO = 0;
	private final int MODO_NORMAL = 1;
	private final int MODO_BLOQUEO = 2;
	private TextView tvusu = null;
	private TextView tvtexto1 = null;
	private TextView tvlicencia = null;
	private Button btusu = null;
	private Button bthost = null;
	private ImageButton btsinc = null;
	private ImageButton btlista = null;
	private ImageButton btconfig = null;
	private ImageButton btsalir = null;
	private ImageButton btlicencia = null;
	private ImageButton btopcgen = null;
	private ImageButton btservicios = null;
	private ImageButton btsolicitarparte = null;
	private ImageButton btvermensajes = null;
	private ImageButton btactualizar = null;
	private ImageButton btborrarlicencia = null;
	private ProgressBar progress = null;
	private HorizontalScrollView scrollopc = null;
	private TextView txtversion = null;
	private ImageView ivLocalizacion = null;
	
	private static boolean primer_arranque = true;
	
	/**
	 * Runs the start-up operations again with the application context each time the activity
	 * starts. If they are interrupted, the screen closes and a thread error is shown.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
			Sistema.OperacionesIniciales(getApplicationContext());
		}  
		catch (InterruptedException e)
		{
			this.finish();
			uiUtils.MuestraErrorHilos(this);
		} 
		
	}
	
	/**
	 * Enables or disables every action button together, so the user cannot start another action
	 * while a task or synchronization is running; btusu is not part of the group.
	 */
	private void EstadoBotones(boolean estado)
	{
		btsinc.setEnabled(estado);
		btlista.setEnabled(estado);
		btconfig.setEnabled(estado);
		btlicencia.setEnabled(estado);
		btsalir.setEnabled(estado);
		btopcgen.setEnabled(estado);
		bthost.setEnabled(estado);
		btservicios.setEnabled(estado);
		btsolicitarparte.setEnabled(estado);
		btvermensajes.setEnabled(estado);
		btactualizar.setEnabled(estado);
		btborrarlicencia.setEnabled(estado);
	}
	
	/**
	 * In lock mode the action buttons become GONE, so they take no layout space, while the other
	 * hidden views stay INVISIBLE and keep their space. Normal mode hides the secondary options
	 * row, which the config button toggles later.
	 */
	private void CambiarModo(int modo)
	{
		if (modo == MODO_INICIO)
		{
			btusu.setVisibility(View.VISIBLE);
			bthost.setVisibility(View.VISIBLE);
			tvtexto1.setVisibility(View.VISIBLE);
			btsalir.setVisibility(View.VISIBLE);
			btsinc.setVisibility(View.INVISIBLE);
			btlista.setVisibility(View.INVISIBLE);
			btconfig.setVisibility(View.INVISIBLE);
			tvlicencia.setVisibility(View.INVISIBLE);
			btactualizar.setVisibility(View.INVISIBLE);
			btlicencia.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.INVISIBLE);
			btopcgen.setVisibility(View.INVISIBLE);
			scrollopc.setVisibility(View.INVISIBLE);
			btservicios.setVisibility(View.INVISIBLE);
			btsolicitarparte.setVisibility(View.INVISIBLE);
			btvermensajes.setVisibility(View.INVISIBLE);
			btactualizar.setVisibility(View.INVISIBLE);
			btborrarlicencia.setVisibility(View.INVISIBLE);
		}
		else if (modo == MODO_NORMAL)
		{
			btsolicitarparte.setVisibility(View.VISIBLE);
			btsinc.setVisibility(View.VISIBLE);
			btlista.setVisibility(View.VISIBLE);
			btconfig.setVisibility(View.VISIBLE);
			btsalir.setVisibility(View.VISIBLE);
			btusu.setVisibility(View.INVISIBLE);
			bthost.setVisibility(View.INVISIBLE);
			tvtexto1.setVisibility(View.INVISIBLE); 
			tvlicencia.setVisibility(View.INVISIBLE);
			btlicencia.setVisibility(View.INVISIBLE);
			btactualizar.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.INVISIBLE);
			btopcgen.setVisibility(View.INVISIBLE);
			scrollopc.setVisibility(View.INVISIBLE);
			btservicios.setVisibility(View.INVISIBLE);
			btvermensajes.setVisibility(View.VISIBLE);
			btborrarlicencia.setVisibility(View.INVISIBLE);
		}
		else if (modo == MODO_BLOQUEO)
		{
			btsolicitarparte.setVisibility(View.GONE);
			btsinc.setVisibility(View.GONE);
			btlista.setVisibility(View.GONE);
			btconfig.setVisibility(View.GONE);
			btsalir.setVisibility(View.VISIBLE);
			btusu.setVisibility(View.INVISIBLE);
			bthost.setVisibility(View.INVISIBLE);
			tvtexto1.setVisibility(View.VISIBLE);
			tvlicencia.setVisibility(View.INVISIBLE);
			btlicencia.setVisibility(View.INVISIBLE);
			btactualizar.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.INVISIBLE);
			btopcgen.setVisibility(View.INVISIBLE);
			scrollopc.setVisibility(View.INVISIBLE);
			btservicios.setVisibility(View.INVISIBLE);
			btvermensajes.setVisibility(View.GONE);
			btborrarlicencia.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs on every return to the foreground, so the user name, licence label, update prompt,
	 * free-space warning, sync summary and location icon are all refreshed after any sub-screen
	 * closes.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
	
		if (Sistema.getExisteBloqueo() == false)
		{
			CambiarModo(MODO_NORMAL);
			
			MostrarNombreUsuario();
			lanzarComprobarLicencia(false, false);
			ComprobarVersionNueva();
			
			// Clears the shared part filter so the list screen starts unfiltered after returning
			// to the menu.
			Parte.getFiltro().Limpiar();
			
			// Must run after CambiarModo: normal mode makes tvtexto1 INVISIBLE, and this call then
			// decides whether the warning text is shown or removed.
			comprobarEspacioLibre(); 
			mostrarResumenSincroSegundoPlano();
			mostrarIconoUbicacion();
		}
		else
		{
			CambiarModo(MODO_BLOQUEO);
			// The lock warning from resources comes first, then the system's own lock message on a
			// new line.
			tvtexto1.setText(getString(R.string.aviso_bloqueo) + "\n" + Sistema.getMensajeBloqueo());
		}
	}

	
	/**
	 * The icon is shown once any active service reports a non-zero location storage state; the
	 * loop stops at the first such service. Any exception while listing services is swallowed and
	 * leaves the icon hidden, and a missing icon view also leaves mostrar false.
	 */
	private void mostrarIconoUbicacion()    
	{
		boolean mostrar = false;
		if (ivLocalizacion != null)
		{	
			try 
			{
				ArrayList<ServicioWeb> ls = ServicioWeb.ListadoActivos(); 
				if (ls != null)   
				{
					for (ServicioWeb item : ls)   
					{
						if (item.getEstadoAlmacenamientoUbicacion() != 0)   
						{
							mostrar = true;  
							break;
						}
					}
				}
			}   
			catch (Exception e)
			{
			}
		}
		
		if (mostrar)
		{
			Componentes.cambiarVisibilidadDeUnView(ivLocalizacion, 1);
		}
		else
		{
			Componentes.cambiarVisibilidadDeUnView(ivLocalizacion, 0);
		}
	}

	
	/**
	 * Shows the summary dialog only when the synchronization process counted at least one part
	 * sent or received.
	 */
	private void mostrarResumenSincroSegundoPlano()
	{
		if (ProcesoSincronizacion.getPartesEnviados() > 0 || ProcesoSincronizacion.getPartesRecibidos() > 0)
		{
			String txt = ProcesoSincronizacion.getResumen(true);
			uiUtils.MuestraDialogoSimple(this, txt, getString(R.string.form_menu_dialog_resumen_tit), getString(R.string.acepto_term));
		}
	}
	
	/**
	 * Picks the warning by storage usage. For example, at 95 the first test fails and the second
	 * passes, so the 90 percent warning is shown; at 98 or above the 98 percent warning wins.
	 * Below 90 the text is removed and cleared.
	 */
	private void comprobarEspacioLibre() 
	{
		if (Memoria.getPorcentajeUso(1) >= 98)
		{
			tvtexto1.setVisibility(View.VISIBLE);
			tvtexto1.setText(getString(R.string.aviso_98_porcen_sd));
		}
		else if (Memoria.getPorcentajeUso(1) >= 90)
		{
			tvtexto1.setVisibility(View.VISIBLE);
			tvtexto1.setText(getString(R.string.aviso_90_porcen_sd));
		}
		else
		{
			tvtexto1.setVisibility(View.GONE);
			tvtexto1.setText("");
		}
	}

	
	/**
	 * Shows the name of the first active service whose user name is not empty. If services exist
	 * but none has a name, the loop ends without touching tvusu, so the previous text remains. A
	 * listing error shows a dialog and clears the label.
	 */
	private void MostrarNombreUsuario()
	{
		ArrayList<ServicioWeb> servicios = null;
		try 
		{
			servicios = ServicioWeb.ListadoActivos();
		} 
		catch (InterruptedException e) 
		{
			uiUtils.MuestraErrorHilos(this);
		} 
		catch (Exception e)   
		{
			uiUtils.MuestraError(this, e.getMessage());
		}	
		
		if (servicios != null)
		{
			if (servicios.size() > 0)
			{
				for (ServicioWeb item : servicios)
				{
					if (Cadenas.EsNullOVacia(item.getNombreUsuario()) == false)
					{
						tvusu.setText(item.getNombreUsuario());
						break;
					}
				}
			}
			else
			{
				tvusu.setText("");
			}
		}
		else
		{
			tvusu.setText("");  
		}
	}
	
	/**
	 * Non-forced check, so when no update exists tareaEnSegundoPlano sets no message and the user
	 * sees nothing.
	 */
	private void ComprobarVersionNueva()
	{
		Variables var = new Variables();
		var._ctxt = this;
		var._tipo_tarea = this.TIPOTAREA_COMPROBAR_VERSION_NUEVA;
		var._forzada = false;
		lanzarTareaEnSegundoPlano(var);
	}
	
	
	/**
	 * Asks whether to install the update found by the version check. Yes shows a toast and starts
	 * the update intent, with an error toast if starting it fails. No tells the system to discard
	 * the update, ignoring any error.
	 */
	private void ActualizarV2()
	{
		DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Toast.makeText(uiMenu.this, R.string.msg_actualizando, Toast.LENGTH_LONG).show();
				try 
				{
					 Sistema.arrancarIntentActualizacion();
				}   
				catch (Exception e)
				{
					Toast.makeText(uiMenu.this, R.string.msg_error_actu, Toast.LENGTH_LONG).show();
				} 
			}
		};
		
		DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				try 
				{
					Sistema.DescartarActualizacion(true);
				} 
				catch (Exception e) 
				{
					//do nothing   
				}
			}
		};
		
		uiUtils.MuestraDialogoSiNo(this, getString(R.string.msg_existe_actu), clicksi, clickno);
	}
	
	
	/**
	 * Lets the user pick one active service from a spinner dialog; the chosen item arrives as arg1
	 * and its licence is released as a background task. An exception while listing services
	 * reaches the caller, whose button handler ignores it.
	 */
	private void darLicenciaDeBaja() throws Exception
	{
		AkOnClickListener evento_aceptar = new AkOnClickListener()
		{
			@Override
			public void onButtonClick(int arg0, Object arg1, ColeccionDeParametros arg2, Context ctxt)
			{
				ServicioWeb s = (ServicioWeb) arg1;
				lanzarDarLicenciaDeBaja(s);
			}
		};
		ArrayList<ServicioWeb> ls = ServicioWeb.ListadoActivos();
		DialogoSeleccionarSpinner diag = new DialogoSeleccionarSpinner(this, getString(R.string.form_menu_dardebaja_licencia_tit), evento_aceptar, null, null, ls, Sistema.getLayoutSpinner());
		diag.show();
	}
	
	/**
	 * Packs the chosen service into a release task so the network call runs through the task
	 * runner with buttons disabled.
	 */
	private void lanzarDarLicenciaDeBaja(ServicioWeb s)
	{
		Variables v = new Variables();
		v._sw = s;
		v._ctxt = this;
		v._tipo_tarea = TIPOTAREA_DESVALIDAR_LICENCIA;
		lanzarTareaEnSegundoPlano(v);
	}
	 
	/**
	 * Task-side worker for licence release. Any exception from the service propagates to
	 * tareaEnSegundoPlano, which stores its message. On success the after hook starts a fresh
	 * licence check so the label reflects the release.
	 */
	private void darLicenciaDeBaja(Variables v) throws InterruptedException, IOException, XmlPullParserException
	{
		v._sw.darDeBajaLicencia();
		v._msg_final = v._ctxt.getString(R.string.form_menu_dardebaja_licencia_aceptada); 
	}
	
	/**
	 * Checks every active service's licence, passing the forced flag through. A failing check is
	 * swallowed, so one service's error does not stop the rest, and that service is then classed
	 * by whatever state it reports. State 1 counts as valid, 2 as in trial, and any other value as
	 * not validated.
	 */
	private void comprobarLicencia(Variables v) throws Exception
	{
		boolean en_prueba = false;
		boolean no_validada = false;
		
		ArrayList<ServicioWeb> ls = ServicioWeb.ListadoActivos();
		if (ls.size() != 0)
		{
			String txt_resumen = "";
			
			for (ServicioWeb item : ls)
			{
				try
				{
					item.CheckeaLicencia(v._forzada);
				}
				catch (Exception e)
				{}
				
				if (v._mostr_msg)  
				{
					// Builds one summary line per provider without a toast, since
					// MuestraMSGLicencia is called with mostrar false.
					txt_resumen += MuestraMSGLicencia(item.getEstadoLicencia(), item.getNombreProveedor(), false) + "\n";
				}
				
				if (item.getEstadoLicencia() == 1)
				{
					//do nothing
				}
				else if (item.getEstadoLicencia() == 2)
				{
					en_prueba = true;
				}
				else
				{
					no_validada = true;
				}
			}
			
			if (v._mostr_msg)
			{
				if (Cadenas.EsNullOVacia(txt_resumen))
				{
					txt_resumen = getString(R.string.form_menu_todas_licencias_desactivadas);
				}
				v._msg_final = txt_resumen;
			}
			
			
			//mostrar/ocultar textview de licencia
			txt_resumen = "";
			// Not-validated is assigned after trial, so it wins. For example, one service in trial
			// and another not validated gives the not-validated text; only valid licences leave
			// the text empty and the label hidden.
			if (en_prueba) txt_resumen = getString(R.string.algunas_licencias_en_prueba);
			if (no_validada) txt_resumen = getString(R.string.algunas_licencias_no_validadas);
			
			v._txt_tvlicencia = txt_resumen;
			if (Cadenas.EsNullOVacia(txt_resumen))
			{
				v._mostrar_tvlicencia = false;
			}
			else
			{
				v._mostrar_tvlicencia = true;
			}
		}
		else
		{
			// With no active services the label is always shown, carrying the no-service text.
			v._txt_tvlicencia = v._ctxt.getString(R.string.ningun_servicio);   
			v._mostrar_tvlicencia = true;
			
			if (v._mostr_msg)
			{
				v._msg_final = getString(R.string.form_menu_noservicio);
			}
		}
	}
	
	/**
	 * mostrarmsg decides whether a per-provider summary becomes the final message; forzar is
	 * handed to each service's licence check.
	 */
	private void lanzarComprobarLicencia(boolean mostrarmsg, boolean forzar)
	{
		Variables v = new Variables();
		v._tipo_tarea = TIPOTAREA_VALIDAR_LICENCIA; 
		v._mostr_msg = mostrarmsg;
		v._forzada = forzar;
		v._ctxt = this;
		lanzarTareaEnSegundoPlano(v);
		
		primer_arranque = false;
	}
	
	/**
	 * Builds a long text, used only for the toast when mostrar is true, and returns the short
	 * form. For example, code 2 from provider P returns "'P': " followed by the trial message;
	 * codes 1 and -2 have their own texts, and any other code gets the generic error text.
	 */
	private String MuestraMSGLicencia(int cod, String nom_prov, boolean mostrar)
	{
		String txt = "El proveedor '" + nom_prov + "' ha devuelto: ";
		String txt_resumen = "'" + nom_prov + "': ";
		
		if (cod == 1)
		{
			txt += getString(R.string.form_menu_licencia_val);
			txt_resumen += getString(R.string.form_menu_licencia_val);
		}		
		else if (cod == 2)
		{
			txt += getString(R.string.form_menu_error_licencia_2);
			txt_resumen += getString(R.string.form_menu_error_licencia_2);
		}
		else if (cod == -2)
		{
			txt += getString(R.string.form_menu_error_licencia_3);
			txt_resumen += getString(R.string.form_menu_error_licencia_3);
		}
		else  
		{
			txt += getString(R.string.form_menu_error_licencia_1);
			txt_resumen += getString(R.string.form_menu_error_licencia_1);
		}
		
		if (mostrar == true)
		{
			Toast.makeText(uiMenu.this, txt, Toast.LENGTH_LONG).show();
		}
		return txt_resumen;
	}
	
	/**
	 * Runs the start-up operations first; if they are interrupted the activity finishes and the
	 * layout is never set up, so no view fields are used.
	 */
	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		
		boolean salir = false;
		try 
		{
			Sistema.OperacionesIniciales(this);
		}
		catch (InterruptedException e1) 
		{
			this.finish();
			salir = true;
			uiUtils.MuestraErrorHilos(this);
		}
		
		if (salir == false)
		{
	
			// The theme must be applied before setContentView so the layout is inflated with it.
			Sistema.cambiarATemaEnUso(this);
			setContentView(R.layout.menu2);
			tvusu = (TextView) findViewById(R.id.tvusu);
			tvtexto1 = (TextView) findViewById(R.id.texto1); 
			btusu = (Button) findViewById(R.id.btusuario);
			bthost = (Button) findViewById(R.id.bthost);
	
			btsinc = (ImageButton) findViewById(R.id.ib1);
			btlista = (ImageButton) findViewById(R.id.ib2);
			btconfig = (ImageButton) findViewById(R.id.ib3);
			btsalir = (ImageButton) findViewById(R.id.ib4);
			btopcgen = (ImageButton) findViewById(R.id.ib8);
			btlicencia = (ImageButton) findViewById(R.id.ib7);
			btservicios = (ImageButton) findViewById(R.id.ib9);
			tvlicencia = (TextView) findViewById(R.id.tv2);  
			progress = (ProgressBar) findViewById(R.id.pb1);
			scrollopc = (HorizontalScrollView) findViewById(R.id.hsv1);
			txtversion = (TextView) findViewById(R.id.tv3);
			btsolicitarparte = (ImageButton) findViewById(R.id.ib10);
			btvermensajes = (ImageButton) findViewById(R.id.ib11);
			btactualizar = (ImageButton) findViewById(R.id.ib12);
			btborrarlicencia = (ImageButton) findViewById(R.id.ib13);
			ivLocalizacion = (ImageView) findViewById(R.id.iv1);
			
				
			ultimo_tema_sel = Sistema.getIdTemaEnUso();
				
			// Stays at -1 when the package information cannot be read, which drops the code from
			// the version text. With version code 42 the text ends in "CodeVersion 42".
			int vercod = -1;
			PackageInfo pInfo;
			try 
			{
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				vercod = pInfo.versionCode;
			}   
			catch (PackageManager.NameNotFoundException e) 
			{ 
				//do nothing
			}
			
			String versionstr;
			
			if (vercod > -1)
			{
				versionstr = getString(R.string.version) + " " + getString(R.string.app_version) + " CodeVersion " + String.valueOf(vercod);
			}
			else
			{
				versionstr = getString(R.string.version) + " " + getString(R.string.app_version); 
			}	
			txtversion.setText(versionstr);
			
				
			// Errors from opening the part request dialog, such as a failure listing services, are
			// shown in a simple dialog.
			btsolicitarparte.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						solicitarParte();
					} 
					catch (Exception e) 
					{   
						DialogoSimple.mostrarTexto(e.getMessage(), v.getContext());
					}
				}
			});
				
			btservicios.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(uiMenu.this, uiListaServicios.class);
					startActivityForResult(i, REQUEST_SERVICIOS);
				}
			});
				
	
			// Records the theme at the moment the options open, so the comparison on return
			// detects only changes made there.
			btopcgen.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(uiMenu.this, uiOpciones.class); 
					ultimo_tema_sel = Sistema.getIdTemaEnUso();
					startActivityForResult(i, REQUEST_OPCGEN);
				}
			});  
		 
			//lista
			btlista.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(uiMenu.this, uiListado.class);
					startActivityForResult(i, 3);
				}
			});
	
			//usuario
			btusu.setOnClickListener(new View.OnClickListener()  
			{
				@Override
				public void onClick(View v) 
				{
				}
			});
	
			//host
			bthost.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{	
				}
			});
	                     
			//config
			btconfig.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if (btlicencia.getVisibility() == View.VISIBLE)
					{
						btlicencia.setVisibility(View.INVISIBLE);
						btopcgen.setVisibility(View.INVISIBLE);
						scrollopc.setVisibility(View.INVISIBLE);
						btservicios.setVisibility(View.INVISIBLE); 
						btactualizar.setVisibility(View.INVISIBLE);
						btborrarlicencia.setVisibility(View.INVISIBLE);
					}
					else
					{
						btlicencia.setVisibility(View.VISIBLE);
						btopcgen.setVisibility(View.VISIBLE);
						scrollopc.setVisibility(View.VISIBLE);
						btservicios.setVisibility(View.VISIBLE);
						btactualizar.setVisibility(View.VISIBLE);
						btborrarlicencia.setVisibility(View.VISIBLE);
					}
				}
			});
	    	
			//salir
			btsalir.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});  
	
	                                                                     
			//sincronizar
			btsinc.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
	
					// Synchronization starts only with a network connection. The progress bar is
					// shown here, and the task itself disables the buttons before running and
					// restores them afterwards.
					if (Conectividad.existeConexion(uiMenu.this) == true)
					{
						Sincronizacion s = new Sincronizacion();
						String txt = ""; 
						try
						{
							progress.setVisibility(View.VISIBLE);
							new TareaDeSincronizacion().execute();
						}    
						catch (Exception e) 
						{
							txt = e.getMessage();
							uiUtils.MuestraDialogoSimple(uiMenu.this, txt, getApplicationContext().getString(R.string.form_menu_dialog_resumen_tit), getApplicationContext().getString(R.string.acepto_term));
						}
					}
					else
					{
						uiUtils.MuestraDialogoSimple(uiMenu.this, getApplicationContext().getString(R.string.msg_no_conexion), getApplicationContext().getString(R.string.form_menu_dialog_resumen_tit), getApplicationContext().getString(R.string.acepto_term));
					}
				}
			});
			  
			
			//licencia
			btlicencia.setOnClickListener(new View.OnClickListener()
			{
				// Forces a licence check and shows the per-provider summary.
				@Override
				public void onClick(View v) 
				{
					primer_arranque = true;
					lanzarComprobarLicencia(true, true);
				}
			});
			
			btvermensajes.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					cargarListadoMensajes();
				}
			});
			
			// Forced version check: when no update exists, the task sets a message saying so.
			btactualizar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Variables var = new Variables();
					var._ctxt = v.getContext();
					var._tipo_tarea = TIPOTAREA_COMPROBAR_VERSION_NUEVA;
					var._forzada = true;
					lanzarTareaEnSegundoPlano(var);
				}
			}); 
			
			// Errors while opening the service picker are ignored.
			btborrarlicencia.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						darLicenciaDeBaja();
					}   
					catch (Exception e)
					{
						//do nothing
					}  
				}
			});
	
			// Keeps the screen on while this window is visible.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}	
	

	/**
	 * Clears the shared parameter collection first, so uiMensajes does not read stale values, then
	 * stores the message list under its key before starting that screen. The list length is capped
	 * by the system's global limit.
	 */
	private void cargarListadoMensajes()
	{
		ColeccionDeParametros.limpiar();
		try 
		{
			ArrayList<Mensaje> mensajes = Mensaje.getListado(true, Sistema.getNumeroMaximoListaMensajesGlobal());
			ColeccionDeParametros.set(new Parametro(uiMensajes.PARAM_ARRAY_MENSAJE, mensajes));
			Intent i = new Intent(this, uiMensajes.class);
			startActivity(i);
		} 
		catch (Exception e)
		{
			DialogoSimple.mostrarTexto(e.getMessage(), uiMenu.this);
		}
	}

	/**
	 * Lets the user choose an active service and requests a new part from it in the background. A
	 * null selection is ignored, and strings are later read from the dialog's context.
	 */
	private void solicitarParte() throws Exception
	{
		AkOnClickListener evento_aceptar = new AkOnClickListener()
		{
			@Override
			public void onButtonClick(int arg0, Object arg1, ColeccionDeParametros arg2, Context ctxt) 
			{
				if (arg1 != null)
				{
					Variables v = new Variables();
					v._ctxt = ctxt;
					v._sw = (ServicioWeb) arg1;
					v._tipo_tarea = TIPOTAREA_SOLICITAR_PARTE;
					lanzarTareaEnSegundoPlano(v);
				}
			}
		};
		ArrayList<ServicioWeb> ls = ServicioWeb.ListadoActivos();
		DialogoSeleccionarSpinner diag = new DialogoSeleccionarSpinner(this, getString(R.string.form_menu_solicitar_parte_tit), evento_aceptar, null, null, ls, Sistema.getLayoutSpinner());
		diag.show();
	}
	
	/** La sesión se olvida solo cuando el menú se cierra de verdad (el usuario ha confirmado la salida). */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// isFinishing is false when the activity is destroyed for a configuration change, so the
		// session survives a rotation.
		if (isFinishing()) Sistema.OperacionesAlSalir();
	}
	
	/**
	 * Acts only on a successful return from the general options. If the theme changed, the user is
	 * asked to close the menu, since the theme is applied only when the screen is created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		//lo pongo solo a la vuelta de las opciones genericas de momento
		if (requestCode == REQUEST_OPCGEN && resultCode == RESULT_OK)
		{
			if (ultimo_tema_sel != Sistema.getIdTemaEnUso())
			{
				DialogInterface.OnClickListener clk_SI = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						uiMenu.this.finish();
					}
					
					public void onClick(View v) 
					{
						uiMenu.this.finish();
					}
				};
				
				DialogInterface.OnClickListener clk_NO = new DialogInterface.OnClickListener() 
				{
					@Override 
					public void onClick(DialogInterface dialog, int which)  
					{
						//do nothing
					}
					
					public void onClick(View v) 
					{
						//do nothing
					}
				};
				
				uiUtils.MuestraDialogoSiNo(this, getString(R.string.cambio_tema_reiniciar), clk_SI, clk_NO);
			}
		}
	}
	
	/**
	 * Carries the task's inputs (service, forced and message flags) and results (licence label
	 * text and visibility, update flag) between the task and the UI hooks; the task type, context
	 * and final message come from the base class.
	 */
	private class Variables extends VariablesTareaSegundoPlano
	{
		public boolean _mostrar_tvlicencia;
		public String _txt_tvlicencia;
		public ServicioWeb _sw;
		public boolean _forzada;
		public boolean _mostr_msg;
		public boolean _actualizar_app;
	}
	
	/**
	 * Dispatches on the task type and returns true only when the chosen work finished without an
	 * exception. Each exception becomes false plus its message in _msg_final, and an unknown task
	 * type returns false.
	 */
	@Override
	protected boolean tareaEnSegundoPlano(uiBase.VariablesTareaSegundoPlano v) 
	{
		boolean resultado = false;
		Variables var = (Variables) v;
		
		if (var._tipo_tarea == TIPOTAREA_SOLICITAR_PARTE)
		{
			try
			{
				SolicitarParte paq = var._sw.solicitarNuevoParte();
				resultado = true;
				String txt;
				
				// Code 2 means the request was accepted, 3 accepted with a part already in
				// progress, 1 denied, and any other value an invalid user. Extra information from
				// the server, when present, is appended on a new line.
				if(paq.getCodigo() == 2)
				{
					txt = var._ctxt.getString(R.string.form_menu_solicitar_parte_aceptada);
				}
				else if (paq.getCodigo() == 3)
				{
					txt = var._ctxt.getString(R.string.form_menu_solicitar_parte_aceptada_encurso);
				}
				else if (paq.getCodigo() == 1)
				{
					txt = var._ctxt.getString(R.string.form_menu_solicitar_parte_denegada);
				}
				else   
				{
					txt = var._ctxt.getString(R.string.form_menu_solicitar_parte_usunovalido);
				}
				
				if (Cadenas.EsNullOVacia(paq.getInfo()) == false)
				{
					txt += "\n" + "Información adicional: " + paq.getInfo();
				}
				
				var._msg_final = txt;
			}
			catch (Exception e)
			{
				resultado = false;
				var._msg_final = e.getMessage();
			}
		}
		else if (var._tipo_tarea == TIPOTAREA_COMPROBAR_VERSION_NUEVA)
		{
			try
			{
				// When an update is needed the package is fetched and _actualizar_app tells the
				// after hook to ask the user. Without an update only a forced check sets a
				// message.
				if (Sistema.EsNecesarioActualizar(var._forzada))
				{
					Sistema.ActualizarPaqueteAplicacion(var._forzada); 
					
					var._actualizar_app = true;
				}
				else
				{
					var._actualizar_app = false;
					if (var._forzada)
					{
						var._msg_final = var._ctxt.getString(R.string.msg_no_existe_actu);
					}
				}
				resultado = true;
			}
			catch (Exception e)
			{
				resultado = false;
				var._msg_final = e.getMessage();
			}
		}
		else if (var._tipo_tarea == TIPOTAREA_VALIDAR_LICENCIA)
		{
			try
			{
				comprobarLicencia(var);
				resultado = true;
			}
			catch (Exception e)
			{
				resultado = false;
				// v and var are the same object, so the message lands in the shared Variables.
				v._msg_final = e.getMessage();
			}
		}
		else if (var._tipo_tarea == TIPOTAREA_DESVALIDAR_LICENCIA)
		{
			try
			{
				darLicenciaDeBaja(var);
				resultado = true;
			}    
			catch (Exception e)
			{
				resultado = false;
				var._msg_final = e.getMessage();
			}
		}
		
		return resultado;
	}

	/**
	 * Disables all actions and shows progress before any task runs.
	 */
	@Override
	protected void eventosAntesDeEjecutarLaTareaEnSegundoPlano(uiBase.VariablesTareaSegundoPlano v) 
	{
		EstadoBotones(false);
		progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies results by task type: a found update opens the install prompt, a licence release
	 * starts a new licence check, and a licence check updates the label's visibility and text.
	 * Buttons and progress are restored last in every case.
	 */
	@Override
	protected void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(boolean resultado, uiBase.VariablesTareaSegundoPlano v) 
	{
		Variables var = (Variables) v;
		
		if (var._tipo_tarea == TIPOTAREA_COMPROBAR_VERSION_NUEVA)
		{
			if (var._actualizar_app)
			{
				ActualizarV2();
			}
		}
		else if (var._tipo_tarea == TIPOTAREA_DESVALIDAR_LICENCIA)
		{
			lanzarComprobarLicencia(false, false);
		}
		else if (var._tipo_tarea == TIPOTAREA_VALIDAR_LICENCIA)
		{
			if (var._mostrar_tvlicencia)
			{
				Componentes.cambiarVisibilidadDeUnView(tvlicencia, 1);
			}
			else
			{
				Componentes.cambiarVisibilidadDeUnView(tvlicencia, 0);
			}
			Componentes.setTexto(tvlicencia, var._txt_tvlicencia);
		}
		EstadoBotones(true);
		progress.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void eventosAlActualizarElEstadoDeProgreso(uiBase.VariablesTareaSegundoPlano v, Integer... values) 
	{
		//do nothing
	}

	/**
	 * Restores buttons and hides progress when a task is cancelled, just as the after hook does.
	 */
	@Override
	protected void eventosAlCancelarLaTareaEnSegundoPlano(uiBase.VariablesTareaSegundoPlano v) 
	{
		EstadoBotones(true);
		progress.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Runs a send/receive synchronization on a worker thread. EnviarRecibir is given a null
	 * package, and its result is shown as text in a dialog on the UI thread. Afterwards the
	 * buttons are re-enabled and licences are rechecked without a message.
	 */
	private class TareaDeSincronizacion extends AsyncTask<Void,Void,PaqueteSincronizacion>
	{
		@Override
		protected PaqueteSincronizacion doInBackground(Void... params) 
		{
			Sincronizacion s = new Sincronizacion();
			PaqueteSincronizacion p = null;

			return s.EnviarRecibir(p);
		}
		
		@Override
		protected void onPostExecute(PaqueteSincronizacion p) 
		{
			EstadoBotones(true); 
			
			uiUtils.MuestraDialogoSimple(uiMenu.this, p.toString(), getApplicationContext().getString(R.string.form_menu_dialog_resumen_tit), getApplicationContext().getString(R.string.acepto_term));
			progress.setVisibility(View.INVISIBLE);
			lanzarComprobarLicencia(false, false);
		}
		
		@Override 
		protected void onPreExecute() 
		{
			EstadoBotones(false);
		}	   
	}
	
}

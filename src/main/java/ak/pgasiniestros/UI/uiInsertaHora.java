/*
 * Activity that asks for a "from" time and a "to" time and returns them through the static
 * ColeccionDeParametros. Accept first runs validaHoras. If it throws, the message is shown with
 * DialogoSimple and the screen stays open with nothing stored. Otherwise the four hour and minute
 * ints are stored under their own keys, RESULT_OK is set and salir() is called. Cancel sets
 * RESULT_CANCELED without storing anything, and onResume clears the static collection.
 */
package ak.pgasiniestros.UI;

import ak.dialogo.DialogoSimple;
import ak.general.Fecha;
import ak.interfaz.AkOnCerrarIdentity;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Sistema;
import ak.ui.uiBase;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TimePicker;

import java.util.Date;

public class uiInsertaHora extends uiBase 
{	
	public static int ID = 2;
	/**
	 * Request code 2147483645 (Integer.MAX_VALUE minus ID 2), one below uiInsertaFecha's code.
	 */
	public static int REQUEST_INSERTA_HORA = Integer.MAX_VALUE - ID;
	public static String PARAM_INSERTA_HORA_DESDE_HORAS_RETURN = "PARAM_INSERTA_HORA_DESDE_HORAS_RETURN";
	public static String PARAM_INSERTA_HORA_DESDE_MINUTOS_RETURN = "PARAM_INSERTA_HORA_DESDE_MINUTOS_RETURN";
	public static String PARAM_INSERTA_HORA_HASTA_HORAS_RETURN = "PARAM_INSERTA_HORA_HASTA_HORAS_RETURN";
	public static String PARAM_INSERTA_HORA_HASTA_MINUTOS_RETURN = "PARAM_INSERTA_HORA_HASTA_MINUTOS_RETURN";
	
	private ImageButton _ib_aceptar;
	private ImageButton _ib_cancelar;
	private TimePicker _tp_desde;
	private TimePicker _tp_hasta;
	
	/**
	 * Background-task hooks are stubbed out just as in uiInsertaFecha; no background work runs
	 * here.
	 */
	@Override protected boolean tareaEnSegundoPlano(VariablesTareaSegundoPlano variables){ return false; }
	@Override protected void eventosAntesDeEjecutarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano variables){}
	@Override protected void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(boolean resultado, VariablesTareaSegundoPlano variables){}
	@Override protected void eventosAlActualizarElEstadoDeProgreso(VariablesTareaSegundoPlano variables, Integer... values) {}
	@Override protected void eventosAlCancelarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano variables) {}
	
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Sistema.cambiarATemaEnUso(this);
		setContentView(R.layout.dialog_inserta_hora);
		asignarComponentes();
		asignarEventos();
	}
	
	@Override protected void onResume()
	{
		super.onResume();
		ColeccionDeParametros.limpiar();
	}
	
	private void asignarComponentes()
	{
		_ib_aceptar = (ImageButton) findViewById(R.id.ib1);
		_ib_cancelar = (ImageButton) findViewById(R.id.ib2);
		_tp_desde = (TimePicker) findViewById(R.id.tp1);
		_tp_hasta = (TimePicker) findViewById(R.id.tp2);
		
		// 24-hour display only; the values read back are 0 to 23 either way.
		if(_tp_desde != null)
		{
			_tp_desde.setIs24HourView(true);
		}
		
		if(_tp_hasta != null)
		{
			_tp_hasta.setIs24HourView(true);
		}
	}
	
	private void asignarEventos()
	{
		if(_ib_aceptar!=null)
		{
			_ib_aceptar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					try
					{
						// Runs before any set call, so a rejected pair writes no partial result.
						validaHoras();
						
						// Each part is stored as its own int, so the caller reads four separate
						// keys.
						ColeccionDeParametros.set(new Parametro(PARAM_INSERTA_HORA_DESDE_HORAS_RETURN, _tp_desde.getCurrentHour().intValue()));
						ColeccionDeParametros.set(new Parametro(PARAM_INSERTA_HORA_DESDE_MINUTOS_RETURN, _tp_desde.getCurrentMinute().intValue()));
						ColeccionDeParametros.set(new Parametro(PARAM_INSERTA_HORA_HASTA_HORAS_RETURN, _tp_hasta.getCurrentHour().intValue()));
						ColeccionDeParametros.set(new Parametro(PARAM_INSERTA_HORA_HASTA_MINUTOS_RETURN, _tp_hasta.getCurrentMinute().intValue()));
						setResult(RESULT_OK);
						salir();
					}
					catch(Exception ex)
					{
						// The exception message is shown and the activity stays open; no result
						// code is set.
						DialogoSimple.mostrarTexto(ex.getMessage(), v.getContext());
					}
				}
			});
		}
		
		if(_ib_cancelar!=null)
		{
			_ib_cancelar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					setResult(RESULT_CANCELED);
					salir();
				}
			});
		}
		
		// Close handler as in uiInsertaFecha: it clears the flag passed as
		// mostrar_confirmacion_salida and returns true.
		EventosCierre = new AkOnCerrarIdentity()
		{
			@Override public boolean onSalirDeIdentity(Parametro mostrar_confirmacion_salida)
			{
				mostrar_confirmacion_salida.setParametroBOOL(false);
				return true;
			}
		};
	}
	
	/**
	 * Funcion que se encarga de validar las horas introducidas en los TimePickers asegurándose de que la hora hasta no puede ser inferior a la hora desde
	 * */
	private void validaHoras() throws Exception
	{
		//Compruebo las horas seleccionadas
		Date desde = Fecha.getNuevaFechaCero();
		// Both Dates come from the same helper, and only their hours and minutes are overwritten
		// below.
		Date hasta = Fecha.getNuevaFechaCero();
		desde.setHours(_tp_desde.getCurrentHour());
		desde.setMinutes(_tp_desde.getCurrentMinute());
		hasta.setHours(_tp_hasta.getCurrentHour());
		hasta.setMinutes(_tp_hasta.getCurrentMinute());
		
		//Compruebo que la horas están en buen orden
		if(hasta.before(desde))
		{
			// before() is strict, so equal times pass. For example, 10:30 to 10:30 is accepted,
			// while 10:30 to 09:15 makes hasta earlier and throws this message.
			throw new Exception("La hora indicada en el campo \"Hasta\" no debe ser inferior a la hora indicada en el campo \"Desde\"");
		}
	}
}

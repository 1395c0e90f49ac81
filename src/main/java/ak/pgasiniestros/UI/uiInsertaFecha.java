/*
 * Shows a calendar and returns the chosen day to the launching activity through the static
 * ColeccionDeParametros, not through an Intent. Accept wraps the calendar's value in a Date,
 * stores it under PARAM_INSERTA_FECHA_RETURN, sets RESULT_OK and calls salir(). Cancel sets
 * RESULT_CANCELED and stores nothing. onResume clears the static collection before the user can
 * pick.
 */
package ak.pgasiniestros.UI;

import ak.interfaz.AkOnCerrarIdentity;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Sistema;
import ak.ui.uiBase;

import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageButton;

import java.util.Date;

public class uiInsertaFecha extends uiBase 
{
	public static int ID = 1;
	/**
	 * Request code 2147483646 (Integer.MAX_VALUE minus ID 1); uiInsertaHora uses ID 2, so the two
	 * codes differ.
	 */
	public static int REQUEST_INSERTA_FECHA = Integer.MAX_VALUE - ID;
	public static String PARAM_INSERTA_FECHA_RETURN = "PARAM_INSERTA_FECHA_RETURN";
	
	private CalendarView _cv_calendario = null;
	private ImageButton _ib_aceptar = null;
	private ImageButton _ib_cancelar = null;
	
	/**
	 * The base class's background-task hooks are stubbed out: this screen runs no background work,
	 * and the task method reports false.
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
		setContentView(R.layout.dialog_inserta_fecha);
		// Views are looked up before asignarEventos, which attaches listeners only to buttons
		// found in the layout.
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
		_cv_calendario = (CalendarView) findViewById(R.id.cv1);
		_ib_aceptar = (ImageButton) findViewById(R.id.ib1);
		_ib_cancelar = (ImageButton) findViewById(R.id.ib2);
	}
	
	private void asignarEventos()
	{
		if(_ib_aceptar!=null)
		{
			_ib_aceptar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					// CalendarView.getDate() returns milliseconds since the epoch, so the Date is
					// built straight from that value.
					Date fecha = new Date(_cv_calendario.getDate());
					ColeccionDeParametros.set(new Parametro(PARAM_INSERTA_FECHA_RETURN, fecha));
					setResult(RESULT_OK);
					salir();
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
		
		// Replaces the inherited close handler: it clears the flag passed as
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
}

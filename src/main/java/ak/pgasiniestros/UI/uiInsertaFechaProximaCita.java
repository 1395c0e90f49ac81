/*
 * Dialog that asks for one day plus a start time and an end time, and reports them as two Dates.
 * The caller passes header text and two AkOnClickListener callbacks, and onCreate inflates the
 * layout and routes both buttons to onClick. On Accept, onClick combines the DatePicker's day with
 * each TimePicker's hour and minute. It stores the results in the dialog's own
 * ColeccionDeParametros under PARAM_FECHA_INICIO and PARAM_FECHA_FIN, passes that collection to
 * the accept callback and dismisses.
 */
package ak.pgasiniestros.UI;

import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Date;

public class uiInsertaFechaProximaCita extends Dialog implements View.OnClickListener
{
	public static final String PARAM_FECHA_INICIO = "PARAM_FECHA_INICIO";
	public static final String PARAM_FECHA_FIN = "PARAM_FECHA_FIN";
	
	private ColeccionDeParametros _cp;
	private ImageButton _boton_aceptar = null;
	private ImageButton _boton_cancelar = null;
	private DatePicker _dp_fecha = null;
	private TimePicker _tp_inicio = null;
	private TimePicker _tp_fin = null;
	private TextView _tv_txt = null;
	private Activity _activity_parent = null;
	private String _txt = null;
	private AkOnClickListener _click_aceptar = null;
	private AkOnClickListener _click_cancelar = null;
	
	/**
	 * click_si and click_no are kept as the accept and cancel callbacks; either may be null, and
	 * onClick skips a null one.
	 */
	public uiInsertaFechaProximaCita(Activity activity,	String txt,	AkOnClickListener click_si,	AkOnClickListener click_no)
	{
	    super(activity);		
	    inicializar(activity, txt, click_si, click_no);
	}
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  
	  // Window features must be requested before setContentView, so the title is removed first.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
  	  setContentView(R.layout.dialog_inserta_fecha_siguiente_cita);
  	  
  	  _tv_txt = (TextView) findViewById(R.id.tv1);
  	  _boton_aceptar = (ImageButton) findViewById(R.id.ib1);
  	  _boton_cancelar = (ImageButton) findViewById(R.id.ib2);
  	  _dp_fecha = (DatePicker) findViewById(R.id.dp1);
  	  _tp_inicio = (TimePicker) findViewById(R.id.tp1);
  	  _tp_fin = (TimePicker) findViewById(R.id.tp2);
  	  
  	  if(_tv_txt!=null)
  	  {
  		  _tv_txt.setText(_txt);
  	  }

  	  if(_boton_aceptar!=null)
  	  {
  		  _boton_aceptar.setOnClickListener(this);
  	  }

  	  if(_boton_cancelar!=null)
  	  {
  		  _boton_cancelar.setOnClickListener(this);
  	  }
  	  
  	  // The 24-hour view only changes what is displayed; getCurrentHour still yields 0 to 23.
  	  if(_tp_inicio!=null)
  	  {
  		  _tp_inicio.setIs24HourView(true);
  	  }

  	  if(_tp_fin!=null)
  	  {
  		  _tp_fin.setIs24HourView(true);
  	  }
	}
	
	private void inicializar(Activity activity, String txt_cabecera, AkOnClickListener click_si, AkOnClickListener click_no)
	{
		_activity_parent = activity;
		_txt = txt_cabecera;
		_click_aceptar = click_si;
		_click_cancelar = click_no;
		// One collection per dialog instance; both the accept and the cancel callbacks receive
		// this same object.
		_cp = new ColeccionDeParametros();
	}
	
	@Override public void onClick(View v)
	{
		boolean salir = false;
		
		// Buttons are compared by reference, since this one listener is registered on both of
		// them.
		if(v==_boton_aceptar)
		{
			int dia_tmp = _dp_fecha.getDayOfMonth(); //Valores correctos
			// DatePicker months run from 0 to 11, which is what the Date constructor expects, so
			// no shift is needed.
			int mes_tmp = _dp_fecha.getMonth(); //Valores correctos
			// The deprecated Date(int, ...) constructor counts years from 1900, so a picker year Y
			// is passed as Y - 1900. The Date is built in the default time zone with seconds set
			// to 0.
			int anyo_tmp = _dp_fecha.getYear()-1900; //Los años se informan desde 1900
			int hora_tmp = _tp_inicio.getCurrentHour(); //Valores correctos
			int minutos_tmp = _tp_inicio.getCurrentMinute(); //Valores correctos
			Date inicio = new Date(anyo_tmp, mes_tmp, dia_tmp, hora_tmp, minutos_tmp, 0);
			hora_tmp = _tp_fin.getCurrentHour(); //Valores correctos
			minutos_tmp = _tp_fin.getCurrentMinute(); //Valores correctos
			// Both Dates share the chosen day and differ only in hour and minute.
			Date fin = new Date(anyo_tmp, mes_tmp, dia_tmp, hora_tmp, minutos_tmp, 0);

			_cp.setParametro(new Parametro(PARAM_FECHA_INICIO, inicio));
			_cp.setParametro(new Parametro(PARAM_FECHA_FIN, fin));
			
			if(_click_aceptar!=null)
			{
				// The callback gets 0, no item, the collection holding both dates, and no context.
				_click_aceptar.onButtonClick(0, null, _cp, null);
			}
			
			salir = true;
		}
		else if(v==_boton_cancelar)
		{
			// Cancel notifies _click_cancelar, if set, and dismisses.
			if(_click_cancelar!=null)
			{
				_click_cancelar.onButtonClick(0, null, _cp, null);
			}
			salir = true;
		}
		
		if(salir)
		{
			this.dismiss();
		}
	}
}

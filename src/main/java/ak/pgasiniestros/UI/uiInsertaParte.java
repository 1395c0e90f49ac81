/*
 * Android screen for creating a new work order (Parte) by hand. onCreate builds the form, fills
 * the service spinner with the active ServicioWeb entries and wires the buttons. Tapping the date
 * or time field opens a separate picker activity. Its result arrives in onActivityResult through
 * the shared ColeccionDeParametros, which fills _fecha_cita and _fecha_cita_hasta and sets the
 * matching flag. Accept validates those flags, copies every field into a blank Parte and inserts
 * it. The date and the time can be chosen in either order, because each picker only overwrites its
 * own parts of the two Date objects.
 */
package ak.pgasiniestros.UI;

import ak.dialogo.DialogoSimple;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.interfaz.AkOnCerrarIdentity;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sistema;
import ak.pgasiniestros.core.Telefono;
import ak.ui.uiBase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Date;

public class uiInsertaParte extends uiBase {
	private EditText _et_siniestro;
	private Spinner _sp_servicio;
	private EditText _et_nombre;
	private EditText _et_direccion;
	private EditText _et_cp;
	private EditText _et_poblacion;
	private EditText _et_provincia;
	private EditText _et_tel1;
	private EditText _et_tel2;
	private EditText _et_tel3;
	private EditText _et_fecha_cita;
	private EditText _et_hora_cita;
	private EditText _et_descripcion;
	private ImageButton _ib_aceptar;
	private ImageButton _ib_cancelar;
	/**
	 * Layout resource for spinner rows, read from Sistema in onCreate. It must be set before
	 * cargarComponentes builds the adapter with it.
	 */
	private int _layout_spinner_en_uso;
	
	/**
	 * Appointment start. The date picker sets its day, month and year, and the time picker sets
	 * its hours and minutes.
	 */
	private Date _fecha_cita;
	/**
	 * Appointment end. It is kept on the same day as _fecha_cita, with its own hours and minutes.
	 */
	private Date _fecha_cita_hasta;
	
	/**
	 * Set only when a picker returns RESULT_OK. validarParte checks them, and leaving the screen
	 * clears them.
	 */
	private boolean _insertada_fecha;
	private boolean _insertada_hora;
	
	@Override
	protected boolean tareaEnSegundoPlano(VariablesTareaSegundoPlano vars) {
		return false;
	}

	@Override
	protected void eventosAntesDeEjecutarLaTareaEnSegundoPlano(
		VariablesTareaSegundoPlano tarea) {
	}
	@Override
	protected void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(
		boolean tarea_resultado,
		VariablesTareaSegundoPlano tarea) {
	}
	@Override
	protected void eventosAlActualizarElEstadoDeProgreso(
		VariablesTareaSegundoPlano tarea, Integer... estado_progreso) {
	}
	@Override
	protected void eventosAlCancelarLaTareaEnSegundoPlano(VariablesTareaSegundoPlano tarea) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sistema.cambiarATemaEnUso(this);
		setContentView(R.layout.nuevo_parte);
		
    	_layout_spinner_en_uso = Sistema.getLayoutSpinner();

    	asignarComponentes();
    	
    	// A failure while loading the services is ignored here. The spinner then has no adapter,
    	// and validarParte reports that as an error on save.
    	try { cargarComponentes(); }
    	catch (Exception ex){}
    	
    	asignarEventos();
	}
	
	private void asignarComponentes(){
		_sp_servicio = (Spinner)findViewById(R.id.s1);
		_et_siniestro = (EditText)findViewById(R.id.et1);
		_et_nombre = (EditText)findViewById(R.id.et2);
		_et_direccion = (EditText)findViewById(R.id.et3);
		_et_cp = (EditText)findViewById(R.id.et4);
		_et_poblacion = (EditText)findViewById(R.id.et5);
		_et_provincia = (EditText)findViewById(R.id.et6);
		_et_tel1 = (EditText)findViewById(R.id.et7);
		_et_tel2 = (EditText)findViewById(R.id.et8);
		_et_tel3 = (EditText)findViewById(R.id.et9);
    	_et_fecha_cita = (EditText)findViewById(R.id.et10);
    	_et_hora_cita = (EditText)findViewById(R.id.et11);
    	_et_descripcion = (EditText)findViewById(R.id.et999);
    	
		_ib_aceptar = (ImageButton)findViewById(R.id.ib1);
		_ib_cancelar = (ImageButton)findViewById(R.id.ib2);

		if (_et_fecha_cita != null){
			// With no key listener and no focus, the field cannot be typed into, so a tap only
			// fires the click listener that opens the picker.
			_et_fecha_cita.setKeyListener(null);
			_et_fecha_cita.setFocusable(false);}
		if (_et_hora_cita != null){
			_et_hora_cita.setKeyListener(null);
			_et_hora_cita.setFocusable(false);}

		// Both start at the current moment, so any part a picker does not set keeps the current
		// value.
		_fecha_cita = new Date();
		_fecha_cita_hasta = new Date();
	}
	private void asignarEventos(){
    	EventosCierre = new AkOnCerrarIdentity(){
			@Override
			public boolean onSalirDeIdentity(Parametro mostrar_confirmacion_salida) {
				// Leaving this screen never asks for confirmation, and it clears both flags.
				mostrar_confirmacion_salida.setParametroBOOL(false);
				
				_insertada_fecha = false;
				_insertada_hora = false;
				
				return true;
			}};
	    	
		if (_ib_cancelar != null)
    		_ib_cancelar
    			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					salir();
				}
			});
		
		if (_ib_aceptar != null)
			_ib_aceptar
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// salir runs only if guardar did not throw. Validation messages are shown
						// in a dialog, and the form stays open for correction.
						try{
							guardar();
							salir();}
						catch (Exception ex){
							DialogoSimple.mostrarTexto(ex.getMessage(), v.getContext());
						}
					}
				});
		
		if (_et_fecha_cita != null)
			_et_fecha_cita
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(uiInsertaParte.this, uiInsertaFecha.class);
			    		startActivityForResult(intent, uiInsertaFecha.REQUEST_INSERTA_FECHA);
					}
				});
		
		if (_et_hora_cita != null)
			_et_hora_cita
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(uiInsertaParte.this, uiInsertaHora.class);
			    		startActivityForResult(intent, uiInsertaHora.REQUEST_INSERTA_HORA);
					}
				});
	}
	private void cargarComponentes() throws Exception{
		ArrayList<ServicioWeb> servicios = ServicioWeb.ListadoActivos(true);
		ArrayAdapter<ServicioWeb> adaptador = new ArrayAdapter<ServicioWeb>(this, _layout_spinner_en_uso, servicios);
		_sp_servicio.setAdapter(adaptador);
	}
	
	private void validarParte() throws Exception{
		// Every failed check is appended with CRLF so the user sees all problems at once. With
		// neither date nor time chosen, the message has two lines.
		String errores = "";

		if (!_insertada_fecha)
			errores += "Debe insertarse una fecha de cita\r\n";
		if (!_insertada_hora)
			errores += "Debe insertarse un rango horario para la cita\r\n";
		if (_sp_servicio.getAdapter() == null)
			errores += "No se han podido cargar los servicios\r\n";
		
		if (!Cadenas.EsNullOVacia(errores))
			throw new Exception(errores);
	}
	private boolean guardar() throws Exception{
		validarParte();

		Parte p = Parte.getParteEnBlanco();
		
		// The adapter holds ServicioWeb items, so the selected item is cast back to that type.
		ServicioWeb servicio = (ServicioWeb)_sp_servicio.getSelectedItem();
		
		p.setServicioWeb(servicio);
		p.setNombre(_et_nombre.getText().toString());
		p.setDireccion(_et_direccion.getText().toString());
		p.setCodigoPostal(_et_cp.getText().toString());
		p.setProvincia(_et_provincia.getText().toString());
		p.setPoblacion(_et_poblacion.getText().toString());
		p.setNumSiniestro(_et_siniestro.getText().toString());
		p.setDescripcion(_et_descripcion.getText().toString());
		p.setNombreProveedor(getString(R.string.form_parte_nuevo_trabajo_particular));
		
		// One phone entry is added for each of the three fields, in field order, whatever text the
		// field holds.
		p.getTelefonos().add(Telefono.generaTelefono(_et_tel1.getText().toString()));
		p.getTelefonos().add(Telefono.generaTelefono(_et_tel2.getText().toString()));
		p.getTelefonos().add(Telefono.generaTelefono(_et_tel3.getText().toString()));
		
		p.setFecha(_fecha_cita);
		p.setFechaCitaFin(_fecha_cita_hasta);
		
		return p.Insertar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == uiInsertaFecha.REQUEST_INSERTA_FECHA) {
			if (resultCode == RESULT_OK){
				// The picker hands back its result through ColeccionDeParametros, not through the
				// data Intent, so data is never read here.
				Parametro p = ColeccionDeParametros.get(uiInsertaFecha.PARAM_INSERTA_FECHA_RETURN);
				if (p != null) {
					Date d = (Date)p.getObjeto();
			    	_et_fecha_cita.setText(Fecha.DateToFormatoFechaSinHora(d));
			    	// The day is set to 1 before the year and month change, so the date cannot
			    	// roll over. Suppose today is the 31st and April is picked. setMonth on the
			    	// 31st would normalize to May 1, but on the 1st it stays in April, and setDate
			    	// then applies the real day.
			    	_fecha_cita.setDate(1);
			    	_fecha_cita.setYear(d.getYear());
			    	_fecha_cita.setMonth(d.getMonth());
			    	_fecha_cita.setDate(d.getDate());
					// The end date gets the same day as the start, using the same
					// set-day-to-1-first order.
					_fecha_cita_hasta.setDate(1);
					_fecha_cita_hasta.setYear(d.getYear());
					_fecha_cita_hasta.setMonth(d.getMonth());
					_fecha_cita_hasta.setDate(d.getDate());
			    	_insertada_fecha = true;
				}
			}
		}
		else if (requestCode == uiInsertaHora.REQUEST_INSERTA_HORA) {
			if (resultCode == RESULT_OK){
				// Each of the four values is applied only if the picker supplied it. A missing one
				// keeps the earlier value.
				Parametro p = ColeccionDeParametros.get(uiInsertaHora.PARAM_INSERTA_HORA_DESDE_HORAS_RETURN);
				if (p != null)
					_fecha_cita.setHours(p.getParametroINT());
				p = ColeccionDeParametros.get(uiInsertaHora.PARAM_INSERTA_HORA_DESDE_MINUTOS_RETURN);
				if (p != null)
					_fecha_cita.setMinutes(p.getParametroINT());
				p = ColeccionDeParametros.get(uiInsertaHora.PARAM_INSERTA_HORA_HASTA_HORAS_RETURN);
				if (p != null)
					_fecha_cita_hasta.setHours(p.getParametroINT());
				p = ColeccionDeParametros.get(uiInsertaHora.PARAM_INSERTA_HORA_HASTA_MINUTOS_RETURN);
				if (p != null)
					_fecha_cita_hasta.setMinutes(p.getParametroINT());

				// Builds a zero-padded "HH:mm - HH:mm" label. For example, a start of 9 h 5 min
				// and an end of 13 h 30 min show as "09:05 - 13:30".
				String horas = 
					Cadenas.rellenar(String.valueOf(_fecha_cita.getHours()), '0', 2, Cadenas.LADO_IZQUERDO) + ":" +
					Cadenas.rellenar(String.valueOf(_fecha_cita.getMinutes()), '0', 2, Cadenas.LADO_IZQUERDO) +
					" - " +
					Cadenas.rellenar(String.valueOf(_fecha_cita_hasta.getHours()), '0', 2, Cadenas.LADO_IZQUERDO) + ":" +
					Cadenas.rellenar(String.valueOf(_fecha_cita_hasta.getMinutes()), '0', 2, Cadenas.LADO_IZQUERDO);
				_et_hora_cita.setText(horas);
				// The flag is set after any RESULT_OK, even if some of the four values were
				// absent.
				_insertada_hora = true;
			}
		}
	}
}

/*
 * Dialog for picking the document type of a photo and whether it counts as documentation. The
 * constructors store the Parte, the header, the callbacks and the flags. onCreate then fills the
 * type spinner from Imagen.getArrayTipoDocumento for that Parte, sets the accept icon style and
 * preselects a type read from the parameter collection. On Accept, onClick writes the
 * documentation flag and the chosen type into that collection and calls click_si; on Cancel it
 * calls click_no; either way it then dismisses. When the caller supplies the collection, the
 * results land in it, so passing it again restores the earlier type.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Imagen;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.Sistema;
import ak.pgasiniestros.core.TipoDocumento;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class uiInsertaFotografiaDoc extends Dialog implements View.OnClickListener
{
	public static String PARAM_PARTE = "PARAM_PARTE";
	public static String PARAM_TIPODOC_INT = "PARAM_TIPODOC_INT";
	public static String PARAM_TIPODOC = "PARAM_TIPODOC";
	public static String PARAM_ESDOC_INT = "PARAM_ESDOC_INT";
	public static String PARAM_ESTILO = "PARAM_ESTILO";
	/**
	 * Values for PARAM_ESTILO; only ESTILO_2 changes the accept button's icon.
	 */
	public static int ESTILO_1 = 0;
	public static int ESTILO_2 = 1;
	
	private ColeccionDeParametros _cp;
	/**
	 * Documentation flag held as 1 or 0; it is refreshed from the checkbox on every click.
	 */
	private int _es_documento;
	private boolean _mostrar_es_documento;
	
	private Activity _activity_parent = null;
	private ImageButton _boton_aceptar = null;
	private ImageButton _boton_cancelar = null;
	private TextView _texto_cabecera = null;
	private Spinner _spin_tipodoc = null;
	private CheckBox _cb_es_documento = null;
	
	private Parte _parte = null;
	private String _txt_cab = null;
	private ArrayAdapter<TipoDocumento> _adapter = null;
	private AkOnClickListener _click_si = null;
	private AkOnClickListener _click_no = null;
	
	/**
	 * No muestra el check para marcar si es o no documentacion
	 */
	public uiInsertaFotografiaDoc(Activity activity, Parte parte, String txt_cabecera,
			  AkOnClickListener click_si, AkOnClickListener click_no, boolean es_documento)
	{
	    super(activity);		
	    inicializar(activity, parte, txt_cabecera, click_si, click_no, es_documento, false, null);
	}
	
	public uiInsertaFotografiaDoc(Activity activity, Parte parte, String txt_cabecera,
			AkOnClickListener click_si, AkOnClickListener click_no, boolean es_documento, boolean mostrar_es_documento)
	{
		super(activity);		
		inicializar(activity, parte, txt_cabecera, click_si, click_no, es_documento, mostrar_es_documento, null);
	}
	
	/**
	 * Only this overload lets the caller pass an input collection; the other two pass null and get
	 * a new, empty one.
	 */
	public uiInsertaFotografiaDoc(Activity activity, Parte parte, String txt_cabecera,
			AkOnClickListener click_si, AkOnClickListener click_no, boolean es_documento, boolean mostrar_es_documento, ColeccionDeParametros parametros_de_entrada)
	{
		super(activity);
		inicializar(activity, parte, txt_cabecera, click_si, click_no, es_documento, mostrar_es_documento, parametros_de_entrada);
	}
	
	private void inicializar(Activity activity, Parte parte, String txt_cabecera,
			  AkOnClickListener click_si, AkOnClickListener click_no, boolean es_documento, boolean mostrar_es_documento, ColeccionDeParametros param_de_entrada)
	{
		_activity_parent = activity;
		_parte = parte;
		_txt_cab = txt_cabecera;
		_click_si = click_si;
		_click_no = click_no;
		// The boolean is kept as 1/0 because it is later stored as an int parameter under
		// PARAM_ESDOC_INT.
		if(es_documento)
		{	_es_documento = 1;}
		else
		{	_es_documento = 0;}
		_mostrar_es_documento = mostrar_es_documento;
		// Reusing the caller's collection means onClick writes its results into an object the
		// caller already holds.
		if(param_de_entrada == null)
			_cp = new ColeccionDeParametros();
		else
			_cp = param_de_entrada;
	}
	
	/**
	 * Preselects the first adapter item whose getTipo() equals PARAM_TIPODOC_INT. With no such
	 * parameter, or no match, the spinner keeps its default. This reads _adapter, so
	 * cargarSpinnerTipoDoc must run first.
	 */
	private void asignarValores() 
	{
		Parametro p = _cp.getParametro(PARAM_TIPODOC_INT);
		if(p!=null)
		{
			int tipo = p.getParametroINT();
			
			for(int i=0; i<_adapter.getCount(); i++)
			{
				if(_adapter.getItem(i).getTipo()==tipo)
				{
					_spin_tipodoc.setSelection(i);

					break;
				}
			}
		}
	}
	 
	private void asignarEstilo() 
	{
		int estilo = 0;
		Parametro p = _cp.getParametro(PARAM_ESTILO);
		
		if(p != null)
			estilo = p.getParametroINT();
		else
			estilo = ESTILO_1;
		
		// Any value other than ESTILO_2, including a missing parameter, gets the add-photo icon.
		// For example, 1 gives icono_enviar_2, while 0 or 5 gives boton_anyadirfoto.
		if(estilo == ESTILO_2)
			_boton_aceptar.setImageResource(R.drawable.icono_enviar_2);
		else
			_boton_aceptar.setImageResource(R.drawable.boton_anyadirfoto);
		
	}
	
	private void cargarSpinnerTipoDoc() 
	{
		// The adapter is created and bound only once; later calls just clear it and refill it.
		if(_adapter == null)
		{
			_adapter = new ArrayAdapter<TipoDocumento>(_activity_parent, Sistema.getLayoutSpinner(), new ArrayList<TipoDocumento>());
			_spin_tipodoc.setAdapter(_adapter);
		}
		
		_adapter.clear();
		
		// With a null Parte the spinner stays empty, so Accept finds no selected item and calls no
		// callback.
		if(_parte != null)
		{
			ArrayList<TipoDocumento> lista = Imagen.getArrayTipoDocumento(_parte);
			
			for(TipoDocumento item : lista)
				_adapter.add(item);
		}
	}

	 @Override protected void onCreate(Bundle savedInstanceState)
	 {
		  super.onCreate(savedInstanceState);
		  
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  	  setContentView(R.layout.dialog_inserta_foto);
	  	  
	  	  _boton_aceptar = (ImageButton) findViewById(R.id.ib1);
	  	  _boton_cancelar = (ImageButton) findViewById(R.id.ib2);
		  _spin_tipodoc = (Spinner) findViewById(R.id.s1);
		  _texto_cabecera = (TextView) findViewById(R.id.tv1);
		  _cb_es_documento = (CheckBox) findViewById(R.id.cb1);
	  	  _boton_aceptar.setOnClickListener(this); 
	  	  _boton_cancelar.setOnClickListener(this);
	  	  
	  	  // Must run before asignarValores, which iterates the adapter this call creates.
	  	  cargarSpinnerTipoDoc();
		  
		  _texto_cabecera.setText(_txt_cab);
		  // The checkbox is set from the constructor flag even when it is hidden, so a hidden box
		  // still reports the caller's value on Accept.
		  _cb_es_documento.setChecked(_es_documento>=1);
		  if(_mostrar_es_documento)
		  {	Componentes.cambiarVisibilidadDeUnView(_cb_es_documento, 1);}
		  else
		  {	Componentes.cambiarVisibilidadDeUnView(_cb_es_documento, 0);}
		  
		  //Mirar si tengo que asignar estilo de BOTONES 1 o 2 de enviar a servidor
		  asignarEstilo();
		  
		  //Asignar valores a los controles con parametros de entrada
		  asignarValores();
	 }
	 
	 @Override public void onClick(View v) 
	 {
		 // Read before the branch, so it applies to either button.
		 if(_cb_es_documento.isChecked())
		 {	_es_documento = 1;}
		 else
		 {	_es_documento = 0;}
		 
		 if(v.getId() == R.id.ib1)
		 {
			 _cp.setParametro(new Parametro(PARAM_ESDOC_INT, _es_documento));
			 if(_spin_tipodoc != null)
			 {
				 TipoDocumento td = (TipoDocumento)_spin_tipodoc.getSelectedItem();
				 // With no selected item, only PARAM_ESDOC_INT is stored and click_si is not
				 // called, yet the dialog still dismisses.
				 if(td!=null)
				 {
					 // The type is stored twice: as its int code and as the TipoDocumento object.
					 _cp.setParametro(new Parametro(PARAM_TIPODOC_INT, td.getTipo()));
					 _cp.setParametro(new Parametro(PARAM_TIPODOC, td));
					 if(_click_si!=null)
					 {	_click_si.onButtonClick(td.getTipo(), td, _cp, getContext());}
				 }
			 }
		 }
		 else if(v.getId() == R.id.ib2)
		 {
			 // Cancel passes -1 and no item; this click adds nothing to the collection.
			 if(_click_no!=null)
			 {	_click_no.onButtonClick(-1, null, _cp, getContext());}
		 }
		 // Dismiss runs for both buttons, after their callbacks.
		 dismiss();
	 }
}

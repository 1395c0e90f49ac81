/*
 * Shows a title text, a spinner of options and accept/cancel image buttons, and reports the choice
 * through AkOnClickListener callbacks. The constructors only store state through inicializar,
 * which wraps each option in an OpcionSpinner. onCreate then inflates the layout, binds the views
 * and builds the adapter, so the views exist only once the dialog is shown. Each click calls the
 * matching listener, records the selection in the ColeccionDeParametros (the caller's own
 * collection when one is passed) and dismisses the dialog.
 */
package ak.dialogo;

import ak.android.OpcionSpinner;
import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.utilidades.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogoSeleccionarSpinner extends Dialog implements android.view.View.OnClickListener {
	public static String PARAM_DIALOGOSELECCIONARSPINNER_TAG = "PARAM_DIALOGOSELECCIONARSPINNER_TAG";
	public static String PARAM_DIALOGOSELECCIONARSPINNER_ITEM_SEL = "PARAM_DIALOGOSELECCIONARSPINNER_ITEM_SEL";
	private ImageButton _click_aceptar = null;
	private ImageButton _click_cancelar = null;
	private TextView _label_titulo = null;
	private Spinner _spinner_principal = null;
	private ColeccionDeParametros _col = null;

	/**
	 * Holds OpcionSpinner wrappers rather than the caller's options; each original option is kept
	 * as its wrapper's tag.
	 */
	private ArrayList _arraylist_principal;
	private ArrayAdapter _adapter_principal;

	private Object _tag = null;
	private Context _ctxt = null;
	private String _txt = "";
	private AkOnClickListener _evento_aceptar;
	private AkOnClickListener _evento_cancelar;
	private int _spinner_resource;

	public DialogoSeleccionarSpinner(Context context, String texto, AkOnClickListener click_ok, AkOnClickListener click_cancel, Object tag, ArrayList opciones, int spinner_resource) {
		super(context);
		
		inicializar(context, texto, click_ok, click_cancel, tag, null, opciones, spinner_resource);
	}
	
	public DialogoSeleccionarSpinner(Context context, String texto, AkOnClickListener click_ok, AkOnClickListener click_cancel, Object tag, ArrayList opciones, int spinner_resource, ColeccionDeParametros col) {
		super(context);
		
		inicializar(context, texto, click_ok, click_cancel, tag, col, opciones, spinner_resource);
	}

	private void asociarComponentes() {
		_click_aceptar = (ImageButton) findViewById(R.id.ib1);
		_click_cancelar = (ImageButton) findViewById(R.id.ib2);
		_label_titulo = (TextView) findViewById(R.id.tv1);
		_spinner_principal = (Spinner) findViewById(R.id.s1);

		_click_aceptar.setOnClickListener(this);
		_click_cancelar.setOnClickListener(this);		
	}

	private void cargarDatos() {
		_label_titulo.setText(_txt);
		cargarSpinner();
	}

	private void cargarSpinner() {
		// Each row is rendered through toString, which for the wrapper is the text of the original
		// option.
		_adapter_principal = new ArrayAdapter<Object>(_ctxt, _spinner_resource, _arraylist_principal);
		_spinner_principal.setAdapter(_adapter_principal);


	}

	
	private void inicializar(Context context, String texto, AkOnClickListener click_ok, AkOnClickListener click_cancel, Object tag, ColeccionDeParametros col, ArrayList opciones, int spinner_resource) {
		setTitle("");
		
		_adapter_principal = null;

		_ctxt = context;
		_txt = texto;
		_evento_aceptar = click_ok;
		_evento_cancelar = click_cancel;
		_tag = tag;

		//Cargo el arraylist de opciones
		_arraylist_principal = new ArrayList(opciones.size());
		for (Object item : opciones) {
			_arraylist_principal.add(new OpcionSpinner(-1, item.toString(), item));
		}
		
		_spinner_resource = spinner_resource;

		if (col == null) {
			_col = new ColeccionDeParametros();
		} else {
			_col = col;
		}
		// The tag is stored before any click, so callbacks can read it under
		// PARAM_DIALOGOSELECCIONARSPINNER_TAG.
		_col.setParametro(new Parametro(PARAM_DIALOGOSELECCIONARSPINNER_TAG, tag));
	}

	@Override
	public void onClick(View v) {
		int id1;
		Object o;
		OpcionSpinner opc;

		id1 = -1;
		o = null;
		opc = null;
		if (v.getId() == R.id.ib1) { //Aceptar
			if (_evento_aceptar != null) {
				if (_adapter_principal != null) {
					if ( ! _adapter_principal.isEmpty()) {
						// The cast holds because every adapter entry is built as an OpcionSpinner
						// in inicializar.
						o = _adapter_principal.getItem(_spinner_principal.getSelectedItemPosition());
						opc = (OpcionSpinner) o;
						if (opc != null) {
							id1 = opc.getIDInt();
						}
					} else {
						o = null;
					}
				} else {
					o = null;
				}
				// Accept passes the wrapper's tag, that is the original option object, whereas
				// cancel below passes the wrapper itself.
				_evento_aceptar.onButtonClick(id1, opc != null ? opc.getTag() : null, _col, _ctxt);
			}
		} else
		if (v.getId() == R.id.ib2) { //cancelar
			if (_evento_cancelar != null) {
				if (_adapter_principal != null) {
					if ( ! _adapter_principal.isEmpty()) {
						o = _adapter_principal.getItem(_spinner_principal.getSelectedItemPosition());
						opc = (OpcionSpinner) o;
						if (opc != null) {
							id1 = opc.getIDInt();
						}
					} else {
						o = null;
					}
				} else {
					o = null;
				}
				_evento_cancelar.onButtonClick(id1, o, _col, _ctxt);
			}

		}

		// This runs after the callback, so the listener cannot find this selection under
		// PARAM_DIALOGOSELECCIONARSPINNER_ITEM_SEL yet. The value is the OpcionSpinner wrapper, or
		// null when the pressed button had no listener or the list was empty.
		_col.setParametro(new Parametro(PARAM_DIALOGOSELECCIONARSPINNER_ITEM_SEL, o)) ;

		dismiss();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Feature requests must come before setContentView, since Android rejects them once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogo_spinner);

		asociarComponentes();
		cargarDatos();		
	}

	
}

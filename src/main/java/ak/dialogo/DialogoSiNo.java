/*
 * Yes/no confirmation dialog: a message text and two image buttons, each calling its own optional
 * AkOnClickListener with id -1, the tag and a parameter collection, then closing. Construction
 * only stores values. onCreate inflates the layout, binds both buttons to this listener and sets
 * the message.
 */
package ak.dialogo;

import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.utilidades.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class DialogoSiNo extends Dialog  implements View.OnClickListener {
	public static final String PARAM_DIALOGOSINO_TAG = "PARAM_DIALOGOSINO_TAG";
	private TextView _tv_texto_mensaje = null;
	private ImageButton _ib_aceptar = null;
	private ImageButton _ib_cancelar = null;
	private AkOnClickListener _click_si = null;
	private AkOnClickListener _click_no = null;
	private Object _tag = null;
	private String _texto;
	/**
	 * Either the caller's collection, shared by reference so that entries added here are visible
	 * to the caller, or a new one when null was passed.
	 */
	private ColeccionDeParametros _param;
	

	public DialogoSiNo(Context context, String texto, AkOnClickListener click_si, AkOnClickListener click_no, Object tag) {
		super(context);
		
		inicializar(texto, click_si, click_no, tag, null);
	}

	public DialogoSiNo(Context context, String texto, AkOnClickListener click_si, AkOnClickListener click_no, Object tag, ColeccionDeParametros param) {
		super(context);
		
		inicializar(texto, click_si, click_no, tag, param);
	}

	@Override
	public void onClick(View arg0) {
		// The tag is written on every click before either callback runs, so listeners can also
		// read it under PARAM_DIALOGOSINO_TAG.
		_param.setParametro(new Parametro(PARAM_DIALOGOSINO_TAG, _tag));

		if (arg0.getId() == R.id.ib1) { //SI
			if (_click_si != null) {
				_click_si.onButtonClick(-1, _tag, _param, getContext());
			}
		} else
			if (arg0.getId() == R.id.ib2) { //NO
				if (_click_no != null) {
					_click_no.onButtonClick(-1, _tag, _param, getContext());
				}
			}

		// Dismissal happens for any click, whether or not a listener was set.
		dismiss();
	}


	private void inicializar(String texto, AkOnClickListener click_si, AkOnClickListener click_no, Object tag, ColeccionDeParametros param) {
		setTitle("");
		_texto = texto;
		_tag = tag;
		_click_si = click_si;
		_click_no = click_no;
		if (param == null) {
			_param = new ColeccionDeParametros();
		} else {
			_param = param;
		}
	}



	private void asociarComponentes() {
		_tv_texto_mensaje = (TextView) findViewById(R.id.tv1);
		_ib_aceptar = (ImageButton) findViewById(R.id.ib1);
		_ib_cancelar = (ImageButton) findViewById(R.id.ib2);
		_ib_aceptar.setOnClickListener(this);
		_ib_cancelar.setOnClickListener(this);
	}


	private void formatear() {
		if (_tv_texto_mensaje != null) {
			_tv_texto_mensaje.setText(_texto);
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // This has to precede setContentView or the feature request is rejected.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogo_sino);

		asociarComponentes();
		formatear();
	}





}

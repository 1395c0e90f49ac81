/*
 * One-button message dialog: onCreate inflates the layout, shows the stored text and wires the
 * accept button. A click calls an optional AkOnClickListener with id -1 and the tag, then
 * dismisses the dialog. The static mostrarTexto helpers build and show a dialog with no listener
 * and no tag.
 */
package ak.dialogo;

import ak.interfaz.AkOnClickListener;
import ak.utilidades.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class DialogoSimple extends Dialog  implements View.OnClickListener {
	private TextView _tv_texto_mensaje = null;
	private ImageButton _ib_aceptar = null;
	private AkOnClickListener _click_si = null;
	private Object _tag = null;
	private String _texto;

	public DialogoSimple(Context context, String texto, AkOnClickListener click_ok, Object tag) {
		super(context);

		inicializar(texto, click_ok, tag);
	}


	private void inicializar(String texto, AkOnClickListener click_ok, Object tag) {
		setTitle("");
		_texto = texto;
		_tag = tag;
		_click_si = click_ok;
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib1) { //Aceptar
			if (_click_si != null) {
				// This dialog keeps no parameter collection, so listeners receive null in its
				// place.
				_click_si.onButtonClick(-1, _tag, null, getContext());
			}
		}

		// Any click on a bound view closes the dialog.
		dismiss();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogo_simple);

		asociarComponentes();
		formatear();
	}



	private void asociarComponentes() {
		_tv_texto_mensaje = (TextView) findViewById(R.id.tv1);
		_ib_aceptar = (ImageButton) findViewById(R.id.ib1);
		_ib_aceptar.setOnClickListener(this);
	}


	private void formatear() {
		if (_tv_texto_mensaje != null) {
			_tv_texto_mensaje.setText(_texto);
		}
	}

	
	public static void mostrarTexto(String txt, Context ctxt) {
		DialogoSimple diag = new DialogoSimple(ctxt, txt, null, null);
		diag.show();
	}

	public static void mostrarTexto(int txt, Context ctxt) {
		// The int is a string resource id, resolved through the context before the dialog is
		// built.
		DialogoSimple diag = new DialogoSimple(ctxt, ctxt.getString(txt), null, null);
		diag.show();
	}	

}

package ak.telefono;

import ak.general.Cadenas;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Places phone calls directly through ACTION_CALL, which needs the CALL_PHONE permission.
 */
public class Llamada {
	//#####################################################################
	private static final String MacroTelefono = "{NumTelefono}";
	private static final String _Formato_1 = "{NumTelefono}#";
	//#####################################################################

	//#####################################################################
	/**
	 * El formato que se utiliza para hacer la llamada al número de telefono
	 * Por ejemplo, si fuera necesario añadir el # habría que poner "{NumTelefono}#"
	 */
	private String _formato;
	private Context _ctxt;
	private String _TAG = "Llamada";
	//#####################################################################

	//#####################################################################
	public Llamada(Context ctxt){
		inicializar(ctxt);
	}
	//#####################################################################

	//#####################################################################
	private void inicializar(Context ctxt){
		_formato = _Formato_1;
		_ctxt = ctxt;
	}
	//#####################################################################

	//#####################################################################
	private String formateaNumeroTelefono(String tel) throws Exception{
		String tel_formato;
		
		// quitamos espacios en blanco
		tel_formato = Cadenas.quitar(tel, " ");
		// devolvemos únicamente el número de teléfono
		tel_formato = Cadenas.getNumeroDeTelefono(tel_formato);
		
		// si tras el formato dejamos la cadena vacía. Enviamos exception
		if (Cadenas.EsNullOVacia(tel_formato))
			throw new Exception("El número de telefono indicado no tiene el  formato correcto");
		
		return tel_formato;
	}
	//#####################################################################
	
	//#####################################################################
	public void realizar(String tel) throws Exception {
		// A null or empty number does nothing, with no exception; a non-empty number with no
		// usable digits does throw.
		if (!Cadenas.EsNullOVacia(tel)){
			// formateamos el número de teléfono
			String cadena_tel = formateaNumeroTelefono(tel);
			
			// construimos la cadena de llamada
			cadena_tel = Cadenas.sustituir(_Formato_1, MacroTelefono, cadena_tel);
			
			// parseamos a uri
			Uri u = Uri.parse("tel:" + cadena_tel); 
			
			Intent callIntent = new Intent(Intent.ACTION_CALL); 
			
			callIntent.setData(u);
			
			// The context must be able to start activities, since the call screen is launched from
			// it.
			_ctxt.startActivity(callIntent);
		}
	}
	//#####################################################################
	
	//#####################################################################
	public void realizar(Contacto con) throws Exception {
		// A null contact is ignored; a contact with a null or empty phone also does nothing.
		if (con != null){
			realizar( con.getTelefono() );
		}
	}
	//#####################################################################
}

package ak.pgasiniestros.utils.paneldibujo;

import ak.paneldibujo.Panel;
import ak.pgasiniestros.core.Imagen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Drawing panel that can also load an Imagen, by its name, through the Panel base class.
 */
public class PanelDibujo extends Panel {

	/**
	 * A null image is rejected with an exception rather than leaving the panel unchanged;
	 * otherwise the image name goes to the String overload.
	 */
	public void CargaImagen(Imagen imagen) throws Exception {
		// si no se ha indicado nada. No se carga nada
		if (imagen == null) throw new Exception("No se indicado ninguna imagen para cargar en el panel de dibujo");
		
		// cargamos la imagen
		CargaImagen(imagen.getNombre());
	}

	public PanelDibujo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanelDibujo(Context c) {
		super(c);
	}
}

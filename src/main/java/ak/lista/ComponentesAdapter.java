package ak.lista;

import android.content.Context;
import android.view.View;

/**
 * Clase para almacenar toda la información necesaria para una fila del record.
 * 
 */
public abstract class ComponentesAdapter {

/**
 * Integer.MIN_VALUE in a draw_fondo field means that background is left unchanged.
 */
public Context	ctxt = null;
public View		v = null;
public int		draw_fondo_impar = Integer.MIN_VALUE;
public int		draw_fondo_par = Integer.MIN_VALUE;
public int		draw_fondo_seleccionado = Integer.MIN_VALUE;
	
}

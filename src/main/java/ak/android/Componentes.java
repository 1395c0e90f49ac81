/*
 * Static helpers that set visibility, text, image, enabled state, tags and click listeners on
 * Android views, mostly skipping the call when the view or value is null. The visibility overloads
 * all lead to the varargs version, which maps the mode constant to a View constant once and
 * applies it to every non-null view. formateaTextView chooses between HTML rendering and plain
 * text by looking at the string's content.
 */
package ak.android;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class Componentes {

	/**
	 * Mode codes for cambiarVisibilidadDeUnView: 0 hides the view and frees its layout space
	 * (GONE), 1 shows it, 2 hides it but keeps its space (INVISIBLE).
	 */
	public static final int VISIBILIDAD_BORRAR = 0;
	public static final int VISIBILIDAD_VISIBLE = 1;
	public static final int VISIBILIDAD_INVISIBLE = 2;

	public static void cambiarVisibilidadDeUnView(View v, int modo) {
		cambiarVisibilidadDeUnView(v, modo, false);
	}

	public static void cambiarVisibilidadDeUnView(View v, int modo, boolean trar_al_frente) {
		Componentes.cambiarVisibilidadDeUnView(modo, trar_al_frente, v);
	}

	public static void cambiarVisibilidadDeUnView(int modo, boolean trar_al_frente, View... views) {
		int vis;

		// A mode outside 0..2 leaves every view untouched rather than falling into the VISIBLE
		// branch.
		if (modo < VISIBILIDAD_BORRAR || modo > VISIBILIDAD_INVISIBLE) {
			return;
		}

		if (modo == Componentes.VISIBILIDAD_BORRAR) {
			vis = View.GONE;
		} else if (modo == Componentes.VISIBILIDAD_INVISIBLE) {
			vis = View.INVISIBLE;
		} else {
			vis = View.VISIBLE;
		}
		for (View item : views) {
			if (item != null) {
				item.setVisibility(vis);
				// Views are brought to the front in array order, so among views sharing a parent
				// the last one ends up on top.
				if (trar_al_frente) {
					item.bringToFront();
				}
			}
		}
	}


	public static void setTexto(View v, String s) {
		if (v != null && s != null) {
			TextView tv = (TextView) v;
			if (tv != null) {
				tv.setText(s);
			}
		}
	}

	public static void setTexto(View v, int res) {
		if (v != null) {
			TextView tv = (TextView) v;
			if (tv != null) {
				tv.setText(res);
			}
		}
	}

	public static void setFondo(View v, Drawable drw) {
		if (drw != null && v != null) {
			ImageButton ibt = (ImageButton) v;
			if (ibt != null) {
				ibt.setImageDrawable(drw);
			}
		}
	}

	public static void setEnabled(View v, boolean enabled) {
		if (v != null) {
			Componentes.setEnabled(enabled, v);
		}
	}

	public static void setEnabled(boolean enabled, View... views) {
		for (View item : views) {
			item.setEnabled(enabled);
		}
	}

	public static void setTag(View v, Object tag) {
		if (v != null) {
			v.setTag(tag);
		}
	}

	public static void setTag(View v, int key, Object tag) {
		if (v != null) {
			v.setTag(key, tag);
		}
	}


	public static void setOnClickListener(View v, View.OnClickListener evento) {
		if (v != null && evento != null) {
			v.setOnClickListener(evento);
		}
	}

	public static void formateaTextView(String descripcionParte, TextView descripcionFormateadaParte) {
		Spanned sp;
		
		if (descripcionParte != null) {
			// The check ignores case and finds "<HTML" anywhere, so "<html><b>x</b></html>" is
			// rendered by Html.fromHtml while markup with no html tag is shown literally; null
			// text leaves the view unchanged.
			if (descripcionParte.trim().toUpperCase().indexOf("<HTML") >= 0) {
				sp = Html.fromHtml(descripcionParte);
				descripcionFormateadaParte.setText(sp);
			} else {
				descripcionFormateadaParte.setText(descripcionParte);
			}
		}
	}
}

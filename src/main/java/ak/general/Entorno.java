/*
 * Returns the application's label by resolving the label resource id from ApplicationInfo.
 */
package ak.general;

import android.content.Context;

public class Entorno {

	public static String getNombreAplicacion(Context context) {
	    int stringId = context.getApplicationInfo().labelRes;
	    return context.getString(stringId);
	}
	
}

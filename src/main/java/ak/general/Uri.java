/*
 * Turns a content URI into a file URI by reading the image data path from the media store.
 */
package ak.general;

import android.content.Context;
import android.database.Cursor;

public class Uri {
  public static android.net.Uri convertirContentToFile(android.net.Uri u, Context ctxt) {
    android.net.Uri res;
    String ruta;
    
    if (u!=null) {

      if ("content".equals(u.getScheme())) {
        Cursor c = ctxt.getContentResolver().query(u, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
        // A null cursor or an empty result means no path could be found, so null is returned after
        // closing the cursor.
        if (c == null) {
          return null;
        }
        if (!c.moveToFirst()) {
          c.close();
          return null;
        }
        ruta = c.getString(0);
        c.close();
        ruta = "file://" + ruta;
      } else {
        // Other schemes keep only the path, so the parsed result carries no scheme.
        ruta = u.getPath();
      }

      res = android.net.Uri.parse(ruta);
    } else {
      res = null;
    }
    
    return res;
  }
}

package ak.general;

import android.os.Environment;

// Clase para obtener rutas y el estado de la memoria externa en Android
public class Ruta {
  private static String nom_carpeta = "pgasin";
  
  public static String getRutaMemoriaExterna() {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }
  
  public static boolean getExisteMemoriaMontada() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);
  }
  
  /**
   * True for every state except read-only, including unmounted. Check getExisteMemoriaMontada too
   * when a write is needed.
   */
  public static boolean getMemoriaExternaWriteable() {
    String state = Environment.getExternalStorageState();
    return !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
  }
}

/*
 * Static file helpers for Android: asking the media scanner to index a path, copying through file
 * channels, moving by copy then delete, and creating temporary files in the app's external cache
 * directory. The String overloads wrap the paths in File objects and delegate, and the move
 * methods build on the copy, so a copy that throws ends a move before the source is deleted.
 */
package ak.general;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

// Utilidades relacionadas con ficheros para Android

public class Fichero {
  /**
   * With a null context nothing is broadcast; otherwise the path is sent as a file URI in a media
   * scanner scan request.
   */
  public static void reescanearMedia(Context ctxt, String ruta) {
    if (ctxt!=null) {
      File f = new File(ruta);
      android.net.Uri u = android.net.Uri.fromFile(f);
      Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, u);
      ctxt.sendBroadcast(i);
    }
  }
  
  public static void copiar(File src, File dst) throws IOException {
    FileInputStream inStream = null;
    FileOutputStream outStream = null;
    FileChannel inChannel = null;
    FileChannel outChannel = null;
    try {
      inStream = new FileInputStream(src);
      outStream = new FileOutputStream(dst);
      inChannel = inStream.getChannel();
      outChannel = outStream.getChannel();
      // The whole source is copied in one transfer from position 0 up to its size, and the
      // destination stream is opened without append, so an existing file is replaced.
      inChannel.transferTo(0, inChannel.size(), outChannel);
    } finally {
      if (inChannel != null) inChannel.close();
      if (outChannel != null) outChannel.close();
      if (inStream != null)inStream.close();
      if (outStream != null) outStream.close();
    }
  }
  
  public static void copiar(String origen, String destino) throws IOException{
    File orig = new File(origen);
    File dest = new File(destino);
    copiar(orig, dest);
  }
  
  public static boolean mover(File source, File dest) throws IOException {
    boolean resultado= true;
    
    // Paths equal by File.equals are left untouched and true is returned; otherwise the result is
    // whether the source could be deleted after the copy.
    if (! source.equals(dest)) {
      copiar(source, dest);
      resultado= source.delete();
    }
    
    return resultado;
  }
  
  public static boolean mover(String origen, String destino) throws IOException {
    File orig = new File(origen);
    File dest = new File(destino);
    return mover(orig, dest);
  }
  
  public static boolean seConsigueMover(String origen, String destino) {
    boolean resultado = false;
    try {
      Fichero.mover(origen, destino);
      // True only means no exception was thrown; the boolean returned by mover is not consulted.
      resultado = true;
    } catch (Exception ex) {
    }
    return resultado;
  }

  public static File generaTemporal(Context ctxt) {
    return generaTemporal(ctxt, null);
  }
  
  public static File generaTemporal(Context ctxt, String ext) {
    File f = null;
    
    if (ctxt!=null) {
      // A null or empty extension becomes "tmp", giving names like tmp_<random>.tmp; a null
      // context or an IOException yields null.
      if (Cadenas.EsNullOVacia(ext)) ext="tmp";
      File dir_tmp = ctxt.getExternalCacheDir();
      try {
        f = File.createTempFile("tmp_", "."+ext, dir_tmp);
      } catch (IOException e) {
      }
    }
    
    return f;
  }

}

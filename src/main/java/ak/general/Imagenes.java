/*
 * Bitmap helpers for Android: rescaling by width, loading a file scaled down to a target width,
 * and writing a bitmap to a file. Callers of reescalaImagenPorAnchura get whichever algorithm is
 * held in a static field that setMetodoReescalado changes for every caller in the process.
 * CargaFichero reads the image bounds first and decodes a second time with a sample size worked
 * out from them.
 */
package ak.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

// Clase para operar con las imagenes en Android

public class Imagenes {
  public static final int METODOREESCALADO_CLASICO = 0;
  public static final int METODOREESCALADO_1 = 1;

  private final static String TAG="IMAGENES";
  
  /**
   * Shared by all callers; a value other than the two constants makes reescalaImagenPorAnchura
   * return null.
   */
  private static int metodoreescalado_elegido = Imagenes.METODOREESCALADO_CLASICO;
  
  public static void setMetodoReescalado(int metodo) {
    metodoreescalado_elegido = metodo;
  }
  
  public static Bitmap reescalaImagenPorAnchura1(Bitmap img, int w) {
    Bitmap BitmapOrg = img;

    int width = BitmapOrg.getWidth();
    int height = BitmapOrg.getHeight();
    int newWidth = w;

    // calculate the scale
    float scaleWidth = ((float) newWidth) / width;
    // The height uses the same factor as the width to keep the aspect ratio, and this version
    // scales up as well as down.
    float scaleHeight = scaleWidth;

    // createa matrix for the manipulation
    Matrix matrix = new Matrix();
    // resize the bit map
    matrix.postScale(scaleWidth, scaleHeight);

    // recreate the new Bitmap
    Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
        height, matrix, true);
    return resizedBitmap;
  }
  
  public static Bitmap reescalaImagenPorAnchuraClasico(Bitmap original, int anchonuevo, boolean solosiesinferior) {
    //Obtengo y almaceno las dimensiones originales de la imagen
    int ancho=original.getWidth();
    int alto=original.getHeight();

    // Only images wider than the target shrink; narrower ones come back as the same object. For
    // 1600x1200 to 800 the factor is 0.5 and the height truncates to 600. If createScaledBitmap
    // throws, null is returned.
    if (ancho>anchonuevo) {
      //Aqui escalo
      //El alto se escala según la misma proporción
      float factor=(float)anchonuevo/ancho;
      int i=(int) (alto*factor);
      //Creo un bitmap con las dimensiones establecidas
      Bitmap reducido=null;
      try {
        reducido=Bitmap.createScaledBitmap(original, anchonuevo, i, true);
      } catch (Exception e) {
        // si falla se devuelve null
      }
      original = reducido;
    }

    return original;
  }

  public static Bitmap reescalaImagenPorAnchura(Bitmap original, int anchonuevo, boolean solosiesinferior) {
    Bitmap res=null;
    
    // Picks the algorithm from the shared static choice.
    if (metodoreescalado_elegido == Imagenes.METODOREESCALADO_CLASICO) {
      res=reescalaImagenPorAnchuraClasico(original, anchonuevo, solosiesinferior);
    } else if (metodoreescalado_elegido == Imagenes.METODOREESCALADO_1) {
      res=reescalaImagenPorAnchura1(original, anchonuevo);
    }
    
    return res;
  }
  
  public static float getRatio(float anchura, float nuevaAnchura) {
    float res;
    
    // The ratio never exceeds 1, so images are never enlarged: 800 wide for a target of 1000 gives
    // 1, 2000 wide gives 0.5.
    if (anchura<=nuevaAnchura) {
      res=1;
    } else {
      res=nuevaAnchura / anchura;
    }

    return res;
  }
  
  private static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      // Doubles the sample size while both dimensions are still above the request: 4000x3000 for
      // 1000x750 goes 1, 2, then stops at 4 because 4000/4 is not above 1000.
      while ((height/inSampleSize) > reqHeight &&
          (width/inSampleSize) > reqWidth) {
          inSampleSize *= 2;
      }

    }

    return inSampleSize;
  }

  private static int calcularTamanyoEscala(int ancho, int alto, int ancho_requerido, int alto_requerido) {
    int escala = 1;

    if (ancho > ancho_requerido || alto > alto_requerido) {
      // The quotients are integers before becoming floats, and the larger of the two wins:
      // 4000x3000 for 1000x750 gives 4 and 4, so the scale is 4.
      float aux_ancho = ancho / ancho_requerido;
      float aux_alto = alto / alto_requerido;
  
      if ((aux_alto > aux_ancho)) {
        escala = Math.round(aux_alto);
      } else {
        escala = Math.round(aux_ancho);
      }
    }

    return escala;
  }
  
  public static Bitmap CargaFichero(String src, int ancho) {
    BitmapFactory.Options info = new BitmapFactory.Options();
    // Bounds-only decoding fills outWidth and outHeight without loading pixels, which the ratio
    // and sample size need.
    info.inJustDecodeBounds=true;
    Bitmap res = BitmapFactory.decodeFile(src, info);

    float ratio = getRatio(info.outWidth,ancho);
    // The target height follows the width ratio with a minimum of 1: 4000x3000 for width 1000
    // gives ratio 0.25, height 750 and a sample size of 4, so the second decode is about 1000x750.
    int alto = Math.max(1, (int)(info.outHeight * ratio));
    int in_sample_size = calcularTamanyoEscala(info.outWidth, info.outHeight, ancho, alto);
    if (in_sample_size>1) info.inSampleSize=in_sample_size;
    String log="Se ha cargado la imagen '"+src+"' con una resolucion de: "+String.valueOf(info.outWidth)+"x"+String.valueOf(info.outHeight);
    Log.i(TAG,log);
    if (res!=null) res.recycle();
    
    // The second decode must load pixels, so the bounds-only flag is cleared.
    info.inJustDecodeBounds=false;
    info.inPurgeable=true;

    return BitmapFactory.decodeFile(src, info);
  }
  
  public static Boolean GeneraFichero(Bitmap img, String src, Bitmap.CompressFormat formato, int calidad) throws IOException{
    // The stream is opened before the try and closed in finally; the returned value is whatever
    // compress reports.
    FileOutputStream fos = new FileOutputStream(src);

    try {
      return img.compress(formato, calidad, fos);
    } finally {
      fos.close();
    }
  }
  
}

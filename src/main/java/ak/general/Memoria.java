/*
 * Reports free, total and used space and percentage used for external storage through StatFs, and
 * converts byte counts to larger units. Only the SD type is handled; RAM, SD_EXTERNA and any other
 * type give 0.
 */
package ak.general;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

// Clase para obtener estadisticas de memorias (SD, RAM, ...) en Android
public class Memoria {
  public static final int SD = 1;
  public static final int SD_EXTERNA = 2;
  public static final int RAM = 3;
  
  public static final int KILOBYTES = 1;
  public static final int MEGABYTES = 2;
  public static final int GIGABYTES = 3;
  
  public static long getMemoriaLibre(int tipo) {
    long resultado = 0;

    if (tipo == SD) {
      resultado = getMemoriaSD(true);
    }
    
    return resultado;
  }
  
  public static long getMemoriaTotal(int tipo) {
    long resultado = 0;

    if (tipo == SD) {
      resultado = getMemoriaSD(false);
    }
    
    return resultado;
  }
  
  public static long getMemoriaOcupada(int tipo) {
    long resultado = 0;

    if (tipo == SD) {
      // Used space is total minus available, each read by a separate StatFs query.
      resultado = getMemoriaSD(false) - getMemoriaSD(true);
    }
    
    return resultado;
  }
  
  public static int getPorcentajeUso(int tipo) {
    int resultado = 0;

    if (tipo == SD) {
      // The percentage is truncated to an int: 8 GB total with 2 GB free gives 75.
      resultado = (int) getPorcentaje(getMemoriaOcupada(SD), getMemoriaTotal(SD));
    }
  
    return resultado;
  }
  
  // Devuelve en BYTES
  private static long getMemoriaSD(boolean libre) {
    File path = Environment.getExternalStorageDirectory();
    StatFs stat = new StatFs(path.getPath());
    int Blocks;
    
    if (libre) {
      Blocks = stat.getAvailableBlocks();
    } else {
      Blocks = stat.getBlockCount();
    }
    
    int blockSize = stat.getBlockSize();
    // Both operands are widened before multiplying so that large block counts do not overflow int.
    long memoria =  (long)Blocks * (long)blockSize;

    return memoria;
  }
  
  public static long convertirBytesEn(int tipo, long bytes) {
    long resultado = bytes;
    
    // cada caso continua en el siguiente para dividir las veces necesarias
    switch (tipo) {
    // The fall-through divides three times for gigabytes, twice for megabytes and once for
    // kilobytes: 3221225472 bytes gives 3 in gigabytes. Any other type returns the bytes
    // unchanged.
    case GIGABYTES:
      resultado/=1024;
    case MEGABYTES:
      resultado/=1024;
    case KILOBYTES:
      resultado/=1024;
    }
    
    return resultado;
  }
  
  private static float getPorcentaje(long ocupado, long total) {
    float resultado;
        
    resultado = 100.0F * ocupado / total;
    
    return resultado;
  }
  
  
}

package ak.pgasiniestros.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.robolectric.Robolectric;

/**
 * El MediaStore del teléfono, que Robolectric no trae: da una uri content://media/... a cada
 * fichero (la cámara pasa por aquí su salida file:// con destino anterior a 30) y su ruta en _data
 * (la galería). También escribe las fotos que "hacen" la cámara y la galería.
 */
public class GaleriaDePrueba extends ContentProvider {
	static final ArrayList<String> rutas = new ArrayList<>();

	/** Lo registra en la app de la prueba en curso. */
	public static void instalar() {
		Robolectric.setupContentProvider(GaleriaDePrueba.class, MediaStore.AUTHORITY);
	}

	public static Uri registrar(String ruta) {
		rutas.add(ruta);
		return Uri.parse("content://media/external/images/media/" + (rutas.size() - 1));
	}

	/** El fichero de una uri file:// o de una content://media/... registrada aquí. */
	public static File fichero(Uri u) {
		if ("file".equals(u.getScheme())) return new File(u.getPath());
		return new File(rutas.get(Integer.parseInt(u.getLastPathSegment())));
	}

	/** Una foto JPEG de ese tamaño, de un solo color. */
	public static File jpeg(File f, int ancho, int alto) throws Exception {
		Bitmap b = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Override public boolean onCreate() { rutas.clear(); return true; }
	@Override public Bundle call(String metodo, String arg, Bundle extras) {
		Bundle b = new Bundle();
		b.putParcelable(Intent.EXTRA_STREAM, registrar(arg));
		return b;
	}
	@Override public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
		MatrixCursor m = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
		m.addRow(new Object[] {fichero(u).getPath()});
		return m;
	}
	@Override public String getType(Uri u) { return "image/jpeg"; }
	@Override public Uri insert(Uri u, ContentValues v) { return null; }
	@Override public int delete(Uri u, String s, String[] a) { return 0; }
	@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}

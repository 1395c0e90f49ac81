package arranque;

import ak.pgasiniestros.UI.uiMenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import simulador.ServidorSiniestros;

/**
 * Arranca la aplicación como lo haría Android: Robolectric lanza la actividad de inicio uiMenu,
 * con el servidor simulado (stubs/servidor) escuchando en 127.0.0.1. Guarda lo que muestra la
 * pantalla en target/arranque/uiMenu.png e imprime la ruta. No es una prueba: se lanza con el
 * comando del README. Los gráficos nativos de Robolectric no existen para Linux Arm: allí se
 * imprimen los textos que muestra la pantalla en lugar de la imagen.
 */
@RunWith(Arranque.Lanzador.class)
public class Arranque {
	static final boolean GRAFICOS_NATIVOS = !(System.getProperty("os.name").startsWith("Linux")
			&& System.getProperty("os.arch").matches("aarch64|arm64"));

	public static class Lanzador extends RobolectricTestRunner {
		static {
			System.setProperty("robolectric.graphicsMode", GRAFICOS_NATIVOS ? "NATIVE" : "LEGACY");
		}

		public Lanzador(Class<?> c) throws InitializationError {
			super(c);
		}
	}

	@Test
	public void arrancar() throws Exception {
		ServidorSiniestros servidor = ServidorSiniestros.arrancar(0, new File("stubs/servidor/datos.xml"));
		System.out.println("Servidor simulado en 127.0.0.1:" + servidor.getPuerto());
		try {
			// Como en un teléfono: la memoria externa está montada.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Activity menu = Robolectric.buildActivity(uiMenu.class).setup().get();
			ShadowLooper.idleMainLooper();
			View v = menu.getWindow().getDecorView();
			v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 720, 1280);
			if (!GRAFICOS_NATIVOS) {
				System.out.println("Sin gráficos nativos en esta máquina; textos en pantalla:");
				imprimirTextos(v);
				return;
			}
			Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			File png = new File("target/arranque/uiMenu.png").getAbsoluteFile();
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Pantalla de inicio: " + png);
		} finally {
			servidor.parar();
		}
	}

	private static void imprimirTextos(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimirTextos(((ViewGroup) v).getChildAt(i));
		}
	}
}

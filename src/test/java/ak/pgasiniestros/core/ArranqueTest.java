package ak.pgasiniestros.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiMenu;
import ak.procesos.Proceso;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {
	@Before
	public void setUp() throws Exception {
		EntornoDePrueba.iniciar();
	}

	@Test
	public void unaInstalacionNuevaAbreElMenuNormalConLasBasesYLosProcesos() throws Exception {
		Activity menu = Robolectric.buildActivity(uiMenu.class).setup().get();

		assertEquals(View.VISIBLE, menu.findViewById(R.id.ib1).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ib2).getVisibility());
		assertTrue(tablas(Sistema.c.getRutaBaseDatos()).containsAll(Arrays.asList("partes", "serviciosweb", "imagenes", "baremos")));
		assertTrue(tablas(Sistema.c.getRutaComunicaciones()).containsAll(Arrays.asList("comunicaciones", "resoluciones_tmp")));
		List<String> nombres = new ArrayList<>();
		for (Proceso p : EntornoDePrueba.procesos()) nombres.add(p.getClass().getSimpleName());
		assertEquals(Arrays.asList("ProcesoSincronizacion", "ProcesoComprobacionesServidor", "ProcesoGeolocalizacion",
				"ProcesoObtenerDesfaseHorario", "ProcesoOperacionesDeLimpieza", "ProcesoEnviarLogs"), nombres);
	}

	@Test
	public void sinMemoriaExternaElMenuSeAbreBloqueadoConElMotivo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity menu = Robolectric.buildActivity(uiMenu.class).setup().get();

		assertTrue(Sistema.getExisteBloqueo());
		assertEquals(View.GONE, menu.findViewById(R.id.ib1).getVisibility());
		String texto = ((TextView) menu.findViewById(R.id.texto1)).getText().toString();
		assertTrue(texto, texto.startsWith(menu.getString(R.string.aviso_bloqueo)) && texto.endsWith(Sistema.getMensajeBloqueo()));
	}

	private static List<String> tablas(String ruta) {
		List<String> l = new ArrayList<>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ruta, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
			while (c.moveToNext()) l.add(c.getString(0));
		} finally {
			db.close();
		}
		return l;
	}
}

package ak.pgasiniestros.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiInsertaParte;
import ak.pgasiniestros.UI.uiMenu;
import ak.pgasiniestros.UI.uiOpciones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.command.PasvCommandHandler;
import org.mockftpserver.fake.command.PortCommandHandler;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import simulador.ServidorSiniestros;

/** Pantalla de opciones (uiMenu ib8 → uiOpciones): ajustes, mantenimiento, copias y actualización. */
@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {
	private ServidorSiniestros srv;
	private ServicioWeb servicio;
	private final List<AutoCloseable> aCerrar = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		EntornoDePrueba.iniciar();
		// Las tareas en segundo plano de las pantallas corren en el hilo de la prueba.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() throws Exception {
		for (AutoCloseable c : aCerrar) c.close();
	}

	private void sincronizar(File datos) throws Exception {
		srv = EntornoDePrueba.servidor(datos);
		servicio = EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		new Sincronizacion().EnviarRecibir(null);
	}

	private static uiOpciones abrirOpciones() {
		uiMenu menu = Robolectric.buildActivity(uiMenu.class).setup().get();
		menu.findViewById(R.id.ib8).performClick();
		Intent i = shadowOf(menu).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(uiOpciones.class, i).setup().get();
	}

	private static void pulsar(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Pulsa el botón (Si o No) del último diálogo de confirmación. */
	private static void responder(int boton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String textoDialogo() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog) return shadowOf((AlertDialog) d).getMessage().toString();
		return ((TextView) d.findViewById(ak.utilidades.R.id.tv1)).getText().toString();
	}

	private static void escribir(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	private static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static CheckBox casilla(Activity a, int id) {
		return (CheckBox) a.findViewById(id);
	}

	private static Parte parte(int idparte) throws Exception {
		for (Parte p : Parte.Listado(Parte.getFiltro(), Parte.TAREA_TODOS)) if (p.IDParte == idparte) return p;
		return null;
	}

	@Test
	public void losAjustesSeGuardanSeLeenAlVolverYSeAplican() throws Exception {
		sincronizar(EntornoDePrueba.DATOS);
		uiOpciones op = abrirOpciones();
		escribir(op, R.id.et2, "15");
		escribir(op, R.id.et3, "55");
		escribir(op, R.id.et6, "800");
		escribir(op, R.id.et4, "/sdcard/otras_imagenes");
		escribir(op, R.id.et5, "/sdcard/otros_datos/");
		escribir(op, R.id.et7, "45");
		escribir(op, R.id.et8, "40");
		for (int cb : new int[] { R.id.cb1, R.id.cb2, R.id.cb3, R.id.cb4, R.id.cb5, R.id.cb6 })
			casilla(op, cb).setChecked(true);
		((Spinner) op.findViewById(R.id.s1)).setSelection(1);
		((Spinner) op.findViewById(R.id.s2)).setSelection(1);
		pulsar(op, R.id.ib1);
		assertTrue(op.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(op).getResultCode());

		uiOpciones otra = abrirOpciones();
		assertEquals("15", texto(otra, R.id.et2));
		assertEquals("55", texto(otra, R.id.et3));
		assertEquals("800", texto(otra, R.id.et6));
		assertEquals("/sdcard/otras_imagenes/", texto(otra, R.id.et4));
		assertEquals("/sdcard/otros_datos/", texto(otra, R.id.et5));
		assertEquals("45", texto(otra, R.id.et7));
		assertEquals("40", texto(otra, R.id.et8));
		for (int cb : new int[] { R.id.cb1, R.id.cb2, R.id.cb3, R.id.cb4, R.id.cb5, R.id.cb6 })
			assertTrue(casilla(otra, cb).isChecked());
		assertEquals(1, ((Spinner) otra.findViewById(R.id.s1)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) otra.findViewById(R.id.s2)).getSelectedItemPosition());

		// Dónde se aplican: el tema y las filas de los desplegables de cada pantalla, el intervalo
		// del proceso de sincronización y el orden del listado (no vistos primero).
		uiInsertaParte nuevo = Robolectric.buildActivity(uiInsertaParte.class).setup().get();
		assertEquals(R.style.TemaOscuro, nuevo.getThemeResId());
		TextView fila = (TextView) ((Spinner) nuevo.findViewById(R.id.s1)).getSelectedView();
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, nuevo.getResources().getDisplayMetrics()), fila.getTextSize(), 0.1);
		assertEquals(45, new ProcesoSincronizacion().getTiempoCaducidad());
		ArrayList<Parte> partes = Parte.Listado(Parte.getFiltro(), Parte.TAREA_TODOS);
		assertEquals(1002, partes.get(0).IDParte);
		BaseDeDatos.ModificarParteVisualizado(partes.get(0).ID, true);
		assertEquals(1001, Parte.Listado(Parte.getFiltro(), Parte.TAREA_TODOS).get(0).IDParte);

		// Un valor que no es un número no se guarda: el mensaje de la pantalla y sigue abierta.
		escribir(otra, R.id.et7, "cada hora");
		pulsar(otra, R.id.ib1);
		assertFalse(otra.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("cada hora"));
		assertEquals(45, Sistema.getIntervaloSincro());
	}

	@Test
	public void losBotonesDeMantenimientoBorranYReparanLoQueDicen() throws Exception {
		sincronizar(EntornoDePrueba.DATOS);
		Parte p1001 = parte(1001), p1002 = parte(1002);
		BaseDeDatos.RealizaUpdateSobreCampo("partes", "estado", Parte.ESTADO_ENVIADO, "id", p1001.ID);
		new ResolucionTmp(p1002.ID, 1).Insertar();
		servicio.setRefParteEnCurso(p1002.ID);
		uiOpciones op = abrirOpciones();

		// b4: borra los partes enviados con la cita más antigua que los días escritos, que quedan guardados.
		escribir(op, R.id.et2, "99999");
		pulsar(op, R.id.b4);
		assertEquals("Se eliminaron 0 con más de 99999 días", textoDialogo());
		escribir(op, R.id.et2, "30");
		pulsar(op, R.id.b4);
		assertEquals("Se eliminaron 1 con más de 30 días", textoDialogo());
		assertNull(Parte.get(p1001.ID));
		assertNotNull(Parte.get(p1002.ID));
		assertEquals(30, Sistema.getDiasMaxParte());

		// b7: el parte en curso recibido se queda; el que ya no existe se libera.
		pulsar(op, R.id.b7);
		assertEquals(p1002.ID, BaseDeDatos.getIDServicioWeb(servicio.getID(), null).getRefParteEnCurso());
		servicio.setRefParteEnCurso(p1001.ID);
		pulsar(op, R.id.b7);
		assertTrue(textoDialogo(), textoDialogo().contains("se ha liberado el parte en curso"));
		assertFalse(BaseDeDatos.getIDServicioWeb(servicio.getID(), null).getExisteParteEnCurso());

		// b5 y b6, tras confirmar: los borradores de partes guiados y los cuestionarios recibidos.
		pulsar(op, R.id.b5);
		responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals(op.getString(R.string.form_opciones_borrarrestempok), textoDialogo());
		assertNull(ResolucionTmp.getResolucion(p1002.ID));
		assertTrue(filas("preguntas") > 0);
		pulsar(op, R.id.b6);
		responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals(op.getString(R.string.form_opciones_borrarpartesguiadosok), textoDialogo());
		for (String t : new String[] { "preguntas", "preguntas_arbol", "nodo_selectivo", "nodo_selectivo_opciones", "preguntas_gremio" })
			assertEquals(t, 0, filas(t));
	}

	@Test
	public void losNombresDeServidorSeRenuevanYLasImagenesDeUnasFechasSeReenvian() throws Exception {
		sincronizar(EntornoDePrueba.DATOS);
		// b8: el servidor de autoconfiguración (puerto 80 del host fijo) da el nombre nuevo del servidor.
		ServidorSiniestros auto = ServidorSiniestros.arrancar(80, "<servidor><configuracion codigo=\"X\" usuario=\"tecnico\" password=\"clave\" host=\"localhost:" + srv.getPuerto() + "\"/></servidor>");
		aCerrar.add(auto::parar);
		uiOpciones op = abrirOpciones();
		pulsar(op, R.id.b8);
		assertEquals(op.getString(R.string.form_opciones_actualizar_servidor_ok), textoDialogo());
		assertEquals("localhost:" + srv.getPuerto(), BaseDeDatos.getIDServicioWeb(servicio.getID(), null).getHost());

		// b9: se reenvían las imágenes de los partes con cita entre las dos fechas, y se cuentan.
		File foto = new File(Sistema.getRutaDB() + "foto.jpg");
		try (FileOutputStream out = new FileOutputStream(foto)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		assertTrue(new Imagen(Imagen.FOTOGRAFIA, foto.getPath()).Insertar(parte(1001)));
		int documentos = srv.getEstado().documentos.size();
		((DatePicker) op.findViewById(R.id.dp1)).updateDate(2024, 5, 4);
		((DatePicker) op.findViewById(R.id.dp2)).updateDate(2024, 5, 30);
		pulsar(op, R.id.b9);
		assertEquals("Imágenes enviadas: 0", textoDialogo());
		((DatePicker) op.findViewById(R.id.dp1)).updateDate(2024, 5, 1);
		pulsar(op, R.id.b9);
		assertEquals("Imágenes enviadas: 1", textoDialogo());
		assertEquals(documentos + 1, srv.getEstado().documentos.size());
	}

	@Test
	public void lasCopiasDeSeguridadLleganPorFtpEnModoPasivoYActivo() throws Exception {
		FakeFtpServer ftp = new FakeFtpServer();
		ftp.setServerControlPort(21);
		UnixFakeFileSystem disco = new UnixFakeFileSystem();
		disco.add(new DirectoryEntry("/copias"));
		ftp.setFileSystem(disco);
		UserAccount anonimo = new UserAccount("anonymous", "", "/copias");
		anonimo.setPasswordRequiredForLogin(false);
		ftp.addUserAccount(anonimo);
		List<String> modos = Collections.synchronizedList(new ArrayList<>());
		ftp.setCommandHandler("PASV", new PasvCommandHandler() {
			@Override
			protected void handle(Command c, Session s) {
				modos.add("PASV");
				super.handle(c, s);
			}
		});
		ftp.setCommandHandler("PORT", new PortCommandHandler() {
			@Override
			protected void handle(Command c, Session s) {
				modos.add("PORT");
				super.handle(c, s);
			}
		});
		ftp.start();
		aCerrar.add(ftp::stop);
		while (!ftp.isStarted()) Thread.sleep(10);
		File img = new File(Sistema.getRutaImagenes(), "17.bmp");
		img.getParentFile().mkdirs();
		Files.write(img.toPath(), "imagen de prueba".getBytes("UTF-8"));
		uiOpciones op = abrirOpciones();

		// b1 con FTP pasivo: las dos bases de datos; b3 con FTP activo: las imágenes.
		casilla(op, R.id.cb6).setChecked(true);
		pulsar(op, R.id.b1);
		responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals(op.getString(R.string.form_opciones_envdbok), textoDialogo());
		casilla(op, R.id.cb6).setChecked(false);
		pulsar(op, R.id.b3);
		responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals(op.getString(R.string.form_opciones_envimgok), textoDialogo());

		assertEquals(List.of("PASV", "PASV", "PORT"), modos);
		List<String> recibidos = new ArrayList<>();
		for (Object o : disco.listFiles("/copias")) {
			FileEntry f = (FileEntry) o;
			String nombre = f.getName().substring(f.getName().indexOf('_') + 1);
			File local = nombre.endsWith(".db") ? new File(Sistema.getRutaDB(), nombre) : img;
			assertArrayEquals(nombre, Files.readAllBytes(local.toPath()), f.createInputStream().readAllBytes());
			recibidos.add(nombre);
		}
		Collections.sort(recibidos);
		assertEquals(List.of("17.bmp", "pga.db", "pgacomunicaciones.db"), recibidos);
	}

	@Test
	public void unaVersionNuevaSeDescargaYSeInstalaOSeDescarta() throws Exception {
		srv = EntornoDePrueba.servidor(new File("src/test/resources/servidor/actualizacion.xml"));
		EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		byte[] paquete = Files.readAllBytes(new File("src/test/resources/servidor/actualizacion.apk").toPath());
		File descargado = new File(Sistema.getRutaDB(), "actualizacion.apk");

		// Al abrir el menú se comprueba sola: se descarga y se ofrece; No la descarta.
		uiMenu menu = Robolectric.buildActivity(uiMenu.class).setup().get();
		assertEquals(menu.getString(R.string.msg_existe_actu), textoDialogo());
		assertArrayEquals(paquete, Files.readAllBytes(descargado.toPath()));
		responder(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(descargado.exists());

		// ib12, pedida por el usuario: Si abre el instalador con el paquete descargado.
		pulsar(menu, R.id.ib12);
		responder(AlertDialog.BUTTON_POSITIVE);
		Intent instalar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, instalar.getAction());
		assertEquals("application/vnd.android.package-archive", instalar.getType());
		assertEquals(descargado.getPath(), instalar.getData().getPath());
		assertArrayEquals(paquete, Files.readAllBytes(descargado.toPath()));

		// b2 de las opciones cuando la versión publicada es la instalada: lo dice.
		srv.getEstado().version = "105";
		uiOpciones op = abrirOpciones();
		pulsar(op, R.id.b2);
		assertEquals(op.getString(R.string.msg_no_existe_actu), textoDialogo());
	}

	private static int filas(String tabla) throws Exception {
		try (Cursor c = BaseDeDatos.RealizaSelect("SELECT count(*) FROM " + tabla)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}

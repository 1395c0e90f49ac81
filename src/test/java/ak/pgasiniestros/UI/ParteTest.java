package ak.pgasiniestros.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.pgasiniestros.R;
import ak.pgasiniestros.core.EntornoDePrueba;
import ak.pgasiniestros.core.GaleriaDePrueba;
import ak.pgasiniestros.core.Imagen;
import ak.pgasiniestros.core.Mensaje;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.ResolucionParte;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sincronizacion;
import ak.pgasiniestros.core.Sistema;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import simulador.Estado;
import simulador.ServidorSiniestros;

@RunWith(RobolectricTestRunner.class)
public class ParteTest {
	private static final File DATOS = new File("src/test/resources/servidor/parte.xml");
	private ServidorSiniestros srv;
	private uiListado listado;

	@Before
	public void setUp() throws Exception {
		EntornoDePrueba.iniciar();
		GaleriaDePrueba.instalar();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // las tareas en segundo plano, en orden
	}

	private void sincronizar(File datos) throws Exception {
		srv = EntornoDePrueba.servidor(datos);
		ServicioWeb s = EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		s.RecargarParametrosDeServidor();
		new Sincronizacion().EnviarRecibir(null);
	}

	/** La fila de uiListado (todos los días) del parte del cliente. */
	private View fila(String nombre) {
		listado = Robolectric.buildActivity(uiListado.class).setup().get();
		((Spinner) listado.findViewById(R.id.s1)).setSelection(3);
		ShadowLooper.idleMainLooper();
		ListView lv = listado.findViewById(R.id.lv1);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((Parte) lv.getAdapter().getItem(i)).getNombre().equals(nombre)) return lv.getAdapter().getView(i, null, lv);
		throw new AssertionError("no está el parte de " + nombre);
	}

	/** Abre el parte con el botón b1 de su fila, aceptando el bloqueo si se pregunta. */
	private uiParte abrir(String nombre) {
		fila(nombre).findViewById(R.id.b1).performClick();
		Dialog bloqueo = ShadowDialog.getLatestDialog();
		if (bloqueo != null && bloqueo.isShowing()) pulsar(bloqueo, R.id.ib1);
		Intent intent = shadowOf(listado).getNextStartedActivity();
		shadowOf(listado).clearNextStartedActivities();
		assertEquals(uiParte.class.getName(), intent.getComponent().getClassName());
		uiParte up = Robolectric.buildActivity(uiParte.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return up;
	}

	private static String texto(Dialog d) {
		return ((TextView) d.findViewById(R.id.tv1)).getText().toString();
	}

	private static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	/** Una foto de la cámara guardada en el parte actual; devuelve su fichero. */
	private static File foto() throws Exception {
		File f = GaleriaDePrueba.jpeg(new File(Sistema.getRutaImagenes(), "foto.jpg"), 8, 8);
		Imagen i = new Imagen(1, f.getPath());
		assertTrue(i.Insertar(Sistema.getParteActual()));
		return new File(i.getNombre());
	}

	private static void pulsar(Dialog d, int id) {
		ShadowLooper.idleMainLooper();
		d.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void elegir(Activity a, int id, int pos) {
		((Spinner) a.findViewById(id)).setSelection(pos);
		ShadowLooper.idleMainLooper();
	}

	private static void elegirResolucion(Activity a, int tipo) {
		Spinner s = a.findViewById(R.id.s1);
		for (int i = 0; i < s.getCount(); i++)
			if (((ResolucionParte) s.getItemAtPosition(i)).getId() == tipo) s.setSelection(i);
		ShadowLooper.idleMainLooper();
	}

	private static Parte guardado(String nombre) throws Exception {
		for (Parte p : Parte.ListadoSinEnviar(Parte.getFiltro())) if (p.getNombre().equals(nombre)) return p;
		for (Parte p : Parte.ListadoParaEnviar(Parte.getFiltro())) if (p.getNombre().equals(nombre)) return p;
		return null;
	}

	@Test
	public void rellenarYAceptarPasaPorFotoDeDocumentoCitaYFirmaYGuardaElParte() throws Exception {
		sincronizar(DATOS);
		uiParte up = abrir("Ana López");
		ShadowActivity sp = shadowOf(up);
		assertFalse("el parámetro 5 bloquea el gremio", up.findViewById(R.id.s3).isEnabled());

		elegir(up, R.id.s2, 3); // vivienda
		assertEquals(up.getString(R.string.resolucion_sinresolver2), ((Spinner) up.findViewById(R.id.s1)).getItemAtPosition(0).toString());
		elegirResolucion(up, 5);
		elegir(up, R.id.s6, 2);
		elegir(up, R.id.s7, 2);
		up.findViewById(R.id.ib3).performClick(); // "2m x Latiguillo"
		elegir(up, R.id.s4, 1);
		up.findViewById(R.id.ib3).performClick(); // "Hora de fontanero"
		((EditText) up.findViewById(R.id.et2)).setText("Pintar el techo del vecino");
		((EditText) up.findViewById(R.id.et3)).setText("Latiguillo del lavabo roto");
		up.findViewById(R.id.ib1).performClick();

		// foto de documento obligatoria (parámetro 19): se acepta y se hace con la cámara
		pulsar(ShadowDialog.getLatestDialog(), R.id.ib1);
		ShadowActivity.IntentForResult camara = sp.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		Uri destino = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		GaleriaDePrueba.jpeg(GaleriaDePrueba.fichero(destino), 8, 8);
		sp.receiveResult(camara.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		pulsar(ShadowDialog.getLatestDialog(), R.id.ib2); // no hace otra

		// la resolución 5 pide la próxima cita
		Dialog cita = ShadowDialog.getLatestDialog();
		assertTrue(cita instanceof uiInsertaFechaProximaCita);
		int anyo = Calendar.getInstance().get(Calendar.YEAR) + 1;
		((DatePicker) cita.findViewById(R.id.dp1)).updateDate(anyo, 2, 10);
		pulsar(cita, R.id.ib1);

		// firma
		ShadowActivity.IntentForResult firma = sp.getNextStartedActivityForResult();
		assertEquals(uiDibujo.class.getName(), firma.intent.getComponent().getClassName());
		uiDibujo dibujo = Robolectric.buildActivity(uiDibujo.class, firma.intent).setup().get();
		View panel = dibujo.findViewById(R.id.pd1);
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
		dibujo.findViewById(R.id.ib1).performClick();
		assertTrue(dibujo.isFinishing());
		sp.receiveResult(firma.intent, shadowOf(dibujo).getResultCode(), null);
		ShadowLooper.idleMainLooper();

		assertTrue(up.isFinishing());
		Parte p = guardado("Ana López");
		assertEquals(5, p.getTipoResolucion());
		assertEquals(3, p.getTipoInmueble());
		assertEquals("2m x Latiguillo\nHora de fontanero", p.getResolucion());
		assertEquals("Pintar el techo del vecino", p.getTrabajosPendientes());
		assertEquals("Latiguillo del lavabo roto", p.getMotivo());
		Calendar c = Calendar.getInstance();
		c.setTime(p.getFechaProximaCita());
		assertEquals(anyo, c.get(Calendar.YEAR));
		assertTrue(p.TieneFirma());
		assertTrue(p.getExisteFotoDocumento());
		assertEquals(1, p.getEstado());
	}

	@Test
	public void unParteQueNoPasaLaValidacionSeRechazaConSuMensaje() throws Exception {
		sincronizar(EntornoDePrueba.DATOS);
		uiParte up = abrir("Bar El Puerto");
		elegirResolucion(up, 2);
		assertEquals(up.getString(R.string.resolucion_resuelto1), ((Spinner) up.findViewById(R.id.s1)).getSelectedItem().toString());
		up.findViewById(R.id.ib1).performClick();
		ShadowLooper.idleMainLooper();

		String error = ShadowToast.getTextOfLatestToast();
		assertTrue(error, error.startsWith("Errores:\n") && error.contains("indicar el tipo de inmueble"));
		assertFalse(up.isFinishing());
		Parte p = guardado("Bar El Puerto");
		assertEquals(0, p.getTipoResolucion());
		assertEquals(0, p.getEstado());
	}

	@Test
	public void hitoInfoYCheckInLleganAlServidorYQuedanEnElParte() throws Exception {
		sincronizar(DATOS);
		uiParte up = abrir("Ana López");
		View inicio = up.findViewById(R.id.b3);
		assertEquals(View.VISIBLE, inicio.getVisibility());
		inicio.performClick();
		pulsar(ShadowDialog.getLatestDialog(), R.id.ib1);
		assertEquals(up.getString(R.string.form_parte_hito_enviado_ok), texto(ShadowDialog.getLatestDialog()));
		assertEquals(View.GONE, inicio.getVisibility());
		Estado.Accion accion = srv.getEstado().acciones.get(0);
		assertEquals(2001, accion.idparte());
		assertEquals(Parte.TIPOACCION_INICIO_REPARACION, accion.idtipo());

		menu(up, R.id.MnuOpc3);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) info.findViewById(R.id.et1)).setText("Llegaré a las diez");
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(up.getString(R.string.msg_info_enviada), texto(ShadowDialog.getLatestDialog()));
		assertEquals("Llegaré a las diez", srv.getEstado().infos.get(0).mensaje());

		menu(up, R.id.MnuOpc6);
		pulsar(ShadowDialog.getLatestDialog(), R.id.ib1);

		Parte p = guardado("Ana López");
		assertTrue(p.getEnviadoHitoInicioReparacion());
		assertTrue(p.seHaRealizadoCheckIn());
		Mensaje enviado = p.getMensajesAsociados().get(1);
		assertEquals("Llegaré a las diez", enviado.getTexto());
		assertEquals(Mensaje.DIRECCION_SALIDA, enviado.getDireccion());
	}

	@Test
	public void cambiarLaCitaDesdeSuFilaLaEnviaAlServidorYLaGuarda() throws Exception {
		sincronizar(DATOS);
		fila("Ana López").findViewById(R.id.b2).performClick();
		uiCita cita = Robolectric.buildActivity(uiCita.class, shadowOf(listado).getNextStartedActivity()).setup().get();
		int anyo = Calendar.getInstance().get(Calendar.YEAR) + 1;
		((DatePicker) cita.findViewById(R.id.dp1)).updateDate(anyo, 4, 20);
		((TimePicker) cita.findViewById(R.id.tp1)).setHour(9);
		((TimePicker) cita.findViewById(R.id.tp1)).setMinute(30);
		((EditText) cita.findViewById(R.id.et1)).setText("El cliente está de viaje");
		cita.findViewById(R.id.ib1).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(cita.isFinishing());
		Estado.CitaModificada enviada = srv.getEstado().citasModificadas.get(0);
		assertEquals(2001, enviada.idparte());
		assertEquals(anyo + "-05-20T09:30:00", enviada.inicio());
		assertEquals("El cliente está de viaje", enviada.razon());
		Calendar c = Calendar.getInstance();
		c.setTime(guardado("Ana López").getFechaCita());
		assertEquals(anyo, c.get(Calendar.YEAR));
		assertEquals(20, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void asignarUnOperarioDesdeLaFilaYQuitarloDesdeElParte() throws Exception {
		sincronizar(DATOS);
		fila("Ana López").findViewById(R.id.ib9).performClick();
		Dialog asignar = ShadowDialog.getLatestDialog();
		assertTrue(asignar instanceof uiAsignarOperario);
		ShadowLooper.idleMainLooper();
		assertEquals("Luis Gómez", ((Spinner) asignar.findViewById(R.id.s1)).getSelectedItem().toString());
		pulsar(asignar, R.id.ib1);
		pulsar(ShadowDialog.getLatestDialog(), R.id.ib1);

		assertEquals(Integer.valueOf(2), srv.getEstado().partes.get(2001).operario);
		assertTrue(guardado("Ana López").existeOperarioAsignado());
		ListView lv = listado.findViewById(R.id.lv1); // la lista se recarga
		String info = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv22)).getText().toString();
		assertTrue(info, info.contains(listado.getString(R.string.fila_listviewparte_parte_asignado)));

		uiParte up = abrir("Ana López");
		up.findViewById(R.id.ib9).performClick();
		pulsar(ShadowDialog.getLatestDialog(), R.id.ib1);
		assertEquals(up.getString(R.string.form_parte_desasignar_parte_exito), texto(ShadowDialog.getLatestDialog()));
		assertNull(srv.getEstado().partes.get(2001).operario);
		assertFalse(guardado("Ana López").existeOperarioAsignado());
	}

	@Test
	public void enviarPorCorreoLlegaConSusAdjuntosYLaPantallaDiceLoQueDevolvioElEnvio() throws Exception {
		sincronizar(DATOS);
		uiParte up = abrir("Ana López");
		File foto = foto();
		GreenMail smtp = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		GreenMailUser usuario = smtp.setUser("pda@mailhost.example", "pda@mailhost.example", "otra clave");
		smtp.start();
		try {
			menu(up, R.id.MnuOpc1); // el servidor rechaza la clave
			assertEquals(up.getString(R.string.mail_no_enviado), texto(ShadowDialog.getLatestDialog()));
			assertEquals(0, smtp.getReceivedMessages().length);

			usuario.setPassword("SMTP_PASSWORD_PLACEHOLDER");
			menu(up, R.id.MnuOpc1);
			assertEquals(up.getString(R.string.mail_enviado), texto(ShadowDialog.getLatestDialog()));
			MimeMessage m = smtp.getReceivedMessages()[0];
			assertEquals("partes@reparaciones.example", m.getAllRecipients()[0].toString());
			assertEquals("Aviso:AV-7781 Dirección: Calle Mayor 12, 3ºB", m.getSubject());
			MimeMultipart partes = (MimeMultipart) m.getContent();
			assertEquals(2, partes.getCount());
			String cuerpo = partes.getBodyPart(0).getContent().toString().replace("\r\n", "\n");
			assertTrue(cuerpo, cuerpo.startsWith(Sistema.getParteActual().toString()));
			assertEquals(foto.getName(), partes.getBodyPart(1).getFileName());
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void compartirAbreElSelectorConElTextoYLosFicherosDelParte() throws Exception {
		sincronizar(DATOS);
		uiParte up = abrir("Ana López");
		File foto = foto();
		menu(up, R.id.MnuOpc2);

		Intent selector = shadowOf(up).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, envio.getAction());
		assertEquals(Sistema.getParteActual().toString(), envio.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] { "partes@reparaciones.example" }, envio.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(Arrays.asList(Uri.fromFile(foto)), envio.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void contactosLlamaAlNumeroYLosMensajesQuedanLeidosAlSalir() throws Exception {
		sincronizar(DATOS);
		uiParte up = abrir("Ana López");
		menu(up, R.id.MnuOpc4);
		uiContactos contactos = Robolectric.buildActivity(uiContactos.class, shadowOf(up).getNextStartedActivity()).setup().get();
		ListView lv = contactos.findViewById(R.id.lv1);
		assertEquals(2, lv.getAdapter().getCount());
		View perjudicado = lv.getAdapter().getView(1, null, lv);
		assertEquals("Pedro Sanz", ((TextView) perjudicado.findViewById(R.id.tv1)).getText().toString());
		perjudicado.findViewById(R.id.ib1).performClick();
		Intent llamada = shadowOf(contactos).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("600333444", llamada.getData().getSchemeSpecificPart());

		View mensajes = up.findViewById(R.id.ib8);
		assertEquals(View.VISIBLE, mensajes.getVisibility());
		mensajes.performClick();
		uiMensajes lista = Robolectric.buildActivity(uiMensajes.class, shadowOf(up).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ListView) lista.findViewById(R.id.lv1)).getAdapter().getCount());
		lista.findViewById(R.id.ib1).performClick();
		assertTrue(lista.isFinishing());
		Parte p = guardado("Ana López");
		assertFalse(p.getTieneAvisosPendientesDeLeer());
		assertTrue(p.getMensajesAsociados().get(0).getEstaLeido());
	}
}

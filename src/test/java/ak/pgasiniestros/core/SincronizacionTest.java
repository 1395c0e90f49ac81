package ak.pgasiniestros.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiListado;
import ak.pgasiniestros.UI.uiMenu;
import ak.procesos.ProcesosEnSegundoPlano;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import simulador.Estado;
import simulador.ServidorSiniestros;

@RunWith(RobolectricTestRunner.class)
public class SincronizacionTest {
	private ServidorSiniestros srv;
	private Estado e;
	private ServicioWeb s;

	@Before
	public void setUp() throws Exception {
		EntornoDePrueba.iniciar();
		srv = EntornoDePrueba.servidor(EntornoDePrueba.DATOS);
		e = srv.getEstado();
		s = EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		// Los parámetros de servidor se guardan en memoria estática: se leen de esta base de datos.
		ServicioWeb.cargarParametrosEnLocal();
	}

	@Test
	public void laSincronizacionDelMenuRecibeLoNuevoEnviaLoTerminadoYNoTraeNadaDosVeces() throws Exception {
		Estado.CambioCita cambio = new Estado.CambioCita();
		cambio.idparte = 1001;
		cambio.inicio = "2024-06-05T17:00:00";
		cambio.fin = "2024-06-05T18:00:00";
		e.cambiosDeEstado.add(cambio);
		uiMenu menu = Robolectric.buildActivity(uiMenu.class).setup().get();

		String resumen = sincronizar(menu);
		assertTrue(resumen, resumen.startsWith("Partes enviados: 0 de 0\nPartes recibidos: 2 de 2\n"));
		for (String linea : new String[] {"Partes para revisar: 1", "Mensajes recibidos: 1", "Baremos recibidos: 4",
				"Partes guiados recibidos: 1", "Alarmas recibidas: 1"})
			assertTrue(resumen, resumen.contains(linea));
		assertFalse(resumen, resumen.contains("Errores"));
		assertEquals("1001 0 2024-06-05 17:00:00;1002 0 2024-06-03 12:00:00", filas("SELECT idparte, estado, fec_cita FROM partes ORDER BY idparte"));
		assertEquals("1 600111222;1 963000111;2 961234567;Pedro Sanz 1", filas("SELECT ref_parte, numero FROM telefonos UNION ALL SELECT nom, ref_parte FROM perjudicados"));
		assertEquals("3 4 1 1 1 12 3", filas("SELECT (SELECT count(*) FROM gremios), (SELECT count(*) FROM baremos), (SELECT count(*) FROM operarios_asociados),"
				+ " (SELECT count(*) FROM mensajes), (SELECT count(*) FROM alarmas), (SELECT count(*) FROM preguntas_arbol), (SELECT count(*) FROM nodo_selectivo_opciones)"));
		assertTrue(e.partes.get(1001).recibido && e.partes.get(1002).recibido && e.mensajes.get(0).recibido && e.alarmas.get(0).recibida && cambio.recibido);

		// Se termina 1001 como lo hace la app, con nueva cita; 1002 queda en curso y la oficina pide liberarlo.
		Date ini = dentroDeDias(3, 10, 0), fin = dentroDeDias(3, 11, 30);
		terminar(parte(1001), ini, fin);
		s.setRefParteEnCurso(parte(1002).ID);
		e.usuario("tecnico", "clave").desbloquearParteEnCurso = true;
		// La app vuelve a arrancar: el servicio se lee otra vez de la base de datos.
		ServicioWeb.Listado().clear();
		ServicioWeb.cargar_servicios_desde_bd = true;

		resumen = sincronizar(menu);
		assertTrue(resumen, resumen.startsWith("Partes enviados: 1 de 1\nPartes recibidos: 0 de 0\nImágenes enviadas: 3 de 3\n\nPartes en curso desbloqueados: 1\n"));
		for (String nada : new String[] {"Baremos", "Mensajes", "Alarmas", "guiados", "revisar", "Errores"})
			assertFalse(resumen, resumen.contains(nada));
		assertEquals("1001 2 3;1002 0 0", filas("SELECT idparte, estado, (SELECT count(*) FROM imagenes i WHERE i.ref_parte = p.id AND enviado = 1) FROM partes p ORDER BY idparte"));
		assertFalse(ServicioWeb.get(s.getID()).getExisteParteEnCurso());
		Estado.Parte enviado = e.partes.get(1001);
		assertTrue(enviado.terminado);
		assertEquals("5 Latiguillo sustituido\n", enviado.resolucion.get("Tipores") + " " + enviado.resolucion.get("Resolucion"));
		List<String> documentos = new ArrayList<>();
		for (Estado.Documento d : e.documentos) documentos.add(d.tipo() + " " + d.idparte());
		assertEquals("[foto 1001, dibujo 1001, firma 1001]", documentos.toString());
		// La nueva cita crea en la oficina un parte duplicado con la fecha y horas de la próxima cita.
		Estado.Parte duplicado = e.partes.get(e.siguienteIdParte - 1);
		SimpleDateFormat dn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		assertEquals(1001 + " " + dn.format(ini) + " " + dn.format(fin), duplicado.duplicadoDe + " " + duplicado.campos.get("Cita") + " " + duplicado.campos.get("CitaFin"));
	}

	@Test
	public void laSincronizacionAutomaticaSoloEnviaSinRecepcionYSuAvisoAbreElListado() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		ProcesoSincronizacion.getResumen(true); // los totales en segundo plano son estáticos: se empieza de cero
		programador();
		assertTrue("sin el ajuste no se sincroniza", e.llamadas.isEmpty());

		Sistema.setSincronizacionAutomatica(true, 5);
		programador();
		assertTrue(e.partes.get(1001).recibido && e.partes.get(1002).recibido);
		List<Notification> avisos = shadowOf(nm).getAllNotifications();
		assertEquals(1, avisos.size());
		assertEquals(Sistema.a.getString(R.string.notify_nuevo_parte), avisos.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(uiListado.class.getName(), shadowOf(avisos.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		terminar(parte(1001), dentroDeDias(2, 9, 0), dentroDeDias(2, 10, 0));
		Estado.Parte nuevo = e.nuevoParte("tecnico");
		nuevo.campos.put("Cita", "2024-06-10T09:00:00");
		nuevo.campos.put("Nombre", "Nuevo en la oficina");
		Sistema.setNoRealizarRecepcionEnSincronizacionAutomatica(true);
		nm.cancelAll();
		programador();
		assertTrue(e.partes.get(1001).terminado);
		assertEquals(Parte.ESTADO_ENVIADO, Parte.get(parte(1001).ID).getEstado());
		assertFalse(nuevo.recibido);
		assertEquals("2", filas("SELECT count(*) FROM partes"));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// Al volver al menú, este muestra el resumen de lo sincronizado en segundo plano.
		Robolectric.buildActivity(uiMenu.class).setup();
		String resumen = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(resumen, resumen.startsWith("Partes enviados: 1 de 1\nPartes recibidos: 2 de 2\n"));
	}

	@Test
	public void unServicioConLaLicenciaRechazadaSeSaltaConElErrorEnElResumen() throws Exception {
		ServicioWeb otro = EntornoDePrueba.servicioValidado(srv, "ayudante", "ayuda");
		otro.setNombreProveedor("Proveedor sin licencia");
		otro.setEstadoLicencia(ServicioWeb.ESTADOLICENCIA_Inactivo);
		BaseDeDatos.Modificar(otro);

		String resumen = new Sincronizacion().EnviarRecibir(null).toString();
		assertTrue(resumen, resumen.contains("Partes recibidos: 2 de 2\n"));
		assertTrue(resumen, resumen.contains("\nLicencia:\n\nProveedor sin licencia: La licencia no es válida\n"));
		assertEquals(1, e.llamadasLicencia.size());
		assertEquals("ayudante", e.llamadasLicencia.get(0).usuario());
		assertFalse("el parte del operario asociado no se recibe", e.partes.get(1004).recibidoOperario);
		assertEquals(s.getID() + " 2;" + otro.getID() + " 0", filas("SELECT s.id, (SELECT count(*) FROM partes p WHERE p.ref_servicio = s.id) FROM serviciosweb s ORDER BY s.id"));
		assertEquals(String.valueOf(ServicioWeb.ESTADOLICENCIA_Anulado), filas("SELECT estado_licencia FROM serviciosweb WHERE usuario = 'ayudante'"));
	}

	@Test
	public void elResumenInformaDeUnEnvioFallidoYDeUnServidorInalcanzable() throws Exception {
		new Sincronizacion().EnviarRecibir(null);
		terminar(parte(1001), dentroDeDias(1, 16, 0), dentroDeDias(1, 17, 0));
		Estado.Usuario tecnico = e.usuario("tecnico", "clave");
		tecnico.password = "cambiada";

		String resumen = new Sincronizacion().EnviarRecibir(null).toString();
		assertTrue(resumen, resumen.startsWith("Partes enviados: 0 de 1\n"));
		assertTrue(resumen, resumen.contains("\nEnvio de partes:\n\nReparaciones de prueba: Al enviar el parte 'Ana López' se ha producido el siguiente error: "
				+ "Msg. Servidor: Usuario o contraseña incorrectos"));
		assertEquals(Parte.ESTADO_EN_SALIDA, Parte.get(parte(1001).ID).getEstado());
		// El fallo queda anotado y llega a la oficina, con su título, cuando se envían los registros.
		tecnico.password = "clave";
		new ProcesoEnviarLogs().lanzar(null);
		boolean anotado = false;
		for (Estado.Registro r : e.logs)
			anotado |= r.refParte() == 1001 && r.titulo().equals("Sincronizacion: Enviar parte") && r.texto().contains("Usuario o contraseña incorrectos");
		assertTrue(anotado);

		srv.parar();
		resumen = new Sincronizacion().EnviarRecibir(null).toString();
		assertTrue(resumen, resumen.startsWith("Partes enviados: 0 de 0\nPartes recibidos: 0 de 0\n"));
		assertTrue(resumen, resumen.contains("\nConexión:\n\nReparaciones de prueba: No ha sido posible establecer la conexión\n"));
		assertEquals(Parte.ESTADO_EN_SALIDA, Parte.get(parte(1001).ID).getEstado());
	}

	/** Pulsa sincronizar (ib1) en el menú y devuelve el resumen que muestra al terminar. */
	private static String sincronizar(uiMenu menu) throws Exception {
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		menu.findViewById(R.id.ib1).performClick();
		AlertDialog d = antes;
		for (int i = 0; i < 600 && d == antes; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			d = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertTrue("el menú no mostró el resumen", d != antes);
		assertEquals(menu.getString(R.string.form_menu_dialog_resumen_tit), shadowOf(d).getTitle().toString());
		return shadowOf(d).getMessage().toString();
	}

	/** El programador en segundo plano, con solo el proceso de sincronización, tal como lo lanza su alarma. */
	private static void programador() throws Exception {
		EntornoDePrueba.procesos().clear();
		ProcesosEnSegundoPlano.anyadirProcesos(new ProcesoSincronizacion());
		EntornoDePrueba.estatico(ProcesosEnSegundoPlano.class, "_notificationManager").set(null, null);
		EntornoDePrueba.estatico(ProcesosEnSegundoPlano.class, "_manejador_notificacion").set(null, null);
		Robolectric.buildService(ProcesosEnSegundoPlano.class).create().get().run();
		ShadowLooper.idleMainLooper();
	}

	/** Termina el parte como la app: foto, dibujo y firma, resolución con nueva cita y Modificar. */
	private static void terminar(Parte p, Date ini, Date fin) throws Exception {
		for (int tipo : new int[] {Imagen.FOTOGRAFIA, Imagen.DIBUJO, Imagen.FIRMA}) {
			File f = new File(Sistema.getRutaImagenes(), "nueva" + tipo + ".jpg");
			ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", f);
			new Imagen(tipo, f.getPath()).Insertar(p);
		}
		p.setTipoInmueble(1);
		p.setResolucion("Latiguillo sustituido");
		p.setTipoResolucion(5);
		p.setFechaProximaCita(ini);
		p.setFechaFinProximaCita(fin);
		p.Modificar();
		assertEquals(Parte.ESTADO_EN_SALIDA, Parte.get(p.ID).getEstado());
	}

	private Parte parte(int idparte) throws Exception {
		return Parte.get(Parte.getIdParte(idparte, s.getID(), false));
	}

	private static Date dentroDeDias(int dias, int hora, int minutos) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, dias);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hora, minutos, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Filas de la consulta, separadas por ';', con sus columnas separadas por espacios. */
	private static String filas(String sql) throws Exception {
		StringBuilder b = new StringBuilder();
		try (Cursor c = BaseDeDatos.RealizaSelect(sql)) {
			while (c.moveToNext()) {
				if (b.length() > 0) b.append(';');
				for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? " " : "").append(c.getString(i));
			}
		}
		return b.toString();
	}
}

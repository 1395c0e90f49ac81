package ak.pgasiniestros.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.general.Fecha;
import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiListado;
import ak.procesos.ProcesosEnSegundoPlano;
import ak.procesos.PruebaProcesos;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import simulador.Estado;
import simulador.ServidorSiniestros;

/** Los trabajos sin pantalla: el arranque del teléfono, la alarma periódica y cada proceso. */
@RunWith(RobolectricTestRunner.class)
public class SegundoPlanoTest {
	private Application app;
	private ServidorSiniestros srv;
	private ServicioWeb servicio;

	@Before
	public void setUp() throws Exception {
		EntornoDePrueba.iniciar();
		app = RuntimeEnvironment.getApplication();
		srv = EntornoDePrueba.servidor(EntornoDePrueba.DATOS);
		servicio = EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
	}

	@Test
	public void alArrancarElTelefonoLaAlarmaLanzaLosProcesosYLaNotificacionAbreElListado() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarmas = shadowOf(am);
		am.cancel(alarmas.peekNextScheduledAlarm().operation);
		EntornoDePrueba.procesos().clear();
		EntornoDePrueba.estatico(ProcesosEnSegundoPlano.class, "pendingIntent").set(null, null);
		Sistema.setSincronizacionAutomatica(true, 15);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();

		ShadowAlarmManager.ScheduledAlarm alarma = alarmas.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarma.type);
		assertEquals(60000, alarma.interval);
		assertEquals(ProcesosEnSegundoPlano.class.getName(), shadowOf(alarma.operation).getSavedIntent().getComponent().getClassName());

		PruebaProcesos.pasada();

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(ProcesosEnSegundoPlano.APP_ID_NOTIFICATION);
		assertEquals(app.getString(R.string.notify_nuevo_parte), n.extras.getString(Notification.EXTRA_TEXT));
		Intent abre = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(uiListado.class.getName(), abre.getComponent().getClassName());
		assertNotNull(abre.getStringExtra(ProcesosEnSegundoPlano.PARAM_UI_DESDE_NOTIF));
	}

	@Test
	public void lasComprobacionesGuardanLosParametrosDelUsuarioLasEmpresasYLaVersion() throws Exception {
		BaseDeDatos.insertar(new Empresa(9, "Empresa que ya no existe", servicio.getID()));

		PruebaProcesos.pasada();

		assertEquals(Arrays.asList("1", "08:00:00", "20:00:00", "105"), fila(false,
				"SELECT modo_geolocalizacion, hora_inicio_geloc, hora_fin_geloc, version_servicio FROM serviciosweb WHERE id = ?", servicio.getID()));
		assertEquals(Arrays.asList("1 Reparaciones Levante", "2 Levante Multiservicios"), columna(false,
				"SELECT id || ' ' || nombre FROM empresas WHERE ref_servicio = ? ORDER BY id", servicio.getID()));
	}

	@Test
	public void conLaGeolocalizacionActivaLaPosicionSeEncolaYSeEnviaConSuLatitudYLongitud() throws Exception {
		PruebaProcesos.pasada(); // el servidor activa el modo permanente y el proceso enciende la ubicación
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (double[] p : new double[][] { { 39.4699, -0.3763 }, { 39.4702, -0.3768 } }) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(p[0]);
			l.setLongitude(p[1]);
			ShadowSystemClock.advanceBy(Duration.ofMinutes(2)); // el intervalo que pide Ubicacion
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
		long limite = System.currentTimeMillis() + 10000;
		while (!valor(true, "SELECT count(*) FROM comunicaciones WHERE tipo_comunicacion = 4").equals("2")) {
			assertTrue("las posiciones no llegan a la cola", System.currentTimeMillis() < limite);
			Thread.sleep(20);
		}

		PruebaProcesos.caducar();
		PruebaProcesos.pasada();

		List<String> enviadas = new ArrayList<>();
		for (Estado.Posicion p : srv.getEstado().posiciones) enviadas.add(p.y() + " " + p.x());
		assertEquals(Arrays.asList("39.4699 -0.3763", "39.4702 -0.3768"), enviadas);
		assertEquals(1, Collections.frequency(srv.getEstado().llamadas, "AndroidEnviarPosiciones"));
		assertEquals("0", valor(true, "SELECT count(*) FROM comunicaciones WHERE tipo_comunicacion = 4"));
		ServicioWeb.Listado().clear(); // el servicio se lee de nuevo de la base de datos
		assertTrue(Fecha.DiferenciaEnMinutos(new Date(), ServicioWeb.get(servicio.getID()).getUltimoEnvioDePosicion()) < 1);
	}

	@Test
	public void enModoFranjaHorariaLaUbicacionSoloSeEnciendeDentroDeLaFranja() throws Exception {
		Estado.Usuario u = srv.getEstado().usuarios.get(0);
		u.modoGeoloc = ServicioWeb.MODOGEOLOC_FRANJA_HORARIA;
		u.horaInicioGeoloc = "00:00:00";
		u.horaFinGeoloc = "23:59:59";
		PruebaProcesos.pasada();
		assertEquals(ServicioWeb.ESTADOGEOLOC_ALMACENANDO_POSICION, servicio.getEstadoAlmacenamientoUbicacion());

		// de aquí a una hora y hasta dos horas después: o no incluye este momento o pasa la medianoche y no incluye ninguno
		Date ahora = new Date();
		u.horaInicioGeoloc = Fecha.DateToFormatoHora(Fecha.AñadirMinutos(ahora, 60));
		u.horaFinGeoloc = Fecha.DateToFormatoHora(Fecha.AñadirMinutos(ahora, 120));
		PruebaProcesos.caducar();
		PruebaProcesos.pasada();
		assertEquals(ServicioWeb.ESTADOGEOLOC_DESACTIVADO, servicio.getEstadoAlmacenamientoUbicacion());
	}

	@Test
	public void elDesfaseConElRelojDelServidorSeGuardaYCorrigeLaHora() throws Exception {
		srv.getEstado().adelantoReloj = 3600;

		PruebaProcesos.pasada();

		int desfase = Integer.parseInt(valor(false, "SELECT desfase_horario FROM serviciosweb WHERE id = ?", servicio.getID()));
		assertEquals(3600, desfase, 2);
		ServicioWeb.Listado().clear();
		ServicioWeb.cargar_servicios_desde_bd = true;
		assertEquals(3600, Fecha.DiferenciaEnSegundos(ServicioWeb.get(servicio.getID()).getAhora(), new Date()), 2);
	}

	@Test
	public void laLimpiezaBorraLosPartesEnviadosAntiguosSoloConElBorradoAutomaticoYCompacta() throws Exception {
		new Sincronizacion().EnviarRecibir(null);
		SQLiteDatabase db = BaseDeDatos.getConexion();
		db.execSQL("UPDATE partes SET estado = 2");
		db.execSQL("UPDATE partes SET fec_cita = ? WHERE idparte = 1002", new Object[] { Fecha.DateToFormatoFecha(new Date()) });
		Sistema.setDiasMaximoParte(30);
		// un tamaño de página nuevo solo se aplica al compactar (VACUUM)
		String pagina = valor(false, "PRAGMA page_size");
		for (SQLiteDatabase d : new SQLiteDatabase[] { db, BaseDeDatos.getConexionComunicaciones() }) d.execSQL("PRAGMA page_size = 8192");
		assertEquals(pagina, valor(true, "PRAGMA page_size"));

		PruebaProcesos.pasada();
		assertEquals(Arrays.asList("1001", "1002"), columna(false, "SELECT idparte FROM partes ORDER BY idparte"));

		Sistema.setEliminarAutoPartes(true);
		PruebaProcesos.caducar();
		PruebaProcesos.pasada();
		assertEquals(Arrays.asList("1002"), columna(false, "SELECT idparte FROM partes ORDER BY idparte"));
		assertEquals("8192", valor(false, "PRAGMA page_size"));
		assertEquals("8192", valor(true, "PRAGMA page_size"));
	}

	@Test
	public void losLogsSeEnvianYSeBorranYSiElEnvioFallaSeGuardan() throws Exception {
		servicio.enviarLog(1001, "Sincronizacion", "Enviar parte", "No hay conexión");
		servicio.enviarLog(Integer.MIN_VALUE, "Sincronizacion", "Descarga baremos", "Tiempo agotado");
		srv.getEstado().fallan.add("AndroidEnviarLog");

		PruebaProcesos.pasada();
		assertEquals(0, srv.getEstado().logs.size());
		assertEquals("2", valor(true, "SELECT count(*) FROM comunicaciones WHERE tipo_comunicacion = 5"));

		srv.getEstado().fallan.clear();
		PruebaProcesos.caducar();
		PruebaProcesos.pasada();
		List<String> recibidos = new ArrayList<>();
		for (Estado.Registro r : srv.getEstado().logs) recibidos.add(r.refParte() + " " + r.titulo() + " / " + r.texto());
		// la sincronización de esta pasada deja también el suyo (la versión) tras los dos
		assertEquals(Arrays.asList("1001 Sincronizacion: Enviar parte / No hay conexión", "-1 Sincronizacion: Descarga baremos / Tiempo agotado"),
				recibidos.subList(0, 2));
		assertEquals("0", valor(true, "SELECT count(*) FROM comunicaciones WHERE tipo_comunicacion = 5"));
	}

	private static String valor(boolean comunicaciones, String sql, Object... args) throws Exception {
		List<String> l = fila(comunicaciones, sql, args);
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<String> fila(boolean comunicaciones, String sql, Object... args) throws Exception {
		return consulta(comunicaciones, sql, false, args);
	}

	private static List<String> columna(boolean comunicaciones, String sql, Object... args) throws Exception {
		return consulta(comunicaciones, sql, true, args);
	}

	private static List<String> consulta(boolean comunicaciones, String sql, boolean columna, Object... args) throws Exception {
		SQLiteDatabase db = comunicaciones ? BaseDeDatos.getConexionComunicaciones() : BaseDeDatos.getConexion();
		String[] a = new String[args.length];
		for (int i = 0; i < a.length; i++) a[i] = String.valueOf(args[i]);
		List<String> l = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, a)) {
			while (c.moveToNext()) {
				if (columna) l.add(c.getString(0));
				else for (int i = 0; i < c.getColumnCount(); i++) l.add(c.getString(i));
				if (!columna) break;
			}
		}
		return l;
	}
}

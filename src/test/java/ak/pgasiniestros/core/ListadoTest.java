package ak.pgasiniestros.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.parametro.ColeccionDeParametros;
import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiAsignarOperario;
import ak.pgasiniestros.UI.uiCita;
import ak.pgasiniestros.UI.uiContactos;
import ak.pgasiniestros.UI.uiDibujo;
import ak.pgasiniestros.UI.uiFiltroPartes;
import ak.pgasiniestros.UI.uiInsertaFecha;
import ak.pgasiniestros.UI.uiInsertaHora;
import ak.pgasiniestros.UI.uiInsertaParte;
import ak.pgasiniestros.UI.uiListaImagen;
import ak.pgasiniestros.UI.uiListado;
import ak.pgasiniestros.UI.uiMensajes;
import ak.pgasiniestros.UI.uiMenu;
import ak.pgasiniestros.UI.uiParte;
import ak.pgasiniestros.UI.uiParteGuiado;
import ak.telefono.Contacto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import simulador.ServidorSiniestros;

/** El listado de partes (uiMenu ib2 → uiListado) con los partes recibidos del servidor simulado. */
@RunWith(RobolectricTestRunner.class)
public class ListadoTest {
	private static final long DIA = 24L * 3600 * 1000;
	private ServidorSiniestros srv;
	private ServicioWeb servicio;

	/** Instalación nueva, servidor con los partes de hoy, mañana y ayer, y una sincronización. */
	@Before
	public void setUp() throws Exception {
		EntornoDePrueba.iniciar();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long ahora = System.currentTimeMillis();
		String xml = new String(Files.readAllBytes(new File("src/test/resources/servidor/listado.xml").toPath()), StandardCharsets.UTF_8)
				.replace("{HOY}", f.format(new Date(ahora))).replace("{MANYANA}", f.format(new Date(ahora + DIA)))
				.replace("{AYER}", f.format(new Date(ahora - DIA)));
		File datos = File.createTempFile("listado", ".xml");
		datos.deleteOnExit();
		Files.write(datos.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		srv = EntornoDePrueba.servidor(datos);
		servicio = EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		parametros(12);
		Parte.getFiltro().Limpiar();
		PaqueteSincronizacion pq = new Sincronizacion().EnviarRecibir(null);
		assertEquals(pq.toString(), 4, Parte.Listado(Parte.getFiltro(), Parte.TAREA_TODOS).size());
	}

	/** Los parámetros de servidor del usuario, leídos por la app como al comprobar el servidor. */
	private void parametros(Integer... p) throws Exception {
		srv.getEstado().usuarios.get(0).parametros = new ArrayList<>(Arrays.asList(p));
		servicio.RecargarParametrosDeServidor();
	}

	/** Pone en ese estado (y tipo de resolución) el parte recibido de ese nombre. */
	private static void estado(String nombre, int estado, int tresolucion) throws Exception {
		for (Parte p : Parte.Listado(Parte.getFiltro(), Parte.TAREA_TODOS)) {
			if (!p.getNombre().equals(nombre)) continue;
			BaseDeDatos.RealizaUpdateSobreCampo("partes", "estado", estado, "id", p.ID);
			BaseDeDatos.RealizaUpdateSobreCampo("partes", "tresolucion", tresolucion, "id", p.ID);
		}
	}

	/** La última pantalla que abrió a, que ha de ser de la clase c. */
	private static Intent abierta(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	/** El listado tal como lo abre el botón ib2 del menú. */
	private static ActivityController<uiListado> abrir() {
		uiMenu menu = Robolectric.buildActivity(uiMenu.class).setup().get();
		menu.findViewById(R.id.ib2).performClick();
		return Robolectric.buildActivity(uiListado.class, abierta(menu, uiListado.class)).setup();
	}

	private static uiListado abrirListado() {
		return abrir().get();
	}

	private static List<String> nombres(uiListado l) {
		ListView lv = l.findViewById(R.id.lv1);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add(((Parte) lv.getAdapter().getItem(i)).getNombre());
		return r;
	}

	private static List<String> bandeja(uiListado l, int tarea) {
		((Spinner) l.findViewById(R.id.s1)).setSelection(tarea);
		ShadowLooper.idleMainLooper();
		return nombres(l);
	}

	private static String texto(uiListado l, int id) {
		return ((TextView) vista(l, id)).getText().toString();
	}

	/** Una vista del listado fuera de sus filas, que repiten los mismos ids (ib1…ib5, tv1…tv4). */
	private static View vista(Activity a, int id) {
		return buscar(a.findViewById(android.R.id.content), id);
	}

	private static View buscar(View v, int id) {
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup && !(v instanceof ListView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = buscar(((ViewGroup) v).getChildAt(i), id);
				if (r != null) return r;
			}
		return null;
	}

	@Test
	public void elSelectorDeDiaRepartePorFechaDeCitaYOrdenaSegunLosAjustes() throws Exception {
		uiListado l = abrirListado();

		assertEquals(Arrays.asList("Bar El Puerto", "Ana López"), nombres(l));
		assertEquals("Tiene 2 partes pendientes", texto(l, R.id.tv3));
		assertEquals(Arrays.asList("Carmen Vidal"), bandeja(l, Parte.TAREA_POSTERIOR));
		assertEquals("Tiene 1 parte pendiente", texto(l, R.id.tv3));
		assertEquals(Arrays.asList("José Martí"), bandeja(l, Parte.TAREA_ANTERIOR));
		// Orden 0: de la cita más tardía a la más temprana.
		assertEquals(Arrays.asList("Carmen Vidal", "Bar El Puerto", "Ana López", "José Martí"), bandeja(l, Parte.TAREA_TODOS));

		// Orden 2: días de menor a mayor y, dentro del día, horas de mayor a menor.
		Sistema.setTipoOrdenParte(2);
		assertEquals(Arrays.asList("José Martí", "Bar El Puerto", "Ana López", "Carmen Vidal"), bandeja(l, Parte.TAREA_TODOS));
		// Orden 1: primero los no vistos.
		Sistema.setTipoOrdenParte(1);
		Parte.Listado(Parte.getFiltro(), Parte.TAREA_ANTERIOR).get(0).marcarComoVisualizado();
		Parte.Listado(Parte.getFiltro(), Parte.TAREA_POSTERIOR).get(0).marcarComoVisualizado();
		assertEquals(Arrays.asList("Bar El Puerto", "Ana López", "Carmen Vidal", "José Martí"), bandeja(l, Parte.TAREA_TODOS));
	}

	@Test
	public void lasBandejasDeSalidaYEnviadosMuestranLosPartesEnSuEstado() throws Exception {
		estado("Carmen Vidal", Parte.ESTADO_EN_SALIDA, 2);
		estado("José Martí", Parte.ESTADO_ENVIADO, 2);
		uiListado l = abrirListado();
		Spinner dias = l.findViewById(R.id.s1);

		vista(l, R.id.ib3).performClick();
		assertEquals(Arrays.asList("Carmen Vidal"), nombres(l));
		assertEquals("Tiene 1 parte pendiente de envio", texto(l, R.id.tv3));
		assertEquals(View.GONE, dias.getVisibility());
		assertTrue(!vista(l, R.id.ib3).isEnabled() && vista(l, R.id.ib2).isEnabled());

		vista(l, R.id.ib4).performClick();
		assertEquals(Arrays.asList("José Martí"), nombres(l));
		assertEquals("Tiene 1 parte enviado", texto(l, R.id.tv3));

		vista(l, R.id.ib2).performClick();
		assertEquals(View.VISIBLE, dias.getVisibility());
		assertEquals(Arrays.asList("Bar El Puerto", "Ana López"), nombres(l));
	}

	/** La vista de la fila del parte de ese nombre, como la pinta el adaptador del listado. */
	private static View fila(uiListado l, String nombre) {
		ListView lv = l.findViewById(R.id.lv1);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((Parte) lv.getAdapter().getItem(i)).getNombre().equals(nombre)) return lv.getAdapter().getView(i, null, lv);
		throw new AssertionError("sin fila para " + nombre);
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void losParametros4_20y37EligenElFormatoDeLaFila() throws Exception {
		ActivityController<uiListado> c = abrir();
		View f = fila(c.get(), "Bar El Puerto");
		assertEquals("Bar El Puerto", texto(f, R.id.tv1));
		assertTrue(f.findViewById(R.id.b5) != null);

		parametros(4);
		c.pause().resume();
		f = fila(c.get(), "Ana López");
		assertEquals("Calle Mayor 12", texto(f, R.id.tv1));
		assertEquals(null, f.findViewById(R.id.b1));
		// En este formato la fila entera abre el parte, y el guiado pide confirmación antes.
		f.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.get().getString(R.string.fila_listviewparte_parteguiado_reduc), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		abierta(c.get(), uiParteGuiado.class);

		parametros(20);
		c.pause().resume();
		f = fila(c.get(), "Bar El Puerto");
		assertTrue(texto(f, R.id.tv3), texto(f, R.id.tv3).startsWith("Mutua Ejemplo - "));

		parametros(37);
		c.pause().resume();
		f = fila(c.get(), "Bar El Puerto");
		assertEquals("Bar El Puerto", texto(f, R.id.tv1));
		assertTrue(f.findViewById(R.id.b1) != null && f.findViewById(R.id.b5) == null);
	}

	@Test
	public void laFilaMuestraCitaDireccionGremioAlarmaYMensajesSinLeer() throws Exception {
		uiListado l = abrirListado();

		View ana = fila(l, "Ana López");
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
		String hoy = f.format(new Date());
		assertEquals(hoy + " 09:00", texto(ana, R.id.tv11));
		assertEquals(hoy + " 10:30", texto(ana, R.id.tv32));
		assertEquals(View.VISIBLE, ana.findViewById(R.id.tv32).getVisibility());
		assertEquals("Calle Mayor 12", texto(ana, R.id.tv2));
		assertEquals("Fontanería", texto(ana, R.id.tv25));
		assertEquals(View.VISIBLE, ana.findViewById(R.id.iv1).getVisibility());
		assertTrue(texto(ana, R.id.tv22), texto(ana, R.id.tv22).contains(l.getString(R.string.fila_listviewparte_parteguiado)));

		View bar = fila(l, "Bar El Puerto");
		assertEquals(View.GONE, bar.findViewById(R.id.iv1).getVisibility());
		assertEquals("Electricidad", texto(bar, R.id.tv25));
		String info = texto(bar, R.id.tv22);
		assertTrue(info, info.contains(l.getString(R.string.fila_listviewparte_aviso)) && info.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + DIA))));
		// Las alarmas recibidas avanzan con el reloj al cargar el listado: pasada la fecha, alarma; sin llegar el aviso, nada.
		bandeja(l, Parte.TAREA_TODOS);
		String ayer = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - DIA));
		info = texto(fila(l, "José Martí"), R.id.tv22);
		assertTrue(info, info.contains(l.getString(R.string.fila_listviewparte_alarma) + " " + ayer + " 18:00"));
		info = texto(fila(l, "Carmen Vidal"), R.id.tv22);
		assertFalse(info, info.contains(l.getString(R.string.fila_listviewparte_aviso)) || info.contains(l.getString(R.string.fila_listviewparte_alarma)));
	}

	/** Abre el filtro desde el menú del listado, lo rellena con rellenar y pulsa aceptar. */
	private static void filtrar(ActivityController<uiListado> c, java.util.function.Consumer<uiFiltroPartes> rellenar) {
		shadowOf(c.get()).clickMenuItem(R.id.MnuOpc1);
		Intent i = abierta(c.get(), uiFiltroPartes.class);
		c.pause();
		ActivityController<uiFiltroPartes> fc = Robolectric.buildActivity(uiFiltroPartes.class, i).setup();
		rellenar.accept(fc.get());
		fc.get().findViewById(R.id.ib1).performClick();
		assertTrue(fc.get().isFinishing());
		c.resume();
	}

	@Test
	public void elFiltroSeGuardaEnElFiltroDeParteSeAplicaAlListadoYSeBorra() throws Exception {
		ActivityController<uiListado> c = abrir();
		bandeja(c.get(), Parte.TAREA_TODOS);

		filtrar(c, f -> ((EditText) f.findViewById(R.id.et1)).setText("Ana"));
		assertEquals(1, Parte.getFiltro().getCampos().size());
		assertEquals(Arrays.asList("Ana López"), nombres(c.get()));
		assertEquals("Los siguientes filtros están activos:\nNombre => 'Ana'", texto(c.get(), R.id.tv4));

		filtrar(c, f -> {
			assertEquals("Ana", ((EditText) f.findViewById(R.id.et1)).getText().toString());
			f.findViewById(R.id.ib3).performClick();
			Spinner gremios = f.findViewById(R.id.s1);
			for (int i = 0; i < gremios.getCount(); i++) if ("Electricidad".equals(String.valueOf(gremios.getItemAtPosition(i)))) gremios.setSelection(i);
			((Spinner) f.findViewById(R.id.s3)).setSelection(2);
		});
		assertEquals(Arrays.asList("Bar El Puerto", "José Martí"), nombres(c.get()));

		filtrar(c, f -> f.findViewById(R.id.ib3).performClick());
		assertEquals(0, Parte.getFiltro().getCampos().size());
		assertEquals(Arrays.asList("Carmen Vidal", "Bar El Puerto", "Ana López", "José Martí"), nombres(c.get()));
		assertEquals(View.GONE, vista(c.get(), R.id.tv4).getVisibility());
	}

	private static String ultimoDialogo() {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(ak.utilidades.R.id.tv1)).getText().toString();
	}

	@Test
	public void unParteParticularSeGuardaConSuCitaYApareceEnSuBandeja() throws Exception {
		ActivityController<uiListado> c = abrir();
		vista(c.get(), R.id.ib5).performClick();
		uiInsertaParte ip = Robolectric.buildActivity(uiInsertaParte.class, abierta(c.get(), uiInsertaParte.class)).setup().get();
		int[] campos = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6, R.id.et7};
		String[] valores = {"SIN-77", "Taller Ruiz", "Calle Nueva 1", "46002", "Valencia", "", "600999888"};
		for (int i = 0; i < campos.length; i++) ((EditText) ip.findViewById(campos[i])).setText(valores[i]);

		ip.findViewById(R.id.ib1).performClick();
		assertTrue(ultimoDialogo(), ultimoDialogo().startsWith("Debe insertarse una fecha de cita"));

		ip.findViewById(R.id.et10).performClick();
		Intent i = abierta(ip, uiInsertaFecha.class);
		uiInsertaFecha fecha = Robolectric.buildActivity(uiInsertaFecha.class, i).setup().get();
		long manyana = System.currentTimeMillis() + DIA;
		((CalendarView) fecha.findViewById(R.id.cv1)).setDate(manyana);
		fecha.findViewById(R.id.ib1).performClick();
		shadowOf(ip).receiveResult(i, Activity.RESULT_OK, null);

		ip.findViewById(R.id.et11).performClick();
		i = abierta(ip, uiInsertaHora.class);
		uiInsertaHora hora = Robolectric.buildActivity(uiInsertaHora.class, i).setup().get();
		TimePicker desde = hora.findViewById(R.id.tp1), hasta = hora.findViewById(R.id.tp2);
		desde.setHour(16); desde.setMinute(0);
		hasta.setHour(9); hasta.setMinute(0);
		hora.findViewById(R.id.ib1).performClick();
		assertTrue(ultimoDialogo(), ultimoDialogo().startsWith("La hora indicada en el campo \"Hasta\""));
		hasta.setHour(17); hasta.setMinute(30);
		hora.findViewById(R.id.ib1).performClick();
		shadowOf(ip).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals("16:00 - 17:30", ((EditText) ip.findViewById(R.id.et11)).getText().toString());

		ip.findViewById(R.id.ib1).performClick();
		assertEquals("No se ha insertado la provincia del asegurado\r\n", ultimoDialogo());
		assertFalse(ip.isFinishing());
		((EditText) ip.findViewById(R.id.et6)).setText("Valencia");
		ip.findViewById(R.id.ib1).performClick();
		assertTrue(ip.isFinishing());

		c.pause().resume();
		assertEquals(Arrays.asList("Taller Ruiz", "Carmen Vidal"), bandeja(c.get(), Parte.TAREA_POSTERIOR));
		Parte p = Parte.Listado(Parte.getFiltro(), Parte.TAREA_POSTERIOR).get(0);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dia = new SimpleDateFormat("yyyy-MM-dd").format(new Date(manyana));
		assertEquals(dia + " 16:00", f.format(p.getFechaCita()));
		assertEquals(dia + " 17:30", f.format(p.getFechaCitaFin()));
		assertEquals(c.get().getString(R.string.form_parte_nuevo_trabajo_particular), p.getNombreProveedor());
		assertEquals("SIN-77", p.getNumSiniestroShow());
		assertEquals("600999888", p.getTelefonos().get(0).getNumero());
	}


	@Test
	public void abrirUnParteLoDejaComoActualYAbreElGuiadoSoloSiLoTieneYEstaSinResolver() throws Exception {
		uiListado l = abrirListado();
		fila(l, "Ana López").findViewById(R.id.b1).performClick();
		abierta(l, uiParteGuiado.class);
		assertEquals("Ana López", Sistema.getParteActual().getNombre());
		assertEquals(ArrayDeParametros.PARAMETRO_PARTE, Sistema.getParametrosActuales().get(0).getNombre());
		assertTrue(Sistema.getParametrosActuales().get(0).getObjeto() == Sistema.getParteActual());

		fila(l, "Bar El Puerto").findViewById(R.id.b1).performClick();
		abierta(l, uiParte.class);
		assertEquals("Bar El Puerto", Sistema.getParteActual().getNombre());

		estado("Ana López", Parte.ESTADO_SINFIRMA, 2);
		vista(l, R.id.ib2).performClick();
		fila(l, "Ana López").findViewById(R.id.b1).performClick();
		abierta(l, uiParte.class);
	}

	@Test
	public void conElBloqueoElPrimerParteSePuedeMarcarEnCursoYLosDemasLoAvisan() throws Exception {
		parametros(12, 33);
		uiListado l = abrirListado();
		fila(l, "Bar El Puerto").findViewById(R.id.b1).performClick();
		assertEquals(l.getString(R.string.form_parte_bloquear), ultimoDialogo());
		assertEquals(null, shadowOf(l).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(ak.utilidades.R.id.ib1).performClick();
		abierta(l, uiParte.class);
		assertEquals(Sistema.getParteActual().ID, servicio.getRefParteEnCurso());

		fila(l, "Ana López").findViewById(R.id.b1).performClick();
		assertEquals(l.getString(R.string.form_parte_no_bloqueado), ultimoDialogo());
		ShadowDialog.getLatestDialog().findViewById(ak.utilidades.R.id.ib1).performClick();
		abierta(l, uiParteGuiado.class);
		assertEquals("Ana López", Sistema.getParteActual().getNombre());
	}

	@Test
	public void losBotonesDeLaFilaAbrenSusPantallasConSuParte() throws Exception {
		estado("José Martí", Parte.ESTADO_SINFIRMA, 2);
		uiListado l = abrirListado();
		View bar = fila(l, "Bar El Puerto"), ana = fila(l, "Ana López");

		bar.findViewById(R.id.b2).performClick();
		abierta(l, uiCita.class);
		assertEquals("Bar El Puerto", Sistema.getParteActual().getNombre());

		ana.findViewById(R.id.ib5).performClick();
		abierta(l, uiContactos.class);
		List<String> telefonos = new ArrayList<>();
		for (Object c : (List<?>) ColeccionDeParametros.get(uiContactos.PARAM_ARRAY_CONTACTO).getObjeto()) telefonos.add(((Contacto) c).getTelefono());
		assertEquals(Arrays.asList("600111222", "600333444"), telefonos);

		ana.findViewById(R.id.ib7).performClick();
		abierta(l, uiMensajes.class);
		assertEquals("Ana López", ((Parte) ColeccionDeParametros.get(uiMensajes.PARAM_PARTE).getObjeto()).getNombre());

		for (int[] b : new int[][] {{R.id.ib1, 0}, {R.id.ib2, 1}}) {
			bar.findViewById(b[0]).performClick();
			Intent i = abierta(l, uiListaImagen.class);
			assertEquals(b[1], i.getIntExtra("tipo", -1));
			assertEquals(b[1], uiListaImagen.getParametros().getParametro(uiListaImagen.PARAM_TIPO).getParametroINT());
			assertEquals("Bar El Puerto", ((Parte) uiListaImagen.getParametros().getParametro(uiListaImagen.PARAM_PARTE).getObjeto()).getNombre());
		}

		bandeja(l, Parte.TAREA_ANTERIOR);
		View jose = fila(l, "José Martí");
		assertTrue(jose.findViewById(R.id.ib3).isEnabled());
		jose.findViewById(R.id.ib3).performClick();
		Intent i = abierta(l, uiDibujo.class);
		assertEquals("2", i.getStringExtra("tipoimgstr"));
		assertEquals("José Martí", Sistema.getParteActual().getNombre());

		bandeja(l, Parte.TAREA_HOY);
		View operario = fila(l, "Bar El Puerto").findViewById(R.id.ib9);
		assertTrue(operario.isEnabled());
		operario.performClick();
		Field parte = uiAsignarOperario.class.getDeclaredField("_parte");
		parte.setAccessible(true);
		assertEquals("Bar El Puerto", ((Parte) parte.get(ShadowDialog.getLatestDialog())).getNombre());
	}
}

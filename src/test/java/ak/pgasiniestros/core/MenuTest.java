package ak.pgasiniestros.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiListaServicios;
import ak.pgasiniestros.UI.uiMensajes;
import ak.pgasiniestros.UI.uiMenu;
import ak.pgasiniestros.UI.uiNuevoServicio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import simulador.ServidorSiniestros;

/** Las tareas del menú y de las pantallas que abre, contra el servidor simulado. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private ServidorSiniestros srv;

	@Before
	public void setUp() throws Exception {
		EntornoDePrueba.iniciar();
		// Las tareas en segundo plano de las pantallas corren en el hilo de la prueba.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		srv = EntornoDePrueba.servidor(EntornoDePrueba.DATOS);
	}

	@Test
	public void unServicioSeDaDeAltaSeModificaYSeElimina() throws Exception {
		uiMenu menu = menuConOpciones();
		pulsar(menu, R.id.ib9);
		ActivityController<uiListaServicios> lista = siguiente(menu, uiListaServicios.class);
		pulsar(lista.get(), R.id.ib2);
		uiNuevoServicio alta = siguiente(lista.get(), uiNuevoServicio.class).get();
		escribir(alta, srv.getHost(), "tecnico", "clave");
		pulsar(alta, R.id.ib1);

		assertTrue(alta.isFinishing());
		assertEquals("\u00A1\u00A1" + alta.getString(R.string.atencion) + "!!: " + alta.getString(R.string.form_menu_error_licencia_1),
				ShadowToast.getTextOfLatestToast());
		ServicioWeb s = BaseDeDatos.ListadoServiciosWeb(null).get(0);
		assertEquals("Reparaciones Levante", s.getNombreProveedor());
		assertEquals("Juan Pérez", s.getNombreUsuario());
		assertEquals(TipoAplicacion.PGASiniestros, s.getTipoAplicacion());
		assertEquals(ServicioWeb.ESTADOLICENCIA_Anulado, s.getEstadoLicencia());
		assertTrue(s.ParametroActivo(ServicioWeb.PARAMETROSERVIDOR_OPERARIO_INTRODUCE_HORAS));
		lista.pause().resume();
		assertEquals("Servidor: " + srv.getHost() + " Usuario: tecnico", textoFila(lista.get(), R.id.tv2));

		pulsar(lista.get(), R.id.ib4);
		uiNuevoServicio edicion = siguiente(lista.get(), uiNuevoServicio.class).get();
		assertEquals("tecnico", ((EditText) edicion.findViewById(R.id.et2)).getText().toString());
		((CheckBox) edicion.findViewById(R.id.cb1)).setChecked(false);
		pulsar(edicion, R.id.ib1);
		assertTrue(edicion.isFinishing());
		assertFalse(BaseDeDatos.ListadoServiciosWeb(null).get(0).getActivo());
		lista.pause().resume();
		assertEquals(View.VISIBLE, fila(lista.get()).findViewById(R.id.tv4).getVisibility());

		pulsar(lista.get(), R.id.ib3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(BaseDeDatos.ListadoServiciosWeb(null));
		assertEquals(0, ((ListView) lista.get().findViewById(R.id.lv1)).getAdapter().getCount());
	}

	@Test
	public void unHostVacioOUnaClaveErroneaSeRechazanConElMensajeDeLaPantalla() throws Exception {
		ActivityController<uiNuevoServicio> alta = Robolectric.buildActivity(uiNuevoServicio.class).setup();
		escribir(alta.get(), "", "tecnico", "clave");
		pulsar(alta.get(), R.id.ib1);
		assertEquals("No se indicado un servidor", textoDialogo());

		escribir(alta.get(), srv.getHost(), "tecnico", "mala");
		pulsar(alta.get(), R.id.ib1);
		assertEquals("El usuario o el password indicado no es correcto", textoDialogo());
		assertFalse(alta.get().isFinishing());
		assertNull(BaseDeDatos.ListadoServiciosWeb(null));
	}

	@Test
	public void laAutoconfiguracionPideLosDatosAlaDireccionFijaYGuardaElServicio() throws Exception {
		// El host fijo de la autoconfiguración apunta a esta máquina (fichero hosts); escucha en el puerto 80.
		ServidorSiniestros oficina = ServidorSiniestros.arrancar(80, "<servidor><configuracion codigo=\"ALTA-7\" usuario=\"tecnico\" password=\"clave\" host=\""
				+ srv.getHost() + "\"/></servidor>");
		try {
			uiNuevoServicio alta = Robolectric.buildActivity(uiNuevoServicio.class).setup().get();
			((EditText) alta.findViewById(R.id.et4)).setText("ALTA-7");
			pulsar(alta, R.id.ib3);

			assertTrue(alta.isFinishing());
			ServicioWeb s = BaseDeDatos.ListadoServiciosWeb(null).get(0);
			assertEquals(srv.getHost(), s.getHost());
			assertEquals("clave", s.getPassword());
			assertEquals("Juan Pérez", s.getNombreUsuario());
			assertTrue(oficina.getEstado().configuraciones.get(0).recibida);
		} finally {
			oficina.parar();
		}
	}

	@Test
	public void laComprobacionDeLicenciasMuestraElRechazoDelServidor() throws Exception {
		ServicioWeb s = EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		uiMenu menu = menuConOpciones();
		TextView tv2 = (TextView) menu.findViewById(R.id.tv2);
		assertTrue(srv.getEstado().llamadasLicencia.isEmpty());
		assertFalse(tv2.isShown());

		pulsar(menu, R.id.ib7);
		assertEquals("AndroidValidarLicenciaUsuario", srv.getEstado().llamadasLicencia.get(0).metodo());
		assertEquals(View.VISIBLE, tv2.getVisibility());
		assertEquals(menu.getString(R.string.algunas_licencias_no_validadas), tv2.getText().toString());
		assertEquals("'Reparaciones de prueba': " + menu.getString(R.string.form_menu_error_licencia_1) + "\n", textoDialogo());
		assertEquals(ServicioWeb.ESTADOLICENCIA_Anulado, BaseDeDatos.getIDServicioWeb(s.getID(), null).getEstadoLicencia());
	}

	@Test
	public void laBajaDeLicenciaSoloDesvinculaLicenciasValidasYElServidorLaRechaza() throws Exception {
		ServicioWeb s = EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		// Tras la comprobación: el servidor rechaza la desvinculación.
		assertEquals(ServicioWeb.ESTADO_DESVINCULAR_LICENCIA_NO_ACEPTADA, s.desvincularLicencia());
		assertEquals("AndroidDesvincularLicencia", srv.getEstado().llamadasLicencia.get(0).metodo());
		assertEquals(ServicioWeb.getIdDispositvo(), srv.getEstado().llamadasLicencia.get(0).identificacion());

		// Desde el menú, la licencia se comprueba antes y, rechazada, no se pide la baja.
		uiMenu menu = menuConOpciones();
		pulsar(menu, R.id.ib13);
		pulsar(ShadowDialog.getLatestDialog(), R.id.ib1);
		assertEquals(2, srv.getEstado().llamadasLicencia.size());
		assertEquals("AndroidValidarLicenciaUsuario", srv.getEstado().llamadasLicencia.get(1).metodo());
		assertEquals(menu.getString(R.string.algunas_licencias_no_validadas), ((TextView) menu.findViewById(R.id.tv2)).getText().toString());
	}

	@Test
	public void laSolicitudDeUnParteNuevoMuestraElCodigoQueDaElServidor() throws Exception {
		EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		uiMenu menu = Robolectric.buildActivity(uiMenu.class).setup().get();
		pulsar(menu, R.id.ib10);
		pulsar(ShadowDialog.getLatestDialog(), R.id.ib1);

		assertTrue(srv.getEstado().partes.get(1006).solicitado);
		assertEquals(menu.getString(R.string.form_menu_solicitar_parte_aceptada) + "\nInformación adicional: 1006", textoDialogo());
	}

	@Test
	public void losMensajesAbrenElListadoGlobal() throws Exception {
		EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		new Sincronizacion().EnviarRecibir(null);
		uiMenu menu = Robolectric.buildActivity(uiMenu.class).setup().get();
		pulsar(menu, R.id.ib11);
		uiMensajes mensajes = siguiente(menu, uiMensajes.class).get();

		assertEquals(1, ((ListView) mensajes.findViewById(R.id.lv1)).getAdapter().getCount());
		assertEquals("El cliente solo puede por la mañana; llamar antes de ir.", textoFila(mensajes, R.id.tv1));
	}

	// El menú bloqueado (sin memoria externa) ya lo prueba ArranqueTest.

	@Test
	public void salirPideConfirmacionYSoloConUnSiCierraYOlvidaLaSesion() throws Exception {
		ActivityController<uiMenu> menu = Robolectric.buildActivity(uiMenu.class).setup();
		Sistema.getParametrosActuales().add(new Parametro(ArrayDeParametros.PARAMETRO_ID, 7));
		pulsar(menu.get(), R.id.ib4);
		assertEquals(menu.get().getString(R.string.ak_ui_base_confirmacion_salida), textoDialogo());
		pulsar(ShadowDialog.getLatestDialog(), R.id.ib2);
		assertFalse(menu.get().isFinishing());
		assertEquals(1, Sistema.getParametrosActuales().size());

		pulsar(menu.get(), R.id.ib4);
		pulsar(ShadowDialog.getLatestDialog(), R.id.ib1);
		assertTrue(menu.get().isFinishing());
		menu.pause().stop().destroy();
		assertTrue(Sistema.getParametrosActuales().isEmpty());
	}

	/** El menú con el panel de opciones (ib3) abierto: servicios, licencias, baja de licencia. */
	private static uiMenu menuConOpciones() {
		uiMenu menu = Robolectric.buildActivity(uiMenu.class).setup().get();
		pulsar(menu, R.id.ib3);
		return menu;
	}

	private static void escribir(Activity a, String host, String usuario, String password) {
		((EditText) a.findViewById(R.id.et1)).setText(host);
		((EditText) a.findViewById(R.id.et2)).setText(usuario);
		((EditText) a.findViewById(R.id.et3)).setText(password);
	}

	private static void pulsar(Activity a, int id) {
		pulsar(a.findViewById(id));
	}

	private static void pulsar(Dialog d, int id) {
		pulsar(d.findViewById(id));
	}

	private static void pulsar(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Abre, como lo haría Android, la pantalla que la anterior acaba de lanzar. */
	private static <T extends Activity> ActivityController<T> siguiente(Activity a, Class<T> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}

	private static View fila(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv1);
		return lv.getAdapter().getView(0, null, lv);
	}

	private static String textoFila(Activity a, int id) {
		return ((TextView) fila(a).findViewById(id)).getText().toString();
	}

	private static String textoDialogo() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1)).getText().toString();
	}
}

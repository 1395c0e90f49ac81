package ak.pgasiniestros.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.pgasiniestros.R;
import ak.pgasiniestros.core.EntornoDePrueba;
import ak.pgasiniestros.core.Filtro;
import ak.pgasiniestros.core.GaleriaDePrueba;
import ak.pgasiniestros.core.Parametro;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.ProcesoComprobacionesServidor;
import ak.pgasiniestros.core.Sincronizacion;
import ak.pgasiniestros.core.Sistema;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import simulador.ServidorSiniestros;

/** El parte guiado (uiParteGuiado) con el cuestionario de servidor/guiado.xml. */
@RunWith(RobolectricTestRunner.class)
public class ParteGuiadoTest {
	private static final int[] PANELES = { R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6, R.id.rl7,
			R.id.rl8, R.id.rl9, R.id.rl10, R.id.rl11, R.id.rl12 };
	private static final int[] TEXTOS = { R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8,
			R.id.tv31, R.id.tv32, R.id.tv1, R.id.tv37, R.id.tv38 };
	private ServidorSiniestros srv;
	private Parte parte;
	private uiParteGuiado a;

	@Before
	public void setUp() throws Exception {
		EntornoDePrueba.iniciar();
		// uiParteGuiado guarda el parte y su árbol en campos estáticos: que no pasen de una prueba a otra
		for (String estatico : new String[] { "parte_en_resolucion", "arbol_en_resolucion", "imagen_actual" }) {
			java.lang.reflect.Field f = uiParteGuiado.class.getDeclaredField(estatico);
			f.setAccessible(true);
			f.set(null, null);
		}
		srv = EntornoDePrueba.servidor(new File("src/test/resources/servidor/guiado.xml"));
		EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		// La comprobación en segundo plano trae los parámetros (5: gremio fijo si tiene baremos; 21: se ofrece "Requiere atención") y la versión
		new ProcesoComprobacionesServidor().lanzar(null);
		GaleriaDePrueba.instalar();
		new Sincronizacion().EnviarRecibir(null);
		parte = Parte.Listado(new Filtro(), Parte.TAREA_TODOS).get(0);
	}

	@Test
	public void elCuestionarioMuestraCadaPasoEnSuPanelYVuelcaLasRespuestasEnElParte() throws Exception {
		// Desde su fila del listado, como lo abre el técnico
		uiListado l = Robolectric.buildActivity(uiListado.class).setup().get();
		((Spinner) l.findViewById(R.id.s1)).setSelection(Parte.TAREA_TODOS);
		ShadowLooper.idleMainLooper();
		ListView lista = l.findViewById(R.id.lv1);
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.b1).performClick();
		a = Robolectric.buildActivity(uiParteGuiado.class, shadowOf(l).getNextStartedActivity()).setup().get();

		paso(3, "Va a proceder a cumplimentar el parte, haga clic en siguiente para comenzar");
		assertFalse(a.findViewById(R.id.ib3).isEnabled());
		siguiente(3, "Revise la instalación");
		siguiente(1, "¿Se ha reparado la avería?");
		siguiente(1, "¿Se ha reparado la avería?");
		assertEquals("No ha introducido ningún valor en este paso", mensaje());
		a.findViewById(R.id.rb1).performClick();
		siguiente(7, "Causa de la avería");
		elegir(R.id.s3, 1);
		siguiente(2, "Describa la reparación");
		siguiente(2, "Describa la reparación");
		assertEquals("No ha introducido ningún valor en este paso", mensaje());
		((EditText) a.findViewById(R.id.et1)).setText("Cambio de tubería");
		siguiente(1, "¿Queda conforme el cliente?");
		a.findViewById(R.id.rb1).performClick();
		siguiente(7, "Material");
		elegir(R.id.s3, 2);
		siguiente(12, "Daños");
		elegir(R.id.s11, 1);
		a.findViewById(R.id.ib10).performClick();
		elegir(R.id.s11, 2);
		a.findViewById(R.id.ib10).performClick();
		assertEquals("Latiguillo, Llave de paso", texto(R.id.et4));
		siguiente(8, "Baremos");
		// Parámetro 5: el gremio del parte, que tiene baremos, queda fijo sin error en la comprobación
		assertFalse(a.findViewById(R.id.s4).isEnabled());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Latiguillo", ((Spinner) a.findViewById(R.id.s6)).getSelectedItem().toString());
		elegir(R.id.s7, 2);
		elegir(R.id.s8, 1);
		a.findViewById(R.id.ib7).performClick();
		assertEquals("Latiguillo x 2ud", texto(R.id.et2));
		siguiente(9, "Hora de inicio");
		((DatePicker) a.findViewById(R.id.dp1)).updateDate(2024, 5, 3);
		siguiente(4, "Tipo de inmueble");
		anterior(9, "Hora de inicio");
		siguiente(4, "Tipo de inmueble");
		elegir(R.id.s1, 3);
		siguiente(5, "Tipo de resolución");
		assertFalse(a.findViewById(R.id.ib1).isEnabled());
		elegir(R.id.s2, ((Spinner) a.findViewById(R.id.s2)).getCount() - 1);
		// Fin de la resolución: salta el bloque "Documentación final" y pide solo la firma del cliente
		siguiente(10, null);
		assertTrue(a.findViewById(R.id.ib1).isEnabled());
		assertFalse(a.findViewById(R.id.s9).isShown() || a.findViewById(R.id.s10).isShown() || a.findViewById(R.id.et3).isShown());
		assertTrue(a.findViewById(R.id.b2).isShown());
		a.findViewById(R.id.b2).performClick();
		dibujar();
		a.findViewById(R.id.ib1).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(a.isFinishing());
		Parte p = Parte.ListadoParaEnviar(new Filtro()).get(0);
		assertEquals("\nCausa: Tubería rota\nReparación\nCambio de tubería\n\nConforme: Si\nMaterial: Llave de paso"
				+ "\nDaños: Latiguillo, Llave de paso\nBaremos: Latiguillo x 2ud", p.getResolucion());
		assertEquals(3, p.getTipoInmueble());
		assertEquals(2, p.getTipoResolucion());
		assertEquals(3, p.getFechaInicio().getDate());
		assertNotNull(p.getFirma());
	}

	@Test
	public void fotosDibujoYFirmasDeLosPasosPasanAlParte() throws Exception {
		abrir();
		siguiente(3, "Revise la instalación");
		siguiente(1, "¿Se ha reparado la avería?");
		a.findViewById(R.id.rb2).performClick();
		// Paso opcional: se puede dejar vacío
		siguiente(2, "Motivo (OPCIONAL)");
		siguiente(6, "Fotografías");
		assertTrue(a.findViewById(R.id.ib11).isShown());

		fotografiar();
		assertNotNull(imagenActual());

		a.findViewById(R.id.ib11).performClick();
		Intent galeria = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		File elegida = GaleriaDePrueba.jpeg(new File(a.getCacheDir(), "galeria.jpg"), 40, 30);
		shadowOf(a).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(GaleriaDePrueba.registrar(elegida.getPath())));

		a.findViewById(R.id.b1).performClick();
		Intent ver = shadowOf(a).getNextStartedActivityForResult().intent;
		uiListaImagenesGuiado imagenes = Robolectric.buildActivity(uiListaImagenesGuiado.class, ver).setup().get();
		assertEquals(2, imagenes.getListView().getCount());
		ListView lv = imagenes.getListView();
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(a).receiveResult(ver, shadowOf(imagenes).getResultCode(), null);

		siguiente(6, "Croquis");
		a.findViewById(R.id.ib5).performClick();
		dibujar();
		// Caben dos dibujos por parte: el segundo se admite y el tercero no
		a.findViewById(R.id.ib5).performClick();
		dibujar();
		a.findViewById(R.id.ib5).performClick();
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(a.getString(R.string.form_parteguiado_max_dibujos_superado), mensaje());
		siguiente(6, "Firma del operario");
		assertNull(imagenActual());
		a.findViewById(R.id.ib5).performClick();
		dibujar();
		assertNotNull(imagenActual());
		siguiente(5, "Resultado de la visita");
		elegir(R.id.s2, 3);
		assertEquals("Requiere atención", ((Spinner) a.findViewById(R.id.s2)).getSelectedItem().toString());
		// Segundo bloque del cuestionario
		siguiente(11, "Documentación final");
		siguiente(9, "Hora de fin");
		siguiente(10, null);
		// Sin tipo de inmueble ni de resolución en el árbol, la pantalla final los pide
		assertTrue(a.findViewById(R.id.s9).isShown() && a.findViewById(R.id.s10).isShown());
		assertFalse(a.findViewById(R.id.et3).isShown() || a.findViewById(R.id.b2).isShown());
		elegir(R.id.s10, 2);
		elegir(R.id.s9, 1);
		a.findViewById(R.id.ib1).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(a.isFinishing());
		Parte p = Parte.ListadoParaEnviar(new Filtro()).get(0);
		assertEquals("NO ATENDIDO: \nResultado: Requiere atención", p.getResolucion());
		assertEquals(2, p.getTipoInmueble());
		assertEquals(2, p.getFotografias().size());
		assertEquals("Foto", p.getFotografias().get(0).getComentarios());
		assertEquals(2, p.getDibujos().size());
	}

	@Test
	public void alSalirSeGuardaElBorradorYAlVolverSeRecupera() throws Exception {
		abrir();
		siguiente(3, "Revise la instalación");
		siguiente(1, "¿Se ha reparado la avería?");
		a.findViewById(R.id.rb1).performClick();
		siguiente(7, "Causa de la avería");
		elegir(R.id.s3, 1);
		siguiente(2, "Describa la reparación");
		((EditText) a.findViewById(R.id.et1)).setText("Cambio de tubería");
		siguiente(1, "¿Queda conforme el cliente?");
		a.findViewById(R.id.ib2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());

		abrir();
		paso(1, "¿Queda conforme el cliente?");
		anterior(2, "Describa la reparación");
		assertEquals("Cambio de tubería", texto(R.id.et1));
		anterior(7, "Causa de la avería");
		assertEquals("Tubería rota", ((Spinner) a.findViewById(R.id.s3)).getSelectedItem().toString());
	}

	@Test
	public void elSaltoLlevaAlPasoDestinoYLaSincronizacionEnviaElParteAceptado() throws Exception {
		abrir();
		siguiente(3, "Revise la instalación");
		siguiente(1, "¿Se ha reparado la avería?");
		a.findViewById(R.id.rb1).performClick();
		siguiente(7, "Causa de la avería");
		// Un salto a un paso que no está en el cuestionario se queda en el salto, sin llevar a otro paso
		elegir(R.id.s3, 3);
		siguiente(3, "");
		anterior(7, "Causa de la avería");
		elegir(R.id.s3, 2);
		siguiente(4, "Tipo de inmueble");
		anterior(7, "Causa de la avería");
		siguiente(4, "Tipo de inmueble");
		elegir(R.id.s1, 1);
		siguiente(5, "Tipo de resolución");
		anterior(4, "Tipo de inmueble");
		assertEquals(1, ((Spinner) a.findViewById(R.id.s1)).getSelectedItemPosition());
		siguiente(5, "Tipo de resolución");
		elegir(R.id.s2, 1);
		siguiente(10, null);
		a.findViewById(R.id.ib1).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());

		new Sincronizacion().EnviarRecibir(null);
		Map<String, String> enviado = srv.getEstado().partes.get(2001).resolucion;
		assertEquals("3", enviado.get("Tipores"));
		assertEquals("1", enviado.get("Tipoin"));
		assertEquals("NO ATENDIDO: \nCausa: Junta gastada\n", enviado.get("Resolucion"));
	}

	@Test
	public void unParteDeValoracionPideLasFotosYElTextoDeLaValoracion() throws Exception {
		parte = Parte.Listado(new Filtro(), Parte.TAREA_TODOS).get(1);
		abrir();
		paso(3, "Va a proceder a cumplimentar una valoración, haga clic en siguiente para comenzar");
		siguiente(6, "Adjunte fotografias para valorar");
		siguiente(6, "Adjunte fotografias para valorar");
		assertEquals("No ha introducido ningún valor en este paso", mensaje());
		fotografiar();
		siguiente(2, "Adjunte una valoración del trabajo a realizar");
		((EditText) a.findViewById(R.id.et1)).setText("Sustituir la bajante");
		siguiente(10, null);
		elegir(R.id.s10, 1);
		elegir(R.id.s9, 1);
		a.findViewById(R.id.ib1).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(a.isFinishing());
		Parte p = Parte.ListadoParaEnviar(new Filtro()).get(0);
		assertEquals("NO ATENDIDO: \nValoración del trabajo a realizar\nSustituir la bajante\n", p.getResolucion());
		assertEquals("Valoración", p.getFotografias().get(0).getComentarios());
	}

	/** Abre el parte guiado como lo hace AdapterParteV2. */
	private void abrir() {
		Sistema.setParteActual(parte);
		Sistema.getParametrosActuales().clear();
		Sistema.getParametrosActuales().add(new Parametro("parte", parte));
		a = Robolectric.buildActivity(uiParteGuiado.class).setup().get();
	}

	private void siguiente(int panel, String texto) {
		a.findViewById(R.id.ib4).performClick();
		ShadowLooper.idleMainLooper();
		paso(panel, texto);
	}

	private void anterior(int panel, String texto) {
		a.findViewById(R.id.ib3).performClick();
		ShadowLooper.idleMainLooper();
		paso(panel, texto);
	}

	/** Comprueba que solo se ve el panel rlN y, si se da, el texto de su pregunta. */
	private void paso(int panel, String texto) {
		for (int i = 0; i < PANELES.length; i++)
			assertEquals("rl" + (i + 1), i + 1 == panel, a.findViewById(PANELES[i]).getVisibility() == View.VISIBLE);
		if (texto != null) assertEquals(texto, texto(TEXTOS[panel - 1]));
	}

	private void elegir(int spinner, int posicion) {
		((Spinner) a.findViewById(spinner)).setSelection(posicion);
		ShadowLooper.idleMainLooper();
	}

	private String texto(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Bitmap imagenActual() {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv1)).getDrawable()).getBitmap();
	}

	private static String mensaje() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String m = shadowOf(d).getMessage().toString();
		d.dismiss();
		return m;
	}

	/** Dibuja un trazo en la pantalla de dibujo que abrió el paso, la acepta y devuelve su resultado. */
	private void dibujar() {
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		uiDibujo d = Robolectric.buildActivity(uiDibujo.class, i).setup().get();
		View panel = d.findViewById(R.id.pd1);
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 40, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 40, 0));
		d.findViewById(R.id.ib1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
	}

	/** La cámara: escribe la foto donde se la pide el paso y le devuelve el resultado (1337). */
	private void fotografiar() throws Exception {
		a.findViewById(R.id.ib5).performClick();
		Intent camara = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		GaleriaDePrueba.jpeg(GaleriaDePrueba.fichero((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 40, 30);
		shadowOf(a).receiveResult(camara, Activity.RESULT_OK, null);
	}
}

package ak.pgasiniestros.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.*;
import ak.pgasiniestros.utils.paneldibujo.PanelDibujo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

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

/**
 * Fotografías, documentos, dibujos y firmas de un parte, desde su fila en la lista de partes. La
 * cámara y la galería son los intents que Robolectric anota; la prueba escribe el fichero que
 * devolverían.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagenesTest {
	ServidorSiniestros srv;
	ServicioWeb servicio;
	Activity listado;

	@Before
	public void setUp() throws Exception {
		EntornoDePrueba.iniciar();
		srv = EntornoDePrueba.servidor(EntornoDePrueba.DATOS);
		servicio = EntornoDePrueba.servicioValidado(srv, "tecnico", "clave");
		GaleriaDePrueba.instalar();
	}

	@Test
	public void fotos() throws Exception {
		sincronizar(0); // el servicio exige una foto inicial: la única foto no se puede borrar
		Sistema.setResolucionMaxima(400);
		ActivityController<? extends Activity> c = abrirDesdeFila(1002, R.id.ib2);
		Activity li = c.get();
		li.findViewById(R.id.ib2).performClick();
		Intent camara = shadowOf(li).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		Uri destino = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		GaleriaDePrueba.jpeg(GaleriaDePrueba.fichero(destino), 800, 600);
		// Mientras la cámara está abierta, Android puede destruir la pantalla y crearla de nuevo
		Bundle estado = new Bundle();
		c.pause().stop().saveInstanceState(estado).destroy();
		c = Robolectric.buildActivity(uiListaImagen.class, li.getIntent()).create(estado).start();
		li = c.get();
		shadowOf(li).receiveResult(camara, Activity.RESULT_OK, null);
		c.resume();
		lista(li, 1002, 1);
		assertFalse(li.findViewById(R.id.ib3).isEnabled());
		// enviarla no vuelve a permitir borrarla
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		li.findViewById(R.id.ib6).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ib1).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(li.findViewById(R.id.ib3).isEnabled());
		ArrayList<Imagen> fotos = parte(1002).getFotografias();
		assertEquals(1, fotos.size());
		assertArrayEquals(new int[] {400, 300}, medidas(fotos.get(0).getNombre()));

		File elegida = new File(li.getExternalCacheDir(), "galeria.jpg");
		GaleriaDePrueba.jpeg(elegida, 200, 100);
		li.findViewById(R.id.ib5).performClick();
		Intent galeria = shadowOf(li).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		c.pause().stop().restart();
		shadowOf(li).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(GaleriaDePrueba.registrar(elegida.getPath())));
		c.resume();
		fotos = parte(1002).getFotografias();
		assertEquals(2, fotos.size());
		assertTrue(elegida.exists());
		assertArrayEquals(new int[] {200, 100}, medidas(fotos.get(1).getNombre()));
		ListView lista = lista(li, 1002, 2);
		assertTrue(li.findViewById(R.id.ib3).isEnabled());

		shadowOf(lista).performItemClick(1);
		li.findViewById(R.id.ib4).performClick();
		Activity ver = Robolectric.buildActivity(uiVerFotografia.class, shadowOf(li).getNextStartedActivity()).setup().get();
		texto(ver, R.id.et1, "Techo del baño");
		((Spinner) ver.findViewById(R.id.s1)).setSelection(1);
		((Spinner) ver.findViewById(R.id.s3)).setSelection(2);
		((CheckBox) ver.findViewById(R.id.cb1)).setChecked(true);
		ver.findViewById(R.id.ib1).performClick();
		assertTrue(ver.isFinishing());
		Imagen editada = BaseDeDatos.getIDImagen(fotos.get(1).ID);
		assertEquals("Techo del baño", editada.getComentarios());
		assertEquals(1, editada.getTipoCliente());
		assertEquals(Imagen.TIPODOC_INFORME_EVALUACION, editada.getTipoDocumento());
		c.pause().resume();
		assertEquals("Techo del baño", ((Imagen) lista.getAdapter().getItem(1)).getComentarios());

		shadowOf(lista).performItemClick(0);
		li.findViewById(R.id.ib3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, parte(1002).getFotografias().size());
		assertFalse(new File(fotos.get(0).getNombre()).exists());
		lista(li, 1002, 1);
		assertFalse(li.findViewById(R.id.ib3).isEnabled());
	}

	/** Al volver, la lista muestra las n imágenes de ese parte. */
	private static ListView lista(Activity li, int idparte, int n) throws Exception {
		ListView lv = li.findViewById(R.id.lv1);
		assertEquals(n, lv.getAdapter().getCount());
		for (int i = 0; i < n; i++) assertEquals(parte(idparte).ID, ((Imagen) lv.getAdapter().getItem(i)).ref_parte);
		return lv;
	}

	private static String texto(android.app.Dialog d) {
		return ((android.widget.TextView) d.findViewById(ak.utilidades.R.id.tv1)).getText().toString();
	}

	private static int[] medidas(String ruta) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ruta, o);
		return new int[] {o.outWidth, o.outHeight};
	}

	@Test
	public void enviarFotoComoDocumento() throws Exception {
		sincronizar();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Parte p = parte(1002);
		for (int i = 0; i < 2; i++) {
			File f = new File(Sistema.getRutaImagenes(), "foto" + i + ".jpg");
			GaleriaDePrueba.jpeg(f, 64, 48);
			new Imagen(Imagen.FOTOGRAFIA, f.getPath()).Insertar(p);
		}
		Activity li = abrirDesdeFila(1002, R.id.ib2).get();
		li.findViewById(R.id.ib6).performClick();
		uiInsertaFotografiaDoc doc = (uiInsertaFotografiaDoc) ShadowDialog.getLatestDialog();
		((Spinner) doc.findViewById(R.id.s1)).setSelection(1);
		((CheckBox) doc.findViewById(R.id.cb1)).setChecked(true);
		doc.findViewById(R.id.ib1).performClick();
		ShadowLooper.idleMainLooper();

		Imagen primera = p.getFotografias().get(0);
		assertTrue(primera.getEnviado() && primera.getEsDocumento());
		assertEquals(Imagen.TIPODOC_PARTE, primera.getTipoDocumento());
		assertEquals(1, srv.getEstado().documentos.size());
		simulador.Estado.Documento d = srv.getEstado().documentos.get(0);
		assertEquals(1002, d.idparte());
		assertArrayEquals(Files.readAllBytes(new File(primera.getNombre()).toPath()), d.datos());
		assertEquals("1", d.metadatos().get("tipo_doc"));
		assertEquals("true", d.metadatos().get("es_documento"));
		assertEquals(li.getString(R.string.form_dibujo_foto_enviada), texto(ShadowDialog.getLatestDialog()));

		srv.parar();
		shadowOf((ListView) li.findViewById(R.id.lv1)).performItemClick(1);
		li.findViewById(R.id.ib6).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ib1).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(p.getFotografias().get(1).getEnviado());
		assertEquals(1, srv.getEstado().documentos.size());
		assertEquals("No existe conexión con el proveedor de servicios", texto(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void dibujos() throws Exception {
		sincronizar();
		ActivityController<? extends Activity> c = abrirDesdeFila(1002, R.id.ib1);
		Activity li = c.get();
		li.findViewById(R.id.ib4).performClick();
		assertEquals(li.getString(R.string.form_imagen_no_hay_imagenes), ShadowToast.getTextOfLatestToast());
		li.findViewById(R.id.ib2).performClick();
		Activity dib = Robolectric.buildActivity(uiDibujo.class, shadowOf(li).getNextStartedActivity()).setup().get();
		dib.findViewById(R.id.ib1).performClick();
		assertEquals(dib.getString(R.string.form_dibujo_vacio), ShadowToast.getTextOfLatestToast());
		assertFalse(dib.isFinishing());
		((Spinner) dib.findViewById(R.id.s1)).setSelection(4);
		dib.findViewById(R.id.b4).performClick();
		ShadowLooper.idleMainLooper();
		PanelDibujo panel = dib.findViewById(R.id.pd1);
		assertEquals(5, Sistema.getGrosorLapiz());
		assertEquals(dib.getResources().getColor(R.color.Rojo), panel.getColor());
		trazo(panel);
		dib.findViewById(R.id.ib1).performClick();
		assertTrue(dib.isFinishing());
		ArrayList<Imagen> dibujos = parte(1002).getDibujos();
		assertEquals(1, dibujos.size());
		File f = new File(dibujos.get(0).getNombre());
		assertArrayEquals(new int[] {panel.getWidth(), panel.getHeight()}, medidas(f.getPath()));
		c.pause().stop().restart().resume();
		lista(li, 1002, 1);

		// Cambiar el dibujo: se reescribe el mismo fichero
		assertTrue(f.setLastModified(0));
		li.findViewById(R.id.ib4).performClick();
		dibujarYAceptar(shadowOf(li).getNextStartedActivity());
		assertTrue(f.lastModified() > 0);
		assertEquals(1, parte(1002).getDibujos().size());

		// Dibujar sobre una fotografía
		File foto = new File(Sistema.getRutaImagenes(), "foto.jpg");
		GaleriaDePrueba.jpeg(foto, 64, 48);
		new Imagen(Imagen.FOTOGRAFIA, foto.getPath()).Insertar(parte(1002));
		foto = new File(parte(1002).getFotografias().get(0).getNombre());
		assertTrue(foto.setLastModified(0));
		li = abrirDesdeFila(1002, R.id.ib2).get();
		li.findViewById(R.id.ib4).performClick();
		Activity ver = Robolectric.buildActivity(uiVerFotografia.class, shadowOf(li).getNextStartedActivity()).setup().get();
		ver.findViewById(R.id.ib3).performClick();
		dibujarYAceptar(shadowOf(ver).getNextStartedActivity());
		assertTrue(foto.lastModified() > 0);
		assertEquals(1, parte(1002).getFotografias().size());
	}

	/** Abre el editor con el intent de la pantalla, dibuja un trazo y lo acepta. */
	private static void dibujarYAceptar(Intent it) {
		Activity dib = Robolectric.buildActivity(uiDibujo.class, it).setup().get();
		trazo(dib.findViewById(R.id.pd1));
		dib.findViewById(R.id.ib1).performClick();
		assertTrue(dib.isFinishing());
	}

	private static void trazo(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
	}

	@Test
	public void firmas() throws Exception {
		sincronizar(44);
		// Un parte resuelto que espera la firma del cliente
		Parte p = parte(1002);
		p.setEstado(Parte.ESTADO_SINFIRMA);
		p.setTipoResolucion(1);
		BaseDeDatos.Modificar(p);
		Activity dib = abrirDesdeFila(1002, R.id.ib3).get();
		assertEquals(View.VISIBLE, dib.findViewById(R.id.ll4).getVisibility());
		trazo(dib.findViewById(R.id.pd1));
		texto(dib, R.id.et2, "Ana");
		dib.findViewById(R.id.ib1).performClick();
		assertEquals("Debe rellenar todos los campos para validar la firma", ShadowToast.getTextOfLatestToast());
		assertFalse(dib.isFinishing());
		assertEquals(0, BaseDeDatos.ListadoImagenes(p.ID, Imagen.FIRMA).size());

		texto(dib, R.id.et3, "López");
		texto(dib, R.id.et1, "12345678Z");
		((Spinner) dib.findViewById(R.id.s2)).setSelection(Imagen.ORIGEN_FIRMA_REPRESENTANTE);
		dib.findViewById(R.id.ib1).performClick();
		assertTrue(dib.isFinishing());
		ArrayList<Imagen> firmas = BaseDeDatos.ListadoImagenes(p.ID, Imagen.FIRMA);
		assertEquals(1, firmas.size());
		assertEquals("Ana López", firmas.get(0).getNombreFirmante());
		assertEquals("12345678Z", firmas.get(0).getDNI());
		assertEquals(Imagen.ORIGEN_FIRMA_REPRESENTANTE, firmas.get(0).getOrigenFirma());
		assertTrue(new File(firmas.get(0).getNombre()).exists());

		// Firma del empleado, como la pide el parte guiado: vuelve en los parámetros, sin exigir datos
		Sistema.getParametrosActuales().add(new Parametro("origen_dibujo", uiDibujo.ORIGEN_PARTEGUIADO));
		Sistema.getParametrosActuales().add(new Parametro("tipo_imagen", String.valueOf(Imagen.FIRMA_EMPLEADO)));
		dib = Robolectric.buildActivity(uiDibujo.class).setup().get();
		trazo(dib.findViewById(R.id.pd1));
		texto(dib, R.id.et2, "Juan Pérez");
		((Spinner) dib.findViewById(R.id.s2)).setSelection(Imagen.ORIGEN_FIRMA_EMPLEADO);
		dib.findViewById(R.id.ib1).performClick();
		assertTrue(dib.isFinishing());
		Imagen empleado = (Imagen) Sistema.getParametrosActuales().get(0).getObjeto();
		assertEquals(Imagen.FIRMA_EMPLEADO, empleado.getTipo());
		assertEquals("Juan Pérez", empleado.getNombreFirmante());
		assertEquals(Imagen.ORIGEN_FIRMA_EMPLEADO, empleado.getOrigenFirma());
		assertTrue(new File(empleado.getNombre()).exists());
	}

	private static void texto(Activity a, int id, String txt) {
		((android.widget.EditText) a.findViewById(id)).setText(txt);
	}

	/**
	 * Carga los parámetros del técnico, con estos activos además, como lo hace el proceso de
	 * comprobaciones del servidor (los de pruebas anteriores siguen en memoria), y sincroniza.
	 */
	private void sincronizar(Integer... parametros) throws Exception {
		for (simulador.Estado.Usuario u : srv.getEstado().usuarios)
			if (u.usuario.equals("tecnico")) u.parametros.addAll(java.util.Arrays.asList(parametros));
		servicio.ParametroActivo(0);
		servicio.RecargarParametrosDeServidor();
		new Sincronizacion().EnviarRecibir(null);
	}

	/** Abre la lista de partes (todos los días) y pulsa el botón de la fila del parte. */
	private ActivityController<? extends Activity> abrirDesdeFila(int idparte, int boton) throws Exception {
		listado = Robolectric.buildActivity(uiListado.class).setup().get();
		((Spinner) listado.findViewById(R.id.s1)).setSelection(Parte.TAREA_TODOS);
		ShadowLooper.idleMainLooper();
		ListView lv = listado.findViewById(R.id.lv1);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((Parte) lv.getAdapter().getItem(i)).IDParte == idparte)
			{
				View b = lv.getAdapter().getView(i, null, lv).findViewById(boton);
				assertTrue(b.getVisibility() == View.VISIBLE && b.isEnabled());
				b.performClick();
			}
		Intent it = shadowOf(listado).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup();
	}

	private static Parte parte(int idparte) throws Exception {
		for (Parte p : Parte.Listado(Parte.getFiltro(), Parte.TAREA_TODOS)) if (p.IDParte == idparte) return p;
		return null;
	}
}

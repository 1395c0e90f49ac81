package ak.pgasiniestros.core;

import ak.procesos.Proceso;
import ak.procesos.ProcesosEnSegundoPlano;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import simulador.ServidorSiniestros;

/**
 * Un teléfono recién encendido para cada prueba: Robolectric conserva los campos estáticos de la
 * app entre pruebas, así que aquí se vacían los que guardan conexiones y cachés.
 */
public class EntornoDePrueba {
	/** Datos del servidor simulado que usan las pruebas. */
	public static final File DATOS = new File("src/test/resources/servidor/pruebas.xml");
	private static ServidorSiniestros servidor = null;

	/** Deja la app como recién instalada (memoria externa montada) y ejecuta su arranque. */
	public static void iniciar() throws Exception {
		if (servidor != null) servidor.parar();
		servidor = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (BaseDeDatos.con != null) BaseDeDatos.con.close();
		if (BaseDeDatos.concom != null) BaseDeDatos.concom.close();
		BaseDeDatos.con = null;
		BaseDeDatos.concom = null;
		ServicioWeb.cargar_servicios_desde_bd = false;
		ServicioWeb.Listado().clear();
		ServicioWeb.cargar_servicios_desde_bd = true;
		ServicioWeb.parametrosservidoractualizados = false;
		estatico(ServicioWeb.class, "params_cargados").set(null, false);
		estatico(ServicioWeb.class, "_ubicador").set(null, null);
		procesos().clear();
		estatico(ProcesosEnSegundoPlano.class, "pendingIntent").set(null, null);
		Sistema.OperacionesAlSalir();
		Sistema.OperacionesIniciales(RuntimeEnvironment.getApplication());
	}

	/** Arranca el servidor simulado en un puerto libre; iniciar() lo para. */
	public static ServidorSiniestros servidor(File datos) throws Exception {
		if (servidor != null) servidor.parar();
		servidor = ServidorSiniestros.arrancar(0, datos);
		return servidor;
	}

	/**
	 * Guarda en la base de datos un servicio que apunta al servidor simulado con la licencia ya
	 * validada (estado 1) y el tipo de aplicación del servidor simulado (pgasiniestros2), como lo
	 * tendría un teléfono validado antes: el servidor simulado rechaza toda licencia nueva.
	 */
	public static ServicioWeb servicioValidado(ServidorSiniestros srv, String usuario, String password) throws Exception {
		ServicioWeb s = new ServicioWeb(srv.getHost(), "", usuario, password);
		estatico(ServicioWeb.class, "tipoapp").setInt(s, TipoAplicacion.PGASiniestros);
		s.setNombreProveedor("Reparaciones de prueba");
		s.setEstadoLicencia(ServicioWeb.ESTADOLICENCIA_OK);
		s.setUltimaComprobacionLicencia(new Date());
		if (!BaseDeDatos.Insertar(s)) throw new IllegalStateException("no se guardó el servicio");
		ServicioWeb.cargar_servicios_desde_bd = true;
		return ServicioWeb.get(BaseDeDatos.UltimoID);
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<Proceso> procesos() throws Exception {
		Field f = estatico(ProcesosEnSegundoPlano.class, "_procesos");
		if (f.get(null) == null) f.set(null, new ArrayList<Proceso>());
		return (ArrayList<Proceso>) f.get(null);
	}

	static Field estatico(Class<?> c, String nombre) throws Exception {
		Field f = c.getDeclaredField(nombre);
		f.setAccessible(true);
		return f;
	}
}

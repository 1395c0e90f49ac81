package ak.pgasiniestros.core;

import ak.procesos.Proceso;
import ak.procesos.ProcesosEnSegundoPlano;

import android.os.Environment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Un teléfono recién encendido para cada prueba: Robolectric conserva los campos estáticos de la
 * app entre pruebas, así que aquí se vacían los que guardan conexiones y cachés.
 */
public class EntornoDePrueba {

	/** Deja la app como recién instalada (memoria externa montada) y ejecuta su arranque. */
	public static void iniciar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (BaseDeDatos.con != null) BaseDeDatos.con.close();
		if (BaseDeDatos.concom != null) BaseDeDatos.concom.close();
		BaseDeDatos.con = null;
		BaseDeDatos.concom = null;
		ServicioWeb.cargar_servicios_desde_bd = false;
		ServicioWeb.Listado().clear();
		ServicioWeb.cargar_servicios_desde_bd = true;
		ServicioWeb.parametrosservidoractualizados = false;
		procesos().clear();
		estatico(ProcesosEnSegundoPlano.class, "pendingIntent").set(null, null);
		Sistema.OperacionesAlSalir();
		Sistema.OperacionesIniciales(RuntimeEnvironment.getApplication());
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

package ak.procesos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ak.general.Fecha;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Dispara la alarma de los procesos en segundo plano como lo haría Android: la alarma arranca el
 * servicio, el servicio lanza su hilo y aquí se espera a que acaben los procesos que tocaban.
 */
public class PruebaProcesos {
	public static void pasada() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarmas.fireAlarm(alarmas.peekNextScheduledAlarm());
		Intent servicio = shadowOf(app).getNextStartedService();
		Date inicio = new Date();
		ArrayList<Proceso> pendientes = new ArrayList<Proceso>();
		for (Proceso p : procesos())
			if (Fecha.DiferenciaEnMinutos(inicio, p.getUltimaEjecucion()) > p.getTiempoCaducidad()) pendientes.add(p);
		// el servicio de otra prueba guarda el gestor de notificaciones de otra aplicación
		for (String campo : new String[] { "_notificationManager", "_manejador_notificacion" }) estatico(campo).set(null, null);
		Robolectric.buildService(ProcesosEnSegundoPlano.class, servicio).create().startCommand(0, 1);
		long limite = System.currentTimeMillis() + 60000;
		for (Proceso p : pendientes) {
			while (p.getUltimaEjecucion().before(inicio)) {
				if (System.currentTimeMillis() > limite) fail("No ha acabado " + p.getNombreProceso());
				Thread.sleep(20);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Como si hubiera pasado el intervalo de todos los procesos desde su última ejecución. */
	public static void caducar() throws Exception {
		for (Proceso p : procesos()) p.setUltimaEjecucion(Fecha.clonar(Fecha.FechaCero));
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<Proceso> procesos() throws Exception {
		return (ArrayList<Proceso>) estatico("_procesos").get(null);
	}

	private static Field estatico(String nombre) throws Exception {
		Field f = ProcesosEnSegundoPlano.class.getDeclaredField(nombre);
		f.setAccessible(true);
		return f;
	}
}

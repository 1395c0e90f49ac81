/*
 * Wraps a one-permit semaphore as a lock for a critical section, with a flag that reports whether
 * the lock is held. Callers pair EntrarEnSeccionCritica with SalirDeSeccionCritica; the exit
 * releases a permit whoever calls it, so each exit must follow exactly one entry.
 */
package ak.procesos;

import android.util.Log;

import java.util.concurrent.Semaphore;

public class Hilo {
	//#################################################################
	private static final String TAG = "Hilo"; 
	//#################################################################

	//#################################################################
	// Mensaje de Hilo
	public static final int BLOQUEO_INICIADO = 0;
	public static final int BLOQUEO_ENCURSO = 1;
	public static final int BLOQUEO_FINALIZADO = 2;
	//#################################################################
	
	//#################################################################
	private boolean bloqueado = false;
	/**
	 * One permit means at most one thread is inside the section at a time; other acquire calls
	 * block until a release.
	 */
	private final Semaphore rec = new Semaphore(1);
	//#################################################################

	//#################################################################
	public boolean bloqueoEnCurso() {
		return bloqueado;
	}
	//#################################################################

	//#################################################################
	public void EntrarEnSeccionCritica() throws InterruptedException {
		try {
			// el semáforo gestiona por si mismo los hilos en espera
			rec.acquire();
			// Set only after acquire succeeds, so an interrupted wait leaves the flag unchanged.
			bloqueado = true;
			Log.v(TAG, "Hilo entra en una sección crítica");
		}
		catch (InterruptedException e) {
			Log.e(TAG, "Se produce un errror al entrar en una sección crítica=" + e.getMessage());
			throw e;
		}
	}
	//#################################################################

	//#################################################################
	public void SalirDeSeccionCritica() {
		// Cleared before the release, because once the permit is released a waiting thread can
		// enter and set the flag to true, and a later clear would overwrite that.
		bloqueado = false;
		// el semáforo desbloquea uno de los hilos en espera
		rec.release();
		Log.v(TAG, "Hilo sale de una sección crítica");
	}
	//#################################################################
}

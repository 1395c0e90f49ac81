/*
 * Daily maintenance that deletes expired parts when the system setting allows it, and then
 * compacts the database. A lock object shared by every instance keeps two runs from overlapping.
 * It never notifies, and it always returns 1.
 */
package ak.pgasiniestros.core;

import ak.general.Entorno;
import ak.parametro.ColeccionDeParametros;
import ak.pgasiniestros.R;
import ak.procesos.Hilo;
import ak.procesos.Proceso;

public class ProcesoOperacionesDeLimpieza extends Proceso {

	private static final int TIEMPO_CADUCIDAD = 1440;
	
	/**
	 * The field is static, so every instance of this process checks and takes the same lock.
	 */
	private static final Hilo _h = new Hilo(); 
	
	private static final String TAG = "ProcesoOperacionesDeLimpieza";

	@Override
	public int lanzar(ColeccionDeParametros params) {
		setComprobarParametrosAlCargarIntentDesdeNotif(false);
		setMostrarNotificacion(false);
		setMsgNotificacion("");
		
		// The check and the entry are separate calls. A run that finds the lock held skips the
		// work entirely rather than waiting for it.
		boolean bloqueoEnCurso = _h.bloqueoEnCurso();
		

		try {
			if(!bloqueoEnCurso){
				_h.EntrarEnSeccionCritica();
				// The `finally` releases the lock even if the operations throw, so a failure does
				// not block every later run.
				try{
					realizarOperaciones();					
				}finally{
					_h.SalirDeSeccionCritica();
				}
			}
		} catch (Exception e) {}

		return 1;			
	}



	@Override
	public int getTiempoCaducidad() {
		return TIEMPO_CADUCIDAD;
	}

	@Override
	public int getResourceIconoNotificacion() {
		return R.drawable.icono;
	}

	@Override
	public int getTipoNotificacion() {
		return 0;
	}

	@Override
	public Class<?> getIntentNotificacion() {
		return null;
	}

	@Override
	public String getTituloNotificacion() {
		return null;
	}

	@Override
	public String getNompreAplicacion() {
		return Entorno.getNombreAplicacion(Sistema.a);
	}
	
	private void realizarOperaciones(){
				
		// Failures deleting parts are swallowed, so compaction still runs.
		try{
			if(Sistema.getEliminarAutoPartes()){
				Parte.BorrarPartesCaducados();
			}			
		}catch(Exception e){}
		
		try {
			BaseDeDatos.compactar();
		} catch (InterruptedException e) {}			

	}
}

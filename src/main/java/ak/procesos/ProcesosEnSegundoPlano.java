/*
 * Android service that runs the registered Proceso jobs on a repeating alarm and notifies the user
 * of their results. iniciar schedules the alarm that starts the service. Each start spawns a
 * thread whose run walks the static job list under a class-wide lock and runs every job whose
 * expiry has passed. A job that returns 1 and asks for a notification is packed into a
 * PaqueteNotificacion and posted to a Handler, which builds the Notification on the thread that
 * created it. The job list, alarm intent, notification manager and handler are static and shared
 * across service instances.
 */
package ak.procesos;

import ak.general.Fecha;
import ak.parametro.ColeccionDeParametros;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProcesosEnSegundoPlano extends Service implements Runnable {
	//#######################################################################
	private static String TAG = "ProcesosEnSegundoPlano";
	/**
	 * Every notification uses this id, so a new one replaces the one shown before.
	 */
	public static final int APP_ID_NOTIFICATION = 0;
	//#######################################################################
	
	//#######################################################################
	// INTENT DESDE NOTIFICACION
	//#######################################################################
	public static final String PARAM_UI_DESDE_NOTIF = "PARAM_UI_DESDE_NOTIF";
	public static final String PARAM_UI_DESDE_NOTIF_COMPROBAR_PARAM = "PARAM_UI_DESDE_NOTIF_COMPROBAR_PARAM";
	//#######################################################################
	
	//#######################################################################
	// TIPOS DE NOTIFICACIÓN
	//#######################################################################
	public final static int NOTIFICACION_NORMAL = 0;
	//#######################################################################

	//#######################################################################
	private static ArrayList<Proceso> _procesos;
	/**
	 * Alarm period in minutes; iniciar turns 1 into 60 seconds and then 60000 ms.
	 */
	private static int INTERVALO = 1;
	/**
	 * Once set, later calls to iniciar do nothing, so the alarm is scheduled only once per
	 * process.
	 */
	private static PendingIntent pendingIntent = null;
	private static NotificationManager _notificationManager = null;
	/**
	 * Static; the manager is built only once per process, while the handler is rebuilt for each
	 * service instance and cleared when that instance is destroyed.
	 */
	private static Handler _manejador_notificacion = null;
	//#######################################################################

	//#######################################################################
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	//#######################################################################
	
	//#######################################################################
	private void inicializar(){
		// instanciamos el manejador de mensajes
		// el manejador únicamente se encarga de notificar. Es el encargado
		// de sacar la notificación al usuario
		{
			// Created in onCreate, which runs on the main thread, so the Handler binds to that
			// looper and Notificar runs there rather than on the worker thread.
			_manejador_notificacion = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					PaqueteNotificacion paq = (PaqueteNotificacion) msg.obj;
					
					if (paq != null){
						// msg.what comes from getTipoNotificacion; other values are dropped
						// without notifying.
						switch (msg.what) {
						case NOTIFICACION_NORMAL:
							Notificar( paq );
							break;

						default:
							break;
						}
					}
				}
			};
		}
		
		// obtenemos el manajedor de notificaciones
		if (_notificationManager == null){
			// If the lookup fails or returns null, the manager stays null and Notificar shows
			// nothing.
			Object o = null;
			try {
				o = getSystemService(Context.NOTIFICATION_SERVICE);
			}
			catch (Exception e) {
				// no hay ni idea de que puede petar.
				// dejamos el notificationManager a null y cuando
				// se quiera notificar da error silencioso
			}
			
			if (o != null)
				_notificationManager = (NotificationManager) o;
		}
	}
	//#######################################################################

	//#######################################################################
	@Override
	public void onCreate(){
		super.onCreate();
		
		inicializar();
	}
	
	@Override
	public void onDestroy(){
		// Clearing the static handler stops a worker that is still running from posting messages
		// once the service is gone; lanzarProcesos copies it to a local before its null check.
		_manejador_notificacion = null;
		super.onDestroy();
	}
	//#######################################################################
	
	//#######################################################################
	private static ArrayList<Proceso> getProcesos(){
		// Created lazily and never cleared, so registered jobs outlive service instances.
		if (_procesos == null)
			_procesos = new ArrayList<Proceso>();
			
		return _procesos;
	}
	//#######################################################################
	
	//#######################################################################
	private void Notificar(PaqueteNotificacion paq){
		// si se ha obtenido el manejador, notificamos
		if (_notificationManager != null){
			// creamos la notificación
			Notification notification = new Notification(paq.getResourceIcono(), paq.getTxtTitulo(), System.currentTimeMillis());
			
			// intent que se utilizará cuando se pulse sobre la notificación
			if (paq.getIntentNotificacion() != null){
				// indicamos la actividad que se debe cargar
				Intent i_notification = new Intent(this, paq.getIntentNotificacion());
				// Lets the opened activity tell that it was launched from the notification; the
				// value is the key itself.
				i_notification.putExtra(PARAM_UI_DESDE_NOTIF, PARAM_UI_DESDE_NOTIF);
				
				// si se debe cargar los parámetros, lo indicamos en el intent
				if (paq.getCargarParametrosAlMostrarIntent())
					i_notification.putExtra(PARAM_UI_DESDE_NOTIF_COMPROBAR_PARAM, PARAM_UI_DESDE_NOTIF_COMPROBAR_PARAM);
				
				// preparar el aviso
				notification.setLatestEventInfo(this, paq.getNombreApp(), paq.getMensaje(), PendingIntent.getActivity(getBaseContext(), 0, i_notification, PendingIntent.FLAG_CANCEL_CURRENT)); 
			}
			else
				notification.setLatestEventInfo(this, paq.getNombreApp(), paq.getMensaje(), PendingIntent.getActivity(getBaseContext(), 0, new Intent(), 0));
			
			// opciones de flags
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			// Assigned rather than OR-ed, so auto-cancel is the only flag and the notification
			// disappears when tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			// mostramos la notificación
			_notificationManager.notify(APP_ID_NOTIFICATION, notification); 
		}
	}
	//#######################################################################
	
	//#######################################################################
	public static void anyadirProcesos(Proceso p){
		// si el proceso no es nulo y no existe, se indica para ser lanzado
		if (p != null && !existeProceso(p)){
			getProcesos().add(p);
		}
	}
	//#######################################################################
	
	//#######################################################################
	private static boolean existeProceso(Proceso p){
		// Duplicates are matched by class name. The loop returns true on the first match;
		// otherwise, including for null, resultado stays false.
		boolean resultado = false;
		
		if (p != null){
			for (int i = 0; i < getProcesos().size(); i++){
				if (p.getNombreProceso().equals( getProcesos().get(i).getNombreProceso() ) )
					return true;
			}
		}
		
		return resultado;
	}
	//#######################################################################
	
	//#######################################################################
	private void lanzarProcesos(){
		Log.i(TAG, "Comprobando si existen procesos en segundo plano pendiente de ser ejecutados");
		
		for (int i1 = 0;i1< getProcesos().size();i1++){
			// Read once per job, so each job's last run is stamped with the moment its own check
			// began.
			Date ahora = Fecha.getFechaLocal();
			Proceso p = getProcesos().get(i1);
			
			// si debemos ejecutar
			if (Fecha.DiferenciaEnMinutos(ahora, p.getUltimaEjecucion()) > p.getTiempoCaducidad()){
				// The finally block stamps the run time even when the job throws, so a failing job
				// waits for its expiry before it is retried.
				try {
					Log.i(TAG, "Iniciando: " + p.getNombreProceso());
										
					// si el proceso devuelve 1, el resultado se notifica al usuario
					if (p.lanzar(null) == 1 && p.getMostrarNotificacion()){
						PaqueteNotificacion paq = new PaqueteNotificacion(p);
						
						Message m = new Message();
						m.what = p.getTipoNotificacion();
						m.obj = paq;
						Handler manejador = _manejador_notificacion;
						if (manejador != null)
							manejador.sendMessage(m);
						
						// el manejador debe hacer el resto
					}
				}
				catch (RuntimeException e) {
					// Only runtime exceptions are caught, so a failing job is logged and the loop
					// goes on to the next one.
					Log.e(TAG, "Error en: " + p.getNombreProceso(), e);
				}
				finally {
					// lo indicamos como contabilizado
					getProcesos().get(i1).setUltimaEjecucion(ahora);
				
					Log.i(TAG, "Finalizado: " + p.getNombreProceso());
				}
			}
		}
	}
	//#######################################################################
	
	//#######################################################################
	public void run(){
		// Each alarm start spawns its own thread, so the class lock keeps two threads from walking
		// the list at once.
		synchronized (ProcesosEnSegundoPlano.class) {
			lanzarProcesos();
		}
	}
	//#######################################################################

	//#######################################################################
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// onStart runs on the main thread, so the jobs run on a separate thread.
		Thread thread = new Thread(this);
		thread.start();
	}
	//#######################################################################

	//#######################################################################
	public static void iniciar(ColeccionDeParametros col, Context c){
		if (pendingIntent == null){
			// definimos el intervalo
			int intervalo = INTERVALO;
					
			// lo convertimos a segundos
			intervalo = intervalo * 60;
			
			Intent myIntent = new Intent(c, ProcesosEnSegundoPlano.class);
	        pendingIntent = PendingIntent.getService(c, 0, myIntent, 0);
	        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	        // The first alarm fires ten seconds from now and then every intervalo*1000 ms;
	        // RTC_WAKEUP wakes the device for it.
	        calendar.add(Calendar.SECOND, 10);
	        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalo * 1000, pendingIntent);
		}
	}
	//#######################################################################
}

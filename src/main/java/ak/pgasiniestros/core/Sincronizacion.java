package ak.pgasiniestros.core;

import ak.elemento.Element;
import ak.general.Conectividad;
import ak.general.Fecha;
import ak.interfaz.AkOnCancelTask;
import ak.lista.SoapArray;
import ak.pgasiniestros.R;
import ak.procesos.Hilo;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/** Clase que gestiona la sincronización de datos entre el dispositivo y el
 * servicio web.
 */
public class Sincronizacion {

	/** Etiqueta utilizadas para generar las trazas. */
	private static final String TAG = "Sincronizacion";

	/** Máximo de intentos de conexión al servicio web que se 
	 * realizarán cuando se produzca error de conexión.
	 */
	private static final int MAX_INTENTOS_CONEXION_POR_FALLO = 5;

	/**
	 * Possible outcomes of comprobarParte for a parte that is still assigned locally.
	 */
	private static final int TIPO_FINALIZACION_NINGUNA = 0;
	private static final int TIPO_FINALIZACION_DESASIGNAR = 1;
	private static final int TIPO_FINALIZACION_FINALIZADO_POR_ASIGNADO = 2;

	/**
	 * Static, so the lock and the flag are shared by every instance.
	 */
	private static final Hilo hilo = new Hilo();
	private static boolean sinc_en_curso = false;

	/** Versión del servicio web actualmente seleccionado. */
	private int _code_version_actual_del_servicio_en_curso;

	private AkOnCancelTask _on_cancel_task;

	/** Constructor. */
	public Sincronizacion() {
		inicializar();
	}

	private void inicializar() {
		// MIN_VALUE marks the service version as unknown.
		_code_version_actual_del_servicio_en_curso = Integer.MIN_VALUE;
		_on_cancel_task = null;
	}

	public void setAkOnCancelTask(AkOnCancelTask evento) {
		_on_cancel_task = evento;
	}

	/**
	 * Fills and returns p, or a new packet when p is null. Lock problems are reported through
	 * err_bloqueo, not thrown.
	 */
	public PaqueteSincronizacion EnviarRecibir(PaqueteSincronizacion p) {

		PaqueteSincronizacion paq;
		if (p == null) {
			paq = new PaqueteSincronizacion();
		} else {
			paq = p;
		}

		Log.v(TAG,"Se comprueba la aplicación está bloqueada");
		if (Sistema.getExisteBloqueo()) {
			paq.err_bloqueo = true;
			paq.err_bloqueostr = Sistema.getMensajeBloqueo();
			Log.v(TAG, paq.err_bloqueostr);
		} else {
			try {
				Log.v(TAG,"Se comprueba si existe una sincronización en curso");
				// The check and the set of sinc_en_curso happen inside the same critical section
				// of the static hilo. Because of this, only one sync runs at a time across every
				// Sincronizacion instance.
				hilo.EntrarEnSeccionCritica();
				if (sinc_en_curso) {
					paq.err_bloqueo = true;
					paq.err_bloqueostr = "Existe una sincronización en curso";
					Log.v(TAG,"Si existe una sincronización en curso");
				} else {
					sinc_en_curso = true;
					Log.v(TAG, "No existe una sincronización en curso, se bloquea para el resto y sinc_en_curso pasa a ser TRUE");
				}
				hilo.SalirDeSeccionCritica();
			} catch (Exception err) {
				paq.err_bloqueo = true;
				paq.err_bloqueostr = "Existe una sincronización en curso";
				Log.v(TAG, "Ocurrió un error al bloquear el flag sinc_en_curso error="+err.getMessage());
			}

			if (!paq.err_bloqueo) {
				try {
					Log.v(TAG,"Comienza una sincronización de datos");
					EnviarRecibirInterno(paq);
					Log.v(TAG,"Termina una sincronización de datos");
				} finally {
					try {
						hilo.EntrarEnSeccionCritica();
					} catch (Exception err) {}
					sinc_en_curso = false;
					Log.v(TAG, "Se desbloquea sinc_en_curso y pasa a tener valor FALSE");
					hilo.SalirDeSeccionCritica();
				}
			}
		}
		return paq;
	}

	private PaqueteSincronizacion EnviarRecibirInterno(PaqueteSincronizacion paq) {

		ArrayList<ServicioWeb> listado_servicios = null;

		Log.v(TAG,"Obteniendo la lista de servidores disponibles");

		try {
			// A null list becomes empty and is then reported as "no service configured".
			listado_servicios = ServicioWeb.Listado();
			if (listado_servicios == null) {
				listado_servicios = new ArrayList<ServicioWeb>();
			}
		} catch (InterruptedException e) {
			// An interrupt while listing services is reported as a lock error, not as a
			// services-access error.
			paq.err_bloqueo = true;
			paq.err_bloqueostr = Sistema.a.getString(R.string.err_semaforo);
		} catch (Exception err) {
			paq.err_accesoservicios = true;
			paq.err_accesoserviciosstr = err.getMessage();
		}

		if (paq.err_bloqueo) {
			Log.v(TAG,"Ya existe una sincronización en curso");
		} else if (paq.err_accesoservicios) {
			Log.v(TAG,"No se ha podido acceder a la información de los servicios");
		} else {
			if (listado_servicios.size() != 0) {
				for (ServicioWeb item : listado_servicios) {  

					if (item.getActivo()) {

						if (item.seleccionaHostDestino()) {

							item.checkeaNombreServidor(false);
							
							// Chequeo de la licencia (1 y 2 son estados válidos).
							if (item.getEstadoLicencia() != 1) {
								if (item.getEstadoLicencia() != 2) {
									try {
										item.CheckeaLicencia(true);
									} catch (Exception ex) {}
								}
							}

							// Re-read after CheckeaLicencia, whose exceptions are swallowed, so
							// this check alone decides whether the service is used.
							if (item.getEstadoLicencia() != 1 && item.getEstadoLicencia() != 2) {
								paq.err_licencia = true;
								paq.err_licenciastr += item.getNombreProveedor() +  ": " +"La licencia no es válida\n";
								Log.v(TAG, item.getNombreProveedor() +  ": " +"La licencia no es válida\n");
							} else {
								try {
									try {
										// Reset for every service. MIN_VALUE (version unknown)
										// skips every version-gated step below.
										_code_version_actual_del_servicio_en_curso = item.GetVersionCode();
									} catch (Exception err) {
										_code_version_actual_del_servicio_en_curso = Integer.MIN_VALUE;
									}

									try {item.enviarVersion();} catch (Exception err) {}

									// The gates differ: above 50 for employees and messages, 50 or
									// more for unlocking, then 63, 87 and 103. At exactly version
									// 50, only the unlock step runs.
									if (_code_version_actual_del_servicio_en_curso > 50) {
										obtenerEmpleadosAsociadosPorServicio(paq, item);
									}

									if (_code_version_actual_del_servicio_en_curso >= 50) {
										desbloquearParteEnCursoPorServicio(paq, item);
									}

									// Nuevos baremos.
									if (!paq.des_baremos) {
										Log.v(TAG,"Se insertan nuevos baremos del servicio=" + item.getNombreProveedor());
										InsertarBaremosPorServicio(paq,item);
									}

									Log.v(TAG,"Se comprueban los partes existentes en el servicio=" + item.getNombreProveedor());
									// Existing partes are checked before new ones are downloaded
									// and before finished ones are sent.
									CompruebaPartesPorServicio(paq,item);

									// Busqueda de partes nuevos.
									if (!paq.des_recepcion) {
										Log.v(TAG,"Se obtienen los partes del servicio=" + item.getNombreProveedor());
										DescargaPartesPorServicio(paq,item);
									}

									// Comprueba si la central ha enviado mensajes al servicio.
									if (_code_version_actual_del_servicio_en_curso > 50) {
										Log.v(TAG,"Se comprueban si existen mensajes pendientes en el servicio=" + item.getNombreProveedor());
										descargaMensajesPorServicios(paq, item);
									}

									// Comprueba si la central ha emviado alarmas el servicio.
									if (_code_version_actual_del_servicio_en_curso >= 63) {
										Log.v(TAG,"Se comprueban si existen alarmas pendientes en el servicio=" + item.getNombreProveedor());
										descargaAlarmasPorServicio(paq, item);
									}

									// Pedientes de enviar.
									if (!paq.des_envio) {
										Log.v(TAG,"Se envian los partes terminados del servicio=" + item.getNombreProveedor());
										EnviarPartesPorServicio(paq,item);
									}

									recibirPartesGuiados(paq, item);

									// Se comprueba si se ha recibido información
									// del cambio de estados.
									if (_code_version_actual_del_servicio_en_curso >= 87) {
										actualizarEstadosPorServicio(paq, item);
									}

									if (_code_version_actual_del_servicio_en_curso >= 103) {
										actualizaIDPartePorServicio(paq,item);
									}
								} catch (InterruptedException err) {
									// Se continúa con el siguiente servicio.
								}
							}
						} else {
							paq.err_conex = true;
							paq.err_conexstr += item.getNombreProveedor() + ": No ha sido posible establecer la conexión\n";
							Log.v(TAG, item.getNombreProveedor() + ": No ha sido posible establecer la conexión\n");
						} 
					}
				}

				if (paq.err_recep){
					paq.err_recepstr = "Al obtener la lista de partes nuevos se ha producido el siguiente error:"+ paq.err_recepstr;
				}

				return paq;
			} else {
				paq.err_accesoservicios = true;
				paq.err_accesoserviciosstr = "No existe ningún servicio configurado";	
				Log.v(TAG,"No existen servidores!!!!");
			}
		}
		return paq;
	}

	/** Obtiene la lista de empleados asociados a un servicio web y los
	 * inserta en la base de datos de la aplicación para ser seleccionados 
	 * más tarde.
	 * 
	 * @param s Servicio web contra el que operar.
	 */
	private void obtenerEmpleadosAsociadosPorServicio(
			PaqueteSincronizacion paq, ServicioWeb s) throws InterruptedException {

		try {

			Object trans = new Object();
			ArrayList<Operario> lo;
			ArrayList<Operario> lo_actual;

			lo = s.getOperariosAsociados();
			lo_actual = Operario.listado(s.getID());

			if (lo_actual == null) {
				lo_actual = new ArrayList<Operario>(0);
			}
			
			BaseDeDatos.ComenzarTransaccion(trans);
			try {
				// 1.- Marcar todos o existentes como eliminados.
				for (Operario item : lo_actual) {
					item.setEliminado(1);
					item.modificar();
				}
				
				// 2.- Insertar los nuevos operarios.
				if (lo != null) {
					for (Operario item : lo) {
						int estado = 1;
						for (Operario item_actual : lo_actual) {
							// Operators are matched by getIdOperario. A match is written with
							// modificar using the server's object.
							if (item_actual.getIdOperario() == item.getIdOperario()) {
								// Operario ya existe en la base de datos, se marca 
								// como no eliminado.
								item.setEliminado(0);
								estado = 2;
								break;
							}
						}
						if (estado == 1) {
							item.insertar();
						} else if (estado == 2) {
							item.modificar();
						}
					}
				}

				// AceptarTransaccion is reached only if every write succeeded; CerrarTransaccion
				// always runs.
				BaseDeDatos.AceptarTransaccion(trans);

			} finally {
				BaseDeDatos.CerrarTransaccion(trans);
			}
		} catch (Exception e) {
			// Si se produce una excepción se ignora porque no es una
			// funcionalidad imprescindible para el uso de la aplicación.
		}
	}

	/**
	 * Any failure, including a failure inserting nodes after the questions were updated, is
	 * reported once and logged to the service.
	 */
	private void recibirPartesGuiados(PaqueteSincronizacion paq, ServicioWeb s) {
		try {
			Preguntas p = s.GetListadePreguntas();
			p.Actualizar();
			paq.num_partesguiados = paq.num_partesguiados + p.getCabeceras().size();
			ArrayList<NodoSelectivo> ln = s.getListadoDeNodosSelectivos();
			for (NodoSelectivo nodo : ln) {
				nodo.Insertar();
			}
		} catch (Exception err) {
			paq.err_parteguiado = true;
			paq.err_partesguidadosstr = err.getMessage();
			s.enviarLog(Integer.MIN_VALUE, TAG, "Recepción partes guiados", err.getMessage());
		}
	}

	private void InsertarBaremosPorServicio (PaqueteSincronizacion paq,
			ServicioWeb s) {

		try {
			boolean error_baremos_ind = false;
			String error_baremos_ind_str = "";
			PaqueteSincronizacionBaremo paqbar = s.getListadoBaremos(s.getVersionBaremo());

			Object o = new Object();
			BaseDeDatos.ComenzarTransaccion(o);
			try{
				// With sincronizar set, the service's baremos and gremios are emptied first, so
				// every received item is then inserted.
				if (paqbar.sincronizar) {
					//Se vacían los baremos y gremios del servicio web
					BaseDeDatos.VaciarBaremos(s.getID());
					BaseDeDatos.VaciarGremios(s.getID());
				}

				// 1: Comprobar gremios.
				// Se cargan los gremios del servicio con el objetivo de compararlos.
				ArrayList<Gremio> gremiosenbd = BaseDeDatos.ListadoGremios("ref_servicio = " + String.valueOf(s.getID()));
				if (gremiosenbd == null) {
					gremiosenbd = new ArrayList<Gremio>();
				}

				// 2: Insertar gremios nuevos.
				for (Gremio gser : paqbar.gremios) {
					boolean insertar = true;
					for (Gremio gdb : gremiosenbd) {
						// Gremios are matched by IDGremio. Baremos below are matched by
						// description only, and only against rows loaded before the loop.
						if (gser.IDGremio == gdb.IDGremio) {
							// El gremio existe pero tiene un nombre diferente se actualiza.
							if (gser.getNombre().equals(gdb.getNombre()) == false) {
								gdb.setNombre(gser.getNombre());
								gdb.Modificar();
								// Se define que no se inserta primero porque ya existía.
								insertar = false;
								break;
							} else {
								// El gremio ya existia.
								insertar = false;
								break;
							}
						}
					}
					if (insertar) {
						gser.Insertar();
					}
				}

				// 3: Insertar baremos nuevos.
				ArrayList<Baremo> baremosendb = Baremo.Listado(s.getID());
				if (baremosendb == null) {
					baremosendb = new ArrayList<Baremo>();
				}

				for (Baremo bser : paqbar.baremos) {
					boolean insertar = true;
					for (Baremo bdb : baremosendb) {
						if (bser.getDescripcion().equals(bdb.getDescripcion())){
							insertar = false;
							break;
						}
					}
					if (insertar) {
						bser.Insertar();
						paq.num_baremos++;
					}
				}
				BaseDeDatos.AceptarTransaccion(o);
				
				// Se actualiza la versión del baremo con el último baremo registrado en la BBDD.
				s.setVersionBaremo(paqbar.version);
				BaseDeDatos.Modificar(s);
				
			} catch (Exception e) {
				error_baremos_ind = true;
				error_baremos_ind_str = s.getNombreProveedor() + ": " + e.getMessage();
				s.enviarLog(Integer.MIN_VALUE, TAG, "Descarga baremos", e.getMessage());
			} finally {
				BaseDeDatos.CerrarTransaccion(o);
			}

			if (error_baremos_ind) {
				paq.err_baremo = true;
				paq.err_baremostr = paq.err_baremostr + error_baremos_ind_str+"\n";
			}

		} catch (Exception err) {
			paq.err_baremo = true;
			paq.err_baremostr = paq.err_baremostr + s.getNombreProveedor() + ": " + err.getMessage();
		};
	}

	/** Comprueba la existencia de un parte actualizando el estado de ser necesario.
	 * 
	 * @param p Parte a comprobar.
	 * @param s Servicio al que pertenece el parte.
	 * @param paq Contiene los resultados de la comprobación.
	 * @return Devuelve TRUE si el parte sigue asignado, FALSE si ha sido
	 *   desasignado o finalizado.
	 * @throws Exception Se produjo un error al comprobar el parte.
	 */
	private boolean comprobarParte (Parte p, ServicioWeb s,
			PaqueteSincronizacion paq) throws Exception {

		boolean resultado;

		// Se obtiene el estado actual del parte en el servicio web
		// para actualizarlo en la base de datos de ser necesario.
		int estado_finalizacion = TIPO_FINALIZACION_NINGUNA;

		int estado = s.ComprobarParte(p.IDParte);

		// Server states 0, 3 and 4 unassign the parte whoever the operator is. Worked case:
		// titular operator and server state 5 gives FINALIZADO_POR_ASIGNADO only if another
		// operator is assigned, otherwise DESASIGNAR. Any other state keeps the parte.
		if (estado == 0
				|| estado == 3
				|| estado == 4) {
			estado_finalizacion = TIPO_FINALIZACION_DESASIGNAR;
		} else {
			// For a non-titular operator only server state 1 unassigns. Every other state, 5
			// included, leaves NINGUNA.
			if (p.esOpearioTitular() == false) {
				if (estado == 1) {
					// El parte pasará a un estado sin recibir.
					estado_finalizacion = TIPO_FINALIZACION_DESASIGNAR;
				}
			} else {
				// El operario es titular del parte.
				if (estado == 5) {
					if (p.existeOperarioAsignado()) {
						// 1.- Se informó al protocolo de los operarios auxiliares.
						estado_finalizacion = TIPO_FINALIZACION_FINALIZADO_POR_ASIGNADO;
					} else {
						// 2.- No se informo al protocolo de los operarios auxiliares.
						estado_finalizacion = TIPO_FINALIZACION_DESASIGNAR;
					}
				} else {
					// la central no marcó el parte como terminado.
					estado_finalizacion = TIPO_FINALIZACION_NINGUNA;
				}
			}
		}

		if (estado_finalizacion == TIPO_FINALIZACION_NINGUNA) {

			// El parte continua asignado.
			// Si el parte estaba pendiente de confirmar su recepción (estado 5)
			// pasa al estado 0.

			if (p.getEstado() == 5) {
				p.setEstado(0);
				BaseDeDatos.RealizaUpdateSobreCampo("partes", "estado", p.getEstado(), "id", p.ID);
			}
			resultado = true;

		} else {

			// El parte ha pasado a estar sin recibir y se debe actualizar
			// en la base de datos.
			Object trans = new Object();
			
			// Se guarda el estado de bloqueo para si es necesario desbloquearlo.
			int estado_blq = p.getEstadoBloqueo();
			
			// Se cambia el estado a los que no se deben mostrar en pantalla.
			if (estado_finalizacion == TIPO_FINALIZACION_DESASIGNAR) {
				p.setEstado(3);
			} else {
				p.setEstado(2);
			}

			BaseDeDatos.ComenzarTransaccion(trans);
			try {
				// Counters change only when Modificar returns true and paq is non-null. The method
				// still returns false when Modificar returns false.
				if (BaseDeDatos.Modificar(p)) {
					if (estado_blq == 0) {
						s.desvincularParteEnCurso();
					}
					BaseDeDatos.AceptarTransaccion(trans);
					if (paq != null) {
						if (p.getEstado() == 3) {
							paq.num_desasignados++;
							paq.partesdesasignadosstr += "'" + p.getNombre() + "'\n";
						} else if (estado_finalizacion == TIPO_FINALIZACION_FINALIZADO_POR_ASIGNADO) {
							paq.num_terminado_por_asignado++;
							paq.partesterminadosporasignadostr += "'" + p.getNombre() + "'\n";
						}
					}
				}

			} finally {
				BaseDeDatos.CerrarTransaccion(trans);
			}
			resultado = false;
		}

		return resultado;
	}

	/** Comprueba los partes existentes contra un servicio web actualizando
	 * los estados de los que no están disponibles.
	 * 
	 * @param paq Contiene los resultados de la comprobación.
	 * @param s Contiene el servicio web contra el que actuar.
	 */
	private void CompruebaPartesPorServicio (PaqueteSincronizacion paq,
			ServicioWeb s) {

		ArrayList<Parte> partesparacomprobar = null;

		try {
			// Obtenemos el listado de partes para comprobar.
			partesparacomprobar = Parte.ListadoParaComprobar(s.getID());
		} catch (Exception err){
			paq.err_compstr = paq.err_compstr + s.getNombreProveedor() + ": " + 
			"Al cargar los partes para comprobar del proveedor se ha producido el siguiente error: " + 
					err.getMessage() + "\n";
			paq.err_comprobacion = true;
		}

		// Si ha ocurrido un error al cargar el listado no se realiza nada mas.

		if (partesparacomprobar != null) {
			// Se procesan todos partes.
			for (Parte p : partesparacomprobar) {
				try {
					comprobarParte(p, s, paq);
				} catch (Exception e) {
					if (paq != null) {
						paq.err_compstr = paq.err_compstr + s.getNombreProveedor() + ": " +
								"Al comprobar el parte '" + p.getNombre() +
								"' se ha producido el siguiente error: "+ e.getMessage() + "\n";
						paq.err_comprobacion = true;
					}
					s.enviarLog(p.IDParte, TAG, "Comprobar parte", e.getMessage());
				}
			}
		}
	}

	/**
	 * Checked exceptions are caught inside the method, so the throws clause never applies here.
	 */
	private void descargaMensajesPorServicios(PaqueteSincronizacion paq, ServicioWeb s) throws InterruptedException {
		Mensajes msjs = null;
		boolean err_mensajes_servicio = true;
		try {
			msjs = s.getMensajesServidor();
			err_mensajes_servicio = false;
			if (msjs.getNumeroMensajes() > 0) {
				if (!msjs.insertar()) {
					throw new Exception("No se han podido insertar los mensajes en la base de datos");
				}
				// If the server is not told, the inserted messages are deleted so they are not
				// stored twice on the next download.
				if (!s.marcarMensajesComoRecibido(msjs.getIdLectura())) {
					msjs.eliminar();
					throw new Exception("No se ha podido indicar al servidor los mensajes recibidos por lo tanto se borraran");
				}
			}
		} catch (Exception err) {
			err_mensajes_servicio = true;
			paq.err_mensajes_recibidos = true;
			paq.err_mensajes_recibidostr += err.getMessage() + "\n";
		}
		// msjs is non-null here because the flag was cleared only after getMensajesServidor
		// returned.
		if (!err_mensajes_servicio) {
			paq.num_mensajes_recibidos += msjs.getNumeroMensajes();
		}
	}
	
	private void descargaAlarmasPorServicio(PaqueteSincronizacion paq, ServicioWeb s) throws InterruptedException {
		SoapArray<Alarma> alarmas = null;
		
		try {
			alarmas = s.getAlarmas();
		} catch (Exception err) {
			alarmas = null;
			paq.err_alarmas_recibidas = true;
			paq.err_alarmas_recibidasstr += s.getNombreProveedor()+ ": " +  err.getMessage();
		}
		
		if (alarmas != null) {
			for(int i=0; i < alarmas.getNumeroElementos(); i ++) {
				boolean insertada = false;
				Alarma a = alarmas.getElemento(i);
				if (a != null) {
					String id_lectura = alarmas.getElementoInfo(i).getIdLectura();
					try {
						// Only an inserted alarm is confirmed to the server. On an exception
						// before insertion, the alarm is removed with eliminar.
						if (a.insertar()) {
							insertada = true;
							s.marcarAlarmasComoRecibido(id_lectura);
							paq.num_alarmas_recibidas++;
						}
					} catch (Exception err) {
						paq.err_alarmas_recibidas = true;
						paq.err_alarmas_recibidasstr += s.getNombreProveedor()+ ": " +  err.getMessage();
						if (!insertada) {
							a.eliminar();
						}
					}
				}
			}
		}
	}

	/** Se recibe el listado de partes nuevos del servicio web indicado
	 * en el parametro s.
	 * 
	 * @param paq Utilizado para almacenar los resultados de la recepción
	 *    de los partes.
	 * @param s Servicio web contra el que se recibirán los partes.
	 */
	private void DescargaPartesPorServicio (PaqueteSincronizacion paq, ServicioWeb s) throws InterruptedException {

		boolean descarga_parte_ok;
		int contador_intentos_descarga_partes_fallidos;
		boolean err_recep_individual = false;
		IOException ultima_ioe;
		String err_recep_individual_str = "";
		ArrayList<Parte> partesnuevos = null;

		try {
			// La función ListadoPartes requiere conexión con el servidor.
			contador_intentos_descarga_partes_fallidos = 0;
			descarga_parte_ok = false;
			ultima_ioe = null;
			// Up to MAX_INTENTOS_CONEXION_POR_FALLO (5) immediate attempts. Only IOException is
			// retried; any other exception goes straight to the outer catch.
			do {
				try {
					//Busqueda de partes nuevos.
					partesnuevos = s.ListadoPartes();
					descarga_parte_ok = true;	
				} catch (IOException ioe) {
					contador_intentos_descarga_partes_fallidos++;
					ultima_ioe = ioe;
				}
			} while (descarga_parte_ok == false && contador_intentos_descarga_partes_fallidos < MAX_INTENTOS_CONEXION_POR_FALLO);
			
			if (!descarga_parte_ok) {
				if (ultima_ioe != null) {
					throw ultima_ioe;
				}
				throw new IOException("No ha sido posible conectar con el servicio para descargar los partes pendientes");
			}
			
			paq.num_trecibidos += partesnuevos.size();
			
		} catch (Exception err) {
			err_recep_individual = true;
			err_recep_individual_str = s.getNombreProveedor() + ": " + err.getMessage();
		}

		if (err_recep_individual == false && partesnuevos != null) {
			for (Parte p : partesnuevos) {
				try {

					boolean confirmada_recepcion = false;
					
					// Se comprueba que no exista ya un parte en estado ESTADO_SINCONFIRMAR_RECEPCION
					Parte p_tmp = p.getSiExisteEnEstadoSinConfirmarRecepcion();
					// Removes a copy left unconfirmed by an earlier run, so the reinsertion below
					// does not duplicate it.
					if (p_tmp != null) {
						p_tmp.Borrar();
					}
					
					// El parte se inserta con un estado que indica que 
					// todavía no ha sido recibido.
					p.setNombreProveedor(s.getNombreProveedor());
					// The parte is stored in state 5 before the server is told it was received. If
					// confirmation never completes, the row stays unconfirmed instead of looking
					// like a normal parte.
					p.setEstado(5);
					
					// When the insert fails, the server is never told the parte was received.
					if (p.Insertar() == false) {
						paq.num_errores_rec++;
						continue;
					}
					
					boolean error_confirmando;
					try {
						// El parte se indica al servicio que ha sido recibido.
						confirmada_recepcion = s.MarcarParteComoRecibido(p);
						if (confirmada_recepcion) {
							p.setEstado(0);
						}
						error_confirmando = false;
					} catch (Exception exml) {
						// Se realiza una segunda comprobación.
						error_confirmando = true;
					}
					// MarcarParteComoRecibido threw, so the server state is polled up to
					// MAX_INTENTOS_CONEXION_POR_FALLO (5) times, one second apart, blocking this
					// thread for up to about 5 s. Only IOException is retried; any other exception
					// leaves the loop and reaches the outer catch, which deletes the parte.
					if (error_confirmando) {
						int num_intentos = 0;
						do {
							// Se espera un segundo antes de volver a comprobar el parte.
							SystemClock.sleep(1000);
							try {
								// With a null paq, comprobarParte updates no counters. While the
								// parte stays assigned it moves the local state from 5 to 0 and
								// returns true. Otherwise it saves state 3 or 2 and returns false,
								// and the row is then deleted at the confirmation check below.
								confirmada_recepcion = comprobarParte(p, s, null);
								error_confirmando = false;
								break;
							} catch (IOException ioe) {
								num_intentos++;	
							}
						} while(num_intentos < MAX_INTENTOS_CONEXION_POR_FALLO);
					}
					
					// All polls failed with IOException. The parte is kept in state 5 and counted
					// as received, so the next download deletes and reinserts it through
					// getSiExisteEnEstadoSinConfirmarRecepcion.
					if (error_confirmando) {
						// Si se llega hasta aquí se considera que la recepción del parte es
						// correcta y no se realizan más esfuerzos en borrarlo desde el
						// servicio web.
						confirmada_recepcion = true;
						p.setEstado(5);
						s.enviarLog(p.IDParte, TAG ,"Insertar parte", "El parte no ha podido marcarse como recibido y pasa a estado ESTADO_SINCONFIRMAR_RECEPCION");
					}
					// Confirmation is false when the server answered false or comprobarParte
					// reported the parte as unassigned or finished. In that case the inserted row
					// is removed and the parte is not counted.
					if (confirmada_recepcion) {
						BaseDeDatos.RealizaUpdateSobreCampo("partes", "estado", p.getEstado(), "id", p.ID);
						paq.num_recibidos++;
					} else {
						BaseDeDatos.Eliminar(p);
						continue;
					}
					
					// Se obtienen todos los datos de los datos del parte
					// y sus imagenes por si más adelante se tiene que
					// generar una notificación.
					p.getNumeroDibujos();
					p.getNumeroFotografias();
					p.getNumeroFirmas();
					try {
						p.getNombreGremio();
					} catch (Exception ex) {}
					try {
						p.getTelefonosFormateados();
					} catch (Exception ex) {}

					// Descargar las imágenes asociadas al parte.
					ArrayList<Imagen> imagenesasocioadas;
					try {
						imagenesasocioadas = s.getImagenesAsociadasAParte(p.IDParte);
					} catch (Exception err) {
						imagenesasocioadas = null;
						// Se ignora sin más porque no pasa absolutamente nada.
					}

					if (imagenesasocioadas != null) {
						// Se insertan las imágenes del parte actual. No es necesario
						// confirmar la recepción porque si no se produce un error sobre
						// una imagen las restantes si se pueden grabar satisfactoriamente.
						for(Imagen item : imagenesasocioadas) {
							try {
								item.Insertar(p);
							} catch (Exception err) {
								// No se hace nada.
							}
						}
					}
				} catch (Exception e) {
					paq.num_errores_rec++;
					// Only a parte whose ID was set by the insert (not MIN_VALUE) has a row to
					// delete.
					if (p.ID != Integer.MIN_VALUE) {
						s.enviarLog(p.IDParte, TAG, "Insertar parte", e.getMessage()+" El parte ha sido eliminado");
						BaseDeDatos.Eliminar(p);
					} else {
						s.enviarLog(p.IDParte, TAG, "Insertar parte", e.getMessage());
					}
				}
			}
		}

		if (err_recep_individual) {
			paq.err_recep = true;
			paq.err_recepstr = paq.err_recepstr + s.getNombreProveedor()+": "+err_recep_individual_str+"\n";
		}
	}
	
	private void actualizaIDPartePorServicio(PaqueteSincronizacion paq, ServicioWeb s) {
		ArrayList<Parte> lpartes = null;
		try {
			lpartes = Parte.ListadoParaObtenerID(s.getID());
		} catch (Exception err) {}
		if (lpartes != null) {
			for (Parte item : lpartes) {
				try {
					Element resultado;
					ArrayList<Element> lprincipal;

					int idparte;

					resultado = s.getIdParteCreadoPorProtocoloPGA(item.getIdComunicado());
					lprincipal = resultado.getElements("idparte");
					// Only the first "idparte" element is read. Negative values leave the parte
					// unchanged, and any error skips just that parte.
					idparte = ((Element)lprincipal.get(0)).getValueInt();
					if (idparte >= 0) {
						item.IDParte = idparte;
						BaseDeDatos.Modificar(item);
					}
				} catch (Exception err) {}
			}
		}
	}
	
	private void actualizarEstadosPorServicio(PaqueteSincronizacion paq, ServicioWeb s) {

		Element estados = null;
		ArrayList<Element> lestados;
		Parte paux = null;

		try {
			estados = s.getCambiosDeEstado();
		} catch (Exception err) {
			paq.err_cambio_estado = true;
			paq.err_cambios_de_estado = paq.err_cambios_de_estado+s.getNombreProveedor()+": " +err.getMessage();
		}

		if (estados != null) {
			lestados = estados.getElements("estado");

			for (Element item : lestados) {

				boolean enviar_confirmacion = false;
				// Read outside the try, so a missing "id" element is not caught here.
				int idparte = ((Element)(item.getElements("id").get(0))).getValueInt();

				Date inicio = null;
				Date fin = null;
				try {
					inicio = ((Element)(item.getElements("citainicio").get(0))).getValueDate();
				} catch (Exception err){}
				try {
					fin = ((Element)(item.getElements("citafin").get(0))).getValueDate();
				} catch (Exception err) {}

				// The change is confirmed only when both dates are present and the parte exists
				// locally. Otherwise the server is not told it was received.
				if (inicio != null && fin != null) {

					try {

						int id = Parte.getIdParte(idparte, s.getID(), true);
						if (id != Integer.MIN_VALUE) {
							// En este caso se actualiza el estado del parte
							paux = Parte.get(id);
							BaseDeDatos.RealizaUpdateSobreCampo("partes", "fec_cita", Fecha.DateToFormatoFecha(inicio), "id", id);
							BaseDeDatos.RealizaUpdateSobreCampo("partes", "fec_cita_fin", Fecha.DateToFormatoFecha(fin), "id", id);
							BaseDeDatos.RealizaUpdateSobreCampo("partes", "visualizado_cambio_estado", 0, "id", id);
							enviar_confirmacion = true;
							paq.num_cambios_estado++;
							paq.msg_cambio_estado += paux.getDireccion() + ": Nueva cita asignada de " + Fecha.getFechaStr(inicio) + " a " + Fecha.getFechaStr(fin) + "\n";
						}
					} catch (Exception err) {
						paq.err_cambio_estado = true;
						paq.err_cambios_de_estado += s.getNombreProveedor()+ ": " + err.getMessage();
					}
				}

				try {
					// enviar_confirmacion is true only after paux was loaded in this same
					// iteration, so the message can use it.
					if (enviar_confirmacion && s.marcarCambioDeEstadoComoRecibido(idparte) == false) {
						throw new Exception(paux.getDireccion() + ": No ha sido posible confirmar con el proveedor que ha recibido el cambio de estado");
					}
				} catch (Exception err) {
					paq.err_cambio_estado = true;
					paq.err_cambios_de_estado += s.getNombreProveedor()+ ": " + err.getMessage();
				}
			}
		}
	}

	private void desbloquearParteEnCursoPorServicio(PaqueteSincronizacion paq, ServicioWeb s) {
		try {
			if (s.desbloquearPartesEnCurso() == true) {
				if (s.getExisteParteEnCurso()) {
					// Counted only when a parte in progress was actually linked locally.
					s.desvincularParteEnCurso();
					paq.num_desbloqueados++;
				}
			}
		} catch (Exception err) {
			paq.err_desbloqueados += err.getMessage() + "\n";
			paq.err_partes_desbloqueado = true;
		}
	}

	private void EnviarPartesPorServicio(PaqueteSincronizacion paq, ServicioWeb s) throws InterruptedException {

		ArrayList<Parte> partesparaenvio = null;
		int tipo_con = Conectividad.getTipoConexion(Sistema.a);
		// Equivalent to: upload is not restricted to WiFi, or WiFi is present.
		Boolean subir_fotos =  !Sistema.c.getSubirInfoSoloWifi() || (Sistema.c.getSubirInfoSoloWifi() && Conectividad.existeConexionWiFi(Sistema.a));
		boolean buena_conectividad;
		boolean solo_1_intento_envio_img_en_red_movil = false;
		boolean subir_foto_actual;

		try {
			solo_1_intento_envio_img_en_red_movil = s.ParametroActivo(40);
		} catch (Exception err) {}

		buena_conectividad = Conectividad.existeBuenaConectividad(Sistema.a);
		// Obtenemos el listado de partes para enviar.

		try {
			partesparaenvio = Parte.ListadoParaEnviar(s.getID());
			paq.num_tenviados = paq.num_tenviados + partesparaenvio.size();
		}catch (Exception err){
			paq.err_envio = true;
			paq.err_envstr = paq.err_envstr + s.getNombreProveedor() + ": " +
					"Al obtener el listado de partes para enviar ha ocurrido el siguiente error: " +
					err.getMessage();
			paq.num_tenviados = 0;// No se ha podido obtener el listado 
		}

		if (partesparaenvio != null) {
			for (Parte p : partesparaenvio) {
				try {
					s.EnviarParte(p);
					// State 2 is saved only after EnviarParte returns. An exception from
					// duplicarParte lands in the catch after the parte was already saved as sent.
					p.setEstado(2);
					BaseDeDatos.Modificar(p);
					paq.num_enviados++;

					s.duplicarParte(p);

				} catch (Exception e) {
					paq.err_envstr = paq.err_envstr+s.getNombreProveedor()+ ": " +
							"Al enviar el parte '" + p.getNombre() +
							"' se ha producido el siguiente error: "  + e.getMessage();
					paq.num_errores_env++;
					s.enviarLog(p.IDParte, TAG, "Enviar parte", e.getMessage());
				}
			}
		}

		// Envio de imágenes asociadas a los partes del servicio.

		ArrayList<Imagen> fotosqueenviar = BaseDeDatos.ListadoFotosNoEnviadas("p.ref_servicio = "+ String.valueOf(s.getID()));
		for (Imagen i : fotosqueenviar) {

			// In the background with parameter 40 active, only the first attempt on a good
			// connection is made. Otherwise attempts 0 to 2 always run, and from intentos 3 on
			// they wait for good connectivity.
			if (paq.actualizacion_en_segundo_plano) {
				if (solo_1_intento_envio_img_en_red_movil) {
					if (i.intentos == 0 && buena_conectividad) {
						subir_foto_actual = true;
					} else {
						subir_foto_actual = false;
					}
				} else {
					if (i.intentos > 2 && !buena_conectividad) {
						// Si ya se ha intentado enviar 2 veces y la calidad de la conexión 
						// no es buena se posponen para más adelante.
						subir_foto_actual = false;
					} else {
						// En el resto de casos se intenta el subir la foto.
						subir_foto_actual = true;
					}
				}
			} else {
				subir_foto_actual = true;
			}

			// Tipos: 1 fotografía, 0 dibujo, 2 firma. Las firmas se envían siempre.
			if (((i.getTipo() == 1 || i.getTipo() == 0) && subir_fotos && subir_foto_actual) || i.getTipo() == 2) {
				boolean fotenviada;

				try {
					if (i.getTipo() == 1) {
						fotenviada = s.EnviarFotografia(i, i.id_parte, false);
					} else if (i.getTipo() == 0) {
						fotenviada = s.EnviarDibujo(i, i.id_parte);
					} else {
						fotenviada = s.EnviarFirma(i, i.id_parte);
					}
				} catch (Exception err) {
					fotenviada = false;
					paq.err_envimg = true;
					paq.err_envimgstr = paq.err_envimgstr + s.getNombreProveedor() + ": " + err.getMessage() + "\n";
					s.enviarLog(i.ref_parte, TAG, "Enviar imagen", err.getMessage());
				} finally {
					// Counted whether the upload succeeded or threw.
					i.intentos++;
				}
				
				if (fotenviada) {
					i.setEnviado(true);
					paq.num_fotos_enviadas++;
				} else {
					i.setEnviado(false);
					paq.num_errores_fotos++;
				}
				try {
					i.Modificar();
				} catch (Exception err) {
					s.enviarLog(i.ref_parte, TAG, "Enviar imagen", err.getMessage());
				}
				
			}
		}

		// Enviar imágenes por red local.
		if (tipo_con == 21) {
			fotosqueenviar = BaseDeDatos.ListadoFotosNoEnviadasSalidaRedLocal("p.ref_servicio = "+ String.valueOf(s.getID()));
			for (Imagen i : fotosqueenviar) {
				boolean fotenviada;

				try {
					if (i.getTipo() == 1) {
						fotenviada = s.EnviarFotografia(i, i.id_parte, false);
					} else if (i.getTipo() == 0) {
						fotenviada = s.EnviarDibujo(i, i.id_parte);
					} else {
						fotenviada = s.EnviarFirma(i, i.id_parte);
					}
				} catch (Exception err) {
					fotenviada = false;
					paq.err_envimg_redlocal = true;
					paq.err_envimgstr_redlocal = paq.err_envimgstr_redlocal + s.getNombreProveedor() + ": " + err.getMessage() + "\n";
					s.enviarLog(i.ref_parte, TAG, "Enviar imagen por red local", err.getMessage());
				} finally {
					i.intentos_redlocal++;
				}

				if (fotenviada) {
					i.setEnviado(true);
					paq.num_fotos_enviadas_redlocal++;
				} else {
					i.setEnviado(false);
					paq.num_errores_fotos_redlocal++;
				}
				try {
					i.Modificar();
				} catch (Exception err) {
					s.enviarLog(i.ref_parte, TAG, "Enviar imagen por red local", err.getMessage());
				}
				
			}	
		}
	}

	/** Envia una imagen de forma inmediata.
	 * 
	 * @param i La imagen no debe estar enviada.
	 * @return Si la imagen ha sido enviada devuelve TRUE, FALSE en caso contrario.
	 * @throws Exception No es una imagen válida, pertenece a un servicio
	 *    no existente o no activo y no se puede enviar.
	 * 
	 */
	public boolean enviarImagen(Imagen i) throws Exception {
		// Sends even when the service is not active.
		return enviarImagen(i, false);
	}
	
	/** Envia una imagen de forma inmediata.
	 * 
	 * @param i La imagen no debe estar enviada.
	 * @param solo_servicio_activo Si se indica TRUE la imagén sólo se enviará 
	 *   en caso de que el servicio esté activo.
	 * @return Si la imagen ha sido enviada devuelve TRUE, FALSE en caso contrario.
	 * @throws Exception No es una imagen válida, pertenece a un servicio
	 *    no existente o no activo y no se puede enviar.
	 * 
	 */
	public boolean enviarImagen(Imagen i, boolean solo_servicio_activo) throws Exception {
		
		boolean resultado;
		Parte p = BaseDeDatos.getPartePorId(i.ref_parte);

		if (p == null) {
			throw new Exception("El parte al que pertenece la imagen no existe");
		}

		ServicioWeb s = ServicioWeb.get(p.getIdServicioWeb());
		if (s == null) {
			throw new Exception("La imagen pertenece a un servicio que no está dado de alta");
		}

		boolean enviar;
		if (solo_servicio_activo) {
			enviar = s.getActivo();
		} else {
			enviar = true;
		}
		
		if (enviar == false) {
			throw new Exception("La imagen pertenece a un servicio que no está activo");
		}

		if (s.seleccionaHostDestino() == false) {
			throw new Exception("No existe conexión con el proveedor de servicios");
		}

		// Only Sistema.getExisteBloqueo is checked here, not sinc_en_curso.
		if (Sistema.getExisteBloqueo()) {
			throw new Exception("Existe una sincronización en curso");
		}
		
		int tipo_con = Conectividad.getTipoConexion(Sistema.a);
		
		// Always sent through EnviarFotografia, whatever the image type. Attempts are counted and
		// saved only on success.
		resultado = s.EnviarFotografia(i, p.IDParte, true);
		if (resultado) {
			i.setEnviado(true);
			i.intentos++;
			
			if (tipo_con == 21) {
				i.intentos_redlocal++;
			}
			
			BaseDeDatos.Modificar(i);
		}

		return resultado;
	}
}

package ak.pgasiniestros.core;

import ak.general.Fecha;
import ak.general.LineaResultado;
import ak.general.Resultado;
import ak.general.Ruta;
import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiListado;
import ak.procesos.ProcesosEnSegundoPlano;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Estado global de la aplicación: el contexto, los ajustes (Config), el parte en curso y los
 * parámetros que se pasan entre pantallas, el bloqueo, la actualización de la aplicación y las
 * copias de seguridad por FTP.
 */
public class Sistema {
	/** Contexto de la aplicación y almacén de ajustes; los fija OperacionesIniciales. */
	public static Context a = null;
	static Config c = null;
	static boolean EnDesarrollo = false;

	private static final String HOST_FTP_COPIAS = "ftp.proveedor.example";
	private static final String FICHERO_ACTUALIZACION = "actualizacion.apk";
	private static final String TXT_SIN_INFORMACION = "Sin información";
	private static final String TXT_SIN_ASIGNAR = "Sin asignar";

	private static Parte parte_actual = null;
	private static final ArrayDeParametros parametros_actuales = new ArrayDeParametros();
	private static uiListado ventana_listado = null;
	private static String mensaje_bloqueo = null;
	private static ServicioWeb servicio_actualizacion = null;

	/**
	 * Prepara la aplicación: contexto, ajustes, las dos bases de datos y los procesos en segundo
	 * plano. Sin memoria externa, o si no se puede crear la base de datos, la aplicación queda
	 * bloqueada con el motivo como mensaje.
	 */
	public static void OperacionesIniciales(Context ctxt) throws InterruptedException {
		a = ctxt.getApplicationContext();
		c = new Config(a);
		mensaje_bloqueo = null;
		if (!Ruta.getExisteMemoriaMontada()) {
			mensaje_bloqueo = "No hay memoria externa disponible para guardar los datos";
			return;
		}
		try {
			BaseDeDatos.GeneraEstructura();
			BaseDeDatos.GeneraEstructuraComunicaciones();
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			mensaje_bloqueo = "No se ha podido preparar la base de datos: " + e.getMessage();
			return;
		}
		ProcesosEnSegundoPlano.anyadirProcesos(new ProcesoSincronizacion());
		ProcesosEnSegundoPlano.anyadirProcesos(new ProcesoComprobacionesServidor());
		ProcesosEnSegundoPlano.anyadirProcesos(new ProcesoGeolocalizacion());
		ProcesosEnSegundoPlano.anyadirProcesos(new ProcesoObtenerDesfaseHorario());
		ProcesosEnSegundoPlano.anyadirProcesos(new ProcesoOperacionesDeLimpieza());
		ProcesosEnSegundoPlano.anyadirProcesos(new ProcesoEnviarLogs());
		ProcesosEnSegundoPlano.iniciar(null, a);
	}

	/** Olvida el estado de la sesión: parte en curso, parámetros y listado abierto. */
	public static void OperacionesAlSalir() {
		parte_actual = null;
		parametros_actuales.clear();
		ventana_listado = null;
	}

	public static boolean getExisteBloqueo() {
		return mensaje_bloqueo != null;
	}

	public static String getMensajeBloqueo() {
		return mensaje_bloqueo == null ? "" : mensaje_bloqueo;
	}

	// ---------- Pantallas ----------

	public static Parte getParteActual() {
		return parte_actual;
	}

	public static void setParteActual(Parte p) {
		parte_actual = p;
	}

	public static ArrayDeParametros getParametrosActuales() {
		return parametros_actuales;
	}

	public static uiListado getVentanaListadoPartes() {
		return ventana_listado;
	}

	public static void setVentanaListadoPartes(uiListado l) {
		ventana_listado = l;
	}

	/** Aplica el tema elegido en las opciones; se llama antes de setContentView. */
	public static void cambiarATemaEnUso(Context act) {
		act.setTheme(getIdTemaEnUso() == 1 ? R.style.TemaOscuro : R.style.TemaClaro);
	}

	public static int getLayoutSpinner() {
		boolean grande = false;
		try {
			grande = c.getSpinnerTamanyoGrande();
		} catch (InterruptedException e) {
		}
		return grande ? R.layout.spinner_fila_grande : R.layout.spinner_fila;
	}

	public static String FormateaFechaParaMostrar(Date d) {
		if (d == null || Fecha.FechaCero.equals(d)) return getTxtSinInformacion();
		return Fecha.getFechaStr(d);
	}

	static String getTxtSinInformacion() {
		return TXT_SIN_INFORMACION;
	}

	static String getTxtSinAsignar() {
		return TXT_SIN_ASIGNAR;
	}

	/** 0 es el cliente (asegurado) y cualquier otro valor un perjudicado. */
	static String getTipoClienteString(int tipo) {
		return tipo == 0 ? "cliente" : "perjudicado";
	}

	// ---------- Ajustes (Config) ----------

	public static int getIdTemaEnUso() {
		try {
			return c.getIdTema();
		} catch (Exception e) {
			return 0;
		}
	}

	public static void setIdTema(int id) throws InterruptedException {
		c.setIdTema(id);
	}

	public static int getNumeroMaximoListaMensajesGlobal() throws InterruptedException {
		return c.getNumeroMaximoListaMensajesGlobal();
	}

	public static void setNumeroMaximoListaMensajesGlobal(int n) throws InterruptedException {
		c.setNumeroMaximoListaMensajesGlobal(n);
	}

	public static String getRutaImagenes() throws InterruptedException {
		return c.getRutaImagenes();
	}

	public static void setRutaImagenes(String s) throws InterruptedException {
		c.setRutaImagenes(s);
	}

	public static String getRutaDB() throws InterruptedException {
		return c.getRutaDatos();
	}

	public static void setRutaDB(String s) throws InterruptedException {
		c.setRutaDatos(s);
	}

	public static int getCalidadFoto() throws InterruptedException {
		return c.getCalidadFoto();
	}

	public static void setNivelFoto(int n) throws InterruptedException {
		c.setCalidadFoto(n);
	}

	public static int getResolucionMaxima() {
		return c.getLongitudMaxImg();
	}

	public static void setResolucionMaxima(int r) throws InterruptedException {
		c.setLongitudMaxImg(r);
	}

	public static int getDiasMaxParte() throws InterruptedException {
		return c.getNumeroDiasMaxGuardado();
	}

	public static void setDiasMaximoParte(int d) throws InterruptedException {
		c.setNumeroDiasMaxGuardado(d);
	}

	public static boolean getEliminarAutoPartes() {
		return c.getAutoEliminarPartes();
	}

	public static void setEliminarAutoPartes(boolean b) throws InterruptedException {
		c.setAutoEliminarPartes(b);
	}

	public static boolean getSubirInfoSoloWifi() throws InterruptedException {
		return c.getSubirInfoSoloWifi();
	}

	public static void setSubirInfoSoloWifi(boolean b) throws InterruptedException {
		c.setSubirInfoSoloWifi(b);
	}

	public static boolean getSincronizacionAutomatica() {
		return c.getSincroAutomatica();
	}

	public static int getIntervaloSincro() {
		return c.getIntervaloSincro();
	}

	public static void setSincronizacionAutomatica(boolean activa, int intervalo) throws InterruptedException {
		c.setSincroAutomatica(activa);
		c.setIntervaloSincro(intervalo);
	}

	public static boolean getNoRealizarRecepcionEnSincronizacionAutomatica() {
		return c.getDesactivarRecepcionEnSincroAutomatica();
	}

	public static void setNoRealizarRecepcionEnSincronizacionAutomatica(boolean b) throws InterruptedException {
		c.setDesactivarRecepcionEnSincroAutomatica(b);
	}

	public static boolean getSpinnerTamanyoGrande() throws InterruptedException {
		return c.getSpinnerTamanyoGrande();
	}

	public static void setSpinnerTamanyoGrande(boolean b) throws InterruptedException {
		c.setSpinnerTamanyoGrande(b);
	}

	public static boolean getEnviarBackUpPorFTPPasivo() throws InterruptedException {
		return c.getEnviarBackUpPorFTPPasivo();
	}

	public static void setEnviarBackUpPorFTPPasivo(boolean b) throws InterruptedException {
		c.setEnviarBackUpPorFTPPasivo(b);
	}

	public static int getTipoOrdenParte() throws InterruptedException {
		return c.getTipoOrden();
	}

	public static void setTipoOrdenParte(int t) throws InterruptedException {
		c.setTipoOrden(t);
	}

	public static int getGrosorLapiz() throws InterruptedException {
		return c.getGrosorLapiz();
	}

	public static void setGrosorLapiz(int g) throws InterruptedException {
		c.setGrosorLapiz(g);
	}

	// ---------- Mantenimiento ----------

	/**
	 * Libera el parte en curso de cada servicio cuando ese parte ya no existe o ya no está
	 * recibido (enviado, desasignado...), para que no bloquee a los demás.
	 */
	public static Resultado solucionarProblemasPartesEnCurso() throws Exception {
		Resultado res = new Resultado();
		ArrayList<ServicioWeb> ls = ServicioWeb.Listado();
		if (ls != null) {
			for (ServicioWeb s : ls) {
				if (s.getExisteParteEnCurso()) {
					Parte p = Parte.get(s.getRefParteEnCurso());
					if (p == null || p.getEstado() != Parte.ESTADO_RECIBIDO) {
						s.desvincularParteEnCurso();
						res.Anyadir(new LineaResultado(LineaResultado.TIPO_INFO, Integer.MIN_VALUE,
								s.getNombreProveedor() + ": se ha liberado el parte en curso"));
					}
				}
			}
		}
		return res;
	}

	// ---------- Actualización de la aplicación ----------

	public static int GetVersionCode() throws PackageManager.NameNotFoundException {
		return a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
	}

	private static File getFicheroActualizacion() throws InterruptedException {
		return new File(c.getRutaDatos() + FICHERO_ACTUALIZACION);
	}

	/**
	 * Pregunta a los servicios activos por la versión publicada. La comprobación automática se
	 * hace como mucho una vez al día; la que pide el usuario (forzada), siempre.
	 */
	public static boolean EsNecesarioActualizar(boolean forzada) throws Exception {
		Date ahora = new Date();
		if (!forzada && Fecha.DiferenciaEnHoras(ahora, c.getUltimaComprobacionActualizacion()) < 24) return false;
		c.setUltimaComprobacionActualizacion(ahora);
		servicio_actualizacion = null;
		ArrayList<ServicioWeb> ls = ServicioWeb.ListadoActivos();
		if (ls != null) {
			for (ServicioWeb s : ls) {
				if (s.seleccionaHostDestino() && s.GetVersionCode() > GetVersionCode()) {
					servicio_actualizacion = s;
					return true;
				}
			}
		}
		return false;
	}

	/** Descarga el paquete de instalación del servicio que publica la versión nueva. */
	public static void ActualizarPaqueteAplicacion(boolean forzada) throws Exception {
		if (servicio_actualizacion == null) throw new Exception("No hay ninguna actualización pendiente");
		HttpURLConnection con = (HttpURLConnection) new URL(servicio_actualizacion.getRutaPaqueteInstalacion()).openConnection();
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("No se ha podido descargar la actualización (HTTP " + con.getResponseCode() + ")");
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(getFicheroActualizacion());
			try {
				copiar(in, out);
			} finally {
				in.close();
				out.close();
			}
		} finally {
			con.disconnect();
		}
	}

	/** Abre el instalador de Android con el paquete descargado. */
	public static void arrancarIntentActualizacion() throws Exception {
		File f = getFicheroActualizacion();
		if (!f.exists()) throw new Exception("No se ha descargado la actualización");
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		a.startActivity(i);
	}

	/** El usuario no quiere actualizar: se borra el paquete descargado si borrar_paquete. */
	public static void DescartarActualizacion(boolean borrar_paquete) throws Exception {
		servicio_actualizacion = null;
		if (borrar_paquete) getFicheroActualizacion().delete();
	}

	// ---------- Copias de seguridad por FTP ----------

	/** Envía las dos bases de datos al servidor de copias. */
	public static void enviarDBAAkrolis(boolean pasivo) throws Exception {
		ArrayList<File> ficheros = new ArrayList<File>();
		ficheros.add(new File(c.getRutaBaseDatos()));
		ficheros.add(new File(c.getRutaComunicaciones()));
		enviarPorFTP(ficheros, pasivo);
	}

	/** Envía las imágenes de la carpeta de imágenes al servidor de copias. */
	public static void enviarImagenesAAkrolis(boolean pasivo) throws Exception {
		ArrayList<File> ficheros = new ArrayList<File>();
		File[] lista = new File(c.getRutaImagenes()).listFiles();
		if (lista != null) {
			for (File f : lista) {
				if (f.isFile()) ficheros.add(f);
			}
		}
		enviarPorFTP(ficheros, pasivo);
	}

	private static void enviarPorFTP(ArrayList<File> ficheros, boolean pasivo) throws Exception {
		String prefijo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_";
		FTPClient ftp = new FTPClient();
		ftp.connect(HOST_FTP_COPIAS);
		try {
			if (!ftp.login("anonymous", "")) throw new Exception("El servidor de copias ha rechazado la conexión");
			if (pasivo) ftp.enterLocalPassiveMode();
			else ftp.enterLocalActiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			for (File f : ficheros) {
				InputStream in = new FileInputStream(f);
				try {
					if (!ftp.storeFile(prefijo + f.getName(), in))
						throw new Exception("No se ha podido enviar '" + f.getName() + "': " + ftp.getReplyString());
				} finally {
					in.close();
				}
			}
			ftp.logout();
		} finally {
			ftp.disconnect();
		}
	}

	private static void copiar(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
	}
}

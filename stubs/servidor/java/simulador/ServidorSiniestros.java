// Servidor simulado del backend SOAP de partes de la empresa (el real no está disponible), para
// pruebas y ensayos de la app. Escucha en 127.0.0.1, guarda su estado en memoria (Estado, cargado de
// un fichero de datos XML), almacena lo que la app envía y calcula cada respuesta a partir de ese
// estado y de la petición. Las licencias se rechazan siempre.
//
// API:
//   ServidorSiniestros.arrancar(int puerto, File datos)            puerto 0 = uno libre
//   ServidorSiniestros.arrancar(int puerto, String datosXml)       ficheros relativos al directorio actual
//   ServidorSiniestros.arrancar(int puerto, InputStream datos, File carpetaBase)
//   getPuerto(), getHost() ("127.0.0.1:puerto"), getEstado(), parar()
//   main: [puerto] [datos.xml], por defecto 8080 y stubs/servidor/datos.xml; corre hasta que lo maten.
// Rutas: POST /interfazsiniestros2/servicio.asmx (métodos Android*, GetAhora, HelloWorld),
//        POST /serviciospda/servicio.asmx (autoconfiguración), GET /interfazsiniestros2/AndroidPGASiniestros.apk.
// Petición: sobre SOAP 1.2; el método es el primer elemento de Body y sus hijos los parámetros (por
// nombre local). Respuesta: <MetodoResponse xmlns="http://tempuri.org/"><MetodoResult>…; método
// desconocido o parámetro no válido: SOAP Fault con HTTP 500.
package simulador;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import simulador.Estado.Parte;
import simulador.Estado.Usuario;

public class ServidorSiniestros {

	public static final String RUTA_SERVICIO = "/interfazsiniestros2/servicio.asmx";
	public static final String RUTA_AUTOCONFIGURACION = "/serviciospda/servicio.asmx";
	public static final String RUTA_PAQUETE = "/interfazsiniestros2/AndroidPGASiniestros.apk";
	private static final String MAL_USUARIO = "Usuario o contraseña incorrectos";
	private static final String IS2 = "interfazsiniestros2";

	private final HttpServer http;
	private final ExecutorService hilos;
	private final Estado estado;

	private ServidorSiniestros(HttpServer http, ExecutorService hilos, Estado estado) {
		this.http = http;
		this.hilos = hilos;
		this.estado = estado;
	}

	public static ServidorSiniestros arrancar(int puerto, File datos) throws IOException {
		try (InputStream in = new FileInputStream(datos)) {
			return arrancar(puerto, in, datos.getAbsoluteFile().getParentFile());
		}
	}

	public static ServidorSiniestros arrancar(int puerto, String datosXml) throws IOException {
		return arrancar(puerto, new ByteArrayInputStream(datosXml.getBytes(StandardCharsets.UTF_8)), new File("."));
	}

	public static ServidorSiniestros arrancar(int puerto, InputStream datos, File carpetaBase) throws IOException {
		Estado e = Estado.cargar(datos, carpetaBase);
		HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto), 0);
		ExecutorService hilos = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "servidor-siniestros");
			t.setDaemon(true);
			return t;
		});
		ServidorSiniestros s = new ServidorSiniestros(h, hilos, e);
		h.createContext("/", s::atender);
		h.setExecutor(hilos);
		h.start();
		return s;
	}

	public int getPuerto() {
		return http.getAddress().getPort();
	}

	/** Lo que la app guarda como host del servicio para llegar aquí. */
	public String getHost() {
		return "127.0.0.1:" + getPuerto();
	}

	public Estado getEstado() {
		return estado;
	}

	public void parar() {
		http.stop(0);
		hilos.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File datos = new File(args.length > 1 ? args[1] : "stubs/servidor/datos.xml");
		ServidorSiniestros s = arrancar(puerto, datos);
		System.out.println("Servidor simulado de partes en http://127.0.0.1:" + s.getPuerto() + RUTA_SERVICIO);
	}

	// ---------------------------------------------------------------- HTTP

	private void atender(HttpExchange ex) throws IOException {
		try (ex) {
			String ruta = ex.getRequestURI().getPath();
			String verbo = ex.getRequestMethod();
			if (ruta.equalsIgnoreCase(RUTA_PAQUETE) && (verbo.equals("GET") || verbo.equals("HEAD"))) {
				File f = estado.paquete;
				if (f == null || !f.isFile()) enviar(ex, 404, "text/plain", "No hay paquete publicado".getBytes(StandardCharsets.UTF_8));
				else enviar(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
			} else if (ruta.equalsIgnoreCase(RUTA_SERVICIO) || ruta.equalsIgnoreCase(RUTA_AUTOCONFIGURACION)) {
				if (!verbo.equals("POST")) {
					enviar(ex, 405, "text/plain", "Solo POST".getBytes(StandardCharsets.UTF_8));
					return;
				}
				byte[] peticion = ex.getRequestBody().readAllBytes();
				int codigo = 200;
				String respuesta;
				try {
					respuesta = procesar(ruta.equalsIgnoreCase(RUTA_AUTOCONFIGURACION), peticion);
				} catch (FalloSoap f) {
					codigo = 500;
					respuesta = fallo(f.cliente ? "soap:Sender" : "soap:Receiver", f.getMessage());
				} catch (RuntimeException f) {
					codigo = 500;
					respuesta = fallo("soap:Receiver", f.toString());
				}
				enviar(ex, codigo, "application/soap+xml; charset=utf-8", respuesta.getBytes(StandardCharsets.UTF_8));
			} else {
				enviar(ex, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static void enviar(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		// Si la app pide cerrar la conexión, se dice en la respuesta: sin ello el cliente la guarda
		// para reutilizarla y la siguiente petición puede encontrarla ya cerrada (Connection reset).
		if ("close".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Connection"))) ex.getResponseHeaders().set("Connection", "close");
		boolean sinCuerpo = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(codigo, sinCuerpo ? -1 : cuerpo.length);
		if (!sinCuerpo) {
			try (OutputStream o = ex.getResponseBody()) {
				o.write(cuerpo);
			}
		}
	}

	private static class FalloSoap extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final boolean cliente;

		FalloSoap(boolean cliente, String mensaje) {
			super(mensaje);
			this.cliente = cliente;
		}
	}

	private String procesar(boolean autoconfiguracion, byte[] peticion) {
		Element metodo;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element sobre = f.newDocumentBuilder().parse(new ByteArrayInputStream(peticion)).getDocumentElement();
			Element cuerpo = null;
			for (Element h : Estado.hijos(sobre))
				if ("Body".equals(h.getLocalName())) cuerpo = h;
			if (!"Envelope".equals(sobre.getLocalName()) || cuerpo == null || Estado.hijos(cuerpo).isEmpty())
				throw new FalloSoap(true, "La petición no es un sobre SOAP con cuerpo");
			metodo = Estado.hijos(cuerpo).get(0);
		} catch (FalloSoap e) {
			throw e;
		} catch (Exception e) {
			throw new FalloSoap(true, "Petición XML no válida: " + e.getMessage());
		}
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, Element> complejos = new LinkedHashMap<>();
		for (Element h : Estado.hijos(metodo)) {
			p.put(h.getLocalName(), h.getTextContent());
			complejos.put(h.getLocalName(), h);
		}
		String nombre = metodo.getLocalName();
		synchronized (estado) {
			estado.llamadas.add(nombre);
			String resultado = autoconfiguracion ? autoconfiguracion(nombre, p) : metodo(nombre, p, complejos.get("sp"));
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
					+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
					+ "<soap:Body><" + nombre + "Response xmlns=\"http://tempuri.org/\">"
					+ (resultado == null ? "" : e(nombre + "Result", resultado)) + "</" + nombre + "Response></soap:Body></soap:Envelope>";
		}
	}

	private static String fallo(String codigo, String texto) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap:Body><soap:Fault><soap:Code><soap:Value>" + codigo + "</soap:Value></soap:Code>"
				+ "<soap:Reason><soap:Text xml:lang=\"es\">" + t(texto) + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
	}

	// ---------------------------------------------------------------- XML de respuesta

	/** Texto escapado. */
	static String t(Object valor) {
		String s = valor == null ? "" : valor.toString();
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&' -> b.append("&amp;");
			case '<' -> b.append("&lt;");
			case '>' -> b.append("&gt;");
			case '"' -> b.append("&quot;");
			case '\r' -> b.append("&#13;");
			default -> {
				if (c >= 0x20 || c == '\n' || c == '\t') b.append(c);
			}
			}
		}
		return b.toString();
	}

	/** Hoja con texto. */
	static String h(String nombre, Object valor) {
		return e(nombre, t(valor));
	}

	/** Elemento con contenido XML ya formado. */
	static String e(String nombre, String... contenido) {
		return "<" + nombre + ">" + String.join("", contenido) + "</" + nombre + ">";
	}

	// ---------------------------------------------------------------- Parámetros

	private static int entero(Map<String, String> p, String nombre) {
		String v = p.get(nombre);
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			throw new FalloSoap(true, "Parámetro '" + nombre + "' no válido: " + v);
		}
	}

	private static String texto(Map<String, String> p, String nombre) {
		return p.getOrDefault(nombre, "");
	}

	private static String ahoraDN() {
		return LocalDateTime.now().withNano(0).format(Estado.DN);
	}

	private static LocalDateTime leeDN(String s) {
		return LocalDateTime.parse(s.substring(0, 19).replace(' ', 'T'));
	}

	/** Date.toGMTString() ("5 Jan 2024 09:03:00 GMT") a fecha DN local; si no se entiende, null. */
	private static String gmtADN(String gmt) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat dn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			return dn.format(f.parse(gmt.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] base64(String s) {
		return Base64.getMimeDecoder().decode(s == null ? "" : s.trim());
	}

	// ---------------------------------------------------------------- Métodos del servicio

	private String metodo(String m, Map<String, String> p, Element sp) {
		Usuario u = estado.usuario(p.containsKey("usuario") ? p.get("usuario") : p.get("Usuario"),
				p.containsKey("password") ? p.get("password") : p.get("Password"));
		switch (m) {
		case "HelloWorld":
			return t("Hello World");
		case "AndroidValidarLicenciaUsuario":
		case "AndroidValidarLicencia":
			estado.llamadasLicencia.add(new Estado.LlamadaLicencia(m, p.get("usuario"), p.get("identificacion"), new Date()));
			return h("Situacion", "Anulado");
		case "AndroidDesvincularLicencia":
			estado.llamadasLicencia.add(new Estado.LlamadaLicencia(m, null, p.get("identificacion"), new Date()));
			return e(IS2, e("licencia", h("estado", "NO_DESVINCULADO")));
		case "AndroidGetTipoAplicacion":
			return t(estado.tipoAplicacion);
		case "AndroidGetNombreReparador":
			return t(estado.reparador);
		case "AndroidGetCodeVersion":
			return t(estado.version);
		case "GetAhora":
			return t(ahoraDN());
		case "AndroidGetDatosUsuario":
			if (u == null) return null;
			return h("Nombre", u.nombre) + h("ModoFuncionamientoGeoLoc", u.modoGeoloc)
					+ (u.horaInicioGeoloc == null ? "" : h("HoraInicioGeoLoc", u.horaInicioGeoloc))
					+ (u.horaFinGeoloc == null ? "" : h("HoraFinGeoLoc", u.horaFinGeoloc))
					+ e("ListaEmpresas", empresas(u, "Empresa"));
		case "AndroidGetListaEmpresas":
			return e(IS2, e("listaempresas", u == null ? "" : empresas(u, "empresa")));
		case "AndroidGetParametros": {
			if (u == null) return null;
			StringBuilder b = new StringBuilder();
			for (int n : u.parametros) b.append(h("int", n));
			return b.toString();
		}
		case "AndroidGetMailEnvio":
			return u == null ? null : t(u.mail);
		case "AndroidEnviarLog":
			if (u == null) return t("false");
			estado.logs.add(new Estado.Registro(u.usuario, texto(p, "titulo"), texto(p, "texto"), entero(p, "ref_parte"), new Date()));
			return t("true");
		case "AndroidEnviarPosiciones":
			return e(IS2, e("posiciones", h("estado", u != null && posiciones(u, texto(p, "xml_posicion")) ? "PROCESADO" : "ERROR")));
		case "AndroidGetListaPartes":
			return u == null ? null : listaPartes(u);
		case "AndroidMarcarParteComoRecibido": {
			Parte x = estado.partes.get(entero(p, "idparte"));
			boolean ok = u != null && x != null && u.usuario.equals(x.usuario) && !x.terminado;
			if (ok) x.recibido = true;
			return t(ok ? "OK" : "ERROR");
		}
		case "AndroidMarcarParteAsignadoComoRecibido": {
			Parte x = estado.partes.get(entero(p, "id_parte"));
			boolean ok = u != null && x != null && x.operario != null && x.operario == u.id && !x.terminado;
			if (ok) x.recibidoOperario = true;
			return e(IS2, e("estado_parte", h("estado", ok ? "ASOCIADO" : "NO_ASIGNADO")));
		}
		case "AndroidCompruebaParte2":
			if (u == null) throw new FalloSoap(true, MAL_USUARIO);
			return e(IS2, e("estado_parte", h("estado", estadoParte(u, entero(p, "id_parte")))));
		case "AndroidCompruebaParte": {
			if (u == null) throw new FalloSoap(true, MAL_USUARIO);
			String est = estadoParte(u, entero(p, "id"));
			boolean asignado = est.equals("TITULAR") || est.equals("ASOCIADO");
			return h("Estado", est.equals("NO_EXISTE") ? "ERROR" : "OK") + h("TipoResolucion", asignado ? "Asignado" : "NoAsignado");
		}
		case "AndroidGetImagenAsociadaAParte": {
			Parte x = estado.partes.get(entero(p, "id"));
			if (!estado.accede(u, x) || x.imagenes.isEmpty()) return "";
			StringBuilder b = new StringBuilder();
			for (Estado.Imagen i : x.imagenes)
				b.append(e("imagen", h("img", Base64.getEncoder().encodeToString(i.datos())), h("comentario", i.comentario())));
			return e("arrayimagen", b.toString());
		}
		case "AndroidEnviarParte":
			return enviarParte(u, p, sp);
		case "AndroidDuplicarParte":
			return e(IS2, h("duplicarparte", duplicarParte(u, p) ? "True" : "False"));
		case "AndroidEnviarFotografiaVL3":
		case "AndroidEnviarFotografiaVL2":
		case "AndroidEnviarFotografiaVL":
			return t(documento(m, "foto", u, p, "foto"));
		case "AndroidEnviarDibujo":
			return t(documento(m, "dibujo", u, p, "dibujo"));
		case "AndroidEnviarFirma":
			return t(documento(m, "firma", u, p, "dibujo"));
		case "AndroidGetOperariosAsociados": {
			StringBuilder b = new StringBuilder();
			for (Usuario o : estado.usuarios)
				if (u != null && u.usuario.equals(o.jefe)) b.append(e("operario", h("id", o.id), h("nombre", o.nombre)));
			return e(IS2, e("arrayoperario", b.toString()));
		}
		case "AndroidDesbloquearPartesEnCurso": {
			boolean si = u != null && u.desbloquearParteEnCurso;
			if (si) u.desbloquearParteEnCurso = false;
			return e(IS2, h("desbloqueo_parte_en_curso", si ? "SI" : "NO"));
		}
		case "AndroidGetListaBaremos":
			return u == null ? null : baremos(entero(p, "version"));
		case "AndroidGetListaPreguntas":
			return u == null ? null : preguntas(entero(p, "version"));
		case "AndroidGetListaNodoSelectivo":
			return u == null ? null : nodosSelectivos(entero(p, "version"));
		case "AndroidGetMensajes":
			return e(IS2, e("arraymensaje", mensajes(u)));
		case "AndroidMarcaMensajesComoRecibido": {
			boolean alguno = false;
			for (Estado.Mensaje x : estado.mensajes)
				if (u != null && !x.recibido && u.usuario.equals(x.usuario) && p.get("idlectura") != null && p.get("idlectura").equals(x.lectura))
					alguno = x.recibido = true;
			return t(alguno ? "true" : "false");
		}
		case "AndroidGetAlarmas": {
			StringBuilder b = new StringBuilder();
			for (Estado.Alarma a : estado.alarmas)
				if (u != null && !a.recibida && u.usuario.equals(a.usuario))
					b.append(e("alarma", h("mensaje", a.mensaje), h("id_parte", a.idparte), h("fecha", a.fecha), h("aviso", a.aviso), h("id_lectura", a.idLectura)));
			return e(IS2, h("estado", u == null ? "USUARIO_NO_VALIDO" : "OK"), e("arrayalarma", b.toString()));
		}
		case "AndroidMarcaAlarmaComoRecibido": {
			boolean ok = false;
			for (Estado.Alarma a : estado.alarmas)
				if (u != null && !a.recibida && u.usuario.equals(a.usuario) && a.idLectura.equals(p.get("id_lectura")))
					ok = a.recibida = true;
			return e(IS2, h("estado", ok ? "PETICION_ACEPTADA" : "PETICION_DENEGADA"));
		}
		case "AndroidEnviarCambiosDeEstado": {
			StringBuilder b = new StringBuilder();
			for (Estado.CambioCita c : estado.cambiosDeEstado)
				if (!c.recibido && estado.accede(u, estado.partes.get(c.idparte)))
					b.append(e("cambiodeestado", h("id", c.idparte), h("citainicio", c.inicio), h("citafin", c.fin)));
			return e(IS2, e("cambiosdeestado", b.toString()));
		}
		case "AndroidMarcarCambioDeEstadoComoRecibido": {
			int id = entero(p, "id");
			boolean ok = false;
			for (Estado.CambioCita c : estado.cambiosDeEstado)
				if (c.idparte == id && !c.recibido && estado.accede(u, estado.partes.get(id))) {
					c.recibido = ok = true;
					estado.partes.get(id).campos.put("Cita", c.inicio);
					estado.partes.get(id).campos.put("CitaFin", c.fin);
				}
			return e(IS2, h("cambiodeestadorecibido", ok ? "true" : "false"));
		}
		case "AndroidComprobarSiParteCreado": {
			Integer id = estado.comunicados.get(entero(p, "idcomunicado"));
			boolean ok = id != null && estado.accede(u, estado.partes.get(id));
			return e(IS2, e("comprobarsipartecreado", h("idparte", ok ? id : -1), h("estado", ok ? "true" : "false")));
		}
		case "AndroidModificarFechaCita":
		case "AndroidModificarFechaCitaVL":
			return modificarCita(m, u, p);
		case "AndroidEnviarInfo": {
			int id = entero(p, "idparte");
			String error = u == null ? MAL_USUARIO : !estado.accede(u, estado.partes.get(id)) ? "El parte " + id + " no está asignado al usuario" : null;
			if (error == null) estado.infos.add(new Estado.Info(u.usuario, id, texto(p, "mensaje"), new Date()));
			return respuestaEstado(error);
		}
		case "AndroidEnviarAccion": {
			int id = entero(p, "idparte");
			boolean ok = estado.accede(u, estado.partes.get(id));
			if (ok) estado.acciones.add(new Estado.Accion(u.usuario, id, entero(p, "idtipo"), new Date()));
			return t(ok ? "true" : "false");
		}
		case "AndroidReasignarOperario": {
			Parte x = estado.partes.get(entero(p, "id_parte"));
			Usuario o = estado.usuarioPorId(entero(p, "id_operario"));
			String error = u == null ? MAL_USUARIO : x == null || !u.usuario.equals(x.usuario) ? "El parte no es del usuario"
					: o == null || !u.usuario.equals(o.jefe) ? "El operario no está asociado al usuario" : null;
			if (error == null) {
				x.operario = o.id;
				x.recibidoOperario = false;
			}
			return respuestaEstado(error);
		}
		case "AndroidDesasignarOperario": {
			Parte x = estado.partes.get(entero(p, "id_parte"));
			String error = u == null ? MAL_USUARIO : x == null || !u.usuario.equals(x.usuario) ? "El parte no es del usuario" : null;
			if (error == null) {
				x.operario = null;
				x.recibidoOperario = false;
			}
			return respuestaEstado(error);
		}
		case "AndroidSolicitarNuevoParte": {
			if (u == null) return e(IS2, e("solicitud_parte", h("estado", "USUARIO_NO_VALIDO"), h("info", MAL_USUARIO)));
			Parte n = estado.nuevoParte(u.usuario);
			n.solicitado = true;
			n.campos.put("Cita", ahoraDN());
			n.campos.put("Nombre", "Parte solicitado por " + u.nombre);
			n.campos.put("Descripcion", "Parte solicitado desde el dispositivo");
			n.campos.put("IDGremio", estado.gremios.isEmpty() ? "0" : estado.gremios.get(0).get("ID"));
			return e(IS2, e("solicitud_parte", h("estado", "PETICION_ACEPTADA"), h("info", n.id)));
		}
		default:
			throw new FalloSoap(true, "Método desconocido: " + m);
		}
	}

	private String empresas(Usuario u, String elemento) {
		StringBuilder b = new StringBuilder();
		for (Estado.Empresa x : estado.empresas)
			if (u.empresas == null || u.empresas.contains(x.id())) b.append(e(elemento, h("id", x.id()), h("nombre", x.nombre())));
		return b.toString();
	}

	private static String respuestaEstado(String error) {
		return h("Estado", error == null ? "OK" : "ERROR") + h("MensajeEstado", error == null ? "" : error);
	}

	/** Estado de un parte para el usuario, con los valores de AndroidCompruebaParte2. */
	private String estadoParte(Usuario u, int id) {
		// Un parte creado en el dispositivo y aún no enviado es del usuario que lo creó.
		if (id == Integer.MIN_VALUE) return "TITULAR";
		Parte x = estado.partes.get(id);
		if (x == null) return "NO_EXISTE";
		if (u.usuario.equals(x.usuario)) {
			if (x.terminado && !u.usuario.equals(x.terminadoPor)) return "ESTADO_PENDIENTE_VALIDAR_TERMINADO";
			return x.recibido ? "TITULAR" : "PENDIENTE";
		}
		if (x.operario != null && x.operario == u.id) return x.recibidoOperario ? "ASOCIADO" : "PENDIENTE";
		return "NO_ASIGNADO";
	}

	private String listaPartes(Usuario u) {
		StringBuilder b = new StringBuilder();
		for (Parte x : estado.partes.values()) {
			boolean titular = u.usuario.equals(x.usuario);
			boolean asociado = x.operario != null && x.operario == u.id;
			if (x.terminado || !(titular && !x.recibido || asociado && !x.recibidoOperario)) continue;
			Map<String, String> c = x.campos;
			StringBuilder s = new StringBuilder(h("ID", x.id));
			s.append(h("Cita", c.get("Cita")));
			if (!c.getOrDefault("CitaFin", "").isEmpty()) s.append(h("CitaFin", c.get("CitaFin")));
			for (String n : List.of("Nombre", "Via", "Descripcion", "Provincia", "Poblacion", "CodigoPostal", "Telefono1", "Telefono2", "Telefono3"))
				s.append(h(n, c.getOrDefault(n, "")));
			StringBuilder per = new StringBuilder();
			for (Map<String, String> pj : x.perjudicados) {
				StringBuilder q = new StringBuilder();
				pj.forEach((k, v) -> q.append(h(k, v)));
				per.append(e("Perjudicado", q.toString()));
			}
			s.append(e("Perjudicados", per.toString()));
			for (String n : List.of("Companyia", "NumeroPoliza", "NumeroExpediente", "NumeroAviso"))
				s.append(h(n, c.getOrDefault(n, "")));
			s.append(h("IDGremio", c.getOrDefault("IDGremio", "0"))).append(h("TipoParte", c.getOrDefault("TipoParte", "0")));
			for (String n : List.of("ref_compania", "ref_subcompania", "ref_administrador", "ref_reparador"))
				s.append(h(n, c.getOrDefault(n, "-1")));
			Usuario tit = estado.usuarioPorNombre(x.usuario);
			s.append(h("EsOperarioTitular", titular ? 1 : 0));
			if (tit != null) s.append(h("OperarioTitular", tit.nombre));
			s.append(h("Fase", c.getOrDefault("Fase", "")));
			for (String n : List.of("NombreTramitador", "IDAccion", "IDProtocolo"))
				if (!c.getOrDefault(n, "").isEmpty()) s.append(h(n, c.get(n)));
			s.append(h("Email", c.getOrDefault("Email", ""))).append(h("DNI", c.getOrDefault("DNI", "")));
			b.append(e("Parte", s.toString()));
		}
		return b.toString();
	}

	private static final List<String> CAMPOS_SERPARTE = List.of("Nombre", "Via", "Email", "Descripcion", "Provincia", "Poblacion",
			"CodigoPostal", "Telefono1", "Telefono2", "Telefono3", "DNI", "Companyia", "NumeroExpediente", "NumeroAviso", "NumeroPoliza");

	private String enviarParte(Usuario u, Map<String, String> p, Element sp) {
		int id = entero(p, "Id");
		Map<String, String> res = new LinkedHashMap<>(p);
		res.keySet().removeAll(List.of("Usuario", "Password", "sp"));
		String error = null;
		int comunicado = -1;
		if (u == null) {
			error = MAL_USUARIO;
		} else if (id == Integer.MIN_VALUE) {
			if (sp == null) {
				error = "No se ha recibido el parte creado en el dispositivo";
			} else {
				Parte n = estado.nuevoParte(u.usuario);
				n.serParte = new LinkedHashMap<>();
				for (Element h : Estado.hijos(sp)) n.serParte.put(h.getLocalName(), h.getTextContent());
				for (String c : CAMPOS_SERPARTE) n.campos.put(c, n.serParte.getOrDefault(c, ""));
				String cita = gmtADN(n.serParte.getOrDefault("CitaStr", "")), fin = gmtADN(n.serParte.getOrDefault("CitaFinStr", ""));
				n.campos.put("Cita", cita == null ? ahoraDN() : cita);
				if (fin != null) n.campos.put("CitaFin", fin);
				n.campos.put("IDGremio", "0");
				n.recibido = n.terminado = n.creadoEnDispositivo = true;
				n.terminadoPor = u.usuario;
				n.resolucion = res;
				n.idComunicado = comunicado = estado.siguienteIdComunicado++;
				estado.comunicados.put(comunicado, n.id);
			}
		} else {
			Parte x = estado.partes.get(id);
			if (!estado.accede(u, x)) {
				error = "El parte " + id + " no está asignado al usuario";
			} else {
				x.resolucion = res;
				x.terminado = true;
				x.terminadoPor = u.usuario;
			}
		}
		return respuestaEstado(error) + h("IdComunicado", comunicado);
	}

	private boolean duplicarParte(Usuario u, Map<String, String> p) {
		Parte o = estado.partes.get(entero(p, "idparte"));
		if (!estado.accede(u, o)) return false;
		String fecha = texto(p, "fecha_cita").trim();
		LocalDateTime cita = null, fin = null;
		try {
			if (!fecha.isEmpty()) {
				LocalDate d = LocalDate.parse(fecha, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
				cita = d.atTime(hora(texto(p, "hora")));
				if (!texto(p, "hora_fin").isBlank()) fin = d.atTime(hora(texto(p, "hora_fin")));
			}
		} catch (RuntimeException e) {
			return false;
		}
		Parte n = estado.nuevoParte(Estado.verdad(texto(p, "asignar_empleado")) ? u.usuario : null);
		n.campos.putAll(o.campos);
		o.perjudicados.forEach(pj -> n.perjudicados.add(new LinkedHashMap<>(pj)));
		n.imagenes.addAll(o.imagenes);
		n.duplicadoDe = o.id;
		if (cita != null) {
			n.campos.put("Cita", cita.format(Estado.DN));
			if (fin != null) n.campos.put("CitaFin", fin.format(Estado.DN));
			else n.campos.remove("CitaFin");
		}
		return true;
	}

	private static LocalTime hora(String s) {
		s = s.trim();
		return s.isEmpty() ? LocalTime.MIDNIGHT : LocalTime.parse(s.length() == 5 ? s + ":00" : s);
	}

	private String documento(String metodo, String tipo, Usuario u, Map<String, String> p, String campoDatos) {
		int id = entero(p, "id");
		String datos = p.get(campoDatos);
		if (!estado.accede(u, estado.partes.get(id)) || datos == null || datos.isBlank()) return "false";
		byte[] bytes;
		try {
			bytes = base64(datos);
		} catch (IllegalArgumentException e) {
			return "false";
		}
		Map<String, String> meta = new LinkedHashMap<>(p);
		meta.keySet().removeAll(List.of("usuario", "password", campoDatos));
		estado.documentos.add(new Estado.Documento(metodo, tipo, u.usuario, id, bytes, meta));
		return "true";
	}

	private boolean posiciones(Usuario u, String xml) {
		List<Estado.Posicion> nuevas = new ArrayList<>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			org.w3c.dom.NodeList l = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
					.getElementsByTagName("posicion");
			for (int i = 0; i < l.getLength(); i++) {
				String s = l.item(i).getTextContent().trim();
				String[] v = s.substring(s.indexOf('[') + 1, s.lastIndexOf(']')).split(",", 4);
				nuevas.add(new Estado.Posicion(u.usuario, Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()),
						Double.parseDouble(v[2].trim()), v[3].trim()));
			}
		} catch (Exception e) {
			return false;
		}
		estado.posiciones.addAll(nuevas);
		return true;
	}

	private String modificarCita(String m, Usuario u, Map<String, String> p) {
		int id = entero(p, "idparte");
		Parte x = estado.partes.get(id);
		if (u == null) return respuestaEstado(MAL_USUARIO);
		if (!estado.accede(u, x)) return respuestaEstado("El parte " + id + " no está asignado al usuario");
		LocalDateTime ini, fin = null;
		try {
			boolean vl = m.endsWith("VL");
			ini = LocalDateTime.of(entero(p, "anyo"), entero(p, "mes"), entero(p, "dia"), entero(p, vl ? "hora_ini" : "hora"),
					entero(p, vl ? "minutos_ini" : "minutos"));
			if (vl) {
				fin = ini.withHour(entero(p, "hora_fin")).withMinute(entero(p, "minutos_fin"));
			} else if (!x.campos.getOrDefault("CitaFin", "").isEmpty()) {
				try {
					fin = ini.plus(Duration.between(leeDN(x.campos.get("Cita")), leeDN(x.campos.get("CitaFin"))));
				} catch (RuntimeException e) {
					fin = null;
				}
			}
		} catch (java.time.DateTimeException e) {
			return respuestaEstado("Fecha no válida");
		}
		x.campos.put("Cita", ini.format(Estado.DN));
		if (fin != null) x.campos.put("CitaFin", fin.format(Estado.DN));
		estado.citasModificadas.add(new Estado.CitaModificada(m, u.usuario, id, ini.format(Estado.DN),
				fin == null ? null : fin.format(Estado.DN), p.get("razon")));
		return respuestaEstado(null);
	}

	private String baremos(int version) {
		boolean nuevo = version < estado.versionBaremos;
		StringBuilder g = new StringBuilder(), b = new StringBuilder();
		if (nuevo) {
			for (Map<String, String> x : estado.gremios) g.append(e("Gremio", h("ID", x.get("ID")), h("Nombre", x.get("Nombre"))));
			for (Map<String, String> x : estado.baremos) {
				StringBuilder s = new StringBuilder();
				x.forEach((k, v) -> s.append(h(k, v)));
				b.append(e("Baremo", s.toString()));
			}
		}
		return e("Gremios", g.toString()) + e("Baremos", b.toString()) + h("Version", estado.versionBaremos)
				+ h("Sincronizar", nuevo ? "true" : "false");
	}

	private String preguntas(int version) {
		StringBuilder cab = new StringBuilder(), nod = new StringBuilder(), gre = new StringBuilder();
		for (Estado.Cuestionario c : estado.cuestionarios) {
			if (c.version <= version) continue;
			cab.append(e("cabecera", h("id", c.id), h("ref_gremio", c.gremio), h("ref_tiposiniestro", c.tipoSiniestro), h("version", c.version)));
			for (Map<String, String> n : c.nodos) {
				// Los ocho primeros se leen por posición: id, texto, tipo, ref_padre, ref_raiz, orden, titulo, destino.
				nod.append(e("nodo", h("id", n.get("id")), h("texto", n.get("texto")), h("tipo", n.get("tipo")), h("ref_padre", n.get("ref_padre")),
						h("ref_raiz", c.id), h("orden", n.get("orden")), h("titulo", n.get("titulo")), h("destino", n.get("destino")),
						h("es_nodo_opcional", n.get("es_nodo_opcional")), h("id_nodo_selectivo", n.get("id_nodo_selectivo")),
						h("es_final_resolucion", n.get("es_final_resolucion")), h("es_nodo_sin_confirmar", n.get("es_nodo_sin_confirmar")),
						h("id_destino", n.get("id_destino"))));
			}
			for (int[] a : c.asignaciones)
				gre.append(e("gremio", h("ref_gremio", a[0]), h("ref_tipo_siniestro", a[1]), h("ref_pregunta", c.id)));
		}
		return e(IS2, e("cabeceras", cab.toString()), e("nodos", nod.toString()), e("gremios", gre.toString()));
	}

	private String nodosSelectivos(int version) {
		StringBuilder cab = new StringBuilder(), ops = new StringBuilder();
		for (Estado.NodoSelectivo n : estado.nodosSelectivos) {
			if (n.version() <= version) continue;
			cab.append(e("nodo_selectivo", h("id", n.id()), h("descripcion", n.descripcion()), h("version", n.version())));
			for (Estado.Opcion o : n.opciones())
				ops.append(e("opcion", h("id", o.id()), h("id_nodo_selectivo", n.id()), h("texto", o.texto())));
		}
		return e(IS2, e("cabeceras", cab.toString()), e("opciones", ops.toString()));
	}

	private String mensajes(Usuario u) {
		StringBuilder b = new StringBuilder();
		String lectura = "0";
		for (Estado.Mensaje x : estado.mensajes) {
			if (u == null || x.recibido || !u.usuario.equals(x.usuario)) continue;
			if (b.length() == 0) lectura = "L" + estado.siguienteLectura++;
			x.lectura = lectura;
			b.append(e("mensaje", h("idparte", x.idparte), h("texto", x.texto), h("direccion", x.direccion), h("num_expediente", x.numExpediente)));
		}
		return h("idlectura", lectura) + e("listado", b.toString());
	}

	// ---------------------------------------------------------------- Autoconfiguración

	private String autoconfiguracion(String m, Map<String, String> p) {
		Estado.Configuracion c = null;
		for (Estado.Configuracion x : estado.configuraciones)
			if (m.equals("GetConfiguracionServidor") ? x.usuario.equals(p.get("usuario")) : x.codigo.equals(p.get("codigo"))) c = x;
		String host = c == null || c.host == null || c.host.isEmpty() ? getHost() : c.host;
		switch (m) {
		case "GetConfiguracion":
			if (c == null) return "<paquete tipo=\"error\">" + e("error", h("mensaje", "El código de configuración no existe")) + "</paquete>";
			return "<paquete tipo=\"configuracion\">" + e("configuracion", h("usuario", c.usuario), h("password", c.password), h("host", host)) + "</paquete>";
		case "MarcarConfiguracionRecibida":
			if (c != null) c.recibida = true;
			return t(c != null ? "true" : "false");
		case "GetConfiguracionServidor": {
			// El error va dentro del paquete y también a su lado, donde lo lee la app.
			String error = e("error", h("mensaje", "No hay servidor configurado para el usuario"));
			if (c == null) return "<paquete tipo=\"error\">" + error + "</paquete>" + error;
			return "<paquete tipo=\"servidor\"><servidor activo=\"si\">" + h("nombre", host) + "</servidor></paquete>";
		}
		default:
			throw new FalloSoap(true, "Método desconocido: " + m);
		}
	}
}

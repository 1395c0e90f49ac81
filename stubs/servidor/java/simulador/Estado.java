// Estado en memoria del servidor simulado (ServidorSiniestros): lo que se carga del fichero de datos
// y todo lo que la app envía. Los campos son públicos para que las pruebas lo inspeccionen; quien lo
// lea mientras el servidor atiende debe sincronizar sobre este objeto (el servidor lo hace).
package simulador;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Estado {

	/** Fecha .NET (DN) tal como la lee la app: hora local. */
	public static final DateTimeFormatter DN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	// ---- Datos del servidor ----
	public String version = "105";
	public String tipoAplicacion = "pgasiniestros2";
	public String reparador = "";
	/** Paquete de instalación publicado, o null (entonces GET del .apk da 404). */
	public File paquete;
	public final List<Empresa> empresas = new ArrayList<>();
	public final List<Usuario> usuarios = new ArrayList<>();
	/** Partes por id, en el orden del fichero y luego de creación. */
	public final Map<Integer, Parte> partes = new LinkedHashMap<>();
	public int versionBaremos;
	/** Cada gremio y baremo con los nombres de elemento de la respuesta (ID, Nombre, Tipo, IDGremio, ref_*). */
	public final List<Map<String, String>> gremios = new ArrayList<>();
	public final List<Map<String, String>> baremos = new ArrayList<>();
	public final List<Cuestionario> cuestionarios = new ArrayList<>();
	public final List<NodoSelectivo> nodosSelectivos = new ArrayList<>();
	public final List<Mensaje> mensajes = new ArrayList<>();
	public final List<Alarma> alarmas = new ArrayList<>();
	/** Cambios de cita hechos en la oficina, pendientes de que el dispositivo los reciba. */
	public final List<CambioCita> cambiosDeEstado = new ArrayList<>();
	public final List<Configuracion> configuraciones = new ArrayList<>();
	/** Segundos que el reloj del servidor (GetAhora) va por delante del de la máquina. */
	public long adelantoReloj;
	/** Métodos que contestan con un fallo SOAP, como un servidor que los tiene caídos. */
	public final List<String> fallan = new ArrayList<>();

	// ---- Lo recibido de la app ----
	/** Nombre de cada método llamado, en orden. */
	public final List<String> llamadas = new ArrayList<>();
	public final List<LlamadaLicencia> llamadasLicencia = new ArrayList<>();
	public final List<Documento> documentos = new ArrayList<>();
	public final List<Accion> acciones = new ArrayList<>();
	public final List<Info> infos = new ArrayList<>();
	public final List<Posicion> posiciones = new ArrayList<>();
	public final List<Registro> logs = new ArrayList<>();
	/** Cambios de cita pedidos por la app (AndroidModificarFechaCita y ...VL). */
	public final List<CitaModificada> citasModificadas = new ArrayList<>();
	/** IdComunicado -> id del parte creado a partir de un parte hecho en el dispositivo. */
	public final Map<Integer, Integer> comunicados = new LinkedHashMap<>();
	public int siguienteIdParte = 1, siguienteIdComunicado = 1, siguienteLectura = 1;

	public static class Usuario {
		public String usuario, password, nombre, mail = "", jefe, horaInicioGeoloc, horaFinGeoloc;
		public int id, modoGeoloc;
		public List<Integer> parametros = new ArrayList<>();
		/** Ids de empresa del usuario; null = todas. */
		public List<Integer> empresas;
		/** La oficina pide liberar el parte en curso: se contesta "SI" una vez. */
		public boolean desbloquearParteEnCurso;
	}

	public static class Parte {
		public int id;
		/** Usuario titular (su nombre de acceso), o null si no está asignado. */
		public String usuario;
		/** Id del operario asociado (Usuario.id), o null. */
		public Integer operario;
		public boolean recibido, recibidoOperario, terminado, creadoEnDispositivo, solicitado;
		public String terminadoPor;
		public Integer idComunicado, duplicadoDe;
		/** Campos con los nombres de AndroidGetListaPartes: Cita, CitaFin (DN), Nombre, Via, IDGremio… */
		public Map<String, String> campos = new LinkedHashMap<>();
		/** Cada perjudicado: Nombre, Direccion, Comentarios, Telefono1..3. */
		public List<Map<String, String>> perjudicados = new ArrayList<>();
		public List<Imagen> imagenes = new ArrayList<>();
		/** Parámetros de AndroidEnviarParte: Resolucion, Tipores, Tipoin, Fechaini, Fechafin, motivo… */
		public Map<String, String> resolucion = new LinkedHashMap<>();
		/** Hijos del SerParte recibido (parte creado en el dispositivo), o null. */
		public Map<String, String> serParte;
	}

	public record Imagen(String comentario, byte[] datos) {}

	public record Empresa(int id, String nombre) {}

	public static class Cuestionario {
		public int id, gremio, tipoSiniestro, version;
		/** Cada nodo con los nombres de la respuesta: id, texto, tipo, ref_padre, orden, titulo… */
		public List<Map<String, String>> nodos = new ArrayList<>();
		/** Pares {ref_gremio, ref_tipo_siniestro} que llevan a este cuestionario. */
		public List<int[]> asignaciones = new ArrayList<>();
	}

	public record Opcion(int id, String texto) {}

	public record NodoSelectivo(int id, String descripcion, int version, List<Opcion> opciones) {}

	public static class Mensaje {
		public int idparte;
		public String usuario, texto, direccion, numExpediente, lectura;
		public boolean recibido;
	}

	public static class Alarma {
		public int idparte;
		public String usuario, mensaje, fecha, aviso, idLectura;
		public boolean recibida;
	}

	public static class CambioCita {
		public int idparte;
		public String inicio, fin;
		public boolean recibido;
	}

	public static class Configuracion {
		public String codigo, usuario, password, host;
		public boolean recibida;
	}

	/** tipo: "foto", "dibujo" o "firma"; metadatos: los demás parámetros (tipo_doc, comentario, dni…). */
	public record Documento(String metodo, String tipo, String usuario, int idparte, byte[] datos, Map<String, String> metadatos) {}

	public record Accion(String usuario, int idparte, int idtipo, Date fecha) {}

	public record Info(String usuario, int idparte, String mensaje, Date fecha) {}

	public record Posicion(String usuario, double x, double y, double alt, String fecha) {}

	public record Registro(String usuario, String titulo, String texto, int refParte, Date fecha) {}

	public record CitaModificada(String metodo, String usuario, int idparte, String inicio, String fin, String razon) {}

	public record LlamadaLicencia(String metodo, String usuario, String identificacion, Date fecha) {}

	// ---- Consultas ----

	public Usuario usuario(String usuario, String password) {
		for (Usuario u : usuarios)
			if (u.usuario.equals(usuario) && u.password.equals(password)) return u;
		return null;
	}

	public Usuario usuarioPorId(Integer id) {
		for (Usuario u : usuarios)
			if (id != null && u.id == id) return u;
		return null;
	}

	public Usuario usuarioPorNombre(String usuario) {
		for (Usuario u : usuarios)
			if (u.usuario.equals(usuario)) return u;
		return null;
	}

	/** El usuario es titular del parte o su operario asociado. */
	public boolean accede(Usuario u, Parte p) {
		return u != null && p != null && (u.usuario.equals(p.usuario) || (p.operario != null && p.operario == u.id));
	}

	public Parte nuevoParte(String usuario) {
		Parte p = new Parte();
		p.id = siguienteIdParte++;
		p.usuario = usuario;
		partes.put(p.id, p);
		return p;
	}

	// ---- Carga del fichero de datos (formato en stubs/servidor/README.md) ----

	/** carpetaBase: donde se buscan los ficheros que nombran los datos (imágenes, paquete). */
	public static Estado cargar(InputStream in, File carpetaBase) throws IOException {
		Element raiz;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			raiz = f.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Datos del servidor no válidos: " + e.getMessage(), e);
		}
		Estado e = new Estado();
		e.version = at(raiz, "version", e.version);
		e.tipoAplicacion = at(raiz, "tipo_aplicacion", e.tipoAplicacion);
		e.reparador = at(raiz, "reparador", "");
		if (!at(raiz, "paquete", "").isEmpty()) e.paquete = fichero(carpetaBase, at(raiz, "paquete", ""));
		for (Element x : hijos(raiz)) {
			switch (x.getTagName()) {
			case "empresa" -> e.empresas.add(new Empresa(entero(x, "id", 0), at(x, "nombre", "")));
			case "usuario" -> e.usuarios.add(cargarUsuario(x, e.usuarios.size() + 1));
			case "baremos" -> {
				e.versionBaremos = entero(x, "version", 1);
				for (Element b : hijos(x)) {
					Map<String, String> m = new LinkedHashMap<>();
					m.put("ID", at(b, "id", "0"));
					if (b.getTagName().equals("gremio")) {
						m.put("Nombre", at(b, "nombre", ""));
						e.gremios.add(m);
					} else {
						m.put("Tipo", at(b, "tipo", ""));
						m.put("Nombre", at(b, "nombre", ""));
						m.put("IDGremio", at(b, "gremio", "0"));
						for (String r : List.of("ref_companyia", "ref_subcompanyia", "ref_administrador", "ref_reparador"))
							m.put(r, at(b, r, "-1"));
						e.baremos.add(m);
					}
				}
			}
			case "parte" -> {
				Parte p = cargarParte(x, carpetaBase);
				e.partes.put(p.id, p);
				e.siguienteIdParte = Math.max(e.siguienteIdParte, p.id + 1);
			}
			case "mensaje" -> {
				Mensaje m = new Mensaje();
				m.idparte = entero(x, "parte", -1);
				Parte p = e.partes.get(m.idparte);
				m.usuario = at(x, "usuario", p == null ? null : p.usuario);
				m.texto = at(x, "texto", "");
				m.direccion = at(x, "direccion", p == null ? "" : p.campos.getOrDefault("Via", ""));
				m.numExpediente = at(x, "num_expediente", p == null ? "" : p.campos.getOrDefault("NumeroExpediente", ""));
				e.mensajes.add(m);
			}
			case "alarma" -> {
				Alarma a = new Alarma();
				a.idparte = entero(x, "parte", -1);
				Parte p = e.partes.get(a.idparte);
				a.usuario = at(x, "usuario", p == null ? null : p.usuario);
				a.mensaje = at(x, "mensaje", "");
				a.fecha = at(x, "fecha", "");
				a.aviso = at(x, "aviso", a.fecha);
				a.idLectura = "A" + (e.alarmas.size() + 1);
				e.alarmas.add(a);
			}
			case "cambio_cita" -> {
				CambioCita c = new CambioCita();
				c.idparte = entero(x, "parte", -1);
				c.inicio = at(x, "inicio", "");
				c.fin = at(x, "fin", "");
				e.cambiosDeEstado.add(c);
			}
			case "cuestionario" -> e.cuestionarios.add(cargarCuestionario(x));
			case "nodo_selectivo" -> {
				List<Opcion> ops = new ArrayList<>();
				for (Element o : hijos(x)) ops.add(new Opcion(entero(o, "id", 0), at(o, "texto", "")));
				e.nodosSelectivos.add(new NodoSelectivo(entero(x, "id", 0), at(x, "descripcion", ""), entero(x, "version", 1), ops));
			}
			case "configuracion" -> {
				Configuracion c = new Configuracion();
				c.codigo = at(x, "codigo", "");
				c.usuario = at(x, "usuario", "");
				c.password = at(x, "password", "");
				c.host = at(x, "host", null);
				e.configuraciones.add(c);
			}
			default -> throw new IOException("Elemento desconocido en los datos del servidor: " + x.getTagName());
			}
		}
		return e;
	}

	private static Usuario cargarUsuario(Element x, int posicion) {
		Usuario u = new Usuario();
		u.usuario = at(x, "usuario", "");
		u.password = at(x, "password", "");
		u.id = entero(x, "id", posicion);
		u.nombre = at(x, "nombre", u.usuario);
		u.mail = at(x, "mail", "");
		u.jefe = at(x, "jefe", null);
		u.modoGeoloc = entero(x, "modo_geoloc", 0);
		u.horaInicioGeoloc = at(x, "hora_inicio_geoloc", null);
		u.horaFinGeoloc = at(x, "hora_fin_geoloc", null);
		u.parametros = enteros(at(x, "parametros", ""));
		u.empresas = x.hasAttribute("empresas") ? enteros(at(x, "empresas", "")) : null;
		u.desbloquearParteEnCurso = verdad(at(x, "desbloquear", ""));
		return u;
	}

	private static Parte cargarParte(Element x, File carpetaBase) throws IOException {
		Parte p = new Parte();
		p.id = entero(x, "id", 0);
		p.usuario = at(x, "usuario", null);
		p.operario = x.hasAttribute("operario") ? entero(x, "operario", 0) : null;
		p.recibido = verdad(at(x, "recibido", ""));
		p.recibidoOperario = verdad(at(x, "recibido_operario", ""));
		p.terminado = verdad(at(x, "terminado", ""));
		List<String> control = List.of("id", "usuario", "operario", "recibido", "recibido_operario", "terminado");
		NamedNodeMap atrs = x.getAttributes();
		for (int i = 0; i < atrs.getLength(); i++)
			if (!control.contains(atrs.item(i).getNodeName()))
				p.campos.put(atrs.item(i).getNodeName(), atrs.item(i).getNodeValue());
		p.campos.putIfAbsent("Cita", LocalDateTime.now().withNano(0).format(DN));
		for (Element h : hijos(x)) {
			if (h.getTagName().equals("perjudicado")) {
				Map<String, String> m = new LinkedHashMap<>();
				for (String c : List.of("Nombre", "Direccion", "Comentarios", "Telefono1", "Telefono2", "Telefono3"))
					m.put(c, at(h, c, ""));
				p.perjudicados.add(m);
			} else if (h.getTagName().equals("imagen")) {
				String f = at(h, "fichero", "");
				byte[] datos = f.isEmpty() ? Base64.getMimeDecoder().decode(h.getTextContent().trim())
						: Files.readAllBytes(fichero(carpetaBase, f).toPath());
				p.imagenes.add(new Imagen(at(h, "comentario", ""), datos));
			} else {
				throw new IOException("Elemento desconocido en el parte " + p.id + ": " + h.getTagName());
			}
		}
		return p;
	}

	private static Cuestionario cargarCuestionario(Element x) {
		Cuestionario c = new Cuestionario();
		c.id = entero(x, "id", 0);
		c.gremio = entero(x, "gremio", 0);
		c.tipoSiniestro = entero(x, "tipo_siniestro", -1);
		c.version = entero(x, "version", 1);
		for (Element h : hijos(x)) {
			if (h.getTagName().equals("asignacion")) {
				c.asignaciones.add(new int[] { entero(h, "gremio", c.gremio), entero(h, "tipo_siniestro", -1) });
				continue;
			}
			Map<String, String> n = new LinkedHashMap<>();
			for (String[] campo : new String[][] { { "id", "0" }, { "texto", "" }, { "tipo", "0" }, { "ref_padre", "" },
					{ "orden", "1" }, { "titulo", "" }, { "destino", "" }, { "es_nodo_opcional", "0" },
					{ "id_nodo_selectivo", "0" }, { "es_final_resolucion", "0" }, { "es_nodo_sin_confirmar", "0" },
					{ "id_destino", "-1" } })
				n.put(campo[0], at(h, campo[0], campo[1]));
			c.nodos.add(n);
		}
		if (c.asignaciones.isEmpty()) c.asignaciones.add(new int[] { c.gremio, c.tipoSiniestro });
		return c;
	}

	// ---- Ayudas de lectura ----

	static List<Element> hijos(Element e) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element h) l.add(h);
		return l;
	}

	private static String at(Element e, String nombre, String porDefecto) {
		return e.hasAttribute(nombre) ? e.getAttribute(nombre) : porDefecto;
	}

	private static int entero(Element e, String nombre, int porDefecto) {
		return e.hasAttribute(nombre) ? Integer.parseInt(e.getAttribute(nombre).trim()) : porDefecto;
	}

	private static List<Integer> enteros(String s) {
		List<Integer> l = new ArrayList<>();
		for (String t : s.trim().split("[\\s,;]+"))
			if (!t.isEmpty()) l.add(Integer.valueOf(t));
		return l;
	}

	static boolean verdad(String s) {
		return Arrays.asList("si", "sí", "true", "1").contains(s == null ? "" : s.trim().toLowerCase());
	}

	private static File fichero(File base, String ruta) {
		File f = new File(ruta);
		return f.isAbsolute() || base == null ? f : new File(base, ruta);
	}
}

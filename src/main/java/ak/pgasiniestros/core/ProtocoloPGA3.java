/*
 * Plugs a further protocol variant into the Protocolo hierarchy for a ServicioWeb: the constructor
 * hands 2 and the service to the base class, sets NAMESPACE and the service URL from the inherited
 * host, and then throws, so code that builds it receives an Exception instead of an object. Every
 * override answers with a constant (null for objects and lists, false for boolean operations, 0
 * for numbers, nothing at all for enviaLog). None of them reads its arguments, shares state or
 * makes a request, so call order does not matter.
 */
package ak.pgasiniestros.core;

import ak.elemento.Element;
import ak.lista.SoapArray;
import ak.parametro.ColeccionDeParametros;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.xmlpull.v1.XmlPullParserException;

/****************************************************************************************************************************
 * Este protocolo todavia no está implementado: el constructor siempre lanza una excepción.
 ****************************************************************************************************************************/

class ProtocoloPGA3 extends Protocolo {
	private static final String metEnviar = "";
	private static final String metGetXML = "";
    /**
     * NAMESPACE and URL are assigned before the throw, so the base-class fields are filled in
     * during construction even though the caller never gets the instance; whoever calls this must
     * catch or declare Exception.
     */
    ProtocoloPGA3(ServicioWeb s) throws Exception{
    	super(2,s);
    	NAMESPACE = "";
		// The host part comes from getHost() in Protocolo, read once here, and only the fixed path
		// follows it.
		URL = "http://" + getHost() + "/ruta/a/servicio";
		throw new Exception("Protocolo no disponible");
	}
    
	/**
	 * Returns null, not an empty list, for any idComunicado, so a caller that loops over the
	 * images must check for null first.
	 */
	@Override
	public ArrayList<Imagen> getImagenAsociadaAParte(int idComunicado)
			throws IOException, XmlPullParserException {
		return null;
	}

	/**
	 * Both version numbers are ignored and no sync package is built.
	 */
	@Override
	public PaqueteSincronizacionBaremo getListadoBaremos(int VersionGeneradoresPreguntas,
			int VersionListadoPreguntas)throws IOException, XmlPullParserException {
		return null;
	}

	@Override
	public int GetVersionCode() throws Exception {
		return 0;
	}

	/**
	 * Reports false for every parte and leaves parteAEnviar untouched.
	 */
	@Override
	public boolean EnviarParte(Parte parteAEnviar) throws Exception{
		return false;
	}

	@Override
	public boolean EnviarImagen(Imagen aEnviar, int ref_parte, boolean forzar_atencion)throws IOException, XmlPullParserException {
		return false;
	}

	@Override
	public boolean ModificarFechaCita(int idComunicado, Date fecha, String tipo_comu) throws Exception {
		return false;
	}

	/**
	 * The IMEI is not read, and the answer is always 0.
	 */
	@Override
	public int ValidarLicencia(String IMEI)throws IOException, XmlPullParserException {
		return 0;
	}

	@Override
	public boolean ValidarUsuario()throws IOException, XmlPullParserException {
		return false;
	}

	@Override
	public Preguntas getListadoDePreguntas(int version)throws IOException, XmlPullParserException {
		return null;
	}

	@Override
	public ArrayList<Operario> getOperariosAsociados()throws IOException, XmlPullParserException {
		return null;
	}

	@Override
	public ArrayList<NodoSelectivo> getListadoDeNodosSelectivo(int version)throws IOException, XmlPullParserException {
		return null;
	}

	@Override
	public String getRutaPaqueteInstalacion() {
		return null;
	}

	@Override
	public boolean enviarAccion(int ref_parte, int ref_tipo_hito)throws IOException, XmlPullParserException {
		return false;
	}

	@Override
	public boolean MarcarParteComoRecibido(Parte par) throws IOException,
			XmlPullParserException {
		return false;
	} 
	
	/**
	 * The empty body drops the title and data without sending them.
	 */
	@Override
	public void enviaLog(int ref_parte,String titulo, String data)throws IOException, XmlPullParserException {
	}

	/**
	 * Returns null here, while the URL field set in the constructor keeps its value.
	 */
	@Override
	String GeneraURL() {
		return null;
	}

	/**
	 * The 0 returned here is the value TipoAplicacion.Ninguno starts with.
	 */
	@Override
	public int getTipoAplicacion() throws IOException, XmlPullParserException {
		return 0;
	}

	@Override
	public boolean Probar() throws IOException, XmlPullParserException {
		return false;
	}

	@Override
	public boolean ModificarFechaCitaIniFin(int idComunicado, Date fec_ini,
			Date fec_fin, String tipo_comu_enviar) throws Exception {
		return false;
	}

	@Override
	public int ComprobarParte(int idparte) throws IOException, XmlPullParserException {
		return 0;
	}

	@Override
	public Mensajes getMensajes() throws IOException,
			XmlPullParserException {
		return null;
	}

	@Override
	public boolean enviarInfo(int ref_tipo_info, int ref_parte, Object info) throws Exception {
		return false;
	}

	@Override
	public boolean marcarMensajesComoRecibido(String idMensaje)
			throws IOException, XmlPullParserException {
		return false;
	}

	@Override
	public boolean desbloquearPartesEnCurso() throws IOException,
			XmlPullParserException {
		return false;
	}

	@Override
	public boolean reasignarParteAOperario(int idOperario, int ref_parte)
			throws IOException, XmlPullParserException {
		return false;
	}

	@Override
	public boolean desasignarParteAOperario(int ref_parte) throws IOException,
			XmlPullParserException {
		return false;
	}

	/**
	 * Returns null instead of a date, so a caller comparing it with a local Date must check for
	 * null first.
	 */
	@Override
	public Date getAhora() throws IOException, XmlPullParserException, DateParseException {
		return null;
	}

	@Override
	public SolicitarParte solicitarNuevoParte() throws IOException,
			XmlPullParserException {
		return null;
	}

	@Override
	public String NombreProveedor() throws IOException, XmlPullParserException {
		return null;
	}

	@Override
	public int desvincularLicencia(String IMEI) throws IOException,
			XmlPullParserException {
		return 0;
	}

	/**
	 * Unlike most overrides it declares no checked exception, and it still returns null rather
	 * than an empty list.
	 */
	@Override
	public ArrayList<Parte> getPartesDisponibles() {
		return null;
	}

	@Override
	public ColeccionDeParametros ValidarUsuarioExtendido()
			throws IOException, XmlPullParserException {
		return null;
	}

	@Override
	public boolean enviarPosiciones(ArrayList<String> vector)
			throws IOException, XmlPullParserException {
		return false;
	}

	@Override
	public SoapArray<Alarma> getAlarmas() throws IOException, XmlPullParserException {
		return null;
	}

	@Override
	public boolean marcarAlarmasComoRecibido(String idMensaje)
			throws IOException, XmlPullParserException {
		return false;
	}

	@Override
	public Element getCambiosDeEstado() throws IOException,
			XmlPullParserException {
		return null;
	}

	@Override
	public boolean marcarCambioDeEstadoComoRecibido(int referencia_parte)
			throws IOException, XmlPullParserException {
		return false;
	}

	@Override
	public boolean duplicarParte(int referencia_parte, Date fecha, Date fecha_fin)
			throws IOException, XmlPullParserException {
		return false;
	}
	
	@Override
	public String GetMailEnvio() throws Exception{
		return null;
	}

	@Override
	public ArrayList<Empresa> getListadoDeEmpresas() throws IOException, XmlPullParserException {
		return null;
	}

	@Override
	public Element getComprobarSiParteCreado(int idcomunicado)
			throws IOException, XmlPullParserException {
		return null;
	}
	
}

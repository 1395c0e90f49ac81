/*
 * Abstract base for SOAP clients of a remote service. It copies host, user, password, user name,
 * id and version from a `ServicioWeb` and rejects the setup at construction if they are unusable.
 * Subclasses give the endpoint URL through `GeneraURL` and implement every remote operation. Most
 * of them build on the shared `soap` helpers, which assemble a request from a list of `Parametro`,
 * register type mappings for `Base` objects and send it over `HttpTransportSE`. The timeout and
 * the once-only keep-alive check are static, so they are shared by every instance.
 */
package ak.pgasiniestros.core;

import ak.general.Cadenas;
import ak.lista.SoapArray;
import ak.parametro.ColeccionDeParametros;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.impl.cookie.DateParseException;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

abstract class Protocolo {
	/**
	 * These fields are copied once from the `ServicioWeb`. Later changes go through the setters,
	 * and only `setHost` also rebuilds `URL`.
	 */
	private String _pass, _usu, _host, _nomusu;
	private int _tipo;
	private int _id_servicio;
	private int _version_servicio;
	private static final Boolean HTTP_DEBUG_MODE = false;
	
	private static final String TAG = "Protocolo";

	/**
	 * This is in milliseconds and static. Calling `setTimeOut` on any instance changes the timeout
	 * for every later call from every instance; for example, `setTimeOut(30)` gives 30000.
	 */
	private static int TIME_OUT = 20000;

	/**
	 * This static flag makes the keep-alive check run only once per process. It is set only after
	 * a constructor passes validation.
	 */
	private static boolean comprobada_persistencia = false;

	/**
	 * `ValidarDatosAcceso` accepts only `TIPO_INTERFAZSINIESTROS` and `TIPO_PGA3`. `TIPO_NINGUNO`
	 * or any other value makes the constructor throw.
	 */
	protected static final int TIPO_NINGUNO = 0;
	protected static final int TIPO_INTERFAZSINIESTROS = 1;
	protected static final int TIPO_PGA3 = 2;


	public static final int ESTADO_PARTE_PENDIENTE = 0;
	public static final int ESTADO_PARTE_TITULAR = 1;
	public static final int ESTADO_PARTE_ASOCIADO = 2;
	public static final int ESTADO_PARTE_NO_ASIGNADO = 3;
	public static final int ESTADO_PARTE_NO_EXISTE = 4;
	public static final int ESTADO_PARTE_PENDIENTE_VALIDAR_FINALIZADO = 5;

	public final static int TIPOINF_TEXTO = 0;
	public final static int TIPOINF_IMAGEN = 1;
	
	static final String PARAM_HORAINIGEOLOC="PARAM_HORAINIGEOLOC";
	static final String PARAM_HORAFINGEOLOC="PARAM_HORAFINGEOLOC";
	static final String PARAM_MODOGEOLOC="PARAM_MODOGEOLOC";
	static final String PARAM_LISTAEMPRESAS="PARAM_LISTAEMPRESAS";

	/**
	 * Both start empty. `setHost` refills `URL` from `GeneraURL`, but the constructor does not, so
	 * `URL` stays empty until `setHost` runs or a subclass assigns it. `NAMESPACE` is prefixed to
	 * each method name to form the SOAP action.
	 */
	protected String URL="";
	protected String NAMESPACE="";

	/**
	 * Validation runs before the keep-alive check, so a rejected configuration throws and leaves
	 * the static flag unset.
	 */
	Protocolo(int t, ServicioWeb s) throws Exception{
		_tipo 			 = t;
		_pass 			 = s.getPassword();
		_usu  			 = s.getUser();
		_host 			 = s.getHost();
		_id_servicio 	 = s.getID();
		_nomusu 		 = s.getNombreUsuario();
		_version_servicio = s.getVersionServicio();

		ValidarDatosAcceso();

		if(!comprobada_persistencia){
			disableConnectionReuseIfNecessary();
			comprobada_persistencia = true;
		}
	}

	abstract String GeneraURL();

	void setUsuario(String usu){_usu = usu;}
	void setPassword(String pass){_pass = pass;}
	/**
	 * `URL` is derived from the host, so it is regenerated here to keep the two consistent.
	 */
	void setHost(String host) {_host=host;URL=GeneraURL();}
	void setNombreUsuario(String nomusu){_nomusu = nomusu;}

	String getNombreUsuario(){return _nomusu;}
	String getHost(){return _host;}
	String getUsuario(){return _usu;}
	String getPassword(){return _pass;}
	int    getTipoProtocolo(){return _tipo;}
	int    getIDServicio(){return _id_servicio;}
	void   setIDServicio(int id){_id_servicio = id;}
	String getURL(){return URL;}
	String getNAMESPACE(){return NAMESPACE;}

	protected int getVersionServicio(){return _version_servicio;}
	void setVersionServicio(int version){_version_servicio=version;}

	/**
	 * The hash combines host, user name, password, type and user, which are the same fields
	 * `equals` compares. The service id and version are left out, so two instances differing only
	 * in those have equal hashes and compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_host == null) ? 0 : _host.hashCode());
		result = prime * result
				+ ((_nomusu == null) ? 0 : _nomusu.hashCode());
		result = prime * result + ((_pass == null) ? 0 : _pass.hashCode());
		result = prime * result + _tipo;
		result = prime * result + ((_usu == null) ? 0 : _usu.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This requires the exact same runtime class, so two different subclasses with identical
		// credentials are never equal.
		if (getClass() != obj.getClass())
			return false;
		Protocolo other = (Protocolo) obj;
		if (_host == null) {
			if (other._host != null)
				return false;
		} else if (!_host.equals(other._host))
			return false;
		if (_nomusu == null) {
			if (other._nomusu != null)
				return false;
		} else if (!_nomusu.equals(other._nomusu))
			return false;
		if (_pass == null) {
			if (other._pass != null)
				return false;
		} else if (!_pass.equals(other._pass))
			return false;
		if (_tipo != other._tipo)
			return false;
		if (_usu == null) {
			if (other._usu != null)
				return false;
		} else if (!_usu.equals(other._usu))
			return false;
		return true;
	}



	private void disableConnectionReuseIfNecessary(){
		// `Build.VERSION.SDK` is parsed from a string. At API level 8 (`FROYO`) or lower, HTTP
		// keep-alive is turned off for the whole process through a system property.
		if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
			Log.v(TAG, "Se desactiva la persistencia de las conexiones HTTP");
		}
	}

	protected void setTimeOut(int segundos){TIME_OUT = segundos * 1000;}

	/**
	 * Checks run in a fixed order: type, then host, then user, then password. Only the first
	 * failure is reported, and null or empty values are both rejected.
	 */
	private void ValidarDatosAcceso() throws Exception{
		if(_tipo != TIPO_INTERFAZSINIESTROS && _tipo!=TIPO_PGA3){
			throw new Exception("El protocolo indicado no es correcto");
		}else{
			if(Cadenas.EsNullOVacia(_host)){
				throw new Exception("No se indicado un servidor");
			}else{
				if(Cadenas.EsNullOVacia(_usu)){
					throw new Exception("No se indicado un usuario");
				}else{
					if(Cadenas.EsNullOVacia(_pass)){
						throw new Exception("No se indicado un password");
					}
				}
			}
		}
	}

	/**
	 * Builds the SOAP action by direct concatenation. For example, `NAMESPACE` "N/" and method
	 * "Probar" give "N/Probar", so `NAMESPACE` must carry any separator it needs.
	 */
	protected String GeneraAccionSoap(String MethodName){
		return NAMESPACE + MethodName;
	}

	/**
	 * These instance overloads always use a .NET-style envelope, SOAP 1.2, and the instance's
	 * current `NAMESPACE` and `URL`. They differ only in whether parameters and headers are
	 * passed.
	 */
	protected SoapObject soap(String MethodName) throws IOException, XmlPullParserException{
		boolean puntonet = true;
		int ver = SoapEnvelope.VER12;
		return soap(MethodName, GeneraAccionSoap(MethodName), NAMESPACE, URL, null, puntonet, ver,null); 
	}

	protected SoapObject soap(String MethodName, ArrayList<Parametro> lp) throws IOException, XmlPullParserException{
		boolean puntonet = true;
		int ver = SoapEnvelope.VER12;
		return soap(MethodName, GeneraAccionSoap(MethodName), NAMESPACE, URL, lp, puntonet, ver,null); 
	}
	
	
	protected SoapObject soap(String MethodName, ArrayList<Parametro> lp,Element h[]) throws IOException, XmlPullParserException{
		boolean puntonet = true;
		int ver = SoapEnvelope.VER12;
		return soap(MethodName, GeneraAccionSoap(MethodName), NAMESPACE, URL, lp, puntonet, ver,h); 
	}

	/**
	 * This static overload is the same call with no outgoing header elements.
	 */
	protected static SoapObject soap(String METHOD_NAME, String SOAP_ACTION, String NAMESPACE, String URL, ArrayList<Parametro> lp, boolean es_dotnet, int versoap) throws IOException, XmlPullParserException{
			return soap(METHOD_NAME, SOAP_ACTION, NAMESPACE, URL, lp, es_dotnet, versoap, null);
	}
	
	protected static SoapObject soap(String METHOD_NAME, String SOAP_ACTION, String NAMESPACE, String URL, ArrayList<Parametro> lp, boolean es_dotnet, int versoap,Element[] h) throws IOException, XmlPullParserException{
		try{       
			ArrayList<HeaderProperty> headerPropertyArrayList=new ArrayList<HeaderProperty>();
			// Every request asks the server to close the connection after the response.
			headerPropertyArrayList.add(new HeaderProperty("Connection","close"));
	
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(versoap);
			envelope.dotNet = es_dotnet;
			envelope.encodingStyle="http://www.w3.org/2001/XMLSchema";
	
	
			envelope.setOutputSoapObject(request);
			
			// Outgoing header elements are set only when given, so a null array leaves the
			// envelope without custom headers.
			if(h!=null){envelope.headerOut = h;}
			
			// A null or empty list sends a request with no properties.
			if (lp != null && !lp.isEmpty()) { 
				for(Parametro parametro:lp){
					// A parameter without an object is added by name with its plain value through
					// `addPropertyIfValue`. One with an object is added as a typed property using
					// the object's runtime class.
					if( parametro.getObjeto() == null){
						request.addPropertyIfValue(parametro.getNombre(), parametro.getParametro());
					}else{
						PropertyInfo pi = new PropertyInfo();
						pi.setName(parametro.getNombre());
						pi.setValue(parametro.getObjeto());
						pi.setType(parametro.getObjeto().getClass());
						request.addProperty(pi);						
						Base b = null;
						Object o = parametro.getObjeto();
						// Only objects that are `Base` instances get a namespace mapping under
						// their serialized name, which lets the envelope handle that class. Other
						// objects are added without a mapping.
						if(o instanceof Base){
							b = (Base) o;
						}		
						if(b!=null){
							envelope.addMapping(NAMESPACE, b.getNombreSerializado(), parametro.getObjeto().getClass());
						}
					}

				}
			}     

			// `TIME_OUT` is read at call time, so the latest `setTimeOut` from any instance
			// applies.
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,TIME_OUT);
			androidHttpTransport.debug = HTTP_DEBUG_MODE;
			androidHttpTransport.call(SOAP_ACTION, envelope,headerPropertyArrayList);
			// The body is cast straight to `SoapObject` and returned to the caller.
			SoapObject result = (SoapObject) envelope.bodyIn;
			return result;
		} catch (XmlPullParserException e) {
			Log.e(TAG,"Llamada FALLADA a m\u00e9todo="+METHOD_NAME+" error="+e.getMessage());
			throw e; 
		}catch(IOException e){
			Log.e(TAG,"Llamada FALLADA a m\u00e9todo="+METHOD_NAME+" error="+e.getMessage());
			throw e;
		}
	}

	/**
	 * Each remote operation is left to the concrete protocol. Callers depend only on these
	 * signatures and the checked exceptions they declare.
	 */
	public abstract ArrayList<Parte> getPartesDisponibles() throws IOException, XmlPullParserException, NumberFormatException, DateParseException;
	public abstract Mensajes getMensajes() throws IOException, XmlPullParserException;
	public abstract boolean marcarMensajesComoRecibido(String ids) throws IOException, XmlPullParserException;

	public abstract boolean desasignarParteAOperario(int id_parte) throws IOException, XmlPullParserException;
	public abstract boolean reasignarParteAOperario(int id_parte, int id_operario_asociado) throws IOException, XmlPullParserException;
	public abstract boolean desbloquearPartesEnCurso() throws IOException, XmlPullParserException;

	public abstract boolean enviarAccion(int id_parte, int id_accion) throws IOException, XmlPullParserException;

	public abstract boolean EnviarParte(Parte p) throws Exception;
	public abstract ak.elemento.Element getComprobarSiParteCreado(int idParte) throws IOException, XmlPullParserException;
	public abstract int ComprobarParte(int idParte) throws IOException, XmlPullParserException;

	public abstract boolean MarcarParteComoRecibido(Parte p) throws IOException, XmlPullParserException;
	public abstract boolean ModificarFechaCita(int idParte, java.util.Date dHoraCita, String observaciones) throws Exception;
	public abstract boolean ModificarFechaCitaIniFin(int idParte, java.util.Date dHoraIni, java.util.Date dHoraFin, String observaciones) throws Exception;

	public abstract java.util.Date getAhora() throws IOException, XmlPullParserException, DateParseException;
	public abstract boolean duplicarParte(int idParte, java.util.Date dHoraIni, java.util.Date dHoraFin) throws IOException, XmlPullParserException;

	public abstract boolean enviarInfo(int id_parte, int tipoinf, Object item) throws Exception;
	public abstract boolean EnviarImagen(Imagen imagen, int idParte, boolean miniatura) throws Exception;

	public abstract ColeccionDeParametros ValidarUsuarioExtendido() throws IOException, XmlPullParserException;

	public abstract int getTipoAplicacion() throws IOException, XmlPullParserException;

	public abstract boolean ValidarUsuario() throws IOException, XmlPullParserException;

	public abstract PaqueteSincronizacionBaremo getListadoBaremos(int id_empresa, int num_version) throws IOException, XmlPullParserException;
	public abstract ArrayList<NodoSelectivo> getListadoDeNodosSelectivo(int id_nodo_selectos_padre) throws IOException, XmlPullParserException;

	public abstract SolicitarParte solicitarNuevoParte() throws IOException, XmlPullParserException;

	public abstract boolean Probar() throws IOException, XmlPullParserException;

	public abstract String GetMailEnvio() throws Exception;

	public abstract int ValidarLicencia(String licencia) throws IOException, XmlPullParserException;

	public abstract int desvincularLicencia(String licencia) throws IOException, XmlPullParserException;

	public abstract void enviaLog(int id_parte, String txt, String mac) throws IOException, XmlPullParserException;

	public abstract String NombreProveedor() throws IOException, XmlPullParserException;

	public abstract Preguntas getListadoDePreguntas(int id_parte) throws IOException, XmlPullParserException;

	/**
	 * Positions are passed as a list of strings, whose format is up to the implementing protocol.
	 */
	public abstract boolean enviarPosiciones(ArrayList<String> posiciones) throws IOException, XmlPullParserException;
	
	public abstract ak.elemento.Element getCambiosDeEstado() throws IOException, XmlPullParserException;
	
	public abstract boolean marcarCambioDeEstadoComoRecibido(int id_operario) throws IOException, XmlPullParserException;

	public abstract ArrayList<Operario> getOperariosAsociados() throws IOException, XmlPullParserException;

	public abstract ArrayList<Empresa> getListadoDeEmpresas() throws IOException, XmlPullParserException;

	public abstract SoapArray<Alarma> getAlarmas() throws IOException, XmlPullParserException;
	
	public abstract boolean marcarAlarmasComoRecibido(String ids) throws IOException, XmlPullParserException;

	/**
	 * This is the only operation here declared without checked exceptions.
	 */
	public abstract String getRutaPaqueteInstalacion();

	public abstract int GetVersionCode() throws Exception;

	public abstract ArrayList<Imagen> getImagenAsociadaAParte(int id_parte) throws java.io.IOException, XmlPullParserException;
}

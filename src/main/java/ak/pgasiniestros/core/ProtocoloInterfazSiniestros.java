/*
 * Implements the client side of a SOAP web service that handles insurance claim work orders. Each
 * public method builds a list of Parametro pairs, most of them starting with the stored user name
 * and password, and sends it through the inherited soap call to the namespace and URL set in the
 * constructor. It then walks the returned SoapObject tree by property name or position and turns
 * it into app objects, a boolean or an integer status code. Several methods first ask the server
 * for its version code and only send or read the fields that version supports. Some fall back from
 * a newer web method to an older one when the first call throws. Text values pass through
 * FiltraContenidoTag so that the "anyType{}" marker ksoap2 gives for empty elements becomes an
 * empty string.
 */
package ak.pgasiniestros.core;

import ak.elemento.Element;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.lista.SoapArray;
import ak.parametro.ColeccionDeParametros;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Protocol variant registered with the identifier 1 in Protocolo. It holds no instance state of
 * its own beyond what the constructor sets in the superclass fields NAMESPACE and URL.
 */
class ProtocoloInterfazSiniestros extends Protocolo
{
	
	
	/**
	 * Value sent as tipo_firma by EnviarFirma when the image's firma origin is 0.
	 */
	private final static String tipoFirmaAsegurado = "firma";
	/**
	 * Value sent as tipo_firma by EnviarFirma for any firma origin other than 0.
	 */
	private final static String tipoFirmaRepresentante = "firma_representante";

	
	/**
	 * Web method names passed to soap. Each one must match the server operation exactly, and the
	 * Result element names read in the methods below are built from these names plus "Result".
	 */
	private final static String metRecibirPartes = "AndroidGetListaPartes";
	private final static String metMarcarParteComoRecibido = "AndroidMarcarParteComoRecibido";
	private final static String metMarcarParteAsignadoComoRecibido = "AndroidMarcarParteAsignadoComoRecibido";
	/**
	 * Newer licence check that also takes usuario and password. ValidarLicencia tries it first and
	 * falls back to metValidarLicencia when the call throws.
	 */
	private final static String metValidarLicencia2 = "AndroidValidarLicenciaUsuario";
	private final static String metValidarLicencia = "AndroidValidarLicencia";
	private final static String metEnviarParte = "AndroidEnviarParte";
	private final static String metHelloWorld = "HelloWorld";
	private final static String metGetTipoAplicacion = "AndroidGetTipoAplicacion";
	private final static String metComprobarLogin = "AndroidGetDatosUsuario";
	private final static String metGetNombreProveedor = "AndroidGetNombreReparador";
	private final static String metGetParametros = "AndroidGetParametros";
	private final static String metGetMail = "AndroidGetMailEnvio";
	private final static String metGetVersionCode = "AndroidGetCodeVersion"; 
	private final static String metModificarFechaCitaVL = "AndroidModificarFechaCitaVL"; 
	/**
	 * Older state check, used by ComprobarParte only when the call to metCompruebaParte2 throws.
	 */
	private final static String metCompruebaParte = "AndroidCompruebaParte";
	private final static String metCompruebaParte2 = "AndroidCompruebaParte2";
	private final static String metModificarFechaCita = "AndroidModificarFechaCita";
	/**
	 * Three photo upload operations. EnviarFotografia tries them in the order VL3, VL2 and then
	 * VL, moving on when a call throws.
	 */
	private final static String metEnviarFotografiaDocumento = "AndroidEnviarFotografiaVL3";
	private final static String metEnviarFotografiaDocumento2 = "AndroidEnviarFotografiaVL2";
	private final static String metEnviarFotografiaDocumento1 = "AndroidEnviarFotografiaVL";
	private final static String metEnviarFotografia = "AndroidEnviarFotografia2";
	private final static String metEnviarFirma = "AndroidEnviarFirma";
	private final static String metEnviarDibujo = "AndroidEnviarDibujo";
	private final static String metGetImagenAsociadaAParte = "AndroidGetImagenAsociadaAParte";
	private final static String metGetMensajes = "AndroidGetMensajes";
	private final static String metMarcaMensajesComoRecibido = "AndroidMarcaMensajesComoRecibido";
	private final static String metEnviarInfo = "AndroidEnviarInfo";
	private final static String metDesbloquearPartesEnCurso = "AndroidDesbloquearPartesEnCurso";
	private final static String metGetOperariosAsociados = "AndroidGetOperariosAsociados";
	private final static String metReasignarOperarioAsociado = "AndroidReasignarOperario";
	private final static String metDesasignarOperarioAsociado = "AndroidDesasignarOperario";
	private final static String metSolicitarNuevoParte = "AndroidSolicitarNuevoParte";
	private final static String metDesvincularLicencia = "AndroidDesvincularLicencia";
	private final static String metEnviarPosiciones = "AndroidEnviarPosiciones";
	private final static String metGetAlarmas = "AndroidGetAlarmas";
	/**
	 * getCambiosDeEstado reads state changes from this operation, even though its server name says
	 * Enviar.
	 */
	private final static String metGetCambiosDeEstado = "AndroidEnviarCambiosDeEstado";
	private final static String metMarcaCambioDeEstadoComoRecibido = "AndroidMarcarCambioDeEstadoComoRecibido";
	private final static String metMarcaAlarmasComoRecibido = "AndroidMarcaAlarmaComoRecibido";
	private final static String metGuardarHoraDeInicioDeParte = "GuardarHoraDeInicioDeParte";
	private final static String metDuplicarParte = "AndroidDuplicarParte";
	private final static String metEnviarLog = "AndroidEnviarLog";
	private final static String metEnviarHito = "AndroidEnviarAccion";
	private final static String metGetListaNodoSelectivo = "AndroidGetListaNodoSelectivo";
	private final static String metGetListaPreguntas = "AndroidGetListaPreguntas";
	private final static String metGetListaBaremos = "AndroidGetListaBaremos";
	private final static String metGetListadoEmpresas = "AndroidGetListaEmpresas";
	private final static String metGetAhora= "GetAhora";
	private final static String metGetDatosVersion= "GetDatosVersion";
	private final static String metComprobarSiParteCreado="AndroidComprobarSiParteCreado";
	
	/**
	 * The URL is computed once here from the host that getHost returns at construction time. It is
	 * not recomputed when other calls are made.
	 */
	ProtocoloInterfazSiniestros(ServicioWeb servicio) throws Exception
	{
		super(1, servicio);
		NAMESPACE = "http://tempuri.org/";
		URL = GeneraURL();
	}

	@Override
	public String getRutaPaqueteInstalacion()
	{
		// Uses the same host and interfazsiniestros2 folder as GeneraURL, so the install package
		// is fetched from the same server as the SOAP endpoint.
		return "http://" + getHost() + "/interfazsiniestros2/AndroidPGASiniestros.apk";
	}

	@Override
	public int getTipoAplicacion() throws IOException, XmlPullParserException
	{
		// Only the exact strings "pgasiniestros2" and "pgasoftware3" are recognised. An empty
		// response or any other value gives TipoAplicacion.Ninguno.
		SoapObject peticion = soap(metGetTipoAplicacion,null);
		if (peticion.getPropertyCount() > 0)
		{
			String tipo = peticion.getPropertyAsString(0);
			if (tipo.equals("pgasiniestros2"))
				return TipoAplicacion.PGASiniestros;
			if (tipo.equals("pgasoftware3"))
				return TipoAplicacion.PGASoftware;
		}
		return TipoAplicacion.Ninguno;
	}

	@Override
	public boolean Probar() throws IOException, XmlPullParserException
	{
		// Connectivity probe. It returns true only when the first returned property is exactly
		// "Hello World", so a reply in any other case or with extra spaces counts as a failure.
		SoapObject peticion = soap(metHelloWorld,null,null);
		return (peticion.getPropertyCount() > 0) && peticion.getPropertyAsString(0).equals("Hello World"); 
	}

	@Override
	public boolean ValidarUsuario() throws IOException, XmlPullParserException
	{
		// A non-null result means the login call returned at least one property. As a side effect,
		// ValidarUsuarioExtendido stores the user's display name.
		return this.ValidarUsuarioExtendido()!=null;
	}
	
	
	@Override
	public ArrayList<Empresa> getListadoDeEmpresas() throws IOException, XmlPullParserException
	{
		// The response is read as AndroidGetListaEmpresasResult, then interfazsiniestros2, then
		// listaempresas. Each child must have a numeric id, because Integer.valueOf throws
		// NumberFormatException and that aborts the whole list.
		ArrayList<Parametro> lp = new ArrayList<Parametro>();
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		
		SoapObject peticion = (SoapObject)soap(this.metGetListadoEmpresas,lp,null).getProperty("AndroidGetListaEmpresasResult");
		
		SoapObject xml  = (SoapObject)peticion.getProperty("interfazsiniestros2");
		
		SoapObject paquete = (SoapObject)xml.getProperty("listaempresas");

		// A null listaempresas node makes the method return null, not an empty list, so callers
		// have to check for null.
		if(paquete!=null)
		{
			ArrayList<Empresa> resultado = new ArrayList<Empresa>(paquete.getPropertyCount());
			for(int i=0;i<paquete.getPropertyCount();i++)
			{
				SoapObject empresa = (SoapObject)paquete.getProperty(i);
				
			    Empresa emp = new Empresa(Integer.valueOf(empresa.getPropertyAsString("id")),empresa.getPropertyAsString("nombre"),this.getIDServicio());
			    
			    resultado.add(emp);
			}
			
			return resultado;
		}
		return null;
	}
	
	@Override
	public ColeccionDeParametros ValidarUsuarioExtendido() throws IOException, XmlPullParserException
			{
		ArrayList<Parametro> lp = new ArrayList<Parametro>();
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		
		// When the response has no properties, col stays null. ValidarUsuario relies on that null
		// to report a failed login.
		SoapObject peticion = soap(metComprobarLogin,lp,null);
		
		ColeccionDeParametros col = null;
		
		if ( peticion.getPropertyCount() > 0) 
		{
			SoapObject xml = (SoapObject)peticion.getProperty(0);
			// The display name stored here is what EnviarFotografia later puts into each photo's
			// "Enviado por" comment.
			setNombreUsuario(xml.getPropertyAsString("Nombre"));
			col = new ColeccionDeParametros();
			// A missing, non-numeric or out-of-range geolocation mode falls back to 0. For
			// example, "5" is parsed and then reset to 0, and "abc" makes the parse throw, so 0
			// stays.
			int modo_geoloc=0;
			try
			{
				String modo_geoloc_str =  xml.getPropertyAsString("ModoFuncionamientoGeoLoc");
				modo_geoloc = Integer.valueOf(modo_geoloc_str);
				// Solo se admiten los modos 0, 1 y 2
				if (modo_geoloc != 0 && modo_geoloc != 2 && modo_geoloc != 1) {
					modo_geoloc = 0;
				}
			}
			catch(Exception e)
			{
			}
			
			// The start and end hours are kept as raw strings. Each one stays null when its
			// property is missing, because the exception is swallowed.
			String desde_geoloc_str=null;
			try
			{
				desde_geoloc_str=xml.getPropertyAsString("HoraInicioGeoLoc");
			}
			catch(Exception e)
			{
				
			}
			
			String hasta_geoloc_str=null;
			try
			{
				hasta_geoloc_str=xml.getPropertyAsString("HoraFinGeoLoc");
			}
			catch(Exception e)
			{
				
			}
			
			// These keys are how callers find the values in the collection. All three are always
			// set, even when their values are the defaults.
			col.setParametro(new ak.parametro.Parametro("PARAM_MODOGEOLOC",modo_geoloc));
			col.setParametro(new ak.parametro.Parametro("PARAM_HORAINIGEOLOC",desde_geoloc_str));
			col.setParametro(new ak.parametro.Parametro("PARAM_HORAFINGEOLOC",hasta_geoloc_str));
			
			// PARAM_LISTAEMPRESAS is only added when the response carries a ListaEmpresas node.
			// Callers must therefore allow for the key being absent.
			SoapObject lista_empresas = (SoapObject)xml.getProperty("ListaEmpresas");
			if(lista_empresas!=null)
			{
				ArrayList<Empresa>lempresas = new ArrayList<Empresa>(lista_empresas.getPropertyCount());
				for(int i=0;i<lista_empresas.getPropertyCount();i++)
				{
					SoapObject aux =(SoapObject)lista_empresas.getProperty(i);
					Empresa emp = new Empresa(Integer.valueOf(aux.getPropertyAsString("id")),aux.getPropertyAsString("nombre"),this.getIDServicio());
					lempresas.add(emp);
				}
				col.setParametro(new ak.parametro.Parametro("PARAM_LISTAEMPRESAS",lempresas));
			}
		}
			return col;
	}

	/**
	 * Removes every occurrence of the literal "anyType{}" anywhere in the string. For example,
	 * "anyType{}" becomes "" and "Calle anyType{}" becomes "Calle ". A null argument throws
	 * NullPointerException.
	 */
	static String FiltraContenidoTag(String tag)
	{
		return tag.replaceAll("anyType\\{\\}", "");
	}


	@Override
	public String GetMailEnvio() throws Exception 
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>();
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		
		SoapObject peticion = soap(metGetMail,lp,null);
		
		if (peticion.getPropertyCount() > 0) 
		{
			// matches checks the whole string against nullEnServicio, so only a value that is
			// exactly "anyType{}" becomes the empty string.
			String mail = peticion.getPropertyAsString(0);
			if(mail.matches(nullEnServicio))
				mail = "";
			return mail;
		}
		else
			throw new Exception("No se ha podido obtener la direccion de envio de mails");
	}

	@Override
	public int GetVersionCode() throws Exception 
	{
		// The server's version code gates optional fields in EnviarFirma (89 and up), EnviarParte
		// (99 and 103) and getListadoDePreguntas (82 and 83). A non-numeric value throws
		// NumberFormatException.
		SoapObject peticion = soap(metGetVersionCode,null,null);
		
		if (peticion.getPropertyCount() > 0) 
		{
			String num = peticion.getPropertyAsString(0);
			return Integer.valueOf(num);
		}
		else
			throw new Exception("No se ha podido obtener la versión de DB del servidor");
	}
	
	@Override
	public String NombreProveedor() throws IOException, XmlPullParserException
	{
		SoapObject peticion = soap(metGetNombreProveedor,null,null);
		
		// Returns an empty string, not null, when the server sends nothing.
		return (peticion.getPropertyCount() > 0)?peticion.getPropertyAsString(0):"";
	}
	
	/**
	 * Returns the enabled parameter numbers as integers read from the first child of the response.
	 * An empty response gives null, and any non-numeric entry throws NumberFormatException.
	 */
	public ArrayList <Integer> getListaParametro() throws IOException, XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>();
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		
		SoapObject xml = soap(metGetParametros,lp);
		
		if(xml.getPropertyCount() > 0)
		{
			SoapObject listado = (SoapObject) xml.getProperty(0);
			
			ArrayList <Integer> list = new ArrayList<Integer>();
			
			// The loop body is the single add statement that follows the blank line.
			for(int i = 0 ; i < listado.getPropertyCount() ; i++ )
				
				list.add(Integer.valueOf(listado.getPropertyAsString(i)));
			
			return list;
		}
		else
			return null;
	}

	@Override
	String GeneraURL()
	{
		// The SOAP endpoint is the servicio.asmx page under the interfazsiniestros2 folder on the
		// configured host.
		return "http://" + getHost() + "/interfazsiniestros2/servicio.asmx";
	}
	
	
	/**
	 * This is a regular expression, so it escapes the braces. It is used with String.matches and
	 * so must match the whole value.
	 */
	private final static String nullEnServicio = "anyType\\{\\}";
	
	
	@Override
	public ArrayList<Parte> getPartesDisponibles() throws IOException, XmlPullParserException, NumberFormatException, DateParseException
	{
		int version = 0;
		try
		{
			// When the service version cannot be read, version stays 0. That turns off the Email
			// and DNI fields and forces tipo 0 for every parte.
			version = getVersionServicio();
		}
		catch(Exception e)
		{
			
		}
		
		ArrayList<Parametro> p = new ArrayList<Parametro>() ;
		p.add(new Parametro("usuario", getUsuario()));
		p.add(new Parametro("password", getPassword()));
		SoapObject peticion = soap(metRecibirPartes, p);
		ArrayList<Parte> lista ;
		// An empty response gives an empty list rather than null.
		if(peticion.getPropertyCount() > 0)
		{
			SoapObject raiz = (SoapObject)peticion.getProperty(0);
			lista = new ArrayList<Parte>(raiz.getPropertyCount());
			for(int i=0;i< raiz.getPropertyCount();i++)
			{
				SoapObject partexml = (SoapObject)raiz.getProperty(i);

				// Each of the three phone slots is added only when it is non-empty after
				// filtering. A blank Telefono2 with a filled Telefono3 therefore gives a list of
				// two phones.
				ArrayList<Telefono> telefonos = new ArrayList<Telefono>(3);
					
				String telaux = FiltraContenidoTag(partexml.getPropertyAsString("Telefono1"));
					
						if(telaux!=null && !telaux.equals(""))
							telefonos.add(new Telefono(telaux,0,Integer.MIN_VALUE));	

							telaux = FiltraContenidoTag(partexml.getPropertyAsString("Telefono2"));
					
						if(telaux!=null && !telaux.equals(""))
							telefonos.add(new Telefono(telaux,0,Integer.MIN_VALUE));

							telaux = FiltraContenidoTag(partexml.getPropertyAsString("Telefono3"));
					
						if(telaux!=null && !telaux.equals(""))
							telefonos.add(new Telefono(telaux,0,Integer.MIN_VALUE));

						// A missing Perjudicados node leaves listaper null, and that null is
						// passed straight to the Parte constructor.
						SoapObject lper = (SoapObject)partexml.getProperty("Perjudicados");
					
					ArrayList<Perjudicado> listaper =null;	
						if(lper!=null)
					{
							listaper = new ArrayList<Perjudicado>(lper.getAttributeCount());
							for(int j=0;j<lper.getPropertyCount();j++)
						{
								SoapObject per =(SoapObject) lper.getProperty(j);
							if(per!=null)
							{
							Perjudicado peraux = new Perjudicado(Integer.MIN_VALUE,Integer.MIN_VALUE,FiltraContenidoTag(per.getPropertyAsString("Nombre")),
							FiltraContenidoTag(per.getPropertyAsString("Direccion")),
							FiltraContenidoTag(per.getPropertyAsString("Comentarios")),
							FiltraContenidoTag(per.getPropertyAsString("Telefono1")),
							FiltraContenidoTag(per.getPropertyAsString("Telefono2")),
							FiltraContenidoTag(per.getPropertyAsString("Telefono3")));
																
									listaper.add(peraux);
						}
					}
					}
				
					// ID and IDGremio are parsed strictly and Cita goes through
					// Fecha.ParseaFechaDotNet. A bad value in any of them throws, and the whole
					// call fails instead of skipping that one parte.
					Parte paux = new Parte(
					Integer.MIN_VALUE, 
					Integer.valueOf(partexml.getPropertyAsString("ID")),
					Fecha.ParseaFechaDotNet(partexml.getPropertyAsString("Cita")), 
					FiltraContenidoTag(partexml.getPropertyAsString("Nombre")), 
					FiltraContenidoTag(partexml.getPropertyAsString("Via")), 
					FiltraContenidoTag(partexml.getPropertyAsString("Descripcion")), 
					FiltraContenidoTag(partexml.getPropertyAsString("Provincia")),  
					FiltraContenidoTag(partexml.getPropertyAsString("Poblacion")), 
					FiltraContenidoTag(partexml.getPropertyAsString("CodigoPostal")), 
					telefonos,
					"", 
					new Date(0), 
					new Date(0), 
					FiltraContenidoTag(partexml.getPropertyAsString("Companyia")), 
					FiltraContenidoTag(partexml.getPropertyAsString("NumeroPoliza")), 
					0,
					Integer.MIN_VALUE,
					Integer.MIN_VALUE,
					"", 
					FiltraContenidoTag(partexml.getPropertyAsString("NumeroExpediente")), 
					FiltraContenidoTag(partexml.getPropertyAsString("NumeroAviso")),
					listaper,
					Integer.valueOf(partexml.getPropertyAsString("IDGremio")), 
					this.getIDServicio());

					// The getPropertySafelyAsString and safeConvertInteger calls make missing or
					// unparsable references come back as -1. The next lines then turn -1 into
					// Integer.MIN_VALUE, so a missing reference and a server value of -1 end up
					// the same.
					int ref_compania = Cadenas.safeConvertInteger(partexml.getPropertySafelyAsString("ref_compania"),-1);
					int ref_subcompania = Cadenas.safeConvertInteger(partexml.getPropertySafelyAsString("ref_subcompania"),-1);
					int ref_administrador = Cadenas.safeConvertInteger(partexml.getPropertySafelyAsString("ref_administrador"),-1);
					int ref_reparador = Cadenas.safeConvertInteger(partexml.getPropertySafelyAsString("ref_reparador"),-1);

					if (ref_compania == -1) ref_compania = Integer.MIN_VALUE;
					if (ref_subcompania == -1) ref_subcompania = Integer.MIN_VALUE;
					if (ref_administrador == -1) ref_administrador = Integer.MIN_VALUE;
					if (ref_reparador == -1) ref_reparador = Integer.MIN_VALUE;

					paux.setRefCompanyia(ref_compania);
					paux.setRefSubCompanyia(ref_subcompania );
					paux.setRefAdministrador(ref_administrador);
					paux.setRefReparador(ref_reparador);
					
					// A missing or non-numeric EsOperarioTitular defaults to 1.
					// MarcarParteComoRecibido then takes the titular branch for that parte.
					try
					{
					paux.setEsOperarioTitular(Integer.valueOf(partexml.getPropertyAsString("EsOperarioTitular")));
					}
					catch(Exception e)
					{
						paux.setEsOperarioTitular(1);
					}
					try
					{
						paux.setNombreOperarioTitular(partexml.getPropertyAsString("OperarioTitular"));
					}
					catch(Exception e)
					{
						paux.setNombreOperarioTitular("");
					}
					
					// When CitaFin is missing or cannot be parsed, the end date is left unset and
					// no default is applied.
					try
					{
						paux.setFechaCitaFin(Fecha.ParseaFechaDotNet(partexml.getPropertyAsString("CitaFin")));
					}
					catch(Exception e)
					{
					}

					try
					{
						paux.setFase(FiltraContenidoTag(partexml.getPropertyAsString("Fase")));
					}
					catch(Exception e)
					{
						paux.setFase("");
					}
					try
					{
						paux.setNombreTramitador(partexml.getPropertyAsString("NombreTramitador"));
					}
					catch(Exception e)
					{
						paux.setNombreTramitador(null);
					}	

					// IDAccion and IDProtocolo default to -1 when they are missing or non-numeric.
					try
					{
						paux.setTipoAccion(Integer.parseInt(partexml.getPropertyAsString("IDAccion")));
					}
					catch(Exception e)
					{
						paux.setTipoAccion(-1);
					}	

					try
					{
						paux.setProtocoloCompanyia(Integer.parseInt(partexml.getPropertyAsString("IDProtocolo")));
					}
					catch(Exception e)
					{
						paux.setProtocoloCompanyia(-1);
					}	
					
					// Email and DNI are only read from servers at version 94 and above.
					if (version >= 94)
					{
						paux.setEmail(FiltraContenidoTag(partexml.getPropertySafelyAsString("Email")));
						paux.setDNI(FiltraContenidoTag(partexml.getPropertySafelyAsString("DNI")));
					}					   
					// From version 103, TipoParte is parsed strictly and a missing value throws.
					// Older servers get tipo 0.
					if (version >= 103) paux.setTipo(Integer.parseInt(partexml.getPropertyAsString("TipoParte")));
					else paux.setTipo(0);
					
					// Every downloaded parte starts out not viewed.
					paux.setVisualizado(false);
					lista.add(paux);
					
				}
		}
		else
			lista = new ArrayList<Parte>();
		
		return lista;
		
	}

	@Override
	public int ValidarLicencia(String iddisp) throws IOException, XmlPullParserException
	{
		int estado = Integer.MIN_VALUE;
		ArrayList<Parametro> lp = new ArrayList<Parametro>();

		SoapObject peticion;
		// Any failure of the newer call, whether from transport or the server, sends the request
		// again to the older operation with only identificacion. Exceptions from that second call
		// propagate.
		try
		{
			lp.add(new Parametro("usuario",getUsuario()));
			lp.add(new Parametro("password",getPassword()));
			lp.add(new Parametro("identificacion",iddisp));
			peticion = soap(metValidarLicencia2, lp,null);
		}
		catch(Exception e)
		{
			//Uso el antiguo servicio
			lp.clear();
			lp.add(new Parametro("identificacion",iddisp));
			peticion = soap(metValidarLicencia, lp,null);
		}
		
		// The Situacion values map as follows: OK gives 1, Anulado gives -1, Prueba gives 2, Sin
		// Conexion gives -2 and any other text gives 0. An empty response leaves
		// Integer.MIN_VALUE.
		if(peticion.getPropertyCount() > 0)
		{
			String situacion = ((SoapObject)peticion.getProperty(0)).getPropertyAsString("Situacion");
			if(situacion.equals("OK"))
				estado = 1;
			else if(situacion.equals("Anulado"))
				estado = -1;
			else if(situacion.equals("Prueba"))
				estado = 2;
			else if(situacion.equals("Sin Conexion"))
				estado = -2;
			else
				estado = 0;
		}
		return estado;
	}

	@Override
	public boolean MarcarParteComoRecibido(Parte par) throws IOException, XmlPullParserException
	{
		
		boolean resultado = false;
		// The two branches use different parameter names, idparte and id_parte, and different
		// response shapes. Each one must match its own server operation.
		if(par.esOpearioTitular())
		{
			ArrayList<Parametro> p = new ArrayList<Parametro>() ;
			p.add(new Parametro("usuario", getUsuario()));
			p.add(new Parametro("password", getPassword()));
			p.add(new Parametro("idparte", String.valueOf(par.IDParte)));
			SoapObject recibir = soap(metMarcarParteComoRecibido, p);
			// For the titular, success means the first property is exactly "OK".
			resultado = recibir.getPropertyAsString(0).equals("OK");
		}
		else
		{
			ArrayList<Parametro> p = new ArrayList<Parametro>();
			p.add(new Parametro("usuario", getUsuario()));
			p.add(new Parametro("password", getPassword()));
			p.add(new Parametro("id_parte", String.valueOf(par.IDParte)));

			// For a non-titular operario, the reply is nested under the Result element, then
			// interfazsiniestros2, then estado_parte. Success requires the estado to be
			// "ASOCIADO".
			SoapObject recibir = (SoapObject)soap(metMarcarParteAsignadoComoRecibido, p).getProperty("AndroidMarcarParteAsignadoComoRecibidoResult");
			recibir = (SoapObject)recibir.getProperty("interfazsiniestros2");
			recibir = (SoapObject)recibir.getProperty("estado_parte");
			resultado = recibir.getPropertyAsString("estado").equals("ASOCIADO");
		}

		return resultado;
		
	}

	@Override
	public Date getAhora() throws IOException, XmlPullParserException, DateParseException
	{
		SoapObject pet = soap(this.metGetAhora,null);
		Date date;
		if (pet.getPropertyCount() > 0)
		{
		String dt = pet.getPropertyAsString(0);
			// Server time in .NET date format. An empty response gives the epoch, new Date(0),
			// rather than null.
			date = Fecha.ParseaFechaDotNet(dt);
		}
		else
			date = new Date(0);
		
		return date;
	}

	@Override
	public boolean ModificarFechaCita(int idparte, Date fec, String razon) throws Exception
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(9);
		// The appointment is sent as separate fields. MONTH is zero-based in Calendar, so March is
		// read as 2 and sent as 3.
		Calendar c = Fecha.getCalendario(fec);
		
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("idparte",String.valueOf(idparte)));
		lp.add(new Parametro("anyo", String.valueOf(c.get(Calendar.YEAR))));
		lp.add(new Parametro("mes", String.valueOf(c.get(Calendar.MONTH) + 1)));
		lp.add(new Parametro("dia", String.valueOf(c.get(Calendar.DAY_OF_MONTH))));
		lp.add(new Parametro("hora", String.valueOf(c.get(Calendar.HOUR_OF_DAY))));
		lp.add(new Parametro("minutos", String.valueOf(c.get(Calendar.MINUTE))));
		lp.add(new Parametro("razon",razon));
		
		SoapObject obj = (SoapObject)soap(metModificarFechaCita,lp).getProperty(0);
		boolean resultado = obj.getPropertyAsString("Estado").equals("OK");
		// On a non-OK Estado, the method throws with the server's MensajeEstado when it has text.
		// Otherwise it returns false.
		if(!resultado )
		{
			String error = obj.getPropertyAsString("MensajeEstado");
			if(!Cadenas.EsNullOVacia(error))
				throw new Exception(error); 
		}
		return resultado;
	}

	
	
	
	
	@Override
	public boolean ModificarFechaCitaIniFin(int idparte, Date fec_ini, Date fec_fin, String razon) throws Exception
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(9);
		// The year, month and day come only from fec_ini. From fec_fin only the hour and minute
		// are sent, so its date part is not transmitted.
		Calendar c = Fecha.getCalendario(fec_ini);
		Calendar cfin = Fecha.getCalendario(fec_fin);
		
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("idparte",String.valueOf(idparte)));
		lp.add(new Parametro("anyo", String.valueOf(c.get(Calendar.YEAR))));
		lp.add(new Parametro("mes", String.valueOf(c.get(Calendar.MONTH) + 1)));
		lp.add(new Parametro("dia", String.valueOf(c.get(Calendar.DAY_OF_MONTH))));
		lp.add(new Parametro("hora_ini", String.valueOf(c.get(Calendar.HOUR_OF_DAY))));
		lp.add(new Parametro("minutos_ini", String.valueOf(c.get(Calendar.MINUTE))));
		lp.add(new Parametro("hora_fin",String.valueOf(cfin.get(Calendar.HOUR_OF_DAY))));
		lp.add(new Parametro("minutos_fin",String.valueOf(cfin.get(Calendar.MINUTE))));
		lp.add(new Parametro("razon",razon));
		
		SoapObject obj = (SoapObject)soap(metModificarFechaCitaVL,lp).getProperty(0);
		boolean resultado = obj.getPropertyAsString("Estado").equals("OK");
		if(!resultado)
		{
			String error = obj.getPropertyAsString("MensajeEstado");
			if(!Cadenas.EsNullOVacia(error))
				throw new Exception(error); 
		}
		return resultado;
	}



	@Override
	public int ComprobarParte(int idparte) throws IOException, XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(3);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("id_parte",String.valueOf(idparte)));

		int resultado;
		try
		{
			// Reads the newer response under AndroidCompruebaParte2Result, interfazsiniestros2 and
			// estado_parte. The mapping is TITULAR 1, ASOCIADO 2, PENDIENTE 0, NO_ASIGNADO 3,
			// ESTADO_PENDIENTE_VALIDAR_TERMINADO 5 and anything else 4.
			SoapObject parteManager = (SoapObject) soap(metCompruebaParte2, lp).getProperty("AndroidCompruebaParte2Result");
			parteManager = (SoapObject) parteManager.getProperty("interfazsiniestros2");
			String estado = ( (SoapObject)parteManager.getProperty("estado_parte") ).getPropertyAsString("estado");
			if(estado.equals("TITULAR"))
				resultado = 1;
			else 
			if(estado.equals("ASOCIADO"))
				resultado = 2;
			else
			if(estado.equals("PENDIENTE"))
				resultado = 0;
			else
			if(estado.equals("NO_ASIGNADO"))
				resultado = 3;
			else
			if(estado.equals("ESTADO_PENDIENTE_VALIDAR_TERMINADO"))
				resultado = 5;
			else
				resultado = 4;
		}
		catch(Exception e)
		{
			//Uso el antiguo servicio
			lp.clear();
			lp.add(new Parametro("usuario",getUsuario()));
			lp.add(new Parametro("password",getPassword()));
			lp.add(new Parametro("id",String.valueOf(idparte)));

			SoapObject parte = (SoapObject) soap(metCompruebaParte, lp).getProperty(0);

			String estado=FiltraContenidoTag(parte.getPropertyAsString("Estado"));
			String tipores = FiltraContenidoTag(parte.getPropertyAsString("TipoResolucion"));			
			if(estado.equals("OK"))
				if(tipores.equals("Asignado"))
					resultado = 1;
				else
					resultado = 3;
			else
				resultado = 3;

		}
		
		return resultado;

	}

	private boolean EnviarFotografia(Imagen imagen,int idparte,boolean forzar_atencion) throws Exception 
	{
		boolean enviado = false;

		// The service object is looked up only to check whether parameter 38 is active. When it
		// is, the creation date is appended to the comment.
		ServicioWeb servicioWeb = ServicioWeb.get(this.getIDServicio());

		ArrayList<Parametro> p = new ArrayList<Parametro>(8);
		p.add(new Parametro("usuario", getUsuario()));
		p.add(new Parametro("password", getPassword()));
		p.add(new Parametro("id",idparte));
		p.add(new Parametro("tipo_doc",imagen.getTipoDocumento() ));
		p.add(new Parametro("es_documento",imagen.getEsDocumento() ));
		p.add(new Parametro("forzar_estado_atencion",forzar_atencion));
		p.add(new Parametro("fecha_creacion",Fecha.DateToFormatoFecha(imagen.getFechaCreacion())));

		String metodo = metEnviarFotografiaDocumento;
		Comunicacion com = null;
		try
		{
			// When a Comunicacion is stored for this image, its payload is sent instead of
			// re-encoding the image to Base64. A failed lookup is treated as none.
			com = Comunicacion.getComunicacionPorIdImagen(imagen.ID);
		}
		catch(Exception e)
		{
		}

		if(com!=null)
			p.add(new Parametro("foto", com.getCom()));
		else
			p.add(new Parametro("foto", imagen.ToBase64()));


		p.add(new Parametro("tipocliente",imagen.getTipoCliente()));
		p.add(new Parametro("idperjudicado",imagen.getIDPerjudicado()));
		// The comment always begins with the display name stored by ValidarUsuarioExtendido,
		// followed by the image's own comment.
		String comen = "Enviado por: " + getNombreUsuario() + "\nComentario de la fotografía: " + imagen.getComentarios();
		if(servicioWeb.ParametroActivo(38))
			comen += "\nFecha de creación: " + Fecha.DateToFormatoFecha(imagen.getFechaCreacion()); 
		p.add(new Parametro("comentario",comen));

		SoapObject envio;
		// The same parameter list is sent to VL3, then VL2, then VL, each on the failure of the
		// one before. An exception from the last attempt propagates to the caller.
		try
		{
			envio = soap(metodo, p);
		}
		catch(Exception e) 
		{
			try
			{
				metodo = metEnviarFotografiaDocumento2;
				envio = soap(metodo, p);
			}
			catch(Exception e1)
			{
				metodo = metEnviarFotografiaDocumento1;
				envio = soap(metodo, p);
			}
		}
		
		
		// Success means the first property is exactly "true". An empty response gives false.
		return (envio.getPropertyCount() > 0)?envio.getPropertyAsString(0).equals("true"):enviado;
	}

	private boolean EnviarDibujo(Imagen imagen,int idparte) throws IOException, XmlPullParserException
	{
		boolean enviado = false;
		ArrayList<Parametro> p = new ArrayList<Parametro>(7);
		p.add(new Parametro("usuario", getUsuario()));
		p.add(new Parametro("password", getPassword()));
		p.add(new Parametro("id",idparte));
		
		Comunicacion com = null;
		try
		{
			// As in EnviarFotografia, a stored Comunicacion payload takes priority over encoding
			// the image again.
			com = Comunicacion.getComunicacionPorIdImagen(imagen.ID);
		}
		catch(Exception e)
		{

		}
		
		if(com!=null)
			p.add(new Parametro("dibujo", com.getCom()));
		else
		p.add(new Parametro("dibujo", imagen.ToBase64()));
		
		p.add(new Parametro("comentario",imagen.getComentarios()));


		// Unlike photos, drawings have a single upload operation with no fallback, and they send
		// only the image comment.
		SoapObject envio = soap(metEnviarDibujo, p);
		
		return (envio.getPropertyCount() > 0)?envio.getPropertyAsString(0).equals("true"):enviado;
	}

	private boolean EnviarFirma(Imagen imagen,int idparte) throws IOException, XmlPullParserException
	{
		boolean enviado = false;
		int version_is =0;
		try
		{
			// This makes an extra server round trip before each signature upload. On failure
			// version_is stays 0, and only the basic fields are sent.
			version_is=this.GetVersionCode();
		}
		catch(Exception e)
		{
			
		}
		
		ArrayList<Parametro> p = new ArrayList<Parametro>(7);
		p.add(new Parametro("usuario", getUsuario()));
		p.add(new Parametro("password", getPassword()));
		p.add(new Parametro("id",idparte));
		
		Comunicacion com = null;
		try
		{
			com = Comunicacion.getComunicacionPorIdImagen(imagen.ID);
		}
		catch(Exception e)
		{
		
		}
		
		if(com!=null)
		p.add(new Parametro("dibujo", com.getCom()));
		else
		p.add(new Parametro("dibujo", imagen.ToBase64()));
		
		p.add(new Parametro("comentario",imagen.getComentarios()));
		
		// From version 89, the signer type, name and DNI are added. The type depends on
		// getOrigenFirma, where 0 means asegurado and any other value means representante.
		if(version_is>=89)
		{
		if(imagen.getOrigenFirma()==0)
			p.add(new Parametro("tipo_firma",this.tipoFirmaAsegurado));
		else
			p.add(new Parametro("tipo_firma",this.tipoFirmaRepresentante));
			
		p.add(new Parametro("nombre",imagen.getNombreFirmante()));	
		
		p.add(new Parametro("dni",imagen.getDNI()));	
		}
		

		SoapObject envio = soap(metEnviarFirma, p);
		
		return (envio.getPropertyCount() > 0)?envio.getPropertyAsString(0).equals("true"):enviado;
	}

	@Override
	public boolean EnviarImagen(Imagen imagen,int idparte,boolean forzar_atencion) throws Exception
	{
		boolean resultado;
		// The image type selects the upload: 0 is a drawing, 2 is a signature, and every other
		// value, including 1, goes to the photo path.
		if(imagen.getTipo() == 0)
			resultado = EnviarDibujo(imagen,idparte);
		else if(imagen.getTipo() == 2)
		resultado  = EnviarFirma(imagen, idparte);
		else
		resultado = EnviarFotografia(imagen,idparte,forzar_atencion);

		// The stored Comunicacion is removed only after a successful send, and errors during
		// removal are ignored. On a false result it is left in place.
		if(resultado)
		{
			try
			{
				Comunicacion.EliminarComunicacionPorIdImagen(imagen.ID);
			}
			catch(Exception e)
			{

			}
		}

		return resultado;
	}

	@Override
	public PaqueteSincronizacionBaremo getListadoBaremos(int version, int idservicio) throws IOException, XmlPullParserException 
	{
		// Sends the client's current baremo version. The reply carries the gremio and baremo
		// lists, the new version and a Sincronizar flag.
		ArrayList<Parametro> p = new ArrayList<Parametro>(3);
		p.add(new Parametro("usuario",getUsuario()));
		p.add(new Parametro("password",getPassword()));
		p.add(new Parametro("version",version));

		SoapObject lista = soap(this.metGetListaBaremos, p);

		if(lista.getPropertyCount() > 0)
		{
			PaqueteSincronizacionBaremo baremo = new PaqueteSincronizacionBaremo();
			
			SoapObject paquete = (SoapObject)lista.getProperty(0);
			SoapObject lgremios =(SoapObject)paquete.getProperty("Gremios"); 
			SoapObject lbaremos =(SoapObject)paquete.getProperty("Baremos"); 
			ArrayList<Gremio>gremios = new ArrayList<Gremio>(lgremios.getPropertyCount());

			for(int i=0;i<lgremios.getPropertyCount();i++)
			{
				SoapObject gremio = (SoapObject)lgremios.getProperty(i);
				// Gremios and baremos are tagged with the idservicio argument, not with this
				// protocol's getIDServicio.
				Gremio gaux = new Gremio( Integer.valueOf(gremio.getPropertyAsString("ID")), gremio.getPropertyAsString("Nombre"), idservicio);
				gremios.add(gaux);
			}

			ArrayList<Baremo>baremos = new ArrayList<Baremo>(lbaremos.getPropertyCount());
			for(int i=0;i<lbaremos.getPropertyCount();i++)
			{
				SoapObject baremo1 = (SoapObject)lbaremos.getProperty(i);
				
				
				// Reference values equal to -1 are turned into Integer.MIN_VALUE just below, which
				// matches how getPartesDisponibles handles missing references.
				int ref_compania = Cadenas.safeConvertInteger(baremo1.getPropertyAsString("ref_companyia"));
				int ref_subcompania = Cadenas.safeConvertInteger(baremo1.getPropertyAsString("ref_subcompanyia"));
				int ref_administrador = Cadenas.safeConvertInteger(baremo1.getPropertyAsString("ref_administrador"));
				int ref_reparador = Cadenas.safeConvertInteger(baremo1.getPropertyAsString("ref_reparador"));

				if (ref_compania == -1) ref_compania = Integer.MIN_VALUE;
				if (ref_subcompania == -1) ref_subcompania = Integer.MIN_VALUE;
				if (ref_administrador == -1) ref_administrador = Integer.MIN_VALUE;
				if (ref_reparador == -1) ref_reparador = Integer.MIN_VALUE;
			
				
				
				Baremo baux = new Baremo(Integer.valueOf(baremo1.getPropertyAsString("ID")), baremo1.getPropertyAsString("Tipo"), baremo1.getPropertyAsString("Nombre"),idservicio,Integer.valueOf(baremo1.getPropertyAsString("IDGremio")),ref_compania,ref_subcompania,ref_administrador,ref_reparador);
				baremos.add(baux);
			}	
				baremo.gremios = gremios;
							baremo.baremos = baremos;
			baremo.version = Integer.valueOf(paquete.getPropertyAsString("Version"));	
			// Only the exact lowercase "true" sets sincronizar.
			baremo.sincronizar =  paquete.getPropertyAsString("Sincronizar").equals("true");
			return baremo;
		}
		else
			return null;
	}
	
	
	@Override
	public boolean EnviarParte(Parte par) throws Exception
	{
		// Unlike EnviarFirma, a failure to read the version is not caught here, so the parte is
		// not sent at all.
		int version = this.GetVersionCode();
		
		ArrayList<Parametro> p = new ArrayList<Parametro>(10);
		p.add(new Parametro("Usuario",getUsuario()));
		p.add(new Parametro("Password",getPassword()));
		p.add(new Parametro("Id",String.valueOf(par.IDParte)));
        // The drawing and signature fields are sent empty because images travel separately through
        // EnviarImagen.
        p.add(new Parametro("dibujos","")); 
        p.add(new Parametro("firma","")); 
        p.add(new Parametro("Resolucion",par.getResolucionEnvio()));
        p.add(new Parametro("Tipores",par.getTipoResolucion()));
        p.add(new Parametro("Tipoin",par.getTipoInmueble())); 		
        // The start and end times are sent as GMT strings from Date.toGMTString.
        p.add(new Parametro("Fechaini",par.getFechaInicio().toGMTString()));
        p.add(new Parametro("Fechafin",par.getFechaFin().toGMTString()));
		if (version >= 99)
			p.add(new Parametro("motivo",par.getMotivo()));
		// From version 103, a Parte whose IDParte is Integer.MIN_VALUE is also serialised whole as
		// the "sp" parameter.
		if (version >= 103) 
			if (par.IDParte == Integer.MIN_VALUE) p.add(new Parametro("sp", par));
		
		SoapObject envio = soap(metEnviarParte, p);				
		if ( envio.getPropertyCount() > 0)
		{
			SoapObject infoenv = (SoapObject)envio.getProperty(0);
			// A non-OK Estado throws with the server message prefixed by "Msg. Servidor: ". The
			// method never returns false; it either returns true or throws.
			if (!FiltraContenidoTag(infoenv.getPropertyAsString("Estado")).equals("OK"))
				throw new Exception(FiltraContenidoTag("Msg. Servidor: " + infoenv.getPropertyAsString("MensajeEstado")));
			// For a Parte with IDParte Integer.MIN_VALUE, the IdComunicado from the reply is
			// stored on it and must be numeric.
			if (par.IDParte == Integer.MIN_VALUE)
				par.setIdComunicado(Integer.valueOf(infoenv.getPropertyAsString("IdComunicado")));
		}
		else
			throw new Exception("El servidor no ha comunicado nada");
		
		return true;
	}

	@Override
	public Preguntas getListadoDePreguntas(int ver) throws IOException, XmlPullParserException 
	{
		// Defaults to 81 when the version cannot be read. That is below both gates further down,
		// so es_nodo_sin_confirmar becomes 0 and id_destino becomes Integer.MIN_VALUE.
		int version_is = 81;
		try
		{
			version_is=this.GetVersionCode();
		}
		catch(Exception e)
		{
			
		}
		
		ArrayList<Parametro> lp = new ArrayList<Parametro>(2);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("version",ver));

		SoapObject peticion = soap(this.metGetListaPreguntas, lp);
		// The reply is nested two levels deep. Child 0 of the inner node holds the headers, child
		// 1 holds the nodes, and "gremios" is looked up by name.
		SoapObject paq = (SoapObject)peticion.getProperty(0);
		SoapObject paq1 = (SoapObject)paq.getProperty(0);
		Preguntas res = new Preguntas(this.getIDServicio());
		SoapObject cabeceras = (SoapObject)paq1.getProperty(0);

		for (int i=0;i<cabeceras.getPropertyCount();i++)
		{
			SoapObject cab = (SoapObject)cabeceras.getProperty(i);

			// Header fields are read by position: 0 is the id, 1 is the gremio and 2 is the claim
			// type. Only the version is read by name, so the server's field order must not change.
			int id = Integer.valueOf(cab.getPropertyAsString(0));
			int ref_gremio = Integer.valueOf(cab.getPropertyAsString(1));

			int ref_tiposiniestro = Integer.valueOf(cab.getPropertyAsString(2));
			int version = Integer.valueOf(cab.getPropertyAsString("version"));
			
			PreguntaCabecera pcab = new PreguntaCabecera(id,ref_gremio,ref_tiposiniestro,this.getIDServicio(),version);
			res.getCabeceras().add(pcab);
		}

		SoapObject nodos = (SoapObject)paq1.getProperty(1);

		for (int i=0;i<nodos.getPropertyCount();i++)
		{
			SoapObject nod = (SoapObject)nodos.getProperty(i);

			// Node fields are read by position in this order: id, text, type, parent, root, order,
			// title and destination. The remaining flags are read by name.
			int id = Integer.valueOf(nod.getPropertyAsString(0));
			String txt = nod.getPropertyAsString(1);
			int tipo = Integer.valueOf(nod.getPropertyAsString(2));

			String ref_padrestr = FiltraContenidoTag(nod.getPropertyAsString(3));
			int ref_padre; 
			// An empty parent or root reference means the node has none and is stored as
			// Integer.MIN_VALUE. An empty destination is stored as 0.
			if(Cadenas.EsNullOVacia(ref_padrestr))
				ref_padre = Integer.MIN_VALUE;
			else
				ref_padre = Integer.valueOf(ref_padrestr );

			String ref_raizstr = FiltraContenidoTag(nod.getPropertyAsString(4));
			int ref_raiz;
			if(Cadenas.EsNullOVacia(ref_raizstr))
				ref_raiz = Integer.MIN_VALUE;
			else
				ref_raiz = Integer.valueOf(ref_raizstr);

			int orden = Integer.valueOf(nod.getPropertyAsString(5));
			String titulo = FiltraContenidoTag(nod.getPropertyAsString(6));
			
			String destinostr = FiltraContenidoTag(nod.getPropertyAsString(7));
			int destino;
			if(Cadenas.EsNullOVacia(destinostr))
				destino = 0;
			else
				destino = Integer.valueOf(destinostr);
			
			int es_nodo_opcional = Integer.valueOf(nod.getPropertyAsString("es_nodo_opcional"));
			int id_nodo_selectivo = Integer.valueOf(nod.getPropertyAsString("id_nodo_selectivo"));
			int es_final_resolucion = Integer.valueOf(nod.getPropertyAsString("es_final_resolucion"));
			
			int es_nodo_sin_confirmar = version_is >= 82 ? Integer.valueOf(nod.getPropertyAsString("es_nodo_sin_confirmar")):0;
			int id_destino = version_is >= 83 ? Integer.valueOf(nod.getPropertyAsString("id_destino")):Integer.MIN_VALUE;
			
			PreguntaNodo pnod = new PreguntaNodo(id,this.getIDServicio(),txt,ref_padre,ref_raiz,orden,tipo,titulo,destino,id_nodo_selectivo,es_final_resolucion,es_nodo_opcional,es_nodo_sin_confirmar,id_destino);
			res.getNodos().add(pnod);
		}

		// The gremios block is optional. Both branches return the same object, which has no gremio
		// links when the block is absent.
		Object o= paq1.getProperty("gremios"); 
		if(o!=null)
		{
			SoapObject gremios = (SoapObject)o;   
			for(int i=0;i<gremios.getPropertyCount();i++)
			{
				SoapObject grem = (SoapObject)gremios.getProperty(i);
				int ref_tipo_siniestro;
				String ref_tipo_siniestro_str=grem.getPropertyAsString("ref_tipo_siniestro");
				// A ref_tipo_siniestro of "-1" or "" means no claim type and becomes
				// Integer.MIN_VALUE. Any other value must be numeric.
				if(ref_tipo_siniestro_str.equals("-1") || ref_tipo_siniestro_str.equals(""))
				{
					ref_tipo_siniestro=Integer.MIN_VALUE;
				}
				else
				{	
					ref_tipo_siniestro=Integer.valueOf(grem.getPropertyAsString("ref_tipo_siniestro"));
				}
				PreguntaGremio pg = new PreguntaGremio(Integer.MIN_VALUE, Integer.valueOf(grem.getPropertyAsString("ref_gremio")), ref_tipo_siniestro, Integer.valueOf(grem.getPropertyAsString("ref_pregunta")), this.getIDServicio());
				res.getGremio().add(pg);
			}
			return res;
		}
		else return res ;

	}

	@Override
	public ArrayList<NodoSelectivo> getListadoDeNodosSelectivo(int version) throws IOException,
	XmlPullParserException 
	{
		ArrayList<NodoSelectivo> lns = new ArrayList<NodoSelectivo>();

		ArrayList<Parametro> lp = new ArrayList<Parametro>(2);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("version",version));

		SoapObject peticion = soap(this.metGetListaNodoSelectivo, lp);
		SoapObject paq = (SoapObject)peticion.getProperty(0);
		SoapObject paq1 = (SoapObject)paq.getProperty(0);
		SoapObject cabeceras = (SoapObject)paq1.getProperty(0);

		// Headers are read first so that the options below have nodes to attach to.
		for (int i=0;i<cabeceras.getPropertyCount();i++)
		{
			SoapObject cab = (SoapObject)cabeceras.getProperty(i);

			int id = Integer.valueOf(cab.getPropertyAsString("id"));
			String txt = FiltraContenidoTag(cab.getPropertyAsString("descripcion"));
			int ver = Integer.valueOf(cab.getPropertyAsString("version"));
			NodoSelectivo ns = new NodoSelectivo(id,this.getIDServicio(),txt,ver);

			lns.add(ns); 
		}

		SoapObject opciones = (SoapObject)paq1.getProperty(1);

		for (int i=0;i<opciones.getPropertyCount();i++)
		{
			SoapObject opc = (SoapObject)opciones.getProperty(i);

			int id = Integer.valueOf(opc.getPropertyAsString("id"));
			int id_nodo_selectivo = Integer.valueOf(opc.getPropertyAsString("id_nodo_selectivo"));
			String txt = FiltraContenidoTag(opc.getPropertyAsString("texto"));
			NodoSelectivoOpcion nso = new NodoSelectivoOpcion(id,this.getIDServicio(),id_nodo_selectivo,txt);

			// Each option is attached to the first header with the same id. An option with no
			// matching header is dropped without notice.
			for (NodoSelectivo item:lns) 
			{
				if (item.getId() == nso.getRefNodoSelectivo())
				{
					item.anyadirOpcion(nso);
					break;
				}
			}
		}

		return lns;
	}

	private Imagen getImagen(SoapObject imagen,int id_parte) throws InterruptedException, IOException
	{
		Imagen res = null;
		// The image text is filtered first, so an "anyType{}" or empty value gives null instead of
		// an Imagen.
		String img = imagen.getPropertyAsString("img");

		img = FiltraContenidoTag(img);

		if(!Cadenas.EsNullOVacia(img))
		{
			res = Imagen.Generar(img,3);
			res.id_parte = id_parte;
			res.setComentarios(FiltraContenidoTag(imagen.getPropertyAsString("comentario")));
		}
		return res;
	}
	
	@Override
	public ArrayList<Imagen> getImagenAsociadaAParte(int idparte)
			throws IOException, XmlPullParserException {
		ArrayList<Imagen> res =null;
		ArrayList<SoapObject> lsoap=new ArrayList<SoapObject>();
		ArrayList<Parametro> lp = new ArrayList<Parametro>(2);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("id",idparte));
		
		// The reply holds either an "arrayimagen" list or a single "imagen" element. Each lookup's
		// exception is swallowed so that whichever one is present gets used.
		SoapObject paq = (SoapObject) soap(this.metGetImagenAsociadaAParte, lp).getProperty(0);
		SoapObject arrayimagenes = null;
		try
		{
			arrayimagenes=(SoapObject)paq.getProperty("arrayimagen");
		}
		catch(Exception e)
		{
			
		}
		if(arrayimagenes!=null)
		{
			if(arrayimagenes.getPropertyCount()>0)
			{
					for(int j=0;j<arrayimagenes.getPropertyCount();j++)
					{
						SoapObject imagen = (SoapObject) arrayimagenes.getProperty(j);
						lsoap.add(imagen);	
					}
			}
		}
		else
		{
		
			SoapObject imagen=null;
			try
			{
				imagen = (SoapObject) paq.getProperty("imagen");
			}
			catch(Exception e)
			{
			
			}
			
			if(imagen!=null)
			{
				lsoap.add(imagen);
			}
		}
		
		
		// When no image elements were found, res stays null, so callers get null instead of an
		// empty list.
		if(lsoap.size()>0)
		{
			res=new ArrayList<Imagen>(lsoap.size());
			
			for(SoapObject item:lsoap)
			{
				Imagen imagenAsociada=null;
				try 
				{
					imagenAsociada = getImagen(item,idparte);
				} 
				catch (InterruptedException e) 
				{
				}
				if(imagenAsociada!=null)
					res.add(imagenAsociada);
			}
			
			
			return res;
		}
		else
			return res;
			
	}


	@Override
	public void enviaLog(int idparte,String titulo,String texto) throws XmlPullParserException,IOException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(2);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("titulo",titulo));
		lp.add(new Parametro("texto",texto));
		lp.add(new Parametro("ref_parte",idparte));

		// The reply is not read, so only transport or parsing errors reach the caller.
		soap(this.metEnviarLog, lp);
		
	}
	
	
	@Override
	public boolean enviarAccion(int idparte,int idtipo) throws IOException, XmlPullParserException	
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(4);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("idparte",idparte));
		lp.add(new Parametro("idtipo",idtipo));
		
		SoapObject peticion = soap(this.metEnviarHito, lp);
		
		// The first property must be exactly "true"; reading it throws when the reply is empty.
		boolean resultado =  peticion.getPropertyAsString(0).equals("true");
		return resultado;
		
	}

	private boolean enviarTexto(ArrayList<Parametro> lp)	throws Exception 
	{
		SoapObject paq = (SoapObject)soap(this.metEnviarInfo,lp).getProperty(0);
		// A non-OK Estado throws with the server's MensajeEstado when it has text. Otherwise the
		// method returns false.
		boolean ok =  paq.getPropertyAsString("Estado").equals("OK");

		if(!ok)
		{
			String error = paq.getPropertyAsString("MensajeEstado");
			if(!Cadenas.EsNullOVacia(error))
				throw new Exception(error); 
		}

		return ok;
	}

	
	@Override
	public boolean enviarInfo(int tipo_info,int id_parte,Object info) throws Exception
	{
		boolean resultado=false;
		ArrayList<Parametro> lp = new ArrayList<Parametro>(4);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("idparte",id_parte));

		// Solo se envia informacion de tipo texto
		if(tipo_info==0)
		{
			String infostr=(String)info;
			if(infostr!=null)
			{
				lp.add(new Parametro("mensaje",infostr));
				resultado=this.enviarTexto(lp);
			}
		}
		
		return resultado;
	}

	@Override
	public Mensajes getMensajes() throws IOException, XmlPullParserException 
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(2);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));

		SoapObject paq = (SoapObject)
				((SoapObject)soap(this.metGetMensajes,lp).getProperty("AndroidGetMensajesResult")).
				getProperty("interfazsiniestros2");

		paq = (SoapObject)paq.getProperty("arraymensaje");
		// idlectura identifies this batch. Callers pass it to marcarMensajesComoRecibido to
		// acknowledge the same messages.
		String idlectura = paq.getPropertyAsString("idlectura");

		SoapObject listado = (SoapObject)paq.getProperty("listado");

		Mensajes msjs = new Mensajes(idlectura);

		for(int i=0;i<listado.getPropertyCount();i++)
		{
			SoapObject mensaje = (SoapObject)listado.getProperty(i);
			// Every message is built as incoming, and its idparte must be numeric.
			Mensaje m = new Mensaje(Integer.valueOf(mensaje.getPropertyAsString("idparte")),
					FiltraContenidoTag(mensaje.getPropertyAsString("texto")),
					this.getIDServicio(),
					Mensaje.DIRECCION_ENTRADA,
					FiltraContenidoTag(mensaje.getPropertyAsString("direccion")),
					FiltraContenidoTag(mensaje.getPropertyAsString("num_expediente"))
					);
			msjs.anyadirMensaje(m);
		}

		return msjs;
	}

	@Override
	public boolean marcarMensajesComoRecibido(String id_lectura) throws IOException, XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(3);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("idlectura",id_lectura));

		SoapObject lista = soap(this.metMarcaMensajesComoRecibido,lp);
		// The batch counts as acknowledged only when the first property is exactly "true".
		return lista.getPropertyAsString(0).equals("true");
	}
	
	@Override
	public boolean desbloquearPartesEnCurso() throws IOException, XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(2);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		
		SoapObject paq =(SoapObject) ((SoapObject)soap(metDesbloquearPartesEnCurso,lp).getProperty( "AndroidDesbloquearPartesEnCursoResult")).getProperty(
			"interfazsiniestros2");
		
		// Only the exact value "SI" counts as success.
		return  paq.getPropertyAsString("desbloqueo_parte_en_curso").equals("SI"); 

	}
	
	@Override
	public ArrayList<Operario> getOperariosAsociados() throws IOException, XmlPullParserException
	{
		ArrayList<Operario> lo = null;

		ArrayList<Parametro> lp = new ArrayList<Parametro>(2);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));

		SoapObject listado = (SoapObject)((SoapObject) ((SoapObject)soap(this.metGetOperariosAsociados,lp).
				getProperty("AndroidGetOperariosAsociadosResult")).getProperty(
						"interfazsiniestros2")).getProperty("arrayoperario");

		// An empty arrayoperario gives null, not an empty list. Each operario is created with 0 as
		// its last argument.
		if(listado.getPropertyCount() > 0)
		{
			lo = new ArrayList<Operario>(listado.getPropertyCount());
			for(int i=0;i<listado.getPropertyCount();i++)
			{
				SoapObject op_actual = (SoapObject)listado.getProperty(i);
				Operario o = new Operario(Integer.valueOf(op_actual.getPropertyAsString("id")),this.getIDServicio(), op_actual.getPropertyAsString("nombre"),0);
				lo.add(o);
			}
		
			return lo;
		}
		else
			return lo;
	}
	
	@Override
	public boolean reasignarParteAOperario(int id_operario,int id_parte) throws IOException, XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(4);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("id_parte",id_parte));
		lp.add(new Parametro("id_operario",id_operario));

		// Here Estado is read directly from the Result element, one level shallower than the
		// interfazsiniestros2 replies in other methods.
		SoapObject paq = (SoapObject)soap(this.metReasignarOperarioAsociado,lp).getProperty(
				"AndroidReasignarOperarioResult");
		
		return paq.getPropertyAsString("Estado").equals("OK");
	}

	@Override
	public boolean desasignarParteAOperario(int id_parte) throws IOException, XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(3);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("id_parte",id_parte));

		SoapObject paq = (SoapObject)soap(this.metDesasignarOperarioAsociado,lp).getProperty(
				"AndroidDesasignarOperarioResult");
		
		return paq.getPropertyAsString("Estado").equals("OK");
	}

	@Override
	public SolicitarParte solicitarNuevoParte() throws IOException, XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(2);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));

		SoapObject paq = (SoapObject)((SoapObject)soap(this.metSolicitarNuevoParte,lp).
				getProperty("AndroidSolicitarNuevoParteResult")).getProperty("interfazsiniestros2");			

		paq = (SoapObject)paq.getProperty("solicitud_parte");;
		// The mapping is PETICION_ACEPTADA 2, PETICION_ACEPTADA_EN_CURSO 3, PETICION_DENEGADA 1
		// and anything else 0.
		String estado_str = paq.getPropertyAsString("estado");

		String info = "";
		try
		{
			// info is optional and stays an empty string when the server omits it.
			info = paq.getPropertyAsString("info");
		}
		catch(Exception e)
		{
			
		}

		int estado;
		if(estado_str.equals("PETICION_ACEPTADA"))
			estado = 2;
		else if(estado_str.equals("PETICION_ACEPTADA_EN_CURSO"))
			estado = 3;
		else if(estado_str.equals("PETICION_DENEGADA"))
			estado = 1;
		else
			estado = 0;


		SolicitarParte resultado = new SolicitarParte(estado,info);
		return resultado;
	}	 

	@Override
	public int desvincularLicencia(String iddisp) throws IOException, XmlPullParserException
	{
		// This is the only licence call sent with the device identification alone, without usuario
		// or password.
		ArrayList<Parametro> lp = new ArrayList<Parametro>(1);
		lp.add(new Parametro("identificacion",iddisp));
		
		int resultado; 
		SoapObject paq = (SoapObject)((SoapObject)soap(metDesvincularLicencia,lp).getProperty("AndroidDesvincularLicenciaResult")).getProperty("interfazsiniestros2");
		
		paq =(SoapObject) paq.getProperty("licencia");
		String estado = paq.getPropertyAsString("estado");	
		
		// Returns 0 only for the estado DESVINCULADO and 1 for any other estado.
		if(estado.equals("DESVINCULADO"))
			resultado=0;
		else
			resultado=1;
		
		return resultado;
	}
	
	@Override    
	public boolean enviarPosiciones(ArrayList<String> lposiciones) throws IOException,XmlPullParserException
	{
		// The XML is built by string concatenation and each position is inserted verbatim. Every
		// item must therefore already be valid XML text content.
		String xml="<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		xml+="<interfazsiniestros2>";
		xml+="<posiciones ver=\"1\">";
		xml+="<estado>ENVIO</estado>";
		xml+="<lista>";
		// A null list still sends a well-formed document with an empty lista element.
		if(lposiciones!=null)
		{
			for(String item:lposiciones)
			{
				xml+="<posicion>"+item+"</posicion>";
			}
		}
		xml+="</lista>";
		xml+="</posiciones>";
		xml+="</interfazsiniestros2>";
		
		ArrayList<Parametro> lp = new ArrayList<Parametro>(3);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("xml_posicion",xml));
		
		
		String estado = 
				((SoapObject) 
				((SoapObject) ((SoapObject)soap(this.metEnviarPosiciones,lp).getProperty("AndroidEnviarPosicionesResult")).getProperty("interfazsiniestros2")).getProperty("posiciones")).
				getPropertyAsString("estado");
		
		// Success requires the estado "PROCESADO" under posiciones in the reply.
		return estado.equals("PROCESADO");
	}

	@Override
	public SoapArray<Alarma> getAlarmas() throws IOException,XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(2);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		
		SoapObject paq =(SoapObject) ((SoapObject)soap(metGetAlarmas,lp).getProperty("AndroidGetAlarmasResult")).getProperty("interfazsiniestros2");
		
		String estado = paq.getPropertyAsString("estado");
		// The server's estado is kept in the SoapArray, and each alarm is added with its own
		// id_lectura.
		SoapArray<Alarma> resultado = new SoapArray<Alarma>(null,estado);
		
		SoapObject array = (SoapObject)paq.getProperty("arrayalarma");
		
		for(int i=0;i<array.getPropertyCount();i++)
		{
			SoapObject alarma = (SoapObject)array.getProperty(i);
			String mensaje = alarma.getPropertyAsString("mensaje");
			int id_parte = Integer.valueOf(alarma.getPropertyAsString("id_parte"));
			// The fecha and aviso values are parsed with Fecha.FormatoFechaToDate, not with the
			// .NET date parser used for partes.
			Date fecha = Fecha.FormatoFechaToDate(alarma.getPropertyAsString("fecha"));
			Date hora_aviso = Fecha.FormatoFechaToDate(alarma.getPropertyAsString("aviso"));
			String id_lectura = alarma.getPropertyAsString("id_lectura");
			
			Alarma a = new Alarma(id_parte,fecha,mensaje,this.getIDServicio(),hora_aviso);
			resultado.anyadir(a,id_lectura,null);
		}
		
		return resultado;
	}

	@Override
	public boolean marcarAlarmasComoRecibido(String id_lectura) throws IOException,XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(3);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("id_lectura",id_lectura));
		
		SoapObject paq =(SoapObject) ( (SoapObject) (soap(metMarcaAlarmasComoRecibido,lp).getProperty("AndroidMarcaAlarmaComoRecibidoResult"))).getProperty("interfazsiniestros2");
		String estado = paq.getPropertyAsString("estado");
		
		// The literal is compared first, so a null estado gives false instead of throwing.
		return "PETICION_ACEPTADA".equals(estado);
	}

	@Override
	public Element getCambiosDeEstado() throws IOException,XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(3);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));

		Element e = new Element("getcambiosdeestado"); 
		
		SoapObject estados =(SoapObject) ((SoapObject) ((SoapObject)soap(this.metGetCambiosDeEstado,lp).getProperty("AndroidEnviarCambiosDeEstadoResult")).getProperty("interfazsiniestros2")).getProperty("cambiosdeestado");

		for(int i=0;i< estados.getPropertyCount();i++)
		{
			// The values are copied as raw strings, without FiltraContenidoTag or parsing, so
			// empty server fields may show up as "anyType{}".
			Element actual = new Element("estado"); 
			SoapObject estado = (SoapObject)estados.getProperty(i);
			actual.addElement(new Element("id",estado.getPropertyAsString("id")),false);
			actual.addElement(new Element("citainicio",estado.getPropertyAsString("citainicio")), false);
			actual.addElement(new Element("citafin",estado.getPropertyAsString("citafin")), false);
			e.addElement(actual, false); 
		}
		return e;
	}
	
	
	@Override
	public boolean marcarCambioDeEstadoComoRecibido(int idparte) throws IOException,XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(3);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("id",idparte));

		SoapObject qq =(SoapObject) soap(this.metMarcaCambioDeEstadoComoRecibido,lp).getProperty("AndroidMarcarCambioDeEstadoComoRecibidoResult");
		SoapObject paq = (SoapObject)qq.getProperty("interfazsiniestros2");
		
		// Only the exact lowercase "true" counts as success.
		return paq.getPropertyAsString("cambiodeestadorecibido").equals("true");
	}
	
	@Override
	public boolean duplicarParte(int idparte,Date fecha_cita,Date fecha_cita_fin) throws IOException,XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(3);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("idparte",idparte));
		// Without an appointment date, empty date and hour strings are sent and asignar_empleado
		// is false. The end hour is handled separately, so it can be set on its own.
		if(fecha_cita!=null)
		{
			
			lp.add(new Parametro("fecha_cita",Fecha.getFechaSinHoraStr(fecha_cita)));
			lp.add(new Parametro("hora",Fecha.DateToFormatoHora(fecha_cita)));
			lp.add(new Parametro("asignar_empleado",true));
		}
		else
		{
			lp.add(new Parametro("fecha_cita",""));
			lp.add(new Parametro("hora",""));
			lp.add(new Parametro("asignar_empleado",false));
		}
		
		if(fecha_cita_fin!=null)
			lp.add(new Parametro("hora_fin",Fecha.DateToFormatoHora(fecha_cita_fin)));
		else
			lp.add(new Parametro("hora_fin",""));
		
		SoapObject paq =(SoapObject) ( (SoapObject) (soap(this.metDuplicarParte,lp).getProperty("AndroidDuplicarParteResult"))).getProperty("interfazsiniestros2");
		
		// This reply is compared with the capitalised "True", unlike the lowercase checks
		// elsewhere.
		return paq.getPropertyAsString("duplicarparte").equals("True");
	}

	@Override
	public Element getComprobarSiParteCreado(int idcomunicado) throws IOException,XmlPullParserException
	{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(3);
		lp.add(new Parametro("usuario",getUsuario()));
		lp.add(new Parametro("password",getPassword()));
		lp.add(new Parametro("idcomunicado",idcomunicado));
		SoapObject paq = (SoapObject)((SoapObject)( (SoapObject) (soap(this.metComprobarSiParteCreado,lp).getProperty("AndroidComprobarSiParteCreadoResult"))).getProperty("interfazsiniestros2")).getProperty("comprobarsipartecreado");
		
		Element elemento = new Element("comprobarsipartecreado"); 
		// idparte must be numeric. estado becomes true only for the exact string "true".
		elemento.addElement(new Element("idparte",Integer.valueOf(paq.getPropertyAsString("idparte"))),true);
		elemento.addElement(new Element("estado",paq.getPropertyAsString("estado").equals("true")),true);

		return elemento;
	}
}

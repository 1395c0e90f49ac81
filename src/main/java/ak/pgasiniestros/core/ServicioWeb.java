package ak.pgasiniestros.core;

import ak.db.GeneradorSQL;
import ak.elemento.Element;
import ak.general.Cadenas;
import ak.general.Conectividad;
import ak.general.Fecha;
import ak.general.Red;
import ak.geolocalizacion.AkEventosDeCambioDePosicion;
import ak.geolocalizacion.Posicion;
import ak.geolocalizacion.Ubicacion;
import ak.lista.SoapArray;
import ak.parametro.ColeccionDeParametros;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.impl.cookie.DateParseException;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ServicioWeb extends Base {
	
	private static final int MAX_TIEMPO_ESPERA_PRUEBA = 4;
	private static final String TAG = "ServicioWeb";
	private static final String _URLAutoConfiguracion = "http://oficina.proveedor.example/serviciospda/servicio.asmx";
	static boolean parametrosservidoractualizados = false;
	
	private static final int NUM_PRUEBAS_CONEXION_FALLIDAS = 3; 
	
	private int id;
	private String usu;
	private String pass;
	private String host;
	private String _host_alternativo;
	private String prov;
	private String nom;
	private int ver_bar;
	private int _version_servicio;
	private Date ult_comp_lic = null;
	private int activo;
	private int _ref_en_curso;
	private Date _ult_comp_conex;
	private int _en_linea;
	private Date _ult_comp_nom_servidor;
	
	private int _modo_geoloc;
	private Date _inicio_geloloc;
	private Date _fin_geloloc;
	private Date _ult_env_posicion;
	
	private int _desfase_horario;

	private int est_lic = Integer.MIN_VALUE;
	private int intentos_licenca = 0;
	
	private int tipoapp = 0;
	
	private Protocolo prot = null;

	//Cadena que se utiliza para identificar el dispositivo. Primero se obtiene el número de serie de la SIM. Si no lo tiene, IMEI.
	private static String iddispositivo;
	
	//0: Servicio desactivado, 1:Geolocalizando, 2: El servicio debe estar geolocalizando pero actualmente parado
	public static final int ESTADOGEOLOC_DESACTIVADO = 0;
	public static final int ESTADOGEOLOC_ALMACENANDO_POSICION = 1; 
	public static final int ESTADOGEOLOC_NO_ALMACENANDO_POSICION = 2;
	
	public static final int PETICION_USUARIO_NO_VALIDO = 0; 
	public static final int PETICION_DENEGADA = 1;
	public static final int PETICION_ACEPTADA = 2;
	public static final int PETICION_ACEPTADA_EN_CURSO = 3;

	public static final int ESTADOLICENCIA_Anulado = -1;
	public static final int ESTADOLICENCIA_Inactivo = 0;
	public static final int ESTADOLICENCIA_OK = 1;
	public static final int ESTADOLICENCIA_Prueba = 2;
	public static final int ESTADOLICENCIA_NoComprobadaPorNoExistirConexion = -2;
	public static final int ESTADOLICENCIA_ErrorServicio = -3;

	public static final int MODOGEOLOC_DESACTIVADA = 0;
	public static final int MODOGEOLOC_PERMANENTE = 1;
	public static final int MODOGEOLOC_FRANJA_HORARIA = 2;
	
	public static final int ESTADO_DESVINCULAR_LICENCIA_ACEPTADA = 0;
	public static final int ESTADO_DESVINCULAR_LICENCIA_NO_ACEPTADA = 1;
	private static final int max_intentos_licencia = 5;

	private static Ubicacion _ubicador = null;
	static boolean cargar_servicios_desde_bd = true;
	
	public static final int PARAMETROSERVIDOR_GUARDAR_HORA_INICIO_PARTE = 1;
	public static final int PARAMETORSERVIDOR_CREAR_PARTE_EN_PGA_AL_FINALIZAR = 48;
	public static final int PARAMETROSERVIDOR_REQUERIR_FOTO_INICIO_PARTE = 0;
	public static final int PARAMETROSERVIDOR_NO_MOSTRAR_BOTON_FIRMAR = 29;
	public static final int PARAMETROSERVIDOR_NO_PERMITIR_MODIFICAR_CITA = 3;
	public static final int PARAMETROSERVIDOR_LISTADOPARTES_REDUCIDO = 4;
	public static final int PARAMETROSERVIDOR_BLOQUEAR_GREMIO = 5; 
	public static final int PARAMETROSERVIDOR_NO_GUARDAR_INFO_COMPANYIA = 6;
	public static final int PARAMETROSERVIDOR_OPERARIO_INTRODUCE_HORAS = 7;
	public static final int PARAMETROSERVIDOR_NO_PERMITIR_GALERIA = 8;
	public static final int PARAMETROSERVIDOR_TIPO_TEXTO_MENU_RESOLUCION_2 = 9;
	public static final int PARAMETROSERVIDOR_ACTIVAR_SINCRONIZACION_AUTOMATICA = 10;
	public static final int PARAMETROSERVIDOR_NO_REQUERIR_RAZON_AL_MODIFICAR_CITA = 11;
	public static final int PARAMETROSERVIDOR_FORMATO_CITA_INI_FIN = 12;
	public static final int PARAMETROSERVIDOR_NO_REQUERIR_FIRMA_ASEGURADO = 13;
	public static final int PARAMETROSERVIDOR_NO_MOSTRAR_TIPO_INMUEBLE = 14;
	public static final int PARAMETROSERVIDOR_NO_MOSTRAR_INSERCION_BAREMOS_EN_RESOLUCION_NORMAL = 15;
	public static final int PARAMETROSERVIDOR_NO_REQUERIR_RESOLUCION_PARA_FINALIZAR_UN_PARTE = 16;
	public static final int PARAMETROSERVIDOR_INCLUIR_TRABAJOS_PENDIENTES = 17;
	public static final int PARAMETROSERVIDOR_MOSTRAR_DESCRIPCION_EN_LISTADO = 18;
	public static final int PARAMETROSERVIDOR_REQUERIR_FOTO_DOCUMENTO = 19;
	public static final int PARAMETROSERVIDOR_LISTADOPARTES_2 = 20;
	public static final int PARAMETROSERVIDOR_MOSTRAR_REQUIERE_ATENCION_COMO_TIPO_RESOLUCION = 21;
	public static final int PARAMETROSERVIDOR_NO_MOSTRAR_TIPO_RESOLUCION_PRIMERA_VISITA = 22;
	public static final int PARAMETROSERVIDOR_NO_PERMITIR_ENVIAR_INFO = 23;
	public static final int PARAMETROSERVIDOR_PREGUNTAR_SI_SE_DESEA_ENVIAR_IMG_A_PROVEEDOR = 24;
	public static final int PARAMETROSERVIDOR_NO_MOSTRAR_BOTON_ENVIAR_POR_EMAIL = 25;
	public static final int PARAMETROSERVIDOR_NO_MOSTRAR_BOTON_COMPARTIR = 26;
	public static final int PARAMETROSERVIDOR_NO_MOSTRAR_BOTON_AGENDA_DE_TELEFONOS = 27;
	public static final int PARAMETROSERVIDOR_NO_MOSTRAR_BOTON_DIBUJO = 28;
	public static final int PARAMETROSERVIDOR_NO_MOSTRAR_TIPO_RESOLUCION_NO_ATENDER = 30;
	public static final int PARAMETROSERVIDOR_TIPO_TEXTO_MENU_RESOLUCION_3 = 31;
	public static final int PARAMETROSERVIDOR_PEDIR_FOTO_DOCUMENTO_AL_FINALIZAR_PARTE = 32;
	public static final int PARAMETROSERVIDOR_BLOQUEAR_PARTE_PARA_FINALIZAR = 33;
	public static final int PARAMETROSERVIDOR_NO_DEJAR_GUARDAR_PARTE_SI_NO_SE_ESTABLECE_CHECKIN = 34;
	public static final int PARAMETROSERVIDOR_NO_MOSTRAR_BOTON_REALIZAR_CHECKIN = 35;
	public static final int PARAMETROSERVIDOR_EL_EMPLEADO_ASOCIADO_PUEDE_ENVIAR_MENSAJES = 36;
	
	public static final int PARAMETROSERVIDOR_LISTADOPARTES_3 = 37;
	public static final int PARAMETROSERVIDOR_GUARDAR_FECHA_CREACION_IMG = 38;
	
	public static final int PARAMETROSERVIDOR_MOSTRAR_ADVERTENCIA_SE_GUARDA_HORA_DESCARGA = 39;
	public static final int PARAMETORSERVIDOR_SOLO_1_INTENTO_ENVIARFOTOS_EN_RED_MOVIL = 40;
	public static final int PARAMETORSERVIDOR_GENERAR_CITA_EN_PLANIFICADOR = 41;
	public static final int PARAMETORSERVIDOR_MOSTRAR_BOTONERA_ENVIO_HITOS_MAPFRE = 42;
	public static final int PARAMETORSERVIDOR_FILTRAR_BAREMOS_POR_PROVEEDOR = 43;
	public static final int PARAMETORSERVIDOR_OBLIGAR_DATOS_FIRMA = 44;
	public static final int PARAMETORSERVIDOR_NO_VOLCAR_DNI_EN_FIRMA = 45;
	public static final int PARAMETORSERVIDOR_OBLIGAR_INSERTAR_MOTIVO = 46;
	public static final int PARAMETORSERVIDOR_ASIGNAR_MAXIMO_GROSOR_FIRMA = 47;
	
	public static final int PARAMETORSERVIDOR_PERMITIR_ENVIAR_PARTES_EN_BLANCO = 49;
	
	private static final String param_parametroservidor = "paramserv";
	
	private static ArrayList<ParametrosServidor> params_servidor = new ArrayList<ParametrosServidor>();
	private static boolean params_cargados = false;  
	/**
	 * Devuelve un valor entero de la cadena int o 0 si se produce un error al devolver el valor
	 * @param val Cadena que contiene el valor entero a devolver
	 * @return
	 */
	private static int getValorINT(String val){
		int res = 0;
		try
		{
			res = Integer.valueOf(val);
		}
		catch(Exception e){
		}
		return res;
	}

	private static String setValorINT(int val){
		return String.valueOf(val);
	}
	/**
	 * Devuelve el valor boolean del valor que contiene la cadena "val". En el caso de que devuelva la cadena que contiene 1
	 * devolvera true, y en otro caso false
	 * @param val
	 * @return
	 */
	private static boolean getValorBOOL(String val){
		boolean res = false;
		try
		{
			res = "1".equals(val);
		}
		catch(Exception e){
		}
		return res;
	}

	private static String setValorBOOL(boolean val){
		return val ? "1" : "0";
	}

	ArrayList<Integer> ListadoParametrosServidor() throws InterruptedException{
		ArrayList<Integer> resultado = new ArrayList<Integer>();
		ArrayList<String> lista = BaseDeDatos.getParametroListaValor(id,param_parametroservidor);
		if(lista!=null){
			for(String item:lista){
				resultado.add(getValorINT(item));
			}
		}
		return resultado;
	}
	public boolean ParametroActivo(int param) throws Exception{
		return ParametroActivo(param,false);
	}
	
	static void cargarParametrosEnLocal() throws Exception{
		if(params_servidor == null)
			params_servidor = new ArrayList<ParametrosServidor>();
		else
			params_servidor.clear();
		ArrayList<ServicioWeb> ls = Listado();
		if(ls!=null){
			for(ServicioWeb s: ls){
				ParametrosServidor param = new ParametrosServidor();
				param.idservicio = s.id;
				ArrayList<String> lparam = BaseDeDatos.getParametroListaValor(s.id,param_parametroservidor);
				if(lparam == null){
					lparam = new ArrayList<String>();
				}
				for(String item:lparam){
					param.listado.add(getValorINT(item));
				}
				params_servidor.add(param);
			}
		}
		params_cargados = true;
	}
	
	/**
	 * Actualiza remotamente todos los parametros de servidor de los servicios activos
	 * @throws InterruptedException 
	 */
	static void cargarParametrosEnRemoto() throws InterruptedException{
		if(!parametrosservidoractualizados){
			ArrayList<ServicioWeb> s = null;
			try{
				s = ListadoActivos();
			}catch(Exception e){}
			if(s!=null){
				//Actualizamos los parametros del servidor para el servicio web que proceda
				for(ServicioWeb item:s){
					if(item.seleccionaHostDestino()){
						try{
							item.RecargarParametrosDeServidor();	
						}catch(Exception e){
							Context a = Sistema.a;
						}
					}
				}
				parametrosservidoractualizados = true;
			}
		}
	}
	/**
	 * Comprueba si el parametro pasado por parametros esta activo o no
	 * @param param
	 * @param global Si el parametro se encuentra activo en alguno de los servicios devuelve true
	 * @return
	 */
	public boolean ParametroActivo(int param, boolean global) throws Exception {
		boolean res = false;
		if(!params_cargados){
			cargarParametrosEnLocal();
		}
		for(ParametrosServidor item : params_servidor){
			if(item.idservicio==id || global){
				for(Integer i: item.listado){
					if(param == i){
						res = true;
						break;
					}
				}
				if(!global)
					return res;
			}
		}
		return res;
	}

	public void RecargarParametrosDeServidor() throws IOException, XmlPullParserException, InterruptedException{
		if(Conectividad.existeConexion(Sistema.a)){
			ArrayList<Integer> params = getListaParametro();
			//guardamos los parametros en local
			ParametrosServidor p = null;
			if(params!=null){
				for(ParametrosServidor item: params_servidor){
					if(item.idservicio == id){
						p = item;
						item.listado.clear();
					}
				}
				BaseDeDatos.BorrarParametroLista(id, param_parametroservidor);
				if(p==null){
					p = new ParametrosServidor();
					p.idservicio = id;
					params_servidor.add(p);
				}				
				for(Integer item:params){
					p.listado.add(item);
					BaseDeDatos.InsertarParametroListaValor(id, item, param_parametroservidor);
				}
			}
		}
	}

	int actualizarInfoVersionServicioWeb() throws Exception{
		int veraux = GetVersionCode();
		setVersionServicio(veraux);
		BaseDeDatos.RealizaUpdateSobreCampo("serviciosweb", "version_servicio", getVersionServicio(), "id", Integer.valueOf(getID()));
		return veraux;
	}

	ServicioWeb(){
		try{inicializar(Integer.MIN_VALUE, "", "", "", 0, "","", 0,new Date(), 1, Integer.MIN_VALUE,null, 0, null,0,(Date) Fecha.FechaCero.clone(),(Date) Fecha.FechaCero.clone(),(Date) Fecha.FechaCero.clone(),0,"");}catch(Exception e){}
	}

	public String getRutaPaqueteInstalacion(){
		return "http://" + prot.getHost() + "/interfazsiniestros2/AndroidPGASiniestros.apk";
	}

	public String getNombreUsuario(){
		return nom;
	}
	
	public int getVersionBaremo(){
		return ver_bar;
	}
	void setVersionBaremo(int ver){
		ver_bar = ver;
	}
	
	/**
	 * Devuelve la version del servidor
	 * @return
	 */
	int getVersionServicio(){
		return this._version_servicio;
	}
	void setVersionServicio(int version){
		this._version_servicio = version;
		if(prot!=null)
			prot.setVersionServicio(version);
	}
	int getTipoProtocolo(){
		int tipo_prot;
		if(prot!=null){
			tipo_prot = prot.getTipoProtocolo();
		}
		else{
			tipo_prot = 0;
		}
		return tipo_prot;
	}
	/**
	 * Devuelve el ID del parte en curso con el servidor, MIN_VALUE si no hay parte en curso
	 * @return
	 */
	int getRefParteEnCurso(){
		return _ref_en_curso;
	}
	
	public boolean getExisteParteEnCurso(){
		return _ref_en_curso!=Integer.MIN_VALUE;
	}
	/**
	 * Asigna a este servicio web el id del parte en curso
	 * @param ref
	 * @throws Exception
	 */
	void setRefParteEnCurso(int ref) throws Exception{
		int ref_actual = _ref_en_curso;
		_ref_en_curso = ref;
		try { 
			if(!BaseDeDatos.Modificar(this)){
				_ref_en_curso = ref_actual;
			}	
		} catch (Exception e) {
			_ref_en_curso = ref_actual;
			throw e;
		}
	}
	/**
	 * Desvincula el parte en curso de este servicio
	 * @throws Exception
	 */
	void desvincularParteEnCurso() throws Exception{
		setRefParteEnCurso(Integer.MIN_VALUE);
	}
	public boolean getActivo() {
		return activo>0;
	}
	public void setActivo(boolean valor){
		if(valor)
			activo = 1;
		else 
			activo = 0;
	}
	/**
	 * Devuelve el modo de geolocalización del dispositivo para este servicio
	 * @return
	 */
	public int getModoGeolocalizacion(){
		return _modo_geoloc;
	}
	
	void setModoGeolocalizacion(int geolocalizacion_permanente){
		this._modo_geoloc = geolocalizacion_permanente;
	}
	
	/**
	 * Devuelve la hora de inicio de geolocalización.
	 * @return
	 */
	public Date getInicioGeolozacion(){
		return _inicio_geloloc;
	}
	
	public void setInicioGeolozacion(Date hora){
		_inicio_geloloc = hora;
	}
	
	public Date getFinGeolozacion(){
		return _fin_geloloc;
	}

	public void setFinGeolozacion(Date hora){
		_fin_geloloc = hora;
	}

	/**
	 * Devuelve la hora del ultimo envio de posicion correcto
	 * @return
	 */
	public Date getUltimoEnvioDePosicion(){
		return _ult_env_posicion;
	}

	private void setUltimoEnvioDePosicion(Date ult_env_posicion){
		_ult_env_posicion = ult_env_posicion;
	}
	
	int getDesfaseHorario(){
		return _desfase_horario;
	}
	
	void setDesfaseHorario(int segundos){
		_desfase_horario = segundos;
	}
	
	/**
	 * Obtiene del servidor los parametros del usuario, y los almacena
	 * @throws InterruptedException 
	 */
	public void obtenerParametrosDeUsuario() throws InterruptedException{
		//Si no estamos dados de alta en BDatos no se realizan comprobaciones
		if(this.id!=Integer.MIN_VALUE){
			ValidarUsuario();
			//almacenamos los campos en base de datos
			BaseDeDatos.RealizaUpdateSobreCampo("serviciosweb", "modo_geolocalizacion", getModoGeolocalizacion(), "id", Integer.valueOf(id));
			BaseDeDatos.RealizaUpdateSobreCampo("serviciosweb", "hora_inicio_geloc", Fecha.DateToFormatoHora(getInicioGeolozacion()), "id", Integer.valueOf(id));
			BaseDeDatos.RealizaUpdateSobreCampo("serviciosweb", "hora_fin_geloc", Fecha.DateToFormatoHora(getFinGeolozacion()), "id", Integer.valueOf(id));	
		}
	}
	
	public boolean Insertar() throws Exception {
		ListaMensajesFlush();
		RealizarComprobaciones();
		tipoapp = GetTipoAplicacion();
		try{prov = this.NombreProveedor();}catch(Exception e){prov = "";};
		if (!BaseDeDatos.Insertar(this)) {
			this.AnaydirMensaje("Ha ocurrido un error al guardar el servidor '"+host+"' en la base de datos");
			throw new Exception("No se ha podido guardar los datos");
		}
        id = BaseDeDatos.UltimoID;
        
        //Asignamos el id del servicio al protocolo
        prot.setIDServicio(id);
        //Leer los parametros que incorpora el servicio
        RecargarParametrosDeServidor();
        servicios_cargados.add(this);
        //comprobamos la licencia
        CheckeaLicencia(true);
        
        AnaydirMensaje("Se ha creado el servicio con ID="+String.valueOf(id));
        return(true);
	}
	
	public boolean Modificar() throws Exception {
		ListaMensajesFlush();
		RealizarComprobaciones();
		tipoapp = GetTipoAplicacion();
		
		try{prov = this.NombreProveedor();}catch(Exception e){prov = "";};

		if (!BaseDeDatos.Modificar(this)) {
			this.AnaydirMensaje("El servidor '"+host+"' no ha podido ser almacenado");
			throw new Exception("El servidor '"+host+"' no ha podido ser almacenado");
		}
		AnaydirMensaje("Se ha modificado el servicio con ID="+String.valueOf(id));
		//comprobamos la licencia
        CheckeaLicencia(true);
		return(true);
	}
	
	public boolean Eliminar() throws Exception {
		ListaMensajesFlush();
		
		if(BaseDeDatos.getNumeroPartesAsociados(this)>0){
			AnaydirMensaje("Error al eliminar el servidor '"+host+"' ya que tiene partes asociados activos");
			throw new Exception("Error al eliminar el servidor '"+host+"' ya que tiene partes asociados activos");
		}
		if (!BaseDeDatos.Eliminar(this)) {
			AnaydirMensaje("Error al eliminar el servidor '"+host+"' de la base de datos");
			throw new Exception("Error al eliminar el servidor '"+host+"' de la base de datos");
		}
		servicios_cargados.remove(this);
		BaseDeDatos.BorrarParametroLista(id, param_parametroservidor);
		return(true);
	}
	static ServicioWeb get(int id) throws Exception{
		ServicioWeb resultado = null;
		if(id == Integer.MIN_VALUE){
			resultado = getVacio();
		}
		else{
			for(ServicioWeb item: servicios_cargados){
				if(id == item.id)
					resultado = item;
			}
		}
		if(resultado == null){
			resultado = BaseDeDatos.getIDServicioWeb(id, null);
			if(resultado!=null)
				servicios_cargados.add(resultado);
		}
		return resultado;
	}
	
	public static ArrayList<ServicioWeb> ListadoActivos() throws Exception{
		return ListadoActivos(false);
	}
	public static ArrayList<ServicioWeb> ListadoActivos(boolean primera_en_blanco) throws Exception{
		ArrayList<ServicioWeb> ls = new ArrayList<ServicioWeb>();
		if(primera_en_blanco){
			ServicioWeb vacio = getVacio();
			ls.add(vacio);
		}
		ArrayList<ServicioWeb> l = Listado();
		for(ServicioWeb item:l){
			if(item.getActivo())
				ls.add(item);
		}
		return ls;
	}
	
	public static ArrayList<Integer> ListadoIdActivos() throws Exception{
		ArrayList<Integer> ls = new ArrayList<Integer>();
		ArrayList<ServicioWeb> l = Listado();
		for(ServicioWeb item:l){
			if(item.getActivo())
				ls.add(item.id);
		}
		return ls;
	}

	static ArrayList<Integer> getIDsNoActivos() throws Exception{
		ArrayList<Integer> l = null;
		ArrayList<ServicioWeb> ls = Listado();
		if(ls!=null){
			l = new ArrayList<Integer>(ls.size());
	        for(ServicioWeb item: ls){
	        	if(!item.getActivo()){
	        		l.add(Integer.valueOf(item.id));
	        	}
	        }
		}
		return l;
	}

	public boolean esPartePerteneceAServicio(Parte p){
		if(p==null)
			return false;
		return this.getID() == p.getIdServicioWeb();
	}

	public ArrayList<Empresa> getListadoDeEmpresas() throws InterruptedException{
		ArrayList<Empresa> resultado = BaseDeDatos.getListadoEmpresa(" ref_servicio = " + String.valueOf(id), "nombre ASC");
		return resultado;
	}

	static final private ArrayList<ServicioWeb> servicios_cargados = new ArrayList<ServicioWeb>();
	public static ArrayList<ServicioWeb> Listado() throws Exception {
		//Cargar los servicios seleccionados, para evitar estar recargando continuamente por si desde el listado, se
		//modifica algún proveedor
		
		if(cargar_servicios_desde_bd){
			ArrayList<ServicioWeb> ls = BaseDeDatos.ListadoServiciosWeb(null);
			if(ls!=null){
				for(ServicioWeb nuevo: ls){
					boolean insertar = true;
					for(ServicioWeb item: servicios_cargados){
						if(nuevo.id == item.id){
							insertar = false;
							break;
						}
					}
					if(insertar){
						servicios_cargados.add(nuevo);
					}
				}
			}
			cargar_servicios_desde_bd = false;
		}
		return servicios_cargados;
	}
	
	public static ServicioWeb get(Parte p) throws Exception {
		return get(p.getIdServicioWeb());
	}
	
	/**
	 * En el caso de que se importe desde un AutoGenerar, este deberá crear un servicio web
	 * @param url
	 * @param usuario
	 * @param password
	 * @throws Exception
	 */
	public ServicioWeb(String url, String url_alt, String usuario, String password) throws Exception {
		inicializar(Integer.MIN_VALUE, url, usuario, password, 0, "", "", 0,new Date(), 1, Integer.MIN_VALUE, null, 0, null,0,(Date) Fecha.FechaCero.clone(),(Date) Fecha.FechaCero.clone(),(Date) Fecha.FechaCero.clone(),0,url_alt);
	}

	static ServicioWeb getVacio(){
		ServicioWeb s = new ServicioWeb();
        s.setNombreProveedor("<<TODOS>>");
        return s;
	}
	
	/**
	 * Si es necesario, actualiza el nombre del servidor desde el protocolo
	 * @throws Exception
	 */
	private void actualizarNombreServidor() throws Exception{
		ArrayList<Parametro> lp = new ArrayList<Parametro>(2);
		  lp.add(new Parametro("nombre_servidor",getHost()));
		  lp.add(new Parametro("usuario",getUser()));
		  SoapObject peticion = Protocolo.soap("GetConfiguracionServidor","http://tempuri.org/GetConfiguracionServidor","http://tempuri.org/",_URLAutoConfiguracion,lp,true,120);
		  SoapObject peticion1 = (SoapObject) peticion.getProperty(0);
		  SoapObject paq = (SoapObject) peticion1.getProperty(0);//"paquete"
		  if(paq.getAttributeAsString("tipo").equals("error")){
  			SoapObject error = (SoapObject) peticion1.getProperty("error");
  			String txt = error.getPropertyAsString("mensaje");
  			throw new Exception(txt);
		  }
		  else{
			  SoapObject paq1 = (SoapObject) paq.getProperty("servidor");
			  if(paq1.getAttribute("activo").equals("si")){
				  String nom_nuevo = paq1.getPropertyAsString("nombre");
				  this.setHost(nom_nuevo);
				  //marcamos que hemos realizado la comprobación de nombre de servidor en la fecha actual
				  setUltimaComprobacionNombreServidor(new Date());
				  BaseDeDatos.Modificar(this);
			  }
		  }
	}
	
	public static ServicioWeb AutoGenerar(String codigo) throws Exception{
		String usu;
		String pass;
		String host;
		ArrayList<Parametro> lp = new ArrayList<Parametro>();
		  lp.add(new Parametro("codigo",codigo));
		  SoapObject peticion = Protocolo.soap("GetConfiguracion","http://tempuri.org/GetConfiguracion","http://tempuri.org/",_URLAutoConfiguracion,lp,true,120);
		  SoapObject peticion1 = (SoapObject) peticion.getProperty(0);
		  SoapObject peticion2 = (SoapObject) peticion1.getProperty(0);//"paquete"
		  if(peticion2.getAttributeAsString("tipo").equals("error")){
  			SoapObject error = (SoapObject) peticion2.getProperty("error");
  			String txt = error.getPropertyAsString("mensaje");
  			throw new Exception(txt);
		  }
		  else{
			  SoapObject peticion3 = (SoapObject) peticion2.getProperty("configuracion");
			  usu = peticion3.getPropertyAsString("usuario");
			  pass = peticion3.getPropertyAsString("password");
			  host = peticion3.getPropertyAsString("host");
			  //Marcamos la configuración como recibida en el servidor
			  lp.clear();
			  lp.add(new Parametro("codigo",codigo));
			  try{
				  peticion = Protocolo.soap("MarcarConfiguracionRecibida","http://tempuri.org/MarcarConfiguracionRecibida","http://tempuri.org/",_URLAutoConfiguracion,lp,true,120);
			  }
			  catch(Exception e){}
		  }
		  return new ServicioWeb(host,"",usu,pass);
	}

	ServicioWeb(Integer _id, String url, String usuario, String password, int tipoapp, String nomprov, String nomusu, int verbar,int ref_parte_en_curso, String ultima_comprobacion_conexion,int en_linea,String ultima_comprobacion_nombre_servidor,int geoloc_permanente,Date ini_geoloc,Date fin_geoloc,Date ult_env_posicion,int desfase_horario, String host_alternativo) throws Exception {
		
		inicializar(_id, url, usuario, password, tipoapp,nomprov,nomusu,verbar, new Date(), 1,ref_parte_en_curso,Fecha.FormatoFechaToDate(ultima_comprobacion_conexion),en_linea,Fecha.FormatoFechaToDate(ultima_comprobacion_nombre_servidor),geoloc_permanente,ini_geoloc,fin_geoloc,ult_env_posicion,desfase_horario,host_alternativo);
        
	}

	boolean EsElMismo(ServicioWeb s){
		if(s==null)
			return false;
		return prot.equals(s.prot) && usu.equals(s.usu) && activo == s.activo;
				
	}
	
	int getTipoAplicacion(){
		return (tipoapp);
	}

	int getID() {
		return (id);
	}

	void setID(Integer _id) {
		id = _id;
	}

	public String getUser() {
		return(usu);
	}

	public String getPassword() {
		return(pass);
	}

	public String getHost() {
		return(host);
	}
	public void setHost(String h){
		this.host = h;
		prot.setHost(h);
	}
	
	public String getHostAlternativo() {
		return(this._host_alternativo);
	}
	public void setHostAlternativo(String h){
		this._host_alternativo = h;
	}

	public void setUsuario(String usuario) {
		usu = usuario;
		prot.setUsuario(usuario);
	}

	public void setPassword(String password) {
		pass = password;
		prot.setPassword(password);
	}

	public String getNombreProveedor() {
		return(prov);
	}
	
	private void inicializar(int id,String host, String usu, String pass, int tipoapp, String nomproveedor, String nombre_usuario, int ver_baremo,Date ult_comp_licencia,int activo,int id_parte_en_curso,Date ult_comp_conexion,int en_linea, Date ult_comp_nombre_servidor,int geoloc_permanente,Date inicio_geoloc,Date fin_geoloc,Date ult_env_posicion, int desfase_horario, String host_alternativo) throws Exception{
		GenerarIdDispositivo();
		
		this.id = id;
		this.host = host;
		this._host_alternativo = host_alternativo;
		this.usu = usu;
		this.pass = pass;
		this.tipoapp = tipoapp;
		prov = nomproveedor;
		nom = nombre_usuario;
		ver_bar = ver_baremo;
		ult_comp_lic = ult_comp_licencia;
		this.activo = activo;
		_ref_en_curso = id_parte_en_curso;
		_en_linea = en_linea;
		_modo_geoloc = geoloc_permanente;
		_inicio_geloloc = inicio_geoloc;
		_fin_geloloc = fin_geoloc;
		_ult_env_posicion = ult_env_posicion;
        this._desfase_horario = desfase_horario;
        

		if(ult_comp_conexion == null){
			_ult_comp_conex = new Date();
		}
		else{
			_ult_comp_conex = ult_comp_conexion;
		}
		if(ult_comp_nombre_servidor==null){			
			_ult_comp_nom_servidor = new Date();
		}
		else{
			_ult_comp_nom_servidor = ult_comp_nombre_servidor;
		}
		prot = new ProtocoloInterfazSiniestros(this);
		if(_ubicador==null)
			getUbicador();
	}

	void setNombreProveedor(String nom) {
		prov = nom;
	}
	
	private static final int TIPO_PRUEBA_PING = 1;
	
	public boolean Probar() throws IOException, XmlPullParserException {
		String mensaje = "";
		int contador=0;
		while(contador<NUM_PRUEBAS_CONEXION_FALLIDAS){			
			if(!Red.realizarPing(prot.getHost(),MAX_TIEMPO_ESPERA_PRUEBA)){
				//Seria una chapuza que no respondiera a la primera 
				if((contador+1)==NUM_PRUEBAS_CONEXION_FALLIDAS){
					mensaje = "No se ha podido establecer conexión con "+prot.getHost();
					throw new IOException(mensaje);
				}
				
				contador++;
			}
			else
				break;
		}
		return(true);
	}

	public boolean ValidarUsuario() {
		boolean res;
		try{
			res = false;
			ColeccionDeParametros params = prot.ValidarUsuarioExtendido();
			if(params!=null)
				res = true;
			nom = prot.getNombreUsuario();
			if(res){
				ak.parametro.Parametro p = params.getParametro("PARAM_MODOGEOLOC");
				if(p!=null)
					setModoGeolocalizacion(p.getParametroINT());
				else
					setModoGeolocalizacion(MODOGEOLOC_DESACTIVADA);
				BaseDeDatos.RealizaUpdateSobreCampo("serviciosweb", "modo_geolocalizacion", getModoGeolocalizacion(), "id", Integer.valueOf(getID()));
				p = params.getParametro("PARAM_HORAINIGEOLOC");
				if(p!=null)
					setInicioGeolozacion(Fecha.FormatoHoraToDate(p.getParametro()));
				else
					setInicioGeolozacion((Date) Fecha.FechaCero.clone());
				BaseDeDatos.RealizaUpdateSobreCampo("serviciosweb", "hora_inicio_geloc", Fecha.DateToFormatoHora(getInicioGeolozacion()), "id", Integer.valueOf(getID()));
				p = params.getParametro("PARAM_HORAFINGEOLOC");
				if(p!=null)
					setFinGeolozacion(Fecha.FormatoHoraToDate(p.getParametro()));
				else
					setFinGeolozacion((Date) Fecha.FechaCero.clone());
				BaseDeDatos.RealizaUpdateSobreCampo("serviciosweb", "hora_fin_geloc", Fecha.DateToFormatoHora(getFinGeolozacion()), "id", Integer.valueOf(getID()));
			}
		}
		catch(Exception e){
			res = false;
		}
		return res;
		
	}

	String GetMailEnvio() throws Exception {
		return(prot.GetMailEnvio());
	}

	/**
	 * Duplica el parte dado en el servidor de partes disponibles
	 * @param p
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	boolean duplicarParte(Parte p) throws IOException, XmlPullParserException {
		boolean resultado = false;
		if(p.IDParte!=Integer.MIN_VALUE){
			int tiporesolucion = p.getTipoResolucion();
			if(tiporesolucion == 5){
				resultado = prot.duplicarParte(p.IDParte, p.getFechaProximaCita(), p.getFechaFinProximaCita());
			}
			else{
				if(tiporesolucion == 6){
					resultado = prot.duplicarParte(p.IDParte, null,null);
				}
			}
		}
		return resultado;
	}

	/**
	 * Envia una accion para el parte indicado por parametros
	 * @param p
	 * @param idtipo Identificador del tipo de accion
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	boolean enviarAccion(Parte p, int idtipo) throws IOException, XmlPullParserException{
		return prot.enviarAccion(p.IDParte,idtipo);
	}

	int GetVersionCode() throws Exception {
		return (prot.GetVersionCode());
	}

	int GetTipoAplicacion() throws IOException, XmlPullParserException {
		return (prot.getTipoAplicacion());
	}

	String NombreProveedor() throws IOException, XmlPullParserException {
		return (prot.NombreProveedor());
	}
	/*
	 * Valida la licencia del dispositivo contra el servidor y devuelve su estado
	 */
	int ValidarLicencia() throws IOException, XmlPullParserException {
		return prot.ValidarLicencia(getIdDispositvo());
	}

	ArrayList<Integer> getListaParametro() throws IOException, XmlPullParserException {
		ArrayList<Integer> res;
		if(getTipoProtocolo()==1){
			res = ((ProtocoloInterfazSiniestros)prot).getListaParametro();
		}
		else{
			res = new ArrayList<Integer>();
		}
		return(res);
	}

	ArrayList<Parte> ListadoPartes() throws IOException, XmlPullParserException, NumberFormatException, DateParseException {
		return prot.getPartesDisponibles();
	}

	ArrayList<Empresa> getlistadoEmpresas() throws IOException, XmlPullParserException {
		return prot.getListadoDeEmpresas();
	}

	Element getIdParteCreadoPorProtocoloPGA(int idcomunicado) throws IOException, XmlPullParserException {
		return prot.getComprobarSiParteCreado(idcomunicado);
	}
	/**
	 * Devuelve la hora local corregida con el desfase horario del servidor
	 * 
	 * @return
	 */
	Date getAhora() {
		Date ahora = Fecha.getFechaLocal();
		return Fecha.AñadirSegundos(ahora, _desfase_horario);
	}
	/**
	 * Devuelve la hora obtenida desde el servidor
	 * @return
	 */
	Date getAhoraServidor() throws IOException, XmlPullParserException, DateParseException {
		return prot.getAhora();
	}
	
	boolean EnviarFotografia(Imagen i,int idparte, boolean forzar_atencion) throws Exception{
		return(prot.EnviarImagen(i,idparte,forzar_atencion));
	}

	boolean EnviarDibujo(Imagen i,int idparte) throws Exception{
		return(prot.EnviarImagen(i,idparte,false));
	}

	boolean EnviarFirma(Imagen i,int idparte) throws Exception{
		return(prot.EnviarImagen(i,idparte,false));
	}

	PaqueteSincronizacionBaremo getListadoBaremos(int version) throws IOException, XmlPullParserException {
		return prot.getListadoBaremos(version,this.getID());
	}

	public boolean EnviarParte(Parte par) throws Exception {
		return prot.EnviarParte(par);
	}

	boolean MarcarParteComoRecibido(Parte par) throws IOException, XmlPullParserException {
		return prot.MarcarParteComoRecibido(par);
	}

	boolean ModificarFechaCita(int idparte, Date fec, String razon) throws Exception {
		return prot.ModificarFechaCita(idparte, fec, razon);
	}

	boolean ModificarFechaCitaIniFin(int idparte, Date fec_ini, Date fec_fin, String razon) throws Exception {
		return prot.ModificarFechaCitaIniFin(idparte, fec_ini, fec_fin, razon);
	}

	int ComprobarParte(int idparte) throws IOException, XmlPullParserException {
		return prot.ComprobarParte(idparte);
	}
	/**
	 * Si se ha establecido como usuario válido se
	 * pide el listado de preguntas
	 * @return
	 */
	Preguntas GetListadePreguntas() throws IOException, XmlPullParserException, InterruptedException{
		//Obtener la mayor version de las preguntas que tenemos para pedir las nuevas 
		//preguntas asociadas a esa version
		return prot.getListadoDePreguntas(Preguntas.getVersionMaxima(getID()));
	}
	ArrayList<NodoSelectivo> getListadoDeNodosSelectivos() throws IOException, XmlPullParserException, InterruptedException{
		return prot.getListadoDeNodosSelectivo(NodoSelectivo.getVersionMaxima(getID()));
	}
	ArrayList<Imagen> getImagenesAsociadasAParte(int idparte) throws IOException, XmlPullParserException{
		return prot.getImagenAsociadaAParte(idparte);
	}
	
	boolean desbloquearPartesEnCurso() throws IOException, XmlPullParserException{
		return prot.desbloquearPartesEnCurso();
	}
	ArrayList<Operario> getOperariosAsociados() throws IOException, XmlPullParserException{
		return prot.getOperariosAsociados();
	}
	
	boolean reasignarParteAOperario(int idparte, int idoperario) throws IOException, XmlPullParserException{
		return prot.reasignarParteAOperario(idoperario, idparte);
	}
	
	boolean desasignarParteAOperario(int idparte, int idoperario) throws IOException, XmlPullParserException{
		return prot.desasignarParteAOperario(idparte);
	}
	
	boolean enviarInfo(int tipo_info, int id_parte, Object info) throws Exception{
		if(ParametroActivo(ServicioWeb.PARAMETROSERVIDOR_NO_PERMITIR_ENVIAR_INFO)){
			throw new Exception("El proveedor de servicios no permite el envio de información");
		}
		return prot.enviarInfo(tipo_info, id_parte, info);
	}
	/**
	 * Devuelve una clase con informacion sobre si es posible o no solicitar un nuevo parte
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public SolicitarParte solicitarNuevoParte() throws IOException, XmlPullParserException{
		SolicitarParte resultado;
		try{
			return prot.solicitarNuevoParte();
		}
		catch(Exception e){
			resultado = new SolicitarParte(1,e.getMessage());
		}
		return resultado;
	}
	int desvincularLicencia() throws IOException, XmlPullParserException {
		return prot.desvincularLicencia(getIdDispositvo());
	}

	Mensajes getMensajesServidor() throws IOException, XmlPullParserException {
		return prot.getMensajes();
	}

	boolean marcarMensajesComoRecibido(String id_lectura) throws IOException, XmlPullParserException {
		return prot.marcarMensajesComoRecibido(id_lectura);
	}
	
	boolean enviarNuevasPosiciones() throws IOException, XmlPullParserException, InterruptedException {
		 //Obtenemos las posiciones pendientes de envio almacenadas en local (tipo de comunicacion 4)
	    ArrayList<Comunicacion> lc = BaseDeDatos.ListadoComunicaciones(" ref_servicio = " + String.valueOf(getID()) + " AND tipo_comunicacion = " + String.valueOf(4), "id ASC");
		boolean resultado;
	    if(lc!=null){
	        if(lc.size()>0){
				ArrayList<String> lp = new ArrayList<String>(lc.size());
		        for(Comunicacion item:lc){
		        	lp.add(item.getCom());
		        }
		        resultado = prot.enviarPosiciones(lp);
		        if(resultado){
		        	ArrayList<Integer> lids = new ArrayList<Integer>(lp.size());
		        	for(Comunicacion item:lc){
		        		lids.add(item.getID());
		        	}
		        	BaseDeDatos.RealizaDeleteComu("comunicaciones", " id IN (" + GeneradorSQL.generaCadenaIN(lids,true) + ") ");
		        	//Almacenamos la hora del ultimo envio
		        	setUltimoEnvioDePosicion(new Date());
		        	BaseDeDatos.RealizaUpdateSobreCampo("serviciosweb", "ult_env_posicion", Fecha.DateToFormatoFecha(getUltimoEnvioDePosicion()), "id", Integer.valueOf(getID()));
		        }
	        }
	        else{
				resultado = true;
	    	}
		}
		else{
			//No se ha podido obtener las comunicaciones pendientes en local
			resultado = false;
		}
	    return resultado;
	}

	SoapArray<Alarma> getAlarmas() throws IOException, XmlPullParserException {
		return prot.getAlarmas();
	}
	
	boolean marcarAlarmasComoRecibido(String id_lectura) throws IOException, XmlPullParserException {
		return prot.marcarAlarmasComoRecibido(id_lectura);
	}
	/**
	 * Devuelve la lista de partes a procesar 
	 * @return
	 * @throws XmlPullParserException 
	 * @throws IOException 
	 */
	Element getCambiosDeEstado() throws IOException, XmlPullParserException {
		return prot.getCambiosDeEstado();
	}
	
	boolean marcarCambioDeEstadoComoRecibido(int idparte) throws IOException, XmlPullParserException {
		return prot.marcarCambioDeEstadoComoRecibido(idparte);
	}

	/**
	 * Se realizan comprobaciones con el host y el usuario. Si existen una serie de errores
	 * se generara una excepcion
	 * @throws Exception
	 */
	private void RealizarComprobaciones() throws Exception {
		if (Cadenas.EsNullOVacia(host)) {
			this.AnaydirMensaje("No se ha indicado ningun servidor");
			throw new Exception("No se ha indicado ningun servidor");
		}
		if (Cadenas.EsNullOVacia(usu)) {
			this.AnaydirMensaje("No se ha indicado ningun usuario");
			throw new Exception("No se ha indicado ningun usuario");
		}
		if (Cadenas.EsNullOVacia(pass)) {
			this.AnaydirMensaje("No se ha indicado ningun password");
			throw new Exception("No se ha indicado ningun password");
		}
		try{
			//Me da igual que el servidor tenga un error, lo que quiero comprobar es que el host que me
			//han introducido es un url correcto
			//Si ya existe inactivo, siempre y cuando haya introducido url correcta y usuario y password
			//correcto no tendrá problemas con el error de servidor
			if(getActivo())
				Probar();
		}catch(Exception e){
			this.AnaydirMensaje("El servidor '"+host+"' no responde");
			throw new Exception("El servidor '" + host+"' no responde");
		}
        if (getActivo() && !ValidarUsuario()) {
            this.AnaydirMensaje("El usuario o el password indicado no es correcto");
            throw new Exception("El usuario o el password indicado no es correcto");
        }
        ArrayList<ServicioWeb> listado = BaseDeDatos.ListadoServiciosWeb(null);
        if(listado!=null){
        	for(ServicioWeb item: listado){
        		//No nos interesan los servicios inactivos
            	if(getActivo()){
            		if(this.EsElMismo(item)){
       				 //Obviamente si es el mismo porque tienen el mismo id
       				 if(item.getID()!=this.id){
	    				this.AnaydirMensaje("El servidor en '"+host+"' con el usuario '"+usu+"' ya existe");
	       				throw new Exception("El servidor en '"+host+"' con el usuario '"+usu+"' ya existe");       				 
       				 }
            		}
            	}
        	}
        }
    }
	
	private static Ubicacion getUbicador() throws Exception{
		if(_ubicador==null && Sistema.a!=null){
			AkEventosDeCambioDePosicion ev = new AkEventosDeCambioDePosicion(){
				@Override
				public void alObtenerNuevaPosicion(Posicion p){
					try {
						enviarNuevaPosicionAColaDeSalida(p);
					} catch (Exception e) {}
				}
			};
			_ubicador = new Ubicacion(Sistema.a,ev);
		}
		return _ubicador;
	}
	/**
	 * Indica el estado del almacenamiento en el servicio de la posicion
	 * @return
	 */
	public int getEstadoAlmacenamientoUbicacion() throws Exception{
		int resultado;
		Ubicacion u = getUbicador();
		if(u!=null){
			if(u.getActivo()){
				if(this.seRequiereGuardarPosicionAhora())
					resultado = ESTADOGEOLOC_ALMACENANDO_POSICION;
				else
					resultado = ESTADOGEOLOC_NO_ALMACENANDO_POSICION;
			}
			else
				resultado = ESTADOGEOLOC_DESACTIVADO;
		}
		else{
			resultado = ESTADOGEOLOC_DESACTIVADO;
		}
		return resultado;
	}
	
	private static void enviarNuevaPosicionAColaDeSalida(Posicion p) throws Exception{
		 ArrayList<ServicioWeb> l = ServicioWeb.ListadoActivos();
		 if(l!=null){
			 Date ahora = new Date();
			 if(l.size()>0){
				 //Comunicacion de tipo posicion (4)
				 Comunicacion c = new Comunicacion(ahora,4);
				 c.setID(Integer.MIN_VALUE);
				 c.setProcesado(false);
				 c.setRef_img(Integer.MIN_VALUE);
				 c.setRef_parte(Integer.MIN_VALUE);
				 c.setTipo_protocolo(Integer.MIN_VALUE);
				 c.setCom(p.toString());
				 for(ServicioWeb item:l){
					 if(item.seRequiereGuardarPosicionAhora()){
						c.setRefServicio(item.getID());
						c.Insertar();
					 }
				 }
			 }
		 }
	}
	
	/**
	 * Establece si procede o no geolocalizar al dispositivo.
	 * Este método se ha de invocar cada vez que se modifiquen parametros como la hora de geolocalizacion o el modo
	 * de geolocalizacion de un servicio web. En caso de que exista servicios activos se activa el gps del dispositivo 
	 * en caso contrario se desactivara
	 * @throws Exception
	 */
	static void activarGeolocalizacionSiFueraNecesario() throws Exception{
		Ubicacion u = getUbicador();
		if(u!=null){
			boolean activar = false;
			//Comprobar si hay algún servicio que requiera de geolocalizar
			ArrayList<ServicioWeb> ls = ServicioWeb.ListadoActivos();
			if(ls!=null){
				for(ServicioWeb item: ls){
					if(item.seRequiereGuardarPosicionAhora()){
						activar = true;
						break;
					}
				}
			}
			if(activar){
				if(!u.getActivo())
					u.activar();
			}
			else{
				if(u.getActivo())
					u.desactivar();
			}
		}
	}

	public boolean EsMismoProveedor(ServicioWeb s) {
		return s!=null && getID() == s.getID();
	}

	public static ArrayList<ServicioWeb> ListadoPrimeraEnBlanco() throws Exception {
		ServicioWeb svacio = getVacio();
		ArrayList<ServicioWeb> res = new ArrayList<ServicioWeb>(); 
		res.add(svacio);
		ArrayList<ServicioWeb> ls = ServicioWeb.Listado();
		if(ls!=null){
			res.addAll(ls);
		}
		return res;
	}
	
	private static String getSimSerialNumber() {
		 TelephonyManager mTelephonyManager = (TelephonyManager) Sistema.a.getSystemService(Context.TELEPHONY_SERVICE);
		 return mTelephonyManager.getSimSerialNumber();
      }
	
	private static String getIMEI() {
		TelephonyManager tManager = (TelephonyManager) Sistema.a.getSystemService(Context.TELEPHONY_SERVICE);
		String uid = tManager.getDeviceId();
		return uid;
	}
	
	private static void GenerarIdDispositivo(){
		if(Cadenas.EsNullOVacia(iddispositivo)){
			String cadena = getSimSerialNumber();
			if(Cadenas.EsNullOVacia(cadena)){
				cadena = getIMEI();
				if(Cadenas.EsNullOVacia(cadena)){
						cadena = "PDA_SIN_IDENTIFICAR";
				}
			}
			iddispositivo = cadena;
		}
	}
	
	public static String getIdDispositvo(){
		GenerarIdDispositivo();
		return iddispositivo;
	}
	
	/**
	 * Devuelve el estado de la licencia del servicio. 
	 * @return
	 */
	public int getEstadoLicencia() {
		return this.est_lic;
	}
	void setEstadoLicencia(int estado){
		this.est_lic = estado;
	}
	
	/**
	 * Devuelve la fecha de la ultima conexion establecida.
	 * @return
	 */
	public Date getUltimaConexionEstablecida(){
		return _ult_comp_conex;
	}
	public void setUltimaConexionEstablecida(Date fecha){
		_ult_comp_conex = fecha;
	}

	public Date getUltimaComprobacionLicencia(){		
		return ult_comp_lic;
	}
	void setUltimaComprobacionLicencia(Date fecha){
		ult_comp_lic = fecha;
	}
	
	/**
	 * Devuelve la ultima vez que se compruebo el nombre del servidor con el asociado al empleado
	 * @return
	 */
	public Date getUltimaComprobacionNombreServidor(){
		return _ult_comp_nom_servidor;
	}
	
	void setUltimaComprobacionNombreServidor(Date dia){
		_ult_comp_nom_servidor = dia;
	}
	
	/**
	 * Devuelve si actualmente dispone conexión el servicio.
	 * IMPORTANTE: devuelve el valor conocido, para actualizarlo es necesario hacer una comprobación
	 * @return
	 */
	public boolean getEnLinea(){
		return this._en_linea>0;
	}

	int getEnLineaInt(){
		return this._en_linea;
	}
	/**
	 * Devuelve el numero de intentos que se han producido al obtener la licencia desde el servidor
	 * @return
	 */
	public int getNumeroDeIntentosDeValidar(){
		return this.intentos_licenca;
	}
	void setNumeroDeIntentosDeValidar(int num){
		intentos_licenca = num;
	}

	/**
     * Activa el host alternativo (si es posible).
     * @param forzar Permite usar el host alternativo aunque no
     *               se este conectado a una red Wifi
     * @return devuelve si esta seleccionado el host alternativo.
     */
	private boolean activarHostAltenativo(boolean forzar){
		int tipo_con = Conectividad.getTipoConexion(Sistema.a);
		boolean resultado;
		//21: conexion Wifi
        if(!Cadenas.EsNullOVacia(this._host_alternativo)&&(tipo_con==21 || forzar)){
            //Probamos el host alternativo
            prot.setHost(this._host_alternativo);
            try {
                try {
                    Probar();
                } catch (XmlPullParserException e) {
                }
                resultado = true;
                Log.v(TAG,"Se asigna host alternativo ('"+_host_alternativo+"') como host de destino actual");
            } catch (IOException e1) {
                //El alternativo no responde, volvemos a poner el principal
                resultado = false;
                Log.e(TAG,"El host alternativo ("+_host_alternativo+") no responde, se asigna el host principal ("+host+") de nuevo");
                prot.setHost(this.host);
            }
        }
        else{
            resultado = false;
            if(Cadenas.EsNullOVacia(this._host_alternativo))
                Log.v(TAG,"No es posible activar el host alternativo ya que no ha sido configurado");
            else
                if(tipo_con!=21)
                    Log.v(TAG,"No es posible activar el host alternativo ("+_host_alternativo+") debido a que solo es posible su utilización desde una red Wifi");
        }
		return resultado;
	}

    /**
     * Primero intentara conectar con el host principal
     * @return devuelve true si ha conseguido conectar con el host seleccionado
     */
    private boolean checkeaEstadoEnLineaHostPrincipal(){
        prot.setHost(this.host);
        Log.v(TAG,"Se asigna host principal ('"+host+"') como host de destino actual");
        boolean resultado = false;
        try {
            try {
                Probar();
            }
            catch (XmlPullParserException e) {
            }
            resultado = true;
        }
        catch (IOException e) {
        }
        return resultado;
    }

	
	boolean seleccionaHostDestino(){
		return seleccionaHostDestino(false);
	}
	boolean seleccionaHostDestino(boolean forzar){
		Log.v(TAG,"Host destino en uso: "+prot.getHost());
		boolean resultado = false;
        boolean realizar = forzar;
		if(!realizar){
            Date ult = Fecha.AñadirMinutos(getUltimaConexionEstablecida(), 10);
            realizar = ult.before(new Date());
			if(!realizar){
				try {
					try {
						Probar();
					} catch (XmlPullParserException e) {
					}
				    this._en_linea = 1;
				} catch (IOException e1) {
					realizar = true;
				}
			}
		}
		if(realizar){
			Log.v(TAG,"Se procede a seleccionar el host de destino");
			if(checkeaEstadoEnLineaHostPrincipal()){//Host Principal
                //Seleccionamos host principal porque funciona
                this._en_linea = 1;
                _ult_comp_conex = new Date();
                Log.v(TAG,"Conexión a host principal ('"+host+"'): OK");
            }
            else{
                //Fallo el principal, seleccionamos el alternativo (si se puede) o dejamos el principal
                Log.e(TAG,"Conexión a host principal ('"+host+"'): FALLO");
                if(activarHostAltenativo(false))
                {
                    Log.v(TAG,"Conexión a host alternativo ('"+_host_alternativo+"'): OK");
                    this._en_linea=1;
                    _ult_comp_conex = new Date();
                }
                else{
                    //Fallo el alternativo (o no existe) establecemos el principal sin más
                	Log.e(TAG,"Conexión a host alternativo ('"+_host_alternativo+"'): FALLO");
                    this._en_linea=0;
                }
			}
			try {
				BaseDeDatos.Modificar(this);
			} catch (InterruptedException e) {
				//el modificar realice o no el cambio el estado de esta clase HA de ser el que se ha introducido
				if(this._en_linea==0)
					this._en_linea=1;
				else
					this._en_linea=0;
			}
		}
		else{
			Log.v(TAG,"No es necesario volver a comprobar el host de destino");
		}
		resultado = this._en_linea>0;
		return resultado;
	}

	/**
	 * El servidor ha de estar seleccionado (seleccionaHostDestino) para que pueda quedar actualizado el
	 * nombre de servidor
	 */
	public void checkeaNombreServidor(boolean forzar){
		int desde_ult_conex = Fecha.DiferenciaEnHoras(new Date(), this.getUltimaComprobacionNombreServidor());
		int desde_ult_comp_ns = Fecha.DiferenciaEnHoras(new Date(), this.getUltimaConexionEstablecida());
		if(forzar || (this._en_linea == 0 && desde_ult_conex>=1 && desde_ult_comp_ns>=1)){
			//sincronizamos el nombre de servidor
			try{
				this.actualizarNombreServidor();
			}
			catch(Exception e){}
		}
	}

	/**
	 * Comprueba si es necesario comprobar la licencia contra el servidor y si lo es
	 * realiza la comprobacion
	 * @throws InterruptedException 
	 */
	public void CheckeaLicencia() throws InterruptedException{
		CheckeaLicencia(false);
	}
	
	public void CheckeaLicencia(boolean forzar) throws InterruptedException {
		Date ultcomp = getUltimaComprobacionLicencia();
		Date ahora = new Date();
		int dif = Fecha.DiferenciaEnDias(ahora, ultcomp);
		String txtlog = "Última comprobación="+ Fecha.DateToFormatoFecha(ultcomp) +" Ahora=" + Fecha.DateToFormatoFecha(ahora);
		txtlog += " Diferencia="+String.valueOf(dif) + " Forzar=" + String.valueOf(forzar) + " EstadoLicenciaSinIniciar=" + String.valueOf((this.getEstadoLicencia()==Integer.MIN_VALUE));
		Log.v("ServicioWeb",txtlog);
        if((dif>1 && this.intentos_licenca<max_intentos_licencia) || forzar || this.getEstadoLicencia()==Integer.MIN_VALUE)
        {
        	Log.v("ServicioWeb","["+this.getNombreProveedor()+"] Se procede a comprobar la licencia contra el servidor");
            //seleccionamos el host de destino, si ha seleccionado el alternativo
			if(!seleccionaHostDestino()){
				this.ult_comp_lic = new Date();
				this.est_lic = ESTADOLICENCIA_NoComprobadaPorNoExistirConexion;
				Log.v("ServicioWeb","["+this.getNombreProveedor()+"] El dispositivo no dispone de conectvidad");
			}
			else{
				 try {
					  if(!getHost().equals("")){
					    this.est_lic = ValidarLicencia();
					    Log.v("ServicioWeb","["+this.getNombreProveedor()+"] El servidor ha respondido="+String.valueOf(this.est_lic));
					  }
					  else{
						this.est_lic = ESTADOLICENCIA_NoComprobadaPorNoExistirConexion;
						Log.v("ServicioWeb","["+this.getNombreProveedor()+"] No existe configuración del servidor");
					  }
					} catch (Exception e) {
						this.est_lic = ESTADOLICENCIA_ErrorServicio;
						Log.v("ServicioWeb","["+this.getNombreProveedor()+"] El servidor ha dado error, se asigna el código=ESTADOLICENCIA_ErrorServicio");
					}
					this.ult_comp_lic = new Date();
					if(this.est_lic==ESTADOLICENCIA_ErrorServicio)
						this.intentos_licenca++;
					else
						this.intentos_licenca=0;
					Log.v("ServicioWeb","["+this.getNombreProveedor()+"] El número de intentos máximo pasa a ser="+String.valueOf(this.intentos_licenca)+" La fecha de ultima comprobación pasa a ser="+Fecha.DateToFormatoFecha(this.ult_comp_lic));
			}
			BaseDeDatos.Modificar(this);
		}
        else
        	Log.v("ServicioWeb","["+this.getNombreProveedor()+"] No es necesario comprobar la licencia contra el servidor");
	}
	
	public void darDeBajaLicencia() throws InterruptedException, IOException, XmlPullParserException{
		CheckeaLicencia(true);
		 if(getEstadoLicencia() ==1 ){
         	int estado = desvincularLicencia();
         	if(estado==ESTADO_DESVINCULAR_LICENCIA_ACEPTADA){//el servidor nos ha indicado que la licencia se ha desactivado en la parte del servidor                           
	                this.ult_comp_lic = new Date();
	                this.est_lic = ESTADOLICENCIA_Prueba;
	                BaseDeDatos.Modificar(this);
         	}
         	else{
         		CheckeaLicencia(true);         		
         	}
         }
	}
	
	public static String getUltimaComprobacionLicenciaGlobal() throws Exception{
		String txt = "Nunca";
		Date aux = null;
		ArrayList<ServicioWeb> ls = ServicioWeb.Listado();
		if(ls!=null){
			for(ServicioWeb item: ls){
				if(aux==null){
					aux = item.getUltimaComprobacionLicencia();
					txt = Sistema.FormateaFechaParaMostrar(aux);
				}
				else{
					if(aux.before(item.getUltimaComprobacionLicencia())){
						aux = item.getUltimaComprobacionLicencia();
						txt = Sistema.FormateaFechaParaMostrar(aux);
					}
				}
			}			
		}
		return txt;
	}

    static void RellenarCamposDeFiltro(){
    }

    @Override
    public String getNombreSerializado() {
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public Object getProperty(int arg0) {
        return null;
    }

    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        return;
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
        return;
    }
    
    @Override
    public String toString(){
    	String txt = this.prov;
    	return(txt);
    }

	public void enviarLog(int idparte, String tag, String titulo, String texto) {
		String tit = Cadenas.copiar(tag) + ": ";
		idparte = idparte==Integer.MIN_VALUE?-1:idparte; 
		Comunicacion c;
		try {
			//Comunicacion de tipo log/error (5)
			c = new Comunicacion(Integer.MIN_VALUE, this.id, idparte, Integer.MIN_VALUE, 0, 0, getAhora(), 5, texto, tit + titulo);
			c.Insertar();
		} catch (Exception e) {}
	}

	void enviarLogAServidor(int idparte, String titulo, String texto) throws IOException, XmlPullParserException {
		prot.enviaLog(idparte,titulo,texto);
	}
	
	void enviarVersion() throws PackageManager.NameNotFoundException, InterruptedException{
		String v = "" +
		"CodeVersion="+String.valueOf(Sistema.GetVersionCode()) + "\n" +
		"DBVersion="+String.valueOf(BaseDeDatos.getVersionDB()) + "\n" +
		"DBComunicacionVersion="+String.valueOf(BaseDeDatos.getVersionDBComu());
		enviarLog(Integer.MIN_VALUE,TAG,"Version",v);
	}
	
    boolean seRequiereGuardarPosicionAhora(){
        boolean almacenar;
        Date ahora = new Date();
        if(getModoGeolocalizacion()==ServicioWeb.MODOGEOLOC_PERMANENTE)
            almacenar = true;
        else
            if(getModoGeolocalizacion()==ServicioWeb.MODOGEOLOC_FRANJA_HORARIA){
        	 Date inicio = getInicioGeolozacion();
        	 Date fin = getFinGeolozacion();
        	 almacenar = Fecha.horaEntreRangoHorario(ahora, inicio, fin);
            }
            else{
        	   almacenar=false;
         }
         return almacenar;
    }

}

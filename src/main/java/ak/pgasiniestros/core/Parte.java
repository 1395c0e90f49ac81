/*
 * Models one work order ("parte") stored on the device and kept in step with a remote web service:
 * it holds the record's fields, checks and saves it through BaseDeDatos, builds display and e-mail
 * text, and exposes a fixed set of properties for ksoap2 serialization. Creation goes through
 * inicializar; Insertar validates and then writes the parte, its phones and its perjudicados in
 * one transaction, while Modificar runs ValidaModificacion, derives the new estado from the
 * resolution type and service parameters, stamps dates and saves. Most rules read switches from
 * ServicioWeb.get(IDServicioWeb).ParametroActivo(n), so the same parte behaves differently per
 * service. Each service also tracks at most one "parte en curso", which getEstadoBloqueo,
 * marcaComoParteEnCurso, Modificar and asignarOperario read and release. Static listing methods
 * assemble SQL WHERE fragments as strings and combine result lists by estado.
 */
package ak.pgasiniestros.core;

import ak.db.GeneradorSQL;
import ak.general.Cadenas;
import ak.general.Conectividad;
import ak.general.Fecha;
import ak.mails.Configuracion;
import ak.mails.EMail;
import ak.mails.MailDesdeGmail;
import ak.mails.MailDesdeSMTP;
import ak.pgasiniestros.R;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.impl.cookie.DateParseException;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;


/**
 * Work order entity; sorted by compareTo according to the user's chosen order, and serialized to
 * the web service as the 29 properties described by getProperty and getPropertyInfo.
 */
public class Parte extends Base implements Comparable<Parte>, KvmSerializable
{
	/**
	 * Lock states returned by getEstadoBloqueo; EXENTO means the "parte en curso" rule does not
	 * apply to this parte at all.
	 */
	public static final int ESTADOBLQ_EXENTO = 3;
	public static final int ESTADOBLQ_EN_CURSO = 0;
	public static final int ESTADOBLQ_DESEA_BLOQUEAR = 1;
	public static final int ESTADOBLQ_OTRO_EN_CURSO = 2;
    /**
     * Values of est: RECIBIDO is the open state, EN_SALIDA waits to be sent, SINFIRMA lacks the
     * client signature, ENVIADO and DESASIGNADO are closed, and SINCONFIRMAR_RECEPCION blocks
     * edits until reception is confirmed.
     */
    static final int ESTADO_EN_SALIDA = 1;
    static final int ESTADO_ENVIADO = 2;
    static final int ESTADO_DESASIGNADO = 3;
    static final int ESTADO_RECIBIDO = 0;
    static final int ESTADO_SINFIRMA = 4;
    static final int ESTADO_SINCONFIRMAR_RECEPCION = 5;
    /**
     * Shared static instances whose ids match the integer treso codes used throughout (0
     * unresolved, 1 first visit, 2 resolved, 3 not attended, 4 needs attention, 5 and 6 new parte
     * with or without appointment); getArrayTipoResolucion overwrites their descriptions on every
     * call.
     */
    public static final ResolucionParte RESOLUCION_SINRESOLVER = new ResolucionParte(0, "");
    public static final ResolucionParte RESOLUCION_RESUELTO = new ResolucionParte(2, "");
    public static final ResolucionParte RESOLUCION_SINATENDER = new ResolucionParte(3, "");
    public static final ResolucionParte RESOLUCION_PRIMERAVISITA = new ResolucionParte(1, "");
    public static final ResolucionParte RESOLUCION_REQUIERE_ATENCION = new ResolucionParte(4, "");
    public static final ResolucionParte RESOLUCION_CREAR_PARTE_CON_CITA = new ResolucionParte(5, "");
    public static final ResolucionParte RESOLUCION_CREAR_PARTE_SIN_CITA = new ResolucionParte(6, "");
    public static final int TIPOPARTE_NORMAL=0;
    public static final int TIPOPARTE_VALORACION=1;
    /**
     * Values of _ref_protocolo_companyia; getEsPosibleEnviarHito only allows milestone sending
     * when it equals 4.
     */
    public static final int PROTOCOLOCOMPANYIA_NINGUNO=-1;
    public static final int PROTOCOLOCOMPANYIA_MAPFRE=4;
    /**
     * Milestone action codes passed to enviarHito, which accepts 0 to 6; the two urgent codes are
     * sent to the service as their normal counterparts.
     */
    public static final int TIPOACCION_NINGUNO=-1;
    public static final int TIPOACCION_INICIO_REPARACION=0;
    public static final int TIPOACCION_FIN_REPARACION=1;
    public static final int TIPOACCION_INICIO_REPARACION_URGENCIA=2;
    public static final int TIPOACCION_FIN_REPARACION_URGENCIA=3;
    public static final int TIPOACCION_PRIMER_CONTACTO=4;
    public static final int TIPOACCION_INTENTO_PRIMER_CONTACTO=6;
    public static final int NUMERO_MAXIMO_FIRMAS_EMPLEADO=1;
    /**
     * Date selectors for Listado: today, later, earlier; TAREA_TODOS matches no branch there, so
     * no date clause is added.
     */
    public static final int TAREA_HOY = 0;

    public static final int TAREA_POSTERIOR = 1;

    public static final int TAREA_ANTERIOR = 2;
    public static final int TAREA_TODOS=3;
    /**
     * Results of getTipoProveedor, chosen by which ref field is positive.
     */
    public static final int TIPOPROV_COMPANYIA = 0;
    public static final int TIPOPROV_ADMINISTRADOR = 1;
    public static final int TIPOPROV_REPARADOR = 2;
    public static final int TIPOPROV_PARTICULAR = 3;
	/**
	 * ID is the local row id and IDParte the id on the remote service; Integer.MIN_VALUE marks
	 * either as unset, and an IDParte of MIN_VALUE is what getEsCreadoManualmente tests.
	 */
	int ID;
	int IDParte;
	int ref_gremio;
    private String nsin;
    private String navi;
    private String pol;
    /**
     * Cached "n1 - n2" phone text; getTelefonosFormateados fills it when null or empty and stores
     * it in the partes table.
     */
    private String lista_formateada_tel;
    private String _nomtramit;
    private String nom_gremio;
    private String provee;
    private int _visualizado_cambio_estado;
    private int _ref_protocolo_companyia;
    private String _email;
    private String fase;
	/**
	 * Resolution type and property type codes; 0 means "not chosen" in the validations, and the
	 * blank constructor leaves both at Integer.MIN_VALUE.
	 */
	private int treso;
	private int tinmu;
	private String reso;

	private String dir;
	private String desc;
	private String prov;
	private String pob;
	private String cp;
	private String dni;

	/**
	 * Appointment start; it is the key compareTo sorts on, so it must not be null for any parte
	 * that gets sorted.
	 */
	private Date fec;
	private Date fec_cita_fin;
	private Date fec_ini;
	private Date fec_fin;
	private Date _fec_siguiente_alarma;
	private String com;
	private String nom;
	private int IDServicioWeb;
	private int _hito_intento_primer_contacto;
	private int _hito_primer_contacto;
	private int _hito_inicio_reparacion;
	private int _hito_fin_reparacion;
    /**
     * Image counters; -1 means "unknown", which makes the matching getter count images in the
     * database and save the record. Both constructors pass 0 instead, and num_firma_empleado is
     * not set by inicializar, so it starts at 0.
     */
    private int num_fotos;
    private int num_dibus;
    private int num_firma;
    private int num_firma_empleado;
    private int _es_operario_titular;
	private int _ref_emp;
	private int _ref_accion;
	private int _hito_enviado;
	private boolean visu;
	private int _mostrar_fecha_cita_fin;
	private int _fec_inicio_asignada;
	/**
	 * Current state, one of the ESTADO_ codes; Modificar is the main place it changes.
	 */
	private int est;
	private int _alarma_activa;
	private int _alarma_estado;
	private int _tipo;
	private String _motivo;
    /**
     * Loaded lazily by getPerjudicados when null; Insertar writes whatever list is set here.
     */
    private ArrayList<Perjudicado> lper = null;
	private Date _fecha_proxima_cita;

	private Date _fecha_fin_proxima_cita;
	private ArrayList<Telefono> ltel;
	private String _trab_pendiente;
	private int _mensaje_no_leido;

	private int _ref_reparador;
	private int _ref_subcompanyia;
	private int _ref_administrador;
	private int _ref_companyia;
	private int _tiene_parte_guiado;
	private String _nom_operario_titular;
	private Operario _operario_asignado;
	/**
	 * Integer.MIN_VALUE means no operator is assigned, as existeOperarioAsignado tests;
	 * _operario_asignado caches the matching Operario object.
	 */
	private int _ref_operario_asignado;
	private int _id_comunicado;
	/**
	 * Single place that assigns the constructor fields; _tipo, _tiene_parte_guiado,
	 * _mostrar_fecha_cita_fin, num_firma_empleado, _trab_pendiente and fec_cierre are not touched
	 * and keep Java defaults. pfec must be non-null because it is cloned.
	 */
	private void inicializar(int pID,int pIDParte,Date pfec,String pnom,String pdir,String pdesc,
			String pprov,String ppob,String pcp,ArrayList<Telefono> ptel,String pdni,Date  pfec_ini,
			Date pfec_fin,String pcom,String ppol,int estado,int tinmueble,int tiporeso,
			String pres,String pnsin,String pnavi,ArrayList<Perjudicado> plper,
			int plref_gremio,int plIDServicioWeb,String pProvee,boolean pVisualizado,
			int pnum_fotos,int pnum_dibus,int pnum_firma,String pnom_gremio,String plista_formateada_tel,
			String pfase,String pnomtramit,int ptipo_accion,int phito_enviado,
			int pref_protocolo_companyia,int mensaje_no_leido,int fec_inicio_asignada,
			int ref_operario_asignado,int es_operario_titular,String nom_operario_titular,
			Operario operario_asignado,int alarma_activa,Date fec_siguiente_alarma,int alarma_estado,
			int hito_intento_primer_contacto,int hito_primer_contacto,int hito_inicio_reparacion,
			int hito_fin_reparacion,int ref_companyia,int ref_subcompanyia,int ref_administrador,
			int ref_reparador,String email,String motivo,Date fecha_proxima_cita,Date fecha_fin_proxima_cita,
			int ref_emp,int id_comunicado)
	{
		this.IDParte=pIDParte;
		this.ID=pID;
		this.fec=pfec;
		// The end of the appointment starts as a copy of the start, so later changes to one Date
		// object do not move the other.
		this.fec_cita_fin = (Date) pfec.clone();
		this.nom=pnom;
		this.dir=pdir;
		this.desc=pdesc;
		this.prov=pprov;
		this.pob=ppob;
		this.cp=pcp;
		this.ltel=ptel;
		this.dni=pdni;
		this.fec_ini=pfec_ini;
		this.fec_fin=pfec_fin;
		this.com=pcom;
		this.pol=ppol;
		this.est=estado;
		this.reso=pres;
		this.tinmu=tinmueble;
		this.nsin=pnsin;
		this.navi=pnavi;
		this.treso=tiporeso;
		this.lper=plper;
		this.ref_gremio=plref_gremio;
		this.IDServicioWeb=plIDServicioWeb;
		this.provee=pProvee;
		this.visu=pVisualizado;
		this.num_fotos=pnum_fotos;
		this.num_dibus=pnum_dibus;
		this.num_firma=pnum_firma;
		this.nom_gremio=pnom_gremio;
		this.lista_formateada_tel=plista_formateada_tel;
		this.fase=pfase;
		this._nomtramit=pnomtramit;
		this._ref_accion=ptipo_accion;
		this._hito_enviado=phito_enviado;
		this._ref_protocolo_companyia=pref_protocolo_companyia;
		this._mensaje_no_leido=mensaje_no_leido;
		this._fec_inicio_asignada=fec_inicio_asignada;
		this._ref_operario_asignado=ref_operario_asignado;
		this._es_operario_titular=es_operario_titular;
		this._nom_operario_titular=nom_operario_titular;
		this._operario_asignado=operario_asignado;
		this._alarma_activa=alarma_activa;
		this._fec_siguiente_alarma=fec_siguiente_alarma;
		this._alarma_estado=alarma_estado;
		this._hito_intento_primer_contacto=hito_intento_primer_contacto;
		this._hito_primer_contacto=hito_primer_contacto;
		this._hito_inicio_reparacion=hito_inicio_reparacion;
		this._hito_fin_reparacion=hito_fin_reparacion;
		this._ref_companyia=ref_companyia;
		this._ref_subcompanyia=ref_subcompanyia;
		this._ref_reparador=ref_reparador;
		this._ref_administrador=ref_administrador;
		this._email=email;
		this._motivo=motivo;
		this._fecha_proxima_cita=fecha_proxima_cita;
		this._fecha_fin_proxima_cita=fecha_fin_proxima_cita;
		this._ref_emp=ref_emp;
		this._id_comunicado=id_comunicado;
	}
	public static Parte getParteEnBlanco()
	{
	    Parte p=new Parte();
	    return p;
	}
	/**
	 * Blank parte: both ids, estado, treso, tinmu, gremio, service and provider refs are
	 * Integer.MIN_VALUE, dates are the zero date, the action is -1 (none), alarm state is 4, and
	 * es_operario_titular is 1, so the user counts as the holder.
	 */
	Parte()
	{
		inicializar(Integer.MIN_VALUE,Integer.MIN_VALUE,
				Fecha.getNuevaFechaCero(),"","",
				"","","","",
				null,"",Fecha.getNuevaFechaCero(),Fecha.getNuevaFechaCero(),
				"","",Integer.MIN_VALUE,Integer.MIN_VALUE,
				Integer.MIN_VALUE,"","",
				"",null,Integer.MIN_VALUE,
				Integer.MIN_VALUE,"",
				false,0,0,
				0,"","",
				"","",-1,
				0,-1,0,
				0,Integer.MIN_VALUE,1,
				"",null,0,
				Fecha.getNuevaFechaCero(),4,
				0,0,
				0,0,
				Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,
				Integer.MIN_VALUE,"","",null,null,
				Integer.MIN_VALUE,Integer.MIN_VALUE);
	}
	/**
	 * Builds a parte from the main fields and defaults the rest; unlike the blank constructor,
	 * es_operario_titular is 0 here, and image counters are 0 so no lazy count happens.
	 */
	Parte(int pID,int pIDParte,Date pfec,String pnom,String pdir,String pdesc,
	        String pprov,String ppob,String pcp,ArrayList<Telefono> ptel,String pdni,Date pfec_ini,
	        Date pfec_fin,String pcom,String ppol,int estado,int tinmueble,int tiporeso,
	        String pres,String pnsin,String pnavi,ArrayList<Perjudicado> plper,
	        int plref_gremio,int plIDServicioWeb)
	{
	    inicializar(pID,pIDParte,pfec,pnom,pdir,
	            pdesc,pprov,ppob,pcp,ptel,pdni,pfec_ini,pfec_fin,pcom,
	            ppol,estado,tinmueble,tiporeso,pres,pnsin,
	            pnavi,plper,plref_gremio,
	            plIDServicioWeb,"",false,0,
	            0,0,"","","",Cadenas.copiar(""),-1,
	            0,-1,0,0,
	            Integer.MIN_VALUE,0,"",null,0,
	            Fecha.getNuevaFechaCero(),4,0,
	            0,0,0,
	            Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE,
	            "","",null,null,Integer.MIN_VALUE,Integer.MIN_VALUE);
	}
	/**
	 * A parte that never received a remote id was created on the device; eliminar uses the same
	 * test to allow deleting open partes.
	 */
	public boolean getEsCreadoManualmente()
	{
		return this.IDParte==Integer.MIN_VALUE;	
	}
	public int getTipo() 
	{
        return _tipo;
    }

    void setTipo(int tipo) 
    {
        this._tipo = tipo;
    }

    int getIdComunicado()
    {
        return this._id_comunicado;
    }
    void setIdComunicado(int idcomunicado)
    {
        this._id_comunicado=idcomunicado;
    }
    public String getEmail()
    {
        return this._email;
    }
    void setEmail(String mail)
    {
        this._email=mail;
    }
	public boolean getVisualizadoCambioEstado() 
	{
        return _visualizado_cambio_estado>0;
    }

	/**
	 * Each milestone flag counts as sent when positive; enviarHito sets them to 1 after the
	 * service accepts the action.
	 */
	public boolean getEnviadoHitoIntentoPrimerContacto()
	{
		return this._hito_intento_primer_contacto>0;
	}
	public boolean getEnviadoHitoPrimerContacto() 
	{
		return this._hito_primer_contacto>0;
	}
	public boolean getEnviadoHitoInicioReparacion() 
	{
		return this._hito_inicio_reparacion>0;
	}
	public boolean getEnviadoHitoFinReparacion() 
	{
		return this._hito_fin_reparacion>0;
	}
	int getEnviadoHitoIntentoPrimerContactoInt() 
	{
		return this._hito_intento_primer_contacto;
	}
	int getEnviadoHitoPrimerContactoInt() 
	{
		return this._hito_primer_contacto;
	}
	int getEnviadoHitoInicioReparacionInt() 
	{
		return this._hito_inicio_reparacion;
	}
	int getEnviadoHitoFinReparacionInt() 
	{
		return this._hito_fin_reparacion;
	}
	void setEnviadoIntentoPrimerContactoInt(int valor)
	{
		this._hito_intento_primer_contacto=valor;
	}
	void setEnviadoPrimerContactoInt(int valor)
	{
		this._hito_primer_contacto=valor;
	}
	void setEnviadoInicioReparacionInt(int valor)
	{
		this._hito_inicio_reparacion=valor;
	}
	void setEnviadoFinReparacionInt(int valor)
	{
		this._hito_fin_reparacion=valor;
	}
	/**
	 * Valuation partes always count as guided, whatever the stored flag says; this also makes
	 * getEsNecesarioFotoDocumento return false for them.
	 */
	public boolean getTieneParteGuiado()
	{
	    return this._tiene_parte_guiado>0||this._tipo==Parte.TIPOPARTE_VALORACION;
	}
	int getTieneParteGuiadoInt()
	{
	    return this._tiene_parte_guiado;
	}
	void setTieneParteGuiado(int tiene_parte_guiado)
	{
	    this._tiene_parte_guiado=tiene_parte_guiado;
	}
	public int getEstadoAlarma()
	{
	    return this._alarma_estado;
	}
	void setEstadoAlarma(int estado)
	{
	    this._alarma_estado=estado;
	}
	public Date getFechaSiguienteAlarma()
	{
	    return this._fec_siguiente_alarma;
	}
	void setFechaSiguienteAlarma(Date fec)
	{
	    this._fec_siguiente_alarma=fec;
	}
	public boolean getAlarmaActiva()
	{
	    return this._alarma_activa>0;
	}
	int getAlarmaActivaINT()
	{
	    return this._alarma_activa;
	}
	void setAlarmaActiva(int valor)
	{
	    this._alarma_activa=valor;
	}
	int getRefOperarioAsignado()
	{
	    return this._ref_operario_asignado;
	}
	void setRefOperarioAsignado(int ref_operario)
	{
	    this._ref_operario_asignado=ref_operario;
	}
	int getEsOperarioTitular()
	{
	    return this._es_operario_titular;
	}
	void setEsOperarioTitular(int ope_titular)
	{
	    this._es_operario_titular=ope_titular;
	}
	public boolean esOpearioTitular()
	{
	    return this._es_operario_titular>0;
	}
	public String getNombreOperarioTitular()
	{
	    return this._nom_operario_titular;
	}
	void setNombreOperarioTitular(String nombre)
	{
	    this._nom_operario_titular=nombre;
	}
	public void setTelefonosFormateados(String lis)
	{
	    this.lista_formateada_tel=lis;
	}
	/**
	 * A null company stores Integer.MIN_VALUE as the reference.
	 */
	public void setEmpresa(Empresa e)
	{
		if (e!=null)
		{
			this._ref_emp=e.getId();
		}
		else this._ref_emp=Integer.MIN_VALUE;
	}
	public boolean getMostrarFechaCitaFin()
	{
		return this._mostrar_fecha_cita_fin>0;
	}
	int getMostrarFechaCitaFinInt()
	{
		return this._mostrar_fecha_cita_fin;
	}
	void setMostrarFechaCitaFinInt(int mostrar)
	{
		this._mostrar_fecha_cita_fin=mostrar;
	}
	public String getMotivo() 
	{
		return _motivo;
	}

	public void setMotivo(String motivo) 
	{
		this._motivo = motivo;
	}
	/**
	 * Only exactly 1 counts as all sent; enviarHito writes 1 or 0.
	 */
	public boolean getEnviadoTodosLosHitos()
	{
		return this._hito_enviado==1;
	}
	void setEnviadoTodosLosHitos(boolean env) 
	{
		if (env) this._hito_enviado=1;
		else this._hito_enviado=0;
	}
	public String getTrabajosPendientes()
	{
		return this._trab_pendiente;
	}
	public void setTrabajosPendientes(String trab)
	{
		this._trab_pendiente=trab;
	}
	public boolean getVisualizado() 
	{
		return this.visu;
	}
	void setVisualizado(boolean valor) 
	{
		this.visu=valor;
		
	}
	int getRefEmpresa()
	{
		return this._ref_emp;
	}
	void setRefEmpresa(int ref_empresa)
	{
		this._ref_emp=ref_empresa;
	}
	/**
	 * Empty or null provider names are shown as the system "no information" text.
	 */
	public String getNombreProveedor()
	{
		String txt;
		if (Cadenas.EsNullOVacia(this.provee))
		{
			txt=Sistema.getTxtSinInformacion();
		}
		else txt=this.provee;
		return txt;
	}
	public String getNombreTramitador()
	{
		String txt;
		if (Cadenas.EsNullOVacia(this._nomtramit))
		{
			txt=Sistema.getTxtSinInformacion();
		}
		else txt=this._nomtramit;
		return txt;
	}
	public void setNombreTramitador(String nombre)
	{
		this._nomtramit=nombre;
	}
	void setAvisoNoLeido(int valor)
	{
		this._mensaje_no_leido=valor;
	}
	int getAvisoNoLeido()
	{
		return this._mensaje_no_leido;
	}
	public boolean getTieneAvisosPendientesDeLeer()
	{
		return this._mensaje_no_leido>0;
	}
	public void setNombreProveedor(String nom)
	{
		this.provee=nom;
	}
	int getIdServicioWeb()
	{
		return this.IDServicioWeb;
	}
	void setIdServicioWeb(int idser)
	{
		this.IDServicioWeb=idser;
	}
	public int getTipoResolucion()
	{
		return this.treso;
	}
	public void setTipoResolucion(int tipo)
	{
		this.treso=tipo;
	}
	public int getTipoInmueble()
	{
		return this.tinmu;
	}
	/**
	 * Never returns null, so callers such as ValidaModificacion can call equals("") on it
	 * directly.
	 */
	public String getResolucion()
	{
		return this.reso==null?"":this.reso;
	}
	public String getNumAviso()
	{
		return this.navi;
	}
	public String getNumSiniestro()
	{
		return this.nsin;
	}
	public void setNumSiniestro(String nsin)
	{
		this.nsin=nsin;
	}
	void setNumAviso(String navi)
	{
		this.navi=navi;
	}
	public void setResolucion(String reso)
	{
		this.reso=reso;
	}
	public void setTipoInmueble(int tipo)
	{
		this.tinmu=tipo;
	}
	public void setFecha(Date fec)
	{
		this.fec=fec;
	}
	/**
	 * Links the parte to a service and copies its provider name; null clears both to MIN_VALUE and
	 * "".
	 */
	public void setServicioWeb(ServicioWeb ws)
	{
		if (ws!=null)
		{
			this.IDServicioWeb=ws.getID();
			this.setNombreProveedor(ws.getNombreProveedor());
		}
		else 
		{
			this.IDServicioWeb=Integer.MIN_VALUE;
			this.setNombreProveedor("");
		}
	}
	public Date getFechaCita()
	{
		return this.fec;
	}
	public void setFechaCitaFin(Date fec)
	{
		this.fec_cita_fin=fec;
	}
	public Date getFechaCitaFin()
	{
		return this.fec_cita_fin;
	}
	/**
	 * True once marcarHoraInicio has stored 1 in _fec_inicio_asignada.
	 */
	public boolean seHaRealizadoCheckIn()
	{
		return this._fec_inicio_asignada>0;
	}
	int getFechaInicioAsignada()
	{
	    return this._fec_inicio_asignada;
	}
	void setFechaInicioAsignada(int valor)
	{
	    this._fec_inicio_asignada=valor;
	}
	
	public String getNombre()
	{
		return this.nom;
	}
	public void setNombre(String nom)
	{
		this.nom=nom;
	}
	public String getDireccion()
	{
		return this.dir;
	}
	
	public void setDireccion(String dir)
	{
		this.dir=dir;
	}
	
	public Date getFechaProximaCita()
	{
		return this._fecha_proxima_cita;
	}
	
	public void setFechaProximaCita(Date fec)
	{
		this._fecha_proxima_cita=fec;
	}
	
	public Date getFechaFinProximaCita()
	{
		return this._fecha_fin_proxima_cita;
	}
	
	public void setFechaFinProximaCita(Date fec)
	{
		this._fecha_fin_proxima_cita=fec;
	}
	public String getDescripcion()
	{
		return this.desc;
	}
	int getRefCompanyia()
	{
		return this._ref_companyia;
	}
	int getRefSubCompanyia()
	{
		return this._ref_subcompanyia;
	}
	int getRefReparador()
	{
		return this._ref_reparador;
	}
	int getRefAdministrador()
	{
		return this._ref_administrador;
	}
	void setRefCompanyia(int ref_companyia)
	{
		this._ref_companyia=ref_companyia;
	}
	void setRefSubCompanyia(int ref_subcompanyia)
	{
		this._ref_subcompanyia=ref_subcompanyia;
	}
	void setRefAdministrador(int ref_administrador)
	{
		this._ref_administrador=ref_administrador;
	}
	void setRefReparador(int ref_reparador)
	{
		this._ref_reparador=ref_reparador;
	}
	
	public int getTipoAccion()
	{
		return this._ref_accion;
	}
	void setTipoAccion(int id)
	{
		this._ref_accion=id;
	}
	public int getProtocoloCompanyia()
	{
		return this._ref_protocolo_companyia;
	}
	void setProtocoloCompanyia(int proto)
	{
		this._ref_protocolo_companyia=proto;
	}
	// Texto de resolucion que se envia al proveedor, con la fecha de cierre y los trabajos pendientes si el servicio lo pide
	String getResolucionEnvio()
	{
		// Works on a copy of the resolution; parameter 7 appends the closing date and parameter 17
		// appends the separator plus pending works. Example: resolution "Hecho", parameter 17 on,
		// pending "pintar" gives "Hecho----SEPARADOR----pintar\n".
		String cadena=Cadenas.copiar(this.getResolucion());
		ServicioWeb s;
		try 
		{
			s = ServicioWeb.get(IDServicioWeb);
			if (s.ParametroActivo(7))
			{
				cadena+="\nCierre del parte por el operario en la PDA: "+
						Fecha.getFechaStr(this.getFechaCierre());
			}
			if (s.ParametroActivo(17)) cadena+="----SEPARADOR----"+this._trab_pendiente;
		} 
		catch (Exception e) 
		{}
		cadena+="\n";
		return cadena;
	}
	public void setDescripcion(String desc)
	{
		this.desc=desc;
	}
	public String getProvincia()
	{
		return this.prov;
	}
	public void setProvincia(String prov)
	{
		this.prov=prov;
	}
	public String getPoblacion()
	{
		return this.pob;
	}
	public void setPoblacion(String pob)
	{
		this.pob=pob;
	}
	public String getCodigoPostal()
	{
		return this.cp;
	}
	public void setCodigoPostal(String cp)
	{
		this.cp=cp;
	}
	public String getDNI()
	{
		return this.dni;
	}
	void setDNI(String dni)
	{
		this.dni=dni;
	}
	public Date getFechaInicio()
	{
		return this.fec_ini;
	}
	public void setFechaInicio(Date fec_ini)
	{
		this.fec_ini=fec_ini;
	}
	public Date getFechaFin()
	{
		return this.fec_fin;
	}
	public void setFechaFin(Date fec_fin)
	{
		this.fec_fin=fec_fin;
	}
	public String getCompania()
	{
		return this.com;
	}
	private Date fec_cierre;
	/**
	 * Set by Modificar the first time a resolution is saved, and sent in getResolucionEnvio when
	 * parameter 7 is active.
	 */
	public Date getFechaCierre()
	{
		return this.fec_cierre;
	}
	void setFechaCierre(Date fecha)
	{
		this.fec_cierre=fecha;
	}
	/**
	 * The *Show getters all follow one pattern: null or "" becomes the "no information" text, and
	 * these are the values serialized by getProperty.
	 */
	public String getCompaniaShow()
	{
		return this.com==null?Sistema.getTxtSinInformacion():
			(this.com.equals("")?Sistema.getTxtSinInformacion():this.com);
	}
	public String getNumSiniestroShow()
	{
	    return this.nsin==null?Sistema.getTxtSinInformacion():
	        (this.nsin.equals("")?Sistema.getTxtSinInformacion():this.nsin);
	}
	public String getNumAvisoShow()
	{
	    return this.navi==null?Sistema.getTxtSinInformacion():
	        (this.navi.equals("")?Sistema.getTxtSinInformacion():this.navi);
	}
	public String getPolizaShow()
	{
	    return this.pol==null?Sistema.getTxtSinInformacion():
	        (this.pol.equals("")?Sistema.getTxtSinInformacion():this.pol);
	}
	public String getEmailShow()
	{
	    return this._email==null?Sistema.getTxtSinInformacion():
	        (this._email.equals("")?Sistema.getTxtSinInformacion():this._email);
	}
	public String getDNIShow()
	{
	    return this.dni==null?Sistema.getTxtSinInformacion():
	        (this.dni.equals("")?Sistema.getTxtSinInformacion():this.dni);
	}
	public String getNombreShow()
	{
	    return this.nom==null?Sistema.getTxtSinInformacion():
	        (this.nom.equals("")?Sistema.getTxtSinInformacion():this.nom);
	}
	public String getDireccionShow()
	{
	    return this.dir==null?Sistema.getTxtSinInformacion():
	        (this.dir.equals("")?Sistema.getTxtSinInformacion():this.dir);
	}
	public String getProvinciaShow()
	{
	    return this.prov==null?Sistema.getTxtSinInformacion():
	        (this.prov.equals("")?Sistema.getTxtSinInformacion():this.prov);
	}
	public String getPoblacionShow()
	{
	    return this.pob==null?Sistema.getTxtSinInformacion():
	        (this.pob.equals("")?Sistema.getTxtSinInformacion():this.pob);
	}
	void setCompania(String com)
	{
        this.com=com;
    }
public String getPoliza()
{
    return this.pol;
}
/**
 * Sets the policy number; Insertar uses it to put the "not assigned" text when parameter 6 is on.
 */
void setPololiza(String pol)
{
    this.pol=pol;
}
public int getEstado()
{
    return this.est;
}
	public String getFase()
	{
		// Returns "" instead of null, which getNombreGremio relies on.
		return this.fase==null?"":this.fase;
	}
	void setFase(String f)
	{
		this.fase=f;
	}
	/**
	 * Counts photos (image type 1) on first use when the counter is -1, then saves the whole
	 * record; if counting throws, -1 stays and is returned, which TieneFotografias reads as "no
	 * photos".
	 */
	public int getNumeroFotografias()
	{
		if (this.num_fotos==-1)
		{
			try 
			{
				this.num_fotos=BaseDeDatos.NumeroDeImagenes(this, 1);
				BaseDeDatos.Modificar(this);
			}
			catch (InterruptedException e) {}
			catch (Exception e) {}
		}
		return this.num_fotos;
	}
	/**
	 * Same lazy pattern as photos, for drawings (image type 0).
	 */
	public int getNumeroDibujos()
	{
		if (this.num_dibus==-1)
		{
			try 
			{
				this.num_dibus=BaseDeDatos.NumeroDeImagenes(this, 0);
				BaseDeDatos.Modificar(this);
			}
			catch (InterruptedException e) {}
			catch (Exception e) {}
		}
		return this.num_dibus;
	}
	/**
	 * Same lazy pattern for the client signature (image type 2); TieneFirma and Modificar depend
	 * on it.
	 */
	public int getNumeroFirmas()
	{
		if (this.num_firma==-1)
		{
			try 
			{
				this.num_firma=BaseDeDatos.NumeroDeImagenes(this, 2);
				BaseDeDatos.Modificar(this);
			}
			catch (InterruptedException e) {}
			catch (Exception e) {}
		}
		return this.num_firma;
	}
	/**
	 * Same lazy pattern for the employee signature (image type 4).
	 */
	public int getNumeroFirmasEmpleado()
	{
	    if (this.num_firma_empleado==-1)
        {
            try 
            {
                this.num_firma_empleado=BaseDeDatos.NumeroDeImagenes(this, 4);
                BaseDeDatos.Modificar(this);
            }
            catch (Exception e) {}
        }
        return this.num_firma_empleado;
	}
	void setNumeroFirmasEmpleado(int num)
	{
	    this.num_firma_empleado=num;
	}
	void setNumeroFotografias(int num)
	{
		this.num_fotos=num;
	}
	void setNumeroDibujos(int num)
	{
		this.num_dibus=num;
	}
	void setNumeroFirmas(int num)
	{
		this.num_firma=num;
	}
	/**
	 * Builds and caches the trade name once, adding the phase after a backslash. Example: trade
	 * "X" with phase "2" gives "X\2"; with no trade it is "<<SIN ASIGNAR>>\2".
	 */
	public String getNombreGremio()
	{
	    if (Cadenas.EsNullOVacia(this.nom_gremio))
        {
	        try 
	        {
                Gremio g = this.getGremio();
                if (g!=null) this.nom_gremio=g.getNombre();
                else this.nom_gremio="<<SIN ASIGNAR>>";
                if (!Cadenas.EsNullOVacia(this.getFase()))this.nom_gremio+="\\"+this.getFase();
                // The text is written to the nom_gremio column by local id; a failing update is
                // ignored, and the in-memory value still holds.
                BaseDeDatos.RealizaUpdateSobreCampo("partes", 
                        "nom_gremio", 
			    this.nom_gremio, 
			    "id", ID);
            }
	        catch (InterruptedException e) {}
	        catch (Exception e) {}
        }
		return this.nom_gremio;
	}
	void setNombreGremio(String nom)
	{
		this.nom_gremio=nom;
	}

	void setEstado(int estado) {
		this.est=estado;
	}
	/**
	 * Checks required fields before any database work, then runs every write in one transaction:
	 * the parte first to obtain ID, then its phones and perjudicados with that ID as reference.
	 * Any thrown exception skips AceptarTransaccion, and finally always closes it.
	 */
	public boolean Insertar() throws Exception
	{
		String r;
		validaInsercion();
		// o and transid are the same object: the token that opens, accepts and closes one
		// transaction.
		Object o=new Object();
		Object transid=o;
		try 
		{
			BaseDeDatos.ComenzarTransaccion(o);
    		Gremio g= this.getGremio();
    		if (g!=null)this.nom_gremio=g.getNombre();
    		else this.nom_gremio="";
            // A new parte always starts as not viewed.
            this.setVisualizado(false);
    		ServicioWeb s=ServicioWeb.get(this.IDServicioWeb);
    		if (s!=null)
    		{
    			// Parameter 6 overwrites company, claim number and policy with the "not assigned"
    			// text, even though validaInsercion has already required a claim number.
    			if (s.ParametroActivo(6))
    		    {
    		        this.setCompania(Sistema.getTxtSinAsignar());
    		        this.setNumSiniestro(Sistema.getTxtSinAsignar());
    		        this.setPololiza(Sistema.getTxtSinAsignar());
    		    }
    			// Parameter 12 decides whether the appointment end date is shown and later used by
    			// CambiarFechaCita.
    			if (s.ParametroActivo(12))
    			{
    				this.setMostrarFechaCitaFinInt(1);
    			}
    			else this.setMostrarFechaCitaFinInt(0);
    		}
			BaseDeDatos.Insertar(this);
			// BaseDeDatos.Insertar is expected to fill ID; still MIN_VALUE means the row was not
			// written, and the exception rolls back the transaction.
			if (this.ID==Integer.MIN_VALUE)
			{	
				r="El parte a nombre de '"+this.getNombre()+"' no pudo insertarse en la base de datos";
				throw new Exception(r);
			}
			if (this.ltel!=null)
			{	
				for (Telefono item : ltel) 
				{
					// Phones with no number are skipped, not saved.
					if (item!=null && !Cadenas.EsNullOVacia(item.getNumero()))
					{
						item.Ref_parte=this.ID;
						BaseDeDatos.Insertar(item);
						// A reference reset to MIN_VALUE after insertion is how a failed phone
						// insert is detected.
						if (item!=null && item.Ref_parte==Integer.MIN_VALUE)
						{
							r="El tel\u00e9fono '"+item.getNumero()+"' del "+Sistema.getTipoClienteString(item.getTipo())+" '"+this.getNombre()+"' no pudo insertarse en la base de datos";
							throw new Exception(r);
						}
					}
				}
			}
			if (this.lper!=null)
			{	
				for (Perjudicado item:lper) 
				{
					if (item!=null)
					{	
						item.ref_parte=this.ID;
						if (!BaseDeDatos.Insertar(item))
						{
							r="Error al insertar el perjudicado '"+item.getNombre()+"'";
							throw new Exception(r);
						}
						// The perjudicado's id is taken from the last id the database layer
						// recorded, so this must run right after its insert.
						item.ID=BaseDeDatos.UltimoID;
					}
				}
			}
			BaseDeDatos.AceptarTransaccion(o);
		}
		finally
		{
		    BaseDeDatos.CerrarTransaccion(transid);	
		}
		return true;
	}
	/**
	 * Loads one parte by local id; the first argument is MIN_VALUE where the other listing calls
	 * pass an estado code. Returns null when no row matches.
	 */
	static Parte get(int id) throws ParseException, InterruptedException
    {
        Parte p = null;
        ArrayList<Parte> l = BaseDeDatos.ListadoPartes(Integer.MIN_VALUE, 
                                                       "id = "+id, 
                                                       "");
        if (l!=null && l.size()!=0) p = l.get(0);
        return p;
    }
	/**
	 * Gathers every closing problem into one message: missing text or type, missing signature for
	 * types 1 and 2, and a property type of 0. A failed signature lookup adds its own line.
	 */
	void validaDatosParaCerrar() throws Exception
	{
		String errores="";
		if (Cadenas.EsNullOVacia(this.getResolucion()))
			errores+="No se ha rellenado el texto de la resoluci\u00f3n\n";
		if (this.getTipoResolucion()==0) 
			errores+="No se ha indicado el tipo de resolucion\n";
		if (this.getTipoResolucion()==2 || 
			this.getTipoResolucion()==1)
		{
			try 
			{
				if (this.getFirma()==null) 
					errores+="No se ha incluido la firma del cliente\n";
			}
			catch (InterruptedException e) 
			{
				errores+="Ha ocurrido un error al obtener la firma del cliente\n";
			}
		}
		if (this.getTipoInmueble()==0) 
			errores+="Debe indicar el tipo de inmueble\n";
		if (!Cadenas.EsNullOVacia(errores))
		{
			throw new Exception(errores);
		}
	}
	/**
	 * All messages are collected before throwing, so the user sees every missing field at once.
	 */
	public void validaInsercion() throws Exception
	{
		String errores="";
		if (Cadenas.EsNullOVacia(this.nsin)) errores+="No se ha insertado el n\u00famero de siniestro\r\n";
		if (Cadenas.EsNullOVacia(this.nom))errores+="No se ha insertado el nombre del asegurado\r\n";
		if (Cadenas.EsNullOVacia(this.dir)) errores+="No se ha insertado la direcci\u00f3n del asegurado\r\n";
		if (Cadenas.EsNullOVacia(this.cp)) errores+="No se ha insertado el c\u00f3digo postal del asegurado\r\n";
		if (Cadenas.EsNullOVacia(this.prov)) errores+="No se ha insertado la provincia del asegurado\r\n";
		if (Cadenas.EsNullOVacia(this.pob)) errores+="No se ha insertado la poblaci\u00f3n del asegurado\r\n";
		if (!errores.equals(""))
        {
            throw new Exception(errores);	
        }
		
	}
	/**
	 * Checks an edit against the stored copy, the current estado, the lock, the assigned operator
	 * and the chosen resolution. Estado faults throw at once; the rest are added to one message
	 * thrown at the end. Service parameters 14, 16, 34 and 46 loosen or tighten the rules.
	 */
	public void ValidaModificacion() throws Exception
	{
		String errores_vtn="";
		boolean requerir_tipoinmueble=true;
		boolean requerir_resolucion=true;
		boolean requerir_checkin=false;
		boolean requerir_motivo=false;
		ServicioWeb s;
		try 
		{
			s = ServicioWeb.get(this.IDServicioWeb);
			if (s.ParametroActivo(14))requerir_tipoinmueble=false;
			if (s.ParametroActivo(16)) requerir_resolucion=false;
			requerir_checkin=s.ParametroActivo(34);
			if (s.ParametroActivo(46))
			{
			    requerir_motivo=true;
			}
		}
		catch (Exception e) 
		{
			s=null;
			requerir_tipoinmueble=true;
			requerir_resolucion=true;
			requerir_checkin=false;
		}
		// Reads the saved row so EN_SALIDA and SINFIRMA partes can be checked against their stored
		// resolution and property types.
		Parte paux = Parte.get(this.ID);
		if (paux==null) throw new Exception("El parte que se intenta modificar no existe en la base de datos");
		// RECIBIDO partes pass this chain unchecked; partes waiting to go out may change other
		// fields but not the two types.
		if (this.getEstado()==Parte.ESTADO_EN_SALIDA)
		{
			if (paux.getTipoResolucion()!=this.getTipoResolucion()) throw new Exception("Error ha intentado cambiar el tipo de resoluci\u00f3n en un parte que no admite la operaci\u00f3n");
			if (paux.getTipoInmueble()!=this.getTipoInmueble()) throw new Exception("Error ha intentado cambiar el tipo de inmueble en un parte que no admite la operaci\u00f3n");
		}
		else if (this.getEstado()==Parte.ESTADO_ENVIADO)
		{
			errores_vtn+="Error el parte que intenta modificar ya ha sido enviado";
			throw new Exception(errores_vtn);
		}
		else if (this.getEstado()==Parte.ESTADO_SINFIRMA)
		{
			if (paux.getTipoResolucion()!=this.getTipoResolucion()) throw new Exception("Error ha intentado cambiar el tipo de resoluci\u00f3n en un parte que no admite la operaci\u00f3n");
			if (paux.getTipoInmueble()!=this.getTipoInmueble()) throw new Exception("Error ha intentado cambiar el tipo de inmueble en un parte que no admite la operaci\u00f3n");
		}	
		else if (this.getEstado()==Parte.ESTADO_DESASIGNADO) throw new Exception("Error el parte que intenta modificar le ha sido desasignado");
		else if (this.getEstado()==Parte.ESTADO_SINCONFIRMAR_RECEPCION) throw new Exception("Sobre este parte no se ha enviado confirmaci\u00f3n de lectura, pruebe sincronizar nuevamente, si el error persiste pongase en contacto con el proveedor de servicios");
		int estado_blq = this.getEstadoBloqueo();
		
		// While another parte holds the lock, or none does yet, only "not attended" (3) may be
		// saved.
		if (estado_blq==Parte.ESTADOBLQ_OTRO_EN_CURSO || estado_blq==Parte.ESTADOBLQ_DESEA_BLOQUEAR)	
		{
			if (this.getTipoResolucion()!=3) 
			{
				errores_vtn+="El parte que intenta modificar no est\u00e1 marcado como \"parte en curso\"\n";
			}
		}
		if (requerir_checkin)
		{
			if (this.getTipoResolucion()==2)
			{
				if (!this.seHaRealizadoCheckIn())
				{
					errores_vtn+="Para guardar este parte debe realizar un CHECK IN (marcar la hora de inicio)\n";
				}
			}
		}
		// Any chosen resolution is refused while an operator is assigned.
		if (this.existeOperarioAsignado() && this.getTipoResolucion()!=0)
		{
			errores_vtn+="El parte que intenta modificar ha sido asignado a otro operario deber\u00e1 esperar a que lo finaliza o desasignarselo para poder modificarlo\n";
		}
		// All checks below apply only when a resolution type was chosen.
		if (this.getTipoResolucion()!=0)
		{
			Date fec_cita_ini;
			Date fec_cita_fin;
			// Crear nuevo parte con cita: la nueva cita debe ser futura y con un fin posterior al inicio
			if (this.getTipoResolucion()==5)
			{
				fec_cita_ini = this.getFechaProximaCita();
		        if (fec_cita_ini!=null)
				{
		            // The zero date is the "no date given" marker, handled like null.
		            if (fec_cita_ini.equals(Fecha.FechaCero))
		            {
		                errores_vtn+="No se ha especificado la fecha de la nueva cita, si no dispone de ese dato seleccione CREAR NUEVO PARTE SIN CITA en el tipo de resoluci\u00f3n\n";
		            }
		            else if (fec_cita_ini.getTime()<=s.getAhora().getTime())
					{
						errores_vtn+="La fecha de inicio especificada para su nueva cita debe ser superior a: "+
		                			 Fecha.DateToFormatoFecha(s.getAhora());
					}
					fec_cita_fin=this.getFechaFinProximaCita();
					// An end date is optional; when present it may equal the start but not be
					// earlier.
					if (fec_cita_fin!=null && !fec_cita_fin.equals(Fecha.FechaCero))
					{
						if (fec_cita_fin.getTime()<fec_cita_ini.getTime())
						{
							errores_vtn+="La fecha de finalizaci\u00f3n indicada no es v\u00e1lida, debe ser mayor que la fecha de inicio\n";
						}
					}
				}
		        else 
		        {
		            errores_vtn+="No se ha especificado la fecha de la nueva cita, si no dispone de ese dato seleccione CREAR NUEVO PARTE SIN CITA en el tipo de resoluci\u00f3n\n";
		        }
				
			}
			// Type 4 only needs explanatory text; every other nonzero type goes through the else
			// branch.
			if (this.getTipoResolucion()==4)
			{
				if (this.getResolucion().equals(""))
				{
					errores_vtn+="Debe indicar en el campo resoluci\u00f3n por que el parte requiere atenci\u00f3n\n";
				}
			}
			else
			{
				// With parameter 14 on, only the text is required, and not for type 3.
				if (!requerir_tipoinmueble)
				{
					if (this.getTipoResolucion()!=3 && requerir_resolucion)
					{
						if (this.getResolucion().equals("")) 
							errores_vtn+="Cuando se selecciona un tipo de resoluci\u00f3n debe insertarse un resoluci\u00f3n\n";
					}
				}
				else 
				{
					if (this.getTipoResolucion()!=3)
					{
						// && binds tighter than ||: the error fires when the text is empty and
						// required, or when the property type is 0. Example: empty text, parameter
						// 16 on, type 2 gives no error; property type 0 gives the error whatever
						// the text.
						if (this.getResolucion().equals("") && requerir_resolucion
								  ||
								this.getTipoInmueble()==0) 
							errores_vtn+="Cuando se selecciona un tipo de resoluci\u00f3n debe insertarse un resoluci\u00f3n e indicar el tipo de inmueble\n";
					}
				}
				// With parameter 46 on, first visits and resolved partes must state a reason.
				if (requerir_motivo)
				{
				    if (this.getTipoResolucion()==2||
				            this.getTipoResolucion()==1)
				    {
				        if (Cadenas.EsNullOVacia(this.getMotivo()))errores_vtn+="Debe indicarse el motivo de la intervernci\u00f3n";
				    }
				}
				// A missing document photo blocks every type handled here except 3.
				if (this.getTipoResolucion()!=3 && this.getTipoResolucion()!=4 && 
				        this.getEsNecesarioFotoDocumento())
				{
					errores_vtn+="El proveedor de servicios requiere una foto del tipo documento para poder cerrar el parte\n";
				}
			}
		}
		// Every collected message goes out in one exception under an "Errores:" header.
		if (!errores_vtn.equals("")) throw new Exception("Errores:\n"+errores_vtn);
	}
	/**
	 * True as soon as one stored photo is marked as a document.
	 */
	public boolean getExisteFotoDocumento() throws InterruptedException 
	{
		boolean resultado=false;
		ArrayList<Imagen> lista_fotos = this.getFotografias();
		if (lista_fotos!=null)
		{
			for (Imagen item : lista_fotos) 
			{
				if (item.getEsDocumento()) 
				{
					resultado=true;
					break;
				}
			}
		}
		return resultado;
	}
	/**
	 * Only non-guided partes of services with parameter 19 need a document photo, and only while
	 * none exists; any failure gives false.
	 */
	public boolean getEsNecesarioFotoDocumento()
	{
		boolean resultado=false;
		if (!this.getTieneParteGuiado())
		{
			ServicioWeb s=null;
			try 
			{
				s = ServicioWeb.get(this.IDServicioWeb);				
			}
			catch (Exception e) {}
			if (s!=null)
			{
				try 
				{
					if (s.ParametroActivo(19))
					{
						if (this.getExisteFotoDocumento()) resultado=false;
						else resultado=true;
					}
					else resultado=false;
				}
				catch (Exception e) 
				{}
			}
			else resultado=false;
		}
		return resultado;
	}
	/**
	 * Mirrors service parameter 32; false when the service cannot be loaded.
	 */
	public boolean getSeDebeMostrarDialogoFotoDocumento()
	{
		boolean resultado=false;
		ServicioWeb s=null;
		try 
		{
			s = ServicioWeb.get(this.IDServicioWeb);				
		}
		catch (Exception e) {}
		if (s!=null)
		{
			
			try 
			{
				resultado=s.ParametroActivo(32);
				
			}
			catch (Exception e) 
			{}
		}
		else resultado=false;
		return resultado;
	}
	/**
	 * Validates, then for resolution types 1 to 6 chooses the new estado, fills closing dates and
	 * drops the temporary resolution before saving in a transaction. The lock state is read before
	 * estado changes, because once a parte leaves RECIBIDO getEstadoBloqueo reports EXENTO and the
	 * lock could no longer be found.
	 */
	public boolean Modificar() throws Exception
	{
		String r;
		ValidaModificacion();
		ServicioWeb s=ServicioWeb.get(this.IDServicioWeb);
		this.setNombreProveedor(s.getNombreProveedor());
		int estado_blq = this.getEstadoBloqueo();
		if (getTipoResolucion()==1
				||
				getTipoResolucion()==2
				||
				getTipoResolucion()==3
				||
				getTipoResolucion()==4
				||
				getTipoResolucion()==5
				||
				getTipoResolucion()==6)
		{
			// Parameter 0 requires at least one photo, except for types 3 and 4.
			if (s.ParametroActivo(0))
			{
				if (!(this.getTipoResolucion()==3 || 
					this.getTipoResolucion()==4) &&
				    !this.TieneFotografias())
				{
					throw new Exception("El proveedor de este servicio requiere como m\u00ednimo 1 fotografia para finalizar este parte");
				}
			}
			// Without a service, types 1, 2, 5 and 6 go straight to ENVIADO; types 3 and 4 keep
			// their estado.
			if (this.IDServicioWeb==Integer.MIN_VALUE)
			{
				if (getTipoResolucion()==2 || 
				   getTipoResolucion()==1
				   ||
				   getTipoResolucion()==5 
				   ||
				   getTipoResolucion()==6 
				   ||
				   getTipoResolucion()==0
				   )
				{
					this.setEstado(Parte.ESTADO_ENVIADO);
				}
			}
			else if ((getTipoResolucion()==2 || 
				   getTipoResolucion()==1
				   ||
				   getTipoResolucion()==5 
				   ||
				   getTipoResolucion()==6
					) && s.ParametroActivo(13)) this.setEstado(Parte.ESTADO_EN_SALIDA);
			else if (!this.TieneFirma() && this.getTipoResolucion()!=3 
			&& this.getTipoResolucion()!=4) this.setEstado(Parte.ESTADO_SINFIRMA);
			else this.setEstado(Parte.ESTADO_EN_SALIDA);
			// Prefixes the localized "not attended" text to the resolution.
			if (getTipoResolucion()==3) 
			{
				this.setResolucion(Sistema.a.getString(R.string.dialogo_texto_noatendido)+" "+this.getResolucion());
			}
			// Server time when a connection exists, otherwise or on failure the device clock.
			Date ahora;
			try 
			{
				if (Conectividad.existeConexion(Sistema.a))
				{
					ahora= s.getAhora();
				}
				else ahora = Fecha.getFechaLocal();
			}
			catch (Exception e) 
			{
				ahora = Fecha.getFechaLocal();
			}
			// Parameter 7 keeps a user-given end date; otherwise the end is always overwritten
			// with now.
			if (!s.ParametroActivo(7))this.setFechaFin(ahora);
			// The closing date is set only the first time, so saving again keeps the original.
			if (Fecha.FechaCero.equals(this.getFechaCierre())||this.getFechaCierre()==null) 
			{
				this.setFechaCierre(ahora);
			}
			if (Fecha.FechaCero.equals(this.getFechaFin())||this.getFechaFin()==null) 
			{
				this.setFechaFin(ahora);
			}
			// Once the parte is going out, its temporary resolution is deleted; a failure there is
			// ignored.
			if (this.getEstado()==Parte.ESTADO_EN_SALIDA)
			{
				try 
				{
					ResolucionTmp.eliminar(this.ID);
				}
				catch (Exception e) 
				{}
			}
		}
		Object trans = new Object();
		BaseDeDatos.ComenzarTransaccion(trans);
		try
		{
    		if (!BaseDeDatos.Modificar(this))
    		{
    			r="Error al guardar la informaci\u00f3n en el disco";
    			throw new Exception(r);
    		}
    		// The service's "parte en curso" is released only when this parte held it and has left
    		// RECIBIDO; with type 0 the estado stays and the lock is kept.
    		if (estado_blq==Parte.ESTADOBLQ_EN_CURSO && this.getEstado()!=Parte.ESTADO_RECIBIDO)
    		{
    		    s.desvincularParteEnCurso();
    		}
    		BaseDeDatos.AceptarTransaccion(trans);
		}
		finally
		{
		    BaseDeDatos.CerrarTransaccion(trans);
		}
		return true;
	}
	/**
	 * Deletes every drawing, photo and the signature, continuing after failures; the result is
	 * false if any deletion failed. Example: 3 images with the second failing gives false, but the
	 * third is still deleted.
	 */
	boolean eliminarImagenesAsociadas() throws InterruptedException
	{
		boolean res=true;
		Imagen i;
		ArrayList<Imagen> dibujos=this.getDibujos();
		if (dibujos!=null)
		{
			for (Imagen item : dibujos)
			{
				if (item.Eliminar() && res) res=true;
				else res=false;
			}
		}
		ArrayList<Imagen> fotos=this.getFotografias();
		if (fotos!=null)
		{
			for (Imagen item : fotos)
			{
				if (item.Eliminar() && res) res=true;
				else res=false;
			}
		}
		i=this.getFirma();
		if (i!=null)
		{
			if (i.Eliminar() && res) res=true;
			else res=false;
		}
		return res;
	}
	/**
	 * Removes the image rows of this parte except type 3, the sample photos; true when at least
	 * one row was affected.
	 */
	boolean desvincularImagenesAsociadas() throws InterruptedException
	{
		int res=0;
		res=BaseDeDatos.eliminarImagenes(
				"ref_parte = "+String.valueOf(this.ID)+
				" AND tipo <> "+String.valueOf(3));
		return res>0;
	}
	/**
	 * Throws the first reason a start time cannot be marked; esPosibleRealizarCheckIn tests the
	 * same three conditions without throwing.
	 */
	public void validaRealizarCheckIn() throws Exception
	{
		if (this.getEstado()!=Parte.ESTADO_RECIBIDO) throw new Exception("No se puede realizar un CheckIn sobre un parte en salida o enviado");
		if (this.existeOperarioAsignado()) throw new Exception("No se puede realizar un CheckIn sobre un parte que ha asignado a otro operario");
		if (this.seHaRealizadoCheckIn()) throw new Exception("Ya se ha indicado una hora de inicio");
	}
	public boolean esPosibleRealizarCheckIn()
	{
		return this.getEstado()==Parte.ESTADO_RECIBIDO
			&& !this.existeOperarioAsignado()
			&& !this.seHaRealizadoCheckIn();
	}
	/**
	 * Stores the service's current time as start, marks it as set so seHaRealizadoCheckIn turns
	 * true, and saves the whole record.
	 */
	public void marcarHoraInicio() throws Exception
	{
		this.validaRealizarCheckIn();
		ServicioWeb s = ServicioWeb.get(this.IDServicioWeb);
		Date ahora = s.getAhora();
		this.setFechaInicio(ahora);
		this.setFechaInicioAsignada(1);
		BaseDeDatos.Modificar(this);
	}
	/**
	 * Open partes received from a provider cannot be deleted; manual ones (IDParte MIN_VALUE) and
	 * closed ones can. Afterwards both ids are reset so the object no longer points to any row.
	 */
	public void eliminar() throws Exception 
	{
		if ((this.getEstado()==Parte.ESTADO_RECIBIDO || 
			 this.getEstado()==Parte.ESTADO_EN_SALIDA)&& this.IDParte!=Integer.MIN_VALUE) 
		{
			throw new Exception("No est\u00e1 permitido eliminar un parte que ha sido recibido por un proveedor y no se ha resuelto, si ha recibido el parte por error envie un mensaje al proveedor indicando el problema");
		}
		Borrar();
		this.ID=Integer.MIN_VALUE;
		this.IDParte=Integer.MIN_VALUE;
	}
	/**
	 * Deletes child data first (images, signature, perjudicados, phones), then the parte row; only
	 * the result of the last step is returned, and it runs without a transaction.
	 */
	boolean Borrar() throws InterruptedException
	{
		boolean res=true;
		ArrayList<Imagen> dibujos=this.getDibujos();
		if (dibujos!=null)
		{
			for (Imagen item : dibujos)
			{
				item.Eliminar();
			}
		}
		ArrayList<Imagen> fotos=this.getFotografias();
		if (fotos!=null)
		{
			for (Imagen item : fotos)
			{
				item.Eliminar();
			}
		}
		Imagen firma=this.getFirma();
		if (firma!=null) firma.Eliminar();
		ArrayList<Perjudicado> perjudicados=this.getPerjudicados();
		if (perjudicados!=null)
		{
		    for (Perjudicado item : perjudicados)
            {
                item.Eliminar();
            }
		}
		BaseDeDatos.EliminarTelefonos(this.ID);
		res=BaseDeDatos.Eliminar(this);
		return res;
	}
	/**
	 * A limit of 0 days or less turns cleanup off; the count is the number of partes listed, not
	 * the number deleted.
	 */
	public static int BorrarPartesCaducados() throws Exception, IOException, XmlPullParserException, DateParseException
	{
		int borrados=0;
		ArrayList<Parte> partes;
		int dias = Sistema.c.getNumeroDiasMaxGuardado();
		if (dias>0)
		{
			partes = BaseDeDatos.ListadoPartesBorrables(dias);
			for (Parte item: partes) {
				item.Borrar();
			}
			borrados=partes.size();
		}
		else borrados=0;
		return borrados;
	}
	/**
	 * For the PGASiniestros application type, a second drawing already stored blocks more.
	 * Example: 1 drawing allows another, 2 do not, matching the limit of 2 in
	 * getNumeroMaximoDeDibujos.
	 */
	public boolean SePermitenMasDibujos() throws Exception
	{
		boolean res=true;
		ServicioWeb s=ServicioWeb.get(this.IDServicioWeb);
		if (s.getTipoAplicacion()==TipoAplicacion.PGASiniestros && BaseDeDatos.NumeroDeImagenes(this, 0)>1) res=false;
		return res;
	}
	/**
	 * Refreshes alarm state, builds the filter WHERE, adds a ref_servicio clause built from the
	 * ids returned by getIDsNoActivos, and optionally compares fec_cita with today. Partes in
	 * estados 4, 0 and 5 are merged and sorted with compareTo.
	 */
	public static ArrayList<Parte> Listado(Filtro f,int sel_tarea) throws Exception 
	{
		Alarma.actualizarEstadoAvisos(Alarma.INICIALIZA_ALARMAS);
		Alarma.actualizarEstadoAvisos(Alarma.ACTUALIZA_AVISOS_CUMPLIDOS_ALARMA);
		String fstr = Parte.GenerarWhere(f);
		String hoy="";
		ArrayList<Integer> idsactivos=ServicioWeb.getIDsNoActivos();
		fstr+=" "+GeneradorSQL.generaCadenaInInt(idsactivos, "ref_servicio", true);
		// "Today" comes from the device clock, not the service.
		hoy="'"+Fecha.DateToFormatoFechaSinHora(new Date())+"'";
		if (sel_tarea==Parte.TAREA_HOY)
		{
			fstr=fstr+" AND "+GeneradorSQL.getCadenaToDate("fec_cita")+" = "+GeneradorSQL.getCadenaToDate(hoy);
		}
		else if (sel_tarea== Parte.TAREA_POSTERIOR)
		{
			fstr=fstr+" AND "+GeneradorSQL.getCadenaToDate("fec_cita")+" > "+GeneradorSQL.getCadenaToDate(hoy);
		}
		else if (sel_tarea==Parte.TAREA_ANTERIOR)
		{
			fstr=fstr+" AND "+GeneradorSQL.getCadenaToDate("fec_cita")+" < "+GeneradorSQL.getCadenaToDate(hoy);
		}
		ArrayList<Parte> partes=new ArrayList<Parte>();
		partes.addAll(BaseDeDatos.ListadoPartes(4, fstr,""));
		partes.addAll(BaseDeDatos.ListadoPartes(0, fstr,""));
		partes.addAll(BaseDeDatos.ListadoPartes(5, fstr,""));
		Collections.sort(partes);
		return partes; 
	}
	/**
	 * Same estados and service clause as Listado, without alarm refresh, date selection or
	 * sorting.
	 */
	public static ArrayList<Parte> ListadoSinEnviar(Filtro f) throws Exception 
	{
		String whr = Parte.GenerarWhere(f);
		ArrayList<Integer> idsactivos=ServicioWeb.getIDsNoActivos();
		whr+=" "+GeneradorSQL.generaCadenaInInt(idsactivos, "ref_servicio", true);
		ArrayList<Parte> partes=new ArrayList<Parte>();
		partes.addAll(BaseDeDatos.ListadoPartes(4, whr,""));
		partes.addAll(BaseDeDatos.ListadoPartes(0, whr,""));
		partes.addAll(BaseDeDatos.ListadoPartes(5, whr,""));
		return partes; 
	}
	/**
	 * Partes waiting to go out (estado 1), newest appointment first.
	 */
	public static ArrayList<Parte> ListadoParaEnviar(Filtro f) throws Exception 
	{
		String whr = Parte.GenerarWhere(f);
		ArrayList<Integer> idsactivos=ServicioWeb.getIDsNoActivos();
		whr+=" "+GeneradorSQL.generaCadenaInInt(idsactivos, "ref_servicio", true);
		ArrayList<Parte> partes=BaseDeDatos.ListadoPartes(1, whr,"fec_cita DESC");
		return partes; 
	}
	/**
	 * Same as the filtered version but for a single service, with no filter or service exclusion.
	 */
	public static ArrayList<Parte> ListadoParaEnviar(int ref_servicio) throws ParseException, InterruptedException
	{
		String whr = "ref_servicio = "+String.valueOf(ref_servicio);
		ArrayList<Parte> partes=BaseDeDatos.ListadoPartes(1, whr,"fec_cita DESC");
		return partes; 
	}
	/**
	 * Sent partes that still lack a remote id, for one service.
	 */
	public static ArrayList<Parte> ListadoParaObtenerID(int ref_servicio) throws ParseException, InterruptedException
	{
	    String whr = "ref_servicio = "+String.valueOf(ref_servicio)
	            +" AND idparte = "+String.valueOf(Integer.MIN_VALUE);
        ArrayList<Parte> partes=BaseDeDatos.ListadoPartes(2, whr,"fec_cita DESC");
        return partes; 
	}
	/**
	 * Sent partes plus unassigned ones; the merged list is re-sorted with compareTo, otherwise it
	 * keeps the fec_cita DESC order.
	 */
	public static ArrayList<Parte> ListadoPartesEnviados(Filtro f) throws Exception 
	{
		String whr = Parte.GenerarWhere(f);
		ArrayList<Integer> idsactivos=ServicioWeb.getIDsNoActivos();
		whr+=" "+GeneradorSQL.generaCadenaInInt(idsactivos, "ref_servicio", true);
		ArrayList<Parte> partes;
		partes = BaseDeDatos.ListadoPartes(2, whr,"fec_cita DESC");
		ArrayList<Parte> partesdes;
		partesdes = BaseDeDatos.ListadoPartes(3, whr,"fec_cita DESC");
		if (partesdes!=null)
		{	
			partes.addAll(partesdes);
			Collections.sort(partes);
		}
		return partes;
	}
	/**
	 * Partes of one service to check with the server: waiting to go out, open ones that have a
	 * remote id (manual ones are left out), and those awaiting confirmation.
	 */
	static ArrayList<Parte> ListadoParaComprobar(int ref_servicio) throws Exception 
	{
		ArrayList<Parte> partes=new ArrayList<Parte>();
		partes.addAll(BaseDeDatos.ListadoPartes(1, "ref_servicio = "+String.valueOf(ref_servicio),""));
		partes.addAll(BaseDeDatos.ListadoPartes(0, 
				"ref_servicio = "+String.valueOf(ref_servicio)+
				" AND idparte <> "+String.valueOf(Integer.MIN_VALUE),""));
		partes.addAll(BaseDeDatos.ListadoPartes(5, "ref_servicio = "+String.valueOf(ref_servicio),""));
		return partes; 
	}
	/**
	 * Only the first stored signature (image type 2) is returned; null when there is none.
	 */
	public Imagen getFirma() throws InterruptedException
	{
		ArrayList<Imagen> f=BaseDeDatos.ListadoImagenes(this.ID, 2);
		return (f!=null && !f.isEmpty())?f.get(0):null;
	}
	/**
	 * Image type codes used across the class: 0 drawings, 1 photos, 2 signature, 3 sample photos,
	 * 4 employee signature.
	 */
	public ArrayList<Imagen> getDibujos() throws InterruptedException
	{
		return BaseDeDatos.ListadoImagenes(this.ID, 0);
	}
	public ArrayList<Imagen> getFotografias() throws InterruptedException
	{
		return BaseDeDatos.ListadoImagenes(this.ID, 1);
	}
	public ArrayList<Imagen> getFotografiasDeMuestra() throws InterruptedException
	{
		return BaseDeDatos.ListadoImagenes(this.ID, 3);
	}
	/**
	 * Loads once and never returns null; an empty list is cached when the database gives none.
	 */
	public ArrayList<Perjudicado> getPerjudicados() throws InterruptedException
	{
		if (this.lper == null)
        {
            this.lper=BaseDeDatos.ListadoPerjudicados(this.ID);
            if (this.lper==null)
            {   
                this.lper=new ArrayList<Perjudicado>();
            }
        }       
        return this.lper;
	}
	/**
	 * Loads once, keeping only type 0 phones; a list passed to the constructor is returned
	 * unfiltered. The empty list is cached before the query, so an interrupted load leaves it
	 * empty for later calls.
	 */
	public ArrayList<Telefono> getTelefonos() throws InterruptedException
	{
		ArrayList<Telefono> l;
		if (this.ltel==null)
		{
			this.ltel = new ArrayList<Telefono>();
			l= BaseDeDatos.ListadoTelefonos(this.ID);
			if (l!=null)
			{
				for(Telefono t:l)
				{
					if (t.getTipo()==0)
					{
						this.ltel.add(t);
					}
				}
			}
		}
		return this.ltel;
	}
	/**
	 * pos is 1-based. Example: pos 2 with 3 phones reads index 1; pos 4 with 3 phones returns
	 * null, as does an interrupted load.
	 */
	public String getTelefono(int pos)
	{
	    String tel=null;
        try 
        {
            ArrayList<Telefono> l = this.getTelefonos();
            if (l.size()>=pos)
            {
                Telefono aux = l.get(pos-1);
                if (aux!=null) tel=aux.getNumero();
            }
        } 
        catch (InterruptedException e) {}
        return tel;
	}
	/**
	 * Changes the appointment on the server first and only then in the local database; it returns
	 * false, without error, when an operator is assigned. The start-and-end call is used when the
	 * end date is shown.
	 */
	public boolean CambiarFechaCita(String razon,Date nuevaFecha_ini,Date nuevaFecha_fin) throws Exception
	{
		boolean fec_cambiada=false;
		boolean res=false;
		if (!this.existeOperarioAsignado())
		{
	        ServicioWeb s = ServicioWeb.get(this.getIdServicioWeb());
			if (!s.seleccionaHostDestino()) throw new Exception("No existe conexi\u00f3n con el servidor");
			if (this.getMostrarFechaCitaFin())
			{
			    fec_cambiada=s.ModificarFechaCitaIniFin(this.IDParte, nuevaFecha_ini, nuevaFecha_fin, razon);
			}
			else
			{
			    fec_cambiada=s.ModificarFechaCita(this.IDParte, nuevaFecha_ini, razon);
			}
	        if (fec_cambiada)
	        {
	        	// With no end given, the end is set equal to the start.
	        	if (nuevaFecha_fin!=null)
	        	{
	        		BaseDeDatos.ModificarFechaParte(this, nuevaFecha_ini, nuevaFecha_fin);
	        	}
	        	else BaseDeDatos.ModificarFechaParte(this, nuevaFecha_ini, nuevaFecha_ini);
				res=true;
			}
		}
		return res;
	}
	/**
	 * Joins the numbers with " - " and caches the text in memory and in the table. Example: "111"
	 * and "222" give "111 - 222"; an empty list gives the "no information" text, which is saved
	 * too.
	 */
	public String getTelefonosFormateados() throws InterruptedException
	{
	    if (Cadenas.EsNullOVacia(this.lista_formateada_tel))
        {
    	    String res="";
            ArrayList<Telefono> l;
            l = getTelefonos();
            if (l!=null)
            {
            	if (l.size()>0)
            	{
		            for (int i=0;i<l.size();i++)
		            {
		                if (i!=0) res+=" ";
		                res+=l.get(i).getNumero();
		                if (i!=l.size()-1 && !l.get(i).getNumero().equals("")) res+=" -";
		            }
            	}
            	else res = Sistema.getTxtSinInformacion();
		        this.lista_formateada_tel=res;
		        try 
		        {
		            BaseDeDatos.RealizaUpdateSobreCampo("partes", 
                        "lista_tel_formateada", 
                        this.lista_formateada_tel,
                        "id", 
                        this.ID);
                }
		        catch (Exception e) {}
            }
            else this.lista_formateada_tel=Sistema.getTxtSinInformacion();
            
        }
		return this.lista_formateada_tel;
	}
	/**
	 * Uses the lazily loaded signature count, so it may touch the database on first call.
	 */
	public boolean TieneFirma() throws InterruptedException
	{
		return this.getNumeroFirmas()>0;
	}
	public boolean TieneFirmaOperario() throws InterruptedException
	{
	    return this.getNumeroFirmasEmpleado()>0;
	}
	/**
	 * No trade reference means no Gremio; the lookup is scoped to this parte's service.
	 */
	public Gremio getGremio() throws InterruptedException
	{
	    return this.ref_gremio==Integer.MIN_VALUE?null:BaseDeDatos.getIDGremio(this.ref_gremio,this.IDServicioWeb);
	}
	public boolean TieneFotografias() throws InterruptedException
	{
		return this.getNumeroFotografias()>0;
	}
	/**
	 * Closed estados are always read-only; for the rest the answer starts as read-only and is
	 * cleared only when the lock allows editing and no operator is assigned, so any exception
	 * leaves the parte read-only.
	 */
	public boolean ParteEnReadOnly()
	{
	    boolean resultado=false;
	    if (this.getEstado()==Parte.ESTADO_ENVIADO || this.getEstado()==Parte.ESTADO_SINCONFIRMAR_RECEPCION
	            || this.getEstado()==Parte.ESTADO_DESASIGNADO) resultado=true;
	    if (!resultado)
	    {
	        resultado=true;
	        try 
	        {
                int estado_blq = this.getEstadoBloqueo();
                if (estado_blq != Parte.ESTADOBLQ_OTRO_EN_CURSO &&
                    estado_blq != Parte.ESTADOBLQ_DESEA_BLOQUEAR &&
                    !this.existeOperarioAsignado())
                {
                    resultado = false;
                }
            }
	        catch (Exception e) {}
	    }
	    return resultado;
	}
	/**
	 * Partes waiting to go out may be edited only in part, as ValidaModificacion enforces.
	 */
	public boolean ParteEnModificacionParcial()
	{
		return (this.getEstado()==Parte.ESTADO_EN_SALIDA);
	}
	/**
	 * Sends the toString text over SMTP to the service's address, attaching the signature,
	 * drawings and photos by file name. Throws when the server cannot be reached or the service
	 * gives no address.
	 */
	public boolean enviarPorEmail(Context c) throws Exception
	{
		boolean enviado=false;
		Configuracion conf = new Configuracion();
		conf.set_auth(true);
		conf.setHost("smtp.mailhost.example");
		conf.setPassword("SMTP_PASSWORD_PLACEHOLDER");
		conf.setPuerto("587");
		conf.setUsuario("pda@mailhost.example");
		EMail e = new EMail();
		e.setAsunto("Aviso:"+this.getNumAvisoShow()+" Direcci\u00f3n: "+this.getDireccion());
		e.setMailDesde("NO_RESPONDER@mailhost.example");
		e.setMensaje(this.toString()+
				"\n\n\n\n-----------------------\n\n\n\n"+
				"Este mail se ha generado autom\u00e1ticamente por favor no responda directamente a este remitente");
		ServicioWeb s = ServicioWeb.get(this.getIdServicioWeb());
		if (!s.seleccionaHostDestino()) throw new Exception("No existe conexi\u00f3n con el servidor");
		String mail = s.GetMailEnvio();
		if (!Cadenas.EsNullOVacia(mail))
		{
			e.Destinatarios().add(mail);
		}
		else throw new Exception("No existe ninguna direcci\u00f3n de envio al reparador");
		Imagen iaux=this.getFirma();
		if (iaux!=null) e.Adjuntos().add(iaux.getNombre());
		ArrayList<Imagen> liaux = this.getDibujos();
		if (liaux!=null)
		{
			for (Imagen item : liaux) 
			{
				e.Adjuntos().add(item.getNombre());
			}
		}
		liaux=this.getFotografias();
		if (liaux!=null)
		{
			for (Imagen item: liaux) 
			{
				e.Adjuntos().add(item.getNombre());
			}
		}
		MailDesdeSMTP m = new MailDesdeSMTP(conf);
		enviado = m.Enviar(e);
		return enviado;
	}
	/**
	 * Builds a message with the same text and attachments (drawings, photos, then signature) and
	 * hands it to the mail sender, using Sistema.a when no Context is given.
	 */
	public void compartir(Context c) throws Exception
	{
		MailDesdeGmail m = new MailDesdeGmail();
		ServicioWeb s=ServicioWeb.get(this.getIdServicioWeb());
		if (!s.seleccionaHostDestino()) throw new Exception("No existe conexi\u00f3n con el servidor");
		String mail = s.GetMailEnvio();
		if (!Cadenas.EsNullOVacia(mail)) m.addDir(mail);
		m.setAsun("Aviso:"+this.getNumAvisoShow()+" Direcci\u00f3n: "+this.getDireccion());
		m.setTxt(this.toString());
		m.setTxtEnviadoMail("Enviando parte...");
		ArrayList<Imagen> imgs = this.getDibujos();
		if (imgs!=null)
		{
			for (Imagen i : imgs) 
			{
				m.anaydeArchivo(i.getNombre(), 0);
			}
		}
		imgs = this.getFotografias();
		if (imgs!=null)
		{
			for (Imagen i : imgs) 
			{
				m.anaydeArchivo(i.getNombre(), 0);
			}
		}
		Imagen i = this.getFirma();
		if (i!=null) m.anaydeArchivo(i.getNombre(), 0);
		if (c!=null) m.enviar(c);
		else m.enviar(Sistema.a);
	}
	/**
	 * Summary used as e-mail body: a notice for the estado (EN_SALIDA adds none), the numbers, the
	 * resolution and the types. Resolution types 4, 5 and 6 print as "Sin especificar".
	 */
	@Override
	public String toString() 
	{
		String res="";
		res+="IMPORTANTE: ";
		if (this.getEstado()==Parte.ESTADO_SINCONFIRMAR_RECEPCION) 
			res+="Este parte todavia no ha sido confirmado ante el proveedor de servicios y por lo tanto no se permite su modificaci\u00f3n";
		else if (this.getEstado()==Parte.ESTADO_DESASIGNADO) 
			res+="Este parte ha sido desasignado";
		else if (this.getEstado()==Parte.ESTADO_ENVIADO) 
			res+="Este parte ya ha sido enviado al proveedor de servicios";
		else if (this.getEstado()==Parte.ESTADO_SINFIRMA) 
			res+="Todavia no se ha agregado la firma del cliente";
		else if (this.getEstado()==Parte.ESTADO_RECIBIDO) res+="Parte sin finalizar";
		res+="\n\n";
		res+="N\u00famero de aviso: "+this.getNumAvisoShow()+"\n";
		res+="N\u00famero de siniestros: "+this.getNumSiniestroShow()+"\n";
		res+="Texto de la resoluci\u00f3n: \n"+this.getResolucion()+"\n";
		res+="Tipo de inmueble: ";
		if (this.getTipoInmueble()==1) res+="Comunidad";
		else if (this.getTipoInmueble()==2) res+="Local";
		else if (this.getTipoInmueble()==3) res+="Vivienda";
		else res+="Sin asignar";
		res+="\nTipo de resoluci\u00f3n: ";
		if (this.getTipoResolucion()==1) res+="Primera visita";
		else if (this.getTipoResolucion()==2) res+="Resuelto";
		else if (this.getTipoResolucion()==3) res+="No atendido";
		else res+="Sin especificar";
		res+="\n";
		return res;
	}
	static { RellenarCamposDeFiltro(); }
	/**
	 * Fills the shared filter field list used by GenerarWhere, run once from the static
	 * initializer; clearing first keeps a repeated call from adding duplicates.
	 */
	@SuppressWarnings("unchecked")
	static void RellenarCamposDeFiltro()
	{
		campos.clear();
		campos.add(new CampoFiltroDB("nom",0,1));
		campos.add(new CampoFiltroDB("dir",1,1));
		campos.add(new CampoFiltroDB("cp",8,1));
		campos.add(new CampoFiltroDB("prov",6,1));
		campos.add(new CampoFiltroDB("pob",5,1));
		campos.add(new CampoFiltroDB("ref_gremio",9,20));
		campos.add(new CampoFiltroDB("ref_servicio",10,21));
		campos.add(new CampoFiltroDB("visualizado",11,3));
		campos.add(new CampoFiltroDB("ref_servicio",12,0));
		campos.add(new CampoFiltroDB("idparte",13,0));
	}
	/**
	 * The database is updated first, so the in-memory flag changes only if that call succeeds.
	 */
	public void marcarComoVisualizado() throws InterruptedException
	{
		BaseDeDatos.ModificarParteVisualizado(this.ID, true);
		this.visu=true;
	}
	/**
	 * 2 drawings for the PGASiniestros application type, unlimited otherwise or when the service
	 * cannot be read.
	 */
	public int getNumeroMaximoDeDibujos()
	{
		int res = Integer.MAX_VALUE;
		try 
		{
			if (ServicioWeb.get(this.IDServicioWeb).getTipoAplicacion()==TipoAplicacion.PGASiniestros) res = 2;
			else res = Integer.MAX_VALUE;
		} 
		catch (Exception e) {}
		return res;
	}
	/**
	 * Order depends on Sistema.getTipoOrdenParte: 1 puts unviewed partes first, then later
	 * appointments first; 2 sorts days ascending and, within a day, later hours first; anything
	 * else puts later appointments first.
	 */
	@Override
	public int compareTo(Parte another) 
	{
		int resultado=0;
		int tipo_orden=0;
		try
		{
			tipo_orden= Sistema.getTipoOrdenParte();
		}
		catch (Exception e)
		{
			tipo_orden=0;
		}
		if (tipo_orden==1) 
		{
			if (this.getVisualizado() && !another.getVisualizado())
			{
				resultado= 1;
			}
			else if (!this.getVisualizado() && another.getVisualizado())
			{
				resultado= -1;
			} 
			else
			{
				if (this.fec.before(another.fec))	
				{
					resultado= 1;
				}
				else if (this.fec.equals(another.fec))
				{
					resultado= 0;
				}
				else
				{
					resultado= -1;
				}
			}
		}
		else if (tipo_orden==2)
		{
			// Dias en orden ascendente y, dentro del mismo dia, horas en orden descendente
			if (Fecha.DateToFormatoFechaSinHora(this.fec).equals(Fecha.DateToFormatoFechaSinHora(another.fec)))
			{
				if (this.fec.before(another.fec))	
				{
					resultado= 1;
				}
				else if (this.fec.equals(another.fec))
				{
					resultado= 0;
				}
				else
				{
					resultado= -1;
				}
			}
			else
			{
				if (this.fec.before(another.fec))
				{
					resultado= -1;
				}
				else resultado= 1;
			}
		} 
		else
		{
			if (this.fec.before(another.fec))	
			{
				resultado= 1;
			}
			else if (this.fec.equals(another.fec))
			{
				resultado= 0;
			}
			else
			{
				resultado= -1;
			}
		}
		return resultado;
	}
	/**
	 * Builds the resolution tree from this parte's trade and service.
	 */
	public NodoPartePosicion generaArbolDeResolucion() throws InterruptedException
	{
		return NodoPartePosicion.getNodoPartePosicion(this.ref_gremio, Integer.MIN_VALUE, this.IDServicioWeb,this);
	}
	public NodoPartePosicion generaArbolDeValoracion()
	{
	    return NodoPartePosicion.getNodoPartePosicionValoracion(this);
	}
    /**
     * Builds the resolution choices for this parte's service. Parameter 9 or 31 picks the text
     * set, 21, 22 and 30 show or hide single options, and 48 swaps first visit, not attended and
     * needs attention for the two "create new parte" options. On failure defaults apply.
     * Descriptions are written into the shared static instances.
     */
    public ArrayList<ResolucionParte> getArrayTipoResolucion()
    {
    	int tipo_texto=1;
    	boolean crear_nuevo_parte_en_pga=false;
    	boolean mostrar_requiere_atencion=true;
    	boolean mostrar_primera_visita=true;
    	boolean mostrar_no_atender=true;
    	try
    	{
    		ServicioWeb s = ServicioWeb.get(this.IDServicioWeb);
    		if (s.ParametroActivo(9))
    		{
    			tipo_texto=2;
    		}
    		else if (s.ParametroActivo(31)) tipo_texto=3;
    		else tipo_texto=1;
    		crear_nuevo_parte_en_pga = s.ParametroActivo(48);
    		mostrar_requiere_atencion = s.ParametroActivo(21);
    		if (s.ParametroActivo(22))
    		{
    			mostrar_primera_visita=false;
    		}
    		else mostrar_primera_visita=true;
    		if (s.ParametroActivo(30)) mostrar_no_atender=false;
    		else mostrar_no_atender=true;
    	}
    	catch (Exception e)
    	{
    		tipo_texto=1;
    		mostrar_requiere_atencion=false;
    		mostrar_primera_visita=true;
    		crear_nuevo_parte_en_pga=false;
    	}
    	// La resolucion ya seleccionada en el parte se muestra siempre
    	if (!mostrar_requiere_atencion &&
			this.getTipoResolucion()!=RESOLUCION_REQUIERE_ATENCION.getId()) 
    	{
			mostrar_requiere_atencion=false;
		}
    	else mostrar_requiere_atencion=true;
    	if (!mostrar_primera_visita &&
				this.getTipoResolucion()!=RESOLUCION_PRIMERAVISITA.getId()) 
    	{
			mostrar_primera_visita=false;
		}
		else mostrar_primera_visita=true;
		if (!mostrar_no_atender &&
					this.getTipoResolucion()!=RESOLUCION_SINATENDER.getId()) 
		{
		   mostrar_no_atender=false;
		}
		else mostrar_no_atender=true;
        ArrayList<ResolucionParte> array_tipos_resolucion = new ArrayList<ResolucionParte>();
        RESOLUCION_CREAR_PARTE_CON_CITA.setDescripcion(Sistema.a.getString(R.string.resolucion_crear_parte_con_cita));
        RESOLUCION_CREAR_PARTE_SIN_CITA.setDescripcion(Sistema.a.getString(R.string.resolucion_crear_parte_sin_cita));
        RESOLUCION_PRIMERAVISITA.setDescripcion(Sistema.a.getString(R.string.resolucion_primeravisita));
        RESOLUCION_REQUIERE_ATENCION.setDescripcion(Sistema.a.getString(R.string.resolucion_requerir_atencion));
        if (tipo_texto==1)
        {
        	RESOLUCION_RESUELTO.setDescripcion(Sistema.a.getString(R.string.resolucion_resuelto1));
        	RESOLUCION_SINATENDER.setDescripcion(Sistema.a.getString(R.string.resolucion_sinatender1));
        	RESOLUCION_SINRESOLVER.setDescripcion(Sistema.a.getString(R.string.resolucion_sinresolver1));
        }
        else if (tipo_texto==2)
        {
        	RESOLUCION_RESUELTO.setDescripcion(Sistema.a.getString(R.string.resolucion_resuelto2));
        	RESOLUCION_SINATENDER.setDescripcion(Sistema.a.getString(R.string.resolucion_sinatender2));
        	RESOLUCION_SINRESOLVER.setDescripcion(Sistema.a.getString(R.string.resolucion_sinresolver2));
        }
        else 
        {
        	RESOLUCION_RESUELTO.setDescripcion(Sistema.a.getString(R.string.resolucion_resuelto1));
        	RESOLUCION_SINATENDER.setDescripcion(Sistema.a.getString(R.string.resolucion_sinatender1));
        	RESOLUCION_SINRESOLVER.setDescripcion(Sistema.a.getString(R.string.resolucion_sinresolver2));
        }
        // Order is fixed: unresolved, not attended, first visit, needs attention, new with and
        // without appointment, resolved. Example: parameter 48 on and treso 0 gives unresolved,
        // both new-parte options, resolved.
        array_tipos_resolucion.add(RESOLUCION_SINRESOLVER);
        if((mostrar_no_atender&&!crear_nuevo_parte_en_pga)||
        		this.getTipoResolucion()==3)array_tipos_resolucion.add(RESOLUCION_SINATENDER);
        
        if ((mostrar_primera_visita&&!crear_nuevo_parte_en_pga)||
        		this.getTipoResolucion()==1) array_tipos_resolucion.add(RESOLUCION_PRIMERAVISITA);
        
        if ((mostrar_requiere_atencion&&!crear_nuevo_parte_en_pga)||
        		this.getTipoResolucion()==4) 
        array_tipos_resolucion.add(RESOLUCION_REQUIERE_ATENCION);
        
        if (crear_nuevo_parte_en_pga||
        		this.getTipoResolucion()==5) 
        array_tipos_resolucion.add(RESOLUCION_CREAR_PARTE_CON_CITA);
        if (crear_nuevo_parte_en_pga||
        		this.getTipoResolucion()==6) 
        		array_tipos_resolucion.add(RESOLUCION_CREAR_PARTE_SIN_CITA);
        array_tipos_resolucion.add(RESOLUCION_RESUELTO);
        return array_tipos_resolucion;
    }
    /**
     * Requires milestones not yet all sent and protocol code 4; without the button panel
     * (parameter 42) only urgent start or end actions qualify.
     */
    public boolean getEsPosibleEnviarHito()
    {
        boolean resultado;
        boolean se_muestra_botonera = false;
        try 
        {
            se_muestra_botonera = ServicioWeb.get(this).ParametroActivo(42);
        }
        catch (Exception e) {}
        resultado = !this.getEnviadoTodosLosHitos() && 
                    this.getProtocoloCompanyia()==Parte.PROTOCOLOCOMPANYIA_MAPFRE;
        if (!se_muestra_botonera)
        {
            resultado = resultado && (this.getTipoAccion()==Parte.TIPOACCION_FIN_REPARACION_URGENCIA || 
            this.getTipoAccion()==Parte.TIPOACCION_INICIO_REPARACION_URGENCIA);
        }
        return resultado;
    }
   /**
    * Sends an action after checking the range 0 to 6 and the connection; urgent codes go out as
    * normal ones, but both mark the same flag. Example: 3 is sent as 1 and sets
    * _hito_fin_reparacion. After success all four flags decide _hito_enviado, and the whole record
    * is saved.
    */
   public boolean enviarHito(int tipo) throws Exception
   {
       if (tipo<0 || tipo>6) throw new Exception("El tipo de acci\u00f3n indicado no existe");
       ServicioWeb s;
       boolean resultado = false;
       s=ServicioWeb.get(this);
       if (!s.seleccionaHostDestino()) throw new Exception("No existe conexi\u00f3n con el servidor");
       int t;
       // Las acciones de urgencia se envian como su accion normal
       if (tipo==Parte.TIPOACCION_FIN_REPARACION_URGENCIA) 
       {
           t=Parte.TIPOACCION_FIN_REPARACION;
       }
       else if (tipo==Parte.TIPOACCION_INICIO_REPARACION_URGENCIA)
       {
           t=Parte.TIPOACCION_INICIO_REPARACION;
       }
       else t = tipo;
       resultado = s.enviarAccion(this,t);
       if (resultado)
       {
           if (tipo == Parte.TIPOACCION_INTENTO_PRIMER_CONTACTO)this._hito_intento_primer_contacto=1;
           else if (tipo == Parte.TIPOACCION_PRIMER_CONTACTO)this._hito_primer_contacto=1;
           else if (tipo == Parte.TIPOACCION_FIN_REPARACION||tipo==Parte.TIPOACCION_FIN_REPARACION_URGENCIA)_hito_fin_reparacion=1;
           else if (tipo == Parte.TIPOACCION_INICIO_REPARACION || tipo == Parte.TIPOACCION_INICIO_REPARACION_URGENCIA)_hito_inicio_reparacion=1;
           if (this._hito_intento_primer_contacto>0&&this._hito_primer_contacto>0&&
                   this._hito_inicio_reparacion>0&&this._hito_fin_reparacion>0)
           {
               this._hito_enviado=1;
           }
           else this._hito_enviado = 0;
           BaseDeDatos.Modificar(this);
       }
       return resultado;
   }
   /**
    * Sends the milestone implied by the current urgent action; throws when getEsPosibleEnviarHito
    * is false, and returns false for non-urgent actions.
    */
   public boolean enviarHito() throws Exception
   {
       boolean resultado=false;
       if (!this.getEsPosibleEnviarHito())
       {
           if (this.getEnviadoTodosLosHitos())throw new Exception("No es necesario enviar un hito de este parte");
           else throw new Exception("No es necesario enviar un hito de este parte porque ya ha sido enviado");
       }
       int tipohito;
       if (this.getTipoAccion()==Parte.TIPOACCION_INICIO_REPARACION_URGENCIA)tipohito = Parte.TIPOACCION_INICIO_REPARACION;
       else if (this.getTipoAccion()==Parte.TIPOACCION_FIN_REPARACION_URGENCIA)tipohito = Parte.TIPOACCION_FIN_REPARACION;
       else tipohito = Parte.TIPOACCION_NINGUNO;
       resultado = tipohito!=Parte.TIPOACCION_NINGUNO;
       if (resultado)resultado=enviarHito(tipohito);
       return resultado;
   }
   /**
    * Returns every reason messages cannot be sent, joined by newlines; an empty string means
    * allowed. Parameter 36 drops the holder check.
    */
   private String getErroresEnvioMensajes()
   {
       String errores="";
       boolean comprobar_operario_titular=true;
       try 
       {
           if (ServicioWeb.get(this.IDServicioWeb).ParametroActivo(36))
           {
               comprobar_operario_titular=false;
           }
           else comprobar_operario_titular=true;
       } 
       catch (Exception e) {}
       ArrayList<String> lista_err = new ArrayList<String>();
       if (this.getEstado()!=Parte.ESTADO_RECIBIDO && this.getEstado()!=Parte.ESTADO_SINFIRMA
               && this.getEstado()!=Parte.ESTADO_SINCONFIRMAR_RECEPCION)
       {
           lista_err.add("No est\u00e1 permitido enviar informaci\u00f3n desde un parte que haya sido resuelto");
       }
       if (comprobar_operario_titular)
       {
           if (!this.esOpearioTitular()) lista_err.add("Solo el titular de un parte puede enviar mensajes al proveedor de servicios");
       }
       errores = Cadenas.getArrayEnString(lista_err, "\n");
       return errores;
   }
   private void validaEnvioMensajes() throws Exception
   {
       String errores=this.getErroresEnvioMensajes();
       if (!Cadenas.EsNullOVacia(errores)) throw new Exception(errores);
   }
   public boolean sePermiteEnviarMensaje()
   {
       return Cadenas.EsNullOVacia(getErroresEnvioMensajes());
   }
   /**
    * The remote send comes first; the outgoing Mensaje is stored locally only when the service
    * accepts it.
    */
   public boolean enviarInfo(String txt) throws Exception
   {
       ServicioWeb s;
       validaEnvioMensajes();
       s=ServicioWeb.get(this);
       if (!s.seleccionaHostDestino()) throw new Exception("No existe conexi\u00f3n con el servidor");
       boolean resultado = s.enviarInfo(0,this.IDParte, txt);
       if (resultado)
       {
    	   Mensaje m = new Mensaje(Integer.MIN_VALUE, this.ID, this.IDParte, txt, this.getIdServicioWeb(), 1,Mensaje.DIRECCION_SALIDA,this.getDireccion(),this.getNumSiniestro());
    	   BaseDeDatos.Insertar(m);
       }
       return resultado;
   }
   /**
    * Mirrors service parameter 24.
    */
   public boolean getRealizarPreguntaEnvioInstantaneoImagen() throws Exception
   {
       ServicioWeb s;
       s=ServicioWeb.get(this);
       return s.ParametroActivo(24);
   }
   /**
    * Messages of this parte by local id, oldest first.
    */
   public ArrayList<Mensaje> getMensajesAsociados() throws InterruptedException
   {
       ArrayList<Mensaje> lmensajes;
       lmensajes=BaseDeDatos.ListadoMensaje("ref_parte = "+String.valueOf(this.ID),"id ASC",-1);
       return lmensajes;
   }
   // Estado del bloqueo "parte en curso": solo aplica si el servicio lo exige y el parte esta recibido y sin operario asignado
   public int getEstadoBloqueo() throws Exception
   {
       // Needs parameter 33 and no assigned operator. Example: a RECIBIDO parte with no lock gives
       // DESEA_BLOQUEAR; if the service's locked ref equals this ID, EN_CURSO; any other ref gives
       // OTRO_EN_CURSO.
       int estado_blq;
       ServicioWeb s = ServicioWeb.get(this.IDServicioWeb);
       if (s.ParametroActivo(33) && 
           !existeOperarioAsignado())
       {

           if (this.getEstado()==Parte.ESTADO_RECIBIDO)
           {
               if (!s.getExisteParteEnCurso()) estado_blq=Parte.ESTADOBLQ_DESEA_BLOQUEAR;
               else if (this.ID==s.getRefParteEnCurso()) estado_blq=Parte.ESTADOBLQ_EN_CURSO;
               else estado_blq= Parte.ESTADOBLQ_OTRO_EN_CURSO;
           }
           else estado_blq=Parte.ESTADOBLQ_EXENTO;
       }
       else estado_blq =Parte.ESTADOBLQ_EXENTO;
       return estado_blq;
   }
   /**
    * Takes the service's lock only when nobody holds it; the service keeps the locked local id.
    */
   public boolean marcaComoParteEnCurso() throws Exception
   {
       boolean resultado=false;
       resultado=this.getEstadoBloqueo()==Parte.ESTADOBLQ_DESEA_BLOQUEAR &&
    		     !existeOperarioAsignado();
       if (resultado)
       {
           ServicioWeb s = ServicioWeb.get(this.IDServicioWeb);
           s.setRefParteEnCurso(this.ID);
       }
       return resultado;
   }
   /**
    * Only the holder may assign, only on open partes and only when none is assigned.
    */
   public boolean sePermiteAsignarOperario()
   {
       boolean resultado=false;
       resultado = this.esOpearioTitular() &&
                   this.getEstado()==Parte.ESTADO_RECIBIDO &&
                   !this.existeOperarioAsignado();
       return resultado;
   }
   /**
    * The server reassignment comes first; after success the lock is released if this parte held
    * it, and only the ref_operario_asignado column is updated.
    */
   public boolean asignarOperario(Operario o) throws Exception
   {
       ServicioWeb s;
       boolean resultado =  false;
       if (this.sePermiteAsignarOperario() && o!= null)
       {
           s = ServicioWeb.get(this.IDServicioWeb);
           if (s!=null)
           {
               if (!s.seleccionaHostDestino()) throw new Exception("No existe conexi\u00f3n con el servidor");
               resultado = s.reasignarParteAOperario(this.IDParte, o.getIdOperario());
           }
       }
       if (resultado)
       {
           int estado_blq = this.getEstadoBloqueo();
           if (estado_blq == Parte.ESTADOBLQ_EN_CURSO)
           {
               s = ServicioWeb.get(this.IDServicioWeb);
               s.desvincularParteEnCurso();
           }
           this._ref_operario_asignado=o.getIdOperario();
           this._operario_asignado=o;
           BaseDeDatos.RealizaUpdateSobreCampo(
				"partes", 
				"ref_operario_asignado", 
				this._ref_operario_asignado, 
				"id", 
				this.ID);
       }
       return resultado;
   }
   /**
    * Server first, then the local reference is cleared to MIN_VALUE and saved; a missing service
    * returns false.
    */
   public boolean desasignarOperario() throws Exception
   {
       ServicioWeb s;
       boolean resultado = false;
       if (this.existeOperarioAsignado())
       {
           s = ServicioWeb.get(this.IDServicioWeb);
           if (s!=null)
           {
               if (!s.seleccionaHostDestino()) throw new Exception("No existe conexi\u00f3n con el servidor");
               resultado = s.desasignarParteAOperario(this.IDParte,this._ref_operario_asignado);
           }
       }
       if (resultado)
       {
           this._ref_operario_asignado = Integer.MIN_VALUE;
           this._operario_asignado = null;
           BaseDeDatos.RealizaUpdateSobreCampo(
               "partes", 
               "ref_operario_asignado", 
               this._ref_operario_asignado, 
               "id", 
               this.ID);
       }
       return resultado;
   }
   /**
    * Uses the cached Operario, otherwise looks it up by operator id and service and caches the
    * first match.
    */
   public Operario getOperarioAsignado() throws InterruptedException
   {
       Operario o=null;
       ArrayList<Operario> lo;
       if (this._operario_asignado != null)
       {
           o=this._operario_asignado;
       }
       else 
       {
           lo=null;
           if (this.existeOperarioAsignado())
           {
               lo= BaseDeDatos.listadoOperarios(
                       " id_operario = "+String.valueOf(this._ref_operario_asignado)+
                       " AND ref_servicio = "+String.valueOf(this.IDServicioWeb),null);
           }
           if (lo!=null && lo.size()>0)
           {
               o=lo.get(0);
               this._operario_asignado=o;
           }
       }
       return o;
   }
   public boolean existeOperarioAsignado()
   {
       return this._ref_operario_asignado!=Integer.MIN_VALUE;
   }
   public ArrayList<Operario> getListadoOperariosAsignables() throws InterruptedException
   {
       ArrayList<Operario> lo = Operario.listadoDisponible(this,true);
       return lo;
   }
   /**
    * Uses the open-state priority of getIdParte, so a RECIBIDO copy with the same remote id is
    * found first and makes this return null.
    */
   Parte getSiExisteEnEstadoSinConfirmarRecepcion() throws InterruptedException, ParseException
   {
       Parte resultado;
       int id_parte_abierto;
       id_parte_abierto = Parte.getIdParte(this.IDParte, this.IDServicioWeb, true);
       if (id_parte_abierto!= Integer.MIN_VALUE) 
       {
           resultado = get(id_parte_abierto);
           if (resultado.getEstado()!=Parte.ESTADO_SINCONFIRMAR_RECEPCION)
           {
               resultado=null;
           }
       }
       else resultado = null;
       return resultado;
   }
   /**
    * Precedence is company, then administrator, then repairer; MIN_VALUE and 0 both count as
    * absent.
    */
   public int getTipoProveedor()
   {
       int tipo;
       if (this._ref_companyia>0) tipo= Parte.TIPOPROV_COMPANYIA;
       else if (this._ref_administrador>0) tipo= Parte.TIPOPROV_ADMINISTRADOR;
       else if (this._ref_reparador>0) tipo= Parte.TIPOPROV_REPARADOR;
       else tipo = Parte.TIPOPROV_PARTICULAR;
       return tipo;
   }
   // Busca el id local del parte probando los estados en orden de prioridad
   static int getIdParte(int id_parte,int id_servicio,boolean solo_abierto) throws InterruptedException
   {
       // Tries estados in the order RECIBIDO, SINFIRMA, SINCONFIRMAR_RECEPCION, EN_SALIDA, then
       // ENVIADO and DESASIGNADO unless solo_abierto; within each the newest local row wins.
       // MIN_VALUE means no match.
       int resultado;
       String orden="id DESC";
       String arg=
       		"idparte = "+String.valueOf(id_parte)+
       		" AND ref_servicio = "+String.valueOf(id_servicio);
       	resultado = BaseDeDatos.getIdParte(arg+" AND estado = "+String.valueOf(Parte.ESTADO_RECIBIDO),orden);
        if (resultado == Integer.MIN_VALUE)
        {
        	resultado= BaseDeDatos.getIdParte(arg+" AND estado = "+String.valueOf(Parte.ESTADO_SINFIRMA),orden);
        }
        if (resultado == Integer.MIN_VALUE)
        {
        	resultado= BaseDeDatos.getIdParte(arg+" AND estado = "+String.valueOf(Parte.ESTADO_SINCONFIRMAR_RECEPCION),orden);
        }
        if (resultado == Integer.MIN_VALUE)
        {
        	resultado= BaseDeDatos.getIdParte(arg+" AND estado = "+String.valueOf(Parte.ESTADO_EN_SALIDA),orden);
        }
        if (!solo_abierto && resultado == Integer.MIN_VALUE)
        {
        	resultado= BaseDeDatos.getIdParte(arg+" AND estado = "+String.valueOf(Parte.ESTADO_ENVIADO),orden);
        	if (resultado== Integer.MIN_VALUE)
            {
        		resultado= BaseDeDatos.getIdParte(arg+" AND estado = "+String.valueOf(Parte.ESTADO_DESASIGNADO),orden);
            }
        }
        return resultado;
   }
   /**
    * Null gives false; an empty list gives true with no transaction. An id whose update touches no
    * row makes the result false, but the loop continues and the transaction is still accepted.
    */
   static boolean marcarPartesConAvisoDeMensaje(ArrayList<Integer> lista_ids,int valor) throws InterruptedException
   {
       boolean resultado;
       if (lista_ids!=null)
       {
           resultado = true;
           if (lista_ids.size()>0)
           {
    		   Object trans=new Object();
    		   BaseDeDatos.ComenzarTransaccion(trans);
    		   try
    		   {
	               for (Integer item : lista_ids)
	               {
	                   if (!(BaseDeDatos.RealizaUpdateSobreCampo(
	                           "partes", 
	                           "mensaje_no_leido", 
	                           valor, 
	                           "id", 
	                           item)>0 && resultado))
	                   {
	                       resultado = false;
	                   }
	               }
	               BaseDeDatos.AceptarTransaccion(trans);
    		   }
    		   finally
    		   {
    			   BaseDeDatos.CerrarTransaccion(trans);
    		   }
           }
       } 
       else resultado=false;
       return resultado;
   }
   // Recalcula la marca de parte guiado segun los gremios que tienen preguntas en cada servicio activo
   static void actualizaEstadoParteGuiado(boolean solo_abiertos) throws Exception
   {
       // solo_abiertos limits both the reset and the new marks to RECIBIDO partes.
       String whr_abierto;
       String lista_ids;
       String whr;
       String lista_ids_gremio;
       if (solo_abiertos)
       {
           whr_abierto=
               " AND estado = "+String.valueOf(Parte.ESTADO_RECIBIDO);
       }
       else whr_abierto="";
       ArrayList<Integer> ids_gremios_parteguiado;
       ArrayList<Integer> ids_gremios_parteguiado_asoc;
       ArrayList<Integer> ids_partes_con_parteguiado;
       for (ServicioWeb item : ServicioWeb.ListadoActivos()) 
       {
           // Every matching parte of the service is first reset to 0, so partes whose trade lost
           // its questions stop being guided.
           BaseDeDatos.RealizaUpdateSobreCampo("partes", 
                   "tiene_parte_guiado", 
                   0, 
                   " AND ref_servicio = "+String.valueOf(item.getID())+
                   whr_abierto);
           // Trades from both question tables are merged, and duplicates are allowed in the IN
           // list.
           ids_gremios_parteguiado=BaseDeDatos.getListadoIds("preguntas", 
        		   "ref_gremio", 
        		   "ref_servicio = "+String.valueOf(item.getID()));
           ids_gremios_parteguiado_asoc=BaseDeDatos.getListadoIds("preguntas_gremio", 
        		   "ref_gremio", 
        		   "ref_servicio = "+String.valueOf(item.getID()));
           if (ids_gremios_parteguiado_asoc!=null)
           {
               for (int i1 = 0; i1 < ids_gremios_parteguiado_asoc.size(); i1++) 
               {
                   ids_gremios_parteguiado.add(ids_gremios_parteguiado_asoc.get(i1));
               }
           }
           if (ids_gremios_parteguiado.size()>0)
           {
               lista_ids_gremio = GeneradorSQL.generaCadenaInInt(ids_gremios_parteguiado, 
                       "ref_gremio", false);
               whr = "ref_servicio = "+String.valueOf(item.getID())+
                        lista_ids_gremio+
						whr_abierto;
               // Partes of those trades get the flag 1 in one update built from an IN list of
               // their ids.
               ids_partes_con_parteguiado=BaseDeDatos.getListadoIds("partes", "id", whr);
               if (ids_partes_con_parteguiado.size()>0)
               {
            	   lista_ids=GeneradorSQL.generaCadenaInInt(ids_partes_con_parteguiado, "id", false);
            	   BaseDeDatos.RealizaUpdateSobreCampo("partes",
		            	       "tiene_parte_guiado", 
		            	       1, 
		            	       lista_ids);
               }
           }
       }
   }
   @Override
	public Object getProperty(int index) 
   {
	   	// Index order must match getPropertyInfo and getPropertyCount; dates go out as GMT
	   	// strings, and phones may be null when fewer exist.
	   	Object o;
		switch (index) 
		{
			case 0: o = IDParte;                     break;
			case 1: o = getFechaCita().toGMTString();break;
			case 2: o = getFechaCitaFin().toGMTString();break;
			case 3: o = this.getNombre();break;
			case 4: o = this.getDireccionShow();break;
			case 5: o = this.getMotivo();break;
			case 6: o = this.getEmailShow();break;
			case 7: o = this.getDescripcion();break;
			case 8: o = this.getProvinciaShow();break;
			case 9: o = this.getPoblacionShow();break;
			case 10: o = this.getCodigoPostal();break;
			case 11: o = this.getTelefono(1);break;
			case 12: o = this.getTelefono(2);break;
			case 13: o = this.getTelefono(3);break;
			case 14: o = this.getDNIShow();break;
			case 15: o = this.getCompaniaShow();break;
			case 16: o = this.getNumSiniestroShow();break;
			case 17: o = this.getNumAvisoShow();break;
			case 18: o = this.getPolizaShow();break;
			// Index 19 always sends an empty string and 22 a fixed text; indexes 5 and 28 both
			// carry the reason.
			case 19: o = "";break;
			case 20: o = this.getFechaFin().toGMTString();break;
			case 21: o = this.getFechaInicio().toGMTString();break;
			case 22: o = "VACIO FIRMA";break;
			case 23: o = this.getResolucionEnvio();break;
			case 24: o = this.getTrabajosPendientes();break;
			case 25: o = this.getTipoInmueble();break;
			case 26: o = this.getTipoResolucion();break;
			case 27: o = this.getRefEmpresa();break;
			case 28: o = this.getMotivo();break;
			default: o=null;
	    }	
	    return o;
	}
   @Override
	public int getPropertyCount() 
	{
		// Must equal the number of cases handled in getProperty and getPropertyInfo.
		return 29;
	}
   @Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) 
	{
	    			// Index 4 named Via carries the display address, and 16 named NumeroExpediente
	    			// carries the claim number; other indexes leave info untouched.
	    			switch(index)
		            {
				        case 0: info.type = PropertyInfo.INTEGER_CLASS; info.name = "ID"; break;
				        case 1: info.type = PropertyInfo.STRING_CLASS; info.name = "CitaStr"; break;
				        case 2: info.type = PropertyInfo.STRING_CLASS; info.name = "CitaFinStr"; break;
			            case 3: info.type = PropertyInfo.STRING_CLASS; info.name = "Nombre"; break;
			            case 4: info.type = PropertyInfo.STRING_CLASS; info.name = "Via"; break;
			            case 5: info.type = PropertyInfo.STRING_CLASS; info.name = "Motivo"; break;
			            case 6: info.type = PropertyInfo.STRING_CLASS; info.name = "Email"; break;
			            case 7: info.type = PropertyInfo.STRING_CLASS; info.name = "Descripcion"; break;
			            case 8: info.type = PropertyInfo.STRING_CLASS; info.name = "Provincia"; break;
			            case 9: info.type = PropertyInfo.STRING_CLASS; info.name = "Poblacion"; break;
			            case 10: info.type = PropertyInfo.STRING_CLASS; info.name = "CodigoPostal"; break;
			            case 11: info.type = PropertyInfo.STRING_CLASS; info.name = "Telefono1"; break;
			            case 12: info.type = PropertyInfo.STRING_CLASS; info.name = "Telefono2"; break;
			            case 13: info.type = PropertyInfo.STRING_CLASS; info.name = "Telefono3"; break;
			            case 14: info.type = PropertyInfo.STRING_CLASS; info.name = "DNI"; break;
			            case 15: info.type = PropertyInfo.STRING_CLASS; info.name = "Companyia"; break;
			            case 16: info.type = PropertyInfo.STRING_CLASS; info.name = "NumeroExpediente"; break;
			            case 17: info.type = PropertyInfo.STRING_CLASS; info.name = "NumeroAviso"; break;
			            case 18: info.type = PropertyInfo.STRING_CLASS; info.name = "NumeroPoliza"; break;
			            case 19: info.type = PropertyInfo.STRING_CLASS; info.name = "NumeroParte"; break;
			            case 20: info.type = PropertyInfo.STRING_CLASS; info.name = "FechaFinStr"; break;
			            case 21: info.type = PropertyInfo.STRING_CLASS; info.name = "FechaInicioStr"; break;
			            case 22: info.type = PropertyInfo.STRING_CLASS; info.name = "Firma"; break;
			            case 23: info.type = PropertyInfo.STRING_CLASS; info.name = "Resolucion"; break;
			            case 24: info.type = PropertyInfo.STRING_CLASS; info.name = "TrabajosPendientes"; break;
			            case 25: info.type = PropertyInfo.INTEGER_CLASS; info.name = "TipoInmuebleInt"; break;
			            case 26: info.type = PropertyInfo.INTEGER_CLASS; info.name = "TipoResolucionInt"; break;
			            case 27: info.type = PropertyInfo.INTEGER_CLASS; info.name = "RefEmp"; break;
			            case 28: info.type = PropertyInfo.STRING_CLASS; info.name = "Motivo"; break;
		            }
	}
   @Override
	public void setProperty(int arg0, Object arg1) {}
   @Override
   public String getNombreSerializado()
   {
       // Name the parte is registered under for serialization.
       return "SerParte";
   }
}

/*
 * Models an alarm tied to a parte record, stored through BaseDeDatos, that moves through the
 * ESTADO_* states from not started to notice, pre-alarm, shown alarm and finished. Inserts and
 * updates run inside a transaction, and after each write the parent parte row's alarm columns are
 * refreshed from the first active alarm ordered by fecha descending. States advance either from
 * sweeps in actualizarEstadoAvisos, which pick due alarms by SQL time tests, or from the UI
 * methods, which check state and the service clock first. Queries are built as SQL WHERE fragments
 * and, when ServicioWeb returns an id list, limited to those services.
 */
package ak.pgasiniestros.core;

import ak.android.OpcionSpinner;
import ak.db.GeneradorSQL;
import ak.general.Cadenas;
import ak.general.Fecha;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;

public class Alarma extends Base
{
	static final String TAG = "Alarma";
	
	private int _ID;
	/**
	 * Database id of the linked parte; insertar fills it from the first matching parte found, and
	 * actualizarSiguienteAviso uses it as the partes row id.
	 */
	private int _ref_parte;
	/**
	 * Matched against the idparte column when insertar looks for the parte to link.
	 */
	private int _id_parte;
	private Date _fecha;
	private Date _siguiente_aviso;
	private String _direc;
	private String _mensaje;
	private int _ref_servicio;
	/**
	 * Stored as 0 or 1; insertar sets both this and _activo_aviso to 1.
	 */
	private int _activa;
	private int _activo_aviso;
	/**
	 * Int form of the seen flag: setVisualizada writes 1 or 0, and getVisualizada treats any
	 * positive value as seen.
	 */
	private int _visualizada;
	/**
	 * One of the ESTADO_* values; incrementarEstado moves it forward one step at a time.
	 */
	private int _estado;
	
	/**
	 * Values for the tipo argument of actualizarEstadoAvisos; any other value makes that method do
	 * nothing.
	 */
	public static final int ACTUALIZA_AVISOS_CUMPLIDOS_ALARMA = 0;
	public static final int INICIALIZA_ALARMAS = 1;
	
	public static final int ESTADO_NO_INICIADA = 0;
	public static final int ESTADO_MOSTRAR_AVISO = 1;
	public static final int ESTADO_PRE_ALARMA = 2;
	public static final int ESTADO_MOSTRAR_ALARMA = 3;
	public static final int ESTADO_FINALIZADA = 4;
	
	/**
	 * Minute counts passed to aplazar and offered through getListadoAplazamiento.
	 */
	public static final int APLAZAMIENTO_10_MINUTOS = 10;
	public static final int APLAZAMIENTO_30_MINUTOS = 30;
	public static final int APLAZAMIENTO_60_MINUTOS = 60;
	public static final int APLAZAMIENTO_2_HORAS = 120;
	public static final int APLAZAMIENTO_3_HORAS = 180;
	public static final int APLAZAMIENTO_4_HORAS = 240;
	
	/**
	 * Parameter order differs from the constructors: here ref_servicio comes after activa, while
	 * the constructors take it right after ref_parte.
	 */
	private void inicializar(int id, int ref_parte, int id_parte,  Date fecha, String mensaje, int activa, int ref_servicio, Date aviso, String direccion, int activo_aviso, int vista_recepcion, int estado)
	{
		this._ID = id;
		this._ref_parte = ref_parte;
		this._id_parte = id_parte;
		this._fecha = fecha;
		this._mensaje= mensaje;
		this._activa = activa;
		this._ref_servicio = ref_servicio;
		this._siguiente_aviso = aviso;
		this._direc = direccion;
		this._activo_aviso = activo_aviso;
		this._visualizada = vista_recepcion;
		this._estado = estado;
	}
	
	
	Alarma(int id, int ref_parte, int ref_servicio, int id_parte,  Date fecha, String mensaje, int activa, Date aviso, String direccion, int activo_aviso, int vista_recepcion, int estado)
	{
		inicializar(id, ref_parte, id_parte, fecha, mensaje, activa, ref_servicio, aviso, direccion, activo_aviso, vista_recepcion,estado);
	}
	
	Alarma(int id, int ref_parte, int ref_servicio, int id_parte,  Date fecha, String mensaje, int activa, Date aviso, String direccion, int activo_aviso)
	{
		inicializar(id, ref_parte, id_parte, fecha, mensaje, activa, ref_servicio, aviso, direccion, activo_aviso,0,ESTADO_NO_INICIADA);
	}
	
	/**
	 * Integer.MIN_VALUE for ID and ref_parte marks an alarm not yet stored or linked; the address
	 * starts empty and the flags, seen value and state start at 0.
	 */
	Alarma(int id_parte, Date fecha, String mensaje, int ref_servicio, Date aviso)
	{
		inicializar(Integer.MIN_VALUE,Integer.MIN_VALUE,id_parte, fecha, mensaje, 0, ref_servicio, aviso, Cadenas.copiar(""), 0,0, ESTADO_NO_INICIADA);
	}
	
	int getID() {return this._ID;}
	void setID(int id) {this._ID = id;}
	
	int getRefParte() {return this._ref_parte;}
	void setRefParte(int ref_parte) {this._ref_parte = ref_parte;}
	
	int getIdParte() {return this._id_parte;}
	void setIdParte(int id_parte) {this._id_parte = id_parte;}
	
	int getRefServicio() {return this._ref_servicio;}
	void setRefServicio(int ref_servicio) {this._ref_servicio = ref_servicio;}
	
	void setFecha(Date fecha) {this._fecha = fecha;}
	
	void setSiguienteAviso(Date fecha) {this._siguiente_aviso = fecha;}
	
	void setMensaje(String mensaje) {this._mensaje = mensaje;}
	
	void setDireccion(String dir) {_direc = dir;}
	
	int getVisualizadaInt() {return this._visualizada;}
	void setVisualizada(boolean vista) {this._visualizada = vista ? 1 : 0;}
	
	void setEstado(int estado) {this._estado = estado;}

	public Date getFecha() {return _fecha;}
	public Date getSiguienteAviso() {
		return _siguiente_aviso;
	}
	public String getMensaje() {
		return _mensaje;
	}
	
	public int getEstado() {
		return _estado;
	}
	
	public boolean getVisualizada() {
		return _visualizada > 0 ? true : false;
	}

	public String getDireccion() {return _direc;}
	
	
	/**
	 * Returns false without writing when no matching parte exists. Results from the query with
	 * first argument 0 are added before those with 4, each sorted by id descending, so a match in
	 * the first list wins, taking its highest id.
	 */
	boolean insertar() throws Exception
	{
		boolean resultado;

			//Primero buscamos el id del parte que crea esta alarma, de forma que el registro de
			//bbdd quede vinculado con un parte
			ArrayList<Parte> lpartes_recibido = null, lpartes_sinfirma = null;
			
			lpartes_recibido = BaseDeDatos.ListadoPartes(0,
					" ref_servicio = " + String.valueOf(this._ref_servicio) + " AND " +
					"idparte = " + String.valueOf(this._id_parte), " id DESC");
			
			
			lpartes_sinfirma = BaseDeDatos.ListadoPartes(4, " ref_servicio = " + String.valueOf(this._ref_servicio) + " AND " +
					"idparte = " + String.valueOf(this._id_parte), " id DESC");
			
			
			int num_registros = 0;
			if( lpartes_recibido != null) num_registros+=lpartes_recibido.size();
			if( lpartes_sinfirma != null) num_registros+=lpartes_sinfirma.size();
			
			// Sized to the combined count so both lists fit without growing.
			ArrayList<Parte> lpartes = new ArrayList<Parte>(num_registros);
			
			if( lpartes_recibido != null) lpartes.addAll(lpartes_recibido);
			if( lpartes_sinfirma != null) lpartes.addAll(lpartes_sinfirma);
					
			if(lpartes.size() > 0 ) //Existe parte asociado
			{
				this._ref_parte = lpartes.get(0).ID;
				
				this._activa = this._activo_aviso = 1; //Habilitamos aviso y alarma de manera predeterminada.
				
				// This object is the token that ties ComenzarTransaccion, AceptarTransaccion and
				// CerrarTransaccion to the same transaction.
				Object trans = new Object();
				//inicializamos transacción
				BaseDeDatos.ComenzarTransaccion(trans);
				try
				{
					// The insert and the parte summary update share one transaction;
					// AceptarTransaccion is reached only when both finish without an exception,
					// and the finally block closes the transaction on every path.
					resultado = BaseDeDatos.insertar(this);
					actualizarSiguienteAviso(this._ref_parte);
					BaseDeDatos.AceptarTransaccion(trans);
				}
				finally
				{
					BaseDeDatos.CerrarTransaccion(trans);
				}
			}
			else
			{
				resultado = false;
			}
		return resultado;
	}


	

	
	
	boolean eliminar() throws InterruptedException 
	{
		boolean resultado = BaseDeDatos.eliminar(this);
		// Resets the id to Integer.MIN_VALUE so the object reads as unsaved again.
		if(resultado) _ID = Integer.MIN_VALUE;
		return resultado;
	}
	
	boolean modificar() throws Exception 
	{
		boolean resultado;
		
		Object trans = new Object();
		BaseDeDatos.ComenzarTransaccion(trans);
		try
		{
			// AceptarTransaccion and the parte summary refresh run only when the update reports
			// success; on false the transaction is just closed.
			if(( resultado = BaseDeDatos.modificar(this)))
			{
				actualizarSiguienteAviso(_ref_parte);
				BaseDeDatos.AceptarTransaccion(trans);
			}
		}
		finally
		{
			BaseDeDatos.CerrarTransaccion(trans);
		}
		return resultado;
	}

	
	/**
	 * Writes three columns on the partes row whose id is idparte. With active alarms, the first
	 * alarm of the fecha-descending list supplies the next alarm date and state; with a null list
	 * the row gets alarma_activa 0, an empty date and ESTADO_FINALIZADA.
	 */
	static void actualizarSiguienteAviso(int idparte) throws Exception
	{
		String whr = " ref_parte = " + String.valueOf(idparte);
		// Goes through getAlarmasActivas, so finished alarms and those of services outside the
		// active list are left out.
		ArrayList<Alarma> la = getAlarmasActivas(whr, true);
		if(la != null )
		{
			Alarma a = la.get(0);
			BaseDeDatos.RealizaUpdateSobreCampo(
				"partes", 
				"alarma_activa", 
				1, 
				"id", 
				idparte);
			BaseDeDatos.RealizaUpdateSobreCampo(
					"partes", 
					"fec_siguiente_alarma", 
					Fecha.DateToFormatoFecha(a._fecha), 
					"id", 
					idparte);
				BaseDeDatos.RealizaUpdateSobreCampo(
					"partes", 
					"alarma_estado", 
					a.getEstado(), 
					"id", 
					idparte);
		}
		else
		{
			BaseDeDatos.RealizaUpdateSobreCampo(
					"partes", 
					"alarma_activa", 
					0, 
					"id", 
					idparte);
			
			BaseDeDatos.RealizaUpdateSobreCampo(
					"partes", 
					"fec_siguiente_alarma", 
					"", 
					"id", 
					idparte);
			
			BaseDeDatos.RealizaUpdateSobreCampo(
					"partes", 
					"alarma_estado", 
					ESTADO_FINALIZADA, 
					"id", 
					idparte);
		}
	}
	
	
	/**
	 * Picks active alarms whose aviso time is earlier than the database's local now, ANDing arg in
	 * parentheses when it is not null or empty, ordered by fecha ascending.
	 */
	static ArrayList<Alarma> getAvisosCumplidos(String arg, boolean ascendente) throws Exception
	{
		String whr = " datetime(aviso) < datetime('now','localtime') ";
		if(!Cadenas.EsNullOVacia(arg))
		{
			whr = whr + " AND (" + arg + ") ";
		}
		ArrayList<Alarma> la = getAlarmasActivas(whr, false);
		
		return la;
		
	}
	
	/**
	 * Presenta aquellas alarmas, que se encuentran activas, es decir, no han sido finalizadas
	 * @return Listado de alarmas definidas en la BBDD a partir de las condiciones especificadas
	 * @throws Exception
	 */
	public static ArrayList<Alarma> getAlarmasActivas() throws Exception
	{
		return getAlarmasActivas(null, false);
	}
	
	/**
	 * Presenta aquellas alarmas, que se encuentran activas, es decir, no han sido finalizadas
	 * @return Listado de alarmas definidas en la BBDD a partir de las condiciones especificadas
	 * @throws Exception
	 */
	static ArrayList<Alarma> getAlarmasActivas(String arg, boolean desc) throws Exception
	{
		// A null list means no service filter is added at all.
		ArrayList<Integer> l = ServicioWeb.ListadoIdActivos();
		String in_idserv = null;
		if(l != null )
		{
			in_idserv = " AND p.ref_servicio IN (" + GeneradorSQL.generaCadenaIN(l, false) + ") "; 
		}
		
		String tipo_orden = desc ? " DESC " : " ASC ";
		
		// Every query through here excludes finished alarms; the caller's arg is ANDed in
		// parentheses, so an OR inside it cannot widen past this filter.
		String whr = " a.estado <> " + String.valueOf(ESTADO_FINALIZADA) +  " ";
		if(!Cadenas.EsNullOVacia(arg))
		{
			whr = whr + " AND (" + arg + ") ";
		}
		if(!Cadenas.EsNullOVacia(in_idserv))
		{
			whr+=in_idserv;
		}
		
		// Rows are ordered by the parsed fecha, ascending unless desc is true.
		ArrayList<Alarma> la = BaseDeDatos.ListadoAlarmas(whr , " datetime(a.fecha) " + tipo_orden);
		
		return la;
	}
	
	/**
	 * Unseen alarms come first, then due notices; an alarm in both groups is added twice, since
	 * nothing removes duplicates.
	 */
	public static ArrayList<Alarma> getNotificacion() throws Exception 
	{
		ArrayList<Alarma> resultado = new ArrayList<Alarma>();
		ArrayList<Alarma> recibidas = Alarma.getAlarmasNoVisualizadas();
		if(recibidas != null)
		{
			resultado.addAll(recibidas);
		}
		
		ArrayList<Alarma> aviso = Alarma.getAvisosCumplidos(null,true);
		if(aviso != null)
		{
			resultado.addAll(aviso);
		}
		
		return resultado;
	}
	
	public static ArrayList<Alarma> getAlarmasNoVisualizadas() throws Exception
	{
		ArrayList<Alarma> la = Alarma.getAlarmasActivas(" vista_recepcion = 0 ", false);
		
		return la;
	}

	
	/**
	 * Compares ids, parte links, address, dates, message, active flag and service, but not
	 * _estado, _visualizada or _activo_aviso, so two alarms differing only in state are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		Alarma tmp = o instanceof Alarma ? (Alarma)o : null;
		boolean resultado;
		
		if(tmp != null)
		{
			if(this._ID == tmp._ID &&
				this._ref_parte == tmp._ref_parte &&
				this._id_parte == tmp._id_parte &&
				this._direc.equals(tmp._direc) &&
				this._fecha.equals(tmp._fecha) &&
				this._mensaje.equals(tmp._mensaje) &&
				this._siguiente_aviso.equals(tmp._siguiente_aviso) &&
				this._activa == tmp._activa &&
				this._ref_servicio == tmp._ref_servicio) resultado = true;
			else resultado = false;
		}
		else
		{
			resultado = false;
		}
		return resultado;
	}
	
	@Override
	public String toString()
	{
		String resultado = "Dirección: " + _direc + "\n";
		resultado+="Fecha: " + Fecha.DateToFormatoFecha(_fecha) + "\n";
		resultado+="Aviso: " + Fecha.DateToFormatoFecha(_siguiente_aviso);
		
		return resultado;
	}

	/**
	 * Each unseen item is marked and saved through modificar in its own transaction; items already
	 * seen are skipped and not written.
	 */
	public static void marcarAlarmasComoVisualizadas(ArrayList<Alarma> l) throws Exception
	{
		if(l != null)
		{
			for(Alarma item : l)
			{
				if(!item.getVisualizada())
				{
					item.setVisualizada(true);
					item.modificar();
				}
			}
		}
	}
	
	static void marcaAvisoComoVisualizado(Alarma a) throws Exception
	{
		if(a != null)
			if(!a.getVisualizada())
			{
				a.setVisualizada(true);
				a.modificar();
			}
	}

	/**
	 * Takes now from the service's clock; for example now 10:00 and 30 minutes gives a next notice
	 * at 10:30. With no service found nothing changes.
	 */
	private void aplazar(int minutos) throws Exception
	{
		ServicioWeb s = ServicioWeb.get(this._ref_servicio);
		if(s != null)
		{
			Date ahora = s.getAhora();
			this.setSiguienteAviso(Fecha.AñadirMinutos(ahora, minutos));
			this.modificar();
		}
	}
	
	
	/**
	 * NO_INICIADA and PRE_ALARMA always refuse. MOSTRAR_ALARMA refuses when siguiente aviso
	 * compares as 1 against now, using the local clock if the service is missing. Other states go
	 * straight to aplazar.
	 */
	public void aplazarDesdeUI(int minutos) throws Exception 
	{
		ServicioWeb s = ServicioWeb.get(this._ref_servicio);
		
		if(this.getEstado() == ESTADO_NO_INICIADA) 
		{
			throw new Exception ("El aviso indicado no se podrá " +
					"aplazar hasta la fecha: " + 
					Fecha.DateToFormatoFecha(this.getSiguienteAviso()));
		}
		
		if(this.getEstado() == ESTADO_PRE_ALARMA) 
		{
			throw new Exception ("El aviso indicado no se podrá " +
					"aplazar hasta la fecha: " + 
					Fecha.DateToFormatoFecha(this.getFecha()));
		}
		
		if(this.getEstado() == ESTADO_MOSTRAR_ALARMA) 
		{
			Date ahora;
			if(s != null) ahora = s.getAhora();
			else ahora = Fecha.getFechaLocal();
			
			if(Fecha.comparar(this.getSiguienteAviso(), ahora) == 1 ) 
			{
				throw new Exception ("La alarma indicada no se podrá " +
						"aplazar hasta la fecha: " + 
						Fecha.DateToFormatoFecha(this.getSiguienteAviso()));
				
			}
		}
		this.aplazar(minutos);
	}

	/**
	 * Entering PRE_ALARMA or MOSTRAR_ALARMA copies fecha into the next notice. FINALIZADA or an
	 * unknown state stays as is and nothing is saved; otherwise modificar also refreshes the parte
	 * summary.
	 */
	private void incrementarEstado() throws Exception
	{
		//El estado avanza desde "Desactivado" -> Aviso -> Pre-Alarma -> Alarma -> Finalizada

		boolean modificar;
		
		if(_estado == Alarma.ESTADO_NO_INICIADA)	 				//DESDE ESTADO NO_ACTIVADO A AVISO A USUARIO
		{
			this._estado = Alarma.ESTADO_MOSTRAR_AVISO;
			modificar = true;
		}
		else if(_estado == Alarma.ESTADO_MOSTRAR_AVISO) 			//DESDE ESTADO AVISO A PREALARMA
		{
			this._estado = Alarma.ESTADO_PRE_ALARMA;
			this.setSiguienteAviso(this.getFecha());
			modificar = true;
		}
		else if(_estado == Alarma.ESTADO_PRE_ALARMA)				//DESDE ESTADO PRE-ALARMA A ALARMA
		{
			this._estado = Alarma.ESTADO_MOSTRAR_ALARMA;
			this.setSiguienteAviso(this.getFecha());
			modificar = true;
		}
		else if(_estado == Alarma.ESTADO_MOSTRAR_ALARMA)			//DESDE ESTADO ALARMA A FINALIZADA
		{
			this._estado = Alarma.ESTADO_FINALIZADA;
			modificar = true;
		}
		else //en cualquier otro estado no hay cambio de estado
		{
			modificar = false;
		}
		
		if(modificar) this.modificar(); //Actualiza estado.
	}
	
	/**
	 * FINALIZADA, NO_INICIADA and PRE_ALARMA throw. MOSTRAR_ALARMA throws when fecha compares as
	 * 1 against now. MOSTRAR_AVISO advances without a check.
	 */
	public void incrementarEstadoDesdeUI() throws Exception 
	{
		ServicioWeb s = ServicioWeb.get(this._ref_servicio);
		
		if(this.getEstado() == ESTADO_MOSTRAR_ALARMA) 		
		{
			Date ahora;
			if(s != null) ahora = s.getAhora();
			else ahora = Fecha.getFechaLocal();
			
			// Checks fecha, not the next notice, so postponing with aplazar does not move the
			// earliest time this alarm can be silenced.
			if(Fecha.comparar(this.getFecha(), ahora) == 1 ) 
			{
				throw new Exception ("La alarma indicada no se podrá " +
						"silenciar hasta la fecha: " + 
						Fecha.DateToFormatoFecha(this._fecha));
				
			}
		}
		else if(this.getEstado() == ESTADO_FINALIZADA) 
		{
			throw new Exception ("La alarma ya ha sido finalizada");
		}
		else if(this.getEstado() == ESTADO_NO_INICIADA)
			throw new Exception ("La alarma todavia no ha sido iniciada");
		else if(this.getEstado() == ESTADO_PRE_ALARMA)
			throw new Exception ("La alarma actualmente se encuentra silenciada");
		
		this.incrementarEstado();
	}
	
	/**
	 * Time tests use the database's local now rather than the service clock used by the UI
	 * methods.
	 */
	static void actualizarEstadoAvisos(int tipo) throws Exception
	{
		String whr;
		ArrayList<Alarma> la;

		
		if(tipo == ACTUALIZA_AVISOS_CUMPLIDOS_ALARMA)
		{
			//	1. ESTADO MOSTRAR AVISO a PRE-ALARMA;
			whr = 
			"     a.estado = " + String.valueOf(Alarma.ESTADO_MOSTRAR_AVISO) +	" " + "AND datetime(a.fecha) < datetime('now','localtime') ";
		
			la = Alarma.getAlarmasActivas(whr, false);
			
			if(la != null)
				for(Alarma item : la)
					item.incrementarEstado();
			
			// 2. ESTADO PRE-ALARMA a ALARMA;
			whr = 
			"     a.estado = " + String.valueOf(Alarma.ESTADO_PRE_ALARMA) +	" " + "AND datetime(a.fecha) < datetime('now','localtime') ";
		
			// Runs after the first pass has saved, so an alarm moved from MOSTRAR_AVISO to
			// PRE_ALARMA with a past fecha is picked up again and reaches MOSTRAR_ALARMA in the
			// same call.
			la = Alarma.getAlarmasActivas(whr, false);
			
			if(la != null)
				for(Alarma item : la)
					item.incrementarEstado();
		
		}
		else if(tipo == INICIALIZA_ALARMAS)
		{
			//	0. ESTADO NO ACTIVO a MOSTRAR AVISO;
			whr = 
			"     a.estado = " + String.valueOf(Alarma.ESTADO_NO_INICIADA) +
			" AND " + "(" +
				"   datetime(a.fecha) < datetime('now','localtime')" +
				"       OR datetime(a.aviso) < datetime('now','localtime')" +
			")";
			
			// A not-started alarm starts when either its fecha or its aviso time has passed.
			la = Alarma.getAlarmasActivas(whr, false);
			
			if(la != null)
				for(Alarma item : la)
					item.incrementarEstado();
		}

	}

	//Listado de operaciones por valores de aplazamientos
	
	private static final ArrayList<OpcionSpinner> _opcs = new ArrayList<OpcionSpinner>(6);
	
	//Opciones de aplazamiento
	private static final OpcionSpinner _opcs_ninguno = new OpcionSpinner(Integer.MIN_VALUE, "Ninguno");
	/**
	 * Each option pairs a minute count with its label; the "Ninguno" option above carries
	 * Integer.MIN_VALUE.
	 */
	private static final OpcionSpinner _opcs_10_min = new OpcionSpinner(APLAZAMIENTO_10_MINUTOS, "10 min.");
	private static final OpcionSpinner _opcs_30_min = new OpcionSpinner(APLAZAMIENTO_30_MINUTOS, "30 min.");
	private static final OpcionSpinner _opcs_60_min = new OpcionSpinner(APLAZAMIENTO_60_MINUTOS, "60 min.");
	private static final OpcionSpinner _opcs_120_min = new OpcionSpinner(APLAZAMIENTO_2_HORAS, "2 h.");
	private static final OpcionSpinner _opcs_180_min = new OpcionSpinner(APLAZAMIENTO_3_HORAS, "3 h.");
	private static final OpcionSpinner _opcs_240_min = new OpcionSpinner(APLAZAMIENTO_4_HORAS, "4 h.");
	
	/**
	 * Fills the shared list on the first call, in ascending order, with the "Ninguno" option
	 * first, seven entries in all, and returns that same list on every call.
	 */
	public static ArrayList<OpcionSpinner> getListadoAplazamiento()
	{
		if(_opcs.size() == 0)
		{
			_opcs.add(_opcs_ninguno);
			_opcs.add(_opcs_10_min);
			_opcs.add(_opcs_30_min);
			_opcs.add(_opcs_60_min);
			_opcs.add(_opcs_120_min);
			_opcs.add(_opcs_180_min);
			_opcs.add(_opcs_240_min);
		}
		return _opcs;
	}

	/**
	 * These serialization hooks report zero properties, return null values and a null name, and
	 * ignore writes.
	 */
	@Override
	public Object getProperty(int arg0) {
		return null;
	}


	@Override
	public int getPropertyCount() {
		return 0;
	}


	@Override
	public void getPropertyInfo(int arg0, Hashtable properties,
			PropertyInfo arg2) {
		
	}


	@Override
	public void setProperty(int arg0, Object arg1) {
		
	}


	@Override
	public String getNombreSerializado() {
		return null;
	}
}

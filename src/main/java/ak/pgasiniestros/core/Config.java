/*
 * Keeps the app's settings as parameter/value string rows in the SQLite table config of database
 * DBParametros. Private getValor and setValor carry every single-key read and write: getValor
 * gives an empty string for a missing key, and setValor updates first and inserts only when no row
 * changed. Typed getters parse that string and fall back to a default when it is empty or, where
 * they catch exceptions, unparseable. Key paramserv alone holds several rows, listed, added and
 * deleted as a group. Each database access runs between EntrarEnSeccionCritica and
 * SalirDeSeccionCritica on one static Hilo, exiting in a finally block.
 */
package ak.pgasiniestros.core;

import ak.general.Fecha;
import ak.general.Ruta;
import ak.procesos.Hilo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Both constructors open the same file at schema version 1, so SQLiteOpenHelper calls onCreate
 * only when that database does not exist yet.
 */
class Config extends SQLiteOpenHelper 
{

	//---------VARIABLES PRIVADAS-----------
	private static final String TAG = "Config";
	/**
	 * There is no key or unique constraint on parametro: ordinary keys stay at one row only
	 * because setValor updates before inserting, while paramserv relies on this to store many
	 * rows.
	 */
	private static final String sql_crear = 
		"CREATE TABLE " +
			"config " +
		"(" +
			"parametro VARCHAR(255) NOT NULL, " +
			"valor VARCHAR(255) NOT NULL" +
		")";	
	//---------------------------------------------	
	//PARAMETROS DE LA LISTA DEL LOS PARAMETROS (Table=config)
	private static final String param_ultimacompactu = "ultimacompactu",
								param_ultimacomplic = "ultimacomplic",
								param_ultimoestadolic = "ultimoestlic",
								param_versiondb = "verdb",
								param_versionbaremo = "verbaremo",
								param_grosorlapiz = "grosorlapiz",
								param_diasmaxparte = "diasmaxpar",
								param_borrarauto = "borrarpartesauto",
								param_sincroauto = "sincroauto",
								param_idusu = "idusu",
								param_maildefecto = "mailenv",
								param_sincrointervalo = "sincrointervalo",
								param_sincrorecep = "sincrorecep",
								param_host = "host",
								param_intmaxenvimg = "intmaximg",
								param_maxlenimg = "maxlenimg",
								param_nivcalidadfoto = "nivfoto",
								param_rutaimg = "rutaimg",						
								param_spinnertamañogrande = "spinnertamanyogrande",
								param_backup_pasivo = "backupftppasivo", 
								param_tema = "tema",
								param_tipo_orden_partes = "tipo_orden_partes",
								param_metodo_reescalado_imagenes = "metodo_reescalado_img",
								param_max_mensajes_en_listado_global = "num_mensajes_lista_global",
								param_rutadatos = "rutadatos",
								//Almacena en varias filas los parámetros de las peticiones hechas al servidor.
								param_parametroservidor = "paramserv";
	private static final int max_mensajes_lista_global = 250;
	private static final int maxlenimgdefault = 1024;
	private static final int niv_predet = 70;
	/**
	 * Static, so every Config instance, from either constructor, brackets its queries with the
	 * same object.
	 */
	private static Hilo h = new Hilo();		
	private static final String param_subirinfo_solowifi = "subirinfosolowifi";
	//----------------------------------------------------
	
	
	//--------METODOS DE LA CLASE ------------
	public Config(Activity act)
	{
		super(act,"DBParametros",null,1);
	}
	
	public Config(Context ac)
	{
		super(ac,"DBParametros",null,1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v(TAG,"Se genera la base de datos DBParametro con la SQL='"+sql_crear+"'");
		db.execSQL(sql_crear);
	}

	/**
	 * Left empty; both constructors pass version 1, so no migration step is defined.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		
	}

	/**
	 * Returns the integer values of all paramserv rows in query order, or null rather than an
	 * empty list when there are none; a non-numeric valor makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	ArrayList<Integer> ListadoParametroServidor()  throws InterruptedException 
	{
		String sql = "SELECT " +
				 		"parametro, " +
				 		"valor " +
					"FROM " +
						"config " +
					"WHERE " +
						"parametro = '"+param_parametroservidor+"'" +
					";";
		ArrayList<Integer> lista = null;
		// Entered before the try so the finally only exits a section that was actually entered.
		h.EntrarEnSeccionCritica();
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			
			Cursor c = db.rawQuery(sql, null);
			try 
			{
				if (c.moveToFirst())
				{
					//Nos movemos por el recorset
					lista = new ArrayList<Integer>();
					do
					{
						lista.add(Integer.valueOf(c.getString(c.getColumnIndex("valor"))));
					}
					while(c.moveToNext());
				}
			} 
			finally 
			{
				c.close();
			}
		}
		finally
		{
			h.SalirDeSeccionCritica();
		}
		return lista;
	}
	
	/**
	 * Always inserts a new paramserv row without checking for an equal one, so adding 5 twice
	 * lists 5 twice.
	 */
	void InsertarParametroServidor(int p) throws InterruptedException
	{
		h.EntrarEnSeccionCritica();
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues arg = new ContentValues();
			arg.put("valor", String.valueOf(p));
			arg.put("parametro", param_parametroservidor);
			db.insert("config", null, arg);
		}
		finally
		{
			h.SalirDeSeccionCritica();
		}
	}
	
	/**
	 * Deletes every paramserv row; true when at least one existed, false when the list was already
	 * empty.
	 */
	boolean BorrarParametrosServidor() throws InterruptedException
	{
		String where = "parametro = '" + param_parametroservidor + "'";
		h.EntrarEnSeccionCritica();
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			return db.delete("config", where, null)>0;
		}
		finally
		{
			h.SalirDeSeccionCritica();
		}
	}

	/**
	 * Builds the query from the key text and returns the valor of the first matching row, or an
	 * empty string when the key has no row, which every typed getter treats as unset.
	 */
	private String getValor(String param) throws InterruptedException
	{
		String res = "";
		Log.v(TAG, "Se hace petición del parámetro=" + param);
		h.EntrarEnSeccionCritica();
		try
		{
			String sql = "SELECT parametro, valor FROM config WHERE parametro = '" + param + "';";
			
			SQLiteDatabase db = this.getWritableDatabase();
			
			Cursor c = db.rawQuery(sql, null);
			try 
			{
				if (c.moveToFirst())
				{
				    res = c.getString(c.getColumnIndex("valor"));
				}
				
				Log.v(TAG, "El parámetro=" + param + " tiene valor=" + res);
			} 
			finally 
			{
				c.close();
			}
		}
		finally
		{
			h.SalirDeSeccionCritica();
		}
		return res;
		
	}

	/**
	 * Upsert in two statements: e.g. setIdUsu(7) on a fresh table updates 0 rows and so inserts
	 * (idusu, 7); a later setIdUsu(9) updates that row and skips the insert.
	 */
	private void setValor(String param, String valor) throws InterruptedException
	{
		Log.v(TAG, "Se hace petición para guardar el parámetro=" + param);
		h.EntrarEnSeccionCritica();
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues arg = new ContentValues();
			arg.put("valor", valor);
			
			int i = db.update(
					"config", 
					arg,
					"parametro = '" + param + "'", 
					null);
			if (i==0)
			{
				arg = new ContentValues();
				arg.put("parametro", param);
				arg.put("valor", valor);
				db.insert("config", null, arg);
			}
			
			Log.v(TAG, "El parámetro=" + param + " se guarda con valor=" + valor);
		}
		finally
		{
			h.SalirDeSeccionCritica();
		}
	}
	
	/**
	 * A missing key gives 60 days; a stored non-numeric value is not caught and throws
	 * NumberFormatException.
	 */
	int getNumeroDiasMaxGuardado() throws InterruptedException
	{
		String max = getValor(param_diasmaxparte);
		return "".equals(max)?60:Integer.valueOf(max);
	}
	
	/**
	 * val_vacio applies only to an empty string; a stored non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	private int getValorInteger(String param, int val_vacio) throws InterruptedException
	{
		String val = getValor(param);
		return !"".equals(val)?Integer.valueOf(val):val_vacio;
	}
	
	/**
	 * Any positive stored number is true, so "2" reads as true while "0", "-1" or a missing key
	 * read as false.
	 */
	private boolean getValorBoolean(String param) throws InterruptedException
	{
		int v = getValorInteger(param,0);
		return v>0;
	}
	
	private void setValorInt(String param, int valor) throws InterruptedException
	{
		setValor(param, String.valueOf(valor));
	}
	
	private void setValorBoolean(String param, boolean valor) throws InterruptedException
	{
		if (valor) setValorInt(param,1);
		else setValorInt(param,0);
	}
	
	/**
	 * A missing key gives a pen width of 1.
	 */
	int getGrosorLapiz() throws InterruptedException
	{
		String max = getValor(param_grosorlapiz);
		return "".equals(max)?1:Integer.valueOf(max);
	}
	
	/**
	 * Any exception, including InterruptedException or a non-numeric value, is swallowed and the
	 * result stays false.
	 */
	boolean getDesactivarRecepcionEnSincroAutomatica()
	{
		boolean valor = false;
		try
		{
			valor = getValorBoolean(param_sincrorecep);
		}
		catch(Exception e)
		{
			
		}
		return valor;
	}
	
	void setDesactivarRecepcionEnSincroAutomatica(boolean valor) throws InterruptedException
	{
		setValorBoolean(param_sincrorecep, valor);
	}
	
	void setGrosorLapiz(int grosor) throws InterruptedException
	{
		setValor(param_grosorlapiz, String.valueOf(grosor));
	}
	
	void setNumeroDiasMaxGuardado(int dias) throws InterruptedException
	{
		setValor(param_diasmaxparte, "" + dias);
	}

	void setVersionDB(int v) throws InterruptedException
	{
		setValor(param_versiondb, String.valueOf(v));
	}
	
	/**
	 * An empty string fails Integer.valueOf, so a never-set version and any failure both yield 0.
	 */
	int getVersionDB()
	{
		int i = 0;
		try
		{
			i = Integer.valueOf(getValor(param_versiondb));
		}
		catch(Exception e)
		{
			
		}
		return i;
	}
	
	void setAutoEliminarPartes(boolean eliminar) throws InterruptedException
	{
		int bit;
		if (eliminar) bit = 1;
		else bit = 0;
		setValor(param_borrarauto, String.valueOf(bit));
	}
	
	/**
	 * True only when the stored number equals 1; missing, non-numeric or any failure gives false.
	 */
	boolean getAutoEliminarPartes()
	{
		try
		{
			return Integer.valueOf(getValor(param_borrarauto))==1;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * 0 when the id was never stored or cannot be read.
	 */
	int getIdUsu() 
	{
		int v = 0;
		try
		{
			v = Integer.valueOf(getValor(param_idusu));
		}
		catch(Exception e)
		{
			
		}
		return v;
	}

	void setIdUsu(int id) throws InterruptedException
	{
		setValor(param_idusu, String.valueOf(id));
	}

	String getHost() throws InterruptedException
	{
		return getValor(param_host);
	}

	/**
	 * null is stored as an empty string, which getHost then cannot tell apart from a missing key.
	 */
	void setHost(String host) throws InterruptedException
	{
		setValor(param_host, host==null?"":host);
	}

	String getMailEnvio() throws InterruptedException
	{
		return getValor(param_maildefecto);
	}

	void setMailEnvio(String mail) throws InterruptedException
	{
		setValor(param_maildefecto, mail==null?"":mail);
	}
	
	void setVersionBaremo(int v) throws InterruptedException
	{
		setValor(param_versionbaremo, String.valueOf(v));
	}
	
	int getVersionBaremo() 
	{
		int i = 0;
		try
		{
			i = Integer.valueOf(getValor(param_versionbaremo));
		}
		catch(Exception e)
		{
			
		}
		return i;
	}

	public void setSincroAutomatica(boolean valor) throws InterruptedException 
	{
		if (valor) setValor(param_sincroauto, "1");
		else setValor(param_sincroauto, "0");
	}

	/**
	 * Parsed as a number, so "1" or "01" read as true; setSincroAutomatica itself writes only "1"
	 * or "0".
	 */
	public boolean getSincroAutomatica() 
	{
		try
		{
			return Integer.valueOf(getValor(param_sincroauto))==1;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	void setIntervaloSincro(int valor) throws InterruptedException 
	{
		setValor(param_sincrointervalo, String.valueOf(valor));
	}

	/**
	 * Falls back to 30 when the value is missing, non-numeric, zero or negative: stored "-5" gives
	 * 30, stored "15" gives 15.
	 */
	int getIntervaloSincro() 
	{
		int res = 30;
		try
		{
			res = Integer.valueOf(getValor(param_sincrointervalo));
			if (res <= 0) res = 30;
		}
		catch(Exception e)
		{
			
		}
		return res;
	}

	/**
	 * An unset date comes back as new Date(1), one millisecond after the epoch, so any real check
	 * time compares as later.
	 */
	Date getUltimaComprobacionActualizacion() throws InterruptedException
	{
		String fec = getValor(param_ultimacompactu);
		return fec.equals("")?new Date(1):Fecha.FormatoFechaToDate(fec);
	}
	
	void setUltimaComprobacionActualizacion(Date d) throws InterruptedException
	{
		setValor(param_ultimacompactu, Fecha.DateToFormatoFecha(d));
	}

	Date getUltimaComprobacionLicencia() throws InterruptedException
	{
		String fec = getValor(param_ultimacomplic);
		return fec.equals("")?new Date(1):Fecha.FormatoFechaToDate(fec);
	}
	
	void setUltimaComprobacionLicencia(Date d) throws InterruptedException
	{
		setValor(param_ultimacomplic, Fecha.DateToFormatoFecha(d));
	}

	/**
	 * Integer.MIN_VALUE marks that no licence state was stored or that it could not be parsed.
	 */
	int getUltimoEstadoDeLicencia()
	{
		int i = Integer.MIN_VALUE;
		try
		{
			i = Integer.valueOf(getValor(param_ultimoestadolic));
		}
		catch(Exception e)
		{
			
		}
		return i;
	}
	
	/**
	 * maxlenimgdefault (1024) when unset or unparseable.
	 */
	int getLongitudMaxImg()
	{
		int i = maxlenimgdefault;
		try
		{
			i = Integer.valueOf(getValor(param_maxlenimg));
		}
		catch(Exception e)
		{
			
		}
		return i;
	}
	
	void setLongitudMaxImg(int len) throws InterruptedException	
	{
		setValor(param_maxlenimg, Integer.toString(len));
	}
	
	/**
	 * niv_predet (70) when unset; a non-numeric value throws.
	 */
	int getCalidadFoto() throws InterruptedException
	{
		String cal = getValor(param_nivcalidadfoto);
		return "".equals(cal)?niv_predet:Integer.valueOf(cal);
	}
	
	/**
	 * 5 attempts when unset; a non-numeric value throws.
	 */
	int getIntentosMaxEnvioImagen() throws InterruptedException
	{
		String intentos = getValor(param_intmaxenvimg);
		return "".equals(intentos)?5:Integer.valueOf(intentos);
	}
	
	void setIntentosMaxEnvioImagen(int intentos) throws InterruptedException
	{
		setValor(param_intmaxenvimg, String.valueOf(intentos));
	}
	
	void setCalidadFoto(int c) throws InterruptedException
	{
		setValor(param_nivcalidadfoto, String.valueOf(c));
	}
	
	void setUltimoEstadoDeLicencia(int estado) throws InterruptedException
	{
		setValor(param_ultimoestadolic, String.valueOf(estado));
	}
	
	/**
	 * Derives and persists a default of the data path plus imagenes/ on first use, e.g. /x/pgasin/
	 * gives /x/pgasin/imagenes/; once stored, later changes to the data path no longer move it.
	 */
	public String getRutaImagenes() throws InterruptedException
	{
		String ruta = getValor(param_rutaimg);
		if (ruta.equals(""))
		{
			ruta = getRutaDatos() + "imagenes/";
			setValor(param_rutaimg, ruta);
		}
		return ruta;
	}
	
	/**
	 * On first use stores Ruta.getRutaMemoriaExterna() plus /pgasin with a trailing slash; callers
	 * append file or folder names directly and rely on that slash.
	 */
	public String getRutaDatos() throws InterruptedException
	{
		String ruta = getValor(param_rutadatos);
		if (ruta.equals(""))
		{
			ruta = Ruta.getRutaMemoriaExterna() + "/pgasin";
			if (!ruta.endsWith("/")) ruta += "/";
			setValor(param_rutadatos, ruta);
		}
		return ruta;
	}

	public boolean getSubirInfoSoloWifi() throws InterruptedException
	{
		String valor = getValor(param_subirinfo_solowifi);
		// Only an exact "1" is true; empty and any other text give false.
		return !valor.equals("")?valor.equals("1"):false;
	}
	
	/**
	 * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
	 */
	public void setSubirInfoSoloWifi(Boolean valor) throws InterruptedException
	{
		if (valor) setValor(param_subirinfo_solowifi,"1");
		else setValor(param_subirinfo_solowifi,"0");
	}
	
	/**
	 * Recomputed from getRutaDatos on each call and also written under key rutabd.
	 */
	public String getRutaBaseDatos() throws InterruptedException
	{
		String ruta = getRutaDatos() + "pga.db";
		setValor("rutabd", ruta);
		return ruta;
	}
	
	/**
	 * Same as getRutaBaseDatos, for pgacomunicaciones.db under key rutacom.
	 */
	public String getRutaComunicaciones() throws InterruptedException
	{
		String ruta = getRutaDatos() + "pgacomunicaciones.db";
		setValor("rutacom", ruta);
		return ruta;
	}
	
	/**
	 * Appends the trailing slash when missing, e.g. /sd/datos becomes /sd/datos/; an image path
	 * already stored is left as it is.
	 */
	void setRutaDatos(String s) throws InterruptedException
	{
		setValor(param_rutadatos,s.endsWith("/")?s:s + "/");
	}
	
	void setRutaImagenes(String s) throws InterruptedException
	{
		setValor(param_rutaimg,s.endsWith("/")?s:s + "/");
	}
	
	/**
	 * True only for an exact "1", which setSpinnerTamanyoGrande writes through setValorBoolean.
	 */
	boolean getSpinnerTamanyoGrande() throws InterruptedException
	{
		return getValor(param_spinnertamañogrande).equals("1");
	}
	
	void setSpinnerTamanyoGrande(boolean valor) throws InterruptedException
	{
		setValorBoolean(param_spinnertamañogrande, valor);
	}
	
	boolean getEnviarBackUpPorFTPPasivo() throws InterruptedException
	{
		return getValor(param_backup_pasivo).equals("1");
	}
	
	void setEnviarBackUpPorFTPPasivo(boolean valor) throws InterruptedException
	{
		setValorBoolean(param_backup_pasivo, valor);
	}
	
	int getIdTema() throws InterruptedException
	{
		return getValorInteger(param_tema,0);
	}
	
	void setIdTema(int idtema) throws InterruptedException
	{
		setValor(param_tema, String.valueOf(idtema));
	}
	
	int getTipoOrden() throws InterruptedException
	{
		return getValorInteger(param_tipo_orden_partes,0);
	}
	
	void setTipoOrden(int valor) throws InterruptedException
	{
		setValorInt(param_tipo_orden_partes, valor);
	}
	
	int getMetodoReescaladoImagenes() throws InterruptedException
	{
		return getValorInteger(param_metodo_reescalado_imagenes,0);
	}
	
	void setMetodoReescaladoImagenes(int valor) throws InterruptedException
	{
		setValorInt(param_metodo_reescalado_imagenes, valor);
	}
	
	int getNumeroMaximoListaMensajesGlobal() throws InterruptedException
	{
		return getValorInteger(param_max_mensajes_en_listado_global,max_mensajes_lista_global);
	}
	
	void setNumeroMaximoListaMensajesGlobal(int valor) throws InterruptedException
	{
		setValorInt(param_max_mensajes_en_listado_global,valor);
	}
	
}

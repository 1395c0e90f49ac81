package ak.pgasiniestros.core;

import ak.general.Cadenas;
import ak.general.Fecha;

import android.content.ContentValues;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.Date;

public class BaseDeDatos
{
    /**
     * Holds the row id of the last baremo that was inserted successfully; in this file only
     * Insertar(Baremo) assigns it, so until then it keeps Integer.MIN_VALUE.
     */
    static int UltimoID = Integer.MIN_VALUE;

    /**
     * Busca un gremio a partir de su identificador interno y el servicio al que está asociado
     * @param idgremio identificador del gremio
     * @param id_servicio servicio asociado al gremio
     * @return instancía del gremio con los datos cargados de la BBDD<br>
     *         <em>null</em> en caso de que el gremio no exista.
     * @throws InterruptedException
     */
    static Gremio getIDGremio(int idgremio, int id_servicio) throws InterruptedException
    {
        String sql = "";
        Cursor c = null;
        Gremio g = null;
        // Both values are ints, so they need no quoting; idgremio 5 and servicio 2 give "WHERE
        // idgremio = 5 AND ref_servicio = 2".
        sql = "SELECT idgremio, nombre, ref_servicio" + " FROM gremios" + " WHERE idgremio = " + String.valueOf(idgremio)+ " AND ref_servicio = " + String.valueOf(id_servicio);

        // ejecuto la sentencia
        c = BaseDeDatos.RealizaSelect(sql);
        try
        {
            // Only the first row is read; the result is null when no row has both values.
            if (c.moveToFirst())
            {
                g  = new Gremio(c.getInt(c.getColumnIndex("idgremio")),
                                c.getString(c.getColumnIndex("nombre")),
                                c.getInt(c.getColumnIndex("ref_servicio")));
            }
        }
        finally
        {
            // Closed in finally so the cursor is released even if reading a column throws.
            c.close();
        }
        return g;
    }

    /**
     * Inserta un operario relacionado con un servicio.
     * @param o operario a insertar
     * @return TRUE insertado o modificado correctamente, FALSE en caso contrario
     * @throws InterruptedException
     */
    static boolean Insertar(Operario o) throws InterruptedException
    {        
        ContentValues valores = new ContentValues();
        valores.put("ref_servicio", o.getRefServicio());
        valores.put("id_operario", o.getIdOperario());
        valores.put("nombre", o.getNombre());
        valores.put("eliminado", o.getEliminado());        

        // The insert result is cast to int, and any value above 0 counts as success.
        int resultado = (int)RealizaInsert("operarios_asociados", valores);

        return resultado > 0;
    }
    
    static boolean Insertar(Baremo b) throws InterruptedException
    {
        ContentValues valores = new ContentValues();
        valores.put("idbaremo", b.IDBaremo);
        valores.put("ref_gremio", b.ref_gremio);
        valores.put("ref_servicio", b.getIdServicio());
        valores.put("nombre", b.getDescripcion());
        valores.put("tipo", b.getTipo());
        valores.put("ref_companyia", b.getRefCompanyia());
        valores.put("ref_subcompanyia", b.getRefSubCompanyia());
        valores.put("ref_administrador", b.getRefAdmisnitrador());
        valores.put("ref_reparador", b.getRefReparador());

        // On success the returned value is kept in UltimoID; a result of 0 or -1 leaves UltimoID
        // unchanged.
        int resultado = (int)RealizaInsert("baremos", valores);

        if (resultado > 0)
        {
            UltimoID = resultado;
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Actualiza los datos de un operario
     * @param o operario a actualizar
     * @return TRUE insertado o modificado correctamente, FALSE en caso contrario
     * @throws InterruptedException
     */
    static boolean Modificar(Operario o) throws InterruptedException
    {
        ContentValues valores = new ContentValues();
        valores.put("ref_servicio", o.getRefServicio());
        valores.put("id_operario", o.getIdOperario());
        valores.put("nombre", o.getNombre());
        valores.put("eliminado", o.getEliminado());

        // The row is found by ref_servicio plus id_operario, and those same values are written
        // back, so neither key column changes. True means at least one row matched.
        int resultado = (int)RealizaUpdate("operarios_asociados", valores, "ref_servicio = " + String.valueOf(o.getRefServicio()) + " AND id_operario = " + String.valueOf(o.getIdOperario()));

        return resultado > 0;
    }
    
    static boolean Modificar(Baremo b) throws InterruptedException
    {
        ContentValues valores = new ContentValues();
        valores.put("ref_gremio", b.ref_gremio);
        valores.put("ref_servicio", b.getIdServicio());
        valores.put("nombre", b.getDescripcion());
        valores.put("tipo", b.getTipo());
        valores.put("ref_companyia", b.getRefCompanyia());
        valores.put("ref_subcompanyia", b.getRefSubCompanyia());
        valores.put("ref_administrador", b.getRefAdmisnitrador());
        valores.put("ref_reparador", b.getRefReparador());

        int resultado = (int)RealizaUpdate("baremos", valores, "idgremio = " + String.valueOf(b.IDBaremo));

        return resultado > 0;
    }

    /**
     * Modifica una pregunta de gremio
     * @param p preguntaGremio con datos actualizados
     * @return true-modificado, false-no se ha podido modificar
     * @throws InterruptedException
     */
    static boolean modificar(PreguntaGremio p) throws InterruptedException
    {
        ContentValues valores = new ContentValues();

        // The id is written back with its own value, since it is also the key used in the WHERE
        // clause.
        valores.put("id", p.getID());
        valores.put("ref_servicio", p.getRefServicio());
        valores.put("ref_gremio", p.getRefGremio());
        valores.put("ref_tiposiniestro", p.getRefTipoSiniestro());
        valores.put("ref_pregunta", p.getRefPregunta());

        return (RealizaUpdate("preguntas_gremio", valores, "id = " + String.valueOf(p.getID())) > 0);
    }
    
    static boolean Eliminar(Baremo b) throws InterruptedException
    {
        // True only when a baremo with this idbaremo existed and was deleted.
        int resultado = RealizaDelete("baremos", "idbaremo = " + String.valueOf(b.IDBaremo));

        return resultado > 0;
    }

	/**
   * Elimina un mensaje 
   * @param m mensaje a eliminar 
   * @return TRUE si el registro se ha eliminado correctamente, FALSE en caso contrario
   */
  static boolean Eliminar(Mensaje m) throws InterruptedException{
		// Returns false when no message with this id exists.
		int resultado = RealizaDelete("mensajes", "id = " + String.valueOf(m.getId()));
	  	
	  	return resultado > 0;
  	}
  /**
   * Elimina una empresa
   * @param m empresa a eliminar 
   * @return TRUE si el registro se ha eliminado correctamente, FALSE en caso contrario
   */
  static boolean Eliminar(Empresa m) throws InterruptedException{
	
		// An empresa is identified by id and ref_servicio together, so a row with the same id
		// under another servicio is kept.
		int resultado = RealizaDelete("empresas", "id = " + String.valueOf(m.getId()) + " AND ref_servicio = " + String.valueOf(m.getIdServicio()));
	  	
	  	return resultado > 0;
  	}
  /**
   * Elimina todos los mensajes
   * @param ms todos loa  mensaja a eliminar
   * @return TRUE si el registro se ha eliminado correctamente o no habia mensajes, FALSE en caso contrario
   */
  static boolean Eliminar(Mensajes ms) throws InterruptedException{
	  // Builds a comma separated list for the IN clause; for ids 4, 7 and 9 it becomes "4, 7, 9",
	  // with the separator added after every element except the last.
	  String cadena_in = "";
	  
	  for (int i = 0; i < ms.getNumeroMensajes(); i++)
	  {
		  cadena_in += String.valueOf(ms.get(i));
		  
		  if (i < (ms.getNumeroMensajes() - 1))
			  cadena_in += ", ";
	  }
	  
	  boolean resultado;
	  // With no messages no DELETE is run and the method returns true; otherwise it returns true
	  // only when at least one row was removed.
	  if (!Cadenas.EsNullOVacia(cadena_in))
	  {
		  resultado = RealizaDelete("mensajes", "id IN (" + cadena_in + ")") > 0;
	  }
	  else
		  resultado = true;
	  
	  	return resultado;
  	}
  
  /**
   * Obtiene un listado de operarios a partir de un choiceText
   * @param whereChoiceText texto para generar la clausula WHERE de la busqueda
   * @param orderby orden de la consulta
   * @return listado de operarios, <em>null</em> si no hay resultados
   * @throws InterruptedException 
   */

  static ArrayList<Operario> listadoOperarios(String whereChoiceText, String orderby) throws InterruptedException
  {
  	String sql;
  	sql = "";

  	// "WHERE 1 = 1" lets each optional condition be appended with AND without checking whether it
  	// is the first one.
  	sql = Cadenas.copiar("SELECT ref_servicio, id_operario, nombre, eliminado" + 
    		" FROM operarios_asociados" + 
    		" WHERE 1 = 1 ");
  	    	
  	// whereChoiceText is inserted as raw SQL, so any literal inside it must already be quoted. The
  	// parentheses keep an OR inside it from escaping the AND.
  	if (!Cadenas.EsNullOVacia(whereChoiceText))
      	sql += " AND (" + whereChoiceText + ")";
  	
  	// orderby is also raw SQL, for example "nombre DESC", and is skipped when null or empty.
  	if (!Cadenas.EsNullOVacia(orderby))
  		sql += " ORDER BY " + orderby;
  	  
  	// ejecuto la sentencia
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    // Stays null when the query returns no rows, so callers must check for null rather than for an
    // empty list.
    ArrayList<Operario> ops = null;
    try
    {
    	if (c.moveToFirst())
      {
        ops = new ArrayList<Operario>();
        do
        {
        	Operario op = rellenarOperario(c);
            
            ops.add(op);
        }
        while(c.moveToNext());
      }
    }
    finally
    {
    	c.close();
    }
    return ops;
  }  
  
  /**
   * Devuelve el listado total de baremos
   * @return listado de baremos, <em>null</em> si no hay resultados
   */
  static ArrayList<Baremo> ListadoBaremos() throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador" + 
            " FROM baremos" + 
            " WHERE 1 = 1 ";
  	

  	// ejecuto la sentencia
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    // Stays null when the table is empty, not an empty list.
    ArrayList<Baremo> baremos = null;
    try
    {
    	if (c.moveToFirst())
      {
        // creo la lista
        baremos = new ArrayList<Baremo>();
        Baremo baux;
        // recorro el resultado
        do
        {
            baux = rellenarBaremo(c);

          baremos.add(baux);
        }
        while(c.moveToNext());
      }
    }
    finally
    {
    	c.close();
    }
    return baremos;
  }  
  
  /**
   * Devuelve un listado de baremos a partir de un where
   * @param whereChoiceText where de la consulta
   * @return listado de baremos, <em>null</em> si no hay resultados
   */
  static ArrayList<Baremo> ListadoBaremos(String whereChoiceText) throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador" + 
              " FROM baremos" + 
              " WHERE 1 = 1 ";
  	    	
  	if (!Cadenas.EsNullOVacia(whereChoiceText))
      	sql += " AND (" + whereChoiceText + ")";

  	  		  
  	// ejecuto la sentencia
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    // Stays null when nothing matches; a null or empty whereChoiceText returns every baremo.
    ArrayList<Baremo> baremos = null;
    try
    {
    	if (c.moveToFirst())
      {
        // creo la lista
        baremos = new ArrayList<Baremo>();
        Baremo baux;
        // recorro el resultado
        do
        {
            baux = rellenarBaremo(c);

          baremos.add(baux);
        }
        while(c.moveToNext());
      }
    }
    finally
    {
    	c.close();
    }
    return baremos;
  }
  
  /**
   * Devuelve un listado de baremos menos de datos que son asignables a un gremio
   * @param gremio identificador del gremio
   * @return listado de baremos, <em>null</em> si no hay resultados
   */
  static ArrayList<Baremo> ListadoBaremosPorGremio(int gremio) throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador " + 
              " FROM baremos" + 
              " WHERE 1 = 1 ";
  	    	
  	sql += " AND ref_gremio = " + String.valueOf(gremio);
  	  		  
  	// ejecuto la sentencia
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    // Stays null when the gremio has no baremos.
    ArrayList<Baremo> baremos = null;
    try
    {
    	if (c.moveToFirst())
      {
        // creo la lista
        baremos = new ArrayList<Baremo>();
        
        Baremo baux;
        // recorro el resultado
        do
        {
            baux = rellenarBaremo(c);

          baremos.add(baux);
        }
        while(c.moveToNext());
      }
    }
    finally
    {
    	c.close();
    }
    return baremos;
  }
  
  /**
   * Devuelve un listado de baremos menos de datos que son asignables a un gremio
   * @param gremio identificador del gremio
   * @param gestion tipo de gestion asignada al gremio
   * @param servicio identificador del servicio al que está conectado el gremio
   * @return listado de baremos, <em>null</em> si no hay resultados
   */
  static ArrayList<Baremo> ListadoBaremosPorGremio(int gremio, String gestion, int servicio) throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador " + 
              " FROM baremos" + 
              " WHERE 1 = 1 ";
  	    	
  	sql += " AND ref_gremio = " + String.valueOf(gremio);
  	
  	// se escapan los apostrofes para que el valor no rompa el literal SQL
  	sql += " AND tipo LIKE '" + String.valueOf(gestion).replace("'", "''") + "'";
  	sql += " AND ref_servicio = " + String.valueOf(servicio);

  	  		  
  	// ejecuto la sentencia
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    // Stays null unless some row matches gremio, gestion and servicio together.
    ArrayList<Baremo> baremos = null;
    try
    {
    	if (c.moveToFirst())
      {
        // creo la lista
        baremos = new ArrayList<Baremo>();
        
        Baremo baux;
        // recorro el resultado
        do
        {
            baux = rellenarBaremo(c);

          baremos.add(baux);
        }
        while(c.moveToNext());
      }
    }
    finally
    {
    	c.close();
    }
    return baremos;
  }

  static Baremo getIDBaremo(int idbaremo)
                 throws InterruptedException
  {
      String sql = "";
      Cursor c = null;
      Baremo b = null;
      sql = "SELECT idbaremo, ref_gremio, nombre, tipo, ref_servicio, ref_companyia, ref_subcompanyia, ref_administrador, ref_reparador " 
      		+ " FROM baremos" 
      		+ " WHERE 1 = 1 "
      		+ " AND id = " + String.valueOf(idbaremo);

      // ejecuto la sentencia
      c = BaseDeDatos.RealizaSelect(sql);
      try
      {
          if (c.moveToFirst())
          {
        	  // Only the first matching row is read; null when nothing matches.
        	  b = rellenarBaremo(c);
          }
      }
      finally
      {
          c.close();
      }

      return b;
  }
  
  /*
   * TABLA MENSAJES ******************************************************************
   * 
   * */
  
  /**
   * Inserta un nuevo mensaje
   * @param m mensaje a insertar
   * @return TRUE insertado o modificado correctamente, FALSE en caso contrario
   * @throws Exception
   */
  static boolean Insertar(Mensaje m) throws Exception {        
      ContentValues args = new ContentValues();
      
      args.put("ref_parte", m.getRefParte());
      args.put("id_parte", m.getIdParte());
      args.put("ref_servicio", m.getRefServicio());
      args.put("texto", m.getTexto());
      args.put("leido", m.getLeido());
      args.put("direccion", m.getDireccion());  
	  args.put("direccion_poliza", m.getDireccionPoliza());
	  args.put("num_expediente", m.getNumeroExpediente());
      
      
      int resultado = (int)RealizaInsert("mensajes", args);
      
      // Here only -1 counts as failure, while the operario and baremo inserts also treat 0 as
      // failure.
      if (resultado != -1)
      {
      	// asigno el id insertado
      	m.setId(UltimoID);
      }
     
      return resultado != -1;
      
  }
  static boolean  insertar(Empresa m) throws Exception {        
      ContentValues args = new ContentValues();
      
      args.put("ref_servicio", m.getIdServicio());
      args.put("id",m.getId());
      args.put("nombre", m.getNombre());
      
      
      
      // Only -1 counts as failure here.
      int resultado = (int) RealizaInsert("empresas", args);
      
     
     
      return resultado != -1;
      
  }
  
  
  /**
   * Inserta una nueva Alarma
   * @param a alarma a inserta
   * @return TRUE insertado o modificado correctamente, FALSE en caso contrario
   * @throws InterruptedException
   */
  static boolean insertar(Alarma a) throws InterruptedException
  {
  	
	  // alimento los campos con sus valores
	  
	  ContentValues args = new ContentValues();

      
      args.put("ref_parte", a.getRefParte());
      args.put("ref_servicio", a.getRefServicio());
      args.put("id_parte", a.getIdParte());
      // Both dates are stored as text through Fecha.DateToFormatoFecha, the same format used by
      // modificar(Alarma).
      args.put("fecha", Fecha.DateToFormatoFecha(a.getFecha()));
      args.put("aviso", Fecha.DateToFormatoFecha(a.getSiguienteAviso()));
      args.put("mensaje", a.getMensaje());
      args.put("vista_recepcion", a.getVisualizadaInt());
	  args.put("estado", a.getEstado());
	  
	  // The result is checked only against -1, as in the message insert.
	  int resultado = (int)RealizaInsert("alarmas", args);
	    
      if (resultado != -1)
      {
      	// asigno el id insertado
      	a.setID(UltimoID);
      }
      
      return resultado != -1;
      

    }

	/**
	   * Actualiza una empresa
	   * @param m empresa a actualizar
	   * @return <em>true</em> cuando los datos se han actualizado, <em>false</em> cuando no se haya podido actualizar
	   * @throws Exception cuando se produce un error al actualizar el registro
	   */
	  static boolean modificar(Empresa m) throws Exception {        
	      ContentValues args2 = new ContentValues();
	      
	      args2.put("ref_servicio", m.getIdServicio());
	      args2.put("id",m.getId());
	      args2.put("nombre", m.getNombre());
	      
	
	      
	      
	      
	      // Uses the same id plus ref_servicio key as the delete, so the key columns are rewritten
	      // with their own values.
	      int resultado = (int) RealizaUpdate("empresas", args2, "id = " + String.valueOf(m.getId()) + " AND ref_servicio = " + String.valueOf(m.getIdServicio()));
	      
	     
	     
	      return resultado > 0;
	      
	  }
  
  /**
   * Actualiza un mensaje
   * @param m mensaje a actualizar
   * @return <em>true</em> cuando los datos se han actualizado, <em>false</em> cuando no se haya podido actualizar
   * @throws Exception cuando se produce un error al actualizar el registro
   */
  static boolean Modificar(Mensaje m) throws Exception {        
      ContentValues args = new ContentValues();
      
      args.put("ref_parte", m.getRefParte());
      args.put("id_parte", m.getIdParte());
      args.put("ref_servicio", m.getRefServicio());
      args.put("texto", m.getTexto());
      args.put("leido", m.getLeido());
      args.put("direccion", m.getDireccion());
      args.put("direccion_poliza", m.getDireccionPoliza());
      args.put("num_expediente", m.getNumeroExpediente());
      
      
      // Every column except id is rewritten, so the whole message is replaced by the current state
      // of the object.
      int resultado = (int)RealizaUpdate("mensajes", args, "id = " + String.valueOf(m.getId()));

      
      return resultado > 0;

  }
  
  /**
   * Actualiza una alarma
   * @param a alarma a actualizar
   * @return <em>true</em> cuando los datos se han actualizado, <em>false</em> cuando no se haya podido actualizar
   * @throws InterruptedException
   */
  static boolean modificar(Alarma a) throws InterruptedException
  {
  	ContentValues args = new ContentValues();
      
        
      args.put("ref_parte", a.getRefParte());
      args.put("ref_servicio", a.getRefServicio());
      args.put("id_parte", a.getIdParte());
      args.put("fecha", Fecha.DateToFormatoFecha(a.getFecha()));
      args.put("aviso", Fecha.DateToFormatoFecha(a.getSiguienteAviso()));
      args.put("mensaje", a.getMensaje());
      args.put("vista_recepcion", a.getVisualizadaInt());
	  args.put("estado", a.getEstado());
	  
      // True only when an alarm with this id exists; no row is inserted when it is missing.
      int resultado = (int)RealizaUpdate("alarmas", args, "id = " + String.valueOf(a.getID()));
      
      return resultado > 0;
  }
  

  
  /**
   * Devuelve un listado de mensajes
   * @param whereChoiceText condicion WHERE de la sentencia 
   * @param orderby orden de la consulta
   * @param max_registros LIMIT de la consulta, si es 0, no se coloca limit
   * @return listado de mensajes, <em>null</em> si no hay resultados
   * @throws InterruptedException 
   */
  static ArrayList<Mensaje> ListadoMensaje(String whereChoiceText, String orderby, int max_registros) throws InterruptedException
  {
  	String sql;
  	sql = "";

  	sql = Cadenas.copiar("SELECT id, ref_parte, ref_servicio, texto, leido, direccion, id_parte, direccion_poliza, num_expediente " + 
    		" FROM mensajes" + 
    		" WHERE 1 = 1 ");
  	    	
  	if (!Cadenas.EsNullOVacia(whereChoiceText))
      	sql += " AND (" + whereChoiceText + ")";
  	
  	if (!Cadenas.EsNullOVacia(orderby))
  		sql += " ORDER BY " + orderby;
  	
  	// A value of 0 or less adds no LIMIT, so every matching row is returned.
  	if (max_registros > 0)
  		sql += " LIMIT " + String.valueOf(max_registros);
  	  
  	// ejecuto la sentencia
    ArrayList<Mensaje> mensajes = null;
    Cursor c = BaseDeDatos.RealizaSelect(sql);
    
    try
    {
    	if (c.moveToFirst())
        {
          // creo la lista
    		mensajes = new ArrayList<Mensaje>();
          // recorro el resultado
          do
          {
            Mensaje bitacora = rellenarMensaje(c);

            mensajes.add(bitacora);
          }
          while(c.moveToNext());
        }
      }
      finally
      {
        c.close();
      }
    
    return mensajes;
  }
  
  
  /**
   * Modifica la fecha de una cita en el parte
   * @param p parte donde modificar la fecha de la cita
   * @param cita_ini nueva fecha de inicio de la cita
   * @param cita_fin nueva fecha de fin de la cita
   * @return booleano correspondiente a si se ha podido modificar la cita o no
   * @throws InterruptedException
   */
  static boolean ModificarFechaParte(Parte p, Date cita_ini, Date cita_fin) throws InterruptedException
  {
	  ContentValues valores = new ContentValues();
	  
	  // Only the start and end of the appointment change; the rest of the parte is left as it is.
	  valores.put("fec_cita", Fecha.DateToFormatoFecha(cita_ini));
	  valores.put("fec_cita_fin", Fecha.DateToFormatoFecha(cita_fin));
	  
	  // False when no parte has this ID.
	  return (RealizaUpdate("partes", valores, "id = " + String.valueOf(p.ID)) > 0);
  }
  
}

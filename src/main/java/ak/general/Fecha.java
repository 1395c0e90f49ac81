package ak.general;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.impl.cookie.DateParseException;

// Clases utilizadas para la gestion y tratamiento de fechas

public class Fecha {
	
	/**
	 * Null dates are formatted and cloned as FechaCero, the epoch. Date is mutable, so callers
	 * must copy it (getNuevaFechaCero) before changing it.
	 */
	public static final Date FechaCero = new Date(0);	
	public static final Date FechaMax = new Date(Long.MAX_VALUE);
	
	// Formato de fecha para la interfaz grafica
	private static final String formatoFechaString = "yyyy-MM-dd HH:mm:ss";
	private static final String formatoFechaStringDos = "dd/MM/yyyy HH:mm";
	private static final String formatoFechaStringDosBis = "yyyy-MM-dd HH:mm";
	private static final String formatoFechaStringTres = "yyyy-MM-dd";
	
	private static final String formatoFechaStringTresBis = "dd/MM/yyyy";

	// Formato de hora para la interfaz grafica
	private static final String formatoHoraStringCompleto = "HH:mm:ss";
	private static final String formatoHoraStringSimple = "HH:mm";
	
	/* Funcion  AñadirDias   (Datetime, int)
	* Devuelve una nueva fecha, de la original
	* añadiendole el numero de dias que se
	* indique en el segundo campo */
	public static Date AñadirDias (Date fecha, int num_dias) {
	// Works on a fresh Calendar, so the date passed in is not modified. A null date throws in
	// setTime.
	Calendar c = getCalendario(fecha);
	// Adding to DAY_OF_WEEK moves whole calendar days, rolling over month and year. The local time
	// of day is kept across daylight-saving changes.
	c.add(Calendar.DAY_OF_WEEK,num_dias);
	Date resultado = c.getTime();
	return resultado;
	}
	
	/* Funcion  AñadirMinutos   (Datetime, int)
	 * Devuelve una nueva fecha, de la original
	 * añadiendole el numero de minutos que se
	 * indique en el segundo campo */
	public static Date AñadirMinutos (Date fecha, int num_minutos) {
		Calendar c = getCalendario(fecha);
		c.add(Calendar.MINUTE,num_minutos);
		Date resultado = c.getTime();
		return resultado;
	}

	
	/* Funcion  AñadirSegundos   (Datetime, int)
	 * Devuelve una nueva fecha, de la original
	 * añadiendole el numero de segundos que se
	 * indique en el segundo campo */
	public static Date AñadirSegundos (Date fecha, int num_segundos) {
		Calendar c = getCalendario(fecha);
		c.add(Calendar.SECOND,num_segundos);
		Date resultado = c.getTime();
		return resultado;
	}

	
	/* Funcion getNuevaFechaCero ()
	 * Procedimiento que devuelve un objeto de tipo Datetime con fecha y hora cero
	 * */
	public static Date getNuevaFechaCero () {
		return Fecha.clonar(Fecha.FechaCero);
	}
	
	/* Funcion  getCalendario  (Datetime)
	 * Devuelve la fecha CalendarializadA */
	
	public static Calendar getCalendario (Date fecha)
	{
		// fecha must not be null.
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTime(fecha);
		return c;
	}
	
	/*
	 * Procedimiento que devuelve una fecha y hora valida a partir de la fecha en formato dotNet:
	 * 0000-00-00T00:00:000000-00:00
	 */
	public static Date ParseaFechaDotNet (String fecdotnet) throws DateParseException{
		
		// Reads fixed positions of "yyyy-MM-ddTHH:mm:ss" and ignores anything after character 19,
		// such as fractions or offset. The result is in the default zone. Shorter text throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		String fec = fecdotnet.replace("T", " ");
		int anyo = Integer.valueOf(fec.substring(0,4));
		int mes = Integer.valueOf(fec.substring(5,7));
		int dia = Integer.valueOf(fec.substring(8,10));
		int horas = Integer.valueOf(fec.substring(11,13));
		int minutos = Integer.valueOf(fec.substring(14,16));
		int segundos = Integer.valueOf(fec.substring(17,19));
		
		// The fields are rebuilt with two-digit padding so that the first layout in
		// FormatoFechaToDate accepts them.
		String fecform = String.valueOf(anyo)+"-"+Saca2Digitos(mes)+"-"+Saca2Digitos(dia)+" "+Saca2Digitos(horas)+":"+Saca2Digitos(minutos)+":"+Saca2Digitos(segundos);
		
		Date res = FormatoFechaToDate(fecform);
		
		return res;
	
	}
	
	/**
	 * Pads only 0 to 9: 7 gives "07", while negatives and values of 10 or more are unchanged.
	 */
	private static String Saca2Digitos (int num) {
		String resultado = String.valueOf(num);
		if ((num<10) && (num>=0))
			resultado = "0" + resultado;
		return resultado;
	}

	/* Funcion  DateToFormatoFecha  (Datetime)
	 * Devuelve un string con la fecha en el formato yyyy-MM-dd HH:mm:ss, para poder ser usado en SQLite */
	
	public static String DateToFormatoFecha (Date fec){
		
		String s;

		// A null date is formatted as FechaCero in the default zone.
		if (fec == null) {
			s = Fecha.DateToFormatoFecha(Fecha.FechaCero);
		} else {
		SimpleDateFormat sdf = new SimpleDateFormat(Fecha.formatoFechaString);
		sdf.setTimeZone(TimeZone.getDefault());
		s = sdf.format(fec);
		}
		return s;
	}

	/* Funcion  FormatoFechaToDate (String)
	 * Devuelve un objeto DateTime valido a  partir de una fecha en el formato yyyy-MM-dd HH:mm:ss. Compatible con el formato de SQLite */
	public static Date FormatoFechaToDate (String fecha) {
		Date fec;
		// Tries the full layout, then the one without seconds, then date only. If none parses, the
		// result is the epoch. fecha must not be null.
		SimpleDateFormat sdf = new SimpleDateFormat(Fecha.formatoFechaString);
		sdf.setTimeZone(TimeZone.getDefault());
		try {
			fec = sdf.parse(fecha);
		} catch (Exception e) {
			
			try{
				sdf = new SimpleDateFormat(Fecha.formatoFechaStringDosBis);
				sdf.setTimeZone(TimeZone.getDefault());
				fec = sdf.parse(fecha);
				// Ha capturado el formato sin segundos.
			}
			catch (ParseException ex)
			{
				// Se intenta el formato de solo fecha.
				try	
			   	{
				SimpleDateFormat sdf1 = new SimpleDateFormat(Fecha.formatoFechaStringTres);
			   	sdf1.setTimeZone(TimeZone.getDefault());
				fec = sdf1.parse(fecha);
			   	}
			   	catch (Exception exception) {
			   			fec = new Date(0);
			   	}
			}

			
			
		}
		return fec;
	}
	
	
	/* Funcion  DateToFormatoFechaSinHora  (Datetime)
	 * Devuelve un string con la fecha en el formato yyyy-MM-dd, para poder ser usado en SQLite */
	
	public static String DateToFormatoFechaSinHora (Date fecha){
		
		String resultado;
		if (fecha==null) {
			// A null date goes through getFechaSinHoraStr, so it comes out as dd/MM/yyyy, not
			// yyyy-MM-dd.
			resultado = Fecha.getFechaSinHoraStr(Fecha.FechaCero);			}
			else
					{
			            SimpleDateFormat sdf = new SimpleDateFormat(Fecha.formatoFechaStringTres);
			            sdf.setTimeZone(TimeZone.getDefault());
			            resultado =  sdf.format(fecha);
					}
		return resultado;
	}
	
	    /* Funcion  DateToFormatoHora  (Datetime)
		 * Devuelve un string con la hora en el formato HH:mm:ss, para poder ser usado en SQLite */
		
		public static String DateToFormatoHora (Date fecha){
			
			String resultado;
			if (fecha==null) {
				resultado = DateToFormatoHora(FechaCero);			}
				else
						{
				            SimpleDateFormat sdf = new SimpleDateFormat(Fecha.formatoHoraStringCompleto);
				            sdf.setTimeZone(TimeZone.getDefault());
						    resultado = sdf.format(fecha);
						}
			return resultado;
		}
		
		
		/* Funcion  FormatoHoraToDate (String)
		 * Devuelve un objeto DateTime valido a  partir de una hora en el formato HH:mm:ss. Compatible con el formato de SQLite */
		public static Date FormatoHoraToDate (String hora) {
			
			// Null is treated as midnight. HH:mm:ss is tried before HH:mm, and the result is that
			// time on the epoch day in the default zone. Unparseable text gives a copy of
			// FechaCero.
			if (hora == null) {
				hora = "00:00:00";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(Fecha.formatoHoraStringCompleto);
			sdf.setTimeZone(TimeZone.getDefault());
			Date resultado;
			try {
				resultado = sdf.parse(hora);
			} catch (ParseException e) {
				SimpleDateFormat sdf1 = new SimpleDateFormat(Fecha.formatoHoraStringSimple);
				sdf1.setTimeZone(TimeZone.getDefault());
				try {
					resultado = sdf1.parse(hora);
				} catch (ParseException e1) {
					resultado = (Date) Fecha.FechaCero.clone();
					}
				}
			return resultado;
				
				}
		
		/* Funcion  DiferenciaEnDias   (Datetime, Datetime)
		 * Devuelve la diferencia en dias entre 2 fechas */
		public static int DiferenciaEnDias(Date fechafinal, Date fechainicial) {
			Calendar cini,cfin;
			cini = getCalendario (fechainicial);
			cfin = getCalendario (fechafinal);
			long ini = cini.getTime().getTime();
			long fin = cfin.getTime().getTime();
			
			double dias;
			// The long division truncates toward zero before floor runs, so -36 hours gives -1
			// day. A 23-hour daylight-saving day gives 0.
			dias = java.lang.Math.floor((fin - ini) / (24 * 60 * 60 * 1000));
			
			return (int) dias;
		}
		
		/* Funcion  DiferenciaEnHoras   (Datetime, Datetime)
		 * Devuelve la diferencia en horas entre 2 fechas */
		public static int DiferenciaEnHoras(Date fechafinal, Date fechainicial) {
			Calendar cini,cfin;
			cini = getCalendario (fechainicial);
			cfin = getCalendario (fechafinal);
			long ini = cini.getTime().getTime();
			long fin = cfin.getTime().getTime();
			
			double dias;
			// Truncates toward zero like the other differences: -90 minutes gives -1.
			dias = java.lang.Math.floor((fin - ini) / (60 * 60 * 1000));
			
			return (int) dias;
		}
		
		
		/* Funcion  DiferenciaEnMinutos   (Datetime, Datetime)
		 * Devuelve la diferencia en minutos entre 2 fechas */
		public static int DiferenciaEnMinutos(Date fechafinal, Date fechainicial) {
			Calendar cini,cfin;
			cini = getCalendario (fechainicial);
			cfin = getCalendario (fechafinal);
			long ini = cini.getTime().getTime();
			long fin = cfin.getTime().getTime();
			
			double dias;
			// Truncates toward zero: -90 seconds gives -1.
			dias = java.lang.Math.floor((fin - ini) / (60 * 1000));
			
			return (int) dias;
		}
		
		/* Funcion  DiferenciaEnSegundos   (Datetime, Datetime)
		 * Devuelve la diferencia en segundos entre 2 fechas */
		public static int DiferenciaEnSegundos(Date fechafinal, Date fechainicial) {
			Calendar cini,cfin;
			cini = getCalendario (fechainicial);
			cfin = getCalendario (fechafinal);
			long ini = cini.getTime().getTime();
			long fin = cfin.getTime().getTime();
			
			double dias;
			// A gap beyond about 68 years (2^31 seconds) exceeds int range, and the cast clamps it
			// to Integer.MAX_VALUE.
			dias = java.lang.Math.floor((fin - ini) / 1000);
			
			return (int) dias;
		}
		

		
		/* Funcion getFechaLocal (fecha y hora actuales)*/
		
		public static Date getFechaLocal() {
			Date ahora = new Date();
			return ahora;
		}
			
		
		// getFecha (Datepicker,Timepicker)
		
		public static Date getFecha(DatePicker fec, TimePicker hor) {
			int anyo,mes,dia,hora,minuto;
			
			if (fec != null) {
				// The deprecated Date constructor takes the year minus 1900 and a zero-based
				// month, which matches DatePicker.getMonth().
				anyo = fec.getYear()-1900;
				mes = fec.getMonth();
				dia = fec.getDayOfMonth();
			} else {
				anyo = 70;
				mes = 0;
				dia = 1;
			}
			if (hor != null) {
				// The picker gives a 24-hour value (0 to 23).
				hora = hor.getCurrentHour();
				minuto = hor.getCurrentMinute();
			} else {
				hora = 0;
				minuto = 0;
			}
			
			@SuppressWarnings("deprecation")
			Date fecha = new Date(anyo,mes,dia,hora,minuto);
			return fecha;
			
		}
		
		/*
		 * Procedimiento que establece la fecha recibida en los dos pickers de tipos datepicker y timepicker
		 */
		
		public static void setFecha (DatePicker dp, TimePicker tp, Date fecha) {
			// Neither picker may be null. Calendar.MONTH is zero-based, as updateDate expects.
			Calendar c = getCalendario(fecha);
			int dia,mes,anyo,hora,minutos;
			
			dia = c.get(Calendar.DAY_OF_MONTH);
			mes = c.get(Calendar.MONTH);
			anyo = c.get(Calendar.YEAR);
			hora = c.get(Calendar.HOUR_OF_DAY);
			minutos = c.get(Calendar.MINUTE);
			
			tp.setCurrentHour(hora);
			tp.setCurrentMinute(minutos);
			dp.updateDate(anyo, mes, dia);
			
			
		}

		
		// getFechaStr (Datetime)
		public static String getFechaStr(Date fecha) {
			
			String fechaStr;
			if (fecha==null) {
				fechaStr = getFechaStr(FechaCero);			}
			else {
	            SimpleDateFormat sdf = new SimpleDateFormat(formatoFechaStringDos);
	            sdf.setTimeZone(TimeZone.getDefault());
		        fechaStr =  sdf.format(fecha);
			}
			return fechaStr;
		}
		
		// getFechaSinHoraStr (Datetime)
		public static String getFechaSinHoraStr(Date fecha) {
			
			String resultado;
			if (fecha == null) {
				resultado = Fecha.getFechaSinHoraStr(FechaCero);
			} 
			else {
				SimpleDateFormat sdf = new SimpleDateFormat(Fecha.formatoFechaStringTresBis);
				sdf.setTimeZone(TimeZone.getDefault());
				resultado =  sdf.format(fecha);
			}
			return resultado;
		}
		
		// Procedimiento clonar (Datetime)
		public static Date clonar (Date fecha) {
			
			Date fec; 
			if (fecha==null) {
				// A null date yields a fresh copy of FechaCero that the caller may change.
				fec = clonar(FechaCero);
				} else {
					fec = (Date) fecha.clone();
			}

			return fec;
			
		}
		
		
		// Procedimiento comparar (Datetime,Datetime)
		public static int comparar (Date fecha1, Date fecha2) {
			
			int resultado;
			// Neither date may be null. The result is -1, 0 or 1, compared to the millisecond.
			if (fecha1.before(fecha2)) {
				resultado = -1;
			}
			else {
				if (fecha1.equals(fecha2))
					resultado = 0;
				else
					resultado = 1;
			}
			
			return resultado;
		}
		
		public static boolean esHoy(Date fec) {
			boolean resultado;
			if (fec != null) {
				Date ahora = new Date();
				// Compares day of month, month and year in the default zone, ignoring the time.
				if ((ahora.getDate() == fec.getDate()) && (ahora.getMonth() == fec.getMonth()) && (ahora.getYear() == fec.getYear()))
					resultado = true;
				else
					resultado = false;
			} else
				resultado = false;
			return resultado;
		}

		public static boolean esMañana(Date fec) {
			boolean resultado;
			if (fec != null) {
				
				// fec is tomorrow when moving it back one day lands on today.
				resultado = esHoy(Fecha.AñadirDias(fec, -1));
				
			} else
				resultado = false;
			return resultado;
		}
		
		
		// Dada una hora, verifica si está comprendida entre dos horas determinadas
		public static boolean horaEntreRangoHorario (Date hora, Date ini, Date fin) {
			
			boolean z;
			if (hora == null) {
				z=false;
			} else {
				if ((ini==null) || (fin==null)) {
					z=false;
				} else {										
					// Encodes the time of day as 1HHMMSS, so 09:05:03 becomes 1090503, and the
					// date part is ignored. The range includes both ends. When ini is later than
					// fin, as across midnight, nothing matches.
					int hora_int = 1000000+hora.getHours()*10000+hora.getMinutes()*100+hora.getSeconds();
					int ini_int = 1000000+ini.getHours()*10000+ini.getMinutes()*100+ini.getSeconds();
					int fin_int = 1000000+fin.getHours()*10000+fin.getMinutes()*100+fin.getSeconds();
					
					z = (hora_int >= ini_int) && (hora_int <= fin_int);

				}
			}			
			return z;
		}
		
}

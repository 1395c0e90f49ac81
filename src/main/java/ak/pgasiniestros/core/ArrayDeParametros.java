/*
 * Keeps a list of Parametro items and defines the string keys that name parameter kinds such as
 * images, a parte, dates, strings, numbers, ids and resolution fields.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;

public class ArrayDeParametros extends ArrayList<Parametro> 
{
	/**
	 * Plain string constants only; this class adds no behaviour to ArrayList.
	 */
	public static final String PARAMETRO_IMG = "imagen";
	public static final String PARAMETRO_PARTE = "parte";
	public static final String PARAMETRO_ARRAYSTRING = "array_string";
	public static final String PARAMETRO_ARRAYIMAGENES = "array_imagenes";
	public static final String PARAMETRO_FECHA = "fecha";
	public static final String PARAMETRO_STRING = "string";
	public static final String PARAMETRO_NUMERO = "numero";
	public static final String PARAMETRO_ID = "id";
	public static final String PARAMETRO_TIPO_IMAGEN = "tipo_imagen";
	public static final String PARAMETRO_ORIGEN_DIBUJO = "origen_dibujo";
	public static final String PARAMETRO_TXTRESOLUCION = "txt_resolucion";
	public static final String PARAMETRO_IDTIPORESOLUCION = "id_resolucion";
	public static final String PARAMETRO_IDTIPOINMUEBLE = "id_inmueble";
	public static final String PARAMETRO_LISTADO_IMG_PARTE_GUIADO = "imagenes_parte_guiado";
}

package ak.general;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cadenas {
	
	 // uri
	private static final String REGEX_URI_1 = "([a-zA-Z0-9]*:\\/\\/)?([a-zA-Z0-9\\.\\-:]*)\\/?.*";
	
	// Cadenas utiles
	
	 public static String CadenaVacia = "";
	 
	 // Constantes de telefonos

     private static String REGEX_NUMERO_TELEFONO_1_ES_TEL = "^[0-9]{9}$";

	 /**
	  * Not anchored, so it matches the first run of nine digits inside a longer text.
	  */
	 private static String REGEX_NUMERO_TELEFONO_2_CONTIENE_TEL = "([0-9]{9})";

	 /**
	  * Anchored at both ends, so the whole text must be exactly nine digits.
	  */
	 private static Pattern regex_num_tel_1_es_tel = Pattern.compile( REGEX_NUMERO_TELEFONO_1_ES_TEL);
	 
     private static Pattern regex_num_tel_2_contiene_tel = Pattern.compile( REGEX_NUMERO_TELEFONO_2_CONTIENE_TEL);
     
     private static Pattern regex_patron_uri = Pattern.compile(REGEX_URI_1);
     
     // Lados de relleno de cadenas
     
     public static int LADO_DERECHO = 1;
     
     public static int LADO_IZQUERDO = -1;
	 
	 // Funciones
     
     public static String getDominioPuerto (String uri) {
    	 String dom = obtenerCadenaDeRegex(regex_patron_uri, uri,2);
    	 return dom;
     }

     /* Funcion EsNullOVacia (String)
      * True si la cadena es Vacia o nula */
     public static boolean EsNullOVacia (String cadena) {

    	 // Null and "" are both treated as empty.
    	 return (cadena==null? true : CadenaVacia.equals(cadena));

     }

	 /* Funcion  sustituir  (String, String, String)
	 * Devuelve el texto recibido en el campo 1 con todas las
	 * ocurrencias del campo 2 sustituidas por el campo 3.
	 * Si el tercero es nulo eliminaria el campo 2 sin sustituirlo */
	public static String sustituir (String texto, String original, String destino) {
		// Null or empty text gives "", never null. An empty search string returns the text
		// unchanged.
		String resultado = "";
		if (!EsNullOVacia(texto)) {
			resultado = texto;
			if (!EsNullOVacia(original)) {
				String dest;
				if (destino == null)
					dest = CadenaVacia;
				    else dest = destino;
				resultado = resultado.replace(original,dest);
			}
		}
		return resultado;
	}

	/* Funcion quitar (String, String)
	 * Es equivalente a un sustituir por Vacio, devuelve el
	 * texto recibido en el campo 1 eliminando todas las ocurrencias
	 * del campo 2*/
	public static String quitar (String texto, String cadena_a_eliminar) {
		return (sustituir(texto, cadena_a_eliminar, CadenaVacia));
	}
	
	// Funciones regex
	
	/*
	 * Funcion esNumeroDeTelefono (String cadena) devuelve booleano indicando si la cadena pasada cumple el patron de telefono
	 */
	public static boolean esNumeroDeTelefono (String cadena) {
		
		// The pattern is anchored, so find() only succeeds on exactly nine digits: "612345678" is
		// true, "612 345 678" is false.
		return evaluarRegex (regex_num_tel_1_es_tel, cadena);
		
	}
	
	/*
	 * Funcion getNumeroDeTelefono (String cadena) devuelve el numero de telefono que se encuentre en la cadena segun el patron regex_num_tel_2_contiene_tel
	 */
	public static String getNumeroDeTelefono (String cadena) {
		
		// Returns the first nine consecutive digits, or "" if there are none. "1234567890" gives
		// "123456789".
		return obtenerCadenaDeRegex (regex_num_tel_2_contiene_tel, cadena, 1);
		
	}
	
	// evaluar regex genericas
	
	/*
	 * funcion evaluarRegex (Pattern, String) devuelve un booleano segun si existe la expresion regex en la cadena
	 */
	private static boolean evaluarRegex (Pattern p, String cadena) {
		boolean resultado;
		// A null pattern counts as a match. Null or empty text never matches.
		if (p!=null)
			if (!EsNullOVacia(cadena)) {
				Matcher matcher = p.matcher(cadena);
				resultado = matcher.find();
			} else {
				resultado = false;
			}
			else {
				resultado = true;
			}
		return resultado;
	}
	
	/*
	 * funcion obtenerCoincidenciasDeRegex (Pattern, String) devuelve un array simple de las coincidencias segun la expresion p en String
	 */
	private static String[] obtenerCoincidenciasDeRegex (Pattern p, String cadena) {
		// Returns null for a null pattern, empty text or no match. Otherwise it holds one entry
		// per capture group, with group 0 left out.
		String[] resultado;
		if (p!=null)
			if (!EsNullOVacia(cadena)) {
				Matcher matcher = p.matcher(cadena);
				if (matcher.find()) {
					resultado = new String[matcher.groupCount()];
					for (int i=0;i<matcher.groupCount();i++)
						resultado[i] = matcher.group(i+1);
				} else {
					resultado=null;
				}
			} else {
				resultado=null;
			}
			else {
				resultado=null;
			}
		return resultado;		
	}
	
	/*
	 * funcion obtenerCadenaDeRegex (Pattern, String) devuelve la cadena correspondiente al patron p
	 */
	private static String obtenerCadenaDeRegex (Pattern p, String cadena, int pos) {
		// Returns "" for a null pattern, empty text or no match. pos must not exceed the pattern's
		// group count, or group() throws.
		String resultado;
		if (p!=null)
			if (!EsNullOVacia(cadena)) {
				Matcher matcher = p.matcher(cadena);
				if (matcher.find()) {
					resultado = matcher.group(pos);
				} else {
					resultado="";
				}
			} else {
				resultado="";
			}
			else {
				resultado="";
			}
		return resultado;		
	}
	
		
	// directiva copy
	
	/*
	 * Funcion copiar (String orig) devuelve la cadena recibida
	 */
	public static String copiar (String orig) {
		String nueva = "";
		if (!EsNullOVacia(orig)) {
			nueva = nueva + orig;
		}
		// The result is the argument itself, null included.
		return orig;
	}
	
	/*
	 * Funcion rellenar (String orig,int caracter, int  tam, int lado) rellena una cadena
	 * hasta el tamaño especificado, con el caracter supuesto repetido
	 * hacia derecha o izquierda
	 */
	
	public static String rellenar (String orig,char caracter, int  tam, int lado) {
		
		// orig must not be null. Padding adds one character per missing position and never
		// truncates. rellenar("7", '0', 3, LADO_IZQUERDO) gives "007". Any other lado returns orig
		// unchanged.
		int longitud = orig.length ();
		String resultado = orig;
			
		if (longitud < tam) {
			
			for (int i=longitud; i<tam; i++) {
				if (lado == LADO_DERECHO) {
					resultado = resultado + caracter;
				} else {
					if (lado == LADO_IZQUERDO) {
						resultado = caracter + resultado;
					}
				}
			}
			
			return resultado;
			
		} else {
			
			return resultado;
			
		}
			
		
	}
	
	
	/*
	 * Funcion getArrayEnString devuelve los elementos unidos por el separador indicado
	 */
	
	public static String getArrayEnString (ArrayList<String> array, String separador) {
		
		return getArrayEnString (array, separador, "");
	}
	
	
	
	/*
	 * Funcion getArrayEnString devuelve los elementos unidos por el separador indicado, cada uno precedido de la cabecera
	 */
	
	public static String getArrayEnString (ArrayList<String> array, String separador, String cabecera) {
		
		String res = "";
		
		// array must not be null. The separator goes only between items: ["a","b"] with "," and
		// header "x" gives "xa,xb".
		if (Cadenas.EsNullOVacia(cabecera))
			cabecera="";
		
		for (int i=0;i<array.size();i++) {
			
			res = res + cabecera + array.get(i);
			
			if (i<(array.size()-1))
				res = res + separador;
			
		}
		
		return res;
		
	}
	
	/*
	 * Funcion getNuevaCadenaVacia () devuelve una cadena vacia
	 */
	
	public static String getNuevaCadenaVacia () {
		return copiar (CadenaVacia);
		
	}
	
	/*
	 * Funcion getCadenaAlfanumAleatoria (int longitud) devuelve un String de numeros y letras mayusculas
	 */
	public static String getCadenaAlfanumAleatoria (int longitud) {
		
		String cadenaAleatoria = "";
        long milis = new GregorianCalendar().getTimeInMillis();
        // Seeded with the current milliseconds, so calls within the same millisecond return the
        // same string.
        Random r = new Random(milis);
        int i = 0;
        while ( i < longitud ){
            // nextInt(255) draws 0 to 254, and only the 36 digit and upper-case codes are kept.
            // The loop runs until enough are accepted, and a length of zero or less gives "".
            char c = (char)r.nextInt(255);
            if ( ( c >= '0' && c <= '9' ) || (c >='A' && c <='Z') ){
                cadenaAleatoria += c;
                i ++;
            }
        }
        return cadenaAleatoria;
        
		
	}
	
	/*
	 * Funcion getStringEnArray (String, String) devuelve la lista de partes de la cadena separadas por el separador indicado
	 */
	public static ArrayList<String> getStringEnArray (String cadena, String separador) {
		
		ArrayList<String> resultado = new ArrayList<String>();
		
		if ((!EsNullOVacia(separador)) && (!EsNullOVacia(cadena))) {
		
			// The separator is a regular expression, so "." or "|" must be escaped. String.split
			// drops trailing empty parts: "a;b;;" with ";" gives [a, b].
			String [] split = cadena.split(separador);
			
			for (int i=0;i<split.length;i++)
				resultado.add(split[i]);
			
			return resultado;
		}
		
		else {
			
			// With no separator the whole text becomes a single item. Empty text always gives an
			// empty list.
			if ((EsNullOVacia(separador)) && (!EsNullOVacia(cadena)))
				resultado.add(cadena);
				
			return resultado;	
			
		}
		
	}
	
	/*
	 * Funcion getArrayIntEnString (ArrayList<Integer> arrayint, String separador) devuelve los enteros unidos por el separador indicado
	 */
	
public static String getArrayIntEnString (ArrayList<Integer> arrayint, String separador) {
		
		String res = "";
		
		for (int i=0;i<arrayint.size();i++) {
			
			// A null entry throws NullPointerException.
			res = res + arrayint.get(i).toString();
			
			
			if (i<(arrayint.size()-1))
				res = res + separador;
			
		}
		
		
		return res;
		
	}

public static int safeConvertInteger (String num) {
	// Integer.MIN_VALUE is the default, so a failed conversion cannot be told apart from the text
	// "-2147483648".
	return safeConvertInteger (num, Integer.MIN_VALUE);
}

public static int safeConvertInteger (String num, int defaultValue) {
	int resultado; 
	
	if(num==null) {
		resultado = defaultValue; 
		}else{
			// Surrounding spaces or out-of-range values such as "2147483648" fail and return the
			// default.
			try{resultado = Integer.valueOf(num);}
			catch(Exception e){resultado = defaultValue;}
		}
	return resultado;
	}


}

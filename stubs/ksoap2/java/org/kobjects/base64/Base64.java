// Stand-in for the ksoap2 library (not served by any registry here): only the members this app calls.
package org.kobjects.base64;

/** Base64 as the app uses it: images to and from text, through java.util.Base64. */
public class Base64 {

	public static String encode(byte[] datos) {
		return java.util.Base64.getEncoder().encodeToString(datos);
	}

	/** The MIME decoder skips line breaks and other characters outside the alphabet. */
	public static byte[] decode(String texto) {
		return java.util.Base64.getMimeDecoder().decode(texto);
	}
}

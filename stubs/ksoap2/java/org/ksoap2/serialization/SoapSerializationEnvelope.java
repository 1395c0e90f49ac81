// Stand-in for the ksoap2 library (not served by any registry here): only the members this app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the outgoing SoapObject .NET style (the method element in its namespace as the default
 * one, each property a child element in that namespace, typed with i:type) and reads the answer
 * into SoapObjects and Strings. A SOAP Fault in the answer throws an IOException with its text.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	/** Class of a KvmSerializable -> {namespace, type name}, written as its i:type. */
	private final HashMap<Class<?>, String[]> mapeos = new HashMap<Class<?>, String[]>();
	/** Namespace of a mapping -> its prefix (n0, n1...), declared on Envelope. */
	private final HashMap<String, String> prefijos = new HashMap<String, String>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void addMapping(String namespace, String name, Class<?> clazz) {
		mapeos.put(clazz, new String[] { namespace, name });
	}

	@Override
	protected void writePrefixes(XmlSerializer s) throws IOException {
		prefijos.clear();
		for (String[] mapeo : mapeos.values()) {
			if (!prefijos.containsKey(mapeo[0])) {
				String prefijo = "n" + prefijos.size();
				prefijos.put(mapeo[0], prefijo);
				s.setPrefix(prefijo, mapeo[0]);
			}
		}
	}

	@Override
	protected void writeBody(XmlSerializer s) throws IOException {
		SoapObject o = (SoapObject) bodyOut;
		String ns = o.getNamespace();
		s.setPrefix("", ns);
		s.startTag(ns, o.getName());
		escribirPropiedades(s, ns, o);
		s.endTag(ns, o.getName());
	}

	private void escribirPropiedades(XmlSerializer s, String ns, SoapObject o) throws IOException {
		for (int i = 0; i < o.getPropertyCount(); i++) {
			PropertyInfo info = o.getPropertyInfo(i);
			escribir(s, ns, info.name, info.getValue());
		}
	}

	@SuppressWarnings("rawtypes")
	private void escribir(XmlSerializer s, String ns, String nombre, Object valor) throws IOException {
		s.startTag(ns, nombre);
		if (valor == null) {
			s.attribute(XSI, "nil", "true");
		} else if (valor instanceof SoapObject) {
			escribirPropiedades(s, ns, (SoapObject) valor);
		} else if (valor instanceof KvmSerializable) {
			KvmSerializable k = (KvmSerializable) valor;
			String[] mapeo = mapeos.get(valor.getClass());
			if (mapeo != null) {
				s.attribute(XSI, "type", prefijos.get(mapeo[0]) + ":" + mapeo[1]);
			}
			for (int i = 0; i < k.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				k.getPropertyInfo(i, new Hashtable(), info);
				escribir(s, ns, info.name, k.getProperty(i));
			}
		} else {
			s.attribute(XSI, "type", "d:" + tipoXsd(valor));
			s.text(valor.toString());
		}
		s.endTag(ns, nombre);
	}

	private static String tipoXsd(Object valor) {
		if (valor instanceof Boolean) return "boolean";
		if (valor instanceof Integer) return "int";
		if (valor instanceof Long) return "long";
		if (valor instanceof Double) return "double";
		return "string";
	}

	@Override
	protected Object parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		boolean fallo = "Fault".equals(p.getName());
		SoapObject o = (SoapObject) leer(p, true);
		if (fallo) {
			throw new IOException(textoFallo(o));
		}
		return o;
	}

	/**
	 * From a START_TAG to its END_TAG: an element with child elements (or with no text, or when
	 * objeto is set) is a SoapObject with its attributes, otherwise its text as a String.
	 */
	private static Object leer(XmlPullParser p, boolean objeto) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			o.addAttribute(p.getAttributeName(i), p.getAttributeValue(i));
		}
		StringBuilder texto = new StringBuilder();
		for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
			if (t == XmlPullParser.START_TAG) {
				String nombre = p.getName();
				o.addProperty(nombre, leer(p, false));
			} else if (t == XmlPullParser.TEXT) {
				texto.append(p.getText());
			} else if (t == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Fin de documento inesperado");
			}
		}
		if (objeto || o.getPropertyCount() > 0 || texto.toString().trim().isEmpty()) {
			return o;
		}
		return texto.toString();
	}

	/** SOAP 1.2 Reason/Text, or SOAP 1.1 faultstring. */
	private static String textoFallo(SoapObject fallo) {
		String texto = fallo.getPropertySafelyAsString("faultstring");
		try {
			Object razon = fallo.getProperty("Reason");
			texto = razon instanceof SoapObject ? ((SoapObject) razon).getPropertySafelyAsString("Text") : String.valueOf(razon);
		} catch (RuntimeException e) {
			// SOAP 1.1 fault
		}
		return texto.isEmpty() ? "SOAP Fault: " + fallo : texto;
	}
}

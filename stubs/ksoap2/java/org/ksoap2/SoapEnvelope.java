// Stand-in for the ksoap2 library (not served by any registry here): only the members this app calls.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The SOAP envelope of one call: bodyOut is written into Body, headerOut (if any) into Header, and
 * the first element of the answer's Body becomes bodyIn. The body itself is written and read by
 * the subclass (SoapSerializationEnvelope).
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyIn;
	public Object bodyOut;
	public Element[] headerOut;
	/** Kept for the callers; not written (SOAP 1.2 does not allow it on Envelope or Body). */
	public String encodingStyle;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Writes the whole request document. */
	public void write(XmlSerializer s) throws IOException {
		String env = version == VER12 ? ENV12 : ENV11;
		s.startDocument("UTF-8", null);
		s.setPrefix("i", XSI);
		s.setPrefix("d", XSD);
		s.setPrefix("soap", env);
		writePrefixes(s);
		s.startTag(env, "Envelope");
		if (headerOut != null) {
			s.startTag(env, "Header");
			for (Element e : headerOut) {
				e.write(s);
			}
			s.endTag(env, "Header");
		}
		s.startTag(env, "Body");
		writeBody(s);
		s.endTag(env, "Body");
		s.endTag(env, "Envelope");
		s.endDocument();
	}

	/**
	 * Reads an answer document (a namespace-aware parser) up to the first element of Body, which
	 * parseBody turns into bodyIn; Header is skipped. A Body without elements leaves bodyIn null.
	 */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		bodyIn = null;
		p.nextTag();
		p.require(XmlPullParser.START_TAG, null, "Envelope");
		while (p.nextTag() == XmlPullParser.START_TAG) {
			if (!"Body".equals(p.getName())) {
				saltar(p);
			} else if (p.nextTag() == XmlPullParser.START_TAG) {
				bodyIn = parseBody(p);
				return;
			}
		}
	}

	/** Declares further prefixes on Envelope. */
	protected void writePrefixes(XmlSerializer s) throws IOException {
	}

	protected abstract void writeBody(XmlSerializer s) throws IOException;

	/** Called on the START_TAG of the first element in Body; reads up to its END_TAG. */
	protected abstract Object parseBody(XmlPullParser p) throws IOException, XmlPullParserException;

	private static void saltar(XmlPullParser p) throws IOException, XmlPullParserException {
		for (int nivel = 1; nivel > 0;) {
			int t = p.next();
			if (t == XmlPullParser.START_TAG) {
				nivel++;
			} else if (t == XmlPullParser.END_TAG) {
				nivel--;
			} else if (t == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Fin de documento inesperado");
			}
		}
	}
}

// Stand-in for the ksoap2 library (not served by any registry here): only the members this app calls.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POSTs the envelope to the URL with HttpURLConnection and parses the answer into
 * envelope.bodyIn. An HTTP error status or a SOAP Fault throws an IOException.
 */
public class HttpTransportSE {
	public boolean debug;
	private final String url;
	private final int timeout;

	/** timeout in milliseconds, for both connecting and reading. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * SOAP 1.2 goes as application/soap+xml without an action; SOAP 1.1 as text/xml with a
	 * SOAPAction header. headers holds HeaderProperty items.
	 */
	@SuppressWarnings("rawtypes")
	public void call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
		ByteArrayOutputStream peticion = new ByteArrayOutputStream();
		KXmlSerializer s = new KXmlSerializer();
		s.setOutput(peticion, "UTF-8");
		envelope.write(s);
		s.flush();
		byte[] cuerpo = peticion.toByteArray();

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setUseCaches(false);
			if (envelope.version == SoapEnvelope.VER12) {
				con.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			} else {
				con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			}
			if (headers != null) {
				for (Object o : headers) {
					HeaderProperty h = (HeaderProperty) o;
					con.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			con.setFixedLengthStreamingMode(cuerpo.length);
			OutputStream out = con.getOutputStream();
			try {
				out.write(cuerpo);
			} finally {
				out.close();
			}

			int estado = con.getResponseCode();
			String error = "HTTP " + estado + " " + con.getResponseMessage();
			InputStream in = estado >= 400 ? con.getErrorStream() : con.getInputStream();
			if (in == null) {
				throw new IOException(error);
			}
			try {
				KXmlParser p = new KXmlParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(in, null);
				envelope.parse(p);
			} catch (XmlPullParserException e) {
				if (estado >= 400) {
					throw new IOException(error);
				}
				throw e;
			} finally {
				in.close();
			}
			if (estado >= 400) {
				throw new IOException(error);
			}
		} finally {
			con.disconnect();
		}
	}
}

// Stand-in for the ksoap2 library (not served by any registry here): only the members this app calls.
package org.ksoap2;

/** One HTTP request header, sent by HttpTransportSE.call. */
public class HeaderProperty {
	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() { return key; }

	public String getValue() { return value; }
}

/*
 * Holds one spinner entry: an int id, its decimal string form, the display text and an optional
 * tag object. toString returns the text, which is what an ArrayAdapter shows for each row.
 */
package ak.android;

public class OpcionSpinner {
	private int _id_int;
	private String _id_str;
	private String _txt;
	private Object _tag;
	
	public OpcionSpinner(int id, String txt) {
		incializar(id, String.valueOf(id), null, txt);
	}
	
	public OpcionSpinner(int id, String txt, Object tag) {
		incializar(id, String.valueOf(id), tag, txt);
	}

	private void incializar(int id_int, String id_str, Object tag, String txt) {
		this._id_int = id_int;
		this._id_str = id_str;
		this._tag = tag;
		this._txt = txt;
	}
	
	
	
	public int getIDInt() {
		return this._id_int;
	}
	
	public String getIDString() {
		return this._id_str;
	}
	
	public String getTexto() {
		return this._txt;
	}
	
	public Object getTag() {
		return this._tag;
	}
	
	public String toString() {
		return getTexto();
	}
}

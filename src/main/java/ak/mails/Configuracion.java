/*
 * Holds mail server connection settings (user, password, host, port and an authentication flag) as
 * plain fields with getters and setters. The port is kept as a String, and a new instance has
 * every field null or false.
 */
package ak.mails;

public class Configuracion {
	private String _user;
	 private String _pass;
	 private String _port;
	 private String _host;
	 private boolean _auth;
	 
	 public Configuracion()
	 {
		 
	 }
	
	public String getUsuario() {
		return _user;
	}
	public void setUsuario(String _user) {
		this._user = _user;
	}
	public String getPassword() {
		return _pass;
	}
	public void setPassword(String _pass) {
		this._pass = _pass;
	}
	public String getPuerto() {
		return _port;
	}
	public void setPuerto(String _port) {
		this._port = _port;
	}
	public String getHost() {
		return _host;
	}
	public void setHost(String _host) {
		this._host = _host;
	}
	public boolean is_auth() {
		return _auth;
	}
	public void set_auth(boolean b) {
		this._auth = b;
	}
  
		 
}

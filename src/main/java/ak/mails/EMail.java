/*
 * Describes one outgoing message: sender, subject, body, and lists of recipients and attachment
 * names.
 */
package ak.mails;

import java.util.ArrayList;

public class EMail {
	private ArrayList<String> dest;
	private ArrayList<String> fics;
	private String desde;
	private String mensaje;
	private String asunto;
	
	public EMail()
	{
		super();
		this.dest=new ArrayList<String>();
		this.fics=new ArrayList<String>();
	}

	/**
	 * Returns the internal list itself, not a copy, so callers add recipients to it directly;
	 * there is no setter.
	 */
	public ArrayList<String> Destinatarios()
	{
		return this.dest;
	}

	/**
	 * As with Destinatarios, attachments are added by changing the returned list.
	 */
	public ArrayList<String> Adjuntos()
	{
		return this.fics;
	}
	
	public void setMailDesde(String dir)
	{
		this.desde=dir;
	}

	public void setMensaje(String body) {
		this.mensaje = body;
		
	}

	public String getMailDesde()
	{
		return desde;
	}

	public String getMensaje()
	{
		return mensaje;
	}

	public String getAsunto() {
		return asunto;
	}

	public void setAsunto(String asunto) {
		this.asunto = asunto;
	}
	
}

/*
 * Collects recipients, subject, body and file paths, then hands them to the system as an
 * ACTION_SEND_MULTIPLE intent through an app chooser. The add and set methods only gather state,
 * enviar reads all of it at once, and setTxtEnviadoMail supplies the chooser title.
 */
package ak.mails;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class MailDesdeGmail {
	public static final int TIPO_TEXTOPLANO=0;
	static final String tipos[]=new String[]{"text/plain"};
	String asun="";
	ArrayList<String> dir=new ArrayList<String>();
	String txt="";
	ArrayList<Aux> archivos=new ArrayList<Aux>();
	String txt_env="";
	
	public String getAsun() {
		return asun;
	}

	String[] getDir() {
		String res[]=new String[dir.size()];
		for(int i=0;i<res.length;i++)
			res[i]=dir.get(i);
		return res;
	}

	public String getTxt() {
		return txt;
	}
	
	public void setAsun(String asun) {
		this.asun = asun;
	}
	
	public void addDir(String d)
	{
		dir.add(d);
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
	
	public void setTxtEnviadoMail(String txt)
	{
		this.txt_env=txt;
	}
	
	/**
	 * tipo indexes tipos, which has one entry, so only TIPO_TEXTOPLANO (0) is accepted; any other
	 * value throws ArrayIndexOutOfBoundsException.
	 */
	public void anaydeArchivo(String nombre,int tipo)
	{
		Aux a=new Aux();
		a.fichero=nombre;
		a.tipo=tipos[tipo];
		archivos.add(a);
	}

	public void enviar(Context c)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);  		
		emailIntent.setType("text/plain");  
		
		
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, getDir());  
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, asun);  
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,  
		                     txt);  
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Paths are checked when enviar runs, and files that do not exist are skipped silently
		// rather than failing the send.
		for(Aux adj:archivos)
		{
			File fic=new File(adj.fichero);
			if(fic.exists())
			{
				Uri u=Uri.fromFile(fic);
				uris.add(u);
			}
		}
		// EXTRA_STREAM is left out when no attachment passed the check.
		if(uris.size()>0)
		{
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		c.startActivity(Intent.createChooser(emailIntent, txt_env));
	}
	
	
	class Aux
	{
		public String fichero;
		public String tipo;
	}

}

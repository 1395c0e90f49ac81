/*
 * Static helpers for Android dialogs and for opening the contact list. The two dialog builders
 * serve the error shortcuts and the back-key guard. The back-key guard asks the user to confirm
 * leaving and, by default, finishes the activity on "Si". cargaListaContactos gathers phone
 * numbers from a Parte and its Perjudicados. It stores that list in the shared
 * ColeccionDeParametros under the key uiContactos defines, and only then starts uiContactos.
 */
package ak.pgasiniestros.UI;

import ak.general.Cadenas;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.Perjudicado;
import ak.pgasiniestros.core.Telefono;
import ak.telefono.Contacto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;

public class uiUtils {
	
	/**
	 * Shows a dialog that can't be cancelled, with the app icon and one button whose listener does
	 * nothing, so pressing that button is the only way to close it.
	 */
	public static void MuestraDialogoSimple(Context con, String mensaje, String titulo, String boton)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setMessage(mensaje).
		setTitle(titulo).
	setIcon(R.drawable.icono).
	setCancelable(false).
	setPositiveButton(boton, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) 
				   {
				   }
			});		

		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/**
	 * Shows a yes/no dialog titled from R.string.titulosino, passing both listeners straight
	 * through; a null listener leaves that button only closing the dialog.
	 */
	public static void MuestraDialogoSiNo(Context con, String mensaje, DialogInterface.OnClickListener clicksi, DialogInterface.OnClickListener clickno)
	{
		  AlertDialog alertDialog = new AlertDialog.Builder(con).create();
		  
			// Cambiamos el título
		  alertDialog.setTitle(R.string.titulosino);
		  
		    // Cambiamos el mensaje
		  alertDialog.setMessage(mensaje);

		 // setButton fills the positive slot and setButton2 the negative one, so "Si" and "No"
		 // appear in the usual positions.
		 alertDialog.setButton("Si",clicksi);
		  
		 alertDialog.setButton2("No",clickno);
			  
			// Mostramos el Dialog
		  alertDialog.show();
	}
	
	 public static void MuestraErrorHilos(Context c)
	    {
	    	MuestraDialogoSimple(c, c.getString(R.string.err_semaforo),c.getString(R.string.error),c.getString(R.string.acepto_term));
	    }
	 
	 public static void MuestraError(Context c,String error)
	    {
	    	MuestraDialogoSimple(c,error,c.getString(R.string.error),c.getString(R.string.acepto_term));
	    }
	 
	 /**
	  * Returns true for any key other than back, so the caller can let it proceed. For back it
	  * shows the save-changes question and returns false. With a null clicksi, "Si" finishes the
	  * activity, while "No" gets no listener and just closes the dialog.
	  */
	 public static boolean CapturarTeclaAtras(int keyCode, KeyEvent event,final Activity a,DialogInterface.OnClickListener clicksi)
	 {
		 boolean salir=true;
			 if (keyCode == KeyEvent.KEYCODE_BACK) 
				{
					if(clicksi==null)
					{
						clicksi = new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                   a.finish();
			                }
			            };
					}
					
					uiUtils.MuestraDialogoSiNo(a, a.getString(R.string.preguntaguardarcambios),clicksi, null);
							
					salir=false;
				}

		return salir;
	 }
	 
	 /**
	  * Builds the contact list and opens the contacts screen. A null Parte still opens the screen,
	  * with an empty list.
	  */
	 public static void cargaListaContactos(Parte p,Context ctxt) throws InterruptedException
		{
			ArrayList<Contacto> l_contactos=new ArrayList<Contacto>();
			
				if(p!=null)
				{
					ArrayList<Telefono> l_telefonos= p.getTelefonos();
					if(l_telefonos!=null)
					{
						for (Telefono item : l_telefonos) 
						{
							// Only phones whose tipo is 0 become contacts, and each is labelled
							// with the Parte's name.
							if(item.getTipo()==0) //Solo añadimos como contactos los telefonos
								l_contactos.add(new Contacto(p.getNombre(), item.getNumero()));
						}
					}
					
					
					ArrayList<Perjudicado> l_perjudicados= p.getPerjudicados();
					if(l_perjudicados!=null)
					{
						int contador=0;
						for (Perjudicado item : l_perjudicados) 
						{
							contador++;
							String nom=item.getNombre();
							if(Cadenas.EsNullOVacia(nom))
								nom="Perjudicado "+String.valueOf(contador);
							if(!Cadenas.EsNullOVacia(item.getTelefono1()))
								l_contactos.add(new Contacto(nom,item.getTelefono1()));
							if(!Cadenas.EsNullOVacia(item.getTelefono2()))
								l_contactos.add(new Contacto(nom,item.getTelefono2()));
							if(!Cadenas.EsNullOVacia(item.getTelefono3()))
								l_contactos.add(new Contacto(nom,item.getTelefono3()));
						}
					}
				}
				
				
				// The list is stored in the shared collection before the activity is started.
				ColeccionDeParametros.set(new Parametro(uiContactos.PARAM_ARRAY_CONTACTO,l_contactos));
				Intent i = new Intent(ctxt, ak.pgasiniestros.UI.uiContactos.class);
				ctxt.startActivity(i);
		}
}

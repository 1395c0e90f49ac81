/*
 * Activity for viewing and editing the metadata of one photo of the current Parte. onCreate binds
 * the views and buttons. onResume reads the "numdibstr" extra as an index into the Parte's photos
 * and loads that Imagen into imgaux. It then shows the bitmap, fills the fields, rebuilds the
 * document-type spinner and locks the controls when the Parte is read-only. Aceptar copies the
 * fields back into imgaux and saves through Modificar, Salir asks before closing, and the draw
 * button opens uiDibujo with the same index.
 */
package ak.pgasiniestros.UI;

import ak.pgasiniestros.R;
import ak.pgasiniestros.core.Imagen;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.Sistema;
import ak.pgasiniestros.core.TipoDocumento;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class uiVerFotografia extends Activity {
	
	/**
	 * Index of the shown photo in the Parte's photo list, set in onResume and forwarded to
	 * uiDibujo; it keeps the field default 0 if no index arrived.
	 */
	private int numdibujo;
	
	private ImageView imagen=null;
	private Spinner cbtcliente=null;
	private Spinner cbperjudicado=null;
	private Spinner cbtipodoc=null;
	private EditText comentarios=null;
	private ImageButton aceptar=null;
	private ImageButton salir=null;
	private ImageButton creardibujo=null;
	private CheckBox es_documento=null;
	/**
	 * Photo being edited; null when no usable index arrived, in which case GuardarImagen does
	 * nothing.
	 */
	private Imagen imgaux=null;
	/**
	 * Created once and reused, so later onResume calls only clear and refill it.
	 */
	private ArrayAdapter<TipoDocumento> adapter_tipodoc=null;
	
	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		Sistema.cambiarATemaEnUso(this);
		setContentView(R.layout.verfotografia);
		this.imagen=(ImageView)findViewById(R.id.iv1);
		this.cbtcliente=((Spinner)findViewById(R.id.s1));
		this.cbperjudicado=((Spinner)findViewById(R.id.s2));
		this.cbtipodoc=((Spinner)findViewById(R.id.s3));
		this.comentarios=(EditText)findViewById(R.id.et1);
		this.aceptar=(ImageButton)findViewById(R.id.ib1);
		this.salir=(ImageButton)findViewById(R.id.ib2);
		this.creardibujo=(ImageButton)findViewById(R.id.ib3);
		this.es_documento=(CheckBox)findViewById(R.id.cb1);
		
		this.salir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Salir();				
			}
		});
		this.aceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uiVerFotografia.this.GuardarImagen();
				
			}
		});
		
		this.creardibujo.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) 
			{
				Intent i=new Intent(uiVerFotografia.this, ak.pgasiniestros.UI.uiDibujo.class);
				if(i!=null)
				{
					// The index travels as a string together with tipoimgstr "1", the same
					// string-extra style this activity reads back in onResume.
					i.putExtra("numdibstr", String.valueOf(numdibujo));
					i.putExtra("tipoimgstr", String.valueOf(1));
					
				}	  
				startActivity(i);
			}
		});
	}
	
	private void Salir()
	{
		// "Si" closes without saving; "No" has an empty listener, so the dialog just closes and
		// editing continues.
		DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               uiVerFotografia.this.finish();
            }
        };
        
        DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              
            }
        };
        
		uiUtils.MuestraDialogoSiNo(this, getText(R.string.preguntaguardarcambios).toString(),clicksi,clickno);
	}
	
	/**
	 * On success the activity finishes. On failure the exception message appears as a toast and
	 * the screen stays open with the edited values, so the user can retry.
	 */
	private void GuardarImagen()
	{
		if(imgaux!=null)
		{
			TipoDocumento td=(TipoDocumento)cbtipodoc.getSelectedItem();
			
			// The spinner can be empty, giving null; the image then keeps its previous document
			// type.
			if(td!=null)
				imgaux.setTipoDocumento(td.getTipo());

			
			imgaux.setEsDocumento(es_documento.isChecked());
			imgaux.setComentarios(comentarios.getText().toString());
				
			// Only position 0 maps to client type 0, and every other position is saved as 1. This
			// mirrors onResume, which selects the position equal to the stored tipoCliente.
			if(cbtcliente.getSelectedItemPosition()==0)
				imgaux.setTipoCliente(0);
			else
				imgaux.setTipoCliente(1);
				
			try
			{
				imgaux.Modificar();
				finish();
			}
			catch(Exception e)
			{
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
/**
 * Refills the document-type spinner from Imagen.getArrayTipoDocumento(p) and selects the entry
 * whose tipo matches the image's. Without an image, tipo_doc stays -1, so an entry is selected
 * only if its tipo is -1. If several entries match, the last one wins.
 */
private void cargarSpinnerTipoDoc(Parte p,Imagen img)
{
	int tipo_doc=-1;
	if(img!=null)
		tipo_doc=img.getTipoDocumento();
	
	if(adapter_tipodoc==null)
	{
		adapter_tipodoc=new ArrayAdapter<TipoDocumento>(this, Sistema.getLayoutSpinner(), new ArrayList<TipoDocumento>());
		cbtipodoc.setAdapter(adapter_tipodoc);
	}
	
	adapter_tipodoc.clear();
	ArrayList<TipoDocumento> lista=Imagen.getArrayTipoDocumento(p);
	
	if(lista!=null)
	{
			int contador=0;
			
			for (TipoDocumento item : lista)
			{
				adapter_tipodoc.add(item);
				if(item.getTipo()==tipo_doc)
					cbtipodoc.setSelection(contador);
			
				// contador mirrors the adapter position of the item just added, which is what
				// setSelection expects.
				contador++;
			}
	}
	
}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		String numdibstr=null;
		try{
			 // getExtras() is null when the intent carries no extras; the resulting exception is
			 // swallowed and numdibstr stays null, which is treated like an empty index.
			 numdibstr=getIntent().getExtras().getString("numdibstr");
		}
		catch(Exception e){}
		
		if(numdibstr!=null)
		{
			if(!numdibstr.equals(""))
			{
				this.numdibujo = Integer.valueOf(numdibstr);
				try {
					// If reading the photo list is interrupted, the activity finishes and reports
					// a thread error instead of showing an empty form.
					imgaux=(Imagen)Sistema.getParteActual().getFotografias().get(numdibujo);
				} catch (InterruptedException e) {
					finish();
					uiUtils.MuestraErrorHilos(this);
					return;
				}
				// The image name is used as a file path; the decoded bitmap becomes the view's
				// background.
				imagen.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(imgaux.getNombre())));
				comentarios.setText(imgaux.getComentarios());
				cbtcliente.setSelection(imgaux.getTipoCliente());
				es_documento.setChecked(imgaux.getEsDocumento());
			}
			else
				imgaux=null;
		}
		else
			imgaux=null;
		
		// Runs even without an image, so the spinner always lists the current Parte's document
		// types.
		cargarSpinnerTipoDoc(Sistema.getParteActual(), imgaux);
		
		// In a read-only Parte every editing control is disabled, while the exit button stays
		// active.
		if(Sistema.getParteActual().ParteEnReadOnly())
		{
			cbtcliente.setEnabled(false);
			comentarios.setEnabled(false);
			cbperjudicado.setEnabled(false);
			aceptar.setEnabled(false);
			creardibujo.setEnabled(false);
			es_documento.setEnabled(false);
			cbtipodoc.setEnabled(false);
		}
	}
}

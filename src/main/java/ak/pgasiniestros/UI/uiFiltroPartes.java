/*
 * Edits the shared parte filter returned by Parte.getFiltro(). onResume fills the gremio and
 * provider spinners from listings that start with a blank entry. It then copies each field already
 * in the filter back into the form: field numbers 0, 1, 5, 6 and 8 go to text boxes, 9 to gremio,
 * 10 to provider and 11 to cbnuevo. Accept empties the filter and adds a field only for each
 * non-blank input before closing. The clear button resets the form alone.
 */
package ak.pgasiniestros.UI;

import ak.general.Cadenas;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.CampoFiltro;
import ak.pgasiniestros.core.Filtro;
import ak.pgasiniestros.core.Gremio;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sistema;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;

public class uiFiltroPartes extends Activity {
	
	private EditText nombre=null;
	private EditText direccion=null;
	private EditText poblacion=null;
	private EditText provincia=null;
	private EditText cp=null;
	private ImageButton aceptar=null;
	private ImageButton atras=null;
	private Spinner cbgremios=null;
	private Spinner cbproveedor=null;
	private ImageButton borrar=null;
	private Spinner cbnuevo=null;
	private ArrayAdapter gremioArrayAdapter=null;
	private ArrayAdapter servicioArrayAdapter=null;
		
	
	/**
	 * The back button closes the screen without touching the filter.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sistema.cambiarATemaEnUso(this);
        setContentView(R.layout.filtro_partes);
        
        nombre = (EditText)findViewById(R.id.et1);
		direccion = (EditText)findViewById(R.id.et2);
		provincia = (EditText)findViewById(R.id.et3);
		poblacion = (EditText)findViewById(R.id.et4);
		cp = (EditText)findViewById(R.id.et5);
		aceptar = (ImageButton)findViewById(R.id.ib1);
		atras = (ImageButton)findViewById(R.id.ib2);
		cbgremios = (Spinner)findViewById(R.id.s1);
		cbproveedor = (Spinner)findViewById(R.id.s2);
		borrar = (ImageButton)findViewById(R.id.ib3);
		cbnuevo = (Spinner)findViewById(R.id.s3);
        
		borrar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Reiniciar();				
			}
		});
		
		atras.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});		
		
		aceptar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Guardar();				
			}
		});
		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both listings are reloaded on every resume, and the previous selection is then restored
		// from the filter.
		ArrayList<Gremio> lgremios=null;		
		try {
			lgremios=Gremio.ListadoPrimeraEspacioEnBlanco(null);
		} catch (InterruptedException e) {
			finish();
			uiUtils.MuestraErrorHilos(this);					
		}
		gremioArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, lgremios);
		cbgremios.setAdapter(gremioArrayAdapter);
        ArrayList<ServicioWeb> lservicios=null;        
        try {
			lservicios=ServicioWeb.ListadoPrimeraEnBlanco();
		} catch (Exception e) {
			finish();
			uiUtils.MuestraErrorHilos(this);	
		}
        servicioArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, lservicios);
        cbproveedor.setAdapter(servicioArrayAdapter);
        // The filter is read fresh on each resume, so the form shows the state last written by
        // Guardar.
        Filtro f=Parte.getFiltro(); 
        CampoFiltro c=f.getCampo(0);
        if(c!=null) nombre.setText(c.getValorSTR());
		else nombre.setText("");
        c=f.getCampo(1);
        if(c!=null) direccion.setText(c.getValorSTR());
		else direccion.setText("");
        c=f.getCampo(5);
        if(c!=null) poblacion.setText(c.getValorSTR());
		else poblacion.setText("");
        c=f.getCampo(6);
        if(c!=null) provincia.setText(c.getValorSTR());
		else provincia.setText("");
        c=f.getCampo(8);
        if(c!=null) cp.setText(c.getValorSTR());
		else cp.setText("");				
        c=f.getCampo(9);
        // The gremio is found by equals against the adapter entries. If the field exists but
        // nothing matches, the spinner keeps its current position.
        if(c!=null){
        	Gremio g=c.GetValorGREMIO();
        	if(g!=null){
	        	for (int i = 0; i < gremioArrayAdapter.getCount(); i++) {
					Gremio aux=(Gremio)gremioArrayAdapter.getItem(i);
					if(g.equals(aux))
					{
						cbgremios.setSelection(i);
						break;
					}
				}
	        }
        }
        else cbgremios.setSelection(0);		
        c=f.getCampo(10);
        // Providers are compared with EsMismoProveedor rather than equals.
        if(c!=null){
        	ServicioWeb s=c.GetValorSERVICIOWEB();
        	if(s!=null){
	        	for (int i = 0; i < servicioArrayAdapter.getCount(); i++) {
					ServicioWeb aux=(ServicioWeb)servicioArrayAdapter.getItem(i);
					if(s.EsMismoProveedor(aux))
					{
						cbproveedor.setSelection(i);
						break;
					}
				}
	        }
        }
        else cbproveedor.setSelection(0);
                
        // cbnuevo positions map as 0 for no filter, 1 for true and 2 for false, the same mapping
        // Guardar uses in reverse.
        c=f.getCampo(11);
        if(c!=null){
        	if(c.getValorBOOLEAN())cbnuevo.setSelection(1);
        	else cbnuevo.setSelection(2);
        }
        else cbnuevo.setSelection(0);        
        
	}
	
	/**
	 * Only blanks the form; the stored filter is unchanged until accept calls Guardar.
	 */
	private void Reiniciar()
	{
		nombre.setText("");
		direccion.setText("");
		poblacion.setText("");
		provincia.setText("");
		cp.setText("");
		cbgremios.setSelection(0);
		cbproveedor.setSelection(0);
		cbnuevo.setSelection(0);
	}
	
	/**
	 * Limpiar runs first so that any input the user cleared also drops out of the filter. Text
	 * inputs become type-1 fields and cbnuevo becomes a type-3 boolean field.
	 */
	private void Guardar(){
		Filtro f=Parte.getFiltro();
		f.Limpiar();
		if(!Cadenas.EsNullOVacia(nombre.getText().toString())) f.Anyade(new CampoFiltro(0,1,nombre.getText().toString(),true));
		if(!Cadenas.EsNullOVacia(direccion.getText().toString())) f.Anyade(new CampoFiltro(1,1,direccion.getText().toString(),true));
		if(!Cadenas.EsNullOVacia(poblacion.getText().toString())) f.Anyade(new CampoFiltro(5,1,poblacion.getText().toString(),true));
		if(!Cadenas.EsNullOVacia(provincia.getText().toString())) f.Anyade(new CampoFiltro(6,1,provincia.getText().toString(),true));
		if(!Cadenas.EsNullOVacia(cp.getText().toString()))f.Anyade(new CampoFiltro(8,1,cp.getText().toString(),true));
		if(cbnuevo.getSelectedItemPosition()>0){
			if(cbnuevo.getSelectedItemPosition()==1) f.Anyade(new CampoFiltro(11,3,true));
			else f.Anyade(new CampoFiltro(11,3,false));
		}
		Gremio g=(Gremio)cbgremios.getSelectedItem();
		// For an ArrayAdapter the item id equals the position, so id 0 is the leading blank entry
		// and is not added as a filter.
		if(g!=null && cbgremios.getSelectedItemId()!=0) f.Anyade(new CampoFiltro(9, g));
		ServicioWeb s=(ServicioWeb)cbproveedor.getSelectedItem();
		if(s!=null && cbproveedor.getSelectedItemId()!=0) f.Anyade(new CampoFiltro(10, s));
		finish();
	}

}

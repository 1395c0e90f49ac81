/*
 * Provides a drawing and signature screen built on a PanelDibujo, used either to create a new
 * image or to edit an existing one. onResume reads its inputs from the shared Sistema parameter
 * list, which it then clears, and from Intent extras. It then loads any image being edited and
 * switches the layout between signature fields and the colour bar. The accept button writes the
 * panel to a BMP file. It then inserts a new Imagen into the current parte, hands it back through
 * the parameter list, or asks the edited Imagen to take the new file. Pen colour and width go to
 * the panel, and the width is also stored in Sistema unless a web-service parameter locks it for
 * signature types.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.general.Cadenas;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.ArrayDeParametros;
import ak.pgasiniestros.core.Imagen;
import ak.pgasiniestros.core.Parametro;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sistema;
import ak.pgasiniestros.utils.paneldibujo.PanelDibujo;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class uiDibujo extends Activity {

	/**
	 * With ORIGEN_PARTE the image is read from and saved into the current parte; any other origin
	 * value takes the branch that passes the Imagen through the shared parameter list.
	 */
	public static final int ORIGEN_PARTE = 0;
	public static final int ORIGEN_PARTEGUIADO = 1;	
	
	/**
	 * Reset to -1 on each resume and defaulted to ORIGEN_PARTE when no parameter supplies it.
	 */
	private int origen;	
	/**
	 * Values 0 and 1 get the drawing layout, with 1 also setting the photo title; any other value
	 * gets the signature layout, and 2 and 4 get the signature-only width and DNI handling.
	 */
	private int tipoimg; 		// Tipo de la imagen (fotografía, firma...) que se desea dibujar
	private ImageButton negro = null;
	private ImageButton gris = null;
	private ImageButton amarillo = null;
	private ImageButton rosa = null;
	private ImageButton azul = null;
	private ImageButton verde = null;
	private ImageButton rojo = null;
	private PanelDibujo panel = null;
	private ImageButton salir = null;
	private ImageButton aceptar = null;
	private ImageButton borrar = null;
	private TextView tvdni = null;
	private EditText dni = null;
	private EditText nombre = null;
	private EditText apellidos = null;
	private Spinner tipo_origen = null;	
	/**
	 * Stays at -1 for a new drawing; 0 or more is an index into the parte's dibujos or fotografias
	 * list.
	 */
	private int numdibujo = 0;			// Índice del dibujo (en caso que se desee editar alguno ya existente)
	/**
	 * A null value makes the accept button create a new image with GuardarImagen; otherwise it
	 * calls ModificarImagen on this object.
	 */
	private Imagen imgaux = null;
	private TextView titulo = null;
	private LinearLayout botonera = null;
	private LinearLayout area = null;	
	private LinearLayout lldni = null;
	private LinearLayout llnombre = null;
	private LinearLayout llapellidos = null;
	private LinearLayout lltipo_origen = null;	
	private LinearLayout llbotonera_colores = null;	
	private Spinner tam_lapiz = null;
	
	
    /**
     * Only looks up views and wires listeners; everything that depends on the launch parameters
     * happens in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sistema.cambiarATemaEnUso(this);
        setContentView(R.layout.dibujo);

        // Obtenemos referencias a los componentes de la vista
        negro = (ImageButton)findViewById(R.id.b1);
        azul = (ImageButton)findViewById(R.id.b2);
        verde = (ImageButton)findViewById(R.id.b3);
        rojo = (ImageButton)findViewById(R.id.b4);
        gris = (ImageButton)findViewById(R.id.b5);
        amarillo = (ImageButton)findViewById(R.id.b6);
        rosa = (ImageButton)findViewById(R.id.b7);
        dni = (EditText)findViewById(R.id.et1);
        tvdni = (TextView)findViewById(R.id.tv2);
        botonera = (LinearLayout)findViewById(R.id.ll1);
        area = (LinearLayout)findViewById(R.id.ll2);
        titulo = (TextView)findViewById(R.id.tv1);
        tam_lapiz = (Spinner)findViewById(R.id.s1);
        salir = (ImageButton)findViewById(R.id.ib2);
        aceptar = (ImageButton)findViewById(R.id.ib1);
        borrar = (ImageButton)findViewById(R.id.ib3);
        nombre = (EditText)findViewById(R.id.et2);
        apellidos = (EditText)findViewById(R.id.et3);
        tipo_origen = (Spinner)findViewById(R.id.s2);
        lldni = (LinearLayout)findViewById(R.id.ll4);
        llnombre = (LinearLayout)findViewById(R.id.ll6);
        llapellidos = (LinearLayout)findViewById(R.id.ll7);
        lltipo_origen = (LinearLayout)findViewById(R.id.ll5);
        llbotonera_colores = (LinearLayout)findViewById(R.id.ll3);
        panel = (PanelDibujo)findViewById(R.id.pd1);
        
        salir.setOnClickListener(new View.OnClickListener() {        	
    		public void onClick(View v) {
    			Salir();
    		}
    		});
        
        aceptar.setOnClickListener(new View.OnClickListener() {        	
    		public void onClick(View v) {
    			// Refuses to save while the panel reports no stroke, so an empty drawing is never
    			// written to disk.
    			if (!panel.getRealizadoTrazado()) {
    				Toast.makeText(uiDibujo.this, uiDibujo.this.getText(R.string.form_dibujo_vacio), Toast.LENGTH_LONG).show();
    			} else {
	    			if (imgaux == null) {  // No estamos modificando un dibujo ya existente
	    				GuardarImagen();
	    			} else {
	    				ModificarImagen();
	    			}
    			}
    		}       	
    		});
        
        negro.setOnClickListener(new View.OnClickListener() {       	
    		public void onClick(View v) {
    			SeleccionarColor(R.color.Negro);
    		}       	
    		});
        azul.setOnClickListener(new View.OnClickListener() {       	
    		public void onClick(View v) {
    			SeleccionarColor(R.color.Azul);
    		}       	
    		});
        verde.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			SeleccionarColor(R.color.Verde);
    		}       	
    		});
        rojo.setOnClickListener(new View.OnClickListener() {    	
    		public void onClick(View v) {
    			SeleccionarColor(R.color.Rojo);
    		}       	
    		});
        amarillo.setOnClickListener(new View.OnClickListener() {       	
    		public void onClick(View v) {
    			SeleccionarColor(R.color.Amarillo);
    		}       	
    		});
        gris.setOnClickListener(new View.OnClickListener() {	
    		public void onClick(View v) {
    			SeleccionarColor(R.color.Gris);
    		}       	
    		});
        rosa.setOnClickListener(new View.OnClickListener() {        	
    		public void onClick(View v) {
    			SeleccionarColor(R.color.Rosa);
    		}       	
    		});        
        borrar.setOnClickListener(new View.OnClickListener() {	
    		public void onClick(View v) {
    			panel.vaciarPanel();
    		}       	
    		});
        tam_lapiz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {    	
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions are zero-based while widths start at 1: position 0 gives width
				// 1, and position 8 gives width 9, the same pair configurarOpcionesDibujo uses for
				// the locked maximum.
				SeleccionarGrosor(position+1);
			}    	
        	public void onNothingSelected(AdapterView<?> parent) {
				// Nada
			}        	
			});        	
    }

    /**
     * Yes closes with RESULT_CANCELED and without saving; no leaves the screen as it is.
     */
    private void Salir() {
    	
    	DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_CANCELED);
		        finish();
			}
		};
		
		DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// No hacemos nada. Continua mostrándose la actividad.
			}
		};
		
		uiUtils.MuestraDialogoSiNo(this, getText(R.string.preguntaguardarcambios).toString(), clicksi, clickno);
    	
    }
    
    
    /**
     * Elige el grosor con el que se pintarán las líneas (1, 2, 3...)
     * @param grosor Grosor de la línea.
     */
    private void SeleccionarGrosor(int grosor) {    
    	// The flag decides only whether the width is persisted in Sistema; the panel receives the
    	// new width in every case. For types 2 and 4 with parameter 47 active, the global width is
    	// left unchanged. If the parameter lookup throws, the width is stored as for any other
    	// image.
    	Boolean guardar;
    	
    	// Si es una firma y está activo el parámetro 47 no modificamos el valor del grosor
    	if ((tipoimg != 2) && (tipoimg != 4)) {
    		guardar = true;
    	} else {
    		try {    			
				if (ServicioWeb.get(Sistema.getParteActual()).ParametroActivo(47)) {
					guardar = false;
				} else {
					guardar = true;
				}
			} catch (Exception e) {
				guardar = true;
			}    
    	}
    	
    	if (guardar) {
	    	try {				
				Sistema.setGrosorLapiz(grosor);
			} catch (Exception e) {
				// A failure to store the width only shows a toast, and the panel is still updated
				// below.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
    	}
    	
    	panel.setGrosor(grosor);
    }   
	
    /**
     * Selecciona el color que se usará para realizar los trazados.
     * @param color Constante del color que se utilizará.
     */
    private void SeleccionarColor(int color) {
    	// The argument is a colour resource id, resolved here to the colour value the panel
    	// expects.
    	panel.setColor(getApplicationContext().getResources().getColor(color));    	
    }
	
    /**
     * Builds the target path, stamps the DNI when needed, writes the bitmap, validates the
     * signature data, and then delivers the Imagen according to origen. Parte origin reuses the
     * fixed aux.bmp, which is overwritten on each save; other origins use a random 10-character
     * name.
     */
    private void GuardarImagen() {
    	String ruta_img = "";
    	try {			
			if (origen == ORIGEN_PARTE) {
		        ruta_img = Sistema.getRutaImagenes() + "aux.bmp";
			} else {
				// Nombre aleatorio, distinto para cada imagen
				ruta_img = Sistema.getRutaImagenes() + Cadenas.getCadenaAlfanumAleatoria(10) + ".bmp";
			}    				
		} catch (InterruptedException e) {
			// On interruption ruta_img stays empty, so the check below skips the whole save and
			// the screen stays open.
			uiUtils.MuestraErrorHilos(this); 
		}
	    if (!Cadenas.EsNullOVacia(ruta_img)) {
	    	Boolean no_insertar_dni_en_firma;
	    	try {
	    		// With parameter 45 active the DNI is not written onto the signature; if the
	    		// lookup fails, the DNI is written.
	    		no_insertar_dni_en_firma = ServicioWeb.get(Sistema.getParteActual()).ParametroActivo(45);
	    	} catch (Exception e) {
	    		no_insertar_dni_en_firma = false;
	    	}
	        final String rutaaux = ruta_img;
	        if (((tipoimg == 2) || (tipoimg == 4))
	        		&& !no_insertar_dni_en_firma) {
		        // The text is drawn on the panel before saveViewBMP, so it becomes part of the
		        // saved bitmap.
		        panel.escribirTexto(dni.getText().toString()); // Escribimos el DNI en la firma
	        }
	        // The file is written before comprobarDatosCompletos runs. If validation then fails,
	        // the bitmap exists on disk but the activity stays open and shows the message.
	        panel.saveViewBMP(rutaaux);
	        final Imagen i = new Imagen(tipoimg, rutaaux);
	        try {
				// Si el parámetro de firma validada está activo, comprobamos que hayan datos rellenos
	        	comprobarDatosCompletos();
	        	// The name and surname are joined with one space, for example "A" and "B" give "A
	        	// B". An empty surname leaves just the name.
	        	String nombre_completo = nombre.getText().toString();
        		if (!Cadenas.EsNullOVacia(apellidos.getText().toString())) nombre_completo += " " + apellidos.getText().toString();        	
        		i.setDNI(dni.getText().toString());
        		i.setNombreFirmante(nombre_completo);
        		// The origin is stored as the spinner's position index, not as its text.
        		i.setOrigenFirma(tipo_origen.getSelectedItemPosition());      
        		if (origen == ORIGEN_PARTE) {        		
		        	if (i.Insertar(Sistema.getParteActual())) {
		        		setResult(RESULT_OK);
		        	} else {
		        		// The caller receives -10 when Insertar returns false, as distinct from
		        		// RESULT_OK and RESULT_CANCELED.
		        		setResult(-10);
		        	}
        		} else {
        			// Añadimos la imagen a la lista de parámetros, para que la recoja la vista anterior
        			Sistema.getParametrosActuales().clear();
        			Sistema.getParametrosActuales().add(new Parametro("imagen",i));
        			setResult(RESULT_OK);        			
        		}        			        					    		
				finish();
	        } catch (Exception e) {
	        	// Any failure, including the validation message, is shown as a toast without
	        	// finishing, so the user can correct the fields and accept again.
	        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	        }    		
	    } 			
	}
    
    /**
     * Checks only for tipoimg 2 with parameter 44 active: an empty name, surname or DNI throws an
     * Exception carrying a message for the user. Errors from ServicioWeb.get or ParametroActivo
     * propagate to GuardarImagen as well.
     */
    private void comprobarDatosCompletos() throws Exception {
    	String errorstr = "";
    	boolean error = false;

    	ServicioWeb s = ServicioWeb.get(Sistema.getParteActual());
    	if (tipoimg == 2)
    		if (s.ParametroActivo(44)) {
	    		if (Cadenas.EsNullOVacia(nombre.getText().toString())
	    				|| Cadenas.EsNullOVacia(apellidos.getText().toString())
	    				|| Cadenas.EsNullOVacia(dni.getText().toString())) {	    			
	    			error = true;
	    		} else {
	    			error = false;
	    		}
	    		if (error) errorstr = "Debe rellenar todos los campos para validar la firma";
    		}
    	if (error) throw new Exception(errorstr);    	
    }
    
    /**
     * Guarda la imagen en pantalla modificando la imagen existente.
     */
    private void ModificarImagen() {
    	// Called only when imgaux is not null. It always writes to aux.bmp and leaves Modificar to
    	// update the existing image from that file, returning RESULT_OK or -10 like GuardarImagen.
    	String ruta_img = "";
    	try {			
    		ruta_img = Sistema.getRutaImagenes() + "aux.bmp";					
		} catch (InterruptedException e) {
			uiUtils.MuestraErrorHilos(this); 
		}
	    if (!Cadenas.EsNullOVacia(ruta_img)) {
	        final String rutaaux = ruta_img;
	        panel.saveViewBMP(rutaaux);
	        try {					
	        	if (imgaux.Modificar(rutaaux)) {
	        		setResult(RESULT_OK);
	        	} else {
	        		setResult(-10);
	        	}        			        					    		
				finish();
	        } catch (Exception e) {
	        	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	        }    		
	    } 			
	}
    
    /**
     * The three values are reset to -1 on every resume so that nothing carries over from an
     * earlier launch. The parameter list is consumed once and then cleared, so a later resume
     * without new parameters falls back to the Intent extras.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	 
    	Imagen i = null;
    	origen = -1;
    	tipoimg = -1;	 
    	numdibujo = -1;
    	
    	ArrayDeParametros param = Sistema.getParametrosActuales();
    	    	
    	if (param.size() > 0) {    		
    		// Parameters are matched by name: the first three carry numeric strings, and "imagen"
    		// carries the Imagen object used for non-parte origins.
    		for (Parametro item : param) {
	       		if (item.getNombre() == "origen_dibujo") {	       		
	       			origen = Integer.valueOf(item.getParametro());	       		
	       			continue;
	       		}
	       		if (item.getNombre() == "tipo_imagen") {
	       			tipoimg = Integer.valueOf(item.getParametro());	       		
	       			continue;
	       		}
	       		if (item.getNombre() == "numero") {
	       			numdibujo = Integer.valueOf(item.getParametro());	
	       			continue;
	       		}
	       		if (item.getNombre() == "imagen") {
	       			i = (Imagen)item.getObjeto();
	       		}    					             
    		}  		
    	} 	
    	// Clearing here also matters because GuardarImagen reuses this same list to return its
    	// result.
    	Sistema.getParametrosActuales().clear(); // Vaciamos la lista
   	
    	if (origen == -1) {
    		origen = ORIGEN_PARTE; // Por defecto este es el origen de los datos
    	}
    	
        // Si no vienen los parámetros de imagen, revisamos si vienen en el Intent
    	if (tipoimg == -1) {
    		String tipoimgstr;
    		try {
    			tipoimgstr = getIntent().getExtras().getString("tipoimgstr");
    			tipoimg = Integer.valueOf(tipoimgstr);	    			
    		} catch(Exception e) {
    			tipoimgstr = null;
    		}
    		if (tipoimgstr == null) {
    			finish();
    			Toast.makeText(this, "No se ha especificado el tipo de imagen " +
        		"que se desea editar", Toast.LENGTH_LONG).show();
        		return;
    		}
    	}
    	if (numdibujo == -1) {
    		// A missing extra or an empty "numdibstr" leaves numdibujo at -1, which means a new
    		// drawing.
    		try {
    			String numdibstr = getIntent().getExtras().getString("numdibstr");	    			
    			if (!numdibstr.equals(""))
    				numdibujo = Integer.valueOf(numdibstr);
    			else
    				numdibujo = -1;
    		} catch(Exception e) {
    			numdibujo = -1;
    		}
    	}    
	    
    	if (numdibujo == -1) imgaux = null; // Nuevo dibujo
    	   	
    	// For parte origin, type 0 indexes the dibujos list and every other type indexes
    	// fotografias. Other origins use the Imagen taken from the parameters, which stays null if
    	// none was passed.
    	if (numdibujo >= 0) { // Estamos modificando un dibujo ya existente
    		try {	    			
    			if (origen == ORIGEN_PARTE) {
		    		if (tipoimg == 0) {
		    			imgaux = (Imagen)Sistema.getParteActual().getDibujos().get(numdibujo);	
		    		} else {
		    			imgaux = (Imagen)Sistema.getParteActual().getFotografias().get(numdibujo);
		    		}	    			
    			} else {
    				// El parámetro se ha pasado como un objeto Imagen
    				imgaux = i;
    			}
	    	} catch (InterruptedException e) {		
	    		imgaux = null;
	    		finish();
	    		uiUtils.MuestraErrorHilos(this);
	    		return;
	    	}
    	}
    			
    	try {
			if (imgaux != null) {
				// If the existing image cannot be loaded, the screen shows the error and closes
				// rather than letting the user overwrite it with a blank drawing.
				panel.CargaImagen(imgaux);
			}				
		} catch (Exception e) { // Si no se ha podido cargar la imagen, cerramos la actividad
			uiUtils.MuestraError(this, e.getMessage());
			finish();
			return;
		}
    	
    	// In the signature layout the drawing area is stretched between the title and the DNI row.
    	// With parameter 4 active the exit button is disabled; if the lookup fails, the activity
    	// finishes with an error.
    	if ((tipoimg != 0) && (tipoimg != 1)) { // Firma
    		titulo.setText(R.string.form_dibujo_fir);
    		MostrarCamposFirma(true);
    		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    		p.addRule(RelativeLayout.ABOVE, lldni.getId());
    		p.addRule(RelativeLayout.BELOW, titulo.getId()); 
    		boolean salir_activo;
    		try {
    			salir_activo = ServicioWeb.get(Sistema.getParteActual()).ParametroActivo(4);
			} catch (InterruptedException e) {
				salir_activo = false;
        		finish();
        		uiUtils.MuestraErrorHilos(this);
			} catch (Exception e) {
				salir_activo = false;
        		finish();
        		uiUtils.MuestraError(this, e.getMessage());   
			}
    		if (salir_activo) salir.setEnabled(false); else salir.setEnabled(true);
    		area.setLayoutParams(p);
    	} else {
    		// Type 0 keeps the title from the layout. In both cases the drawing area spans from
    		// the title to the button bar.
    		if (tipoimg == 1)
    			titulo.setText(R.string.form_dibujo_tit_fot);
    		MostrarCamposFirma(false);
    		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    		p.addRule(RelativeLayout.ABOVE, botonera.getId());
    		p.addRule(RelativeLayout.BELOW, titulo.getId());    		    		
    		area.setLayoutParams(p);    		
    	}    	
    	
    	// This must run after tipoimg is final, because the width lock depends on the type.
    	configurarOpcionesDibujo();
    	
    	// A read-only parte disables accept, width and clear; exit and the colour buttons stay
    	// active.
    	if ((origen == ORIGEN_PARTE) && Sistema.getParteActual().ParteEnReadOnly()) {
    		aceptar.setEnabled(false);
    		tam_lapiz.setEnabled(false);
    		borrar.setEnabled(false);
    	}    	    	
    }
    
    /**
     * Sets black as the default colour. For types 2 and 4 with parameter 47 active, it forces
     * spinner position 8 and width 9 and disables the spinner. Otherwise a stored width w selects
     * position w-1, for example 3 selects position 2. If reading the stored width throws, width 1
     * is applied and the screen closes with a thread error.
     */
    private void configurarOpcionesDibujo() {
    	Boolean maximo_grosor;
    	try {
    		maximo_grosor = ServicioWeb.get(Sistema.getParteActual()).ParametroActivo(47);    		
		} catch (Exception e) {
			maximo_grosor = false;
		}    	    	
    	    	
    	SeleccionarColor(R.color.Negro);   // Por defecto el color es el negro
    	
    	try {    	
    		if (maximo_grosor && ((tipoimg == 2) || (tipoimg == 4))) {
    			tam_lapiz.setSelection(8); // Grosor máximo
    			panel.setGrosor(9);
    			tam_lapiz.setEnabled(false);
    		} else {
    			tam_lapiz.setSelection(Sistema.getGrosorLapiz()-1);
    			panel.setGrosor(Sistema.getGrosorLapiz());
    			tam_lapiz.setEnabled(true);
    		}    		
    	} catch (Exception e) {
    		tam_lapiz.setSelection(0); // Grosor 1 por defecto
			panel.setGrosor(1);	
			tam_lapiz.setEnabled(true);
			finish();
    		uiUtils.MuestraErrorHilos(this);				
    	}    	
    }
    
    /**
     * The signature rows and the colour bar always receive opposite visibility values, so the
     * signature rows and the colour bar are never shown in the same state.
     */
    private void MostrarCamposFirma(boolean valor) {    
    	if (valor) {
    		Componentes.cambiarVisibilidadDeUnView(lldni,1);
    		Componentes.cambiarVisibilidadDeUnView(llnombre,1);
    		Componentes.cambiarVisibilidadDeUnView(llapellidos,1);
    		Componentes.cambiarVisibilidadDeUnView(lltipo_origen,1);
    		Componentes.cambiarVisibilidadDeUnView(llbotonera_colores,0);
    	} else {
    		Componentes.cambiarVisibilidadDeUnView(lldni,0);
    		Componentes.cambiarVisibilidadDeUnView(llnombre,0);
    		Componentes.cambiarVisibilidadDeUnView(llapellidos,0);
    		Componentes.cambiarVisibilidadDeUnView(lltipo_origen,0);
    		Componentes.cambiarVisibilidadDeUnView(llbotonera_colores,1);
    	}
    	
    }
}

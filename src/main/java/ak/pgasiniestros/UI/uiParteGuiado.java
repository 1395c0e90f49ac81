/*
 * Runs the step-by-step resolution of a Parte as an Android activity. A NodoPartePosicion tree
 * holds the current step, and the step's type picks which of twelve RelativeLayouts is visible.
 * onResume calls cargarParte. On first entry, cargarParte takes the Parte from the shared Sistema
 * parameter list, builds the tree and loads the gremios; then mostrarPosicionActual clears the
 * widgets and writes the node's stored value back into them. Advancing, signing and accepting
 * first call cargaValorAlNodo, which copies widget values into the node. The camera, gallery,
 * drawing, signature and image-list screens are started for a result and exchange data through
 * Sistema.getParametrosActuales. The Parte, the tree and the current image sit in static fields,
 * so they outlast the activity instance until Salir or a successful accept clears them.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.general.Imagenes;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.ArrayDeParametros;
import ak.pgasiniestros.core.Baremo;
import ak.pgasiniestros.core.Gremio;
import ak.pgasiniestros.core.Imagen;
import ak.pgasiniestros.core.NodoPartePosicion;
import ak.pgasiniestros.core.NodoSelectivoOpcion;
import ak.pgasiniestros.core.Parametro;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.ResolucionParte;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sistema;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/***
* UI para la resolución guiada por pasos de un parte
***/
public class uiParteGuiado extends Activity 
{
	/**
	 * Request codes for startActivityForResult. onActivityResult branches on them, so each value
	 * must stay distinct from the others.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337;
	private static final int LISTA_DE_IMAGENES = 5000;
	private static final int PANEL_DE_DIBUJO = 5001;
	private static final int PANEL_DE_FIRMA = 5002;
	private static final int LLAMADA_A_GALERIA = 5003;
	
	/**
	 * Three states for valor_booleano. NOASIGNADO means no radio button has been chosen since the
	 * last reset; cargaValorAlNodo then reports the step as not loaded and writes nothing to the
	 * node.
	 */
	private static int BOOLEANO_NOASIGNADO = 0;
	private static int BOOLEANO_TRUE = 1;
	private static int BOOLEANO_FALSE = 2;
	
	/**
	 * Cached path of the auxiliary camera file. getRutaImgAux builds it on the first successful
	 * call and reuses it afterwards; because the field is static, every instance shares it.
	 */
	private static String nom_img = null;
	/**
	 * These are static so the Parte and its tree outlive the activity instance. cargarParte
	 * reloads them only while parte_en_resolucion is null, and both Salir and a saved accept reset
	 * them to null.
	 */
	private static Parte parte_en_resolucion = null;
	private static NodoPartePosicion arbol_en_resolucion = null;
	/**
	 * Image shown in iv_imagenactual on the photo step. Next and previous set it to null, so the
	 * photo step then falls back to the node's first image; the result handlers set it to the
	 * image they add or pick.
	 */
	private static Imagen imagen_actual = null;
	
	/**
	 * Signature returned under PANEL_DE_FIRMA, or restored from the node's stored parameters on
	 * the final step. cargaValorAlNodo adds it as the "imagen" parameter while the sign button is
	 * visible.
	 */
	private Imagen firma;
	/**
	 * Gate for the auto-advance listeners. It is false while the code itself sets widget values
	 * during loading or navigation, so those programmatic changes do not call hacerClicSiguiente.
	 */
	private boolean activar_eventos_onclick;
	/**
	 * Taken from web service parameter 8 in cargarParametros. When true, the gallery button stays
	 * hidden on camera photo steps.
	 */
	private boolean no_permitir_galeria;
	
	private ImageButton bt_aceptar = null;
	private ImageButton bt_cancelar = null;
	private ImageButton bt_siguiente = null;
	private ImageButton bt_anterior = null;
	private ImageButton bt_guardarfoto = null;
	private ImageButton bt_eliminarfoto = null;
	private ImageButton bt_anyadirbaremo = null;
	private ImageButton bt_eliminarbaremo = null;
	private ImageButton bt_anyadirselectivo = null;
	private ImageButton bt_eliminarselectivo = null;
	private ImageButton bt_guardarfotogal = null;
	private ImageButton bt_siguiente_foto_demo = null;
	private ImageButton bt_anterior_foto_demo = null;
	
	private ImageView iv_imagenactual = null;
	private ImageView iv_info_muestra = null;
	
	private Button bt_verimagenes = null;
	private Button bt_firmar = null;
	
	private TextView texto_booleano = null;
	private TextView texto_texto = null;
	private TextView texto_info = null;
	private TextView texto_siguientebloque = null;
	private TextView texto_tiporesolucion = null;
	private TextView texto_tipoinmueble = null;
	private TextView texto_insertafotos = null;
	private TextView texto_selectivo = null;
	private TextView texto_baremo = null;
	private TextView texto_hora = null;
	private TextView texto_titulo = null;

	private TextView texto_info_direccion = null;
	private TextView texto_info_cp = null;
	private TextView texto_info_provincia = null;
	private TextView texto_info_poblacion = null;
	private TextView texto_info_numsiniestro = null;
	private TextView texto_info_numpoliza = null;
	private TextView texto_info_numaviso = null;
	private TextView texto_info_compania = null;
	private TextView texto_info_descripcion = null;
	private TextView texto_info_titimg = null;
	private TextView texto_info_asegurado = null;
	private TextView texto_info_tramitador = null;
	private TextView texto_fin_titulo_tresolucion = null;
	private TextView texto_fin_titulo_tinmueble = null;
	private TextView texto_fin_titulo_resolucion = null;
	private TextView texto_selectivoacumulativo = null;
	
	private TimePicker tp_infohora = null;
	private DatePicker dp_infohora = null;
	
	private RelativeLayout layout_booleano = null;
	private RelativeLayout layout_texto = null;
	private RelativeLayout layout_info = null;
	private RelativeLayout layout_tipoinmueble = null;
	private RelativeLayout layout_tiporesolucion = null;
	private RelativeLayout layout_insertafotos = null;
	private RelativeLayout layout_selectivo = null;
	private RelativeLayout layout_baremo = null;
	private RelativeLayout layout_hora = null;
	private RelativeLayout layout_fin = null;
	private RelativeLayout layout_siguientebloque = null;
	private RelativeLayout layout_selectivoacumulativo = null;
	
	private RadioGroup radiogroup_booleano = null;
	private RadioButton radiobutton_booleano_si = null;
	private RadioButton radiobutton_booleano_no = null;
	
	private Spinner spinner_tipoinmueble = null;
	private Spinner spinner_tiporesolucion = null;
	private Spinner spinner_selectivo = null;
	private Spinner spinner_selectivoacumulativo = null;
	private Spinner spinner_baremo_gremio = null;
	private Spinner spinner_baremo_tipo = null;
	private Spinner spinner_baremo_listado = null;
	private Spinner spinner_baremo_cantidad = null;
	private Spinner spinner_baremo_unidad = null;
	private Spinner spinner_fin_tipoinmueble = null;
	private Spinner spinner_fin_tiporesolucion = null;
	
	private EditText edittext_texto = null;
	private EditText edittext_baremos = null;
	private EditText edittext_fin_resolucion = null;
	private EditText edittext_selectivoacumulativo = null;
	
	/**
	 * Every step layout, in the order onCreate registers them. mostrarLayout walks this list and
	 * leaves only one entry visible.
	 */
	private ArrayList<RelativeLayout> array_layouts = null;
	private ArrayAdapter<NodoSelectivoOpcion> adapter_selectivo = null;
	private ArrayAdapter<NodoSelectivoOpcion> adapter_selectivoacumulativo = null;
	private ArrayAdapter<Gremio> adapter_gremios = null;
	private ArrayAdapter adapter_baremos = null;
	
	private int valor_booleano;			// Para Radiobuttons

	private boolean reiniciar_layouts;	// Indica si hay que reiniciar los
										// layouts al cargar un parte nuevo
	
	private ArrayList<Imagen> _limgmuestra;
	
	/**
	 * Index into _limgmuestra of the sample photo shown on the info step. It is -1 when no list
	 * was loaded, and mostrarImgDeMuestra wraps it around at both ends.
	 */
	private int _pos_img_muestra;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // The theme is applied before setContentView so that the inflated layout uses it.
        Sistema.cambiarATemaEnUso(this);          
        
        this.setContentView(R.layout.parte_guiado);
        
        // Keeps the screen on for as long as this activity's window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        // Obtenemos los layouts
        this.array_layouts = new ArrayList<RelativeLayout>(15);
        
        // Obtenemos referencias a los botones
        this.iv_imagenactual = (ImageView) findViewById(R.id.iv1);
        this.bt_aceptar = (ImageButton) findViewById(R.id.ib1);
        this.bt_cancelar = (ImageButton) findViewById(R.id.ib2);
        this.bt_anterior = (ImageButton) findViewById(R.id.ib3);
        this.bt_siguiente = (ImageButton) findViewById(R.id.ib4);
        this.bt_guardarfoto = (ImageButton) findViewById(R.id.ib5);
        this.bt_eliminarfoto = (ImageButton) findViewById(R.id.ib6);
        this.bt_anyadirbaremo = (ImageButton) findViewById(R.id.ib7);
        this.bt_eliminarbaremo = (ImageButton) findViewById(R.id.ib8);
        this.bt_eliminarselectivo = (ImageButton) findViewById(R.id.ib9);
        this.bt_anyadirselectivo = (ImageButton) findViewById(R.id.ib10);
        this.bt_guardarfotogal = (ImageButton) findViewById(R.id.ib11);
        this.bt_anterior_foto_demo = (ImageButton) findViewById(R.id.ib12);
        this.bt_siguiente_foto_demo = (ImageButton) findViewById(R.id.ib13);
        this.bt_verimagenes = (Button) findViewById(R.id.b1);
        this.bt_firmar = (Button) findViewById(R.id.b2);	
        
        
        // Obtenemos referencias a las cajas de texto
        this.texto_titulo = (TextView) findViewById(R.id.tv1);
        this.texto_booleano = (TextView) findViewById(R.id.tv2);
        this.texto_texto = (TextView) findViewById(R.id.tv3);
        this.texto_info = (TextView) findViewById(R.id.tv4);
        this.texto_tipoinmueble = (TextView) findViewById(R.id.tv5);
        this.texto_tiporesolucion = (TextView) findViewById(R.id.tv6);
        this.texto_insertafotos = (TextView) findViewById(R.id.tv7);
        this.texto_selectivo = (TextView) findViewById(R.id.tv8);
        this.texto_baremo = (TextView) findViewById(R.id.tv31);
        this.texto_hora = (TextView) findViewById(R.id.tv32);
        this.texto_fin_titulo_tresolucion = (TextView) findViewById(R.id.tv34);
        this.texto_fin_titulo_tinmueble = (TextView) findViewById(R.id.tv35);
        this.texto_fin_titulo_resolucion = (TextView) findViewById(R.id.tv36);
        this.texto_siguientebloque = (TextView) findViewById(R.id.tv37);
        this.texto_selectivoacumulativo = (TextView) findViewById(R.id.tv38);
        
        this.tp_infohora = (TimePicker) findViewById(R.id.tp1);
        this.dp_infohora = (DatePicker) findViewById(R.id.dp1);
        // This only changes how the picker looks; getCurrentHour and setCurrentHour use 0-23 in
        // either mode.
        this.tp_infohora.setIs24HourView(true);
        
        this.texto_info_compania = (TextView) findViewById(R.id.tv25);
        this.texto_info_cp = (TextView) findViewById(R.id.tv17);
        this.texto_info_descripcion = (TextView) findViewById(R.id.tv27);
        this.texto_info_direccion = (TextView) findViewById(R.id.tv11);
        this.texto_info_numaviso = (TextView) findViewById(R.id.tv21);
        this.texto_info_numpoliza = (TextView) findViewById(R.id.tv23);
        this.texto_info_numsiniestro = (TextView) findViewById(R.id.tv19);
        this.texto_info_poblacion = (TextView) findViewById(R.id.tv13); 
        this.texto_info_provincia = (TextView) findViewById(R.id.tv15); 
        this.texto_info_titimg = (TextView) findViewById(R.id.tv28);  
        this.texto_info_asegurado = (TextView) findViewById(R.id.tv30);
        this.texto_info_tramitador = (TextView) findViewById(R.id.tv40);
        
        // Obtenemos referencias a las ImageViews
        this.iv_info_muestra = (ImageView) findViewById(R.id.iv2);
        
        // Obtenemos referencias a los layouts
        this.layout_booleano = (RelativeLayout) findViewById(R.id.rl1);
        // Each layout is registered so mostrarLayout can hide it. A new step layout must be added
        // to this list too, or it will never be hidden when another step is shown.
        this.array_layouts.add(this.layout_booleano);
        
        this.layout_texto = (RelativeLayout) findViewById(R.id.rl2);
        this.array_layouts.add(this.layout_texto);
        
        this.layout_info = (RelativeLayout) findViewById(R.id.rl3);
        this.array_layouts.add(this.layout_info);
        
        this.layout_tipoinmueble = (RelativeLayout) findViewById(R.id.rl4);
        this.array_layouts.add(this.layout_tipoinmueble);
        
        this.layout_tiporesolucion = (RelativeLayout) findViewById(R.id.rl5);
        this.array_layouts.add(this.layout_tiporesolucion);
        
        this.layout_insertafotos = (RelativeLayout) findViewById(R.id.rl6);
        this.array_layouts.add(this.layout_insertafotos);
        
        this.layout_selectivo = (RelativeLayout) findViewById(R.id.rl7);
        this.array_layouts.add(this.layout_selectivo);
        
        this.layout_baremo = (RelativeLayout) findViewById(R.id.rl8);
        this.array_layouts.add(this.layout_baremo);
        
        this.layout_hora = (RelativeLayout) findViewById(R.id.rl9);
        this.array_layouts.add(this.layout_hora);
        
        this.layout_fin = (RelativeLayout) findViewById(R.id.rl10);
        this.array_layouts.add(this.layout_fin);
        
        this.layout_siguientebloque = (RelativeLayout) findViewById(R.id.rl11);
        this.array_layouts.add(this.layout_siguientebloque);
        
        this.layout_selectivoacumulativo = (RelativeLayout) findViewById(R.id.rl12);
        this.array_layouts.add(this.layout_selectivoacumulativo);
                
        // RadioGroup Booleanos
        this.radiogroup_booleano = (RadioGroup) findViewById(R.id.rg1);
        this.radiobutton_booleano_si = (RadioButton) findViewById(R.id.rb1);
        this.radiobutton_booleano_no = (RadioButton) findViewById(R.id.rb2);
                
        // Spinner con el tipo de inmuebles
        this.spinner_tipoinmueble = (Spinner) findViewById(R.id.s1);
        
        // Spinner con tipos de resolución
        this.spinner_tiporesolucion = (Spinner) findViewById(R.id.s2);
        
        // Spinner selectivo
        this.spinner_selectivo = (Spinner) findViewById(R.id.s3);
        
        // Spinner de gremios
        this.spinner_baremo_gremio = (Spinner) findViewById(R.id.s4);
        
        // Spinner de tipo de baremo
        this.spinner_baremo_tipo = (Spinner) findViewById(R.id.s5);
        
        // Listado de baremos
        this.spinner_baremo_listado = (Spinner) findViewById(R.id.s6);
        
        // Cantidades de baremos
        this.spinner_baremo_cantidad = (Spinner) findViewById(R.id.s7);
        
        // Unidades de baremos
        this.spinner_baremo_unidad = (Spinner) findViewById(R.id.s8);
        
        // Resumen final: tipo de inmueble
        this.spinner_fin_tipoinmueble = (Spinner) findViewById(R.id.s10);
        
        // Resumen final: tipo de resolución
        this.spinner_fin_tiporesolucion = (Spinner) findViewById(R.id.s9);
        
        // Selectivo de asunto
        this.spinner_selectivoacumulativo = (Spinner) findViewById(R.id.s11);
                
        // Cargamos los datos de la clase selectiva. En un principio se carga vacío
        this.adapter_selectivo = new ArrayAdapter<NodoSelectivoOpcion>(this, android.R.layout.simple_spinner_item, new ArrayList<NodoSelectivoOpcion>());
        // Starts empty. Each selective step refills it through NodoPartePosicion.cargarAdaptador,
        // and reiniciarLayouts clears it.
        this.spinner_selectivo.setAdapter(this.adapter_selectivo);
                
        // Lista acumulativa de selectivos de asunto
        this.adapter_selectivoacumulativo = new ArrayAdapter<NodoSelectivoOpcion>(this, android.R.layout.simple_spinner_item, new ArrayList<NodoSelectivoOpcion>());
        // Separate adapter for the accumulative selective step. That step also fills it through
        // cargarAdaptador, while reiniciarLayouts resets only its selection.
        this.spinner_selectivoacumulativo.setAdapter(this.adapter_selectivoacumulativo);
        
        this.adapter_baremos = new ArrayAdapter(this, android.R.layout.simple_spinner_item, new ArrayList());
        
        // Obtenemos las cajas de edición
        this.edittext_texto = (EditText) findViewById(R.id.et1);
        this.edittext_baremos = (EditText) findViewById(R.id.et2);
        this.edittext_fin_resolucion = (EditText) findViewById(R.id.et3);
        this.edittext_selectivoacumulativo = (EditText) findViewById(R.id.et4);
        
        // -1 means no sample photo list is loaded yet. cargarInfoParte later sets the index to 0,
        // or back to -1.
        this._pos_img_muestra = -1;
        
        // Añadimos los eventos onClick
        this.bt_siguiente.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					// Stores the step's value and moves forward; see hacerClicSiguiente.
					hacerClicSiguiente();
				}
			}
		);
		
		// Only records which radio button is checked. A tap moves to the next step through
		// _click_sig, which mostrarPosicionActual attaches to the buttons themselves.
		this.radiogroup_booleano.setOnCheckedChangeListener
		(
			new RadioGroup.OnCheckedChangeListener()
			{
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					asignarValorBooleano(checkedId);
				}
			}
		);
        
        this.bt_cancelar.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				public void onClick(View v) 
				{
					// Asks for confirmation before saving the tree state and closing.
					Salir();
				}
			}      	
        );
        
        this.bt_aceptar.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				public void onClick(View v) 
				{
					// Fails with an error dialog unless the step is loaded and the tree is on its
					// final node.
					hacerClicEnAceptar();
				}
			}
        );
        
        this.bt_anterior.setOnClickListener
        (
        	new View.OnClickListener()
        	{
        		public void onClick(View v) 
				{
					// Moves back without first storing the widgets' values.
					hacerClicAnterior();
				}
			}
        );
        
        this.bt_guardarfoto.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				
				public void onClick(View v)
				{
					try 
					{
						// The node's destino decides whether this opens the camera or the drawing
						// screen.
						insertarImagen();
					} 
					catch (Exception e) 
					{
						uiUtils.MuestraError(uiParteGuiado.this, e.getMessage());
					}				
				}
			}
        );
        
        this.bt_eliminarfoto.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				
				public void onClick(View v)
				{
					try 
					{
						// Removes the shown image from the node; see eliminarImagen.
						eliminarImagen();
					} 
					catch (Exception e) 
					{
						uiUtils.MuestraError(uiParteGuiado.this, e.getMessage());
					}				
				}
			}
        );
        
        this.bt_verimagenes.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				public void onClick(View v) 
				{
					// Opens the image list screen for the current node.
					hacerClicEnVerImagenes();
				}
			}
        );
        
        this.spinner_baremo_gremio.setOnItemSelectedListener
        (
        	new AdapterView.OnItemSelectedListener()
        	{
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) 
				{
					try
					{
						// A change of gremio rebuilds the baremo list. Exceptions from
						// Baremo.Listado end in an error dialog, not a crash.
						cargaBaremos();
					}
					catch (Exception e)
					{
						uiUtils.MuestraError(uiParteGuiado.this, e.getMessage());
					}
				}
				
				public void onNothingSelected(AdapterView<?> parent) 
				{
					
				}
			}
        );
        
        this.spinner_baremo_tipo.setOnItemSelectedListener
        (
        	new AdapterView.OnItemSelectedListener()
        	{
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) 
				{
					try
					{
						// A change of material or labour type also rebuilds the list, with the
						// same gremio.
						cargaBaremos();
					}
					catch (Exception e)
					{
						uiUtils.MuestraError(uiParteGuiado.this, e.getMessage());
					}
				}
				
				public void onNothingSelected(AdapterView<?> parent) 
				{
					
				}
			}
        );
        
        this.bt_anyadirbaremo.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				public void onClick(View v) 
				{
					// Appends the selected baremo as a new line of the node's value.
					anyadeBaremo();
				}
			}
        );
        
    	this.bt_eliminarbaremo.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
				public void onClick(View v) 
				{
					// Removes the node's last line and shows the result.
					eliminaUltimoBaremo();
				}
			}
    	);
    	
    	this.spinner_fin_tiporesolucion.setOnItemSelectedListener
    	(
    		new AdapterView.OnItemSelectedListener()
    		{
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) 
				{
					// On the final step the sign button depends on the chosen resolution type, so
					// it is worked out again on every selection.
					mostrarBotonFirma();
				}
				
				public void onNothingSelected(AdapterView<?> parent) 
				{
					
				}
			}
    	);
    	
    	this.bt_firmar.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
				public void onClick(View v) 
				{
					// Stores the final step's values, then opens the signature pad.
					hacerClicEnFirmar();
				}
			}
    	);
    	
    	this.bt_anyadirselectivo.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
				public void onClick(View v) 
				{
					// Adds the selected option as a new line of the accumulative value.
					anyadeLineaSelectivo();
				}
			}
    	);
    	
    	this.bt_eliminarselectivo.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
				public void onClick(View v) 
				{
					// Removes the last accumulated line.
					eliminaUltimaLineaSelectivo();
				}
			}
    	);
    	
    	this.bt_guardarfotogal.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
				public void onClick(View v) 
				{
					// Picks an existing picture instead of taking a new photo.
					cargarGaleria();
				}
			}
    	);
    	
    	this.bt_anterior_foto_demo.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
				public void onClick(View v) 
				{
					// Steps back through the sample photos, wrapping from the first to the last.
					mostrarImgDeMuestra(-1);
				}
			}
    	);
    	
    	this.bt_siguiente_foto_demo.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
				public void onClick(View v) 
				{
					// Steps forward through the sample photos, wrapping from the last to the
					// first.
					mostrarImgDeMuestra(1);
				}
			}
    	);
    	
    	/***
		 * Inicialización de eventos onclick que se utilizarán para hacer click automáticamente en el botón siguiente
		 ***/
        this._click_sig = new View.OnClickListener()
        {

			// Attached to the yes and no radio buttons. A tap advances only when events are
			// enabled and the node allows it.
			public void onClick(View v)
			{
				hacerClickEnSiguienteSiNecesario();
			}
        };
        
        this._click_sig_select_item = new AdapterView.OnItemSelectedListener()
        {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position 0 never advances, so resetting a spinner to its first entry does not
				// move the flow. Picking entry 2 in a step spinner, for example, reaches
				// hacerClickEnSiguienteSiNecesario.
				if (position != 0)
					hacerClickEnSiguienteSiNecesario();
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
        };
        
        // Iniciamos todos los layouts a invisibles
        this.mostrarLayout(null);
        
        this.reiniciar_layouts = true;
    }
	
	/**
	 * Both listeners are created in onCreate. mostrarPosicionActual detaches and reattaches them
	 * around its own setSelection and setChecked calls.
	 */
	private View.OnClickListener _click_sig; 
	private AdapterView.OnItemSelectedListener _click_sig_select_item;
	
	/***
	 * 
	 * Método que comprueba, segun el nodo actual, si se debe pulsar
	 * automáticamente el botón "siguiente"
	 * 
	 ***/
	private void hacerClickEnSiguienteSiNecesario()
	{
		// Both checks are needed. The flag blocks programmatic changes, and the node decides
		// whether its step may be passed without an explicit press of next.
		if (this.activar_eventos_onclick)
		{
			if (uiParteGuiado.arbol_en_resolucion.sePermiteHacerClickSiguienteSinPedirConfirmacion())
				this.hacerClicSiguiente();
		}
	}
	
	/***
	 * Método que muestra una imagen segun el valor de la pos_relativa. Si pos_relativa = 1, se
	 * llama a la imagen posterior. Si pos_relativa = -1, se llama a la imagen anterior. El resto
	 * de valores no tendrán ningun efecto.
	 * 
	 * @param pos_relativa
	 ***/
	private void mostrarImgDeMuestra(int pos_relativa)
	{
		// Any value of 1 or more acts as next, any value of -1 or less as previous, and 0 reloads
		// the same index. With three photos, next at index 2 goes to 0 and previous at index 0
		// goes to 2.
		if (pos_relativa >= 1)
		{
			if (this._pos_img_muestra == this._limgmuestra.size() - 1)
				this._pos_img_muestra = 0;
			else
				this._pos_img_muestra++;
		}
		else if (pos_relativa <= -1)
		{
			if (this._pos_img_muestra == 0)
				this._pos_img_muestra = this._limgmuestra.size() - 1;
			else
				this._pos_img_muestra--;
		}
		
		// Displays the photo at the updated index in the info image view.
		this.cargarImagenEnInfo(this._limgmuestra.get(this._pos_img_muestra));
	}
	
	
	private void cargarGaleria()
	{
		 // Cargamos las imagenes desde la galería.
		Intent intent = new Intent(Intent.ACTION_PICK,
        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// The chosen picture's URI comes back in onActivityResult under LLAMADA_A_GALERIA, with
		// data holding the URI.
		startActivityForResult(intent, LLAMADA_A_GALERIA);
	}
	
	/***
	 * 
	 * Método que dependiendo del tipo y la resolución del parte mostrará el botón "firmar"
	 * 
	 ***/
	private void mostrarBotonFirma()
	{
		int tiporeso;
		ResolucionParte rp;
		// While the resolution type spinner is shown, its selected ResolucionParte id decides: ids
		// 1 and 2 show the button and any other id hides it. While the spinner is hidden, the
		// tree's check 3 decides, as in mostrarRequerimientos.
		if (this.spinner_fin_tiporesolucion.getVisibility() == View.VISIBLE)
		{	
			rp = (ResolucionParte) this.spinner_fin_tiporesolucion.getSelectedItem();
			tiporeso = rp.getId();
			if (tiporeso == 1 || tiporeso == 2)
				this.bt_firmar.setVisibility(View.VISIBLE);
			else
				this.bt_firmar.setVisibility(View.GONE);
		}
		else
		{
			if (arbol_en_resolucion.seSatisface(3))
				this.bt_firmar.setVisibility(View.VISIBLE);
			else
				this.bt_firmar.setVisibility(View.GONE);
		}
	}
	
	private void hacerClicEnFirmar()
	{
		// Values are copied into the node first. Returning from uiDibujo runs onResume, which
		// clears the widgets and refills them from the node, so anything not yet stored there
		// would be lost.
		this.cargaValorAlNodo();
		
		// Firmamos
		Sistema.getParametrosActuales().clear();
		Sistema.getParametrosActuales().add(new Parametro("origen_dibujo", 1));
		Sistema.getParametrosActuales().add(new Parametro("numero", "-1"));
		Sistema.getParametrosActuales().add(new Parametro("tipo_imagen", String.valueOf(2)));
		Intent i = new Intent(this, uiDibujo.class);
		this.startActivityForResult(i, PANEL_DE_FIRMA);
	}
	
	private void hacerClicEnFirmarEmpleado()
	{
		// Same sequence as hacerClicEnFirmar, except that tipo_imagen is 4, the value
		// insertarImagen sends on destino 9 steps.
		this.cargaValorAlNodo();
		
		// Firmamos
		Sistema.getParametrosActuales().clear();
		Sistema.getParametrosActuales().add(new Parametro("origen_dibujo", 1));
		Sistema.getParametrosActuales().add(new Parametro("numero", "-1"));
		Sistema.getParametrosActuales().add(new Parametro("tipo_imagen", String.valueOf(4)));
		Intent i = new Intent(this, uiDibujo.class);
		this.startActivityForResult(i, PANEL_DE_FIRMA);
	}
	
	private void cargaBaremos() throws Exception 
	{
		ArrayList<Baremo> lisaux = null;
		ArrayAdapter<Baremo> a;
		Gremio g;
		
		// With no gremios, or when Baremo.Listado returns null, the list spinner gets a new empty
		// adapter rather than keeping the previous gremio's entries.
		if (this.spinner_baremo_gremio.getCount() > 0)
		{
			g = (Gremio) this.spinner_baremo_gremio.getSelectedItem();
			// Position 0 of the type spinner queries "MAT"; any other position queries "MO".
			if (this.spinner_baremo_tipo.getSelectedItemPosition() == 0)
				lisaux = Baremo.Listado(parte_en_resolucion, "MAT", g);
			else
				lisaux = Baremo.Listado(parte_en_resolucion, "MO", g);
		}
		
		if (lisaux == null)
			lisaux = new ArrayList<Baremo>();
		a = new ArrayAdapter<Baremo>(this,android.R.layout.simple_spinner_item, lisaux);
		this.spinner_baremo_listado.setAdapter(a);
	}
	
	/**
	 * Selects the gremio whose name equals the Parte's gremio name, then decides whether the user
	 * may change it.
	 */
	private void situarseEnGremioDeParte()
	{
		Gremio g = null;
		if (this.adapter_gremios.getCount() > 0)
		{
			if (this.adapter_gremios.getCount() > 0)
			{
				for (int i = 0; i < this.adapter_gremios.getCount(); i++) 
				{
					Gremio gi = this.adapter_gremios.getItem(i);
					try
					{
						// An exception while comparing one entry, for example when a name is
						// missing, is ignored and the loop goes on to the next gremio.
						if (gi.getNombre().equals(parte_en_resolucion.getGremio().getNombre()))
						{
							g = gi;
							this.spinner_baremo_gremio.setSelection(i);
							break;
						}
					}
					catch (Exception e)
					{
						
					}
				}
			}
			
			// Without a match, neither the selection nor the enabled state of the spinner is
			// touched.
			if (g != null)
			{
				// Comprobamos si debe bloquearse el spinner sobre gremios 
				
				try
				{
					ServicioWeb ser = ServicioWeb.get(parte_en_resolucion); 
					
					if (ser != null)
					{
						// Web service parameter 5 locks the gremio spinner, but only when the
						// matched gremio has baremos; in every other case the spinner is enabled.
						// If the check throws, the spinner is locked and an error is shown.
						if (ser.ParametroActivo(5))
						{
							// Solo se bloquean los gremios que tienen baremos
							if (g.tieneBaremos())
							{
								this.spinner_baremo_gremio.setEnabled(false);
							}
							else
								this.spinner_baremo_gremio.setEnabled(true);
						}
						else
							this.spinner_baremo_gremio.setEnabled(true);
					}
					else
						this.spinner_baremo_gremio.setEnabled(true);
				}
				catch (Exception e)
				{
					this.spinner_baremo_gremio.setEnabled(false);
					uiUtils.MuestraError(this,"Se ha producido un error al comprobar si el gremio debe estar bloqueado");
				}
			}
		}
	}
	
	private void cargaGremios()
	{
		try 
		{
			// Called from cargarParte only when a Parte is freshly loaded. An interrupted
			// Gremio.Listado falls back to an empty adapter, and cargaBaremos then produces an
			// empty list.
			adapter_gremios = new ArrayAdapter<Gremio>(this,android.R.layout.simple_spinner_item, Gremio.Listado(parte_en_resolucion));
		} 
		catch (InterruptedException e) 
		{
			adapter_gremios = new ArrayAdapter<Gremio>(this,android.R.layout.simple_spinner_item, new ArrayList<Gremio>());
		}
		
		this.spinner_baremo_gremio.setAdapter(adapter_gremios);
	}
	
	private void anyadeLineaSelectivo()
	{
		String txt = null;
		// Nothing happens when the spinner has no options. Position 0 passes a null text to
		// anyadirLinea.
		if (this.spinner_selectivoacumulativo.getCount() > 0)
		{
			if (this.spinner_selectivoacumulativo.getSelectedItemPosition() > 0)
			{
				txt = ((NodoSelectivoOpcion) this.spinner_selectivoacumulativo.getSelectedItem()).getTexto();
			}
			try 
			{
				uiParteGuiado.arbol_en_resolucion.anyadirLinea(txt);
				// The edit box is refilled from getValorSTR, so the node, not the box, holds the
				// accumulated lines.
				this.edittext_selectivoacumulativo.setText(uiParteGuiado.arbol_en_resolucion.getValorSTR());					
			} 
			catch (Exception e) 
			{
				uiUtils.MuestraError(this, e.getMessage());
			}
		}
	}
	
	private void eliminaUltimaLineaSelectivo()
	{
		try 
		{
			// The node keeps the lines; the box only mirrors getValorSTR after each change.
			uiParteGuiado.arbol_en_resolucion.eliminaUltimaLinea();
			this.edittext_selectivoacumulativo.setText(uiParteGuiado.arbol_en_resolucion.getValorSTR());
		} 
		catch (Exception e) 
		{
			uiUtils.MuestraError(this, e.getMessage());
		}
	}
	
	private void anyadeBaremo()
	{
		String txt;
		if (this.spinner_baremo_listado.getCount() > 0)
		{
			// The line starts with the baremo description. " x " and the quantity follow only when
			// a quantity past position 0 is chosen, and then the unit is appended without a space.
			// For example, "Pintura" with quantity 3 and unit "m2" gives "Pintura x 3m2". With the
			// quantity at position 0, the unit is ignored.
			txt = ((Baremo) this.spinner_baremo_listado.getSelectedItem()).getDescripcion();
			if (this.spinner_baremo_cantidad.getSelectedItemPosition() > 0)
			{
				txt += " x " + this.spinner_baremo_cantidad.getSelectedItem().toString();
				if (this.spinner_baremo_unidad.getSelectedItemPosition() > 0)
					txt += this.spinner_baremo_unidad.getSelectedItem().toString();
			}
			try 
			{
				uiParteGuiado.arbol_en_resolucion.anyadirLinea(txt);
				this.edittext_baremos.setText(uiParteGuiado.arbol_en_resolucion.getValorSTR());					
			} catch (Exception e) 
			{
				uiUtils.MuestraError(this, e.getMessage());
			}
		}
	}
	
	private void eliminaUltimoBaremo()
	{
		try 
		{
			// Uses the same node line list as the accumulative selective step, and mirrors the
			// result into the baremo box.
			uiParteGuiado.arbol_en_resolucion.eliminaUltimaLinea();
			this.edittext_baremos.setText(uiParteGuiado.arbol_en_resolucion.getValorSTR());
		} 
		catch (Exception e) 
		{
			uiUtils.MuestraError(this, e.getMessage());
		}
	}
	
	private void eliminarImagen() throws Exception
	{
		Imagen img;
		if (imagen_actual != null)
		{
			// Calls Eliminar on the image and removes it from the node. The view then shows the
			// node's first remaining image, or none.
			img = imagen_actual;
			img.Eliminar();
			arbol_en_resolucion.eliminarImagen(img);
			if (arbol_en_resolucion.getNumeroImagenes() > 0)
			{
				ArrayList<Imagen> l = arbol_en_resolucion.getValorARRAYIMAGENES();
				imagen_actual = l.get(0);
			}
			else
				imagen_actual = null;				
			
			this.cargarImagenActual();
		}
	}	
	
	private String getRutaImgAux() throws InterruptedException
	{					
		// The InterruptedException from Sistema is thrown again with a localized message. nom_img
		// stays null, so the next call tries again.
		if (nom_img == null)
		{
			try 
			{							  
				nom_img = (Sistema.getRutaImagenes() + "aux.jpg");
			} 
			catch (InterruptedException e) 
			{	
				throw new InterruptedException(getString(R.string.excepcion_img_aux));
			}				
		}
		
		return nom_img;		
	}
	
	@SuppressWarnings("deprecation")
	private void insertarImagen() throws InterruptedException
	{
		// The node's destino picks the source. 4 opens the camera, writing into the auxiliary
		// file. 5 opens uiDibujo for a drawing if the node still allows one. 9 opens it for an
		// employee signature if allowed. Any other destino does nothing.
		if (uiParteGuiado.arbol_en_resolucion.getDestino() == 4)
		{
			// A leftover auxiliary file is deleted first, so onActivityResult does not read a
			// photo from an earlier capture.
			File fic = new File(this.getRutaImgAux());
			// Borramos el fichero auxiliar si es que existe
			if (fic.exists())
				fic.delete();
			
			// Cargamos la cámara
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full picture to that file rather than return
			// a thumbnail in the Intent. onActivityResult reads it back from the same path.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(this.getRutaImgAux())));  
			
			startActivityForResult(camera, CAMERA_PIC_REQUEST);
		}
		else if (uiParteGuiado.arbol_en_resolucion.getDestino() == 5)
		{
			// When the node refuses more drawings, a dialog explains that the limit was reached
			// and no screen is opened.
			if (uiParteGuiado.arbol_en_resolucion.sePermiteAnyadirDibujos())
			{
				// Cargamos el dibujo
				Sistema.getParametrosActuales().clear();				
				Sistema.getParametrosActuales().add(new Parametro("origen_dibujo", 1));
				Sistema.getParametrosActuales().add(new Parametro("numero", "-1"));
				Sistema.getParametrosActuales().add(new Parametro("tipo_imagen", String.valueOf(0)));
				Intent i = new Intent(this, uiDibujo.class);
				this.startActivityForResult(i, PANEL_DE_DIBUJO);
			}
			else
				uiUtils.MuestraDialogoSimple(this, this.getString(R.string.form_parteguiado_max_dibujos_superado), this.getString(R.string.atencion), this.getString(R.string.acepto_term));
		}
		else if (uiParteGuiado.arbol_en_resolucion.getDestino() == 9)
		{
			if (uiParteGuiado.arbol_en_resolucion.sePermiteAnyadirFirmaEmpleado())
			{
				// Cargamos el dibujo
				Sistema.getParametrosActuales().clear();					
				Sistema.getParametrosActuales().add(new Parametro("origen_dibujo", 1));
				Sistema.getParametrosActuales().add(new Parametro("numero", "-1"));
				Sistema.getParametrosActuales().add(new Parametro("tipo_imagen", String.valueOf(4)));
				Intent i = new Intent(this, uiDibujo.class);
				this.startActivityForResult(i, PANEL_DE_DIBUJO);
			}
			else
				uiUtils.MuestraDialogoSimple(this, this.getString(R.string.form_parteguiado_max_firma_empleado_superado), this.getString(R.string.atencion), this.getString(R.string.acepto_term));
		}
	}
	
	@SuppressLint("ResourceAsColor")
	private void cargarImagenActual()
	{
		// Black background, then the bitmap of imagen_actual, or no bitmap when it is null.
		this.iv_imagenactual.setBackgroundColor(getResources().getColor(R.color.Negro));
		if (this.imagen_actual != null)
		{
			this.iv_imagenactual.setImageBitmap(this.imagen_actual.toBitmap());
		}
		else
			this.iv_imagenactual.setImageBitmap(null);
	}
	
	@SuppressLint("ResourceAsColor")
	private void cargarImagenEnInfo(Imagen img)
	{
		this.iv_info_muestra.setBackgroundColor(getResources().getColor(R.color.Negro));
		// A null image hides the sample view and its title and changes the visibility of both
		// arrow buttons. A real image shows all of them again.
		if (img == null)
		{
			this.iv_info_muestra.setImageBitmap(null);
			this.iv_info_muestra.setVisibility(View.GONE);
			this.texto_info_titimg.setVisibility(View.GONE);
			
			Componentes.cambiarVisibilidadDeUnView(this.bt_siguiente_foto_demo, 0);
			Componentes.cambiarVisibilidadDeUnView(this.bt_anterior_foto_demo, 0);
		}
		else
		{
			this.iv_info_muestra.setImageBitmap(img.toBitmap());
			this.iv_info_muestra.setVisibility(View.VISIBLE);
			this.texto_info_titimg.setVisibility(View.VISIBLE);
			
			Componentes.cambiarVisibilidadDeUnView(this.bt_siguiente_foto_demo, 1);
			Componentes.cambiarVisibilidadDeUnView(this.bt_anterior_foto_demo, 1);
		}
	}
	
	private void hacerClicEnVerImagenes()
	{
		Sistema.getParametrosActuales().clear();
		// The node's image list goes to uiListaImagenesGuiado through the shared parameters. The
		// picked image comes back as the "imagen" parameter.
		Sistema.getParametrosActuales().add(new Parametro("imagenes_parte_guiado", uiParteGuiado.arbol_en_resolucion.getValorARRAYIMAGENES()));		
		Intent i = new Intent(this, uiListaImagenesGuiado.class);
		this.startActivityForResult(i, LISTA_DE_IMAGENES);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Bitmap img;
		String ruta_tmp;			
		Imagen i;
		File fic;
		boolean salir;
		FileOutputStream fos;
		
		Imagen dibujo_devuelto = null;
		
		// Camera result. The photo is loaded from the auxiliary file, limited to
		// Sistema.getResolucionMaxima(), then saved again as JPEG at Sistema.getCalidadFoto()
		// under a random 10-character name in the image folder, and added to the node.
		if (requestCode == CAMERA_PIC_REQUEST)
		{
			if (resultCode == Activity.RESULT_OK)
        	{
				salir = false;
				
				// Cargamos la imagen
				try 
				{
					// If loading fails, an error dialog is shown and salir skips saving and
					// refreshing the view.
					img = Imagenes.CargaFichero(this.getRutaImgAux(), Sistema.getResolucionMaxima());
				} 
				catch (Exception e) 
				{	
					img=null;		
					uiUtils.MuestraDialogoSimple(this, this.getString(R.string.msg_error_cargar_foto_driver), this.getString(R.string.error), this.getString(R.string.acepto_term));
					salir = true;
				}
				
				if (!salir)
				{
					if (img != null)
					{
						try 
						{
							// Guardamos la imagen en el directorio de imagenes
							ruta_tmp = Sistema.getRutaImagenes() + Cadenas.getCadenaAlfanumAleatoria(10) + ".jpg";								
							fos = new FileOutputStream(ruta_tmp);
							try 
							{
								img.compress(Bitmap.CompressFormat.JPEG, Sistema.getCalidadFoto(), fos);
							} 
							finally 
							{						
								// The stream is closed and the auxiliary file deleted in finally,
								// so both happen even when compress throws.
								fos.close();
								// Eliminamos la imagen auxiliar
								fic = new File(this.getRutaImgAux());
								if (fic.exists())
									fic.delete();							
							}
							
							// Creamos la imagen con la ruta que ha salido
							i = new Imagen(1, ruta_tmp);
							
							// Insertamos la imagen en el nodo
							uiParteGuiado.arbol_en_resolucion.anyadirImagen(i);
						} 
						catch (Exception e) 
						{
							// A failed save or insert shows a toast, but the view is still
							// refreshed below.
							Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
						}						
					}
					
					ArrayList<Imagen> l = null;
					try 
					{
						// The view moves to the node's last image. That is the new photo when the
						// insert succeeded, or the last existing image when it failed.
						l = uiParteGuiado.arbol_en_resolucion.getValorARRAYIMAGENES();
					} 
					catch (Exception e) 
					{
						uiUtils.MuestraError(uiParteGuiado.this, e.getMessage());
						salir = true;
					}
					
					if (!salir)
					{
						try 
						{
							// Situamos la imagen actual en la última
							uiParteGuiado.imagen_actual = null;
							if (uiParteGuiado.arbol_en_resolucion.getNumeroImagenes() > 0)
								uiParteGuiado.imagen_actual = l.get(l.size() - 1);
													
							this.cargarImagenActual();
						} 
						catch (Exception e) 
						{
							Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}				
        	}
		}
		else if (requestCode == LISTA_DE_IMAGENES)
		{
			if (resultCode == Activity.RESULT_OK)
        	{
				// Shows the image chosen in the list screen. If none came back, the current image
				// stays.
				for (Parametro item : Sistema.getParametrosActuales()) 
				{
					if (item.getNombre() == "imagen")
					{
						uiParteGuiado.imagen_actual = (Imagen) item.getObjeto();
						this.cargarImagenActual();
						break;
					}
				}
        	}
		}
		else if (requestCode == PANEL_DE_DIBUJO)
		{
			if (resultCode == Activity.RESULT_OK)
        	{
				// The drawing comes back as the "imagen" parameter. The list is cleared after
				// reading, and a returned drawing is added to the node and becomes the shown
				// image.
				for (Parametro item : Sistema.getParametrosActuales()) 
				{
					if (item.getNombre() == "imagen")
					{
						dibujo_devuelto = (Imagen) item.getObjeto();
						break;
					}
				}
				
				Sistema.getParametrosActuales().clear();				
				if (dibujo_devuelto != null)
				{
					try 
					{
						uiParteGuiado.arbol_en_resolucion.anyadirImagen(dibujo_devuelto);
						uiParteGuiado.imagen_actual = dibujo_devuelto;
						this.cargarImagenActual();
					} 
					catch (Exception e) 
					{
						uiUtils.MuestraError(this, e.getMessage());
					}										
				}
        	}
		}
		else if (requestCode == PANEL_DE_FIRMA)
		{
			if (resultCode == Activity.RESULT_OK)
        	{
				for (Parametro item : Sistema.getParametrosActuales()) 
				{
					if (item.getNombre() == "imagen")
					{
						// The signature is only kept in firma here. cargaValorAlNodo on the final
						// step puts it into the node's parameters.
						this.firma = (Imagen) item.getObjeto();
						break;
					}
				}
				Sistema.getParametrosActuales().clear();	
        	}
		}
		else if (requestCode == LLAMADA_A_GALERIA)
		{
			// Gallery result. The content URI is turned into a file path through the MediaStore
			// DATA column. The rest repeats the camera branch: a size-limited load, a JPEG copy
			// under a random name, insertion into the node and a switch to the last image.
			if (data != null)
			{
				String picturePath = null;
				if (resultCode == Activity.RESULT_OK)
	        	{
					salir = false;
					try 
					{
						Uri selectedImage = data.getData();
						String[] filePathColumn = {MediaStore.Images.Media.DATA};
		
						Cursor cursor = getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);
						try
						{
							cursor.moveToFirst();
		
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							picturePath = cursor.getString(columnIndex);
						}
						finally
						{
							cursor.close();
						}
						BitmapFactory.decodeFile(picturePath);
					} 
					catch (Exception e) 
					{							
						uiUtils.MuestraDialogoSimple(this, this.getString(R.string.msg_error_cargar_galeria), this.getString(R.string.error), this.getString(R.string.acepto_term));
					}
					
					// When the path lookup failed, picturePath stays null and nothing more happens
					// after the error dialog.
					if (picturePath != null)
					{
						try 
						{
							img = Imagenes.CargaFichero(picturePath, Sistema.getResolucionMaxima());
						} 
						catch (Exception e) 
						{	
							img=null;		
							uiUtils.MuestraDialogoSimple(this, this.getString(R.string.msg_error_cargar_galeria), this.getString(R.string.error), this.getString(R.string.acepto_term));
							salir = true;
						}
						
						if (!salir)
						{
							if (img != null)
							{
								try 
								{
									// Guardamos la imagen en el directorio de imagenes
									ruta_tmp = Sistema.getRutaImagenes() + Cadenas.getCadenaAlfanumAleatoria(10) + ".jpg";								
									fos = new FileOutputStream(ruta_tmp);
									try 
									{
										img.compress(Bitmap.CompressFormat.JPEG, Sistema.getCalidadFoto(), fos);
									} 
									finally 
									{						
										fos.close();
										// Eliminamos la imagen auxiliar
										fic = new File(getRutaImgAux());
										if (fic.exists())
											fic.delete();							
									}
									
									// Creamos la imagen con la ruta que ha salido
									i = new Imagen(1, ruta_tmp);
									
									// Insertamos la imagen en el nodo
									uiParteGuiado.arbol_en_resolucion.anyadirImagen(i);
								} 
								catch (Exception e) 
								{
									Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
								}						
							}
							
							ArrayList<Imagen> l = null;
							try 
							{
								l = uiParteGuiado.arbol_en_resolucion.getValorARRAYIMAGENES();
							} 
							catch (Exception e) 
							{
								uiUtils.MuestraError(uiParteGuiado.this, e.getMessage());
								salir = true;
							}
							
							if (!salir)
							{
								try 
								{
									// Situamos la imagen actual en la última
									uiParteGuiado.imagen_actual = null;
									if (uiParteGuiado.arbol_en_resolucion.getNumeroImagenes() > 0)
										uiParteGuiado.imagen_actual = l.get(l.size() - 1);
																		
									this.cargarImagenActual();
								} 
								catch (Exception e) 
								{
									Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}					}	        	
					}
				}
			}			
		}
	}
	
	/**
	 * Runs on every onResume, including on return from the camera, gallery or drawing screens. The
	 * lookup and tree building run only while no Parte is held in the static field, so coming back
	 * from those screens keeps the current step.
	 */
	private void cargarParte()
	{
		boolean salir;
		
		// Kept false until the end, so restoring widget values during display never triggers
		// auto-advance.
		this.activar_eventos_onclick = false;
			
		if (uiParteGuiado.parte_en_resolucion == null)
		{
			for (Parametro item : Sistema.getParametrosActuales()) 
			{
				// The Parte comes from the calling screen as the "parte" entry of the shared
				// parameter list. Without that entry the activity closes.
				if (item.getNombre() == "parte")
				{
					uiParteGuiado.parte_en_resolucion = (Parte) item.getObjeto();
					break;
				}
			}
			
			if (uiParteGuiado.parte_en_resolucion == null)
	        {
				this.finish();
				return;
	        }
			
			// Obtenemos los gremios
			this.cargaGremios();
			
			// Obtenemos el array del parte
			try
	        {			
				// An existing tree is reused. Otherwise Parte tipo 0 builds it with
				// generaArbolDeResolucion and tipo 1 with generaArbolDeValoracion. Any other tipo,
				// a null tree or an interruption closes the activity.
				if (uiParteGuiado.arbol_en_resolucion == null)
				{
					if (uiParteGuiado.parte_en_resolucion.getTipo() == 0)
						uiParteGuiado.arbol_en_resolucion = uiParteGuiado.parte_en_resolucion.generaArbolDeResolucion();
					else if (uiParteGuiado.parte_en_resolucion.getTipo() == 1)
						uiParteGuiado.arbol_en_resolucion = uiParteGuiado.parte_en_resolucion.generaArbolDeValoracion();
	
					if (uiParteGuiado.arbol_en_resolucion == null)
						salir = true;
					else
						salir = false;
				}
				else
					salir = false;
	        }
			catch (InterruptedException e)
	        {
				salir = true;
	        }
			
			if (salir)
			{
				this.finish();
				return;
			}
			
			// This is set here and in onCreate. From then on, every step display clears
			// the widgets before the node's stored value is written back into them.
			this.reiniciar_layouts = true;
		}
		
		// Read on every resume, so a change in the web service parameters shows on the next
		// display.
		this.cargarParametros();
		
		this.mostrarPosicionActual();
		
		// A read-only Parte disables navigation. comprobarCotas already ran inside
		// mostrarPosicionActual, so coming after it lets these settings take effect.
		if (uiParteGuiado.parte_en_resolucion != null && uiParteGuiado.parte_en_resolucion.ParteEnReadOnly())
		{
			this.bt_siguiente.setEnabled(false);
			this.bt_anterior.setEnabled(false);
		}
		
		this.activar_eventos_onclick = true;
	}
	
	private void cargarParametros()
	{
		ServicioWeb ser;
		try
		{
			ser = ServicioWeb.get(parte_en_resolucion);
			// Any failure, including a null service, leaves the gallery allowed.
			this.no_permitir_galeria = ser.ParametroActivo(8);
		}
		catch (Exception e)
		{
			this.no_permitir_galeria = false;
		}
	}
	
	@Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	this.cargarParte();
    }
		
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		 // For the back key super is not called, so the default back handling does not run. The
		 // screen is left through the cancel confirmation or a completed accept.
		 return (keyCode == android.view.KeyEvent.KEYCODE_BACK) ? false: super.onKeyDown(keyCode, event) ;
	 }
	
	private void asignarValorBooleano(int checkedId)
	{
		// rb1 is the yes button. Any other id records false, including -1, which clearCheck sends.
		if (checkedId == R.id.rb1)
			this.valor_booleano = BOOLEANO_TRUE;
		else
			this.valor_booleano = BOOLEANO_FALSE;
	}
	
	/***
	 * Método que, segun el correspondiente valor proveniente de NodoPartePosicion, mostrara un mensaje
	 * de error
	 * 
	 * @param estado
	 ***/
	private void mostrarErrorPosicion(int estado, boolean avanzar)
	{
		String txt = null;
		
		// Status 2 reports a load error in either direction. Status 1 reports the last or first
		// step depending on direction. Status 3 is reported only when advancing. Any other status
		// leaves txt null, and no dialog appears.
		if (estado == 2)
			txt = "Ha ocurrido un error al cargar el paso";
		else if (estado == 1 && avanzar)
			txt = "Ha llegado al paso final";
		else if (estado == 1 && !avanzar)
			txt = "Ha llegado al paso inicial";
		else if (estado == 3 && avanzar)
			txt = "No ha introducido ningún valor en este paso";
		
		if (!Cadenas.EsNullOVacia(txt))
			uiUtils.MuestraError(this, txt);
	}
	
	private void cargarInfoParte()
	{
		// Fills the info step from the Parte's fields; the description goes through
		// Componentes.formateaTextView.
		this.texto_info_compania.setText(uiParteGuiado.parte_en_resolucion.getCompaniaShow());
		this.texto_info_cp.setText(uiParteGuiado.parte_en_resolucion.getCodigoPostal());
		Componentes.formateaTextView(uiParteGuiado.parte_en_resolucion.getDescripcion(), this.texto_info_descripcion);
		this.texto_info_direccion.setText(uiParteGuiado.parte_en_resolucion.getDireccion());
		this.texto_info_numaviso.setText(parte_en_resolucion.getNumAvisoShow());
		this.texto_info_numpoliza.setText(parte_en_resolucion.getPolizaShow());
		this.texto_info_numsiniestro.setText(parte_en_resolucion.getNumSiniestroShow());
		this.texto_info_poblacion.setText(uiParteGuiado.parte_en_resolucion.getPoblacion());
		this.texto_info_provincia.setText(uiParteGuiado.parte_en_resolucion.getProvincia());
		this.texto_info_asegurado.setText(parte_en_resolucion.getNombre());
		this.texto_info_tramitador.setText(parte_en_resolucion.getNombreTramitador());
		
		try
		{
			// Sample photos are optional. If the call fails, _limgmuestra is null and the index
			// becomes -1, and the sample area keeps the hidden state set by reiniciarLayouts.
			_limgmuestra = this.parte_en_resolucion.getFotografiasDeMuestra();
		}
		catch (Exception e)
		{
			_limgmuestra =  null;
		}
		
		if (_limgmuestra != null)
		{
			this._pos_img_muestra = 0;
			
			if (this._limgmuestra.size() > 0)
				this.cargarImagenEnInfo(this._limgmuestra.get(0));
			else
				this.cargarImagenEnInfo(null);
		}
		else
			this._pos_img_muestra = -1;
	}
	
	private void hacerClicSiguiente()
	{
		// Values are stored before Siguiente, so the tree's next step can depend on them. The
		// position is redrawn even when Siguiente reports an error status.
		this.activar_eventos_onclick = false;
		
		this.cargaValorAlNodo();
		
		int est = uiParteGuiado.arbol_en_resolucion.Siguiente();
				
		this.mostrarErrorPosicion(est, true);					
				
		// Cleared so that the next photo step starts at its own first image and not at one from
		// this step.
		uiParteGuiado.imagen_actual = null;
		
		this.mostrarPosicionActual();	
		
		this.activar_eventos_onclick = true;
	}
	
	private void hacerClicAnterior()
	{
		// Unlike hacerClicSiguiente, the widgets are not copied to the node, so edits on this step
		// are dropped when going back.
		this.activar_eventos_onclick = false;
		
		int est = uiParteGuiado.arbol_en_resolucion.Anterior(); 
		
		this.mostrarErrorPosicion(est, false);					
		
		uiParteGuiado.imagen_actual = null;
		
		this.mostrarPosicionActual();	
		
		this.activar_eventos_onclick = true;
	}
	
	private void hacerClicEnAceptar()
	{
		boolean insertar;
		
		// Only a loaded final step is written into the Parte. The Parte is saved with Modificar,
		// and only after that succeeds are the activity finished and the static fields cleared, so
		// a failed save keeps everything for another try.
		if (this.cargaValorAlNodo())
		{
			// Comprobamos que estamos en el nodo final
			if (uiParteGuiado.arbol_en_resolucion.esNodoFinal())
			{
				// Lanzamos la resolución del parte
				try 
				{
					insertar = uiParteGuiado.arbol_en_resolucion.volcarResolucionEnParte();
					
					if (insertar)
					{
						try 
						{
							uiParteGuiado.parte_en_resolucion.Modificar();
							
							// Cerramos el parte actual
							
							this.finish();
							uiParteGuiado.parte_en_resolucion = null;
							uiParteGuiado.arbol_en_resolucion = null;
						} 
						catch (Exception e) 
						{						
							uiUtils.MuestraError(this, e.getMessage());
						}						
					}														
					else
						uiUtils.MuestraError(this, getString(R.string.form_parteguiado_partenovolcado));
				} 
				catch (Exception e) 
				{
					uiUtils.MuestraError(this, e.getMessage());
				}
			}
			else
				uiUtils.MuestraError(this, getString(R.string.form_parteguiado_partenoterminado));
		}
		else
			uiUtils.MuestraError(this, getString(R.string.form_parteguiado_partenovolcado));	
	}
	
	private void mostrarRequerimientos()
	{
		boolean tipoinmueble, tiporesolucion, resolucion, pedirfirma;
		
		// Each final-step field is shown only while the tree does not already satisfy it: check 2
		// for property type, 1 for resolution type and 0 for the resolution text. Check 3 works
		// the other way and shows the sign button when true.
		tipoinmueble = arbol_en_resolucion.seSatisface(2);
		tiporesolucion = arbol_en_resolucion.seSatisface(1);
		resolucion = arbol_en_resolucion.seSatisface(0);
		pedirfirma = arbol_en_resolucion.seSatisface(3);
		
		if (tipoinmueble == true)
		{
			this.spinner_fin_tipoinmueble.setVisibility(View.GONE);
			this.texto_fin_titulo_tinmueble.setVisibility(View.GONE);
		}
		else
		{
			this.spinner_fin_tipoinmueble.setVisibility(View.VISIBLE);
			this.texto_fin_titulo_tinmueble.setVisibility(View.VISIBLE);
		}
		
		if (tiporesolucion == true)
		{
			this.spinner_fin_tiporesolucion.setVisibility(View.GONE);
			this.texto_fin_titulo_tresolucion .setVisibility(View.GONE);
		}
		else
		{
			this.spinner_fin_tiporesolucion.setVisibility(View.VISIBLE);
			this.texto_fin_titulo_tresolucion .setVisibility(View.VISIBLE);
		}
		
		if (resolucion == true)
		{
			this.edittext_fin_resolucion.setVisibility(View.GONE);
			this.texto_fin_titulo_resolucion.setVisibility(View.GONE);
		}
		else
		{
			this.edittext_fin_resolucion.setVisibility(View.VISIBLE);
			this.texto_fin_titulo_resolucion.setVisibility(View.VISIBLE);
		}
		
		if (pedirfirma)
			this.bt_firmar.setVisibility(View.VISIBLE);
		else
			this.bt_firmar.setVisibility(View.GONE);
	}
	
	private void Salir()
	{
		DialogInterface.OnClickListener clicksi= new DialogInterface.OnClickListener() 
		{			
			public void onClick(DialogInterface dialog, int which) 
			{		
				try 
				{
					// The tree state is saved and temporary images are removed. Even if that
					// fails, the activity closes and both static fields are reset, so the next
					// opening starts again from the shared parameters.
					uiParteGuiado.arbol_en_resolucion.guardarEstado();
					uiParteGuiado.arbol_en_resolucion.eliminarImagenesTemporales();
				} 
				catch (Exception e) 
				{
					uiUtils.MuestraError(uiParteGuiado.this, e.getMessage());
				}
				uiParteGuiado.this.finish();
				uiParteGuiado.parte_en_resolucion = null;
				uiParteGuiado.arbol_en_resolucion = null;
			}
		};		
			
		DialogInterface.OnClickListener clickno= new DialogInterface.OnClickListener() 
		{			
			public void onClick(DialogInterface dialog, int which) 
			{	 
				
			}
		};		
		
		// The no button does nothing, so the user stays on the current step.
		uiUtils.MuestraDialogoSiNo(this, getText(R.string.form_parteguiado_salir).toString(), clicksi, clickno);	
	}
	
	private void comprobarCotas()
	{
		// At the root, back and accept are off. At the final node, next is off. Elsewhere, accept
		// is off. Cancel is enabled in every case.
		if (uiParteGuiado.arbol_en_resolucion.esRaiz())
		{
			this.bt_aceptar.setEnabled(false);
			this.bt_anterior.setEnabled(false);
			this.bt_siguiente.setEnabled(true);
			this.bt_cancelar.setEnabled(true);
		}
		else if (uiParteGuiado.arbol_en_resolucion.esNodoFinal())
		{
			this.bt_aceptar.setEnabled(true);
			this.bt_anterior.setEnabled(true);
			this.bt_siguiente.setEnabled(false);
			this.bt_cancelar.setEnabled(true);
		}
		else
		{
			this.bt_aceptar.setEnabled(false);
			this.bt_anterior.setEnabled(true);
			this.bt_siguiente.setEnabled(true);
			this.bt_cancelar.setEnabled(true);
		}
	}
	
	/**
	 * Copies the visible step's widget value into the current node, chosen by node type, and
	 * returns whether a usable value was stored. An exception from setValor is swallowed and
	 * leaves the result false. Types 6 and 9 store nothing here because their images and lines are
	 * written to the node directly.
	 */
	private boolean cargaValorAlNodo()
	{
		String txt;
		Date fec;
		NodoSelectivoOpcion nso;
		ResolucionParte rp;
		ArrayDeParametros lp;
		boolean cargado,verdadero = true;
				
		cargado = false; 
		
		if (uiParteGuiado.arbol_en_resolucion.getTipo() == 1 || uiParteGuiado.arbol_en_resolucion.getTipo() == 3)
		{
			// Nothing is written until a radio button has been chosen since the last reset.
			if (this.valor_booleano == BOOLEANO_NOASIGNADO)
				cargado = false;
			else
			{
				try 
				{
					uiParteGuiado.arbol_en_resolucion.setValor(valor_booleano == BOOLEANO_TRUE ? verdadero: false);			
					cargado = true;
				} 
				catch (Exception e) 
				{
					
				}
			}
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 2)
		{
			txt = this.edittext_texto.getText().toString();
			
			// The text is stored even when empty, which replaces any earlier value, but an empty
			// box returns false.
			if (!Cadenas.EsNullOVacia(txt))
				cargado = true;
			else
				cargado = false;
					
			// Asignamos el valor al nodo
			try 
			{
				uiParteGuiado.arbol_en_resolucion.setValor(txt);	
			} 
			catch (Exception e) 
			{
				
			}
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 4)
		{
			try
			{
				// The property type is stored as the spinner position, the same index
				// mostrarPosicionActual restores with setSelection.
				uiParteGuiado.arbol_en_resolucion.setValor(this.spinner_tipoinmueble.getSelectedItemPosition());
				cargado = true;
			}
			catch (Exception e)
			{
				
			}
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 5)
		{
			try 
			{
				// The resolution type is stored as the ResolucionParte id, not as a position.
				// mostrarPosicionActual rebuilds the list and searches it for that id.
				rp = (ResolucionParte) this.spinner_tiporesolucion.getSelectedItem();
				uiParteGuiado.arbol_en_resolucion.setValor(rp.getId());
				cargado = true;
			}
			catch (Exception e)
			{
				
			}
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 6)
		{
			cargado = true;
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 7 || uiParteGuiado.arbol_en_resolucion.getTipo() == 8)
		{	
			try 
			{
				nso = (NodoSelectivoOpcion)(this.spinner_selectivo.getSelectedItem());
				
				// The selective value is the chosen option's id. mostrarPosicionActual looks that
				// id up again in the adapter.
				uiParteGuiado.arbol_en_resolucion.setValor(nso.getId());
				
				cargado = true;
			} 
			catch (Exception e) 
			{
				
			}
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 11)
		{
			// Comprobamos el valor del spinner y el edittext
			if (this.spinner_selectivoacumulativo.getSelectedItemPosition() > 0 && 
					this.edittext_selectivoacumulativo.getText().toString().equals(""))
				this.anyadeLineaSelectivo();
			
			cargado = true;
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 9)
		{
			cargado = true;
		}	
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 10)
		{
			try
			{
				// The deprecated Date constructor counts years from 1900 and months from 0, so the
				// year is offset by 1900. The picker's month, already 0-based, is passed
				// unchanged.
				fec = new Date(this.dp_infohora.getYear()-1900,this.dp_infohora.getMonth(),this.dp_infohora.getDayOfMonth(),this.tp_infohora.getCurrentHour(),this.tp_infohora.getCurrentMinute());
			
				uiParteGuiado.arbol_en_resolucion.setValor(fec);	
				cargado = true;				
			}
			catch (Exception e) 
			{
				cargado = false;
			}
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == -1)
		{
			// Only the fields that are visible become parameters. cargado is true even when none
			// is visible, unless setValor throws.
			lp = new ArrayDeParametros();
			
			if (this.spinner_fin_tipoinmueble.getVisibility() == View.VISIBLE)
				lp.add(new Parametro("id_inmueble", this.spinner_fin_tipoinmueble.getSelectedItemPosition()));
			cargado = true;
			
			if (this.spinner_fin_tiporesolucion.getVisibility() == View.VISIBLE)
			{
				rp = (ResolucionParte) this.spinner_fin_tiporesolucion.getSelectedItem();
				lp.add(new Parametro("id_resolucion", rp.getId()));
				cargado = true;
			}
			
			if (this.edittext_fin_resolucion.getVisibility() == View.VISIBLE)
			{
				lp.add(new Parametro("txt_resolucion", this.edittext_fin_resolucion.getText().toString()));
				cargado = true;
			}
			
			if (this.bt_firmar.getVisibility() == View.VISIBLE)
			{
				// firma may still be null here when no signature was drawn.
				lp.add(new Parametro("imagen", this.firma));
				cargado = true;
			}
			try 
			{
				uiParteGuiado.arbol_en_resolucion.setValor(lp);
			} 
			catch (Exception e) 
			{
				cargado = false;
			}			
		}
		
		return cargado;
	}

	/**
	 * Clears the widgets, then shows the layout for the node's type filled with its stored value.
	 * The auto-advance listeners are detached while values are restored and attached again
	 * afterwards. Any type not listed falls through to the info layout. At the end the title shows
	 * the Parte's address and comprobarCotas sets the navigation buttons.
	 */
	private void mostrarPosicionActual()
	{			
		String txt;
		Date fec;
		Calendar c;
		int dia,mes,anyo,hora,minutos;
		ResolucionParte rp;
		ArrayAdapter areso;

		this.reiniciarLayouts();
		
		if (uiParteGuiado.arbol_en_resolucion.getTipo() == 1 || uiParteGuiado.arbol_en_resolucion.getTipo() == 3)
		{
			// Mostramos el valor actual del nodo, si existe
			this.texto_booleano.setText(uiParteGuiado.arbol_en_resolucion.getTexto());	
			
			// Quitamos el evento onclick para no provocar con el
			// .setChecked que se haga clic automáticamente en el siguiente
			this.radiobutton_booleano_si.setOnClickListener(null);
			this.radiobutton_booleano_no.setOnClickListener(null);
			
			if (uiParteGuiado.arbol_en_resolucion.existeDato())
			{
				if (uiParteGuiado.arbol_en_resolucion.getValorBOOLEAN())
					this.radiobutton_booleano_si.setChecked(true);
				else
					this.radiobutton_booleano_no.setChecked(true);
			}
	
			// Devolvemos los eventos onclick
			this.radiobutton_booleano_si.setOnClickListener(this._click_sig);
			this.radiobutton_booleano_no.setOnClickListener(this._click_sig);
			
			this.mostrarLayout(this.layout_booleano);
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 2)
		{
			this.texto_texto.setText(uiParteGuiado.arbol_en_resolucion.getTexto());
			if (uiParteGuiado.arbol_en_resolucion.existeDato())
				this.edittext_texto.setText(uiParteGuiado.arbol_en_resolucion.getValorSTR());
			
			this.mostrarLayout(this.layout_texto);
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 4)
		{
			this.texto_tipoinmueble.setText(uiParteGuiado.arbol_en_resolucion.getTexto());
			
			// The listener is removed so that setSelection restoring the stored value cannot start
			// auto-advance.
			this.spinner_tipoinmueble.setOnItemSelectedListener(null);
			
			if (uiParteGuiado.arbol_en_resolucion.existeDato())
				this.spinner_tipoinmueble.setSelection(uiParteGuiado.arbol_en_resolucion.getValorINT());
			
			this.spinner_tipoinmueble.setOnItemSelectedListener(this._click_sig_select_item);
			this.mostrarLayout(this.layout_tipoinmueble);
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 5)
		{
			this.spinner_tiporesolucion.setOnItemSelectedListener(null);
						
			this.texto_tiporesolucion.setText(uiParteGuiado.arbol_en_resolucion.getTexto());
			
			// The adapter is rebuilt from the Parte on each visit, then searched for the stored
			// id. When the id is not found, the adapter's default selection stays.
			areso = new ArrayAdapter(this, android.R.layout.simple_spinner_item, parte_en_resolucion.getArrayTipoResolucion());			
			this.spinner_tiporesolucion.setAdapter(areso);
			if (uiParteGuiado.arbol_en_resolucion.existeDato())
			{
				for (int i = 0; i < this.spinner_tiporesolucion.getCount(); i++) 
				{
					rp = (ResolucionParte) this.spinner_tiporesolucion.getItemAtPosition(i);
					if (uiParteGuiado.arbol_en_resolucion.getValorINT() == rp.getId())
					{
						this.spinner_tiporesolucion.setSelection(i);
						break;
					}
				}
			}
			
			this.spinner_tiporesolucion.setOnItemSelectedListener(this._click_sig_select_item);
			this.mostrarLayout(this.layout_tiporesolucion);
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 6)
		{
			this.texto_insertafotos.setText(uiParteGuiado.arbol_en_resolucion.getTexto());
			
			// imagen_actual is static and survives the onResume after the camera or list screens,
			// so it is replaced only when null.
			if (uiParteGuiado.imagen_actual == null)
			{
				if (uiParteGuiado.arbol_en_resolucion.getNumeroImagenes() > 0)
					uiParteGuiado.imagen_actual = uiParteGuiado.arbol_en_resolucion.getValorARRAYIMAGENES().get(0);
				else
					uiParteGuiado.imagen_actual = null;
			}
			
			this.cargarImagenActual();
					
			// Comprobamos que tipo de botones debe mostrarse
			if (uiParteGuiado.arbol_en_resolucion.getDestino() == 4 && !this.no_permitir_galeria)
			{
				// Si el servicio web no prohíbe la galería
				// mostramos el botón de galería
				this.bt_guardarfotogal.setVisibility(View.VISIBLE);
				
				// Cambiamos el aspecto de los botones
				this.bt_guardarfoto.setImageResource(R.drawable.boton_anyadirfoto);
				this.bt_eliminarfoto.setImageResource(R.drawable.boton_gomaborrar);
			}
			else
			{
				// Ocultamos el botón de galería
				this.bt_guardarfotogal.setVisibility(View.GONE);
				
				// Cambiamos el aspecto de los botones
				this.bt_guardarfoto.setImageResource(R.drawable.boton_anyadir);
				this.bt_eliminarfoto.setImageResource(R.drawable.boton_eliminar);
			}
			
			this.mostrarLayout(this.layout_insertafotos);
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 7 || uiParteGuiado.arbol_en_resolucion.getTipo() == 8)
		{
			this.spinner_selectivo.setOnItemSelectedListener(null);			
			
			// The node fills the shared adapter with its options, and the stored option is then
			// found by id.
			uiParteGuiado.arbol_en_resolucion.cargarAdaptador(adapter_selectivo);
			
			this.texto_selectivo.setText(uiParteGuiado.arbol_en_resolucion.getTexto());
			
			if (uiParteGuiado.arbol_en_resolucion.existeDato())
			{
				for (int i = 0; i < this.adapter_selectivo.getCount(); i++)
				{
					if (adapter_selectivo.getItem(i).getId() == uiParteGuiado.arbol_en_resolucion.getValorINT())
					{
						this.spinner_selectivo.setSelection(i);
						break;
					}					
				}
			}
			
			this.spinner_selectivo.setOnItemSelectedListener(this._click_sig_select_item);
			
			this.mostrarLayout(this.layout_selectivo);
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 9)
		{
			this.texto_baremo.setText(uiParteGuiado.arbol_en_resolucion.getTexto());
			
			// The baremo spinners are reset on each visit. The accumulated lines come back from
			// getValorSTR, and an empty value leaves the box as reiniciarLayouts left it.
			this.inicializaSpinnerBaremos();
			
			txt = uiParteGuiado.arbol_en_resolucion.getValorSTR();
			
			if (!Cadenas.EsNullOVacia(txt))
				this.edittext_baremos.setText(txt);
			
			this.mostrarLayout(this.layout_baremo);
		}		
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 10)
		{
			this.texto_hora.setText(uiParteGuiado.arbol_en_resolucion.getTexto());
			
			// A step with no stored date shows the current time. cargaValorAlNodo stores that time
			// unless the user changes it.
			fec = uiParteGuiado.arbol_en_resolucion.getValorDATE();
			if (fec == null)
				fec = new Date();
			
			c = Fecha.getCalendario(fec);
			
			dia = c.get(Calendar.DAY_OF_MONTH);
			mes = c.get(Calendar.MONTH);
			anyo = c.get(Calendar.YEAR);
			hora = c.get(Calendar.HOUR_OF_DAY);
			minutos = c.get(Calendar.MINUTE);
			
			this.tp_infohora.setCurrentHour(hora);
			this.tp_infohora.setCurrentMinute(minutos);
			this.dp_infohora.updateDate(anyo, mes,dia);
			
			this.mostrarLayout(this.layout_hora);
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == -1)
		{			
			// mostrarRequerimientos decides which final fields are visible before their stored
			// values are restored.
			this.mostrarRequerimientos();
			
			// The adapter is set before the parameters are read, so the id search below has
			// entries to match.
			areso = new ArrayAdapter(this, android.R.layout.simple_spinner_item, parte_en_resolucion.getArrayTipoResolucion());			
			this.spinner_fin_tiporesolucion.setAdapter(areso);
			
			ArrayDeParametros lp = uiParteGuiado.arbol_en_resolucion.getValorPARAMETROS();
			
			for (Parametro item : lp) 
			{
				if (item.getNombre() == "id_inmueble")
					this.spinner_fin_tipoinmueble.setSelection(item.getParametroINT());
				else if (item.getNombre() == "id_resolucion")
				{
					for (int i = 0; i < this.spinner_fin_tiporesolucion.getCount(); i++) 
					{
						rp = (ResolucionParte) this.spinner_fin_tiporesolucion.getItemAtPosition(i);
						if (rp.getId() == item.getParametroINT())
						{
							this.spinner_fin_tiporesolucion.setSelection(i);
							break;
						}
					}
				}
				else if (item.getNombre() == "txt_resolucion")
					this.edittext_fin_resolucion.setText(item.getParametro());
				else if (item.getNombre() == "imagen")
				{
					this.firma = (Imagen) item.getObjeto();
				}
			}
			
			// Runs after the selection is restored, so the sign button follows the restored
			// resolution type and overrides what mostrarRequerimientos set.
			this.mostrarBotonFirma();
			
			this.mostrarLayout(this.layout_fin);
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == -2)
		{
			this.texto_siguientebloque.setText(uiParteGuiado.arbol_en_resolucion.getTexto());
			this.mostrarLayout(this.layout_siguientebloque);
		}
		else if (uiParteGuiado.arbol_en_resolucion.getTipo() == 11)
		{
			this.spinner_selectivoacumulativo.setOnItemSelectedListener(null);			
			
			uiParteGuiado.arbol_en_resolucion.cargarAdaptador(this.adapter_selectivoacumulativo);						
			this.texto_selectivoacumulativo.setText(uiParteGuiado.arbol_en_resolucion.getTexto());
			// Without a key listener the box cannot be typed into; it changes only through the add
			// and remove buttons.
			this.edittext_selectivoacumulativo.setKeyListener(null);
			
			if (uiParteGuiado.arbol_en_resolucion.existeDato())
				this.edittext_selectivoacumulativo.setText(uiParteGuiado.arbol_en_resolucion.getValorSTR());
			
			this.spinner_selectivoacumulativo.setOnItemSelectedListener(this._click_sig_select_item);
			
			this.mostrarLayout(this.layout_selectivoacumulativo);
		}
		else 
		{
			this.texto_info.setText(uiParteGuiado.arbol_en_resolucion.getTexto());
			this.cargarInfoParte();
			try 
			{
				// Showing the info step marks the Parte as viewed. An interruption is ignored and
				// the layout is still shown.
				uiParteGuiado.parte_en_resolucion.marcarComoVisualizado();
			} 
			catch (InterruptedException e) 
			{
				
			}
			this.mostrarLayout(this.layout_info);
		}
		
		// The title shows the Parte's address, whatever the step type.
		this.texto_titulo.setText(uiParteGuiado.parte_en_resolucion.getDireccion());
		this.comprobarCotas();
	}
	
	private void inicializaSpinnerBaremos()
	{
		// The gremio is reset and cargaBaremos runs. situarseEnGremioDeParte then selects the
		// Parte's gremio, and that selection change reaches cargaBaremos again through the
		// listener. Any error leaves the spinners as they were.
		this.spinner_baremo_gremio.setSelection(0);
		try
		{
			this.cargaBaremos();
			this.situarseEnGremioDeParte();
		}
		catch (Exception e)
		{
			
		}
		this.spinner_baremo_cantidad.setSelection(0);
		this.spinner_baremo_tipo.setSelection(0);	
		this.spinner_baremo_listado.setSelection(0);
		
		this.adapter_baremos.clear();
		
		this.spinner_baremo_unidad.setSelection(0);
	}
	
	private void mostrarLayout(RelativeLayout layout)
	{
		// Compares by reference. Passing null, as onCreate does, hides every layout.
		for (RelativeLayout rl : this.array_layouts) 
		{
			if (rl == layout)
				rl.setVisibility(View.VISIBLE);
			else
				rl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * This runs whenever reiniciar_layouts is set, which onCreate already does for every
	 * instance.
	 */
	private void reiniciarLayouts()
	{
		if (this.reiniciar_layouts)
		{
			this.radiogroup_booleano.clearCheck();
			// Must come after clearCheck. Clearing fires onCheckedChanged with -1, which
			// asignarValorBooleano records as false.
			this.valor_booleano = BOOLEANO_NOASIGNADO;
			this.edittext_texto.setText("");
			this.spinner_tiporesolucion.setSelection(0);
			this.spinner_tipoinmueble.setSelection(0);
			// Hides the sample photo area until cargarInfoParte fills it again.
			this.cargarImagenEnInfo(null);		
			this.adapter_selectivo.clear();
			this.spinner_selectivo.setSelection(0);
			this.tp_infohora.setCurrentHour(0);
			this.tp_infohora.setCurrentMinute(0);
			this.spinner_fin_tipoinmueble.setSelection(0);
			this.spinner_fin_tiporesolucion.setSelection(0);
			this.edittext_fin_resolucion.setText("");
			this.edittext_selectivoacumulativo.setText("");
			// Only selects the first entry when the spinner has entries.
			if (this.spinner_selectivoacumulativo.getCount() > 0)
				this.spinner_selectivoacumulativo.setSelection(0);
		}
	}
}

/*
 * Renders a list of Parte records as rows, using one of four row layouts picked either for the
 * whole adapter or per service through getFormatoServicio. getView builds each row in a fixed
 * order. It reads service parameters into an OpcionesFormateo, inflates the layout, looks up the
 * views that layout has, passes the options to formatear for visibility, and then fills text and
 * enabled states from the Parte. Every action view carries the Parte in its tag and reads it back
 * on click. Most screen launches first store the part through Sistema.setParteActual, so the
 * opened activity finds it in that shared state. posseleccionada tracks the selected row: it is
 * reset by clear and pulled back to 0 by add.
 */
package ak.pgasiniestros.core;

import ak.android.Componentes;
import ak.dialogo.DialogoSiNo;
import ak.dialogo.DialogoSimple;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.pgasiniestros.R;
import ak.pgasiniestros.UI.uiAsignarOperario;
import ak.pgasiniestros.UI.uiCita;
import ak.pgasiniestros.UI.uiDibujo;
import ak.pgasiniestros.UI.uiListaImagen;
import ak.pgasiniestros.UI.uiMensajes;
import ak.pgasiniestros.UI.uiParte;
import ak.pgasiniestros.UI.uiParteGuiado;
import ak.pgasiniestros.UI.uiUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Rows are built only from elementos, the list given to the constructor; getView and
 * getSeleccionado index into it directly instead of calling getItem.
 */
public class AdapterParte extends ArrayAdapter<Parte>
{
	
	/**
	 * FORMATO_SIN means no adapter-wide layout, so getFormatoServicio derives one per service;
	 * FORMATO_0 to FORMATO_3 select fila_listview_parte, fila_listview_parte_reduc,
	 * fila_listview_parte_2 and fila_listview_parte_3 in getView.
	 */
	public static final int FORMATO_SIN = -1;
	public static final int FORMATO_0 	= 0;
	public static final int FORMATO_1 	= 1;
	public static final int FORMATO_2 	= 2;
	public static final int FORMATO_3 	= 3;	
	
	/**
	 * Adapter-wide format, kept by setFormato within FORMATO_SIN..FORMATO_3.
	 */
	private int _vista_seleccionada=0;	
	/**
	 * Key in the per-dialog parameter collection built by realizarCheckIn, so the confirmation can
	 * re-enable or disable the same row's button.
	 */
	private static final String PARAM_BOTON_CHECKIN="PARAM_BOTON_CHECKIN";	

	/**
	 * Used both as a key in realizarCheckIn's own collection and as the key in the static
	 * ColeccionDeParametros that enviarInfo uses to pass the part to its accept handler.
	 */
	private static final String PARAM_PARTE="PARAM_PARTE";
	private static final String PARAM_TEXTVIEW_INFO="PARAM_TEXTVIEW_INFO";	
		
	/**
	 * Constructor context, used by the not-attend and send-info dialogs for inflating, building
	 * dialogs, strings and toasts.
	 */
	private Context cont;
    private ArrayList<Parte> elementos = null;
        
    /**
     * Index into elementos of the selected row; -1 means nothing selected.
     */
    private int posseleccionada = -1;
 
    /**
     * formato_listado goes through setFormato, so an out-of-range value such as 9 ends up as
     * FORMATO_0.
     */
    public AdapterParte(Context context, int textViewResourceId, ArrayList<Parte> objects,int formato_listado)
    {
            super(context, textViewResourceId, objects);
            inicializar(context,textViewResourceId,objects,formato_listado);
    }

    
    
    /**
     * Sets the format, keeps the list and context references, then calls Sistema.cambiarATemaEnUso
     * with the same context before any row is inflated.
     */
    private void inicializar(Context context, int textViewResourceId, ArrayList<Parte> objects,int vista_sel)
    {
    	
		setFormato(vista_sel);
                        
        elementos=objects;
        
        cont=context; 
        
        Sistema.cambiarATemaEnUso(context);
    }
    
	   /**
	    * Options that getView fills from the row's service and hands to formatear. Description,
	    * message button and end date start hidden; agenda, drawing, mail, sign and check-in start
	    * shown. If reading the service throws partway, fields set before the throw keep their new
	    * values and the rest keep these defaults.
	    */
	   private class OpcionesFormateo
	   {
		   public View v=null;
		   public Parte p=null;
		   public int formato=0;
		   public boolean mostrar_descripcion=false;
		   public boolean mostrar_enviar_msj=false;
		   public boolean mostrar_fecha_fin=false;
		   public boolean mostrar_agenda=true;
		   public boolean mostrar_dibujo=true;
		   public boolean mostrar_enviar_por_mail=true;
		   public boolean mostrar_firmar=true;
		   public boolean mostrar_hacer_checkin=true;			   
	   }
    
	   /**
	    * Does its own per-format lookups on opc.v instead of using getView's references, then
	    * shows or hides each view from the flags. For format 1 only the text views are looked up,
	    * so every button variable is null; for any format outside 0..3 all of them are null. Does
	    * nothing when opc or opc.v is null.
	    */
	   private void formatear(OpcionesFormateo opc)
	   {
		   if (opc!=null)
		   {
			   if (opc.v!=null)
			   {
				   
			    TextView label_cita_ini=null;
			    TextView label_cita_fin=null;
			    
			    TextView cita_fin=null;
			    TextView descripcion=null;
			    
			    ImageButton ibEnvioInfo=null;
			    ImageButton ib_agenda=null;
			    ImageButton ib_dibujo=null;
			    ImageButton ib_enviar_por_mail=null;
			    ImageButton ib_firmar=null;
			    ImageButton btRealizaCheckIn=null;
			    // Formats 0 and 3 use identical ids; format 2 places the start label, end label,
			    // end value and description on tv7, tv9, tv10 and tv4 instead.
			    if (opc.formato==0)
			    {
					label_cita_ini=(TextView)opc.v.findViewById(R.id.tv10);
					label_cita_fin=(TextView)opc.v.findViewById(R.id.tv31);
					cita_fin=(TextView)opc.v.findViewById(R.id.tv32);
					descripcion=(TextView)opc.v.findViewById(R.id.tv33);
					
					ibEnvioInfo=(ImageButton)opc.v.findViewById(R.id.ib6);					
					ib_agenda=(ImageButton)opc.v.findViewById(R.id.ib5);
					ib_dibujo=(ImageButton)opc.v.findViewById(R.id.ib1);
					ib_enviar_por_mail=(ImageButton)opc.v.findViewById(R.id.ib4);
					ib_firmar=(ImageButton)opc.v.findViewById(R.id.ib3);
					
					btRealizaCheckIn=(ImageButton)opc.v.findViewById(R.id.ib8);
					
			    }else if (opc.formato==1)
			    {
					label_cita_ini=(TextView)opc.v.findViewById(R.id.tv10);
					label_cita_fin=(TextView)opc.v.findViewById(R.id.tv21);
					cita_fin=(TextView)opc.v.findViewById(R.id.tv22);
					descripcion=(TextView)opc.v.findViewById(R.id.tv23);
					
					
			    }else if (opc.formato==2)
			    {
					label_cita_ini=(TextView)opc.v.findViewById(R.id.tv7);
					label_cita_fin=(TextView)opc.v.findViewById(R.id.tv9);					
					cita_fin=(TextView)opc.v.findViewById(R.id.tv10);
					descripcion=(TextView)opc.v.findViewById(R.id.tv4);
					
					ibEnvioInfo=(ImageButton)opc.v.findViewById(R.id.ib6);
					
					ib_agenda=(ImageButton)opc.v.findViewById(R.id.ib5);
					ib_dibujo=(ImageButton)opc.v.findViewById(R.id.ib1);
					ib_enviar_por_mail=(ImageButton)opc.v.findViewById(R.id.ib4);
					ib_firmar=(ImageButton)opc.v.findViewById(R.id.ib3);
					
					btRealizaCheckIn=(ImageButton)opc.v.findViewById(R.id.ib8);
					
			    }else if (opc.formato==3)
			    {
					label_cita_ini=(TextView)opc.v.findViewById(R.id.tv10);
					label_cita_fin=(TextView)opc.v.findViewById(R.id.tv31);
					cita_fin=(TextView)opc.v.findViewById(R.id.tv32);
					descripcion=(TextView)opc.v.findViewById(R.id.tv33);
					
					ibEnvioInfo=(ImageButton)opc.v.findViewById(R.id.ib6);					
					ib_agenda=(ImageButton)opc.v.findViewById(R.id.ib5);
					ib_dibujo=(ImageButton)opc.v.findViewById(R.id.ib1);
					ib_enviar_por_mail=(ImageButton)opc.v.findViewById(R.id.ib4);
					ib_firmar=(ImageButton)opc.v.findViewById(R.id.ib3);
					btRealizaCheckIn=(ImageButton)opc.v.findViewById(R.id.ib8);
					
			    }
			    // Componentes visibility flags: 1 shows the view, 0 hides it
				if (opc.mostrar_fecha_fin)
				{
					
					   Componentes.cambiarVisibilidadDeUnView(label_cita_fin, 1);
					   Componentes.cambiarVisibilidadDeUnView(cita_fin, 1);
					   Componentes.setTexto(label_cita_ini, R.string.fila_listviewparte_cit_ini);
					
				}else
				{
					
						Componentes.cambiarVisibilidadDeUnView(label_cita_fin, 0);
						Componentes.cambiarVisibilidadDeUnView(cita_fin, 0);
						Componentes.setTexto(label_cita_ini, R.string.fila_listviewparte_cit);
					
				}
				
				if (opc.mostrar_descripcion)
				{
					Componentes.cambiarVisibilidadDeUnView(descripcion, 1);
				}else
				{
					Componentes.cambiarVisibilidadDeUnView(descripcion, 0);
				}
				
				if (opc.mostrar_enviar_msj)
				{
					Componentes.cambiarVisibilidadDeUnView(ibEnvioInfo, 1);					
				}else
				{
					Componentes.cambiarVisibilidadDeUnView(ibEnvioInfo, 0);					
				}
				
				if (opc.mostrar_agenda)
				{
					Componentes.cambiarVisibilidadDeUnView(ib_agenda, 1);					
				}else
				{
					Componentes.cambiarVisibilidadDeUnView(ib_agenda, 0);					
				}
				
				if (opc.mostrar_dibujo)
				{
					Componentes.cambiarVisibilidadDeUnView(ib_dibujo, 1);					
				}else
				{
					Componentes.cambiarVisibilidadDeUnView(ib_dibujo, 0);					
				}
				
				if (opc.mostrar_enviar_por_mail)
				{
					Componentes.cambiarVisibilidadDeUnView(ib_enviar_por_mail, 1);					
				}else
				{
					Componentes.cambiarVisibilidadDeUnView(ib_enviar_por_mail, 0);					
				}
				
				// Reads opc.p without a null check; getView always sets opc.p before calling.
				// getView later overrides this enabled state with esPosibleRealizarCheckIn.
				if (btRealizaCheckIn!=null) btRealizaCheckIn.setEnabled(!opc.p.seHaRealizadoCheckIn());
				if (opc.mostrar_hacer_checkin)
				{
					Componentes.cambiarVisibilidadDeUnView(btRealizaCheckIn, 1);
				}else
				{
					Componentes.cambiarVisibilidadDeUnView(btRealizaCheckIn, 0);
				}
				// When the service hides signing, the button is still shown for a part in state 4,
				// or when no part is set. For example, state 2 hides it and state 4 shows it.
				if (opc.mostrar_firmar)
				{
					Componentes.cambiarVisibilidadDeUnView(ib_firmar, 1);					
				}else
				{
					if (opc.p!=null) 
					{
						if (opc.p.getEstado()==4)
						{
							Componentes.cambiarVisibilidadDeUnView(ib_firmar, 1);	
						}else
						{
							Componentes.cambiarVisibilidadDeUnView(ib_firmar, 0);						
						}
						
					}else
					{
						Componentes.cambiarVisibilidadDeUnView(ib_firmar, 1);											
					}
				}
			   }
			   
			   
		   }
	   }
	   
	   /**
	    * Accepts -1..3 unchanged and maps anything else, for example 7, to FORMATO_0. Unlike
	    * setSelectedPosition it does not call notifyDataSetChanged, so existing rows keep their
	    * layout until the list is redrawn.
	    */
	   public void setFormato(int formato)
	   {
		   if (formato>=FORMATO_SIN && formato<=FORMATO_3)
		   {
			   _vista_seleccionada=formato;
		   }else
		   {
				//--- FORMATOS ESTANDARES
			   _vista_seleccionada=FORMATO_0;			   
		   }
		   
	   }
	   
	   public int getFormatoGlobal()
	   {
		   return _vista_seleccionada;
	   }
    
	   /**
	    * Stores the position without a range check and redraws the list through
	    * notifyDataSetChanged.
	    */
	   public void setSelectedPosition(int pos)
	   {
		   posseleccionada = pos;
	       notifyDataSetChanged();
	   }
	   
	   public int getSelectedPosition()
	   {
		   return posseleccionada;
	   }
	
	   /**
	    * Returns null when nothing is selected or when the stored position is outside elementos,
	    * for example position 5 in a 3-item list; the exception from get is swallowed.
	    */
	   public Parte getSeleccionado()
	   {
			Parte parte=null;	
			
			if (posseleccionada==-1)
			{
				
			}else
			{
				try
				{
					parte = (Parte)elementos.get(posseleccionada);
				}catch (Exception ex)
				{
					
				}
			}

			
			return parte;
				   
	   }

	   /**
	    * Clears through ArrayAdapter and then drops the selection to -1.
	    */
	   public void clear()
	   {
		   super.clear();
			posseleccionada=-1;
	   }
	   
	   /**
	    * After a clear the selection is -1, so the first add moves it to 0. A position past the
	    * new count is pulled back to 0 too; a valid selection is kept.
	    */
	   public void add(Parte elemento)
	   {
		   super.add(elemento);
		   
		   if (posseleccionada<0 || posseleccionada>=this.getCount()) posseleccionada=0;
	   }

       
     
       /**
        * An exception from setParteActual is shown as a toast, but uiCita is still started.
        */
       private void CargaCita(Parte paux)
       {

           try
           {
               Sistema.setParteActual(paux);
           }catch(Exception ex)
           {
               Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
           }

           Intent i= new Intent(getContext(),uiCita.class);
           getContext().startActivity(i);
       }
       
       
       /**
        * With a global format set, that format is returned whatever the service is. Otherwise an
        * unknown service gives FORMATO_0, and the service parameters are checked in order 37, 20,
        * 4. For example, a service with 20 and 4 both active gets FORMATO_2, and one with 37
        * active gets FORMATO_3 whatever else is set. Callers catch any exception and keep
        * FORMATO_0.
        */
       private int getFormatoServicio(int id_servicio) throws Exception
       {
   			int serv_resultado=FORMATO_0;
   			if (getFormatoGlobal()==FORMATO_SIN)
   			{
   		  	  ServicioWeb s=ServicioWeb.get(id_servicio);
   		  	  if (s==null)
   		  	  {
   		  		 serv_resultado=FORMATO_0;
   		  	  }else
   		  	  {
   		  		  if (s.ParametroActivo(37))
   		  		  {
   		  			 serv_resultado=FORMATO_3;
   		  		  }else
   		  		  {
   		  			  if (s.ParametroActivo(20))
   		  			  {
   		  				 serv_resultado=FORMATO_2;
   		  			  }else if (s.ParametroActivo(4))
   		  			  {
   		  				 serv_resultado=FORMATO_1;
   		  			  }else
   		  			  {
          			       serv_resultado=FORMATO_0;
   		  			  }
   		  		  }
   		  		  
   		  	  }
   			}else
   			{
   		 	   serv_resultado=getFormatoGlobal();
   			}
   			
   			return serv_resultado;
       }
       
       
       /**
        * Branches on the part's lock state. State 1 asks yes/no: yes marks the part in progress
        * and then loads it, no loads it without marking. State 2 shows a notice whose accept loads
        * it. Any other value loads it at once. Each listener casts the object given to the dialog
        * constructor rather than using the captured p.
        */
       private void IniciarParte(final Parte p) throws Exception
       {
    	   
        	AkOnClickListener clickno= new AkOnClickListener(){

				@Override
				public void onButtonClick(int indice, Object objeto,
						ColeccionDeParametros parametros, Context contexto) {

					// Errors from CargaParte are swallowed on this path.
					if (objeto!=null)
					{
						final Parte p = (Parte)objeto;
						
						
	        	    	   try
	        	    	   {
	        		    		CargaParte(p);
	        	    	   }catch (Exception e)
	        	    	   {}	        	
					}


					
				}};
				
				
			// Handles the yes answer to the lock question.
			AkOnClickListener clicksi=new AkOnClickListener(){

				@Override
				public void onButtonClick(int indice, Object objeto, ColeccionDeParametros parametros, Context contexto) {
					
					if (objeto!=null)
					{
						final Parte p= (Parte)objeto;
						
				        // marcaComoParteEnCurso runs first. If it throws, CargaParte is skipped
				        // and the error message is shown.
				        try
				        {
				     	   p.marcaComoParteEnCurso();
				     	   	CargaParte(p);
				        }catch(Exception ex)
				        {
				        	DialogoSimple.mostrarTexto(ex.getMessage(), getContext());
				     	   
				        }						
					}

				}};
   			
   			// Handles accept on the not-locked notice.
   			AkOnClickListener clickaceptar= new AkOnClickListener(){

				@Override
				public void onButtonClick(int indice, Object objeto,
						ColeccionDeParametros parametros, Context contexto) {
					
					if (objeto!=null)
					{
						final Parte p = (Parte)objeto;
						try
						{
							CargaParte(p);
						}catch (Exception e)
						{
							
						}						
					}

					
				}};
					
					
				// The dialogs get p as their object, and that is what arrives as objeto in the
				// listeners above.
				int estado_blq=p.getEstadoBloqueo();

				
				if (estado_blq==1)
				{
					String txt=getContext().getString(R.string.form_parte_bloquear);
					DialogoSiNo diag_bloquear= new DialogoSiNo(getContext(), txt, clicksi,clickno,p);
					diag_bloquear.show();
				}else
				{
					if (estado_blq==2)
					{
						String txt=getContext().getString(R.string.form_parte_no_bloqueado);
						DialogoSimple diag_simple= new DialogoSimple(getContext(),txt,clickaceptar,p);
						diag_simple.show();

			        }else
			        {
			        	CargaParte(p);
				        
			        }	
				}
				
			    
       }
       
       /**
        * Stores the part in Sistema, then opens the guided screen only when a guided part exists
        * for its service and trade and the part is in state 0; otherwise it opens uiParte.
        */
       private void CargaParte(Parte paux)
       {
		   boolean cargar_parte_guiado=false;
		   

	        try
	        {
	     	   Sistema.setParteActual(paux);
	     	   // Clearing first leaves the opened screen with a single "parte" entry, holding this
	     	   // part.
	     	   Sistema.getParametrosActuales().clear();
	     	   Sistema.getParametrosActuales().add(new Parametro("parte",paux));
	     	   
	        }catch(Exception ex)
	        {
	     	   Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
	        }				    	

	        
		   // If existeParteGuiado throws, cargar_parte_guiado stays false and the normal screen is
		   // used.
		   try
		   {
			   cargar_parte_guiado=BaseDeDatos.existeParteGuiado(paux.getIdServicioWeb(),paux.getGremio().IDGremio);	   				   
			   // A guide that exists is used only in state 0; for example, a part in state 2 with
			   // a guide still opens uiParte.
			   if (cargar_parte_guiado)
			   {
				   if (paux.getEstado()==0)
				   {
					   cargar_parte_guiado=true;
				   }else
				   {
					   cargar_parte_guiado=false;   
				   }
			   }
			   
		   }catch (Exception ex)
	   		{
   			 
   		}				    
			    
				    if (cargar_parte_guiado)
				    {
				    	int formato=FORMATO_0;
				    	
				    	
				    	try
				    	   {
					    		formato=getFormatoServicio(paux.getIdServicioWeb());
				    	   }catch (Exception e)
				    	   {}						
						
			    		
						// Only the reduced layout asks for confirmation before opening the guided
						// screen; answering no leaves the user on the list.
						if (formato==FORMATO_1)
						{
							
							DialogInterface.OnClickListener clicksi= new DialogInterface.OnClickListener(){

									@Override
									public void onClick(DialogInterface dialog,int which)
									{
										
										Intent i=new Intent(getContext(),uiParteGuiado.class);
									    getContext().startActivity(i);							
										
									}};
									
									
								DialogInterface.OnClickListener clickno= new DialogInterface.OnClickListener(){

									@Override
									public void onClick(DialogInterface dialog, int which)
										{
											
										}};				
							
								
								
							uiUtils.MuestraDialogoSiNo(getContext(),getContext().getString(R.string.fila_listviewparte_parteguiado_reduc),clicksi,clickno);
						}else
						{
							Intent i=new Intent(getContext(),uiParteGuiado.class);
						    getContext().startActivity(i);							
						}
						
						
					}else
					{
						  Intent i= new Intent(getContext(),uiParte.class);
					      getContext().startActivity(i);
					}
       }

      
         /**
          * The image type goes both into uiListaImagen's static parameters and into the "tipo"
          * extra, here 0; CargaFotos uses 1, and both places must agree.
          */
         private void CargaDibus(Parte paux)
         {
        	 
            try
            {
         	   Sistema.setParteActual(paux);
            }catch(Exception ex)
            {
         	   Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }		
            
            uiListaImagen.getParametros().setParametro(new ak.parametro.Parametro(uiListaImagen.PARAM_TIPO, 0));
            uiListaImagen.getParametros().setParametro(new ak.parametro.Parametro(uiListaImagen.PARAM_PARTE,paux));
            Intent i= new Intent(getContext(),uiListaImagen.class);
            i.putExtra("tipo",0);
            getContext().startActivity(i);
            
            
         }     
         /**
          * Same flow as CargaDibus with image type 1 in both the static parameter and the extra.
          */
         private void CargaFotos(Parte paux)
         {


            try
            {
         	   Sistema.setParteActual(paux);
            }catch(Exception ex)
            {
         	   Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }		
            
            uiListaImagen.getParametros().setParametro(new ak.parametro.Parametro(uiListaImagen.PARAM_TIPO, 1));
            uiListaImagen.getParametros().setParametro(new ak.parametro.Parametro(uiListaImagen.PARAM_PARTE,paux));
            Intent i= new Intent(getContext(),uiListaImagen.class);
            i.putExtra("tipo",1);
            getContext().startActivity(i);
            
         }    
         
         
        /**
         * Gives text only for FORMATO_2; every other format, or a null part, gives "". Fields are
         * joined with " - " in a fixed order. If phone formatting throws, the text ends after the
         * town followed by " - ".
         */
        private String getInfo1Linea(int id_formato,Parte p)
        {
        	String txt="";
        	
        	if (p!=null)
        	{
        		if (id_formato==FORMATO_2)
        		{
        			txt+=p.getCompaniaShow()+" - ";
        			txt+=p.getNumSiniestroShow()+" - ";
        			txt+=p.getNombre()+" - ";
        			txt+=p.getDireccion()+" - ";
        			txt+=p.getProvincia()+" - ";
        			txt+=p.getPoblacion()+" - ";
        			
        			try
        			{
        				txt+=p.getTelefonosFormateados();
        			}catch (Exception ex)
        			{
        				
        			}
        			
        		}
        	}
        	
        	return txt;
        }
        
        /**
         * Opens the operator-assignment dialog for p; the row button is enabled only when
         * sePermiteAsignarOperario allows it.
         */
        private void asignarOperario(Parte p)
        {
              uiAsignarOperario diag_asig= new uiAsignarOperario(getContext(),p);
              diag_asig.show();
              
        }
        
         /**
          * Gathers status lines in a fixed order: unassigned, photo required, guided, pending
          * confirmation, in progress, operator assigned, assigned by, check-in reminder, alarm.
          * They are joined with newline as separator and "- " as prefix, and "" is returned when
          * none apply. v is used only for its Context, so any view of the row works.
          * ServicioWeb.get sits outside the try blocks, so an exception from it reaches the
          * caller.
          */
         private String getInfo(Parte p,View v) throws Exception
         {
        	 
      		boolean parte_encurso=false;	
      		ArrayList<String> array_info= new ArrayList<String>();
      		
      		
      		boolean parte_guiado=false;
      		// If the guided lookup throws, the guided line is simply left out.
      		try
      		{
      			parte_guiado=BaseDeDatos.existeParteGuiado(p.getIdServicioWeb(), p.getGremio().IDGremio);
        	}catch (Exception e)
        	{
        		
        	}
      		
      		ServicioWeb s=ServicioWeb.get(p.getIdServicioWeb());
        	boolean foto_ini = false;
        	boolean debe_realizar_checkin = false;
        	// A null service throws on the first call here and is caught, so the photo and
        	// check-in flags fall back to false. parte_encurso is not reset, but it cannot have
        	// been set before a throw.
        	try
        	{
            	 foto_ini=s.ParametroActivo(0);
                 debe_realizar_checkin=s.ParametroActivo(34);   
                 // The part counts as in progress when the service's in-progress reference equals
                 // this part's ID.
                 if (s.getRefParteEnCurso()==p.ID) parte_encurso=true;
        	}catch (Exception e)
        	{
        		foto_ini=false;
        		debe_realizar_checkin=false;
        	}

      		   		   		
	       	int estado_parte=p.getEstado();
	  		if (estado_parte==3)
	  		{
	           	      array_info.add(v.getContext().getString(R.string.fila_listviewparte_desasignado));
	            
	  		}
	  		
	  		// The photo reminder appears only while the service requires an initial photo and the
	  		// part has none yet.
	  		if (foto_ini && !p.TieneFotografias())
	  		{
	  			array_info.add(v.getContext().getString(R.string.form_listviewparte_requerirfoto));
	  		}
	  		
				    
		    	if (parte_guiado && estado_parte==0) 
		    	{
		           	      array_info.add(v.getContext().getString(R.string.fila_listviewparte_parteguiado));
		            
		    	}	
		    	
		    	
		    	if (estado_parte==5)
		    	{
		           	      array_info.add(v.getContext().getString(R.string.fila_listviewparte_pendiente_confirmacion));
		           	      
		    	
		    	}	    				    	
		    	
		    	if (parte_encurso)
		    	{
		           	      array_info.add(v.getContext().getString(R.string.fila_listviewparte_encurso));
		            
		    	}			    	
		    	
		    	
		    	// An assigned operator gives one line for state 0 and another for every other
		    	// state.
		    	if (p.existeOperarioAsignado())
		    	{
		    		if (estado_parte==0)
		    		{
		    			array_info.add(v.getContext().getString(R.string.fila_listviewparte_parte_asignado));
		    		}else
		    		{
		    			array_info.add(v.getContext().getString(R.string.fila_listviewparte_parte_asignado_terminado));
		    		}
		    				        
		    	}			
		    	
		    	// When the user is not the lead operator, the lead operator's name is appended to
		    	// the assigned-by text.
		    	if (!p.esOpearioTitular())
		    	{
		    		array_info.add(v.getContext().getString(R.string.fila_listviewparte_parte_asignado_por)+p.getNombreOperarioTitular());
		    	}
		    	
		    	
		    	
		    	// The reminder needs both a possible check-in on the part and service parameter
		    	// 34.
		    	if (p.esPosibleRealizarCheckIn() && debe_realizar_checkin)
		    	{
		           	      array_info.add(v.getContext().getString(R.string.fila_listviewparte_no_olvidar_checkin));			    		
		    	}
		    	
		      	// Alarm states 1 and 3 add a line with the next alarm date formatted by
		      	// Fecha.DateToFormatoFecha; other states add nothing.
		      	if (p.getEstadoAlarma()==1)
		    	{
		           	      array_info.add(v.getContext().getString(R.string.fila_listviewparte_aviso)+" "+Fecha.DateToFormatoFecha(p.getFechaSiguienteAlarma()));			    		
		    	}else if (p.getEstadoAlarma()==3)
		    	{
		           	      array_info.add(v.getContext().getString(R.string.fila_listviewparte_alarma)+" "+Fecha.DateToFormatoFecha(p.getFechaSiguienteAlarma()));			    		
		    	}			    	
		    	
		       	String resultado="";
		       	
		       	
		       	if (array_info.size()>0)
		       	{
		       		resultado=Cadenas.getArrayEnString(array_info, "\n", "- ");
		       	}
		       	
		       	return resultado;

         	
         }        
         
        /**
         * Always inflates a fresh row. Order: read service options, read part data, check for a
         * guide, pick the format, inflate, look up that layout's views, run formatear, then fill
         * texts, enabled states and listeners. Views absent from a layout stay null and each fill
         * step skips them.
         */
        @Override
         public View getView(int position, View convertView, ViewGroup parent)
         {
        	 	
                View v = convertView;
                Parte p=elementos.get(position);
                
                // Rows are not recycled: a new view is always inflated
                boolean inflar=false;
                
               if (!inflar) v=null;
                
               OpcionesFormateo opc= new OpcionesFormateo();
              
               
                RelativeLayout fondo;
                boolean parte_guiado=false;
                
                boolean bloquear_visualizar=false;
                
                boolean tiene_foto=false;
                boolean tiene_firma=false;
                
                String nom_gremio="";
                String telefonos="";                
                
                boolean foto_ini=false;                
                boolean permitir_modif_cita=false;
                
                try
                {
                	// A null service throws a NullPointerException on the next line, which is
                	// caught; the flags then keep the OpcionesFormateo defaults.
                	ServicioWeb s=ServicioWeb.get(p.getIdServicioWeb());
                	foto_ini=s.ParametroActivo(0);
                	permitir_modif_cita=s.ParametroActivo(3);
                	
                	opc.mostrar_descripcion=s.ParametroActivo(18);
                	opc.mostrar_enviar_msj=!s.ParametroActivo(23);
                	
                	// The agenda button is hidden when the service turns it off, and also for any
                	// part in state 5.
                	opc.mostrar_agenda=(!s.ParametroActivo(27) && p.getEstado()!=5);
                	opc.mostrar_dibujo=!s.ParametroActivo(28);
                	opc.mostrar_firmar=!s.ParametroActivo(29);
                	
                	opc.mostrar_enviar_por_mail=!s.ParametroActivo(25);
                	// Check-in stays visible unless parameter 35 is active, but parameter 34
                	// forces it back on; for example, 35 and 34 both active still show it.
                	opc.mostrar_hacer_checkin=(!s.ParametroActivo(35) || s.ParametroActivo(34));
                	
                	
                }catch (Exception e)
                {
                	foto_ini=false;
                	permitir_modif_cita=false;
                }
	   		   
                // One try covers all four reads, so a throw in an earlier one leaves the later
                // values at their defaults; for example, a failure in getNombreGremio leaves
                // telefonos as "" and tiene_firma false.
                try
               	{
	          	   tiene_foto=p.TieneFotografias();
	          	   nom_gremio=p.getNombreGremio();
	          	   telefonos=p.getTelefonosFormateados();
	          	   tiene_firma=p.TieneFirma();
               	}catch (Exception e)
               	{}

                // The guided flag later disables several actions for parts in state 0.
                try
                {
                	parte_guiado=BaseDeDatos.existeParteGuiado(p.getIdServicioWeb(), p.getGremio().IDGremio);
                }catch (Exception e)
                {}

                int formato=FORMATO_0;
	    	   	   try
	    	   	   {
	    		    		// A failure keeps FORMATO_0, matching the default layout inflated
	    		    		// below.
	    		    		formato=getFormatoServicio(p.getIdServicioWeb());
	    	   	   }catch (Exception e)
	    	   	   {}	                
	    	   	   
	    	   	   opc.formato=formato;
	    	   	   
		           if (!inflar)
		           {
	                      // Inflated with a null parent; any format other than 1, 2 or 3 uses the
	                      // default layout.
	                      LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                      
	                      if (formato==FORMATO_1)
	                      {
		   		    		v=vi.inflate(R.layout.fila_listview_parte_reduc,null);
		   		    		
	                      }else if (formato==FORMATO_2)
	                      {
	   		    		v=vi.inflate(R.layout.fila_listview_parte_2,null);
	                      }else if (formato==FORMATO_3)
	                      {
	   		    		v=vi.inflate(R.layout.fila_listview_parte_3,null);
	                      }else
	                      {
	   		    		v=vi.inflate(R.layout.fila_listview_parte,null);
	                      }
	                      
		           }
		           
		           opc.v=v;
		           
		           // The row tag holds the Parte. Only the reduced layout makes the whole row
		           // clickable, and its listener reads the tag to start the part; the other
		           // layouts use the visualizar button.
		           v.setTag(p);
		           
		           if (formato==FORMATO_1)
		           {
				 		   View.OnClickListener ocl= new View.OnClickListener(){
				 		 
				 				@Override
				 		        public void onClick(View v)
				 				{
				 					try
				 					{
					 		            Parte p=(Parte) v.getTag();
					 		            IniciarParte(p);
				 					}catch (Exception e)
					                {
					             	   Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					                }

				 				}};
					 		   v.setOnClickListener(ocl);	
		           }
		      
               TextView nom = null;
               TextView feccita = null;
               
               
               TextView tramitador = null;
               TextView dir = null;
              TextView prov = null;
              TextView pob = null;
              TextView cp = null;
              TextView comp = null;
              TextView navi = null;
              TextView nsin = null;
              TextView pol = null;
              TextView tel = null;
              TextView proveeser = null;
              Button cita=null;
              Button noatender=null;
              Button visualizar=null;
              ImageButton listadibus=null;
              ImageButton listafotos=null;
              ImageButton btfirma=null;
              TextView info=null;
              TextView gremio=null;
              
              
              TextView info_1_linea=null;
            
              ImageButton btmail=null;
            
              TextView nuevo=null;
              
              ImageButton btLlamada=null;
              
              ImageButton btEnvioMsj=null;
              ImageButton btListaMsj=null;
              ImageView ivNuevoMensaje=null;
            
              ImageView ivAlarma=null;           
                
              TextView cita_fin=null;
              ImageButton btRealizaCheckIn=null;
              ImageButton btAsignarOperario=null;
              
              TextView descripcion=null;
              
            // Each branch binds the views that its layout has. The ids differ between layouts, for
            // example the start date is tv11 in formats 0, 1 and 3 but tv8 in format 2.
            if (formato==FORMATO_0)
            {
	           fondo=(RelativeLayout)v.findViewById(R.id.rl1);
	     	   nom= (TextView)v.findViewById(R.id.tv1);
	              feccita= (TextView)v.findViewById(R.id.tv11);
	              
	              dir= (TextView)v.findViewById(R.id.tv2);
	              prov= (TextView)v.findViewById(R.id.tv3);
	              pob= (TextView)v.findViewById(R.id.tv4);
	              cp= (TextView)v.findViewById(R.id.tv9);
	              comp= (TextView)v.findViewById(R.id.tv13);
	              navi= (TextView)v.findViewById(R.id.tv15);
	              nsin= (TextView)v.findViewById(R.id.tv17);
	              pol= (TextView)v.findViewById(R.id.tv19);
	              tel= (TextView)v.findViewById(R.id.tv21);
	              
	              proveeser= (TextView)v.findViewById(R.id.tv27);
	              
	              
	              cita=(Button)v.findViewById(R.id.b2);
	              noatender=(Button)v.findViewById(R.id.b3);
	              visualizar=(Button)v.findViewById(R.id.b1);
	              listadibus=(ImageButton)v.findViewById(R.id.ib1);
	              listafotos=(ImageButton)v.findViewById(R.id.ib2);
	              btfirma=(ImageButton)v.findViewById(R.id.ib3);
	              
	              info=(TextView)v.findViewById(R.id.tv22);
	              gremio=(TextView)v.findViewById(R.id.tv25);

	              btmail=(ImageButton)v.findViewById(R.id.ib4);	              
	              nuevo=(TextView)v.findViewById(R.id.tv28);
	              
	              tramitador=(TextView)v.findViewById(R.id.tv30);
	              
	              btLlamada=(ImageButton)v.findViewById(R.id.ib5);
	              
	              
	              btEnvioMsj=(ImageButton)v.findViewById(R.id.ib6);
	              btListaMsj=(ImageButton)v.findViewById(R.id.ib7);
	              ivNuevoMensaje=(ImageView)v.findViewById(R.id.iv1);
	              
	              fondo=(RelativeLayout)v.findViewById(R.id.rl1);
	              
	              cita_fin= (TextView)v.findViewById(R.id.tv32);
	              
	  	           	btRealizaCheckIn=(ImageButton)v.findViewById(R.id.ib8);
	  	           	
	  	           	descripcion=(TextView)v.findViewById(R.id.tv33);  	                          	  
	  	           
	  	           	btAsignarOperario=(ImageButton)v.findViewById(R.id.ib9);               	           	
              	           	
              		ivAlarma=(ImageView)v.findViewById(R.id.iv2);               	           	
                          			    	 
            }
            else if (formato==FORMATO_1)
	           {
	              nom= (TextView)v.findViewById(R.id.tv1);
	              feccita= (TextView)v.findViewById(R.id.tv11);
	              // Reduced layout: most contact, action and message views are absent and stay
	              // null, so their fill and listener blocks below are skipped.
	              fondo=(RelativeLayout)v.findViewById(R.id.rl1);
	              
	              dir= null;
	              prov= null;
	              pob= (TextView)v.findViewById(R.id.tv19);
	              cp= (TextView)v.findViewById(R.id.tv15);
	              comp= null;
	              navi= null;
	              nsin= null;
	              pol= null;
	              tel= null;
	              cita=null;
	              visualizar=null;
	              listadibus=null;
	              listafotos=null;
	              btfirma=null;
	              info=(TextView)v.findViewById(R.id.tv24);
	              noatender=null;
	              gremio=(TextView)v.findViewById(R.id.tv13);
	              btmail=null;
	              proveeser= (TextView)v.findViewById(R.id.tv17);
	              nuevo=(TextView)v.findViewById(R.id.tv20);
	              
	              tramitador= null;
	              
	              btLlamada=null;
	              
	              btEnvioMsj=null;
	              btListaMsj=null;
	              
	              ivNuevoMensaje=(ImageView)v.findViewById(R.id.iv1);
	              
	              cita_fin= (TextView)v.findViewById(R.id.tv22);
	              
	  	           	btRealizaCheckIn=null;
	  	           	btAsignarOperario=null;
              	           	
	  	           	descripcion=(TextView)v.findViewById(R.id.tv23);
              	           	
              	ivAlarma=(ImageView)v.findViewById(R.id.iv2);                 	           	
                
	    	   }else if (formato==FORMATO_2)
	           {
	             // Format 2 has no name field; its identifying data goes into the single info line
	             // on tv3 instead.
	             nom= null;
	             feccita= (TextView)v.findViewById(R.id.tv8);
	              fondo=(RelativeLayout)v.findViewById(R.id.rl1);
	              dir= null;
	              prov= null;
	              pob= null;
	              cp= null;
	              comp= null;
	              navi= null;
	              nsin= null;
	              pol= null;
	              tel= null;
	              cita=null;
	              visualizar=(Button)v.findViewById(R.id.b1);
	              listadibus=(ImageButton)v.findViewById(R.id.ib1);
	              listafotos=(ImageButton)v.findViewById(R.id.ib2);
	              btfirma=(ImageButton)v.findViewById(R.id.ib3);
	              
	              info=(TextView)v.findViewById(R.id.tv11);
	              noatender=(Button)v.findViewById(R.id.b3);
	              				            
	              gremio=null;
	              
	              btLlamada=(ImageButton)v.findViewById(R.id.ib5);
	              
	              
	              btEnvioMsj=(ImageButton)v.findViewById(R.id.ib6);
	              btListaMsj=(ImageButton)v.findViewById(R.id.ib7);
	              ivNuevoMensaje=(ImageView)v.findViewById(R.id.iv1);
	              
	              // cita was set to null a few lines above and is bound here, so format 2 does get
	              // the appointment button.
	              cita=(Button)v.findViewById(R.id.b2);
	              
	              btmail=(ImageButton)v.findViewById(R.id.ib4);
	              nuevo=(TextView)v.findViewById(R.id.tv6);	              
	              proveeser= (TextView)v.findViewById(R.id.tv2);
	              cita_fin= (TextView)v.findViewById(R.id.tv10);
	              
	  	           	btRealizaCheckIn=(ImageButton)v.findViewById(R.id.ib8);
	  	           	btAsignarOperario=(ImageButton)v.findViewById(R.id.ib9);               	           	
	  	           	
	  	           tramitador= null;
	  	           
	  	           	descripcion=(TextView)v.findViewById(R.id.tv4);

	  	           	
              	           	info_1_linea=(TextView)v.findViewById(R.id.tv3);
                	           	
              	ivAlarma=(ImageView)v.findViewById(R.id.iv2);                	           	
                          	
                    	
	    	   }else if (formato==FORMATO_3)
	           {
	              nom= (TextView)v.findViewById(R.id.tv1);
	              feccita= (TextView)v.findViewById(R.id.tv11);
	              
	              fondo=(RelativeLayout)v.findViewById(R.id.rl1);
	              dir= (TextView)v.findViewById(R.id.tv2);
	              prov= (TextView)v.findViewById(R.id.tv3);
	              pob= (TextView)v.findViewById(R.id.tv4);
	              cp= (TextView)v.findViewById(R.id.tv9);
	              comp= (TextView)v.findViewById(R.id.tv13);
	              navi= (TextView)v.findViewById(R.id.tv15);
	              nsin= (TextView)v.findViewById(R.id.tv17);
	              pol= (TextView)v.findViewById(R.id.tv19);
	              tel= (TextView)v.findViewById(R.id.tv21);
	              
	              proveeser= (TextView)v.findViewById(R.id.tv27);
	              
	              
	              cita=(Button)v.findViewById(R.id.b2);
	              noatender=(Button)v.findViewById(R.id.b3);
	              visualizar=(Button)v.findViewById(R.id.b1);
	              listadibus=(ImageButton)v.findViewById(R.id.ib1);
	              listafotos=(ImageButton)v.findViewById(R.id.ib2);
	              btfirma=(ImageButton)v.findViewById(R.id.ib3);
	              
	              info=(TextView)v.findViewById(R.id.tv22);
	              gremio=(TextView)v.findViewById(R.id.tv25);
            
	              btmail=(ImageButton)v.findViewById(R.id.ib4);
	              
	              
	              nuevo=(TextView)v.findViewById(R.id.tv28);
	              
	              tramitador=(TextView)v.findViewById(R.id.tv30);
	              
	              btLlamada=(ImageButton)v.findViewById(R.id.ib5);
	              
	              
	              btEnvioMsj=(ImageButton)v.findViewById(R.id.ib6);
	              btListaMsj=(ImageButton)v.findViewById(R.id.ib7);
	              ivNuevoMensaje=(ImageView)v.findViewById(R.id.iv1);
	              
	              cita_fin= (TextView)v.findViewById(R.id.tv32);
	              
	  	           	btRealizaCheckIn=(ImageButton)v.findViewById(R.id.ib8);
	  	           	
	  	           	
	  	           	descripcion=(TextView)v.findViewById(R.id.tv33);
              		
              		btAsignarOperario=(ImageButton)v.findViewById(R.id.ib9);               	           	
              		ivAlarma=(ImageView)v.findViewById(R.id.iv2);               		
	            
	    	   }else
	    	   {
	              // Every view is null here, so no fill step below runs; the row keeps the default
	              // layout with only formatear's visibility changes.
	              nom= null;
	              feccita= null;
	              fondo=null;
	              
	              dir= null;
	              prov= null;
	              pob= null;
	              cp= null;
	              comp= null;
	              navi= null;
	              nsin= null;
	              pol= null;
	              tel= null;
	              cita=null;
	              visualizar=null;
	              listadibus=null;
	              listafotos=null;
	              btfirma=null;
	              info=null;
	              noatender=null;
	              gremio=null;
	              btmail=null;
	              nuevo=null;
	              tramitador= null;
	              
	              feccita= null;
	              cita_fin= null;
	              
	              descripcion=null;
	              
	  	           
	  	           	btRealizaCheckIn=null;
	  	           	
	  	           	descripcion=null;
	  	           	
	  	           	btAsignarOperario=null;
              		ivAlarma=null;
	    	   }

				// formatear runs after the view lookup and before the fills; its check-in enabled
				// state is overwritten further down.
				opc.mostrar_fecha_fin=p.getMostrarFechaCitaFin();
				opc.p=p;
				formatear(opc);
	              
                if (info_1_linea!=null)
                {
               	 info_1_linea.setText(getInfo1Linea(formato,p));
                }
               
               
               // The supplier name is shown in every layout that has the view.
               if (proveeser!=null) proveeser.setText(p.getNombreProveedor());
              

               // When the service requires an initial photo and the part has none, the visualizar
               // button is disabled below whatever the state.
               if (foto_ini)
          	   {
               	 if (!tiene_foto)
            	 {
               		 bloquear_visualizar=true;
            	 }else
            	 {             		 
            	 }             	 
          	   }

               if (info!=null)
               {
            	   
            	   String texto_info="";
            	   
            	   // If getInfo throws, the info view is set to "".
            	   try
            	   {
            	    
            		   texto_info=getInfo(p,v);          		   
	            		   
            	   }catch (Exception e){}
            	   

            	   
            	   info.setText(texto_info);

               }
               
               // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
               // once the part has been seen.
               if (nuevo!=null)
               {
                  	if (p.getVisualizado())
                  	{
                  		nuevo.setVisibility(View.INVISIBLE);
                  	}else
                  	{
                  		nuevo.setVisibility(View.VISIBLE);
                  	}
               }
	           
               // The button's own tag holds the part, and the listener reads it on click.
               if (btAsignarOperario!=null)
               {
	               	btAsignarOperario.setOnClickListener(new View.OnClickListener() {
		              
		                public void onClick(View v) {
		                	
		               	 Parte p=(Parte) v.getTag();
		       		            
		       		            asignarOperario(p);

		                    
		                }
		            });	
		            btAsignarOperario.setTag(p);
		            btAsignarOperario.setEnabled(p.sePermiteAsignarOperario());		            
               }

           	if (cita!=null)
           	{
           		// The appointment button is enabled only when service parameter 3 is off, the
           		// resolution type is 0 and the state is 0. For example, parameter 3 off with state
           		// 1 disables it, and parameter 3 on disables it in every case.
           		if (!permitir_modif_cita)
           		{                   
                    if (p.getTipoResolucion()==0 &&
                  		   	p.getEstado()==0)
                    {
                 	   
                 	   cita.setEnabled(true);
                 	  
                    }else
                    {
                 	   cita.setEnabled(false);
                 	  
                    }
           		}else
           		{
           			cita.setEnabled(false);           			
           		}
           		
           		cita.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                    	
                   	 Parte p=(Parte) v.getTag();
           		         CargaCita(p);
                        
                    }
                });           		
           		cita.setTag(p);
           	}
           	  	
      
               
               // With no photo block, state 0 enables the button only for resolution type 0,
               // states 1 and 2 always enable it, and every other state disables it.
               if (visualizar!=null)
               {
               	if (bloquear_visualizar)
               	{
               		visualizar.setEnabled(false);
               	}else
               	{
           	        if (p.getEstado()==0 )
           	        {
           	        	if (p.getTipoResolucion()==0)
           	        	{
           	        		visualizar.setEnabled(true);
           	        	}else
           	        	{
           	        		visualizar.setEnabled(false);
           	        	}
           	        	
           	        }else if (p.getEstado()==1)
           	        {
           	        	visualizar.setEnabled(true);
           	        }else if (p.getEstado()==2 )
           	        {
           	           		visualizar.setEnabled(true);
           	        	
           	        }else
           	        {
      	        		   visualizar.setEnabled(false);	
           	        	   
           	        }
           	           
               	}
               	
               	// Clicking goes through IniciarParte, so lock dialogs and guided choice apply;
               	// errors are shown in a simple dialog.
               	visualizar.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                    	Object o=v.getTag();
            	    		try
            	    		{
            		    	   Parte p=(Parte) o;
            		    	   
            		    	   IniciarParte(p);
            		    		
            	    		}catch(Exception ex)
            	    		{
            					DialogoSimple.mostrarTexto(ex.getMessage(), getContext());		     	   
            	    		}
                    		    		
                        
                    }
                });   
                
               	visualizar.setTag(p);
               }
              
              // Drawings are enabled for states 0, 1, 2 and 4 and disabled otherwise; the
              // guided-part rule at the end can still disable them.
              if (listadibus!=null)
              {
            	  
            	  if (p.getEstado()==0 || p.getEstado()==4)
            	  {
            		  listadibus.setEnabled(true);
            		  
            	  }else if (p.getEstado()==1)
            	  {
            		  listadibus.setEnabled(true);
            	  }else if (p.getEstado()==2)
            	  {
            		  listadibus.setEnabled(true);
            	  }else
            	  {
            		  listadibus.setEnabled(false);
            	  }
            	  
            	  listadibus.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                    	
                    			Parte p= (Parte)v.getTag();
                 		        CargaDibus(p);
                        
                    }
                });   	
                	
                listadibus.setTag(p);                               
              }

              // Same state rule as drawings.
              if (listafotos!=null)
              {
            	  
            	  if (p.getEstado()==0 || p.getEstado()==4)
            	  {
            		  listafotos.setEnabled(true);
            		  
            	  }else if (p.getEstado()==2)
            	  {
            		  listafotos.setEnabled(true);
            	  }else if (p.getEstado()==1)
            	  {
            		  listafotos.setEnabled(true);
            	  }else
            	  {
            		  listafotos.setEnabled(false);
            	  }            	  
            	  
            	  
            	  listafotos.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                    	
                    			Parte p= (Parte)v.getTag();
                    			CargaFotos(p);
        	    		
                        
                    }
                });   	
                	
                listafotos.setTag(p);                               
              }
              
              
              
              // The not-attend button is enabled only in state 0.
              if (noatender!=null)
              {
                noatender.setTag(p);
            	if (p.getEstado()==0 )
            	{
            		noatender.setEnabled(true);
            	}else
            	{
            		noatender.setEnabled(false);
            	}                
            	
            	// Opens a text dialog built on the constructor context. Accept stores the typed
            	// reason as the resolution, sets resolution type 3, saves the part and reloads the
            	// list window when one is registered. After that reload, type 3 disables the
            	// appointment button, and the visualizar button in state 0.
            	View.OnClickListener dialog_cita=new  View.OnClickListener() {
                     public void onClick(View v)
                     {
                     	 final Context mContext = cont;
                     	 final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                     	 
                     	 
                     	 View layout = inflater.inflate(R.layout.dialog_inserta_texto,null);

                     	 
                     			 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                     			 builder.setView(layout);
                     			 final AlertDialog alertDialog = builder.create();
	                            
	       		          DialogInterface.OnClickListener clicksi= new DialogInterface.OnClickListener(){

	                           	 @Override
	                           	  public void onClick(DialogInterface dialog, int which)
	                           	 { 
	                           		  
	                           		  
	                           		  // v is the clicked not-attend button, whose tag holds this
	                           		  // row's part.
	                           		  Parte p=(Parte) v.getTag(); 
	                           		  
	                                	// et1 is found through the dialog, which holds the
	                                	// inflated dialog_inserta_texto layout as its view.
	                                	EditText e=(EditText) alertDialog.findViewById(R.id.et1);
	                                	String razon=e.getText().toString();

	                                	
	                                    p.setResolucion(razon);
	                                    p.setTipoResolucion(3);

	                                    try
	                                    {
	                                      p.Modificar();
	                                      
	                                  	  // CargaList(false) rebuilds the rows, so the new
	                                  	  // resolution shows on the next getView.
	                                  	  if (Sistema.getVentanaListadoPartes()!=null) Sistema.getVentanaListadoPartes().CargaLista(false);		                                      
	                                      
	                                    }catch (Exception ex)
	                                    {
	                                     // A save failure is reported as a toast; the list is not
	                                     // reloaded in that case.
	                                     Toast.makeText(cont, ex.getMessage(), Toast.LENGTH_LONG).show(); 	
	                                    }
	                                    

	                            	  
	                           	  }};//cierre oncklic
	                           	  
	                           	  
	                              // Cancel does nothing; the dialog closes and the part is left
	                              // unchanged.
	                              DialogInterface.OnClickListener clickno= new DialogInterface.OnClickListener(){

	                            	 @Override
	                            	  public void onClick(DialogInterface dialog, int which)
	                            	 {
	                            		  
	                            	 }};//cierre oncklic
	                           	  	 
	                           	  		 
	                           	  		alertDialog.setTitle(R.string.form_parte_dialogotexto_noatend);
	                           	 	 	
	                           	  		alertDialog.setButton(cont.getString(R.string.dialogo_texto_aceptar), clicksi);
	                           	  		alertDialog.setButton2(cont.getString(R.string.dialogo_texto_cancelar), clickno);
	                         
	                     	 alertDialog.show();
                     	
                     	
                     }
                 };
            	 noatender.setOnClickListener(dialog_cita);
            	  
                noatender.setTag(p);
              }
              
              
              // The button and info view are copied into finals so the confirmation in
              // realizarCheckIn can update this exact row without redrawing the list.
              if (btRealizaCheckIn!=null)
              {
            	   final ImageButton button=btRealizaCheckIn;
            	   final TextView view=info;
            	   
            	  
                View.OnClickListener action_checkin= new View.OnClickListener(){
                 
                   @Override
                    public void onClick(View v) 
                   {
       		         Parte p=(Parte) v.getTag();
       		         
       		         realizarCheckIn(p,button,view);
                     
                 }};
            	  
                btRealizaCheckIn.setOnClickListener(action_checkin);
                btRealizaCheckIn.setTag(p);
                // This enabled state replaces the one set in formatear from seHaRealizadoCheckIn.
                btRealizaCheckIn.setEnabled(p.esPosibleRealizarCheckIn());
              }
                

              // Errors from sending by email, including a missing mail app or data, are shown as a
              // toast.
              if (btmail!=null)
              {
            	  btmail.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                    	
    	    	    	Parte p= (Parte)v.getTag();
    	    	    	
    	    	    	try {
  						
							p.enviarPorEmail(getContext());
						} catch (Exception e) {
							Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
    	    	        
                        
                    }
                });   
                
            	  
                btmail.setTag(p);
              }
              
              if (btEnvioMsj!=null)
              {
            	  
            	  btEnvioMsj.setTag(p);
            	  
            	  
            	  // Enabled state follows sePermiteEnviarMensaje; clicking opens enviarInfo.
            	  if (p.sePermiteEnviarMensaje())
            	  {
            		  btEnvioMsj.setEnabled(true);
            	  }else
            	  {
            		  btEnvioMsj.setEnabled(false);
            	  }
            	  btEnvioMsj.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                    	
                       Parte p=(Parte)	v.getTag();
                    	
                    enviarInfo(p);
            	         
                        
                    }
                });   
              }
              
              if (btListaMsj!=null)
              {
            	  
            	  btListaMsj.setTag(p);
            	  btListaMsj.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                    	
                       Parte p=(Parte)	v.getTag();
                    	
                    	cargarListadoMensajes(p);
            	         
                        
                    }
                });   
              }
              
              
              // The icon is shown only while the part has notices pending reading.
              if (ivNuevoMensaje!=null)
              {
	             if (p.getTieneAvisosPendientesDeLeer())
	             {
	           	  Componentes.cambiarVisibilidadDeUnView(ivNuevoMensaje, 1);
	             }else
	             {
	           	  Componentes.cambiarVisibilidadDeUnView(ivNuevoMensaje, 0);
	             }            	  
              }
              

                          
              // The alarm icon is always hidden here; alarm information appears only as a line in
              // getInfo's text.
              if (ivAlarma!=null)
              {
            	   Componentes.cambiarVisibilidadDeUnView(ivAlarma, 0);  
              }              
              
              
              if (descripcion!=null)
              {
            	  descripcion.setText(p.getDescripcion().trim());
              }
              
              if (nom != null)
              {
            	  
            		    	// The reduced layout uses the name field for the address.
            		    	if (formato==FORMATO_1)
            		    	{
            		    			     nom.setText(p.getDireccion());		    			     
            		    	}else
            		    	{
            			         nom.setText(p.getNombre());
            			         
            		    	}

              }
	           
	           if (tramitador!=null)
	           {
	        	   tramitador.setText(p.getNombreTramitador());	   	                
	           }
	           if (dir!=null) dir.setText(p.getDireccion());
               if (prov!=null) prov.setText(p.getProvincia());
               
               if (pob!=null) pob.setText(p.getPoblacion());
               
               if (cp!=null) cp.setText(p.getCodigoPostal());   
               // Start and end dates both go through Sistema.FormateaFechaParaMostrar.
               if (feccita!=null)
               {
            	   feccita.setText(Sistema.FormateaFechaParaMostrar(p.getFechaCita()));            	   
               }
               
               
               if (cita_fin!=null)
               {
            	   cita_fin.setText(Sistema.FormateaFechaParaMostrar(p.getFechaCitaFin()));            	   
               }
               
               if (comp!=null) comp.setText(p.getCompaniaShow());
               
               if (navi!=null) navi.setText(p.getNumAvisoShow());
               if (nsin!=null) nsin.setText(p.getNumSiniestroShow());
               if (pol!=null) pol.setText(p.getPolizaShow());
               if (tel!=null) tel.setText(telefonos);
               
               
              if (gremio!=null)
              {
            	  if (Cadenas.EsNullOVacia(p.getFase())==false)
            	  {
            		  // The literal "\\" is one backslash, so trade "X" with phase "Y" shows as
            		  // X\Y; an empty or null phase shows the trade alone.
            		  gremio.setText(nom_gremio+"\\"+p.getFase());
            	  }else
            	  {
            		  gremio.setText(nom_gremio);
            	  }
              }
              
              // Signing is enabled only in state 4, with no signature yet and a resolution type
              // other than 0. For example, state 4, no signature and type 3 enable it.
              if (btfirma!=null)
              {
            	   if (p.getEstado()==4)
            	   {
            		   if (tiene_firma || p.getTipoResolucion()==0)
            		   {
            			   btfirma.setEnabled(false);            		   
            		   }else
            		   {
            			   btfirma.setEnabled(true);               		   
            		   }
            	   }else
            	   {
         			   btfirma.setEnabled(false);            		   
            	   }
            	  
            	  btfirma.setOnClickListener(new View.OnClickListener() {
                                
                                public void onClick(View v) {
                                	
                	    	    	Parte p= (Parte)v.getTag();
                	    	    	
                	    	    	try {
			  						
										CargaFirma(p);
									} catch (Exception e) {
										Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
									}
                	    	        
                                    
                                }
                            });	            	  

                btfirma.setTag(p);
            	  
              }
              
              // Opens the contact list for the part; an InterruptedException is ignored.
              if (btLlamada!=null)
              {
                  btLlamada.setOnClickListener(new View.OnClickListener() {
   					              
   					                public void onClick(View v) {
   					                	
   					               	 try
   							 		 {
   					               		Parte p=(Parte) v.getTag();    					            
   					               		uiUtils.cargaListaContactos(p, v.getContext());
   							 		 }catch (InterruptedException e)
   							 		 {
   							 			 
   							 		 }
   					                    
   					                }
   					            });	          
   	            btLlamada.setTag(p);
              }

               
               if (fondo!=null)
               {
            	   // Rows alternate backgrounds by position: 0 gets fondo_fila_par, 1 gets
            	   // fondo_fila_impar.
            	   if (position % 2 == 0)
               	    {
                   		  fondo.setBackgroundResource(R.drawable.fondo_fila_par);
               	    }else
               	    {
   	           	         fondo.setBackgroundResource(R.drawable.fondo_fila_impar);            		   
               	    }                      
                          
               }             
               
               // A guided part in state 0 has drawings, photos, signing, mail and not-attend
               // disabled, whatever was set above. visualizar is left as computed, so the guided
               // flow can still be started.
               if (parte_guiado && p.getEstado()==0)
               {
            	   if (listadibus!=null) listadibus.setEnabled(false);
            	   if (listafotos!=null) listafotos.setEnabled(false);
            	   if (btfirma!=null) btfirma.setEnabled(false);
            	   if (btmail!=null) btmail.setEnabled(false);
            	   if (noatender!=null) noatender.setEnabled(false);
            	   
               }               

                return v;

         }


   	      /**
   	       * Stores the current part and opens uiDibujo with extra "tipoimgstr" as the string "2".
   	       * An exception from setParteActual stops the launch and reaches the row listener's
   	       * toast.
   	       */
   	      private void CargaFirma(Parte paux) throws Exception
   	      {
   	      
   	    	  Sistema.setParteActual(paux);
   	     	   
   	    	  Intent i= new Intent(getContext(),uiDibujo.class);
              i.putExtra("tipoimgstr",String.valueOf(2));
   			  getContext().startActivity(i);   	  

   	      }
   	      
         
           /**
            * Clears the static ColeccionDeParametros, puts the part under uiMensajes.PARAM_PARTE
            * and opens uiMensajes; any exception is swallowed and nothing opens.
            */
           private void cargarListadoMensajes(Parte p)
           {
        	   ColeccionDeParametros.limpiar();
            	try
        	    		{
        		    	   ColeccionDeParametros.set(new ak.parametro.Parametro(uiMensajes.PARAM_PARTE,p));
        		    	   
        		    	   Intent i=new Intent(getContext(),uiMensajes.class);
        		           getContext().startActivity(i);
        		    		
        	    		}catch(Exception ex)
        	    		{
        		     	   
        	    		}
         	   		    		        	   
           }           
           
           /**
            * Asks for confirmation with a collection holding the part, the button and the info
            * view. On yes it records the start time, disables the button once check-in is done and
            * rewrites the info text with getInfo. No listener is passed for no, and a null part
            * shows nothing.
            */
           private void realizarCheckIn(Parte p,ImageButton btcheckin,TextView info)
           {
        	   
        	
        	    	if (p!=null)
        	    	{
        	    		
        	    		
        		    	AkOnClickListener click_si = new AkOnClickListener(){

        					@Override
        					public void onButtonClick(int indice, Object objeto,
        							ColeccionDeParametros parametros, Context contexto) 
        					{
        						if (objeto!=null)
        						{
        							Parte p=(Parte) objeto;
        							
        					        	 try
        					             {
        					          	  p.marcarHoraInicio();
        					             
        					          	  // Both entries may be missing; each update runs only
        					          	  // when its entry is present.
        					          	  ak.parametro.Parametro param=parametros.getParametro(PARAM_BOTON_CHECKIN);
        					          	  if (param!=null)
        					          	  {
        					          		  ImageButton btcheckin=(ImageButton) param.getObjeto();
        					          		  btcheckin.setEnabled(!p.seHaRealizadoCheckIn());
        					          	  }
        					          	  param=parametros.getParametro(PARAM_TEXTVIEW_INFO);
        					          	  if (param!=null)
        					          	  {
        					          		  TextView tvinfo=(TextView)param.getObjeto();
        					          		  // The TextView is passed as the View argument
        					          		  // because getInfo needs it only for its Context.
        					          		  tvinfo.setText(getInfo(p,tvinfo));
        					          	  }
        					          	  
        					             }catch(Exception ex)
        					             {
        					          	   DialogoSimple.mostrarTexto(ex.getMessage(), getContext());
        					             }   							
        						}

        						
        					}};
        		    	
        		    	ColeccionDeParametros col= new  ColeccionDeParametros();        		    	
        		    	col.setParametro(new ak.parametro.Parametro(PARAM_PARTE, p));
        		    	col.setParametro(new ak.parametro.Parametro(PARAM_BOTON_CHECKIN, btcheckin));
        		    	col.setParametro(new ak.parametro.Parametro(PARAM_TEXTVIEW_INFO, info));
        		    	
        		    	DialogoSiNo diag_sino= new DialogoSiNo(getContext(),getContext().getString(R.string.fila_listviewparte_hacer_checkin),click_si,null,p,col);
        		    	diag_sino.show();
                   
        	    	}
        	   
        	   	      
           }
         
           
           
           /**
            * Passes the part to the accept handler through the static ColeccionDeParametros: it is
            * cleared and the part stored before the dialog shows, and accept and cancel both clear
            * it. If the entry is missing when accept is pressed, nothing is sent.
            */
           private void enviarInfo(Parte p)
           {

       		 final Context mContext = cont;
        	 final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	 
        	 
        	 View layout = inflater.inflate(R.layout.dialog_inserta_texto,null);

        	 
        			 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        			 builder.setView(layout);
        			 final AlertDialog alertDialog = builder.create();
        			 
	   			      DialogInterface.OnClickListener clicksi= new DialogInterface.OnClickListener(){

		          	 @Override
		          	  public void onClick(DialogInterface dialog, int which)
		          	 { 
		          		  Parte p=null;    
		          		  
		          		  ak.parametro.Parametro param=ColeccionDeParametros.get(PARAM_PARTE);
		          		  if (param!=null)
		          		  {
		          			p=(Parte) param.getObjeto();
		          			ColeccionDeParametros.limpiar();
		          			
		          		  }
		          		  
		          		  
		          		  if (p!=null)
		          		  {
		          			  
			                	EditText e=(EditText) alertDialog.findViewById(R.id.et1);
			                	
			                	String razon=e.getText().toString();
	
			                    try
			                    {
			                    	// A true result shows the sent message, false shows the
			                    	// not-sent message, and an exception shows its own message.
			                    	if (p.enviarInfo(razon))
			                    	{
			                    		DialogoSimple.mostrarTexto(R.string.msg_info_enviada, cont);
			                    	}else
			                    	{
			                    		DialogoSimple.mostrarTexto(cont.getString(R.string.msg_info_no_enviada), cont);
			                    	}
			     
			                    	
			                    }catch (Exception ex)
			                    {
			                    	DialogoSimple.mostrarTexto(ex.getMessage(), cont);
			                    }
		          		  }
		          		  

		        	  }};//cierre oncklic
		          	  
		          	  
		             DialogInterface.OnClickListener clickno= new DialogInterface.OnClickListener(){

		           	 @Override
		           	  public void onClick(DialogInterface dialog, int which)
		           	 {
		           		  ColeccionDeParametros.limpiar();
		           	 }};//cierre oncklic
		          	  	 
		          	  		
		          	  		// The collection is cleared before storing, so only this part sits
		          	  		// under PARAM_PARTE while the dialog is open.
		          	  		ColeccionDeParametros.limpiar();
    						ColeccionDeParametros.set(new ak.parametro.Parametro(PARAM_PARTE,p));
              	    		
    						alertDialog.setTitle(R.string.form_parte_dialogotexto_envioinfo);
		          	 	 	
		          	  		alertDialog.setButton(cont.getString(R.string.dialogo_texto_aceptar), clicksi);
		          	  		alertDialog.setButton2(cont.getString(R.string.dialogo_texto_cancelar), clickno);

		    	 	alertDialog.show();    
           }



}

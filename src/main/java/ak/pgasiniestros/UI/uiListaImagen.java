/*
 * Shows the drawings (type 0) or the photographs (type 1) of a claim part in a list, and lets the
 * user add, open, delete and send the selected image. onResume reads the part and the type from
 * the parameter collection kept under this screen's tag, fills the header texts and calls
 * CargaLista. CargaLista rebuilds the adapter and decides which buttons are visible and enabled.
 * New photos come from the camera or the gallery through onActivityResult; each is inserted into
 * the current part and may open the send dialog at once. Sending runs through uiBase's
 * background-task hooks, which lock the screen before the task, then unlock it and reapply
 * CargaLista while keeping the selected row.
 */
package ak.pgasiniestros.UI;

import ak.android.Componentes;
import ak.dialogo.DialogoSimple;
import ak.general.Cadenas;
import ak.general.Fichero;
import ak.interfaz.AkOnCerrarIdentity;
import ak.interfaz.AkOnClickListener;
import ak.parametro.ColeccionDeParametros;
import ak.parametro.Parametro;
import ak.pgasiniestros.R;
import ak.pgasiniestros.core.AdapterImagen;
import ak.pgasiniestros.core.Imagen;
import ak.pgasiniestros.core.Parte;
import ak.pgasiniestros.core.ServicioWeb;
import ak.pgasiniestros.core.Sincronizacion;
import ak.pgasiniestros.core.Sistema;
import ak.ui.uiBase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Actividad encargada de mostrar fotografias, dibujos y gestionar las mismas
 *
 */
public class uiListaImagen extends uiBase
{

    /**
     * Used both as this.TAG and by getParametros to look up this screen's parameter collection.
     */
    public static final String NOMBRE_TAG = "uiListaImagen";

    /**
     * Key under which the Imagen is handed to the send dialog and read back in its accept
     * callback.
     */
    public static String PARAM_IMAGEN = "PARAM_IMAGEN"; //Fotografia seleccionada

    /**
     * onResume accepts only 0 (drawings) or 1 (photographs) for this key and shows an error for
     * anything else.
     */
    public static String PARAM_TIPO = "PARAM_UILISTAIMAGEN_TIPO"; //Llave del parametro que especifica el tipo
                                                                  //Dibujo, fotografía

    public static String PARAM_PARTE = "PARAM_UILISTAIMAGEN_PARTE"; //Llave del parametro que especifica la parte

    /**
     * This code and LLAMADA_A_GALERIA are told apart in onActivityResult, so the two must differ.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int LLAMADA_A_GALERIA = 1338;


    /**
     * Identificadores para saber que hay que hacer en segundo plano
     */
    private static final int TIPOTAREA_ENVIAR_IMG = 0;

    /**
     * Holds Integer.MIN_VALUE until onResume reads a valid type. The add and modify handlers treat
     * any non-zero value as photographs.
     */
    private int _tipo;

    /**
     * If this is null, onResume shows an error instead of loading the list.
     */
    private Parte _parte;
    /**
     * Set in onResume from web service parameter 8 and read by CargaLista. When it is true, the
     * gallery button stays hidden even for photographs.
     */
    private boolean no_permitir_galeria;

    //Controles
    private TextView aviso = null;
    private TextView compania = null;
    private TextView siniestro = null;
    private TextView titulo = null;
    private ImageButton anadir = null;
    private ImageButton eliminar = null;
    private ImageButton salir = null;
    private ImageButton anadir_de_galeria = null;  //Botón para añadir fotografía de la galería
    private ImageButton ib_enviar_imagen = null;
    private ListView lista = null;
    private AdapterImagen adaptador = null;
    private ImageButton modificar = null;

    /**
     * Shown while a background send runs; see cambiarEstadoBloqueo.
     */
    private ProgressBar _pbSegundoPlano = null;

    /**
     * Builds the path of an auxiliary camera file in the image folder. If reading that folder is
     * interrupted, the initial value is returned unchanged.
     */
    private static String getRutaImgAux()
    {
        String ruta = "";
        try
        {
            ruta = Sistema.getRutaImagenes() + "auxcam.jpg";
        }
        catch (InterruptedException e)
        {
        }
        return ruta;
    }

    /**
     * File Uri of the temporary file handed to the camera, read back in onActivityResult once the
     * camera returns. Because it is static, every instance of this activity shares it.
     */
    private static Uri _uri_img_tmp;

    /**
     * Metode general de carga. En este momento se carga el layout y se preparan los eventos
     * Ver {@link Activity#onCreate(Bundle)} para +info
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        Sistema.cambiarATemaEnUso(this);
        setContentView(R.layout.imagen); //Set layout
        //Establecemos el nombre del tag
        this.TAG = NOMBRE_TAG;

        // Both are reset here and only filled in onResume, which runs after onCreate, so the list
        // is first loaded there.
        _parte = null;
        _tipo = Integer.MIN_VALUE;

        titulo = (TextView)findViewById(R.id.tv1);
        aviso = (TextView)findViewById(R.id.tv2);
        compania = (TextView)findViewById(R.id.tv6);
        siniestro = (TextView)findViewById(R.id.tv4);
        anadir =
           (ImageButton)findViewById(R.id.ib2);
        eliminar = (ImageButton)findViewById(R.id.ib3);
        anadir_de_galeria = (ImageButton)findViewById(R.id.ib5);
        salir = (ImageButton)findViewById(R.id.ib1);
        lista = (ListView)findViewById(R.id.lv1);
        // The adapter starts empty; CargaLista fills it.
        adaptador = new AdapterImagen(this,
                R.layout.fila_listview_imagen, new ArrayList<Imagen>());

        lista.setAdapter(adaptador);

        modificar = (ImageButton)findViewById(R.id.ib4);
        ib_enviar_imagen = (ImageButton)findViewById(R.id.ib6);

        _pbSegundoPlano = (ProgressBar)findViewById(R.id.pb1);

        // Turns off the exit confirmation by setting the passed flag to false, when one is passed.
        EventosCierre = new AkOnCerrarIdentity()
        {
            @Override
            public boolean onSalirDeIdentity(Parametro mostrar_confirmacion_salida)
            {
                if (mostrar_confirmacion_salida != null)
                {
                    mostrar_confirmacion_salida.setParametroBOOL(false);
                }
                return true;
            }
        };

        ib_enviar_imagen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A negative position means nothing is selected, so only the toast is shown.
                int pos = adaptador.getSelectedPosition();
                if (pos >= 0)
                {
                    Imagen i = (Imagen) adaptador.getItem(pos);
                    mostrarEnviarImagen(i);
                }
                else
                {
                    Toast.makeText(uiListaImagen.this,
                               getString(R.string.form_imagen_no_hay_imagenes), Toast.LENGTH_LONG).show();
                }
            }
        });
        //Al pinchar en añadir
        anadir.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // For drawings, uiDibujo is opened with only the type and no numdibstr extra,
                // unlike the modify handler. For photographs, the camera is asked to write into a
                // new temporary file.
                if (_tipo == 0)
                {
                    Intent i = new Intent(uiListaImagen.this, uiDibujo.class);
                    i.putExtra("tipoimgstr", String.valueOf(_tipo));
                    startActivity(i);
                }
                else
                {
                    // create Intent to take a picture and return control to the calling application
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // If no temporary file can be created, the Uri stays null and the camera is
                    // not started, so the tap does nothing.
                    File f = Fichero.generaTemporal(uiListaImagen.this);

                    if (f != null)
                    {
                        _uri_img_tmp = android.net.Uri.fromFile(f);
                    }
                    else
                    {
                        _uri_img_tmp = null;
                    }

                    if (_uri_img_tmp != null)
                    {
                        // With EXTRA_OUTPUT the camera writes the picture to this file, so
                        // onActivityResult takes the path from _uri_img_tmp and not from the
                        // returned Intent.
                        i.putExtra(MediaStore.EXTRA_OUTPUT, _uri_img_tmp); // set the image file name

                        // start the image capture Intent
                        startActivityForResult(i, CAMERA_PIC_REQUEST);
                    }
                }
            }
        });

        anadir_de_galeria.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cargarGaleria();
            }
        });

        //Al pinchar en modificar
        modificar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Both branches pass the selected row index as the string extra numdibstr.
                // Drawings open uiDibujo with the current type, and photographs open
                // uiVerFotografia with the type fixed to "1".
                if (_tipo == 0)
                {
                    //Si es dibujo
                    int pos = adaptador.getSelectedPosition();
                    if (pos == -1)
                    {
                        Toast.makeText(uiListaImagen.this,
                            getString(R.string
                                          .form_imagen_no_hay_imagenes), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent i = new Intent(uiListaImagen.this, uiDibujo.class);

                        if (i != null)
                        {
                            i.putExtra("numdibstr", String.valueOf(pos));
                            i.putExtra("tipoimgstr",
                                    String.valueOf(_tipo));
                        }
                        startActivity(i);
                    }
                }
                else
                {
                    int pos = adaptador.getSelectedPosition();
                    if (pos == -1)
                    {
                        Toast.makeText(uiListaImagen.this,
                            getString(R.string
                                      .form_imagen_no_hay_imagenes), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent i = new Intent(uiListaImagen.this,
                                              uiVerFotografia.class);

                        if (i != null)
                        {
                            i.putExtra("numdibstr", String.valueOf(pos));
                            i.putExtra("tipoimgstr",
                                    String.valueOf(1));
                        }
                        startActivity(i);
                    }
                }
            }
        });

        //Al pulsar en salir
        salir.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });


        //Al pulsar en eliminar
        eliminar.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Runs when the user confirms. It reads the selection again, deletes that image
                // and reloads the list from the part so the adapter drops it. The list is reloaded
                // even when the deletion was interrupted.
                DialogInterface.OnClickListener clicksi = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Imagen i = adaptador.getSeleccionado();
                        if (i == null)
                        {
                            Toast.makeText(uiListaImagen.this,
                                getString(R.string
                                    .form_imagen_no_hay_imagenes),
                              Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            try
                            {
                                i.Eliminar();
                            }
                            catch (InterruptedException e)
                            {
                                uiUtils.MuestraErrorHilos(uiListaImagen.this);
                            }
                            CargaLista(_tipo, _parte);
                        }
                    }
                };

                // Answering no only closes the dialog.
                DialogInterface.OnClickListener clickno = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                };

                // The question is asked only when a row is selected. The {img} placeholder is
                // replaced by the image comments; for example, "Delete {img}?" with comments
                // "Front" becomes "Delete Front?".
                Imagen i = adaptador.getSeleccionado();
                if (i != null)
                {
                    String texto = getString(R.string.eliminarimagenpregunta);
                    texto = texto.replace("{img}", i.getComentarios());
                    uiUtils.MuestraDialogoSiNo(uiListaImagen.this, texto,
                                  clicksi, clickno);
                }
                else
                {
                    Toast.makeText(uiListaImagen.this,
                        getString(R.string
                                  .form_imagen_no_hay_imagenes), Toast.LENGTH_LONG).show();
                }
            }
        });

        //Al hacer click sobre un elemento de la lista
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                   int position, long id)
            {
                // Selection lives only in the adapter; every button handler reads it from there.
                adaptador.setSelectedPosition(position);
            }
        });
        //Al terminar de crear el identity, lo marcamos como desbloqueado
        cambiarEstadoBloqueo(false);
    }

    /**
     * Método encargado de mostrar una foto y el diálogo de enviar imagen
     * @param i
     */
    private void  mostrarEnviarImagen(Imagen i)
    {
        /**
         * Ahora vamos a montar un cuadro de diálogo modal para enviar la foto
         */
        AkOnClickListener click_si = new AkOnClickListener()
        {
            @Override
            public void onButtonClick(int boton, Object objeto,
                                      ColeccionDeParametros parametros,
                                      Context ctxt)
            {
                // The image is taken from the parameters returned by the dialog, not from the
                // method argument. If it is missing, nothing is sent.
                Parametro p = parametros.getParametro(PARAM_IMAGEN);
                Imagen i = (p!=null)?(Imagen) p.getObjeto():null;
                if (i != null)
                {


                    p = parametros.getParametro(uiInsertaFotografiaDoc.PARAM_ESDOC_INT);
                    if(p != null)
                    {
                        // Any value of 1 or more marks the image as a document; 0 or less clears
                        // the mark.
                        i.setEsDocumento(p.getParametroINT() >= 1);

                    }
                    p = parametros.getParametro(uiInsertaFotografiaDoc.PARAM_TIPODOC_INT);

                    if(p != null)
                    {
                        i.setTipoDocumento(p.getParametroINT());
                    }



                    // Carries the context, the image and the task type to tareaEnSegundoPlano. The
                    // stored context is later used there to load the success text.
                    Variables v = new Variables();
                    v._ctxt = ctxt;
                    v._img = i;
                    v._tipo_tarea = TIPOTAREA_ENVIAR_IMG;


                    lanzarTareaEnSegundoPlano(v);
                }
            }
        };
        AkOnClickListener click_no = new AkOnClickListener()
        {

            @Override
            public void onButtonClick(int boton, Object objeto,
                                      ColeccionDeParametros parametros,
                                      Context ctxt)
            {

            }
        };

        String msg;
        // The question text changes when the image has already been sent.
        if (i.getEnviado())
        {
            msg = getString(R.string.desea_enviar_fotografia_otra_vez);
        }
        else
        {
            msg = getString(R.string.desea_enviar_fotografia);
        }

        ColeccionDeParametros param = new ColeccionDeParametros();
        param.setParametro( new Parametro(PARAM_IMAGEN, i) );
        param.setParametro ( new Parametro (uiInsertaFotografiaDoc.PARAM_ESTILO, uiInsertaFotografiaDoc.ESTILO_2)   );
        param.setParametro( new Parametro(uiInsertaFotografiaDoc.PARAM_TIPODOC_INT, i.getTipoDocumento())       );


        uiInsertaFotografiaDoc diag_foto = new uiInsertaFotografiaDoc(this,
                            Sistema.getParteActual(),
                                msg , click_si, click_no, i.getEsDocumento(), true, param);

        diag_foto.show();

    }

    /**
     * Carga la actividad para selección de imagen desde la galería
     */
    private void cargarGaleria()
    {
        Intent intent =
            new Intent(Intent.ACTION_PICK,
                       MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, LLAMADA_A_GALERIA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Stays false unless Insertar reports success, and it gates the send question in both
        // branches.
        boolean foto_guardada = false;

        Imagen i=null ;
        // For the camera, the returned Intent is ignored and the file is located through
        // _uri_img_tmp.
        if (requestCode == CAMERA_PIC_REQUEST)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    String ruta_local;
                    if(_uri_img_tmp != null)
                    {
                        ruta_local = ak.general.Uri.convertirContentToFile(_uri_img_tmp,this).getPath();
                    }
                    else
                    {
                        ruta_local = null;
                    }
                    // A null or empty path inserts nothing and shows no message.
                    if (!Cadenas.EsNullOVacia(ruta_local))
                    {
                        i = new Imagen(1, ruta_local);
                        // The photo is stored as type 1 in Sistema's current part, not in _parte
                        // directly. When the camera opened, onPause stored _parte as that current
                        // part.
                        foto_guardada = i.Insertar(Sistema.getParteActual());
                    }
                }
                catch (Exception e)
                {
                    /// Método universal para mostrar mensajes
                    DialogoSimple.mostrarTexto(e.getMessage(), this);
                }

                try
                {
                    // The send question appears only when the photo was saved and the current part
                    // asks for instant sending. Errors here are ignored without a message, unlike
                    // in the gallery branch.
                    if (foto_guardada && i!=null && Sistema.getParteActual().getRealizarPreguntaEnvioInstantaneoImagen())
                    {
                        mostrarEnviarImagen(i);
                    }
                } catch (Exception e) {}

            }
        }
        else if (requestCode == LLAMADA_A_GALERIA)
        {
            //Si se vuelve de una llamada a la galería
            if (resultCode == Activity.RESULT_OK && data != null)
            {

                try
                {
                    //Generamos un fichero
                    File f = Fichero.generaTemporal(this);
                    String ruta_foto_aux;
                    if(f != null)
                    {
                        ruta_foto_aux = f.getAbsolutePath();
                    }
                    else
                    {
                        ruta_foto_aux = null;
                    }
                    android.net.Uri image = data.getData();
                    String ruta_local;
                    if(image != null)
                    {
                        ruta_local = ak.general.Uri.convertirContentToFile(image,this).getPath();
                    }
                    else
                    {
                        ruta_local = null;
                    }

                    if (!Cadenas.EsNullOVacia(ruta_local))
                    {
                        if(ruta_foto_aux == null)
                        {
                            // Without a temporary file, the copy goes to the fixed name aux.bmp in
                            // the image folder.
                            ruta_foto_aux = Sistema.getRutaImagenes() +"aux.bmp";
                        }
                        //Si la ruta no es nula
                        Fichero.copiar(ruta_local, ruta_foto_aux);

                        i = new Imagen(1, ruta_foto_aux);

                        // The copied photo is inserted as type 1 into Sistema's current part, the
                        // same as in the camera branch.
                        foto_guardada = i.Insertar(Sistema.getParteActual());
                    }

                }
                catch (Exception e)
                {
                    /// Método universal para mostrar mensajes
                    DialogoSimple.mostrarTexto(e.getMessage(), this);
                }

                try
                {
                    if (foto_guardada && i!=null && Sistema.getParteActual().getRealizarPreguntaEnvioInstantaneoImagen())
                    {
                        mostrarEnviarImagen(i);
                    }
                } catch (Exception e)
                {
                    /// Método universal para mostrar mensajes
                    DialogoSimple.mostrarTexto(e.getMessage(), this);
                }
            }
        }
    }

    /**
     * Carga los datos de una imagen en pantalla
     *
     * @param tipo
     * @param parte
     */
    private void CargaLista(int tipo, Parte parte)
    {
        adaptador.clear();

        // With no part, only the error dialog is shown and the adapter stays empty.
        if (parte != null)
        {
            ArrayList<Imagen> listaaux = null;

            //Si son fotografías y se permite la galería
            if (tipo != 0
                    && no_permitir_galeria == false)
            {
                // The gallery button and the photo icons are used only for photographs when the
                // gallery is allowed; otherwise the gallery button is removed from the layout and
                // generic icons are used.
                anadir_de_galeria.setVisibility(View.VISIBLE);
                anadir.setImageResource(R.drawable.boton_anyadirfoto);
                eliminar.setImageResource(R.drawable.boton_gomaborrar);
            }
            else
            {
                anadir_de_galeria.setVisibility(View.GONE);
                anadir.setImageResource(R.drawable.boton_anyadir);
                eliminar.setImageResource(R.drawable.boton_eliminar);
            }

            //Cambiamos el botón para enviar imagen (si procede)
            Componentes.cambiarVisibilidadDeUnView(ib_enviar_imagen, tipo == 1 ? 1 : 0);

            // Enabled first, so the drawing limit and the initial-photo rule below can disable them.
            anadir.setEnabled(true);
            eliminar.setEnabled(true);
            anadir_de_galeria.setEnabled(true);

            try
            {
                if (tipo == 0)
                {
                    listaaux = parte.getDibujos();
                    titulo.setText(R.string.form_imagen_tit1);

                    // For drawings, the add button follows whether the part allows more drawings.
                    if (parte.SePermitenMasDibujos())
                    {
                        anadir.setEnabled(true);
                    }
                    else
                    {
                        anadir.setEnabled(false);
                    }

                }
                else
                {
                    titulo.setText(R.string.form_imagen_tit2);
                    listaaux = parte.getFotografias();

                    try
                    {
                        // With one photo or none and web service parameter 0 active, delete is
                        // disabled.
                        ServicioWeb ser = ServicioWeb.get(parte);
                        if (listaaux.size() <= 1 && ser.ParametroActivo(0))
                        {
                            eliminar.setEnabled(false);
                        }
                    }
                    catch (Exception e)
                    {
                        //No hay servicio web
                        eliminar.setEnabled(false);
                        throw e;
                    }

                }
            }
            catch (InterruptedException e)
            {
                // On any error the activity finishes and the error is shown. listaaux may still be
                // null then, which leaves the list empty.
                finish();
                uiUtils.MuestraErrorHilos(uiListaImagen.this);
            }
            catch (Exception e)
            {
                finish();
                uiUtils.MuestraError(uiListaImagen.this, e.getMessage());
            }

            if (listaaux != null)
            {
                // The first image added becomes the selected row. With three images, row 0 is
                // selected after the first add and stays selected.
                for (Imagen i : listaaux)
                {
                    adaptador.add(i);
                    if (adaptador.getCount() == 1)
                    {
                        adaptador.setSelectedPosition(0);
                    }
                }
            }

            // A read-only part disables add, delete and gallery, whatever was decided above.
            if (parte.ParteEnReadOnly())
            {
                anadir.setEnabled(false);
                eliminar.setEnabled(false);
                anadir_de_galeria.setEnabled(false);
            }
        }
        else
        {
            DialogoSimple.mostrarTexto(R.string.form_imagen_error_no_argumento, this);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
            Sistema.setParteActual(_parte);
        }
        catch (Exception e)
        {
        }
        Sistema.getParametrosActuales().clear();
        Sistema.getParametrosActuales().add(new ak.pgasiniestros.core.Parametro(PARAM_PARTE, (Object) _parte));
        Sistema.getParametrosActuales().add(new ak.pgasiniestros.core.Parametro(PARAM_TIPO, _tipo));
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        ColeccionDeParametros col = getColeccionDeParametrosPorTag(this.TAG, true);

        Parametro p_tipo = col.getParametro(PARAM_TIPO);

        Parametro p_parte = col.getParametro(PARAM_PARTE);

        if(p_tipo != null)
                {
                    _tipo = p_tipo.getParametroINT();
                }
        else
        {
            _tipo = Integer.MIN_VALUE;
        }
        if(p_parte != null)
        {
            Object o = p_parte.getObjeto();


            if(o != null)
            {
                _parte =
                            (Parte) o;
            }
            else
            {
                _parte =
                        null;
            }
        }
        else
        {
            _parte = null;
        }

        if (_parte == null || (_tipo != 0 &&  _tipo != 1) )
        {
            DialogoSimple.mostrarTexto(R.string.form_imagen_error_no_argumento, this);
        }
        else
        {
            aviso.setText(_parte.getNumAvisoShow());
            compania.setText(_parte.getCompaniaShow());
            siniestro.setText(_parte.getNumSiniestroShow());

            // This must run before CargaLista, which reads no_permitir_galeria. If the web service
            // lookup fails, the gallery is allowed.
            try
            {
                no_permitir_galeria =
                    ServicioWeb.get(_parte).ParametroActivo(8);
            }
            catch (Exception e)
            {
                no_permitir_galeria = false;
            }
            CargaLista(_tipo, _parte);
        }
    }

    /**
     * Devuelve el array de parmametros
     * @return
     */
    public static ColeccionDeParametros getParametros()
    {
        return getColeccionDeParametrosPorTag(NOMBRE_TAG, true);
    }

    /**
     * Extends uiBase's background-task variables with the image to send.
     */
    private class Variables extends uiBase.VariablesTareaSegundoPlano
    {
        public Imagen _img;
    }

    /**
     * Only TIPOTAREA_ENVIAR_IMG is handled; any other task type returns false. The success text is
     * set whenever enviarImagen returns without throwing, whatever its result. If it throws, the
     * message becomes the exception text and the result is false.
     */
    @Override
    protected boolean tareaEnSegundoPlano(uiBase.VariablesTareaSegundoPlano v)
    {
        Variables var = (Variables) v;
        boolean resultado;

        if(var._tipo_tarea == TIPOTAREA_ENVIAR_IMG)
        {
            Sincronizacion s = new Sincronizacion();
            try
            {
                resultado = s.enviarImagen(var._img);
                var._msg_final = var._ctxt.getString(R.string.form_dibujo_foto_enviada);
            }
            catch (Exception e)
            {
                var._msg_final = e.getMessage();
                resultado = false;
            }
        }
        else
        {
            resultado = false;
        }
        return resultado;
    }

    @Override
    protected void eventosAntesDeEjecutarLaTareaEnSegundoPlano(uiBase.VariablesTareaSegundoPlano v)
    {
        // Locks the screen and shows the progress bar before the send starts.
        cambiarEstadoBloqueo(true);
    }

    @Override
    protected void eventosDespuesDeEjecutarLaTareaEnSegundoPlano(boolean resultado, uiBase.VariablesTareaSegundoPlano v)
    {
        // Unlocking enables every action button, so restaurarBotones must follow to reapply the
        // drawing limit, the last-photo rule and read-only mode.
        cambiarEstadoBloqueo(false);
        restaurarBotones();
    }

    /**
     * Vuelve a aplicar las restricciones de CargaLista conservando la imagen seleccionada
     */
    private void restaurarBotones()
    {
        if (_parte != null && (_tipo == 0 || _tipo == 1))
        {
            int pos = adaptador.getSelectedPosition();
            CargaLista(_tipo, _parte);
            if (pos >= 0 && pos < adaptador.getCount())
            {
                adaptador.setSelectedPosition(pos);
            }
        }
    }

    /**
     * Progress updates are not shown; the progress bar only marks that a task is running.
     */
    @Override
    protected void eventosAlActualizarElEstadoDeProgreso(uiBase.VariablesTareaSegundoPlano v, Integer... values)
    {
    }

    @Override
    protected void eventosAlCancelarLaTareaEnSegundoPlano(uiBase.VariablesTareaSegundoPlano v)
    {

        // A cancelled task restores the screen the same way a finished one does.
        cambiarEstadoBloqueo(false);
        restaurarBotones();
    }

    /**
     * Método encargado de bloquear el interfaz con el progressbarta o desbloquearlo
     *
     * @param bloqueado
     */
    private void cambiarEstadoBloqueo(boolean bloqueado)
    {
        Componentes.cambiarVisibilidadDeUnView(_pbSegundoPlano, bloqueado ? 1 : 0, true);

        Componentes.setEnabled(!bloqueado, salir, anadir, anadir_de_galeria, eliminar, modificar, salir, ib_enviar_imagen);
    }

}

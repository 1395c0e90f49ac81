/*
 * Collects the outcome of one synchronisation run: counters for parts, images, baremos, messages,
 * alarms and state changes, an error text and an error flag per stage, and three flags that mark
 * part sending, part reception or baremo reception as disabled. The fields are package-private, so
 * classes in this package can fill them in directly, while the public getters expose the disabled
 * flags and some of the counters. The constructor calls inicializar, so a new object starts with
 * every counter at zero, every text empty and every flag false. toString turns the collected state
 * into a multi-line summary with a count section followed by an error section.
 */
package ak.pgasiniestros.core;

import ak.general.Cadenas;

public class PaqueteSincronizacion
{

    /**
     * All counters start at 0. In toString, the sent, received and image lines always appear,
     * while the other printed counters appear only when they are above zero.
     */
    int num_desbloqueados;
    int num_desasignados;
    int num_terminado_por_asignado;
    int num_enviados;
    int num_errores_env;
    int num_errores_rec;
    int num_recibidos;
    int num_tenviados;
    int num_trecibidos;
    int num_mensajes_recibidos;
    int num_baremos;
    int num_fotos_enviadas;
    int num_errores_fotos;
    int num_fotos_enviadas_redlocal;
    int num_errores_fotos_redlocal;
    int num_partesguiados;
    int num_alarmas_recibidas;
    int num_cambios_estado;
    /**
     * Detail and error texts. toString appends each one under its own heading, and the whole
     * "Errores" block appears only when at least one of the texts it tests has content.
     */
    String err_desbloqueados;
    String err_recepstr;
    String err_compstr;
    String err_envstr;
    String err_mensajes_recibidostr;
    String partesdesasignadosstr;
    String partesterminadosporasignadostr;
    String err_baremostr;
    String err_bloqueostr;
    String err_licenciastr;
    String err_accesoserviciosstr;
    String err_envimgstr;
    String err_envimgstr_redlocal;
    String err_partesguidadosstr;
    String err_alarmas_recibidasstr;
    String err_conexstr;
    String msg_cambio_estado;
    String err_cambios_de_estado;
    /**
     * Of these flags, only err_bloqueo changes what toString prints; err_recep, err_comprobacion
     * and err_envio each select between two branches that append the same text.
     */
    boolean err_partes_desbloqueado;
    boolean err_comprobacion;
    boolean err_envio;
    boolean err_recep;
    boolean err_baremo;
    boolean err_bloqueo;
    boolean err_licencia;
    boolean err_accesoservicios;
    boolean err_envimg;
    boolean err_envimg_redlocal;
    boolean err_parteguiado;
    boolean err_mensajes_recibidos;
    boolean err_alarmas_recibidas;
    boolean err_conex;
    boolean err_cambio_estado;
    /**
     * Read through the public getters below and set through the package-private setters or
     * directly within the package.
     */
    boolean des_baremos;
    boolean des_envio;
    boolean des_recepcion;

    public boolean getEnvioPartesDesactivado()
    {
        return des_envio;
    }

    void setEnvioPartesDesactivado(boolean desactivado)
    {
        des_envio = desactivado;
    }

    public boolean getRecepcionBaremosDesactivado()
    {
        return des_baremos;
    }

    void setRecepcionBaremosDesactivado(boolean desactivado)
    {
        des_baremos = desactivado;
    }

    public boolean getRecepcionPartesDesactivado()
    {
        return des_recepcion;
    }

    void setRecepcionPartesDesactivado(boolean desactivado)
    {
        des_recepcion = desactivado;
    }
    /**
     * Reset to false by inicializar together with all the other fields.
     */
    boolean actualizacion_en_segundo_plano;

    PaqueteSincronizacion()
    {
        inicializar();
    }

    /**
     * Resets every counter, text and flag so the object can be reused for another run.
     * err_envimgstr_redlocal and err_envimg_redlocal are reset as well; toString tests that
     * string with EsNullOVacia, so an empty value prints nothing.
     */
    void inicializar()
    {
        num_desbloqueados = 0;
        num_desasignados = 0;
        num_terminado_por_asignado = 0;
        num_enviados = 0;
        num_errores_env = 0;
        num_errores_rec = 0;
        num_recibidos = 0;
        num_tenviados = 0;
        num_trecibidos = 0;
        num_mensajes_recibidos = 0;
        num_baremos = 0;
        num_fotos_enviadas = 0;
        num_errores_fotos = 0;
        num_fotos_enviadas_redlocal = 0;
        num_errores_fotos_redlocal = 0;
        num_partesguiados = 0;
        num_alarmas_recibidas = 0;
        num_cambios_estado = 0;
        err_desbloqueados = "";
        err_recepstr = "";
        err_compstr = "";
        err_envstr = "";
        err_mensajes_recibidostr = "";
        partesdesasignadosstr = "";
        partesterminadosporasignadostr = "";
        err_baremostr = "";
        err_bloqueostr = "";
        err_licenciastr = "";
        err_accesoserviciosstr = "";
        err_envimgstr = "";
        err_envimgstr_redlocal = "";
        err_partesguidadosstr = "";
        err_alarmas_recibidasstr = "";
        err_conexstr = "";
        msg_cambio_estado = "";
        err_cambios_de_estado = "";
        err_partes_desbloqueado = false;
        err_comprobacion = false;
        err_envio = false;
        err_recep = false;
        err_baremo = false;
        err_bloqueo = false;
        err_licencia = false;
        err_accesoservicios = false;
        err_envimg = false;
        err_envimg_redlocal = false;
        err_parteguiado = false;
        err_mensajes_recibidos = false;
        err_alarmas_recibidas = false;
        err_conex = false;
        err_cambio_estado = false;
        des_baremos = false;
        des_envio = false;
        des_recepcion = false;
        actualizacion_en_segundo_plano = false;
    }

    @Override
    public String toString()
    {
        String texto = "";
        // When err_bloqueo is set, the result is only the "Error bloqueo:" header followed by
        // err_bloqueostr, and every counter and every other error text is left out.
        if (err_bloqueo)
        {
            texto += "Error bloqueo:\n";
            texto += err_bloqueostr;
        }
        else
        {
            // These three lines appear whenever err_bloqueo is false, even with all counters at 0,
            // which gives "Partes enviados: 0 de 0". num_enviados is the first number and
            // num_tenviados the second.
            texto += "Partes enviados: " + String.valueOf(num_enviados) + " de " + String.valueOf(num_tenviados) + "\n";
            texto += "Partes recibidos: " + String.valueOf(num_recibidos) + " de " + String.valueOf(num_trecibidos) + "\n";
            // The image total is derived as sent plus failed: 5 sent and 2 errors print "Imágenes
            // enviadas: 5 de 7".
            texto += "Imágenes enviadas: " + String.valueOf(num_fotos_enviadas) + " de " + String.valueOf(num_fotos_enviadas + num_errores_fotos) + "\n";
            if (num_cambios_estado > 0)
            {
                texto += "Partes para revisar: " + String.valueOf(num_cambios_estado) + "\n";
            }
            if (num_mensajes_recibidos > 0)
            {
                texto += "Mensajes recibidos: " + String.valueOf(num_mensajes_recibidos) + "\n";
            }
            if (num_fotos_enviadas_redlocal > 0)
            {
                // The local-network resend total is derived the same way: 3 resent and 1 error
                // print "3 de 4".
                texto = texto + "Imágenes re-enviadas por red local (WiFi): " + String.valueOf(num_fotos_enviadas_redlocal) + " de " + String.valueOf(num_fotos_enviadas_redlocal + num_errores_fotos_redlocal) + "\n";
            }
            if (num_terminado_por_asignado > 0)
            {
                texto = texto + "Partes finalizados por operarios asociados: " + String.valueOf(num_terminado_por_asignado) + "\n";
            }
            if (num_desasignados > 0)
            {
                texto = texto + "Partes desasignados: " + String.valueOf(num_desasignados) + "\n";
            }
            if (num_baremos > 0)
            {
                texto = texto + "Baremos recibidos: " + String.valueOf(num_baremos) + "\n";
            }
            if (num_partesguiados > 0)
            {
                texto = texto + "Partes guiados recibidos: " + String.valueOf(num_partesguiados) + "\n";
            }
            // The leading "\n" sets these two counts apart from the short count lines above them.
            if (num_desbloqueados > 0)
            {
                texto = texto + "\nPartes en curso desbloqueados: " + String.valueOf(num_desbloqueados) + "\n";
            }
            if (num_alarmas_recibidas > 0)
            {
                texto = texto + "\nAlarmas recibidas: " + String.valueOf(num_alarmas_recibidas) + "\n";
            }
            // The counters that produced the one-line counts above also gate these detail
            // sections. With a count of 0, both the count line and its detail text are hidden,
            // even when the text holds something.
            if (num_terminado_por_asignado > 0)
            {
                texto = texto + "\nPartes finalizados por operario asignado:\n";
                texto = texto + partesterminadosporasignadostr + "\n";
            }
            if (num_desasignados > 0)
            {
                texto = texto + "\nDesasignados:\n\n";
                texto = texto + partesdesasignadosstr;
            }
            if (num_cambios_estado > 0)
            {
                texto = texto + "\nAtención:\n\n";
                texto = texto + msg_cambio_estado;
            }
                // The error block opens when any one of these thirteen texts passes the
                // Cadenas.EsNullOVacia test as having content. Each section inside repeats a check
                // on its own text, so only the texts that carry content print a heading.
                if ((!Cadenas.EsNullOVacia(err_compstr) || !Cadenas.EsNullOVacia(err_recepstr) || !Cadenas.EsNullOVacia(err_envstr) || !Cadenas.EsNullOVacia(err_baremostr) || !Cadenas.EsNullOVacia(err_licenciastr) || !Cadenas.EsNullOVacia(err_accesoserviciosstr) || !Cadenas.EsNullOVacia(err_envimgstr_redlocal) || !Cadenas.EsNullOVacia(err_envimgstr)) || !Cadenas.EsNullOVacia(err_mensajes_recibidostr) || !Cadenas.EsNullOVacia(err_desbloqueados) || !Cadenas.EsNullOVacia(err_alarmas_recibidasstr) || !Cadenas.EsNullOVacia(err_conexstr) || !Cadenas.EsNullOVacia(err_cambios_de_estado))
                {
                    texto = texto + "\n\nErrores:\n";

                    // The sections always come out in this fixed order: connection, unblocking,
                    // server, licence, reception, checking, sending, baremos, images, local
                    // resend, messages, alarms and state changes.
                    if (!Cadenas.EsNullOVacia(err_conexstr))
                    {
                        texto = texto + "\nConexión:\n\n";
                        texto = texto + err_conexstr;
                    }
                    if (!Cadenas.EsNullOVacia(err_desbloqueados))
                    {
                        texto = texto + "\nDesbloqueo de partes en curso:\n\n";
                        texto = texto + err_desbloqueados;
                    }
                    if (!Cadenas.EsNullOVacia(err_accesoserviciosstr))
                    {
                        texto = texto + "\nServidor:\n\n";
                        texto = texto + err_accesoserviciosstr;
                    }
                    if (!Cadenas.EsNullOVacia(err_licenciastr))
                    {
                        texto = texto + "\nLicencia:\n\n";
                        texto = texto + err_licenciastr;
                    }
                    // This section, and the checking, sending and baremo sections after it,
                    // compare with "" directly instead of calling Cadenas.EsNullOVacia. Since
                    // inicializar sets these texts to "", each one appears only after some text
                    // has been assigned to it.
                    if (!"".equals(err_recepstr))
                    {
                        texto = texto + "\nRecepción:\n\n";
                        // Both branches append err_recepstr, so the value of err_recep does not
                        // change the output; the same holds for err_comprobacion and err_envio
                        // below.
                        if (err_recep)
                        {
                            texto += err_recepstr;
                        } 
                        else
                        {
                            texto += err_recepstr;
                        }
                    }
                    if (!"".equals(err_compstr))
                    {
                        texto = texto + "\nComprobación de partes:\n\n";
                        if (err_comprobacion)
                        {
                            texto = texto + err_compstr;
                        } 
                        else
                        {
                            texto = texto + err_compstr;
                        }
                    }
                    if (!"".equals(err_envstr))
                    {
                        texto = texto + "\nEnvio de partes:\n\n";
                        if (err_envio)
                        {
                            texto = texto + err_envstr;
                        } 
                        else
                        {
                            texto = texto + err_envstr;
                        }
                    }
                    if (!"".equals(err_baremostr))
                    {
                        texto = texto + "\nRecepción de baremos:\n\n";
                        texto = texto + err_baremostr;
                    }
                    // From here on, the checks go back to Cadenas.EsNullOVacia, like the first
                    // four sections of the block.
                    if (!Cadenas.EsNullOVacia(err_envimgstr))
                    {
                        texto = texto + "\nEnvio de imágenes:\n\n";
                        texto = texto + err_envimgstr;
                    }
                    if (!Cadenas.EsNullOVacia(err_envimgstr_redlocal))
                    {
                        texto = texto + "\nRe-envio de imágenes por red local:\n\n";
                        texto = texto + err_envimgstr_redlocal;
                    }
                    if (!Cadenas.EsNullOVacia(err_mensajes_recibidostr))
                    {
                        texto = texto + "\nMensajes recibidos:\n\n";
                        texto = texto + err_mensajes_recibidostr;
                    }
                    if (!Cadenas.EsNullOVacia(err_alarmas_recibidasstr))
                    {
                        texto = texto + "\nAlarmas recibidas:\n\n";
                        texto = texto + err_alarmas_recibidasstr;
                    }
                    if (!Cadenas.EsNullOVacia(err_cambios_de_estado))
                    {
                        texto = texto + "\nCambios de estado:\n\n";
                        texto = texto + err_cambios_de_estado;
                    }
                }
            }
          
        return texto;
    }

    /**
     * The getters return the raw counters as they stand and do not combine or derive anything from
     * them.
     */
    public int getNumTotalPartesEnviados()
    {
        return num_tenviados;
    }

    public int getNumTotalPartesRecibidos()
    {
        return num_trecibidos;
    }

    public int getNumPartesEnviados()
    {
        return num_enviados;
    }

    public int getNumPartesRecibidos()
    {
        return num_recibidos;
    }

    public int getNumPartesDesasignados()
    {
        return num_desasignados;
    }

    /**
     * toString never prints num_errores_env or num_errores_rec, so these two getters are the only
     * way to read them.
     */
    public int getNumErroresPartesEnviados()
    {
        return num_errores_env;
    }

    public int getNumErroresPartesRecibidos()
    {
        return num_errores_rec;
    }

    public int getNumBaremos()
    {
        return num_baremos;
    }
}

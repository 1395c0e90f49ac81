/*
 * Presents a fixed piece of text as a node that counts as filled from construction and has one
 * successor, reached through getHijo. Its value accessors return neutral results: a copy of the
 * text, false, 0, an empty image list, the current time and empty parameters.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteInfo extends NodoParteBase {

NodoParteInfo(NodoParteBase padre, final String texto){
 super(padre,1,texto,0);
 _valorinsertado=true;
 }

@Override
 NodoParteBase getSiguiente() {return this.getHijo();}

 NodoParteBase getHijo(){return this.getHijos().get(0);}
 void setHijo(final NodoParteBase nodo){this.getHijos().set(0,nodo);}

 
 @Override
 String getValorSTR() {return ak.general.Cadenas.copiar(this.getTexto());}
 @Override
 boolean getValorBOOL() {return false;}
 @Override
 int getValorINT() {return 0;}
 @Override
 ArrayList<Imagen> getValorArrayImagenes() {return new ArrayList<Imagen>();}
 @Override
 Date getValorDATE() {return new Date();}
 @Override
 ArrayDeParametros getValorPARAMETROS() {return new ArrayDeParametros();}
 /**
  * Always "***VACIO***", whatever the text, so this node contributes no stored value.
  */
 @Override
 String getValorNodo() {return "***VACIO***";}
 @Override
 NodoParteBase clonar()
 { return(this.volcarDatos(new NodoParteInfo(null,null)));}

}

/*
 * Marks a block boundary as a node that counts as filled on construction, has one successor child
 * and returns its own text as its string value. All other accessors give neutral results, and
 * getValorNodo is always "***VACIO***".
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteNuevoBloque extends NodoParteBase {

 
 NodoParteNuevoBloque(NodoParteBase padre, final String texto){
 super(padre,1,texto,-2);
 _valorinsertado=true;
 }

 @Override
 NodoParteBase getSiguiente() {return this.getHijos().get(0);}


 @Override
 String getValorSTR() {return this.getTexto();}
 @Override
 boolean getValorBOOL() {return false;}
 @Override
 int getValorINT() {return 0;}
 @Override
 Date getValorDATE() { return new Date();}
 @Override
 ArrayList<Imagen> getValorArrayImagenes() { return new ArrayList<Imagen>(); }
 @Override
 ArrayDeParametros getValorPARAMETROS() {return new ArrayDeParametros();}
 @Override
 String getValorNodo() {return "***VACIO***";}

 @Override
 NodoParteBase clonar()
 { return(this.volcarDatos(new NodoParteNuevoBloque(null,null)));}
 
}

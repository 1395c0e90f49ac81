/*
 * Stores a numeric resolution code for a node with one successor child, in the same way as the
 * property-type node. setValor marks the node filled only for codes above 0, and getValorSTR maps
 * the code to a label. getValorNodo and getValorPARAMETROS report the number itself.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteTipoResolucion extends NodoParteBase {

 private int _valor;

 NodoParteTipoResolucion(NodoParteBase padre, final String texto)
 {
  super(padre,1,texto,5);
  this._valor=0;
 }

 @Override
 NodoParteBase getSiguiente() { return this.getHijos().get(0);}

 void setValor(final int valor)
 {
 this._valor=valor;
 // Code 0 leaves the flag unset, so getValorNodo gives "***VACIO***" while getValorSTR still
 // returns "Sin resolver".
 this.ExisteDato(_valor>0);
 }

 /**
  * Codes 0 to 6 have labels. Any other code, including negatives, gives "".
  */
 @Override
 String getValorSTR()
 {
  String txt="";
  // The checks are not in numeric order, but each code matches only one branch, so the order does
  // not change the result.
  if (_valor==0) txt="Sin resolver";
  else if (_valor==2) txt="Resuelto";
  else if (_valor==3) txt="Sin atender";
  else if (_valor==1) txt="Primera visita";
  else if (_valor==4) txt="Requiere atención";
  else if (_valor==5) txt="Crear parte con cita";
  else if (_valor==6) txt="Crear parte sin cita";
  return(txt);
 }
 
 @Override
 boolean getValorBOOL()
 { 
  return _valor>0; 
 }

 @Override
 int getValorINT() { return(_valor); }
 @Override
 ArrayList<Imagen> getValorArrayImagenes() {return new ArrayList<Imagen>(); }
 @Override
 Date getValorDATE() {return new Date(); }
 @Override
 ArrayDeParametros getValorPARAMETROS() 
 {
  final ArrayDeParametros a=new ArrayDeParametros();
  // id_resolucion carries the raw code, including 0 or out-of-range values.
  a.add(new Parametro("id_resolucion",this._valor));
  return(a);
 }  

 @Override
 String getValorNodo()
 {
  String res;
  if (!this.ExisteDato()) res="***VACIO***";
  else res=String.valueOf(this.getValorINT());
  return(res);
 } 
 
 @Override
 NodoParteBase clonar()
 { return(this.volcarDatos(new NodoParteTipoResolucion(null,null)));}
 
}

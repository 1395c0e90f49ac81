/*
 * Stores a numeric property-type code for a node with one successor child, and setValor marks the
 * node filled only for codes above 0. getValorSTR maps codes 0 to 3 to labels, while getValorNodo
 * reports the code itself.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteTipoInmueble extends NodoParteBase {

private int _valor;

 NodoParteTipoInmueble(NodoParteBase padre, final String texto)
 {
 super(padre,1,texto,4);
 this._valor=0;
 }

 void setValor(final int valor)
 {
 this._valor=valor;
 // 0 and negative codes count as not filled.
 this.ExisteDato(_valor>0);
 }

 @Override
 NodoParteBase getSiguiente() {return this.getHijos().get(0);}

 @Override
 String getValorSTR()
 {
 String txt="";
 // Code 0 still has a label, "Sin asignar", even though the flag is unset, and codes outside 0 to
 // 3 give "". Example: setValor(2) gives "Local comercial" here and "2" from getValorNodo.
 if (_valor==0) txt="Sin asignar";
 else if (_valor==1) txt="Comunidad";
 else if (_valor==2) txt="Local comercial";
 else if (_valor==3) txt="Vivienda";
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
 Date getValorDATE() { return new Date(); }
 
 @Override
 ArrayDeParametros getValorPARAMETROS() 
 {
  final ArrayDeParametros a=new ArrayDeParametros();
  // Carries the raw code, including 0 or unlabelled values.
  a.add(new Parametro("id_inmueble",this._valor));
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
 { return(this.volcarDatos(new NodoParteTipoInmueble(null,null)));}
 
}

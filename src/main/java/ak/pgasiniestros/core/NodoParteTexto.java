/*
 * Holds free text for a node with one successor child, reached through getHijo. setValor updates
 * the text and sets the filled flag to whether the text is non-empty, and every accessor reads
 * that same field.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteTexto extends NodoParteBase {

/**
 * Stays null until setValor is called.
 */
private String _valor;

 NodoParteTexto(NodoParteBase padre, final String texto){
 super(padre,1,texto,2);
 }
 
 
 NodoParteBase getHijo() { return this.getHijos().get(0); }
 void setHijo(final NodoParteBase nodo) { this.getHijos().set(0,nodo); }
 
 @Override
 NodoParteBase getSiguiente() {return this.getHijo();}

 void setValor(final String valor)
 {
 this._valor=valor;
 this.ExisteDato(!ak.general.Cadenas.EsNullOVacia(this._valor));
 } 

 /**
  * Returns "" for null, so callers never receive null here.
  */
 @Override
 String getValorSTR() { return this._valor==null?"":this._valor; }

 @Override
 boolean getValorBOOL() { return !ak.general.Cadenas.EsNullOVacia(this._valor);}

 /**
  * 1 if text is present, 0 otherwise; the length does not count.
  */
 @Override
 int getValorINT() { return ak.general.Cadenas.EsNullOVacia(this._valor)?0:1;}
 
 @Override
 ArrayList<Imagen> getValorArrayImagenes() {return new ArrayList<Imagen>(); }

 @Override
 Date getValorDATE() { return new Date(); }

 @Override
 ArrayDeParametros getValorPARAMETROS()
 {
  final ArrayDeParametros a=new ArrayDeParametros();
  // Passes the raw field, which is null before any setValor.
  a.add(new Parametro("string",this._valor));
  return(a);
 } 


 @Override
 String getValorNodo()
 {
  String res;
  // Empty or unset text gives "***VACIO***".
  if (!this.ExisteDato()) res="***VACIO***";
  else res=this.getValorSTR();
  return(res);
 } 
 

 @Override
 NodoParteBase clonar()
 { return(this.volcarDatos(new NodoParteTexto(null,null)));}
 
}

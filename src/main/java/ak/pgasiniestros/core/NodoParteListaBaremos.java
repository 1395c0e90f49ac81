/*
 * Collects strings in insertion order for a node with one successor child. addValor and
 * eliminaUltimoValor keep the filled flag equal to "list is non-empty", and the readers give the
 * count, a newline-joined text or a separator-joined form.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteListaBaremos extends NodoParteBase {

 private ArrayList<String> _valor;

 
 NodoParteListaBaremos(NodoParteBase padre, final String texto){
  super(padre,1,texto,9);
  _valor=new ArrayList<String>(20);
 }

 @Override
 NodoParteBase getSiguiente() {return this.getHijos().get(0);}


 @Override
 String getValorSTR()
 {
  String v="";
  // Newlines go only between entries: ["a","b"] gives "a\nb" with no trailing newline.
  for (int i=0;i<_valor.size();i++)
  {
   v+=_valor.get(i);
   if (i<_valor.size()-1) v+="\n";
  }
  return(v);
 }
 @Override
 boolean getValorBOOL() {return _valor.size()>0;} 
 @Override
 int getValorINT() { return(_valor.size()); }
 @Override
 ArrayList<Imagen> getValorArrayImagenes() {return new ArrayList<Imagen>(); }
 
 /**
  * Accepts any string, including null and duplicates.
  */
 void addValor(final String valor)
 { _valor.add(valor); this.ExisteDato(this.getValorBOOL()); }
 void eliminaUltimoValor()
 { 
  // On an empty list this does nothing and leaves the flag as it was.
  if (_valor.size()>0)
  { _valor.remove(_valor.size()-1);  this.ExisteDato(this.getValorBOOL()); }
 }
 
 @Override
 Date getValorDATE() {return new Date(); }
 @Override
 ArrayDeParametros getValorPARAMETROS()
 {
  final ArrayDeParametros a=new ArrayDeParametros();
  a.add(new Parametro("array_string",this._valor));
  return(a);
 }
 @Override
 String getValorNodo()
 {
  String reso=ak.general.Cadenas.getArrayEnString(_valor,"----SEPARADOR----");
  // Falls back to "***VACIO***" when the joined result is null or empty according to EsNullOVacia.
  if (ak.general.Cadenas.EsNullOVacia(reso)) reso="***VACIO***";
  return(reso);
 }
 @Override
 NodoParteBase clonar()
 {return(this.volcarDatos(new NodoParteListaBaremos(null,null)));}

}

/*
 * Keeps a list of images for a node with one successor child and derives the filled flag from
 * whether the list is empty. InsertaFotografia, EliminaFotografia and vaciar each change the list
 * and then call _compruebaExisteDato, so the flag follows the list size.
 */
package ak.pgasiniestros.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class NodoParteInsertaFoto extends NodoParteBase {

 private ArrayList<Imagen> _array_imagenes;


 NodoParteInsertaFoto(NodoParteBase padre, final String texto){
  super(padre,1,texto,6);
  _array_imagenes=new ArrayList<Imagen>();
 }
 
 //Imagenes
 void InsertaFotografia(final Imagen i)
 {
  // A null image leaves the list unchanged, but the flag is still rechecked.
  if (i!=null)
   _array_imagenes.add(i);
  this._compruebaExisteDato();
 }
 void EliminaFotografia(final Imagen i)
 {
  // remove(Object) drops the first element equal to i; an image not in the list changes nothing.
  if (i!=null)
   _array_imagenes.remove(i);
  this._compruebaExisteDato();
 } 
 private void _compruebaExisteDato()
 { 
  super.ExisteDato(_array_imagenes.size()>0); 
 }
 void vaciar()
 {
  _array_imagenes.clear();
  this._compruebaExisteDato();
 }

 @Override
 NodoParteBase getSiguiente() {return this.getHijos().get(0);}

 
 @Override
 String getValorSTR() 
 { 
  String txt="";
  // Each image becomes "name - comments" followed by a newline, so two images give two lines, each
  // ending in "\n".
  for (Imagen item:_array_imagenes) 
   txt+=item.getNombre()+" - "+item.getComentarios()+"\n";
  return(txt); 
 }
 
 @Override
 boolean getValorBOOL() {return (_array_imagenes.size()>0);} 
 
 @Override
 int getValorINT() 
  { return(_array_imagenes.size()); }
 
 /**
  * Returns the node's own list, not a copy, so changes made through it do not call
  * _compruebaExisteDato.
  */
 @Override
 ArrayList<Imagen> getValorArrayImagenes()
  { return(_array_imagenes); }
 
 @Override
 Date getValorDATE() {return new Date(); }
 
 @Override
 ArrayDeParametros getValorPARAMETROS()
 {
  ArrayDeParametros a=new ArrayDeParametros();
  a.add(new Parametro("array_imagenes",this._array_imagenes));
  return(a);
 }
 
 @Override
 String getValorNodo()
 {
  ArrayList<String> lid;
  // esvacio turns false only if the loop runs at least once, so an empty list gives "***VACIO***"
  // instead of the joined text.
  boolean esvacio=true;
  lid=new ArrayList<String>(this._array_imagenes.size());
  for (int i=0;i<_array_imagenes.size();i++)
  {
   esvacio=false;
   try {lid.add(String.valueOf(this._array_imagenes.get(i).ToBase64()));} catch (IOException e1) {}
  }
  String reso=ak.general.Cadenas.getArrayEnString(lid,"----SEPARADOR----");
  if (esvacio) reso="***VACIO***";
  return(reso);
 }
 
 @Override
 NodoParteBase clonar()
 {return(this.volcarDatos(new NodoParteInsertaFoto(null,null)));}

}

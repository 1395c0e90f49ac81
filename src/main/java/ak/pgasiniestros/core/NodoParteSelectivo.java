/*
 * Stores the id of an option chosen from a NodoSelectivo and uses it to pick which child comes
 * next, with one child slot per option. setValor accepts only ids present in the option list and
 * sets the filled flag from that check. The string and next-node lookups go back to the same list.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteSelectivo extends NodoParteBase {


 
 /**
  * Package-visible and 0 until an accepted setValor; the filled flag, not this value, tells
  * whether a choice exists.
  */
 int _valor;
 private NodoSelectivo _ns;

 
 NodoParteSelectivo(NodoParteBase padre, final String texto, final NodoSelectivo ns)
 {
 // Starts with 0 as the second argument and then sizes the node to the option count, so child i
 // pairs with option i.
 super(padre,0,texto,7);
 _ns=ns;
 if (_ns!=null)
  this.setCapacidad(_ns.getListadoOpciones().size());
 }

 @Override
 NodoParteBase getSiguiente() 
 {
 NodoParteBase n=null; 
 if (_ns!=null)
 {
  // Example: option ids [10,20,30] with _valor 20 give child 1; an id that is not found, or a
  // missing _ns, gives null.
  for (int i=0;i<_ns.getListadoOpciones().size();i++)
   if (_ns.getListadoOpciones().get(i).getId()==_valor)
   {
    n=this.getHijos().get(i);
    break;
   } 
 }
 return(n);
 }


 void setValor(final int valor)
 {
 if (_ns!=null)
 {
  boolean hayopcion=false;
  for (NodoSelectivoOpcion item:_ns.getListadoOpciones())
   if (item.getId()==valor)
   {
    hayopcion=true;
    break;
   }  
  if (hayopcion)
  {
   this._valor=valor; 
   this.ExisteDato(true);
  }
  else
  {
   // A rejected id clears the flag but leaves the previous _valor in place.
   this.ExisteDato(false);
  }
 }
 else
  this.ExisteDato(false);
 }

 @Override
 String getValorSTR()
 {
 String txt="";
 // There is no break, so if ids repeat, the text of the last matching option wins.
 if (this.ExisteDato() && _ns!=null)
  for (NodoSelectivoOpcion item:_ns.getListadoOpciones())
   if (item.getId()==_valor) txt=item.getTexto();
 return(txt);
 }
 @Override
 boolean getValorBOOL() {return this.ExisteDato();}
 @Override
 int getValorINT() { return(_valor); }
 @Override
 ArrayList<Imagen> getValorArrayImagenes() {return new ArrayList<Imagen>(); }

 public ArrayList<NodoSelectivoOpcion> getOpciones()
 {
  ArrayList<NodoSelectivoOpcion> res;
  if (this._ns!=null)
   res=this._ns.getListadoOpciones();
  else
   res=new ArrayList<NodoSelectivoOpcion>();
  return(res);
 }
 
 @Override
 Date getValorDATE() {return  new Date();}

 @Override
 ArrayDeParametros getValorPARAMETROS()  {return new ArrayDeParametros();}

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
 {
  // Passing null makes the constructor skip setCapacidad; _ns is then set so the clone shares this
  // node's NodoSelectivo.
  final NodoParteSelectivo ns=new NodoParteSelectivo(null,null,null); 
  ns._ns=this._ns;
  return(this.volcarDatos(ns));
 }
 
}

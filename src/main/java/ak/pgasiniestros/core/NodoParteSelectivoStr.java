/*
 * Stores the id of an option picked from a NodoSelectivo, as NodoParteSelectivo does, but always
 * continues to the single child at index 0 whatever the choice. setValor accepts only ids found in
 * the option list. The string accessors turn the id back into the option's text.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteSelectivoStr extends NodoParteBase {


 
 /**
  * Starts at 0, so getValorBOOL is true before any choice is made.
  */
 private int _valor;
 private NodoSelectivo _ns;

 
 
 NodoParteSelectivoStr(NodoParteBase padre, final String texto, final NodoSelectivo ns)
 {
 super(padre,1,texto,8);
 _ns=ns;
 }

 @Override
 NodoParteBase getSiguiente() { return this.getHijos().get(0);}

 /**
  * An unknown id, or a node without options, clears the flag and keeps the previous _valor.
  */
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
 // There is no break, so the last option with a matching id supplies the text.
 if (this.ExisteDato() && _ns!=null)
  for (NodoSelectivoOpcion item:_ns.getListadoOpciones())
   if (item.getId()==_valor) txt=item.getTexto();
 return(txt);
 }

 /**
  * Depends only on _valor being non-negative, not on the filled flag.
  */
 @Override
 boolean getValorBOOL() {return  _valor>=0;}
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
 Date getValorDATE() {return new Date();}

 @Override
 ArrayDeParametros getValorPARAMETROS()
 {
  final ArrayDeParametros a=new ArrayDeParametros();
  // Sends the option text as "string", or "" when no valid choice is stored.
  a.add(new Parametro("string",this.getValorSTR()));
  return(a);
 } 

 @Override
 String getValorNodo()
 {
  String res;
  // Gives the id as text, not the option's label.
  if (!this.ExisteDato()) res="***VACIO***";
  else res=String.valueOf(this.getValorINT());
  return(res);
 }

 @Override
 NodoParteBase clonar()
 {
  // The clone shares this node's NodoSelectivo.
  final NodoParteSelectivoStr ns=new NodoParteSelectivoStr(null,null,null); 
  ns._ns=this._ns;
  return(this.volcarDatos(ns));
 }

}

/*
 * Builds a list of distinct strings on top of a text node. Each change rewrites the inherited text
 * as the list joined with ", ", and NodoParteTexto.setValor then sets the filled flag from that
 * text. The NodoSelectivo is only used to offer options, and values are not checked against it.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;

public class NodoParteSelectivoAcumulativoStr extends NodoParteTexto {

 private ArrayList<String> _valor;
 private NodoSelectivo _ns;

 
 NodoParteSelectivoAcumulativoStr(NodoParteBase padre, final String texto, final NodoSelectivo ns)
 {
  super(padre,texto);
  // Runs after the inherited constructor, so this tipo replaces any set there.
  this.setTipo(11);
  this._valor=new ArrayList<String>(10);
  this._ns=ns;
 }

 private boolean existeValorEnArray(final String valor)
 {
  boolean res=false;
  int i=0;
  while (i<_valor.size() && !res)
  {
   if (_valor.get(i).equals(valor)) res=true;
   i++;
  } 
  return(res);
 }

 void addValor(final String valor)
 {
  // Null or empty strings and values already present are ignored: adding "A", "B", "A" leaves
  // ["A","B"].
  if (!ak.general.Cadenas.EsNullOVacia(valor) && !this.existeValorEnArray(valor))
  {
   _valor.add(valor);
   super.setValor(ak.general.Cadenas.getArrayEnString(_valor,", "));
  } 
 }

 void eliminaUltimoValor()
 { 
  if (_valor.size()>0)
  { 
   _valor.remove(_valor.size()-1);  
   // When the last entry is removed, the joined text of the now-empty list decides whether the
   // flag stays set.
   super.setValor(ak.general.Cadenas.getArrayEnString(_valor,", "));
  } 
 }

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
 String getValorNodo()
 {
  // Uses the list with its own separator, not the ", " text kept in the parent.
  String res;
  if (!this.ExisteDato())
   res="***VACIO***";
  else
   res=ak.general.Cadenas.getArrayEnString(this._valor,"----SEPARADOR----");
  return(res);
 }

 @Override
 NodoParteBase clonar()
 {
  final NodoParteSelectivoAcumulativoStr ns=new NodoParteSelectivoAcumulativoStr(null,null,null); 
  ns._ns=this._ns;
  return(this.volcarDatos(ns));
 }
 
}

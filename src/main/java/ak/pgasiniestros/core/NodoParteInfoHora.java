/*
 * Holds a date for a node with one successor child, starting at the time of construction. setValor
 * keeps the filled flag in step with whether a date is present, and the accessors format or expose
 * that same date.
 */
package ak.pgasiniestros.core;

import java.util.ArrayList;
import java.util.Date;

public class NodoParteInfoHora extends NodoParteBase {

 private Date _valor;

 
 NodoParteInfoHora(NodoParteBase padre, final String texto){
 super(padre,1,texto,10);
 this._valor=new Date();
 _valorinsertado=true;
 }
 
 void setValor(final Date valor)
 {
 this._valor=valor;
 _valorinsertado=(this._valor!=null);
 }
 
 @Override
 NodoParteBase getSiguiente() {return this.getHijos().get(0);}


 @Override
 String getValorSTR()
 {
 String hora="";
 // A cleared (null) date yields an empty string rather than a formatted one.
 if (_valor!=null)
  hora=ak.general.Fecha.DateToFormatoFecha(_valor);
 return(hora);
 }

 /**
  * Returns true even after setValor(null) has cleared the date.
  */
 @Override
 boolean getValorBOOL() {return true;} 
 @Override
 int getValorINT() 
 { 
 // Date.getDate gives the day of the month, 1 to 31, so a date on the 5th returns 5; -1 marks a
 // cleared date.
 int res=-1;
 if (this._valor!=null)
  res=this._valor.getDate();
 return(res); 
 } 
 @Override
 ArrayList<Imagen> getValorArrayImagenes() {return new ArrayList<Imagen>(); }
 @Override
 Date getValorDATE() {return this._valor;}
 @Override
 ArrayDeParametros getValorPARAMETROS() 
 {
 final ArrayDeParametros a=new ArrayDeParametros();
 a.add(new Parametro("fecha",this._valor));
 return(a);
 }
 @Override
 String getValorNodo() 
 { 
 String res; 
 if (!this.ExisteDato())
  res="***VACIO***";
 else
  res=this.getValorSTR();
 return(res); 
 }
 
 @Override
 NodoParteBase clonar()
 { return(this.volcarDatos(new NodoParteInfoHora(null,null)));}
 
}

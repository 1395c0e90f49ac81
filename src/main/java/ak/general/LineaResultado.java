/*
 * A single message line holding a type (info, error or warning), a numeric code and a text, which
 * Resultado collects.
 */
package ak.general;

public class LineaResultado {
  public static final int TIPO_INFO=0;
  public static final int TIPO_ERROR=1;
  public static final int TIPO_ADVERTENCIA=2;

  private int     _cod;
  private int     _tipo;
  private String  _txt;
  
  private void inicializar(int tipo, int cod, String txt) {
    this._tipo  = tipo;
    this._cod   = cod;
    this._txt   = txt;
  }
  
  LineaResultado() {
    // Integer.MIN_VALUE marks "no code", so toString then leaves out the parenthesised code.
    inicializar(TIPO_INFO, Integer.MIN_VALUE, "");
  }
  
  public LineaResultado(int tipo, int cod, String txt) {
    inicializar(tipo, cod, txt);
  }
  
  @Override
  public String toString() {
    String txt = _txt;
    
    // With a code the text is suffixed with it, as "Disk full (12)".
    if (this._cod!=Integer.MIN_VALUE) {
      txt += " ("+String.valueOf(this._cod)+")";
    }
    
    return txt;
  }
  
  public int getCodigo() { return this._cod; }
  public String getTexto() { return this._txt; }
  public int getTipo() { return this._tipo; }    
}

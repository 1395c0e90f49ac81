/*
 * Collects LineaResultado lines and keeps a count of each type in step with the list, so the
 * checks need no scan.
 */
package ak.general;

import java.util.ArrayList;

public class Resultado {
  private int     _num_info;
  private int     _num_adv;
  private int     _num_err;

  ArrayList<LineaResultado>  lr;
  
  private void inicializar() {
    lr = new ArrayList<LineaResultado>();
    
    _num_adv=0;
    _num_err=0;
    _num_info=0;
  }
  
  public Resultado() {
    inicializar();
  }
  
  public void Anyadir(LineaResultado r) {
    // Null lines are ignored. A line whose type is none of the three constants is stored but not
    // counted, so toString never prints it.
    if (r!=null) {
      if (r.getTipo()==LineaResultado.TIPO_ADVERTENCIA) {
        _num_adv++;
      } else if (r.getTipo()==LineaResultado.TIPO_ERROR) {
        _num_err++;
      } else if (r.getTipo()==LineaResultado.TIPO_INFO) {
        _num_info++;
      }
      lr.add(r);
    }
  }

  @Override
  public String toString() {
    String txt="";

    // Groups are printed in the order info, warning, error, each keeping insertion order, and a
    // heading appears only when its count is above zero.
    if (_num_info>0) {
      txt+="Info:\n";
      for (LineaResultado item : lr) {
        if (item.getTipo()==LineaResultado.TIPO_INFO) {
          txt+="* "+item.toString()+"\n";
        }
      }
    }
    
    if (_num_adv>0) {
      txt+="Advertencia:\n";
      for (LineaResultado item : lr) {
        if (item.getTipo()==LineaResultado.TIPO_ADVERTENCIA) {
          txt+="* "+item.toString()+"\n";
        }
      }
    }
    
    if (_num_err>0) {
      txt+="Error:\n";
      for (LineaResultado item : lr) {
        if (item.getTipo()==LineaResultado.TIPO_ERROR) {
          txt+="* "+item.toString()+"\n";
        }
      }
    }
    return txt;
  }
  
  public boolean existenMensajes() {
    return (_num_adv>0 || _num_err>0 || _num_info>0);
  }
  
  public boolean existeError() {
    return (_num_err>0);
  }
}

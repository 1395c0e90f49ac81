package ak.pgasiniestros.core;

public class Telefono {
	private String numero = null; /*Guarda el número de teléfono*/
	int Ref_parte =Integer.MIN_VALUE; /*Indica a que parte pertenece este teléfono, si no lo sabe pone Integer.MIN_VALUE*/
	int ref_perjudicado =Integer.MIN_VALUE; /*El identificador del perjudicado*/
	private int tipo; /*Tipo de teléfono*/

	/**
	 * ref_perjudicado is not set here, so it stays Integer.MIN_VALUE unless package code assigns
	 * it.
	 */
	Telefono(String numero, int tipo, int ref_parte){
		this.numero = numero;
		this.tipo = tipo;
		this.Ref_parte = ref_parte;
	}
	public static Telefono generaTelefono(String numero, int tipo){
		Telefono t = new Telefono(numero,tipo,Integer.MIN_VALUE);
		return t;
	}
	
	/**
	 * The type defaults to 0. The part is unknown and is marked with Integer.MIN_VALUE.
	 */
	public static Telefono generaTelefono(String numero){
		Telefono t = new Telefono(numero, 0,Integer.MIN_VALUE);
		return t;
	}
	
	public String getNumero() {
		return numero;
	}
	
	public int getTipo() {
		return tipo;
	}
}

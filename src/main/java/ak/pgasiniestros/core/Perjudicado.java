/*
 * Holds one third party tied to a parte, identified by ID and ref_parte, with a name, an address,
 * a description and up to three phone numbers. Its setters are package-private, so only code in
 * this package changes it, and Eliminar hands the whole object to BaseDeDatos for removal.
 */
package ak.pgasiniestros.core;

/**
 * Permite modelar un perjudicado (tercero) relacionado con un parte de siniestros
 *
 */
public class Perjudicado {
	/**
	 * Integer.MIN_VALUE marks an unset ID or ref_parte; both constructors overwrite it.
	 */
	int ID = Integer.MIN_VALUE;
	int ref_parte = Integer.MIN_VALUE;
	private String nom;
	private String dir;
	private String desc;
	private String t1;
	private String t2;
	private String t3;
	
	Perjudicado(int id, int refparte, String nom, String dir, String desc){
		ID = id;
		ref_parte = refparte;
		this.nom = nom;
		this.dir = dir;
		this.desc = desc;
		t1 = null;
		t2 = null;
		t3 = null;
	}
	
	Perjudicado(int id, int refparte, String nom, String dir, String desc,
			 String tel1, String tel2, String tel3){
		ID = id;
		ref_parte = refparte;
		this.nom = nom;
		this.dir = dir;
		this.desc = desc;
		t1 = tel1;
		t2 = tel2;
		t3 = tel3;
	}
	
	public String getNombre(){
		return nom;
	}
	
	public String getDireccion(){
		return dir;
	}
	
	public String getDescripcion(){
		return desc;
	}
	
	void setNom(String nom){
		this.nom = nom;
	}
	
	void setDir(String dir){
		this.dir = dir;
	}
	
	void setDesc(String desc){
		this.desc = desc;
	}
	
	public String getTelefono1(){
		return t1;
	}
	
	public String getTelefono2(){
		return t2;
	}
	
	public String getTelefono3(){
		return t3;
	}
	
	void setTelefono1(String t){
		t1 = t;
	}
	
	void setTelefono2(String t){
		t2 = t;
	}
	
	void setTelefono3(String t){
		t3 = t;
	}
	
	@Override
	public String toString(){
		// Each field gets its own line only when it is non-null, so an object with every field
		// null yields an empty string.
		String res = "";
		
		if(nom != null) res += "Nombre: " + nom + "\n";
		if(dir != null) res += "Dirección: " + dir + "\n";
		if(desc != null) res += "Descripción: " + desc + "\n";
		if(t1 != null) res += "Teléfono 1: " + t1 + "\n";
		if(t2 != null) res += "Teléfono 2: " + t2 + "\n";
		if(t3 != null) res += "Teléfono 3: " + t3 + "\n";
		
		return res;
	}
	
	/**
	 * Returns whatever BaseDeDatos.Eliminar reports for this object; an InterruptedException from
	 * that call propagates to the caller.
	 */
	boolean Eliminar() throws InterruptedException{
		return BaseDeDatos.Eliminar(this);
	}
	
}

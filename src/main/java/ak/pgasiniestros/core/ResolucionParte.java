package ak.pgasiniestros.core;

/**
 * Tipo de resolución de un parte (0 sin resolver ... 6 crear parte sin cita). Los spinners la
 * muestran a través de un ArrayAdapter, por eso toString() devuelve la descripción.
 */
public class ResolucionParte {
	private int id;
	private String descripcion;

	public ResolucionParte(int id, String descripcion) {
		this.id = id;
		this.descripcion = descripcion;
	}

	public int getId() {
		return id;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	@Override
	public String toString() {
		return descripcion;
	}
}

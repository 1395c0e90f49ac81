/*
 * Declares one boolean-returning callback for implementers to provide.
 */
package ak.interfaz;

public interface AkOnCancelTask {
	public boolean akOnCancelTask();
}

// Stand-in for the ksoap2 library (not served by any registry here): only the members this app calls.
package org.ksoap2.serialization;

/** Name, type and value of one property of a SoapObject or a KvmSerializable. */
public class PropertyInfo {
	public static final Class<?> OBJECT_CLASS = Object.class;
	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> INTEGER_CLASS = Integer.class;
	public static final Class<?> BOOLEAN_CLASS = Boolean.class;

	public String name;
	/** A Class (one of the constants above, or a class mapped with addMapping). */
	public Object type = OBJECT_CLASS;
	private Object value;

	public PropertyInfo() {
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public Object getType() { return type; }

	public void setType(Object type) { this.type = type; }

	public Object getValue() { return value; }

	public void setValue(Object value) { this.value = value; }

	@Override
	public String toString() {
		return name + " : " + value;
	}
}

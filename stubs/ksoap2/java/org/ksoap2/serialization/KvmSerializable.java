// Stand-in for the ksoap2 library (not served by any registry here): only the members this app calls.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object sent as a nested element: property i is written as an element named by the name
 * getPropertyInfo fills in, with the text of getProperty(i).
 */
@SuppressWarnings("rawtypes")
public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}

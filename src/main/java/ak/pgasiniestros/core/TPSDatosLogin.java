/*
 * Carries login data to a kSOAP call as five indexed properties: user, password, protocol version,
 * device type and mobile-network flag. getProperty, getPropertyInfo and setProperty share the
 * index order 0 to 4, and getPropertyCount must match it, or a value would be paired with the
 * wrong name and type.
 */
package ak.pgasiniestros.core;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

class TPSDatosLogin implements KvmSerializable {
	public String Usuario;
	public String Password;
	public int  VersionProtocolo;
	public int TipoDispositivo;
	public boolean RedMovil;
	@Override
	public Object getProperty(int index) {
		Object o;
		switch (index) {
		case 0:
			o = Usuario;
			break;
		case 1:
			o = Password ;
			break;
		case 2:
			o= VersionProtocolo;
			break;
		case 3:
			o= TipoDispositivo;
			break;
		case 4:
			o = RedMovil;
			break;
		default:
				o = null;
				break;
		}
		return o;
	}
	@Override
	public int getPropertyCount() {
		return 5;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Usuario";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Password";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "VersionProtocolo";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "TipoDispositivo";
			break;
		case 4:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "RedMovil";
			break;
		// An index outside 0 to 4 leaves info unchanged.
		default:
			break;
		}
	
	}


	@Override
	public void setProperty(int index, Object valor) {
		switch (index) {
		case 0:
			Usuario = valor.toString();
			break;
		case 1:
			Password = valor.toString();
			break;
		case 2:
			// Parsing the text form accepts both Integer 3 and "3"; a non-numeric value throws
			// NumberFormatException, and a null valor throws NullPointerException.
			VersionProtocolo = Integer.parseInt(valor.toString());
			break;
		case 3:
			TipoDispositivo = Integer.parseInt(valor.toString());
			break;
		case 4:
			// Anything but "true", in any letter case, sets false.
			RedMovil = Boolean.parseBoolean(valor.toString());
			break;
		default:
			break;
		}
	}
}

/*
 * Holds one device fix: longitude in _x, latitude in _y, altitude, accuracy, provider code and
 * time. Ubicacion writes the package-visible fields directly while holding a lock on the instance,
 * and hands out copies built with the five-argument constructor.
 */
package ak.geolocalizacion;

import ak.general.Fecha;

import android.location.Location;

import java.util.Date;

public class Posicion {
	
	/**
	 * These markers are Double.MIN_VALUE and Float.MIN_VALUE, the smallest positive values;
	 * esValida accepts a position only when the accuracy, x and y all differ from them.
	 */
	static final double		X_Incorrecto		= Double.MIN_VALUE;
	static final double		Y_Incorrecto		= Double.MIN_VALUE;
	static final double		Altitud_Incorrecto  = Double.MIN_VALUE;
	static final float		Precision_Incorrecto= Float.MIN_VALUE;
	
	double				_x;
	double				_y;
	double				_alt;
	float				_precision;
	int					_tipo_proveedor;
	Date				_fecha;

	private void inicializar(double x, double y, double alt, float precision, int tipo_prvoeedor, Date fecha) {
		_x = x;
		_y = y;
		_alt = alt;
		_precision = precision;
		_tipo_proveedor = tipo_prvoeedor;
		// A null date falls back to the current time, so _fecha is never null for getFecha and
		// toString.
		if (fecha != null) _fecha = fecha; else _fecha = new Date();
	}
	
	Posicion(double x, double y, float precision) {
		inicializar(x, y, 0, precision, 0, new Date());
	}

	Posicion(double x, double y, float precision, int tipo_proveedor) {
		inicializar(x, y, 0, precision, tipo_proveedor, new Date());
	}

	Posicion(double x, double y, float precision, int tipo_proveedor, Date fecha) {
		inicializar(x, y, 0, precision, tipo_proveedor, fecha);
	}
	
	public double getX() { return _x; }
	public double getY() { return _y; }
	public double getAltitud() { return _alt; }
	public double getPrecision() { return _precision; }
	/**
	 * Returns a clone so callers cannot change the stored date.
	 */
	public Date getFecha() { return (Date)_fecha.clone(); }
	public int getTipoProveedor() { return _tipo_proveedor; }

	/**
	 * Copies coordinates, altitude and fix time from the Location; accuracy and provider code keep
	 * their old values, and a null argument leaves everything unchanged.
	 */
	public void leerLocation(Location l) {
		if (l != null) {
			_x = l.getLongitude();
			_y = l.getLatitude();
			_alt = l.getAltitude();
			_fecha = new Date(l.getTime());
		}
	}
	
	public boolean esValida() {
		return (_precision != Precision_Incorrecto && _x!=X_Incorrecto && _y!=Y_Incorrecto);
	}

	@Override
	public String toString() {
		String txt = "[";
		txt = txt + String.valueOf(_x) + ",";
		txt = txt + String.valueOf(_y) + ",";
		txt = txt + String.valueOf(_alt) + ",";
		txt = txt + Fecha.DateToFormatoFecha(_fecha);
		txt = txt + "]";
		return txt;
	}	
}

package ak.geolocalizacion;

import ak.general.Cadenas;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.Date;

/**
 * Esta clase proporciona funciones para la obtención de la localización del
 * dispositivo.
 * 
 */
public class Ubicacion {

    /**
     * Cuando está definido, indica que el proveedor de información ha dejado de estar activo.
     */
    public static final int PROVEEDOR_NINGUNO = 0;

    /**
     * Proveedor de información proporcionado por la red inalámbrica de telefonía.
     */
    public static final int PROVEEDOR_RED_TELEFONIA = 1;

    /**
     * Proveedor de información proporcionado por el GPS.
     */
    public static final int PROVEEDOR_GPS = 2;

    /**
     * Proveedor de información proporcionado por aplicaciones relacionadas con la ubicación ya instaladas.
     */
    public static final int PROVEEDOR_PASIVO = 3;

    /**
     * Intervalo en segundos entre las actualizaciones de posición por defecto
     */
    public static final int INTERVALO_ACTUALIZACION_EN_SEG_POR_DEFECTO = 120;

    // Interfaz a la clase que captura los eventos
    private AkEventosDeCambioDePosicion	_eventos = null;

    // Clase que proporciona interfaz con el sistema de ubicación del
    // dispositivo
    private android.location.LocationManager _lm = null;

    // Escucha los eventos de Android y delega al objeto local
    private LocationListener _locListener = null;

    // Indica si el listener está activo o no.
    private boolean _activo = false;

    // Intervalo de actualización en ms
    private int _intervalo_actu;

    // Última posición obtenida
    private Posicion _loc = null;

    /**
     * Context given at construction; never null once the constructor returns.
     */
    private Context	_txt = null;

    // Provedor que esta activo
    private String _prov_actual;

    // Provedor que esta activo (formato int)
    private int _prov_actual_int;

    private static final String TAG = "Ubicacion";

    /**
     * Its looper receives the location callbacks. It is created by activar() when missing and
     * stopped by desactivar().
     */
    private HandlerThread _t;

    /**
     * Constructor. 
     * @param ctxt
     * @param eventos Listener para cuando cambie la posición.
     * @throws Exception
     */
    public Ubicacion(Context ctxt, AkEventosDeCambioDePosicion eventos) throws Exception {
        // The interval in seconds becomes milliseconds in inicializar: 120 s gives 120000 ms.
        inicializar(ctxt, INTERVALO_ACTUALIZACION_EN_SEG_POR_DEFECTO, eventos);
    }

    /**
     * Actualiza la posición. El tiempo mínimo para actualizar se podrá obtener en el evento onLocationChanged.
     * @param desde El thread desde donde leer los mensajes. Null para hacerlo desde la aplicación principal.
     */
    private void activar(Looper desde) {
        // Null or empty when no enabled provider matches, which leaves the object inactive.
        String prov_actual = getProveedorPrioritario();
        if (!Cadenas.EsNullOVacia(prov_actual)) {

            // Seeds the position from the provider's last known fix. A null fix is ignored by
            // leerLocation.
            _loc.leerLocation(_lm.getLastKnownLocation(prov_actual));

            // Solicita las actualizaciones de posición al proveedor
            if (desde == null) {
                // A minimum distance of 0 means only the time interval limits how often updates
                // arrive.
                _lm.requestLocationUpdates(prov_actual, _intervalo_actu, 0, _locListener);
            } else {
                _lm.requestLocationUpdates(prov_actual, _intervalo_actu, 0, _locListener, desde);
            }

            _activo = true;

            // Recoge el provedor actual
            _prov_actual = prov_actual;
            _prov_actual_int = getProveedor(_prov_actual);
            Log.d(TAG, "Activada ubicacion con el proveedor " + prov_actual);

        } else {
            // Integer.MIN_VALUE marks "no provider", the same value getProveedor returns for
            // unknown names.
            _activo = false;
            _prov_actual = "";
            _prov_actual_int = Integer.MIN_VALUE;
        }
    }

    /**
     * Activa la clase para que actualice la posicion. El tiempo mínimo para actualizar se podrá obtener en el evento onLocationChanged
     */
    public void activar() {
        // Callbacks are delivered on this background thread, not on the main thread.
        if(_t == null) {
            _t = new HandlerThread("UbicacionHandler");
            _t.start();
        }

        activar(_t.getLooper());
    }

    /**
     * Desactiva la clase para que actualice la posicion
     */
    public void desactivar() {
        // Calling this when inactive removes no updates. The handler thread is stopped; a later
        // activation starts a new one.
        if (_activo) {
            _lm.removeUpdates(_locListener);
            _activo = false;
            _prov_actual = "";
            _prov_actual_int = Integer.MIN_VALUE;
            Log.d(TAG, "Desctivada ubicacion");
        }
        if (_t != null) {
            _t.quit();
            _t = null;
        }
    }

    /**
     * Indica si el objeto está activo produciendo eventos.
     * @return
     */
    public boolean getLocalizacionActiva() {
        return _activo;
    }

    // --------------------------------------------------------------------------

    private void inicializar(Context ctxt, int intervalo, AkEventosDeCambioDePosicion eventos) throws Exception {
        if (ctxt != null) {
            _activo = false;
            // Starts with the sentinel values, so esValida() is false until a fix arrives.
            _loc = new Posicion(Double.MIN_VALUE, Double.MIN_VALUE, Float.MIN_VALUE);
            _txt = ctxt;
            _lm = (LocationManager) ctxt.getSystemService(Context.LOCATION_SERVICE);
            // Seconds to milliseconds, e.g. 120 gives 120000.
            _intervalo_actu = intervalo*1000;
            _prov_actual = "";
            _prov_actual_int = Integer.MIN_VALUE;
            _eventos = eventos;
            inicializarLocationListener();
        } else {
            throw new Exception("Para crear un objecto Localizacion es necesario que se asigne un Contexto");
        }
    }

    private void inicializarLocationListener() {
        _locListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location localizacion) {
                // Runs on the looper passed to requestLocationUpdates, the "UbicacionHandler"
                // thread when started through activar().
                synchronized (_loc) {
                    _loc._x = localizacion.getLongitude();
                    _loc._y = localizacion.getLatitude();
                    _loc._alt = localizacion.getAltitude();
                    _loc._precision = localizacion.getAccuracy();
                    _loc._tipo_proveedor = _prov_actual_int;
                    _loc._fecha = new Date();
                }

                Log.i(TAG, "Nueva posición obtenida: " + _loc.toString());

                // Listeners get a copy, so they cannot change _loc.
                if (_eventos != null) {
                    _eventos.alObtenerNuevaPosicion(getPosicionActual());
                }
            }

            @Override
            public void onProviderDisabled(String proveedor) {
                // Provider changes restart the whole process so the best provider is chosen again.
                // desactivar() has already set _prov_actual_int to Integer.MIN_VALUE, so that is
                // the type stored below.
                desactivar();
                _loc._x = Double.MIN_VALUE;
                _loc._y = Double.MIN_VALUE;
                _loc._alt = Double.MIN_VALUE;
                _loc._precision = Float.MIN_VALUE;
                _loc._tipo_proveedor = _prov_actual_int;
                _loc._fecha = new Date();
                activar();
            }

            @Override
            public void onProviderEnabled(String proveedor) {
                desactivar();
                _loc._x = Double.MIN_VALUE;
                _loc._y = Double.MIN_VALUE;
                _loc._alt = Double.MIN_VALUE;
                _loc._precision = Float.MIN_VALUE;
                _loc._tipo_proveedor = _prov_actual_int;
                _loc._fecha = new Date();
                activar();
            }

            @Override
            public void onStatusChanged(String proveedor, int estado, Bundle extras) {
            }
        };
    }

    /**
     * Fine accuracy and no cost. Only enabled providers are considered, so null means none is
     * available.
     */
    private String getProveedorPrioritario() {
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(false);
        c.setCostAllowed(false);
        String proveedor = _lm.getBestProvider(c,true);
        return proveedor;
    }

    public Posicion getPosicionActual() {
        // The copy uses the current provider type, not the one stored in _loc. The date is cloned,
        // so _loc stays independent.
        synchronized (_loc) {
            return  new Posicion(_loc._x, _loc._y, _loc._precision, _prov_actual_int, (Date) _loc._fecha.clone());
        }
    }

    private int getProveedor(String nombre_proveedor) {
        if (LocationManager.GPS_PROVIDER.equals(nombre_proveedor)) {
            return PROVEEDOR_GPS;
        } else if (LocationManager.NETWORK_PROVIDER.equals(nombre_proveedor)) {
            return PROVEEDOR_RED_TELEFONIA;
        } else if (LocationManager.PASSIVE_PROVIDER.equals(nombre_proveedor)) {
            return PROVEEDOR_PASIVO;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    public boolean getActivo() {
        return _activo;
    }
}

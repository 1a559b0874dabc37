/*
 * Wraps the system location service for one listener given at construction. Registering asks for
 * GPS updates for that listener, unregistering removes the same listener, and a separate check
 * reports whether GPS is on. The context is kept both to fetch the service and to show a toast
 * when no provider is enabled.
 */
package eu.welvilio.ctrll.lib.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.util.Log;
import android.widget.Toast;

import eu.welvilio.ctrll.R;

/**
 * Location manager
 * Handles de location listening
 */
public class ControlLLocationManager {
    private LocationManager mLocationManager;

    private LocationListener mListener;

    private Context mContext;

    private final static String TAG = "PositionMonitor";

    public ControlLLocationManager(Context context, LocationListener listener) {
        mContext = context;
        mListener = listener;
        // getSystemService may return null, so every method checks mLocationManager first and then
        // does nothing or reports false.
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void registerLocationListener() throws SecurityException {
        if (mLocationManager != null) {
            LocationProvider gps_provider = null;
            LocationProvider network_provider = null;
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gps_provider = mLocationManager.getProvider(LocationManager.GPS_PROVIDER);
            }
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                network_provider = mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER);
            }
            // Only the GPS provider is ever registered: when GPS is off but the network provider
            // is on, neither branch below runs and no updates are requested.
            if (gps_provider == null && network_provider == null) {
                Log.d(TAG, "No providers enabled");
                Toast.makeText(mContext, mContext.getString(R.string.unable_to_locate_user), Toast.LENGTH_SHORT).show();
            } else if (gps_provider != null) {
                // Zero minimum time and zero minimum distance ask for every fix the provider
                // produces.
                mLocationManager.requestLocationUpdates(gps_provider.getName(), 0, 0, mListener);
            }
        }
    }

    /**
     * Stop listeting the location
     */
    public void unregisterLocationListener() {
        if (mLocationManager != null) {
            Log.d(TAG, "unregisterLocationListener");
            mLocationManager.removeUpdates(mListener);
        }
    }


    /**
     * @return true if the GPS is enabled
     */
    public boolean isLocationEnabled() {
        if (mLocationManager == null) {
            return false;
        } else {
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }
}

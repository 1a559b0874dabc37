/*
 * Base activity that ties a track switch in the layout to a bound position service. Turning the
 * switch on is reported to the subclass and checked against the GPS provider. Starting is a
 * separate call, startTracking. It requests location permission if needed; otherwise it starts and
 * binds the service, whose connection callback begins tracking. The bound service reference is the
 * shared state: it stays null until the connection arrives, so stop requests before then do
 * nothing. onCreate must run before the switch listener fires, because the listener reads the
 * location manager fetched there.
 */
package eu.welvilio.ctrll.lib.base_activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.service.PositionService;
import eu.welvilio.ctrll.lib.utils.PermissionUtils;

public abstract class LocationActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult to tell this activity's location request
     * apart from any other request.
     */
    private static final int REQUEST_LOCATION = 51;

    public Switch trackEnabled;

    /**
     * Set only by the service connection. It is null before binding completes and after the
     * service disconnects, so every use checks it first.
     */
    private PositionService mPositionService;
    private LocationManager mLocationManager;

    public abstract void trackSwitchChanged(boolean enabled);

    public abstract void onTrackingStarted();

    public abstract void permissionDenied();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Once bound, take the service instance and start tracking.
            mPositionService = ((PositionService.LocalBinder) service).getService();
            mPositionService.startTracking();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mPositionService = null;
        }
    };

    private void showLocationSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.location_disabled);
        alertDialogBuilder
                .setMessage(R.string.location_disabled_message)
                .setPositiveButton(R.string.settings,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the listener is installed again each time the activity returns
        // to the foreground.
        initializeSwitch();
    }

    public void initializeSwitch() {
        // The field is public, so a subclass may assign its own switch, and the layout lookup
        // happens only when none was given. In that case the layout must contain
        // R.id.trackEnabled, or the next line throws.
        if (trackEnabled == null)
            trackEnabled = findViewById(R.id.trackEnabled);

        trackEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The subclass hears every change, including the forced uncheck below.
                LocationActivity.this.trackSwitchChanged(isChecked);

                if (isChecked) {
                    // Only the GPS provider counts here; an enabled network provider alone still
                    // turns the switch back off.
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showLocationSettingsDialog();
                        // Unchecking here fires this listener again with false, which reports
                        // false to the subclass and stops any bound service before control
                        // returns.
                        trackEnabled.setChecked(false);
                        trackSwitchChanged(false);
                    }
                } else {
                    if (mPositionService != null)
                        mPositionService.stopTracking();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            unbindService(mServiceConnection);
        } catch (Exception e) {
            // The service may never have been bound
        }
        super.onDestroy();
    }

    /**
     * Reads the switch directly, so initializeSwitch must have run first.
     */
    public boolean isTrackActive() {
        return trackEnabled.isChecked();
    }

    public void startTracking(boolean starting) {

        // Permission is requested only when neither fine nor coarse location is held, so holding
        // coarse alone skips the request.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Si no ha dado el permiso para su uso, lo solicitamos
            PermissionUtils.requestPermission(this, REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            // An already bound service is told to start directly. Otherwise tracking begins later
            // in onServiceConnected, once binding completes.
            if (mPositionService != null)
                mPositionService.startTracking();
            else {
                //Activamos el servicio de posicionamiento
                final Intent serviceIntent = new Intent(this, PositionService.class);
                // From API 26 the platform requires startForegroundService to launch a service
                // that will run in the foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
                // BIND_AUTO_CREATE delivers the service instance to mServiceConnection, which
                // onDestroy later unbinds.
                bindService(serviceIntent, this.mServiceConnection, BIND_AUTO_CREATE);
            }

            // onTrackingStarted is called right away, before a new binding has connected.
            if (starting)
                onTrackingStarted();
        }
    }

    public void stopTracking() {
        if (mPositionService != null)
            mPositionService.stopTracking();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_LOCATION) {
            // Only the fine-location grant is checked, matching the single permission requested in
            // startTracking.
            if (!PermissionUtils.isPermissionGranted(permissions, grantResults,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionDenied();
            } else { // Permission has been granted
                // Passing true so the subclass also receives onTrackingStarted once permission
                // arrives.
                startTracking(true);
            }
        }
    }
}

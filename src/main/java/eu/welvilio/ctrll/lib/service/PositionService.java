/*
 * Tracks location in a service that is itself the location listener for a ControlLLocationManager.
 * Clients bind through LocalBinder to call startTracking and stopTracking. The tracking flag keeps
 * a repeated start from registering twice and a repeated stop from acting on nothing. Each fix is
 * stored in the static lastLocation for other code to read. It is also shown as the time of the
 * last fix in a notification with a fixed id, so each update replaces it in place. Destroying the
 * service stops tracking.
 */
package eu.welvilio.ctrll.lib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.LocationInfo;
import eu.welvilio.ctrll.lib.location.ControlLLocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PositionService extends Service implements LocationListener {

    private static final String TAG = "PositionService";

    /**
     * Set only after registration returns without throwing, and cleared in stopTracking; it
     * decides whether start and stop do anything.
     */
    private boolean tracking = false;

    private static final int NOTIFICATION_ID = 11;
    private static final String NOTIFICATION_CHANNEL = "CTRL_Notif_Channel_ID";
    private static final String NOTIFICATION_CHANNEL_NAME = "CTRL_Notif_Channel";
    private NotificationManager mNotificationManager;
    /**
     * Static and public so it outlives the service instance; stays null until the first fix
     * arrives.
     */
    public static LocationInfo lastLocation;
    private ControlLLocationManager mLocationManager;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private NotificationChannel notificationChannel;

    public class LocalBinder extends Binder {
        public PositionService getService() {
            return PositionService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Creating PositionService");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mLocationManager = new ControlLLocationManager(this, this);
    }

    public boolean isTracking() {
        return tracking;
    }

    /**
     * Starts tracking the user's location
     */
    public void startTracking() {

        // Only GPS is checked, matching the manager, which registers with GPS alone.
        if (!mLocationManager.isLocationEnabled()) {
            Log.e(TAG, "Location disabled");
        } else if (!tracking) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the notification is posted through startForeground, making this a
                // foreground service; earlier versions just post the same notification with
                // notify.
                startForeground(NOTIFICATION_ID, createNotification(getString(R.string.waiting_location)));
            } else {
                startListening();
            }
            mLocationManager.registerLocationListener();
            tracking = true;
        }
    }

    /**
     * Stops tracking user's location
     */
    public void stopTracking() {
        if (tracking) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // true removes the notification posted by startForeground, mirroring
                // hideNotification on older versions.
                stopForeground(true);
            } else {
                stopListening();
            }
            mLocationManager.unregisterLocationListener();
            tracking = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; //PositionService will be started again if is killed
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying PositionService");
        stopTracking();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // mBinder is set by a field initializer, so it already exists when onBind is called even
        // though it is declared below.
        return mBinder;
    }

    // This is the object that receives interactions from clients
    private final IBinder mBinder = new LocalBinder();

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void startListening() {
        showNotification(createNotification(getString(R.string.waiting_location)));
    }

    private void stopListening() {
        hideNotification();
    }

    private void showNotification(Notification notification) {
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void hideNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    private Notification createNotification(String message) {
        // Uses the same channel id and name strings as the messaging service, so both post into
        // one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.notificationChannel == null) {
            this.notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            this.mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // setOnlyAlertOnce makes only the first post alert; later updates to the same id replace
        // the text silently.
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(getResources().getColor(R.color.app_main_color))
                .setChannelId(NOTIFICATION_CHANNEL)
                .setContentTitle(getString(R.string.track_mode))
                .setOnlyAlertOnce(true)
                .setContentText(message).build();
    }

    @Override
    public void onLocationChanged(Location location) {
        // getTime is epoch milliseconds; the HH:mm:ss format turns a fix taken at 14:05:09 local
        // time into "14:05:09" inside the last_location string.
        lastLocation = new LocationInfo(location.getLatitude(), location.getLongitude());
        showNotification(createNotification(getString(R.string.last_location,
                dateFormat.format(new Date(location.getTime())))));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the notification text changes; the tracking flag and the registration stay as they
        // were.
        showNotification(createNotification(getString(R.string.provider_disabled)));
    }
}

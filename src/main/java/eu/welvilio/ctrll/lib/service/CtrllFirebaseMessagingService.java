/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token is handed to the
 * preference store, and each incoming message that carries a notification payload becomes a system
 * notification. createNotification creates the channel lazily on Android O and later. It then
 * builds a notification whose tap opens MainActivity in a fresh task, with the message id as an
 * extra. The NotificationManager is fetched on every message before building, because
 * createNotification needs it to register the channel.
 */
package eu.welvilio.ctrll.lib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.MainActivity;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;

public class CtrllFirebaseMessagingService extends FirebaseMessagingService {

    private static final int NOTIFICATION_ID = 11;
    private static final String NOTIFICATION_CHANNEL = "CTRL_Notif_Channel_ID";
    private static final String NOTIFICATION_CHANNEL_NAME = "CTRL_Notif_Channel";
    private NotificationManager mNotificationManager;
    private NotificationChannel notificationChannel;

    @Override
    public void onNewToken(String s) {
        Log.d("CTRLL_FMS","onNewToken");
        // The token is only persisted here; nothing in this method sends it anywhere.
        MagicAppPreferenceManager.saveFCMToken(this,s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification() returns null for data-only messages, which show nothing.
        if (remoteMessage.getNotification() == null) return;
        showNotification(createNotification(remoteMessage.getMessageId(), remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody()));
        Log.d("CTRLL_FMS","onMessageReceived: "+remoteMessage.getNotification().getTitle());
    }

    private void showNotification(Notification notification) {
        // A random id from 0 to 999998 gives each message its own notification instead of
        // replacing the previous one.
        mNotificationManager.notify((int) (Math.random()*999999), notification);
    }

    private Notification createNotification(String messageID, String title, String messageBody) {

        // The channel field belongs to one service instance, so a new instance registers the
        // channel again, which the system treats as an update of the same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.notificationChannel == null) {
            this.notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            this.mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK replaces any existing task of the app, so the activity
        // starts fresh and can read the id from its intent.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("google.message_id",messageID);
        // Use FLAG_IMMUTABLE flag for devices running Android 6.0 or higher
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code comes from the message id, so each message keeps its own
            // PendingIntent and a tap delivers that message's id.
            pendingIntent = PendingIntent.getActivity(this, String.valueOf(messageID).hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, String.valueOf(messageID).hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(getResources().getColor(R.color.app_main_color))
                .setChannelId(NOTIFICATION_CHANNEL)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        return notificationBuilder.build();
    }
}

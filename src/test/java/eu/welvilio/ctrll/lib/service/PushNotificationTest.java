/*
 * Runs CtrllFirebaseMessagingService through its two callbacks. A new token is stored in
 * preferences. A notification message posts a notification whose tap opens MainActivity, which
 * forwards the logged-in student to the notifications section of StudentWebviewActivity. By then
 * the token has reached the backend and the notification is gone, and a data-only message posts
 * nothing.
 */
package eu.welvilio.ctrll.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.MainActivity;
import eu.welvilio.ctrll.lib.StudentWebviewActivity;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.Teacher;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push notifications. */
public class PushNotificationTest extends AppRun {

    @Test
    public void tokenIsStoredAndAMessageOpensTheStudentsNotificationPage() {
        CtrllFirebaseMessagingService service = Robolectric.buildService(CtrllFirebaseMessagingService.class).create().get();
        service.onNewToken("token-2");
        assertEquals("token-2", MagicAppPreferenceManager.getFCMToken(context));

        Teacher student = login(STUDENT_DNI, STUDENT_CLAVE);
        Bundle data = new Bundle();
        data.putString("google.message_id", "m-7");
        // Setting gcm.n.e to 1 makes the bundle a notification message, so RemoteMessage gives a
        // notification whose title and body come from the gcm.n.title and gcm.n.body keys.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Clase confirmada");
        data.putString("gcm.n.body", "Mañana a las 10:00");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Clase confirmada", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mañana a las 10:00", notification.extras.getString(Notification.EXTRA_TEXT));

        // The notification's PendingIntent targets MainActivity and carries the message id along.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("m-7", tap.getStringExtra("google.message_id"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentWebviewActivity.class.getName(), next.getComponent().getClassName());
        StudentWebviewActivity area = Robolectric.buildActivity(StudentWebviewActivity.class, next).setup().get();
        // The area page is the student's own link from the login with "&Voy=Notificaciones"
        // appended.
        assertEquals(student.enlace_alumno + "&Voy=Notificaciones",
                shadowOf((WebView) area.findViewById(R.id.webview)).getLastLoadedUrl());
        // The backend ends up holding the token stored earlier for the student's DNI, and the
        // posted notification is cleared once the area opens.
        assertEquals("token-2", await(() -> backend.token(STUDENT_DNI)));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // A data-only message shows nothing.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("google.message_id", "m-8");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}

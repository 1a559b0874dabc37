/*
 * Loads the teacher's list, one student's file and one of her classes while the backend is up. It
 * then stops the backend, removes the active network and opens the same screens again, checking
 * that the stored replies fill them. With no earlier visit and no network, the list shows the
 * retry dialog instead.
 */
package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.soap.Teacher;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Without network the list, the student file and a class come from the last stored replies. */
public class OfflineCopyTest extends AppRun {

    private void networkOff() {
        // Makes the connectivity manager report no active network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static String text(StudentDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listFileAndClassComeFromTheStoredReplies() {
        Teacher teacher = login(TEACHER_DNI, TEACHER_CLAVE);
        StudentDetailActivity online = StudentDetailTest.openDetail(StudentDetailTest.tapStudent(teacher, "Ana García López"));
        ((ViewGroup) online.findViewById(R.id.tab_clases_container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting for the class screen to start lets the class request finish before the backend
        // is stopped.
        await(() -> shadowOf(online).getNextStartedActivity());
        // The backend is stopped as well, so no reply can come from it even if the app tries the
        // network.
        backend.stop();
        networkOff();

        StudentDetailActivity offline = StudentDetailTest.openDetail(StudentDetailTest.tapStudent(teacher, "Ana García López"));
        assertEquals("Ana García López", offline.getSupportActionBar().getTitle());
        assertEquals("Saldo: 232.00€", text(offline, R.id.saldo));
        assertEquals("Total de clases: 2", text(offline, R.id.total_clases));
        assertEquals("1.- Práctica 45 min", ((TextView) ((ViewGroup) offline.findViewById(R.id.tab_clases_container)).getChildAt(0)
                .findViewById(R.id.row_title)).getText().toString());
        ((ViewGroup) offline.findViewById(R.id.tab_clases_container)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the class offline still starts the edit screen, carrying class 1 with its start
        // kilometres from the stored reply.
        Intent edit = await(() -> shadowOf(offline).getNextStartedActivity());
        CtrlLClass clase = edit.getParcelableExtra("ctrl_class");
        assertEquals("1", clase.id_clase);
        assertEquals("12000", clase.start_km);
    }

    @Test
    public void nothingStoredShowsTheRetryDialog() {
        Teacher teacher = login(TEACHER_DNI, TEACHER_CLAVE);
        networkOff();
        // As in the other tests, the notification permission is granted before the list opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(StudentsActivity.class, new Intent(context, StudentsActivity.class).putExtra("profesor", teacher)).setup();
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        // Nothing was stored for this list, so the dialog carries the could-not-retrieve message.
        assertEquals(context.getString(R.string.unable_to_retrieve_info), shadowOf(dialog).getMessage().toString());
    }
}

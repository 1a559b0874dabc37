/*
 * Drives the app under Robolectric against a local backend. It sets the URL property before the
 * first activity is built, fills in the login form and clicks it, then waits for the started
 * intent. It builds the students screen from that intent, waits for its content and saves a
 * picture of each screen.
 */
package eu.welvilio.ctrll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import eu.welvilio.ctrll.backend.Backend;
import eu.welvilio.ctrll.lib.MainActivity;
import eu.welvilio.ctrll.lib.StudentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the app's host here. Starts the backend stand-in, points the login at
 * it, shows the login screen, logs in with the seeded teacher and shows the teacher's main screen.
 * The pictures land in target/screens/. Run with: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        // Must be set before MainActivity is built so that the login goes to the local backend.
        System.setProperty("ctrll.main_url", backend.url());

        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.picture(login, "login");
        ((EditText) login.findViewById(R.id.dni)).setText(AppRun.TEACHER_DNI);
        ((EditText) login.findViewById(R.id.password)).setText(AppRun.TEACHER_CLAVE);
        login.findViewById(R.id.login).performClick();
        // The login runs in the background, so the main looper is pumped until the next activity
        // intent appears.
        Intent next = AppRun.await(() -> shadowOf(login).getNextStartedActivity());

        // Robolectric does not start the next activity by itself; the captured intent is launched
        // by hand with its extras.
        Activity students = Robolectric.buildActivity(StudentsActivity.class, next).setup().get();
        // Waits until the view exists, so the picture shows the loaded screen.
        AppRun.await(() -> students.findViewById(R.id.students_number_of));
        AppRun.picture(students, "students");
        // Stopped only on success. A failed await throws first and leaves the backend running.
        backend.stop();
    }
}

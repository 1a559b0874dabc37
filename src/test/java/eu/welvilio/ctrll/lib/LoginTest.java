/*
 * Drives the login screen under Robolectric against the test backend and checks where each outcome
 * leads. Every test starts a fresh MainActivity, types a DNI and password through typeAndLogin,
 * clicks login, and then waits for either a started activity or an error on the form. The teacher
 * case also checks the session saved in preferences, and that a second launch skips the form
 * because of it. The other cases cover a student login, empty fields, a wrong password, an unknown
 * session type, an unreachable backend and the privacy link.
 */
package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.Teacher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Log in. */
public class LoginTest extends AppRun {

    private MainActivity typeAndLogin(String dni, String clave) {
        // setup() runs the activity through create, start and resume, so the form is on screen and
        // clickable when the fields are filled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.dni)).setText(dni);
        ((EditText) activity.findViewById(R.id.password)).setText(clave);
        // The login runs in the background, so callers must wait for its result rather than read
        // it straight after this click.
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void teacherLogsInAndIsForwardedNextTime() {
        MainActivity activity = typeAndLogin(TEACHER_DNI, TEACHER_CLAVE);
        picture(activity, "login");
        // Robolectric's getNextStartedActivity removes the intent it returns, so await keeps
        // asking until the login has started the next screen.
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(StudentsActivity.class.getName(), next.getComponent().getClassName());
        Teacher teacher = next.getParcelableExtra("profesor");
        assertEquals(Teacher.USER_PROFESOR, teacher.user);
        assertTrue(activity.isFinishing());
        assertEquals(backend.url(), MagicAppPreferenceManager.getWebserviceUrl(context));
        assertEquals(TEACHER_DNI, MagicAppPreferenceManager.getTeacherFromPreferences(context).dni);

        // A second MainActivity is built without typing anything; the stored session alone must
        // send it on to StudentsActivity and close it.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(StudentsActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void studentOpensTheStudentsArea() {
        MainActivity activity = typeAndLogin(STUDENT_DNI, STUDENT_CLAVE);
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(StudentWebviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsShowBothErrorsAndSendNothing() {
        MainActivity activity = typeAndLogin("", "");
        // Both fields are checked together and marked at once, so one error does not hide the
        // other.
        assertEquals(activity.getString(R.string.dni_error), ((EditText) activity.findViewById(R.id.dni)).getError().toString());
        assertEquals(activity.getString(R.string.password_error), ((EditText) activity.findViewById(R.id.password)).getError().toString());
        // Settling first lets any background work that was wrongly started run, so the null below
        // proves no request led anywhere.
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        MainActivity activity = typeAndLogin(TEACHER_DNI, "wrong");
        TextView error = activity.findViewById(R.id.login_error);
        // The error line is filled from the server's reply, so the test waits for any non-empty
        // text instead of a fixed string.
        await(() -> error.getText().length() > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.form).isShown());
    }

    @Test
    public void aSessionOfUnknownTypeOrNoReplyKeepsTheForm() {
        Teacher other = login(TEACHER_DNI, TEACHER_CLAVE);
        // The saved session now has a user type that is neither teacher nor student, so the next
        // launch must stay on the form instead of forwarding.
        other.user = "otro";
        MagicAppPreferenceManager.saveTeacheInPreferences(context, other);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());

        // With the backend stopped, the login request gets no reply, which must show the generic
        // retrieval error, keep the form visible and hide the progress view.
        backend.stop();
        MainActivity activity = typeAndLogin(TEACHER_DNI, TEACHER_CLAVE);
        TextView error = activity.findViewById(R.id.login_error);
        await(() -> error.getText().length() > 0);
        assertEquals(activity.getString(R.string.unable_to_retrieve_info), error.getText().toString());
        assertTrue(activity.findViewById(R.id.form).isShown());
        assertFalse(activity.findViewById(R.id.login_progress).isShown());
    }

    @Test
    public void privacyLinkOpensABrowser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.privacy_link).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.privacy_link), intent.getDataString());
    }
}

/*
 * Robolectric tests of StudentsActivity, the teacher's main screen, which is started with the
 * logged-in Teacher under the "profesor" extra. The tests treat the ViewPager getting an adapter
 * as the sign that the screen's data has loaded, then check the tabs, the unconfirmed-classes
 * icon, the drawer entries, the retry dialog when the backend is down, and reloading after
 * recreation or resume. The notification permission is granted before each start so no runtime
 * prompt gets in the way. The unconfirmed count is changed through VelocimetroService behind the
 * screen's back and picked up by pausing and resuming the controller.
 */
package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.backend.Backend;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's main screen. */
public class StudentsActivityTest extends AppRun {

    private ActivityController<StudentsActivity> open(Teacher teacher) {
        // Granted before the activity is built, so no permission request is shown during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(StudentsActivity.class, new Intent(context, StudentsActivity.class).putExtra("profesor", teacher)).setup();
    }

    private static ViewPager loaded(StudentsActivity activity) {
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // The adapter is set only once loading has finished, so await waits for it instead of
        // asserting straight after setup.
        await(() -> pager.getAdapter() != null);
        return pager;
    }

    private static int icon(StudentsActivity activity) {
        // The icon is identified by the resource id its drawable was created from, which is how
        // the count is read back.
        return shadowOf(((ImageView) activity.findViewById(R.id.unconfirmed_classes)).getDrawable()).getCreatedFromResId();
    }

    private Intent drawer(StudentsActivity activity, int position) {
        ListView menu = activity.findViewById(R.id.navview_listview);
        // Clicks the entry at the given position; the result is the activity that click started,
        // or null when it started none.
        menu.performItemClick(menu.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainScreenLoadsSwitchesTabsAndServesTheDrawer() {
        StudentsActivity activity = open(login(TEACHER_DNI, TEACHER_CLAVE)).get();
        // Right after setup, the newest dialog is the loading progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        ViewPager pager = loaded(activity);
        // After loading, the dialog is dismissed but keeps its loading message.
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.cargando), shadowOf(progress).getMessage().toString());
        assertEquals("Laura Martín Gil", activity.getSupportActionBar().getTitle());
        picture(activity, "students");
        // The count of unconfirmed classes in the seed data selects this icon.
        assertEquals(R.drawable.ic_notif_2, icon(activity));

        int white = ContextCompat.getColor(activity, R.color.white), dim = ContextCompat.getColor(activity, R.color.translucid_white);
        TextView[] tabs = {activity.findViewById(R.id.tab_alumnos), activity.findViewById(R.id.tab_agenda), activity.findViewById(R.id.tab_clasesimpartidas)};
        // Order 1, 2, 0 makes every click move the selection away from the current tab.
        for (int page : new int[]{1, 2, 0}) {
            tabs[page].performClick();
            settle();
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                // Exactly one tab is selected and white; the other two use the translucent white.
                assertEquals(i == page, tabs[i].isSelected());
                assertEquals(i == page ? white : dim, tabs[i].getCurrentTextColor());
            }
        }

        activity.findViewById(R.id.unconfirmed_classes).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(R.string.clases_sin_confirmar), page.getStringExtra("titulo"));
        assertTrue(page.getStringExtra("url").contains("/page/agenda_nc?profesor=1"));
        // The unconfirmed-classes page is opened with back navigation inside the page disabled.
        assertFalse(page.getBooleanExtra("navigate_back_enabled", true));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Lets the drawer's opening run for a second of looper time before the picture and the
        // item clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picture(activity, "students-drawer");
        Intent area = drawer(activity, 0);
        assertEquals(Intent.ACTION_VIEW, area.getAction());
        assertTrue(area.getDataString().contains("/page/areaprofes?profesor=1"));
        Intent settings = drawer(activity, 1);
        assertEquals(WebviewActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(activity.getString(R.string.ajustes), settings.getStringExtra("titulo"));
        assertTrue(settings.getStringExtra("url").contains("/page/configuracion?profesor=1"));
        Intent share = drawer(activity, 2);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=eu.welvilio.ctrll", send.getStringExtra(Intent.EXTRA_TEXT));
        // The fourth entry starts nothing: it clears the stored teacher and finishes the screen.
        assertNull(drawer(activity, 3));
        assertNull(MagicAppPreferenceManager.getTeacherFromPreferences(context));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backendDownShowsRetryWhichDownloadsAgain() {
        Teacher teacher = login(TEACHER_DNI, TEACHER_CLAVE);
        // The backend is stopped after the login, so the login succeeds but the screen's own
        // download fails.
        backend.stop();
        StudentsActivity activity = open(teacher).get();
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(activity.getString(R.string.unable_to_retrieve_info), shadowOf(dialog).getMessage().toString());
        // A failed download leaves the pager without an adapter.
        assertNull(((ViewPager) activity.findViewById(R.id.main_viewpager)).getAdapter());

        // A new backend may listen on another address, so its URL is stored before the retry is
        // clicked.
        backend = Backend.start();
        MagicAppPreferenceManager.setWebserviceUrl(context, backend.url());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded(activity);
        // The retry loads the seeded list of two students.
        assertEquals("Número de alumnos: 2", ((TextView) activity.findViewById(R.id.students_number_of)).getText().toString());
    }

    /**
     * Adds the given number of agenda events dated yesterday straight through the service, then
     * pauses and resumes the screen so it fetches the count again, and waits until the icon
     * matches.
     */
    private void unconfirmedBecome(ActivityController<StudentsActivity> controller, int added, int icon) {
        for (int i = 0; i < added; i++)
            new VelocimetroService().saveEventoAgenda(context, TEACHER_DNI, TEACHER_CLAVE, "1", LocalDate.now().minusDays(1).toString(),
                    "08:00:00", "09:00:00", "1", "", "2", "0");
        controller.pause().resume();
        await(() -> icon(controller.get()) == icon);
    }

    @Test
    public void aRecreatedScreenLoadsTheListAgain() {
        ActivityController<StudentsActivity> controller = open(login(TEACHER_DNI, TEACHER_CLAVE));
        loaded(controller.get());
        // Recreation builds a new activity instance, which must load its pager again.
        controller.recreate();
        loaded(controller.get());
        settle();
        RecyclerView.Adapter<?> shown = ((RecyclerView) controller.get().findViewById(R.id.student_list)).getAdapter();
        controller.pause().resume();
        settle();
        // After a resume, the student list has a different adapter, so the list was loaded again
        // rather than kept.
        assertNotSame(shown, ((RecyclerView) controller.get().findViewById(R.id.student_list)).getAdapter());
    }

    // Past events without a class count as unconfirmed; the count is fetched again on resume on the agenda pages
    @Test
    public void unconfirmedIconShowsTheCountUpToTenThenElevenForMore() {
        ActivityController<StudentsActivity> controller = open(login(TEACHER_DNI, TEACHER_CLAVE));
        StudentsActivity activity = controller.get();
        loaded(activity);
        // The agenda tab is selected first, because the count is only fetched again on resume
        // there.
        activity.findViewById(R.id.tab_agenda).performClick();
        settle();
        // Starting from the seeded two, nine more make eleven, shown as ic_notif_11; deleting
        // event 3 leaves ten, shown as ic_notif_10; two more make twelve, which still shows
        // ic_notif_11.
        unconfirmedBecome(controller, 9, R.drawable.ic_notif_11);
        new VelocimetroService().deleteEventoAgenda(context, TEACHER_DNI, TEACHER_CLAVE, "3");
        unconfirmedBecome(controller, 0, R.drawable.ic_notif_10);
        unconfirmedBecome(controller, 2, R.drawable.ic_notif_11);
    }
}

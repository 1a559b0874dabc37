/*
 * Logs a teacher in, opens StudentsActivity and checks the agenda and classes tabs. Each tab's
 * fragment puts a WebView into its webview_container and loads the backend page for that teacher.
 * The page's "Apps" JavaScript interface then starts EventoAgendaActivity or InsertHoursActivity.
 * The helpers chain in order: main() gives a settled activity, show() picks a tab and returns its
 * WebView, js() calls the interface as the page would, and event() takes and builds the activity
 * that was started. Links that leave the page's origin become an ACTION_VIEW intent.
 */
package eu.welvilio.ctrll.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.EventoAgendaActivity;
import eu.welvilio.ctrll.lib.InsertHoursActivity;
import eu.welvilio.ctrll.lib.StudentsActivity;
import eu.welvilio.ctrll.lib.adapter.AdapterViewPager;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.soap.InfoAgenda;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The agenda from the web pages and their JavaScript interface "Apps". */
public class AgendaWebviewTest extends AppRun {

    /**
     * Waits for the ViewPager's adapter before settling. It then takes away the activities started
     * at launch, so later getNextStarted calls see only what the test itself triggers.
     */
    private StudentsActivity main() {
        Intent intent = new Intent(context, StudentsActivity.class).putExtra("profesor", login(TEACHER_DNI, TEACHER_CLAVE));
        StudentsActivity activity = Robolectric.buildActivity(StudentsActivity.class, intent).setup().get();
        await(() -> ((ViewPager) activity.findViewById(R.id.main_viewpager)).getAdapter() != null);
        settle();
        // The notification permission request
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    private static ViewGroup container(StudentsActivity activity, int page) {
        // Fragments are taken by position in the fragment manager's list; the tests use 1 for the
        // agenda and 2 for the classes.
        return activity.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.webview_container);
    }

    private static WebView show(StudentsActivity activity, int tab, int page) {
        activity.findViewById(tab).performClick();
        // Idling the main looper for a second runs what the click queued, so the container already
        // holds its WebView when its first child is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (WebView) container(activity, page).getChildAt(0);
    }

    /**
     * Calls a method of the page's "Apps" object as the page's script does. A device runs it on the
     * WebView's own looper thread; here it runs on the main one, where the dialogs it shows can be drawn.
     */
    private static void js(WebView webView, String name, String... args) throws Exception {
        Object apps = shadowOf(webView).getJavascriptInterface("Apps");
        // Every argument is a String, so the method is looked up by name with that many String
        // parameters. The assertion checks that the page's script could reach it, since only
        // @JavascriptInterface methods are exposed to script.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = apps.getClass().getMethod(name, types);
        assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
        method.invoke(apps, (Object[]) args);
    }

    private static EventoAgendaActivity event(StudentsActivity activity) {
        // Waits for the next activity started for a result, checks that it is
        // EventoAgendaActivity, and builds it from that same intent so its fields can be read.
        IntentForResult next = await(() -> shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(EventoAgendaActivity.class.getName(), next.intent.getComponent().getClassName());
        EventoAgendaActivity event = Robolectric.buildActivity(EventoAgendaActivity.class, next.intent).setup().get();
        settle();
        return event;
    }

    private static String text(EventoAgendaActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void agendaPageCreatesAndEditsEvents() throws Exception {
        StudentsActivity activity = main();
        // The agenda container holds no WebView before its tab is shown.
        assertEquals(0, container(activity, 1).getChildCount());
        WebView page = show(activity, R.id.tab_agenda, 1);
        picture(activity, "agenda_page");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/agenda?profesor=1"));

        // A new event in the one-hour slot from the tapped start, whose end passes midnight
        js(page, "CreateClass", "14/03/2031 23:30:00");
        EventoAgendaActivity created = event(activity);
        picture(created, "agenda_new_event");
        assertEquals(created.getString(R.string.evento_agenda_title_crear), created.getSupportActionBar().getTitle());
        assertEquals("14/03/2031", text(created, R.id.evento_agenda_date));
        assertEquals("23:30:00", text(created, R.id.evento_agenda_start_time));
        // A start of 23:30:00 plus one hour gives 00:30:00, while the date field keeps 14/03/2031.
        assertEquals("00:30:00", text(created, R.id.evento_agenda_end_time));

        js(page, "EditClass", "5");
        EventoAgendaActivity edited = event(activity);
        assertEquals(edited.getString(R.string.evento_agenda_title_editar), edited.getSupportActionBar().getTitle());
        InfoAgenda stored = edited.getIntent().getParcelableExtra(EventoAgendaActivity.EXTRA_EVENTO);
        assertEquals("5", stored.getIdAgendaHorario());
        // Event 5 comes from the backend seed, whose dates count as days from today, so its date
        // is expected as today plus two in dd/MM/yyyy.
        assertEquals(LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(edited, R.id.evento_agenda_date));
        assertEquals("11:00:00", text(edited, R.id.evento_agenda_start_time));
    }

    @Test
    public void anAgendaShownBeforeThePagerIsLaidOutGetsItsPage() {
        // The agenda tab is asked for at launch, and the activity is made visible only after the
        // adapter exists. The agenda fragment must still end up with its WebView.
        Intent intent = new Intent(context, StudentsActivity.class).putExtra("profesor", login(TEACHER_DNI, TEACHER_CLAVE))
                .putExtra(StudentsActivity.EXTRA_ORIGIN, StudentsActivity.ORIGIN_TAB_AGENDA);
        ActivityController<StudentsActivity> c = Robolectric.buildActivity(StudentsActivity.class, intent).create().start().resume();
        ViewPager pager = c.get().findViewById(R.id.main_viewpager);
        await(() -> pager.getAdapter() != null);
        c.visible();
        settle();
        View agenda = ((AdapterViewPager) pager.getAdapter()).getItem(1).getView();
        assertTrue(((ViewGroup) agenda.findViewById(R.id.webview_container)).getChildAt(0) instanceof WebView);
    }

    @Test
    public void classesPageOpensTheClassForEditing() throws Exception {
        StudentsActivity activity = main();
        show(activity, R.id.tab_agenda, 1);
        WebView page = show(activity, R.id.tab_clasesimpartidas, 2);
        // After the classes tab is shown, the agenda container is empty again.
        assertEquals(0, container(activity, 1).getChildCount());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/clases?profesor=1"));

        // The arguments are the class id, the student's group id and the student's name. They come
        // back in the CtrlLClass parcelled into the started intent, with the classes tab given as
        // the origin.
        js(page, "openClassDetail", "2", "1", "Ana García López");
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(InsertHoursActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StudentsActivity.ORIGIN_TAB_CLASSES, next.getIntExtra(StudentsActivity.EXTRA_ORIGIN, -1));
        CtrlLClass clase = next.getParcelableExtra("ctrl_class");
        assertEquals("2", clase.id_clase);
        assertEquals("1", clase.alumno.idGrupo);
        assertEquals("Ana García López", clase.alumno.nombre);
        InsertHoursActivity hours = Robolectric.buildActivity(InsertHoursActivity.class, next).setup().get();
        assertEquals(hours.getString(R.string.editar_clase), hours.getSupportActionBar().getTitle());
    }

    @Test
    public void linksOfThePagesOriginStayInIt() {
        StudentsActivity activity = main();
        WebView page = show(activity, R.id.tab_agenda, 1);
        // A URL from the page's own origin, differing only in path, returns false. It is loaded in
        // the WebView and no activity starts.
        String own = shadowOf(page).getLastLoadedUrl().replace("/agenda?", "/agenda_nc?");
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own));
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        String other = "https://www.dgt.es/";
        // A URL on another host returns true. The WebView keeps its page, and the activity starts
        // an ACTION_VIEW intent for that URL.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(other, viewer.getDataString());
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
    }
}

/*
 * Robolectric tests of ValorationActivity, the screen where a class is scored by tapping coloured
 * counters on questions grouped in an ExpandableListView. open() builds InsertHoursActivity for a
 * new class, taps its valoration entry, and starts the valoration screen from a parcelled copy of
 * the resulting intent, so every extra must survive a Parcel round trip as it would over Binder.
 * Helpers force the list to lay out synchronously so that row views exist, tap the buttons inside
 * them, and advance the looper so the delayed collapse runs. Results return to the form through
 * the result intent, also parcelled, and every controller opened is torn down after each test.
 */
package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.GrupoPreguntasEvaluacion;
import eu.welvilio.ctrll.lib.dialogs.DialogValorationsDetailedInfo;
import eu.welvilio.ctrll.lib.soap.FichaAlumnos;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Valoration. */
public class ValorationTest extends AppRun {

    /**
     * Every controller a test builds is added here so close() can destroy it; no activity outlives
     * its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private InsertHoursActivity form;
    private ValorationActivity screen;
    private ExpandableListView list;

    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** The class form of a new class for the first student, as the student detail opens it. */
    static Intent newClassIntent(Context context, Teacher teacher) {
        VelocimetroService service = new VelocimetroService();
        // Uses the first student of the teacher's list and the file for that student's group, read
        // from the test backend.
        Student alumno = service.studentList(context, TEACHER_DNI, TEACHER_CLAVE).students.get(0);
        FichaAlumnos ficha = service.ficha_alumnos(context, TEACHER_DNI, TEACHER_CLAVE, Integer.valueOf(alumno.idGrupo));
        // The empty idEvento is what the form receives for a new class; EXTRA_ORIGIN is set as
        // when the form is opened from the students list.
        return new Intent(context, InsertHoursActivity.class).putExtra("alumno", alumno)
                .putExtra("fichaAlumno", ficha).putExtra("profesor", teacher).putExtra("idEvento", "").putExtra(StudentsActivity.EXTRA_ORIGIN, StudentsActivity.ORIGIN_TAB_STUDENTS_LIST);
    }

    /** The intent as the receiver gets it: through a parcel, as over Binder. */
    static Intent passed(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // The data position is rewound to 0 after writing; without it the read would start at the
        // end of the parcel.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool once the copy is built.
        parcel.recycle();
        return copy;
    }

    private void open() {
        ActivityController<InsertHoursActivity> c = Robolectric.buildActivity(InsertHoursActivity.class, newClassIntent(context, login(TEACHER_DNI, TEACHER_CLAVE))).setup();
        opened.add(c);
        form = c.get();
        // The valoration entry starts ValorationActivity for a result; its intent is taken from
        // the shadow rather than started for real.
        form.findViewById(R.id.valoration_layout).performClick();
        Intent next = shadowOf(form).getNextStartedActivityForResult().intent;
        ActivityController<ValorationActivity> v = Robolectric.buildActivity(ValorationActivity.class, passed(next)).setup();
        opened.add(v);
        screen = v.get();
        list = screen.findViewById(R.id.valoration_list);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lays the list out at once, as the next frame would. */
    private static <T extends View> T laidOut(T view) {
        // Pending main-looper work runs first so the adapter's changes are in place, then the view
        // is measured and laid out at its current size, so child rows exist without waiting for a
        // frame.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return view;
    }

    private View row(long packed) {
        laidOut(list);
        // The flat position minus the first visible position gives the child index, which holds
        // only while the row is on screen.
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    private void clickGroup(int g) {
        long packed = ExpandableListView.getPackedPositionForGroup(g);
        // The group index is passed as the item id.
        list.performItemClick(row(packed), list.getFlatListPosition(packed), g);
    }

    /** A question's row, its group opened first. */
    private View child(int g, int c) {
        // Clicking a group toggles it, so the group is clicked only while it is collapsed.
        if (!list.isGroupExpanded(g)) clickGroup(g);
        return row(ExpandableListView.getPackedPositionForChild(g, c));
    }

    /** Taps a colour on a question (opening its group first), then lets the delayed collapse run. */
    private void tap(int g, int c, int button) {
        child(g, c).findViewById(button).performClick();
        // The short sleep gives consecutive valorations distinct timestamps, on which the detailed
        // list's order and removal depend; the idle then lets the delayed collapse run.
        sleep(3);
        idle(250);
    }

    private void comment(String text) {
        View row = child(0, 0);
        ((EditText) row.findViewById(R.id.valoration_listitem_comment_edittext)).setText(text);
        row.findViewById(R.id.valoration_listitem_comment_savebutton).performClick();
        sleep(3);
        idle(250);
    }

    private String totals() {
        return ((TextView) screen.findViewById(R.id.valoration_resume)).getText().toString();
    }

    private String count(int g, int c, int button) {
        return ((TextView) child(g, c).findViewById(button)).getText().toString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tapsAndCommentReturnToTheClassForm() {
        open();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.valoration_crono_container).getVisibility());
        // The totals read red, orange, green and comments, in that order, separated by four
        // spaces.
        assertEquals("0    0    0    0", totals());
        tap(1, 0, R.id.valoration_listitem_red);
        tap(1, 0, R.id.valoration_listitem_red);
        tap(1, 1, R.id.valoration_listitem_orange);
        tap(2, 1, R.id.valoration_listitem_green);
        // After a tap, the delayed collapse closes the question's group.
        assertFalse(list.isGroupExpanded(2));
        assertEquals("2", count(1, 0, R.id.valoration_listitem_red));
        assertEquals("1", count(1, 1, R.id.valoration_listitem_orange));
        assertEquals("0", count(1, 1, R.id.valoration_listitem_green));
        picture(screen, "valoration");
        comment("Frena tarde");
        // Two reds, one orange, one green, and the comment as the fourth count.
        assertEquals("2    1    1    1", totals());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        Intent data = passed(shadowOf(screen).getResultIntent());
        // The form gets the parcelled result as it would from onActivityResult, and shows the same
        // totals.
        shadowOf(form).receiveResult(new Intent(form, ValorationActivity.class), shadowOf(screen).getResultCode(), data);
        assertEquals("2    1    1    1", ((TextView) form.findViewById(R.id.valoration_textView)).getText().toString());
    }

    @Test
    public void expandAllKeepsEveryGroupOpenUntilContracted() {
        open();
        // Opening group 2 collapses group 1: only one group is open at a time.
        clickGroup(1);
        clickGroup(2);
        assertFalse(list.isGroupExpanded(1));
        assertTrue(list.isGroupExpanded(2));
        View expand = screen.findViewById(R.id.valoration_expand_all_container);
        TextView label = screen.findViewById(R.id.valoration_expand_text);
        // Expand all switches the label to contract all.
        expand.performClick();
        idle(250);
        assertEquals(screen.getString(R.string.valoration_contract_all), label.getText().toString());
        // While everything is expanded, neither a tap nor a group click closes any group.
        tap(1, 0, R.id.valoration_listitem_red);
        clickGroup(3);
        for (int g = 0; g < 4; g++) assertTrue(list.isGroupExpanded(g));
        // A second click contracts every group and restores the label; the red tapped meanwhile
        // still counts.
        expand.performClick();
        idle(250);
        assertEquals(screen.getString(R.string.valoration_expand_all), label.getText().toString());
        for (int g = 0; g < 4; g++) assertFalse(list.isGroupExpanded(g));
        assertEquals("1    0    0    0", totals());
    }

    private TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void detailedListSortedByTimeEditsAndRemovesByTimestamp() {
        open();
        tap(2, 0, R.id.valoration_listitem_green);
        tap(1, 0, R.id.valoration_listitem_red);
        comment("Frena tarde");
        tap(1, 1, R.id.valoration_listitem_orange);

        screen.findViewById(R.id.valoration_resume_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogValorationsDetailedInfo && dialog.isShowing());
        // Rows are in the order they were made: the green, the red, the comment on group 0, then
        // the orange.
        ListView lv = laidOut(dialog.findViewById(R.id.dialog_valoration_detailedinfo_listview));
        assertEquals(4, lv.getChildCount());
        assertEquals("2 Posición en la calzada", text(lv.getChildAt(0), R.id.valoration_detailedinfo_errorname).getText().toString());
        assertEquals("1.1 Aparcar en línea", text(lv.getChildAt(1), R.id.valoration_detailedinfo_errorname).getText().toString());
        assertEquals("Frena tarde", text(lv.getChildAt(2), R.id.valoration_detailedinfo_comment).getText().toString());
        assertEquals("1.2 Aparcar en batería", text(lv.getChildAt(3), R.id.valoration_detailedinfo_errorname).getText().toString());

        // Clicking a row opens its comment editor; the list is laid out again to get the row's new
        // view.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        View opened = laidOut(lv).getChildAt(1);
        EditText edit = opened.findViewById(R.id.valoration_detailedinfo_new_comment);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("Sin mirar");
        opened.findViewById(R.id.valoration_detailedinfo_save_comment).performClick();
        assertEquals("Sin mirar", text(laidOut(lv).getChildAt(1), R.id.valoration_detailedinfo_comment).getText().toString());

        // Removing the first row takes the green away everywhere: three rows remain, the totals
        // drop it and its counter shows 0.
        lv.getChildAt(0).findViewById(R.id.valoration_detailedinfo_remove_imageview).performClick();
        assertEquals(3, laidOut(lv).getChildCount());
        assertEquals("1    1    0    1", totals());
        assertEquals("0", count(2, 0, R.id.valoration_listitem_green));
        dialog.findViewById(R.id.dialog_valoration_detailedinfo_accept_button).performClick();
        assertFalse(dialog.isShowing());

        screen.onBackPressed();
        // The returned groups carry the same changes: the green question is empty, the red has the
        // edited comment, and the comment on group 0 is kept.
        ArrayList<GrupoPreguntasEvaluacion> result = passed(shadowOf(screen).getResultIntent()).getParcelableArrayListExtra("valorationResults");
        assertTrue(result.get(2).getPreguntas().get(0).getValorations().isEmpty());
        assertEquals("Sin mirar", result.get(1).getPreguntas().get(0).getValorations().get(0).getComentarios());
        assertEquals("Frena tarde", result.get(0).getPreguntas().get(0).getValorations().get(0).getComentarios());
    }

    private static void assertSpan(Spanned text, int start, int end, int color) {
        // Exactly one colour span must cover exactly start to end.
        ForegroundColorSpan[] spans = text.getSpans(start, end, ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(end, text.getSpanEnd(spans[0]));
        assertEquals(color, spans[0].getForegroundColor());
    }

    @Test
    public void totalsColourEachCountWhateverItsLength() {
        open();
        // Ten reds, one orange, and twelve greens split over two questions, giving counts of one
        // and two digits.
        for (int i = 0; i < 10; i++) tap(1, 0, R.id.valoration_listitem_red);
        tap(1, 1, R.id.valoration_listitem_orange);
        for (int i = 0; i < 12; i++) tap(2, i % 2, R.id.valoration_listitem_green);
        screen.onBackPressed();
        shadowOf(form).receiveResult(new Intent(form, ValorationActivity.class), shadowOf(screen).getResultCode(),
                passed(shadowOf(screen).getResultIntent()));
        // The screen's totals and the form's copy must be coloured alike.
        for (TextView view : new TextView[] {screen.findViewById(R.id.valoration_resume), form.findViewById(R.id.valoration_textView)}) {
            Spanned text = (Spanned) view.getText();
            assertEquals("10    1    12    0", text.toString());
            // In "10    1    12    0" the counts occupy 0–2, 6–7, 11–13 and 17–18, four spaces
            // apart, so each span must follow the actual width of the number before it.
            assertSpan(text, 0, 2, form.getColor(R.color.valoration_red));
            assertSpan(text, 6, 7, form.getColor(R.color.valoration_orange));
            assertSpan(text, 11, 13, form.getColor(R.color.valoration_green));
            assertSpan(text, 17, 18, form.getColor(R.color.purple));
        }
    }

    @Test
    public void chronoShowsTheTimeSinceTheTrackOpened() {
        ActivityController<InsertHoursActivity> c = Robolectric.buildActivity(InsertHoursActivity.class, newClassIntent(context, login(TEACHER_DNI, TEACHER_CLAVE))).setup();
        opened.add(c);
        // Starting tracking makes the form open the valoration screen with the class, including
        // its track start time, under "ctrl_class".
        c.get().onTrackingStarted();
        Intent next = passed(shadowOf(c.get()).getNextStartedActivityForResult().intent);
        CtrlLClass clase = next.getParcelableExtra("ctrl_class");
        // Moving the start back 3,725,000 ms, which is 1 h 2 min 5 s, makes the chrono read
        // 01:02:05, or 01:02:06 if a second ticks over before it is read.
        clase.trackStartCalendarTime.add(Calendar.MILLISECOND, -3725000);
        ActivityController<ValorationActivity> v = Robolectric.buildActivity(ValorationActivity.class, next.putExtra("ctrl_class", clase)).setup();
        opened.add(v);
        assertEquals(View.VISIBLE, v.get().findViewById(R.id.valoration_crono_container).getVisibility());
        TextView crono = v.get().findViewById(R.id.valoration_crono_textview);
        // The chrono is updated while the screen runs, so await waits for the expected text
        // instead of reading it once.
        assertTrue(await(() -> crono.getText().toString().matches("01:02:0[56]")));
        picture(v.get(), "valoration_crono");
    }
}

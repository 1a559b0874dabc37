package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.soap.FichaAlumnos;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 8: valoration. */
public class ValorationTest extends AppRun {

    private final List<ActivityController<?>> opened = new ArrayList<>();
    private InsertHoursActivity form;
    private ValorationActivity screen;
    private ExpandableListView list;

    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** The class form of a new class for the first student, as the student detail opens it. */
    private Intent newClassIntent() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Teacher teacher = login(TEACHER_DNI, TEACHER_CLAVE);
        VelocimetroService service = new VelocimetroService();
        Student alumno = service.studentList(context, TEACHER_DNI, TEACHER_CLAVE).students.get(0);
        FichaAlumnos ficha = service.ficha_alumnos(context, TEACHER_DNI, TEACHER_CLAVE, Integer.valueOf(alumno.idGrupo));
        return new Intent(context, InsertHoursActivity.class).putExtra("alumno", alumno)
                .putExtra("fichaAlumno", ficha).putExtra("profesor", teacher).putExtra("idEvento", "").putExtra("EXTRA_ORIGIN", 0);
    }

    /** The intent as the receiver gets it: through a parcel, as over Binder. */
    static Intent passed(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private void open() {
        ActivityController<InsertHoursActivity> c = Robolectric.buildActivity(InsertHoursActivity.class, newClassIntent()).setup();
        opened.add(c);
        form = c.get();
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

    private View row(long packed) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    private void clickGroup(int g) {
        long packed = ExpandableListView.getPackedPositionForGroup(g);
        list.performItemClick(row(packed), list.getFlatListPosition(packed), g);
    }

    /** Taps a colour (or a comment's save) on a question, opening its group first if needed. */
    private View child(int g, int c) {
        if (!list.isGroupExpanded(g)) clickGroup(g);
        return row(ExpandableListView.getPackedPositionForChild(g, c));
    }

    /** Taps a colour on a question (opening its group first), then lets the delayed collapse run. */
    private void tap(int g, int c, int button) {
        child(g, c).findViewById(button).performClick();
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
        assertEquals("0    0    0    0", totals());
        tap(1, 0, R.id.valoration_listitem_red);
        tap(1, 0, R.id.valoration_listitem_red);
        tap(1, 1, R.id.valoration_listitem_orange);
        tap(2, 1, R.id.valoration_listitem_green);
        assertFalse(list.isGroupExpanded(2));
        assertEquals("2", count(1, 0, R.id.valoration_listitem_red));
        assertEquals("1", count(1, 1, R.id.valoration_listitem_orange));
        assertEquals("0", count(1, 1, R.id.valoration_listitem_green));
        picture(screen, "valoration");
        View comment = child(0, 0);
        ((EditText) comment.findViewById(R.id.valoration_listitem_comment_edittext)).setText("Frena tarde");
        comment.findViewById(R.id.valoration_listitem_comment_savebutton).performClick();
        assertEquals("2    1    1    1", totals());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        Intent data = passed(shadowOf(screen).getResultIntent());
        shadowOf(form).receiveResult(new Intent(form, ValorationActivity.class), shadowOf(screen).getResultCode(), data);
        assertEquals("2    1    1    1", ((TextView) form.findViewById(R.id.valoration_textView)).getText().toString());
    }
}

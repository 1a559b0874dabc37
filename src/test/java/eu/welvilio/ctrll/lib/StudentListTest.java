package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.LocationsList;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.ProgresionClase;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The student list. */
public class StudentListTest extends AppRun {

    private static final String SIGNATURE = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAADklEQVR4nGMQAQMGCAUABp4A8UKtZ7MAAAAASUVORK5CYII=";

    private StudentsActivity open(String dni, String clave) {
        Teacher teacher = login(dni, clave);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StudentsActivity activity = Robolectric.buildActivity(StudentsActivity.class,
                new Intent(context, StudentsActivity.class).putExtra("profesor", teacher)).setup().get();
        await(() -> activity.findViewById(R.id.student_list) != null);
        settle();
        return activity;
    }

    // A click, then the main looper runs (dialog buttons post their action; ButterKnife re-enables clicks)
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Texts of the list's rows: the header's, or the student's name
    private static List<String> rows(StudentsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.student_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.row_student_header_text);
            rows.add(header != null ? "header " + header.getText() : ((TextView) list.getChildAt(i).findViewById(R.id.row_student_name)).getText().toString());
        }
        return rows;
    }

    private CtrlLClass pending(String hour, String notes) {
        CtrlLClass c = new CtrlLClass();
        c.profesor = MagicAppPreferenceManager.getTeacherFromPreferences(context);
        c.alumno = new Student("2");
        c.startCalendarTime = Calendar.getInstance();
        c.startCalendarTime.add(Calendar.DAY_OF_MONTH, -5);
        c.startCalendarTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        c.startCalendarTime.set(Calendar.MINUTE, 0);
        c.endCalendarTime = (Calendar) c.startCalendarTime.clone();
        c.endCalendarTime.add(Calendar.MINUTE, 45);
        c.locations = new LocationsList();
        c.vehiculo = "1";
        c.clase = "1";
        c.examinador = "0";
        c.signatureStudentBase64 = SIGNATURE;
        c.signatureTeacherBase64 = SIGNATURE;
        c.start_km = "100";
        c.end_km = "120";
        c.notesResult = notes;
        return c;
    }

    // "class id start" of Bruno's classes on the backend
    private List<String> brunosClasses() {
        List<String> classes = new ArrayList<>();
        for (ProgresionClase c : new VelocimetroService().ficha_alumnos(context, TEACHER_DNI, TEACHER_CLAVE, 2).progresion_clases)
            classes.add(c.id_clase + " " + c.horas_clase.substring(0, 5));
        return classes;
    }

    private List<String> pendingNotes() {
        List<String> notes = new ArrayList<>();
        for (CtrlLClass c : MagicAppPreferenceManager.getPendingClasses(context))
            notes.add(c.notesResult);
        return notes;
    }

    @Test
    public void listShowsFiltersOpensAStudentAndAddsOne() {
        StudentsActivity activity = open(TEACHER_DNI, TEACHER_CLAVE);
        assertEquals("Número de alumnos: 2", ((TextView) activity.findViewById(R.id.students_number_of)).getText().toString());
        assertEquals(List.of("header Clases", "Ana García López", "Bruno Díaz Mora"), rows(activity));
        TextView pendingText = activity.findViewById(R.id.pending_classes_retry_textview);
        assertEquals(View.GONE, pendingText.getVisibility());

        click(activity.findViewById(R.id.students_filterlist_icon));
        assertTrue(activity.findViewById(R.id.students_filterlist_layout).isShown());
        EditText filter = activity.findViewById(R.id.students_filterlist_edittext);
        filter.setText("MORA");
        assertEquals(List.of("Bruno Díaz Mora"), rows(activity));
        filter.setText("a");
        assertEquals(List.of("Ana García López", "Bruno Díaz Mora"), rows(activity));
        filter.setText("ana g");
        assertEquals(List.of("Ana García López"), rows(activity));
        picture(activity, "students-filter");
        click(activity.findViewById(R.id.students_filterlist_close));
        assertFalse(activity.findViewById(R.id.students_filterlist_layout).isShown());
        assertEquals(List.of("header Clases", "Ana García López", "Bruno Díaz Mora"), rows(activity));

        click(((RecyclerView) activity.findViewById(R.id.student_list)).getChildAt(2));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", ((Student) detail.getParcelableExtra("alumno")).idGrupo);
        assertEquals(TEACHER_DNI, ((Teacher) detail.getParcelableExtra("profesor")).dni);

        assertTrue(activity.findViewById(R.id.add_student).isShown());
        click(activity.findViewById(R.id.add_student));
        assertEquals(NewStudent1Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addButtonHiddenWhenTheReplyForbidsCreatingStudents() {
        StudentsActivity activity = open("11223344B", "pedro");
        assertEquals(List.of("header Clases", "Carla Núñez Paz"), rows(activity));
        assertFalse(activity.findViewById(R.id.add_student).isShown());
    }

    @Test
    public void pendingClassesGoOutOneByOneOldestFirst() {
        login(TEACHER_DNI, TEACHER_CLAVE);
        MagicAppPreferenceManager.addClassToPendingClassesToSendToServer(context, pending("08", "first"));
        MagicAppPreferenceManager.addClassToPendingClassesToSendToServer(context, pending("10", "second"));
        StudentsActivity activity = open(TEACHER_DNI, TEACHER_CLAVE);
        TextView pendingText = activity.findViewById(R.id.pending_classes_retry_textview);
        assertTrue(pendingText.isShown());
        picture(activity, "students-pending");
        click(pendingText);
        await(() -> pendingText.getVisibility() == View.GONE);
        assertTrue(MagicAppPreferenceManager.getPendingClasses(context).isEmpty());
        // The backend numbers classes as they arrive
        assertEquals(List.of("3 17:00", "4 08:00", "5 10:00"), brunosClasses());
    }

    // A class the server can't take (a control character breaks its XML: HTTP 500) stops the queue there
    @Test
    public void pendingQueueStopsAtTheFirstFailure() {
        login(TEACHER_DNI, TEACHER_CLAVE);
        for (String[] c : new String[][]{{"08", "first"}, {"09", "bad\u0001"}, {"10", "third"}})
            MagicAppPreferenceManager.addClassToPendingClassesToSendToServer(context, pending(c[0], c[1]));
        StudentsActivity activity = open(TEACHER_DNI, TEACHER_CLAVE);
        click(activity.findViewById(R.id.pending_classes_retry_textview));
        AlertDialog error = await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && activity.getString(R.string.error_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())
                ? ShadowAlertDialog.getLatestAlertDialog() : null);
        assertTrue(error.isShowing());
        assertEquals(List.of("bad\u0001", "third"), pendingNotes());
        assertEquals(List.of("3 17:00", "4 08:00"), brunosClasses());
        assertTrue(activity.findViewById(R.id.pending_classes_retry_textview).isShown());
    }

    @Test
    public void unfinishedClassIsOfferedToContinueOrDiscard() {
        login(TEACHER_DNI, TEACHER_CLAVE);
        MagicAppPreferenceManager.setCurrentClass(context, pending("12", "unfinished"));
        StudentsActivity activity = open(TEACHER_DNI, TEACHER_CLAVE);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_currentclass_message), shadowOf(offer).getMessage().toString());
        click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent resume = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsertHoursActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("unfinished", ((CtrlLClass) resume.getParcelableExtra("ctrl_class")).notesResult);

        activity = open(TEACHER_DNI, TEACHER_CLAVE);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNull(MagicAppPreferenceManager.getCurrentClass(context));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Tests the student detail screen. Its two helpers are also used by OfflineCopyTest. tapStudent
 * opens the teacher's student list and clicks the row with the given name, returning the intent
 * that click started. openDetail builds the detail from that intent and returns it once its
 * classes tab is selected. The tests check the header texts and colours, the class rows and the
 * pages they open, the statistics bars, the evolution, phone, web-area and add actions, and what
 * happens with no record and with negative, zero and new-student balances.
 */
package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.model.NewUserDefinition;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.FichaAlumnos;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The student detail. */
public class StudentDetailTest extends AppRun {

    // From the teacher's list, as a user taps the student's row
    static Intent tapStudent(Teacher teacher, String name) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StudentsActivity list = Robolectric.buildActivity(StudentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentsActivity.class).putExtra("profesor", teacher)).setup().get();
        // Waits until the list view exists before reading its rows.
        RecyclerView rows = await(() -> (RecyclerView) list.findViewById(R.id.student_list));
        settle();
        // Only rows laid out as children are searched. Every row whose name matches exactly is
        // clicked. If none matches, nothing is started and the returned intent is null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.row_student_name);
            if (row != null && row.getText().toString().equals(name))
                rows.getChildAt(i).performClick();
        }
        return shadowOf(list).getNextStartedActivity();
    }

    static StudentDetailActivity openDetail(Intent intent) {
        // Picasso takes its context from this provider, so the provider is set up before the
        // detail loads its image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        StudentDetailActivity activity = Robolectric.buildActivity(StudentDetailActivity.class, intent).setup().get();
        // A selected classes tab marks the detail as filled.
        await(() -> activity.findViewById(R.id.tab_clases).isSelected());
        return activity;
    }

    private static void click(View view) {
        view.performClick();
        // Runs the work the click posted before the caller reads what it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int colour(View view) {
        // Returns the colour of the first foreground-colour span over the whole text. The text
        // must be Spanned and carry at least one such span.
        return ((Spanned) ((TextView) view).getText()).getSpans(0, text(view).length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private static Intent started(StudentDetailActivity activity) {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fileShowsAndOpensItsPages() {
        StudentDetailActivity activity = openDetail(tapStudent(login(TEACHER_DNI, TEACHER_CLAVE), "Ana García López"));
        picture(activity, "student-detail");
        assertEquals("Ana García López", activity.getSupportActionBar().getTitle());
        assertEquals("Teléfono: 600111222", text(activity.findViewById(R.id.studentdetail_phone)));
        assertEquals("Saldo: 232.00€", text(activity.findViewById(R.id.saldo)));
        // A positive balance, 232.00, is shown in green.
        assertEquals(0xFF00BB00, colour(activity.findViewById(R.id.saldo)));
        TextView fee = activity.findViewById(R.id.tasa);
        assertEquals("Tasa de examen: Tasa pagada", text(fee));
        // Compound drawable index 2 is the right-hand one, and it shows the paid icon.
        assertEquals(R.drawable.ic_done, shadowOf(fee.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals("Total de clases: 2", text(activity.findViewById(R.id.total_clases)));
        ViewGroup types = activity.findViewById(R.id.tipoclases_container), counts = activity.findViewById(R.id.impartidas_container),
                balances = activity.findViewById(R.id.saldo_container);
        assertEquals(3, types.getChildCount());
        assertEquals("Práctica 60 min", text(types.getChildAt(2)));
        assertEquals("1", text(counts.getChildAt(2)));
        // The third class type's balance, -38.00, is negative and so shown in red.
        assertEquals("-38.00", text(balances.getChildAt(2)));
        assertEquals(Color.RED, ((TextView) balances.getChildAt(2)).getCurrentTextColor());

        ViewGroup classes = activity.findViewById(R.id.tab_clases_container);
        assertEquals(3, classes.getChildCount());
        assertEquals("1.- Práctica 45 min", text(classes.getChildAt(0).findViewById(R.id.row_title)));
        // The second class row hides its track button, while the first row's button opens the
        // track page for class 1.
        assertEquals(View.GONE, classes.getChildAt(1).findViewById(R.id.row_track).getVisibility());
        click(classes.getChildAt(0).findViewById(R.id.row_track));
        Intent track = started(activity);
        assertEquals(WebviewActivity.class.getName(), track.getComponent().getClassName());
        assertTrue(track.getStringExtra("url").endsWith("/page/track/1"));
        click(classes.getChildAt(2).findViewById(R.id.row_mapainteractivo_button));
        assertTrue(started(activity).getStringExtra("url").endsWith("/page/mapa/1"));
        click(classes.getChildAt(1));
        Intent edit = started(activity);
        assertEquals(InsertHoursActivity.class.getName(), edit.getComponent().getClassName());
        // Clicking the second row edits class 2, carrying the student's group 1 and vehicle 2.
        CtrlLClass clase = edit.getParcelableExtra("ctrl_class");
        assertEquals("2", clase.id_clase);
        assertEquals("1", clase.alumno.idGrupo);
        assertEquals("2", clase.vehiculo);

        click(activity.findViewById(R.id.tab_estadisticas));
        assertTrue(activity.findViewById(R.id.tab_estadisticas_container).isShown());
        // Switching to the statistics tab hides the classes container.
        assertFalse(classes.isShown());
        ViewGroup bars = activity.findViewById(R.id.container_estadisticas);
        assertEquals(3, bars.getChildCount());
        View maniobras = bars.getChildAt(0);
        assertEquals("Maniobras", text(maniobras.findViewById(R.id.row_estadisticas_name)));
        assertEquals("1", text(maniobras.findViewById(R.id.row_estadisticas_red_value)));
        ((View) bars.getParent().getParent().getParent()).scrollTo(0, 10000);
        picture(activity, "student-detail-stats");
        // Bars scale to the largest count (1 here): red 1 takes half the row, orange 0 nothing
        View red = maniobras.findViewById(R.id.row_estadisticas_red);
        assertEquals(((View) red.getParent()).getWidth() / 2, red.getWidth(), 1);
        assertEquals(0, maniobras.findViewById(R.id.row_estadisticas_orange).getWidth());

        assertEquals("2 clases, 2 de 4 valoraciones en verde", text(activity.findViewById(R.id.evolution_textView)));
        click(activity.findViewById(R.id.evolution_container));
        Intent evolution = started(activity);
        assertTrue(evolution.getStringExtra("url").endsWith("/page/evaluacion/1"));
        // The default here is true, so this assert proves the extra is set to false.
        assertFalse(evolution.getBooleanExtra("navigate_back_enabled", true));
        click(activity.findViewById(R.id.studentdetail_phone));
        Intent dial = started(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600111222", dial.getDataString());
        ViewGroup evolutionParent = (ViewGroup) activity.findViewById(R.id.evolution_container).getParent();
        // The view just after the evolution container opens the teacher area page for teacher 1 in
        // a browser.
        click(evolutionParent.getChildAt(evolutionParent.indexOfChild(activity.findViewById(R.id.evolution_container)) + 1));
        Intent area = started(activity);
        assertEquals(Intent.ACTION_VIEW, area.getAction());
        assertTrue(area.getDataString().endsWith("/page/areaprofes?profesor=1"));

        click(activity.findViewById(R.id.add));
        Intent add = started(activity);
        assertEquals(InsertHoursActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", ((Student) add.getParcelableExtra("alumno")).idGrupo);
        // A new class has an empty event id and carries the student's file with the same 232.00
        // balance shown above.
        assertEquals("", add.getStringExtra("idEvento"));
        assertEquals("232.00", ((FichaAlumnos) add.getParcelableExtra("fichaAlumno")).euros);
    }

    @Test
    public void withNoRecordThePhoneAndEvolutionDoNothing() {
        Intent intent = tapStudent(login(TEACHER_DNI, TEACHER_CLAVE), "Ana García López");
        // Set after the list has loaded, so only the detail's own request goes to an address the
        // test backend does not serve.
        MagicAppPreferenceManager.setWebserviceUrl(context, "http://127.0.0.1:9/");
        StudentDetailActivity activity = Robolectric.buildActivity(StudentDetailActivity.class, intent).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && activity.getString(R.string.unable_to_retrieve_info).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        click(activity.findViewById(R.id.studentdetail_phone));
        click(activity.findViewById(R.id.evolution_container));
        // With no record, neither the phone nor the evolution click starts anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Negative red, from "0" black, other green (above); a new student has no classes: no rows, "no data"
    @Test
    public void balanceIsRedWhenNegativeAndBlackAtZero() {
        StudentDetailActivity bruno = openDetail(tapStudent(login(TEACHER_DNI, TEACHER_CLAVE), "Bruno Díaz Mora"));
        assertEquals("Saldo: -30.00€", text(bruno.findViewById(R.id.saldo)));
        // Bruno's balance of -30.00 shows in a darker red, and his exam fee line is hidden.
        assertEquals(0xFFBB0000, colour(bruno.findViewById(R.id.saldo)));
        assertEquals(View.INVISIBLE, bruno.findViewById(R.id.tasa).getVisibility());

        NewUserDefinition dora = new NewUserDefinition();
        dora.setCentro(1);
        dora.setNombre("Dora");
        dora.setApellido1("Vega");
        dora.setApellido2("");
        dora.setDniNumber("44556677A");
        dora.setImage(new byte[]{1});
        // Creates a new student through the service and enrols her, then logs in again so the list
        // shows her.
        int id = new VelocimetroService().guardarNuevoAlumno(context, TEACHER_DNI, TEACHER_CLAVE, dora);
        assertTrue(new VelocimetroService().guardarMatricula(context, TEACHER_DNI, TEACHER_CLAVE, 1, id, 1, 1, 1, 1, 9, 2026, false, false, false));
        StudentDetailActivity activity = openDetail(tapStudent(login(TEACHER_DNI, TEACHER_CLAVE), "Dora Vega"));
        picture(activity, "student-detail-new");
        assertEquals("Saldo: 0.00€", text(activity.findViewById(R.id.saldo)));
        assertEquals(Color.BLACK, colour(activity.findViewById(R.id.saldo)));
        assertEquals("Total de clases: 0", text(activity.findViewById(R.id.total_clases)));
        // With no classes, the balance and classes containers each hold one child.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.saldo_container)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.tab_clases_container)).getChildCount());
        ViewGroup bars = activity.findViewById(R.id.container_estadisticas);
        assertEquals(1, bars.getChildCount());
        // The statistics show only the no-data text, and nothing has been started.
        assertEquals(activity.getString(R.string.nodata), text(bars.getChildAt(0)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

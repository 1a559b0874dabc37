/*
 * Runs EventoAgendaActivity under Robolectric and checks both the screen and the event as the
 * service stores it afterwards. Each test opens an agenda event by id with its fetched data and
 * the logged-in teacher as extras, then uses the screen through its spinners, date and time
 * pickers and buttons. Results are read from the views, from the latest dialog or toast, and by
 * fetching the event again through VelocimetroService. open waits for the class types to load and
 * the progress dialog to close before a test acts, because most assertions read the class
 * spinner's selection.
 */
package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.dialogs.DialogStudentInfo;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.InfoAgenda;
import eu.welvilio.ctrll.lib.soap.InfoAgendaAlumno;
import eu.welvilio.ctrll.lib.soap.InfoAgendaEstado;
import eu.welvilio.ctrll.lib.soap.InfoAgendaTiposClasesResponse.InfoAgendaTipoClase;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The agenda event. */
public class EventoAgendaActivityTest extends AppRun {

    /**
     * Logged in lazily by the first open of a test and reused by later opens in the same test; the
     * test that builds its own intent sets it directly.
     */
    private Teacher teacher;

    /** Opens the event as StudentsActivity does: its ficha_eventos_usi reply and the teacher as extras. */
    private EventoAgendaActivity open(String id) {
        // Only the first open in a test pays for the login; a test that opens several events
        // reuses the same teacher.
        if (teacher == null)
            teacher = login(TEACHER_DNI, TEACHER_CLAVE);
        // The event extra is a fresh fetch, so it reflects anything an earlier step of the same
        // test already saved.
        Intent intent = new Intent(context, EventoAgendaActivity.class)
                .putExtra(EventoAgendaActivity.EXTRA_EVENTO, stored(id)).putExtra(EventoAgendaActivity.EXTRA_PROFESOR, teacher);
        // setup() runs create, start and resume, so the screen has begun loading its lists before
        // the wait below.
        EventoAgendaActivity activity = Robolectric.buildActivity(EventoAgendaActivity.class, intent).setup().get();
        // Class types arrive after a service call, so the wait needs both a selected class and no
        // progress dialog; asserting earlier would read an empty spinner.
        await(() -> spinner(activity, R.id.evento_agenda_class_spinner).getSelectedItem() != null && !progressShown());
        return activity;
    }

    private InfoAgenda stored(String id) {
        // Each call asks the service again instead of caching, so tests use it both to build the
        // extra and to check what a save or delete left behind.
        return new VelocimetroService().getDatosEventoAgenda(context, TEACHER_DNI, TEACHER_CLAVE, id);
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String tipo(Activity activity) {
        // Casts the selected item, so it throws if the spinner has no selection; callers use it
        // only after open has waited for one.
        return ((InfoAgendaTipoClase) spinner(activity, R.id.evento_agenda_class_spinner).getSelectedItem()).getValTarifa();
    }

    private static String alumno(Activity activity) {
        // Gives the selected student's name; like tipo, it needs a selection.
        return ((InfoAgendaAlumno) spinner(activity, R.id.evento_agenda_alumno_spinner).getSelectedItem()).getValGrupo();
    }

    private static boolean progressShown() {
        // Only the most recent dialog is checked, so a progress dialog under a later dialog does
        // not count as shown.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ProgressDialog && d.isShowing();
    }

    /** Chooses the student as the user does, and waits for the class types to be loaded again. */
    private static void chooseStudent(Activity activity, String name) {
        Spinner s = spinner(activity, R.id.evento_agenda_alumno_spinner);
        // Every matching entry is selected in turn, so the last match wins; if none matches, the
        // selection stays as it was.
        for (int i = 0; i < s.getCount(); i++) {
            if (((InfoAgendaAlumno) s.getItemAtPosition(i)).getValGrupo().equals(name))
                s.setSelection(i);
        }
        // The selection listener's reload starts only after the looper runs, so settle comes
        // before waiting for the progress dialog to close.
        settle();
        await(() -> !progressShown());
    }

    /** Taps a view once the main looper has run, as ButterKnife takes one tap a frame. */
    private static void click(Activity activity, int id) {
        // Running pending main-looper work first lets the previous tap's frame pass, so this tap
        // is not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    private static void pickTime(Activity activity, int id, int hour, int minute) {
        click(activity, id);
        // Expects the tap to have opened a time picker as the newest dialog; any other dialog type
        // makes the cast fail.
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The message of the alert the screen shows after its task, once the progress dialog is gone. */
    private static String alert() {
        // The lambda gives null while no alert is up, so the wait ends only when a real alert
        // shows and returns its message.
        return await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so it has to be excluded or the loading dialog
            // would be read as the answer.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
        });
    }

    @Test
    public void editingAnEventChangesStudentDateAndTimesAndSavesIt() {
        EventoAgendaActivity activity = open("5");
        picture(activity, "evento_agenda");
        assertEquals(activity.getString(R.string.evento_agenda_title_editar), activity.getSupportActionBar().getTitle());
        assertEquals("Bruno Díaz Mora", alumno(activity));
        assertEquals("Pendiente", ((InfoAgendaEstado) spinner(activity, R.id.evento_agenda_estado_spinner).getSelectedItem()).getValEstado());
        assertEquals("Práctica 60 min", tipo(activity));
        assertTrue(activity.findViewById(R.id.evento_agenda_registrar_button).isShown());

        // Keeps the current adapter so the test can tell that picking another student reloads the
        // class types rather than reusing the list.
        SpinnerAdapter types = spinner(activity, R.id.evento_agenda_class_spinner).getAdapter();
        chooseStudent(activity, "Ana García López");
        assertNotSame(types, spinner(activity, R.id.evento_agenda_class_spinner).getAdapter());
        // The reloaded list still selects the same type by its label, so the end time keeps its
        // duration.
        assertEquals("Práctica 60 min", tipo(activity));

        click(activity, R.id.evento_agenda_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 0 is January: day 5 shows as 05/01 on screen
        // and is stored as -01-05.
        date.updateDate(2031, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/01/2031", text(activity, R.id.evento_agenda_date));
        pickTime(activity, R.id.evento_agenda_start_time, 9, 15);
        // Start 09:15 plus the 60-minute type gives 10:15:00 for the end, set without touching the
        // end picker.
        assertEquals("10:15:00", text(activity, R.id.evento_agenda_end_time));
        ((EditText) activity.findViewById(R.id.evento_agenda_observacion_teacher)).setText("Llevar gafas");

        // The toolbar save is a second save button; the test expects it to finish the screen with
        // RESULT_OK like the form button.
        click(activity, R.id.evento_agenda_guardar_toolbar_button);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        InfoAgenda saved = stored("5");
        assertEquals("2031-01-05", saved.getFecha());
        assertEquals("09:15:00", saved.getHoraInicio());
        assertEquals("10:15:00", saved.getHoraFin());
        // The stored event holds the chosen student and type by their ids.
        assertEquals("1", saved.getStudent().idGrupo);
        assertEquals("2", saved.getIdAsignaturaTarifa());
        assertEquals("Llevar gafas", saved.getObservaciones_profesor());
    }

    @Test
    public void endTimeFollowsTheClassTypesDuration() {
        EventoAgendaActivity activity = open("5");
        Spinner types = spinner(activity, R.id.evento_agenda_class_spinner);
        for (int i = 0; i < types.getCount(); i++) {
            if (((InfoAgendaTipoClase) types.getItemAtPosition(i)).getValTarifa().equals("Práctica 45 min"))
                types.setSelection(i);
        }
        settle();
        // A 45-minute type moves the end to 11:45:00, so this event starts at 11:00.
        assertEquals("11:45:00", text(activity, R.id.evento_agenda_end_time));
        // 23:30 plus 45 minutes passes midnight; the end wraps to 00:15:00 instead of overflowing
        // the day.
        pickTime(activity, R.id.evento_agenda_start_time, 23, 30);
        assertEquals("23:30:00", text(activity, R.id.evento_agenda_start_time));
        assertEquals("00:15:00", text(activity, R.id.evento_agenda_end_time));
    }

    @Test
    public void aRefusedOrFailedSaveShowsItsMessageAndKeepsTheScreen() {
        EventoAgendaActivity activity = open("5");
        // An end of 10:00 is before the 11:00 start, so the save is refused and the refusal text
        // is shown.
        pickTime(activity, R.id.evento_agenda_end_time, 10, 0);
        click(activity, R.id.evento_agenda_guardar_button);
        assertEquals("La hora de fin debe ser posterior a la de inicio", alert());
        assertFalse(activity.isFinishing());
        // The refused save leaves the stored end time unchanged.
        assertEquals("12:00:00", stored("5").getHoraFin());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // With the service address changed to one where the call fails, the next save can only
        // fail, and the screen shows its generic error and stays open.
        MagicAppPreferenceManager.setWebserviceUrl(context, "http://127.0.0.1:9/");
        pickTime(activity, R.id.evento_agenda_end_time, 12, 30);
        click(activity, R.id.evento_agenda_guardar_button);
        assertEquals("Error desconocido", alert());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutClassTypesTheStartTimeIsKeptAndSaveOrRegisterSayWhatIsMissing() {
        teacher = login(TEACHER_DNI, TEACHER_CLAVE);
        // The event is fetched before the service address is changed below; reversing the two
        // would make this fetch fail too.
        Intent intent = new Intent(context, EventoAgendaActivity.class)
                .putExtra(EventoAgendaActivity.EXTRA_EVENTO, stored("5")).putExtra(EventoAgendaActivity.EXTRA_PROFESOR, teacher);
        MagicAppPreferenceManager.setWebserviceUrl(context, "http://127.0.0.1:9/");
        // Built here rather than through open, because open would wait forever for a class type
        // that cannot load.
        EventoAgendaActivity activity = Robolectric.buildActivity(EventoAgendaActivity.class, intent).setup().get();
        settle();
        assertNull(spinner(activity, R.id.evento_agenda_class_spinner).getSelectedItem());
        pickTime(activity, R.id.evento_agenda_start_time, 9, 15);
        assertEquals("09:15:00", text(activity, R.id.evento_agenda_start_time));
        // With no class type there is no duration, so the new start leaves the end at its stored
        // 12:00:00.
        assertEquals("12:00:00", text(activity, R.id.evento_agenda_end_time));
        for (int button : new int[]{R.id.evento_agenda_guardar_button, R.id.evento_agenda_registrar_button}) {
            // Clearing toasts on each pass proves that each button shows its own message, not the
            // one left by the previous button.
            ShadowToast.reset();
            click(activity, button);
            assertEquals(activity.getString(R.string.evento_datos_incompletos), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheEventOrShowsTheRefusal() {
        EventoAgendaActivity activity = open("5");
        click(activity, R.id.evento_agenda_delete_button);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_delete_event), shadowOf(confirm).getMessage().toString());
        // Cancelling the confirmation must leave the event in place, so its id can still be
        // fetched.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("5", stored("5").getIdAgendaHorario());

        click(activity, R.id.evento_agenda_delete_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After the delete, fetching the event returns an error marker instead of the event.
        assertEquals("1", stored("5").getError());

        // Event 2 already has a registered class, so the service refuses to delete it and the
        // refusal is shown as an alert.
        EventoAgendaActivity withClass = open("2");
        click(withClass, R.id.evento_agenda_delete_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("El evento tiene una clase registrada", alert());
        assertFalse(withClass.isFinishing());
        assertEquals("2", stored("2").getIdAgendaHorario());
    }

    @Test
    public void registerOpensANewClassForTheEventOrTheOneAlreadyRegistered() {
        EventoAgendaActivity activity = open("3");
        click(activity, R.id.evento_agenda_registrar_button);
        // The register tap starts the next screen only after its work completes, so the test waits
        // for the intent to appear.
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        CtrlLClass clase = next.getParcelableExtra("ctrl_class");
        assertEquals(InsertHoursActivity.class.getName(), next.getComponent().getClassName());
        // An unregistered event gives a new class linked back to this event and carrying the
        // event's student.
        assertEquals("3", clase.idEventoOrigin);
        assertEquals("2", clase.alumno.idGrupo);
        assertEquals(StudentsActivity.ORIGIN_TAB_AGENDA, next.getIntExtra(StudentsActivity.EXTRA_ORIGIN, -1));

        EventoAgendaActivity registered = open("1");
        click(registered, R.id.evento_agenda_registrar_button);
        next = await(() -> shadowOf(registered).getNextStartedActivity());
        clase = next.getParcelableExtra("ctrl_class");
        // An already registered event reopens its existing class, and that class carries no origin
        // event.
        assertEquals("1", clase.id_clase);
        assertNull(clase.idEventoOrigin);

        EventoAgendaActivity noStudent = open("5");
        // Choosing the no-student entry makes register refuse with an alert and start no screen.
        chooseStudent(noStudent, "- Sin alumno -");
        click(noStudent, R.id.evento_agenda_registrar_button);
        assertEquals("No puedes registrar una clase que no tiene un alumno asociado", alert());
        assertNull(shadowOf(noStudent).getNextStartedActivity());
        assertEquals("0", stored("5").getStudent().idGrupo);
    }

    @Test
    public void studentNameShowsTheStudentsInfoOrAsksToChooseOne() {
        EventoAgendaActivity activity = open("5");
        click(activity, R.id.evento_agenda_alumno_name);
        // A named student opens the info dialog, shown after a load, hence the wait.
        await(() -> ShadowDialog.getLatestDialog() instanceof DialogStudentInfo && ShadowDialog.getLatestDialog().isShowing());

        // Id 0 opens a blank event: the create title is shown, register is hidden, and there is no
        // student whose info could be shown.
        EventoAgendaActivity blank = open("0");
        assertEquals(activity.getString(R.string.evento_agenda_title_crear), blank.getSupportActionBar().getTitle());
        assertFalse(blank.findViewById(R.id.evento_agenda_registrar_button).isShown());
        click(blank, R.id.evento_agenda_alumno_name);
        assertEquals("Debes seleccionar un alumno para ver su información.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReadOnlyEventLocksItsSelectorsAndSavesOnlyTheComment() {
        EventoAgendaActivity activity = open("1");
        picture(activity, "evento_agenda_read_only");
        for (int id : new int[]{R.id.evento_agenda_alumno_spinner, R.id.evento_agenda_estado_spinner, R.id.evento_agenda_class_spinner, R.id.evento_agenda_date})
            assertFalse(activity.findViewById(id).isEnabled());
        assertEquals(activity.getString(R.string.evento_save_comment), text(activity, R.id.evento_agenda_guardar_button));
        Dialog before = ShadowDialog.getLatestDialog();
        // Taps on the locked date and start time must open no dialog, which the test checks by
        // comparing the latest dialog with the one seen before.
        click(activity, R.id.evento_agenda_date);
        click(activity, R.id.evento_agenda_start_time);
        assertTrue(ShadowDialog.getLatestDialog() == before);

        ((EditText) activity.findViewById(R.id.evento_agenda_observacion_teacher)).setText("Repasar glorietas");
        // In this mode the save button saves only the teacher's comment, which the stored event
        // then shows.
        click(activity, R.id.evento_agenda_guardar_button);
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Repasar glorietas", stored("1").getObservaciones_profesor());
    }
}

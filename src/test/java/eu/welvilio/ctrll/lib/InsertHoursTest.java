/*
 * Tests InsertHoursActivity, the screen that registers or edits a driving class, keeps the
 * unfinished class, queues it when sending fails and records a GPS track through PositionService.
 * Tests usually reach the screen as a user does: open the student's detail, tap add, and pass on
 * the intent it started. Each controller goes into opened so the @After method can take it through
 * pause, stop and destroy. PositionService's static last location is cleared before and after each
 * test, so a fix cannot carry over. Results are read from the views, from
 * MagicAppPreferenceManager's current and pending classes, and from the backend through
 * VelocimetroService.
 */
package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.CtrlLPosition;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.service.PositionService;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import java.net.URL;
import java.time.Duration;
import java.time.LocalTime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Register or edit a class in InsertHoursActivity, and track it. */
public class InsertHoursTest extends AppRun {

    /**
     * Base64 image text returned as the signature screen's result; the failed-save test compares
     * the queued student signature with it.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAADklEQVR4nGMQAQMGCAUABp4A8UKtZ7MAAAAASUVORK5CYII=";
    /**
     * Every controller a test starts, so that closeScreens can end its lifecycle even when the
     * test fails partway.
     */
    private final List<ActivityController<InsertHoursActivity>> opened = new ArrayList<>();
    private Teacher teacher;
    /**
     * Its shadow switches the GPS provider on or off and injects location fixes.
     */
    private LocationManager locationManager;

    @Before
    public void loggedIn() {
        // lastLocation is static, so it would otherwise keep a fix from a previous test.
        PositionService.lastLocation = null;
        teacher = login(TEACHER_DNI, TEACHER_CLAVE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void closeScreens() {
        // Pause, stop and destroy run in lifecycle order for each screen, including ones a test
        // already paused.
        for (ActivityController<InsertHoursActivity> c : opened)
            c.pause().stop().destroy();
        PositionService.lastLocation = null;
    }

    private Student ana() {
        // Fetches the list again on every call, so hours read before and after a save reflect the
        // backend's state at that moment; null if no group "1" exists.
        for (Student s : new VelocimetroService().studentList(context, TEACHER_DNI, TEACHER_CLAVE).students)
            if (s.idGrupo.equals("1")) return s;
        return null;
    }

    private StudentDetailActivity detail() {
        StudentDetailActivity d = Robolectric.buildActivity(StudentDetailActivity.class, new Intent(context, StudentDetailActivity.class)
                .putExtra("alumno", ana()).putExtra("profesor", teacher)).setup().get();
        // Class rows load after a call, so the detail is returned only once its container has at
        // least one child.
        await(() -> ((ViewGroup) d.findViewById(R.id.tab_clases_container)).getChildCount() > 0);
        return d;
    }

    /** The newest class's row in the student's detail. */
    private View lastRow(StudentDetailActivity d) {
        ViewGroup rows = d.findViewById(R.id.tab_clases_container);
        View row = null;
        // Children without a tag are skipped, and the last tagged one wins; null if there is none.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i).getTag() != null) row = rows.getChildAt(i);
        return row;
    }

    private Intent addIntent() {
        StudentDetailActivity d = detail();
        d.findViewById(R.id.add).performClick();
        // The add button's started intent is the same one a user would send into
        // InsertHoursActivity.
        return shadowOf(d).getNextStartedActivity();
    }

    private InsertHoursActivity open(ActivityController<InsertHoursActivity> c) {
        // Registered before setup, so a screen that fails during setup is still torn down.
        opened.add(c);
        return c.setup().get();
    }

    private InsertHoursActivity open(Intent intent) {
        return open(Robolectric.buildActivity(InsertHoursActivity.class, intent));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the tap runs any work the click posted to the main looper before the test
        // reads the screen.
        idle();
    }

    private static void pick(Activity a, int id, String item) {
        Spinner s = a.findViewById(id);
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        idle();
    }

    private static Object picked(Activity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItem();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(Activity a, int id) {
        // Gives the drawable resource the background was built from, which is how tests tell a
        // signed button (ok) from an unsigned one (nok).
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void time(Activity a, int id, int hour, int minute) {
        click(a, id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void answer(Activity a, int id, int result, Intent data) {
        click(a, id);
        ShadowActivity s = shadowOf(a);
        // Returns the result to the intent the tap started for a result, so the activity's
        // onActivityResult sees the request it made.
        s.receiveResult(s.getNextStartedActivityForResult().intent, result, data);
    }

    private static AlertDialog dialog() {
        return await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Not a progress dialog shown while a call is under way.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
        });
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    private static void sign(Activity a, int id) {
        // The signature screen's reply carries the image under signatureBase64.
        answer(a, id, Activity.RESULT_OK, new Intent().putExtra("signatureBase64", PNG));
    }

    /** Type, vehicle and both signatures: what a class needs to be sent. */
    private static void complete(Activity a) {
        // A 45-minute practice type is chosen so that span can be checked as 45.
        pick(a, R.id.class_spinner, "Práctica 45 min");
        pick(a, R.id.vehicle_spinner, "Seat Ibiza 1234 KLM");
        sign(a, R.id.signature_teacher_button);
        sign(a, R.id.signature_student_button);
    }

    private static String hhmm() {
        // Current wall-clock minute in the default locale; tests accept either this or a later
        // sample because the minute can change between reads.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    private static String startLabel(Activity a, String hhmm) {
        // The hour loses its leading zero, so 09:05 becomes the arguments "9" and "05".
        return a.getString(R.string.start_button_text, String.valueOf(Integer.parseInt(hhmm.substring(0, 2))), hhmm.substring(3));
    }

    /** Minutes from the start label to the end label. */
    private static long span(Activity a) {
        // Adding 1440 and taking the remainder keeps the result in 0..1439 across midnight: 23:30
        // to 00:15 gives -1395, plus 1440 is 45.
        return (Duration.between(LocalTime.parse(text(a, R.id.hours_start_time)), LocalTime.parse(text(a, R.id.hours_end_time))).toMinutes() + 1440) % 1440;
    }

    /** Permission granted and the position service ready to be bound, as the system does it. */
    private PositionService service() {
        // Location permission is granted first, or the screen could not start tracking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PositionService service = Robolectric.buildService(PositionService.class).create().get();
        // Registers the service's binder so that the activity's bindService call connects to this
        // instance instead of a new one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, PositionService.class), service.onBind(null));
        return service;
    }

    private void fix(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // Timestamped now so the fix is current when the service samples it.
        l.setTime(System.currentTimeMillis());
        // Idling delivers the simulated fix to listeners before the test continues.
        shadowOf(locationManager).simulateLocation(l);
        idle();
    }

    @Test
    public void newClassIsFilledSavedAndOpensAgain() {
        String horas = ana().horas;
        // Only create runs here, so the current class can be checked before the screen starts and
        // its values are changed.
        ActivityController<InsertHoursActivity> c = Robolectric.buildActivity(InsertHoursActivity.class, addIntent()).create();
        CtrlLClass current = MagicAppPreferenceManager.getCurrentClass(context);
        // Creating the screen has already stored a current class one hour long, ending within a
        // minute of now.
        assertEquals(3600000, current.endCalendarTime.getTimeInMillis() - current.startCalendarTime.getTimeInMillis());
        assertTrue(System.currentTimeMillis() - current.endCalendarTime.getTimeInMillis() < 60000);
        opened.add(c);
        // The rest of the lifecycle runs by hand because this controller was only created.
        InsertHoursActivity a = c.start().postCreate(null).resume().visible().get();
        picture(a, "insert_hours");
        // A new class starts on the exam type, which shows the examiner fields; choosing a
        // practice type hides them.
        assertEquals("Examen práctico", picked(a, R.id.class_spinner));
        assertEquals(View.VISIBLE, a.findViewById(R.id.examinator_layout).getVisibility());

        complete(a);
        assertEquals(45L, span(a));
        assertEquals(View.GONE, a.findViewById(R.id.examinator_layout).getVisibility());
        assertEquals(R.drawable.signature_button_background_ok, background(a, R.id.signature_teacher_button));
        assertEquals(R.drawable.signature_button_background_ok, background(a, R.id.signature_student_button));
        Calendar day = Calendar.getInstance();
        // The class date is set to yesterday so the saved and reopened date can be told apart from
        // today.
        day.add(Calendar.DAY_OF_MONTH, -1);
        click(a, R.id.hours_date_layout);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        time(a, R.id.start_time_layout, 9, 5);
        time(a, R.id.end_time_layout, 9, 50);
        String date = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(day.getTime());
        assertEquals(date + " 09:05 09:50", text(a, R.id.hours_date) + " " + text(a, R.id.hours_start_time) + " " + text(a, R.id.hours_end_time));
        ((EditText) a.findViewById(R.id.km_start_editText)).setText("500");
        ((EditText) a.findViewById(R.id.km_end_editText)).setText("530");
        answer(a, R.id.notes_layout, Activity.RESULT_OK, new Intent().putExtra("notes", "Buen control"));
        answer(a, R.id.ejercicio_layout, Activity.RESULT_OK, new Intent().putExtra("notes", "Rotondas"));
        assertEquals("Buen control", text(a, R.id.hours_notes_textView));
        assertEquals("Rotondas", text(a, R.id.ejercicio_textView));
        click(a, R.id.valoration_layout);
        ShadowActivity s = shadowOf(a);
        Intent valoration = s.getNextStartedActivityForResult().intent;
        CtrlLClass given = valoration.getParcelableExtra("ctrl_class");
        // Adds one rating to one question in group 1 and one in group 2 before handing the list
        // back, so the summary counts change from their empty state.
        given.valorationResult.get(1).getPreguntas().get(0).getValorations().add(new CtrlLPosition(40.1, -3.1, "1", "", null, false));
        given.valorationResult.get(2).getPreguntas().get(1).getValorations().add(new CtrlLPosition(40.1, -3.1, "3", "", null, false));
        s.receiveResult(valoration, 3, new Intent().putExtra("valorationResults", given.valorationResult));
        assertEquals("1    0    1    0", text(a, R.id.valoration_textView));
        ((View) a.findViewById(R.id.form).getParent()).scrollTo(0, 10000);
        picture(a, "insert_hours_filled");

        while (s.getNextStartedActivity() != null) ;
        click(a, R.id.save);
        AlertDialog saved = dialog();
        assertEquals(a.getString(R.string.class_saved_correctly), shadowOf(saved).getMessage());
        press(saved, DialogInterface.BUTTON_POSITIVE);
        // Confirming the saved class goes back to the main screen on the students tab and clears
        // the current class.
        Intent main = s.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(StudentsActivity.ORIGIN_TAB_STUDENTS_LIST, main.getIntExtra(StudentsActivity.EXTRA_ORIGIN, -1));
        assertNull(MagicAppPreferenceManager.getCurrentClass(context));
        // One class was added, so the student's hour count rises by one.
        assertEquals(Integer.parseInt(horas) + 1, Integer.parseInt(ana().horas));

        StudentDetailActivity d = detail();
        lastRow(d).performClick();
        // Tapping the newest row opens the saved class again, and every field must come back as it
        // was entered.
        InsertHoursActivity e = open(await(() -> shadowOf(d).getNextStartedActivity()));
        picture(e, "insert_hours_edit");
        assertEquals(date + " 09:05 09:50", text(e, R.id.hours_date) + " " + text(e, R.id.hours_start_time) + " " + text(e, R.id.hours_end_time));
        assertEquals("Práctica 45 min", picked(e, R.id.class_spinner));
        assertEquals("Seat Ibiza 1234 KLM", picked(e, R.id.vehicle_spinner));
        assertEquals("500 530", text(e, R.id.km_start_editText) + " " + text(e, R.id.km_end_editText));
        assertEquals("Buen control Rotondas", text(e, R.id.hours_notes_textView) + " " + text(e, R.id.ejercicio_textView));
        assertEquals("1    0    1    0", text(e, R.id.valoration_textView));
        assertEquals(R.drawable.signature_button_background_ok, background(e, R.id.signature_student_button));
    }

    @Test
    public void resumedClassShowsWhatTheAutosaveKept() throws Exception {
        ActivityController<InsertHoursActivity> c = Robolectric.buildActivity(InsertHoursActivity.class, addIntent());
        InsertHoursActivity a = open(c);
        pick(a, R.id.vehicle_spinner, "Seat Ibiza 1234 KLM");
        pick(a, R.id.examinator_id_spinner, "Carmen Vidal");
        String times = text(a, R.id.hours_start_time) + text(a, R.id.hours_end_time);
        // With the screen paused, the km typed next must not reach the stored current class.
        c.pause();
        ((EditText) a.findViewById(R.id.km_start_editText)).setText("700");
        // Gives any pending autosave time to run, so the empty km below shows that nothing is
        // saved while paused.
        Thread.sleep(200);
        assertEquals("", MagicAppPreferenceManager.getCurrentClass(context).start_km);
        c.resume();
        // Resuming starts saving again, and the stored km then becomes 700.
        await(() -> "700".equals(MagicAppPreferenceManager.getCurrentClass(context).start_km));

        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity forwards to StudentsActivity, which finds the unfinished class and asks
        // whether to go on with it.
        StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        AlertDialog unfinished = dialog();
        assertEquals(a.getString(R.string.dialog_currentclass_title), shadowOf(unfinished).getTitle());
        press(unfinished, DialogInterface.BUTTON_POSITIVE);
        // Confirming reopens the screen from the kept class, with its times, type, vehicle,
        // examiner and km.
        InsertHoursActivity r = open(shadowOf(students).getNextStartedActivity());
        assertEquals(times, text(r, R.id.hours_start_time) + text(r, R.id.hours_end_time));
        assertEquals("Examen práctico", picked(r, R.id.class_spinner));
        assertEquals("Seat Ibiza 1234 KLM", picked(r, R.id.vehicle_spinner));
        assertEquals(View.VISIBLE, r.findViewById(R.id.examinator_layout).getVisibility());
        assertEquals("Carmen Vidal", picked(r, R.id.examinator_id_spinner));
        assertEquals("700", text(r, R.id.km_start_editText));
    }

    @Test
    public void incompleteClassIsMarkedAndNothingIsSent() {
        String horas = ana().horas;
        InsertHoursActivity a = open(addIntent());
        // The placeholder entries count as no vehicle and no type.
        pick(a, R.id.vehicle_spinner, "Selecciona vehículo");
        pick(a, R.id.class_spinner, "Sin tipo de clase");
        // Saving with nothing chosen puts an error on each missing field and marks both signatures
        // as missing.
        click(a, R.id.save);
        assertNotNull(((TextView) a.findViewById(R.id.vehicle_textView)).getError());
        assertNotNull(((TextView) a.findViewById(R.id.class_textView)).getError());
        assertEquals(R.drawable.signature_button_background_nok, background(a, R.id.signature_teacher_button));
        assertEquals(R.drawable.signature_button_background_nok, background(a, R.id.signature_student_button));

        pick(a, R.id.vehicle_spinner, "Seat Ibiza 1234 KLM");
        pick(a, R.id.class_spinner, "Práctica 60 min");
        sign(a, R.id.signature_teacher_button);
        // The student signature is still missing, so this save must send nothing.
        click(a, R.id.save);
        assertNull(((TextView) a.findViewById(R.id.vehicle_textView)).getError());
        assertNull(((TextView) a.findViewById(R.id.class_textView)).getError());
        assertEquals(R.drawable.signature_button_background_ok, background(a, R.id.signature_teacher_button));
        assertEquals(R.drawable.signature_button_background_nok, background(a, R.id.signature_student_button));
        settle();
        // No result dialog appears, the hour count stays the same and the current class is kept,
        // all showing that nothing was sent.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(horas, ana().horas);
        assertNotNull(MagicAppPreferenceManager.getCurrentClass(context));
    }

    @Test
    public void timesFollowTheTypeAndTheTrack() {
        InsertHoursActivity a = open(addIntent());
        // Sampled before the change so the end can be matched against either side of a minute
        // change.
        String before = hhmm();
        pick(a, R.id.class_spinner, "Práctica 45 min");
        assertEquals(45L, span(a));
        String end = text(a, R.id.hours_end_time);
        // Without tracking the end stays at now and the type's duration moves the start back;
        // choosing no type falls back to 60 minutes.
        assertTrue(end.equals(before) || end.equals(hhmm()));
        pick(a, R.id.class_spinner, "Sin tipo de clase");
        assertEquals(60L, span(a));

        before = hhmm();
        // Turning tracking on pins the start to now, and later type changes move the end instead.
        click(a, R.id.trackEnabled);
        assertEquals(60L, span(a));
        String start = text(a, R.id.hours_start_time);
        assertTrue(start.equals(before) || start.equals(hhmm()));
        pick(a, R.id.class_spinner, "Práctica 45 min");
        assertEquals(45L, span(a));
        start = text(a, R.id.hours_start_time);
        assertTrue(start.equals(before) || start.equals(hhmm()));
    }

    @Test
    public void failedSaveQueuesTheClassAsPending() {
        InsertHoursActivity a = open(addIntent());
        complete(a);
        ((EditText) a.findViewById(R.id.km_start_editText)).setText("800");
        String start = text(a, R.id.hours_start_time);
        // Stopping the backend makes the save fail, so the class goes into the pending queue.
        backend.stop();
        click(a, R.id.save);
        AlertDialog error = dialog();
        assertEquals(a.getString(R.string.error_message), shadowOf(error).getMessage());
        ArrayList<CtrlLClass> pending = MagicAppPreferenceManager.getPendingClasses(context);
        assertEquals(1, pending.size());
        CtrlLClass queued = pending.get(0);
        // The queued class holds the student, vehicle, type, km and student signature as entered.
        assertEquals(Arrays.asList("1", "1", "1", "800", PNG), Arrays.asList(queued.alumno.idGrupo, queued.vehiculo, queued.clase, queued.start_km, queued.signatureStudentBase64));
        assertEquals(start, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(queued.startCalendarTime.getTime()));
        // The failed save moves the class to the pending queue and clears the current class, so it
        // is not offered again as unfinished.
        assertNull(MagicAppPreferenceManager.getCurrentClass(context));
        press(error, DialogInterface.BUTTON_POSITIVE);
        // Acknowledging the error closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void backAsksFirstAndLeavingDropsTheCurrentClass() {
        InsertHoursActivity a = open(addIntent());
        a.onBackPressed();
        AlertDialog ask = dialog();
        assertEquals(a.getString(R.string.dialog_exitclass_title), shadowOf(ask).getTitle());
        // Staying keeps the screen open and the current class stored; leaving finishes the screen
        // and drops the class.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        assertNotNull(MagicAppPreferenceManager.getCurrentClass(context));
        a.onBackPressed();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertNull(MagicAppPreferenceManager.getCurrentClass(context));
    }

    @Test
    public void gpsOffTurnsTheSwitchBackAndAnEmptyTrackShowsTheToast() {
        InsertHoursActivity a = open(addIntent());
        Switch track = a.findViewById(R.id.trackEnabled);
        // With GPS off, turning tracking on shows the location-disabled dialog, puts the switch
        // back off and keeps the track buttons hidden.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(a, R.id.trackEnabled);
        AlertDialog off = dialog();
        assertEquals(a.getString(R.string.location_disabled), shadowOf(off).getTitle());
        assertFalse(track.isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.track_buttons_container).getVisibility());
        off.dismiss();

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is bound before the second attempt, so tracking can start.
        service();
        click(a, R.id.trackEnabled);
        assertTrue(track.isChecked());
        click(a, R.id.start_track_button);
        // The track is started and ended at once with no fix, so it has no points.
        click(a, R.id.end_track_button);
        while (shadowOf(a).getNextStartedActivity() != null) ;
        click(a, R.id.view_track);
        Robolectric.buildActivity(TrackActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        idle();
        // The track screen, given an empty track, shows that no position is known yet.
        assertEquals(a.getString(R.string.unable_to_locate_user_yet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoValorationGroupsOrExaminersAClassIsTrackedAndSaved() {
        // The backend's stored data is changed through reflection before the screen opens, so it
        // loads with no rating groups and no examiners.
        JsonObject db = ReflectionHelpers.getField(backend, "db");
        db.add("grupos", new JsonArray());
        db.add("examinadores", new JsonObject());
        InsertHoursActivity a = open(addIntent());
        service();
        complete(a);
        click(a, R.id.trackEnabled);
        click(a, R.id.start_track_button);
        click(a, R.id.end_track_button);
        click(a, R.id.save);
        // Even with those lists empty, a tracked class is saved and the success message is shown.
        assertEquals(a.getString(R.string.class_saved_correctly), shadowOf(dialog()).getMessage());
    }

    @Test
    public void trackIsSampledDrawnAndSaved() throws Exception {
        InsertHoursActivity a = open(addIntent());
        PositionService service = service();
        pick(a, R.id.class_spinner, "Práctica 45 min");
        pick(a, R.id.vehicle_spinner, "Seat Ibiza 1234 KLM");
        click(a, R.id.trackEnabled);
        assertEquals(View.VISIBLE, a.findViewById(R.id.track_buttons_container).getVisibility());
        String before = hhmm();
        // The sleeps below are timed from this moment, when tracking starts.
        long t0 = System.currentTimeMillis();
        click(a, R.id.start_track_button);
        String label = text(a, R.id.start_track_button);
        // The start button's label shows the time tracking started, in the minute before or after
        // the tap.
        assertTrue(label, label.equals(startLabel(a, before)) || label.equals(startLabel(a, hhmm())));
        assertTrue(service.isTracking());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Starting a track also opens the rating screen for a result.
        assertEquals(ValorationActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Fixes in the middle of the 5 s sampling periods, so each is sampled once
        Thread.sleep(t0 + 2500 - System.currentTimeMillis());
        fix(40.1, -3.1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the first fix the service's notification shows the last position.
        assertTrue(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString().startsWith("Última ubicación"));
        Thread.sleep(t0 + 7500 - System.currentTimeMillis());
        fix(40.2, -3.3);
        Thread.sleep(t0 + 12500 - System.currentTimeMillis());
        click(a, R.id.save);
        // Saving while the track is still running is refused with a toast.
        assertEquals(a.getString(R.string.unable_to_exit_without_closing_track), ShadowToast.getTextOfLatestToast());
        click(a, R.id.end_track_button);
        assertTrue(text(a, R.id.end_track_button).startsWith("Fin: "));
        assertFalse(service.isTracking());
        // Ending the track labels the end button with its time and shows the button that views the
        // track.
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_track).getVisibility());

        while (shadowOf(a).getNextStartedActivity() != null) ;
        click(a, R.id.view_track);
        TrackActivity t = Robolectric.buildActivity(TrackActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) t.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        picture(t, "track");
        // The two sampled fixes form one line in recorded order.
        assertEquals(1, map[0].getPolylines().size());
        assertEquals(Arrays.asList(new LatLng(40.1, -3.1), new LatLng(40.2, -3.3)), map[0].getPolylines().get(0).getPoints());
        // The camera box spans both points: southwest takes the lower latitude 40.1 and the lower
        // longitude -3.3, and northeast takes 40.2 and -3.1.
        assertEquals(new LatLng(40.1, -3.3), map[0].getCameraBounds().southwest);
        assertEquals(new LatLng(40.2, -3.1), map[0].getCameraBounds().northeast);

        sign(a, R.id.signature_teacher_button);
        sign(a, R.id.signature_student_button);
        time(a, R.id.start_time_layout, 9, 0);
        time(a, R.id.end_time_layout, 9, 45);
        click(a, R.id.save);
        // Confirming the saved-class dialog goes back before the student detail is opened.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        StudentDetailActivity d = detail();
        View row = lastRow(d);
        // The saved class's row offers its track.
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_track).getVisibility());
        row.findViewById(R.id.row_track).performClick();
        // The row's URL extra points to a page that the test reads in full to find both points.
        String page = new String(new URL(shadowOf(d).getNextStartedActivity().getStringExtra("url")).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("[40.1,-3.1]") && page.contains("[40.2,-3.3]"));
    }
}

/*
 * Creates or edits one class record: its date and times, vehicle, class type, examiner,
 * kilometres, notes, exercise text, evaluation counts, two signatures and an optional GPS track.
 * Every handler reads and writes one shared CtrlLClass. onCreate fills it from a whole
 * "ctrl_class" extra or builds it from separate student, teacher, student-record and event extras,
 * and updateForm then renders it into the views. While the class is unsaved, a 30-second timer
 * stores it as the current class through MagicAppPreferenceManager, and while a track runs, a
 * 5-second timer appends the latest PositionService location. Child screens report back through
 * onActivityResult by request code, and save validates the form and sends it with
 * SaveDataAsyncCall.
 */
package eu.welvilio.ctrll.lib;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.base_activities.LocationActivity;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.LocationInfo;
import eu.welvilio.ctrll.lib.content.LocationInfoManager;
import eu.welvilio.ctrll.lib.content.LocationsList;
import eu.welvilio.ctrll.lib.content.PreguntaEvaluacion;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.service.PositionService;
import eu.welvilio.ctrll.lib.soap.FichaAlumnos;
import eu.welvilio.ctrll.lib.soap.SaveDataAsyncCall;
import eu.welvilio.ctrll.lib.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends LocationActivity. The startTracking, stopTracking, isTrackActive, initializeSwitch and
 * trackEnabled members used here are not declared in this class, and trackSwitchChanged,
 * permissionDenied and onTrackingStarted override hooks of that base class.
 */
public class InsertHoursActivity extends LocationActivity {

    /**
     * Read from the EXTRA_ORIGIN extra, defaulting to 0. It decides whether flipping the track
     * switch recomputes the times, and it is passed on to MainActivity after a successful save.
     */
    public int origin;
    /**
     * The single record that every handler edits. When editing, onCreate replaces it with the
     * parcelled "ctrl_class" extra, and forceSaveData and save read the view values back into it.
     */
    private CtrlLClass ctrlLClass;

    @BindView(R.id.form)
    LinearLayout form;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.save)
    View saveButton;
    @BindView(R.id.hours_notes_textView)
    TextView notesTextView;
    @BindView(R.id.ejercicio_textView)
    TextView ejercicioTextView;
    @BindView(R.id.vehicle_textView)
    TextView vehicle_textView;
    @BindView(R.id.class_textView)
    TextView class_textView;
    @BindView(R.id.hours_student_name)
    TextView student_name;
    @BindView(R.id.km_start_editText)
    EditText km_start;
    @BindView(R.id.km_end_editText)
    EditText km_end;
    @BindView(R.id.hours_start_time)
    TextView start_time;
    @BindView(R.id.hours_end_time)
    TextView end_time;
    @BindView(R.id.hours_date)
    TextView date;
    @BindView(R.id.vehicle_spinner)
    Spinner vehicle_spinner;
    @BindView(R.id.class_spinner)
    Spinner class_spinner;
    @BindView(R.id.class_imageView)
    ImageView class_imageView;
    @BindView(R.id.examinator_id_spinner)
    Spinner examinatorSpinner;
    @BindView(R.id.signature_teacher_button)
    LinearLayout signatureTeacherButton;
    @BindView(R.id.signature_teacher_image)
    ImageView signatureTeacherImage;
    @BindView(R.id.signature_student_button)
    LinearLayout signatureStudentButton;
    @BindView(R.id.signature_student_image)
    ImageView signatureStudentImage;
    @BindView(R.id.valoration_textView)
    TextView valoration_textView;
    @BindView(R.id.examinator_layout)
    RelativeLayout examinator_layout;
    @BindView(R.id.examinator_separator)
    View examinatorSeparator;
    @BindView(R.id.evolution_layout)
    LinearLayout evolutionLayout;
    @BindView(R.id.evolution_separator)
    View evolutionSeparatorView;
    @BindView(R.id.track_buttons_container)
    LinearLayout trackButtonsContainer;
    @BindView(R.id.track_buttons_separator_view)
    View trackButtonsSeparatorView;
    @BindView(R.id.start_track_button)
    Button startTrackButton;
    @BindView(R.id.end_track_button)
    Button endTrackButton;
    @BindView(R.id.view_track)
    Button viewTrack;
    @BindView(R.id.evolution_imageview)
    ImageView evolutionImageview;
    @BindView(R.id.evolution_textView)
    TextView evolutionTextview;
    @BindView(R.id.valoration_layout)
    RelativeLayout valoration_layout;
    @BindView(R.id.km_start_imageview)
    ImageView km_start_imageView;
    @BindView(R.id.km_end_imageview)
    ImageView km_end_imageView;
    @BindView(R.id.notes_imageview)
    ImageView notes_imageView;
    @BindView(R.id.ejercicio_imageview)
    ImageView ejercicio_imageView;
    @BindView(R.id.valoration_imageview)
    ImageView valoration_imageView;
    @BindView(R.id.examinator_imageview)
    ImageView examinator_imageView;


    /**
     * Alive only between onTrackingStarted (or a track resumed in updateForm) and endTrackClicked
     * or onDestroy.
     */
    Timer timerReadLocations;
    /**
     * A new Timer is built on each onResume while classSaved is false, and it is cancelled in
     * onPause and save. A cancelled java.util.Timer cannot be rescheduled, so startAutoSaveClass
     * always creates a fresh one.
     */
    Timer timerAutoSaveClass;

    /**
     * Request codes for startActivityForResult. The notes and exercise codes are declared further
     * down and take their values from NotesActivity.
     */
    static final int PICK_SIGNATURE_TEACHER = 1,
            PICK_SIGNATURE_STUDENT = 2,
            PICK_VALORATION_RESULTS = 3;

    /**
     * These patterns match the label text that the pickers write and openDatePicker parses back.
     * save sends the label text exactly as shown, so changing a pattern changes what the server
     * receives.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());


    /**
     * True from onTrackingStarted, or from a track resumed in updateForm, until endTrackClicked.
     * While it is true, validate refuses to save, and the exit dialog ends the track before
     * leaving.
     */
    boolean isTracking = false;
    /**
     * Set once save has passed validation, so that a later onResume does not restart autosave for
     * a class that is already sent.
     */
    boolean classSaved = false;

    /**
     * Only reachable when url_evaluacion is non-empty, because onCreate hides this layout
     * otherwise. The navigate_back_enabled extra is passed as false.
     */
    @OnClick(R.id.evolution_layout)
    public void onEvolutionLayoutClicked() {

        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("titulo", getString(R.string.evolution_introducir_title));
        intent.putExtra("url", ctrlLClass.fichaAlumnos.url_evaluacion);
        intent.putExtra("navigate_back_enabled", false);
        startActivity(intent);
    }

    /**
     * Passes the whole record to ValorationActivity. The edited list returns under
     * "valorationResults" with PICK_VALORATION_RESULTS. onTrackingStarted also calls this method,
     * with a null view.
     */
    @OnClick(R.id.valoration_layout)
    public void goToValoration(View v) {
        Intent intent = new Intent(this, ValorationActivity.class);
        intent.putExtra("ctrl_class", ctrlLClass);
        startActivityForResult(intent, PICK_VALORATION_RESULTS);
    }

    /**
     * Serves both as the textType extra and as the request code. This lets onActivityResult tell
     * the notes reply apart from the exercise reply, even though both return their text under
     * "notes".
     */
    int INTENT_REQUEST_CODE_NOTES = NotesActivity.TYPE_OBSERVACIONES;

    /**
     * Seeds the editor with the current notesResult. The returned "notes" extra replaces that
     * value in onActivityResult.
     */
    @OnClick(R.id.notes_layout)
    public void goToNotes(View v) {
        Intent intent = new Intent(this, NotesActivity.class);
        intent.putExtra("fichaAlumnos", ctrlLClass.fichaAlumnos);
        intent.putExtra("notes", ctrlLClass.notesResult);
        intent.putExtra("textType", INTENT_REQUEST_CODE_NOTES);
        startActivityForResult(intent, INTENT_REQUEST_CODE_NOTES);
    }

    /**
     * Follows the same pattern as the notes code, but carries ejercicioResult out and back in.
     */
    int INTENT_REQUEST_CODE_EJERCICIO = NotesActivity.TYPE_EJERCICIO;
    @OnClick(R.id.ejercicio_textView)
    public void goToEjercicio(View v) {
        Intent intent = new Intent(this, NotesActivity.class);
        intent.putExtra("fichaAlumnos", ctrlLClass.fichaAlumnos);
        intent.putExtra("notes", ctrlLClass.ejercicioResult);
        intent.putExtra("textType", INTENT_REQUEST_CODE_EJERCICIO);
        startActivityForResult(intent, INTENT_REQUEST_CODE_EJERCICIO);
    }

    /**
     * True when editing, so that the first updateTimes call does not overwrite the stored times.
     * That call is triggered by the class spinner's first selection callback. New classes start
     * with false, so their first selection applies the class type's duration.
     */
    boolean isFirstDurationSpinnerChange = true;


    // manages the date picker and its events
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        // Copies the picked day onto both the start and end calendars and leaves their hours and
        // minutes untouched, so start and end always share one date. The month arrives zero-based,
        // as Calendar expects. The label is formatted from the end calendar.
        public void onDateSet(DatePicker view, int year,
                              int month, int day) {
            ctrlLClass.startCalendarTime.set(Calendar.YEAR, year);
            ctrlLClass.startCalendarTime.set(Calendar.MONTH, month);
            ctrlLClass.startCalendarTime.set(Calendar.DAY_OF_MONTH, day);
            ctrlLClass.endCalendarTime.set(Calendar.YEAR, year);
            ctrlLClass.endCalendarTime.set(Calendar.MONTH, month);
            ctrlLClass.endCalendarTime.set(Calendar.DAY_OF_MONTH, day);
            date.setText(dateFormat.format(ctrlLClass.endCalendarTime.getTime()));
        }
    };

    // manages the start time picker and its events
    private TimePickerDialog.OnTimeSetListener myStartTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            // Only the start calendar's hour and minute change here; the end time is left as it
            // is.
            ctrlLClass.startCalendarTime.set(Calendar.HOUR_OF_DAY, hour);
            ctrlLClass.startCalendarTime.set(Calendar.MINUTE, minute);
            start_time.setText(timeFormat.format(ctrlLClass.startCalendarTime.getTime()));
        }
    };

    // manages the end time picker and its events
    private TimePickerDialog.OnTimeSetListener myEndTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            // Mirrors the start listener and changes only the end calendar's hour and minute.
            ctrlLClass.endCalendarTime.set(Calendar.HOUR_OF_DAY, hour);
            ctrlLClass.endCalendarTime.set(Calendar.MINUTE, minute);
            end_time.setText(timeFormat.format(ctrlLClass.endCalendarTime.getTime()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_hours);

        // Must run after setContentView so that the @BindView fields and @OnClick methods find
        // their views. updateForm, called just below, writes to those fields.
        ButterKnife.bind(this);

            // A fresh record for the new-class path. The edit path replaces it with the parcelled
            // one.
            ctrlLClass = new CtrlLClass();

        origin = getIntent().getIntExtra("EXTRA_ORIGIN", 0);

        // An existing class arrives whole as "ctrl_class". Otherwise the record is put together
        // from the "alumno", "profesor", "fichaAlumno" and "idEvento" extras.
        if (getIntent().hasExtra("ctrl_class")) {
            isFirstDurationSpinnerChange = true;
            ctrlLClass = getIntent().getParcelableExtra("ctrl_class");
            updateForm(ctrlLClass);
        }
        else {
            isFirstDurationSpinnerChange = false;
            ctrlLClass.alumno = getIntent().getParcelableExtra("alumno");
            ctrlLClass.profesor = getIntent().getParcelableExtra("profesor");

            ctrlLClass.fichaAlumnos = getIntent().getParcelableExtra("fichaAlumno");
            ctrlLClass.idEventoOrigin = getIntent().getStringExtra("idEvento");
            // A new class defaults to the hour ending now. For example, at 10:30 the start becomes
            // 09:30 (after the add below) and the end stays 10:30.
            ctrlLClass.startCalendarTime = Calendar.getInstance();

            ctrlLClass.endCalendarTime = Calendar.getInstance();

            // Gives the record an empty location list, which startLocatorTimer appends to and save
            // serialises.
            ctrlLClass.locations = new LocationsList();

            ctrlLClass.startCalendarTime.add(Calendar.HOUR_OF_DAY, -1);
            updateForm(ctrlLClass);
            // Stores the new class as the current class straight away, before the first autosave
            // tick.
            forceSaveData();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // check if it is a new class or a class edition

            if (getIntent().hasExtra("ctrl_class")) {
                getSupportActionBar().setTitle(getString(R.string.editar_clase));
            }
            else {
                getSupportActionBar().setTitle(getString(R.string.crear_clase));
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // With no evaluation URL, the evolution row and its separator are hidden. Otherwise the
        // row's icon is loaded with Picasso from img_evaluacion.
        if (TextUtils.isEmpty(ctrlLClass.fichaAlumnos.url_evaluacion)) {
            evolutionSeparatorView.setVisibility(View.GONE);
            evolutionLayout.setVisibility(View.GONE);
        }
        else {
            evolutionSeparatorView.setVisibility(View.VISIBLE);
            evolutionLayout.setVisibility(View.VISIBLE);
            Picasso.get().load(ctrlLClass.fichaAlumnos.img_evaluacion).into(evolutionImageview);
        }

        // A non-editable class also keeps its class type fixed. The date and time pickers return
        // early on the same flag.
        if (!ctrlLClass.editable) {

            class_spinner.setEnabled(false);
        }

        student_name.setText(ctrlLClass.alumno.nombre);

        // The labels are filled from the calendars after updateForm has run, so they show either
        // the defaults or the stored times. The date label uses the end calendar.
        end_time.setText(timeFormat.format(ctrlLClass.endCalendarTime.getTime()));

        date.setText(dateFormat.format(ctrlLClass.endCalendarTime.getTime()));

        start_time.setText(timeFormat.format(ctrlLClass.startCalendarTime.getTime()));

        // The examiner row is shown only for an exam class type, and the class spinner listener
        // repeats this check on every change. The spinner needs a selected item here, which
        // requires getClassTypeNames to have returned at least one entry.
        if (FichaAlumnos.isClassTypeExam(class_spinner.getSelectedItem().toString(), ctrlLClass.fichaAlumnos.tiposClases)) {

            examinator_layout.setVisibility(View.VISIBLE);
            examinatorSeparator.setVisibility(View.VISIBLE);
        } else {
            examinator_layout.setVisibility(View.GONE);
            examinatorSeparator.setVisibility(View.GONE);
        }

        // Keeps the soft keyboard closed when the screen opens, even though the kilometre fields
        // are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The watchers are attached after updateForm has filled the fields, so they react only to
        // later text changes.
        checkClassParams();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so it shows the same exit
        // confirmation as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void trackSwitchChanged(boolean enabled) {
        ctrlLClass.isTrackEnabled = enabled;
        // Coming from the agenda, the times are left as they are when the switch changes.
        if(origin != StudentsActivity.ORIGIN_TAB_AGENDA)
            updateTimes();

        // Turning the switch off during a running track ends the track first, which records its
        // end time and stops sampling, before the buttons are hidden.
        if (enabled) {
            trackButtonsContainer.setVisibility(View.VISIBLE);
            trackButtonsSeparatorView.setVisibility(View.VISIBLE);
        }
        else {
            if (isTracking) {
                endTrackClicked();
                super.stopTracking();
            }
            trackButtonsContainer.setVisibility(View.GONE);
            trackButtonsSeparatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the default start and end labels when the location permission is refused, clearing
     * any times they showed.
     */
    @Override
    public void permissionDenied() {
        // reset track buttons text
        startTrackButton.setText(getString(R.string.iniciar_track));
        endTrackButton.setText(getString(R.string.finalizar_track));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is handled, and every branch reads extras from
        // data. The codes are compared in order, so the first matching branch wins.
        if (resultCode != RESULT_CANCELED) {

            if (requestCode == PICK_SIGNATURE_TEACHER) {
                // retrieve signature
                ctrlLClass.signatureTeacherBase64 = data.getStringExtra("signatureBase64");

                // change button display
                signatureTeacherButton.setBackgroundResource(R.drawable.signature_button_background_ok);
                signatureTeacherImage.setBackgroundResource(R.drawable.ic_done);
            } else if (requestCode == PICK_SIGNATURE_STUDENT) {
                ctrlLClass.signatureStudentBase64 = data.getStringExtra("signatureBase64");
                signatureStudentButton.setBackgroundResource(R.drawable.signature_button_background_ok);
                signatureStudentImage.setBackgroundResource(R.drawable.ic_done);
            } else if (requestCode == PICK_VALORATION_RESULTS) {
                // Replaces the whole valoration list, then redraws the four counts from it.
                ctrlLClass.valorationResult = data.getParcelableArrayListExtra("valorationResults");
                drawEvaluationValues();
            } else if (requestCode == INTENT_REQUEST_CODE_NOTES) {
                ctrlLClass.notesResult = data.getStringExtra("notes");
                notesTextView.setText(ctrlLClass.notesResult);
            } else if (requestCode == INTENT_REQUEST_CODE_EJERCICIO) {
                ctrlLClass.ejercicioResult = data.getStringExtra("notes");
                ejercicioTextView.setText(ctrlLClass.ejercicioResult);
            }
        }
    }

    /**
     * Builds one bold line of four coloured counts (red, orange, green, comment) separated by four
     * spaces each, and colours each number by computing its character range.
     */
    private void drawEvaluationValues() {
        int size1 = 1, size2 = 1, size3 = 1, size0 = 1;

        // Each count comes from Utils.getNumberOfValorations. A count of 10 or more gives a span
        // width of 2; anything lower gives a width of 1.
        int valuationRed = Utils.getNumberOfValorations(PreguntaEvaluacion.RED_RESULT, ctrlLClass.valorationResult);
        if (valuationRed >= 10) {
            size1 = 2;
        }
        int valuationOrange = Utils.getNumberOfValorations(PreguntaEvaluacion.ORANGE_RESULT, ctrlLClass.valorationResult);
        if (valuationOrange >= 10) {
            size2 = 2;
        }
        int valuationGreen = Utils.getNumberOfValorations(PreguntaEvaluacion.GREEN_RESULT, ctrlLClass.valorationResult);
        if (valuationGreen >= 10) {
            size3 = 2;
        }
        int valuationPurple = Utils.getNumberOfValorations(PreguntaEvaluacion.COMMENT, ctrlLClass.valorationResult);
        if (valuationPurple >= 10) {
            size0 = 2;
        }

        String string1 = String.valueOf(valuationRed),
                string2 = String.valueOf(valuationOrange),
                string3 = String.valueOf(valuationGreen),
                string0 = String.valueOf(valuationPurple);

        String allStrings = string1 + "    " + string2 + "    " + string3 + "    " + string0;

        // Worked example: counts 3, 12, 0 and 5 give "3    12    0    5". The spans are then:
        // first at offset 0, length 1; second at 1+4=5, length 2; third at 5+2+4=11, length 1;
        // fourth at 11+1+4=16, length 1. These match the digits' positions in the string.
        int firstOffset = 0,
                firstLength = size1,
                secondOffset = firstLength + 4,
                secondLength = size2,
                thirdOffset = secondOffset + secondLength + 4,
                thirdLength = size3,
                fourthOffset = thirdOffset + thirdLength + 4,
                fourthLength = size0;
        Spannable spannable = new SpannableString(allStrings);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.valoration_red)), firstOffset, firstOffset + firstLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.valoration_orange)), secondOffset, secondOffset + secondLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.valoration_green)), thirdOffset, thirdOffset + thirdLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple)), fourthOffset, fourthOffset + fourthLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold style covers the whole string, spacing included, and uses 0 as its flags.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), 0);
        valoration_textView.setText(spannable);
    }

    /**
     * Runs every check instead of stopping at the first failure, so all failing fields are marked
     * at once. Returns true only if none of them failed. Signature failures are shown by changing
     * the button drawables rather than with setError.
     */
    private boolean validate() {

        boolean passed = true;
        // reset errors
        start_time.setError(null);
        end_time.setError(null);
        vehicle_textView.setError(null);
        class_textView.setError(null);
        // check times
        if (start_time.getText().toString().equals("")) {
            start_time.setError(getString(R.string.empty_error));
            passed = false;
        }
        if (end_time.getText().toString().equals("")) {
            end_time.setError(getString(R.string.empty_error));
            passed = false;
        }
        // check vehicle error
        String vehicleName = vehicle_spinner.getSelectedItem().toString();
        String vehicleKey = FichaAlumnos.getKeyForValue(ctrlLClass.fichaAlumnos.vehiculos, vehicleName);
        if (Integer.valueOf(vehicleKey) == 0) {
            vehicle_textView.setError(getString(R.string.spinner_error));
            passed = false;
        }
        // check class error
        String classTypeName = class_spinner.getSelectedItem().toString();
        String classTypeKey = FichaAlumnos.getClassTypeKeyForName(ctrlLClass.fichaAlumnos.tiposClases, classTypeName);
        if (Integer.valueOf(classTypeKey) == 0) {
            class_textView.setError(getString(R.string.spinner_error));
            passed = false;
        }
        // check signatures
        if (ctrlLClass.signatureTeacherBase64.equals("") && TextUtils.isEmpty(ctrlLClass.signatureTeacherUrl)) {
            // A signature counts as present when it was captured now as Base64 or is already
            // stored as a URL. The button turns to its failure look only when both are missing.
            signatureTeacherButton.setBackgroundResource(R.drawable.signature_button_background_nok);
            signatureTeacherImage.setBackgroundResource(R.drawable.ic_clear);
            passed = false;
        }
        if (ctrlLClass.signatureStudentBase64.equals("") && TextUtils.isEmpty(ctrlLClass.signatureStudentUrl)) {
            signatureStudentButton.setBackgroundResource(R.drawable.signature_button_background_nok);
            signatureStudentImage.setBackgroundResource(R.drawable.ic_clear);
            passed = false;
        }

        // A running track blocks saving, with a toast, until the user ends it, which also fixes
        // trackEndCalendarTime.
        if (isTracking) {
            passed = false;

            Toast.makeText(this, getString(R.string.unable_to_exit_without_closing_track), Toast.LENGTH_SHORT).show();
        }

        return passed;
    }

    /**
     * Shared by the three spinners. It keeps its own reference to the list it is given and serves
     * the count and items from that list.
     */
    class SpinnerAdapter extends ArrayAdapter<String> {
        ArrayList<String> target;

        public SpinnerAdapter(@NonNull Context context, int resource, @NonNull ArrayList<String> objects) {
            super(context, resource, objects);
            this.target = objects;
        }

        @Override
        public int getCount() {
            return target.size();
        }

        @Override
        public String getItem(int position) {
            return target.get(position);
        }

        @Override
        public int getPosition(@Nullable String item) {
            return super.getPosition(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The spinners use android.R.layout.simple_spinner_dropdown_item, whose root view is a
            // CheckedTextView; hence the cast before forcing black text.
            View view = super.getView(position, convertView, parent);
            ((CheckedTextView) view).setTextColor(ContextCompat.getColor(InsertHoursActivity.this, R.color.black));
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Does nothing when validate fails, which leaves the marked errors visible.
     */
    public void save(View view) {
        // validate fields
        if (validate()) {
            // stop timers and save class
            timerAutoSaveClass.cancel();
            stopAutoSaveClass();
            // From here on the class no longer counts as a draft: autosave stops and will not
            // restart, and the stored current class is removed before the network call. If the
            // send fails, the class is kept only through the pending queue in afterExecute.
            classSaved = true;

            MagicAppPreferenceManager.removeCurrentClass(this);

            // get the vehicle code to send it to the database
            String dateString = date.getText().toString(),
                    startTimeString = start_time.getText().toString(),
                    endTimeString = end_time.getText().toString();
            // Unlike forceSaveData, which stores display names, these fields now hold keys looked
            // up from the spinner names. The examiner is null when its spinner has nothing
            // selected.
            ctrlLClass.vehiculo = FichaAlumnos.getKeyForValue(ctrlLClass.fichaAlumnos.vehiculos, vehicle_spinner.getSelectedItem().toString());
            ctrlLClass.clase = FichaAlumnos.getClassTypeKeyForName(ctrlLClass.fichaAlumnos.tiposClases, class_spinner.getSelectedItem().toString());
            ctrlLClass.examinador = examinatorSpinner.getSelectedItem() != null ? FichaAlumnos.getKeyForValue(ctrlLClass.fichaAlumnos.examinadores, examinatorSpinner.getSelectedItem().toString()) : null;
            ctrlLClass.start_km = km_start.getText().toString();
            ctrlLClass.end_km = km_end.getText().toString();

            // The date and times are sent as the label text, in yyyy/MM/dd and HH:mm form, not
            // read from the calendars. The locations are sent as a single string built by
            // LocationInfoManager.getLocationsString.
            new SaveDataAsyncCall(this, ctrlLClass.profesor.dni, ctrlLClass.profesor.password,
                    ctrlLClass.alumno.idGrupo, ctrlLClass.id_clase, dateString, startTimeString, endTimeString, ctrlLClass.vehiculo, ctrlLClass.clase,
                    ctrlLClass.examinador, ctrlLClass.signatureStudentBase64, ctrlLClass.signatureTeacherBase64,
                    ctrlLClass.valorationResult, ctrlLClass.start_km, ctrlLClass.end_km, ctrlLClass.notesResult, ctrlLClass.ejercicioResult,
                    LocationInfoManager.getLocationsString(ctrlLClass.locations.locations), ctrlLClass.idEventoOrigin) {
                @Override
                protected void beforeExecute() {
                    // Hides the form and Save button while the call runs, so it cannot be
                    // submitted twice.
                    showProgress(true);
                }

                @Override
                protected void afterExecute(Map<String, Object> result) {
                    showProgress(false);
                    // check if request was succesful
                    // show alert and navigate back to main activity

                    if (result != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(InsertHoursActivity.this);
                        // Not cancelable, so OK is the only way out of the success dialog.
                        builder.setCancelable(false);

                        builder.setMessage(R.string.class_saved_correctly);

                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                goBackToStartScreen(result);
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                    else {
                        // save class to pending to send to server
                        MagicAppPreferenceManager.addClassToPendingClassesToSendToServer(InsertHoursActivity.this, ctrlLClass);
                        showErrorAlert();
                    }
                }
            }.execute();

        }
    }

    /**
     * The same SignatureActivity serves both signers; only the request code tells their replies
     * apart in onActivityResult.
     */
    @OnClick(R.id.signature_student_button)
    public void goToSignatureStudentScreen(View v) {
        Intent intent = new Intent(this, SignatureActivity.class);
        startActivityForResult(intent, PICK_SIGNATURE_STUDENT);
    }

    @OnClick(R.id.signature_teacher_button)
    public void goToSignatureTeacherScreen(View v) {
        Intent intent = new Intent(this, SignatureActivity.class);
        startActivityForResult(intent, PICK_SIGNATURE_TEACHER);
    }

    @OnClick(R.id.hours_date)
    public void openDatePicker(View v) {
        // Parses the current label back to seed the dialog. If the label is empty or cannot be
        // parsed, the end calendar's date is used instead.
        if (!ctrlLClass.editable) return;
        if (!TextUtils.isEmpty(date.getText().toString())) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            try {
                // open date picker dialog when a date has been previously set
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(date.getText().toString()));
                new DatePickerDialog(InsertHoursActivity.this, myDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            } catch (ParseException e) {
                // open date picker dialog with the class end date
                new DatePickerDialog(InsertHoursActivity.this, myDateListener, ctrlLClass.endCalendarTime.get(Calendar.YEAR), ctrlLClass.endCalendarTime.get(Calendar.MONTH), ctrlLClass.endCalendarTime.get(Calendar.DAY_OF_MONTH)).show();
            }
        } else {
            // open date picker dialog with the class end date
            new DatePickerDialog(InsertHoursActivity.this, myDateListener, ctrlLClass.endCalendarTime.get(Calendar.YEAR), ctrlLClass.endCalendarTime.get(Calendar.MONTH), ctrlLClass.endCalendarTime.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    @OnClick(R.id.hours_start_time)
    public void openStartTimePicker(View v) {
        if (!ctrlLClass.editable) return;
        // Seeded with the start calendar's hour and minute, in 24-hour mode.
        new TimePickerDialog(InsertHoursActivity.this, myStartTimeListener, ctrlLClass.startCalendarTime.get(Calendar.HOUR_OF_DAY), ctrlLClass.startCalendarTime.get(Calendar.MINUTE), true).show();
    }

    @OnClick(R.id.hours_end_time)
    public void openEndTimePicker(View v) {
        if (!ctrlLClass.editable) return;
        // Seeded from the end calendar, in 24-hour mode; non-editable classes return before the
        // dialog opens.
        new TimePickerDialog(InsertHoursActivity.this, myEndTimeListener, ctrlLClass.endCalendarTime.get(Calendar.HOUR_OF_DAY), ctrlLClass.endCalendarTime.get(Calendar.MINUTE), true).show();
    }

    @OnClick(R.id.view_track)
    public void viewTrackClicked() {
        // Passes the collected LocationsList to TrackActivity. The button is visible only after a
        // track has ended.
        Intent intent = new Intent(this, TrackActivity.class);
        intent.putExtra("locations", ctrlLClass.locations);
        startActivity(intent);
    }

    @OnClick(R.id.start_track_button)
    public void startTrackClicked() {
        // Only asks the base class to start tracking, with true. The flag and timers change in
        // onTrackingStarted, the base-class hook.
        if (!isTracking) {
            super.startTracking(true);
        }
        else {
            Toast.makeText(InsertHoursActivity.this, getString(R.string.track_mode_is_active), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTrackingStarted() {
        // Also guarded by isTracking, so a second start only shows a toast. When the first
        // valoration group has num_grupo 0, its name becomes the geopositioned comment label;
        // endTrackClicked switches it back to the non-geopositioned label.
        if (!isTracking) {
            isTracking = true;

            // starting recording
            if(ctrlLClass.valorationResult != null && !ctrlLClass.valorationResult.isEmpty() && ctrlLClass.valorationResult.get(0).getNum_grupo() == 0) {
                ctrlLClass.valorationResult.get(0).setNombre_grupo(getString(R.string.valoration_comentario_geoposicionado));
            }

            Calendar now = Calendar.getInstance();

            // Minutes are padded by keeping the tail of "00" plus the number. For example, 7 gives
            // "007".substring(1) = "07" and 42 gives "0042".substring(2) = "42". Hours are not
            // padded.
            startTrackButton.setText(getString(R.string.start_button_text, String.valueOf(now.get(Calendar.HOUR_OF_DAY)), ("00" + now.get(Calendar.MINUTE)).substring(String.valueOf(now.get(Calendar.MINUTE)).length())));
            endTrackButton.setText(getString(R.string.finalizar_track));

            ctrlLClass.trackStartCalendarTime = now;
            Calendar endTime = Calendar.getInstance();
            // An end time of epoch 0 marks a track that has started but not ended. updateForm
            // relies on this to resume tracking after the class is restored.
            endTime.setTimeInMillis(0);
            ctrlLClass.trackEndCalendarTime = endTime;

            startLocatorTimer();
            viewTrack.setVisibility(View.GONE);

            // Opens the evaluation screen as soon as the track starts.
            goToValoration(null);
        }
        else {
            Toast.makeText(InsertHoursActivity.this, getString(R.string.track_mode_is_active), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.end_track_button)
    public void endTrackClicked() {
        if (isTracking) {
            super.stopTracking();
            isTracking = false;

            // stop recording
            if(ctrlLClass.valorationResult != null && !ctrlLClass.valorationResult.isEmpty() && ctrlLClass.valorationResult.get(0).getNum_grupo() == 0) {
                ctrlLClass.valorationResult.get(0).setNombre_grupo(getString(R.string.valoration_comentario_no_geoposicionado));
            }

            Calendar now = Calendar.getInstance();
            endTrackButton.setText(getString(R.string.end_button_text, String.valueOf(now.get(Calendar.HOUR_OF_DAY)), ("00" + now.get(Calendar.MINUTE)).substring(String.valueOf(now.get(Calendar.MINUTE)).length())));
            ctrlLClass.trackEndCalendarTime = now;

            // Stops sampling and reveals the button that shows the recorded path.
            stopLocatorTimer();
            viewTrack.setVisibility(View.VISIBLE);
        }
        else {
            Toast.makeText(InsertHoursActivity.this, getString(R.string.track_mode_is_inactive), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autosave runs only while the screen is in the foreground, and it takes a snapshot
        // immediately on each resume.
        startAutoSaveClass();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoSaveClass();
    }

    @Override
    public void onDestroy() {
        // Stops base-class tracking and the location sampling so a track cannot outlive this
        // screen.
        super.stopTracking();
        stopLocatorTimer();
        super.onDestroy();

    }

    private void startAutoSaveClass() {
        // Skipped once the class has been sent. forceSaveData runs on the Timer's own thread, not
        // the main thread, every 30000 ms at a fixed rate.
        if (!classSaved) {
            timerAutoSaveClass = new Timer();
            long delay = 0; // start immediately
            long period = 30000; // repeat every 30 sec.

            timerAutoSaveClass.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    forceSaveData();
                }
            }, delay, period);
        }
    }

    /**
     * Copies the kilometre text and the three spinner display names into the record (null when
     * nothing is selected), then stores the whole record as the current class. Because names are
     * stored here, updateForm's restore loops accept names as well as keys.
     */
    private void forceSaveData() {
        // update control class values
        ctrlLClass.start_km = km_start.getText().toString();
        ctrlLClass.end_km = km_end.getText().toString();
        ctrlLClass.clase = (class_spinner.getSelectedItem() != null) ? class_spinner.getSelectedItem().toString() : null;
        ctrlLClass.vehiculo = (vehicle_spinner.getSelectedItem() != null) ? vehicle_spinner.getSelectedItem().toString() : null;
        ctrlLClass.examinador = (examinatorSpinner.getSelectedItem() != null) ? examinatorSpinner.getSelectedItem().toString() : null;

        // save class data
        MagicAppPreferenceManager.setCurrentClass(this, ctrlLClass);
    }

    private void startLocatorTimer() {
        // Uses schedule, not scheduleAtFixedRate, so each tick comes 5000 ms after the previous
        // one ran. Each tick appends the coordinates of PositionService.lastLocation when it is
        // non-null, even if they have not changed.
        timerReadLocations = new Timer();
        long delay = 0; // start immediately
        long period = 5000; // repeat every 5 sec.

        timerReadLocations.schedule(new TimerTask() {
            public void run() {
                if (PositionService.lastLocation != null) {
                    ctrlLClass.locations.locations.add(new LocationInfo(PositionService.lastLocation.latitude, PositionService.lastLocation.longitude));
                }
            }
        }, delay, period);
    }

    private void stopAutoSaveClass() {
        // The timer is still null before the first onResume. Cancelling a Timer that is already
        // cancelled has no further effect.
        if (timerAutoSaveClass != null) {
            timerAutoSaveClass.cancel();
        }
    }

    private void stopLocatorTimer() {
        if (timerReadLocations != null) {
            timerReadLocations.cancel();
        }
    }

    /**
     * Renders the record into every view and wires up the class spinner listener. onCreate always
     * passes the field itself, so the parameter and this.ctrlLClass are the same object on both
     * paths.
     */
    private void updateForm(CtrlLClass ctrlLClass) {
        // Vehicles are reordered by value before being turned into the spinner list.
        ctrlLClass.fichaAlumnos.vehiculos = ctrlLClass.fichaAlumnos.orderAlphabeticallyByValue(ctrlLClass.fichaAlumnos.vehiculos);
        this.ctrlLClass.fichaAlumnos = ctrlLClass.fichaAlumnos;
        // A record with no evaluation answers starts from the template list in
        // fichaAlumnos.valoracion.
        if (this.ctrlLClass.valorationResult == null || this.ctrlLClass.valorationResult.isEmpty()) {
            this.ctrlLClass.valorationResult = ctrlLClass.fichaAlumnos.valoracion;
        }
        drawEvaluationValues();
        student_name.setText(ctrlLClass.alumno.nombre);
        class_spinner.setAdapter(
                new SpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, ctrlLClass.fichaAlumnos.getClassTypeNames()));
        // Selects the class name that matches ctrlLClass.clase, ignoring case. With no match, or a
        // null clase, position 0 is selected.
        class_spinner.setSelection(getStringPosition(ctrlLClass.fichaAlumnos.getClassTypeNames(), ctrlLClass.clase));

        vehicle_spinner.setAdapter(
                new SpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, createArrayListFromHashMap(ctrlLClass.fichaAlumnos.vehiculos)));

        examinatorSpinner.setAdapter(new SpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item, createArrayListFromHashMap(ctrlLClass.fichaAlumnos.examinadores)));

        ejercicioTextView.setText((ctrlLClass.ejercicioResult == null) ? "" : ctrlLClass.ejercicioResult);

        km_start.setText((ctrlLClass.start_km == null) ? "" : ctrlLClass.start_km);
        km_end.setText((ctrlLClass.end_km == null) ? "" : ctrlLClass.end_km);
        notesTextView.setText((ctrlLClass.notesResult != null) ? ctrlLClass.notesResult : "");

        if (!TextUtils.isEmpty(this.ctrlLClass.signatureTeacherBase64) || !TextUtils.isEmpty(this.ctrlLClass.signatureTeacherUrl)) {
            signatureTeacherButton.setBackgroundResource(R.drawable.signature_button_background_ok);
            signatureTeacherImage.setBackgroundResource(R.drawable.ic_done);
        }
        if (!TextUtils.isEmpty(this.ctrlLClass.signatureStudentBase64) || !TextUtils.isEmpty(this.ctrlLClass.signatureStudentUrl)) {
            signatureStudentButton.setBackgroundResource(R.drawable.signature_button_background_ok);
            signatureStudentImage.setBackgroundResource(R.drawable.ic_done);
        }


        initializeSwitch();
        // initializeSwitch belongs to the base class and is called before the stored switch state
        // is applied.
        trackEnabled.setChecked(ctrlLClass.isTrackEnabled);

        // if there is a track in this class change button text to stored values
        if(ctrlLClass.isEditionMode()) {
            findViewById(R.id.modo_track_container).setVisibility(View.GONE);
        }
        else {
            // A stored start time other than epoch 0 is shown on the start button. An end time
            // that is null or 0 means the track was still running when the record was stored, so
            // tracking is resumed.
            if (ctrlLClass.isTrackEnabled && ctrlLClass.trackStartCalendarTime != null && ctrlLClass.trackStartCalendarTime.getTimeInMillis() != 0) {
                startTrackButton.setText(getString(R.string.start_button_text, String.valueOf(ctrlLClass.trackStartCalendarTime.get(Calendar.HOUR_OF_DAY)), ("00" + ctrlLClass.trackStartCalendarTime.get(Calendar.MINUTE)).substring(String.valueOf(ctrlLClass.trackStartCalendarTime.get(Calendar.MINUTE)).length())));

                if (ctrlLClass.trackEndCalendarTime != null && ctrlLClass.trackEndCalendarTime.getTimeInMillis() != 0) {
                    endTrackButton.setText(getString(R.string.end_button_text, String.valueOf(ctrlLClass.trackEndCalendarTime.get(Calendar.HOUR_OF_DAY)), ("00" + ctrlLClass.trackEndCalendarTime.get(Calendar.MINUTE)).substring(String.valueOf(ctrlLClass.trackEndCalendarTime.get(Calendar.MINUTE)).length())));
                } else {
                    // reactivate track
                    isTracking = true;
                    // Resumes 2000 ms later on this thread's looper, calling startTracking(false)
                    // where startTrackClicked passes true. isTracking is already true, so validate
                    // blocks saving in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InsertHoursActivity.super.startTracking(false);
                            startLocatorTimer();
                        }
                    }, 2000);
                }
            }
        }


        // Every selection, including the spinner's initial one, recomputes the times through
        // updateTimes. It also toggles the examiner row for exam types and greys the class icon
        // when the type's key is "0".
        class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateTimes();

                if (FichaAlumnos.isClassTypeExam(class_spinner.getSelectedItem().toString(), ctrlLClass.fichaAlumnos.tiposClases)) {

                    examinator_layout.setVisibility(View.VISIBLE);
                    examinatorSeparator.setVisibility(View.VISIBLE);
                } else {
                    examinator_layout.setVisibility(View.GONE);
                    examinatorSeparator.setVisibility(View.GONE);
                }

                if (FichaAlumnos.getClassTypeKeyForName(ctrlLClass.fichaAlumnos.tiposClases, class_spinner.getSelectedItem().toString()).equals("0")) {
                    class_imageView.setImageResource(R.drawable.ic_clase_disabled);
                } else {
                    class_imageView.setImageResource(R.drawable.ic_clase);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // if this is an edition get back selected values for the spinners

        if(ctrlLClass.isEditionMode() || ctrlLClass.idEventoOrigin != null) {
            for (int i = 0; i < class_spinner.getAdapter().getCount(); i++) {
                // The class type is matched by its key in id_tipo_clase. This overrides the
                // name-based selection made above.
                if (ctrlLClass.id_tipo_clase != null && ctrlLClass.id_tipo_clase.equalsIgnoreCase(FichaAlumnos.getClassTypeKeyForName(ctrlLClass.fichaAlumnos.tiposClases, (String) class_spinner.getAdapter().getItem(i)))) {
                    class_spinner.setSelection(i);
                }
            }
            for (int i = 0; i < vehicle_spinner.getAdapter().getCount(); i++) {
                // A resumed current class holds the name (see forceSaveData), a class from the server the key.
                if (ctrlLClass.vehiculo != null && (ctrlLClass.vehiculo.equalsIgnoreCase(FichaAlumnos.getKeyForValue(ctrlLClass.fichaAlumnos.vehiculos, (String) vehicle_spinner.getAdapter().getItem(i))) || ctrlLClass.vehiculo.equals(vehicle_spinner.getAdapter().getItem(i)))) {
                    vehicle_spinner.setSelection(i);
                }
            }
            // Repeats the exam check after the restore loops, so the examiner row reflects the
            // restored class type before the examiner is looked up.
            if (FichaAlumnos.isClassTypeExam(class_spinner.getSelectedItem().toString(), ctrlLClass.fichaAlumnos.tiposClases)) {

                examinator_layout.setVisibility(View.VISIBLE);
                examinatorSeparator.setVisibility(View.VISIBLE);
                for (int i = 0; i < examinatorSpinner.getAdapter().getCount(); i++) {
                    if (ctrlLClass.examinador != null && (ctrlLClass.examinador.equalsIgnoreCase(FichaAlumnos.getKeyForValue(ctrlLClass.fichaAlumnos.examinadores, (String) examinatorSpinner.getAdapter().getItem(i))) || ctrlLClass.examinador.equals(examinatorSpinner.getAdapter().getItem(i)))) {
                        examinatorSpinner.setSelection(i);
                    }
                }
            } else {
                examinator_layout.setVisibility(View.GONE);
                examinatorSeparator.setVisibility(View.GONE);
            }

        }



        // Without a valoracion template, the evaluation row is hidden.
        if (ctrlLClass.fichaAlumnos.valoracion == null) {
            valoration_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the first match ignoring case; for example, "b" in [A, B] gives 1. No
     * match gives 0, the first item.
     */
    private int getStringPosition(ArrayList<String> items, String item) {
        int i = 0;
        for (String string : items) {
            if (string.equalsIgnoreCase(item)) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Returns the values in the map's own iteration order. A null map falls into the catch and
     * yields an empty list.
     */
    private ArrayList<String> createArrayListFromHashMap(HashMap<String, String> hashMap) {
        try {
            return new ArrayList<>(hashMap.values());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * OK finishes the screen. When this dialog comes from save, the class is already in the
     * pending queue.
     */
    private void showErrorAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        builder.setMessage(R.string.error_message);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                InsertHoursActivity.this.finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Navigates only when "error" is "0": MainActivity is started with the task cleared and the
     * origin passed on. For any other value, this screen stays open with the form restored by
     * showProgress(false).
     */
    private void goBackToStartScreen(Map<String, Object> result) {
        showProgress(false);
        Intent intent;
        switch (result.get("error").toString()) {
            case "0":
                intent = new Intent(InsertHoursActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("EXTRA_ORIGIN", origin);
                startActivity(intent);
                break;
        }
    }

    /**
     * Pads one-digit numbers with a zero: 5 gives "05", while 12 stays "12".
     */
    private String formatDateOrHour(int number) {
        if (number < 10) {
            return "0" + String.valueOf(number);
        }
        return String.valueOf(number);
    }

    /**
     * INVISIBLE keeps the form's layout space while the progress bar is shown; the Save button is
     * removed entirely.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            form.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            form.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each watcher swaps a row's icon between its normal and disabled drawable, depending on
     * whether the field is empty.
     */
    private void checkClassParams(){

        km_start.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() != 0){
                    km_start_imageView.setImageResource(R.drawable.ic_km_inicio);
                }
                else{
                    km_start_imageView.setImageResource(R.drawable.ic_km_inicio_disabled);
                }
            }
        });

        km_end.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() != 0){
                    km_end_imageView.setImageResource(R.drawable.ic_km_fin);
                }
                else{
                    km_end_imageView.setImageResource(R.drawable.ic_km_fin_disabled);
                }
            }
        });

        // The notes and exercise views change through setText in onActivityResult, which also
        // fires these watchers.
        notesTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() != 0){
                    notes_imageView.setImageResource(R.drawable.ic_observaciones);
                }
                else{
                    notes_imageView.setImageResource(R.drawable.ic_observaciones_disabled);
                }
            }
        });

        ejercicioTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() != 0){
                    ejercicio_imageView.setImageResource(R.drawable.ic_observaciones);
                }
                else{
                    ejercicio_imageView.setImageResource(R.drawable.ic_observaciones_disabled);
                }
            }
        });

        // Fires when drawEvaluationValues sets the spannable. That text is never empty because it
        // always holds four numbers and their spacing.
        valoration_textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() != 0){
                    valoration_imageView.setImageResource(R.drawable.ic_evaluacion);
                }
                else{
                    valoration_imageView.setImageResource(R.drawable.ic_evaluacion_disabled);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The dialog is cancelable, so tapping outside it or the remain button keeps the user on
        // the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.dialog_exitclass_title);
        builder.setMessage(R.string.dialog_exitclass_message);
        builder.setPositiveButton(R.string.dialog_exitclass_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Ending a running track first stops sampling and records the track's end time.
                if(isTracking){
                    endTrackClicked();
                }
                InsertHoursActivity.super.onBackPressed();
                // Removes the stored current class, so the draft is not kept after leaving.
                MagicAppPreferenceManager.removeCurrentClass(InsertHoursActivity.this);
            }
        });
        builder.setNegativeButton(R.string.dialog_exitclass_remain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Resets both calendars to now, dropping any picked date or times. Unless this is the skipped
     * first call, it then either anchors the start at now and adds the duration (when
     * isTrackActive() is true) or anchors the end at now and subtracts it.
     */
    private void updateTimes() {
        ctrlLClass.startCalendarTime = Calendar.getInstance();
        ctrlLClass.endCalendarTime = Calendar.getInstance();

        // On the skipped first call, the calendars have already been reset to now, but the labels
        // are not refreshed.
        if (isFirstDurationSpinnerChange) {
            isFirstDurationSpinnerChange = false;
            return;
        }

        if (isTrackActive()) {
            ctrlLClass.endCalendarTime.setTime(ctrlLClass.startCalendarTime.getTime());

            // A type whose key is "0" gets a fixed hour. Otherwise the type's duration in minutes
            // is used; for example, 45 at 10:00 gives 10:00 to 10:45 here.
            if(FichaAlumnos.getClassTypeKeyForName(ctrlLClass.fichaAlumnos.tiposClases, class_spinner.getSelectedItem().toString()).equals("0")) {
                ctrlLClass.endCalendarTime.add(Calendar.HOUR_OF_DAY, 1);
            }
            else {
                int duration = FichaAlumnos.getClassTypeDuration(class_spinner.getSelectedItem().toString(), ctrlLClass.fichaAlumnos.tiposClases);
                ctrlLClass.endCalendarTime.add(Calendar.MINUTE, duration);
            }
        }
        else {
            // In the branch below, the end stays at now and the start goes back. For example, a
            // 45-minute type at 10:00 gives 09:15 to 10:00, and key "0" gives 09:00 to 10:00.
            ctrlLClass.startCalendarTime.setTime(ctrlLClass.endCalendarTime.getTime());
            if(FichaAlumnos.getClassTypeKeyForName(ctrlLClass.fichaAlumnos.tiposClases, class_spinner.getSelectedItem().toString()).equals("0")) {
                ctrlLClass.startCalendarTime.add(Calendar.HOUR_OF_DAY, -1);
            }
            else {
                int duration = FichaAlumnos.getClassTypeDuration(class_spinner.getSelectedItem().toString(), ctrlLClass.fichaAlumnos.tiposClases);
                ctrlLClass.startCalendarTime.add(Calendar.MINUTE, -duration);
            }
        }

        start_time.setText(timeFormat.format(ctrlLClass.startCalendarTime.getTime()));
        end_time.setText(timeFormat.format(ctrlLClass.endCalendarTime.getTime()));
    }
}

/*
 * Shows one agenda event, given as a Parcelable with the teacher whose credentials go with every
 * service call, and lets the user edit, save, delete or register it as a class. onCreate fills the
 * spinners, date, times and observation fields from the event. A student selection writes into the
 * event's student and reloads the class types, and the class type selection can recompute the end
 * time from the type's duration in minutes. Save and register both format the form through
 * AsyncCallSaveEvent. Register then picks a new or existing class and opens InsertHoursActivity.
 * Each network call runs in an AsyncTask behind a progress dialog, and its result is handled back
 * on the main thread.
 */
package eu.welvilio.ctrll.lib;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.LocationsList;
import eu.welvilio.ctrll.lib.dialogs.DialogStudentInfo;
import eu.welvilio.ctrll.lib.soap.FichaAlumnos;
import eu.welvilio.ctrll.lib.soap.InfoAgenda;
import eu.welvilio.ctrll.lib.soap.InfoAgendaAlumno;
import eu.welvilio.ctrll.lib.soap.InfoAgendaEstado;
import eu.welvilio.ctrll.lib.soap.InfoAgendaTiposClasesResponse;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The caller supplies the event and teacher as extras. A successful save or delete calls
 * setResult(RESULT_OK) and finish(), while registering a class starts another activity and leaves
 * this one open.
 */
public class EventoAgendaActivity extends AppCompatActivity {
    /**
     * Extra key for the InfoAgenda Parcelable that onCreate reads into evento.
     */
    public static final String EXTRA_EVENTO = "EXTRA_EVENTO";
    /**
     * Extra key for the Teacher Parcelable. Its dni and password are passed to every
     * VelocimetroService call below.
     */
    public static final String EXTRA_PROFESOR = "EXTRA_PROFESOR";
    @BindView(R.id.evento_agenda_alumno_spinner)
    Spinner alumnoSpinner;
    @BindView(R.id.evento_agenda_estado_spinner)
    Spinner estadoSpinner;
    @BindView(R.id.evento_agenda_date)
    TextView dateTextview;
    @BindView(R.id.evento_agenda_start_time)
    TextView startTimeTextview;
    @BindView(R.id.evento_agenda_end_time)
    TextView endTimeTextview;
    @BindView(R.id.evento_agenda_observacion_alumno)
    TextView observacionAlumno;
    @BindView(R.id.evento_agenda_observacion_administracion)
    TextView observacionAdministracion;
    @BindView(R.id.evento_agenda_observacion_teacher)
    EditText observacionTeacher;
    @BindView(R.id.evento_agenda_registrar_button)
    Button registrarButton;
    @BindView(R.id.more_info_button)
    Button moreInfoButton;
    @BindView(R.id.evento_agenda_guardar_button)
    Button guardarButton;
    @BindView(R.id.evento_agenda_observacion_alumno_title)
    TextView observacionAlumnoTitle;
    @BindView(R.id.evento_agenda_observacion_teacher_title)
    TextView observacionTeacherTitle;
    @BindView(R.id.evento_agenda_observacion_administracion_title)
    TextView observacionAdministracionTitle;
    @BindView(R.id.evento_agenda_class_spinner)
    Spinner tipoClaseSpinner;
    /**
     * Read once in onCreate and then used by every background task for the service credentials.
     */
    Teacher profesor;
    /**
     * Shared by all handlers. onAlumnoChanged writes the chosen student's id and name into its
     * student object, and registerClass and onStudentNameClicked read them back.
     */
    InfoAgenda evento;

    /**
     * onClassChanged sets this to true on the first call that does not recompute, so the first
     * class type selection keeps the server's end time. For example, a first selection with
     * duration 60 only sets the flag. A later selection with duration 60 sets the end time to the
     * start time plus 60 minutes.
     */
    boolean shouldUpdateEndTime = false;
    /**
     * Receives the chosen year, month and day. The picker's month is zero-based like
     * Calendar.MONTH, so it is passed through unchanged.
     */
    private DatePickerDialog.OnDateSetListener myDateListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker,
                              int year, int month, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // dd/MM/yyyy is the same pattern that openDatePicker and the save methods parse back,
            // so the text stays round-trippable.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            dateTextview.setText(format.format(c.getTime()));
        }
    };
    /**
     * Writes the picked start time with the seconds set to zero, then may move the end time to
     * match the class type's duration.
     */
    private TimePickerDialog.OnTimeSetListener myStartTimeListener
            = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            startTimeTextview.setText(format.format(c.getTime()));

            // Unlike onClassChanged, this recomputes the end time every time a start time is
            // picked with a positive durTarifa. There is no first-call skip here. With no class
            // type selected the end time is left as it is.
            float durTarifa = tipoClaseSpinner.getSelectedItem() == null ? 0 : ((InfoAgendaTiposClasesResponse.InfoAgendaTipoClase) tipoClaseSpinner.getSelectedItem()).getDurTarifa();
            if (durTarifa > 0) {
                try {
                    // The parsed time sits on the epoch day, so adding minutes wraps past
                    // midnight: start 23:30:00 with duration 60 gives 00:30:00. The cast to int
                    // drops any fraction, so 45.9 minutes adds 45. For example, start 10:15:00
                    // with duration 45 gives end 11:00:00.
                    format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    c = Calendar.getInstance();
                    c.setTime(format.parse(startTimeTextview.getText().toString()));
                    c.add(Calendar.MINUTE, (int) durTarifa);
                    endTimeTextview.setText(format.format(c.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Only the end time text changes. The start time and the class type are not touched.
     */
    private TimePickerDialog.OnTimeSetListener myEndTimeListener
            = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            endTimeTextview.setText(format.format(c.getTime()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento_agenda);
        ButterKnife.bind(this);

        // The event and teacher are only read when extras exist. The code below uses evento
        // directly.
        if (getIntent().getExtras() != null) {
            evento = getIntent().getExtras().getParcelable(EXTRA_EVENTO);
            profesor = getIntent().getExtras().getParcelable(EXTRA_PROFESOR);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            // An empty event id, or the id "0", marks a new event, which gets the create title.
            // Any other id gets the edit title.
            if (TextUtils.isEmpty(evento.getIdAgendaHorario()) || evento.getIdAgendaHorario().equals("0"))
                getSupportActionBar().setTitle(getString(R.string.evento_agenda_title_crear));
            else
                getSupportActionBar().setTitle(getString(R.string.evento_agenda_title_editar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Setting the adapter makes the spinner report a selection, which runs onAlumnoChanged and
        // so loads the class types as the screen opens.
        alumnoSpinner.setAdapter(new SpinnerAdapterAlumno(this,
                android.R.layout.simple_spinner_dropdown_item,
                evento.getAlumnos()));

        // Each student flagged selGrupo moves the selection, so the last flagged one wins. If none
        // is flagged, the spinner stays at position 0.
        for (int i = 0; i < evento.getAlumnos().size(); i++) {
            if (evento.getAlumnos().get(i).getSelGrupo()) alumnoSpinner.setSelection(i);
        }


        estadoSpinner.setAdapter(new SpinnerAdapterEstado(this,
                android.R.layout.simple_spinner_dropdown_item,
                evento.getEstados()));
        // Same rule for the state list: the last entry with isSelEstado true is selected,
        // otherwise the first.
        for (int i = 0; i < evento.getEstados().size(); i++) {
            if (evento.getEstados().get(i).isSelEstado()) estadoSpinner.setSelection(i);
        }

        // The service date comes as year-month-day and is shown as day/month/year, the pattern the
        // picker and save methods expect.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateTextview.setText(sdf.format(sdf2.parse(evento.getFecha())));
        } catch (ParseException e) {
            // Something went wrong. Do not set any text
        }

        // The times are shown as received. The pickers and the save methods parse them as
        // HH:mm:ss. A value in another shape makes the picker not open and makes saving show the
        // incomplete-data message.
        startTimeTextview.setText(evento.getHoraInicio());
        endTimeTextview.setText(evento.getHoraFin());

        // The teacher observation title is made visible when either the student or the
        // administration observation is present. Otherwise its visibility stays as the layout sets
        // it.
        boolean shouldHideObservations = TextUtils.isEmpty(evento.getObservaciones_alumno());
        if (shouldHideObservations) {
            observacionAlumnoTitle.setVisibility(View.GONE);
            observacionAlumno.setVisibility(View.GONE);
        } else {
            observacionAlumnoTitle.setVisibility(View.VISIBLE);
            observacionAlumno.setVisibility(View.VISIBLE);
            observacionTeacherTitle.setVisibility(View.VISIBLE);
            observacionAlumno.setText(evento.getObservaciones_alumno());
        }

        if (TextUtils.isEmpty(evento.getObservaciones_centro())) {
            observacionAdministracionTitle.setVisibility(View.GONE);
            observacionAdministracion.setVisibility(View.GONE);
        } else {
            observacionAdministracionTitle.setVisibility(View.VISIBLE);
            observacionAdministracion.setVisibility(View.VISIBLE);
            observacionTeacherTitle.setVisibility(View.VISIBLE);
            observacionAdministracion.setText(evento.getObservaciones_centro());
        }

        observacionTeacher.setText(evento.getObservaciones_profesor());


        // The register button is shown only when the event's permission value is exactly 1.
        registrarButton.setVisibility(evento.getPermitirRegistrarClase() == 1 ? View.VISIBLE : View.GONE);


        // For a non-editable event, the save button is relabelled and the selectors and date are
        // disabled. The time pickers return early through their own isEditable checks. The teacher
        // observation field stays editable, so only the comment can be changed and saved.
        if (!evento.isEditable()) {
            guardarButton.setText(getString(R.string.evento_save_comment));
            alumnoSpinner.setEnabled(false);
            estadoSpinner.setEnabled(false);
            tipoClaseSpinner.setEnabled(false);
            dateTextview.setEnabled(false);
        }


        // Makes Android not auto focus on first EditText
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * A group id of "0" means no student is chosen, so a short message is shown instead of
     * starting the fetch.
     */
    @OnClick(R.id.evento_agenda_alumno_name)
    public void onStudentNameClicked() {
        // Any other id starts a background fetch of the student record, which then opens
        // DialogStudentInfo.
        if (!evento.getStudent().idGrupo.equalsIgnoreCase("0")) {
            new AsyncCallShowStudentInfoDialog(evento.getStudent()).execute();
        } else {
            Toast.makeText(this, "Debes seleccionar un alumno para ver su información.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog opens on the date now shown. If that text does not parse, for example because
     * onCreate could not read the event date, the ParseException is swallowed and no dialog
     * appears.
     */
    @OnClick(R.id.evento_agenda_date)
    public void openDatePicker(View v) {
        if (!evento.isEditable()) return;

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(dateTextview.getText().toString()));
            new DatePickerDialog(this,
                    myDateListener,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
        } catch (ParseException e) {
        }
    }

    /**
     * Opens a 24-hour picker on the current start time. The result goes to myStartTimeListener,
     * which may also change the end time.
     */
    @OnClick(R.id.evento_agenda_start_time)
    public void openStartTimePicker(View v) {
        if (!evento.isEditable()) return;

        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // Unparseable start text means no picker opens.
            c.setTime(format.parse(startTimeTextview.getText().toString()));
            new TimePickerDialog(this,
                    myStartTimeListener,
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE),
                    true).show();
        } catch (ParseException e) {
        }
    }

    /**
     * Opens a 24-hour picker on the current end time, with the same silent skip when the text does
     * not parse.
     */
    @OnClick(R.id.evento_agenda_end_time)
    public void openEndTimePicker(View v) {
        if (!evento.isEditable()) return;
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            c.setTime(format.parse(endTimeTextview.getText().toString()));
            new TimePickerDialog(this,
                    myEndTimeListener,
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE),
                    true).show();
        } catch (ParseException e) {
        }
    }

    /**
     * Runs on every student selection, including the one that follows setting the adapter in
     * onCreate.
     */
    @OnItemSelected(R.id.evento_agenda_alumno_spinner)
    public void onAlumnoChanged() {
        // The group id is stored as a String, so a value of 0 becomes "0", the marker that the
        // register and info handlers check for.
        evento.getStudent().idGrupo = String.valueOf(((InfoAgendaAlumno) alumnoSpinner.getSelectedItem()).getIdGrupo());
        evento.getStudent().nombre = ((InfoAgendaAlumno) alumnoSpinner.getSelectedItem()).getValGrupo();

        // Each change starts a new class type fetch for this student. The event's current tarifa
        // id is passed so the server and the preselection can match it.
        new AsyncCallEventGetTiposClases(evento.getStudent().idGrupo, evento.getIdAsignaturaTarifa()).execute();
    }

    /**
     * Also runs whenever AsyncCallEventGetTiposClases sets a new adapter, since that produces a
     * selection.
     */
    @OnItemSelected(R.id.evento_agenda_class_spinner)
    public void onClassChanged() {
        // The duration is in minutes and is added to the start time, the same rule used by
        // myStartTimeListener.
        float durTarifa = ((InfoAgendaTiposClasesResponse.InfoAgendaTipoClase) tipoClaseSpinner.getSelectedItem()).getDurTarifa();
        // Recomputes only when the duration is positive and the first-selection skip has passed. A
        // zero or negative duration leaves the end time as it is and only sets the flag.
        if (durTarifa > 0 && shouldUpdateEndTime) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                Calendar c = Calendar.getInstance();
                c.setTime(format.parse(startTimeTextview.getText().toString()));
                c.add(Calendar.MINUTE, (int) durTarifa);
                endTimeTextview.setText(format.format(c.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            shouldUpdateEndTime = true;
        }
    }

    /**
     * The confirmation dialog cannot be dismissed by tapping outside it. Only the positive button
     * starts the delete, and the negative button just closes the dialog.
     */
    @OnClick(R.id.evento_agenda_delete_button)
    public void onDeleteClicked() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(false);
        b.setMessage(R.string.confirm_delete_event);
        b.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AsyncCallDeleteEvent(evento.getIdAgendaHorario()).execute();
            }
        });

        b.setNegativeButton(R.string.cancel, null);
        b.create().show();
    }

    /**
     * Saves first with registerAfterSaving set to true. registerClass runs only after the save
     * call returns no error message.
     */
    @OnClick(R.id.evento_agenda_registrar_button)
    public void onRegistrarClaseClicked() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdf4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // The fields are sent in the formats the service takes. The date goes from dd/MM/yyyy
            // to yyyy-MM-dd, and the times go from HH:mm:ss to HH:mm, so 10:45:00 is sent as
            // 10:45. Any exception while reading or parsing, such as a blank date or a missing
            // selection, is caught. In that case no request is made and a message says so.
            new AsyncCallSaveEvent(String.valueOf(((InfoAgendaAlumno) alumnoSpinner.getSelectedItem()).getIdGrupo()),
                    sdf2.format(sdf.parse(dateTextview.getText().toString())),
                    sdf4.format(sdf3.parse(startTimeTextview.getText().toString())),
                    sdf4.format(sdf3.parse(endTimeTextview.getText().toString())),
                    ((InfoAgendaTiposClasesResponse.InfoAgendaTipoClase) tipoClaseSpinner.getSelectedItem()).getIdTarifa(),
                    String.valueOf(((InfoAgendaEstado) estadoSpinner.getSelectedItem()).getIdEstado()),
                    evento.getIdAgendaHorario(),
                    observacionTeacher.getText().toString(),
                    true).execute();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.evento_datos_incompletos), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads evento.student, which onAlumnoChanged keeps in step with the student spinner.
     */
    private void registerClass() {
        // An empty group id or "0" blocks registration with a message, because the class lookups
        // below parse this id as an integer.
        if (TextUtils.isEmpty(evento.student.idGrupo) || evento.student.idGrupo.equalsIgnoreCase("0")) {
            new AlertDialog.Builder(this).setMessage("No puedes registrar una clase que no tiene un alumno asociado").setPositiveButton(getString(R.string.aceptar), null).show();
        } else {
            // An empty or "0" associated class id builds a new class from the agenda event. Any
            // other id loads that existing class.
            if (TextUtils.isEmpty(evento.getIdClaseAsociada()) || evento.getIdClaseAsociada().equalsIgnoreCase("0"))
                new AsyncCallRegisterNewClass(profesor, evento.student, evento.getIdAgendaHorario()).execute();
            else
                new AsyncCallRegisterExistingClass(evento.getIdClaseAsociada(), profesor, evento.student).execute();
        }
    }

    /**
     * Bound to both the toolbar button and the bottom button, so both run the same save.
     */
    @OnClick({R.id.evento_agenda_guardar_toolbar_button, R.id.evento_agenda_guardar_button})
    public void saveClicked() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdf4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // This is the same conversion as in onRegistrarClaseClicked, but with
            // registerAfterSaving set to false. A successful save therefore finishes the activity
            // with RESULT_OK. A parse failure sends nothing and shows a message.
            new AsyncCallSaveEvent(String.valueOf(((InfoAgendaAlumno) alumnoSpinner.getSelectedItem()).getIdGrupo()),
                    sdf2.format(sdf.parse(dateTextview.getText().toString())),
                    sdf4.format(sdf3.parse(startTimeTextview.getText().toString())),
                    sdf4.format(sdf3.parse(endTimeTextview.getText().toString())),
                    ((InfoAgendaTiposClasesResponse.InfoAgendaTipoClase) tipoClaseSpinner.getSelectedItem()).getIdTarifa(),
                    String.valueOf(((InfoAgendaEstado) estadoSpinner.getSelectedItem()).getIdEstado()),
                    evento.getIdAgendaHorario(),
                    observacionTeacher.getText().toString(),
                    false).execute();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.evento_datos_incompletos), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow behaves like the back button. The super call still runs for every item.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the same list as evento.getAlumnos(). Both the closed view and the dropdown rows use
     * spinner_item and show valGrupo.
     */
    class SpinnerAdapterAlumno extends ArrayAdapter<InfoAgendaAlumno> {
        ArrayList<InfoAgendaAlumno> items;

        public SpinnerAdapterAlumno(Context context, int textViewResourceId, ArrayList<InfoAgendaAlumno> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public InfoAgendaAlumno getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getPosition(InfoAgendaAlumno item) {
            return super.getPosition(item);
        }

        /**
         * Reports stable ids without overriding getItemId, so ArrayAdapter's default, the
         * position, is used as the id.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused. Only a missing one is inflated.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.spinner_item, null);
            }

            // A null entry leaves whatever text a recycled view already had.
            InfoAgendaAlumno item = items.get(position);

            if (item != null) {
                ((TextView) convertView.findViewById(R.id.spinner_item_name)).setText(item.getValGrupo());
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.spinner_item, null);
            }

            InfoAgendaAlumno item = items.get(position);

            if (item != null) {
                ((TextView) convertView.findViewById(R.id.spinner_item_name)).setText(item.getValGrupo());
            }
            return convertView;
        }
    }

    /**
     * Adapter for the class types returned by the service. Both views show valTarifa, and
     * onClassChanged reads getDurTarifa from the selected item.
     */
    class SpinnerAdapterTiposClases extends ArrayAdapter<InfoAgendaTiposClasesResponse.InfoAgendaTipoClase> {
        ArrayList<InfoAgendaTiposClasesResponse.InfoAgendaTipoClase> items;

        public SpinnerAdapterTiposClases(Context context, int textViewResourceId, ArrayList<InfoAgendaTiposClasesResponse.InfoAgendaTipoClase> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public InfoAgendaTiposClasesResponse.InfoAgendaTipoClase getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getPosition(InfoAgendaTiposClasesResponse.InfoAgendaTipoClase item) {
            return super.getPosition(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.spinner_item, null);
            }

            InfoAgendaTiposClasesResponse.InfoAgendaTipoClase item = items.get(position);

            if (item != null) {
                ((TextView) convertView.findViewById(R.id.spinner_item_name)).setText(item.getValTarifa());
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.spinner_item, null);
            }

            InfoAgendaTiposClasesResponse.InfoAgendaTipoClase item = items.get(position);

            if (item != null) {
                ((TextView) convertView.findViewById(R.id.spinner_item_name)).setText(item.getValTarifa());
            }
            return convertView;
        }
    }

    /**
     * Adapter for the event states from evento.getEstados(). Both views show valEstado, and the
     * save methods send the selected getIdEstado.
     */
    class SpinnerAdapterEstado extends ArrayAdapter<InfoAgendaEstado> {
        ArrayList<InfoAgendaEstado> items;

        public SpinnerAdapterEstado(Context context, int textViewResourceId, ArrayList<InfoAgendaEstado> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public InfoAgendaEstado getItem(int i) {
            return items.get(i);
        }

        @Override
        public int getPosition(InfoAgendaEstado item) {
            return super.getPosition(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.spinner_item, null);
            }

            InfoAgendaEstado item = items.get(position);

            if (item != null) {
                ((TextView) convertView.findViewById(R.id.spinner_item_name)).setText(item.getValEstado());
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.spinner_item, null);
            }

            InfoAgendaEstado item = items.get(position);

            if (item != null) {
                ((TextView) convertView.findViewById(R.id.spinner_item_name)).setText(item.getValEstado());
            }
            return convertView;
        }
    }

    /**
     * Fetches the full student record in the background and shows it in DialogStudentInfo. The
     * progress dialog covers the whole call and is dismissed before either result dialog is shown.
     */
    public class AsyncCallShowStudentInfoDialog extends AsyncTask<Void, Void, FichaAlumnos> {
        private Student alumno;
        ProgressDialog pd;

        public AsyncCallShowStudentInfoDialog(Student alumno) {
            this.alumno = alumno;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EventoAgendaActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected FichaAlumnos doInBackground(Void... params) {
            VelocimetroService service = new VelocimetroService();
            FichaAlumnos detailStudent;
            // The group id is parsed as an integer. Callers reach here only when the id is not
            // "0".
            detailStudent = service.ficha_alumnos(getApplicationContext(), profesor.dni, profesor.password, Integer.valueOf(alumno.idGrupo));
            // Name, phone and photo are copied from the agenda's Student into the fetched record,
            // so those fields shown in the dialog come from the event.
            detailStudent.nombre = alumno.nombre;
            detailStudent.phone = alumno.movil;
            detailStudent.fotografia = alumno.fotografia;
            return detailStudent;
        }

        @Override
        protected void onPostExecute(FichaAlumnos alumno) {
            super.onPostExecute(alumno);
            pd.dismiss();
            // A null result shows a generic unable-to-retrieve message instead of the info dialog.
            if (alumno != null) {
                new DialogStudentInfo(EventoAgendaActivity.this, alumno, evento.student).show();
            } else {
                new AlertDialog.Builder(EventoAgendaActivity.this).setMessage(getString(R.string.unable_to_retrieve_info)).setPositiveButton(getString(R.string.aceptar), null).show();
            }
        }
    }

    /**
     * Loads the class types allowed for one student, filtered by the event's current tarifa id,
     * and refills the class type spinner.
     */
    public class AsyncCallEventGetTiposClases extends AsyncTask<Void, Void, InfoAgendaTiposClasesResponse> {
        ProgressDialog pd;
        private String idAlumno;
        private String idTipoClase;

        public AsyncCallEventGetTiposClases(String idAlumno, String idTipoClase) {
            this.idAlumno = idAlumno;
            this.idTipoClase = idTipoClase;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EventoAgendaActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected InfoAgendaTiposClasesResponse doInBackground(Void... params) {
            VelocimetroService service = new VelocimetroService();
            // Runs off the main thread, so it must not touch views. Only onPostExecute changes the
            // spinner.
            InfoAgendaTiposClasesResponse agenda = service.getTiposClasesAgenda(EventoAgendaActivity.this, profesor.dni, profesor.password, idAlumno, idTipoClase);
            return agenda;
        }

        @Override
        protected void onPostExecute(InfoAgendaTiposClasesResponse tiposclases) {
            super.onPostExecute(tiposclases);
            pd.dismiss();
            // No reply: the class types stay as they were.
            if (tiposclases == null) return;

            // A fresh adapter replaces the old one on every successful reply. That produces a new
            // selection and so another onClassChanged call.
            tipoClaseSpinner.setAdapter(new SpinnerAdapterTiposClases(EventoAgendaActivity.this,
                    android.R.layout.simple_spinner_dropdown_item,
                    tiposclases.getTipoClases()));

            // Selects the last type whose id matches the event's tarifa id, ignoring case. With no
            // match, the spinner stays on the first type.
            for (int i = 0; i < tiposclases.getTipoClases().size(); i++) {
                if (tiposclases.getTipoClases().get(i).getIdTarifa().equalsIgnoreCase(evento.getIdAsignaturaTarifa()))
                    tipoClaseSpinner.setSelection(i);
            }
        }
    }

    /**
     * Sends the form to the service. The caller has already converted the date to yyyy-MM-dd and
     * the times to HH:mm. Success either runs registerClass or ends the activity, depending on
     * registerAfterSaving.
     */
    public class AsyncCallSaveEvent extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;
        private String idGrupo;
        private String fecha;
        private String horaInicio;
        private String horaFin;
        private String idAsignaturaTarifa;
        private String IdEstado;
        private String IdAgendaHorario;
        private String observacionesProfesor;
        private boolean registerAfterSaving;

        public AsyncCallSaveEvent(String idGrupo, String fecha, String horaInicio, String horaFin, String idAsignaturaTarifa, String IdEstado, String IdAgendaHorario, String observacionesProfesor, boolean registerAfterSaving) {
            this.idGrupo = idGrupo;
            this.fecha = fecha;
            this.horaInicio = horaInicio;
            this.horaFin = horaFin;
            this.idAsignaturaTarifa = idAsignaturaTarifa;
            this.IdEstado = IdEstado;
            this.IdAgendaHorario = IdAgendaHorario;
            this.observacionesProfesor = observacionesProfesor;
            this.registerAfterSaving = registerAfterSaving;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EventoAgendaActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            VelocimetroService service = new VelocimetroService();
            // The service parameters are ordered differently from the constructor: observations
            // come before the state id and the event id.
            return service.saveEventoAgenda(EventoAgendaActivity.this, profesor.dni, profesor.password, idGrupo, fecha, horaInicio, horaFin, idAsignaturaTarifa, observacionesProfesor, IdEstado, IdAgendaHorario);
        }

        @Override
        protected void onPostExecute(String errorMsg) {
            super.onPostExecute(errorMsg);
            pd.dismiss();

            // The service reports success as null. Any other value is its error text, shown in a
            // dialog while the activity stays open.
            if (errorMsg == null) {
                if (registerAfterSaving)
                    registerClass();
                else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                new AlertDialog.Builder(EventoAgendaActivity.this).setMessage(errorMsg).setPositiveButton(getString(R.string.aceptar), null).show();
            }
        }
    }

    /**
     * Builds a class from the agenda event. It fetches the student record and then the class
     * detail keyed by the event id, and opens InsertHoursActivity with the result.
     */
    public class AsyncCallRegisterNewClass extends AsyncTask<Void, Void, CtrlLClass> {
        ProgressDialog pd;
        private Teacher profesor;
        private Student alumno;
        private String idEvento;

        public AsyncCallRegisterNewClass(Teacher profesor, Student alumno, String idEvento) {
            this.profesor = profesor;
            this.alumno = alumno;
            this.idEvento = idEvento;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EventoAgendaActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected CtrlLClass doInBackground(Void... params) {
            CtrlLClass detailClass;
            VelocimetroService service = new VelocimetroService();
            // The student record is fetched first because classDetailFromEvento takes it as an
            // argument. Its name, phone and photo are then taken from the agenda student.
            FichaAlumnos student = service.ficha_alumnos(getApplicationContext(), profesor.dni, profesor.password, Integer.valueOf(alumno.idGrupo));
            student.nombre = alumno.nombre;
            student.phone = alumno.movil;
            student.fotografia = alumno.fotografia;
            detailClass = service.classDetailFromEvento(getApplicationContext(), profesor.dni, profesor.password, Integer.valueOf(alumno.idGrupo), idEvento, student);
            return detailClass;
        }

        @Override
        protected void onPostExecute(CtrlLClass response) {
            super.onPostExecute(response);
            pd.dismiss();

            // On success the class gets the agenda student, the teacher, an empty LocationsList
            // and the event id it came from before it is passed on. This activity is not finished.
            if (response != null) {
                response.alumno = alumno;
                response.profesor = profesor;
                response.locations = new LocationsList();
                response.idEventoOrigin = idEvento;

                Intent myIntent = new Intent(EventoAgendaActivity.this,
                        InsertHoursActivity.class);
                // The origin extra marks the agenda tab as the caller of InsertHoursActivity.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra(StudentsActivity.EXTRA_ORIGIN, StudentsActivity.ORIGIN_TAB_AGENDA);
                myIntent.putExtra("ctrl_class", response);
                startActivity(myIntent);
            } else {
                new AlertDialog.Builder(EventoAgendaActivity.this).setMessage(getString(R.string.unable_to_retrieve_info)).setPositiveButton(getString(R.string.aceptar), null).show();
            }
        }
    }

    /**
     * Same flow as AsyncCallRegisterNewClass, but it loads an existing class by its id through
     * classDetail and sets no originating event id.
     */
    public class AsyncCallRegisterExistingClass extends AsyncTask<Void, Void, CtrlLClass> {
        ProgressDialog pd;
        private String idClase;
        private Teacher profesor;
        private Student alumno;

        public AsyncCallRegisterExistingClass(String idClase, Teacher profesor, Student alumno) {
            this.idClase = idClase;
            this.profesor = profesor;
            this.alumno = alumno;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EventoAgendaActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected CtrlLClass doInBackground(Void... params) {
            CtrlLClass detailClass;
            VelocimetroService service = new VelocimetroService();
            // The student record is fetched before the class detail, and its name, phone and photo
            // are again taken from the agenda student.
            FichaAlumnos student = service.ficha_alumnos(getApplicationContext(), profesor.dni, profesor.password, Integer.valueOf(alumno.idGrupo));
            student.nombre = alumno.nombre;
            student.phone = alumno.movil;
            student.fotografia = alumno.fotografia;
            detailClass = service.classDetail(getApplicationContext(), profesor.dni, profesor.password, Integer.valueOf(alumno.idGrupo), idClase, student);
            return detailClass;
        }

        @Override
        protected void onPostExecute(CtrlLClass response) {
            super.onPostExecute(response);
            pd.dismiss();

            if (response != null) {
                response.alumno = alumno;
                response.profesor = profesor;
                response.locations = new LocationsList();

                Intent myIntent = new Intent(EventoAgendaActivity.this,
                        InsertHoursActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra(StudentsActivity.EXTRA_ORIGIN, StudentsActivity.ORIGIN_TAB_AGENDA);
                myIntent.putExtra("ctrl_class", response);
                startActivity(myIntent);
            } else {
                new AlertDialog.Builder(EventoAgendaActivity.this).setMessage(getString(R.string.unable_to_retrieve_info)).setPositiveButton(getString(R.string.aceptar), null).show();
            }
        }
    }

    /**
     * Deletes the event by its agenda id. The service returns null on success or error text
     * otherwise.
     */
    public class AsyncCallDeleteEvent extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;
        private String IdAgendaHorario;

        public AsyncCallDeleteEvent(String IdAgendaHorario) {
            this.IdAgendaHorario = IdAgendaHorario;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EventoAgendaActivity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            VelocimetroService service = new VelocimetroService();
            return service.deleteEventoAgenda(EventoAgendaActivity.this, profesor.dni, profesor.password, IdAgendaHorario);
        }

        @Override
        protected void onPostExecute(String errorMsg) {
            super.onPostExecute(errorMsg);
            pd.dismiss();

            // A successful delete ends the activity with RESULT_OK. An error shows the service
            // message and leaves the screen open.
            if (errorMsg == null) {
                setResult(RESULT_OK);
                finish();
            } else {
                new AlertDialog.Builder(EventoAgendaActivity.this).setMessage(errorMsg).setPositiveButton(getString(R.string.aceptar), null).show();
            }
        }
    }
}

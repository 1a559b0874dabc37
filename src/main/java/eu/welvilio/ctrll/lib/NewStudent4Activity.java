/*
 * Collects an enrolment for one student at one centre, whose ids come from the launching intent.
 * onCreate loads the centre's permits and tariffs in the background. Filling the permit spinner
 * fires onPermisoSelected, which loads that permit's teachers into the teacher spinner. The date
 * picker stores the start date in three int fields, and a zero year means no date has been picked
 * yet. Saving needs a selection in all three spinners and a date; it sends them with the three
 * checkbox values in a background call and closes the screen on success.
 */
package eu.welvilio.ctrll.lib;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.model.Permiso;
import eu.welvilio.ctrll.lib.model.Profesor;
import eu.welvilio.ctrll.lib.model.Tarifa;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Enrolment of a student just saved by NewStudent2Activity: permit, teacher of that permit,
 * tariff, start date and options, saved with guardarMatricula.
 */
public class NewStudent4Activity extends AppCompatActivity {

    /**
     * Set by ButterKnife.bind in onCreate; no view field can be used before that call.
     */
    @BindView(R.id.new_student_4_permiso)
    Spinner permisoSpinner;
    @BindView(R.id.new_student_4_profesor)
    Spinner profesorSpinner;
    @BindView(R.id.new_student_4_tarifa)
    Spinner tarifaSpinner;
    @BindView(R.id.new_student_4_fecha_inicio)
    EditText fechaInicioET;
    @BindView(R.id.new_student_4_registrar_libro)
    CheckBox registrarLibroCB;
    @BindView(R.id.new_student_4_compartir_track)
    CheckBox compartirTrackCB;
    @BindView(R.id.new_student_4_enviar_email)
    CheckBox enviarEmailCB;

    /**
     * Taken from the ID_ALUMNO extra, or -1 when the extra is absent. It is sent as is in the save
     * call.
     */
    private int idAlumno;
    /**
     * Taken from the ID_CENTRO extra, or -1 when absent. All three web calls send it.
     */
    private int idCentro;

    // Start date; month is 1-based. 0 until a date is picked.
    private int diaInicio, mesInicio, anioInicio;

    /**
     * Receives the picker's 0-based month and stores it 1-based, so that mesInicio matches what
     * guardarMatricula is sent.
     */
    private DatePickerDialog.OnDateSetListener myFechaInicioListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
            anioInicio = year;
            mesInicio = monthOfYear + 1;
            diaInicio = dayOfMonth;
            // The padding keeps the last two characters: ("00" + "5").substring(1) is "05", and
            // ("00" + "12").substring(2) is "12".
            String day = String.valueOf(diaInicio);
            String month = String.valueOf(mesInicio);
            // dd/mm/yyyy, as NewStudent2Activity writes its dates
            fechaInicioET.setText(("00" + day).substring(day.length()) + "/" + ("00" + month).substring(month.length()) + "/" + anioInicio);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because bind looks the views up in it.
        setContentView(R.layout.activity_new_student_4);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.new_student_4_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The intent extras are read once here; the background tasks read these fields later.
        idAlumno = getIntent().getIntExtra("ID_ALUMNO", -1);
        idCentro = getIntent().getIntExtra("ID_CENTRO", -1);

        // Permits and tariffs depend only on the centre. The teachers load once a permit is
        // selected (onPermisoSelected).
        new AsyncCallGetPermisosTarifas().execute();
    }

    @OnItemSelected(R.id.new_student_4_permiso)
    public void onPermisoSelected() {
        // getSelectedItem is null while the spinner has no adapter or an empty one.
        Permiso permiso = (Permiso) permisoSpinner.getSelectedItem();
        if (permiso != null) {
            // Each selection starts a new teacher load, and its result replaces the teacher
            // spinner's adapter, dropping the current teacher choice.
            new AsyncCallGetProfesores(permiso.getKey()).execute();
        }
    }

    @OnClick(R.id.new_student_4_fecha_inicio)
    public void onFechaInicioClicked() {
        DatePickerDialog dpDialog;
        // Opens on today's date until one is picked.
        if (anioInicio == 0) {
            Calendar calendar = Calendar.getInstance();
            dpDialog = new DatePickerDialog(this, myFechaInicioListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            // Reopens on the picked date; mesInicio - 1 converts it back to the picker's 0-based
            // month.
            dpDialog = new DatePickerDialog(this, myFechaInicioListener, anioInicio, mesInicio - 1, diaInicio);
        }
        dpDialog.show();
    }

    @OnClick(R.id.new_student_4_btn_guardar)
    public void onGuardarClicked() {
        // A zero anioInicio means no date was picked, because the listener always stores the
        // picker's year.
        if (permisoSpinner.getSelectedItem() == null || profesorSpinner.getSelectedItem() == null
                || tarifaSpinner.getSelectedItem() == null || anioInicio == 0) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.new_student_4_error)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }

        // Only the keys and checkbox states are passed in; the task reads the start date from the
        // activity's fields while it runs.
        new AsyncCallSaveMatricula(((Permiso) permisoSpinner.getSelectedItem()).getKey(),
                ((Profesor) profesorSpinner.getSelectedItem()).getKey(),
                ((Tarifa) tarifaSpinner.getSelectedItem()).getKey(),
                registrarLibroCB.isChecked(), compartirTrackCB.isChecked(), enviarEmailCB.isChecked()).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the result of super is still returned afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The model classes show their name through toString, so a plain adapter on spinner_item
     * fits them all.
     */
    private <T> ArrayAdapter<T> spinnerAdapter(List<T> items) {
        // Each item's text goes into the spinner_item_name view of the spinner_item row.
        return new ArrayAdapter<>(this, R.layout.spinner_item, R.id.spinner_item_name, items);
    }

    /***********************************/
    /* WEBSERVICE CALLS                */
    /***********************************/

    public class AsyncCallGetPermisosTarifas extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so the dialog covers the whole
         * load.
         */
        ProgressDialog pd;
        List<Permiso> permisos;
        List<Tarifa> tarifas;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(NewStudent4Activity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            VelocimetroService service = new VelocimetroService();
            // The teacher's dni and password are read from preferences and sent with every
            // request.
            Teacher teacher = MagicAppPreferenceManager.getTeacherFromPreferences(NewStudent4Activity.this);

            permisos = service.getListadoPermisosByCentro(NewStudent4Activity.this, teacher.dni, teacher.password, idCentro);
            tarifas = service.getTarifasByCentro(NewStudent4Activity.this, teacher.dni, teacher.password, idCentro);
            // Succeeds only when both lists are non-null and non-empty; an empty permit or tariff
            // list counts as a failure.
            return permisos != null && !permisos.isEmpty() && tarifas != null && !tarifas.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);
            // Dismissed before either branch, so the error dialog never appears over the progress
            // dialog.
            pd.dismiss();

            // Without permits or tariffs no enrolment can be made, so the screen closes.
            if (!loaded) {
                new AlertDialog.Builder(NewStudent4Activity.this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.unable_to_retrieve_info))
                        .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
                return;
            }

            // Tariffs are set before permits, so they are already in place when the permit
            // selection starts the teacher load.
            tarifaSpinner.setAdapter(spinnerAdapter(tarifas));
            // Selecting the first permit fires onPermisoSelected, which loads its teachers.
            permisoSpinner.setAdapter(spinnerAdapter(permisos));
        }
    }

    public class AsyncCallGetProfesores extends AsyncTask<Void, Void, List<Profesor>> {
        ProgressDialog pd;
        private int idPermiso;

        /**
         * idPermiso is the key of the permit that was selected when the load started.
         */
        public AsyncCallGetProfesores(int idPermiso) {
            this.idPermiso = idPermiso;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(NewStudent4Activity.this);
            pd.setMessage(getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected List<Profesor> doInBackground(Void... params) {
            VelocimetroService service = new VelocimetroService();
            Teacher teacher = MagicAppPreferenceManager.getTeacherFromPreferences(NewStudent4Activity.this);

            // A null result is handled in onPostExecute.
            return service.getListadoProfesoresByCentroAndPermiso(NewStudent4Activity.this, teacher.dni, teacher.password, idCentro, idPermiso);
        }

        @Override
        protected void onPostExecute(List<Profesor> profesores) {
            super.onPostExecute(profesores);
            pd.dismiss();

            // The previous permit's teachers never stay in the spinner.
            if (profesores == null) {
                Toast.makeText(NewStudent4Activity.this, getString(R.string.unable_to_retrieve_info), Toast.LENGTH_SHORT).show();
                // An empty adapter leaves the teacher spinner without a selection, so
                // onGuardarClicked refuses to save.
                profesores = new ArrayList<>();
            }
            profesorSpinner.setAdapter(spinnerAdapter(profesores));
        }
    }

    public class AsyncCallSaveMatricula extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pd;
        private int idPermiso, idProfesor, idTarifa;
        private boolean registrarLibro, compartirTrack, enviarEmail;

        /**
         * The arguments are read on the UI thread at click time, so later changes to the form do
         * not affect this save.
         */
        public AsyncCallSaveMatricula(int idPermiso, int idProfesor, int idTarifa, boolean registrarLibro, boolean compartirTrack, boolean enviarEmail) {
            this.idPermiso = idPermiso;
            this.idProfesor = idProfesor;
            this.idTarifa = idTarifa;
            this.registrarLibro = registrarLibro;
            this.compartirTrack = compartirTrack;
            this.enviarEmail = enviarEmail;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(NewStudent4Activity.this);
            pd.setMessage(getString(R.string.guardando));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            VelocimetroService service = new VelocimetroService();
            Teacher teacher = MagicAppPreferenceManager.getTeacherFromPreferences(NewStudent4Activity.this);

            // The date comes from the activity's fields, with the month 1-based as the picker
            // listener stored it.
            return service.guardarMatricula(NewStudent4Activity.this, teacher.dni, teacher.password, idCentro, idAlumno,
                    idPermiso, idProfesor, idTarifa, diaInicio, mesInicio, anioInicio,
                    registrarLibro, compartirTrack, enviarEmail);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            pd.dismiss();

            // On success the activity finishes after the toast; on failure it stays open.
            if (saved) {
                Toast.makeText(NewStudent4Activity.this, getString(R.string.new_student_4_guardado), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The form stays as it is, so the user can try again.
                new AlertDialog.Builder(NewStudent4Activity.this)
                        .setMessage(getString(R.string.new_student_4_error_guardando))
                        .setPositiveButton(getString(R.string.aceptar), null)
                        .show();
            }
        }
    }
}

/*
 * Collects and edits a new student's personal data on a second form screen, starting from the
 * NewUserDefinition passed in the launching intent under "NEW_USER". onCreate fills the form from
 * that object and proposes a random numeric key. The date pickers, the camera capture and the two
 * save buttons all write back into the same object, which is the state shared by every handler and
 * by the background save task. Saving runs isValid first, copies every field into the object, then
 * AsyncCallSaveNewStudent sends it with the teacher credentials kept in preferences. A returned id
 * other than -1 leads, directly or after a yes/no prompt, to NewStudent4Activity; -1 shows an
 * error dialog.
 */
package eu.welvilio.ctrll.lib;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.model.NewUserDefinition;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;
import eu.welvilio.ctrll.lib.utils.Utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewStudent2Activity extends AppCompatActivity {

    /**
     * Request codes that tell the permission callback and the activity-result callback apart; the
     * two values must stay distinct because each callback checks only its own code.
     */
    private static final int CAMERA_REQUEST_PERMISSION = 10001;
    private static final int CAMERA_REQUEST = 10002;

    /**
     * Codes offered by the sex spinner, in this order, so index 0 is "M" and index 1 is "F"; the
     * selected code is what gets stored in the model on save.
     */
    public static String SEX_HOMBRE = "M";
    public static String SEX_MUJER = "F";

    /**
     * Model received from the launching intent and mutated in place by the pickers, the camera
     * result and sendDataToServer; the save task reads it from the background thread after the
     * form has been copied into it.
     */
    private NewUserDefinition newUserDefinition;

    @BindView(R.id.new_student_2_clave)
    EditText claveET;
    @BindView(R.id.new_student_2_dni)
    EditText dniET;
    @BindView(R.id.new_student_2_nombre)
    EditText nombreET;
    @BindView(R.id.new_student_2_apellido1)
    EditText apellido1ET;
    @BindView(R.id.new_student_2_apellido2)
    EditText apellido2ET;
    @BindView(R.id.new_student_2_sexo)
    Spinner sexoSpinner;
    @BindView(R.id.new_student_2_fecha_nac)
    EditText fechaNacET;
    @BindView(R.id.new_student_2_fecha_exp)
    EditText fechaExpET;
    @BindView(R.id.new_student_2_lugar_nacimiento)
    EditText lugarNacET;
    @BindView(R.id.new_student_2_nacionalidad)
    EditText nacionalidadET;
    @BindView(R.id.new_student_2_foto)
    ImageView fotoIV;
    @BindView(R.id.new_student_2_direccion)
    EditText direccionET;
    @BindView(R.id.new_student_2_localidad)
    EditText localidadET;
    @BindView(R.id.new_student_2_provincia)
    EditText provinciaET;
    @BindView(R.id.new_student_2_cod_postal)
    EditText codPostalET;
    @BindView(R.id.new_student_2_movil)
    EditText movilET;
    @BindView(R.id.new_student_2_email)
    EditText emailET;


    /**
     * Stores the picked birth date in the model as separate strings and mirrors it in the text
     * field; the picker's month is 0-based, so a March pick arrives as 2 and is stored as "3".
     */
    private DatePickerDialog.OnDateSetListener myFechaNacListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker arg0,
                              int year, int monthOfYear, int dayOfMonth) {
            newUserDefinition.setAnhoNac(String.valueOf(year));
            newUserDefinition.setMesNac(String.valueOf(monthOfYear+1));
            newUserDefinition.setDiaNac(String.valueOf(dayOfMonth));
            drawDateInET(fechaNacET , String.valueOf(dayOfMonth) , String.valueOf(monthOfYear+1), String.valueOf(year));
        }
    };

    /**
     * Same as the birth-date listener but for the expiry date fields; both keep the model and the
     * visible text in step so a reopened picker starts from the last choice.
     */
    private DatePickerDialog.OnDateSetListener myFechaExpListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker arg0,
                              int year, int monthOfYear, int dayOfMonth) {
            newUserDefinition.setAnhoExp(String.valueOf(year));
            newUserDefinition.setMesExp(String.valueOf(monthOfYear+1));
            newUserDefinition.setDiaExp(String.valueOf(dayOfMonth));
            drawDateInET(fechaExpET , String.valueOf(dayOfMonth) , String.valueOf(monthOfYear+1), String.valueOf(year));
        }
    };

    // Writes the date as dd/mm/yyyy, zero-padding day and month
    private void drawDateInET(EditText et , String day, String month, String year) {
        // Prefixing "00" and cutting off as many leading characters as the value has keeps the
        // last two digits: day "5" gives "005".substring(1) = "05", day "12" gives
        // "0012".substring(2) = "12".
        et.setText(("00"+day).substring(day.length()) + "/" + ("00"+month).substring(month.length()) + "/" + year);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_new_student_2 );
        ButterKnife.bind(this);

        Toolbar myToolbar = findViewById( R.id.toolbar );
        setSupportActionBar( myToolbar );

        if( getSupportActionBar() != null )
        {
            getSupportActionBar().setTitle( getString( R.string.new_student_2_title ) );
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        }

        // The code dereferences this object straight away, so the launching activity must always
        // supply the "NEW_USER" extra.
        this.newUserDefinition = getIntent().getParcelableExtra("NEW_USER");

        // A stored photo is shown only when its byte array is non-empty; clearing the background
        // and padding lets the bitmap fill the view, as onActivityResult also does.
        if (this.newUserDefinition.getImage() != null && this.newUserDefinition.getImage().length > 0) {
            fotoIV.setImageBitmap(BitmapFactory.decodeByteArray(this.newUserDefinition.getImage(), 0, this.newUserDefinition.getImage().length));
            fotoIV.setBackground(null);
            fotoIV.setPadding(0, 0, 0, 0);
        }

        // Proposes a key between 0 and 999999 without zero padding, so a draw of 4217 shows as
        // "4217"; the user may overwrite it before saving.
        claveET.setText(String.valueOf(new SecureRandom().nextInt(1000000)));
        dniET.setText(this.newUserDefinition.getDniNumber());
        nombreET.setText(this.newUserDefinition.getNombre());
        apellido1ET.setText(this.newUserDefinition.getApellido1());
        apellido2ET.setText(this.newUserDefinition.getApellido2());

        // The spinner defaults to index 0 ("M"); it moves to index 1 ("F") only when the stored
        // sex equals "female" ignoring case, so any other value, or null, keeps "M".
        List<String> sexos = new ArrayList<>();
        sexos.add(SEX_HOMBRE);
        sexos.add(SEX_MUJER);
        sexoSpinner.setAdapter(new SpinnerAdapterSexo(this, android.R.layout.simple_spinner_dropdown_item, sexos));
        if (this.newUserDefinition.getSexo() != null && this.newUserDefinition.getSexo().equalsIgnoreCase("female")) {
            sexoSpinner.setSelection(1);
        }

        // A date is drawn only when day, month and year are all non-empty, so a partial date
        // leaves the field blank and isValid will then reject a missing birth date.
        if ( !TextUtils.isEmpty(this.newUserDefinition.getDiaNac()) && !TextUtils.isEmpty(this.newUserDefinition.getMesNac()) && !TextUtils.isEmpty(this.newUserDefinition.getAnhoNac())) {
            drawDateInET(fechaNacET , this.newUserDefinition.getDiaNac() , this.newUserDefinition.getMesNac() , this.newUserDefinition.getAnhoNac() );
        }

        if ( !TextUtils.isEmpty(this.newUserDefinition.getDiaExp()) && !TextUtils.isEmpty(this.newUserDefinition.getMesExp()) && !TextUtils.isEmpty(this.newUserDefinition.getAnhoExp())) {
            drawDateInET(fechaExpET , this.newUserDefinition.getDiaExp() , this.newUserDefinition.getMesExp() , this.newUserDefinition.getAnhoExp() );
        }

        lugarNacET.setText( newUserDefinition.getLugarNac() );
        nacionalidadET.setText( newUserDefinition.getNacionalidad() );

        direccionET.setText( newUserDefinition.getDireccion() );
        localidadET.setText( newUserDefinition.getLocalidad() );
        provinciaET.setText( newUserDefinition.getProvincia() );

    }

    /**
     * Saves and then asks whether to continue to the enrolment screen.
     */
    @OnClick(R.id.new_student_2_btn_guardar_datos)
    public void onGuardarDatosClicked() {
        this.sendDataToServer(false);
    }

    /**
     * Saves and goes straight on to the enrolment screen when the server accepts the student.
     */
    @OnClick(R.id.new_student_2_btn_rellenar_matricula)
    public void onRellenarMatriculaClicked() {
        this.sendDataToServer(true);
    }

    /**
     * Nothing is written to the model unless every required field passes isValid; on failure only
     * the dialog is shown and the model keeps its previous values.
     */
    public void sendDataToServer( boolean redirectToGenerarMatricula ) {
        if (isValid()) {
            newUserDefinition.setClave( claveET.getText().toString() );
            newUserDefinition.setDniNumber( dniET.getText().toString() );
            newUserDefinition.setNombre( nombreET.getText().toString() );
            newUserDefinition.setApellido1( apellido1ET.getText().toString() );
            newUserDefinition.setApellido2( apellido2ET.getText().toString() );
            // Stores the spinner's code ("M" or "F"), not the wording that came in the original
            // model.
            newUserDefinition.setSexo(sexoSpinner.getSelectedItem().toString());

            // The birth date field is known to be non-empty here and holds text built by
            // drawDateInET, so splitting on "/" yields day, month and year; the stored parts keep
            // their padding, e.g. "05".
            String[] fecNacString = fechaNacET.getText().toString().split("/");
            newUserDefinition.setDiaNac( fecNacString[0] );
            newUserDefinition.setMesNac(fecNacString[1]);
            newUserDefinition.setAnhoNac(fecNacString[2]);

            // The expiry date is optional, so an empty field leaves whatever expiry values the
            // model already had.
            if ( fechaExpET.getText().toString().length() > 0 ) {
                String[] fecExpString = fechaExpET.getText().toString().split("/");
                newUserDefinition.setDiaExp(fecExpString[0]);
                newUserDefinition.setMesExp(fecExpString[1]);
                newUserDefinition.setAnhoExp(fecExpString[2]);
            }

            newUserDefinition.setLugarNac( lugarNacET.getText().toString() );
            newUserDefinition.setNacionalidad( nacionalidadET.getText().toString() );
            newUserDefinition.setDireccion( direccionET.getText().toString() );
            newUserDefinition.setLocalidad( localidadET.getText().toString() );
            newUserDefinition.setProvincia( provinciaET.getText().toString() );
            newUserDefinition.setCodPostal( codPostalET.getText().toString() );
            newUserDefinition.setMovil( movilET.getText().toString() );
            newUserDefinition.setEmail( emailET.getText().toString() );

            // Each click starts a new task; the flag decides whether success jumps to the
            // enrolment screen or asks first.
            new AsyncCallSaveNewStudent(redirectToGenerarMatricula).execute();

        }else{
            // Non-cancellable dialog so the user must acknowledge it; the invalid fields are
            // already highlighted by isValid.
            AlertDialog.Builder builder = new AlertDialog.Builder(NewStudent2Activity.this);
            builder.setCancelable(false);
            builder.setMessage(R.string.new_student_2_error);
            builder.setPositiveButton(R.string.ok,null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Passes the server's student id and the centre from the model to NewStudent4Activity; finish
     * removes this form so Back from the next screen does not return to it.
     */
    private void goToGenerarMatricula(int idAlumno) {
        Intent intent = new Intent(NewStudent2Activity.this, NewStudent4Activity.class);
        intent.putExtra("ID_ALUMNO", idAlumno);
        intent.putExtra("ID_CENTRO", this.newUserDefinition.getCentro());
        startActivity(intent);
        finish();
    }

    @OnClick( R.id.new_student_2_btn_fecha_nac )
    public void onFechaNacClicked(){
        DatePickerDialog dpDialog;
        // Any missing part of the stored birth date makes the picker open on today; otherwise it
        // opens on the stored date, whose padded strings such as "05" still parse to 5.
        if (TextUtils.isEmpty(newUserDefinition.getAnhoNac()) || TextUtils.isEmpty(newUserDefinition.getMesNac()) || TextUtils.isEmpty(newUserDefinition.getDiaNac())) {
            Calendar calendar = Calendar.getInstance();
            dpDialog = new DatePickerDialog(this,myFechaNacListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        }else{
            // Stored month is 1-based, the picker expects 0-based
            dpDialog = new DatePickerDialog(this,myFechaNacListener,Integer.valueOf(newUserDefinition.getAnhoNac()),Integer.valueOf(newUserDefinition.getMesNac()) - 1,Integer.valueOf(newUserDefinition.getDiaNac()));
        }
        dpDialog.show();
    }

    @OnClick( R.id.new_student_2_btn_fecha_exp )
    public void onFechaExpClicked(){
        DatePickerDialog dpDialog;
        // Same choice as for the birth date: today when any expiry part is empty, else the stored
        // expiry date.
        if (TextUtils.isEmpty(newUserDefinition.getAnhoExp()) || TextUtils.isEmpty(newUserDefinition.getMesExp()) || TextUtils.isEmpty(newUserDefinition.getDiaExp())) {
            Calendar calendar = Calendar.getInstance();
            dpDialog = new DatePickerDialog(this,myFechaExpListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        }else{
            // Stored month is 1-based, the picker expects 0-based
            dpDialog = new DatePickerDialog(this,myFechaExpListener,Integer.valueOf(newUserDefinition.getAnhoExp()),Integer.valueOf(newUserDefinition.getMesExp()) - 1,Integer.valueOf(newUserDefinition.getDiaExp()));
        }
        dpDialog.show();
    }

    @OnClick(R.id.new_student_2_btn_foto)
    public void onFotoClicked(){
        // From Android 6 onward the camera permission is asked for at runtime; the answer arrives
        // in onRequestPermissionsResult, which calls this method again when it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_PERMISSION);
        } else {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture intent is started only if some app can handle it; when none can, the
            // click does nothing.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        }
    }

    /**
     * Checks every required field without stopping at the first failure, so each field's
     * background is reset to normal or marked as wrong on every call; second surname, expiry date,
     * birthplace, address, town and email are not checked.
     */
    private boolean isValid() {

        boolean isValid = true;

        if (this.claveET.getText().length() == 0) {
            this.claveET.setBackgroundResource(R.drawable.signature_button_background_nok);
            isValid = false;
        } else {
            this.claveET.setBackgroundResource(R.drawable.signature_button_background);
        }

        if (this.dniET.getText().length() == 0) {
            this.dniET.setBackgroundResource(R.drawable.signature_button_background_nok);
            isValid = false;
        } else {
            this.dniET.setBackgroundResource(R.drawable.signature_button_background);
        }

        if (this.nombreET.getText().length() == 0) {
            this.nombreET.setBackgroundResource(R.drawable.signature_button_background_nok);
            isValid = false;
        } else {
            this.nombreET.setBackgroundResource(R.drawable.signature_button_background);
        }

        if (this.apellido1ET.getText().length() == 0) {
            this.apellido1ET.setBackgroundResource(R.drawable.signature_button_background_nok);
            isValid = false;
        } else {
            this.apellido1ET.setBackgroundResource(R.drawable.signature_button_background);
        }

        if (this.fechaNacET.getText().length() == 0) {
            this.fechaNacET.setBackgroundResource(R.drawable.signature_button_background_nok);
            isValid = false;
        } else {
            this.fechaNacET.setBackgroundResource(R.drawable.signature_button_background);
        }

        if (this.nacionalidadET.getText().length() == 0) {
            this.nacionalidadET.setBackgroundResource(R.drawable.signature_button_background_nok);
            isValid = false;
        } else {
            this.nacionalidadET.setBackgroundResource(R.drawable.signature_button_background);
        }

        if (this.provinciaET.getText().length() == 0) {
            this.provinciaET.setBackgroundResource(R.drawable.signature_button_background_nok);
            isValid = false;
        } else {
            this.provinciaET.setBackgroundResource(R.drawable.signature_button_background);
        }

        if (this.codPostalET.getText().length() == 0) {
            this.codPostalET.setBackgroundResource(R.drawable.signature_button_background_nok);
            isValid = false;
        } else {
            this.codPostalET.setBackgroundResource(R.drawable.signature_button_background);
        }

        if (this.movilET.getText().length() == 0) {
            this.movilET.setBackgroundResource(R.drawable.signature_button_background_nok);
            isValid = false;
        } else {
            this.movilET.setBackgroundResource(R.drawable.signature_button_background);
        }

        // True only when every checked field has at least one character; whitespace alone counts
        // as filled.
        return isValid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow enabled in onCreate behaves like the back button; the item is
        // still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful camera capture is handled; cancelled captures and other request codes
        // are ignored.
        if (resultCode == RESULT_OK && requestCode == CAMERA_REQUEST) {

            // The camera app returns its small preview bitmap in the "data" extra; no output file
            // is requested, so this is the only image source.
            Bitmap photo = (Bitmap) data.getExtras().get("data");

            if (photo != null) {


                fotoIV.setImageBitmap(photo);
                fotoIV.setBackground(null);
                fotoIV.setPadding(0, 0, 0, 0);

                // The photo is kept in the model as bytes, which is what onCreate decodes when the
                // screen is opened again with the same model.
                this.newUserDefinition.setImage(Utils.getBytesFromBitmap(photo));

            }else{
                // No thumbnail returned: offer to install a camera app that provides one
                AlertDialog.Builder builder = new AlertDialog.Builder(NewStudent2Activity.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.new_student_2_error_camara);
                builder.setPositiveButton(R.string.new_student_2_error_camara_opencamera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=net.sourceforge.opencamera"));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.cancel,null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST_PERMISSION) {
            // Only one permission is requested, so the first result is the camera's. A cancelled
            // request has no results and counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Re-entering onFotoClicked now finds the permission granted and goes straight to
                // launching the camera.
                onFotoClicked();
            } else {
                // Refusal only shows a message; the photo button can be pressed again to ask once
                // more.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewStudent2Activity.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.new_student_2_error_permiso_camara);
                builder.setPositiveButton(R.string.ok,null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Adapter for the sex spinner that inflates the app's spinner_item layout for both the closed
     * spinner and its drop-down, showing the raw code strings.
     */
    class SpinnerAdapterSexo extends ArrayAdapter<String> {
        /**
         * Same list that is handed to ArrayAdapter, so getCount and getItem agree with the
         * superclass's view of the data.
         */
        List<String> items;

        public SpinnerAdapterSexo(Context context, int resource,
                                  List<String> objects) {
            super(context, resource, objects);
            this.items = objects;
        }

        public int getCount() {
            return items.size();
        }

        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getPosition( String item ) {
            return super.getPosition(item);
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * Inflates spinner_item only when there is no recycled view, then sets the code text and
         * removes top and bottom padding so the closed spinner stays compact.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater cInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = cInflater.inflate(R.layout.spinner_item, null);
            }

            String item = items.get(position);

            if (item != null) {

                TextView nameTxt = convertView
                        .findViewById(R.id.spinner_item_name);

                nameTxt.setText(item);
                nameTxt.setPadding(nameTxt.getPaddingLeft(), 0, nameTxt.getPaddingRight(), 0);

            }

            return convertView;
        }

        /**
         * Drop-down rows use the same layout but keep the layout's own padding, so they stay
         * taller than the closed spinner.
         */
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater cInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = cInflater.inflate(R.layout.spinner_item, null);
            }

            String item = items.get(position);

            if (item != null) {

                TextView nameTxt = convertView
                        .findViewById(R.id.spinner_item_name);

                nameTxt.setText(item);
            }

            return convertView;
        }
    }

    /**
     * Saves the model on a background thread between a progress dialog and the result handling on
     * the main thread.
     */
    public class AsyncCallSaveNewStudent extends AsyncTask<Void, Void, Integer> {

        ProgressDialog pd;
        /**
         * Set from the button that was pressed: true skips the yes/no question after a successful
         * save.
         */
        private boolean redirectToGenerateMatricula;

        public AsyncCallSaveNewStudent(boolean redirectToGenerateMatricula) {
            this.redirectToGenerateMatricula = redirectToGenerateMatricula;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the main thread before the network call starts and dismissed in
            // onPostExecute whatever the result.
            pd = new ProgressDialog( NewStudent2Activity.this );
            pd.setMessage( getString(R.string.guardando));
            pd.show();
        }

        /**
         * Runs off the main thread and reads the teacher's dni and password from preferences; its
         * return value is handed to onPostExecute as the new student id.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            VelocimetroService vs = new VelocimetroService();

            Teacher teacher = MagicAppPreferenceManager.getTeacherFromPreferences( NewStudent2Activity.this );

            return vs.guardarNuevoAlumno( NewStudent2Activity.this, teacher.dni, teacher.password, newUserDefinition);
        }

        @Override
        protected void onPostExecute(final Integer idAlumno) {
            super.onPostExecute(idAlumno);
            pd.dismiss();

            // -1 is taken as a failed save; any other value is used as the new student's id.
            if (idAlumno != -1) {
                if (redirectToGenerateMatricula) {
                    goToGenerarMatricula(idAlumno);
                } else {
                    // Not cancellable: Yes continues to the enrolment screen with the id, No
                    // closes this form after the student has already been saved.
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewStudent2Activity.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.new_student_2_should_redirect_to_generate_matricula);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToGenerarMatricula(idAlumno);
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                // Failure leaves the form open with its data, so the user can press either save
                // button again.
                AlertDialog.Builder builder = new AlertDialog.Builder( NewStudent2Activity.this );
                builder.setMessage( getString( R.string.new_student_2_error_guardando ) )
                        .setPositiveButton( getString( R.string.aceptar ), null )
                        .show();

            }
        }
    }
}

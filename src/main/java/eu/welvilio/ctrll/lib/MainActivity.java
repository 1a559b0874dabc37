package eu.welvilio.ctrll.lib;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.service.CtrllFirebaseMessagingService;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

/**
 * Login screen. A stored session forwards straight to the teacher or student screen. Otherwise it
 * collects the DNI and password and calls the login service off the main thread.
 */
public class MainActivity extends AppCompatActivity {

    @BindView(R.id.dni)
    EditText mDni;

    @BindView(R.id.password)
    EditText mPassword;

    @BindView(R.id.login)
    Button loginButton;

    @BindView(R.id.login_error)
    TextView loginError;

    @BindView(R.id.login_progress)
    View mProgressView;

    @BindView(R.id.form)
    View mFormView;

    @BindView(R.id.privacy_link)
    TextView privacyLink;


    //Esto sirve para saber de dónde viene la actividad (EXTRA_ORIGIN, 0 por defecto)
    private int origin;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        // Without a transformation method the button keeps the case of its text and is not
        // upper-cased.
        loginButton.setTransformationMethod(null);
        loginError.setText("");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        // ORs in the underline flag so the paint flags already set on the link are kept.
        privacyLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Intent intent=getIntent();
        origin=intent.getIntExtra("EXTRA_ORIGIN",0);

        /*
        ******************************************************************************************************
        Antes que nada, miro si estoy logueado, y no tengo que loguearme de nuevo
        ******************************************************************************************************
         */
        if(MagicAppPreferenceManager.loggedIn(this)){
            // With a null teacher nothing is started, the session is dropped and the login form
            // stays in use.
            Teacher teacher = MagicAppPreferenceManager.getTeacherFromPreferences(this);
            //si teacher = null, es que no sé quién es, tiene que volver a logearse
            if(teacher!=null) {
                // A teacher with no user type is treated as a teacher.
                if(teacher.user==null || teacher.user.equalsIgnoreCase(Teacher.USER_PROFESOR)){
                    // The login is not finished here. onResume() runs next, sees loggedIn as true
                    // and closes it.
                    startTeachersMainActivity(teacher, origin);
                }else if(teacher.user!=null && teacher.user.equalsIgnoreCase(Teacher.USER_ALUMNO)){
                    //El alumno hace todo su trabajo en una web, por lo que se llama al intent de otra clase
                    startStudentsMainActivity(teacher, (getIntent().getExtras() != null && getIntent().getExtras().containsKey("google.message_id")));// esta línea es para identificar si viene de una notificación
                }else{
                    // An unknown user type opens no screen: the session is dropped, so onResume()
                    // keeps the login form.
                    MagicAppPreferenceManager.removeAuthPreferences(this);
                }
            }else{
                MagicAppPreferenceManager.removeAuthPreferences(this);
            }
        }

        //Se arranca el servicio de las notificaciones
        startService(new Intent(MainActivity.this, CtrllFirebaseMessagingService.class));



    }

    @Override
    protected void onResume() {
        super.onResume();
        /*
         * Si al volver ya estoy logueado, se cierra el login
         */
        if(MagicAppPreferenceManager.loggedIn(this)) {
            // This also runs right after onCreate(), so a start with a stored session closes the
            // login at once.
            finish();
        }
    }

    @OnClick(R.id.login)
    public void login() {

        loginError.setText("");

        if (!validate())
            return;

        showProgress(true);
        // The text is read here on the UI thread and handed to the task, because doInBackground()
        // must not touch views.
        new AsyncCallLogin(mDni.getText().toString(), mPassword.getText().toString()).execute();
    }
    @OnClick(R.id.privacy_link)
    public void privacyClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link)));
        startActivity(intent);
    }

    public class AsyncCallLogin extends AsyncTask<Void, Integer, Teacher> {
        private String dni;
        private String password;

        private AsyncCallLogin(String dni, String password) {
            this.dni = dni;
            this.password = password;
        }

        @Override
        protected Teacher doInBackground(Void... params) {
            // Runs on a background thread. The result may be null.
            return new VelocimetroService().login(dni, password);
        }

        @Override
        protected void onPostExecute(Teacher result) {

            if (result != null) {
                // The credentials are copied into the result so they are saved with the teacher in
                // preferences.
                result.dni = dni;
                result.password = password;

                // Only errorCode 1 counts as a failure. It shows the server's message and restores
                // the form. Any other code is handled as a successful login.
                if (result.errorCode == 1) {
                    showErrorMessage(result);
                } else {
                    // The webservice URL is stored before any screen is opened, so the next screen
                    // already has it.
                    MagicAppPreferenceManager.setWebserviceUrl(MainActivity.this.getApplicationContext(),result.webservice);
                    // As at start, a user with no type is a teacher.
                    if (result.user == null || result.user.equalsIgnoreCase(Teacher.USER_PROFESOR)) {
                        startTeachersActivity(result, origin);
                        //Cierro el login
                        finish();
                    }else if (result.user.equalsIgnoreCase(Teacher.USER_ALUMNO)) {
                        startStudentsActivity(result);
                        //Cierro el login
                        finish();
                    } else {
                        showErrorMessage(result);
                    }

                }
            } else {
                // No reply: the form comes back, so the user can try again.
                showProgress(false);
                loginError.setText(R.string.unable_to_retrieve_info);
            }
        }
    }

    /**
     * Both fields are checked before returning, so both errors show at once.
     */
    private boolean validate() {
        mDni.setError(null);
        mPassword.setError(null);

        boolean valid = true;

        if (mDni.getText().length() == 0) {
            mDni.setError(getString(R.string.dni_error));
            valid = false;
        }

        if (mPassword.getText().length() == 0) {
            mPassword.setError(getString(R.string.password_error));
            valid = false;
        }

        return valid;
    }

    private void showErrorMessage(Teacher result) {
        showProgress(false);
        loginError.setText(result.errorMessage);
    }

    private void startTeachersActivity(Teacher result, int origin) {
        showProgress(false);
        MagicAppPreferenceManager.saveTeacheInPreferences(this, result);
        startTeachersMainActivity(result, origin);
    }
    private void startStudentsActivity(Teacher result) {
        showProgress(false);
        MagicAppPreferenceManager.saveTeacheInPreferences(this, result);
        startStudentsMainActivity(result, false);
    }

    private void startTeachersMainActivity(Teacher result, int origin) {
        Intent it = new Intent(this, StudentsActivity.class);
        it.putExtra("profesor", result);
        it.putExtra("EXTRA_ORIGIN",origin);
        startActivity(it);
    }
    private void startStudentsMainActivity(Teacher result, boolean comesFromNotif) {
        Intent it = new Intent(this, StudentWebviewActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task first, so Back from the web view does
        // not return to the login.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("alumno", result);
        it.putExtra("comesFromNotif", comesFromNotif);
        startActivity(it);
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        if (show) {
            mProgressView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the form's space reserved, so the layout does not shift while the
            // progress is shown.
            mFormView.setVisibility(View.INVISIBLE);
        } else {
            mProgressView.setVisibility(View.GONE);
            mFormView.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * First step of adding a student, which needs a study centre picked before going further. On
 * creation a background task shows a progress dialog and fetches the teacher's centres using the
 * dni and password stored in preferences. It then fills the centre spinner with them, or shows a
 * dialog that closes the screen when none come back. Each of the two buttons reads the selected
 * centre and continues only when its key is above zero. The key travels in a NewUserDefinition
 * under the NEW_USER extra, to the NFC scan step or to the manual entry step, and the scan button
 * also needs an NFC adapter that is present and enabled.
 */
package eu.welvilio.ctrll.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.model.CentroEstudios;
import eu.welvilio.ctrll.lib.model.NewUserDefinition;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import java.util.List;

public class NewStudent1Activity extends AppCompatActivity {

    /*****************/
    /* UI ELEMENTS   */
    /*****************/

    @BindView(R.id.newstudent_center_spinner)
    Spinner centerSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_student_1);
        // Fills centerSpinner and wires the two click handlers through
        // NewStudent1Activity_ViewBinding; it must follow setContentView so the views already
        // exist.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar can be null when the theme provides none, so the title and up arrow are
        // only set when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.new_student_1_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Descargar los centros de estudios que tiene el profesor.
        // The center list loads in the background. Until it arrives the spinner has no adapter, so
        // both buttons fall through to the selection toast.
        new AsyncCallGetCenters().execute();
    }



    @OnClick(R.id.newstudent_scandni_button)
    public void onScanDNIClicked() {

        // Comprobar NFC
        NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        // getDefaultAdapter returns null on devices without NFC hardware, which is how the two
        // error cases below are told apart.
        NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
        if (nfcAdapter == null || !nfcAdapter.isEnabled()) { // El dispositivo no tiene NFC o está apagado

            // A non-null adapter here means the hardware exists but is switched off, so the user
            // is told to turn it on rather than that NFC is missing.
            if (nfcAdapter != null) {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.new_student_1_error_nfcapagado))
                        .setPositiveButton(getString(R.string.aceptar), null)
                        .show();
                return;
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.new_student_1_error_sinnfc))
                        .setPositiveButton(getString(R.string.aceptar), null)
                        .show();
                return;
            }
        }

        // Comprobar centro seleccionado: key 0 is the list's "nothing chosen" entry
        if (centerSpinner.getSelectedItem() != null && ((CentroEstudios) centerSpinner.getSelectedItem()).getKey() > 0) {
            // Only the centre key is set here; putExtra needs NewUserDefinition to be Serializable
            // or Parcelable for it to travel in the intent.
            NewUserDefinition user = new NewUserDefinition();
            user.setCentro(((CentroEstudios) centerSpinner.getSelectedItem()).getKey());

            // The scan path opens NewStudent31Activity while the manual path opens
            // NewStudent2Activity; both read the same NEW_USER extra key.
            Intent intent = new Intent(this, NewStudent31Activity.class);
            intent.putExtra("NEW_USER", user);

            this.startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.new_student_1_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same centre check as the scan button but without the NFC requirement, so devices without NFC
     * can still add a student.
     */
    @OnClick(R.id.newstudent_entermanually_button)
    public void onEnterManuallyClicked() {
        // Comprobar centro seleccionado: key 0 is the list's "nothing chosen" entry
        if (centerSpinner.getSelectedItem() != null && ((CentroEstudios) centerSpinner.getSelectedItem()).getKey() > 0) {
            NewUserDefinition user = new NewUserDefinition();
            user.setCentro(((CentroEstudios) centerSpinner.getSelectedItem()).getKey());

            Intent intent = new Intent(this, NewStudent2Activity.class);
            intent.putExtra("NEW_USER", user);

            this.startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.new_student_1_error), Toast.LENGTH_SHORT).show();
        }
    }

    /*****************************/
    /* ACTION BAR NAV FUNCTIONS  */
    /*****************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts like the back button, and super's result is still returned after
        // handling it.
        if (id == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /***********************************/
    /* SPINNER ADAPTER CENTROS DE ESTUDIOS */
    /***********************************/

    /**
     * Adaptador para Spinner de Centros
     */
    class SpinnerAdapterCentroEstudios extends ArrayAdapter<CentroEstudios> {
        /**
         * Keeps the list handed to ArrayAdapter, which getCount, getItem and both view methods
         * read directly.
         */
        List<CentroEstudios> items;

        public SpinnerAdapterCentroEstudios(Context context, int textViewResourceId, List<CentroEstudios> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CentroEstudios getItem(int i) {
            return items.get(i);
        }


        @Override
        public int getPosition(CentroEstudios item) {
            return super.getPosition(item);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused and only a null one triggers inflation of
            // R.layout.spinner_item.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.spinner_item, null);
            }

            CentroEstudios c = items.get(position);

            // The centre's name is shown centred; a null entry leaves the reused view's previous
            // text in place.
            if (c != null) {
                ((TextView) v.findViewById(R.id.spinner_item_name)).setText(c.getName());
                ((TextView) v.findViewById(R.id.spinner_item_name)).setGravity(Gravity.CENTER);
            }

            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Draws the open dropdown rows the same way as the closed spinner, so both show the
            // centred name.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.spinner_item, null);
            }

            CentroEstudios c = items.get(position);

            if (c != null) {
                ((TextView) v.findViewById(R.id.spinner_item_name)).setText(c.getName());
                ((TextView) v.findViewById(R.id.spinner_item_name)).setGravity(Gravity.CENTER);
            }

            return v;
        }
    }

    /***********************************/
    /* WEBSERVICE CALLS                */
    /***********************************/

    public class AsyncCallGetCenters extends AsyncTask<Void, Void, List<CentroEstudios>> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(NewStudent1Activity.this);
            pd.setMessage(NewStudent1Activity.this.getString(R.string.cargando));
            pd.show();
        }

        @Override
        protected List<CentroEstudios> doInBackground(Void... params) {
            // Request centros de estudio
            VelocimetroService service = new VelocimetroService();
            // Reads the logged-in teacher saved in preferences; its dni and password are the
            // credentials for the centre request.
            Teacher teacher = MagicAppPreferenceManager.getTeacherFromPreferences(NewStudent1Activity.this);

            // Runs off the UI thread, so the network call does not block the screen; the list it
            // returns is handed to onPostExecute.
            return service.getListadoCentrosByProfesor(NewStudent1Activity.this, teacher.dni, teacher.password);
        }

        @Override
        protected void onPostExecute(List<CentroEstudios> centros) {
            super.onPostExecute(centros);
            pd.dismiss();

            // Comprobar resultados
            if (centros == null || centros.size() == 0) {
                new AlertDialog.Builder(NewStudent1Activity.this)
                        .setMessage(NewStudent1Activity.this.getString(R.string.new_student_1_error_sincentros))
                        .setPositiveButton(NewStudent1Activity.this.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the screen on accept keeps the user from reaching the
                                // buttons with nothing to select.
                                NewStudent1Activity.this.finish();
                            }
                        })
                        .show();
                return;
            }

            // Once the adapter is set, getSelectedItem returns a centre, so the button checks then
            // depend only on its key.
            centerSpinner.setAdapter(new SpinnerAdapterCentroEstudios(NewStudent1Activity.this, android.R.layout.simple_spinner_dropdown_item, centros));
        }
    }
}

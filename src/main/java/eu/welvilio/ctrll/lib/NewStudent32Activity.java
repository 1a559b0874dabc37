/*
 * Reads an identity card over NFC using the CAN passed in by the previous screen, copies the
 * card's data into the NEW_USER object, and opens NewStudent2Activity with it. onCreate turns on
 * reader mode; each discovered tag is stored in tagFromIntent and a MyTaskDG11 is started on the
 * UI thread. Its background step, CargarDGs, registers a DnieProvider for that tag and CAN, loads
 * the key store and reads data groups 1, 11 and 2 into fields. onPostExecute then maps those
 * fields onto the user definition on the UI thread, and only a successful read moves on.
 */
package eu.welvilio.ctrll.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.tsenger.androsmex.data.CANSpecDO;
import de.tsenger.androsmex.mrtd.DG11;
import de.tsenger.androsmex.mrtd.DG1_Dnie;
import de.tsenger.androsmex.mrtd.DG2;

import es.gob.jmulticard.jse.provider.DnieKeyStore;
import es.gob.jmulticard.jse.provider.DnieProvider;
import es.gob.jmulticard.jse.provider.MrtdKeyStoreImpl;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.jj2000.J2kStreamDecoder;
import eu.welvilio.ctrll.lib.model.NewUserDefinition;
import eu.welvilio.ctrll.lib.utils.Utils;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewStudent32Activity extends AppCompatActivity implements NfcAdapter.ReaderCallback {

    /**
     * Static, so it is shared by every instance of this activity; onCreate replaces it each time.
     */
    private static NfcAdapter myNfcAdapter;
    private String canNumber;
    private CANSpecDO canDnie;
    private DG11 m_dg11;
    private DG1_Dnie m_dg1;
    private DG2 m_dg2;
    /**
     * Set from the EF.COM tag list in CargarDGs and read later in the same method to decide which
     * data groups to fetch.
     */
    private boolean m_existDg1=false;
    private boolean m_existDg11=false;
    private boolean m_existDg2=false;
    /**
     * Written on the NFC callback thread and read by CargarDGs on the task's background thread.
     */
    private Tag tagFromIntent = null;
    private DnieKeyStore m_ksUserMrtd = null;

    private NewUserDefinition newUserDefinition;

    @BindView(R.id.new_student_3_2_status) TextView statusTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_student_3_2);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(getString(R.string.new_student_3_2_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        canNumber = getIntent().getStringExtra("CAN");
        newUserDefinition = getIntent().getParcelableExtra("NEW_USER");

        // The two empty strings fill the other constructor arguments; later code reads only the
        // CAN, through getCanNumber.
        canDnie= new CANSpecDO(canNumber, "", "");

        // The NDEF push message and callback are set to null so this screen offers nothing to
        // send.
        myNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        myNfcAdapter.setNdefPushMessage(null, this);
        myNfcAdapter.setNdefPushMessageCallback(null, this);
        // 1000 is the presence-check delay in milliseconds handed to the platform.
        enableReaderMode(1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        try {
            tagFromIntent = tag;
            MyTaskDG11 myTaskDG11 = new MyTaskDG11();
            // This callback runs on the NFC reader's thread; the task starts on the UI thread.
            runOnUiThread(myTaskDG11::execute);
        } catch (Exception e) {
            statusTextView.setText(getString(R.string.new_student_3_2_aproximadni));
            Toast.makeText(this, getString(R.string.new_student_3_2_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Polls only NFC-B tags and skips the platform's NDEF check, so discovered tags go straight to
     * onTagDiscovered with this activity as the callback; the return value is always true.
     */
    private boolean enableReaderMode(int presence) {
        int readerFlags = NfcAdapter.FLAG_READER_NFC_B |
                NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
        Bundle presenceCheckDelay = new Bundle();
        presenceCheckDelay.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, presence);
        myNfcAdapter.enableReaderMode(NewStudent32Activity.this, this, readerFlags, presenceCheckDelay);
        return true;
    }

        //Prepara el provider para acceder al DNIe
    public void CargarDGs() throws Exception
    {

        // Runs on the task's background thread and blocks while talking to the card; any exception
        // thrown here reaches doInBackground, which reports it.
        System.setProperty("es.gob.jmulticard.fastmode", "true");
        DnieProvider provider = new DnieProvider();
        provider.setProviderTag(tagFromIntent);

        String paddedCan = canDnie.getCanNumber();
        // Left-pads the CAN with zeros to at least six characters, for example 4821 becomes
        // 004821; longer values are left as they are.
        while (paddedCan.length() < 6) {
            paddedCan = "0" + paddedCan;
        }

        provider.setProviderCan(paddedCan);
        // Position 1 puts this provider ahead of all other installed security providers.
        Security.insertProviderAt(provider, 1);

        MrtdKeyStoreImpl ksAuthMrtd = new MrtdKeyStoreImpl();

        m_ksUserMrtd = new DnieKeyStore(ksAuthMrtd, provider, "MRTD");
        // Loads the key store with no stream and no password before any data group is read from
        // it.
        m_ksUserMrtd.load(null, null);
        try {
            //Copia los datagrupos si existen
            byte[] res1 = m_ksUserMrtd.getEFCOM().getTagList();

            // Each byte of the EF.COM tag list that matches one of the three cases sets the flag
            // for DG1, DG11 or DG2; any other byte is ignored.
            for (int i = 0; i < res1.length; i++) {
                switch (res1[i]) {
                    case 0x61:
                        m_existDg1 = true;
                        break;
                    case 0x6b:
                        m_existDg11 = true;
                        break;
                    case 0x75:
                        m_existDg2 = true;
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // A failure reading DG11 is only logged, and the field keeps its previous value. A card
        // without DG1 and failures on EF.COM, DG1 or DG2 end the read with an error.
        try {
            if (m_existDg1)
               m_dg1 = m_ksUserMrtd.getDatagroup1();
            else
               throw new Exception("EF.COM lists no DG1");

        } catch (Exception e1) {
            e1.printStackTrace();
            throw e1;
        }

        try {
            if (m_existDg11)
                m_dg11 = m_ksUserMrtd.getDatagroup11();

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (m_existDg2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusTextView.setText(getString(R.string.new_student_3_2_reading_picture));
                    }
                });
                m_dg2 = m_ksUserMrtd.getDatagroup2();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Runs one card read: onPreExecute shows the reading status, doInBackground calls CargarDGs
     * and returns whether it finished without an exception, and onPostExecute uses the data only
     * on true. On false the status has already been set to the new_student_3_2_aproximadni text,
     * so the next discovered tag starts a new task.
     */
    public class MyTaskDG11 extends AsyncTask<Void, Integer, Boolean> {

        private boolean bHayErrores = false;

        @Override
        protected void onPreExecute() {
            statusTextView.setText(getString(R.string.new_student_3_2_reading));
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                CargarDGs();
            } catch (Exception ex) {
                // The error is shown through runOnUiThread because doInBackground is not on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusTextView.setText(getString(R.string.new_student_3_2_aproximadni));
                        Toast.makeText(NewStudent32Activity.this, getString(R.string.new_student_3_2_error), Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // The key store is released once all data groups have been read.
                m_ksUserMrtd = null;

                //Apunta los datos en la definición de usuario
                newUserDefinition.setDniNumber(m_dg1.getOptData());
                newUserDefinition.setNombre(m_dg1.getName());
                // apellido1 is the first word, and apellido2 is the rest of the surname after the
                // first space. So "A B C" gives "A" and "B C".
                String[] surnames = m_dg1.getSurname().split(" ");
                newUserDefinition.setApellido1(surnames[0]);
                newUserDefinition.setApellido2(surnames.length>1?m_dg1.getSurname().substring(m_dg1.getSurname().indexOf(" ") + 1):"");
                newUserDefinition.setSexo(m_dg1.getSex());

                try
                {
                    // The DG1 date strings are parsed as day, month name and year in the device's
                    // default locale, so a value such as 05 Mar 1990 gives 05, 03 and 1990; if
                    // parsing fails the three fields keep their previous values and the read still
                    // succeeds.
                    Date d = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).parse(m_dg1.getDateOfBirth());
                    newUserDefinition.setDiaNac((String) DateFormat.format("dd", d));
                    newUserDefinition.setMesNac((String)DateFormat.format("MM", d));
                    newUserDefinition.setAnhoNac((String)DateFormat.format("yyyy", d));
                }
                catch (ParseException pe)
                {
                }

                try
                {
                    Date d = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).parse(m_dg1.getDateOfExpiry());
                    newUserDefinition.setDiaExp((String)DateFormat.format("dd", d));
                    newUserDefinition.setMesExp((String)DateFormat.format("MM", d));
                    newUserDefinition.setAnhoExp((String)DateFormat.format("yyyy", d));
                }
                catch (ParseException pe)
                {
                }
                newUserDefinition.setNacionalidad(m_dg1.getNationality());

                // Without DG11 the address parts are cleared, but the birthplace is not touched.
                if (m_dg11!=null) {
                    // Text after the first '<' is dropped. The address is split on '<' into
                    // street, town and province, in that order; a missing part is left empty.
                    newUserDefinition.setLugarNac(m_dg11.getBirthPlace().split("<")[0]);
                    String[] direccion = m_dg11.getAddress(0).split("<");
                    newUserDefinition.setDireccion(direccion[0]);
                    newUserDefinition.setLocalidad(direccion.length > 1 ? direccion[1] : "");
                    newUserDefinition.setProvincia(direccion.length > 2 ? direccion[2] : "");
                } else {
                    newUserDefinition.setDireccion("");
                    newUserDefinition.setLocalidad("");
                    newUserDefinition.setProvincia("");
                }

                // The DG2 bytes are decoded by J2kStreamDecoder into a Bitmap and stored as bytes;
                // any failure here, including a null m_dg2 when the card lists no DG2, leaves the
                // image unset and does not stop the flow.
                try {
                    J2kStreamDecoder j2kStreamDecoder = new J2kStreamDecoder();
                    Bitmap bm = j2kStreamDecoder.decode(new ByteArrayInputStream(m_dg2.getImageBytes()));
                    newUserDefinition.setImage(Utils.getBytesFromBitmap(bm));
                } catch (Exception e) {
                }

                // Only a successful read reaches here; the updated object goes to
                // NewStudent2Activity under the same NEW_USER key it arrived with.
                Intent i = new Intent(NewStudent32Activity.this, NewStudent2Activity.class);
                i.putExtra("NEW_USER", newUserDefinition);
                startActivity(i);
            }
        }
    }


}

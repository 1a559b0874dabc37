/*
 * Walks a teacher through adding a student, both by hand and from an electronic DNIe, and then
 * enrolling that student. Screens are chained by hand: each step is opened with setup(), and
 * next() waits for the intent that step starts, which the following step is then opened with.
 * Static helpers type, click, pick dates and read dialogs on the main looper. The DNIe path builds
 * mock NFC tags whose extras carry the card data, and checks how MRZ, address and photo end up in
 * the form. The backend's stored photos and student lists are read back to confirm what was saved.
 */
package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.model.CentroEstudios;
import eu.welvilio.ctrll.lib.model.NewUserDefinition;
import eu.welvilio.ctrll.lib.soap.StudentListResponse;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import es.gob.jmulticard.jse.provider.DnieProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** New student by hand, from the DNIe, and its enrolment. */
public class NewStudentTest extends AppRun {

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity to resumed, so its views and any loading it starts in
        // onCreate are in place on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity from, Class<?> to) {
        // Fails inside await if nothing starts, and fails here if an activity other than the
        // expected one starts. The intent is returned so the caller can open the next step with
        // its extras.
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // Clicks as a user would, once ButterKnife's debounce has let go of the last click.
    static void click(Activity activity, int id) {
        // Running the main looper's pending tasks first also lets any earlier posted work finish.
        // Without it, a second click straight after a first one can be swallowed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    static AlertDialog dialogSaying(Activity activity, int message) {
        return await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Returning null until the latest dialog is showing with exactly this message makes
            // await keep polling. An older or closed dialog never matches.
            return d != null && d.isShowing() && activity.getString(message).equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
        });
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The month is zero-based as in DatePicker, so (1990, 2, 5) is shown as 05/03/1990. Idling
     * after the positive click lets the listener write the date into the field.
     */
    static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The first step with the teacher's centres loaded.
    static NewStudent1Activity firstStep(Intent intent) {
        NewStudent1Activity first = open(NewStudent1Activity.class, intent);
        // A null adapter means the teacher's centres have not arrived yet. await returns once the
        // spinner holds them.
        await(() -> ((Spinner) first.findViewById(R.id.newstudent_center_spinner)).getAdapter());
        return first;
    }

    NewStudent1Activity firstStep() {
        // The teacher is logged in before the step is opened, as for every screen past login in
        // these tests.
        login(TEACHER_DNI, TEACHER_CLAVE);
        return firstStep(new Intent(context, NewStudent1Activity.class));
    }

    Intent withNewUser(Class<?> type) {
        // The minimal student definition every later step needs: only the centre is set, to 1, and
        // it travels under the "NEW_USER" key.
        NewUserDefinition user = new NewUserDefinition();
        user.setCentro(1);
        return new Intent(context, type).putExtra("NEW_USER", user);
    }

    NewStudent2Activity form(String dni) {
        login(TEACHER_DNI, TEACHER_CLAVE);
        NewStudent2Activity form = open(NewStudent2Activity.class, withNewUser(NewStudent2Activity.class));
        if (dni != null) {
            // A null DNI leaves the whole form empty, which the required-field test uses.
            fill(form, dni);
        }
        return form;
    }

    /**
     * Fills exactly the fields that the required-field test lists, apart from the password, which
     * the form fills itself.
     */
    static void fill(NewStudent2Activity form, String dni) {
        type(form, R.id.new_student_2_dni, dni);
        type(form, R.id.new_student_2_nombre, "Marta");
        type(form, R.id.new_student_2_apellido1, "Sanz");
        type(form, R.id.new_student_2_nacionalidad, "ESP");
        type(form, R.id.new_student_2_provincia, "Madrid");
        type(form, R.id.new_student_2_cod_postal, "28001");
        type(form, R.id.new_student_2_movil, "600999888");
        pickDate(form, R.id.new_student_2_fecha_nac, 1990, 2, 5);
    }

    // The photo the backend serves for a student, or null when there is no such student.
    byte[] servedPhoto(int id) throws Exception {
        // The backend address ends in "/ws", and swapping that for "/page/foto/<id>" gives the
        // photo page. For example, id 4 reads ".../page/foto/4".
        try (InputStream in = new URL(backend.url().replace("/ws", "/page/foto/" + id)).openStream()) {
            return in.readAllBytes();
        } catch (FileNotFoundException e) {
            // HttpURLConnection throws FileNotFoundException for a not-found reply, so an unknown
            // student reads as null rather than failing the test.
            return null;
        }
    }

    @Test
    public void teacherAddsAStudentByHandAndGoesOnToEnrolment() throws Exception {
        Teacher teacher = login(TEACHER_DNI, TEACHER_CLAVE);
        StudentsActivity students = open(StudentsActivity.class, new Intent(context, StudentsActivity.class).putExtra("profesor", teacher));
        await(() -> students.findViewById(R.id.add_student));
        click(students, R.id.add_student);
        NewStudent1Activity first = firstStep(next(students, NewStudent1Activity.class));
        picture(first, "new_student_1");
        Spinner centres = first.findViewById(R.id.newstudent_center_spinner);
        // The spinner holds two entries, and the named centre sits at position 1, which is then
        // chosen.
        assertEquals(2, centres.getCount());
        assertEquals("Autoescuela Welvilio Centro", ((CentroEstudios) centres.getItemAtPosition(1)).getName());
        centres.setSelection(1);
        click(first, R.id.newstudent_entermanually_button);
        Intent toForm = next(first, NewStudent2Activity.class);
        // The chosen position's centre, 1, must reach the manual form inside the NEW_USER extra.
        assertEquals(1, ((NewUserDefinition) toForm.getParcelableExtra("NEW_USER")).getCentro());

        NewStudent2Activity form = open(NewStudent2Activity.class, toForm);
        // The form opens with a password it made up: one to six digits.
        assertTrue(text(form, R.id.new_student_2_clave).matches("\\d{1,6}"));
        fill(form, "55667788L");
        type(form, R.id.new_student_2_apellido2, "Ortega");
        type(form, R.id.new_student_2_email, "marta@correo.example");
        pickDate(form, R.id.new_student_2_fecha_exp, 2030, 11, 25);
        // Both pickers used zero-based months, so 2 and 11 are shown as March and December.
        assertEquals("05/03/1990", text(form, R.id.new_student_2_fecha_nac));
        assertEquals("25/12/2030", text(form, R.id.new_student_2_fecha_exp));
        // The picker opens again on the date chosen.
        click(form, R.id.new_student_2_fecha_nac);
        DatePickerDialog again = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The picker reopens on the stored date and keeps the month zero-based: 2 for March and 5
        // for the day.
        assertEquals(2, again.getDatePicker().getMonth());
        assertEquals(5, again.getDatePicker().getDayOfMonth());
        again.dismiss();

        // A camera activity that answers ACTION_IMAGE_CAPTURE is registered, and the permission
        // granted, so the photo button launches the capture directly instead of asking for
        // permission first.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.camera", "org.camera.Capture"));
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.camera", "org.camera.Capture"), filter);
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(form, R.id.new_student_2_foto);
        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(12, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(10, 120, 200));
        // Without EXTRA_OUTPUT, a capture returns its bitmap in the "data" extra, which the form
        // must put into the photo view unchanged.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(((BitmapDrawable) ((ImageView) form.findViewById(R.id.new_student_2_foto)).getDrawable()).getBitmap().sameAs(photo));
        picture(form, "new_student_2");

        click(form, R.id.new_student_2_guardar_datos);
        // Saving asks whether to go on to enrolment, and the positive button answers yes.
        dialogSaying(form, R.string.new_student_2_should_redirect_to_generate_matricula).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent enrol = next(form, NewStudent4Activity.class);
        // The backend gives this first new student id 4, and the enrolment screen gets that id
        // together with centre 1.
        assertEquals(4, enrol.getIntExtra("ID_ALUMNO", 0));
        assertEquals(1, enrol.getIntExtra("ID_CENTRO", 0));
        assertTrue(form.isFinishing());

        // The dates went back into day, month and year; the photo went with the save.
        NewUserDefinition sent = ReflectionHelpers.getField(form, "newUserDefinition");
        // The shown dates are split back into two-digit day, two-digit month and year: 05/03/1990
        // becomes "05", "03" and "1990".
        assertEquals("05 03 1990 25 12 2030", String.join(" ", sent.getDiaNac(), sent.getMesNac(), sent.getAnhoNac(),
                sent.getDiaExp(), sent.getMesExp(), sent.getAnhoExp()));
        // The photo the backend stores for id 4 must decode to the same pixels that the camera
        // returned.
        Bitmap served = BitmapFactory.decodeByteArray(servedPhoto(4), 0, servedPhoto(4).length);
        assertTrue(served.sameAs(photo));
    }

    @Test
    public void withNoCentreChosenEitherButtonShowsTheToast() {
        NewStudent1Activity first = firstStep();
        nfcOn();
        // With position 0 left selected, both the manual button and the scan button must refuse
        // with the same toast. NFC is switched on first, so only the centre check can refuse the
        // scan.
        for (int button : new int[] {R.id.newstudent_entermanually_button, R.id.newstudent_scandni_button}) {
            ShadowToast.reset();
            click(first, button);
            assertEquals(first.getString(R.string.new_student_1_error), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void aSchoolsOnlyCentreCanBeChosen() {
        JsonObject db = ReflectionHelpers.getField(backend, "db");
        // With the backend's centre keyed "0" removed, the spinner holds one entry, and the manual
        // button goes on with centre 1 without any selection being made.
        db.getAsJsonObject("centros").remove("0");
        NewStudent1Activity first = firstStep();
        assertEquals(1, ((Spinner) first.findViewById(R.id.newstudent_center_spinner)).getCount());
        click(first, R.id.newstudent_entermanually_button);
        assertEquals(1, ((NewUserDefinition) next(first, NewStudent2Activity.class).getParcelableExtra("NEW_USER")).getCentro());
    }

    @Test
    public void emptyDatePartsOpenThePickerOnTodayAndACancelledCameraRequestIsRefused() {
        login(TEACHER_DNI, TEACHER_CLAVE);
        NewUserDefinition user = new NewUserDefinition();
        user.setCentro(1);
        // Empty date parts cannot be parsed into a date, so the picker must fall back to today.
        user.setDiaExp("");
        user.setMesExp("");
        user.setAnhoExp("");
        NewStudent2Activity form = open(NewStudent2Activity.class, new Intent(context, NewStudent2Activity.class).putExtra("NEW_USER", user));
        click(form, R.id.new_student_2_fecha_exp);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
        picker.dismiss();
        // Empty permission and result arrays stand for a request the user cancelled, which must be
        // treated as a refusal and explained in a dialog.
        form.onRequestPermissionsResult(10001, new String[0], new int[0]);
        dialogSaying(form, R.string.new_student_2_error_permiso_camara);
    }

    @Test
    public void emptyRequiredFieldsAreAllMarkedAtOnceAndNothingIsSent() throws Exception {
        NewStudent2Activity form = form(null);
        // The password the form filled in is cleared, so that every required field starts empty.
        type(form, R.id.new_student_2_clave, "");
        click(form, R.id.new_student_2_guardar_datos);
        dialogSaying(form, R.string.new_student_2_error).dismiss();
        int[] required = {R.id.new_student_2_clave, R.id.new_student_2_dni, R.id.new_student_2_nombre, R.id.new_student_2_apellido1,
                R.id.new_student_2_fecha_nac, R.id.new_student_2_nacionalidad, R.id.new_student_2_provincia,
                R.id.new_student_2_cod_postal, R.id.new_student_2_movil};
        for (int id : required) {
            // Each required field is marked by switching its background to the "nok" drawable.
            // Email is optional and keeps the normal one.
            assertEquals(R.drawable.signature_button_background_nok, background(form, id));
        }
        assertEquals(R.drawable.signature_button_background, background(form, R.id.new_student_2_email));
        picture(form, "new_student_2_marked");

        type(form, R.id.new_student_2_nombre, "Marta");
        // The other button runs the same checks. A field that is now filled loses its mark, and
        // the fields still empty keep theirs.
        click(form, R.id.new_student_2_rellenar_matricula);
        dialogSaying(form, R.string.new_student_2_error);
        assertEquals(R.drawable.signature_button_background, background(form, R.id.new_student_2_nombre));
        assertEquals(R.drawable.signature_button_background_nok, background(form, R.id.new_student_2_dni));
        settle();
        // No photo exists for id 4, which shows that neither button sent the student.
        assertNull(servedPhoto(4));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    static int background(Activity activity, int id) {
        // Compares the resource id a background was inflated from, because the drawables have no
        // other identity that can be checked.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void withoutAPhotoTheOtherButtonGoesStraightOnAndNoClosesTheForm() throws Exception {
        NewStudent2Activity form = form("55667788L");
        // This button skips the question dialog and goes straight to enrolment.
        click(form, R.id.new_student_2_rellenar_matricula);
        assertEquals(4, next(form, NewStudent4Activity.class).getIntExtra("ID_ALUMNO", 0));
        assertTrue(form.isFinishing());
        // A photo is stored even though none was taken.
        assertTrue(servedPhoto(4).length > 0);

        NewStudent2Activity other = form("66778899M");
        click(other, R.id.new_student_2_guardar_datos);
        // Answering no closes the form without starting enrolment, yet the student is still saved,
        // as the next id, 5.
        dialogSaying(other, R.string.new_student_2_should_redirect_to_generate_matricula).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(other::isFinishing);
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(servedPhoto(5).length > 0);
    }

    @Test
    public void aRefusedSaveShowsItsErrorAndKeepsTheForm() {
        // The backend refuses a DNI that already belongs to a student, and the typed data must
        // stay on the form so it can be corrected.
        NewStudent2Activity form = form(STUDENT_DNI);
        click(form, R.id.new_student_2_guardar_datos);
        dialogSaying(form, R.string.new_student_2_error_guardando);
        assertFalse(form.isFinishing());
        assertEquals(STUDENT_DNI, text(form, R.id.new_student_2_dni));
    }

    // New student from the DNIe.

    static String mrz(String dni, String birthSexExpiry, String names) {
        // Builds the three 30-character MRZ lines: a fixed prefix plus the DNI, then birth date,
        // sex and expiry with the nationality, then the names.
        return pad("IDESPBAA0005895" + dni) + "\n" + pad(birthSexExpiry + "ESP") + "\n" + pad(names);
    }

    static String pad(String line) {
        // Pads with '<' and cuts at 30. For example, "SMITH<<JOHN" has 11 characters and gets 19
        // fillers, and anything longer than 30 characters is cut.
        return (line + "<".repeat(30)).substring(0, 30);
    }

    static Tag card(String can, String mrz, String birthPlace, String address, byte[] photo) {
        Bundle data = new Bundle();
        data.putString(DnieProvider.EXTRA_CAN, can);
        data.putString(DnieProvider.EXTRA_MRZ, mrz);
        // The birth place is only added along with an address, so a birth place given without one
        // is dropped. A null MRZ is still put, as a null value under its key.
        if (address != null) {
            data.putString(DnieProvider.EXTRA_BIRTH_PLACE, birthPlace);
            data.putString(DnieProvider.EXTRA_ADDRESS, address);
        }
        if (photo != null) {
            data.putByteArray(DnieProvider.EXTRA_PHOTO, photo);
        }
        // Tag.createMockTag is hidden API, so it is reached by reflection. The bundle becomes the
        // extras of the tag's single technology.
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}), ClassParameter.from(int[].class, new int[] {3}),
                ClassParameter.from(Bundle[].class, new Bundle[] {data}), ClassParameter.from(long.class, 1L));
    }

    static byte[] jpeg2000(int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // next() throws when no JPEG 2000 writer is registered with ImageIO, so that codec must be
        // on the test classpath.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg2000").next();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(image);
        }
        return out.toByteArray();
    }

    void nfcOn() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Both are needed: the feature makes NFC present, and enabling the adapter makes it
        // switched on.
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
    }

    NewStudent32Activity reader(String can) {
        login(TEACHER_DNI, TEACHER_CLAVE);
        nfcOn();
        return open(NewStudent32Activity.class, withNewUser(NewStudent32Activity.class).putExtra("CAN", can));
    }

    static void assertForm(Activity form, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            // Arguments come in pairs of view id name and expected text. The name is looked up at
            // run time and also serves as the assertion message.
            int id = form.getResources().getIdentifier(idsAndTexts[i], "id", form.getPackageName());
            assertEquals(idsAndTexts[i], idsAndTexts[i + 1], text(form, id));
        }
    }

    @Test
    public void theDnieIsReadIntoTheForm() throws Exception {
        NewStudent1Activity first = firstStep();
        nfcOn();
        ((Spinner) first.findViewById(R.id.newstudent_center_spinner)).setSelection(1);
        click(first, R.id.newstudent_scandni_button);
        NewStudent31Activity canStep = open(NewStudent31Activity.class, next(first, NewStudent31Activity.class));
        type(canStep, R.id.newstudent_3_1_edittext, "123456");
        picture(canStep, "new_student_3_1");
        click(canStep, R.id.newstudent_3_1_acceptbutton);
        NewStudent32Activity reader = open(NewStudent32Activity.class, next(canStep, NewStudent32Activity.class));
        // The reader step must put the adapter in reader mode as soon as it opens.
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(reader)).isInReaderMode());
        picture(reader, "new_student_3_2");

        Tag card = card("123456", mrz("44556677K", "9003051F3004122", "GARCIA<LOPEZ<<MARIA<JOSE"), "TOLEDO<TOLEDO",
                "C. MAYOR 1<ALCALA DE HENARES<MADRID", jpeg2000(24, 32, 0xC81E3C));
        // Presented on the NFC reader's own thread, as on a device.
        Thread nfc = new Thread(() -> shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(card));
        nfc.start();
        nfc.join();
        Intent toForm = next(reader, NewStudent2Activity.class);
        assertEquals(1, ((NewUserDefinition) toForm.getParcelableExtra("NEW_USER")).getCentro());
        NewStudent2Activity form = open(NewStudent2Activity.class, toForm);
        // "GARCIA<LOPEZ<<MARIA<JOSE" splits at "<<" into surnames and names, giving GARCIA, LOPEZ
        // and "MARIA JOSE". The address's three parts fill street, town and province, and only the
        // first part of the birth place is kept.
        assertForm(form, "new_student_2_dni", "44556677K", "new_student_2_nombre", "MARIA JOSE", "new_student_2_apellido1", "GARCIA",
                "new_student_2_apellido2", "LOPEZ", "new_student_2_fecha_nac", "05/03/1990", "new_student_2_fecha_exp", "12/04/2030",
                "new_student_2_nacionalidad", "ESP", "new_student_2_lugar_nacimiento", "TOLEDO", "new_student_2_direccion", "C. MAYOR 1",
                "new_student_2_localidad", "ALCALA DE HENARES", "new_student_2_provincia", "MADRID");
        // The sex letter F in the second MRZ line selects the woman entry.
        assertEquals(NewStudent2Activity.SEX_MUJER, ((Spinner) form.findViewById(R.id.new_student_2_sexo)).getSelectedItem());
        Bitmap photo = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.new_student_2_foto)).getDrawable()).getBitmap();
        assertEquals(24, photo.getWidth());
        assertEquals(32, photo.getHeight());
        // The photo is checked at its centre. The encoded colour 0xC81E3C must survive decoding to
        // within 8 per channel.
        int pixel = photo.getPixel(12, 16);
        assertTrue(Math.abs(Color.red(pixel) - 0xC8) < 8 && Math.abs(Color.green(pixel) - 0x1E) < 8 && Math.abs(Color.blue(pixel) - 0x3C) < 8);
        picture(form, "new_student_2_dnie");
    }

    // The NFC check comes before the centre's, with a centre chosen.
    void scanSays(int message) {
        // NFC is not switched on here, so each test decides how far the NFC check gets.
        NewStudent1Activity first = firstStep();
        ((Spinner) first.findViewById(R.id.newstudent_center_spinner)).setSelection(1);
        click(first, R.id.newstudent_scandni_button);
        dialogSaying(first, message);
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void withoutNfcTheScanSaysSo() {
        scanSays(R.string.new_student_1_error_sinnfc);
    }

    @Test
    public void withNfcOffTheScanSaysSo() {
        // The feature is present but the adapter is not enabled, which must give the "switched
        // off" message instead of the "no NFC" one.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        scanSays(R.string.new_student_1_error_nfcapagado);
    }

    @Test
    public void theCanMustBeSixCharacters() {
        NewStudent31Activity canStep = open(NewStudent31Activity.class, withNewUser(NewStudent31Activity.class));
        // An empty CAN gets its own message, while 5 or 7 characters get the length message.
        click(canStep, R.id.newstudent_3_1_acceptbutton);
        assertEquals(canStep.getString(R.string.new_student_3_1_error), ShadowToast.getTextOfLatestToast());
        for (String can : new String[] {"12345", "1234567"}) {
            ShadowToast.reset();
            type(canStep, R.id.newstudent_3_1_edittext, can);
            click(canStep, R.id.newstudent_3_1_acceptbutton);
            assertEquals(canStep.getString(R.string.new_student_3_1_error_length), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(canStep).getNextStartedActivity());
    }

    @Test
    public void aWrongCanShowsTheErrorAndTheCardIsReadWhenPresentedAgain() {
        NewStudent32Activity reader = reader("654321");
        String dg1Only = mrz("44556677K", "0101017M3106309", "SMITH<<JOHN");
        // The reader expects CAN 654321 but the card was made with 123456, so reading fails.
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(card("123456", dg1Only, null, null, null));
        await(() -> reader.getString(R.string.new_student_3_2_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the status text goes back to asking for the card, and reader mode
        // stays on so the card can be presented again.
        assertEquals(reader.getString(R.string.new_student_3_2_aproximadni), text(reader, R.id.new_student_3_2_status));
        assertNull(shadowOf(reader).getNextStartedActivity());
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(reader)).isInReaderMode());

        // A card with DG1 only: no birth place, address or photo.
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(card("654321", dg1Only, null, null, null));
        NewStudent2Activity form = open(NewStudent2Activity.class, next(reader, NewStudent2Activity.class));
        // With no second surname, names or address on the card, those fields stay empty.
        // "0101017M3106309" yields 01/01/2001, a man and 30/06/2031.
        assertForm(form, "new_student_2_nombre", "JOHN", "new_student_2_apellido1", "SMITH", "new_student_2_apellido2", "",
                "new_student_2_fecha_nac", "01/01/2001", "new_student_2_fecha_exp", "30/06/2031", "new_student_2_lugar_nacimiento", "",
                "new_student_2_direccion", "", "new_student_2_localidad", "", "new_student_2_provincia", "");
        assertEquals(NewStudent2Activity.SEX_HOMBRE, ((Spinner) form.findViewById(R.id.new_student_2_sexo)).getSelectedItem());
        // Without a photo on the card, the form keeps its placeholder image.
        assertEquals(R.drawable.empty_userdetail_image,
                shadowOf(((ImageView) form.findViewById(R.id.new_student_2_foto)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCardWithoutItsDg1IsRefusedAndAShortAddressFillsWhatItHas() {
        NewStudent32Activity reader = reader("123456");
        // A tag with a null MRZ is refused with the same toast, and nothing starts.
        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(card("123456", null, null, null, null));
        await(() -> reader.getString(R.string.new_student_3_2_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(reader).getNextStartedActivity());

        shadowOf(NfcAdapter.getDefaultAdapter(reader)).dispatchTagDiscovered(card("123456",
                mrz("44556677K", "9003051F3004122", "GARCIA<<MARIA"), "TOLEDO", "C. MAYOR 1<ALCALA DE HENARES", null));
        NewStudent2Activity form = open(NewStudent2Activity.class, next(reader, NewStudent2Activity.class));
        // An address with only two parts fills street and town and leaves the province empty.
        assertForm(form, "new_student_2_direccion", "C. MAYOR 1", "new_student_2_localidad", "ALCALA DE HENARES", "new_student_2_provincia", "");
    }

    // Enrolment.

    NewStudent4Activity enrolment(int idAlumno) {
        NewStudent4Activity enrol = open(NewStudent4Activity.class, new Intent(context, NewStudent4Activity.class)
                .putExtra("ID_ALUMNO", idAlumno).putExtra("ID_CENTRO", 1));
        // The screen is ready once the teacher spinner has an adapter.
        await(() -> ((Spinner) enrol.findViewById(R.id.new_student_4_profesor)).getAdapter());
        return enrol;
    }

    static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void theNewStudentIsEnrolledWithTheChosenTeacher() {
        login(TEACHER_DNI, TEACHER_CLAVE);
        NewUserDefinition user = new NewUserDefinition();
        user.setCentro(1);
        user.setDniNumber("55667788L");
        user.setNombre("Marta");
        // The student is saved straight through the service, skipping the forms, and the id it
        // returns feeds the enrolment screen.
        int id = new VelocimetroService().guardarNuevoAlumno(context, TEACHER_DNI, TEACHER_CLAVE, user);
        NewStudent4Activity enrol = enrolment(id);
        Spinner permisos = spinner(enrol, R.id.new_student_4_permiso);
        Spinner profesores = spinner(enrol, R.id.new_student_4_profesor);
        assertEquals(2, permisos.getCount());
        assertEquals(2, profesores.getCount());
        permisos.setSelection(1);
        // Choosing the second licence narrows the teacher list to the one teacher who holds it,
        // and choosing the first brings both back. await covers the reload in between.
        await(() -> profesores.getCount() == 1);
        assertEquals("Laura Martín Gil", profesores.getSelectedItem().toString());
        permisos.setSelection(0);
        await(() -> profesores.getCount() == 2);
        profesores.setSelection(1);
        spinner(enrol, R.id.new_student_4_tarifa).setSelection(1);
        pickDate(enrol, R.id.new_student_4_fecha_inicio, 2025, 8, 1);
        // Month 8 is September, since the picker's months are zero-based.
        assertEquals("01/09/2025", text(enrol, R.id.new_student_4_fecha_inicio));
        ((CheckBox) enrol.findViewById(R.id.new_student_4_compartir_track)).setChecked(true);
        picture(enrol, "new_student_4");
        click(enrol, R.id.new_student_4_btn_guardar);
        // A successful save closes the screen with a confirmation toast.
        await(enrol::isFinishing);
        assertEquals(enrol.getString(R.string.new_student_4_guardado), ShadowToast.getTextOfLatestToast());

        StudentListResponse pedros = new VelocimetroService().studentList(context, "11223344B", "pedro");
        // The enrolment must appear in the other teacher's student list, matched by the student id
        // and name, which shows that the chosen teacher was stored.
        assertTrue(pedros.students.stream().anyMatch(s -> s.idGrupo.equals(String.valueOf(id)) && s.nombre.startsWith("Marta")));
    }

    @Test
    public void enrolmentWantsAStartDateAndAFailedSaveShowsItsError() {
        login(TEACHER_DNI, TEACHER_CLAVE);
        // Id 99 has no saved student behind it, which is what makes the second save fail.
        NewStudent4Activity enrol = enrolment(99);
        click(enrol, R.id.new_student_4_btn_guardar);
        // Without a start date, the save is refused before anything is sent.
        dialogSaying(enrol, R.string.new_student_4_error).dismiss();
        pickDate(enrol, R.id.new_student_4_fecha_inicio, 2025, 8, 1);
        click(enrol, R.id.new_student_4_btn_guardar);
        dialogSaying(enrol, R.string.new_student_4_error_guardando);
        assertFalse(enrol.isFinishing());
    }
}

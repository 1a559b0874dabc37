/*
 * Abstract base for Robolectric tests. Before each test it starts a backend, points the app at it,
 * registers the Picasso provider and resets the app's database. After each test it drains the main
 * looper and stops the backend. The login helper stores a session the way the app does. await and
 * settle pump the main looper while background work runs, and picture writes the window to a PNG.
 */
package eu.welvilio.ctrll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.squareup.picasso.PicassoProvider;

import eu.welvilio.ctrll.backend.Backend;
import eu.welvilio.ctrll.lib.database.AppDatabaseProvider;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: a fresh backend stand-in for each test, the login pointed at it, and helpers
 * to wait for the app's background tasks and to save a picture of a screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppRun {

    /**
     * These credentials must be accounts the backend seeds, or login fails.
     */
    public static final String TEACHER_DNI = "12345678Z";
    public static final String TEACHER_CLAVE = "1234";
    public static final String STUDENT_DNI = "87654321X";
    public static final String STUDENT_CLAVE = "abcd";

    protected Backend backend;
    protected Context context;

    @Before
    public void startBackend() {
        // Spinners tell their listener once per layout, as on a device, not again on every setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A new backend for each test keeps data from leaking between tests.
        backend = Backend.start();
        System.setProperty("ctrll.main_url", backend.url());
        // The application context used for preferences by the login helper.
        context = RuntimeEnvironment.getApplication();
        // The host's part of the manifest: Robolectric starts no content provider by itself.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The app keeps its database in a static field: each test starts with a new, empty one.
        ReflectionHelpers.setStaticField(AppDatabaseProvider.class, "database", null);
    }

    @After
    public void stopBackend() {
        // Runs what the test left queued, such as ButterKnife's re-enabling of clicks.
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is drained before the backend stops, so queued work still reaches a live
        // server.
        backend.stop();
    }

    /** Logs in as the app does and stores the session, returning the stored user. */
    protected Teacher login(String dni, String clave) {
        // A real web service call against the backend.
        Teacher user = new VelocimetroService().login(dni, clave);
        // The reply does not carry the credentials, so they are copied in before the teacher is
        // saved.
        user.dni = dni;
        user.password = clave;
        // Stores the per-user web service URL returned by login, so later app calls reach it.
        MagicAppPreferenceManager.setWebserviceUrl(context, user.webservice);
        MagicAppPreferenceManager.saveTeacheInPreferences(context, user);
        return user;
    }

    /** Runs the main looper, while background tasks work, until the supplier gives a non-null, non-false value. */
    public static <T> T await(Supplier<T> condition) {
        // Up to 500 rounds with a 20 ms sleep each, about ten seconds, before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            // Treats both null and Boolean.FALSE as not ready, so a supplier can return a view, an
            // intent or a boolean.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            sleep(20);
        }
        // Fails the test instead of hanging when the condition never holds.
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper for a while, so that background tasks can finish. */
    public static void settle() {
        // A fixed wait of 25 rounds of 20 ms, about half a second, for work with nothing to poll.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        // A last idle runs whatever the final sleep let background threads post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns an interruption into a test failure rather than ignoring it.
            throw new AssertionError(e);
        }
    }

    /** Saves a picture of the activity's window to target/screens/NAME.png. */
    public static void picture(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the folder on first use; mkdirs does nothing if it already exists.
        new File("target/screens").mkdirs();
        // An existing picture with the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

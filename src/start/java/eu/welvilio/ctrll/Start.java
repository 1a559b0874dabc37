package eu.welvilio.ctrll;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import eu.welvilio.ctrll.backend.Backend;
import eu.welvilio.ctrll.lib.MainActivity;
import eu.welvilio.ctrll.lib.StudentsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the app's host here. Starts the backend stand-in, points the login at
 * it, shows the login screen, logs in with the seeded teacher and shows the teacher's main screen.
 * The pictures land in target/screens/. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("ctrll.main_url", backend.url());

        Activity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(login, "login");
        ((EditText) login.findViewById(R.id.dni)).setText("12345678Z");
        ((EditText) login.findViewById(R.id.password)).setText("1234");
        login.findViewById(R.id.login).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }

        Activity students = Robolectric.buildActivity(StudentsActivity.class, next).setup().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        save(students, "students");
        backend.stop();
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screens/" + name + ".png");
    }
}

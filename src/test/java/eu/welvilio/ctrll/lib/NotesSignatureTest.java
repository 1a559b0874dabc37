/*
 * Drives the class-hours form opened for a teacher's class through its notes and signature
 * screens, acting on each screen and handing its result back to the form as the platform would.
 * open() clicks a form button, reads the intent the form started for a result and builds that
 * screen from it, keeping the intent in request. back() later replays request with the screen's
 * result, so each back() must follow the open() of the same screen. Every controller goes into
 * opened so that close() tears them all down after each test.
 */
package eu.welvilio.ctrll.lib;

import static eu.welvilio.ctrll.lib.ValorationTest.passed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.views.DrawingView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Notes and signature, opened from the class form. */
public class NotesSignatureTest extends AppRun {

    /**
     * Holds the form's controller and every screen's controller, so close() can end them all in
     * one pass.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private InsertHoursActivity form;
    /**
     * The intent of the last screen the form started. A second open() before back() replaces it.
     */
    private Intent request;

    @Before
    public void openForm() {
        ActivityController<InsertHoursActivity> c = Robolectric.buildActivity(InsertHoursActivity.class,
                ValorationTest.newClassIntent(context, login(TEACHER_DNI, TEACHER_CLAVE))).setup();
        opened.add(c);
        form = c.get();
    }

    @After
    public void close() {
        // Ends each activity in lifecycle order: pause, then stop, then destroy.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** Clicks the form's button and opens the screen it asks for. */
    private <T extends Activity> T open(int button, Class<T> type) {
        form.findViewById(button).performClick();
        // Taken from the form's shadow, since the form starts the screen for a result. If the
        // click started nothing, there is no intent to read here.
        request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, passed(request)).setup();
        opened.add(c);
        return c.get();
    }

    /** Hands the finished screen's result back to the form. */
    private Intent back(Activity screen) {
        // The screen must have finished itself with RESULT_OK before its result is read.
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = passed(shadow.getResultIntent());
        // Hands the result to the form as the answer to the stored request. The returned data lets
        // the test check its extras.
        shadowOf(form).receiveResult(request, shadow.getResultCode(), data);
        return data;
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly.
     * Buttons count, being TextViews. The loop condition skips views that have no children, and a
     * miss returns null.
     */
    private static View button(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity screen, int text) {
        button(screen.getWindow().getDecorView(), screen.getString(text)).performClick();
        // Runs the work the click posted to the main looper before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String formText(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void notesAndExerciseAreEditedSharedAndReturned() {
        NotesActivity notes = open(R.id.notes_layout, NotesActivity.class);
        EditText text = notes.findViewById(R.id.notes_editText);
        assertEquals(notes.getString(R.string.observaciones), text.getHint().toString());
        text.setText("Buena clase");
        picture(notes, "notes");
        click(notes, R.string.guardar);
        assertEquals("Buena clase", back(notes).getStringExtra("notes"));
        assertEquals("Buena clase", formText(R.id.hours_notes_textView));

        // Reopening the notes screen shows the saved text, so the form passes its current notes
        // when it starts the screen.
        notes = open(R.id.notes_layout, NotesActivity.class);
        text = notes.findViewById(R.id.notes_editText);
        assertEquals("Buena clase", text.getText().toString());
        text.append(", sin fallos");
        click(notes, R.string.share);
        // The share request comes from the notes screen, not from the form, so it is read from
        // that screen's shadow.
        Intent chooser = shadowOf(notes).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Buena clase, sin fallos", send.getStringExtra(Intent.EXTRA_TEXT));

        // This replaces request. The notes screen opened above is never finished, so the appended
        // text never reaches the form, and the last assert below confirms it.
        NotesActivity exercise = open(R.id.ejercicio_layout, NotesActivity.class);
        text = exercise.findViewById(R.id.notes_editText);
        assertEquals(exercise.getString(R.string.ejercicio), text.getHint().toString());
        text.setText("Rotondas");
        click(exercise, R.string.guardar);
        back(exercise);
        assertEquals("Rotondas", formText(R.id.ejercicio_textView));
        assertEquals("Buena clase", formText(R.id.hours_notes_textView));
    }

    /**
     * Sends one horizontal gesture at height y: DOWN at x=20, MOVE at 80 and 140, UP at 200, with
     * events 10 ms apart and sharing one down time. The stroke spans x from 20 to 200.
     */
    private static void stroke(View view, float y) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], 20 + i * 60, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void signatureIsDrawnClearedAndReturnedAsPng() {
        SignatureActivity signature = open(R.id.signature_teacher_button, SignatureActivity.class);
        DrawingView pad = signature.findViewById(R.id.drawing_canvas);
        // The pad's container is the pad's width divided by 2.5, within 1 pixel. For example, a
        // width of 500 gives a height of 200.
        assertEquals(pad.getWidth() / 2.5, ((View) pad.getParent()).getHeight(), 1);
        stroke(pad, 20);
        // The stroke at y=20 is wiped here, so only the stroke at y=60 should reach the result.
        click(signature, R.string.borrar);
        stroke(pad, 60);
        picture(signature, "signature");
        click(signature, R.string.guardar);

        // The result carries the drawing as Base64-encoded PNG bytes, decoded here into a bitmap
        // the size of the pad.
        byte[] png = Base64.decode(back(signature).getStringExtra("signatureBase64"), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(pad.getWidth(), bitmap.getWidth());
        assertEquals(pad.getHeight(), bitmap.getHeight());
        // Points (100,60) and (180,60) lie on the kept stroke. Point (100,20) shows the cleared
        // stroke is gone, and (100,100) lies off both strokes, so both stay transparent.
        assertEquals(Color.BLACK, bitmap.getPixel(100, 60));
        assertEquals(Color.BLACK, bitmap.getPixel(180, 60));
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 20)));
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 100)));
    }
}

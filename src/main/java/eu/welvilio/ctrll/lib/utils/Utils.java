/*
 * Static helpers with no shared state: network check, valoration counts over evaluation questions,
 * PNG encoding and hiding the keyboard. Both getNumberOfValorations overloads go through
 * countValorations, so they count the same way.
 */
package eu.welvilio.ctrll.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import eu.welvilio.ctrll.lib.content.CtrlLPosition;
import eu.welvilio.ctrll.lib.content.GrupoPreguntasEvaluacion;
import eu.welvilio.ctrll.lib.content.PreguntaEvaluacion;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Small helpers shared by the activities and the web service client.
 */
public class Utils {

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Uses the deprecated NetworkInfo API, which reports only the default network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Counts the valorations with this value ("0" comment, "1" red, "2" orange, "3" green) over
     * every question of every group.
     */
    public static int getNumberOfValorations(String value, ArrayList<GrupoPreguntasEvaluacion> grupos) {
        int count = 0;
        // Sums over every group and question. Two questions holding "3","1","3" and "3" give 3 for
        // value "3".
        for (GrupoPreguntasEvaluacion grupo : grupos) {
            for (PreguntaEvaluacion pregunta : grupo.getPreguntas()) {
                count += countValorations(value, pregunta);
            }
        }
        return count;
    }

    /**
     * The same count for one question, as text for a TextView.
     */
    public static String getNumberOfValorations(String value, PreguntaEvaluacion pregunta) {
        return String.valueOf(countValorations(value, pregunta));
    }

    private static int countValorations(String value, PreguntaEvaluacion pregunta) {
        int count = 0;
        for (CtrlLPosition position : pregunta.getValorations()) {
            // Calling equals on value means a position whose valoration is null never matches,
            // though a null value would throw.
            if (value.equals(position.getValoration())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // A new View has no window, so its token is null when nothing holds focus.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

/*
 * Wraps the runtime permission request, and reads one permission's outcome from the parallel
 * arrays returned by onRequestPermissionsResult.
 */
package eu.welvilio.ctrll.lib.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission helpers.
 */
public class PermissionUtils {

    /**
     * Asks for one permission; the answer comes back in onRequestPermissionsResult with this code.
     */
    public static void requestPermission(Activity activity, int requestCode, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * True when the permission is in the result and was granted.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        // The two arrays are parallel: grantResults[i] belongs to permissions[i]. The first match
        // decides the result.
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        // Also reached when the arrays are empty, as after an interrupted request, so that counts
        // as not granted.
        return false;
    }
}

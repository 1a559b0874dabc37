/*
 * Opens the system chooser to send a link as plain text, titled with the share string resource.
 */
package eu.welvilio.ctrll.lib.utils;

import android.app.Activity;
import android.content.Intent;

import eu.welvilio.ctrll.R;

/**
 * Shares a link through the system share sheet.
 */
public class ShareHelper {

    private Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void share(String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        // Wrapping in createChooser always shows the picker, titled with R.string.share.
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share)));
    }
}

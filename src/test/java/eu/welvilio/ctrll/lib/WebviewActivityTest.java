/*
 * Starts WebviewActivity under Robolectric with an intent that carries a title, a page URL and,
 * optionally, a back-navigation flag. It then checks the action bar title, the loaded URL, and how
 * Back and Up act on the WebView's history.
 */
package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

/** Web pages. */
public class WebviewActivityTest extends AppRun {

    private WebviewActivity activity;
    private ShadowWebView web;

    /**
     * The page address comes from the backend's SOAP URL with "/ws" swapped for "/page/<page>". A
     * null navigateBack leaves the extra out of the intent. The shadow is told it can go back, so
     * each test starts with history to step through.
     */
    private void open(String page, Boolean navigateBack) {
        Intent intent = new Intent(context, WebviewActivity.class).putExtra("titulo", "Ajustes")
                .putExtra("url", backend.url().replace("/ws", "/page/" + page));
        if (navigateBack != null)
            intent.putExtra("navigate_back_enabled", navigateBack);
        activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        web = shadowOf((WebView) activity.findViewById(R.id.webview));
        web.setCanGoBack(true);
    }

    @Test
    public void showsTheTitledPageAndBackGoesBackInsideIt() {
        open("configuracion?profesor=1", null);
        assertEquals("Ajustes", activity.getSupportActionBar().getTitle().toString());
        assertEquals(backend.url().replace("/ws", "/page/configuracion?profesor=1"), web.getLastLoadedUrl());
        // The page's own URL is not overridden, so it stays in the WebView.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(activity.findViewById(R.id.webview), web.getLastLoadedUrl()));
        picture(activity, "webview");
        // While the WebView can go back, Back steps back once and keeps the activity open. Once
        // the shadow reports no history, Back finishes the activity.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNavigatingBackBackAndUpClose() {
        open("agenda_nc?profesor=1", false);
        // With back navigation off, Up finishes the activity even though the WebView could go
        // back, and goBack is never called.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(0, web.getGoBackInvocations());
    }
}

/*
 * Robolectric tests of StudentWebviewActivity, the web area a student reaches after logging in.
 * Each test first calls open(), which logs in against the test backend, takes the intent
 * MainActivity then starts, and builds the area from it. The shadow WebView exposes the download
 * listener, WebViewClient and WebChromeClient the activity installed, so the tests call them
 * directly instead of driving a real page. The tests cover the logout confirmation, storage-gated
 * downloads through DownloadManager, app links with store fallbacks, the file chooser round trip,
 * and full-screen video with back navigation. The fields are only set by open(), so every test
 * must call it before touching them.
 */
package eu.welvilio.ctrll.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import eu.welvilio.ctrll.AppRun;
import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.utils.CTRLLWebChromeClient;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The student's area. */
public class StudentWebviewTest extends AppRun {

    /**
     * The only permission the download path asks for, and the one answer() reports back.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Filled by open(); null until it runs.
     */
    private Teacher student;
    private StudentWebviewActivity activity;
    private ShadowWebView web;

    /** Logs in as the seeded student and opens the area the way the login screen forwards to it. */
    private void open() {
        student = login(STUDENT_DNI, STUDENT_CLAVE);
        // Once logged in, MainActivity forwards instead of showing the login form, so the area is
        // started with exactly the extras the app would pass.
        Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        activity = Robolectric.buildActivity(StudentWebviewActivity.class, next).setup().get();
        // The shadow records the last loaded URL and the listeners and clients that the activity
        // set on the view.
        web = shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void areaLoadsTheLinkRegistersTheTokenAndLogsOutAfterAsking() {
        // The token is saved before the screen is created so the activity finds it at start-up and
        // sends it to the backend; saving it later would leave nothing to register.
        MagicAppPreferenceManager.saveFCMToken(context, "token-1");
        open();
        assertEquals(student.enlace_alumno, web.getLastLoadedUrl());
        // The backend is polled through await rather than read once, so the check waits for the
        // registration to arrive.
        assertEquals("token-1", await(() -> backend.token(STUDENT_DNI)));
        picture(activity, "student_area");

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The logout control is found by its label among the toolbar's children; if no child
        // matches, logout stays null and the click below throws, failing the test.
        View logout = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof TextView && activity.getString(R.string.cerrar).equals(((TextView) v).getText().toString()))
                logout = v;
        }
        logout.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_exit), shadowOf(dialog).getMessage().toString());
        // The negative button must leave the session and the activity untouched.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(MagicAppPreferenceManager.loggedIn(context));
        assertFalse(activity.isFinishing());

        logout.performClick();
        // Only the positive button clears the login and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(MagicAppPreferenceManager.loggedIn(context));
        assertTrue(activity.isFinishing());
    }

    private void download(String file, String disposition) {
        // Swaps the page part of the student link for the file path, so the download points at the
        // same host; the user agent, disposition, MIME type and length 10 are passed as the
        // WebView would pass them.
        web.getDownloadListener().onDownloadStart(student.enlace_alumno.replace("alumno?idgrupo=1", file), "UA", disposition, "application/pdf", 10);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE));
    }

    private void answer(int... results) {
        // Plays the system's reply to request code 10001; with no results the permission array is
        // empty as well, which is how a dismissed request arrives.
        activity.onRequestPermissionsResult(10001, results.length == 0 ? new String[0] : new String[]{STORAGE}, results);
    }

    @Test
    public void downloadAsksForStorageThenEnqueuesTheFileUnderItsName() {
        open();
        download("docs/informe.pdf", null);
        // Without the permission, the first download only asks for it and enqueues nothing.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10001, asked.requestCode);
        assertArrayEquals(new String[]{STORAGE}, asked.requestedPermissions);
        assertEquals(0, downloads().getRequestCount());

        // The grant is recorded on the application as well as delivered to the callback, so the
        // next download's permission check passes and skips the prompt.
        shadowOf((Application) context).grantPermissions(STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(student.enlace_alumno.replace("alumno?idgrupo=1", "docs/informe.pdf"), request.getUri().toString());
        // With a null disposition, both the title and the destination file come from the URL's
        // last segment.
        assertEquals("informe.pdf", request.getTitle().toString());
        assertEquals("informe.pdf", request.getDestination().getLastPathSegment());
        assertEquals("application/pdf", request.getMimeType().toString());
        assertEquals("Descargando fichero...", ShadowToast.getTextOfLatestToast());

        // With the permission held, the next download goes straight on; the server's name wins.
        download("descarga?id=3", "attachment; filename=\"notas.pdf\"");
        // Index 1 because the first request is still recorded at index 0.
        assertEquals("notas.pdf", shadowOf(downloads().getRequest(1)).getTitle().toString());
    }

    @Test
    public void refusedOrDismissedStoragePermissionDownloadsNothing() {
        open();
        download("docs/informe.pdf", null);
        // An empty answer counts as dismissed: no error dialog appears.
        answer();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // An explicit denial shows the storage error dialog, and neither answer enqueues a
        // download.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.error_permiso_almacenamiento),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, downloads().getRequestCount());
    }

    private void install(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // The package name depends on the URI length, which differs for the three URIs used here,
        // so each registered target is distinct.
        info.activityInfo.packageName = "app" + uri.length();
        info.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private String whatsApp(String link) {
        // Returning true means the WebView does not load the link itself; the data of the started
        // activity shows which target was chosen.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.findViewById(R.id.webview), link));
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void whatsAppLinkGoesToTheAppOrElseTheStore() {
        open();
        String link = "whatsapp://send/?phone=34600111222";
        String market = "market://details?id=com.whatsapp";
        String store = "https://play.google.com/store/apps/details?id=com.whatsapp";
        // With checkActivities on, starting an intent that nothing resolves fails, so the activity
        // has to choose a target that is installed.
        shadowOf((Application) context).checkActivities(true);
        // Targets are added one at a time: with only the web store installed, the store page
        // opens; adding the market handler makes the market link win; adding a handler for the
        // link makes the link itself win.
        install(store);
        assertEquals(store, whatsApp(link));
        install(market);
        assertEquals(market, whatsApp(link));
        install(link);
        assertEquals(link, whatsApp(link));
        // The student's own link is not overridden and stays inside the WebView.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(activity.findViewById(R.id.webview), student.enlace_alumno));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        // Robolectric has no WebView provider: this one's parseFileChooserResult takes the intent's data.
        ClassLoader loader = getClass().getClassLoader();
        // Answers every Statics call with the result intent's data (argument 1) wrapped in a
        // one-element array, or null when no intent came back.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (p, m, a) -> a[1] == null ? null : new Uri[]{((Intent) a[1]).getData()});
        // The fake provider hands out the Statics proxy for getStatics and returns null for any
        // other call.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(loader,
                new Class<?>[]{WebViewFactoryProvider.class}, (p, m, a) -> m.getName().equals("getStatics") ? statics : null));
        try {
            chooseFile();
        } finally {
            // Cleared in finally so later tests never see the fake provider, even when chooseFile
            // fails.
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
    }

    private void chooseFile() {
        open();
        WebView view = activity.findViewById(R.id.webview);
        // Arrays let the callback lambdas store what the page receives.
        Uri[][] got = new Uri[2][];
        boolean[] answered = new boolean[1];
        // The chrome client uses createIntent for the content request and wraps it in a chooser,
        // as the asserts below check.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // Returning true tells the WebView the callback will be answered; answered[0] becomes true
        // only if the callback receives null.
        assertTrue(web.getWebChromeClient().onShowFileChooser(view, v -> answered[0] = v == null, params));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CTRLLWebChromeClient.FILE_CHOOSER_REQUEST, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A cancelled chooser must still answer the pending callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // A cancelled chooser answers the page with no file at once, so the page can ask again.
        assertTrue(answered[0]);
        // A second request is accepted because the first callback was already answered.
        web.getWebChromeClient().onShowFileChooser(view, v -> got[1] = v, params);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/foto.jpg");
        // RESULT_OK with data goes through the fake statics, so the page receives a one-element
        // array holding the picked URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[1]);
    }

    @Test
    public void fullScreenVideoAndBackGoBackInsideThePageFirst() {
        open();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The page's root view is the first child of the content frame; the custom view is added
        // next to it.
        View page = content.getChildAt(0);
        View video = new View(activity);
        boolean[] hidden = new boolean[1];
        // Showing a custom view hides the page and attaches the video to the content frame.
        web.getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(content, video.getParent());
        picture(activity, "student_area_fullscreen");

        // History is available, yet the first back press only leaves full screen: the hide
        // callback runs, the video is detached, the page reappears, and goBack is not called.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(0, web.getGoBackInvocations());

        // With full screen closed, back steps back in the page while it has history and finishes
        // the activity only when it has none.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

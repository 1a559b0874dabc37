/*
 * Shows a student's area page inside a WebView, using the Teacher passed in the launching intent.
 * onCreate turns on JavaScript and DOM storage and hands whatsapp links to other apps. It also
 * sends file downloads to DownloadManager once storage permission is held, loads the student's
 * link and, when an FCM token is stored, saves it through VelocimetroService on a background task.
 * The download listener keeps the request details in fields, so downloadDocument can run either at
 * once or later from onRequestPermissionsResult. The Back button first leaves full-screen video,
 * then steps back in page history, and only then closes; onActivityResult completes the file
 * chooser the chrome client opened.
 */
package eu.welvilio.ctrll.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.soap.Teacher;
import eu.welvilio.ctrll.lib.soap.VelocimetroService;
import eu.welvilio.ctrll.lib.utils.CTRLLWebChromeClient;

import java.net.URISyntaxException;

/**
 * Actividad que carga y muestra una página de velocimetro en un webview
 */

public class StudentWebviewActivity extends AppCompatActivity  {

    /**
     * Read from the "alumno" parcelable extra; onCreate dereferences it, so the launching intent
     * must carry it.
     */
    private Teacher alumno;
    boolean comesFromOnCreate;

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.webview) WebView webview;

    /**
     * This field and the three below hold the last download the page started; a second download
     * before the permission answer overwrites them.
     */
    private String url;
    private String userAgent;
    private String contentDisposition;
    private String mimetype;
    /**
     * Matched in onRequestPermissionsResult to resume the pending download.
     */
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_PERMISSION = 10001;
    /**
     * Shared with onBackPressed and onActivityResult, which read its full-screen state and its
     * pending file callbacks.
     */
    CTRLLWebChromeClient webChromeClient;

    public StudentWebviewActivity() {
        comesFromOnCreate = true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_webview);
        // Must follow setContentView, because the lookup needs the inflated webview.
        ButterKnife.bind(this);

        alumno = getIntent().getParcelableExtra("alumno");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar () != null) {
            getSupportActionBar().setTitle(getString(R.string.area_alumnos));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Compatibility mode lets an https page load some plain-http subresources instead of
            // blocking them all.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webview.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {

                // Only the whatsapp scheme is intercepted; returning false for any other URL lets
                // the WebView load it itself.
                Uri uri = Uri.parse(url);
                if ((uri.getScheme() != null) && (uri.getScheme().equalsIgnoreCase("whatsapp")))
                {
                    //Support for deep linking, for example: whatsapp://send/?phone=...
                    try
                    {
                        // URI_INTENT_SCHEME builds an intent straight from the link, including its
                        // parameters.
                        Intent sendIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        // A null result means no installed app handles the link.
                        if (sendIntent.resolveActivity(getPackageManager()) != null)
                        {
                            //Si se ha encontrado la intent del deeplink lanzamos la Actividad que responda
                            startActivity(sendIntent);
                        }
                        else
                        {
                            //Si no se ha encontrado tratamos de abrir play store
                            try
                            {
                                // The store app is tried first, and if no app can show it, the web
                                // listing opens in a browser.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                            }
                            catch (ActivityNotFoundException e)
                            {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                            }
                        }
                        // True tells the WebView the link was handled, so it does not try to load
                        // the whatsapp URL itself.
                        return true;
                    }
                    catch (URISyntaxException e)
                    {
                        Log.e("CTRL L", e.getMessage());
                        // A malformed link returns false, leaving the WebView to attempt it as a
                        // normal load.
                        return false;
                    }
                }
                return false;
            }


            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
            {
                // The default handling cancels the load, so pages with certificate errors do not
                // display.
                super.onReceivedSslError(view, handler, error);
            }
        });
        webChromeClient = new CTRLLWebChromeClient(this);
        webview.setWebChromeClient(webChromeClient);

        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            StudentWebviewActivity.this.url = url;
            StudentWebviewActivity.this.userAgent = userAgent;
            StudentWebviewActivity.this.contentDisposition = contentDisposition;
            StudentWebviewActivity.this.mimetype = mimetype;

            // From API 23 the storage permission is granted at run time; on older versions it
            // comes with the install.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(ContextCompat.checkSelfPermission(StudentWebviewActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // No download starts here; it resumes in onRequestPermissionsResult if the
                    // user grants the permission.
                    ActivityCompat.requestPermissions(StudentWebviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_PERMISSION);
                }
                else {
                    downloadDocument();
                }
            }
            else
            {
                downloadDocument();
            }

        });

        // For example, an enlace_alumno of "page?id=5" opened from a notification becomes
        // "page?id=5&Voy=Notificaciones"; otherwise the link is used unchanged.
        String target_web = alumno.enlace_alumno + (getIntent().getBooleanExtra("comesFromNotif", false) ? "&Voy=Notificaciones" : "");

        Log.d("CTRL-L", target_web);
        webview.loadUrl(target_web);

        if(MagicAppPreferenceManager.getFCMToken(this) != null)
        {
            Log.d("CTRLL_Token", "Hay token");
            // The token is sent with the student's dni and password on a background task, keeping
            // the network call off the main thread.
            new AsyncCallSaveToken(alumno.dni, alumno.password, MagicAppPreferenceManager.getFCMToken(this)).execute();
        }
        else
        {
            Log.d("CTRLL_Token", "No hay token");
        }

        comesFromOnCreate = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume, including a return from another app, clears all of this app's shown
        // notifications.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    private void downloadDocument() {
        // Uses the fields stored by the download listener, so it must only run after the listener
        // has set them.
        DownloadManager.Request request= new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);

        // The WebView's cookies for the URL are copied into the request, so the server sees the
        // same session as the page.
        String cookies= CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Descargando fichero...");

        // The file name is guessed from the URL, content disposition and MIME type; the same name
        // serves as the notification title and the file name in Downloads.
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        dm.enqueue(request);

        Toast.makeText(StudentWebviewActivity.this, "Descargando fichero...", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_PERMISSION: {
                // An interrupted request returns an empty array, in which case nothing happens and
                // the download is dropped.
                if (grantResults.length> 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                       downloadDocument();
                    } else {
                        // On denial, a non-cancelable dialog explains the error and only its OK
                        // button dismisses it; the pending download is not retried.
                        AlertDialog.Builder builder = new AlertDialog.Builder(StudentWebviewActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.error_permiso_almacenamiento);
                        builder.setPositiveButton(R.string.ok, null);

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
                break;
            }
        }

    }

    /**
     * Maneja la pulsación del botón de cerrar sesión
     */
    public void logoutClicked(View view)
    {
        // Confirming removes the stored authentication preferences and closes the screen; the No
        // button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setMessage(getString(R.string.confirm_exit)).setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            MagicAppPreferenceManager.removeAuthPreferences(StudentWebviewActivity.this);
            finish();
        }).setNegativeButton(getString(R.string.no), null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow is treated as Back, so it also steps back through page
            // history first.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Order matters: leaving full screen comes before page history, so Back never navigates
        // the page away while video is full screen.
        if(webChromeClient.isFullScreenActivated()) {
            webChromeClient.onHideCustomView();
        }
        else if (this.webview.canGoBack()) {
            this.webview.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Resultado del selector de ficheros abierto por el webview
        if(requestCode == CTRLLWebChromeClient.FILE_CHOOSER_REQUEST) {

            if(resultCode == RESULT_OK) {
                // A successful result can still come without an intent, which yields a null URI.
                Uri result = intent == null ? null : intent.getData();

                // mUploadMessage takes a single URI, while afterLolipop takes an array on API 21
                // and up; parseResult converts the intent into that array.
                if (webChromeClient.mUploadMessage != null) {
                    webChromeClient.mUploadMessage.onReceiveValue(result);
                } else if (webChromeClient.afterLolipop != null &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webChromeClient.afterLolipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    webChromeClient.afterLolipop = null;
                }

                // Clearing the callback lets the next chooser start fresh, since a callback may
                // only be answered once.
                webChromeClient.mUploadMessage = null;
            } else {
                // A cancelled chooser answers the page with no file, so its file input works again.
                if (webChromeClient.mUploadMessage != null) webChromeClient.mUploadMessage.onReceiveValue(null);
                if (webChromeClient.afterLolipop != null) webChromeClient.afterLolipop.onReceiveValue(null);
                webChromeClient.mUploadMessage = null;
                webChromeClient.afterLolipop = null;
            }

        }
    }


    /**
     * An inner, non-static class, so it can pass the enclosing activity as the context for
     * saveToken.
     */
    public class AsyncCallSaveToken extends AsyncTask<Void, Integer, Void>
    {
        private String dni;
        private String password;
        private String fcmToken;

        private AsyncCallSaveToken(String dni, String password, String fcmToken)
        {
            this.dni = dni;
            this.password = password;
            this.fcmToken = fcmToken;
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs on a worker thread, so saveToken's network call does not block the UI.
            VelocimetroService velocimetroService = new VelocimetroService();
            velocimetroService.saveToken(StudentWebviewActivity.this, dni, password, fcmToken);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the main thread after doInBackground returns, whatever saveToken did.
            Log.d("CTRLL_SaveToken", "Token saved");


        }
    }


}

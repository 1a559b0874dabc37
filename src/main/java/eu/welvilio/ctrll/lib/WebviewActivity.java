/*
 * Shows a web page in a WebView, taking the title, the URL and the back behaviour from intent
 * extras. Pages can run JavaScript and use DOM storage. Back and the toolbar's up arrow share one
 * path through onBackPressed.
 */
package eu.welvilio.ctrll.lib;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import eu.welvilio.ctrll.R;

/**
 * Shows the page given in "url" under the title "titulo". With "navigate_back_enabled" (true when
 * absent) back goes back inside the page while it can; otherwise back closes the screen.
 */
public class WebviewActivity extends AppCompatActivity {

    private WebView webview;
    /**
     * Read once in onCreate from the navigate_back_enabled extra.
     */
    private boolean navigateBackEnabled;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("titulo"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra counts as true, so back steps through the page history unless the caller
        // turns it off.
        navigateBackEnabled = getIntent().getBooleanExtra("navigate_back_enabled", true);

        webview = findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        // Scripts and DOM storage are both switched on for every page this screen loads.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Links open inside this web view, not in a browser.
        webview.setWebViewClient(new WebViewClient());

        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // With navigation turned off, back closes the screen even when the page has history.
        if (navigateBackEnabled && webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true keeps super from handling the up arrow a second time.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

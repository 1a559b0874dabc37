/*
 * Shows one web page in a WebView inside a container layout, and lets the page's script call back
 * into the hosting StudentsActivity. newInstance stores the start URL in the arguments.
 * setUserVisibleHint builds a new WebView and loads that URL each time the page is shown, and
 * tears it down each time it is hidden. onCreateView replays the show for a page that was already
 * visible. While a WebView exists, links on its origin stay inside it and other links are handed
 * to another app.
 */
package eu.welvilio.ctrll.lib.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.StudentsActivity;

public class FragmentAgendaWebview extends Fragment {

    @BindView(R.id.webview_container)
    LinearLayout container;

    WebView webview;

    public FragmentAgendaWebview() {

    }

    /**
     * The URL saved under "url" is read back in setUserVisibleHint both as the first page to load
     * and as the base for the same-origin check.
     */
    public static FragmentAgendaWebview newInstance(String url) {
        FragmentAgendaWebview fragment = new FragmentAgendaWebview();

        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        ButterKnife.bind(this, rootView);
        // A page made visible before its view existed gets its WebView now.
        if (getUserVisibleHint()) setUserVisibleHint(true);

        return rootView;
    }

    /**
     * Destroys the WebView along with the view and nulls the field, so refreshWebview and the hide
     * branch afterwards find nothing to act on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webview != null) {
            webview.destroy();
            webview = null;
        }
    }

    /**
     * Does nothing while the page is hidden or has no view, because the WebView exists only while
     * the page is shown.
     */
    public void refreshWebview() {
        if (webview != null) {
            webview.reload();
        }
    }

    // The WebView is created each time the page becomes visible and destroyed when it is hidden.
    // Before the view exists there is nothing to add it to; onCreateView creates it then.
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && container != null) {

            // A fresh WebView is made on every show, so page state such as scroll position or form
            // input is not kept across a hide and show.
            webview = new WebView(getContext());
            webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(webview);

            final String baseUrl = getArguments().getString("url");

            // JavaScript must be on for the page to reach the "Apps" bridge, which is exposed to
            // the page as a global object with the three methods of JavaScriptInterface.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.addJavascriptInterface(new JavaScriptInterface(getActivity()), "Apps");
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A link with the start URL's scheme, host and port stays in this WebView. Any
                    // other link goes to an ACTION_VIEW intent and returning true keeps the
                    // WebView from loading it. If no app can open it, the exception is swallowed
                    // and the link is simply dropped.
                    if (isSameOrigin(baseUrl, url)) {
                        view.loadUrl(url);
                        return false;
                    }
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ignored) {
                    }
                    return true;
                }
            });
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }
            });

            webview.loadUrl(baseUrl);
        } else {
            // Null until the first show and after each hide, so hiding then does nothing.
            if (webview != null) {
                // The container is emptied before destroy so no destroyed view remains attached to
                // the layout.
                container.removeAllViews();
                webview.destroy();
                webview = null;
            }
        }
    }

    private static boolean isSameOrigin(String baseUrl, String url) {
        if (baseUrl == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * The page calls these as Apps.CreateClass(...) and so on. WebView runs them on its own bridge
     * thread, not the main thread. Each call is skipped once the fragment is detached and
     * getActivity is null, and the cast requires the host to be a StudentsActivity.
     */
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void CreateClass(String start) {
            if (getActivity() != null) {
                ((StudentsActivity) getActivity()).createClassAgenda(start);
            }
        }

        @JavascriptInterface
        public void EditClass(String eventId) {
            if (getActivity() != null) {
                ((StudentsActivity) getActivity()).editClassAgenda(eventId);
            }
        }

        @JavascriptInterface
        public void openClassDetail(String idClase, String idGrupo, String nombreAlumno) {
            if (getActivity() != null) {
                ((StudentsActivity) getActivity()).editClassFromClassesList(idClase, idGrupo, nombreAlumno);
            }
        }
    }
}

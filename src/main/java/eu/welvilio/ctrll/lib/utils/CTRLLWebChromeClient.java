/*
 * Connects a WebView to the hosting activity for file picking and full-screen video. The chooser
 * methods store the WebView's callback in a public field and launch a chooser for
 * FILE_CHOOSER_REQUEST; the activity must complete that callback with the result. onShowCustomView
 * and onHideCustomView swap the activity's content for the video view and back. The customView and
 * customViewCallback fields tie the two together. isFullScreenActivated lets the activity know
 * when a video is covering the screen.
 */
package eu.welvilio.ctrll.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * WebChromeClient of the student area: file uploads through a chooser, and full-screen video.
 * The chooser's result comes back to the activity's onActivityResult with FILE_CHOOSER_REQUEST,
 * which hands it to mUploadMessage or afterLolipop.
 */
public class CTRLLWebChromeClient extends WebChromeClient {

    /**
     * Request code the activity matches in onActivityResult to route the chosen files.
     */
    public static final int FILE_CHOOSER_REQUEST = 10007;

    private Activity activity;
    // Single-file callback of the old openFileChooser
    public ValueCallback<Uri> mUploadMessage;
    // Callback of onShowFileChooser (Lollipop and later)
    public ValueCallback<Uri[]> afterLolipop;

    private View customView;
    private CustomViewCallback customViewCallback;

    public CTRLLWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Kept so the activity can deliver the chosen URIs, or null on cancel, to the WebView
        // later.
        afterLolipop = filePathCallback;
        // Returning true tells the WebView this client owns the request. The stored callback must
        // then be invoked exactly once.
        activity.startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(), null), FILE_CHOOSER_REQUEST);
        return true;
    }

    // Called by the WebView before Lollipop (not part of the public API, so no @Override)
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null or empty accept type falls back to any type.
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    /**
     * Puts the video's view over the activity's content and hides the content below it.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customView = view;
        customViewCallback = callback;
        // Hides every existing child instead of removing it, so onHideCustomView can simply make
        // them visible again.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setVisibility(View.GONE);
        }
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // Guards against a hide call without a matching show, which would otherwise remove nothing
        // and call a null callback.
        if (customView == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.removeView(customView);
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setVisibility(View.VISIBLE);
        }
        customView = null;
        // Tells the WebView the custom view is gone only after the layout is restored; the
        // reference is then dropped.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    public boolean isFullScreenActivated() {
        return customView != null;
    }
}

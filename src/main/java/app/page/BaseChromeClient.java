/*
 * Forwards the WebView's progress, title and file chooser events to a WebCallback, passing the
 * stored WebViewEx in place of the WebView argument the framework supplies. Custom view show and
 * hide go to enterFullscreen and exitFullscreen, which are empty here and are meant to be
 * overridden by subclasses.
 */
package app.page;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import k4.WebViewEx;

/**
 * Hands the chrome events to a WebCallback; fullscreen views go to the enter/exit hooks.
 */
public class BaseChromeClient extends WebChromeClient {
    /**
     * Handed to the callback on every event instead of the framework's WebView parameter.
     */
    private final WebViewEx webView;
    private final WebCallback callback;

    public BaseChromeClient(WebViewEx webView, WebCallback callback) {
        this.webView = webView;
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        callback.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        callback.onReceivedTitle(webView, title);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        Intent intent = params.createIntent();
        // onShowFileChooser on the callback gets only the intent and the accept types, so the
        // capture flag is carried on the intent under this key.
        intent.putExtra("k_is_capture_enabled", params.isCaptureEnabled());
        callback.onShowFileChooser(filePathCallback, intent, params.getAcceptTypes());
        // Returning true tells the WebView the chooser is handled here, so filePathCallback has to
        // be answered later, with null when nothing is picked.
        return true;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        enterFullscreen(view, callback);
    }

    @Override
    public void onHideCustomView() {
        exitFullscreen();
    }

    /**
     * Empty here, so fullscreen video does nothing unless a subclass overrides this pair.
     */
    public void enterFullscreen(View view, CustomViewCallback callback) {
    }

    public void exitFullscreen() {
    }
}

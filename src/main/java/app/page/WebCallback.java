/*
 * Lists the events that the two clients forward, each taking the app's WebViewEx rather than a
 * plain WebView.
 */
package app.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;

import k4.NavigationRequest;
import k4.WebViewEx;

/**
 * The web view's events, as BaseChromeClient and BaseWebViewClient hand them on.
 */
public interface WebCallback {
    /**
     * The intent comes from FileChooserParams.createIntent and carries the capture flag; mimeTypes
     * are the page's accept types.
     */
    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, Intent intent, String[] mimeTypes);

    /**
     * Following the WebViewClient contract, returning true stops the WebView from loading the URL
     * itself.
     */
    boolean shouldOverrideUrlLoading(WebViewEx view, NavigationRequest params);

    void onPageStarted(WebViewEx view, String url, Bitmap favicon);

    void onPageFinished(WebViewEx view, String url);

    void onProgressChanged(WebViewEx view, int progress);

    void onReceivedTitle(WebViewEx view, String title);
}

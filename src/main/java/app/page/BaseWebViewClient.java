/*
 * Forwards URL overrides and page start and finish events to a WebCallback, passing the stored
 * WebViewEx. History updates go instead to onHistoryUpdated, an empty hook for subclasses.
 */
package app.page;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import k4.NavigationRequest;
import k4.WebViewEx;

/**
 * Hands the page events to a WebCallback; history changes go to onHistoryUpdated.
 */
public class BaseWebViewClient extends WebViewClient {
    private final WebViewEx webView;
    private final WebCallback callback;

    public BaseWebViewClient(WebViewEx webView, WebCallback callback) {
        this.webView = webView;
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // The reload flag is true when the requested URL equals the view's original URL, for
        // example when the first loaded URL is requested again.
        return callback.shouldOverrideUrlLoading(webView, new NavigationRequest(url, request.isRedirect(), request.hasGesture(), url.equals(view.getOriginalUrl())));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        callback.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        callback.onPageFinished(webView, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // The framework's isReload flag arrives as the query parameter.
        onHistoryUpdated(webView, url, isReload);
    }

    public void onHistoryUpdated(WebViewEx view, String url, boolean query) {
    }
}

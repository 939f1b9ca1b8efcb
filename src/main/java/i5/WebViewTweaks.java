package i5;

import k4.WebViewEx;

public class WebViewTweaks {
    /**
     * Keeps the page's text at its own size, whatever the system font scale.
     */
    public static void apply(WebViewEx webView) {
        // Percent of the page's own size; 150 would make all text half again as large.
        webView.getSettings().setTextZoom(100);
    }
}

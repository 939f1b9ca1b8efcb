package i5;

import k4.WebViewEx;

public class ReloadHelper {
    /**
     * Reloads without the cached copy, so the start page comes fresh from the server.
     */
    public static void reload(Runnable reload, WebViewEx webView) {
        // Order matters: the cache is emptied before the reload runs, not after.
        webView.clearCache(false);
        reload.run();
    }
}

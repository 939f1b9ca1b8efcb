package k4;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's web view.
 */
public class WebViewEx extends WebView {
    public static class Options {
        public int cacheMode = WebSettings.LOAD_DEFAULT;
        public boolean debug;
    }

    public WebViewEx(Context context) {
        super(context);
    }

    public View getViewEx() {
        return this;
    }

    /**
     * ua replaces the user agent when given; uaExt is appended to it.
     */
    public void setup(Options options, String ua, String uaExt) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(options.cacheMode);
        if (!TextUtils.isEmpty(ua))
            settings.setUserAgentString(ua);
        // Appends to whichever agent is current, ua or the default, with one space between.
        if (!TextUtils.isEmpty(uaExt))
            settings.setUserAgentString(settings.getUserAgentString() + " " + uaExt);
        // Static: turns debugging on or off for every web view in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(options.debug);
    }

    /**
     * Keeps the page's cookies once it has loaded.
     */
    public void onPageLoaded() {
        // Writes cookies held in memory to storage so they outlast the process.
        CookieManager.getInstance().flush();
    }
}

package i5;

import android.net.Uri;

/**
 * A page's own options; pullRefresh counts only when pullRefreshSet.
 */
public class PageOptions {
    /**
     * Tells whether the page set pullRefresh at all, since false is also its default.
     */
    public boolean pullRefreshSet;
    public boolean pullRefresh;

    /**
     * Where a link asks to open, from its "target" query parameter (browser, blank or self); null
     * when it names none.
     */
    public static String targetOf(String url) {
        if (url == null)
            return null;
        try {
            Uri uri = Uri.parse(url);
            // Opaque URIs such as mailto: have no query, and getQueryParameter throws on them, so
            // they give null.
            return uri.isHierarchical() ? uri.getQueryParameter("target") : null;
        } catch (Exception e) {
            return null;
        }
    }
}

package m5;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.List;

/**
 * One page: its URL, its navigation bar and its link rules.
 */
public class PageConfig {
    public String url;
    /**
     * New pages open in a separate window unless the config says otherwise.
     */
    public boolean multipleWindow = true;
    public Page page = new Page();
    public NavigationBarConfig navigationBar = new NavigationBarConfig();

    /**
     * Pull-to-refresh, and the URL patterns (regular expressions) of links that open in the system
     * browser, in a new page, or in this page.
     */
    public static class Page {
        public boolean enablePullRefresh = true;
        public List<String> browser;
        public List<String> blank;
        public List<String> self;

        /**
         * Each pattern must match the whole URL: ".*\\.pdf" matches "x/y.pdf", but "pdf" matches
         * only the text "pdf". A bad pattern throws PatternSyntaxException.
         */
        private static boolean matches(List<String> patterns, String url) {
            // A null list or an empty URL matches nothing.
            if (patterns == null || TextUtils.isEmpty(url))
                return false;
            for (String p : patterns) {
                if (url.matches(p))
                    return true;
            }
            return false;
        }

        public boolean matchesBrowser(String url) {
            return matches(browser, url);
        }

        public boolean matchesBlank(String url) {
            return matches(blank, url);
        }

        public boolean matchesSelf(String url) {
            return matches(self, url);
        }
    }

    public static class NavigationBarConfig {
        public String title;
        public String backgroundColor;
        public boolean lightFontColor;
        public boolean hiddenTitle;

        public int getBackgroundColor() {
            // No colour means white; any other text must suit Color.parseColor or it throws.
            return TextUtils.isEmpty(backgroundColor) ? Color.WHITE : Color.parseColor(backgroundColor);
        }
    }
}

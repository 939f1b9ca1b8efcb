/*
 * Bundles what a page needs: Args carries the host activity, the parent view, an optional progress
 * bar and four optional switches, which PageHost passes to PageController, and ViewState pairs a
 * page's root view with its web view.
 */
package p5;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import k4.WebViewEx;

import pluginapi.PageHost;

public class PageContainer {
    /**
     * Where a page goes and how it behaves; a null Boolean leaves the choice to the config.
     */
    public static class Args {
        public final PageHost activity;
        public final ViewGroup parent;
        /**
         * Not set by the constructor; PageHost fills it from its layout afterwards.
         */
        public ProgressBar progressBar;
        public Boolean pullRefresh;
        public Boolean showLoading;
        public Boolean keepInPlace;
        public Boolean attachSetup;

        public Args(PageHost activity, ViewGroup parent) {
            this.activity = activity;
            this.parent = parent;
        }
    }

    public static class ViewState {
        public final View rootView;
        public final WebViewEx webView;

        public ViewState(View rootView, WebViewEx webView) {
            this.rootView = rootView;
            this.webView = webView;
        }
    }
}

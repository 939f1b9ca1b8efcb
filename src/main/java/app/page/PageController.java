/*
 * Hosts one WebView page inside an activity layout, optionally wrapped in a pull-to-refresh
 * container, and wires up its loading indicators, link routing, file picking and fullscreen video.
 * The constructor builds the view tree and inserts it into the parent. bind stores the WebConfig
 * that refresh handling, the web clients and reload read, so it has to run before any of those can
 * fire; loadPage only adjusts refresh and starts the load. Both clients share one WebCallback,
 * which forwards page events to an optional PageEventListener and drives either a progress bar or
 * a loading popup.
 */
package app.page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lt.app.App;
import com.lt.app.AppUtils;
import com.lt.app.PageScripts;
import com.lt.app.UrlAwareActivity;
import com.x3eeye.app.R;

import i5.FilePicker;
import i5.LoadingPopups;
import i5.PageOptions;
import i5.ReloadHelper;
import i5.WebViewTweaks;

import java.util.List;

import k4.NavigationRequest;
import k4.WebViewEx;

import l5.FullscreenDialog;

import m5.PageConfig;
import m5.PopupConfig;
import m5.WebConfig;

import org.json.JSONObject;
import org.json.JSONTokener;

import p5.MimeTypes;
import p5.PageContainer;
import pluginapi.PageHost;
import pluginapi.ResultCallback;

public class PageController {
    /**
     * Optional observer for page start, finish and title; each event is passed on before the
     * shared callback does its own indicator or script work.
     */
    public interface PageEventListener {
        void onPageStarted(WebViewEx webView, String url);

        void onPageFinished(WebViewEx webView, String url);

        void onReceivedTitle(WebViewEx webView, String title);
    }

    private final PageContainer.Args args;
    private final WebViewEx webView;
    private final View rootView;
    private final SwipeRefreshLayout swipeRefresh;
    /**
     * Non-null only while a fullscreen video dialog is showing; hideCustomView and exitFullscreen
     * both clear it.
     */
    private FullscreenDialog fullscreenDialog;
    private PageEventListener pageListener;
    private WebConfig config;
    private boolean allowReload;
    private boolean multipleWindowEnabled = true;
    /**
     * Popup driven only by updateLoadingPopup, separate from the per-load popup created in
     * setupWebClients.
     */
    private PopupWindow loadingPopup = null;

    public PageController(PageHost activity, ViewGroup rootView) {
        this(new PageContainer.Args(activity, rootView));
    }

    public PageController(PageContainer.Args args) {
        this.args = args;
        webView = AppUtils.createWebView(args.activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View content = webView.getViewEx();
        if (args.activity.getResources().getBoolean(R.bool.hideVScroll))
            content.setVerticalScrollBarEnabled(false);
        if (args.activity.getResources().getBoolean(R.bool.hideHScroll))
            content.setHorizontalScrollBarEnabled(false);
        // Wrapping follows args.pullRefresh when it is set; when it is null, app option 3 decides,
        // with true as its default. For example, pullRefresh false gives no SwipeRefreshLayout,
        // and rootView is the WebView content itself.
        if ((args.pullRefresh != null && args.pullRefresh) || (args.pullRefresh == null && App.isOptionEnabled(3, true))) {
            swipeRefresh = new SwipeRefreshLayout(args.activity);
            swipeRefresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            swipeRefresh.addView(content);
            this.rootView = swipeRefresh;
        } else {
            swipeRefresh = null;
            this.rootView = content;
        }
        if (args.parent != null) {
            // Index 0 places the page first among the parent's children, ahead of any views
            // already there.
            args.parent.addView(this.rootView, 0);
        }
    }

    private void forwardUrl(String url) {
        // Only an activity implementing UrlAwareActivity learns of history URL changes; other
        // contexts ignore them.
        if (webView.getContext() instanceof UrlAwareActivity) {
            ((UrlAwareActivity) webView.getContext()).getUrlObserver().onUrlChanged(url);
        }
    }

    private void applyWebSettings() {
        if (config.hasFlag(8))
            WebViewTweaks.apply(webView);
    }

    private void updateRefreshState(PageOptions options) {
        // Without a SwipeRefreshLayout there is nothing to configure. An explicit pullRefresh in
        // options wins; otherwise refresh is on unless config flag 3 is set.
        if (swipeRefresh == null)
            return;
        boolean enabled;
        if (options != null && options.pullRefreshSet)
            enabled = options.pullRefresh;
        else
            enabled = !config.hasFlag(3);
        swipeRefresh.setEnabled(enabled);
        // The refresh listener is registered only here, after the null check, so reloadPage only
        // runs when swipeRefresh exists.
        swipeRefresh.setOnRefreshListener(this::reloadPage);
    }

    private void setupWebClients() {
        // Loading indicators are used unless args.showLoading is explicitly false.
        boolean enableLoading = args.showLoading == null || args.showLoading;
        ProgressBar progressBar = null;
        PopupWindow loadingPopup = null;
        // config.ls selects the indicator: 1 uses the caller's progress bar, a value above 1
        // builds a popup of that style, and 0 or less shows none. With showLoading false and ls 3,
        // both stay null.
        int ls = config.ls;
        if (ls == 1 && enableLoading)
            progressBar = args.progressBar;
        else if (ls > 1)
            loadingPopup = enableLoading ? LoadingPopups.create(args.activity, ls) : null;
        // A single fade-out, kept after it ends, is reused to hide the progress bar on each finish
        // or on reaching 100.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(700);
        alphaAnimation.setFillAfter(true);
        // Final copies so the anonymous callback can capture the chosen indicator.
        ProgressBar finalProgressBar = progressBar;
        PopupWindow finalLoadingPopup = loadingPopup;
        WebCallback webCallback = new WebCallback() {
            private static void deliver(ValueCallback<Uri[]> callback, Uri[] uris) {
                if (callback != null)
                    callback.onReceiveValue(uris);
            }

            @Override
            public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, Intent intent, String[] mimeTypes) {
                // Without an activity, the request is answered with null rather than being left
                // pending.
                if (args.activity == null) {
                    if (filePathCallback != null)
                        filePathCallback.onReceiveValue(null);
                    return;
                }
                // allowTypes is a bit mask that is built only when app option 18 is enabled, using
                // the bits noted below for any, video and audio. Bit 1 is added afterwards unless
                // the intent's k_is_capture_enabled extra is true or config flag 19 is set.
                int allowTypes = 0;
                if (App.isOptionEnabled(18, true)) {
                    String type = intent != null ? intent.getType() : "";
                    if (mimeTypes != null && mimeTypes.length > 0) {
                        // Accepted MIME types are appended to the type string used for
                        // classification, and set comma-joined as the intent type for the picker.
                        type += String.join(";", mimeTypes);
                        if (intent != null)
                            intent.setType(String.join(",", mimeTypes));
                    }
                    List<MimeTypes.MediaType> contentTypes = MimeTypes.classify(type);
                    // video | audio
                    boolean audioVideo = contentTypes.contains(MimeTypes.MediaType.Video) || contentTypes.contains(MimeTypes.MediaType.Audio);
                    // any
                    boolean anyTypes = !audioVideo || contentTypes.contains(MimeTypes.MediaType.Image);
                    if (anyTypes && !config.hasFlag(18))
                        allowTypes |= 2;
                    // video
                    if (!config.hasLimit(1) && contentTypes.contains(MimeTypes.MediaType.Video))
                        allowTypes |= 8;
                    // audio
                    if (!config.hasLimit(2) && contentTypes.contains(MimeTypes.MediaType.Audio))
                        allowTypes |= 4;
                }
                int capture = (intent != null && intent.getBooleanExtra("k_is_capture_enabled", false)) || config.hasFlag(19) ? allowTypes :
                        allowTypes | 1;
                // The picker's result goes through deliver, which skips a null callback.
                FilePicker.pick(args.activity, capture, intent, uris -> deliver(filePathCallback, uris));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, NavigationRequest params) {
                if (args.keepInPlace != null && args.keepInPlace)
                    return false;
                // Navigating to the current URL always stays in place.
                if (!TextUtils.isEmpty(params.url) && params.url.equals(view.getUrl()))
                    return false;
                String target = PageOptions.targetOf(params.url);
                if ("browser".equals(target) || config.page.matchesBrowser(params.url)) {
                    AppUtils.openUrl(args.activity, params.url, view.getUrl(), true);
                    return true;
                }
                // The no-network toast is only a warning; navigation continues to the checks that
                // follow.
                if (!App.getInstance().isNetworkAvailable() && !config.hasLimit(18))
                    AppUtils.showToast(args.activity, R.string.e_no_net);
                // Redirects, navigations without a user gesture, and reloads stay in this WebView,
                // so only the later checks can send a URL elsewhere.
                if (params.redirect || !params.userGesture || params.reload)
                    return false;
                if ("blank".equals(target) || config.page.matchesBlank(params.url)) {
                    AppUtils.openUrl(args.activity, params.url, view.getUrl(), false);
                    return true;
                }
                if ("self".equals(target) || config.page.matchesSelf(params.url))
                    return false;
                // With config flag 2, any link left over is opened through openUrl with false, the
                // same path as the blank target.
                if (config.hasFlag(2)) {
                    AppUtils.openUrl(args.activity, params.url, view.getUrl(), false);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
                if (args.activity.isFinishing())
                    return;
                if (pageListener != null)
                    pageListener.onPageStarted(webView, url);
                // The listener still hears about non-http URLs, but indicators start only for URLs
                // beginning with http, which includes https.
                if (TextUtils.isEmpty(url) || !url.startsWith("http"))
                    return;
                if (finalProgressBar != null) {
                    // Starting at 8 shows a sliver of progress before the first progress event;
                    // clearAnimation cancels the fade left from the previous load.
                    finalProgressBar.setProgress(8);
                    finalProgressBar.clearAnimation();
                    finalProgressBar.setVisibility(View.VISIBLE);
                } else if (!args.activity.isFinishing() && finalLoadingPopup != null && !finalLoadingPopup.isShowing()) {
                    // The popup needs a laid-out anchor, so it is skipped while the WebView width
                    // is still 0.
                    if (AppUtils.isHttpUrl(url) && webView.getViewEx().getWidth() > 0)
                        finalLoadingPopup.showAtLocation(webView.getViewEx(), Gravity.CENTER, 0, 0);
                }
            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                if (pageListener != null)
                    pageListener.onPageFinished(webView, url);
                // Page scripts are injected on finish, progress and title events, so they are
                // applied at several points during each load.
                PageScripts.inject(webView);
                if (finalProgressBar != null)
                    finalProgressBar.startAnimation(alphaAnimation);
                else if (finalLoadingPopup != null && finalLoadingPopup.isShowing())
                    finalLoadingPopup.dismiss();
                webView.onPageLoaded();
            }

            @Override
            public void onProgressChanged(WebViewEx view, int progress) {
                PageScripts.inject(webView);
                String url = view.getUrl();
                if (TextUtils.isEmpty(url) || !url.startsWith("http"))
                    return;
                if (finalProgressBar != null) {
                    // For example, progress 3 shows 8 and 55 shows 55; at 100 the bar fades out.
                    // The popup is dismissed once progress passes 80.
                    finalProgressBar.setProgress(Math.max(progress, 8));
                    if (progress == 100)
                        finalProgressBar.startAnimation(alphaAnimation);
                } else if (finalLoadingPopup != null && finalLoadingPopup.isShowing() && progress > 80)
                    finalLoadingPopup.dismiss();
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {
                if (pageListener != null)
                    pageListener.onReceivedTitle(view, title);
                PageScripts.inject(webView);
            }
        };
        webView.setWebChromeClient(new BaseChromeClient(webView, webCallback) {
            // Saved by showFullscreen so that exitFullscreen can report the custom view as hidden.
            private WebChromeClient.CustomViewCallback customViewCallback = null;
            private final int modePortrait = 1;
            private final int modeLandscape = 2;

            // evaluateJavascript returns the script result as a JSON value, and the script returns
            // a string, so the value is first read as a JSON string and its text is then parsed as
            // an object. An empty result, missing keys or a parse error all give 0, so the size
            // becomes Size(0, 0).
            private static void deliverSize(ResultCallback<Size> resultCallback, String result) {
                int width = 0;
                int height = 0;
                if (!TextUtils.isEmpty(result))
                    try {
                        JSONObject obj = new JSONObject(new JSONTokener(result).nextValue().toString());
                        width = obj.optInt("w");
                        height = obj.optInt("h");
                    } catch (Exception ex) {
                    }
                resultCallback.onResult(new Size(width, height));
            }

            private void showWhenMeasured(View view, WebChromeClient.CustomViewCallback callback) {
                measureVideo(size -> onVideoSize(view, callback, size));
            }

            private void onVideoSize(View view, WebChromeClient.CustomViewCallback callback, Size size) {
                // For example, 720x1280 gives vertical true, while 1920x1080 and 0x0 both give
                // false.
                showFullscreen(view, size.getHeight() > size.getWidth(), callback);
            }

            private void showFullscreen(View view, boolean vertical, WebChromeClient.CustomViewCallback callback) {
                if (args.activity != null) {
                    fullscreenDialog = new FullscreenDialog();
                    fullscreenDialog.portrait = vertical;
                    // Dismissing the dialog runs exitFullscreen, which releases the saved
                    // callback.
                    fullscreenDialog.showView(args.activity.getSupportFragmentManager(), view, dlg -> onDialogDismissed(dlg));
                    customViewCallback = callback;
                }
            }

            private void onDialogDismissed(DialogFragment dlg) {
                exitFullscreen();
            }

            private void measureVideo(ResultCallback<Size> resultCallback) {
                // Reports the intrinsic size of the fullscreen element only when it is a video; in
                // every other case it returns an empty object.
                final String js = "javascript:(function() {\n" +
                        "    var res = {};\n" +
                        "    try {\n" +
                        "        var e = document.fullscreenElement;\n" +
                        "        if (e && e.tagName && 'VIDEO' == e.tagName.toUpperCase()) {\n" +
                        "            res = {\n" +
                        "                w: e.videoWidth,\n" +
                        "                h: e.videoHeight\n" +
                        "            };\n" +
                        "        }\n" +
                        "    } catch {}\n" +
                        "    return JSON.stringify(res);\n" +
                        "})()";
                webView.evaluateJavascript(js, result -> {
                    deliverSize(resultCallback, result);
                });
            }

            @Override
            public void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
                if (view == null)
                    return;
                //  Check the size of the video to determine its orientation.
                new Handler(Looper.getMainLooper()).postDelayed(() -> showWhenMeasured(view, callback), 300);
            }

            @Override
            public void exitFullscreen() {
                //  If view is showing, then forget about it.
                if (fullscreenDialog != null) {
                    fullscreenDialog.dismiss();
                    fullscreenDialog = null;
                }
                //  If view is assigned, then call hide.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                // Local dialog and callback state is cleared before the base class handles its own
                // exit.
                super.exitFullscreen();
            }
        });
        webView.setWebViewClient(new BaseWebViewClient(webView, webCallback) {
            @Override
            public void onHistoryUpdated(WebViewEx view, String url, boolean query) {
                forwardUrl(url);
            }
        });
        // WebViewSetup is attached unless args.attachSetup is explicitly false.
        if (args.attachSetup == null || args.attachSetup)
            WebViewSetup.attach(webView, config);
    }

    private void reloadPage() {
        // Non-http pages are not reloaded, but the refresh spinner is still stopped so that it
        // does not keep spinning.
        if (!AppUtils.isHttpUrl(webView.getUrl())) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        // ReloadHelper is used only when reloads are allowed, config flag 6 is set and the WebView
        // still shows the configured start URL; otherwise a plain reload runs.
        if (allowReload && config.hasFlag(6) && config.url.equals(webView.getUrl())) {
            ReloadHelper.reload(webView::reload, webView);
        } else {
            webView.reload();
        }
        swipeRefresh.setRefreshing(false);
    }

    public void bind(WebConfig config, boolean allowReload, PageOptions options) {
        // config is stored first because applyWebSettings, updateRefreshState and setupWebClients
        // all read it.
        this.config = config;
        this.allowReload = allowReload;
        webView.setup(App.getInstance().getWebOptions(allowReload), config.ua, config.uaExt);
        applyWebSettings();
        updateRefreshState(options);
        setupWebClients();
    }

    public void loadPage(PageConfig pageCfg) {
        if (swipeRefresh != null) {
            // The per-page pull-refresh setting overrides the state chosen in bind.
            swipeRefresh.setEnabled(pageCfg.page.enablePullRefresh);
        }
        multipleWindowEnabled = pageCfg.multipleWindow;
        webView.loadUrl(pageCfg.url, null);
    }

    public void destroy() {
        webView.destroy();
    }

    public View getRootView() {
        return rootView;
    }

    public WebViewEx getWebView() {
        return webView;
    }

    /**
     * Returns true only when a dialog was showing and has now been dismissed. Unlike
     * exitFullscreen, this does not call the saved CustomViewCallback itself.
     */
    public boolean hideCustomView() {
        if (fullscreenDialog != null) {
            fullscreenDialog.dismiss();
            fullscreenDialog = null;
            return true;
        }
        return false;
    }

    public void updateLoadingPopup(PopupConfig config) {
        if (config == null)
            return;
        // A null config changes nothing. A visible request is ignored while a popup is already
        // showing, so repeated calls do not stack popups; a hidden request dismisses the popup and
        // drops it.
        if (config.visible) {
            if (loadingPopup != null && loadingPopup.isShowing())
                return;
            loadingPopup = LoadingPopups.createStyled(args.activity, config.style, config.foregroundColor, config.backgroundColor);
            loadingPopup.showAtLocation(webView.getViewEx(), Gravity.CENTER, 0, 0);
        } else {
            if (loadingPopup != null) {
                if (loadingPopup.isShowing())
                    loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    public void setPageListener(PageEventListener listener) {
        this.pageListener = listener;
    }

    /**
     * Has no effect when the page was built without pull refresh.
     */
    public void setRefreshEnabled(boolean enable) {
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(enable);
        }
    }

    public PageContainer.ViewState getViewState() {
        return new PageContainer.ViewState(rootView, webView);
    }
}

/*
 * Robolectric tests of PageHost, driven through the web view's clients. They cover the start page
 * and bar colours and the progress bar, and links routed to the browser, to a new PageHost or kept
 * in place. They also cover pull-to-refresh, the file chooser, fullscreen video with the back key,
 * and the page-called methods and the bridge. request, navigate, chooser and pullToRefresh build
 * the inputs and make the calls a real WebView or gesture would.
 */
package pluginapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Browser;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lt.app.App;
import com.x3eeye.app.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.PageCase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageHostTest extends PageCase {
    static final String START = "https://www.example.com/";

    private SwipeRefreshLayout swipe() {
        // The web view sits directly inside the pull-to-refresh layout.
        return (SwipeRefreshLayout) web.getParent();
    }

    private static WebResourceRequest request(String url, boolean redirect, boolean gesture) {
        // A main-frame GET whose redirect and gesture flags are set per call, the two inputs link
        // routing depends on.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private boolean navigate(String url, boolean redirect, boolean gesture) {
        // true means the client took the link over; false lets the web view load it itself.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(url, redirect, gesture));
    }

    @Test
    public void startPageLoadsWithItsBar() {
        assertEquals(START, shadowOf(web).getLastLoadedUrl());
        assertEquals("Page App", ((TextView) host.findViewById(R.id.mp_title)).getText());
        assertEquals(Color.WHITE, ((TextView) host.findViewById(R.id.mp_title)).getCurrentTextColor());
        // The same colour paints the navigation bar and the status bar, and with it the
        // light-status-bar bit stays off.
        int bar = Color.parseColor("#1E63B4");
        assertEquals(bar, ((ColorDrawable) host.findViewById(R.id.present_navigation_bar).getBackground()).getColor());
        assertEquals(bar, host.getWindow().getStatusBarColor());
        assertEquals(0, host.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertTrue(swipe().isEnabled());
        // ls 1: the bar's progress shows while an http page loads.
        ProgressBar progress = host.findViewById(R.id.page_progress);
        shadowOf(web).getWebViewClient().onPageStarted(web, START, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Home (item 1) loads the start page again.
        web.loadUrl("https://www.example.com/other");
        host.findViewById(R.id.mp_home).performClick();
        assertEquals(START, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linkRouting() {
        // A target=browser link with a gesture goes to an external VIEW intent that carries the
        // current page as Referer.
        assertTrue(navigate("https://www.example.com/a?target=browser", false, true));
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(START, browser.getBundleExtra(Browser.EXTRA_HEADERS).getString("Referer"));
        // Links matching the config's browser rule open outside the app even without a gesture.
        assertTrue(navigate("https://play.google.com/store/apps", false, false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());

        // target=blank opens a new PageHost on that URL, but only for a user gesture and not on a
        // redirect.
        assertTrue(navigate("https://www.example.com/b?target=blank", false, true));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(PageHost.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.com/b?target=blank", page.getDataString());
        assertFalse(navigate("https://www.example.com/b?target=blank", true, true));
        assertFalse(navigate("https://www.example.com/b?target=blank", false, false));
        // target=self and plain links stay in this web view.
        assertFalse(navigate("https://www.example.com/c?target=self", false, true));
        assertFalse(navigate("https://www.example.com/d", false, true));
        assertNull(shadowOf(host).getNextStartedActivity());

        // Adding flag 2 to the shared web config makes plain links open a new PageHost as well.
        App.getInstance().getWebConfig().flags.add(2);
        assertTrue(navigate("https://www.example.com/d", false, true));
        assertEquals(PageHost.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // With no active network, a navigation shows the no-network toast; the return value is not
        // checked.
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        navigate("https://www.example.com/e", false, false);
        assertEquals(host.getString(R.string.e_no_net), ShadowToast.getTextOfLatestToast());
    }

    private void pullToRefresh() throws Exception {
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe())).onRefresh();
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        // The start URL with flag 6: fresh from the server.
        pullToRefresh();
        // One pull clears the cache, reloads once and ends the refreshing state.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertFalse(swipe().isRefreshing());
        // After a blank page is loaded, a second pull does not reload, so the count stays at 1.
        web.loadUrl("about:blank");
        pullToRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    private static WebChromeClient.FileChooserParams chooser(String... accept) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return accept; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
    }

    @Test
    public void fileChooserPicksByTypeAndAnswersThePage() {
        // A one-slot array captures the Uri[] the page receives, null included.
        Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> answer[0] = uris;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        assertTrue(chrome.onShowFileChooser(web, page, chooser("video/*")));
        // Video (8) and the camera (1), no other file.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        // The picker is a chooser: the content intent is its EXTRA_INTENT and the camera its first
        // initial intent.
        Intent content = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", content.getType());
        Intent camera = (Intent) picker.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri picked = Uri.parse("content://media/video/7");
        // The data URI of an OK result reaches the page as a one-element array.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer[0]);

        chrome.onShowFileChooser(web, page, chooser("image/*", ".mp3"));
        picker = shadowOf(host).getNextStartedActivityForResult().intent;
        content = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"image/*", "audio/*"}, content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // Cancelling answers the page with null instead of leaving the callback unanswered.
        shadowOf(host).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
    }

    @Test
    public void fullscreenVideoOpensAndBackClosesIt() {
        boolean[] hidden = new boolean[1];
        View video = new View(host);
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        // Moving the clock 300 ms lets the host evaluate its script, whose result is fed back
        // next.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // The web view hands back the script's string result as a JSON string literal.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"w\\\":360,\\\"h\\\":640}\"");
        idle();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("fullscreen"));
        // The reported 360 by 640 size is taller than it is wide, so the host asks for sensor
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, host.getRequestedOrientation());
        // Back closes the fullscreen fragment and calls the page's hide callback; the web view
        // does not go back.
        host.onBackPressed();
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("fullscreen"));
        assertTrue(hidden[0]);
        assertEquals(0, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void pageSwitchesLoadingPopupAndPullToRefresh() throws Exception {
        // The reply is the plain success envelope, and the popup checked is the last one
        // Robolectric saw created.
        assertEquals("{\"code\":0,\"msg\":\"\"}", call("page", "updateLoadingPopup", "{\"visible\":true,\"style\":3,\"backgroundColor\":\"#80000000\"}"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // visible:false hides that same popup rather than making a new one.
        call("page", "updateLoadingPopup", "{\"visible\":false}");
        assertFalse(popup.isShowing());
        call("page", "setRefreshEnabled", "{\"enable\":false}");
        assertFalse(swipe().isEnabled());
    }

    @Test
    public void bridgeCallsPluginMethodsByName() throws Exception {
        assertEquals("{\"code\":1,\"msg\":\"missing userId\"}", call("Gtm", "setUserId", "{}"));
        assertEquals("{\"code\":0,\"msg\":\"\"}", call("Gtm", "setUserId", "{\"userId\":\"u1\"}"));
        // The bridge finds plugins and methods by name, and an unknown name answers code 1 with
        // the name in msg.
        assertEquals("{\"code\":1,\"msg\":\"unknown plugin Nope\"}", call("Nope", "setUserId", "{}"));
        assertEquals("{\"code\":1,\"msg\":\"unknown method nope\"}", call("Gtm", "nope", "{}"));
        // The page side of the bridge is in the page once it has loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, START);
        // When the page finishes loading, the host evaluates JavaScript that contains the
        // AppBridge.call entry point.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("AppBridge.call("));
    }
}

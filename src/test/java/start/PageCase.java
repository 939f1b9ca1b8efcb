package start;

import android.os.Looper;

import app.page.WebViewSetup;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import k4.WebViewEx;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pluginapi.PageHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * A test that starts the app as AppStart does and calls plugins as the page does, through the
 * bridge that WebViewSetup attaches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageCase {
    /** The reply of a call that succeeds with no data. */
    protected static final String OK = "{\"code\":0,\"msg\":\"\"}";
    /**
     * For window.app&&app.__reply("cb1",{"code":0,"msg":""},false), group 1 is OK and group 2 is
     * false. The greedy group backtracks to the last ",true)" or ",false)", so commas inside the
     * JSON are kept.
     */
    private static final Pattern REPLY = Pattern.compile("window\\.app&&app\\.__reply\\(\"cb1\",(.*),(true|false)\\)");
    protected PageHost host;
    protected WebViewEx web;

    @Before
    public void launch() {
        host = AppStart.launch(null);
        web = AppStart.webView(host.getWindow().getDecorView());
    }

    protected static void idle() {
        // Runs only the main-looper tasks that are due now. Work on other threads is not waited
        // for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page's call with callback id cb1; answers the reply's JSON, null when none came.
     */
    protected String call(String plugin, String method, String json) throws Exception {
        // Replaces the last evaluated script, so a call that sends no reply gives null instead of
        // an earlier call's reply.
        web.evaluateJavascript("none", null);
        Object bridge = shadowOf(web).getJavascriptInterface(WebViewSetup.BRIDGE);
        Method call = bridge.getClass().getMethod("call", String.class, String.class, String.class, String.class);
        // Needed when the bridge's class is not public, even though the method is.
        call.setAccessible(true);
        call.invoke(bridge, plugin, method, json, "cb1");
        // Replies posted to the main looper are evaluated before they are read.
        idle();
        return reply();
    }

    /**
     * The last reply the page got, null when the last script was no reply.
     */
    protected String reply() {
        // Needs the whole script to match, so any other script gives null.
        Matcher m = REPLY.matcher(shadowOf(web).getLastEvaluatedJavascript());
        return m.matches() ? m.group(1) : null;
    }

    /**
     * Whether the page's callback stays registered after the last reply.
     */
    protected boolean kept() {
        Matcher m = REPLY.matcher(shadowOf(web).getLastEvaluatedJavascript());
        return m.matches() && Boolean.parseBoolean(m.group(2));
    }
}

package app.page;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lt.app.App;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import k4.WebViewEx;

import m5.WebConfig;

import org.json.JSONObject;

import pluginapi.PageHost;
import pluginapi.PluginCallback;
import pluginapi.PluginUtil;

/**
 * The JavaScript bridge. A page calls AppBridge.call(plugin, method, json, callbackId); the method
 * public void method(JSONObject, PageHost, PluginCallback) of the plugin that App holds under that
 * name runs on the main thread, and its replies reach app.__reply in the page. The plugin name
 * "page" is the page's own activity.
 */
public class WebViewSetup {
    public static final String BRIDGE = "AppBridge";

    public static void attach(WebViewEx webView, WebConfig config) {
        webView.addJavascriptInterface(new Bridge(webView), BRIDGE);
    }

    static class Bridge {
        private final WebViewEx webView;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Bridge(WebViewEx webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void call(String plugin, String method, String json, String callbackId) {
            // JavascriptInterface methods run on a WebView background thread; posting moves the
            // plugin call and its evaluateJavascript replies onto the main thread.
            handler.post(() -> invoke(plugin, method, json, callbackId));
        }

        private void invoke(String plugin, String method, String json, String callbackId) {
            // No callbackId means the page wants no reply, so cb is null. JSONObject.quote makes
            // the id a JS string literal, but reply goes in as raw script and must already be
            // valid JSON. The window.app guard skips pages where the page script has not run.
            PluginCallback cb = TextUtils.isEmpty(callbackId) ? null : (reply, keep) ->
                    webView.evaluateJavascript("window.app&&app.__reply(" + JSONObject.quote(callbackId) + "," + reply + "," + keep + ")", null);
            // The web view's context must be a PageHost; anything else throws here, outside the
            // try.
            PageHost host = (PageHost) webView.getContext();
            // A plugin registered under the name "page" is never reached.
            Object target = "page".equals(plugin) ? host : App.getInstance().getPlugin(plugin);
            if (target == null) {
                PluginUtil.sendResult(1, "unknown plugin " + plugin, cb);
                return;
            }
            try {
                // Only a public method with exactly these three parameter types matches; other
                // signatures answer "unknown method".
                Method m = target.getClass().getMethod(method, JSONObject.class, PageHost.class, PluginCallback.class);
                // Empty json becomes {}; malformed json throws JSONException, caught below.
                m.invoke(target, new JSONObject(TextUtils.isEmpty(json) ? "{}" : json), host, cb);
            } catch (NoSuchMethodException e) {
                PluginUtil.sendResult(1, "unknown method " + method, cb);
            } catch (InvocationTargetException e) {
                // Reports the plugin's own exception, not the reflection wrapper.
                PluginUtil.sendResult(1, String.valueOf(e.getCause()), cb);
            } catch (Exception e) {
                PluginUtil.sendResult(1, e.toString(), cb);
            }
        }
    }
}

/*
 * Sends replies to the page callback: reply builds an ordered map of code, msg and optional data
 * and writes it with Gson, while sendJson passes ready-made text as it is. Of the public senders,
 * only emit can keep the callback registered; the others pass keep as false.
 */
package pluginapi;

import android.content.pm.ApplicationInfo;

import com.lt.app.App;

/**
 * Replies to the page. A reply is {"code":..,"msg":..}, with "data" when there is a value; code 0
 * means success. A null callback is allowed and drops the reply.
 */
public class PluginUtil {
    public static void sendJson(String json, PluginCallback cb) {
        send(json, cb, false);
    }

    private static void send(String json, PluginCallback cb, boolean keep) {
        if (cb != null)
            cb.callback(json, keep);
    }

    static void reply(int code, String msg, Object data, PluginCallback cb, boolean keep) {
        // Insertion order fixes the text as code, msg, data, which exact-string checks compare
        // against.
        StatusBarUtil.MapBuilder b = StatusBarUtil.newMapBuilder(3).put("code", code).put("msg", msg);
        if (data != null)
            b.put("data", data);
        send(StatusBarUtil.toJson(b.build()), cb, keep);
    }

    public static void sendResult(int code, String msg, PluginCallback cb) {
        reply(code, msg, null, cb, false);
    }

    public static void emit(int code, String msg, PluginCallback cb, boolean keep) {
        reply(code, msg, null, cb, keep);
    }

    public static void resolveBool(boolean value, PluginCallback cb) {
        reply(0, "", value, cb, false);
    }

    public static void resolveString(String value, PluginCallback cb) {
        // A null string is still sent, as empty data, instead of leaving data out.
        reply(0, "", value == null ? "" : value, cb, false);
    }

    public static boolean isDebug() {
        return (App.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

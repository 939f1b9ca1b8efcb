/*
 * Forwards page calls to the push SDK's PushManager and sends received push events back to the
 * page. The constructor stores each new object in the static instance field, and PushIntentService
 * uses that field to reach sendEvent and the listener saved by setListener. initialize runs at
 * most once per object, either from onAppCreate at application start or from initSdk. It
 * initializes PushManager with the application context, adds a debug logger in debug builds and,
 * on Android O and later, creates a notification channel named by string resources. The alias,
 * client id, badge, tag, silent-time and on/off calls return without answering the callback until
 * initialize has run.
 */
package com.lt.plugin.gtpush;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import c6.NotificationStrings;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.lt.plugin.IPluginApplicationInit;

import d6.BadgeRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pluginapi.PageHost;
import pluginapi.BasePlugin;
import pluginapi.PluginCallback;
import pluginapi.PluginUtil;
import pluginapi.StatusBarUtil;

/**
 * 个推插件
 */
public class GtPush extends BasePlugin implements IPluginApplicationInit {
    /**
     * Holds the most recently constructed plugin object; PushIntentService reads it to forward
     * messages and skips forwarding while it is null.
     */
    static GtPush instance;
    /**
     * Callback saved by setListener that receives every forwarded push event; null until the page
     * registers one.
     */
    private PluginCallback listener = null;
    /**
     * Set once PushManager has been initialized; it stops a second initialization and gates the
     * other calls.
     */
    private boolean initialized = false;

    private void initialize(Context ctx) {
        if (this.initialized) {
            return;
        }

        Log.d("YM-GT", "initialize gtPush");
        PushManager pm = PushManager.getInstance();
        pm.initialize(ctx.getApplicationContext());

        if (PluginUtil.isDebug()) {
            pm.setDebugLogger(ctx, GtPush::logDebug);
        }

        this.initialized = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = ctx.getString(NotificationStrings.channelName);
            String id = ctx.getString(NotificationStrings.channelId);
            // The channel is created only when both resource strings are non-empty; otherwise no
            // channel is made here.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
                NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                    nm.createNotificationChannel(channel);
                }
            }
        }
    }

    private static void logDebug(String msg) {
        Log.d("PUSH_LOG", msg);
    }

    public void bindAlias(JSONObject json, PageHost host, PluginCallback callback) {
        if (!this.initialized) {
            return;
        }
        String alias = json.optString("alias");
        boolean result = PushManager.getInstance().bindAlias(host, alias);
        PluginUtil.resolveBool(result, callback);
    }

    public void getClientid(JSONObject json, PageHost host, PluginCallback callback) {
        if (!this.initialized) {
            return;
        }
        // Polls on the main thread. It first uses the id stored by
        // PushIntentService.onReceiveClientId, then asks PushManager. With an empty id it retries
        // 10 times, one second apart: after 10 retries attempts is 10 and the check made about ten
        // seconds after the first one resolves with whatever it has, even an empty id.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private int attempts = 0;

            @Override
            public void run() {
                String clientId = PushIntentService.clientId;
                if (TextUtils.isEmpty(clientId)) {
                    clientId = PushManager.getInstance().getClientid(host);
                }
                if (TextUtils.isEmpty(clientId) && attempts < 10) {
                    attempts++;
                    handler.postDelayed(this, 1000);
                } else {
                    PluginUtil.resolveString(clientId, callback);
                }
            }
        });
    }

    public void initSdk(JSONObject json, PageHost host, PluginCallback callback) {
        // Replies ok even when onAppCreate has already initialized, because initialize then
        // returns at once.
        this.initialize(host);
        this.replyOk(callback);
    }

    public void isPushTurnedOn(JSONObject json, PageHost host, PluginCallback callback) {
        if (!this.initialized) {
            return;
        }
        boolean result = PushManager.getInstance().isPushTurnedOn(host);
        PluginUtil.resolveBool(result, callback);
    }

    /**
     * Receives the JSON text built by PushIntentService and emits it to the saved page listener.
     */
    void sendEvent(String clientId) {
        PluginUtil.emit(0, clientId, this.listener, true);
    }

    public void setBadge(JSONObject json, PageHost host, PluginCallback callback) {
        if (!this.initialized) {
            return;
        }
        BadgeRequest params = StatusBarUtil.fromJson(json.toString(), BadgeRequest.class);
        if (params == null) {
            return;
        }
        // Negative counts are clamped to 0, so -3 clears the badge.
        if (params.badge < 0) {
            params.badge = 0;
        }
        // The SDK method is chosen by an exact, case-sensitive match on Build.MANUFACTURER: "oppo"
        // or "vivo" get their own methods and any other maker gets the Hw method. The method is
        // looked up by reflection with a (Context, int) signature; any lookup or call exception is
        // printed and ignored.
        String method = "setHwBadgeNum";
        String manufacturer = Build.MANUFACTURER;
        if ("oppo".equals(manufacturer)) {
            method = "setOPPOBadgeNum";
        } else if ("vivo".equals(manufacturer)) {
            method = "setVivoAppBadgeNum";
        }
        PushManager pm = PushManager.getInstance();
        try {
            Method m = pm.getClass().getMethod(method, Context.class, int.class);
            m.invoke(pm, host, params.badge);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The reply is true on every path past the null check, including when the reflective call
        // threw.
        PluginUtil.resolveBool(true, callback);
    }

    @Override
    public void setListener(JSONObject json, PageHost host, PluginCallback callback) {
        // Replaces any earlier listener, so only the last registered callback receives events.
        this.listener = callback;
    }

    public void setSilentTime(JSONObject json, PageHost host, PluginCallback callback) {
        if (!this.initialized) {
            return;
        }
        // Missing keys read as 0 through optInt.
        int beginHour = json.optInt("beginHour");
        int duration = json.optInt("duration");
        boolean result = PushManager.getInstance().setSilentTime(host, beginHour, duration);
        PluginUtil.resolveBool(result, callback);
    }

    public void setTag(JSONObject json, PageHost host, PluginCallback callback) {
        if (!this.initialized) {
            return;
        }
        // Stays false when the tags array is missing or empty.
        boolean result = false;
        JSONArray tags = json.optJSONArray("tags");
        if (tags != null && tags.length() > 0) {
            ArrayList<Tag> list = new ArrayList<>(tags.length());
            for (int i = 0; i < tags.length(); i++) {
                String name = tags.optString(i);
                Tag tag = new Tag();
                if (!TextUtils.isEmpty(name)) {
                    tag.setName(name);
                    list.add(tag);
                }
            }
            // Any empty name shortens the list, so the whole set is rejected without calling the
            // SDK. Example: ["a", "", "b"] gives 2 tags for 3 entries and the reply is false.
            if (list.size() == tags.length()) {
                Tag[] array = new Tag[list.size()];
                list.toArray(array);
                // An SDK return code of 0 counts as success.
                result = PushManager.getInstance().setTag(host, array, "sn") == 0;
            }
        }
        PluginUtil.resolveBool(result, callback);
    }

    public void turnOffPush(JSONObject json, PageHost host, PluginCallback callback) {
        if (!this.initialized) {
            return;
        }
        PushManager.getInstance().turnOffPush(host);
        this.replyOk(callback);
    }

    public void turnOnPush(JSONObject json, PageHost host, PluginCallback callback) {
        if (!this.initialized) {
            return;
        }
        PushManager.getInstance().turnOnPush(host);
        this.replyOk(callback);
    }

    public void unBindAlias(JSONObject json, PageHost host, PluginCallback callback) {
        if (!this.initialized) {
            return;
        }
        String alias = json.optString("alias");
        // isSelf defaults to true when the key is absent.
        boolean isSelf = json.optBoolean("isSelf", true);
        boolean result = PushManager.getInstance().unBindAlias(host, alias, isSelf);
        PluginUtil.resolveBool(result, callback);
    }

    // 启动应用时顺便初始化个推
    @Override
    public void onAppCreate(Application app) {
        // Initializing at application start lets push work before any page calls initSdk; that
        // later call then only replies ok.
        initialize(app);
    }

    public GtPush() {
        // Each construction overwrites the static field, so service events go to the newest
        // object.
        instance = this;
    }
}

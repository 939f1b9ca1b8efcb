// Replacement of the Getui push SDK (not served by any package registry): the push client, with its
// state kept on the device (client id, alias, tags, on/off, silent hours, badge count). It talks
// to no server, so no message arrives through it.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private PushLogger logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }

    private void log(String message) {
        if (logger != null)
            logger.log(message);
    }

    /**
     * Makes the client id the first time and keeps it.
     */
    public void initialize(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains("cid"))
            p.edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        log("initialized, cid " + p.getString("cid", ""));
    }

    public void setDebugLogger(Context context, PushLogger logger) {
        this.logger = logger;
    }

    public String getClientid(Context context) {
        return prefs(context).getString("cid", null);
    }

    public boolean bindAlias(Context context, String alias) {
        if (TextUtils.isEmpty(alias))
            return false;
        prefs(context).edit().putString("alias", alias).apply();
        log("bindAlias " + alias);
        return true;
    }

    /**
     * Only the alias bound on this device can be unbound here; isSelf false asks for all the
     * alias's devices, which needs the server.
     */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        SharedPreferences p = prefs(context);
        if (TextUtils.isEmpty(alias) || !isSelf || !alias.equals(p.getString("alias", null)))
            return false;
        p.edit().remove("alias").apply();
        return true;
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", true);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    /**
     * 0 when the tags are kept, 1 when there are none or one has no name.
     */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (tags == null || tags.length == 0)
            return 1;
        Set<String> names = new HashSet<>();
        for (Tag tag : tags) {
            if (tag == null || TextUtils.isEmpty(tag.name))
                return 1;
            names.add(tag.name);
        }
        prefs(context).edit().putStringSet("tags", names).apply();
        log("setTag " + sn + " " + names);
        return 0;
    }

    /**
     * Silent from beginHour (0-23) for duration hours (0-23, 0 ends the silence).
     */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23)
            return false;
        prefs(context).edit().putInt("silentBegin", beginHour).putInt("silentDuration", duration).apply();
        return true;
    }

    private void setBadge(Context context, int count) {
        prefs(context).edit().putInt("badge", Math.max(count, 0)).apply();
    }

    public void setHwBadgeNum(Context context, int count) {
        setBadge(context, count);
    }

    public void setOPPOBadgeNum(Context context, int count) {
        setBadge(context, count);
    }

    public void setVivoAppBadgeNum(Context context, int count) {
        setBadge(context, count);
    }
}

/*
 * Forwards page requests to Firebase Analytics and answers each through the given callback. Every
 * public method validates its JSON input first and replies with an error without touching
 * analytics when a required field is missing. Only after that does it create or reuse the shared
 * FirebaseAnalytics object through ensureAnalytics, make one analytics call and reply.
 * getFirebaseInfo starts two asynchronous lookups whose listeners write into one shared map
 * builder, and it replies once after both lookups have finished.
 */
package com.lt.plugin.gtm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import b6.EventRequest;
import b6.UserIdRequest;
import b6.UserPropertyRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pluginapi.PageHost;
import pluginapi.BasePlugin;
import pluginapi.PluginCallback;
import pluginapi.IPlugin;
import pluginapi.StatusBarUtil;

public class Gtm extends BasePlugin implements IPlugin {
    /**
     * Stays null until the first request that gets past validation, then is created once and
     * reused by every later call on this plugin object.
     */
    private FirebaseAnalytics analytics;

    @SuppressLint("MissingPermission")
    private void ensureAnalytics(PageHost host) {
        // The null check means getInstance runs only once per plugin object.
        if (analytics == null) {
            Context ctx = host.getApplicationContext();
            analytics = FirebaseAnalytics.getInstance(ctx);
        }
    }

    /**
     * Records exactly one key for this lookup: "sessionId" with the result on success, or
     * "sessionId_error" with the exception message, which is null when the failed task carries no
     * exception.
     */
    private static void putSessionId(StatusBarUtil.MapBuilder params, Task<Long> task) {
        if (task.isSuccessful()) {
            params.put("sessionId", task.getResult());
        } else {
            Exception ex = task.getException();
            params.put("sessionId_error", ex != null ? ex.getMessage() : null);
        }
    }

    private static void putAppInstanceId(StatusBarUtil.MapBuilder params, Task<String> task) {
        if (task.isSuccessful()) {
            params.put("appInstanceId", task.getResult());
        } else {
            Exception ex = task.getException();
            params.put("appInstanceId_error", ex != null ? ex.getMessage() : null);
        }
    }

    public void getFirebaseInfo(JSONObject params, PageHost host, PluginCallback callback) {
        ensureAnalytics(host);
        // Sized for the two entries the lookups add, and shared by both completion listeners.
        StatusBarUtil.MapBuilder resp = StatusBarUtil.newMapBuilder(2);
        Task<Long> session = analytics.getSessionId().addOnCompleteListener(task -> putSessionId(resp, task));
        Task<String> instance = analytics.getAppInstanceId().addOnCompleteListener(task -> putAppInstanceId(resp, task));
        // whenAllComplete finishes after both tasks end, whether they succeed or fail, so the
        // callback is answered once even when one lookup fails.
        Tasks.whenAllComplete(session, instance).addOnCompleteListener(task -> resolveWhenDone(resp, callback, task));
    }

    /**
     * The list of finished tasks is not read, because each lookup's outcome has already been
     * written into resp by its own listener.
     */
    private void resolveWhenDone(StatusBarUtil.MapBuilder resp, PluginCallback callback, Task<List<Task<?>>> task) {
        replySuccess(resp.build(), callback);
    }

    public void logEvent(JSONObject json, PageHost host, PluginCallback callback) {
        EventRequest params = StatusBarUtil.fromJson(json.toString(), EventRequest.class);
        if (params == null || TextUtils.isEmpty(params.name)) {
            replyError("missing name", callback);
            return;
        }
        // An event with an empty values map is rejected, so this method never logs an event
        // without parameters.
        if (params.values == null || params.values.isEmpty()) {
            replyError("missing values", callback);
            return;
        }
        Bundle bundle = new Bundle();
        // Example: values {"count": 3, "label": "home", "ok": true} become count 3.0 as a double,
        // label "home" and ok "true" as text.
        for (Map.Entry<String, Object> entry : params.values.entrySet()) {
            // Numbers reach analytics as numbers, other values as text; a null value is left out.
            if (entry.getValue() instanceof Number)
                bundle.putDouble(entry.getKey(), ((Number) entry.getValue()).doubleValue());
            else if (entry.getValue() != null)
                bundle.putCharSequence(entry.getKey(), String.valueOf(entry.getValue()));
        }
        ensureAnalytics(host);
        analytics.logEvent(params.name, bundle);
        replyOk(callback);
    }

    public void setUserId(JSONObject json, PageHost host, PluginCallback callback) {
        UserIdRequest params = StatusBarUtil.fromJson(json.toString(), UserIdRequest.class);
        if (params == null || TextUtils.isEmpty(params.userId)) {
            replyError("missing userId", callback);
            return;
        }
        ensureAnalytics(host);
        analytics.setUserId(params.userId);
        replyOk(callback);
    }

    public void setUserProperty(JSONObject json, PageHost host, PluginCallback callback) {
        UserPropertyRequest params = StatusBarUtil.fromJson(json.toString(), UserPropertyRequest.class);
        if (params == null || TextUtils.isEmpty(params.name)) {
            replyError("missing name", callback);
            return;
        }
        // Both name and value must be non-empty, so this method cannot clear a property by sending
        // an empty value.
        if (TextUtils.isEmpty(params.value)) {
            replyError("missing value", callback);
            return;
        }
        ensureAnalytics(host);
        analytics.setUserProperty(params.name, params.value);
        replyOk(callback);
    }

}

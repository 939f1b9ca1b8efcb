/*
 * Runs a Facebook login through the SDK's LoginManager singleton and returns the outcome to the
 * page as JSON. The constructor registers this object as the login callback on its own
 * CallbackManager. login stores the page callback in pendingResult, routes the host's next
 * activity result into that CallbackManager and starts the login, after which the SDK calls
 * onSuccess, onCancel or onError. Each of these builds a map with a "result" entry, serializes it
 * and passes it to deliverResult, which sends it and clears pendingResult. A second login before
 * the first result overwrites pendingResult, so only the latest caller is answered.
 */
package com.lt.plugin.fblogin;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import pluginapi.PluginUtil;
import pluginapi.IPlugin;
import pluginapi.PageHost;
import pluginapi.PluginCallback;
import pluginapi.StatusBarUtil;

import fbloginmodel.LoginParams;

public class FbLogin implements IPlugin, FacebookCallback<LoginResult> {
    private final CallbackManager callbackManager;
    private PluginCallback pendingResult;

    public FbLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    /**
     * Clearing the pending callback ties each stored callback to a single reply.
     */
    private void deliverResult(String value) {
        PluginUtil.sendJson(value, pendingResult);
        pendingResult = null;
    }

    private List<String> toList(Set<String> set) {
        // Null or empty sets become null rather than an empty list in the output.
        if (set == null || set.size() == 0) {
            return null;
        }
        List<String> list = new ArrayList<>(set.size());
        list.addAll(set);
        return list;
    }

    public long toUnixSeconds(@Nullable Date date) {
        // Integer division drops the milliseconds: 1500 ms gives 1, and a null date gives 0.
        return date == null ? 0 : date.getTime() / 1000;
    }

    public void login(final JSONObject p, final PageHost host, PluginCallback cb) {
        // Logging out first clears any current session, so the new login starts fresh.
        LoginManager.getInstance().logOut();
        // callback
        host.setOnActivityResultListener(new PageHost.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
                // The listener removes itself first, so it forwards only the next activity result.
                host.setOnActivityResultListener(null);
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
        // params
        LoginParams bean = StatusBarUtil.fromJson(p.toString(), LoginParams.class);
        // Defaults: when there are no parsed params or no list, a new list is made, and an empty
        // list gets "public_profile", so {} requests exactly ["public_profile"].
        List<String> permissions = bean == null ? null : bean.permissions;
        if (permissions == null) {
            permissions = new ArrayList<>(1);
        }
        if (permissions.size() == 0) {
            permissions.add("public_profile");
        }
        // config login manager
        pendingResult = cb;
        LoginManager.getInstance()
                .setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                .logInWithReadPermissions(host, permissions);
    }

    public void logout(final JSONObject p, final PageHost host, PluginCallback cb) {
        LoginManager.getInstance().logOut();
        // Replies at once with code 0 and an empty message, without waiting on the SDK.
        PluginUtil.sendResult(0, "", cb);
    }

    @Override
    public void onCancel() {
        Map result = StatusBarUtil.newMapBuilder(1)
                .put("result", "cancel")
                .build();
        String value = StatusBarUtil.toJson(result);
        deliverResult(value);
    }

    @Override
    public void onError(FacebookException error) {
        if (error != null) {
            error.printStackTrace();
        }
        // The message is toString(), which puts the exception class name before its text.
        Map result = StatusBarUtil.newMapBuilder(2)
                .put("result", "error")
                .put("message", error != null ? error.toString() : null)
                .build();
        String value = StatusBarUtil.toJson(result);
        deliverResult(value);
    }

    @Override
    public void onSuccess(LoginResult result) {
        // Without a token the accessToken entry is null. All three dates are converted to Unix
        // seconds, and declined and expired permissions pass through toList, while permissions is
        // passed as the SDK returns it.
        AccessToken token = result.getAccessToken();
        Map tokenInfo = null;
        if (token != null) {
            tokenInfo = StatusBarUtil.newMapBuilder(11)
                    .put("expires", toUnixSeconds(token.getExpires()))
                    .put("permissions", token.getPermissions())
                    .put("declinedPermissions", toList(token.getDeclinedPermissions()))
                    .put("expiredPermissions", toList(token.getExpiredPermissions()))
                    .put("token", token.getToken())
                    .put("source", token.getSource())
                    .put("lastRefresh", toUnixSeconds(token.getLastRefresh()))
                    .put("applicationId", token.getApplicationId())
                    .put("userId", token.getUserId())
                    .put("dataAccessExpirationTime", toUnixSeconds(token.getDataAccessExpirationTime()))
                    .put("graphDomain", token.getGraphDomain())
                    .build();
        }
        Map response = StatusBarUtil.newMapBuilder(4)
                .put("result", "success")
                .put("accessToken", tokenInfo)
                .put("recentlyGrantedPermissions", toList(result.getRecentlyGrantedPermissions()))
                .put("recentlyDeniedPermissions", toList(result.getRecentlyDeniedPermissions()))
                .build();
        String value = StatusBarUtil.toJson(response);
        deliverResult(value);
    }
}

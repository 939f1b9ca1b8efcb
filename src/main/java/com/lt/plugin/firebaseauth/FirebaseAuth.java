/*
 * Exposes Firebase Authentication to the plugin host as three actions: reading the signed-in user,
 * starting a browser-based OAuth sign-in or account link, and signing out. Each public action
 * takes JSON arguments, the page host and a callback, and answers through replySuccess, replyError
 * or replyOk. User data is gathered by buildUserInfo, which may answer later from an asynchronous
 * ID-token fetch, so callers pass the follow-up step as a callback instead of using a return
 * value. The OAuth path runs oAuth, the sign-in or link task, onOAuthSignedIn, buildUserInfo and
 * then replyWithUserAndCredential.
 */
package com.lt.plugin.firebaseauth;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.OAuthProvider;

import java.util.Map;

import org.json.JSONObject;

import pluginapi.PageHost;
import pluginapi.ResultCallback;
import pluginapi.BasePlugin;
import pluginapi.IPlugin;
import pluginapi.PluginCallback;
import pluginapi.StatusBarUtil;

import firebasemodel.CurrentUserOptions;
import firebasemodel.OAuthModel;

public class FirebaseAuth extends BasePlugin implements IPlugin {
    /**
     * One Firebase Auth instance is shared by all actions; the fully qualified name is needed
     * because this class is also called FirebaseAuth.
     */
    private final com.google.firebase.auth.FirebaseAuth firebaseAuth = com.google.firebase.auth.FirebaseAuth.getInstance();

    private void replyWithExceptionMessage(@NonNull PluginCallback channelResult, @NonNull Exception exception) {
        replyError(exception.getMessage(), channelResult);
    }

    /**
     * A failed token fetch is not reported as an error: the user map is still sent, with idToken
     * set to null, so the caller gets the profile either way.
     */
    private static void onIdTokenFailure(
            @NonNull StatusBarUtil.MapBuilder builder,
            @NonNull ResultCallback<Map<String, Object>> callback,
            @NonNull Exception ignored
    ) {
        builder.put("idToken", null);
        callback.onResult(builder.build());
    }

    private static void onIdTokenSuccess(
            @NonNull StatusBarUtil.MapBuilder builder,
            @NonNull ResultCallback<Map<String, Object>> callback,
            @NonNull GetTokenResult tokenResult
    ) {
        builder.put("idToken", tokenResult.getToken());
        callback.onResult(builder.build());
    }

    /**
     * When needIdToken is false the callback runs at once and the map has no idToken key at all;
     * when true it runs later from the token task's listener, with idToken added as a string or
     * null.
     */
    private void buildUserInfo(
            @NonNull FirebaseUser user,
            boolean needIdToken,
            @NonNull ResultCallback<Map<String, Object>> callback
    ) {
        StatusBarUtil.MapBuilder b = StatusBarUtil.newMapBuilder(10)
                .put("uid", user.getUid())
                .put("displayName", user.getDisplayName())
                .put("email", user.getEmail())
                .put("phoneNumber", user.getPhoneNumber())
                .put("photoUrl", user.getPhotoUrl())
                .put("providerId", user.getProviderId())
                .put("tenantId", user.getTenantId())
                .put("isAnonymous", user.isAnonymous());
        if (!needIdToken) {
            callback.onResult(b.build());
            return;
        }

        // Passing false lets Firebase return its cached token unless it has expired, instead of
        // forcing a refresh.
        user.getIdToken(false)
                .addOnSuccessListener(r -> onIdTokenSuccess(b, callback, r))
                .addOnFailureListener(e -> onIdTokenFailure(b, callback, e));
    }

    /**
     * The user map goes under "user" and a provider plus sign-in-method summary under
     * "credential", which is null when the AuthResult carries no credential.
     */
    private void replyWithUserAndCredential(
            @NonNull AuthResult result,
            @NonNull PluginCallback channelResult,
            @NonNull Map userJson
    ) {
        AuthCredential credential = result.getCredential();
        Map<String, Object> credentialJson = credential != null ?
                StatusBarUtil.newMapBuilder(2)
                        .put("provider", credential.getProvider())
                        .put("signInMethod", credential.getSignInMethod())
                        .build()
                : null;

        replySuccess(StatusBarUtil.newMapBuilder(10)
                .put("user", userJson)
                .put("credential", credentialJson)
                .build(), channelResult);
    }

    /**
     * The user is read from firebaseAuth rather than from the AuthResult, and an ID token is
     * always requested so the OAuth reply includes it.
     */
    private void onOAuthSignedIn(@NonNull PluginCallback channelResult, @NonNull AuthResult result) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            replyError("登录失败", channelResult);
            return;
        }
        buildUserInfo(user, true, r -> replyWithUserAndCredential(result, channelResult, r));
    }

    private void replyWithMap(@NonNull PluginCallback c, @NonNull Map map) {
        replySuccess(map, c);
    }

    public void getCurrentUser(@NonNull JSONObject jsonObject, @NonNull PageHost host, @NonNull PluginCallback channelResult) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            replyError("未登录 firebase 用户", channelResult);
            return;
        }
        // Options may be absent: if parsing yields null or includeIdToken is false, the reply has
        // no idToken key.
        CurrentUserOptions options = StatusBarUtil.fromJson(jsonObject.toString(), CurrentUserOptions.class);
        buildUserInfo(user, (options != null && options.includeIdToken), r -> replyWithMap(channelResult, r));
    }

    public void oAuth(@NonNull JSONObject jsonObject, @NonNull PageHost host, @NonNull PluginCallback channelResult) {
        OAuthModel oAuthModel = StatusBarUtil.fromJson(jsonObject.toString(), OAuthModel.class);
        // provider is the only required field; a missing or empty one fails before any provider
        // builder is made.
        if (oAuthModel == null || TextUtils.isEmpty(oAuthModel.provider)) {
            replyError("缺少 provider", channelResult);
            return;
        }

        OAuthProvider.Builder oAuthProvider = OAuthProvider.newBuilder(oAuthModel.provider);
        // Null or empty custom parameters and scopes are skipped, leaving the provider's defaults.
        if (oAuthModel.customParameters != null && !oAuthModel.customParameters.isEmpty()) {
            oAuthProvider.addCustomParameters(oAuthModel.customParameters);
        }
        if (oAuthModel.scopes != null && !oAuthModel.scopes.isEmpty()) {
            oAuthProvider.setScopes(oAuthModel.scopes);
        }

        Task<AuthResult> task;
        // want is compared case-insensitively, so "link" or "LINK" links the provider to the
        // signed-in user; any other value, including null, performs a plain sign-in.
        if ("link".equalsIgnoreCase(oAuthModel.want)) {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user == null) {
                replyError("want link 时必需先登录 firebase 用户", channelResult);
                return;
            }
            task = user.startActivityForLinkWithProvider(host, oAuthProvider.build());
        } else {
            task = firebaseAuth.startActivityForSignInWithProvider(host, oAuthProvider.build());
        }

        // Sign-in and link both finish in onOAuthSignedIn; a failure replies with the exception's
        // message.
        task.addOnSuccessListener(r -> onOAuthSignedIn(channelResult, r))
                .addOnFailureListener(e -> replyWithExceptionMessage(channelResult, e));
    }


    public void signOut(@NonNull JSONObject jsonObject, @NonNull PageHost host, @NonNull PluginCallback channelResult) {
        // Sign-out returns no task, so the reply is sent immediately.
        firebaseAuth.signOut();
        replyOk(channelResult);
    }
}

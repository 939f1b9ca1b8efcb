/*
 * Offers Google sign-in to the plugin host through two flows: signIn uses the Identity One Tap
 * client, which can return a Google ID token or a saved password, while signIn2 uses the
 * GoogleSignIn account picker. Both check Play services, parse the JSON arguments, register an
 * activity-result listener on the host and launch system UI under request code 20; the matching
 * handler then removes the listener, reads the returned intent and replies. Errors use codes 100
 * for unavailable Play services, 101 for sign-in failure, 102 for cancellation and 103 for network
 * errors, or carry only a message. googlePlayServicesAvailable and signOut reply directly without
 * launching anything.
 */
package com.lt.plugin.gid;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInRequest.GoogleIdTokenRequestOptions;
import com.google.android.gms.auth.api.identity.BeginSignInRequest.PasswordRequestOptions;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pluginapi.PageHost;
import pluginapi.BasePlugin;
import pluginapi.IPlugin;
import pluginapi.PluginCallback;
import pluginapi.StatusBarUtil;

import auth.CredentialModel;

public class Gid extends BasePlugin implements IPlugin {

    // Request code shared by both sign-in flows.
    private final int requestCode = 20;

    /**
     * resultCode is not inspected; success or failure is read from the intent through the returned
     * task, and the listener is removed before that so later results are not routed here.
     */
    private void handleLegacySignInResult(@NonNull PageHost host, @NonNull PluginCallback channelResult, int requestCode, int resultCode, Intent data) {
        if (this.requestCode != requestCode) {
            return;
        }
        host.setOnActivityResultListener(null);
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; both become code
            // 101, with no separate cancel code in this flow.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // A missing photo is sent as an empty string rather than null.
            Uri profilePicture = account.getPhotoUrl();
            List<String> grantedScopes = new ArrayList<>();
            // Scopes are turned into strings so the list can be serialized into the reply.
            for (Scope scope : account.getGrantedScopes()) {
                grantedScopes.add(scope.toString());
            }
            // username holds the account ID returned by getId, not the email, which is sent
            // separately.
            replySuccess(StatusBarUtil.newMapBuilder(8)
                    .put("idToken", account.getIdToken())
                    .put("displayName", account.getDisplayName())
                    .put("givenName", account.getGivenName())
                    .put("familyName", account.getFamilyName())
                    .put("profilePicture", profilePicture == null ? "" : profilePicture.toString())
                    .put("username", account.getId())
                    .put("email", account.getEmail())
                    .put("serverAuthCode", account.getServerAuthCode())
                    .put("grantedScopes", grantedScopes)
                    .build(), channelResult);
        } catch (ApiException e) {
            replyErrorCode(101, e.getLocalizedMessage(), channelResult);
        }
    }

    /**
     * The SignInClient that began the request is passed in because it is the object that decodes
     * the credential from the returned intent.
     */
    private void handleSignInCredentialResult(@NonNull PageHost host, @NonNull SignInClient signInClient, @NonNull PluginCallback channelResult, int requestCode, int resultCode, Intent data) {
        if (this.requestCode != requestCode) {
            return;
        }
        host.setOnActivityResultListener(null);
        try {
            // One credential type fills this map, so idToken or password may be null depending on
            // which the user picked; a missing profile picture becomes an empty string.
            SignInCredential credential = signInClient.getSignInCredentialFromIntent(data);
            replySuccess(StatusBarUtil.newMapBuilder(8)
                    .put("idToken", credential.getGoogleIdToken())
                    .put("displayName", credential.getDisplayName())
                    .put("givenName", credential.getGivenName())
                    .put("familyName", credential.getFamilyName())
                    .put("phoneNumber", credential.getPhoneNumber())
                    .put("profilePicture", credential.getProfilePictureUri() != null ? credential.getProfilePictureUri().toString() : "")
                    .put("username", credential.getId())
                    .put("password", credential.getPassword())
                    .build(), channelResult);
        } catch (ApiException e) {
            // Cancellation maps to 102 and network failure to 103; any other status replies with
            // the message only.
            switch (e.getStatusCode()) {
                case CommonStatusCodes.CANCELED:
                    replyErrorCode(102, e.getLocalizedMessage(), channelResult);
                    break;
                case CommonStatusCodes.NETWORK_ERROR:
                    replyErrorCode(103, e.getLocalizedMessage(), channelResult);
                    break;
                default:
                    replyError(e.getLocalizedMessage(), channelResult);
            }
        }
    }

    /**
     * Runs once beginSignIn succeeds; the listener is registered before the intent sender starts
     * so the result has a handler waiting.
     */
    private void launchSignInIntent(
            @NonNull PageHost host,
            @NonNull SignInClient signInClient,
            @NonNull PluginCallback channelResult,
            @NonNull BeginSignInResult result
    ) {
        try {
            host.setOnActivityResultListener((requestCode, resultCode, data) -> handleSignInCredentialResult(host, signInClient, channelResult, requestCode, resultCode, data));
            // The null fill-in intent and zero flag values start the pending intent exactly as the
            // Identity API built it.
            host.startIntentSenderForResult(result.getPendingIntent().getIntentSender(), requestCode, null, 0, 0, 0);
        } catch (Exception e) {
            replyError(e.getLocalizedMessage(), channelResult);
        }
    }

    /**
     * Failure of beginSignIn itself, before any UI is shown, is reported as code 101 like other
     * sign-in failures.
     */
    private void replySignInError(@NonNull PluginCallback channelResult, @NonNull Exception e) {
        replyErrorCode(101, e.getLocalizedMessage(), channelResult);
    }

    public void googlePlayServicesAvailable(@NonNull JSONObject jsonObject, @NonNull PageHost host, @NonNull PluginCallback channelResult) {
        // The raw ConnectionResult code is returned as the error code, with an empty message, so
        // the caller can tell why services are unavailable.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(host);
        if (code == ConnectionResult.SUCCESS) {
            replyOk(channelResult);
        } else {
            replyErrorCode(code, "", channelResult);
        }
    }

    public void signIn(@NonNull JSONObject jsonObject, @NonNull PageHost host, @NonNull PluginCallback channelResult) {
        // Unlike googlePlayServicesAvailable, every non-success status collapses into code 100
        // here.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(host) != ConnectionResult.SUCCESS) {
            replyErrorCode(100, "google play service 不可用", channelResult);
            return;
        }
        CredentialModel credentialModel = StatusBarUtil.fromJson(jsonObject.toString(), CredentialModel.class);
        if (credentialModel == null) {
            replyError("参数错误", channelResult);
            return;
        }

        GoogleIdTokenRequestOptions googleIdTokenRequestOptions = null;
        // The Google ID option is built only when the googleId section is present and enabled, and
        // then serverClientId is mandatory.
        if (credentialModel.googleId != null && credentialModel.googleId.enabled) {
            if (TextUtils.isEmpty(credentialModel.googleId.serverClientId)) {
                replyError("缺少 googleId.serverClientId", channelResult);
                return;
            }
            // An empty nonce is passed as null so no nonce is sent with the request.
            googleIdTokenRequestOptions = GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    .setServerClientId(credentialModel.googleId.serverClientId)
                    .setFilterByAuthorizedAccounts(credentialModel.googleId.filterByAuthorizedAccounts)
                    .setNonce(TextUtils.isEmpty(credentialModel.googleId.nonce) ? null : credentialModel.googleId.nonce)
                    .build();
        }

        PasswordRequestOptions passwordRequestOptions = null;
        // Password retrieval needs no settings beyond being switched on.
        if (credentialModel.password != null && credentialModel.password.enabled) {
            passwordRequestOptions = PasswordRequestOptions.builder().setSupported(true).build();
        }

        // For example, {"googleId":{"enabled":false}} with no password section leaves both options
        // null and is rejected here, before any client is created.
        if (googleIdTokenRequestOptions == null && passwordRequestOptions == null) {
            replyError("应至少启用 googleId 和 password 之一", channelResult);
            return;
        }

        // autoSelect lets the One Tap UI pick a single matching credential without asking the
        // user.
        BeginSignInRequest.Builder builder = BeginSignInRequest.builder().setAutoSelectEnabled(credentialModel.autoSelect);
        if (googleIdTokenRequestOptions != null) {
            builder.setGoogleIdTokenRequestOptions(googleIdTokenRequestOptions);
        }
        if (passwordRequestOptions != null) {
            builder.setPasswordRequestOptions(passwordRequestOptions);
        }

        // The same client is handed on to launchSignInIntent and the result handler, because it
        // must decode the credential from the returned intent.
        SignInClient client = Identity.getSignInClient(host);
        // These listeners are bound to the activity (host), so they are dropped if that
        // activity stops before the task finishes.
        client.beginSignIn(builder.build())
                .addOnSuccessListener(host, r -> launchSignInIntent(host, client, channelResult, r))
                .addOnFailureListener(host, e -> replySignInError(channelResult, e));
    }

    /**
     * Arguments are parsed as the Google provider config itself, with serverClientId at the top
     * level rather than under googleId; only serverClientId is read in this flow.
     */
    public void signIn2(@NonNull JSONObject jsonObject, @NonNull PageHost host, @NonNull PluginCallback channelResult) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(host) != ConnectionResult.SUCCESS) {
            replyErrorCode(100, "google play service 不可用", channelResult);
            return;
        }
        CredentialModel.GoogleProviderConfig googleId = StatusBarUtil.fromJson(jsonObject.toString(), CredentialModel.GoogleProviderConfig.class);
        if (googleId == null) {
            replyError("参数错误", channelResult);
            return;
        }
        if (TextUtils.isEmpty(googleId.serverClientId)) {
            replyError("缺少 serverClientId", channelResult);
            return;
        }
        // Adds an ID-token request for serverClientId and the email scope on top of the default
        // profile sign-in.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleId.serverClientId)
                .requestEmail()
                .build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(host, signInOptions);
        Intent signInIntent = signInClient.getSignInIntent();
        // The listener is registered before the launch so the result cannot arrive unhandled; a
        // launch failure replies with code 101.
        host.setOnActivityResultListener((requestCode, resultCode, data) -> handleLegacySignInResult(host, channelResult, requestCode, resultCode, data));
        try {
            host.startActivityForResult(signInIntent, requestCode);
        } catch (Exception e) {
            replyErrorCode(101, e.getLocalizedMessage(), channelResult);
        }
    }

    public void signOut(@NonNull JSONObject jsonObject, @NonNull PageHost host, @NonNull PluginCallback channelResult) {
        // Clears the Identity client's sign-in state and replies without waiting for the returned
        // task.
        Identity.getSignInClient(host).signOut();
        replyOk(channelResult);
    }
}

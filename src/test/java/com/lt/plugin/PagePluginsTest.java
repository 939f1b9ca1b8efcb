/*
 * Drives the FbLogin, FbShare, FirebaseAuth, Gid and Gtm plugins through the page bridge and
 * compares the exact JSON each one answers with. Flows that open another activity are finished by
 * feeding a result back to the host activity. The tests treat a null from call as no answer during
 * the call and read the later answer with reply. error builds the code-1 reply that
 * BasePlugin.replyError produces. LoggedEvents shadows FirebaseAnalytics so the Gtm test can
 * inspect the last logged bundle.
 */
package com.lt.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import start.PageCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagePluginsTest extends PageCase {
    /**
     * Has no data key, because reply leaves data out when it is null.
     */
    private static String error(String msg) {
        return "{\"code\":1,\"msg\":\"" + msg + "\"}";
    }

    @Test
    public void fbLoginCancelledAndLogout() throws Exception {
        // No answer comes during the call: login answers only after the Facebook activity's result
        // comes back.
        assertNull(call("FbLogin", "login", "{}"));
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login request travels inside the started intent's bundle, so its permissions can be
        // checked without running Facebook's screens.
        LoginClient.Request request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertTrue(request.getPermissions().contains("public_profile"));
        // No Facebook app or account here: the user cancels.
        shadowOf(host).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // This answer is a bare result object with no code or msg around it.
        assertEquals("{\"result\":\"cancel\"}", reply());
        assertEquals(OK, call("FbLogin", "logout", "{}"));
    }

    @Test
    public void fbShareLinkOpensTheDialogAndAnswersItsResult() throws Exception {
        // A normal permission, which a device grants at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertNull(call("FbShare", "shareLink", "{\"contentUrl\":\"https://www.example.com/\",\"quote\":\"Look\",\"hashtag\":\"\"}"));
        ShadowActivity.IntentForResult share = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), share.intent.getComponent().getClassName());
        Bundle params = share.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
        assertEquals("Look", params.getString("quote"));
        // An empty hashtag never reaches the dialog's params, while the quote does.
        assertFalse(params.containsKey("hashtag"));
        // The dialog's answer when the user closes it.
        shadowOf(host).receiveResult(share.intent, Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(share.intent, null, new FacebookOperationCanceledException()));
        assertEquals("{\"result\":\"cancel\"}", reply());
        // Parameters that do not parse as the model get no reply.
        assertNull(call("FbShare", "shareLink", "{\"peopleIds\":\"me\"}"));
        // Nothing was started either, so bad input stops before any screen opens.
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        // Without the Facebook app, photos cannot be shared.
        assertEquals(error("not support com.facebook.share.model.SharePhotoContent"), call("FbShare", "sharePhoto", "{}"));
    }

    @Test
    public void firebaseAuthStandIn() throws Exception {
        // Before any user is set, getCurrentUser fails with code 1, oAuth insists on a provider,
        // and a link request is refused.
        assertEquals(error("未登录 firebase 用户"), call("FirebaseAuth", "getCurrentUser", "{}"));
        assertEquals(error("缺少 provider"), call("FirebaseAuth", "oAuth", "{}"));
        assertEquals(error("want link 时必需先登录 firebase 用户"), call("FirebaseAuth", "oAuth", "{\"provider\":\"apple.com\",\"want\":\"link\"}"));
        // The stand-in's sign-in fails as a service that cannot be reached.
        String failed = error("Firebase sign-in is not available in this build");
        // Adding scopes still ends in the same sign-in failure.
        assertEquals(failed, call("FirebaseAuth", "oAuth", "{\"provider\":\"apple.com\",\"scopes\":[\"email\"]}"));
        // An anonymous FirebaseUser gives fixed profile values and an already finished ID token
        // task.
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser() {
            public String getUid() { return "u1"; }
            public String getDisplayName() { return "Ann"; }
            public String getEmail() { return "ann@example.com"; }
            public String getPhoneNumber() { return null; }
            public Uri getPhotoUrl() { return null; }
            public String getProviderId() { return "firebase"; }
            public String getTenantId() { return null; }
            public boolean isAnonymous() { return false; }
            public Task<GetTokenResult> getIdToken(boolean forceRefresh) { return Tasks.forResult(new GetTokenResult("t1")); }
        });
        // With a user signed in, this request gets past the earlier refusal and ends in the same
        // sign-in failure.
        assertEquals(failed, call("FirebaseAuth", "oAuth", "{\"provider\":\"apple.com\",\"want\":\"LINK\"}"));
        JSONObject user = new JSONObject(call("FirebaseAuth", "getCurrentUser", "{}")).getJSONObject("data");
        assertEquals("Ann", user.getString("displayName"));
        // phoneNumber stays in the data as JSON null, and idToken is left out unless
        // includeIdToken is true.
        assertTrue(user.isNull("phoneNumber"));
        assertTrue(!user.has("idToken"));
        user = new JSONObject(call("FirebaseAuth", "getCurrentUser", "{\"includeIdToken\":true}")).getJSONObject("data");
        // With includeIdToken, the token from getIdToken is added to the user data.
        assertEquals("t1", user.getString("idToken"));
        assertEquals(OK, call("FirebaseAuth", "signOut", "{}"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void gidWithoutPlayServices() throws Exception {
        // Play services are not installed here, and the device reports them invalid.
        assertEquals("{\"code\":9,\"msg\":\"\"}", call("Gid", "googlePlayServicesAvailable", "{}"));
        // Both sign-in calls give the same code-100 answer, whatever parameters they get.
        String missing = "{\"code\":100,\"msg\":\"google play service 不可用\"}";
        assertEquals(missing, call("Gid", "signIn", "{\"googleId\":{\"enabled\":true,\"serverClientId\":\"id\"}}"));
        assertEquals(missing, call("Gid", "signIn2", "{\"serverClientId\":\"id\"}"));
        // signOut still succeeds without Play services.
        assertEquals(OK, call("Gid", "signOut", "{}"));
    }

    /**
     * Keeps the last event parameters that reach Firebase Analytics.
     */
    @Implements(FirebaseAnalytics.class)
    public static class LoggedEvents {
        /**
         * Static, so the test reads it without holding the shadow; it is never reset, so each
         * check sees the most recent event.
         */
        static Bundle last;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            last = params;
        }
    }

    @Test
    @Config(shadows = LoggedEvents.class, instrumentedPackages = "com.google.firebase.analytics")
    public void gtmLogsAndChecksItsFields() throws Exception {
        assertEquals(error("missing name"), call("Gtm", "logEvent", "{\"values\":{\"a\":1}}"));
        // An empty values object is refused just like a missing one.
        assertEquals(error("missing values"), call("Gtm", "logEvent", "{\"name\":\"open\",\"values\":{}}"));
        assertEquals(OK, call("Gtm", "logEvent", "{\"name\":\"open\",\"values\":{\"screen\":\"home\",\"value\":9.5,\"coupon\":null}}"));
        assertEquals("home", LoggedEvents.last.getString("screen"));
        assertEquals(9.5, LoggedEvents.last.getDouble("value"), 0);
        // A null value is left out of the bundle, while 9.5 keeps its double type.
        assertFalse(LoggedEvents.last.containsKey("coupon"));
        // An empty userId counts as missing.
        assertEquals(error("missing userId"), call("Gtm", "setUserId", "{\"userId\":\"\"}"));
        assertEquals(error("missing name"), call("Gtm", "setUserProperty", "{\"value\":\"v\"}"));
        assertEquals(error("missing value"), call("Gtm", "setUserProperty", "{\"name\":\"plan\"}"));
        assertEquals(OK, call("Gtm", "setUserProperty", "{\"name\":\"plan\",\"value\":\"pro\"}"));
        // Without the measurement service each lookup ends only after its two-minute wait: no
        // answer before that.
        assertNull(call("Gtm", "getFirebaseInfo", "{}"));
    }
}

// Stand-in for Firebase Auth (a sign-in service, not served here): a signed-in user; tests
// make their own.
package com.google.firebase.auth;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract String getPhoneNumber();

    public abstract Uri getPhotoUrl();

    public abstract String getProviderId();

    public abstract String getTenantId();

    public abstract boolean isAnonymous();

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);

    public Task<AuthResult> startActivityForLinkWithProvider(Activity activity, OAuthProvider provider) {
        return FirebaseAuth.unavailable();
    }
}

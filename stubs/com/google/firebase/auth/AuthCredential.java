// Stand-in for Firebase Auth (a sign-in service, not served here): a sign-in credential.
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();

    public abstract String getSignInMethod();
}

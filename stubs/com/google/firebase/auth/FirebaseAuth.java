// Stand-in for Firebase Auth (a sign-in service, not served here): nobody is signed in, and
// sign-in and linking answer with a failed Task. Only a test's own call to setCurrentUser signs a
// user in.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * For tests only.
     */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }

    static Task<AuthResult> unavailable() {
        return Tasks.forException(new FirebaseException("Firebase sign-in is not available in this build"));
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return unavailable();
    }
}

// Stand-in for Firebase Auth (a sign-in service, not served here): an OAuth provider request. The
// stand-in signs nobody in, so it keeps nothing of the request.
package com.google.firebase.auth;

import java.util.List;
import java.util.Map;

public class OAuthProvider {
    public static Builder newBuilder(String providerId) {
        return new Builder();
    }

    public static class Builder {
        public Builder addCustomParameters(Map<String, String> parameters) {
            return this;
        }

        public Builder setScopes(List<String> scopes) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider();
        }
    }
}

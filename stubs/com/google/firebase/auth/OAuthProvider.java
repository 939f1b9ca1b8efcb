// Stand-in for Firebase Auth (a sign-in service, not served here): an OAuth provider request.
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OAuthProvider {
    private final String providerId;
    private final Map<String, String> customParameters;
    private final List<String> scopes;

    private OAuthProvider(Builder builder) {
        providerId = builder.providerId;
        customParameters = builder.customParameters;
        scopes = builder.scopes;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static class Builder {
        private final String providerId;
        private final Map<String, String> customParameters = new HashMap<>();
        private final List<String> scopes = new ArrayList<>();

        Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder addCustomParameters(Map<String, String> parameters) {
            customParameters.putAll(parameters);
            return this;
        }

        public Builder setScopes(List<String> scopes) {
            this.scopes.clear();
            this.scopes.addAll(scopes);
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(this);
        }
    }
}

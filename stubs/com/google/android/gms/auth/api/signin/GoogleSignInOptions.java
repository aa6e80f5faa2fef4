// Stand-in for Google sign-in's options: it keeps what was asked, which the sign-in screen's Intent carries.
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;

public class GoogleSignInOptions {
    /**
     * Asks no scopes, unlike Google's default, which asks for ID and profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<String>(), null);

    final ArrayList<String> scopes;
    final String serverClientId;

    private GoogleSignInOptions(ArrayList<String> scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private final ArrayList<String> scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<String>(options.scopes);
            serverClientId = options.serverClientId;
        }

        private Builder ask(String scope) {
            if (!scopes.contains(scope)) {
                scopes.add(scope);
            }
            return this;
        }

        public Builder requestEmail() {
            return ask("email");
        }

        public Builder requestId() {
            return ask("openid");
        }

        public Builder requestProfile() {
            return ask("profile");
        }

        /**
         * Overwrites an earlier id; Google's builder rejects a different second one.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return ask("openid");
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId);
        }
    }
}

// Stand-in for Google Play services auth: what a Google sign-in asks for.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    private final boolean email;
    private final boolean id;
    private final boolean profile;
    private final String serverClientId;

    private GoogleSignInOptions(boolean email, boolean id, boolean profile, String serverClientId) {
        this.email = email;
        this.id = id;
        this.profile = profile;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean email;
        private boolean id;
        private boolean profile;
        private String serverClientId;

        /**
         * Private here, whereas the library's no-argument Builder constructor is public.
         */
        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            id = options.id;
            profile = options.profile;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        /**
         * Any id, even null or empty, is stored without the library's check.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, id, profile, serverClientId);
        }
    }
}

// Stand-in for Google's sign-in options: for which server client ID the account screen gives an ID token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);
    final String mServerClientId;

    private GoogleSignInOptions(String serverClientId) {
        mServerClientId = serverClientId;
    }

    public static final class Builder {
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
        }

        /**
         * Does nothing in this stub; Google's library adds the email scope so the account carries
         * an address.
         */
        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId);
        }
    }
}

// Stand-in for Google's sign-in options: whether the account screen asks for the email address.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);
    final boolean mRequestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        mRequestEmail = requestEmail;
    }

    public static final class Builder {
        private boolean mRequestEmail;

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.mRequestEmail;
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mRequestEmail);
        }
    }
}

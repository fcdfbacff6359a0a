// Stand-in for Google's sign-in client: the intent of the account screen, and signing out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_REQUEST_EMAIL, mOptions.mRequestEmail);
    }

    public void signOut() {
        GoogleSignIn.sSignedIn = null;
    }
}

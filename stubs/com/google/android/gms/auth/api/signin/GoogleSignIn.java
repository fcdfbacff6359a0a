// Stand-in for Google's sign-in service: its account screen answers with the chosen account in the result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final int SIGN_IN_CANCELLED = 12501;
    static GoogleSignInAccount sSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        sSignedIn = new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID), data.getStringExtra(EXTRA_ID_TOKEN));
        return new Task<>(sSignedIn, null);
    }

    /**
     * Kept only in memory here, so null after a process restart, unlike Google's library, which
     * keeps it stored.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sSignedIn;
    }
}

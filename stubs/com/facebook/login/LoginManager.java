// Stand-in for Facebook's login service: its login screen answers with the user's id and token, or an error, in the result intent.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR = "error";
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final int REQUEST_CODE = 0xFB00;
    private static LoginManager instance = null;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER_ID)) {
                // Unlike Facebook's SDK, this stub does not store the token as the current access
                // token; it only passes it on.
                callback.onSuccess(new LoginResult(
                        new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID))));
            } else {
                callback.onCancel();
            }
        });
    }

    /**
     * This stub accepts any permission, unlike the SDK, which throws FacebookException for a
     * publish permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

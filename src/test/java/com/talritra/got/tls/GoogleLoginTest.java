/*
 * Tests Google sign-in through the activity's result path. The sign-in intent must carry the
 * manager's server client id. An account id with an id token becomes LoginSuccess, and a missing
 * token is sent as an empty string. A cancelled sign-in becomes LoginFail with the cancel code,
 * which is also logged. The second test checks that logout clears the last signed-in account.
 */
package com.talritra.got.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    /**
     * Builds the result a sign-in screen returns; a null idToken leaves that extra set to null.
     */
    private static Intent account(String id, String idToken) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
    }

    @Test
    public void loginSendsAccountToUnity() {
        ShadowActivity screens = shadowOf(Game.launch());
        GoogleSDKManage google = GoogleSDKManage.getInstance();

        google.login();
        IntentForResult screen = screens.getNextStartedActivityForResult();
        assertEquals(GoogleSDKManage.serverClientId, screen.intent.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        screens.callOnActivityResult(screen.requestCode, Activity.RESULT_OK, account("1001", "id-token"));
        google.login();
        // The null token must reach Unity as "" in the JSON, not as null.
        Game.answer(screens, Activity.RESULT_OK, account("1002", null));
        google.login();
        Game.answer(screens, Activity.RESULT_CANCELED, null);

        assertEquals(List.of(Game.sent("LoginSuccess", "{\"channelAccount\":\"1001\",\"token\":\"id-token\"}"),
                Game.sent("LoginSuccess", "{\"channelAccount\":\"1002\",\"token\":\"\"}"),
                Game.sent("LoginFail", String.valueOf(GoogleSignIn.SIGN_IN_CANCELLED))), Game.unity());
        assertTrue(Game.logged("GoogleSDKManage", "signInResult:failed code=" + GoogleSignIn.SIGN_IN_CANCELLED));
    }

    @Test
    public void logoutSignsAccountOut() {
        UnityPlayerActivity activity = Game.launch();
        ShadowActivity screens = shadowOf(activity);
        GoogleSDKManage.getInstance().login();
        Game.answer(screens, Activity.RESULT_OK, account("1001", "id-token"));
        // A successful login leaves the account remembered for this activity, so logout has
        // something to clear.
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));

        GoogleSDKManage.getInstance().logout();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }
}

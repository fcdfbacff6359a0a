/*
 * Plays one session end to end against a PlayStore: billing setup, a Google sign-in, a purchase of
 * the sample order and a Facebook login, with every log echoed to standard output. Its only checks
 * are the ones inside the Game helpers.
 */
package com.talritra.got.tls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The start: Android launches the game, and this plays the part of Unity's scripts and of the person playing. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        PlayStore store = Game.installPlayStore();
        UnityPlayerActivity activity = Game.launchAndInitBilling();
        ShadowActivity screens = shadowOf(activity);

        GoogleSDKManage.getInstance().login();
        Game.answer(screens, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "108254")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token-108254"));

        GoogleSDKManage.getInstance().pay(Game.ORDER);
        // The store has not been set to pay, so this purchase comes back cancelled.
        Game.buy(screens, store);

        FaceBookSDKManage.getInstance().login();
        Game.answer(screens, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "10001")
                .putExtra(LoginManager.EXTRA_TOKEN, "fb-token-10001"));
    }
}

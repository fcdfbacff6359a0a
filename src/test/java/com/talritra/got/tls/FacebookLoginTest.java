/*
 * Runs three Facebook logins through the activity's result path and checks what reaches Unity. A
 * result with a user id and token becomes LoginSuccess with a JSON body. A cancelled screen
 * becomes LoginFail "cancel". An error extra becomes LoginFail with the error text, which is also
 * logged under the manager's tag.
 */
package com.talritra.got.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    @Test
    public void loginSendsUserToUnity() {
        ShadowActivity screens = shadowOf(Game.launch());
        FaceBookSDKManage facebook = FaceBookSDKManage.getInstance();

        facebook.login();
        IntentForResult screen = screens.getNextStartedActivityForResult();
        // The login screen must ask for exactly the public profile and email permissions, in this
        // order.
        assertEquals(List.of("public_profile", "email"), screen.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        screens.callOnActivityResult(screen.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "10001").putExtra(LoginManager.EXTRA_TOKEN, "fb-token"));
        facebook.login();
        // Game.answer takes the next started screen, so each login before it must have opened one.
        Game.answer(screens, Activity.RESULT_CANCELED, null);
        facebook.login();
        Game.answer(screens, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network down"));

        assertEquals(List.of(Game.sent("LoginSuccess", "{\"channelAccount\":\"10001\",\"token\":\"fb-token\"}"),
                Game.sent("LoginFail", "cancel"), Game.sent("LoginFail", "network down")), Game.unity());
        assertTrue(Game.logged("FaceBookSDKManage", "network down"));
    }
}

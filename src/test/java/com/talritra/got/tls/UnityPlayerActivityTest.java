/*
 * Checks that launching makes the UnityPlayer the first child of the content view, and that
 * onCreate handed the activity to both managers. It does so by having each login start its screen
 * from the activity: Google with request code 9001 and Facebook with the com.facebook.LOGIN
 * action.
 */
package com.talritra.got.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    @Test
    public void launchShowsUnityPlayerAndJoinsManagers() {
        UnityPlayerActivity activity = Game.launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);

        ShadowActivity screens = shadowOf(activity);
        GoogleSDKManage.getInstance().login();
        assertEquals(9001, screens.getNextStartedActivityForResult().requestCode);
        FaceBookSDKManage.getInstance().login();
        assertEquals("com.facebook.LOGIN", screens.getNextStartedActivityForResult().intent.getAction());
    }
}

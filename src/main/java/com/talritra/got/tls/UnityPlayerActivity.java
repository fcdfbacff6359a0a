/*
 * Hosts the Unity player as the whole screen and passes activity events to the Google and Facebook
 * managers. onCreate hands both managers this activity, onStart goes only to Google, and each
 * activity result goes first to Facebook and then to Google. SendUnityMessage lets Java code call
 * a method on the Unity object named SDKManage.
 */
package com.talritra.got.tls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    private static final String UNITY_OBJECT = "SDKManage";
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        GoogleSDKManage.getInstance().onCreate(this);
        FaceBookSDKManage.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSDKManage.getInstance().onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FaceBookSDKManage.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleSDKManage.getInstance().onActivityResult(requestCode, resultCode, data);
        // The default activity-result handling runs only when the Google manager allows it for
        // this result; otherwise the managers alone handle it.
        if (GoogleSDKManage.getInstance().canCallSuperActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void SendUnityMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message);
    }
}

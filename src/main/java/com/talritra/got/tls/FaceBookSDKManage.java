/*
 * Bridges Facebook login into a Unity activity and reports each outcome back to Unity. getInstance
 * hands out one lazily created object; onCreate stores the activity and registers a login callback
 * on a new CallbackManager. login starts the Facebook login, and the activity must pass its
 * results to onActivityResult so the CallbackManager can reach that callback. Success sends
 * "LoginSuccess" with a JSON of user id and token, and failure sends "LoginFail". onCreate must
 * run before login or onActivityResult, because both use fields it sets.
 */
package com.talritra.got.tls;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookSDKManage {
    private static String Tag = "FaceBookSDKManage";
    private static FaceBookSDKManage instance = null;
    public CallbackManager callbackManager;
    private UnityPlayerActivity activity;

    /**
     * The first call creates the shared instance and later calls return that same object, so the
     * activity and CallbackManager set in onCreate persist between calls.
     */
    public static FaceBookSDKManage getInstance() {
        if (instance == null) {
            instance = new FaceBookSDKManage();
        }
        return instance;
    }

    public void onCreate(final UnityPlayerActivity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e(Tag, loginResult.getAccessToken().getUserId() + "");
                        // The keys channelAccount and token form the payload Unity receives. If
                        // building the JSON throws, neither LoginSuccess nor LoginFail is sent.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("channelAccount", loginResult.getAccessToken().getUserId());
                            object.put("token", loginResult.getAccessToken().getToken());
                            activity.SendUnityMessage("LoginSuccess", object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // The literal "cancel" is the reason, which lets Unity tell a user cancel
                        // apart from an error message.
                        activity.SendUnityMessage("LoginFail", "cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(Tag, exception.getMessage());
                        activity.SendUnityMessage("LoginFail", exception.getMessage());
                    }
                });
    }

    public void init() {
    }

    public void login() {
        // Asks for public_profile and email. The answer comes back as an activity result, so the
        // registered callback fires only after onActivityResult forwards it.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void logout() {
    }

    public void userinfo(Object obj) {
    }

    public void pay(Object obj) {
    }

    public void exit() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callbackManager is null until onCreate has run, so onCreate must come first.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Logs the Base64 SHA hash of each signing certificate
    private void createHashKey() {
        try {
            String packageName = activity.getPackageName();
            Log.d(Tag, "packageName:" + packageName);
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            // Each signature gets a fresh digest, so one hash per certificate is logged. A lookup
            // or digest failure is caught and nothing is logged.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(Tag, "keyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }
}

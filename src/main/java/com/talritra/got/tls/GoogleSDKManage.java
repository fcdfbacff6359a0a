/*
 * Connects Google Sign-In and in-app billing to a Unity activity. onCreate builds a sign-in client
 * that asks for an ID token and email. login starts the sign-in screen under RC_SIGN_IN, and
 * onActivityResult sends that result to handleSignInResult, which tells Unity "LoginSuccess" or
 * "LoginFail". init sends the type, sets up IabHelper and, if setup succeeds, consumes any owned
 * product from products. pay launches a purchase that is then consumed, and every successful
 * consume sends the purchase JSON to Unity as "GooglePay". onCreate must run before login or
 * logout, and init before pay.
 */
package com.talritra.got.tls;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.util.IabHelper;
import com.util.IabResult;
import com.util.Inventory;
import com.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSDKManage {

  private static GoogleSDKManage instance = null;
  private static String Tag = "GoogleSDKManage";

  /**
   * The first call creates the shared instance and later calls return that same object, so the
   * client and helper set by onCreate and init persist.
   */
  public static GoogleSDKManage getInstance() {
    if (instance == null) {
      instance = new GoogleSDKManage();
    }
    return instance;
  }

  private UnityPlayerActivity activity;

  public void onCreate(final UnityPlayerActivity activity) {
    this.activity = activity;
    // Configure sign-in to request the user's ID, ID token, email address, and basic
    // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(serverClientId)
        .requestEmail()
        .build();
    // login and logout use this client, so it stays null until onCreate runs.
    mGoogleSignInClient = GoogleSignIn.getClient(this.activity, gso);
  }

  /**
   * onActivityResult uses this request code to pick sign-in results out of all activity results.
   */
  private static final int RC_SIGN_IN = 9001;
  private GoogleSignInClient mGoogleSignInClient = null;
  /**
   * Each successful sign-in overwrites this account.
   */
  GoogleSignInAccount account = null;

  private static final String TYPE = "LY_ANDROID";
  static String appSecret = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
  static String serverClientId = "YOUR_SERVER_CLIENT_ID";
  public IabHelper mHelper;
  /**
   * When setup finishes, each of these ids is checked in the inventory. Any that is owned gets
   * consumed, and that sends a GooglePay message, so purchases left unconsumed earlier are
   * delivered to Unity after init.
   */
  static String[] products = new String[]{
      "com.talritra.got2.gp.01",
      "com.talritra.got2.gp.02",
      "com.talritra.got2.gp.03",
      "com.talritra.got2.gp.04",
      "com.talritra.got2.gp.05",
      "com.talritra.got2.gp.06",
      "com.talritra.got2.gp.07",
      "com.talritra.got2.gp.08"
  };

  public void init() {
    // SetType is sent before billing setup starts, so Unity gets it whether or not setup succeeds.
    activity.SendUnityMessage("SetType", TYPE);
    mHelper = new IabHelper(activity, appSecret);
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      @Override
      public void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
          Log.d(Tag, "mHelper.startSetup fail:" + result.getMessage());
        } else if (mHelper == null) {
          Log.d(Tag, "mHelper.startSetup fail:" + result.getMessage());
        } else {
          Log.d(Tag, "mHelper.startSetup success.");
          queryInventory();
        }
      }
    });

  }

  public void login() {
    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  public void logout() {
    mGoogleSignInClient.signOut();
  }

  public void userinfo(Object obj) {
  }

  private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      // getResult throws ApiException when sign-in failed, which sends control to the catch with
      // its status code.
      account = completedTask.getResult(ApiException.class);
      Log.d(Tag, String.format("handleSignInResult account:[%s]", account.getId()));

      JSONObject json = new JSONObject();
      try {
        String idToken = account.getIdToken();
        // A null token becomes an empty string, because org.json drops a key put with null and the
        // payload must always hold a token.
        if (idToken == null) {
          idToken = "";
        }
        json.put("channelAccount", account.getId());
        json.put("token", idToken);
        activity.SendUnityMessage("LoginSuccess", json.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }

    } catch (ApiException e) {

      Log.e(Tag, "signInResult:failed code=" + e.getStatusCode());
      // Unity receives the numeric status code as text, for example "12501".
      activity.SendUnityMessage("LoginFail", String.valueOf(e.getStatusCode()));
    }
  }

  public void onStart() {

  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Any other request code is ignored here; purchase results go through
    // canCallSuperActivityResult.
    if (requestCode == RC_SIGN_IN) {
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      handleSignInResult(task);
    }
  }

  public void pay(String orderInfo) {
    Log.e(Tag, "pay");
    Log.e(Tag, orderInfo);
    JSONObject json = null;
    try {

      json = new JSONObject(orderInfo);
      // A missing gameRoleInfo yields an empty string, and parsing that throws JSONException, so
      // the purchase is not launched.
      JSONObject gameRoleInfo = new JSONObject(json.optString("gameRoleInfo"));
      // The current time is truncated to whole seconds and used as the request code, so two
      // purchases started in the same second share a code.
      int requestCode = (int) (System.currentTimeMillis() / 1000);
      final String goodsID = json.optString("goodsID");
      final String googleInfo = json.optString("googleInfo");
      Log.e(Tag, "goodsID:" + goodsID);
      Log.e(Tag, "googleInfo:" + googleInfo);
      try {
        // The purchase is handed to mPurchaseFinishedListener when it ends. If another helper
        // operation is running, the exception is only printed and Unity gets no message.
        mHelper.launchPurchaseFlow(activity, goodsID,
            requestCode, mPurchaseFinishedListener, googleInfo);
      } catch (IabHelper.IabAsyncInProgressException e) {
        e.printStackTrace();
      }

    } catch (JSONException e1) {
      e1.printStackTrace();
    }
  }

  private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    public void onQueryInventoryFinished(IabResult result,
        Inventory inventory) {
      Log.e(Tag, "Query inventory finished.");
      // On a failed query nothing is consumed and nothing is sent to Unity.
      if (result.isFailure()) {
        Log.e(Tag, "Failed to query inventory: " + result);
        return;
      }
      for (int i = 0; i < products.length; i++) {
        Log.e(Tag, "Query inventory was successful." + inventory.getPurchase(products[i]));

        // Each owned product is consumed in turn, and its consume result goes to
        // mConsumeFinishedListener.
        if (inventory.hasPurchase(products[i])) {
          try {
            mHelper.consumeAsync(inventory.getPurchase(products[i]),
                mConsumeFinishedListener);
          } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
          }
        }

      }
    }
  };
  private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      Log.d(Tag, "Purchase finished: " + result + ", purchase: " + purchase);

      // A failed purchase only logs, so Unity gets no message for it.
      if (result.isFailure()) {
        Log.d(Tag, "Error purchasing: " + result);
        return;
      }
      Log.d(Tag, "Purchase successful.");

      Log.d(Tag, String.format("purchase:getOriginalJson{%s},purchase.getOrderId:{%s}", purchase.getOriginalJson(), purchase.getOrderId()));

      try {
        // Unity hears of the purchase only after this consume succeeds.
        mHelper.consumeAsync(purchase,
            mConsumeFinishedListener);
      } catch (IabHelper.IabAsyncInProgressException e) {
        e.printStackTrace();
      }

    }
  };
  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      if (mHelper == null)
        return;
      // A failed consume only logs, so the purchase is not sent to Unity.
      if (result.isSuccess()) {

        activity.SendUnityMessage("GooglePay", purchase.getOriginalJson());

      } else {
        Log.e(Tag, "OnConsumeFinishedListener !result.isSuccess()");
      }
    }
  };

  /**
   * Returns true when the helper did not handle the result, which tells the caller to process it
   * further. It returns false when mHelper has not been created.
   */
  public boolean canCallSuperActivityResult(int requestCode, int resultCode, Intent data) {
    if (mHelper == null)
      return false;
    return !mHelper.handleActivityResult(requestCode, resultCode, data);
  }

  /**
   * Runs only after setup succeeds, and the results go to mGotInventoryListener.
   */
  private void queryInventory() {

    Log.e(Tag, "Query inventory start");
    try {
      mHelper.queryInventoryAsync(mGotInventoryListener);
    } catch (IabHelper.IabAsyncInProgressException e1) {
      e1.printStackTrace();
    }

  }

  public void exit() {
  }
}

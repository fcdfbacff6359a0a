/*
 * Shared helpers for the Robolectric tests. They register a PlayStore service for the bind intent
 * that IabHelper uses, launch the game activity and feed results back to the screens it opened.
 * They also read Robolectric's captured log to find what was logged or sent to Unity.
 * installPlayStore has to run before billing starts, or the bind will not reach the store.
 */
package com.talritra.got.tls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;

import org.json.JSONException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

final class Game {
    static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * A sample order in the form pay takes; the billing tests expect goodsID to become the product
     * and googleInfo the developer payload. The role info is a JSON string nested inside the JSON.
     */
    static final String ORDER = "{\"goodsID\":\"com.talritra.got2.gp.01\",\"googleInfo\":\"order-77\","
            + "\"gameRoleInfo\":\"{\\\"roleId\\\":\\\"42\\\"}\"}";

    static PlayStore installPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        PlayStore store = new PlayStore(app);
        // A bind with the same action and package as IabHelper.startSetup now receives this
        // store's binder, which asInterface finds as a local interface.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "PlayStore"), store);
        return store;
    }

    static UnityPlayerActivity launch() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    static UnityPlayerActivity launchAndInitBilling() throws InterruptedException {
        UnityPlayerActivity activity = launch();
        GoogleSDKManage.getInstance().init();
        // Waits for the manager to log a finished inventory query, because that query runs on
        // another thread.
        waitFor(() -> logged("GoogleSDKManage", "Query inventory finished."));
        return activity;
    }

    static void answer(ShadowActivity screens, int resultCode, Intent data) {
        screens.callOnActivityResult(screens.getNextStartedActivityForResult().requestCode, resultCode, data);
    }

    static String buy(ShadowActivity screens, PlayStore store) throws JSONException {
        Instrumentation.ActivityResult result = store.buyScreenResult();
        // Purchases start through startIntentSenderForResult, so the request code comes from the
        // last intent sender request, not from started activities.
        screens.callOnActivityResult(screens.getLastIntentSenderRequest().requestCode,
                result.getResultCode(), result.getResultData());
        return result.getResultData().getStringExtra(IInAppBillingService.INAPP_PURCHASE_DATA);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about five seconds in all. Each pass idles the main
        // looper so posted listener calls run. The test fails if the condition is still false at
        // the end.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(start));
    }

    /**
     * Returns the messages logged under the Unity tag, in order, for comparison with strings built
     * by sent.
     */
    static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    static String sent(String method, String message) {
        return "SDKManage." + method + "(" + message + ")";
    }
}

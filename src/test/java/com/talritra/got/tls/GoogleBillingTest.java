/*
 * Tests billing through GoogleSDKManage and its IabHelper against a PlayStore. The cases are setup
 * success and failure, purchases refused when unpaid or unsigned, and a consume that reports to
 * Unity. Unless a consume succeeds, each test expects only the SetType message to reach Unity.
 */
package com.talritra.got.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStore;
import com.util.IabHelper;
import com.util.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    private static final String SET_TYPE = Game.sent("SetType", "LY_ANDROID");

    @Test
    public void initSetsUpBillingAndQueriesInventory() throws Exception {
        Game.installPlayStore();
        Game.launchAndInitBilling();
        assertTrue(Game.logged("GoogleSDKManage", "mHelper.startSetup success."));
        assertEquals(List.of(SET_TYPE), Game.unity());
    }

    @Test
    public void initWithoutBillingServiceLogsFailure() {
        // Marking the bind action unbindable makes bindService return false, so setup fails with
        // no service at all.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Game.BILLING_BIND);
        Game.launch();
        GoogleSDKManage.getInstance().init();
        assertTrue(Game.logged("GoogleSDKManage", "mHelper.startSetup fail:"));
    }

    @Test
    public void payIsRefusedUnlessPaidAndSigned() throws Exception {
        PlayStore store = Game.installPlayStore();
        ShadowActivity screens = shadowOf(Game.launchAndInitBilling());
        GoogleSDKManage google = GoogleSDKManage.getInstance();

        google.pay(Game.ORDER);
        // While the buy screen is open, the purchase holds the helper's single operation flag, so
        // a second operation must be refused.
        assertThrows(IabHelper.IabAsyncInProgressException.class, () -> google.mHelper.queryInventoryAsync(null));
        Game.buy(screens, store);
        assertTrue(Game.logged("GoogleSDKManage", "Error purchasing: IabResult: User canceled."));

        // With paying on, the store returns purchase data but an empty signature. Verification
        // then fails even though the product and payload came through correctly.
        store.setPaying(true);
        google.pay(Game.ORDER);
        JSONObject purchase = new JSONObject(Game.buy(screens, store));
        assertEquals("com.talritra.got2.gp.01", purchase.getString("productId"));
        assertEquals("order-77", purchase.getString("developerPayload"));
        assertTrue(Game.logged("GoogleSDKManage", "Error purchasing: IabResult: Signature verification failed"));

        // The test expects this second order, which has no gameRoleInfo, to start no new buy
        // screen, so the last request must stay the same object.
        IntentSenderRequest last = screens.getLastIntentSenderRequest();
        google.pay("{\"goodsID\":\"com.talritra.got2.gp.01\",\"googleInfo\":\"order-78\"}");
        assertSame(last, screens.getLastIntentSenderRequest());
        assertEquals(List.of(SET_TYPE), Game.unity());
    }

    @Test
    public void consumeSendsPurchaseToUnity() throws Exception {
        PlayStore store = Game.installPlayStore();
        store.setPaying(true);
        ShadowActivity screens = shadowOf(Game.launchAndInitBilling());
        GoogleSDKManage google = GoogleSDKManage.getInstance();
        google.pay(Game.ORDER);
        String data = Game.buy(screens, store);

        // Consumes directly with an empty signature, skipping purchase verification, and hands the
        // result to the manager's own consume listener.
        google.mHelper.consumeAsync(new Purchase(data, ""), google.mConsumeFinishedListener);
        // The consume runs on a worker thread, so the test polls until a second Unity message
        // appears.
        Game.waitFor(() -> Game.unity().size() == 2);
        assertEquals(List.of(SET_TYPE, Game.sent("GooglePay", data)), Game.unity());
        // The consumed token must be gone from the store's owned purchases.
        assertTrue(store.getPurchases(3, "", "inapp", null)
                .getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST).isEmpty());
    }
}

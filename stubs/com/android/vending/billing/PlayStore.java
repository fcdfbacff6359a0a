// Stand-in for the Play Store app's billing service. It keeps the store's owned purchases and answers unpaid:
// its buy screen comes back cancelled unless a test sets it to pay. It holds no key of the game's and signs nothing.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayStore extends IInAppBillingService.Stub {
    private final Context mContext;
    private final Map<String, String> mOwned = new ConcurrentHashMap<>();
    private boolean mPaying = false;
    private int mOrders = 0;
    private String mBuyingSku;
    private String mBuyingPayload;

    public PlayStore(Context context) {
        mContext = context;
    }

    public void setPaying(boolean paying) {
        mPaying = paying;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // This stub always returns RESULT_OK, whatever version, package or type is asked for,
        // whereas Play's billing service returns an error code for unsupported ones.
        return RESULT_OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        mBuyingSku = sku;
        mBuyingPayload = developerPayload;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putParcelable(BUY_INTENT, PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    public Instrumentation.ActivityResult buyScreenResult() throws JSONException {
        Intent result = new Intent();
        if (!mPaying) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
                    result.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED));
        }
        mOrders++;
        String token = "token." + mOrders;
        String data = new JSONObject().put("orderId", "order." + mOrders).put("productId", mBuyingSku)
                .put("purchaseToken", token).put("developerPayload", mBuyingPayload).toString();
        mOwned.put(token, data);
        result.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(INAPP_PURCHASE_DATA, data).putExtra(INAPP_DATA_SIGNATURE, "");
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, result);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(mOwned.values());
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        // This stub gives empty signatures and ignores the type and continuation token, whereas
        // Google Play signs each purchase's data and can split results across pages.
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<>(Collections.nCopies(data.size(), "")));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}

/*
 * Parses one purchase's JSON from the store into its order id, its sku (the productId field) and
 * its token. It keeps the original string and the signature for verification. Missing fields
 * become empty strings through optString, while text that is not a JSON object throws
 * JSONException.
 */
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}

/*
 * Wraps Google Play's version 3 in-app billing service for one-time products. startSetup binds to
 * the Play Store's service and checks support; queryInventoryAsync, launchPurchaseFlow and
 * consumeAsync then call the bound mService, so setup must have connected first. Each purchase
 * that comes back is checked against the game's RSA public key before a listener receives it. The
 * mAsyncOperation flag allows only one operation at a time. The inventory query and consume run on
 * new threads and report on the main thread through mHandler, while a purchase stays flagged until
 * its activity result reaches handleActivityResult.
 */
package com.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class IabHelper {
    private static String Tag = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = IInAppBillingService.RESULT_OK;
    /**
     * These codes are negative, so they stay apart from the service's result codes in
     * IInAppBillingService, which are zero or above.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    /**
     * This billing API version is passed on every call to the service.
     */
    private static final int API_VERSION = 3;
    /**
     * Only one-time products are handled; every call to the service uses this type, so
     * subscriptions are never queried.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Worker threads post their results here, so the inventory and consume listeners run on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects and cleared when it disconnects; queries, purchases and
     * consumes all need it set.
     */
    private IInAppBillingService mService;
    /**
     * Holds the name of the running async operation, or null when none is running; it is changed
     * only inside the synchronized flagStartAsync and flagEndAsync.
     */
    private String mAsyncOperation = null;
    /**
     * launchPurchaseFlow stores this so handleActivityResult can tell its own result from other
     * screens' results.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the helper holds no reference to a single activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Reports the outcome through the listener, in one of two ways. If the service connects,
     * onServiceConnected passes on the isBillingSupported answer. If bindService refuses, the
     * listener is called at once with RESULT_BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // RESULT_OK means billing works. Any other code becomes the result as it is,
                    // so isSuccess is false.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // Android delivers service connection callbacks on the main thread, so this
                // listener call runs there.
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind to the Play Store app's service rather than any app
        // that answers the action.
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(IInAppBillingService.RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Throws at once if another operation is flagged. Otherwise a new thread fetches owned
     * purchases and keeps those whose signature verifies; unverified ones are only logged. The
     * result and the inventory are then posted to the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            try {
                // A null continuation token asks for the first page of results; no further pages
                // are requested here.
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                int response = owned.getInt(IInAppBillingService.RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                } else {
                    List<String> data = owned.getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST);
                    List<String> signatures = owned.getStringArrayList(IInAppBillingService.INAPP_DATA_SIGNATURE_LIST);
                    // The data and signature lists are read in step, so entry i of each list
                    // belongs to the same purchase.
                    for (int i = 0; i < data.size(); i++) {
                        Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                        if (verifyPurchase(purchase)) {
                            inventory.addPurchase(purchase);
                        } else {
                            Log.w(Tag, "Purchase signature verification FAILED for sku " + purchase.getSku());
                        }
                    }
                }
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                // A JSON error ends the loop. Purchases parsed before the bad entry stay in the
                // inventory that is still passed to the listener, and later ones are missing.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            // The flag is cleared before the post, so the listener can start the next operation.
            flagEndAsync();
            final IabResult finalResult = result;
            mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
        }).start();
    }

    /**
     * Asks the service for a buy intent, with extraData as the developer payload, and starts it
     * for a result on act. On success the operation stays flagged until handleActivityResult runs.
     * On a bad response or a failed launch, the flag is cleared and the listener is told at once,
     * with a null purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(IInAppBillingService.RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(IInAppBillingService.BUY_INTENT);
            // Both are stored before the screen starts, because its result arrives later through
            // the activity and must be matched to them.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to launch purchase flow: " + e), null);
        }
    }

    /**
     * Returns false and changes nothing when the request code differs or no purchase is waiting.
     * Otherwise it takes the waiting listener, clears it and the flag, and returns true. Example:
     * RESULT_CANCELED gives IABHELPER_USER_CANCELLED (-1005) whatever the response extra says.
     * RESULT_OK with RESPONSE_CODE 0 and both data extras gives either a verified Purchase or
     * -1003.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        // A missing RESPONSE_CODE extra counts as success, while a null intent counts as a bad
        // response (-1002).
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra(IInAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (!data.hasExtra(IInAppBillingService.INAPP_PURCHASE_DATA)
                || !data.hasExtra(IInAppBillingService.INAPP_DATA_SIGNATURE)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the result."), null);
        } else {
            try {
                Purchase purchase = new Purchase(data.getStringExtra(IInAppBillingService.INAPP_PURCHASE_DATA),
                        data.getStringExtra(IInAppBillingService.INAPP_DATA_SIGNATURE));
                if (verifyPurchase(purchase)) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                            "Signature verification failed for sku " + purchase.getSku()), null);
                }
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Consumes the purchase by its token on a new thread and posts the result to the main thread.
     * Any code other than OK from the service, such as item not owned, is passed on as a failure.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result;
            try {
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
            }
            flagEndAsync();
            final IabResult finalResult = result;
            mHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
        }).start();
    }

    /**
     * Decodes the Base64 X.509 public key and checks the SHA1withRSA signature over the UTF-8
     * bytes of the exact JSON string the store sent, since the signature covers those bytes.
     * Malformed Base64, a bad key and any other crypto failure all count as unverified instead of
     * throwing.
     */
    private boolean verifyPurchase(Purchase purchase) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(Tag, "Signature verification refused: " + e);
            return false;
        }
    }

    /**
     * These methods are synchronized because an operation starts on the caller's thread but may
     * end on a worker thread.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }
}

// Stand-in for the interface through which Google Play's app serves in-app billing to apps, for binders in this process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    int RESULT_OK = 0;
    int RESULT_USER_CANCELED = 1;
    int RESULT_BILLING_UNAVAILABLE = 3;
    int RESULT_ITEM_NOT_OWNED = 8;
    String RESPONSE_CODE = "RESPONSE_CODE";
    String BUY_INTENT = "BUY_INTENT";
    String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            // A binder from another process has no local interface, so this stub returns null for
            // it, unlike AIDL-generated stubs, which wrap such a binder in a proxy.
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

// Stand-in for Google Play's in-app billing v3 AIDL interface IInAppBillingService (apps compile it
// from their own .aidl; no registry serves it): only the members this app calls. It answers unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /**
     * The service side. With no store here, it sells nothing: billing is supported, no item has
     * details, and every buy request ends as cancelled, so no purchase ever comes back.
     */
    class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's own service if it is one; otherwise the unpaid answers of this class. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Stub();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
                throws RemoteException {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) throws RemoteException {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }
    }
}

/*
 * Wraps the Play in-app billing service behind a helper that binds to it, queries product details,
 * starts purchase screens and parses their results. startSetup binds asynchronously and reports
 * through a listener once the binder arrives, so getSkuDetails and launchPurchaseFlow rely on
 * mService being set by then. launchPurchaseFlow records the item type that handleActivityResult
 * later passes to Purchase, so the two must be called in that order for one purchase.
 * getResponseDesc maps both billing and helper codes to text, and dispose unbinds and clears the
 * shared references.
 */
package com.rendavan.iannotate.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.rendavan.iannotate.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class InAppHelper {
    private static final String TAG = InAppHelper.class.getSimpleName();

    // Is setup done?
    private boolean mSetupDone = false;

    // The item type of the current purchase flow
    private String mPurchasingItemType;

    // Are subscriptions supported by the billing service?
    private boolean mSubscriptionsSupported = false;

    /**
     * Set from the binder in onServiceConnected and cleared on disconnect or dispose, so it is
     * null before setup finishes and after either of those.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * Holds the application context rather than the caller's, so binding is not tied to one
     * Activity's lifetime.
     */
    private Context mContext;

    // The request code used to launch purchase flow
    private int mRequestCode;

    public static final int
            BILLING_RESPONSE_RESULT_OK = 0,
            BILLING_RESPONSE_RESULT_USER_CANCELED = 1,
            BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3,
            BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4,
            BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5,
            BILLING_RESPONSE_RESULT_ERROR = 6,
            BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7,
            BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    /**
     * Helper-only codes sit at or below IN_APP_HELPER_ERROR_BASE, which is how getResponseDesc
     * tells them apart from the non-negative billing codes.
     */
    public static final int
            IN_APP_HELPER_ERROR_BASE = -1000,
            IN_APP_HELPER_REMOTE_EXCEPTION = -1001,
            IN_APP_HELPER_SEND_INTENT_FAILED = -1004;

    public static final String ITEM_TYPE_INAPP = "inapp",
            ITEM_TYPE_SUBS = "subs";

    /**
     * Keys read from the Bundles and Intents that the billing service returns.
     */
    public static final String
            RESPONSE_CODE = "RESPONSE_CODE",
            RESPONSE_BUY_INTENT = "BUY_INTENT",
            RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA",
            RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * Called exactly once per startSetup path that reaches a result, with the outcome carried in
     * an InAppResult.
     */
    public interface OnInAppSetupFinishedListener{
        public void onInAppSetupFinished(InAppResult result);
    }

    public InAppHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns before setup is complete; the listener fires later from onServiceConnected, or right
     * away when no billing service resolves. A second call after a successful setup throws.
     */
    public void startSetup(final OnInAppSetupFinishedListener listener) {
        if (mSetupDone)
            throw new IllegalStateException("IAB helper is already set up.");

        AppLog.d(TAG, "Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                AppLog.d(TAG, "Billing service disconnected.");
                mService = null;

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AppLog.d(TAG, "Billing service connected.");
                // Only here does mService become usable; every later method call on mService
                // depends on this connection having completed.
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    AppLog.d(TAG, "Checking for in-app billing 3 support.");

                    // check for in-app billing v3 support
                    int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_SUBS);
                    // A non-OK answer for subscriptions does not fail setup; it only leaves
                    // mSubscriptionsSupported false, and the listener still gets a success result.
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        AppLog.d(TAG, "Subscriptions AVAILABLE.");
                        mSubscriptionsSupported = true;
                    } else {
                        AppLog.d(TAG, "Subscriptions NOT AVAILABLE. Response: " + response);
                    }

                    // Set only after isBillingSupported returns without a RemoteException, so a
                    // failed check leaves setup open for another attempt.
                    mSetupDone = true;
                }
                catch (RemoteException e) {
                    if (listener != null) {
                        listener.onInAppSetupFinished(new InAppResult(IN_APP_HELPER_REMOTE_EXCEPTION,
                                "RemoteException while setting up in-app billing."));
                    }
                    AppLog.w(TAG, "Exception [" + e + "]");
                    return;
                }

                if (listener != null) {
                    listener.onInAppSetupFinished(new InAppResult(BILLING_RESPONSE_RESULT_OK,
                            "Setup successful."));
                }
            }
        };

        // Restricting the bind Intent to the store's package keeps another app from answering this
        // action.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // An empty query result means no billing service is installed, so no bind is attempted and
        // the listener gets BILLING_UNAVAILABLE at once.
        if (!intentServices.isEmpty()) {
            mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } else {
            // If the service does not exist, send Billing Unavailable
            // back - user will not be able to make payments
            if (listener != null) {
                listener.onInAppSetupFinished(new InAppResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    /**
     * Requires a completed setup because mService is used directly. Any non-OK response yields an
     * empty list rather than an exception, so callers cannot tell "no products" from a failed
     * query by size alone.
     */
    public ArrayList<SkuDetails> getSkuDetails(String itemType, ArrayList<String> skuList) throws RemoteException, JSONException {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        AppLog.e(TAG, "Package: " + mContext.getPackageName());
        // Version 3 of the billing API is passed here, matching the version checked during setup.
        Bundle skuDetails = mService.getSkuDetails(3,
                mContext.getPackageName(), itemType, querySkus);

        int response = skuDetails.getInt(RESPONSE_CODE);
        AppLog.e(TAG, "response: " + response);
        ArrayList<SkuDetails> skuDetailList = new ArrayList<SkuDetails>();
        if (response == BILLING_RESPONSE_RESULT_OK) {
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            AppLog.e(TAG, "responseList.size: " + responseList.size());
            // Each entry of DETAILS_LIST is one JSON string; a malformed entry makes the
            // SkuDetails constructor throw JSONException, which escapes this method.
            for (String thisResponse : responseList) {
                SkuDetails skuDetail = new SkuDetails(thisResponse);
                skuDetailList.add(skuDetail);
            }
        }
        return skuDetailList;
    }

    /**
     * The outcome reaches the Activity's onActivityResult with the given requestCode, where
     * handleActivityResult should be called.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, String extraData) {
        int response;
        try {
            AppLog.d(TAG, "Constructing buy intent for " + sku + ", item type: " + itemType);
            // extraData is passed through to the billing service along with the package name and
            // item type.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(),
                    sku, itemType, extraData);
            response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                new InAppResult(response, "Unable to buy item");
            } else {
                // launch the purchase UI flow; the result arrives in act.onActivityResult()
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                AppLog.d(TAG, "Launching buy intent for " + sku + ". Request code: " + requestCode);
                // Remembered so handleActivityResult knows which item type the returned purchase
                // belongs to; a second launch before the first result arrives overwrites it.
                mRequestCode = requestCode;
                mPurchasingItemType = itemType;
                // The three zero arguments are flagsMask, flagsValues and extraFlags, so no Intent
                // flags are changed.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        requestCode, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }
        }
        catch (IntentSender.SendIntentException e) {
            AppLog.e(TAG, "SendIntentException while launching purchase flow for sku " + sku);
            AppLog.w(TAG, e);
            new InAppResult(IN_APP_HELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        }
        catch (RemoteException e) {
            AppLog.e(TAG, "RemoteException while launching purchase flow for sku " + sku);
            AppLog.w(TAG, e);
            new InAppResult(IN_APP_HELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
    }

    /**
     * Handles an activity result that's part of the purchase flow in in-app billing.
     *
     * @param requestCode The requestCode as you received it (not checked).
     * @param resultCode The resultCode as you received it.
     * @param data The data (Intent) as you received it.
     * @return The purchase, or null if the purchase failed or its data could not be parsed.
     */
    public Purchase handleActivityResult(int requestCode, int resultCode, Intent data) {
        Purchase purchase = null;
        String purchaseData;
        String dataSignature;
        int responseCode;
        // A null Intent returns before any extras are read, since there is nothing to parse.
        if (data == null) {
            AppLog.e(TAG, "Null data in IAB activity result.");
            return null;
        } else {
            Bundle bundle = data.getExtras();
            // Bundle.getInt yields 0 when the key is absent, and 0 equals
            // BILLING_RESPONSE_RESULT_OK, so a missing code counts as success here.
            responseCode = bundle.getInt(RESPONSE_CODE);
            purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        }

        // Both the Activity result and the billing response must be OK; for example, RESULT_OK
        // with response 7 falls to the next branch and logs "7:Item Already Owned".
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            AppLog.d(TAG, "Successful resultcode from purchase activity.");
            AppLog.d(TAG, "Purchase data: " + purchaseData);
            AppLog.d(TAG, "Data signature: " + dataSignature);
            AppLog.d(TAG, "Extras: " + data.getExtras());

            // Without both the JSON and its signature no Purchase is built, so null is returned.
            if (purchaseData == null || dataSignature == null) {
                AppLog.e(TAG, "BUG: either purchaseData or dataSignature is null.");
                AppLog.d(TAG, "Extras: " + data.getExtras().toString());
            } else {
                try {
                    // Uses the item type stored by the most recent launchPurchaseFlow call; if
                    // none ran in this instance it is null.
                    purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
                    AppLog.d(TAG, "Purchase signature successfully verified.");
                }
                catch (JSONException e) {
                    AppLog.w(TAG, e);
                    AppLog.e(TAG, "Failed to parse purchase data.");
                }
            }
        }
        else if (resultCode == Activity.RESULT_OK) {
            // result code was OK, but in-app billing response was not OK.
            AppLog.e(TAG, "Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode));
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            AppLog.e(TAG, "Purchase canceled - Response: " + getResponseDesc(responseCode));
        }
        else {
            AppLog.e(TAG, "Purchase failed. Result code: " + Integer.toString(resultCode)
                    + ". Response: " + getResponseDesc(responseCode));
        }
        return purchase;
    }

    /**
     * Rebuilds both tables on every call and returns a string of the form "code:text".
     */
    public static String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
                "-1002:Bad response received/" +
                "-1003:Purchase signature verification failed/" +
                "-1004:Send intent failed/" +
                "-1005:User cancelled/" +
                "-1006:Unknown purchase response/" +
                "-1007:Missing token/" +
                "-1008:Unknown error/" +
                "-1009:Subscriptions not available/" +
                "-1010:Invalid consumption attempt").split("/");

        // Helper codes map by distance below the base: -1004 gives index -1000 - (-1004) = 4,
        // which is "-1004:Send intent failed". Codes past -1010 give an index of 11 or more and
        // fall to the unknown helper message.
        if (code <= IN_APP_HELPER_ERROR_BASE) {
            int index = IN_APP_HELPER_ERROR_BASE - code;
            if (index >= 0 && index < iabhelper_msgs.length) return iabhelper_msgs[index];
            else return String.valueOf(code) + ":Unknown IAB Helper Error";
        }
        else if (code < 0 || code >= iab_msgs.length)
            return String.valueOf(code) + ":Unknown";
        else
            return iab_msgs[code];
    }

    /**
     * Disposes of this object, unbinding from the billing service and
     * releasing the context and service references.
     */
    public void dispose() {
        AppLog.d(TAG, "Disposing.");
        // Clears the setup flag so a later startSetup call does not hit the already-set-up check.
        mSetupDone = false;
        if (mServiceConn != null) {
            AppLog.d(TAG, "Unbinding from service.");
            // Unbinding is done only when a connection object was created, which happens only in
            // startSetup.
            if (mContext != null) mContext.unbindService(mServiceConn);
        }
        // After this the helper holds no context, so any method that reads mContext cannot be used
        // until a new instance is made.
        mContext = null;
        mServiceConn = null;
        mService = null;
    }
}

/*
 * Drives a Google Play subscription purchase for the stored user and reports it to the app's
 * payment server. The constructor starts the billing setup, and startPurchase launches the flow
 * with REQUEST_CODE_PURCHASE. The activity passes the flow's result to handleActivityResult, which
 * on RESULT_OK parses the purchase and sends it for server verification through the activity's
 * task fragment. handleResponse copies the tier from the server's reply into the stored user, and
 * dispose releases the billing helper.
 */
package com.rendavan.iannotate.inapp;

import android.app.Activity;
import android.content.Intent;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.codec.CreatePaymentCodec;
import com.rendavan.iannotate.dto.SimpleRequest;
import com.rendavan.iannotate.dto.CreatePaymentResponse;
import com.rendavan.iannotate.dto.IannHttpPropertiesProvider;
import com.rendavan.iannotate.dto.IannResponseCodeValidator;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.model.UserTier;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.Utils;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;

public class InAppBillingHelper {
    private static final String TAG = InAppBillingHelper.class.getSimpleName();

    public static final int REQUEST_CODE_PURCHASE = 100;

    private BaseActivity baseActivity;
    private InAppHelper inAppHelper;

    public static final String SOURCE_GOOGLEPLAY = "GooglePlay";

    public InAppBillingHelper(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        inAppHelper = new InAppHelper(baseActivity);

        // The setup outcome is only logged, and nothing else here reads it.
        inAppHelper.startSetup(new InAppHelper.OnInAppSetupFinishedListener() {

            @Override
            public void onInAppSetupFinished(InAppResult result) {
                AppLog.d(TAG, "Setup finished: " + result.isSuccess());
            }
        });
    }

    /**
     * A non-null product is used as the SKU unchanged. With null, a user who already used the free
     * trial gets starter_12_immediate and one who has not gets starter_12_trial.
     */
    public void startPurchase(String product) {
        User user = Utils.getUser(baseActivity);
        AppLog.d(TAG, "UsedFreeTrial: " + user.isUsedFreeTrial());
        String sku;
        if (user.isUsedFreeTrial()) {
            sku = "starter_12_immediate";
        } else {
            sku = "starter_12_trial";
        }
        inAppHelper.launchPurchaseFlow(baseActivity, product != null ? product : sku,
                InAppHelper.ITEM_TYPE_SUBS, REQUEST_CODE_PURCHASE, null);
    }

    /**
     * Only RESULT_OK reaches the billing helper, and a cancel returns null without parsing. On
     * success the verification request is started before the purchase is returned.
     */
    public Purchase handleActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Purchase purchase = inAppHelper.handleActivityResult(REQUEST_CODE_PURCHASE, resultCode, data);
            if (purchase == null) {
                return null;
            }
            AppLog.d(TAG, "Purchase: " + purchase.toString());
            verifyPurchase(purchase);
            return purchase;
        }
        return null;
    }

    public void verifyPurchase(Purchase purchase) {
        SimpleRequest createPayReq = new SimpleRequest();
        createPayReq.setPackageName(baseActivity.getPackageName());
        createPayReq.setPurchaseToken(purchase.getToken());
        createPayReq.setSource(SOURCE_GOOGLEPLAY);
        createPayReq.setSubscriptionId(purchase.getSku());
        createPayReq.setTier("starter");

        User userAccess = Utils.getUser(baseActivity);
        // The header takes the form Token token="<auth token>", email="<email>", with both values
        // taken from the same stored user.
        String authorizationValue = "Token token=\"" + userAccess.getAuthToken() + "\", email=\"" + userAccess.getEmail() + "\"";
        // Keys and values are parallel arrays, so each key pairs with the value at the same index.
        String [] headerKeys = { "X-Account-Application", "Authorization" };
        String [] headerValues = { Utils.getAppId(), authorizationValue };
        HTTPTransport httpTransport = new HTTPTransport(Constants.paymentsUrl, HTTPTransport.HttpMethod.POST, new IannHttpPropertiesProvider(headerKeys, headerValues));
        httpTransport.setResponseCodeValidator(new IannResponseCodeValidator());
        CreatePaymentCodec createPaymentCodec = new CreatePaymentCodec();

        // CreatePaymentCodec decodes the reply, and handleResponse expects that reply as a
        // CreatePaymentResponse.
        baseActivity.taskFragment.executeRequest(createPayReq, createPaymentCodec, httpTransport, true, false,
                baseActivity.getString(R.string.progress_creating_payment));
    }

    public void handleResponse(Response response) {
        // The cast assumes the reply to the payment request; any other Response type throws
        // ClassCastException.
        CreatePaymentResponse createPaymentResponse = (CreatePaymentResponse) response;

        User user = Utils.getUser(baseActivity);
        UserTier userTier = createPaymentResponse.getUserTier();
        user.setTier(userTier.getTier());
        user.setExpiresAt(userTier.getExpiresAt());
        user.setActive(userTier.isActive());

        // The changed user is written back under the key "user"; without this, the new tier,
        // expiry and active flag would exist only in this local object.
        Utils.storeObject(baseActivity, "user", user);
    }

    public void dispose() {
        inAppHelper.dispose();
    }
}

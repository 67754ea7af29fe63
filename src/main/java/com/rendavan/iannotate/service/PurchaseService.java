/*
 * Reports one in-app purchase to the payments endpoint. The Purchase extra and the current user
 * become a JSON POST run by RequestExecutor, checked by SuccessStatusValidator and parsed by
 * PaymentRequestHandler. A 201 reply deletes the app file named "purchase"; with intent redelivery
 * on, the system can hand the intent back if the process dies before the request ends.
 */
package com.rendavan.iannotate.service;

import android.app.IntentService;
import android.content.Intent;

import com.rendavan.iannotate.dto.IannHttpPropertiesProvider;
import com.rendavan.iannotate.dto.SimpleRequest;
import com.rendavan.iannotate.dto.SuccessStatusValidator;
import com.rendavan.iannotate.inapp.Purchase;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.parser.PaymentRequestHandler;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.executor.RequestExecutor;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;
import com.dorvidex.android.library.whistle.transport.HTTPTransport.HttpMethod;

public class PurchaseService extends IntentService {

    /**
     * Reads BoxRefreshTokenService's name, so this service's worker thread carries that name too.
     */
    private static final String TAG = BoxRefreshTokenService.class.getSimpleName();

    public PurchaseService() {
        super(TAG);
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.debug();
        Purchase purchaseitem = (Purchase) intent.getSerializableExtra("Purchase");
        SimpleRequest paymentRequest = new SimpleRequest();
        paymentRequest.setPackageName(getPackageName());
        // Token and SKU come from the Purchase; source and tier are fixed values.
        paymentRequest.setPurchaseToken(purchaseitem.getToken());
        paymentRequest.setSource("GooglePlay");
        paymentRequest.setSubscriptionId(purchaseitem.getSku());
        paymentRequest.setTier("starter");

        User currentUser = IAnnotateUtils.getCurrentUser(getApplicationContext());
        // The Authorization value takes the form Token token="<auth token>", email="<email>".
        String authorizationValue = "Token token=\"" + currentUser.getAuthToken()
                + "\", email=\"" + currentUser.getEmail() + "\"";
        // Names and values are paired by index, so both arrays must keep the same order and
        // length.
        String[] headerNames = new String[] {"X-Account-Application", "Authorization", "Content-Type"};
        String[] headerValues = new String[] {IAnnotateUtils.getPlatformName(), authorizationValue, "application/json"};
        HTTPTransport tpt = new HTTPTransport(Constants.paymentsUrl, HttpMethod.POST, new IannHttpPropertiesProvider(headerNames, headerValues));
        SuccessStatusValidator checkForSuccess = new SuccessStatusValidator();
        tpt.setResponseCodeValidator(checkForSuccess);
        PaymentRequestHandler paymentRequestHandler = new PaymentRequestHandler();
        RequestExecutor requestExe = new RequestExecutor(paymentRequest, paymentRequestHandler, tpt);
        Response resp = requestExe.execute(this);
        new StringBuilder("ResponseCode: ").append(resp.getResponseCode());
        DebugLog.debug();

        // Only 201 removes the stored purchase file; any other code, including other 2xx codes,
        // leaves it in place.
        if(resp.getResponseCode() == 201){
          IAnnotateUtils.deleteAppFile(getApplicationContext(), "purchase");
        }
    }

}

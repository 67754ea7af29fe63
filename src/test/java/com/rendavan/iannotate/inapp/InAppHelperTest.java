/*
 * Exercises InAppHelper.handleActivityResult, which turns a billing flow's activity result code
 * and intent into a Purchase, or null when the purchase is refused. Each refused case changes one
 * condition from the accepted case at the end, so each null shows that this condition alone is
 * enough to reject the purchase.
 */
package com.rendavan.iannotate.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppHelperTest {

    /**
     * The billing response code is always set, but the data and signature extras are added only
     * when non-null, so an absent extra is tested separately from a bad one.
     */
    private static Intent result(int response, String data, String signature) {
        Intent intent = new Intent();
        intent.putExtra(InAppHelper.RESPONSE_CODE, response);
        if (data != null) intent.putExtra(InAppHelper.RESPONSE_INAPP_PURCHASE_DATA, data);
        if (signature != null) intent.putExtra(InAppHelper.RESPONSE_INAPP_SIGNATURE, signature);
        return intent;
    }

    /** Only an OK result with an OK billing response, signed data and parseable JSON makes a purchase. */
    @Test
    public void purchaseIsRefusedUnlessTheStoreAnsweredOkWithSignedData() {
        InAppHelper helper = new InAppHelper(RuntimeEnvironment.getApplication());
        String data = "{\"productId\":\"starter_12_trial\",\"purchaseToken\":\"tok-1\"}";
        int ok = InAppHelper.BILLING_RESPONSE_RESULT_OK;
        // A null intent is refused even when the activity result is RESULT_OK.
        assertNull(helper.handleActivityResult(1, Activity.RESULT_OK, null));
        // A cancelled activity result refuses the purchase even though the intent itself is
        // complete and OK.
        assertNull(helper.handleActivityResult(1, Activity.RESULT_CANCELED, result(ok, data, "sig")));
        assertNull(helper.handleActivityResult(1, Activity.RESULT_OK,
                result(InAppHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, data, "sig")));
        assertNull(helper.handleActivityResult(1, Activity.RESULT_OK,
                result(InAppHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, data, "sig")));
        // Data without a signature, and a signature without data, are both refused.
        assertNull(helper.handleActivityResult(1, Activity.RESULT_OK, result(ok, data, null)));
        assertNull(helper.handleActivityResult(1, Activity.RESULT_OK, result(ok, null, "sig")));
        // Purchase data that is not valid JSON gives null, not an exception.
        assertNull(helper.handleActivityResult(1, Activity.RESULT_OK, result(ok, "{not json", "sig")));

        Purchase purchase = helper.handleActivityResult(1, Activity.RESULT_OK, result(ok, data, "sig"));
        // The SKU is read from "productId" and the token from "purchaseToken" in the data JSON.
        assertEquals("starter_12_trial", purchase.getSku());
        assertEquals("tok-1", purchase.getToken());
    }
}

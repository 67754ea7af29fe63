/*
 * Turns a payment JSON object into a Payment and stores it on the response's payment field.
 * Subclasses read that field after calling this fillResponse with the nested payment object.
 */
package com.rendavan.iannotate.codec;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.PaymentResponse;
import com.rendavan.iannotate.model.Payment;
import com.rendavan.iannotate.util.Utils;

import org.json.JSONObject;

public class PaymentCodec extends IannBaseCodec {
	
	private static String KEY_ID = "id";
	private static String KEY_SOURCE = "source";
	private static String KEY_TIER = "tier";
	private static String KEY_RECEIPT = "receipt";
	private static String KEY_SUBSCRIPTION_ID = "subscription_id";
	private static String KEY_EXPIRES_AT = "expires_at";
	private static String KEY_CANCELLED_AT = "cancelled_at";
	private static String KEY_PURCHASED_AT = "purchased_at";
	private static String KEY_LAST_VERIFIED_AT = "last_verified_at";
	
	@Override
	public void fillResponse(JSONObject paymentObj, BaseResponse response) throws Exception {
		
		PaymentResponse paymentResponse = (PaymentResponse)response;
		Payment payment = new Payment();
		payment.setId(paymentObj.optInt(KEY_ID));
		payment.setSource(paymentObj.optString(KEY_SOURCE));
		payment.setTier(paymentObj.optString(KEY_TIER));
		
		// The receipt object is expected to be present, since optString is called on it directly.
		JSONObject receiptObj = paymentObj.optJSONObject(KEY_RECEIPT);
		payment.setSubscriptionId(receiptObj.optString(KEY_SUBSCRIPTION_ID));
		

		// Each of the four timestamps uses the same pattern ending in a literal Z and is parsed
		// only when the string passes Utils.isNull; skipped ones keep the Payment's default.
		String expiresAt = paymentObj.optString(KEY_EXPIRES_AT);
		if(!Utils.isNull(expiresAt)){
			payment.setExpiresAt(Utils.parseDate(expiresAt, "yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		}
		
		String cancelledAt = paymentObj.optString(KEY_CANCELLED_AT);
		if(!Utils.isNull(cancelledAt)){
			payment.setCancelledAt(Utils.parseDate(cancelledAt, "yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		}
		
		String purchasedAt = paymentObj.optString(KEY_PURCHASED_AT);
		if(!Utils.isNull(purchasedAt)){
			payment.setPurchasedAt(Utils.parseDate(purchasedAt, "yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		}
		
		String lastVerifiedAt = paymentObj.optString(KEY_LAST_VERIFIED_AT);
		if(!Utils.isNull(lastVerifiedAt)){
			payment.setLastVerifiedAt(Utils.parseDate(lastVerifiedAt, "yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		}
		
		paymentResponse.payment = payment;
		
	}
	
	@Override
	public BaseResponse getResponse() {
		return new PaymentResponse(getRequest());
	}

}

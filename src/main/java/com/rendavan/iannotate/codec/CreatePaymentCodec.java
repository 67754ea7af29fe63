/*
 * Builds the request body that reports a store purchase, and reads back the stored payment and the
 * user's tier. doEncoding nests the request's fields as payment, then receipt, then google.
 * fillResponse hands the payment object to the inherited PaymentCodec parsing, using a separate
 * PaymentResponse, then copies the result.
 */
package com.rendavan.iannotate.codec;

import com.rendavan.iannotate.dto.SimpleRequest;
import com.rendavan.iannotate.dto.CreatePaymentResponse;
import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.PaymentResponse;
import com.rendavan.iannotate.model.UserTier;
import com.rendavan.iannotate.util.Utils;
import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONObject;

public class CreatePaymentCodec extends PaymentCodec {

	private static String KEY_PAYMENT = "payment";
	private static String KEY_SOURCE = "source";
	/**
	 * Package-visible, along with the three keys below, so PaymentVerficationCodec reads the user
	 * object with the same names.
	 */
	static String KEY_TIER = "tier";
	private static String KEY_RECEIPT = "receipt";
	private static String KEY_GOOGLE = "google";
	private static String KEY_PACKAGE_NAME = "package_name";
	private static String KEY_SUBSCRIPTION_ID = "subscription_id";
	private static String KEY_TOKEN = "token";
	private static String KEY_SUCCESS = "success";


	static String KEY_EXPIRES_AT = "expires_at";
	static String KEY_USER = "user";
	static String KEY_ACTIVE = "active";



	@Override
	public EncodingResult doEncoding() throws Exception {

		SimpleRequest createPayReq = (SimpleRequest) getRequest();

		// Built innermost first, giving
		// {"payment":{"source","tier","receipt":{"subscription_id","google":{"package_name","token"}}}}.
		JSONObject googleJson = new JSONObject();
		googleJson.put(KEY_PACKAGE_NAME, createPayReq.getPackageName());
		googleJson.put(KEY_TOKEN, createPayReq.getPurchaseToken());

		JSONObject receiptJson = new JSONObject();
		receiptJson.put(KEY_SUBSCRIPTION_ID, createPayReq.getSubscriptionId());
		receiptJson.put(KEY_GOOGLE, googleJson);

		JSONObject paymentJson = new JSONObject();
		paymentJson.put(KEY_SOURCE, createPayReq.getSource());
		paymentJson.put(KEY_TIER, createPayReq.getTier());
		paymentJson.put(KEY_RECEIPT, receiptJson);

		JSONObject reqJson = new JSONObject();
		reqJson.put(KEY_PAYMENT, paymentJson);

		StringPayload stringEncodingResult = new StringPayload(reqJson
				.toString());

		return stringEncodingResult;
	}

	

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response) throws Exception {

		CreatePaymentResponse createPayResponse = (CreatePaymentResponse)response;
		// Repeats the success flag already set from the same key by the base doParsing; optBoolean
		// yields false when the key is absent.
		createPayResponse.setLoaded(jsonObj.optBoolean(KEY_SUCCESS));
		
		// The reply must contain a payment object, since the inherited parsing reads from it
		// without a null check.
		JSONObject paymentObj= jsonObj.optJSONObject(KEY_PAYMENT);
		// super.getResponse builds a PaymentResponse, not the CreatePaymentResponse this class
		// returns, so the cast in the inherited fillResponse succeeds.
		PaymentResponse paymentResponse = (PaymentResponse) super.getResponse();
		super.fillResponse(paymentObj, paymentResponse);
		createPayResponse.setPayment(paymentResponse.payment);

		
		JSONObject userObj = jsonObj.optJSONObject(KEY_USER);
		// The user tier is optional; without a user object no UserTier is set. Its expiry is
		// parsed only when the string passes Utils.isNull.
		if(userObj != null){
			UserTier userTier = new UserTier();
			userTier.setActive(userObj.optBoolean(KEY_ACTIVE));
			String tierExpiresAt = userObj.optString(KEY_EXPIRES_AT);
			if(!Utils.isNull(tierExpiresAt)){
				userTier.setExpiresAt(Utils.parseDate(tierExpiresAt, "yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
			}
			userTier.setTier(userObj.optString(KEY_TIER));
			
			createPayResponse.setUserTier(userTier);
		}
		
		
	}

	@Override
	public BaseResponse getResponse() {
		return new CreatePaymentResponse(getRequest());
	}
}

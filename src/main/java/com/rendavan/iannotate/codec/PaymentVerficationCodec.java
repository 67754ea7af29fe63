/*
 * Parses a payment verification reply into the same CreatePaymentResponse as the create flow. The
 * nested payment object goes through the inherited PaymentCodec parsing, and an optional user
 * object becomes a UserTier.
 */
package com.rendavan.iannotate.codec;

import com.rendavan.iannotate.dto.CreatePaymentResponse;
import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.PaymentResponse;
import com.rendavan.iannotate.model.UserTier;
import com.rendavan.iannotate.util.Utils;

import org.json.JSONObject;

public class PaymentVerficationCodec extends PaymentCodec {

	private static String KEY_PAYMENT = "payment";
	
	
	
	
	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response) throws Exception {
		CreatePaymentResponse createPayResponse = (CreatePaymentResponse) response;
		
		JSONObject paymentObj= jsonObj.optJSONObject(KEY_PAYMENT);
		// The inherited getResponse yields the PaymentResponse that the parent fillResponse casts
		// to; the CreatePaymentResponse from this class's getResponse is what doParsing returns.
		PaymentResponse paymentResponse = (PaymentResponse) super.getResponse();
		super.fillResponse(paymentObj, paymentResponse);
		createPayResponse.setPayment(paymentResponse.payment);

		
		// Keys are shared with CreatePaymentCodec so both flows read the user object alike.
		JSONObject userObj = jsonObj.optJSONObject(CreatePaymentCodec.KEY_USER);
		if(userObj != null){
			UserTier userTier = new UserTier();
			userTier.setActive(userObj.optBoolean(CreatePaymentCodec.KEY_ACTIVE));
			String tierExpiresAt = userObj.optString(CreatePaymentCodec.KEY_EXPIRES_AT);
			if(!Utils.isNull(tierExpiresAt)){
				userTier.setExpiresAt(Utils.parseDate(tierExpiresAt, "yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
			}
			userTier.setTier(userObj.optString(CreatePaymentCodec.KEY_TIER));
			
			createPayResponse.setUserTier(userTier);
		}
		
		
	}

	@Override
	public BaseResponse getResponse() {
		return new CreatePaymentResponse(getRequest());
	}
}

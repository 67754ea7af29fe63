/*
 * Encodes a payment submission from a SimpleRequest and decodes the server's reply into a
 * PaymentResponse. encodeBody nests request fields as payment, receipt and google objects. On the
 * reply, fillDto sets the paid flag, reuses the parent parser on the nested payment object and,
 * when present, summarises the user object into a FileRecord. Several keys are package-visible so
 * UserPaymentParser can read the same user fields.
 */
package com.rendavan.iannotate.parser;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.PaymentResponse;
import com.rendavan.iannotate.dto.PaymentStatusResponse;
import com.rendavan.iannotate.dto.SimpleRequest;
import com.rendavan.iannotate.model.FileRecord;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.codec.Payload;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentRequestHandler extends PaymentParser {
	private static String paymentKey = "payment";
	private static String sourceKey2 = "source";
	static String tierKey2 = "tier";
	private static String receiptKey2 = "receipt";
	private static String googleKey = "google";
	private static String packageNameKey = "package_name";
	private static String subscriptionIdKey2 = "subscription_id";
	private static String tokenKey = "token";

	private static String successKey = "success";

	static String expiresAtKey2 = "expires_at";
	static String userKey = "user";

	static String activeKey = "active";

	@Override
	public final Payload encodeBody() throws JSONException {
		// Builds
		// {"payment":{"source":email,"tier":token,"receipt":{"subscription_id":fileId,"google":{"package_name":remoteId,"token":name}}}}
		// from the SimpleRequest fields; the cast fails unless the request is a SimpleRequest.
		SimpleRequest sr = (SimpleRequest) request;

		// google details
		JSONObject google = new JSONObject();
		google.put(packageNameKey,sr.remoteId);
		google.put(tokenKey,sr.name);

		// receipt
		JSONObject receipt = new JSONObject();
		receipt.put(subscriptionIdKey2, sr.fileId);
		receipt.put(googleKey, google);

		// payment
		JSONObject paymentJ = new JSONObject();
		paymentJ.put(sourceKey2, sr.email);
		paymentJ.put(tierKey2, sr.token);
		paymentJ.put(receiptKey2, receipt);

		JSONObject json = new JSONObject();
		json.put(paymentKey, paymentJ);

		return new StringPayload(json.toString());
	}

	@Override
	public final void fillDto(JSONObject json, BaseResponse dto) {
		PaymentResponse payComp = (PaymentResponse) dto;

		payComp.paid = json.optBoolean(successKey);

		JSONObject payment = json.optJSONObject(paymentKey);
		// The parent fillDto casts its argument to PaymentStatusResponse, so a scratch one from
		// the parent's newDto receives the parsed Payment, which is then copied over.
		PaymentStatusResponse psr = (PaymentStatusResponse) super.newDto();
		super.fillDto(payment, psr);
		payComp.payment = psr.payment;

		JSONObject user = json.optJSONObject(userKey);
		// The user block is optional: without it paymentInfo is left unset, and when present a
		// missing active key reads as false.
		if (user != null) {
			FileRecord paymentInfo = new FileRecord();

			paymentInfo.enabled = user.optBoolean(activeKey);
			String expiresAt = user.optString(expiresAtKey2);
			if (!IAnnotateUtils.isBlankOrNull(expiresAt)) {
				paymentInfo.timestamp = IAnnotateUtils
						.parseDate(expiresAt,
								"yyyy-MM-dd'T'HH:mm:ss'Z'").getTime();
			}

			paymentInfo.name = user.optString(tierKey2);

			payComp.paymentInfo = paymentInfo;
		}
	}

	@Override
	public final BaseResponse newDto() {
		return new PaymentResponse(request);
	}

}

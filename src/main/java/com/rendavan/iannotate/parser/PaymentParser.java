/*
 * Turns a payment JSON object into a Payment model and stores it on a PaymentStatusResponse. The
 * base parser reads the success flag first. fillDto then copies id, source, tier, the receipt's
 * subscription id and four optional timestamps. Subclasses reuse fillDto on a nested payment
 * object by passing in a PaymentStatusResponse from this class's newDto.
 */
package com.rendavan.iannotate.parser;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.PaymentStatusResponse;
import com.rendavan.iannotate.model.Payment;
import com.rendavan.iannotate.util.IAnnotateUtils;

import org.json.JSONObject;

public class PaymentParser extends JsonResponseHandler {
	private static String idKey = "id";
	private static String sourceKey = "source";
	private static String tierKey = "tier";
	private static String receiptKey = "receipt";
	private static String subscriptionIdKey = "subscription_id";
	private static String expiresAtKey = "expires_at";
	private static String cancelledAtKey = "cancelled_at";
	private static String purchasedAtKey = "purchased_at";
	private static String lastVerifiedAtKey = "last_verified_at";

	@Override
	public void fillDto(JSONObject json, BaseResponse dto) {
		PaymentStatusResponse psr = (PaymentStatusResponse) dto;

		Payment payment = new Payment();

		// Missing keys do not throw here: optInt yields 0 and optString yields an empty string.
		payment.setId(json.optInt(idKey));
		payment.setSource(json.optString(sourceKey));
		payment.setTier(json.optString(tierKey));

		// receipt
		JSONObject receipt = json.optJSONObject(receiptKey);
		payment.setSubscriptionId(receipt.optString(subscriptionIdKey));

		// Each timestamp is set only when its string is non-blank; it must match the UTC pattern
		// yyyy-MM-dd'T'HH:mm:ss'Z', and the getTime() value of the parsed result is stored.
		String expiresAt = json.optString(expiresAtKey);
		if (!IAnnotateUtils.isBlankOrNull(expiresAt)) {
			payment.setExpiresAt(IAnnotateUtils.parseDate(expiresAt,
					"yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		}

		String cancelledAt = json.optString(cancelledAtKey);
		if (!IAnnotateUtils.isBlankOrNull(cancelledAt)) {
			payment.setCancelledAt(IAnnotateUtils.parseDate(cancelledAt,
					"yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		}

		String purchasedAt = json.optString(purchasedAtKey);
		if (!IAnnotateUtils.isBlankOrNull(purchasedAt)) {
			payment.setPurchasedAt(IAnnotateUtils.parseDate(purchasedAt,
					"yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		}

		String verifiedAt = json.optString(lastVerifiedAtKey);
		if (!IAnnotateUtils.isBlankOrNull(verifiedAt)) {
			payment.setLastVerifiedAt(IAnnotateUtils.parseDate(verifiedAt,
					"yyyy-MM-dd'T'HH:mm:ss'Z'").getTime());
		}
		psr.payment = payment;
	}

	@Override
	public BaseResponse newDto() {
		return new PaymentStatusResponse(request);
	}

}

/*
 * Decodes a payment-status reply into a PaymentResponse, using the parent parser for the nested
 * payment object and the user key names from PaymentRequestHandler. It matches
 * PaymentRequestHandler's decoding, except that the paid flag is not read.
 */
package com.rendavan.iannotate.parser;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.PaymentResponse;
import com.rendavan.iannotate.dto.PaymentStatusResponse;
import com.rendavan.iannotate.model.FileRecord;
import com.rendavan.iannotate.util.IAnnotateUtils;

import org.json.JSONObject;

public final class UserPaymentParser extends PaymentParser {
  private static String paymentKey = "payment";

  @Override
  public final void fillDto(JSONObject json, BaseResponse dto) {
    PaymentResponse payComp = (PaymentResponse) dto;

    JSONObject payment = json.optJSONObject(paymentKey);
    // A scratch PaymentStatusResponse is needed because the parent fillDto casts to that type.
    PaymentStatusResponse resComp = (PaymentStatusResponse) super.newDto();
    super.fillDto(payment, resComp);
    payComp.payment = resComp.payment;

    JSONObject user = json.optJSONObject(PaymentRequestHandler.userKey);
    // Without a user object, paymentInfo stays unset; otherwise active, expiry and tier are
    // copied.
    if (user != null) {
      FileRecord paymentInfo = new FileRecord();

      paymentInfo.enabled = user.optBoolean(PaymentRequestHandler.activeKey);
      String expiresAt = user.optString(PaymentRequestHandler.expiresAtKey2);
      if (!IAnnotateUtils.isBlankOrNull(expiresAt)) {
        paymentInfo.timestamp = IAnnotateUtils.parseDate(expiresAt,
            "yyyy-MM-dd'T'HH:mm:ss'Z'").getTime();
      }

      paymentInfo.name = user.optString(PaymentRequestHandler.tierKey2);

      payComp.paymentInfo = paymentInfo;
    }
  }

  @Override
  public final BaseResponse newDto() {
    return new PaymentResponse(request);
  }
}

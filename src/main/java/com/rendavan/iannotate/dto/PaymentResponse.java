package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.FileRecord;
import com.rendavan.iannotate.model.Payment;
import com.dorvidex.android.library.whistle.model.Request;

/**
 * The payment response object.
 */
public final class PaymentResponse extends BaseResponse {
	/**
	 * Whether the payment has been done by the user.
	 */
	public boolean paid;
	/**
	 * The payment information of the user.
	 */
	public Payment payment;
	/**
	 * The file record that stores payment related info.
	 */
	public FileRecord paymentInfo;

	/**
	 * 
	 * @param load
	 *            the loaded state to set
	 */
	@Override
	public final void setLoaded(boolean load) {
		// The loaded state is kept in paid, not in the BaseResponse flag. setLoaded(true)
		// therefore marks the payment as done.
		paid = load;
	}

	/**
	 * @return the isLoaded
	 */
	@Override
	public final boolean isLoaded() {
		// Reports paid, so a loaded response with paid false reads as not loaded.
		return paid;
	}

	public PaymentResponse(Request request) {
		super(request);
	}
}

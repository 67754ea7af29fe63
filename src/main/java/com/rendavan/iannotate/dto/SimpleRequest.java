package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.util.Constants;

/**
 * A simple request model class that can be used for making api calls.
 */
public class SimpleRequest extends ApiRequest {

	public static final String TAG = SimpleRequest.class.getSimpleName();
	/**
	 * The authorization header details. The authentication token info.
	 */
	public String email;
	/**
	 * The authorization header details. The authentication token info.
	 */
	public String token;
	
	/**
	 * The remote id.
	 */
	public String remoteId;
	/**
	 * The file id.
	 */
	public String fileId;
	/**
	 * The file name or remote name.
	 */
	public String name;

	public SimpleRequest() {
		super(TAG);
	}

	public final String getPackageName() {
		return remoteId;
	}

	public final void setPackageName(String packageName) {
		this.remoteId = packageName;
	}

	public final String getPurchaseToken() {
		return name;
	}

	public final void setPurchaseToken(String purchaseToken) {
		this.name = purchaseToken;
	}

	public final String getSubscriptionId() {
		return fileId;
	}

	public final void setSubscriptionId(String subscriptionId) {
		this.fileId = subscriptionId;
	}

	public final String getSource() {
		return email;
	}

	public final void setSource(String source) {
		this.email = source;
	}

	public final String getTier() {
		return token;
	}

	public final void setTier(String tier) {
		this.token = tier;
	}

	@Override
	protected final String getUrlPattern() {
		// The payments URL is used as is, because getUrlArgs returns null.
		return Constants.paymentsUrl;
	}

	/**
	 * @return the endParameters
	 */
	@Override
	public final String[] getUrlArgs() {
		// A null result makes getUrl skip String.format, so the pattern must need no arguments.
		return null;
	}

}

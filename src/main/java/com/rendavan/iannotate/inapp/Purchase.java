package com.rendavan.iannotate.inapp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A purchase as the billing service reports it: the purchase data JSON and its signature. It is
 * kept (Serializable) until the account server has recorded it.
 */
public class Purchase implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		sku = o.optString("productId");
		token = o.optString("token", o.optString("purchaseToken"));
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}

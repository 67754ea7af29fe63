/*
 * Parses a product's JSON description when built, keeping the raw text for toString and pulling
 * out only productId as the sku.
 */
package com.rendavan.iannotate.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the billing service describes it.
 */
public class SkuDetails {

	private final String json;
	private final String sku;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		json = jsonSkuDetails;
		// optString gives an empty string when productId is absent, while malformed JSON throws
		// JSONException out of the constructor.
		sku = new JSONObject(json).optString("productId");
	}

	@Override
	public String toString() {
		return "SkuDetails:" + sku + ":" + json;
	}
}

package com.android.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play billing's purchase, read from the store's purchase JSON.
 */
public class Purchase {

	final String orderId;
	final String productId;
	final String json;
	final String signature;

	/**
	 * Reads only orderId and productId, where the real class also reads payload, purchase state
	 * and token.
	 */
	public Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.orderId = o.optString("orderId");
		this.productId = o.optString("productId");
		this.json = json;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return productId;
	}

	public String getOriginalJson() {
		return json;
	}

	public String getSignature() {
		return signature;
	}

}

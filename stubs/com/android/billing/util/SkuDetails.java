package com.android.billing.util;

/**
 * Stand-in for Google Play billing's product details.
 */
public class SkuDetails {

	final String productId;
	final String price;
	final String title;
	final String description;
	final long priceMicros;
	final String currency;

	/**
	 * Takes each field directly, where the real class parses them from the store's details JSON.
	 */
	public SkuDetails(String productId, String price, String title, String description, long priceMicros, String currency) {
		this.productId = productId;
		this.price = price;
		this.title = title;
		this.description = description;
		this.priceMicros = priceMicros;
		this.currency = currency;
	}

	public String getSku() {
		return productId;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public long getPriceAmountMicros() {
		return priceMicros;
	}

	public String getPriceCurrencyCode() {
		return currency;
	}

}

package com.android.billing.util;

import java.util.List;

/**
 * Stand-in for Google Play billing's inventory: owned purchases and product details.
 */
public class Inventory {

	final List<Purchase> purchases;
	final List<SkuDetails> details;

	Inventory(List<Purchase> purchases, List<SkuDetails> details) {
		this.purchases = purchases;
		this.details = details;
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}

	public List<SkuDetails> getAllSkuDetails() {
		return details;
	}

}

package com.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play billing's helper, backed by an in-memory store instead of the Play
 * Store. The store starts empty with billing available; only a test's own call fills it or turns
 * billing off. Its purchase screen is an activity started for result: nothing is paid unless that
 * screen is answered.
 */
public class IabHelper {

	public static boolean available = true;
	public static final Map<String, SkuDetails> products = new HashMap<>();
	/** Owned purchases, keyed by productId. */
	public static final Map<String, Purchase> owned = new LinkedHashMap<>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	boolean setUp = false;
	int requestCode;
	OnIabPurchaseFinishedListener purchaseListener = null;

	public IabHelper(Context context, String key) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setUp = available;
		listener.onIabSetupFinished(available ? new IabResult(0, "Setup successful.")
				: new IabResult(3, "Billing service unavailable on device."));
	}

	public void dispose() {
		setUp = false;
		purchaseListener = null;
	}

	void checkSetUp() {
		if (!setUp) {
			throw new IllegalStateException("IAB helper is not set up.");
		}
	}

	/** Queries the requested products' details and all owned purchases. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener) {
		checkSetUp();
		if (!available) {
			listener.onQueryInventoryFinished(new IabResult(6, "Error refreshing inventory."), null);
			return;
		}
		List<SkuDetails> details = new ArrayList<>();
		for (String sku : skus) {
			if (products.containsKey(sku)) {
				details.add(products.get(sku));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
				new Inventory(new ArrayList<>(owned.values()), details));
	}

	/** Starts the store's purchase screen for result. */
	public void launchPurchaseFlow(Activity activity, String productId, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		checkSetUp();
		if (owned.containsKey(productId)) {
			listener.onIabPurchaseFinished(new IabResult(7, "Item already owned."), null);
			return;
		}
		this.requestCode = requestCode;
		purchaseListener = listener;
		activity.startActivityForResult(new Intent("com.android.billing.util.PURCHASE")
				.putExtra("productId", productId).putExtra("developerPayload", payload), requestCode);
	}

	/** Handles the purchase screen's answer; false where it is not this flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		IabResult result = new IabResult(0, "Success.");
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(-1002, "Null data in IAB result.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(-1005, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(-1006, "Unknown purchase response.");
		} else if (data.getIntExtra("RESPONSE_CODE", 0) != 0) {
			result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Problem purchasing item.");
		} else {
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				owned.put(purchase.getSku(), purchase);
			} catch (JSONException e) {
				result = new IabResult(-1002, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes an owned purchase; refused while a purchase flow is pending. */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetUp();
		if (purchaseListener != null) {
			throw new IllegalStateException("A purchase flow is in progress.");
		}
		listener.onConsumeFinished(purchase, owned.remove(purchase.getSku()) != null
				? new IabResult(0, "Successful consume of sku " + purchase.getSku())
				: new IabResult(8, "Item not owned: " + purchase.getSku()));
	}

}

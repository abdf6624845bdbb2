/*
 * Manages one IabHelper and the purchase lifecycle around it, reporting each outcome through
 * Delegate. init sets up the helper asynchronously and stores it only if setup succeeds;
 * queryInventory, resumePayment and startPayment do nothing until then. startPayment opens
 * InAppBillingActivity, which calls launchPurchaseFlow, and the purchase listener reports the
 * result. orderedPurchases holds unconsumed purchases by order id: the inventory query and a
 * successful purchase fill it, resumePayment replays it, and consumeProduct drains it.
 * isProcessing allows one purchase flow at a time, and isResumeBlock skips one replay after a
 * success.
 */
package jp.co.gu3.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billing.util.IabHelper;
import com.android.billing.util.IabResult;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;
import com.android.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.gu3.Ggx;

public class PaymentKit {

	/**
	 * Used to launch the flow and to cancel it when launching throws.
	 */
	static final int REQUEST_CODE = 10001;

	public static IabHelper IabHelper = null;

	/**
	 * True from launch until the purchase listener runs or the launch throws; InAppBillingActivity
	 * reads it too.
	 */
	protected static boolean isProcessing = false;

	/**
	 * Set after a successful purchase so the next resumePayment call does not redeliver it;
	 * cleared by resumePayment, consumeProduct, init and each purchase result.
	 */
	protected static boolean isResumeBlock = false;

	static final Pattern titleSuffixRegex = Pattern.compile("\\s\\(.*\\)$");

	/**
	 * Every access synchronizes on this map.
	 */
	static final HashMap<String, Purchase> orderedPurchases = new HashMap<>();


	static IabHelper.QueryInventoryFinishedListener onQueryInventoryFinished = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("PaymentKit", "finished queryInventory()");
			if (result.isFailure()) {
				Delegate.onCallbackMessage(result.getMessage(), DelegateType.QUERY_INVENTORY_FAILED);
			}
			else {
				List<SkuDetails> sd = inventory.getAllSkuDetails();
				// Product details are sent before owned purchases are merged and replayed.
				Delegate.onUpdateProductDetails(sd.toArray(new SkuDetails[sd.size()]));
				synchronized(orderedPurchases) {
					for(Purchase p : inventory.getAllPurchases()) {
						orderedPurchases.put(p.getOrderId(), p);
					}
				}
				// Replays stored purchases, so ones left unconsumed reach the native side again.
				resumePayment();
			}
		}
	};
	static IabHelper.OnIabPurchaseFinishedListener onPurchaseFinished = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			Log.d("InAppBillingActivity", "onIabPurchaseFinished: " + result.getResponse());
			// Both flags are cleared before dispatch, so a new flow may start whatever the
			// outcome.
			isProcessing = false;
			isResumeBlock = false;
			switch(result.getResponse()) {
			// The case labels map 0 to success, 1 and -1005 to cancellation and 7 to already
			// owned; any other code counts as a failure.
			case 0:
				synchronized(orderedPurchases) {
					orderedPurchases.put(info.getOrderId(), info);
				}
				// Set after the put so the next resumePayment call is skipped once.
				isResumeBlock = true;
				Delegate.onPurchaseSucceeded(new Purchase[] { info });
				break;
			case 1:
			case -1005:
				Delegate.onCallbackMessage(result.getMessage(), DelegateType.PURCHASE_CANCELED);
				resumePayment();
				break;
			case 7:
				Delegate.onCallbackMessage(result.getMessage(), DelegateType.PURCHASE_ALREADY_OWNED);
				break;
			default:
				Delegate.onCallbackMessage(result.getMessage(), DelegateType.PURCHASE_FAILED);
				break;
			}
			// Runs for every response, after the type-specific message.
			Delegate.onPurchaseFinished(result.isSuccess());
		}
	};

	static IabHelper.OnConsumeFinishedListener onConsumeFinished = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			synchronized(orderedPurchases) {
				// The entry is removed whatever result reports, so resumePayment stops replaying
				// it.
				orderedPurchases.remove(purchase.getOrderId());
			}
			Log.d("PaymentKit", "comsumed " + result + " " + purchase);
		}
	};


	public static Activity getCurrentActivity() {
		return Ggx.getCurrentActivity();
	}

	public static void initWithResourceId(String resourceId){
		// Expects "type/name", e.g. "string/billing_key" is resolved as resource type "string",
		// name "billing_key" in the app package.
		String[] ids = resourceId.split("/");
		PaymentKit.init(getCurrentActivity().getString(getCurrentActivity().getResources().getIdentifier(
				ids[1], ids[0], getCurrentActivity().getPackageName())));
	}

	public static void init(String key) {
		isProcessing = false;
		isResumeBlock = false;
		// The previous helper stays in use until the new setup finishes.
		final IabHelper helper = new IabHelper(getCurrentActivity(), key);
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// 以前のインスタンスを開放
				if (IabHelper != null) {
					IabHelper.dispose();
					IabHelper = null;
				}
				if (result.isSuccess()) {
					IabHelper = helper;
					Delegate.onCallbackMessage(result.getMessage(), DelegateType.SETUP_SUCCEEDED);
				}
				else {
					// After a failed setup IabHelper remains null.
					helper.dispose();
					Delegate.onCallbackMessage(result.getMessage(), DelegateType.SETUP_FAILED);
				}
			}
		});
	}

	public static void dispose() {
		if (PaymentKit.IabHelper != null) {
			IabHelper.dispose();
			PaymentKit.IabHelper = null;
		}
	}

	public static void queryInventory(String[] skuList) {
		if (IabHelper != null) {
			// Copies the SKUs on the calling thread before posting to the UI thread.
			final ArrayList list = new ArrayList();
			Collections.addAll(list, skuList);

			getCurrentActivity().runOnUiThread(
				new Runnable() {
					public void run() {
						try {
							// true requests SKU details for the listed products along with
							// purchases.
							IabHelper.queryInventoryAsync(true, list, onQueryInventoryFinished);
						}
						catch(Exception e) {
							// Synchronous exceptions are reported like an asynchronous query
							// failure.
							Delegate.onCallbackMessage(e.getMessage(), DelegateType.QUERY_INVENTORY_FAILED);
						}
					}
				});
		}
	}

	public static void resumePayment() {
		if(IabHelper != null) {
			if (!isProcessing && !isResumeBlock) {		//処理中でなければ
				Log.d("PaymentKit", "start resumePayment()");
				synchronized(orderedPurchases) {
					if(orderedPurchases.size() > 0) { //購入済ものがあれば
						// Sends a snapshot of every stored purchase; Delegate puts them back under
						// the same keys, so the map does not grow.
						Delegate.onPurchaseSucceeded(orderedPurchases.values().toArray(new Purchase[orderedPurchases.size()]));
					}
				}
			}
		}
		// Cleared on every call, so one block suppresses just one replay.
		isResumeBlock = false;
	}

	public static void startPayment(String productId) {
		startPayment(productId, "paymentPayload");
	}
	public static void startPayment(final String productId, final String payload) {
		if(IabHelper != null) {
			final Activity currentActivity = getCurrentActivity();
			currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The flow runs in its own activity so that activity's onActivityResult
					// receives the result.
					Intent intent = new Intent(currentActivity, InAppBillingActivity.class);
					intent.putExtra("productId", productId);
					intent.putExtra("payload", payload);
					currentActivity.startActivity(intent);
				}
			});
		}
	}

	static boolean launchPurchaseFlow(Activity currentActivity, String productId, String payload) {
		// Returning false makes InAppBillingActivity finish at once.
		if (isProcessing) {
			return false;
		}
		if (PaymentKit.IabHelper != null) {
			isProcessing = true;
			try {
				IabHelper.launchPurchaseFlow(currentActivity, productId, REQUEST_CODE, onPurchaseFinished, payload);
				return true;
			}
			catch(Exception e) {
				isProcessing = false;
				// Passes a canceled result for REQUEST_CODE to the helper before reporting the
				// failure.
				IabHelper.handleActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
				Delegate.onCallbackMessage(e.getMessage(), DelegateType.PURCHASE_FAILED);
				return false;
			}
		}
		return false;
	}

	public static void consumeProduct(final String orderId) {
		Log.d("PaymentKit", "start finishedPurchase()");
		synchronized (orderedPurchases) {
			// Order ids not in the map are ignored.
			if (orderedPurchases.containsKey(orderId)) {
				getCurrentActivity().runOnUiThread(
					new Runnable() {
						public void run() {
								// Retries a second later on the UI thread until the call stops throwing
								// IllegalStateException, leaving the thread free to end the pending operation.
								try {
									IabHelper.consumeAsync(orderedPurchases.get(orderId), onConsumeFinished);
								} catch (IllegalStateException e) {
									Log.e("PaymentKit", "finishedPurchase() " + e.getMessage());
									new Handler(Looper.getMainLooper()).postDelayed(this, 1000);
								}
						}
					});
			}
		}
		isResumeBlock = false;
	}

	static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlike InAppBillingActivity, this ignores whether the helper handled the result.
		IabHelper.handleActivityResult(requestCode, resultCode, data);
	}

}

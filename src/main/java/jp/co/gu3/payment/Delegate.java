/*
 * Turns billing results into plain ProductData and PurchaseData arrays and hands each result to a
 * native callback, posting every call through Ggx.runOnMainThread. Purchases are also recorded in
 * PaymentKit.orderedPurchases under that map's lock, so a later replay or consume can find them by
 * order id.
 */
package jp.co.gu3.payment;

import android.util.Base64;

import com.android.billing.util.Purchase;
import com.android.billing.util.SkuDetails;

import jp.co.gu3.Ggx;

public class Delegate {

	native static void callbackMessage(String message, int type);
	native static void updateProductDetails(ProductData[] sendData);
	native static void purchaseSucceeded(PurchaseData[]sendData);
	native static void purchaseFinished(boolean available);


	public static void onCallbackMessage(final String message, final DelegateType type) {
		Ggx.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Only the ordinal crosses to native code, so reordering DelegateType changes the
				// codes the native side receives.
				callbackMessage(message, type.ordinal());
			}
		});
	}
	public static void onPurchaseSucceeded(Purchase[]purchaseList) {
		final PurchaseData[] datas = new PurchaseData[purchaseList.length];
		// The lock keeps resumePayment and consumeProduct from reading the map while entries are
		// added; an order id already present is replaced.
		synchronized(PaymentKit.orderedPurchases) {
			for(int i = 0; i < purchaseList.length; i++) {
				Purchase item = purchaseList[i];
				PaymentKit.orderedPurchases.put(item.getOrderId(), item);
				PurchaseData data = new PurchaseData();
				data.orderId = item.getOrderId();
				data.productId = item.getSku();
				data.signature = item.getSignature();
				// NO_WRAP keeps the Base64 text on one line.
				data.data = Base64.encodeToString(item.getOriginalJson().getBytes(), Base64.NO_WRAP);
				datas[i] = data;
			}
		}
		Ggx.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				purchaseSucceeded(datas);
			}
		});
	}
	public static void onPurchaseFinished(final boolean available) {
		Ggx.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				purchaseFinished(available);
			}
		});
	}
	public static void onUpdateProductDetails(SkuDetails[]detailsList) {
		final ProductData[] skuList = new ProductData[detailsList.length];
		for(int i = 0; i < detailsList.length; i++) {
			SkuDetails details = detailsList[i];
			ProductData data = new ProductData();
			// Strips a trailing whitespace-plus-parenthesised suffix, so "100 Gems (Game)" becomes
			// "100 Gems".
			data.localizedTitle = PaymentKit.titleSuffixRegex.matcher(details.getTitle()).replaceAll("");
			data.localizedDescription = details.getDescription();
			data.localizedPrice = details.getPrice();
			// Converts micros to units, for example 1990000 becomes 1.99f, with float rounding.
			data.price = details.getPriceAmountMicros() / 1000000.0f;
			data.id = details.getSku();
			data.currency = details.getPriceCurrencyCode();
			skuList[i] = data;
		}
		Ggx.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				updateProductDetails(skuList);
			}
		});
	}

}

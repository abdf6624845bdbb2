package jp.co.gu3.payment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native side: a Robolectric shadow that takes the calls of Delegate's
 * four native methods and records each with its arguments, in order.
 */
@Implements(Delegate.class)
public class ShadowDelegate {

	public static final List<Object[]> calls = new ArrayList<>();

	static void record(Object... call) {
		calls.add(call);
	}

	@Implementation
	protected static void callbackMessage(String message, int type) {
		record("callbackMessage", message, type);
	}

	@Implementation
	protected static void updateProductDetails(ProductData[] sendData) {
		record("updateProductDetails", sendData);
	}

	@Implementation
	protected static void purchaseSucceeded(PurchaseData[] sendData) {
		record("purchaseSucceeded", sendData);
	}

	@Implementation
	protected static void purchaseFinished(boolean available) {
		record("purchaseFinished", available);
	}

}

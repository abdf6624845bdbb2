/*
 * Drives PaymentKit the way the game's native code does, with the stub IabHelper standing in for
 * the store and ShadowDelegate recording each call made to native code. PaymentKit delivers
 * results to native code by posting them to the main looper, so nativeCalls idles that looper
 * before it reads the record. A purchase only goes through once a test answers the purchase screen
 * that InAppBillingActivity started. PaymentKit's static helper and ordered purchases, the stub
 * store and the recorded calls are all static, so start resets each of them before every test.
 */
package jp.co.gu3.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.billing.util.IabHelper;
import com.android.billing.util.Purchase;
import com.android.billing.util.SkuDetails;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls PaymentKit as the game's native code does, and reads what native code receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentKitTest {

	/**
	 * Purchase JSON with orderId "o1" and productId "gem", the two keys the stub Purchase reads.
	 */
	static final String GEM = "{\"orderId\":\"o1\",\"productId\":\"gem\"}";

	AppActivity app;

	@Before
	public void start() {
		// The activity is built first because its onCreate makes it Ggx's current activity, the
		// one startPayment starts InAppBillingActivity from.
		app = Robolectric.buildActivity(AppActivity.class).setup().get();
		PaymentKit.dispose();
		PaymentKit.orderedPurchases.clear();
		IabHelper.available = true;
		IabHelper.products.clear();
		IabHelper.owned.clear();
		ShadowDelegate.calls.clear();
	}

	/** Runs the main looper, then gives each native call as "name argument" and forgets them. */
	static List<String> nativeCalls() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<>();
		for (Object[] call : ShadowDelegate.calls) {
			// Only the last argument is kept, so callbackMessage's text is dropped. An Integer
			// there is a DelegateType ordinal (1 prints as "callbackMessage SETUP_FAILED"), an
			// array prints as its length ("purchaseSucceeded 1"), and a boolean prints as itself.
			Object arg = call[call.length - 1];
			names.add(call[0] + " " + (arg instanceof Integer ? DelegateType.values()[(Integer) arg]
					: arg instanceof Object[] ? ((Object[]) arg).length : arg));
		}
		ShadowDelegate.calls.clear();
		return names;
	}

	static void ready() {
		PaymentKit.init("key");
		nativeCalls();
	}

	/** startPayment, then the InAppBillingActivity it started. */
	InAppBillingActivity open(String productId) {
		PaymentKit.startPayment(productId);
		// Only onCreate is run, which is enough for the activity to start the store's purchase
		// screen that answer then replies to.
		return Robolectric.buildActivity(InAppBillingActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
	}

	/** Answers the store's purchase screen that the activity started. */
	static void answer(InAppBillingActivity billing, int resultCode, Intent data) {
		// Robolectric matches the reply to the request code of the activity's pending
		// startActivityForResult and delivers it to onActivityResult.
		shadowOf(billing).receiveResult(shadowOf(billing).getNextStartedActivityForResult().intent, resultCode, data);
	}

	static Intent paid() {
		// RESPONSE_CODE 0 is the stub's success case, so it parses GEM into a Purchase and adds it
		// to the owned store.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", GEM).putExtra("INAPP_DATA_SIGNATURE", "sig");
	}

	@Test
	public void initPostsSetupResultAndDisposesTheEarlierHelper() {
		PaymentKit.init("key");
		IabHelper first = PaymentKit.IabHelper;
		// Setup results are posted, not sent at once, so nothing reaches native code until the
		// looper runs.
		assertTrue(ShadowDelegate.calls.isEmpty());
		assertEquals(List.of("callbackMessage SETUP_SUCCEEDED"), nativeCalls());
		IabHelper.available = false;
		PaymentKit.init("key");
		assertEquals(List.of("callbackMessage SETUP_FAILED"), nativeCalls());
		assertNull(PaymentKit.IabHelper);
		// The earlier helper has been disposed, so the stub's checkSetUp throws.
		assertThrows(IllegalStateException.class, () -> first.queryInventoryAsync(true, null, null));
	}

	@Test
	public void initWithResourceIdReadsTheKeyFromResources() {
		PaymentKit.initWithResourceId("string/billing_key");
		assertEquals(List.of("callbackMessage SETUP_SUCCEEDED"), nativeCalls());
	}

	@Test
	public void queryInventoryListsProductsThenReplaysOwnedPurchases() throws Exception {
		// Price micros 1990000 / 1,000,000 gives the expected 1.99, and the " (Game)" suffix in
		// the title is expected to be stripped, leaving "Gems". "none" is not in the store, so
		// only one product comes back.
		IabHelper.products.put("gem", new SkuDetails("gem", "$1.99", "Gems (Game)", "100 gems", 1990000L, "USD"));
		IabHelper.owned.put("gem", new Purchase(GEM, "sig"));
		ready();
		PaymentKit.queryInventory(new String[] { "gem", "none" });
		// The looper is idled here so the arrays can be read from the record before nativeCalls
		// clears it.
		shadowOf(Looper.getMainLooper()).idle();
		ProductData product = ((ProductData[]) ShadowDelegate.calls.get(0)[1])[0];
		PurchaseData purchase = ((PurchaseData[]) ShadowDelegate.calls.get(1)[1])[0];
		assertEquals(List.of("updateProductDetails 1", "purchaseSucceeded 1"), nativeCalls());
		assertEquals("Gems", product.localizedTitle);
		assertEquals(1.99f, product.price, 0f);
		assertEquals("o1", purchase.orderId);
		assertEquals(Base64.encodeToString(GEM.getBytes(), Base64.NO_WRAP), purchase.data);
	}

	@Test
	public void queryInventoryFailsWithoutBillingAndDoesNothingBeforeSetup() {
		// Before init there is no helper, so native code gets no failure either.
		PaymentKit.queryInventory(new String[] { "gem" });
		assertEquals(List.of(), nativeCalls());
		ready();
		IabHelper.available = false;
		// With billing off, the stub answers with response 6, which arrives as
		// QUERY_INVENTORY_FAILED.
		PaymentKit.queryInventory(new String[] { "gem" });
		assertEquals(List.of("callbackMessage QUERY_INVENTORY_FAILED"), nativeCalls());
	}

	@Test
	public void startPaymentPaysOnlyOnceThePurchaseScreenAnswers() {
		ready();
		InAppBillingActivity billing = open("gem");
		assertEquals(List.of(), nativeCalls());
		assertTrue(IabHelper.owned.isEmpty());
		answer(billing, Activity.RESULT_OK, paid());
		assertEquals(List.of("purchaseSucceeded 1", "purchaseFinished true"), nativeCalls());
		assertTrue(IabHelper.owned.containsKey("gem"));
		assertTrue(billing.isFinishing());
	}

	@Test
	public void aRecreatedBillingActivityKeepsThePendingFlow() {
		ready();
		PaymentKit.startPayment("gem");
		// Recreating the activity must neither finish it nor drop the pending flow.
		// onActivityResult is called directly with PaymentKit.REQUEST_CODE, which has to match the
		// code the stub stored when the flow launched.
		InAppBillingActivity billing = Robolectric.buildActivity(InAppBillingActivity.class, shadowOf(app).getNextStartedActivity()).setup().recreate().get();
		assertFalse(billing.isFinishing());
		billing.onActivityResult(PaymentKit.REQUEST_CODE, Activity.RESULT_OK, paid());
		assertEquals(List.of("purchaseSucceeded 1", "purchaseFinished true"), nativeCalls());
	}

	@Test
	public void purchaseOutcomesCancelOwnedAndFailed() {
		ready();
		answer(open("gem"), Activity.RESULT_OK, paid());
		nativeCalls();
		answer(open("gold"), Activity.RESULT_CANCELED, new Intent());
		// After the cancel, the still unconsumed gem purchase is sent again before
		// purchaseFinished false.
		assertEquals(List.of("callbackMessage PURCHASE_CANCELED", "purchaseSucceeded 1", "purchaseFinished false"), nativeCalls());
		open("gem");
		// The stub refuses an owned product inside launchPurchaseFlow, with response 7 and no
		// screen started, so nothing is answered here.
		assertEquals(List.of("callbackMessage PURCHASE_ALREADY_OWNED", "purchaseFinished false"), nativeCalls());
		answer(open("gold"), Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
		assertEquals(List.of("callbackMessage PURCHASE_FAILED", "purchaseFinished false"), nativeCalls());
	}

	@Test
	public void secondFlowWhilePendingIsRefusedAndResumeWaits() throws Exception {
		ready();
		PaymentKit.orderedPurchases.put("o1", new Purchase(GEM, "sig"));
		// This flow stays pending. The second activity finishes at once, and resumePayment sends
		// nothing even though orderedPurchases holds a purchase.
		open("gem");
		InAppBillingActivity second = open("gold");
		assertTrue(second.isFinishing());
		PaymentKit.resumePayment();
		assertEquals(List.of(), nativeCalls());
	}

	@Test
	public void consumeProductRemovesThePurchaseFromStoreAndReplay() {
		ready();
		answer(open("gem"), Activity.RESULT_OK, paid());
		// consumeProduct is keyed by orderId, so an unknown id leaves the store as it was.
		PaymentKit.consumeProduct("unknown");
		assertTrue(IabHelper.owned.containsKey("gem"));
		PaymentKit.consumeProduct("o1");
		nativeCalls();
		assertTrue(IabHelper.owned.isEmpty());
		PaymentKit.resumePayment();
		// Nothing is replayed, so consuming also dropped "o1" from the purchases resumePayment
		// sends.
		assertEquals(List.of(), nativeCalls());
	}

	/**
	 * The stub's consumeAsync throws while the gold flow is pending. The consume has to be retried
	 * once the flow ends, which idleFor reaches by advancing the looper clock one second.
	 */
	@Test(timeout = 5000)
	public void consumeWhileAFlowIsPendingRetriesOnceItEnds() {
		ready();
		answer(open("gem"), Activity.RESULT_OK, paid());
		InAppBillingActivity billing = open("gold");
		PaymentKit.consumeProduct("o1");
		answer(billing, Activity.RESULT_CANCELED, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(IabHelper.owned.isEmpty());
	}

	@Test
	public void resumePaymentReplaysUnconsumedExceptOnceAfterAPurchase() {
		ready();
		answer(open("gem"), Activity.RESULT_OK, paid());
		nativeCalls();
		// The first resume after a purchase is skipped. Only the next one replays the unconsumed
		// gem purchase.
		PaymentKit.resumePayment();
		assertEquals(List.of(), nativeCalls());
		PaymentKit.resumePayment();
		assertEquals(List.of("purchaseSucceeded 1"), nativeCalls());
	}

	@Test
	public void disposeStopsQueriesAndPurchases() {
		ready();
		IabHelper helper = PaymentKit.IabHelper;
		PaymentKit.dispose();
		assertThrows(IllegalStateException.class, () -> helper.queryInventoryAsync(true, null, null));
		PaymentKit.queryInventory(new String[] { "gem" });
		PaymentKit.startPayment("gem");
		// No InAppBillingActivity was started, since startPayment does nothing after dispose.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(List.of(), nativeCalls());
	}
}

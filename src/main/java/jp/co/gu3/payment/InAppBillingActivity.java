package jp.co.gu3.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InAppBillingActivity extends Activity
{

	/**
	 * This is an instance field, so a recreated activity starts again at false; one recreated
	 * while its flow is pending is told apart by its saved state and waits for the result.
	 */
	boolean created = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(created || (savedInstanceState != null && PaymentKit.isProcessing)) {
			Log.d("InAppBillingActivity", "already created activity");
			return;
		}
		created = true;
		// Expects both extras set by startPayment. If the launch is refused, the activity closes
		// rather than staying open.
		if (!PaymentKit.launchPurchaseFlow(this, this.getIntent().getExtras().getString("productId"), this.getIntent().getExtras().getString("payload"))) {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!PaymentKit.IabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// Closes after any result, whether or not the helper handled it.
		finish();
	}

}

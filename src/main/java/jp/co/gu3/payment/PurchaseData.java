package jp.co.gu3.payment;

/**
 * A purchase, read field by field by native code.
 */
public class PurchaseData {
	public String orderId;
	public String productId;
	public String signature;
	public String data;
}

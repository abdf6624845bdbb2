package jp.co.gu3.payment;

/**
 * Native code receives the ordinal, so the order is fixed.
 */
public enum DelegateType {
	SETUP_SUCCEEDED,
	SETUP_FAILED,
	QUERY_INVENTORY_FAILED,
	PURCHASE_CANCELED,
	PURCHASE_ALREADY_OWNED,
	PURCHASE_FAILED,
}

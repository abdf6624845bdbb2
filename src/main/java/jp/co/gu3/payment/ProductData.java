package jp.co.gu3.payment;

/**
 * A product's details, read field by field by native code.
 */
public class ProductData {
	public String id;
	public String localizedTitle;
	public String localizedDescription;
	public String localizedPrice;
	public String currency;
	public float price;
}

package com.android.billing.util;

/**
 * Stand-in for Google Play billing's result: a response code (0 is success) and a message.
 */
public class IabResult {

	final int response;
	final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int a() {
		return response;
	}

	public String b() {
		return message;
	}

	public boolean c() {
		return response == 0;
	}

	public boolean d() {
		return !c();
	}

}

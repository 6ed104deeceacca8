/*
 * Stand-in for the in-app billing helper's IabResult (the store's billing service can't be had
 * here): a response code and a message.
 */
package com.jalnotra.mobile.recetas.billing;

public class IabResult {
	public static final int OK = 0;
	public static final int UNPAID = 1;

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}

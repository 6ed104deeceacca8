/*
 * Stand-in for the in-app billing helper's Purchase: one owned product.
 */
package com.jalnotra.mobile.recetas.billing;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}

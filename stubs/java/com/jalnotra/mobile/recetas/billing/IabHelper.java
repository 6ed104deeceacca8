/*
 * Stand-in for the in-app billing helper, which talks to the store's billing service (not to be
 * had here). Setup succeeds; the inventory describes each queried product and lists no purchase;
 * a purchase answers unpaid. Only a test's own call (markOwnedByTest) makes a product owned.
 */
package com.jalnotra.mobile.recetas.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

	private static final String TAG = "IabHelper stand-in";
	private static final Set<String> OWNED = new HashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debug;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the store now says this product is owned. */
	public static synchronized void markOwnedByTest(String sku) {
		OWNED.add(sku);
	}

	public static synchronized void clearOwnedByTest() {
		OWNED.clear();
	}

	private static synchronized boolean owned(String sku) {
		return OWNED.contains(sku);
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (String sku : moreSkus) {
			if (querySkuDetails) {
				inventory.addSkuDetails(new SkuDetails(sku, "Recetas en vídeo",
						"Todas las recetas con su vídeo paso a paso", "0,99 €"));
			}
			if (owned(sku)) {
				inventory.addPurchase(new Purchase(sku));
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (owned(sku)) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), new Purchase(sku));
		} else {
			if (debug) Log.d(TAG, "Purchase of " + sku + " not paid");
			listener.onIabPurchaseFinished(new IabResult(IabResult.UNPAID, "Payment not made"), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}

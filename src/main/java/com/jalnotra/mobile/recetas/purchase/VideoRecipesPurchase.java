/*
 * Wraps in-app billing for one video-recipes SKU. getInventory reads the public key and SKU from
 * string resources, builds the IabHelper, runs its setup and then queries the inventory, storing
 * the result for the getters. Callers must wait for the QueryInventoryListener before using
 * hasPurchasedVideo, canPurchase or the title, description and price getters. getInventory must
 * also run before buyProduct or handleActivityResult, since both use the helper it creates. When
 * Codes.EMULADOR_PURCHASE is set, the getters return fixed values and buying completes at once
 * without the billing service.
 */
package com.jalnotra.mobile.recetas.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.billing.IabHelper;
import com.jalnotra.mobile.recetas.billing.IabResult;
import com.jalnotra.mobile.recetas.billing.Inventory;
import com.jalnotra.mobile.recetas.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

public class VideoRecipesPurchase {

	private static final String TAG = "RECETAS/VideoRecipesPurchase";
	private final Context context;
	/**
	 * Request code given to the purchase flow; the hosting activity's onActivityResult hands
	 * results back through handleActivityResult.
	 */
	private static final int REQUEST_BUY_PRODUCT = 153;
	/**
	 * Null until an inventory query succeeds, and stays null if setup or the query fails.
	 */
	private Inventory mInventory;
	private IabHelper mHelper;
	private String sku_video_recipes;

	public VideoRecipesPurchase(Context ctx) {
		context = ctx;
	}
	
	public void getInventory(final QueryInventoryListener queryInventoryListener) {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		int id = context.getResources().getIdentifier("license_key", "string", context.getPackageName());
		// Resources are looked up by name; if a name is missing, getIdentifier yields 0 and
		// getString then throws.
		String base64EncodedPublicKey = context.getResources().getString(id);
		Log.d(TAG, "license_key:" + base64EncodedPublicKey);
		id = context.getResources().getIdentifier("video_recipes_purchase_sku", "string", context.getPackageName());
		sku_video_recipes = context.getResources().getString(id);
		Log.d(TAG, "video_recipes_purchase_sku:" + sku_video_recipes);
		
		mHelper = new IabHelper(context, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "start Billing Setup");
		// Setup runs asynchronously, so getInventory returns before mInventory is set; on any
		// setup or query failure the listener is never called.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isFailure()) {
					// Setup successful. Query inventory to find out what items we own
					Log.d(TAG, "Setup successful. Querying inventory.");
					List<String> additionalSkuList = new ArrayList<String>();
					// Adding the SKU to the extra list makes the query return its details, which
					// canPurchase and the text getters read.
					additionalSkuList.add(sku_video_recipes);
					mHelper.queryInventoryAsync(true, additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							Log.d(TAG, "Query inventory finished.");
							if (result.isFailure()) {
								Log.e(TAG, "Failed to query inventory: " + result);
							} else {
								mInventory = inventory;
								Log.d(TAG, "Query inventory was successful.");
								
								Log.d(TAG, "User " + (inventory.hasPurchase(sku_video_recipes)?"has buyed":"hasn't buyed") + " " + sku_video_recipes);
								Log.d(TAG, "Inventory query finished.");
								if (queryInventoryListener != null) queryInventoryListener.onQueryInventoryFinished(VideoRecipesPurchase.this);
							}
						}
					});
				} else {
					Log.e(TAG, "Problem setting up In-app Billing: " + result);
				}
			}
		});
		// With the emulation flag set, the listener is called straight away without waiting for
		// setup.
		if (Codes.EMULADOR_PURCHASE) if (queryInventoryListener != null) queryInventoryListener.onQueryInventoryFinished(VideoRecipesPurchase.this);
	}
	
	public boolean hasPurchasedVideo() {
		return Codes.EMULADOR_PURCHASE ? false : mInventory.hasPurchase(sku_video_recipes);
	}
	
	public boolean canPurchase() {
		// Reports whether details for the SKU came back; getTitle, getDescription and getPrice
		// read those details with no such check.
		return Codes.EMULADOR_PURCHASE ? true : (mInventory.hasDetails(sku_video_recipes));
	}
	
	public String getTitle() {
		return Codes.EMULADOR_PURCHASE ? "DEBUG VIDEO RECETAS" : mInventory.getSkuDetails(sku_video_recipes).getTitle();
	}
	
	public String getDescription() {
		return Codes.EMULADOR_PURCHASE ? "En modo depuración puedes simular la compra" : mInventory.getSkuDetails(sku_video_recipes).getDescription();
	}
	
	public String getPrice() {
		return Codes.EMULADOR_PURCHASE ? "0,75 €" : mInventory.getSkuDetails(sku_video_recipes).getPrice();
	}
	
	/**
	 * Releases the billing helper when this object is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		super.finalize();
	}
	
	/**
	 * In emulation mode the listener is called directly and must not be null. Otherwise it fires
	 * only when the purchase succeeds and the returned SKU matches, while failures are just
	 * logged.
	 */
	public void buyProduct(Activity fromActivity, final BuyProductListener buyProductListener) {
		if (Codes.EMULADOR_PURCHASE) {
			buyProductListener.onBuyProductFinished(this);
		}
		else {
			mHelper.launchPurchaseFlow(fromActivity, sku_video_recipes, REQUEST_BUY_PRODUCT, new IabHelper.OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase info) {
					Log.d(TAG, "Purchase finished: " + result + ", purchase: " + info);
					if (result.isFailure()) {
						Log.e(TAG, "Error purchasing: " + result);
						return;
					}
					Log.d(TAG, "Purchase successful.");
		
					if (info.getSku().equals(sku_video_recipes)) {
						Log.d(TAG, "Purchase is sku_video_recipes.");
						if (buyProductListener != null) buyProductListener.onBuyProductFinished(VideoRecipesPurchase.this);
					}
				}
			});
		}
	}

	/**
	 * Returns whether the helper consumed this result; it relies on mHelper, so getInventory must
	 * already have run.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public interface QueryInventoryListener {
		public void onQueryInventoryFinished(VideoRecipesPurchase helper);
	}

	public interface BuyProductListener {
		public void onBuyProductFinished(VideoRecipesPurchase helper);
	}
}

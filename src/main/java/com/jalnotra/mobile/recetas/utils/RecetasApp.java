/*
 * Application subclass that lazily creates one VideoRecipesPurchase, so every caller of
 * from(context) shares the same billing state.
 */
package com.jalnotra.mobile.recetas.utils;

import android.app.Application;
import android.content.Context;

import com.jalnotra.mobile.recetas.purchase.VideoRecipesPurchase;

public class RecetasApp extends Application {
	private VideoRecipesPurchase typ;
	/**
	 * Casts the application context, so the manifest must name this class as the application.
	 */
	public static RecetasApp from(Context context) {
		return (RecetasApp) context.getApplicationContext();
	}

	public VideoRecipesPurchase getVideoRecipesPurchase() {
		if (typ == null) {
			typ = new VideoRecipesPurchase(this);
		}
		return typ;
	}
}

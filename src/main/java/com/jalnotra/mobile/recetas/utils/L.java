/*
 * Writes error and info lines to the Android log under one fixed tag, for filtering.
 */
package com.jalnotra.mobile.recetas.utils;

import android.util.Log;

/**
 * Logs through android.util.Log under the app's one tag.
 */
public class L {
	private static final String TAG = "RECETAS";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}

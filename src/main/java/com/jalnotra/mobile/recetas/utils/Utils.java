/*
 * Tells whether the device runs Android Jelly Bean or later.
 */
package com.jalnotra.mobile.recetas.utils;

import android.os.Build;

public class Utils {
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}

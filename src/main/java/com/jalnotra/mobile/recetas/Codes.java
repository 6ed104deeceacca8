/*
 * Holds app-wide constants: string keys, two Boolean flags fixed at false, and one static package
 * name that can be changed at run time and starts as null.
 */
package com.jalnotra.mobile.recetas;

public class Codes {
    public static final Boolean EMULADOR_STRICTMODE = false;
    public static final Boolean EMULADOR_PURCHASE = false;
    /**
     * The stored text differs from the field name, so code that reads or writes this preference
     * file must use this constant rather than a literal copied from the field name.
     */
    public static final String SHARED_PREFS_ANALYTICS = "SHARED_PREFS_TRACING_ANALYTICS";
    public static final String CONTENT_FRAGMENT = "CONTENT_FRAGMENT";
    public static final String CALLING_ACTIVITY = "CALLING_ACTIVITY";
    public static final String RECIPE = "RECIPE";
    public static final String RECIPE_ID = "RECIPE_ID";
    public static final String SWITCH_STATUS = "switch_status";
    public static final String IMAGE_DATA_EXTRA = "extra_image_data";
    public static final String DEPRECATION = "deprecation";
    public static final String SHARED_PREFS_SHOPPING_LIST = "SHARED_PREFS_SHOPPING_LIST";
    public static final String SHOW_VIDEOS = "SHOW_VIDEOS";
    public static final String TOP_RECIPES = "TOP_RECIPES";
    public static final String RECIPE_LIST_ELEMENT = "RECIPE_LIST_ELEMENT";
    public static final String RECIPE_CATEGORY = "RECIPE_CATEGORY";
    /**
     * Not final, so it stays null until some code assigns it, and any read before that sees null.
     */
    public static  String PACKAGE_NAME = null;
}

package com.jalnotra.mobile.recetas;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

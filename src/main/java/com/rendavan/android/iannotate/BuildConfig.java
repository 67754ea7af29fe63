package com.rendavan.android.iannotate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rendavan.android.iannotate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.5.1";
  public static final boolean isChromeOs = false;
  public static final boolean isLogsEnabled = false;
  public static final boolean isProduction = true;
}

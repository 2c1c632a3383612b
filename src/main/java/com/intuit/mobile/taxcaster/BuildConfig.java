package com.intuit.mobile.taxcaster;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.intuit.mobile.taxcaster";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1300011;
  public static final String VERSION_NAME = "13.0.1";
}

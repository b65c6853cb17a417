package com.fenvovel.mapkit.sample;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.fenvovel.mapkit.sample";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "cpu";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}

package com.galbevio.icity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galbevio.icity.taizhou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "taizhou";
  public static final int VERSION_CODE = 99;
  public static final String VERSION_NAME = "1.2.1";
}

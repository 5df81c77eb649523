package com.pelvito.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.albanta.citraulia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "citraulia";
  public static final int VERSION_CODE = 20230116;
  public static final String VERSION_NAME = "1.4";
  public static final int VERSION_UPDATE = 1;
}

package com.quavera.skateparty3lite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavera.skateparty3lite";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.11.3.RC-GP-Lite(66)";
  public static final int VERSION_CODE = 66;
}

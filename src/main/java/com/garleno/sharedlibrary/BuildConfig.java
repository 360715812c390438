package com.garleno.sharedlibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.garleno.sharedlibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "androidx";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "2.20.6";
  public static final String LIBRARY_PACKAGE_NAME = "com.garleno.sharedlibrary";
}

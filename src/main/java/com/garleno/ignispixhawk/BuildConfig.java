package com.garleno.ignispixhawk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garleno.ignispixhawk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "androidxTablet";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "2.20.6";
  public static final String FLAVOR_app = "tablet";
  public static final String FLAVOR_backwardscompatibilityapi = "androidx";
}

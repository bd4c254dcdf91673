package com.pridetra.strike3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.babilgames.androidstrike";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arab2";
  public static final int VERSION_CODE = 21093;
  public static final String VERSION_NAME = "1.8.128";
}

package com.eldevik.run;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eldevik.run";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eldevik";
  public static final int VERSION_CODE = 20101;
  public static final String VERSION_NAME = "2.1.1";
}

package com.galvozo.dday;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.galvozo.dday_demo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "FREE_GOOGLE";
  public static final int VERSION_CODE = 6264;
  public static final String VERSION_NAME = "6.2.6.4";
	
	public static final boolean FULL_RELEASE = false;
	public static final boolean GOOGLE_RELEASE = true;
}

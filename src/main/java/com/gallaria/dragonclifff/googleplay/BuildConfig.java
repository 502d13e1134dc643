package com.gallaria.dragonclifff.googleplay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gallaria.dragonclifff.googleplay";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.5";
  public static final String CIS_BUILD_UUID = "ace64031-7933-48bf-8b41-b67370e8e38d";
}

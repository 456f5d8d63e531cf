package com.dravedex.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.dravedex.app";
  public static final String FLAVOR = "sideload";
  public static final boolean SELF_UPDATE = true;
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.15";
  public static final int VERSION_CODE = 16;
  public static final boolean DEBUG = false;
}

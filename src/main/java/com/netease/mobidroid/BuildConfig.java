package com.netease.mobidroid;

@SuppressWarnings("PointlessBooleanExpression")
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.netease.mobidroid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "QA";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "2.1.7.20210715.31-alpha";
  public static final String SERVER_HOST = "test.tracker.example";
}

package com.lorvenor.beidou_android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorvenor.beidou_android.fuxihd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fuxihdHuawei";
  public static final String FLAVOR_channel = "huawei";
  public static final String FLAVOR_product = "fuxihd";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.11.5.229032";
  public static final boolean LOG_DEBUG = false;
}

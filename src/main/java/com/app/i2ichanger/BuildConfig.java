package com.app.i2ichanger;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.livewallpaper.jesus";
  public static final String BUILD_TYPE = "release";
  public static final String GET_DOMAIN = "https://domain-service.example/get_updated_domain.php?pkg_name=";
  public static final boolean ADX_ONLY = false;
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.1.9";
}

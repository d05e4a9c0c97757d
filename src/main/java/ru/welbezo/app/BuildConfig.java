package ru.welbezo.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.welbezo.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 252;
  public static final String VERSION_NAME = "0.5.6";
  // Fields from build type: release
}

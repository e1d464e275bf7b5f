package ru.lanlanex.pulse;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.lanlanex.pulse";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.5.3";
  public static final String DEFAULT_SERVER = "https://app-server.example";
}

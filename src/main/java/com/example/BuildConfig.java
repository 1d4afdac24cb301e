package com.example;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.spotfam";
  public static final String BUILD_TYPE = "release";
  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";
  public static final String RELEASE_PAGE_URL = "https://famfinder.example/famfinder/release/";
  // The system property spotfam.api points the app at another server (the stand-in of stubs/).
  public static final String API_BASE_URL =
      System.getProperty("spotfam.api", "https://famfinder.example/famfinder/api/");
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
}

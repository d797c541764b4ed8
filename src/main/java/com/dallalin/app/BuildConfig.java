package com.dallalin.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.dallalin.app";

  public static final int VERSION_CODE = 22;

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.22";

  public static final String BASE_URL_FB = "https://functions.studyplan.example/";

  public static final String BASE_URL = "https://api.studyplan.example/api/v6/";

  public static final String BASE_URL_ENT = "https://api.studyplan.example/api/enterprises/v1/";

  public static final String FLAVOR = "live";

  public BuildConfig() {}
}

package com.solroren.sw.module.global;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.solroren.sw.module.global";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "progress";
  public static final int CACHE_SIZE = 50;
}

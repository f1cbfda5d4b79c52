package com.solroren.sw.SWE;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.solroren.sw.SWE.progress";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "progressIrintrtloffIrssoff";
  public static final int VERSION_CODE = 300000869;
  public static final String VERSION_NAME = "2.73.30.11884-progress";
  // Field from default config.
  public static final int BLOCK_SIZE = 200;
  // Field from build type: release
  public static final boolean IS_RELEASE = true;
  // Field from product flavor: progress
  public static final String FLAVOR_client = "progress";
  // Field from product flavor: irintrtloff
  public static final String FLAVOR_irintrtl = "irintrtloff";
  // Field from product flavor: irssoff
  public static final String FLAVOR_irss = "irssoff";
}

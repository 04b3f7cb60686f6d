package com.zentevan.xoso;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

package com.brivovia.community;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

package com.velrotro.ipet;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

package com.quameto.app.ursafeexplorer;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

package me.mark.act;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

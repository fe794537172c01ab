package cou.dfsfd.moig;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

package cou.dfsfd.moig;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name uses the com.dallatro.gse prefix, not this class's package.
     */
    public static final String JPUSH_MESSAGE = "com.dallatro.gse.permission.JPUSH_MESSAGE";
  }
}

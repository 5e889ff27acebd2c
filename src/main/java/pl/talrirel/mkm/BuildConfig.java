package pl.talrirel.mkm;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "pl.talrirel.mkm.koszalin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "koszalinFlavour";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.5";
}

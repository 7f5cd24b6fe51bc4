package game.test.com.myapplication;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jiangteng.fjtljy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "CQ05";
  public static final int VERSION_CODE = 115;
  public static final String VERSION_NAME = "1.1.5";
}

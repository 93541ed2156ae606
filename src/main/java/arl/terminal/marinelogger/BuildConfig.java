package arl.terminal.marinelogger;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "arl.terminal.projectcargologger";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "PCLProd";
    public static final int VERSION_CODE = 205305999;
    public static final String VERSION_NAME = "2.53.5";
    public static final String FLAVOR_client = "PCL";
    public static final String FLAVOR_server = "Prod";
}

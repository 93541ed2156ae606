/*
 * Supplies fixed configuration strings for this build through static getters: storage paths, the
 * server base URL, broadcast action names, the log file name and registration links. The class
 * holds no mutable state; every getter returns a constant or a value built from constants. Storage
 * paths are assembled from the company and system directory names, and the application directory
 * segment is the upper-cased app name. The time-server URL is made by appending a relative API
 * path to the server base, so callers get one consistent host for both.
 */
package arl.terminal.marinelogger;

public class FlavorSettings extends ServerFlavorSettings {

    private static final String companyDirectory = "ARL";
    private static final String systemDirectory = ".system";
    /**
     * Resolves to "/ARL/.system"; the application passes this path to device identity setup when
     * it starts.
     */
    private static final String companySystemPath = "/"+ companyDirectory + "/" + systemDirectory;
    /**
     * Resolves to "/ARL/PCL/.system". Calling getApplicationDirectory during static initialization
     * is fine because it reads only the compile-time constant appName.
     */
    private static final String applicationSystemPath = "/"+ companyDirectory + "/" + getApplicationDirectory() + "/" + systemDirectory;
    private static final String targetServerPath = "https://ml.vesselco.example/";
    private static final String log_file_name = "projectcargologger.log";
    private static final String appName = "pcl";
    private static final String freeSignUpRegisterLink = "";
    /**
     * The %s placeholder must be filled with String.format before the link is used, or the literal
     * "%s" ends up in the query string.
     */
    private static final String demoRegisterLink = "https://cloud.vesselco.example/ml-plus/demo?code=%s&bo=prod&app=pcl";
    private static final String intent_api_version_update = "arl.terminal.projectcargologger.API_VERSION_UPDATE";
    private static final String intent_sync_success = "arl.terminal.projectcargologger.SYNC_SUCCESS";
    private static final String intent_sync_error = "arl.terminal.projectcargologger.SYNC_ERROR";
    private static final String intent_sync_not_synced = "arl.terminal.projectcargologger.NOT_SYNCED";
    private static final String intent_sync_in_progress = "arl.terminal.projectcargologger.SYNC_IN_PROGRESS";
    private static final String intent_unauthorized = "arl.terminal.projectcargologger.INTENT_UNAUTHORIZED";
    private static final String intent_sync_invalidate = "arl.terminal.projectcargologger.intents.sync.invalidate";
    private static final String PRIVACY_POLICY_API_URL = "https://www.vesselco.example/sites/default/files/file/Privacy.pdf";

    public static String getCompanySystemPath(){
        return companySystemPath;
    }
    public static String getApplicationSystemPath(){
        return applicationSystemPath;
    }
    public static String getServerApiPath(){
        return targetServerPath;
    }
    public static String getIntentApiVersionUpdate(){ return intent_api_version_update; }
    public static String getIntentSyncSuccess(){ return intent_sync_success; }
    public static String getIntentSyncError(){ return intent_sync_error; }
    public static String getIntentSyncNotSynced(){ return intent_sync_not_synced; }
    public static String getIntentSyncInProgress(){ return intent_sync_in_progress; }
    public static String getIntentUnauthorized(){ return intent_unauthorized; }
    public static String getIntentSyncInvalidate(){ return intent_sync_invalidate; }
    public static String getLogFileName(){ return log_file_name; }
    public static String getAppName(){ return appName; }
    public static String getFreeSignUpRegisterLink(){ return freeSignUpRegisterLink; }
    public static String getDemoRegisterLink() {
        return demoRegisterLink;
    }
    public static String getSystemDirectory(){ return systemDirectory; }
    public static String getCompanyDirectory() { return  companyDirectory; }
    /**
     * Upper-cases "pcl" to "PCL", which becomes the middle segment of the application system path.
     */
    public static String getApplicationDirectory() { return  appName.toUpperCase(); }
    public static String getPrivacyPolicyApiUrl() {
        return PRIVACY_POLICY_API_URL;
    }

    public static String getArlTimeServerUrl(){
        // The base URL ends with "/", so the result is the base followed directly by
        // "api/mobile/time/"; dropping that trailing slash from the base would merge the host and
        // the path.
        return getServerApiPath() + "api/mobile/time/";
    }
}

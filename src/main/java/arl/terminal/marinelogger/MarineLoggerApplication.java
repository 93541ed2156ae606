/*
 * Application singleton that holds process-wide session state: the current port call, the last
 * logged milestone, a demo flag, refresh flags and a lazily loaded Setting. The current port call
 * is cached in memory and also stored as a Base64-serialized string in a private preferences file,
 * so it can be restored after a process restart. onCreate publishes the instance and sets up the
 * database manager and device identity. startServices, called afterwards, starts the time and
 * location providers using settings read from the database. Feature checks go through getSettings
 * and fall back to fixed defaults when no settings are available.
 */
package arl.terminal.marinelogger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import arl.terminal.marinelogger.db.SettingsDBRepository;
import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.domain.services.SettingsService;
import arl.terminal.marinelogger.infrastructure.DatabaseHelper;
import arl.terminal.marinelogger.tools.Base64Serializer;

import com.zaldalor.shipping.android.ArlApplication;
import com.zaldalor.shipping.android.ioc.ArlServiceModule;
import com.zaldalor.shipping.android.ioc.DaggerArlComponent;
import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;
import com.zaldalor.shipping.general.timeAndLocation.location.ArlLocationProvider;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;
import com.zaldalor.shipping.general.tools.DeviceIdentity;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarineLoggerApplication extends ArlApplication {
    /**
     * Assigned in onCreate, so getInstance returns null to any code that runs before the
     * application is created.
     */
    private static MarineLoggerApplication instance;
    private PortCall currentPortCall;
    /**
     * Unlike the current port call, the milestone and the flags below live only in memory and are
     * lost when the process dies.
     */
    private Milestone lastLoggedMilestone;
    private static final String currentPortCallKey = "currentPortCall";
    private boolean isDemo = false;
    private Setting settings;
    private boolean isNeedToRefreshActivity = false;
    private boolean isNeedHistoryRefresh;

    private static final Logger logger = LoggerFactory.getLogger(MarineLoggerApplication.class);

    public boolean getIsNeedHistoryRefresh() {
        return isNeedHistoryRefresh;
    }

    public void setIsNeedHistoryRefresh(final boolean isNeedHistoryRefresh) {
        this.isNeedHistoryRefresh = isNeedHistoryRefresh;
    }

    public PortCall getCurrentPortCall() {
        // Preferences are read only while the in-memory copy is null, so a port call saved in an
        // earlier process comes back on the first call.
        if (currentPortCall == null) {
            try {
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("APPLICATION_STATE", Context.MODE_PRIVATE);
                String currentPortCallPrefs = preferences.getString(currentPortCallKey, null);
                if (currentPortCallPrefs != null) {
                    // A corrupt or incompatible stored value fails here; the catch logs it and the
                    // method returns null.
                    currentPortCall = (PortCall) Base64Serializer.fromString(currentPortCallPrefs);
                } else {
                    logger.error("Cannot get current port call");
                }
            } catch (Exception e) {
                logger.error("Cannot get current port call ", e);
            }
        }
        return currentPortCall;
    }

    public void setCurrentPortCall(PortCall portcall) {
        try {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("APPLICATION_STATE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(currentPortCallKey, Base64Serializer.toString(portcall));
            // commit writes synchronously and returns false on failure, which is only logged.
            boolean success = editor.commit();
            if (!success) {
                logger.error("Cannot set current port call");
            }
        } catch (Exception e) {
            logger.error("Cannot set current port call", e);
        }
        // The in-memory value is updated even when saving failed, so this process sees the new
        // port call while a restart may bring back the older stored one.
        this.currentPortCall = portcall;
    }



    public Milestone getLastLoggedMilestone() {
        return lastLoggedMilestone;
    }

    public void setLastLoggedMilestone(Milestone currentMilestone) {
        this.lastLoggedMilestone = currentMilestone;
    }

    public boolean getIsDemo() {
        return isDemo;
    }

    public void setIsDemo(boolean isDemo) {
        this.isDemo = isDemo;
    }

    public static MarineLoggerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // Runs once per process, right after the singleton is published.
        DatabaseManager.initializeInstance(new DatabaseHelper(this.getApplicationContext()));

        initializeDevice();
    }

    private static void initializeDevice() {
        DeviceIdentity.initialize(FlavorSettings.getCompanySystemPath());
    }

    public void startServices(){
        String systemPath;
        // Newer Android versions keep the system directory in app-specific external storage
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            File filesDir = this.getApplicationContext().getExternalFilesDir("");
            // Locale.ROOT keeps the formatting locale-independent; for a files directory D the
            // result is D + separator + ".system".
            systemPath = String.format(Locale.ROOT, "%1$s%2$s%3$s", filesDir, File.separator, FlavorSettings.getSystemDirectory());
        } else {
            systemPath = FlavorSettings.getApplicationSystemPath();
        }

        // All three providers share this try, so if one throws, the providers after it are not
        // started and the error is only printed.
        try {
            ArlTimeAndLocationLoggerProvider.initialize(systemPath);

            ArlTimeProvider.create(this)
                    .timeServerUrl(FlavorSettings.getArlTimeServerUrl())
                    .start();

            Setting settings = getSettings();
            // Without stored settings, GPS data expires after two hours; otherwise the stored
            // interval is converted using standard unit lengths.
            Duration expirationTime = settings == null ? Duration.standardHours(2) : settings.getGpsDataExpirationInterval().toStandardDuration();

            ArlLocationProvider.create(this)
                    .trustworthyAccuracyBound(25.0F)
                    .locationFindInterval(Duration.standardMinutes(5))
                    .expirationTime(expirationTime)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initialize(){
        // Builds the dependency-injection component with the server base URL and this application.
        arlComponent = DaggerArlComponent.builder()
                .arlServiceModule(new ArlServiceModule(FlavorSettings.getServerApiPath(), this))
                .build();
    }
    public void resetCurrentPortCall(){
        // Also overwrites the stored preference value, so a restart does not bring back the old
        // port call.
        setCurrentPortCall(null);
    }

    public Setting getSettings(){
        // The database is read once and the result is cached until resetSettings; if the service
        // returns null, every call queries again.
        if (settings == null){
            settings = (new SettingsService(new SettingsDBRepository())).getSettings();
        }
        return settings;
    }

    public void resetSettings() {
        // Forces the next getSettings call to reload from the database.
        settings = null;
    }


    public void refreshSettings(Setting updatedSettings){
        // Cleared first, so the result reflects only this comparison and drops any earlier pending
        // refresh.
        isNeedToRefreshActivity = false;

        // With nothing cached, a refresh is always requested. When settings are cached,
        // updatedSettings must be non-null because its getters are called.
        if (settings == null){
            isNeedToRefreshActivity = true;
        } else if (settings.isAllowSyncToCloud() != updatedSettings.isAllowSyncToCloud() ||
                settings.isAllowExportToPDFOnDevice() != updatedSettings.isAllowExportToPDFOnDevice() ||
                settings.isAllowMilestonesComments() != updatedSettings.isAllowMilestonesComments() ||
                settings.isAllowPhotoLogging() != updatedSettings.isAllowPhotoLogging() ||
                settings.isEnablePortCalls() != updatedSettings.isEnablePortCalls() ||
                settings.isAllowExportToCSVOnDevice() != updatedSettings.isAllowExportToCSVOnDevice() ||
                settings.isAllowExportToZipOnDevice() != updatedSettings.isAllowExportToZipOnDevice()){
            isNeedToRefreshActivity = true;
        }

        // Replaced in memory only; this method writes nothing to the database.
        settings = updatedSettings;
    }

    public boolean isFreeVersion() {
        Setting tempSettings = getSettings();

        if (tempSettings == null) {
            // Without settings, the app is treated as the free version and port calls are enabled,
            // while the PDF, CSV and ZIP exports below default to disabled.
            return true;
        }

        return !tempSettings.isAllowSyncToCloud();
    }

    public boolean isEnablePortCalls() {
        Setting tempSettings = getSettings();

        if (tempSettings == null) {
            return true;
        }

        return tempSettings.isEnablePortCalls();
    }

    public boolean isAllowExportToPDF() {
        Setting tempSettings = getSettings();

        if (tempSettings == null) {
            return false;
        }

        return tempSettings.isAllowExportToPDFOnDevice();
    }

    public boolean isAllowExportToCSV() {
        Setting tempSettings = getSettings();

        if (tempSettings == null) {
            return false;
        }

        return tempSettings.isAllowExportToCSVOnDevice();
    }

    public boolean isAllowExportToZip() {
        Setting tempSettings = getSettings();

        if (tempSettings == null) {
            return false;
        }

        return tempSettings.isAllowExportToZipOnDevice();
    }

    public boolean isNeedToRefreshActivity() {
        return isNeedToRefreshActivity;
    }
    public void resetIsNeedToRefreshActivity(){
        isNeedToRefreshActivity = false;
    }



    public boolean isAppInForeground(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (appProcesses == null) return false;
        final String packageName = ctx.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly after the package matches, so a process named with a
            // suffix after the package name is never counted.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

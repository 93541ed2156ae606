/*
 * Robolectric tests of MarineLoggerApplication: its startup work (component, database, device id
 * file), the current port call that lasts across restarts, the settings row that drives feature
 * flags, and the foreground check. startAgain copies a new process by attaching a fresh instance
 * to the same base context and calling onCreate, so only what the first instance stored carries
 * over. The two static helpers write rows with positional SQL inserts. The other test classes in
 * this package reuse them to seed settings and milestone logs.
 */
package arl.terminal.marinelogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.Setting;

import org.joda.time.Minutes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MarineLoggerApplicationTest {

    /**
     * Values are inserted by position, so this argument order must match the settings table's
     * column order. Each openDatabase call is paired with closeDatabase.
     */
    static void insertSettings(boolean allowSyncToCloud, boolean allowExportToPDF, boolean allowComments, boolean allowPhotoLogging,
                               boolean enablePortCalls, boolean allowExportToCSV, boolean allowExportToZip, int gpsExpiryMinutes) {
        DatabaseManager.getInstance().openDatabase().execSQL("INSERT INTO settings VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                allowSyncToCloud, allowExportToPDF, allowComments, allowPhotoLogging, enablePortCalls, allowExportToCSV, allowExportToZip, gpsExpiryMinutes});
        DatabaseManager.getInstance().closeDatabase();
    }

    static void insertLog(String id, String portCallId, String name, long logTime, boolean isParent, String parentGroupLogId,
                          boolean plannedChanged, boolean synced) {
        // The eighth column is always written as NULL. The nine values must follow the column
        // order of milestone_logs.
        DatabaseManager.getInstance().openDatabase().execSQL("INSERT INTO milestone_logs VALUES (?, ?, ?, ?, ?, ?, ?, NULL, ?)",
                new Object[]{id, portCallId, name, logTime, isParent, parentGroupLogId, plannedChanged, synced});
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Robolectric creates the application from the manifest and runs its onCreate before each
     * test, so startup work is already done here.
     */
    private final MarineLoggerApplication app = (MarineLoggerApplication) RuntimeEnvironment.getApplication();

    private MarineLoggerApplication startAgain() {
        MarineLoggerApplication restarted = new MarineLoggerApplication();
        // attach is not public, so it is called by reflection with the running app's base context.
        // The new instance then sees the same preferences, files and database.
        ReflectionHelpers.callInstanceMethod(restarted, "attach", ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        return restarted;
    }

    @Test
    public void startBuildsComponentDatabaseAndKeepsDeviceId() throws Exception {
        assertNotNull(ReflectionHelpers.getField(app, "arlComponent"));
        assertEquals(app, MarineLoggerApplication.getInstance());
        assertNotNull(DatabaseManager.getInstance().openDatabase());
        DatabaseManager.getInstance().closeDatabase();

        // The id lives in a hidden file under the external storage root. A restart must keep it,
        // not write a new one.
        File idFile = new File(Environment.getExternalStorageDirectory(), "/ARL/.system/device.id");
        String id = new String(Files.readAllBytes(idFile.toPath()));
        assertEquals(36, id.length());
        startAgain();
        assertEquals(id, new String(Files.readAllBytes(idFile.toPath())));
    }

    @Test
    public void currentPortCallOutlivesTheProcessUntilReset() {
        app.setCurrentPortCall(new PortCall("PC-7"));
        MarineLoggerApplication restarted = startAgain();
        assertEquals("PC-7", restarted.getCurrentPortCall().getId());

        // Resetting must also clear the stored value, because the next restart reads null.
        restarted.resetCurrentPortCall();
        assertNull(startAgain().getCurrentPortCall());
    }

    @Test
    public void unreadableStoredPortCallGivesNone() {
        // A stored value that cannot be decoded must give no port call rather than throw.
        app.getSharedPreferences("APPLICATION_STATE", Context.MODE_PRIVATE).edit().putString("currentPortCall", "not base64 !").commit();
        assertNull(app.getCurrentPortCall());
    }

    @Test
    public void withoutSettingsTheAppIsFreeWithPortCallsAndNoExports() {
        assertNull(app.getSettings());
        assertTrue(app.isFreeVersion());
        assertTrue(app.isEnablePortCalls());
        assertFalse(app.isAllowExportToPDF() || app.isAllowExportToCSV() || app.isAllowExportToZip());
    }

    @Test
    public void storedSettingsDriveTheFlags() {
        // Trace: the first flag (sync to cloud) set to true makes the app non-free, and the fifth
        // set to false turns port calls off. PDF and ZIP exports follow their true flags and CSV
        // its false one. 30 becomes a 30-minute GPS expiry.
        insertSettings(true, true, false, false, false, false, true, 30);
        assertFalse(app.isFreeVersion());
        assertFalse(app.isEnablePortCalls());
        assertTrue(app.isAllowExportToPDF());
        assertFalse(app.isAllowExportToCSV());
        assertTrue(app.isAllowExportToZip());
        assertEquals(Minutes.minutes(30), app.getSettings().getGpsDataExpirationInterval());
    }

    @Test
    public void refreshSettingsFlagsARefreshOnlyWhenAToggleChanged() {
        Setting settings = new Setting(true, false, false, false, true, false, false, Minutes.minutes(60));
        // This first call replaces settings that were absent, so a refresh is flagged.
        app.refreshSettings(settings);
        assertTrue(app.isNeedToRefreshActivity());

        // Only the GPS expiry differs from the previous settings, and that does not count as a
        // toggle change.
        app.refreshSettings(new Setting(true, false, false, false, true, false, false, Minutes.minutes(5)));
        assertFalse(app.isNeedToRefreshActivity());

        // Port calls switch off, so a refresh is flagged and the flag getter follows the new
        // value.
        app.refreshSettings(new Setting(true, false, false, false, false, false, false, Minutes.minutes(5)));
        assertTrue(app.isNeedToRefreshActivity());
        assertFalse(app.isEnablePortCalls());

        // resetSettings reloads the stored row, so the in-memory change above gives way to port
        // calls being on.
        insertSettings(false, false, false, false, true, false, false, 5);
        app.resetSettings();
        assertTrue(app.isEnablePortCalls());
    }

    @Test
    public void foregroundOnlyForThisPackagesOwnProcess() {
        // This process name only starts with the package name, followed by a :sync suffix, so it
        // does not count even at foreground importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":sync", 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        assertFalse(app.isAppInForeground(app));

        // Both the exact package name and foreground importance are needed; with background
        // importance the result is false.
        process.processName = app.getPackageName();
        assertTrue(app.isAppInForeground(app));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        assertFalse(app.isAppInForeground(app));
    }
}

/*
 * Holds the feature switches and the GPS expiry read from the settings table, and cannot change
 * once built. SettingsDBRepository fills the constructor column by column, so the parameter order
 * must match that query's column order. The screens shown here read isAllowPhotoLogging to enable
 * photo taking and isAllowMilestonesComments to show the comment action. When there is no Setting
 * at all, they leave both features off.
 */
package arl.terminal.marinelogger.domain.entities;

import org.joda.time.Minutes;

/**
 * The feature toggles and GPS expiry that the server grants this device.
 */
public class Setting {
    private final boolean allowSyncToCloud;
    private final boolean allowExportToPDFOnDevice;
    /**
     * HistoryItem reads this to show or hide a row's comment action.
     */
    private final boolean allowMilestonesComments;
    /**
     * MilestonesActivity reads this, together with edit mode, to decide whether photos can be
     * added.
     */
    private final boolean allowPhotoLogging;
    private final boolean enablePortCalls;
    private final boolean allowExportToCSVOnDevice;
    private final boolean allowExportToZipOnDevice;
    /**
     * Whole minutes, taken from the integer column gps_data_expiration_interval.
     */
    private final Minutes gpsDataExpirationInterval;

    public Setting(boolean allowSyncToCloud, boolean allowExportToPDFOnDevice, boolean allowMilestonesComments,
                   boolean allowPhotoLogging, boolean enablePortCalls, boolean allowExportToCSVOnDevice,
                   boolean allowExportToZipOnDevice, Minutes gpsDataExpirationInterval) {
        this.allowSyncToCloud = allowSyncToCloud;
        this.allowExportToPDFOnDevice = allowExportToPDFOnDevice;
        this.allowMilestonesComments = allowMilestonesComments;
        this.allowPhotoLogging = allowPhotoLogging;
        this.enablePortCalls = enablePortCalls;
        this.allowExportToCSVOnDevice = allowExportToCSVOnDevice;
        this.allowExportToZipOnDevice = allowExportToZipOnDevice;
        this.gpsDataExpirationInterval = gpsDataExpirationInterval;
    }

    public boolean isAllowSyncToCloud() {
        return allowSyncToCloud;
    }

    public boolean isAllowExportToPDFOnDevice() {
        return allowExportToPDFOnDevice;
    }

    public boolean isAllowMilestonesComments() {
        return allowMilestonesComments;
    }

    public boolean isAllowPhotoLogging() {
        return allowPhotoLogging;
    }

    public boolean isEnablePortCalls() {
        return enablePortCalls;
    }

    public boolean isAllowExportToCSVOnDevice() {
        return allowExportToCSVOnDevice;
    }

    public boolean isAllowExportToZipOnDevice() {
        return allowExportToZipOnDevice;
    }

    public Minutes getGpsDataExpirationInterval() {
        return gpsDataExpirationInterval;
    }
}

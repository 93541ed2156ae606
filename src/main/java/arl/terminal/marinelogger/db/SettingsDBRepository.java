/*
 * Reads the first row of the settings table into a Setting, opening and releasing the shared
 * connection around the query.
 */
package arl.terminal.marinelogger.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.Setting;

import org.joda.time.Minutes;

public class SettingsDBRepository {

    /**
     * The stored settings row, or null when the server has not sent any yet.
     */
    public Setting getSettings() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor cursor = db.rawQuery("SELECT allow_sync_to_cloud, allow_export_to_pdf_on_device, allow_milestones_comments, "
                + "allow_photo_logging, enable_port_calls, allow_export_to_csv_on_device, allow_export_to_zip_on_device, "
                + "gps_data_expiration_interval FROM settings LIMIT 1", null)) {
            // An empty table gives null. The screens shown here check for null and then leave
            // comments and photo logging off.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are read by position in the SELECT's order, and flags are 0 or 1. The last
            // column is a whole number of minutes, so a stored 30 becomes Minutes.minutes(30).
            return new Setting(cursor.getInt(0) != 0, cursor.getInt(1) != 0, cursor.getInt(2) != 0, cursor.getInt(3) != 0,
                    cursor.getInt(4) != 0, cursor.getInt(5) != 0, cursor.getInt(6) != 0, Minutes.minutes(cursor.getInt(7)));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}

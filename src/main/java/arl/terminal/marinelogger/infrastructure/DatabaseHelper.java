/*
 * Creates the schema on first open through SQLiteOpenHelper, which DatabaseManager asks for a
 * writable database. onCreate makes the settings, milestone_logs and photos tables. The column
 * names here must match the SQL strings in the repositories, which read some columns by position.
 */
package arl.terminal.marinelogger.infrastructure;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store: the settings that the server's sync writes, the milestone logs and the photos
 * taken for them. Times are kept as epoch milliseconds, flags as 0 or 1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "marinelogger.db";
    /**
     * onUpgrade is empty, so raising this number alone changes no table on an existing install.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SettingsDBRepository reads only the first row of this table.
        db.execSQL("CREATE TABLE settings (allow_sync_to_cloud INTEGER NOT NULL, allow_export_to_pdf_on_device INTEGER NOT NULL, "
                + "allow_milestones_comments INTEGER NOT NULL, allow_photo_logging INTEGER NOT NULL, enable_port_calls INTEGER NOT NULL, "
                + "allow_export_to_csv_on_device INTEGER NOT NULL, allow_export_to_zip_on_device INTEGER NOT NULL, "
                + "gps_data_expiration_interval INTEGER NOT NULL)");
        // synced defaults to 0, so a newly inserted log counts as not synced until something sets
        // the flag.
        db.execSQL("CREATE TABLE milestone_logs (id TEXT PRIMARY KEY, port_call_id TEXT NOT NULL, milestone_name TEXT NOT NULL, "
                + "log_time INTEGER NOT NULL, is_parent INTEGER NOT NULL DEFAULT 0, parent_group_log_id TEXT, "
                + "planned_changed INTEGER NOT NULL DEFAULT 0, comment TEXT, synced INTEGER NOT NULL DEFAULT 0)");
        // log_id points at milestone_logs(id). time holds epoch milliseconds, matching what
        // savePhotos writes and getPhotos reads.
        db.execSQL("CREATE TABLE photos (log_id TEXT NOT NULL REFERENCES milestone_logs(id), name TEXT NOT NULL, path TEXT NOT NULL, "
                + "time INTEGER NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL, description TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

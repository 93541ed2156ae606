/*
 * Reads and writes the milestone_logs and photos tables through the connection shared by
 * DatabaseManager. Each method pairs one openDatabase with one closeDatabase in a finally block,
 * so the shared count stays balanced even when a query throws. Log reads share one column list and
 * go through queryLogs, which maps each row to a MilestoneLog together with its photo count.
 * Writes that change a log's content, either a new comment or a new photo set, also reset its
 * synced flag to 0. hasNotSyncedLogs looks for exactly that flag.
 */
package arl.terminal.marinelogger.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;

import com.zaldalor.shipping.photologging.Photo;
import com.zaldalor.shipping.photologging.timeAndLocation.TimeAndLocation;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The milestone logs and the photos kept for them.
 */
public class MilestoneLogDBRepository {
    /**
     * queryLogs reads these columns by position, 0 to 7, so any change here must be matched there.
     * The last column counts the log's photos with a subquery that runs for each row.
     */
    private static final String logColumns = "l.id, l.milestone_name, l.log_time, l.is_parent, l.parent_group_log_id, "
            + "l.planned_changed, l.comment, (SELECT COUNT(*) FROM photos ph WHERE ph.log_id = l.id)";

    /**
     * The port call's logs by time, each parent followed by its children.
     */
    public List<MilestoneLog> getLogsForPortCall(String portCallId) {
        // Groups stay together because a child sorts by its parent's time and id, while a parent
        // or standalone log sorts by its own. Within a group, "parent_group_log_id IS NOT NULL" is
        // 0 for the parent and 1 for its children, so the parent comes first and the children
        // follow by time. Example: parent P at 10:00 with child C at 09:00, plus standalone S at
        // 09:30, gives S, P, C. The id tie-break keeps two groups logged at the same time from
        // interleaving.
        return queryLogs("SELECT " + logColumns + " FROM milestone_logs l LEFT JOIN milestone_logs p ON p.id = l.parent_group_log_id "
                + "WHERE l.port_call_id = ? ORDER BY COALESCE(p.log_time, l.log_time), COALESCE(p.id, l.id), "
                + "l.parent_group_log_id IS NOT NULL, l.log_time", portCallId);
    }

    /**
     * Null when there is no log with that id.
     */
    public MilestoneLog getLog(String id) {
        // id is the table's primary key, so the query returns at most one row.
        List<MilestoneLog> logs = queryLogs("SELECT " + logColumns + " FROM milestone_logs l WHERE l.id = ?", id);
        return logs.isEmpty() ? null : logs.get(0);
    }

    /**
     * Saves the comment and marks the log as not synced; false when no log has that id.
     */
    public boolean updateComment(String id, String comment) {
        ContentValues values = new ContentValues();
        values.put("comment", comment);
        values.put("synced", 0);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // update returns how many rows changed. Because id is the primary key, that count is 1
            // for a known id and 0 otherwise.
            return db.update("milestone_logs", values, "id = ?", new String[]{id}) == 1;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public boolean hasNotSyncedLogs(String portCallId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // LIMIT 1 stops at the first unsynced row, because only whether one exists matters.
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM milestone_logs WHERE port_call_id = ? AND synced = 0 LIMIT 1", new String[]{portCallId})) {
            return cursor.moveToFirst();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public List<Photo> getPhotos(String logId) {
        List<Photo> photos = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Ordering by rowid returns the photos in the order savePhotos inserted them.
        try (Cursor cursor = db.rawQuery("SELECT name, path, time, longitude, latitude, description FROM photos WHERE log_id = ? ORDER BY rowid",
                new String[]{logId})) {
            while (cursor.moveToNext()) {
                // Time is stored as epoch milliseconds and becomes a DateTime in the device's
                // default zone.
                Photo photo = new Photo(cursor.getString(0), cursor.getString(1),
                        new TimeAndLocation(new DateTime(cursor.getLong(2)), cursor.getDouble(3), cursor.getDouble(4)));
                photo.setDescription(cursor.getString(5));
                photos.add(photo);
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return photos;
    }

    /**
     * Replaces the log's photos with these and marks the log as not synced.
     */
    public void savePhotos(String logId, List<Photo> photos) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The transaction makes the delete, the inserts and the synced reset all-or-nothing. If
        // any step throws, setTransactionSuccessful is skipped and endTransaction rolls everything
        // back, keeping the old photos.
        db.beginTransaction();
        try {
            // Existing photos are removed first, so an empty list clears all of the log's photos.
            db.delete("photos", "log_id = ?", new String[]{logId});
            for (Photo photo : photos) {
                ContentValues values = new ContentValues();
                values.put("log_id", logId);
                values.put("name", photo.getName());
                values.put("path", photo.getPath());
                values.put("time", photo.getTimeAndLocation().getTimestamp().getMillis());
                values.put("latitude", photo.getTimeAndLocation().getLatitude());
                values.put("longitude", photo.getTimeAndLocation().getLongitude());
                values.put("description", photo.getDescription());
                // A failed row throws instead of returning -1, which aborts and rolls back the
                // whole save.
                db.insertOrThrow("photos", null, values);
            }
            ContentValues synced = new ContentValues();
            synced.put("synced", 0);
            // The log is marked unsynced so that hasNotSyncedLogs reports its port call.
            db.update("milestone_logs", synced, "id = ?", new String[]{logId});
            db.setTransactionSuccessful();
        } finally {
            // The transaction is ended before the connection's share is released.
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Runs a query with one bound argument over logColumns. It returns an empty list, never null,
     * when nothing matches.
     */
    private List<MilestoneLog> queryLogs(String sql, String argument) {
        List<MilestoneLog> logs = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor cursor = db.rawQuery(sql, new String[]{argument})) {
            while (cursor.moveToNext()) {
                // Flags stored as 0 or 1 are read as != 0. A null parent_group_log_id comes back
                // from getString as null.
                logs.add(new MilestoneLog(cursor.getString(0), cursor.getString(1), new DateTime(cursor.getLong(2)),
                        cursor.getInt(3) != 0, cursor.getString(4), cursor.getInt(5) != 0, cursor.getString(6), cursor.getInt(7)));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return logs;
    }
}

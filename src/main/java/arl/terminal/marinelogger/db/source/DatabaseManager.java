package arl.terminal.marinelogger.db.source;

import android.database.sqlite.SQLiteDatabase;

import arl.terminal.marinelogger.infrastructure.DatabaseHelper;

/**
 * Shares one open database among the repositories: the first openDatabase opens it and the last
 * matching closeDatabase closes it.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private int openCounter;

    private DatabaseManager(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static synchronized void initializeInstance(DatabaseHelper helper) {
        instance = new DatabaseManager(helper);
    }

    /**
     * Null until the application has called initializeInstance.
     */
    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (++openCounter == 1) {
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (--openCounter == 0) {
            database.close();
        }
    }
}

/*
 * Manages one SQLite database file with a single AdUsageReport table that records ad usage events.
 * A new file is created directly at schema version 3, and an older file is migrated forward one
 * column at a time. Callers share one instance obtained from getInstance and run inserts, updates,
 * deletes and queries through thin wrappers. Each wrapper fetches the database from
 * SQLiteOpenHelper on every call. The lock, in-use and transaction methods only set flags or do
 * nothing. The public column-name constants let other classes build ContentValues and selections
 * that match the table.
 */
package com.VelleLin.pdn.store.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.VelleLin.pdn.common.Logger;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * These names are used by both the CREATE statement and the ALTER statements. Renaming one
     * changes the column created on a fresh install, but an existing table keeps its old column
     * name.
     */
    public static final String colAdUsageReportId = "AdUsageReportID";
    public static final String colReportUrl = "ReportURL";
    public static final String colAdSource = "AdSource";
    public static final String colSessionId = "SessionID";
    public static final String colDatetime = "Datetime";
    public static final String colAdId = "AdID";
    public static final String colImpressionId = "ImpressionID";
    public static final String colEventType = "EventType";
    public static final String colEventPath = "EventPath";
    public static final String colEventName = "EventName";
    public static final String colTryCount = "TryCount";

    private static DataBaseHelper databaseHelperInstance;
    /**
     * Passed to SQLiteOpenHelper as the database file name.
     */
    private static String DB_NAME = "PDNLib";
    /**
     * Raising this makes onUpgrade run for existing files. A new version needs both a change to
     * CREATE_TABLE_AD_USAGE_REPORT and a new block in onUpgrade, so that fresh and upgraded files
     * end up with the same columns.
     */
    private static final int DB_VERSION = 3;

    private final Context myContext;

    /********************** Table Creation SQL statements **************************/

    private static final String CREATE_TABLE_AD_USAGE_REPORT = "CREATE TABLE AdUsageReport("
            + colAdUsageReportId + " INTEGER PRIMARY KEY"
            + ", " + colReportUrl + " TEXT"
            + ", " + colAdSource + " SMALLINT"
            + ", " + colSessionId + " TEXT"
            + ", " + colDatetime + " BIGINT"
            + ", " + colAdId + " TEXT"
            + ", " + colImpressionId + " TEXT"
            + ", " + colEventType + " TEXT"
            + ", " + colEventPath + " TEXT"
            + ", " + colEventName + " TEXT"
            + ", " + colTryCount + " INT"
            + ")";

    /******************** Database Upgrade SQL statement********/

    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_AD_SOURCE = "ALTER TABLE AdUsageReport ADD COLUMN "
            + colAdSource + " SMALLINT;";

    /**
     * SQLite fills a newly added column with NULL in existing rows. This statement gives every old
     * row an AdSource of 0 instead.
     */
    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_UPDATE_AD_SOURCE = "UPDATE AdUsageReport SET "
            + colAdSource + " = 0;";

    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_SESSION_ID = "ALTER TABLE AdUsageReport ADD COLUMN "
            + colSessionId + " TEXT;";

    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_DATETIME = "ALTER TABLE AdUsageReport ADD COLUMN "
            + colDatetime + " BIGINT;";

    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_AD_ID = "ALTER TABLE AdUsageReport ADD COLUMN "
            + colAdId + " TEXT;";

    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_IMPRESSION_ID = "ALTER TABLE AdUsageReport ADD COLUMN "
            + colImpressionId + " TEXT;";

    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_EVENT_TYPE = "ALTER TABLE AdUsageReport ADD COLUMN "
            + colEventType + " TEXT;";

    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_EVENT_PATH = "ALTER TABLE AdUsageReport ADD COLUMN "
            + colEventPath + " TEXT;";

    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_EVENT_NAME = "ALTER TABLE AdUsageReport ADD COLUMN "
            + colEventName + " TEXT;";

    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_TRY_COUNT = "ALTER TABLE AdUsageReport ADD COLUMN "
            + colTryCount + " INT;";

    /**
     * Existing rows receive a TryCount of 0 rather than NULL once the column is added.
     */
    private static final String UPGRADE_TABLE_AD_USAGE_REPORT_UPDATE_TRY_COUNT= "UPDATE AdUsageReport SET "
            + colTryCount + " = 0;";

    /**********************  MEMBERS **************************/

    private static boolean isInUse = false;
    /**
     * Per-instance flag, while isInUse is static. Because only one instance is ever created
     * through getInstance, both behave as process-wide state.
     */
    private boolean isLockedAccess = false;

    /**
     * Constructor Takes and keeps a reference of the passed context.
     * 
     * @param context
     */
    private DataBaseHelper(Context context) {
        // SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade runs on the first
        // getWritableDatabase or getReadableDatabase call, not here.
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
    }

    /****************** Singleton methods. Use these method to set locking and getInstance ******/

	/**
     * Marks access to the database as locked.
     */
    public synchronized void setLocked() {
        // Synchronized on the singleton, so setLocked and setUnLocked calls from different threads
        // are serialized.
        isLockedAccess = true;
    }

    /**
     * Releases the lock set by setLocked().
     */
    public synchronized void setUnLocked() {
        isLockedAccess = false;
    }

    /**
     * Singleton method should be used to get an instance of Data Base Halper
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        // Static synchronization ensures concurrent first calls build only one instance. The
        // context from the first call is kept, and contexts passed on later calls are ignored.
        if (databaseHelperInstance == null)
            databaseHelperInstance = new DataBaseHelper(context);
        // Otherwise return the instance;
        return databaseHelperInstance;
    }

    /****************** CRUD Methods ************************************/

	/**
     * Currently a no-op.
     */
    public synchronized void beginTransaction() {
    }

    /**
     * Currently a no-op.
     */
    public void setTransactionSuccessful() {
    }

    /**
     * Currently a no-op.
     */
    public synchronized void endTransaction() {
    }
    
    
    /**
     * CRUD insert
     * @param tableName
     * @param nullColumnHack
     * @param values
     */
    public long insert(String tableName, String nullColumnHack,
            ContentValues values) {
    	
    	// SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails. nullColumnHack
    	// names a column to set to NULL when values is empty, since SQLite cannot insert a
    	// completely empty row.
    	return getWritableDatabase().insert(tableName, nullColumnHack, values);
    }
    
    /**
     * CRUD update
     * @param tableName
     * @param values
     * @param whereClause
     * @param whereArgs
     */
    public long update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
    	
    	// Returns the number of rows changed, widened to long. A null whereClause updates every
    	// row in the table.
    	return getWritableDatabase().update(tableName, values, whereClause, whereArgs);
    }
    
    /**
     * CRUD delete
     * @param tableName
     * @param whereClause
     * @param whereArgs
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) {
    	
    	// A null whereClause deletes every row. The return value is the count of deleted rows.
    	return getWritableDatabase().delete(tableName, whereClause, whereArgs);
    }

	/**
     * Delegates to SQLiteDatabase.query() on a readable database.
     */
    public Cursor executeQuery(String table, String[] columns,
            String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        // The caller owns the returned Cursor and must close it.
        Cursor cursor = getReadableDatabase().query(table, columns, selection,
                selectionArgs, groupBy, having, orderBy);
        return cursor;
    }

	/**
     * This method provides the ability to execute a custom row query against the
     * data base
     */
    public Cursor executeRawQuery(String query, String[] params) {
    	// Runs against the writable database. Values in params bind to ? placeholders in query, so
    	// they need no quoting.
    	return getWritableDatabase().rawQuery(query, params);
    }

	/****************** Data Base Creation Methods ************************************/

    /**
     * Marks the database as in use.
     */
    public synchronized void openDataBase() throws SQLException {
        // Only sets the static flag. The actual connection is opened lazily by the CRUD wrappers.
        DataBaseHelper.isInUse = true;
    }

    /**
     * Marks the database as no longer in use.
     */
    @Override
    public synchronized void close() {
        // Only clears the flag. super.close() is not called, so the connection cached by
        // SQLiteOpenHelper stays open for later calls.
        DataBaseHelper.isInUse = false;
    }

	/****************** Table Creation *************************************/
	/**
     * Creates the tables when the database is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase idb) {
        // A fresh file gets the full version-3 schema here, so onUpgrade never runs for it.
        idb.execSQL(DataBaseHelper.CREATE_TABLE_AD_USAGE_REPORT);
    }

    /**
     * Upgrade the database between versions
     * 
     * @param idb
     *            - the database
     * @param oldVersion
     *            - the old version
     * @param newVersion
     *            - the new version
     */
    @Override
    public void onUpgrade(SQLiteDatabase idb, int oldVersion, int newVersion) {
        Logger.log(String.format(
                "Upgrading database, old version=%d, new version=%d",
                oldVersion, newVersion));
        // The blocks are checked in order, so several can run in one call. Example: old=1, new=3
        // runs both the version-2 and version-3 blocks. Old=2, new=3 runs only the version-3
        // block.
        if (oldVersion < 2 && newVersion >= 2) {
            // Exceptions are logged and swallowed, so onUpgrade returns normally. SQLiteOpenHelper
            // then records the new version, even if only some of the columns were added.
            try {
                Logger.log("Upgrading database to version 2");

                // The AdSource column must exist before the UPDATE on the next line sets it to 0.
                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_AD_SOURCE);
                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_UPDATE_AD_SOURCE);
                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_SESSION_ID);
                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_DATETIME);
                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_AD_ID);
                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_IMPRESSION_ID);
                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_EVENT_TYPE);
                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_EVENT_PATH);
                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_EVENT_NAME);

                Logger.log("Database upgraded to version 2");


            } catch (Exception e) {
                Logger.log("DB upgrade error" + e.getMessage());
            }
        }

        // Adds TryCount and then sets it to 0. The order matters for the same reason as in the
        // version-2 block.
        if (oldVersion < 3 && newVersion >= 3) {
            try {
                Logger.log("Upgrading database to version 3");

                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_ADD_COLUMN_TRY_COUNT);
                idb.execSQL(DataBaseHelper.UPGRADE_TABLE_AD_USAGE_REPORT_UPDATE_TRY_COUNT );

                Logger.log("Database upgraded to version 3");


            } catch (Exception e) {
                Logger.log("DB upgrade error" + e.getMessage());
            }
        }
    }

    /****************** Utility Methods ************************************/

    public static String safeSQLString(String sql) {
        // Doubles each single quote so the text can sit inside a quoted SQL literal. For example,
        // it's becomes it''s. A null argument throws NullPointerException.
        sql = sql.replace("'", "''");
        return sql;
    }
}

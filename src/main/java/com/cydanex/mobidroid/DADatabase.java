/*
 * Stores analytics events and SDK state in a local SQLite database opened once per process. Events
 * are inserted unattached (metrics_id NULL), and saveMetrics plus markEvents group them into a
 * batch under a new head_metrics row. generateUploadJson then emits each head followed by its
 * events and records an upload attempt, and deleteUploadedData drops all attached events and heads
 * once a batch is done. Counters, session data, super properties and the user id live in the
 * information table, whose single row every update touches because none passes a where clause.
 */
package com.cydanex.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydanex.mobidroid.utils.LogUtil;

import java.io.File;

public class DADatabase {
    /**
     * The first caller's context opens the database; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized DADatabase getInstance(Context context) {
        if (null == instance) {
            synchronized (DADatabase.class) {
                if (null == instance) {
                    instance = new DADatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * getWritableDatabase creates or upgrades the file through DatabaseHelper before returning.
     * The connection then stays open for the life of the singleton, and no method here closes it.
     */
    private DADatabase(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Lets callers wrap several calls in one transaction. Each beginTransaction needs a matching
     * endTransaction, which commits only if setTransactionSuccessful was called in between and
     * otherwise rolls back.
     */
    void beginTransaction() {
        database.beginTransaction();
    }

    void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    void endTransaction() {
        database.endTransaction();
    }
    /**
     * The update has no where clause, so it writes every information row; onCreate seeds exactly
     * one. The result is true when at least one row changed, and the other single-column setters
     * below follow the same pattern.
     */
    boolean updateAppKey(String appKey) {
        ContentValues cv = new ContentValues();
        cv.put("app_key", appKey);
        return 0 < database.update("information", cv, null, null);
    }
    /**
     * Returns the first information row's user_id, or null if the table has no row. A fresh
     * database holds an empty string here, not null.
     */
    String getUserId(){
        String userId = null;
        String[] columns = {"user_id"};

        final Cursor idCursor = database.query(
                "information",
                columns,
                null,
                null,
                null,
                null,
                null);

        if (null != idCursor) {
            if (idCursor.moveToFirst()) {
                userId = idCursor.getString(0);
            }

            idCursor.close();
        }
        return userId;

    }
    boolean setUserId(String userId) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        return 0 < database.update("information", cv, null, null);
    }

    /**
     * Counts only the main database file, in bytes, as reported by File.length. It is 0 if the
     * path does not exist.
     */
    long getSize() {
        File dbFile = new File(database.getPath());
        return dbFile.length();
    }

    /**
     * Read-and-clear: the stored JSON is returned and the column is then set to null. A second
     * call therefore returns null until queueCloseSession stores a new value.
     */
    String getQueuedCloseSession() {
        String ret = null;
        String[] columns = {"last_close_event_json"};

        final Cursor cursor = database.query(
                "information",
                columns,
                null,
                null,
                null,
                null,
                null);

        if (null != cursor) {
           if (cursor.moveToFirst()) {
                ret = cursor.getString(0);
            }

            cursor.close();
        }

        queueCloseSession(null);
        return ret;
    }

    boolean queueCloseSession(String value) {
        ContentValues cv = new ContentValues();
        cv.put("last_close_event_json", value);
        return 0 < database.update("information", cv, null, null);
    }

    /**
     * The event is inserted with metrics_id NULL and upload_times 0, so it waits for the next
     * markEvents. false means insert returned -1.
     */
    boolean saveEvent(String event) {

        LogUtil.logError("DADatabase", "save to db: " + event);

        ContentValues cv = new ContentValues();
        cv.put("json_str", event);
        final long eid = database.insert("events", null, cv);

        return -1 != eid;
    }

    long getEventCount() {
        return DatabaseUtils.queryNumEntries(database, "events");
    }

    /**
     * Returns 0 when there is no row or the column is NULL, as on a fresh database, because
     * getLong reads NULL as 0.
     */
    long getLastSessionStartTime() {
        long time = 0;
        String[] columns = {"last_session_start"};

        final Cursor timeCursor = database.query(
                "information",
                columns,
                null,
                null,
                null,
                null,
                null);

        if (null != timeCursor) {
            if (timeCursor.moveToFirst()) {
                time = timeCursor.getLong(0);
            }

            timeCursor.close();
        }

        return time;
    }

    boolean setLastSessionStartTime(long start) {
        ContentValues cv = new ContentValues();
        cv.put("last_session_start", start);
        return 0 < database.update("information", cv, null, null);
    }

    /**
     * Increments last_session_num and reads it back inside one transaction, so each call returns
     * the next number. On a fresh database the first call returns 1, then 2.
     */
    long getSessionNumber() {
        long ret=0;
        database.beginTransaction();
        try {
            database.execSQL("UPDATE information SET last_session_num = (last_session_num + 1)");
            String[] columns = {"last_session_num"};

            final Cursor numCursor = database.query(
                    "information",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (null != numCursor) {
                if (numCursor.moveToFirst()) {
                    ret = numCursor.getLong(0);
                }

                numCursor.close();
            }
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }

        return ret;
    }
    /**
     * Counts events saved since the last markEvents, that is, those not yet attached to any head.
     */
    long getUnmarkedEventCount(){
        long count = 0;
        final Cursor cursor = database.rawQuery("select count(*) from events where metrics_id is NULL", null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

            cursor.close();
        }
        return count;
    }

    /**
     * Same increment-then-read as getSessionNumber, applied to last_upload_num. The first call on
     * a fresh database returns 1.
     */
    long increaseUploadNum() {
        long ret=0;
        database.beginTransaction();
        try {
            database.execSQL("UPDATE information SET last_upload_num = (last_upload_num + 1)");
            String[] columns = {"last_upload_num"};

            final Cursor numCursor = database.query(
                    "information",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    null);

            if (null != numCursor) {
                if (numCursor.moveToFirst()) {
                    ret = numCursor.getLong(0);
                }

                numCursor.close();
            }
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }

        return ret;
    }

    /**
     * persisted_time is in seconds, not milliseconds; onCreate writes it when the file is first
     * created.
     */
    long getPersistedTime() {
        long time = 0;
        String[] columns = {"persisted_time"};

        final Cursor timeCursor = database.query(
                "information",
                columns,
                null,
                null,
                null,
                null,
                null);

        if (null != timeCursor) {
            if (timeCursor.moveToFirst()) {
                time = timeCursor.getLong(0);
            }

            timeCursor.close();
        }
        return time;
    }
    /**
     * Returns the new head's metrics_id, which markEvents takes as its argument, or -1 if the
     * insert failed.
     */
    long saveMetrics(String  head,long uploadNum) {
        ContentValues cv = new ContentValues();
        cv.put("json_str", head);
        cv.put("upload_num", uploadNum);
        return database.insert("head_metrics", null, cv);
    }
    /**
     * Attaches every currently unattached event to head mid. Because the check is 0 <= count, it
     * returns true even when no event was waiting.
     */
    boolean markEvents(long mid) {
        ContentValues cv = new ContentValues();
        cv.put("metrics_id", mid);
        return 0 <= database.update("events", cv, "metrics_id is NULL", null);
    }
    /**
     * Works in three steps: drop attached events already built into three uploads, read heads and
     * attached events into one string, then bump upload_times on every attached event. For
     * example, an event in batch 7 with upload_times 2 is emitted and raised to 3. The next call
     * deletes it before reading, while its head row is still emitted. With no heads and no
     * attached events, the result is an empty string.
     */
    String generateUploadJson(){
        deleteExhaustedEvents();//clean exhausted events before query
        // Sorting by id, then by the 0/1 tag, puts each head row before its own events. Unattached
        // events are left out until they are marked. Rows are joined with no separator.
        final Cursor cursor = database.rawQuery("SELECT * FROM (SELECT h.json_str As 'json', h.metrics_id as 'id', 0 FROM head_metrics h UNION ALL SELECT e.json_str as 'json', e.metrics_id as 'id', 1 FROM events e WHERE e.metrics_id IS NOT NULL) ORDER BY 2, 3", null);
        StringBuilder builder = new StringBuilder();
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    builder.append(cursor.getString(0));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        // Counting happens after the read, so each attached event in the returned string gets one
        // more recorded attempt, even if the send later succeeds.
        incrementUploadTimes();
        return builder.toString();
    }

    private void incrementUploadTimes(){
        database.beginTransaction();
        try {
            database.execSQL("UPDATE events SET upload_times = (upload_times + 1) WHERE metrics_id IS NOT NULL");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    /**
     * Only events are removed; their head_metrics rows remain until deleteUploadedData.
     */
    private void deleteExhaustedEvents(){
        database.beginTransaction();
        try {
            // upload_times reaches 3 after three generateUploadJson calls, so this is the
            // per-event attempt limit.
            database.delete("events","metrics_id IS NOT NULL AND upload_times >= 3",null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    /**
     * Removes every attached event and every head but keeps events saved after the last
     * markEvents, which go into the next batch. Exceptions propagate; otherwise it returns true.
     */
    boolean deleteUploadedData() {
        database.beginTransaction();
        try {
            database.delete("events","metrics_id IS NOT NULL",null);
            database.delete("head_metrics",null,null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return true;
    }
    /**
     * Reads activated from the first information row and treats only 1 as activated; NULL reads as
     * 0.
     */
    boolean isAppActivated(){
        String[] columns = {"activated"};

        final Cursor activatedCursor = database.query(
                "information",
                columns,
                null,
                null,
                null,
                null,
                null);

        int activatated=0;
        if (null != activatedCursor) {
            activatedCursor.moveToFirst();
            activatated = activatedCursor.getInt(0);
            activatedCursor.close();
        }
        return 1==activatated;
    }
    boolean markAppActivated(){
        ContentValues cv = new ContentValues();
        cv.put("activated", 1);
        return 0 < database.update("information", cv, null, null);
    }
    /**
     * Writes app_activated, a column separate from the activated flag above.
     */
    boolean markProfileAppActivated(){
        ContentValues cv = new ContentValues();
        cv.put("app_activated", 1);
        return 0 < database.update("information", cv, null, null);
    }

    /**
     * Falls back to "{}" when the stored value is null or an empty string; a fresh database
     * already holds "{}".
     */
    public String getSuperProperties(){
        String[] columns = {"super_properties"};

        final Cursor propertiesCursor = database.query(
                "information",
                columns,
                null,
                null,
                null,
                null,
                null);

        String superProperties="{}";
        if (null != propertiesCursor) {
            propertiesCursor.moveToFirst();
            superProperties = propertiesCursor.getString(0);
            propertiesCursor.close();
        }
        if(null==superProperties|| superProperties.equals("")){
            superProperties="{}";
        }

        return superProperties;
    }
    boolean saveSuperProperties(String superProperties) {
        ContentValues cv = new ContentValues();
        cv.put("super_properties", superProperties);
        return 0 < database.update("information", cv, null, null);
    }
    /**
     * Writable connection opened once in the constructor and shared by every method.
     */
    private SQLiteDatabase database;

    /**
     * Opens the file by name at schema version 5. A new file goes through onCreate, and a file at
     * a lower version goes through onUpgrade.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper{

        public DatabaseHelper(Context context) {
            super(context, "mobidroid.sqlite.shadow", null, 5);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // auto_vacuum only takes effect when set before any table exists, so it must run
            // before the CREATE statements. FULL returns freed pages to the file system after
            // deletes, which keeps getSize close to the live data.
            db.execSQL("PRAGMA auto_vacuum = FULL;");
            db.execSQL("PRAGMA foreign_keys = ON;");

            db.execSQL(
                    "CREATE TABLE head_metrics " +
                            "(metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "upload_num INTEGER, "+
                            "json_str TEXT)"
            );
            // metrics_id stays NULL until markEvents attaches the event to a head.
            db.execSQL(
                    "CREATE TABLE events " +
                            "(event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "metrics_id INTEGER, " +
                            "json_str TEXT NOT NULL, "+
                            "upload_times INTEGER DEFAULT 0)"
            );

            db.execSQL(
                    "CREATE TABLE information " +
                            "(scheme_version INTEGER PRIMARY KEY, " +
                            "last_upload_num INTEGER, " +
                            "last_session_num INTEGER, " +
                            "last_session_start INTEGER, " +
                            "last_close_event_id INTEGER, " +
                            "last_close_event_json TEXT, " +
                            "app_key CHAR(64), " +
                            "opt_out BOOLEAN, " +
                            "persisted_time INTEGER, " +
                            "activated BOOLEAN, " +
                            "super_properties TEXT , "+
                            "user_id TEXT , "+
                            "app_activated BOOLEAN)"
            );

            // Seeds the single information row that every read and update addresses. Counters
            // start at 0, so the first increment returns 1, and last_session_start is left NULL.
            db.execSQL(
                    "INSERT INTO information (scheme_version, last_upload_num, last_session_num, opt_out, persisted_time, activated, super_properties, user_id , app_activated) "
                            + "values (5, 0, 0, 0, 0, 0, '{}','', 0)" );

            // Stamps the creation time in seconds over the 0 inserted just above.
            ContentValues cv = new ContentValues();
            cv.put("persisted_time", System.currentTimeMillis() / 1000);
            db.update("information", cv, null, null);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.logDebug(DatabaseHelper.class.getName(), "Upgrading database from version " +
                    oldVersion + " to " + newVersion + "...");
            if(oldVersion<2){
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD activated BOOLEAN");
                    db.execSQL("UPDATE information set activated = 0");
                    db.execSQL("UPDATE information set scheme_version = 2");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            if(oldVersion<3){
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD super_properties TEXT");
                    db.execSQL("ALTER TABLE information ADD app_activated BOOLEAN");
                    db.execSQL("UPDATE information set app_activated=0,super_properties='{}'");
                    db.execSQL("UPDATE information set scheme_version = 3");
                    db.setTransactionSuccessful();

                } catch(Exception e) {
                    LogUtil.logDebug("DA.DatabaseHelper", "Upgrading abort: "+ e.getLocalizedMessage());
                }
                finally {
                    db.endTransaction();
                }
            }
            if(oldVersion<4){
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE information ADD user_id TEXT");
                    db.execSQL("UPDATE information set user_id=''");
                    db.execSQL("UPDATE information set scheme_version = 4");
                    db.setTransactionSuccessful();
                } catch(Exception e) {
                    LogUtil.logDebug("DA.DatabaseHelper", "Upgrading abort: "+ e.getLocalizedMessage());
                }
                finally {
                    db.endTransaction();
                }
            }
            if (oldVersion<5) {
                try {
                    db.beginTransaction();
                    // DEFAULT 0 gives existing events zero recorded attempts, so each still gets
                    // the full three uploads.
                    db.execSQL("ALTER TABLE events ADD upload_times INTEGER DEFAULT 0");
                    db.execSQL("UPDATE information set scheme_version = 5");
                    db.setTransactionSuccessful();
                } catch(Exception e) {
                    LogUtil.logDebug("DA.DatabaseHelper", "Upgrading abort: "+ e.getLocalizedMessage());
                }
                finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * volatile makes the reference written in getInstance visible, fully built, to other threads.
     */
    private static volatile DADatabase instance = null;
}

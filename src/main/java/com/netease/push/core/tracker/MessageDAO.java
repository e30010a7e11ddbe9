/*
 * Stores tracking events in the SQLite table table_push_track_event, which it reaches through one
 * shared writable database. It inserts, counts, lists in insertion order, and deletes events by
 * unityPushId. isValid is the single rule for which events may be stored or deleted.
 */
package com.netease.push.core.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite数据库数据 增删查操作
 */
public class MessageDAO {
    /**
     * Opened once in the constructor and reused by every operation of the shared instance.
     */
    private SQLiteDatabase database;
    private static MessageDAO instance;

    private MessageDAO(Context context) {
        database = MessageSQLHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Lazy singleton with a double null check; the context passed by the first caller is the one
     * used to open the database.
     */
    public static MessageDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageDAO.class) {
                if (instance == null) {
                    instance = new MessageDAO(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取数据库的事件数目
     *
     * @return 事件数目
     */
    public long getEventCount() {
        // If the count query throws, the method reports 0 events, and callers then treat the table
        // as empty.
        long count = 0;
        try {
            /** queryNumEntries() 等价于 "select count(*) from table_push_track_event;" */
            count = DatabaseUtils.queryNumEntries(database, "table_push_track_event");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * A valid event needs statisType above 0, serverType of 0 or more and a non-empty unityPushId.
     * msgId is not checked and may be null.
     */
    public static boolean isValid(MessageEvent event) {
        return (event != null && event.getStatisType() > 0
                && event.getServerType() >= 0
                && !TextUtils.isEmpty(event.getUnityPushId()));
    }

    private ContentValues toContentValues(MessageEvent event) {
        ContentValues values = new ContentValues();
        values.put("msgId", event.getMsgId());
        values.put("unityPushId", event.getUnityPushId());
        values.put("serverType", event.getServerType());
        values.put("statisType", event.getStatisType());
        return values;
    }

    /**
     * Returns -1 for an invalid event. Otherwise it returns the result of SQLiteDatabase.insert,
     * which is the new row id or -1 on error.
     */
    public long insertEvent(MessageEvent event) {
        if (!isValid(event)) {
            return -1;
        }
        return database.insert("table_push_track_event", null, toContentValues(event));
    }

    /**
     * 删除
     * 返回值:受影响的行数
     */
    public int deleteEvent(MessageEvent event) {
        if (!isValid(event)) {
            return -1;
        }
        String[] whereArgs = new String[]{event.getUnityPushId()};
        // Matching on unityPushId removes every row with that id, not just one. The second of two
        // listed events sharing an id therefore deletes 0 rows.
        return database.delete("table_push_track_event", "unityPushId = ?", whereArgs);
    }

    /**
     * 删除
     */
    public void deleteEvents(List<MessageEvent> events) {
        // A null list is ignored and invalid events are skipped one by one.
        if (events != null) {
            for (MessageEvent event : events) {
                if (isValid(event)) {
                    deleteEvent(event);
                }
            }
        }
    }

    /**
     * 查询
     */
    public List<MessageEvent> queryEvents() {
        Cursor cursor = null;
        // _id is AUTOINCREMENT, so ascending order returns events in the order they were inserted.
        String orderBy = "_id ASC";
        String[] columns = new String[]{"_id", "msgId", "unityPushId", "serverType", "statisType"};
        List<MessageEvent> events = new ArrayList<>();
        try {
            cursor = database.query("table_push_track_event", columns, null, null, null, null, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // _id is selected but not copied into the event, so a returned event cannot be
                    // matched back to its own row.
                    MessageEvent language = new MessageEvent();
                    language.setMsgId(cursor.getString(cursor.getColumnIndex("msgId")));
                    language.setUnityPushId(cursor.getString(cursor.getColumnIndex("unityPushId")));
                    language.setStatisType(cursor.getInt(cursor.getColumnIndex("statisType")));
                    language.setServerType(cursor.getInt(cursor.getColumnIndex("serverType")));
                    events.add(language);
                }
            }
        } catch (Exception e) {
            // If a read fails midway, the events read so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }
}

/*
 * Reads, inserts and deletes alarm rows through the content resolver, with every query scoped to
 * the account id that PRISService currently reports. AlarmInitTransaction relies on the query,
 * while the save and fire transactions rely on the insert and delete.
 */
package com.netease.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.provider.TableClassColumns;
import com.netease.service.pris.PRISService;

public class ManagerAlarmDB {

    public static Cursor queryAlarms() {
        Context ctx = ContextUtil.getContext();
        String acc = PRISService.getInstance().getAccountId();

        // The caller owns the returned cursor and must close it; the cursor may be null.
        Cursor c = ctx.getContentResolver().query(TableClassColumns.TableAlarm.alarmUri,
                AlarmSchedule.columns, "account=?",
                new String[] {
                    acc
                }, null);
        return c;
    }

    /**
     * Only account, id, type and time are written here; c_data and c_flag get no values from this
     * method. A null schedule does nothing.
     */
    public static void insert2(AlarmSchedule schedule) {
        if (schedule != null) {
            String id = PRISService.getInstance().getAccountId();
            Context ctx = ContextUtil.getContext();
            ContentValues cv = new ContentValues();
            cv.put("account", id);
            cv.put("c_id", schedule.getId());
            cv.put("c_type", schedule.getType());
            cv.put("c_a_time", schedule.getTime());
            ctx.getContentResolver().insert(TableClassColumns.TableAlarm.alarmUri, cv);
        }
    }

    /**
     * A row must match account, type and id together, so the same id stored under another type is
     * left alone. Returns true only if at least one row was removed, which is how AlarmTransaction
     * acts once per alarm.
     */
    public static boolean delete2(AlarmSchedule schedule) {
        boolean res = false;
        if (schedule != null) {
            String id = PRISService.getInstance().getAccountId();
            Context ctx = ContextUtil.getContext();
            int deleted = ctx.getContentResolver().delete(
                    TableClassColumns.TableAlarm.alarmUri,
                    "account=? AND c_type=? AND c_id=?",
                    new String[] {
                            id, String.valueOf(schedule.getType()),
                            schedule.getId()
                    });
            res = deleted > 0;
        }
        return res;
    }

}

/*
 * Handles a fired alarm in the background. It deletes the matching row first and acts by type only
 * if a row was removed, so an alarm with no stored row does nothing. Type 1 shows the message with
 * that id; type 2 repeats a day later while the registration-guide setting is on; types 3 and 4
 * post a reading-time event whose text embeds the id.
 */
package com.netease.alarm;

import android.content.Context;
import android.util.Log;

import com.netease.config.PrefConfig;
import com.netease.framework.BaseService;
import com.netease.framework.task.Transaction;
import com.netease.pris.base.R;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.notification.eventbus.ShowWelfareReadTimeEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class AlarmTransaction extends Transaction {

    private AlarmSchedule schedule;
    private Context context;

    public AlarmTransaction(AlarmSchedule schedule, Context context) {
        super(0);
        this.schedule = schedule;
        this.context = context;
    }

    @Override
    public void execute() {
        if (ManagerAlarmDB.delete2(schedule)) {
            switch (schedule.getType()) {
                case 1:
                    dispatchMessage(schedule);
                    break;
                case 2:
                    // registration guide notification, repeated daily
                    JSONObject object = PrefConfig
                            .getRegNotifyInfo();
                    if (object != null
                            && "1".equals(object.optString("reg"))) {
                        // Adds 86400000 ms, which is 24 hours, so 09:00 today becomes 09:00
                        // tomorrow; save then writes the row back and re-arms the alarm.
                        schedule.setTime(schedule.getTime()
                                + 86400000L);
                        AlarmService.save(schedule);
                        BaseService.getInstance().sendReqControl();
                    }
                    break;
                case 3:
                case 4:
                    Log.d("AlarmTransaction", "notify time :" + schedule.getTime());
                    String text = context.getString(R.string.welfare_remain_time_notify, schedule.getId());
                    EventBus.getDefault().post(new ShowWelfareReadTimeEvent(text));
                    break;

            }
        }
    }

    private void dispatchMessage(AlarmSchedule schedule) {
        MsgCenter.getInstance().notifyById(schedule.getId());
    }

}

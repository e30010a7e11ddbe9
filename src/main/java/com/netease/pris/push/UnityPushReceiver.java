/*
 * Receives callbacks from the unified push library and turns them into app actions. Account
 * binding and unbinding results are only logged. Pass-through messages become local notifications
 * plus a statistics event. Delivered notifications are broadcast on EventBus. Notification taps
 * open the main screen carrying the message id. Both message payloads are parsed by
 * PushMessageModel.
 */
package com.netease.pris.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.Log.NTLog;
import com.netease.activity.util.NotifyUtils;
import com.netease.library.ui.home.event.PushReceiverEvent;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.statistic.MAStatistic;
import com.netease.push.core.entity.UnityPushCommand;
import com.netease.push.core.entity.UnityPushMsg;
import com.netease.push.core.receiver.BaseFilterPushReceiver;

import de.greenrobot.event.EventBus;

public class UnityPushReceiver extends BaseFilterPushReceiver {

    public static final String TAG = "UnityPushReceiver";

    @Override
    public void onCommandResult(final Context context, UnityPushCommand cmd) {
        // Only the two account commands are handled; every other command type falls to the default
        // branch and is ignored.
        switch (cmd.getType()) {
            // set user account
            case 2027:
                // A result code of 200 counts as success and any other code as failure, reported
                // together with the source returned by getFrom.
                Log.d(TAG, "onCommandResult setUserAccount " +
                        (cmd.getResultCode() == 200 ? "success!" : "failure!") +
                        " from=" + cmd.getFrom());
                NTLog.e(TAG, "onCommandResult setUserAccount " +
                        (cmd.getResultCode() == 200 ? "success!" : "failure!") +
                        " from=" + cmd.getFrom());
                break;
            // unset user account
            case 2028:
                Log.d(TAG, "unBindAccount unsetUserAccount " +
                        (cmd.getResultCode() == 200 ? "success!" : "failure!") + "from=" + cmd.getFrom());
                NTLog.e(TAG, "unBindAccount unsetUserAccount " +
                        (cmd.getResultCode() == 200 ? "success!" : "failure!") + "from=" + cmd.getFrom());

                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveMessage(final Context context, final UnityPushMsg msg) {
        Log.d(TAG, " onReceiveMessage - : " + msg);
        // A null message is dropped, so no notification is shown and no statistics event is
        // tracked.
        if (msg != null) {
            String pushMessage = msg.getPassThroughMsg();
            // The pass-through payload string is parsed once, and the same model feeds both the
            // notification and the tracked message id.
            PushMessageModel pushMessageModel = new PushMessageModel(pushMessage);
            NotifyUtils.showPushNotification(pushMessageModel);

            MAStatistic.trackEvent("push-2", new String[]{pushMessageModel.getMessageId()});
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling the base implementation keeps the library's own intent handling; this override
        // only adds logging.
        super.onReceive(context, intent);
        Log.d(TAG, "onReceive : " + intent);
    }

    @Override
    public void onReceiveNotification(Context context, UnityPushMsg msg) {
        super.onReceiveNotification(context, msg);
        Log.d(TAG, " onReceiveNotification : " + msg);
        // Posts an empty event on the default EventBus so that any subscriber can react when a
        // notification is delivered.
        EventBus.getDefault().post(new PushReceiverEvent());
    }

    /**
     * 可以通过打开一个新页面来处理这条通知
     */
    @Override
    public void onReceiveNotificationClick(Context context, UnityPushMsg msg) {
        super.onReceiveNotificationClick(context, msg);
        Log.d(TAG, "onReceiveNotificationClick : " + msg);
        // On a tap the payload comes from the extension string rather than the pass-through text
        // used in onReceiveMessage.
        String extStr = msg.getExtStr();
        PushMessageModel pushMessageModel = new PushMessageModel(extStr);

        MainGridActivity.startFromPush(context, pushMessageModel.getMessageId() );
    }
}

/*
 * Drives LockScreenActivity from screen and unlock broadcasts. Screen off launches the activity.
 * Unlocking past a secure keyguard posts a LockScreenFinishEvent of type 1, which the activity
 * handles by finishing.
 */
package com.netease.library.ui.readbook;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.activity.util.ContextUtil;
import com.netease.library.ui.readbook.Event.LockScreenFinishEvent;

import de.greenrobot.event.EventBus;

public class LockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Intent lockScreenIntent = new Intent(ContextUtil.getContext(), LockScreenActivity.class);
            // NEW_TASK is required to start an activity from a receiver's non-activity context,
            // and excluding it from recents keeps the lock screen out of the task list.
            lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(lockScreenIntent);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // 设有安全锁时，解锁后关闭锁屏界面
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Only a secure keyguard triggers the close; isKeyguardSecure needs API 16.
                KeyguardManager km = (KeyguardManager) ContextUtil.getContext().getSystemService(
                        Context.KEYGUARD_SERVICE);
                if (km.isKeyguardSecure()){
                    LockScreenFinishEvent lockScreenFinishEvent = new LockScreenFinishEvent();
                    lockScreenFinishEvent.setType(1);
                    EventBus.getDefault().post(lockScreenFinishEvent);
                }
            }
        }
    }
}

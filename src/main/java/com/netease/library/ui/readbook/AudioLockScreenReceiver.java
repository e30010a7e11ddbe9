/*
 * Opens and closes the audio lock screen in response to screen and unlock broadcasts, but does
 * nothing on API 29 and later. When the screen turns off it starts AudioLockScreenActivity in a
 * new task kept out of recents. When the user unlocks a secure keyguard it posts a
 * LockScreenFinishEvent of type 1, which the activity handles by finishing.
 */
package com.netease.library.ui.readbook;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.library.ui.readbook.Event.LockScreenFinishEvent;

import de.greenrobot.event.EventBus;

public class AudioLockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 29) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Intent nIntent = new Intent(com.netease.activity.util.ContextUtil.getContext(), AudioLockScreenActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity.
            nIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(nIntent);
        } else if (Intent.ACTION_USER_PRESENT.equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            KeyguardManager km = (KeyguardManager) com.netease.activity.util.ContextUtil.getContext().getSystemService(Context.KEYGUARD_SERVICE);
            // The finish event is posted only for a secure keyguard; with a non-secure one the
            // activity's own flags already dismiss it.
            if (km.isKeyguardSecure()) {
                LockScreenFinishEvent event = new LockScreenFinishEvent();
                event.setType(1);
                EventBus.getDefault().post(event);
            }
        }
    }
}

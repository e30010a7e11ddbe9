/*
 * Turns headset-hook and play/pause media-button presses into the same LockScreenPlayEvent of type
 * 1 that the lock screen's play button posts.
 */
package com.netease.library.ui.readbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.netease.library.ui.readbook.Event.LockScreenPlayEvent;

import de.greenrobot.event.EventBus;

public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) {
                return;
            }
            // Only the key release is handled, so one press yields one event rather than separate
            // ones for down and up.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {

                int keycode = keyEvent.getKeyCode();
                if (keyEvent.getEventTime() - keyEvent.getDownTime() > 2000) {
                }
                LockScreenPlayEvent lockScreenPlayEvent = new LockScreenPlayEvent();
                switch (keycode) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        lockScreenPlayEvent.setType(1);
                        break;
                    default:
                        // Any other key returns here, so no event is posted and the broadcast is
                        // not aborted, leaving the key to other receivers.
                        return;
                }
                EventBus.getDefault().post(lockScreenPlayEvent);
                // Stops lower-priority receivers of this ordered broadcast from also handling the
                // key.
                abortBroadcast();
            }
        }
    }
}

package com.netease.audioplayer.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.MusicService;

/**
 * 来电或通话时暂停播放,通话结束后恢复因通话暂停的播放
 */
public class MusicPhoneStateListener extends PhoneStateListener {
    private boolean pausedByCall;

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        MusicService service = AudioPlayer.getMusicService();
        if (service == null) {
            return;
        }
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (pausedByCall) {
                pausedByCall = false;
                service.resume();
            }
        } else if (service.isPlaying()) {
            service.pause();
            pausedByCall = true;
        }
    }
}

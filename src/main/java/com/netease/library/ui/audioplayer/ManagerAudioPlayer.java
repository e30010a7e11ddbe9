/*
 * Initializes the shared AudioPlayer with a context and sends its info and error logs through
 * NTLog.
 */
package com.netease.library.ui.audioplayer;

import android.content.Context;

import com.netease.Log.NTLog;
import com.netease.audioplayer.AudioPlayer;
import com.netease.audioplayer.ILogHelp;

public class ManagerAudioPlayer {

    public static void init(Context context) {
        AudioPlayer.init(context);

        AudioPlayer.setLogHelper(new ILogHelp() {
            @Override
            public void logInfo(String tag, String msg) {
                NTLog.info(tag, msg);
            }

            @Override
            public void logError(String tag, String msg) {
                NTLog.error(tag, msg);
            }

        });
    }

}

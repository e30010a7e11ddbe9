package com.netease.pris.statistic;

import android.content.Context;

import com.netease.eventstatis.EventStatisManager;
import com.netease.pris.wakeup.WakeUpConfig;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;

/**
 * Opens the DA trackers once the user has agreed to the app protocol. Until then MAStatistic
 * reports nothing.
 */
public class DAManager {
    private static volatile boolean opened;

    public static synchronized void init(Context context) {
        if (opened || context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        EventStatisManager.registerDAWithAppKey(WakeUpConfig.getAppKey(app), Util.getVersionName(app),
                Util.getChannelName(app), PhoneUtil.getDeviceId2(app));
        try {
            EventStatisManager.registerSTWithAppKey(app, WakeUpConfig.getAppKey(app), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventStatisManager.openStatis(app);
        opened = true;
    }

    public static boolean isOpened() {
        return opened;
    }
}

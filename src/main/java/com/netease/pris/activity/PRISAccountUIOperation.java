/*
 * Resets app-wide state after the signed-in account changes. clearAccountData empties book caches,
 * marks the three home sections for refresh and updates statistics. For login type -1 it may log
 * out the default account and zeroes the per-category push counters. It then zeroes the total push
 * counter and notifies notifications, widgets, the social service, the message centre and the
 * service layer. The refresh flags sit in their own shared-preferences file opened through the app
 * context, so the setters need no Context argument.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.NotifyUtils;
import com.netease.config.PrefConfig;
import com.netease.pris.PRISAPI;
import com.netease.pris.appwidget.AppWidgetReceiver;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.social.SocialService;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.VersionUtils;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.BroadcastData;

public class PRISAccountUIOperation {
    public static void clearAccountData(Context context) {
        ManagerBook.clearCaches();
        resetHomeRefreshFlags();
        MAStatistic.updateUser(context);

        // Only login type -1 logs out the default-user account and zeroes the message, comment and
        // follow counters. The total counter below is zeroed in every case.
        if (PRISService.getInstance().getLoginType() == -1) {
            if (PRISService.getInstance().getAccountId().equals(PRISProtocolAPI.defaultUserName))
                ManagerAccount.logoutAccount();

            PrefConfig.setMsgNewPushCount(0);
            PrefConfig.setCmtNewPushCount(0);
            PrefConfig.setFlwNewPushCount(0);
        }
        PrefConfig.setNewPushCount(0);
        NotifyUtils.cancelNotifications(context);
        AppWidgetReceiver.sendUpdateBroadcast(context);
        SocialService.clearAliases();
        SocialService.syncRemark(-1L);
        MsgCenter.getInstance().postInfo(-1);
        PRISService.getInstance().sendLoginStat(true,true);
        SocialService.notSupported();
        PRISAPI.getInstance().submitFlagRequest(false);
        SocialService.fetchAllBooks();
        // The account id is read again here, after the calls above, and handed to statistics.
        PrisStatistic.setAccount(PRISService.getInstance().getAccountId());
        BroadcastData broadcastData = new BroadcastData();
        // A broadcast with type 25 is submitted last, after all local state above has been reset.
        broadcastData.type = 25;
        PRISAPI.getInstance().submitBroadcast(broadcastData);
    }

    /**
     * Sets all three flags to true, each in its own synchronous commit.
     */
    public static void resetHomeRefreshFlags() {
        setHomeInfoRefresh(true);
        setHomeBookRefresh(true);
        setHomeMagazineRefresh(true);
    }

    public static void setHomeInfoRefresh(boolean refresh) {
        getHomePrefs().edit().putBoolean("home_info_refresh", refresh).commit();
    }

    public static void setHomeBookRefresh(boolean refresh) {
        getHomePrefs().edit().putBoolean("home_book_refresh", refresh).commit();
    }

    public static void setHomeMagazineRefresh(boolean refresh) {
        getHomePrefs().edit().putBoolean("home_magazine_refresh", refresh).commit();
    }

    private static SharedPreferences getHomePrefs() {
        return ContextUtil.getContext().getSharedPreferences("home_refresh_config", getHomePrefsMode());
    }

    /**
     * SDK versions above 8 open the file with MODE_MULTI_PROCESS, so other processes reload it on
     * access; older versions use MODE_PRIVATE.
     */
    private static int getHomePrefsMode(){
        return VersionUtils.getSdkVersion() > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
    }
}

package com.netease.pris.wakeup;

import android.content.Context;

import com.netease.Log.NTLog;
import com.netease.mobidroid.DATracker;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;

public class WakeUpConfig {

    private static final String APP_KEY = "YOUR_DATRACKER_APP_KEY";

    //获取AppKey
    public static String getAppKey(Context context) {
        return APP_KEY;
    }


    //获取当前版本号
    public static String getVersion(Context context) {
        return Util.getVersionName(context);
    }

    /**
     * 获取渠道号
     */
    public static String getChannel(Context context) {
        return Util.getWalleChannel(context);
    }

    public static void bindUser(Context ctx, DATracker tracker) {
        // When no one is signed in (type -1, the default user name), the user is bound by the
        // device id with -1 as the type.
        if (PRISService.getInstance().getLoginAccountType() == -1 && PRISService.getInstance().getAccountId() == PRISProtocolAPI.defaultUserName) {
            String mobileNumber = PhoneUtil.getDeviceId2(ctx);
            // The id has the form "(id,-1)"; the other branch gives "(user id,account type)".
            tracker.loginUser("(" + mobileNumber + "," + -1 + ")");
        } else {
            tracker.loginUser("(" + PRISService.getInstance().getUserId() + "," + PRISService.getInstance().getLoginAccountType() + ")");
        }
    }

    public static String getVipFlag(Context ctx) {
        ManagerAccount.getAccountUserInfo();
        // The flag sent with every wake-up event is always "0".
        return "0";
    }

    /**
     * 在DATracker.trackEvent 调用前执行的准备方法
     */
   public static void prepareActive(Context ctx, String from) throws Exception {
   }

    /**
     * 记录各种唤醒事件
     */
    public static void logActive(Context context, String from) {
        NTLog.debug("doActive", ">>>>>>>>>>>>from:" + from);
    }

}

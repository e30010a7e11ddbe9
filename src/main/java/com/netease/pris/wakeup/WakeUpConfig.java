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
        return Util.d(context);
    }

    /**
     * 获取渠道号
     */
    public static String getChannel(Context context) {
        String channel = Util.b(context);
        return channel;
    }

    public static void bindUser(Context ctx, DATracker tracker) {
        // When k() is -1 and c() equals PRISProtocolAPI.a, the user is bound by phone number with
        // -1 in place of k().
        if (PRISService.p().k() == -1 && PRISService.p().c() == PRISProtocolAPI.a) {
            String mobileNumber = PhoneUtil.g(ctx);
            // The id has the form "(number,-1)"; the other branch gives "(f(),k())".
            tracker.loginUser("(" + mobileNumber + "," + -1 + ")");
        } else {
            tracker.loginUser("(" + PRISService.p().f() + "," + PRISService.p().k() + ")");
        }
    }

    public static String getVipFlag(Context ctx) {
        ManagerAccount.h();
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
        NTLog.b("doActive", ">>>>>>>>>>>>from:" + from);
    }

}

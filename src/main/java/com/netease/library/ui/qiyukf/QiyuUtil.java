/*
 * Prepares the customer-service SDK by sending the current user's identity and device details as a
 * JSON string. It also builds the options and UI look used by the chat screens, and supplies a
 * consult source. updateUserInfoWithLogUrl gathers its values from the account service,
 * preferences and device helpers at call time, so calling it again after a login or profile change
 * sends fresh data. getAvatarUrl serves both the user data and the right-hand chat avatar, and may
 * update the stored avatar setting as a side effect.
 */
package com.netease.library.ui.qiyukf;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ad.R;
import com.netease.config.PrefConfig;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.util.Locale;

public class QiyuUtil {
    public static void updateUserInfo() {
        updateUserInfoWithLogUrl(null);
    }

    public static void updateUserInfoWithLogUrl(String logUrl) {
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = PRISService.getInstance().getResolvedAccount();

        // A null or empty logUrl just closes the array. Otherwise one more entry, with index 10
        // and a link to the log address, is appended before the closing bracket.
        String customUrl = TextUtils.isEmpty(logUrl) ? "]" : ", {\"index\":10, \"key\":\"logUrl\", \"label\":\"日志地址\", \"value\":\" 用户日志 \",  \"href\":\""
                + logUrl + "\"}]";

        // The array is built by string concatenation, and only the two name values pass through
        // escapeJson. The first two entries carry no index or label, and the rest are numbered 0
        // to 9. A null name becomes the text null inside quotes, since Java concatenation renders
        // null that way.
        userInfo.data = "[{\"key\":\"real_name\", \"value\":\"" + escapeJson(PRISService.getInstance().getCachedUserName()) + "\"}"
                        + ", {\"key\":\"avatar\", \"value\":\"" + getAvatarUrl() + "\"}"
                        + ", {\"index\":0, \"key\":\"userId\", \"label\":\"userId\", \"value\":\"" + PRISService.getInstance().getResolvedAccount() + "\"}"
                        + ",{\"index\":1, \"key\":\"deviceId\", \"label\":\"设备ID\", \"value\":\"" + PhoneUtil.getDeviceId2(PrisAppLike.getApp()) + "\"}"
                        + ", {\"index\":2, \"key\":\"accountType\", \"label\":\"账号类型\", \"value\":\"" + getAccountTypeName() + "\"}"
                        + ", {\"index\":3, \"key\":\"nickname\", \"label\":\"昵称\", \"value\":\"" + escapeJson(PRISService.getInstance().getCachedUserName()) + "\"}"
                        + ", {\"index\":4, \"key\":\"productVersion\", \"label\":\"客户端版本号\", \"value\":\"6.5.0\"}"
                        + ", {\"index\":5, \"key\":\"systemInfo\", \"label\":\"系统设备信息\", \"value\":\"Android " + Build.VERSION.RELEASE + "\"}"
                        + ", {\"index\":6, \"key\":\"deviceInfo\", \"label\":\"设备信息\", \"value\":\"" + PhoneUtil.getModel() + "_"
                        + PhoneUtil.getScreenResolution(PrisAppLike.getApp()) + "\"}"
                        + ", {\"index\":7, \"key\":\"channelId\", \"label\":\"渠道ID\", \"value\":\"" + Util.getWalleChannel(PrisAppLike.getApp()) + "\"}"
                        + ", {\"index\":8, \"key\":\"product\", \"label\":\"产品\", \"value\":\"" + PrisAppLike.getApp().getResources().getString(R.string.app_name) + "\"}"
                        + ", {\"index\":9, \"key\":\"bundleId\", \"label\":\"包名\", \"value\":\"com.netease.pris\"}"
                        + customUrl;

        // Replaces the user info held by the SDK with this object.
        Unicorn.setUserInfo(userInfo);
    }

    // 转义 JSON 字符串中的反斜杠和引号
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, or the backslash added for each quote
        // would be doubled too. The input a"b\ becomes a\"b\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Codes 0, 1, 2, 3, 5 and 40 map to Chinese labels for the login type; any other code keeps
     * the default label.
     */
    private static String getAccountTypeName() {
        int type = PrefConfig.getLastLoginAccountType();
        String result = "默认类型";
        switch (type) {
            case 0:
                result = "邮箱账号";
                break;
            case 1:
                result = "手机号";
                break;
            case 2:
                result = "新浪微博";
                break;
            case 3:
                result = "腾讯微博";
                break;
            case 5:
                result = "微信";
                break;
            case 40:
                result = "华为";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * With user info loaded, the avatar URL is scaled to the home icon width. It is written
     * through ManagerAccount.setAccountSetting when it differs from
     * PRISConfig.getAccountPreference(). Without user info, that stored preference is returned
     * instead, and a loaded user with no profile yields null.
     */
    public static String getAvatarUrl() {
        AppUserInfo userInfo = PRISService.getInstance().getUserInfo();
        String headUrl = null;
        if (null != userInfo) {
            AppUserProfileInfo profileInfo = userInfo.getProfileInfo();
            if (null != profileInfo) {
                headUrl = profileInfo.getScaledAvatar(PrisAppLike.getApp().getResources()
                        .getDimensionPixelSize(com.netease.pris.R.dimen.home_pro_icon_width));
            }

            if (null != headUrl && !headUrl.equals(PRISConfig.getAccountPreference())) {
                ManagerAccount.setAccountSetting(headUrl);
            }
        } else {
            headUrl = PRISConfig.getAccountPreference();
        }
        return headUrl;
    }

    /**
     * One shared listener serves every options object; tapped links open in the in-app
     * BrowserActivity.
     */
    private static OnMessageItemClickListener urlClickListener = new OnMessageItemClickListener() {
        @Override
        public void onURLClicked(Context context, String url) {
            BrowserActivity.startBrowser(context, url, 0, 56);
        }
    };

    /**
     * The customization reads the avatar URL once here, so a later avatar change appears only in
     * options built afterwards.
     */
    public static YSFOptions buildOptions(Context context) {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.uiCustomization = buildCustomization(context);
        options.onMessageItemClickListener = urlClickListener;
        return options;
    }

    public static UICustomization buildCustomization(Context context) {
        UICustomization uiCustomization = new UICustomization();

        //设置“发送”按钮的风格
        uiCustomization.buttonTextColor = context.getResources().getColor(com.netease.pris.R.color.white);
        uiCustomization.buttonBackgroundColorList = com.netease.pris.R.drawable.ysf_btn_bg;

        //设置对话界面的风格
        //set text color
        uiCustomization.inputTextColor = context.getResources().getColor(com.netease.pris.R.color.color_222222);
        uiCustomization.inputTextSize = 18f;

        uiCustomization.textMsgColorLeft = context.getResources().getColor(com.netease.pris.R.color.color_222222);
        uiCustomization.msgItemBackgroundLeft = com.netease.pris.R.drawable.qiyu_left_item_message_bg;
        uiCustomization.textMsgColorRight = context.getResources().getColor(com.netease.pris.R.color.color_ffffff);
        uiCustomization.msgItemBackgroundRight = com.netease.pris.R.drawable.qiyu_right_item_message_bg;
        //set msg item textsize
        uiCustomization.textMsgSize = 16.0f;


        //set top bar color

        uiCustomization.topTipBarBackgroundColor = context.getResources().getColor(com.netease.pris.R.color.color_f5f5f5);
        uiCustomization.topTipBarTextColor = context.getResources().getColor(com.netease.pris.R.color.color_666666);
        uiCustomization.topTipBarTextSize = 14.0f;
        uiCustomization.tipsTextColor = context.getResources().getColor(com.netease.pris.R.color.color_999999);
        uiCustomization.tipsTextSize = 12.0f;

        uiCustomization.msgBackgroundColor = context.getResources().getColor(com.netease.pris.R.color.white);

        // This may be null when a loaded user has no profile.
        uiCustomization.rightAvatar = getAvatarUrl();
        // The left avatar is a resource URI built from the package name and the drawable id;
        // Locale.US keeps the id in ASCII digits.
        String mAvatarLeftUri = String.format(Locale.US, "android.resource://com.netease.pris/%d", com.netease.pris.R.drawable.qiyu_icon_left_avatar);
        uiCustomization.leftAvatar = Uri.parse(mAvatarLeftUri).toString();
        //设置是否显示语音消息
        uiCustomization.hideAudio = true;
        // 机器人模式下同样隐藏语音
        uiCustomization.hideAudioWithRobot = true;

        return uiCustomization;
    }

    /**
     * Each call returns a new source carrying the same fixed robot id.
     */
    public static ConsultSource createConsultSource() {
        ConsultSource consultSource = new ConsultSource("source url", "source title", "remain string");
        consultSource.robotId = 3465674L;

        return consultSource;
    }
}

package com.netease.social.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.netease.loginapi.NEConfig;
import com.netease.pris.R;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.service.mblog.base.LoginResult;

/**
 * Builds the LoginResult that SocialService.login sends for each way of signing in, and the texts
 * and dialog about bound accounts. Result types: -5 mail (URS) account, -7 mobile, 0 guest; 2, 3,
 * 13 and 15 are the bound outside accounts.
 */
public class SocialLoginUtils {

    private static LoginResult create(int type, String userName, String auth) {
        LoginResult result = new LoginResult(type);
        result.setUserName(userName);
        result.setAccount(auth);
        return result;
    }

    public static LoginResult buildUrsLoginParams(String account, String token) {
        return create(-5, account, token);
    }

    public static LoginResult buildEmailLoginParams(String email, String token) {
        return create(-5, email, token);
    }

    public static LoginResult buildMobileLoginParams(String mobile, String token) {
        return create(-7, mobile, token);
    }

    /** A login with the name and password of an account that is already bound. */
    public static LoginResult createAlreadyBoundResult(String name, String password) {
        return create(-5, name, password);
    }

    /** A guest signs in under the device's sign-in id, the name the login request sends. */
    public static LoginResult createAnonymousResult() {
        return create(0, NEConfig.getId(), null);
    }

    public static String getAccountTypeName(Context context, int type) {
        switch (type) {
            case 2:
                return context.getString(R.string.weibo_type_tencent_name_text);
            case 3:
                return context.getString(R.string.weibo_type_sina_name_text);
            case 15:
                return context.getString(R.string.weibo_type_weixin_name_text);
            default:
                return context.getString(R.string.weibo_type_netease_name_text);
        }
    }

    /**
     * Tells that the bound account of this type no longer works and offers to bind it again.
     */
    public static void showRebindDialog(final Context context, int titleId, String message, final int type) {
        new AlertDialog.Builder(context).setTitle(titleId).setMessage(message)
                .setPositiveButton(R.string.social_rebind_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MBlogBindActivity.startBinding(context, type);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
}

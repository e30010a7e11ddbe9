/*
 * Turns login service error codes into feedback for the user. Most codes become a toast with a
 * matching string resource. Code 411 with an SmsUnlockCode payload instead opens a dialog telling
 * the user which unlock code to text to which number, so they can get a new verification code.
 */
package com.netease.pris.urs;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.PrisActivityLifeCycle;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;

public class URSConstants {

    public static void showLoginError(URSAPI operation, Context context, int errorCode, Object vo) {
        // Starts as the password-error string, which code 460 keeps, as does 413 outside SMS
        // verification. Any code not listed falls to the generic login tip.
        int stringResId = R.string.login_error_psw_error;
        switch (errorCode) {
            case 411:
                // Code 411 never shows a toast; without an SmsUnlockCode payload it shows nothing
                // at all.
                if (vo != null && vo instanceof SmsUnlockCode) {
                    showOverTimesDialog(context, (SmsUnlockCode) vo);
                }
                return ;
            case 460:
                break;
            case 412:
                stringResId = R.string.login_sms_code_ip_error_over_time;
                break;
            case 413:
                // Only the SMS verification call gets the verify-code message; other operations
                // reporting 413 keep the password error.
                stringResId = operation == URSAPI.VERTIFY_SMS_CODE ? R.string.login_error_verify_code : stringResId;
                break;
            case 420:
                stringResId = R.string.login_error_not_exist;
                break;
            case 2002:
                stringResId = R.string.login_error_no_network;
                break;
            case 600:
                stringResId = R.string.login_no_network;
                break;
            case 422:
                stringResId = R.string.login_error_account_lock;
                break;
            case 503:
                stringResId = R.string.login_server_weihu_error;
                break;
            case 500:
                stringResId = R.string.login_server_error;
                break;
            case 609:
                stringResId = R.string.login_with_verify_code_force;
                break;
            case 602:
                stringResId = R.string.login_account_dongjie;
                break;
            default:
                stringResId = R.string.login_error_tips;
                break;
        }
        if (stringResId > 0) {
            ToastUtils.showToast(context, stringResId);
        }
    }

    private static void showOverTimesDialog(Context context, SmsUnlockCode vo) {
        // The dialog is built on the activity currently in front, taken from
        // PrisActivityLifeCycle; the context argument is not used in this method. The listener
        // takes no action on the result.
        CustomAlertDialog dialog = new CustomAlertDialog(PrisActivityLifeCycle.getInstance().getCurrentActivity(), -1,
                R.string.verify_code_over_times_title, R.string.verify_code_over_times_message,
                R.string.verify_code_over_times_btn_text, -1, false, new CustomAlertDialog.DialogListener(){

                    @Override
                    public void onResult(int which, int requestId, boolean isClickOk) {

                    }

        });
        TextView title = dialog.getTitleView();
        // The cast needs the title view's parent to be a LinearLayout; gravity is changed on the
        // existing params object in place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        title.setTextSize(20.0f);
        title.getPaint().setFakeBoldText(true);
        title.setVisibility(View.VISIBLE);
        // The unlock code and the target number go inside HTML font tags, so Html.fromHtml renders
        // both in the accent colour.
        String message = String.format("为了保障你的账号安全，请编辑短信“<font color='#e64d2e'>%s</font>”到“<font color='#e64d2e'>%s</font>”，重新获取验证码", 
                vo.getUnlockCode(), vo.getNumber());
        dialog.getMessageView().setText(Html.fromHtml(message));
        dialog.show();
    }

}

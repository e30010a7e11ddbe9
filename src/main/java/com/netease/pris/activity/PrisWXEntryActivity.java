/*
 * Runs the WeChat sign-in for the app account. With no authorization code it sends an auth request
 * through the shared IWXAPI; once launchWeiXinBindActivityWithResp reopens it with a code, it logs
 * in through WeiXinService. weiXinListener takes the WeChat results and hands the LoginResult to
 * SocialService.login, keeping the returned transaction id in loginTid. socialCallback matches
 * SocialService results against loginTid and modifyNicknameTid, so only this screen's requests are
 * acted on. After login the screen either finishes or shows a nickname form, whose submission goes
 * through SocialService.updateNickName.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.weixin.WeiXinService;
import com.netease.social.activity.AccountManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class PrisWXEntryActivity extends ActivityEx {
    private static final String TAG = "PrisWXEntryActivity";
    private static final String WXRESPCODETAG = "WXRESPCODE";
    private static final String WXRESPTOKENTAG = "WXRESPTOKEN";

    public static void launchWeiXinBindActivity(Context context) {
        Log.d(TAG, "launchWeiXinBindActivity");
        Intent intent = new Intent();
        intent.setClass(context, PrisWXEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only a response with errCode 0 reopens the screen, carrying errCode and the code under the
     * two extra keys; any other errCode calls closeAllLoginActivities without starting an
     * activity. The code itself is logged only as present or absent.
     */
    public static void launchWeiXinBindActivityWithResp(Context context, SendAuth.Resp resp) {
        Log.d(TAG, "launchWeiXinBindActivity resp token received: " + (resp.code != null));
        Log.d(TAG, "launchWeiXinBindActivity resp errCode: " + resp.errCode);
        if (resp.errCode == 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(WXRESPCODETAG, resp.errCode);
            bundle.putString(WXRESPTOKENTAG, resp.code);
            intent.putExtras(bundle);
            intent.setClass(context, PrisWXEntryActivity.class);
            context.startActivity(intent);
        } else {
            ActivityUtil.closeAllLoginActivities();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Runs after onCreate or onNewIntent. When the screen was opened without a code (the
        // auth-request path), the login activities are closed right after the request is sent;
        // with a code present this is skipped.
        if (this.wxRespToken == null) {
            ActivityUtil.closeAllLoginActivities();
        }
    }

    /**
     * Any value other than 0 makes doGetWxTokenOrLogin skip the login. The value is replaced from
     * the extras when they exist.
     */
    private int wxRespCode = 999;
    /**
     * null means no WeChat code has arrived yet; this choice decides between asking WeChat for a
     * code and logging in.
     */
    private String wxRespToken = null;

    private Button completeButton;
    private EditText nicknameEditText;
    /**
     * Transaction ids returned by SocialService; socialCallback compares incoming tids with these,
     * and -1 is the value before any request.
     */
    private int loginTid = -1;
    private int modifyNicknameTid = -1;

    /**
     * Set when WeiXinService reports action 4099; doComplete reads its platform, so the nickname
     * form depends on it being set first.
     */
    private LoginResult loginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        this.setTitle(this.getString(R.string.bound_account_title));
        this.setContentView(R.layout.mblog_bind_wechat);
        this.nicknameEditText = (EditText) this.findViewById(R.id.nickname);
        this.completeButton = (Button) this.findViewById(R.id.complete_btn);
        this.completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PrisWXEntryActivity.this.doComplete();
            }
        });
        this.nicknameEditText.addTextChangedListener(this.nicknameTextWatcher);
        // Registered before any request starts, so the result of SocialService.login reaches this
        // screen; removed again in onDestroy.
        SocialService.getInstance().addCallback(this.socialCallback);

        // Extras exist only when the screen is started through launchWeiXinBindActivityWithResp;
        // otherwise both fields keep their defaults.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            wxRespCode = bundle.getInt(WXRESPCODETAG);
            wxRespToken = bundle.getString(WXRESPTOKENTAG);
        }

        this.doGetWxTokenOrLogin();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);

        // A reused instance gets the code here instead of in onCreate, then runs the same
        // decision.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            wxRespCode = bundle.getInt(WXRESPCODETAG);
            wxRespToken = bundle.getString(WXRESPTOKENTAG);
        }

        this.doGetWxTokenOrLogin();
    }

    private TextWatcher nicknameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enables the button for any text that is not blank after trimming. For example " a "
            // enables it, although doComplete then rejects the one-character name.
            if (isNicknameValid(PrisWXEntryActivity.this.nicknameEditText.getEditableText().toString())) {
                PrisWXEntryActivity.this.setCompleteButtonEnabled(true);
            } else {
                PrisWXEntryActivity.this.setCompleteButtonEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void doGetWxTokenOrLogin() {
        Log.d(TAG, "doGetWxTokenOrLogin");
        // No code yet: ask WeChat to authorize; the answer comes back through
        // launchWeiXinBindActivityWithResp.
        if (this.wxRespToken == null) {
            WXShareUtil.sendAuthRequest(PrisAppLike.Instance().getIWXAPI());
        } else {
            // The login runs only when the code came with errCode 0; a code with the default 999
            // leads to closeAllLoginActivities instead.
            if (this.wxRespCode == 0 && this.wxRespToken != null) {
                WeiXinService.getInstance().login(true, this.wxRespToken, this.weiXinListener);
            } else {
                ActivityUtil.closeAllLoginActivities();
            }
        }
    }

    private void setCompleteButtonEnabled(boolean flag) {
        this.completeButton.setClickable(flag);
        this.completeButton.setEnabled(flag);
    }

    private boolean isNicknameValid(String name) {
        if (TextUtils.isEmpty(name.trim())) {
            return false;
        }
        return true;
    }

    private void showNickSetting() {
        Log.d(TAG, "showNickSetting");
        PrisWXEntryActivity.this.findViewById(R.id.login_wechat_wait).setVisibility(View.GONE);
        PrisWXEntryActivity.this.findViewById(R.id.login_wechat_set_nickname).setVisibility(View.VISIBLE);
        if (this.loginResult != null) {
            // Prefills the field from the login result's getTokenSecret() value when a login
            // result exists.
            this.nicknameEditText.setText(this.loginResult.getTokenSecret());
        }
    }

    private void doComplete() {
        Log.d(TAG, "doComplete");
        String nickname = this.nicknameEditText.getEditableText().toString().trim();
        // Requires at least two characters after trimming. For example "  ab " is sent as "ab",
        // while "a" only shows the error toast. loginResult is set on the normal path, since the
        // form appears only after a login result.
        if (!TextUtils.isEmpty(nickname) && nickname.length() >= 2) {
            showLoadingDialog();
            this.modifyNicknameTid = SocialService.updateNickName(nickname, this.loginResult.getPlatform());
        } else {
            ToastUtils.showToast(this, R.string.nick_name_must_large_two_error_text);
        }
    }

    private void doModifyOrLoginSuccessfully() {
        Log.d(TAG, "doModifyOrLoginSuccessfully");
        AccountManager.getInstance().notifyAccountChanged(15);
        PrisWXEntryActivity.this.finish();
        // If LoginCollectionActivity is still in the stack it is restarted through startClearTask;
        // otherwise every login activity is closed.
        if (this.isActivityInStack(LoginCollectionActivity.class)) {
            Log.d(TAG, "responseOkForLogin");
            LoginCollectionActivity.startClearTask(this);
        } else {
            Log.d(TAG, "doCloseAllLoginActivites");
            ActivityUtil.closeAllLoginActivities();
        }
    }

    private BaseTransListener weiXinListener = new BaseTransListener() {

        @Override
        public void onResult(int tid, int actionId, Object object) {
            // object must be non-null, because its toString() is logged before the switch; any
            // actionId not listed is ignored.
            Log.d(TAG, "onSuccess: " + tid + ", " + actionId + ", " + object.toString());
            switch (actionId) {
                // login finished, the result carries the account
                case 4099:
                    LoginResult loginResult = ((LoginResult) object);
                    PrisWXEntryActivity.this.loginResult = loginResult;
                    // Keeps the result for the nickname step and starts the app-side login;
                    // socialCallback waits for the returned tid.
                    PrisWXEntryActivity.this.loginTid = SocialService.login(loginResult);
                    break;
                // token obtained, go on with the login
                case 4096:
                    // Passes this same listener, so the follow-up result is handled by this switch
                    // too.
                    WeiXinService.getInstance().fetchUserInfo(true, PrisWXEntryActivity.this.weiXinListener);
                    break;
            }
        }

        @Override
        public void onErrorResult(int tid, int actionId, ErrDescrip descr) {
            Log.d(TAG, "onError: " + tid + ", " + actionId + ", " + descr.toString());
            String msg;
            // Whatever action failed, the error message is shown after a localized prefix and the
            // screen closes.
            msg = PrisWXEntryActivity.this.getResources().getString(R.string.user_setting_weibo_failture_text)
                    + ": " + descr.message;

            ToastUtils.showText(PrisWXEntryActivity.this, msg);
            PrisWXEntryActivity.this.finish();
        }
    };

    private SocialCallback socialCallback = new SocialCallback() {
        @Override
        public void onUserInfoLoaded(int tid, AppUserInfo appUserInfo) {
            Log.d(TAG, "onLogin tid: " + tid);
            if (PrisWXEntryActivity.this.loginTid == tid) {
                PRISAccountUIOperation.clearAccountData(PrisWXEntryActivity.this);

                // A user info with hasFlag() true leads to the nickname form; a null info or one
                // without the flag completes the login directly. Local account data has already
                // been cleared in both cases.
                if (appUserInfo != null && appUserInfo.hasFlag()) {
                    PrisWXEntryActivity.this.showNickSetting();
                } else {
                    PrisWXEntryActivity.this.doModifyOrLoginSuccessfully();
                }
            }
        }

        @Override
        public void onLoginResult(int tid, int errCode, LoginResult loginResult, String errMessage) {
            Log.d(TAG, "onLogin_Error tid: " + tid);
            // Any login result with this tid is treated as a failure: the server message is shown
            // when it is non-empty, else a fixed error string, and the screen closes.
            if (PrisWXEntryActivity.this.loginTid == tid) {
                if (!TextUtils.isEmpty(errMessage)) {
                    ToastUtils.showText(PrisWXEntryActivity.this, errMessage);
                } else {
                    ToastUtils
                            .showToast(PrisWXEntryActivity.this, R.string.register_weibo_account_to_pris_error_text);
                }
                PrisWXEntryActivity.this.finish();
            }
        }

        @Override
        public void onStatusTextLoaded(int tid, String oldNickname) {
            Log.d(TAG, "onModifyNickname");
            if (PrisWXEntryActivity.this.modifyNicknameTid == tid) {
                PrisWXEntryActivity.this.dismissLoadingDialog();
                PrisWXEntryActivity.this.doModifyOrLoginSuccessfully();
            }
        }

        @Override
        public void onStatusTextFailed(int tid, int errCode, String errMessage) {
            Log.d(TAG, "onModifyNickname_Error");
            if (PrisWXEntryActivity.this.modifyNicknameTid == tid) {
                PrisWXEntryActivity.this.dismissLoadingDialog();
                ToastUtils.showToast(PrisWXEntryActivity.this, R.string.modify_nick_name_error_text);
                // A failed nickname update still ends the flow the same way as success, right
                // after the error toast.
                PrisWXEntryActivity.this.doModifyOrLoginSuccessfully();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the addCallback in onCreate, so the service stops calling into this finished
        // activity.
        SocialService.getInstance().removeCallback(this.socialCallback);
        super.onDestroy();
    }
}

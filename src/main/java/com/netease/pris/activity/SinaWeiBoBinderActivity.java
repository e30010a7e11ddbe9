/*
 * Binds a Sina Weibo account, or shows an already bound account's profile. In bind mode onCreate
 * starts SSO authorization; onActivityResult forwards results to the SsoHandler, and
 * AuthDialogListener turns a returned token into a user fetch. transListener then handles the
 * chain of events by id: a successful LoginResult either hands off to WeiboLoginFinalStep or
 * checks whether the user follows the account. Not following shows the profile with a follow
 * checkbox, and a follow or done click reports the account change and finishes. The login and
 * show_profile flags are kept across recreation through the saved instance state.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.sina.SinaService;
import com.netease.social.activity.AccountManager;
import com.netease.social.activity.WeiboLoginFinalStep;
import com.netease.util.ImageUtilNew;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class SinaWeiBoBinderActivity extends ActivityEx {
    /**
     * Created only in bind mode; it stays null in profile mode, so onActivityResult forwards
     * nothing then.
     */
    private SsoHandler ssoHandler;
    /**
     * When true, a successful user fetch goes straight to WeiboLoginFinalStep; when false, a
     * follow check and profile screen follow instead.
     */
    private boolean    loginRequested;
    private boolean    showProfile;
    /**
     * Set from the stored account in profile mode, or from the fetch result in bind mode;
     * showBoundProfile does nothing while it is null.
     */
    private LoginResult loginResult;

    public static void startProfile(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SinaWeiBoBinderActivity.class);
        intent.putExtra("login", false);
        intent.putExtra("show_profile", true);
        context.startActivity(intent);
    }
    /**
     * Binding without login: loginRequested is false, so the follow check and profile path are
     * used.
     */
    public static void startBind(Context context) {
        start(context, false);
    }

    public static void start(Context context, boolean bLogin) {
        Intent intent = new Intent();
        intent.setClass(context, SinaWeiBoBinderActivity.class);
        intent.putExtra("login", bLogin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.bound_account_format_text, getString(R.string.weibo_type_sina_name_text)));
        setContentView(R.layout.mblog_bind_sina);

        Intent intent = getIntent();
        if (intent != null) {
            // Both flags default to false when the extras are absent, which selects bind mode.
            loginRequested = intent.getBooleanExtra("login",false);
            showProfile = intent.getBooleanExtra("show_profile", false);
        } else {
            loginRequested = savedInstanceState.getBoolean("login");
            showProfile = savedInstanceState.getBoolean("show_profile");
        }

        if (showProfile) {
            // Account type 3 is the value this class also passes to WeiboLoginFinalStep and
            // notifyAccountChanged.
            loginResult = ManagerWeiboAccount.getLoginResult(3);
            showBoundProfile();
        } else {
            AuthInfo authInfo = new AuthInfo(this, SinaService.TOKEN_KEY, "http://weibotool.reader.example/callback",
             "email,direct_messages_read,direct_messages_write,"
             + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
             + "follow_app_official_microblog," + "invitation_write");
            ssoHandler = new SsoHandler(this, authInfo);
            ssoHandler.authorize(new AuthDialogListener());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the same keys that onCreate reads back when the intent is missing.
        outState.putBoolean("login", loginRequested);
        outState.putBoolean("show_profile", showProfile);
    }

    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (null != accessToken) {
                // 这里初始化下，方便后续weibo sdk接口调用
                SinaService.getInstance().getOAuth().setToken(accessToken.getToken(), null);
                // The inverted flag is passed to fetchUserByNameFlag; its result comes back to
                // transListener as event 4099.
                SinaService.getInstance().fetchUserByNameFlag(accessToken.getUid(), !loginRequested, transListener);
            }
        }

        @Override
        public void onCancel() {
            // Cancelling authorization closes the activity without binding.
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ToastUtils.showText(SinaWeiBoBinderActivity.this, e.getMessage());
            finish();
        }

    }

    /**
     * Receives every result of this class's service calls, told apart by event id: 4099 carries
     * the fetched LoginResult and 4101 carries the follow check as a Boolean. 4100 is treated as a
     * completed bind.
     */
    private BaseTransListener transListener = new BaseTransListener() {

        @Override
        public void onErrorResult(int transID, int eventID, ErrDescrip errDescrip) {
            //定义此方法，能够拿到adduser错误信息。
            switch (eventID) {
            // Errors from any of the three events show the failure text with the service's message
            // and end the activity.
            case 4101:
            case 4100:
            case 4099:
                String teaxt = getResources().getString(R.string.user_setting_weibo_failture_text)
                        + ": " + errDescrip.message;
                ToastUtils.showText(SinaWeiBoBinderActivity.this, teaxt);
                finish();
                break;
            }
        }

        @Override
        public void onResult(int transID, int eventID, Object result) {
            switch (eventID) {
            case 4099: {
                // Only a LoginResult with status 5 goes on; any other status or result type ends
                // the handler and leaves the waiting layout up.
                if ((result != null) && (result instanceof LoginResult)) {
                    LoginResult loginResult = (LoginResult) result;
                    if (loginResult.getStatus() == 5) {
                        PrisStatistic.logEvent(getLogName(), 610, 3);
                        onTransactionSuccess(-1, 4096, -1, result);
                        // The outer field is assigned explicitly because the local variable of the
                        // same name shadows it.
                        SinaWeiBoBinderActivity.this.loginResult = loginResult;
                        if(loginRequested) {
                            WeiboLoginFinalStep.startWithLoginResult(SinaWeiBoBinderActivity.this, 3, loginResult);
                            finish();
                        }else {
                            // The handler passes itself as this listener, so the follow answer
                            // comes back here as event 4101.
                            SinaService.getInstance().checkFollow(loginResult.getUserName(),"YOUR_WEIBO_UID",this);
                        }
                    }
                }
                break;
            }
            case 4100: {
                ToastUtils.showToast(SinaWeiBoBinderActivity.this,
                        R.string.user_setting_weibo_successfully_text);
                AccountManager.getInstance().notifyAccountChanged(3);
                finish();
                break;
            }
            case 4101: {
                // Anything other than a Boolean counts as not following, which leads to the
                // profile screen.
                boolean bFollow = result != null && result instanceof Boolean ?((Boolean)result).booleanValue() : false;
                if(!bFollow) {
                    showBoundProfile();
                }else {
                    AccountManager.getInstance().notifyAccountChanged(3);
                    finish();
                }
                break;
            }
            }
        }
    };
    /**
     * Swaps the waiting layout for the profile layout and fills the name and image from
     * loginResult. Done either adds the follow, whose result returns through transListener, or
     * reports success right away when the box is unchecked.
     */
    private void showBoundProfile() {
        if(loginResult != null) {
            findViewById(R.id.lay_wait).setVisibility(View.GONE);
            findViewById(R.id.lay_profile).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.profile_screen_name)).setText(loginResult.getToken());
            ImageUtilNew.loadImage(SinaWeiBoBinderActivity.this, (UrlImageView) findViewById(R.id.profile_image),
                    loginResult.getDisplayName());

            final CheckBox attentionCheckBox = (CheckBox) findViewById(R.id.checkbox_attention_yuedu);

            ((Button)findViewById(R.id.button_done)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(attentionCheckBox.isChecked()) {
                        SinaService.getInstance().addFriend("YOUR_WEIBO_UID",transListener);
                    }else {
                        ToastUtils.showToast(SinaWeiBoBinderActivity.this, R.string.user_setting_weibo_successfully_text);
                        AccountManager.getInstance().notifyAccountChanged(3);
                        finish();
                    }
                }
            });
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the SSO flow can finish and call AuthDialogListener; this applies
        // only in bind mode, where ssoHandler is set.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}

/*
 * Finishes a third-party login that starts from either a LoginResult or an AppUserInfo in the
 * intent. With only a LoginResult it calls SocialService.login. The matching onUserInfoLoaded then
 * ends the flow at once, or builds the nickname form when the info has its flag set. With
 * AppUserInfo the form is built directly. Submitting sends the trimmed nickname and gender through
 * updateNickName and can also follow an account through SinaService or QqService. Both outcomes of
 * the nickname request end in finishLogin. The back key and goBack also end in finishLogin, while
 * a login result closes the screen with a toast.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISAccountUIOperation;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.service.mblog.Qq.QqService;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.sina.SinaService;

public class WeiboLoginFinalStep extends ActivityEx implements View.OnClickListener {
    /**
     * loginResult and userInfo come from the intent or saved state. weiboType controls whether the
     * follow checkbox is shown and which service is used to follow.
     */
    private LoginResult loginResult;
    private AppUserInfo userInfo;
    private int weiboType;

    private EditText nicknameInput;
    private CheckBox concernCheckBox;
    private RadioGroup genderGroup;
    private Button completeButton;

    /**
     * Holds the id of the last login or nickname request. Every callback compares against it and
     * ignores other ids.
     */
    private int requestId = -1;

    private SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onLoginResult(int requestId, int resultCode, LoginResult result,
                String resultMsg) {
            // A login result arriving here is shown as a toast, or as a fixed error when the
            // message is empty. The screen then calls plain finish() rather than finishLogin.
            if (WeiboLoginFinalStep.this.requestId == requestId) {
                if (!TextUtils.isEmpty(resultMsg)) {
                    ToastUtils.showText(WeiboLoginFinalStep.this, resultMsg);
                } else {
                    ToastUtils.showToast(WeiboLoginFinalStep.this,
                            R.string.register_weibo_account_to_pris_error_text);
                }
                finish();
            }
        }

        @Override
        public void onUserInfoLoaded(int requestId, AppUserInfo userInfo) {
            if (WeiboLoginFinalStep.this.requestId == requestId) {
                // Account data is cleared first. Null info, or info without the flag, skips the
                // form and ends the flow.
                PRISAccountUIOperation.clearAccountData(WeiboLoginFinalStep.this);
                if (userInfo == null || !userInfo.hasFlag()) {
                    finishLogin();
                } else {
                    initViews();
                    if (userInfo.getProfileInfo() != null) {
                        int gender = userInfo.getProfileInfo().getGender();
                        genderGroup.check(genderButtonId(gender));
                    }
                }
            }
        }

        @Override
        public void onStatusTextLoaded(int requestId, String nickName) {
            // Both the success and the failure of the nickname update close the loading dialog and
            // end the flow.
            if (WeiboLoginFinalStep.this.requestId == requestId) {
                dismissLoadingDialog();
                finishLogin();
            }
        }
        
        @Override
        public void onStatusTextFailed(int requestId, int resultCode, String msg) {
            if (WeiboLoginFinalStep.this.requestId == requestId) {
                dismissLoadingDialog();
                // The failure path still ends the login, after a toast.
                ToastUtils.showToast(WeiboLoginFinalStep.this, R.string.modify_nick_name_error_text);
                finishLogin();
            }
        }
    };

    public static void startWithLoginResult(Context context, int type, LoginResult loginResult) {
        Intent intent = new Intent();
        intent.setClass(context, WeiboLoginFinalStep.class);
        intent.putExtra("weibo_type", type);
        intent.putExtra("weibo_login_result", loginResult);
        context.startActivity(intent);
    }

    public static void startWithUserInfo(Context context, int type, AppUserInfo userInfo) {
        Intent intent = new Intent();
        intent.setClass(context, WeiboLoginFinalStep.class);
        intent.putExtra("weibo_type", type);
        intent.putExtra("appuserinfo", userInfo);
        context.startActivity(intent);
    }

    /**
     * Only 1 maps to male; 0 or any other value maps to female. This matches submitNickname, which
     * sends 1 for male and 0 otherwise.
     */
    private int genderButtonId(int gender) {
        return gender == 1 ? R.id.rbtn_male : R.id.rbtn_female;
    }

    /**
     * Restarts the LoginCollectionActivity task when that activity is in the back stack; otherwise
     * returns to the main screen.
     */
    private void finishLogin() {
        if (isActivityInStack(LoginCollectionActivity.class)) {
            LoginCollectionActivity.startClearTask((Context) WeiboLoginFinalStep.this);
        } else {
            ActivityUtil.backToMain();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to finishLogin instead of just closing this screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finishLogin();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void goBack() {
        finishLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialService.getInstance().addCallback(socialCallback);
        // Saved state takes priority over the intent, so a recreated screen keeps the values
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            loginResult = savedInstanceState.getParcelable("weibo_login_result");
            userInfo = savedInstanceState.getParcelable("appuserinfo");
            weiboType = savedInstanceState.getInt("weibo_type");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                loginResult = intent.getParcelableExtra("weibo_login_result");
                // The type defaults to 3 when the intent has no type extra.
                weiboType = intent.getIntExtra("weibo_type", 3);
                userInfo = intent.getParcelableExtra("appuserinfo");
            }
        }
        // Without user info, no layout is set yet; a login is requested and the form waits for
        // onUserInfoLoaded. If both extras are missing, nothing is requested.
        if (userInfo == null) {
            if (loginResult != null) {
                requestId = SocialService.login(loginResult);
            }
        } else {
            initViews();
            if (userInfo.getProfileInfo() != null) {
                int gender = userInfo.getProfileInfo().getGender();
                genderGroup.check(genderButtonId(gender));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialService.getInstance().removeCallback(socialCallback);
        // The callback reference is dropped after it is unregistered.
        socialCallback = null;
    }

    /**
     * Called from onCreate or from onUserInfoLoaded, and it sets the layout itself. Female is
     * checked here by default, and callers then override it from the profile gender.
     */
    private void initViews() {
        setTitle(R.string.setting_one_nickname_activity_title);
        setContentView(R.layout.weibo_login_final_step_layout);
        concernCheckBox = (CheckBox) this.findViewById(R.id.concern_pris);
        genderGroup = (RadioGroup) this.findViewById(R.id.gender_layout);
        genderGroup.check(R.id.rbtn_female);
        // Type 0 hides the follow checkbox, and submitNickname also skips following for type 0.
        if (weiboType == 0) {
            concernCheckBox.setVisibility(View.GONE);
        }
        nicknameInput = (EditText) this.findViewById(R.id.nickname);
        completeButton = (Button) this.findViewById(R.id.complete_btn);
        completeButton.setOnClickListener(this);
        // Attached before setText(""), so the empty text disables the complete button. The prefill
        // below then enables it if it is non-blank.
        nicknameInput.addTextChangedListener(nicknameWatcher);
        nicknameInput.setText("");
        // Prefill uses the LoginResult token when there is no user info, or otherwise the profile
        // nickname when a profile exists.
        if (userInfo == null) {
            if (loginResult != null) {
                nicknameInput.setText(loginResult.getToken());
            }
        } else if (userInfo.getProfileInfo() != null) {
            nicknameInput.setText(userInfo.getProfileInfo().getNickname());
        }
    }

    private TextWatcher nicknameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkNickname();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Any non-blank nickname enables the button, but submitNickname also requires at least two
     * characters after trimming. For example, " a " enables the button, yet on submit it is
     * rejected with a toast.
     */
    private void checkNickname() {
        String nickname = nicknameInput.getEditableText().toString();
        boolean validNickname = isValidNickname(nickname);

        if (validNickname) {
            setCompleteButtonEnabled(true);
        } else {
            setCompleteButtonEnabled(false);
        }
    }

    private void setCompleteButtonEnabled(boolean isVisable) {
        completeButton.setClickable(isVisable);
        completeButton.setEnabled(isVisable);
    }

    private boolean isValidNickname(String nickname) {
        // 这里对昵称做处理。
        return !TextUtils.isEmpty(nickname.trim());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same three keys that onCreate restores.
        super.onSaveInstanceState(outState);
        outState.putParcelable("weibo_login_result", loginResult);
        outState.putParcelable("appuserinfo", userInfo);
        outState.putInt("weibo_type", weiboType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.complete_btn:
            submitNickname();
            break;

        }
    }

    private void submitNickname() {
        String nickname = nicknameInput.getEditableText().toString().trim();
        // After trimming, the nickname must be at least 2 characters long; shorter input only
        // shows a toast.
        if (TextUtils.isEmpty(nickname) || nickname.length() < 2) {
            ToastUtils
                    .showToast(WeiboLoginFinalStep.this, R.string.nick_name_must_large_two_error_text);
        } else {
            showLoadingDialog();
            // Gender is sent as 1 when male is checked and 0 otherwise. The returned id is the one
            // the status-text callbacks match.
            requestId = SocialService.updateNickName(nickname, genderGroup.getCheckedRadioButtonId() == R.id.rbtn_male ? 1 : 0);
            // The follow request goes out alongside the nickname update, without waiting for it
            // and with a null listener. Type 3 uses SinaService, type 2 uses QqService, and other
            // types follow nothing.
            if (concernCheckBox.isChecked() && weiboType != 0) {
                if (weiboType == 3) {
                    SinaService.getInstance().addFriend("1000000001", null);
                } else if (weiboType == 2) {
                    QqService.getInstance().addFriend("examplereading", null);
                }
            }
        }
    }
}

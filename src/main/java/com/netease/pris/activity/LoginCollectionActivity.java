/*
 * Runs the login screen: password login, third-party sign-in buttons, agreement to the user
 * protocol, and the choice of the next screen once login succeeds. Each request goes to
 * SocialService and returns through socialCallback. Password logins are matched by loginRequestId
 * and all other requests by pendingRequestIds, so results meant for other screens are ignored. On
 * success, onLoginSuccess records the account type and may run transferServerData first. Then
 * finishLogin or finishAfterLogin picks the next activity from loginMode and fromSource. A layout
 * listener keeps keyboardHeight current so that bottom toasts appear above the soft keyboard.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.LibToastUtils;
import com.netease.activity.util.NotifyUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.network.base.PostBaseRequest;
import com.netease.library.ui.home.event.LoginAndOutEvent;
import com.netease.library.ui.qiyukf.QiyuUtil;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.IConverter;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.dialog.CustomProgressDialog;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.pay.huawei.HuaweiService;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.WeiboQueryResult;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.AccountManager;
import com.netease.social.activity.PAccountSetupStepOne;
import com.netease.social.activity.WeiboLoginFinalStep;
import com.netease.social.utils.SocialDialogBuilder;
import com.netease.social.utils.SocialLoginUtils;
import com.netease.social.utils.Utils;
import com.netease.wm.util.encryption.MD5;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Listens for its own clicks and, unless started with the OK flag, registers with SocialService
 * and AccountManager in onCreate and unregisters in onDestroy.
 */
public class LoginCollectionActivity extends ActivityEx implements
        View.OnClickListener {

    /**
     * Not referenced by any shown method, since account checks go through Utils.isValidLoginName.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\d{1,11}$");
    /**
     * Key for the integer login mode, used both for the launch extra and for the saved instance
     * state, so a recreated activity keeps its mode.
     */
    private static String MODE_EXTRA_KEY = "mode_value";
    /**
     * Extra set by startClearTask. When its value equals OK_VALUE, handleLoginIntent closes the
     * screen instead of showing the form.
     */
    private static String RESPONSE_OK_KEY = "response_ok";
    private static String OK_VALUE = "OK";
    /**
     * Taken from the user info's points after a non-password login. When it and bindCount are both
     * 0 on a first login, the recommend page is opened.
     */
    private int bindState;
    /**
     * Height in pixels hidden by the soft keyboard, computed by layoutListener. It is passed as
     * the y offset of bottom toasts so they are not covered; it is 0 until the first layout pass.
     */
    private int keyboardHeight;
    private int bindCount;
    private Context context;
    private CustomProgressDialog progressDialog;
    private Dialog boundAccountDialog;
    private EditText nameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView registerView;
    private View forgetView;
    private LinearLayout huaweiLayout;
    private View sinaWeiboPass;
    private View neteasePass;
    private View wechatPass;
    private View huaweiPass;
    private View weixinLastLogin;
    private View huaweiLastLogin;
    private View mailLastLogin;
    private View weiboLastLogin;
    private View mobileLastLogin;
    private TextView protocolText;
    private ImageView protocolIcon;
    private View layoutRoot;
    /**
     * Request ids of the social operations this screen started (sync, third-party login,
     * bound-account login). A callback handles a result only when it can remove its id here, so
     * each result is handled at most once and results for other screens are dropped.
     */
    private LinkedList<Integer> pendingRequestIds = new LinkedList<Integer>();
    /**
     * Id of the current password login only. It is compared by equality and is never added to
     * pendingRequestIds; the initial 0 only matters if a callback reports id 0.
     */
    private int loginRequestId = 0;
    /**
     * Login result kept when the server requires a captcha (code 10801), so onActivityResult can
     * retry the same login after verification.
     */
    private LoginResult loginResult;
    private AccountManager.IAccountChange accountChangeListener;
    /**
     * Mode from the launch intent or saved state. It decides which extra setup runs in onCreate
     * and where finishAfterLogin and handleLoginIntent go.
     */
    private int loginMode = 0;
    /**
     * Read only from the launch intent and not saved in onSaveInstanceState, so after recreation
     * it is 0. The value 9 makes finishLogin open the main grid.
     */
    private int fromSource;
    private SocialCallback socialCallback = new SocialCallback(new Handler()) {
        @Override
        public void onValueLoaded(int requestId, int result) {
            // Only claims the id. A sync or value result needs no other handling here.
            if (!pendingRequestIds.remove(Integer.valueOf(requestId))) {
                return;
            }
        }

        @Override
        public void onUserInfoLoaded(int requestId, AppUserInfo mAppUserInfo) {
            // With the flag set, server data is transferred first. onLoginSuccess still runs in
            // every case, because transferServerData calls it from both its success and error
            // paths.
            if (mAppUserInfo.hasFlag()) {
                transferServerData(requestId, mAppUserInfo);
            } else {
                onLoginSuccess(requestId, mAppUserInfo);
            }
        }

        @Override
        public void onLoginResult(int requestId, int result, LoginResult loginResult, String oriResult) {
            // Code 10801 opens captcha verification with request code 102 and saves loginResult
            // for the retry. Execution does not return here, so the error handling below also runs
            // for this code.
            if (result == 10801) {
                String userName = loginResult != null ? loginResult.getUserName() : "";
                LoginCollectionActivity.this.loginResult = loginResult;
                PRISActivityVerifyCaptcha.startVerify(LoginCollectionActivity.this, userName, 102);
            }
            // A password login failure re-enables the button and restores its label. It shows a
            // no-network toast when offline and otherwise an error dialog for the code.
            if (requestId == loginRequestId) {
                setLoginButtonEnabled(true);

                loginButton.setText(R.string.login_button);
                if (!PhoneUtil.isNetConnected(ContextUtil.getContext())) {
                    ToastUtils.showToast(context, R.string.login_error_no_network);
                } else {
                    DialogUtils.showErrorDialogForCode(context, result, oriResult, keyboardHeight);
                }
            } else if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                dismissLoadingDialog();
                // Code 502 means a third-party token expired and shows a dialog that leads to
                // rebinding. Other codes show the server text, or a generic message placed above
                // the keyboard if that text is empty.
                if (result == 502) {

                    showTokenExpiredDialog(loginResult);
                } else {
                    if (!TextUtils.isEmpty(oriResult)) {
                        ToastUtils.showText(context, oriResult);
                    } else {
                        ToastUtils.showToastAtPosition(context, R.string.phone_number_login_error_text, 0, Gravity.BOTTOM, 0, keyboardHeight);
                    }
                }
            }
        }

        @Override
        public void onWeiboResultLoaded(int requestId, WeiboQueryResult result) {
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                // Maps the query result code to a provider handler: 3 to the Sina handler, 2 to
                // the Tencent handler and 15 to the WeChat handler. Any other code only dismisses
                // the loading dialog.
                int code = result.getResultCode();
                if (code == 3) {
                    handleSinaResult(result.getLoginResult());
                } else if (code == 2) {
                    handleTencentResult(result.getLoginResult());
                } else if (code == 15) {
                    handleWeixinResult(result.getLoginResult());
                }
                dismissLoadingDialog();
            }
        }
    };

    /**
     * Opens the screen with the given mode, for callers that do not need a result.
     */
    public static void start(Context context, int mode) {
        Intent intent = createIntent(context);
        intent.putExtra(MODE_EXTRA_KEY, mode);
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginCollectionActivity.class);
        return intent;
    }

    /**
     * Same intent as start builds, returned without launching so the caller can start it, for
     * example for a result.
     */
    public static Intent createIntentWithMode(Context context, int mode) {
        Intent intent = new Intent();
        intent.setClass(context, LoginCollectionActivity.class);
        intent.putExtra(MODE_EXTRA_KEY, mode);
        return intent;
    }

    /**
     * Mode 11 is in onCreate's exclusion list, so the account-bind sync and the account change
     * listener are skipped.
     */
    public static void startWithAccountMode(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(MODE_EXTRA_KEY, 11);
        context.startActivity(intent);
    }

    public static void startWithDefaultMode(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(MODE_EXTRA_KEY, 0);
        context.startActivity(intent);
    }

    /**
     * The caller receives RESULT_OK in onActivityResult for requestCode once login completes,
     * because every success path calls setResult(RESULT_OK) before finish.
     */
    public static void startForResult(final Activity activity, final int loginMode,
                                      final int requestCode) {
        Intent intent = createIntent(activity);
        intent.putExtra(MODE_EXTRA_KEY, loginMode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the main-grid dialog with id 28 first. The login screen starts only when that dialog
     * returns the positive button; any other button does nothing.
     */
    public static void startForResultAfterConfirm(final Activity activity, final int loginMode,
                                                  final int requestCode) {
        MainGridUtil.showMainGridDialog(activity, 28,
                new CustomAlertDialog.DialogListener() {
                    @Override
                    public void onResult(int res, int id, boolean flag) {
                        switch (id) {
                            case 28:
                                if (res == Dialog.BUTTON_POSITIVE) {
                                    Intent intent = createIntent(activity);
                                    intent.putExtra(MODE_EXTRA_KEY, loginMode);
                                    activity.startActivityForResult(intent, requestCode);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP an existing instance above other activities is reused and
     * receives onNewIntent. The OK extra then makes handleLoginIntent finish it with RESULT_OK.
     */
    public static void startClearTask(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(RESPONSE_OK_KEY, OK_VALUE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent dataIntent) {
        // Only RESULT_OK is handled. Request 102 is the captcha check started for code 10801 and
        // retries the saved login through the pending-request path. Request 101 is accepted and
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    break;
                case 102:
                    loginBoundAccount(loginResult);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and posts a transfer request. Whatever the outcome,
     * it dismisses the dialog, shows a success or failure toast and then continues with
     * onLoginSuccess, so a failed transfer never blocks login.
     */
    private void transferServerData(final int requestId,
                                    final AppUserInfo mAppUserInfo) {
        showProgress();
        PostBaseRequest<Boolean> mRequestPost = new PrisRequestPost()
                .withCurrent()
                .withConverter(new IConverter<ResponseEntity, Boolean>() {
                    @Override
                    public Boolean convert(ResponseEntity t) {
                        // A transfer counts as successful only when the JSON body exists and its
                        // code is 0. A missing body, or a missing code that defaults to -1, gives
                        // false.
                        boolean isTransferOk = false;
                        JSONObject object = t.getJsonObject();
                        if (object != null) {
                            int code = object.optInt("code", -1);
                            if (code == 0) {
                                isTransferOk = true;
                            }
                        }
                        return isTransferOk;
                    }
                });

        mRequestPost.execute(new BaseCallBack<Boolean>() {
            @Override
            public void onError(ResponseError error) {
                dismissProgress2();
                ToastUtils.showToast(LoginCollectionActivity.this, R.string.transfer_server_data_fail);
                onLoginSuccess(requestId, mAppUserInfo);
            }

            @Override
            public void onSuccess(Boolean data) {
                dismissProgress2();
                if (data) {
                    ToastUtils.showToast(LoginCollectionActivity.this, R.string.transfer_server_data_success);
                } else {
                    ToastUtils.showToast(LoginCollectionActivity.this, R.string.transfer_server_data_fail);
                }
                onLoginSuccess(requestId, mAppUserInfo);
            }
        });
    }

    /**
     * Finishes a login in one of two ways. The password path, matched by loginRequestId, clears
     * cached account data and goes through finishLogin. Any other id saves points and rank and
     * posts the login event before checking pendingRequestIds, so those two steps also run for ids
     * this screen did not start.
     */
    private void onLoginSuccess(int requestId, AppUserInfo mAppUserInfo) {
        if (mAppUserInfo != null) {
            // Stored so that the next visit to this screen can mark the last-used login method
            // through updateLastLoginView.
            PrefConfig.setLastLoginAccountType(mAppUserInfo.getAccountType());
        }
        QiyuUtil.updateUserInfo();
        if (requestId == loginRequestId) {
            PRISAccountUIOperation.clearAccountData(context);
            loginButton.setText(R.string.login_button);
            finishLogin(requestId, mAppUserInfo);
            EventBus.getDefault().post(new LoginAndOutEvent(true, loginMode, true));
            // Reports the trimmed account name with event 594, or null if nameEdit was already
            // cleared by onDestroy.
            PrisStatistic.reportEvent(getStatisticPageName(), 594, nameEdit != null ? nameEdit.getEditableText().toString().trim() : null);
        } else {
            // bindState and bindCount are kept for openMainOrRecommend, which decides between the
            // recommend page and the main grid.
            bindState = mAppUserInfo.getPoints();
            bindCount = mAppUserInfo.getRank();
            EventBus.getDefault().post(new LoginAndOutEvent(true, loginMode, true));
            // Only a result this screen requested goes on to close it. The list removal also keeps
            // a repeated callback from finishing it twice.
            if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
                PRISAccountUIOperation.clearAccountData(getApplicationContext());
                dismissLoadingDialog();
                if (mAppUserInfo.hasFlag()) {
                    // Maps the account type to the final-step type. Account type 3 gives 2, 5
                    // gives 15, and anything else gives 3. Account type 40 skips the final step
                    // and goes straight to finishAfterLogin.
                    int type = 3;
                    if (mAppUserInfo.getAccountType() == 3) {
                        type = 2;
                    } else if (mAppUserInfo.getAccountType() == 5) {
                        type = 15;
                    }
                    if (mAppUserInfo.getAccountType() == 40) {
                        finishAfterLogin();
                    } else {
                        WeiboLoginFinalStep.startWithUserInfo(this, type, mAppUserInfo);
                    }
                } else {
                    finishAfterLogin();
                }
            }
        }
    }

    /**
     * Cancels notification 256 and closes the screen with RESULT_OK. Source 9 opens the main grid
     * first. Otherwise a flagged user opens the final login step with type 0, and that branch
     * returns early after the same result and finish steps.
     */
    private void finishLogin(int requestId, AppUserInfo mAppUserInfo) {
        NotifyUtils.cancelNotification(this.context, 256);
        if (fromSource == 9) {
            PRISService.getInstance().getAccountId();
            MainGridActivity.start(this);

        } else if (mAppUserInfo != null && mAppUserInfo.hasFlag()) {
            WeiboLoginFinalStep.startWithUserInfo(this, 0, mAppUserInfo);
            setResult(Activity.RESULT_OK, null);
            setLoginButtonEnabled(false);
            finish();
            return;
        }
        setResult(Activity.RESULT_OK, null);
        setLoginButtonEnabled(false);
        finish();
    }

    /**
     * Mode 0 opens the main grid and mode 7 chooses between the recommend page and the main grid.
     * Every other mode just returns RESULT_OK to the caller.
     */
    private void finishAfterLogin() {
        switch (loginMode) {
            case 0:
                MainGridActivity.start(this);
                break;
            case 7:
                openMainOrRecommend();
                break;
            default:
                break;
        }
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    /**
     * The recommend page opens only when points and rank are both 0 and PrefConfig reports a first
     * login. For example, 0 points, rank 0 and a first login open the recommend page, while 5
     * points open the main grid.
     */
    private void openMainOrRecommend() {
        if (bindState == 0 && bindCount == 0) {
            if (PrefConfig.isFirstLogin()) {
                RecommendActivity.start(this, false);
                return;
            }
        }
        MainGridActivity.start(context);
    }

    /**
     * Creates a dialog only when none is showing, so repeated calls do not stack dialogs.
     * Exceptions are printed rather than thrown, for example when the window can no longer show a
     * dialog.
     */
    private void showProgress() {
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = CustomProgressDialog.createDialog(this);
                progressDialog
                        .setMessage(getString(R.string.transfering_server_data));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the reference after dismissing so that showProgress builds a fresh dialog next time.
     */
    private void dismissProgress2() {
        if (null != progressDialog) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A restored state supplies only the mode. fromSource is read from the intent only on a
        // fresh start.
        if (savedInstanceState != null) {
            loginMode = savedInstanceState.getInt(MODE_EXTRA_KEY, 0);
        } else {
            Intent intent = getIntent();
            if (null != intent) {
                loginMode = intent.getIntExtra(MODE_EXTRA_KEY, 0);
                fromSource = intent.getIntExtra("from", 0);
            }
        }
        // Mode 7 turns the slide-out exit off; every other mode turns it on. This is set before
        // super.onCreate runs.
        if (loginMode == 7) {
            setAnimateExit(false);
        } else {
            setAnimateExit(true);
        }
        // Runs after setAnimateExit so that the exit animation setting is in place when the base
        // class initializes.
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);
        context = this;
        // When the intent carries the OK flag the activity finishes at once. No layout is inflated
        // and no callbacks are registered, so onDestroy must tolerate null views and listeners.
        if (!handleLoginIntent(getIntent())) {
            SocialService.getInstance().addCallback(socialCallback);
            getBackButton().setImageResource(R.drawable.common_icon_close);
            setHeadButtonVisibility(View.GONE);
            setTitle(R.string.page_login);

            setContentView(R.layout.login_collection);
            layoutRoot = findViewById(R.id.collection_layout);
            // Recomputes keyboardHeight on every layout change. onDestroy removes the listener.
            layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutRoot.setOnClickListener(this);
            nameEdit = (EditText) findViewById(R.id.ui_login_name);
            passwordEdit = (EditText) findViewById(R.id.ui_login_password);
            // Pre-fills the last account and moves focus to the password, so the user only types
            // the password.
            String mAccountName = PrefConfig.getLatestLoginAccount();
            if (!TextUtils.isEmpty(mAccountName)) {
                nameEdit.setText(mAccountName);
                passwordEdit.requestFocus();
            }
            loginButton = (Button) findViewById(R.id.ui_login_button_login);
            registerView = (TextView) findViewById(R.id.phone_register);
            forgetView = findViewById(R.id.ui_login_forget);
            sinaWeiboPass = findViewById(R.id.sina_weibo_pass);
            neteasePass = findViewById(R.id.netease_pass);
            wechatPass = findViewById(R.id.wechat_pass);
            huaweiPass = findViewById(R.id.huawei_pass);
            huaweiLayout = (LinearLayout) findViewById(R.id.huawei_layout);

            weixinLastLogin = findViewById(R.id.weixin_last_login);
            huaweiLastLogin = findViewById(R.id.huawei_last_login);
            weiboLastLogin = findViewById(R.id.weibo_last_login);
            mailLastLogin = findViewById(R.id.mail_last_login);
            mobileLastLogin = findViewById(R.id.iv_mobile_last_login);
            // Password fields default to a monospace face; setting DEFAULT gives the hint and text
            // the same font as the name field.
            passwordEdit.setTypeface(Typeface.DEFAULT);
            protocolText = (TextView) findViewById(R.id.tv_user_protocol);
            protocolIcon = (ImageView) findViewById(R.id.iv_user_protocol);
            updateProtocolState(protocolText, protocolIcon);
            setProtocolSpan(protocolText);
            // Modes 11, 13, 14, 15, 18, 19, 21, 27, 28 and 32 skip the bind sync. All other modes
            // sync now and again on every account change, and each sync id is tracked in
            // pendingRequestIds.
            if (loginMode != 11
                    && loginMode != 13
                    && loginMode != 14
                    && loginMode != 15
                    && loginMode != 19
                    && loginMode != 18
                    && loginMode != 21
                    && loginMode != 27
                    && loginMode != 28
                    && loginMode != 32) {
                refreshAccountBindRequest();
                accountChangeListener = new AccountManager.IAccountChange() {
                    @Override
                    public void onAccountChanged(int requestId) {
                        refreshAccountBindRequest();
                    }
                };
                AccountManager.getInstance().addChangeListener(
                        accountChangeListener);
            }

            nameEdit.addTextChangedListener(nameWatcher);
            passwordEdit.addTextChangedListener(passwordWatcher);
            passwordEdit.setOnFocusChangeListener(passwordFocusListener);
            loginButton.setOnClickListener(this);
            forgetView.setOnClickListener(this);
            sinaWeiboPass.setOnClickListener(this);
            neteasePass.setOnClickListener(this);
            wechatPass.setOnClickListener(this);
            huaweiPass.setOnClickListener(this);
            registerView.setOnClickListener(this);
            protocolText.setOnClickListener(this);
            protocolIcon.setOnClickListener(this);
            // A negative stored type shows no last-login badge. The badges stay as laid out in
            // XML.
            int lastLoginType = PrefConfig.getLastLoginAccountType();
            if (lastLoginType >= 0) {
                updateLastLoginView(lastLoginType);
            }
            // The button stays disabled until both fields are valid, as checked by the text
            // watchers.
            setLoginButtonEnabled(false);


            // Skin-specific tip text from PrefConfig is shown as HTML. An empty value falls back
            // to the built-in string resource.
            if (PrefConfig.isNewUser()) {
                TextView newUserTipsView = (TextView) findViewById(R.id.tv_new_user_welfare_tips);
                String newUserTips;
                if (PRISActivitySetting.isDefaultSkin(context)) {
                    newUserTips = PrefConfig.getNewUserLoginText();
                } else {
                    newUserTips = PrefConfig.getNewUserLoginTextNight();
                }
                if (!TextUtils.isEmpty(newUserTips)) {
                    newUserTipsView.setText(Html.fromHtml(newUserTips));
                } else {
                    newUserTipsView.setText(Html.fromHtml(getString(R.string.login_new_user_tips_desc)));
                }
                findViewById(R.id.new_user_tips_container).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.new_user_tips_container).setVisibility(View.GONE);
            }

            // The Huawei sign-in row appears only on the primary channel.
            if (!Util.isPrimaryChannel()) {
                huaweiLayout.setVisibility(View.GONE);
            }
            MAStatistic.trackPoint("z-78", new String[0]);
        }
    }

    /**
     * Returns true when the protocol has not been accepted. The caller then stops the click after
     * the keyboard is hidden and a toast is shown, and false lets it go on.
     */
    private boolean checkProtocolAgreed() {
        if (!PrefConfig.isAgreeUserProtocol()) {
            hideKeyboard();
            ToastUtils.showToast(this, R.string.must_agree_login_user_protocol);
            return true;
        }
        return false;
    }

    /**
     * Both views share one selected state that mirrors the stored agreement flag, so their
     * drawables show checked or unchecked together.
     */
    private void updateProtocolState(TextView etv, ImageView icv) {
        boolean protocolAgreed = PrefConfig.isAgreeUserProtocol();
        etv.setSelected(protocolAgreed);
        icv.setSelected(protocolAgreed);
    }

    /**
     * Colors three fixed character ranges of the protocol string, 5 to 9, 12 to 16 and 19 to 40,
     * and makes each one open its own page in BrowserActivity. The string resource must be at
     * least 40 characters long, because setSpan throws IndexOutOfBoundsException for ranges past
     * the end.
     */
    private void setProtocolSpan(final TextView etv) {
        int color;
        // The default skin uses the _black color variant and other skins use the plain one.
        if (PRISActivitySetting.isDefaultSkin(this)) {
            color = getResources().getColor(R.color.color_146FD2_black);
        } else {
            color = getResources().getColor(R.color.color_146FD2);
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(getResources().getString(R.string.login_user_protocol));
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        sb.setSpan(fcs, 5, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        final int finalColor = color;
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BrowserActivity.startBrowser(context, "https://m.reader.example/help/agreement.do?internal=true", 100, 40);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(finalColor);
                ds.setUnderlineText(false);
            }
        };
        sb.setSpan(clickableSpan, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(color), 12, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BrowserActivity.startBrowser(context, "https://m.reader.example/cms/16042/policy.html", 100, 40);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(finalColor);
                ds.setUnderlineText(false);
            }
        };
        sb.setSpan(clickableSpan, 12, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(color), 19, 40, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BrowserActivity.startBrowser(context, "https://m.reader.example/cms/18047/childPolicy.html", 100, 40);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(finalColor);
                ds.setUnderlineText(false);
            }
        };
        sb.setSpan(clickableSpan, 19, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops the tapped link from being tinted. LinkMovementMethod is
        // needed for ClickableSpan to receive taps at all.
        etv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        etv.setMovementMethod(LinkMovementMethod.getInstance());
        etv.setText(sb);
    }

    /**
     * Shows only the badge for the stored account type: 0 mail, 1 mobile, 2 Weibo, 5 WeChat, 40
     * Huawei. Any other value hides all five badges.
     */
    private void updateLastLoginView(int loginBy) {
        if (loginBy >= 0) {
            switch (loginBy) {
                case 0:
                    weixinLastLogin.setVisibility(View.INVISIBLE);
                    weiboLastLogin.setVisibility(View.INVISIBLE);
                    mailLastLogin.setVisibility(View.VISIBLE);
                    mobileLastLogin.setVisibility(View.INVISIBLE);
                    huaweiLastLogin.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    weixinLastLogin.setVisibility(View.INVISIBLE);
                    weiboLastLogin.setVisibility(View.INVISIBLE);
                    mailLastLogin.setVisibility(View.INVISIBLE);
                    mobileLastLogin.setVisibility(View.VISIBLE);
                    huaweiLastLogin.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    weixinLastLogin.setVisibility(View.INVISIBLE);
                    weiboLastLogin.setVisibility(View.VISIBLE);
                    mailLastLogin.setVisibility(View.INVISIBLE);
                    mobileLastLogin.setVisibility(View.INVISIBLE);
                    huaweiLastLogin.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    weixinLastLogin.setVisibility(View.VISIBLE);
                    weiboLastLogin.setVisibility(View.INVISIBLE);
                    mailLastLogin.setVisibility(View.INVISIBLE);
                    mobileLastLogin.setVisibility(View.INVISIBLE);
                    huaweiLastLogin.setVisibility(View.INVISIBLE);
                    break;
                case 40:
                    weixinLastLogin.setVisibility(View.INVISIBLE);
                    weiboLastLogin.setVisibility(View.INVISIBLE);
                    mailLastLogin.setVisibility(View.INVISIBLE);
                    mobileLastLogin.setVisibility(View.INVISIBLE);
                    huaweiLastLogin.setVisibility(View.VISIBLE);
                    break;
                default:
                    weixinLastLogin.setVisibility(View.INVISIBLE);
                    weiboLastLogin.setVisibility(View.INVISIBLE);
                    mailLastLogin.setVisibility(View.INVISIBLE);
                    mobileLastLogin.setVisibility(View.INVISIBLE);
                    huaweiLastLogin.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Starts a database sync and tracks its id, so onValueLoaded can claim the result.
     */
    private void refreshAccountBindRequest() {
        int requestId = SocialService.syncDatabase();
        pendingRequestIds.add(Integer.valueOf(requestId));
    }

    /**
     * Reached when startClearTask reuses this instance. A plain intent without the OK flag is
     * ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (null != intent) {
            handleLoginIntent(intent);
        }
    }

    /**
     * Returns true and finishes when the intent's response extra equals OK. The next screen
     * follows the same mode rules as finishAfterLogin: 0 opens the main grid, 7 chooses between
     * recommend and main, and other modes only set RESULT_OK.
     */
    private boolean handleLoginIntent(Intent intent) {
        boolean isHandled = false;
        String flag = intent.getStringExtra(RESPONSE_OK_KEY);
        if (OK_VALUE.equals(flag)) {
            switch (loginMode) {
                case 0:
                    MainGridActivity.start(this);
                    setResult(Activity.RESULT_OK, null);
                    finish();
                    break;
                case 7:
                    openMainOrRecommend();
                    setResult(Activity.RESULT_OK, null);
                    finish();
                    break;
                default:
                    setResult(Activity.RESULT_OK, null);
                    finish();
                    break;
            }
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MODE_EXTRA_KEY, loginMode);
    }

    /**
     * Unregisters what onCreate registered and nulls the edit fields. The null checks cover the
     * path where handleLoginIntent finished the activity before the views were created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialService.getInstance().removeCallback(socialCallback);
        if (accountChangeListener != null) {
            AccountManager.getInstance().removeChangeListener(
                    accountChangeListener);
            accountChangeListener = null;
        }
        if (nameEdit != null) {
            nameEdit.removeTextChangedListener(nameWatcher);
            nameEdit = null;
        }
        if (passwordEdit != null) {
            passwordEdit.removeTextChangedListener(passwordWatcher);
            passwordEdit.setOnFocusChangeListener(null);
            passwordEdit = null;
        }
        if (layoutRoot != null) {
            layoutRoot.getViewTreeObserver().removeGlobalOnLayoutListener(
                    layoutListener);
        }
    }

    /**
     * Replaces any open dialog with one naming the provider and the already-bound user. It offers
     * direct login, binding another account, or cancel. Type 15 skips the dialog and opens WeChat
     * binding directly. The tapped button's tag carries the LoginResult given to
     * SocialDialogBuilder.
     */
    private void showBoundAccountDialog(LoginResult loginResult) {
        if (boundAccountDialog != null) {
            boundAccountDialog.dismiss();
            boundAccountDialog = null;
        }
        String name = "unknown";
        switch (loginResult.getType()) {
            case 3:
                name = getString(R.string.weibo_type_sina_name_text);
                break;
            case 2:
                name = getString(R.string.weibo_type_tencent_name_text);
                break;
            case 15:
                name = getString(R.string.weibo_type_weixin_name_text);
                MBlogBindActivity.startBindingChecked(this, 15, true);
                return;
            default:
                break;
        }
        String msg = getString(R.string.anonymous_already_bound_message_format_text, name, loginResult.getUserName());
        SocialDialogBuilder builder = new SocialDialogBuilder(this, loginResult);
        boundAccountDialog = builder.createDialog(msg, R.string.bound_account_dlg_title_text,
                R.string.bound_account_login_direct_btn,
                R.string.bound_account_switch_account_btn, R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int id = v.getId();
                        LoginResult bindResult = (LoginResult) v.getTag();
                        if (id == SocialDialogBuilder.yesButtonId) {
                            showLoadingDialog();
                            loginBoundAccount(bindResult);
                        } else if (id == SocialDialogBuilder.middleButtonId) {
                            bindBoundAccount(bindResult);
                        } else if (id == SocialDialogBuilder.cancelButtonId) {
                            dismissBoundAccountDialog();
                        }
                    }
                });
    }

    /**
     * Closes the dialog and logs in with the bound account. The id goes into pendingRequestIds, so
     * the result arrives through onLoginResult or onUserInfoLoaded on the non-password path.
     */
    private void loginBoundAccount(LoginResult bound) {
        dismissBoundAccountDialog();
        showLoadingDialog();
        int requestId = SocialService.login(bound);
        pendingRequestIds.add(Integer.valueOf(requestId));
    }

    /**
     * Opens the binding screen for Sina (3), Tencent (2) or WeChat (15). Any other type only
     * closes the dialog.
     */
    private void bindBoundAccount(LoginResult loginResult) {
        dismissBoundAccountDialog();
        if (loginResult.getType() == 3) {
            MBlogBindActivity.startBindingChecked(this, 3, true);
        } else if (loginResult.getType() == 2) {
            MBlogBindActivity.startBindingChecked(this, 2, true);
        } else if (loginResult.getType() == 15) {
            MBlogBindActivity.startBindingChecked(this, 15, true);
        }
    }

    private void dismissBoundAccountDialog() {
        if (boundAccountDialog != null) {
            boundAccountDialog.dismiss();
            boundAccountDialog = null;
        }
    }

    /**
     * Uses the same dialog slot as showBoundAccountDialog, so only one of the two can be open. It
     * has a single rebind button, since -1 hides the other two, and any tap closes it.
     */
    private void showTokenExpiredDialog(LoginResult loginResult) {
        if (boundAccountDialog != null) {
            boundAccountDialog.dismiss();
            boundAccountDialog = null;
        }
        if (loginResult != null) {
            String name = "unknown";
            switch (loginResult.getType()) {
                case 3:
                    name = getString(R.string.weibo_type_sina_name_text);
                    break;
                case 2:
                    name = getString(R.string.weibo_type_tencent_name_text);
                    break;
                default:
                    break;
            }
            String msg = getString(R.string.weibo_account_token_expired_format_text, name, loginResult.getUserName());
            SocialDialogBuilder builder = new SocialDialogBuilder(this, loginResult);
            boundAccountDialog = builder.createDialog(msg, R.string.bound_account_dlg_title_text,
                    R.string.weibo_token_expired_handle_btn_text,
                    -1, -1,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int id = v.getId();
                            LoginResult bindResult = (LoginResult) v.getTag();
                            if (id == SocialDialogBuilder.yesButtonId) {
                                bindWeiboAccount(bindResult);
                            }
                            dismissBoundAccountDialog();
                        }
                    });

        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // isLoginButtonId also records the click statistic, so login-type clicks are counted even
        // when the protocol check then stops them.
        if (isLoginButtonId(id) && checkProtocolAgreed()) {
            return;
        }
        switch (id) {
            case R.id.collection_layout:
                hideKeyboard();
                break;
            case R.id.ui_login_button_login:
                loginWithPassword();
                break;
            case R.id.ui_login_forget:
                startForgetPassword();
                break;
            case R.id.sina_weibo_pass:
                loginSina();
                break;
            case R.id.netease_pass:
                loginNetease();
                break;
            case R.id.wechat_pass:
                loginWechat();
                break;
            case R.id.huawei_pass:
                loginHuawei();
                break;
            case R.id.phone_register:
                startRegister();
                break;
            // Toggles the stored agreement and both views' selected state together, so
            // updateProtocolState and the views stay in sync.
            case R.id.tv_user_protocol:
            case R.id.iv_user_protocol:
                if (PrefConfig.isAgreeUserProtocol()) {
                    protocolText.setSelected(false);
                    protocolIcon.setSelected(false);
                    PrefConfig.setAgreeUserProtocol(false);
                } else {
                    PrefConfig.setAgreeUserProtocol(true);
                    protocolText.setSelected(true);
                    protocolIcon.setSelected(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the root view's window token, which works whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(layoutRoot.getWindowToken(), 0);
    }

    /**
     * Matches the seven buttons that start login, registration or password recovery, and reports
     * each one through reportLoginClick as a side effect.
     */
    private boolean isLoginButtonId(int id) {
        boolean isLoginButton = false;
        if (id == R.id.ui_login_button_login || id == R.id.phone_register ||
                id == R.id.ui_login_forget ||
                id == R.id.sina_weibo_pass || id == R.id.netease_pass ||
                id == R.id.wechat_pass || id == R.id.huawei_pass) {
            reportLoginClick(id);
            isLoginButton = true;
        }
        return isLoginButton;
    }

    /**
     * Sends the agreement flag and a button code. For example, a WeChat tap before agreeing sends
     * "0" and "3".
     */
    private void reportLoginClick(int id) {
        int typeCode = -1;
        switch (id) {
            case R.id.ui_login_button_login:
                typeCode = 0;
                break;
            case R.id.ui_login_forget:
                typeCode = 1;
                break;
            case R.id.phone_register:
                typeCode = 2;
                break;
            case R.id.wechat_pass:
                typeCode = 3;
                break;
            case R.id.sina_weibo_pass:
                typeCode = 4;
                break;
            case R.id.netease_pass:
                typeCode = 5;
                break;
            case R.id.huawei_pass:
                typeCode = 6;
                break;
            default:
                break;
        }
        if (typeCode >= 0) {
            MAStatistic.trackPoint("z-77", new String[]{PrefConfig.isAgreeUserProtocol() ? "1" : "0", String.valueOf(typeCode)});
        }
    }

    /**
     * Sets both clickable and enabled so the button ignores taps and also draws its disabled
     * state.
     */
    private void setLoginButtonEnabled(boolean enable) {
        loginButton.setClickable(enable);
        loginButton.setEnabled(enable);
    }

    /**
     * The name must pass Utils.isValidLoginName after trimming. The password only has to be
     * non-empty and is not trimmed, so a password of spaces counts as valid.
     */
    private boolean isInputValid() {
        return isValidAccount(nameEdit.getEditableText().toString().trim())
                && isNotEmpty(passwordEdit.getEditableText().toString());
    }

    /**
     * Runs whenever the password field gains or loses focus. It refreshes the button state and
     * warns about a non-empty but invalid name, but stays silent while the name is empty.
     */
    private void checkNameField() {
        if (nameEdit != null) {
            String value = nameEdit.getEditableText().toString().trim();
            if (isInputValid()) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }
            if (!TextUtils.isEmpty(value) && !isValidAccount(value)) {
                ToastUtils.showToastAtPosition(context, R.string.login_name_invalid, 0, Gravity.BOTTOM, 0, keyboardHeight);
            }
        }
    }

    private boolean isValidAccount(String name) {
        return (!TextUtils.isEmpty(name)) && (Utils.isValidLoginName(name));
    }


    private boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    private void startRegister() {
        PAccountSetupStepOne.startRegister(this);
    }

    private void startForgetPassword() {
        PAccountSetupStepOne.startFindPassword(this);
    }

    private void bindWeiboAccount(final LoginResult bindResult) {
        int type = bindResult.getType();
        if (type == 3) {
            MBlogBindActivity.startBindingChecked(this, 3, true);
        } else if (type == 2) {
            MBlogBindActivity.startBindingChecked(this, 2, true);
        }
    }

    private void loginSina() {
        showLoadingDialog();
        // Starts the Sina lookup. The result comes back in onWeiboResultLoaded with code 3 and is
        // handled by handleSinaResult.
        int requestId = SocialService.deleteDbOp(3);
        pendingRequestIds.add(Integer.valueOf(requestId));
    }

    /**
     * A null result means no account is bound yet, so the binding screen opens. A bound result
     * shows the bound-account dialog only when no user is logged in; otherwise nothing happens.
     */
    private void handleSinaResult(LoginResult loginResult) {
        if (loginResult == null) {
            MBlogBindActivity.startBindingChecked(this, 3, true);
        } else {
            if (!PRISService.getInstance().isLoggedIn()) {
                showBoundAccountDialog(loginResult);
            }
        }
    }

    private void loginNetease() {
        LoginActivity.start(context, 0);
    }

    /**
     * Same rules as handleSinaResult, for the Tencent type 2.
     */
    private void handleTencentResult(LoginResult loginResult) {
        if (loginResult == null) {
            MBlogBindActivity.startBindingChecked(this, 2, true);
        } else {
            if (!PRISService.getInstance().isLoggedIn()) {
                showBoundAccountDialog(loginResult);
            }
        }
    }

    /**
     * WeChat login needs the WeChat app. Without it only a toast is shown and no request starts.
     */
    private void loginWechat() {
        if (PrisAppLike.Instance().getIWXAPI().isWXAppInstalled()) {
            showLoadingDialog();
            int requestId = SocialService.deleteDbOp(15);
            pendingRequestIds.add(Integer.valueOf(requestId));
        } else {
            ToastUtils.showToast(this, R.string.login_collection_wechat_not_install);
        }
    }

    /**
     * Id of the last Huawei login request, which is also tracked in pendingRequestIds. It starts
     * at -1 before any sign-in.
     */
    private int huaweiRequestId = -1;

    /**
     * Connects to the Huawei service and signs in. On status 0 with an account, it builds a type
     * 13 LoginResult: the user name is the MD5 hex of the open id, the account is the access token
     * and the alias is the open id. The result then goes through the pending-request path. A
     * non-zero status closes the loading dialog, shows a failure toast and logs the status code.
     */
    private void loginHuawei() {
        showLoadingDialog();
        HuaweiService.connectWithListener(this, false, new HuaweiService.OnServiceConnectListener() {
            @Override
            public void onConnected(boolean connected) {

                HMSAgent.Hwid.signIn(true, new SignInHandler() {
                    @Override
                    public void onResult(int i, SignInHuaweiId signInHuaweiId) {
                        if (i == 0) {
                            String access_token = null;
                            String openId = null;
                            if (signInHuaweiId != null) {
                                access_token = signInHuaweiId.getAccessToken();
                                openId = signInHuaweiId.getOpenId();

                                LoginResult loginResult = new LoginResult(13);
                                loginResult.setUserName(MD5.md5Hex(openId.getBytes()));
                                loginResult.setAccount(access_token);
                                loginResult.setAlias(openId);
                                huaweiRequestId = SocialService.getInstance().login(loginResult);
                                pendingRequestIds.add(Integer.valueOf(huaweiRequestId));
                            }
                        } else {
                            dismissLoadingDialog();
                            LibToastUtils.showToastText(LoginCollectionActivity.this, "登录失败");
                            Log.d("HuaweiLogin", "hw login exception : " + i);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same rules as handleSinaResult, for the WeChat type 15.
     */
    private void handleWeixinResult(final LoginResult loginResult) {
        if (loginResult == null) {
            MBlogBindActivity.startBindingChecked(this, 15, true);
        } else {
            if (!PRISService.getInstance().isLoggedIn()) {
                showBoundAccountDialog(loginResult);
            }
        }
    }

    /**
     * Checks the name and then the password, each failure showing a toast above the keyboard. It
     * then disables the button, shows a waiting label and stores the request id. onLoginResult
     * re-enables the button when the login fails.
     */
    private void loginWithPassword() {
        String name = nameEdit.getEditableText().toString().trim();
        String password = passwordEdit.getEditableText().toString();
        if (!isValidAccount(name)) {
            ToastUtils.showToastAtPosition(context, R.string.login_name_invalid, 0, Gravity.BOTTOM, 0, keyboardHeight);
            return;
        }
        if (!isNotEmpty(password)) {
            ToastUtils.showToastAtPosition(context, R.string.error1, 0, Gravity.BOTTOM, 0, keyboardHeight);
            return;
        }
        setLoginButtonEnabled(false);
        loginButton.setText(R.string.waitting_login_text);
        LoginResult loginResult = SocialLoginUtils.createAlreadyBoundResult(name, password);
        loginRequestId = SocialService.login(loginResult);
    }


    private TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            // Limits the name to 11 characters. For example, typing a 12th digit into
            // "12345678901" cuts the text back to those 11 digits and puts the cursor at position
            // 11. setText runs the watcher again, but the text is then exactly 11 characters, so
            // it stops.
            String name = s.toString();
            if (name.length() > 11) {
                nameEdit.setText(name.substring(0, 11));
                ToastUtils.showToast(LoginCollectionActivity.this, R.string.login_account_over_length);
                nameEdit.setSelection(11);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Keeps the button state in step with every edit to the name.
            if (isInputValid()) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }
            // When the name exactly matches the account stored in PRISConfig, the stored password
            // is filled in. That edit also triggers passwordWatcher, which refreshes the button.
            if (s.toString().equals(PRISConfig.getAccountName())) {
                passwordEdit.setText(PRISConfig.getAccountPassword());
            }
        }

    };

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Refreshes the button after each password edit, including the fill from nameWatcher.
        @Override
        public void afterTextChanged(Editable s) {
            if (isInputValid()) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }
        }
    };
    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            checkNameField();
        }
    };

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The visible frame ends at the top of the keyboard. For example, a 1920-pixel root
            // view with a visible bottom of 1200 gives 720. With the keyboard hidden the value
            // falls back to about 0.
            Rect r = new Rect();
            layoutRoot.getWindowVisibleDisplayFrame(r);
            int screenHeight = layoutRoot.getRootView().getHeight();
            keyboardHeight = screenHeight - r.bottom;
        }
    };

    @Override
    protected void goBack() {
        // Records exit event z-79 before the default back handling closes the screen.
        MAStatistic.trackPoint("z-79", new String[0]);
        super.goBack();
    }
}

/*
 * Drives an account/password sign-in screen. As the user types a name, a drop-down list offers
 * completions from stored social accounts or from a fixed set of mail suffixes. The login button
 * is enabled only while the name passes the email or phone check and the password is non-empty.
 * Submitting hands the credentials to URSdk, and its onSuccess passes the returned token to
 * SocialService.login. The id of that request is kept in socialRequestId, so only matching
 * callbacks finish the screen or restore the button. socialCallback is registered in onCreate and
 * removed in onDestroy, which also nulls the view fields; that is why later lifecycle methods
 * check them for null.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.NotifyUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.pris.R;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.urs.URSConstants;
import com.netease.pris.util.AndroidUtil;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.WeiboLoginFinalStep;
import com.netease.social.utils.SocialLoginUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends ActivityEx implements View.OnClickListener, URSAPICallback {
    public static final String[] emailSuffixes = {"@163.com", "@126.com", "@yeah.net", "@vip.163.com", "@vip.126.com", "@popo.163.com", "@188.com", "@vip.188.com", "@qq.com", "@yahoo.com", "@sina.com"};
    /**
     * Read from the "from" extra, or 0 when the extra is absent; onLoginSuccess compares it with 9
     * to choose where to go next.
     */
    private int loginFrom;
    private TextView forgetPasswordView;
    private RecyclerView suggestionList;

    /**
     * Holds the id returned by SocialService.login for the current attempt, and stays 0 before any
     * request. Callbacks carrying any other id are ignored.
     */
    private int socialRequestId = 0;
    private Context context = null;

    public static void start(Context context, int from) {
        context.startActivity(createIntent(context, from));
    }

    /**
     * The caller's origin code travels as the "from" int extra and is read back in onCreate.
     */
    public static Intent createIntent(final Context context, int from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must precede setUpViews, which looks up every view by id. socialCallback
        // is added here, before any request, so results of requestSocialLogin can reach this
        // activity.
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);
        setTitle(R.string.login_activity_title);
        getBackButton().setImageResource(R.drawable.common_icon_close);
        setHeadButtonVisibility(View.GONE);
        setContentView(R.layout.ui_login_ued);

        SocialService.getInstance().addCallback(socialCallback);
        SocialService.updateDbOp(0);
        context = this;

        try {
            final Intent intent = getIntent();
            if (intent != null) {
                loginFrom = intent.getIntExtra("from", 0);
            }
        } catch (Exception e) {
            // finish() only schedules the close, so setUpViews below still runs in this call.
            finish();
        }

        setUpViews();
    }

    @Override
    public void onDestroy() {
        // The callback is removed first so no SocialService result arrives during teardown.
        // Nulling the inputs afterwards makes onPause, onResume, finish and onSuccess skip them.
        SocialService.getInstance().removeCallback(socialCallback);
        super.onDestroy();
        if (socialAccounts != null) {
            socialAccounts.clear();
            socialAccounts = null;
        }
        if (nameInput != null) {
            nameInput.removeTextChangedListener(nameWatcher);
            nameInput = null;
        }
        if (passwordInput != null) {
            passwordInput.removeTextChangedListener(passwordWatcher);
            passwordInput.setOnFocusChangeListener(null);
            passwordInput = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nameInput != null) {
            hideSoftInput(nameInput);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-shows the keyboard for whichever input holds focus, posted 150 ms later on that
        // view's queue.
        if (nameInput != null && nameInput.isFocused()) {
            nameInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput(nameInput);
                }
            }, 150);
        } else if (passwordInput != null && passwordInput.isFocused()) {
            passwordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput(passwordInput);
                }
            }, 150);
        }
    }

    private void setUpViews() {
        nameInput = (EditText) findViewById(R.id.ui_login_name);
        passwordInput = (EditText) findViewById(R.id.ui_login_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        loginButton = (Button) findViewById(R.id.ui_login_button_login);
        forgetPasswordView = (TextView) findViewById(R.id.ui_login_forget);

        // The remembered account is filled in before nameWatcher is attached. So the prefill
        // neither opens the suggestion list nor triggers the stored-password lookup, and focus
        // goes straight to the password field.
        String lastUser = PrefConfig.getLatestLoginAccountEmail();
        if (!TextUtils.isEmpty(lastUser)) {
            nameInput.setText(lastUser);
            passwordInput.requestFocus();
        }
        nameInput.addTextChangedListener(nameWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setOnFocusChangeListener(passwordFocusListener);

        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        suggestionList = (RecyclerView) findViewById(R.id.recycler_view);
        nameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(nameInput);
            }
        }, 150);

        // Starts disabled, because no watcher has evaluated the current text yet.
        setLoginButtonEnabled(false);

        // The tips text is chosen by isDefaultSkin and rendered as HTML. When the configured text
        // is empty, the string resource is used instead.
        if (PrefConfig.isNewUser()) {
            final TextView tvWelfare = findViewById(R.id.tv_new_user_welfare_tips);
            String tips = PRISActivitySetting.isDefaultSkin(context) ? PrefConfig.getNewUserLoginTextNight() : PrefConfig.getNewUserLoginText();
            if (!TextUtils.isEmpty(tips)) {
                tvWelfare.setText(Html.fromHtml(tips));
            } else {
                tvWelfare.setText(Html.fromHtml(getString(R.string.login_new_user_tips_desc)));
            }
            findViewById(R.id.new_user_tips_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.new_user_tips_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ui_login_button_login:
                submitLogin();
                break;
            case R.id.ui_login_forget:
                openFindPasswordPage();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the password-recovery page in whatever app handles ACTION_VIEW for the URI.
     */
    public void openFindPasswordPage() {
        Uri uri = Uri.parse("http://reg.163.com/naq/findPassword#/verifyAccount");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private boolean isValidName(String name) {
        // A name is accepted if it is non-empty and passes either the AndroidUtil email check or
        // the phone check. The watchers, the focus listener and submitLogin all use it.
        return !TextUtils.isEmpty(name) && (AndroidUtil.isValidEmail(name) || AndroidUtil.isValidPhone(name));
    }

    private boolean isValidPassword(String password) {
        // Any non-empty password passes; no length or character rule applies.
        if (!TextUtils.isEmpty(password)) {
            return true;
        }
        return false;

    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The suggestion list is rebuilt from scratch on every edit and hidden while the field
            // is empty.
            String inputName = s.toString();
            suggestionList.setVisibility(TextUtils.isEmpty(inputName) ? View.GONE : View.VISIBLE);
            suggestions.clear();
            // Stored social accounts that start with the typed text take priority. Suffix
            // completions are offered only when none match.
            if (socialAccounts != null) {
                for (String account : socialAccounts) {
                    if (account.startsWith(inputName)) {
                        suggestions.add(account);
                    }
                }
            }
            if (suggestions.size() == 0) {
                if (inputName.indexOf("@") == -1) {
                    for (String items : emailSuffixes) {
                        suggestions.add(inputName + items);
                    }
                } else {
                    // The text contains '@' here, so it is non-empty and the last-character check
                    // is in range. A trailing '@' gets every suffix, with the name cut at the
                    // first '@'.
                    if (inputName.charAt(inputName.length() - 1) == '@') {
                        String name = inputName.substring(0, inputName.indexOf("@"));
                        for (String items : emailSuffixes) {
                            suggestions.add(name + items);
                        }
                    } else {
                        int postfixindex = inputName.indexOf("@");
                        String postfix = inputName.substring(postfixindex);
                        String name = inputName.substring(0, postfixindex);
                        for (String items : emailSuffixes) {
                            if (items.startsWith(postfix)) {
                                suggestions.add(name + items);
                            }
                        }
                    }
                }
            }
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) suggestionList.getLayoutParams();
            // With three or fewer items, the list wraps its content and its bottom constraint is
            // unset (-1). With more, height 0 plus a bottom constraint to the parent (0) makes it
            // stretch down to the parent's bottom.
            if (suggestions.size() <= 3) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.bottomToBottom = -1;
            } else {
                params.height = 0;
                params.bottomToBottom = 0;
            }
            // A new layout manager and adapter are installed on every edit, and the adapter is
            // backed by the shared suggestions list.
            suggestionList.setLayoutManager(new LinearLayoutManager(context));
            suggestionList.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.dropdown_item, suggestions) {
                @Override
                protected void convert(BaseViewHolder helper, final String item) {
                    helper.setText(R.id.text1, item);
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setText re-enters this watcher synchronously, which rebuilds the
                            // list and makes it visible. The hide call therefore has to come after
                            // setText to stick.
                            nameInput.setText(item);
                            passwordInput.requestFocus();
                            suggestionList.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // This mirrors passwordWatcher, so editing the name alone can also enable or disable
            // the button.
            if (isValidName(nameInput.getEditableText().toString()) && isValidPassword(passwordInput.getEditableText().toString())) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }

            String ipbString = s.toString();
            // When the typed name equals the configured account name, its stored password is
            // filled in. That fires passwordWatcher, which re-evaluates the button.
            if (ipbString.equals(PRISConfig.getAccountName())) {
                passwordInput.setText(PRISConfig.getAccountPassword());
            }
        }
    };
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (isValidName(nameInput.getEditableText().toString()) && isValidPassword(passwordInput.getEditableText().toString())) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }
        }
    };

    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String name = nameInput.getEditableText().toString();
            if (isValidName(name) && isValidPassword(passwordInput.getEditableText().toString())) {
                setLoginButtonEnabled(true);
            } else {
                setLoginButtonEnabled(false);
            }
            if (!TextUtils.isEmpty(name) && !isValidName(name)) {
                Toast.makeText(context, R.string.login_name_invalid, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void submitLogin() {
        String accountName = nameInput.getEditableText().toString();
        String accountPass = passwordInput.getEditableText().toString();
        // The checks are repeated here even though the button is only enabled when both pass.
        if (!isValidName(nameInput.getEditableText().toString())) {
            Toast.makeText(context, R.string.login_name_invalid, Toast.LENGTH_SHORT).show();
        } else if (!isValidPassword(passwordInput.getEditableText()
                .toString())) {
            Toast.makeText(context, R.string.error1, Toast.LENGTH_SHORT).show();
        } else {
            // The button is disabled and its text changed before the SDK call, so a second tap
            // cannot start another login. The activity passed to customize implements
            // URSAPICallback, and its onSuccess or onError receives the outcome.
            setLoginButtonEnabled(false); // 点击后先弄为灰色，防止点之后多次登录
            loginButton.setText(R.string.waitting_login_text);
            URSdk sdk = URSdk.customize(LoginActivity.this).build();
            sdk.requestURSLogin(accountName, accountPass, new LoginOptions(LoginOptions.AccountType.EMAIL));
        }
    }

    private void requestSocialLogin(String account, String token) {
        // Keeps the returned id so socialCallback can match the response to this attempt.
        socialRequestId = SocialService.login(SocialLoginUtils.buildUrsLoginParams(account, token));
    }

    private void onLoginSuccess(int requestId, final AppUserInfo info) {
        NotifyUtils.cancelNotification(context, 256);
        // There are three exits. When loginFrom is 9, MainGridActivity is started. When info has
        // its flag set, WeiboLoginFinalStep is started. Otherwise the screen closes, and
        // LoginCollectionActivity is restarted with a cleared task if it is in the stack. Every
        // path sets RESULT_OK, disables the button and finishes.
        if (loginFrom == 9) {
            MainGridActivity.start((Context) this);
        } else {
            if (info != null && info.hasFlag()) {
                WeiboLoginFinalStep.startWithUserInfo(LoginActivity.this, 0, info);
            } else {
                setResult(RESULT_OK, null);
                setLoginButtonEnabled(false);
                finish();
                if (isActivityInStack(LoginCollectionActivity.class)) {
                    LoginCollectionActivity.startClearTask((Context) this);
                }
                return;
            }
        }
        setResult(RESULT_OK, null);
        setLoginButtonEnabled(false);
        finish();
    }


    private void setLoginButtonEnabled(final boolean enabled) {
        // Clickability and enabled state are always toggled together.
        loginButton.setClickable(enabled);
        loginButton.setEnabled(enabled);
    }

    @Override
    public void finish() {
        // Hides the keyboard from the password field before closing. After onDestroy the field is
        // null and this step is skipped.
        if (passwordInput != null) {
            hideSoftInput(passwordInput);
        }
        super.finish();
    }

    @Override
    public void onSuccess(URSAPI api, Object result, Object originResult) {
        // Only URSMailAccount results go on to the social login, and nothing happens once
        // onDestroy has nulled nameInput. The typed name is preferred as the account, falling back
        // to the SDK username when the field is empty.
        if (nameInput != null) {
            if (result instanceof URSMailAccount) {
                URSMailAccount mailAccount = (URSMailAccount) result;
                requestSocialLogin(TextUtils.isEmpty(nameInput.getEditableText().toString()) ? mailAccount.getUsername() : nameInput.getEditableText().toString(), mailAccount.getToken());
            }
        }
    }

    @Override
    public void onError(URSAPI api, int localCode, int error, String defaultMessage, Object errorResult, Object originResult) {
        // After the error is shown, the button and its label are restored so the user can retry.
        URSConstants.showLoginError(api, this, error, errorResult);
        setLoginButtonEnabled(true);
        loginButton.setText(R.string.login_button);
    }

    // 已存在用户登录
    private EditText nameInput; // 邮箱账号
    private EditText passwordInput; // 密码输入
    private Button loginButton; // 确认登录按钮

    /**
     * Shared backing list for the suggestion adapter, cleared and refilled by nameWatcher on every
     * edit.
     */
    private ArrayList<String> suggestions = new ArrayList<>();
    /**
     * Stays null until onStringListLoaded delivers a list; onDestroy clears and nulls it.
     */
    private List<String> socialAccounts = null;
    private SocialCallback socialCallback = new SocialCallback() {


        @Override
        public void onStringListLoaded(int requestId, List<String> ids) {
            // Only the next edit of the name field uses the new list; the list already shown is
            // left as it is.
            socialAccounts = ids;
        }

        // URS-notify hook of the other login version: SocialCallback has none and no request of this version reports it
        public void onReportFailed(int requestId, int errorCode, String errorMessage) {
            ToastUtils.showText(LoginActivity.this, "msg : " + errorMessage);
        }

        @Override
        public void onUserInfoLoaded(int requestId, AppUserInfo info) {
            // Account data is cleared before onLoginSuccess runs. The statistic event is logged
            // afterwards with the typed name, or null if the field is gone.
            if (requestId == socialRequestId) {
                PRISAccountUIOperation.clearAccountData(context);
                loginButton.setText(R.string.login_button);
                onLoginSuccess(requestId, info);

                PrisStatistic.onEvent(getStatisticPageName(), 594, nameInput != null ? nameInput.getEditableText().toString() : null);
            }
        }

        // URS-notify hook of the other login version: SocialCallback has none and no request of this version reports it
        public void onStringResultB(int requestId, String result) {
            ToastUtils.showText(LoginActivity.this, "result : " + result);
            submitLogin();
        }

        @Override
        public void onLoginResult(int requestId, int errorCode, LoginResult result, String errorMessage) {
            // For the current request, this always shows errorMessage in a dialog, puts
            // PRISService into its idle state and re-enables the button, whatever errorCode is.
            if (requestId != socialRequestId) {
                return;
            }
            DialogUtils.showErrorDialogWithMessage(context, 0, errorMessage);
            PRISService.getInstance().onIdle();
            setLoginButtonEnabled(true);
            loginButton.setText(R.string.login_button);
        }
    };

}

/*
 * Provides the phone-number login screen, with an account field that suggests stored accounts by
 * prefix and a password field. It also links to the register and find-password flows in
 * PAccountSetupStepOne. Both text watchers and the password focus listener call updateLoginButton,
 * which enables login only for a valid phone number with a non-empty password. login disables the
 * button, shows a waiting label and calls SocialService.login. The callback then restores the
 * button: loaded user info clears stored account data and leaves the screen, while a login result
 * shows its message in an error dialog.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISAccountUIOperation;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.social.utils.SocialLoginUtils;
import com.netease.social.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhoneLoginActivity extends ActivityEx implements View.OnClickListener {

    private TextView registerView;
    private TextView forgetPasswordView;
    private Button loginButton;
    private EditText passwordInput;
    private AutoCompleteTextView accountInput;

    /**
     * Filled by onStringListLoaded. While it is null, the account field offers no suggestions.
     */
    private List<String> knownAccounts = null;
    /**
     * Reused for every edit: cleared and refilled with the accounts that start with the current
     * input.
     */
    private ArrayList<String> matchedAccounts = new ArrayList<String>();

    private SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onStringListLoaded(int requestId, List<String> localAccounts) {
            knownAccounts = localAccounts;
        }

        @Override
        public void onUserInfoLoaded(int requestId, AppUserInfo userInfo) {
            // Account data is cleared before leaving. If LoginCollectionActivity is in the back
            // stack its task is restarted; otherwise the app returns to the main screen.
            PRISAccountUIOperation
                    .clearAccountData(PhoneLoginActivity.this.getApplicationContext());
            setLoginButtonEnabled(true);
            loginButton.setText(R.string.login_button);

            if (isActivityInStack(LoginCollectionActivity.class)) {
                LoginCollectionActivity.startClearTask((Context) PhoneLoginActivity.this);
            } else {
                ActivityUtil.backToMain();
            }
        }

        @Override
        public void onLoginResult(int requestId, int resultCode, LoginResult result,
                String resultMsg) {
            // The button and its normal label are restored before the dialog so the user can
            // retry.
            setLoginButtonEnabled(true);
            loginButton.setText(R.string.login_button);
            DialogUtils.showErrorDialogWithMessage(PhoneLoginActivity.this, resultCode,
                    resultMsg);
        }
    };

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PhoneLoginActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeCallback in onDestroy.
        SocialService.getInstance().addCallback(socialCallback);
        setTitle(R.string.login_by_phone_number_activity_title);

        setContentView(R.layout.phone_login_layout);
        SocialService.updateDbOp(1);
        loginButton = (Button) findViewById(R.id.phone_login_btn);
        registerView = (TextView) findViewById(R.id.phone_register);
        forgetPasswordView = (TextView) findViewById(R.id.phone_number_forget);
        accountInput = (AutoCompleteTextView) findViewById(R.id.ui_login_name);
        passwordInput = (EditText) findViewById(R.id.password_tv);
        passwordInput.setTypeface(Typeface.DEFAULT);

        // Watchers are attached before the fields are filled. The setText calls below therefore
        // run them and set the starting state of the login button.
        accountInput.addTextChangedListener(accountWatcher);
        accountInput.setDropDownVerticalOffset(2);
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setOnFocusChangeListener(focusListener);
        // Login type 1 pre-fills the stored display name and token. Any other type starts with
        // both fields empty.
        if (PRISService.getInstance().getLoginType() == 1) {
            accountInput.setText(PRISService.getInstance().getDisplayName());
            passwordInput.setText(PRISService.getInstance().getToken());
        } else {
            accountInput.setText("");
            passwordInput.setText("");
        }

        registerView.setText(getString(R.string.register_by_phone_number_text));
        forgetPasswordView.setText(getString(R.string.phone_forget_password_text));

        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
    }

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher accountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Matching is a case-sensitive prefix test: typing "138" keeps every stored account
        // beginning with "138", and empty input keeps all of them. A new adapter and a
        // skin-provided dropdown background are set on each edit.
        @Override
        public void afterTextChanged(Editable editable) {
            String inputed = editable.toString();
            matchedAccounts.clear();
            if (knownAccounts != null) {
                for (String account : knownAccounts) {
                    if (account.startsWith(inputed)) {
                        matchedAccounts.add(account);
                    }
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(PhoneLoginActivity.this,
                    R.layout.dropdown_item, R.id.text1, matchedAccounts);
            accountInput.setAdapter(adapter);
            SkinManager skinManager = SkinManager.getInstance(PhoneLoginActivity.this);
            Drawable background = skinManager.getDrawable2(R.drawable.search_btn_result_bg);
            accountInput.setDropDownBackgroundDrawable(background);
            accountInput.invalidate();
        }
    };

    /**
     * Attached to the password field, so gaining or losing focus there also re-checks the button.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean gainFocus) {
            updateLoginButton();
        }
    };

    /**
     * Both checks must pass for the button to be enabled.
     */
    private void updateLoginButton() {
        boolean validAccount = isValidAccount(accountInput.getEditableText().toString());
        boolean validPassword = isValidPassword(passwordInput.getEditableText().toString());

        if (validAccount && validPassword) {
            setLoginButtonEnabled(true);
        } else {
            setLoginButtonEnabled(false);
        }
    }

    /**
     * Sets clickable and enabled to the same value.
     */
    private void setLoginButtonEnabled(boolean buttonVisable) {
        loginButton.setClickable(buttonVisable);
        loginButton.setEnabled(buttonVisable);
    }

    private boolean isValidAccount(String account) {
        // The empty check runs first, so an empty string never reaches Utils.isValidPhoneNumber.
        return !TextUtils.isEmpty(account) && Utils.isValidPhoneNumber(account);
    }

    private boolean isValidPassword(String password) {
        return !TextUtils.isEmpty(password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialService.getInstance().removeCallback(socialCallback);
        DialogUtils.doNothing();
        // Watchers are removed and the field references dropped after the callback is
        // unregistered.
        if (accountInput != null) {
            accountInput.removeTextChangedListener(accountWatcher);
            accountInput = null;
        }
        if (passwordInput != null) {
            passwordInput.removeTextChangedListener(passwordWatcher);
            passwordWatcher = null;
            passwordInput = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.phone_login_btn:
            login();
            break;
        case R.id.phone_number_forget:
            openFindPassword();
            break;
        case R.id.phone_register:
            openRegister();
            break;
        }
    }

    /**
     * Both link handlers open PAccountSetupStepOne, one in register mode and one in find-password
     * mode.
     */
    private void openRegister() {
        PAccountSetupStepOne.startRegister((Context) this);
    }

    private void openFindPassword() {
        PAccountSetupStepOne.startFindPassword((Context) this);
    }

    private void login() {
        String phoneNumber = accountInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();

        // Repeats the checks of updateLoginButton. On failure it only shows a toast and sends
        // nothing.
        if (!TextUtils.isEmpty(phoneNumber) && Utils.isValidPhoneNumber(phoneNumber)
                && !TextUtils.isEmpty(password)) {
            // Stays disabled with a waiting label until one of the callbacks re-enables it.
            setLoginButtonEnabled(false);
            loginButton.setText(R.string.waitting_login_text);
            // SocialLoginUtils.createAlreadyBoundResult wraps the number and password into the
            // argument that login takes.
            SocialService.login(SocialLoginUtils.createAlreadyBoundResult(phoneNumber, password));
        } else {
            ToastUtils.showToast(this, R.string.inputed_phonenumber_or_password_error_text);
        }
    }
}

/*
 * A form that takes an account name and password and sends them to YDReaderService to log in. Text
 * watchers and focus listeners keep a clear icon next to each non-empty, focused field. They
 * enable both buttons only when the name passes isNameValid and the password is non-empty. Bind
 * submits the form, and the login result comes back through loginListener, which shows a toast and
 * closes the screen. Every close goes through the overridden finish, which hides the keyboard
 * first.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.reader.youdao.YDReaderService;

public class YoudaoReaderBinderActivity extends ActivityEx implements View.OnClickListener{

    private EditText nameEdit;
    private EditText passwordEdit;
   
    private Button bindButton;
    private Button cancelButton;
   
    private ImageView nameDeleteButton;
    private ImageView passwordDeleteButton;
       
    /**
     * An error always closes the screen after a toast. A result closes it only when the status
     * equals 5; any other status leaves the form open with no message.
     */
    private BaseTransListener loginListener = new BaseTransListener() {
        @Override
        public void onErrorResult(int requestId, int errCode, ErrDescrip descr) {
            String toastStr;
            // The toast text is the failure string, a colon and a space, then the description's
            // message.
            toastStr = getResources().getString(R.string.user_setting_weibo_failture_text)
                    + ": " + descr.message;
            ToastUtils.showText(YoudaoReaderBinderActivity.this, toastStr);
            finish();
            
        }

        @Override
        public void onResult(int requestId, int apiType, Object args) {
            // args is cast to LoginResult; an object of another type here would throw
            // ClassCastException.
            LoginResult loginResult = (LoginResult) args;
            if (loginResult.getStatus() == 5) {
                PrisStatistic.trackEvent(getStatisticPageName(), 610, -3);
                ToastUtils
                        .showToast(YoudaoReaderBinderActivity.this,
                                R.string.user_setting_weibo_successfully_text);
                finish();
            }
        }
    };
       
    /**
     * Runs after every edit of the name, including the clearing done by onClickDeleteName.
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon follows only this field's length, but the button rule below reads
            // both fields, so editing one field checks it against the current value of the other.
            if (s.length() > 0) {
                nameDeleteButton.setVisibility(View.VISIBLE);
            } else {
                nameDeleteButton.setVisibility(View.GONE);
            }
            // judge whether the name and password are valid
            if (isNameValid(nameEdit.getEditableText().toString())
                    && isPasswordValid(passwordEdit.getEditableText().toString())) {
                // buttons can be clicked
                bindButton.setClickable(true);
                // Disabled buttons are also greyed out and ignore clicks, so onClick never sees
                // bind or cancel while the input is invalid.
                bindButton.setEnabled(true);
                cancelButton.setClickable(true);
                cancelButton.setEnabled(true);
            } else {
                // buttons can not be clicked
                bindButton.setClickable(false);
                bindButton.setEnabled(false);
                cancelButton.setClickable(false);
                cancelButton.setEnabled(false);
            }
        }
    };
       
    /**
     * Mirrors the name watcher but drives the password clear icon; the button rule is the same.
     */
    private TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                passwordDeleteButton.setVisibility(View.VISIBLE);
            } else {
                passwordDeleteButton.setVisibility(View.GONE);
            }
            // judge whether the name and password are valid
            if (isNameValid(nameEdit.getEditableText().toString())
                    && isPasswordValid(passwordEdit.getEditableText().toString())) {
                // buttons can be clicked
                bindButton.setClickable(true);
                bindButton.setEnabled(true);
                cancelButton.setClickable(true);
                cancelButton.setEnabled(true);
            } else {
                // buttons can not be clicked
                bindButton.setClickable(false);
                bindButton.setEnabled(false);
                cancelButton.setClickable(false);
                cancelButton.setEnabled(false);
            }
        }
    };
       
    /**
     * Losing focus always hides the field's clear icon, so only the focused field can show one.
     */
    View.OnFocusChangeListener focusListenerName = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                nameDeleteButton.setVisibility(View.GONE);
            } else {
                // Only TextView instances are cast; for any other view the icon is left unchanged.
                if (v instanceof TextView) {
                    if (((TextView) v).getEditableText().length() > 0) {
                        nameDeleteButton.setVisibility(View.VISIBLE);
                    } else {
                        nameDeleteButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
       
    View.OnFocusChangeListener focusListenerPassword = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                passwordDeleteButton.setVisibility(View.GONE);
            } else {
                if (v instanceof TextView) {
                    if (((TextView) v).getEditableText().length() > 0) {
                        passwordDeleteButton.setVisibility(View.VISIBLE);
                    } else {
                        passwordDeleteButton.setVisibility(View.GONE);
                    }
                    // Gaining focus on the password field also checks the buttons again, so moving
                    // focus from the name applies the rule without another edit.
                    if (isNameValid(nameEdit.getEditableText().toString())
                            && isPasswordValid(passwordEdit.getEditableText().toString())) {
                        // buttons can be clicked
                        bindButton.setClickable(true);
                        bindButton.setEnabled(true);
                        cancelButton.setClickable(true);
                        cancelButton.setEnabled(true);
                    } else {
                        // buttons can not be clicked
                        bindButton.setClickable(false);
                        bindButton.setEnabled(false);
                        cancelButton.setClickable(false);
                        cancelButton.setEnabled(false);
                    }
                    // The warning is shown every time the password field gains focus while the
                    // name is invalid. For example, typing a malformed name and tapping the
                    // password field shows it.
                    if (!isNameValid(nameEdit.getEditableText().toString())) {
                        ToastUtils.showToastWithDuration(YoudaoReaderBinderActivity.this,
                                R.string.login_name_invalid, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    };
    
    /**
     * Clears focus and hides the keyboard for both fields before closing. This runs on cancel, on
     * a login error and on a successful status.
     */
    @Override
    public void finish() {
        nameEdit.clearFocus();
        passwordEdit.clearFocus();
        hideSoftInput(nameEdit);
        hideSoftInput(passwordEdit);
        super.finish();
    }
    
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, YoudaoReaderBinderActivity.class);
        context.startActivity(intent);
    }
    
    private boolean isNameValid(String name) {
        // Both checks must pass: the name is non-empty and AndroidUtil.isValidLoginName accepts
        // it.
        if (!TextUtils.isEmpty(name) && AndroidUtil.isValidLoginName(name)) {
            return true;
        }
        return false;
    }

    private boolean isPasswordValid(String pwd) {
        // Any non-empty text counts, so a single space is a valid password here.
        if (!TextUtils.isEmpty(pwd)) {
            return true;
        }
        return false;
    }
    
    /**
     * Both buttons start disabled and become usable only when a watcher or the password focus
     * listener finds valid input.
     */
    private void setUpViews(){
        nameEdit = (EditText) findViewById(R.id.ui_login_name);
        passwordEdit = (EditText) findViewById(R.id.ui_login_password);
        bindButton = (Button) findViewById(R.id.bind_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        nameDeleteButton = (ImageView) findViewById(R.id.name_button_delete);
        passwordDeleteButton = (ImageView) findViewById(R.id.pw_button_delete);

        nameEdit.addTextChangedListener(nameTextWatcher);
        nameEdit.setOnFocusChangeListener(focusListenerName);

        passwordEdit.addTextChangedListener(passwordTextWatcher);
        passwordEdit.setOnFocusChangeListener(focusListenerPassword);
        passwordEdit.setTypeface(Typeface.DEFAULT);

        bindButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        nameDeleteButton.setOnClickListener(this);
        passwordDeleteButton.setOnClickListener(this);

        bindButton.setClickable(false);
        bindButton.setEnabled(false);
        cancelButton.setClickable(false);
        cancelButton.setEnabled(false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bind_youdao_reader_title);
        setContentView(R.layout.youdao_reader_binder_layout);
        setUpViews();
    }
    
    /**
     * Clearing the text fires the name watcher, which hides the icon and disables both buttons.
     */
    public void onClickDeleteName(View v) {
        if (nameEdit != null) {
            nameEdit.setText("");
        }
    }
    
    public void onClickDeletePassword(View v) {
        if (passwordEdit != null) {
            passwordEdit.setText("");
        }
    }
    
    private void submitLogin() {
        // Only checks that both fields are non-empty; it does not run isNameValid again.
        if (!(nameEdit.length() <= 0 || passwordEdit.length() <= 0)) {
            String userName = nameEdit.getEditableText().toString();
            String password = passwordEdit.getEditableText().toString();
            // The login result arrives through loginListener, which shows the toast and closes the
            // screen.
            YDReaderService.getInstance().login(userName, password, loginListener);
        } else {
            ToastUtils.showTextWithDuration(YoudaoReaderBinderActivity.this,
                    "Input Name or Password", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel goes through the overridden finish, so the keyboard is hidden there as well.
        switch (v.getId()) {
            case R.id.bind_btn:
                submitLogin();
                break;
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.name_button_delete:
                onClickDeleteName(v);
                break;
            case R.id.pw_button_delete:
                onClickDeletePassword(v);
                break;
            default:
                break;
        }
    }

}

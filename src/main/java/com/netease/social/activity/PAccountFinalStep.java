/*
 * Runs the last step of the phone account flows. In register mode it collects a nickname, a
 * password and a gender; in find-password mode it collects only a new password. It submits these
 * through SocialService together with the phone number and verify code passed in the launching
 * intent. Results arrive asynchronously through a SocialCallback that is added in onCreate and
 * removed in onDestroy. The complete button stays disabled while a request is pending and is
 * enabled again when a result comes back. Mode, phone number and verify code go into the instance
 * state, so a recreated activity resumes the same step.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.IConverter;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISAccountUIOperation;
import com.netease.pris.activity.dialog.CustomProgressDialog;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;

import org.json.JSONObject;

public class PAccountFinalStep extends ActivityEx implements View.OnClickListener {

    /**
     * Keys shared by the static starters, onCreate and onSaveInstanceState. The writers and
     * readers of each key must stay in step.
     */
    private static String modeKey = "mode_value";
    private static String phoneNumberKey = "phone_number_value";
    private static String verifyCodeKey = "verify_code_value";

    /**
     * Mode values. Every mode-dependent branch tests these two values only, so any other value
     * leaves the title and field visibility unchanged, and submit then does nothing.
     */
    private static int modeFindPassword = 1;
    private static int modeRegister = 2;

    private RadioGroup genderGroup;

    private EditText nicknameEdit;
    private CheckBox showPasswordBox;
    private EditText passwordEdit;
    private Button completeButton;

    /**
     * Register is the default when the intent carries no mode extra.
     */
    private int mode = modeRegister;
    private String phoneNumber;
    private String verifyCode;
    /**
     * Id returned by the last SocialService submit call. The fetch callbacks compare against it so
     * that results of other requests are ignored.
     */
    private int requestId;


    /**
     * Launches this screen in register mode, carrying the phone number and verify code from the
     * earlier steps.
     */
    public static void startRegister(Context context, String phoneNumber, String verifyCode) {
        Intent intent = createIntent(context);
        intent.putExtra(modeKey, modeRegister);
        intent.putExtra(phoneNumberKey, phoneNumber);
        intent.putExtra(verifyCodeKey, verifyCode);

        context.startActivity(intent);
    }

    /**
     * Builds an explicit intent for this activity. The public starters then add the mode and
     * payload extras to it.
     */
    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PAccountFinalStep.class);

        return intent;
    }

    public static void startFindPassword(Context context, String phoneNumber, String verifyCode) {
        Intent intent = createIntent(context);
        intent.putExtra(modeKey, modeFindPassword);
        intent.putExtra(phoneNumberKey, phoneNumber);
        intent.putExtra(verifyCodeKey, verifyCode);

        context.startActivity(intent);
    }

    /**
     * Ends the whole account flow. If LoginCollectionActivity is still in the stack, control
     * returns to it through startClearTask; otherwise the account activities are finished through
     * ActivityUtil. The account data is cleared in both cases.
     */
    private void closeAccountFlow(){
        if (isActivityInStack(LoginCollectionActivity.class)) {
            LoginCollectionActivity.startClearTask(this);
        } else {
            ActivityUtil.finishAccountActivities();
        }
        PRISAccountUIOperation.clearAccountData(this);
    }

    private CustomProgressDialog progressDialog;
    /**
     * Creates a new non-cancelable dialog only when none is showing, so repeated calls never stack
     * dialogs. Exceptions from show are printed and swallowed, so a failed dialog does not stop
     * the request that follows.
     */
    private void showProgressDialog() {
        try{
            if(progressDialog == null || !progressDialog.isShowing()){
                progressDialog = CustomProgressDialog.createDialog(this);
                progressDialog.setMessage(getString(R.string.transfering_server_data));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the field to null after dismissing, so the next showProgressDialog builds a fresh
     * dialog instead of reusing a dismissed one.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null){
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a follow-up POST through withCurrent while the progress dialog is up. The success path
     * and the error path both dismiss the dialog and call completeAndClose, so the account flow
     * closes whatever the outcome; only the toast differs.
     */
    private void transferServerData(int requestId, AppUserInfo user) {
        showProgressDialog();
        PrisRequestPost<Boolean> request = new PrisRequestPost<>();
        request
                .withCurrent()
                .setConverter(new IConverter<ResponseEntity, Boolean>() {
                    @Override
                    public Boolean convert(ResponseEntity entity) {
                        // The result is true only when JSON data exists and its "code" is 0. For
                        // example, {"code":0} gives true, while {"code":3} or a body with no
                        // "code" (optInt falls back to -1) gives false.
                        JSONObject object = entity.getJsonData();
                        return (object != null && object.optInt("code",-1) == 0)?
                                true : false;
                    }
                })
                .execute(new BaseCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        dismissProgressDialog();
                        if(data){
                            ToastUtils.showToast(PAccountFinalStep.this, R.string.transfer_server_data_success);
                        } else {
                            ToastUtils.showToast(PAccountFinalStep.this, R.string.transfer_server_data_fail);
                        }
                        completeAndClose();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        dismissProgressDialog();
                        ToastUtils.showToast(PAccountFinalStep.this, R.string.transfer_server_data_fail);
                        completeAndClose();
                    }
                });
    }

    /**
     * Enables the button again before leaving, so the button state stays consistent if the
     * activity lingers while the flow closes.
     */
    private void completeAndClose() {
        setCompleteEnabled(true);
        closeAccountFlow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any request can be sent, so every result for this screen reaches it;
        // onDestroy removes it again.
        SocialService.getInstance().addCallback(socialCallback);

        // Saved state takes priority over the intent, so a recreated activity keeps the mode and
        // payload it had before.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(modeKey);
            phoneNumber = savedInstanceState.getString(phoneNumberKey);
            verifyCode = savedInstanceState.getString(verifyCodeKey);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                mode = intent.getIntExtra(modeKey, modeRegister);
                phoneNumber = intent.getStringExtra(phoneNumberKey);
                verifyCode = intent.getStringExtra(verifyCodeKey);
            }
        }

        if (mode == modeRegister) {
            setTitle(R.string.register_by_phone_number_activity_title);
        } else if (mode == modeFindPassword) {
            setTitle(R.string.find_password_activity_title);
        }

        setContentView(R.layout.pa_final_step_layout);

        genderGroup = (RadioGroup) findViewById(R.id.gender_layout);

        nicknameEdit = (EditText)findViewById(R.id.nickname);
        // Register mode shows the nickname field, prefills it with the phone number and selects
        // female by default. Find-password mode hides the nickname, the description and the gender
        // controls.
        if (mode == modeRegister) {
            nicknameEdit.setVisibility(View.VISIBLE);
            nicknameEdit.setText(phoneNumber);
            nicknameEdit.addTextChangedListener(nicknameWatcher);
            genderGroup.check(R.id.rbtn_female);
        } else if (mode == modeFindPassword) {
            nicknameEdit.setVisibility(View.GONE);
            findViewById(R.id.input_description).setVisibility(View.GONE);
            findViewById(R.id.gender_setting_layout).setVisibility(View.GONE);
            genderGroup.setVisibility(View.GONE);
        }

        showPasswordBox = (CheckBox) findViewById(R.id.show_password);
        passwordEdit = (EditText) findViewById(R.id.password);
        // Sets the default typeface on the password field explicitly instead of relying on the
        // typeface the field starts with.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        completeButton = (Button) findViewById(R.id.complete_btn);
        completeButton.setOnClickListener(this);
        passwordEdit.addTextChangedListener(passwordWatcher);

        // Clearing the fields fires the text watchers. updateCompleteButton then sees empty input
        // and disables the complete button until valid input is typed.
        nicknameEdit.setText("");
        passwordEdit.setText("");
        showPasswordBox.setChecked(false);
        showPasswordBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean isChecked) {
                        setPasswordVisible(isChecked);
                    }
                });
    }

    /**
     * Find-password mode needs only a valid password. Other modes also need a nickname that is not
     * blank. For example, a nickname of "  " trims to empty, so the button stays disabled.
     */
    private void updateCompleteButton() {
        if (mode == modeFindPassword) {
            if (isPasswordValid(passwordEdit.getEditableText().toString())) {
                setCompleteEnabled(true);
            } else {
                setCompleteEnabled(false);
            }
        } else {
            if (isNicknameValid(nicknameEdit.getEditableText().toString())
                    && isPasswordValid(passwordEdit.getEditableText().toString())) {
                setCompleteEnabled(true);
            } else {
                setCompleteEnabled(false);
            }
        }
    }

    private void setCompleteEnabled(boolean enabled) {
        completeButton.setClickable(enabled);
        completeButton.setEnabled(enabled);
    }

    /**
     * Checks only that the trimmed nickname is not blank. submit additionally requires at least 2
     * characters, so "a" enables the button but is rejected with a toast on click.
     */
    private boolean isNicknameValid(String nickname) {
        return !TextUtils.isEmpty(nickname.trim());
    }

    /**
     * Needs at least 6 characters and does not trim, so six spaces count as valid.
     */
    private boolean isPasswordValid(String password) {
        return !TextUtils.isEmpty(password) && password.length() >= 6;
    }

    /**
     * HideReturnsTransformationMethod shows the text as typed; PasswordTransformationMethod masks
     * it.
     */
    private void setPasswordVisible(boolean showPwd) {
        passwordEdit
                .setTransformationMethod(showPwd ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod
                        .getInstance());
    }

    /**
     * Receives results from SocialService. The update callbacks act without checking requestId;
     * the fetch callbacks act only when the id matches the request stored by submit.
     */
    private SocialCallback socialCallback = new SocialCallback(){
        @Override
        public void onUserInfoUpdated(int requestId, AppUserInfo user) {
            // The flag on the returned user decides whether the follow-up transfer POST runs
            // first. Both branches end in completeAndClose.
            if(user.hasFlag()){
                transferServerData(requestId, user);
            } else {
                completeAndClose();
            }
        }

        @Override
        public void onUserInfoUpdateFailed(int requestId, int httpCode, String errorMessage) {
            setCompleteEnabled(true);
            ToastUtils.showToast(PAccountFinalStep.this, R.string.phone_number_login_error_text);
        }

        @Override
        public void onUserInfoFetched(int requestId, AppUserInfo user) {
            // Ignores results for other request ids, because the callback may also be notified of
            // requests this screen did not start.
            if (PAccountFinalStep.this.requestId == requestId) {
                setCompleteEnabled(true);

                ToastUtils.showToast(PAccountFinalStep.this, R.string.phone_password_modify_successfully_text);
                closeAccountFlow();
            }
        }

        @Override
        public void onUserInfoFetchFailed(int requestId, int httpCode, String errorMessage) {
            if (PAccountFinalStep.this.requestId == requestId) {
                setCompleteEnabled(true);
                ToastUtils.showToast(PAccountFinalStep.this, R.string.phone_password_modify_error_text);
            }
        }
    };

    /**
     * Reacts in afterTextChanged, while the nickname watcher reacts in onTextChanged; both end in
     * updateCompleteButton.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCompleteButton();
        }
    };

    /**
     * Attached only in register mode, where the nickname field is visible.
     */
    private TextWatcher nicknameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            updateCompleteButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Stores exactly the values that onCreate reads back from savedInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(modeKey, mode);
        outState.putString(phoneNumberKey, phoneNumber);
        outState.putString(verifyCodeKey, verifyCode);
    }

    /**
     * Removes the callback so late results no longer reach this instance. It also dismisses any
     * open progress dialog and detaches the checkbox listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialService.getInstance().removeCallback(socialCallback);
        dismissProgressDialog();
        if (showPasswordBox != null) {
            showPasswordBox.setOnCheckedChangeListener(null);
            showPasswordBox = null;
        }


    }

    @Override
    public void onClick(View v) {
        // Only the complete button is routed here.
        switch (v.getId()) {
            case R.id.complete_btn:
                submit();
                break;
        }
    }

    /**
     * Applies stricter checks than updateCompleteButton. Register needs a trimmed nickname of at
     * least 2 characters and a password of at least 6; find-password needs only the password. The
     * button is disabled before the call and the returned id is stored in requestId for the
     * callback filter.
     */
    private void submit() {
        if (mode == modeRegister) {
            String nickname = nicknameEdit.getEditableText().toString()
                    .trim();
            String password = passwordEdit.getEditableText().toString();
            if (TextUtils.isEmpty(nickname) || nickname.length() < 2) {
                ToastUtils.showToast(PAccountFinalStep.this, R.string.nick_name_must_large_two_error_text);
            } else if (TextUtils.isEmpty(password) || password.length() < 6) {
                ToastUtils.showToast(PAccountFinalStep.this, R.string.password_length_must_large_six_error_text);
            } else {

                // Gender is 1 only when the male button is checked. Female and no selection both
                // send 0.
                int radioButtonId = genderGroup.getCheckedRadioButtonId();
                int gender = 0;
                if(radioButtonId == R.id.rbtn_male) {
                    gender = 1;
                }
                setCompleteEnabled(false);
                requestId = SocialService.registerByPhoneFull(phoneNumber, verifyCode, nickname,
                        password, gender);
            }
        } else if (mode == modeFindPassword) {
            String password = passwordEdit.getEditableText().toString();
            if (TextUtils.isEmpty(password) || password.length() < 6) {
                ToastUtils.showToast(PAccountFinalStep.this, R.string.password_length_must_large_six_error_text);
            } else {
                setCompleteEnabled(false);
                // The phone number and verify code come unchanged from the intent or the saved
                // state.
                requestId = SocialService.resetPasswordByPhone(phoneNumber, verifyCode,
                        password);
            }
        }
    }
}

/*
 * Runs the first step of the register, find-password and bind-phone flows: the user enters a phone
 * number and an image captcha. The captcha image is loaded with Glide from a timestamped URL that
 * carries an X-Pid header, and tapping it loads a new one. A text watcher keeps phoneNumber in
 * sync and enables the next button only for a valid number. Next sends a verify-code POST whose
 * operate code depends on the mode. On success it opens PAccountSetupStepTwo in the same mode; on
 * error it shows a dialog and reloads the captcha. Only one request is kept pending: a new one
 * cancels the previous one, and onDestroy cancels any that remain.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseData;
import com.netease.library.net.config.RequestConfig;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.util.Util;
import com.netease.social.utils.Utils;
import com.netease.view.GlideRoundTransform;

public class PAccountSetupStepOne extends ActivityEx implements View.OnClickListener {

    /**
     * Extra and bundle key for the mode. The phone number is saved separately under the literal
     * key "phone_number".
     */
    private static String modeKey = "mode_value";

    /**
     * Mode values. onNextStep maps them to operate codes: register sends 1, find password 2, bind
     * phone 3.
     */
    private static int modeFindPassword = 1;
    private static int modeRegister = 2;
    private static int modeBindPhone = 3;

    private TextView descriptionView;
    private EditText phoneEdit;
    private Button nextButton;
    private EditText verifyEdit;
    private ImageView verifyImage;

    private int mode = modeRegister;
    private String phoneNumber;
    /**
     * Holds the latest verify-code request so it can be cancelled when the user retries or the
     * screen is destroyed.
     */
    private PostBaseRequest pendingRequest;

    private String captchaPath = "/captcha/image.atom";

    public static void startRegister(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(modeKey, modeRegister);

        context.startActivity(intent);
    }

    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PAccountSetupStepOne.class);

        return intent;
    }

    public static void startFindPassword(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(modeKey, modeFindPassword);

        context.startActivity(intent);
    }

    public static void startBindPhone(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(modeKey, modeBindPhone);

        context.startActivity(intent);
    }

    /**
     * Builds the same intent startBindPhone uses, but returns it so the caller decides how to
     * launch it.
     */
    public static Intent createBindPhoneIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PAccountSetupStepOne.class);
        intent.putExtra(modeKey, modeBindPhone);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_step_one_layout);

        String savedPhoneNumber;
        // After recreation the mode comes from the bundle and the phone number is restored into
        // the edit below; a fresh start has no number.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(modeKey);
            savedPhoneNumber = savedInstanceState.getString("phone_number");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                mode = intent.getIntExtra(modeKey, modeRegister);
            }
            savedPhoneNumber = null;
        }

        if (mode == modeFindPassword) {
            setTitle(R.string.find_password_activity_title);
        } else if (mode == modeRegister) {
            setTitle(R.string.register_by_phone_number_activity_title);
        } else if (mode == modeBindPhone) {
            setTitle(R.string.bind_phone_number_activity_title);
        }

        descriptionView = (TextView) findViewById(R.id.input_description);
        // Bind-phone mode sets no description text, so the layout's own text is kept.
        if (mode == modeFindPassword) {
            descriptionView.setText(R.string.find_password_by_phone_number_step_one_description_text);
        } else if (mode == modeRegister) {
            descriptionView.setText(R.string.register_by_phone_number_step_one_description_text);
        }

        phoneEdit = (EditText) findViewById(R.id.phone_number_edit);
        phoneEdit.addTextChangedListener(phoneWatcher);
        nextButton = (Button) findViewById(R.id.next_step_btn);
        nextButton.setOnClickListener(this);

        // Restoring the text also updates phoneNumber through the watcher
        if (!TextUtils.isEmpty(savedPhoneNumber)) {
            phoneEdit.setText(savedPhoneNumber);
        }
        verifyImage = (ImageView) findViewById(R.id.image_verify_code);
        verifyEdit = (EditText) findViewById(R.id.image_verify_edit);

        verifyImage.setOnClickListener(this);
        // Loads a captcha on every create, including after recreation, because each image is
        // fetched from a new URL.
        loadCaptchaImage();
    }

    /**
     * Uses the test server through Util.testServerUrl when the debug switch is on. The time query
     * adds the current milliseconds, so every call yields a different URL and a cached image is
     * never reused.
     */
    private String getCaptchaUrl () {
        return (Util.isDebugSwitchOne()? Util.testServerUrl("http://test.bookapp.example"): "http://bookapp.example") + captchaPath + "?time=" + System.currentTimeMillis();
    }

    private void loadCaptchaImage() {
        verifyImage.setVisibility(View.VISIBLE);
        // Sends the pid from RequestConfig as the X-Pid header. The image is center-cropped and
        // then passed through GlideRoundTransform with 3.
        GlideUrl imageUrl = new GlideUrl(getCaptchaUrl(), new LazyHeaders.Builder().addHeader("X-Pid", RequestConfig.getPid()).build());
        Glide.with(this).load(imageUrl).transform(new BitmapTransformation[]{new CenterCrop(), new GlideRoundTransform(this, 3)}).into(verifyImage);
    }

    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the full text from the edit on each change, so phoneNumber always matches what
            // is shown.
            phoneNumber = phoneEdit.getEditableText().toString();
            if(Utils.isValidPhoneNumber(phoneNumber)) {
                setNextEnabled(true);
            } else {
                setNextEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Sets clickable and enabled together, so a disabled button neither looks active nor reacts to
     * clicks.
     */
    private void setNextEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        nextButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                onNextStep();
                break;

            case R.id.image_verify_code:
                loadCaptchaImage();
                break;
        }
    }


    /**
     * Checks the phone number again and then requires non-empty captcha text, showing a hard-coded
     * prompt if it is missing. The loading dialog is shown before the request, and both request
     * callbacks dismiss it.
     */
    private void onNextStep() {
        if(!Utils.isValidPhoneNumber(phoneNumber)){
            ToastUtils.showToast(PAccountSetupStepOne.this, R.string.phone_number_input_error_text);
        } else {
            final String verifyCode = verifyEdit.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.showText(PAccountSetupStepOne.this, "请输入图形验证码");
                return ;
            }
            showLoadingDialog();
            if (mode == modeFindPassword) {
                requestVerifyCode(2, verifyCode);
            } else if (mode == modeRegister) {
                requestVerifyCode(1, verifyCode);
            } else if (mode == modeBindPhone) {
                requestVerifyCode(3, verifyCode);
            }
        }
    }



    /**
     * Cancels any earlier request that has not been cancelled yet, so only the newest answer can
     * move the flow forward.
     */
    private void requestVerifyCode(int operate, final String captcha) {
        if(pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }

        pendingRequest = new PrisRequestPost<BaseData>()
                .withVerifyCode(operate, phoneNumber, captcha)
                .execute(new BaseCallBack<BaseData>() {
                    @Override
                    public void onSuccess(BaseData data) {
                        dismissLoadingDialog();
                        if (mode == modeFindPassword) {
                            // The captcha the user typed is passed on as the verify-code argument
                            // of step two, together with the phone number.
                            PAccountSetupStepTwo.startFindPassword(PAccountSetupStepOne.this, phoneNumber,captcha);
                        } else if (mode == modeRegister) {
                            PAccountSetupStepTwo.startRegister(PAccountSetupStepOne.this, phoneNumber,captcha);
                        } else if (mode == modeBindPhone) {
                            PAccountSetupStepTwo.startBindPhone(PAccountSetupStepOne.this, phoneNumber,captcha);
                        }
                    }

                    @Override
                    public void onError(ResponseError error) {
                        dismissLoadingDialog();
                        DialogUtils.showErrorDialogWithMessage(PAccountSetupStepOne.this, error.code, error.data.toString());
                        // Loads a new captcha image so the user retries with a fresh one.
                        loadCaptchaImage();
                    }
                });

    }

    /**
     * Saves the mode and the last phone number for onCreate to restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(modeKey, mode);
        outState.putString("phone_number", phoneNumber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the pending request when the activity is destroyed.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 100 with RESULT_OK, a new captcha is loaded, but only when a phone
        // number has already been entered.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                loadCaptchaImage();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

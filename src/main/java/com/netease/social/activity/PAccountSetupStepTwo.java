/*
 * Runs the second step of a phone-number flow. It shows the number a verification code was sent
 * to, runs a 60-second countdown before a resend link appears, and submits the code the user
 * types. The mode (register, find password or bind phone) comes from the intent or saved state. It
 * picks the title, the type sent with each resend request and the SocialService call made on
 * submit. Each submit stores its request id, and the shared socialCallback ignores results
 * carrying any other id. An accepted register or find-password code passes the number and code on
 * to PAccountFinalStep, while a completed bind returns to the main screen.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseData;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.R;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;

public class PAccountSetupStepTwo extends ActivityEx implements View.OnClickListener {

    /**
     * Mode values travel in the intent extra under MODE_KEY. startCountDown maps them to resend
     * types (register 1, find password 2, bind phone 3), and submitVerifyCode uses them to pick
     * the SocialService call.
     */
    private static int MODE_FIND_PASSWORD = 1;
    private static int MODE_REGISTER = 2;
    private static int MODE_BIND_PHONE = 3;

    /**
     * Defaults to register. onCreate overwrites it from saved state or from the intent, and the
     * intent read also falls back to register when no mode extra is present.
     */
    private int mode = MODE_REGISTER;
    private static String MODE_KEY = "mode_value";
    /**
     * Holds the id returned by the last SocialService call in submitVerifyCode. Every callback
     * below compares its own id with this field and does nothing on a mismatch.
     */
    private int requestId = -1;

    private EditText verifyCodeInput;

    private Button nextButton;

    private TextView countDownView;
    private TextView retryView;
    private TextView descriptionView;

    private CountDownTimer countDownTimer;
    /**
     * Holds the latest resend request. requestVerifyCode cancels it before replacing it if it has
     * not finished, and onDestroy cancels it.
     */
    private PostBaseRequest postRequest;

    private String phoneNumber;
    /**
     * Both come from the extras written by createIntent, where imageCode is that method's
     * verifyCode argument. Both are sent with every resend request.
     */
    private String imageCode;

    private SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onIndexedTextLoaded(int requestId, String operation, int resultCode, String message) {
            // On resultCode 0 the server message is shown, or a fixed verify-code error text when
            // that message is empty.
            if (PAccountSetupStepTwo.this.requestId == requestId) {
                if (resultCode == 0) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showText(PAccountSetupStepTwo.this, message);
                    } else {
                        ToastUtils.showToast(PAccountSetupStepTwo.this,
                                R.string.find_password_verify_code_error_text);
                    }
                }
                // On resultCode 1 the number and the code stored by submitVerifyCode move on.
                // Register mode starts registration; any other mode starts password recovery.
                if (resultCode == 1) {
                    if (mode == MODE_REGISTER) {
                        PAccountFinalStep.startRegister(PAccountSetupStepTwo.this, phoneNumber,
                                verifyCode);
                    } else {
                        PAccountFinalStep.startFindPassword(PAccountSetupStepTwo.this, phoneNumber,
                                verifyCode);
                    }
                }
                // Runs for every result code, undoing the disable done in submitVerifyCode.
                if (nextButton != null) {
                    nextButton.setEnabled(true);
                }
            }
        }

        @Override
        public void onOperationFailed(int requestId, int resultCode, String message) {
            // Closes the loading dialog that submitVerifyCode opens only in bind mode.
            if (PAccountSetupStepTwo.this.requestId == requestId) {
                ToastUtils.showToast(PAccountSetupStepTwo.this, R.string.bind_phone_number_error_text);
                dismissLoadingDialog();
            }
        }

        @Override
        public void onIndexedTextFailed(int requestId, int resultCode, String message) {
            // Re-enables the button so the user can try again after the error dialog.
            if (PAccountSetupStepTwo.this.requestId == requestId) {
                if (nextButton != null) {
                    nextButton.setEnabled(true);
                }
                DialogUtils.showErrorDialogWithMessage(PAccountSetupStepTwo.this, resultCode,
                        message);
            }
        }

        @Override
        public void onCountedTextLoaded(int requestId, String first, String second, int resultCode) {
            if (PAccountSetupStepTwo.this.requestId == requestId) {
            }
        }
        
        @Override
        public void onOperationDone(int requestId) {
            // A matching completed operation ends the flow: it closes the loading dialog and
            // returns to the main screen.
            if (PAccountSetupStepTwo.this.requestId == requestId) {
                dismissLoadingDialog();
                ActivityUtil.backToMain();
            }
        }
        
        @Override
        public void onCapacityFailed(int requestId, int resultCode, String message) {
            if (PAccountSetupStepTwo.this.requestId == requestId) {
               DialogUtils.showErrorDialogWithMessage(PAccountSetupStepTwo.this, resultCode,
                       message);
            }
        }
    };

    /**
     * Uses plain startActivity, so no result returns to the caller. The other two starters use
     * startActivityForResult with request code 100.
     */
    public static void startRegister(Context context, String phoneNumber, String verifyCode) {
        Intent intent = createIntent(context, phoneNumber, verifyCode);
        intent.putExtra(MODE_KEY, MODE_REGISTER);
        context.startActivity(intent);
    }
    
    /**
     * Shared by all three starters. The verifyCode argument is stored as the image code extra,
     * which onCreate reads back into imageCode.
     */
    private static Intent createIntent(Context context, String phoneNumber, String verifyCode) {
        Intent intent = new Intent();
        intent.setClass(context, PAccountSetupStepTwo.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("extra_image_code", verifyCode);
        return intent;
    }

    public static void startFindPassword(Activity activity, String phoneNumber, String verifyCode) {
        Intent intent = createIntent(activity, phoneNumber, verifyCode);
        intent.putExtra(MODE_KEY, MODE_FIND_PASSWORD);
        activity.startActivityForResult(intent, 100);
    }

    public static void startBindPhone(Activity activity, String phoneNumber, String verifyCode) {
        Intent intent = createIntent(activity, phoneNumber, verifyCode);
        intent.putExtra(MODE_KEY, MODE_BIND_PHONE);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeCallback in onDestroy.
        SocialService.getInstance().addCallback(socialCallback);
        // Saved state takes priority over the intent, so a recreated activity keeps the values
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("phone_number");
            imageCode = savedInstanceState.getString("extra_image_code");
            mode = savedInstanceState.getInt(MODE_KEY);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                phoneNumber = intent.getStringExtra("phone_number");
                imageCode = intent.getStringExtra("extra_image_code");
                mode = intent.getIntExtra(MODE_KEY, MODE_REGISTER);
            }
        }
        if (mode == MODE_REGISTER) {
            setTitle(R.string.register_by_phone_number_activity_title);
        } else if (mode == MODE_FIND_PASSWORD) {
            setTitle(R.string.find_pwd_by_phone_step_two_description_title);
        } else if (mode == MODE_BIND_PHONE) {
            setTitle(R.string.bind_phone_number_activity_title);
        }

        setContentView(R.layout.activity_register_step_two_layout);
        verifyCodeInput = (EditText) this.findViewById(R.id.verify_code);
        countDownView = (TextView) this.findViewById(R.id.count_down_tv);
        retryView = (TextView) this.findViewById(R.id.retry_tv);
        descriptionView = (TextView) this.findViewById(R.id.input_description);
        nextButton = (Button) this.findViewById(R.id.next_step_btn);
        nextButton.setOnClickListener(this);
        retryView.setOnClickListener(this);
        // With an empty phone number, the description, resend link, code watcher and countdown are
        // never set up.
        if (!TextUtils.isEmpty(phoneNumber)) {
            initViews();
            // Passing false runs the countdown only; no code request is sent from here.
            startCountDown(false);
        }
    }

    /**
     * Builds the resend row as a plain prompt followed by a link. Tapping the link calls
     * startCountDown(true), which requests a new code and restarts the timer.
     */
    private void initViews() {
        descriptionView.setText(getString(R.string.register_by_phone_number_step_two_description_text,
                phoneNumber));
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        spanString.append(getString(R.string.still_not_receive_verify_code_text));
        SpannableString clickableString = new SpannableString(getString(R.string.verify_code_doesnt_receive_text));
        clickableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startCountDown(true);
            }
        }, 0, clickableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.append(clickableString);
        retryView.setText(spanString);
        retryView.setFocusable(true);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        retryView.setMovementMethod(LinkMovementMethod.getInstance());
        verifyCodeInput.addTextChangedListener(verifyCodeWatcher);
        // Setting empty text after the watcher is attached triggers onTextChanged, which disables
        // the next button until a code is typed.
        verifyCodeInput.setText("");
    }

    private TextWatcher verifyCodeWatcher = new TextWatcher() {

        // Enables the button only while the field is non-empty. Spaces count as content, since
        // TextUtils.isEmpty checks length only.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(verifyCodeInput.getEditableText().toString())) {
                setNextButtonEnabled(false);
            } else {
                setNextButtonEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setNextButtonEnabled(boolean buttonVisible) {
        nextButton.setClickable(buttonVisible);
        nextButton.setEnabled(buttonVisible);
    }

    /**
     * 开始倒数
     */
    private void startCountDown(boolean requestVerifyCode) {
        // With false, as called from onCreate, only the timer is restarted and no request is sent.
        if (requestVerifyCode) {
            int type = 1;
            if (mode != MODE_REGISTER) {
                if (mode == MODE_FIND_PASSWORD) {
                    type = 2;
                } else if (mode == MODE_BIND_PHONE) {
                    type = 3;
                }
            }
            requestVerifyCode(type);
        }
        // A running timer is cancelled and the same instance is started again. Repeated taps
        // therefore restart the 60 seconds instead of running several timers.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countDownTimer == null) {
            // Runs for 60000 ms with 1000 ms ticks. onFinish hides the countdown and shows the
            // resend row.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateCountDown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    countDownView.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                }
            };
        }
        countDownTimer.start();
    }

    private void updateCountDown(long millisUntilFinished) {
        countDownView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        // Integer division drops the fraction, so 59400 ms left displays as "59s".
        int second = (int) (millisUntilFinished / 1000);
        countDownView.setText(second + "s");
    }

    /**
     * Stores the code typed at submit time for register and find password. The success callback
     * hands it to PAccountFinalStep.
     */
    private String verifyCode = null;

    private void requestVerifyCode(int step) {
        // Keeps one resend in flight: an unfinished earlier request is cancelled before the new
        // one replaces it.
        if (postRequest != null && !postRequest.isFinished()) {
            postRequest.cancel();
        }
        postRequest = new PrisRequestPost<BaseData>().withVerifyCode(step, phoneNumber, imageCode)
                .execute(new BaseCallBack<BaseData>() {

                    @Override
                    public void onSuccess(BaseData baseData) {
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // The error dialog shows the response error code with its data converted
                        // by toString().
                        DialogUtils.showErrorDialogWithMessage(PAccountSetupStepTwo.this, error.code,
                                error.data.toString());
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Phone number, image code and mode are saved so onCreate can restore them instead of
        // reading the intent.
        outState.putString("phone_number", phoneNumber);
        outState.putString("extra_image_code", imageCode);
        outState.putInt(MODE_KEY, mode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled and cleared so it stops updating views after destruction, and any
        // pending resend request is cancelled.
        super.onDestroy();
        SocialService.getInstance().removeCallback(socialCallback);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (postRequest != null) {
            postRequest.cancel();
        }
    }

    @Override
    public void finish() {
        // Every finish reports RESULT_OK, including a back press. The two starters that use
        // request code 100 see this result.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                submitVerifyCode();
                break;
            case R.id.retry_tv:
                // The retry row is also a plain click target, so a tap outside the link still
                // requests a code and restarts the timer.
                startCountDown(true);
                break;
        }
    }

    private void submitVerifyCode() {
        String verifyCode = verifyCodeInput.getEditableText().toString();
        if (!TextUtils.isEmpty(verifyCode)) {
            // Register and find password both call registerByPhone, with type 1 and 2. Each keeps
            // the code and disables the button until a callback re-enables it.
            if (mode == MODE_REGISTER) {
                this.verifyCode = verifyCode;
                nextButton.setEnabled(false);
                requestId = SocialService.registerByPhone(phoneNumber, verifyCode, 1);
            } else if (mode == MODE_FIND_PASSWORD) {
                this.verifyCode = verifyCode;
                nextButton.setEnabled(false);
                requestId = SocialService.registerByPhone(phoneNumber, verifyCode, 2);
            } else if (mode == MODE_BIND_PHONE) {
                // Bind mode calls verifyPhone behind a loading dialog instead. The button stays
                // enabled and the code is not stored in the field.
                showLoadingDialog();
                requestId = SocialService.verifyPhone(phoneNumber, verifyCode);
            }
        } else {
            // An empty field only shows a toast; no request is made and requestId keeps its old
            // value.
            ToastUtils.showToast(this, R.string.verify_code_error_text);
        }
    }
}

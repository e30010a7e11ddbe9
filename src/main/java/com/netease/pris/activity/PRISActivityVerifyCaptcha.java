/*
 * Shows a captcha image and submits the typed code to finish a login through SocialService:
 * loginWithCode loads the image and loginWithPassword submits the code. requestId holds the single
 * outstanding request. A new one starts only when it is -1, and the shared socialCallback acts
 * only on results for that id, resetting it to -1. On success, RESULT_OK goes back to the caller
 * of startVerify.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.netease.activity.util.ToastUtils;
import com.netease.pris.R;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;

public class PRISActivityVerifyCaptcha extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * Intent extra key under which startVerify passes the captcha token.
     */
    private static final String EXTRA_CAPTCHA_TOKEN = "extra_key";

    /**
     * The caller gets the outcome in onActivityResult under requestCode; RESULT_OK means the code
     * was accepted.
     */
    public static void startVerify(Activity activity, String captchaToken, int requestCode) {
        Intent intent = new Intent(activity, PRISActivityVerifyCaptcha.class);
        intent.putExtra(EXTRA_CAPTCHA_TOKEN, captchaToken);
        activity.startActivityForResult(intent, requestCode);
    }

    private String captchaToken;

    private EditText inputCode;

    private ImageView captchaImage;

    private View deleteButton;

    private View refreshButton;

    private View checkButton;

    /**
     * -1 means no request is outstanding; any other value is the id SocialService returned, and it
     * is the only id the callbacks act on.
     */
    private int requestId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.verify_captcha_title);
        captchaToken = getIntent().getStringExtra(EXTRA_CAPTCHA_TOKEN);
        setStatusBarLightMode(true);
        setContentView(R.layout.verify_captcha_layout);
        setUpViews();
        SocialService.getInstance().addCallback(socialCallback);
    }

    private void setUpViews() {
        // The watcher uses deleteButton and checkButton, which are assigned just below; it fires
        // only on later edits, by which time both are set.
        inputCode = (EditText) findViewById(R.id.input_code);
        inputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete and check controls are usable only with at least one character:
                // clearing the field hides delete and disables check.
                int len = editable.length();
                deleteButton.setVisibility(len >= 1 ? View.VISIBLE : View.GONE);
                checkButton.setEnabled(len >= 1);
            }
        });
        captchaImage = (ImageView) findViewById(R.id.captcha_code);
        captchaImage.setOnClickListener(this);
        deleteButton = findViewById(R.id.input_delete);
        deleteButton.setOnClickListener(this);
        refreshButton = findViewById(R.id.refresh_code);
        refreshButton.setOnClickListener(this);
        checkButton = findViewById(R.id.button_check);
        checkButton.setOnClickListener(this);
        // Posting waits until the image view has been measured, so the first captcha is requested
        // at the view's size; later reloads use a fixed 120 by 50.
        captchaImage.post(new Runnable() {
            @Override
            public void run() {
                int width = captchaImage.getMeasuredWidth();
                int height = captchaImage.getMeasuredHeight();
                requestId = SocialService.loginWithCode(captchaToken, width, height);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback added in onCreate so results stop reaching this activity.
        SocialService.getInstance().removeCallback(socialCallback);
    }

    /**
     * Each handler compares the incoming id with requestId, so results of other SocialService
     * requests are ignored.
     */
    private final SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onSimpleFailed(int requestId, int errorCode, String errorDes) {
            if (PRISActivityVerifyCaptcha.this.requestId == requestId) {
                // requestId must be reset before reloadCaptcha, or the reload below would be
                // skipped.
                PRISActivityVerifyCaptcha.this.requestId = -1;
                if (!TextUtils.isEmpty(errorDes)) {
                    ToastUtils.showText(PRISActivityVerifyCaptcha.this, errorDes);
                }
                // the captcha is invalid, load a new one
                if (errorCode == 10202) {
                    reloadCaptcha();
                }
            }
        }

        @Override
        public void onPayloadFailed(int requestId, int token, String errorDes) {
            // A failed image load only shows the message; the user can tap the image or refresh to
            // try again.
            if (PRISActivityVerifyCaptcha.this.requestId == requestId) {
                PRISActivityVerifyCaptcha.this.requestId = -1;
                if (!TextUtils.isEmpty(errorDes)) {
                    ToastUtils.showText(PRISActivityVerifyCaptcha.this, errorDes);
                }
            }
        }

        @Override
        public void onSimpleDone(int requestId) {
            if (PRISActivityVerifyCaptcha.this.requestId == requestId) {
                PRISActivityVerifyCaptcha.this.requestId = -1;
                // The code was accepted, so the caller is told RESULT_OK and this screen closes.
                setResult(RESULT_OK, null);
                finish();
            }
        }

        @Override
        public void onPayloadLoaded(int requestId, Object result) {
            if (PRISActivityVerifyCaptcha.this.requestId == requestId) {
                // Only a Bitmap payload completes the image request; for anything else requestId
                // stays set and the method returns.
                if (result == null || !(result instanceof Bitmap)) {
                    return;
                }
                PRISActivityVerifyCaptcha.this.requestId = -1;
                captchaImage.setImageBitmap((Bitmap) result);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.captcha_code:
            // Tapping the image and tapping the refresh button both reload the captcha.
            case R.id.refresh_code:
                reloadCaptcha();
                break;
            case R.id.input_delete:
                inputCode.setText("");
                break;
            case R.id.button_check:
                submitCaptcha();
                break;
            default:
                break;
        }
    }

    private void reloadCaptcha() {
        // Ignored while any request is pending, so a tap during a submit does not replace the id
        // being waited on.
        if (requestId == -1) {
            requestId = SocialService.loginWithCode(captchaToken, 120, 50);
        }
    }

    private void submitCaptcha() {
        // Submits the typed code together with the token; a second tap before the result arrives
        // does nothing.
        if (requestId == -1) {
            String authCode = inputCode.getText().toString();
            requestId = SocialService.loginWithPassword(captchaToken, authCode);
        }
    }
}

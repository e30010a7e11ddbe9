/*
 * Lets the user write a remark about a passage and, when the finish button is tapped, returns the
 * typed text, the passage and remarkNeedComment=false with RESULT_OK. Two static fields keep an
 * unsent draft across instances. Tapping the background saves non-empty text for that passage. The
 * next open of the same passage with no text passed in restores it.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.framework.ActivityEx;
import com.netease.pris.R;

/**
 * 带备注的阅读反馈
 */
public class BookRemarkActivity extends ActivityEx implements View.OnClickListener {

    private EditText remarkEditText;
    private TextView commentCountView;
    private String remarkContent;

    private TextView finishButton;

    /**
     * These are static, so the draft outlives this activity instance for the life of the process.
     * The passage text is the key that decides whether the draft applies.
     */
    public static String lastRemarkContent = "";
    public static String lastRemarkEditContent = "";

    public static void start(Activity activity, String remarkContent, String remarkEditContent,
            boolean isRemarkNeedComment, int requestCode) {
        Intent intent = new Intent(activity, BookRemarkActivity.class);
        intent.putExtra("remarkContent", remarkContent);
        intent.putExtra("remarkEditContent", remarkEditContent);
        intent.putExtra("remarkCommentEnable", isRemarkNeedComment);
        activity.startActivityForResult(intent, requestCode);
    }

    private View mainView;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        applyDefaultStatusBar();
        setContentView(R.layout.book_remark);

        mainView = findViewById(R.id.relativeLayout_main);

        finishButton = (TextView) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        commentCountView = (TextView) findViewById(R.id.comment_count);

        TextView remarkContentTextView = (TextView) findViewById(R.id.textView_remark_content);
        remarkContent = getIntent().getStringExtra("remarkContent");
        remarkContentTextView.setText(remarkContent);

        remarkEditText = (EditText) findViewById(R.id.editText_remark);
        remarkEditText.addTextChangedListener(commentWatcher);

        String remarkCctContent = getIntent().getStringExtra("remarkEditContent");
        // The saved draft is used only when the caller passes no text and the passage equals
        // lastRemarkContent. Otherwise the field starts empty or with the caller's text.
        if(TextUtils.isEmpty(remarkCctContent)){
            if(remarkContent.equals(lastRemarkContent)){
                remarkCctContent = lastRemarkEditContent;
            }else{
                remarkCctContent = "";
            }
        }
        remarkEditText.setText(remarkCctContent);
        // The cursor is placed after the last character of the restored text.
        remarkEditText.setSelection(remarkCctContent.length());

        // Focus and the soft keyboard are requested 150 ms later through the handler, not directly
        // in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remarkEditText.requestFocus();
                showSoftInput(remarkEditText);
            }
        }, 150);

        // A tap on the background closes the screen without a result. Non-empty text is saved as
        // the draft. Empty text leaves any earlier draft in place.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(remarkEditText.getText().toString())) {
                    lastRemarkContent = remarkContent;
                    lastRemarkEditContent = remarkEditText.getText().toString();
                }
                finish();
            }
        });
    }

    TextWatcher commentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter uses the trimmed length. For example, "  ab " shows 2 followed by the
            // changed-count string. Blank text shows the default prompt instead.
            if (s.toString().trim().length() > 0) {
                commentCountView.setText(s.toString().trim().length()
                        + getString(R.string.book_remark_commnet_count_changed));
            } else {
                commentCountView.setText(getString(R.string.book_remark_commnet_count));
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without a result and without saving a draft, unlike a background
        // tap.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish: {
                // This local variable shadows the field. It carries the typed text untrimmed,
                // while this.remarkContent is the original passage.
                String remarkContent = remarkEditText.getText().toString();
                Intent data = new Intent();
                data.putExtra("remarkEditContent", remarkContent);
                data.putExtra("remarkNeedComment", false);
                data.putExtra("remarkContent", this.remarkContent);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path goes through finish, so all of them get the fade animation.
        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
    }
}

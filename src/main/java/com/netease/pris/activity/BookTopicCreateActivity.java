/*
 * Composes a titled topic for a book chapter and posts it through SocialService. Text watchers
 * enable sending only when both trimmed fields are non-empty, and they track how many of 500
 * content characters remain. sendTopic validates the input, submits the post and shows a blocking
 * progress dialog, and socialCallback acts only on the id stored in pendingRequestId. finish saves
 * the text to PrefConfig as a "_#&"-joined draft unless the post succeeded, and restoreDraft reads
 * it back when the same book and chapter are opened again.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomProgressDialog;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserTopicCommentInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;

/**
 * 创建书籍话题
 */
public class BookTopicCreateActivity extends ActivityEx implements View.OnClickListener {

    private EditText titleEditText;
    private EditText contentEditText;
    private TextView wordCountView;
    private TextView sendButton;

    private String bookId;
    private String chapterId;

    private CustomProgressDialog progressDialog;
    /**
     * -1 means nothing is pending. Both callback branches reset it after handling their matching
     * result.
     */
    private int pendingRequestId = -1;

    /**
     * Holds 500 minus the untrimmed content length, so a negative value means the content is over
     * the limit. The previous value is also used to detect when the count crosses zero.
     */
    private int remainingWords = 500;
    /**
     * Cleared only after a successful post. finish then deletes the stored draft instead of
     * writing one.
     */
    private boolean saveDraft = true;

    public static void start(Activity activity, String bookId,String chapterId, int requestCode) {
        Intent intent = new Intent(activity, BookTopicCreateActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        activity.startActivityForResult(intent, requestCode);
    }



    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarEnabled(true);
        // If reading the extras throws, the screen closes before any views are set up.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                bookId = intent.getStringExtra("bookId");
                chapterId = intent.getStringExtra("chapterId");
            }
        }catch (Exception e){
            e.printStackTrace();
            finish();
            return;
        }

        setContentView(R.layout.book_topic_create);

        setHeadButtonVisibility(View.GONE);

        int rightPadding = this.getResources().getDimensionPixelSize(R.dimen.book_topic_right_padding);
        sendButton = (TextView)findViewById(R.id.head_text_num);
        sendButton.setText(R.string.send_book_topic);
        sendButton.setEnabled(false);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setPadding(rightPadding,0,rightPadding,0);
        sendButton.setOnClickListener(this);

        setTitle(R.string.create_book_topic);

        titleEditText = (EditText) findViewById(R.id.editText_title);
        titleEditText.addTextChangedListener(titleWatcher);
        contentEditText = (EditText) findViewById(R.id.editText_content);
        contentEditText.addTextChangedListener(contentWatcher);

        wordCountView = (TextView)findViewById(R.id.textView_num);
        // The initial text matches the 500 in remainingWords.
        wordCountView.setText(String.valueOf(500));
        // The draft is restored after the watchers are attached. Its setText calls therefore
        // update the counter and the send button.
        restoreDraft();

        titleEditText.requestFocus();
        showKeyboardDelayed();

        // Registered at the end of onCreate and removed in onDestroy.
        SocialService.getInstance().addCallback(socialCallback);
    }

    private void showKeyboardDelayed(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(titleEditText);
            }
        },200);

    }

    // Restores the saved draft when it belongs to the same book and chapter
    private void restoreDraft(){
        // Expects exactly four parts: bookId, chapterId, "title:…" and "content:…". Example:
        // "b1_#&c2_#&title:Hi_#&content:Body" restores "Hi" and "Body". The prefixes keep the last
        // part non-empty when the content is empty, so split does not drop it. A title or content
        // containing "_#&" yields more parts, and the draft is ignored.
        String draftInfo = PrefConfig.getTopicFailSave();
        if(draftInfo != null){
            String[] subInfo = draftInfo.split("_#&");
            if(subInfo.length == 4){
                if(subInfo[0].equals(bookId)
                        && subInfo[1].equals(chapterId)){
                    titleEditText.setText(subInfo[2].substring("title:".length()));
                    contentEditText.setText(subInfo[3].substring("content:".length()));
                }
            }
        }
    }

    TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSendButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The limit counts untrimmed characters, while the send button checks trimmed text.
            // The colour changes only when the count crosses zero. For example, going from 499 to
            // 501 characters moves words from 1 to -1 and applies the over-limit colour.
            int words = 500 - contentEditText.getText().toString().length();
            if(words >= 0 && remainingWords < 0){
                wordCountView.setTextColor(SkinManager.getInstance(BookTopicCreateActivity.this).getColor(R.color.book_topic_content_prompt_count_text_color));
            }else if((words < 0) && remainingWords >= 0){
                wordCountView.setTextColor(SkinManager.getInstance(BookTopicCreateActivity.this).getColor(R.color.book_topic_content_prompt_beyond_count_text_color));
            }

            remainingWords = words;
            wordCountView.setText(String.valueOf(remainingWords));
            updateSendButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void updateSendButton(){
        String title = titleEditText.getText().toString().trim();
        String content = contentEditText.getText().toString().trim();
        // Both a title and content must be present, ignoring surrounding whitespace.
        if(title.length() == 0 || content.length() == 0){
            sendButton.setEnabled(false);
        }else{
            sendButton.setEnabled(true);
        }
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_text_num: {

                // The click is tracked before validation, so rejected attempts are counted too.
                MAStatistic.trackTopicCreateSubmitClick();

                sendTopic();
            }

                break;

            default:
                break;
        }
    }

    private void sendTopic(){
        String title = titleEditText.getText().toString().trim();

        // The title limit is 30 trimmed characters. The content limit comes from remainingWords,
        // which counts untrimmed characters.
        if(title.length() > 30){
            ToastUtils.showToast(BookTopicCreateActivity.this, R.string.book_topic_title_beyond_word_max_number);
            return;
        }

        if(remainingWords < 0){
            ToastUtils.showToast(BookTopicCreateActivity.this, R.string.book_topic_content_beyond_word_max_number);
            return;
        }

        if(!PhoneUtil.isNetConnected(this)){
            ToastUtils.showToast(BookTopicCreateActivity.this, R.string.book_topic_no_net);
            return;
        }





        title = titleEditText.getText().toString().trim();
        String content = contentEditText.getText().toString().trim();

        // The returned id is what the callbacks match against.
        pendingRequestId = SocialService.publishComment(bookId,chapterId,title,content);
        // A new dialog is shown only if none is already showing. It is not cancelable, so the
        // screen waits for one of the callbacks to dismiss it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(getString(R.string.book_topic_sending));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private SocialCallback socialCallback = new SocialCallback() {
        @Override
        public void onTopicCommentPosted(int requestId,AppUserTopicCommentInfo appUserTopicCommentInfo,AppPromptInfo appPromptInfo) {
            if (pendingRequestId == requestId) {
                pendingRequestId = -1;
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                ToastUtils.showToast(BookTopicCreateActivity.this, R.string.book_topic_send_success);
                // This makes the following finish clear the stored draft instead of saving the
                // posted text.
                saveDraft = false;
                Intent data = new Intent();
                data.putExtra("book_topic", appUserTopicCommentInfo);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }

        @Override
        public void onTopicCommentPostFailed(int requestId, int errorCode, String errorMessage) {
            if (pendingRequestId == requestId) {
                pendingRequestId = -1;
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                // On failure the typed text stays in the fields, and leaving the screen later
                // saves it as a draft.
                ToastUtils.showToast(BookTopicCreateActivity.this, R.string.book_topic_send_fail);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
        SocialService.getInstance().removeCallback(socialCallback);
    }

    @Override
    public void finish() {
        // A draft is written only when both ids are known and at least one trimmed field is
        // non-empty. If both fields are empty, any earlier draft is left untouched. Example: title
        // "Hi" and empty content are stored as "…title:Hi_#&content:".
        super.finish();
        if(saveDraft){
            String title = titleEditText.getText().toString().trim();
            String content = contentEditText.getText().toString().trim();
            if(bookId != null && chapterId != null && (title.length() > 0 || content.length() > 0)){
                StringBuffer buffer = new StringBuffer();
                buffer.append(bookId);
                buffer.append("_#&");
                buffer.append(chapterId);
                buffer.append("_#&");
                buffer.append("title:");
                buffer.append(title);
                buffer.append("_#&");
                buffer.append("content:");
                buffer.append(content);

                PrefConfig.setTopicFailSave(buffer.toString());
            }
        }else{
            PrefConfig.setTopicFailSave(null);
        }
    }

}

/*
 * Shows a comment editor over the caller, checks the input, and hands the text back through
 * setResult instead of posting it itself. The `from` mode code picks the rest: 0 is a rated
 * subscription comment or a reply, 1 is a comment on selected text that ends with a
 * shrink-and-move animation, 2 is a book topic comment, and 3 and 4 are article comments. onCreate
 * reads state, builds the views, and then runs a mode initializer that may restore a draft. Every
 * exit goes through finishWithResult, which saves the current text into a single draft slot in
 * PrefConfig that all modes share.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.activity.util.XiaoMiUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.base.pullrefresh.ViewCompat;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;
import com.netease.social.utils.Utils;
import com.netease.util.NumberUtils;

/**
 * Holds the editor state for one comment; the `from` field decides what each lifecycle, restore,
 * save and result method does.
 */
public class WriteCommentActivity extends ActivityEx {

    /**
     * Runs only the delayed focus and keyboard request; onDestroy clears and nulls it so that
     * request cannot fire after destruction.
     */
    private Handler handler = new Handler();
    private View mainLayout = null;
    private View writeCommentLayout = null;
    private LinearLayout replyRatingLayout = null;
    private EditText messageEditText = null;
    private TextView sendButton = null;
    private RatingBar ratingBar = null;
    /**
     * Target rectangle passed by launchFromSelection; when it is non-null, playSendAnimation moves
     * and scales the editor onto it.
     */
    private Rect commentRect;
    private TextView selectView = null;
    private Subscribe subscribe = null;
    private String bookTopicId;
    private String articleId = null;
    /**
     * Id of the comment being answered, taken from userComment or a restored draft; an empty value
     * means a new comment, which in mode 0 needs a rating.
     */
    private String replyId = null;

    private TextView commentCountView = null;

    private AppUserCommentInfo userComment;

    /**
     * Last rating set by touchListener or read from a mode 0 draft; saveSubscribeDraft reloads it
     * from the bar before saving.
     */
    private float rating = 0f;

    private String commentSelect = null;

    /**
     * Mode code: 0 subscription, 1 selection, 2 book topic, 3 and 4 article; any other value skips
     * mode setup, and finishWithResult then adds no extras.
     */
    private int from = 0;

    /**
     * Mode 0 entry; a non-null currentUserComment turns the editor into a reply, while null lets a
     * saved draft for the same subscription come back.
     */
    public static void launchFromUserComment(Activity activity, Subscribe subs, AppUserCommentInfo currentUserComment, int requestCode) {
        Intent intent = new Intent(activity, WriteCommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_subscribe", subs);
        intent.putExtra("extra_user_comment", currentUserComment);
        intent.putExtra("extra_from", 0);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Mode 1 entry; the selected text is shown above the editor and returned with the result, and
     * a null commentRect makes sending finish at once with no animation.
     */
    public static void launchFromSelection(Activity activity, Subscribe subs, String select, Rect commentRect, int requestCode) {
        Intent intent = new Intent(activity, WriteCommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_subscribe", subs);
        intent.putExtra("extra_comment_select", select);
        intent.putExtra("extra_from", 1);
        intent.putExtra("extra_comment_rect", commentRect);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Mode 2 entry, keyed by topic id; subscribe stays null here, so only topic drafts and topic
     * results apply.
     */
    public static void launchFromTopic(Activity activity, String subBookId, AppUserCommentInfo currentUserComment, int requestCode) {
        Intent intent = new Intent(activity, WriteCommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_book_topic_id", subBookId);
        intent.putExtra("extra_user_comment", currentUserComment);
        intent.putExtra("extra_from", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAnimateExit(false);
        super.onCreate(savedInstanceState);
        hideHeader();
        setContentView(R.layout.ui_subs_info_comment);

        mainLayout = findViewById(R.id.relativeLayout_main);
        writeCommentLayout = findViewById(R.id.linearLayout_write_comment);

        // Saved state wins over the intent, so a recreated activity keeps its mode, target and
        // selection.
        if (savedInstanceState != null) {
            subscribe = savedInstanceState.getParcelable("extra_subscribe");
            userComment = (AppUserCommentInfo) savedInstanceState.getParcelable("extra_user_comment");
            articleId = savedInstanceState.getString("extra_article_id");
            commentSelect = savedInstanceState.getString("extra_comment_select");
            bookTopicId = savedInstanceState.getString("extra_book_topic_id");
            from = savedInstanceState.getInt("extra_from");
            commentRect = savedInstanceState.getParcelable("extra_comment_rect");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                subscribe = (Subscribe) intent.getParcelableExtra("extra_subscribe");
                userComment = (AppUserCommentInfo) intent.getParcelableExtra("extra_user_comment");
                articleId = intent.getStringExtra("extra_article_id");
                commentSelect = intent.getStringExtra("extra_comment_select");
                bookTopicId = intent.getStringExtra("extra_book_topic_id");
                from = intent.getIntExtra("extra_from", 0);
                commentRect = intent.getParcelableExtra("extra_comment_rect");
            }
        }

        // Must come before the mode initializers, because they write into messageEditText,
        // ratingBar and sendButton.
        initViews();

        switch (from) {

            case 0:
                initSubscribeComment();
                break;

            case 1:
                initReadBookComment();
                break;
            case 2:
                initBookTopicComment();
                break;
            // Modes 3 and 4 share one initializer; mode 4 only gets another hint, set in
            // initViews.
            case 3:
            case 4:
                initArticleComment();
                break;
        }

        XiaoMiUtil.adjustActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending 150 ms focus runnable so it cannot touch views of a destroyed
        // activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys onCreate reads back, so mode and target survive recreation.
        outState.putParcelable("extra_subscribe", subscribe);
        outState.putParcelable("extra_user_comment", userComment);
        outState.putString("extra_article_id", articleId);
        outState.putString("extra_comment_select", commentSelect);
        outState.putString("extra_book_topic_id", bookTopicId);
        outState.putInt("extra_from", from);
        outState.putParcelable("extra_comment_rect", commentRect);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through finishWithResult, so the draft is saved and the
        // keyboard hidden just as on other exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(RESULT_CANCELED);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initViews() {
        // Clicks on the outer layout that no child handles cancel the editor, which still saves
        // the draft.
        mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult(RESULT_CANCELED);
            }

        });

        messageEditText = (EditText) findViewById(R.id.editText_message);
        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The rating row shows only while the editor has focus, in mode 0 and not as a
                // reply; replyRatingLayout is looked up later in this method, before the delayed
                // focus request runs.
                if (hasFocus && TextUtils.isEmpty(replyId) && from == 0) {
                    replyRatingLayout.setVisibility(View.VISIBLE);
                } else {
                    replyRatingLayout.setVisibility(View.GONE);
                }
                EditText ET = (EditText) v;
                // Puts the cursor after the last character, so restored draft text can be
                // continued at once.
                if (hasFocus) {
                    String stockCodeString = ET.getText().toString();
                    if (stockCodeString != null) {
                        ET.setSelection(stockCodeString.length());
                    }
                }
            }
        });
        messageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted after trimming, so "  hi " shows 2 before the count label;
                // text of only spaces disables send and switches to the other background drawable.
                if (s.toString().trim().length() > 0) {

                    sendButton.setEnabled(true);
                    ViewCompat.setBackground(sendButton, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.bg_solid_e64d2e_radius_3));
                    commentCountView.setText(s.toString().trim().length() + getString(R.string.comment_count_changed));
                } else {
                    sendButton.setEnabled(false);
                    commentCountView.setText(0 + getString(R.string.comment_count_changed));
                    ViewCompat.setBackground(sendButton, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.bg_solid_80e64d2e_radius_3));
                }
            }
        });

        if (from == 4) {
            messageEditText.setHint(R.string.gentie_hit);
        }

        // Looked up after the watcher is added; the watcher fires only on later edits, including
        // draft text set by the mode initializers after initViews.
        commentCountView = (TextView) findViewById(R.id.comment_count);

        sendButton = (TextView) findViewById(R.id.button_send);
        // Starts disabled; it is enabled by the text watcher or by a restored draft.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (from == 1) {
                    MAStatistic.logSelectionCommentSend();
                }
                submitComment();
            }
        });
        replyRatingLayout = (LinearLayout) findViewById(R.id.reply_rating_layout);
        ratingBar = (RatingBar) findViewById(R.id.reply_ratingbar);
        ratingBar.setOnTouchListener(touchListener);
        selectView = (TextView) findViewById(R.id.textView_select);

        // Focus and keyboard are requested 150 ms after creation rather than during onCreate, so
        // the window is up before the keyboard is asked for.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                messageEditText.requestFocus();
                showSoftInput(messageEditText);
            }
        }, 150);
    }

    /**
     * Draft layout for this mode is read_book, subscribe id, text joined by "_#&"; it is restored
     * only when both the tag and the subscription id match, and other drafts are left untouched.
     */
    private void initReadBookComment() {

        selectView.setVisibility(View.VISIBLE);
        selectView.setText(commentSelect);

        String content = PrefConfig.getCommentFailSave();
        String subscribeId = subscribe.getId();
        if (content != null && subscribeId != null) {
            String[] strings = content.split("_#&");
            if (strings.length >= 3 && "read_book".equals(strings[0]) && subscribeId.equals(strings[1])) {
                messageEditText.setText(strings[2]);
                sendButton.setEnabled(true);
            }
        }
    }

    /**
     * A reply ignores drafts and shows the replied user's name as hint; otherwise a draft tagged
     * "subs" for the same subscription brings back reply id, text and rating.
     */
    private void initSubscribeComment() {
        if (userComment != null) {
            replyId = userComment.getCommentId();
            messageEditText.setHint(getString(R.string.reply_some_one, userComment.getDisplayName()));
        } else {
            String content = PrefConfig.getCommentFailSave();
            String subscribeId = subscribe.getId();
            if (content != null && subscribeId != null) {
                // An empty reply id still keeps its slot, e.g. "subs_#&s1_#&_#&good_#&4.0" splits
                // into 5 parts with index 2 empty, which passes the length check and leaves
                // replyId unset.
                String[] strings = content.split("_#&");
                if (strings.length >= 5 && "subs".equals(strings[0]) && subscribeId.equals(strings[1])) {
                    if (!TextUtils.isEmpty(strings[2])) {
                        replyId = strings[2];
                    }
                    rating = Float.parseFloat(strings[4]);
                    messageEditText.setText(strings[3]);
                    ratingBar.setRating(rating);
                    sendButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Topic draft is book_topic, topic id, reply id or empty, text; it is matched on the tag and
     * topic id, and a reply launch skips it.
     */
    private void initBookTopicComment() {
        if (userComment != null) {
            replyId = userComment.getCommentId();
            messageEditText.setHint(getString(R.string.reply_some_one, userComment.getDisplayName()));
        } else {
            String content = PrefConfig.getCommentFailSave();
            if (content != null && bookTopicId != null) {
                String[] strings = content.split("_#&");
                if (strings.length >= 4 && "book_topic".equals(strings[0]) && bookTopicId.equals(strings[1])) {
                    if (!TextUtils.isEmpty(strings[2])) {
                        replyId = strings[2];
                    }
                    messageEditText.setText(strings[3]);
                    sendButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Article drafts carry no tag: field 0 is the article id, field 1 the reply id or empty, field
     * 2 the text; a match needs both the stored string and articleId non-empty.
     */
    private void initArticleComment() {
        if (userComment != null) {
            replyId = userComment.getCommentId();
            messageEditText.setHint(getString(R.string.reply_some_one, userComment.getDisplayName()));
        } else {
            String content = PrefConfig.getCommentFailSave();
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(articleId)) {
                String[] strings = content.split("_#&");
                if (strings.length >= 3 && articleId.equals(strings[0])) {
                    if (!TextUtils.isEmpty(strings[1])) {
                        replyId = strings[1];
                    }
                    messageEditText.setText(strings[2]);
                    sendButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Checks run in order: non-blank text, length via Utils, a one-time login prompt, a rating for
     * a new mode 0 comment, and network; only when all pass does it lock the button and finish
     * with RESULT_OK.
     */
    private void submitComment() {
        String message = messageEditText.getEditableText().toString();

        if (TextUtils.isEmpty(message.trim())) {
            ToastUtils.showToast(this, R.string.info_no_comment);
            return;
        }

        if (!Utils.checkCommentLength(this, message)) {
            return;
        }

        boolean isReply = !TextUtils.isEmpty(replyId);

        // The first-comment flag is cleared before the dialog, so choosing later in the dialog
        // calls submitComment again and passes straight by this branch.
        if (PrefConfig.isFirstComment() && !PRISService.getInstance().isLoggedIn()) {
            PrefConfig.setFirstComment(false);
            showLoginDialog(false);
            return;
        }

        // A new mode 0 comment with zero stars is refused; the book or generic message is picked
        // by subscribe.isBookStatus, and replies need no rating.
        if (!isReply && NumberUtils.isZero(ratingBar.getRating()) && subscribe != null && from == 0) {
            ToastUtils.showToast(this, subscribe.isBookStatus() ? R.string.info_no_rank_book : R.string.info_no_rank);
            return;
        }

        if (!PhoneUtil.isNetConnected(this)) {
            ToastUtils.showToast(this, R.string.send_commnet_net_error);
            return;
        }

        // Shows the sending label and disables the button, so taps during the mode 1 animation
        // cannot submit again.
        setSendButtonState(false);

        if (from == 1) {
            playSendAnimation();
        } else {
            finishWithResult(RESULT_OK);
        }
    }

    /**
     * saveDraft runs on every exit, RESULT_OK included, so the text stays in the draft slot until
     * a later save overwrites or clears it; the extras then depend on the mode.
     */
    private void finishWithResult(int result) {
        saveDraft();
        Intent intent = new Intent();

        switch (from) {

            case 0:
                intent.putExtra("extra_comment_text", messageEditText.getEditableText().toString());
                intent.putExtra("extra_comment_rating", ratingBar.getRating());
                intent.putExtra("extra_comment_id", replyId);
                break;

            case 1:
                intent.putExtra("extra_comment_text", messageEditText.getEditableText().toString());
                intent.putExtra("extra_comment_select", commentSelect);
                break;
            case 2:
            case 3:
            case 4:
                intent.putExtra("extra_comment_text", messageEditText.getEditableText().toString());
                intent.putExtra("extra_comment_id", replyId);
                break;
        }

        setResult(result, intent);
        // The keyboard is hidden before finish, while the editor still has its window token; the
        // fade pair then replaces the default exit transition.
        hideSoftInput(messageEditText);
        finish();
        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);
    }

    // Drafts are stored as one string whose fields are joined by "_#&".
    private void saveDraft() {
        // A disabled editor or empty text clears the shared slot and a null editable leaves it
        // unchanged; since the slot is shared, saving in one mode replaces any other mode's draft.
        if (!messageEditText.isEnabled()) {
            PrefConfig.setCommentFailSave(null);
            return;
        }

        if (messageEditText.getEditableText() == null) {
            return;
        }

        String message = messageEditText.getEditableText().toString();

        if (TextUtils.isEmpty(message)) {
            PrefConfig.setCommentFailSave(null);
            return;
        }

        switch (from) {

            case 0:
                saveSubscribeDraft(message);

                break;
            case 1:
                saveReadBookDraft(message);
                break;
            case 2:
                saveBookTopicDraft(message);
                break;
            case 3:
            case 4:
                saveArticleDraft(message);
                break;
        }

    }

    /**
     * Writes the three-part read_book draft only when the subscription has an id; otherwise the
     * previous slot content stays.
     */
    private void saveReadBookDraft(String message) {
        String subscribeId = subscribe.getId();
        if (subscribeId != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("read_book").append("_#&").append(subscribeId).append("_#&").append(message);
            PrefConfig.setCommentFailSave(buffer.toString());
        }
    }

    /**
     * Example: id s1, no reply, text "good", 4 stars gives "subs_#&s1_#&_#&good_#&4.0", the
     * five-part form initSubscribeComment parses.
     */
    private void saveSubscribeDraft(String message) {
        rating = ratingBar.getRating();
        String subscribeId = subscribe.getId();
        if (subscribeId != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("subs").append("_#&").append(subscribeId).append("_#&");
            if (!TextUtils.isEmpty(replyId)) {
                buffer.append(replyId);
            }
            buffer.append("_#&").append(message).append("_#&").append(String.valueOf(rating));
            PrefConfig.setCommentFailSave(buffer.toString());
        }
    }

    /**
     * Same form as the subscription draft minus the rating, e.g. "book_topic_#&t7_#&c2_#&hi" for a
     * reply to c2.
     */
    private void saveBookTopicDraft(String message) {
        if (bookTopicId != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("book_topic").append("_#&").append(bookTopicId).append("_#&");
            if (!TextUtils.isEmpty(replyId)) {
                buffer.append(replyId);
            }
            buffer.append("_#&").append(message);
            PrefConfig.setCommentFailSave(buffer.toString());
        }
    }

    /**
     * Example: article a9, no reply, text "hello" gives "a9_#&_#&hello", which splits into 3 parts
     * with an empty reply field.
     */
    private void saveArticleDraft(String message) {
        if (!TextUtils.isEmpty(articleId)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(articleId).append("_#&");
            if (!TextUtils.isEmpty(replyId)) {
                buffer.append(replyId);
            }
            buffer.append("_#&").append(message);
            PrefConfig.setCommentFailSave(buffer.toString());
        }
    }

    private void setSendButtonState(boolean enabled) {
        // Called only with false in this activity, so the button stays locked until the screen
        // closes.
        sendButton.setText(enabled ? R.string.send_message : R.string.sending_message);
        sendButton.setEnabled(enabled);
    }

    /**
     * isReply picks the message and decides the negative button; submitComment passes false, so
     * "later" retries the submit, and "now" opens login with request code 5.
     */
    public void showLoginDialog(final boolean isReply) {
        CustomAlertDialog.showMessage(this, -1, R.string.main_shortcut_title, (isReply ? R.string.login_reply_message : R.string.login_dialog_message), R.string.login_at_once, R.string.login_at_later, true, new CustomAlertDialog.DialogListener() {

            @Override
            public void onResult(int which, int tag, boolean isCheckOn) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LoginCollectionActivity.start(WriteCommentActivity.this, 5);
                } else if (which == DialogInterface.BUTTON_NEGATIVE && !isReply) {
                    submitComment();
                }
            }
        });
    }

    @Override
    public void showSoftInput(View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void hideSoftInput(View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void playSendAnimation() {

        // Without a target rectangle there is nothing to fly to, so the result is returned at
        // once.
        if (commentRect == null) {
            finishWithResult(RESULT_OK);
        } else {
            int selfLeft = writeCommentLayout.getLeft();
            int selfTop = writeCommentLayout.getTop();
            int selfWidth = writeCommentLayout.getWidth();
            // Ratio of target width to editor width, e.g. 300 / 600 gives 0.5; height uses the
            // same factor, so the aspect ratio is kept.
            float scaleRate = (float) commentRect.width() / (float) selfWidth;

            TranslateAnimation trans = new TranslateAnimation(0, commentRect.left - selfLeft, 0, commentRect.top - selfTop);
            trans.setDuration(300);

            // Pivot at the editor's top-left, so after scaling that corner meets the target's left
            // and top reached by the translation.
            ScaleAnimation scale = new ScaleAnimation(1f, scaleRate, 1f, scaleRate, ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0f);
            scale.setDuration(300);

            // Scale and move share one interpolator and run together for 300 ms; fill-after is
            // off, and onAnimationEnd hides the layout before finishing.
            AnimationSet animSet = new AnimationSet(true);
            animSet.setAnimationListener(animationListener);
            animSet.addAnimation(scale);
            animSet.addAnimation(trans);
            animSet.setFillAfter(false);

            writeCommentLayout.startAnimation(animSet);
        }
    }

    /**
     * Maps the touch x linearly onto 0 to 5 stars, e.g. width 400 and x 300 give 3.75; returning
     * true consumes every touch, so RatingBar's own touch handling never runs.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            float min = 0.0f;
            float max = 5.0f;
            int width = v.getWidth();
            float touchX = event.getX();
            float mprogress = (touchX - 0) * (max - min) / (float) (width - 0);
            if (ratingBar != null) {
                ratingBar.setRating(mprogress);
            }
            // Kept in step with the bar, although saveSubscribeDraft reads the bar again before
            // saving.
            rating = mprogress;
            return true;
        }
    };

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the editor first, so it does not jump back to its first position once the
            // non-filling animation ends.
            writeCommentLayout.setVisibility(View.INVISIBLE);
            finishWithResult(RESULT_OK);
        }
    };
}

/*
 * Lets the user write a short text and share an article or subscription, either as a private
 * message to each chosen friend (type 1) or through SocialService.shareArticle/shareSubscribe
 * (type 2). The static starters pack the text, targets and source into the intent; onCreate reads
 * them, registers socialCallback with SocialService, builds the header and input, then restores
 * any saved draft. A click on the header button sends the first request and shows a progress
 * dialog. socialCallback handles only the reply matching requestId, chains the send to any
 * remaining friends one at a time, and dismisses the dialog at the end. The forwarded flag decides
 * both whether a dismissal finishes the screen and whether finish saves the text as a draft.
 */
package com.netease.social.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.library.net.model.AudioSource;
import com.netease.pris.R;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.statistic.PrisStatistic;

import java.util.ArrayList;

public class SocialShareActivity extends ActivityEx implements View.OnClickListener {

    /**
     * Dialog id shared by showDialog, dismissDialog and onCreateDialog, which builds the progress
     * dialog for it.
     */
    private static final int PROGRESS_DLG_ID = 1;

    private int shareType;  // 1 for private share and 2 for share to friends
    private TextView nameListView;
    private EditText inputEdit;
    private TextView numView;
    /**
     * Friends still waiting for the private message; each send removes the head, so the list
     * shrinks to empty as replies arrive.
     */
    private ArrayList<AppUserFriends> selectedFriends = new ArrayList<AppUserFriends>();
    private String sharedText;
    /**
     * Both colors come from the current skin in onCreate and tint the remaining-characters
     * counter.
     */
    private int enoughColor; // text_enough_format_text_color
    private int aleftColor; // text_aleft_format_text_color

    /**
     * Id of the one request whose reply the callbacks act on; -1 means none is pending, and
     * replies with other ids are ignored.
     */
    private int requestId = -1;
    /**
     * Built once per click and reused for every remaining friend in the send chain.
     */
    private PrivateMessageInfo privateMessage;
    /**
     * True after a click or a successful reply, false after a failure; read by the dialog's
     * dismiss listener and by finish.
     */
    private boolean forwarded;

    private Article article;
    private Subscribe subscribe;

    private TextView headTextNum;
    private String fromSource;

    /**
     * Starts type 1, private messages to the given friends, which onResume lists and onClick sends
     * to one by one.
     */
    public static void startForFriends(Context context,
            ArrayList<AppUserFriends> friends, String text, Article article,
            Subscribe subscribe, String fromSource) {
        Intent intent = new Intent(context, SocialShareActivity.class);
        intent.putParcelableArrayListExtra("extra_select_data",
                friends);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_article", article);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("extra_from", fromSource);
        context.startActivity(intent);
    }

    /**
     * Starts type 2; no friends extra is put, so selectedFriends is null in onCreate.
     */
    public static void startWithSubscribe(Context context, String text,
            Article article, Subscribe subscribe, String fromSource) {
        Intent intent = new Intent(context, SocialShareActivity.class);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_type", 2);
        intent.putExtra("extra_article", article);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("extra_from", fromSource);
        context.startActivity(intent);
    }

    /**
     * Wraps the audio source in a Subscribe so it takes the same type 2 subscribe path as
     * startWithSubscribe.
     */
    public static void startWithAudio(Context context, String text,
            Article article, AudioSource audioSource, String fromSource) {
        Intent intent = new Intent(context, SocialShareActivity.class);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_type", 2);
        intent.putExtra("extra_article", article);
        intent.putExtra("extra_subscribe", new Subscribe(audioSource));
        intent.putExtra("extra_from", fromSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.ui_private_share);

        selectedFriends = getIntent().getParcelableArrayListExtra(
                "extra_select_data");
        sharedText = getIntent().getStringExtra("extra_text");
        // A missing type reads as 0, which matches neither branch: the title stays
        // private_share_title and a click sends nothing.
        shareType = getIntent().getIntExtra("extra_type", 0);

        article = getIntent().getParcelableExtra("extra_article");
        subscribe = getIntent()
                .getParcelableExtra("extra_subscribe");

        fromSource = getIntent().getStringExtra(
                "extra_from");

        // Registered here and removed in onDestroy, so replies arriving after destroy are not
        // handled.
        SocialService.getInstance().addCallback(socialCallback);

        SkinManager skinManager = SkinManager.getInstance(this);
        enoughColor = skinManager.getColor(R.color.text_enough_format_text_color);
        aleftColor = skinManager.getColor(R.color.text_aleft_format_text_color);

        // Views must exist before restoreDraft runs. It also runs last, so a restored draft
        // replaces the "//" text set in setUpInput.
        setUpHeader();
        setUpInput();
        restoreDraft();
    }

    private void setUpHeader() {

        // head_text_num serves as the send button; its clicks reach onClick.
        headTextNum = (TextView) findViewById(R.id.head_text_num);
        int rightPadding = getResources().getDimensionPixelSize(
                R.dimen.head_right_btn_paddingrightleft);
        headTextNum.setPadding(rightPadding, 0, rightPadding, 0);

        int marginRight = getResources().getDimensionPixelSize(
                R.dimen.forward_head_button_padding_right);
        LinearLayout headLinearButton = (LinearLayout) findViewById(R.id.head_linear_button);
        headLinearButton.setPadding(0, 0, marginRight, 0);
        headTextNum.setVisibility(View.VISIBLE);
        headTextNum.setTextSize(14);
        headTextNum.setText(R.string.forward_activity_title_text);
        headTextNum.setOnClickListener(this);

        // Type 2 overrides the default title set just before.
        setTitle(R.string.private_share_title);
        if (shareType == 2) {
            setTitle(R.string.share_to_friends);
        }
    }

    private void setUpInput() {
        nameListView = (TextView) findViewById(R.id.namelist);
        inputEdit = (EditText) findViewById(R.id.input);
        if (shareType == 2) {
            inputEdit.setHint(R.string.comment_dynameic_hint_text);
        }
        numView = (TextView) findViewById(R.id.num);

        // Prefixes "//" unless already present: "abc" becomes "//abc", while "//abc" is kept as
        // is.
        if (!TextUtils.isEmpty(sharedText)) {
            if (!sharedText.startsWith("//")) {
                inputEdit.setText("//" + sharedText);
            } else {
                inputEdit.setText(sharedText);
            }
        }
        // The watcher is attached before restoreDraft sets any restored text, so the counter
        // follows that text too.
        inputEdit.addTextChangedListener(textWatcher);
        // Masking with 0xffffff drops the alpha byte, so 0xFF336699 formats as "#336699"; the
        // count is 500 minus the current length.
        String html = getString(R.string.text_enough_format_text,
                String.format("#%06x", enoughColor & 0xffffff),
                500 - inputEdit.getText().length());
        numView.setText(Html.fromHtml(html));
    }

    @Override
    protected void onResume() {
        // Puts the caret at the start so the user types ahead of the "//" prefix and any shared
        // text.
        if (inputEdit.length() > 0) {
            inputEdit.setSelection(0, 0);
        }
        // Builds "share_to name1 name2 ..." from the selected friends, skipping null display
        // names.
        if (shareType == 1 && selectedFriends != null) {
            String strNameList = getString(R.string.share_to);
            for (AppUserFriends f : selectedFriends) {
                String userName = f.getDisplayName();
                if (userName != null) {
                    strNameList += " " + userName;
                }
            }
            nameListView.setText(strNameList);
            nameListView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Redraws the counter in three bands of remaining characters: more than 10, 0 to 10, and below
     * 0.
     */
    TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void afterTextChanged(Editable s) {
            int len = s.length();
            String str = null;
            // For example, 480 characters leave 20, shown in the enough color; 495 leave 5, shown
            // in the aleft color.
            if (10 < 500 - len) {
                String formatColor = String.format("#%06x",
                        enoughColor & 0xffffff);
                str = getString(R.string.text_enough_format_text, formatColor,
                        500 - len);
                numView.setText(Html.fromHtml(str));
            } else if (500 - len >= 0 && 500 - len <= 10) {
                // 显示剩余字符
                String formatColor = String.format("#%06x",
                        aleftColor & 0xffffff);
                str = getString(R.string.text_aleft_format_text, formatColor,
                        500 - len);
                numView.setText(Html.fromHtml(str));

            } else if (500 - len < 0) {
                str = getString(R.string.text_error_format_text, len - 500);
                numView.setText(Html.fromHtml(str));
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (selectedFriends != null) {
            selectedFriends.clear();
            selectedFriends = null;
        }
        // Detaching the watcher and the callback stops late text changes or replies from touching
        // this finished screen.
        inputEdit.removeTextChangedListener(textWatcher);
        SocialService.getInstance().removeCallback(socialCallback);
        textWatcher = null;
        socialCallback = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_text_num:
                // Set before sending, so a dismissal finishes the screen unless a failure reply
                // resets it.
                forwarded = true;
                String text = inputEdit.getText().toString();
                // Only the single "//" added in setUpInput is removed. A second "//" typed
                // by the user stays.
                if (text.indexOf("//") == 0) {
                    text = text.substring(2);
                }
                // Type 2 sends one request, for the article if present, else for the subscribe;
                // with neither, requestId keeps its old value.
                if (shareType == 2) {
                    if (article != null) {
                        requestId = SocialService.shareArticle(subscribe,
                                article, text,
                                25, fromSource);
                    } else {
                        if (subscribe != null) {
                            requestId = SocialService.shareSubscribe(subscribe,
                                    text, 25, fromSource);
                        }
                    }
                    // Dismissing this dialog finishes the activity unless the send failed (see
                    // onCreateDialog).
                    showDialog(PROGRESS_DLG_ID);
                    break;
                }
                if (shareType == 1) {
                    // A colon joins the label and the user text only when the text is not blank:
                    // "hi" becomes ":hi" after the share_article label.
                    if (!TextUtils.isEmpty(text.trim())) {
                        text = ":" + text;
                    }
                    if (article != null) {
                        privateMessage = new PrivateMessageInfo(
                                getString(R.string.share_article)
                                        + text, article);
                    } else if (subscribe != null) {
                        // Book subscriptions and other subscriptions get different message labels.
                        if (subscribe.isBookStatus()) {
                            privateMessage = new PrivateMessageInfo(
                                    getString(R.string.share_book) + text,
                                    subscribe);
                        } else {
                            privateMessage = new PrivateMessageInfo(
                                    getString(R.string.share_info) + text,
                                    subscribe);
                        }
                    } else {
                        privateMessage = new PrivateMessageInfo(text);
                    }
                    // Only the first friend is sent to here; the callbacks send to each next
                    // friend after every reply.
                    if (selectedFriends.size() > 0) {
                        requestId = SocialService.sendPrivateMessage(
                                selectedFriends.remove(0).getUserId(),
                                privateMessage, fromSource);
                    }
                    showDialog(PROGRESS_DLG_ID);
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case PROGRESS_DLG_ID:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(
                        getString(R.string.progress_dlg_message_text));
                // A dismissal ends the screen unless the last reply was a failure, so its error
                // dialog stays visible.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (forwarded) {
                            finish();
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onMessageSendFailed(int reqId, int errorCode,
                String errorMessage, PrivateMessageInfo privateMessage) {
            // A failure shows its error, then still moves on to the next friend; with none left
            // the dialog is dismissed and stays open behind the error because forwarded is false.
            if (requestId == reqId) {
                DialogUtils.showErrorDialogWithMessage(SocialShareActivity.this,
                        errorCode, errorMessage);
                forwarded = false;
                requestId = -1;
                // 继续发送
                if (selectedFriends.size() > 0) {
                    requestId = SocialService.sendPrivateMessage(
                            selectedFriends.remove(0).getUserId(),
                            SocialShareActivity.this.privateMessage,
                            fromSource);
                } else {
                    dismissDialog(PROGRESS_DLG_ID);
                }
            }
        }

        @Override
        public void onMessageSent(int reqId, PrivateMessageInfo privateMessage,
                final AppPromptInfo prompt, String returnInfo) {
            if (requestId == reqId) {
                requestId = -1;
                // A successful send clears any saved draft so it is not restored next time.
                PrefConfig.setRetweetFailSave(null);
                forwarded = true;

                // The share statistic is reported only for uploaded books.
                if (subscribe != null && subscribe.isBookStatus() && subscribe.isBookUpload()) {
                    PrisStatistic.reportShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn
                            .nameForType(26), 1,
                            4, fromSource);
                }

                // 继续发送
                if (selectedFriends.size() > 0) {
                    requestId = SocialService.sendPrivateMessage(
                            selectedFriends.remove(0).getUserId(),
                            SocialShareActivity.this.privateMessage, fromSource);
                } else {
                    // After the last friend the dialog closes, and since forwarded is true the
                    // dismiss listener finishes the screen.
                    dismissDialog(PROGRESS_DLG_ID);
                    ToastUtils.showToastWithDuration(SocialShareActivity.this,
                            R.string.forward_success, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onPromptUpdated(int reqId, AppPromptInfo prompt) {
            // Unlike the send callbacks, this reply ends the flow at once: it clears the draft,
            // dismisses the dialog and finishes through the listener.
            if (requestId == reqId) {
                PrefConfig.setRetweetFailSave(null);
                forwarded = true;
                dismissDialog(PROGRESS_DLG_ID);
                ToastUtils.showToastWithDuration(SocialShareActivity.this,
                        R.string.forward_success, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onUploadFailed(int reqId, int responseCode,
                String responseMessage) {
            // On upload failure forwarded is reset first, so the dismissal keeps the screen open
            // to show the error.
            if (requestId == reqId) {
                forwarded = false;
                dismissDialog(PROGRESS_DLG_ID);
                DialogUtils.showErrorDialogWithMessage(SocialShareActivity.this,
                        responseCode, responseMessage);
            }
        }

    };

    @Override
    public void finish() {
        if (inputEdit != null) {
            hideSoftInput(inputEdit);
        }
        // Unsent text is saved as "share#<id>#<text>", e.g. "share#42#hello"; with neither article
        // nor subscribe the draft is null, which clears any stored one.
        if (!forwarded) {
            String draft = null;
            if (article != null) {
                draft = "share#"
                        + article.getId()
                        + "#"
                        + inputEdit.getText()
                                .toString();
            } else if (subscribe != null) {
                draft = "share#"
                        + subscribe.getId()
                        + "#"
                        + inputEdit.getText()
                                .toString();
            }
            PrefConfig.setRetweetFailSave(draft);
        }
        super.finish();
    }

    /**
     * 读取log名字
     */
    private void restoreDraft() {
        String draft = PrefConfig.getRetweetFailSave();
        // Splitting into at most 3 parts keeps a '#' inside the text: "share#42#a#b" gives
        // ["share", "42", "a#b"].
        if (draft != null && draft.startsWith("share#")) {
            // the saved text itself may contain '#'
            String[] s = draft.split("#", 3);
            if (s != null && s.length >= 3) {
                // The draft is restored only when its id matches the current article or subscribe,
                // replacing the text set in setUpInput.
                if (article != null && article.getId().equals(s[1])) {
                    inputEdit.setText(s[2]);
                } else if (subscribe != null && subscribe.getId().equals(s[1])) {
                    inputEdit.setText(s[2]);
                }
            }
        }
    }
}

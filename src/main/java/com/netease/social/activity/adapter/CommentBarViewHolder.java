/*
 * Drives a reply bar that posts a reply to one comment through SocialService and keeps unsent text
 * as a draft in PrefConfig. The constructor registers socialCallback with SocialService, and
 * release removes it. createView must run before showReplyBar, sendReply or saveDraftAndHide,
 * because they all touch rootView and replyEdit. A caller sets the target with setReplyTarget, and
 * showReplyBar then restores a matching draft. Sending records the request id in
 * pendingTransactions; the callback later matches that id to clear or re-save the draft, re-enable
 * the bar and, on success, pass the new comment to handler.
 */
package com.netease.social.activity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.config.PrefConfig;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.PRISService;
import com.netease.social.utils.Utils;

import java.util.Iterator;
import java.util.LinkedList;

public class CommentBarViewHolder {

    private Context context;

    /**
     * Receives a message with what 1 after each successful reply; when it is null the success path
     * sends nothing.
     */
    private Handler handler;

    public EditText replyEdit;

    public Button replyButton;

    /**
     * The comment being replied to. Its targetId, type, commentId, actionPosition and
     * commentPosition feed the post, the draft key and the success message. It stays null until
     * setReplyTarget is called.
     */
    private ActionItemViewHolder.ActionCommentInfo replyTarget;

    private final int layoutId = R.layout.social_comment_bar;

    private View rootView;

    private InputMethodManager inputMethodManager;

    /**
     * Holds one entry per reply still awaiting a result, with the request id from
     * SocialService.postReply and the two positions to report back. Callback results whose id is
     * not listed here are ignored.
     */
    private LinkedList<TransactionIdData> pendingTransactions;

    private final View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.reply) {
                sendReply();
            }
        }
    };

    public CommentBarViewHolder(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        pendingTransactions = new LinkedList<TransactionIdData>();
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Stays registered for the holder's lifetime; release must be called to unregister it.
        SocialService.getInstance().addCallback(socialCallback);
    }

    /**
     * Inflates and wires the bar only on the first call; later calls return the same view. The
     * holder is set as the view's tag so a caller holding only the view can get back to it.
     */
    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
            replyEdit = (EditText) rootView.findViewById(R.id.reply_edit);
            replyButton = (Button) rootView.findViewById(R.id.reply);
            replyButton.setOnClickListener(replyClickListener);
            rootView.setTag(this);

            // A click that reaches the root view hides the bar and stores whatever is typed as a
            // draft.
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rootView.setVisibility(View.GONE);
                    saveDraftAndHide();
                }
            });
            replyEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // The send button is enabled only for non-blank text: "  " trims to empty and
                // leaves it disabled.
                @Override
                public void afterTextChanged(Editable s) {
                    String content = s.toString().trim();
                    if (content.length() > 0) {
                        replyButton.setEnabled(true);
                    } else {
                        replyButton.setEnabled(false);
                    }
                }
            });
            // On gaining focus the caret moves to the end, so a restored draft is continued rather
            // than typed over from the start.
            replyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText edit = (EditText) v;
                    if (hasFocus) {
                        String content = edit.getText().toString();
                        if (content != null) {
                            edit.setSelection(content.length());
                        }
                    }
                }
            });
        }
        return rootView;
    }

    public void setReplyTarget(ActionItemViewHolder.ActionCommentInfo target) {
        replyTarget = target;
    }

    /**
     * Does nothing before createView has built replyEdit.
     */
    public void setHint(String hint) {
        if (replyEdit != null) {
            replyEdit.setHint(hint);
        }
    }

    /**
     * After this the callback field is null, so the holder no longer receives post results; call
     * it once the bar is no longer used.
     */
    public void release() {
        SocialService.getInstance().removeCallback(socialCallback);
        socialCallback = null;
    }

    /**
     * This emptiness check is on the untrimmed text. Not logged in goes to the login dialog
     * instead. Utils.checkCommentLength decides whether sending goes ahead at all, and without a
     * reply target holding a comment id nothing is sent and the bar is left as it is.
     */
    private void sendReply() {
        String content = replyEdit.getEditableText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (!PRISService.getInstance().isLoggedIn()) {
            showLoginDialog(content);
        } else if (Utils.checkCommentLength(context, content)) {
            if (replyTarget != null && replyTarget.commentId != null) {
                submitReply(content, replyTarget.commentId);
                rootView.setVisibility(View.GONE);
                // Disabling the box here makes saveDraftAndHide below clear the stored draft while
                // the text is in flight; a failed post writes it back.
                updateSendState(false);
                saveDraftAndHide();
            }
        }
    }

    /**
     * A draft is stored as targetId, commentId and text joined by "_#&". For "T_#&c1_#&hi" and a
     * target with targetId T and commentId c1, the box is filled with "hi" and the send button is
     * enabled. A different targetId or no stored draft empties the box, while the same targetId
     * with another commentId leaves the box as it was. With no target the text is untouched. The
     * bar is then shown and focused, and the soft keyboard is requested.
     */
    public void showReplyBar() {
        if (replyTarget != null) {
            String failedComment = PrefConfig.getCommentFailSave();
            String title = replyTarget.targetId;
            if (failedComment != null && title != null) {
                String[] results = failedComment.split("_#&");
                // Fewer than three pieces means there is no text to restore; for example "T_#&c1"
                // splits into two pieces, and the box is emptied.
                if (results.length >= 3 && title.equals(results[0])) {
                    if (!TextUtils.isEmpty(results[1]) && results[1].equals(replyTarget.commentId)) {
                        replyEdit.setText(results[2]);
                        replyButton.setEnabled(true);
                    }
                } else {
                    replyEdit.setText("");
                }
            } else {
                replyEdit.setText("");
            }
        }
        rootView.setVisibility(View.VISIBLE);
        replyEdit.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(replyEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Writes the current text as a draft keyed by the target. The draft is cleared instead when
     * the box is disabled (a send in progress), empty, or has no target. A target with a null
     * targetId leaves any earlier draft in place.
     */
    public void saveDraftAndHide() {

        if (!replyEdit.isEnabled()) {
            PrefConfig.setCommentFailSave(null);
        } else {
            if (replyEdit.getEditableText() != null) {
                String content = replyEdit.getEditableText().toString();
                if (TextUtils.isEmpty(content) || null == replyTarget) {
                    PrefConfig.setCommentFailSave(null);
                } else {
                    String title = replyTarget.targetId;

                    if (title != null) {
                        // With no commentId the middle slot is empty, e.g. "T_#&_#&x". showReplyBar
                        // never restores such a draft, because results[1] is empty.
                        String tempResult = title + "_#&" + "_#&" + content;

                        if (replyTarget.commentId != null) {
                            String name = replyTarget.commentId;
                            tempResult = title + "_#&" + name + "_#&" + content;
                        }

                        PrefConfig.setCommentFailSave(tempResult);
                    }
                }

            }
        }

        // This runs on every path, so focus is dropped and the keyboard hidden even when no draft
        // is written.
        replyEdit.clearFocus();
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
        }
    }

    /**
     * BUTTON_POSITIVE opens login. BUTTON_NEGATIVE still submits the reply, saves the draft and
     * then empties the box.
     */
    public void showLoginDialog(final String content) {
        Dialog dialog = CustomAlertDialog.createDialog(context, -1, R.string.main_shortcut_title,
                R.string.login_dialog_message, -1, R.string.login_at_once, R.string.login_at_later,
                new CustomAlertDialog.DialogListener() {

                    @Override
                    public void onResult(int which, int requestId, boolean isInputChecked) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            LoginCollectionActivity.start(context, 5);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            if (replyTarget != null) {
                                submitReply(content, replyTarget.commentId);
                            }
                            saveDraftAndHide();
                            // The box is emptied only after saveDraftAndHide has stored the text
                            // as a draft.
                            replyEdit.setText(null);
                        }
                    }

                });
        // Not cancelable, so the dialog closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Callers pass the reply target's commentId as parentCommentId. The stored position and index
     * travel back to the handler when the post succeeds.
     */
    private void submitReply(String comment, String parentCommentId) {
        // The returned id is matched against the transactionId of the later success or failure
        // callback.
        int reqId = SocialService.postReply(replyTarget.targetId, replyTarget.type,
                comment, parentCommentId, null);
        pendingTransactions.add(new TransactionIdData(reqId, replyTarget.actionPosition,
                replyTarget.commentPosition));

        MAStatistic.trackSelfCicleCommentSend();
    }

    /**
     * Not final, because release sets it to null after unregistering it.
     */
    private SocialCallback socialCallback = new SocialCallback() {

        @Override
        public void onCommentPosted(int transactionId, AppUserCommentInfo commentInfo,
                AppPromptInfo promptInfo, boolean succeed) {
            Iterator<TransactionIdData> iterator = pendingTransactions.iterator();
            while (iterator != null && iterator.hasNext()) {
                TransactionIdData data = iterator.next();
                if (data == null || data.transactionId != transactionId) {
                    continue;
                }
                // The removal inside the loop is followed at once by break, so the iterator is
                // never advanced after the list changes.
                pendingTransactions.remove(data);

                // On success the draft and the box are cleared and the bar is re-enabled. The
                // message carries actionPosition in arg1, commentPosition in arg2 and the posted
                // comment in obj.
                PrefConfig.setCommentFailSave(null);
                replyEdit.setText("");
                Toast.makeText(context, R.string.reply_success, Toast.LENGTH_SHORT).show();
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = data.firstValue;
                    msg.arg2 = data.secondValue;
                    msg.obj = commentInfo;
                    handler.sendMessage(msg);
                }

                updateSendState(true);
                break;
            }
        }

        @Override
        public void onCommentPostFailed(int transactionId, int flag, String message,
                boolean retry) {
            Iterator<TransactionIdData> iterator = pendingTransactions.iterator();
            while (iterator != null && iterator.hasNext()) {
                TransactionIdData data = iterator.next();
                if (data == null || data.transactionId != transactionId) {
                    continue;
                }
                pendingTransactions.remove(data);

                Toast.makeText(context, R.string.reply_fail, Toast.LENGTH_SHORT).show();

                // The still-disabled box holds the text that was sent. It is saved trimmed in the
                // same targetId_#&commentId_#&text form that showReplyBar reads.
                Editable ableAccount = replyEdit.getText();
                String replyComment = ableAccount.toString().trim();

                if (null != replyTarget) {
                    String title = replyTarget.targetId;

                    if (null != title) {
                        String tempResult = title + "_#&" + "_#&" + replyComment;

                        if (null != replyTarget.commentId) {
                            String name = replyTarget.commentId;
                            tempResult = title + "_#&" + name + "_#&" + replyComment;
                        }

                        PrefConfig.setCommentFailSave(tempResult);
                    }
                }

                updateSendState(true);
                break;
            }
        }
    };

    public void setBarVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public int getBarVisibility() {
        return rootView.getVisibility();
    }

    /**
     * false marks a send in flight: the button shows the sending label, and both box and button
     * are disabled. true restores the send label and enables both, even when the box is empty.
     */
    private void updateSendState(boolean enable) {
        if (enable) {
            replyButton.setText(R.string.send_message);
        } else {
            replyButton.setText(R.string.sending_message);
        }

        replyEdit.setEnabled(enable);
        replyButton.setEnabled(enable);
    }

    /**
     * Links a postReply request id to the action and comment positions (firstValue, secondValue)
     * that go back in the success message.
     */
    private class TransactionIdData {

        public int transactionId;

        public int firstValue;

        public int secondValue;

        public TransactionIdData(int transactionId, int value1, int value2) {
            this.transactionId = transactionId;
            this.firstValue = value1;
            this.secondValue = value2;
        }
    }
}

/*
 * Shows a non-cancelable agreement dialog whose body text has two colored, tappable ranges that
 * open pages in BrowserActivity, and reports the user's choice through AppProtocolDialogListener.
 * onCreate inflates the layout, wires the agree and reject views, then applyProtocolSpans styles
 * the content text. Agree notifies before dismissing, reject dismisses before notifying, and the
 * back key notifies onReject while leaving the dialog open. Each handler skips the callback when
 * no listener is set, so setListener must be called before the dialog is shown for any choice to
 * be reported.
 */
package com.netease.pris.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;

public class AppProtocolDialog extends AlertDialog {

    /**
     * Callback for the user's choice: onAgree comes only from the agree view, while onReject comes
     * from either the reject view or the back key.
     */
    public interface AppProtocolDialogListener {
        void onReject();

        void onAgree();
    }

    private AppProtocolDialogListener listener;

    public void setListener(AppProtocolDialogListener listener) {
        this.listener = listener;
    }

    TextView agreeButton;

    TextView contentView;

    public AppProtocolDialog(Context context) {
        super(context, com.netease.pris.R.style.AppprotocolDialog);
        // Stops back presses and outside touches from cancelling the dialog on their own, so the
        // back key is handled only by onKeyDown below.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.netease.pris.R.layout.app_protocol_dialog_layout);
        agreeButton = (TextView) findViewById(com.netease.pris.R.id.tv_agree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }
                // The listener runs while the dialog is still showing, and dismissal follows
                // whether or not a listener is set.
                AppProtocolDialog.this.dismiss();
            }
        });
        TextView rejectButton = (TextView) findViewById(com.netease.pris.R.id.tv_reject);
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike agree, reject dismisses first, so the listener runs with the dialog
                // already closing.
                AppProtocolDialog.this.dismiss();
                if (listener != null) {
                    listener.onReject();
                }
            }
        });
        contentView = (TextView) findViewById(com.netease.pris.R.id.tv_content);
        applyProtocolSpans(contentView);
    }

    /**
     * Builds a SpannableStringBuilder from the content string resource and marks two fixed
     * character ranges, [28,39) and [40,63). Each range gets a ForegroundColorSpan and a
     * ClickableSpan that opens a page in BrowserActivity. The offsets are hard-coded, so if the
     * resource text changes they must be updated to match, and setSpan throws
     * IndexOutOfBoundsException when the string is shorter than 63 characters.
     */
    private void applyProtocolSpans(TextView contentTextView) {
        int color = getContext().getResources().getColor(com.netease.pris.R.color.color_146FD2);
        SpannableStringBuilder span = new SpannableStringBuilder(getContext().getResources().getString(com.netease.pris.R.string.app_protocol_content));
        ForegroundColorSpan userProtocolSpan = new ForegroundColorSpan(color);
        span.setSpan(userProtocolSpan, 28, 39,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan userProtocolClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.startBrowser(getContext(), "https://m.reader.example/cms/16042/policy.html",
                        100,
                        40);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        span.setSpan(userProtocolClickSpan, 28, 39,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan privacyProtocolSpan = new ForegroundColorSpan(color);
        span.setSpan(privacyProtocolSpan, 40, 63,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan privacyProtocolClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.startBrowser(getContext(), "https://m.reader.example/cms/18047/childPolicy.html",
                        100,
                        40);
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        span.setSpan(privacyProtocolClickSpan, 40, 63,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod paints a highlight behind a pressed span, and making it transparent
        // hides that highlight.
        contentTextView.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        // Without this movement method, the ClickableSpans never receive taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setText(span);
    }

    /**
     * The back key reports onReject and returns false without calling super or dismissing, so the
     * dialog stays up unless the listener closes it. All other keys get the normal Dialog
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onReject();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}

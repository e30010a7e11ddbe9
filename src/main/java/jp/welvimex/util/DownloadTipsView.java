/*
 * Drives a download panel that switches between a notice, an error, a download prompt and a
 * progress display inside one FrameLayout. Child views are looked up once in onFinishInflate, so
 * the show and update methods work only on an inflated instance. Each show method first calls
 * resetViews to restore the default layout, then adjusts text and visibility. The resumable flag
 * set by showDownloadPrompt decides whether the action button moves the panel into progress mode,
 * and button choices go to the OptionListener.
 */
package jp.welvimex.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.R;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.pris.util.Util;

public class DownloadTipsView extends FrameLayout {
    TextView titleView;
    TextView messageView;
    TextView detailView;
    View progressLayout;
    ProgressBar progressBar;
    TextView progressText;
    Button actionButton;

    private String fileName;
    /**
     * True only from showDownloadPrompt until the next showMessage or showError; showProgress
     * leaves it unchanged.
     */
    boolean resumable;
    /**
     * Byte count used to format the progress text and to turn percentages into bytes in
     * updateProgress.
     */
    private long totalSize;
    private OptionListener optionListener;

    public DownloadTipsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadTipsView(final Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        detailView = (TextView) findViewById(R.id.detail_message);

        progressLayout = findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_text);

        actionButton = (Button) findViewById(R.id.action);
        final Button cancelButton = (Button) findViewById(R.id.cancel);

        // When a prompt is showing, the action button switches the panel to progress mode itself
        // before telling the listener, so the layout changes even if no listener is set.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (resumable) {
                    titleView.setText(fileName);
                    progressLayout.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                }

                if (optionListener != null) {
                    optionListener.onChoice(true);
                }
            }
        });

        // Cancel hides the whole panel first, then reports false to any listener.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setVisibility(View.GONE);

                if (optionListener != null) {
                    optionListener.onChoice(false);
                }
            }
        });
    }

    public void showMessage(final String message, final boolean dismissable) {
        resetViews();
        resumable = false;

        titleView.setText(2131624467);
        detailView.setText(message);
        // A dismissable message keeps the action button visible; otherwise the action button is
        // hidden.
        if (dismissable) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(2131624448);
        } else {
            actionButton.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
    }

    public void showNotice(final String message) {
        showMessage(message, false);
    }

    public void showError(final int code, final String message) {
        resetViews();
        resumable = false;

        titleView.setText(2131624443);
        messageView.setText(message);

        // The error code is substituted into the format string, and the result is parsed as HTML,
        // so markup in that string is rendered as styled text.
        String detail = getResources().getString(2131624442);
        detail = String.format(detail, code);
        final Spanned html = Html.fromHtml(detail);
        detailView.setText(html);
        actionButton.setText(2131624441);
        messageView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void showDownloadPrompt(final String filename, final long filesize) {
        // Size and name are stored before resetViews so the reset progress text shows 0 out of the
        // new total, and a later action click can show this name.
        this.fileName = filename;
        this.totalSize = filesize;
        this.resumable = true;
        resetViews();

        titleView.setText(2131624467);
        detailView.setText(String.format(getResources().getString(2131624450), fileName));
        actionButton.setText(2131624445);
        setVisibility(View.VISIBLE);
    }

    public void showProgress(final String displayName, final long filesize)
    {
        // Stored before resetViews for the same reason: the initial "0 of total" text uses the new
        // size.
        this.totalSize = filesize;
        resetViews();

        titleView.setText(displayName);
        progressLayout.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    private void resetViews() {
        // Restores the defaults shared by every show method: progress hidden and at 0, message
        // hidden, detail and action shown.
        progressLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
        final Resources res = getResources();
        progressText.setText(String.format(res.getString(2131624447), "0", Util.formatFileSize(totalSize)));
        messageView.setVisibility(View.GONE);
        detailView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void updateProgress(final int progress) {
        progressBar.setProgress(progress);
        // progress is a percentage of totalSize, multiplied in long to avoid int overflow; with
        // totalSize 2,000,000 and progress 25 the current amount is 500,000 bytes before
        // formatting.
        final String cur = Util.formatFileSize((totalSize * (long) progress) / 100L);
        final Resources res = getResources();
        progressText.setText(String.format(res.getString(2131624447), cur, Util.formatFileSize(totalSize)));
    }

    /**
     * Receives the user's choice: true from the action button, false from cancel.
     */
    public interface OptionListener {

        public abstract void onChoice(boolean confirmed);
    }

    public void setOptionListener(final OptionListener listener) {
        this.optionListener = listener;
    }
}

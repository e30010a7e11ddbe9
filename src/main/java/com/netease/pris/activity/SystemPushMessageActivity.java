/*
 * Shows one push message passed in as a Parcelable extra: its title, an optional formatted time,
 * the body as plain text or HTML, and a detail button when the message has a link. createIntent
 * and start both put the message under EXTRA_MESSAGE, and populateViews, called from onCreate
 * after the layout is inflated, reads it back and fills the views. DetailClickListener opens the
 * link in BrowserActivity, and onDestroy destroys the WebView and drops the references.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.netease.framework.ActivityEx;
import java.text.SimpleDateFormat;
import com.netease.pris.R;
import com.netease.pris.atom.PRISNotification;

import java.util.Date;

public class SystemPushMessageActivity extends ActivityEx {

    private TextView timeView = null;

    private TextView contentView = null;

    private WebView webView = null;

    private Button detailButton = null;

    public static final String EXTRA_MESSAGE = "extra_message";

    /**
     * Builds the same intent that start uses, but leaves launching it to the caller.
     */
    public static Intent createIntent(Context context, Parcelable message) {
        Intent intent = new Intent(context, SystemPushMessageActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }

    private String timeFormat = null;

    PRISNotification.PrisMessage message = null;

    private View.OnClickListener detailClickListener = new DetailClickListener(this);

    private void populateViews() {
        // The extra is cast to PrisMessage, so a message of another Parcelable type fails here.
        message = (PRISNotification.PrisMessage) getIntent().getParcelableExtra(EXTRA_MESSAGE);

        // Pattern string from resources, used below with SimpleDateFormat.
        timeFormat = getString(R.string.push_msg_time);

        timeView = (TextView)findViewById(R.id.text_time);
        contentView = (TextView)findViewById(R.id.text_content);
        webView = (WebView)findViewById(R.id.webview_content);
        detailButton = (Button)findViewById(R.id.btn_detail);
        detailButton.setOnClickListener(detailClickListener);

        this.setTitle(message.getTitle());

        Date date = message.getDate();
        // Without a date the time row is hidden.
        if (date != null) {
            timeView.setText(new SimpleDateFormat(timeFormat).format(date));
        } else {
            timeView.setVisibility(View.GONE);
        }

        // Plain text goes to the text view; any other content is loaded into the web view as UTF-8
        // HTML with no base URL. Only the chosen view is made visible here.
        if (message.isPlainText()) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(message.getContent());
        } else {
            webView.setVisibility(View.VISIBLE);
            webView.loadDataWithBaseURL(null, message.getContent(), "text/html", "UTF-8", null);
        }

        // The detail button is shown only when the message has a link, and the click listener
        // checks the link again.
        if (!TextUtils.isEmpty(message.getHref())) {
            detailButton.setVisibility(View.VISIBLE);
        }
    }

    public static void start(Context context, PRISNotification.PrisMessage message) {
        Intent intent = new Intent(context, SystemPushMessageActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_push_message);
        populateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        message = null;

        timeView = null;
        contentView = null;
        // The WebView is destroyed to release its resources before the reference is dropped.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        detailButton = null;

        timeFormat = null;
    }

    /**
     * The detail button opens the message's detail page in the browser.
     */
    static class DetailClickListener implements View.OnClickListener {
        private final SystemPushMessageActivity activity;

        DetailClickListener(SystemPushMessageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.message != null && !TextUtils.isEmpty(activity.message.getHref())) {
                BrowserActivity.startBrowser(activity, activity.message.getHref(), 0, 40);
            }
        }
    }
}

/*
 * Shows an offline-download error screen for one of two intent actions, no space or over limit,
 * and offers a button that clears caches. The static factories build the launching intents; the
 * over-limit intent also carries the remaining size, which is formatted into the hint text. A tap
 * starts CacheClearTask, which shows a progress dialog, clears the online and offline caches on a
 * worker thread, then dismisses the dialog and shows a toast.
 */
package com.netease.pris.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.util.Util;

public class OfflineDownloadError extends BaseActivity implements View.OnClickListener {
    private static String EXTRA_LEFT_SIZE = "left_size";

    public static String ACTION_NO_SPACE = "download_cache_no_space";

    public static String ACTION_OVER_LIMIT = "cache_over_limit_error_type";

    private ImageView iconView;

    private TextView messageView;

    private TextView hintView;

    private Button actionButton;

    private ProgressDialog progressDialog;

    private CacheClearTask cacheTask;

    private String action = null;

    public static int DEFAULT_ERROR_TYPE = -1;

    /**
     * Targets this activity explicitly; onCreate chooses the texts and icon from the action
     * string.
     */
    public static Intent createActionIntent(Context context, String action) {
        Intent intent = new Intent();
        intent.setClass(context, OfflineDownloadError.class);
        intent.setAction(action);
        return intent;
    }

    public static Intent createNoSpaceIntent(Context context) {
        return createActionIntent(context, ACTION_NO_SPACE);
    }

    /**
     * leftSize is stored under "left_size"; onCreate reads it back with a default of 0 if it is
     * absent.
     */
    public static Intent createOverLimitIntent(Context context, int leftSize) {
        Intent intent = createActionIntent(context, ACTION_OVER_LIMIT);
        intent.putExtra(EXTRA_LEFT_SIZE, leftSize);
        return intent;
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        messageView = (TextView) findViewById(R.id.msg);
        hintView = (TextView) findViewById(R.id.hint);
        actionButton = (Button) findViewById(R.id.clear);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_download_error_layout);
        setTitle(R.string.offline_download_title);
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
        }
        // A missing or empty action closes the screen at once. A non-empty action that matches
        // neither constant keeps the layout's default texts and icon.
        if (TextUtils.isEmpty(action)) {
            finish();
            return;
        }
        if (action.equals(ACTION_NO_SPACE)) {
            messageView.setText(R.string.offline_error_no_space);
            hintView.setText(R.string.offline_reason_no_space);
            iconView.setImageResource(R.drawable.icon_lixian_fail_big);
        } else if (action.equals(ACTION_OVER_LIMIT)) {
            iconView.setImageResource(R.drawable.icon_lixian_tips_big);
            messageView.setText(R.string.offline_error_over_limit);
            int available = intent.getIntExtra(EXTRA_LEFT_SIZE, 0);
            hintView.setText(getString(R.string.offline_error_space_left, available));
        }
    }

    @Override
    public void onClick(View view) {
        startCacheClear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes any running clear task to Util.cancelTask and dismisses the dialog when the
        // screen is destroyed.
        Util.cancelTask(cacheTask, true);
        dismissProgressDialog();
    }

    private void showProgressDialog(int mode) {
        progressDialog = new ProgressDialog(this);
        // Mode 0 uses the generic cache message and any other mode uses the offline one. Each call
        // creates a new dialog and overwrites the field.
        if (mode == 0) {
            progressDialog.setMessage(getString(R.string.clearing_cache));
        } else {
            progressDialog.setMessage(getString(R.string.offline_clearing_cache));
        }
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void startCacheClear() {
        // Any earlier task is passed to Util.cancelTask before a new one replaces the field, so
        // repeated taps start a fresh clear.
        Util.cancelTask(cacheTask, true);
        // Mode 1 is the only mode created here; it selects the offline dialog text, both cache
        // clears and the success toast.
        cacheTask = new CacheClearTask(1);
        cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class CacheClearTask extends AsyncTask<Void, Void, Void> {
        private int mode = 1;

        public CacheClearTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(mode);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return clearCache(params);
        }

        protected Void clearCache(Void... params) {
            // Only mode 1 clears anything; any other mode returns without touching the caches.
            if (mode == 1) {
                CacheManagerEx.clearOnlineCache();
                CacheManagerEx.clearOfflineCache();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onCacheCleared(result);
        }

        protected void onCacheCleared(Void result) {
            dismissProgressDialog();
            // The confirmation toast appears only for mode 1, the mode that actually cleared the
            // caches.
            if (mode == 1) {
                ToastUtils.showToast(OfflineDownloadError.this, R.string.offline_cache_cleared);
            }
        }
    }
}

/*
 * Shows the progress and then the outcome of an offline download on one screen that has two
 * panels: a detail panel filled from progress updates and a result panel for success or failure.
 * The starting status and a ProcessResult come from the launching intent. While that status is 1,
 * the activity also registers with OfflineStatusMonitor as a listener. Every status, whether from
 * the intent or from the monitor, becomes a Message on messageHandler, and handleMessage picks the
 * view update by msg.what. The status field keeps the last state shown and decides whether the
 * action button also relaunches the app.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.Log.AppLog;
import com.netease.activity.util.ActivityUtil;
import com.netease.framework.BaseActivity;
import com.netease.pris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.offline.OfflineListener;
import com.netease.pris.offline.OfflineNotification;
import com.netease.pris.offline.ProcessResult;
import com.netease.pris.util.Util;

/**
 * Receives status callbacks through OfflineListener.onStatusChanged and turns each one into a
 * queued Message, so the views are only touched from the handler.
 */
public class PRISActivityOffline extends BaseActivity implements OfflineListener {
    private static final String TAG = "PRISActivityOffline";
    /**
     * Set only when the screen was opened with status 1. It stays null otherwise, and then
     * onDestroy has no listener to remove.
     */
    private OfflineStatusMonitor statusMonitor;
    private ProgressBar progressBar;
    private TextView countText;
    private TextView fileName;
    private TextView row1Label;
    private TextView row2Value;
    private TextView row2Label;
    private TextView row3Value;
    private TextView row3Label;
    private TextView row4Value;
    private TextView row4Label;
    private ViewGroup resultPanel;
    private ViewGroup downloadPanel;
    private ImageView resultIcon;
    private TextView resultTitle;
    private TextView resultMessage;
    private TextView nameText;
    private TextView titleText;
    private Button actionButton;

    /**
     * The last state shown. postStatusMessage and updatePanelVisibility write it, and returnToMain
     * reads it to decide whether to open the launcher screen.
     */
    private int status = 1;

    /**
     * A plain handler used for the delayed service call in returnToMain. Unlike messageHandler it
     * is never cleared, so a post made just before finish() still runs.
     */
    Handler handler = new Handler();

    // status 1: downloading, 7: finished, 0 and 2-6: failed
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Status 8, which the service sends on cancel, falls to default and changes no view.
            switch (msg.what) {
            case 1:
                updateProgress(msg);
                break;
            case 7:
                showSuccess(msg);
                break;
            case 0:
                showError(msg);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                showFailureStatus(msg.what, msg);

                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the main grid screen is not running, back navigation is turned off, so the user
        // leaves through the action button, which runs returnToMain.
        if (!ActivityUtil.isActivityRunning(MainGridActivity.class)) {
            setBackEnabled(false);
        }

        setContentView(R.layout.offline_download_progress_layout);
        // Any exception while finding views or reading the intent finishes the activity instead of
        // showing a half-built screen.
        try {
            initViews();
            int type = 1;
            // This runs before the message posted inside initViews is handled, because sendMessage
            // only queues it. The download panel therefore shows first, and a final status
            // switches to the result panel when its message is processed.
            updatePanelVisibility(type);
        } catch (Exception e) {
            finish();
        }
    };

    private void initViews() {
        setTitle(R.string.offline_download_title);
        setHeadButtonVisibility(View.GONE);

        countText = ((TextView) findViewById(R.id.topic_item_title));
        countText.setVisibility(View.VISIBLE);
        // getDimensionPixelSize already returns pixels, so the size is applied in COMPLEX_UNIT_PX
        // to avoid scaling it a second time.
        int textSize = getResources().getDimensionPixelSize(R.dimen.offline_count_text_size);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.offline_count_padding_right);
        countText.setPadding(0, 0, paddingRight, 0);
        countText.setTextColor(getResources().getColor(R.color.video_item_title_text_color));

        Intent intent = getIntent();
        ProcessResult result = (ProcessResult) intent.getParcelableExtra("extra_result");
        // A missing extra defaults to 7, which is treated as a finished download.
        status = intent.getIntExtra("extra_status", 7);

        // The label starts as run-in-background for a live download and as done otherwise. The
        // show and update methods relabel the button later.
        actionButton = (Button) findViewById(R.id.label_button);
        if (status == 1) {
            actionButton.setText(R.string.offline_run_in_background);
            status = 1;
        } else {
            actionButton.setText(R.string.offline_done_button);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMain();
            }
        });

        downloadPanel = (ViewGroup) findViewById(R.id.detailPanel);
        View label1 = downloadPanel.findViewById(R.id.label_download_item_label_1);
        View label2 = downloadPanel.findViewById(R.id.label_download_item_label_2);
        View label3 = downloadPanel.findViewById(R.id.label_download_item_label_3);
        View label4 = downloadPanel.findViewById(R.id.label_download_item_label_4);

        row1Label = (TextView) label1.findViewById(R.id.list_item_multi_line_title);
        row1Label.setText(R.string.offline_row_current);
        fileName = (TextView) label1.findViewById(R.id.list_item_multi_line_desc);

        row2Label = (TextView) label2.findViewById(R.id.list_item_multi_line_title);
        row2Label.setText(R.string.offline_row_reserved);
        row2Value = (TextView) label2.findViewById(R.id.list_item_multi_line_desc);
        // The reserved row stays hidden, but updateProgress still writes its value.
        row2Label.setVisibility(View.GONE);
        row2Value.setVisibility(View.GONE);

        row3Label = (TextView) label3.findViewById(R.id.list_item_multi_line_title);
        row3Label.setText(R.string.offline_row_downloaded);
        row3Value = (TextView) label3.findViewById(R.id.list_item_multi_line_desc);

        row4Label = (TextView) label4.findViewById(R.id.list_item_multi_line_title);
        row4Label.setText(R.string.offline_row_errors);
        row4Value = (TextView) label4.findViewById(R.id.list_item_multi_line_desc);

        nameText = (TextView) findViewById(R.id.currentFileDescription);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_offline_download);

        titleText = (TextView) findViewById(R.id.label_text);
        titleText.setText(R.string.offline_downloading);

        resultPanel = (ViewGroup) findViewById(R.id.resultPanel);
        resultIcon = (ImageView) resultPanel.findViewById(R.id.label_icon);
        resultTitle = (TextView) resultPanel.findViewById(R.id.label_title);
        resultMessage = (TextView) resultPanel.findViewById(R.id.label_desc);
        // A null result posts nothing, so the screen stays on the download panel.
        postStatusMessage(status, result);

        // Only a live download subscribes to updates. A finished or failed launch just shows the
        // result carried by the intent.
        if (status == 1) {
            statusMonitor = OfflineStatusMonitor.getInstance();
            statusMonitor.addListener(this);
        }
    }

    protected void returnToMain() {
        // Sends the service the cancel action, but only when a download is active.
        PRISServiceOfflineDownload.resumeOfflineDownload();

        OfflineNotification.getInstance().cancel();
        // Only after a successful download is the launcher entry screen started.
        if (status == 7) {
            Intent intent = new Intent(this, PRISActivityFlasScreen.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // When the main grid is already in the back stack, RESET_TASK_IF_NEEDED brings that
            // task forward instead of stacking a new one.
            if (isActivityInStack(MainGridActivity.class)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        }
        // After 500 ms the cancel action is sent again through startOfflineService, whether or not
        // a download was active. It is posted on handler rather than messageHandler, so onDestroy
        // does not remove it after finish().
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                PRISServiceOfflineDownload.startOfflineService();
            }
        }, 500L);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the handler is released, so the monitor stops calling
        // into this screen before its message queue is emptied.
        if (statusMonitor != null) {
            statusMonitor.removeListener(this);
            statusMonitor = null;
        }
        releaseMessageHandler();
        super.onDestroy();
    }

    private void releaseMessageHandler() {
        if (messageHandler != null) {
            // A null token removes every pending message, so a queued status cannot reach the
            // views of a destroyed activity.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    /**
     * Both the initial intent result and monitor callbacks pass through here, and a null payload
     * is dropped without changing status.
     */
    private void postStatusMessage(int status, Object object) {
        if (object == null)
            return;
        // obtain(messageHandler) sets the target. The status field is updated at once on the
        // calling thread, before the view update runs on the handler's looper.
        final Message msg = Message.obtain(messageHandler);
        msg.what = status;
        msg.obj = object;
        this.status = status;
        messageHandler.sendMessage(msg);
    }

    @Override
    public int onStatusChanged(int type, Object object) {
        if (object == null)
            return 0;
        postStatusMessage(type, object);
        return 0;
    }

    /**
     * Handles statuses 2 to 6. It switches to the result panel first, so a null payload still
     * hides the download panel.
     */
    protected void showFailureStatus(int status, Message msg) {
        AppLog.info("Prisactivityoffline", "status: " + msg.what);
        updatePanelVisibility(msg.what);
        if (msg.obj == null) {
            return;
        }

        ProcessResult result = (ProcessResult) msg.obj;
        int desc = 0;
        // For example, status 5 picks the no-storage reason, while statuses 2 and 4 fall to the
        // unknown reason.
        switch (status) {
        case 3:
            desc = R.string.offline_reason_no_network;
            break;
        case 5:
            desc = R.string.offline_reason_no_storage;
            break;
        case 6:
            desc = R.string.offline_reason_no_space;
            break;
        default:
            desc = R.string.offline_reason_unknown;
            break;
        }
        resultIcon.setImageResource(R.drawable.icon_lixian_fail_big);
        resultTitle.setText(R.string.offline_failed);
        // The format arguments are, in order: the reason text, the count of successful items and
        // the formatted byte total.
        resultMessage.setText(getString(R.string.offline_failed_detail, getString(desc),
                result.getSuccessCount(), Util.formatFileSize(result.getBytesDone())));
        actionButton.setText(R.string.offline_back_button);
    }

    /**
     * Updates only the detail rows and leaves the panels as they are, so a progress message after
     * a final status does not bring the download panel back.
     */
    protected void updateProgress(Message msg) {
        ProcessResult result = (ProcessResult) msg.obj;
        if (result == null)
            return;

        // An empty message keeps the last file name shown.
        if (!TextUtils.isEmpty(result.getMessage())) {
            fileName.setText(result.getMessage());
        }

        // The maximum is set before the progress, so the new progress is measured against the new
        // total.
        progressBar.setMax(result.getTotal());
        progressBar.setProgress(result.getProgress());
        row3Value.setText(Util.formatFileSize(result.getBytesDone()));
        row4Value.setText(String.valueOf(result.getErrorCode()));
        nameText.setText(result.getPercentText());
        // Integer division gives whole kilobytes; 5000 reserved bytes shows as 4.
        row2Value.setText(getString(R.string.offline_reserved_kb, result.getReserved() / 1024));
        // Shown as committed/state, for example 3/10.
        countText.setText((result.getCommitted()) + "/" + result.getState());
        actionButton.setText(R.string.offline_run_in_background);
    }


    /**
     * Handles status 7: the panels are switched first, then the success icon, summary and done
     * label are filled from the result.
     */
    protected void showSuccess(Message msg) {
        updatePanelVisibility(msg.what);
        if (msg.obj == null) {
            return;
        }

        ProcessResult result = (ProcessResult) msg.obj;
        resultIcon.setImageResource(R.drawable.icon_lixian_success_big);
        resultTitle.setText(R.string.offline_success);
        resultMessage.setText(getString(R.string.offline_success_detail, result.getSuccessCount(),
                Util.formatFileSize(result.getBytesDone())));
        actionButton.setText(R.string.offline_done_button);
        countText.setText((result.getCommitted()) + "/" + result.getState());
    }


    /**
     * Handles status 0, which always reports the unknown reason.
     */
    protected void showError(Message msg) {
        updatePanelVisibility(msg.what);
        if (msg.obj == null) {
            return;
        }

        ProcessResult result = (ProcessResult) msg.obj;
        resultIcon.setImageResource(R.drawable.icon_lixian_fail_big);
        resultTitle.setText(R.string.offline_failed);
        resultMessage.setText(getString(R.string.offline_failed_detail, getString(R.string.offline_reason_unknown),
                result.getSuccessCount(), Util.formatFileSize(result.getBytesDone())));
        actionButton.setText(R.string.offline_back_button);
    }

    /**
     * Also records type as the current status, including values such as 8 that leave both panels
     * unchanged.
     */
    private void updatePanelVisibility(int type) {
        status = type;
        switch (type) {
        case 1:
            // Null checks cover calls made before initViews has found the panels.
            if (downloadPanel != null) {
                downloadPanel.setVisibility(View.VISIBLE);
            }

            if (resultPanel != null) {
                resultPanel.setVisibility(View.GONE);
            }
            break;
        case 0:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            if (downloadPanel != null) {
                downloadPanel.setVisibility(View.GONE);
            }

            if (resultPanel != null) {
                resultPanel.setVisibility(View.VISIBLE);
            }
            break;

        default:
            break;
        }
    }
}

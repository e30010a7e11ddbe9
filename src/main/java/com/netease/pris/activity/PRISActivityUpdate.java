/*
 * Shows a narrow, dialog-sized window that offers an app update, or first fetches update data for
 * a named plugin and then offers or starts that update. With the force_update extra it checks
 * storage and network, shows the progress layout and submits a numbered request; the callback
 * stores the reply in updateData and runs the same path as the plain route, where the intent
 * extras are the update data. readUpdateData resolves packagePath under the cache download folder.
 * The confirm button either opens the market or calls tryStartUpdate, which posts to the handler:
 * install an existing apk, or start a background download and close. The handler switches on
 * message codes, which are either string resource ids or small integers, and isStartUpdate blocks
 * a second start until resetStartState clears it.
 */
package com.netease.pris.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.netease.Log.NTLog;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.util.IntentUtils;
import com.netease.update.Helpers;
import com.netease.update.ProgressInfo;

import java.io.File;
import java.io.IOException;

public class PRISActivityUpdate extends ActivityEx implements View.OnClickListener {

    private static String TAG = "UpdateConfirm";
    /**
     * While false, every log call guarded by this flag is skipped.
     */
    private static boolean DEBUG = false;
    /**
     * Chooses how handler cases 2 and 3 report progress: through a status bar notification when
     * true, or through the in-window progress bar when false.
     */
    private static boolean notifyProgress = false; // Notification方式通知下载进度

    /**
     * Holds the keys location, name and version, plus an optional function key. It comes from the
     * intent extras or from the callback reply.
     */
    private Bundle updateData; // 更新时携带的信息
    /**
     * True selects the plugin route, where onCreate requests the update data instead of reading it
     * from the extras.
     */
    private boolean forceUpdate;
    /**
     * Id returned by submitNumberedRequest; both callback methods ignore replies that carry any
     * other id.
     */
    private int requestId;
    /**
     * Set by tryStartUpdate and cleared by resetStartState, so pressing the confirm button again
     * while an update runs does nothing.
     */
    private boolean isStartUpdate = false;

    /**
     * Absolute apk path under the cache download folder. It is null until readUpdateData accepts a
     * name, and reset to null when the name resolves outside that folder.
     */
    private String packagePath; // localfile
    /**
     * Taken from the name key and used as the title when handler case 5 builds a ProgressInfo.
     */
    private String pkgName = null;

    // 通知栏下载进度信息
    private ProgressInfo progressInfo = null;

    private Context context = null;
    private NotificationManager notificationManager = null;

    /**
     * 手动触发插件更新
     * 
     * @param pluginName 插件名称
     * @param nVersion 插件版本
     */
    public static void startUpdateActivity(Context context, String pluginName, int nVersion) {
        // force_update is true here, so onCreate takes the request route and looks the plugin up
        // by name and version.
        Intent intent = new Intent(context, PRISActivityUpdate.class);
        intent.putExtra("force_update", true);
        intent.putExtra("plugin_name", pluginName);
        intent.putExtra("plugin_ver", nVersion);
        context.startActivity(intent);
    }

    @TargetApi(11)
    private void keepOpenOnTouchOutside() {
        // setFinishOnTouchOutside exists only from API 11. Older devices are handled in
        // onTouchEvent instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseBaseLayout(false);

        super.onCreate(savedInstanceState);
        
        keepOpenOnTouchOutside();
        context = this;
        applyStatusBar(false);

        setContentView(R.layout.update_confirm_dialog);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The window is 85 percent of the screen width; for example, 1080 px gives 918 px.
        int dis = (int) (metrics.widthPixels * 0.85f);
        params.width = dis;
        getWindow().setAttributes(params);

        applyDefaultStatusBar();

        initViews();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Read first because it decides which of the two routes runs and which extras are
            // needed.
            forceUpdate = getIntent().getBooleanExtra("force_update", false); // 首先fetch boolean值。

            if (forceUpdate) { // 因为启动方式不同，所以要设置的参数也不同；
                // Updating needs mounted external storage and a network connection; if either is
                // missing, an alert is shown and the activity closes.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showDialog(R.string.no_sd_card_update_failed);
                    finish();
                } else if (!Helpers.isNetworkAvailable(this)) {
                    // 网路不可用
                    showDialog(R.string.net_disconnected_retry_later);
                    finish();
                } else {
                    String pluginName = getIntent().getStringExtra("plugin_name");
                    // A missing plugin_ver extra is sent as version 0.
                    int pluginVer = getIntent().getIntExtra("plugin_ver", 0);
                    // The progress layout stays up until the callback replies.
                    showProgressView();
                    // The callback is added before the request goes out and is removed again in
                    // onDestroy.
                    PRISAPI.getInstance().addCallback(callback);
                    requestId = PRISAPI.getInstance().submitNumberedRequest(pluginName, pluginVer);
                }
            } else {
                // On the plain route the extras themselves are the update data; readUpdateData may
                // close the activity if keys are missing.
                updateData = getIntent().getExtras();
                readUpdateData();
                showUpdateInfo();
            }
        } catch (Exception e) {
            // Any failure while reading the intent or starting the request is logged, and the
            // activity closes.
            NTLog.e(TAG, "onCreate failed: " + e);
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops replies from reaching an activity that is gone.
        PRISAPI.getInstance().removeCallback(callback);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.update_confirm_yes:
            // The auto-upgrade setting chooses between the in-app download or install and handing
            // off to the market app.
            if (PrefConfig.isAutoUpgrade()) {
                tryStartUpdate();
            } else {
                Intent intent = IntentUtils.getMarketIntent(context.getPackageName());
                // The market app opens only if some app can handle the intent; the activity closes
                // either way.
                if (IntentUtils.isIntentAvailable(context, intent))
                    context.startActivity(intent);
                finish();
            }
            break;
        case R.id.update_confirm_no:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On API levels below 11, a touch-down outside the window is reported as handled, matching
        // keepOpenOnTouchOutside on newer levels.
        if (Build.VERSION.SDK_INT < 11 && event.getAction() == MotionEvent.ACTION_DOWN
                && isTouchOutsideWindow(this, event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    // 判断触摸点是否在窗口外
    private boolean isTouchOutsideWindow(Activity context, MotionEvent event) {
        // Coordinates are relative to the window, and the slop widens the edges. For example, with
        // a width of 918 and a slop of 16, x = 940 is outside (940 > 934) but x = 930 is not.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();

        View winDecoreView = context.getWindow().getDecorView();

        return (x < -slop) || (y < -slop) || (x > (winDecoreView.getWidth() + slop))
                || (y > (winDecoreView.getHeight() + slop));
    }

    private ProgressDialog progressDialog;

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Alert dialogs use their message string id as the dialog id; id 1 is the horizontal
        // progress dialog.
        switch (id) {
        case R.string.sd_card_not_enough_space:
        case R.string.network_time_out:
        case R.string.new_package_download_md5_error:
        case R.string.net_disconnected_retry_later:
        case R.string.no_sd_card_update_failed:
        case R.string.sd_card_save_failed_install_cancel:
        case R.string.download_fail_retry_later:
        case R.string.sd_card_save_failed_as_stream_exceed:
        case R.string.net_not_available_download_fail:
            dialog = createAlertDialog(id);
            break;

        case 1:
            progressDialog = new ProgressDialog(this) {
                @Override
                public boolean onKeyUp(int keyCode, KeyEvent event) {
                    if (DEBUG)
                        NTLog.e(TAG, "onKeyUp called, isStartUpdate == " + isStartUpdate + ", keyCode == " + keyCode);
                    // Back pressed during a running update posts message 4 to clear the start
                    // state and zeroes the bar. The key still reaches the default handling.
                    if (isStartUpdate && KeyEvent.KEYCODE_BACK == keyCode) {
                        if (DEBUG)
                            NTLog.e(TAG, "enter dismiss dialog paragraph");
                        handler.sendEmptyMessage(4);
                        setProgress(0);
                    }

                    return super.onKeyUp(keyCode, event);
                }
            };
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getText(R.string.start_connect));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.no_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button also clears the start state, so the update can
                            // be started again.
                            resetStartState(); // 重置开始状态为false
                            progressDialog.setProgress(0);
                        }
                    });
            dialog = progressDialog;
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * noButton must already be bound by initViews; it was disabled by tryStartUpdate.
     */
    private void resetStartState() { // 重置开始状态为false
        isStartUpdate = false;
        noButton.setEnabled(true);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 1:
            // A reused progress dialog gets its start message back each time it is shown again.
            progressDialog = (ProgressDialog) dialog;
            progressDialog.setMessage(getText(R.string.start_connect));
            break;
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    private void setDialogMessage(int id) {
        // Does nothing until dialog 1 has been created.
        if (progressDialog != null) {
            progressDialog.setMessage(getResources().getText(id));
        }
    }

    private void showAlertView(int id) {
        // The whole content is replaced by alertView, which shows the fixed update alert text.
        alertMessage.setText(R.string.update_alert_text);

        setContentView(alertView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void showProgressView() {
        setContentView(processView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    protected void updateProgress(int progress) {
        // Values of 0 or below are ignored, so the bar keeps its last value; for example, 42 shows
        // "42%".
        if (progress > 0) {
            percentText.setText(progress + "%");
            progressBar.setProgress(progress);
        }
    }

    private Dialog createAlertDialog(int messageId) {
        return CustomAlertDialog.createDialog(this, -1, R.string.main_shortcut_title, messageId, -1,
                android.R.string.yes, -1, new CustomAlertDialog.DialogListener() {

                    @Override
                    public void onResult(int resultCode, int whichButton, boolean isChecked) {
                        // 结束程序
                        if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
                            finish();
                        }
                    }
                });
    }

    private void installPackage() {
        // 判断newpackage是否存在
        if (packagePath == null) { // no more chances
            ToastUtils.showToastWithDuration(PRISActivityUpdate.this, R.string.no_new_package_in_sd_card_install_cancel,
                    Toast.LENGTH_LONG);
            finish();
            return;
        }
        File packageFile = new File(packagePath);
        if (!packageFile.exists()) {
            // newpackage is not here, failed
            ToastUtils.showToastWithDuration(PRISActivityUpdate.this, R.string.no_new_package_in_sd_card_install_cancel,
                    Toast.LENGTH_LONG);
            finish();
            return;
        }

        // 开始安装
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // From Android N, file URIs cannot be passed to other apps. The apk is therefore shared as
        // a content URI through FileProvider with a read grant, and the authority string must
        // match the provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 24 通过FileProvider提供安装包
            Uri apkUri = FileProvider.getUriForFile(context, "fileProvider_authorities", packageFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept a plain file URI for the installer.
            intent.setDataAndType(Uri.parse("file://" + packagePath), "application/vnd.android.package-archive");
            // 增加flag
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        startActivity(intent);
        // The activity closes once the installer has been launched.
        finish();
    }

    private void readUpdateData() {
        // All three keys are required. If any is missing, the activity shows a toast and finishes,
        // and callers check isFinishing before going on.
        if (updateData == null || !updateData.containsKey("location") || !updateData.containsKey("name")
                || !updateData.containsKey("version")) {
            ToastUtils.showToastWithDuration(PRISActivityUpdate.this, R.string.unable_to_fetch_new_package,
                    Toast.LENGTH_LONG);
            finish();
            return;
        }

        String pkgname = updateData.getString("name");
        pkgName = pkgname;
        if(DEBUG)
            NTLog.e(TAG, "getData: pkgName == " + pkgname);

        File sdcardDir = new File(Helpers.cacheDir);
        // If the cache folder is missing, an alert is shown and packagePath keeps its previous
        // value.
        if (!sdcardDir.exists()) {
            showDialog(R.string.no_sd_card_update_failed);
        } else {
            packagePath = sdcardDir.getPath() + "/download/" + pkgname;
			if(DEBUG)
                NTLog.e(TAG, "packagePath==" + packagePath);
            // The pattern must match the whole path, so only a path ending in .apk is left as is.
            // For example, "pris_5" becomes "pris_5.apk", while "a.apk" stays "a.apk".
            if (!packagePath.matches(".*\\.apk")) {
                packagePath += ".apk";
            }
            // The canonical path must lie inside the download folder. A name such as "../x"
            // resolves outside it, so the path is cleared and the activity closes.
            if (!isInsideDir(new File(sdcardDir, "download"), packagePath)) {
                packagePath = null;
                ToastUtils.showToastWithDuration(PRISActivityUpdate.this, R.string.unable_to_fetch_new_package,
                        Toast.LENGTH_LONG);
                finish();
            }
        }
    }

    private static boolean isInsideDir(File dir, String path) {
        try {
            // The trailing separator stops a sibling folder such as "download2" from passing the
            // prefix check.
            String base = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }

    private void showUpdateInfo() {
        if (null != updateData) {
            StringBuilder info_content = new StringBuilder();
            info_content.append(getText(R.string.update_confirm_info_title)).append("\n\n")
                    .append(getText(R.string.version_number));
            String version = updateData.getString("version");
            if (version != null) {
                // Only the text before the first space is shown; for example, "5.2.1 beta" shows
                // as "5.2.1".
                int index = version.indexOf(' ');
                if (index < 0) {
                    info_content.append(version);
                } else {
                    info_content.append(version.substring(0, index));
                }
            }
            // The optional function text is added on its own line under the version.
            if (updateData.containsKey("function")) {
                String updateInfo = updateData.getString("function");
                if (updateInfo != null) {
                    info_content.append("\n");
                    info_content.append(updateInfo);
                }
            }
            ((TextView) findViewById(R.id.update_confirm_info)).setText(info_content.toString());
        }
    }

    private Button yesButton, noButton;
    private View processView, alertView;
    private TextView percentText, alertMessage;
    private ProgressBar progressBar;

    private void initViews() {
        noButton = (Button) findViewById(R.id.update_confirm_no);
        noButton.setOnClickListener(this);

        yesButton = (Button) findViewById(R.id.update_confirm_yes);
        yesButton.setOnClickListener(this);

        // Both extra layouts are inflated once with no parent and swapped in later through
        // setContentView.
        processView = LayoutInflater.from(this).inflate(R.layout.ui_update_process, null, false);
        this.percentText = (TextView) processView.findViewById(R.id.update_percent);
        this.progressBar = (ProgressBar) processView.findViewById(R.id.update_processbar);

        alertView = LayoutInflater.from(this).inflate(R.layout.ui_update_alert, null, false);
        this.alertMessage = (TextView) alertView.findViewById(R.id.alert_msg);
    }

    private void tryStartUpdate() {
        // Storage or network failures show an alert but leave isStartUpdate false, so the user can
        // try again.
        if (!isStartUpdate) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // sdcard不可用 error!
                showDialog(R.string.no_sd_card_update_failed);
            } else if (!Helpers.isNetworkAvailable(this)) {
                // 网路不可用
                showDialog(R.string.net_disconnected_retry_later);
            } else {
                if (null != noButton) {
                    // No is disabled for the length of the update and enabled again by
                    // resetStartState.
                    noButton.setEnabled(false);
                }
                isStartUpdate = true;
                checkExistingPackage();
            }
        }
    }

    private void checkExistingPackage() {
        // 检查已有pkg是否存在，如果存在直接安装，反之首先去下载新的apk文件；
        if (DEBUG)
            NTLog.e(TAG, "checkExist: packagePath == " + packagePath);
        // Only the existence of the file is checked before installing it without downloading.
        if (packageExists(packagePath)) {
            if (DEBUG)
                NTLog.e(TAG, "new package already exists and has correct md5 value, no need to download again.");
            // Both outcomes go through the handler rather than calling install or download
            // directly.
            handler.sendEmptyMessage(R.string.package_already_exist_install_directly);
        } else {
            handler.sendEmptyMessage(-1);
        }
    }

    private void deleteOldPackage() {
        if (!TextUtils.isEmpty(packagePath)) {
            File file = new File(packagePath);
            // A failed delete is only logged; the alert is still shown.
            if (!file.delete()) {
                NTLog.log(TAG, "delete file fail in deleteOldPackage");
            }
        }
    }

    private boolean packageExists(String newPackagePath) {
        if (TextUtils.isEmpty(newPackagePath)) {
            return false;
        }
        return new File(newPackagePath).exists();
    }

    private void startBackgroundDownload() {
        // Marks a download as running on the app object, hands updateData to a bundle task, then
        // closes the activity while the task runs.
        PrisAppLike.Instance().setIsNowDownloadNewVersion(true);
        PRISAPI.getInstance().startBundleTask("PRIS", updateData, true);
        finish();
    }

    private Handler handler = new Handler() {
        // Holds the install message that is sent after the toast.
        private Message pendingMessage = null; // 安装消息，在展示toast之后发送给自己

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Code -1 starts the background download.
            case -1: { // 启动下载
                startBackgroundDownload();
            }
                break;

            // The toast is shown first, and message 0 then runs installPackage on a later pass of
            // the message loop.
            case R.string.package_already_exist_install_directly:
            case R.string.sd_card_save_ok_start_install: {
                // 先展示toast，再发送消息来完成安装。
                ToastUtils.showToastWithDuration(PRISActivityUpdate.this, msg.what, Toast.LENGTH_LONG);
                pendingMessage = obtainMessage(0);
                sendMessage(pendingMessage);
            }
                break;

            case 0:
                installPackage();
                break;

            case R.string.sd_card_save_failed_install_cancel:
                // 首先将大于0的旧的apk包删除
                if (msg.arg1 > 0) {
                    deleteOldPackage();
                }
                // 再展示Alert解释退出。
                showAlertView(msg.what);
                break;
            case 1:
                // 显示进度视图
                showProgressView();
                break;
            case R.string.download_fail_retry_later:
            case R.string.network_time_out:
            case R.string.new_package_download_md5_error:
            case R.string.sd_card_save_failed_as_stream_exceed:
            case R.string.net_not_available_download_fail: {
                showAlertView(msg.what);
            }
                break;
            case 2:
                // 下载更新
                if (notifyProgress) {
                    if (progressInfo != null) {
                        int progress = msg.arg1;
                        int total = msg.arg2;
                        progressInfo.setProgress(progress);
                        progressInfo.setTotal(total);
                        showDownloadNotification(progressInfo);
                    }
                } else {
                    int progress = msg.arg1;
                    updateProgress(progress);
                }
                break;
            case 3:
                if (notifyProgress) {
                    // 下载完成，需要移除通知栏的进度
                    notificationManager.cancel((int) progressInfo.getTaskId());
                }
                break;
            case R.string.new_package_downloading:
                setDialogMessage(msg.what);
                break;
            case 4:
                resetStartState();
                break;
            case 5:
                // 下载开始，新建progressinfo的实例
                if (progressInfo != null) {
                    progressInfo = null;
                }
                // The task id is the current time in milliseconds; only its int cast is used as
                // the notification id.
                progressInfo = new ProgressInfo(System.currentTimeMillis(), pkgName, 0, 0);
                break;
            default:
                break;
            }
        }
    };

    PRISCallback callback = new PRISCallback() {
        @Override
        public void onBundleUpdated(int reqID, Bundle responseDatas) {
            // Replies for other requests are ignored.
            if (reqID == requestId) {
                if (responseDatas == null) {
                    finish();
                } else {
                    updateData = responseDatas;
                    // store to member object
                    readUpdateData();
                    // readUpdateData may already have closed the activity, in which case nothing
                    // more runs.
                    if (isFinishing()) {
                        return;
                    }

                    if (PrefConfig.isAutoUpgrade()) {
                        tryStartUpdate();
                    } else {
                        // The progress layout replaced the confirm layout, so that layout is
                        // restored and initViews binds the buttons on it again.
                        setContentView(R.layout.update_confirm_dialog);
                        initViews();
                        showUpdateInfo();
                    }
                }
            }
        }

        @Override
        public void onObjectCountExpired(int reqID, int errorCode, Object data) {
            if (reqID == requestId) {
                // A failure for this request shows the network alert and closes the activity.
                showDialog(R.string.net_disconnected_retry_later);
                finish();
            }
        }
    };

    /**
     * 
     * Display a notification for the download update package
     * 
     * @param progressInfo 下载进度信息
     */
    private void showDownloadNotification(ProgressInfo progressInfo) {
        // The custom notification view
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.status_bar_ongoing_event_progress_bar);
        contentView.setTextViewText(R.id.title, context.getText(R.string.app_name));
        // 百分比 >0,<total
        contentView.setProgressBar(R.id.progress_bar, progressInfo.getTotal(), progressInfo.getProgress(),
                progressInfo.getTotal() == -1);
        contentView.setTextViewText(R.id.progress_text, progressInfo.getPercentText());

        contentView.setImageViewResource(R.id.appIcon, R.drawable.ic_stat_tishi);

        Intent intent = new Intent();
        intent.setClass(context, PRISActivityUpdate.class);
        // Instance the Notification
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download) // 具体的icon
                .setContent(contentView) // contentview
                .setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0)).build();

        // The ongoing flag keeps the notification in place until case 3 cancels it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT; // 表示正在持续
        notification.tickerText = getString(R.string.update_being_loading_text, context.getText(R.string.app_name));
        notificationManager.notify((int) progressInfo.getTaskId(), notification);
    }
}

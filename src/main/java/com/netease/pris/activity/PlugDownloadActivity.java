/*
 * Shows one plugin's details and lets the user download, update, delete or open it, with extra
 * account controls for the plugin named "cmcc". onCreate reads the plugin name and an optional
 * book from the intent, looks up its PlugInfo and renders it through updateView, which picks the
 * visible buttons from plugInfo.status. The main button starts a DownloadTask, which streams the
 * plugin URL into a temporary file on a background thread, installs it and passes a result code
 * back to the UI thread. A cancel request pauses that loop until the confirmation dialog is
 * answered. After exit or a successful install, a book passed in the intent is opened; with
 * pdf_reflow_plug set, the page only returns RESULT_OK.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.R;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.base.util.AppContext;
import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.model.MimeType;
import com.netease.file.FileCopier;
import com.netease.framework.BaseActivity;
import com.netease.pris.PlugManagerHolder;
import com.netease.pris.PluginListener;
import com.netease.pris.activity.dialog.DialogHelper;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.book.manager.PlugInfo;
import com.netease.pris.book.manager.PlugManager;
import com.netease.pris.cmcc.ApkPathConfig;
import com.netease.pris.cmcc.ZipUtil;
import com.netease.pris.cmcc.app.INMCCApplication;
import com.netease.pris.data.LoginHelper;
import com.netease.pris.data.SubscribeHelper;
import com.netease.pris.reader.ReaderLauncher;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.Util;
import com.netease.service.account.AccountManager;
import com.netease.service.mblog.base.LoginResult;
import com.netease.stats.PlugStatistics;
import com.netease.storage.config.PathConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

public class PlugDownloadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no page is
     * alive; callers must check before using it.
     */
    private static PlugDownloadActivity instance = null;

    private final String TAG = "PlugDownloadActivity";

    private ImageView iconView;
    private TextView titleView;
    private TextView sizeView;
    private TextView progressText;

    private TextView descriptionView;
    private View actionPanel;
    private TextView primaryButton;
    private TextView secondaryButton;
    private TextView deleteButton;
    private TextView cmccStatusLabel;
    private TextView cmccAccountName;
    private TextView cmccAccountButton;
    private TextView openButton;

    /**
     * Looked up by plugName in onCreate and again in refreshPlugin; its status field drives both
     * updateView and handleExit.
     */
    private PlugInfo plugInfo;

    private String plugName;
    /**
     * Taken from the "uninstall" extra; when true, updateView shows the delete button and hides
     * the open button for status 1.
     */
    private boolean uninstall = false;

    /**
     * Only filled when the launcher was given a Subscribe; while it stays null, leaving the page
     * just finishes without opening a book.
     */
    private Subscribe subscribe;
    private MimeType mimeType;
    private MimeType subMimeType;
    private String extType;
    /**
     * Non-null exactly while a download started from this page is in progress; onClick, handleExit
     * and confirmDelete all branch on it, and both the cancel dialog and onDownloadResult set it
     * back to null.
     */
    private DownloadTask downloadTask;

    private final int stateReady = 0, stateUpdating = 1, stateFailed = 2;

    private LoginResult loginResult;
    
    /**
     * Built in onCreate as the storage root plus "book/plugin/<name>/"; DownloadTask creates it if
     * needed and keeps its temporary file there.
     */
    private String pluginDir;
    
    /**
     * 为true时，安装完成后直接返回结果给调用方，不再打开书籍
     */
    private boolean pdfReflowPlug = false;


    /**
     * Reacts to social events only when the page shows the cmcc plugin, refreshing the page and
     * notifying PlugManagerHolder listeners; the Handler passed in is created on the thread that
     * builds the activity.
     */
    private SocialCallback socialListener = new SocialCallback(new Handler()) {
        @Override
        public void onSocialEvent(final int event, final AppUserInfo socialData) {
            if (plugInfo != null && "cmcc".equals(plugInfo.name)) {
                refreshPage();
                
                PlugManagerHolder.getInstance().notifyChanged();
            }
        }
    };

    /**
     * Registered with PlugManagerHolder in onCreate and removed in onDestroy, so plugin events
     * reach this page only while it is alive.
     */
    private PluginListener pluginListener = new PluginListener() {
        @Override
        public void onPluginEvent(final int event, final Object param) {
            // The cmcc text views are only looked up for the cmcc plugin, so this name check keeps
            // other plugins from touching null views.
            if (plugInfo != null && "cmcc".equals(plugInfo.name)) {

                // Re-reads the stored login result for account type -6 on every plugin event, so
                // the bar matches the latest binding.
                loginResult = LoginHelper.getLoginResult(-6);
                if (loginResult != null && loginResult.isValid()) {
                    cmccStatusLabel.setText(com.netease.pris.R.string.cmcc_bind_phone_hint);
                    cmccAccountName.setText(loginResult.getUserName());
                    cmccAccountButton.setText(com.netease.pris.R.string.cmcc_bind_phone_btn_hint);
                } else {

                    cmccStatusLabel.setText(com.netease.pris.R.string.cmcc_bind_no_phone_hint);
                    cmccAccountName.setText("");
                    cmccAccountButton.setText(com.netease.pris.R.string.cmcc_bind_no_phone_btn_hint);
                    // With no valid binding, a signed-in (non-anonymous) user is sent straight to
                    // the browser page with code 11; anonymous users only see the unbound text.
                    if (!AccountManager.getInstance().isAnonymous()) {
                        BrowserActivity.launch(PlugDownloadActivity.this,
                                11, null);
                    }
                }
            }
            updateContent();
        }

        @Override
        public void onPluginProgress(final int current, final int total,
                final Object param) {
            updateContent();
        }
    };

    public PlugDownloadActivity() {

    }

    /**
     * Builds the intent for a plain start. The book extras (subscribe, mime types, extension) are
     * added only when from is a Subscribe; any other object, or null, starts the page with no book
     * to open afterwards.
     */
    public static void launch(final Context context, final Object from,
            MimeType mimetype, MimeType submimetype, String ext,
            String plugName, boolean uninstall) {
        Intent intent = new Intent(context, PlugDownloadActivity.class);
        intent.putExtra("plugname", plugName);
        intent.putExtra("uninstall", uninstall);
        if (from instanceof Subscribe) {
            intent.putExtra("subscribe", (Subscribe) from);
            intent.putExtra("mimetype", mimetype);
            intent.putExtra("submimetype", submimetype);
            intent.putExtra("exttype", ext);            
        }
        context.startActivity(intent);
    }
    
    /**
     * Same extras as launch, plus pdf_reflow_plug, started for a result. The flag is written only
     * together with a Subscribe, so without one onCreate reads the default false and the caller
     * gets no RESULT_OK.
     */
    public static void launchForResult(final Activity from, final Object subscribe,
            MimeType mimetype, MimeType submimetype, String ext,
            String plugName,
            boolean uninstall,
            boolean pdfReflowPlug,
            int requestCode) {
        Intent intent = new Intent(from, PlugDownloadActivity.class);
        intent.putExtra("plugname", plugName);
        intent.putExtra("uninstall", uninstall);
        if (subscribe instanceof Subscribe) {
            intent.putExtra("subscribe", (Subscribe) subscribe);
            intent.putExtra("mimetype", mimetype);
            intent.putExtra("submimetype", submimetype);
            intent.putExtra("exttype", ext);
            intent.putExtra("pdf_reflow_plug", pdfReflowPlug);
        }
        from.startActivityForResult(intent, requestCode);
    }
    

    public static PlugDownloadActivity getInstance() {
        return instance;
    }

    /**
     * Registers both listeners and the static instance before the plugin lookup, so they are in
     * place even when a missing plugin makes the page finish at once; onDestroy still removes
     * them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnabled(true);
        SocialService.getInstance().addCallback(socialListener);
        PlugManagerHolder.getInstance().addListener(pluginListener);

        instance = this;

        // Initializes the manager first so that the getPlugInfo lookup below runs on an
        // initialized manager.
        initPluginManager();

        Intent intent = getIntent();
        if (intent != null) {
            plugName = intent.getStringExtra("plugname");
            uninstall = intent.getBooleanExtra("uninstall", false);
            subscribe = (Subscribe) intent.getParcelableExtra("subscribe");
            mimeType = (MimeType) intent.getParcelableExtra("mimetype");
            subMimeType = (MimeType) intent.getParcelableExtra("submimetype");
            extType = intent.getStringExtra("exttype");            
            
            // A null result, for example from an unknown or missing "plugname" extra, leads to the
            // finish and toast below before any layout is set.
            plugInfo = PlugManager.getInstance().getPlugInfo(plugName);
            
            pdfReflowPlug = intent.getBooleanExtra("pdf_reflow_plug", false);
        }

        // Finishing here before setContentView means none of the view fields are assigned, so
        // nothing after this point may run for a missing plugin.
        if (plugInfo == null) {
            finish();
            ToastUtils.showToast(this, com.netease.pris.R.string.not_find_plug_info);
            return;
        }
        
        setContentView(com.netease.pris.R.layout.plug_download_activity);

        pluginDir = PathConfig.getRootDir() + "book/plugin/"
                + plugInfo.name + "/";

        iconView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(com.netease.pris.R.id.title);
        sizeView = (TextView) findViewById(com.netease.pris.R.id.size);
        actionPanel = findViewById(com.netease.pris.R.id.panel);
        primaryButton = (TextView) findViewById(com.netease.pris.R.id.ok);
        secondaryButton = (TextView) findViewById(com.netease.pris.R.id.cancel);
        progressText = (TextView) findViewById(com.netease.pris.R.id.progress);
        descriptionView = (TextView) findViewById(R.id.info);
        deleteButton = (TextView) findViewById(com.netease.pris.R.id.delete);
        openButton = (TextView) findViewById(com.netease.pris.R.id.open);

        // Only the cmcc plugin gets the account bar wired up; for every other plugin the bar is
        // hidden and the three cmcc fields stay null.
        if (plugInfo != null && "cmcc".equals(plugInfo.name)) {
            cmccStatusLabel = (TextView) findViewById(com.netease.pris.R.id.cmcc_status_label);
            cmccAccountName = (TextView) findViewById(com.netease.pris.R.id.cmcc_account_name);
            cmccAccountButton = (TextView) findViewById(com.netease.pris.R.id.cmcc_account_button);
            cmccAccountButton.setOnClickListener(this);
        } else {
            findViewById(com.netease.pris.R.id.cmcc_bar).setVisibility(View.GONE);
        }

        primaryButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        openButton.setOnClickListener(this);

        // Renders the initial state from plugInfo.status; the cmcc account texts are filled later
        // in onResume.
        updateView();
    }

    /**
     * Refreshes the cmcc binding text each time the page returns to the foreground, for example
     * after the login or browser pages opened from onClick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (plugInfo != null && "cmcc".equals(plugInfo.name)) {
            loginResult = LoginHelper.getLoginResult(-6);
            if (loginResult != null && loginResult.isValid()) {
                cmccStatusLabel.setText(com.netease.pris.R.string.cmcc_bind_phone_hint);
                cmccAccountName.setText(loginResult.getUserName());
                cmccAccountButton.setText(com.netease.pris.R.string.cmcc_bind_phone_btn_hint);
            } else {

                cmccStatusLabel.setText(com.netease.pris.R.string.cmcc_bind_no_phone_hint);
                cmccAccountName.setText("");
                cmccAccountButton.setText(com.netease.pris.R.string.cmcc_bind_no_phone_btn_hint);
            }
        }
    }

    /**
     * Initializes the plugin manager only once; both onCreate and DownloadTask.onPreExecute call
     * this, and the second call is a no-op when init already ran.
     */
    private void initPluginManager() {
        if (!PlugManager.getInstance().isInitialized()) {
            PlugManager.getInstance().init(this);
        }
    }


    /**
     * Public entry for code holding getInstance(): re-reads plugInfo by name and posts updateView
     * to the UI thread, so it can be called from a background thread. If the lookup returns null,
     * the old plugInfo is replaced by null and the view is left as it was.
     */
    public void refreshPlugin() {
        plugInfo = PlugManager.getInstance().getPlugInfo(plugName);
        if (plugInfo == null) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });
    }

    @Override
    protected void onBackAction() {
        handleExit();
    }

    /**
     * Shared by back navigation, the back key and the open button. While a download is running it
     * only asks for confirmation with close-after-cancel; otherwise it may open the book and
     * always finishes.
     */
    private void handleExit() {
        if (downloadTask != null) {

            confirmCancel(true);

        } else {

            if (subscribe != null && plugInfo != null) {
                // Status 0 or 1 means the plugin files are usable here, so the book passed in is
                // opened: PDF books through PDFActivity with their mime types and extension, all
                // others through ReaderLauncher.
                if (plugInfo.status == 0
                        || plugInfo.status == 1) {
                    if ("pdf".equals(plugName)) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_subscribe",
                                subscribe);
                        intent.putExtra("mimetype",
                                mimeType);
                        intent.putExtra("submimetype",
                                subMimeType);
                        intent.putExtra("exttype",
                                extType);
                        PDFActivity.launch(this, intent);
                    } else {
                        ReaderLauncher.launch(this, subscribe);
                    }
                } else if (plugInfo.status == -1) {
                    if (!subscribe.isSubscribed() && "pdf".equals(plugName)) {
                        SubscribeHelper.promptSubscribe(this, AccountManager
                                .getInstance().getUserId(), subscribe);
                    }
                }
            }

            finish();
        }
    }

    @Override
    public void onClick(final View view) {
        // Dispatch by view id; the cmcc account button is only registered for the cmcc plugin, so
        // that case never fires for other plugins.
        switch (view.getId()) {
        case com.netease.pris.R.id.ok:
            // A second press while a task runs does not start another download; it asks whether to
            // cancel, keeping the page open.
            if (downloadTask == null) {
                // Clears the label and hides delete so nothing can remove the plugin files while
                // they are being written.
                primaryButton.setText("");
                deleteButton.setVisibility(View.GONE);
                downloadTask = new DownloadTask();
                // Resets the app-wide busy flag and marks a download active before execute, so the
                // new task starts without a stale busy state.
                PrisApp.getInstance().setBusy(false);
                PrisApp.getInstance().setDownloadActive(true);
                downloadTask.execute();
            } else {
                confirmCancel(false);
            }
            break;
        case com.netease.pris.R.id.delete:
            confirmDelete((TextView) view);
            break;
        case com.netease.pris.R.id.open:

            if (plugInfo != null) {
                PlugStatistics.recordClick(plugInfo.name, plugInfo.version);
            }
            handleExit();

            break;
        case com.netease.pris.R.id.cmcc_account_button:
            // Picks the target by account state: anonymous users log in first with request code
            // 1001, users with a valid binding go to browser page 12, the rest to page 11.
            if (AccountManager.getInstance().isAnonymous()) {
                LoginCollectionActivity.startForResult(this, 20, 1001);
            } else if (loginResult != null && loginResult.isValid()) {
                BrowserActivity.launch(PlugDownloadActivity.this,
                        12, null);
            } else {
                BrowserActivity.launch(this, 11,
                        null);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the DOWN action of the back key is consumed, and it runs the same exit path as the
        // toolbar back, including the cancel prompt while downloading.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters both listeners and clears the static reference so neither the services nor
        // getInstance keep this finished activity.
        SocialService.getInstance().removeCallback(socialListener);
        PlugManagerHolder.getInstance().removeListener(pluginListener);

        instance = null;
    }

    /**
     * 确认是否取消插件下载
     *
     * @param cancel true：确认后同时关闭页面 false：确认后停留在当前页面
     */
    private void confirmCancel(final boolean cancel) {
        // Shows a non-cancelable dialog and then pauses the running task; callers reach this only
        // while downloadTask is non-null, which the pause call at the end relies on.
        Dialog confirmDialog = DialogHelper.showConfirmDialog(this,
                -1,
                com.netease.pris.R.string.main_shortcut_title,
                com.netease.pris.R.string.plug_cancel_download_confirm,
                -1,
                com.netease.pris.R.string.dialog_ok,
                com.netease.pris.R.string.dialog_cancel,
                new DialogHelper.DialogCallback() {
            @Override
            public void onDialogResult(final int result, final int type, final boolean isCancelDownload) {
                // On OK, cancelDownload sets the abort flag first and resumeWaiters then wakes the
                // paused loop, so the loop sees the abort and stops instead of reading more data.
                if (result == DialogInterface.BUTTON_POSITIVE) {
                    if (downloadTask != null) {
                        downloadTask.cancelDownload();
                        downloadTask.resumeWaiters();
                        if (cancel) {
                            // Marking the task cancelled makes onDownloadResult return early,
                            // because the page is about to close and must not be updated or
                            // reopened.
                            downloadTask.markCancelled();
                        }
                        // Dropping the reference lets the main button start a fresh task after
                        // updateView redraws the page.
                        downloadTask = null;
                        updateView();
                    }

                    if (cancel) {
                        // When closing after a cancel, an unsubscribed PDF book gets the same
                        // subscribe prompt as handleExit gives for a missing plugin.
                        if (subscribe != null && !subscribe.isSubscribed() && plugName.equals("pdf")) {
                            SubscribeHelper.promptSubscribe(PlugDownloadActivity.this, AccountManager
                                    .getInstance().getUserId(), subscribe);
                        }
                        finish();
                    }
                } else if (result == DialogInterface.BUTTON_NEGATIVE) {
                    // Cancel on the dialog only resumes the paused loop, and the download
                    // continues from where it stopped.
                    if (downloadTask != null) {
                        downloadTask.resumeWaiters();
                    }
                }
            }

        });
        confirmDialog.setCancelable(false);
        confirmDialog.show();
        downloadTask.pauseDownload();
    }

    /**
     * 确认删除插件，返回按钮只执行关闭操作
     */
    private void confirmDelete(final TextView deleteText) {
        // The prompt text embeds the delete button's current label; the delete runs only on OK and
        // only while no download task exists.
        DialogHelper.showOptionDialog(
                this,
                -1,
                com.netease.pris.R.string.main_shortcut_title,
                getString(com.netease.pris.R.string.uninstall_plug_prompt, deleteText.getText()),
                com.netease.pris.R.string.dialog_ok,
                com.netease.pris.R.string.dialog_cancel,
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onDialogResult(final int result, final int type,
                            final boolean isDeletePlug) {
                        if (result == DialogInterface.BUTTON_POSITIVE
                                && downloadTask == null) {
                            // Removes the plugin's installed files at the manager's plugin path,
                            // then resets the status to -1 so updateView shows the download button
                            // again.
                            FileUtils.renameAndDelete(new File(PlugManager
                                    .getInstance().getPlugPath(
                                            plugInfo.name)));
                            if (plugInfo == null) {
                                return;
                            }
                            plugInfo.status = -1;
                            // The stored state is reset per plugin: PDF gets state 0 and cmcc gets
                            // -1 through PluginStatus.
                            if ("pdf".equals(plugInfo.name)) {
                                PluginStatus.updateState(
                                        PlugDownloadActivity.this,
                                        0);
                            } else if ("cmcc"
                                    .equals(plugInfo.name)) {
                                PluginStatus.updateCmccState(
                                        PlugDownloadActivity.this,
                                        -1);
                            }
                            updateView();
                        }
                    }

                });
    }

    /**
     * Rebuilds the page from plugInfo. Every status first resets the primary button to enabled and
     * hides the action panel, so each case below only has to show what it needs; any unlisted
     * status leaves the panel hidden.
     */
    private void updateView() {
        if (plugInfo == null) {
            return;
        }
        String title = getPlugTitle(plugInfo.name);
        int iconId = getPlugIcon(plugInfo.name);
        String desc = getPlugDescription(plugInfo.name);


        // setTitle is wrapped so that an exception there does not stop the rest of the page from
        // being drawn.
        try {
            setTitle(title);
        } catch (Exception e) {
        }
        
        titleView.setText(title);
        descriptionView.setText(desc);
        iconView.setImageResource(iconId);

        sizeView.setText(getPlugSizeText());

        // Sets the default delete button visibility; the status cases below can hide it again, as
        // case -1 does.
        if (uninstall) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // For cmcc the account bar is visible only when status is 0 or 1; onCreate already hid it
        // for every other plugin.
        if ("cmcc".equals(plugInfo.name)) {
            View cnmiView = findViewById(com.netease.pris.R.id.cmcc_bar);
            if (plugInfo.status == 0 || plugInfo.status == 1) {
                cnmiView.setVisibility(View.VISIBLE);
            } else {
                cnmiView.setVisibility(View.GONE);
            }
        }

        primaryButton.setEnabled(true);
        actionPanel.setVisibility(View.GONE);
        switch (plugInfo.status) {
        // Not installed: only the download button is offered, inside the action panel.
        case -1:

            secondaryButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);
            primaryButton.setText(com.netease.pris.R.string.plug_download);
            primaryButton.setVisibility(View.VISIBLE);
            actionPanel.setVisibility(View.VISIBLE);
            break;

        // Installed and current: no primary or open button, the panel stays hidden, and only the
        // secondary view is shown.
        case 0:

            primaryButton.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
            break;

        // Update available: the update button is shown, and open is offered only when the page is
        // not in uninstall mode and PlugStatistics has not counted this name and version yet.
        case 1:
            secondaryButton.setVisibility(View.GONE);
            if (uninstall || PlugStatistics.isCounted(plugInfo.name, plugInfo.version)) {
                openButton.setVisibility(View.GONE);
            } else {
                openButton.setVisibility(View.VISIBLE);
            }
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setText(com.netease.pris.R.string.plug_update);
            actionPanel.setVisibility(View.VISIBLE);
            break;

        // Like status 1 but without the open button.
        case 2:
            secondaryButton.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setText(com.netease.pris.R.string.plug_update);
            actionPanel.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * Names other than "pdf" and "cmcc" get an empty title.
     */
    private String getPlugTitle(String name) {
        if (name.equals("pdf")) {
            return getString(com.netease.pris.R.string.pdf_plug_title);
        } else if (name.equals("cmcc"))
            return getString(com.netease.pris.R.string.cmcc_plug_title);
        return "";
    }

    /**
     * Unknown plugin names fall back to the generic no-picture drawable.
     */
    private int getPlugIcon(String name) {
        if (name.equals("pdf")) {
            return com.netease.pris.R.drawable.set_icon_pdf;
        } else if (name.equals("cmcc"))
            return com.netease.pris.R.drawable.set_icon_he;
        return com.netease.pris.R.drawable.contents_nopic;
    }
    /**
     * For status 1 or 2 the server-provided plugInfo.description is shown; otherwise a fixed text
     * for pdf or cmcc, and an empty string for any other name.
     */
    private String getPlugDescription(final String name) {
        if (plugInfo != null
            && (plugInfo.status == 1 || plugInfo.status == 2)) {
            return plugInfo.description;
        } else if (name.equals("pdf")) {
            return getString(com.netease.pris.R.string.pdf_plug_describe);
        } else if (name.equals("cmcc"))
            return getString(com.netease.pris.R.string.cmcc_plug_describe);
        return "";
    }

    /**
     * Formats plugInfo.size through Util.formatFileSize; returns null only when no plugin is
     * loaded.
     */
    private String getPlugSizeText() {
        if (plugInfo == null) {
            return null;
        }

        String size = Util.formatFileSize(plugInfo.size);
        return size;
    }


    /**
     * Runs one download and install. The main thread starts it and answers pause and cancel
     * requests, the background thread reads and writes the file, and the two share the paused,
     * aborted and cancelled flags and the lock object.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Integer> {


        /**
         * Temporary download target under pluginDir, named from the URL's hashCode plus ".tmp";
         * onPreExecute assigns it only when the plugin has a URL.
         */
        private File tmpFile;

        @Override
        protected Integer doInBackground(final Void... args) {
            return downloadPlugin(args);
        }

        @Override
        protected void onPostExecute(final Integer result) {
            onDownloadResult(result);
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            onProgressValues(values);
        }

        /**
         * 取消下载
         */
        public void cancelDownload() {
            aborted = true;
            setDownloading(true);
            updateProgress(0, 0, false);
            PrisApp.getInstance().setDownloadActive(false);
            ToastUtils.showToast(PlugDownloadActivity.this,
                    com.netease.pris.R.string.plug_download_cancelled);
        }

        private synchronized void setDownloading(final boolean downloading) {
            PrisApp.getInstance().setBusy(downloading);
        }

        /**
         * Despite its name, returns true when this task was aborted or the app reports the
         * download cancelled; the read loop runs only while this is false.
         */
        private synchronized boolean isDownloading() {
            return aborted || PrisApp.getInstance().isDownloadCancelled();
        }

        /**
         * 暂停下载
         */
        public void pauseDownload() {
            setPaused(true);
        }

        /**
         * 设置暂停状态
         */
        private synchronized void setPaused(final boolean paused) {
            this.paused = paused;
        }

        /**
         * 是否处于暂停状态
         */
        private synchronized boolean isPaused() {
            return this.paused;
        }

        /**
         * 暂停之后线程等待
         * @throws Exception
         */
        public void waitIfPaused() throws Exception {
            synchronized (lock) {
                while (isPaused()) {
                    lock.wait();
                }
            }
        }

        /**
         * 恢复等待线程
         */
        public void resumeWaiters() {
            synchronized (lock) {
                setPaused(false);
                lock.notifyAll();
            }
        }

        /**
         * 标识为已取消操作
         */
        public void markCancelled() {
            this.cancelled = true;
        }

        private Object lock = new Object();
        private boolean paused;
        private boolean cancelled;
        /**
         * Volatile because the UI thread sets it in cancelDownload while the background thread
         * reads it through isDownloading.
         */
        private volatile boolean aborted;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //设置取消下载状态为未取消状态
            setDownloading(false);
            setPaused(false);
            cancelled = false;

            File dir = new File(pluginDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Without a URL no temporary file is created; the busy flag is set, plugin manager
            // init is retried and a retry-later toast is shown.
            if (plugInfo == null || TextUtils.isEmpty(plugInfo.url)) {
                setDownloading(true);
                initPluginManager();
                ToastUtils.showToast(PlugDownloadActivity.this, com.netease.pris.R.string.download_fail_retry_later);
            } else {

                // Any leftover temporary file from an earlier run for the same URL is deleted, so
                // the download always starts from an empty file.
                tmpFile = new File(pluginDir + plugInfo.url.hashCode()
                        + ".tmp");
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                updateProgress(0, 0, true);
            }
        }

        /**
         * Shows or hides the progress label and writes a whole percentage. The multiply is done in
         * long to avoid int overflow for large files, and a total of 0 shows 0% instead of
         * dividing by zero; for example, 512 of 2048 bytes gives 25%.
         */
        private void updateProgress(final int downloadSize,
                                    final int totalLength, final boolean show) {
            if (show) {
                progressText.setVisibility(View.VISIBLE);
            } else {
                progressText.setVisibility(View.INVISIBLE);
            }

            int percent = totalLength == 0 ? 0 : (int) (downloadSize * 100L / totalLength);
            progressText.setText(percent + "%");
        }

        /**
         * Runs on the UI thread with the code from downloadPlugin: 0 installed, 1 stopped by
         * abort, 2 error.
         */
        protected void onDownloadResult(Integer result) {
            super.onPostExecute(result);

            // Returns early when the page is closing after a cancel, or when downloadTask already
            // points to a newer task, so an older task cannot reset that task's state.
            if (cancelled || (downloadTask != null && downloadTask != this)) {
                return;
            }

            PrisApp.getInstance().setDownloadActive(false);

            downloadTask = null;

            updateProgress(0, 0, false);

            // Only success marks the plugin as installed (status 0) before updateView redraws the
            // page.
            if (result == 0) {
                plugInfo.status = 0;
            }

            updateView();

            refreshStatus();

            if (result == 0) {
                
                // 以 startActivityForResult 方式启动时直接返回结果
                if (pdfReflowPlug) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    return;
                }
                
                // With a book passed in, the freshly installed plugin opens it right away and the
                // page closes; without one the page stays open on the installed state.
                if (subscribe != null
                        && (plugInfo.status == 0 ||
                        plugInfo.status == 1)) {
                    if (plugName.equals("pdf")) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_subscribe",
                                subscribe);
                        intent.putExtra("mimetype",
                                mimeType);
                        intent.putExtra("submimetype",
                                subMimeType);
                        intent.putExtra("exttype",
                                extType);
                        PDFActivity.launch(PlugDownloadActivity.this, intent);
                    } else {
                        ReaderLauncher.launch(PlugDownloadActivity.this, subscribe);
                    }

                    finish();
                }
            } else {
                // Any non-zero result, including 1 from an abort, shows the retry-later toast.
                ToastUtils.showToast(PlugDownloadActivity.this,
                        com.netease.pris.R.string.download_fail_retry_later);
            }
        }

        /**
         * Receives (downloaded, total, extra) from publishProgress; extra greater than 0 is sent
         * once after the read loop ends normally, and then a message with the plugin name in upper
         * case is shown.
         */
        protected void onProgressValues(final Integer... values) {
            super.onProgressUpdate(values);

            int downloadSize = values[0];
            int totalSize = values[1];
            int extra = values[2];

            // Failures while updating views are caught here so a progress update cannot throw on
            // the UI thread.
            try {
                updateProgress(downloadSize, totalSize, true);
                if (extra > 0) {
                    showMessage(getString(com.netease.pris.R.string.plug_download_resumed,
                            plugInfo.name.toUpperCase()));
                }
            } catch (Exception e) {
            }
        }

        /**
         * Background entry point. Returns 2 at once if the task is already stopped, and 2 for a
         * non-200 response or any exception; a malformed URL is thrown out as
         * IllegalArgumentException instead of being turned into a code.
         */
        protected Integer downloadPlugin(final Void... args) {
            if (isDownloading()){
                return 2;
            }
            HttpURLConnection urlconn = null;
            URL url;
            try {
                url = new URL(plugInfo.url);
            } catch (MalformedURLException e1) {
                throw new IllegalArgumentException("invalid url: "
                        + plugInfo.url);
            }
            try {
                urlconn = (HttpURLConnection) url.openConnection();
                urlconn.setUseCaches(false);
                urlconn.setRequestMethod("GET");
                // Connect and read timeouts are both 30000 ms, that is 30 seconds each.
                urlconn.setConnectTimeout(30000);
                urlconn.setReadTimeout(30000);

                int responseCode = urlconn.getResponseCode();
                if (responseCode != 200) {
                    return 2;
                }
                // Content-Length only feeds the percentage display; saveStream reads until the
                // stream ends no matter what this value is.
                int contentLen = urlconn.getContentLength();
                int result = saveStream(urlconn.getInputStream(), contentLen);
                // Thumbnail generation runs after every saveStream call, whatever result that call
                // returned.
                downloadPdfThumbnails();
                return result;

            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            } finally {
                if (urlconn != null) {
                    urlconn.disconnect();
                }
            }
        }

        /**
         * For each PDF subscription of the current user that has no thumbnail file yet, renders
         * page 0 of the book into a 200 by 200 bitmap and saves it as PNG under the PDF thumbnail
         * directory, named by subscription id.
         */
        private void downloadPdfThumbnails() {
            // 生成pdf缩略图
            LinkedList<Subscribe> subscriptionList = SubscribeHelper.getSubscribes(
                    AppContext.get(), AccountManager.getInstance()
                            .getUserId(), "pdf");
            if (subscriptionList != null && subscriptionList.size() > 0) {
                String savePath = PathConfig.getPdfThumbDir();
                File saveFolder = new File(savePath);
                if (!saveFolder.exists()) {
                    saveFolder.mkdirs();
                }

                for (int i = 0; i < subscriptionList.size(); i++) {
                    Subscribe subscription = subscriptionList.get(i);

                    FileOutputStream fos = null;
                    String savePathStr = savePath + subscription.getId();
                    File saveFile = new File(savePathStr);
                    // An existing thumbnail file is kept, so each book is rendered at most once
                    // across downloads.
                    if (!saveFile.exists()) {
                        String bookPath = subscription.getBookPath();
                        try {
                            PDFCore docPdf = new PDFCore(bookPath);
                            // Documents with no pages get no thumbnail file, so the next run will
                            // try them again.
                            if (docPdf.countPages() > 0) {
                                Bitmap bitmapDest = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                                docPdf.drawPage(0, bitmapDest, 200, 200, 0, 0, 200, 200);
                                fos = new FileOutputStream(savePathStr);
                                bitmapDest.compress(Bitmap.CompressFormat.PNG, 90,fos);
                                bitmapDest.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                        fos = null;
                    }

                }
            }

        }

        /**
         * Copies the response into tmpFile in 1 KB chunks, publishing progress after each chunk,
         * then installs the file. Returns 0 once the plugin is installed, 1 if the loop stopped
         * because of an abort or cancel, and 2 on any exception; the input and output streams are
         * closed in every case.
         */
        private int saveStream(final InputStream is, final int totalSize) {
            // Publishes 0 of totalSize before the first read so the label shows 0% while the first
            // chunk loads.
            publishProgress(0, totalSize, 0);
            FileOutputStream fos = null;

            int downloadedSize = 0;
            try {
                byte[] buffer = new byte[1024];
                int size = 0;
                fos = new FileOutputStream(tmpFile);
                // The stop condition is polled once per chunk, so an abort takes effect before the
                // next 1 KB read.
                while(!isDownloading()){ // 如果没有取消下载
                    // Blocks here while the cancel dialog is open; once woken, the loop condition
                    // decides whether to continue reading or stop.
                    if (isPaused()) {
                        waitIfPaused();
                        setPaused(false);
                    }
                    size = is.read(buffer);
                    if (size > 0) {
                        downloadedSize += size;
                        publishProgress(downloadedSize, totalSize, 0);
                        fos.write(buffer, 0, size);
                    } else {
                        break;
                    }
                }

                // A pause set just as the last chunk finished is still honoured, so the install
                // step cannot start while the cancel dialog is open.
                if (isPaused()) {
                    waitIfPaused();
                    setPaused(false);
                }

                // Install only happens when the dialog did not abort the task in the meantime;
                // otherwise the partial file is left behind and 1 is returned.
                if (isDownloading() == false) {
                    publishProgress(downloadedSize, totalSize, 1);
                    // PDF: the old plugin path is removed, the temporary file is copied there and
                    // deleted, and the new version is stored through PluginStatus.
                    if (plugInfo != null && "pdf".equals(plugInfo.name)) {
                        FileUtils.renameAndDelete(new File(PlugManager.getInstance().getPlugPath(plugInfo.name)));
                        FileCopier.copy(tmpFile, new File(PlugManager.getInstance().getPlugPath(plugInfo.name)));
                        FileUtils.renameAndDelete(tmpFile);
                        PluginStatus.updateState(PlugDownloadActivity.this,plugInfo.version);
                    } else if (plugInfo != null && "cmcc".equals(plugInfo.name)) {
                        File cmccFolder = new File(PlugManager.getInstance().getPlugPath(plugInfo.name));
                        FileUtils.renameAndDelete(cmccFolder);
                        cmccFolder.mkdirs();

                        File apkFile = new File(cmccFolder, "cmcc.apk");
                        apkFile.createNewFile();
                        ZipUtil.unzip(tmpFile.getPath(), apkFile.getPath());
                        FileUtils.renameAndDelete(tmpFile);
                        PluginStatus.updateCmccState(PlugDownloadActivity.this, plugInfo.installState);
                        INMCCApplication.getInstance(PlugDownloadActivity.this).setReady(true);

                        File apkDir = new File(ApkPathConfig.getApkDir());
                        FileUtils.renameAndDelete(apkDir);
                        apkDir.mkdirs();
                    }
                    // Any other plugin name also returns 0 here, without moving or deleting the
                    // temporary file.
                    return 0;
                }

                return 1;

            } catch (FileNotFoundException ffe) {
                ffe.printStackTrace();
                return 2;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return 2;
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

}

/*
 * Runs a small HTTP server over Wi-Fi so that a browser on the same network can upload book files,
 * then imports each received file and adds it to the local bookshelf. updateWifiView picks between
 * a message screen (no storage, or the wrong network) and the server screen, and builds the
 * PrisHTTPD on a background thread. Media and network broadcasts rerun it. The server's
 * FileListener drives the transfer list: onStarted shows the list, and onCompleted passes the file
 * to startUpload, whose per-uploader callbacks feed localBookListener. The uploading and
 * uploadedCount fields decide through isTransferReady whether the next-step button is enabled.
 */
package com.netease.pris.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.bookparser.book.model.MimeType;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.http.cache.CacheManagerEx;
import com.netease.httpd.FileListener;
import com.netease.httpd.PrisHTTPD;
import com.netease.httpd.PrisHTTPD.UploadFile;
import com.netease.permission.OKPermission;
import com.netease.permission.PermissionGroup;
import com.netease.permission.control.Rationale;
import com.netease.permission.control.SettingService;
import com.netease.permission.help.PermissionHelper;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.WifiTransferAdapter;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.dialog.ThreeButtonDialog;
import com.netease.pris.activity.view.WifiTransferItemView;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.model.bookShelf.LocalBook;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfLocalBookCallBack;
import com.netease.pris.social.SocialService;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;
import com.netease.util.localbook.LocalBookInterface;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.UploadLocalBookImp;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Registered under this path so that the ARouter navigation library can open the activity by route
 * as well as by class.
 */
@Route(path = "/app/NewWifiTransferBookActivity")
public class NewWifiTransferBookActivity extends ActivityEx implements
        View.OnClickListener {
    /**
     * Root view passed to OpenBookTools and used as the anchor when the sync dialog is shown.
     */
    View mainLayout;
    WifiTransferAdapter bookAdapter;
    /**
     * Backing list shared with bookAdapter; every add or remove is followed by
     * notifyDataSetChanged so the rows match the list. It is cleared whenever the transfer layout
     * is freshly inflated.
     */
    Vector<UploadFile> uploadFiles;
    ListView bookListView;
    LinearLayout contentLayout;
    /**
     * True from a file's onStarted until it completes, fails or is deleted before import; while
     * true, the next-step button stays disabled and back asks for confirmation.
     */
    boolean uploading = false;
    /**
     * Most recent uploader; localBookListener reads the finished file from it, so each uploader's
     * callbacks set it first (see startUpload).
     */
    UploadLocalBookImp localBookUploader;
    String wifiAddress;
    TextView titleView;
    Button nextButton;
    /**
     * Number of files imported successfully in the current transfer list; reset to 0 when that
     * list is inflated and decremented when an imported file is deleted.
     */
    int uploadedCount;
    private OpenBookTools openBookTools;
    /**
     * Running server, or null. It is written from the background build as well as cleared by
     * releaseHttpd.
     */
    private PrisHTTPD httpd;
    /**
     * The sync dialog while it is showing; set to null when back dismisses it or any item is
     * clicked, so showSyncDialog builds a new one next time.
     */
    ThreeButtonDialog threeButtonDialog;

    private LayoutInflater layoutInflater = null;
    /**
     * One receiver serves both registrations. Only the mounted, shared, removed and network-state
     * actions cause a refresh; any other delivered action is ignored.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_SHARED)
                    || action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                onMediaOrWifiChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage permission is requested without waiting: the screen below is built right away,
        // and onGranted reruns updateWifiView so the server screen can appear once access is
        // granted.
        if (!OKPermission.hasPermissions(this, PermissionGroup.STORAGE)) {
            PermissionHelper.Builder.create().setPermissions(PermissionGroup.STORAGE).setContext(this)
                    .setCallback(new PermissionHelper.Callback() {
                        @Override
                        public void onGranted() {
                            updateWifiView();
                        }

                        @Override
                        public void onDenied() {

                        }

                        @Override
                        public void onRationale(Rationale rationale) {
                            // Continues the request at once instead of pausing on the rationale.
                            rationale.resume();
                        }

                        @Override
                        public void onSettingRequired(SettingService settingService) {
                        }
                    }).build().requestPermissions();
        }
        // Created before any view or listener so that the FileListener and the adapter always have
        // a list to work with.
        uploadFiles = new Vector<UploadFile>();
        // The base header slot is emptied and hidden; this screen uses the title text and back
        // image from wifi_transfer_book instead.
        FrameLayout pendingLayout = (FrameLayout) findViewById(R.id.base_header_container);
        pendingLayout.removeAllViews();
        setContentView(R.layout.wifi_transfer_book);
        hideHeader();
        titleView = (TextView) findViewById(R.id.textView_title);
        mainLayout = findViewById(R.id.linearLayout_main);
        openBookTools = new OpenBookTools(this, mainLayout);
        ImageView backView = (ImageView) findViewById(R.id.imageView1);
        backView.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout_content);
        // Must come after the view lookups above, because updateWifiView writes into contentLayout
        // and titleView.
        showInitialWifiView();
        // Registered only after the first update, so a broadcast finds the views already set up.
        registerMediaReceiver();
        registerWifiReceiver();
    }

    /**
     * Enabling uses the normal selector colours, and disabling uses the skin's disabled colour.
     * This needs nextButton, which exists only after showTransferList has inflated the transfer
     * layout.
     */
    private void setNextButtonEnabled(boolean value) {
        if (value) {
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColorStateList(
                    R.color.title_action_word_selector));
        } else {
            nextButton.setEnabled(false);
            nextButton
                    .setTextColor(SkinManager.getInstance(this).getColor(
                            R.color.title_action_word_unenable_color));
        }
    }

    /**
     * 初始监听器
     */
    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: URI, so the filter needs this scheme to match them. The
        // network broadcast has no data, which is why it gets its own filter in
        // registerWifiReceiver.
        filter.addDataScheme("file");

        registerReceiver(wifiStateReceiver, filter);
    }

    /**
     * 初始wifi监听器
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
    }

    private void onMediaOrWifiChanged() {
        updateWifiView();
    }

    private void showInitialWifiView() {
        updateWifiView();
    }

    /**
     * 更新wifi状态
     */
    private void updateWifiView() {
        // Every branch below replaces the transfer list if it is showing, so its next-step button
        // is hidden first.
        if (nextButton != null) {
            nextButton.setVisibility(View.GONE);
        }

        // Storage is checked first. Without it, the server is stopped and the message is shown
        // with the settings button hidden.
        if (!PhoneUtil.isExternalStorageMounted()) {
            releaseHttpd();
            showWifiMessage(R.string.add_file_through_wifi_stop_sdcard_text,
                    false);
        } else if (PrisAppLike.Instance().getNetType() != 0) {
            releaseHttpd();
            showWifiMessage(R.string.add_file_through_wifi_stop_net_text, true);
        } else {
            // The server is rebuilt only when the server layout is not already on screen. Repeated
            // broadcasts while it shows only refresh the address text below, without a restart.
            if (contentLayout.getChildCount() == 0
                    || contentLayout.getChildAt(0).getId() != R.id.local_wifi_content) {
                contentLayout.removeAllViews();
                // Stops any earlier server so that its port is free before the port search starts.
                releaseHttpd();
                getInflater()
                        .inflate(R.layout.new_local_wifi_content, contentLayout,
                                true);
                titleView.setText(R.string.wifi_on);

                // Building the server binds a socket, so it runs on the thread pool rather than
                // the UI thread. executeOnExecutor keeps it from queuing behind other AsyncTasks
                // on the serial executor.
                new AsyncTask<Void, Void, PrisHTTPD>() {
                    @Override
                    protected void onPostExecute(PrisHTTPD httpd) {
                        // If the message screen replaced the server layout during the build, the
                        // new server is stopped. The field is cleared only when it still points at
                        // this server, so a newer one is never dropped.
                        if (httpd != null && contentLayout.getChildCount() > 0
                                && contentLayout.getChildAt(0).getId() == R.id.local_wifi_no_content) {
                            // Wi-Fi or storage went away while the server was being built.
                            httpd.stop();
                            if (NewWifiTransferBookActivity.this.httpd == httpd) {
                                NewWifiTransferBookActivity.this.httpd = null;
                            }
                            return;
                        }
                        // The address is shown only if the server layout is still in place; a null
                        // httpd here is ignored by showServerInfo.
                        if (contentLayout.getChildCount() > 0
                                && contentLayout.getChildAt(0).getId() == R.id.local_wifi_content) {
                            showServerInfo(httpd);
                        }
                    }

                    @Override
                    protected PrisHTTPD doInBackground(Void... params) {
                        return buildHttpd(params);
                    }

                    // build the httpd
                    protected PrisHTTPD buildHttpd(Void[] params) {
                        PrisHTTPD httpd = null;
                        // Ports 12306 to 12309 are tried in turn, and an IOException from the
                        // constructor moves on to the next one. For example, if 12306 and 12307
                        // fail, the server runs on 12308; if all four fail, null is returned.
                        int port = 12306;
                        String[] wifiInfo = PhoneUtil
                                .getWifiInfo(getApplicationContext());
                        // wifiInfo[0] becomes the display name and path prefix, and wifiInfo[1]
                        // becomes the host in the URL. No server is built unless both are
                        // non-empty.
                        if (!TextUtils.isEmpty(wifiInfo[0])
                                && !TextUtils.isEmpty(wifiInfo[1])) {
                            // finding an avaliable port
                            File home = new File(CacheManagerEx.getWifiDir());
                            while (port < 12310) {
                                try {
                                    httpd = new PrisHTTPD(port, home,
                                            getApplicationContext());
                                    httpd.setMediaRoot(wifiInfo[1]);
                                    httpd.setPathPrefix(wifiInfo[0]);
                                    httpd.setListener(fileListener);
                                    // Stored from the background thread as soon as a server
                                    // starts, so releaseHttpd can stop it even before
                                    // onPostExecute runs.
                                    NewWifiTransferBookActivity.this.httpd = httpd;
                                    break;
                                } catch (IOException e) {
                                    port++;
                                }
                            }
                        }
                        return httpd;
                    }

                    protected void showServerInfo(PrisHTTPD httpd) {
                        if (httpd != null) {
                            StringBuffer sb = new StringBuffer();
                            sb.append("http://").append(httpd.getMediaRoot())
                                    .append(':').append(httpd.getPort());
                            wifiAddress = sb.toString();
                            // set the user friendly path name
                            TextView wifiName = (TextView) findViewById(R.id.textView_wifi_name);
                            wifiName.setText(httpd.getPathPrefix());
                            TextView hanlder = (TextView) findViewById(R.id.local_wifi_address);
                            hanlder.setText(wifiAddress);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            // Shown straight away on every call, using the default port 12306. When the background
            // build finishes, it overwrites both texts with the real values. The views exist
            // because the server layout was just inflated or was already present.
            String[] wifiInfo = PhoneUtil.getWifiInfo(getApplicationContext());
            StringBuffer sb = new StringBuffer();
            sb.append("http://").append(wifiInfo[1]).append(':').append(12306);
            wifiAddress = sb.toString();
            TextView wifiName = (TextView) findViewById(R.id.textView_wifi_name);
            wifiName.setText(wifiInfo[0]);
            TextView hanlder = (TextView) findViewById(R.id.local_wifi_address);
            hanlder.setText(wifiAddress);
        }
    }

    /**
     * The inflater is fetched once and cached for every later layout swap.
     */
    private LayoutInflater getInflater() {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return layoutInflater;
    }

    /**
     * Stops the server and forgets it; a second call does nothing because the field is then null.
     */
    private void releaseHttpd() {
        if (httpd != null) {
            httpd.stop();
            httpd = null;
        }
    }

    /**
     * 显示wifi没有开启界面
     */
    private void showWifiMessage(int msg, boolean openBtn) {
        // The message layout is inflated only when it is not already showing. The text and button
        // are set on every call, so switching between the storage and network messages reuses the
        // same views.
        if (contentLayout.getChildCount() == 0
                || contentLayout.getChildAt(0).getId() != R.id.local_wifi_no_content) {
            contentLayout.removeAllViews();
            getInflater().inflate(R.layout.local_wifi_no_content,
                    contentLayout, true);
            titleView.setText(R.string.wifi_off);
        }
        TextView descText = (TextView) findViewById(R.id.local_wifi_stop_des_text);
        descText.setText(msg);
        Button btn = (Button) findViewById(R.id.local_wifi_setting_btn);
        if (openBtn) {
            btn.setVisibility(View.VISIBLE);
            // The listener is set here because the button exists only in this layout; onClick
            // sends it to openWifiSettings.
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新本地文件上传状态
     */
    private void refreshItemViews(UploadFile uploadFile) {
        // Only visible rows are ListView children, so only a row now on screen is updated. Rows
        // are matched to the file by object identity.
        for (int i = 0; i < bookListView.getChildCount(); i++) {
            WifiTransferItemView transferItemView = (WifiTransferItemView) bookListView
                    .getChildAt(i);
            if (transferItemView.getUploadFile() == uploadFile) {
                transferItemView.updateProgress();
            }
        }
    }

    /**
     * 开始本地文件上传
     */
    private void startUpload(UploadFile uploadFile, String fileName) {
        // Replaces localBookUploader on every call. Each uploader's callbacks point the field back
        // at that uploader before the shared listener reads the file from it.
        final UploadLocalBookImp uploader = new UploadLocalBookImp(fileName, true);
        localBookUploader = uploader;
        uploader.setUploadFile(uploadFile);
        uploader.setLocalBook(new LocalBookInterface() {
            @Override
            public void onUploadSuccess(String path, Subscribe subscribe) {
                localBookUploader = uploader;
                localBookListener.onUploadSuccess(path, subscribe);
            }

            @Override
            public void onUploadError(int errorCode, String errorDescription) {
                localBookUploader = uploader;
                localBookListener.onUploadError(errorCode, errorDescription);
            }
        });
        // The uploader runs through SchedulersUtil, and its outcome comes back through the
        // LocalBookInterface set above.
        SchedulersUtil.executeCallBackWork(uploader);
    }

    /**
     * Shared by all uploaders. It finds out which file finished only through localBookUploader,
     * which the wrapping callbacks in startUpload set just before calling it.
     */
    LocalBookInterface localBookListener = new LocalBookInterface() {
        @Override
        public void onUploadSuccess(String path, Subscribe subscribe) {
            if (localBookUploader != null) {
                // The count goes up before the button state is worked out again, so the first
                // successful import can enable the next step once no file is arriving.
                uploadedCount++;
                UploadFile uploadFile = localBookUploader.getUploadFile();
                // Attaching the Subscribe marks the file as imported: item clicks open a file only
                // when getSubscribe is non-null, and onDeleted uses it to decide whether to
                // decrement uploadedCount.
                subscribe.setSubscribed(true);
                uploadFile.setSubscribe(subscribe);
                uploadFile.setListed(true);
                for (int i = 0; i < bookListView.getChildCount(); i++) {
                    WifiTransferItemView transferItemView = (WifiTransferItemView) bookListView
                            .getChildAt(i);
                    if (transferItemView.getUploadFile() == uploadFile) {
                        transferItemView.showCompleted();
                    }
                }

                if (subscribe != null) {
                    MAStatistic.trackPoint("b1-44",
                            new String[]{subscribe.getId(),
                                    subscribe.getTitle()});
                }
                if (isTransferReady()) {
                    setNextButtonEnabled(true);
                } else {
                    setNextButtonEnabled(false);
                }

                //将数据加入本地书架
                LocalBook localBook = new LocalBook();
                localBook.setBookName(subscribe.getTitle());
                localBook.setBookId(subscribe.getId());
                localBook.setAuthor(subscribe.getSourceCoverImage());
                localBook.setCover(subscribe.getAuthorProfile());
                localBook.setExtension(subscribe.getBookPath());
                localBook.setFileName(MimeType.parse(subscribe.getBookMime()).toString());

                ModuleServiceManager.getInstance().getBookShelfService().addshelfLocalBook(
                        localBook, new AddShelfLocalBookCallBack() {
                            @Override
                            public void onAddSuccess(LocalBook localBook) {
                                ModuleServiceManager.getInstance().getReadBookService().addLocalBookInfo(localBook);
                            }

                            @Override
                            public void onAddFailed(LocalBook localBook) {

                            }
                        }
                );
            }
        }

        @Override
        public void onUploadError(int errorCode, String errorDescription) {
            // A failed import removes the file from the list, so it is neither counted nor
            // clickable. uploadedCount is left alone because it was never incremented for this
            // file.
            if (localBookUploader != null) {
                UploadFile uploadFile = localBookUploader.getUploadFile();
                uploadFiles.remove(uploadFile);
                bookAdapter.notifyDataSetChanged();
                if (isTransferReady()) {
                    setNextButtonEnabled(true);
                } else {
                    setNextButtonEnabled(false);
                }
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Unregisters the one receiver, which covers both filters, and nulls it so this block runs
        // only once.
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
        if (openBookTools != null) {
            openBookTools.release();
        }
        openBookTools = null;
        releaseResources();
        super.onDestroy();
    }

    /**
     * Stops the server if one is running and drops the file listener reference.
     */
    private void releaseResources() {
        if (httpd != null) {
            httpd.stop();
        }
        fileListener = null;
    }

    /**
     * Receives PrisHTTPD's per-file events; each handler keeps uploadFiles, the adapter and the
     * next-step button in step.
     */
    private FileListener fileListener = new FileListener() {
        @Override
        public void onStarted(UploadFile uploadFile) {
            uploading = true;
            // Must run before the add below: on first inflation showTransferList clears
            // uploadFiles and creates bookAdapter, so adding first would lose the entry or reach a
            // null adapter.
            showTransferList();
            setNextButtonEnabled(false);
            uploadFiles.add(uploadFile);
            bookAdapter.notifyDataSetChanged();
            // Scrolls to the newest row; with three files that is row 2.
            bookListView.setSelection(bookAdapter.getCount() - 1);
        }

        @Override
        public void onProgress(UploadFile uploadFile) {
            refreshItemViews(uploadFile);
        }

        @Override
        public void onFailed(UploadFile uploadFile) {
            // A failed arrival ends the current transfer, and its row is removed before readiness
            // is checked again.
            uploading = false;
            uploadFiles.remove(uploadFile);
            bookAdapter.notifyDataSetChanged();
            if (isTransferReady()) {
                setNextButtonEnabled(true);
            } else {
                setNextButtonEnabled(false);
            }
        }

        @Override
        public void onDeleted(UploadFile uploadFile) {
            // Files already gone from the list, such as ones removed after a failed import, are
            // ignored so the counters are not changed twice.
            if (uploadFiles.contains(uploadFile)) {
                uploadFiles.remove(uploadFile);
                bookAdapter.notifyDataSetChanged();
                // Only a file whose import succeeded was counted; any other deleted file ends its
                // arrival.
                if (uploadFile.getSubscribe() != null) {
                    uploadedCount--;
                } else {
                    uploading = false;
                }
                if (isTransferReady()) {
                    setNextButtonEnabled(true);
                } else {
                    setNextButtonEnabled(false);
                }
            }
        }

        @Override
        public void onCompleted(UploadFile uploadFile) {
            // The arrival is over, so uploading is cleared now, but the file counts toward
            // uploadedCount only after startUpload's import succeeds. Its full path is the Wi-Fi
            // directory joined with the file's path.
            uploading = false;
            refreshItemViews(uploadFile);
            startUpload(uploadFile,
                    CacheManagerEx.getWifiDir() + uploadFile.getPath());
        }
    };

    private void showTransferList() {
        // Inflated only once per session; later calls leave the list and its counters untouched.
        if (contentLayout.getChildCount() == 0
                || contentLayout.getChildAt(0).getId() != R.id.linearLayout_wifi_transfering_book) {
            contentLayout.removeAllViews();
            getInflater().inflate(R.layout.wifi_transfering_book,
                    contentLayout, true);
            titleView.setText(R.string.wifi_transfering);
            nextButton = (Button) findViewById(R.id.button_next_step);
            nextButton.setOnClickListener(this);
            nextButton.setVisibility(View.VISIBLE);
            // A fresh list starts a new session: the count, the list and the adapter are reset
            // together, so uploadedCount covers only files in this list.
            uploadedCount = 0;
            TextView wifiAddressView = (TextView) findViewById(R.id.textView_wifi_transfer_address);
            wifiAddressView.setText(wifiAddress);
            uploadFiles.removeAllElements();
            bookAdapter = new WifiTransferAdapter(this);
            bookAdapter.setUploadFiles(uploadFiles);
            bookListView = (ListView) findViewById(R.id.listView_local_book);
            bookListView.setAdapter(bookAdapter);
            bookListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Only imported files, those with a Subscribe, can be opened. While
                            // isTransferReady is false the user is asked first and only result id
                            // -1 opens the book; otherwise it opens directly.
                            final UploadFile uploadFile = uploadFiles.get(position);
                            if (uploadFile.getSubscribe() != null) {
                                if (!isTransferReady()) {
                                    CustomAlertDialog
                                            .showMessage(
                                                    NewWifiTransferBookActivity.this,
                                                    -1,
                                                    String.format(
                                                            getString(R.string.wifi_transfer_book_ask_read_transfered_title),
                                                            uploadFile.getPath()),
                                                    R.string.wifi_transfer_book_ask_read_transfered_message,
                                                    -1,
                                                    R.string.wifi_transfer_book_ask_read_transfered_ensure,
                                                    R.string.wifi_transfer_book_ask_read_transfered_cancel,
                                                    new CustomAlertDialog.DialogListener() {
                                                        @Override
                                                        public void onResult(
                                                                int id,
                                                                int code,
                                                                boolean ck) {
                                                            if (id == -1) {
                                                                openBook(uploadFile
                                                                        .getSubscribe());
                                                            }
                                                        }
                                                    });
                                } else {
                                    openBook(uploadFile.getSubscribe());
                                }
                            }
                        }
                    });
        }
    }

    private void openBook(Subscribe sub) {
        // Clears the activity stack before opening the reader; after onDestroy openBookTools is
        // null and nothing opens.
        ActivityUtil.clearActivityStack();
        if (openBookTools != null) {
            openBookTools.openBook(sub.getId(), sub.isAudioBook(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView1:
                handleBack();
                break;
            case R.id.local_wifi_setting_btn:
                openWifiSettings();
                break;
            case R.id.button_next_step:
                showSyncDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. It closes the sync dialog if it is open; otherwise it goes
        // through handleBack, which asks before leaving while a file is arriving.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (threeButtonDialog != null && threeButtonDialog.isShowing()) {
                threeButtonDialog.dismiss();
                threeButtonDialog = null;
            } else {
                handleBack();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    private void handleBack() {
        if (uploading) {
            confirmStopUpload();
        } else {
            finish();
        }
    }

    /**
     * 跳转到wifi管理界面
     */
    private void openWifiSettings() {
        // Any exception from starting the Wi-Fi settings screen is caught and printed, and this
        // screen stays as it is.
        Intent intent = null;
        try {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmStopUpload() {
        CustomAlertDialog.showMessage(this, -1, R.string.main_shortcut_title,
                R.string.uploading_now_stop_yes_or_no,
                R.string.stop_immediately, R.string.main_bt_cancel,
                new CustomAlertDialog.DialogListener() {
                    @Override
                    public void onResult(int i, int j, boolean ck) {
                        // Only result id -1 finishes the activity; the server is then stopped in
                        // onDestroy.
                        if (i == -1) {
                            finish();
                        }
                    }
                });
    }

    private void showSyncDialog() {
        // Prevents a second dialog from stacking on top of one that is already showing.
        if (threeButtonDialog == null || !threeButtonDialog.isShowing()) {
            threeButtonDialog = new ThreeButtonDialog(this);
            threeButtonDialog.setTitles(new int[]{
                    R.string.upload_book_to_cloud_prevent_lose_title1,
                    R.string.upload_book_to_cloud_prevent_lose_title2});
            threeButtonDialog
                    .setButtons(new int[]{R.string.synchronize_book_to_cloud,
                            R.string.back_to_home, R.string.main_bt_cancel});
            threeButtonDialog
                    .setOnClickItemListener(new ThreeButtonDialog.OnClickItemListener() {
                        @Override
                        public void onItemClick(int position) {
                            threeButtonDialog = null;

                            switch (position) {
                                case 0:
                                    // The sync option is refused with a toast while a cloud upload
                                    // is running. If the user is not logged in, login starts with
                                    // request code 1001 and onActivityResult continues from there;
                                    // otherwise the sync screen opens directly.
                                    if (SocialService.isUploading()) {
                                        ToastUtils
                                                .showToast(
                                                        NewWifiTransferBookActivity.this,
                                                        R.string.synchronizing_book_now_try_later);
                                    } else if (!PRISService.getInstance()
                                            .isLoggedIn()) {
                                        LoginCollectionActivity
                                                .startForResultAfterConfirm(
                                                        NewWifiTransferBookActivity.this,
                                                        14, 1001);
                                    } else {
                                        SynchronizeLocalBookToCloudActivity
                                                .start((Context) NewWifiTransferBookActivity.this);
                                    }
                                    break;
                                case 1:
                                    // The back-to-home option flags MainGridActivity to return
                                    // home and clears the stack. Position 2, cancel, only drops
                                    // the dialog reference above.
                                    MainGridActivity.returnToHome = true;
                                    ActivityUtil.clearActivityStack();
                                    break;
                            }
                        }
                    });
            threeButtonDialog.show(mainLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. After a successful login started from the sync dialog, this
        // screen closes and the sync screen opens.
        if (requestCode == 1001 && resultCode == -1) {
            finish();
            SynchronizeLocalBookToCloudActivity.start((Context) this);
        }
    }

    /**
     * Ready means at least one imported file and no file arriving. For example, a count of 2 while
     * a third file arrives gives false; once that file completes, even before its import, it gives
     * true.
     */
    private boolean isTransferReady() {
        return uploadedCount > 0 && !uploading;
    }
}

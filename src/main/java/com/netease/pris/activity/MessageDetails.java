/*
 * Shows one push message, fetched by its id, in a WebView, and reacts to the special web: links
 * inside its HTML. loadMessage submits an id request and records its task id in pendingRequests.
 * Most PRISCallback methods act only when they can remove their task id from that list, so results
 * for other screens or for an earlier message are dropped. A link click can open a book, refresh a
 * subscription, add a book to the shelf through the shelf service (answered in shelfCallBack), or
 * request a bonus, with a login first if needed. The subscribe field ties these flows together:
 * processListener, onObjectFinished, onObjectCountCancelled and cancelDownload all match against
 * its id to drive the download dialog.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.Log.NTLog;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.WebViews.PrisDownloadListener;
import com.netease.pris.activity.view.WebViews.WebViewAdapter;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.IntentUtils;
import com.netease.pris.util.WebViewUtil;
import com.netease.service.pris.PRISService;

import java.util.LinkedList;
import java.util.List;

public class MessageDetails extends ActivityEx {

    private static final String TAG = MessageDetails.class.getSimpleName();

    private Context context;

    /**
     * Task ids of requests this screen submitted; a callback removes an id when it handles it.
     * Cleared when a new intent arrives, and set to null in onDestroy after the callbacks are
     * unregistered.
     */
    private LinkedList<Integer> pendingRequests = new LinkedList<Integer>();

    /**
     * True once the current message's HTML has been handed to the web view; loadMessage resets it.
     * It gates runPushDbOperation and decides whether the no-network image replaces the page after
     * a refresh.
     */
    private boolean pageLoaded = false;

    private WebView webView;

    private ImageView noNetView;

    private View waitingView;

    private FlingRelativeLayout topLayout;

    /**
     * Subscription or book that the current download or shelf add concerns. Progress, finish and
     * cancel callbacks are matched against its id, and cancelDownload stops its task and sets it
     * back to null.
     */
    private Subscribe subscribe;

    /**
     * Download progress dialog, or null when none is showing; each place that closes it also sets
     * it back to null.
     */
    Dialog downloadDialog;

    /**
     * Last web:getbonusclick link that was clicked, kept so requestBonus can still use it after
     * the login screen returns.
     */
    private String bonusUrl = null;

    /**
     * First message of the last refreshed document. Link handlers look ids up in its two subscribe
     * maps, and the callbacks add entries to them.
     */
    private PRISNotification.PrisMessage message;

    private String pendingShelfBookId;  // 需要加入书架的书籍id

    private String pushId;

    /**
     * Static so that the static openBook can reach it; each onCreate replaces it, and onDestroy
     * releases it and clears it, after which openBook does nothing.
     */
    private static OpenBookTools openBookTools;

    /**
     * Maps a launch-origin index from 0 to 5 to a name, for example 4 to notify; any other value
     * returns null.
     */
    public static String getSourceName(int from) {
        String sourceName = null;
        switch (from) {
            case 0:
                sourceName = "msgList";
                break;

            case 1:
                sourceName = "widget";
                break;

            case 2:
                sourceName = "main";
                break;

            case 3:
                sourceName = "profile";
                break;

            case 4:
                sourceName = "notify";
                break;

            case 5:
                sourceName = "prize";
                break;

            default:
                break;
        }
        return sourceName;
    }

    private PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onDocumentRefreshed(int taskId, PRISDocument doc) {
            // The removal both checks that this screen asked for the document and marks the
            // request done, so a repeated callback for the same task does nothing.
            if (pendingRequests.remove(Integer.valueOf(taskId))) {
                NTLog.e(TAG, "mWebView size:" + webView.getWidth() + "*" + webView.getHeight());
                waitingView.setVisibility(View.GONE);

                PRISNotification notification;
                // The do-while(false) lets each missing piece break out to the shared failure
                // check below; only a successful load sets pageLoaded.
                do {
                    if (doc == null) {
                        break;
                    }

                    if (doc.feedMetadata == null) {
                        break;
                    }

                    notification = doc.feedMetadata.getNotification();
                    if (notification == null) {
                        break;
                    }

                    List<PRISNotification.PrisMessage> messages = notification.getMessages();
                    if (messages == null || messages.size() <= 0) {
                        break;
                    }

                    // Only the first message of the notification is shown, and its subscribe maps
                    // are what later link clicks consult.
                    message = messages.get(0);
                    String contentHtml = message.getXhtmlContent();

                    if (contentHtml != null) {
                        // A null base URL loads the HTML with no origin; navigation from its links
                        // goes through MsgDispClient.
                        webView.loadDataWithBaseURL(null, contentHtml, "text/html", "UTF-8", null);
                        pageLoaded = true;
                        // Called after pageLoaded is set, because runPushDbOperation does nothing
                        // while it is false.
                        runPushDbOperation();
                    }
                } while (false);

                // A break above, or HTML that was null, leaves pageLoaded false, so the page is
                // swapped for the no-network image.
                if (!pageLoaded) {
                    webView.setVisibility(View.GONE);
                    noNetView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onTextExpired(int taskId, int error, String outputFile) {
            if (pendingRequests.remove(Integer.valueOf(taskId))) {
                waitingView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                noNetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDocumentSaved(int taskId, PRISDocument doc) {
            if (pendingRequests.remove(Integer.valueOf(taskId))) {
                dismissProgress();
                if (doc.entries.size() > 0) {
                    subscribe = new Subscribe(doc.entries.getFirst());
                    if (subscribe != null) {
                        if (!subscribe.isBookStatus()) {
                            ToastUtils.showToastWithDuration(context, R.string.source_added, Toast.LENGTH_SHORT);
                            updateSubscribeStatus(subscribe.getId(), 1);
                            if (message != null) {
                                message.getSubscribes().put(subscribe.getId(), subscribe);
                            }
                        } else {
                            ToastUtils.showToastWithDuration(context, R.string.book_added, Toast.LENGTH_SHORT);
                            if (downloadView != null) {
                                ProgressBar processBar = (ProgressBar) downloadView.findViewById(R.id.download_process_bar);
                                processBar.setProgress(0);
                            }
                            showDownloadDialog(100);
                        }
                    }
                } else if (doc.errors.size() > 0 && doc.errors.getFirst() != null) {
                    ToastUtils.showTextWithDuration(context, doc.errors.getFirst().getDesc(), Toast.LENGTH_SHORT);
                }
            }
            // This part runs even when the task id was not one of this screen's: a saved first
            // entry that is book-like starts downloading while MainGridActivity is not in the
            // activity stack.
            if (doc.entries.size() > 0) {
                ATOMEntry  entry = doc.entries.getFirst();
                if (entry != null) {
                    if (entry.isBookLike() && !isActivityInStack(MainGridActivity.class)) {
                        downloadEntry(entry);
                    }
                }
            }
        }

        @Override
        public void onTextResumed(int taskId, int error, String outputFile) {
            if (pendingRequests.remove(Integer.valueOf(taskId))) {
                DialogUtils.showErrorDialog(context, error);

                dismissProgress();
            }
        }

        @Override
        public void onObjectFinished(int taskId, Object obj) {
            pendingRequests.remove(Integer.valueOf(taskId));
            String subId = "";
            // A null or non-String payload leaves subId as the empty string.
            if (obj != null && obj instanceof String) {
                subId = (String) obj;
            }

            if (subscribe != null && subId.equals(subscribe.getId())) {
                // Status 1 is pushed to the page for the finished item, which is then recorded in
                // the other-subscribes map, and the dialog is closed.
                updateSubscribeStatus(subId, 1);
                if (message != null) {
                    message.getOtherSubscribes().put(subId, subscribe);
                }

                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
            }
        }

        @Override
        public void onObjectCountCancelled(int taskId, int error, Object obj) {
            pendingRequests.remove(Integer.valueOf(taskId));

            String identifier = "";
            if (obj != null) {
                if (obj instanceof String) {
                    identifier = (String) obj;
                }
            }
            if (subscribe != null && identifier.equals(subscribe.getId())) {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
                
                if(error == 10005) {
                	ToastUtils.showToastWithDuration(context, R.string.plug_download_cancle, Toast.LENGTH_SHORT);
                } else {
                	ToastUtils.showToastWithDuration(context, R.string.main_book_download_fail, Toast.LENGTH_SHORT);
                }

                dismissProgress();
            }
        }

        @Override
        public void onDocumentDeleted(int taskId, PRISDocument doc) {
            if (pendingRequests.remove(Integer.valueOf(taskId))) {
                // A refreshed entry is stored in the map for its kind, so the next click on the
                // same link finds it. Then a source goes to onSubscribed and a book is opened.
                if (doc != null && doc.entries.size() > 0) {
                    Subscribe subscribe = new Subscribe(doc.entries.getFirst());
                    if (!subscribe.isBookStatus()) {
                        if (message != null) {
                            message.getSubscribes().put(subscribe.getId(), subscribe);
                        }

                        onSubscribed(subscribe);
                    } else {
                        if (message != null) {
                            message.getOtherSubscribes().put(subscribe.getId(), subscribe);
                        }

                        openBook(MessageDetails.this, subscribe);
                    }
                }

                dismissProgress();
            }
        }

        @Override
        public void onObjectStopped(int taskId, Object obj) {
            // Closes the progress spinner and shows the str_error_have_get_gift toast for a
            // tracked request.
            if (pendingRequests.remove(Integer.valueOf(taskId))) {
                dismissProgress();
                ToastUtils.showToast(context, R.string.str_error_have_get_gift);
            }
        }

        @Override
        public void onObjectCountUpdated(int taskId, int errorCode, Object obj) {
            if (pendingRequests.remove(Integer.valueOf(taskId))) {
                dismissProgress();
                // Error 688 has its own toast; every other code gets the generic exception toast.
                switch (errorCode) {
                    case 688:
                        ToastUtils.showToast(context, R.string.str_error_have_out_of_gift_tip);
                        break;
                    default:
                        ToastUtils.showToast(context, R.string.str_error_have_exception);
                        break;
                }

            }
        }

        @Override
        public void onTextRetried(int taskId, int reason, String source) {
            if (pendingRequests.remove(Integer.valueOf(taskId))) {
                dismissProgress();
                // Uses the application object as the toast's context.
                ToastUtils.showToast(PrisAppLike.getApp(), R.string.subsc_book_updating_error);
            }
        }

    };

    ProcessListener processListener = new ProcessListener() {
        @Override
        public int onProcess(int taskId, Object obj) {
            if (obj != null && obj instanceof String) {
                // payload is "<id>|<progress>"
                final String[] params = ((String) obj).split("\\|");
                final String identifier = params[0];
                // Example: the payload abc|42 gives id abc and progress 42. A second part that is
                // not a number makes parseInt throw, and a payload without | has no params[1].
                final int process = Integer.parseInt(params[1]);
                if (subscribe != null && identifier.equals(subscribe.getId())) {
                    // The bar is changed inside runOnUiThread, so the update happens on the UI
                    // thread whichever thread called onProcess.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadView != null) {
                                ProgressBar processBar = (ProgressBar) downloadView.findViewById(R.id.download_process_bar);
                                // Progress 0 hides the bar but keeps its space (INVISIBLE); any
                                // positive value shows it.
                                if (process > 0) {
                                    processBar.setVisibility(View.VISIBLE);
                                } else {
                                    processBar.setVisibility(View.INVISIBLE);
                                }
                                processBar.setProgress(process);
                            }
                        }
                    });
                }
            }
            return 0;
        }
    };

    /**
     * Shelf results can carry any ids. Only a result list that contains pendingShelfBookId is
     * handled, and clearing the id afterwards makes a later result for it do nothing.
     */
    AddShelfBookCallBack shelfCallBack=new AddShelfBookCallBack() {
        @Override
        public void onShelfAddSuccess(List<String> bookIds) {
            if (bookIds != null && !bookIds.isEmpty() && !TextUtils.isEmpty(pendingShelfBookId)) {
                boolean isContain = false;
                for (String id : bookIds) {
                    if (pendingShelfBookId.equals(id)) {
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    onShelfBookAdded();//处理书籍下载逻辑
                    pendingShelfBookId = null;//数据处理完成在置空
                }
            }
        }

        @Override
        public void onShelfAddFailed(List<String> bookIds) {
            if (bookIds != null && !bookIds.isEmpty() && !TextUtils.isEmpty(pendingShelfBookId)) {
                boolean isContain = false;
                for (String id : bookIds) {
                    if (pendingShelfBookId.equals(id)) {
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    dismissProgress();
                    NTLog.info("MessageDetails", "onShelfAddError");
                    pendingShelfBookId = null;//数据处理完成在置空
                }

            }
        }
    };

    /**
     * Starts the screen for push id id. from is stored as the from extra, which is the index
     * getSourceName turns into a name.
     */
    public static void start(Context context, String id, int from) {
        Intent intent = new Intent();
        intent.setClass(context, MessageDetails.class);
        intent.putExtra("push_Id", id);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        setContentView(R.layout.message_detail_layout);
        openBookTools = new OpenBookTools(this);

        setTitle(R.string.message_detail_activity_title);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new MsgDispClient());
        // JavaScript is needed so updateSubscribeStatus can call pris.updateStatus inside the
        // loaded page.
        webView.getSettings().setJavaScriptEnabled(true);

        WebViewUtil.removeJavascriptBridges(webView);
        WebViewUtil.appendChannelToUserAgent(webView);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setDownloadListener(new PrisDownloadListener());
        WebViewAdapter.setSoftwareLayer(webView);

        waitingView = findViewById(R.id.waiting_view);

        noNetView = (ImageView) findViewById(R.id.noNet);

        context = this;
        topLayout = (FlingRelativeLayout) findViewById(R.id.top_layout);
        topLayout.setRightDirectionListener(new FlingRelativeLayout.IRelativeRightDirectionListener() {

            @Override
            public void onRightDirection() {
                finish();

            }
        });

        // pushId comes from the intent when there is one, otherwise from the saved state; an
        // exception while reading it finishes the activity.
        Intent intent = getIntent();
        try {
            if (intent != null) {
                this.pushId = intent.getStringExtra("push_Id");
                int fromIndex = intent.getIntExtra("from", 0);
            } else if (savedInstanceData != null) {
                this.pushId = savedInstanceData.getString("push_Id");
            }
        } catch (Exception e) {
            finish();
        }

        // Registered before loadMessage submits its request, so the callback is in place when the
        // result comes back; onDestroy removes both, and also the shelf listener.
        PRISAPI.getInstance().addCallback(prisCallback);
        PRISAPI.getInstance().addProcessListener(processListener);

        loadMessage(pushId);
        ModuleServiceManager.getInstance().getBookShelfService().addShelfCallBackListener(shelfCallBack);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            this.pushId = intent.getStringExtra("push_Id");
            // Clearing the list makes late results for the previous message fall through the
            // pending checks. cancelDownload stops the current subscribe's task and closes its
            // dialog.
            pendingRequests.clear();
            cancelDownload();
            loadMessage(pushId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceData) {
        super.onSaveInstanceState(savedInstanceData);
        // Stored under the same key that onCreate reads back when it has no intent.
        savedInstanceData.putString("push_Id", pushId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releasing and clearing the static openBookTools stops openBook from using a tool built
        // for this destroyed activity.
        if(openBookTools != null){
            openBookTools.release();
        }
        openBookTools = null;
        // Stops the current download and closes its dialog before the views are torn down.
        cancelDownload();
        dismissProgress();

        if (webView != null) {
            webView.setVisibility(View.GONE);
            if (topLayout != null) {
                // The web view is detached, destroyed and nulled, so updateSubscribeStatus skips
                // it from then on.
                topLayout.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // Unregistered before pendingRequests is set to null below; a callback arriving later
        // would otherwise call remove on null.
        PRISAPI.getInstance().removeCallback(prisCallback);
        PRISAPI.getInstance().removeProcessListener(processListener);

        if (pendingRequests != null) {
            pendingRequests.clear();
            pendingRequests = null;
        }

        ModuleServiceManager.getInstance().getBookShelfService().removeShelfCallBackListener(shelfCallBack);
    }

    /**
     * Intercepts the page's web: links, reads the id from each with extractSourceId, and consumes
     * them. Other URLs go first to PrisAppLike.shouldUrlOverLoading and then to the default
     * handling.
     */
    private class MsgDispClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            NTLog.info(TAG, "shouldOverrideUrlLoading url: " + url);
            Subscribe subscribe;

            // Source link. A known source that has an alternate link goes straight to
            // onSubscribed; a known one without it is refreshed first as a tracked request; an
            // unknown id is added to the shelf, and shelfCallBack takes over.
            if (url.startsWith("web:getsourcesubscriptionclick")) {
                // beginPos skips the prefix plus one separator character after it.
                String subId = extractSourceId(url, "web:getsourcesubscriptionclick".length() + 1);
                if (message != null) {
                    subscribe = message.getSubscribes().get(subId);

                    if (subscribe != null) {
                        if (subscribe.getLink_Alernate() != null) {
                            onSubscribed(subscribe);
                        }
                        else {
                            showProgress(getString(R.string.main_subsc_updating));
                            int taskId = PRISAPI.getInstance().refreshSubscription(subscribe, 4);
                            pendingRequests.add(taskId);
                        }
                    } else {
                        ATOMEntry entry = new ATOMEntry();
                        entry.setId(subId);
                        showProgress(getString(R.string.info_book_addsubing));
                        // Set before the add request so that shelfCallBack can recognise the
                        // result for this id.
                        pendingShelfBookId = subId;
                        ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(subId);
                        if (pushId != null) {
                            PrisStatistic.trackEvent(4098, pushId);
                        }
                    }
                }
                return true;

            }
            else if (url.startsWith("web:getbooksubscriptionclick")) {
                String subId = extractSourceId(url, "web:getbooksubscriptionclick".length() + 1);
                if (message != null) {
                    subscribe = message.getOtherSubscribes().get(subId);
                    if (subscribe != null) {
                        if (subscribe.getBookMime() != null) {
                            openBook(MessageDetails.this, subscribe);
                        }
                        else {
                            showProgress(getString(R.string.main_subsc_updating));
                            int taskId = PRISAPI.getInstance().refreshSubscription(subscribe, 4);
                            pendingRequests.add(taskId);

                        }
                    } else {
                        ATOMEntry entry = new ATOMEntry();
                        entry.setId(subId);
                        showProgress(getString(R.string.info_book_addsubing));
                        pendingShelfBookId = subId;
                        ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(subId);
                        if (pushId != null) {
                            PrisStatistic.trackEvent(4099, pushId);
                        }
                    }
                }
                return true;
            } else if (url.startsWith("web:gethtmlclick")) {
                String sysUrl = extractSourceId(url, "web:gethtmlclick".length() + 1);
                IntentUtils.openUrl(context, sysUrl);
                if (pushId != null) {
                    PrisStatistic.trackEvent(4100, pushId);
                }
                return true;
            } else if (url.startsWith("web:getbonusclick")) {
                // Stored before the login check so requestBonus can use it now, or after the login
                // screen returns with request code 105.
                bonusUrl = url;
                if (!PRISService.getInstance().isLoggedIn()) {
                    LoginCollectionActivity.startForResultAfterConfirm(MessageDetails.this, 5, 105);
                } else {
                    requestBonus();
                }
                return true;
            }

            else if (url.startsWith("web:getimageclick")) {
                // image clicks are consumed without further action
                return true;
            }
            else if (PrisAppLike.shouldUrlOverLoading(context, view, url)) {
                return true;
            }

            // Anything not matched above is left to the default WebViewClient behaviour.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            NTLog.info(TAG, "onPageFinished url: " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    /**
     * Resets the views to the waiting state and submits the request. The result arrives in
     * onDocumentRefreshed.
     */
    public void loadMessage(String sourceId) {
        // pageLoaded is reset below, so runPushDbOperation waits until this message's HTML has
        // loaded.
        this.pushId = sourceId;
        webView.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.support_night_background_default));
        webView.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        pageLoaded = false;
        int taskId = PRISAPI.getInstance().submitIdRequest(this.pushId);
        pendingRequests.add(taskId);
    }

    /**
     * Runs the push database operation for pushId only after the message HTML has loaded; before
     * that, or with no id, it does nothing.
     */
    private void runPushDbOperation() {
        if (pageLoaded) {
            if (pushId != null) {
                PRISService.getInstance().runDBOperation(pushId);
            }
        }
    }

    private void updateSubscribeStatus(String subscribeId, int status) {
        // Example: id s1 with status 1 gives javascript:pris.updateStatus('s1', 1), which the page
        // runs because JavaScript is enabled.
        String javascript = String.format("javascript:pris.updateStatus('%s', %d)", subscribeId, status);
        if (webView != null)
            webView.loadUrl(javascript);
    }

    private void onSubscribed(Subscribe subscribe) {
    }

    /**
     * Opens the book by its id and audio flag through the static openBookTools; does nothing once
     * onDestroy has cleared it.
     */
    public static void openBook(Context context, Subscribe subscribe) {
        if(openBookTools != null) {
            openBookTools.openBook(subscribe.getId(),subscribe.isAudioBook(),0);
        }
    }

    /**
     * Downloads only while MainGridActivity is not in the activity stack, and tracks the task id
     * so its callbacks are handled here.
     */
    private void downloadEntry(ATOMEntry entry) {
        if (!isActivityInStack(MainGridActivity.class)) {
            int taskId = PRISAPI.getInstance().loadAtomEntryAlt(entry);
            pendingRequests.add(taskId);

        }
    }

    private void downloadSubscribe(Subscribe subscribe) {
        if (!isActivityInStack(MainGridActivity.class)) {
            int taskId = PRISAPI.getInstance().loadSubscriptionAlt(subscribe);
            pendingRequests.add(taskId);

        }
    }

    /**
     * Looks up the running task by the subscribe id and stops it, then forgets the subscribe, so
     * later progress and finish callbacks no longer match; then closes the dialog.
     */
    private void cancelDownload() {
        if (subscribe != null) {
            int taskId = PRISAPI.getInstance().getTaskId(subscribe.getId());
            PRISAPI.getInstance().stopTask(taskId);

            subscribe = null;
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * Content view of the latest download dialog; its progress bar is looked up on every update.
     * It stays set after the dialog closes.
     */
    View downloadView;

    /**
     * Only id 100 builds a dialog. The back key cannot dismiss it, and its single button, labelled
     * with the negative text, cancels the download.
     */
    private void showDownloadDialog(int id) {
        switch (id) {
            case 100:
                downloadView = this.getLayoutInflater().inflate(R.layout.book_downloading, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.main_grid_activity_offline_downloading);
                builder.setCancelable(false);
                builder.setView(downloadView);
                builder.setPositiveButton(getString(R.string.common_negative_btn_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelDownload();
                            }
                        });
                downloadDialog = builder.create();
                // Requested before show because a window feature must be requested before the
                // dialog's content is installed.
                downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                downloadDialog.show();
                break;
        }

    }

    /**
     * Returns the text after sourceid= when that key appears at or after beginPos, otherwise
     * everything from beginPos on. Example: for web:gethtmlclick:sourceid=abc, beginPos is 17 (16
     * prefix characters plus one), the key is found at 17, and the result is abc.
     */
    private String extractSourceId(String pendingUrl, int beginPos) {
        final String SOURCE_ID_KEYWORD = "sourceid=";
        int sourceIdIndex = pendingUrl.indexOf(SOURCE_ID_KEYWORD, beginPos);
        // indexOf returns -1 when the key is missing, which is always below beginPos.
        if (sourceIdIndex < beginPos) {
            return pendingUrl.substring(beginPos);
        }

        return pendingUrl.substring(sourceIdIndex + SOURCE_ID_KEYWORD.length());
    }

    private void requestBonus() {
        // Does nothing until a bonus link has been clicked; otherwise it sends a tracked URL
        // request built from that link's id.
        if (!TextUtils.isEmpty(bonusUrl)) {
            String sourceId = extractSourceId(bonusUrl, "web:getbonusclick".length() + 1);
            if (sourceId != null) {
                showProgress(getString(R.string.str_get_gifting));
                int taskId = PRISAPI.getInstance().submitUrlRequest(sourceId);
                pendingRequests.add(taskId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 105 is the request code the bonus link passes to the login screen; a successful login
        // retries the bonus with the stored bonusUrl.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case (105):
                    requestBonus();
                    break;
            }
        }
    }

    /**
     * Handles a shelf add of pendingShelfBookId. The id is looked up in getOtherSubscribes (an id
     * missing there, as the ones the page's links add are, is taken as a book), and a book starts
     * downloading while MainGridActivity is not running.
     */
    private void onShelfBookAdded(){
        if (message != null) {
            subscribe = message.getOtherSubscribes().get(pendingShelfBookId);
            if (subscribe == null) {
                subscribe = new Subscribe(pendingShelfBookId, Subscribe.ENTRY_STATUS_BOOK);
            }
            if (subscribe != null) {
                // Marked subscribed before the kind check. A source is flagged in the page and
                // stored in the subscribes map; a book gets a fresh download dialog with progress
                // 0.
                subscribe.setSubscribed(true);
                if (!subscribe.isBookStatus()) {
                    ToastUtils.showToastWithDuration(context, R.string.source_added, Toast.LENGTH_SHORT);
                    updateSubscribeStatus(subscribe.getId(), 1);
                    if (message != null) {
                        message.getSubscribes().put(subscribe.getId(), subscribe);
                    }
                } else {
                    ToastUtils.showToastWithDuration(context, R.string.book_added, Toast.LENGTH_SHORT);
                    if (downloadView != null) {
                        ProgressBar processBar = (ProgressBar) downloadView.findViewById(R.id.download_process_bar);
                        processBar.setProgress(0);
                    }
                    showDownloadDialog(100);
                }
            }
        }
        // The download starts only for a book, and only while MainGridActivity is not in the
        // activity stack.
        if (subscribe != null) {
            if (subscribe.isBookStatus()) {
                if (!isActivityInStack(MainGridActivity.class)) {
                    downloadSubscribe(subscribe);
                }
            }
        }
        // Closes the progress spinner that was shown when the link was clicked, whether or not
        // message was set.
        dismissProgress();
        NTLog.info("MessageDetails", "onShelfAddSuccess");
    }
}

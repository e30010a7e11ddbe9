/*
 * Shows web pages for purchases, recharge, sign-in, activities and sharing inside a bridged
 * WebView, and picks the starting page from an integer type carried in the launching Intent. The
 * static start helpers fill Intent extras, and onCreate reads them through readIntentExtras and
 * resolveUrlByType. That step either builds a URL with an encrypted user id and tracking
 * parameters, or submits a PRISAPI request whose answer reaches prisCallback, matched against the
 * single requestId field. The page talks back in two ways: through URL schemes that
 * CustomWebViewClient routes to handleUrlCommand, and through named bridge handlers from
 * jsCommands that go to handleJsCommand. Results return to the page as javascript: URLs or
 * callHandler calls. Payment state is shared with PayHelper's static pay type and pay data, which
 * payCheckTask inspects after each resume, and the static paymentListener lives from a start
 * helper until onDestroy.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easy.pay.EasyPayment;
import com.easy.pay.base.PaymentError;
import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.alarm.AlarmSchedule;
import com.netease.alarm.AlarmService;
import com.netease.config.PrefConfig;
import com.netease.eventbus.event.BuyPackageSuccessEvent;
import com.netease.eventbus.event.BuySuccessEvent;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.jsbridge.BridgeClient;
import com.netease.jsbridge.CallBackFunction;
import com.netease.jsbridge.NEJBHandler;
import com.netease.library.net.BaseConfig;
import com.netease.library.net.ProtocolConstant;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.model.DailySignIn;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.library.ui.home.DailySignDailogActivity;
import com.netease.library.ui.reward.RewardFansActivity;
import com.netease.library.ui.store.BookCommentActivity;
import com.netease.library.util.ActionUrlUtil;
import com.netease.library.util.UrlUtil;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.view.NeteaseWebView;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.activity.view.WebViews.PrisDownloadListener;
import com.netease.pris.activity.view.event.PayEventWeixin;
import com.netease.pris.activity.view.event.RechargeEvent;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.TopicEntry;
import com.netease.pris.book.model.BookCatalog;
import com.netease.pris.book.model.BookState;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.pay.OnPaymentCallback;
import com.netease.pris.pay.PayHelper;
import com.netease.pris.pay.oppo.OppoConfig;
import com.netease.pris.plgin.cmcc.CmccPluginImpl;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.EvernoteShareUtil;
import com.netease.pris.share.MailShareUtil;
import com.netease.pris.share.MoreShareUtil;
import com.netease.pris.social.SocialService;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.WebViewUtil;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.service.pris.PRISService;
import com.netease.wm.util.appjump.JumpUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示网页的activity
 */
public class BrowserActivity extends ActivityEx {

    /**
     * Key fetched once when the class loads; getEncodedUserId, getGuestUserId and decodePayMsg use
     * the same key, so ids sent in URLs and the stored pay data are encrypted and decrypted
     * consistently.
     */
    private static final String desEncryptKey = MBlogToken.getDesEncryptKey();

    private NeteaseWebView webView;
    private String url;
    /**
     * Id of the most recent PRISAPI request. Every prisCallback method compares against it, so
     * each new submit (saveImage, requestPageByUrl, onBuySuccess, the share note action) replaces
     * it, and any late answer to an earlier request is ignored.
     */
    private int requestId;
    /**
     * Read from "extra_type" with a default of 0. It selects the start page in resolveUrlByType,
     * and it also drives the WebView setup in configureWebView, the carnival styling in onCreate,
     * the ad timing for 57 and the exit statistics.
     */
    private int type;
    /**
     * Read from "extra_from"; appendUtmParams uses it to choose utm_source, and recordExitStat
     * uses it for type 1.
     */
    private int fromType;
    /**
     * Read from "extra_from_stat"; it selects the tracking points in recordPreFinishStat and
     * recordExitStat, and handleUrlCommand sends it back to the page on "web:getStatsFrom;".
     */
    private int fromStat;
    /**
     * Passed as the argument of the indexed request for type 6 only.
     */
    private String required;
    private String baoyueId;
    private String chapterId;
    private String bookId;
    private String adId;
    private String flightId;
    private String adLocation;
    private long startTime;
    private Subscribe subscribe;
    private View contentView;
    private View loadingView;
    private ShareListsMenu shareMenu;
    private RelativeLayout webViewLayout;
    private Button shareButton;
    private TextView closeText;
    private Handler handler = new Handler();
    /**
     * From "extra_orientation", defaulting to true; onCreate locks the screen to portrait or
     * landscape from it once, after the layout is set.
     */
    private boolean portrait = true;

    private View failView = null;
    /**
     * Becomes true after the first page finishes loading. Until then, onPause skips pausing the
     * WebView.
     */
    private boolean pageFinished = false;
    /**
     * Set by showLoadFailed. While it is set, handlePageFinished skips showContent and the title
     * update, and onReceivedTitle ignores page titles. handlePageFinished clears it afterwards, so
     * the next successful load shows normally.
     */
    private boolean loadFailed;
    /**
     * Token JSON built in onStringLoaded. The getLoginUserToken handler hands it out once and then
     * clears it, and "receiveLoginUserTokenSuccess" also clears it, so the page never receives a
     * stale token twice.
     */
    private JSONObject loginTokenJson = null;

    /**
     * Collects the request ids that the share menu's note action submits.
     */
    private List<Integer> requestIds = new LinkedList<Integer>();
    // 某些POST请求，在Activity结束时，将其结束掉
    private List<PostBaseRequest> postRequests = new ArrayList<PostBaseRequest>();
    /**
     * Created in onCreate; onDestroy cancels every entry and then empties the list.
     */
    private List<GetBaseRequest> getRequests;
    /**
     * Set by each ShareListener constructor to the page's "activity" value; onShareSuccess reports
     * it with the share result.
     */
    private String shareTitle;
    /**
     * Activity-level copy of the topic id from the latest ShareListener. The share response
     * listeners and onActivityResult read it after the share screen returns, when the listener
     * object is no longer at hand.
     */
    private String topicId;
    /**
     * Set by each share action to its channel number. Stats and SocialService.shareTopic read it
     * later. For the actions that download a picture first, it is set only on the UI thread after
     * the download, so a response that arrives before then sees the previous value.
     */
    private int shareChannel;
    /**
     * Book id waiting for a shelf-add result. shelfCallback matches incoming ids against it and
     * clears it once it reports, so one add produces one getBookCompleted call.
     */
    private String pendingShelfBookId;
    /**
     * Id returned by the share utilities. The WX, YX and AP response listeners call onShareSuccess
     * only when their response id equals it, which filters out responses for shares started
     * elsewhere.
     */
    private String pendingShareId;
    /**
     * Name of the last bridge handler that ran. handleUrlCommand, onCommentClientComplete and
     * onDestroy clear it; onResume uses it to detect a return from the "commentClient" action.
     */
    private String lastJsCommand;

    /**
     * Each name is registered in onCreate as a bridge handler that forwards to handleJsCommand
     * with that name. A new branch in handleJsCommand is reachable only if its name is also listed
     * here.
     */
    private final String[] jsCommands = {
            "changeDocumentTitle",
            "reload",
            "saveImage",
            "closeCurrentWebview",
            "receiveLoginUserTokenSuccess",
            "getLoginUserToken",
            "doTradeSuccess",
            "share",
            "setShareConfig",
            "doTradeBaoYueSuccess",
            "wapChannel",
            "noticeStats",
            "setQuickSignStatus",
            "setRegControl",
            "getQuickSignStatus",
            "requestRegControl",
            "setRegResult",
            "commentClient",
            "openNewPage"
    };

    /**
     * Holds the latest bridge callback for each handler name, saved by handleJsCommand. It lets
     * onStringLoaded answer a "getLoginUserToken" call after the token arrives asynchronously.
     * onDestroy clears it and sets it to null.
     */
    private Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();


    /**
     * 仍有未完成的支付时，通知网页支付已取消
     */
    Runnable payCheckTask = new Runnable() {

        @Override
        public void run() {
            // Posted 500 ms after each onResume. onSucceeded and onFailed reset the pay type to 0
            // and the pay data to null, so if both are still set when the user comes back, no
            // result was delivered and the page is told the payment was cancelled with '-2'.
            if ((PayHelper.getPayType() != 0)
                    && (!TextUtils.isEmpty(PayHelper.getPayData()))) {
                notifyPayCancelled(PayHelper.getPayType());
            }
        }

    };

    /**
     * Static, so it is shared by every instance. A start helper sets it before starting the
     * activity, and onDestroy sets it to null.
     */
    private static PaymentListener paymentListener;

    /**
     * Base with an empty onResult that callers override. It receives (bookId, chapterIds) after a
     * book purchase, (packageId, null) after a baoyue purchase, and (null, null) when the
     * subscribe notify URL ends with a success result.
     */
    public static class PaymentListener {
        public void onResult(String bookId, String bookIds) {
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy. Each override acts only for the current
     * requestId.
     */
    PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onDocumentChecked(int reqId, PRISDocument prisDoc,
                                      boolean isLoading) {
            // Acts when there are no errors or the first error's reason code is not 102; in that
            // case it takes the first entry and keeps a Subscribe built from it.
            if (requestId == reqId
                    && (prisDoc.errors == null || prisDoc.errors.size() <= 0 || prisDoc.errors.getFirst().getReasonCode() != 102)) {
                ATOMEntry entry = prisDoc.entries.getFirst();
                subscribe = new Subscribe(entry);
                if (entry.isBookLike()) {
                    // Book-like entries go to loadAtomEntry unless the download state is 8, 4 or
                    // 1024 or the book's vip value is 2; those go to loadAtomEntryAlt instead.
                    short bookStatus = entry.getDownloadState();
                    if (bookStatus != 8
                            && bookStatus != 4
                            && bookStatus != 1024
                            && entry.getBookVip() != 2) {
                        PRISAPI.getInstance().loadAtomEntry(entry);
                    } else {
                        PRISAPI.getInstance().loadAtomEntryAlt(entry);
                    }
                } else if (entry.isMagazine()) {
                    // Recorded before the add call so that shelfCallback can recognise the result
                    // for this magazine and report it to the page.
                    pendingShelfBookId = entry.getId();
                    ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(entry.getId());
                }
            }
        }

        @Override
        public void onTextDeselected(int reqId, int errCode, String errMsg, boolean isLoading) {
            if (reqId == requestId) {
                dismissLoadingDialog();
            }
        }

        // Builds {keys, userName, atype} from the loaded keys and the current account, caches it,
        // and, if the page already called "getLoginUserToken", answers through the stored
        // callback. The cache stays set until the page reads or acknowledges it.
        @Override
        public void onStringLoaded(int reqId, String keys) {
            if (reqId == requestId) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("keys", keys);
                    result.put("userName", PRISService.getInstance()
                            .getAccountId());
                    result.put("atype", PRISService.getInstance()
                            .getLoginType());
                    loginTokenJson = result;

                    CallBackFunction cb = callbacks.get("getLoginUserToken");
                    if (null != cb) {
                        cb.onCallBack(loginTokenJson.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTextBookmarked(int reqId, int errCode, String errMsg) {
            if (requestId == reqId) {
                // A bookmark result for the current request replaces the page with the local tips
                // page and closes the loading dialog.
                showTipsPage(webView);
                dismissLoadingDialog();
            }
        }

        @Override
        public void onTextRenamed(int reqId, int errCode, String errMsg) {
            // Failure result of the "saveImage" lookup: closes the dialog and shows the
            // save-failed toast.
            if (reqId == requestId) {
                dismissLoadingDialog();
                ToastUtils.showToast(BrowserActivity.this,
                        R.string.subs_save_image_fail);
            }
        }

        @Override
        public void onStringChanged(int reqId, String json) {
            // Success result of the "saveImage" lookup: closes the dialog and shows the
            // save-succeeded toast.
            if (requestId == reqId) {
                dismissLoadingDialog();
                ToastUtils.showToast(BrowserActivity.this,
                        R.string.subs_save_image_success);
            }
        }

        @Override
        public void onTextDownloaded(int reqId, int errCode, String errMsg) {
            // Same handling as onTextBookmarked: tips page and dialog dismissed.
            if (requestId == reqId) {
                showTipsPage(webView);
                dismissLoadingDialog();
            }
        }

        @Override
        public void onStringUpdated(int reqId, String url) {
            if (requestId == reqId) {
                // A non-empty URL from the request is loaded into the WebView; null or empty means
                // the request produced nothing, so the tips page is shown and the dialog closed.
                if (null != url && url.length() > 0) {
                    webView.loadUrl(url);
                } else {
                    showTipsPage(webView);
                    dismissLoadingDialog();
                }
            }
        }

        @Override
        public void onStringRemoved(int reqId, String url) {
            if (requestId == reqId) {
                // Same rule as onStringUpdated: load a non-empty URL, otherwise show the tips
                // page.
                if (null != url && url.length() > 0) {
                    webView.loadUrl(url);
                } else {
                    showTipsPage(webView);
                    dismissLoadingDialog();
                }
            }
        }
    };

    /**
     * Registered with the book shelf service in onCreate and removed in onDestroy. Each callback
     * may carry several ids, and only the one equal to pendingShelfBookId is reported.
     */
    private AddShelfBookCallBack shelfCallback = new AddShelfBookCallBack() {
        @Override
        public void onShelfAddSuccess(List<String> bookids) {
            // Success reports code 0 to the page. pendingShelfBookId is cleared right after, so a
            // later callback for the same id does nothing.
            if (bookids != null && !bookids.isEmpty() && !TextUtils.isEmpty(pendingShelfBookId)) {
                for (String bookid : bookids) {
                    if (pendingShelfBookId.equals(bookid)) {
                        notifyBookCompleted(0);
                        NTLog.i("BrowserActivity", "onShelfAddSuccess");
                        pendingShelfBookId = null;
                        return;
                    }
                }
            }
        }

        @Override
        public void onShelfAddFailed(List<String> bids) {
            // Failure reports code -1 through notifyBookCompleted and clears the pending id in the
            // same way.
            if (bids != null && !bids.isEmpty() && !TextUtils.isEmpty(pendingShelfBookId)) {
                for (String bid : bids) {
                    if (pendingShelfBookId.equals(bid)) {
                        notifyBookCompleted(-1);
                        NTLog.i("BrowserActivity", "onShelfAddError");
                        pendingShelfBookId = null;
                        return;
                    }
                }
            }
        }
    };

    /**
     * Only builds the Intent; the caller starts it, for example for a result.
     */
    public static Intent createBrowserIntent(Context context, String url,
                                             int initialZoomLevel, int type) {
        Intent webViewer = new Intent();
        webViewer.setClass(context, BrowserActivity.class);
        webViewer.putExtra("extra_url", url);
        webViewer.putExtra("browser.initialZoomLevel", initialZoomLevel);
        webViewer.putExtra("extra_type", type);
        return webViewer;
    }

    /**
     * Adds the ad id, flight id and ad location; these are used only for the timing and tracking
     * points sent when type is 57.
     */
    public static void startWithAd(Context context, String url,
                                   int initialZoomLevel, int type, String adId, String flightId,
                                   String ad_location) {
        Intent webViewer = new Intent();
        webViewer.setClass(context, BrowserActivity.class);
        webViewer.putExtra("extra_url", url);
        webViewer.putExtra("browser.initialZoomLevel", initialZoomLevel);
        webViewer.putExtra("extra_type", type);
        webViewer.putExtra("extra_ad_location", ad_location);
        webViewer.putExtra("extra_ad_id", adId);
        webViewer.putExtra("extra_flight_id", flightId);
        context.startActivity(webViewer);

    }

    public static void startBrowser(Context context, String url,
                                    int initialZoomLevel, int type) {
        Intent webViewer = new Intent();
        webViewer.setClass(context, BrowserActivity.class);
        webViewer.putExtra("extra_url", url);
        webViewer.putExtra("browser.initialZoomLevel", initialZoomLevel);
        webViewer.putExtra("extra_type", type);
        context.startActivity(webViewer);
    }

    public static void startWithStat(Context context, String url,
                                     int initialZoomLevel, int type, int fromStat) {
        Intent webViewer = new Intent();
        webViewer.setClass(context, BrowserActivity.class);
        webViewer.putExtra("extra_url", url);
        webViewer.putExtra("browser.initialZoomLevel", initialZoomLevel);
        webViewer.putExtra("extra_type", type);
        webViewer.putExtra("extra_from_stat", fromStat);
        context.startActivity(webViewer);
    }

    /**
     * Sets the static listener before starting. This helper passes no zoom extra.
     */
    public static void startWithPayment(Context context, String url, int type, PaymentListener listener) {
        Intent webViewer = new Intent();
        webViewer.setClass(context, BrowserActivity.class);
        webViewer.putExtra("extra_url", url);
        webViewer.putExtra("extra_type", type);
        paymentListener = listener;
        context.startActivity(webViewer);
    }

    /**
     * Type 7 opens DuibaActivity and never reaches this class; every other type starts this
     * activity with "extra_required".
     */
    public static void startByType(Context context, int type, String required) {
        if (type == 7) {
            DuibaActivity.startWithUrl(context, null);
        } else {
            Intent webViewer = new Intent();
            webViewer.setClass(context, BrowserActivity.class);
            webViewer.putExtra("extra_type", type);
            webViewer.putExtra("extra_required", required);
            context.startActivity(webViewer);
        }
    }

    public static void startByTypeWithStat(Context context, int type,
                                           String required, int fromStat) {
        Intent webViewer = new Intent();
        webViewer.setClass(context, BrowserActivity.class);
        webViewer.putExtra("extra_type", type);
        webViewer.putExtra("extra_required", required);
        webViewer.putExtra("extra_from_stat", fromStat);
        context.startActivity(webViewer);
    }

    /**
     * Carries the book id that recordExitStat reports when type is 1 and fromType is 8.
     */
    public static void startFromSource(Context context, int type, int from,
                                       int fromStat, String required, String book_id) {
        Intent webViewer = new Intent();
        webViewer.setClass(context, BrowserActivity.class);
        webViewer.putExtra("extra_type", type);
        webViewer.putExtra("extra_from", from);
        webViewer.putExtra("extra_from_stat", fromStat);
        webViewer.putExtra("extra_required", required);
        webViewer.putExtra("extra_book_id", book_id);
        context.startActivity(webViewer);
    }

    /**
     * A null or empty baoyueId does nothing, and the listener is then not replaced. Otherwise it
     * starts type 15, which builds the purchase URL with "packageId".
     */
    public static void startBaoyue(Context context, String baoyueId, PaymentListener listener, boolean portrait) {
        if (null != baoyueId && baoyueId.length() > 0) {
            paymentListener = listener;
            Intent ebookIntro = new Intent();
            ebookIntro.setClass(context, BrowserActivity.class);
            ebookIntro.putExtra("extra_baoyue_id", baoyueId);
            ebookIntro.putExtra("extra_orientation", portrait);
            ebookIntro.putExtra("extra_type", 15);
            context.startActivity(ebookIntro);
        }
    }

    /**
     * A null subscribe does nothing. fromStat depends on "from" and on whether the book's vip
     * value is 2: from 3 gives 5 or 4, from 4 gives 7 or 6, from 5 gives 10 or 8. For example,
     * from 5 with vip 1 and a catalog gives fromStat 8, type 10 and chapterId catalog.id.
     */
    public static void startSubscribe(Context context, Subscribe sub, BookCatalog catalog, int from,
                                      PaymentListener listener, boolean portrait) {
        if (sub != null) {
            paymentListener = listener;
            Intent ebookIntro = new Intent();
            ebookIntro.setClass(context, BrowserActivity.class);
            final Subscribe subscribe = sub;
            ebookIntro.putExtra("extra_subscribe", subscribe);
            ebookIntro.putExtra("extra_from", from);
            ebookIntro.putExtra("extra_orientation", portrait);
            if (from == 3) {
                ebookIntro
                        .putExtra(
                                "extra_from_stat",
                                subscribe.getBookVip() != 2 ? 4
                                        : 5);
            } else if (from == 4) {
                ebookIntro
                        .putExtra(
                                "extra_from_stat",
                                subscribe.getBookVip() == 2 ? 7
                                        : 6);
            } else if (from == 5) {
                ebookIntro
                        .putExtra(
                                "extra_from_stat",
                                subscribe.getBookVip() == 2 ? 10
                                        : 8);
            }
            // Type 0 is used when vip is 2 or there is no catalog, and then no chapter id is sent;
            // otherwise from 4 still uses type 0 while any other source uses type 10, and both
            // carry the catalog's chapter id.
            if ((subscribe.getBookVip() == 2) || (catalog == null)) {
                ebookIntro.putExtra("extra_type", 0);
            } else {
                if (from == 4) {
                    ebookIntro
                            .putExtra("extra_type",
                                    0);
                } else {
                    ebookIntro.putExtra("extra_type",
                            10);
                }
                ebookIntro.putExtra("extra_chapterId", catalog.id);
            }
            context.startActivity(ebookIntro);
        }
    }

    /**
     * Passes a null listener, which startSubscribe still stores, so any listener set by an earlier
     * start is dropped.
     */
    public static void startSubscribeWithoutListener(Context context, Subscribe sub, BookCatalog catalog, int from,
                                                     boolean portrait) {
        startSubscribe(context, sub, catalog, from, null, portrait);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and configureWebView, so webView is still null here. Types
        // that call requestPageByUrl while resolving their URL therefore submit a null URL.
        readIntentExtras(getIntent());

        // Added here so that answers to the requests submitted while reading the extras can be
        // matched against requestId.
        PRISAPI.getInstance().addCallback(prisCallback);

        setContentView(R.layout.browser_layout);
        setHeadButtonVisibility(View.GONE);

        int paddingRightLeft = getResources().getDimensionPixelSize(
                R.dimen.head_right_btn_paddingrightleft);
        getRequests = new ArrayList<GetBaseRequest>();

        // 头部右侧关闭
        closeText = (TextView) findViewById(R.id.head_text_num);
        closeText.setPadding(paddingRightLeft, 0, paddingRightLeft, 0);
        closeText.setText(R.string.menu_close);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    MAStatistic.trackPoint("d2-14");
                }
                finish();
            }
        });

        contentView = findViewById(R.id.layout_content);
        loadingView = findViewById(R.id.layout_loading);
        webViewLayout = (RelativeLayout) findViewById(R.id.webview_layout);
        webView = (NeteaseWebView) findViewById(R.id.webview);
        shareButton = (Button) findViewById(R.id.add_content);
        shareButton.setBackgroundDrawable(SkinManager.getInstance(this).getDrawable2(R.drawable.but_topbar_share_bg));

        // 打开页面基本显示等待界面
        showLoading();

        // Must run before loadInitialUrl so that the bridge client, the JavaScript settings and
        // the optional plugin interface apply to the first load. It also reads type and subscribe
        // set by readIntentExtras.
        configureWebView();
        loadInitialUrl();

        shareMenu = new ShareListsMenu(this);

        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // These listeners are static registrations on the share entry activities and must be
        // removed in onDestroy, which it does in the same order.
        WXEntryActivity.addResponseListener(wxResponseListener);
        YXEntryActivity.addResponseListener(yxResponseListener);
        ShareEntryActivity.addResponseListener(apResponseListener);

        // The check avoids a second registration with EventBus if the instance is already
        // subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Type 42 gets its own back icon, header color and title color, and a WebView without a
        // vertical scroll bar.
        if (type == 42) {
            setTitleBarEnabled(true);
            getBackButton().setImageResource(R.drawable.back_carnival);
            getHeaderView().setBackgroundColor(getResources().getColor(R.color.activity_carnival_bar_color));
            getHeadTitle().setTextColor(getResources().getColor(R.color.activity_carnival_title_text_color));
            webView.setVerticalScrollBarEnabled(false);
        }

        for (int i = 0; i < jsCommands.length; i++) {
            // Copied into a final local so that each anonymous handler forwards its own command
            // name.
            final String command = jsCommands[i];
            webView.registerHandler(command, new NEJBHandler() {
                @Override
                public void handle(String data, CallBackFunction function) {
                    handleJsCommand(BrowserActivity.this, command, data, function);
                }
            });
        }

        ModuleServiceManager.getInstance().getBookShelfService().addShelfCallBackListener(shelfCallback);

        // On the tertiary channel, EasyPayment is also initialised for the extra pay provider used
        // by pay type 5.
        if (Util.isTertiaryChannel()) {
            EasyPayment.getInstance().initOppo(getApplication(), new OppoConfig());
        }

        // Clears pay state left by any earlier screen, so that payCheckTask does not report a
        // stale payment as cancelled on this page's first resume.
        PayHelper.setPayData(null);
        PayHelper.setPayType(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads every extra and re-runs resolveUrlByType. loadInitialUrl is not called here, so
        // a new URL takes effect only through requests that resolveUrlByType submits itself.
        readIntentExtras(intent);
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            // Every field is overwritten, and a missing extra resets it to 0, null or true. Values
            // from a previous Intent therefore do not carry over.
            type = intent.getIntExtra("extra_type", 0);
            fromType = intent.getIntExtra("extra_from", 0);
            fromStat = intent.getIntExtra("extra_from_stat", 0);
            url = intent.getStringExtra("extra_url");
            required = intent.getStringExtra("extra_required");
            subscribe = (Subscribe) intent
                    .getParcelableExtra("extra_subscribe");
            chapterId = intent.getStringExtra("extra_chapterId");
            portrait = intent.getBooleanExtra("extra_orientation", true);
            baoyueId = intent.getStringExtra("extra_baoyue_id");
            bookId = intent.getStringExtra("extra_book_id");
            adLocation = intent.getStringExtra("extra_ad_location");
            adId = intent.getStringExtra("extra_ad_id");
            flightId = intent.getStringExtra("extra_flight_id");
            resolveUrlByType();

            // Checked after resolveUrlByType has built the URL, so type 1, whose URL gets
            // "showTitle=false", starts with the title bar hidden and a transparent status bar.
            if (!TextUtils.isEmpty(url) && url.contains("showTitle=false")) {
                setTitleBarVisible(false);
            } else {
                setTitleBarVisible(true);
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSavePassword(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Runs before the bridge client is set and before the plugin interface below is added.
        WebViewUtil.removeJavascriptBridges(webView);
        webView.setBridgeClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setDownloadListener(new PrisDownloadListener());

        // On API 19 exactly, the WebView is drawn in a software layer.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The plugin's JavaScript interface is added only when all of these hold: the V3 net
        // preference is on, the type is 0, 9 or 10, the subscribe is a CM-read book, and the
        // plugin reports a non-empty interface name.
        if ((PrefConfig.isV3Net()) && (type == 0 || type == 9 ||
                type == 10) && (subscribe != null) && subscribe.isBookCMRead()) {
            String interfaceName = CmccPluginImpl.getInstance(this).getJsInterfaceName();
            if (!TextUtils.isEmpty(interfaceName)) {
                Object jsInterface = CmccPluginImpl.getInstance(this).getJsInterface();
                webView.addJavascriptInterface(jsInterface, interfaceName);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void resolveUrlByType() {
        int actionBarTitle;
        switch (type) {
            case 0: {
                // A null or empty encoded id leads to the indexed pair request instead of the
                // built URL. subscribe must be non-null on every path of this case, because
                // subscribe.getId() is called without a check.
                String encodedUserId = getEncodedUserId();
                if (encodedUserId != null && encodedUserId.length() != 0) {
                    if (subscribe != null && subscribe.isBookCMRead()) {
                        requestId = PRISAPI.getInstance().submitPairRequest(subscribe.getId(), chapterId);
                    } else {
                        StringBuilder paidBookbuilder = new StringBuilder();
                        paidBookbuilder.append(PRISConfig.getBookBuyUrl());
                        // A question mark is used only when the base URL has none after its first
                        // character, so that parameters always join correctly. For example, base
                        // "B" becomes "B?fkl_user_id=U&dev=D&source_uuid=S", then
                        // "&article_uuid=C" if there is a chapter, then the utm parameters.
                        paidBookbuilder.append(paidBookbuilder.toString().indexOf("?") > 0 ? "&" : "?");
                        paidBookbuilder.append("fkl_user_id=").append(encodedUserId);
                        paidBookbuilder.append("&dev=").append(buildDeviceParams());
                        paidBookbuilder.append("&source_uuid=").append(subscribe.getId());
                        if (chapterId != null && chapterId.length() > 0) {
                            paidBookbuilder.append("&article_uuid=").append(chapterId);
                        }
                        appendUtmParams(paidBookbuilder);
                        url = paidBookbuilder.toString();
                        // Submits the WebView's current URL, which is null during onCreate because
                        // the WebView is not bound yet.
                        requestPageByUrl();
                    }
                } else {
                    requestId = PRISAPI.getInstance().submitIndexedPairRequest(
                            0, subscribe.getId(), chapterId);
                }
                actionBarTitle = R.string.browser_title_trade;
                break;
            }
            case 1: {
                StringBuilder builder = new StringBuilder();
                // Util.isDebugSwitchOne chooses between the test host and the production host.
                builder.append(Util.isDebugSwitchOne() ? "http://testm.books.example" : "https://m.books.example");
                builder.append("/recharge/client_balance.do");
                builder.append(builder.toString().indexOf("?") > 0 ? "&" : "?");
                builder.append("fkl_user_id=").append(getEncodedUserId());
                builder.append("&internal=true");
                // Because the URL contains "showTitle=false", readIntentExtras hides the title bar
                // for this type.
                builder.append("&").append("showTitle=false");
                builder.append("&channelNo=").append(Util.getChannel());
                appendUtmParams(builder);
                url = builder.toString();
                requestPageByUrl();
                actionBarTitle = R.string.browser_title_recharge;
                break;
            }
            case 2:
                // Cases 2 to 6, 8, 11, 12 and 14 only submit an indexed request with the type
                // number. The page then arrives through prisCallback, matched by requestId.
                actionBarTitle = R.string.browser_title_recharge_list;
                requestId = PRISAPI.getInstance().submitIndexedRequest(2, null);
                break;
            case 3:
                actionBarTitle = R.string.browser_title_consume_list;
                requestId = PRISAPI.getInstance().submitIndexedRequest(3, null);
                break;
            case 4:
                actionBarTitle = R.string.browser_title_gift;
                requestId = PRISAPI.getInstance().submitIndexedRequest(4, null);
                break;
            case 5:
                actionBarTitle = R.string.browser_title_coupon;
                requestId = PRISAPI.getInstance().submitIndexedRequest(5, null);
                break;
            case 6:
                actionBarTitle = R.string.browser_title_reward;
                requestId = PRISAPI.getInstance().submitIndexedRequest(6, required);
                break;
            case 7: {
                url = PRISConfig.getPointUrl();
                StringBuilder pointBuilder = new StringBuilder(url);
                pointBuilder.append(url.indexOf("?") > 0 ? "&" : "?");
                // A logged-in user gets the encrypted account id, and everyone else gets the
                // encrypted guest id from getGuestUserId.
                pointBuilder.append("fkl_user_id=").append(PRISService.getInstance().isLoggedIn() ? getEncodedUserId() : getGuestUserId());
                url = pointBuilder.toString();
                actionBarTitle = R.string.browser_title_point;
                break;
            }
            case 8:
                actionBarTitle = R.string.browser_title_grade;
                requestId = PRISAPI.getInstance().submitIndexedRequest(8, null);
                break;
            case 9:
            // Both types build the section-buy URL and both fall back to the indexed pair request
            // with index 10. "article_uuid" is appended whatever chapterId holds.
            case 10: {
                String encodedUserId = getEncodedUserId();
                if (encodedUserId != null && encodedUserId.length() != 0) {
                    if (subscribe != null && subscribe.isBookCMRead()) {
                        requestId = PRISAPI.getInstance().submitPairRequest(subscribe.getId(), chapterId);
                    } else {
                        StringBuilder paidBookbuilder = new StringBuilder();
                        paidBookbuilder.append(PRISConfig.getSectionBuyUrl());
                        paidBookbuilder.append(paidBookbuilder.toString().indexOf("?") > 0 ? "&" : "?");
                        paidBookbuilder.append("fkl_user_id=").append(encodedUserId);
                        paidBookbuilder.append("&dev=").append(buildDeviceParams());
                        paidBookbuilder.append("&source_uuid=").append(subscribe.getId());
                        paidBookbuilder.append("&article_uuid=").append(chapterId);
                        appendUtmParams(paidBookbuilder);
                        url = paidBookbuilder.toString();
                        requestPageByUrl();
                    }
                } else {
                    requestId = PRISAPI.getInstance().submitIndexedPairRequest(
                            10, subscribe.getId(), chapterId);
                }
                actionBarTitle = R.string.browser_title_trade;
                break;
            }
            case 11:
                actionBarTitle = R.string.browser_title_bind_mobile;
                requestId = PRISAPI.getInstance().submitIndexedRequest(11, null);
                break;
            case 12:
                actionBarTitle = R.string.browser_title_unbind_mobile;
                requestId = PRISAPI.getInstance().submitIndexedRequest(12, null);
                break;
            case 14:
                requestId = PRISAPI.getInstance().submitIndexedRequest(14, null);
                actionBarTitle = R.string.browser_title_recharge;
                break;
            // Builds the baoyue URL with "packageId" from extra_baoyue_id, then the device and utm
            // parameters.
            case 15: {
                StringBuilder builder = new StringBuilder();
                builder.append(PRISConfig.getBaoyueBuyUrl());
                builder.append(builder.toString().indexOf("?") > 0 ? "&" : "?");
                builder.append("fkl_user_id=").append(getEncodedUserId());
                builder.append("&dev=").append(buildDeviceParams());
                builder.append("&packageId=").append(baoyueId);
                appendUtmParams(builder);
                url = builder.toString();
                requestPageByUrl();
                actionBarTitle = R.string.browser_title_trade;
                break;
            }
            // No break: after the ad tracking point and the two timer events, control falls into
            // case 20 and takes its title. handlePageFinished and finish then report the elapsed
            // times.
            case 57:
                MAStatistic.trackPoint("ad-1", adId, flightId);
                MAStatistic.trackTimerEvent("ad-2");
                MAStatistic.trackTimerEvent("ad-3");
            case 20:
                actionBarTitle = R.string.article_menu_translate_text;
                break;
            case 21:
                actionBarTitle = R.string.article_menu_dictionary_text;
                break;
            case 30:
                actionBarTitle = R.string.browser_title_share_rule;
                url = "http://books.example/help/mshare";
                break;
            case 31:
                actionBarTitle = R.string.browser_title_upload_declaration;
                url = "http://books.example/myspace.do?operation=agreement";
                break;
            case 32:
                actionBarTitle = R.string.browser_title_upload_difference;
                url = "http://books.example/help/mshare";
                break;
            case 33:
                actionBarTitle = R.string.browser_title_activities;
                url = PRISConfig.getActivitiesUrl();
                break;
            // Title -1 leaves the title to the page; updateTitle later shows the document title.
            case 34: {
                StringBuilder builder2 = new StringBuilder();
                builder2.append(PRISConfig.getCheckinUrl());
                builder2.append(builder2.toString().indexOf("?") > 0 ? "&" : "?");
                builder2.append("fkl_user_id=").append(getEncodedUserId());
                url = builder2.toString();
                actionBarTitle = -1;
                break;
            }
            case 35: {
                StringBuilder hngbaoStringBuilder = new StringBuilder();
                hngbaoStringBuilder.append(PRISConfig.getRedPacketUrl());
                hngbaoStringBuilder.append(hngbaoStringBuilder.toString().indexOf("?") > 0 ? "&" : "?");
                hngbaoStringBuilder.append("fkl_user_id=").append(getEncodedUserId());
                url = hngbaoStringBuilder.toString();
                actionBarTitle = R.string.self_fragment_hongbao;
                break;
            }
            case 36: {
                StringBuilder hngbaoStringBuilder2 = new StringBuilder();
                hngbaoStringBuilder2.append(PRISConfig.getRedPacketExchangeUrl());
                hngbaoStringBuilder2.append(hngbaoStringBuilder2.toString().indexOf("?") > 0 ? "&" : "?");
                hngbaoStringBuilder2.append("fkl_user_id=").append(getEncodedUserId());
                url = hngbaoStringBuilder2.toString();
                actionBarTitle = R.string.self_fragment_hongbao_exchange;
                break;
            }
            case 40:
            case 53:
            case 55:
            case 56:
            case 58:
                actionBarTitle = -1;
                break;
            case 41: {
                // Starts from extra_url, so this type needs a non-null URL in the Intent; new
                // StringBuilder(null) would throw.
                StringBuilder commentBuilder = new StringBuilder(url);
                commentBuilder.append(url.indexOf("?") > 0 ? "&" : "?");
                commentBuilder.append("fkl_user_id=").append(getEncodedUserId());
                url = commentBuilder.append("&platform=1").append("&internal=true").toString();
                requestPageByUrl();
                actionBarTitle = -1;
                break;
            }
            case 42: {
                url = PRISConfig.getCarnivalUrl();
                StringBuilder customBuilder = new StringBuilder(url);
                customBuilder.append(url.indexOf("?") > 0 ? "&" : "?");
                customBuilder.append("fkl_user_id=").append(PRISService.getInstance().isLoggedIn() ? getEncodedUserId() : getGuestUserId());
                url = customBuilder.toString();
                actionBarTitle = R.string.browser_title_carnival;
                break;
            }
            case 50: {
                url = PRISConfig.getMasterInfoUrl();
                StringBuilder emasterBuilder = new StringBuilder(url);
                emasterBuilder.append(url.indexOf("?") > 0 ? "&" : "?");
                emasterBuilder.append("fkl_user_id=").append(PRISService.getInstance().isLoggedIn() ? getEncodedUserId() : getGuestUserId());
                url = emasterBuilder.toString();
                actionBarTitle = R.string.browser_title_master_info;
                break;
            }
            case 51: {
                url = PRISConfig.getMasterLevelUrl();
                StringBuilder emLevelBuilder = new StringBuilder(url);
                emLevelBuilder.append(url.indexOf("?") > 0 ? "&" : "?");
                emLevelBuilder.append("fkl_user_id=").append(PRISService.getInstance().isLoggedIn() ? getEncodedUserId() : getGuestUserId());
                url = emLevelBuilder.toString();
                actionBarTitle = R.string.browser_title_master_level;
                break;
            }
            case 52:
                actionBarTitle = R.string.browser_title_read_taste;
                url = "https://m.books.example/special/002164A8/kouwei_text.html";
                break;
            case 54:
                actionBarTitle = R.string.main_bt_read_cartoon;
                break;
            // Unknown types keep whatever URL the Intent carried and set no title.
            default:
                return;
        }
        // Titles of -1 are skipped, so the title bar keeps what updateTitle sets from the page.
        if (actionBarTitle > 0) {
            setTitle(actionBarTitle);
        }
        // Only URLs with the stats prefix change here; see appendChannelParam.
        url = appendChannelParam(url);
    }


    private void loadInitialUrl() {
        // A null or empty url loads nothing. Request-based types get their content through
        // prisCallback instead.
        if (null != url && url.length() > 0) {
            if (url.indexOf("books.example") > 0) {
                StringBuffer urlBuffer = new StringBuffer();
                urlBuffer.append(url);
                if (url.indexOf('?') < 0) {
                    urlBuffer.append('?');
                } else {
                    urlBuffer.append('&');
                }
                urlBuffer.append("pris_version=");
                urlBuffer.append(Util.getVersionName(this));
                urlBuffer.append("&pris_platform=1");
                webView.loadUrl(urlBuffer.toString());
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Produces the "dev" parameter: a JSON object {did, ver}, Base64-encoded with default flags
     * (which add line breaks) and then URL-encoded. A JSONException is swallowed, leaving whatever
     * keys were already added.
     */
    private String buildDeviceParams() {
        Context context = ContextUtil.getContext();
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("did", PhoneUtil
                .getDeviceId2(context)));
        params.add(new BasicNameValuePair("ver", AndroidUtil.getVersionName(context)));
        JSONObject jsonObject = new JSONObject();
        try {
            for (NameValuePair nameValuePair : params) {
                jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
            }
        } catch (JSONException je) {
            //empty
        }
        return URLEncoder.encode(Base64.encodeToString(jsonObject.toString().getBytes(), 0));
    }

    /**
     * Always appends a separator first, even for types with no utm fields, so those types end the
     * URL with a bare '&' or '?'.
     */
    private StringBuilder appendUtmParams(StringBuilder urlBuilder) {
        if (urlBuilder != null) {
            if (urlBuilder.length() > 0) {
                urlBuilder.append(urlBuilder.indexOf("?") > 0 ? '&' : '?');
            }
            switch (type) {
                // Recharge: fromType 1 gives "utm_source=autosubscribe" and any other value gives
                // "persional", followed by "&utm_medium=androidrecharge".
                case 1:
                    urlBuilder.append("utm_source=");
                    urlBuilder.append(fromType == 1 ? "autosubscribe"
                            : "persional");
                    urlBuilder.append("&utm_medium=androidrecharge");
                    break;

                // Book purchase: fromType 6, 3, 4, 5 and 7 map to a named source; any other
                // fromType leaves utm_source empty before the medium and act parameters.
                case 0:
                    urlBuilder.append("utm_source=");
                    switch (fromType) {
                        case 6:
                            urlBuilder.append("mainbook");
                            break;
                        case 3:
                            urlBuilder.append("bookdetail");
                            break;
                        case 4:
                            urlBuilder.append("setting");
                            break;
                        case 5:
                            urlBuilder.append("content");
                            break;
                        case 7:
                            urlBuilder.append("catalog");
                            break;
                    }
                    urlBuilder.append("&utm_medium=androidbuy");
                    urlBuilder.append("&act=rdpristrade_20121228_01");
                    break;
                case 9:
                case 10:
                    // Section purchase: fromType 7 gives "catalog" and anything else gives
                    // "content".
                    urlBuilder.append("utm_source=");
                    urlBuilder.append(fromType == 7 ? "catalog"
                            : "content");
                    urlBuilder.append("&utm_medium=androidbuy");
                    break;
            }
        }
        return urlBuilder;
    }

    /**
     * failView may not exist yet, because it is inflated only on the first failure.
     */
    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    /**
     * The fail view is inflated lazily from its ViewStub on the first failure, and later failures
     * only make it visible again. Setting loadFailed here makes the next handlePageFinished keep
     * the content hidden.
     */
    private void showLoadFailed() {
        contentView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        loadFailed = true;
        if (null == failView) {
            ViewStub stub = (ViewStub) findViewById(R.id.layout_fail);
            stub.setOnInflateListener(new ViewStub.OnInflateListener() {

                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    // failView is assigned inside the inflate listener, so later calls take the
                    // else branch and reuse it.
                    failView = inflated;
                    failView.setVisibility(View.VISIBLE);
                    failView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The retry clears the failure flag before reloading, so a successful
                            // reload shows the content.
                            loadFailed = false;
                            showLoading();
                            // 点击后webview重新加载当前链接
                            webView.reload();
                        }
                    });
                }
            });
            stub.inflate();
        } else {
            failView.setVisibility(View.VISIBLE);
        }
    }

    private void updateTitle(String title) {
        // Ignores null, empty and any title containing ".htm", so a page with no document title
        // does not put its file name in the bar.
        if (null != title && title.length() > 0 && title.indexOf(".htm") == -1) {
            setTitle(title);
        }
    }

    /**
     * Hiding the bar also makes the status bar transparent on API 21 and later, so the page can
     * draw under it.
     */
    private void setTitleBarVisible(boolean show) {
        if (show) {
            setTitleBarEnabled(true);
        } else {
            setTitleBarEnabled(false);
            setTranslucentStatusBar(this);
        }
    }

    /**
     * Returning true means the navigation was consumed and the WebView must not load it; returning
     * false lets the bridge client load it after appendChannelParam. Known schemes are tried
     * first. The branches are tested in order, so the CM bind and unbind commands are handled
     * before PrisAppLike.shouldUrlOverLoading gets the URL. Every navigation also clears
     * lastJsCommand.
     */
    private boolean handleUrlCommand(WebView view, String urlCommand) {
        lastJsCommand = null;
        if (JumpUtil.tryOpenKnownScheme(this, urlCommand)) {
            return true;
        }
        if (urlCommand.startsWith("nereader://books.example/v1?")) {
            ActionUrlUtil.dispatchAction(this, urlCommand);
            return true;
        } else if (urlCommand.startsWith("web:getwapaddbookclick;data=")) {
            try {
                // The JSON after the prefix is URL-decoded and its "id" is read. A book already on
                // the shelf is reported at once with code 0; otherwise the add result arrives
                // through shelfCallback. A parse failure is swallowed and the URL is still
                // consumed.
                JSONObject json = new JSONObject(URLDecoder.decode(urlCommand.substring("web:getwapaddbookclick;data=".length())));
                String bookId = json.optString("id");
                if (!TextUtils.isEmpty(bookId)) {
                    if (ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(bookId)) {
                        notifyBookCompleted(0);
                    } else {
                        pendingShelfBookId = bookId;
                        ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(bookId);
                    }
                }
            } catch (Exception e) {
                //empty
            }
            return true;
        } else if (urlCommand.startsWith("web:doRechargeSuccess")) {
            // Not consumed, so the page's own navigation continues.
            return false;
        } else if (urlCommand.indexOf("cmcc/bind/callback.do") > 0) {
            Map<String, String> queryMap = null;

            // This callback URL is split on '&', unlike the "web:" commands, which use ';'. A
            // non-empty "msisdn" is saved as an account of type -6 and a login is submitted with
            // it. The URL still loads.
            queryMap = UrlUtil.parse(urlCommand, "&");

            String mobile = queryMap.get("msisdn");
            if (null != mobile && mobile.length() > 0) {
                LoginResult result = new LoginResult(-6);
                result.setAccount(mobile);
                ManagerWeiboAccount.saveAccount(BrowserActivity.this,
                        PRISService.getInstance().getAccountId(), result);
                PRISAPI.getInstance().submitLoginRequest(
                        ManagerWeiboAccount.getLoginResult(result.getType()));
            }
            return false;
        } else if (urlCommand.startsWith("web:doBindCmccMobileSuccess")) {
            // Same save and login as the callback URL, but the mobile number comes from the
            // "mobile" key of a ';'-separated query.
            Map<String, String> queryMap = parseQueryMap(urlCommand);
            String mobile = queryMap.get("mobile");
            if (null != mobile && mobile.length() > 0) {
                LoginResult result = new LoginResult(-6);
                result.setAccount(mobile);
                ManagerWeiboAccount.saveAccount(BrowserActivity.this,
                        PRISService.getInstance().getAccountId(), result);
                PRISAPI.getInstance().submitLoginRequest(
                        ManagerWeiboAccount.getLoginResult(result.getType()));
            }
            return false;
        } else if (urlCommand.startsWith("web:doUnBindCmccMobileSuccess")) {
            // Deletes the type -6 account and submits a login with an empty result of that type;
            // the page still navigates.
            ManagerWeiboAccount.deleteAccount(this, -6);
            LoginResult result = new LoginResult(-6);
            PRISAPI.getInstance().submitLoginRequest(result);
            return false;
        } else if (PrisAppLike.shouldUrlOverLoading(this, view, urlCommand)) {
            return true;
        } else if (urlCommand.startsWith("web:getbookreadclick;")) {
            Map<String, String> params = parseQueryMap(urlCommand);
            String bookId = params.get("sourceid");
            if (!TextUtils.isEmpty(bookId)) {
                // Opens the book for immediate reading using a Subscribe built with type 8, then
                // asks the page to step back so the click page is not left on screen.
                SubsInfoActivity.launchWithImmediateRead(BrowserActivity.this, new Subscribe(bookId, 8), true);
                webView.loadUrl("javascript:active.gotoprevpage()");
            }
            return true;
        } else if (urlCommand.startsWith("web:getsourcereadclick;")) {
            Map<String, String> params = parseQueryMap(urlCommand);
            String bookId = params.get("sourceid");
            if (!TextUtils.isEmpty(bookId)) {
                // Same as the book-read click, but with a Subscribe built from the id alone.
                SubsInfoActivity.launchWithImmediateRead(BrowserActivity.this, new Subscribe(bookId), true);
                webView.loadUrl("javascript:active.gotoprevpage()");
            }
            return true;
        } else if (urlCommand.startsWith("web:gotoprevpage")) {
            Map<String, String> params = parseQueryMap(urlCommand);
            String str = params.get("n");
            if (null != webView) {
                // The step count defaults to 1 when "n" is missing or not a number; for example,
                // "n=2" calls goBackOrForward(-2).
                int n = 1;
                try {
                    n = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    // empty
                }
                webView.goBackOrForward(n * (-1));
            }
            return false;
        } else if (urlCommand.startsWith("web:dopayforalipay")) {
            // The URL and type are stored in PayHelper before paying, because payCheckTask and
            // decodePayMsg read them later. Each "web:dopayfor" prefix stores its own type (1 to
            // 5), which the payment callbacks and notifyPayCancelled use to pick the page
            // callback.
            PayHelper.setPayData(urlCommand);
            PayHelper.setPayType(1);

            PayHelper.pay(BrowserActivity.this, 1,
                    paymentCallback, urlCommand);

            return false;
        } else if (urlCommand.startsWith("web:dopayformeizu")) {
            PayHelper.setPayData(urlCommand);
            PayHelper.setPayType(3);

            PayHelper.pay(BrowserActivity.this, 3,
                    paymentCallback, urlCommand);

            return false;
        } else if (urlCommand.startsWith("web:dopayforweixin")) {
            PayHelper.setPayData(urlCommand);
            PayHelper.setPayType(2);

            PayHelper.pay(BrowserActivity.this, 2,
                    paymentCallback, urlCommand);

            return false;
        } else if (urlCommand.startsWith("web:dopayforhuawei")) {
            PayHelper.setPayData(urlCommand);
            PayHelper.setPayType(4);

            PayHelper.pay(BrowserActivity.this, 4,
                    paymentCallback, urlCommand);

            return false;
        } else if (urlCommand.startsWith("web:dopayforoppo")) {
            PayHelper.setPayData(urlCommand);
            PayHelper.setPayType(5);

            PayHelper.pay(BrowserActivity.this, 5,
                    paymentCallback, urlCommand);

            return false;
        } else if (urlCommand.startsWith("web:getdaysign;")) {
            // Opens a new browser as type 34 with the check-in URL, rather than navigating this
            // page.
            BrowserActivity.startBrowser(this, PRISConfig.getCheckinUrl(), 0,
                    34);
            MAStatistic.trackPoint("z-32");
            return true;
        } else if (urlCommand.startsWith("web:getStatsFrom;")) {
            // Sends fromStat back to the page as a quoted string argument.
            webView.loadUrl("javascript:pris.getStatsFromCallBack('" + fromStat
                    + "')");
            return true;
        } else if (urlCommand.startsWith("web:getbookreward;")) {
            // The query after the prefix is parsed; an empty "entryid" leaves this branch without
            // returning, so the method ends with false and the URL loads.
            Map<String, String> params = Util
                    .parseQuery(urlCommand.substring("web:getbookreward;"
                            .length()));
            String entryId = params.get("entryid");
            if (!TextUtils.isEmpty(entryId)) {
                RewardFansActivity.start(this, entryId);
                MAStatistic.trackPoint("z-30");
                return true;
            }
        } else if (urlCommand.startsWith("web:getbookcomment;")) {
            Map<String, String> params = Util
                    .parseQuery(urlCommand.substring("web:getbookcomment;"
                            .length()));
            String entryId = params.get("entryid");
            if (!TextUtils.isEmpty(entryId)) {
                BookCommentActivity.start(this, entryId);
                MAStatistic.trackPoint("z-31");
                return true;
            }
        } else if (urlCommand.startsWith("openapp.jdmobile://") || urlCommand.startsWith("weixin://wap/pay?")
                || urlCommand.startsWith("alipays://platformapi/startApp?") || urlCommand.startsWith("necomics://")
                || urlCommand.startsWith("intent://dangdang://")) {
            // These app schemes are handed to the system as ACTION_VIEW in a new task. Any
            // failure, such as no app to handle the scheme, is only logged, and the URL is still
            // consumed.
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(urlCommand));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (urlCommand.startsWith("web:commentClient")) {
            PRISActivitySetting.openAppMarket((Context) this);
            return true;
        } else if (urlCommand.startsWith(ProtocolConstant.baseUrl + "/subscribe/notify.json")) {
            // The listener is told of success only when the URL ends with "wabp_result=000"; the
            // activity finishes in every case.
            if (null != paymentListener && urlCommand.endsWith("wabp_result=000")) {
                paymentListener.onResult(null, null);
            }
            finish();
            return true;
        } else if (urlCommand.startsWith("web:getbooksubscriptionclick;sourceid=")) {
            // The source id after the prefix is URL-decoded before the shelf check.
            addBookToShelf(URLDecoder.decode(urlCommand.substring("web:getbooksubscriptionclick;sourceid=".length())));
            return true;
        } else if (urlCommand.startsWith("web:closeCurrentPage")) {
            // Gives the caller RESULT_CANCELED before closing.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Empty ids are ignored. A book already on the shelf is reported at once with code 0;
     * otherwise the id becomes pending until shelfCallback reports.
     */
    public void addBookToShelf(String bkid) {
        if (!TextUtils.isEmpty(bkid)) {
            if (!ModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(bkid)) {
                pendingShelfBookId = bkid;
                ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(bkid);
            } else {
                notifyBookCompleted(0);
            }
        }
    }

    /**
     * The body runs through webView.post so that the JavaScript call happens on the view's thread
     * whatever thread EventBus used. The null check is repeated inside because onDestroy may set
     * webView to null before the runnable runs.
     */
    public void onEvent(final PayEventWeixin event) {
        if (null != webView) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (null != webView) {
                        webView.loadUrl("javascript:active.payforweixincallback('"
                                + event.getCode() + "')");
                    }
                }
            });
        }
    }

    public void onEvent(final RechargeEvent event) {
        if (null != webView) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (null != webView) {
                        // Always reports result 0 with total, money and hongbao from the event. A
                        // JSON error leaves the remaining keys out but still calls the page.
                        JSONObject result = new JSONObject();
                        try {
                            result.put("result", 0);
                            result.put("total", event.getTotal());
                            result.put("money", event.getMoney());
                            result.put("hongbao", event.getHongbao());
                        } catch (Exception e) {
                            // empty
                        }
                        webView.loadUrl("javascript:active.rechargecallback('"
                                + result.toString() + "')");
                    }
                }
            });
        }
    }

    /**
     * Only URLs that start with the stats host prefix get "hmc=" with the Base64 of the
     * placeholder id, joined with '&' if a '?' appears after index 0, else '?'. Other URLs, and a
     * null id, pass through unchanged. It is static because it runs both for the start URL and for
     * each navigation.
     */
    private static String appendChannelParam(String url) {
        String calldata = null;
        if (!TextUtils.isEmpty(url) && url.startsWith("http://rd.stats.example")) {
            calldata = PhoneUtil.getPlaceholderId(ContextUtil.getContext());
            if (calldata != null) {
                String entryCode = EnctryUtil.encodeBase64(calldata);
                url = (url.indexOf('?') > 0 ? url + "&" : url + "?") + "hmc=" + entryCode;
            }
        }
        return url;
    }

    /**
     * Maps "_share_<name>" to a channel number, for example "_share_email" to 9. A value without
     * the prefix, or with an unknown name, gives null, which the callers drop.
     */
    private static Integer parseShareChannel(String value) {
        Integer channel = null;
        if (value != null && value.startsWith("_share_")) {
            String name = value.substring("_share_".length());
            if ("tsina".equals(name)) {
                channel = Integer.valueOf(4);
            } else if ("ttengxun".equals(name)) {
                channel = Integer.valueOf(10);
            } else if ("yixinquan".equals(name)) {
                channel = Integer.valueOf(2);
            } else if ("yixin".equals(name)) {
                channel = Integer.valueOf(3);
            } else if ("yixinfav".equals(name)) {
                channel = Integer.valueOf(11);
            } else if ("weixinquan".equals(name)) {
                channel = Integer.valueOf(0);
            } else if ("weixin".equals(name)) {
                channel = Integer.valueOf(1);
            } else if ("alipay".equals(name)) {
                channel = Integer.valueOf(18);
            } else if ("youdaonote".equals(name)) {
                channel = Integer.valueOf(12);
            } else if ("dongtai".equals(name)) {
                channel = Integer.valueOf(5);
            } else if ("sixin".equals(name)) {
                channel = Integer.valueOf(8);
            } else if ("yinxiangnote".equals(name)) {
                channel = Integer.valueOf(13);
            } else if ("qzone".equals(name)) {
                channel = Integer.valueOf(7);
            } else if ("qqfriend".equals(name)) {
                channel = Integer.valueOf(6);
            } else if ("email".equals(name)) {
                channel = Integer.valueOf(9);
            } else if ("message".equals(name)) {
                channel = Integer.valueOf(15);
            } else if ("other".equals(name)) {
                channel = Integer.valueOf(16);
            }
        }
        return channel;
    }

    private void showShareMenu(String activity, String title, String description, String link, String topicId, String picUrl,
                               List<Integer> channelList) {
        // An empty list gets channels 5 and 8 and is inflated in its titled mode. The list passed
        // in is modified, which is why the share button in setShareConfig passes a fresh copy on
        // each tap.
        if (channelList.size() == 0) {
            channelList.add(Integer.valueOf(5));
            channelList.add(Integer.valueOf(8));
            shareMenu.inflateItemsWithTitle(channelList, true);
        } else {
            shareMenu.inflateItemsWithTitle(channelList, false);
        }
        // A new listener per menu; its constructor also updates shareTitle and topicId on the
        // activity.
        shareMenu.setShareListener(new ShareListener(activity, title, description, link, topicId, picUrl));
        shareMenu.showAtLocation(getContentView(), getContentView().getWidth(), getContentView().getHeight(), 0);
    }

    /**
     * Sends code 0 when fromWeb is true and 1 otherwise, with empty message and platform, to the
     * page's "shareComplete" handler.
     */
    private void notifyShareComplete(boolean fromWeb) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", fromWeb ? 0 : 1);
            json.put("message", "");
            json.put("platform", "");
            webView.callHandler("shareComplete", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyBookCompleted(int code) {
        if (webView != null) {
            // For example, code -1 becomes {"code":"-1"}, which is URL-encoded and passed to
            // getBookCompleted as a quoted string. The shelf is then refreshed from the servers.
            String result = String.format("{\"code\":\"%d\"}", Integer.valueOf(code));
            webView.loadUrl("javascript:active.getBookCompleted('"
                    + URLEncoder.encode(result) + "')");

            ModuleServiceManager.getInstance().getBookShelfService().updateBookShelfFromServers();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. 101 is the login screen started by "getLoginUserToken": after
        // login, requestPageByUrl fetches the token, which onStringLoaded delivers. 102 is the
        // forward screen started by the share actions.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 101:
                        requestPageByUrl();
                        break;
                    case 102:
                        notifyShareComplete(true);
                        if (!TextUtils.isEmpty(topicId)) {
                            SocialService.shareTopic(new TopicEntry(topicId),
                                    null, shareChannel, "");
                        }
                        break;
                }
                break;
        }
    }

    /**
     * With a listener, the caller gets the package id; without one, an option request is submitted
     * instead. The package is added to the shelf in both cases.
     */
    private void doBaoyueSuccess(String id) {
        if (null != paymentListener) {
            paymentListener.onResult(id, null);
        } else {
            PRISAPI.getInstance().submitOptionRequest(id, false, false, 0);
        }

        ModuleServiceManager.getInstance().getBookShelfService().addShelfBaoyue(id);
    }

    /**
     * With a listener, local pay status is updated before the listener is told. Non-empty
     * chapterIds are split on commas; for example, "c1,c2" marks two chapters. With no chapters,
     * the whole book is marked. Without a listener, the subscription is cached and requestId is
     * replaced.
     */
    private void onBuySuccess(String bookId, String chapterId, String type) {
        if (paymentListener != null) {
            // Baoyue purchases are reported through doTradeBaoYueSuccess instead, so this path
            // stops without touching local state.
            if (type != null && type.equals("baoyue")) {
                return;
            }
            Context context = ContextUtil.getContext();
            String userName = PRISService.getInstance().getAccountId();

            if (chapterId != null && chapterId.length() > 0) {
                ManagerBook.updateCatalogPayStatus(context, userName, bookId, chapterId.split(","));
            } else {
                BookState state = ManagerBook.getBookState(context, userName, bookId);

                // For a stored book whose vip value is 2, the payment flag is set to 1, every
                // catalog entry is marked, and bit 0x100 is added to the temporary subscribe's
                // state; other books only get their catalog marked.
                if ((state != null) &&
                        (state.vip == 2)) {
                    state.payment = 1;
                    ManagerBook.saveBookState(context, userName, bookId, state);
                    ManagerBook.updateCatalogPayStatus(context, userName, bookId,
                            (String[]) null);
                    Subscribe sub = ManagerTmpSubscribe.resolveSubscribe(
                            context, userName, new Subscribe(bookId, null, 8));
                    if (sub != null) {
                        sub.setBookState(sub.getBookState()
                                | 0x100);
                        ManagerTmpSubscribe.updateBookState(context,
                                userName, sub);
                    }
                } else {
                    ManagerBook.updateCatalogPayStatus(context, userName, bookId,
                            (String[]) null);
                }
            }

            paymentListener.onResult(bookId, chapterId);

            // A CM-read purchase closes the browser once the listener has been told.
            if (subscribe != null && subscribe.isBookCMRead()) {
                finish();
            }
        } else {
            requestId = PRISAPI.getInstance().cacheSubscription(subscribe, 1);
        }

    }

    /**
     * "web:" commands separate their parameters with ';', so this parser is used for them instead
     * of the '&' form.
     */
    public static Map<String, String> parseQueryMap(String query) {
        return UrlUtil.parse(query, ";");
    }

    /**
     * Called from the share worker threads, because it opens a network stream on the calling
     * thread. The stream is closed even if decoding throws. A null result from decodeStream passes
     * through as a share without an image.
     */
    private static Bitmap decodeBitmapFromUrl(String picUrl) throws IOException {
        InputStream in = new URL(picUrl).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Sends the WebView's current URL, or null when the view is not bound; the answer arrives
     * through prisCallback for the new requestId.
     */
    private void requestPageByUrl() {
        String currentUrl = null;
        if (webView != null) {
            currentUrl = webView.getUrl();
        }
        requestId = PRISAPI.getInstance().submitStringRequest(currentUrl);
    }


    /**
     * DES-encrypts the resolved account as UTF-8, then Base64-encodes it with default flags and
     * URL-encodes it. It returns null when encryption fails, which types 0, 9 and 10 treat like a
     * logged-out user.
     */
    private String getEncodedUserId() {
        byte[] userCode = EnctryUtil.encryptDes(PRISService.getInstance()
                .getResolvedAccount(), "UTF-8", desEncryptKey);
        if (userCode == null) {
            return null;
        }
        return URLEncoder.encode(Base64.encodeToString(userCode, Base64.DEFAULT));
    }

    private String getGuestUserId() {
        // Same encoding as getEncodedUserId, applied to the fixed account "0"; used for pages that
        // also serve logged-out users.
        byte[] userCode = EnctryUtil.encryptDes("0", "UTF-8", desEncryptKey);
        if (userCode == null) {
            return null;
        }
        return URLEncoder.encode(Base64.encodeToString(userCode, Base64.DEFAULT));
    }

    @Override
    public void onPause() {
        // The WebView is paused only after a page has finished, through its public onPause method
        // looked up by reflection; any failure is ignored.
        if (pageFinished) {
            // 通过反射暂停WebView
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause")
                        .invoke(webView);
            } catch (Exception ignored) {
            }
        }
        super.onPause();
    }

    private void onCommentClientComplete() {
        // Only a "commentClient" handler run with no navigation since then counts; the flag is
        // cleared so that the next resume does not log again.
        if (!TextUtils.isEmpty(lastJsCommand) && webView != null && lastJsCommand.startsWith("commentClient")) {
            Log.d("commentClient", "commentClientComplete success");
            lastJsCommand = null;
        }
    }

    @Override
    public void onResume() {
        // Runs before the base class resumes; the 500 ms delay gives a pay result delivered on
        // return time to reset PayHelper before the check.
        handler.postDelayed(payCheckTask, 500L);

        try {
            onCommentClientComplete();

            if (null != webView) {
                Class.forName("android.webkit.WebView").getMethod("onResume")
                        .invoke(webView);
            }
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    private void notifyPayCancelled(int paytpye) {
        // Pay state is reset first, so a later resume cannot report the same payment twice.
        PayHelper.setPayData(null);
        PayHelper.setPayType(0);

        if (null != webView) {
            // Each pay type gets '-2' on its own page callback; type 0, or any other value, sends
            // nothing.
            switch (paytpye) {
                case 1: {
                    webView.loadUrl("javascript:active.payforalipaycallback('-2')");
                }
                break;

                case 2: {
                    webView.loadUrl("javascript:active.payforweixincallback('-2')");
                }
                break;
                case 3: {
                    webView.loadUrl("javascript:active.payformeizucallback('-2')");
                }
                break;
                case 4: {
                    webView.loadUrl("javascript:active.payforhuaweicallback('-2')");
                }
                break;
                case 5: {
                    webView.loadUrl("javascript:active.payforoppocallback('-2')");
                }
                break;

            }
        }
    }

    class CustomWebViewClient extends BridgeClient {

        @Override
        public boolean handleReceivedError(WebView view, int errorCode, String description,
                                           String failingUrl) {
            NTLog.e("BridgeClient", "BrowserActivity onReceivedError errorcode : " + errorCode + " description : " + description + " failingUrl : " + failingUrl);
            // Sets loadFailed, so the handlePageFinished that follows keeps the content hidden
            // behind the fail view.
            showLoadFailed();
            return super.handleReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void handlePageStarted(WebView view, String url, Bitmap favicon) {
            // Start time of the latest page; handlePageFinished and finish measure the ad timing
            // from it.
            startTime = System.currentTimeMillis();
            super.handlePageStarted(view, url, favicon);
        }

        @Override
        public void handlePageFinished(WebView view, String url) {
            // For type 57, each finished page reports "ad-2" and "x-38" with the milliseconds
            // since that page started; for example, a start at 1000 and a finish at 2500 report
            // "1500".
            if (type == 57) {
                MAStatistic.trackPoint("ad-2", adId, flightId);
                long spendingtime = System.currentTimeMillis() - startTime;
                MAStatistic.trackPoint("x-38", adId, adLocation, String.valueOf(spendingtime));
            }
            // After the first finish, onPause starts pausing the WebView.
            pageFinished = true;
            // 关闭等待框
            dismissLoadingDialog();
            // A failed load leaves the fail view in place; the flag is reset afterwards, so only
            // this one finish is skipped.
            if (!loadFailed) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    updateTitle(view.getTitle());
                }
                showContent();
            }
            loadFailed = false;
            super.handlePageFinished(view, url);
        }

        @Override
        public boolean handleUrlLoading(WebView view, String url) {
            // App commands are handled first; anything else gets the channel parameter before the
            // bridge client decides.
            if (handleUrlCommand(view, url)) {
                return true;
            }
            return super.handleUrlLoading(view, appendChannelParam(url));
        }

        @Override
        public boolean handleSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The user chooses in a dialog whether the load continues or is cancelled. Returning
            // true tells the bridge client that the error is handled here.
            AlertDialog.Builder dialog = new AlertDialog.Builder(BrowserActivity.this);
            dialog.setMessage(R.string.browser_error_ssl_notification);
            dialog.setPositiveButton(R.string.browser_error_ssl_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
            dialog.setNegativeButton(R.string.browser_error_ssl_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            dialog.create().show();
            return true;
        }
    }


    class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles are ignored while a load has failed, so the error page's title does not
            // replace the last good one.
            if (!loadFailed) {
                updateTitle(title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    protected void onDestroy() {
        // Callbacks and listeners are removed first, so that no result arrives once the WebView
        // below has been destroyed.
        PRISAPI.getInstance().removeCallback(prisCallback);
        WXEntryActivity.removeResponseListener(wxResponseListener);
        YXEntryActivity.removeResponseListener(yxResponseListener);
        ShareEntryActivity.removeResponseListener(apResponseListener);

        EventBus.getDefault().unregister(this);

        // After this, handleJsCommand would find the map null, so the WebView is torn down in the
        // same method before any further bridge call can arrive.
        if (null != callbacks) {
            callbacks.clear();
            callbacks = null;
        }

        // Cleared here because it is static and would otherwise keep the caller's listener after
        // this screen is gone.
        BrowserActivity.paymentListener = null;

        // The view is hidden and detached from its parent before destroy(), and the field is set
        // to null so that posted runnables and event handlers skip it.
        if (null != webView) {
            webView.setVisibility(View.GONE);
            if (webViewLayout != null) {
                webViewLayout.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        if (shareMenu != null) {
            shareMenu.release();
            shareMenu = null;
        }

        // POST requests started by "wapChannel" are cancelled, so their callbacks do not call a
        // destroyed bridge.
        if (postRequests != null) {
            for (Iterator<PostBaseRequest> iterator = postRequests.iterator(); iterator.hasNext(); ) {
                PostBaseRequest post = iterator.next();
                post.cancel();
            }

            postRequests.clear();
        }

        if (getRequests != null) {
            for (Iterator<GetBaseRequest> iterator = getRequests.iterator(); iterator.hasNext(); ) {
                GetBaseRequest get = iterator.next();
                get.cancel();
            }
            getRequests.clear();
        }

        lastJsCommand = null;

        // The pending pay check is removed and PayHelper is reset and destroyed, so no pay state
        // survives into the next screen.
        handler.removeCallbacks(payCheckTask);
        PayHelper.setPayData(null);
        PayHelper.setPayType(0);
        PayHelper.destroy();

        ModuleServiceManager.getInstance().getBookShelfService().removeShelfCallBackListener(shelfCallback);

        super.onDestroy();
    }

    @Override
    public void finish() {
        // For type 57, closing reports "x-39" with the time since the last page started, and
        // "ad-3". Every exit path here, including the close text, goBack and the bridge close
        // commands, goes through this method.
        if (type == 57) {
            long spendingtime = System.currentTimeMillis() - startTime;
            MAStatistic.trackPoint("x-39", adId, adLocation, String.valueOf(spendingtime));
            MAStatistic.trackPoint("ad-3", adId, flightId);
        }
        super.finish();
    }

    @Override
    protected void goBack() {
        // The exit statistics are recorded before finishing, just as a back key press with no
        // history does.
        recordExitStat();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, the WebView steps back and only the pre-finish stats are recorded. Without
        // history, the exit stats are recorded and the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                recordPreFinishStat();
                webView.goBack();
                return true;
            }
            recordExitStat();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void recordPreFinishStat() {
        // The original URL decides which step-back point is recorded for each fromStat; fromStat
        // values without a case, or a page that matches none of the paths, record nothing.
        String currrentUrl = webView.getOriginalUrl();
        if (!TextUtils.isEmpty(currrentUrl)) {
            switch (fromStat) {
                case 1:
                    if (currrentUrl.indexOf("/recharge/list.do") > 0) {
                        MAStatistic.trackPoint("h-2");
                    } else if (currrentUrl.indexOf("/recharge/form.do") > 0) {
                        MAStatistic.trackPoint("d2-15");
                    }
                    break;
                case 4:
                    if (currrentUrl.indexOf("/recharge/preview.do") > 0 || currrentUrl.indexOf("/trade/build/articles.do") > 0 || currrentUrl.indexOf("/trade/build/article.do") > 0 || currrentUrl.indexOf("/trade/article/select.do") > 0) {
                        MAStatistic.trackPoint("h-17");
                    } else if (currrentUrl.indexOf("/recharge/form.do") > 0) {
                        MAStatistic.trackPoint("h-20");
                    }
                    break;
                case 5:
                    if (currrentUrl.indexOf("/recharge/form.do") > 0) {
                        MAStatistic.trackPoint("h-26");
                    }
                    break;
                case 6:
                    if (currrentUrl.indexOf("/recharge/preview.do") > 0 || currrentUrl.indexOf("/trade/build/articles.do") > 0 || currrentUrl.indexOf("/trade/build/article.do") > 0 || currrentUrl.indexOf("/trade/article/select.do") > 0) {
                        MAStatistic.trackPoint("h-30");
                    } else if (currrentUrl.indexOf("/recharge/form.do") > 0) {
                        MAStatistic.trackPoint("h-33");
                    }
                    break;
                case 7:
                    if (currrentUrl.indexOf("/recharge/form.do") > 0) {
                        MAStatistic.trackPoint("h-39");
                    }
                    break;
                case 8:
                    if (currrentUrl.indexOf("/recharge/preview.do") > 0 || currrentUrl.indexOf("/trade/build/articles.do") > 0 || currrentUrl.indexOf("/trade/build/article.do") > 0 || currrentUrl.indexOf("/trade/article/select.do") > 0) {
                        MAStatistic.trackPoint("h-44");
                    } else if (currrentUrl.indexOf("/recharge/form.do") > 0) {
                        MAStatistic.trackPoint("h-47");
                    }
                    break;
                case 9:
                    if (currrentUrl.indexOf("/recharge/form.do") > 0) {
                        MAStatistic.trackPoint("h-53");
                    }
                    break;
                case 10:
                    if (currrentUrl.indexOf("/recharge/form.do") > 0) {
                        MAStatistic.trackPoint("h-59");
                    }
                    break;
                default:
            }
        }

        // Separately from fromStat, leaving one of the trade-build or recharge-preview pages
        // records "h1-9".
        String successUrl = webView.getUrl();
        if (!TextUtils.isEmpty(successUrl)) {
            if (successUrl.indexOf("/trade/build/article.do") > 0 || successUrl.indexOf("/trade/build/articles.do") > 0 || successUrl.indexOf("/trade/build/book.do") > 0 || successUrl.indexOf("/recharge/preview.do") > 0) {
                MAStatistic.trackPoint("h1-9");
            }
        }
    }

    private void recordExitStat() {

        // The type decides one point first. For type 1, fromType 8 records "e1-50" with the book
        // id, and every other fromType records two points.
        if ((type == 34) || (type == 55)) {
            MAStatistic.trackPoint("d6-1");
        } else if (type == 35) {
            MAStatistic.trackPoint("d4-5");
        } else if (type == 2) {
            MAStatistic.trackPoint("d2-1");
        } else if (type == 33) {
            MAStatistic.trackPoint("d13-2");
        } else if (type == 53) {
            MAStatistic.trackPoint("d14-3");
        } else if (type == 1) {
            if (fromType == 8) {
                MAStatistic.trackPoint("e1-50", bookId);
            } else {
                MAStatistic.trackPoint("d2-9");
                MAStatistic.trackPoint("h2-11");
            }
        }

        // A second point comes from fromStat; values 0, 2 and anything above 10 add nothing.
        switch (fromStat) {
            case 1:
                MAStatistic.trackPoint("h-2");
                break;
            case 3:
                MAStatistic.trackPoint("h-10");
                break;
            case 4:
                MAStatistic.trackPoint("h-14");
                break;
            case 5:
                MAStatistic.trackPoint("h-23");
                break;
            case 6:
                MAStatistic.trackPoint("h-28");
                break;
            case 7:
                MAStatistic.trackPoint("h-36");
                break;
            case 8:
                MAStatistic.trackPoint("h-42");
                break;
            case 9:
                MAStatistic.trackPoint("h-50");
                break;
            case 10:
                MAStatistic.trackPoint("h-56");
                break;
            default:
        }
        // The page being left adds "h1-6" for the select or preview pages, or "h1-9" for the build
        // pages and the recharge form.
        String cancelUrl = webView.getUrl();
        if (!TextUtils.isEmpty(cancelUrl)) {
            if ((cancelUrl.indexOf("/trade/article/select.do") > 0) || (cancelUrl.indexOf("/recharge/preview.do") > 0)) {
                MAStatistic.trackPoint("h1-6");
            } else if ((cancelUrl.indexOf("/trade/build/article.do") > 0) || (cancelUrl.indexOf("/trade/build/articles.do") > 0) || (cancelUrl.indexOf("/trade/build/book.do") > 0) || (cancelUrl.indexOf("/recharge/form.do") > 0)) {
                MAStatistic.trackPoint("h1-9");
            }
        }
    }


    private void showTipsPage(WebView view) {
        // The local tips page is chosen to match the current night mode setting.
        if (PRISActivitySetting.isNightMode(this)) {
            view.loadUrl("file:///android_asset/tipshtml/tips_night.html");
        } else {
            view.loadUrl("file:///android_asset/tipshtml/tips.html");
        }
    }

    /**
     * Saves {reg, time} in preferences, where requestRegControl reads it back, and then saves
     * alarm "0" of type 2. The alarm is marked deleted unless enable is exactly "1"; it is saved
     * even when deleted, which replaces any earlier schedule.
     */
    private static void scheduleRegAlarm(String enable, String time) {
        JSONObject state = new JSONObject();
        try {
            state.put("reg", enable);
            state.put("time", time);
        } catch (Exception e) {
            // empty
        }

        PrefConfig.setRegNotifyInfo(state);

        AlarmSchedule regScheudle = new AlarmSchedule();
        regScheudle.setId("0");
        regScheudle.setType(2);
        regScheudle.setDeleted(!"1".equals(enable));

        if (!regScheudle.isDeleted()) {
            long now = System.currentTimeMillis();
            // 默认提醒时间为20点后随机一小时内，单位秒
            long newTime = 20 * 3600 +
                    new SecureRandom().nextInt(3600);
            try {
                newTime = Integer.parseInt(time);
            } catch (Exception e) {
                // empty
            }

            // Midnight today in local time is the base. For example, time "72000" with the current
            // time at 21:00 gives 20:00 today, which has passed, so 86400000 ms are added and the
            // alarm is set for 20:00 tomorrow.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);

            long todayBegin = cal.getTimeInMillis();

            long alarmTime = todayBegin + newTime * 1000;
            if (now < alarmTime) {
                regScheudle.setTime(alarmTime);
            } else {
                regScheudle.setTime(alarmTime + 86400 * 1000L);
            }
        }

        AlarmService.save(regScheudle);
    }

    /**
     * Records the command name and parses data as a JSON object. Null, empty or invalid data
     * returns before the callback is stored and before any branch runs, so even handlers that use
     * no fields, such as "reload", need at least "{}". Otherwise the callback is stored under the
     * name and the branch for the name runs.
     */
    private void handleJsCommand(Context context, String command, final String data,
                                 final CallBackFunction function) {
        final String handlerName = command;
        lastJsCommand = handlerName;
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                jsonObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObject == null) {
            NTLog.i("BrowserActivity", "handleJsCommand jsonObject is null~!");
            return;
        }

        callbacks.put(handlerName, function);


        if (handlerName.equals("changeDocumentTitle")) {
            try {
                String jsTitle = jsonObject.optString("title");
                if (!TextUtils.isEmpty(jsTitle)) {
                    updateTitle(jsTitle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (handlerName.equals("reload")) {

            webView.reload();

        } else if (handlerName.equals("saveImage")) {

            String imageUrl = jsonObject.optString("url");
            if (!TextUtils.isEmpty(imageUrl)) {
                // Shows the loading dialog; the lookup result closes it through onTextRenamed or
                // onStringChanged, which also show a toast.
                showLoadingDialog();
                requestId = PRISAPI.getInstance().submitLookupByKey(imageUrl);

                PrisStatistic.trackEvent(4228);
            }
        } else if (handlerName.equals("closeCurrentWebview")) {

            finish();

        } else if (handlerName.equals("receiveLoginUserTokenSuccess")) {
            loginTokenJson = null;
        } else if (handlerName.equals("getLoginUserToken")) {
            // Not logged in with needClientLogin "false": the page gets empty keys, userName and
            // atype at once. Otherwise the login screen opens for result 101, and onActivityResult
            // continues the flow.
            if (!PRISService.getInstance().isLoggedIn()) {
                String needClientLogin = jsonObject.optString("needClientLogin");
                if (needClientLogin != null && needClientLogin.equals("false")) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("keys", "");
                        result.put("userName", "");
                        result.put("atype", "");

                        function.onCallBack(result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LoginCollectionActivity.startForResult(BrowserActivity.this,
                            5, 101);
                }
            } else {
                // Logged in: a cached token is sent once and cleared; without one, a request is
                // submitted and onStringLoaded answers through the callback stored above.
                if (null != loginTokenJson) {
                    function.onCallBack(loginTokenJson.toString());
                    loginTokenJson = null;
                } else {
                    requestPageByUrl();
                }
            }

        } else if (handlerName.equals("doTradeSuccess")) {
            // optString returns an empty string for a missing key, so a trade without "chapterIds"
            // takes the whole-book path in onBuySuccess.
            String bookId = jsonObject.optString("bookId");
            String chapterIds = jsonObject.optString("chapterIds");
            String type = jsonObject.optString("type");
            onBuySuccess(bookId, chapterIds, type);
        } else if (handlerName.equals("doTradeBaoYueSuccess")) {
            String packageId = jsonObject.optString("id");
            if (!TextUtils.isEmpty(packageId)) {
                doBaoyueSuccess(packageId);
            }
        } else if (handlerName.equals("share")) {
            if (jsonObject != null) {
                try {
                    final String activity = jsonObject.optString("activity");
                    final String title = jsonObject.optString("title");
                    final String description = jsonObject.optString("description");
                    final String picUrl = jsonObject.optString("picurl");
                    final String link = jsonObject.optString("link");
                    final String topicId = jsonObject.optString("topicId");
                    List<Integer> channelList = new LinkedList<Integer>();
                    String channel = jsonObject.optString("channel");
                    // "channel" must be a JSON array string; for example,
                    // ["_share_email","_share_x"] yields [9]. Invalid JSON throws, and the
                    // exception is caught, so no menu is shown.
                    JSONArray array = new JSONArray(channel);
                    if (array != null) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            String value = array.optString(i);
                            Integer ch = parseShareChannel(value);
                            if (ch != null) {
                                channelList.add(ch);
                            }
                        }
                    }
                    showShareMenu(activity, title, description, link, topicId, picUrl, channelList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (handlerName.equals("setShareConfig")) {
            if (jsonObject != null) {
                try {
                    final String activity = jsonObject.optString("activity");
                    final String title = jsonObject.optString("title");
                    final String description = jsonObject.optString("description");
                    final String picUrl = jsonObject.optString("picurl");
                    final String link = jsonObject.optString("link");
                    final String topicId = jsonObject.optString("topicId");
                    final List<Integer> channelList = new LinkedList<Integer>();
                    String channel = jsonObject.optString("channel");
                    JSONArray array = new JSONArray(channel);
                    if (array != null) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            String value = array.optString(i);
                            Integer ch = parseShareChannel(value);
                            if (ch != null) {
                                channelList.add(ch);
                            }
                        }
                    }
                    // Shows the header share button; each tap opens the menu with a copy of the
                    // list, because showShareMenu may add to the list it receives.
                    shareButton.setVisibility(View.VISIBLE);
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShareMenu(activity, title, description, link, topicId, picUrl, new LinkedList<Integer>(channelList));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (handlerName.equals("wapChannel")) {
            final String action = jsonObject.optString("action");
            jsonObject.optString("data");
            // Posts the action with the raw data string. On success the page gets
            // {"action":"<action>", "response":<result>}, or {} when the result is empty, for
            // example {"action":"a", "response":{"x":1}}. Errors give an empty response. The
            // request is kept so that onDestroy can cancel it.
            PostBaseRequest request = new PrisRequestPost<>()
                    .withEncodedPair(action, data)
                    .withConverter(new BaseConverter<ResponseEntity, String>() {
                        @Override
                        public String convert(ResponseEntity entity) {
                            return entity.getData().toString();
                        }
                    })
                    .withCallBack(new BaseCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            String re = "{\"action\":\"" + action.toString() + "\", \"response\":";
                            if (TextUtils.isEmpty(result)) {
                                re += "{}}";
                            } else {
                                re += result + "}";
                            }

                            function.onCallBack(re);
                        }

                        @Override
                        public void onError(ResponseError errorEntity) {
                            function.onCallBack("{\"action\":\"" + action + "\", \"response\":{}}");
                        }
                    });
            if (postRequests != null) {
                postRequests.add(request);
            }
        } else if (handlerName.equals("noticeStats")) {
            String activity = jsonObject.optString("activity");
            String position = jsonObject.optString("position");
            String data1 = jsonObject.optString("data");
            // Account pages send a ready tracking id in "data"; an empty id records nothing.
            if ("account_balance".equals(activity) || "account_gift".equals(activity) || "account_event".equals(activity) || "account_help".equals(activity)) {
                if (!TextUtils.isEmpty(data1)) {
                    MAStatistic.trackPoint(data1);
                }
            } else if ("detail".equals(activity) || "statistic".equals(activity)) {
                if (!TextUtils.isEmpty(data1)) {
                    // The data is split on ';' into a point id and its arguments; for example,
                    // "p;a;b" records point "p" with ["a","b"].
                    String[] params = data1.split(";");
                    if (params.length > 0) {
                        if (params.length > 1) {
                            String[] rest = Arrays.copyOfRange(params, 1, params.length);
                            MAStatistic.trackPoint(params[0], rest);
                        } else {
                            MAStatistic.trackPoint(params[0]);
                        }
                    }
                }
            } else if ("dailysign".equals(activity)) {
                // Daily-sign positions map to fixed tracking points, and some carry "data" as an
                // argument; unknown positions record nothing.
                if ("topAd".equals(position)) {
                    MAStatistic.trackPoint("d6-3", data1);
                } else if ("signBtn".equals(position)) {
                    MAStatistic.trackPoint("d6-4");
                } else if ("calendarBtn".equals(position)) {
                    MAStatistic.trackPoint("d6-5");
                } else if ("bonusBtn".equals(position)) {
                    MAStatistic.trackPoint("d6-6", data1);
                } else if ("entranceSwitch".equals(position)) {
                    MAStatistic.trackPoint("d6-7", data1);
                } else if ("remindSwitch".equals(position)) {
                    MAStatistic.trackPoint("d6-8", data1);
                }
            }
        } else if (handlerName.equals("setQuickSignStatus")) {
            String data1 = jsonObject.optString("data");
            // Any value other than "true", ignoring case, turns the wap sign switch off.
            if ("true".equalsIgnoreCase(data1)) {
                BaseConfig.setDailySignSwitchWap(true);
            } else {
                BaseConfig.setDailySignSwitchWap(false);
            }
        } else if (handlerName.equals("setRegControl")) {
            String switcher = jsonObject.optString("reg");
            String time = jsonObject.optString("time");
            scheduleRegAlarm(switcher, time);
        } else if (handlerName.equals("getQuickSignStatus")) {
            try {
                function.onCallBack("{\"status\":" + (BaseConfig.isDailySignSwitchWap() ? 1 : 0) + "}");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (handlerName.equals("requestRegControl")) {
            // Reads back what scheduleRegAlarm stored; a missing or empty "reg" counts as off, and
            // only "1" reports status 1.
            JSONObject info = PrefConfig.getRegNotifyInfo();
            String switcher = null;
            if (info != null) {
                switcher = info.optString("reg");
            }
            if (TextUtils.isEmpty(switcher)) {
                switcher = "0";
            }
            boolean on = switcher.equals("1");
            function.onCallBack("{\"status\":" + (on ? 1 : 0) + "}");
        } else if (handlerName.equals("setRegResult")) {
            String result = jsonObject.optString("count");
            // A non-empty "count" shows the sign dialog built from the whole JSON and marks today
            // as signed. Otherwise "res" equal to "1" marks it signed, and a dialog appears only
            // when "propmt" (the key as spelled) is non-empty.
            if (!TextUtils.isEmpty(result)) {
                DailySignDailogActivity.start(context, new DailySignIn(jsonObject));
                BaseConfig.setDailySignState(PRISService.getInstance().getAccountId(), true);
            } else {
                result = jsonObject.optString("res");
                if ("1".equals(result)) {
                    BaseConfig.setDailySignState(PRISService.getInstance().getAccountId(), true);
                    String desc = jsonObject.optString("propmt");
                    if (!TextUtils.isEmpty(desc)) {
                        DailySignDailogActivity.startWithIconUrl(context, desc, jsonObject.optString("advertUrl"));
                    }
                }
            }
        } else if (handlerName.equals("commentClient")) {
            // The lastJsCommand set above lets onResume log the return from the market; any
            // navigation in between clears it.
            PRISActivitySetting.openAppMarket((Context) this);
        } else if (handlerName.equals("openNewPage")) {
            String newUrl = jsonObject.optString("url");
            if (!TextUtils.isEmpty(newUrl)) {
                // Opens the URL in a new browser of type 56, whose case sets title -1.
                BrowserActivity.startBrowser(this, newUrl, 0, 56);
            }
        }
    }

    public void onEvent(BuyPackageSuccessEvent event) {
        try {
            JSONObject json = new JSONObject();
            // Reports code 0 on success and 1 otherwise, with the package id, to the page's
            // "buyPackageCallback" handler.
            json.put("code", event.isSuccess() ? 0 : 1);
            json.put("pid", event.getPid());
            webView.callHandler("buyPackageCallback", json.toString());
        } catch (Exception e) {
            //empty
        }
    }

    public void onEvent(BuySuccessEvent event) {
        notifyBuyBookCallback(event.isSuccess(), event.getBookId());
    }

    private void notifyBuyBookCallback(boolean success, String bookId) {
        // Events without a book id are dropped; otherwise the page gets code 0 or -1 with the book
        // id.
        if (!TextUtils.isEmpty(bookId)) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", success ? 0 : -1);
                json.put("bookid", bookId);
                webView.callHandler("buyBookCallback", json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only records the "h3-17" tracking point; the page is told through the type-specific
     * callbacks in onSucceeded. It reads PayHelper's data, so it must run before that data is
     * reset.
     */
    private void notifyPaySuccess(int payType) {
        String emptyPayMsg = URLEncoder.encode("pay success emptyPayMsg");

        String encodePayMsg;
        if (!TextUtils.isEmpty(PayHelper.getPayData())) {
            encodePayMsg = URLEncoder.encode(decodePayMsg(PayHelper.getPayData()));
        } else {
            encodePayMsg = emptyPayMsg;
        }

        MAStatistic.trackPoint("h3-17", "2", String.valueOf(payType), encodePayMsg);

    }

    private void notifyPayFailed(int payType, int errorType,
                                 int errorCode, String errorMsg) {
        // Records "h3-18" with the decrypted pay message, or a fixed placeholder when no pay data
        // is stored, followed by the error type, code and message.
        String emptyPayMsg = URLEncoder.encode(" pay failed emptyPayMsg");

        String encodePayMsg;
        if (!TextUtils.isEmpty(PayHelper.getPayData())) {
            encodePayMsg = URLEncoder.encode(decodePayMsg(PayHelper.getPayData()));
        } else {
            encodePayMsg = emptyPayMsg;
        }

        MAStatistic.trackPoint("h3-18", "2", String.valueOf(payType),
                encodePayMsg,
                String.valueOf(errorType),
                String.valueOf(errorCode),
                errorMsg);
    }

    private OnPaymentCallback paymentCallback = new OnPaymentCallback() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onFailed(int payType, int errorType, final PaymentError paymentError) {
            // Nothing happens once the WebView is gone, and PayHelper is then not reset.
            if (null != webView) {
                switch (payType) {
                    case 1: {
                        // Types 1 and 2 forward the error code to the page on the view's thread.
                        // Without an error object they only log error types 4 and 6 and return
                        // early, leaving the pay state set, so payCheckTask later reports '-2' on
                        // resume.
                        if (paymentError != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != webView) {
                                        webView.loadUrl("javascript:active.payforalipaycallback('" + paymentError.code + "')");
                                    }
                                }
                            });
                        } else {
                            switch (errorType) {
                                case 4:
                                case 6:
                                    NTLog.e("BrowserActivity", "onFail Type_Alipay paymentError == null code : " + errorType);
                                    break;
                            }

                            return;
                        }
                    }
                    break;

                    case 2: {
                        if (paymentError != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != webView) {
                                        webView.loadUrl("javascript:active.payforweixincallback('" + paymentError.code + "')");
                                    }
                                }
                            });
                        } else {
                            switch (errorType) {
                                case 4:
                                case 6:
                                    NTLog.e("BrowserActivity", "onFail Type_WeixinPay paymentError == null code : " + errorType);
                                    break;
                            }
                            return;
                        }
                    }
                    break;
                    case 3: {
                        // Types 3 to 5 send '-2' for error type 2 and '-1' for any other error.
                        if (errorType == 2) {
                            webView.loadUrl("javascript:active.payformeizucallback('-2')");
                            break;
                        }
                        webView.loadUrl("javascript:active.payformeizucallback('-1')");
                    }
                    break;
                    case 4: {
                        if (errorType == 2) {
                            webView.loadUrl("javascript:active.payforhuaweicallback('-2')");
                            break;
                        }
                        webView.loadUrl("javascript:active.payforhuaweicallback('-1')");
                    }
                    break;
                    case 5: {
                        if (errorType == 2) {
                            webView.loadUrl("javascript:active.payforoppocallback('-2')");
                            break;
                        }
                        webView.loadUrl("javascript:active.payforoppocallback('-1')");
                    }
                    break;
                }

                // Defaults to code 0 and a fixed message when no error object or message is given.
                // The failure is recorded before the pay state is reset, because notifyPayFailed
                // reads the stored pay data.
                try {
                    String errorMsg = "empyt pay failed msg";
                    int errorCode = 0;
                    if (paymentError != null) {
                        errorCode = paymentError.code;
                        errorMsg = paymentError.msg;
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "empyt pay failed msg";
                        }
                    }
                    notifyPayFailed(payType, errorType, errorCode, errorMsg);
                    PayHelper.setPayData(null);
                    PayHelper.setPayType(0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public void onPrepared(int payType) {

        }

        @Override
        public void onSubmitted(int payType, String extraData) {
            // Passes the order data through to PayHelper with its pay type.
            PayHelper.submitOrder(payType, extraData);
        }

        @Override
        public void onSucceeded(int payType) {
            if (null != webView) {
                // Type 1 reports '9000' and the others report '0'; type 2 is posted to the view's
                // thread like the type 2 failure path.
                switch (payType) {
                    case 1: {
                        webView.loadUrl("javascript:active.payforalipaycallback('9000')");
                    }
                    break;

                    case 2: {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != webView) {
                                    webView.loadUrl("javascript:active.payforweixincallback('0')");
                                }
                            }
                        });
                    }
                    break;
                    case 3: {
                        webView.loadUrl("javascript:active.payformeizucallback('0')");

                    }
                    break;
                    case 4: {
                        webView.loadUrl("javascript:active.payforhuaweicallback('0')");
                    }
                    break;
                    case 5: {
                        webView.loadUrl("javascript:active.payforoppocallback('0')");
                    }
                    break;
                }
                // The success is recorded while the pay data is still stored, and then the pay
                // state is cleared, so payCheckTask reports nothing on the next resume.
                try {
                    notifyPaySuccess(payType);
                    PayHelper.setPayData(null);
                    PayHelper.setPayType(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private WXEntryActivity.OnWXResponseListener wxResponseListener = new WXEntryActivity.OnWXResponseListener() {

        @Override
        public void onSuccess(String respId) {
            // Only a response for the share started here counts as success; a null id, or one from
            // another share, is ignored.
            if (respId != null && pendingShareId != null && pendingShareId.equals(respId)) {
                onShareSuccess();
            }
        }

        @Override
        public void onError(String id, String reason) {
            // Every error is recorded with result 0 when a topic is set, and the page gets code 1
            // through notifyShareComplete(false).
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShareResult(topicId, TableClassColumns.WeiboAccountColumn
                        .nameForType(shareChannel),
                        0,
                        6,
                        "Activity");
            }
            notifyShareComplete(false);
        }
    };

    private ShareEntryActivity.OnAPResponseListener apResponseListener = new ShareEntryActivity.OnAPResponseListener() {
        @Override
        public void onSuccess(String respId) {
            // Same id check as the WX listener, for shares started through shareToSystem.
            if (respId != null && pendingShareId != null && pendingShareId.equals(respId)) {
                onShareSuccess();
            }
        }


        @Override
        public void onError(String id, String reason) {
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShareResult(topicId, TableClassColumns.WeiboAccountColumn
                                .nameForType(shareChannel),
                        0,
                        6,
                        "Activity");
            }
            notifyShareComplete(false);
        }
    };


    private YXEntryActivity.OnYXResponseListener yxResponseListener = new YXEntryActivity.OnYXResponseListener() {
        @Override
        public void onSuccess(String respId) {
            // Same id check, for the three YX share actions.
            if (respId != null && pendingShareId != null && pendingShareId.equals(respId)) {
                onShareSuccess();
            }
        }

        @Override
        public void onError(String id, String reason) {
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShareResult(topicId, TableClassColumns.WeiboAccountColumn
                                .nameForType(shareChannel),
                        0,
                        6,
                        "Activity");
            }
            notifyShareComplete(false);
        }
    };

    private QQShareUtil.QQShareResponseListener qqResponseListener = new QQShareUtil.QQShareResponseListener() {


        @Override
        public void onSuccess() {
            // This listener has no id to check, so every success report counts.
            onShareSuccess();
        }

        @Override
        public void onFailure(String reason) {
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShareResult(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareChannel),
                        0,
                        6,
                        "Activity");
            }
            notifyShareComplete(false);
        }
    };

    /**
     * Splits the stored pay URL on ';', takes "data", URL-decodes it, Base64-decodes it and
     * DES-decrypts it with the same key used for user ids. Empty input or missing data gives a
     * fixed placeholder message instead.
     */
    private String decodePayMsg(String payUrl) {
        String payMsg;
        if (TextUtils.isEmpty(payUrl)) {
            payMsg = "url is emptyPayMsg";
        } else {
            Map<String, String> map = UrlUtil.parse(payUrl, ";");
            String payData = map.get("data");
            if (TextUtils.isEmpty(payData)) {
                payMsg = "data is emptyPayMsg";
            } else {
                payMsg = EnctryUtil.decryptDes(com.netease.util.Base64.decode(URLDecoder.decode(payData)), "UTF-8",
                        MBlogToken.getDesEncryptKey());
            }
        }

        return payMsg;
    }

    private void onShareSuccess() {
        // A topic share is also sent to SocialService and recorded with result 1 before the page
        // gets code 0; the general share stat uses shareTitle and shareChannel as they are at that
        // moment.
        if (!TextUtils.isEmpty(topicId)) {
            SocialService.shareTopic(new TopicEntry(topicId), null, shareChannel, "");
            PrisStatistic.trackShareResult(topicId,
                    TableClassColumns.WeiboAccountColumn.nameForType(shareChannel),
                    1,
                    6,
                    "Activity");
        }
        notifyShareComplete(true);
        PrisStatistic.trackShare(
                shareTitle, TableClassColumns.WeiboAccountColumn
                        .nameForType(shareChannel),
                1,
                5,
                "Activity");
    }

    public void setTranslucentStatusBar(Activity activity) {
        setStatusBarColor(activity, android.R.color.transparent);
    }

    public void setStatusBarColor(Activity activity, int colorRes) {
        // Applies only on API 21 and later: clears the translucent flag, lays the content out
        // under the status bar, and paints the bar in the given color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }


    /**
     * Captures one page's share data for the menu. Actions that hand off to another app or screen
     * set shareChannel and wait for a response listener or request code 102 before telling the
     * page. The others call notifyShareComplete(true) as soon as they have started.
     */
    class ShareListener implements ShareListsMenu.IShareListener {
        String activity;
        String title;
        String description;
        String link;
        String topicId;
        String picUrl;

        public ShareListener(String act, String tit, String desc, String link, String topicId, String picUrl) {
            this.activity = act;
            this.title = tit;
            this.description = desc;
            this.link = link;
            this.topicId = topicId;
            this.picUrl = picUrl;
            // Written to the activity here so that the response listeners, which run after this
            // object is out of reach, report the latest menu's values.
            shareTitle = act;
            BrowserActivity.this.topicId = topicId;
        }


        @Override
        public void shareToSocialFeed() {
        }

        @Override
        public void sendToYoudaoNote() {
            shareChannel = -1;

            // Submits the note request only when PRISActivityWBSetting.confirmUnbind returns
            // false, keeps the request id, and tells the page at once.
            if (!PRISActivityWBSetting.confirmUnbind(BrowserActivity.this, CustomizationType.YoudaoNote)) {
                requestId = PRISAPI
                        .getInstance()
                        .submitDetailRequest(
                                title,
                                description,
                                picUrl, activity,
                                link, "Activity");
                requestIds.add(Integer.valueOf(requestId));
            }

            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId,
                        TableClassColumns.WeiboAccountColumn.nameForType(-1),
                        1, 6,
                        "Activity");
            }
            notifyShareComplete(true);
        }

        @Override
        public void shareToYixinTimeline() {
            // The picture is downloaded on a worker thread, because Android forbids network access
            // on the main thread. The share call and pendingShareId then run on the UI thread, so
            // the YX response listener can match the id. The stat below is recorded straight away,
            // before the share runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap;
                    if (picUrl == null) {
                        bitmap = null;
                    } else {
                        Bitmap b;
                        try {
                            b = decodeBitmapFromUrl(picUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            b = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            b = null;
                        }
                        bitmap = b;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingShareId = YXShareUtil.shareWebpage(PrisAppLike.Instance().getIYXAPI(),
                                    link, title, description, bitmap, false, 1);
                            shareChannel = 28;
                        }
                    });
                }
            }).start();
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(28),
                        1,
                        6,
                        "Activity");
            }
        }

        @Override
        public void shareToYixinCollection() {
            // Same download-then-share flow as the timeline action, with scene 2 and channel 29.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap;
                    if (picUrl == null) {
                        bitmap = null;
                    } else {
                        Bitmap b;
                        try {
                            b = decodeBitmapFromUrl(picUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            b = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            b = null;
                        }
                        bitmap = b;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingShareId = YXShareUtil.shareWebpage(PrisAppLike.Instance().getIYXAPI(),
                                    link, title, description, bitmap, false, 2);
                            shareChannel = 29;
                        }
                    });
                }
            }).start();
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(29),
                        1,
                        6,
                        "Activity");
            }
        }

        @Override
        public void shareToYixinFriend() {
            // Same flow with scene 0 and channel 27.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap;
                    if (picUrl == null) {
                        bitmap = null;
                    } else {
                        Bitmap b;
                        try {
                            b = decodeBitmapFromUrl(picUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            b = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            b = null;
                        }
                        bitmap = b;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingShareId = YXShareUtil.shareWebpage(PrisAppLike.Instance().getIYXAPI(),
                                    link, title, description, bitmap, false, 0);
                            shareChannel = 27;
                        }
                    });
                }
            }).start();
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(27),
                        1,
                        6,
                        "Activity");
            }
        }

        @Override
        public void shareToWeixinFriend() {
            // Same flow, shared through WXShareUtil with the last flag false; the WX response
            // listener reports the result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap;
                    if (picUrl == null) {
                        bitmap = null;
                    } else {
                        Bitmap b;
                        try {
                            b = decodeBitmapFromUrl(picUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            b = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            b = null;
                        }
                        bitmap = b;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingShareId = WXShareUtil.shareWebpage(PrisAppLike.Instance().getIWXAPI(),
                                    link, title, description, bitmap, false, false);
                            shareChannel = 15;
                        }
                    });
                }
            }).start();
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(15),
                        1,
                        6,
                        "Activity");
            }
        }

        @Override
        public void shareToSystem() {
            // Same flow through APShareUtil; the AP response listener matches pendingShareId.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap;
                    if (picUrl == null) {
                        bitmap = null;
                    } else {
                        Bitmap b;
                        try {
                            b = decodeBitmapFromUrl(picUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            b = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            b = null;
                        }
                        bitmap = b;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingShareId = APShareUtil.shareArticle(PrisAppLike.Instance().getIAPAPI(),
                                    link, title, description, bitmap, false, false);
                            shareChannel = 32;
                        }
                    });
                }
            }).start();
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(32),
                        1,
                        6,
                        "Activity");
            }
        }

        @Override
        public void shareToTencentWeibo() {
            shareChannel = 2;
            // Opened for request code 102, so onActivityResult tells the page and shares the topic
            // once the forward screen returns OK.
            PRISForwardActivity.launchCommentForwardForResult(BrowserActivity.this,
                    102,
                    2,
                    title, description, picUrl, link, activity, topicId,
                    "Activity");
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId,
                        TableClassColumns.WeiboAccountColumn
                                .nameForType(2),
                        1,
                        6,
                        "Activity");
            }
        }

        @Override
        public void shareToSohuWeibo() {
            shareChannel = 4;
            // Started without a result, so the page is told right away.
            PRISForwardActivity.launchCommentForward(BrowserActivity.this, 4,
                    title, description, picUrl,
                    link, activity,
                    "Activity");
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId,
                        TableClassColumns.WeiboAccountColumn
                                .nameForType(4),
                        1,
                        6,
                        "Activity");
            }
            notifyShareComplete(true);
        }

        @Override
        public void shareToPrivateMessage() {
        }

        @Override
        public void shareToAccount3() {
            shareChannel = 3;
            // Also uses request code 102; the page hears about it in onActivityResult.
            PRISForwardActivity.launchCommentForwardForResult(BrowserActivity.this,
                    102,
                    3,
                    title, description, picUrl, link, activity, topicId,
                    "Activity");
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId,
                        TableClassColumns.WeiboAccountColumn
                                .nameForType(3),
                        1,
                        6,
                        "Activity");
            }
        }

        @Override
        public void shareToAccount5() {
            shareChannel = 5;
            // Started without a result; the page is told immediately and no topic stat is
            // recorded.
            PRISForwardActivity.launchCommentForward(BrowserActivity.this, 5, title, description, picUrl, link, activity,
                    "Activity");
            notifyShareComplete(true);
        }

        @Override
        public void saveImage() {
            shareChannel = 8;
            // Calls QQShareUtil.shareWebPageToQQ with the flag true; qqResponseListener reports
            // the result.
            QQShareUtil.shareWebPageToQQ(BrowserActivity.this,
                    link, picUrl, title, description, true, qqResponseListener);
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId,
                        TableClassColumns.WeiboAccountColumn
                                .nameForType(8),
                        1,
                        6,
                        "Activity");
            }
        }

        @Override
        public void copyLink() {
            shareChannel = 14;
            // Same call with the flag false; the stat here uses channel type 19 while shareChannel
            // is set to 14.
            QQShareUtil.shareWebPageToQQ(BrowserActivity.this,
                    link, picUrl, title, description, false, qqResponseListener);
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId,
                        TableClassColumns.WeiboAccountColumn
                                .nameForType(19),
                        1, 6,
                        "Activity");
            }
        }

        @Override
        public void shareToAccount1() {
            shareChannel = 1;
            PRISForwardActivity.launchCommentForward(BrowserActivity.this, 1, title, description, picUrl, link, activity,
                    "Activity");
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId,
                        TableClassColumns.WeiboAccountColumn
                                .nameForType(1),
                        1,
                        6,
                        "Activity");
            }
            notifyShareComplete(true);

        }

        @Override
        public void shareToOtherApps() {
            // Hands off to MoreShareUtil and tells the page at once; the stat uses the page's
            // activity value.
            MoreShareUtil.share(BrowserActivity.this, title, description, picUrl, link);
            shareChannel = 24;
            notifyShareComplete(true);
            PrisStatistic.trackShare(
                    activity, TableClassColumns.WeiboAccountColumn
                            .nameForType(24),
                    1,
                    5,
                    "Activity");
        }

        @Override
        public void shareToSms() {
            // The link is appended to the description field itself. An empty result opens no SMS
            // screen, but the page is still told of completion.
            Uri smsToUri = Uri.parse("smsto:");
            if (!TextUtils.isEmpty(link)) {
                description = description + " " + link;
            }

            shareChannel = 17;

            if (!TextUtils.isEmpty(description)) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", description);
                startActivity(intent);

                PrisStatistic.trackShare(
                        activity, TableClassColumns.WeiboAccountColumn
                                .nameForType(17),
                        1, 5,
                        "Activity");
            }

            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId,
                        TableClassColumns.WeiboAccountColumn
                                .nameForType(17),
                        1, 6,
                        "Activity");
            }
            notifyShareComplete(true);
        }

        @Override
        public void shareToMail() {
            // Hands off to MailShareUtil and reports completion at once.
            MailShareUtil.share(BrowserActivity.this, title, description, picUrl, link);
            shareChannel = 21;
            notifyShareComplete(true);
            PrisStatistic.trackShare(
                    activity, TableClassColumns.WeiboAccountColumn
                            .nameForType(21),
                    1,
                    5,
                    "Activity");
        }

        @Override
        public void shareToAccount7() {
            shareChannel = 7;
            // Started without a result; completion is reported straight away.
            PRISForwardActivity.launchCommentForward(BrowserActivity.this, 7, title, description, picUrl, link, activity,
                    "Activity");
            notifyShareComplete(true);
        }

        @Override
        public void shareToWeixinTimeline() {
            // Same download-then-share flow as the friend action, with the last flag true and
            // channel 16.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap;
                    if (picUrl == null) {
                        bitmap = null;
                    } else {
                        Bitmap b;
                        try {
                            b = decodeBitmapFromUrl(picUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            b = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            b = null;
                        }
                        bitmap = b;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingShareId = WXShareUtil.shareWebpage(PrisAppLike.Instance().getIWXAPI(),
                                    link, title, description, bitmap, false, true);
                            shareChannel = 16;
                        }
                    });
                }
            }).start();
            if (!TextUtils.isEmpty(topicId)) {
                PrisStatistic.trackShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(16),
                        1,
                        6,
                        "Activity");
            }
        }

        @Override
        public void sendToEvernote() {
            // Passes no link; completion is reported right after the hand-off.
            EvernoteShareUtil.shareToEvernote(BrowserActivity.this, title, description, picUrl);
            shareChannel = 20;
            notifyShareComplete(true);
            PrisStatistic.trackShare(
                    activity, TableClassColumns.WeiboAccountColumn
                            .nameForType(20),
                    1,
                    5,
                    "Activity");
        }

        @Override
        public void shareToAccount6() {
            shareChannel = 6;
            // Started without a result; completion is reported straight away.
            PRISForwardActivity.launchCommentForward(BrowserActivity.this, 6, title, description, picUrl, link, activity,
                    "Activity");
            notifyShareComplete(true);
        }

        @Override
        public void shareToPlatformR() {
        }

    }
}

/*
 * Extends the JS-bridge WebView with app settings and three native handlers that page scripts can
 * call by name. Construction enables JavaScript, extends the user agent, accepts third-party
 * cookies where supported and registers handlers that all route into handleJsCall. That method
 * answers test and client-info requests, or turns a pageRedirect actionUrl into an in-app screen,
 * a browser page or an external intent. One redirect type also opens an account cursor with a
 * content observer; when a matching row appears, the view calls the page's bindMobileComplete
 * handler. destroy clears the stored callbacks and closes that cursor.
 */
package com.netease.pris.activity.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.Log.NTLog;
import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ContextUtil;
import com.netease.jsbridge.BridgeWebView;
import com.netease.jsbridge.CallBackFunction;
import com.netease.jsbridge.NEJBHandler;
import com.netease.library.ui.reward.RewardFansActivity;
import com.netease.library.ui.store.BookCommentActivity;
import com.netease.library.util.ActionUrlUtil;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.PRISActivityReport;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.template.TemplateCenter;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.IntentUtils;
import com.netease.pris.util.Util;
import com.netease.pris.util.WebViewUtil;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.TalkActivity;
import com.netease.social.activity.UserHomePageActivity;
import java.net.URLDecoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NeteaseWebView extends BridgeWebView {

    /**
     * Context given to the constructor; handleJsCall and its branches start activities with it.
     */
    private Context context;

    /**
     * Names exposed to page scripts. Each needs a matching branch in handleJsCall, because a name
     * without one is registered and recorded but never gets a reply.
     */
    private final String[] jsHandlerNames = { "testCallNative", "getclientinfo", "pageRedirect" };

    /**
     * Latest callback per handler name, replaced on each repeated call with that name; destroy
     * clears it and sets it to null.
     */
    private Map<String, CallBackFunction> jsCallbacks = new HashMap<String, CallBackFunction>();

    /**
     * Account rows opened lazily by observeWeiboAccount and closed by releaseCursor; null means
     * nothing is being observed.
     */
    private Cursor weiboAccountCursor = null;

    /**
     * Observer registered on weiboAccountCursor; it is created and dropped together with the
     * cursor.
     */
    private ContentObserver cursorObserver;

    /**
     * All three constructors keep the context and then run the same setup.
     */
    public NeteaseWebView(Context context) {
        super(context);
        this.context = context;
        initWebView();
    }

    public NeteaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
    }

    public NeteaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initWebView();
    }

    /**
     * Order matters for the user agent: the channel is appended first, and this view's Pris and
     * bridge tokens go after it. Handlers are registered last, once the settings are in place.
     */
    private void initWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        WebViewUtil.removeJavascriptBridges(this);
        WebViewUtil.appendChannelToUserAgent(this);
        appendUserAgent(this, getUserAgent());
        // setAcceptThirdPartyCookies exists only from Lollipop on, so older releases keep the
        // platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(NeteaseWebView.this, true);
        }
        registerJsHandlers();
    }

    /**
     * After the platform teardown, the stored callbacks are dropped and jsCallbacks is left null,
     * then the account cursor is unregistered and closed.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (jsCallbacks != null) {
            jsCallbacks.clear();
            jsCallbacks = null;
        }
        releaseCursor();
    }

    /**
     * A NullPointerException raised by the base class on a focus change is swallowed so it does
     * not leave the view; any other exception still propagates.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void loadUrl(String url) {
        // javascript: URLs go through evaluateJavascript where it is available
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only the text after the javascript: prefix is evaluated, with no result callback;
            // for example "javascript:init()" runs init().
            if (url.startsWith("javascript:")) {
                try {
                    evaluateJavascript(url.substring("javascript:".length()), null);
                } catch (Exception e) {
                    // If evaluateJavascript throws, the full URL goes to the base loadUrl instead.
                    super.loadUrl(url);
                }
                return;
            }
        }
        // Ordinary URLs, and javascript: URLs below KitKat, reach the base loadUrl unchanged.
        super.loadUrl(url);
    }

    private void registerJsHandlers() {
        for (final String jsName : jsHandlerNames) {
            // The loop variable is final, so each anonymous handler captures its own name and
            // passes it on together with the field context.
            registerHandler(jsName, new NEJBHandler() {
                @Override
                public void handle(String jsonData, CallBackFunction function) {
                    handleJsCall(context, jsName, jsonData, function);
                }
            });
        }
    }

    /**
     * 如果webview已经指定过userAgent, 那么请调用此方法追加useragent信息.
     */
    public static void appendUserAgent(WebView webView, String appendString) {
        // A null view is ignored.
        if (webView == null) {
            return;
        }
        try {
            final WebSettings settings = webView.getSettings();
            final String originalUserAgent = settings.getUserAgentString();
            StringBuilder builder = new StringBuilder();
            // Example: an existing agent A with appendString B becomes "A B", while an empty or
            // null existing agent yields just "B" with no leading space. Any exception is only
            // logged.
            if (!TextUtils.isEmpty(originalUserAgent)) {
                builder.append(originalUserAgent).append(" ");
            }
            builder.append(appendString);
            settings.setUserAgentString(builder.toString());
        } catch (Exception e) {
            NTLog.logError("NeteaseWebView", "setUserAgent exception");
        }
    }

    /**
     * Uses the application-wide context from ContextUtil, so it works from the static call in
     * initWebView. For a version name of 5.2 the result is "Pris/5.2 NEJSBridge/2.0.0".
     */
    private static String getUserAgent() {
        Context context = ContextUtil.getContext();
        StringBuilder builder = new StringBuilder();
        builder.append("Pris/").append(AndroidUtil.getVersionName(context)).append(" NEJSBridge/").append("2.0.0");
        return builder.toString();
    }

    /**
     * The context parameter is the same object as the field, since the registered handlers pass
     * the field in, so branches that use this.context and those that use context reach the same
     * target. Empty or malformed jsonData leaves pageRedirectData null. That makes pageRedirect do
     * nothing, while the other two handlers still reply.
     */
    private void handleJsCall(final Context context, String jsMethod, String jsonData, CallBackFunction function) {
        JSONObject pageRedirectData = null;
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                pageRedirectData = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Recorded before dispatch, so even a name with no branch replaces its earlier entry.
        jsCallbacks.put(jsMethod, function);
        if (jsMethod.equals("testCallNative")) {
            try {
                JSONObject json = new JSONObject();
                json.put("testCallNativeResult", "test");
                // Replies with {"testCallNativeResult":"test"} so a page can check the bridge
                // round trip.
                function.onCallBack(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (jsMethod.equals("getclientinfo")) {
            // The measured size is 0 by 0 until the view has gone through a measure pass.
            function.onCallBack(TemplateCenter.getDeviceInfoJson(ContextUtil.getContext(), getMeasuredWidth(),
                    getMeasuredHeight()));
        } else if (jsMethod.equals("pageRedirect")) {
            if (pageRedirectData != null) {
                // optString returns an empty string when actionUrl is absent, so no prefix below
                // matches and nothing happens. Prefixes are tested in order and the first match
                // wins.
                String actionUrl = pageRedirectData.optString("actionUrl");
                if (actionUrl.startsWith("nereader://yuedu.163.com/v1?")) {
                    // For URLs that ActionUrlUtil reports as type 6, observation starts before the
                    // action runs, so an account change made on the opened screen can be reported
                    // back through checkBindMobile.
                    if (ActionUrlUtil.isActionType(actionUrl, 6)) {
                        observeWeiboAccount();
                    }
                    ActionUrlUtil.handleActionUrl(this.context, actionUrl);
                } else if (actionUrl.startsWith("web:gotofeedback;")) {
                    openUserChat(context, actionUrl, "web:gotofeedback;");
                } else if (actionUrl.startsWith("web:getchat;")) {
                    openUserChat(context, actionUrl, "web:getchat;");
                } else if (actionUrl.startsWith("web:getbookdetail;")) {
                    // The text after the prefix is parsed with Util.parseQuery and only entryid is
                    // used. Here only a missing entryid is skipped, whereas the reward and comment
                    // branches also skip an empty one.
                    Map<String, String> params = Util.parseQuery(actionUrl.substring("web:getbookdetail;".length
                            ()));
                    String entryId = params.get("entryid");
                    if (entryId != null) {
                        ActivityUtil.openSubscribe(context, new Subscribe(entryId, null, 8));
                    }
                } else if (actionUrl.startsWith("web:getbookreward;")) {
                    Map<String, String> params = Util.parseQuery(actionUrl.substring("web:getbookreward;".length
                            ()));
                    String entryId = params.get("entryid");
                    if (!TextUtils.isEmpty(entryId)) {
                        RewardFansActivity.start(this.context, entryId);
                        MAStatistic.logEvent("z-30", new String[] {});
                    }
                } else if (actionUrl.startsWith("web:getbookcomment;")) {
                    Map<String, String> params = Util.parseQuery(actionUrl.substring("web:getbookcomment;"
                            .length
                            ()));
                    String entryId = params.get("entryid");
                    if (!TextUtils.isEmpty(entryId)) {
                        BookCommentActivity.start(this.context, entryId);
                        MAStatistic.logEvent("z-31", new String[] {});
                    }
                } else if (actionUrl.startsWith("web:gethtmlclick;")) {
                    // The remainder is URL-decoded before it is opened, so %2F becomes /; the
                    // one-argument decode uses the platform default charset.
                    String htmlClickUrl = URLDecoder.decode(actionUrl.substring("web:gethtmlclick;".length()));
                    IntentUtils.openUrl(context, htmlClickUrl);
                } else if (actionUrl.startsWith("web:getdaysign;")) {
                    // Opens the check-in page from PRISConfig in BrowserActivity and ignores any
                    // data in the action URL.
                    com.netease.pris.activity.BrowserActivity.startBrowser(this.context, PRISConfig.getCheckinUrl(), 0, 34);
                    MAStatistic.logEvent("z-32", new String[] {});
                } else if (actionUrl.startsWith("web:viewProfile;data=")) {
                    try {
                        // The text after the prefix is URL-encoded JSON. A uid is required and
                        // nickname may be empty. isFromMaster equal to 1 passes true to
                        // logViewProfile; any other value or a missing key passes false. Parse and
                        // launch errors are swallowed without a trace.
                        JSONObject userObj = new JSONObject(URLDecoder.decode(actionUrl.substring(
                                "web:viewProfile;data=".length())));
                        final String userId = userObj.optString("uid");
                        if (!TextUtils.isEmpty(userId)) {
                            AppUserProfileInfo profileInfo = new AppUserProfileInfo();
                            profileInfo.setNickname(userObj.optString("nickname"));
                            AppUserInfo userInfo = new AppUserInfo();
                            userInfo.setUserId(userId);
                            userInfo.setProfileInfo(profileInfo);
                            UserHomePageActivity.startWithUserInfo(context, userInfo);
                            MAStatistic.logViewProfile(userObj.optInt("isFromMaster", 0) == 1);
                        }
                    } catch (Exception e) {
                    }
                } else if (actionUrl.startsWith("neteasecomic:")) {
                    // The whole actionUrl becomes the data of a VIEW intent for whatever app
                    // handles that scheme. NEW_TASK is added because the context may not be an
                    // Activity, and a failure such as no handling app is only printed.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(actionUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 打开用户私聊界面
     */
    private static void openUserChat(Context context, String actionUrl, String originsActionUrl) {
        // The text after the matched prefix is parsed as a query whose data value holds JSON with
        // userId, nickname and tag. A logged-in user goes to TalkActivity with that tag; otherwise
        // PRISActivityReport opens with the same user and tag. Any exception, including malformed
        // data, falls back to PRISActivityReport.startWithContent with null arguments.
        Map<String, String> params = Util.parseQuery(actionUrl.substring(originsActionUrl.length()));
        JSONObject userObj;
        try {
            userObj = new JSONObject(params.get("data"));
            AppUserInfo userInfo = new AppUserInfo(userObj.optString("userId"), new AppUserProfileInfo(userObj
                    .optString("nickname"),
                    null, 0));
            if (PRISService.getInstance().isLoggedIn()) {
                TalkActivity.startChatWithTag(context, userInfo, userObj.optString("tag"), false);
            } else {
                PRISActivityReport.startWithUser(context, userInfo, userObj.optString("tag"));
            }
        } catch (Exception e) {
            PRISActivityReport.startWithContent(context, (String) null, null);
        }
    }

    /**
     * Requeries the cursor and scans for the first row whose column 5 is -5 and column 13 is 1. At
     * that row it calls the page handler bindMobileComplete with {"code":0} and stops, so one
     * check sends at most one call. Only JSON errors are caught.
     */
    private void checkBindMobile() {
        try {
            weiboAccountCursor.requery();
            if (weiboAccountCursor.moveToFirst()) {
                do {
                    final int sourceType = weiboAccountCursor.getInt(5);
                    final int ydBind = weiboAccountCursor.getInt(13);
                    if (sourceType == -5 && ydBind == 1) {
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("code", 0);
                        callHandler("bindMobileComplete", resultObj.toString());
                        break;
                    }
                } while (weiboAccountCursor.moveToNext());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The observer is unregistered before the close, and both fields are nulled so a later
     * observeWeiboAccount opens a fresh cursor.
     */
    private void releaseCursor() {
        if (weiboAccountCursor != null) {
            weiboAccountCursor.unregisterContentObserver(cursorObserver);
            weiboAccountCursor.close();
            weiboAccountCursor = null;
            cursorObserver = null;
        }
    }

    private void observeWeiboAccount() {
        // A live cursor is reused, so repeated type 6 redirects register only one observer.
        if (weiboAccountCursor == null || weiboAccountCursor.isClosed()) {
            weiboAccountCursor = ManagerWeiboAccount.queryAllAccounts(getContext());
            // new Handler() binds to the calling thread's Looper, so onChange runs on that thread.
            cursorObserver = new WBContentObserver(new Handler());
            weiboAccountCursor.registerContentObserver(cursorObserver);
        }
    }

    /**
     * A non-static inner class, so it can reach the enclosing view's cursor and checkBindMobile.
     */
    class WBContentObserver extends ContentObserver {

        public WBContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The cursor is requeried here and again inside checkBindMobile before the rows are
            // scanned.
            if (weiboAccountCursor != null && !weiboAccountCursor.isClosed()) {
                weiboAccountCursor.requery();
            }
            checkBindMobile();
            super.onChange(selfChange);
        }

    }

}

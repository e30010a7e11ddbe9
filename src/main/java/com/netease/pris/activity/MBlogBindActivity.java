/*
 * Runs an account binding or login flow for the account type given in the launch intent. A static
 * router first picks a screen for each type, and only some types reach this activity. Here
 * `onCreate` sets up a `WebView` and asks the matching service to log in, with `listener` as the
 * callback. When the service answers with status 2, the login page opens in the `WebView` or, in
 * one case, an external browser. `MblogClient` or `onNewIntent` then catches the redirect and
 * `handleCallbackUrl` or `deliverToken` passes the credentials to `authenticate`. A later status 5
 * result reports success. `bindType`, `requestId`, `authenticate` and the two browser flags are
 * shared by every step.
 */
package com.netease.pris.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.netease.Log.NTLog;
import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.VersionUtils;
import com.netease.pris.util.WebViewUtil;
import com.netease.service.mblog.Qq.QqService;
import com.netease.service.mblog.baiduwenku.BaiduWenKuService;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.sina.SinaService;
import com.netease.service.mblog.ydnote.YdNoteService;
import com.netease.service.pris.PRISService;
import com.netease.service.reader.youdao.YDReaderService;
import com.netease.social.activity.AccountManager;
import com.netease.social.activity.PAccountSetupStepOne;
import com.netease.social.activity.PhoneLoginActivity;
import com.netease.social.activity.WeiboLoginFinalStep;

public class MBlogBindActivity extends ActivityEx {

    /**
     * Progress layout shown while waiting on a service or a page; `updateViews` toggles it
     * together with `webView`.
     */
    private LinearLayout waitView;

    private WebView webView;
    /**
     * Id returned by whichever service started the login; `cancelBindLogin` hands it back to the
     * same service, chosen again by `bindType`, so the switches in `startBindLogin` and
     * `cancelBindLogin` must list the same types.
     */
    private int requestId;
    /**
     * Null until `listener` receives a status 2 `LoginResult`; the `WebView` only loads the login
     * URL after it is set, and `onPageStarted` reads its `callbackUrl`.
     */
    private LoginResult.Authenticate authenticate;
    /**
     * Taken from the "bind_type" extra; it selects the title, the service, the callback parsing
     * and the success handling, and 0 makes `onCreate` finish at once.
     */
    private int bindType;
    /**
     * True only when started through `launchLogin`; it is passed negated to the two
     * `login(boolean, listener)` calls and reroutes the success path to `WeiboLoginFinalStep`.
     */
    private boolean loginMode;

    private final String logTag = "MBlogBindActivity";
    /**
     * Set once the login page has been sent to the external browser; from then on `onNewIntent`
     * treats incoming intent data as the callback URL.
     */
    private boolean awaitingBrowserCallback = false;
    /**
     * Set by `onNewIntent` after a browser callback, so `onResume` does not close the activity
     * while the login completes.
     */
    private boolean callbackReceived = false;

    /**
     * `FLAG_ACTIVITY_NEW_TASK` lets both launchers start the activity from a non-activity context;
     * the "login" extra is what sets `loginMode`.
     */
    private static void launchLogin(Context context, int binderType){
        Intent intent = new Intent(context, MBlogBindActivity.class);
        intent.putExtra("bind_type", binderType);
        intent.putExtra("login", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void launchBind(Context context , int type){
        Intent intent = new Intent(context, MBlogBindActivity.class);
        intent.putExtra("bind_type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Shortcut for `startBindingChecked` with `checkLogin` false.
     */
    public static void startBinding(Context context, int type) {
        startBindingChecked(context, type, false);
    }

    /**
     * Routes a type to its screen. Types 2 and 3 use the login variant when `checkLogin` is set or
     * when the current login type matches (2 for type 3, 3 for type 2). For example, type 2 with
     * `checkLogin` false and `getLoginType()` 3 goes to `launchLogin`.
     */
    public static void startBindingChecked(Context context, int type, boolean checkLogin) {
        switch (type) {
            case 15:
                PrisWXEntryActivity.launchWeiXinBindActivity(context);
                break;
            case -3:
                YoudaoReaderBinderActivity.start(context);
                break;
            case 3:
                // if sina weibo client is install
                if (AndroidUtil.isPackageInstalled(context, "com.sina.weibo")) {
                    // Type 3 goes to `SinaWeiBoBinderActivity` when that package is installed; the
                    // same login-type rule picks bind or login there.
                    if (!checkLogin && PRISService.getInstance().getLoginType() != 2) {
                        SinaWeiBoBinderActivity.startBind(context);
                    } else {
                        SinaWeiBoBinderActivity.start(context, true);
                    }
                    break;
                }
                // Without the package, type 3 falls back to this activity's web flow.
                if (!checkLogin && PRISService.getInstance().getLoginType() != 2) {
                    MBlogBindActivity.launchBind(context, type);
                } else {
                    MBlogBindActivity.launchLogin(context, type);
                }
                break;
            case 2:
                if (!checkLogin && PRISService.getInstance().getLoginType() != 3) {
                    MBlogBindActivity.launchBind(context, type);
                } else {
                    MBlogBindActivity.launchLogin(context, type);
                }
                break;
            // Type -5 never reaches this activity; `checkLogin` or login type 1 sends it to phone
            // login, anything else to phone binding.
            case -5:
                if (checkLogin || PRISService.getInstance().getLoginType() == 1) {
                    PhoneLoginActivity.start(context);                                        
                } else {
                    PAccountSetupStepOne.startBindPhone(context);
                }
                break;
            // Every type without its own case, such as 1, -1 or -4, opens this activity in bind
            // mode.
            default:
                MBlogBindActivity.launchBind(context, type);
                break;
        }
    }
    
    /**
     * Maps a type to its display-name string for the title; only the listed types have a name
     * resource.
     */
    private String getBindTypeName(Context context, int type) {
        int rid = 0;
        switch (type) {
        case 1:
            rid = R.string.weibo_type_netease_name_text;
            break;
        case 2:
            rid = R.string.weibo_type_tencent_name_text;
            break;
        case 3:
            rid = R.string.weibo_type_sina_name_text;
            break;
        case 6:
            rid = R.string.weibo_type_douban_name_text;
            break;
        case 5:
            rid = R.string.weibo_type_renren_name_text;
            break;
        case 4:
            rid = R.string.weibo_type_sohu_name_text;
            break;
        case 7:
            rid = R.string.weibo_type_kaixin_name_text;
            break;
        case 15:
            rid = R.string.weibo_type_weixin_name_text;
            break;
        case -3:
            rid = R.string.youdao_reader_name_text;
            break;
        case -1:
            rid = R.string.youdao_note_name_text;
            break;
        case -4:
            rid = R.string.baidu_wenku_name_text;
            break;
        case -2:
            rid = R.string.google_reader_name_text;
            break;
        }
        return context.getString(rid);
    }
    /**
     * Reads the extras and stops with a toast when no type was given, before any layout is
     * inflated. It then configures the `WebView` and starts the service login with only the
     * progress view visible.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        final Intent intent = getIntent();
        if(intent == null){
            finish();
            return;
        }
        bindType = intent.getIntExtra("bind_type", 0);
        loginMode = intent.getBooleanExtra("login", false);
        if(bindType == 0){
            ToastUtils.showToast(this, R.string.please_select_one_weibo_account_first);
            finish();
            return;
        }
        setTitleBarEnabled(true);
        setTitle(getString(R.string.bound_account_format_text, getBindTypeName(this, bindType)));
        setContentView(R.layout.mblog_bind);
        waitView = (LinearLayout) findViewById(R.id.lay_wait);
        webView = (WebView) findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // A failure while enabling JavaScript is only logged, and setup continues.
        try {
            WebSettings setting = webView.getSettings();
            setting.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.getSettings().setSavePassword(false);
        
        WebViewUtil.removeJavascriptBridges(webView);
        
        webView.setWebViewClient(new MblogClient() {
            
            // Holds the page load until the user chooses; the positive button proceeds and the
            // negative button cancels that load.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MBlogBindActivity.this);
                builder.setMessage(R.string.browser_error_ssl_notification);
                builder.setPositiveButton(R.string.browser_error_ssl_ok, new DialogInterface.OnClickListener() {    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                }});
                builder.setNegativeButton(R.string.browser_error_ssl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                }});
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // Alerts get the default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        updateViews(true, false);
        startBindLogin();
    }


    /**
     * While `awaitingBrowserCallback` is set, the new intent's data URI is parsed as the callback
     * and `callbackReceived` is recorded. Any other new intent closes the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        NTLog.debug(logTag, "onNewIntent:" + awaitingBrowserCallback);
        super.onNewIntent(intent);
        if(awaitingBrowserCallback) {
            handleCallbackUrl(intent.getData().toString().toString());
            callbackReceived = true;
        } else {
            finish();
        }
    }
    /**
     * After the external browser was opened, coming back without a callback closes the activity.
     * `onNewIntent` runs before `onResume`, so a delivered callback sets `callbackReceived` first.
     */
    @Override
    protected void onResume() {

        NTLog.debug(logTag, "onResume:" + awaitingBrowserCallback);
        super.onResume();
        if(awaitingBrowserCallback && !callbackReceived) {
            finish();
        }
    }

    
    /**
     * Cancels the outstanding service request so `listener` is not called for a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        cancelBindLogin();
        DialogUtils.doNothing();
        super.onDestroy();
    }
    /**
     * The two flags are independent; a status 2 result shows both views, so the progress bar stays
     * up until `onPageFinished`.
     */
    private void updateViews(boolean showProg, boolean showWeb) {
        waitView.setVisibility(showProg ? View.VISIBLE : View.GONE);
        if(showWeb) {
            webView.setVisibility(View.VISIBLE);
            webView.requestFocus();
        } else {
            webView.setVisibility(View.GONE);
        }
    }


    /**
     * Watches the login pages so the callback redirect is handled in the app instead of being
     * loaded.
     */
    class MblogClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            updateViews(false, true);
        }

        /**
         * Type -4 completes once a URL carries a non-empty "&ssid=" value; the cookie for that URL
         * becomes the token.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap facivon) {
            NTLog.debug(logTag, "MblogClient onPageStarted url: " + url);
            if(bindType == -4) {
                // baidu wenku cookies
                int index = url.indexOf("&ssid=");
                // `"&ssid=".length()` is 6. With "a?u=1&ssid=&t=2", `index` is 5 and the next "&"
                // after it sits at 11 = 5 + 6, so an empty value is rejected. A value ending the
                // URL but empty is rejected by the length check.
                if(index > 0 && url.indexOf("&", index + 1 ) != index + "&ssid=".length() && index + "&ssid=".length() != url.length()){
                    String cookie = CookieManager.getInstance().getCookie(url);
                    updateViews(true, false);
                    deliverToken(cookie);
                    // Replaces the callback page with a blank heading page so its content is never
                    // rendered.
                    view.loadDataWithBaseURL(null, wrapHtml(""), "text/html", "UTF-8", null);
                    return;
                }
            } else {
                // Every other type completes when the navigation starts with the `callbackUrl` the
                // service supplied.
                if(url.startsWith(authenticate.callbackUrl)) {
                    updateViews(true, false);
                    handleCallbackUrl(url);
                    view.loadDataWithBaseURL(null, wrapHtml(""), "text/html", "UTF-8", null);
                    return;
                }
            }
            super.onPageStarted(view, url, facivon);
        }
        /**
         * Any finished page, including the blank replacement, hides progress and shows the
         * `WebView`.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            updateViews(false, true);
            super.onPageFinished(view, url);
        }
        /**
         * `sms:` links go to a `SENDTO` intent. If no app can take it, the exception is logged and
         * the method returns false, so the `WebView` tries to load the link itself, as it does for
         * every other URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url!=null && url.startsWith("sms:")) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_SENDTO,uri);
                try {
                    startActivity(it);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }
    /**
     * Only types 2, 3, -1, -4 and -3 start a request. Type -3 hides both views and starts only
     * when a main account is logged in, using its id and token.
     */
    private void startBindLogin(){
        switch (bindType) {
        case 2:
            requestId = QqService.getInstance().login(!loginMode, listener);
            break;
        case 3:
            requestId = SinaService.getInstance().login(!loginMode, listener);
            break;
        case -1:
            requestId = YdNoteService.getInstance().startLogin(listener);
            break;
        case -4:
            requestId = BaiduWenKuService.getInstance().login(listener);
            break;
        case -3:
            updateViews(false, false);
            if (PRISService.getInstance().isLoggedIn()) {
                requestId = YDReaderService.getInstance().login(
                        PRISService.getInstance().getAccountId(),
                        PRISService.getInstance().getToken(), listener);
            }
            break;
        }
    }
    /**
     * Mirrors `startBindLogin` so each request is cancelled on the service that issued it.
     */
    private void cancelBindLogin(){
        switch (bindType) {
        case 2:
            QqService.getInstance().cancel(requestId);
            break;
        case 3:
            SinaService.getInstance().cancel(requestId);
            break;
        case -1:
            YdNoteService.getInstance().cancel(requestId);
            break;
        case -4:
            BaiduWenKuService.getInstance().cancel(requestId);
            break;
        case -3:
            YDReaderService.getInstance().cancel(requestId);
            break;
        }
    }
    
    /**
     * Pulls credentials from a callback URL and passes them to `onAuthenticated`. The argument
     * slots differ by type: (token, openid), (token), (null, code) or (token, verifier). Types -4
     * and -3 do nothing here; -4 finishes through cookies in `onPageStarted`.
     */
    private void handleCallbackUrl(String url){
        if(url != null){
            switch (bindType) {
            case 2:
                if(url.startsWith("http://reader.example")){
                    // Skips the fixed prefix plus one separator character, then splits the rest on
                    // "&".
                    String data = url.substring("http://reader.example".length() + 1);
                    String[] datas = data.split("&");
                    String accessToken = null; 
                    String openid = null;
                    // Each piece is matched anywhere within it, and a later match overwrites an
                    // earlier one; a missing parameter stays null.
                    for(int i = 0, len = datas.length; i < len; i++){
                        String title = "access_token=";
                        if(datas[i].indexOf(title)!=-1){
                            accessToken = datas[i].substring(datas[i].indexOf(title) + title.length());
                        }else if(datas[i].indexOf("openid=")!=-1){
                            title = "openid=";
                            openid = datas[i].substring(datas[i].indexOf(title) + title.length());
                        }
                    }
                    authenticate.onAuthenticated(accessToken, openid, null);
                }
                break;
            case 4:
            case 5:
            case 7: {
                // The value runs from just after "access_token=" to the next "&" or the end; for
                // "x?access_token=abc&y=1" it is "abc". It stays null when the parameter is
                // absent.
                String paramTitle = "access_token=";
                int pos = url.indexOf(paramTitle);
                String accessToken = null;
                if(pos != -1){
                    pos += paramTitle.length();
                    int pos2 = url.indexOf("&", pos);
                    if(pos2 != -1 && pos2 > pos){
                        accessToken = url.substring(pos, pos2);
                    }else{
                        accessToken = url.substring(pos);
                    }
                }
                authenticate.onAuthenticated(accessToken, null, null);
                break;
            }
            case 1:
            case 3:
                // Only the listed callback prefixes are accepted; the "code=" value is cut out the
                // same way as the access token and sent as the second argument.
                if(url.startsWith("http://weibotool.reader.example/callback") || url.startsWith("http://app.example/oauth2callback") || url.startsWith("http://reader.example") || url.startsWith("http://weibotool.reader.example/callback")){
                    String paramTitle = "code=";
                    int pos = url.indexOf(paramTitle);
                    String oauthCode = null;
                    if(pos != -1){
                        pos += paramTitle.length();
                        int pos2 = url.indexOf("&", pos);
                        if(pos2 != -1 && pos2 > pos){
                            oauthCode = url.substring(pos, pos2);
                        }else{
                            oauthCode = url.substring(pos);
                        }
                    }
                    authenticate.onAuthenticated(null, oauthCode, null);
                }
                break;
            // Same parsing as types 1 and 3.
            case 6:
            case -2:
                if(url.startsWith("http://weibotool.reader.example/callback") || url.startsWith("http://app.example/oauth2callback") || url.startsWith("http://reader.example") || url.startsWith("http://weibotool.reader.example/callback")){
                    String oauthCode = null;
                    String paramTitle = "code=";
                    int pos = url.indexOf(paramTitle);
                    if(pos != -1){
                        pos += paramTitle.length();
                        int pos2 = url.indexOf("&", pos);
                        if(pos2 != -1 && pos2 > pos){
                            oauthCode = url.substring(pos, pos2);
                        }else{
                            oauthCode = url.substring(pos);
                        }
                    }
                    authenticate.onAuthenticated(null, oauthCode, null);
                }
                break;
            case -1:
                // After the prefix and one separator, each piece is matched by prefix; `length() +
                // 1` skips the parameter name and its "=".
                if(url.startsWith("http://app.example")){
                    String data = url.substring("http://app.example".length() + 1);
                    String[] datas = data.split("&");
                    String oauthToken = null;
                    String verifier = null;
                    for(int i = 0, len = datas.length; i < len; i++){
                        if(datas[i].startsWith("oauth_token=")){
                            oauthToken = datas[i].substring("oauth_token".length() + 1);
                        } else if(datas[i].startsWith("oauth_verifier=")){
                            verifier = datas[i].substring("oauth_verifier".length() + 1);
                        }
                    }
                    authenticate.onAuthenticated(oauthToken, verifier, null);
                }
                break;
            case -4:
                break;
            case -3:
                break;
            }
        }
    }
    /**
     * Shared by every service call in this activity, including `checkFollow`, so `onResult` has to
     * tell those replies apart.
     */
    private BaseTransListener listener = new BaseTransListener(){
        @Override
        public void onErrorResult(int requestType, int statusCode,
                ErrDescrip desc) {
            // Clears all `WebView` cookies before finishing, so a later attempt does not reuse
            // this session.
            final String msg = getResources().getString(R.string.user_setting_weibo_failture_text) + ": " + desc.message;
            ToastUtils.showText(MBlogBindActivity.this, msg);
            CookieManager.getInstance().removeAllCookie();
            finish();
        }

        @Override
        public void onResult(int requestType, int statusCode, Object data) {
            // answer of the follow check for the official sina account
            if (bindType == 3 && statusCode == 4101) {
                // Anything other than a `Boolean` true opens the profile screen; in either case
                // the activity then closes.
                if (!(data instanceof Boolean) || !((Boolean)data).booleanValue()) {
                    SinaWeiBoBinderActivity.startProfile(MBlogBindActivity.this);
                } else {
                    AccountManager.getInstance().notifyAccountChanged(3);
                }
                finish();
                return;
            }

            // Every other result is read as a `LoginResult`. Status 2 means the user must
            // authenticate, status 5 means done, and anything else keeps only the progress view.
            final LoginResult r = (LoginResult)data;
            if(r.getStatus() == 2){
                updateViews(true, true);
                authenticate = r.getAuthenticate();
                if(authenticate == null){
                    ToastUtils.showToast(MBlogBindActivity.this, R.string.user_setting_weibo_failture_text);
                    finish();
                } else if (bindType == 1
                        && VersionUtils.shouldUseSystemBrowser()) {
                    final Uri uri = Uri.parse(authenticate.loginUrl);
                    final Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    awaitingBrowserCallback = true;
                } else {
                    // In the `WebView`, `MblogClient` catches the redirect to `callbackUrl`.
                    webView.loadUrl(authenticate.loginUrl);
                }
            } else if(r.getStatus() == 5) {
                // In login mode, only types 3 and 2 move on to `WeiboLoginFinalStep` and close
                // here.
                PrisStatistic.logEvent(getLogName(), 610, bindType);
                ToastUtils.showToast(MBlogBindActivity.this, R.string.user_setting_weibo_successfully_text);
                if(loginMode) {
                    if(bindType == 3 || bindType == 2){
                        WeiboLoginFinalStep.startWithLoginResult(MBlogBindActivity.this, bindType, r);
                        finish();
                    }
                } else {
                    // Binding type 3 stays open; the follow check answers through the same
                    // `listener`, and the first branch of `onResult` closes the activity.
                    if (bindType == 3) {
                        SinaService.getInstance().checkFollow(r.getUserName(), "YOUR_OFFICIAL_WEIBO_UID", listener);
                    } else {
                        AccountManager.getInstance().notifyAccountChanged(bindType);
                        finish();
                    }
                }
            } else {
                updateViews(true, false);
            }
        }
    };

    /**
     * Ignores the call before `authenticate` exists or when the token is null or empty; otherwise
     * the cookie string goes in the token slot.
     */
    private void deliverToken(String token){
        if(authenticate == null){
            return;
        }
        if(token == null || token.length() <= 0){
            return;
        }
        authenticate.onAuthenticated(token, null, null);
    }

    /**
     * Wraps the body in heading and center tags; `onPageStarted` passes an empty body to get a
     * blank page.
     */
    public static String wrapHtml(String body){
        return "<h1><center>" + body + "<h1><center>";
    }
}

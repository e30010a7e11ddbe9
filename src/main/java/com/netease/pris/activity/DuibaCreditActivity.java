/*
 * Base activity for credit web pages: it sets up a bridge-enabled WebView, loads the "url" extra,
 * and acts on navigation commands embedded in http(s) URLs. A static stack holds the instances;
 * URL commands use it to close pages, return to the root, or flag pages that onResume later
 * reloads. For getLoginUserToken, handleJsCommand stores the page's callback and answers it from
 * cachedLoginToken or from a PRISAPI request that prisCallback completes. Share details reach the
 * duiba_app interface from a page element.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.Log.NTLog;
import com.netease.framework.ActivityEx;
import com.netease.jsbridge.BridgeClient;
import com.netease.jsbridge.CallBackFunction;
import com.netease.jsbridge.NEJBHandler;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.view.NeteaseWebView;
import com.netease.service.pris.PRISService;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class DuibaCreditActivity extends ActivityEx {

    /**
     * Instances in creation order: index 0 is the root page and the top is the newest. Pushed in
     * onCreate and removed by removeAndFinish and finishAboveRoot.
     */
    private static Stack<DuibaCreditActivity> STACK;
    /**
     * Built once from the first WebView's default agent plus a suffix, then reused, so the suffix
     * is never appended twice.
     */
    private static String userAgent;
    /**
     * Each name is registered as a bridge handler that forwards to handleJsCommand, with the name
     * as the command.
     */
    private final String[] jsHandlerNames = {
            "getLoginUserToken",
            "receiveLoginUserTokenSuccess"
    };
    protected RelativeLayout webViewContainer;
    protected NeteaseWebView webView;
    protected View loadingView;
    protected TextView shareButton;
    protected String initialUrl;
    protected String shareTitle;
    protected String shareDesc;
    protected String shareUrl;
    protected String shareImage;
    /**
     * Last bridge callback for each command name; a new call for the same command replaces the
     * earlier one.
     */
    private Map<String, CallBackFunction> pendingCallbacks = new HashMap<String, CallBackFunction>();
    /**
     * Set on the root by a dbbackrootrefresh URL; onResume then reloads the "url" extra and clears
     * the flag.
     */
    protected Boolean needReloadInitialUrl = false;
    /**
     * Set by markOthersForReload; onResume reloads the current page once and clears the flag.
     */
    protected Boolean needRefresh = false;
    private View failView = null;
    private int requestId;
    /**
     * Static, so one listener serves all instances; onDestroy clears it once the stack is empty.
     */
    public static CreditsListener creditsListener;
    /**
     * Serves both as the request code for child pages and as the result code a child returns on
     * dbbackrefresh, which onActivityResult matches.
     */
    private int requestCode = 100;
    /**
     * Token JSON kept from the last string request; getLoginUserToken hands it out once, and it is
     * also cleared on receiveLoginUserTokenSuccess.
     */
    private JSONObject cachedLoginToken = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PRISAPI.getInstance().addCallback(prisCallback);
        initialUrl = getIntent().getStringExtra("url");
        if (DuibaCreditActivity.STACK == null) {
            DuibaCreditActivity.STACK = new Stack<DuibaCreditActivity>();
        }
        // Registering here lets finishAboveRoot, markOthersForReload and the root-return commands
        // reach this instance later.
        DuibaCreditActivity.STACK.push(this);

        setContentView(R.layout.browser_layout);

        setUpWebView();

        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    creditsListener.onShare(webView, shareTitle, shareDesc, shareUrl, shareImage);
                }
            });
        }

        // setUpWebView must run first, since webView is only looked up there.
        if(userAgent == null) {
            userAgent = webView.getSettings().getUserAgentString() + " Duiba/1.0.5";
        }
        webView.getSettings().setUserAgentString(userAgent);

        for (final String jsHandlerName : jsHandlerNames) {
            //给webViewClient设置消息处理器
            webView.registerHandler(jsHandlerName, new NEJBHandler() {
                @Override
                public void handle(String jsonData, CallBackFunction function) {
                    //js的反馈
                    handleJsCommand(DuibaCreditActivity.this, jsHandlerName, jsonData, function);
                }
            });
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setPageTitle(view, title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        webView.setBridgeClient(new CustomWebViewClient());

        // These methods run on a WebView background thread, so UI work is posted to the main
        // thread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void shareInfo(String info) {
                if (info != null) {
                    // Expects exactly four '|'-separated parts in the order title, description,
                    // URL, image. Example: "T|D|U|I" sets shareTitle "T", shareDesc "D", shareUrl
                    // "U" and shareImage "I". Any other count is ignored.
                    String[] paras = info.split("\\|");
                    if (paras.length == 4) {
                        setShareInfo(paras[0], paras[1], paras[2], paras[3]);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (shareButton != null ) {
                                    shareButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }

            @JavascriptInterface
            public void login() {
                if (creditsListener != null) {
                    // Posted to the WebView so the listener runs on the UI thread with the page's
                    // current URL.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            creditsListener.onLogin(webView, webView.getUrl());
                        }
                    });
                }
            }
        }, "duiba_app");

        // An empty URL loads nothing here; a subclass can resolve one and load it later.
        if(!TextUtils.isEmpty(initialUrl)) {
            webView.loadUrl(initialUrl);
        }
    }

    @Override
    protected void dismissLoadingDialog() {
        if (loadingView!= null) {
            loadingView.setVisibility(View.GONE);
        }

        super.dismissLoadingDialog();
    }

    protected void setShareInfo(String title, String desc, String url, String img) {
        shareTitle = title;
        shareDesc = desc;
        shareImage = img;
        shareUrl = url;
    }


    protected void closeWithResult() {
        // Result code 99 tells the caller that this page was closed through back or close.
        setResult(99, new Intent());
        removeAndFinish(this);
    }

    protected void setUpWebView() {
        this.webViewContainer = (RelativeLayout) this.findViewById(R.id.webview_layout);
        this.loadingView = this.findViewById(R.id.layout_loading);
        this.webView = (NeteaseWebView) this.findViewById(R.id.webview);
        this.shareButton = (TextView) this.findViewById(R.id.add_content);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // Plugin state is only set on API levels above 8.
        if (Build.VERSION.SDK_INT > 8) {
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        settings.setSupportMultipleWindows(true);
        this.webView.setLongClickable(true);
        this.webView.setScrollbarFadingEnabled(true);
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setDrawingCacheEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Inflates the stub once and keeps the inflated view; later calls only make it visible again.
     * Tapping it shows the loading view and calls reloadData.
     */
    protected void showFailView() {
        loadingView.setVisibility(View.GONE);
        if(failView == null) {
            ViewStub stub = (ViewStub)findViewById(R.id.layout_fail);
            stub.setOnInflateListener(new ViewStub.OnInflateListener(){
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    failView = inflated;
                    failView.setVisibility(View.VISIBLE);
                    failView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            loadingView.setVisibility(View.VISIBLE);
                            failView.setVisibility(View.GONE);
                            reloadData();
                        }
                    });
                }
            });
            stub.inflate();
        }
        else {
            failView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing here; subclasses override it to retry after the fail view is tapped.
     */
    public void reloadData() {
    }

    protected void setPageTitle(WebView view,String title) {
        DuibaCreditActivity.this.setTitle(title);
    }

    /**
     * Returns true when it handled the URL itself, either by loading it or by acting on a command.
     * URLs that differ from initialUrl and are not http or https return false.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean rtn = false;
        if(url.equals(initialUrl)){
            view.loadUrl(url);
            rtn = true;
        }
        else if(url.startsWith("http://") || url.startsWith("https://")) {               // http
            // Commands are matched by substring in this order. Longer names must be tested before
            // their prefixes: a URL with dbbackrootrefresh also contains dbbackroot and dbback,
            // and dbbackrefresh contains dbback.
            if(url.contains("dbnewopen")) {                                             // 打开新的activity
                Intent intent = new Intent();
                // Opens another instance of the same class with the command word replaced by
                // "none"; its result comes back to onActivityResult under request code 100.
                intent.setClass(this, this.getClass());
                url = url.replace("dbnewopen","none");
                intent.putExtra("url",url);
                startActivityForResult(intent, requestCode);
            }
            else if(url.contains("dbbackrefresh")) {                                    // 关闭当前activity, 并刷新上级activity
                url = url.replace("dbbackrefresh","none");
                Intent intent = new Intent();
                intent.putExtra("url", url);
                setResult(requestCode, intent);
                removeAndFinish(this);
            }
            else if(url.contains("dbbackrootrefresh")) {                                // 关闭到根activity, 并刷新根activity
                url = url.replace("dbbackrootrefresh","none");

                // With only this page on the stack it simply closes. Otherwise the root is flagged
                // to reload its initial URL on resume, and every page above it finishes.
                if(STACK.size() == 1 ) {
                    removeAndFinish(this);
                }
                else {
                    STACK.get(0).needReloadInitialUrl = true;
                    finishAboveRoot();
                }
            }
            else if(url.contains("dbbackroot")) {                                       // 关闭到根activity
                url = url.replace("dbbackroot", "none");
                if (STACK.size() == 1) {
                    removeAndFinish(this);
                } else {
                    finishAboveRoot();
                }
            }
            else if(url.contains("dbback")) {                                           // 关闭当前activity
                url = url.replace("dbback","none");
                removeAndFinish(this);
            }
            else if(url.endsWith(".apk") || url.contains(".apk?")) {                    // 下载
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try{
                    startActivity(intent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            else {
                // An autologin URL flags every other stacked page to refresh when it resumes, then
                // loads in this page.
                if (url.contains("autologin")) {
                    if (STACK.size() > 0) {
                        markOthersForReload();
                    }
                }
                view.loadUrl(url);
            }
            rtn = true;
        }
        return rtn;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flags are checked in priority order: reload the initial URL; otherwise refresh the page;
        // otherwise ask the page to run its optional onDBNewOpenBack hook.
        if (needReloadInitialUrl) {
            initialUrl = getIntent().getStringExtra("url");
            this.webView.loadUrl(initialUrl);
            needReloadInitialUrl = false;
        } else if (needRefresh) {
            this.webView.reload();
            needRefresh = false;
        } else {
            // evaluateJavascript needs API 19; older versions run the same script through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript("if(window.onDBNewOpenBack){onDBNewOpenBack()}", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.e("credits","刷新积分");
                    }
                });
            } else {
                webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn = false;
        // Back always closes the page with result 99, whatever the WebView history holds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithResult();
            rtn = true;
        }
        else {
            rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PRISAPI.getInstance().removeCallback(prisCallback);
        if (webView != null) {
            webView.destroy();
        }
        // The listener is static, so it is only dropped once no instance remains on the stack.
        if (STACK != null && STACK.size() == 0) {
            creditsListener = null;
        }
    }

    public void finishAboveRoot() {
        // Pops size minus one entries, leaving only the root. Example: with three instances, the
        // top two are popped and finished and index 0 stays.
        int rootIndex = STACK.size();
        for (int i = 0; i < rootIndex - 1; i++) {
            Activity activity = STACK.pop();
            activity.finish();
        }
    }

    public void removeAndFinish(Activity activity) {
        if (activity != null) {
            // Removes the instance from wherever it sits in the stack before finishing it.
            STACK.remove(activity);
            activity.finish();
        }
    }

    public void markOthersForReload() {
        int rootIndex = STACK.size();
        for (int i = 0; i < rootIndex; i++) {
            Activity activity = STACK.get(i);
            // Every stacked instance except the caller gets needRefresh, so each one reloads once
            // in onResume.
            if (activity != this) {
                DuibaCreditActivity ncba = (DuibaCreditActivity) activity;
                ncba.needRefresh = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login for request 101 sends the string request that completes
        // getLoginUserToken; a subclass that handles 101 itself never reaches this branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    updateRequestId();
                    return;
                default:
                    break;
            }
        } else if (resultCode == this.requestCode) {
            if (data.getStringExtra("url") != null) {
                initialUrl = data.getStringExtra("url");
            }
            this.webView.loadUrl(initialUrl);
            needReloadInitialUrl = false;
            return ;
        }
    }
    /**
     * Requests a string for the page now shown; prisCallback answers only this id.
     */
    private void updateRequestId() {
        String url = webView!=null ? webView.getUrl():null;
        requestId = PRISAPI.getInstance().submitStringRequest(url);
    }

    PRISCallback prisCallback = new PRISCallback() {
        @Override
        public void onStringLoaded(int callbackId, String text) {
            if (callbackId == requestId) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("keys",text);
                    json.put("userName",PRISService.getInstance().getAccountId());
                    json.put("atype",PRISService.getInstance().getLoginType());
                    cachedLoginToken = json;
                    // Answers the page's stored getLoginUserToken callback. The token also stays
                    // cached until the next getLoginUserToken or a receiveLoginUserTokenSuccess
                    // clears it.
                    CallBackFunction pendingCallback = pendingCallbacks.get("getLoginUserToken");
                    if (pendingCallback != null) {
                        pendingCallback.onCallBack(cachedLoginToken.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTextLinked(int callbackId, int status, String feedbackId) {
            if (callbackId == requestId) {
                DuibaCreditActivity.this.dismissLoadingDialog();
            }
        }
    };

    /**
     * Implemented by the hosting code to react to login requests and share-button taps from a
     * page.
     */
    public interface CreditsListener {
        public void onLogin(WebView webView ,String url);
        public void onShare(WebView webView, String title, String desc, String url, String pic);
    }

    /**
     * Routes bridge WebView events to the activity, so subclasses can change URL handling by
     * overriding shouldOverrideUrlLoading.
     */
    class CustomWebViewClient extends BridgeClient {

        @Override
        public boolean handleUrlLoading(WebView view, String url) {
            return DuibaCreditActivity.this.shouldOverrideUrlLoading(view,url);
        }

        @Override
        public void handlePageFinished(WebView view, String url) {
            DuibaCreditActivity.this.dismissLoadingDialog();
            DuibaCreditActivity.this.setTitle(view.getTitle());
            // Injected after each load: if the page has an element with id duiba-share-url, its
            // content attribute is passed to duiba_app.shareInfo.
            view.loadUrl("javascript:if(document.getElementById('duiba-share-url')){" +
                    "duiba_app.shareInfo(document.getElementById(\"duiba-share-url\").getAttribute(\"content\"));}");
            super.handlePageFinished(view, url);
        }

        @Override
        public boolean handleSslError(WebView view, SslErrorHandler handler,
                         android.net.http.SslError error) {
            // Lets the user choose: the positive button continues loading through the SSL error
            // and the negative one cancels it. Returning true marks the error as handled here.
            AlertDialog.Builder builder = new AlertDialog.Builder(DuibaCreditActivity.this);
            String message = getString(R.string.browser_error_ssl_notification);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.browser_error_ssl_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.browser_error_ssl_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }

        @Override
        public boolean handleReceivedError(final WebView view, final int errorcode,
                                    final String description, final String failingUrl) {
            NTLog.debug("BridgeClient", "DuibaCreditActivity onReceivedError errorcode : " + errorcode +
                    " description : " + description + " failingUrl : " + failingUrl);
            // Shows the retry view before passing the error on to the bridge client.
            showFailView();
            return super.handleReceivedError(view ,errorcode, description, failingUrl);
        }
    }

    private void handleJsCommand(Context context, String command, String jsonData, CallBackFunction function) {
        JSONObject jsonObject = null;
        // Empty or unparsable JSON leaves jsonObject null, and the command is then dropped without
        // calling the page's callback.
        if(!TextUtils.isEmpty(jsonData)) {
            try {
                jsonObject = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null) {
            NTLog.warn("DuibaCreditActivity", "handleJsCommand jsonObject is null~!");
            return;
        }
        // Stored before dispatch so that an answer arriving later in prisCallback can find this
        // callback.
        pendingCallbacks.put(command, function);
        if (command.equals("getLoginUserToken")) {
            if (!PRISService.getInstance().isLoggedIn()) {
                // A page that sends needClientLogin "false" gets a token with empty keys, userName
                // and atype; any other value opens login with request 101.
                String clientLoginFlag = jsonObject.optString("needClientLogin");
                if(clientLoginFlag != null && clientLoginFlag.equals("false")) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("keys","");
                        json.put("userName","");
                        json.put("atype","");
                        function.onCallBack(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    LoginCollectionActivity.startForResult(DuibaCreditActivity.this, 5, 101);
                }
            }
            else {
                // token for user
                if (cachedLoginToken != null) {
                    // Already obtained
                    function.onCallBack(cachedLoginToken.toString());
                    // Handed out only once, so the next request fetches a fresh token.
                    cachedLoginToken = null;
                }
                else {
                    // With no cached token, a new string request is sent, and prisCallback answers
                    // this callback when the result arrives.
                    updateRequestId();
                }
            }
            return;
        } else if (command.equals("receiveLoginUserTokenSuccess")) {
            // The page confirms it received the token, so the cached copy is discarded.
            cachedLoginToken = null;
        }

    }
}

/*
 * Hosts a web recharge page in a WebView and connects it to the native login and payment code.
 * Callers launch it through the static starters, whose extras onCreate reads (or restores from
 * saved state) and buildRechargeUrl turns into query parameters. The page talks back in two ways:
 * bridge handlers registered for each name in jsMethods go to handleJsCommand, and web: URLs are
 * intercepted in CustomWebViewClient.handleUrlLoading; both can request a login token through
 * refreshCallbackId and loginCallback. Payments go through PayHelper, whose static pay type and
 * pay data are set before each payment and cleared by the result handlers, payCheckTask, onCreate
 * and onDestroy; results reach the page as javascript: calls.
 */
package com.netease.library.ui.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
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
import android.widget.RelativeLayout;

import com.easy.pay.EasyPayment;
import com.easy.pay.base.PaymentError;
import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.SkinManager;
import com.netease.jsbridge.BridgeClient;
import com.netease.jsbridge.CallBackFunction;
import com.netease.jsbridge.NEJBHandler;
import com.netease.library.net.BaseConfig;
import com.netease.library.ui.payment.event.AudioBookAutoBuyEvent;
import com.netease.library.util.UrlUtil;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.view.NeteaseWebView;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.activity.view.event.PayEventWeixin;
import com.netease.pris.activity.view.event.RechargeEvent;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.pay.OnPaymentCallback;
import com.netease.pris.pay.PayHelper;
import com.netease.pris.pay.oppo.OppoConfig;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.WebViewUtil;
import com.netease.service.mblog.base.MBlogToken;
import com.netease.service.pris.PRISService;
import com.netease.util.URLEncoder;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends BaseFragmentActivity {

    /**
     * DES key that encryptUserId uses to encrypt the account for the fkl_user_id parameter.
     */
    private static final String desKey = MBlogToken.getDesEncryptKey();
    private static final String logTag = RechargeActivity.class.toString();
    /**
     * Bridge handler names registered in onCreate, each routed under its own name to
     * handleJsCommand. A name added here also needs a branch there; without one, its callback is
     * only stored.
     */
    private final String jsMethods[] = new String[]{
            "getLoginUserToken",
            "receiveLoginUserTokenSuccess",
            "closeCurrentWebview",
            "noticeStats",
            "setAutoBuy"
    };
    /**
     * Latest bridge callback per handler name, replaced on every call; loginCallback looks up
     * getLoginUserToken here to answer the page when a token request completes.
     */
    private Map<String, CallBackFunction> callbacks = new HashMap<>();
    private Context context;
    private NeteaseWebView webView;
    /**
     * Schedules payCheckTask on each resume; onDestroy removes the pending task from it.
     */
    private Handler handler = new Handler();
    private View loadingView;
    /**
     * Inflated lazily from a ViewStub the first time showFailView runs and null until then, so
     * every use checks it first.
     */
    private View failView = null;
    private View contentView;
    private UrlImageView backgroundImage;
    private RelativeLayout backgroundLayout;

    /**
     * Same extras as startRecharge, but the intent is returned for the caller to start; priceUrl
     * is stored under extra_money and becomes the money query parameter.
     */
    public static Intent createIntent(Context context, String aid, String priceUrl) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_aid", aid);
        intent.putExtra("extra_money", priceUrl);
        return intent;
    }

    /**
     * Starts without waiting for a result; the extra keys must match those read in onCreate and
     * written in onSaveInstanceState.
     */
    public static void startRecharge(Context context, String aid, String priceUrl) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_aid", aid);
        intent.putExtra("extra_money", priceUrl);
        context.startActivity(intent);
    }

    /**
     * For callers waiting on a result: RESULT_OK with total, money and hongbao extras after
     * web:doRechargeSuccess, RESULT_CANCELED after web:closeCurrentPage. resultFrom is sent as the
     * from parameter; the values 1 and 6 also change colors, and 6 selects the voiceBook theme.
     */
    public static void startForResult(Activity activity, int resultFrom, int requestCode) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("result_from", resultFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResultWithMessage(Activity activity, int resultFrom, int requestCode,
                                                 String extMessage) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("result_from", resultFrom);
        intent.putExtra("extra_hongbao_ext_message", extMessage);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Wraps the single id in a one-element list, so onCreate reads extra_ids the same way it does
     * for startWithIdList.
     */
    public static void startWithIds(Activity activity, String id, int resultFrom, int requestCode,
                                    boolean isHandsel, long nPrice, long price, String title, String extMessage) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("result_from", resultFrom);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(id);
        intent.putStringArrayListExtra("extra_ids", ids);
        intent.putExtra("extra_is_handsel", isHandsel);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_nprice", nPrice);
        intent.putExtra("extra_price", price);
        intent.putExtra("extra_hongbao_ext_message", extMessage);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startWithIds, plus extra_show_auto_buy, which adds isAutoBuy=true to the page URL
     * when set.
     */
    public static void startWithIdsAutoBuy(Activity activity, String id, int resultFrom, int requestCode,
                                    boolean isHandsel, long nPrice, long price, String title, boolean showAutoBuy,
                                    String extMessage) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("result_from", resultFrom);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(id);
        intent.putStringArrayListExtra("extra_ids", ids);
        intent.putExtra("extra_is_handsel", isHandsel);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_nprice", nPrice);
        intent.putExtra("extra_price", price);
        intent.putExtra("extra_show_auto_buy", showAutoBuy);
        intent.putExtra("extra_hongbao_ext_message", extMessage);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes a ready id list; isHandsel, showAutoBuy and the ext message are not put, so onCreate
     * reads them as false, false and null.
     */
    public static void startWithIdList(Activity activity, int resultFrom, ArrayList<String> ids, int requestCode,
                                       long nPrice, long price, String title) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("result_from", resultFrom);
        intent.putStringArrayListExtra("extra_ids", ids);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_nprice", nPrice);
        intent.putExtra("extra_price", price);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launch parameters, filled in onCreate from the saved state or the intent and written back in
     * onSaveInstanceState.
     */
    private String aid;
    private String money;
    private ArrayList<String> ids;
    private long nPrice;
    private long price;
    private boolean isHandsel;
    private String title;
    private boolean showAutoBuy;
    private String hongbaoExtMessage;

    /**
     * Token JSON built by loginCallback. getLoginUserToken, from the bridge or a web: URL, hands
     * it to the page once and then clears it; it is also cleared when the page sends
     * receiveLoginUserTokenSuccess.
     */
    private JSONObject loginToken = null;

    /**
     * Id of the latest token request from refreshCallbackId; loginCallback ignores responses with
     * any other id, so a newer request supersedes older ones.
     */
    private int callbackId;
    /**
     * Set once a failed login-token request has been retried; cleared when a token arrives.
     */
    private boolean tokenRetried;
    private int resultFrom;

    /**
     * Set by showFailView so that the next handlePageFinished keeps the fail view instead of
     * showing the WebView; that call and the retry click clear it.
     */
    private boolean loadFailed;

    // A payment still pending when the page resumes is reported to the page as canceled
    Runnable payCheckTask = new Runnable() {
        @Override
        public void run() {
            // handleUrlLoading sets the type and data before PayHelper.pay, and the result
            // handlers clear them. If both are still set 500 ms after a resume, the page gets the
            // -2 code for that type. Type 0 means no payment is pending.
            int payType = PayHelper.getPayType();
            if (payType != 0 && !TextUtils.isEmpty(PayHelper.getPayData())) {
                notifyPayCanceled(payType);
            }
        }
    };

    /**
     * Receives PRISAPI string responses for the token requests started in refreshCallbackId.
     */
    PRISCallback loginCallback = new PRISCallback() {
        @Override
        public void onStringLoaded(int callId, String result) {
            // Responses to superseded requests are dropped. A matching response also resets the
            // retry flag, so a later failure may retry once more.
            if (callId == RechargeActivity.this.callbackId) {
                RechargeActivity.this.tokenRetried = false;
                try {
                    JSONObject jo = new JSONObject();
                    // keys carries the raw response string; userName and atype come from the
                    // current account.
                    jo.put("keys", result);
                    jo.put("userName", PRISService.getInstance().getAccountId());
                    jo.put("atype", PRISService.getInstance().getLoginType());
                    RechargeActivity.this.loginToken = jo;
                    // Answers the last bridge caller of getLoginUserToken, if there is one; the
                    // token also stays in loginToken until it is handed out or cleared.
                    CallBackFunction function = callbacks.get("getLoginUserToken");
                    if (function != null) {
                        function.onCallBack(loginToken.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onTextFailed(int callId, int resultCode, String result) {
            // Only the first failure after a start or a success triggers a retry; a second failure
            // in a row is ignored.
            if (callId == RechargeActivity.this.callbackId && !RechargeActivity.this.tokenRetried) {
                // A failed current request triggers one new request, which replaces
                // callbackId.
                RechargeActivity.this.tokenRetried = true;
                RechargeActivity.this.refreshCallbackId();
            }
        }
    };

    /**
     * Receives results of payments started in handleUrlLoading and passes them on to the page and
     * to statistics.
     */
    private OnPaymentCallback paymentCallback = new OnPaymentCallback() {
        @Override
        public void onPrepared(int payType) {
        }

        @Override
        public void onSubmitted(final int payType, final String params) {
            // Passes the order parameters to PayHelper.submitOrder unchanged.
            PayHelper.submitOrder(payType,params);
        }

        @Override
        public void onSucceeded(int payType) {
            // After onDestroy, webView is null and this whole handler is skipped, including the
            // report and the state clearing. Each type calls its own page function with a success
            // code: '9000' for type 1 and '0' for types 2 to 5.
            if (webView != null) {
                switch (payType) {
                    case 4:
                        webView.loadUrl("javascript:active.payforhuaweicallback('0')");
                        break;
                    case 3:
                        webView.loadUrl("javascript:active.payformeizucallback('0')");
                        break;
                    case 1:
                        webView.loadUrl("javascript:active.payforalipaycallback('9000')");
                        break;
                    case 2:
                        // Type 2 is posted to the WebView's queue and checks webView again inside,
                        // because the WebView may have been destroyed before the runnable runs.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    webView.loadUrl("javascript:active.payforweixincallback('0')");
                                }
                            }
                        });
                        break;
                    case 5:
                        webView.loadUrl("javascript:active.payforoppocallback('0')");

                        break;
                }
                try {
                    // The report must run before the clearing, because reportPaySuccess reads
                    // PayHelper.getPayData to build its message.
                    reportPaySuccess(payType);
                    PayHelper.setPayData(null);
                    PayHelper.setPayType(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed(final int payType, final int code, final PaymentError paymentError) {
            // Types 3, 4 and 5 send '-2' for code 2 and '-1' for any other code; types 1 and 2
            // pass paymentError.code through to the page.
            if (webView != null) {
                switch (payType) {
                    case 3:
                        if (code == 2) {
                            webView.loadUrl("javascript:active.payformeizucallback('-2')");
                        } else {
                            webView.loadUrl("javascript:active.payformeizucallback('-1')");
                        }
                        break;
                    case 4:
                        if (code == 2) {
                            webView.loadUrl("javascript:active.payforhuaweicallback('-2')");
                        } else {
                            webView.loadUrl("javascript:active.payforhuaweicallback('-1')");
                        }
                        break;
                    case 1:
                        // Without an error object, codes 4 and 6 are only logged. Returning here
                        // skips the report and leaves PayHelper's type and data set, so
                        // payCheckTask sends '-2' on the next resume.
                        if (paymentError == null) {
                            switch (code) {
                                case 4:
                                case 6:
                                    NTLog.i("RechargeActivity", "onFail Type_Alipay paymentError == null code : " + code);
                                    break;
                            }
                            return;
                        }
                        // The final paymentError parameter is captured for the posted runnable,
                        // and the null check inside covers a destroy that happens in between.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    webView.loadUrl("javascript:active.payforalipaycallback('" + paymentError.code + "')");
                                }
                            }
                        });
                        break;
                    case 5:
                        if (code == 2) {
                            webView.loadUrl("javascript:active.payforoppocallback('-2')");
                        } else {
                            webView.loadUrl("javascript:active.payforoppocallback('-1')");
                        }
                        break;
                    case 2:
                        if (paymentError == null) {
                            switch (code) {
                                case 4:
                                case 6:
                                    NTLog.i("RechargeActivity", "onFail Type_WeixinPay paymentError == null code : " + code);
                                    break;
                            }
                            return;
                        }
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    webView.loadUrl("javascript:active.payforweixincallback('" + paymentError.code + "')");
                                }
                            }
                        });
                        break;
                }
                try {
                    // Defaults when there is no error object: subcode 0 and a placeholder message.
                    // An empty message on the error object falls back to the same placeholder.
                    String payMsg = "empyt pay failed msg";
                    int errCode = 0;
                    if (paymentError != null) {
                        errCode = paymentError.code;
                        payMsg = !TextUtils.isEmpty(paymentError.msg) ? paymentError.msg : "empyt pay failed msg";
                    }
                    // As with success, the report runs before PayHelper is cleared, because
                    // reportPayFailure reads the pay data.
                    reportPayFailure(payType, code, errCode, payMsg);
                    PayHelper.setPayData(null);
                    PayHelper.setPayType(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state wins over the intent, so a recreated activity keeps its original parameters;
        // the keys match onSaveInstanceState.
        if (savedInstanceState != null) {
            resultFrom = savedInstanceState.getInt("result_from");
            aid = savedInstanceState.getString("extra_aid");
            money = savedInstanceState.getString("extra_money");
            ids = savedInstanceState.getStringArrayList("extra_ids");
            isHandsel = savedInstanceState.getBoolean("extra_is_handsel");
            title = savedInstanceState.getString("extra_title");
            nPrice = savedInstanceState.getLong("extra_nprice");
            price = savedInstanceState.getLong("extra_price");
            showAutoBuy = savedInstanceState.getBoolean("extra_show_auto_buy");
            hongbaoExtMessage = savedInstanceState.getString("extra_hongbao_ext_message");
        } else {
            Intent intent = getIntent();
            resultFrom = intent.getIntExtra("result_from", 0);
            aid = intent.getStringExtra("extra_aid");
            money = intent.getStringExtra("extra_money");
            ids = intent.getStringArrayListExtra("extra_ids");
            isHandsel = intent.getBooleanExtra("extra_is_handsel", false);
            title = intent.getStringExtra("extra_title");
            nPrice = intent.getLongExtra("extra_nprice", 0);
            price = intent.getLongExtra("extra_price", 0);
            showAutoBuy = intent.getBooleanExtra("extra_show_auto_buy", false);
            hongbaoExtMessage = intent.getStringExtra("extra_hongbao_ext_message");
        }

        // Status bar color: color_636363 for resultFrom 1, color_000000_50 for 6, and color_9f9f9f
        // for anything else. This color and setUseBaseLayout(false) are applied before
        // super.onCreate.
        int id = R.color.color_9f9f9f;
        if (resultFrom == 1) {
            id = R.color.color_636363;
        } else if ( resultFrom == 6){
            id = R.color.color_000000_50;
        }

        int color = SkinManager.getInstance(this).getColor(id);
        StatusBarUtil.setStatusBarMode(this, getWindow(), color, true);
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        context = this;
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_layout_recharge);
        contentView = findViewById(R.id.layout_content);
        loadingView = findViewById(R.id.layout_loading);
        // The loading background is color_000000_75 for resultFrom 6 and white otherwise.
        loadingView.setBackgroundColor(SkinManager.getInstance(context).getColor(
                resultFrom == 6 ? R.color.color_000000_75 :R.color.color_ffffff));
        webView = (NeteaseWebView) findViewById(R.id.webview);

        // Each handler captures its own name, so handleJsCommand can branch on it.
        for (final String jsMethod : jsMethods) {
            webView.registerHandler(jsMethod, new NEJBHandler() {
                @Override
                public void handle(String data, CallBackFunction function) {
                    handleJsCommand(RechargeActivity.this, jsMethod, data, function);
                }
            });
        }

        // Registered before refreshCallbackId below starts the first token request, so that
        // request's response can reach it; onDestroy removes it.
        PRISAPI.getInstance().addCallback(loginCallback);
        // The guard prevents registering this subscriber twice; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // With resultFrom 6 the page is drawn over a background image: the status bar is
        // transparent, the image and its layout are visible, and the WebView is transparent.
        if ( resultFrom == 6) {
            setTransparentStatusBar();
            // Must run before the next line, because backgroundImage is assigned only in
            // initBackgroundImage and is null otherwise.
            initBackgroundImage();
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundLayout = (RelativeLayout) findViewById(R.id.audio_buy_layout_background2);
            backgroundLayout.setVisibility(View.VISIBLE);
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The loading view stays up until handlePageFinished calls showWebView. The token request
        // starts together with the page load, so a token may already be cached in loginToken when
        // the page first asks for it.
        showLoadingState();
        setUpWebView();
        refreshCallbackId();
        webView.loadUrl(buildRechargeUrl());
        if (Util.isTertiaryChannel()) {
            EasyPayment.getInstance().initOppo(getApplication(), new OppoConfig());
        }
        // Clearing PayHelper here stops a payment left over from an earlier screen from being
        // reported as canceled when this screen first resumes.
        PayHelper.setPayData(null);
        PayHelper.setPayType(0);
    }

    /**
     * Called only for resultFrom 6; for other modes backgroundImage stays null.
     */
    private void initBackgroundImage() {
        backgroundImage = (UrlImageView) findViewById(R.id.audio_buy_layout_background);
        backgroundImage.setNeedShadow(false);
        backgroundImage.setImageNeedBackground(true);
    }

    /**
     * KitKat gets a translucent status bar; Lollipop and later clear that flag and draw a fully
     * transparent bar instead. On all versions the UI flags let content lay out behind the status
     * bar. onResume calls this again in mode 6.
     */
    private void setTransparentStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                // make status bar transparent
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * JavaScript must stay enabled, because the bridge handlers and the javascript: result calls
     * both depend on it. The software layer is used only when the SDK is exactly KitKat.
     */
    private void setUpWebView() {
        WebSettings setting = webView.getSettings();
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setAllowFileAccess(true);
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(false);
        setting.setUseWideViewPort(true);
        setting.setLightTouchEnabled(true);
        setting.setSavePassword(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);
        setting.setSaveFormData(false);
        setting.setGeolocationEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        WebViewUtil.removeJavascriptBridges(webView);

        // CustomWebViewClient handles the web: commands, page-finished events and load errors.
        webView.setBridgeClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Builds the page URL; the host depends on Util.isDebugSwitchOne(). Optional parameters appear
     * only when set: nPrice 0 with price 500 adds only originalPrice=500, and ids [a, b, c] give
     * sourceUuids=a,b,c. Only the title is URL-encoded here; aid, money, ids and hongbaoExtMessage
     * are appended as they are. from always comes last.
     */
    private String buildRechargeUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(Util.isDebugSwitchOne() ? Util.testServerUrl("http://test.recharge.example") : "https://m.recharge.example")
                .append("/recharge/no_login_client_channel.do")
                .append("?fkl_user_id=").append(encryptUserId())
                .append("&dev=").append(buildDeviceInfo())
                .append("&pris_version=").append(Util.getVersionName(this))
                .append("&pris_platform=1")
                .append("&internal=true")
                .append("&channelNo=").append(Util.getChannel());
        // nPrice is sent as sum and price as originalPrice; a zero or negative value leaves the
        // parameter out.
        if (nPrice > 0) {
            sb.append("&sum=").append(nPrice);
        }
        if (price > 0) {
            sb.append("&originalPrice=").append(price);
        }
        if (resultFrom == 6 ) {
            sb.append("&theme=").append("voiceBook");
        }
        if (!TextUtils.isEmpty(aid)) {
            sb.append("&aid=").append(aid);
        }
        if (!TextUtils.isEmpty(money)) {
            sb.append("&money=").append(money);
        }
        if (ids != null && ids.size() > 0) {
            sb.append("&sourceUuids=");
            for (int i = 0; i < ids.size(); i++) {
                sb.append(ids.get(i));
                if (i + 1 != ids.size()) {
                    sb.append(",");
                }
            }
        }
        if (!TextUtils.isEmpty(title)) {
            sb.append("&title=").append(URLEncoder.encode(title));
        }
        // handsel and isAutoBuy appear only when true, so the page sees either true or no
        // parameter at all.
        if (isHandsel) {
            sb.append("&handsel=").append(isHandsel);
        }
        if (showAutoBuy) {
            sb.append("&isAutoBuy=").append(showAutoBuy);
        }
        if (!TextUtils.isEmpty(hongbaoExtMessage)) {
            sb.append("&hongbaoExtMessage=").append(hongbaoExtMessage);
        }
        sb.append("&from=").append(resultFrom);
        return sb.toString();
    }

    /**
     * Starts a new token request and stores its id, superseding any earlier request; loginCallback
     * delivers the result. The current page URL is passed as the request argument, or null when
     * there is no WebView.
     */
    private void refreshCallbackId() {
        String url = webView != null ? webView.getUrl() : null;
        callbackId = PRISAPI.getInstance().submitStringRequest(url);
    }

    /**
     * The WebView is made INVISIBLE rather than GONE, so it keeps its layout size while hidden.
     */
    public void showLoadingState() {
        webView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from handlePageFinished when the load did not fail.
     */
    public void showWebView() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    /**
     * The ViewStub is inflated only once: its listener stores failView, and later calls only show
     * it. Tapping the fail view clears loadFailed and reloads, so the next finished load shows the
     * WebView.
     */
    private void showFailView() {
        loadFailed = true;
        webView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        if (failView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.layout_fail);
            stub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    failView = inflated;
                    failView.setVisibility(View.VISIBLE);
                    failView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadFailed = false;
                            showLoadingState();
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

    /**
     * EventBus delivery of a PayEventWeixin result. Its code goes to payforweixincallback on the
     * WebView's queue, and webView is checked again in case it was destroyed in the meantime.
     */
    public void onEvent(final PayEventWeixin event) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:active.payforweixincallback('" + event.getCode() + "')");
                    }
                }
            });
        }
    }

    /**
     * Back first steps through the WebView history. Only on the first page is the h3-7 point
     * tracked and the key passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            MAStatistic.trackPoint("h3-7");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * No exit animation, matching the FLAG_ACTIVITY_NO_ANIMATION that every starter puts on its
     * intent.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * WebView.onPause is called by reflection and any exception is ignored, so a failure there
     * never blocks super.onPause.
     */
    @Override
    public void onPause() {
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Each resume schedules one payment check 500 ms later. A result that arrives within that
        // delay clears PayHelper first, and the check then does nothing.
        handler.postDelayed(payCheckTask, 500);
        try {
            if (webView != null) {
                Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
        }
        super.onResume();
        // Mode 6 reapplies the transparent status bar on every resume.
        if (resultFrom == 6){
            setTransparentStatusBar();
        }
    }

    /**
     * Clears the pending payment first, so a repeated check finds nothing, then sends -2 to the
     * page function for the type. An unknown type or a destroyed WebView sends nothing.
     */
    private void notifyPayCanceled(int payType) {
        PayHelper.setPayData(null);
        PayHelper.setPayType(0);
        if (webView != null) {
            switch (payType) {
                case 4:
                    webView.loadUrl("javascript:active.payforhuaweicallback('-2')");
                    break;
                case 3:
                    webView.loadUrl("javascript:active.payformeizucallback('-2')");
                    break;
                case 1:
                    webView.loadUrl("javascript:active.payforalipaycallback('-2')");
                    break;
                case 2:
                    webView.loadUrl("javascript:active.payforweixincallback('-2')");
                    break;
                case 5:
                    webView.loadUrl("javascript:active.payforoppocallback('-2')");
                    break;
            }
        }
    }

    /**
     * The keys mirror those read in onCreate's saved-state branch; a key added in one place must
     * also be added in the other.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("result_from", resultFrom);
        outState.putString("extra_aid", aid);
        outState.putString("extra_money", money);
        outState.putStringArrayList("extra_ids", ids);
        outState.putBoolean("extra_is_handsel", isHandsel);
        outState.putString("extra_title", title);
        outState.putLong("extra_nprice", nPrice);
        outState.putLong("extra_price", price);
        outState.putBoolean("extra_show_auto_buy", showAutoBuy);
        outState.putString("extra_hongbao_ext_message", hongbaoExtMessage);
    }

    /**
     * Order: detach from the token callbacks and events, then destroy the WebView and null it so
     * every later webView check in callbacks and posted runnables skips its work, then clear
     * PayHelper and drop any scheduled payCheckTask.
     */
    @Override
    protected void onDestroy() {
        PRISAPI.getInstance().removeCallback(loginCallback);
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        PayHelper.setPayData(null);
        PayHelper.setPayType(0);
        PayHelper.destroy();
        handler.removeCallbacks(payCheckTask);
        super.onDestroy();
    }

    /**
     * Request 101 is the login started for getLoginUserToken. After a successful login a new token
     * request starts, and its response reaches the page through loginCallback. Other results are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    refreshCallbackId();
                    break;
            }
        }
    }

    /**
     * DES-encrypts the resolved account as UTF-8 with desKey, Base64-encodes it with DEFAULT flags
     * (which wrap lines) and URL-encodes the result. If the cipher is null this returns null,
     * which StringBuffer.append writes as the text null.
     */
    private String encryptUserId() {
        byte[] encryptData = EnctryUtil
                .encryptDes(PRISService.getInstance().getResolvedAccount(), "UTF-8", desKey);
        return encryptData == null ? null : URLEncoder
                .encode(Base64.encodeToString(encryptData, Base64.DEFAULT));
    }

    /**
     * Device info for the dev parameter: a JSON object with did and ver, such as
     * {"did":"x","ver":"y"}, Base64-encoded from the platform charset bytes and then URL-encoded.
     */
    private String buildDeviceInfo() {
        Context ctx = ContextUtil.getContext();
        List<NameValuePair> formParams = new LinkedList<NameValuePair>();
        formParams.add(new BasicNameValuePair("did", PhoneUtil.getDeviceId2(ctx)));
        formParams.add(new BasicNameValuePair("ver", AndroidUtil.getVersionName(ctx)));
        JSONObject jsonObject = new JSONObject();
        try {
            for (NameValuePair param : formParams) {
                jsonObject.put(param.getName(), param.getValue());
            }
        } catch (JSONException e) {
        }
        String jsonString = jsonObject.toString();
        return URLEncoder.encode(Base64.encodeToString(jsonString.getBytes(), Base64.DEFAULT));
    }

    /**
     * Parses data as JSON first. Empty or invalid data is logged and dropped before the callback
     * is stored, so that call never gets an answer. Otherwise the callback replaces any earlier
     * one for the same name, and the branch for that name runs.
     */
    private void handleJsCommand(final Context context, String jsMethod, String data, CallBackFunction function) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                jsonObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject == null) {
            NTLog.e("RechargeActivity", "handleJsCommand jsonObject is null~!");
            return;
        }
        callbacks.put(jsMethod, function);
        // Not logged in: needClientLogin "false" gets an empty token right away; anything else,
        // including a missing key, opens login with request 101. Logged in: a cached token is sent
        // once and cleared; otherwise a new request starts and loginCallback answers it.
        if (jsMethod.equals("getLoginUserToken")) {
            if (!PRISService.getInstance().isLoggedIn()) {
                String needClientLogin = jsonObject.optString("needClientLogin");
                if (needClientLogin != null && needClientLogin.equals("false")) {
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("keys", "");
                        jo.put("userName", "");
                        jo.put("atype", "");
                        function.onCallBack(jo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LoginCollectionActivity.startForResult(RechargeActivity.this, 5, 101);
                }
            } else {
                if (loginToken != null) {
                    function.onCallBack(loginToken.toString());
                    loginToken = null;
                } else {
                    refreshCallbackId();
                }
            }
            return;
        }else if( jsMethod.equals("receiveLoginUserTokenSuccess") ) {
            // The page confirms it has the token, so the cached copy is dropped.
            loginToken = null;
        } else if ( jsMethod.equals("closeCurrentWebview")) {
            // Closes without setting a result, so whatever result was set last, such as the one
            // from web:doRechargeSuccess, is returned.
            finish();
        } else if ( jsMethod.equals("noticeStats")) {
            // Data is split on semicolons: 'a;b;c' tracks point a with arguments b and c, and 'a'
            // tracks a alone. The length check matters because a string of only separators, such
            // as ';;', splits into an empty array.
            String activity = jsonObject.optString("activity");
            String temp  = jsonObject.optString("data");
            if ( "statistic".equals(activity) && !TextUtils.isEmpty(temp) ) {
                String[] args = temp.split(";");
                if ( args.length > 0 ) {
                    if ( args.length > 1 ) {
                        String[] newArgs = Arrays.copyOfRange(args, 1, args.length);
                        MAStatistic.trackPoint(args[0], newArgs);
                    } else {
                        MAStatistic.trackPoint(args[0]);
                    }

                }
            }
        } else if ( jsMethod.equals("setAutoBuy") ) {
            // The page's auto-buy choice, false when missing, is broadcast on EventBus as an
            // AudioBookAutoBuyEvent.
            AudioBookAutoBuyEvent event = new AudioBookAutoBuyEvent(jsonObject.optBoolean("isAutoBuy", false));
            EventBus.getDefault().post(event);
        }
    }


    /**
     * 上报充值成功
     */
    private void reportPaySuccess(int payType) {
        // The message is the decrypted pay data, URL-encoded, or an encoded placeholder when
        // PayHelper holds no data; it is tracked under h3-17 together with the pay type.
        String emptyMsg = java.net.URLEncoder.encode("pay success emptyPayMsg");
        String showMsg = emptyMsg;
        if (!TextUtils.isEmpty(PayHelper.getPayData())) {
            showMsg = java.net.URLEncoder.encode(decryptPayMessage(PayHelper.getPayData()));
        }
        MAStatistic.trackPoint("h3-17", "1", String.valueOf(payType), showMsg);
    }

    /***
     * 上报充值失败
     */
    private void reportPayFailure(int payType, int errorCode, int subCode, String exception) {
        // Uses the same message rule as reportPaySuccess, and adds the result code, the error
        // subcode and the error text as extra arguments under h3-18.
        String emptyMsg = java.net.URLEncoder.encode(" pay failed emptyPayMsg");
        String showMsg = emptyMsg;
        if (!TextUtils.isEmpty(PayHelper.getPayData())) {
            showMsg = java.net.URLEncoder.encode(decryptPayMessage(PayHelper.getPayData()));
        }
        MAStatistic.trackPoint("h3-18", "1", String.valueOf(payType),
                showMsg, String.valueOf(errorCode), String.valueOf(subCode), exception);
    }

    /**
     * Decodes the data value inside the stored web: payment URL: UrlUtil.parse splits the URL on
     * semicolons, then data is URL-decoded, Base64-decoded and DES-decrypted as UTF-8. Placeholder
     * strings stand in for an empty URL or a missing data value.
     */
    private String decryptPayMessage(String source) {
        if (TextUtils.isEmpty(source)) {
            return "url is emptyPayMsg";
        }
        source = UrlUtil.parse(source, ";").get("data");
        if (TextUtils.isEmpty(source)) {
            return "data is emptyPayMsg";
        }
        source = EnctryUtil.decryptDes(com.netease.util.Base64.decode(URLDecoder.decode(source)),
                "UTF-8", MBlogToken.getDesEncryptKey());
        return source;
    }

    class CustomWebViewClient extends BridgeClient {

        /**
         * After an error the flag keeps the fail view up and is then reset, so the next successful
         * load shows the WebView.
         */
        @Override
        public void handlePageFinished(WebView view, String url) {
            if (!loadFailed) {
                showWebView();
            }
            loadFailed = false;
            super.handlePageFinished(view, url);
        }

        /**
         * web: URLs form a second command channel next to the bridge handlers. Token, receive,
         * close and doRechargeSuccess commands return true. The five dopayfor commands start a
         * payment and then still fall through to super.handleUrlLoading. Other URLs go to
         * PrisAppLike.shouldUrlOverLoading and then to super.
         */
        @Override
        public boolean handleUrlLoading(final WebView view, final String url) {
            boolean b;
            // Parameters follow the command, separated by semicolons. The token JSON text is
            // placed inside single quotes in the script, and an empty string is sent when the page
            // allows no client login.
            if (url.startsWith("web:getLoginUserToken")) {
                if (!PRISService.getInstance().isLoggedIn()) {
                    String needClientLogin = UrlUtil.parse(url, ";").get("needClientLogin");
                    if (needClientLogin != null && needClientLogin.equals("false")) {
                        webView.loadUrl("javascript:active.tokenCallBack('')");
                    } else {
                        LoginCollectionActivity.startForResult(RechargeActivity.this, 5, 101);
                    }
                } else {
                    if (loginToken != null) {
                        webView.loadUrl("javascript:active.tokenCallBack('" + loginToken + "')");
                        loginToken = null;
                    } else {
                        refreshCallbackId();
                    }
                }
                return true;
            }
            if (url.startsWith("web:receiveLoginUserTokenSuccess")) {
                loginToken = null;
                return true;
            }
            // Sets RESULT_CANCELED, replacing any RESULT_OK set by an earlier
            // web:doRechargeSuccess; the bridge command closeCurrentWebview closes without
            // touching the result.
            if (url.startsWith("web:closeCurrentPage")) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            // Each dopayfor command stores the URL and type in PayHelper before paying, so the
            // reports can decrypt the data and payCheckTask can detect an unfinished payment.
            // Types are dopayforalipay 1, dopayforweixin 2, dopayformeizu 3, dopayforhuawei 4 and
            // dopayforoppo 5, matching the page callbacks.
            if (url.startsWith("web:dopayforalipay")) {
                PayHelper.setPayData(url);
                PayHelper.setPayType(1);
                PayHelper.pay(RechargeActivity.this, 1, paymentCallback, url);
            } else if (url.startsWith("web:dopayformeizu")) {
                PayHelper.setPayData(url);
                PayHelper.setPayType(3);
                PayHelper.pay(RechargeActivity.this, 3, paymentCallback, url);
            } else if (url.startsWith("web:dopayforweixin")) {
                PayHelper.setPayData(url);
                PayHelper.setPayType(2);
                PayHelper.pay(RechargeActivity.this, 2, paymentCallback, url);
            } else if (url.startsWith("web:dopayforhuawei")) {
                PayHelper.setPayData(url);
                PayHelper.setPayType(4);
                PayHelper.pay(RechargeActivity.this, 4, paymentCallback, url);
            } else if (url.startsWith("web:dopayforoppo")) {
                PayHelper.setPayData(url);
                PayHelper.setPayType(5);
                PayHelper.pay(RechargeActivity.this, 5, paymentCallback, url);
            } else if (url.startsWith("web:doRechargeSuccess")) {
                // Skips the command and the one separator character after it, so
                // 'web:doRechargeSuccess?q' gives 'q', from which Util.parseQuery reads total,
                // money and hongbao. The activity stays open until the page closes it.
                String query = url.substring("web:doRechargeSuccess".length() + 1);
                Map<String, String> resultMap = Util.parseQuery(query);

                if (BaseConfig.isFirstRecharge()) {
                    BaseConfig.setFirstRecharge(false);
                }

                // The same three values go to EventBus subscribers and into the result extras for
                // the caller.
                RechargeEvent event = new RechargeEvent();
                event.setTotal(resultMap.get("total"));
                event.setMoney(resultMap.get("money"));
                event.setHongbao(resultMap.get("hongbao"));
                EventBus.getDefault().post(event);

                Intent data = new Intent();
                data.putExtra("result_data_total", resultMap.get("total"));
                data.putExtra("result_data_money", resultMap.get("money"));
                data.putExtra("result_data_hongbao", resultMap.get("hongbao"));
                setResult(RESULT_OK, data);
                return true;
            } else if (PrisAppLike.shouldUrlOverLoading(context, view, url)) {
                return true;
            }
            b = super.handleUrlLoading(view, url);
            return b;
        }

        @Override
        public boolean handleSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request; no SSL error is allowed to proceed.
            handler.cancel();
            return true;
        }

        @Override
        public boolean handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any reported load error switches to the fail view before the default handling runs.
            NTLog.i("BridgeClient", "RechargeActivity onReceivedError errorcode : " + errorCode + " description : " + description + " failingUrl : " + failingUrl);
            showFailView();
            return super.handleReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /**
     * Chrome client whose alert handling defers to the default.
     */
    class CustomWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

    }

}

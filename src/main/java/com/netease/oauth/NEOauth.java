/*
 * Singleton that runs third-party login through QQ, Sina Weibo, WeChat and Alipay. createInstance
 * parses a JSON config, either one object or an array keyed by target, into static OauthConfig
 * fields, then sets up the SDK of each platform OauthConfig reports as enabled. requestOauthLogin
 * picks a flow by the same numbers: 0 Alipay, 1 QQ, 3 Sina and 13 WeChat. The QQ, Sina and WeChat
 * flows store the platform token and pass it to NELoginAPIFactory under that number.
 * OauthFragmentActivity forwards activity results to the exposed QQ listener and Sina handler.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.Trace;
import com.netease.oauth.expose.vo.PWXToken;
import com.netease.oauth.sina.AccessTokenKeeper;
import com.netease.oauth.tencent.QQAccessTokenKeeper;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.netease.oauth.tencent.WechatAccessTokenKeeper;
import com.netease.urs.android.http.HttpMethod;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方授权功能实现类
 */
@Deprecated
public class NEOauth implements IOauth {

    private static final String TAG = NEOauth.class.getSimpleName();

    /**
     * Static listener set by the constructor, which runs at most once because only createInstance
     * calls it, behind a null check.
     */
    private static QQUiListener mQQListener;

    /* 新浪微博授权 */
    private static WbAuthListener mSinaListener;
    /**
     * Created anew for each Sina login, so getSinaSSOHandler returns the handler of the latest
     * attempt; null until the first attempt.
     */
    private SsoHandler mSinaSSOHandler;
    private AuthInfo mAuthInfo;

    /**
     * Set by createInstance; null until then.
     */
    private static NEOauth mNeOAuth;
    /**
     * Application context from the constructor, used by callbacks for token storage and toasts.
     */
    private Context mContext;

    /**
     * Null when QQ is not enabled or when Tencent.createInstance threw; the QQ login branch checks
     * for this.
     */
    private Tencent mTencent;
    private IWXAPI mWXApi;

    /**
     * configParser must run first, because the SDK setup below reads the OauthConfig fields it
     * fills.
     */
    private NEOauth(Context context, Object config) {
        // 使用Application的Context
        mContext = context.getApplicationContext();

        // 设置参数
        configParser(config);

        // 初始化QQ授权
        if (OauthConfig.isQQEnabled()) {
            try {
                // Uses the context that was passed in, not the application context. A failure is
                // only logged and leaves mTencent null.
                mTencent = Tencent.createInstance(OauthConfig.QQ_APP_ID, context);
            } catch (Exception e) {
                OauthLog.error(TAG, "init Tencent QQ error..." + e.toString());
            }
        }

        // 初始化新浪微博认证
        if (OauthConfig.isSinaEnabled()) {
            // Same list as setSINAConfiguration's default. That method always fills SINA_SCOPE
            // when a Sina entry is parsed, so this value applies only when SINA_SCOPE is null.
            String scope = "email,"
                    + "direct_messages_read,"
                    + "direct_messages_write,"
                    + "friendships_groups_read,"
                    + "friendships_groups_write,"
                    + "statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";

            if (OauthConfig.SINA_SCOPE != null) {
                scope = OauthConfig.SINA_SCOPE;
            }

            String redirectURL = "https://api.weibo.com/oauth2/default.html";
            if (OauthConfig.SINA_REDIRECT_URL != null) {
                redirectURL = OauthConfig.SINA_REDIRECT_URL;
            }

            // Sets up the Sina SDK once here; each login later builds its own SsoHandler from the
            // launching activity.
            WbSdk.install(mContext, new AuthInfo(context, OauthConfig.SINA_APP_ID,
                    redirectURL, scope));
        }

        // 初始化微信授权
        if (OauthConfig.isWechatEnabled()) {
            mWXApi = WXAPIFactory.createWXAPI(mContext, OauthConfig.WECHAT_APP_ID);
            // Registers the configured app id with the WeChat API object.
            mWXApi.registerApp(OauthConfig.WECHAT_APP_ID);
        }

        // Both listeners are created last and stored in static fields. The QQ listener is the one
        // OauthFragmentActivity passes results to.
        mQQListener = new QQUiListener();
        mSinaListener = new SinaAuthListener();
    }

    public static void createInstance(Context context, Object config) {
        // Null arguments are only logged, so getInstance keeps returning null.
        if (context == null || config == null) {
            Log.e(TAG, "create instance error, context or config is null");
            return;
        }

        // The class lock stops concurrent callers from creating two instances; later calls with a
        // different config are ignored.
        synchronized (NEOauth.class) {
            if (mNeOAuth == null) {
                mNeOAuth = new NEOauth(context, config);
            }
        }
    }

    /**
     * 调用该方法前需要先调用{@link NEOauth#createInstance(Context, Object)}
     *
     * @return 返回NEOauth实例
     */
    public static NEOauth getInstance() {
        // Null until createInstance has succeeded.
        return mNeOAuth;
    }

    /**
     * Object类型的config可能是JSONArray，也可能是JSONObject
     *
     * @param config 授权参数
     */
    private void configParser(Object config) {
        JSONObject currentConfig;

        // Array form: each entry is dispatched by its target number, and unknown targets are
        // skipped. A JSONException, such as an entry without target, ends the loop: earlier
        // entries stay applied and later ones are dropped. For example, [{target:1},{target:13}]
        // sets the QQ fields, then the WeChat fields.
        if (config instanceof JSONArray && ((JSONArray) config).length() > 0) {
            for (int i = 0; i < ((JSONArray) config).length(); i++) {
                try {
                    currentConfig = ((JSONArray) config).getJSONObject(i);
                    switch (currentConfig.getInt("target")) {
                        // 支付宝
                        case 0:
                            setAlipayConfiguration(currentConfig);
                            break;
                        // QQ
                        case 1:
                            setQQConfiguration(currentConfig);
                            break;
                        // 新浪微博
                        case 3:
                            setSINAConfiguration(currentConfig);
                            break;
                        // 微信
                        case 13:
                            setWechatConfiguration(currentConfig);
                            break;
                    }
                } catch (JSONException e) {
                    OauthLog.error(TAG, OauthLog.getStackTraceString(e));
                    break;
                }
            }
        }

        // Single-object form uses the same target numbers; a config of any other type sets
        // nothing.
        if (config instanceof JSONObject) {
            try {
                switch (((JSONObject) config).getInt("target")) {
                    case 0:
                        setAlipayConfiguration((JSONObject) config);
                        break;
                    case 1:
                        setQQConfiguration((JSONObject) config);
                        break;
                    case 3:
                        setSINAConfiguration((JSONObject) config);
                        break;
                    case 13:
                        setWechatConfiguration((JSONObject) config);
                        break;
                }
            } catch (JSONException e) {
                OauthLog.error(TAG, OauthLog.getStackTraceString(e));
            }
        }
    }


    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * 解析QQ的设置
     *
     * @param config json config
     * @throws JSONException 可能抛出的异常
     */
    private void setQQConfiguration(JSONObject config) throws JSONException {
        // optString gives an empty string for a missing app id or secret; only the scope has a
        // default.
        OauthConfig.QQ_APP_ID = config.optString("app_id");
        OauthConfig.QQ_APP_SECRET = config.optString("app_secret");
        OauthConfig.QQ_SCOPE = config.optString("scope", "get_simple_userinfo");
    }

    /**
     * 解析新浪微博的设置
     *
     * @param config json config
     * @throws JSONException 可能抛出的异常
     */
    private void setSINAConfiguration(JSONObject config) throws JSONException {
        // Scope and redirect URL fall back to defaults, so both are non-null after a Sina entry is
        // parsed.
        OauthConfig.SINA_APP_ID = config.optString("app_id");
        OauthConfig.SINA_APP_SECRET = config.optString("app_secret");

        String defaultScope = "email,"
                + "direct_messages_read,"
                + "direct_messages_write,"
                + "friendships_groups_read,"
                + "friendships_groups_write,"
                + "statuses_to_me_read,"
                + "follow_app_official_microblog,"
                + "invitation_write";
        OauthConfig.SINA_SCOPE = config.optString("scope", defaultScope);

        String defaultURL = "https://api.weibo.com/oauth2/default.html";
        OauthConfig.SINA_REDIRECT_URL = config.optString("redirect_url", defaultURL);
    }

    /**
     * 解析微信的设置
     *
     * @param config json config
     * @throws JSONException 可能抛出的异常
     */
    private void setWechatConfiguration(JSONObject config) throws JSONException {
        // The secret is stored because fetchWechatAccessToken sends it along with the code.
        OauthConfig.WECHAT_APP_ID = config.optString("app_id");
        OauthConfig.WECHAT_APP_SECRET = config.optString("app_secret");
        OauthConfig.WECHAT_SCOPE = config.optString("scope", "snsapi_userinfo");
    }

    /**
     * 解析支付宝的设置
     *
     * @param config json config
     * @throws JSONException 可能抛出的异常
     */
    private void setAlipayConfiguration(JSONObject config) throws JSONException {
        // Only the app id, PID and target id are logged below; the secret is not.
        OauthConfig.ALIPAY_APP_ID = config.optString("app_id");
        OauthConfig.ALIPAY_APP_SECRET = config.optString("app_secret");
        OauthConfig.ALIPAY_PID = config.optString("pid");
        OauthConfig.ALIPAY_TARGET_ID = config.optString("target_id");
        OauthConfig.ALIPAY_SCOPE = config.optString("scope", "kuaijie");

        OauthLog.debug(TAG, "appid: " + OauthConfig.ALIPAY_APP_ID);
        OauthLog.debug(TAG, "pid: " + OauthConfig.ALIPAY_PID);
        OauthLog.debug(TAG, "target_id: " + OauthConfig.ALIPAY_TARGET_ID);
    }

    /**
     * Same as the three-argument form with an empty code. The QQ and Sina branches ignore the
     * code, while the Alipay and WeChat branches send it.
     */
    @Override
    public void requestOauthLogin(int launchType, Activity launcher) {
        requestOauthLogin(launchType, launcher, "");
    }

    @Override
    public void requestOauthLogin(int launchType, Activity launcher, String code) {
        // launchType uses the config's target numbers; any other value does nothing.
        switch (launchType) {
            // 支付宝
            case 0:
                OauthLog.debug(TAG, "alipay code: " + code);
                // Alipay: the code is forwarded as it is under channel 0, and no token is stored
                // here.
                NELoginAPIFactory.getInstance().requestExAlipayForMobToken(0, code);
                break;
            // QQ
            case 1:
                // QQ login starts only when the SDK object exists and holds no valid session;
                // otherwise the attempt is only logged.
                if (mTencent != null && !mTencent.isSessionValid()) {
                    String qqScope = "get_simple_userinfo";
                    if (OauthConfig.QQ_SCOPE != null) {
                        qqScope = OauthConfig.QQ_SCOPE;
                    }
                    Trace.p(getClass(), "qq scrop:%s", qqScope);
                    mTencent.login(launcher, qqScope, mQQListener);
                } else {
                    OauthLog.error(TAG, "tencent instance is null or session invalid...");
                }
                break;
            // 新浪微博
            case 3:
                // Each attempt gets a new handler tied to this activity. It is kept so the
                // activity's result can be passed to it through getSinaSSOHandler.
                mSinaSSOHandler = new SsoHandler(launcher);
                mSinaSSOHandler.authorize(mSinaListener);
                break;
            // 微信
            case 13:
                // WeChat: the code from the WeChat auth response is exchanged over HTTP for an
                // access token.
                fetchWechatAccessToken(code);
                break;
        }
    }

    /**
     * Posts the code with the WeChat app id and secret to WeChat's access_token endpoint and reads
     * the reply with WXAuthorizer.TokenResponseReader. On success it stores the token and
     * exchanges it, together with the openId, under channel 13. Errors are shown as a toast with
     * their code and message.
     */
    private void fetchWechatAccessToken(String code) {
        Trace.p("Wechat", "Start:%s", code);
        URSHttp.async(new AsyncHttpComms.AsyncCommsCallback<WechatAccessToken>() {
            @Override
            public void onSuccess(WechatAccessToken data, URSHttp.AsyncCommsBuilder builder, int seqno, Object userData) {
                Trace.p("Wechat", "Success:%s", data);
                WechatAccessToken token = data;
                WechatAccessTokenKeeper.writeAccessToken(mContext, token);

                NELoginAPIFactory.getInstance().requestExchangeMobToken(13,
                        token.accessToken, token.openId);
            }

            @Override
            public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int seqno, Object userData) {
                showToast("[" + e.getCode() + "]" + e.getMessage());
            }
        }).clearConditions().setResponseReader(new WXAuthorizer.TokenResponseReader()).wantString()
                .request(HttpMethod.POST, "https://api.weixin.qq.com/sns/oauth2/access_token",
                        new PWXToken(code, OauthConfig.WECHAT_APP_ID, OauthConfig.WECHAT_APP_SECRET));
    }

    private void showToast(String s) {
        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handler of the latest Sina attempt, or null if none has started.
     */
    public SsoHandler getSinaSSOHandler() {
        return mSinaSSOHandler;
    }

    public IUiListener getQQListener() {
        return mQQListener;
    }

    public Tencent getTencentInstance() {
        return mTencent;
    }

    public IWXAPI getWechatInstance() {
        return mWXApi;
    }

    /**
     * Receives QQ login results passed in through Tencent.onActivityResultData. Only a parsed
     * token that is valid is stored and exchanged; an invalid one is dropped without a message.
     */
    private final class QQUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            QQOauthAccessToken mAccessToken = QQOauthAccessToken.parseResponse(response);
            if (mAccessToken.isAccessTokenValid()) {
                QQAccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
                // The QQ exchange sends an empty openId, whereas the WeChat exchange sends the one
                // from its token.
                NELoginAPIFactory.getInstance().requestExchangeMobToken(1,
                        mAccessToken.accessToken, "");
                OauthLog.info(TAG, "QQ onComplete000: " + mAccessToken.toString());
            }
        }

        @Override
        public void onError(UiError uiError) {
            OauthLog.error("onError", "qq error: " + uiError.toString());
        }

        @Override
        public void onCancel() {
            OauthLog.error("onCancel", "QQ");
        }
    }

    /**
     * Same pattern for Sina: a token is stored and exchanged under channel 3 only when its session
     * is valid, and cancel and failure are only logged.
     */
    private final class SinaAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(Oauth2AccessToken token) {
            if (token.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(mContext, token);
                NELoginAPIFactory.getInstance().requestExchangeMobToken(3, token.getToken(), "");
            }
        }

        @Override
        public void cancel() {
            OauthLog.error("onCancel", "Sina");
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            OauthLog.error("onError", "weibo error: " + wbConnectErrorMessage.getErrorMessage());
        }
    }
}

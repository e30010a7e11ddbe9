/*
 * Sends the login, last-login-type, captcha-image and captcha-check requests and turns their
 * responses into listener notifications. Factories set the type code plus loginResult, key, code
 * or captcha size. execute() builds the PrisHttpRequest for that type and sends it, or reports an
 * error and releases when none was built. Responses come back in onComplete and failures in
 * onEvent. A successful login also records the session, account and preferences before the user
 * info is notified. For the captcha image, createNotify and createGroupNotify substitute
 * ResourceNotifyTransaction, which decodes returned bytes into a Bitmap.
 */
package com.netease.pris.social.trans;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.library.net.BaseConfig;
import com.netease.loginapi.NEConfig;
import com.netease.pris.DebugConstant;
import com.netease.pris.database.ManagerAccount;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.util.EnctryUtil;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.PRISTransactionSubscribe;
import com.netease.util.FileUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PSocialLoginTransaction extends PSocialBaseTransaction {

    /**
     * Built by execute(); still null after the switch means nothing could be sent and execute()
     * reports an error instead.
     */
    private PrisHttpRequest request = null;

    private LoginResult loginResult;

    private String key;

    private String code;

    /**
     * Sent as the w and h URL parameters of the captcha image request; newCaptchaImageTransaction
     * overwrites both defaults.
     */
    private int captchaWidth = 120;

    private int captchaHeight = 50;

    protected PSocialLoginTransaction(int type) {
        super(type);
    }

    /**
     * 登录请求传输
     */
    public static PSocialLoginTransaction newLoginTransaction(LoginResult result) {
        // Type 1 is the login; loginResult must be non-null because buildLoginRequest,
        // handleLoginResponse and onEvent all read it.
        PSocialLoginTransaction transaction = new PSocialLoginTransaction(1);
        transaction.loginResult = result;
        return transaction;
    }

    /**
     * 验证码图片请求传输
     */
    public static PSocialLoginTransaction newCaptchaImageTransaction(String key, int w, int h) {
        // Type 265; key, w and h go straight into the image request URL.
        PSocialLoginTransaction transaction = new PSocialLoginTransaction(265);
        transaction.key = key;
        transaction.captchaWidth = w;
        transaction.captchaHeight = h;
        return transaction;
    }

    /**
     * 验证码校验请求
     */
    public static PSocialLoginTransaction newCaptchaCheckTransaction(String key, String code) {
        // Type 266; key and code are posted as a form body.
        PSocialLoginTransaction transaction = new PSocialLoginTransaction(266);
        transaction.key = key;
        transaction.code = code;
        return transaction;
    }

    @Override
    public void execute() {
        switch (getType()) {
            case 1:
                request = buildLoginRequest();
                // In mock mode buildLoginRequest has already notified and released and returned
                // null, so execute() stops here instead of reaching the null branch, which would
                // also report an error.
                if (DebugConstant.MOCK_LOGIN) {
                    return;
                }
                break;
            case 264:
                // Type 264 needs no fields; it only queries the last login type.
                request = new PrisHttpRequest("/user/lastLoginType.json");
                break;
            case 265:
                // 构建获取验证码图片请求
                request = new PrisHttpRequest("/captcha/image.atom");
                request.addUrlParam("key", key);
                request.addUrlParam("w", String.valueOf(captchaWidth));
                request.addUrlParam("h", String.valueOf(captchaHeight));
                break;
            case 266:
                // 构建验证码校验请求
                request = new PrisHttpRequest("/captcha/check.json",
                        THttpMethod.POST);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("key", key));
                params.add(new BasicNameValuePair("code", code));

                try {
                    // The form is encoded as UTF-8; if that charset is rejected, request is nulled
                    // so the error branch below handles it.
                    UrlEncodedFormEntity requestEntity = new UrlEncodedFormEntity(params, "utf-8");
                    request.setEntity(requestEntity);
                } catch (UnsupportedEncodingException e) {

                    request = null;
                }
                break;
        }

        // Single exit for all types: a built request is sent, otherwise notifyError then release;
        // this also covers buildLoginRequest returning null for an unknown account type.
        if (request != null) {
            sendResult(request);
        } else {
            notifyError(0, null);
            release();
        }
    }

    /**
     * 构造登录http请求参数
     */
    private PrisHttpRequest buildLoginRequest() {
        // Returns null in mock mode, for an account type the switch does not list, or when
        // building the JSON fails; execute() treats each null the same way.
        PrisHttpRequest request = null;
        // test mode: store a local response instead of asking the server
        if (DebugConstant.MOCK_LOGIN) {
            AppUserInfo info = new AppUserInfo();
            info.setFlag(true);
            JSONObject result = createDefaultResponse();
            try {
                result.put("firstRegister", 1);
                result.put("userInfo", info.toJson());
            } catch (JSONException e) {

                e.printStackTrace();
            }
            // The saved file holds the default response with firstRegister set to 1 and the
            // flagged user info, and the listener gets that same info object.
            FileUtil.saveFile("/sdcard/pris/login.json", false, result.toString().getBytes());

            notifyListener(0, info);
            release();
        } else {
            // Only the real login path clears the HTTP cache; mock mode skips it.
            PRISService.getInstance().clearHttpCache();
            request = new PrisHttpRequest(PRISProtocolconstant.SECURE_BASE_URL
                    + "/sns/login/login.atom", THttpMethod.POST);
            // The body always carries accountType, username and auth, plus openid for types 5 and
            // 40; type 1 encrypts auth with EnctryUtil, and type 0 sends NEConfig.getId() as
            // username instead of the login's own name.
            JSONObject ls = new JSONObject();
            try {
                switch (loginResult.toAccountType()) {
                    case 1:
                        ls.put("accountType", 1);
                        ls.put("username", loginResult.getUserName());
                        ls.put("auth", EnctryUtil.encrypt(loginResult.getAccount()));
                        break;
                    case -1:
                        ls.put("accountType", -1);
                        ls.put("username", loginResult.getUserName());
                        ls.put("auth", loginResult.getAccount());
                        break;
                    case 2:
                        ls.put("accountType", 2);
                        ls.put("username", loginResult.getUserName());
                        ls.put("auth", loginResult.getAccount());
                        break;
                    case 3:
                        ls.put("accountType", 3);
                        ls.put("username", loginResult.getUserName());
                        ls.put("auth", loginResult.getAccount());
                        break;
                    case 5:
                        ls.put("accountType", 5);
                        ls.put("username", loginResult.getUserName());
                        ls.put("auth", loginResult.getAccount());
                        ls.put("openid", loginResult.getAlias());
                        break;
                    case 40:
                        ls.put("accountType", 40);
                        ls.put("username", loginResult.getUserName());
                        ls.put("auth", loginResult.getAccount());
                        ls.put("openid", loginResult.getAlias());
                        break;
                    case 0:
                        ls.put("accountType", 0);
                        ls.put("username", NEConfig.getId());
                        ls.put("auth", loginResult.getAccount());
                        break;
                    default:
                        return null;
                }
            } catch (JSONException e) {

                return null;
            }
            String pram = ls.toString();
            // The JSON text is sent as raw bytes in the platform default charset, since getBytes()
            // is called without one.
            ByteArrayEntity entity = new ByteArrayEntity(pram.getBytes());
            request.setEntity(entity);
        }
        return request;
    }

    @Override
    protected void onComplete(int id, Object payload) {
        switch (getType()) {
            case 1:
                handleLoginResponse(id, payload);
                break;
            case 264:
                // optInt gives 0 when loginType is missing; the value travels to the listener as
                // the SocialNotify count.
                if (payload != null && payload instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) payload;
                    int type = jsonObject.optInt("loginType");
                    SocialNotify notify = new SocialNotify(null, null);
                    notify.setCount(type);
                    notifyListener(0, notify);
                } else {
                    notifyError(0, null);
                }
                break;
            case 265:
                // A non-null image payload becomes the first argument of the SocialNotify; null
                // reports an error.
                if (payload != null) {
                    notifyListener(0, new SocialNotify(payload, null));
                } else {
                    notifyError(0, null);
                }
                break;
            case 266:
                // 验证码校验请求成功
                notifyListener(0, null);
                break;
        }
    }

    /**
     * 处理登录请求返回的数据
     */
    private void handleLoginResponse(int id, Object payload) {
        // A missing or non-JSON payload, or a response without userInfo, falls through to
        // notifyError with the loginResult wrapped in a SocialNotify.
        if (payload != null && payload instanceof JSONObject) {
            JSONObject result = (JSONObject) payload;
            JSONObject userJson = result.optJSONObject("userInfo");
            if (userJson != null) {
                AppUserInfo user = new AppUserInfo(userJson);
                // firstRegister 1 sets the flag; new_sub 1 turns the information-flow preference
                // on and any other value turns it off; subcount book and news fill points and
                // rank.
                user.setFlag(result.optInt("firstRegister") == 1);
                boolean newHooked = result.optInt("new_sub") == 1;
                PrefConfig.setInformationFlowOpen(newHooked);
                JSONObject subObj = result.optJSONObject("subcount");
                if (subObj != null) {
                    user.setPoints(subObj.optInt("book"));
                    user.setRank(subObj.optInt("news"));
                }
                String id_ = null;
                // The account id for type 0 is the urs from the user info, falling back to the
                // login user name when that is empty (e.g. urs "" gives the typed name); other
                // types use the server user id.
                if (loginResult.toAccountType() == 0) {
                    id_ = user.getUrs();
                    if (TextUtils.isEmpty(id_)) {
                        id_ = loginResult.getUserName();
                    }
                } else {
                    id_ = user.getUserId();
                }
                boolean sign = result.optInt("signState") == 1;
                BaseConfig.setDailySignState(id_, sign);
                // When cancelled, the sign state is still saved and the user still notified, but
                // the session, settings fetch, stored account and login preferences are all
                // skipped.
                if (!isCancelled()) {
                    PRISService.getInstance().onLoginSuccess(id_, loginResult, user);
                    SocialService.fetchSettings();
                    ManagerAccount.addAccount(ContextUtil.getContext(), id_, loginResult, user);

                    // The subscription config is applied only when firstRegister was not 1.
                    if (!user.hasFlag()) {
                        PRISTransactionSubscribe.applyConfigJson(id_);
                    }

                    // Type 1 stores the urs as the latest login email, type 0 stores the typed
                    // user name, other types store neither.
                    if (loginResult.toAccountType() == 1) {
                        PrefConfig.setLatestLoginAccountEmail(user.getUrs());
                    } else if (loginResult.toAccountType() == 0) {
                        PrefConfig.setLatestLoginAccount(loginResult.getUserName());
                    }
                }
                notifyListener(0, user);
                return;
            }
        }
        notifyError(0, new SocialNotify(loginResult, null));
    }

    @Override
    public void cancel() {
        // Cancelling a login also calls onIdle on the service, the same call onEvent makes on
        // failure.
        super.cancel();
        switch (getType()) {
            case 1:
                PRISService.getInstance().onIdle();
                break;
            default:
                break;
        }

    }

    @Override
    public NotifyTransaction createNotify(Object payload, int error, int extra) {
        // Only the captcha image request needs its bytes turned into a Bitmap; other types keep
        // the base notify.
        if (getType() == 265) {
            return new ResourceNotifyTransaction(this, payload, error, extra);
        } else {
            return super.createNotify(payload, error, extra);
        }
    }

    @Override
    public NotifyTransaction createGroupNotify(Vector<AsyncTransaction> trans, Object payload,
            int error, int extra) {
        if (getType() == 265) {
            return new ResourceNotifyTransaction(trans, payload, error, extra);
        } else {
            return super.createGroupNotify(trans, payload, error, extra);
        }
    }

    @Override
    protected void onEvent(int mode, Object payload) {
        switch (getType()) {
            case 1:
                PRISService.getInstance().onIdle();

                // Modes 501 and 502 invalidate the stored account for login types -5, 2, 3, 13 and
                // 15; this switch reads getType(), not toAccountType().
                if (mode == 501
                        || mode == 502) {
                    switch (loginResult.getType()) {
                        case -5:
                        case 2:
                        case 3:
                        case 13:
                        case 15:
                            ManagerWeiboAccount.invalidateAccount(loginResult.getType());
                    }
                }

                SocialNotify notify = new SocialNotify(loginResult, null);

                // A String payload becomes the notify title, and the error is reported with the
                // same mode it arrived with.
                if (payload != null) {
                    if (payload instanceof String) {
                        notify.setTitle((String) payload);
                    }
                }
                notifyError(mode, notify);
                break;
            default:
                super.onEvent(mode, payload);
                break;
        }
    }

    /**
     * Notification used for the captcha image; its stringifyPayload replaces a byte[] payload with
     * the decoded Bitmap.
     */
    class ResourceNotifyTransaction extends NotifyTransaction {

        public ResourceNotifyTransaction(AsyncTransaction trans, Object payload, int error,
                int extra) {
            super(trans, payload, error, extra);
        }

        public ResourceNotifyTransaction(Vector<AsyncTransaction> trans, Object payload, int error,
                int extra) {
            super(trans, payload, error, extra);
        }

        @Override
        public void stringifyPayload() {
            // Only a direct notification carrying a byte[] that decodes to a non-null Bitmap
            // returns early; every other case, including a decode exception, ends in
            // setModeAndCode(1, 0).
            if (isDirect()) {
                Object payload = getPayload();
                if (payload instanceof byte[]) {
                    Bitmap bmp = null;
                    try {
                        byte[] data = (byte[]) payload;
                        bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bmp != null) {
                            setPayload(bmp);
                            return;
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        // After an exception any bitmap is recycled and a collection requested
                        // before falling through.
                        if (bmp != null) {
                            bmp.recycle();
                        }
                        System.gc();
                    }
                }
            }
            setModeAndCode(1, 0);
        }
    }

}

package com.netease.service.mblog.sina;

import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.BaseTransaction;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth 2 login to Weibo: step 1 hands the authorize URL to the listener and waits for the code
 * (onAuthenticated), step 2 trades the code for the access token, step 3 reads the user and ends
 * the login. A login from a stored result starts at step 3 with its token.
 */
public class LoginTransaction2 extends BaseTransaction {

    private static final String CALLBACK_URL = "http://weibotool.reader.example/callback";

    int step = 1;
    boolean saveOnSuccess;
    String uid;

    public LoginTransaction2(boolean saveOnSuccess) {
        super(4096);
        this.saveOnSuccess = saveOnSuccess;
    }

    /** Reads the user of a stored result again with its token, and stores the refreshed result. */
    public static LoginTransaction2 newFromResult(LoginResult result) {
        LoginTransaction2 t = new LoginTransaction2(true);
        t.step = 3;
        if (result != null) {
            SinaService.getInstance().updateCredentials(result.getAccount(), result.getAlias());
            t.uid = result.getUserName() != null ? result.getUserName() : result.getAlias();
        }
        return t;
    }

    /** Refreshes the stored Weibo login with the credentials already set on SinaService. */
    public static LoginTransaction2 create() {
        LoginTransaction2 t = new LoginTransaction2(true);
        t.step = 3;
        LoginResult result = ManagerWeiboAccount.getLoginResult(3);
        if (result != null) {
            t.uid = result.getUserName() != null ? result.getUserName() : result.getAlias();
        }
        return t;
    }

    @Override
    public void execute() {
        THttpRequest request = null;
        switch (step) {
        case 1:
            notifyAuthorize();
            return;
        case 2:
            request = buildTokenRequest();
            break;
        case 3:
            request = buildUserRequest();
            break;
        }
        if (!isCancelled() && request != null) {
            sendRequest(request);
        } else {
            notifyError(-4, null);
            release();
        }
    }

    @Override
    public void onResult(String json) {
        if (isCancelled()) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (step == 2) {
                uid = obj.optString("uid");
                SinaService.getInstance().updateCredentials(obj.optString("access_token"), uid);
                step = 3;
                getEngine().submit(this);
                return;
            }
            LoginResult result = new LoginResult(3);
            result.setUserName(obj.optString("id", uid));
            result.setToken(obj.optString("name"));
            result.setTokenSecret(obj.optString("screen_name"));
            result.setRefreshToken("http://weibo.com/" + obj.optString("domain"));
            result.setDisplayName(obj.optString("profile_image_url"));
            if (Util.isNullOrEmpty(result.getToken())) {
                result.setToken(result.getTokenSecret());
            }
            result.setAccount(SinaService.getInstance().getOAuth().token);
            result.setAlias(SinaService.getInstance().getOAuth().tokenSecret);
            if (saveOnSuccess) {
                saveAccount(result);
            } else {
                result.setStatus(5);
            }
            notifyListener(0, result);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError(-1, new ErrDescrip(3, -1, null, null));
        }
        release();
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ErrDescrip d = SinaService.getInstance().parseError(errCode, errMsg);
        notifyError(d.code, d);
        release();
    }

    private void notifyAuthorize() {
        StringBuilder url = new StringBuilder(SinaService.getInstance().buildUrl("/oauth2/authorize"));
        url.append("?client_id=").append(SinaService.getInstance().getOAuth().consumerKey)
            .append("&redirect_uri=").append(CALLBACK_URL)
            .append("&response_type=code&display=mobile");
        LoginResult result = new LoginResult(3);
        result.setAuthenticate(result.new Authenticate(url.toString(), CALLBACK_URL) {
            @Override
            public void onAuthenticated(String user, String code, String refreshToken) {
                // A second callback, or one without a code, ends the login.
                if (step != 1 || Util.isNullOrEmpty(code)) {
                    LoginTransaction2.this.release();
                } else {
                    step = 2;
                    codeValue = code;
                    getEngine().submit(LoginTransaction2.this);
                }
            }
        });
        result.setStatus(2);
        notifyListener(0, result);
    }

    private String codeValue;

    private THttpRequest buildTokenRequest() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("client_id", SinaService.getInstance().getOAuth().consumerKey));
        list.add(new BasicNameValuePair("client_secret", SinaService.getInstance().getOAuth().consumerSecret));
        list.add(new BasicNameValuePair("grant_type", "authorization_code"));
        list.add(new BasicNameValuePair("code", codeValue));
        list.add(new BasicNameValuePair("redirect_uri", CALLBACK_URL));
        THttpRequest request = new THttpRequest(SinaService.getInstance().buildUrl("/oauth2/access_token"), THttpMethod.POST);
        try {
            request.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return request;
    }

    private THttpRequest buildUserRequest() {
        if (Util.isNullOrEmpty(uid)) {
            return null;
        }
        StringBuilder sb = new StringBuilder(SinaService.getInstance().buildUrl("/2/users/show.json"));
        sb.append("?access_token=").append(SinaService.getInstance().getOAuth().token);
        sb.append("&uid=").append(uid);
        return new THttpRequest(sb.toString(), THttpMethod.GET);
    }
}

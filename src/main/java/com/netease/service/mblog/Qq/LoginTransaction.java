/*
 * Runs a QQ OAuth2 login as a small state machine driven by the step field. In step 1, execute
 * sends no HTTP request: it hands the listener an authorize URL inside a status-2 LoginResult and
 * waits for the Authenticate callback. That callback stores the token, advances to step 2 and
 * resubmits this transaction to the engine. Step 2 posts a multipart user-info request, and
 * onResult then moves to step 3, maps the JSON into a LoginResult and reports it. onComplete
 * resubmits the transaction unless step is 3, in which case it releases it.
 */
package com.netease.service.mblog.Qq;

import com.netease.Log.NTLog;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.http.Entities.MultipartEntity;
import com.netease.http.Entities.Part;
import com.netease.http.Entities.StringPart;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.BaseTransaction;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.util.BaseUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The step field reaches 3 only inside onResult, which marks the login as finished so that
 * onComplete stops resubmitting.
 */
public class LoginTransaction extends BaseTransaction {
    // 1 验证 2 用户信息
    int step = 1;
    /**
     * When true, a successful login is persisted through saveAccount; otherwise the result is only
     * marked with status 5 before it reaches the listener.
     */
    boolean saveOnSuccess;

    public LoginTransaction(boolean onSuccess) {
        super(4096);

        saveOnSuccess = onSuccess;
    }

	@Override
	protected void onComplete(int errorCode, Object errDescrip) {
        super.onComplete(errorCode, errDescrip);
        // A step below 3 means work remains, and resubmitting makes the engine run execute again
        // for the current step.
        if (this.step != 3)
            this.getEngine().submit(this);
        else
            release();
	}

	@Override
    public void onError(int code, String json) {
		ErrDescrip error = QqService.getInstance().parseResponse(code, json);
	    notifyError(error.code, error);
	}

	@Override
	public void onResult(String json) {
		switch (step) {
        case 2:
            // Advancing before parsing means onComplete releases the transaction even when parsing
            // fails below.
            step++;

            LoginResult result = parseResponse(json);
            if (result == null) {
                notifyError(-1, new ErrDescrip(2, -1, null, null));
                break;
            }

            NTLog.e("LoninTransaction", result.getToken()+"|"+result.getTokenSecret()+"|"+result.getDisplayName());
            
            // Account and alias come from the OAuth state filled in by the authorize callback, not
            // from the response body.
            result.setAccount(QqService.getInstance().getOAuth().accessToken);
            result.setAlias(QqService.getInstance().getOAuth().openId);
            if (saveOnSuccess) {
                saveAccount(result);
            } else {
                result.setStatus(5);
            }
            notifyListener(0, result);

            break;
        }
	}

	@Override
	public void execute() {
	    NTLog.e("LoninTransaction", step+"");
	    THttpRequest request = null;
        switch (step) {
        case 1:
            request = buildAuthorizeRequest();
            break;
        case 2:
            request = buildUserInfoRequest();
            break;
        }

        // In step 1 a null request is expected because authorization happens outside this
        // transaction, so the transaction is kept alive for the callback rather than released.
        if (!isCancelled() && request != null) {
            sendRequest(request);
        } else if (step != 1) {
            this.release();
        }
	}

	private LoginResult parseResponse(String json) {
	    LoginResult result = new LoginResult(2);

	    try {
	        JSONObject jtemp = new JSONObject(json);

	        // A missing ret defaults to -1, so a body without it counts as an error, which is
	        // reported here before null is returned.
	        int errorNo = jtemp.optInt("ret", -1);
	        if (errorNo != 0) {
	            ErrDescrip error = QqService.getInstance().buildError(errorNo, jtemp.optInt("errcode"), jtemp.optString("msg"));
                notifyError(error.code, error);
                return null;
	        } else {
	            jtemp = jtemp.optJSONObject("data");

                // Openid becomes the user name, nick the token and name the token secret, and a
                // profile URL built from name becomes the refresh token; head, when non-empty,
                // gets "/50" appended and becomes the display name.
                result.setUserName(jtemp.optString("openid"));
                result.setToken(BaseUtil.normalize(jtemp.optString("nick")));
                result.setTokenSecret(BaseUtil.normalize(jtemp.optString("name")));
                result.setRefreshToken("http://t.qq.com/" + result.getTokenSecret());
                String tempStr = BaseUtil.normalize(jtemp.optString("head"));
                if (!Util.isNullOrEmpty(tempStr)) {
                    result.setDisplayName(tempStr + "/50");
                }
	        }
	    } catch (JSONException e) {
	        e.printStackTrace();
	        return null;
	    }

	    return result;
	}

    private THttpRequest buildAuthorizeRequest() {
        String url = QqService.getInstance().buildUrl("/cgi-bin/oauth2/authorize");
        StringBuffer buf = new StringBuffer(url);
        buf.append("?client_id=").append(QqService.getInstance().getOAuth().appKey)
            .append("&redirect_uri=").append("http://reader.example")
            .append("&response_type=token");

        LoginResult result = new LoginResult(2);
        // The callback acts only while step is 1; a late or repeated callback releases the
        // transaction instead.
        result.setAuthenticate(result.new Authenticate(buf.toString(), "http://reader.example"){
            @Override
            public void onAuthenticated(String token, String tokenScert, String aliasID) {
                if (step != 1) {
                    LoginTransaction.this.release();
                } else {
                    step++;
                    QqService.getInstance().setAccessToken(token, tokenScert);
                    getEngine().submit(LoginTransaction.this);
                }
            }
        });
        // Status 2 carries the authorize URL and callback to the listener, and returning null
        // keeps execute from sending anything.
        result.setStatus(2);
        notifyListener(0, result);
        return null;
    }

	public THttpRequest buildUserInfoRequest() {

	    LoginResult token = new LoginResult(2);
	    // A status-4 result is sent before the request is built, so the listener learns that the
	    // user-info step has begun.
	    token.setStatus(4);
        notifyListener(0, token);

	    String url = QqService.getInstance().buildUrl("/api/user/info");

		ArrayList<Part> parts = new ArrayList<Part>();
		parts.add(new StringPart("oauth_consumer_key", QqService.getInstance().getOAuth().appKey));
		parts.add(new StringPart("access_token", QqService.getInstance().getOAuth().accessToken));
		parts.add(new StringPart("openid", QqService.getInstance().getOAuth().openId));
		parts.add(new StringPart("oauth_version", "2.a"));
		parts.add(new StringPart("scope", "all"));
		parts.add(new StringPart("format", "json"));

		Part[] tempParts = new Part[parts.size()];
		parts.toArray(tempParts);
		MultipartEntity entity = new MultipartEntity(tempParts);
		return QqService.getInstance().getOAuth().createRequest(THttpMethod.POST, url, null, entity);
	}
}

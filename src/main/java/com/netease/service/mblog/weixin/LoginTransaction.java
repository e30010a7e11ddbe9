/*
 * Exchanges an authorization code for an access token and openid in one request of type 4096.
 * execute builds the request from authCode and the consumer key and secret held in the service's
 * shared OAuth object, then sends it. onResult parses the JSON reply, writes the token and openid
 * back into that same OAuth object, and reports a LoginResult to the listener. onError and
 * unparseable replies report an ErrDescrip instead.
 */
package com.netease.service.mblog.weixin;

import com.netease.framework.http.THttpRequest;
import com.netease.service.mblog.base.BaseTransaction;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录
 *
 */
public class LoginTransaction extends BaseTransaction {
	/**
	 * When true, a successful login is saved through saveAccount; when false, the result is only
	 * given status 5 before it is reported.
	 */
	boolean persistResult;
	String authCode;
	public LoginTransaction(boolean persistResult,String authCode) {
		super(4096);
		this.persistResult = persistResult;
		this.authCode = authCode;
	}
	@Override
	public void onError(int type, String content) {
		ErrDescrip error = WeiXinService.getInstance().parseError(type, content);
		notifyError(error.code, error);
	}

	@Override
	public void onResult(String content) {
		switch(getType()){
		case 4096:{
			try{
				JSONObject json = new JSONObject(content);
				// optInt defaults to 0, so a reply with no errcode key takes the success path.
				int errorCode = json.optInt("errcode", 0);
				if(errorCode == 0){
					String token = json.optString("access_token");
					String openId = json.optString("openid");
					// These writes are where later requests, such as the user-info call, read the
					// token and openid from, so they must happen before those requests run.
					WeiXinService.getInstance().getOAuth().accessToken = token;
					WeiXinService.getInstance().getOAuth().openId = openId;
					LoginResult loginResult = new LoginResult(15);
					loginResult.setAccount(WeiXinService.getInstance().getOAuth().accessToken);
					loginResult.setAlias(WeiXinService.getInstance().getOAuth().openId);
                    if(persistResult){
                        saveAccount(loginResult);
                    }
                    else{
                        loginResult.setStatus(5);
                    }
					notifyListener(0, loginResult);

				}
				else{
					notifyError(errorCode, new ErrDescrip(15, errorCode, null, json.optString("errmsg")));
				}
			}
			catch(JSONException e){
				e.printStackTrace();
				// A reply that is not valid JSON is reported with code -1 and no message.
				notifyError(-1, new ErrDescrip(15, -1, null, null));
			}
			break;
		}
		}
		
	}

	@Override
	public void execute() {
		THttpRequest request = null;
		switch(getType()){
		case 4096:
			request = buildTokenRequest();
			break;
		}
		// A cancelled transaction sends nothing, and so does any type other than 4096, which
		// leaves request null.
		if(isCancelled()){
			//cancelled
		}
		else if(request != null){
			sendResult(request);
		}
	}

	/**
	 * Trades authCode for access_token and openid, using the app id and secret that initOAuth set as the consumer key and secret
	 * in login.
	 */
	private THttpRequest buildTokenRequest(){
		String url = WeiXinService.getInstance().buildUrl("/sns/oauth2/access_token");
		THttpRequest request = new THttpRequest(url);
		request.addUrlParam("appid", WeiXinService.getInstance().getOAuth().consumerKey);
		request.addUrlParam("secret", WeiXinService.getInstance().getOAuth().consumerSecret);
		request.addUrlParam("code", authCode);
		request.addUrlParam("grant_type", "authorization_code");
		return request;
	}
}

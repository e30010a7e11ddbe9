/*
 * Fetches the signed-in user's profile with one GET of type 4099, using the access token and
 * openid that a prior LoginTransaction stored in the service's shared OAuth object. create is the
 * entry point that sets the type and persistResult together. onResult copies profile fields into a
 * new LoginResult and fills its account and alias from the same OAuth object. It then either saves
 * the result or gives it status 5 before notifying the listener. Error replies and unparseable
 * JSON are reported as ErrDescrip.
 */
package com.netease.service.mblog.weixin;

import com.netease.Log.NTLog;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.BaseTransaction;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.util.BaseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信用户信息
 *
 */
public class UserTransaction extends BaseTransaction {
	boolean persistResult;
	LoginResult account;
	public UserTransaction(int type) {
		super(type);
		// Loads the stored login result for account type 15 once, when the transaction is
		// constructed.
		account = ManagerWeiboAccount.getLoginResult(15);
	}
	/**
	 * Use this rather than the constructor directly, which leaves persistResult at its default of
	 * false.
	 */
	public static AsyncTransaction create(boolean persistResult){
		UserTransaction transaction = new UserTransaction(4099);
		transaction.persistResult = persistResult;
		return transaction;
	}
	@Override
	public void onError(int type, String content) {
		ErrDescrip error = WeiXinService.getInstance().parseError(type, content);
		notifyError(error.code, error);
	}

	@Override
	public void onResult(String content) {
		switch(getType()){
		case 4099:{
			try{
				JSONObject json = new JSONObject(content);
				int errorCode = json.optInt("errcode", 0);
				if(errorCode == 0){
					LoginResult loginResult = new LoginResult(15);
					loginResult.setUserName(BaseUtil.normalize(json.optString("unionid")));
					loginResult.setTokenSecret(BaseUtil.normalize(json.optString("nickname")));
					loginResult.setDisplayName(BaseUtil.normalize(json.optString("headimgurl")));
					// optInt yields 0 when sex is absent. For example, sex 2 sets platform 0, sex
					// 1 sets platform 1, and 0 or any other value sets platform 2.
					int gender = json.optInt("sex");
					if(gender == 2){
						loginResult.setPlatform(0);
					}
					else if(gender == 1){
						loginResult.setPlatform(1);
					}
					else{
						loginResult.setPlatform(2);
					}
					// If the new result has no token, the nickname just stored as token secret is
					// copied into it, so the logged token is never left empty by this path.
					if(Util.isNullOrEmpty(loginResult.getToken())){
						loginResult.setToken(loginResult.getTokenSecret());
					}
					NTLog.e("UserTransaction", loginResult.getToken()+"|"+loginResult.getTokenSecret() + "|" + loginResult.getDisplayName());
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
					// The server's errcode becomes both the notified code and the ErrDescrip code,
					// with errmsg as its message.
					notifyError(errorCode, new ErrDescrip(15, errorCode, null, json.optString("errmsg")));
				}
			}
			catch(JSONException e){
				e.printStackTrace();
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
		case 4099:
			request = buildUserInfoRequest();
			break;
		}
		if(isCancelled()){
			//cancelled
		}
		else if(request != null){
			sendResult(request);
		}
	}

	/**
	 * Both values are read from the shared OAuth object and appended as they are, so this request
	 * only carries real credentials after a successful login has set them.
	 */
	private THttpRequest buildUserInfoRequest(){
		//GET /sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
		StringBuffer url = new StringBuffer(
				WeiXinService.getInstance().buildUrl("/sns/userinfo"))
		.append("?access_token=").append(WeiXinService.getInstance().getOAuth().accessToken)
		.append("&openid=").append(WeiXinService.getInstance().getOAuth().openId);
		return new THttpRequest(url.toString(), THttpMethod.GET);
	}
}

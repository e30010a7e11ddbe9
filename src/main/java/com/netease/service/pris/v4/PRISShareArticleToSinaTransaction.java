/*
 * Posts a share to a microblog account. execute() builds a JSON body with the account id, the
 * status text and a stored access token, and POSTs it to picShare.atom. onComplete() maps resCode
 * 0 to a success with a null payload and anything else to notifyError. onEvent() invalidates the
 * stored login for codes 501 and 502 before the base handling runs.
 */
package com.netease.service.pris.v4;

import android.text.TextUtils;
import android.util.Log;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.DebugConstant;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.social.trans.PSocialBaseTransaction;
import com.netease.service.mblog.base.LoginResult;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISShareArticleToSinaTransaction extends PSocialBaseTransaction {

	private String accountId;
	private String statusText;
	private final String logTag = "PRISShareArticleToSinaTransaction";
	
	protected PRISShareArticleToSinaTransaction(){
		super(118);
	}
	
	public static PRISShareArticleToSinaTransaction create(String accountId, String status){
		PRISShareArticleToSinaTransaction transaction =  new PRISShareArticleToSinaTransaction();
		transaction.accountId = accountId;
		transaction.statusText = status;
		return transaction;
	}

	@Override
	public void execute() {
		// Without an account id, the transaction is released with no listener or error callback.
		if(accountId==null){
			release();
			return;
		}
		JSONObject shareInfo = new JSONObject();
		// A null status is sent as an empty string, so the "status" key is always present in the
		// body.
		if(statusText==null){
			statusText = "";
		}
		// In mock mode a canned success string is delivered directly and no request is made.
		if(DebugConstant.mockResponse){
			notifyListener(0, "{ \"resCode\": 0, \"resDesc\": \"response description\"}" );
			release();
		}else {
			try {
				shareInfo.put("account_type", "sinamblog");
				shareInfo.put("id", accountId);
				shareInfo.put("status", statusText);
				// A missing login or an empty token ends in release() alone, again with no
				// callback.
				LoginResult result=ManagerWeiboAccount.getLoginResult(3);
				if(result==null){
					release();
				}else {
					String accessToken = result.getAccount();
					if(TextUtils.isEmpty(accessToken)){
						release();
					}else {
						// The body is logged before access_token is added, so the token does not
						// appear in the log.
						Log.d(logTag, "onTransaction --> " + shareInfo.toString());
						shareInfo.put("access_token", accessToken);
						PrisHttpRequest request = new PrisHttpRequest(PRISProtocolconstant.easyreadUrl + "/picShare.atom",THttpMethod.POST);
						ByteArrayEntity entity = new ByteArrayEntity(shareInfo.toString().getBytes());  
						request.setEntity(entity);
						sendResult(request);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				release();
			}
		}
	}

	@Override
	protected void onComplete(int code, Object object) {
		if(object!=null && object instanceof JSONObject){
			JSONObject result = (JSONObject)object;
			int  resCode = result.optInt("resCode");
			if(resCode ==0){
				notifyListener(code, null);
			} else {
				// Server-side failures report the server's resCode and resDesc. Non-JSON replies
				// report the transport code and the raw object.
				String resDesc = result.optString("resDesc");
				notifyError(resCode, resDesc);
			}
		} else {
			notifyError(code, object);
		}
	}

	@Override
	protected void onEvent(int code, Object object) {
		switch(code){
		case 501:
		case 502:
			// Uses the same key 3 that execute() passes to getLoginResult, so this invalidates the
			// login that execute() reads.
			ManagerWeiboAccount.invalidateAccount(3);
			break;
		default:
			break;
		}
		super.onEvent(code, object);
	}

}

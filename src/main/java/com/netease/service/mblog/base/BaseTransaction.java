/*
 * Base transaction for microblog services that turns engine events into onResult and onError calls
 * with string payloads, and persists logins.
 */
package com.netease.service.mblog.base;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.task.AsyncTransaction;
import com.netease.pris.PRISAPI;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.service.pris.PRISService;

public abstract class BaseTransaction extends AsyncTransaction {

	protected BaseTransaction(int service) {
		super(service);
	}

	@Override
	protected void onEvent(int type, Object param) {
		String error = null;

		// Only a String param is passed on as the error text; any other param gives null. Event
		// type 10005 is logged but not reported through onError.
		if (param != null && param instanceof String) {
			error = (String) param;
		}

		if (type != 10005) {
			onError(type, error);
		}

		NTLog.e("BaseTransaction:", "error:" + param);
	}

	@Override
	protected void onComplete(int reason, Object param) {
		// The completion param is cast to String, so a subclass's completion must carry a String
		// or null.
		onResult((String) param);
	}

	public abstract void onResult(String param);

	public abstract void onError(int error, String info);

	@Override
	public void onError(int error, Exception exception) {
		onError(error, (String) null);
	}

	/**
	 * Stamps the current time and stores the account under the current PRIS account id. It then
	 * submits a login request built from the stored record of the same type and finally sets
	 * status 5.
	 */
	public void saveAccount(LoginResult result) {
		result.setLoginTime(System.currentTimeMillis());
		ManagerWeiboAccount.saveAccount(ContextUtil.getContext(),
				PRISService.getInstance().getAccountId(), result);

		PRISAPI.getInstance().submitLoginRequest(
				ManagerWeiboAccount.getLoginResult(result.getType()));
		result.setStatus(5);
	}
	
	@Override
	public void notifyError(int error, Object param) {
		super.notifyError(error, param);
		// Clears the listener once the error has been passed on.
		setListener(null);
	}
}

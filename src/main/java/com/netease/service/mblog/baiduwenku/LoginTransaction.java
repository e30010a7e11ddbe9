/*
 * Runs the Baidu Wenku login as an asynchronous transaction. In STATE_START, execute calls
 * startLogin, which hands the listener an unbound LoginResult carrying the login URL and a
 * callback. When that callback reports authentication, the account is saved, the listener is
 * notified again and the transaction releases itself.
 */
package com.netease.service.mblog.baiduwenku;

import com.netease.framework.http.THttpRequest;
import com.netease.service.mblog.base.BaseTransaction;
import com.netease.service.mblog.base.LoginResult;

public class LoginTransaction extends BaseTransaction {

	final static int STATE_START = 2;

	final static int STATE_SHOW = 3;

	int state;

	public LoginTransaction() {
		super(4096);
		state = STATE_START;
	}

	/**
	 * After the base class passes param to onResult, the transaction resubmits itself to its
	 * engine unless state is STATE_SHOW, in which case it releases.
	 */
	@Override
	protected void onComplete(int reason, Object param) {
		super.onComplete(reason, param);
		if (state != STATE_SHOW) {
			getEngine().submit(this);
		} else {
			release();
		}
	}

	@Override
	public void onError(int error, String errorString) {
	}

	@Override
	public void onResult(String urlData) {
	}

	@Override
	public void execute() {
		THttpRequest request = null;

		switch (state) {
		case STATE_START:
			request = startLogin();
			break;
		default:
			break;
		}

		// In STATE_START, release is left to the authentication callback, so a null request here
		// does not end the transaction.
		if (isCancelled() || request == null) {
			if (state != STATE_START)
				release();
		} else {
			sendResult(request);
		}
	}

	private THttpRequest startLogin() {
		BaiduWenKuService serivce = BaiduWenKuService.getInstance();

		// An empty token leaves the base login URL unchanged.
		String url = serivce.buildLoginUrl("");
		final LoginResult result = new LoginResult(-4);
		result.setAuthenticate(result.new Authenticate(url.toString(),
				"prisblog://oauth_callback") {
			@Override
			public void onAuthenticated(String userID, String author,
					String nick) {

				// Saves and notifies only while still in STATE_START; release happens either way.
				if (state == STATE_START) {
					result.setAccount(userID);
					result.setToken("已绑定");
					saveAccount(result);
					notifyListener(0, result);
				}
				release();
			}
		});

		// The listener first sees the result as unbound (ordinal 2), with authenticate holding the
		// login URL and the callback URI.
		result.setStatus(LoginResult.ACCOUNT_STATUS.STATUS_UNBOUND.ordinal());

		notifyListener(0, result);

		return null;
	}
}

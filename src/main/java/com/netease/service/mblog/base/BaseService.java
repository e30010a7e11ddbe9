/*
 * Abstract base for services that sign requests with OAuth: it owns one OAuthClient and submits
 * transactions to the PRISService engine.
 */
package com.netease.service.mblog.base;

import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.TransactionListener;
import com.netease.service.pris.PRISService;
import com.netease.util.BaseUtil;
import com.netease.util.oauth.OAuthClient;

public abstract class BaseService {

	OAuthClient oauth;

	public BaseService(String consumerKey, String consumerSecret) {
		initOAuth(consumerKey, consumerSecret);

	}
	
	/**
	 * The signature key is the URL-encoded consumer secret and token secret joined by '&'; for
	 * example, secrets abc and def give abc&def. It is rebuilt here because the earlier key used
	 * the old token secret.
	 */
	public void updateCredentials(String token, String token_secret) {
		oauth.setToken(token, token_secret);
		oauth.setSignatureKey(BaseUtil.urlEncode(oauth.consumerSecret) + "&"
				+ BaseUtil.urlEncode(oauth.tokenSecret));
	}

	public void initOAuth(String consumerKey, String consumerSecret) {
		oauth = new OAuthClient();
		oauth.setConsumer(consumerKey, consumerSecret);

		oauth.setSignatureKey(BaseUtil.urlEncode(oauth.consumerSecret) + "&"
				+ BaseUtil.urlEncode(oauth.tokenSecret));
	}

	/**
	 * The listener is set before submit, so the transaction never runs without it.
	 */
	protected int execute(AsyncTransaction action, TransactionListener listener) {

		action.setListener(listener);

		return PRISService.getInstance().submit(action);
	}

	public void cancel(int seq) {
		PRISService.getInstance().cancelTransactionsByType(seq);
	}

	public OAuthClient getOAuth() {
		return oauth;
	}
}

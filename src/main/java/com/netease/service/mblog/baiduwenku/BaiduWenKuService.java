/*
 * Lazy singleton that builds the Baidu Wenku login URL and starts or cancels login transactions
 * through the shared PRISService engine.
 */
package com.netease.service.mblog.baiduwenku;

import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.pris.PRISService;

public class BaiduWenKuService {

	private static BaiduWenKuService instance;

	public static BaiduWenKuService getInstance() {
		if (instance == null)
			instance = new BaiduWenKuService();

		return instance;
	}

	/**
	 * Appends the token directly after the fixed query string with no separator, so an empty token
	 * yields the base URL unchanged.
	 */
	public String buildLoginUrl(String token) {
		StringBuilder sb = new StringBuilder(
				"http://wappass.baidu.com/passport/?login&type=2");
		sb.append(token);

		return sb.toString();
	}

	/**
	 * The listener is set before submit so the transaction has a target from the start; the number
	 * submit returns is handed back to the caller.
	 */
	public int login(BaseTransListener listener) {
		LoginTransaction transacton = new LoginTransaction();
		transacton.setListener(listener);

		return PRISService.getInstance().submit(transacton);
	}

	public void cancel(int seq) {
		PRISService.getInstance().cancelTransactionsByType(seq);
	}

}

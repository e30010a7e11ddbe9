/*
 * Receives Alipay share callbacks. Each launch or new intent goes to the application's IAPApi with
 * this activity as the handler, and onResp passes the outcome to every registered listener before
 * closing.
 */
package com.netease.pris.apshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.netease.pris.app.PrisAppLike;

import java.util.HashSet;

public class ShareEntryActivity extends Activity implements IAPAPIEventHandler{

	public interface OnAPResponseListener {

		void onSuccess(String transaction);
		
		void onError(String transaction, String errorMsg);

	}

	/**
	 * Static, so registrations outlive each activity instance and stay held until removed.
	 */
	static private HashSet<OnAPResponseListener> listeners=new HashSet<OnAPResponseListener>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window.FEATURE_NO_TITLE
		getWindow().requestFeature(1);

		try {
			PrisAppLike.Instance().getIAPAPI().handleIntent(getIntent(), this);
		} catch (Exception e) {
			// If the intent can't be handled, the activity closes at once.
			finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the intent just delivered.
		setIntent(intent);

		try {
			PrisAppLike.Instance().getIAPAPI().handleIntent(intent, this);
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp != null) {
			for (OnAPResponseListener listener : listeners) {
				// An errCode of zero counts as success; any other code goes to onError with the
				// response's error string and transaction.
				if (resp.errCode == 0) {
					listener.onSuccess(resp.transaction);
				} else {
					listener.onError(resp.transaction, resp.errStr);
				}
			}
			// Closes only after a non-null response has been sent to the listeners; a null
			// response leaves the activity open.
			finish();
		}
	}

	static public void addResponseListener(OnAPResponseListener listener) {
		// Null is ignored, and a listener already in the set is not added again.
		if (null != listener && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	static public void removeResponseListener(OnAPResponseListener listener) {
		listeners.remove(listener);
	}

}

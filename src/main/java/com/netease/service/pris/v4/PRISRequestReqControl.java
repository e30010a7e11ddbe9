package com.netease.service.pris.v4;

import com.netease.activity.util.NotifyUtils;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import org.json.JSONObject;

/**
 * The daily check-in reminder (the repeating alarm of type 2): asks the server for the reminder's
 * text, {"resCode":0,"title":..,"content":..}, and shows it as the notification that opens the
 * check-in page. No title, no notification.
 */
public class PRISRequestReqControl extends PSocialBaseTransaction {

	public PRISRequestReqControl() {
		super(0);
	}

	@Override
	public void execute() {
		sendResult(new PrisHttpRequest("/checkin/remind.json"));
	}

	@Override
	protected void onComplete(int code, Object result) {
		if (result instanceof JSONObject && ((JSONObject) result).optInt("resCode", -1) == 0) {
			JSONObject json = (JSONObject) result;
			NotifyUtils.showBrowserNotification(json.optString("title"), json.optString("content"));
		}
	}
}

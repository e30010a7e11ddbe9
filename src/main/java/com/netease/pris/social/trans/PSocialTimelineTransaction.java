/*
 * Loads the social action timeline: the first page (type 6), a following page through a
 * server-given URL (type 7) or one action by id (type 58). fetchMode is sent as the "type"
 * parameter, and in mode 1 the returned actions are also inserted into ManagerSocialTimeline.
 * Requests with no user, or for the resolved account, are signed with the account id as salt.
 * Replies reach the listener as a SocialNotify holding the action list, the next link and the
 * shouldNotify count, or a single action for type 58.
 */
package com.netease.pris.social.trans;

import android.text.TextUtils;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.DebugConstant;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppUserActionInfo;
import com.netease.pris.social.db.ManagerSocialTimeline;
import com.netease.service.pris.PRISService;
import com.netease.util.FileUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSocialTimelineTransaction extends PSocialBaseTransaction {

	private String userId;
	/**
	 * 0 when a user id is given and 1 when createActionById gets a null user id; it is sent as
	 * "type".
	 */
	private int fetchMode;
	/**
	 * When set, it replaces the whole request URL, so no user, type or id parameters are added.
	 */
	private String nextUrl;
	private String actionId;

	protected PSocialTimelineTransaction(int type) {
		super(type);
	}

	public static PSocialTimelineTransaction createTimeline(String userId) {
		PSocialTimelineTransaction trans = new PSocialTimelineTransaction(6);
		trans.fetchMode = 0;
		trans.userId = userId;
		return trans;
	}

	public static PSocialTimelineTransaction createTimelineNext(String userId,
			String nextUrl) {
		PSocialTimelineTransaction trans = new PSocialTimelineTransaction(7);
		trans.fetchMode = 0;
		trans.userId = userId;
		trans.nextUrl = nextUrl;
		return trans;
	}

	public static PSocialTimelineTransaction createActionById(String userId,
			String actionId) {
		PSocialTimelineTransaction trans = new PSocialTimelineTransaction(58);
		trans.userId = userId;
		// For example, a null userId gives fetchMode 1, omits the userId parameter and makes the
		// request signed.
		if (userId == null) {
			trans.fetchMode = 1;
		} else {
			trans.fetchMode = 0;
		}
		trans.actionId = actionId;
		return trans;
	}

	@Override
	public void execute() {
		if (DebugConstant.USE_LOCAL_DATA) {
			JSONObject object = createDefaultResponse();
			List<AppActionInfo> infos = new LinkedList<AppActionInfo>();
			// Local mode builds 20 blank actions with a placeholder next link and stores them only
			// in mode 1.
			for (int i = 0; i < 20; i++) {
				infos.add(new AppActionInfo());
			}
			JSONArray array = new JSONArray();
			for (AppActionInfo info : infos) {
				array.put(info.toJson());
			}
			try {
				object.put("list", array);
				object.put("next", "http://test");
				if (getType() == 4) {
					object.put("shouldNotify", 1);
				}
				FileUtil.saveFile("/sdcard/pris/timeline.json", false, object
						.toString().getBytes());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (fetchMode == 1) {
				if (getType() == 4) {
					ManagerSocialTimeline.clear();
				}
				ManagerSocialTimeline.insert(infos);
			}
			SocialNotify notify = new SocialNotify(infos, "http://test");
			if (getType() == 4) {
				notify.setCount(1);
			}
			notifyListener(0, notify);
			release();
			return;
		}
		PrisHttpRequest request = null;
		// Used for first pages and lookups by id; a following page uses nextUrl as it stands.
		if (nextUrl == null) {
			request = new PrisHttpRequest("/sns/info/getAction.atom");
			if (userId != null) {
				request.addUrlParam("userId", userId);
			}
			request.addUrlParam("type", String.valueOf(fetchMode));
			switch (getType()) {
			case 58:
				// Type 58 without an action id reports an error and releases without sending.
				if (TextUtils.isEmpty(actionId)) {
					notifyError(0, null);
					release();
					return;
				}
				request.addUrlParam("id", actionId);
				break;
			default:
				break;
			}
		} else {
			request = new PrisHttpRequest(nextUrl);
		}
		// Signing applies only when no user is given or the user is the resolved account; another
		// user's timeline goes unsigned.
		if (userId == null
				|| userId.equals(PRISService.getInstance().getResolvedAccount())) {
			request.setVerbose(true);
			request.setSigned(true);
			request.setSalt(PRISService.getInstance().getAccountId());
		}
		sendResult(request);
	}

	@Override
	protected void onComplete(int httpCode, Object result) {
		if (result != null && result instanceof JSONObject) {
			JSONObject object = (JSONObject) result;
			AppUserActionInfo appUserActionInfo = new AppUserActionInfo(object);
			List<AppActionInfo> infos = appUserActionInfo.getActionList();
			// Type 4 clears the stored timeline before this reply's actions are inserted.
			if (getType() == 4) {
				ManagerSocialTimeline.clear();
			}
			if (fetchMode == 1) {
				ManagerSocialTimeline.insert(infos);
			}

			SocialNotify notify;
			if (getType() == 58) {
				// Type 58 reports the first action, or null when the list is empty, and ignores
				// the next link.
				AppActionInfo info = infos.size() > 0 ? infos.get(0) : null;
				notify = new SocialNotify(info, null);
			} else {
				notify = new SocialNotify(appUserActionInfo,
						object.optString("next"));
				// optInt makes the count 0 when shouldNotify is absent.
				notify.setCount(object.optInt("shouldNotify"));
			}
			// The title carries the requested userId, which is null in mode 1.
			notify.setTitle(userId);
			notifyListener(0, notify);
		} else {
			notifyError(0, null);
		}
	}

}

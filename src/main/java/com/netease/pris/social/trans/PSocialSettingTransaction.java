/*
 * Reads or writes the user's social settings. execute picks the endpoint by type: 50 and 55 read
 * from get.atom, and 51 posts the setting field as "appSetting". onComplete parses the reply's
 * "appSetting" into an AppUserSetting and notifies the listener; a reply without it becomes an
 * error. Only type 55 also copies the values into PrefConfig flags.
 */
package com.netease.pris.social.trans;

import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.DebugConstant;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.social.data.AppUserSetting;
import com.netease.util.FileUtil;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PSocialSettingTransaction extends PSocialBaseTransaction {

	/**
	 * Read only by type 51, which sends it; createGetSetting does not assign it.
	 */
	AppUserSetting setting;

	protected PSocialSettingTransaction(int type) {
		super(type);
	}

	/**
	 * The only factory here; it builds type 55.
	 */
	public static PSocialSettingTransaction createGetSetting() {
		return new PSocialSettingTransaction(55);
	}

	@Override
	public void execute() {
		if (DebugConstant.USE_LOCAL_DATA) {
			JSONObject object = createDefaultResponse();
			// In local mode every type notifies with a blank AppUserSetting, and the type only
			// chooses which file the canned reply is written to.
			AppUserSetting setting = new AppUserSetting();
			try {
				object.put("timestamp", System.currentTimeMillis());
				object.put("appSetting", setting);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			switch (getType()) {
			case 50:
			case 55:
				FileUtil.saveFile("/sdcard/pris/get_setting.json", false,
						object.toString().getBytes());
				break;
			case 51:
				FileUtil.saveFile("/sdcard/pris/set_setting.json", false,
						object.toString().getBytes());
				break;
			default:
				break;
			}
			notifyListener(0, setting);
			release();
			return;
		}
		PrisHttpRequest request = null;
		switch (getType()) {
		case 50:
		case 55:
			request = new PrisHttpRequest("/sns/setting/get.atom");
			break;
		case 51:
			request = new PrisHttpRequest("/sns/setting/set.atom",
					THttpMethod.POST);
			JSONObject object = new JSONObject();
			try {
				object.put("appSetting", setting.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			request.setEntity(new ByteArrayEntity(object.toString().getBytes()));
			break;
		default:
			break;
		}

		sendResult(request);
	}

	@Override
	protected void onComplete(int httpCode, Object result) {
		if (result != null && (result instanceof JSONObject)) {
			JSONObject object = (JSONObject) result;
			JSONObject settingObject = object.optJSONObject("appSetting");
			if (settingObject != null) {
				AppUserSetting setting = new AppUserSetting(settingObject);
				// Only type 55 updates preferences. Each permission is true only when its field
				// equals 1, so a comment value of 0 or 2 turns new-comment notices off.
				// Who-can-contact-me is copied as the raw value, and MsgCenter is released after
				// the flags are written.
				if (getType() == 55) {
					PrefConfig.setPrivateImPermission(setting.getPrivateMessage() == 1);
					PrefConfig.setNewCommentPermission(setting.getComment() == 1);
					PrefConfig.setNewFansPermission(setting.getFollowed() == 1);
					PrefConfig.setWhoCanContactMe(setting.getReceiveAllPrivateMessage());
					MsgCenter.getInstance().release();
				}
				notifyListener(0, setting);
				return;
			}
		}
		notifyError(0, null);
	}
}

/*
 * Updates one friend's remark, fetches the remarks the user has set, and resends remarks stored
 * after an earlier type 16 update. When onEvent runs for type 16, the remark is merged into a
 * serialized map in failRemark.tmp under the online cache directory and also applied with
 * SocialService.setAlias. Type 68 reads that map, posts every entry in one batch and, on success,
 * applies each alias and deletes the file. Replies that are not JSON objects are reported as
 * errors.
 */
package com.netease.pris.social.trans;

import com.netease.Log.NTLog;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.DebugConstant;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserRemarkInfo;
import com.netease.pris.social.data.MyRemarked;
import com.netease.social.utils.Utils;
import com.netease.util.FileUtil;

import java.io.File;
import java.util.HashMap;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSocialRemarkTransaction extends PSocialBaseTransaction {

	private String userId;
	private String remark;
	/**
	 * Maps user id to remark; execute fills it for type 68, and onComplete reuses it to apply the
	 * aliases.
	 */
	private HashMap<String, String> pendingRemarks;
	/**
	 * Sent only when positive, so 0 fetches without a timestamp parameter.
	 */
	private long timestamp;

	protected PSocialRemarkTransaction(int type) {
		super(type);
	}

	public static PSocialBaseTransaction createUpdateRemark(String userId,
			String remark) {
		PSocialRemarkTransaction trans = new PSocialRemarkTransaction(16);
		trans.userId = userId;
		trans.remark = remark;
		return trans;
	}

	/**
	 * Type 68 takes no arguments; all of its data comes from the stored file.
	 */
	public static PSocialBaseTransaction createRetryFailedRemarks() {
		return new PSocialRemarkTransaction(68);
	}

	public static PSocialBaseTransaction createGetRemarked(long timestamp) {
		PSocialRemarkTransaction trans = new PSocialRemarkTransaction(67);
		trans.timestamp = timestamp;
		return trans;
	}

	@Override
	public void execute() {
		PrisHttpRequest request = null;
		switch (getType()) {
		case 16:
			if (DebugConstant.USE_LOCAL_DATA) {
				JSONObject object = createDefaultResponse();
				FileUtil.saveFile("/sdcard/pris/modify_remark.json", false,
						object.toString().getBytes());
				notifyListener(0, remark);
				release();
				return;
			}
			// A single update goes as URL parameters, while the batch in type 68 is posted as a
			// JSON body to the same path.
			request = new PrisHttpRequest("/sns/friendship/updateRemark.atom");
			request.addUrlParam("userId", userId);
			request.addUrlParam("remark", remark);
			break;
		case 67:
			if (DebugConstant.USE_LOCAL_DATA) {
				notifyListener(0, new MyRemarked());
				release();
				return;
			}
			request = new PrisHttpRequest("/sns/friendship/getMyRemarked.atom");
			if (timestamp > 0) {
				request.addUrlParam("timestamp", String.valueOf(timestamp));
			}
			break;
		case 68:
			// resend the remarks that could not be sent earlier
			File file = new File(CacheManagerEx.getOnlineCacheDir()
					+ "failRemark.tmp");
			// With no file there is nothing to resend, so the transaction releases without sending
			// or notifying.
			if (!file.exists()) {
				release();
				return;
			}
			try {
				pendingRemarks = (HashMap<String, String>) Utils
						.readObjectFromFile(file.getPath());
				JSONObject object = new JSONObject();
				JSONArray infoList = new JSONArray();
				// Each entry becomes one item in "remarklist"; for example {u1:"Ann", u2:"Bo"}
				// yields a two-item array.
				for (String key : pendingRemarks.keySet()) {
					AppUserRemarkInfo info = new AppUserRemarkInfo();
					info.setUserId(key);
					info.setRemark(pendingRemarks.get(key));
					infoList.put(info.toJson());
				}
				object.put("remarklist", infoList);
				request = new PrisHttpRequest(
						"/sns/friendship/updateRemark.atom", THttpMethod.POST);
				String post = object.toString();
				request.setEntity(new ByteArrayEntity(post.getBytes()));
			} catch (JSONException e) {
				e.printStackTrace();
				release();
				return;
			}

			break;
		default:
			break;
		}

		// request is null only when no case built one, and then nothing is sent.
		if (request != null) {
			sendResult(request);
		}
	}

	@Override
	protected void onComplete(int httpCode, Object result) {
		if (result != null && (result instanceof JSONObject)) {
			JSONObject object = (JSONObject) result;
			switch (getType()) {
			case 16:
				// The listener is notified before the alias is stored through SocialService.
				notifyListener(0, remark);
				SocialService.setAlias(userId, remark);
				return;
			case 67:
				notifyListener(0, new MyRemarked(
						object));
				return;
			case 68:
				// Aliases are applied before the file is deleted. A failed delete is only logged,
				// so a later type 68 would post the same entries again.
				if (pendingRemarks != null) {
					for (String key : pendingRemarks.keySet()) {
						SocialService.setAlias(key, pendingRemarks.get(key));
					}
				}
				File file = new File(CacheManagerEx.getOnlineCacheDir()
						+ "failRemark.tmp");
				if (file.exists()) {
					if (!file.delete()) {
						NTLog.error("PSocialRemarkTransaction",
								"delete file fail in onTransactionSuccess");
					}
				}
				notifyListener(0, null);
				return;
			default:
				break;
			}
		}
		// Results that are not a JSON object, and unknown types, reach this call.
		notifyError(0, null);
	}

	@Override
	protected void onEvent(int httpCode, Object result) {
		// For type 16, the remark is stored for a later retry and the alias is still set locally
		// before the base handling runs.
		switch (getType()) {
		case 16:
			saveFailedRemark();
			SocialService.setAlias(userId, remark);
			break;
		default:
			break;
		}
		super.onEvent(httpCode, result);
	}

	// keeps the remark on disk so it can be resent later
	private void saveFailedRemark() {
		// Merges into any map already on disk. If the file is missing or does not hold a HashMap,
		// a new map is started. put replaces an earlier remark for the same user, so only the
		// latest one per user is kept.
		File file = new File(CacheManagerEx.getOnlineCacheDir()
				+ "failRemark.tmp");
		HashMap<String, String> remarks = null;
		if (file.exists()) {
			Object object = Utils.readObjectFromFile(file.getPath());
			if (object instanceof HashMap<?, ?>) {
				remarks = (HashMap<String, String>) object;
			}
		}
		if (remarks == null) {
			remarks = new HashMap<String, String>();
		}
		remarks.put(userId, remark);
		Utils.saveObjectToFile(remarks, file.getPath());
	}
}

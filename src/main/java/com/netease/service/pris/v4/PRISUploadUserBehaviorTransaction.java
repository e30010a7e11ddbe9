/*
 * Uploads reading behaviour to /recommend/upload.json as a POSTed JSON array, in three kinds:
 * stored reading durations (257), recorded exposures (258) and a single click (270). Two static
 * flags mark a read or an exposure upload in progress. The factories raise them, and every ending
 * path in execute(), onComplete() and onEvent() lowers them. Sent data is removed from local
 * storage only after a successful upload, so data from a failed upload stays stored and is read
 * again by the next one.
 */
package com.netease.service.pris.v4;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.database.ManagerReadBookDuration;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISUploadUserBehaviorTransaction extends PSocialBaseTransaction {
	/**
	 * Static and shared by all instances. createRead sets it, and it is cleared when that upload
	 * ends by any path.
	 */
	public static boolean readUploading = false;
	public static boolean exposureUploading = false;
	
	private String userId;
	private ReadBookDuration readDuration;
	/**
	 * Snapshot of all stored durations for userId, taken in execute(). onComplete deletes exactly
	 * these ids, so rows added later are kept.
	 */
	private List<ReadBookDuration> durations;
	
	private int clickCount;
	private String clickBookId;

	protected PRISUploadUserBehaviorTransaction(int type) {
		super(type);
	}

	public static PRISUploadUserBehaviorTransaction createRead(String userId, ReadBookDuration readDuration){
		PRISUploadUserBehaviorTransaction transaction = new PRISUploadUserBehaviorTransaction(257);
		transaction.userId = userId;
		transaction.readDuration = readDuration;
		readUploading = true;
		return transaction;
	}
	
	public static PRISUploadUserBehaviorTransaction createExposure(){
		exposureUploading = true;
		return new PRISUploadUserBehaviorTransaction(258);
	}
	
	public static PRISUploadUserBehaviorTransaction createClick(String bookId, int clickCount){
		PRISUploadUserBehaviorTransaction transaction = new PRISUploadUserBehaviorTransaction(270);
		transaction.clickCount = clickCount;
		transaction.clickBookId = bookId;
		return transaction;
	}

	@Override
	public void execute() {
		PrisHttpRequest invoker = null;
		switch (getType()) {
		case 257: {
			if (readDuration != null) {
				// The new duration is stored first and the whole backlog is then read back, so it
				// is uploaded together with any earlier unsent rows.
				ManagerReadBookDuration.insertReadBookDuration(ContextUtil.getContext(), userId, readDuration);
				durations = ManagerReadBookDuration.getReadBookDurations(ContextUtil.getContext(), userId);
				if (durations.size() > 0) {
					invoker = null;
					try {
						JSONArray array = new JSONArray();
						// Each row becomes {uploadItemType: readBook, sourceUuid, duration}.
						for (ReadBookDuration readDuration : durations) {
							JSONObject json = new JSONObject();
							json.put("uploadItemType", "readBook");
							json.put("sourceUuid", readDuration.getBookId());
							json.put("duration", readDuration.getDuration());
							array.put(json);
						}
						invoker = new PrisHttpRequest(
								"/recommend/upload.json", THttpMethod.POST);
						ByteArrayEntity entity = new ByteArrayEntity(array
								.toString().getBytes());
						invoker.setEntity(entity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					invoker = null;
				}
			}
			break;
		}
		
		case 258:{
			// A missing or empty exposure record counts as success: the listener gets a null
			// result and no request is sent.
			String exposureStr = PrefConfig.getReadTasteExposure();
			if(TextUtils.isEmpty(exposureStr)){
				notifyListener(0, null);
				invoker = null;
				exposureUploading = false;
				release();
				return;
			}
			// The record is read as comma-separated uuid=time pairs. Pieces without exactly one
			// '=' are skipped, so "a=1,b" uploads only a. If every piece is skipped, an empty
			// array is still posted.
			String[] exposures = exposureStr.split(",");
			if (exposures.length > 0){
				invoker = null;
				try {
					JSONArray array = new JSONArray();
					for (int i = 0; i < exposures.length; i++){
						String[] sList = exposures[i].split("=");
						if(sList.length == 2){
							JSONObject json = new JSONObject();
							json.put("uploadItemType", "exposure");
							json.put("sourceUuids", sList[0]);
							json.put("occurtime", sList[1]);
							array.put(json);
						}
						
					}
					invoker = new PrisHttpRequest(
							"/recommend/upload.json", THttpMethod.POST);
					ByteArrayEntity entity = new ByteArrayEntity(array
							.toString().getBytes());
					invoker.setEntity(entity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				invoker = null;
			}
		}
			break;
		case 270:{
			invoker = null;
			try {
				JSONArray jsonArray = new JSONArray();
				JSONObject json = new JSONObject();
				// A click upload carries one object with the count and the book id. onComplete has
				// no case for 270, so its reply is not handled.
				json.put("uploadItemType", "click");
				json.put("clickCount", clickCount);
				json.put("sourceUuid", clickBookId);
				jsonArray.put(json);
				invoker = new PrisHttpRequest("/recommend/upload.json", THttpMethod.POST);
				ByteArrayEntity entity = new ByteArrayEntity(jsonArray.toString().getBytes());
				invoker.setEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		

		default:
			break;
		}

		// Reached for a null readDuration, an empty backlog, a JSON failure and unknown types.
		// Error 0 is reported and the flag for this type is cleared.
		if (invoker == null) {
			notifyError(0, null);
			release();
			if (getType() == 257) {
				readUploading = false;
			} else if (getType() == 258) {
				exposureUploading = false;
			}
		} else {
			sendResult(invoker);
		}
	}

	@Override
	protected void onComplete(int code, Object obj) {
		switch (getType()) {
		case 257:
			if (obj == null || !(obj instanceof JSONObject)) {
				onEvent(0, null);

			} else {
				// Collects the ids of exactly the rows that were sent, so they are deleted only
				// after a JSON reply arrives.
				int[] ids = new int[durations.size()];
				for (int i=0; i<ids.length; i++) {
					ids[i] = durations.get(i).getId();
				}
				ManagerReadBookDuration.deleteReadBookDurations(ContextUtil.getContext(), userId, ids);
			}
			readUploading = false;
			break;
		
		case 258: {
			if (obj == null || !(obj instanceof JSONObject)) {
				onEvent(0, null);
			} else {
				// Clearing the stored record after success keeps the same exposures from being
				// posted again.
				PrefConfig.setReadTasteExposure(null);
			}
			exposureUploading = false;
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onEvent(int code, Object obj) {
		// The base handling runs first, and then the flag for this type is cleared, so failure
		// paths routed through onEvent also end the upload.
		super.onEvent(code, obj);
		switch (getType()) {
		case 257:
			readUploading = false;
			break;
		case 258:
			exposureUploading = false;
			break;

		default:
			break;
		}
	}

}

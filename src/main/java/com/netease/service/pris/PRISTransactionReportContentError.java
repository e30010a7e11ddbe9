/*
 * Sends a content error report and can upload a local file first to get a URL to attach. The
 * constructor picks upload mode when the file exists; otherwise it picks report mode. After an
 * upload, onComplete records the returned URL, switches to report mode and resubmits the same
 * transaction to the engine. The report is then posted and the listener is notified. Only the
 * report phase notifies the listener.
 */
package com.netease.service.pris;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.NotifyTransaction;
import com.netease.http.Entities.FilePart;
import com.netease.http.Entities.MultipartEntity;
import com.netease.http.Entities.Part;
import com.netease.http.Entities.StringPart;
import com.netease.pris.social.trans.PSocialJsonNotifyTransaction;
import com.netease.pris.util.PhoneUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISTransactionReportContentError extends PRISBaseTransaction {

	/**
	 * These are instance constants, not static ones; mode holds one of them.
	 */
	public final int MODE_UPLOAD = 1;
	public final int MODE_REPORT = 2;
	int mode;

	/**
	 * Sent as the "type" URL parameter: newBookReport passes "book_ilg" and newReport passes
	 * "book".
	 */
	private String type7 = "book";

	private String filePath = null;
	private String title = null;
	private String sid = null;
	private String cid = null;
	private String contentUrl = null;
	private String comment = null;

	THttpRequest pendingRequest = null;

	/**
	 * The mode is chosen once, here, from whether the file exists; buildUploadRequest covers a
	 * file that disappears later.
	 */
	protected PRISTransactionReportContentError(String type7, String filePath, String title, String sid, String cid, String renderVersion, int type) {
		super(type);
		this.type7 = type7;
		this.filePath = filePath;
		this.title = title;
		this.sid = sid;
		this.cid = cid;
		// The render version is stored as the report's "comment" field.
		this.comment = renderVersion;
		if (this.filePath != null && this.filePath.length() != 0 && (new File(this.filePath)).exists()) {
            mode = MODE_UPLOAD;
        } else {
            mode = MODE_REPORT;
        }
	}

	public static PRISTransactionReportContentError newBookReport(String filePath, String title, String sid, String cid, String renderVersion) {

		return new PRISTransactionReportContentError("book_ilg", filePath, title, sid, cid, renderVersion, 2320);
	}

	public static PRISTransactionReportContentError newReport(String filePath, String title, String sid, String cid, String renderVersion) {

		return new PRISTransactionReportContentError("book", filePath, title, sid, cid, renderVersion, 2320);
	}

	THttpRequest buildUploadRequest() {
		PrisHttpRequest request = null;
		try {
			request = new PrisHttpRequest("/sns/info/upload.atom", THttpMethod.POST);
			// The form parts and the part name "test.jpg" are fixed; only the file content comes
			// from filePath.
			Part[] postParts = {
					new StringPart("name", "test"),
					new StringPart("type", "1"),
					new FilePart("test.jpg", new File(this.filePath))
			};
			MultipartEntity multipartEntity = new MultipartEntity(postParts);

			request.setEntity(multipartEntity);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file falls back to a direct report without a url, so the listener is
			// still notified.
			this.mode = MODE_REPORT;
			return buildReportRequest();
		}
		return request;

	}

	THttpRequest buildReportRequest() {
		PrisHttpRequest request = null;

		request = new PrisHttpRequest("/content/reportContentError.atom", THttpMethod.POST);
		request.addUrlParam("type", type7);
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("deviceInfo", PhoneUtil.getModel());
			jsonReq.put("title", this.title);
			jsonReq.put("sid", this.sid);
			jsonReq.put("cid", this.cid);
			// On a direct report contentUrl is null, and org.json's put with a null value removes
			// the key, so no URL is sent.
			jsonReq.put("contentUrl", this.contentUrl);
			jsonReq.put("comment", this.comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body is the JSON text encoded with the platform's default charset.
		ByteArrayEntity body = new ByteArrayEntity(jsonReq.toString().getBytes());
		request.setEntity(body);
		return request;
	}

	@Override
	public void execute() {
		THttpRequest request = null;

		switch (this.mode) {
			case MODE_UPLOAD:
				request = buildUploadRequest();
				break;
			case MODE_REPORT:
				request = buildReportRequest();
				break;
		}

		if (request == null) {

			// A null request is released without notifying the listener.
			release();

		} else {
			this.pendingRequest = request;
			sendResult(this.pendingRequest);
		}
	}

	@Override
	protected void onComplete(int code, Object data) {

		// The upload phase does not notify the listener. When data is not a JSONObject, contentUrl
		// stays null; a response with no "url" stores an empty string.
		if (this.mode == MODE_UPLOAD) {
			// the uploaded file's url goes into the follow-up report
			this.mode = MODE_REPORT;
			if (data!=null && data instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)data;
				this.contentUrl = jsonObject.optString("url");
			}
			// Resubmitting runs execute again, which now builds the report request because the
			// mode was switched.
			getEngine().submit(this);
		} else {
			// The report result reaches the listener with its code and null data.
			notifyListener(code, null);
		}
	}

	@Override
	public NotifyTransaction createNotify(Object data, int errCode, int id) {

		// Notifications use the social JSON notify type; the upload branch reads the URL only when
		// the data arrives as a JSONObject.
		return new PSocialJsonNotifyTransaction(this, data, errCode, id);
	}
}

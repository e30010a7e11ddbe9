package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Asks the server to draw a passage of a book as a picture for sharing (type 272). The answer
 * {"resCode":0,"url":"..."} gives the picture's address to the listener as text.
 */
public class PRISGetShareImageUrl extends PSocialBaseTransaction {

	private String bookId;

	private String articleId;

	private String text;

	protected PRISGetShareImageUrl() {
		super(272);
	}

	public static PRISGetShareImageUrl create(String bookId, String articleId, String text) {
		PRISGetShareImageUrl trans = new PRISGetShareImageUrl();
		trans.bookId = bookId;
		trans.articleId = articleId;
		trans.text = text;
		return trans;
	}

	@Override
	public void execute() {
		PrisHttpRequest request = new PrisHttpRequest("/share/textImage.json", THttpMethod.POST);
		try {
			JSONObject body = new JSONObject();
			body.put("bookId", bookId);
			body.put("articleId", articleId);
			body.put("text", text);
			request.setEntity(new ByteArrayEntity(body.toString().getBytes("utf-8")));
			request.addHeader("Content-Type", "application/json");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		sendResult(request);
	}

	@Override
	protected void onComplete(int code, Object result) {
		if (!(result instanceof JSONObject) || ((JSONObject) result).optInt("resCode", -1) != 0) {
			onEvent(0, null);
			return;
		}
		notifyListener(0, ((JSONObject) result).optString("url"));
	}
}

/*
 * Requests a translation of a piece of text. execute() builds /translate.atom with the text as the
 * query parameter, and onComplete() wraps the reply's "translate" object in a PrisTranslation for
 * the listener.
 */
package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.atom.data.PrisTranslation;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import java.net.URLEncoder;

import org.json.JSONObject;

public class PRISTranslationTransaction extends PSocialBaseTransaction {

	private String text;
	protected PRISTranslationTransaction(int type, String text) {
		super(type);	
		this.text = text;
	}

	public static PRISTranslationTransaction create(String text){
		return new PRISTranslationTransaction(2330, text);
	}

	@Override
	public void execute() {
		PrisHttpRequest request = null;
		switch (getType()) {
		case 2330: {
			StringBuilder path = new StringBuilder();
			// The text is trimmed and then form-encoded, so "  hello world " becomes
			// ?query=hello+world.
			path.append("/translate.atom").append("?query=").append(URLEncoder.encode(text.trim()));
			request = new PrisHttpRequest(path.toString());
			break;
		}
		default:
			break;
		}
		// Any type other than 2330 leaves request null and ends with error 0.
		if (request == null) {
			notifyError(0, null);
			release();
		} else {
			sendResult(request);
		}
	}

	@Override
	protected void onComplete(int code, Object obj) {
		// A null or non-JSON reply goes to onEvent(0, null) instead of the listener.
		if (obj == null || !(obj instanceof JSONObject)) {
			onEvent(0, null);
			return;
		}
		JSONObject json = (JSONObject) obj;
		switch (getType()) {
		case 2330:
			// optJSONObject yields null when "translate" is missing, and that null is passed to
			// PrisTranslation.
			notifyListener(0, new PrisTranslation(json.optJSONObject("translate")));
			break;
		default:
			break;
		}
	}
}

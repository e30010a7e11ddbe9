/*
 * Keeps the share-text templates in ContextUtil.templates current, first from the JSON cached in
 * PrefConfig and then from a signed server request. execute applies the cached copy before it
 * sends the request, so templates exist while the reply is pending. onComplete parses the reply
 * and overwrites the cache only when parsing succeeds. applyConfigJson is the one parser for both
 * sources, and it replaces the whole template map rather than merging into it.
 */
package com.netease.service.pris;

import static com.netease.activity.util.ContextUtil.ShareFowardTextType.*;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.NotifyTransaction;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISTransactionShareTemplate extends PRISBaseTransaction {

	protected PRISTransactionShareTemplate() {
		super(105);
	}

	/**
	 * The constructor is protected, so callers outside the package and subclasses build instances
	 * through this factory.
	 */
	public static PRISTransactionShareTemplate create() {
		return new PRISTransactionShareTemplate();
	}

	@Override
	public void execute() {
		// The cached templates are applied before the request goes out, so they stay in effect if
		// the request or its parsing fails.
		String json = PrefConfig.getShareTemplate();
		if (!TextUtils.isEmpty(json)) {
			applyConfigJson(json);
		}
		THttpRequest req = new PrisHttpRequest("/sharedoctemplate.atom");
		req.setVerbose(true);
		req.setSigned(true);
		sendResult(req);
	}

	@Override
	protected void onEvent(int event, Object object) {
	}

	@Override
	protected void onComplete(int commitId, Object response) {
		// The instanceof check already rejects null, and any reply that is not a String is
		// ignored.
		if (response != null && response instanceof String) {
			String json = (String) response;
			// The reply is cached only when it parsed with resCode 0 and had a list, so a
			// malformed or rejected reply never replaces a good cached copy.
			if (applyConfigJson(json)) {
				PrefConfig.setShareTemplate(json);
			}
		}
	}
	
	/**
	 * Returns true only when resCode is 0 and "list" is a JSON array. A missing resCode reads as 0
	 * through optInt. A missing "list" makes getJSONArray throw, which is caught, and false is
	 * returned. ContextUtil.templates is assigned only after the whole loop, so a failed parse
	 * leaves the current templates unchanged.
	 */
	private boolean applyConfigJson(String json) {
		boolean result = false;
		try {
			JSONObject obj = new JSONObject(json);
			// A nonzero resCode takes this empty branch, so result stays false and nothing is
			// assigned.
			if (obj.optInt("resCode") != 0) {
			} else {
				HashMap<ContextUtil.ShareFowardTextType, ContextUtil.ShareTemplate>templates = new HashMap<ContextUtil.ShareFowardTextType, ContextUtil.ShareTemplate>();
				JSONArray lObj = obj.getJSONArray("list");
				int len = lObj.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj0 = lObj.optJSONObject(i);
					
					String template = obj0.optString("template");
					// The attachURL number is stored as the template's resId.
					int attachURL = obj0.optInt("attachURL");
					
					ContextUtil.ShareFowardTextType key = null;
					// Maps the server's numeric type to an enum key. For example,
					// {"type":42,"template":"t","attachURL":1} becomes GET_TOPIC_SHARE_TEXT with
					// text "t" and resId 1. If the list repeats a type, the later entry overwrites
					// the earlier one through put.
					switch(obj0.optInt("type")) {
					case 1:
						key = GET_COVER_IMAGE_SHARE_TEXT;
						break;
					case 11:
						key = GET_WHOLE_ARITICAL_SHARE_TEXT;
						break;
					case 12:
						key = GET_COMSTOMIZE_ARITICAL_SHARE_TEXT;
						break;
					case 13:
						key = GET_ARITICAL_TEXT_SEL_FORWARD_TEXT;
						break;
					case 14:
						key = GET_COMSTOMIZE_ARITICAL_TEXT_SEL_FORWARD_TEXT;
						break;
					case 15:
						key = GET_ARITICAL_COMMENT_SHARE_TEXT;
						break;
					case 16:
						key = GET_SPECIAL_ARTICLE_SHARE_TEXT;
						break;
					case 17:
						key = GET_SPECIAL_ARTICLE_TEXT_SEL_FORWARD_TEXT;
						break;
					case 18:
						key = GET_SPECIAL_ARTICLE_COMMENT_SHARE_TEXT;
						break;
					case 21:
						key = GET_WEIBO_ARTICAL_SHARE_TEXT;
						break;
					case 22:
						key = GET_WEIBO_CUSTOM_ARTICAL_SHARE_TEXT;
						break;
					case 23:
						key = GET_WEIBO_ARTICAL_TEXT_SEL_SHARE_TEXT;
						break;
					case 24:
						key = GET_WEIBO_CUSTOM_ARTICAL_SEL_SHARE_TEXT;
						break;
					case 25:
						key = GET_WEIBO_ARITICAL_COMMENT_SHARE_TEXT;
						break;
					case 31:
						key = GET_ARITICAL_IMAGE_FORWARD_TEXT;
						break;
					case 32:
						key = GET_CUSTOM_ARITICAL_IMAGE_FORWARD_TEXT;
						break;
					case 33:
						key = GET_WEIBO_IMAGE_FORWARD_TEXT;
						break;
					case 34:
						key = GET_CUSTOM_WEIBO_IMAGE_FORWARD_TEXT;
						break;
					case 35:
						key = GET_SPECIAL_ARTICLE_IMAGE_FORWARD_TEXT;
						break;
					case 41:
						key = GET_SHARE_SINGLE_SOURCE_SHARE_TEXT;
						break;
					case 42:
						key = GET_TOPIC_SHARE_TEXT;
						break;
					case 43:
						key = GET_BAOYE_SHARE_TEXT;
						break;
					case 102:
						key = GET_COVER_IMAGE_SHARE_WEIXIN_TEXT;
						break;
					case 103:
						key = GET_COVER_IMAGE_SHARE_WEIBO_TEXT;
						break;
					case 110:
						key = GET_WHOLE_ARITICAL_SHARE_WEIXIN_TEXT;
						break;
					case 111:
						key = GET_WHOLE_ARITICAL_SHARE_WEIBO_TEXT;
						break;
					case 420:
						key = GET_TOPIC_SHARE_WEIXIN_TEXT;
						break;
					case 421:
						key = GET_TOPIC_SHARE_WEIBO_TEXT;
						break;
					case 430:
						key = GET_BAOYE_SHARE_WEIXIN_TEXT;
						break;
					case 431:
						key = GET_BAOYE_SHARE_WEIBO_TEXT;
						break;
						
					//漫画
					case 71:
						key = GET_CARTOON_PAGE_SHARE_TEXT;
						break;
						
					case 74:
						key = GET_WHOLE_BOOK_SHARE_TEXT;
						break;
					case 75:
						key = GET_BOOK_BODY_SEL_SHARE_TEXT;
						break;
					case 76:
						key = GET_LOCAL_BOOK_BODY_SEL_SHARE_TEXT;
						break;
					case 77:
						key = GET_LIMITED_FREE_BOOK_SHARE_TEXT;
						break;
					case 78:
						key = GET_WHOLE_BOOK_SHARE_FREE_TEXT;
						break;
					case 81:
						key = GET_WONDERFUL_BOOK_COMMENT_SHARE_TEXT;
						break;
					case 82:
						key = GET_WONDERFUL_BOOK_COMMENT_SEL_SHARE_TEXT;
						break;
					case 83:
						key = GET_WONDERFUL_BOOK_COMMENT_COMMENT_SHARE_TEXT;
						break;
						
					case 740:
						key = GET_WHOLE_BOOK_SHARE_WEIXIN_CIRCLE_TEXT;
						break;
					case 741:
						key = GET_WHOLE_BOOK_SHARE_WEIBO_TEXT;
						break;
					case 770:
						key = GET_LIMITED_FREE_BOOK_SHARE_WEIXIN_TEXT;
						break;
					case 771:
						key = GET_LIMITED_FREE_BOOK_SHARE_WEIBO_TEXT;
						break;
					case 780:
						key = GET_WHOLE_BOOK_SHARE_FREE_WEIXIN_TEXT;
						break;
					case 781:
						key = GET_WHOLE_BOOK_SHARE_FREE_WEIBO_TEXT;
						break;
					case 785:
						key = GET_BOOK_SHARE_HANDSEL_TEXT;
						break;	
					case 786:
						key = GET_BOOK_SHARE_HANDSEL_WEIXIN_TEXT;
						break;		
					case 787:
						key = GET_BOOK_SHARE_HANDSEL_WEIBO_TEXT;
						break;			
						
					case 800:
						key = GET_AUDIO_SHARE_WEIXIN_CIRCLE_TEXT;
						break;
					case 801:
						key = GET_AUDIO_SHARE_WEIBO_TEXT;
						break;
					case 802:
						key = GET_AUDIO_SHARE_WEIXIN_PRIVATE_TITLE_TEXT;
						break;
					case 803:
						key = GET_AUDIO_SHARE_WEIXIN_PRIVATE_CONTENT_TEXT;
						break;
					case 804:
						key = GET_WHOLE_BOOK_SHARE_WEIXIN_PRIVATE_TITLE_TEXT;
						break;
					case 805:
						key = GET_WHOLE_BOOK_SHARE_WEIXIN_PRIVATE_CONTENT_TEXT;
						break;
					// Types with no case skip the rest of the loop body, so they add no entry to
					// the map.
					default:
						continue;
					}
					ContextUtil.ShareTemplate value = new ContextUtil.ShareTemplate();
					value.text = template;
					value.resId = attachURL;
					templates.put(key, value);
				}
				// The freshly built map replaces the previous one wholesale, so types absent from
				// this reply disappear. An empty list yields an empty map and still returns true.
				ContextUtil.templates = templates;
				result = true;
			}
		} catch (JSONException e) {
		}
		return result;
	}
	
	@Override
	public NotifyTransaction createNotify(Object target, int method, int data1) {
		// Wraps this transaction, the target, the method and data1 in a NotifyTransaction.
		return new NotifyTransaction(this, target, method, data1);
	}
}

/*
 * Loads the companion data for one book from /store/other.json. execute() adds the trimmed id as a
 * query parameter. onComplete() parses six optional blocks of the JSON reply into their data
 * classes and packs them, with the next link, into one SocialNotify. Any block missing from the
 * reply is passed as null, so listeners must check each slot.
 */
package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.atom.data.BookShare;
import com.netease.pris.atom.data.BookShareGuess;
import com.netease.pris.atom.data.BookShareReward;
import com.netease.pris.atom.data.Direction;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import org.json.JSONObject;

public class PRISTransactionGuessLove extends PSocialBaseTransaction {
	private final String bookId;

	private PRISTransactionGuessLove(int type,String bookId) {
		super(type);
		this.bookId=bookId;
	}

	public static PRISTransactionGuessLove  create(String bookId){
		return new PRISTransactionGuessLove(208,bookId);
	}
	
	@Override
	public void execute() {
		String url=null;
		// A null id reports error 0 and releases without making any request.
		if(bookId==null){
			notifyError(0,null);
			release();
			return;
		}
		// Only surrounding whitespace is removed; for " 123 " the URL becomes
		// /store/other.json?id=123.
		url = "/store/other.json"+"?id="+bookId.trim();
		sendResult(new PrisHttpRequest(url));
	}

	@Override
	protected void onComplete(int code, Object obj) {
		if (obj == null || !(obj instanceof JSONObject)) {
			onEvent(0, null);
			return;
		}
		
		JSONObject result = (JSONObject) obj;
		JSONObject jsonObjectReward = result.optJSONObject("present");
		BookShareReward reward = null;
		if (jsonObjectReward != null) {
			// The reward object also receives the top-level "guide" string, which is "" if absent.
			reward = new BookShareReward(jsonObjectReward,result.optString("guide"));
		}

		JSONObject jsonObjectBookShare = result.optJSONObject("share");
		BookShare bookShare = null;
		if (jsonObjectBookShare != null) {
			bookShare = new BookShare(jsonObjectBookShare);
		}
		
		JSONObject jsonObjectRecommend = result.optJSONObject("recommend");
		BookShareGuess recommend = null;
		if (jsonObjectRecommend != null) {
			recommend = new BookShareGuess(jsonObjectRecommend);
		}
		
		JSONObject jsonObjectOther = result.optJSONObject("other");
		BookShareGuess place = null;
		if (jsonObjectOther != null) {
			place = new BookShareGuess(jsonObjectOther);
		}

		JSONObject jsonObjectGuess = result.optJSONObject("guess");
		BookShareGuess quessYouLove = null;
		if (jsonObjectGuess != null) {
			quessYouLove = new BookShareGuess(jsonObjectGuess);
		}
		
		JSONObject jsonObjectDirection = result.optJSONObject("direction");
		Direction direction = null;
		if (jsonObjectDirection != null) {
			direction = new Direction(jsonObjectDirection);
		}
		
		String next = result.optString("next");
		// The listener relies on this slot layout: sender holds the share, extra1 guess, extra2
		// other, extra3 direction, extra4 present, extra5 recommend, and text the next link.
		SocialNotify notify = new SocialNotify();
		notify.setSender(bookShare);
		notify.setExtra1(quessYouLove);
		notify.setExtra2(place);
		notify.setExtra3(direction);
		notify.setExtra4(reward);
		notify.setExtra5(recommend);
		notify.setText(next);
		// Reported with code 0 regardless of the request's own code.
		notifyListener(0, notify);
	}

}

/*
 * Fetches a further page of book recommendations from a caller-supplied URL. The listener receives
 * the parsed "guess" block as sender, the "other" block as extra1 and a next-page link as text.
 */
package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.atom.data.BookShareGuess;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import org.json.JSONObject;

public class PRISTransactionBookRecommendMore extends PSocialBaseTransaction {
	private final String url;

	private PRISTransactionBookRecommendMore(int type,String url) {
		super(type);
		this.url=url;
	}

	public static PRISTransactionBookRecommendMore  create(String url){
		return new PRISTransactionBookRecommendMore(258,url);
	}
	
	@Override
	public void execute() {
		// A null URL reports error 0 and releases without making any request.
		if(url==null){
			notifyError(0,null);
			release();
		}else{
			sendResult(new PrisHttpRequest(url));
		}
	}

	@Override
	protected void onComplete(int code, Object obj) {
		if (obj == null || !(obj instanceof JSONObject)) {
			onEvent(0, null);
			return;
		}
		
		JSONObject result = (JSONObject) obj;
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
		
		String next = result.optString("next");
		// The next link is blanked whenever the guess block is missing or has no books, so an
		// empty page never advertises another one.
		if(quessYouLove==null||quessYouLove.getBooks()==null||quessYouLove.getBooks().size()==0){
			next="";
		}

		SocialNotify notify = new SocialNotify();
		notify.setSender(quessYouLove);
		notify.setExtra1(place);
		notify.setText(next);
		// Success is reported with code 0, whatever code the request finished with.
		notifyListener(0, notify);
	}

}

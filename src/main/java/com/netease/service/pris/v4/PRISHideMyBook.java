package com.netease.service.pris.v4;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;

/**
 * Hides one of the user's bought books (type 1) or baoyue packages (type 2) from the list of
 * his books. The answer carries back the list position the caller gave (count) and the type.
 */
public class PRISHideMyBook extends PSocialBaseTransaction {

	private int type;

	private String id;

	private int position;

	protected PRISHideMyBook() {
		super(73);
	}

	public static PRISHideMyBook create(int type, String id, int position) {
		PRISHideMyBook trans = new PRISHideMyBook();
		trans.type = type;
		trans.id = id;
		trans.position = position;
		return trans;
	}

	@Override
	public void execute() {
		PrisHttpRequest request = new PrisHttpRequest("/hideMyBook.atom");
		request.addUrlParam("type", String.valueOf(type));
		request.addUrlParam("id", id);
		sendResult(request);
	}

	@Override
	protected void onComplete(int code, Object object) {
		SocialNotify notify = new SocialNotify();
		notify.setCount(position);
		notify.setType(type);
		notifyListener(0, notify);
	}
}

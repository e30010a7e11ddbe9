/*
 * Loads books with highlights, either the first page from /book/getBookWithHighlight.atom or a
 * further page from a given url. On the first page only, it adds a BookInfo for each local
 * subscription that has tags, holding the tag count and a tag modification time. Failed or
 * non-JSON responses go to onEvent(0, null).
 */
package com.netease.service.pris.v4;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookTag;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.trans.PSocialBaseTransaction;
import com.netease.service.pris.PRISService;

import org.json.JSONObject;

public class PRISGetMyNote extends PSocialBaseTransaction{

	private String url;
	
	private boolean isLoadMore = false;

	protected PRISGetMyNote() {
		super(72);
	}

	public static PRISGetMyNote createAll() {
		PRISGetMyNote trans = new PRISGetMyNote();
		trans.isLoadMore = false;
		return trans;
	}
	
	public static PRISGetMyNote createFromUrl(String url) {
		PRISGetMyNote trans = new PRISGetMyNote();
		trans.url = url;
		trans.isLoadMore = true;
		return trans;
	}
	
	@Override
	public void execute() {
		PrisHttpRequest request = null;
		if(isLoadMore) {
			if(TextUtils.isEmpty(url)) {
				notifyError(0, null);
				release();
				return;
			}
			request = new PrisHttpRequest(url);
		} else {
			request = new PrisHttpRequest("/book/getBookWithHighlight.atom");
		}
		sendResult(request);
	}
	
	@Override
	protected void onComplete(int id, Object object) {
		if(object != null && object instanceof JSONObject) {
			MyAllBooks allBooks = new MyAllBooks((JSONObject)object);
			allBooks.setIsLoadMore(isLoadMore);
			// Local tag data is added only for the first page, so load-more results carry server
			// data alone.
			if(!isLoadMore) {
				for(Subscribe subscribe : ManagerTmpSubscribe.loadAllBooks()) {
					// Tags are read for the current account and each subscription id.
					BookTag[] tags = ManagerBook.getTags(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), subscribe.getId());
					// Subscriptions with null tags get no BookInfo.
					if(null != tags) {
						BookInfo bookInfo = new BookInfo(subscribe) ;
						// The tag time is taken from the first tag; the count covers all tags.
						bookInfo.setLastBookTagTime(tags[0].modificationTime);
						bookInfo.setBookTagCount(tags.length);
						
						allBooks.addBookInfo(bookInfo);
					}
				}
			}
			notifyListener(0, allBooks);
		} else {
			onEvent(0, null);
		}
		
	}

}

/*
 * Loads the user's books, either the first page from /getMyAllBooks.atom or a further page from a
 * given url. Each returned BookBaoYue is marked checked when ManagerTmpSubscribe holds a shelf
 * book with its effective id. The factory's isLoadMore flag is copied into the result passed to
 * the listener.
 */
package com.netease.service.pris.v4;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import java.util.List;

import org.json.JSONObject;

public class PRISGetMyBook extends PSocialBaseTransaction{

	private String url;
	
	/**
	 * Chosen by the factory: false for createAll, true for createFromUrl.
	 */
	private boolean isLoadMore = false;

	protected PRISGetMyBook() {
		super(70);
	}

	public static PRISGetMyBook createAll() {
		PRISGetMyBook trans = new PRISGetMyBook();
		trans.isLoadMore = false;
		return trans;
	}
	
	public static PRISGetMyBook createFromUrl(String url) {
		PRISGetMyBook trans = new PRISGetMyBook();
		trans.url = url;
		trans.isLoadMore = true;
		return trans;
	}
	
	@Override
	public void execute() {
		PrisHttpRequest request = null;
		if(isLoadMore) {
			// A load-more with an empty or null url fails at once without sending a request.
			if(TextUtils.isEmpty(url)) {
				notifyError(0, null);
				release();
				return;
			}
			request = new PrisHttpRequest(url);
		} else {
			request = new PrisHttpRequest("/getMyAllBooks.atom");
		}
		sendResult(request);
	}
	
	@Override
	protected void onComplete(int id, Object object) {
		if(object != null && object instanceof JSONObject) {
			MyAllBooks allBooks = new MyAllBooks((JSONObject)object);
			allBooks.setIsLoadMore(isLoadMore);
			List<BookBaoYue> bookList = allBooks.getBaoyues();
			for(int i=0; i<bookList.size(); i++) {
				BookBaoYue book = bookList.get(i);
				// One local lookup per returned book; a null result leaves the book unchecked.
				boolean isPushed = ManagerTmpSubscribe.loadShelfBook(ContextUtil.getContext(), book.getEffectiveBookId())!=null;
				book.setChecked(isPushed);
			}
			// The listener is notified with id 0 rather than the id passed in.
			notifyListener(0, allBooks);
		} else {
			onEvent(0, null);
		}
		
	}

}

/*
 * Fetches chapter text for one book by POSTing a JSON body with the book id and chapter ids. It
 * runs either on its own from execute or inside a batch through getBatchItem, and passes a parsed
 * BookChapterContent to the listener.
 */
package com.netease.service.book;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.pris.atom.data.BookChapterContent;
import com.netease.pris.social.trans.PSocialBaseTransaction;

import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get book chapter text
 */
public class PRISGetBookChapterText extends PSocialBaseTransaction {

	private String bookId;
	private List<String> chapterIds;

	/**
	 * The constructor for PRISGetBookChapterText
	 */
	protected PRISGetBookChapterText() {
		super(103);
	}

	/**
	 * Create a get book chapter text transaction
	 * 
	 * @param bookId book id
	 * @param chapterIds ids of the chapters to fetch
	 * @return instance of PRISGetBookChapterText
	 */
	public static PRISGetBookChapterText create(String bookId,
			List<String> chapterIds) {
		PRISGetBookChapterText getBook = new PRISGetBookChapterText();
		getBook.bookId = bookId;
		getBook.chapterIds = chapterIds;
		return getBook;
	}

	@Override
	public void execute() {
		PrisHttpRequest request = new PrisHttpRequest(
				"/getBookChapterContent.atom",
				THttpMethod.POST);
		// If building the body throws, the exception is ignored and the request is still sent,
		// possibly without a body.
		try {
			JSONObject jobj = new JSONObject();
			JSONArray jarray = new JSONArray();
			for (int i = 0; i < chapterIds.size(); i++) {
				jarray.put(chapterIds.get(i));
			}

			jobj.put("bookid", bookId);
			jobj.put("chapters", jarray);
			request.setEntity(new ByteArrayEntity(jobj.toString().getBytes()));
		} catch (Exception ex) {

		}
		sendResult(request);
	}

	@Override
	protected void onComplete(int reqId, Object data) {
		// A null result, or one that is not a JSONObject, is reported through onEvent(0, null)
		// instead of as a content object.
		if (null != data && data instanceof JSONObject) {
			notifyListener(0, new BookChapterContent((JSONObject) data));
		} else {
			onEvent(0, null);
		}
	}

	/**
	 * Builds the same request as a batch entry whose body is the JSON text escaped inside a
	 * string. Example: book b with chapters c1 and c2 gives the body
	 * {\"bookid\":\"b\",\"chapters\":[\"c1\",\"c2\"]}. chapterIds must be non-empty, because
	 * removing the trailing comma calls deleteCharAt(-1) on an empty builder, which throws
	 * StringIndexOutOfBoundsException.
	 */
	@Override
	public String getBatchItem() {
		StringBuilder sb = new StringBuilder();
		String chapterId = null;
		for (Iterator<String> it = chapterIds.iterator(); it.hasNext();) {
			chapterId = it.next();
			sb.append("\\\"").append(chapterId).append("\\\"").append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		return "{ \"url\": \"" + 
                "/getBookChapterContent.atom" +
		                "\", \"method\": \"POST\", \"contentType\": \"application/octet-stream\", "
				+ "\"body\":\"{\\\"bookid\\\":\\\"" + bookId
				+ "\\\",\\\"chapters\\\":[" + sb.toString() + "]}\"}";
	}
}

/*
 * Requests one chapter's text, the user's chapter-buying balance and the chapter's price as one
 * batch, and reports all three in a single SocialNotify. execute queues three child transactions
 * in a fixed order. The result handler reads the batch's JSON array by position in that order:
 * text at 0, balance at 1, price at 2. The chapter id is echoed back as extra 4 so listeners can
 * match the result to its chapter.
 */
package com.netease.service.book;

import android.text.TextUtils;

import com.netease.pris.atom.data.Balance;
import com.netease.pris.atom.data.BookChapterContent;
import com.netease.pris.social.SocialNotify;
import com.netease.pris.social.trans.PSocialBaseTransaction;
import com.netease.pris.social.trans.PSocialBatchTransaction;
import com.netease.pris.social.trans.PSocialBookTransaction;
import com.netease.pris.social.trans.PSocialParentTransaction;
import com.netease.service.pris.v4.PRISGetBuyChapterBalance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PRISGetBookChapterContentBatch extends PSocialParentTransaction {

	private String bookId;
	private String chapterId;

	protected PRISGetBookChapterContentBatch() {
		super(270);
	}

	public static PRISGetBookChapterContentBatch create(String bookId,
			String chapterId) {
		PRISGetBookChapterContentBatch batch = new PRISGetBookChapterContentBatch();
		batch.bookId = bookId;
		batch.chapterId = chapterId;
		return batch;
	}

	@Override
	public void execute() {
		PSocialBatchTransaction batchTransaction = PSocialBatchTransaction
				.createBatch(271, false,
						new PSocialBaseTransaction[] {});
		List<String> chapterIds = new ArrayList<String>();
		// The text request takes a list, which here wraps the single chapter id.
		chapterIds.add(chapterId);
		batchTransaction.add(PRISGetBookChapterText.create(bookId, chapterIds));
		batchTransaction.add(PRISGetBuyChapterBalance.create(bookId, false));
		batchTransaction.add(PSocialBookTransaction.ofSectionPrice(bookId,
				chapterId));
		startChild(batchTransaction);
	}

	@Override
	protected void onComplete(int reqId, Object data) {

	}

	/**
	 * Each array entry is parsed only when its status is 200; otherwise its value keeps its
	 * default (null content, null balance, nprice -1, price 0). A 200 price body without a price
	 * key gives -1. On a JSONException, notifyError is sent and the listener is still notified
	 * with whatever was parsed before the error.
	 */
	@Override
	public void handleFailure(int reqId, int statusCode, int earlierReqId,
			Object error) {
		BookChapterContent bookChapterContent = null;
		Balance balance = null;
		int nprice = -1;
		int price = 0;
		try {
			JSONArray jarray = (JSONArray) error;
			JSONObject joBookText = jarray.optJSONObject(0);
			if (joBookText.optInt("status") == 200) {
				JSONObject joTextBody = new JSONObject(optBody(joBookText,
						"body"));
				bookChapterContent = new BookChapterContent(joTextBody);
			}
			JSONObject joBalance = jarray.optJSONObject(1);
			if (joBalance.optInt("status") == 200) {
				JSONObject joBalanceBody = new JSONObject(optBody(joBalance,
						"body"));
				balance = new Balance(joBalanceBody);
			}

			JSONObject joPrice = jarray.optJSONObject(2);
			if (joPrice.optInt("status") == 200) {
				String priceResult = optBody(joPrice, "body");
				if (!TextUtils.isEmpty(priceResult)) {
					JSONObject joPriceBody = new JSONObject(priceResult);
					if (null != joPriceBody) {
						nprice = joPriceBody.optInt("nprice", -1);
						price = joPriceBody.optInt("price", -1);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			notifyError(0, error);
		}

		SocialNotify notify = new SocialNotify(bookChapterContent, null);
		notify.setExtra1(balance);
		notify.setExtra2(nprice);
		notify.setExtra3(price);
		notify.setExtra4(chapterId);
		notifyListener(reqId, notify);
	}

	/**
	 * Any response that arrives here is passed on through notifyError with code 0.
	 */
	@Override
	public void handleSuccess(int reqId, int statusCode, int earlierReqId,
			Object response) {
		notifyError(0, response);
	}

	/**
	 * Returns null when the object or key is null, or when the key is missing or holds JSON null;
	 * otherwise returns the value as a string.
	 */
	public static String optBody(JSONObject jo, String key) {
		String value = null;
		if (null != jo && null != key && !jo.isNull(key)) {
			value = jo.optString(key);
		}
		return value;
	}

}

/*
 * Runs a search-suggestion request in one of two forms, chosen by the type its factory passes to
 * the constructor: 1112 fetches suggestions for a query, and 1113 fetches the default search hint.
 * execute builds the HTTP request and sends it. createNotify then supplies a notify object whose
 * stringifyPayload turns the raw response into SearchWord data: OPDS XML for 1112 and JSON for
 * 1113. For 1112, onComplete merges the parsed words into the shared results list and puts an
 * entry for the typed query at its head before notifying listeners.
 */
package com.netease.service.pris;

import android.text.TextUtils;

import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.protocol.IDocumentReader;
import com.netease.pris.protocol.PRISOPDSReader;
import com.netease.xml.XMLTag;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONObject;

public class PRISTransactionSearchAssociate extends PRISBaseTransaction {

	String searchTemplate;
	String query;
	DataCategory category;
	/**
	 * Results build up across completions of the same instance, and the list is also the lock that
	 * guards firstLoad.
	 */
	LinkedList<SearchWord> results = new LinkedList<SearchWord>();
	boolean showDisplayWord;
	boolean firstLoad = true;

	protected PRISTransactionSearchAssociate(int id) {
		super(id);
		setPriority(4);
	}

	/**
	 * With no template set, execute takes the built-in searchhint2 path; isPre is stored as
	 * showDisplayWord.
	 */
	public static PRISTransactionSearchAssociate createForCategory(
			DataCategory category, String query, boolean isPre) {
		PRISTransactionSearchAssociate trs = new PRISTransactionSearchAssociate(
				1112);
		trs.category = category;
		trs.query = query;
		trs.showDisplayWord = isPre;
		return trs;
	}

	public static PRISTransactionSearchAssociate createForTemplate(
			String template, DataCategory category, String query, boolean isPre) {
		PRISTransactionSearchAssociate trs = new PRISTransactionSearchAssociate(
				1112);
		trs.searchTemplate = template;
		trs.category = category;
		trs.query = query;
		trs.showDisplayWord = isPre;
		return trs;
	}

	/**
	 * The default hint request carries no query or category.
	 */
	public static PRISTransactionSearchAssociate createDefaultHint() {
		return new PRISTransactionSearchAssociate(
				1113);
	}

	@Override
	public void execute() {
		PrisHttpRequest request = null;
		switch (getType()) {
		case 1112:
			// A null or blank query leaves request null, so the 1112 case ends in notifyError(0,
			// null) and release instead of a network call.
			if (query != null && query.trim().length() > 0) {
				if (!TextUtils.isEmpty(searchTemplate)) {
					// For example, the template "/s?q={searchTerms}&c={category}" with query " a b
					// " and a null category becomes "/s?q=a+b&c=", since URLEncoder encodes spaces
					// as plus signs.
					String requestURL = searchTemplate.replace(
							"{searchTerms}",
							URLEncoder.encode(query.trim()));
					requestURL = requestURL.replace("{category}",
							category != null ? category.getRange() : "");
					request = new PrisHttpRequest(requestURL);
				} else {
					// For example, query "ab" with a category whose range is "r" gives
					// "/source/searchhint2.atom?search=ab&category=r".
					StringBuilder sb = new StringBuilder();
					sb.append("/source/searchhint2.atom");
					sb.append("?search=").append(
							URLEncoder.encode(query.trim()));
					if (category != null) {
						sb.append("&category=").append(category.getRange());
					}
					request = new PrisHttpRequest(sb.toString());
				}
				consumeFirstLoad();
			}
			break;
		case 1113: {
			request = new PrisHttpRequest(
					"/source/defaultsearchhint.atom");
		}
			break;
		}

		if (request == null) {
			notifyError(0, null);
			release();
		} else {
			sendResult(request);
		}
	}

	@Override
	protected void onComplete(int id, Object payload) {
		switch (getType()) {
		case 1112:
			LinkedList<SearchWord> res = (LinkedList<SearchWord>) payload;
			consumeFirstLoad();
			// Deduplication relies on SearchWord equality and checks only against entries present
			// before this merge. For example, results [a, b] and a response [b, c] give [a, b, c].
			if (results.size() > 0) {
				HashSet<SearchWord> tmpList = new HashSet<SearchWord>();
				tmpList.addAll(results);
				for (SearchWord w : res) {
					if (!tmpList.contains(w)) {
						results.add(w);
					}
				}
			} else {
				results.addAll(res);
			}
			// The typed query is always put at the head, labelled by buildDisplayWord, so it is
			// the first suggestion shown.
			SearchWord word = new SearchWord(query, category);
			word.setSearchDisplayWord(buildDisplayWord());
			results.addFirst(word);
			notifyListener(0, results);
			break;
		case 1113: {
			notifyListener(0, (SearchWord) payload);
		}
		}
	}

	@Override
	protected void onEvent(int eid, Object payload) {
		switch (getType()) {
		case 1112:
			consumeFirstLoad();
			// On an event, listeners hear only when an earlier completion already filled results;
			// an empty list produces no notification.
			if (results.size() > 0) {
				SearchWord word = new SearchWord(query, category);
				word.setSearchDisplayWord(buildDisplayWord());
				results.addFirst(word);
				notifyListener(0, results);
			}
			break;
		}
	}

	/**
	 * Wraps the query in full-width quotes after a fixed prefix, so "abc" yields the prefix
	 * followed by “abc”.
	 */
	private String buildDisplayWord() {
		return "搜索" + "“" + query + "”";
	}

	private void consumeFirstLoad() {
		synchronized (results) {
			if (firstLoad) {
				firstLoad = false;
				if (showDisplayWord) {
				}
			}
		}
	}

	@Override
	public NotifyTransaction createNotify(Object payload, int notifyCate,
			int tipsId) {
		NotifyTransaction result = null;
		switch (getType()) {
		case 1113:
			result = new SearchDefaultHintNotifyTransaction(this, payload,
					notifyCate, tipsId);
			break;
		case 1112:
			result = new SearchNotifyTransaction(this, payload, notifyCate,
					tipsId);
			break;
		default:
			result = super.createNotify(payload, notifyCate, tipsId);
			break;
		}
		return result;
	}

	/**
	 * Declared static because it needs no outer state. It reads a JSON body, and only resCode 0
	 * turns it into a SearchWord payload.
	 */
	static class SearchDefaultHintNotifyTransaction extends NotifyTransaction {

		public SearchDefaultHintNotifyTransaction(
				AsyncTransaction transaction, Object payload, int notifyCate,
				int tipsId) {
			super(transaction, payload, notifyCate, tipsId);
		}

		@Override
		public void stringifyPayload() {
			Object payload = getPayload();
			InputStream in = null;
			if (payload != null) {
				// The body is read only when the notify is direct or getCode() is 400; otherwise
				// the payload is left as it is.
				if (isDirect() || getCode() == 400) {
					if (payload instanceof InputStream) {
						in = (InputStream) getPayload();
					} else if (payload instanceof byte[]) {
						in = new ByteArrayInputStream((byte[]) payload);
					}

				}
				// Lines are joined with no separators. A missing resCode becomes 9999. An empty
				// body or a parse exception leaves resCode at 0.
				if (in != null) {
					int resCode = 0;
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(
								in), 8 * 1024);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						if (sb.length() > 0) {
							JSONObject jo = new JSONObject(sb.toString());
							resCode = jo.optInt("resCode", 9999);
							if (resCode == 0) {
								SearchWord word = new SearchWord(jo);
								setPayload(word);
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Every non-success path clears the payload and switches to mode 1 with the
					// resCode seen. A nonzero server code is passed through as is.
					setPayload(null);
					setModeAndCode(1, resCode);
				}
			}
		}
	}

	/**
	 * Declared non-static because each parsed word is tagged with the outer transaction's
	 * category.
	 */
	class SearchNotifyTransaction extends NotifyTransaction {

		public SearchNotifyTransaction(AsyncTransaction transaction,
				Object payload, int notifyCate, int tipsId) {
			super(transaction, payload, notifyCate, tipsId);
		}

		@Override
		public void stringifyPayload() {
			if (null == getPayload()) {
				setModeAndCode(1, 0);
				return;
			}

			InputStream in = null;
			if (getPayload() instanceof byte[]) {
				in = new ByteArrayInputStream((byte[]) getPayload());
			} else if (getPayload() instanceof InputStream) {
				in = (InputStream) getPayload();
			}

			if (in != null) {
				final LinkedList<SearchWord> words = new LinkedList<SearchWord>();
				PRISOPDSReader pd = new PRISOPDSReader(new IDocumentReader() {

					@Override
					public XMLTag createTag(XMLTag document, String name, int ns) {
						return new XMLTag(name);
					}

					@Override
					public boolean onTopTagStart(XMLTag parent) {
						return false;
					}

					@Override
					public boolean onChildTagStart(XMLTag child, XMLTag self,
							int level) {
						return false;
					}

					@Override
					public boolean onChildTagEnd(XMLTag complete, XMLTag child,
							int level) {
						// Only elements named "w" that are direct children of the root, at level
						// 1, become suggestions.
						if (level == 1) {
							if ("w".equals(child.getName())) {
								words.add(new SearchWord(child, category));
							}
						}
						return false;
					}

					@Override
					public boolean onTopTagEnd(XMLTag root) {
						return false;
					}

				});
				try {
					pd.parse(in);
					setPayload(words);
					return;
				} catch (Exception e) {
				}
			}
			// Reached when the payload is neither bytes nor a stream, or when parsing throws.
			// Either way it sets mode 1 with code 0.
			setModeAndCode(1, 0);
		}
	}
}

/*
 * Holds what one parsed response carries: feed metadata, top-level entries, per-item errors and
 * oks, user info, categories and a date. PRISReader creates one and fills it as root and child
 * tags close, then hands it to its listener. Callers read the public lists directly or turn
 * entries into subscriptions with getSubscribes, and call release once they have taken what they
 * need.
 */
package com.netease.pris.protocol;

import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMFeedMetadata;
import com.netease.pris.atom.PRISATOMError;
import com.netease.pris.atom.PRISATOMOK;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.userinfo.UserInfo;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PRISDocument {

	private UserInfo userInfo;

	public ATOMFeedMetadata feedMetadata;

	/**
	 * Can be replaced wholesale by the list constructor or by PRISReader when a user summary
	 * brings its own list, so a held reference may go stale.
	 */
	public LinkedList<ATOMEntry> entries = new LinkedList<ATOMEntry>();

	public LinkedList<PRISATOMError> errors = new LinkedList<PRISATOMError>();

	public LinkedList<PRISATOMOK> oks = new LinkedList<PRISATOMOK>();

	private List<String> categories;

	private Date date;

	private long timestamp;

	public String feedUrl;
	/**
	 * setFlagBit only touches bit 0x100; every other bit keeps its value.
	 */
	private int flags = 0;

	public PRISDocument() {
		super();
	}

	/**
	 * The given list is stored, not copied, and must not be null, since toString, getSubscribes
	 * and release all call methods on it.
	 */
	public PRISDocument(LinkedList<ATOMEntry> entries) {
		super();
		this.entries = entries;
	}

	public void setFeedUrl(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	public String getFeedUrl() {
		return feedUrl;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public List<String> getCategories() {
		return categories;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * True ORs in 0x100 and false masks it out, e.g. flags 0x101 with false becomes 0x001.
	 */
	public void setFlagBit(boolean isTt) {
		if (isTt) {
			flags |= 0x100;
		} else {
			flags &= ~0x100;
		}
	}

	@Override
	public String toString() {
		// Parts are joined with no separator: the feed first if present, then each entry, error
		// and ok in list order.
		StringBuilder b = new StringBuilder();
		if (feedMetadata != null) {
			b.append("Feed is:" + feedMetadata.toString());
		}
		for (int i = 0; i < entries.size(); i++) {
			ATOMEntry entry = entries.get(i);
			b.append("Entry is:" + entry.toString());
		}
		for (int i = 0; i < errors.size(); i++) {
			PRISATOMError e = errors.get(i);
			b.append("PRISATOMError is:" + e.toString());
		}

		for (int i = 0; i < oks.size(); i++) {
			PRISATOMOK ok = oks.get(i);
			b.append("PRISATOMOK is:" + ok.toString());
		}
		return b.toString();
	}

	public void setDate(long object) {
		// Only a positive millisecond value replaces the date; zero or negative keeps the previous
		// one, which starts as null.
		if (object > 0) {
			date = new Date(object);
		}
	}


	/** The subscriptions the entries stand for. */
	public List<Subscribe> getSubscribes() {
		// A new list in entry order, one element per entry; no entries gives an empty list.
		List<Subscribe> list = new LinkedList<Subscribe>();
		for (ATOMEntry entry : entries) {
			list.add(entry.getSubscribeOrDefault());
		}
		return list;
	}

	/** Drops the parsed entries, errors and oks once their data has been taken. */
	public void release() {
		// Clears in place, so any other holder of these same lists, such as the one passed to the
		// constructor, sees them emptied too.
		entries.clear();
		errors.clear();
		oks.clear();
	}
}

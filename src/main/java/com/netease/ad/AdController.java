/*
 * Keeps a cache of ad items for one category and location, refreshes it from the network, and
 * hands out one item at a time wrapped as AdInfo. init copies the params, looks up the rolls
 * helper and posts the first loadAd on the main looper. loadAd starts a GetAdItemRequester whose
 * result arrives in OnAdRequestComplete, which rebuilds the cache under syncObj through
 * parseAdResponce and then notifies the update listener. Apart from the five-second retry, reloads
 * are scheduled by reads: getAdItem posts a new load once the cache is older than the interval.
 * destroy stops the loop, cancels pending work and unregisters the controller from AdManager.
 */
package com.netease.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.ad.listener.AdUpdateListner;
import com.netease.ad.net.GetAdItemRequester;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdItemResponse;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.Tools;
import com.netease.ad.util.AdRollsCtrl;
import com.netease.ad.util.RollsItem;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdController implements IAdResponseListener {

	protected static final String DATA_SPOT_AD = "spotad";
	protected static final String LOCAL_AD_PREFERENCES = "netease_local_ad";

	/**
	 * Starts at -1 before any response; afterwards holds the response's iResult, or -4 when the
	 * response was null.
	 */
	protected int mReqResult = -1;
	/**
	 * When positive, getAdItem hands selection to rollsItem instead of picking by rate or index.
	 */
	protected int rolls_cnt = 0;

	/**
	 * Copy-on-write, so getAdItem can iterate while parseAdResponce clears and refills the list.
	 */
	protected List<AdItem> cache = new CopyOnWriteArrayList<AdItem>();

	protected Handler handler = null;

	/**
	 * Cleared only by destroy; every place that posts or starts a load checks it, so a destroyed
	 * controller stops fetching.
	 */
	protected boolean loop = true;

	/**
	 * 10 * 60 * 1000 = 600000 ms, used whenever the server gives no positive next time.
	 */
	protected final long DEFAULT_TIME = 10 * 60 * 1000;

	protected long intervalTime = DEFAULT_TIME;

	/**
	 * uptimeMillis of the last parsed response; 0 means nothing has loaded yet, and getAdItem then
	 * schedules no reload.
	 */
	protected long lastLoadTime = 0;

	protected Random rand = new Random();

	protected HashMap<String, String> params = new HashMap<String, String>();

	protected AdUpdateListner adUpdateListener;

	/**
	 * Set by invalidLoadTime; makes the next read drop the cache and reload whatever its age.
	 */
	protected boolean mInvalidLoadTime = false;

	/**
	 * Guards cache rebuilding against selection in the category-aware getAd and against destroy.
	 */
	protected Object syncObj = new Object();

	protected RollsItem rollsItem = null;

	protected Object tag;

	AdController() {
		// Bound to the main looper, so load runnables and retries run on the UI thread whichever
		// thread creates the controller.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void OnAdRequestComplete(AdResponse adResp) {
		// Cleared first, so getAdItem sees no request in flight and may schedule the next reload.
		requester = null;
		if (adResp != null) {
			AppLog.d("AdController OnAdRequestComplete in category:"
					+ params.get("category") + ".location:"
					+ params.get("location"));
			mReqResult = adResp.iResult;
			// Any non-negative result counts as success, but only type 1 responses are parsed;
			// other types neither change the cache nor notify the listener.
			if (adResp.iResult >= 0) {// OK
				if (adResp.getType() == 1) {
					synchronized (syncObj) {
						parseAdResponce((GetAdItemResponse) adResp);
					}
					if (adUpdateListener != null) {
						adUpdateListener.onAdUpdate(this);
					}
				}
			} else if (adResp.iResult == -2) {
				// retry after five seconds
				handler.removeCallbacks(mLoadAdRunnable);
				if (adUpdateListener != null) {
					adUpdateListener.onAdUpdate(this);
				}
				// The pending load was removed just above, so this queues a single retry 5000 ms
				// later for result -2, and only while the controller is live.
				if (loop) {
					handler.postDelayed(mLoadAdRunnable, 5 * 1000);
				}
			} else {
				if (adUpdateListener != null) {
					adUpdateListener.onAdUpdate(this);
				}
			}
		} else {
			// A null response is recorded as -4 so getReqResult can tell it apart from results the
			// server sent.
			mReqResult = -4;
			if (adUpdateListener != null) {
				adUpdateListener.onAdUpdate(this);
			}
		}
	}

	/**
	 * The caller holds syncObj, and init must have run so rollsItem is set. The next time is in
	 * seconds: 30 becomes 30000 ms, while 0 or less falls back to ten minutes. The cache is
	 * emptied and refilled, so a response with no items leaves it empty.
	 */
	protected void parseAdResponce(final GetAdItemResponse response) {
		lastLoadTime = SystemClock.uptimeMillis();
		if (response.getNextTime() > 0) {
			intervalTime = response.getNextTime() * 1000L;
		} else {
			intervalTime = DEFAULT_TIME;
		}
		AdItem[] adItem = response.getAdItem();
		rolls_cnt = response.getRollsCnt();

		cache.clear();

		if (adItem != null && adItem.length > 0) {
			for (AdItem item : adItem) {
				cache.add(item);
			}
		}

		rollsItem.init(cache, response.getAdHash(), rolls_cnt);
	}

	public AdUpdateListner getAdUpdateListener() {
		return adUpdateListener;
	}

	public void setAdUpdateListener(AdUpdateListner adUpdateListener) {
		this.adUpdateListener = adUpdateListener;
	}

	public void init(HashMap<String, String> params) {
		init(params, true);
	}

	/**
	 * Resets the load time and loop flag and replaces params. Throws RuntimeException if category
	 * or location is empty, after the cache has already been cleared. When first is true the
	 * initial load is posted to the handler, not run inline.
	 */
	public void init(HashMap<String, String> params, boolean first) {
		lastLoadTime = 0;
		this.loop = true;
		this.params.clear();
		this.params.putAll(params);
		cache.clear();
		String category = params.get("category");
		String location = params.get("location");
		if (Tools.isEmpty(category)) {
			throw new RuntimeException("params must contain 'category'");
		}

		if (Tools.isEmpty(location)) {
			throw new RuntimeException("params must contain 'location'");
		}
		rollsItem = AdRollsCtrl.getRolls(category, location);
		if (first) {
			handler.post(new Runnable() {
				public void run() {
					loadAd();
				}
			});
		}
	}

	/**
	 * Ignored unless both keys are present; unlike init, it leaves the cache and rollsItem as they
	 * are.
	 */
	public void setParams(HashMap<String, String> params) {
		if (params != null && params.containsKey("category")
				&& params.containsKey("location")) {
			this.params.clear();
			try {
				this.params.putAll(params);
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
		}
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public int getReqResult() {
		return mReqResult;
	}

	public AdInfo getAd() {
		return getAd(null);
	}

	public AdInfo getAd(String location) {
		// -2 selects by rate in getAdItem.
		return getAd(location, -2);
	}

	/**
	 * Passes no category filter and, unlike the category overload, does not take syncObj.
	 */
	public AdInfo getAd(String location, int index) {
		AdItem item = getAdItem(location, index, null);
		AdInfo adInfo = null;
		if (item != null) {
			adInfo = new AdInfo(item);
		}
		return adInfo;
	}

	public AdInfo getAd(String category, String location) {
		return getAd(category, location, -2);
	}

	public AdInfo getAd(String category, String location, int index) {
		AdInfo adInfo = null;
		AdItem item = null;
		synchronized (syncObj) {
			item = getAdItem(location, index, category);
		}
		if (item != null) {
			adInfo = new AdInfo(item);
		}
		return adInfo;
	}

	public List<AdItem> getCache() {
		return cache;
	}

	/**
	 * A reload is considered only when no request is in flight, the interval is non-zero and
	 * something has loaded. The cache is then filtered and one item is chosen by rolls, by rate or
	 * by index. Returns null when the cache or the filtered list is empty.
	 */
	protected AdItem getAdItem(String location, int index, String category) {
		AdItem item = null;
		if (requester == null && intervalTime != 0 && lastLoadTime != 0) {
			long cc = SystemClock.uptimeMillis() - lastLoadTime;
			if (mInvalidLoadTime || cc >= intervalTime) {
				AppLog.w("Ad is reloaded category:"
						+ params.get("category") + ".location:"
						+ params.get("location"));
				if (mInvalidLoadTime) {
					cache.clear();
					mInvalidLoadTime = false;
				}
				handler.removeCallbacks(mLoadAdRunnable);
				if (loop) {
					handler.post(mLoadAdRunnable);
				}
			}
		}
		if (cache.size() == 0) {
			AppLog.w("getAdItem cache.size() is 0  category:"
					+ params.get("category"));
			return null;
		}
		List<AdItem> adList = new ArrayList<AdItem>();
		// With neither filter given, the whole cache is eligible.
		if (TextUtils.isEmpty(location) && Tools.isEmpty(category)) {
			adList.addAll(cache);
		} else {
			for (AdItem adItem : cache) {
				boolean b = true;
				// A null filter matches every item, but a non-null empty string is still compared,
				// so location "" with a category set only matches items whose location is "".
				if (category != null && !category.equals(adItem.getCategory())) {
					b = false;
				}
				if (location != null && !location.equals(adItem.getLocation())) {
					b = false;
				}
				if (b)
					adList.add(adItem);
			}
		}
		int size = adList.size();
		if (size == 0) {
			AppLog.w("getAdItem adList.size() is 0 category:"
					+ params.get("category"));
			return null;
		}
		// The rolls path returns rollsItem's choice and does not use the filtered adList.
		if (rolls_cnt > 0) {
			return rollsItem.getLoopItem();
		} else if (index == -2) {
			// Draws 0..99 and subtracts each rate in turn. With rates 30 and 70 and a draw of 45:
			// 45-30=15, then 15-70<=0, so the second item is returned. A draw of 0 returns the
			// first item at once.
			int randNum = rand.nextInt(100);
			for (int i = 0; i < adList.size(); i++) {
				item = adList.get(i);
				randNum -= item.getRate();
				if (randNum <= 0)
					return item;
			}
		} else {
			if (index == -1) {
				index = rand.nextInt(size);
			}
			// Out-of-range indexes wrap: with size 3, index 7 becomes 1; negative values other
			// than -1 become 0.
			if (index >= size)
				index = index % size;
			if (index < 0)
				index = 0;
			if (index > size - 1)
				index = size - 1;
			item = adList.get(index);
			// Writes the chosen position onto the shared cached item itself.
			item.setIndex(index);
			return item;
		}

		// Reached by the rate path when the draw exceeds the sum of all rates.
		AppLog.w("getAdItem last return null.");
		return null;
	}

	/**
	 * Stops future loads before cancelling, so no callback can re-post one; the cache and the
	 * rolls entry are removed under syncObj.
	 */
	public void destroy() {
		this.loop = false;
		lastLoadTime = 0;
		handler.removeCallbacks(mLoadAdRunnable);
		if (requester != null)
			requester.cancel(true);
		params.clear();
		synchronized (syncObj) {
			cache.clear();

			if (rollsItem != null)
				AdRollsCtrl.remove(rollsItem);
		}
		AdManager.getInstance().removeController(this);
	}

	GetAdItemRequester requester = null;

	/**
	 * A single instance, so removeCallbacks can find and drop any copy already queued.
	 */
	protected Runnable mLoadAdRunnable = new Runnable() {
		public void run() {
			loadAd();
		}
	};

	/**
	 * Cancels any request still running before starting a new one; its result comes back through
	 * OnAdRequestComplete.
	 */
	public void loadAd() {
		AppLog.i("AdController loadAd in category:" + params.get("category")
				+ " location:" + params.get("location"));
		if (loop) {
			if (requester != null)
				requester.cancel(true);
			requester = new GetAdItemRequester(params);
			AppLog.d("AdController before startRequest!");
			requester.StartRequest(this);
		}
	}

	public void invalidLoadTime() {
		mInvalidLoadTime = true;
	}

	/**
	 * Blanks one key in one preferences file and clears another file entirely; any exception is
	 * swallowed, leaving the call with no effect.
	 */
	public static void clearlocalAd() {
		try {
			SharedPreferences.Editor editor = AdManager.getInstance()
					.getContent()
					.getSharedPreferences("ntesaddata", Context.MODE_PRIVATE)
					.edit();
			editor.putString(DATA_SPOT_AD, "");
			editor.commit();

			editor = AdManager
					.getInstance()
					.getContent()
					.getSharedPreferences(LOCAL_AD_PREFERENCES,
							Context.MODE_PRIVATE).edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Uses map equality, so every key and value must match and order does not matter.
	 */
	public boolean paramsEqual(HashMap<String, String> targetParams) {
		if (targetParams == null)
			return false;
		return params.equals(targetParams);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}

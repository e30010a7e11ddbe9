/*
 * Singleton counter for ad statistics events that also listens for upload replies. recordEvent
 * wraps one event as an AdEvent with a count of 1 and hands it to enqueue. onResponse handles a
 * successful SendStatisticInfoReponse by deleting its statistic key from the "ntesadstat"
 * preferences, provided the key is in sentKeys.
 */
package com.netease.yq.common.adsdk.ad.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.net.IAdResponseListener;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.reponse.SendStatisticInfoReponse;
import com.netease.yq.common.adsdk.ad.tool.AppLog;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * 广告埋点统计
 */
public class AdCounter implements IAdResponseListener {
	/**
	 * 个别事件对应的广告
	 */
	public class AdEvent {
		/**
		 * 广告的ID
		 */
		public String adId = null;

		/**
		 * 计划id
		 */
		public String flightId = null;

		/**
		 * 各事件的次数，顺序与eventTypes一致
		 */
		public int[] counts = new int[4];
		/**
		 * 事件名
		 */
		public final String[] eventTypes = { "show", "click", "download",
				"startp" };

		/**
		 * A type outside 0 to 3 leaves every count at zero. Type 1 with count 1 gives counts {0,
		 * 1, 0, 0}, a single click.
		 */
		public AdEvent(String adId, String flightId, int type, int count) {
			this.adId = adId;
			this.flightId = flightId;
			if (type >= 0 && type < counts.length) {
				counts[type] = count;
			}
		}
	}

	private final String statPrefsName = "ntesadstat";

	Hashtable<String, AdEvent> pendingEvents = new Hashtable<String, AdEvent>();

	private HandlerThread handlerThread = null;
	private Handler handler = null;
	/**
	 * Keys accepted by onResponse. A reply whose key is absent only logs a warning and leaves the
	 * stored entry in place.
	 */
	Set<String> sentKeys = new HashSet<String>();

	private static AdCounter instance = new AdCounter();

	public AdCounter() {

	}

	public static AdCounter getInstance() {
		return instance;
	}

	/**
	 * 记录事件
	 */
	public synchronized void recordEvent(String adId, String flightId, int type) {
		AdEvent event = new AdEvent(adId, flightId, type, 1);
		enqueue(event);
	}

	@Override
	public void onResponse(AdResponse response) {
		// Ignores null replies, non-zero codes and other response types.
		if (response == null || response.code != 0
				|| !(response instanceof SendStatisticInfoReponse)) {
			return;
		}

		SendStatisticInfoReponse typeResponse = (SendStatisticInfoReponse) response;
		String key = typeResponse.getStatisticInfo();

		if (sentKeys.contains(key)) {
			SharedPreferences prefs = AdManager.getInstance().getContext()
					.getSharedPreferences(statPrefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(key);
			// commit() writes synchronously on the calling thread.
			editor.commit();
		} else {
			AppLog.warn("wrong key:" + key);
		}
	}

	public synchronized void enqueue(AdEvent event) {

		String adId = event.adId;

	}

	public void flush() {
	}

}

/*
 * Wraps an Android LruCache behind synchronized methods, so each put, get, remove and clear runs
 * under the instance lock.
 */
package com.cydanex.commonreader.book.util;

import android.util.LruCache;

/**
 * Small synchronized LRU cache holding at most five entries.
 *
 * @param <K>
 * @param <V>
 */
public class CacheManager<K, V> {
	/**
	 * Each entry has size 1, so the limit of 5 counts entries rather than bytes.
	 */
	private LruCache<K, V> cache = new LruCache<K, V>(5) {
		@Override
		protected int sizeOf(K key, V value) {
			return 1;
		}
	};

	public synchronized V put(K k, V v) {
		V ret = null;
		// Null keys and values are skipped, because LruCache rejects them; null is returned
		// instead. put returns the value it replaced.
		if (k != null && v != null) {
			V t = cache.put(k, v);
			if (t != null) {
				ret = t;
			}
		}
		return ret;
	}

	public synchronized V get(K k) {
		V ret = null;
		if (k != null) {
			V t = cache.get(k);
			if (t != null) {
				ret = t;
			}
		}
		return ret;
	}

	public synchronized V remove(K k) {
		V ret = null;
		if (k != null) {
			V t = cache.remove(k);
			if (t != null) {
				ret = t;
			}
		}
		return ret;
	}

	public synchronized void clear() {
		cache.evictAll();
	}
}

/*
 * Wraps the result of one HTTP fetch, which may come from a live response, a stored file or a
 * cache entry, and answers status, length, headers and body by checking those sources in a fixed
 * order. A live response wins for status, length and headers, but the body is read from the stored
 * file first.
 */
package com.netease.framework.http;

import com.netease.file.StoreFile;
import com.netease.http.cache.CacheResultEx;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class HTTPCacheResponse {

	StoreFile storeFile;
	CacheResultEx cacheResult;
	HttpResponse response;
	/**
	 * Status reported when there is no response, store file or cache entry; starts at -1.
	 */
	int fallbackStatus;
	boolean skipCache;

	public HTTPCacheResponse() {
		skipCache = false;
		fallbackStatus = -1;
	}

	/**
	 * 0 = cached, 1 = outdated, 2 = miss.
	 */
	public int getCacheState() {
		// A store file always counts as cached (0). Without one, a missing or skipped cache entry
		// is a miss (2), and an expired entry is outdated (1) unless it has no content type, which
		// makes it a miss. An unexpired entry stays 0.
		int state = 0;
		if (storeFile == null) {
			if (cacheResult == null || skipCache) {
				state = 2;
			} else if (cacheResult.getExpireTime() < System.currentTimeMillis()) {
				state = 1;
				if (cacheResult.getContentType() == null) {
					state = 2;
				}
			}
		}
		return state;
	}

	public CacheResultEx getCacheResult() {
		return cacheResult;
	}

	public void setCacheResult(CacheResultEx cacheResult) {
		this.cacheResult = cacheResult;
	}

	public void setStoreFile(StoreFile sf) {
		this.storeFile = sf;
	}

	public StoreFile getStoreFile() {
		return storeFile;
	}

	public HttpResponse getResponse() {
		return response;
	}

	public void setResponse(HttpResponse response) {
		this.response = response;
	}

	public int getStatusCode2() {
		int code = 200;
		if (response != null) {
			code = response.getStatusLine().getStatusCode();
		} else if (storeFile == null && cacheResult == null) {
			code = fallbackStatus;
		}
		return code;
	}

	public long getContentLength2() {
		long len = -1L;
		if (response != null && response.getFirstHeader("Content-Length") != null) {
			len = response.getEntity().getContentLength();
		}

		return len;
	}

	/**
	 * Tries the store file, then the response entity, then the cache entry's store file. An
	 * exception is printed and the next source is tried; null is returned when every source is
	 * absent or fails.
	 */
	public InputStream getContent2() {
		if (storeFile != null) {

			try {
				return storeFile.openInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (response != null) {
			try {
				return response.getEntity().getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (cacheResult != null && cacheResult.getStoreFile() != null) {
			try {
				return cacheResult.getStoreFile().openInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getCacheMimeType() {
		String type = null;
		if (cacheResult != null) {
			type = cacheResult.getContentType();
		}
		return type;
	}

	public String getContentEncoding() {
		String ce = null;
		if (response != null) {
			Header header = response.getFirstHeader("Content-Encoding");
			if (header != null) {
				ce = header.getValue();
			}
		} else if (cacheResult != null) {
			ce = cacheResult.getContentEncoding();
		}
		return ce;
	}

	public String getContentType() {
		String ct = null;
		if (response != null) {
			Header header = response.getFirstHeader("Content-Type");
			if (header != null) {
				ct = header.getValue();
			}
		}
		return ct;
	}
}

/*
 * A queued transaction that refreshes the last-access time of a cached body file. For the
 * CacheResultEx form it also writes the cache entry for key back through ManagerCache. Each
 * constructor fills only one of storeFile or cacheResult, and execute() picks its branch by which
 * one is set.
 */
package com.netease.http.cache.trans;

import com.netease.activity.util.ContextUtil;
import com.netease.file.StoreFile;
import com.netease.framework.task.Transaction;
import com.netease.http.cache.CacheResultEx;
import com.netease.pris.database.ManagerCache;

public class CacheUpdateTransaction extends Transaction {
	String key;
	StoreFile storeFile;
	CacheResultEx cacheResult;

	protected CacheUpdateTransaction(String key, CacheResultEx storeFile) {
		super(-257);
		this.cacheResult = storeFile;
		this.key = key;
	}
	
	protected CacheUpdateTransaction(String key, StoreFile storeFile) {
		super(-257);
		this.key = key;
		this.storeFile = storeFile;
	}

	public static Transaction create(String key, CacheResultEx storeFile) {
		return new CacheUpdateTransaction(key, storeFile);
	}
	
	public static Transaction create(String key, StoreFile storeFile) {
		return new CacheUpdateTransaction(key, storeFile);
	}

	@Override
	public void execute() {
		// The StoreFile form only touches the file; key is not used on this path.
		if (storeFile != null) {
			if(storeFile !=null && storeFile.exists()) {
				storeFile.setLastAccessTime(System.currentTimeMillis());
			}
		} else if(cacheResult != null) {
			StoreFile file = cacheResult.getStoreFile();
			if(file !=null && file.exists()) {
				file.setLastAccessTime(System.currentTimeMillis());
				ManagerCache.updateCacheFile(ContextUtil.getContext(), key, cacheResult);
			}
		}
	}
}

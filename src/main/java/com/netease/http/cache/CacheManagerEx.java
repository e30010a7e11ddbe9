/*
 * Maps cached HTTP responses to files in size- and age-bounded FileStoreFS stores, and chooses the
 * storage roots that books, fonts, themes and other data live under. ensureInitialized builds,
 * once per process, an internal default store plus an online and an offline store under the
 * external or user-chosen root; accessors such as getActiveStore and getStores call it first.
 * Saving a response goes through three steps: prepareStoreFile reserves a store file and marks it
 * as being written, copyStreamToCache streams the body into it, and ManagerCache records the
 * entry. loadCacheResult and findCachedFile read entries back and skip files still being written.
 * Cache-control and expires headers decide whether an entry is kept and until when.
 */
package com.netease.http.cache;

import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.file.FileCreateException;
import com.netease.file.FileStoreFS;
import com.netease.file.StoreDeleteCallback;
import com.netease.file.StoreFile;
import com.netease.framework.BaseService;
import com.netease.framework.http.HTTPCacheResponse;
import com.netease.framework.http.THttpRequest;
import com.netease.pal.IHttp;
import com.netease.pal.cache.CacheConstants;
import com.netease.pris.database.ManagerCache;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.update.Helpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * 缓存管理实现 通用
 */
public final class CacheManagerEx {
    // 图片缓存最长3天
    private static final int MAX_CACHE_AGE = 3 * 24 * 60 * 60 * 1000;
    // 图片缓存默认200M
    private static final int DEFAULT_ONLINE_CACHE_SIZE = 200 << 20;
    /**
     * Upper clamp for the online quota computed by calcOnlineQuota; 768 << 20 is 768 MB.
     */
    private static final int MAX_ONLINE_CACHE_SIZE = 768 << 20;

    /**
     * The offline store keeps files for five days (432,000,000 ms) and gets a quota between 512 MB
     * and 1 GB, both of which fit in an int.
     */
    private static final int MAX_OFFLINE_CACHE_AGE = 5 * 24 * 60 * 60 * 1000;
    private static final int DEFAULT_OFFLINE_CACHE_SIZE = 512 << 20;
    private static final int MAX_OFFLINE_CACHE_SIZE = 1024 << 20;

    /**
     * The external root is the storage directory plus appName and a trailing slash; every root
     * string here ends in "/" so subdirectory names can be appended directly.
     */
    private static final String externalRoot = Environment.getExternalStorageDirectory().toString() + '/'
            + CacheConstants.appName + '/';
    /**
     * This is the app's private data directory, used whenever external storage is not mounted.
     */
    private final static String internalRoot = Environment.getDataDirectory() + "/data/" + CacheConstants.packageName
            + "/";
    /**
     * Stays null until setCustomRoot runs; once set, it already carries the trailing appName
     * segment.
     */
    private static String customRoot = null;

    /**
     * Each mounted volume with appName appended, filled once by ensureInitialized and used to look
     * for book files on other volumes.
     */
    private static List<String> externalRoots = new ArrayList<String>();
    private final static String tmpDirName = "tmp" + File.separator;

    /**
     * Set by initStores, which replaces both stores whenever the root changes.
     */
    private static FileStoreFS onlineStore = null, offlineStore = null;

    /**
     * Read without the lock as a fast path; ensureInitialized re-checks under the storesByPath
     * lock by testing whether the map is empty.
     */
    private static boolean initialized = false;

    /**
     * Keys are store directories ending in "/", such as root + "cache/"; getStoreFileByPath looks
     * stores up by that exact string.
     */
    private static HashMap<String, FileStoreFS> storesByPath = new HashMap<String, FileStoreFS>();

    /**
     * Holds store files that prepareStoreFile has opened for writing and that are not yet
     * finished; readers treat them as absent. It is guarded by the class monitor through the
     * synchronized helpers below.
     */
    private static HashSet<StoreFile> writingFiles = new HashSet<StoreFile>();

    /**
     * The internal-storage store, served whenever external storage is not mounted.
     */
    private static FileStoreFS defaultStore = null;

    /**
     * Builds an RFC 1123-style date parser with English day and month names, so an expires header
     * such as "Thu, 1 Jan 2015 00:00:00 GMT" parses whatever the device locale is. Because a fresh
     * instance is made per call, no SimpleDateFormat is shared between threads.
     */
    private static DateFormat createHttpDateFormat() {
	DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);

	SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
	format.setDateFormatSymbols(symbols);
	return format;
    }

    public static String getCacheRoot() {
	// The external root whenever storage is mounted, otherwise internal; a custom root is ignored
	// here.
	return PhoneUtil.isExternalStorageMounted() ? externalRoot : internalRoot;
    }

    public static String getCustomRoot() {
	return customRoot;
    }

    public static String getActiveRoot() {
	// The custom root wins only while external storage is mounted; without it, the internal root
	// is used whether or not a custom root is set.
	return TextUtils.isEmpty(customRoot) ? (PhoneUtil.isExternalStorageMounted() ? externalRoot : internalRoot) : (PhoneUtil.isExternalStorageMounted() ? customRoot : internalRoot);
    }

    public static String getExternalRoot() {
	return externalRoot;
    }

    public static String getPreferredRoot() {
	// The result ignores mount state, so it may name external storage that is currently absent.
	return TextUtils.isEmpty(customRoot) ? externalRoot : customRoot;
    }

    public static FileStoreFS getActiveStore() {
	ensureInitialized();
	// Callers get the default internal store, not the online one, while external storage is
	// unmounted.
	return PhoneUtil.isExternalStorageMounted() ? onlineStore : defaultStore;
    }

    public static FileStoreFS getOfflineStore() {
	ensureInitialized();
	return offlineStore;
    }

    /**
     * Clears both online stores and drops the unpinned cache records from the database.
     */
    public static void clearOnlineCache() {
	if (onlineStore != null) {
	    onlineStore.systemClear();
	}
	if (defaultStore != null) {
	    defaultStore.systemClear();
	}

	ManagerCache.deleteUnpinnedCache(ContextUtil.getContext(), -1);

	// With a custom root in use, the stores point under it, so the cache/ directory under the
	// plain cache root is deleted separately.
	if (!getActiveRoot().equals(getCacheRoot())) {
	    Util.deleteAllFiles(getCacheRoot() + "cache/");
	}
    }

    /**
     * Clears the offline store, pinned records and downloaded templates; like clearOnlineCache, it
     * also removes offcache/ under the plain cache root when a custom root is active.
     */
    public static void clearOfflineCache() {
	if (offlineStore != null) {
	    offlineStore.systemClear();
	}

	ManagerCache.deletePinnedCache(ContextUtil.getContext(), -1);
	Util.deleteAllFiles(getTemplateDir());

	if (!getActiveRoot().equals(getCacheRoot())) {
	    Util.deleteAllFiles(getCacheRoot() + "offcache/");
	}
    }

    public static String getCorrectionDir() {
	return getActiveRoot() + ".correction/";
    }

    public static String getOnlineCacheDir() {
	return getActiveRoot() + "cache/";
    }

    public static String getTmpDir() {
	return getActiveRoot() + tmpDirName;
    }

    /**
     * Fonts data always lives in internal storage, unlike getFontsCacheDir, which follows the
     * mount state.
     */
    public static String getFontsDataDir() {
	return internalRoot + "fonts/";
    }

    public static String getDataRoot() {
	return internalRoot;
    }

    public static String getFontsCacheDir() {
	return getCacheRoot() + "fonts/";
    }

    public static String getAudiosDir() {
	return getCacheRoot() + "audios/";
    }

    public static String getPluginDir() {
	return getCacheRoot() + ".plugin/";
    }
    
    public static String getBaiduVoiceDir() {
    	return getCacheRoot() + ".plugin/baiduVoice";
    }

    public static String getTemplateDir() {
	return getCacheRoot() + ".template/";
    }

    /**
     * getBookRootDir follows getCacheRoot and ignores the custom root, while getBookDir below
     * follows the active root.
     */
    public static String getBookRootDir() {
	return getCacheRoot() + "book/";
    }

    public static String getBookDir() {
	return getActiveRoot() + "book/";
    }

    public static List<String> getExternalRoots() {
	return externalRoots;
    }

    /**
     * dirName is first given a trailing slash. With no custom root, or fewer than two volumes, the
     * path sits under the user's book directory on the active root. Otherwise, if that file is
     * missing, every other volume is probed at root + "book/<userId>/" + subPath. The loop does
     * not stop at the first hit, so the last matching volume in externalRoots wins; if none
     * matches, the missing active-root path is returned.
     */
    public static String resolveBookFile(String dirName, String path) {
	if (!dirName.endsWith("/"))
	    dirName += '/';
	String fullPath = null;

	if (TextUtils.isEmpty(customRoot) || externalRoots.size() < 2) {
	    fullPath = getUserBookDir() + dirName + path;
	} else {
	    String subPath = dirName + path;
	    final String userBookDir = getUserBookDir();
	    fullPath = userBookDir + subPath;

	    final File file = new File(fullPath);

	    if (!file.exists()) {
		String bookSubDir = "book/" + PRISService.getInstance().getUserId() + "/" + subPath;
		for (String root : externalRoots) {
		    if (!userBookDir.startsWith(root)) {
			final String newPath = root + bookSubDir;
			final File file2 = new File(newPath);
			if (file2.exists()) {
			    fullPath = newPath;
			}
		    }
		}
	    }
	}
	return fullPath;
    }

    /**
     * Same search as resolveBookFile, except that dirName is used as given, so the caller must
     * supply its trailing slash.
     */
    public static String resolveBookFileAlt(String dirName, String path) {
	String fullPath = null;

	if (TextUtils.isEmpty(customRoot) || externalRoots.size() < 2) {
	    fullPath = getUserBookDir() + dirName + path;
	} else {
	    String subPath = dirName + path;
	    final String userBookDir = getUserBookDir();
	    fullPath = userBookDir + subPath;

	    final File file = new File(fullPath);

	    if (!file.exists()) {
		String bookSubDir = "book/" + PRISService.getInstance().getUserId() + "/" + subPath;
		for (String root : externalRoots) {
		    if (!userBookDir.startsWith(root)) {
			final String newPath = root + bookSubDir;
			final File file2 = new File(newPath);
			if (file2.exists()) {
			    fullPath = newPath;
			}
		    }
		}
	    }
	}
	return fullPath;
    }

    public static String getHiddenUserDir(String user) {
	// Example: user "abc" yields <activeRoot>book/<userId>/.abc/, a dot-prefixed directory inside
	// the user's book folder.
	return getBookDir() + PRISService.getInstance().getUserId() + "/." + user + "/";
    }

    public static String getWeiboCacheDir() {
	return getCacheRoot() + ".weibocache/" + PRISService.getInstance().getUserId() + "/";
    }

    public static String getCoverDir() {
	return getUserBookRoot() + ".cover/";
    }

    public static String getUserBookRoot() {
	return getBookRootDir() + PRISService.getInstance().getUserId() + '/';
    }

    public static String getUserBookDir() {
	return getBookDir() + PRISService.getInstance().getUserId() + '/';
    }

    public static String getVideoCacheDir() {
	return getOnlineCacheDir() + "video/";
    }

    public static String getCssDir() {
	return getBookRootDir() + ".css/";
    }

    public static String getThemeDir() {
	return getActiveRoot() + "theme/";
    }

    /**
     * Returns null rather than a File when android.json is absent from the css directory.
     */
    public static File getAndroidJsonFile() {
	File file = null;
	file = new File(getCssDir() + "android.json");
	if (!file.exists()) {
	    return null;
	} else {
	    return file;
	}
    }

    /**
     * Both stylesheets must exist; if either is missing the result is null instead of a
     * one-element array.
     */
    public static File[] getPhoneCssFiles() {
	final File jbStyle = getCssFile("phone-jb-fontcolor.css");
	final File jbLayout = getCssFile("phone-jb-iphone5.css");
	if (jbStyle == null || jbLayout == null) {
	    return null;
	}
	return new File[] { jbStyle, jbLayout };
    }

    /**
     * Null or empty names, and names with no matching file, both give null.
     */
    public static File getCssFile(String styleName) {
	File file = null;
	if (styleName == null || styleName.equals("")) {
	    return null;
	} else {
	    file = new File(getCssDir() + styleName);
	    if (!file.exists()) {
		return null;
	    } else {
		return file;
	    }
	}
    }

    public static String getWifiDir() {
	return getPreferredRoot() + "wifi/";
    }

    /**
     * The file sits in the update helper's download directory. ".apk" is appended unless the whole
     * path already ends in lowercase ".apk", so "reader" becomes ".../download/reader.apk" while
     * "reader.APK" becomes "reader.APK.apk".
     */
    public static String getApkPathFromBundle(Bundle pkgData) {
	final String name = pkgData.getString("name");
	final File cd = new File(Helpers.cacheDir);
	String apkName = cd.getPath() + "/download/" + name;
	if (!apkName.matches(".*\\.apk"))
	    apkName += ".apk";
	return apkName;
    }

    public static String getApkDownloadPath(String fileName) {
	final File cd = new File(Helpers.cacheDir);
	String apkName = cd.getPath() + "/download/" + fileName;
	if (!apkName.matches(".*\\.apk"))
	    apkName += ".apk";
	return apkName;
    }

    /**
     * Creates the default internal store first, then reads the user's chosen root from preferences
     * and collects the mounted volumes. The chosen root is applied only if it is one of those
     * volumes; otherwise stores are built under the standard external root.
     */
    public static void ensureInitialized() {
	if (initialized) {
	    return;
	}

	synchronized (storesByPath) {
	    if (storesByPath.isEmpty()) {
		final String defaultPath = internalRoot + "cache/";
		defaultStore = new FileStoreFS(defaultPath, DEFAULT_ONLINE_CACHE_SIZE, MAX_CACHE_AGE, true);
		storesByPath.put(defaultPath, defaultStore);

		// This local shadows the static customRoot field; only setCustomRoot writes the field.
		String customRoot = PreferenceManager.getDefaultSharedPreferences(ContextUtil.getContext()).getString(
			"system_cache_root_set", null);

		HashSet<String> paths = PhoneUtil.getExternalMounts();
		if (paths != null) {
		    for (String str : paths) {
			if (!str.endsWith("/")) {
			    str += "/";
			}
			str += CacheConstants.appName + '/';
			externalRoots.add(str);
		    }
		}

		if (!TextUtils.isEmpty(customRoot)) {
		    if (!customRoot.endsWith("/")) {
			customRoot += "/";
		    }
		    // Example: a saved "/storage/sdcard1" becomes "/storage/sdcard1/" and must appear in
		    // externalRoots as "/storage/sdcard1/<appName>/" to be accepted.
		    if (externalRoots.contains(customRoot + CacheConstants.appName + '/')) {
			setCustomRoot(customRoot);
		    } else {
			initStores(externalRoot);
		    }
		} else {
		    initStores(externalRoot);
		}

		initialized = true;
	    }
	}

    }

    /**
     * Takes one sixteenth of the volume size, clamped to 200–768 MB. An 8 GB volume gives 512 MB;
     * 32 GB gives 2 GB, cut to 768 MB; zero, when storage is unmounted, gives 200 MB. Math.min
     * keeps the shift within int range before the cast.
     */
    private static int calcOnlineQuota(long extSize) {
	int value = extSize > 0 ? (int) Math.min(extSize >> 4, Integer.MAX_VALUE) : 0;
	if (value < DEFAULT_ONLINE_CACHE_SIZE) {
	    value = DEFAULT_ONLINE_CACHE_SIZE;
	} else if (value > MAX_ONLINE_CACHE_SIZE) {
	    value = MAX_ONLINE_CACHE_SIZE;
	}
	return value;
    }

    /**
     * Takes one eighth of the volume size, clamped to 512 MB–1 GB. A 2 GB volume gives 256 MB,
     * raised to 512 MB; 16 GB gives 2 GB, cut to 1 GB.
     */
    private static int calcOfflineQuota(long extSize) {
	int value = extSize > 0 ? (int) Math.min(extSize >> 3, Integer.MAX_VALUE) : 0;
	if (value < DEFAULT_OFFLINE_CACHE_SIZE) {
	    value = DEFAULT_OFFLINE_CACHE_SIZE;
	} else if (value > MAX_OFFLINE_CACHE_SIZE) {
	    value = MAX_OFFLINE_CACHE_SIZE;
	}
	return value;
    }

    private static HashMap<String, FileStoreFS> getStores() {
	ensureInitialized();
	return storesByPath;
    }

    /**
     * Appends appName to the chosen volume path, then rebuilds the online and offline stores
     * beneath it.
     */
    public static void setCustomRoot(String newRoot) {
	customRoot = newRoot.endsWith("/") ? newRoot : (newRoot + "/");
	customRoot += CacheConstants.appName + '/';
	initStores(customRoot);
    }

    /**
     * Quotas come from the size of the volume holding root, or 0 when nothing is mounted, which
     * selects the defaults. New stores overwrite the map entries at the same paths, but entries
     * for an earlier root stay in storesByPath.
     */
    private static void initStores(String root) {
	if (!root.endsWith("/")) {
	    root += "/";
	}
	long sumSize = 0;
	if (PhoneUtil.isExternalStorageMounted()) {
	    sumSize = PhoneUtil.getTotalBytes(root);
	}

	// 图片cache
	String onlinePath = root + "cache/";
	onlineStore = new FileStoreFS(onlinePath, calcOnlineQuota(sumSize), MAX_CACHE_AGE, true);
	storesByPath.put(onlinePath, onlineStore);

	// 书籍离线cache
	String offlinePath = root + "offcache/";
	offlineStore = new FileStoreFS(offlinePath, calcOfflineQuota(sumSize), MAX_OFFLINE_CACHE_AGE, false);
	storesByPath.put(offlinePath, offlineStore);
    }

    /**
     * Asks every registered store, the default one included, to trim its subdirectories.
     */
    public static void flushStores() {
	final HashMap<String, FileStoreFS> stores = getStores();
	for (FileStoreFS s : stores.values()) {
	    s.trimSubDirs();
	}
    }

    /**
     * For writing, the store's file is returned whether or not it exists. For reading, it is
     * returned only if it exists and is not currently being written, and the service is told about
     * the hit; otherwise the result is null.
     */
    private static StoreFile getFromStore(FileStoreFS store, String resPath, boolean forWrite) {
	StoreFile storeFile = null;

	if (store != null) {
	    storeFile = store.getFile(resPath);
	}

	if (!forWrite) {
	    if (storeFile != null && storeFile.exists() && !isWritingFile(storeFile)) {
		BaseService.getInstance().updateCacheFile(resPath, storeFile);
	    } else {
		storeFile = null;
	    }
	}

	return storeFile;
    }

    /**
     * A parent directory with a two-character name is treated as a store bucket, so
     * "/x/cache/ab/f" resolves against the store at "/x/cache/". Any other parent is looked up
     * directly, and paths outside every store give null.
     */
    public static StoreFile getStoreFileByPath(final String path) {
	if (path == null) {
	    return null;
	}
	final File f = new File(path);
	File root = f.getParentFile();
	if (root.getName().length() == 2) {
	    root = root.getParentFile();
	}
	String rootPath = root.getPath();
	if (!rootPath.endsWith("/")) {
	    rootPath += "/";
	}

	final FileStoreFS stores = getStores().get(rootPath);
	if (stores != null) {
	    return stores.getFile(f.getName());
	}

	return null;
    }

    public static StoreFile getCachedFile(String resPath, boolean isOffline) {
	return findCachedFile(resPath, isOffline, false);
    }

    /**
     * With external storage, offline lookups check only the offline store, while other lookups try
     * online and then offline. Without it, only the default store is visited, whatever isOffline
     * says.
     */
    public static StoreFile findCachedFile(String resPath, boolean isOffline, boolean forWrite) {
	StoreFile storeFile = null;

	final HashMap<String, FileStoreFS> stores = getStores();
	if (stores.isEmpty()) {
	    return storeFile;
	}

	long timer = System.currentTimeMillis();

	final boolean hasSdCard = PhoneUtil.isExternalStorageMounted();
	if (isOffline && hasSdCard) {
	    final FileStoreFS store = offlineStore;
	    storeFile = getFromStore(store, resPath, forWrite);
	} else if (hasSdCard) {
	    // first from onlineStore
	    {
		final FileStoreFS store = onlineStore;
		storeFile = getFromStore(store, resPath, forWrite);
	    }

	    // then from offlineStore
	    if (storeFile == null) {
		final FileStoreFS store = offlineStore;
		storeFile = getFromStore(store, resPath, forWrite);
	    }
	} else {
	    // only visit defaultStore
	    storeFile = getFromStore(defaultStore, resPath, forWrite);
	}

	return storeFile;
    }

    public static CacheResultEx getCacheResult(String originUrl) {
	return getCacheResultWithFlag(originUrl, false);
    }

    public static CacheResultEx getCacheResultWithFlag(String url, boolean forImage) {
	return loadCacheResult(null, url, forImage);
    }

    /**
     * A record with zero content length or a missing body file is released, which deletes its file
     * and database row, and null is returned. For images, an incomplete entry is copied into the
     * offline store and marked complete; if the copy fails, the original entry is returned
     * unchanged.
     */
    public static CacheResultEx loadCacheResult(String userName, String url, boolean forImage) {
	if (url == null) {
	    return null;
	}

	final HashMap<String, FileStoreFS> stores = getStores();
	if (stores.isEmpty()) {
	    return null;
	}

	long timer = System.currentTimeMillis();

	CacheResultEx cacheResult = ManagerCache.queryCache(ContextUtil.getContext(), userName, url);

	if (cacheResult != null) {
	    // has cached result
	    if (cacheResult.getContentLength() == 0) {
		releaseCacheResult(cacheResult);
		cacheResult = null;
	    } else {
		StoreFile bodyFile = cacheResult.getStoreFile();
		if ((bodyFile == null) || !bodyFile.exists()) {
		    releaseCacheResult(cacheResult);
		    cacheResult = null;
		} else {
		    if (forImage && !cacheResult.isComplete()) {
			// The offline store is keyed by url here, the same key prepareStoreFile uses.
			final StoreFile storeFile = offlineStore.getFile(url);
			if (storeFile != null && bodyFile.copyTo(storeFile)) {
			    cacheResult.setStoreFile(storeFile);
			    cacheResult.setComplete(true);
			    try {
				ManagerCache.updateCacheFile(ContextUtil.getContext(), url, cacheResult);
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			    BaseService.getInstance().updateCacheResult(url, cacheResult);
			    return cacheResult;
			}
		    }
		    BaseService.getInstance().updateCacheResult(url, cacheResult);
		}
	    }
	}

	return cacheResult;
    }

    /**
     * Redirectable requests get a bare result without header parsing; for others, a no-store
     * header means nothing is cached and null is returned. The body is streamed, gzipped if
     * requested and not already gzip-encoded, and the result is returned only if the whole copy
     * succeeds.
     */
    public static CacheResultEx saveResponseToCache(THttpRequest request, HttpResponse response, InputStream is,
	    int len, IHttp client, int respCode) throws SpaceAlarmException, FileCreateException {
	CacheResultEx result = null;

	long timer = System.currentTimeMillis();

	String url = request.getSignature();

	if (response == null || url == null) {
	    return result;
	}

	// Despite its name, charset holds the content-encoding header value, such as "gzip".
	String charset = (response.getFirstHeader("content-encoding") == null) ? null : response.getFirstHeader(
		"content-encoding").getValue();

	if (request.isRedirectable()) {
	    result = new CacheResultEx();
	} else {
	    String expires = (response.getFirstHeader("expires") == null) ? null : response.getFirstHeader("expires")
		    .getValue();
	    String lastModified = (response.getFirstHeader("last-modified") == null) ? null : response
		    .getFirstHeader("last-modified").getValue();
	    String eTag = (response.getFirstHeader("etag") == null) ? null : response.getFirstHeader("etag").getValue();
	    String cacheControl = (response.getFirstHeader("cache-control") == null) ? null : response.getFirstHeader(
		    "cache-control").getValue();
	    result = CacheManagerEx.parseCacheHeaders(expires, lastModified, eTag, cacheControl);
	}
	if (result == null) {
	    // no cache
	    return result;
	}

	// Background requests are stored in the offline store and marked complete.
	prepareStoreFile(url, result, request.isBackground());

	StoreFile bodyFile = result.getStoreFile();
	if (bodyFile == null) {
	    releaseCacheResult(result);
	    return null;
	}

	result.setCharset(charset);

	// store body data
	if (is != null) {
	    OutputStream os = null;
	    try {
		// Checked before any byte is written; the exception leaves this method after the finally
		// block clears the writing mark.
		if (!hasFreeSpace(len)) {
		    // no space left to write cache file
		    throw new SpaceAlarmException();
		}
		os = bodyFile.openOutputStream(request.isResumable());
		if (request.needGzip() && !"gzip".equalsIgnoreCase(charset)) {
		    os = new GZIPOutputStream(os);
		}
		if (os != null) {
		    int totalBytes = copyStreamToCache(is, os, len, client, request, respCode);
		    result.setContentLength(totalBytes);
		    os.close();
		}
		bodyFile.finishWrite();
		return result;
	    } catch (IOException e) {
		e.printStackTrace();
	    } finally {
		if (os != null) {
		    try {
			os.close();
		    } catch (IOException e) {
		    }
		}
		// Runs on every path, so a failed write does not leave the file hidden from readers
		// forever.
		removeWritingFile(bodyFile);
	    }
	} else {
	    removeWritingFile(bodyFile);
	}

	// body not stored: keep the entry only for resumable requests
	if (!request.isResumable()) {
	    releaseCacheResult(result);
	}

	return null;
    }

    /**
     * Re-reads the length from the body file, because an appended or resumed write may differ from
     * the last recorded value. The record is inserted with an empty user name, and the result is
     * released afterwards, so callers must not keep using it.
     */
    public static void updateCacheResult(String url, CacheResultEx cacheResult) {
	final HashMap<String, FileStoreFS> stores = getStores();
	if (stores.isEmpty()) {
	    return;
	}

	if (cacheResult == null || url == null || cacheResult.getStoreFile() == null) {
	    return;
	}

	StoreFile storeFile = cacheResult.getStoreFile();

	if (null == storeFile) {
	    return;
	}
	// body file length changed
	cacheResult.setContentLength(storeFile.length());

	// An empty body file is deleted, but its record is still saved.
	if (0 == cacheResult.getContentLength() && !cacheResult.deleteBodyFile()) {
	    NTLog.e("CacheManagerEx", cacheResult.getStoreFile() + " delete failed.");
	}

	long timer = System.currentTimeMillis();

	ManagerCache.insertCache(ContextUtil.getContext(), "", url, cacheResult);
	cacheResult.release();
    }

    /**
     * Without an existing entry, the response is saved and then recorded, unless it is
     * redirectable. With one, only the validators present in the new response are merged; a
     * no-store response deletes the whole entry.
     */
    public static void updateCacheFromResponse(THttpRequest request, HTTPCacheResponse response, InputStream bodyStream,
	    int bodyLen, boolean writeBody, IHttp client, int respCode) throws SpaceAlarmException, FileCreateException {
	final HashMap<String, FileStoreFS> stores = getStores();
	if (stores.isEmpty()) {
	    return;
	}

	HttpResponse resp = response.getResponse();
	CacheResultEx cacheResult = response.getCacheResult();
	String url = request.getSignature();

	if (resp == null || url == null) {
	    return;
	}

	if (cacheResult == null) {
	    cacheResult = saveResponseToCache(request, resp, bodyStream, bodyLen, client, respCode);
	    if (!request.isRedirectable()) {
		updateCacheResult(url, cacheResult);
	    }
	} else {
	    // cache entry exists, headers already set

	    // set header info
	    String expires = (resp.getFirstHeader("expires") == null) ? null : resp.getFirstHeader("expires").getValue();
	    String lastModified = (resp.getFirstHeader("last-modified") == null) ? null : resp.getFirstHeader(
		    "last-modified").getValue();
	    String eTag = (resp.getFirstHeader("etag") == null) ? null : resp.getFirstHeader("etag").getValue();
	    String cacheControl = (resp.getFirstHeader("cache-control") == null) ? null : resp.getFirstHeader(
		    "cache-control").getValue();
	    String charset = (resp.getFirstHeader("content-encoding") == null) ? null : resp.getFirstHeader(
		    "content-encoding").getValue();

	    CacheResultEx tmp = CacheManagerEx.parseCacheHeaders(expires, lastModified, eTag, cacheControl);
	    if (tmp == null) {
		releaseCacheResult(cacheResult);
		return;
	    }

	    // Merge tmp cache headers data into cacheResult.
	    if (!TextUtils.isEmpty(eTag)) {
		cacheResult.setEtag(tmp.getEtag());
	    }

	    // The expiry is replaced when either header is present, since parseCacheHeaders derives it
	    // from cache-control first and from expires otherwise.
	    if (!TextUtils.isEmpty(cacheControl) || !TextUtils.isEmpty(expires)) {
		cacheResult.setExpireTime(tmp.getExpireTime());
	    }

	    if (!TextUtils.isEmpty(expires)) {
		cacheResult.setExpiresHeader(tmp.getExpiresHeader());
	    }

	    if (!TextUtils.isEmpty(lastModified)) {
		cacheResult.setLastModifiedHeader(tmp.getLastModifiedHeader());
	    }

	    tmp.release();

	    if (writeBody) {
		cacheResult.setCharset(charset);

		StoreFile bodyFile = cacheResult.getStoreFile();
		OutputStream os = null;

		try {
		    // A complete entry stays in the offline store; an incomplete one goes to the online
		    // store.
		    prepareStoreFile(url, cacheResult, cacheResult.isComplete());
		    if (bodyFile != null) {
			os = bodyFile.openOutputStream(request.isResumable());
		    }
		    if (os != null) {
			if (!hasFreeSpace(bodyLen)) {
			    // no space left to write cache file
			    throw new SpaceAlarmException();
			}
			if (request.needGzip() && !"gzip".equalsIgnoreCase(charset)) {
			    os = new GZIPOutputStream(os);
			}

			if (os != null) {
			    int totalBytes = copyStreamToCache(bodyStream, os, bodyLen, client, request, respCode);
			    os.close();

			    bodyFile.finishWrite();

			    cacheResult.setContentLength(totalBytes);
			    long timer = System.currentTimeMillis();
			    // The early return skips the releaseCacheResult below, which runs only when no
			    // stream could be opened or the copy failed.
			    ManagerCache.insertCache(ContextUtil.getContext(), "", url, cacheResult);
			    return;
			}
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
		    if (os != null) {
			try {
			    os.close();
			} catch (IOException e) {
			}
		    }
		    removeWritingFile(bodyFile);
		}
		releaseCacheResult(cacheResult);
	    } else {
		// A headers-only refresh is recorded under the current user name, unlike the empty name
		// used after a body write.
		ManagerCache.insertCache(ContextUtil.getContext(), PRISService.getInstance().getUserName(), url,
			cacheResult);
	    }
	}
    }

    /**
     * Throws IllegalArgumentException("cancel") when the request reports isPersistent; it is not
     * an IOException, so it passes through the IOException handlers of the callers.
     */
    private static void checkCancelled(THttpRequest request) {
	if (request.isPersistent()) {
	    throw new IllegalArgumentException("cancel");
	}
    }

    /**
     * Copies through a 4096-byte buffer, writing only when it is full and once more at the end.
     * Example: len 10000 writes 4096, 4096, then 1808. Every read is capped at len minus the bytes
     * already read, so no more than len bytes are copied.
     */
    private static int copyStreamToCache(InputStream is, OutputStream os, int len, IHttp client, THttpRequest request,
	    int respCode) throws IOException {
	long loopTs = 0;
	int totalBytes = 0;
	int cnt = 0;

	if (len > 0) {
	    int partial = 0;
	    byte[] buffer = new byte[4096];
	    while (totalBytes < len) {
		if (client != null && client.isClosed()) {
		    break;
		}
		checkCancelled(request);
		cnt = is.read(buffer, partial, Math.min(buffer.length - partial, len - totalBytes));
		if (cnt == -1) {
		    // Early end of stream is accepted only for a 206 partial response; for any other code
		    // the byte count must match len.
		    if (respCode != HttpStatus.SC_PARTIAL_CONTENT) {
			throw new IOException("http readData from stream num mismatch");
		    } else {
			break;
		    }
		}
		partial += cnt;

		if (partial == 4096) {
		    os.write(buffer, 0, 4096);
		    partial = 0;
		}
		totalBytes += cnt;
	    }
	    // A closed client ends the loop before the buffered tail is written, so up to 4095 read
	    // bytes are dropped before the exception.
	    if (client != null && client.isClosed()) {
		throw new IOException("http closed");
	    }
	    if (partial > 0) {
		os.write(buffer, 0, partial);
	    }
	} else {
	    // Unknown length: reads until end of stream. Zero-byte reads end the copy once 30 seconds
	    // pass since the last data; loopTs resets on each non-empty read.
	    loopTs = System.currentTimeMillis();
	    int partial = 0;
	    cnt = 0;
	    byte[] buffer = new byte[4096];
	    while (true) {
		if (client != null && client.isClosed()) {
		    break;
		}
		checkCancelled(request);
		cnt = is.read(buffer, partial, 4096 - partial);
		long ts = System.currentTimeMillis();
		if (cnt < 0) {
		    break;
		} else if (cnt == 0) {
		    if (ts - loopTs > 30000) { // 30 second no data, save what we
					       // have.
			break;
		    }
		} else {
		    totalBytes += cnt;
		    partial += cnt;
		    loopTs = ts;
		    if (partial == 4096) {
			os.write(buffer, 0, 4096);
			partial = 0;
		    }
		}
	    }
	    if (partial > 0) {
		os.write(buffer, 0, partial);
	    }
	    // In this branch the buffered tail is written before the closed-client check throws.
	    if (client != null && client.isClosed()) {
		throw new IOException("http closed");
	    }
	}
	return totalBytes;
    }

    /**
     * Space is measured on the directory holding the active root, e.g. "/sdcard" for
     * "/sdcard/<appName>/".
     */
    public static boolean hasFreeSpace(long len) {
	final String p = getActiveRoot();
	final File f = new File(p);
	return PhoneUtil.hasEnoughSpace(f.getParent(), len);
    }

    private static synchronized void addWritingFile(StoreFile storeFile) {
	writingFiles.add(storeFile);
    }

    private static synchronized boolean isWritingFile(StoreFile storeFile) {
	return writingFiles.contains(storeFile);
    }

    private static synchronized void removeWritingFile(StoreFile storeFile) {
	writingFiles.remove(storeFile);
    }

    /**
     * Below 3 MB free it throws. Between 3 and 10 MB, if the active store is over half its quota,
     * a clean-up of files older than 1.5 days (MAX_CACHE_AGE / 2) starts. It then picks the store
     * by mount state and isOffline.
     */
    private static void prepareStoreFile(String url, CacheResultEx result, boolean isOffline)
	    throws SpaceAlarmException, FileCreateException {
	ensureInitialized(); // the stores below may be this process's first use of the cache
	long timer = System.currentTimeMillis();
	String p = getActiveRoot();
	File f = new File(p);
	final long space = PhoneUtil.getAvailableBytes(f.getParent());

	if (space < 10 << 20) { // less than 10M space left
	    if (space < 3 << 20) { // less than 3M space left
		throw new SpaceAlarmException();
	    }
	    // full, do clear work
	    final FileStoreFS store = getActiveStore();
	    if (store.getTotalSize() > (store.getMaxSize() >> 1)) {
		store.startClearTask(new StoreDeleteCallback(), MAX_CACHE_AGE / 2, false);
	    }

	}
	final FileStoreFS store;
	if (PhoneUtil.isExternalStorageMounted()) {
	    store = isOffline ? offlineStore : onlineStore;
	} else {
	    if (isOffline) {
		// Offline entries need external storage; the internal store is used only for online data.
		throw new FileCreateException(true);
	    }
	    store = defaultStore;
	}
	if (store != null) {
	    StoreFile storeFile = store.getFile(url);
	    // Only a new file is prepared and marked as being written; an existing file is handed back
	    // as is and stays visible to readers.
	    if (!storeFile.exists()) { // move use to write use
		storeFile.prepareWrite();
		addWritingFile(storeFile);
	    }
	    result.setStoreFile(storeFile);
	    // isOffline doubles as the complete flag, which loadCacheResult and
	    // updateCacheFromResponse read back.
	    result.setComplete(isOffline);
	}

    }

    /**
     * Deletes the body file and the database record under the current user name, then releases the
     * object; null is ignored.
     */
    public static void releaseCacheResult(CacheResultEx result) {
	if (result != null) {
	    if (result.getStoreFile() != null) {
		result.getStoreFile().delete();
	    }
	    ManagerCache.deleteCache(ContextUtil.getContext(), PRISService.getInstance().getUserName(), result);
	    result.release();
	}
    }

    /**
     * Expiry defaults to -1 and stays so when no directive or date sets it. Tokens split on space,
     * comma or semicolon, and the first of no-store, no-cache or max-age decides. Example:
     * "public, max-age=60" yields now + 60000 ms and never consults expires.
     */
    private static CacheResultEx parseCacheHeaders(String expires, String lastModified, String eTag, String cacheControl) {
	CacheResultEx result = new CacheResultEx();
	result.setExpireTime(-1);
	result.setExpiresHeader(expires);

	if (lastModified != null) {
	    result.setLastModifiedHeader(lastModified);
	}
	if (eTag != null) {
	    result.setEtag(eTag);
	}

	if (cacheControl != null) {
	    final String[] controls = cacheControl.toLowerCase().split("[ ,;]");
	    for (int i = 0; i < controls.length; i++) {
		if ("no-store".equals(controls[i])) {
		    result.setLastModifiedHeader(null);
		    // Returning null tells callers not to cache the response.
		    return null;
		} else if ("no-cache".equals(controls[i])) {
		    result.setExpireTime(0);
		    result.setLastModifiedHeader(null);
		    return result;
		} else if (controls[i].startsWith("max-age")) {
		    // Accepts both "max-age=60" and "max-age:60". A bare "max-age", or a negative number,
		    // returns with expiry still -1.
		    int value = controls[i].indexOf('=');
		    if (value < 0) {
			value = controls[i].indexOf(':');
		    }
		    if (value > 0) {
			String str = controls[i].substring(value + 1);
			try {
			    final long intValue = Long.parseLong(str);
			    if (intValue >= 0) {
				result.setExpireTime(intValue * 1000 + System.currentTimeMillis());
			    }
			} catch (NumberFormatException e) {
			    // non-standard day shorthand
			    if ("1d".equals(str)) {
				result.setExpireTime(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
			    } else {
				result.setExpireTime(0);
			    }
			}
		    }
		    return result;
		}
	    }
	}

	if (expires != null) {
	    // Very short values such as "0" or "-1" mark the entry as already expired.
	    if (expires.length() <= 2) {
		result.setExpireTime(0);
		return result;
	    }
	    try {
		final DateFormat df = createHttpDateFormat();
		final Date date = df.parse(expires);
		result.setExpireTime(date.getTime());
	    } catch (ParseException ex) {
		ex.printStackTrace();
	    }

	}

	return result;
    }

}

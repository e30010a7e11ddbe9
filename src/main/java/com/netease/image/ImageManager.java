/*
 * Loads images through a transaction engine and keeps decoded bitmaps in a memory LRU cache keyed
 * by the hash of a size-decorated URL. loadImage answers from the cache synchronously when it can;
 * otherwise it submits a resource transaction and registers a weakly held callback under the
 * transaction id. When the engine reports success or error, the callback is taken out of the
 * registry once, checked against the request hash it stored, and the delivery is posted to a
 * main-looper handler. There the bitmap may be converted and cached, depending on the low byte of
 * the type flags. A singleton owns the engines until release() drops them.
 */
package com.netease.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.collection.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.netease.file.StoreFile;
import com.netease.framework.http.HttpDataChannel;
import com.netease.framework.http.HttpEngine;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.TransactionEngine;
import com.netease.framework.task.TransactionListener;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.util.EnctryUtil;
import com.netease.service.pris.PRISCacheResult;
import com.netease.service.pris.PRISTransactionAdjuestPriority;
import com.netease.service.pris.PRISTransactionResource;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class ImageManager implements TransactionListener {
    /**
     * Lazily created by getInstance and cleared by release, so a later getInstance builds a fresh
     * manager with new engines.
     */
    private static ImageManager instance = null;

    // Memory cache
    private LruCache<Integer, Bitmap> bitmapCache;

    // Callbacks for loader
    private SparseArray<WeakReference<IBitmapCb>> callbacks = new SparseArray<WeakReference<IBitmapCb>>();

    private TransactionEngine mTransactionEngine;
    private HttpEngine mHttpEngine;

    /**
     * Bound to the main looper, so every asynchronous result or error callback runs on the main
     * thread.
     */
    Handler handler = new InternalHandler(Looper.getMainLooper());

    /**
     * Flags combine a request type in the low byte with the independent bits 0x100, 0x200 and
     * 0x400. These helpers set or test single bits without touching the type.
     */
    public static final int withFlag100(int flags, boolean flag) {
        return flag ? (flags | 0x100) : flags;
    }

    public static final boolean hasFlag100(int flags) {
        return (flags & 0x100) != 0;
    }

    public static final int withFlag200(int flags, boolean flag) {
        return flag ? (flags | 0x200) : flags;
    }

    public static final int withFlag400(int flags, boolean flag) {
        return flag ? (flags | 0x400) : flags;
    }

    public static final boolean hasFlag200(int flags) {
        return (flags & 0x200) != 0;
    }

    /**
     * Strips the flag bits. For example, 0x201 gives request type 1.
     */
    private static final int getRequestType(int flags) {
        return (flags & 0xff);
    }

    /**
     * matchesRequest lets a callback reject a result that no longer belongs to it, for example
     * when a recycled view has since started another request.
     */
    public interface IBitmapCb {
        void onBitmapLoaded(String key, Bitmap bitmap);

        boolean matchesRequest(String key, int requestId);
    }

    /**
     * requestId holds the hash of the decorated URL set by loadImageInternal, and -1 after cancel,
     * so a cancelled callback matches no hash other than -1.
     */
    public abstract static class IBitmapCbCancelable implements IBitmapCb {
        private int requestId = -1;

        protected void cancel() {
            requestId = -1;
        }

        @Override
        public boolean matchesRequest(String key, int requestId) {
            return (this.requestId == requestId);
        }
    }

    /**
     * Only subclasses of this type are told about load errors; onTransactionError ignores plain
     * callbacks.
     */
    public abstract static class IBitmapCbErr extends IBitmapCbCancelable {
    }

    /**
     * Wires the HTTP engine into the transaction engine through a data channel before sizing the
     * cache.
     */
    private ImageManager() {
        mTransactionEngine = new TransactionEngine();
        mHttpEngine = new HttpEngine();
        HttpDataChannel dataChannel = new HttpDataChannel(
                mTransactionEngine, mHttpEngine);
        mTransactionEngine.setChannel(dataChannel);

        // maxMemory is in bytes, and shifting by 10 gives kilobytes. With a 262144 KB heap the
        // first branch applies and the cache holds 16384 KB.
        int maxMem = (int) (Runtime.getRuntime().maxMemory() >> 10);
        int maxCache;
        if (maxMem > 200) {
            maxCache = maxMem / 16;
        } else {
            maxCache = maxMem / 12;
        }

        // The capacity and sizeOf are both in kilobytes, so eviction compares like units.
        bitmapCache = new LruCache<Integer, Bitmap>(maxCache) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(Integer key, Bitmap value) {
                // size in kilobytes
                return value.getRowBytes() * value.getHeight() >> 10;
            }
        };
    }

    public synchronized static ImageManager getInstance() {
        if (null == instance) {
            instance = new ImageManager();
        }
        return instance;
    }

    public void clearCache() {
        bitmapCache.evictAll();
    }

    /**
     * Engines are nulled after shutdown. Later calls on this instance see null and return -1 or do
     * nothing instead of submitting.
     */
    public void release() {
        instance = null;
        bitmapCache.evictAll();
        if (mTransactionEngine != null) {
            mTransactionEngine.shutdown();
            mTransactionEngine = null;
        }
        if (mHttpEngine != null) {
            mHttpEngine.shutdown2();
            mHttpEngine = null;
        }
    }

    /**
     * Checks only the disk cache, looked up by the encrypted URL, and not the memory cache. An
     * empty URL counts as not cached.
     */
    public static boolean isCached(String url) {
        if (!TextUtils.isEmpty(url)) {
            StoreFile file = CacheManagerEx.getCachedFile(
                    EnctryUtil.encrypt(url), false);
            return (null != file && file.exists());
        }
        return false;
    }

    public TransactionEngine getTransactionEngine() {
        return mTransactionEngine;
    }

    /**
     * Example: "u", 100, 50 with flag 0x200 gives "u%local&w=100&h=50&q=1". If either size is zero
     * or negative, the size part is dropped, and with no quality flag either the URL is returned
     * unchanged.
     */
    public static String buildLocalUrl(String url, int width, int height,
                                       int flags) {
        if (!TextUtils.isEmpty(url)) {
            StringBuffer sb = new StringBuffer();
            if (width > 0 && height > 0) {
                sb.append("&w=").append(width);
                sb.append("&h=").append(height);
            }
            if (hasFlag200(flags)) {
                sb.append("&q=1");
            }
            if (sb.length() > 0) {
                url += "%local" + sb.toString();
            }
        }

        return url;
    }

    public static String buildLocalQualityUrl(String url) {
        return url + "%local&q=1";
    }

    /**
     * Ignores ids of zero or below, which includes the -1 that loadImage returns for cache hits.
     */
    public void adjustPriority(int requestId, int priority) {
        if (requestId > 0) {
            PRISTransactionAdjuestPriority tx = PRISTransactionAdjuestPriority
                    .create(requestId, priority);
            // The adjustment transaction itself always runs at priority 4, whatever priority it
            // applies to the target.
            tx.setPriority(4);
            if (mTransactionEngine != null) {
                mTransactionEngine.submit(tx);
            }
        }
    }

    public void cancelTransaction(int requestId) {
        if ((requestId > 0) && (mTransactionEngine != null)) {
            mTransactionEngine.cancelTransaction(requestId);
        }
    }

    /**
     * A recycled bitmap is reported as a miss, so callers never receive a bitmap that cannot be
     * drawn.
     */
    public Bitmap getCachedBitmap(String url, int type) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            bitmap = bitmapCache.get(url.hashCode());
            if ((null != bitmap) && bitmap.isRecycled()) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Only request types 1 and 2 are kept in memory; types 0 and 3 are delivered without caching.
     */
    private void cacheBitmap(String url, Bitmap bitmap, int type) {
        type = getRequestType(type);
        if (null != bitmap && (type == 2 || type == 1)) {
            bitmapCache.put(url.hashCode(), bitmap);
        }
    }

    /**
     * Decorates the URL only for types 1 and 2, adding &w when either size is positive. For
     * example, width 0 and height 50 give "%local&w=0&h=50".
     */
    public Bitmap getBitmap(String url, int type, int width, int height) {
        Bitmap bitmap = null;
        type = getRequestType(type);
        if (!TextUtils.isEmpty(url)) {
            if (type == 2 || type == 1) {
                String params = "";
                if (width > 0 || height > 0) {
                    params = "&w=" + width;
                }
                if (height > 0) {
                    params = params + "&h=" + height;
                }
                if (params.length() > 0) {
                    url = url + "%local" + params;
                }
            }
            bitmap = getCachedBitmap(url, type);
            if (null == bitmap) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * The transaction gets the raw URL, while the cache key the caller sees comes from the
     * decorated URL.
     */
    private int submitResource(String url, int type, IBitmapCb callback,
                               int decodingWidth, int decodingHeight, int priority, int strategy,
                               String dir) {
        PRISTransactionResource tx = PRISTransactionResource.create(url, true, true, type, decodingWidth,
                decodingHeight);
        tx.setListener(this);
        tx.setPriority(priority);
        tx.setGroup(strategy);
        // The callback is kept by registerCallback below; the resource cache picks the file's
        // directory (no caller passes one).

        registerCallback(tx.getId(), callback);
        // The callback is registered before submission, so a result that completes quickly still
        // finds it. When no engine exists, -1 is returned.
        int requestId;
        if (mTransactionEngine != null) {
            mTransactionEngine.submit(tx);
            requestId = tx.getId();
        } else {
            requestId = -1;
        }

        return requestId;
    }

    /**
     * Held weakly, so a callback that nothing else references can be collected, and its result is
     * then silently dropped.
     */
    protected void registerCallback(int requestId, IBitmapCb callback) {
        if (null != callback) {
            synchronized (callbacks) {
                callbacks.put(requestId, new WeakReference<IBitmapCb>(callback));
            }
        }
    }

    /**
     * A null URL hashes to 0.
     */
    private int hashKey(String url) {
        return (null == url) ? 0 : url.hashCode();
    }

    /**
     * Submits a raw resource transaction with request type 0. It bypasses the memory cache and the
     * callback registry, so results go only to the given listener. Returns -1 for a null URL or
     * when there is no engine.
     */
    public int submitTransaction(String url, int decodeWidth, int decodeHeight,
                                 int priority, int strategy, TransactionListener listener) {
        int requestId;
        if (null == url) {
            requestId = -1;
        } else {
            int type = 0;
            AsyncTransaction tx = PRISTransactionResource.create(url, false, false, type,
                    decodeWidth, decodeHeight);
            tx.setPriority(priority);
            tx.setGroup(strategy);
            if (listener != null) {
                tx.setListener(listener);
            }
            if (mTransactionEngine != null) {
                mTransactionEngine.submit(tx);
                requestId = tx.getId();
            } else {
                requestId = -1;
            }
        }

        return requestId;
    }


    public int loadImage(StringBuilder cacheKey, int type, String url,
                         IBitmapCb callback, int priority, int strategy) {
        return loadImage(cacheKey, type, url, callback, -1, -1, priority,
                strategy);
    }

    public int loadImage(StringBuilder cacheKey, int type, String url,
                         IBitmapCb callback, int decodingWidth, int decodingHeight, int priority) {
        return loadImage(cacheKey, type, url, callback, decodingWidth, decodingHeight,
                priority, 0);
    }

    public int loadImage(StringBuilder cacheKey, int type, String url,
                         IBitmapCb callback, int decodingWidth, int decodingHeight, int priority,
                         int strategy) {
        return loadImage(cacheKey, type, url, callback, decodingWidth, decodingHeight,
                priority, strategy, null);
    }

    /**
     * When none of the bits 0x100, 0x200 or 0x400 is set, 0x200 is added, which makes
     * buildLocalUrl append "&q=1" to the cache key.
     */
    public int loadImage(StringBuilder cacheKey, int type, String url,
                         IBitmapCb callback, int decodingWidth, int decodingHeight, int priority,
                         int strategy, String dir) {
        if (hasNoLoadFlags(type)) {
            type = withFlag200(type, true);
        }

        return loadImageInternal(cacheKey, type, url, callback, decodingWidth,
                decodingHeight, priority, strategy, dir);
    }

    private boolean hasNoLoadFlags(int type) {
        return (type & 0x700) == 0;
    }

    /**
     * Returns the transaction id only when a download was submitted. A null callback, an empty URL
     * and a cache hit all return -1.
     */
    private int loadImageInternal(StringBuilder cacheKey, int type, String url,
                                  IBitmapCb callback, int decodingWidth, int decodingHeight, int priority,
                                  int strategy, String dir) {
        int requestId = -1;
        if (callback != null) {
            // Clears any earlier request on a reused callback before anything else, so a late
            // result for the old URL no longer matches.
            if (callback instanceof IBitmapCbCancelable) {
                ((IBitmapCbCancelable) callback).cancel();
            }
            // The callback is told immediately, with an empty key and a null bitmap.
            if (TextUtils.isEmpty(url)) {
                // Not downloadable
                callback.onBitmapLoaded("", null);
            } else {
                String newUrl = buildLocalUrl(url, decodingWidth, decodingHeight,
                        type);
                int key = hashKey(newUrl);
                String keyStr = String.valueOf(key);
                // Stores the hash that later results must match; cacheKey receives the same value
                // as text.
                if (callback instanceof IBitmapCbCancelable) {
                    ((IBitmapCbCancelable) callback).requestId = key;
                }
                if (cacheKey != null) {
                    cacheKey.append(keyStr);
                }

                // On a hit, the callback runs synchronously on the calling thread with the same
                // key string that a later asynchronous delivery would use.
                Bitmap bitmap = getCachedBitmap(newUrl, type);
                if (bitmap != null) {
                    switch (getRequestType(type)) {
                        case 0:
                        case 3:
                            callback.onBitmapLoaded(keyStr, bitmap);
                            break;
                        case 1:
                            callback.onBitmapLoaded(keyStr, bitmap);
                            break;
                        case 2:
                            callback.onBitmapLoaded(keyStr, bitmap);
                            break;
                    }
                } else {
                    requestId = submitResource(url, type, callback, decodingWidth,
                            decodingHeight, priority, strategy, dir);
                }
            }
        }
        return requestId;
    }

    public String getLocalPath(String url) {
        String path = null;
        if (null != url) {
            if (URLUtil.isFileUrl(url)) {
                path = url.substring("file://".length());
            } else {
                StoreFile file = CacheManagerEx.getCachedFile(
                        EnctryUtil.encrypt(url), false);
                // Retries without the "?param" suffix. For example, "a.jpg?param=1" is looked up
                // again as "a.jpg".
                if (null == file) {
                    int start = url.indexOf("?param");
                    if (start >= 0) {
                        url = url.substring(0, start);
                        file = CacheManagerEx.getCachedFile(
                                EnctryUtil.encrypt(url), false);
                    }
                }
                if (null != file) {
                    path = file.getPath();
                }
            }
        }
        return path;
    }

    /**
     * Removes the entry while reading it, so each transaction delivers to its callback at most
     * once. Returns null if the callback was never registered or has been collected.
     */
    private IBitmapCb takeCallback(int requestId) {
        synchronized (callbacks) {
            WeakReference<IBitmapCb> ref = callbacks.get(requestId);
            IBitmapCb callback = null;
            if (null != ref) {
                callback = ref.get();
                callbacks.remove(requestId);
            }
            return callback;
        }
    }

    private class InternalHandler extends Handler {
        private static final int MSG_LOAD_ERROR = 1;
        private static final int MSG_RESULT = 2;

        public InternalHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_ERROR:
                    notifyError(msg.arg1, (IBitmapCb) msg.obj);
                    break;
                case MSG_RESULT:
                    deliverResult(msg.arg1, msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reports the failure as a null bitmap with the hash as the key string.
     */
    private void notifyError(int requestId, IBitmapCb callback) {
        if (null != callback) {
            callback.onBitmapLoaded(String.valueOf(requestId), null);
        }
    }

    /**
     * Runs on the main thread. Example: a type-1 result is converted, the converted copy is cached
     * under the result URL, and that copy is what the callback receives.
     */
    private void deliverResult(int requestId, Object obj) {
        if (null != obj) {
            ImageResult result = (ImageResult) obj;
            PRISCacheResult cacheResult = result.cacheResult;
            String url = cacheResult.key;
            Bitmap bitmap = cacheResult.bitmap;
            IBitmapCb callback = result.callback;
            // The key is rebuilt from the result's URL, matching the hash that the callback stored
            // when the request was made.
            String key = String.valueOf(hashKey(url));
            if (null == bitmap) {
                callback.onBitmapLoaded(key, bitmap);
            } else {
                // The request type is read from the low byte of cacheResult.size.
                switch (getRequestType(cacheResult.size)) {
                    case 0:
                    case 3:
                        callback.onBitmapLoaded(key, bitmap);
                        break;
                    case 1: {
                        Bitmap aliasedBitmap = ImageUtilities.convertBitmap(bitmap);
                        cacheBitmap(url, aliasedBitmap, 1);
                        callback.onBitmapLoaded(key, aliasedBitmap);
                    }
                    break;
                    case 2:
                        cacheBitmap(url, bitmap, 2);
                        callback.onBitmapLoaded(key, bitmap);
                        break;
                }
            }
        }
    }

    /**
     * Carries the callback and the engine result together in one message object.
     */
    static class ImageResult {
        IBitmapCb callback;
        PRISCacheResult cacheResult;
    }

    private void postLoad(int key, IBitmapCb callback) {
        handler.obtainMessage(InternalHandler.MSG_LOAD_ERROR, key, 0, callback)
                .sendToTarget();
    }

    private void postResult(int requestId, int cat, Object obj) {
        handler.obtainMessage(InternalHandler.MSG_RESULT, requestId, cat, obj)
                .sendToTarget();
    }

    // TransactionListener callbacks
    @Override
    public void onTransactionError(int category, int errno, int requestId,
                                    Object bundle) {
        // The callback is removed here even if the error is then not reported, so any later event
        // for this id finds nothing.
        IBitmapCb callback = takeCallback(requestId);
        if (null != bundle && null != callback) {
            // Category 10005 is never reported, and neither is an error for a callback that does
            // not subclass IBitmapCbErr.
            if (category != 10005
                    && callback instanceof IBitmapCbErr) {
                int key = ((String) bundle).hashCode();
                String keyStr = String.valueOf(key);
                // The bundle is the URL string, and its hash must equal the callback's stored
                // request hash for the error to be delivered.
                if (callback.matchesRequest(keyStr,
                        key)) {
                    postLoad(((String) bundle).hashCode(), callback);
                }
            }
        }
    }

    @Override
    public void onTransactionSuccess(int category, int errno, int requestId,
                                     Object bundle) {
        // One-shot take, as in the error path. A cancelled or reused callback fails the match
        // below, and the result is dropped.
        IBitmapCb callback = takeCallback(requestId);
        if (null != callback && bundle != null) {
            PRISCacheResult result = (PRISCacheResult) bundle;
            String url = result.key;
            if (null != url) {
                int key = hashKey(url);
                String keyStr = String.valueOf(key);
                if (callback.matchesRequest(keyStr, key)) {
                    ImageResult data = new ImageResult();
                    data.callback = callback;
                    data.cacheResult = result;
                    // Posting moves delivery onto the main looper, where deliverResult converts,
                    // caches and invokes the callback.
                    postResult(requestId, category, data);
                }
            }
        }
    }

}

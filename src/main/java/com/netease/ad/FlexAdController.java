/*
 * Serves ads for one category and location pair. A request reply arrives in OnAdRequestComplete,
 * which replaces the inherited cache, stores it as JSON in the "netease_local_ad" preferences
 * under an MD5 of app ID, category and location, and reseeds rollsItem; getAdItem then picks from
 * that cache. On init, loadLocalAd restores the stored list without its expired items, so ads
 * exist before any reply. With prefetching on, a PrefetchAdController shares the same params, its
 * results are relayed to the outer listener, and fresh items overwrite prefetched ones with the
 * same id while its monitor is held. syncLoadAd makes a blocking request that leaves the cache and
 * storage alone.
 */
package com.netease.ad;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.ad.document.AdConfig;
import com.netease.ad.document.AdImgCache;
import com.netease.ad.document.AdItem;
import com.netease.ad.document.ImageManager;
import com.netease.ad.listener.AdGetCallback;
import com.netease.ad.listener.AdPreFetchListener;
import com.netease.ad.net.GetAdItemRequester;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdItemResponse;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.Tools;
import com.netease.ad.util.AdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 玲珑广告控制器
 * 可选配合{@link PrefetchAdController}使用预加载广告
 */
public class FlexAdController extends AdController implements AdPreFetchListener {

    /**
     * Requester used only by syncLoadAd; it is built with null params, and the current params are
     * set just before each blocking call.
     */
    private GetAdItemRequester syncRequester;
    /**
     * Non-null only after init ran with bPrefetchAd true; the object also serves as the lock
     * around the prefetched list.
     */
    private PrefetchAdController prefetchCtrl;
    /**
     * When true, a successful reply fetches missing images first, but only if the local list was
     * never found empty or expired.
     */
    private boolean bAutoCheckImg = false;

    /**
     * Set by loadLocalAd when no stored list exists or any stored item has expired; nothing here
     * clears it, so once set, automatic image checking stays off for this instance.
     */
    private boolean bLocalAdExpired = false;

    /**
     * One-shot callback from loadAd(AdGetCallback); OnAdRequestComplete hands it a read-only view
     * of the cache and then drops it.
     */
    private AdGetCallback adGetCallback;
    /**
     * Outer listener that receives whatever the prefetch controller reports, relayed through
     * onAdPrefetch.
     */
    private AdPreFetchListener adPreFetchListener;

    /**
     * The requester is created directly when the caller is on the main looper's thread; otherwise
     * creation is posted to the inherited handler, so syncRequester stays null until that task
     * runs and syncLoadAd returns an empty list meanwhile.
     */
    public FlexAdController() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            syncRequester = new GetAdItemRequester(null);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    syncRequester = new GetAdItemRequester(null);
                }
            });
        }
    }

    /**
     * Clearing requester marks that no request is in flight, which getAdItem checks before it
     * schedules a reload.
     */
    @Override
    public void OnAdRequestComplete(AdResponse response) {
        requester = null;
        if (response != null) {
            mReqResult = response.iResult;
            // A negative iResult is a failed request: the cache and storage are left untouched,
            // but listeners are still notified.
            if (response.iResult >= 0) {
                AppLog.d("FlexAdController OnAdRequestComplete in");
                int iType = response.getType();
                // Only type 1 replies carry ad items; other types leave cache and storage as they
                // were.
                if (iType == 1) {
                    AdItem[] items = ((GetAdItemResponse) response).getAdItem();
                    // The reply replaces the whole cache, so items from an earlier reply or from
                    // local storage never mix with new ones.
                    cache.clear();
                    if (items != null && items.length > 0) {
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < items.length; i++) {
                            cache.add(items[i]);
                            array.put(AdUtil.toJson(items[i]));
                        }
                        rolls_cnt = ((GetAdItemResponse) response).getRollsCnt();
                        // Three keys share one MD5 base: the bare hash holds the item JSON,
                        // "hash_" the ad hash and "rollcnt_" the roll count; loadLocalAd reads the
                        // same keys back.
                        Tools.setPreference("netease_local_ad",
                                md5Params(), array.toString());
                        Tools.setPreference("netease_local_ad", "hash_" + md5Params(),
                                ((GetAdItemResponse) response).getAdHash());
                        Tools.setPreference("netease_local_ad", "rollcnt_" + md5Params(), rolls_cnt);
                        // A new item replaces every prefetched item with an equal non-null id, so
                        // the prefetch list and its stored copy take the latest fields; e.g.
                        // prefetched ids [a, b] and reply ids [b, c] replace only b.
                        if (prefetchCtrl != null) {
                            // Same monitor as PrefetchAdController.OnAdRequestComplete and the
                            // prefetch branch of getAdItem, so the list is not rebuilt while this
                            // merge runs.
                            synchronized (prefetchCtrl) {
                                List<AdItem> prefetchAds = prefetchCtrl.getPrefetchAds();
                                if (prefetchAds != null) {
                                    for (int i = 0; i < items.length; i++) {
                                        for(int j = 0; j < prefetchAds.size(); j++) {
                                            if (prefetchAds.get(j).getId() != null && prefetchAds.get(j).getId().equals(items[i].getId())) {
                                                prefetchAds.set(j, items[i]);
                                            }
                                        }
                                    }
                                }
                                // Hands the merged list back as the prefetch controller's cache,
                                // which also persists it under the prefetch key.
                                prefetchCtrl.updatePrefetchAds(prefetchAds);
                            }
                        }
                    } else {
                        // An empty reply blanks the stored list, so the next loadLocalAd finds
                        // nothing and marks the local ad expired; the hash and roll count keys
                        // keep their old values.
                        Tools.setPreference("netease_local_ad", md5Params(), "");
                    }
                    // rollsItem is reseeded even for an empty reply, using the reply's own hash
                    // and roll count rather than the stored ones.
                    rollsItem.init(cache, ((GetAdItemResponse) response).getAdHash(), ((GetAdItemResponse) response).getRollsCnt());
                    // Both branches notify adUpdateListener; the flag only decides whether missing
                    // images are fetched first.
                    if (bLocalAdExpired) {
                        if (adUpdateListener != null) {
                            adUpdateListener.onAdUpdate(this);
                        }
                    } else {
                        if (bAutoCheckImg) {
                            checkCacheImage(cache);
                        }
                        if (adUpdateListener != null) {
                            adUpdateListener.onAdUpdate(this);
                        }
                    }
                }
            } else {
                if (adUpdateListener != null) {
                    adUpdateListener.onAdUpdate(this);
                }
            }
        } else {
            // A null response is recorded as result -4, distinct from any server result code.
            mReqResult = -4;
            if (adUpdateListener != null) {
                adUpdateListener.onAdUpdate(this);
            }
        }
        // Runs on every path, including failures, so a pending callback fires once with the
        // current cache, which may still be the old list or be empty.
        if (adGetCallback != null) {
            adGetCallback.onAdGet(Collections.unmodifiableList(cache));
            adGetCallback = null;
        }
    }

    /**
     * Each item's image is looked up in the image cache by the MD5 of its URL, and
     * ImageManager.getImage with a null listener is started for missing ones; an exception ends
     * the scan for the remaining items.
     */
    private void checkCacheImage(List<AdItem> adItems) {
        if (adItems != null && adItems.size() != 0) {
            try {
                for (AdItem item : adItems) {
                    String imageUrl = item.getImgURL();
                    boolean bExist = AdImgCache.checkFileExist(0, Tools.getMD5File(imageUrl));
                    if (!bExist) {
                        AppLog.w("aditem title : " + item.getMainTitle() + " is not exist.");
                        ImageManager.getImage(imageUrl, null);
                    } else {
                        AppLog.i("aditem title : " + item.getMainTitle() + " exist.");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Defaults to no prefetching.
     */
    @Override
    public void init(HashMap<String, String> params, boolean bReqImmediately) {
        init(params, bReqImmediately, false);
    }

    /**
     * super.init runs first and loadLocalAd then reads params to build its key; an exception from
     * loading is ignored so init still finishes and the prefetch step still runs.
     */
    public void init(HashMap<String, String> params, boolean bReqImmediately,
                     boolean bPrefetchAd) {
        super.init(params, bReqImmediately);
        AppLog.i("FlexAdController send req:" + bReqImmediately);
        try {
            loadLocalAd();
        } catch (Exception e) {
        }
        // A new prefetch controller is created on each such call, with the same params and request
        // flag, and this instance is its listener so its results reach adPreFetchListener.
        if (bPrefetchAd) {
            prefetchCtrl = new PrefetchAdController();
            prefetchCtrl.init(params, bReqImmediately);
            prefetchCtrl.setAdPreFetchListener(this);
        }
    }

    /**
     * Keeps the prefetch controller's params in step, so both build their keys from the same
     * category and location.
     */
    @Override
    public void setParams(HashMap<String, String> HashMap) {
        super.setParams(HashMap);
        if (prefetchCtrl != null) {
            prefetchCtrl.setParams(HashMap);
        }
    }

    public void setAdPreFetchListener(AdPreFetchListener adPreFetchListener) {
        this.adPreFetchListener = adPreFetchListener;
    }

    /**
     * 判断广告素材是否过期
     *
     * @param expireTime 过期时间
     * @return 过期返回true 否则false
     */
    public static boolean isAdExpired(long expireTime) {
        // Compares wall-clock epoch milliseconds; an expireTime equal to the current time still
        // counts as valid.
        Date curTime = new Date();
        return (curTime.getTime() > expireTime);
    }

    /**
     * Key base for all three stored entries; a missing category or location enters the hash as the
     * text "null".
     */
    private String md5Params() {
        String category = params.get("category");
        String location = params.get("location");

        return Tools.getMD5(AdConfig.getAppID() + category + location);
    }

    /**
     * Restores from storage only when the cache is empty, so a filled cache is never overwritten
     * here.
     */
    public void reloadLocalAdCacheIfNecessary() {
        if (cache.isEmpty()) {
            loadLocalAd();
        }
    }

    private void loadLocalAd() {
        // A missing or empty stored list marks the local ad expired and leaves the cache as it is.
        String json = Tools.getPreference("netease_local_ad", md5Params());
        AppLog.i("Flex loadLocalAd json: " + json);
        if (Tools.isEmpty(json)) {
            bLocalAdExpired = true;
            return;
        }
        // Valid items are kept and expired ones skipped, but one expired item sets the flag and
        // result code 2 for the whole list; e.g. three stored items with one expired leave two
        // cached and the flag set.
        cache.clear();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                AdItem item = AdUtil.fromJSON(array.getString(i));
                if (item != null) {
                    AppLog.i("flex loadLocalAd item title: " + item.getMainTitle());
                    //检查是否过期
                    if (isAdExpired(item.getExpireTime())) {
                        AppLog.w("flex ad is expired!!");
                        bLocalAdExpired = true;
                        mReqResult = 2;
                    } else
                        cache.add(item);
                } else {
                    AppLog.w("AdUtil.fromJSON return null.");
                }
            }
            // If parsing throws above, this seeding is skipped and the cache keeps whatever items
            // were added before the failure.
            String adHash = Tools.getPreference("netease_local_ad", "hash_" + md5Params());
            rolls_cnt = Tools.getPreferenceInt("netease_local_ad", "rollcnt_" + md5Params());
            rollsItem.init(cache, adHash, rolls_cnt);
        } catch (Exception e) {
            AppLog.e("flex loadLocalAd error.", e);
        }
    }

    /**
     * Takes effect from the next successful reply.
     */
    public void setAutoCheckImage(boolean bAutoCheck) {
        bAutoCheckImg = bAutoCheck;
    }

    @Override
    public void onAdPrefetch(List<AdInfo> adInfos) {
        // Relays prefetch results unchanged, including null for a failed prefetch.
        if (adPreFetchListener != null) {
            adPreFetchListener.onAdPrefetch(adInfos);
        }
    }

    /**
     * Wraps each cached item in a new AdInfo; an empty cache gives an empty list, not null.
     */
    public List<AdInfo> getCachedAds() {
        List<AdInfo> ret = new ArrayList<>();
        for (AdItem item : cache) {
            ret.add(new AdInfo(item));
        }
        return ret;
    }

    /**
     * An empty reqUid does nothing; matches need both the source and the reqUid, and are collected
     * first so the cache is not changed while it is being iterated.
     */
    public void clearAdCacheByDspReqUid(int adSource, String reqUid) {
        if (!TextUtils.isEmpty(reqUid)) {
            List<AdItem> toRemove = new ArrayList<>();
            for (AdItem item : cache) {
                if (item.getAdSource() == adSource && reqUid.equals(item.getReqUid())) {
                    toRemove.add(item);
                }
            }
            for (AdItem item : toRemove) {
                cache.remove(item);
            }
            // Storage is filtered on its own, so matching items still stored but already gone from
            // memory are removed too; if the stored JSON cannot be parsed, the stored list stays
            // unchanged.
            String json = Tools.getPreference("netease_local_ad", md5Params());
            List<AdItem> retainItems = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    AdItem item = AdUtil.fromJSON(array.getString(i));
                    if (item != null && (item.getAdSource() != adSource || !reqUid.equals(item.getReqUid())))
                        retainItems.add(item);
                }
                JSONArray array2 = new JSONArray();
                for (int i = 0; i < retainItems.size(); i++) {
                    array2.put(i, AdUtil.toJson(retainItems.get(i)));
                }
                Tools.setPreference("netease_local_ad", md5Params(), array2.toString());
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected AdItem getAdItem(String targetLocation, int adIndex, String targetCategory) {
        // A reload is scheduled only with no request in flight, a non-zero interval and an earlier
        // load time, and then only if the interval has passed or the load time was invalidated;
        // e.g. intervalTime 60000 and lastLoadTime 10000 trigger it once uptimeMillis reaches
        // 70000.
        long delta = 0;
        if ((requester == null) && (intervalTime != 0) && (lastLoadTime != 0)) {
            long now = SystemClock.uptimeMillis();
            delta = now - lastLoadTime;
            if (mInvalidLoadTime || (delta >= intervalTime)) {
                AppLog.w("Ad is reloaded" + " category:" + params.get("category") + ".location:" + params.get("location"));
                // An invalidated load time also empties the cache, so this same call returns null
                // just below.
                if (mInvalidLoadTime) {
                    cache.clear();
                    mInvalidLoadTime = false;
                }
                // Pending runs are removed first so reloads do not stack; a new one is posted only
                // while loop is set.
                handler.removeCallbacks(mLoadAdRunnable);
                if (loop) {
                    handler.post(mLoadAdRunnable);
                }
            }
        }

        AdItem adItem = null;

        if (cache.size() == 0) {
            AppLog.w("getAdItem cache.size() is 0 " + " category:" + params.get("category"));

            return adItem;
        }
        // With neither target set, every cached item is a candidate; otherwise a null target is
        // ignored, while a non-null one, even an empty string, must equal the item's field
        // exactly.
        List<AdItem> adItems = new ArrayList<AdItem>();
        if (TextUtils.isEmpty(targetLocation) && Tools.isEmpty(targetCategory)) {
            adItems.addAll(cache);
        } else {
            for (AdItem item : cache) {
                boolean match = true;
                if (targetCategory != null && !targetCategory.equals(item.getCategory())) {
                    match = false;
                }
                if (targetLocation != null && !targetLocation.equals(item.getLocation())) {
                    match = false;
                }
                if (match) {
                    adItems.add(item);
                }
            }
        }
        int size = adItems.size();

        //未启用预加载时按轮播、权重或索引选取
        if (prefetchCtrl == null) {
            // A positive roll count hands the choice to rollsItem and ignores the location and
            // category filter.
            if (rolls_cnt > 0) {
                return rollsItem.getLoopItem();
            }
            // Index -2 picks by weight: a dice in 0..99 is reduced by each rate in order until it
            // reaches zero or below; e.g. rates 30 and 70 with dice 45 give 15, then -55, so the
            // second item; if it never gets there, null is returned.
            if (adIndex == -2) {
                int dice = rand.nextInt(100);
                int i = 0;
                while (i < size) {
                    adItem = adItems.get(i);
                    dice -= adItem.getRate();
                    if (dice <= 0) {
                        return adItem;
                    }
                    i++;
                }
            } else {
                // Index -1 means random; any other index wraps by size and is clamped, e.g. 7 with
                // 3 candidates gives 1, and -5 gives -2 and then 0.
                if (adIndex == -1) {
                    adIndex = rand.nextInt(size);
                }
                adIndex %= size;
                adIndex = Math.min(size - 1, Math.max(0, adIndex));
                adItem = adItems.get(adIndex);
                adItem.setIndex(adIndex);
                return adItem;
            }
        } else {
            // With prefetching, only the first candidate is returned, and only if it carries an
            // id.
            synchronized (prefetchCtrl) {
                if (size > 0) {
                    adItem = adItems.get(0);
                }
                if (adItem != null && adItem.getId() != null) {
                    return adItem;
                }else{
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    /**
     * The callback is stored before loading so the completion handler finds it; a later call
     * replaces one still pending.
     */
    public void loadAd(AdGetCallback adGetCallback) {
        this.adGetCallback = adGetCallback;
        loadAd();
    }

    /**
     * Blocks on syncGetResponse and wraps the reply's items in AdInfo; a null requester, a null
     * reply or a reply of another type gives an empty list.
     */
    public List<AdInfo> syncLoadAd() {
        List<AdInfo> adInfos = new ArrayList<>();
        if (syncRequester != null) {
            syncRequester.setParams(params);
            AdResponse response = syncRequester.syncGetResponse();

            List<AdItem> adItems = new ArrayList<>();
            if (response != null && response instanceof GetAdItemResponse) {
                AdItem[] ads = ((GetAdItemResponse) response).getAdItem();
                if (ads != null && ads.length > 0) {
                    for (int i = 0; i < ads.length; i++) {
                        adItems.add(ads[i]);
                    }
                }
            }
            for (AdItem adItem : adItems) {
                adInfos.add(new AdInfo(adItem));
            }
        }
        return adInfos;
    }
}

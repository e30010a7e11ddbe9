/*
 * Fetches prefetch ads with PrefetchAdItemRequester and keeps them in the inherited cache,
 * mirrored as JSON under "prefetch_" plus an MD5 of app ID, category and location, apart from the
 * flex controller's entry. init restores the stored list minus expired items. Each item reply
 * replaces the list and reaches the listener as AdInfo objects, or null on failure.
 * FlexAdController reads and rewrites the list through getPrefetchAds and updatePrefetchAds while
 * holding this object's monitor.
 */
package com.netease.ad;

import com.netease.ad.document.AdConfig;
import com.netease.ad.document.AdItem;
import com.netease.ad.listener.AdPreFetchListener;
import com.netease.ad.net.PrefetchAdItemRequester;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdItemResponse;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.Tools;
import com.netease.ad.util.AdUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 预加载广告控制器
 */
public class PrefetchAdController extends AdController {

    private static final String PREF_PREFIX = "prefetch_";

    private boolean bLocalAdExpired = false;
    private AdPreFetchListener adPreFetchListener;

    public void setAdPreFetchListener(AdPreFetchListener adPreFetchListener) {
        this.adPreFetchListener = adPreFetchListener;
    }

    @Override
    public void OnAdRequestComplete(AdResponse response) {
        requester = null;
        if (response != null) {
            mReqResult = response.iResult;
            // Failures and null responses report null, so a listener can tell them from an empty
            // reply, which arrives as an empty list.
            if (response.iResult < 0) {
                if (adPreFetchListener != null) {
                    adPreFetchListener.onAdPrefetch(null);
                }
                return;
            }
            AppLog.d("PrefetchAdController OnAdRequestComplete");
            int iType = response.getType();
            // Other reply types change nothing and notify no one.
            if (iType == 1) {
                AdItem[] items = ((GetAdItemResponse) response).getAdItem();
                // This monitor is the one FlexAdController locks, so replacing the cache and its
                // id merge do not interleave.
                synchronized (this) {
                    cache.clear();
                    if (items != null && items.length > 0) {
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < items.length; i++) {
                            cache.add(items[i]);
                            array.put(AdUtil.toJson(items[i]));
                        }

                        Tools.setPreference("netease_local_ad",
                                PREF_PREFIX + md5Params(), array.toString());

                    } else {
                        Tools.setPreference("netease_local_ad", PREF_PREFIX + md5Params(), "");
                    }
                    if (adPreFetchListener != null) {
                        List<AdInfo> infos = new ArrayList<>();
                        for (AdItem item : cache) {
                            infos.add(new AdInfo(item));
                        }
                        adPreFetchListener.onAdPrefetch(infos);
                    }
                }
            }
        } else {
            mReqResult = -4;
            if (adPreFetchListener != null) {
                adPreFetchListener.onAdPrefetch(null);
            }
        }
    }

    public void updatePrefetchAds(List<AdItem> adItems){
        // Adopts the caller's list itself as the cache, then persists it, so later changes to that
        // list change the cache too.
        this.cache = adItems;
        JSONArray array = new JSONArray();
        for (int i = 0; i < this.cache.size(); i++) {
            array.put(AdUtil.toJson(adItems.get(i)));
        }
        Tools.setPreference("netease_local_ad", PREF_PREFIX + md5Params(), array.toString());
    }

    public List<AdItem> getPrefetchAds () {
        // Returns the live cache, not a copy; FlexAdController changes it only while holding this
        // object's monitor.
        return this.cache;
    }

    @Override
    public void init(HashMap<String, String> params, boolean bReqImmediately) {
        super.init(params, bReqImmediately);
        AppLog.i("PrefetchAdController send req: " + bReqImmediately);
        try {
            loadLocalAd();
        } catch (Exception e) {
        }
    }

    @Override
    public void loadAd() {
        AppLog.i("PrefetchAdController loadAd" + " in" + " category:" + params.get("category") + " location:" + params.get("location"));
        // Requests only while loop is set; a requester still in flight is cancelled before the new
        // one starts.
        if (loop) {
            if (requester != null) {
                requester.cancel(true);
            }
            requester = new PrefetchAdItemRequester(params);
            requester.StartRequest(this);
        }
    }

    /**
     * Same key base as FlexAdController.md5Params; callers add the "prefetch_" prefix.
     */
    private String md5Params() {
        String category = params.get("category");
        String location = params.get("location");

        return Tools.getMD5(AdConfig.getAppID() + category + location);
    }

    private void loadLocalAd() {
        String json = Tools.getPreference("netease_local_ad", PREF_PREFIX + md5Params());
        AppLog.i("Prefetch loadLocalAd json: " + json);
        if (Tools.isEmpty(json)) {
            bLocalAdExpired = true;
            return;
        }
        // Items that fail to parse are dropped without a log and no roll data is read; one expired
        // item sets the flag and result code 2 for the whole list.
        cache.clear();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                AdItem item = AdUtil.fromJSON(array.getString(i));
                if (item != null) {
                    //检查是否过期
                    if (isAdExpired(item.getExpireTime())) {
                        AppLog.w("prefetch ad expired!");
                        bLocalAdExpired = true;
                        mReqResult = 2;
                    } else
                        cache.add(item);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Same rule as FlexAdController.isAdExpired: only a time before now counts as expired.
     */
    public boolean isAdExpired(long expireTime) {
        Date curTime = new Date();
        return (curTime.getTime() > expireTime);
    }
}

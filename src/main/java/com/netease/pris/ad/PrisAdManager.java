/*
 * Wraps the AdManager ad library: init configures its singleton, and the lookup calls find or
 * create FlexAdController objects and return their current AdItem. Category-only controllers live
 * in an unbounded map. Source-scoped controllers share a 20-entry LRU cache that destroys whatever
 * it drops, and three methods build the same "c=<category>&sourceId=<id>" key, so they reuse
 * entries. Every controller created here reports to one shared update listener, which passes the
 * new ad and the controller's tagged category to registered AdGetListeners. getCoverAd turns an
 * item's image list into a CoverAd based on screen shape.
 */
package com.netease.pris.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import com.netease.activity.util.ContextUtil;
import com.netease.ad.AdController;
import com.netease.ad.AdInfo;
import com.netease.ad.AdManager;
import com.netease.ad.FlexAdController;
import com.netease.ad.document.AdItem;
import com.netease.ad.listener.AdPreFetchListener;
import com.netease.ad.listener.AdUpdateListner;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.library.net.config.RequestConfig;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.PRISProtocolconstant;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.v4.PRISAdStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrisAdManager {
    /**
     * Called for any controller update; category is the controller's Integer tag, or -1 when it
     * has none.
     */
    public interface AdGetListener {
        public void onAdLoaded(AdInfo ad, int category);
    }

    /**
     * Keyed by "c=<category>" only; entries are added and never removed in this class, so these
     * controllers stay for the life of the process.
     */
    private static HashMap<String, FlexAdController> categoryControllers = new HashMap<>();
    /**
     * A plain ArrayList that allows duplicates, so a listener added twice is called twice per
     * update.
     */
    private static List<AdGetListener> adGetListeners = new ArrayList<AdGetListener>();
    static AdUpdateListner adUpdateListener = new AdUpdateListner() {
        @Override
        public void onAdUpdate(AdController controller) {
            // Controllers created by getSourceController are not tagged there, so their updates
            // report -1 unless another call tagged the same cached controller.
            AdInfo ad = controller.getAd();
            int category = -1;
            if (controller.getTag() != null && (controller.getTag() instanceof Integer)) {
                category = ((Integer) controller.getTag()).intValue();
            }
            // Every registered listener is called for every update from any controller, so
            // listeners must filter by category themselves.
            for (AdGetListener adGetListener : adGetListeners) {
                if (adGetListener != null) {
                    adGetListener.onAdLoaded(ad, category);
                }
            }
        }
    };

    public static void addAdGetListener(AdGetListener adGetListener) {
        if (adGetListener != null) {
            adGetListeners.add(adGetListener);
        }
    }

    public static boolean removeAdGetListener(AdGetListener adGetListener) {
        // Removes one occurrence; null returns false without touching the list.
        return adGetListener != null ? adGetListeners.remove(adGetListener) : false;
    }

    /**
     * Any exception from a setup step is caught and printed, so init never throws, but the steps
     * after the failing one are skipped.
     */
    public static void init(Context ctx) {
        try {
            // 初始化聚合管理器
            AdManager.getInstance().init(ctx, "YOUR_AD_APP_ID");
            // 设置广告服务器
            AdManager.getInstance().setAdServer(PRISProtocolconstant.easyreadUrl + "/ad");

            // 设置广告获取端请求头
            AdManager.getInstance().setAdGetHeader(PrisHttpRequest.getDefaultHeaders());
            // 设置支持MMA监测广告
            AdManager.getInstance().setMMATracking(true, "");
            AdManager.setMMATrackingApp("pris");
            // 启动重试机制
            AdManager.getInstance().startRetry();

            // 设置用户化User Agent
            AdManager.getInstance().setxUserAgent(RequestConfig.getXUserAgent());
            // 设置日志回调
            AdManager.getInstance().setLogListener(new AdManager.LogListener() {
                @Override
                public void log(String tag, String msg) {
                    // Library logs reach logcat only when a tag is present and the debug switch is
                    // on.
                    if (tag != null && Util.isDebugSwitchOne()) {
                        Log.d("ad-" + tag, msg);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sizeOf returns 1, so the capacity of 20 means at most 20 controllers; adding a 21st evicts
     * the least recently used one.
     */
    private static LruCache<String, FlexAdController> sourceControllerCache = new LruCache<String, FlexAdController>(20) {
        protected int sizeOf(String key, FlexAdController value) {
            // 返回1表示每个对象只占用一个单元
            return 1;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, FlexAdController oldValue, FlexAdController newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (oldValue != null) {
                try {
                    oldValue.destroy();
                } catch (Exception e) {

                }
            }
        }
    };

    private static FlexAdController getSourceController(String sourceId, int category) {
        // Builds "c=<category>&sourceId=<id>"; a null or empty sourceId gives, for example,
        // "c=5&sourceId=". The same string is both the cache key and the category property sent to
        // the library.
        StringBuffer fb = new StringBuffer();
        fb.append("c=").append(category);
        fb.append("&sourceId=");
        if (!TextUtils.isEmpty(sourceId)) {
            fb.append(sourceId);
        }
        String filter = fb.toString();
        FlexAdController controller = sourceControllerCache.get(filter);
        HashMap<String, String> props = new HashMap<String, String>();
        // On a miss a new controller is created, wired to the shared update listener and cached,
        // but no tag is set.
        if (controller == null) {
            props.put("category", filter);
            props.put("location", "all");
            controller = AdManager.getInstance().creatFlexAdController(props);
            controller.setAdUpdateListener(adUpdateListener);
            sourceControllerCache.put(filter, controller);
        }
        return controller;
    }

    /**
     * Returns null while the controller has no ad.
     */
    public static AdItem getAdItemBySource(String sourceId, int category) {
        FlexAdController controller = getSourceController(sourceId, category);
        AdItem adItem = null;
        if (controller != null) {
            AdInfo adInfo = controller.getAd();
            if (adInfo != null) {
                adItem = adInfo.getAdItem();
            }
        }
        return adItem;
    }

    /**
     * Returns the controller's cached item list as given, or null.
     */
    public static List<AdItem> getAdCache(String sourceId, int category) {
        FlexAdController controller = getSourceController(sourceId, category);
        List<AdItem> items = null;
        if (controller != null) {
            items = controller.getCache();
        }
        return items;
    }

    private static FlexAdController getFlexAdController(Subscribe subscribe, int category) {
        // Chooses the source part of the key. A null subscription means category only, and a
        // headline uses headline_1. Category 35 uses the subscription id even for special types.
        // Subscriptions flagged by isSpecialTopic, isGuessLikeStatus, isMBlogStatus,
        // isFavoriteStatus or isCollectionStatus get no controller, so no ad.
        String key = "";
        if (subscribe == null) {
            // 无订阅时只按分类获取
        } else if (subscribe.isHeadline()) {
            key = "headline" + "_" + 1;
        } else {
            if (category == 35) {
                key = subscribe.getId();
            } else if (subscribe.isSpecialTopic() ||
                    subscribe.isGuessLikeStatus() ||
                    subscribe.isMBlogStatus() ||
                    subscribe.isFavoriteStatus() ||
                    subscribe.isCollectionStatus()) {
                return null;
            } else {
                // Audio and video entry types return null here; every other type falls through to
                // keying by subscription id.
                switch (subscribe.getEntryStatus_Type()) {
                    case EAudio:
                    case EVideo:
                        return null;
                }
                key = subscribe.getId();
            }
        }
        HashMap<String, String> props = new HashMap<String, String>();
        FlexAdController controller = null;
        // An empty key, including a null or empty subscription id, falls back to the category-only
        // controller in categoryControllers keyed "c=<category>".
        if (TextUtils.isEmpty(key)) {
            key = "c=" + category;
            controller = categoryControllers.get(key);
            if (controller == null) {
                props.put("category", key);
                props.put("location", "all");
                controller = AdManager.getInstance().creatFlexAdController(props);
                controller.setAdUpdateListener(adUpdateListener);
                categoryControllers.put(key, controller);
            }
        } else {
            // Example: a headline in category 3 gives "c=3&sourceId=headline_1", the format
            // getSourceController uses, so both share one LRU entry.
            key = "c=" + category + "&sourceId=" + key;
            controller = sourceControllerCache.get(key);
            if (controller == null) {
                props.put("category", key);
                props.put("location", "all");
                controller = AdManager.getInstance().creatFlexAdController(props);
                controller.setAdUpdateListener(adUpdateListener);
                sourceControllerCache.put(key, controller);
            }
        }
        return controller;
    }

    public static AdItem getAdItem(Subscribe subscribe, int category) {
        FlexAdController controller = getFlexAdController(subscribe, category);
        AdItem adItem = null;
        if (controller != null) {
            // The tag is refreshed on each call so update callbacks from this controller carry the
            // category.
            controller.setTag(new Integer(category));
            AdInfo adInfo = controller.getAd();
            if (adInfo != null) {
                adItem = adInfo.getAdItem();
            }
        }
        return adItem;
    }

    public static void preloadAd(String sourceId, int category) {
        // Same key format as getSourceController, but sourceId is appended as is, so null becomes
        // the text null rather than an empty id.
        String k = "c=" + category + "&sourceId=" + sourceId;
        FlexAdController c = sourceControllerCache.get(k);
        // A new controller is tagged and cached without calling loadAd; only an already cached one
        // gets an explicit loadAd.
        if (c == null) {
            HashMap<String, String> props = new HashMap<String, String>();
            props.put("category", k);
            props.put("location", "all");
            c = AdManager.getInstance().creatFlexAdController(props);
            c.setTag(new Integer(category));
            c.setAdUpdateListener(adUpdateListener);
            sourceControllerCache.put(k, c);
        } else {
            c.loadAd();
        }
    }

    public static AdItem prefetchAdItem(final int category, AdPreFetchListener listener) {
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("category", "c=" + category);
        props.put("location", "all");
        // Creates a fresh controller through the three-argument factory on every call and does not
        // cache it; the shared update listener, the prefetch listener and the tag are all set
        // before the first getAd.
        FlexAdController controller = AdManager.getInstance().creatFlexAdController(props, true, true);
        controller.setAdUpdateListener(adUpdateListener);
        controller.setAdPreFetchListener(listener);
        controller.setTag(new Integer(category));
        AdItem adItem = null;
        if (controller != null) {
            AdInfo adInfo = controller.getAd();
            if (adInfo != null) {
                adItem = adInfo.getAdItem();
            }
        }
        return adItem;
    }

    public static AdItem getAdItemByCategory(int category) {
        // A null subscription makes getFlexAdController use the category-only controller.
        return getAdItem(null, category);
    }

    public static void recordAdShow(AdItem adItem, int category) {
        if (adItem != null) {
            // Wraps the item in a new AdInfo and records the show through it.
            AdInfo adInfo = new AdInfo(adItem);
            adInfo.addShow();
        }
    }

    public static void recordAdClick(AdItem adItem, int category) {
        if (adItem != null) {
            AdInfo adInfo = new AdInfo(adItem);
            adInfo.onClick(false);
        }
    }

    public static void flushAdStat() {
        PRISAdStat.resetStats();
    }

    public static CoverAd getCoverAd(AdItem item) {
        if (item == null) {
            return null;
        }
        // Picks images by index from getAllImageUrl; a null or empty array, or one with more than
        // four entries, yields null.
        String[] imageUrl = item.getAllImageUrl();
        int imageCount = imageUrl != null ? imageUrl.length : 0;
        if (imageCount <= 0) {
            return null;
        }
        CoverAd out = new CoverAd();
        // With cover false, imageUrl holds the screen-shaped image and fallbackUrl a backup; with
        // cover true only fallbackUrl is set and imageUrl stays null. A chosen image without any
        // fallback discards the ad.
        switch (imageCount) {
            // Tall screens prefer index 2 then 3 and fall back to 0 then 1; other screens prefer 3
            // then 2 and fall back to 1 then 0. Example: [a, empty, c, empty] gives imageUrl c
            // with fallback a on both screen shapes, since the empty index 1 is skipped.
            case 4:
                if (isTallScreen(ContextUtil.getContext())) {
                    if (!TextUtils.isEmpty(imageUrl[2])) {
                        out.setImageUrl(imageUrl[2]);
                        out.setCover(false);
                        if (!TextUtils.isEmpty(imageUrl[0])) {
                            out.setFallbackUrl(imageUrl[0]);
                        } else if (!TextUtils.isEmpty(imageUrl[1])) {
                            out.setFallbackUrl(imageUrl[1]);
                        } else {
                            return null;
                        }
                    } else if (!TextUtils.isEmpty(imageUrl[3])) {
                        out.setImageUrl(imageUrl[3]);
                        out.setCover(false);
                        if (!TextUtils.isEmpty(imageUrl[0])) {
                            out.setFallbackUrl(imageUrl[0]);
                        } else if (!TextUtils.isEmpty(imageUrl[1])) {
                            out.setFallbackUrl(imageUrl[1]);
                        } else {
                            return null;
                        }
                    } else if (!TextUtils.isEmpty(imageUrl[0])) {
                        out.setFallbackUrl(imageUrl[0]);
                        out.setCover(true);
                    } else if (!TextUtils.isEmpty(imageUrl[1])) {
                        out.setFallbackUrl(imageUrl[1]);
                        out.setCover(true);
                    } else {
                        return null;
                    }
                } else {
                    if (!TextUtils.isEmpty(imageUrl[3])) {
                        out.setImageUrl(imageUrl[3]);
                        out.setCover(false);
                        if (!TextUtils.isEmpty(imageUrl[1])) {
                            out.setFallbackUrl(imageUrl[1]);
                        } else if (!TextUtils.isEmpty(imageUrl[0])) {
                            out.setFallbackUrl(imageUrl[0]);
                        } else {
                            return null;
                        }
                    } else if (!TextUtils.isEmpty(imageUrl[2])) {
                        out.setImageUrl(imageUrl[2]);
                        out.setCover(false);
                        if (!TextUtils.isEmpty(imageUrl[1])) {
                            out.setFallbackUrl(imageUrl[1]);
                        } else if (!TextUtils.isEmpty(imageUrl[0])) {
                            out.setFallbackUrl(imageUrl[0]);
                        } else {
                            return null;
                        }
                    } else if (!TextUtils.isEmpty(imageUrl[1])) {
                        out.setFallbackUrl(imageUrl[1]);
                        out.setCover(true);
                    } else if (!TextUtils.isEmpty(imageUrl[0])) {
                        out.setFallbackUrl(imageUrl[0]);
                        out.setCover(true);
                    } else {
                        return null;
                    }
                }
                break;
            case 3:
                // With three images only index 2 can be the screen image; the fallback order still
                // follows screen shape.
                if (!TextUtils.isEmpty(imageUrl[2])) {
                    out.setImageUrl(imageUrl[2]);
                    out.setCover(false);
                    if (isTallScreen(ContextUtil.getContext())) {
                        if (!TextUtils.isEmpty(imageUrl[0])) {
                            out.setFallbackUrl(imageUrl[0]);
                        } else if (!TextUtils.isEmpty(imageUrl[1])) {
                            out.setFallbackUrl(imageUrl[1]);
                        } else {
                            return null;
                        }
                    } else {
                        if (!TextUtils.isEmpty(imageUrl[1])) {
                            out.setFallbackUrl(imageUrl[1]);
                        } else if (!TextUtils.isEmpty(imageUrl[0])) {
                            out.setFallbackUrl(imageUrl[0]);
                        } else {
                            return null;
                        }
                    }
                } else {
                    if (isTallScreen(ContextUtil.getContext())) {
                        if (!TextUtils.isEmpty(imageUrl[0])) {
                            out.setFallbackUrl(imageUrl[0]);
                            out.setCover(true);
                        } else if (!TextUtils.isEmpty(imageUrl[1])) {
                            out.setFallbackUrl(imageUrl[1]);
                            out.setCover(true);
                        } else {
                            return null;
                        }
                    } else {
                        if (!TextUtils.isEmpty(imageUrl[1])) {
                            out.setFallbackUrl(imageUrl[1]);
                            out.setCover(true);
                        } else if (!TextUtils.isEmpty(imageUrl[0])) {
                            out.setFallbackUrl(imageUrl[0]);
                            out.setCover(true);
                        } else {
                            return null;
                        }
                    }
                }
                break;
            case 2:
                // Two images never set imageUrl; one becomes the cover fallback, index 0 first on
                // tall screens and index 1 first otherwise.
                if (isTallScreen(ContextUtil.getContext())) {
                    if (!TextUtils.isEmpty(imageUrl[0])) {
                        out.setFallbackUrl(imageUrl[0]);
                        out.setCover(true);
                    } else if (!TextUtils.isEmpty(imageUrl[1])) {
                        out.setFallbackUrl(imageUrl[1]);
                        out.setCover(true);
                    } else {
                        return null;
                    }
                } else {
                    if (!TextUtils.isEmpty(imageUrl[1])) {
                        out.setFallbackUrl(imageUrl[1]);
                        out.setCover(true);
                    } else if (!TextUtils.isEmpty(imageUrl[0])) {
                        out.setFallbackUrl(imageUrl[0]);
                        out.setCover(true);
                    } else {
                        return null;
                    }
                }
                break;
            case 1:
                // A single empty URL yields null.
                if (!TextUtils.isEmpty(imageUrl[0])) {
                    out.setFallbackUrl(imageUrl[0]);
                    out.setCover(true);
                } else {
                    return null;
                }
                break;
            default:
                return null;
        }
        return out;


    }

    public static boolean isTallScreen(Context ctx) {
        // The ratio is height over width and is compared with 1.77 and 1.5, with a tie counting as
        // tall. Example: 1080x2160 gives 2.0, which is 0.23 from 1.77 and 0.5 from 1.5, so tall;
        // 1536x2048 gives about 1.33, nearer 1.5, so not tall. A zero width makes the comparison
        // false, so it counts as tall.
        int width = AndroidUtil.getScreenWidth(ctx);
        float ratio = (float) AndroidUtil.getScreenHeight(ctx) / width;
        // 16/9, 1.77, 3/2, 1.5
        return !(Math.abs(ratio - 1.77) > Math.abs(ratio - 1.5));
    }
}

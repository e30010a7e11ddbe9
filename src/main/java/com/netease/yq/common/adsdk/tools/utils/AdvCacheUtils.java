package com.netease.yq.common.adsdk.tools.utils;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdImgCache;

import java.io.File;

/**
 * The cached files of ad materials: the file an ad's picture or video is cached under, and the
 * loading of an ad's picture (from that file when it is there) with its logo shown once loaded.
 */
public class AdvCacheUtils {

    /** The file the material at the url is cached under. */
    public static String getCachePath(String url) {
        return AdImgCache.getAdFilePath(url);
    }

    public static String getCacheFilePath(String url) {
        return getCachePath(url);
    }

    /** Shows the ad's picture (cached or from the url) and its logo view. */
    public static void loadImage(ImageView view, String url, AdInfo adInfo, View logo) {
        if (view == null) {
            return;
        }
        File cached = url == null ? null : new File(getCachePath(url));
        Object source = cached != null && cached.exists() ? cached : url;
        Glide.with(view.getContext()).load(source).error(R.drawable.yq_ad_ad_container_default_bg).into(view);
        if (logo != null) {
            logo.setVisibility(View.VISIBLE);
        }
    }

    public static void displayImage(ImageView view, String url, AdInfo adInfo, View logo) {
        loadImage(view, url, adInfo, logo);
    }

    public static void cacheImage(ImageView view, String url, AdInfo adInfo, View logo) {
        loadImage(view, url, adInfo, logo);
    }

    public static void bindAd(ImageView view, String url, AdInfo adInfo, View logo) {
        loadImage(view, url, adInfo, logo);
    }
}

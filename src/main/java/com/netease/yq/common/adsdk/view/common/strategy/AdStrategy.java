/*
 * Base class for feed ad views that takes a RewardFeedsAdInfo loaded by one of several ad SDKs and
 * renders it into views the caller supplies. It also wires each SDK's exposure and click callbacks
 * into one shared reporting path. showAd stores the info and picks at most one renderer from
 * AggregationAdUtil's type predicates. Each renderer registers click targets (usually the
 * container, the image view and any extra hitting views) and then loads an image or attaches a
 * video view. Every exposure or click callback ends in trackExposure or trackClick. Those notify
 * the inner listener, stamp the request id on the AdInfo, and send tracking and core-log events.
 */
package com.netease.yq.common.adsdk.view.common.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.beizi.fusion.NativeUnifiedAdListener;
import com.beizi.fusion.NativeUnifiedAdResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.meishu.sdk.core.ad.recycler.RecyclerAdData;
import com.meishu.sdk.core.ad.recycler.RecylcerAdInteractionListener;
import com.netease.imageloader.ImageLoader;
import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam;
import com.netease.yq.common.adsdk.aggregation.AdTrackerUtil;
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil;
import com.netease.yq.common.adsdk.dsp.gdt.GdtAdManager;
import com.netease.yq.common.adsdk.feeds.RewardFeedsAdInfo;
import com.netease.yq.common.adsdk.feeds.framework.beizi.FeedsBZAd;
import com.netease.yq.common.adsdk.log.AdCoreLog;
import com.netease.yq.common.adsdk.log.AdEventType;
import com.netease.yq.common.adsdk.log.AdModuleType;
import com.netease.yq.common.adsdk.tools.hook.BaseAdClickProcess;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.utils.AdvCacheUtils;
import com.netease.yq.common.adsdk.track.AdTracker;
import com.netease.yq.common.adsdk.view.common.YQAdView;
import com.netease.yq.common.adsdk.view.common.ui.AdConstraintLayout;
import com.netease.yq.common.adsdk.view.video.DspSingleMediaView;
import com.noah.api.NativeAd;
import com.octopus.ad.NativeAdResponse;
import com.octopus.ad.internal.nativead.NativeAdEventListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply view creation, sizing, binding and recycling through the abstract methods. The
 * rendering and tracking for every supported SDK live here and are shared by all subclasses.
 */
public abstract class AdStrategy {

    /**
     * Set once by the constructor and never read in this class, so any meaning it has comes from
     * subclasses.
     */
    protected int adType;

    /**
     * Replaced by feedsAdInfo.getAdInfo() on each showAd call that gets non-null info. SDK
     * listeners read this field when they fire, not when they were registered. A later showAd
     * therefore changes what an earlier-registered listener reports.
     */
    protected AdInfo adInfo;

    /**
     * Never assigned in this class; it is left for subclasses to fill.
     */
    protected View adView;

    /**
     * Receives exposure, click, error and lifecycle notifications. Every notify and track method
     * checks it for null first, so setting it is optional.
     */
    private YQAdView.OnInnerAdViewListener innerListener;

    /**
     * Kept from the last showAd call so that destroy can release it.
     */
    private RewardFeedsAdInfo feedsAdInfo;

    /**
     * One-shot flag used only by the API path. The visibility listener reports exposure while this
     * is false and then sets it, so later visibility changes do not report again. Nothing in this
     * class resets it.
     */
    private boolean exposed = false;

    /**
     * setExtras replaces this map instead of merging into it, so entries added before that call
     * are dropped. Passing null leaves the field null.
     */
    protected HashMap<String, String> extras = new HashMap<>();

    /**
     * Bound to the main looper, so anything posted runs on the UI thread. destroy sets it to null,
     * so subclasses must null-check it after destroy.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Copied onto the AdInfo by trackExposure and trackClick right before each report. It stays
     * null until setRequestId is called.
     */
    private String requestId;

    public AdStrategy(int adType) {
        this.adType = adType;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public void setInnerAdViewListener(YQAdView.OnInnerAdViewListener innerListener) {
        this.innerListener = innerListener;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public abstract void loadAdView();

    public abstract View createView();

    /**
     * showApiAd uses this as the width of the box the video is fitted into. If this or
     * getLayoutHeight returns 0, aspect fitting is skipped and both values are used as they are,
     * with cropping turned on.
     */
    public abstract int getLayoutWidth();

    public abstract int getLayoutHeight();

    public abstract void bindData(Context context, RewardFeedsAdInfo feedsAdInfo);

    public abstract void recycleAdView();

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onWindowVisibilityChanged(int visibility){

    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Releases the feeds info kept by the last showAd. It then removes every pending callback and
     * message from the handler before setting the handler to null. Null checks guard both steps,
     * so calling this before any showAd does nothing.
     */
    public void destroy(){
        if(feedsAdInfo!= null){
            feedsAdInfo.destroy();
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler= null;
        }
    }

    /**
     * Forwarded only when an inner listener is set; otherwise the error code is dropped.
     */
    public void notifyError(int errorCode){
        if (innerListener != null) {
            innerListener.onAdError(errorCode);
        }
    }

    /**
     * Like notifyError, this forwarder and the two after it do nothing when no inner listener has
     * been set.
     */
    public void notifyAdResumed() {
        if (innerListener != null) {
            innerListener.onAdResumed();
        }
    }

    public void notifyAdPaused() {
        if (innerListener != null) {
            innerListener.onAdPaused();
        }
    }

    public void notifyAdDestroyed() {
        if (innerListener != null) {
            innerListener.onAdDestroyed();
        }
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onDetached() {
    }


    // 按广告来源渲染并绑定曝光、点击，渲染成功返回true
    public boolean showAd(Context context, RewardFeedsAdInfo feedsAdInfo, NativeAdContainer gdtGroup,
                          MediaView mediaView, AdConstraintLayout apiGroup, ViewGroup container,
                                    ImageView ivAdImg, List<View> hittingList) {
        // Stored even when null, in which case destroy skips the release. adInfo is refreshed only
        // for non-null info, so a null argument leaves the previous AdInfo in place.
        this.feedsAdInfo = feedsAdInfo;
        if (feedsAdInfo != null) {
            adInfo = feedsAdInfo.getAdInfo();
            // Predicates are checked in this order, and only the first matching branch's renderer
            // runs. If that renderer returns false, no other renderer is tried. For example, an
            // unclassified ad whose showApiAd fails makes showAd return false at once.
            if (AggregationAdUtil.instance.isUnclassified(adInfo)) {

                // The AdConstraintLayout is passed as showApiAd's container and the plain
                // container as its apiGroup. Exposure is therefore watched on the constraint
                // layout, while clicks and the video view use the plain container.
                if (showApiAd(context, feedsAdInfo, apiGroup, container,ivAdImg, hittingList)) {
                    return true;
                }
            } else if (AggregationAdUtil.instance.isType1018Variant2(adInfo) ||
                    AggregationAdUtil.instance.isType1042Variant2(adInfo) ||
                    AggregationAdUtil.instance.isType1018Variant5Alt(adInfo)||
                    AggregationAdUtil.instance.isType1042Variant5(adInfo)) {

                // Only this branch uses gdtGroup and mediaView; the other renderers ignore them.
                if (showGdtAd(context, feedsAdInfo, gdtGroup, mediaView, container, ivAdImg,hittingList)) {
                    return true;
                }
            } else if (AggregationAdUtil.instance.isType1036Variant2(adInfo) ||
                    AggregationAdUtil.instance.isType1016Variant2(adInfo) ||
                    AggregationAdUtil.instance.isType1036Variant5(adInfo) ||
                    AggregationAdUtil.instance.isType1016Variant5(adInfo)) {

                if (showPangleAd(context, feedsAdInfo, container, ivAdImg,hittingList)) {
                    return true;
                }
            } else if (AggregationAdUtil.instance.isType1027(adInfo)) {
                // Each remaining branch maps one or two predicates to a single renderer with the
                // same container, image view and hitting list.
                if (showMeishuAd(context, feedsAdInfo, container, ivAdImg,hittingList)) {
                    return true;
                }
            } else if (AggregationAdUtil.instance.isType1037Variant2(adInfo)) {
                if (showBeiziAd(context, feedsAdInfo, container, ivAdImg,hittingList)) {
                    return true;
                }
            } else if (AggregationAdUtil.instance.isType1028Variant2(adInfo)) {
                if (showOctopusAd(context, feedsAdInfo, container, ivAdImg,hittingList)) {
                    return true;
                }
            } else if (AggregationAdUtil.instance.isType1044Variant2(adInfo) ||
                    AggregationAdUtil.instance.isType1044Variant5(adInfo)) {
                if (showBaiduAd(context, feedsAdInfo, container, ivAdImg, hittingList)) {
                    return true;
                }
            } else if (AggregationAdUtil.instance.isType1027Variant2(adInfo)) {
                if (showKuaishouAd(context, feedsAdInfo, container, ivAdImg,hittingList)) {
                    return true;
                }
            } else if (AggregationAdUtil.instance.isType1048Variant2(adInfo)) {
                if (showNoahAd(context, feedsAdInfo, container, ivAdImg,hittingList)) {
                    return true;
                }
            }
        }
        // Reached when feedsAdInfo is null, when no predicate matched, or when the chosen renderer
        // could not show anything.
        return false;
    }

    /**
     * Returns false when the wrapper or its response is missing, or when the response's view
     * container is not a FrameLayout. In that last case, clicks have already been registered by
     * the time it returns.
     */
    private boolean showBeiziAd(Context context, RewardFeedsAdInfo feedsAdInfo, ViewGroup container, ImageView ivAdImg, List<View> hittingList) {
        AdLog.debug("【广告视图】倍孜广告");
        FeedsBZAd bzAd = feedsAdInfo.getBeiziAd();
        if (bzAd != null) {
            NativeUnifiedAdResponse xigua = bzAd.getResponse();
            if (xigua != null) {
                boolean hasVideo = xigua.isVideo();
                // Click targets are the container, the image view and every hitting view, in that
                // order. Most renderers below build the same list.
                List<View> clickViewsList = new ArrayList<>();
                clickViewsList.add(container);
                clickViewsList.add(ivAdImg);
                if (hittingList != null && !hittingList.isEmpty()) {
                    for (View view : hittingList) {
                        clickViewsList.add(view);
                    }
                }
                xigua.registerViewForInteraction(clickViewsList);
                // A new listener is appended to the wrapper's listener list on every call. Only
                // onAdClick and onAdShown feed tracking; the other callbacks just log.
                if (bzAd.getLoadListeners() != null) {
                    bzAd.getLoadListeners().add(new NativeUnifiedAdListener() {
                        @Override
                        public void onAdLoaded(NativeUnifiedAdResponse response) {
                            AdLog.debug("【广告视图】倍孜广告onAdLoaded");
                        }

                        @Override
                        public void onAdClick() {
                            AdLog.debug("【广告视图】倍孜广告点击");
                            reportClick(adInfo);
                        }

                        @Override
                        public void onAdFailed(int i) {
                            AdLog.debug("【广告视图】倍孜广告失败code=" + i);
                        }

                        @Override
                        public void onAdShown() {//曝光
                            AdLog.debug("【广告视图】倍孜广告曝光");
                            reportExposure(adInfo);
                        }
                    });
                }

                // Old children of the FrameLayout are removed so a repeat render does not stack
                // views. Then either the response's video view or a new ImageView, loaded from the
                // image URL, fills it before it is attached to container.
                View returnView = xigua.getViewContainer();
                if (returnView instanceof FrameLayout) {
                    returnView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    FrameLayout adGroupFrame = (FrameLayout) returnView;
                    adGroupFrame.removeAllViews();
                    if (hasVideo) {
                        AdLog.debug("【广告视图】倍孜广告视频类型,倍孜暂不支持视频广告，先简单适配");
                        adGroupFrame.addView(xigua.getVideoView());
                        container.addView(returnView);
                        return true;
                    } else {
                        AdLog.debug("【广告视图】倍孜广告图片类型1 " + xigua.getImageUrl());
                        ImageView xigiuaImg = new ImageView(context);
                        ImageLoader.get(context).load(xigua.getImageUrl()).target(xigiuaImg).request();
                        clickViewsList.add(xigiuaImg);
                        adGroupFrame.addView(xigiuaImg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        container.addView(returnView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Requires a Baidu NativeResponse from the feeds info. Registers interaction first, then shows
     * either the SDK's native video view or an image in ivAdImg.
     */
    private boolean showBaiduAd(Context context, RewardFeedsAdInfo feedsAdInfo, ViewGroup container, ImageView ivAdImg, List<View> hittingList) {
        AdLog.debug("【广告视图】百度广告" );
        NativeResponse response = feedsAdInfo.getBaiduResponse();
        if (response != null) {
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(container);
            clickViewList.add(ivAdImg);
            if (hittingList != null && !hittingList.isEmpty()) {
                for (View view : hittingList) {
                    clickViewList.add(view);
                }
            }

            // The image URL falls back to the first multi-picture URL when getImageUrl is empty.
            // If neither is present it stays an empty string.
            String videoUrl = response.getVideoUrl();
            String imgUrl = "";
            if (!TextUtils.isEmpty(response.getImageUrl())) {
                imgUrl = response.getImageUrl();
            } else if(response.getMultiPicUrls() != null && response.getMultiPicUrls().size() > 0){
                imgUrl = response.getMultiPicUrls().get(0);
            }

            AdLog.debug("【广告视图】百度信息流广告：视频url:" + videoUrl);
            AdLog.debug("【广告视图】百度信息流广告：图片url:" + imgUrl);

            // Interaction is registered before the layout is chosen, so clicks and exposure are
            // wired even when this method returns false. Only exposure and click reach tracking;
            // exposure failures are just logged.
            response.registerViewForInteraction(container,
                    clickViewList, null,new NativeResponse.AdInteractionListener() {
                        @Override
                        public void onADExposed() {
                            AdLog.debug("【广告视图】百度信息流广告曝光");
                            reportExposure(adInfo);
                        }

                        @Override
                        public void onADExposureFailed(int reason) {
                            AdLog.debug("【广告视图】百度信息流广告曝光失败code=" + reason);
                        }

                        @Override
                        public void onADStatusChanged() {
                        }

                        @Override
                        public void onAdClick() {
                            AdLog.debug("【广告视图】百度信息流广告点击");
                            reportClick(adInfo);
                        }

                        @Override
                        public void onAdUnionClick() {
                        }
                    });

            // Video takes priority. With a non-empty video URL the image branch is never tried, so
            // a missing XNativeView makes the method return false even if imgUrl is set. The
            // native view is given the response, muted and rendered before it is attached.
            if (!TextUtils.isEmpty(videoUrl)) {
                AdLog.debug("【广告视图】百度信息流广告：视频类型");
                XNativeView nativeView = feedsAdInfo.getBaiduNativeView();
                if (nativeView != null) {
                    nativeView.setNativeItem(response);
                    nativeView.setVideoMute(true);
                    nativeView.render();
                    container.addView(nativeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    return true;
                }
            }else if (!TextUtils.isEmpty(imgUrl)) {
                AdLog.debug("【广告视图】百度信息流广告：图片类型" );

                // For images only ivAdImg is loaded; nothing is added to container.
                ImageLoader.get(context).load(imgUrl).target(ivAdImg).request();
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the ad data to container with the usual click list. Success depends only on the data
     * carrying at least one image URL.
     */
    private boolean showMeishuAd(Context context, RewardFeedsAdInfo feedsAdInfo, ViewGroup container, ImageView ivAdImg, List<View> hittingList) {
        AdLog.debug("【广告视图】美数广告" );
        RecyclerAdData adData = feedsAdInfo.getMeishuAdData();
        if (adData != null) {
            List<View> views = new ArrayList<>();
            views.add(container);
            views.add(ivAdImg);
            if (hittingList != null && !hittingList.isEmpty()) {
                for (View view : hittingList) {
                    views.add(view);
                }
            }

            // Binding happens before the image check, so callbacks stay registered even when the
            // method returns false. Only exposure and click callbacks feed tracking.
            adData.bindAdToView(context, container,views, new RecylcerAdInteractionListener() {
                @Override
                public void onAdExposure() {
                    AdLog.debug("【广告视图】美数广告曝光");
                    reportExposure(adInfo);
                }

                @Override
                public void onAdClosed() {
                    AdLog.debug("【广告视图】美数广告关闭");
                }

                @Override
                public void onAdClicked() {
                    AdLog.debug("【广告视图】美数广告点击");
                    reportClick(adInfo);
                }

                @Override
                public void onAdRenderFailed() {
                    AdLog.debug("【广告视图】美数广告渲染失败");
                }
            });

            // Only the first image URL is used; it is loaded into ivAdImg.
            if (adData.getImgUrls() != null && adData.getImgUrls().length > 0) {
                ImageLoader.get(context).load(adData.getImgUrls()[0]).target(ivAdImg).request();
                return true;
            }

        }
        return false;
    }


    /**
     * Binds the response to container with the usual click list. Success then depends on a
     * non-empty image URL, which is loaded into ivAdImg.
     */
    private boolean showOctopusAd(Context context, RewardFeedsAdInfo feedsAdInfo, ViewGroup container,
                                  ImageView ivAdImg, List<View> hittingList){
        AdLog.debug("【广告视图】章鱼广告");
        NativeAdResponse response = feedsAdInfo.getOctopusResponse();
        if (response != null) {
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(container);
            clickViewList.add(ivAdImg);
            if (hittingList != null && !hittingList.isEmpty()) {
                for (View view : hittingList) {
                    clickViewList.add(view);
                }
            }

            // Only onADExposed and onAdClick feed tracking; the close and render-failure callbacks
            // just log.
            response.bindUnifiedView(container, clickViewList, new NativeAdEventListener() {
                @Override
                public void onADExposed() {
                    AdLog.debug("【广告视图】章鱼广告曝光");
                    reportExposure(adInfo);
                }

                @Override
                public void onAdClick() {
                    AdLog.debug("【广告视图】章鱼广告点击");
                    reportClick(adInfo);
                }

                @Override
                public void onAdClose() {
                    AdLog.debug("【广告视图】章鱼广告关闭");
                }

                @Override
                public void onAdRenderFailed(int code) {
                    AdLog.debug("【广告视图】章鱼广告渲染异常" + code);
                }
            });

            AdLog.debug("【广告视图】章鱼广告图片：" + response.getImageUrl() + " ");
            if (!TextUtils.isEmpty(response.getImageUrl())) {
                ImageLoader.get(context).load(response.getImageUrl()).target(ivAdImg).request();
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true whenever the ad object exists, whatever media it carries, because the content
     * is rendered through the inflated layout's media view.
     */
    private boolean showNoahAd(Context context, RewardFeedsAdInfo feedsAdInfo, ViewGroup container,
                               ImageView ivAdImg, List<View> hittingList){
        AdLog.debug("【广告视图】汇川广告");
        NativeAd noahAd = feedsAdInfo.getNoahAd();
        if(noahAd != null){
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(container);
            clickViewList.add(ivAdImg);
            if (hittingList != null && !hittingList.isEmpty()) {
                for (View view : hittingList) {
                    clickViewList.add(view);
                }
            }

            // Inflated without a parent, so the root gets default layout params when added to
            // container. The media view inside it gets the ad before it is attached, and container
            // is made visible.
            View hcAdRoot = LayoutInflater.from(context).inflate(R.layout.yq_ad_reward_signin_feeds_hc_ad, null);
            com.noah.api.MediaView mediaView = (com.noah.api.MediaView)hcAdRoot.findViewById(R.id.ad_native_ad_media_view);
            mediaView.setNativeAd(noahAd);
            container.setVisibility(View.VISIBLE);
            container.addView(hcAdRoot);


            // The listener is set before registerTargetForInteraction is called. Only onAdShown
            // and onAdClicked feed tracking.
            noahAd.setAdListener(new NativeAd.AdListener() {
                @Override
                public void onAdError(com.noah.api.AdError adError) {
                    if (adError != null) {
                        AdLog.debug("【广告视图】汇川信息流广告" + "  onAdError：" + adError.getErrorCode() + " " + adError.getErrorMessage());
                    }
                }

                @Override
                public void onAdLoaded(List<NativeAd> list) {
                    AdLog.debug("【广告视图】汇川信息流广告" + "onAdLoaded");
                }

                @Override
                public void onAdEvent(NativeAd nativeAd, int event, Object extInfo) {
                    AdLog.debug("【签到广告】汇川签到广告" + " onAdEvent" + event);
                }

                @Override
                public void onDownloadStatusChanged(NativeAd nativeAd, int i) {
                    AdLog.debug("【签到广告】汇川签到广告" + " onDownloadStatusChanged" );
                }

                @Override
                public void onAdClosed(NativeAd nativeAd) {
                    AdLog.debug("【签到广告】汇川签到广告" + " 广告关闭 onAdClosed");
                }

                @Override
                public void onAdShown(NativeAd nativeAd) {
                    AdLog.debug("【广告视图】汇川信息流广告" + " 广告曝光 onAdShow");
                    reportExposure(adInfo);
                }

                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    AdLog.debug("【广告视图】汇川信息流广告" + " 广告点击 onAdClicked");
                    reportClick(adInfo);
                }
            });
            noahAd.registerTargetForInteraction(container,clickViewList,null, null);

            return true;
        }
        return false;
    }

    /**
     * Shows either an SDK video view or the first valid image. Registration for clicks and
     * exposure happens only when context is an Activity.
     */
    private boolean showKuaishouAd(Context context, RewardFeedsAdInfo feedsAdInfo, ViewGroup container, ImageView ivAdImg, List<View> hittingList) {
        AdLog.debug("【广告视图】快手广告" );
        KsNativeAd ksAd = feedsAdInfo.getKsNativeAd();
        if (ksAd != null) {
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(container);
            clickViewList.add(ivAdImg);
            if (hittingList != null && !hittingList.isEmpty()) {
                for (View view : hittingList) {
                    clickViewList.add(view);
                }
            }

            String videoUrl = ksAd.getVideoUrl();
            // imgUrl comes only from the first image, and only when that image is non-null, valid
            // and has a URL; otherwise it stays null.
            String imgUrl = null;
            if (ksAd.getImageList() != null && ksAd.getImageList().size() > 0) {
                KsImage ksImage = ksAd.getImageList().get(0);
                if(ksImage != null && ksImage.isValid() && !TextUtils.isEmpty(ksImage.getImageUrl())) {
                    imgUrl = ksImage.getImageUrl();
                }
            }
            boolean ret = false;
            // The SDK's registration takes the click views as map keys. Each view from the click
            // list is mapped to 1, and the video branch adds its view the same way.
            HashMap<View,Integer> clickMap = new HashMap<>();
            for(View clickView: clickViewList){
                clickMap.put(clickView, 1);
            }
            // Video wins over image. The video view is attached only if it exists and has no
            // parent, since Android throws when adding a view that already has a parent. If that
            // check fails, ret stays false even when an image URL exists.
            if (!TextUtils.isEmpty(videoUrl)) {
                AdLog.debug("【广告视图】快手信息流广告：视频类型");
                View videoView = ksAd.getVideoView(context, new KsAdVideoPlayConfig.Builder()
                        .dataFlowAutoStart(true)
                        .videoAutoPlayType(1)
                        .build()
                );
                clickMap.put(videoView,1);
                if (videoView != null && videoView.getParent() == null) {
                    container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    ret = true;
                }
            }else if (!TextUtils.isEmpty(imgUrl)) {
                AdLog.debug("【广告视图】快手信息流广告：图片类型");
                ImageLoader.get(context).load(imgUrl).target(ivAdImg).request();
                ret = true;
            }

            AdLog.debug("快手create_id:" + ksAd.getMediaExtraInfo());

            // With a non-Activity context only an error is logged, and ret is returned unchanged.
            // The ad may then be on screen with no click or exposure callbacks registered.
            if (context instanceof Activity){
                ksAd.registerViewForInteraction((Activity) context,container, clickMap, new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                        AdLog.debug("【广告视图】快手信息流广告" + " 广告点击 onAdClicked");
                        reportClick(adInfo);
                    }

                    @Override
                    public void onAdShow(KsNativeAd ksNativeAd) {
                        AdLog.debug("【广告视图】快手信息流广告" + " 广告曝光 onAdShow");
                        // Unlike the other paths, this passes the SDK ad object to trackExposure,
                        // so buildShowReport gets it instead of null.
                        trackExposure(adInfo, ksNativeAd);
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }

                    @Override
                    public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                        return false;
                    }
                });
            }else{
                AdLog.error("【广告视图】快手信息流广告" + " context is not Activity");
            }

            return ret;
        }
        return false;
    }



    /**
     * Renders from AdInfo fields alone, with no SDK object. Exposure comes from the visibility of
     * container, and clicks go through BaseAdClickProcess on apiGroup.
     */
    private boolean showApiAd(Context context, RewardFeedsAdInfo feedsAdInfo, AdConstraintLayout container, ViewGroup apiGroup, ImageView ivAdImg, List<View> hittingList) {
        AdLog.debug("【广告视图】api广告" );
        // When hasText(adInfo) is true, the video branch below runs; otherwise only the image is
        // loaded.
        boolean hasText = AggregationAdUtil.instance.hasText(adInfo);
        // 首次可见时上报曝光
        container.setOnVisibilityChangedListener(new AdConstraintLayout.OnVisibilityChangedListener() {
                @Override
                public void onVisibilityChanged(View view, boolean visibility) {
                    if (view != null) {
                        if (visibility && !exposed) {
                            reportExposure(adInfo);
                            // Set only after reporting, and only on this path; the SDK paths rely
                            // on their own exposure callbacks.
                            exposed = true;
                        }
                    }
                }
            });

        // A click is tracked with clickDefaultSwitch true, which leaves AdInfo's click-default
        // flag as it was. Then a BaseAdClickProcess for this AdInfo is processed. Its hooks below
        // only log, except the two deeplink hooks, which also send tracking events.
        apiGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick(adInfo, true);
                new BaseAdClickProcess(v.getContext(), adInfo, AdMonitorParam.newClickBuilder().build()) {
                    @Override
                    protected void onOpenAppLauncher(AdInfo adInfo, String url) {
                        AdLog.debug("【广告视图】onOpenAppLauncher=" + url);
                    }

                    @Override
                    protected void onOpenDeeplink(AdInfo adInfo) {
                        AdLog.debug("【广告视图】onOpenDeeplink=" + adInfo.getDeeplinkUrl());

                        // Both deeplink hooks send the same fields, including a report built from
                        // the deeplink URL, and differ only in the event name. Here adInfo is the
                        // hook's parameter, which shadows the field.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("ad_source", adInfo.getAdSource() + "");
                        map.put("slotId", adInfo.getSlotId());
                        map.put("req_uid", adInfo.getReqUid());
                        map.put("adCategory", adInfo.getAdCategory());
                        map.put("location", adInfo.getLocation());
                        map.put("req_id", adInfo.getReqId());

                        map.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getDeeplinkUrl()));
                        AdTracker.trackEvent("ad-34", map);
                    }

                    @Override
                    protected void onOpenDeeplinkStart(AdInfo adInfo) {
                        AdLog.debug("【广告视图】 onOpenDeeplinkStart=" + adInfo.getClickUrl());

                        HashMap<String, String> map = new HashMap<>();
                        map.put("ad_source", adInfo.getAdSource() + "");
                        map.put("slotId", adInfo.getSlotId());
                        map.put("req_uid", adInfo.getReqUid());
                        map.put("adCategory", adInfo.getAdCategory());
                        map.put("location", adInfo.getLocation());
                        map.put("req_id", adInfo.getReqId());

                        map.put("ext", AdTrackerUtil.buildDeeplinkReport(adInfo, adInfo.getDeeplinkUrl()));
                        AdTracker.trackEvent("ad-81", map);
                    }

                    @Override
                    protected void onOpenDownload(AdInfo adInfo) {
                        AdLog.debug("【广告视图】】onOpenDownload=" + adInfo.getClickUrl());
                    }

                    @Override
                    protected void onOpenHtml5(AdInfo adInfo, String url) {
                        AdLog.debug("【广告视图】onOpenHtml5=" + url);
                    }
                }.process();

            }
        });

        // 额外的点击控件转发到广告容器
        if(hittingList != null && !hittingList.isEmpty()){
            for(View hittingView: hittingList){
                hittingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // performClick runs apiGroup's listener above, so hitting views get the
                        // same tracking and click handling as apiGroup itself.
                        apiGroup.performClick();
                    }
                });
            }
        }
        if (hasText) {
            AdLog.debug("【广告视图】api广告-视频广告");
            // The cache path is derived from the video URL. The method gives up only when no
            // cached file exists and there is no URL to stream. Otherwise it prefers the cached
            // file over the network URL.
            String cacheVideoPath = AdvCacheUtils.getCachePath(adInfo.getVideoUrl());
            File cacheVideo = new File(cacheVideoPath);
            if (!cacheVideo.exists() && TextUtils.isEmpty(adInfo.getVideoUrl())) {
                return false;
            }

                // Reuses the media view held by the feeds info when there is one, otherwise
                // creates a new one.
                DspSingleMediaView singleMediaView = feedsAdInfo.getMediaView();
                if (singleMediaView == null) {
                    singleMediaView = new DspSingleMediaView(context);
                }
                AdLog.debug("【广告视图】api广告-视频广告 cacheVideoPath="
                        + cacheVideoPath);
                if (cacheVideo.exists()) {
                    AdLog.debug("【广告视图】api广告-视频广告 缓存文件存在");
                    singleMediaView.setVideoPath(cacheVideoPath, adInfo);
                } else if (adInfo != null && !TextUtils.isEmpty(adInfo.getVideoUrl())) {
                    AdLog.debug("【广告视图】api广告-视频广告 使用网络文件:" + adInfo.getVideoUrl());
                    singleMediaView.setVideoPath(adInfo.getVideoUrl(),adInfo);
                }

                // apiGroup is cleared before the media view is added, so only that view remains
                // inside it.
                apiGroup.removeAllViews();
                int videoWidth = 0;
                int videoHeight = 0;
                if (adInfo.getDetailElements() != null && !adInfo.getDetailElements().isEmpty()
                        && adInfo.getDetailElements().get(0) != null) {
                    try {// 尺寸格式为 宽x高
                        // Example: "720x1280" gives width 720 and height 1280. "720" sets the
                        // width and then throws on the missing second part, leaving height 0. A
                        // null size also throws. Either way the sizing falls to the crop branch
                        // below.
                        String[] sizes = adInfo.getDetailElements().get(0).getSize().split("x");
                        videoWidth = Integer.parseInt(sizes[0]);
                        videoHeight = Integer.parseInt(sizes[1]);
                    } catch (Exception e) {
                        AdLog.debug("读取视频尺寸异常");
                    }
                }
                int mGroupWidth = getLayoutWidth();
                int mGroupHeight = getLayoutHeight();
                int finalWidth, finalHeight;
                // With all four sizes known, the video fills the group along its longer side and
                // the other side is scaled by integer division. Example: a 720x1280 video in a
                // 1080x600 group is portrait, so height becomes 600 and width 600*720/1280 = 337.
                // Otherwise cropping is turned on and the group size is used as is.
                if (videoHeight != 0 && videoWidth != 0
                        && mGroupHeight != 0 && mGroupWidth != 0) {
                    singleMediaView.setCheckCrop(false);
                    if (videoHeight > videoWidth) {
                        finalHeight = mGroupHeight;
                        finalWidth = mGroupHeight * videoWidth / videoHeight;
                    } else {
                        finalWidth = mGroupWidth;
                        finalHeight = mGroupWidth * videoHeight / videoWidth;
                    }
                } else {
                    singleMediaView.setCheckCrop(true);
                    finalWidth = mGroupWidth;
                    finalHeight = mGroupHeight;
                }
                // releaseVideo is called before the view is added. The view is then centered in
                // apiGroup at the computed size.
                singleMediaView.releaseVideo();
                apiGroup.addView(singleMediaView, new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER));

                return true;

        } else {
            AdLog.debug("【广告视图】api广告-图片广告");
            // Image ads report success at once, whatever happens when the image loads.
            AdvCacheUtils.loadImage(ivAdImg, adInfo.getImageUrl(), adInfo, null);
            return true;
        }
    }

    /**
     * Falls back to the secondary feed ad when the primary is null. Returns false only when both
     * are null or when an image ad has no usable first image URL.
     */
    private boolean showPangleAd(Context context, RewardFeedsAdInfo feedsAdInfo, ViewGroup container, ImageView ivAdImg, List<View> hittingList) {
        TTFeedAd pangleAd = feedsAdInfo.getTTFeedAd();
        if (pangleAd == null) {
            pangleAd = feedsAdInfo.getSecondaryTTFeedAd();
        }
        if (pangleAd != null) {
            // This result alone decides between the video and image branches below.
            boolean isVideo = AggregationAdUtil.isCsjSpecialImage(pangleAd);
            // ivAdImg goes in one list and the container with the hitting views in the other. Both
            // lists are handed to registerViewForInteraction below.
            List<View> views = new ArrayList<>();
            views.add(ivAdImg);
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(container);
            if (hittingList != null && !hittingList.isEmpty()) {
                for (View view : hittingList) {
                    clickViewList.add(view);
                }
            }

            // 4：下载类交互
            if (pangleAd.getInteractionType() == 4 && context instanceof Activity) {
                pangleAd.setActivityForDownloadApp((Activity) context);
            }
            // Both onAdClicked and onAdCreativeClick report a click, and onAdShow reports
            // exposure.
            pangleAd.registerViewForInteraction(container, views, clickViewList, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    AdLog.debug("【广告视图】穿山甲广告 点击");
                    reportClick(adInfo);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    AdLog.debug("【广告视图】穿山甲广告 点击1");
                    reportClick(adInfo);
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    AdLog.debug("【广告视图】穿山甲广告 曝光");
                    reportExposure(adInfo);
                }
            });
            if (isVideo) {

                AdLog.debug("【广告视图】穿山甲广告 视频广告");
                // The video path replaces container's children with the SDK's ad view.
                container.removeAllViews();
                container.addView(pangleAd.getAdView());
                return true;
            } else {
                AdLog.debug("【广告视图】穿山甲广告 图片广告");
                // The image path needs a non-empty list whose first entry has a URL; that URL is
                // loaded into ivAdImg.
                if (pangleAd.getImageList() != null && !pangleAd.getImageList().isEmpty()) {
                    if (!TextUtils.isEmpty(pangleAd.getImageList().get(0).getImageUrl())) {
                        String imgUrl = pangleAd.getImageList().get(0).getImageUrl();
                        AdLog.debug("【广告视图】穿山甲广告 图片广告 url=" + imgUrl);
                        ImageLoader.get(context).load(imgUrl).target(ivAdImg).request();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Binds the unified ad into gdtGroup, then binds video to the caller's MediaView or loads the
     * image into ivAdImg. container is cleared on both successful paths.
     */
    private boolean showGdtAd(Context context, RewardFeedsAdInfo feedsAdInfo, NativeAdContainer gdtGroup,
                              MediaView mediaView, ViewGroup container, ImageView ivAdImg, List<View> hittingList) {
        AdLog.debug("【广告视图】优量汇广告");
        NativeUnifiedADData adData = feedsAdInfo.getGdtAdData();

        if (adData != null) {
            // The event listener is set before binding; only exposure and click feed tracking.
            adData.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    AdLog.debug("【广告视图】优量汇广告 曝光");
                    reportExposure(adInfo);
                }

                @Override
                public void onADClicked() {
                    AdLog.debug("【广告视图】优量汇广告 点击");
                    reportClick(adInfo);
                }

                @Override
                public void onADError(AdError error) {
                    AdLog.debug("【广告视图】优量汇广告 异常" + error.getErrorMsg() + " " + error.getErrorCode());
                }

                @Override
                public void onADStatusChanged() {
                    AdLog.debug("【广告视图】优量汇广告 状态改变");
                }
            });

            // Only ivAdImg is a click view here; the hitting views are passed as the custom click
            // views.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(ivAdImg);

            List<View> customClickViews = new ArrayList<>();
            if (hittingList != null && !hittingList.isEmpty()) {
                for (View view : hittingList) {
                    customClickViews.add(view);
                }
            }
            // Binds into gdtGroup with 1x1 layout params; container takes no part in the binding.
            adData.bindAdToView(context, gdtGroup, new FrameLayout.LayoutParams(1, 1),
                    clickViews, customClickViews);

            if (AggregationAdUtil.isGdtVideoAd(adData)) {
                AdLog.debug("【广告视图】优量汇广告 视频广告");
                // Video is bound with options from GdtAdManager. The media listener only logs,
                // except onVideoReady, which mutes the video.
                adData.bindMediaView(mediaView, GdtAdManager.createVideoOption(), new NativeADMediaListener() {
                    @Override
                    public void onVideoInit() {
                        Log.d("TAG", "【广告视图】优量汇onVideoInit");
                    }

                    @Override
                    public void onVideoLoading() {
                        Log.d("TAG", "【广告视图】优量汇onVideoLoading");
                    }

                    @Override
                    public void onVideoReady() {
                        Log.d("TAG", "【广告视图】优量汇onVideoReady");
                        if (adData != null) {
                            adData.setVideoMute(true);
                        }
                    }

                    @Override
                    public void onVideoStart() {
                        Log.d("TAG", "【广告视图】优量汇onVideoStart");
                    }

                    @Override
                    public void onVideoPause() {
                        Log.d("TAG", "【广告视图】优量汇onVideoPause");
                    }

                    @Override
                    public void onVideoResume() {
                        Log.d("TAG", "【广告视图】优量汇onVideoResume");
                    }

                    @Override
                    public void onVideoCompleted() {
                        Log.d("TAG", "【广告视图】优量汇onVideoCompleted");
                    }

                    @Override
                    public void onVideoError(AdError error) {
                        Log.d("TAG", "【广告视图】优量汇onVideoError=" + error.getErrorCode() + " " + error.getErrorMsg());
                    }

                    @Override
                    public void onVideoClicked() {
                        Log.d("TAG", "【广告视图】优量汇onVideoClicked");
                    }

                    @Override
                    public void onVideoLoaded(int i) {
                        Log.d("TAG", "【广告视图】优量汇onVideoLoaded");
                    }

                    @Override
                    public void onVideoStop() {
                        Log.d("TAG", "【广告视图】优量汇onVideoStop");
                    }
                });

                container.removeAllViews();

                return true;
            } else {
                AdLog.debug("【广告视图】优量汇广告 图片广告");
                // Image ads need a non-empty image URL; otherwise the method falls through and
                // returns false.
                if (!TextUtils.isEmpty(adData.getImgUrl())) {
                    AdLog.debug("【广告视图】优量汇广告 图片广告:" + adData.getImgUrl());
                    ImageLoader.get(context).load(adData.getImgUrl()).target(ivAdImg).request();
                    container.removeAllViews();
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Shared exposure path. It notifies the inner listener even when AdInfo is null. It then
     * stamps requestId, marks the AdInfo exposed, sends event ad-82 with the show report built
     * from o, and logs a successful exposure to AdCoreLog with category-location.
     */
    private void trackExposure(AdInfo adInfo, Object o) {
        if (innerListener != null) {
            innerListener.onAdExposed(adInfo);
        }

        if (adInfo != null) {
            adInfo.setRequestId(requestId);
            AdLog.debug("【广告视图】曝光");
            adInfo.markExposed();

            HashMap<String, String> map = new HashMap<>();
            map.put("ad_source", adInfo.getAdSource() + "");
            map.put("slotId", adInfo.getSlotId());
            map.put("req_uid", adInfo.getReqUid());
            map.put("adCategory", adInfo.getAdCategory());
            map.put("location", adInfo.getLocation());
            map.put("req_id", adInfo.getReqId());

            map.put("ext", AdTrackerUtil.buildShowReport(adInfo, o));
            AdTracker.trackEvent("ad-82", map);
            AdCoreLog.report(AdModuleType.Reward, adInfo.getCategory() + "-" + adInfo.getLocation(),
                    AdEventType.Exposure, adInfo.getReqId(), 200, "广告曝光成功", adInfo.getLogInfo());

        }
    }

    /**
     * Exposure with no SDK object; every renderer uses it except the showKuaishouAd path.
     */
    private void reportExposure(AdInfo adInfo) {
        trackExposure(adInfo, null);
    }


    /**
     * clickDefaultSwitch false clears the AdInfo's click-default flag, while true leaves it
     * unchanged. The listener is notified before the null check. Event ad-83 is sent with req_id
     * as an empty string, and AdCoreLog gets getReqId().
     */
    private void trackClick(AdInfo adInfo, boolean clickDefaultSwitch) {
        if (innerListener != null) {
            innerListener.onAdClicked(adInfo);
        }

        if (adInfo != null) {
            if (!clickDefaultSwitch) {
                adInfo.setClickDefault(false);
            }
            adInfo.setRequestId(requestId);
            AdLog.debug("【广告视图】点击");
            HashMap<String, String> map = new HashMap<>();
            map.put("ad_source", adInfo.getAdSource() + "");
            map.put("slotId", adInfo.getSlotId());
            map.put("req_uid", adInfo.getReqUid());
            map.put("adCategory", adInfo.getAdCategory());
            map.put("location", adInfo.getLocation());
            map.put("req_id", "");

            map.put("ext", AdTrackerUtil.buildTrackingReport(adInfo));

            AdTracker.trackEvent("ad-83", map);

            AdCoreLog.report(AdModuleType.Reward, adInfo.getCategory() + "-" + adInfo.getLocation(),
                    AdEventType.Click, adInfo.getReqId(), 200, "广告点击成功", adInfo.getLogInfo());
        }
    }

    /**
     * SDK click callbacks come through here with clickDefaultSwitch false; only showApiAd calls
     * trackClick with true.
     */
    private void reportClick(AdInfo adInfo) {
        trackClick(adInfo, false);
    }


}

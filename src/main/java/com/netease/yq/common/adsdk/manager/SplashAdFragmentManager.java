/*
 * Picks and shows one splash ad fragment for a splash activity, and sends the app to its main page
 * when no ad can be shown. showSplashAd reads the back-to-foreground flag from the intent, records
 * the ad as the one showing, then tests the ad model in a fixed order to choose a fragment type,
 * and commits that fragment through showAdFragment. The manager is a process-wide singleton that
 * also acts as activity lifecycle callbacks. Those callbacks act only for the configured splash
 * activity class: they remember it when it starts, jump to main when it returns from a stop, and
 * clear all per-splash state when it is destroyed.
 */
package com.netease.yq.common.adsdk.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.aggregation.AggregationAdUtil;
import com.netease.yq.common.adsdk.aggregation.SplashAdFetcher;
import com.netease.yq.common.adsdk.controller.SDKImageAdvVC;
import com.netease.yq.common.adsdk.controller.SDKImageCTRAdvVC;
import com.netease.yq.common.adsdk.feeds.framework.SplashAdInfo;
import com.netease.yq.common.adsdk.fragment.BDAdFragment;
import com.netease.yq.common.adsdk.fragment.BDFeedsAdFragment;
import com.netease.yq.common.adsdk.fragment.BZAdFragment;
import com.netease.yq.common.adsdk.fragment.BaseAdvFragment;
import com.netease.yq.common.adsdk.fragment.CsjAdFragment;
import com.netease.yq.common.adsdk.fragment.CsjDrawFeedsAdFragment;
import com.netease.yq.common.adsdk.fragment.CsjFeedsAdFragment;
import com.netease.yq.common.adsdk.fragment.GdtAdFragment;
import com.netease.yq.common.adsdk.fragment.GdtFeedsAdFragment;
import com.netease.yq.common.adsdk.fragment.ImageAdvCTRFragment;
import com.netease.yq.common.adsdk.fragment.ImageAdvFragment;
import com.netease.yq.common.adsdk.fragment.ImageAdvRotationFragment;
import com.netease.yq.common.adsdk.fragment.KSAdFragment;
import com.netease.yq.common.adsdk.fragment.KSDrawFeedsAdFragment;
import com.netease.yq.common.adsdk.fragment.KSFeedsAdFragment;
import com.netease.yq.common.adsdk.fragment.MSAdFragment;
import com.netease.yq.common.adsdk.fragment.VideoAdvFragment;
import com.netease.yq.common.adsdk.fragment.VideoAdvRotationFragment;
import com.netease.yq.common.adsdk.fragment.VideoCTRAdvFragment;
import com.netease.yq.common.adsdk.fragment.ZYAdFragment;
import com.netease.yq.common.adsdk.fragment.ZYDrawAdFragment;
import com.netease.yq.common.adsdk.log.AdBootEventManager;
import com.netease.yq.common.adsdk.log.AdModuleType;
import com.netease.yq.common.adsdk.model.AdBootEvent;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.log.AdType;
import com.netease.yq.common.adsdk.tools.log.SplashLog;
import com.netease.yq.common.adsdk.tools.utils.AdSensorUtil;

/**
 * Holds state for one splash screen at a time: the shown fragment, the splash activity, the stop
 * flag and the auto-jump switch all live here until onActivityDestroyed resets them.
 */
public class SplashAdFragmentManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference whose construction is not yet visible.
     */
    private static volatile SplashAdFragmentManager instance;
    /**
     * Set by every matching branch of showSplashAd before showAdFragment runs, and cleared only
     * when the splash activity is destroyed.
     */
    private BaseAdvFragment currentFragment;
    private Activity currentActivity;   // 当前 Activity 引用
    /**
     * Set when the splash activity stops and consumed on its next start; without it a normal first
     * start could not be told apart from a return from the background.
     */
    private boolean wasStopped;        // 是否发生过 onStop
    /**
     * Lets callers turn off the jump on return; it goes back to true when the splash activity is
     * destroyed.
     */
    private boolean autoJump = true;   // 自动跳转标志

    /**
     * Per-call value, reset at the start of each showSplashAd and then passed to every fragment
     * and to every jumpToMain call.
     */
    boolean backToFore = false;

    private SplashAdFragmentManager() {}

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
     * exists, and the second check stops two threads that both saw null from creating two
     * instances.
     */
    public static SplashAdFragmentManager getInstance() {
        if (instance == null) {
            synchronized (SplashAdFragmentManager.class) {
                if (instance == null) {
                    instance = new SplashAdFragmentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requires currentFragment to be set already, because it is the fragment placed in the
     * container. The SDK show callback runs before the transaction. Success reports event yq_402.
     * Any exception from the callback or the transaction reports yq_403 and falls back to the main
     * page, so the user is never left on a blank splash.
     */
    private void showAdFragment(FragmentActivity owner, int container, SplashAdInfo splashAdInfo, String tag) {
        try {
            YQAdSdk.onSplashAdShow(owner, splashAdInfo.getAdModel());
            // replace drops whatever fragment the container held. commitAllowingStateLoss does not
            // throw if the activity has already saved its state, which can happen while the ad is
            // being loaded.
            owner.getSupportFragmentManager().beginTransaction().replace(container, currentFragment, tag).commitAllowingStateLoss();
            AdBootEventManager.getInstance().report(AdBootEvent.yq_402());
        }catch (Exception e){
            AdLog.error("【广告展示】onAdShow异常：" + e.getMessage());
            AdBootEventManager.getInstance().report(AdBootEvent.yq_403());
            //展示异常，跳转到主页
            YQAdSdk.jumpToMain(owner, backToFore);
        }
    }

    /**
     * Does nothing until onActivityStarted has seen the splash activity, and again after it is
     * destroyed, because currentActivity is null then.
     */
    public void jumpToMain() {
        if (currentActivity != null) {
            YQAdSdk.jumpToMain(currentActivity, backToFore);
        }
    }

    /**
     * Exactly one branch runs per call. Branch order matters: the first predicate that holds
     * decides the fragment, so a model that passes several checks gets the earliest one. Every
     * branch except the final else stores a new currentFragment and shows it under a tag that
     * names its fragment class.
     */
    public void showSplashAd(FragmentActivity owner, int container, SplashAdInfo splashAdInfo) {

        // Reset first so a value read by an earlier call is not reused when this owner has no
        // intent or no extra.
        backToFore = false;
        if (owner != null && owner.getIntent() != null) {
            backToFore = owner.getIntent().getBooleanExtra("from_back_to_fore", false);
        }
        AdLog.info("【广告展示】isBackToFore= " + backToFore);

        AdLog.info("【广告展示】adSource= " + splashAdInfo.getAdSource());

        if (splashAdInfo.getAdModel() != null) {
            AdLog.info("【广告展示】slotId= " + splashAdInfo.getAdModel().getSlotId());
            AdLog.info("【广告展示】slotType= " + splashAdInfo.getAdModel().getSlotType());
        }

        // Registered before the fragment exists so other code can see the showing ad. It is
        // released again in onActivityDestroyed.
        SplashAdFetcher.Companion.getInstance().setShowingAdInfo(splashAdInfo);

        if (splashAdInfo.isPreload()) {
            // Ad info that came from the preload service is being used now, so that service's
            // stored preload is cleared.
            PreloadSplashManager.Companion.getInstance().getPreloadService().clearPreload();
        }

        if (splashAdInfo.getAdModel() != null) {
            // The module is set on the model before any fragment receives it, so each fragment
            // gets a tagged model.
            splashAdInfo.getAdModel().setModule(AdModuleType.Splash, "STARTUP-1");
        }
        AggregationAdUtil adUtil = AggregationAdUtil.instance;
        // The Variant2 checks come before the Variant1 check further down, so a model matching
        // both shows the feeds fragment rather than CsjAdFragment.
        if(adUtil.isType1036Variant2(splashAdInfo.getAdModel())
                ||adUtil.isType1016Variant2(splashAdInfo.getAdModel())) {
            SplashLog.log("SplashAdFragmentManager", "CsjSplashFeedsAdFragment_tag");
            // The AdType follows isType1036 alone. For example, a model that passes
            // isType1016Variant2 but fails isType1036 gets AdType.CSJ; one that passes isType1036
            // gets AdType.CsjBidding.
            currentFragment = CsjFeedsAdFragment.newInstance(adUtil.isType1036(splashAdInfo.getAdModel())?AdType.CsjBidding:AdType.CSJ, splashAdInfo.getCsjFeedsAd(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】穿山甲信息流开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "CsjSplashFeedsAdFragment_tag");
        }else if(adUtil.isType1036Variant5(splashAdInfo.getAdModel())
                ||adUtil.isType1016Variant5(splashAdInfo.getAdModel())) {
            SplashLog.log("SplashAdFragmentManager", "CsjDrawFeedsAdFragment_tag");
            currentFragment = CsjDrawFeedsAdFragment.newInstance(adUtil.isType1036(splashAdInfo.getAdModel())?AdType.CsjBidding:AdType.CSJ, splashAdInfo.getCsjDrawAd(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】穿山甲draw信息流开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "CsjDrawFeedsAdFragment_tag");
        } else if(adUtil.isType1036Variant1(splashAdInfo.getAdModel())
                ||adUtil.isType1016Variant1(splashAdInfo.getAdModel())) {
            SplashLog.log("SplashAdFragmentManager", "CsjAdFragment_tag");
            currentFragment = CsjAdFragment.newInstance(adUtil.isType1036(splashAdInfo.getAdModel())?AdType.CsjBidding:AdType.CSJ, splashAdInfo.getCsjSplashAd(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】穿山甲开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "CsjAdFragment_tag");
        } else if(adUtil.isType1018Variant2(splashAdInfo.getAdModel())
                ||adUtil.isType1018Variant5(splashAdInfo.getAdModel())
                ||adUtil.isType1042Variant5(splashAdInfo.getAdModel())
                ||adUtil.isType1042Variant2(splashAdInfo.getAdModel())) {
            SplashLog.log("SplashAdFragmentManager", "GdtFeedsAdFragment_tag");
            currentFragment = GdtFeedsAdFragment.newInstance(splashAdInfo.getGdtFeedsAd(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】优量汇信息流开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "GdtFeedsAdFragment_tag");
        }else if(adUtil.isType1018OrType1042(splashAdInfo.getAdModel())) {
            SplashLog.log("SplashAdFragmentManager", "GdtAdFragment_tag");
            currentFragment = GdtAdFragment.newInstance(splashAdInfo.getGdtSplashAd(), splashAdInfo.getGdtSplashListener(), splashAdInfo.getAdModel(),backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】优量汇开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "GdtAdFragment_tag");
        }  else if(adUtil.isType1037(splashAdInfo.getAdModel())){
            SplashLog.log("SplashAdFragmentManager", "BZAdFragment_tag");
            currentFragment = BZAdFragment.newInstance(splashAdInfo.getBzSplashAd(), splashAdInfo.getBzSplashListener(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】倍孜开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "BZAdFragment_tag");

        }  else if(adUtil.isType1027(splashAdInfo.getAdModel())){
            SplashLog.log("SplashAdFragmentManager", "MSAdFragment_tag");
            currentFragment = MSAdFragment.newInstance(splashAdInfo.getMsSplashAd(), splashAdInfo.getAdModel(), splashAdInfo.getMsSplashListener(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】美数开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "MSAdFragment_tag");

        } else if(adUtil.isType1028Variant1(splashAdInfo.getAdModel())){
            SplashLog.log("SplashAdFragmentManager", "ZYAdFragment_tag");
            currentFragment = ZYAdFragment.newInstance(splashAdInfo.getZySplashAd(), splashAdInfo.getZySplashListener(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】章鱼开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "ZYAdFragment_tag");

        }  else if(adUtil.isType1028Variant5(splashAdInfo.getAdModel())){
            SplashLog.log("SplashAdFragmentManager", "ZYDrawAdFragment_tag");
            currentFragment = ZYDrawAdFragment.newInstance(splashAdInfo.getZyDrawAd(), splashAdInfo.getZyDrawListener(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】章鱼开屏draw广告展示");
            showAdFragment(owner, container, splashAdInfo, "ZYDrawAdFragment_tag");

        }else if(adUtil.isType1044Variant2(splashAdInfo.getAdModel())){
            SplashLog.log("SplashAdFragmentManager", "BDFeedsAdFragment_tag");
            currentFragment = BDFeedsAdFragment.newInstance(splashAdInfo, splashAdInfo.getBdFeedsAd(), splashAdInfo.getBdFeedsListener(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】百度开屏信息流广告展示");
            showAdFragment(owner, container, splashAdInfo, "BDFeedsAdFragment_tag");
        }else if(adUtil.isType1044Variant5(splashAdInfo.getAdModel())){
            SplashLog.log("SplashAdFragmentManager", "BDDrawFeedsAdFragment_tag");
            currentFragment = BDFeedsAdFragment.newInstance(splashAdInfo, splashAdInfo.getBdFeedsAd(), splashAdInfo.getBdFeedsListener(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】百度开屏draw信息流广告展示");
            showAdFragment(owner, container, splashAdInfo, "BDDrawFeedsAdFragment_tag");
        }else if(adUtil.isType1044Variant1(splashAdInfo.getAdModel())){
            SplashLog.log("SplashAdFragmentManager", "BDAdFragment_tag");
            currentFragment = BDAdFragment.newInstance(splashAdInfo.getBdSplashAd(), splashAdInfo.getBdSplashListener(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】百度开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "BDAdFragment_tag");

        } else if (adUtil.isType1045Variant1(splashAdInfo.getAdModel())) {
            SplashLog.log("SplashAdFragmentManager", "KSAdFragment_tag");
            currentFragment = KSAdFragment.newInstance(splashAdInfo.getKsSplashAd(), splashAdInfo.getKsSplashListener(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】快手开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "KSAdFragment_tag");
        } else if (adUtil.isType1045Variant3(splashAdInfo.getAdModel())) {
            SplashLog.log("SplashAdFragmentManager", "KSFeedsAdFragment_tag");
            AdLog.info("【广告展示】快手信息流开屏广告展示KSFeedsAdFragment:" + splashAdInfo.getKsFeedsAd() + " " + splashAdInfo.getAdModel());
            currentFragment = KSFeedsAdFragment.newInstance(splashAdInfo.getKsFeedsAd(), splashAdInfo.getKsFeedsListener(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】快手信息流开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "KSFeedsAdFragment_tag");
        } else if (adUtil.isType1045Variant5(splashAdInfo.getAdModel())) {
            SplashLog.log("SplashAdFragmentManager", "KSDrawFeedsAdFragment_tag");
            AdLog.info("【广告展示】快手信息流draw广告展示KSDrawFeedsAdFragment:" + splashAdInfo.getKsDrawAd() + " " + splashAdInfo.getAdModel());
            // Unlike KSFeedsAdFragment above, this fragment is built without a listener from the
            // ad info.
            currentFragment = KSDrawFeedsAdFragment.newInstance(splashAdInfo.getKsDrawAd(), splashAdInfo.getAdModel(), backToFore);
            currentFragment.setBackToFore(backToFore);
            AdLog.info("【广告展示】快手draw信息流开屏广告展示");
            showAdFragment(owner, container, splashAdInfo, "KSDrawFeedsAdFragment_tag");
        } else if (adUtil.isTextEmpty(splashAdInfo.getAdModel())) {
            try {
                // Extra4 or Extra5 both map to the CTR image fragment. Extra6 is tried only when
                // neither holds.
                if (adUtil.isUnclassifiedExtra4(splashAdInfo.getAdModel()) || adUtil.isUnclassifiedExtra5(splashAdInfo.getAdModel())) {
                    // 点摇滑一体
                    SplashLog.log("SplashAdFragmentManager", "ImageAdvCTRFragment_tag");
                    AdLog.info("【广告展示】DSP图片开屏广告展示 - 支持点摇滑一体");
                    currentFragment = ImageAdvCTRFragment.newInstance(new SDKImageCTRAdvVC(splashAdInfo.getAdModel()), backToFore);
                    currentFragment.setBackToFore(backToFore);
                    showAdFragment(owner, container, splashAdInfo, "ImageAdvCTRFragment_tag");
                } else if (adUtil.isUnclassifiedExtra6(splashAdInfo.getAdModel())) {
                    // 旋转，传感器不可用时退化到点摇滑
                    SplashLog.log("SplashAdFragmentManager", "ImageAdvRotationFragment_tag");
                    // Checked against the owner each time a splash ad is shown. When no sensor is
                    // found, the same CTR fragment and tag as the Extra4/Extra5 path are used.
                    if (AdSensorUtil.isSensorAvailable(owner)) {
                        AdLog.info("【广告展示】DSP图片开屏广告展示 - 支持旋转");
                        currentFragment = ImageAdvRotationFragment.newInstance(new SDKImageAdvVC(splashAdInfo.getAdModel()), backToFore);
                        currentFragment.setBackToFore(backToFore);
                        showAdFragment(owner, container, splashAdInfo, "ImageAdvRotationFragment_tag");
                    } else {
                        AdLog.info("【广告展示】DSP图片开屏广告展示 - 支持扭一扭传感器未开启，退化到点摇滑图片");
                        currentFragment = ImageAdvCTRFragment.newInstance(new SDKImageCTRAdvVC(splashAdInfo.getAdModel()), backToFore);
                        currentFragment.setBackToFore(backToFore);
                        showAdFragment(owner, container, splashAdInfo, "ImageAdvCTRFragment_tag");
                    }
                } else {
                    // 普通图片
                    SplashLog.log("SplashAdFragmentManager", "ImageAdvFragmentt_tag");
                    AdLog.info("【广告展示】DSP图片开屏广告展示 - 支持图片");
                    currentFragment = ImageAdvFragment.newInstance(new SDKImageAdvVC(splashAdInfo.getAdModel()), backToFore);
                    currentFragment.setBackToFore(backToFore);
                    // The tag string is used only for this transaction, so its spelling has to
                    // match wherever this fragment is looked up by tag.
                    showAdFragment(owner, container, splashAdInfo, "ImageAdvFragmentt_tag");
                }
            } catch (Throwable throwable) {
                AdLog.error("【广告展示】DSP图片开屏广告展示 异常：" + throwable.getMessage());
                //展示异常，跳转到主页
                YQAdSdk.jumpToMain(owner, backToFore);
            }
        } else if (adUtil.hasText(splashAdInfo.getAdModel())) {
            // Same selection order as the image branch, but for video fragments, and without its
            // own catch. Exceptions from newInstance here reach the caller, while those from the
            // show step are handled inside showAdFragment.
            if (adUtil.isUnclassifiedExtra4(splashAdInfo.getAdModel())
                    || adUtil.isUnclassifiedExtra5(splashAdInfo.getAdModel())) {
                // 点摇滑一体
                SplashLog.log("SplashAdFragmentManager", "videoCTRAdvFragment_tag");
                AdLog.info("【广告展示】DSP视频开屏广告展示 - 支持点摇滑一体");
                currentFragment = VideoCTRAdvFragment.newInstance(splashAdInfo.getAdModel(), backToFore);
                currentFragment.setBackToFore(backToFore);
                showAdFragment(owner, container, splashAdInfo, "videoCTRAdvFragment_tag");
            } else if (adUtil.isUnclassifiedExtra6(splashAdInfo.getAdModel())) {
                // 旋转，传感器不可用时退化到点摇滑
                SplashLog.log("SplashAdFragmentManager", "VideoAdvRotationFragment_tag");
                if (AdSensorUtil.isSensorAvailable(owner)) {
                    AdLog.info("【广告展示】DSP视频开屏广告展示 - 支持旋转");
                    currentFragment = VideoAdvRotationFragment.newInstance(splashAdInfo.getAdModel(), backToFore);
                    currentFragment.setBackToFore(backToFore);
                    showAdFragment(owner, container, splashAdInfo, "VideoAdvRotationFragment_tag");
                } else {
                    AdLog.info("【广告展示】DSP视频开屏广告展示 - 扭一扭传感器未开启，退化到点摇滑视频");
                    currentFragment = VideoCTRAdvFragment.newInstance(splashAdInfo.getAdModel(), backToFore);
                    currentFragment.setBackToFore(backToFore);
                    showAdFragment(owner, container, splashAdInfo, "videoCTRAdvFragment_tag");
                }
            } else {
                // 普通视频
                SplashLog.log("SplashAdFragmentManager", "videoAdvFragment_tag");
                AdLog.info("【广告展示】DSP视频开屏广告展示 - 支持视频");
                currentFragment = VideoAdvFragment.newInstance(splashAdInfo.getAdModel(), backToFore);
                currentFragment.setBackToFore(backToFore);
                showAdFragment(owner, container, splashAdInfo, "videoAdvFragment_tag");
            }
        } else {
            AdBootEventManager.getInstance().report(AdBootEvent.yq_403());
            //无匹配的广告类型，跳转到主页
            YQAdSdk.jumpToMain(owner, backToFore);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Acts only for the splash activity class, so other activities starting do not touch this
        // state.
        if (isSplashActivity(activity)) {
            currentActivity = activity;
            // A first start has wasStopped false and only records the activity. A start after
            // onActivityStopped, with autoJump still true, sends the user to main right away.
            if (wasStopped && autoJump) {
                // 从后台切回，执行跳转
                AdLog.info("【广告跳转】切换回广告页面，自动跳转主页");
                if (currentFragment != null) {
                    // Hands -1 to the fragment's scheduleAutoJump before this method jumps to main
                    // itself.
                    currentFragment.scheduleAutoJump(-1);
                }
                // The flag comes from the fragment when one exists, not from the backToFore field,
                // and defaults to false without a fragment.
                YQAdSdk.jumpToMain(activity, currentFragment != null ? currentFragment.isBackToFore() : false);
            }
            // 重置 stopped 标志
            wasStopped = false;
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (isSplashActivity(activity)) {
            // Only stops of the splash activity arm the jump on return.
            wasStopped = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Ends the per-splash lifecycle: the fetcher's showing ad is released, the fragment's ad
        // views are cleared, and the flags go back to their defaults so the next splash starts
        // fresh.
        if (isSplashActivity(activity)) {
            SplashAdFetcher.Companion.getInstance().release();
            if (currentFragment != null) {
                currentFragment.clearAdViews();
                currentFragment = null;
            }
            wasStopped = false;
            autoJump = true;
            currentActivity = null;
        }
    }

    /**
     * True from a successful fragment choice in showSplashAd until the splash activity is
     * destroyed.
     */
    public boolean hasFragment() {
        return currentFragment != null;
    }

    /**
     * Compares exact classes, so a subclass of the configured splash activity does not count, and
     * null returns false.
     */
    public boolean isSplashActivity(Activity activity) {
        return activity != null && activity.getClass().equals(YQAdSdk.config.getSplashActivityClass());
    }

    /**
     * Passing false keeps the splash activity in place when it returns from the background.
     * onActivityDestroyed sets this back to true.
     */
    public void setAutoJump(boolean autoJump) {
        this.autoJump = autoJump;
    }

}

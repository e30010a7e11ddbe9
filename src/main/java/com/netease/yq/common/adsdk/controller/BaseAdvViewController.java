/*
 * Binds an ad screen to its Activity and drives the timed jump from the ad to the app's main page.
 * scheduleAutoJump posts jumpToMainPage on a main-looper handler and replaces any pending jump. A
 * negative delay or cancelAutoJump clears the pending jump, and destroy clears both handlers and
 * nulls them. Subclasses hook the lifecycle methods and onViewReady, and AdOnClickEventListener
 * turns a single touch into a tap callback.
 */
package com.netease.yq.common.adsdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.activity.AdWebViewActivity;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.view.OnClickEventListener;

public class BaseAdvViewController extends AdvViewController {

    protected Activity activity;
    // 跳转主页及上报时传入的标记
    protected boolean autoJump;
    protected android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
    /**
     * Kept separate from mainHandler so that removeCallbacksAndMessages(null) here cancels only
     * jumps and leaves mainHandler's posts alone.
     */
    protected android.os.Handler jumpHandler = new android.os.Handler(Looper.getMainLooper());

    /**
     * Treats one touch event as both press and release: down and up get the same raw screen
     * coordinates before onSingleTapConfirmed2 runs. The activity's transition is then overridden
     * with the slide animations.
     */
    public abstract static class AdOnClickEventListener extends OnClickEventListener {
        public void handleTouch(Activity activity, View v, MotionEvent event) {
            setDownX(event.getRawX());
            setDownY(event.getRawY());

            setUpX(event.getRawX());
            setUpY(event.getRawY());

            onSingleTapConfirmed2(v, event);
            activity.overridePendingTransition(R.anim.yq_ad_slide_from_bottom, R.anim.yq_ad_slide_to_top);
        }
    }


    /**
     * A delay of zero or more takes effect only when an Activity is attached and implements
     * YQAdSdk.OnYQAdListener. Otherwise nothing happens, and any pending jump is not cancelled. A
     * negative delay such as -1 cancels instead. Example: 4000 drops any earlier pending jump,
     * then posts jumpToMainPage 4 s later.
     */
    protected void scheduleAutoJump(int delay) {
        if (delay>=0 && getActivity() != null && getActivity() instanceof YQAdSdk.OnYQAdListener) {
            if (jumpHandler != null) {
                AdLog.log("【广告跳转】BaseAdvViewController 自动跳转到主页 延迟：" + delay);
                jumpHandler.removeCallbacksAndMessages(null);
                jumpHandler.postDelayed(() -> jumpToMainPage(), delay);
            }
        } else if(delay<0){
            AdLog.log("【广告跳转】BaseAdvViewController 取消自动跳转到主页");
            if (jumpHandler != null) {
                jumpHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    private void jumpToMainPage() {
        YQAdSdk.navigateToMain(getActivity(), autoJump);
    }

    /**
     * 取消广告页面 自动跳转
     */
    public void cancelAutoJump() {
        if (jumpHandler != null) {
            AdLog.log("【广告跳转】BaseAdvViewController- cancelAutoJump()");
            jumpHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 从广告页面 跳转到WebView
     */
    public void openAdWebPage(String url, Bundle extras) {
        AdWebViewActivity.start(getActivity(), url, extras);
    }

    public BaseAdvViewController() {

    }

    public BaseAdvViewController(Activity activity) {
        super();
        attachActivity(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void attachActivity(Activity activity) {
        setActivity(activity);
    }

    /**
     * After this both handlers are null, so later scheduleAutoJump or cancelAutoJump calls do
     * nothing.
     */
    public void destroy() {
        AdLog.log("【广告跳转】关闭延迟消息 BaseAdvViewController destroy");
        if (jumpHandler != null) {
            jumpHandler.removeCallbacksAndMessages(null);
            jumpHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    public void onResume() {
    }

    public void onPause() {

    }

    public void onStop() {
    }

    public void onViewReady() {
    }

    public void setAutoJump(boolean autoJump) {
        this.autoJump = autoJump;
    }
}

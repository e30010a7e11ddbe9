package com.netease.bookshelf.eventbus.Event;

/**
 * 书架横幅关闭通知; hideBannerAd also hides the banner ad.
 */
public class CloseBannerAndAdEvent {
    private boolean hideBannerAd;

    public CloseBannerAndAdEvent(boolean hideBannerAd) {
        this.hideBannerAd = hideBannerAd;
    }

    public boolean isHideBannerAd() {
        return hideBannerAd;
    }
}

// Stand-in for the ByteDance CSJ (Pangle) ad SDK: a loaded feed ad; a picture ad, so it has no video to play.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    /** The video of an ad whose video the app plays itself. */
    public static class CustomizeVideo {
        public String getVideoUrl() {
            return null;
        }
    }

    private VideoAdListener videoAdListener;

    TTFeedAd(AdSlot slot, int index) {
        super(slot, index);
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.videoAdListener = listener;
    }

    public CustomizeVideo getCustomVideo() {
        return null;
    }
}

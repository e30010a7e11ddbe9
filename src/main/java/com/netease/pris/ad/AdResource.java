package com.netease.pris.ad;

import android.text.TextUtils;

import com.netease.ad.document.AdItem;

/**
 * The media of a cover ad: an image, or a video when the ad names one. The paths are the local
 * copies once they are there.
 */
public class AdResource {
    private final String videoUrl;
    private String imagePath;
    private String videoPath;
    private boolean videoReady;

    public AdResource(AdItem item) {
        videoUrl = item.getVideoURL();
    }

    public boolean isImage() {
        return TextUtils.isEmpty(videoUrl);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoReady(boolean videoReady) {
        this.videoReady = videoReady;
    }
}

/*
 * Holds a chosen cover ad: the screen-shaped image URL, a fallback URL, whether the fallback is
 * shown as a full cover, and an enabled flag that starts false.
 */
package com.netease.pris.ad;

public class CoverAd {
    private boolean cover;
    private boolean enabled = false;
    private String imageUrl;
    private String fallbackUrl;

    public boolean getCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }
}

package com.netease.yq.common.adsdk.ad.document;

import java.math.BigDecimal;
import java.util.List;

/**
 * Plain holder for one ad's fields. The only logic is the price floor in setFinalPrice. Arrays and
 * lists are stored and returned by reference, so caller changes show through.
 */
public class ExtraData {

    private String deepLink;
    private String iconUrl;
    private List<String> labels;
    private String adTitle;
    private String adDesc;
    private String token;
    private String videoUrl;
    private String imageUrl;
    private int maxShows;
    private boolean enabled;
    private String adId;
    private int imageHeight;
    private int imageWidth;
    private String clickUrl;
    private String landingPage;
    private int adType;
    private int bannerType;
    private int delay;
    private int loadTimeout;
    private int duration;
    private int closeTime;
    private int skipTime;
    private int priority;
    private int[] trackingPoints;
    private String htmlContent;
    private RewardSetting rewardSetting;//激励广告setting
    private int rewardMin;
    private int rewardAmount;


    /**
     * Floor for finalPrice. It should be set before any non-null price is passed to setFinalPrice.
     */
    private BigDecimal minPrice;
    private int sortOrder;
    private int showCount;
    /**
     * Defaults to 2 unless setVersion overrides it.
     */
    private int version = 2;

    /**
     * These transient fields are skipped by serialization that honours the modifier. They carry
     * per-request state, not ad content.
     */
    private transient int requestCode = 10001;
    private transient BigDecimal rawPrice;
    private transient BigDecimal finalPrice;
    private transient int retryCount;

    public BigDecimal getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(BigDecimal minPrice) {
        this.minPrice = minPrice;
    }

    /**
     * Clamps the stored price to at least minPrice. With minPrice 1.50: 1.20 is stored as 1.50,
     * 2.00 stays 2.00, and null becomes 1.50. If minPrice is null, a null price stores null, but a
     * non-null price throws NullPointerException inside compareTo.
     */
    public void setFinalPrice(BigDecimal finalPrice) {
        if (finalPrice == null) {
            this.finalPrice = minPrice;
        } else if (finalPrice.compareTo(minPrice) == -1) {
            this.finalPrice = minPrice;
        } else {
            this.finalPrice = finalPrice;
        }
    }

    public BigDecimal getFinalPrice() {
        return finalPrice;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getVersion() {
        return version;
    }

    public int getDelay() {
        return delay;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getTrackingPoints() {
        return trackingPoints;
    }

    public void setTrackingPoints(int[] trackingPoints) {
        this.trackingPoints = trackingPoints;
    }

    public int getMaxShows() {
        return maxShows;
    }

    public int getPriority() {
        return priority;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getToken() {
        return token;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setRewardSetting(RewardSetting rewardSetting) {
        this.rewardSetting = rewardSetting;
    }

    public RewardSetting getRewardSetting() {
        return rewardSetting;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRawPrice(BigDecimal rawPrice) {
        this.rawPrice = rawPrice;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setMaxShows(int maxShows) {
        this.maxShows = maxShows;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLoadTimeout(int loadTimeout) {
        this.loadTimeout = loadTimeout;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public BigDecimal getRawPrice() {
        return rawPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setRewardMin(int rewardMin) {
        this.rewardMin = rewardMin;
    }

    public int getRewardMin() {
        return rewardMin;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}

/*
 * Holds the settings and creative data of one ad as a mutable bean, with plain getters and setters
 * for content, layout, timing, reward, shake and pricing fields. Several extra getters expose one
 * field under more than one name, so they always agree with each other. The only logic is in
 * setFinalPrice, which raises any price below minPrice to minPrice, so minPrice has to be set
 * before a non-null price is passed. Fields marked transient hold runtime bookkeeping such as
 * prices, retry and shake counts; serializers that honor the modifier leave them out.
 */
package com.netease.yq.common.adsdk.ad.document;

import java.math.BigDecimal;
import java.util.List;

/**
 * Has no constructor of its own, so the implicit no-arg constructor leaves every field at its Java
 * default (0, false or null) except version, which starts at 2, and requestCode, which starts at
 * 10001. Setters store whatever they get, with no range or null checks.
 */
public class ExtraData {

    private String deepLink;
    private String iconUrl;
    /**
     * Stored by reference: setLabels keeps the caller's list and getLabels returns that same list,
     * so edits on either side show up in both.
     */
    private List<String> labels;
    private String adTitle;
    private String adDesc;
    private String token;
    private String videoUrl;
    private String imageUrl;
    private int maxShows;
    /**
     * isEnabled returns false until setEnabled(true) is called.
     */
    private boolean enabled;
    private String adId;
    /**
     * Also returned by getImageType, and through it by getLogoPosition and getLayoutStyle, so
     * setImageHeight changes all four results while setImageWidth changes none of them.
     */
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
    /**
     * Null until set; getTrackingPoints and setTrackingPoints pass the array itself, not a copy.
     */
    private int[] trackingPoints;
    private String htmlContent;
    private RewardSetting rewardSetting;//激励广告setting
    private int rewardMin;
    private int rewardAmount;


    /**
     * Floor for finalPrice and null by default. setFinalPrice calls compareTo on it whenever it
     * gets a non-null price, and BigDecimal.compareTo(null) throws NullPointerException, so this
     * must be set first.
     */
    private BigDecimal minPrice;
    private int sortOrder;
    private int showCount;
    /**
     * Starts at 2 and changes only through setVersion.
     */
    private int version = 2;

    /**
     * The class does not implement Serializable, so transient here matters only to serializers
     * that honor the modifier. requestCode keeps 10001 until setRequestCode is called; rawPrice
     * and finalPrice start null and retryCount starts at 0.
     */
    private transient int requestCode = 10001;
    /**
     * Stored exactly as given, with no floor, so unlike finalPrice it can be below minPrice or
     * null.
     */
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
     * Stores the larger of the given price and minPrice, treating null as "use minPrice". With
     * minPrice 1.50: null stores 1.50, 1.20 stores 1.50, 2.00 stores 2.00, and 1.5 stores 1.5
     * itself, because compareTo ignores scale and returns 0.
     */
    public void setFinalPrice(BigDecimal finalPrice) {
        if (finalPrice == null) {
            // When minPrice is also null, finalPrice stays null.
            this.finalPrice = minPrice;
        } else if (finalPrice.compareTo(minPrice) == -1) {
            this.finalPrice = minPrice;
        } else {
            this.finalPrice = finalPrice;
        }
    }

    /**
     * Null until setFinalPrice is first called, even when minPrice is set, because the floor is
     * applied only inside the setter.
     */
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


    // The fields of "extra_data" that the parser and the ad views read.
    private String adSourceName;
    private String adformId;
    private String advertiserType;
    /**
     * Kept apart from minPrice; setFinalPrice never reads it, so it does not cap or floor
     * finalPrice.
     */
    private BigDecimal apiMaxPrice;
    private int apiMaxPriceType;
    private int bootImgXMode;
    private int canClose;
    private boolean canReward;
    private String csjAdm;
    private String csjToken;
    private int exposureLimit;
    private int lockClickArea;
    /**
     * Stored as an int flag, not a boolean; getNonFullScreenMode returns the same value.
     */
    private int nonFullScreen;
    private String pos;
    /**
     * Read by getRockAngle, getShakeAngle and getAngle alike, so setRockAngle is the single place
     * that changes all three.
     */
    private int rockAngle;
    private int rockCount;
    private int rockSpeed;
    /**
     * Shared by reference through its getter and setter, in the same way as trackingPoints.
     */
    private int[] scaleLimit;
    private int shakeSpeedThreshold;
    private int shakeTimerInterval;
    /**
     * Backs six getters: getShowAdFlag, getAdMarkFlag, getAdHintType, getShowAdHint,
     * getIsShowTitle and getDisplayType all return this one value, so they can never differ from
     * one another.
     */
    private int showAdFlag;
    private int showCreativity;
    private String sponsorAdId;
    /**
     * Returned by getSponsorName, getMasterName, getAdvertiserName and getAdMasterName, so
     * setSponsorName updates all four.
     */
    private String sponsorName;
    private int swingAngle;
    /**
     * Stored and returned by reference, like labels; null until set.
     */
    private List<String> targetScenes;
    private String trackParamKey;
    private String trackParamValue;
    private int upslideRange;
    private int useTemplate;
    private String ylhToken;
    private int imageScaleType;
    private int imageCorners;
    private int picShowType;
    private int clickAreaType;
    /**
     * Also returned by getInteractionMode and getInteractionInfo.
     */
    private int interactionType;
    private int scaleType;
    private int noticeBarHeight;

    public String getAdSourceName() {
        return adSourceName;
    }

    public void setAdSourceName(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public String getAdformId() {
        return adformId;
    }

    public void setAdformId(String adformId) {
        this.adformId = adformId;
    }

    public String getAdvertiserType() {
        return advertiserType;
    }

    public void setAdvertiserType(String advertiserType) {
        this.advertiserType = advertiserType;
    }

    public BigDecimal getApiMaxPrice() {
        return apiMaxPrice;
    }

    public void setApiMaxPrice(BigDecimal apiMaxPrice) {
        this.apiMaxPrice = apiMaxPrice;
    }

    public int getApiMaxPriceType() {
        return apiMaxPriceType;
    }

    public void setApiMaxPriceType(int apiMaxPriceType) {
        this.apiMaxPriceType = apiMaxPriceType;
    }

    public int getBootImgXMode() {
        return bootImgXMode;
    }

    public void setBootImgXMode(int bootImgXMode) {
        this.bootImgXMode = bootImgXMode;
    }

    public int getCanClose() {
        return canClose;
    }

    public void setCanClose(int canClose) {
        this.canClose = canClose;
    }

    public boolean isCanReward() {
        return canReward;
    }

    public void setCanReward(boolean canReward) {
        this.canReward = canReward;
    }

    public String getCsjAdm() {
        return csjAdm;
    }

    public void setCsjAdm(String csjAdm) {
        this.csjAdm = csjAdm;
    }

    public String getCsjToken() {
        return csjToken;
    }

    public void setCsjToken(String csjToken) {
        this.csjToken = csjToken;
    }

    public int getExposureLimit() {
        return exposureLimit;
    }

    public void setExposureLimit(int exposureLimit) {
        this.exposureLimit = exposureLimit;
    }

    public int getLockClickArea() {
        return lockClickArea;
    }

    public void setLockClickArea(int lockClickArea) {
        this.lockClickArea = lockClickArea;
    }

    public int getNonFullScreen() {
        return nonFullScreen;
    }

    public void setNonFullScreen(int nonFullScreen) {
        this.nonFullScreen = nonFullScreen;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public int getRockAngle() {
        return rockAngle;
    }

    public void setRockAngle(int rockAngle) {
        this.rockAngle = rockAngle;
    }

    public int getRockCount() {
        return rockCount;
    }

    public void setRockCount(int rockCount) {
        this.rockCount = rockCount;
    }

    public int getRockSpeed() {
        return rockSpeed;
    }

    public void setRockSpeed(int rockSpeed) {
        this.rockSpeed = rockSpeed;
    }

    public int[] getScaleLimit() {
        return scaleLimit;
    }

    public void setScaleLimit(int[] scaleLimit) {
        this.scaleLimit = scaleLimit;
    }

    public int getShakeSpeedThreshold() {
        return shakeSpeedThreshold;
    }

    public void setShakeSpeedThreshold(int shakeSpeedThreshold) {
        this.shakeSpeedThreshold = shakeSpeedThreshold;
    }

    public int getShakeTimerInterval() {
        return shakeTimerInterval;
    }

    public void setShakeTimerInterval(int shakeTimerInterval) {
        this.shakeTimerInterval = shakeTimerInterval;
    }

    public int getShowAdFlag() {
        return showAdFlag;
    }

    public void setShowAdFlag(int showAdFlag) {
        this.showAdFlag = showAdFlag;
    }

    public int getShowCreativity() {
        return showCreativity;
    }

    public void setShowCreativity(int showCreativity) {
        this.showCreativity = showCreativity;
    }

    public String getSponsorAdId() {
        return sponsorAdId;
    }

    public void setSponsorAdId(String sponsorAdId) {
        this.sponsorAdId = sponsorAdId;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public int getSwingAngle() {
        return swingAngle;
    }

    public void setSwingAngle(int swingAngle) {
        this.swingAngle = swingAngle;
    }

    public List<String> getTargetScenes() {
        return targetScenes;
    }

    public void setTargetScenes(List<String> targetScenes) {
        this.targetScenes = targetScenes;
    }

    public String getTrackParamKey() {
        return trackParamKey;
    }

    public void setTrackParamKey(String trackParamKey) {
        this.trackParamKey = trackParamKey;
    }

    public String getTrackParamValue() {
        return trackParamValue;
    }

    public void setTrackParamValue(String trackParamValue) {
        this.trackParamValue = trackParamValue;
    }

    public int getUpslideRange() {
        return upslideRange;
    }

    public void setUpslideRange(int upslideRange) {
        this.upslideRange = upslideRange;
    }

    public int getUseTemplate() {
        return useTemplate;
    }

    public void setUseTemplate(int useTemplate) {
        this.useTemplate = useTemplate;
    }

    public String getYlhToken() {
        return ylhToken;
    }

    public void setYlhToken(String ylhToken) {
        this.ylhToken = ylhToken;
    }

    public int getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(int imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    public int getImageCorners() {
        return imageCorners;
    }

    public void setImageCorners(int imageCorners) {
        this.imageCorners = imageCorners;
    }

    public int getPicShowType() {
        return picShowType;
    }

    public void setPicShowType(int picShowType) {
        this.picShowType = picShowType;
    }

    public int getClickAreaType() {
        return clickAreaType;
    }

    public void setClickAreaType(int clickAreaType) {
        this.clickAreaType = clickAreaType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public int getNoticeBarHeight() {
        return noticeBarHeight;
    }

    public void setNoticeBarHeight(int noticeBarHeight) {
        this.noticeBarHeight = noticeBarHeight;
    }

    // The shake interaction's settings under the names the ad views read them by.
    public int getShakeSpeed() {
        // Same value as getRockSpeed; only setRockSpeed changes it.
        return rockSpeed;
    }

    public int getShakeCount() {
        // Same value as getRockCount.
        return rockCount;
    }

    public int getShakeAngle() {
        return rockAngle;
    }

    /**
     * Same value as getShakeAngle and getRockAngle.
     */
    public int getAngle() {
        return rockAngle;
    }

    /**
     * Reads picShowType, so it always matches getPicShowType.
     */
    public int getShowType() {
        return picShowType;
    }

    /** The display type of the image, the same value as imageHeight carries for other platforms' ads. */
    public int getImageType() {
        // Returns imageHeight as stored, with no mapping, so any value set through setImageHeight
        // comes back here unchanged.
        return imageHeight;
    }

    /** The label of the ad's source shown on the ad; the source's name unless one is given. */
    public String getAdSourceText() {
        // Reads adSourceName directly, so it is null whenever no source name was set.
        return adSourceName;
    }

    /** Whether the ad mark is shown. */
    public int getAdMarkFlag() {
        return showAdFlag;
    }

    /** The advertiser's name shown under the splash ad. */
    public String getMasterName() {
        return sponsorName;
    }

    public String getAdvertiserName() {
        return sponsorName;
    }

    public String getAdMasterName() {
        return sponsorName;
    }

    /** Where the app logo goes, as getImageType: 0 full image with logo, 1 image above the logo, 2 no logo. */
    public int getLogoPosition() {
        // Delegates to getImageType, so it and getLayoutStyle follow any change to that method or
        // to imageHeight.
        return getImageType();
    }

    /** 1 when the "ad" hint is shown. */
    public int getAdHintType() {
        return showAdFlag;
    }

    public int getShowAdHint() {
        return showAdFlag;
    }

    public int getIsShowTitle() {
        return showAdFlag;
    }

    /** 1 when the ad label is shown. */
    public int getDisplayType() {
        return showAdFlag;
    }

    /** Which container a network splash ad goes in, as getImageType. */
    public int getLayoutStyle() {
        return getImageType();
    }

    /** The interaction the splash asks for (1 click, 2 slide, 3 shake). */
    public int getInteractionMode() {
        // Returns interactionType as stored; no mapping or range check is applied, so any int set
        // through setInteractionType passes through.
        return interactionType;
    }

    /**
     * Same value as getInteractionMode.
     */
    public int getInteractionInfo() {
        return interactionType;
    }

    public int getNonFullScreenMode() {
        return nonFullScreen;
    }

    /**
     * Kept only in memory: transient, starting at zero, and raised only by playShakeAnim and
     * reportShake.
     */
    private transient int shakeAnimPlays;
    private transient int shakeReports;

    /** Counts a start of the shake guide animation for this ad. */
    public void playShakeAnim() {
        // Each call adds one; nothing in this class caps or resets the count.
        shakeAnimPlays++;
    }

    /** Counts a report of this ad's shake interaction. */
    public void reportShake() {
        // Counted apart from shakeAnimPlays, so reports and animation starts are tallied
        // independently.
        shakeReports++;
    }
}

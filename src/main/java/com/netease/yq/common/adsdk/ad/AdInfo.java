package com.netease.yq.common.adsdk.ad;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.ad.document.AdItem;
import com.netease.yq.common.adsdk.ad.document.AdMonitorParam;
import com.netease.yq.common.adsdk.ad.document.DetailElement;
import com.netease.yq.common.adsdk.ad.document.EventTrackItem;
import com.netease.yq.common.adsdk.ad.document.ExtraData;
import com.netease.yq.common.adsdk.ad.document.MMATracking;
import com.netease.yq.common.adsdk.ad.document.trackObject.Reward;
import com.netease.yq.common.adsdk.ad.document.trackObject.TrackObjectMap;
import com.netease.yq.common.adsdk.log.AdModuleType;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.log.AdType;
import com.netease.yq.common.adsdk.track.AdTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One ad as the ad server sent it (its {@link AdItem}), with what the SDK learns while the ad is
 * loaded, bid on, shown and clicked. The ad's platform (ad_source) names the network that serves
 * it (1016 CSJ, 1018 GDT, 1027 Meishu, 1028 Octopus, 1036 CSJ bidding, 1037 Beizi, 1042 GDT
 * waterfall, 1044 Baidu, 1045 Kuaishou, 1048 Huichuan; any other is the ad server's own ad), and
 * its type (slotIdType) the kind of slot: 1 splash, 2 feed, 3 reward video, 4 interstitial,
 * 5 draw. Several members are read under more than one name; those names lead to one value.
 */
public class AdInfo {
    /** The shake and source settings of an ad, from its extra data. */
    public static class DspInfo {
        private final ExtraData extraData;
        private final int type;

        DspInfo(ExtraData extraData, int type) {
            this.extraData = extraData;
            this.type = type;
        }

        public String getName() {
            return extraData == null ? null : extraData.getAdSourceName();
        }

        public int getType() {
            return type;
        }

        public int getShakeSpeed() {
            return extraData == null ? 0 : extraData.getShakeSpeed();
        }

        public int getShakeCount() {
            return extraData == null ? 0 : extraData.getShakeCount();
        }

        public int getShakeAngle() {
            return extraData == null ? 0 : extraData.getShakeAngle();
        }
    }

    /** The rotation interaction's settings. */
    public static class InteractConfig {
        private final int rotateThreshold;

        InteractConfig(int rotateThreshold) {
            this.rotateThreshold = rotateThreshold;
        }

        public int getRotateThreshold() {
            return rotateThreshold;
        }
    }

    private final AdItem adItem;
    private final String localReqId = UUID.randomUUID().toString();
    private final long createdAt = SystemClock.elapsedRealtime();

    private String requestId;
    private String trackingExtData;
    private AdModuleType moduleType = AdModuleType.Other;
    private String moduleId;
    private boolean fromCache;
    private int prefetched;
    private int playAgainCount;
    private long serverBeginTime;
    private long secondBeginTime;
    private BigDecimal secondPrice;
    private String lossReason;
    private int winnerSource;

    private boolean exposed;
    private long shownAt;
    private long costTime;
    private long stayTime;
    private boolean clicked;
    private boolean clickable = true;
    private boolean clickHandled;
    private boolean clickPending;
    private boolean firstClick;
    private boolean clickDefault;
    private boolean awakened;
    private boolean reusable;
    private boolean tracked;
    private boolean mute = true;
    private boolean countDownTimeOut;
    private boolean timeout;
    private int rewardState;
    private int reward;
    private boolean costTimeReported;
    private boolean viewingTimeReported;
    private int videoPlayedSeconds;

    public AdInfo(AdItem adItem) {
        this.adItem = adItem;
        this.serverBeginTime = adItem.getTimestamp();
    }

    // ---- the ad item and its parts ----

    public AdItem getAdItem() {
        return adItem;
    }

    public AdItem getAdData() {
        return adItem;
    }

    public AdItem getAdContent() {
        return adItem;
    }

    public AdItem getAdDetail() {
        return adItem;
    }

    public AdItem getResponse() {
        return adItem;
    }

    public AdItem getEventTrackDocument() {
        return adItem;
    }

    public ExtraData getExtraData() {
        return adItem.getExtraData();
    }

    public DspInfo getDspInfo() {
        return new DspInfo(getExtraData(), getAdType());
    }

    public DspInfo getSourceInfo() {
        return getDspInfo();
    }

    public InteractConfig getInteractConfig() {
        ExtraData ed = getExtraData();
        return ed == null ? null : new InteractConfig(ed.getSwingAngle());
    }

    // ---- identity and request ----

    public String getId() {
        return adItem.getId();
    }

    public String getAdId() {
        return adItem.getAdId();
    }

    public String getUid() {
        return adItem.getAdId();
    }

    public String getFlightId() {
        return adItem.getFlightId();
    }

    public String getPlanId() {
        return adItem.getFlightId();
    }

    public String getCreativeId() {
        return adItem.getId();
    }

    public String getConvertKey() {
        return adItem.getId();
    }

    public String getDownloadConvertKey() {
        return adItem.getId();
    }

    public String getConvertParamId() {
        return adItem.getId();
    }

    public String getCategory() {
        return adItem.getCategory();
    }

    public String category() {
        return getCategory();
    }

    public String getAdCategory() {
        return getCategory();
    }

    public String getLocation() {
        return adItem.getLocation();
    }

    public String location() {
        return getLocation();
    }

    public String getReqId() {
        return requestId != null ? requestId : adItem.getReqId();
    }

    public String getAdRequestId() {
        return getReqId();
    }

    public String getRequestId() {
        return getReqId();
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /** The request id of the session this ad was requested in. */
    public String getBindReqId() {
        return adItem.getReqId();
    }

    public String getReqUid() {
        return adItem.getReqUid();
    }

    public String reqUid() {
        return getReqUid();
    }

    public String getTrackId() {
        return getReqUid();
    }

    public String getTrackingId() {
        return getReqUid();
    }

    public String getTraceId() {
        return getReqUid();
    }

    /** An id made for this ad on this device, for the SDK's own logs. */
    public String getLocalReqId() {
        return localReqId;
    }

    public String localReqId() {
        return localReqId;
    }

    public String getUserId() {
        return com.netease.yq.common.adsdk.YQAdSdk.config == null ? null : com.netease.yq.common.adsdk.YQAdSdk.config.getUserId();
    }

    /** The ad's slot on its network. */
    public String getSlotId() {
        return adItem.getSlotId();
    }

    public String slotId() {
        return getSlotId();
    }

    public String getPlatformInfo() {
        return getSlotId();
    }

    public String getPlatformSlotId() {
        return getSlotId();
    }

    public String getCodeId() {
        return getSlotId();
    }

    public String getPlacementId() {
        return getSlotId();
    }

    public String getAdUnitId() {
        return getSlotId();
    }

    /** The slot record the ad was served for (its category and location). */
    public AdItem getAdSlot() {
        return adItem;
    }

    public String getRequestSlotId() {
        return getSlotId();
    }

    /** The ad position of the app that the ad fills (extra data "pos"). */
    public String getPosId() {
        ExtraData ed = getExtraData();
        return ed == null ? null : ed.getPos();
    }

    public String posId() {
        return getPosId();
    }

    public String getPositionId() {
        return getPosId();
    }

    public String getAdPositionId() {
        return getPosId();
    }

    /** The network that serves the ad (ad_source). */
    public int getAdSource() {
        return adItem.getAdSource();
    }

    public int adSource() {
        return getAdSource();
    }

    public int getSource() {
        return getAdSource();
    }

    public int source() {
        return getAdSource();
    }

    public int getPlatformId() {
        return getAdSource();
    }

    public int getType() {
        return getAdSource();
    }

    public int getPlatform() {
        return getAdSource();
    }

    /** The kind of slot (slotIdType). */
    public int getAdType() {
        return adItem.getSlotType();
    }

    public int getSubType() {
        return getAdType();
    }

    public int getSlotType() {
        return adItem.getSlotType();
    }

    public int getAdStyle() {
        return adItem.getStyle();
    }

    /** The server's ad type (ad_type). */
    public int getServerAdType() {
        return adItem.getAdType();
    }

    public String getAdSourceName() {
        ExtraData ed = getExtraData();
        return ed == null ? null : ed.getAdSourceName();
    }

    public String getSourceName() {
        return getAdSourceName();
    }

    public String sourceName() {
        return getAdSourceName();
    }

    public String getDspName() {
        return getAdSourceName();
    }

    public String getAdvertiserType() {
        ExtraData ed = getExtraData();
        return ed == null ? null : ed.getAdvertiserType();
    }

    public int getPreload() {
        return adItem.getPreload();
    }

    public int getPriority() {
        ExtraData ed = getExtraData();
        return ed == null ? -1 : ed.getPriority();
    }

    public int getAdIndex() {
        return getPriority();
    }

    public int getAggregationType() {
        return AggregationType.of(this);
    }

    /** Whether the ad came from the preload cache rather than a request made now. */
    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public int getPrefetched() {
        return prefetched;
    }

    public void setPrefetched(int prefetched) {
        this.prefetched = prefetched;
    }

    public int getPlayAgainCount() {
        return playAgainCount;
    }

    public void setPlayAgainCount(int playAgainCount) {
        this.playAgainCount = playAgainCount;
    }

    public long getServerBeginTime() {
        return serverBeginTime;
    }

    /** The replay and timing state as JSON, the form the ad's extension values read it back from. */
    public String getExtJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("playAgainCount", playAgainCount);
            json.put("prefetched", prefetched);
            json.put("secondBeginTime", secondBeginTime);
            json.put("serverBeginTime", serverBeginTime);
        } catch (JSONException ignore) {
        }
        return json.toString();
    }

    public long getSecondBeginTime() {
        return secondBeginTime;
    }

    public void setSecondBeginTime(long secondBeginTime) {
        this.secondBeginTime = secondBeginTime;
    }

    // ---- module of the SDK that shows the ad ----

    public void setModule(AdModuleType type, String id) {
        setModuleInfo(type, id);
    }

    public void setModuleInfo(AdModuleType type, String id) {
        this.moduleType = type;
        this.moduleId = id;
    }

    public AdModuleType getModuleType() {
        return moduleType;
    }

    public AdModuleType moduleType() {
        return moduleType;
    }

    public AdModuleType getAdPlatform() {
        return moduleType;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleId;
    }

    // ---- what the ad shows ----

    public String getTitle() {
        return adItem.getMainTitle();
    }

    public String getMainTitle() {
        return adItem.getMainTitle();
    }

    public String getSubTitle() {
        return adItem.getSubTitle();
    }

    public String getButtonTitle() {
        return adItem.getButtonTitle();
    }

    /** The notice shown on a shake, slide or rotation ad, e.g. "摇一摇". */
    public String getNoticeText() {
        return adItem.getTitle2();
    }

    public String getGuideNotice() {
        return getNoticeText();
    }

    public String getShakeNotice() {
        return getNoticeText();
    }

    public String getShakeText() {
        return getNoticeText();
    }

    public String getShakeTips() {
        return getNoticeText();
    }

    public String getImageUrl() {
        return adItem.getImgURL();
    }

    public String getImagePath() {
        return getImageUrl();
    }

    public String getVideoUrl() {
        return adItem.getVideoURL();
    }

    /** The video, the first content an ad shows when it has one. */
    public String getPrimaryContent() {
        return getVideoUrl();
    }

    /** The image. */
    public String getSecondaryContent() {
        return getImageUrl();
    }

    public String getIconUrl() {
        return adItem.getSponsorAvatar();
    }

    public String getAvatarUrl() {
        return adItem.getSponsorAvatar();
    }

    public String getNickName() {
        return adItem.getSponsorName();
    }

    public String getAdMasterName() {
        return adItem.getSponsorName();
    }

    public String getAppName() {
        return getActionParam("product_name");
    }

    public List<DetailElement> getDetailElements() {
        return adItem.getResUrlDetail();
    }

    public String getActionParam(String key) {
        if (adItem.getActionParams() == null) {
            return null;
        }
        Object value = adItem.getActionParams().get(key);
        return value == null ? null : value.toString();
    }

    public String getClickUrl() {
        return getActionParam("link_url");
    }

    public String getLandingUrl() {
        return getClickUrl();
    }

    public String getDeeplink() {
        return getActionParam("deeplink");
    }

    public String getDeepLink() {
        return getDeeplink();
    }

    public String getDeeplinkUrl() {
        return getDeeplink();
    }

    public String getTrackingUrl() {
        return adItem.getMonitorClickUrl();
    }

    public boolean isDownloadType() {
        return "2".equals(getActionParam("target_action"));
    }

    public boolean isOpenType() {
        return !isDownloadType();
    }

    /** The splash settings of the ad (its extra data), or null. */
    public ExtraData getSplashConfig() {
        return getExtraData();
    }

    public ExtraData getSplashInfo() {
        return getExtraData();
    }

    public ExtraData getSplashExt() {
        return getExtraData();
    }

    public ExtraData getSplashExtra() {
        return getExtraData();
    }

    public ExtraData getSplashStyle() {
        return getExtraData();
    }

    /** Seconds the ad must show before it rewards (the reward condition of its track items). */
    public int getMinShowSec() {
        Reward reward = rewardCondition();
        return reward == null ? 0 : reward.minShowSec;
    }

    /** Seconds the reward countdown runs: the reward's minimum show time. */
    public int getCountdownSeconds() {
        return getMinShowSec();
    }

    public int getMinShowSeconds() {
        return getMinShowSec();
    }

    /** Seconds the user must stay on the ad after clicking it to be rewarded. */
    public int getMinStaySec() {
        Reward reward = rewardCondition();
        return reward == null ? 0 : reward.minStaySec;
    }

    /** The first reward condition among the ad's track items, or null. */
    private Reward rewardCondition() {
        if (adItem.getEventTrackItems() == null) {
            return null;
        }
        for (EventTrackItem item : adItem.getEventTrackItems()) {
            TrackObjectMap objects = item.getTrackObjectMap();
            if (objects != null && objects.getRewards() != null && !objects.getRewards().isEmpty()) {
                return objects.getRewards().get(0);
            }
        }
        return null;
    }

    public int getStaySeconds() {
        return getMinStaySec();
    }

    public int getRewardSeconds() {
        return getMinStaySec();
    }

    /** How long the ad shows, in seconds. */
    public int getDisplaySeconds() {
        try {
            return (int) Float.parseFloat(adItem.getShowTime());
        } catch (Exception e) {
            return 0;
        }
    }

    public int getDuration() {
        return getDisplaySeconds();
    }

    public int getDelaySeconds() {
        ExtraData ed = getExtraData();
        return ed == null ? 0 : ed.getDelay();
    }

    public int getTimeoutSeconds() {
        ExtraData ed = getExtraData();
        return ed == null ? 0 : ed.getLoadTimeout();
    }

    // ---- bidding ----

    public int getBidMode() {
        return adItem.getBidMode();
    }

    /** Whether the network's own price takes part in the bid (client bidding). */
    public boolean isBiddingAd() {
        return adItem.isBidModeClient();
    }

    /** The ad's price in yuan. */
    public BigDecimal getBidPrice() {
        return adItem.getBidPrice();
    }

    public BigDecimal getPrice() {
        return getBidPrice();
    }

    public BigDecimal getEcpm() {
        return getBidPrice();
    }

    public BigDecimal getVipPrice() {
        return getBidPrice();
    }

    public BigDecimal getBidFloor() {
        return adItem.getBidFloor();
    }

    public BigDecimal getBidFactor() {
        return adItem.getBidFactor();
    }

    public BigDecimal getPriceRatio() {
        return adItem.getBidFactor() == null ? BigDecimal.ONE : adItem.getBidFactor();
    }

    /** Sets the price the network offered, in yuan. */
    public void updateBidPrice(BigDecimal price) {
        adItem.setBidPrice(price);
    }

    public void setBidPrice(BigDecimal price) {
        updateBidPrice(price);
    }

    public void setPrice(BigDecimal price) {
        updateBidPrice(price);
    }

    public void setEcpm(BigDecimal price) {
        updateBidPrice(price);
    }

    public void setEcpmPrice(BigDecimal price) {
        updateBidPrice(price);
    }

    public void setVipPrice(BigDecimal price) {
        updateBidPrice(price);
    }

    /** The token the network's bidding load takes. */
    public String getToken() {
        ExtraData ed = getExtraData();
        if (ed == null) {
            return null;
        }
        return getAdSource() == 1036 ? ed.getCsjAdm() : ed.getYlhToken();
    }

    public String getBidToken() {
        return getToken();
    }

    public String getBidId() {
        return getReqUid();
    }

    public BigDecimal getSecondPrice() {
        return secondPrice;
    }

    public void setSecondPrice(BigDecimal secondPrice) {
        this.secondPrice = secondPrice;
    }

    public String getLossReason() {
        return lossReason;
    }

    public void setLossReason(String lossReason) {
        this.lossReason = lossReason;
    }

    public int getWinnerSource() {
        return winnerSource;
    }

    public void setWinnerSource(int winnerSource) {
        this.winnerSource = winnerSource;
    }

    // ---- report extras ----

    /** The ad's base facts, as the SDK's logs and reports carry them. */
    private JSONObject baseInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("adId", getAdId());
            json.put("adSource", getAdSource());
            json.put("slotId", getSlotId());
            json.put("category", getCategory());
            json.put("location", getLocation());
            json.put("reqUid", getReqUid());
            json.put("localReqId", localReqId);
            json.put("bidMode", getBidMode());
            json.put("bidPrice", getBidPrice());
        } catch (Exception e) {
            AdLog.error("AdInfo", "base info: " + e);
        }
        return json;
    }

    public String getExtraInfo() {
        return baseInfoJson().toString();
    }

    public String extraMessage() {
        return getExtraInfo();
    }

    public String getExtra() {
        return getExtraInfo();
    }

    public String getExtInfo() {
        return getExtraInfo();
    }

    public String getAdExtra() {
        return getExtraInfo();
    }

    public String getReportExtra() {
        return getExtraInfo();
    }

    public String getClickExtra() {
        return getExtraInfo();
    }

    public String getTrackExtra() {
        return getExtraInfo();
    }

    public String getExt() {
        return getExtraInfo();
    }

    public String getExtParam() {
        return getExtraInfo();
    }

    public String getLogExtra() {
        return getExtraInfo();
    }

    public String getLogInfo() {
        return getExtraInfo();
    }

    public String getLogSlot() {
        return getSlotId();
    }

    public int getLogSource() {
        return getAdSource();
    }

    public String getTrackingExtData() {
        return trackingExtData;
    }

    public void setTrackingExtData(String trackingExtData) {
        this.trackingExtData = trackingExtData;
    }

    // ---- exposure ----

    /** Marks the ad shown (once) and sends its show monitor urls. */
    public void markExposed() {
        if (exposed) {
            return;
        }
        exposed = true;
        shownAt = SystemClock.elapsedRealtime();
        costTime = shownAt - createdAt;
        MMATracking.reportExposes(adItem.getMonitorList());
    }

    public boolean isExposed() {
        return exposed;
    }

    public void markShown() {
        markExposed();
    }

    public void recordExposure() {
        markExposed();
    }

    public void prepareExposure() {
        shownAt = SystemClock.elapsedRealtime();
    }

    public void onShown() {
        markExposed();
    }

    public void reportShow() {
        markExposed();
    }

    public void reportDelayedShow() {
        markExposed();
    }

    // ---- clicks ----

    /** Sends the ad's click monitor urls and reports the click. */
    public void onClick(Context context, AdMonitorParam param, AdType type, Map<String, String> extraParams) {
        clicked = true;
        if (param == null) {
            param = new AdMonitorParam();
        }
        param.setAdInfo(this);
        MMATracking.reportClicks(adItem.getMonitorList(), param, null);
        Map<String, String> data = new HashMap<>();
        if (extraParams != null) {
            data.putAll(extraParams);
        }
        data.put("ad_source", String.valueOf(getAdSource()));
        data.put("slotId", getSlotId());
        data.put("adCategory", getCategory());
        data.put("location", getLocation());
        data.put("req_uid", getReqUid());
        data.put("adType", type == null ? "" : type.getTypeName());
        AdTracker.trackEvent("ad-2", data);
    }

    public boolean getClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean getClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setCanClick(boolean canClick) {
        this.clickable = canClick;
    }

    public boolean getClickHandled() {
        return clickHandled;
    }

    public void setClickHandled(boolean clickHandled) {
        this.clickHandled = clickHandled;
    }

    public boolean isClickPending() {
        return clickPending;
    }

    public void setClickPending(boolean clickPending) {
        this.clickPending = clickPending;
    }

    public boolean isFirstClick() {
        return firstClick;
    }

    public void setFirstClick(boolean firstClick) {
        this.firstClick = firstClick;
    }

    public boolean isClickDefault() {
        return clickDefault;
    }

    public void setClickDefault(boolean clickDefault) {
        this.clickDefault = clickDefault;
    }

    public boolean isAwakened() {
        return awakened;
    }

    public void setAwakened(boolean awakened) {
        this.awakened = awakened;
    }

    public boolean isReusable() {
        return reusable;
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    // ---- timing ----

    /** Milliseconds from the ad's arrival to its show; 0 until it is shown. */
    public long getCostTime() {
        return costTime;
    }

    public long getCostTimeSeconds() {
        return costTime / 1000;
    }

    /** Milliseconds the ad has been on screen. */
    public long getViewingTime() {
        return shownAt == 0 ? 0 : (stayTime > 0 ? stayTime : SystemClock.elapsedRealtime() - shownAt);
    }

    public long getStayTime() {
        return getViewingTime();
    }

    public long getEnterStayMillis() {
        return getViewingTime();
    }

    /** Ends the ad's time on screen. */
    public void stopTiming() {
        if (shownAt > 0 && stayTime == 0) {
            stayTime = SystemClock.elapsedRealtime() - shownAt;
        }
    }

    public void stopAdTimer() {
        stopTiming();
    }

    public void endDisplay() {
        stopTiming();
    }

    public void reportStay() {
        stopTiming();
    }

    public void markCostTimeReported() {
        costTimeReported = true;
    }

    public void markViewingTimeReported() {
        viewingTimeReported = true;
    }

    public void markTimeout() {
        timeout = true;
    }

    public void onTimeout() {
        timeout = true;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setIsCountDownTimeOut(boolean countDownTimeOut) {
        this.countDownTimeOut = countDownTimeOut;
    }

    // ---- reward ----

    public void setRewardState(int state) {
        this.rewardState = state;
    }

    public void setRewardStatus(int state) {
        this.rewardState = state;
    }

    public int getRewardState() {
        return rewardState;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getReward() {
        return reward;
    }

    public String getRewardInfoId() {
        return getReqUid();
    }

    // ---- video progress, reported to the video monitor urls ----

    /** The video started or resumed at the given second. */
    public void reportVideoStart(int playedSeconds) {
        videoPlayedSeconds = playedSeconds;
        MMATracking.sendVideoStartMonitors(adItem.getVideoMonitors());
    }

    /** The video ended at the given second. */
    public void reportVideoEnd(int playedSeconds) {
        videoPlayedSeconds = playedSeconds;
        MMATracking.sendVideoEndMonitors(adItem.getVideoMonitors());
    }

    /** The video was played through. */
    public void reportVideoComplete(int playedSeconds) {
        videoPlayedSeconds = playedSeconds;
        MMATracking.sendVideoProgressMonitors(adItem.getVideoMonitors());
    }

    /** The video passed a quartile. */
    public void reportVideoQuartile(int playDuration) {
        videoPlayedSeconds = playDuration;
        MMATracking.sendVideoProgressMonitors(adItem.getVideoMonitors());
    }

    /** The video passed its midpoint. */
    public void reportVideoMidpoint(int playDuration) {
        videoPlayedSeconds = playDuration;
        MMATracking.sendVideoProgressMonitors(adItem.getVideoMonitors());
    }

    /** The splash video started playing. */
    public void reportPlayStart() {
        MMATracking.sendVideoStartMonitors(adItem.getVideoMonitors());
    }

    /** The splash video passed its first quarter. */
    public void reportPlay1Div4() {
        MMATracking.sendVideoProgressMonitors(adItem.getVideoMonitors());
    }

    /** The splash video passed its half. */
    public void reportPlay2Div4() {
        MMATracking.sendVideoProgressMonitors(adItem.getVideoMonitors());
    }

    /** The splash video passed its third quarter. */
    public void reportPlay3Div4() {
        MMATracking.sendVideoProgressMonitors(adItem.getVideoMonitors());
    }

    /** The splash video played to its end. */
    public void reportPlay4Div4() {
        MMATracking.sendVideoEndMonitors(adItem.getVideoMonitors());
    }

    @Override
    public String toString() {
        return "AdInfo" + baseInfoJson();
    }

    /** The aggregation kind of an ad: 1 when a network serves it, 0 for the ad server's own ads. */
    private static final class AggregationType {
        static int of(AdInfo ad) {
            return TextUtils.isEmpty(ad.getSlotId()) ? 0 : 1;
        }
    }
}

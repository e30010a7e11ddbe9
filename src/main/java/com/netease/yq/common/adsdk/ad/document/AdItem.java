/*
 * Holds one ad's data as a mutable bean that is filled through setters and read through getters:
 * texts, image, GIF and video URLs, monitoring URLs, action and style codes, bidding values and
 * display settings. As a RequestImageListener it stores each GifFrame it receives and passes it on
 * to the listener given to setImageListener, if one is set. Video monitor URLs live in a four-slot
 * array that is indexed by the START_ and END_ constants and created on the first write. The
 * item's identity is the string flightId + "_" + id from toUID, which equal compares against.
 */
package com.netease.yq.common.adsdk.ad.document;

import com.netease.yq.common.adsdk.ad.listener.RequestImageListener;
import com.netease.yq.common.adsdk.ad.pic.tool.GifFrame;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class AdItem  implements RequestImageListener{

    /**
     * These public fields can be read and written directly as well as through their getters and
     * setters.
     */
    public String detailTitle;
    public String sponsor;

    public String sponsorName;
    public String sponsorAvatar;
    public String coverUrl;
    public String coverSize;

    /**
     * Last frame delivered through onRecievedImage; null until an image arrives.
     */
    private GifFrame frame = null;
    private long timestamp;
    private String callback;
    // 媒体的曝光监测地址
    private String monitor;
    // 媒体的点击监测地址
    private String monitorClickUrl;
    private boolean wenmanType;
    private String wenmanExt;
    /**
     * setStyle stores any int without checking it against the STYLE_ constants.
     */
    private int style;
    private int supportCache;
    // 媒体的曝光监测地址
    private String monitorShowUrl;
    private String adId;
    private String flightId;
    /**
     * Package-private, so classes in this package can write it without calling setRate.
     */
    float rate;
    private String category;
    private String reqId;
    private String slotId;
    private String id;
    private String title1;
    private String title2;
    private String content;
    private float imgScale = 1.0f;
    private String imgURL;
    /**
     * Starts empty, so getResUrlDetail returns a list rather than null until setResUrlDetail
     * replaces it.
     */
    private List<DetailElement> resUrlDetail = new ArrayList<DetailElement>();
    private RequestImageListener listener;
    private String location;
    private String showTime = null;
    private String reqUid;
    /**
     * Starts empty so addMonitor works at once; setMonitorList replaces the list, and after a null
     * is passed there, addMonitor throws NullPointerException.
     */
    private List<Monitor> monitorList = new ArrayList<Monitor>();
    private int showNum;
    private int groupNum;
    /**
     * Same rule as monitorList: addEventTrackItem appends to whatever list setEventTrackItems last
     * installed, and throws NullPointerException if that was null.
     */
    private List<EventTrackItem> eventTrackItems = new ArrayList<EventTrackItem>();

    private JSONObject adAmbiance;
    private JSONObject adPromotional;
    private int adSource;
    private int adLoc;
    /**
     * Public, so it can be set directly or through setExtraData.
     */
    public ExtraData extraData;

    private String buttonTitle;
    private String customLocation;

    private String[] allImageUrl;
    /**
     * Defaults to INDEX_RANDOM (-1); INDEX_INVALID is -2.
     */
    private int index = INDEX_RANDOM;
    private int preload;

    /**
     * videoURL, downloadUrl and gifUrl start as the empty string rather than null, so their
     * getters return "" until they are set.
     */
    private String videoURL = "";
    private List<VideoMonitor> videoMonitors;

    /**
     * Null until the first setVideoMonitor call, and getVideoMonitor returns null for every index
     * until then.
     */
    private String[] videoMonitorURL = null;

    public final static int DEFAULT_SHOW_TIME = 0;

    /**
     * 广告动作为视频打开, 带有播放按钮.
     */
    public final static int ACTION_OPEN_VIDEO = 7;

    private String downloadUrl = "";

    private String gifUrl = "";
    
    private long adExpireTime;

    private int adType;

    /**
     * loop_time and the public lp_back both receive the value passed to setLoopTime; getLoopTime
     * reads only loop_time, so later writes to lp_back do not change it.
     */
    private int loop_time = 0;
    public int lp_back = 0;

    /**
     * 视频播放监测地址的下标
     */
    public static int START_EASY_MONITOR = 0;

    /**
     * 视频播放监测地址的下标
     */
    public static int START_THIRD_MONITOR = 1;

    /**
     * 视频播放监测地址的下标
     */
    public static int END_EASY_MONITOR = 2;

    /**
     * 视频播放监测地址的下标
     */
    public static int END_THIRD_MONITOR = 3;

    /**
     * 广告动作为链接.
     */
    public final static int ACTION_OPEN_URL = 1;

    /**
     * 广告动作为下载.
     */
    public static final int ACTION_DOWNLOAD = 2;

    /**
     * 广告动作为发送短信.
     */
    public static final int ACTION_SEND_SMS = 3;

    /**
     * 广告动作为发送email.
     */
    public static final int ACTION_SEND_EMAIL = 4;

    /**
     * 广告动作为拨打电话.
     */
    public static final int ACTION_DIAL = 5;
    
    /**
     * 广告动作为显示图片预览
     */
    public static final int ACTION_SHOW_IMAGE = 6;
    
    /**
     * 广告动作为打开音频
     */
    public static final int ACTION_OPEN_AUDIO = 8;
    
    
    /**
     * 广告动作为客户端定制
     */
    public static final int ACTION_CUSTOM = 9;


    /**
     * 新广告样式: 无缝贴片banner.
     */
    public final static int STYLE_BANNER_PIC = 1;
    /**
     * 新广告样式: 新闻内贴片图文banner.
     */
    public final static int STYLE_BANNER_TEXT_ICON = 0;
    /**
     * 新广告样式: 全屏, Block广告的子类.
     */
    public final static int STYLE_FULL_SCREEN = 2;

    /**
     * 新广告样式：纯文字广告。
     */
    public final static int STYLE_TEXT = 4;
    /**
     * 新广告样式: 图文混排Block广告样式.
     */
    public final static int STYLE_BLOCK_PIC = 3;
    
    
    /**
     * 新广告样式: 视频广告 .
     */
    public final static int STYLE_VIDEO = 12;
    /**
     * 新广告样式: 原生图文广告 .
     */
    public final static int STYLE_VIDEO_INFO = 13;

    /**
     * 无效广告
     */
    public final static int STYLE_EMPTY_AD = 14;

    public final static int INDEX_INVALID = -2;

    public final static int INDEX_RANDOM = -1;

    /**
     * Handed out directly by getActionParams, so callers edit this table in place; Hashtable
     * throws NullPointerException on null keys or values.
     */
    Hashtable<String, Object> actionParams = new Hashtable<String, Object>();

    /**
     * Defaults to 0, which matches none of the ACTION_ constants, since those run from 1 to 9.
     */
    private int action = 0;

    public static final int AD_COMMON_TYPE = 0;

    public static final int AD_RECOMMEND_TYPE = 1;

    public static final int AD_RECOMMENDFULL_TYPE = 2;
    private int slotType;

    /* 是否为新一条广告，区别于同ad_item列表少数属性项更新，true：更新新的一条，false：更新旧的一条 */
    private boolean newItem = true;

    /*
     * 广告竞价模式：0：服务器竞价：1：客户竞价
     */
    public static final int BID_MODE_SERVER = 0;
    public static final int BID_MODE_CLIENT = 1;
    /**
     * Defaults to 0, so an item counts as BID_MODE_SERVER until setBidMode sets another value.
     */
    private int bidMode;

    private int bidPriority;

    /**
     * bidPrice and bidFloor stay null until set, so their getters can return null.
     */
    private BigDecimal bidPrice;

    private BigDecimal bidFloor;

    /**
     * Null until set; while it is null, getBidFactor reports 1.
     */
    private BigDecimal bidFactor;

    /**
     * Returns a new BigDecimal of 1 on each call while no factor is set, so multiplying by it
     * leaves a value unchanged.
     */
    public BigDecimal getBidFactor() {
        if (bidFactor != null) {
            return bidFactor;
        }
        return new BigDecimal(1);
    }

    /**
     * The index must be 0 to 3 (START_EASY_MONITOR to END_THIRD_MONITOR); any other index, an
     * array not yet created, or a slot never written all yield null.
     */
    public String getVideoMonitor(int index) {
        if (videoMonitorURL != null && index >= START_EASY_MONITOR && index <= END_THIRD_MONITOR) {
            return videoMonitorURL[index];
        }
        return null;
    }

    /**
     * The frame is stored before it is passed on, so getGifFrame returns it even when no listener
     * is set.
     */
    @Override
    public void onRecievedImage(GifFrame frame) {
        this.frame = frame;
        if (listener != null) {
            listener.onRecievedImage(frame);
        }
    }

    public void setLoopTime(int sec) {
        this.loop_time = sec;
        this.lp_back = sec;
    }

    /**
     * The four-slot array is allocated on the first call even when the index is out of range; such
     * an index is then ignored, so index 4 leaves all slots null.
     */
    public void setVideoMonitor(int index, String url) {
        try {
            if (videoMonitorURL == null) {
                videoMonitorURL = new String[4];
            }
            if (index >= START_EASY_MONITOR && index <= END_THIRD_MONITOR) {
                videoMonitorURL[index] = url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addEventTrackItem(EventTrackItem item) {
        eventTrackItems.add(item);
    }

    public void addMonitor(Monitor monitor) {
        monitorList.add(monitor);
    }

    /**
     * Compares against toUID, so an item with flightId "f1" and id "7" matches "f1_7"; a null uid
     * throws NullPointerException.
     */
    public boolean equal(String uid) {
        return uid.equals(this.toUID());
    }

    public int getAction() {
        return action;
    }

    /**
     * Returns the live table, not a copy.
     */
    public Hashtable<String, Object> getActionParams() {
        return actionParams;
    }

    public JSONObject getAdAmbiance() {
        return adAmbiance;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdLoc() {
        return adLoc;
    }

    public JSONObject getAdPromotional() {
        return adPromotional;
    }

    public int getAdSource() {
        return adSource;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this item.
     */
    public String[] getAllImageUrl() {
        return allImageUrl;
    }

    public BigDecimal getBidFloor() {
        return bidFloor;
    }

    public int getBidMode() {
        return bidMode;
    }

    public BigDecimal getBidPrice() {
        return bidPrice;
    }

    public int getBidPriority() {
        return bidPriority;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getCallback() {
        return callback;
    }

    public String getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public String getCoverSize() {
        return coverSize;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCustomLocation() {
        return customLocation;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * The list getters here, getMonitorList and getResUrlDetail return the lists this item holds,
     * so edits by callers change the item.
     */
    public List<EventTrackItem> getEventTrackItems() {
        return eventTrackItems;
    }

    public long getExpireTime() {
        return adExpireTime;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public String getFlightId() {
        return flightId;
    }

    public GifFrame getGifFrame() {
        return frame;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public String getId() {
        return id;
    }

    public String getImgURL() {
        return imgURL;
    }

    public int getIndex() {
        return index;
    }

    public String getLocation() {
        return location;
    }

    public int getLoopTime() {
        return loop_time;
    }

    public String getMainTitle() {
        return title1;
    }

    public String getMonitor() {
        return monitor;
    }

    public String getMonitorClickUrl() {
        return monitorClickUrl;
    }

    public List<Monitor> getMonitorList() {
        return monitorList;
    }

    public String getMonitorShowUrl() {
        return monitorShowUrl;
    }

    public int getPreload() {
        return preload;
    }

    public float getRate() {
        return rate;
    }

    public String getReqId() {
        return reqId;
    }

    public String getReqUid() {
        return reqUid;
    }

    public List<DetailElement> getResUrlDetail() {
        return resUrlDetail;
    }

    public int getShowNum() {
        return showNum;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getSlotType() {
        return slotType;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getSponsorAvatar() {
        return sponsorAvatar;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public int getStyle() {
        return style;
    }

    public String getSubTitle() {
        return title2;
    }

    public int getSupportCache() {
        return supportCache;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Alias of getMainTitle; both read title1, just as getTitle2 and getSubTitle both read title2.
     */
    public String getTitle1() {
        return getMainTitle();
    }

    public String getTitle2() {
        return getSubTitle();
    }

    public List<VideoMonitor> getVideoMonitors() {
        return videoMonitors;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getWenmanExt() {
        return wenmanExt;
    }

    /**
     * Only bidMode 1 counts as client mode and only 0 as server mode; any other value makes both
     * checks false.
     */
    public boolean isBidModeClient() {
        return bidMode == BID_MODE_CLIENT;
    }

    public boolean isBidModeServer() {
        return bidMode == BID_MODE_SERVER;
    }

    public boolean isNewItem() {
        return newItem;
    }

    public boolean isWenmanType() {
        return wenmanType;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setAdAmbiance(JSONObject adAmbiance) {
        this.adAmbiance = adAmbiance;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdLoc(int adLoc) {
        this.adLoc = adLoc;
    }

    public void setAdPromotional(JSONObject adPromotional) {
        this.adPromotional = adPromotional;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public void setAdType(int type) {
        this.adType = type;
    }

    public void setAllImageUrl(String[] allImageUrl) {
        this.allImageUrl = allImageUrl;
    }

    public void setBidFactor(BigDecimal bidFactor) {
        this.bidFactor = bidFactor;
    }

    public void setBidFloor(BigDecimal bidFloor) {
        this.bidFloor = bidFloor;
    }

    public void setBidMode(int bidMode) {
        this.bidMode = bidMode;
    }

    public void setBidPrice(BigDecimal bidPrice) {
        this.bidPrice = bidPrice;
    }

    public void setBidPriority(int bidPriority) {
        this.bidPriority = bidPriority;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverSize(String coverSize) {
        this.coverSize = coverSize;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCustomLocation(String customLocation) {
        this.customLocation = customLocation;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setEventTrackItems(List<EventTrackItem> eventTrackItems) {
        this.eventTrackItems = eventTrackItems;
    }

    public void setExpireTime(long expireTime) {
        this.adExpireTime = expireTime;
    }

    public void setExtraData(ExtraData extraData) {
        this.extraData = extraData;
    }

    public void setFlightId(String flightId) {
        this.flightId = flightId;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Target for frames passed on by onRecievedImage; with null, frames are still stored but not
     * passed on.
     */
    public void setImageListener(RequestImageListener listener) {
        this.listener = listener;
    }

    public void setImgScale(float imgScale) {
        this.imgScale = imgScale;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    /**
     * Stores any int, including INDEX_RANDOM and INDEX_INVALID, without a range check.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public void setMonitorClickUrl(String monitorClickUrl) {
        this.monitorClickUrl = monitorClickUrl;
    }

    public void setMonitorList(List<Monitor> monitorList) {
        this.monitorList = monitorList;
    }

    public void setMonitorShowUrl(String monitorShowUrl) {
        this.monitorShowUrl = monitorShowUrl;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    public void setPreload(int preload) {
        this.preload = preload;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setReqUid(String reqUid) {
        this.reqUid = reqUid;
    }

    public void setResUrlDetail(List<DetailElement> resUrlDetail) {
        this.resUrlDetail = resUrlDetail;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void setSponsorAvatar(String sponsorAvatar) {
        this.sponsorAvatar = sponsorAvatar;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setSupportCache(int supportCache) {
        this.supportCache = supportCache;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle1(String title) {
        this.title1 = title;
    }

    public void setTitle2(String title) {
        this.title2 = title;
    }

    public void setVideoMonitors(List<VideoMonitor> videoMonitors) {
        this.videoMonitors = videoMonitors;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public void setWenmanExt(String wenmanExt) {
        this.wenmanExt = wenmanExt;
    }

    public void setWenmanType(boolean wenmanType) {
        this.wenmanType = wenmanType;
    }

    /**
     * Joins flightId and id with an underscore; a null field shows up as "null", as in "null_7".
     * The new String is a separate instance, so results must be compared with equals.
     */
    public String toUID() {
        return new String(flightId + "_" + id);
    }

}

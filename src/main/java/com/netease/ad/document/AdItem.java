/*
 * Describes one ad as passed around the SDK: style, titles, image, video and download URLs, click
 * action with its parameters, monitoring URLs, event tracking and sponsor details. Most of these
 * are plain getter and setter pairs. The class also acts as a RequestImageListener, keeping the
 * decoded frame it receives and passing it on to one optional listener. The pair flightId and id
 * forms the item's identity through toUID and equal.
 */
package com.netease.ad.document;

import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.pic.tool.GifFrame;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AdItem implements RequestImageListener {

    public static final int DEFAULT_SHOW_TIME = 0;  // 引用其默认值

    /**
     * Values stored in action; until setAction is called, action stays 0, which is none of them.
     */
    public static final int ACTION_OPEN_URL = 1;
    public static final int ACTION_DOWNLOAD = 2;
    public static final int ACTION_SEND_SMS = 3;
    public static final int ACTION_SEND_EMAIL = 4;
    public static final int ACTION_DIAL = 5;
    public static final int ACTION_SHOW_IMAGE = 6;
    public static final int ACTION_OPEN_VIDEO = 7;
    public static final int ACTION_OPEN_AUDIO = 8;
    public static final int ACTION_CUSTOM = 9;

    /**
     * Values stored in style; the numbering jumps from 4 to 12.
     */
    public static final int STYLE_BANNER_TEXT_ICON = 0;
    public static final int STYLE_BANNER_PIC = 1;
    public static final int STYLE_FULL_SCREEN = 2;
    public static final int STYLE_BLOCK_PIC = 3;
    public static final int STYLE_TEXT = 4;

    public static final int STYLE_VIDEO = 12;

    public static final int STYLE_VIDEO_INFO = 13;

    public static final int STYLE_EMPTY_AD = 14;

    /**
     * Values stored in adType; the constructor picks AD_COMMON_TYPE.
     */
    public static final int AD_COMMON_TYPE = 0;
    public static final int AD_RECOMMEND_TYPE = 1;
    public static final int AD_RECOMMENDFULL_TYPE = 2;


    /**
     * Special values for index; every new item starts at INDEX_RANDOM.
     */
    public static final int INDEX_RANDOM = -1;
    public static final int INDEX_INVALID = -2;

    // 监测类型
    public static int START_EASY_MONITOR = 0;
    public static int START_THIRD_MONITOR = 1;
    public static int END_EASY_MONITOR = 2;
    public static int END_THIRD_MONITOR = 3;

    private int style; // 广告样式
    private String showTime; // 默认展现时间
    private String imgURL; // 默认图片地址
    private String flightId; // 展现标识
    private String id; // 广告头标识
    /**
     * Initialised to 1.0 by the constructor.
     */
    private float imgScale; // 图片/视频显示宽度调整比例
    private String title1; // 主标题
    private String buttonTitle; // 按钮标题
    private String title2; // 副标题
    public String sponsor;
    public String sponsorAvatar;// 赞助商头像
    public String sponsorName;// 赞助商名字
    public String coverUrl;// 封面地址
    public String coverSize;// 封面大小
    private List<DetailElement> resUrlDetail; // 视频详情页广告
    float rate; //视频播放第几秒弹出
    private String customLocation;
    private int action; // 动作 , include open url / download / send sms / send email
    // / dial
    Hashtable<String, Object> actionParams; // 参数

    private String adId; // 广告ID

    private List<Monitor> monitorList; // 监测列表

    private String content; // 内容

    private String monitor; // 第三方监测

    private String monitorShowUrl; // 第三方监测展现

    private String monitorClickUrl; // 第三方监测点击


    private String category;
    private String location; // banner 位置名称

    /**
     * Set together with lp_back by setLoopTime.
     */
    private int loop_time;
    /**
     * Public and assigned in this class only by the constructor and setLoopTime, so other code may
     * change it independently of loop_time.
     */
    public int lp_back;
    private int showNum;    // 展现总次数
    /**
     * Stays INDEX_RANDOM unless setIndex is called.
     */
    private int index = INDEX_RANDOM;    // 设置权重
    private int adType; // 渠道类型
    private int adSource;
    private int adLoc;
    private String videoURL;
    /**
     * Holds four slots indexed by START_EASY_MONITOR to END_THIRD_MONITOR (0 to 3). The array is
     * allocated lazily by setVideoMonitor, so getVideoMonitor returns null for every slot until
     * the first set.
     */
    private String[] videoMonitorURL;
    private String downloadUrl;
    private String gifUrl;
    private long adExpireTime;
    private String reqUid = null;

    public String detailTitle;

    /**
     * True for every new instance; only setNewItem changes it.
     */
    private boolean newItem;

    /**
     * 事件跟踪列表
     */
    private List<EventTrackItem> eventTrackItems;

    private String[] allImageUrl;

    private GifFrame frame = null;

    private RequestImageListener listener;
    private boolean wenmanType;
    private String wenmanExt;
    /**
     * Not created by the constructor, so getVideoMonitors returns null until setVideoMonitors is
     * called, unlike monitorList and eventTrackItems.
     */
    private List<VideoMonitor> videoMonitors;
    public ExtraData extraData;

    /**
     * The lists used by the add methods are created here, so addMonitor and addEventTrackItem work
     * at once. The video, download and GIF URLs start empty rather than null, while showTime, id
     * and category start null.
     */
    public AdItem() {
        actionParams = new Hashtable<String, Object>();
        monitorList = new ArrayList<Monitor>();
        resUrlDetail = new ArrayList<DetailElement>();
        eventTrackItems = new ArrayList<EventTrackItem>();
        showTime = null;
        id = null;
        category = null;
        imgScale = 1.0f;
        lp_back = loop_time = 0;
        videoURL = "";
        videoMonitorURL = null;
        downloadUrl = "";
        gifUrl = "";
        adExpireTime = 0;
        adType = AD_COMMON_TYPE;
        newItem = true;
    }

    /**
     * Stores the frame before notifying, so getGifFrame already returns it while the listener
     * runs; without a listener the frame is only kept.
     */
    @Override
    public void onRecievedImage(GifFrame frame) {
        this.frame = frame;

        if (listener != null) {
            listener.onRecievedImage(frame);
        }
    }

    public String getReqUid() {
        return reqUid;
    }

    public void setReqUid(String reqUid) {
        this.reqUid = reqUid;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public int getLoopTime() {
        return loop_time;
    }

    /**
     * Resets both counters to the same value.
     */
    public void setLoopTime(int loop_time) {

        this.loop_time = loop_time;
        this.lp_back = loop_time;
    }

    public void setDetailTitle(String title) {
        detailTitle = title;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    /**
     * Indexes outside START_EASY_MONITOR to END_THIRD_MONITOR, and calls made before any
     * setVideoMonitor, return null instead of throwing.
     */
    public String getVideoMonitor(int index) {
        if (videoMonitorURL != null)
            if (index >= START_EASY_MONITOR && index <= END_THIRD_MONITOR)
                return videoMonitorURL[index];
        return null;
    }

    /**
     * Creates the four-slot array on first use. Out-of-range indexes are ignored, and any
     * exception is printed and swallowed.
     */
    public void setVideoMonitor(int index, String monitor) {
        try {
            if (videoMonitorURL == null) {
                videoMonitorURL = new String[4];
            }
            if (index >= START_EASY_MONITOR && index <= END_THIRD_MONITOR) {
                videoMonitorURL[index] = monitor;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getExpireTime() {
        return adExpireTime;
    }

    public void setExpireTime(long expiredTime) {
        this.adExpireTime = expiredTime;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int type) {
        this.adType = type;
    }

    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public int getAdLoc() {
        return adLoc;
    }

    public void setAdLoc(int adLoc) {
        this.adLoc = adLoc;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int num) {
        this.showNum = num;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String monitor) {
        this.monitor = monitor;
    }

    public String getMonitorShowUrl() {
        return monitorShowUrl;
    }

    public void setMonitorShowUrl(String monitorShowUrl) {
        this.monitorShowUrl = monitorShowUrl;
    }

    public String getMonitorClickUrl() {
        return monitorClickUrl;
    }

    public void setMonitorClickUrl(String monitorClickUrl) {
        this.monitorClickUrl = monitorClickUrl;
    }

    /**
     * Returns the live list, so changes made by the caller affect this item.
     */
    public List<Monitor> getMonitorList() {
        return monitorList;
    }

    /**
     * Replacing the list with null would make a later addMonitor throw.
     */
    public void setMonitorList(List<Monitor> monitorList) {
        this.monitorList = monitorList;
    }

    public void addMonitor(Monitor monitor) {
        this.monitorList.add(monitor);
    }

    public List<EventTrackItem> getEventTrackItems() {
        return eventTrackItems;
    }

    public void setEventTrackItems(List<EventTrackItem> eventTrackItems) {
        this.eventTrackItems = eventTrackItems;
    }

    /**
     * Appends to the current list, which setEventTrackItems may have replaced.
     */
    public void addEventTrackItem(EventTrackItem item) {
        this.eventTrackItems.add(item);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCustomLocation() {
        return customLocation;
    }

    public void setCustomLocation(String customLocation) {
        this.customLocation = customLocation;
    }

    public String[] getAllImageUrl() {
        return allImageUrl;
    }

    public void setAllImageUrl(String[] allImageUrl) {
        this.allImageUrl = allImageUrl;
    }

    public void setImgScale(float scale) {
        this.imgScale = scale;
    }

    public String getFlightId() {
        return flightId;
    }

    public void setFlightId(String flightId) {
        this.flightId = flightId;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public List<DetailElement> getResUrlDetail() {
        return resUrlDetail;
    }

    public void setResUrlDetail(List<DetailElement> resUrlDetail) {
        this.resUrlDetail = resUrlDetail;
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops forwarding.
     */
    public void setImageListener(RequestImageListener listener) {
        this.listener = listener;
    }

    public GifFrame getGifFrame() {
        return frame;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getMainTitle() {
        return title1;
    }

    /**
     * Alias of getMainTitle, as getTitle2 is of getSubTitle.
     */
    public String getTitle1() {
        return getMainTitle();
    }

    public String getTitle2() {
        return getSubTitle();
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public void setTitle1(String title) {
        this.title1 = title;
    }

    public String getSubTitle() {
        return title2;
    }

    public void setTitle2(String title) {
        this.title2 = title;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String time) {
        this.showTime = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getAction() {
        return action;
    }

    /**
     * No setter exists; callers fill the returned live Hashtable directly, which the constructor
     * creates empty.
     */
    public Hashtable<String, Object> getActionParams() {
        return actionParams;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getSponsorAvatar() {
        return sponsorAvatar;
    }

    public void setSponsorAvatar(String sponsorAvatar) {
        this.sponsorAvatar = sponsorAvatar;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverSize() {
        return coverSize;
    }

    public void setCoverSize(String coverSize) {
        this.coverSize = coverSize;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public void setExtraData(ExtraData extraData) {
        this.extraData = extraData;
    }

    public boolean isNewItem() {
        return newItem;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    /**
     * Null fields become the text "null" through concatenation, so flightId "f1" with id null
     * gives "f1_null".
     */
    public String toUID() {
        return new String(flightId + "_" + id);
    }

    /**
     * uid must not be null; the comparison against toUID is exact and case-sensitive.
     */
    public boolean equal(String uid) {
        return (uid.equals(toUID()));
    }

    public boolean isWenmanType() {
        return wenmanType;
    }

    public void setWenmanType(boolean wenmanType) {
        this.wenmanType = wenmanType;
    }

    public String getWenmanExt() {
        return wenmanExt;
    }

    public void setWenmanExt(String wenmanExt) {
        this.wenmanExt = wenmanExt;
    }

    public List<VideoMonitor> getVideoMonitors() {
        return videoMonitors;
    }

    public void setVideoMonitors(List<VideoMonitor> videoMonitors) {
        this.videoMonitors = videoMonitors;
    }
}

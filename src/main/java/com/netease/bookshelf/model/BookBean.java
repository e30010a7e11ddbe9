/*
 * Holds one shelf book's fields as stored in the local database or received as JSON. A record
 * comes either from the JSON constructor, which parses a server object and derives the mime
 * category, or from the empty constructor followed by setters, as ShelfBookFactory does for each
 * cursor row. Most members are plain accessors. getSource alone adds logic, falling back to the
 * current account id when no source was set.
 */
package com.netease.bookshelf.model;

import com.netease.pris.newbook.Mime;
import com.netease.service.pris.PRISService;

import org.json.JSONObject;

/**
 * 书架书
 */
public class BookBean {
    private int flagB;
    private String localCover;
    private int rowId;
    private String source;
    private String bookId;
    private String title;
    private String cover;
    private String author;
    private String anchor;
    private int order;
    private String groupName;
    private String groupId;
    private String type;
    private int publishType;
    private int baoyueCount;
    private long baoyueExpires;
    private String updateTitle;
    private int articleCount;
    private int updateCount;
    private float totalPercent;
    private int readCount;
    private long updateTime;
    private long lastUpdateTime;
    private long recordTime;
    private long modifiedTime;
    private int corner;
    private int zoneType;
    private int recFlag;
    private int freeReadFromNewWelfare;
    private int flagA;
    private int integrity;
    /**
     * Starts at -1, so a bean built with the empty constructor reports that value until
     * setMimeType or the JSON constructor assigns a category.
     */
    private int mimeType = -1;
    private int bookType;
    private int bookSource;
    private int bookVersion;
    private int chapterIndex;
    private int sortIndex;
    private int deleteFlag;
    private int position;
    private int sortKey;
    private int subscribeState;

    public BookBean(){}

    /**
     * Missing keys leave org.json defaults: optString yields an empty string, and optInt and
     * optLong yield 0. Fields such as rowId, source, localCover, modifiedTime, flagA and flagB are
     * not read here and keep their Java defaults.
     */
    public BookBean(JSONObject json){
        // The server's id key becomes bookId.
        bookId = json.optString("id");
        title = json.optString("title");
        cover = json.optString("cover");
        author = json.optString("author");
        anchor = json.optString("anchor");
        // When the key is absent, order is 0, the same as an explicit 0.
        order = json.optInt("order");
        groupName = json.optString("groupName");
        groupId = json.optString("groupId");
        type = json.optString("type");
        publishType = json.optInt("publishType");
        baoyueCount = json.optInt("baoyueCount");
        // baoyueExpires is parsed as a long and is 0 when absent.
        baoyueExpires = json.optLong("baoyueExpires");
        updateTitle = json.optString("updateTitle");
        articleCount = json.optInt("articleCount");
        updateCount = json.optInt("updateCount");
        // optDouble returns NaN when the key is absent or not numeric, and the cast keeps NaN. A
        // missing value therefore yields NaN, which fails every numeric comparison.
        totalPercent = (float)json.optDouble("totalPercent");
        readCount = json.optInt("readCount");
        updateTime = json.optLong("updateTime");
        // Reads the same updateTime key as the line above, so both times are equal right after
        // parsing and only diverge through setters.
        lastUpdateTime = json.optLong("updateTime");
        recordTime = json.optLong("recordTime");
        // corner, zoneType and recFlag are read as ints and are 0 when absent.
        corner = json.optInt("corner");
        zoneType = json.optInt("zoneType");
        recFlag = json.optInt("recFlag");
        // This JSON key uses snake case, unlike the other keys.
        freeReadFromNewWelfare = json.optInt("free_read_from_new_welfare");
        // integrity and bookType come from JSON here and from cursor columns 29 and 30 in
        // ShelfBookFactory.
        integrity = json.optInt("integrity");
        bookType = json.optInt("bookType");

        String mime = json.optString("mime");
        String subMime = json.optString("submime");
        // An isMag of 1 overrides whatever mime the JSON gave before the category is looked up, so
        // submime is then paired with the magazine mime.
        int isMag = json.optInt("isMag");
        if (isMag == 1)
        {
            mime = "application/prismag";
        }
        // Mime.getMimeCategory turns the mime and submime pair into the integer stored in
        // mimeType.
        mimeType=  Mime.getMimeCategory(mime,subMime);

    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public String getLocalCover() {
        return localCover;
    }

    public void setLocalCover(String localCover) {
        this.localCover = localCover;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    /**
     * rowId has a setter only, and ShelfBookFactory stores the cursor's first column here.
     */
    public void setRowId(int rowId) {
    	this.rowId = rowId;
    }

    public String getSource() {
        // When no source was set, the account id from PRISService is returned in its place. Any
        // non-null value, even an empty one, is returned unchanged.
        return source == null ? PRISService.getInstance().getAccountId() : source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    /**
     * Returns the int field boxed as Integer, so callers always get a non-null value.
     */
    public Integer getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getPublishType() {
        return publishType;
    }

    /**
     * Setters taking Integer unbox into int fields, so passing null throws NullPointerException.
     * The same holds for the other Integer setters.
     */
    public void setPublishType(Integer publishType) {
        this.publishType = publishType;
    }

    public Integer getBaoyueCount() {
        return baoyueCount;
    }

    public void setBaoyueCount(Integer baoyueCount) {
        this.baoyueCount = baoyueCount;
    }

    public long getBaoyueExpires() {
        return baoyueExpires;
    }

    public void setBaoyueExpires(long baoyueExpires) {
        this.baoyueExpires = baoyueExpires;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public Integer getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(Integer articleCount) {
        this.articleCount = articleCount;
    }

    public Integer getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(Integer updateCount) {
        this.updateCount = updateCount;
    }

    /**
     * A bean parsed from JSON without totalPercent returns NaN here.
     */
    public float getTotalPercent() {
        return totalPercent;
    }

    public void setTotalPercent(float totalPercent) {
        this.totalPercent = totalPercent;
    }

    public Integer getReadCount() {
        return readCount;
    }

    public void setReadCount(Integer readCount) {
        this.readCount = readCount;
    }

    /**
     * Boxed as Long from a primitive, so it is never null.
     */
    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public Long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Integer getCorner() {
        return corner;
    }

    public void setCorner(Integer corner) {
        this.corner = corner;
    }

    public Integer getZoneType() {
        return zoneType;
    }

    public void setZoneType(Integer zoneType) {
        this.zoneType = zoneType;
    }

    public Integer getRecFlag() {
        return recFlag;
    }

    public void setRecFlag(Integer recFlag) {
        this.recFlag = recFlag;
    }

    public Integer getFreeReadFromNewWelfare() {
        return freeReadFromNewWelfare;
    }

    public void setFreeReadFromNewWelfare(Integer freeReadFromNewWelfare) {
        this.freeReadFromNewWelfare = freeReadFromNewWelfare;
    }

    public Integer getFlagA() {
        return flagA;
    }

    public void setFlagA(Integer flagA) {
        this.flagA = flagA;
    }

    public Integer getFlagB() {
        return flagB;
    }

    /**
     * flagB is set from cursor column 28; the JSON constructor leaves it at 0.
     */
    public void setFlagB(int flagB) {
        this.flagB = flagB;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public void setBookVersion(int bookVersion) {
        this.bookVersion = bookVersion;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public int getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(int subscribeState) {
        this.subscribeState = subscribeState;
    }
}

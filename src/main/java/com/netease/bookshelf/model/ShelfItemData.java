/*
 * Holds one shelf entry, which is either a book or a group that keeps other entries in its
 * children list, together with progress, timing and display flags. ShelfModelsUtil reads isGroup,
 * getChildren, isLocked, isUpdated, type and subscribe state to decide which entries and children
 * reach the display models. It also matches a grouped entry's groupKey against a group's bookId to
 * find its parent. Apart from the derived checks isExpired, isAvailable and canDownload, the
 * members are plain accessors with no validation.
 */
package com.netease.bookshelf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 书架条目
 */
public class ShelfItemData {

    /**
     * 0 means available according to isAvailable; any other value makes the entry unavailable.
     */
    private int deleteFlag;

    /**
     * For a group, this id is what a grouped entry's groupKey is compared with in
     * ShelfModelsUtil.getOtherGroupModels.
     */
    private String bookId;
    private String displayName; //显示名称
    private String coverUrl;
    private String coverPath;
    private String type; // 如 "monthly"
    /**
     * ShelfModelsUtil recognises folders by this flag alone, not by whether children is empty.
     */
    private boolean isGroup; // 是否为文件夹
    /**
     * isGrouped decides whether groupKey is consulted at all; when it is false, the key is
     * ignored.
     */
    private boolean isGrouped; // 是否存在父目录
    private String groupKey; // 父目录主键
    private int viewMode;
    private int sortKey;
    private long addTime;
    private long createTime;

    private int displayMode;
    private int accessType;
    /**
     * A subscribe state of 1 excludes the entry from getNonMonthlyModels.
     */
    private int subscribeState;
    private long syncTime;

    /**
     * Public, unlike the other fields, and with no accessor, so it is read and written directly.
     */
    public int sortIndex;

    private int readProgress; // 阅读进度
    private int chapterCount;
    private long lastReadTime; // 最近阅读时间
    /**
     * progressPercent is a float kept separately from the int readProgress; neither is derived
     * from the other here.
     */
    private float progressPercent;

    private boolean isHidden; // 是否隐藏
    /**
     * Together, isLocked and isUpdated select which entries getDisplayModels keeps: an entry
     * passes if either is true.
     */
    private boolean isLocked;
    private boolean isUpdated;
    private boolean isSelected; // 是否被选中

    private int priority;
    /**
     * Starts as an empty list, so getChildren is non-null unless setChildren is given null.
     * getChildren returns this same list, so callers adding to it change the entry.
     */
    private List<ShelfItemData> children = new ArrayList<>(); // 子条目
    private int status;
    private int statusCode;
    /**
     * bookCount is stored independently of children, so changes to children do not update it.
     */
    private int bookCount;
    private String description;
    private int rank;
    private long remainingTime; // 剩余时间
    private int category;
    private String remark;
    /**
     * Stays -1 until a position is assigned.
     */
    private int position = -1;

    private String groupId;
    private String author;
    private int depth;
    private int chapterIndex;
    private int markFlag;
    private int baoyueFlag;
    private boolean freeBook;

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
  
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Boxed from the int field, so it is never null; setStatus with null throws
     * NullPointerException on unboxing.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public boolean isGrouped() {
        return isGrouped;
    }

    public void setGrouped(boolean isGrouped) {
        this.isGrouped = isGrouped;
    }

    public List<ShelfItemData> getChildren() {
        return children;
    }

    /**
     * Replaces the list reference itself instead of copying its elements.
     */
    public void setChildren(List<ShelfItemData> children) {
        this.children = children;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * The boxed getters and Integer setters for statusCode and category follow the same unboxing
     * rule as status.
     */
    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * A remaining time of zero or less counts as expired, including the default for an unset
     * entry. For example, 0 or -5 gives true and 1 gives false.
     */
    public boolean isExpired() {
        return getRemainingTime() <= 0;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public int getReadProgress() {
        return readProgress;
    }

    public void setReadProgress(int readProgress) {
        this.readProgress = readProgress;
    }


    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    public void setProgressPercent(float progressPercent) {
        this.progressPercent = progressPercent;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public int getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(int subscribeState) {
        this.subscribeState = subscribeState;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public int getChapterCount() {
    	return chapterCount;
    }
    
    public void setChapterCount(int chapterCount) {
    	this.chapterCount = chapterCount;
    }
    public boolean isUpdated ()
    {
    	return isUpdated;
    }
    public void setUpdated (boolean mIsUpdated)
    {
    	isUpdated= mIsUpdated;
    }
    public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	

	public boolean isHidden ()
	{
		return isHidden;
	}
	public void setHidden (boolean mIsHidden)
	{
		isHidden = mIsHidden;
	}

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Only a delete flag of exactly 0 counts as available, so an entry with the default flag is
     * available.
     */
    public boolean isAvailable() {
        return getDeleteFlag() == 0;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getMarkFlag() {
        return markFlag;
    }

    public int getBaoyueFlag() {
        return baoyueFlag;
    }

    public boolean isFreeBook() {
        return freeBook;
    }

    /**
     * Local books have no server copy to download.
     */
    public boolean canDownload() {
        return !isLocked();
    }
}

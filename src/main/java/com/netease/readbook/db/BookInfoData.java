/*
 * Holds one book's record in 43 private fields, each with exactly one setter and one getter and no
 * other logic. Values go in and out unchanged: nothing is validated, converted or derived. A new
 * instance starts with null strings and zero numbers until each field is set. Several fields that
 * read like yes/no states are plain ints, so what each value means is decided by the code that
 * writes and reads them. There is no shared state, no required call order and no synchronization,
 * so concurrent writers must coordinate outside the class.
 */
package com.netease.readbook.db;

public class BookInfoData {
    private String bookId;// 书ID
    private String bookName;// 书名
    /**
     * Any int is stored, and this class defines no constants for its values.
     */
    private int type;
    private String author; // 作者
    private String publisher; // 出版社
    private int pageCount; // 页数
    private int chapterCount; // 章节数
    /**
     * As an int this holds at most 2147483647, and a larger long size would have to be narrowed by
     * the caller before the setter.
     */
    private int fileSize; // 文件大小
    private int version; // 书版本
    private String filePath; // 文件路径
    private String coverUrl; // 封面文件路径
    /**
     * The text is kept as given, and the class neither computes nor compares the digest.
     */
    private String md5;
    /**
     * This is separate from filePath, and no code here keeps the two paths in step.
     */
    private String localPath;//LocalPath
    /**
     * No range is enforced, so any int the caller passes is stored unchanged.
     */
    private int progress;// 书阅读进度
    private int downloadState; // 下载状态
    /**
     * This is held as a long with no unit fixed by this class, and the same is true of updateTime.
     */
    private long lastReadTime; // 上次阅读时间
    private int status; // 状态
    private int sortOrder; // 顺序
    private int flag; // 书的标记
    private int group;// 书所属分类ID

    private String tag;    // tags
    private String category; // 类型
    private String subtitle; //副标题
    private String summary; //摘要
    private String accountName;
    /**
     * Both MIME values are plain strings here, while ReadBookRouterUtil passes MimeType objects,
     * so any conversion between the two happens outside this class.
     */
    private String mime;
    private String subMime;
    private long updateTime;
    private int publishType;
    private int paymentType;
    /**
     * This is an int rather than a boolean, as are autoBuy, isFollowed, ttsDisabled and
     * isMagazine, so any int is accepted, not only 0 and 1.
     */
    private int isPaid;
    private int integrity;
    private int sourceProvider;
    private int autoBuy;
    private int isFollowed;
    private int ttsDisabled;
    private int isMagazine;
    private int overdueState;
    private int commentCount;
    /**
     * These id fields are strings and stay null until their setter runs.
     */
    private String baoyueId;
    private String baoyueFreeId;
    private String freeReadId;
    private String cssName;

    /**
     * Setters assign the argument directly, so null, empty and repeated values are kept, and no
     * other field changes as a side effect.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Getters return the stored reference itself, which is whatever was last set, or null if
     * nothing was.
     */
    public String getBookId() {
        return this.bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookName() {
        return this.bookName;
    }
    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return this.author;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return this.publisher;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return this.filePath;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }
    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getLastReadTime() {
        return this.lastReadTime;
    }
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageCount() {
        return this.pageCount;
    }
    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getChapterCount() {
        return this.chapterCount;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    /**
     * The whole int is stored and no bit operations happen here, so combining or testing flags is
     * left to the caller.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Nothing checks that the id matches an existing group.
     */
    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return this.mime;
    }

    public void setSubMime(String subMime) {
        this.subMime = subMime;
    }

    public String getSubMime() {
        return this.subMime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }

    public int getPublishType() {
        return this.publishType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaymentType() {
        return this.paymentType;
    }

    /**
     * Passing 2 stores 2, and getIsPaid then returns 2 unchanged.
     */
    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }

    public int getIsPaid() {
        return this.isPaid;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getIntegrity() {
        return this.integrity;
    }

    public void setSourceProvider(int sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public int getSourceProvider() {
        return this.sourceProvider;
    }

    public void setAutoBuy(int autoBuy) {
        this.autoBuy = autoBuy;
    }

    public int getAutoBuy() {
        return this.autoBuy;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public int getIsFollowed() {
        return this.isFollowed;
    }

    public void setTtsDisabled(int ttsDisabled) {
        this.ttsDisabled = ttsDisabled;
    }

    public int getTtsDisabled() {
        return this.ttsDisabled;
    }

    public void setIsMagazine(int isMagazine) {
        this.isMagazine = isMagazine;
    }

    public int getIsMagazine() {
        return this.isMagazine;
    }

    public void setOverdueState(int overdueState) {
        this.overdueState = overdueState;
    }

    public int getOverdueState() {
        return this.overdueState;
    }

    /**
     * Negative counts are not rejected.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentCount() {
        return this.commentCount;
    }

    public void setBaoyueId(String baoyueId) {
        this.baoyueId = baoyueId;
    }

    public String getBaoyueId() {
        return this.baoyueId;
    }

    public void setBaoyueFreeId(String baoyueFreeId) {
        this.baoyueFreeId = baoyueFreeId;
    }

    public String getBaoyueFreeId() {
        return this.baoyueFreeId;
    }

    public void setFreeReadId(String freeReadId) {
        this.freeReadId = freeReadId;
    }

    public String getFreeReadId() {
        return this.freeReadId;
    }

    public void setCssName(String cssName) {
        this.cssName = cssName;
    }

    /**
     * equals and hashCode are not overridden, so two instances holding the same values are still
     * unequal and hash differently.
     */
    public String getCssName() {
        return this.cssName;
    }

}

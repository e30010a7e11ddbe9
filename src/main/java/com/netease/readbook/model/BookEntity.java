/*
 * Holds one book's catalogue and purchase fields, carries them between Android components as a
 * Parcelable, and converts them into the Subscribe model. The Parcel constructor and writeToParcel
 * read and write every field in one fixed order, with each boolean as a single byte, so the two
 * must stay in step whenever a field is added, removed or moved. toSubscribe copies most fields
 * straight across and derives a few flags from bookType, online, theme and overDue.
 */
package com.netease.readbook.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.atom.data.Subscribe;

/**
 * Mutable bean; fields keep Java defaults (null, 0, false) until set or read from a Parcel.
 */
public class BookEntity implements Parcelable {

    private String bookId;

    private String title;

    private String cover;

    private String author;

    private String mime;

    private String subMime;

    private String localPath;

    private long timestamp;

    private int bookType;

    private int vipLevel;

    private boolean payment;

    private int integrity;

    private int sortOrder;

    private boolean autoBuy;

    private boolean follow;

    private boolean openComment;

    private String remark;

    private boolean offline;

    private boolean online;

    private int overDue;

    private int accessTimes;

    private String theme;

    private String baoYueId;

    private String baoYueFreeId;

    private String freeReadId;

    private boolean subscribed;

    private boolean reduce;

    private int price;

    private int nPrice;

    private boolean share;

    /**
     * Leaves every field at its default, so toSubscribe on a fresh instance sees bookType 0 and
     * takes the original-book branch, gets entry state 8 because online is false, and is
     * subscribeable because overDue 0 is not 3.
     */
    public BookEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch shifts every later
     * value, e.g. a string read where an int was written. Any nonzero byte counts as true.
     */
    protected BookEntity(Parcel in) {
        bookId = in.readString();
        title = in.readString();
        cover = in.readString();
        author = in.readString();
        mime = in.readString();
        subMime = in.readString();
        localPath = in.readString();
        timestamp = in.readLong();
        bookType = in.readInt();
        vipLevel = in.readInt();
        // Booleans come back from the single byte written for each, 1 for true and 0 for false.
        payment = in.readByte() != 0;
        integrity = in.readInt();
        sortOrder = in.readInt();
        autoBuy = in.readByte() != 0;
        follow = in.readByte() != 0;
        openComment = in.readByte() != 0;
        remark = in.readString();
        offline = in.readByte() != 0;
        online = in.readByte() != 0;
        overDue = in.readInt();
        accessTimes = in.readInt();
        theme = in.readString();
        baoYueId = in.readString();
        baoYueFreeId = in.readString();
        freeReadId = in.readString();
        subscribed = in.readByte() != 0;
        reduce = in.readByte() != 0;
        price = in.readInt();
        nPrice = in.readInt();
        share = in.readByte() != 0;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return this.bookId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return this.cover;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return this.author;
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

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getBookType() {
        return this.bookType;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipLevel() {
        return this.vipLevel;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    public boolean getPayment() {
        return this.payment;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getIntegrity() {
        return this.integrity;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public boolean getAutoBuy() {
        return this.autoBuy;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean getFollow() {
        return this.follow;
    }

    public void setOpenComment(boolean openComment) {
        this.openComment = openComment;
    }

    public boolean getOpenComment() {
        return this.openComment;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean getOffline() {
        return this.offline;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean getOnline() {
        return this.online;
    }

    public void setOverDue(int overDue) {
        this.overDue = overDue;
    }

    public int getOverDue() {
        return this.overDue;
    }

    public void setAccessTimes(int accessTimes) {
        this.accessTimes = accessTimes;
    }

    public int getAccessTimes() {
        return this.accessTimes;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return this.theme;
    }

    public void setBaoYueId(String baoYueId) {
        this.baoYueId = baoYueId;
    }

    public String getBaoYueId() {
        return this.baoYueId;
    }

    public void setBaoYueFreeId(String baoYueFreeId) {
        this.baoYueFreeId = baoYueFreeId;
    }

    public String getBaoYueFreeId() {
        return this.baoYueFreeId;
    }

    public void setFreeReadId(String freeReadId) {
        this.freeReadId = freeReadId;
    }

    public String getFreeReadId() {
        return this.freeReadId;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean getSubscribed() {
        return this.subscribed;
    }

    public void setReduce(boolean reduce) {
        this.reduce = reduce;
    }

    public boolean getReduce() {
        return this.reduce;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return this.price;
    }

    public void setNPrice(int nPrice) {
        this.nPrice = nPrice;
    }

    public int getNPrice() {
        return this.nPrice;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    /**
     * Builds a Subscribe keyed by bookId and copies the remaining fields onto it, setting the vip
     * level twice with the same value.
     */
    public Subscribe toSubscribe() {
        Subscribe subscribe = new Subscribe(bookId);
        subscribe.setTitle(title);
        subscribe.setSubscribed(subscribed);
        subscribe.setBookMime(mime);
        subscribe.setBookSubMime(subMime);
        // Entry state is 9 when online is true and 8 otherwise.
        if (online) {
            subscribe.setEntryState(9);
        }
        else {
            subscribe.setEntryState(8);
        }
        // bookType picks the kind flag: 2 marks an upload, -1 a local book whose path is
        // localPath, and 0 (checked further down) an original; any other value only reaches
        // setBookSmallType.
        if (bookType == 2) {
            subscribe.setBookUpload();
        }
        else if (bookType == -1) {
            subscribe.setLocalBook();
            subscribe.setBookPath(localPath);
        }
        subscribe.setBookVip(vipLevel);
        subscribe.setBookBaoYueId(baoYueId);
        subscribe.setBookBaoYueFreeId(baoYueFreeId);
        subscribe.setBookFreeReadId(freeReadId);
        // The perfect flag is true only for a theme that is neither null nor empty, since
        // TextUtils.isEmpty treats both alike.
        subscribe.setBookPerfect(!TextUtils.isEmpty(theme));
        subscribe.setBookSmallType(bookType);
        // The same cover URL serves as both the full cover and the thumbnail link.
        subscribe.setLink_Conver(cover);
        subscribe.setLink_ConverThumbnail(cover);
        if (bookType == 0) {
            subscribe.setBookOriginal();
        }
        subscribe.setPayment(payment);
        // Subscribeable unless overDue is 3; e.g. overDue 2 stays subscribeable here even though
        // BookUtil.isAvailable reports such a book as unavailable.
        subscribe.setSubscribeable(overDue != 3);
        subscribe.setBookIntegrity(integrity);
        subscribe.setBookVip(vipLevel);
        subscribe.setBookAuthor(author);
        subscribe.setAccessTimes(accessTimes);
        subscribe.setOverDue(overDue);
        subscribe.setAutoBuy(autoBuy);
        subscribe.setBookOpenComment(openComment);
        subscribe.setBookTheme(theme);
        subscribe.setBookFollow(follow);
        subscribe.setBookReduce(reduce);
        subscribe.setBookPrice(price);
        subscribe.setBookNPrice(nPrice);
        subscribe.setBookShare(share);
        return subscribe;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Creator<BookEntity> CREATOR = new Creator<BookEntity>() {

        @Override
        public BookEntity createFromParcel(Parcel in) {
            return new BookEntity(in);
        }

        @Override
        public BookEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new BookEntity[size];
        }

    };

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(author);
        dest.writeString(mime);
        dest.writeString(subMime);
        dest.writeString(localPath);
        dest.writeLong(timestamp);
        dest.writeInt(bookType);
        dest.writeInt(vipLevel);
        dest.writeByte((byte) (payment ? 1 : 0));
        dest.writeInt(integrity);
        dest.writeInt(sortOrder);
        dest.writeByte((byte) (autoBuy ? 1 : 0));
        dest.writeByte((byte) (follow ? 1 : 0));
        dest.writeByte((byte) (openComment ? 1 : 0));
        dest.writeString(remark);
        dest.writeByte((byte) (offline ? 1 : 0));
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeInt(overDue);
        dest.writeInt(accessTimes);
        dest.writeString(theme);
        dest.writeString(baoYueId);
        dest.writeString(baoYueFreeId);
        dest.writeString(freeReadId);
        dest.writeByte((byte) (subscribed ? 1 : 0));
        dest.writeByte((byte) (reduce ? 1 : 0));
        dest.writeInt(price);
        dest.writeInt(nPrice);
        dest.writeByte((byte) (share ? 1 : 0));
    }

}

/*
 * Holds one shelf book's display, reading-progress and purchase state. It is filled from a
 * Subscribe by the Subscribe constructor and refreshed later by update, updateSimple and
 * updateShelfBook. getSubscribe turns it back into a new Subscribe. As an IGroupable it acts as a
 * leaf that is its own only child. Twenty-five fields go through Parcel (writeToParcel and the
 * Parcel constructor) and through copy/clone, in the same set. The expiry and remaining time are
 * decoded lazily from the encrypted info/nonce pair, and -1 marks a value not yet decoded.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.template.TemplateImage;
import com.netease.pris.util.EnctryUtil;
import com.netease.util.PinYin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements Cloneable through its own clone, which rebuilds the object with copy instead of
 * calling super.clone, so only the fields copy handles reach the clone.
 */
public class Book implements IGroupable, Cloneable {
    /**
     * Android rebuilds parcelled Books through this static creator. createFromParcel relies on the
     * Parcel constructor reading fields in exactly the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {

        @Override
        public Book createFromParcel(Parcel source) {
            return new Book(source);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }

    };

    /**
     * The subscription URLs, info, nonce and update time below are set only from a Subscribe
     * (initBySub, updateShelfBook) or from their setters; neither the Parcel nor copy carries
     * them.
     */
    private String mBaoyueDelUrl;

    private String mBaoyueViewUrl;

    /**
     * Encrypted payload; decrypt passes it, together with mNonce, to EnctryUtil.decrypt and
     * expects JSON text holding "expires" and "remain".
     */
    private String mInfo;

    private String mNonce;

    /**
     * A value of -1 means not decoded yet or absent. getExpires calls decrypt on every call while
     * it stays -1.
     */
    private long mExpires = -1;

    /**
     * getRemain subtracts the time elapsed since this value, measured with
     * System.currentTimeMillis, from the decoded remain.
     */
    private long mBaoyueUpdate;

    private boolean mHasNewUpdate;

    /**
     * Starts at -1, the sentinel that makes getRemain decrypt. updateShelfBook and resetRemain set
     * it back to -1 so fresh info is decoded on the next read.
     */
    private long mRemain = -1;

    private int mBookType;

    /**
     * Bit flags. setBookSmallType(2) ORs in bit 17.
     */
    private int mBookState;

    /**
     * Bit flags. isBookFollow tests bit 1, and updateSecState replaces the whole value rather than
     * merging bits.
     */
    private int mBookSecState;

    private int mLinkConverState;

    private int mRelateType;

    private String mRelateId;

    private int mUpdateCount;

    private int mCorner;

    private long mUpdateTime;

    private long mLocalUpdateTime;

    private int mZoneType;

    private int mIsRecommendBook;

    private int mIntegrity;

    private int mSourceType;

    private int mBaoyueAction;

    private int mBaoyueCount;

    private int mTtsDisabled;

    private int mOverDue;

    private int mBookFreeReadFromNewWelfare;

    /**
     * Two values change behaviour. -1 switches getSourceCoverImage to the cover directory, and 2
     * (only through setBookSmallType) forces the upload flags.
     */
    private int mBookSmallType;

    private long mSubRecordTime;

    private int mOrder;

    private double mPercent;

    private double mTotalPercent;

    private long mProgressTime;

    private int mTotalCount;

    private int mUnReadCount;

    private int mReadCount;

    private String mBookLargeType;

    private String mTheme;

    /**
     * Raw cover reference from the Subscribe. getSourceListCoverImage returns it unchanged, and
     * getSubscribe uses it for both cover and thumbnail.
     */
    private String cover;

    private long time;

    private long refreshTime;

    private String id;

    private String title;

    private String mUpdateTitle;

    private String bookAuthor;

    private String bookAnchor;

    private String bookMime;

    private String bookSubMime;

    private long size;

    private String localPath;

    private String style;

    private int mime;

    private String param;

    private String group;

    /**
     * Derived from title by PinYin in setTitle, initBySub and update. setPinyin and the Parcel
     * constructor assign it directly.
     */
    private String pinyin;

    private int gid;

    private int state;

    private int localStyle;

    private CustomizationType cType;

    private int localEntryState;

    private String freeReadId;

    private String mBookBaoyueId;

    private String mBookBaoYueFreeId;

    private String mDiscount;

    private long mDiscountExpiring;

    private String mContent;

    private int mBookLiveStyle;

    private int mBookPrice;

    private int mBookNWPrice;

    private int mBookWPrice;

    private int mBookNPrice;

    private String mSecId;

    private int subType;

    private boolean isNew;

    /**
     * Decides whether localPath is copied from a Subscribe in initBySub and update.
     * setBookSmallType(2) clears it.
     */
    private boolean isLocal;

    private boolean isBookUpload;

    private boolean isLocalSDCardBook;

    private boolean mIsSubscribed;

    private boolean mIsSelected;
    
    private boolean mIsNewCreate;

    /**
     * Used by clone, which then fills the new instance through copy. All other fields keep their
     * declared defaults, for example mRemain and mExpires at -1.
     */
    public Book() {
    }

    /**
     * Reads the same 25 fields, in the same order, that writeToParcel writes. Any change to one
     * list must be mirrored in the other, or every later field is read shifted. Fields outside the
     * list keep their defaults.
     */
    public Book(Parcel source) {
        id = source.readString();
        title = source.readString();
        time = source.readLong();
        style = source.readString();
        mBookType = source.readInt();
        mime = source.readInt();
        size = source.readLong();
        cover = source.readString();
        param = source.readString();
        group = source.readString();
        gid = source.readInt();
        state = source.readInt();
        pinyin = source.readString();
        localStyle = source.readInt();
        localPath = source.readString();
        refreshTime = source.readLong();
        freeReadId = source.readString();
        mBookBaoyueId = source.readString();
        mBookBaoYueFreeId = source.readString();
        mDiscount = source.readString();
        mDiscountExpiring = source.readLong();
        mRelateType = source.readInt();
        mRelateId = source.readString();
        mTtsDisabled = source.readInt();
        mOverDue = source.readInt();
    }

    /**
     * The id comes first, then initBySub copies the bulk of the state. mLocalUpdateTime is
     * assigned after initBySub, so sub.getLocalUpdateTime() replaces the getUpdateTime value that
     * initBySub stored there. The book is then marked new.
     */
    public Book(Subscribe sub) {
        this.id = sub.getId();
        initBySub(sub);
        this.subType = sub.getSubType();
        this.group = sub.getGroupName();
        this.gid = sub.getGroupId();
        this.mLocalUpdateTime = sub.getLocalUpdateTime();
        setIsNew(true);
    }

    /**
     * Only id and title are taken, from the nested "item" object. Without an "item" object both
     * stay null; with one, optString yields an empty string for a missing key.
     */
    public Book(JSONObject json) {
        JSONObject item = json.optJSONObject("item");
        if (item != null) {
            this.id = item.optString("id");
            this.title = item.optString("title");
        }
    }

    /**
     * Copies nearly every field from the Subscribe, including shelf, progress, price and relate
     * data that update does not touch. mime is always reset to 0 and param to null, whatever the
     * Subscribe holds.
     */
    private void initBySub(Subscribe sub) {
        this.title = sub.getTitle();
        this.time = sub.getUpdated();
        this.style = sub.getEntry_Style();
        this.mBookType = sub.getBookType();
        this.mime = 0;
        this.size = sub.getBookSize();
        this.cover = sub.getLink_Conver();
        this.param = null;
        this.state = sub.getState();
        // Runs after title is assigned so the pinyin matches the new title. It needs the
        // application context from ContextUtil.
        this.pinyin = PinYin.getInstance().toPinYin(ContextUtil.getContext(), this.title);
        this.mIsSubscribed = sub.isSubscribed();

        this.isLocal = sub.isLocalBook();
        this.isBookUpload = sub.isBookUpload();
        this.isLocalSDCardBook = sub.isLocalSDCardBook();
        this.mBookState = sub.getBookState();
        this.mBookSecState = sub.getBookSecState();
        this.localEntryState = sub.getEntryState();
        this.mLinkConverState = sub.getLink_ConverState();
        this.cType = sub.getCustomizationType();
        this.bookAuthor = sub.getBookAuthor();
        this.bookAnchor = sub.getAnchor();
        this.bookMime = sub.getBookMime();
        this.bookSubMime = sub.getBookSubMime();
        // Non-local books keep their previous localPath, which is null on a freshly constructed
        // object.
        if (isLocal) {
            this.localPath = sub.getBookPath();
        }
        this.mBookLiveStyle = sub.getBookLiveStyle();
        this.refreshTime = sub.getRefreshTime();
        this.freeReadId = sub.getBookFreeReadId();
        this.mBookBaoyueId = sub.getBookBaoYueId();
        this.mBookBaoYueFreeId = sub.getBookBaoYueFreeId();
        this.mTheme = sub.getBookTheme();
        mTotalCount = sub.getTotalCount();
        mBookLargeType = sub.getBookLargeType();
        mUpdateTitle = sub.getUpdateTitle();
        mReadCount = sub.getReadCount();
        mTotalPercent = sub.getmTotalPercent();
        mOrder = sub.getOrder();
        mSubRecordTime = sub.getSubRecordTime();
        mBookSmallType = sub.getBookSmallType();
        mIntegrity = sub.getIntegrity();
        mSourceType = sub.getSourceType();
        mBaoyueAction = sub.getBaoyueAction();
        mBaoyueCount = sub.getBaoyueCount();
        mBaoyueViewUrl = sub.getBaoyueViewUrl();
        mBaoyueDelUrl = sub.getBaoyueDelUrl();
        mInfo = sub.getByInfo();
        mNonce = sub.getByNonce();
        mBaoyueUpdate = sub.getByUpdate();

        mUpdateCount = sub.getUpdateCount();
        mCorner = sub.getCorner();
        mUpdateTime = sub.getUpdateTime();
        // Here the local update time is seeded with the server update time. The Subscribe
        // constructor overwrites it afterwards.
        mLocalUpdateTime = sub.getUpdateTime();
        mZoneType = sub.getZoneType();
        mIsRecommendBook = sub.getIsRecommendBook();

        this.mDiscount = sub.getBookDiscountDesc();
        this.mDiscountExpiring = sub.getBookDiscountExpiring();
        this.mContent = sub.getContentSelf();
        this.mBookPrice = sub.getBookPrice();
        this.mBookNPrice = sub.getBookNPrice();
        this.mBookWPrice = sub.getBookWPrice();
        this.mBookNWPrice = sub.getBookNWPrice();
        this.mRelateType = sub.getRelateType();
        this.mRelateId = sub.getRelateId();
        this.mBookFreeReadFromNewWelfare = sub.getBookFreeReadFromNewWelfare();
        mTtsDisabled = sub.getTtsDisabled();
        mOverDue = sub.getOverDue();
    }

    /**
     * A book is a leaf: any index returns this same object, getChildCount reports 1, and
     * getChildren builds a fresh one-element list on each call.
     */
    @Override
    public IGroupable getChild(int index) {
        return this;
    }

    @Override
    public int getChildCount() {
        return 1;
    }

    /**
     * The cache file names are the id plus a fixed suffix. For example, id "123" gives
     * "123_cover", "123_thumb" and "123_logo". A null id yields "null_cover" by Java string
     * concatenation.
     */
    @Override
    public String getCoverTargetFile() {
        return getId() + "_cover";
    }

    @Override
    public String getThumbTargetFile() {
        return getId() + "_thumb";
    }
    
    @Override
    public String getLogoTargetFile() {
        return  getId() + "_logo";
    }

    @Override
    public List<IGroupable> getChildren() {
        List<IGroupable> list = new ArrayList<IGroupable>(1);
        list.add(this);
        return list;
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    /**
     * Returns the stored cover unchanged, while getSourceCoverImage converts it to a path.
     */
    @Override
    public String getSourceListCoverImage() {
        return this.cover;
    }

    public String getSourceCoverImage() {
        // A small type of -1 builds the image from the cover dir and the id instead of from
        // the cover field.
        return this.mBookSmallType == -1 ? CacheManagerEx.getCoverDir() + getId() : TemplateImage.toCoverImagePath(this.cover);
    }

    @Override
    public boolean hasCustom() {
        return false;
    }

    /**
     * Builds a new Subscribe on each call from the current fields. setSubscribed(true) runs after
     * the mIsSubscribed copy, and the result is also marked subscribeable. Fields such as time,
     * state, group and gid are not passed on.
     */
    @Override
    public Subscribe getSubscribe() {
        Subscribe ret = new Subscribe(this.id, this.title);
        ret.setBookType(this.mBookType);
        ret.setBookState(this.mBookState);
        ret.setBookAuthor(this.bookAuthor);
        ret.setAnchor(this.bookAnchor);
        ret.setBookMime(this.bookMime);
        ret.setBookSubMime(this.bookSubMime);
        ret.setLink_Conver(this.cover);
        ret.setLink_ConverThumbnail(this.cover);
        ret.setEntryState(this.localEntryState);
        ret.setLink_ConverState(this.mLinkConverState);
        ret.setSubscribed(this.mIsSubscribed);
        ret.setSubType(this.subType);
        ret.setBookSize(this.size);
        ret.setBookPath(this.localPath);
        ret.setSubscribed(true);
        ret.setSubscribeable(true);
        ret.setCustomizationType(this.cType);
        ret.setBookSecState(this.mBookSecState);
        ret.setBookLiveStyle(this.mBookLiveStyle);
        ret.setRefreshTime(this.refreshTime);
        ret.setBookFreeReadId(this.freeReadId);
        ret.setBookBaoYueId(this.mBookBaoyueId);
        ret.setBookBaoYueFreeId(this.mBookBaoYueFreeId);
        ret.setBookTheme(this.mTheme);
        ret.setBookLargeType(this.mBookLargeType);
        ret.setBookDiscountDesc(this.mDiscount);
        ret.setBookDiscountExpiring(this.mDiscountExpiring);
        ret.setBookSmallType(mBookSmallType);
        ret.setContent(this.mContent);
        ret.setmTotalCount(mTotalCount);
        ret.setBookPrice(this.mBookPrice);
        ret.setBookNPrice(this.mBookNPrice);
        ret.setBookWPrice(this.mBookWPrice);
        ret.setBookNWPrice(this.mBookNWPrice);
        ret.setIsRecommendBook(mIsRecommendBook);
        ret.setRelateId(this.mRelateId);
        ret.setRelateType(this.mRelateType);
        ret.setBookFreeReadFromNewWelfare(this.mBookFreeReadFromNewWelfare);
        ret.setTtsDisabled(mTtsDisabled);
        ret.setOverDue(mOverDue);
        return ret;
    }

    @Override
    public boolean isDeleteable() {
        return true;
    }

    @Override
    public boolean isGroupable() {
        return true;
    }

    /**
     * The mask is 0x01 << 1 = 2. For example, mBookSecState 6 (binary 110) gives 6 & 2 = 2, which
     * is true; a value of 5 (binary 101) gives 0, which is false.
     */
    public boolean isBookFollow() {
        // 到达跟踪
        return (this.mBookSecState & (0x01 << 1)) != 0;
    }

    @Override
    public boolean isLocal() {
        return this.isLocal;
    }

    public boolean isBookUpload() {
        return isBookUpload;
    }

    @Override
    public DataCategory getCategory() {
        return DataCategory.Book;
    }

    /**
     * Overwrites all secondary state bits at once, including the one isBookFollow reads.
     */
    public void updateSecState(int value) {
        this.mBookSecState = value;
    }
    
    public void setNewCreate(boolean isNewCreate) {
        mIsNewCreate = isNewCreate;
    }
    
    public boolean isNewCreate() {
        return mIsNewCreate;
    }

    /**
     * Refreshes just title and style from the Subscribe; everything else keeps its current value.
     */
    @Override
    public void updateSimple(Subscribe sub) {
        this.title = sub.getTitle();
        this.style = sub.getEntry_Style();
    }

    /**
     * Refreshes the display fields that initBySub sets first, in the same way: mime is forced to
     * 0, param to null, and pinyin is recomputed. It leaves the shelf, subscription and price
     * fields to updateShelfBook. The two methods write disjoint field sets, so a full refresh
     * needs both calls, in either order. Progress counts, order, update times, zone type, content
     * and prices change only through initBySub or setters.
     */
    @Override
    public void update(Subscribe sub) {
        this.title = sub.getTitle();
        this.time = sub.getUpdated();
        this.style = sub.getEntry_Style();
        this.mBookType = sub.getBookType();
        this.mime = 0;
        this.size = sub.getBookSize();
        this.cover = sub.getLink_Conver();
        this.param = null;
        this.state = sub.getState();
        this.pinyin = PinYin.getInstance().toPinYin(ContextUtil.getContext(), this.title);
        this.mIsSubscribed = sub.isSubscribed();

        this.isLocal = sub.isLocalBook();

        this.isBookUpload = sub.isBookUpload();
        this.isLocalSDCardBook = sub.isLocalSDCardBook();
        this.mBookState = sub.getBookState();
        this.mBookSecState = sub.getBookSecState();
        this.localEntryState = sub.getEntryState();
        this.mLinkConverState = sub.getLink_ConverState();
        this.cType = sub.getCustomizationType();
        this.bookAuthor = sub.getBookAuthor();
        this.bookAnchor = sub.getAnchor();
        this.bookMime = sub.getBookMime();
        this.bookSubMime = sub.getBookSubMime();

        // Same rule as in initBySub: the path is replaced only when the Subscribe says the book is
        // local.
        if (isLocal) {
            this.localPath = sub.getBookPath();
        }
        this.mBookLiveStyle = sub.getBookLiveStyle();
        this.refreshTime = sub.getRefreshTime();
        this.freeReadId = sub.getBookFreeReadId();
        this.mBookBaoyueId = sub.getBookBaoYueId();
        this.mBookBaoYueFreeId = sub.getBookBaoYueFreeId();
        this.mTheme = sub.getBookTheme();
    }

    /**
     * Refreshes the shelf, subscription, discount and relate fields. mBookSmallType is assigned
     * directly, so the type-2 side effects of setBookSmallType do not run here.
     */
    public void updateShelfBook(Subscribe sub) {
        this.mBookLargeType = sub.getBookLargeType();
        this.mBookSmallType = sub.getBookSmallType();
        this.mIntegrity = sub.getIntegrity();
        this.mSourceType = sub.getSourceType();
        this.mBaoyueAction = sub.getBaoyueAction();
        this.mBaoyueCount = sub.getBaoyueCount();
        this.mBaoyueViewUrl = sub.getBaoyueViewUrl();
        this.mBaoyueDelUrl = sub.getBaoyueDelUrl();
        this.mInfo = sub.getByInfo();
        this.mNonce = sub.getByNonce();
        this.mBaoyueUpdate = sub.getByUpdate();
        this.mTotalCount = sub.getTotalCount();
        this.mUpdateTitle = sub.getUpdateTitle();
        this.mCorner = sub.getCorner();
        // Forces the next getRemain or isExpired to decrypt the newly copied info and nonce.
        // mExpires is not reset, so getExpires keeps any value it has already decoded.
        this.mRemain = -1;
        this.mDiscount = sub.getBookDiscountDesc();
        this.mDiscountExpiring = sub.getBookDiscountExpiring();
        this.mRelateType = sub.getRelateType();
        this.mRelateId = sub.getRelateId();
        this.mBookFreeReadFromNewWelfare = sub.getBookFreeReadFromNewWelfare();
        mTtsDisabled = sub.getTtsDisabled();
        mOverDue = sub.getOverDue();
        mIsRecommendBook = sub.getIsRecommendBook();
    }
    
    public boolean hasNewUpdate() {
        return mHasNewUpdate;
    }
    
    public void setNewUpdate(boolean hasNewUpdate) {
        mHasNewUpdate = hasNewUpdate;
    }
    
    public String getBookAuthor() {
        return this.bookAuthor;
    }

    public void setBookAuthor(String mBookAuthor) {
        this.bookAuthor = mBookAuthor;
    }

    public String getBookAnchor() {
        return this.bookAnchor;
    }

    public void setBookAnchor(String bookAnchor) {
        this.bookAnchor = bookAnchor;
    }

    public int getBookState() {
        return this.mBookState;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String mId) {
        this.id = mId;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * Recomputes pinyin with the new title so the two stay in step.
     */
    @Override
    public void setTitle(String mName) {
        this.title = mName;
        this.pinyin = PinYin.getInstance().toPinYin(ContextUtil.getContext(), this.title);
    }

    public String getDiscount() {
        return this.mDiscount;
    }

    public void setDiscount(String discount) {
        this.mDiscount = discount;
    }
    
    public long getDiscountExpiring() {
        return mDiscountExpiring;
    }
    
    public void setDiscountExpiring(long discountExpiring) {
        mDiscountExpiring = discountExpiring;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long mTime) {
        this.time = mTime;
    }

    public String getStyle() {
        return this.style;
    }

    public void setStyle(String mStyle) {
        this.style = mStyle;
    }

    public int getType() {
        return this.mBookType;
    }

    public void setType(int mType) {
        this.mBookType = mType;
    }

    public int getMime() {
        return this.mime;
    }

    public void setMime(int mime) {
        this.mime = mime;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long mSize) {
        this.size = mSize;
    }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String mCover) {
        this.cover = mCover;
    }

    public String getParam() {
        return this.param;
    }

    public void setParam(String mParam) {
        this.param = mParam;
    }

    @Override
    public String getGroup() {
        return this.group;
    }

    @Override
    public void setGroup(String mGroup) {
        this.group = mGroup;
    }

    @Override
    public int getGid() {
        return this.gid;
    }

    @Override
    public void setGid(int mGid) {
        this.gid = mGid;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int mState) {
        this.state = mState;
    }

    public void setBookState(int mState) {
        this.mBookState = mState;
    }

    @Override
    public String getPinyin() {
        return this.pinyin;
    }

    public void setPinyin(String mPinyin) {
        this.pinyin = mPinyin;
    }

    public int getLocalStyle() {
        return this.localStyle;
    }

    public void setLocalStyle(int mLocalStyle) {
        this.localStyle = mLocalStyle;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String mLocalPath) {
        this.localPath = mLocalPath;
    }

    @Override
    public int getOrder() {
        return this.mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    /**
     * Getter method for property mTotalPercent.
     * 
     * @return property value of mTotalPercent
     */
    public double getTotalPercent() {
        return mTotalPercent;
    }

    /**
     * Setter method for property mTotalPercent.
     * 
     * @param tatalPercent value to be assigned to property mTotalPercent
     */
    public void setTotalPercent(double tatalPercent) {
        this.mTotalPercent = tatalPercent;
    }

    /**
     * Getter method for property mReadCount.
     * 
     * @return property value of mReadCount
     */
    public int getmReadCount() {
        return mReadCount;
    }

    /**
     * Setter method for property mReadCount.
     * 
     * @param mReadCount value to be assigned to property mReadCount
     */
    public void setmReadCount(int mReadCount) {
        this.mReadCount = mReadCount;
    }

    /**
     * Getter method for property mSubRecordTime.
     * 
     * @return property value of mSubRecordTime
     */
    public long getmSubRecordTime() {
        return mSubRecordTime;
    }

    /**
     * Setter method for property mSubRecordTime.
     * 
     * @param mSubRecordTime value to be assigned to property mSubRecordTime
     */
    public void setmSubRecordTime(long mSubRecordTime) {
        this.mSubRecordTime = mSubRecordTime;
    }

    /**
     * Getter method for property mTotalCount.
     * 
     * @return property value of mTotalCount
     */
    public int getmTotalCount() {
        return mTotalCount;
    }

    /**
     * Setter method for property mTotalCount.
     * 
     * @param mTotalCount value to be assigned to property mTotalCount
     */
    public void setmTotalCount(int mTotalCount) {
        this.mTotalCount = mTotalCount;
    }

    /**
     * Getter method for property mUpdateTitle.
     * 
     * @return property value of mUpdateTitle
     */
    public String getmUpdateTitle() {
        return mUpdateTitle;
    }

    /**
     * Setter method for property mUpdateTitle.
     * 
     * @param mUpdateTitle value to be assigned to property mUpdateTitle
     */
    public void setmUpdateTitle(String mUpdateTitle) {
        this.mUpdateTitle = mUpdateTitle;
    }

    /**
     * Getter method for property mBookLargeType.
     * 
     * @return property value of mBookLargeType
     */
    public String getBookLargeType() {
        return mBookLargeType;
    }

    /**
     * Setter method for property mBookLargeType.
     * 
     * @param mBookLargeType value to be assigned to property mBookLargeType
     */
    public void setBookLargeType(String mBookLargeType) {
        this.mBookLargeType = mBookLargeType;
    }

    /**
     * Getter method for property mBookSmallType.
     * 
     * @return property value of mBookSmallType
     */
    public int getBookSmallType() {
        return mBookSmallType;
    }

    /**
     * Setter method for property mBookSmallType.
     * 
     * @param mBookSmallType value to be assigned to property mBookSmallType
     */
    public void setBookSmallType(int mBookSmallType) {
        // Any value is stored, but only 2 has side effects. It sets bit 17 of mBookState (131072)
        // and forces book type 0, not local, uploaded and not on the SD card. For example,
        // mBookState 1 becomes 1 | 131072 = 131073.
        this.mBookSmallType = mBookSmallType;
        if(mBookSmallType == 2) {
            this.mBookState |= 0x01 << 17;
            this.mBookType = 0;
            this.isLocal = false;
            this.isBookUpload = true;
            this.isLocalSDCardBook = false;
        }
    }

    /**
     * Getter method for property mIntegrity.
     * 
     * @return property value of mIntegrity
     */
    public int getIntegrity() {
        return mIntegrity;
    }

    /**
     * Setter method for property mIntegrity.
     * 
     * @param mIntegrity value to be assigned to property mIntegrity
     */
    public void setIntegrity(int mIntegrity) {
        this.mIntegrity = mIntegrity;
    }

    /**
     * Getter method for property mSourceType.
     * 
     * @return property value of mSourceType
     */
    public int getSourceType() {
        return mSourceType;
    }

    /**
     * Setter method for property mSourceType.
     * 
     * @param mSourceType value to be assigned to property mSourceType
     */
    public void setmSourceType(int mSourceType) {
        this.mSourceType = mSourceType;
    }

    /**
     * Getter method for property mBaoyueAction.
     * 
     * @return property value of mBaoyueAction
     */
    public int getBaoyueAction() {
        return mBaoyueAction;
    }

    /**
     * Setter method for property mBaoyueAction.
     * 
     * @param mBaoyueAction value to be assigned to property mBaoyueAction
     */
    public void setBaoyueAction(int mBaoyueAction) {
        this.mBaoyueAction = mBaoyueAction;
    }

    /**
     * Getter method for property mBaoyueCount.
     * 
     * @return property value of mBaoyueCount
     */
    public int getBaoyueCount() {
        return mBaoyueCount;
    }

    /**
     * Setter method for property mBaoyueCount.
     * 
     * @param mBaoyueCount value to be assigned to property mBaoyueCount
     */
    public void setBaoyueCount(int mBaoyueCount) {
        this.mBaoyueCount = mBaoyueCount;
    }

    /**
     * Getter method for property mBaoyueDelUrl.
     * 
     * @return property value of mBaoyueDelUrl
     */
    public String getBaoyueDelUrl() {
        return mBaoyueDelUrl;
    }

    /**
     * Setter method for property mBaoyueDelUrl.
     * 
     * @param mBaoyueDelUrl value to be assigned to property mBaoyueDelUrl
     */
    public void setBaoyueDelUrl(String mBaoyueDelUrl) {
        this.mBaoyueDelUrl = mBaoyueDelUrl;
    }

    /**
     * Getter method for property mBaoyueViewUrl.
     * 
     * @return property value of mBaoyueViewUrl
     */
    public String getBaoyueViewUrl() {
        return mBaoyueViewUrl;
    }

    /**
     * Setter method for property mBaoyueViewUrl.
     * 
     * @param mBaoyueViewUrl value to be assigned to property mBaoyueViewUrl
     */
    public void setBaoyueViewUrl(String mBaoyueViewUrl) {
        this.mBaoyueViewUrl = mBaoyueViewUrl;
    }

    /**
     * Setter method for property mInfo.
     * 
     * @param mInfo value to be assigned to property mInfo
     */
    public void setByInfo(String mInfo) {
        this.mInfo = mInfo;
    }

    public String getByInfo() {
        return this.mInfo;
    }

    /**
     * Setter method for property mNonce.
     * 
     * @param mNonce value to be assigned to property mNonce
     */
    public void setByNonce(String mNonce) {
        this.mNonce = mNonce;
    }

    public String getByNonce() {
        return this.mNonce;
    }

    /**
     * Setter method for property mBaoyueUpdate.
     * 
     * @param mBaoyueUpdate value to be assigned to property mBaoyueUpdate
     */
    public void setByUpdate(long mBaoyueUpdate) {
        this.mBaoyueUpdate = mBaoyueUpdate;
    }

    public long getByUpdate() {
        return this.mBaoyueUpdate;
    }

    /**
     * Getter method for property mCorner.
     * 
     * @return property value of mCorner
     */
    public int getCorner() {
        return mCorner;
    }

    /**
     * Setter method for property mCorner.
     * 
     * @param mCorner value to be assigned to property mCorner
     */
    public void setCorner(int mCorner) {
        this.mCorner = mCorner;
    }

    /**
     * Getter method for property mUpdateTime.
     * 
     * @return property value of mUpdateTime
     */
    @Override
    public long getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * Setter method for property mUpdateTime.
     * 
     * @param mUpdateTime value to be assigned to property mUpdateTime
     */
    public void setUpdateTime(long mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    /**
     * Setter method for property mZoneType.
     * 
     * @param mZoneType value to be assigned to property mZoneType
     */
    public void setZoneType(int mZoneType) {
        this.mZoneType = mZoneType;
    }

    /**
     * Getter method for property mZoneType.
     * 
     * @return property value of mZoneType
     */
    public int getZoneType() {
        return mZoneType;
    }

    public int getIsRecommendBook() {
        return mIsRecommendBook;
    }

    public void setIsRecommendBook(int mIsRecommendBook) {
        this.mIsRecommendBook = mIsRecommendBook;
    }

    public int getBookFreeReadFromNewWelfare() {
        return mBookFreeReadFromNewWelfare;
    }

    public void setBookFreeReadFromNewWelfare(int mBookFreeReadFromNewWelfare) {
        this.mBookFreeReadFromNewWelfare = mBookFreeReadFromNewWelfare;
    }

    /**
     * Getter method for property mProgressTime.
     * 
     * @return property value of mProgressTime
     */
    public long getProgressTime() {
        return mProgressTime;
    }

    /**
     * Setter method for property mProgressTime.
     * 
     * @param mProgressTime value to be assigned to property mProgressTime
     */
    public void setProgressTime(long mProgressTime) {
        this.mProgressTime = mProgressTime;
    }

    /**
     * Getter method for property mUpdateCount.
     * 
     * @return property value of mUpdateCount
     */
    public int getmUpdateCount() {
        return mUpdateCount;
    }

    /**
     * Setter method for property mUpdateCount.
     * 
     * @param mUpdateCount value to be assigned to property mUpdateCount
     */
    public void setmUpdateCount(int mUpdateCount) {
        this.mUpdateCount = mUpdateCount;
    }

    /**
     * Getter method for property mLocalUpdateTime.
     * 
     * @return property value of mLocalUpdateTime
     */
    @Override
    public long getLocalUpdateTime() {
        return mLocalUpdateTime;
    }

    /**
     * Setter method for property mLocalUpdateTime.
     * 
     * @param mLocalUpdateTime value to be assigned to property mLocalUpdateTime
     */
    public void setLocalUpdateTime(long mLocalUpdateTime) {
        this.mLocalUpdateTime = mLocalUpdateTime;
    }

    public int getTtsDisabled() {
        return mTtsDisabled;
    }

    public void setTtsDisabled(int mTtsDisabled) {
        this.mTtsDisabled = mTtsDisabled;
    }

    public int getOverDue() {
        return mOverDue;
    }

    public void setOverDue(int mOverDue) {
        this.mOverDue = mOverDue;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    /**
     * Makes the next getRemain decode the encrypted info again.
     */
    public void resetRemain() {
        this.mRemain = -1;
    }

    /**
     * Decodes only while the value is -1. If decryption fails or the JSON lacks "expires", it
     * stays -1 and each later call retries decrypt.
     */
    public long getExpires() {
        if (mExpires == -1) {
            decrypt();
        }
        return mExpires;
    }

    /**
     * Decodes on demand, then subtracts the time elapsed since mBaoyueUpdate. For example, remain
     * 3,600,000 with mBaoyueUpdate 600,000 ms ago gives 3,000,000. A decoded remain of 0 or less,
     * or none, returns -1. Once decoded, the value falls as time passes and can go negative.
     */
    public long getRemain() {
        if (mRemain == -1) {
            decrypt();
        }
        return mRemain > 0 ? mRemain - (System.currentTimeMillis() - mBaoyueUpdate) : -1;
    }

    /**
     * True whenever getRemain is 0 or below, which includes the -1 returned when nothing could be
     * decoded.
     */
    public boolean isExpired() {
        return getRemain() <= 0;
    }

    /**
     * Both mExpires and mRemain are set from one decoded JSON text, each defaulting to -1 when its
     * key is missing. An empty or null result changes nothing. Any exception from decryption or
     * JSON parsing is caught and printed, leaving both fields as they were.
     */
    private void decrypt() {
        try {
            String info = EnctryUtil.decrypt(mNonce, mInfo);
            if (!TextUtils.isEmpty(info)) {
                JSONObject json = new JSONObject(info);
                mExpires = json.optLong("expires", -1);
                mRemain = json.optLong("remain", -1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJSONObject() {
        return new JSONObject();
    }

    /**
     * Copies the same 25 fields the Parcel carries. The strings are shared by reference, and every
     * other field of this object is left untouched.
     */
    public void copy(Book book) {
        this.id = book.id;
        this.title = book.title;
        this.time = book.time;
        this.style = book.style;
        this.mBookType = book.mBookType;
        this.mime = book.mime;
        this.size = book.size;
        this.cover = book.cover;
        this.param = book.param;
        this.group = book.group;
        this.gid = book.gid;
        this.state = book.state;
        this.pinyin = book.pinyin;
        this.localStyle = book.localStyle;
        this.localPath = book.localPath;
        this.refreshTime = book.refreshTime;
        this.freeReadId = book.freeReadId;
        this.mBookBaoyueId = book.mBookBaoyueId;
        this.mBookBaoYueFreeId = book.mBookBaoYueFreeId;
        this.mDiscount = book.mDiscount;
        this.mDiscountExpiring = book.mDiscountExpiring;
        this.mRelateId = book.mRelateId;
        this.mRelateType = book.mRelateType;
        this.mTtsDisabled = book.mTtsDisabled;
        this.mOverDue = book.mOverDue;
    }

    /**
     * Returns a Book built by copy, so the clone has only the 25 copied fields; the rest, such as
     * the flags, prices and progress, keep their defaults.
     */
    @Override
    protected Book clone() {
        Book newBook = new Book();
        newBook.copy(this);
        return newBook;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read order of the Parcel constructor; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeLong(this.time);
        dest.writeString(this.style);
        dest.writeInt(this.mBookType);
        dest.writeInt(this.mime);
        dest.writeLong(this.size);
        dest.writeString(this.cover);
        dest.writeString(this.param);
        dest.writeString(this.group);
        dest.writeInt(this.gid);
        dest.writeInt(this.state);
        dest.writeString(this.pinyin);
        dest.writeInt(this.localStyle);
        dest.writeString(this.localPath);
        dest.writeLong(this.refreshTime);
        dest.writeString(this.freeReadId);
        dest.writeString(this.mBookBaoyueId);
        dest.writeString(this.mBookBaoYueFreeId);
        dest.writeString(this.mDiscount);
        dest.writeLong(this.mDiscountExpiring);
        dest.writeInt(this.mRelateType);
        dest.writeString(this.mRelateId);
        dest.writeInt(this.mTtsDisabled);
        dest.writeInt(this.mOverDue);
    }

    /**
     * Set to true by the Subscribe constructor; the other constructors leave it false.
     */
    @Override
    public void setIsNew(boolean bool) {
        this.isNew = bool;
    }

    @Override
    public boolean isNew() {
        return this.isNew;
    }

    /**
     * Always 0; setTypeOfTab below stores nothing.
     */
    @Override
    public int getTypeOfTab() {
        return 0;
    }

    @Override
    public void setTypeOfTab(int type) {
    }

    /**
     * Getter method for property mRelateType.
     *
     * @return property value of mRelateType
     */
    public int getRelateType() {
        return mRelateType;
    }

    /**
     * Setter method for property mRelateType.
     *
     * @param mRelateType value to be assigned to property mRelateType
     */
    public void semRelateType(int mRelateType) {
        this.mRelateType = mRelateType;
    }

    /**
     * Getter method for property mRelateId.
     *
     * @return property value of mRelateId
     */
    public String getRelateId() {
        return mRelateId;
    }

    /**
     * Setter method for property mRelateId.
     *
     * @param mRelateId value to be assigned to property mRelateId
     */
    public void setRelateId(String mRelateId) {
        this.mRelateId = mRelateId;
    }
}

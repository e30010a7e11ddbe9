/*
 * Carries one book as shown in the social features and converts it between four forms: random mock
 * data, a Subscribe, a server JSON object and an Android Parcel. Each constructor fills the fields
 * from one source. toSubscribe, toJson and writeToParcel write them back out, each with its own
 * subset of fields. Yes/no attributes are stored as ints and read through getters that compare
 * with 1, or with 0 for privacy. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.template.TemplateImage;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any value other than 1 in the int flags, such as 2 from a server, reads as false through the is*
 * getters.
 */
public class BookInfo extends AppSocialBase implements Parcelable {

    /**
     * Read once at class load. When true, the no-argument constructor fills most fields with
     * random values instead of leaving their defaults.
     */
    private static final boolean debugEnabled = DebugConstant.MOCK_SOCIAL_DATA;

    private String id;
    private String title;
    private String category;
    private int vip;
    private int sales;
    private int reduce;
    private int share;
    private float grade;
    private String cover;
    private int defaultPic;
    private String author;
    private int accessTimes;
    private int praiseCount;
    private long firstPayTime;
    private int upload;
    private String sharer;
    private String sharerUserId;
    private long size;
    /**
     * Starts at 1, so an instance that no source overwrites is not public. The JSON constructor
     * replaces it with optInt, which yields 0, and so public, when "privacy" is absent. The
     * Subscribe constructor leaves it at 1.
     */
    private int privacy = 1;
    private int newPoints;
    private int inMySpace;
    private long downloadTimes;
    private int deleted;
    private String summary;
    private int bookType;
    private int bookSmallType;

    /**
     * Tag data comes only from JSON, the Parcel or the setters below; the Subscribe constructor
     * leaves both at 0.
     */
    private long lastBookTagTime;
    private int bookTagCount;

    /**
     * Outside mock mode every field keeps its default, with privacy at 1.
     */
    public BookInfo() {
        if (debugEnabled) {
            SecureRandom random = new SecureRandom();
            this.id = DebugData.randomId();
            this.title = DebugData.randomText();
            this.category = DebugData.randomText();
            vip = random.nextInt(3);
            sales = random.nextInt(2);
            reduce = random.nextInt(2);
            share = random.nextInt(2);
            // nextInt(50) gives 0..49, scaled to 0.0..4.9 in steps of 0.1; for example 37 becomes
            // 3.7.
            grade = random.nextInt(50) * 1.f / 10.f;
            cover = DebugData.randomCoverUrl();
            defaultPic = random.nextInt(2);
            author = DebugData.randomText();
            accessTimes = random.nextInt(10000);
            praiseCount = random.nextInt(10000);
            upload = random.nextInt(2);
            sharer = DebugData.randomText();
            sharerUserId = DebugData.randomId();
            size = random.nextInt(100000);
            privacy = random.nextInt(2);
            newPoints = random.nextInt(30);
            inMySpace = random.nextInt(2);
            downloadTimes = random.nextInt(10000);
            deleted = random.nextInt(2);
            summary = DebugData.randomText();
        }
    }

    /**
     * Boolean Subscribe accessors are mapped to 1 or 0. praiseCount, firstPayTime, inMySpace and
     * the tag fields are not copied and stay 0, and privacy stays 1.
     */
    public BookInfo(Subscribe subscribe) {
        this.id = subscribe.getId();
        this.title = subscribe.getTitle();
        this.category = subscribe.getBookCategory();
        vip = subscribe.getBookVip();
        sales = subscribe.hasBookSales() ? 1 : 0;
        reduce = subscribe.hasBookReduce() ? 1 : 0;
        share = subscribe.hasBookShare() ? 1 : 0;
        grade = subscribe.getRank();
        cover = subscribe.getLink_ConverThumbnail();
        defaultPic = subscribe.isLinkConverDefaultPic() ? 1 : 0;
        author = subscribe.getBookAuthor();
        accessTimes = subscribe.getAccessTimes();
        upload = subscribe.isBookUpload() ? 1 : 0;
        sharer = subscribe.getBookSharer();
        sharerUserId = subscribe.getBookSharerUserId();
        size = subscribe.getBookSize();
        newPoints = subscribe.getBookNewPoints();
        downloadTimes = subscribe.getBookDownloadTimes();
        deleted = subscribe.isBookDeleted() ? 1 : 0;
        summary = subscribe.getSummary();
        bookType = subscribe.getBookType();
        bookSmallType = subscribe.getBookSmallType();
    }

    /**
     * Missing keys fall back to the org.json defaults: "" for strings, 0 for numbers and NaN for
     * grade. Several keys differ from the field names: "d" is sales, "commentCount" is
     * accessTimes, "type" is upload and "dlCount" is downloadTimes. bookType is not read and stays
     * 0.
     */
    public BookInfo(JSONObject json) {

        this.id = json.optString("itemID");
        this.title = json.optString("title");
        this.category = json.optString("category");
        vip = json.optInt("vip");
        sales = json.optInt("d");
        reduce = json.optInt("reduce");
        share = json.optInt("share");
        grade = (float)json.optDouble("grade");
        cover = json.optString("cover");
        defaultPic = json.optInt("isDefaultPic");
        author = json.optString("author");
        accessTimes = json.optInt("commentCount");
        praiseCount = json.optInt("praiseCount");
        firstPayTime = json.optLong("firstPay");
        upload = json.optInt("type");
        sharer = json.optString("sharer");
        sharerUserId = json.optString("sharerUserId");
        size = json.optLong("size");
        privacy = json.optInt("privacy");
        newPoints = json.optInt("newPoints");
        inMySpace = json.optInt("inMySpace");
        downloadTimes = json.optInt("dlCount");
        deleted = json.optInt("isDeleted");
        summary = json.optString("summary");
        lastBookTagTime = json.optLong("lastBookTagTime");
        bookTagCount = json.optInt("bookTagCount");
        // "bookType" wins when present. Otherwise "bookSmallType" is used, which is the key toJson
        // writes, so the value survives a toJson-then-parse round trip. With neither key the
        // result is 0.
        bookSmallType = json.optInt("bookType", json.optInt("bookSmallType"));
    }

    /**
     * Reads in the same order writeToParcel writes; adding, removing or reordering a field on one
     * side only shifts every later value. firstPayTime is not part of the parcel and comes back as
     * 0.
     */
    public BookInfo(Parcel parcel) {
        this.id = parcel.readString();
        this.title = parcel.readString();
        this.category = parcel.readString();
        vip = parcel.readInt();
        sales = parcel.readInt();
        reduce = parcel.readInt();
        share = parcel.readInt();
        grade = parcel.readFloat();
        cover = parcel.readString();
        defaultPic = parcel.readInt();
        author = parcel.readString();
        accessTimes = parcel.readInt();
        praiseCount = parcel.readInt();
        upload = parcel.readInt();
        sharer = parcel.readString();
        sharerUserId = parcel.readString();
        size = parcel.readLong();
        privacy = parcel.readInt();
        newPoints = parcel.readInt();
        inMySpace = parcel.readInt();
        downloadTimes = parcel.readLong();
        deleted = parcel.readInt();
        summary = parcel.readString();
        lastBookTagTime = parcel.readLong();
        bookTagCount = parcel.readInt();
        bookType = parcel.readInt();
        bookSmallType = parcel.readInt();
    }

    /**
     * Only the fields the Subscribe setters below accept are carried over; category, sales,
     * reduce, share, praiseCount, author, defaultPic and the tag fields are dropped. The same
     * cover string is used as both thumbnail and full cover.
     */
    public Subscribe toSubscribe() {
        Subscribe sub = new Subscribe(id, title, 8);
        sub.setLink_ConverThumbnail(cover);
        sub.setLink_Conver(cover);
        sub.setRank(grade);
        sub.setAccessTimes(accessTimes);
        sub.setBookVip(vip);
        // The upload and deleted setters take no argument, so they are called only when the flag
        // is 1 and skipped otherwise.
        if (isUpload()) {
            sub.setBookUpload();
        }
        sub.setBookSharer(sharer);
        sub.setBookSharerUserId(sharerUserId);
        sub.setBookSize(size);
        sub.setBookNewPoints(newPoints);
        sub.setBookDownloadTimes(downloadTimes);
        if (isDeleted()) {
            sub.setBookDeleted();
        }
        sub.setIncomplete(false);
        sub.setSummary(summary);
        sub.setBookType(bookType);
        sub.setBookSmallType(bookSmallType);
        return sub;
    }

    /**
     * A JSONException stops filling at the failing key, and the object built so far is still
     * returned. A NaN grade, as parsed from JSON without "grade", is left out.
     */
    public JSONObject toJson() {
        JSONObject book = new JSONObject();
        try {
            book.put("itemID", id);
            book.put("title", title);
            book.put("category", category);
            book.put("vip", vip);
            book.put("d", sales);
            book.put("reduce", reduce);
            book.put("share", share);
            if (!Float.isNaN(grade)) {
                book.put("grade", grade);
            }
            book.put("cover", cover);
            book.put("isDefaultPic", defaultPic);
            book.put("author", author);
            book.put("commentCount", accessTimes);
            book.put("praiseCount", praiseCount);
            book.put("firstPay", firstPayTime);
            book.put("type", upload);
            book.put("sharer", sharer);
            book.put("sharerUserId", sharerUserId);
            book.put("size", size);
            book.put("privacy", privacy);
            book.put("newPoints", newPoints);
            book.put("inMySpace", inMySpace);
            book.put("dlCount", downloadTimes);
            book.put("isDeleted", deleted);
            book.put("summary", summary);
            book.put("lastBookTagTime", lastBookTagTime);
            book.put("bookTagCount", bookTagCount);
            book.put("bookSmallType", bookSmallType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return book;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public float getGrade() {
        return grade;
    }

    /**
     * Returns the stored cover string mapped through TemplateImage.toCoverImagePath. The raw value
     * is only reachable through toJson, toSubscribe or the parcel.
     */
    public String getCoverUrl() {
        return TemplateImage.toCoverImagePath(cover);
    }

    public boolean isDefaultPic() {
        return defaultPic == 1;
    }

    public String getAuthor() {
        return author;
    }

    public int getAccessTimes() {
        return accessTimes;
    }

    public boolean isReduce() {
        return reduce == 1;
    }

    public boolean isShare() {
        return share == 1;
    }

    public boolean isSales() {
        return sales == 1;
    }

    public boolean isUpload() {
        return upload == 1;
    }

    /**
     * Looks only at bookSmallType. bookType, which only the Subscribe and Parcel paths set, is not
     * consulted.
     */
    public boolean isSpecialType() {
        return bookSmallType == 21;
    }

    public String getSharerUserId() {
        return sharerUserId;
    }

    /**
     * A non-empty value stored through loadSetting under the sharer's user id takes priority. When
     * that lookup returns null or "", the sharer name from the source data is returned.
     */
    public String getSharer() {
        String name = loadSetting(sharerUserId);
        return TextUtils.isEmpty(name) ? sharer : name;
    }

    public long getSize() {
        return size;
    }

    /**
     * privacy 0 is public; any other value, including the field's starting value 1, is not.
     */
    public boolean isPublic() {
        return privacy == 0;
    }

    public boolean isDeleted() {
        return deleted == 1;
    }

    public long getDownloadTimes() {
        return downloadTimes;
    }

    public String getSummary() {
        return summary;
    }

    public long getFirstPayTime() {
        return firstPayTime;
    }

    public long getLastBookTagTime() {
        return lastBookTagTime;
    }

    public int getBookTagCount() {
        return bookTagCount;
    }

    public void setLastBookTagTime(long lastBookTagTime) {
        this.lastBookTagTime = lastBookTagTime;
    }

    public void setBookTagCount(int bookTagCount) {
        this.bookTagCount = bookTagCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format read back by the Parcel constructor, so both must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeInt(vip);
        dest.writeInt(sales);
        dest.writeInt(reduce);
        dest.writeInt(share);
        dest.writeFloat(grade);
        dest.writeString(cover);
        dest.writeInt(defaultPic);
        dest.writeString(author);
        dest.writeInt(accessTimes);
        dest.writeInt(praiseCount);
        dest.writeInt(upload);
        dest.writeString(sharer);
        dest.writeString(sharerUserId);
        dest.writeLong(size);
        dest.writeInt(privacy);
        dest.writeInt(newPoints);
        dest.writeInt(inMySpace);
        dest.writeLong(downloadTimes);
        dest.writeInt(deleted);
        dest.writeString(summary);
        dest.writeLong(lastBookTagTime);
        dest.writeInt(bookTagCount);
        dest.writeInt(bookType);
        dest.writeInt(bookSmallType);
    }

    /**
     * Parcel.readParcelable, as used in HotInfo and PrivateMessageInfo, finds this CREATOR to
     * rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {

        @Override
        public BookInfo createFromParcel(Parcel source) {
            return new BookInfo(source);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }

    };
}

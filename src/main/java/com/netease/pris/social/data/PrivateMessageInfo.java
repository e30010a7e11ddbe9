/*
 * Models one private message: its text, sender details and, by messageType, an optional attached
 * article, book or source. Messages composed locally go through initWithText and start as read and
 * pending. Messages from the server come from JSON and gain a myself bit when the sender is the
 * current account. Stored messages are rebuilt from the JSON column of a database cursor and
 * treated as read and synced. The flags bitmask then moves from pending to synced or failed
 * through the mark methods, and isDisplayable reads it; instances also cross Parcels and sort by
 * time.
 */
package com.netease.pris.social.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.template.TemplateImage;
import com.netease.service.pris.PRISService;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable is raw, so compareTo casts its argument and throws ClassCastException for anything
 * but a PrivateMessageInfo.
 */
public class PrivateMessageInfo extends AppSocialBase implements Parcelable, Comparable {

    private static final boolean debugEnabled = DebugConstant.MOCK_SOCIAL_DATA;

    private String pmId;
    private String userId;
    private String nickname;
    private String remark;
    private String avatar;
    private int userAttr; // 5 and above: special user
    private String content;
    private int messageType;  //0: art, 1: src, 2: book, 3: text
    private long time;
    private int flags; // combination of FLAGS_* bits
    private ArticleInfo article;
    private BookInfo book;
    private SourceInfo source;

    /**
     * Bonus fields come only from JSON or a Parcel; the local composing constructors leave them
     * null.
     */
    private String bonusUrl;
    private String bonusType;

    /**
     * READ and MYSELF decide isDisplayable. PENDING is set on creation or by markPending and
     * cleared by markSynced or markFailed, which add SYNCED or FAIL.
     */
    private static final int FLAGS_READ = 0x01;
    private static final int FLAGS_PENDING = 0x02;
    private static final int FLAGS_MYSELF = 0x04;
    private static final int FLAGS_SYNCED = 0x08;
    private static final int FLAGS_FAIL = 0x10;

    /**
     * These values are the messageType numbers used in JSON and in the parcel, and the attachment
     * switches depend on them.
     */
    public static final int TYPE_ART = 0;
    public static final int TYPE_SRC = 1;
    public static final int TYPE_BK = 2;
    public static final int TYPE_TXT = 3;

    /**
     * Mock mode picks a random type and a time up to 500,000 ms before now. TYPE_TXT gets no
     * attachment, and flags stay 0.
     */
    public PrivateMessageInfo() {
        if (debugEnabled) {
            SecureRandom random = new SecureRandom();
            pmId = String.valueOf(random.nextLong());
            userId = String.valueOf(random.nextInt());
            avatar = DebugData.randomAvatarUrl();
            nickname = DebugData.randomText();
            remark = DebugData.randomText();
            content = DebugData.randomMessage();
            messageType = random.nextInt(4);
            time = System.currentTimeMillis() - random.nextInt(500000);
            switch (messageType) {
                case TYPE_ART:
                    article = new ArticleInfo();
                    break;
                case TYPE_BK:
                    book = new BookInfo();
                    break;
                case TYPE_SRC:
                    source = new SourceInfo();
                    break;
                default:
                    break;
            }
        }
    }

    public PrivateMessageInfo(String content) {
        this.messageType = TYPE_TXT;
        initWithText(content);
    }

    public PrivateMessageInfo(String content, Article art) {
        this.messageType = TYPE_ART;
        this.article = new ArticleInfo(art);
        initWithText(content);
    }

    /**
     * Subscribe.isBookStatus decides whether the attachment is a BookInfo (TYPE_BK) or a
     * SourceInfo (TYPE_SRC).
     */
    public PrivateMessageInfo(String content, Subscribe sub) {
        if (sub.isBookStatus()) {
            this.messageType = TYPE_BK;
            this.book = new BookInfo(sub);
        } else {
            this.messageType = TYPE_SRC;
            this.source = new SourceInfo(sub);
        }

        initWithText(content);
    }

    /**
     * Shared tail of the composing constructors, run after messageType and any attachment are set.
     * pmId is the creation time in milliseconds as a string, and userId is the current account.
     * Flags 0x01|0x02 = 0x03 make the message displayable and pending until markSynced or
     * markFailed.
     */
    private void initWithText(String content) {
        this.content = content;
        this.time = System.currentTimeMillis();
        this.pmId = String.valueOf(this.time);
        this.flags = FLAGS_READ | FLAGS_PENDING;
        this.userId = PRISService.getInstance().getResolvedAccount();
    }

    /**
     * Messages whose userId differs from the resolved account get no READ bit here, so
     * isDisplayable is false for them. Ones that match get MYSELF and are displayable.
     */
    public PrivateMessageInfo (JSONObject json) {
        parseJson(json);
        if (userId.equals(PRISService.getInstance().getResolvedAccount())) {
            flags |= FLAGS_MYSELF;
        }
    }

    public PrivateMessageInfo(Cursor cursor) {
        // Column 2 holds the message JSON, which is "json" in PROJECTION. If parsing fails the
        // fields keep their defaults, yet the flags below are still set.
        String data = cursor.getString(2);
        JSONObject json = null;
        try {
            json = new JSONObject(data);
            parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Flags are not part of the stored JSON, so they are rebuilt here. They start at 0x01, and
        // markSynced gives 0x09 (read and synced); MYSELF is not restored.
        flags = FLAGS_READ;
        markSynced();
    }

    public AppUserInfo toAppUserInfo() {
        return new AppUserInfo(this);
    }

    /**
     * Uses opt* getters, so absent keys give "" or 0 instead of an exception.
     */
    private void parseJson(JSONObject json) {
        pmId = json.optString("PMID");
        userId = json.optString("userID");
        nickname = json.optString("nickname");
        remark = json.optString("remark");
        userAttr = json.optInt("userAttr");
        avatar = json.optString("avatar");
        content = json.optString("content");
        messageType = json.optInt("messageType");
        time = json.optLong("time");

        JSONObject action = json.optJSONObject("actionContent");
        // An attachment type whose JSON object is missing is downgraded to TYPE_TXT, so toJson and
        // writeToParcel do not meet that absent attachment. Types other than 0, 1 and 2 keep their
        // value and get no attachment.
        switch (messageType) {
            case TYPE_ART: {
                JSONObject art = json.optJSONObject("articleInfo");
                if (art != null) {
                    article = new ArticleInfo(art);
                } else {
                    messageType = TYPE_TXT;
                }
            }
                break;
            case TYPE_BK: {
                JSONObject bk = json.optJSONObject("bookInfo");
                if (bk != null) {
                    book = new BookInfo(bk);
                } else {
                    messageType = TYPE_TXT;
                }
            }
                break;
            case TYPE_SRC: {
                JSONObject src = json.optJSONObject("sourceInfo");
                if (src != null) {
                    source = new SourceInfo(src);
                } else {
                    messageType = TYPE_TXT;
                }
            }
                break;
            default:
                break;
        }

        bonusUrl = json.optString("bonusUrl");
        // The JSON key is "bonustype" with a lower-case t, the same key toJson writes.
        bonusType = json.optString("bonustype");
    }

    /**
     * Writes the same keys parseJson reads, plus the attachment object for its type. Flags are not
     * included, which is why the cursor constructor sets them itself. A JSONException stops at the
     * failing key and the partial object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("PMID", pmId);
            json.put("userID", userId);
            json.put("nickname", nickname);
            json.put("remark", remark);
            json.put("avatar", avatar);
            json.put("userAttr", userAttr);
            json.put("content", content);
            json.put("messageType", messageType);
            json.put("time", time);
            switch (messageType) {
                case TYPE_ART:
                    json.put("articleInfo", article.toJson());
                    break;
                case TYPE_BK:
                    json.put("bookInfo", book.toJson());
                    break;
                case TYPE_SRC:
                    json.put("sourceInfo", source.toJson());
                    break;
                default:
                    break;
            }
            json.put("bonusUrl", bonusUrl);
            json.put("bonustype", bonusType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Unlike the JSON form, the parcel carries flags. Read order must match writeToParcel field
     * for field.
     */
    public PrivateMessageInfo(Parcel parcel) {
        pmId = parcel.readString();
        userId = parcel.readString();
        nickname = parcel.readString();
        remark = parcel.readString();
        avatar = parcel.readString();
        userAttr = parcel.readInt();
        content = parcel.readString();
        messageType = parcel.readInt();
        time = parcel.readLong();
        flags = parcel.readInt();
        // The nested object is present only for the three attachment types, as in writeToParcel.
        switch (messageType) {
            case TYPE_ART:
                article = parcel.readParcelable(ArticleInfo.class.getClassLoader());
                break;
            case TYPE_BK:
                book = parcel.readParcelable(BookInfo.class.getClassLoader());
                break;
            case TYPE_SRC:
                source = parcel.readParcelable(SourceInfo.class.getClassLoader());
                break;
            default:
                break;
        }
        bonusUrl = parcel.readString();
        bonusType = parcel.readString();
    }

    public String getPmId() {
        return pmId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSpecialUser() {
        return userAttr >= 5;
    }

    /**
     * Maps the stored avatar through TemplateImage.toHdImagePath, while getAvatar returns it
     * unchanged.
     */
    public String getAvatarUrl() {
        return TemplateImage.toHdImagePath(avatar);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getTime() {
        return time;
    }

    public ArticleInfo getArticle() {
        return article;
    }

    public SourceInfo getSource() {
        return source;
    }

    public BookInfo getBook() {
        return book;
    }

    public boolean isRead() {
        return (flags & PrivateMessageInfo.FLAGS_READ) != 0;
    }

    public boolean isPending() {
        return (flags & PrivateMessageInfo.FLAGS_PENDING) != 0;
    }

    /**
     * Adds PENDING without clearing SYNCED or FAIL; for example a failed message at 0x11 becomes
     * 0x13.
     */
    public void markPending() {
        flags |= PrivateMessageInfo.FLAGS_PENDING;
    }

    /**
     * Swaps PENDING for SYNCED: a newly composed 0x03 becomes 0x09.
     */
    public void markSynced() {
        flags &= ~PrivateMessageInfo.FLAGS_PENDING;
        flags |= PrivateMessageInfo.FLAGS_SYNCED;
    }

    /**
     * Swaps PENDING for FAIL: a newly composed 0x03 becomes 0x11.
     */
    public void markFailed() {
        flags &= ~PrivateMessageInfo.FLAGS_PENDING;
        flags |= PrivateMessageInfo.FLAGS_FAIL;
    }

    public boolean isSynced() {
        return (flags & PrivateMessageInfo.FLAGS_SYNCED) != 0;
    }

    /**
     * True for read messages and for messages sent by the current account, even when unread.
     */
    public boolean isDisplayable() {
        return isRead() || (flags & PrivateMessageInfo.FLAGS_MYSELF) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pmId);
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(remark);
        dest.writeString(avatar);
        dest.writeInt(userAttr);
        dest.writeString(content);
        dest.writeInt(messageType);
        dest.writeLong(time);
        dest.writeInt(this.flags);
        switch (messageType) {
            case TYPE_ART:
                dest.writeParcelable(article, flags);
                break;
            case TYPE_BK:
                dest.writeParcelable(book, flags);
                break;
            case TYPE_SRC:
                dest.writeParcelable(source, flags);
                break;
            default:
                break;
        }
        dest.writeString(bonusUrl);
        dest.writeString(bonusType);
    }

    public int compareTimeTo(PrivateMessageInfo that) {
        // Compares instead of subtracting, so the long times never need to be cast to an int
        // difference. The result is -1, 0 or 1, putting older messages first when sorted.
        return (time > that.time) ? 1 : (time < that.time) ? -1 : 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareTimeTo((PrivateMessageInfo) o);
    }

    public static final Parcelable.Creator<PrivateMessageInfo> CREATOR = new Parcelable.Creator<PrivateMessageInfo>() {

        public PrivateMessageInfo createFromParcel(Parcel source) {
            return new PrivateMessageInfo(source);
        }

        public PrivateMessageInfo[] newArray(int size) {
            return new PrivateMessageInfo[size];
        }
    };

    /**
     * Column order matters: the Cursor constructor reads index 2, which is "json" here.
     */
    public static String[] PROJECTION = new String[] {
            "_id", "content",
            "json",
    };
}

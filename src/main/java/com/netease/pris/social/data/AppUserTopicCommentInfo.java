package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.template.TemplateImage;

import org.json.JSONObject;

/**
 * 书籍话题: one topic of a book's discussion list, with its author and counters.
 */
public class AppUserTopicCommentInfo extends AppSocialBase implements Parcelable {

    private String topicId;
    private String userId;
    private String nickName;
    private String avatar;
    private int userAttr;
    private int userLevel;
    private int masterLevel;
    private int authorFlag;
    private String title;
    private String content;
    private long time;
    private int commentCount;
    private int topFlag;
    private int status;

    /**
     * A missing string becomes "" and a missing number 0.
     */
    public AppUserTopicCommentInfo(JSONObject json) {
        topicId = json.optString("topicId");
        userId = json.optString("userId");
        nickName = json.optString("nickName");
        avatar = json.optString("avatar");
        userAttr = json.optInt("userAttr");
        userLevel = json.optInt("userLevel");
        masterLevel = json.optInt("masterLevel");
        authorFlag = json.optInt("isAuthor");
        title = json.optString("title");
        content = json.optString("content");
        time = json.optLong("time");
        commentCount = json.optInt("commentCount");
        topFlag = json.optInt("isTop");
        status = json.optInt("status");
    }

    /** Travels as an Intent extra between the topic list, topic and create screens. */
    protected AppUserTopicCommentInfo(Parcel in) {
        topicId = in.readString();
        userId = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        userAttr = in.readInt();
        userLevel = in.readInt();
        masterLevel = in.readInt();
        authorFlag = in.readInt();
        title = in.readString();
        content = in.readString();
        time = in.readLong();
        commentCount = in.readInt();
        topFlag = in.readInt();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topicId);
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeInt(userAttr);
        dest.writeInt(userLevel);
        dest.writeInt(masterLevel);
        dest.writeInt(authorFlag);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeInt(commentCount);
        dest.writeInt(topFlag);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppUserTopicCommentInfo> CREATOR = new Creator<AppUserTopicCommentInfo>() {
        @Override
        public AppUserTopicCommentInfo createFromParcel(Parcel in) {
            return new AppUserTopicCommentInfo(in);
        }

        @Override
        public AppUserTopicCommentInfo[] newArray(int size) {
            return new AppUserTopicCommentInfo[size];
        }
    };

    public String getTopicId() {
        return topicId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * A locally stored name wins over the server nickname, as for comments.
     */
    public String getUserName() {
        String name = loadSetting(userId);
        return TextUtils.isEmpty(name) ? nickName : name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return TemplateImage.toPlainImagePath(avatar);
    }

    /** Any userAttr of 5 or more counts as VIP, as for comments. */
    public boolean isVip() {
        return userAttr >= 5;
    }

    public int getLevel() {
        return userLevel;
    }

    public int getMasterLevel() {
        return masterLevel;
    }

    public boolean isAuthor() {
        return authorFlag > 0;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public int getStatus() {
        return status;
    }
}

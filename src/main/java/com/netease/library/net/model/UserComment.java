/*
 * Models one comment for a multi-type list adapter. It is built from an AppUserCommentInfo, from
 * JSON, from a given id, from just a local time, or with no arguments. Each constructor leaves a
 * non-empty commentId; when none is supplied, a SecureRandom int rendered as text is used. equals
 * and hashCode depend solely on that id. A nested original comment, when present, is parsed
 * recursively into originalComment.
 */
package com.netease.library.net.model;

import android.text.TextUtils;

import com.netease.library.ui.base.adapter.entity.MultiItemEntity;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserCommentInfo;

import java.security.SecureRandom;

import org.json.JSONObject;

public class UserComment implements MultiItemEntity {

    private String commentId;
    /**
     * Starts at 2 and changes only through setStatus.
     */
    private int status = 2;

    private String userId;
    private String nickName;
    private String remark;
    private String avatar;
    private int userAttr;
    private int userLevel;
    private int masterLevel;
    private String comment;
    private String selectText;
    private String actionId;
    private long time;
    private float grade;
    private int self;
    private int flagged;
    private int top;
    private int deleted;
    private int praise;
    private String deleteReason;
    private long localTime;
    /**
     * Returned to the adapter by getItemType: 2 by default, 1 for comments built from a local
     * time, or whatever setItemType assigns.
     */
    private int itemType = 2;
    private int position;
    private int likes;
    private UserComment originalComment;
    private String replyUrl;
    //回复数量
    private int replyCount;

    private String replyText;

    //被回复人
    private String toNickName;

    public UserComment() {
        commentId = String.valueOf(new SecureRandom().nextInt());
    }

    public UserComment(long localTime) {
        this.itemType = 1;
        this.localTime = localTime;
        // commentId is still null at this point, so a random id is always assigned here.
        if (TextUtils.isEmpty(commentId)) {
            commentId = String.valueOf(new SecureRandom().nextInt());

        }
    }

    /**
     * Copies each field from the AppUserCommentInfo. An attached original comment is converted
     * recursively through this same constructor.
     */
    public UserComment(AppUserCommentInfo info) {
        userId = info.getUserId();
        nickName = info.getNickName();
        remark = info.getUserName();
        avatar = info.getAvatarUrl();
        userAttr = info.getUserAttr();
        userLevel = info.getUserLevel();
        masterLevel = info.getMasterLevel();
        comment = info.getComment();
        selectText = info.getSelectLabel();
        commentId = info.getCommentId();
        if (TextUtils.isEmpty(commentId)) {
            commentId = String.valueOf(new SecureRandom().nextInt());
        }
        actionId = info.getActionId();
        time = info.getTime();
        grade = info.getGrade();
        self = info.getSelfFlag();
        // flagged takes the info's getOriSelf value. The JSON constructor never sets it, so
        // isFlagged is false for JSON-built comments.
        flagged = info.getOriSelf();
        top = info.getTopFlag();
        deleted = info.getDeletedFlag();
        praise = info.getPraiseFlag();
        deleteReason = info.getDeleteReason();
        likes = info.getLikes();
        if (info.getOriCommentInfo() != null) {
            originalComment = new UserComment(info.getOriCommentInfo());
        }

        toNickName = info.getOriNickName();
        // replyText is filled from getOriCommentId, and toNickName from getOriNickName.
        replyText = info.getOriCommentId();
    }

    public UserComment(String commentId) {
        this.commentId = commentId;
        if (TextUtils.isEmpty(commentId)) {
            this.commentId = String.valueOf(new SecureRandom().nextInt());
        }
    }

    /**
     * Reads the fields with opt getters, so missing strings become empty and missing numbers 0.
     * Several JSON keys differ from the field names: "select" for selectText, "isTop" for top,
     * "isDeleted" for deleted and "isPraise" for praise.
     */
    public UserComment(JSONObject jsonObject) {
        userId = jsonObject.optString("userId");
        nickName = jsonObject.optString("nickName");
        toNickName = jsonObject.optString("toNickName");
        remark = jsonObject.optString("remark");
        avatar = jsonObject.optString("avatar");
        userAttr = jsonObject.optInt("userAttr");
        userLevel = jsonObject.optInt("userLevel");
        masterLevel = jsonObject.optInt("masterLevel");
        comment = jsonObject.optString("comment");
        selectText = jsonObject.optString("select");
        commentId = jsonObject.optString("commentId");
        if (TextUtils.isEmpty(commentId)) {
            commentId = String.valueOf(new SecureRandom().nextInt());
        }

        actionId = jsonObject.optString("actionId");
        time = jsonObject.optLong("time");
        // optDouble yields NaN for a missing "grade", and the float cast keeps it NaN.
        grade = (float) jsonObject.optDouble("grade");
        self = jsonObject.optInt("self");
        top = jsonObject.optInt("isTop");
        deleted = jsonObject.optInt("isDeleted");
        praise = jsonObject.optInt("isPraise");
        deleteReason = jsonObject.optString("deleteReason");
        likes = jsonObject.optInt("likes");
        replyUrl = jsonObject.optString("replyUrl");
        replyCount = jsonObject.optInt("replyCount");

        JSONObject originalCommentObj = jsonObject.optJSONObject("oriCommentInfo");
        if (originalCommentObj != null) {
            originalComment = new UserComment(originalCommentObj);
        }

        // A comment with userId "0" and an empty nickname gets the fixed nickname "匿名". The
        // recursively parsed original comment applies the same rule to itself.
        if (TextUtils.isEmpty(nickName) && "0".equals(userId)) {
            nickName = "匿名";
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }


    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSocialName() {
        return SocialService.getAlias(userId);
    }

    /**
     * Prefers the alias SocialService returns for userId, and falls back to nickName when that
     * alias is null or empty.
     */
    public String getDisplayName() {
        String socialName = getSocialName();
        return TextUtils.isEmpty(socialName) ? nickName : socialName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUserAttr() {
        return userAttr;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getActionId() {
        return actionId;
    }

    public long getTime() {
        return time;
    }

    public float getGrade() {
        return grade;
    }

    /**
     * self, flagged and praise count as true for any positive value, not only 1.
     */
    public boolean isSelf() {
        return self > 0;
    }

    public int getSelfFlag() {
        return self;
    }

    public boolean isFlagged() {
        return flagged > 0;
    }

    public int getTop() {
        return top;
    }

    public int getDeleted() {
        return deleted;
    }

    public boolean isPraised() {
        return praise > 0;
    }

    public int getPraise() {
        return praise;
    }

    /**
     * Stores 1 or 0, so getPraise afterwards returns one of those values whatever the server
     * originally sent.
     */
    public void setPraised(boolean praised) {
        if (praised) {
            praise = 1;
        } else {
            praise = 0;
        }
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    /**
     * True for userAttr 5 and above.
     */
    public boolean isSeniorUser() {
        return userAttr >= 5;
    }

    public UserComment getOriginalComment() {
        return originalComment;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public int getMasterLevel() {
        return masterLevel;
    }

    public String getSelectText() {
        return selectText;
    }


    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReplyUrl() {
        return replyUrl;
    }

    public void setReplyUrl(String replyUrl) {
        this.replyUrl = replyUrl;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    @Override
    public boolean equals(final Object obj) {


        // Two comments are equal when both ids are non-null and equal as strings.
        if (obj == null || !(obj instanceof UserComment)) {
            return false;
        }
        if (commentId == null || ((UserComment) obj).getCommentId() == null) {
            return false;
        }
        return commentId.equals(((UserComment) obj).getCommentId());
    }

    @Override
    public int hashCode() {
        // Consistent with equals while commentId is non-null, which each constructor ensures.
        // setCommentId must not be given null, or this call throws NullPointerException.
        return commentId.hashCode();
    }
}

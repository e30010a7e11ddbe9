/*
 * Holds unread counters and the latest join notice, parsed from a flat JSON object and written
 * back by toJson under the same keys. The copy constructor duplicates every field except the read
 * flag, and the setters for three of the counters clamp negative input to zero. In debug mode each
 * counter gets a random value from 0 to 9 and the text fields get sample values.
 */
package com.netease.pris.social.data;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNewMessage extends AppSocialBase {

    private static final boolean debugMode = DebugConstant.useDebugData;

    // 系统通知数量
    private int notificationCount;
    // 我的私信数量
    private int privateMessageCount;
    // atme数量
    private int atmeCount;
    // 我的评论数量
    private int commentCount;
    // 点赞数量
    private int praiseCount;

    // 动态数量
    private int actionCount;

    // 新增关注数量
    private int newFollowerCount;

    // 动态头像
    private String actionAvatar;

    // 新增已关注好友加入书橱
    private int newFriendJoinedCount;

    // 加入书橱消息
    private String joinMessage;

    /**
     * Details of the user behind the join notice, from the keys joinUserId, joinAvatar and
     * joinNickname.
     */
    private String joinUserId;

    private String joinAvatar;

    private String joinNickname;

    /** 是否已经读取 */
    private boolean read;

    /**
     * With debug off every count is 0 and every string is null.
     */
    public AppNewMessage() {
        if (debugMode) {
            SecureRandom random = new SecureRandom();
            notificationCount = random.nextInt(10);
            privateMessageCount = random.nextInt(10);
            atmeCount = random.nextInt(10);
            commentCount = random.nextInt(10);
            praiseCount = random.nextInt(10);
            actionCount = random.nextInt(10);
            newFollowerCount = random.nextInt(10);
            actionAvatar = DebugData.randomAvatar();
            newFriendJoinedCount = random.nextInt(10);
            joinMessage = DebugData.randomText();
            joinUserId = DebugData.randomText();
            joinAvatar = DebugData.randomAvatar();
            joinNickname = DebugData.randomText();
        }
    }

    /**
     * read is not copied, so the new instance starts with read false whatever the source held.
     */
    public AppNewMessage(AppNewMessage newMessage) {
        notificationCount = newMessage.notificationCount;
        privateMessageCount = newMessage.privateMessageCount;
        atmeCount = newMessage.atmeCount;
        commentCount = newMessage.commentCount;
        praiseCount = newMessage.praiseCount;
        actionCount = newMessage.actionCount;
        newFollowerCount = newMessage.newFollowerCount;
        actionAvatar = newMessage.actionAvatar;
        newFriendJoinedCount = newMessage.newFriendJoinedCount;
        joinMessage = newMessage.joinMessage;
        joinUserId = newMessage.joinUserId;
        joinAvatar = newMessage.joinAvatar;
        joinNickname = newMessage.joinNickname;
    }

    /**
     * Each key maps to the field of the same name; missing counts become 0 and missing strings
     * become "".
     */
    public AppNewMessage(JSONObject jsonObject) {
        notificationCount = jsonObject.optInt("notificationCount");
        privateMessageCount = jsonObject.optInt("privateMessageCount");
        atmeCount = jsonObject.optInt("atmeCount");
        commentCount = jsonObject.optInt("commentCount");
        praiseCount = jsonObject.optInt("praiseCount");
        actionCount = jsonObject.optInt("actionCount");
        newFollowerCount = jsonObject.optInt("newFollowerCount");
        actionAvatar = jsonObject.optString("actionAvatar");
        newFriendJoinedCount = jsonObject.optInt("newFriendJoinedCount");
        joinMessage = jsonObject.optString("joinMessage");
        joinUserId = jsonObject.optString("joinUserId");
        joinAvatar = jsonObject.optString("joinAvatar");
        joinNickname = jsonObject.optString("joinNickname");
    }

    /**
     * read is not included, so the flag does not survive a round trip through JSON.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notificationCount", notificationCount);
            jsonObject.put("privateMessageCount", privateMessageCount);
            jsonObject.put("atmeCount", atmeCount);
            jsonObject.put("commentCount", commentCount);
            jsonObject.put("praiseCount", praiseCount);
            jsonObject.put("actionCount", actionCount);
            jsonObject.put("newFollowerCount", newFollowerCount);
            jsonObject.put("actionAvatar", actionAvatar);
            jsonObject.put("newFriendJoinedCount", newFriendJoinedCount);
            jsonObject.put("joinMessage", joinMessage);
            jsonObject.put("joinUserId", joinUserId);
            jsonObject.put("joinAvatar", joinAvatar);
            jsonObject.put("joinNickname", joinNickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Only sets the flag; no method here clears it.
     */
    public void markRead() {
        read = true;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public int getPrivateMessageCount() {
        return privateMessageCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getNewFollowerCount() {
        return newFollowerCount;
    }

    public void setNotificationCount(int notificationCount) {
        // Negative input is stored as 0; for example, a count computed as 2 minus 5 is stored as
        // 0, not -3.
        this.notificationCount = notificationCount < 0 ? 0 : notificationCount;
    }

    public void setPrivateMessageCount(int privateMessageCount) {
        // Same clamping to zero as setNotificationCount.
        this.privateMessageCount = privateMessageCount < 0 ? 0 : privateMessageCount;
    }

    public void setCommentCount(int commentCount) {
        // Same clamping to zero as setNotificationCount.
        this.commentCount = commentCount < 0 ? 0 : commentCount;
    }
}

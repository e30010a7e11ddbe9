// Stand-in for the MiPush SDK's message: what the push service hands to the app's receiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private String messageId;
    private String topic;
    private String description;
    private String title;
    private String content;
    private int notifyId;
    private int notifyType;
    private int passThrough;
    private HashMap<String, String> extra = new HashMap<>();

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    /**
     * 1 for a pass-through message, 0 for a notification.
     */
    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<>(extra);
    }

    // the short names the app calls
    public String a() {
        return messageId;
    }

    public String c() {
        return content;
    }

    public String i() {
        return description;
    }

    public String j() {
        return title;
    }

    public Map<String, String> m() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", title=" + title + ", description=" + description
                + ", content=" + content + ", passThrough=" + passThrough + ", extra=" + extra + "}";
    }
}

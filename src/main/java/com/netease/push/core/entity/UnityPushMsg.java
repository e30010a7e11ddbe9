/*
 * Push message record that is both Parcelable and Serializable. It carries a server type, two ids,
 * a topic, an optional pass-through payload, a title and content, an extra string, per-vendor
 * digests and a string map of extras. Instances are made from a Builder passed to the public
 * constructor, or read back from a Parcel. compareFilterKey decides whether two messages count as
 * the same, by id alone or by id or title depending on PushConfig's filter mode. extMap is kept
 * non-null so parceling can always write its size.
 */
package com.netease.push.core.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.push.core.PushConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UnityPushMsg implements Parcelable, Serializable {
    public static final String UNITY_PUSH_ID = "unityPushId";
    public static final String TOPIC = "topic";

    private int serverType;
    private String msgId;
    private String unityPushId;
    private String topic;
    private String passThroughMsg;
    private String title;
    private String content;
    private String extStr;
    private String digestXiaomi;
    private String digestUMeng;
    /**
     * Starts as an empty map. The constructor and setExtMap replace it only with a non-null map,
     * and the Parcel constructor always assigns one, so writeToParcel can call size() without a
     * check. A map passed in is stored as the same reference.
     */
    private Map<String, String> extMap = new HashMap<>();

    /**
     * A builder left without a map keeps the empty default here instead of storing null.
     */
    public UnityPushMsg(Builder builder) {
        this.serverType = builder.serverType;
        this.msgId = builder.msgId;
        this.unityPushId = builder.unityPushId;
        this.topic = builder.topic;
        this.passThroughMsg = builder.passThroughMsg;
        this.title = builder.title;
        this.content = builder.content;
        this.extStr = builder.extStr;
        this.digestXiaomi = builder.digestXiaomi;
        this.digestUMeng = builder.digestUMeng;
        if(builder.extMap != null) {
            this.extMap = builder.extMap;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getServerType() {
        return serverType;
    }

    // 0 for pass-through messages, 1 otherwise
    public int getPassWayReportType() {
        // Only null counts as absent, so an empty pass-through string still reports 0.
        return passThroughMsg != null ? 0 : 1;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getPassThroughMsg() {
        return passThroughMsg;
    }

    public void setPassThroughMsg(String passThroughMsg) {
        this.passThroughMsg = passThroughMsg;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUnityPushId() {
        return unityPushId;
    }

    public void setUnityPushId(String unityPushId) {
        this.unityPushId = unityPushId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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

    public String getExtStr() {
        return extStr;
    }

    public void setExtStr(String extStr) {
        this.extStr = extStr;
    }

    public String getDigestXiaomi() {
        return digestXiaomi;
    }

    public void setDigestXiaomi(String digestXiaomi) {
        this.digestXiaomi = digestXiaomi;
    }

    public String getDigestUMeng() {
        return digestUMeng;
    }

    public void setDigestUMeng(String digestUMeng) {
        this.digestUMeng = digestUMeng;
    }

    public Map<String, String> getExtMap() {
        return extMap;
    }

    /**
     * A null argument is ignored and the current map stays.
     */
    public void setExtMap(Map<String, String> extMap) {
        if(extMap != null) {
            this.extMap = extMap;
        }
    }

    /**
     * Returns false for null and true for the same instance. In FILTER_BY_ID mode only ids are
     * compared; in any other mode a title match also counts. Example: two messages with msgIds "a"
     * and "b" and the same title "Sale" match only outside FILTER_BY_ID.
     */
    public boolean compareFilterKey(UnityPushMsg unityPushMsg) {
        boolean result = false;
        if (unityPushMsg != null) {
            if (this == unityPushMsg) {
                result = true;
            } else if (PushConfig.getFilterMode() == PushConfig.FilterMode.FILTER_BY_ID) {
                result = compareFilterKeyId(unityPushMsg);
            } else {
                result = compareFilterKeyId(unityPushMsg) || compareTitle(unityPushMsg);
            }
        }
        return result;
    }

    /**
     * Example: this msgId is empty and both unityPushIds are empty too. The msgId clause is
     * skipped, and compareUnityPushId takes its both-empty branch and returns true, so the two
     * messages match.
     */
    private boolean compareFilterKeyId(UnityPushMsg unityPushMsg) {
        boolean result = false;
        if (unityPushMsg != null) {
            if (this == unityPushMsg) {
                result = true;
            } else {
                // One matching id is enough. Both compare methods treat two empty ids as equal, so
                // an empty msgId is not counted here and such messages are matched by unityPushId.
                result = (!TextUtils.isEmpty(msgId) && compareMsgId(unityPushMsg))
                        || compareUnityPushId(unityPushMsg);
            }

        }
        return result;
    }

    /**
     * Compares from whichever side has a non-empty id. Example: "x" against "x" is true and "x"
     * against "" is false. When both ids are null or empty the result is true.
     */
    private boolean compareMsgId(UnityPushMsg unityPushMsg) {
        boolean equal = false;
        if (!TextUtils.isEmpty(msgId)) {
            equal = msgId.equals(unityPushMsg.msgId);
        } else if (!TextUtils.isEmpty(unityPushMsg.msgId)) {
            equal = unityPushMsg.msgId.equals(msgId);
        } else {
            equal = true;
        }
        return equal;
    }

    /**
     * Same pattern as compareMsgId applied to unityPushId: one side non-empty decides by equals,
     * and both null or empty gives true.
     */
    private boolean compareUnityPushId(UnityPushMsg unityPushMsg) {
        boolean equal = false;
        if (!TextUtils.isEmpty(unityPushId)) {
            equal = unityPushId.equals(unityPushMsg.unityPushId);
        } else if (!TextUtils.isEmpty(unityPushMsg.unityPushId)) {
            equal = unityPushMsg.unityPushId.equals(unityPushId);
        } else {
            equal = true;
        }
        return equal;
    }

    /**
     * Unlike the id comparisons, two empty or null titles give false, so a missing title never
     * makes two messages match.
     */
    private boolean compareTitle(UnityPushMsg unityPushMsg) {
        boolean equal = false;
        if (!TextUtils.isEmpty(title)) {
            equal = title.equals(unityPushMsg.title);
        } else if (!TextUtils.isEmpty(unityPushMsg.title)) {
            equal = unityPushMsg.title.equals(title);
        }
        return equal;
    }

    @Override
    public String toString() {
        // The two digest fields are not included in this text.
        return String.format("UnityPushMsg{serverType=%d, msgId=%s, unityPushId=%s," +
                        " topic=%s, passThroughMsg=%s, title=%s, content=%s, extStr=%s, extMap=%s}",
                serverType, msgId, unityPushId, topic, passThroughMsg, title, content,
                extStr, extMap);
    }

    /**
     * Private constructor, so instances come only from newBuilder(). The outer constructor reads
     * these fields directly. extMap may be left null, and the outer constructor then keeps its
     * empty default.
     */
    public static class Builder {
        private int serverType;
        private String msgId;
        private String unityPushId;
        private String topic;
        private String passThroughMsg;
        private String title;
        private String content;
        private String extStr;
        private String digestXiaomi;
        private String digestUMeng;
        private Map<String, String> extMap;

        private Builder() {
        }

        public Builder setServerType(int serverType) {
            this.serverType = serverType;
            return this;
        }

        public Builder setMsgId(String msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setUnityPushId(String unityPushId) {
            this.unityPushId = unityPushId;
            return this;
        }

        public Builder setTopic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder setPassThroughMsg(String passThroughMsg) {
            this.passThroughMsg = passThroughMsg;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setExtStr(String extStr) {
            this.extStr = extStr;
            return this;
        }

        public Builder setDigestXiaomi(String digestXiaomi) {
            this.digestXiaomi = digestXiaomi;
            return this;
        }

        public Builder setDigestUMeng(String digestUMeng) {
            this.digestUMeng = digestUMeng;
            return this;
        }

        public Builder setExtMap(Map<String, String> extMap) {
            this.extMap = extMap;
            return this;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.serverType);
        dest.writeString(this.msgId);
        dest.writeString(this.unityPushId);
        dest.writeString(this.topic);
        dest.writeString(this.passThroughMsg);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.extStr);
        dest.writeString(this.digestXiaomi);
        dest.writeString(this.digestUMeng);

        // The count goes first so the reader knows how many pairs follow. Example: a map with two
        // entries writes 2, then k1, v1, k2, v2.
        int size = this.extMap.size();
        dest.writeInt(size);
        for (Map.Entry<String,String> entry : this.extMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * Reads back in writeToParcel's order, ending with the counted key and value pairs.
     */
    protected UnityPushMsg(Parcel in) {
        this.serverType = in.readInt();
        this.msgId = in.readString();
        this.unityPushId = in.readString();
        this.topic = in.readString();
        this.passThroughMsg = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.extStr = in.readString();
        this.digestXiaomi = in.readString();
        this.digestUMeng = in.readString();

        int size = in.readInt();
        // Always assigns a fresh map sized to the count, so extMap is non-null here too, and empty
        // when the count is 0.
        extMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String k = in.readString();
            String v = in.readString();
            extMap.put(k, v);
        }
    }

    public static final Parcelable.Creator<UnityPushMsg> CREATOR = new Parcelable.Creator<UnityPushMsg>() {
        @Override
        public UnityPushMsg createFromParcel(Parcel source) {
            return new UnityPushMsg(source);
        }

        @Override
        public UnityPushMsg[] newArray(int size) {
            return new UnityPushMsg[size];
        }
    };
}

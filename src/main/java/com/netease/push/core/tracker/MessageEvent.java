/*
 * Holds one tracking record with four fields. The setters return this so calls can be chained, and
 * MessageDAO maps each field to the table column of the same name.
 */
package com.netease.push.core.tracker;

/**
 * 一条可跟踪的消息事件
 *
 */
public class MessageEvent {
    private String msgId;
    private String unityPushId;
    private int serverType;
    /**
     * Both ints default to 0, and MessageDAO.isValid needs statisType above 0, so an event built
     * without setStatisType is never stored.
     */
    private int statisType;

    public String getMsgId() {
        return msgId;
    }

    public MessageEvent setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public String getUnityPushId() {
        return unityPushId;
    }

    public MessageEvent setUnityPushId(String unityPushId) {
        this.unityPushId = unityPushId;
        return this;
    }

    public int getServerType() {
        return serverType;
    }

    public MessageEvent setServerType(int serverType) {
        this.serverType = serverType;
        return this;
    }

    public int getStatisType() {
        return statisType;
    }

    public MessageEvent setStatisType(int statisType) {
        this.statisType = statisType;
        return this;
    }

    @Override
    public String toString() {
        return String.format("MessageEvent: msgId=(%s), unityPushId=(%s), serverType=(%d), statisType=(%d)", msgId, unityPushId, serverType, statisType);
    }
}

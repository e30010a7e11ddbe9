/*
 * Adds two fields to BaseBook: a group id and a flag marking whether the book is being read aloud.
 */
package com.netease.pris.communication.model.bookShelf;

/**
 * 服务器端图书模型
 */
public class SearchBook extends BaseBook {

    //是否正在语音播放
    private boolean voiceReading;
    /**
     * The group id can be set, but this class declares no getter for it.
     */
    private String groupId;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isVoiceReading() {
        return voiceReading;
    }

    public void setVoiceReading(boolean voiceReading) {
        this.voiceReading = voiceReading;
    }
}

/*
 * Serializable model of one audio item, filled either through setters or from a JSON object plus
 * an external id. Identity rests on articleUuid alone, since equals and hashCode both use it, so
 * beans built from different JSON with the same uuid collapse into one entry in hash-based
 * collections.
 */
package com.netease.audioplayer.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MusicInfoBean implements Serializable {


    private String artist;

    private int payState = 0;//0不用收费 1未付费 2已付费


    private long bookSize;// 音频文件大小 字节 单位
    private String title;//歌曲名
    private long duration;//歌曲长度 ms 单位

    /**
     * Both URLs start as the literal "url", and the JSON constructor leaves them that way until a
     * setter replaces them.
     */
    private String playUrl = "url";//播放url
    private String backupUrl = "url";//备份播放url
    private int state;
    private String price;//价格
    private String source;//数据源
    private String md5;//音频的md5
    private int bitrate = 0;
    private int flag;

    public MusicInfoBean(){

    }

    /**
     * Missing JSON keys give empty strings or 0 through optString, optLong and optInt. The JSON
     * duration is multiplied by 1000, so 185 becomes 185000 ms, while bookSize is copied as it is.
     */
    public MusicInfoBean(JSONObject jsonObject , String aID){
        this.songId = aID;
        this.articleUuid = jsonObject.optString("articleUuid");
        this.title = jsonObject.optString("title");
        this.price = (jsonObject.optString("price"));
        this.md5 = (jsonObject.optString("md5"));
        this.bookSize = (jsonObject.optLong("bookSize"));
        this.duration = (jsonObject.optLong("duration")*1000);
        // needPay seeds payState, and an isPaid of 1 then overrides it to 2 whatever needPay was.
        this.payState = (jsonObject.optInt("needPay"));
        if (jsonObject.optInt("isPaid") == 1) {
            this.payState = 2;
        }
    }

    private String articleUuid;

    /**
     * Public and also reachable through getSongId and setSongId. The JSON constructor fills it
     * from aID, not from the JSON.
     */
    public String songId;

    public String getArtist() {
        return artist;
    }

    public long getBookSize() {
        return bookSize;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    public String getArticleUuid() {
        return articleUuid;
    }

    public void setArticleUuid(String articleUuid) {
        this.articleUuid = articleUuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }


    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }


    /**
     * @return backupUrl
     */
    public String getBackupUrl() {
        return backupUrl;
    }

    /**
     * @param backupUrl the backupUrl to set
     */
    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }




    @Override
    public boolean equals(Object obj) {
        // Equal only when both articleUuid values are non-null and match, so a bean with a null
        // uuid equals no bean, itself included.
        if (obj != null && obj instanceof MusicInfoBean) {
            return this.articleUuid != null&&((MusicInfoBean) obj).getArticleUuid() !=null && this.articleUuid.equals(((MusicInfoBean) obj).getArticleUuid());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null uuid hashes to 0, consistent with equals, which never matches such beans.
        return articleUuid == null ? 0 : articleUuid.hashCode();
    }




}

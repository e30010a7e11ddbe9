/*
 * Serializable share info for a book: a gift flag, comment count, web URL and share text, read
 * from JSON or set one field at a time.
 */
package com.netease.pris.atom.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BookShare implements Serializable{
    private Boolean mHandsel = false;//是否赠送
    private int mCommentCount;//评论条数

    private String mWebUrl;//分享webUrl

    private String mDesc;//分享文案

    public BookShare() {
    }

    /**
     * A null object keeps the defaults: gift false, count zero, URL and text null. A present
     * object with missing keys gives false, 0 and empty strings through optBoolean, optInt and
     * optString.
     */
    public BookShare(JSONObject jsonObject) {
        if (jsonObject != null) {
            mHandsel = jsonObject.optBoolean("handsel");
            mCommentCount = jsonObject.optInt("commentCount");
            mWebUrl = jsonObject.optString("webUrl");
            mDesc = jsonObject.optString("desc");
        }
    }

    public Boolean getHandsel() {
        return mHandsel;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public String getWebUrl() {
        return mWebUrl;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setHandsel(Boolean handsel) {
        mHandsel = handsel;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    public void setWebUrl(String webUrl) {
        mWebUrl = webUrl;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }
}

/*
 * One fan entry in a reward list, built from JSON or with the no-argument constructor, which marks
 * it anonymous by setting userId to -1. getItemType exposes the selected state to a multi-type
 * adapter.
 */
package com.netease.library.net.model;

import com.netease.library.ui.base.adapter.entity.MultiItemEntity;

import org.json.JSONObject;

public class UserReward implements MultiItemEntity {


    private String fansTitle;
    private String imageUrl;
    private String nickName;
    private int scoreValue;
    private long userId;
    private int type;

    private boolean selected;

    public UserReward() {
        userId = -1;
    }

    public UserReward(JSONObject jsonObject) {
        fansTitle = jsonObject.optString("fansTitle");
        imageUrl = jsonObject.optString("imageUrl");
        nickName = jsonObject.optString("nickName");
        scoreValue = jsonObject.optInt("scoreValue");
        type = jsonObject.optInt("type");
        // optLong gives 0, not -1, when "userId" is missing, so a JSON-built entry is anonymous
        // only when the data itself holds -1.
        userId = jsonObject.optLong("userId");
    }

    public boolean isAnonymous() {
        return userId == -1;
    }

    public String getFansTitle() {
        return fansTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public int getScoreValue() {
        return scoreValue;
    }

    public long getUserId() {
        return userId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True only for type 1. A missing "type" gives 0.
     */
    public boolean isVip() {
        return type == 1;
    }

    @Override
    public int getItemType() {
        // The item type follows the selected flag: 1 when selected, 2 otherwise. selected starts
        // as false and changes only through setSelected.
        return selected ? 1 : 2;
    }
}

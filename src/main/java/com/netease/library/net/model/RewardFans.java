/*
 * Parses a fan-reward ranking: a ranking, an introduction URL, a list of UserReward entries and a
 * "next" string. The list is created first, so getRewards returns an empty list rather than null
 * when "list" is missing or empty.
 */
package com.netease.library.net.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardFans {

    private int ranking;
    private String introduceUrl;
    private List<UserReward> rewards;
    private String next;

    public RewardFans(JSONObject jsonObject) {
        rewards = new ArrayList<>();
        ranking = jsonObject.optInt("ranking");
        introduceUrl = jsonObject.optString("introduceUrl");
        JSONArray listArr = jsonObject.optJSONArray("list");
        if (listArr != null && listArr.length() > 0) {
            for (int i = 0; i < listArr.length(); i++) {
                JSONObject rewardJson = listArr.optJSONObject(i);
                UserReward reward = new UserReward(rewardJson);
                //如果rewardModel信息不完整不添加
                if (!TextUtils.isEmpty(reward.getNickName())) {
                    rewards.add(reward);
                }
            }
        }
        // optString returns an empty string, not null, when "next" is absent.
        next = jsonObject.optString("next");
    }


    public int getRanking() {
        return ranking;
    }

    public String getIntroduceUrl() {
        return introduceUrl;
    }

    public List<UserReward> getRewards() {
        return rewards;
    }

    public String getNext() {
        return next;
    }

}

package com.netease.library.net.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reward page of a book (/book/present/page.json): its title, fans count, the user's balance,
 * the amounts offered and the rules page.
 */
public class RewardPage {
    private String title;
    private int fansCount;
    private int balance;
    private String ruleUrl;
    private List<RewardMoney> moneyList = new ArrayList<>();

    public RewardPage(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.optString("title");
        fansCount = json.optInt("fansCount");
        balance = json.optInt("balance");
        ruleUrl = json.optString("ruleUrl");
        JSONArray array = json.optJSONArray("moneyList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject money = array.optJSONObject(i);
                if (money != null) {
                    moneyList.add(new RewardMoney(money));
                }
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getBalance() {
        return balance;
    }

    public String getRuleUrl() {
        return ruleUrl;
    }

    public List<RewardMoney> getMoneyList() {
        return moneyList;
    }
}

package com.netease.library.net.model;

import org.json.JSONObject;

/**
 * An amount offered on the reward page; the manual entry lets the user type an amount above it.
 */
public class RewardMoney {
    private int amount;
    private boolean manual;
    private String monthlyTicketDesc;

    public RewardMoney(JSONObject json) {
        amount = json.optInt("amount");
        manual = json.optBoolean("manual");
        monthlyTicketDesc = json.optString("monthlyTicketDesc");
    }

    public int getAmount() {
        return amount;
    }

    public boolean isManual() {
        return manual;
    }

    public String getMonthlyTicketDesc() {
        return monthlyTicketDesc;
    }
}

package com.netease.bookshelf.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.activity.util.ContextUtil;

/**
 * 书架设置: display mode (0 cover grid, 1 list), shelf type (0 all books, 1 local books), the shelf
 * recommendation's period and switch, and the shelf changes of an account that wait to be synced.
 */
public class BookShelfConfig {

    private static SharedPreferences getPrefs() {
        return ContextUtil.getContext().getSharedPreferences("book_shelf_config", Context.MODE_PRIVATE);
    }

    public static int getDisplayMode() {
        return getPrefs().getInt("display_mode", 0);
    }

    public static void setDisplayMode(int mode) {
        getPrefs().edit().putInt("display_mode", mode).apply();
    }

    public static int getShelfType() {
        return getPrefs().getInt("shelf_type", 0);
    }

    public static void setShelfType(int type) {
        getPrefs().edit().putInt("shelf_type", type).apply();
    }

    //推荐的起止时间, 连在一起保存
    public static String getRecommendPeriod() {
        return getPrefs().getString("recommend_period", "");
    }

    public static void setRecommendPeriod(String startTime, String endTime) {
        getPrefs().edit().putString("recommend_period", startTime + endTime).apply();
    }

    public static boolean isShowRecommend() {
        return getPrefs().getBoolean("show_recommend", true);
    }

    public static void setShowRecommend(boolean show) {
        getPrefs().edit().putBoolean("show_recommend", show).apply();
    }

    public static String getPendingSyncData(String accountId) {
        return getPrefs().getString("pending_sync_" + accountId, "");
    }

    public static void setPendingSyncData(String accountId, String data) {
        getPrefs().edit().putString("pending_sync_" + accountId, data).apply();
    }
}

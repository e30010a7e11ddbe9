package com.netease.pris.social.data;

/**
 * The read-circle entry of the "me" page: a tip text and the count of unread news behind it.
 */
public class SocialItem {
    private String tip;
    private int unreadCount;

    public SocialItem(String tip, int unreadCount) {
        this.tip = tip;
        this.unreadCount = unreadCount;
    }

    public String getTip() {
        return tip;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}

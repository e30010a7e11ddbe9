package com.netease.bookshelf.model;

import android.graphics.drawable.Drawable;

/**
 * An entry of the shelf's long-press menu: its name, type, icon, whether it can be used, and for
 * the download entry the action it stands for.
 */
public class BookOperateItem {
    private String name;
    private int type;
    private Drawable icon;
    private boolean enabled = true;
    private int action;

    public BookOperateItem(String name, int type, Drawable icon) {
        this.name = name;
        this.type = type;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}

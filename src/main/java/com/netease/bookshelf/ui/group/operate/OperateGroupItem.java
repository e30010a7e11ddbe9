package com.netease.bookshelf.ui.group.operate;

import android.graphics.drawable.Drawable;

import com.netease.bookshelf.model.ShelfModel;

/**
 * An entry of the move-to-group popup: type 0 leaves the group, 1 makes a new group, 2 is a group
 * (its id and model).
 */
public class OperateGroupItem {
    private int type;
    private String name;
    private String id;
    private ShelfModel model;
    private Drawable icon;

    public OperateGroupItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ShelfModel getModel() {
        return model;
    }

    public void setModel(ShelfModel model) {
        this.model = model;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}

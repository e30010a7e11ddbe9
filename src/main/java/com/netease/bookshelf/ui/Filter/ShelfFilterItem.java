package com.netease.bookshelf.ui.Filter;

import android.graphics.drawable.Drawable;

import com.netease.bookshelf.model.ShelfModel;

/**
 * An entry of the shelf filter: 0 the whole shelf, 1 local books, 2 a monthly package, 3 a group,
 * 4 and 5 the heads of the package and group sections.
 */
public class ShelfFilterItem {
    private int type;
    private String name;
    private String id;
    private ShelfModel model;
    private Drawable icon;
    private boolean group;
    private boolean baoyue;

    public ShelfFilterItem(int type) {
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

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isBaoyue() {
        return baoyue;
    }

    public void setBaoyue(boolean baoyue) {
        this.baoyue = baoyue;
    }
}

/*
 * Describes one node of the shelf display tree built from ShelfItemData: display text, cover, type
 * code, ordering and UI state flags, plus a list of child nodes for groups. Identity rests on the
 * id alone, because equals and hashCode compare ids. Two models built separately from the same
 * entry are therefore equal and behave as one in lists and hash sets. ShelfModelsUtil fills
 * children through setChildren and later finds parents by scanning those lists.
 */
package com.netease.bookshelf.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 展示态model
 */
public class ShelfModel {

    private String id;
    /**
     * Starts empty, so a group built without setChildren reports no children instead of null.
     */
    private List<ShelfModel> children = new ArrayList<>();

    // 基础属性
    private String name; // 显示名称
    private String cover;
    /**
     * A type of 2 marks a group in isGroupType.
     */
    private int type; // -1 为虚拟节点标识
    private String author; // 显示作者
    private String summary; // 简介
    /**
     * position and order both start at -1 until set.
     */
    private int position = -1;
    private long timestamp;
    private String anchor;
    private String groupId;
    private String updateTitle;

    // 界面状态
    private boolean isSelected;
    private boolean isEditable;
    private boolean isHighlighted;
    private boolean isExpanded;
    /**
     * findParentModel searches only parents whose badge flag is true.
     */
    private boolean isShowBadge;
    private boolean isFixed;

    private int order = -1;
    
    private int depth;
    private long addTime;
    private boolean hasUpdate;
    private boolean marked;
    private boolean freeBook;

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setFreeBook(boolean freeBook) {
        this.freeBook = freeBook;
    }

    public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public boolean isVirtual() {
        return type == -1;
    }

    public boolean isGroupType() {
        return type == 2;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public List<ShelfModel> getChildren() {
        return children;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up in this model.
     */
    public void setChildren(List<ShelfModel> children) {
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

	public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUpdateTitle() {
		return updateTitle;
	}

	public void setUpdateTitle(String updateTitle) {
		this.updateTitle = updateTitle;
	}

	public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }


    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean isShowBadge() {
        return isShowBadge;
    }

    public void setShowBadge(boolean isShowBadge) {
        this.isShowBadge = isShowBadge;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }


	@Override
	public boolean equals(Object o) {
		// Two models are equal when their classes match exactly and their ids are equal, so a
		// subclass instance never equals a ShelfModel with the same id. All other fields,
		// including children and selection, are ignored.
		return o != null && (this == o || (this.getClass() == o.getClass() && this.getId().equals(((ShelfModel)o).getId())));
	}

	@Override
	public int hashCode() {
		// Uses the id's hash so it agrees with equals; a model without an id falls back to the
		// identity hash.
		return getId() != null ? getId().hashCode() : super.hashCode();
	}
}

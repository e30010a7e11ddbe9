package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of shelf or subscription items; gid is the server's group id.
 */
public class Group implements IGroupable {

	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	private int gid;
	private String name;
	private DataCategory category;
	private boolean isNew;
	private final List<IGroupable> children = new ArrayList<IGroupable>();

	public Group(int gid, String name, DataCategory category) {
		this.gid = gid;
		this.name = name;
		this.category = category;
	}

	Group(Parcel in) {
		gid = in.readInt();
		name = in.readString();
		category = DataCategory.valueOf(in.readInt());
		isNew = in.readInt() != 0;
		in.readList(children, Group.class.getClassLoader());
	}

	/**
	 * Adds a child without touching the sub-center's indexes; index -1 appends.
	 */
	public void addChildInternal(int index, IGroupable child) {
		if (child == null) {
			return;
		}
		child.setGid(gid);
		child.setGroup(name);
		if (index < 0 || index > children.size()) {
			children.add(child);
		} else {
			children.add(index, child);
		}
	}

	void removeChildInternal(IGroupable child) {
		children.remove(child);
	}

	@Override
	public IGroupable getChild(int index) {
		return children.get(index);
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public List<IGroupable> getChildren() {
		return children;
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	@Override
	public boolean isGroupable() {
		return false;
	}

	@Override
	public boolean isDeleteable() {
		return true;
	}

	/**
	 * A group counts as local while it holds a local item.
	 */
	@Override
	public boolean isLocal() {
		for (IGroupable child : children) {
			if (child.isLocal()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasCustom() {
		return false;
	}

	@Override
	public DataCategory getCategory() {
		return category;
	}

	@Override
	public String getId() {
		return "group_" + gid;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public void setTitle(String title) {
		setGroup(title);
	}

	@Override
	public String getPinyin() {
		return null;
	}

	@Override
	public String getGroup() {
		return name;
	}

	/**
	 * Renames the group and its children's group name.
	 */
	@Override
	public void setGroup(String group) {
		name = group;
		for (IGroupable child : children) {
			child.setGroup(group);
		}
	}

	@Override
	public int getGid() {
		return gid;
	}

	@Override
	public void setGid(int gid) {
		this.gid = gid;
		for (IGroupable child : children) {
			child.setGid(gid);
		}
	}

	/**
	 * The order of the group's first item.
	 */
	@Override
	public int getOrder() {
		return children.isEmpty() ? 0 : children.get(0).getOrder();
	}

	@Override
	public long getUpdateTime() {
		long time = 0;
		for (IGroupable child : children) {
			time = Math.max(time, child.getUpdateTime());
		}
		return time;
	}

	@Override
	public long getLocalUpdateTime() {
		long time = 0;
		for (IGroupable child : children) {
			time = Math.max(time, child.getLocalUpdateTime());
		}
		return time;
	}

	@Override
	public boolean isNew() {
		return isNew;
	}

	@Override
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	@Override
	public int getTypeOfTab() {
		return 0;
	}

	@Override
	public void setTypeOfTab(int type) {
	}

	@Override
	public String getCoverTargetFile() {
		return getId() + "_cover";
	}

	@Override
	public String getThumbTargetFile() {
		return getId() + "_thumb";
	}

	@Override
	public String getLogoTargetFile() {
		return getId() + "_logo";
	}

	/**
	 * The first item's cover stands for the group.
	 */
	@Override
	public String getSourceListCoverImage() {
		return children.isEmpty() ? null : children.get(0).getSourceListCoverImage();
	}

	@Override
	public Subscribe getSubscribe() {
		return null;
	}

	@Override
	public void update(Subscribe sub) {
	}

	@Override
	public void updateSimple(Subscribe sub) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(gid);
		dest.writeString(name);
		dest.writeInt(category == null ? -1 : category.value());
		dest.writeInt(isNew ? 1 : 0);
		dest.writeList(children);
	}
}

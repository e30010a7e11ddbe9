package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscribed news source in the subscription list, made from its Subscribe; also a tab of the
 * information flow (typeOfTab 1 recommend, 2 all).
 */
public class Feed implements IGroupable {

	public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
		@Override
		public Feed createFromParcel(Parcel source) {
			return new Feed(source);
		}

		@Override
		public Feed[] newArray(int size) {
			return new Feed[size];
		}
	};

	private Subscribe subscribe;
	private String title;
	private String group;
	private int gid;
	private boolean isNew;
	private int typeOfTab;
	private int unread;
	private String lastViewId;
	private String nextUrl;
	private String slogan;
	private long sloganTime;

	public Feed() {
	}

	public Feed(Subscribe source) {
		subscribe = source;
		title = source.getTitle();
		group = source.getGroupName();
		gid = source.getGroupId();
		lastViewId = source.getLastViewAid();
		nextUrl = source.getPage2Url();
		slogan = source.getSloganString();
		sloganTime = source.getUpdated();
	}

	Feed(Parcel in) {
		subscribe = in.readParcelable(Subscribe.class.getClassLoader());
		title = in.readString();
		group = in.readString();
		gid = in.readInt();
		isNew = in.readInt() != 0;
		typeOfTab = in.readInt();
		unread = in.readInt();
		lastViewId = in.readString();
		nextUrl = in.readString();
		slogan = in.readString();
		sloganTime = in.readLong();
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getLastViewId() {
		return lastViewId;
	}

	public void setLastViewId(String lastViewId) {
		this.lastViewId = lastViewId;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public void updateNextUrl(Subscribe sub) {
		nextUrl = sub.getPage2Url();
	}

	public void updateRefreshTime(Subscribe sub) {
		if (subscribe != null) {
			subscribe.setRefreshTime(sub.getRefreshTime());
		}
	}

	public String getSlogan() {
		return slogan;
	}

	public long getSloganTime() {
		return sloganTime;
	}

	public void updateSloganTime(Subscribe sub) {
		slogan = sub.getSloganString();
		sloganTime = sub.getUpdated();
	}

	@Override
	public IGroupable getChild(int index) {
		return this;
	}

	@Override
	public int getChildCount() {
		return 1;
	}

	@Override
	public List<IGroupable> getChildren() {
		List<IGroupable> list = new ArrayList<IGroupable>(1);
		list.add(this);
		return list;
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public boolean isGroupable() {
		return typeOfTab == 0;
	}

	@Override
	public boolean isDeleteable() {
		return typeOfTab == 0;
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public boolean hasCustom() {
		return subscribe != null && subscribe.hasCustomization();
	}

	@Override
	public DataCategory getCategory() {
		return DataCategory.Subscribe;
	}

	@Override
	public String getId() {
		return subscribe != null ? subscribe.getId() : null;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getPinyin() {
		return subscribe != null ? subscribe.getPinyin() : null;
	}

	@Override
	public String getGroup() {
		return group;
	}

	@Override
	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	public int getGid() {
		return gid;
	}

	@Override
	public void setGid(int gid) {
		this.gid = gid;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public long getUpdateTime() {
		return subscribe != null ? subscribe.getUpdated() : 0;
	}

	@Override
	public long getLocalUpdateTime() {
		return subscribe != null ? subscribe.getRefreshTime() : 0;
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
		return typeOfTab;
	}

	@Override
	public void setTypeOfTab(int type) {
		typeOfTab = type;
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

	@Override
	public String getSourceListCoverImage() {
		return subscribe != null ? subscribe.getLink_ConverThumbnail() : null;
	}

	@Override
	public Subscribe getSubscribe() {
		return subscribe;
	}

	@Override
	public void update(Subscribe sub) {
		subscribe = sub;
		title = sub.getTitle();
		nextUrl = sub.getPage2Url();
		updateSloganTime(sub);
	}

	@Override
	public void updateSimple(Subscribe sub) {
		title = sub.getTitle();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(subscribe, flags);
		dest.writeString(title);
		dest.writeString(group);
		dest.writeInt(gid);
		dest.writeInt(isNew ? 1 : 0);
		dest.writeInt(typeOfTab);
		dest.writeInt(unread);
		dest.writeString(lastViewId);
		dest.writeString(nextUrl);
		dest.writeString(slogan);
		dest.writeLong(sloganTime);
	}
}

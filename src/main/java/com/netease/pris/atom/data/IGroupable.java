package com.netease.pris.atom.data;

import android.os.Parcelable;

import java.util.List;

/**
 * An item of the shelf or the subscription list: a single book or feed, or a group of them.
 */
public interface IGroupable extends Parcelable {

	IGroupable getChild(int index);

	int getChildCount();

	List<IGroupable> getChildren();

	boolean isGroup();

	boolean isGroupable();

	boolean isDeleteable();

	boolean isLocal();

	boolean hasCustom();

	DataCategory getCategory();

	String getId();

	String getTitle();

	void setTitle(String title);

	String getPinyin();

	String getGroup();

	void setGroup(String group);

	int getGid();

	void setGid(int gid);

	int getOrder();

	long getUpdateTime();

	long getLocalUpdateTime();

	boolean isNew();

	void setIsNew(boolean isNew);

	int getTypeOfTab();

	void setTypeOfTab(int type);

	String getCoverTargetFile();

	String getThumbTargetFile();

	String getLogoTargetFile();

	String getSourceListCoverImage();

	Subscribe getSubscribe();

	void update(Subscribe sub);

	void updateSimple(Subscribe sub);
}

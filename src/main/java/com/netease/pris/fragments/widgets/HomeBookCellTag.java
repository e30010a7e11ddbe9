/*
 * Wraps one shelf entry (an IGroupable, which may be a group of books) as a cell tag. It caches
 * the entry's children in books and builds one child tag per child, each pointing back here as its
 * parent. The three-argument constructor also derives minOrder and zoneType from those books.
 * buildChildTags uses the two-argument constructor, so child tags get no child tags, minOrder or
 * zoneType of their own. Merging, adding and moving books go through DataCenter and then re-read
 * the group's children so the cached list matches. Selection and zone type cascade to child tags;
 * the marked flag does not.
 */
package com.netease.pris.fragments.widgets;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.base.R;

import java.util.List;
import java.util.Vector;

public class HomeBookCellTag implements ICellTag {
	/**
	 * When true, isGroup reports false whatever the wrapped entry says.
	 */
	boolean flat;
	boolean marked;
	boolean selected;
	private int index;
	private IGroupable group;
	private List<IGroupable> books;
	/**
	 * Stays -1 unless the position-only constructor or setPosition sets it; getTagType returns
	 * this same value.
	 */
	private int position = -1;
	private boolean expanded;
	private int minOrder;
	private int zoneType;
	private boolean pinned;
	private List<HomeBookCellTag> childTags;
	private HomeBookCellTag parentTag;

	private boolean visible;

	/**
	 * Leaves group, books and childTags null; countMarkedChildren and setSelected accept the null
	 * child list, but isGroup with flat false needs a group.
	 */
	public HomeBookCellTag(int position) {
		super();
		this.position = position;

	}

	public HomeBookCellTag(int index, IGroupable group, boolean flat) {
		super();
		this.index = index;
		this.group = group;
		this.flat = flat;
		// A null group leaves books null, so computeMinOrder and queryZoneType both give 0 and
		// buildChildTags leaves an empty list.
		if (this.group != null) {
			this.books = this.group.getChildren();

		}
		// Must run after books is assigned, since all three read it.
		computeMinOrder();
		zoneType = queryZoneType();
		buildChildTags();
	}

	public HomeBookCellTag(int index, IGroupable group) {
		super();
		this.index = index;
		this.group = group;
		if (this.group != null) {
			this.books = this.group.getChildren();

		}
	}

	/**
	 * Replaces childTags with a new Vector on each call, so earlier child tags and their marked
	 * flags are dropped. Children of a group tag start expanded and children of a plain tag start
	 * collapsed.
	 */
	private void buildChildTags() {
		this.childTags = new Vector<HomeBookCellTag>();
		if (books != null && books.size() > 0) {
			for (int i = 0; i < books.size(); i++) {
				HomeBookCellTag tag = new HomeBookCellTag(i, books.get(i));
				if (this.isGroup()) {
					tag.setExpanded(true);
				} else {
					tag.setExpanded(false);
				}
				childTags.add(tag);
			}
			// Parent links are set in a second pass once every child tag exists.
			for (HomeBookCellTag tag : childTags) {
				tag.parentTag = this;
			}
		}
	}

	/**
	 * @return the childTags
	 */
	public List<HomeBookCellTag> getChildTags() {
		return childTags;
	}

	/**
	 * @param childTags
	 *            the childTags to set
	 */
	public void setChildTags(List<HomeBookCellTag> childTags) {
		this.childTags = childTags;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public HomeBookCellTag getParentTag() {
		return this.parentTag;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the group
	 */
	public IGroupable getGroup() {
		return group;
	}

	/**
	 * The argument must be a HomeBookCellTag, since its group is read through a cast further down.
	 */
	public void mergeTag(ICellTag tag) {

		if (!group.isGroup()) {
			this.setMarked(false);
		}
		if (tag instanceof HomeBookCellTag) {
			((HomeBookCellTag) tag).setExpanded(true);
		}
		if (!this.isGroup()) {
			this.setExpanded(true);
		}
		// Uses this entry's group name, or else a free name that DataCenter derives from the
		// localized unnamed label and the entry's category.
		String groupName = null;
		if (this.group.getGroup() != null) {
			groupName = this.group.getGroup();
		} else {
			String unameGroupName = ContextUtil.getContext().getString(
					R.string.home_unnamed);
			groupName = DataCenter.getAvailableGroupName(
					this.group.getCategory(), unameGroupName);

		}
		// mergeGroup yields the group that is kept; books and child tags are rebuilt from it,
		// while zoneType keeps its earlier value.
		this.group = DataCenter.mergeGroup(group, ((HomeBookCellTag) tag).group,
				groupName, 0);
		this.books = this.group.getChildren();
		buildChildTags();
		computeMinOrder();
	}

	public void addBookToGroup(String bid) {
		this.group = DataCenter.feedToGroup(group, bid);
		this.books = this.group.getChildren();
	}

	public int getBookCount() {
		return this.books.size();
	}

	/**
	 * oldPos indexes the cached books list, which is re-read afterwards so the next move sees the
	 * new order.
	 */
	public void moveBook(int oldPos, int newPos) {

		DataCenter.move(books.get(oldPos), newPos);

		this.books = this.group.getChildren();
	}

	public void moveBookToGroup(int oldPos, int newPos, int zoneType) {
		DataCenter.move(books.get(oldPos), newPos, zoneType);
		this.books = this.group.getChildren();
	}

	/**
	 * @return the isGroup
	 */
	public boolean isGroup() {
		// A flat tag never counts as a group, even when it wraps one.
		if (flat) {
			return false;
		} else {
			return this.group.isGroup();
		}
	}

	public void renameGroup(String newGroupName) {
		DataCenter.updateGroupName((Group) group, newGroupName);
	}

	/**
	 * @param marked
	 *            the marked flag to set
	 */
	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	/**
	 * @return the marked flag
	 */
	public boolean isMarked() {
		return marked;
	}

	/**
	 * Counts direct child tags only, and gives 0 when there are none.
	 */
	public int countMarkedChildren() {
		int count = 0;
		if (childTags != null && childTags.size() > 0) {
			for (HomeBookCellTag child : childTags) {
				if (child.isMarked())
					count++;
			}
		}
		return count;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the expanded flag
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * @param expanded
	 *            the expanded flag to set
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Keeps the smallest Book order among the children; for orders 5, 2 and 7 it gives 2, and with
	 * no children it gives 0. Every child must be a Book because of the cast.
	 */
	public void computeMinOrder() {
		int min = 0;
		if (books != null && books.size() > 0) {
			min = ((Book) books.get(0)).getOrder();
			for (int i = 0; i < books.size(); i++) {
				Book bookModel = (Book) books.get(i);
				if (bookModel.getOrder() < min) {
					min = bookModel.getOrder();
				}
			}
		}
		minOrder = min;
	}

	/**
	 * Takes the zone type of the first child only; with no children it gives 0.
	 */
	public int queryZoneType() {
		if (books != null && books.size() > 0) {
			return ((Book) books.get(0)).getZoneType();
		}
		return 0;
	}

	/**
	 * @return the minOrder
	 */
	public int getMinOrder() {
		return minOrder;
	}

	/**
	 * Sets the zone type on this tag, its books and all child tags.
	 */
	public void setZoneType(int zoneType) {
		this.zoneType = zoneType;

		if (this.books != null && books.size() > 0) {
			for (IGroupable b : books) {
				((Book) b).setZoneType(zoneType);
			}
		}
		if (this.childTags != null && childTags.size() > 0) {
			for (HomeBookCellTag tag : childTags) {
				// Recurses, so grandchild tags and their books get the same zone type.
				tag.setZoneType(zoneType);
			}
		}
	}

	public int getZoneType() {
		return this.zoneType;
	}

	/**
	 * @return the pinned
	 */
	public boolean isPinned() {
		return pinned;
	}

	/**
	 * @param pinned
	 *            the pinned to set
	 */
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * Cascades to every child tag, and from there to their own child tags.
	 */
	public void setSelected(boolean b) {
		this.selected = b;
		if (this.childTags != null && childTags.size() > 0) {
			for (HomeBookCellTag tag : childTags) {
				tag.setSelected(b);
			}
		}

	}

	public boolean isSelected() {
		return selected;
	}

	/** The code the position-only constructor was given: 0 the blank group, 256-259 the shelf filter's entries. */
	public int getTagType() {
		return position;
	}

	public IGroupable getData() {
		return group;
	}

	public List<HomeBookCellTag> getChildren() {
		return childTags;
	}

	public int getMarkedCount() {
		return countMarkedChildren();
	}

	public boolean isChecked() {
		return marked;
	}

	public boolean isInGroup() {
		// True only when a parent exists and that parent counts as a group, so a child of a flat
		// tag gives false.
		return parentTag != null && parentTag.isGroup();
	}

	public HomeBookCellTag getGroupTag() {
		return parentTag;
	}

	/** The flag the operate popups pass on as their onlyLocal argument. */
	public boolean isLocalOnly() {
		return visible;
	}

}

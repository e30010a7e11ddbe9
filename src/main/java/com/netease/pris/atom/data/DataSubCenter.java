package com.netease.pris.atom.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The in-memory list of one category for the signed-in account: the view list (items and groups
 * in display order), every item by id, the groups by gid, the recently read ids, and the times and
 * pending deletions that the sync needs.
 */
@SuppressWarnings("unchecked")
public class DataSubCenter<T extends IGroupable> {

	private static final int MAX_LAST = 50;

	private final DataCategory category;

	private final List<IGroupable> viewList = new ArrayList<IGroupable>();
	private final Map<String, T> itemMap = new HashMap<String, T>();
	private final Map<Integer, Group> groupMap = new HashMap<Integer, Group>();
	private final LinkedList<String> lastIds = new LinkedList<String>();

	private HashSet<String> deleteItems = new HashSet<String>();
	private HashSet<String> localDeleteItems = new HashSet<String>();

	private long lastRefreshTime;
	private long lastUpdateTime;
	private boolean groupChanged;
	private boolean updateLock;

	public DataSubCenter(DataCategory category) {
		this.category = category;
	}

	public DataCategory getCategory() {
		return category;
	}

	// ---------------------------------------------------------------- queries

	public synchronized Map<String, T> getItemMap() {
		return itemMap;
	}

	public synchronized Map<String, T> getItemMap(List<String> ids) {
		Map<String, T> result = new HashMap<String, T>();
		if (ids != null) {
			for (String id : ids) {
				T item = itemMap.get(id);
				if (item != null) {
					result.put(id, item);
				}
			}
		}
		return result;
	}

	/**
	 * Every item in display order, with groups opened into their items.
	 */
	public synchronized List<T> getAllList() {
		List<T> result = new LinkedList<T>();
		for (IGroupable item : viewList) {
			if (item.isGroup()) {
				for (IGroupable child : item.getChildren()) {
					result.add((T) child);
				}
			} else {
				result.add((T) item);
			}
		}
		return result;
	}

	public synchronized List<IGroupable> getViewList() {
		return viewList;
	}

	public synchronized void setViewList(List<IGroupable> list) {
		setNewList(list);
	}

	/**
	 * A copy of the view list that the caller may extend (tabs are put in front of it).
	 */
	public synchronized List<IGroupable> getCustomViewList() {
		return new ArrayList<IGroupable>(viewList);
	}

	/**
	 * Local and uploaded books, in display order, with groups opened.
	 */
	public synchronized List<IGroupable> getLocalAndUploadBookViewList() {
		List<IGroupable> result = new ArrayList<IGroupable>();
		for (T item : getAllList()) {
			if (item instanceof Book) {
				Book book = (Book) item;
				if (book.isLocal() || book.isBookUpload()) {
					result.add(book);
				}
			}
		}
		return result;
	}

	public synchronized Group getGroup(int gid) {
		return groupMap.get(gid);
	}

	public synchronized HashSet<String> getGroupNames() {
		HashSet<String> names = new HashSet<String>();
		for (Group group : groupMap.values()) {
			if (group.getGroup() != null) {
				names.add(group.getGroup());
			}
		}
		return names;
	}

	/**
	 * The first of prefix, prefix2, prefix3... that no group uses yet.
	 */
	public synchronized String getAvailableGroupName(String prefix) {
		HashSet<String> names = getGroupNames();
		if (!names.contains(prefix)) {
			return prefix;
		}
		int n = 2;
		while (names.contains(prefix + n)) {
			n++;
		}
		return prefix + n;
	}

	// ---------------------------------------------------------------- recently read

	public synchronized List<T> getLastList() {
		List<T> result = new LinkedList<T>();
		for (String id : lastIds) {
			T item = itemMap.get(id);
			if (item != null) {
				result.add(item);
			}
		}
		return result;
	}

	public synchronized void addLast(String id) {
		lastIds.remove(id);
		lastIds.addFirst(id);
		while (lastIds.size() > MAX_LAST) {
			lastIds.removeLast();
		}
	}

	public synchronized void removeLast(String id) {
		lastIds.remove(id);
	}

	public synchronized void setLast(List<String> ids) {
		lastIds.clear();
		lastIds.addAll(ids);
	}

	// ---------------------------------------------------------------- state

	public boolean isGroupChanged() {
		return groupChanged;
	}

	public void setGroupChanged(boolean changed) {
		groupChanged = changed;
	}

	public void resetGroupChanged() {
		groupChanged = false;
	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long time) {
		lastRefreshTime = time;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long time) {
		lastUpdateTime = time;
	}

	public synchronized HashSet<String> getDeleteItems() {
		return deleteItems;
	}

	/**
	 * Hands over the ids of server items removed since the last call.
	 */
	public synchronized HashSet<String> clearDeleteItems() {
		HashSet<String> result = deleteItems;
		deleteItems = new HashSet<String>();
		return result;
	}

	/**
	 * Hands over the ids of local items removed since the last call.
	 */
	public synchronized HashSet<String> clearLocalDeleteItems() {
		HashSet<String> result = localDeleteItems;
		localDeleteItems = new HashSet<String>();
		return result;
	}

	public boolean isUpdateLock() {
		return updateLock;
	}

	public void requestUpdateLock() {
		updateLock = true;
	}

	public void releaseUpdateLock() {
		updateLock = false;
	}

	// ---------------------------------------------------------------- building the list

	/**
	 * Replaces the whole list; items with a gid are gathered into their groups, each group
	 * standing where its first item stood.
	 */
	public synchronized void setList(List<? extends IGroupable> list) {
		viewList.clear();
		itemMap.clear();
		groupMap.clear();
		for (IGroupable item : list) {
			add(-1, item);
		}
	}

	/**
	 * Takes a reordered view list (items and groups) as the new display order.
	 */
	public synchronized void setNewList(List<IGroupable> list) {
		List<IGroupable> copy = new ArrayList<IGroupable>(list);
		viewList.clear();
		itemMap.clear();
		groupMap.clear();
		for (IGroupable item : copy) {
			add(-1, item);
		}
	}

	public synchronized void add(IGroupable item) {
		add(-1, item);
	}

	public synchronized void add(List<? extends IGroupable> items) {
		for (IGroupable item : items) {
			add(-1, item);
		}
	}

	/**
	 * Adds an item or a group at index of the view list (-1 appends). An item with a gid joins
	 * that group, made here when missing; index is then its place in the group.
	 */
	public synchronized void add(int index, IGroupable item) {
		if (item == null) {
			return;
		}
		if (item.isGroup()) {
			Group group = (Group) item;
			Group existing = groupMap.get(group.getGid());
			if (existing == null) {
				groupMap.put(group.getGid(), group);
				insertView(index, group);
			}
			for (IGroupable child : new ArrayList<IGroupable>(group.getChildren())) {
				if (existing != null) {
					existing.addChildInternal(-1, child);
				}
				itemMap.put(child.getId(), (T) child);
			}
			return;
		}
		if (itemMap.containsKey(item.getId())) {
			return;
		}
		itemMap.put(item.getId(), (T) item);
		if (item.getGid() > 0) {
			Group group = groupMap.get(item.getGid());
			if (group == null) {
				group = new Group(item.getGid(), item.getGroup(), category);
				groupMap.put(group.getGid(), group);
				insertView(-1, group);
			}
			group.addChildInternal(index, item);
		} else {
			insertView(index, item);
		}
	}

	private void insertView(int index, IGroupable item) {
		if (index < 0 || index > viewList.size()) {
			viewList.add(item);
		} else {
			viewList.add(index, item);
		}
	}

	public synchronized void remove(String[] ids) {
		for (String id : ids) {
			removeItem(id);
		}
	}

	public synchronized void remove(Collection<String> ids) {
		for (String id : new ArrayList<String>(ids)) {
			removeItem(id);
		}
	}

	private void removeItem(String id) {
		T item = itemMap.remove(id);
		if (item == null) {
			return;
		}
		lastIds.remove(id);
		if (item.isLocal()) {
			localDeleteItems.add(id);
		} else {
			deleteItems.add(id);
		}
		takeOut(item);
	}

	/**
	 * Takes an item out of its group or the view list; an emptied group goes too.
	 */
	private void takeOut(IGroupable item) {
		Group group = item.getGid() > 0 ? groupMap.get(item.getGid()) : null;
		if (group != null && group.getChildren().contains(item)) {
			group.removeChildInternal(item);
			if (group.getChildCount() == 0) {
				groupMap.remove(group.getGid());
				viewList.remove(group);
			}
		} else {
			viewList.remove(item);
		}
	}

	// ---------------------------------------------------------------- groups

	public synchronized void updateGroupName(int gid, String name) {
		Group group = groupMap.get(gid);
		if (group != null) {
			group.setGroup(name);
			groupChanged = true;
		}
	}

	/**
	 * Dissolves the group: its items go back to the view list where the group stood.
	 */
	public synchronized void dropGroup(int gid) {
		Group group = groupMap.remove(gid);
		if (group == null) {
			return;
		}
		int index = viewList.indexOf(group);
		viewList.remove(group);
		for (IGroupable child : group.getChildren()) {
			child.setGid(0);
			child.setGroup(null);
			insertView(index < 0 ? -1 : index++, child);
		}
		group.getChildren().clear();
		groupChanged = true;
	}

	/**
	 * Removes the group with its items.
	 */
	public synchronized void deleteGroup(int gid) {
		Group group = groupMap.get(gid);
		if (group == null) {
			return;
		}
		List<String> ids = new ArrayList<String>();
		for (IGroupable child : group.getChildren()) {
			ids.add(child.getId());
		}
		remove(ids);
		groupMap.remove(gid);
		viewList.remove(group);
		groupChanged = true;
	}

	public synchronized void moveOutGroup(IGroupable item) {
		if (item.getGid() <= 0) {
			return;
		}
		takeOut(item);
		item.setGid(0);
		item.setGroup(null);
		insertView(-1, item);
		groupChanged = true;
	}

	public synchronized void moveInGroup(IGroupable item, int gid, String groupName) {
		if (item.getGid() == gid) {
			Group group = groupMap.get(gid);
			if (group != null && groupName != null && !groupName.equals(group.getGroup())) {
				group.setGroup(groupName);
			}
			return;
		}
		takeOut(item);
		Group group = groupMap.get(gid);
		if (group == null) {
			group = new Group(gid, groupName, category);
			groupMap.put(gid, group);
			insertView(-1, group);
		}
		group.addChildInternal(-1, item);
		groupChanged = true;
	}

	/**
	 * Puts src and target together: into target's (or src's) group, or into a new group named
	 * groupName at target's place. mergeIndex is the place inside the group (-1 appends).
	 */
	public synchronized Group merge(IGroupable src, IGroupable target, String groupName, int mergeIndex) {
		if (src == null || target == null || src == target) {
			return null;
		}
		Group group;
		IGroupable joining;
		if (target.isGroup()) {
			group = (Group) target;
			joining = src;
		} else if (src.isGroup()) {
			group = (Group) src;
			joining = target;
		} else if (target.getGid() > 0 && groupMap.get(target.getGid()) != null) {
			group = groupMap.get(target.getGid());
			joining = src;
		} else {
			group = feedToGroup(target, groupName);
			joining = src;
		}
		List<IGroupable> moving = joining.isGroup() ? new ArrayList<IGroupable>(joining.getChildren())
				: java.util.Collections.singletonList(joining);
		if (joining.isGroup()) {
			groupMap.remove(joining.getGid());
			viewList.remove(joining);
		}
		for (IGroupable item : moving) {
			if (!joining.isGroup()) {
				takeOut(item);
			}
			group.addChildInternal(mergeIndex, item);
			if (mergeIndex >= 0) {
				mergeIndex++;
			}
		}
		groupChanged = true;
		return group;
	}

	public synchronized Group feedToGroup(IGroupable target, String name) {
		return feedToGroup(target, viewList.indexOf(target), name);
	}

	/**
	 * Makes a new group named name holding target, at toIndex of the view list.
	 */
	public synchronized Group feedToGroup(IGroupable target, int toIndex, String name) {
		int gid = newGid();
		Group group = new Group(gid, name, category);
		takeOut(target);
		group.addChildInternal(-1, target);
		groupMap.put(gid, group);
		insertView(toIndex, group);
		groupChanged = true;
		return group;
	}

	/**
	 * A gid no group uses; local groups take negative-free ids above the largest known one.
	 */
	private int newGid() {
		int gid = 1;
		for (Integer key : groupMap.keySet()) {
			gid = Math.max(gid, key + 1);
		}
		return gid;
	}

	// ---------------------------------------------------------------- moving

	public synchronized void move(IGroupable item, int toIndex) {
		move(item, viewList.indexOf(item), toIndex);
	}

	public synchronized void move(IGroupable item, int fromIndex, int toIndex) {
		if (fromIndex < 0 || fromIndex >= viewList.size() || viewList.get(fromIndex) != item) {
			fromIndex = viewList.indexOf(item);
		}
		if (fromIndex < 0) {
			return;
		}
		viewList.remove(fromIndex);
		insertView(Math.min(toIndex, viewList.size()), item);
		groupChanged = true;
	}

	// ---------------------------------------------------------------- book fields

	public synchronized void updateProgressTime(String bookId, long time) {
		T item = itemMap.get(bookId);
		if (item instanceof Book) {
			((Book) item).setProgressTime(time);
		}
	}

	public synchronized void updateBookTitle(String bookId, String title) {
		T item = itemMap.get(bookId);
		if (item != null) {
			item.setTitle(title);
		}
	}

	public synchronized void updateBookUpdateTime(String bookId, long time) {
		T item = itemMap.get(bookId);
		if (item instanceof Book) {
			((Book) item).setUpdateTime(time);
		}
	}
}

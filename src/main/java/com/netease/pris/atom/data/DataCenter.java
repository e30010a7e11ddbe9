/*
 * Keeps one in-memory store per category, Subscribe and Book, for the signed-in account, and
 * exposes it through static methods that look up the right DataSubCenter and delegate to it. The
 * store is filled from the local database by init, which runs initInternal on the calling thread.
 * Every accessor first goes through getDataSubCenter, which blocks in checkInitLock until that
 * load finishes or the instance is replaced by destory. Server sync methods such as
 * updateSubscribesGroup and updateBooks merge server lists into the in-memory model while holding
 * the sub-center's monitor. They keep local items, and only after releasing the monitor do they
 * write deletions and new entries to ManagerTmpSubscribe.
 */
package com.netease.pris.atom.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.pris.base.R;
import com.netease.pris.database.ManagerSubUpdateGroup;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.PRISService;
import com.netease.util.PinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter {

	private static final String TAG = "DataCenter";

	/**
	 * Current singleton; init swaps it when the username changes and destory sets it to null,
	 * which also releases threads waiting in checkInitLock.
	 */
	private static DataCenter mInstance;

	/**
	 * Set to true only at the end of initInternal, even if loading threw, so waiting callers are
	 * never left blocked by a failed load.
	 */
	private boolean mInited;

	/**
	 * Account whose data is loaded; init compares against it to skip a reload for the same user.
	 */
	private String mUsername;

	/**
	 * Zero-length array used only as the monitor for the init wait/notify handshake.
	 */
	private Object[] mLock = new Object[0];

	/**
	 * Default category set used when a caller passes null for the categories; Magazine has no
	 * store of its own and is folded into Book.
	 */
	static DataCategory[] Categories = new DataCategory[] { DataCategory.Subscribe, DataCategory.Book };

	private Map<DataCategory, DataSubCenter<IGroupable>> mDataSubCenterMap;

	/**
	 * Creates one empty store per entry in Categories; initInternal fills them later.
	 */
	private DataCenter() {
		mDataSubCenterMap = new HashMap<DataCategory, DataSubCenter<IGroupable>>();
		for (DataCategory dc : Categories) {
			mDataSubCenterMap.put(dc, new DataSubCenter<IGroupable>(dc));
		}
	}

	/**
	 * Lazily creates the instance under the class lock; a fresh instance starts uninitialised, so
	 * accessors on it wait until init or destory runs.
	 */
	private static synchronized DataCenter getInstance() {
		if (mInstance == null) {
			mInstance = new DataCenter();
		}
		return mInstance;
	}

	/**
	 * Waits for loading first, then maps Magazine to Book; any category not in Categories,
	 * including null, yields null from the map.
	 */
	public static DataSubCenter<IGroupable> getDataSubCenter(DataCategory dc) {
		DataCenter instance = getInstance();
		instance.checkInitLock();
		if (dc == DataCategory.Magazine) {
			dc = DataCategory.Book;
		}
		return instance.mDataSubCenterMap.get(dc);
	}

	// ////////////////////////////////////////////////////////////
	// ////////////////////queryIGroupable////////////////////////
	// ////////////////////////////////////////////////////////////
	public static Map<String, IGroupable> queryIGroupable(List<String> ids, DataCategory... dcs) {
		// With null categories, every default category is searched. A varargs call with no
		// categories passes an empty array, so it returns an empty map. When an id exists in two
		// categories, the later one in dcs overwrites the earlier.
		Map<String, IGroupable> result = new HashMap<String, IGroupable>();
		if (dcs == null) {
			dcs = Categories;
		}
		for (DataCategory dc : dcs) {
			result.putAll(getDataSubCenter(dc).getItemMap(ids));
		}
		return result;
	}

	/**
	 * Only ids that were actually found are returned, in the HashMap's unspecified key order.
	 */
	public static List<String> queryIGroupableIds(List<String> ids, DataCategory... dcs) {
		List<String> result = new LinkedList<String>();
		Map<String, IGroupable> map = queryIGroupable(ids, dcs);
		result.addAll(map.keySet());
		return result;
	}

	/**
	 * The first category in dcs that holds the id wins; by default Subscribe is checked before
	 * Book.
	 */
	public static IGroupable getIGroupable(String id, DataCategory... dcs) {
		IGroupable data = null;
		if (dcs == null) {
			dcs = Categories;
		}
		for (DataCategory dc : dcs) {
			data = getDataSubCenter(dc).getItemMap().get(id);
			if (data != null) {
				break;
			}
		}
		return data;
	}

	public static IGroupable getIGroupable(Subscribe subscribe) {
		// The store is chosen by isBookStatus, so a book-status subscribe is looked up only in the
		// Book store.
		DataCategory dc = DataCenter.getDataCategory(subscribe);
		return getDataSubCenter(dc).getItemMap().get(subscribe.getId());
	}

	// ////////////////////////////////////////////////////////////
	// ////////////////////other methods////////////////////////
	// ////////////////////////////////////////////////////////////
	public static boolean isGroupChanged(DataCategory dc) {
		return getDataSubCenter(dc).isGroupChanged();
	}

	public static void resetGroupChanged(DataCategory dc) {
		getDataSubCenter(dc).resetGroupChanged();
	}

	public static long getLastRefreshTime(DataCategory dc) {
		return getDataSubCenter(dc).getLastRefreshTime();
	}

	public static long getLastUpdateTime(DataCategory dc) {
		return getDataSubCenter(dc).getLastUpdateTime();
	}

	public static HashSet<String> getDeleteItems(DataCategory dc) {
		return getDataSubCenter(dc).getDeleteItems();
	}

	public static HashSet<String> clearDeleteItems(DataCategory dc) {
		return getDataSubCenter(dc).clearDeleteItems();
	}

	public static HashSet<String> clearLocalDeleteItems(DataCategory dc) {
		return getDataSubCenter(dc).clearLocalDeleteItems();
	}

	public static List<IGroupable> getAllList(DataCategory dc) {
		DataSubCenter<IGroupable> dataSubCenter = getDataSubCenter(dc);
		// Guards against categories that have no store, returning an empty list instead of
		// failing.
		if (dataSubCenter != null) {
			return dataSubCenter.getAllList();
		} else {
			return new LinkedList<IGroupable>();
		}
	}

	public static List<IGroupable> getViewList(DataCategory dc) {
		// Returns a new ArrayList filled from the store's view list, so callers can reorder or
		// trim it without touching the store; the elements themselves are shared.
		List<IGroupable> result = new ArrayList<IGroupable>();
		List<IGroupable> data = getDataSubCenter(dc).getViewList();
		result.addAll(data);
		return result;
	}

	public static void setViewList(DataCategory dc, List<IGroupable> viewList) {
		getDataSubCenter(dc).setViewList(viewList);
	}

	public static List<IGroupable> getInfoFlowViewList(DataCategory dc) {
		// Prepends pseudo tab entries to the custom view list. The Recommend tab has type 1 and
		// goes to index 0; the All tab has type 2 and goes after it. For example, with both flags
		// on the list starts [Recommend, All, ...]; with only the All flag on it starts [All,
		// ...].
		List<IGroupable> list = getDataSubCenter(dc).getCustomViewList();
		boolean isFirstTab = false;
		// 添加推荐tab
		if (PrefConfig.isInformationFlowOpen()) {
			Feed feedRecommend = new Feed();
			feedRecommend.setTypeOfTab(1);
			feedRecommend.setTitle(ContextUtil.getContext().getString(R.string.information_flow_recommend));
			list.add(0, feedRecommend);
			isFirstTab = true;
		}

		Feed feedAll = new Feed();
		if (PrefConfig.isFlowAllTabOpen()) {
			feedAll.setTypeOfTab(2);
			feedAll.setTitle(ContextUtil.getContext().getString(R.string.information_flow_all));
			if (isFirstTab) {
				list.add(1, feedAll);
			} else {
				list.add(0, feedAll);
			}
		}
		return list;
	}

	/**
	 * 获取本地书籍
	 */
	public static List<IGroupable> getLocalBookViewList(DataCategory dc) {
		return getDataSubCenter(dc).getLocalAndUploadBookViewList();
	}

	public static List<IGroupable> getLastList(DataCategory dc) {
		return getDataSubCenter(dc).getLastList();
	}

	public static List<IGroupable> getLastLocalOrUploadBookList(DataCategory dc) {
		// Keeps only Book entries that are local or uploaded, so feeds and groups in the last-read
		// list are dropped.
		List<IGroupable> list = getDataSubCenter(dc).getLastList();
		List<IGroupable> localList = new ArrayList<IGroupable>();

		for (IGroupable item : list) {
			if (item instanceof Book) {
				Book book = (Book) item;
				if (book.isLocal() || book.isBookUpload()) {
					localList.add(book);
				}
			}
		}

		return localList;
	}

	/**
	 * 获取一个空闲Group名称
	 */
	public static String getAvailableGroupName(DataCategory dc, String prefix) {
		return getDataSubCenter(dc).getAvailableGroupName(prefix);
	}

	public static HashSet<String> getGroupNames(DataCategory dc) {
		return getDataSubCenter(dc).getGroupNames();
	}

	public static void addLastSubscribe(Subscribe subscribe) {
		DataCategory dc = getDataCategory(subscribe);
		// Records the id in the store's last list, then persists the category's account info so
		// the change survives a restart.
		getDataSubCenter(dc).addLast(subscribe.getId());
		PRISService.getInstance().saveAccountSubInfo(dc, subscribe);
	}

	public static void removeLastSubscribe(Subscribe subscribe) {
		DataCategory dc = getDataCategory(subscribe);
		getDataSubCenter(dc).removeLast(subscribe.getId());
	}

	public static void removeLastSubscribe(IGroupable item) {
		getDataSubCenter(item.getCategory()).removeLast(item.getId());
	}

	// ////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////
	// ////////////////DataManipulate///////////
	// ///////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////
	// ////////////////////update///////////////
	// ////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////
	// ////////////////////partial update///////////////
	// ////////////////////////////////////////////////////////////

	public static void updateGroupName(Group group, String groupName) {
		// Renames the group identified by its gid inside the store of the group's own category.
		getDataSubCenter(group.getCategory()).updateGroupName(group.getGid(), groupName);
	}

	/**
	 * 修改阅读时间
	 * 
	 * @param bookId
	 * @param readTime
	 */
	public static void updateBookProgresssTime(String bookId, long readTime) {
		getDataSubCenter(DataCategory.Book).updateProgressTime(bookId, readTime);
	}

	public static void updateBookTitle(String bookId, String title) {
		getDataSubCenter(DataCategory.Book).updateBookTitle(bookId, title);
	}

	public static void updateShelfUpdateTime(String bookId, long updateTime) {
		getDataSubCenter(DataCategory.Book).updateBookUpdateTime(bookId, updateTime);
	}

	public static void updateSloganTime(Subscribe sub) {
		if (sub != null) {
			// Silently does nothing when the subscribe is null or not present in the Subscribe
			// store; the same pattern holds for the Feed update methods below.
			Feed item = (Feed) getDataSubCenter(DataCategory.Subscribe).getItemMap().get(sub.getId());
			if (item != null) {
				item.updateSloganTime(sub);
			}
		}
	}

	public static void updateBookSecState(Subscribe sub, int secState) {
		if (sub != null) {
			// The store is chosen from the subscribe's book status rather than fixed to Book, and
			// the found item is treated as a Book.
			DataCategory dc = getDataCategory(sub);
			Book item = (Book) getDataSubCenter(dc).getItemMap().get(sub.getId());
			if (item != null) {
				item.updateSecState(secState);
			}
		}
	}

	public static void updateRefreshTime(Subscribe sub) {
		if (sub != null) {
			Feed item = (Feed) getDataSubCenter(DataCategory.Subscribe).getItemMap().get(sub.getId());
			if (item != null) {
				item.updateRefreshTime(sub);
			}
		}
	}

	public static void updateNextUrl(Subscribe sub) {
		if (sub != null) {
			Feed item = (Feed) getDataSubCenter(DataCategory.Subscribe).getItemMap().get(sub.getId());
			if (item != null) {
				item.updateNextUrl(sub);
			}
		}
	}

	public static void updateRefreshTimeAndNextUrl(Subscribe sub) {
		if (sub != null) {
			Feed item = (Feed) getDataSubCenter(DataCategory.Subscribe).getItemMap().get(sub.getId());
			if (item != null) {
				item.updateRefreshTime(sub);
				item.updateNextUrl(sub);
			}
		}
	}

	public static void updateNewArticleCount(Subscribe sub, int count) {
		if (sub != null) {
			Feed item = (Feed) getDataSubCenter(DataCategory.Subscribe).getItemMap().get(sub.getId());
			if (item != null) {
				item.setUnread(count);
			}
		}
	}

	public static void updateBookState(String bookId, int bookState) {
		IGroupable item;
		if (bookId != null) {
			// Unknown ids are ignored; the book state is changed only on the in-memory Book.
			item = getDataSubCenter(DataCategory.Book).getItemMap().get(bookId);
			Book book = (Book) item;
			if (book != null) {
				book.setBookState(bookState);
			}
		}
	}

	public static void updateLocalBookSyncState(String bookId, Book sb, int bookSyncState) {
		if (bookId != null) {
			// When the id is known, the stored book takes sb's zone type, and the sync state is
			// written as its small type. Only when sb carries a positive gid is the book merged
			// into that group at index 0, using sb's group name; sb must be non-null whenever the
			// book exists.
			DataSubCenter<IGroupable> dsc = getDataSubCenter(DataCategory.Book);
			Book old = (Book) dsc.getItemMap().get(bookId);
			if (old != null) {
				old.setBookSmallType(bookSyncState);
				old.setZoneType(sb.getZoneType());
				if (sb.getGid() > 0) {
					dsc.merge(dsc.getGroup(sb.getGid()), old, sb.getGroup(), 0);
				}
			}
		}
	}

	public static void updateNewArticleCount(Subscribe sub, String lastViewId, int count) {
		if (sub != null) {
			// Sets both the last viewed id and the unread count, so both change together for the
			// feed.
			Feed item = (Feed) getDataSubCenter(DataCategory.Subscribe).getItemMap().get(sub.getId());
			if (item != null) {
				item.setLastViewId(lastViewId);
				item.setUnread(count);
			}
		}
	}

	// ////////////////////////////////////////////////////////////
	// ////////////////////delete///////////////
	// ////////////////////////////////////////////////////////////
	public static void dropGroup(Group group) {
		// Both group-removal paths report the same statistic, chosen by the group's category; the
		// difference between dropping and deleting lies in the store.
		getDataSubCenter(group.getCategory()).dropGroup(group.getGid());

		if (group.getCategory() == DataCategory.Book) {
			MAStatistic.onBookGroupDelete();
		} else {
			MAStatistic.onSubscribeGroupDelete();
		}
	}

	public static void deleteGroup(Group group) {
		getDataSubCenter(group.getCategory()).deleteGroup(group.getGid());

		if (group.getCategory() == DataCategory.Book) {
			MAStatistic.onBookGroupDelete();
		} else {
			MAStatistic.onSubscribeGroupDelete();
		}
	}

	public static void delete(IGroupable item) {
		// Groups are routed through deleteGroup so the delete statistic fires; plain items are
		// removed by id from their category's store.
		if (item.isGroup()) {
			deleteGroup((Group) item);
		} else {
			getDataSubCenter(item.getCategory()).remove(new String[] { item.getId() });
		}
	}

	public static void delete(DataCategory dc, String id) {
		getDataSubCenter(dc).remove(new String[] { id });
	}

	// ////////////////////////////////////////////////////////////
	// ////////////////////move///////////////
	// ////////////////////////////////////////////////////////////

	public static void move(IGroupable item, int toIndex) {
		getDataSubCenter(item.getCategory()).move(item, toIndex);
	}

	public static void move(IGroupable item, int fromIndex, int toIndex) {
		// Always targets the Book store, whatever the item's category.
		getDataSubCenter(DataCategory.Book).move(item, fromIndex, toIndex);
	}

	// ////////////////////////////////////////////////////////////
	// ////////////////////combine///////////////
	// ////////////////////////////////////////////////////////////

	public static Group mergeGroup(IGroupable src, IGroupable target) {
		return mergeGroup(src, target, null);
	}

	public static Group mergeGroup(IGroupable src, IGroupable target, String oldGroupName) {
		return mergeGroup(src, target, oldGroupName, -1);
	}

	public static Group mergeGroup(IGroupable src, IGroupable target, String oldGroupName, int mergeIndex) {
		// The shorter overloads pass a null old group name and a merge index of -1; the store of
		// src's category performs the merge.
		return getDataSubCenter(src.getCategory()).merge(src, target, oldGroupName, mergeIndex);
	}

	public static Group feedToGroup(IGroupable target, String name) {
		return getDataSubCenter(target.getCategory()).feedToGroup(target, name);
	}

	public static Group feedToGroup(IGroupable target, int toIndex, String name) {
		return getDataSubCenter(target.getCategory()).feedToGroup(target, toIndex, name);
	}

	// ////////////////////////////////////////////////////////////
	// ////////////////////search///////////////
	// ////////////////////////////////////////////////////////////
	private static List<SearchWord> appendSearchAssociate(String associate, DataCategory... dcs) {
		// Searches each category in order, so Subscribe matches come before Book matches. Each
		// store's full list is copied before iterating, so the loop runs over a snapshot of that
		// list.
		List<SearchWord> result = new LinkedList<SearchWord>();
		for (DataCategory dc : dcs) {
			List<IGroupable> searchItems = new LinkedList<IGroupable>();
			searchItems.addAll(getDataSubCenter(dc).getAllList());
			for (IGroupable item : searchItems) {
				if (PinYin.matches(associate, item.getTitle(), item.getPinyin())) {
					SearchWord word = new SearchWord(item.getTitle(), dc);
					word.setCover(item.getSourceListCoverImage());
					word.setSearchId(item.getId());
					result.add(word);
				}
			}
		}

		return result;
	}

	public static List<IGroupable> getSearchItems(String search, DataCategory searchCategory) {
		// Input is trimmed; null or blank input returns Collections.emptyList, which callers
		// cannot modify.
		if (search != null) {
			search = search.trim();
		}
		if (TextUtils.isEmpty(search)) {
			return Collections.emptyList();
		} else {
			List<IGroupable> srcList = getAllList(searchCategory);
			List<IGroupable> result = new LinkedList<IGroupable>();
			for (IGroupable item : srcList) {
				// An item matches on its title or pinyin through PinYin.matches; failing that, a
				// Book also matches when its author contains the search text. For example, a
				// search for "  abc " becomes "abc", which matches author "xabcx".
				if (PinYin.matches(search, item.getTitle(), item.getPinyin())) {
					result.add(item);
				} else {
					if (item instanceof Book) {
						Book book = (Book) item;
						String author = book.getBookAuthor();
						if (!TextUtils.isEmpty(author) && author.indexOf(search.trim()) >= 0) {
							result.add(item);
						}
					}
				}
			}

			return result;
		}
	}

	public static List<SearchWord> getSearchAssociate(String associate, DataCategory currentDataCategory) {
		if (associate != null) {
			associate = associate.trim();
		}
		if (TextUtils.isEmpty(associate)) {
			// Blank input returns an empty list; otherwise both Subscribe and Book are always
			// searched.
			return Collections.emptyList();
		} else {
			return appendSearchAssociate(associate, DataCategory.Subscribe, DataCategory.Book);
		}
	}

	// ////////////////////////////////////////////////////////////
	// //////////////////normalize DataCategory///////////////
	// ////////////////////////////////////////////////////////////

	public static DataCategory getDataCategory(Subscribe source) {
		// Book status decides the category, with magazines also landing in Book; everything else
		// is a Subscribe.
		if (source.isBookStatus()) {
			return DataCategory.Book;
		}
		return DataCategory.Subscribe;
	}

	private static IGroupable createIGroupable(DataCategory dc, Subscribe source) {
		// Books built here are flagged new while feeds are not; any other category yields null.
		IGroupable result = null;
		switch (dc) {
		case Subscribe:
			result = new Feed(source);
			break;
		case Book:
			result = new Book(source);
			result.setIsNew(true);
			break;
		default:
			break;
		}
		return result;
	}

	private static DataCategory getDataCategory(DataCategory dc, List<Subscribe> source) {
		// Infers the category from the first element only when none was given; with a null or
		// empty list the given value, possibly null, is returned unchanged.
		if (source != null && source.size() != 0) {
			if (dc == null) {
				if (source.get(0).isBookStatus()) {
					dc = DataCategory.Book;
				} else {
					dc = DataCategory.Subscribe;
				}
			}
		}
		return dc;
	}

	// ////////////////////////////////////////////////////////////
	// ////////////////////data sync///////////////
	// ////////////////////////////////////////////////////////////
	public static void removeSubscribes(DataCategory dc, List<Subscribe> source) {
		dc = getDataCategory(dc, source);
		// Each id is removed with its own remove call; nothing is written to storage here.
		DataSubCenter<IGroupable> dsc = getDataSubCenter(dc);
		for (Subscribe item : source) {
			dsc.remove(new String[] { item.getId() });
		}
	}

	public static void addSubscribe(int index, Subscribe source) {
		DataCategory dc = getDataCategory(source);
		DataSubCenter<IGroupable> dsc = getDataSubCenter(dc);
		// Holds the store's monitor so the lookup-then-insert cannot interleave with the sync
		// methods, which lock the same object. An existing item is updated in place, and books
		// lose their new flag; an unknown id creates a new item at index.
		synchronized (dsc) {
			IGroupable data = dsc.getItemMap().get(source.getId());
			if (data != null) {
				if (dc == DataCategory.Book) {
					data.setIsNew(false);
				}
				data.update(source);
			} else {
				data = createIGroupable(dc, source);
				dsc.add(index, data);
			}
		}
	}

	public static void addSubscribes(List<Subscribe> source) {
		if (source != null && source.size() > 0) {
			// A single subscribe is inserted at index 0, while each subscribe in a batch is passed
			// with index -1.
			if (source.size() == 1) {
				addSubscribe(0, source.get(0));
			} else {
				for (Subscribe item : source) {
					addSubscribe(-1, item);
				}
			}
		}
	}

	public static void updateSubscribes(DataCategory dc, List<Subscribe> source) {
		dc = getDataCategory(dc, source);
		DataSubCenter<IGroupable> dsc = getDataSubCenter(dc);
		for (Subscribe item : source) {
			// Only items already in the store are updated; unknown ids are skipped rather than
			// added.
			IGroupable data = dsc.getItemMap().get(item.getId());
			if (data != null) {
				data.update(item);
			}
		}
	}

	private static IGroupable getDataItem(DataCategory dc, Subscribe source) {
		// Unlike createIGroupable, this flags new feeds as well as new books.
		IGroupable result = null;
		switch (dc) {
		case Subscribe:
			result = new Feed(source);
			result.setIsNew(true);
			break;
		case Book:
			// Magazine and Book share this category
			result = new Book(source);
			result.setIsNew(true);
			break;
		default:
			break;
		}

		return result;
	}

	private static void moveLocalIGroupable(List<IGroupable> localItemList, List<IGroupable> viewList) {
		// Moves only the leading run of local items from viewList to localItemList, stopping at
		// the first non-local one. For example, [L1, L2, R, L3] leaves localItemList with L1 and
		// L2 and viewList as [R, L3].
		int index = 0;
		for (IGroupable item : viewList) {
			if (item.isLocal()) {
				index++;
				localItemList.add(item);
			} else {
				break;
			}
		}
		if (index > 0) {
			viewList.subList(0, index).clear();
		}
	}

	/**
	 * 增量方式更新订阅分组
	 */
	public static void updateSubscribesGroup(String account, DataCategory dc, List<Subscribe> source, long serverTime) {
		DataSubCenter<IGroupable> dsc = getDataSubCenter(dc);
		// Starts with every non-local id; ids present in source are struck out, and the rest are
		// removed from memory and from storage as gone from the server.
		HashSet<String> potentialDelete = new HashSet<String>();
		// Server entries not yet in memory; they are written to storage after the lock is
		// released.
		List<Subscribe> cacheList = new LinkedList<Subscribe>();
		// When true, the incremental branch leaves the grouping of existing items untouched.
		boolean isGroupUpdated = ManagerSubUpdateGroup.isGroupUpdated(account, dc);

		synchronized (dsc) {
			List<IGroupable> existItems = dsc.getAllList();
			// Stays true when the store has no non-local items; new items are then added one by
			// one instead of being collected into groups.
			boolean emptyBook = true;
			for (IGroupable item : existItems) {
				if (!item.isLocal()) {
					potentialDelete.add(item.getId());
					emptyBook = false;
				}
			}
			// 如果增量更新的时间早于本地最后更新的时间
			if (dsc.getLastUpdateTime() >= serverTime) {
				// New items are gathered into groups by gid so that items sharing a gid end up in
				// one Group. For example, two new items with gid 7 create a single Group 7 holding
				// both, which is added to resultSelf once.
				SparseArray<Group> groupMap = new SparseArray<Group>();
				List<IGroupable> resultSelf = new LinkedList<IGroupable>();
				for (Subscribe item : source) {
					potentialDelete.remove(item.getId());
					IGroupable data = dsc.getItemMap().get(item.getId());
					if (data == null) {
						cacheList.add(item);
						if (emptyBook) {
							dsc.add(getDataItem(dc, item));
						} else {
							if (item.getGroupId() > 0) {
								Group g = groupMap.get(item.getGroupId());
								if (g == null) {
									g = new Group(item.getGroupId(), item.getGroupName(), dc);
									groupMap.put(g.getGid(), g);
									resultSelf.add(g);
								}
								g.addChildInternal(-1, getDataItem(dc, item));
							} else {
								resultSelf.add(getDataItem(dc, item));
							}
						}

					} else {
						// Existing items get only simple field updates. A null group name or a gid
						// of 0 or less moves the item out of its group; otherwise it is moved into
						// the server's group.
						data.updateSimple(item);
						if (!isGroupUpdated) {
							if (item.getGroupName() == null || item.getGroupId() <= 0) {
								dsc.moveOutGroup(data);
							} else {
								dsc.moveInGroup(data, item.getGroupId(), item.getGroupName());
							}
						}
					}
				}
				if (!emptyBook) {
					// New top-level items and groups are added in one batch after the loop.
					dsc.add(resultSelf);
				}

				dsc.remove(potentialDelete);
			} else {
				// The view list is snapshotted before setList replaces the store's contents, so
				// local items can be put back at their old positions.
				List<IGroupable> srcViewList = new LinkedList<IGroupable>(getViewList(dc));
				List<IGroupable> targetList = new LinkedList<IGroupable>();
				for (Subscribe item : source) {
					potentialDelete.remove(item.getId());
					IGroupable data = dsc.getItemMap().get(item.getId());
					if (data == null) {
						cacheList.add(item);
						data = getDataItem(dc, item);
					} else {
						data.updateSimple(item);
						// In a full rebuild, existing items take the server's gid and group name
						// unconditionally.
						data.setGid(item.getGroupId());
						data.setGroup(item.getGroupName());
					}
					targetList.add(data);
				}
				dsc.setList(targetList);

				int size = srcViewList.size();
				// Restores local entries from the snapshot. A local top-level item is re-inserted
				// at its old view index i. Local children of a local group go back at their child
				// index j if a group with that gid still exists, and are appended otherwise.
				for (int i = 0; i < size; i++) {
					IGroupable item = srcViewList.get(i);
					if (item.isLocal()) {
						if (item.isGroup()) {
							Group oldGroup = (Group) item;
							List<IGroupable> children = oldGroup.getChildren();

							int count = children.size();
							if (dsc.getGroup(item.getGid()) != null) {
								for (int j = 0; j < count; j++) {
									IGroupable child = children.get(j);
									if (child.isLocal()) {
										potentialDelete.remove(child.getId());
										// keep all local items
										dsc.add(j, child);
									}
								}
							} else {
								for (int j = 0; j < count; j++) {
									IGroupable child = children.get(j);
									if (child.isLocal()) {
										potentialDelete.remove(child.getId());
										// keep all local items
										dsc.add(child);
									}
								}
							}
						} else {
							potentialDelete.remove(item.getId());
							dsc.add(i, item);
						}
					}
				}

				// The stored update time advances only on a full rebuild; the incremental branch
				// keeps the old time.
				dsc.setLastUpdateTime(serverTime);
				dsc.remove(potentialDelete);
				PRISService.getInstance().saveAccountSubInfo(dc, null);
			}
		}

		// Storage writes happen after the monitor is released.
		Context context = ContextUtil.getContext();

		if (potentialDelete.size() > 0) {
			ManagerTmpSubscribe.deleteSubscribes(context, account, potentialDelete);
		}
		if (cacheList.size() > 0) {
			ManagerTmpSubscribe.insertSubscribes(context, account, cacheList, false);
		}
		// Group info is saved in both branches.
		PRISService.getInstance().saveGroupInfo(dc);
	}

	public static void updateBooks(String account, DataCategory dc, List<Subscribe> source) {
		DataSubCenter<IGroupable> dsc = getDataSubCenter(dc);// 获取书架数据
		HashSet<String> potentialDelete = new HashSet<String>();
		List<Subscribe> cacheList = new LinkedList<Subscribe>();
		ManagerSubUpdateGroup.isGroupUpdated(account, dc);

		synchronized (dsc) {
			// 首先获取所有书架数据,若不是本地书则加入删除列表
			List<IGroupable> existItems = dsc.getAllList();
			List<IGroupable> localItems = new LinkedList<IGroupable>();
			// Splits the shelf into remote ids, which are candidates for deletion, and local
			// items, which are always kept.
			for (IGroupable item : existItems) {
				if (!item.isLocal()) {
					potentialDelete.add(item.getId());
				} else {
					localItems.add(item);
				}
			}
			ShelfManager.reorderZones();

			List<IGroupable> targetList = new LinkedList<IGroupable>();
			for (Subscribe item : source) {
				potentialDelete.remove(item.getId());
				IGroupable data = dsc.getItemMap().get(item.getId());
				if (data == null) {
					cacheList.add(item);// 添加未找到的书籍到列表缓存
					data = getDataItem(dc, item);
				} else {
					Book book = (Book) data;
					// Each field group takes the server value only when the server's timestamp for
					// it wins. For sub record time a tie favours the server; for update and
					// progress time the server must be strictly newer. For example, with equal
					// progress times of 100, the local reading progress stays.
					data.setIsNew(false);
					// 更新书架数据项
					book.updateShelfBook(item);
					if (item.getSubRecordTime() >= book.getmSubRecordTime()) {
						book.setGid(item.getGroupId());
						book.setGroup(item.getGroupName());
						book.setOrder(item.getOrder());
						book.setZoneType(item.getZoneType());
						book.setmSubRecordTime(item.getSubRecordTime());
					}
					if (item.getUpdateTime() > book.getUpdateTime()) {
						book.setmUpdateCount(item.getUpdateCount());
						book.setmUpdateTitle(item.getUpdateTitle());
						book.setUpdateTime(item.getUpdateTime());
					}
					if (item.getProgressTime() > book.getProgressTime()) {
						book.setTotalPercent(item.getmTotalPercent());
						book.setmReadCount(item.getReadCount());
						book.setProgressTime(item.getProgressTime());
					}
				}
                
				targetList.add(data);
				
			}
			
			// Local books go after all server books, unless an equal item is already in the target
			// list.
			for (IGroupable item : localItems) {
				if (!targetList.contains(item)) {
					targetList.add(item);
				}
			}
			// Writes the whole server list to the shelf table for the service's current account
			// rather than the account parameter.
			ManagerTmpSubscribe.updateShelfBooks(PRISService.getInstance().getCurrentAccount(), source);
			dsc.setList(targetList);// 更新书架数据列表
			dsc.remove(potentialDelete);// 删除服务端已不存在的书籍
		}
		Context context = ContextUtil.getContext();

		// Books gone from the server are removed from both the shelf table and the subscribe
		// table.
		if (potentialDelete.size() > 0) {
			ManagerTmpSubscribe.deleteShelfBooks(context, account, potentialDelete);
			ManagerTmpSubscribe.deleteSubscribes(context, account, potentialDelete);
		}

		if (cacheList.size() > 0) {
			// Books that were new to memory are inserted into the shelf table.
			ManagerTmpSubscribe.insertShelfBooks(context, account, cacheList, false);
		}
	}

	public static void updateIsRecommendBook(String account, DataCategory dc, String bookId, int recommendStatus) {
		DataSubCenter<IGroupable> dsc = getDataSubCenter(dc);
		// Updates the flag under the store's monitor and writes that one book to storage; unknown
		// ids are a no-op.
		synchronized (dsc) {
			IGroupable data = dsc.getItemMap().get(bookId);
			if (data != null) {
				Book book = (Book) data;
				book.setIsRecommendBook(recommendStatus);
				ManagerTmpSubscribe.updateShelfBook(account, book);
			}
		}
	}

	public static void updateBookInfo(Subscribe source) {
		DataSubCenter<IGroupable> dsc = getDataSubCenter(DataCategory.Book);
		// Copies the read count and shelf fields onto an existing book without taking the store's
		// monitor; unknown ids are ignored.
		IGroupable data = dsc.getItemMap().get(source.getId());
		if (data != null) {
			Book book = (Book) data;
			book.setmReadCount(source.getReadCount());
			book.updateShelfBook(source);
		}
	}

	public static boolean isUpdateLock(DataCategory dc) {
		// The update lock checks and changes below delegate to the category's store.
		return getDataSubCenter(dc).isUpdateLock();
	}

	public static void requestUpdateLock(DataCategory dc) {
		getDataSubCenter(dc).requestUpdateLock();
	}

	public static void releaseUpdateLock(DataCategory dc) {
		getDataSubCenter(dc).releaseUpdateLock();
	}

	public static void saveGroupInfo(DataCategory dc) {
		// Saves the group layout of one category through the service.
		PRISService.getInstance().saveGroupInfo(dc);
	}

	public static void setSortOrder(HomeBookCellTag tag){

	}
	
	// ////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////
	// ////////////////////Init/destroy///////////////
	// ////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////
	public static void init(String username) {
		// Reloads only when the username differs from the loaded one, so repeated calls for the
		// same user do nothing. The old instance is dropped first, then a new one loads on this
		// thread.
		if (!username.equals(getInstance().mUsername)) {
			destory();
			getInstance().initInternal(username);
		}

	}

	public static void destory() {
		// The field is cleared before notifying, so threads waiting on the old instance see it is
		// no longer current and return.
		DataCenter dc = mInstance;
		mInstance = null;
		if (dc != null) {
			synchronized (dc.mLock) {
				dc.mLock.notifyAll();
			}
		}
	}

	private void checkInitLock() {
		// Loops until loading is done or this instance has been replaced. An exception such as an
		// interrupt ends the wait silently, and the caller then proceeds.
		try {
			synchronized (mLock) {
				while (!mInited && mInstance == this) {
					mLock.wait();
				}
			}
		} catch (Exception e) {
		}
	}

	private void initInternal(String username) {
		// Shelf books load before the account info, so setLast can refer to ids already in the
		// Book store. A failure is only printed, and the instance is still marked loaded and
		// waiters are woken.
		this.mUsername = username;
		Context context = ContextUtil.getContext();
		try {
			// Prepares the temporary subscribe storage before the queries below read from it.
			ManagerTmpSubscribe.prepare();
			initShelfBookList(context, username);
			initAccountSubInfo(context, username);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mInited = true;
		try {
			synchronized (mLock) {
				mLock.notifyAll();
			}
		} catch (Exception ex) {
		}
	}

	private void initShelfBookList(Context context, String username) {
		// Each shelf row becomes a Subscribe, merged with the saved shelf data for the same id. It
		// is then turned into a Book flagged new and added to the Book store under its monitor.
		Cursor cursor = ManagerTmpSubscribe.queryShelfBooks(context, username);
		// 从SharedPreference中读取书籍的阅读进度、分组、更新时间等数据
		HashMap<String, Subscribe> oldShelfBooks = ManagerTmpSubscribe.getSubscribeMap(context,
				username);
		if (cursor != null) {
			DataSubCenter<IGroupable> dsc = mDataSubCenterMap.get(DataCategory.Book);
			synchronized (dsc) {
				if (cursor.moveToFirst()) {
					Subscribe subscribe = null;
					Book item = null;
					do {
						subscribe = new Subscribe(cursor, 16);
						subscribe.mergeOldShelfBookData(oldShelfBooks
								.get(subscribe.getId()));
						item = (Book) getDataItem(DataCategory.Book, subscribe);
						dsc.add(item);
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
		}
	}

	private void initAccountSubInfo(Context context, String username) {
		// Reads one row per category holding the refresh time, the update time and a JSON list of
		// last-read ids.
		String[] projection = new String[] { "category", "r_time", "u_time", "last_read_ids" };
		Cursor cur = context.getContentResolver().query(
				TableClassColumns.TableAccountSubInfo.accountSubInfoUri, projection,
				"account=?",
				new String[] { username }, null);
		if (cur != null) {
			try {
			DataCategory dc;
			DataSubCenter<IGroupable> dataSubCenter;
			if (cur.moveToFirst()) {
				do {
					// Rows whose category code maps to nothing are skipped; Magazine rows feed the
					// Book store.
					dc = DataCategory.valueOf(cur.getInt(0));
					if (dc != null) {
						if (dc == DataCategory.Magazine) {
							dc = DataCategory.Book;
						}
						dataSubCenter = mDataSubCenterMap.get(dc);
						dataSubCenter.setLastRefreshTime(cur.getLong(1));
						dataSubCenter.setLastUpdateTime(cur.getLong(2));
						String lastReadIds = cur.getString(3);
						// Parses a JSON array of objects with an "id" key. For example,
						// [{"id":"a"},{"id":"b"}] gives ["a","b"]. Malformed JSON stops parsing,
						// and the ids read so far are still stored.
						if (!TextUtils.isEmpty(lastReadIds)) {
							List<String> idList = new LinkedList<String>();
							try {
								JSONArray array = new JSONArray(lastReadIds);
								JSONObject obj;
								int size = array.length();
								for (int i = 0; i < size; i++) {
									obj = array.optJSONObject(i);
									idList.add(obj.optString("id"));
								}
							} catch (JSONException je) {
							}
							dataSubCenter.setLast(idList);
						}
					}
				} while (cur.moveToNext());
			}
			} finally {
				// The cursor is closed in a finally block, so it is released even if a row fails
				// to parse.
				cur.close();
			}
		}
	}

}

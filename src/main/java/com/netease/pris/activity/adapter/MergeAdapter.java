/*
 * Concatenates several child list adapters, each registered under a tag, into one scrolling list,
 * and can hide or show children by tag. registeredAdapters keeps registration order and drives
 * view-type numbering. activeAdapters is the visible subset, kept in that same order, and drives
 * every position lookup. Each lookup walks the active children, subtracting each child's count
 * until the position falls inside one. Changes in any child are relayed through an observer, and
 * section indexing is merged across children that implement SectionIndexer.
 */
package com.netease.pris.activity.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MergeAdapter extends BaseAdapter implements SectionIndexer {

	protected ArrayList<ListAdapter> activeAdapters = new ArrayList<ListAdapter>();
	protected ArrayList<ListAdapter> registeredAdapters = new ArrayList<ListAdapter>();
	HashMap<String, ListAdapter> mapAdapter = new HashMap<String, ListAdapter>();

	public MergeAdapter() {
	}

	/**
	 * A newly added child is registered but not active; it stays out of the list until
	 * updateVisibility is called with View.VISIBLE for its tag. Reusing a tag replaces the map
	 * entry, but the earlier adapter stays registered.
	 */
	public void addAdapter(String strTag, ListAdapter adapter) {
		mapAdapter.put(strTag, adapter);
		registeredAdapters.add(adapter);
		adapter.registerDataSetObserver(new CascadeDataSetObserver());
	}

	public ListAdapter updateVisibility(String strTag, int visibility) {
		ListAdapter adapter = mapAdapter.get(strTag);
		// Any value other than VISIBLE, GONE and INVISIBLE alike, removes the child. An unknown
		// tag gives a null adapter, which changes nothing and is returned.
		if (visibility != View.VISIBLE) {
			activeAdapters.remove(adapter);
		} else {
			if (!activeAdapters.contains(adapter)) {
				int index = registeredAdapters.indexOf(adapter);

				if (index == -1) {
					return adapter;
				}

				// Inserts after the nearest earlier registered child that is active, which keeps
				// registration order. Example: with registered [A, B, C] and active [A, C],
				// showing B finds A at active index 0 and inserts at 1, giving [A, B, C]. When no
				// earlier child is active, the child goes first.
				for (int i = index - 1; i >= 0; i--) {
					ListAdapter previousAdapter = registeredAdapters.get(i);
					int previousIndex = activeAdapters.indexOf(previousAdapter);

					if (previousIndex > -1) {
						activeAdapters.add(previousIndex + 1, adapter);
						return adapter;
					}
				}

				activeAdapters.add(0, adapter);
			}
		}
		return adapter;
	}

	public void addView(String strTag, View view) {
		addView(strTag, view, false);
	}

	public void addView(String strTag, View view, boolean enabled) {
		ArrayList<View> list = new ArrayList<View>(1);

		list.add(view);
		addViews(strTag, list, enabled);
	}

	public void addViews(String strTag, List<View> views, boolean enabled) {
		if (enabled) {
			addAdapter(strTag, new EnabledSackAdapter(views));
		} else {
			addAdapter(strTag, new SackOfViewsAdapter(views));
		}
	}

	/**
	 * Child adapters keep their cascade observers, so their later changes still notify this
	 * adapter.
	 */
	public void clear() {
		try {
			mapAdapter.clear();
			registeredAdapters.clear();
			activeAdapters.clear();
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter adapter : activeAdapters) {
			int size;
			// For IColumnAdapter children, the span skipped here comes from getColumnCount, while
			// every other lookup uses getCount.
			if (adapter instanceof IColumnAdapter) {
				size = ((IColumnAdapter) adapter).getColumnCount();
			} else {
				size = adapter.getCount();
			}
			if (position < size) {
				return adapter.getItem(position);
			}

			position -= size;
		}

		return null;
	}

	@Override
	public int getCount() {
		int total = 0;

		for (ListAdapter adapter : activeAdapters) {
			total += adapter.getCount();
		}

		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;

		// Counts registered children rather than active ones, so type numbers stay the same as
		// children are shown and hidden.
		for (ListAdapter adapter : registeredAdapters) {
			total += adapter.getViewTypeCount();
		}

		// ListView requires at least one view type, even with no registered children.
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;

		for (ListAdapter adapter : activeAdapters) {
			int size = adapter.getCount();

			if (position < size) {
				// Each child's types are shifted by the type counts of the registered children
				// before it. If A has 2 types, B's type 0 becomes 2. This keeps a recycled
				// convertView within the child that created it.
				for (ListAdapter registered : registeredAdapters) {
					if (registered == adapter) {
						break;
					}
					type += registered.getViewTypeCount();
				}
				return type + adapter.getItemViewType(position);
			}

			position -= size;
		}

		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Always false, so the list asks isEnabled for each row, which defers to the owning child.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter adapter : activeAdapters) {
			int size = adapter.getCount();

			if (position < size) {
				return adapter.isEnabled(position);
			}

			position -= size;
		}

		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter adapter : activeAdapters) {
			int size = adapter.getCount();

			if (position < size) {
				return adapter.getView(position, convertView, parent);
			}

			position -= size;
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter adapter : activeAdapters) {
			int size = adapter.getCount();

			if (position < size) {
				return adapter.getItemId(position);
			}

			position -= size;
		}

		return -1;
	}

	@Override
	public int getPositionForSection(int section) {
		// Sections are numbered across SectionIndexer children in active order, and rows across
		// all active children. Example: A has 3 sections and 10 rows, then B has 2 sections;
		// section 4 skips A (section becomes 1, position becomes 10) and returns 10 plus B's
		// position for its section 1. Out-of-range sections return 0.
		int position = 0;

		for (ListAdapter adapter : activeAdapters) {
			if (adapter instanceof SectionIndexer) {
				int size = 0;
				Object[] sections = ((SectionIndexer) adapter).getSections();
				if (sections != null) {
					size = sections.length;
				}
				if (section < size) {
					return position
							+ ((SectionIndexer) adapter)
									.getPositionForSection(section);
				}
				if (sections != null) {
					section -= size;
				}
			}
			position += adapter.getCount();
		}

		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;

		for (ListAdapter adapter : activeAdapters) {
			int size = adapter.getCount();

			if (position < size) {
				if (adapter instanceof SectionIndexer) {
					return section
							+ ((SectionIndexer) adapter)
									.getSectionForPosition(position);
				}
				// A row in a child without sections maps to section 0, as does a position past the
				// end.
				break;
			}
			if (adapter instanceof SectionIndexer) {
				Object[] sections = ((SectionIndexer) adapter).getSections();
				if (sections != null) {
					int sectionLen = sections.length;
					section += sectionLen;
				}
			}
			position -= size;

		}

		return 0;
	}

	@Override
	public Object[] getSections() {
		ArrayList<Object> sections = new ArrayList<Object>();
		for (ListAdapter adapter : activeAdapters) {
			if (adapter instanceof SectionIndexer) {
				Object[] sectionsArray = ((SectionIndexer) adapter)
						.getSections();
				if (sectionsArray != null) {
					for (Object section : sectionsArray) {
						sections.add(section);
					}
				}
			}
		}

		// Returns null rather than an empty array when no active child has sections.
		return sections.size() == 0 ? null : sections.toArray(new Object[0]);
	}

	/**
	 * Registered on each child so that a child's change or invalidation is repeated for the merged
	 * list.
	 */
	private class CascadeDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}

	/**
	 * Used by addViews when enabled is true, making every view in the sack enabled.
	 */
	private static class EnabledSackAdapter extends SackOfViewsAdapter {

		public EnabledSackAdapter(List<View> views) {
			super(views);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return (true);
		}

		@Override
		public boolean isEnabled(int position) {
			return (true);
		}
	}
}

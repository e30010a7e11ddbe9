/*
 * Backs a search-result list by turning each BookSearchItem into a SearchSubscribe and drawing
 * each entry in one reusable row. addResults appends converted entries and clearResults empties
 * them, and either change refreshes the list. getView inflates a row once through createItemView
 * and then has bindViewHolder hide every cell in it and show the one cell that fits viewType and
 * the entry's flags. Setters for the search word, view type, listeners and book ids only store
 * values, so they take effect on the next bind. A callback registered with PRISAPI refreshes the
 * list whenever a document is saved.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.library.net.model.BookSearchItem;
import com.netease.library.net.model.BookSearchResult;
import com.netease.library.net.model.SearchSubscribe;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.mall.view.BookTopicViewItem;
import com.netease.pris.mall.view.InfoCategoryCell;
import com.netease.pris.mall.view.InfoSubCell;
import com.netease.pris.mall.view.SearchBookItemCell;
import com.netease.pris.mall.view.SearchBookTopicItem;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.ResourceUtil;
import com.netease.pris.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchResultAdapter extends BaseAdapter {

    private List<SearchSubscribe> subscribes = new ArrayList<SearchSubscribe>();
    /**
     * Chooses the cell branch in bindViewHolder; 9 leaves every cell hidden, and 1, 3, 6 and 7 are
     * handled before the entry's own flags are checked.
     */
    protected int viewType = 0;
    /**
     * True only when the screen layout size is above normal, and passed to the book cell in the
     * viewType 1 branch.
     */
    boolean isLargeScreen = false;
    /**
     * Collects the positions that were drawn as label rows; each label bind adds its position, and
     * nothing here removes one.
     */
    private Set<Integer> labelPositions = new HashSet<Integer>();
    /**
     * Any document save reported by PRISAPI re-binds the visible rows, so a changed state such as
     * shelf status shows without new results.
     */
    private PRISCallback callback = new PRISCallback() {
        @Override
        public void onDocumentSaved(int nReason, PRISDocument document) {
            notifyDataSetChanged();
        }
    };
    private LayoutInflater inflater;
    protected Context context;
    View.OnClickListener itemClickListener;
    protected InfoSubCell.onViewClickListener viewClickListener;
    private boolean searchMode;
    /**
     * Passed to InfoSubCell for each plain info entry; it stays null until setBookIds is called.
     */
    private HashSet<String> bookIds;
    private String searchWord;
    private boolean specialTopic;
    /**
     * Both layout ids are resolved by resource name once, in the constructor, and used for every
     * row createItemView inflates.
     */
    private final int itemLayoutId;
    private final int listItemLayoutId;
    /**
     * Cover height in pixels handed to BookTopicViewItem in the viewType 3 branch.
     */
    private int coverHeight;

    public SearchResultAdapter(Context context, int type, boolean probe) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayoutId = ResourceUtil.getLayoutId(context, "search_book_item");
        listItemLayoutId = ResourceUtil.getLayoutId(context, "search_book_list_item");
        PRISAPI.getInstance().addCallback(callback);
        // SIZE_MASK keeps only the size bits, so small and normal count as not large, and large or
        // xlarge count as large.
        int size = this.context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (size > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            isLargeScreen = true;
        } else {
            isLargeScreen = false;
        }
        int[] arr = PhoneUtil.getScreenSize(context);
        // Multiplying before dividing keeps precision: with a first size value of 1080 and 32dp
        // equal to 96px, (1080 - 96) * 500 / 1536 = 492000 / 1536 = 320 after integer division.
        coverHeight = (arr[0] - Util.dpToPx(context, 32.0F)) * 500 / 1536;
    }

    public void clearResults() {
        subscribes.clear();
        notifyDataSetChanged();
    }

    /**
     * A null result is ignored; otherwise the books are appended after the entries already held,
     * so pages add up until clearResults is called.
     */
    public void addResults(BookSearchResult results) {
        if (results != null) {
            List<BookSearchItem> list = results.getBooks();
            for (BookSearchItem i : list) {
                subscribes.add(convertToSubscribe(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A selected item becomes a bare label entry keyed by the item's hashCode string, with only a
     * title. Any other item becomes a full book entry keyed by its book id, and its summary fills
     * both summary and content.
     */
    private SearchSubscribe convertToSubscribe(BookSearchItem bsi) {
        SearchSubscribe subscribe;
        if (bsi.isSelected()) {
            subscribe = new SearchSubscribe(String.valueOf(bsi.hashCode()), bsi.getTitle());
            subscribe.setLabel(true);
        } else {
            subscribe = new SearchSubscribe(bsi.getBookId(), bsi.getTitle(), 8);
            subscribe.setBookAuthor(bsi.getAuthor());
            subscribe.setAnchor(bsi.getAnchor());
            subscribe.setSummary(bsi.getSummary());
            subscribe.setContent(bsi.getSummary());
            subscribe.setBookCategory(bsi.getCategory());
            subscribe.setCorner(bsi.getCorner());
            subscribe.setBookMime(bsi.getExtraInfo());
            subscribe.setLink_ConverThumbnail(bsi.getCover());
            // A checked item is marked as a local book, and shelf state is copied as the
            // subscribed flag.
            if (bsi.isChecked()) {
                subscribe.setLocalBook();
            }
            subscribe.setSubscribed(bsi.isOnBookShelf());
        }
        return subscribe;
    }

    public void setSearchWord(String word) {
        this.searchWord = word;
    }

    public void setBookIds(HashSet<String> ids) {
        this.bookIds = ids;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public class ViewHolder {
        public View view;
        public int position;
        public SearchSubscribe subscribe;
    }

    /**
     * Rows are recycled, so every cell is hidden first and then at most one is shown; if a cell
     * were left out of the hiding step, its old content would appear beside the new cell. The
     * holder is set as the shown cell's tag, which lets a click listener find the entry and
     * position.
     */
    protected void bindViewHolder(SearchSubscribe item, int position,
            ViewHolder holder, boolean needShowMoreButton) {
        View convertView = holder.view;

        holder.position = position;
        SearchBookItemCell tempbscn = (SearchBookItemCell)ResourceUtil.findViewByName(context, "real_info", convertView);
        BookTopicCell tempbtcn = (BookTopicCell)ResourceUtil.findViewByName(context, "book_topic_cell", convertView);
        TextView introduce = (TextView)ResourceUtil.findViewByName(context, "introduce_favor_column", convertView);
        InfoCategoryCell info_Category = (InfoCategoryCell)ResourceUtil.findViewByName(context, "info_category_cell", convertView);
        InfoSubCell infoSubCell = (InfoSubCell)ResourceUtil.findViewByName(context, "info_sub_cell", convertView);
        BookTopicViewItem btvi = (BookTopicViewItem)ResourceUtil.findViewByName(context, "mall_book_topic_item", convertView);
        SearchBookTopicItem soi = (SearchBookTopicItem)ResourceUtil.findViewByName(context, "search_book_topic_item", convertView);
        View morecontainer = ResourceUtil.findViewByName(context, "more", convertView);
        infoSubCell.setType(viewType);
        tempbscn.setType(viewType);
        tempbscn.setZhuanti(specialTopic);
        tempbscn.setSearchMode(searchMode);
        tempbscn.setSearchWord(searchWord);
        tempbscn.setVisibility(View.GONE);
        morecontainer.setVisibility(View.GONE);
        info_Category.setVisibility(View.GONE);
        infoSubCell.setVisibility(View.GONE);
        tempbtcn.setVisibility(View.GONE);
        introduce.setVisibility(View.GONE);
        soi.setVisibility(View.GONE);

        // Only the first row gets a 10dp top margin on the book cell; other rows reset it to 0,
        // since a recycled row may have come from position 0.
        if (position == 0) {
            LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)tempbscn.getLayoutParams();
            param.topMargin=Util.dpToPx(context, 10.0F);
        } else {
            LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)tempbscn.getLayoutParams();
            param.topMargin=0;
        }

        // The book cell is measured with unspecified specs, so the more row's height follows the
        // cell's natural height rather than its laid-out size.
        if (needShowMoreButton) {
            // the "more" row takes half the height of a measured book cell
            tempbscn.measure(0, 0);
            int itemHeight = tempbscn.getMeasuredHeight();
            int height = itemHeight / 2;
            morecontainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
            morecontainer.setVisibility(View.VISIBLE);

            TextView more=(TextView)ResourceUtil.findViewByName(context, "textView_get_more",morecontainer);
            more.setOnClickListener(itemClickListener);
        } else if (viewType != 9) {
            holder.subscribe = item;
            if (viewType == 1) {
                tempbscn.setVisibility(View.VISIBLE);
                tempbscn.setOnViewClickListener(viewClickListener);
                tempbscn.setOnClickListener(itemClickListener);
                tempbscn.setTag(holder);
                tempbscn.bindTopDownload(item,isLargeScreen);
            } else if (viewType == 6) {
                if (item.isSubCategory()) {
                    tempbtcn.setVisibility(View.VISIBLE);
                    tempbtcn.setOnClickListener(itemClickListener);
                    tempbtcn.setTag(holder);
                    tempbtcn.bind(item.getBookListCoverImage(),
                            item.getTitle(), item.getContent(), item.isLocalSDCardBook());
                } else {
                    tempbscn.setVisibility(View.VISIBLE);
                    tempbscn.setOnClickListener(itemClickListener);
                    tempbscn.setOnViewClickListener(viewClickListener);
                    tempbscn.setTag(holder);
                    tempbscn.setSubscribe(item);
                    if (viewType == 2) {
                        tempbscn.setRankNumber(position);
                    }
                }
            } else if (viewType == 3){
                btvi.setVisibility(View.VISIBLE);
                View cll = btvi.findViewById(R.id.click_container);
                cll.setOnClickListener(itemClickListener);
                cll.setTag(btvi);
                item.setInternalPosition(position + 1);
                btvi.setCoverHeight(coverHeight);
                btvi.bind(item, position, 1);
            } else if (viewType == 7) {
                if (item.isSubCategory()) {
                    tempbtcn.setVisibility(View.VISIBLE);
                    tempbtcn.setOnClickListener(itemClickListener);
                    tempbtcn.setTag(holder);
                    tempbtcn.bind(item.getBookListCoverImage(),
                            item.getTitle(), item.getContent(), item.isLocalSDCardBook());
                } else {
                    tempbscn.setVisibility(View.VISIBLE);
                    tempbscn.setOnClickListener(itemClickListener);
                    tempbscn.setOnViewClickListener(viewClickListener);
                    tempbscn.setTag(holder);
                    tempbscn.setSubscribe(item);
                }
            } else if (item.isLabel()) {
                labelPositions.add(position);
                introduce.setText(item.getTitle());
                introduce.setVisibility(View.VISIBLE);
            } else if (item.isBookStatus()) {
                if (item.isSubCategory()) {
                    if (viewType == 5) {
                        if (item.isSpecialTopic()) {
                            soi.setVisibility(View.VISIBLE);
                            soi.setOnClickListener(itemClickListener);
                            soi.setTag(holder);
                            soi.bindTopic(item.getLink_Conver(), item.getTitle());
                        } else {
                            tempbscn.setVisibility(View.VISIBLE);
                            tempbscn.setOnClickListener(itemClickListener);
                            tempbscn.setTag(holder);
                            tempbscn.setComeFromSearch(true);
                            tempbscn.setSourceType(true);
                            tempbscn.setSearchSubscribe(item);
                        }
                    } else {
                        tempbtcn.setVisibility(View.VISIBLE);
                        tempbtcn.setOnClickListener(itemClickListener);
                        tempbtcn.setTag(holder);
                        tempbtcn.bind(item.getBookListCoverImage(),
                                item.getTitle(), item.getContent(), item.isLocalSDCardBook());
                    }
                } else {
                    tempbscn.setVisibility(View.VISIBLE);
                    tempbscn.setOnClickListener(itemClickListener);
                    tempbscn.setOnViewClickListener(viewClickListener);
                    tempbscn.setTag(holder);
                    tempbscn.setComeFromSearch(true);
                    tempbscn.setSubscribe(item);
                    if (viewType == 2) {
                        tempbscn.setRankNumber(position);
                    }
                }
            } else {
                if (item.isSubCategory()) {
                    info_Category.setVisibility(View.VISIBLE);
                    info_Category.setDisplayData(item);
                    info_Category.setTag(holder);
                    info_Category.setOnClickListener(itemClickListener);
                } else {
                    infoSubCell.setVisibility(View.VISIBLE);
                    infoSubCell.bindSubscribe(item, position, bookIds);
                    infoSubCell.setTag(holder);
                    infoSubCell.setOnViewClickListener(viewClickListener);
                    infoSubCell.setOnClickListener(itemClickListener);
                }
            }
        }
    }

    /**
     * Switches the more row from its text to its loading container; if findMoreView finds no more
     * row, nothing changes.
     */
    public void showLoadingMore(ListView list) {
        View moreView = findMoreView(list);
        if (moreView != null) {
            LinearLayout container = (LinearLayout)ResourceUtil.findViewByName(context, "linearLayout_get_more_now", moreView);
            TextView more = (TextView)ResourceUtil.findViewByName(context, "textView_get_more", moreView);
            container.setVisibility(View.VISIBLE);
            more.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks only at the last child the ListView currently holds, which must be a LinearLayout row,
     * and returns the more view of its first visible BuckedEntryLayout cell. It returns null when
     * the list holds no more children than header views, or when no such cell is visible.
     */
    public View findMoreView(ListView list) {
        View moreView = null;
        if (list.getHeaderViewsCount() >= list.getChildCount()) {
        } else {
            LinearLayout last = (LinearLayout) list.getChildAt(list.getChildCount() - 1);
            for (int i = 0; i < last.getChildCount(); ++i) {
                if (last.getChildAt(i) instanceof BuckedEntryLayout) {
                    BuckedEntryLayout child = (BuckedEntryLayout) last.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        moreView = ResourceUtil.findViewByName(context, "more", child);
                        break;
                    }
                }
            }
        }
        return moreView;
    }

    public void setViewClickListener(InfoSubCell.onViewClickListener mViewClickListener) {
        this.viewClickListener = mViewClickListener;
    }

    @Override
    public int getCount() {
        return subscribes.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of an exception.
        if (position >= 0 && position < subscribes.size()) {
            return subscribes.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row comes from the same layout, so any recycled view can be bound to any position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row always starts with a null tag; a recycled row with no holder in its tag gets
        // a new holder bound to that view.
        if (convertView == null) {
            convertView = createItemView(parent);
            convertView.setTag(null);
            holder = new ViewHolder();
            holder.view = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.view = convertView;
            }
        }
        // getView always passes false here, so the more-button branch of bindViewHolder is never
        // taken from this method.
        boolean showMoreButton = false;
        SearchSubscribe item = subscribes.get(position);

        bindViewHolder(item, position, holder, showMoreButton);

        // Logs a timestamp and position on each call to measure how long it takes to draw search
        // results.
        Log.d("search_time_statistics","start getView:  " + System.currentTimeMillis() + "  position : " + position);

        return convertView;
    }

    /**
     * 创建条目
     */
    protected View createItemView(ViewGroup parent) {
        // Inflating with the parent but without attaching lets the XML layout params be built for
        // that parent. The root must be a LinearLayout, or a ClassCastException is thrown.
        View view = inflater.inflate(itemLayoutId, parent, false);
        if (!(view instanceof LinearLayout)) {
            throw new ClassCastException("this view should be LinearLayout with horizonal orientation");
        }
        LinearLayout layout = (LinearLayout)view;
        for (int i = 0; i < getColumnCount(); ++i) {
            // 创建每行里的图书单元格
            ViewGroup itemViewGroup = (ViewGroup) inflater.inflate(listItemLayoutId, layout, false);
            // Each cell must be a BuckedEntryLayout, because findMoreView finds the more row by
            // looking for that type.
            if (!(itemViewGroup instanceof BuckedEntryLayout)) {
                throw new ClassCastException("this view should be derived from BucedEntryLayout");
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)itemViewGroup.getLayoutParams();
            // A width of 0 with weight 1 splits the row width evenly among getColumnCount cells,
            // so with one column the cell fills the row; new params are made when inflation
            // produced none.
            if (params == null) {
                params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            } else {
                params.width = 0;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.weight = 1.0F;
            }
            itemViewGroup.setLayoutParams(params);

            // 将cell放入父亲图层
            layout.addView(itemViewGroup);
        }

        return view;
    }

    /**
     * BuckedListView里的行有多少个图书条目
     */
    int getColumnCount() {
        return 1;
    }
}

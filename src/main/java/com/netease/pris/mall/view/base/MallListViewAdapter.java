/*
 * Binds mall cursor rows into bucketed list cells, each of which holds many alternative views.
 * bindHolder hides every view and then shows one, chosen by `type` and by flags of the Subscribe
 * read from the current cursor row; a "more" cell shows a load-more footer instead. onScrollStart
 * and onScrollStop switch that footer between its loading layout and its hint text. The
 * constructor registers a PRISAPI callback that requeries the cursor when a document is saved, and
 * close removes it.
 */
package com.netease.pris.mall.view.base;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.mall.view.BookTopicViewItem;
import com.netease.pris.mall.view.BucketCursorAdapter;
import com.netease.pris.mall.view.InfoCategoryCell;
import com.netease.pris.mall.view.InfoSubCell;
import com.netease.pris.mall.view.SearchBookTopicItem;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.ResourceUtil;
import com.netease.pris.util.Util;

import java.util.HashSet;
import java.util.Set;

public class MallListViewAdapter extends BucketCursorAdapter {
    
    /**
     * Selects the bind branch: 9 binds nothing, 1 binds top-download rows, 3 binds topic items, 6
     * and 7 bind topic or book cells, and other values fall through to the label and status
     * checks; it is set by isNotLastInRow.
     */
    protected int type = 0;
    protected InfoSubCell.onViewClickListener viewClickListener;
    /**
     * True on large and extra-large screens; passed on when binding top-download rows.
     */
    boolean isTablet = false;
    View.OnClickListener itemClickListener;
    /**
     * Computed once in the constructor and handed to each book topic view.
     */
    private int coverHeight;
    /**
     * 是否是搜索模式
     */
    private boolean  searchMode;

    /**
     * 搜索词
     */
    private String  searchWord;
    
    private boolean zhuanti;
    
    /**
     * Collects the start index of every cell bound as a label; close sets it to null.
     */
    private Set<Integer> labelPositions = new HashSet<Integer>();

    /**
     * On any saved document, requeries the cursor if it is still open and then refreshes the list.
     */
    private PRISCallback dataCallback = new PRISCallback(){
        @Override
        public void onDocumentSaved(int id, PRISDocument doc){
            Cursor cursor = getCursor();
            if(cursor != null && !cursor.isClosed()){
                cursor.requery();
            }
            notifyDataSetChanged();
        }
    };

    private HashSet<String>     filterIds;

    public MallListViewAdapter(Context context, int itemColumn, Cursor cursor, boolean autoRequery) {
        super(context, ResourceUtil.getLayoutId(context,
                "book_topic_item"), ResourceUtil.getLayoutId(context,
                "bookstore_list_item"), itemColumn, cursor, autoRequery);
        PRISAPI.getInstance().addCallback(dataCallback);
        // The size bits above 2 are SCREENLAYOUT_SIZE_LARGE (3) and SCREENLAYOUT_SIZE_XLARGE (4).
        if ((this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > 2) {
            isTablet = true;
        } else {
            isTablet = false;
        }
        int[] screenSize = PhoneUtil.getScreenSize(context);
        // Uses the first entry of the screen size less 32dp, scaled by 500/1536 with integer
        // division: 1080 px minus 96 px (32dp at density 3) gives 984, and 984*500/1536 is 320.
        coverHeight = (screenSize[0] - Util.dpToPx(context, 32.0F)) * 500 / 1536;
    }

    /**
     * Despite its name, this only stores the display type used by later binds.
     */
    public void isNotLastInRow(int type) {
        this.type = type;
    }
    
    public void setItemClickListener(View.OnClickListener clickListener) {
        itemClickListener = clickListener;
    }
    
    public void setZhuanti(boolean flag) {
        zhuanti = flag;
    }

    /**
     * After close, a label cell bound through bindHolder would hit the null labelPositions, so no
     * binding may follow close.
     */
    @Override
    public void close() {
        PRISAPI.getInstance().removeCallback(dataCallback);
        itemClickListener = null;
        if (labelPositions != null) {
            labelPositions.clear();
            labelPositions = null;
        }
        super.close();
    }

	@Override
	protected void bindHolder(Cursor c, int start, int columnCount,
			ViewHolder viewHolder, boolean isMoreLayout) {
        BuckedEntryLayout layout = viewHolder.layout;
        
        // The first cursor index of the cell is recorded so click handlers reading the holder tag
        // can find the row.
        viewHolder.position = start;

        BookItemCell infoView = (BookItemCell) ResourceUtil.findViewByName(context, "real_info",
                layout);
        BookTopicCell mallTopicCell = (BookTopicCell) ResourceUtil.findViewByName(context,
                "book_topic_cell", layout);
        TextView letterView = (TextView) ResourceUtil.findViewByName(context,
                "introduce_favor_column", layout);
        InfoCategoryCell infoCategoryCell = (InfoCategoryCell) ResourceUtil.findViewByName(context,
                "info_category_cell", layout);
        InfoSubCell infoSubCell = (InfoSubCell) ResourceUtil.findViewByName(context,
                "info_sub_cell", layout);
        BookTopicViewItem bookTopicView = (BookTopicViewItem) ResourceUtil.findViewByName(context,"mall_book_topic_item", layout);
        SearchBookTopicItem iconItem = (SearchBookTopicItem)ResourceUtil.findViewByName(context,"search_book_topic_item", layout);
        /*底部显示更多*/
        View moreInfoLayout = ResourceUtil.findViewByName(context,
                "more", layout);

        // These settings are pushed on every bind, so changing type, search mode or search word
        // takes effect on the next bind.
        infoSubCell.setType(type);
        infoView.setType(type);
        infoView.setZhuanti(zhuanti);
        infoView.setSearchMode(searchMode);
        infoView.setSearchWord(searchWord);

        // All alternatives are hidden first because the cell may be recycled from a different
        // kind; only bookTopicView is null-checked, and the other views must exist in the layout.
        infoView.setVisibility(View.GONE);
        moreInfoLayout.setVisibility(View.GONE);
        infoCategoryCell.setVisibility(View.GONE);
        infoSubCell.setVisibility(View.GONE);
        mallTopicCell.setVisibility(View.GONE);
        letterView.setVisibility(View.GONE);
        iconItem.setVisibility(View.GONE);
        if (bookTopicView != null) {
            bookTopicView.setVisibility(View.GONE);
        }

        // Only the cell at index 0 gets a 10dp top margin; others are reset to 0 because the
        // params object is reused.
        if(start == 0){
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) infoView.getLayoutParams();
            param.topMargin = Util.dpToPx(context, 10.0F);
        } else {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) infoView.getLayoutParams();
            param.topMargin = 0;
        }

        // The "more" cell is half the unconstrained measured height of a book cell; it wires the
        // load-more text to itemClickListener and returns before the cursor is read.
        if (isMoreLayout) {
            infoView.measure(0, 0);
            int getMoreHeight = infoView.getMeasuredHeight();
            getMoreHeight = getMoreHeight / 2;

            moreInfoLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getMoreHeight));
            moreInfoLayout.setVisibility(View.VISIBLE);

            TextView moreText = (TextView) ResourceUtil.findViewByName(context,
                    "textView_get_more", moreInfoLayout);
            moreText.setOnClickListener(itemClickListener);
            return;
        }
        
        // For type 9 the cell stays fully hidden.
        if(type != 9){
	
	        // The Subscribe built from the current cursor row is kept on the holder for click
	        // handlers.
	        Subscribe sub = new Subscribe(c, 1);
	        viewHolder.tag = sub;
	        if (type == 1) {
	            infoView.setVisibility(View.VISIBLE);
	            infoView
	                    .setOnViewClickListener(viewClickListener);
	            infoView.setOnClickListener(itemClickListener);
	            infoView.setTag(viewHolder);
                infoView.bindTopDownloadCursor(c, isTablet);
	        }else if(type == 6){
                // Subcategory rows use the topic cell with the book-list cover; other rows use the
                // book cell filled from the cursor.
                if (sub.isSubCategory()) {
                    mallTopicCell.setVisibility(View.VISIBLE);
                    mallTopicCell.setOnClickListener(itemClickListener);
                    mallTopicCell.setTag(viewHolder);
                    mallTopicCell.bind(sub.getBookListCoverImage(), sub.getTitle(),
                            sub.getContent(), sub.isLocalSDCardBook());
                } else {
	                infoView.setVisibility(View.VISIBLE);
	                infoView.setOnClickListener(itemClickListener);
	                infoView.setOnViewClickListener(viewClickListener);
	                infoView.setTag(viewHolder);
	                infoView.setSubscribe(c);
	                if (type == 2) {
	                    infoView.setRankNumber(c.getPosition());
	                }
                }
	        }else if (type == 3) {
                bookTopicView.setVisibility(View.VISIBLE);
                View clickView = bookTopicView.findViewById(R.id.click_container);
                clickView.setOnClickListener(itemClickListener);
                clickView.setTag(bookTopicView);
                // The internal position is 1-based, so the cell at start 0 stores 1.
                sub.setInternalPosition(start + 1);
                bookTopicView.setCoverHeight(coverHeight);
                bookTopicView.bind(sub, start, columnCount);
            } else if (type == 7) {
                if (sub.isSubCategory()) {
                    mallTopicCell.setVisibility(View.VISIBLE);
                    mallTopicCell.setOnClickListener(itemClickListener);
                    mallTopicCell.setTag(viewHolder);
                    mallTopicCell.bind(sub.getBookListCoverImage(), sub.getTitle(),
                            sub.getContent(), sub.isLocalSDCardBook());
                } else {
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setOnClickListener(itemClickListener);
                    infoView.setOnViewClickListener(viewClickListener);
                    infoView.setTag(viewHolder);
                    infoView.setSubscribe(c);
                }
	        }else if (sub.isLabel()) {
	            labelPositions.add(start);
	            letterView.setText(sub.getTitle());
	            letterView.setVisibility(View.VISIBLE);
	        } else if (sub.isBookStatus()) {
	        	// In search (type 5), subcategories show either the topic icon item for special
	        	// topics or a search-styled book cell; for other types they show the topic cell.
	        	if (sub.isSubCategory()) {
	        		if (type == 5) {
	        			if (sub.isSpecialTopic()) {
	        				iconItem.setVisibility(View.VISIBLE);
	        				iconItem.setOnClickListener(itemClickListener);
	        				iconItem.setTag(viewHolder);
	        				iconItem.bindTopic(sub.getLink_Conver(), sub.getTitle());
	        			} else {
	        				infoView.setVisibility(View.VISIBLE);
	        				infoView.setOnClickListener(itemClickListener);
	        				infoView.setTag(viewHolder);
	        				infoView.setComeFromSearch(true);
	        				infoView.setSourceType(true);
	        				infoView.setSearchSubscribe(c);
	        			}
	        		} else {
	        			mallTopicCell.setVisibility(View.VISIBLE);
	        			mallTopicCell.setOnClickListener(itemClickListener);
	        			mallTopicCell.setTag(viewHolder);
	        			mallTopicCell.bind(sub
	        					.getBookListCoverImage(), sub.getTitle(),
	        					sub.getContent(), sub.isLocalSDCardBook());
	        		}
	            } else {
	                    infoView.setVisibility(View.VISIBLE);
	                    infoView.setOnClickListener(itemClickListener);
	                    infoView.setOnViewClickListener(viewClickListener);
	                    infoView.setTag(viewHolder);
	
	                    infoView.setComeFromSearch(true);
	                    infoView.setSubscribe(c);
	                    // The rank comes from the 0-based cursor position, so the first row is
	                    // shown with 0 passed in.
	                    if (type == 2) {
	                        infoView.setRankNumber(c.getPosition());
	                    }
	            }
	        } else if (sub.isSubCategory()) {
	            infoCategoryCell.setVisibility(View.VISIBLE);
	            infoCategoryCell.setDisplayData(c);
	            infoCategoryCell.setTag(viewHolder);
	            infoCategoryCell.setOnClickListener(itemClickListener);
	        } else {
	            infoSubCell.setVisibility(View.VISIBLE);
	            infoSubCell.bind(c, filterIds);
	            infoSubCell.setTag(viewHolder);
	            infoSubCell.setOnViewClickListener(viewClickListener);
	            infoSubCell.setOnClickListener(itemClickListener);
	        }
        }
	}

    /**
     * Swaps the visible footer to its loading layout while scrolling; onScrollStop restores the
     * hint text.
     */
    @Override
    public void onScrollStart(ListView listView) {
        View footer = getFooterView(listView);
        if (footer != null) {
            LinearLayout moreLayoutNowOuter = (LinearLayout) ResourceUtil.findViewByName(context,
                    "linearLayout_get_more_now", footer);
            TextView moreTextHint = (TextView) ResourceUtil.findViewByName(context, "textView_get_more",
                    footer);
            moreLayoutNowOuter.setVisibility(View.VISIBLE);
            moreTextHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStop(ListView listView) {
        View footer = getFooterView(listView);
        if (footer != null) {
            LinearLayout moreLayoutNowOuter = (LinearLayout) ResourceUtil.findViewByName(context,
                    "linearLayout_get_more_now", footer);
            TextView moreTextHint = (TextView) ResourceUtil.findViewByName(context, "textView_get_more",
                    footer);
            moreLayoutNowOuter.setVisibility(View.GONE);
            moreTextHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getFooterView(ListView listView) {
        // When the list shows only header rows (or none), no data row can hold a footer.
        if (listView.getHeaderViewsCount() >= listView.getChildCount()) {
            return null;
        }
        // Only the last visible row is scanned, and it is taken to be a LinearLayout whose
        // children include bucket cells.
        LinearLayout lastRow = (LinearLayout) listView.getChildAt(listView.getChildCount() - 1);
        for (int i = 0; i < lastRow.getChildCount(); i++) {
            if (lastRow.getChildAt(i) instanceof BuckedEntryLayout) {
                BuckedEntryLayout last = (BuckedEntryLayout) lastRow.getChildAt(i);
                if (last.getVisibility() == View.VISIBLE) {
                    View more = ResourceUtil.findViewByName(context, "more", last);
                    // Returns the "more" view only from a visible cell where it is shown, so
                    // ordinary rows yield null.
                    if (more.getVisibility() == View.VISIBLE) {
                        return more;
                    }
                }

            }
        }
        return null;
    }
    
    public void setViewClickListener(InfoSubCell.onViewClickListener viewlistener) {
        viewClickListener = viewlistener;
    }

}

/*
 * Presents two tabs for one subscription: a chapter list loaded by TocLoader and the user's
 * bookmarks read from the database. Views are looked up in onFinishInflate, but nothing is loaded
 * until bindSubscribe stores the subscription, loads the chapter items, registers this view as the
 * tab group's listener and checks the catalog tab. onCheckedChanged maps the checked id to tocMode
 * and calls updateTabs, which builds each adapter on the first visit to its tab and toggles the
 * lists and empty panels. Tapping a chapter or a bookmark logs an event and starts
 * PrisComicActivity at that place.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.netease.Log.Logger;
import com.netease.bookparser.book.model.TocItem;
import com.netease.comic.PrisComicActivity;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.ChapterAdapter;
import com.netease.pris.activity.adapter.MarkAdapter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.data.BookMark;
import com.netease.pris.book.data.BookStore;
import com.netease.pris.book.formats.toc.TocLoader;
import com.netease.pris.db.BookDataManager;
import com.netease.pris.event.EventLogger;
import com.netease.service.account.AccountManager;

import java.util.ArrayList;

public class ComicTocView extends RelativeLayout implements NeteaseRadioGroup.OnCheckedChangeListener {

    private final String tag = "ComicTocView";

    private TocLoader bookParser;
    /**
     * Starts empty and is replaced by TocLoader's result in bindSubscribe.
     */
    private ArrayList<TocItem> tocItems = new ArrayList<TocItem>();
    private ListView chapterList;
    private ListView markList;

    private ChapterAdapter chapterAdapter;
    private MarkAdapter markAdapter;

    private String chapterId;
    private Subscribe subscribe;

    private View markPanel;
    private View chapterPanel;

    private NeteaseRadioButton chapterTab;
    private NeteaseRadioButton markTab;
    private NeteaseRadioGroup tabGroup;

    /**
     * Taken from getContext() in bindSubscribe; until then it is null.
     */
    private Context context;

    /**
     * 标签显示模式 0=目录 1=书签
     */
    private int tocMode = 0;

    public ComicTocView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ComicTocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComicTocView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Call once after inflation. The chapter adapter is created on the first catalog visit, so the
     * chapter id given here sets the initial scroll position.
     */
    public void bindSubscribe(Subscribe s, String chapterId) {
        context = getContext();
        this.subscribe = s;
        this.chapterId = chapterId;
        this.bookParser = new TocLoader(this.subscribe);
        tocItems = bookParser.load();
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.checkById(R.id.button_catalog);
    }

    private void bindViews() {
        chapterTab = (NeteaseRadioButton) this.findViewById(R.id.button_catalog);
        markTab = (NeteaseRadioButton) this.findViewById(R.id.button_mark);
        chapterPanel = findViewById(R.id.tab_catalog);
        markPanel = findViewById(R.id.tab_mark);

        chapterList = (ListView) findViewById(R.id.catalog_list);
        chapterList.setSelector(SkinManager.getInstance(context).getDrawable(R.drawable.list_background_selector_toc));
        markList = (ListView) findViewById(R.id.mark_list);
        markList.setSelector(SkinManager.getInstance(context).getDrawable(R.drawable.list_background_selector_toc));

        tabGroup = (NeteaseRadioGroup) findViewById(R.id.tab_container);

        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chapterAdapter != null) {
                    TocItem item = chapterAdapter.getTocItem(position);
                    // 卷节点不可跳转，改用其后的第一章
                    if (item.type == 0) {
                        item = chapterAdapter.getTocItem(position + 1);
                    }
                    doTocClick(item);
                }
            }
        });
        markList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (markAdapter != null) {
                    BookMark item = markAdapter.getBookMark(position);
                    doMarkClick(item);
                }
            }
        });
    }

    /**
     * Bookmarks are scoped to the signed-in user id and this subscription's id.
     */
    private BookMark[] getBookMarks() {
        return BookDataManager.getBookMarks(context, AccountManager.getInstance().getUserId(), subscribe.getId());
    }

    private void updateTabs() {
        // Both tab labels are reset to the normal color first, then the active one is highlighted.
        chapterTab.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_title_color));
        markTab.setTextColor(SkinManager.getInstance(context).getColor(R.color.book_toc_title_color));
        if (tocMode == 0) {
            chapterTab.setTextColor(SkinManager.getInstance(context).getColor(
                    R.color.book_sub_menu_turn_page_selected_txt));
            if (chapterAdapter == null) {
                chapterAdapter = new ChapterAdapter(context, tocItems, chapterId, PrisComicActivity.isBaoYueFree(context,
                        subscribe));
                chapterList.setAdapter(chapterAdapter);

                // Scrolls so the current chapter sits about three rows below the top: position 10
                // selects row 7, while any position of 3 or less selects row 0.
                int index = chapterAdapter.getCurrentPosition();

                int offset = 3;
                if (index > offset) {
                    index -= offset;
                } else {
                    index = 0;
                }

                chapterList.setSelection(index);
            } else {
                // Later visits only redraw; the chapter items are not reloaded.
                chapterAdapter.notifyDataSetChanged();
            }
            // The catalog's empty panel shows only when the chapter list has no rows.
            if (chapterList.getCount() == 0) {
                chapterPanel.setVisibility(View.VISIBLE);
            } else {
                chapterPanel.setVisibility(View.GONE);
            }
            markPanel.setVisibility(View.GONE);

            chapterList.setVisibility(View.VISIBLE);
            markList.setVisibility(View.GONE);
        } else if (tocMode == 1) {
            markTab.setTextColor(SkinManager.getInstance(context).getColor(
                    R.color.book_sub_menu_turn_page_selected_txt));
            if (markAdapter == null) {
                // Built once from the database on the first visit to the bookmark tab, then
                // reused.
                markAdapter = new MarkAdapter(context, getBookMarks());
                markList.setAdapter(markAdapter);
            }
            if (markAdapter.getCount() == 0) {
                markPanel.setVisibility(View.VISIBLE);
            } else {
                markPanel.setVisibility(View.GONE);
            }
            chapterPanel.setVisibility(View.GONE);
            chapterList.setVisibility(View.GONE);
            markList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(NeteaseRadioGroup group, int checkedId) {
        // Only the two tab ids change tocMode; any other id leaves it as it is but still refreshes
        // the tabs. Opening the bookmark tab logs the current book id and whether the book is
        // original.
        switch (checkedId) {
        case R.id.button_catalog:
            tocMode = 0;
            break;
        case R.id.button_mark:
            EventLogger.logEvent(4219,
                    BookStore.getInstance().getCurrentBookId(), subscribe.isBookOriginal() ? "1" : "0");
            tocMode = 1;
            break;
        }
        updateTabs();
    }

    /**
     * Ignores null items and type 0 rows. Chapter jumps always open at index 0 with extra_from
     * true, while bookmark jumps pass the saved index with extra_from false.
     */
    private void doTocClick(TocItem item) {
        if (item == null || item.type == 0) {
            return;
        }
        Logger.debug(tag, "doTocClick id =" + item.id + ",title=" + item.title);
        // The log string joins the chapter id with a fixed 0, for example "c12,0".
        String log = String.format("%s,%s", item.id, 0);
        EventLogger.logEvent(4106, subscribe.getId(), log);
        Intent intent = new Intent(context, PrisComicActivity.class);
        intent.putExtra("extra_subs", subscribe);
        intent.putExtra("extra_chapterid", item.id);
        intent.putExtra("extra_index", 0);
        intent.putExtra("extra_from", true);
        // Overriding the transition afterwards casts the context to Activity, so this view must
        // sit inside an activity.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.toc_activity_close_in, R.anim.toc_activity_close_out);
    }

    /**
     * Same pattern as doTocClick, but it opens the bookmark's chapter at its saved index and logs
     * "chapterId,index".
     */
    private void doMarkClick(BookMark item) {
        Logger.debug(tag, "doMarkClick id =" + item.chapterId + ",title=" + item.title);
        String log = String.format("%s,%s", item.chapterId, item.index);
        EventLogger.logEvent(4199, subscribe.getId(), log);
        Intent intent = new Intent(context, PrisComicActivity.class);
        intent.putExtra("extra_subs", subscribe);
        intent.putExtra("extra_chapterid", item.chapterId);
        intent.putExtra("extra_index", item.index);
        intent.putExtra("extra_from", false);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.toc_activity_close_in, R.anim.toc_activity_close_out);
    }
}

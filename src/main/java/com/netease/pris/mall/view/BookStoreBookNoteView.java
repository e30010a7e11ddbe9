/*
 * Shows one book-store module as a title, a description and a vertical list of book notes. Each
 * row shows the note's HTML content and a shortened book title, plus a read button that opens the
 * book through the inherited itemClickListener. Exposure works the same way as the other module
 * views: startExposure collects the visible books and stamps the time, and reportExposure later
 * sends one statistic per book and resets.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;
import java.util.List;

public class BookStoreBookNoteView extends BookStoreModuleView {

    private TextView titleView;
    private TextView descView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private final Context context;
    /**
     * Kept so startExposure and reportExposure can map positions to books and read the module's
     * exposure event id and parameters.
     */
    private CenterModule module;
    /**
     * 0 means no exposure is pending, as in the other module views.
     */
    private long lastExposureTime;
    private List<Subscribe> books;

    public BookStoreBookNoteView(Context context) {
        this(context, null);
    }

    public BookStoreBookNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.module_name);
        descView = (TextView) findViewById(R.id.tv_module_desc);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    public void bindModule(CenterModule module, int position) {
        this.module = module;
        List<Subscribe> books = module.getBooks();
        // With no books, layoutManager is cleared so startExposure finds nothing. The title,
        // description and adapter stay as they were.
        if (books == null || books.size() == 0) {
            layoutManager = null;
            return;
        }
        if (!TextUtils.isEmpty(module.getName())) {
            titleView.setText(module.getName());
        }

        // An empty description leaves descView's earlier text in place.
        if (!TextUtils.isEmpty(module.getRecomContent())) {
            descView.setText(module.getRecomContent());
        }

        this.layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new BaseQuickAdapter<Subscribe, BaseViewHolder>(R.layout.view_book_store_book_note_item, books) {
            @Override
            protected void convert(BaseViewHolder helper, final Subscribe item) {
                String content = item.getContent();
                // HTML treats raw newlines as spaces, so each one becomes a <br/> to keep the
                // note's line breaks. A null or empty content renders as empty text.
                helper.setText(R.id.tv_content, Html.fromHtml(!TextUtils.isEmpty(content) ? content.replace("\n", "<br/>") : ""));
                String title = item.getTitle();
                String remToken = "";
                // A title longer than 16 characters is cut to 16 plus "...". For example, 20
                // characters become 19. The result is placed into the mall_book_name format
                // string.
                if (!TextUtils.isEmpty(title) && title.length() > 16) {
                    remToken = "...";
                    title = title.substring(0, 16) + remToken;
                }
                helper.setText(R.id.tv_name, BookStoreBookNoteView.this.getResources().getString(R.string.mall_book_name, title));
                helper.setOnClickListener(R.id.tv_read, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Event "a1-96" is sent only for internal positions below 12, with
                                // the position minus one (position 5 sends "4"). The book still
                                // opens for any position.
                                if (item.getInternalPosition() < 12) {
                                    String[] params = new String[]{
                                            item.getId(),
                                            String.valueOf(item.getInternalPosition() - 1)
                                    };
                                    MAStatistic.trackPoint("a1-96", params);
                                }
                                if (itemClickListener != null) {
                                    itemClickListener.onSubscribeClicked(item);
                                }
                            }
                        }
                );
            }
        });
    }

    @Override
    public void setItemClickListener(IMallDiscoverItemClickListener itemClickListener) {
        super.setItemClickListener(itemClickListener);
    }

    @Override
    public void reportExposure() {
        if (lastExposureTime > 0 && books != null && books.size() > 0) {
            if (ViewUtil.isIntervalElapsed(lastExposureTime)) {
                String eventId = module.getExposureEventId();
                if (!TextUtils.isEmpty(eventId)) {
                    for (Subscribe item : books) {
                        MAStatistic.trackPoint(eventId, module.getExposureEventParams(item));
                    }
                }
            }
            lastExposureTime = 0;
            books.clear();
        }
    }

    @Override
    public void startExposure(int visibleThreshold) {
        lastExposureTime = 0;
        books = new ArrayList<>();
        // The null check sits in the loop condition, so with no bound books the loop never runs
        // and lastExposureTime stays 0.
        for (int i = 0; layoutManager != null && i < layoutManager.getChildCount(); i++) {
            if (ViewUtil.isViewVisibleEnough(layoutManager.findViewByPosition(i), visibleThreshold)) {
                books.add(module.getBooks().get(i));
            }
        }
        if (books.size() > 0) {
            lastExposureTime = System.currentTimeMillis();
        }
    }
}

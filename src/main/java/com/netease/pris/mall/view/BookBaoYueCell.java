/*
 * Renders a store module card for one category: cover, title, a description with an
 * expand/collapse toggle, subscriber count, struck-through total value, price, an optional
 * discount, and a grid of up to three books from the category. onFinishInflate looks up every
 * child view, so bindModule and setData must only run after inflation. bindModule passes the
 * module's first category to setData. Clicks on the header, cover or title bar report the category
 * to the inherited itemClickListener, while grid item clicks report a single book; both paths also
 * send a statistics event.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.MyGridView;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.BooksGridAdapter;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.List;

public class BookBaoYueCell extends BookStoreModuleView implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private MyGridView gridView;
    private View titleBar;
    private UrlImageView coverImage;
    private TextView titleView;
    private TextView orderedCountView;
    private TextView valuesView;
    private TextView priceView;
    private TextView descView;
    private TextView descExploreView;
    private TextView discountView;
    private TextView hotBookTitleView;
    private TextView hotBookMoreView;
    /**
     * Created on the first setData that has children, then reused, so the grid keeps one adapter
     * across rebinds.
     */
    private BooksGridAdapter booksAdapter;
    /**
     * The category last shown; the click handlers report it and its id, and do nothing while it is
     * null.
     */
    private SubCenterCategory category;
    private Context context;
    /**
     * True until bindModule runs; bindModule clears it before calling setData, so the line
     * measurement only happens when setData is called directly on a cell that has never been bound
     * through a module.
     */
    private boolean measureDesc = true;

    public BookBaoYueCell(Context context) {
        super(context);
        this.context = context;
    }

    public BookBaoYueCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // Header clicks fall through to the default branch of onClick, which reports the category.
        findViewById(R.id.baoyue_header).setOnClickListener(this);

        coverImage = (UrlImageView) findViewById(R.id.baoyue_cover);
        coverImage.setOnClickListener(this);
        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        // Overwrites the cover's layout width and height with the size that
        // ResUtil.getScaledCoverSize returns for these factors.
        int[] size = ResUtil.getScaledCoverSize(getContext(), 0.30f, 1.39f);
        lp.width = size[0];
        lp.height = size[1];
        coverImage.setLayoutParams(lp);

        titleView = (TextView) findViewById(R.id.baoyue_title);

        orderedCountView = (TextView) findViewById(R.id.baoyue_ordered_count);

        valuesView = (TextView) findViewById(R.id.baoyue_values);
        // ORs strike-through into the existing paint flags, so flags that are already set are
        // kept; the price below gets fake bold the same way.
        valuesView.setPaintFlags(valuesView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        priceView = (TextView) findViewById(R.id.baoyue_price);
        priceView.setPaintFlags(priceView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        descView = (TextView) findViewById(R.id.desc_info);

        descExploreView = (TextView) findViewById(R.id.desc_info_explore);


        discountView = (TextView) findViewById(R.id.baoyue_discount);

        hotBookTitleView = (TextView) findViewById(R.id.hot_book_title);

        hotBookMoreView = (TextView) findViewById(R.id.hot_book_more);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnClickListener(this);
        gridView = (MyGridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void bindModule(CenterModule module, int idx) {
        // A null module, or one without categories, leaves the cell showing whatever it was bound
        // to before.
        if (module != null) {
            List<SubCenterCategory> cates = module.getCategories();
            if (cates != null && cates.size() != 0) {
                measureDesc = false;
                // Only the first category is displayed; any further categories are ignored.
                setData(cates.get(0));
                // Without a more-name the title bar stops responding to clicks; with one it
                // reports the category, like the header and cover do.
                if (TextUtils.isEmpty(module.getMoreName())) {
                    hotBookMoreView.setVisibility(View.GONE);
                    titleBar.setOnClickListener(null);
                } else {
                    hotBookMoreView.setVisibility(View.VISIBLE);
                    hotBookMoreView.setText(module.getMoreName());
                    titleBar.setOnClickListener(this);
                }
            }
        }
    }

    public void setData(SubCenterCategory category) {
        // A null category changes nothing, including the stored category.
        if (category != null) {
            this.category = category;
            ImageUtilNew.loadImage(context, coverImage, this.category.getCoverUrl());
            titleView.setText(this.category.getTitle());
            descView.setText(this.category.getDesc());
            if (measureDesc) {
                // Show the expand toggle only when the description needs more than three lines
                int[] resolution = PhoneUtil.getScreenSize(getContext());
                // Lays out the text at screen width minus 32 dp with descView's paint to count its
                // lines; for example, a description that wraps to 4 lines shows the toggle, while
                // one of 3 lines hides it. When reached through bindModule this block is skipped,
                // and the toggle's visibility and tag stay as they were.
                StaticLayout layout = new StaticLayout(this.category.getDesc(), descView.getPaint(), resolution[0] - Util.dpToPx(getContext(),32.0f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                int lines = layout.getLineCount();
                if (lines > 3) {
                    descExploreView.setVisibility(View.VISIBLE);
                    // Tag false means collapsed; onClick reads this tag and flips it.
                    descExploreView.setTag(false);
                    descExploreView.setOnClickListener(this);
                } else {
                    descExploreView.setVisibility(View.GONE);
                }
            }

            orderedCountView.setText(getContext().getResources().getString(R.string.baoyue_ordered_count, Util.formatCount(this.category.getSubscribed())));
            valuesView.setText(getContext().getResources().getString(R.string.baoyue_books_values, this.category.getTotalValue()));
            priceView.setText(String.valueOf(this.category.getPrice()));
            if (TextUtils.isEmpty(this.category.getDiscount())) {
                discountView.setVisibility(View.GONE);
            } else {
                discountView.setVisibility(View.VISIBLE);
                discountView.setText(this.category.getDiscount());
            }
            hotBookTitleView.setText(getContext().getResources().getString(R.string.baoyue_book_in_package, this.category.getCount()));
            // When children is null, the grid keeps the books from the previous bind.
            if (this.category.getChildren() != null) {
                List<Subscribe> books = new ArrayList<Subscribe>();
                for (SubCenterCategory book : this.category.getChildren()) {
                    books.add(book.toSubscribe());
                    // Takes at most the first three children: with 5 children the loop stops after
                    // the third add, and with 2 it adds both.
                    if (books.size() == 3) {
                        break;
                    }
                }
                // Reuses the existing adapter, so a rebind swaps its books instead of replacing
                // the grid's adapter.
                if (booksAdapter != null) {
                    booksAdapter.setBooks(books);
                } else {
                    booksAdapter = new BooksGridAdapter(getContext(), books);
                    gridView.setAdapter(booksAdapter);
                }

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (booksAdapter != null) {
            // The listener is called even when the book is null, but the statistics event needs
            // both a book and a category.
            Subscribe book = booksAdapter.getSubscribe(position);
            if (itemClickListener != null) {
                itemClickListener.onObjectClicked((Object) book);
            }
            if (book != null && category != null) {
                PrisStatistic.trackItemEvent(4185,book.getId(), category.getId(), "BaoyueZhuanqu");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.desc_info_explore: {
                // Tag true means expanded: a click collapses the text to three lines with the down
                // arrow. Otherwise the text expands to up to 100 lines and shows the up arrow.
                if ((Boolean)v.getTag()) {
                    v.setTag(false);
                    descView.setMaxLines(3);
                    TextView exploreView = (TextView)v;
                    exploreView.setText(R.string.book_topic_head_explore);
                    exploreView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            SkinManager.getInstance(getContext()).getDrawable2(R.drawable.special_ic_down), null);
                } else {
                    v.setTag(true);
                    descView.setMaxLines(100);
                    TextView exploreView = (TextView)v;
                    exploreView.setText(R.string.book_topic_head_collect);
                    exploreView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            SkinManager.getInstance(getContext()).getDrawable2(R.drawable.special_ic_up), null);
                }
                break;
            }
            // The header, cover and title bar all land here; with no category or no listener,
            // nothing happens.
            default: {
                if (itemClickListener != null && category != null) {
                    itemClickListener.onObjectClicked(category);
                    PrisStatistic.trackEvent(4184,category.getId(), "BaoyueZhuanqu");
                }
            }
        }
    }

    /**
     * Both exposure hooks are empty, so this cell reports no exposure.
     */
    @Override
    public void reportExposure() {
    }

    @Override
    public void startExposure(int index) {
    }
}

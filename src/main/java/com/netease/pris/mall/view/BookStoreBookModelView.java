/*
 * Shows one book-store module as a titled RecyclerView of books, with a "more" link or a refresh
 * button, and tracks which books were seen. bindModule stores the module and its index, then sets
 * the title, the buttons, a ViewAdapter and a layout manager chosen by the module type. Clicks go
 * to the inherited itemClickListener. Exposure works in two steps: startExposure records the books
 * that are visible enough and stamps the time, then reportExposure sends one statistic per
 * recorded book if enough time has passed, and resets. ViewAdapter picks a layout for each book by
 * its item type and fills that layout's views.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.ResUtil;
import com.netease.framework.SkinManager;
import com.netease.library.ui.base.adapter.BaseMultiItemQuickAdapter;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.List;

public class BookStoreBookModelView extends BookStoreModuleView implements View.OnClickListener {

    private TextView titleView;
    private TextView moreView;
    private View refreshView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private final Context context;
    private CenterModule module;
    /**
     * Stays -1 until bindModule runs. It is handed back to the listener when refresh is clicked,
     * so the caller can tell which module asked.
     */
    private int moduleIndex = -1;
    /**
     * 0 means no exposure is pending. startExposure sets it only when at least one book was
     * visible enough, and reportExposure resets it to 0.
     */
    private long lastExposureTime;
    /**
     * The visible subset gathered by startExposure, not the module's full list. The local variable
     * of the same name in bindModule hides this field there.
     */
    private List<Subscribe> books;

    public BookStoreBookModelView(Context context) {
        this(context, null);
    }

    public BookStoreBookModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.module_name);
        moreView = (TextView) findViewById(R.id.tv_more);
        moreView.setOnClickListener(this);
        refreshView = findViewById(R.id.layout_refresh);
        refreshView.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    public void bindModule(CenterModule module, int moduleIndex) {
        this.module = module;
        this.moduleIndex = moduleIndex;
        List<Subscribe> books = module.getBooks();
        // With no books, layoutManager is cleared so startExposure records nothing. The title,
        // buttons and adapter are left as they were.
        if (books == null || books.size() == 0) {
            layoutManager = null;
            return;
        }
        if (!TextUtils.isEmpty(module.getName())) {
            setTitle(module.getName());
        }

        updateButtons(module);

        final int moduleType = module.getModule();

        ViewAdapter adapter = new ViewAdapter(books);
        // With module type 52 the grid has 4 columns, so position 0 takes the whole row and every
        // later book takes one column. For every other type, each position takes one span.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, int position) {
                if (position == 0 && moduleType == 52) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        layoutManager = createLayoutManager(moduleType);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only a title of exactly three space-separated parts gets styled. Its middle part is cut to 8
     * characters plus "..." and coloured by the skin. Example: "Hot ABCDEFGHIJ Books" becomes "Hot
     * ABCDEFGH... Books", and the middle part is then wrapped as "Hot <font ...>ABCDEFGH...</font>
     * Books".
     */
    public void setTitle(String title) {
        String[] subTitles = title.split(" ");
        if (subTitles.length == 3) {
            if (subTitles[1].length() > 8) {
                try {
                    // replaceFirst reads its first argument as a regular expression, so a middle
                    // part with pattern characters can throw. The catch then builds the same
                    // result by plain concatenation.
                    title = title.replaceFirst(subTitles[1], subTitles[1].substring(0, 8) + "...");
                } catch (Exception e) {
                    title = subTitles[0] + " " + subTitles[1].substring(0, 8) + "... " + subTitles[2];
                    e.printStackTrace();
                }
            }
            // The two spaces become placeholders first. The prefix itself contains spaces, so
            // replacing the spaces with tags directly would let the second replaceFirst hit a
            // space inside the inserted tag.
            String html = title.replaceFirst(" ", "%1s")
                    .replaceFirst(" ", "%2s");
            // The leading space in each prefix, and the trailing space after the closing tag, put
            // back the spaces the placeholders took.
            String prefix = PRISActivitySetting.isDefaultSkin(context) ? " <font color='#B35D46'>" : " <font color='#E64D2E'>";
            html = html.replaceFirst("%1s", prefix)
                    .replaceFirst("%2s", "</font> ");
            titleView.setText(Html.fromHtml(html));
        } else {
            titleView.setText(title);
        }
    }
    private boolean isAudioCategory() {
        // True only when the module has a category node with audio style. This picks which of the
        // two play icons an audio book shows.
        CenterNode node = module.getCategoryNode();
        return node != null && node.isAudioStyle();
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so one return type covers both. Types 52, 56
     * and 58 get 4 columns, 34 and 37 get 3, 51 gets 2, and any other type gets a plain vertical
     * list.
     */
    private LinearLayoutManager createLayoutManager(int moduleType) {
        LinearLayoutManager layoutManager = null;
        switch (moduleType) {
            case 52:
            case 56:
            case 58:
                layoutManager = new GridLayoutManager(context, 4);
                break;
            case 34:
                layoutManager = new GridLayoutManager(context, 3);
                break;
            case 37:
                layoutManager = new GridLayoutManager(context, 3);
                break;
            case 51:
                layoutManager = new GridLayoutManager(context, 2);
                break;
            default:
                layoutManager = new LinearLayoutManager(context);
                break;
        }
        return layoutManager;
    }

    private void updateButtons(CenterModule module) {
        // The "more" link needs both a name and a URL. The refresh button is checked only when
        // "more" is hidden, so "more" wins when both are set.
        if (!TextUtils.isEmpty(module.getMoreName())
                && !TextUtils.isEmpty(module.getUrl())) {
            moreView.setText(module.getMoreName());
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(module.getRefreshName())
                    && !TextUtils.isEmpty(module.getRefreshUrl())) {
                TextView refreshNameView = (TextView) findViewById(R.id.refresh_name);
                refreshNameView.setText(module.getRefreshName());
                // Puts the refresh row back to its idle look, because a refresh click swaps the
                // image for a progress view.
                findViewById(R.id.refresh_image).setVisibility(VISIBLE);
                findViewById(R.id.refresh_progress).setVisibility(GONE);
                refreshView.setVisibility(View.VISIBLE);
            } else {
                refreshView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                if (itemClickListener != null) {
                    // "More" hands the listener the module's sub-center category rather than the
                    // module.
                    itemClickListener.onObjectClicked(module.getSubCenterCategory());
                }
                break;
            case R.id.layout_refresh:
                // Without a listener, the click does nothing, so the progress view only appears
                // when a refresh request is actually sent. It stays up until updateButtons runs
                // again on the next bind.
                if (itemClickListener != null) {
                    refreshView.findViewById(R.id.refresh_image).setVisibility(GONE);
                    refreshView.findViewById(R.id.refresh_progress).setVisibility(VISIBLE);
                    itemClickListener.onObjectPositionClicked(module, moduleIndex);
                }
                break;
        }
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
        if (layoutManager != null) {
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                if (ViewUtil.isViewVisibleEnough(layoutManager.findViewByPosition(i), visibleThreshold)) {
                    books.add(module.getBooks().get(i));
                }
            }
            if (books.size() > 0) {
                lastExposureTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * The item type of each Subscribe picks one of the layouts registered here. The types are 1 to
     * 7 and 9.
     */
    class ViewAdapter extends BaseMultiItemQuickAdapter<Subscribe, BaseViewHolder> {

        public ViewAdapter(List<Subscribe> data) {
            super(data);
            addItemType(1, R.layout.view_book_store_book_vertical_item);
            addItemType(2, R.layout.view_book_store_book_vertical_rank_item);
            addItemType(3, R.layout.view_book_store_book_horizontal_item);
            addItemType(4, R.layout.view_book_store_book_horizontal_audio_item);
            addItemType(5, R.layout.view_book_store_book_horizontal_178_item);
            addItemType(6, R.layout.view_book_store_book_horizontal_read_item);
            addItemType(7, R.layout.view_book_store_book_horizontal_sale_item);
            addItemType(9, R.layout.view_book_store_book_horizontal_text_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Subscribe item) {
            // Not every layout has a cover, so the image loads only when iv_cover exists in this
            // layout.
            ImageView ivCover = (ImageView) helper.getView(R.id.iv_cover);
            if (ivCover != null) {
                ImageUtilNew.loadImage(context, ivCover, item.getBookListCoverImage());
            }
            helper.setText(R.id.tv_name, item.getTitle());
            String author = item.getBookAuthor();
            // Types 3, 5, 6, 7 and 9 show "author / category". For example, author "A" with
            // category "Novel" shows "A / Novel", and an empty category leaves just the author.
            // Type 4 shows only the category in tv_author.
            switch (item.getItemType()) {
                case 1:
                    setTagAndDiscount(helper, item);
                    helper.setText(R.id.tv_author, author);
                    break;
                case 6:
                    // The read button is hidden for audio books and gets a listener only for
                    // non-audio ones. Its click sends event "a1-95" with the book id and internal
                    // position minus one (position 3 sends "2"), then opens the book through
                    // onSubscribeClicked.
                    helper.setVisible(R.id.tv_read, !item.isAudioBook());
                    if (!item.isAudioBook()) {
                        helper.setOnClickListener(R.id.tv_read, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String[] params = new String[]{
                                                item.getId(),
                                                String.valueOf(item.getInternalPosition() - 1)
                                        };
                                        MAStatistic.trackPoint("a1-95", params);
                                        if (itemClickListener != null) {
                                            itemClickListener.onSubscribeClicked(item);
                                        }
                                    }
                                }
                        );
                    }
                    // falls through to show the book info as well
                case 3:
                case 5: {
                    setTagAndDiscount(helper, item);
                    String category = item.getBookCategory();
                    if (!TextUtils.isEmpty(category)) {
                        author += " / " + category;
                    }
                    helper.setText(R.id.tv_author, author);
                    helper.setText(R.id.tv_desc, item.getContent());
                    break;
                }
                // Same text as types 3 and 5, but without the tag, discount or play icons.
                case 9: {
                    String category = item.getBookCategory();
                    if (!TextUtils.isEmpty(category)) {
                        author += " / " + category;
                    }
                    helper.setText(R.id.tv_author, author);
                    helper.setText(R.id.tv_desc, item.getContent());
                    break;
                }
                // tv_desc shows the view or listen count here instead of the book's content.
                case 4:
                    setTagAndDiscount(helper, item);
                    helper.setText(R.id.tv_author, item.getBookCategory());
                    setViewCountText(helper, item);
                    break;
                // Rank layout: a medal for the top three positions, play icons, and a click count
                // in tv_desc.
                case 2:
                    setRankIcon(helper);
                    setPlayIcons(helper, item);
                    setClickCountText(helper, item);
                    break;
                // Sale layout: play icons and "author / category" text, without the tag or
                // discount, plus the price views.
                case 7:
                    setPlayIcons(helper, item);
                    String category2 = item.getBookCategory();
                    if (!TextUtils.isEmpty(category2)) {
                        author += " / " + category2;
                    }
                    helper.setText(R.id.tv_author, author);
                    helper.setText(R.id.tv_desc, item.getContent());
                    setPriceViews(helper, item);
                    break;
            }
            // Set on every bind, so a recycled row's listener always points at the book it now
            // shows. It reports the Subscribe itself through onObjectClicked.
            helper.getConvertView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onObjectClicked(item);
                    }
                }
            });
        }


        /**
         * Only values 0 to 2 get a rank drawable. Any other value leaves -1, so iv_rank is hidden.
         */
        private void setRankIcon(BaseViewHolder helper) {
            boolean isDefault = PRISActivitySetting.isDefaultSkin(ContextUtil.getContext());
            int resId = -1;
            // The rank comes from the adapter position, not from the book's data.
            switch (helper.getAdapterPosition()) {
                case 0:
                    resId = isDefault ? R.drawable.bg_one_ranking_list_girl_black : R.drawable.bg_one_ranking_list_girl;
                    break;
                case 1:
                    resId = isDefault ? R.drawable.bg_two_ranking_list_girl_black : R.drawable.bg_two_ranking_list_girl;
                    break;
                case 2:
                    resId = isDefault ? R.drawable.bg_three_ranking_list_girl_black : R.drawable.bg_three_ranking_list_girl;
                    break;
            }
            helper.setVisible(R.id.iv_rank, resId != -1);
            if (resId != -1) {
                helper.setImageResource(R.id.iv_rank, resId);
            }
        }

        private void setTagAndDiscount(BaseViewHolder helper, Subscribe item) {
            setPlayIcons(helper, item);
            // ResUtil returns -1 when no tag applies. In that case iv_tag is hidden and its image
            // is left unchanged.
            int resId = ResUtil.getBookTagIconWithDiscount(item.isIncomplete(), item.hasBookReduce(), item.hasBookSales(), item.isBookFreeRead(), item.hasBookShare(), item.getBookDiscountDesc());
            helper.setVisible(R.id.iv_tag, resId != -1 ? true : false);
            if (resId != -1) {
                helper.setImageResource(R.id.iv_tag, resId);
            }
            helper.setVisible(R.id.tv_discount, !TextUtils.isEmpty(item.getBookDiscountDesc()));
            if (!TextUtils.isEmpty(item.getBookDiscountDesc())) {
                SpannableString ss = new SpannableString(item.getBookDiscountDesc());
                // Only the last character of the discount text is drawn at 8dp. For example, in
                // "85%" only "%" is shrunk. The non-empty check above keeps the span start at 0 or
                // more.
                ss.setSpan(new AbsoluteSizeSpan(Util.dpToPx(context, 8.0F)), item.getBookDiscountDesc().length() - 1, item.getBookDiscountDesc().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.tv_discount, ss);
            }
        }

        private void setPlayIcons(BaseViewHolder helper, Subscribe item) {
            // At most one play icon shows: iv_play for an audio book outside an audio category,
            // iv_play2 inside one. A book that is not audio shows neither.
            helper.setVisible(R.id.iv_play, item.isAudioBook() && !isAudioCategory());
            helper.setVisible(R.id.iv_play2, item.isAudioBook() && isAudioCategory());
        }

        private void setPriceViews(BaseViewHolder helper, Subscribe item) {
            // The getBookWPrice and getBookNWPrice pair is used when either is above 0. Otherwise
            // getBookPrice and getBookNPrice are used, formatted with the yuan string instead of
            // the thousand-word string.
            int thousandPrice = item.getBookWPrice();
            int oldThousandPrice = item.getBookNWPrice();
            boolean isThousand = false;
            if (thousandPrice > 0
                    || oldThousandPrice > 0) {
                isThousand = true;
            } else {
                thousandPrice = item.getBookPrice();
                oldThousandPrice = item.getBookNPrice();
            }

            String newPrice = null, oldPrice = null;

            // Despite the names, the second value of the pair is the price shown as current, and
            // the first is shown struck through only when it is higher. Example: 10 and 5 show a
            // struck "10" and a current "5"; 10 and 0 show a struck "10" and the free text; 5 and
            // 5 show only "5", with tv_price hidden.
            if (oldThousandPrice < thousandPrice) {
                int oldId = isThousand ? R.string.info_book_thousand_word : R.string.info_book_yuan_word;
                oldPrice = context.getString(oldId, String.valueOf(thousandPrice));
                if (oldThousandPrice == 0) {
                    newPrice = context.getString(R.string.info_book_free_str);
                } else {
                    int id = isThousand ? R.string.info_book_thousand_word : R.string.info_book_yuan_word;
                    newPrice = context.getString(id, String.valueOf(oldThousandPrice));
                }
            } else {
                int resId = isThousand ? R.string.info_book_thousand_word : R.string.info_book_yuan_word;
                newPrice = context.getString(resId, String.valueOf(oldThousandPrice));
            }
            helper.setText(R.id.tv_new_price, newPrice);
            TextView oldPriceView = (TextView) helper.getView(R.id.tv_price);
            oldPriceView.setVisibility(TextUtils.isEmpty(oldPrice) ? View.GONE : View.VISIBLE);
            oldPriceView.setText(oldPrice);
            // setFlags replaces all paint flags with strike-through plus anti-aliasing. This runs
            // on every bind, even when tv_price is hidden.
            oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        private void setViewCountText(BaseViewHolder helper, Subscribe item) {
            // A missing or non-numeric count stays 0, which hides tv_desc. A positive count is
            // formatted by Util.formatCount with a listen or view icon at its left.
            String clickCountStr = item.getSubscribe_ClicksCount();
            long clickCount = 0;
            if (!TextUtils.isEmpty(clickCountStr)) {
                try {
                    clickCount = Long.parseLong(clickCountStr);
                } catch (Exception e) {
                }
            }

            if (clickCount > 0) {
                TextView tvDesc = (TextView) helper.getView(R.id.tv_desc);

                Drawable viewDrawable;
                if (item.isAudioBook()) {
                    viewDrawable = SkinManager.getInstance(BookStoreBookModelView.this.getContext()).getDrawable2(R.drawable.icon_listener);
                    tvDesc.setText(Util.formatCount(clickCount));
                } else {
                    viewDrawable = SkinManager.getInstance(BookStoreBookModelView.this.getContext()).getDrawable2(R.drawable.icon_view_times);
                    tvDesc.setText(Util.formatCount(clickCount));
                }
                tvDesc.setCompoundDrawablesWithIntrinsicBounds(viewDrawable, null, null, null);
            }
            helper.setVisible(R.id.tv_desc, clickCount > 0 ? true : false);
        }

        private void setClickCountText(BaseViewHolder helper, Subscribe item) {
            // Same parsing as setViewCountText, but the count is put into the info_book_click
            // string and no icon is set.
            String clickCountStr = item.getSubscribe_ClicksCount();
            long clickCount = 0;
            if (!TextUtils.isEmpty(clickCountStr)) {
                try {
                    clickCount = Long.parseLong(clickCountStr);
                } catch (Exception e) {
                }
            }

            if (clickCount > 0) {
                helper.setText(R.id.tv_desc, context.getResources().getString(R.string.info_book_click, Util.formatCount(clickCount)));
            }
            helper.setVisible(R.id.tv_desc, clickCount > 0 ? true : false);
        }


    }
}

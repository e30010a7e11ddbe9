/*
 * Lays out a module's categories as a two-column grid. Each grid cell shows a banner image, a name
 * and an optional description, and a tap on a cell passes that cell's category to the item click
 * listener. bindModule builds a new grid layout manager and adapter on every bind, but only when
 * the category list is non-empty. Exposure is tracked per cell: startExposure collects the
 * categories whose grid children are visible enough inside the parent and opens a timed window.
 * reportExposure later sends one statistics event per collected category and clears the
 * collection.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.framework.SkinManager;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlGifImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.statistic.MAStatistic;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.List;

public class BookStoreTwoBannerHasTextView extends BookStoreModuleView {

    private final Context context;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CenterModule module;

    private long exposureStartTime;

    /**
     * Categories found visible when the current exposure window opened. Every startExposure
     * rebuilds this list, and reportExposure clears it after sending.
     */
    private List<SubCenterCategory> exposedCategories;

    public BookStoreTwoBannerHasTextView(Context context) {
        this(context, null);
    }

    public BookStoreTwoBannerHasTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void bindModule(CenterModule module, int pos) {
        this.module = module;
        List<SubCenterCategory> list = module.getCategories();
        // With a null or empty list the recycler keeps its previous manager and adapter.
        // layoutManager stays unset if no earlier bind created one.
        if(list != null && list.size() != 0) {
            layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
            // Nested scrolling is disabled so the grid does not take part in nested scroll
            // gestures with the page that contains it.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(new BaseQuickAdapter<SubCenterCategory, BaseViewHolder>(R.layout.view_book_store_two_banner_has_text_item, list) {
                @Override
                protected void convert(BaseViewHolder helper, final SubCenterCategory item) {
                    UrlGifImageView coverView = helper.getView(R.id.iv_cover);
                    String coverUrl = item.getBannerUrl();
                    // The placeholder is set before the GIF request, so a reused cell does not
                    // keep another category's banner while loading. With no URL the image view is
                    // left as it was.
                    if(!TextUtils.isEmpty(coverUrl)) {
                        coverView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.loading_banner));
                        ImageUtilNew.loadGifImage(BookStoreTwoBannerHasTextView.this.getContext(), coverView, coverUrl);
                    }
                    helper.setText(R.id.tv_name, item.getTitle());
                    // The description is hidden when empty. Its text is set either way, so a
                    // reused cell never keeps another item's description.
                    helper.setVisible(R.id.tv_desc, ! TextUtils.isEmpty(item.getDesc()));
                    helper.setText(R.id.tv_desc, item.getDesc());
                    // The listener is replaced on each bind, so the captured item always matches
                    // the category now shown in this cell.
                    helper.getConvertView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(itemClickListener != null) {
                                itemClickListener.onObjectClicked(item);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setItemClickListener(IMallDiscoverItemClickListener itemClickListener) {
        super.setItemClickListener(itemClickListener);
    }

    @Override
    public void reportExposure() {
        // Nothing is sent unless a window is open and at least one category was collected. The
        // window and the collection are reset only in that case.
        if(exposureStartTime > 0 && exposedCategories != null && exposedCategories.size() > 0) {
            if(ViewUtil.isIntervalElapsed(exposureStartTime)) {
                String eventId = module.getExposureEventId();
                if(!TextUtils.isEmpty(eventId)) {
                    // Each collected category gives its own event under the same event id; for
                    // example, two visible cells give two trackPoint calls.
                    for(SubCenterCategory category : exposedCategories) {
                        MAStatistic.trackPoint(eventId, module.getExposureEventParams(category));
                    }
                }
            }
            exposureStartTime = 0;
            exposedCategories.clear();
        }
    }

    @Override
    public void startExposure(int parentY) {
        // Expects bindModule to have run with a non-empty category list, since module and
        // layoutManager are read here. The window is reset first, so a check where every cell is
        // hidden leaves nothing to report.
        exposureStartTime = 0;
        exposedCategories = new ArrayList<>();
        List<SubCenterCategory> list = module.getCategories();
        if(list == null || list.isEmpty()) {
            return;
        }
        // Only children currently held by the layout manager are checked. The child at index i is
        // paired with category i of the module's list.
        for(int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if(ViewUtil.isViewVisibleEnough(child, parentY)) {
                exposedCategories.add(list.get(i));
            }
        }
        if(exposedCategories.size() > 0) {
            exposureStartTime = System.currentTimeMillis();
        }
    }
}

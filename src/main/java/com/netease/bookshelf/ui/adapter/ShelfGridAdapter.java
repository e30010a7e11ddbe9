/*
 * Feeds a three-column book shelf grid. The constructor works out one cell width from the screen
 * width and dimension resources, a cover height from ResUtil's ratio, and one fixed total row
 * height, and each ViewHolder applies these sizes once, when its view is inflated. getView reuses
 * recycled views through the holder kept in the view tag and binds the ShelfModel at that index.
 * The adapter listens for clicks and long clicks on every row, so taps are routed back through the
 * tag to OnShelfAdapterClickListener. A model with isShowBadge true is drawn as up to four child
 * covers; any other model is drawn as one cover with a download bar that updateProgress and
 * updateDownloadState change in place.
 */
package com.netease.bookshelf.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.view.HomeGroupItem;
import com.netease.bookshelf.util.BookShelfUIUtil;
import com.netease.bookshelf.util.ResUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.util.CommonUtil;
import com.netease.pris.util.PhoneUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click and long-click listener for every row view, continue-play view and download
 * bar. Each of those views carries its ViewHolder as its tag, and that is how a handler finds the
 * bound model.
 */
public class ShelfGridAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * May stay null; every handler checks it and then drops the event.
     */
    private OnShelfAdapterClickListener clickListener;
    private Context context;
    /**
     * Handed unchanged to every listener callback and read nowhere else.
     */
    private ViewGroup parent;

    private LayoutInflater inflater;

    private String filterText = "";

    private List<ShelfModel> models;
    private AlphaAnimation fadeAnimation = null;

    /**
     * Pixel width of one cover, shared by all three columns. It is computed once in the
     * constructor from the screen width at that moment.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Full row height in pixels, held as a float because measured text heights are fractional. It
     * is truncated to int only when bindViews applies it to the root layout.
     */
    private float itemTotalHeight;
    private int coverHeight;

    public ShelfGridAdapter(Context c, ViewGroup p) {
        context = c;
        inflater = LayoutInflater.from(context);
        parent = p;

        // Index 0 of getScreenSize is the width that gets split into columns.
        int screenWidth = PhoneUtil.getScreenSize(context)[0];

        int internal_space = c.getResources().getDimensionPixelSize(R.dimen.home_list_info_item_cell_margin);
        // Takes off the side paddings, three left and three right cover margins (one pair per
        // column) and two gaps between columns, then divides by 3. For example, width 1080,
        // paddings 30 each, margins 10 each and gap 15 give (1080-60-30-30-30)/3 = 310. Integer
        // division drops any remainder.
        itemWidth = (screenWidth
                - c.getResources().getDimensionPixelSize(R.dimen.home_list_book_item_left_padding)
                - c.getResources().getDimensionPixelSize(R.dimen.home_list_book_item_right_padding)
                - ( c.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_left) * 3)
                - ( c.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_right) * 3)
                - internal_space*2) / 3;


        // The cast truncates. With itemWidth 310 and a ratio of 1.4, coverHeight is 434.
        float ratio = ResUtil.getBookItemCellRatio();
        coverHeight =  (int) (itemWidth * ratio);

        initFadeAnimation();

        Resources resources = context.getResources();
        // The cell height in bindViews adds only the top and bottom cover margins to this value.
        itemHeight = coverHeight;

        // Room for two title lines is always reserved, whatever the title length, so every row
        // gets the same height.
        itemTotalHeight = itemHeight + resources.getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_top)
                    + resources.getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_bottom)
                    + 2 * measureTextHeight(resources.getDimension(R.dimen.book_shelf_grid_item_bottom_tv_title_textsize))
                    + resources.getDimensionPixelSize(R.dimen.book_shelf_grid_item_bottom_last_layout_margin_top)
                    + resources.getDimensionPixelSize(R.dimen.book_shelf_grid_book_info_margin_bottom);

        //tips_top与progress info 区域固定分配高度
        float lastLinearHigh = measureTextHeight(resources.getDimension(R.dimen.book_shelf_grid_item_bottom_tv_progress_info_textsize))
                + resources.getDimensionPixelSize(R.dimen.book_shelf_grid_item_bottom_last_textview_margin_top);
        int tips_top_lin_high = resources.getDimensionPixelSize(R.dimen.book_shelf_grid_item_tips_top_height);
        // Takes the larger of the two, so neither the progress line nor the top tip is clipped.
        // For example, a 40 px text line plus an 8 px margin (48) beats a 36 px tip height.
        lastLinearHigh = lastLinearHigh > tips_top_lin_high ? lastLinearHigh:tips_top_lin_high;
        itemTotalHeight += lastLinearHigh;
    }

    /**
     * Uses a fresh Paint with the default typeface, so the result depends only on the text size.
     * FontMetrics.top is negative, which makes bottom - top the full positive line height (e.g.
     * top -30.2 and bottom 7.9 give 38.1).
     */
    private float measureTextHeight(float textSize){
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    private void initFadeAnimation() {
        // Fades from opaque to fully transparent over 200 ms. This one instance is shared by every
        // row.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(200);
    }

    public void setModels(List<ShelfModel> models) {
        // Keeps the given list by reference and does not call notifyDataSetChanged, so the caller
        // has to request a refresh itself.
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so getView is never asked for a
        // row before setModels supplies data.
        return (models != null && models.size() > 0) ? models.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return models.get(index);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means a new row: inflate it, look up its children once and keep the holder
        // in the tag. A recycled view reuses its holder.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.bookshelf_module_item_grid_book_shelf, viewGroup, false);
            holder.bindViews(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Listeners are set again on every bind. This is harmless for recycled views, which
        // already had them.
        view.setOnLongClickListener(this);
        view.setOnClickListener(this);
        holder.continuePlayView.setOnClickListener(this);

        ShelfModel sm = models.get(index);
        // model is set here, before binding. The click and update handlers read boundModel, which
        // bind sets only at its end.
        holder.model = sm;
        holder.itemView = view;

        holder.bind(sm, index);

        return view;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true on every path, so the long press is always consumed, even when it is
        // ignored.
        if (CommonUtil.isFastDoubleClick(view)) {
            return true;
        }

        Object object = view.getTag();
        // Only views whose tag is a ViewHolder carry a model: the row, the continue-play view and
        // the download bar.
        if (object == null || !(object instanceof ViewHolder)) {
            return true;
        }

        ViewHolder holder = (ViewHolder) object;

        if (holder.boundModel == null || clickListener == null) {
            return true;
        }

        clickListener.onItemLongClick(holder.boundModel, parent);

        return true;
    }

    @Override
    public void onClick(View view) {
        if (CommonUtil.isFastDoubleClick(view)) {
            return;
        }

        Object object = view.getTag();
        if (object == null || !(object instanceof ViewHolder)) {
            return;
        }

        ViewHolder holder = (ViewHolder) object;

        if (holder.boundModel == null || clickListener == null) {
            return;
        }

        // Only the continue-play view leads to onItemReadClick. A tap on the row or on the
        // download bar opens the item through onItemClick.
        if(view.getId() == R.id.iv_continue_play){
            clickListener.onItemReadClick(holder.boundModel, parent);
        }else {
            clickListener.onItemClick(holder.boundModel, parent);
        }
    }

    /**
     * Expects a row view produced by this adapter. Any other view has no ViewHolder tag and is
     * ignored.
     */
    public void updateProgress(View view, String bookId, int progress) {
        ViewHolder holder = getViewHolder(view);
        if (holder == null) return;
        // Grouped rows are skipped because their download bar lives inside the hidden single-cover
        // layout.
        if (holder.boundModel.isShowBadge()) return;
        // Recycled views may now show a different book, so the update applies only when the id
        // still matches.
        if (holder.boundModel.getId().equals(bookId)) {
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setProgress(progress);
        }
    }

    /**
     * Both outcomes hide the bar. Success also plays the shared fade and leaves the progress value
     * as it was. Failure resets the progress to 0, so a later download starts from an empty bar.
     */
    public void updateDownloadState(View view, String bookId, boolean isSuccess) {
        ViewHolder holder = getViewHolder(view);
        if (holder == null) return;
        if (holder.boundModel.isShowBadge()) return;
        if (holder.boundModel.getId().equals(bookId)) {
            if (isSuccess) {
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadProgress.startAnimation(fadeAnimation);
            } else {
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadProgress.setProgress(0);
            }
        }

    }

    /**
     * Returns null for views with no tag or a foreign tag, and the update methods rely on this to
     * do nothing.
     */
    private ViewHolder getViewHolder(View view) {
        Object object = view.getTag();
        if (object == null || !(object instanceof ViewHolder)) {
            return null;
        }

        return (ViewHolder) object;
    }

    public void setClickListener(OnShelfAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the looked-up child views of one row. Because rows are recycled, every bind has to set
     * each view's visibility explicitly.
     */
    class ViewHolder {
        View itemView;
        ShelfModel model;

        RelativeLayout cellLayout;
        LinearLayout rootLayout;

        ImageView tagImage;
        View playView;
        TextView titleText;
        TextView progressInfoText;
        View promptLocationView;
        ImageView tipsTopImage;

        RelativeLayout singleLayout;
        HomeGroupItem groupItem;
        RelativeLayout groupOneLayout;
        RelativeLayout groupTwoLayout;
        RelativeLayout groupThreeLayout;
        RelativeLayout groupFourLayout;
        TextView updateCountText;

        ProgressBar downloadProgress;

        View continuePlayView;

        ShelfModel boundModel;

        /**
         * The four group cover slots in display order, indexed by child position in bindGroup.
         */
        List<RelativeLayout> groupLayouts;

        /**
         * Runs once for each inflated view. It sizes the cover cell and the whole row from the
         * values computed in the constructor.
         */
        public void bindViews(View view) {
            cellLayout = (RelativeLayout) view.findViewById(R.id.rl_cell);
            // The cast requires rl_cell to sit inside a LinearLayout in the inflated layout.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cellLayout.getLayoutParams();
            linearParams.width = itemWidth + context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_left)
                    + context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_right);
            linearParams.height = itemHeight + context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_top)
                    + context.getResources().getDimensionPixelSize(R.dimen.book_shelf_grid_item_cover_margin_bottom);
            cellLayout.setLayoutParams(linearParams);

            rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
            tagImage = (ImageView) view.findViewById(R.id.iv_tag);
            playView = view.findViewById(R.id.iv_play);

            // AbsListView.LayoutParams is the type a list or grid expects on its direct children.
            // Its height is the truncated itemTotalHeight.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(linearParams.width, (int)itemTotalHeight);
            rootLayout.setLayoutParams(params);
            promptLocationView = view.findViewById(R.id.view_prompt_location);

            titleText = (TextView) view.findViewById(R.id.tv_title);
            tipsTopImage = view.findViewById(R.id.iv_tips_top);
            progressInfoText = (TextView) view.findViewById(R.id.tv_progress_info);

            singleLayout = (RelativeLayout) view.findViewById(R.id.linearLayout_single);
            groupItem = (HomeGroupItem) view.findViewById(R.id.linearLayout_group);
            groupOneLayout = (RelativeLayout) view.findViewById(R.id.layout_group_one);
            groupTwoLayout = (RelativeLayout) view.findViewById(R.id.layout_group_two);
            groupThreeLayout = (RelativeLayout) view.findViewById(R.id.layout_group_three);
            groupFourLayout = (RelativeLayout) view.findViewById(R.id.layout_group_four);
            updateCountText = (TextView) view.findViewById(R.id.tv_update_count);

            // Looked up inside singleLayout, so the bar is hidden whenever the group layout is
            // shown instead.
            downloadProgress = (ProgressBar) singleLayout.findViewById(R.id.download_progress);
            downloadProgress.setOnClickListener(ShelfGridAdapter.this);
            // Tagging the bar with the holder lets onClick find the model when the bar itself is
            // tapped.
            downloadProgress.setTag(this);

            RelativeLayout groupItems[] = new RelativeLayout[] {
                    groupOneLayout,
                    groupTwoLayout,
                    groupThreeLayout,
                    groupFourLayout};
            groupLayouts = new ArrayList<>();
            groupLayouts.addAll(Arrays.asList(groupItems));

            continuePlayView = view.findViewById(R.id.iv_continue_play);
            continuePlayView.setTag(this);
        }

        /**
         * Chooses the group or single layout from isShowBadge, then sets the parts common to both.
         * Later checks override visibilities set in the first branch.
         */
        public void bind(ShelfModel sm, int index) {
            if (sm.isShowBadge()) {
                singleLayout.setVisibility(View.GONE);
                groupItem.setVisibility(View.VISIBLE);
                tagImage.setVisibility(View.INVISIBLE);
                continuePlayView.setVisibility(View.GONE);
                bindGroup(sm);
            } else {
                playView.setVisibility(View.GONE);
                singleLayout.setVisibility(View.VISIBLE);
                groupItem.setVisibility(View.GONE);
                continuePlayView.setVisibility(View.VISIBLE);
                bindCover(sm);
            }

            // The title shows getCover() and is tagged with the model itself.
            titleText.setText(sm.getCover());
            titleText.setTag(sm);

            progressInfoText.setText(sm.getGroupId());

            // The isHighlighted check decides playView's final state in both layouts.
            if (sm.isHighlighted()) {
                playView.setVisibility(View.VISIBLE);
            } else {
                playView.setVisibility(View.GONE);
            }

            // The isExpanded check overrides whatever the badge branch set, so it alone decides
            // whether continue-play shows.
            if(sm.isExpanded()){
                continuePlayView.setVisibility(View.VISIBLE);
            }else{
                continuePlayView.setVisibility(View.GONE);
            }

            if(sm.isEditable()){
                tipsTopImage.setVisibility(View.VISIBLE);
            }else{
                tipsTopImage.setVisibility(View.GONE);
            }

            // -1 means no tag. If loading the drawable throws, tagImage is hidden.
            if (sm.getPosition() != -1) {
                try {
                    tagImage.setImageDrawable(SkinManager.getInstance(context).getDrawable(sm.getPosition()));
                    tagImage.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    tagImage.setVisibility(View.GONE);
                }
            } else {
                tagImage.setVisibility(View.GONE);
            }

            // 处理更新数量
            if (!TextUtils.isEmpty(sm.getUpdateTitle()) ) {
                // Any non-empty update title is shown as given. Null or empty text, as judged by
                // TextUtils.isEmpty, hides the label.
                updateCountText.setVisibility(View.VISIBLE);
                updateCountText.setText(sm.getUpdateTitle());
            } else {
                updateCountText.setVisibility(View.GONE);
            }

            // Set last, so the handlers see the model only once every view reflects it.
            boundModel = sm;
        }

        public void bindCover(ShelfModel sm) {
            // The single cover is drawn at the computed itemWidth by coverHeight.
            BookShelfUIUtil.bindBookCover(singleLayout, sm, false, true, itemWidth, coverHeight);
        }

        /**
         * Hides all four slots first, so a recycled row that had more children shows no stale
         * covers. A null child list leaves every slot hidden.
         */
        public void bindGroup(ShelfModel sm) {
            List<ShelfModel> bookList = sm.getChildren();
            for (RelativeLayout it : groupLayouts) {
                it.setVisibility(View.GONE);
            }
            if (bookList != null) {
                for (int i = 0; i < bookList.size(); i++) {
                    ShelfModel book = bookList.get(i);
                    // Only the first four children get a slot. For example, 6 children fill slots
                    // 0-3 and skip the last two, while 2 children fill slots 0-1 and leave slots
                    // 2-3 hidden.
                    if (i <= 3) {
                        View groupChild = groupLayouts.get(i);
                        groupChild.setVisibility(View.VISIBLE);
                        BookShelfUIUtil.bindBookCover(groupChild, book, true, false, itemWidth, coverHeight);
                    }
                }
            }
        }
    }
}

/*
 * Holds and binds one grid cell of the bookshelf, which shows either a single cover or a group of
 * up to four child covers for a ShelfModel. The constructor finds the views once and registers
 * this holder for clicks and long clicks on the cell. It also registers click handling on the
 * download progress bar and the continue-play view, and sizes the covers from the screen width.
 * bindModel picks single or group mode and then sets the title, text, icon, tag and update-count
 * views. Clicks reach the listener with the view and adapter position. Download progress is shown
 * or hidden separately from binding.
 */
package com.netease.bookshelf.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.recyclerview.OnItemClickListener;
import com.netease.bookshelf.ui.view.HomeGroupItem;
import com.netease.bookshelf.util.BookShelfUIUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.util.CommonUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShelfGridModeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * May be null: clicks are then ignored, and long clicks return false so they are not consumed.
     */
    private OnItemClickListener itemClickListener;
    private Context context;
    LinearLayout rootLayout;

    ImageView tagImage;
    View playIcon;
    View promptLocationView;
    TextView titleText;
    ImageView tipsTopImage;
    TextView progressInfoText;
    View cellLayout;
    RelativeLayout singleLayout;
    HomeGroupItem groupItem;
    RelativeLayout layoutGroupOne;
    RelativeLayout layoutGroupTwo;
    RelativeLayout layoutGroupThree;
    RelativeLayout layoutGroupFour;
    TextView updateCountText;
    ProgressBar downloadProgress;
    /**
     * Last bound model, set by bindModel and read through getModel; null until the first bind.
     */
    ShelfModel model;
    /**
     * Group cover slots in display order; slot i shows the i-th child of a group, and the list
     * holds four entries.
     */
    List<RelativeLayout> groupLayouts;
    View continuePlayView;
    private View singleCoverLayout;

    public ShelfGridModeViewHolder(OnItemClickListener itemClickListener, View itemView) {

        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        this.itemClickListener = itemClickListener;

        final Context context = itemView.getContext();
        this.context = context;
        // Only index 0, the screen width, is used below.
        int[] dimensionPixelSize = PhoneUtil.getScreenSize(context);

        // 初始化布局
        rootLayout = itemView.findViewById(R.id.ll_root);
        tagImage = itemView.findViewById(R.id.iv_tag);
        playIcon = itemView.findViewById(R.id.iv_play);
        singleCoverLayout = itemView.findViewById(R.id.single_cover_layout);
        promptLocationView = itemView.findViewById(R.id.view_prompt_location);
        titleText = itemView.findViewById(R.id.tv_title);
        tipsTopImage = itemView.findViewById(R.id.iv_tips_top);
        progressInfoText = itemView.findViewById(R.id.tv_progress_info);
        cellLayout = itemView.findViewById(R.id.rl_cell);
        singleLayout = itemView.findViewById(R.id.linearLayout_single);
        groupItem = itemView.findViewById(R.id.linearLayout_group);
        layoutGroupOne = itemView.findViewById(R.id.layout_group_one);
        layoutGroupTwo = itemView.findViewById(R.id.layout_group_two);
        layoutGroupThree = itemView.findViewById(R.id.layout_group_three);
        layoutGroupFour = itemView.findViewById(R.id.layout_group_four);

        updateCountText = itemView.findViewById(R.id.tv_update_count);
        // Looked up inside singleLayout, so the bar belongs to the single-cover part of the cell.
        downloadProgress = singleLayout.findViewById(R.id.download_progress);

        RelativeLayout[] relativeLayouts = new RelativeLayout[]{layoutGroupOne, layoutGroupTwo, layoutGroupThree, layoutGroupFour};
        groupLayouts = new ArrayList<>();
        groupLayouts.addAll(Arrays.asList(relativeLayouts));

        continuePlayView = itemView.findViewById(R.id.iv_continue_play);


        // These child views route through the same onClick with themselves as the source, so the
        // listener can tell them apart from a click on the cell.
        downloadProgress.setOnClickListener(this);
        continuePlayView.setOnClickListener(this);

        // 按屏幕宽度设置封面尺寸
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) groupItem.getLayoutParams();

        // Three covers share the screen width minus 104dp of gaps, and the height is 1.4 times the
        // width. Example: on a 1080px screen where 104dp is 312px, width = (1080 - 312) / 3 =
        // 256px and height = 358px after truncation.
        int gaps = Util.dpToPx(context, 104.0F);
        int width = (dimensionPixelSize[0] - gaps) / 3;
        int height = (int) (width * 1.4f);

        // The group and single layouts get the same size, so both modes fill cells of equal size.
        layoutParams.width = width;
        layoutParams.height = height;

        RelativeLayout.LayoutParams singleParams = (RelativeLayout.LayoutParams) singleLayout.getLayoutParams();
        singleParams.width = width;
        singleParams.height = height;

        // The tag lets code holding only the item view get back to this holder.
        itemView.setTag(this);
    }

    public void bindModel(ShelfModel shelfModel) {
        this.model = shelfModel;
        // isShowBadge selects group mode; otherwise the single cover is shown. The playIcon,
        // continuePlayView and tagImage states set in these branches are replaced further down by
        // isHighlighted, isExpanded and the position check.
        if (shelfModel.isShowBadge()) {
            singleCoverLayout.setVisibility(View.GONE);
            groupItem.setVisibility(View.VISIBLE);
            tagImage.setVisibility(View.INVISIBLE);
            continuePlayView.setVisibility(View.GONE);
            bindGroupModels(shelfModel);
        } else {
            singleCoverLayout.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);

            groupItem.setVisibility(View.GONE);
            continuePlayView.setVisibility(View.VISIBLE);
            bindSingleModel(shelfModel);
        }

        String title = shelfModel.getCover();
        titleText.setText(title);
        // The title view carries the model as its tag, so a handler with only that view can reach
        // the model.
        titleText.setTag(shelfModel);
        String groupId = shelfModel.getGroupId();
        progressInfoText.setText(groupId);
        if (shelfModel.isHighlighted()) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }

        if (shelfModel.isExpanded()) {
            continuePlayView.setVisibility(View.VISIBLE);
        } else {
            continuePlayView.setVisibility(View.GONE);
        }

        if (shelfModel.isEditable()) {
            tipsTopImage.setVisibility(View.VISIBLE);
        } else {
            tipsTopImage.setVisibility(View.GONE);
        }
        // Position -1 means no tag. If the drawable lookup throws, tagImage is hidden.
        if (shelfModel.getPosition() != -1) {
            try {
                tagImage.setImageDrawable(SkinManager.getInstance(context).getDrawable2(shelfModel.getPosition()));
                tagImage.setVisibility(View.VISIBLE);
            } catch (Exception ignore) {
                tagImage.setVisibility(View.GONE);
            }
        } else {
            tagImage.setVisibility(View.GONE);
        }

        // An empty update title hides the counter instead of showing blank text.
        String updateTitle = shelfModel.getUpdateTitle();
        if (!TextUtils.isEmpty(updateTitle)) {
            updateCountText.setVisibility(View.VISIBLE);
            updateCountText.setText(updateTitle);
        } else {
            updateCountText.setVisibility(View.GONE);
        }

        this.model = shelfModel;
    }

    public ShelfModel getModel() {
        return this.model;
    }

    /**
     * Uses the same helper as each group slot; only the third argument differs (false here, true
     * for group slots).
     */
    public void bindSingleModel(ShelfModel shelfModel) {
        BookShelfUIUtil.bindItemView(singleLayout, shelfModel, false, false);
    }

    /**
     * Every slot is hidden first, so slots left visible by an earlier, larger group do not linger.
     * Then the first four children fill slots 0 to 3, and any further children are not shown.
     * Example: five children fill slots 0-3; two children fill slots 0-1 and leave 2-3 hidden. A
     * null child list leaves all four hidden.
     */
    public void bindGroupModels(ShelfModel shelfModel) {
        List<ShelfModel> models = shelfModel.getChildren();
        for (RelativeLayout tmp : groupLayouts) {
            tmp.setVisibility(View.GONE);
        }
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                final ShelfModel tmp = models.get(i);
                if (i <= 3) {
                    RelativeLayout tmpLayout = groupLayouts.get(i);
                    tmpLayout.setVisibility(View.VISIBLE);
                    BookShelfUIUtil.bindItemView(tmpLayout, tmp, true, false);
                }
            }
        }
    }

    /**
     * The value is measured against the bar's max.
     */
    public void showDownloadProgress(int progress) {
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(progress);
    }

    /**
     * Both outcomes hide the bar; only a failure also resets it to 0, so after a success the bar
     * keeps its last value until it is shown again.
     */
    public void hideDownloadProgress(boolean isSuccess) {
        if (isSuccess) {
            downloadProgress.setVisibility(View.GONE);
        } else {
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setProgress(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Repeat clicks that the helper judges too quick are dropped before reaching the listener.
        if (CommonUtil.isFastDoubleClick(v)) {
            return;
        }
        if (itemClickListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while a layout update is pending;
            // that value is passed on unchanged.
            itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks skip the fast-repeat check that onClick applies.
        if (itemClickListener != null) {
            itemClickListener.onItemLongClick(v, getAdapterPosition());
            return true;
        }
        return false;
    }
}

/*
 * Holds and binds one row of the bookshelf list, which shows either a single cover with author and
 * progress text or a group of up to four child covers for a ShelfModel. The constructor looks up
 * the views once and registers this holder for clicks on the row, the download progress bar and
 * the continue-play view. bindModel chooses single or group mode, then sets the title, author,
 * progress, icons, tag and new-update marker. Click events go to the listener with the adapter
 * position. Download progress is driven separately from binding.
 */
package com.netease.bookshelf.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.netease.activity.util.ContextUtil;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.recyclerview.OnItemClickListener;
import com.netease.bookshelf.ui.view.HomeGroupItem;
import com.netease.bookshelf.util.BookShelfUIUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShelfListModeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Set by bindModel and returned by getModel; null before the first bind.
     */
    private ShelfModel model;
    /**
     * May be null; clicks then do nothing, while long clicks are still reported as consumed.
     */
    private OnItemClickListener itemClickListener;

    private ImageView tagImage;
    private View playIcon;
    private TextView titleText;
    private TextView authorOrNewChapterText;
    private TextView progressInfoText;
    private ImageView tipsTopImage;
    private ImageView newRemindImage;
    private RelativeLayout singleLayout;
    private HomeGroupItem groupItem;
    private RelativeLayout layoutGroupOne;
    private RelativeLayout layoutGroupTwo;
    private RelativeLayout layoutGroupThree;
    private RelativeLayout layoutGroupFour;
    private ProgressBar downloadProgress;
    private View continuePlayView;
    /**
     * Four group slots in display order, indexed like the group's children.
     */
    private List<RelativeLayout> groupLayouts;
    private View singleCoverLayout;

    public ShelfListModeViewHolder(OnItemClickListener itemClickListener, View itemView) {
        super(itemView);
        this.itemClickListener = itemClickListener;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        tagImage = itemView.findViewById(R.id.iv_tag);
        playIcon = itemView.findViewById(R.id.iv_play);
        titleText = itemView.findViewById(R.id.tv_title);
        authorOrNewChapterText = itemView.findViewById(R.id.author_or_newchapter);
        progressInfoText = itemView.findViewById(R.id.tv_progress_info);
        tipsTopImage = itemView.findViewById(R.id.iv_tips_top);
        newRemindImage = itemView.findViewById(R.id.iv_new_remind);
        singleLayout = itemView.findViewById(R.id.linearLayout_single);
        groupItem = itemView.findViewById(R.id.linearLayout_group);
        layoutGroupOne = itemView.findViewById(R.id.layout_group_one);
        layoutGroupTwo = itemView.findViewById(R.id.layout_group_two);
        layoutGroupThree = itemView.findViewById(R.id.layout_group_three);
        layoutGroupFour = itemView.findViewById(R.id.layout_group_four);
        // Found inside singleLayout, so the bar lives in the single-cover part of the row.
        downloadProgress = singleLayout.findViewById(R.id.download_progress);
        continuePlayView = itemView.findViewById(R.id.iv_book_speech_continue_play);
        singleCoverLayout = itemView.findViewById(R.id.single_cover_layout);
        // These child views route through onClick with themselves as the source, so the listener
        // can tell them from a click on the row.
        downloadProgress.setOnClickListener(this);
        continuePlayView.setOnClickListener(this);

        RelativeLayout[] relativeLayouts = new RelativeLayout[]{layoutGroupOne, layoutGroupTwo, layoutGroupThree, layoutGroupFour};
        groupLayouts = new ArrayList<>();
        groupLayouts.addAll(Arrays.asList(relativeLayouts));
        // Lets code holding only the item view recover this holder.
        itemView.setTag(this);
    }

    public void bindModel(ShelfModel shelfModel) {
        this.model = shelfModel;
        // Group mode also hides singleLayout and the progress line, which the grid holder leaves
        // alone. The playIcon, continuePlayView and tagImage states set in these branches are
        // replaced further down.
        if (shelfModel.isShowBadge()) {
            singleCoverLayout.setVisibility(View.GONE);
            progressInfoText.setVisibility(View.GONE);
            singleLayout.setVisibility(View.GONE);
            groupItem.setVisibility(View.VISIBLE);
            tagImage.setVisibility(View.INVISIBLE);
            continuePlayView.setVisibility(View.GONE);
            bindGroupModels(shelfModel);
        } else {
            singleCoverLayout.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            singleLayout.setVisibility(View.VISIBLE);
            groupItem.setVisibility(View.GONE);
            progressInfoText.setVisibility(View.VISIBLE);
            continuePlayView.setVisibility(View.VISIBLE);
            bindSingleModel(shelfModel);
        }

        String title = shelfModel.getCover();
        titleText.setText(title);
        // The title view keeps the model as its tag for handlers that only have the view.
        titleText.setTag(shelfModel);
        String author = shelfModel.getAuthor();
        authorOrNewChapterText.setText(author);
        // In group mode the progress text is still set but stays hidden.
        String progressInfo = shelfModel.getAnchor();
        progressInfoText.setText(progressInfo);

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

        // Position -1 hides the tag, and so does a drawable lookup that throws. The skin context
        // comes from ContextUtil, not the item view.
        if (shelfModel.getPosition() != -1) {
            try {
                tagImage.setImageDrawable(SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(shelfModel.getPosition()));
                tagImage.setVisibility(View.VISIBLE);
            } catch (Exception ignore) {
                tagImage.setVisibility(View.GONE);
            }
        } else {
            tagImage.setVisibility(View.GONE);
        }

        // Unlike the grid holder, a pending update only toggles a marker image; the update title
        // text is not shown.
        if (TextUtils.isEmpty(shelfModel.getUpdateTitle())) {
            newRemindImage.setVisibility(View.GONE);
        } else {
            newRemindImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The last argument is true here and in group slots, where the grid holder passes false.
     */
    public void bindSingleModel(ShelfModel shelfModel) {
        BookShelfUIUtil.bindItemView(singleLayout, shelfModel, false, true);
    }

    /**
     * All slots are hidden first, then the first four children fill slots 0-3; extra children are
     * skipped, and a null list leaves every slot hidden. Example: a group of three fills slots 0-2
     * and keeps slot 3 hidden even if an earlier four-child group had shown it.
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
                    BookShelfUIUtil.bindItemView(tmpLayout, tmp, true, true);
                }
            }
        }
    }

    public ShelfModel getModel() {
        return model;
    }

    public void showDownloadProgress(int progress) {
        // The value is measured against the bar's max.
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(progress);
    }

    /**
     * A failure also resets the value to 0; a success hides the bar but keeps its last value.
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
        // Clicks that the helper judges to be a fast repeat are dropped.
        if (CommonUtil.isFastDoubleClick(v)) {
            return;
        }
        if (itemClickListener != null) {
            // The position may be RecyclerView.NO_POSITION while an update is pending; it is
            // passed on as is.
            itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // No fast-repeat check applies to long clicks.
        if (itemClickListener != null) {
            itemClickListener.onItemLongClick(v, getAdapterPosition());
        }
        // Returning true reports the long press as consumed.
        return true;
    }
}

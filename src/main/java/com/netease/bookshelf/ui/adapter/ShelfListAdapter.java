/*
 * Feeds a one-column book shelf list, using the same ViewHolder recycling, tag-based click routing
 * and download bar updates as ShelfGridAdapter. Covers here have a fixed 80 by 104 dp size instead
 * of a size derived from the screen. Each row shows a title, an author line and a progress line,
 * and a reminder icon marks rows with an update title. Models with isShowBadge true are drawn as
 * up to four child covers and hide their progress line. OnShelfAdapterClickListener receives item,
 * read and long-click events, along with the parent view group given to the constructor.
 */
package com.netease.bookshelf.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.netease.activity.util.ContextUtil;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.view.HomeGroupItem;
import com.netease.bookshelf.util.BookShelfUIUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.util.CommonUtil;
import com.netease.pris.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click and long-click listener for each row, continue-play view and download bar.
 * All of them carry the row's ViewHolder as their tag.
 */
public class ShelfListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * May stay null; the handlers then drop every event.
     */
    private OnShelfAdapterClickListener clickListener;
    private Context context;
    private ViewGroup parent;

    private LayoutInflater inflater;

    private String filterText = "";

    private List<ShelfModel> models;
    private AlphaAnimation fadeAnimation = null;

    /**
     * Converted to pixels once, when the adapter is created, using the context from ContextUtil
     * rather than the constructor's context. The same size is used for single and group covers.
     */
    private int coverWidth = Util.dpToPx(ContextUtil.getContext(),80f);
    private int coverHeight = Util.dpToPx(ContextUtil.getContext(),104f);

    public ShelfListAdapter(Context c, ViewGroup p) {
        parent = p;
        context = c;

        inflater = LayoutInflater.from(context);

        // Builds the fade that plays on the download bar after a successful download.
        initFadeAnimation();
    }

    private void initFadeAnimation() {
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Fades from opaque to transparent over 200 ms, and this one instance is shared by every
        // row.
        fadeAnimation.setDuration(200);
    }

    public void setModels(List<ShelfModel> models) {
        // Keeps the list by reference and does not notify the view, so the caller must refresh the
        // list itself.
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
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
        // A null view means a fresh inflate: child views are looked up once and the holder is
        // stored in the tag for later reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.bookshelf_module_item_book_shelf, viewGroup, false);
            holder.bindViews(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        view.setOnLongClickListener(this);
        view.setOnClickListener(this);
        // Listeners are re-set on every bind. Recycled rows already have them, so this only
        // repeats the assignment.
        holder.continuePlayView.setOnClickListener(this);

        ShelfModel sm = models.get(index);
        holder.model = sm;
        holder.itemView = view;

        holder.bind(sm, index);

        return view;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true on every path, so the long press is consumed even when nothing is reported.
        if (CommonUtil.isFastDoubleClick(view)) {
            return true;
        }

        Object object = view.getTag();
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

        // Only the continue-play view triggers onItemReadClick. Taps on the row or the download
        // bar go to onItemClick.
        if(view.getId() == R.id.iv_book_speech_continue_play){
            clickListener.onItemReadClick(holder.boundModel, parent);
        }else {
            clickListener.onItemClick(holder.boundModel, parent);
        }
    }

    /**
     * The view must be a row from this adapter, otherwise getViewHolder returns null and nothing
     * changes.
     */
    public void updateProgress(View view, String bookId, int progress) {
        ViewHolder holder = getViewHolder(view);
        if (holder == null) return;
        // Grouped rows have their single layout, which holds the bar, hidden, so they are skipped.
        if (holder.boundModel.isShowBadge()) return;
        // The id check keeps a recycled row that now shows another book from getting this book's
        // progress.
        if (holder.boundModel.getId().equals(bookId)) {
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setProgress(progress);
        }
    }

    /**
     * Both outcomes hide the bar. Only success plays the fade, and only failure resets the
     * progress to 0.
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
     * Returns null for an untagged view or one tagged with anything but a ViewHolder.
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
     * Holds one row's child views. Every bind sets each view's visibility because the views are
     * recycled.
     */
    class ViewHolder {
        View itemView;
        ShelfModel model;

        ImageView tagImage;
        View playView;
        TextView titleText;
        TextView authorText;
        TextView progressInfoText;
        ImageView tipsTopImage;
        ImageView newRemindImage;

        RelativeLayout singleLayout;
        HomeGroupItem groupItem;
        RelativeLayout groupOneLayout;
        RelativeLayout groupTwoLayout;
        RelativeLayout groupThreeLayout;
        RelativeLayout groupFourLayout;

        ProgressBar downloadProgress;

        View continuePlayView;

        ShelfModel boundModel;

        List<RelativeLayout> groupLayouts;

        /**
         * Runs once per inflated row. Unlike the grid, it leaves the layout sizes as inflated.
         */
        public void bindViews(View view) {
            tagImage = (ImageView) view.findViewById(R.id.iv_tag);
            playView = view.findViewById(R.id.iv_play);

            titleText = (TextView) view.findViewById(R.id.tv_title);
            authorText = (TextView) view.findViewById(R.id.author_or_newchapter);

            progressInfoText = (TextView) view.findViewById(R.id.tv_progress_info);
            tipsTopImage = view.findViewById(R.id.iv_tips_top);
            newRemindImage = (ImageView) view.findViewById(R.id.iv_new_remind);

            singleLayout = (RelativeLayout) view.findViewById(R.id.linearLayout_single);
            groupItem = (HomeGroupItem) view.findViewById(R.id.linearLayout_group);
            groupOneLayout = (RelativeLayout) view.findViewById(R.id.layout_group_one);
            groupTwoLayout = (RelativeLayout) view.findViewById(R.id.layout_group_two);
            groupThreeLayout = (RelativeLayout) view.findViewById(R.id.layout_group_three);
            groupFourLayout = (RelativeLayout) view.findViewById(R.id.layout_group_four);

            // Looked up within singleLayout, so the bar disappears whenever a grouped row is
            // shown.
            downloadProgress = (ProgressBar) singleLayout.findViewById(R.id.download_progress);
            downloadProgress.setOnClickListener(ShelfListAdapter.this);
            downloadProgress.setTag(this);

            RelativeLayout groupItems[] = new RelativeLayout[] {
                    groupOneLayout,
                    groupTwoLayout,
                    groupThreeLayout,
                    groupFourLayout};
            groupLayouts = new ArrayList<RelativeLayout>();
            groupLayouts.addAll(Arrays.asList(groupItems));

            // Tagged with the holder so a tap on it reaches onClick with the model attached.
            continuePlayView = view.findViewById(R.id.iv_book_speech_continue_play);
            continuePlayView.setTag(this);
        }

        /**
         * Picks the group or single layout from isShowBadge, then fills the shared fields. Later
         * checks override visibilities from the first branch.
         */
        public void bind(ShelfModel sm, int index) {
            if (sm.isShowBadge()) {
                // Grouped rows hide the progress line, and single rows show it again in the else
                // branch for recycled views.
                progressInfoText.setVisibility(View.GONE);
                singleLayout.setVisibility(View.GONE);
                groupItem.setVisibility(View.VISIBLE);
                tagImage.setVisibility(View.INVISIBLE);
                continuePlayView.setVisibility(View.GONE);
                bindGroup(sm);
            } else {
                playView.setVisibility(View.GONE);
                singleLayout.setVisibility(View.VISIBLE);
                groupItem.setVisibility(View.GONE);
                progressInfoText.setVisibility(View.VISIBLE);
                continuePlayView.setVisibility(View.VISIBLE);
                bindCover(sm);
            }

            // The title shows getCover() and is tagged with the model.
            titleText.setText(sm.getCover());
            titleText.setTag(sm);
            authorText.setText(sm.getAuthor());

            // The text is set even when the line is hidden, so the hidden view still holds
            // getAnchor().
            progressInfoText.setText(sm.getAnchor());

            if (sm.isHighlighted()) {
                playView.setVisibility(View.VISIBLE);
            } else {
                playView.setVisibility(View.GONE);
            }

            // The isExpanded check alone decides continue-play's final visibility, whatever the
            // branch above set.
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

            // -1 means no tag. If the drawable lookup throws, tagImage is hidden.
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

            // An empty or null update title hides the reminder icon; any other text only shows it
            // and is not displayed.
            if(TextUtils.isEmpty(sm.getUpdateTitle())){
                newRemindImage.setVisibility(View.GONE);
            }else{
                newRemindImage.setVisibility(View.VISIBLE);
            }

            // Assigned after all views are set, so the handlers read the model that is currently
            // shown.
            boundModel = sm;
        }

        public void bindCover(ShelfModel sm) {
            // Single covers use the fixed dp size converted when the adapter was created.
            BookShelfUIUtil.bindBookCover(singleLayout, sm, false, true, coverWidth, coverHeight);
        }

        /**
         * Hides all four slots first, so covers from a recycled row never linger. A null child
         * list leaves every slot hidden.
         */
        public void bindGroup(ShelfModel sm) {
            List<ShelfModel> bookList = sm.getChildren();
            for (RelativeLayout it : groupLayouts) {
                it.setVisibility(View.GONE);
            }
            if (bookList != null) {
                for (int i = 0; i < bookList.size(); i++) {
                    ShelfModel book = bookList.get(i);
                    // Children past the fourth get no slot. For example, 5 children fill slots 0-3
                    // and the fifth is skipped.
                    if (i <= 3) {
                        View groupChild = groupLayouts.get(i);
                        groupChild.setVisibility(View.VISIBLE);
                        // Group covers here pass true for both flags and reuse the single-cover
                        // size.
                        BookShelfUIUtil.bindBookCover(groupChild, book, true, true, coverWidth, coverHeight);
                    }
                }
            }
        }
    }
}

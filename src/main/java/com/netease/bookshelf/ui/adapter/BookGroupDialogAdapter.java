/*
 * Backs the book list shown inside a group dialog. getView inflates or recycles a row, keeps a
 * ViewHolder in the row's tag, fills it from the ShelfModel at that position and reapplies skin
 * colours and drawables. The row, its speech-play button and its download progress bar all carry
 * that same ViewHolder as their tag and send clicks to this adapter. The click handlers read the
 * holder's current model and forward it, together with the list container, to the
 * OnShelfAdapterClickListener. updateProgress and hideProgress reach the holder through a row view
 * to drive the progress bar while a book downloads.
 */
package com.netease.bookshelf.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.group.BookGroupDialog;
import com.netease.bookshelf.ui.view.HomeGroupItem;
import com.netease.bookshelf.util.BookShelfUIUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.util.CommonUtil;

import java.util.List;

/**
 * 书籍展开时adapter
 */
public class BookGroupDialogAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    private Context mContext;
    private List<ShelfModel> shelfModels;
    LayoutInflater mInflater;
    private OnShelfAdapterClickListener clickListener;
    /**
     * Passed unchanged as the second argument of every listener callback.
     */
    private ViewGroup listContainer;
    private BookGroupDialog.Type dialogType;
    /**
     * One instance, alpha 1 to 0 over 200 ms, is shared by every row whose progress bar fades out
     * in hideProgress.
     */
    private AlphaAnimation fadeAnimation = null;

    /**
     * The model list stays null until setShelfModels is called, so getCount reports 0 until then.
     */
    public BookGroupDialogAdapter(Context context, ViewGroup listContainer) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.listContainer = listContainer;
        initFadeAnimation();
    }

    /**
     * 初始化淡出效果
     */
    private void initFadeAnimation() {
        fadeAnimation = new AlphaAnimation(1f, 0f);
        fadeAnimation.setDuration(200);
    }

    /**
     * The list is kept by reference and no refresh is triggered here, so the caller decides when
     * the list view redraws.
     */
    public void setShelfModels(List<ShelfModel> shelfModels) {
        this.shelfModels = shelfModels;
    }

    /**
     * Read only in ViewHolder.bindViews, which runs when a row is first inflated. Recycled rows
     * keep the select-view visibility chosen then, so set the type before the list builds its
     * rows.
     */
    public void setDialogType(BookGroupDialog.Type type) {
        this.dialogType = type;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        if (shelfModels != null && shelfModels.size() > 0) {
            return shelfModels.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Assumes setShelfModels was given a non-null list; the list view only asks for positions
        // below getCount.
        return shelfModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row has its child views looked up once and its holder stored in the tag; a
        // recycled row reuses the holder it already has.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.bookshelf_module_item_list_book_shelf, parent, false);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The click and progress handlers read currentModel, which bind sets, rather than this
        // field.
        holder.boundModel = shelfModels.get(position);
        holder.bind(shelfModels.get(position), position);
        holder.applySkin();
        // Listeners are reattached on every bind. They resolve the model through the view tag at
        // click time, so a recycled row reports the book it now shows.
        convertView.setOnClickListener(this);
        convertView.setOnLongClickListener(this);
        holder.speechPlayView.setOnClickListener(this);
        return convertView;
    }

    /**
     * Per-row cache of child views. It is set as the tag of the row, the speech-play view and the
     * progress bar, which is how the click and progress methods find a row's model.
     */
    class ViewHolder {
        LinearLayout rootLayout;
        HomeGroupItem groupItem;
        TextView authorView;
        TextView progressInfoView;
        TextView titleView;
        ImageView tagView;
        TextView selectView;
        ImageView newRemindView;

        View playView;
        RelativeLayout singleLayout;

        ProgressBar progressBar;
        View speechPlayView;

        ShelfModel boundModel;
        ShelfModel currentModel;

        public void bindViews(View convertView) {
            rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
            tagView = (ImageView) convertView.findViewById(R.id.iv_tag);
            groupItem = (HomeGroupItem) convertView.findViewById(R.id.linearLayout_group);
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            newRemindView = (ImageView) convertView.findViewById(R.id.iv_new_remind);
            authorView = (TextView) convertView.findViewById(R.id.author_or_newchapter);
            progressInfoView = (TextView) convertView.findViewById(R.id.tv_progress_info);
            selectView = (TextView) convertView.findViewById(R.id.tv_select);
            singleLayout = (RelativeLayout) convertView.findViewById(R.id.linearLayout_single);
            // The bar sits inside the single-cover layout. Its click reaches onClick, where its id
            // is not the speech button's, so it is forwarded as onItemClick.
            progressBar = (ProgressBar) singleLayout.findViewById(R.id.download_progress);
            progressBar.setOnClickListener(BookGroupDialogAdapter.this);
            progressBar.setTag(this);
            playView = convertView.findViewById(R.id.iv_play);
            // Only Manager dialogs show the selection marker.
            if (dialogType == BookGroupDialog.Type.Manager) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }
            speechPlayView = convertView.findViewById(R.id.iv_book_speech_continue_play);
            speechPlayView.setTag(this);
        }

        @SuppressWarnings("deprecation")
        private void applySkin() {
            rootLayout.setBackgroundDrawable(SkinManager.getInstance(mContext)
                    .getDrawable2(R.drawable.book_shelf_list_item_bg));

            groupItem.setBackgroundDrawable(SkinManager.getInstance(mContext).getDrawable2(
                    R.drawable.sub_group_bg));
            titleView.setTextColor(SkinManager.getInstance(mContext).getColor(R.color.color_6c6358));

            newRemindView.setImageDrawable(SkinManager.getInstance(mContext).getDrawable2(
                    R.drawable.message_newcount_bg));

            authorView.setTextColor(SkinManager.getInstance(mContext).getColor(R.color.color_aba59a));
            progressInfoView.setTextColor(SkinManager.getInstance(mContext).getColor(R.color.color_807a73));
        }

        public void bind(ShelfModel model, int position) {
            // The title text comes from getCover(), the author line from getAuthor() and the
            // progress line from getAnchor().
            titleView.setText(model.getCover());
            authorView.setText(model.getAuthor());
            progressInfoView.setText(model.getAnchor());
            // The continue-play speech button is shown only for expanded models.
            if (model.isExpanded()) {
                speechPlayView.setVisibility(View.VISIBLE);
            } else {
                speechPlayView.setVisibility(View.GONE);
            }
            if (model.isSelected()) {
                selectView.setSelected(true);
            } else {
                selectView.setSelected(false);
            }
            if (model.isHighlighted()) {
                playView.setVisibility(View.VISIBLE);
            } else {
                playView.setVisibility(View.GONE);
            }
            // The new-update badge shows whenever the model has a non-empty update title.
            if (TextUtils.isEmpty(model.getUpdateTitle())) {
                newRemindView.setVisibility(View.GONE);
            } else {
                newRemindView.setVisibility(View.VISIBLE);
            }
            // A value of -1 means no corner tag; any other value is used as a drawable resource id
            // through SkinManager. If that lookup throws, the exception is discarded and the tag
            // view keeps the image and visibility from its previous binding.
            if (model.getPosition() != -1) {
                try {
                    tagView.setImageDrawable(SkinManager.getInstance(mContext)
                            .getDrawable2(model.getPosition()));
                    tagView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            } else {
                tagView.setVisibility(View.GONE);
            }
            // 封面布局
            currentModel = model;
            bindCoverLayout(model);
        }

        public void bindCoverLayout(ShelfModel model) {
            BookShelfUIUtil.bindItemView(singleLayout, model, false, true);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A fast repeat still returns true, so the long press is consumed either way.
        if (CommonUtil.isFastDoubleClick(v)) {
            return true;
        }
        Object tag = v.getTag();
        if (tag != null && tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            // Rows clicked before a listener is set, or before any bind, do nothing.
            if (holder.currentModel != null && clickListener != null) {
                clickListener.onItemLongClick(holder.currentModel, listContainer);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (CommonUtil.isFastDoubleClick(v)) {
            return;
        }
        Object tag = v.getTag();
        if (tag != null && tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            if (holder.currentModel != null && clickListener != null) {
                // The speech button maps to onItemReadClick; the row itself and the progress bar
                // map to onItemClick.
                if (v.getId() == R.id.iv_book_speech_continue_play) {
                    clickListener.onItemReadClick(holder.currentModel, listContainer);
                } else {
                    clickListener.onItemClick(holder.currentModel, listContainer);
                }
            }
        }
    }

    /**
     * item should be a row view from getView, whose tag is its ViewHolder. The bar is updated only
     * for a single book (not showBadge) whose id equals code. For example, with code "A" and a
     * recycled row now bound to "B", nothing changes.
     */
    public void updateProgress(View item, String code, int progress) {
        ViewHolder holder = getViewHolder(item);
        if (null != holder && !holder.currentModel.isShowBadge()
                && holder.currentModel.getId().equals(code)) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);
        }
    }

    public void hideProgress(View item, String code, boolean isFadeOut) {
        ViewHolder holder = getViewHolder(item);
        if (null != holder && !holder.currentModel.isShowBadge()
                && holder.currentModel.getId().equals(code)) {
            // When fading, the bar is hidden at once and the animation runs on it, but its
            // progress value is kept; the other branch resets it to 0.
            if (isFadeOut) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.startAnimation(fadeAnimation);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.setProgress(0);
            }
        }
    }

    /**
     * Returns null for views whose tag is not a ViewHolder, which makes both progress methods do
     * nothing.
     */
    private ViewHolder getViewHolder(View item) {
        Object tag = item.getTag();
        if (tag != null && tag instanceof ViewHolder) {
            return (ViewHolder) tag;
        }
        return null;
    }

    public void setClickListener(OnShelfAdapterClickListener group) {
        clickListener = group;
    }

}

/*
 * Binds ranking rows with a rounded cover loaded by Glide, an audio icon, a shortened author, an
 * optional category, a summary, a popularity count and a rank badge derived from the row position.
 * Tapping a row records a statistics point with the book id, the source id and type given to the
 * constructor and the bound position, then opens the book. The constructor's context is kept
 * separately for SkinManager lookups of the rank icons.
 */
package com.netease.library.ui.store.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.netease.Log.NTLog;
import com.netease.activity.util.ActivityUtil;
import com.netease.framework.SkinManager;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.view.GlideRoundTransform;

import java.util.List;

public class RankListAdapter extends BaseQuickAdapter<Subscribe, BaseViewHolder> {

    /**
     * Used only to fetch skin drawables. All other binding uses mContext.
     */
    private Context context;
    private int sourceId, sourceType;

    public RankListAdapter(Context context, List<Subscribe> data, int sourceId, int sourceType) {
        super(R.layout.item_view_rank_list_layout, data);
        this.context = context;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
    }

    @Override
    protected void convert(BaseViewHolder holder, Subscribe subscribe) {
        ImageView ivCover = holder.getView(R.id.iv_cover);
        int defaultCover = PRISActivitySetting.isDefaultSkin(this.mContext) ? R.drawable.book_cover_default_black : R.drawable.book_cover_default;
        // CenterCrop runs before the rounding, so the corners are cut on the cropped image, using
        // a radius of 2.
        Glide.with(this.mContext)
                .load(subscribe.getBookListCoverImage())
                .placeholder(defaultCover)
                .transform(new CenterCrop(), new GlideRoundTransform(this.mContext, 2))
                .into(ivCover);
        holder.setVisible(R.id.iv_play, subscribe.isAudioBook());
        holder.setText(R.id.tv_name, subscribe.getTitle());
        String author = subscribe.getBookAuthor();
        // Authors longer than five characters are cut to five plus an ellipsis, so ABCDEFG becomes
        // ABCDE.... A null or empty author stays as it is.
        author = !TextUtils.isEmpty(author) && author.length() > 5 ? author.substring(0, 5) + "..." : author;
        holder.setText(R.id.tv_author, author);
        // The divider and category are reset on every bind, so a recycled row does not keep the
        // previous book's category.
        if (!TextUtils.isEmpty(subscribe.getBookCategory())) {
            holder.getView(R.id.category_divider).setVisibility(View.VISIBLE);
            holder.setText(R.id.category, subscribe.getBookCategory());
        } else {
            holder.getView(R.id.category_divider).setVisibility(View.GONE);
            holder.setText(R.id.category, "");
        }
        holder.setText(R.id.tv_desc, subscribe.getContent());
        // The position is captured at bind time, so the reported position is where the row was
        // bound, even if it moved before the tap.
        final int position = holder.getLayoutPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MAStatistic.trackPoint("a4-11", subscribe.getId(),
                        String.valueOf(sourceId), String.valueOf(sourceType), String.valueOf(position));
                //跳转
                ActivityUtil.openBook(mContext, subscribe);
            }
        });
        //点击量
        try {
            // A count of zero or more is shown formatted, followed by a popularity label. A
            // negative count hides the view.
            if (Long.parseLong(subscribe.getSubscribe_ClicksCount()) >= 0) {
                holder.getView(R.id.hit).setVisibility(View.VISIBLE);
                holder.setText(R.id.hit, Util.formatCount(Long.parseLong(subscribe.getSubscribe_ClicksCount())) + "人气");
            } else {
                holder.getView(R.id.hit).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A null or non-numeric count throws while parsing. The count is then hidden, and the
            // rank below is still bound.
            holder.getView(R.id.hit).setVisibility(View.GONE);
            NTLog.error("RankListAdapter", e.getMessage());
        }
        bindRank(holder);
    }

    /**
     * 绑定排行
     *
     * @param next_holder viewholder
     */
    private void bindRank(BaseViewHolder next_holder) {
        // Positions here are zero-based, so the shown rank is the position plus one.
        int rank = next_holder.getLayoutPosition();

        next_holder.setVisible(R.id.iv_rank, rank >= 0 && rank < 100);
        next_holder.setVisible(R.id.tv_rank, rank >= 0 && rank < 100);
        // Positions above 99 hide both badges and stop here.
        if (rank > 99) {
            return;
        }
        //列表中图标
        Drawable drawable = SkinManager.getInstance(context).getDrawable2(R.drawable.ranking_top1);
        // Positions 0 to 2 take the first three medal icons from the current skin. From position 3
        // on, the text badge shows position + 1, so position 3 shows 4.
        switch (rank) {
            case 0:
                drawable = SkinManager.getInstance(context).getDrawable2(R.drawable.ranking_top1);
                break;
            case 1:
                drawable = SkinManager.getInstance(context).getDrawable2(R.drawable.ranking_top2);
                break;
            case 2:
                drawable = SkinManager.getInstance(context).getDrawable2(R.drawable.ranking_top3);
                break;
        }
        // For a shown rank, exactly one of the icon and the number is left visible.
        if (rank <= 2) {
            next_holder.setImageDrawable(R.id.iv_rank, drawable);
            next_holder.setVisible(R.id.iv_rank, true);
            next_holder.setVisible(R.id.tv_rank, false);
        } else {
            next_holder.setVisible(R.id.iv_rank, false);
            next_holder.setVisible(R.id.tv_rank, true);
            next_holder.setText(R.id.tv_rank, String.valueOf(rank + 1));
        }
    }


}

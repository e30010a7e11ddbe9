/*
 * Binds store book rows of three kinds, chosen by each Subscribe's item type: a blank placeholder,
 * a discount row and a ranking row. Every non-placeholder row gets a cover, name, author, summary
 * and a tap that records a statistics point and opens the book. The item type then selects
 * bindDiscount, which binds the tag icon and promotional text, or bindRank, which binds the
 * position badge. The layout registered for each type in the constructor must contain the view ids
 * its bind step reads.
 */
package com.netease.library.ui.store.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ResUtil;
import com.netease.library.ui.base.adapter.BaseMultiItemQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import imageloader.core.transformation.TransformHelper;
import imageloader.core.transformation.TransformationHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookListAdapter extends BaseMultiItemQuickAdapter<Subscribe, BaseViewHolder> {

    private int mode;

    public BookListAdapter(List<Subscribe> data) {
        super(data);
        // Each type number registered here must match the value Subscribe.getItemType returns for
        // rows that use that layout.
        addItemType(10, R.layout.view_book_store_book_empty_item);//空view占位
        addItemType(3, R.layout.view_book_store_book_horizontal_item);//优惠
        addItemType(8, R.layout.view_book_store_book_horizontal_rank_item_new);//排行榜
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void convert(BaseViewHolder holder, Subscribe subscribe) {
        int itemType = subscribe.getItemType();
        // Placeholder rows get no views bound and no click listener.
        if (itemType != 10) {//10为空View占位
            ImageView ivCover = holder.getView(R.id.iv_cover);

            // The fallback cover shown before and instead of the image depends on whether the
            // default skin is active.
            int defaultCover = PRISActivitySetting.isDefaultSkin(mContext) ? R.drawable.book_cover_default_black : R.drawable.book_cover_default;
            Map<TransformHelper.Param, Object> params = new HashMap<>();
            // The corner radius is 2dp, converted to pixels for this device.
            params.put(TransformHelper.Param.CornerType, Util.dpToPx(mContext, 2.0F));
            TransformationHolder[] holders = new TransformationHolder[] {
                    new TransformationHolder(TransformHelper.Func.RoundedCorners, params) };
            ImageUtilNew.loadImage(mContext, ivCover, subscribe.getBookListCoverImage(), defaultCover, holders);

            holder.setVisible(R.id.iv_play, subscribe.isAudioBook());//是否有声书
            holder.setText(R.id.tv_name, subscribe.getTitle());
            String author = subscribe.getBookAuthor();
            // With a category the line reads author / category. With an empty or null category it
            // shows only the author.
            holder.setText(R.id.tv_author, !TextUtils.isEmpty(subscribe.getBookCategory()) ?
                    author + " / " + subscribe.getBookCategory() : author);
            holder.setText(R.id.tv_desc, subscribe.getContent());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MAStatistic.trackPoint("a4-11", subscribe.getId());
                    //跳转
                    ActivityUtil.openBook(mContext, subscribe);
                }
            });
            // Any other item type keeps only the common fields bound above.
            switch (itemType) {
                case 3://优惠
                    bindDiscount(holder, subscribe);
                    break;
                case 8://排行榜
                    bindRank(holder);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 绑定优惠标签和理由
     *
     * @param next_holder viewholder
     * @param subscribe   对应bean
     */
    private void bindDiscount(BaseViewHolder next_holder, Subscribe subscribe) {
        //标签数据
        int tagId = ResUtil.getBookTagIconWithDiscount(subscribe.isIncomplete(),
                subscribe.hasBookReduce(),
                subscribe.hasBookSales(),
                subscribe.isBookFreeRead(),
                subscribe.hasBookShare(),
                subscribe.getBookDiscountDesc());
        //isIncomplete时不显示tag
        if (subscribe.isIncomplete()) {
            tagId = -1;
        }
        // A tag id of -1 hides the tag icon. The icon image is replaced only for a positive
        // resource id.
        next_holder.setVisible(R.id.iv_tag, tagId != -1);
        if (tagId > 0) {
            next_holder.setImageResource(R.id.iv_tag, tagId);
        }
        //理由
        next_holder.setVisible(R.id.tv_discount, !TextUtils.isEmpty(subscribe.getBookDiscountDesc()));
        if (!TextUtils.isEmpty(subscribe.getBookDiscountDesc())) {
            Spannable s = new SpannableString(subscribe.getBookDiscountDesc());
            // Only the last character of the text is resized to 8dp, so for a four-character text
            // the span covers index 3 to 4. The emptiness check above keeps the start index from
            // going negative.
            s.setSpan(new AbsoluteSizeSpan(Util.dpToPx(mContext, 8.0F)),
                    subscribe.getBookDiscountDesc().length() - 1,
                    subscribe.getBookDiscountDesc().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            next_holder.setText(R.id.tv_discount, s);
        }
    }

    /**
     * 绑定排行
     *
     * @param next_holder viewholder
     */
    private void bindRank(BaseViewHolder next_holder) {
        // The layout position is used directly as the rank, so position 0 shows no badge and
        // positions 1 to 99 do.
        int rank = next_holder.getLayoutPosition();
        next_holder.setVisible(R.id.iv_rank, rank > 0 && rank < 100);
        next_holder.setVisible(R.id.tv_rank, rank > 0 && rank < 100);
        if (rank > 99 || rank < 1) {
            return;
        }
        //列表中图标
        int resId = R.drawable.ranking_top1;
        // Ranks 1 to 3 get their own medal icon. Ranks 4 to 99 fall through with the default and
        // show the number as text, so position 7 shows "7".
        switch (rank) {
            case 1:
                resId = R.drawable.ranking_top1;
                break;
            case 2:
                resId = R.drawable.ranking_top2;
                break;
            case 3:
                resId = R.drawable.ranking_top3;
                break;
        }
        // For a shown rank, the icon and the number are never visible together.
        if (rank <= 3) {
            next_holder.setImageResource(R.id.iv_rank, resId);
            next_holder.setVisible(R.id.iv_rank, true);
            next_holder.setVisible(R.id.tv_rank, false);
        } else {
            next_holder.setVisible(R.id.iv_rank, false);
            next_holder.setVisible(R.id.tv_rank, true);
            next_holder.setText(R.id.tv_rank, String.valueOf(rank));
        }
    }

}

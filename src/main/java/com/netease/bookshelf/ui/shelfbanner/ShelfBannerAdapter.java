/*
 * Binds a list of ShelfBannerItem into banner pages of two view types, 0 and 1, each with its own
 * layout registered in the constructor. For every page, convert attaches a click handler that
 * passes the item and its index in the data list to the listener given to the constructor. For
 * type 1 it also fills a cover image, content text, play icon, read count and a bold title. Type 0
 * pages get only the click handler.
 */
package com.netease.bookshelf.ui.shelfbanner;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfBannerItem;
import com.netease.library.ui.base.adapter.BaseMultiItemQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.view.GlideRoundTransform;

import java.util.List;

public class ShelfBannerAdapter extends BaseMultiItemQuickAdapter<ShelfBannerItem, BaseViewHolder>{

    /**
     * Receives page taps; it may be null, in which case taps are ignored.
     */
    private ShelfBannerAdapter.OnItemViewClickListener listener;

    public ShelfBannerAdapter(ShelfBannerAdapter.OnItemViewClickListener listener, List<ShelfBannerItem> data) {
        super(data);
        this.listener = listener;
        addItemType(0, R.layout.bookshelf_module_shelf_banner_item_image);
        addItemType(1, R.layout.bookshelf_module_shelf_banner_item_book);
    }

    public interface OnItemViewClickListener {
        public void onItemClick(ShelfBannerItem item, int position);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ShelfBannerItem item) {
        // The layout position can exceed the data size, so a modulo folds it back into the list:
        // with 5 items, layout position 7 reports index 2. The value is captured once per bind and
        // used by the click handler.
        final int position = helper.getLayoutPosition() % getData().size();
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }

        });

        switch (helper.getItemViewType()) {
            case 1:
                ImageView coverImageView = (ImageView) helper.getView(R.id.bookshelf_module_cover);
                // The cover is center-cropped first and then passed through GlideRoundTransform,
                // in that order.
                Glide.with(mContext).load(item.getImageUrl())
                        .transform(
                                new BitmapTransformation[]{new CenterCrop(), new GlideRoundTransform(mContext, 2)})
                        .into(coverImageView);

                TextView contentView = (TextView) helper.getView(R.id.bookshelf_module_content);
                contentView.setText(item.getContent());
                ImageView playImageView = (ImageView) helper.getView(R.id.iv_play);
                if (item.isPlayable()) {
                    playImageView.setVisibility(View.VISIBLE);
                } else {
                    playImageView.setVisibility(View.GONE);
                }
                TextView readCountView = (TextView) helper.getView(R.id.read_count);
                String readCountStr = item.getReadCount();
                // An empty or null read count hides its view with GONE, so the view takes no
                // space.
                if (!TextUtils.isEmpty(readCountStr)) {
                    readCountView.setVisibility(View.VISIBLE);
                    readCountView.setText(readCountStr);
                } else {
                    readCountView.setVisibility(View.GONE);
                }
                TextView titleView = (TextView) helper.getView(R.id.bookshelf_module_booktitle);
                String title = item.getTitle();
                // shorten long titles when a read count is shown beside them
                if (!TextUtils.isEmpty(title) && title.length() > 12
                        && !TextUtils.isEmpty(readCountStr)) {
                    // Example: a 15-character title with a read count becomes its first 11
                    // characters plus "...", 14 characters in all; a title of exactly 12
                    // characters is left whole.
                    title = title.substring(0, 11) + "...";
                }
                titleView.setText(title);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            default:
                break;
        }

    }

}

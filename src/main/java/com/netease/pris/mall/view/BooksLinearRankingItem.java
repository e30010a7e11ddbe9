/*
 * One row of a ranked book list. It shows the book's title and a rank badge in the cover image,
 * chosen from the zero-based rank the caller passes with the book. onFinishInflate must have found
 * both views before bindData is called, since bindData writes to them directly.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;

public class BooksLinearRankingItem extends RelativeLayout {
    private TextView titleText;

    private ImageView coverImage;

    public BooksLinearRankingItem(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.title_text);
        coverImage = (ImageView) findViewById(R.id.cover_image);
    }

    /**
     * book must not be null, because its title is read before anything else.
     */
    public void bindData(Subscribe book,int rank) {
        titleText.setText(book.getTitle());
        Drawable drawable = null;
        if (rank == 0) {
            drawable = SkinManager.getInstance(getContext()).getDrawable(R.drawable.mall_discover_rank_item_1);
        }else if (rank == 1) {
            drawable = SkinManager.getInstance(getContext()).getDrawable(R.drawable.mall_discover_rank_item_2);
        }else if (rank == 2) {
            drawable = SkinManager.getInstance(getContext()).getDrawable(R.drawable.mall_discover_rank_item_3);
        }else {
            drawable = SkinManager.getInstance(getContext()).getDrawable(R.drawable.mall_discover_rank_item_3);
        }

        // The null check means a missing drawable from the skin leaves the previous badge in
        // place.
        if (drawable != null) {
            coverImage.setImageDrawable(drawable);
        }
    }
}

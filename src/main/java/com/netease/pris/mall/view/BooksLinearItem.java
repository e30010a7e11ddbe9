/*
 * Renders a book row: a rounded-corner cover, the title, an "author / category" line, a content
 * summary, an optional tag icon and an audio-book marker. The rounding parameters are built once
 * in the constructor and reused for every image request. setData reloads the cover only when the
 * URL changes or no drawable is present, and it rewrites all the text fields on every call.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.framework.SkinManager;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.Util;

import imageloader.core.loader.CacheStrategy;
import imageloader.core.transformation.TransformHelper;

import java.util.HashMap;
import java.util.Map;

public class BooksLinearItem extends RelativeLayout {
    private UrlImageView coverView;
    private TextView titleView;
    private TextView authorView;
    private TextView contentView;
    private ImageView tagIconView; //书籍标签
    private RelativeLayout wrapView;
    private ImageView playIconView; //有声读物标识
    private Context context;
    /**
     * Holds a single corner radius of 2dp converted to pixels. It is passed to every cover request
     * as the RoundedCorners transform.
     */
    private Map<TransformHelper.Param, Object> transformParams;

    public BooksLinearItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        transformParams = new HashMap<>();
        transformParams.put(TransformHelper.Param.Radius, Util.dpToPx(context,2));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (UrlImageView) findViewById(R.id.book_cover);
        titleView = (TextView) findViewById(R.id.book_title);
        authorView = (TextView) findViewById(R.id.book_author);
        contentView = (TextView) findViewById(R.id.book_content);
        tagIconView = (ImageView) findViewById(R.id.tag_icon);
        wrapView = (RelativeLayout) findViewById(R.id.wrap_view);
        playIconView = (ImageView) findViewById(R.id.iv_play);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setData(Subscribe subscribe) {
        // Rebinding the same book whose cover is already showing skips the reload, which avoids a
        // flash of the loading image. A missing drawable forces a reload even when the URL
        // matches.
        if (!coverView.isSameUrl(subscribe.getSourceListCoverImage())
                || coverView.getDrawable() == null) {
            // This drawable shows at once. The loader's own placeholder, set below, depends on the
            // skin: loading_book_black on the default skin, loading_book otherwise.
            coverView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.loading_book));
            coverView.setImageNeedBackground(true);
            coverView.setNeedAlphaAnimation(true);

            // The request asks for a 72dp by 101dp image, converted to pixels, and caches the
            // source image.
            ImageLoader.get(context)
                    .load(subscribe.getSourceListCoverImage())
                    .target(coverView)
                    .urlWidth(Util.dpToPx(context, 72f))
                    .urlHeight(Util.dpToPx(context, 101))
                    .place(PRISActivitySetting.isDefaultSkin(context)
                            ? R.drawable.loading_book_black : R.drawable.loading_book)
                    .transform(TransformHelper.Func.RoundedCorners, transformParams)
                    .cacheStrategy(CacheStrategy.SOURCE)
                    .request();
        }

        titleView.setText(subscribe.getTitle());
        // Unlike the sibling rows, this one puts spaces around the slash, for example "Author /
        // Category".
        authorView.setText(String.format("%s / %s", subscribe.getBookAuthor(),
                subscribe.getBookCategory()));
        contentView.setText(subscribe.getContent());
        // tag icon
        int iconId = ResUtil.getBookTagIcon(subscribe.isIncomplete(), subscribe.hasBookReduce(),
                subscribe.hasBookSales(),
                subscribe.isBookFreeRead(), subscribe.hasBookShare());
        if (iconId != -1) {
            tagIconView.setVisibility(VISIBLE);
            tagIconView.setImageResource(iconId);
        } else {
            tagIconView.setVisibility(GONE);
        }

        playIconView.setVisibility(subscribe.isAudioBook() ? VISIBLE : GONE);
    }
}

/*
 * Renders a ranking-list row: a cover, the title, an "author/category" line, the content and a
 * rank badge. The badge number and background come from the 0-based position passed to bind. The
 * background is mapped through SkinManager, so it follows the current skin.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.util.ImageUtilNew;

public class BooksLinearRankingDetailItem extends RelativeLayout {
    private UrlImageView coverView;
    private TextView titleView;
    private TextView authorView;
    private TextView contentView;
    private TextView rankView;
    private final Context context;

    public BooksLinearRankingDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (UrlImageView) findViewById(R.id.book_cover);
        titleView = (TextView) findViewById(R.id.book_title);
        authorView = (TextView) findViewById(R.id.book_author);
        contentView = (TextView) findViewById(R.id.book_content);
        rankView = (TextView) findViewById(R.id.tag_icon_title);
    }

    public void bind(Subscribe subscribe,int position){
        // Same rule as the other book rows: reload only when the URL differs or no drawable is
        // showing.
        if (!coverView.isSameUrl(subscribe.getSourceListCoverImage())
                || coverView.getDrawable() == null) {
            coverView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.loading_book));
            coverView.setImageNeedBackground(true);
            coverView.setNeedAlphaAnimation(true);

            ImageUtilNew.loadImage(context, coverView, subscribe.getSourceListCoverImage(),R.drawable.loading_book);
        }

        titleView.setText(subscribe.getTitle());
        authorView.setText(String.format("%s/%s", subscribe.getBookAuthor(),
                subscribe.getBookCategory()));
        contentView.setText(subscribe.getContent());

        // 前三才显示不同字样。
        int bgId;
        // Positions 0, 1 and 2 get their own backgrounds, and every later position shares the
        // fourth. Example: position 7 uses icon_four_ranking_list.
        if(position == 0) {
            bgId = SkinManager.getInstance(context).mapResourceId(R.drawable.icon_one_ranking_list);
        }else if (position == 1) {
            bgId = SkinManager.getInstance(context).mapResourceId(R.drawable.icon_two_ranking_list);
        } else if (position == 2) {
            bgId = SkinManager.getInstance(context).mapResourceId((R.drawable.icon_three_ranking_list));
        } else{
            bgId = SkinManager.getInstance(context).mapResourceId(R.drawable.icon_four_ranking_list);
        }
        rankView.setBackgroundResource(bgId);

        // Converts to a 1-based rank: position 0 shows "1".
        rankView.setText(String.valueOf(position +1));

        // The badge is visible up to position 98, which shows "99". Position 99 would show "100",
        // so it and every later position are hidden.
        if(position >98){
            rankView.setVisibility(View.GONE);
        }else{
            rankView.setVisibility(View.VISIBLE);
        }

    }
}

/*
 * Caches the child views of one list row, looked up once when the holder is built, so code that
 * binds the row can set them without searching the view tree again. The fields are package-private
 * and are read directly by code in the same package. They cover the commenter, the comment text
 * and quoted original, a book cover with play icon, book name and author text, and a gap view.
 */
package com.netease.pris.mall.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.framework.ShadowImageView;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;

class WonderfulViewHolder extends RecyclerView.ViewHolder {
    /**
     * Each field stays null until the constructor assigns it and is never reassigned afterwards.
     */
    ShadowImageView commentImage;

    ImageView vipIcon;

    TextView commentName;

    ImageView masterIcon;

    TextView levelText;

    TextView replyName;

    TextView commentTime;

    View praisePanel;

    TextView contentText;

    TextView origContent;

    View origContainer;

    View origDeleteStatus;

    View coverRegion;

    View bookCoverContainer;

    UrlImageView bookCover;
    ImageView playIcon;

    View bookNameRegion;

    TextView coverBookName;

    TextView bookTitle;

    TextView bookAuthorDesc;
    View gapView;

    public WonderfulViewHolder(View itemView) {
        // Each lookup searches only this row's itemView; an id missing from the inflated layout
        // leaves its field null, so binding code must not assume every field is present.
        super(itemView);
        commentImage = itemView.findViewById(R.id.article_comment_image);
        vipIcon = itemView.findViewById(R.id.icon_vip_icon);
        commentName = itemView.findViewById(R.id.article_comment_name);
        masterIcon = itemView.findViewById(R.id.icon_master);
        levelText = itemView.findViewById(R.id.textView_level);
        replyName = itemView.findViewById(R.id.article_comment_replyname);
        commentTime = itemView.findViewById(R.id.article_comment_time);
        praisePanel = itemView.findViewById(R.id.article_comment_praise_panel);
        contentText = itemView.findViewById(R.id.textView_content);
        origContent = itemView.findViewById(R.id.orig_comment_content);
        origContainer = itemView.findViewById(R.id.orig_comment_container);
        origDeleteStatus = itemView.findViewById(R.id.orig_delete_status);
        coverRegion = itemView.findViewById(R.id.linearLayout_cover_region);
        // The cover container, the cover image and the play icon are separate fields so that
        // binding code can show or hide the container independently of the image it holds.
        bookCoverContainer = itemView
                .findViewById(R.id.relativeLayout_book_cover);
        bookCover = itemView.findViewById(R.id.urlImageView_book_cover);
        playIcon = itemView.findViewById(R.id.iv_play);
        bookNameRegion = itemView
                .findViewById(R.id.linearLayout_book_name_region);
        coverBookName = itemView.findViewById(R.id.textView_cover_book_name);
        bookTitle = itemView.findViewById(R.id.textView_subscribe_or_book_title);
        bookAuthorDesc = itemView.findViewById(R.id.tv_book_author_and_type_desc);
        gapView = itemView.findViewById(R.id.view_gap);
    }
}

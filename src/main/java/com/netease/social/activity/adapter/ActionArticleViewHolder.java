/*
 * Holds the views of one article row. inflateView inflates the layout once and caches its child
 * views, and bindArticle fills them from an ArticleInfo; bindArticle does nothing until
 * inflateView has run. Covers load asynchronously, and each request remembers which article it was
 * made for. If the holder has been rebound to another article by the time the image arrives, the
 * result is dropped so a recycled row never shows a stale cover.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.ShadowImageView;
import com.netease.pris.R;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.ArticleInfo;
import com.netease.social.widget.MultiLineEllipsisTextView;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.Date;

/**
 * 动态文章ViewHolder
 */
public class ActionArticleViewHolder {

	private Context context;
	private View rootView;
	private final int layoutId = R.layout.social_action_article_item;
	private int coverWidth;
	private int coverHeight;

	public MultiLineEllipsisTextView titleView;
	public TextView timeView;
	public TextView sourceView;
	public ShadowImageView coverImage;
	public FrameLayout coverLayout;
	public TextView commentCountView;
	public TextView praiseCountView;

	private ArticleInfo articleInfo;
	public AppActionInfo actionInfo;
	
	public boolean checked = false;

	public ActionArticleViewHolder(Context context) {
		this.context = context;
		rootView = null;

		int margin = this.context.getResources().getDimensionPixelSize(R.dimen.sub_default_icon_image_multi_margin);
		int leftRightPadding = this.context.getResources()
				.getDimensionPixelSize(R.dimen.sub_default_multi_images_leftright);
		int maxWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		// A third of the screen width, after removing padding on both sides and two gaps between
		// items. For example, width 1080, padding 30 and margin 10 give (1080 - 60 - 20) / 3 =
		// 333, and a height of 333 * 0.8 truncated to 266.
		coverWidth = (maxWidth - 2 * leftRightPadding - margin * 2) / 3;
		coverHeight = (int) (coverWidth * 0.8f);
	}

	/**
	 * Inflates without a parent and caches the result; later calls return the same root. The
	 * holder is stored as the root's tag so it can be found again from a recycled view.
	 */
	public View inflateView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
			titleView = (MultiLineEllipsisTextView) rootView.findViewById(R.id.article_title);
			titleView.setMaxLines(2);
			timeView = (TextView) rootView.findViewById(R.id.article_time);
			sourceView = (TextView) rootView.findViewById(R.id.article_source);
			coverImage = (ShadowImageView) rootView.findViewById(R.id.article_cover);
			coverLayout = (FrameLayout) rootView.findViewById(R.id.article_cover_layout);
			commentCountView = (TextView) rootView.findViewById(R.id.article_comment_count);
			praiseCountView = (TextView) rootView.findViewById(R.id.article_praise_count);
			rootView.setTag(this);
		}
		return rootView;
	}

	public void bindArticle(ArticleInfo articleInfo, AppActionInfo actionInfo) {
		if (articleInfo == null || rootView == null) {
			return;
		}
		// articleInfo must be assigned before loadCover runs, because loadCover snapshots it as
		// the identity to check when the image arrives.
		this.articleInfo = articleInfo;
		this.actionInfo = actionInfo;
		// 封面
		loadCover(articleInfo.getCoverImage());
		// 标题
		titleView.setText(articleInfo.getTitle());
		// 日期
		String time = TimeUtil.formatRelativeDate(context, new Date(articleInfo.getTime()));
		timeView.setText(time);
		// 来源
		sourceView.setText(articleInfo.getSource());
		// 评论数
		setCountText(articleInfo.getCommentCount(), commentCountView);
		// 点赞数
		setCountText(articleInfo.getPraiseCount(), praiseCountView);
	}

	private void loadCover(String imageUrl) {
		if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
			coverLayout.setVisibility(View.GONE);
		}
		else {
			coverLayout.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the cover's space but hides the previous bitmap until the new one
			// loads.
			coverImage.setVisibility(View.INVISIBLE);
			final ArticleInfo requestedArticle = articleInfo;
			ImageUtilNew.loadBitmap(context, imageUrl, new LoadCompleteCallback() {
				@Override
				public void onLoadComplete(Object obj) {
					// A reference comparison: a callback from an earlier bind finds a different
					// articleInfo and returns without touching the views.
					if (requestedArticle != ActionArticleViewHolder.this.articleInfo) {
						return;
					}
					Bitmap cover = (Bitmap)obj;
					showCover(cover);
				}

				@Override
				public void onLoadFailed(Exception ex) {
					if (requestedArticle != ActionArticleViewHolder.this.articleInfo) {
						return;
					}
					coverImage.setVisibility(View.INVISIBLE);
				}

				public void showCover(Bitmap cover) {
					// A null bitmap hides the image but keeps the cover layout visible.
					if (cover != null) {
						coverImage.setVisibility(View.VISIBLE);
						coverImage.setImageBitmapAnimated(cover, false);
					}
					else {
						coverImage.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Zero or negative counts hide the view entirely instead of showing 0.
	 */
	private void setCountText(int count, TextView countView) {
		if (count <= 0) {
			countView.setVisibility(View.GONE);
		}
		else {
			countView.setVisibility(View.VISIBLE);
			countView.setText(String.valueOf(count));
		}
	}
}

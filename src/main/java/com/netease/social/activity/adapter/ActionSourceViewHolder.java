/*
 * Shows one source card: a cover image, a two-line title, subscriber and comment counts, and a
 * rating. getView inflates the layout once and caches the child views; bind returns early until
 * that has happened, so getView must be called first. bind saves the data and starts an
 * asynchronous cover load; the load callback shows the bitmap only if the holder is still bound to
 * the same SourceInfo, so a reused view does not show a late cover from earlier data.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.pris.R;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.SourceInfo;
import com.netease.social.widget.MultiLineEllipsisTextView;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

/**
 * 期刊类型
 */
public class ActionSourceViewHolder {

	// 根view
	private View rootView;
	// 显示期刊封面
	public ShadowImageView coverImage;
	// 显示封面的容器
	public FrameLayout coverLayout;
	
	// 显示期刊标题
	public MultiLineEllipsisTextView titleView;
	// 显示期刊订阅数
	public TextView subscribeCountView;
	// 显示期刊评论数
	public TextView commentCountView;
	
	// 显示期刊评分
	public RatingBar ratingBar;
	
	private Context context;
	/**
	 * Also serves as the identity check for cover callbacks: a callback compares it with the
	 * SourceInfo it captured.
	 */
	private SourceInfo sourceInfo;
	// 所关联的列表项的数据
	public AppActionInfo actionInfo;
	private final int layoutId = R.layout.social_action_source_item;
	private int coverWidth = 0;
	private int coverHeight = 0;
	
	// 是否暗化
	public boolean dimmed = false;
	
	/**
	 * 构造函数
	 */
	public ActionSourceViewHolder(Context context) {
		this.context = context;
		coverWidth = context.getResources().getDimensionPixelSize(R.dimen.social_image_action_source_cover_width);
		coverHeight = context.getResources().getDimensionPixelSize(R.dimen.social_image_action_source_cover_height);
	}
	
	/**
	 * 返回象征期刊的view
	 */
	public View getView() {
		if (rootView == null) {
			// Inflated without a parent; ActionItemViewHolder later adds it to its target
			// container.
			rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
			
			coverImage = (ShadowImageView) rootView.findViewById(R.id.source_cover);
			coverLayout = (FrameLayout) rootView.findViewById(R.id.source_cover_layout);
			
			titleView = (MultiLineEllipsisTextView) rootView.findViewById(R.id.source_title);
			titleView.setMaxLines(2);
			subscribeCountView = (TextView) rootView.findViewById(R.id.source_subscribe_count);
			commentCountView = (TextView) rootView.findViewById(R.id.source_comment_count);
			ratingBar = (RatingBar) rootView.findViewById(R.id.source_ratingbar);
			
			// Lets code holding only the view get this holder back.
			rootView.setTag(this);
		}
		return rootView;
	}
	
	/**
	 * 绑定数据
	 * 
	 * @param sourceInfo 期刊数据
	 * @param actionInfo list item数据
	 */
	public void bind(SourceInfo sourceInfo, AppActionInfo actionInfo) {
		// A null source leaves the previous data on screen.
		if (sourceInfo == null || rootView == null) {
			return;
		}
		
		// sourceInfo must be assigned before loadCover, which captures it as the current binding.
		this.sourceInfo = sourceInfo;
		this.actionInfo = actionInfo;
		loadCover(sourceInfo.getCover());
		titleView.setText(sourceInfo.getTitle());
		subscribeCountView.setText(context.getString(R.string.subscribe_count, Integer.valueOf(sourceInfo.getSubCount())));
		setCommentCount(sourceInfo.getCommentCount());
		ratingBar.setRating(sourceInfo.getGrade());
	}
	
	/**
	 * 加载封面
	 * @param url 封面地址
	 */
	private void loadCover(String url) {
		if (url == null || TextUtils.isEmpty(url)) {
			coverLayout.setVisibility(View.GONE);
		} else {
			coverLayout.setVisibility(View.VISIBLE);
			// Captured so the callbacks can tell whether the holder has been rebound since this
			// load started.
			final SourceInfo boundInfo = sourceInfo;
			ImageUtilNew.loadImage(context, url, new LoadCompleteCallback() {
				@Override
				public void onLoadComplete(Object obj) {
					// A result for an earlier binding is dropped, so it cannot overwrite the
					// current cover.
					if (boundInfo != ActionSourceViewHolder.this.sourceInfo) {
						return;
					}
					setCoverBitmap((Bitmap) obj);
				}
				
				@Override
				public void onLoadFailed(Exception e) {
					if (boundInfo != ActionSourceViewHolder.this.sourceInfo) {
						return;
					}
					coverImage.setVisibility(View.INVISIBLE);
				}
				
				public void setCoverBitmap(Bitmap bitmap) {
					if (bitmap != null) {
						coverImage.setVisibility(View.VISIBLE);
						coverImage.setImageBitmapAnimated(bitmap, false);
					} else {
						coverImage.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * 显示评论数
	 * 
	 * @param commentCount 评论数
	 */
	private void setCommentCount(int commentCount) {
		// A count of zero or less hides the view instead of showing 0.
		if (commentCount > 0) {
			commentCountView.setVisibility(View.VISIBLE);
			commentCountView.setText(String.valueOf(commentCount));
		} else {
			commentCountView.setVisibility(View.GONE);
		}
	}
}

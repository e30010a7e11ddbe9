/*
 * Fills one book row from a BookInfo: cover, title, author or upload details, category, rating, a
 * count and a tag icon. inflateView must run first to create and cache the child views; until then
 * bindBook returns without doing anything. Covers load asynchronously and are keyed by URL.
 * coverUrl holds the latest requested URL, and any callback whose URL no longer matches is
 * ignored, so a reused row shows only its current book's cover.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.framework.ShadowImageView;
import com.netease.pris.R;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.social.widget.MultiLineEllipsisTextView;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

/**
 * 动态书ViewHolder
 */
public class ActionBookViewHolder {

	private Context context;
	private View rootView;
	private final int layoutId = R.layout.social_action_book_item;

	public FrameLayout coverLayout;
	public ShadowImageView coverImage;
	public ImageView coverIcon;
	public MultiLineEllipsisTextView coverTextView;
	public MultiLineEllipsisTextView titleView;
	public TextView authorView;
	public TextView categoryView;
	public TextView commentCountView;
	public RatingBar ratingBar;
	public TextView shareView;

	public AppActionInfo actionInfo;

	public boolean checked = false;

	/**
	 * The URL of the latest loadCover call; load callbacks compare their own URL with it to
	 * discard stale results.
	 */
	private String coverUrl;

	public ActionBookViewHolder(Context context) {
		this.context = context;
		rootView = null;
	}

	public View inflateView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
			coverLayout = (FrameLayout) rootView.findViewById(R.id.cover_layout);
			coverImage = (ShadowImageView) rootView.findViewById(R.id.book_cover);
			coverIcon = (ImageView) rootView.findViewById(R.id.book_cover_icon);
			coverTextView = (MultiLineEllipsisTextView) rootView.findViewById(R.id.book_cover_text);
			titleView = (MultiLineEllipsisTextView) rootView.findViewById(R.id.book_title);
			titleView.setMaxLines(2);
			authorView = (TextView) rootView.findViewById(R.id.book_author);
			categoryView = (TextView) rootView.findViewById(R.id.book_category);
			commentCountView = (TextView) rootView.findViewById(R.id.book_comment_count);
			ratingBar = (RatingBar) rootView.findViewById(R.id.book_ratingbar);
			shareView = (TextView) rootView.findViewById(R.id.book_share);
			rootView.setTag(this);
		}
		return rootView;
	}

	public void bindBook(BookInfo bookInfo, AppActionInfo actionInfo) {
		if (bookInfo == null || rootView == null) {
			return;
		}
		this.actionInfo = actionInfo;
		loadCover(bookInfo.getCoverUrl());
		titleView.setText(bookInfo.getTitle());
		// Books marked isDefaultPic get the title drawn as two-line text over the cover area.
		if (bookInfo.isDefaultPic()) {
			coverTextView.setVisibility(View.VISIBLE);
			coverTextView.setMaxLines(2);
			coverTextView.setText(bookInfo.getTitle());
		}
		else {
			coverTextView.setVisibility(View.GONE);
		}
		String author = bookInfo.getAuthor();
		if (TextUtils.isEmpty(author)) {
			authorView.setVisibility(View.GONE);
		}
		else {
			authorView.setVisibility(View.VISIBLE);
			authorView.setText(author);
		}
		String category = bookInfo.getCategory();
		if (TextUtils.isEmpty(category)) {
			categoryView.setVisibility(View.GONE);
		}
		else {
			categoryView.setVisibility(View.VISIBLE);
			categoryView.setText(category);
		}
		// Uploaded books overwrite the author line with file size and download count, so this
		// block must come after the author block. When the signed-in account is the sharer, the
		// share label shows book_my_share. Otherwise it names the sharer, unless the name is empty
		// or the book is deleted or public.
		if (bookInfo.isUpload()) {
			authorView.setVisibility(View.VISIBLE);
			String des = context.getResources().getString(R.string.public_book_description, Util.formatFileSize(bookInfo.getSize()),
					bookInfo.getDownloadTimes());
			authorView.setText(des);
			String sharerUserId = bookInfo.getSharerUserId();
			String myAccountId = PRISService.getInstance().getResolvedAccount();
			// myAccountId is null-checked first, so with no resolved account the code falls
			// through to the sharer branch.
			if (myAccountId != null && myAccountId.equals(sharerUserId)) {
				shareView.setVisibility(View.VISIBLE);
				shareView.setText(R.string.book_my_share);
			}
			else {
				String sharer = bookInfo.getSharer();
				if (TextUtils.isEmpty(sharer) || bookInfo.isDeleted() || bookInfo.isPublic()) {
					shareView.setVisibility(View.GONE);
				}
				else {
					shareView.setVisibility(View.VISIBLE);
					shareView.setText(context.getResources().getString(R.string.public_book_sharer, sharer));
				}
			}
		}
		else {
			shareView.setVisibility(View.GONE);
		}
		// 评分
		ratingBar.setRating(bookInfo.getGrade());
		// 评论数
		setCommentCount(bookInfo.getAccessTimes());
		// 标签
		setIcon(bookInfo);
	}

	private void setIcon(BookInfo bookInfo) {
		// Only the reduce and sales flags vary; the other three arguments are fixed false. The
		// icon is hidden when the call returns -1.
		int icon = ResUtil.getBookTagIcon(false, bookInfo.isReduce(), bookInfo.isSales(), false, false);
		if (icon != -1) {
			coverIcon.setVisibility(View.VISIBLE);
			coverIcon.setImageResource(icon);
		}
		else {
			coverIcon.setVisibility(View.GONE);
		}
	}

	private void loadCover(final String imageUrl) {
		// Recorded before the empty-URL check, so an empty or null URL also invalidates any load
		// still pending from a previous bind.
		coverUrl = imageUrl;
		if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
			coverLayout.setVisibility(View.GONE);
		}
		else {
			coverLayout.setVisibility(View.VISIBLE);
			coverImage.setVisibility(View.INVISIBLE);
			ImageUtilNew.loadBitmap(context, imageUrl, new LoadCompleteCallback() {
				@Override
				public void onLoadComplete(Object obj) {
					// imageUrl is non-null here, because a null URL never starts a load, so equals
					// is called on it rather than on coverUrl, which may be null.
					if (!imageUrl.equals(coverUrl)) {
						return;
					}
					Bitmap cover = (Bitmap)obj;
					showCover(cover);
				}

				@Override
				public void onLoadFailed(Exception ex) {
					if (!imageUrl.equals(coverUrl)) {
						return;
					}
					coverImage.setVisibility(View.INVISIBLE);
				}

				public void showCover(Bitmap cover) {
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

	private void setCommentCount(int count) {
		if (count <= 0) {
			commentCountView.setVisibility(View.GONE);
		}
		else {
			commentCountView.setVisibility(View.VISIBLE);
			commentCountView.setText(String.valueOf(count));
		}
	}
}

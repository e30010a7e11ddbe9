/*
 * Shows up to three book covers in one row and opens the public book list for a user when the row
 * is tapped. inflateView builds and caches the layout once. bindBooks then fills one, two or three
 * slots and hides the rest, and bindBook chooses between a loaded cover image and the title drawn
 * as text.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.social.data.BookInfo;
import com.netease.social.activity.PublicBookListActivity;
import com.netease.social.widget.MultiLineEllipsisTextView;
import com.netease.util.ImageUtilNew;

import java.util.List;

/**
 * 动态书架ViewHolder
 */
public class ActionBookShelfViewHolder {

	private Context context;
	private View rootView;
	private final int layoutId = R.layout.social_action_book_shelf;

	public LinearLayout bookLayout1;
	public LinearLayout bookLayout2;
	public LinearLayout bookLayout3;

	private int firstIndex;
	private int secondIndex;

	public ActionBookShelfViewHolder(Context context) {
		this.context = context;
		rootView = null;
		firstIndex = -1;
		secondIndex = -1;
	}

	public View inflateView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
			bookLayout1 = (LinearLayout) rootView.findViewById(R.id.book1);
			bookLayout2 = (LinearLayout) rootView.findViewById(R.id.book2);
			bookLayout3 = (LinearLayout) rootView.findViewById(R.id.book3);
			rootView.setTag(this);
		}
		return rootView;
	}

	/**
	 * With one or two books the unused slots become INVISIBLE, so the filled slots keep their
	 * positions; three or more books show only the first three. An empty list binds no slot and
	 * leaves the slots' earlier visibility as it was. The row's click listener is replaced on
	 * every bind with the current uid and count.
	 */
	public void bindBooks(final int count, List<BookInfo> bookInfos, final String uid) {
		if (rootView == null) {
			return;
		}
		int size = bookInfos.size();
		if (size == 1) {
			bindBook(bookLayout1, bookInfos.get(0));
			bookLayout2.setVisibility(View.INVISIBLE);
			bookLayout3.setVisibility(View.INVISIBLE);
		}
		else if (size == 2) {
			bindBook(bookLayout1, bookInfos.get(0));
			bindBook(bookLayout2, bookInfos.get(1));
			bookLayout3.setVisibility(View.INVISIBLE);
		}
		else if (size >= 3) {
			bindBook(bookLayout1, bookInfos.get(0));
			bindBook(bookLayout2, bookInfos.get(1));
			bindBook(bookLayout3, bookInfos.get(2));
		}
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublicBookListActivity.start(context, uid, count);
			}
		});
	}

	/**
	 * Books marked isDefaultPic hide the image and show the title as two-line text in the cover
	 * area. The name below the cover is set in both cases.
	 */
	private void bindBook(LinearLayout layout, BookInfo info) {
		layout.setVisibility(View.VISIBLE);
		UrlImageView ivPic = (UrlImageView) layout.findViewById(R.id.book_cover);
		TextView tvTitle = (TextView) layout.findViewById(R.id.book_name);
		MultiLineEllipsisTextView textTitle = (MultiLineEllipsisTextView) layout.findViewById(R.id.book_cover_text);
		if (info.isDefaultPic()) {
			ivPic.setVisibility(View.GONE);
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setMaxLines(2);
			textTitle.setText(info.getTitle());
		}
		else {
			loadCover(info.getCoverUrl(), ivPic);
			textTitle.setVisibility(View.GONE);
		}
		tvTitle.setText(info.getTitle());
	}

	private void loadCover(String imageUrl, UrlImageView bitmapImage) {
		// Clearing the drawable first stops a recycled slot from showing the previous book's cover
		// while the new one loads.
		bitmapImage.setImageDrawable(null);
		if (TextUtils.isEmpty(imageUrl)) {
			bitmapImage.setVisibility(View.GONE);
		}
		else {
			bitmapImage.setVisibility(View.VISIBLE);
			bitmapImage.setImageNeedBackground(true);
			ImageUtilNew.loadImage(context, bitmapImage, imageUrl);
		}
	}
}

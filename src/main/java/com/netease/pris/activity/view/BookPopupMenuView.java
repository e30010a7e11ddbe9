/*
 * Full-size overlay holding the text-selection popup. It has menu buttons (copy, dictionary, note,
 * search, share, report, correction, optional comment) and a scrollable translation area with
 * pinyin, phonetic, translation, encyclopedia and "more" rows. The caller drives it:
 * setMarkContent, then the progress bar, fail text and translation-area toggles, then
 * setTranslation when a PrisTranslation arrives, and finally showAt to attach the content next to
 * the selection rectangle. Menu clicks become codes for OnPopMenuSelectListener, except the "more"
 * link, which opens the browser itself. A press reaching the overlay notifies OnRemoveListener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.atom.data.PrisTranslation;
import com.netease.pris.util.Util;

public class BookPopupMenuView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Width of the left selection handle drawable at screen density, plus 5dp. showAt keeps at
	 * least this gap below rect.top when the menu overlaps the selection.
	 */
	int popupOffset;
	Context context;
	
	OnRemoveListener removeListener;
	OnPopMenuSelectListener popMenuSelectListener;
	
	// 最大高度
	int maxHeight = 20;
	/**
	 * Cap on the translation scroll height. showAt also reserves this much extra height whether or
	 * not the area is open.
	 */
	int maxTranslationHeight;
	
	int margin;
	
	View contentView;
	TextView contentText;
	
	ScrollView translationScroll;
	View translationLayout;
	TextView pinyinText, soundmarkText, translationText, baikeText, moreText, failText;
	View moreLayout;
	ProgressBar progressBar;
	
	View otherMenuLayout;
	
	/**
	 * Set to true by setTranslation on a usable result and never cleared here, so it reports
	 * whether any usable translation has arrived.
	 */
	boolean hasTranslation;
	/**
	 * Stays null until a translation carries both "more" text and a link.
	 */
	String moreLink;
	
	private boolean showComment;
	private boolean showShare;
	
	public BookPopupMenuView(Context context,boolean showComment, boolean showShare) {
		super(context);
		this.context = context;
		this.showComment = showComment;
		this.showShare = showShare;
		initViews();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		margin = getResources().getDimensionPixelSize(R.dimen.book_pop_menu_left_and_right_margin);
		maxTranslationHeight = getResources().getDimensionPixelSize(R.dimen.book_pop_menu_translation_area_max_height);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the drawable's bounds and densities are read; no pixels are decoded. The width is
		// scaled by target density over resource density and rounded. For example, outWidth 40 at
		// inDensity 160 and inTargetDensity 320 gives 40*2.0+0.5 = 80.5, truncated to 80, before
		// the 5dp is added.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.text_select_handle_left, options);
		float scaleX = (float)options.inTargetDensity/ options.inDensity;
		popupOffset = (int)(options.outWidth* scaleX + 0.5f);
		popupOffset += Util.dpToPx(context, 5.0f);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching; showAt adds it to this layout. Call showAt once per
		// instance, because a view that already has a parent cannot be added again.
		contentView = inflater.inflate(R.layout.book_popup_menu, null);
		
		translationScroll = (ScrollView) contentView.findViewById(R.id.scrollView_translation);
		translationLayout = contentView.findViewById(R.id.linearLayout_translation);
		contentText = (TextView) contentView.findViewById(R.id.textView_content);
		translationText = (TextView) contentView.findViewById(R.id.textView_translation);
		pinyinText = (TextView) contentView.findViewById(R.id.textView_pinyin);
		soundmarkText = (TextView) contentView.findViewById(R.id.textView_soundmark);
		baikeText = (TextView) contentView.findViewById(R.id.textView_baike);
		moreLayout = contentView.findViewById(R.id.linearLayout_more);
		moreText = (TextView) contentView.findViewById(R.id.textView_more);
		moreText.setOnClickListener(this);
		failText = (TextView) contentView.findViewById(R.id.textView_fail);
		progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar_wait);
		
		otherMenuLayout = contentView.findViewById(R.id.linearLayout_other_menu);
		
		Button copyButton = (Button) contentView.findViewById(R.id.button_copy);
		copyButton.setOnClickListener(this);
		Button noteButton = (Button) contentView.findViewById(R.id.button_note);
		noteButton.setOnClickListener(this);
		
		Button dictionaryButton = (Button) contentView.findViewById(R.id.button_dictionary);
		dictionaryButton.setOnClickListener(this);
		
		
		Button shareButton = (Button) contentView.findViewById(R.id.button_share);
		shareButton.setOnClickListener(this);
		if(this.showShare){
			shareButton.setVisibility(View.VISIBLE);
		}else{
			shareButton.setVisibility(View.GONE);
		}
		
		Button searchButton = (Button) contentView.findViewById(R.id.button_search);
		searchButton.setOnClickListener(this);
		
		TextView reportText = (TextView) contentView.findViewById(R.id.textView_report);
		reportText.setOnClickListener(this);

		TextView correctionText = (TextView) contentView.findViewById(R.id.textView_correction);
		correctionText.setOnClickListener(this);
		
		TextView commentText = (TextView) contentView.findViewById(R.id.textView_comment);
		commentText.setOnClickListener(this);
		
		if(this.showComment){
			commentText.setVisibility(View.VISIBLE);
		}else{
			commentText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置划词菜单以外的其他菜单的可见性
	 * @param visible true为菜单可见， false为不可见
	 */
	public void setOtherMenuViewVisible(boolean visible) {
		if(visible) {
			otherMenuLayout.setVisibility(View.VISIBLE);
		} else {
			otherMenuLayout.setVisibility(View.GONE);
		}
	}
	
	public boolean isOtherMenuShown() {
		return otherMenuLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 设置选中的内容
	 */
	public void setMarkContent(String content) {
		contentText.setText(content);
		contentText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 获得内容的内容
	 */
	public String getMarkContent() {
		return contentText.getText().toString();
	}
	
	/**
	 * 设置progressbar的可见性
	 */
	public void setProgressBarVisible(boolean visible) {
		if(visible) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	public void setTranslation(PrisTranslation translation) {
		// Counts as a failure when every text field is empty and the "more" pair is incomplete
		// (text or link missing). Then only the fail text is shown and hasTranslation is left
		// unchanged. translation must not be null.
		if(TextUtils.isEmpty(translation.getPinYin()) && TextUtils.isEmpty(translation.getUkphone()) && TextUtils.isEmpty(translation.getUsphone())
				 && TextUtils.isEmpty(translation.getTranslate()) && TextUtils.isEmpty(translation.getContent()) && (TextUtils.isEmpty(translation.getMore()) || TextUtils.isEmpty(translation.getMoreLink()))) {
			setTranslationFailVisible(true);
		} else {
			hasTranslation = true;
			// Rows are only ever made visible here, never hidden, so each row's starting
			// visibility comes from the layout.
			if(!TextUtils.isEmpty(translation.getPinYin())) {
				pinyinText.setVisibility(View.VISIBLE);
				pinyinText.setText(Html.fromHtml(context.getString(R.string.book_dictionary_pinyin, translation.getPinYin())));
			}
			String ukphone = translation.getUkphone();
			String usphone = translation.getUsphone();
			// Picks one of three phonetic formats: both UK and US, UK only, or US only. With
			// neither present, the row is left as it is.
			if(!TextUtils.isEmpty(ukphone) && !TextUtils.isEmpty(usphone)) {
				soundmarkText.setVisibility(View.VISIBLE);
				soundmarkText.setText(Html.fromHtml(context.getString(R.string.book_dictionary_soundmark1, ukphone, usphone)));
			} else if(!TextUtils.isEmpty(ukphone) && TextUtils.isEmpty(usphone)) {
				soundmarkText.setVisibility(View.VISIBLE);
				soundmarkText.setText(Html.fromHtml(context.getString(R.string.book_dictionary_soundmark2, ukphone)));
			} else if(TextUtils.isEmpty(ukphone) && !TextUtils.isEmpty(usphone)) {
				soundmarkText.setVisibility(View.VISIBLE);
				soundmarkText.setText(Html.fromHtml(context.getString(R.string.book_dictionary_soundmark3, usphone)));
			}
			if(!TextUtils.isEmpty(translation.getTranslate())) {
				translationText.setVisibility(View.VISIBLE);
				translationText.setText(Html.fromHtml(translation.getTranslate()));
			}
			if(!TextUtils.isEmpty(translation.getContent())) {
				baikeText.setVisibility(View.VISIBLE);
				baikeText.setText(Html.fromHtml(translation.getContent()));
			}
			if(!TextUtils.isEmpty(translation.getMore()) && !TextUtils.isEmpty(translation.getMoreLink())) {
				moreLayout.setVisibility(View.VISIBLE);
				moreText.setText(Html.fromHtml(translation.getMore()));
				moreLink = translation.getMoreLink();
			}
			int height = 0;
			// Measures the whole content unconstrained to learn the natural height of the
			// translation rows. If that height exceeds maxTranslationHeight, the scroll view's
			// height is fixed to the cap; for example, 900px of rows with a 600px cap leaves a
			// 600px scrollable area. Smaller heights leave the layout height alone.
			contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			height = translationLayout.getMeasuredHeight();
			if(height > maxTranslationHeight) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) translationScroll.getLayoutParams();
				params.height = maxTranslationHeight;
			}
		}
	}
	
	/**
	 * 设置翻译失败文字的可见性
	 */
	public void setTranslationFailVisible(boolean visible) {
		if(visible) {
			failText.setVisibility(View.VISIBLE);
		} else {
			failText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置翻译区域控件打开/关闭
	 */
	public void setTranslationAreaOpen(boolean open) {
		// The dictionary button is looked up again here rather than kept in a field. Opening swaps
		// its background to the special-corners drawable from the current skin, and closing
		// restores the normal corners drawable.
		Button dictionaryButton = (Button) contentView.findViewById(R.id.button_dictionary);
		if(open) {
			translationScroll.setVisibility(View.VISIBLE);
			dictionaryButton.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.context_menu_btn_special_corners_background));
		} else {
			translationScroll.setVisibility(View.GONE);
			dictionaryButton.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.context_menu_btn_corners_background));
		}
	}
	
	/**
	 * 判断翻译区域是否打开
	 */
	public boolean isTranslationAreaOpen() {
		return translationScroll.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * 是否有单词翻译的结果
	 */
	public boolean hasTranslation() {
		return hasTranslation;
	}
	
	public void showAt(int screenWidth, int screenHeight, Rect rect) {
		contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int width = contentView.getMeasuredWidth();
		// Adds maxTranslationHeight so placement leaves room for the translation area at its
		// largest, even when it is closed or shorter.
		int height = contentView.getMeasuredHeight() + maxTranslationHeight;
		
		// Horizontal placement matches BookPopupMenuRemarkView: centred on rect.centerX and
		// clamped to margin on both sides.
		boolean shift = false;
		
		// 这里单独算的left值
		int left = rect.centerX();
		
		// 如果左边位置太靠左
		if(left - width/2 < margin) {
			left = margin;
		}
		// 如果右边位置太靠右
		else if(left + width/2 > screenWidth - margin) {
			left = screenWidth - margin - width;
		} else {
			left = left - width/2;
		}
		
		int dis = 0;
		int top = 0;
		// Uses the same three vertical cases as the remark menu, but in the overlap case
		// popupOffset replaces the zero minimum. For example, rect 400..500 with height 700 and
		// popupOffset 60 gives dis = -300, so top = 400 + 60 = 460.
		if (screenHeight - rect.bottom >= height) {
			// 显示在下方
			top = rect.bottom;
			shift = true;
		} else if (rect.top >= height) {
			// 显示在上方
			top = screenHeight - rect.top; 
		} else {
			// 调整位置
			dis = (rect.height() - height) / 2;
			// 避免挡住小手柄
			top = rect.top + (popupOffset > dis ? popupOffset : dis);
			shift = true;
		}
		
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(shift) {
			params.leftMargin = left;
			params.topMargin = top;
		} else {
			// Above-the-rect case: the menu is anchored to the parent bottom, and bottomMargin
			// puts its lower edge at rect.top when the parent spans screenHeight.
			params.addRule(ALIGN_PARENT_BOTTOM);
			params.leftMargin = left;
			params.bottomMargin = top;
		}
		
		addView(contentView, params);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener is told about ACTION_DOWN but, unlike in the remark menu, cannot change the
		// touch result.
		if(event.getAction() == MotionEvent.ACTION_DOWN && removeListener != null) {
			removeListener.onRemove(this);
		}
		
		return super.onTouchEvent(event);
	}
	
	public void setOnRemoveListener(OnRemoveListener listener) {
		removeListener = listener;
	}
	
	public void setOnPopMenuSelectListener(OnPopMenuSelectListener listener) {
		popMenuSelectListener = listener;
	}

	@Override
	public void onClick(View v) {
		if(popMenuSelectListener == null) {
			return;
		}
		// Codes sent are: copy 0, dictionary 1, note 2, search 3, share 5, correction 6, report 7,
		// comment 8.
		switch(v.getId()) {
		case R.id.button_copy:
			popMenuSelectListener.onMenuSelected(0);
			break;
		case R.id.button_dictionary:
			popMenuSelectListener.onMenuSelected(1);
			break;
		case R.id.button_note:
			popMenuSelectListener.onMenuSelected(2);
			break;
		case R.id.button_search:
			popMenuSelectListener.onMenuSelected(3);
			break;
		case R.id.textView_more:
			// Handled here instead of by the listener, opening moreLink in BrowserActivity. It is
			// reached only when a select listener is set, because of the early return above.
			BrowserActivity.startBrowser(context, moreLink, 0, 40);
			break;
		case R.id.button_share:
			popMenuSelectListener.onMenuSelected(5);
			break;
		case R.id.textView_report:
			popMenuSelectListener.onMenuSelected(7);
			break;
		case R.id.textView_correction:
			popMenuSelectListener.onMenuSelected(6);
			break;
		case R.id.textView_comment:
			popMenuSelectListener.onMenuSelected(8);
			break;
		}
	}

	public static interface OnRemoveListener {
		/** 弹出框不再显示时的回调函数 */
		public void onRemove(View v);
	}
	
	public static interface OnPopMenuSelectListener {
		
		/** 选择菜单时的回调函数 */
		public void onMenuSelected(int type);
	}
}

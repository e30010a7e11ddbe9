/*
 * Full-size overlay that shows a popup menu for an existing remark: copy, remark, share, reselect,
 * delete, and an optional comment row. The constructor stores the two visibility flags and
 * inflates the menu. showAt measures the menu and adds it next to the given selection rectangle.
 * Clicks are mapped to codes 8 to 13 and passed to OnPopMenuSelectListener. A press that reaches
 * the overlay itself goes to OnRemoveListener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.R;

public class BookPopupMenuRemarkView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Smallest offset below rect.top, used when the menu fits neither below nor above the rect.
	 * Nothing here changes it from 0.
	 */
	private int minTop = 0;
	private int margin;
	private View contentView;
	private Context context;
	
	private OnRemoveListener removeListener;
	private OnPopMenuSelectListener popMenuSelectListener;
	private Button copyButton, remarkButton, shareButton, reselectButton,deleteButton;
	private TextView commentText;
	
	private boolean showComment;
	private boolean showShare;

	public BookPopupMenuRemarkView(Context context, boolean showComment, boolean showShare) {
		super(context);
		this.context = context;
		this.showComment = showComment;
		this.showShare = showShare;
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		margin = getResources().getDimensionPixelSize(R.dimen.book_pop_menu_left_and_right_margin);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached only when showAt adds it. Call showAt once per
		// instance, because a view that already has a parent cannot be added again.
		contentView = inflater.inflate(R.layout.context_popoup_remark, null, false);
		
		copyButton = (Button) contentView.findViewById(R.id.btn_context_remark_copy);
		copyButton.setOnClickListener(this);
		
		remarkButton = (Button) contentView.findViewById(R.id.btn_context_remark_remark);
		remarkButton.setOnClickListener(this);
		
		
		shareButton = (Button) contentView.findViewById(R.id.btn_context_remark_share);
		shareButton.setOnClickListener(this);
		if(this.showShare){
			this.shareButton.setVisibility(View.VISIBLE);
		}else {
			this.shareButton.setVisibility(View.GONE);
		}
		
		reselectButton = (Button) contentView.findViewById(R.id.btn_context_remark_reselect);
		reselectButton.setOnClickListener(this);
		
		deleteButton = (Button) contentView.findViewById(R.id.btn_context_remark_delete);
		deleteButton.setOnClickListener(this);
		
		commentText = (TextView) contentView.findViewById(R.id.textView_comment);
		commentText.setOnClickListener(this);

        View commentLayout = contentView.findViewById(R.id.relativeLayout_comment);
        if (showComment) {
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            commentLayout.setVisibility(View.GONE);
        }
	}

	/**
	 * Horizontally the menu is centred on rect.centerX and clamped to the side margins. For
	 * example, with screenWidth 1080, margin 20 and width 400: centerX 100 gives left 20, centerX
	 * 1000 gives 660, and centerX 540 gives 340.
	 */
	public void showAt(int screenWidth, int screenHeight, Rect rect) {
		contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int width = contentView.getMeasuredWidth();
		int contentHeight = contentView.getMeasuredHeight();
		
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
		
		int top = 0;
		// Placed below the rect when it fits. Otherwise it goes above, aligned to the parent
		// bottom, where bottomMargin = screenHeight - rect.top puts its lower edge at rect.top if
		// the parent spans the screen height. Failing both, it overlaps the rect, and dis is
		// negative when the menu is taller. For example, rect 500..600 with contentHeight 300
		// gives dis -100, so top = 500 + max(0, -100) = 500.
		if (screenHeight - rect.bottom >= contentHeight) {
			// 显示在下方
			top = rect.bottom;
			shift = true;
		} else if (rect.top >= contentHeight) {
			// 显示在上方
			top = screenHeight - rect.top;
		} else {
			// 调整位置
			int dis = (rect.height() - contentHeight) / 2;
			top = rect.top + (minTop > dis ? minTop : dis);
			shift = true;
		}
		
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if(shift) {
			params.leftMargin = left;
			params.topMargin = top;
		} else {
			params.addRule(ALIGN_PARENT_BOTTOM);
			params.leftMargin = left;
			params.bottomMargin = top;
		}
		
		addView(contentView, params);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is forwarded, and the listener's return value becomes the touch result.
		// Without a listener, the default handling applies.
		if(event.getAction() == MotionEvent.ACTION_DOWN && removeListener != null) {
			return removeListener.onRemove(this);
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
		
		if(popMenuSelectListener == null || v == null) {
			return;
		}
		
		// Stays 0 only for a view missing from the switch; every view given this listener is
		// listed.
		int type = 0;
		switch(v.getId()) {
		case R.id.btn_context_remark_copy:
			type = 8;
			break;
		case R.id.btn_context_remark_remark:
			type = 9;
			break;
		case R.id.btn_context_remark_share:
			type = 10;
			break;
		case R.id.btn_context_remark_delete:
			type = 11;
			break;
		case R.id.btn_context_remark_reselect:
			type = 12;
			break;
		case R.id.textView_comment:
			type = 13;
			break;
		}
		
		popMenuSelectListener.onMenuSelected(type);
	}

	public static interface OnRemoveListener {
		/**
		 * 弹出框不再显示时的回调函数
		 * return: 作为触摸事件的处理结果返回
		 */
		public boolean onRemove(View v);
	}
	
	public static interface OnPopMenuSelectListener {
		
		/** 选择菜单时的回调函数 */
		public void onMenuSelected(int type);
	}
	

}

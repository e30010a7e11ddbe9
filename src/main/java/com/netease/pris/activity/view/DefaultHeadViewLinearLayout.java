/*
 * A header row that looks up its icon, title, accent line and bottom line by id after inflation,
 * then scales their margins and sizes from the screen width. This keeps the same proportions on
 * every screen size. The setters change the text or colors later and do nothing if the child was
 * not found.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.util.AndroidUtil;

public class DefaultHeadViewLinearLayout extends LinearLayout {
	private DefaultHeadIconImageview headIcon;
	
	private TextView defaultTitle;
	
	private View leftShortLine;
	
	private View bottomLine;
	
	private LinearLayout titleBottomLayout;
	
	private Context mContext;

	public DefaultHeadViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public DefaultHeadViewLinearLayout(Context context) {
		super(context);
		mContext = context;
	}


	@Override
    protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The children must exist with these types, because the sizing code below reads their
		// layout params and would throw on a missing view.
		headIcon = (DefaultHeadIconImageview) findViewById(R.id.head_defualt_icon);
		titleBottomLayout = (LinearLayout) findViewById(R.id.title_bottom_layout);
		defaultTitle = (TextView) findViewById(R.id.default_title_tv);
		leftShortLine = findViewById(R.id.left_short_line);
		bottomLine = findViewById(R.id.bottom_line);
		
        headIcon = (DefaultHeadIconImageview) findViewById(R.id.head_defualt_icon);
        titleBottomLayout = (LinearLayout) findViewById(R.id.title_bottom_layout);
        defaultTitle = (TextView) findViewById(R.id.default_title_tv);
        leftShortLine = findViewById(R.id.left_short_line);
        bottomLine = findViewById(R.id.bottom_line);
        
        int screenWdth = AndroidUtil.getScreenWidth(getContext());
        
		//额外设置头像的margin, headicon的宽高在头像imageview中控制
		MarginLayoutParams param = (MarginLayoutParams) headIcon.getLayoutParams();
		// The right margin is 15/600 of the screen width; 720 pixels gives 18.
		param.rightMargin = (int) (screenWdth * (15f / 600f));
		headIcon.setLayoutParams(param);
		
		//标题下方布局的右边距
		MarginLayoutParams bottomLayoutParam = (MarginLayoutParams) titleBottomLayout.getLayoutParams();
		// 0.019 of the width; 720 pixels gives 13 (13.68 truncated).
		bottomLayoutParam.rightMargin = (int) (screenWdth * 0.019f);
		titleBottomLayout.setLayoutParams(bottomLayoutParam);
		
		MarginLayoutParams shortLineParam = (MarginLayoutParams) leftShortLine.getLayoutParams();
		// The params are cast to MarginLayoutParams, so the parent must supply margin-capable
		// params; 720 pixels gives a top margin of 6.
		shortLineParam.topMargin = (int) (screenWdth * 0.009f);
		leftShortLine.setLayoutParams(shortLineParam);
		
		ViewGroup.LayoutParams shortLineParam1 = leftShortLine.getLayoutParams();
		// The same view's params are then resized to a width of 7.5/600 of the screen, which is 9
		// pixels at 720.
		shortLineParam1.width = (int) (screenWdth * (7.5f / 600f));
		leftShortLine.setLayoutParams(shortLineParam1);
		
		ViewGroup.LayoutParams shortLineParam2 = bottomLine.getLayoutParams();
		// The bottom line is 0.42% of the width thick, so 3 pixels at 720 (3.024 truncated).
		shortLineParam2.height = (int) (screenWdth * 0.0042f);
		bottomLine.setLayoutParams(shortLineParam2);
		
	}
	
	public void setDefaultTitleText(String title){
		if(defaultTitle != null)
			defaultTitle.setText(title);
	}
	
	public void setLeftShortLineColor(int color){
		if(leftShortLine != null)
			leftShortLine.setBackgroundColor(color);
	}
	
	public void setBottomLineColor(int color){
		if(bottomLine != null)
			bottomLine.setBackgroundColor(color);
	}
	
}

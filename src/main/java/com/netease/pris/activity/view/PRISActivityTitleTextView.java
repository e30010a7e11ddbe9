/*
 * A titled block whose title and content container come from its inflated layout; callers set the
 * title text and append or clear child views. Both views are looked up in onFinishInflate, so the
 * other methods rely on the view having been inflated from XML.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;

public class PRISActivityTitleTextView extends LinearLayout {

    LinearLayout contentLayout;
	
    TextView titleView;

	public PRISActivityTitleTextView(Context context) {
		super(context);
	}

	public PRISActivityTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public void clearContent(){
		contentLayout.removeAllViews();
	}
	
	public void setTitle(int resId){
		titleView.setText(resId);
	}
	
	public void addContent(View view){
		// Children without layout params get wrap-content LinearLayout params before being added.
		if(view.getLayoutParams()==null){
			view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		
		contentLayout.addView(view);
		invalidate();
	}
	
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView=(TextView)findViewById(R.id.ui_userinfo_intro_name);
		contentLayout=(LinearLayout)findViewById(R.id.ui_userinfo_intro_content);
	}

	
}

/*
 * Base FrameLayout for pages of a pager. It holds the context, a list view and a saved bundle, all
 * shared with subclasses. At construction it inflates a full-size loading view that stays hidden
 * until showLoading. Subclasses override the empty refresh and configuration hooks.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.R;

public abstract class ViewpagerBaseView extends FrameLayout{
	protected Context context;
	protected SaveStatListView listView = null;
	protected Bundle savedBundle = null;
	private View loadingView;
	/**
	 * Not read or written by any code of this class.
	 */
	private int loadState = 0;
	
	public ViewpagerBaseView(Context context) {
		this(context, null, 0);
	}
	
	public ViewpagerBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initContext(context);
	}
	
	public ViewpagerBaseView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		
		initContext(context);
	}
	
	private void initContext(Context context) {
		this.context = context;
		initLoadingView();
	}
	
	private void initLoadingView() {
		if(loadingView == null) {
			// Inflated with no root, so its size and gravity come only from the params passed to
			// addView.
			loadingView = LayoutInflater.from(context).inflate(R.layout.pris_wait_layout, null);
			FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
			loadingView.setVisibility(View.GONE);
			addView(loadingView, lp);
		}
	}
	
	public void showLoading() {
		if(loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			// Bringing it to the front keeps it above children that subclasses add after
			// construction.
			bringChildToFront(loadingView);
		}
	}

	public void hideLoading() {
		if(loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * No-op hook; subclasses override this to react to configuration changes.
	 */
	protected void onConfigurationChanged(Configuration config) {}
	
	public void refresh() {}

    /**
     * Final, so every page reports a single column.
     */
    protected final int getItemColumn()
    {
        return 1;
    }
}

/*
 * Shows an Adapter's items as plain children of a LinearLayout, building every view at once with
 * no recycling, so all rows are laid out like any other layout content.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * 用 listview 的接口 实现 linearlayout
 */
public class LinearLayoutListView extends LinearLayout {
	private Adapter adapter;
	
	public LinearLayoutListView(Context context) {
		this(context, null);
	}
	
	public LinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void populateViews() {
		// Needs a non-null adapter; each view is built with no convertView and inserted at its
		// item's position.
		for (int i = 0, size = adapter.getCount(); i<size; i++) {
			addView(adapter.getView(i, null, this), i);
		}
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		populateViews();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
	}

	public Adapter getAdapter() {
		return adapter;
	}

}

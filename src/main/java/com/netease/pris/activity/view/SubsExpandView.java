/*
 * Builds a panel holding a tag flow layout, a scroll view and a grid from one inflated layout, and
 * hides it with an animation and a callback. Each constructor saves the context before calling
 * init, because init reads that field to inflate and to build the adapter. setSubs only stores the
 * list.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.netease.pris.R;
import com.netease.pris.activity.adapter.SubsAdapter;
import com.netease.pris.activity.view.flowlayout.TagFlowLayout;
import com.netease.pris.atom.data.IGroupable;

import java.util.List;

public class SubsExpandView extends RelativeLayout {
	@SuppressWarnings("unused")
	private Context context;
	private LayoutInflater inflater;

	private TagFlowLayout tagLayout;
	private ExpGridView gridView;
	/**
	 * Package-visible; built in init with this view passed in, so each panel gets its own adapter.
	 */
	SubsAdapter adapter;
	private ScrollView scrollView;
	private OnDismissListener dismissListener;
	private List<IGroupable> subs;
	
	public void setSubs(List<IGroupable> subs){
		this.subs = subs;
	}

	/**
	 * The inflated container fills this view, so the lookups below find its children.
	 */
	private void init() {
		inflater = LayoutInflater.from(context);
		View container = inflater.inflate(R.layout.subs_grid_container, null);
		addView(container, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tagLayout = (TagFlowLayout) findViewById(R.id.subs_tag_view);
		scrollView = (ScrollView) findViewById(R.id.newspapers_and_magazines);

		gridView = (ExpGridView) findViewById(R.id.expand_grid_view);
		gridView.setFocusable(false);

		adapter = new SubsAdapter(context,this);
	}

	public SubsExpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SubsExpandView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SubsExpandView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void dismiss() {
		Animation dismissAnim = AnimationUtils.loadAnimation(context,
				R.anim.subs_expand_dismiss);
		startAnimation(dismissAnim);
		// The view goes GONE right after the animation starts, and the listener runs at once, not
		// when the animation ends.
		setVisibility(GONE);
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	public void setOnDismisListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public interface OnDismissListener {
		public void onDismiss();
	}
}

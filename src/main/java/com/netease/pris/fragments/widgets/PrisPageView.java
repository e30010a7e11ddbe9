/*
 * A CustomViewPager with no added behavior; both constructors only pass their arguments to the
 * parent.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class PrisPageView extends CustomViewPager{

	public PrisPageView(Context context, AttributeSet att) {
		super(context, att);
	}
	
	public PrisPageView(Context context) {
		super(context);
	}

}

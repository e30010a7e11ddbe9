/*
 * A store module view that ignores its data: binding a module, starting exposure and reporting
 * exposure all do nothing, leaving only what the base view sets up.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.pris.atom.data.CenterModule;

public class BookStoreBlankModuleView extends BookStoreModuleView {

	public BookStoreBlankModuleView(Context context) {
		this(context, null);
	}

	public BookStoreBlankModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public void bindModule(CenterModule module ,int position) {
    }

	@Override
	public void reportExposure() {

	}
    
    @Override
    public void startExposure(int pos) {
        
    }
}

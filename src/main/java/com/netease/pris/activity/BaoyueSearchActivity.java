/*
 * Sets up a search screen limited to the Baoyue category. It gives the SearchView a search
 * endpoint template and a hint endpoint template. The activity closes when the search view signals
 * that its page is finished, or when the top layout reports a rightward swipe.
 */
package com.netease.pris.activity;

import android.os.Bundle;

import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.IRightDirectionListener;
import com.netease.pris.activity.view.SearchView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataChannel;

@Deprecated
public class BaoyueSearchActivity extends ActivityEx{

	private SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_search_activity_title);
		
		applyStatusBar(true);

		setContentView(R.layout.activity_baoyue_search);

		searchView = (SearchView)findViewById(R.id.search_view);
		// Both templates keep the {searchTerms} placeholder unfilled here and end with a baoyueId
		// parameter that has no value.
		SubCenterCategory searchInBaoyueCategory = new SubCenterCategory("search","/searchInBaoyue.atom?query={searchTerms}&baoyueId=",0,null,null);
		searchInBaoyueCategory.setHintUrl("/searchInBaoyueHint.atom?query={searchTerms}&baoyueId=");
		searchView.setupSearch(DataChannel.All, DataCategory.Baoyue, true, searchInBaoyueCategory, 0, null, null);

		searchView.setFinishPageListener(new SearchView.onFinishPageListener() {
			@Override
			public void onFinishPage() {
				finish();
			}
		});

		FlingLinearLayout flingLinearLayout = (FlingLinearLayout)findViewById(R.id.top_layout);
		flingLinearLayout.setRightDirectionListener(new IRightDirectionListener() {
			
			@Override
			public void onRightSwipe() {
				// Skips finish when the activity is already closing, for example after
				// onFinishPage has called it.
				if(!isFinishing()){
					finish();
				}
			}
		});
	}

}

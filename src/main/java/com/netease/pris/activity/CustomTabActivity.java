/*
 * Builds a tab screen from a downloaded list: onCreate reads the url extra, starts task 312 with
 * it, and shows header progress. When onLoadRssHome delivers a result for the stored task id, the
 * tab layout is inflated once into the container and one tab per entry is added, each running
 * CustomListViewActivity with that entry's search link, type and title. The child screens reach
 * back through getParent to show and hide the header progress while their own tasks run.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.netease.framework.ActivityEx;
import com.netease.image.DisplayUtils;
import com.netease.pris.AccountObserver;
import com.netease.pris.R;
import com.netease.pris.TaskManager;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.protocol.PRISDocument;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomTabActivity extends ActivityEx {
	
	public static final String URL_KEY = "url";
	/**
	 * Cleared to an empty string in onDestroy.
	 */
	static String currentUrl = "";
	
	private PRISDocument protocolResult = null;

	private ProgressBar headerProgress;
	private TextView headerText;
	private LinearLayout mallContainer = null;
	
	// 一个数据连接,指定需要下载的数据
	private String url;

	/**
	 * Id of the pending load task; 0 after its result has been handled.
	 */
	int lastTaskId = 0;
	public Context context = null ;
	
	View.OnClickListener headerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.head_text_num:
				finish();
				break ;
			}
		}
	};
	
	AccountObserver taskListener = new AccountObserver() {
		@Override
		public void onLoadRssHome(int taskId, PRISDocument result) {
			// Ignores callbacks for tasks this screen did not start, then hides progress and builds
			// tabs only when the result has items.
			if (taskId != lastTaskId) {
				// Ids from other screens' tasks are skipped, and resetting to 0 makes a repeated
				// callback for the same task ignored too.
				return;
			}
			lastTaskId = 0;
			hideHeaderProgress();
			if (result != null && result.entries != null) {
				onDataLoaded(result);
			}
		}		
	};
	
	
	public static void start(Context context, String url) {
		Intent intent = new Intent(context, CustomTabActivity.class);
		intent.putExtra(URL_KEY, url);
		context.startActivity(intent);
	}

	// 312 loads the custom tab list
	private void runTask(int taskId, Object param, String param2, String param3) {
		// Only id 312 starts a task; any other id leaves lastTaskId unchanged.
		switch (taskId) {
		case 312:
			lastTaskId = TaskManager.getInstance().loadCustomTab(param2);
			break;
		}
	}
	
	private void addTab( ATOMEntry item, boolean islast ){
		String title = item.getTitle();
		Intent intent = new Intent(this, CustomListViewActivity.class);
		intent.putExtra(CustomListViewActivity.searchHrefExtra, item.getSearchHref());
		intent.putExtra(CustomListViewActivity.customTypeExtra, item.getArticleType());
		intent.putExtra(CustomListViewActivity.customTitleExtra, item.getTitle());
		
		LinearLayout indicator = createTabIndicator();
		TextView text = (TextView) indicator.findViewById(R.id.title);
		// Every tab but the last gets a separator drawable on its right: with three entries the
		// first two get one.
		if( !islast ){
			text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_custom_line, 0);
		}
		text.setText(title);
		
		if (tabHost != null) {
			// The tab tag joins type key and search link, the same form addTabs stores in
			// firstTabId.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(item.getTypeKey() + item.getSearchHref());
			try {
				// setIndicator(View) is looked up by reflection; where it does not exist the tab
				// falls back to a plain text indicator with the title.
				Method setIndicator = tabSpec.getClass().getMethod("setIndicator", new Class[] { View.class });
				setIndicator.setAccessible(true);					
				try {
					setIndicator.invoke(tabSpec, new Object[]{indicator});
				}catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				tabSpec.setIndicator(title);
			}
			
			// The tab content is an Intent, so each tab runs its own CustomListViewActivity, which
			// needs the LocalActivityManager given in findTabViews.
			tabSpec.setContent(intent);			
			tabHost.addTab(tabSpec);
		}
	}

	private void onDataLoaded(PRISDocument result) {
		if ( result == null || result.entries == null ) {
			return ;
		}
		this.protocolResult = result ;
		
		// The tab layout is inflated only the first time, placed at index 0 of the container.
		if ( mallContainer == null ) {
			mallContainer = (LinearLayout) findViewById(R.id.id_mall);
			// 加载视图内容
			View mallView = LayoutInflater.from(this).inflate(R.layout.ui_tab,
					null, false);
			mallContainer.addView(mallView, 0);
		}
		
		findTabViews();
		addTabs();
		bindListeners();
	}

	private void setupHeader() {
		setTitle(this.getString(R.string.custom_title));
		if (headerText != null) {
			headerText.setBackgroundResource(R.drawable.tab_back_selector);
			headerText.setText(this.getString(R.string.custom_home));
			headerText.setVisibility(View.VISIBLE);
		}
		// Uses context, so onCreate must set it before calling this.
		int intPadding = DisplayUtils.dipToPx(context, 8.0F);
		LinearLayout headerLoginButton = (LinearLayout)findViewById(R.id.head_linear_button);
		headerLoginButton.setPadding(0, 0, intPadding, 0);
	}
	
	private void findHeaderViews() {
		headerText = (TextView) findViewById(R.id.head_text_num);
		headerProgress = (ProgressBar) findViewById(R.id.head_progress);
	}

	private TabHost tabHost = null ;
	private TabWidget tabWidget = null ;
	
	private void findTabViews() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// Must be called before adding tabs; passing the local activity manager lets tabs host
		// activities.
		tabHost.setup(this.getLocalActivityManager());
	}
	
	private void bindListeners() {
		if (headerText != null) {
			headerText.setOnClickListener(headerClickListener);
		}
		if( tabHost != null ){
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
				}
			});
		}
	}

	String firstTabId ;
	private void addTabs() {
		if( protocolResult == null || protocolResult.entries == null ) {
			return ;
		}
		int items = protocolResult.entries.size();
		if( items > 0 ){
			for( int index = 0 ; index < items ; index++ ){
				boolean islast = index == items - 1 ;
				addTab((ATOMEntry)protocolResult.entries.get(index),islast);
			}
			// Same key form as the tags made in addTab.
			firstTabId = ((ATOMEntry)protocolResult.entries.getFirst()).getTypeKey() + ((ATOMEntry)protocolResult.entries.getFirst()).getSearchHref();
		}
	}
	
	private LinearLayout createTabIndicator(){
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with tabWidget as parent but not attached, so layout parameters come from the
		// widget.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.custom_tab_indicator, tabWidget, false);
		view.setBackgroundResource(R.drawable.custom_tab_indicator_selector);
		return view ;
	}
	
	public void showHeaderProgress() {
		// Text and spinner swap places; both views must already be found by findHeaderViews.
		headerText.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
	}

	public void hideHeaderProgress() {
		headerText.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_mall);
		context = this ;
		TaskManager.getInstance().addObserver(taskListener);
		if (getIntent() != null) {
			url = getIntent().getStringExtra(URL_KEY);
		}
		findHeaderViews();
		setupHeader();
		
		// The load starts after the header views exist, because showHeaderProgress uses them right
		// away.
		runTask(312, null, url, null);
		showHeaderProgress();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		TaskManager.getInstance().removeObserver(taskListener);
		currentUrl = "";
		if ( headerProgress != null) {
			headerProgress.setVisibility(View.GONE);			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}

/*
 * Hosts a SearchView and configures it from intent extras written by the static start helpers:
 * mode, channel name, category value, source code, statistic source and an optional keyword.
 * onCreate inflates the layout, hands every extra to setupSearch, and wires finish requests from
 * the view and from a right swipe on the top layout. Lifecycle events are forwarded to the view:
 * the skin refreshes its theme, each resume reloads the search history, back first closes its
 * association list, and destroy releases it.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.framework.ActivityEx;
import com.netease.pris.R;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.IRightDirectionListener;
import com.netease.pris.activity.view.SearchView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataChannel;
import com.netease.pris.statistic.MAStatistic;

@Route(path = "/app/SearchActivity")
public class SearchActivity extends ActivityEx {
    private SearchView searchView;

    /**
     * Integer values of the two categories, in the form stored in the current_category extra and
     * read back with DataCategory.valueOf.
     */
    public final static int subscribeCategory = DataCategory.Subscribe.value();
    public final static int bookCategory = DataCategory.Book.value();

    /**
     * Mode 1 makes onCreate pass firstRun as true; the channel is stored as a string and parsed
     * back in onCreate.
     */
    public static void startFromChannel(Context context, DataChannel channel, DataCategory category, int from, String statValue) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("current_mode", 1);
        intent.putExtra("current_channel", channel.toString());        
        intent.putExtra("current_category", category.value());
        intent.putExtra("extra_from",from);
        intent.putExtra("extra_from_stat", statValue);
        context.startActivity(intent);
    }
    
    /**
     * Mode 0 gives firstRun false, no channel (so All is used) and the book category.
     */
    public static void startDefault(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("current_mode", 0);
        intent.putExtra("current_category", bookCategory);

        context.startActivity(intent);
    }

    /**
     * The keyword reaches setupSearch as the last argument, with source code 4 and the book
     * category.
     */
    public static void startWithKeyword(Context context, String key_word) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("current_mode", 1);
        intent.putExtra("current_category", bookCategory);
        intent.putExtra("extra_search_key", key_word);
        intent.putExtra("extra_from", 4);
        context.startActivity(intent);
    }
    
    @Override
    public String getStatisticPageName() {
        // The statistic page name comes from the view once it exists; before onCreate creates it,
        // the base class name is used.
        return searchView != null ? searchView.getNewStatisticName() : super.getStatisticPageName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBar(true);
        setTitle(R.string.home_search_activity_title);
        hideHeader();

        LayoutInflater inflater = getLayoutInflater();
        // The root is inflated without a parent and set as the content view only at the end of
        // onCreate, after the view has been configured.
        View root = inflater.inflate(R.layout.search_layout, null);

        searchView = (SearchView) root.findViewById(R.id.search_view);

        Intent intent = getIntent();
     
        String channelName = intent.getStringExtra("current_channel");
        DataChannel currentChannel;
        // A missing or empty channel name falls back to DataChannel.All; otherwise the name
        // written by startFromChannel is parsed back.
        if (!TextUtils.isEmpty(channelName)) {
            currentChannel =  DataChannel.valueOf(channelName);
        }
        else
        {
            currentChannel = DataChannel.All;
        }
        // Any mode other than 1, including an absent extra, gives firstRun false.
        boolean firstRun = intent.getIntExtra("current_mode", 0) == 1;
        DataCategory currentType = DataCategory.valueOf(intent.getIntExtra("current_category", 0));
        // None of the start helpers here puts extra_data, so category is null when the activity is
        // launched through them.
        SubCenterCategory category = (SubCenterCategory) intent.getParcelableExtra("extra_data");
        int from_category = intent.getIntExtra("extra_from", 0);
        String statSource = intent.getStringExtra("extra_from_stat");
        String keyWord = intent.getStringExtra("extra_search_key");
        searchView.setupSearch(currentChannel, currentType, firstRun, category, from_category, statSource,keyWord);

        searchView.setFinishPageListener(new SearchView.onFinishPageListener() {
            @Override
            public void onFinishPage() {
                finish();
            }
        });
        
        FlingLinearLayout mSlideLayout = (FlingLinearLayout)root.findViewById(R.id.top_layout);
        mSlideLayout.setRightDirectionListener(new IRightDirectionListener() {
            
            @Override
            public void onRightSwipe() {
                // The isFinishing check stops a repeated swipe from calling finish twice.
                if (!isFinishing()) {
                    finish();
                }
            }
        });

        setContentView(root);
    }
    
    @Override
    protected void onSkinApplied() {
        super.onSkinApplied();
        
        if(searchView != null) {
            searchView.refreshTheme();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        applyStatusBar(true);
        MAStatistic.trackPoint("y-14") ;
        if(searchView != null) {
            // The history is reloaded on every resume, so searches made elsewhere show up on
            // return.
            searchView.loadSearchHistory(false);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed when closeAssociate returns true, so the first press only closes
            // the view's association state; the next press goes to the default handling.
            if(searchView.closeAssociate()) {
                return true;
            }else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchView != null) {
            searchView.destroy();
        }
    }
}

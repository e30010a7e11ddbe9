/*
 * Full-screen activity with two tabs over a ViewPager, the first titled my_all_book and the second
 * my_all_book_upload, whose pages come from MyAllBookPagerAdapter. onCreate requests no title,
 * inflates the layout and calls setUpTabs. setUpTabs gives the adapter its titles, links the tab
 * strip to the pager, installs custom tab views and reports each tab selection as a statistic. The
 * back button reports its own point and finishes.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.netease.pris.R;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.adapters.MyAllBookPagerAdapter;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;

public class MyAllBookActivity extends BaseFragmentActivity{

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, MyAllBookActivity.class);
        context.startActivity(intent);
    }

    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyAllBookPagerAdapter pagerAdapter;
    private int selectedTab = 0;
    @Override
    public void onCreate(Bundle savedInstanceData) {
        // Set before super.onCreate runs, so the flag is already in place while the base class
        // sets itself up.
        setUseBaseLayout(false);
        super.onCreate(savedInstanceData);
        // Requested before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(R.layout.home_my_all_book_fragment_layout);
        setStatusBarLightMode(true);
        tabLayout =(TabLayout)findViewById(R.id.my_all_book_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.tab_content);
        setUpTabs();
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MAStatistic.trackPoint("d9-7", new String[]{});
                finish();
            }
        });
    }

    @Override
    public void onSkinChanged() {
        setStatusBarLightMode(true);
        super.onSkinChanged();
    }

    private void setUpTabs(){
        pagerAdapter = new MyAllBookPagerAdapter(getSupportFragmentManager(),context);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(context.getString(R.string.my_all_book));
        titles.add(context.getString(R.string.my_all_book_upload));
        pagerAdapter.addTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Selecting a tab moves the pager to it and records which one was chosen: bought for
        // position 0, upload for 1.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();

                if(viewPager != null && pagerAdapter != null){
                    viewPager.setCurrentItem(selectedTab);
                }
                switch (selectedTab ){
                    case 0 :
                        MAStatistic.trackPoint("d9-1", new String[]{"bought"});
                        break;
                    case 1 :
                        MAStatistic.trackPoint("d9-1", new String[]{"upload"});
                        break;
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Each tab gets the adapter's custom view. The first one is marked selected so it starts
        // highlighted, matching selectedTab 0.
        for(int i =0 ; i < tabLayout.getTabCount();i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = pagerAdapter.createTabView(i);
            if(i == 0){
                view.setSelected(true);
            }
            tab.setCustomView(view);
        }


    }
}

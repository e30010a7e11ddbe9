/*
 * Shows the reading history in a single-page ViewPager, with a back button and a clear button
 * above it. onCreate sets up the window and layout and then calls setUpPager, which builds the
 * adapter with exactly one title. The clear button forwards to the ReadHistoryFragment cached at
 * index 0 and records a statistic point. The back button records another point and finishes.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.pris.R;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.adapters.ReadHistoryPagerAdapter;
import com.netease.pris.mall.fragment.view.ReadHistoryFragment;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;

@Route(path = "/app/ReaderHistoryActivity")
public class ReaderHistoryActivity extends BaseFragmentActivity {
    /**
     * Holds the activity itself, so setUpPager can build the adapter and read strings through it;
     * it is assigned in onCreate before setUpPager runs.
     */
    private Context             context ;

    private ViewPager           viewPager ;
    private ReadHistoryPagerAdapter     pagerAdapter ;
    /**
     * Selects which page the clear button acts on; it stays 0 because no code here changes it.
     */
    private int                 currentTab = 0 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the flag is already set when the base class's onCreate
        // runs.
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so this must
        // stay above the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE) ;

        context = this ;
        setContentView(R.layout.home_read_history_fragment_layout) ;
        this.setStatusBarLightMode(true);

        // viewPager must be found before setUpPager, which attaches the adapter to it.
        viewPager = (ViewPager) findViewById(R.id.history_tab_content);

        setUpPager();

        findViewById(R.id.history_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MAStatistic.trackPoint("d11-4") ;
                finish() ;
            }
        });

        findViewById(R.id.history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pagerAdapter != null) {
                    // Only one title is added in setUpPager, so tab 0 is the only page;
                    // currentTab is never changed here.
                    switch (currentTab) {
                        case 0:
                            ReadHistoryFragment fragment = (ReadHistoryFragment)pagerAdapter.getCachedFragment(0);
                            fragment.onClearClick();
                            MAStatistic.trackPoint("d11-3" , new String[]{"book"}) ;
                            break;
                    }
                }
            }
        });
    }

    private void setUpPager(){
        // The adapter uses the support fragment manager, so the fragment for page 0 is created and
        // cached by the adapter, and the clear handler fetches it from there.
        pagerAdapter = new ReadHistoryPagerAdapter(getSupportFragmentManager(), context);
        ArrayList<String> titles = new ArrayList<String>();
        // A single title means the pager has one page, the book history at index 0.
        titles.add(context.getString(R.string.reader_history_book));

        pagerAdapter.addTitles(titles);
        viewPager.setAdapter(pagerAdapter);
    }
}

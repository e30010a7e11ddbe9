/*
 * Shows book rankings as pages in a ViewPager, one per navigation entry, with a scrollable tab
 * strip of custom tab views. loadData asks BookRankPresent to load the navigation from the URL,
 * and bindTabs builds the pager and tabs from a navigation list and a selected index. Selecting a
 * tab restyles it, records lastPosition, logs a statistic and posts a RankSelectEvent.
 * lastPosition survives recreation and restores the selected style after a skin change.
 */
package com.netease.library.ui.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.netease.framework.SkinManager;
import com.netease.library.net.model.RankNavigation;
import com.netease.library.ui.base.BaseFragmentActivity;
import com.netease.library.ui.base.BasePresenter;
import com.netease.library.ui.store.event.RankSelectEvent;
import com.netease.library.ui.store.fragment.BookRankFragment;
import com.netease.library.ui.store.presenter.BookRankPresent;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.statistic.MAStatistic;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * start navigates to this path through ARouter, so the two strings must stay identical.
 */
@Route(path = "/app/BookRankingActivity")
public class BookRankingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private String url;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View backView;
    /**
     * Index of the last selected tab; it is saved in onSaveInstanceState and restyled in
     * onSkinChanged.
     */
    private int lastPosition;

    /**
     * Builds a new BookRankPresent on every call.
     */
    public BasePresenter obtainPresenter() {
        return createPresenter();
    }

    /**
     * Routes by path through ARouter, with the URL as extra_url, which onCreate reads from the
     * intent.
     */
    public static void start(Context context, String url) {
        ARouter.getInstance().build("/app/BookRankingActivity")
                .withString("extra_url", url)
                .navigation();
    }

    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated activity restores both the URL and the selected tab index; a fresh start
        // begins at tab 0.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("extra_url");
            lastPosition = savedInstanceState.getInt("extra_last_position");
        } else {
            url = getIntent().getStringExtra("extra_url");
            lastPosition = 0;
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout_book_ranking);

        hideHeader();

        backView = findViewById(R.id.title_back);
        backView.setOnClickListener(this);

        viewPager = findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = findViewById(R.id.tab_layout);
    }

    public BookRankPresent createPresenter() {
        return new BookRankPresent();
    }

    @Override
    public void loadData(boolean loadMore) {
        ((BookRankPresent) getPresenter()).loadRankNavigation(url, loadMore);
    }

    @Override
    protected void onBackClicked() {
        super.onBackClicked();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back is always consumed here and routed through onBackClicked. Other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClicked();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * A null or empty list inflates the empty layout and leaves the pager and tabs unset.
     * Otherwise FragmentStatePagerAdapter creates the pages on demand, each from its entry's name,
     * sub-navigations and position. The tab titles come from the same names.
     */
    public void bindTabs(final List<RankNavigation> navigations, final int selectedIndex) {
        if (navigations == null || navigations.size() == 0) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.layout_empty);
            viewStub.inflate();
            return;
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                RankNavigation navigation = navigations.get(position);
                return BookRankFragment.newInstance(navigation.name, navigation.navigations, position);
            }

            @Override
            public int getCount() {
                return navigations.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return navigations.get(position).name;
            }
        });

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // This creates one tab per page, so it must run before the loop below that fetches tabs
        // with getTabAt.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
                BookRankingActivity.this.lastPosition = tab.getPosition();
                // Moves the pager directly to the chosen page, without smooth scrolling.
                viewPager.setCurrentItem(BookRankingActivity.this.lastPosition, false);
                MAStatistic.trackPoint("a4-15", new String[]{String.valueOf(BookRankingActivity.this.lastPosition)});
                RankSelectEvent event = new RankSelectEvent(viewPager.getCurrentItem());
                EventBus.getDefault().post(event);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }
        });
        for (int i = 0; i < navigations.size(); i++) {
            String name = navigations.get(i).name;
            View itemView = createTabView(name);
            // Only marks the view as selected; the real selection and styling happen in the posted
            // select call below.
            if (i == selectedIndex) {
                itemView.setSelected(true);
            }
            tabLayout.getTabAt(i).setCustomView(itemView);
        }

        // Posted so selection runs after the tab strip is laid out. selectedIndex must be inside
        // the list, or getTabAt returns null.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Example: selectedIndex 2 selects tab 2, so onTabSelected enlarges its text to
                // 18sp, sets lastPosition to 2 and posts RankSelectEvent(2). For index 0, which
                // setupWithViewPager already selected, the listener gets onTabReselected and only
                // restyles.
                tabLayout.getTabAt(selectedIndex).select();
            }
        });
    }

    /**
     * Reaches the tab's view through the strip's first child, which holds the tab views in order,
     * and then finds tv_name inside it. A selected tab gets 18sp text in the selected colour and a
     * visible underline; any other tab gets 14sp text in the other colour and a hidden line. The
     * underline background depends on whether the default skin is active.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        LinearLayout itemView = (LinearLayout) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition());
        TextView tvName = itemView.findViewById(R.id.tv_name);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 18 : 14);
        tvName.setTextColor(SkinManager.getInstance(this).getColor(selected ? R.color.color_333333 : R.color.color_999999));
        itemView.findViewById(R.id.view_line).setVisibility(selected ? View.VISIBLE : View.GONE);
        if (PRISActivitySetting.isDefaultSkin(this)) {
            itemView.findViewById(R.id.view_line).setBackgroundResource(R.drawable.bg_solid_e64d2e_radius_5_black);
        } else {
            itemView.findViewById(R.id.view_line).setBackgroundResource(R.drawable.bg_solid_e64d2e_radius_5);
        }
    }

    private View createTabView(String tabName) {
        View view = View.inflate(this, R.layout.view_book_store_tab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        textView.setText(tabName);
        return view;
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        // Restyles only the selected tab. The bound check skips restyling when lastPosition is
        // beyond the tabs, for example before bindTabs has run.
        if (tabLayout != null && lastPosition < tabLayout.getTabCount()) {
            updateTabStyle(tabLayout.getTabAt(lastPosition), true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // lastPosition is saved so a recreated activity can reuse it.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("extra_url", url);
            outState.putInt("extra_last_position", lastPosition);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // The title back button logs its statistic and then finishes directly.
                MAStatistic.trackPoint("a4-12", new String[0]);
                finish();
                break;
            default:
                break;
        }

    }

}

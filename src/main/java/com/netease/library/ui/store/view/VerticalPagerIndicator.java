/*
 * Draws a vertical, scrollable column of tabs for a ViewPager, one tab per adapter page, each
 * labelled with the page title. Binding reads the adapter once and inflates a tab per page into a
 * single LinearLayout, which is the ScrollView's only child. One tab is marked selected by
 * selecting its text and showing its indicator image. Tapping a tab selects it and moves the pager
 * there without animation. This class registers no page listener, so pager changes made elsewhere
 * must be reported through selectTab.
 */
package com.netease.library.ui.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.netease.pris.R;

import java.util.ArrayList;

public class VerticalPagerIndicator extends ScrollView {

    private ViewPager viewPager;

    private LinearLayout tabContainer;

    /**
     * Kept parallel to tabContainer's children; index i is the tab for page i, which setSelected
     * relies on.
     */
    private ArrayList<View> tabViews;

    public VerticalPagerIndicator(Context context) {
        super(context);
        init(context);
    }

    public VerticalPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.VERTICAL);
        tabViews = new ArrayList<>();
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Bind the indicator to a ViewPager.
     */
    public void setViewPager(ViewPager view) {
        bindViewPager(view, 0);
    }

    /**
     * Bind the indicator to a ViewPager.
     */
    public void bindViewPager(ViewPager view, int initialPosition) {
        // Rebinding the same pager returns early, so the tabs are not rebuilt and a changed page
        // count on that pager is not picked up.
        if (viewPager != view) {
            if (view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }

            viewPager = view;
            refreshTabs();
            // Applied after refreshTabs, replacing the tab 0 selection that addTab leaves behind.
            setSelected(initialPosition);
        }
    }

    private void refreshTabs() {
        tabContainer.removeAllViews();
        tabViews.clear();

        PagerAdapter adapter = viewPager.getAdapter();
        final int adapterCount = adapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        requestLayout();
    }

    private void addTab(final int index, CharSequence text) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.vertical_pager_indicator_item_layout, null);
        // The page index is stored as the tag so the one shared click listener can tell which tab
        // was tapped.
        tabView.setTag(Integer.valueOf(index));
        tabView.setOnClickListener(tabClickListener);
        TextView textView = (TextView) tabView.findViewById(R.id.tv_name);
        textView.setText(text);
        textView.setSelected(false);
        tabContainer.addView(tabView);
        tabViews.add(tabView);

        // Runs after each added tab, so while the tabs are being built, tab 0 ends up selected.
        setSelected(0);
    }

    private void setSelected(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView textView = (TextView) tabViews.get(i).findViewById(R.id.tv_name);
            ImageView imageView = (ImageView) tabViews.get(i).findViewById(R.id.indicator);
            // A position outside 0 to size-1 leaves every tab unselected.
            if (i == position) {
                textView.setSelected(true);
                imageView.setVisibility(View.VISIBLE);
            }else{
                textView.setSelected(false);
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void selectTab(int position) {
        setSelected(position);
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final int index = ((Integer) v.getTag()).intValue();
            setSelected(index);
            selectTab(index);
            // Passing false jumps straight to the page without a smooth scroll.
            viewPager.setCurrentItem(index, false);
        }
    };
}

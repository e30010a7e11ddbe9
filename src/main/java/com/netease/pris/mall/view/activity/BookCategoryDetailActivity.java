/*
 * Shows one book category list: start packs a URL, a title and a statistics category into the
 * intent, and onCreate reads them back, sets the screen title and adds a BookCategoryListFragment
 * built from them. Leaving the screen records a tracking point that carries the title.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.category.fragment.BookCategoryListFragment;
import com.netease.pris.R;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.statistic.MAStatistic;

public class BookCategoryDetailActivity extends BaseFragmentActivity {

    private String categoryTitle;

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static void start(Context context, String url, String title, String daCategory) {
        Intent intent = new Intent(context, BookCategoryDetailActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_da_category", daCategory);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarLightMode(true);

        String extraUrl = getIntent().getStringExtra("extra_url");
        String extraTitle = getIntent().getStringExtra("extra_title");
        String daPath = getIntent().getStringExtra("extra_da_category");
        categoryTitle = extraTitle;
        setTitle(extraTitle);

        setContentView(R.layout.bookstore_category_detail_fglayout);
        // Added only on first creation; after recreation the fragment manager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (null == savedInstanceState) {
            BookCategoryListFragment bookCategoryListFragment = BookCategoryListFragment.newInstance(extraTitle, extraUrl, daPath,
                    false, 0);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.container, bookCategoryListFragment);
            ft.commit();
        }
    }

    @Override
    protected void goBack() {
        // categoryTitle is null if the intent carried no title extra.
        MAStatistic.trackPoint("a5-7", new String[]{categoryTitle});
        super.goBack();
    }
}

/*
 * Hosts a BookListFragment for the list URL passed in the intent, inside a fragment container. It
 * has no presenter, and its loadData only calls hideContent. The URL is kept across recreation.
 */
package com.netease.library.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.library.ui.base.BaseFragmentActivity;
import com.netease.library.ui.base.BasePresenter;
import com.netease.library.ui.store.fragment.BookListFragment;
import com.netease.pris.R;

public class BookListActivity extends BaseFragmentActivity {
    private String url;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BookListActivity.class);
        intent.putExtra("extra_url", url);
        context.startActivity(intent);
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void loadData(boolean forceRefresh) {
        hideContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated activity takes the URL from its saved state instead of the intent.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("extra_url");
        } else {
            url = getIntent().getStringExtra("extra_url");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        // This runs on every onCreate, so after recreation a new fragment replaces the one the
        // fragment manager restored.
        Fragment f = BookListFragment.newInstance(-1, url, 0, 0);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_url", url);
        super.onSaveInstanceState(outState);
    }
}

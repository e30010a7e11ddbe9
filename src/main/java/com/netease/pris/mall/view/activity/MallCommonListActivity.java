/*
 * Hosts a MallCommonListFragment in a swipe-to-close container and keeps the window title up to
 * date. The static starters pack the title, URL, type, header flag and customization type into the
 * intent. onCreate hands these to a new fragment unless a restored fragment already exists. The
 * title comes from the intent, from the saved bundle after recreation, or from a later broadcast
 * received through mCallback.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.view.FlingFrameLayout;
import com.netease.pris.activity.view.IRightDirectionListener;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.mall.fragment.view.MallCommonListFragment;
import com.netease.service.pris.v4.BroadcastData;

public class MallCommonListActivity extends BaseFragmentActivity {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TYPE = "extra_type";

    /**
     * The customization type travels as its enum ordinal, and onCreate turns it back with
     * values().
     */
    private static final String EXTRA_NEEDHEAD = "extra_neadhead";
    private static final String EXTRA_CUSTOM_TYPE = "extra_custom_type";

    private MallCommonListFragment mListFragment;

    /**
     * Uses type 0 and the Normal customization type.
     */
    public static void startWithHeader(Context context, String title, String url, boolean needHeader) {
        startWithOptions(context, title, url, 0, needHeader, null);
    }

    /**
     * Uses no header and the Normal customization type.
     */
    public static void startWithType(Context context, String title, String url, int type) {
        startWithOptions(context, title, url, type, false, null);
    }

    public static void startWithOptions(Context context, String title, String url, int type, boolean needHeader, CustomizationType customType) {
        Intent intent = new Intent(context, MallCommonListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_NEEDHEAD, needHeader);
        // A null customization type is stored as Normal, so onCreate can always index values()
        // with the stored ordinal.
        if (customType == null) {
            customType = CustomizationType.Normal;
        }
        intent.putExtra(EXTRA_CUSTOM_TYPE, customType.ordinal());
        context.startActivity(intent);
    }

    String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightMode(true);
        PRISAPI.getInstance().addCallback(mCallback);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // After recreation the saved title replaces the intent's, which keeps any title set later
        // by a broadcast.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("save_title");
            setTitle(mTitle);
        } else {
            setTitle(mTitle);
        }
        setContentView(R.layout.mall_common_layout);
        FlingFrameLayout rootView = (FlingFrameLayout) findViewById(R.id.common_container);
        // A right swipe on the container closes the screen.
        rootView.setRightDirectionListener(new IRightDirectionListener() {
            @Override
            public void onRightSwipe() {
                finish();
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.common_container);
        // When a fragment is already found, none is added and the restored fragment is kept in
        // mListFragment.
        if (fragment == null) {
            // A missing extra reads as ordinal 0, the first declared CustomizationType.
            int type = getIntent().getIntExtra(EXTRA_CUSTOM_TYPE, 0);
            CustomizationType ctype = CustomizationType.values()[type];
            mListFragment = MallCommonListFragment.newInstance(mTitle, getIntent().getStringExtra(EXTRA_URL), getIntent().getIntExtra(EXTRA_TYPE, 0), getIntent().getBooleanExtra(EXTRA_NEEDHEAD, false), ctype);
            manager.beginTransaction().add(R.id.common_container, mListFragment).commit();
        } else if (fragment instanceof MallCommonListFragment) {
            mListFragment = (MallCommonListFragment) fragment;
        }
    }

    @Override
    protected void onSkinApplied() {
        setStatusBarLightMode(true);
        super.onSkinApplied();
        // mListFragment is null only when the container holds some other kind of fragment.
        if (mListFragment != null) {
            mListFragment.markSkinDirty();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PRISAPI.getInstance().removeCallback(mCallback);
    }

    PRISCallback mCallback = new PRISCallback() {
        @Override
        public void onBroadcastLoaded(int requestId, BroadcastData data) {
            // Every broadcast is handled, whatever its request id. Type 12 carries a String that
            // becomes the new title, and other types are ignored.
            switch (data.type) {
                case 12:
                    mTitle = (String) data.value;
                    setTitle(mTitle);
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current title, including one set by a broadcast, for onCreate to restore.
        outState.putString("save_title", mTitle);
        super.onSaveInstanceState(outState);
    }
}

/*
 * Shows a comic's table of contents on a full-screen drawer-style page. start packs the
 * subscription, the current chapter id and an orientation into the intent. onCreate hides the
 * bottom bar, sets a tiled day or night background, sizes the ComicTocView to the current
 * orientation and hands it the subscription and chapter id. The return button, a leftward fling
 * and a back exit all go through finish, which plays the catalog close animation.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.netease.framework.BaseActivity;
import com.netease.pris.R;
import com.netease.pris.activity.view.ComicTocView;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.atom.data.Subscribe;

public class ComicTocActivity extends BaseActivity {

    private final String tag = "ComicTocActivity";

    public static void start(Context context, Subscribe subs, String chapterId, int orientation) {
        Intent intent = new Intent(context, ComicTocActivity.class);
        intent.putExtra("extra_data", subs);
        intent.putExtra("extra_chapterid", chapterId);
        intent.putExtra("extra_orient", orientation);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_catalog);
        View bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);

        View v = findViewById(R.id.drawerBg);
        v.setBackgroundColor(getResources().getColor(R.color.translucent));

        initBackground();

        ComicTocView tocView = (ComicTocView) findViewById(R.id.toc_panel);
        // In landscape the panel is as wide as the screen's height in pixels. In portrait it is
        // the screen width minus 48dp: at 1080px and density 3 that gives 1080 - 144 = 936px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams lp = tocView.getLayoutParams();
            lp.width = getResources().getDisplayMetrics().heightPixels;
            tocView.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = tocView.getLayoutParams();
            lp.width = getResources().getDisplayMetrics().widthPixels - (int) (48 * getResources().getDisplayMetrics().density);
            tocView.setLayoutParams(lp);
        }

        View returnBookView = findViewById(android.support.design.R.id.right);
        returnBookView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        String chapterId = getIntent().getStringExtra("extra_chapterid");
        Subscribe subs = getIntent().getParcelableExtra("extra_data");
        // Without a subscription extra the view is never bound, so its tab listener stays unset
        // and its lists stay empty.
        if (subs != null) {
            tocView.bindSubscribe(subs, chapterId);
        }

    }

    @Override
    protected void onResume() {
        // Full screen is applied again on every resume, so the status bar is hidden whenever the
        // catalog comes back to the front.
        super.onResume();
        // 目录页面下，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Night mode swaps the drawable resource. The cast expects a bitmap drawable, which is
     * repeated on both axes to tile the panel. The leftward-fling close listener is also attached
     * here.
     */
    private void initBackground() {
        int resId = R.drawable.book_catalog_bg;
        boolean nightMode = PRISActivitySetting.isNightMode((Context) this);
        if (nightMode) {
            resId = R.drawable.book_bg;
        }

        ComicTocView tocView = (ComicTocView) findViewById(R.id.toc_panel);
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(resId);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tocView.setBackgroundDrawable(drawable);

        FlingRelativeLayout flingLayout = (FlingRelativeLayout) findViewById(R.id.dacapo);
        flingLayout.setLeftDirectionListener(new FlingRelativeLayout.IRelativeLeftDirectionListener() {

            @Override
            public void onLeftDirection() {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Overriding finish makes every exit path, back included, play the same close animation.
        super.finish();

        overridePendingTransition(R.anim.toc_activity_close_in, R.anim.toc_activity_close_out);
    }
}

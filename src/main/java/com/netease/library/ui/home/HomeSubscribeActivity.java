/*
 * Hosts the book shelf fragment on a titled screen with sliding off. Sliding is switched off
 * before the base onCreate runs. The layout is then set, and the fragment replaces whatever sits
 * in the content container.
 */
package com.netease.library.ui.home;

import android.os.Bundle;
import android.view.WindowManager;

import com.netease.pris.R;
import com.netease.pris.fragments.SubscribeBaseActivity;
import com.netease.pris.fragments.BookShelfFragment;

public class HomeSubscribeActivity extends SubscribeBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setSlidingEnabled(false);
        super.onCreate(savedInstanceState);
        setTitleEnabled(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.home_subscribe_activity);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, new BookShelfFragment()).commit();
    }

}

package com.netease.pris.fragments;

import android.view.View;

import com.netease.pris.R;

/**
 * Base of the subscription screens: the base layout with its header, which a screen may hide,
 * and the slide-out exit, which a screen may turn off.
 */
public class SubscribeBaseActivity extends BaseFragmentActivity {

    protected void setSlidingEnabled(boolean enabled) {
        setSlideOutEnabled(enabled);
    }

    protected void setTitleEnabled(boolean enabled) {
        View header = findViewById(R.id.base_header);
        if (header != null) {
            header.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
}

package com.netease.yq.common.adsdk;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/** The host's splash page: a frame the splash ad goes in; the SDK jumps on from it. */
public class HostSplashActivity extends FragmentActivity implements YQAdSdk.OnYQAdListener {
    final int containerId = View.generateViewId();

    public int containerIdForTest() {
        return containerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        setContentView(container);
    }
}

/*
 * Activity base that listens for Home presses while resumed, as long as the network-flow tip has
 * not been shown, and shows the network-flow dialog when MainGridUtil reports pending work. It
 * also toggles the header, the back button and the skin-change flag of the inherited base layout.
 */
package com.netease.framework;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.netease.activity.util.DialogUtils;
import com.netease.config.PrefConfig;
import com.netease.library.ui.base.ActivityExNew;
import com.netease.pris.task.MainGridUtil;

public class ActivityEx extends ActivityExNew {

    private HomeKeyReceiver homeKeyReceiver;
    private HomeKeyReceiver.OnHomeKeyListener homeKeyListener = new HomeKeyReceiver.OnHomeKeyListener() {

        @Override
        public void onHomePressed() {
            // Only the Home key triggers anything; the recents callback does nothing.
            if (MainGridUtil.hasPendingWork()) {
                DialogUtils.showNetworkFlowDialog();
            }

        }

        @Override
        public void onRecentPressed() {
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        if (!PrefConfig.isNetworkFlowTipShown()) {
            // A receiver is created only when none is held; onPause drops it, so each resume after
            // a pause gets a new one.
            if (homeKeyReceiver == null) {
                homeKeyReceiver = new HomeKeyReceiver(homeKeyListener);
            }
            try {
                // HomeKeyReceiver reacts to the close-system-dialogs broadcast; an
                // IllegalArgumentException from registering is swallowed.
                registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (IllegalArgumentException e) {
            }

        }
    }

    @Override
    protected void onPause() {
        if (homeKeyReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored; the reference is dropped either way so the next onResume
                // builds a fresh receiver.
                unregisterReceiver(homeKeyReceiver);
            } catch (IllegalArgumentException e) {
            }
            homeKeyReceiver = null;
        }
        super.onPause();
    }

    /** Shows or hides the header's back button. */
    public void setBackEnabled(boolean enabled) {
        if (getBackButton() != null) {
            getBackButton().setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides the header (title bar) of the base layout. */
    public void setTitleBarEnabled(boolean enabled) {
        if (getHeaderView() != null) {
            getHeaderView().setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** With enabled, the skin is applied to the views at the next onResume. */
    public void setThemeEnabled(boolean enabled) {
        skinChangePending = enabled;
    }
}

/*
 * Extends the customer-service SDK's message activity to add statistics tracking on create, resume
 * and destroy. It also swallows touches in a fixed square at the top-right corner, below the
 * status bar. On resume it attaches a global layout listener to the chat fragment's view, which it
 * finds once by reflection and caches, and on destroy it detaches it. Callers open it through
 * start, which packs the title and consult source into the intent.
 */
package com.netease.library.ui.qiyukf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.netease.library.util.ReflectionUtil;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment;

public class QiYuServiceActivity extends ServiceMessageActivity {

    /**
     * Cached result of findFragmentView; it stays null until the reflective lookup succeeds.
     */
    private View fragmentView = null;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            onLayoutChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MAStatistic.updateUserForActivity(this);
    }

    @SuppressLint("WrongConstant")
    public static void start(Context context, String title, ConsultSource source) {
        Intent intent = new Intent();
        intent.putExtra("source", source);
        intent.putExtra("title", title);
        intent.setClass(context, QiYuServiceActivity.class);
        // CLEAR_TOP brings an existing instance forward instead of stacking a second one. NEW_TASK
        // is added for non-Activity contexts, which Android requires before they can start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MAStatistic.noOp();
        MAStatistic.trackPoint("z-9990", "open", PRISService.getInstance().getResolvedAccount(), "-1", "-1", "-1", Util.getCurrentTimestamp());
        // Removing before adding keeps a single registration across repeated resumes; otherwise
        // the same listener would be added again each time.
        unregisterLayoutListener();
        registerLayoutListener();
        onLayoutChanged();
    }

    @Override
    protected void onDestroy() {
        unregisterLayoutListener();
        layoutListener = null;
        MAStatistic.trackPoint("z-9990", "close", PRISService.getInstance().getResolvedAccount(), "-1", "-1", "-1", Util.getCurrentTimestamp());
        MAStatistic.uploadStatis();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events inside the close area are consumed and never reach the SDK's views.
        if (isInCloseArea(event.getX(), event.getY())) {
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    private void onLayoutChanged() {
    }

    private void registerLayoutListener() {
        if (findFragmentView() == null) {
            return;
        }
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @TargetApi(16)
    private void unregisterLayoutListener() {
        if (findFragmentView() == null) {
            return;
        }
        // removeOnGlobalLayoutListener exists only from API 16, so older devices use the earlier
        // name of the same call.
        if (Build.VERSION.SDK_INT < 16) {
            fragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Any failure is swallowed and leaves the cache null, such as no fragments, a different
     * fragment type or a missing field. The lookup is then retried on the next call, and the
     * register and unregister methods do nothing meanwhile.
     */
    private View findFragmentView() {
        if (fragmentView == null) {
            try {
                // reads the service fragment's view through reflection
                fragmentView = (View) ReflectionUtil.getFieldValue((ServiceMessageFragment) getSupportFragmentManager().getFragments().get(0), "m");
            } catch (Throwable e) { }
        }
        return fragmentView;
    }

    @Deprecated
    private boolean isInCloseArea(float x, float y) {
        // A 44dp square: on a 1080px-wide screen at density 3 with a 72px status bar, it spans x
        // 948 to 1080 and y 72 to 204.
        int size = Util.dpToPx(this, 44.0F);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this, this.getWindow());
        int screenWidth = AndroidUtil.getScreenWidth(this);

        if (x >= screenWidth - size && x <= screenWidth) {
            if (y >= statusBarHeight && y <= statusBarHeight + size) {
                return true;
            }
        }
        return false;
    }
}

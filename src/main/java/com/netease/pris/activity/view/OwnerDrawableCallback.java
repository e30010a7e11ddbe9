package com.netease.pris.activity.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Drawable callback that hands invalidations and animation frames of a drawable to the view that
 * owns it. The owner is held weakly, so a drawable kept elsewhere does not keep the view alive.
 */
public class OwnerDrawableCallback implements Drawable.Callback {

    private final WeakReference<View> owner;

    public OwnerDrawableCallback(View owner) {
        this.owner = new WeakReference<View>(owner);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        View view = owner.get();
        if (view != null) {
            view.invalidate(who.getBounds());
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        View view = owner.get();
        if (view != null) {
            view.scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        View view = owner.get();
        if (view != null) {
            view.unscheduleDrawable(who, what);
        }
    }
}

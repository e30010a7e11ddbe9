/*
 * Declares the abstract lifecycle of a LinearLayout-based chooser: subclasses set up views, take
 * and handle an Intent, restore a Bundle, refresh, start loading, clear the selection and release;
 * no call order is enforced here.
 */
package com.netease.social.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

public abstract class AbstractChooseView extends LinearLayout {

    public AbstractChooseView(Context context) {
        super(context);
    }

    public abstract void setupViews();

    public abstract void bindIntent(Intent intent);

    public abstract void restoreState(Bundle state);

    public abstract void refreshView();

    public abstract void handleIntent(Intent intent);

    public abstract void startLoading();

    public abstract void clearSelection();

    public abstract void release();
}
